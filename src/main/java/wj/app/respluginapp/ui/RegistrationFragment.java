/*
 * Runs the registration form: login, password, password confirmation and a live password-strength
 * label. Register checks the login as an e-mail, checks the fields, stores the login and sends a
 * RegistrationPackage holding device details. On code 200 the reply stores the token, own id and
 * cars and sends the push token if one exists. It then moves to MAIN for a single car or to
 * PICK_CAR otherwise. Every failure goes through continueUnauthorized, which clears the password
 * fields and offers to go on without an account.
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
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import ru.pelnorex.netlib.HttpsListener;
import ru.pelnorex.netlib.exceptions.NoInternetException;
import ru.pelnorex.netlib.model.incoming.Car;
import ru.pelnorex.netlib.model.incoming.LoginAnswer;
import ru.pelnorex.netlib.model.outgoing.RegistrationPackage;
import ru.pelnorex.netlib.model.outgoing.SendPushTokenPackage;

import wj.app.main.R;
import wj.app.respluginapp.nulec.NULECProvider;
import wj.app.respluginapp.nulec.State;
import wj.app.respluginapp.views.ProcessingDialog;

public class RegistrationFragment extends MainFragment implements HttpsListener<LoginAnswer> {
	
	private TextView tvLogin;
	private TextView tvPassword;
	private TextView tvPasswordSec;
	private TextView tvPassRating;
	private View view;
	/**
	 * Static, so it is shared by every instance: at most one continue-unauthorized dialog from
	 * this class is open at a time, and either button clears it.
	 */
	private static boolean isShowDialog = false;
	private ProcessingDialog processingDialog;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		view = inflater.inflate(R.layout.fragment_registration, null);
		initViews(view);
        Intent intent = new Intent("wj.app.audio.STOP");
        getActivity().sendBroadcast(intent);
		return view;
	}
	
	private void initViews(View view) {
		processingDialog = new ProcessingDialog(getActivity());
		tvLogin = (TextView) view.findViewById(R.id.et_login);
		// Prefills the login last stored in the user controller.
		tvLogin.setText(NULECProvider.getUserController().getLogin());
		tvPassword = (TextView) view.findViewById(R.id.et_password);
		tvPassRating = (TextView) view.findViewById(R.id.tv_pass_rating);
		tvPasswordSec = (TextView) view.findViewById(R.id.et_password_sec);
		tvPassword.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}
			@Override
			public void afterTextChanged(Editable s) {
				// Blank or whitespace-only text hides the label; INVISIBLE keeps its layout space.
				if (s != null && s.toString().trim().length() > 0) {
					float mark = getRating(s.toString());
					int color;
					String password;
					// A score of 4 is secure (green), 2–3 is average (orange) and 0–1 is unsafe
					// (red). Example: "Abcdef12" scores length>5, uppercase and digits = 3, which
					// is average; "abcdef" scores 1, which is unsafe.
					if (mark > 3) {
						color = getResources().getColor(R.color.green);
						password = getResources().getString(R.string.password_secure);
					} else {
						if (mark > 1 && mark <= 3) {
							color = getResources().getColor(android.R.color.holo_orange_light);
							password = getResources().getString(R.string.password_average);
						} else {
							color = getResources().getColor(android.R.color.holo_red_light);
							password = getResources().getString(R.string.password_unsafe);
						}
					}
					if (tvPassRating != null) {
						tvPassRating.setTextColor(color);
						tvPassRating.setText(password);
						tvPassRating.setVisibility(View.VISIBLE);
					}
				} else {
					if (tvPassRating != null) {
						tvPassRating.setVisibility(View.INVISIBLE);
					}
				}
			}
		});
		view.findViewById(R.id.btn_register).setOnClickListener(onClickListener);
		view.findViewById(R.id.btn_back).setOnClickListener(onClickListener);
	}
	
	private View.OnClickListener onClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			// Back hands control to the activity's LOGIN state without sending anything.
			case R.id.btn_back:
				getBaseMainActivity().onStateChanged(State.LOGIN);
				break;
			case R.id.btn_register:
				InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
		        imm.hideSoftInputFromWindow(tvLogin.getWindowToken(), 0);
				String login = tvLogin.getText().toString().trim();
				// The e-mail check comes first; if it fails, no other field is checked.
				if (!RegistrationFragment.isEmailValid(login)) {
					continueUnauthorized(getString(R.string.message_login_not_valid_email));
				} else {
					String password = tvPassword.getText().toString().trim();
					String passwordSec = tvPasswordSec.getText().toString().trim();
					// A login that differs from the stored one clears the cached car list.
					if (!login.equals(NULECProvider.getUserController().getLogin())) {
						NULECProvider.getUserController().resetCars();
					}
					if (checkLoginPassword(login, password, passwordSec)) {
						processingDialog.show();
						// Kept as a login keeps it (UserController.simpleLogin): the storage tree,
						// the events and the radio app read it.
						NULECProvider.getUserController().getPreferenceController().setLogin(login);
						// The reply goes to this fragment's onMessage or onError, which cancel the
						// processing dialog shown above.
						NULECProvider.registration(getBaseMainActivity(), RegistrationFragment.this,
								createRegistrationPackage(getActivity(), login, password));
					}
				}
			}
		}
	};
	
    /**
     * Clears both password fields but keeps the login text, and moves focus to the login field.
     */
    private void resetForm() {
    	if (tvPassword != null) {
    		tvPassword.setText("");
    	}
    	if (tvPasswordSec != null) {
    		tvPasswordSec.setText("");
    	}
    	if (tvLogin != null) {
    		tvLogin.setFocusableInTouchMode(true);
    		tvLogin.requestFocus();
    	}
    }
	
    public static boolean isEmailValid(String email) {
        boolean isValid = false;
        String expression = "^[\\w\\.-]+@([\\w\\-]+\\.)+[A-Z]{2,}$";
        CharSequence inputStr = email;
        Pattern pattern = Pattern.compile(expression, Pattern.CASE_INSENSITIVE);
        Matcher matcher = pattern.matcher(inputStr);
        if (matcher.matches()) {
            isValid = true;
        }
        return isValid;
    }
    
    /**
     * Scores 0–4, one point each for: length over 5, any character that lowercasing changes,
     * length over 8, and digits present without the text being all digits. "12345678" gets only
     * the length>5 point.
     */
    private float getRating(String password) throws IllegalArgumentException {
    	if (password == null) {
    		throw new IllegalArgumentException();
    	}
        int passwordStrength = 0;
        if (password.length() > 5) {
            passwordStrength++;
        }
        if (!password.toLowerCase().equals(password)) {
            passwordStrength++;
        }
        if (password.length() > 8) {
            passwordStrength++;
        }
        int numDigits = getNumberDigits(password);
        if (numDigits > 0 && numDigits != password.length()) {
            passwordStrength++;
        }
        return passwordStrength;
    }
    
	/**
	 * Character.isDigit also counts non-ASCII digits.
	 */
	private int getNumberDigits(String inString) {
		int count = 0;
		if (isEmpty(inString)) {
			return 0;
		}
		int len = inString.length();
		for (int i = 0; i < len; i++) {
			if (Character.isDigit(inString.charAt(i))) {
				count++;
			}
		}
		return count;
	}

	private boolean isEmpty(String inString) {
		if (inString == null || inString.length() == 0) {
			return true;
		}
		return false;
	}
    
	private RegistrationPackage createRegistrationPackage(Context context, String login, String password) {
		TelephonyManager mTelephonyMgr = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
		// LARGE or XLARGE screen layouts count as a tablet.
		boolean isTablet = (context.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK)
					>= Configuration.SCREENLAYOUT_SIZE_LARGE;
		RegistrationPackage registrationPackage = new RegistrationPackage(login, password);
		registrationPackage.setDeviceType(isTablet ? "tablet" : "handset");
		registrationPackage.setOs("android");
		registrationPackage.setOsVersion(android.os.Build.VERSION.RELEASE);
		registrationPackage.setDeviceAccountId(android.provider.Settings.Secure.getString(context.getContentResolver(), android.provider.Settings.Secure.ANDROID_ID));
		registrationPackage.setSerialNumber(android.os.Build.SERIAL);
		// Sends an empty device id when no telephony service is returned.
		registrationPackage.setDeviceId(mTelephonyMgr != null ? mTelephonyMgr.getDeviceId() : "");
		registrationPackage.setManufacturer(android.os.Build.MANUFACTURER);
		registrationPackage.setModel(android.os.Build.MODEL);
		return registrationPackage;
	}
	
	/**
	 * Collects every failed check as a separate line and shows them together in one dialog.
	 * Returns true only if all three pass. The login is already a matched e-mail here, so its
	 * emptiness check passes. Example: "abc" against "abd" adds only the confirmation message.
	 */
	private boolean checkLoginPassword(String login, String password, String passwordSec) {
		StringBuilder message = new StringBuilder();
		boolean isLoginOK = false;
		boolean isPasswordOK = false;
		boolean isPasswordSecOK = false;
		if (login.length() > 0) {
			isLoginOK = true;
		} else {
			message.append(getString(R.string.message_empty_login)).append("\n");
		}
		if (password.length() > 0) {
			isPasswordOK = true;
		} else {
			message.append(getString(R.string.message_empty_password)).append("\n");
		}
		if (passwordSec.equals(password)) {
			isPasswordSecOK = true;
		} else {
			message.append(getString(R.string.message_password_confirm_error)).append("\n");
		}
		if (!isLoginOK || !isPasswordOK || !isPasswordSecOK) {
			continueUnauthorized(message.toString());
		}
		return (isLoginOK && isPasswordOK && isPasswordSecOK);
	}
	
	/**
	 * The form reset is posted whether or not a dialog opens. While isShowDialog is set, the new
	 * message is dropped. The positive button drops the token and moves to MAIN; the negative one
	 * stays on the form.
	 */
	private void continueUnauthorized(String message) {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				resetForm();
			}
		});
		StringBuilder builder = new StringBuilder();
		if (message != null) {
			// Messages from checkLoginPassword already end in a newline, so this one line gives a
			// blank line before the final prompt.
			builder.append(message).append("\n");
		}
		builder.append(getString(R.string.message_continue_unauthorized));
		if (!isShowDialog) {
			isShowDialog = true;
			showDialogOnUiThread(builder.toString(),
					new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog,	int which) {
					isShowDialog = false;
					NULECProvider.getUserController().resetToken();
					getBaseMainActivity().onStateChanged(State.MAIN);
					dialog.dismiss();
				}
			}, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					isShowDialog = false;
					dialog.dismiss();
				}
			});
		}
	}
	
	@Override
	public void onMessage(LoginAnswer t) {
		// A reply that arrives when the fragment has no activity is ignored.
		if (getActivity() != null) {
			processingDialog.cancel();
			switch (t.getCode()) {
			case 200:
				NULECProvider.getUserController().setToken(t.getToken().getValue());
				NULECProvider.getUserController().setOwnId(t.getOwnId());
				String pushToken = NULECProvider.getUserController().getPushToken();
				// The push token is sent only when it is non-blank. The listener is null, so
				// nothing here handles that reply.
				if (pushToken != null && pushToken.trim().length() > 0) {
					NULECProvider.sendPushToken(getBaseMainActivity(), null,
							new SendPushTokenPackage(pushToken, NULECProvider.getUserController().getCarId()));
				}
				ArrayList<Car> cars = t.getCars();
				NULECProvider.getUserController().setCars(cars);
				// Exactly one non-null car becomes the current car and leads to MAIN. A null list,
				// an empty list or several cars lead to PICK_CAR.
				if (cars != null && cars.size() == 1 && cars.get(0) != null) {
					NULECProvider.getUserController().setCarId(getBaseMainActivity().getApplicationContext(),
							cars.get(0));
					getBaseMainActivity().onStateChanged(State.MAIN);
				} else {
					getBaseMainActivity().onStateChanged(State.PICK_CAR);
				}
				break;
			// 404, 405 and 406 each have their own message; every other code reports the server as
			// unavailable.
			case 404:
				continueUnauthorized(getString(R.string.message_wrong_user_or_password));
				break;
			case 405:
				continueUnauthorized(getString(R.string.message_login_exists));
				break;
			case 406:
				continueUnauthorized(getString(R.string.message_registration_error));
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
			// A missing connection gets its own message; every other exception is reported as the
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
		// Drops drawable references under RootView, then releases the view; System.gc only
		// requests a collection.
		Utils.unbindDrawables(view.findViewById(R.id.RootView));
		view = null;
		System.gc();
	}
}
