/*
 * Declares the authentication operations: starting a login from a context and a login package,
 * logging out, and storing or reading the token, its time value and the own id.
 */
package wj.app.respluginapp.nulec.auth;

import android.content.Context;

import ru.pelnorex.netlib.model.outgoing.LoginPackage;

public interface LoginStrategy {

  boolean isAuthenticated();

  void login(Context context, LoginPackage loginPackage);

  void logout();

  void setToken(String token);

  String getToken();

  void setTimeToken(Long token);

  long getTimeToken();

  void resetToken();

  void setOwnId(String ownId);

  String getOwnId();
}
