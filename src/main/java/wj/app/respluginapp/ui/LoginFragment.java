/*
 * Signs a user in with a login and password, sends device details along with the request, and on
 * success moves the host activity to the car-picking state. The sign-in click hides the keyboard
 * and clears saved car data when the login differs from the stored one. It then checks that both
 * fields are non-empty, starts simpleLogin with this fragment as the HttpsListener, and shows a
 * processing dialog. onMessage and onError cancel that dialog. Every failure path goes through
 * continueUnauthorized, which offers to go on without signing in. requestlogin carries the typed
 * login from the click to onMessage.
 */
package wj.app.respluginapp.ui;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import java.net.HttpURLConnection;
import java.util.Set;

import ru.pelnorex.netlib.HttpsListener;
import ru.pelnorex.netlib.exceptions.NoInternetException;
import ru.pelnorex.netlib.model.incoming.LoginAnswer;
import ru.pelnorex.netlib.model.outgoing.LoginPackage;
import ru.pelnorex.netlib.model.outgoing.SendPushTokenPackage;

import wj.app.main.R;
import wj.app.respluginapp.nulec.NULECProvider;
import wj.app.respluginapp.nulec.State;
import wj.app.respluginapp.views.AutoCompleteTextView;
import wj.app.respluginapp.views.ProcessingDialog;

public class LoginFragment extends MainFragment implements HttpsListener<LoginAnswer> {

    /**
     * Static, so it is shared by every instance and stops a second "continue unauthorized" dialog
     * from stacking on one that is already open.
     */
    private static boolean isShowDialog = false;

    private ProcessingDialog processingDialog;

    private AutoCompleteTextView tvLogin;
    private TextView tvPassword;
    private View view;
    /**
     * Set on each sign-in click and read in onMessage, where it is stored as a known login.
     */
    private String requestlogin;

    private View.OnClickListener onClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.btn_sign_in:

                    InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(tvLogin.getWindowToken(), 0);

                    requestlogin = tvLogin.getText().toString().trim();
                    String password = tvPassword.getText().toString().trim();

                    // The comparison uses the trimmed input. A login that differs only by
                    // surrounding spaces therefore counts as the same user.
                    if (!requestlogin.equals(NULECProvider.getUserController().getLogin())) {
                        // Если вход произведен под другим именем пользователя, необходимо зачистить сохраненные данные авто
                        NULECProvider.getUserController().resetCars();
                    }

                    boolean isCorrectLoginPassword = checkLoginPassword(requestlogin, password);
                    // The processing dialog is shown only after the request starts, and only when
                    // validation passes. On failure the validation step has already shown its own
                    // dialog.
                    if (isCorrectLoginPassword) {
                        NULECProvider.getUserController().setRememberMe();
                        NULECProvider.getUserController().simpleLogin(getActivity(), LoginFragment.this, createLoginPackage(getActivity(), requestlogin, password));
                        processingDialog.show();
                    }

                    break;

                case R.id.btn_registration:
                    getBaseMainActivity().onStateChanged(State.REGISTRATION);
                    break;

            }
        }
    };


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_login, null);
        initViews(view);
        // Both broadcasts go out every time the view is created, so a recreated view sends them
        // again.
        Intent loginIntent = new Intent("wj.app.main.LOGIN");
        getActivity().sendBroadcast(loginIntent);

        final Intent intent = new Intent("wj.app.audio.STOP");
        getActivity().sendBroadcast(intent);

        return view;
    }

    private void initViews(View view) {
        processingDialog = new ProcessingDialog(getActivity());

        // The saved logins feed the drop-down suggestions, and the field is prefilled with the
        // current login.
        Set<String> loginsSet = NULECProvider.getUserController().getLoginUsers();

        tvLogin = (AutoCompleteTextView) view.findViewById(R.id.et_login);
        ArrayAdapter<String> adapter = new ArrayAdapter<String>(getActivity(), R.layout.drop_down_item,
                loginsSet.toArray(new String[loginsSet.size()]));
        tvLogin.setAdapter(adapter);
        tvLogin.setText(NULECProvider.getUserController().getLogin());

        tvPassword = (TextView) view.findViewById(R.id.et_password);
        view.findViewById(R.id.btn_registration).setOnClickListener(onClickListener);
        view.findViewById(R.id.btn_sign_in).setOnClickListener(onClickListener);
        final TextView wjLogo = (TextView) view.findViewById(R.id.login_wj_logo);
        // The logo text is rendered from an HTML string resource.
        wjLogo.setText(Html.fromHtml(getString(R.string.wj_logo)));
    }

    private LoginPackage createLoginPackage(Context context, String login, String password) {
        TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(
                Context.TELEPHONY_SERVICE);
        // устанавливаем тип дивайса
        boolean isTablet =
                (context.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) >= Configuration.SCREENLAYOUT_SIZE_LARGE;
        LoginPackage loginmsg = new LoginPackage(login, password);
        loginmsg.setDeviceType(isTablet ? "tablet" : "handset");
        loginmsg.setOs("android");
        loginmsg.setOsVersion(Build.VERSION.RELEASE);
        loginmsg.setDeviceAccountId(Settings.Secure.getString(context.getContentResolver(),
                Settings.Secure.ANDROID_ID));
        loginmsg.setSerialNumber(Build.SERIAL);
        // When no telephony service is available, the device id is sent as an empty string.
        loginmsg.setDeviceId(telephonyManager != null ? telephonyManager.getDeviceId() : "");
        loginmsg.setManufacturer(Build.MANUFACTURER);
        loginmsg.setModel(Build.MODEL);
        return loginmsg;
    }

    /**
     * Both fields are checked so that one dialog can list every problem. For example, an empty
     * login with password "x" adds only the empty-login line, shows the dialog and returns false.
     */
    private boolean checkLoginPassword(String login, String password) {
        boolean correctLogin = false;
        boolean correctPassword = false;
        StringBuilder message = new StringBuilder();

        if (login.length() > 0) {
            correctLogin = true;
        } else {
            message.append(getString(R.string.message_empty_login));
            message.append("\n");
        }
        if (password.length() > 0) {
            correctPassword = true;
        } else {
            message.append(getString(R.string.message_empty_password));
            message.append("\n");
        }

        if (!correctLogin || !correctPassword) {
            continueUnauthorized(message.toString());
        }
        return correctLogin && correctPassword;
    }

    /**
     * The given message, if any, comes first and is followed by the offer to continue. A null
     * message shows only the offer.
     */
    private void continueUnauthorized(String message) {
        StringBuilder builder = new StringBuilder();
        if (message != null) {
            builder.append(message);
            builder.append("\n");
        }
        builder.append(getString(R.string.message_continue_unauthorized));

        // A dialog that is already open suppresses this one. Both buttons clear the flag again.
        if (!isShowDialog) {
            isShowDialog = true;
            showDialogOnUiThread(builder.toString(),
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // Accepting drops the stored token and switches to the main state
                            // without signing in.
                            isShowDialog = false;
                            NULECProvider.getUserController().resetToken();
                            getBaseMainActivity().onStateChanged(State.MAIN);
                            dialog.dismiss();
                        }
                    },
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            isShowDialog = false;
                            dialog.dismiss();
                        }
                    }
            );
        }
    }

    @Override
    public void onMessage(LoginAnswer answer) {
        // Answers that arrive after the fragment has left its activity are ignored.
        if (getActivity() != null) {
            processingDialog.cancel();
            switch (answer.getCode()) {
                case HttpURLConnection.HTTP_OK:
                    // On 200 the token, own id and login are saved before the push token is sent
                    // and the state changes.
                    NULECProvider.getUserController().setToken(answer.getToken().getValue());
                    NULECProvider.getUserController().setOwnId(answer.getOwnId());
                    NULECProvider.getUserController().addLogin(requestlogin);
                    String pushTokenValue = NULECProvider.getUserController().getPushToken();
                    // The push token is sent only when it is non-blank, with no listener for the
                    // reply, along with the current car id.
                    if (pushTokenValue != null && pushTokenValue.trim().length() > 0) {
                        NULECProvider.sendPushToken(getBaseMainActivity(), null,
                                new SendPushTokenPackage(pushTokenValue, NULECProvider.getUserController().getCarId()));
                    }
                    getBaseMainActivity().onStateChanged(State.PICK_CAR);
                    break;
                // A 400 is reported as a wrong user or password. A 401 and every other code are
                // reported as the server being unavailable.
                case HttpURLConnection.HTTP_BAD_REQUEST:
                    continueUnauthorized(getString(R.string.message_wrong_user_or_password));
                    break;
                case HttpURLConnection.HTTP_UNAUTHORIZED:
                    continueUnauthorized(getString(R.string.message_server_is_unavailable));
                    break;
                default:
                    continueUnauthorized(getString(R.string.message_server_is_unavailable));
                    break;
            }
        }
    }

    @Override
    public void onError(Exception e) {
        if (getActivity() != null) {
            processingDialog.cancel();
            // A lost connection gets its own message, and any other exception is reported as the
            // server being unavailable.
            if (e instanceof NoInternetException) {
                continueUnauthorized(getString(R.string.no_access_to_internet));
            } else {
                continueUnauthorized(getString(R.string.message_server_is_unavailable));
            }
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        Utils.unbindDrawables(view.findViewById(R.id.RootView));
        view = null;
        System.gc();
    }
}
