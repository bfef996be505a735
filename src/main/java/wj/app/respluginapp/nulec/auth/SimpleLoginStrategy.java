/*
 * Starts a login by giving the package to a new network task, which reports its answer to the
 * listener passed to the constructor. Every token, token-time and own-id accessor reads or writes
 * through the shared PreferenceController, so this class keeps no state of its own. login itself
 * stores nothing, so isAuthenticated returns true only after a token has been written, for example
 * through setToken.
 */
package wj.app.respluginapp.nulec.auth;

import android.content.Context;

import ru.pelnorex.netlib.HttpsListener;
import ru.pelnorex.netlib.async.LoginTask;
import ru.pelnorex.netlib.model.incoming.LoginAnswer;
import ru.pelnorex.netlib.model.outgoing.LoginPackage;

import wj.app.respluginapp.nulec.PreferenceController;

public class SimpleLoginStrategy implements LoginStrategy {
  private final PreferenceController preferenceController;
  private final HttpsListener<LoginAnswer> httpListener;

  public SimpleLoginStrategy(final PreferenceController preferenceController, final
                             HttpsListener<LoginAnswer> httpListener) {
    this.preferenceController = preferenceController;
    this.httpListener = httpListener;
  }

  @Override
  public boolean isAuthenticated() {
    // Only a non-null stored token counts here; the stored token time is not checked, so an older
    // token still passes.
    return preferenceController.getToken() != null;
  }

  @Override
  public void login(Context context, LoginPackage loginPackage) {
    // A new task is built on each call, so repeated logins each start their own request with the
    // same listener.
    LoginTask loginTask = new LoginTask(context, httpListener);
    loginTask.execute(loginPackage);
  }

  @Override
  public void logout() {
    // Clears the token, then the saved authentication and car-id entries, and switches remember-me
    // off.
    preferenceController.resetToken();
    preferenceController.resetAuthentication();
    preferenceController.resetCarId();
    preferenceController.setRememberMe(false);
  }

  @Override
  public void setToken(String token) {
    preferenceController.setToken(token);
  }

  @Override
  public String getToken() {
    return preferenceController.getToken();
  }

  @Override
  public void setTimeToken(Long timeToken) {
    preferenceController.setTimeToken(timeToken);
  }

  @Override
  public long getTimeToken() {
    return preferenceController.getTimeToken();
  }

  @Override
  public void resetToken() {
    preferenceController.resetToken();
  }

  @Override
  public void setOwnId(String ownId) {
    preferenceController.setOwnId(ownId);
  }

  @Override
  public String getOwnId() {
    return preferenceController.getOwnId();
  }
}
