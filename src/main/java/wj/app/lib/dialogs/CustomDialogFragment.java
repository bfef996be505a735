/*
 * Builds a non-cancelable AlertDialog whose content is one of several inflated layouts, picked by
 * the integer mode. Constructors and setters only store the mode, strings and listeners.
 * onCreateDialog then fills in defaults through initNulls, inflates every layout through
 * initViews, and wires only the layout for the current mode. In system, big-system and error
 * modes, the deprecated View listeners choose the path: if either is null, the builder's own
 * buttons carry the DialogInterface listeners, otherwise the layout's own buttons carry the View
 * listeners. Popup mode closes itself after the timeout.
 */
package wj.app.lib.dialogs;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.Timer;
import java.util.TimerTask;

/**
 * Dialog fragment that builds one of several predefined dialog layouts, selected by mode.
 */
public class CustomDialogFragment extends DialogFragment {

	/**
	 * Delay in milliseconds before a MODE_POPUP dialog closes itself; no other mode reads it.
	 */
	private int timeout = 3000;

	private String header;
	private String text;
	private String positive;
	private String negative;
	private String checkboxText;

	/**
	 * Only the buttonless system layout shows the checkbox, and only when this is set before the
	 * dialog is created.
	 */
	private boolean enableCheckbox = false;

	/**
	 * One of the Modes constants; a value matching no case leaves the builder with no custom view.
	 */
	private int mode;

	/**
	 * This field and the views below it are inflated or looked up again by initViews on each
	 * onCreateDialog, so they stay null until the dialog is first created.
	 */
	private View dialogSystem;
	private View dialogError;
	private View dialogSystemBig;
	private View dialogText;
	private View dialogPopup;
	private TextView popupTitle;
	private TextView popupMessage;
	private TextView textMessage;
	private TextView systemMessage;
	private TextView errorMessage;
	private TextView systemHeader;
	private Button systemPositive;
	private Button systemNegative;
	private Button errorPositive;
	private Button errorNegative;
	private TextView errorTitle;
	private ImageView systemHeaderDivider;
	private ImageView systemDivider;
	private ImageView errorDivider;
	private View dialogWait;
	private TextView wheelTitle;
	private Button okBtn;
	private TextView systemBigTitle;
	private TextView systemBigMessage;
	private Button systemBigPositive;
	private Button systemBigNegative;
	private ImageView systemBigDivider;
	private TextView systemButtonlessTitle;
	private ImageView systemButtonlessHeaderDivider;
	private TextView systemButtonlessMessage;
	private CheckBox systemButtonlessCheckbox;
	private View dialogSystemButtonless;
	private View dialogSystemBigButtonless;
	private TextView systemBigButtonlessTitle;
	private TextView systemBigButtonlessMessage;

	/**
	 * Only when both deprecated listeners are non-null do system, big-system and error modes use
	 * the layouts with their own buttons.
	 */
	@Deprecated
	private View.OnClickListener positiveListener;
	@Deprecated
	private View.OnClickListener negativeListener;
	/**
	 * These are used on the builder's buttons in the buttonless paths; initNulls replaces a null
	 * one with a plain dismiss.
	 */
	private DialogInterface.OnClickListener newPositiveListener;
	private DialogInterface.OnClickListener newNegativeListener;

	/**
	 * Every constructor calls setCancelable(false), so the back key does not close the dialog.
	 */
	public CustomDialogFragment() {
		super();
		setCancelable(false);
	}

	/**
	 * The one message fills both header and text: wheel mode shows the header and text mode shows
	 * the text.
	 */
	public CustomDialogFragment(int mode, String message) {
		super();
		this.mode = mode;
		this.text = message;
		this.header = message;
		setCancelable(false);
	}

	public CustomDialogFragment(int mode, String header, String message) {
		super();
		this.mode = mode;
		this.header = header;
		this.text = message;
		setCancelable(false);
	}

	public CustomDialogFragment(int mode, String header, String message, int timeout) {
		super();
		this.mode = mode;
		this.header = header;
		this.text = message;
		this.timeout = timeout;
		setCancelable(false);
	}

	/**
	 * These listeners go to the builder buttons; the deprecated View listeners stay null, so
	 * system, big-system and error modes take the buttonless path.
	 */
	public CustomDialogFragment(int mode, String header, String message, String positive, String negative, DialogInterface.OnClickListener newPositiveListener, DialogInterface.OnClickListener newNegativeListener) {
		super();
		this.mode = mode;
		this.text = message;
		this.header = header;
		this.positive = positive;
		this.negative = negative;

		this.newPositiveListener = newPositiveListener;
		this.newNegativeListener = newNegativeListener;

		setCancelable(false);
	}

	/**
	 * Passing both View listeners non-null selects the layouts with built-in buttons in system,
	 * big-system and error modes.
	 */
	@Deprecated
	public CustomDialogFragment(int mode, String header, String message, String positive, String negative, View.OnClickListener positiveListener, View.OnClickListener negativeListener) {
		super();
		this.mode = mode;
		this.text = message;
		this.header = header;
		this.positive = positive;
		this.negative = negative;
		this.positiveListener = positiveListener;
		this.negativeListener = negativeListener;
		setCancelable(false);
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		// Must run before the switch: it turns null strings into empty ones, null button labels
		// into the ok/cancel resources and null listeners into dismissers, so later setText and
		// builder calls get no nulls; getResources needs the fragment attached.
		initNulls();
		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity(), R.style.Dialog);
		LayoutInflater inflater = getActivity().getLayoutInflater();
		// All seven layouts are inflated on every call, though only one is set on the builder.
		initViews(inflater);

		switch (mode) {
			case Modes.MODE_TEXT: {
				textMessage.setText(text);
				builder.setView(dialogText);
				break;
			}
			case Modes.MODE_WHEEL: {
				wheelTitle.setText(header);
				builder.setView(dialogWait);
				break;
			}
			case Modes.MODE_SYSTEM: {
				// If either deprecated listener is null, the buttonless layout is used, with the
				// dialog's own buttons below it.
				if (positiveListener == null || negativeListener == null) {
					systemButtonlessMessage.setText(text);

					if (enableCheckbox) {
						systemButtonlessCheckbox.setText(checkboxText);
						systemButtonlessCheckbox.setVisibility(View.VISIBLE);
					}

					// The positive text and listener go into the builder's negative slot, and the
					// negative ones into the positive slot; the setListeners doc refers to this
					// pairing.
					builder.setNegativeButton(positive, newPositiveListener);
					builder.setPositiveButton(negative, newNegativeListener);
					// initNulls has already turned a null header into "", so the empty check is
					// what hides the title and its divider.
					if (header != null && !header.isEmpty()) {
						systemButtonlessTitle.setText(header);
					} else {
						systemButtonlessTitle.setVisibility(View.GONE);
						systemButtonlessHeaderDivider.setVisibility(View.GONE);
					}
					builder.setView(dialogSystemButtonless);
					break;
				}

				systemMessage.setText(text);
				systemPositive.setText(positive);
				systemNegative.setText(negative);
				systemPositive.setOnClickListener(positiveListener);
				systemNegative.setOnClickListener(negativeListener);
				// Same header rule as the buttonless path: an empty header hides both the title
				// and its divider.
				if (header != null && !header.isEmpty()) {
					systemHeader.setText(header);
				} else {
					systemHeader.setVisibility(View.GONE);
					systemHeaderDivider.setVisibility(View.GONE);
				}
				builder.setView(dialogSystem);
				break;
			}
			case Modes.MODE_SYSTEM_BIG: {
				if (positiveListener == null || negativeListener == null) {
					// This path has no header check, so an empty header leaves an empty title view
					// in the big buttonless layout.
					systemBigButtonlessTitle.setText(header);
					systemBigButtonlessMessage.setText(text);
					builder.setNegativeButton(positive, newPositiveListener);
					builder.setPositiveButton(negative, newNegativeListener);
					builder.setView(dialogSystemBigButtonless);
					break;
				}

				systemBigTitle.setText(header);
				systemBigMessage.setText(text);
				systemBigPositive.setText(positive);
				systemBigNegative.setText(negative);
				systemBigPositive.setOnClickListener(positiveListener);
				systemBigNegative.setOnClickListener(negativeListener);
				builder.setView(dialogSystemBig);
				break;
			}
			case Modes.MODE_POPUP: {
				popupTitle.setText(header);
				popupMessage.setText(text);
				builder.setView(dialogPopup);
				/*
				 * hide pop-up after the timeout
				 */
				Timer timer = new Timer();
				// A new Timer thread fires once after timeout milliseconds, which is 3000 unless a
				// constructor set it.
				timer.schedule(new TimerTask() {
					@Override
					public void run() {
						// The timer thread hands the dismiss to the main thread. By then the screen
						// may be gone or its state saved, so only a popup still added is closed,
						// without a state check.
						new Handler(Looper.getMainLooper()).post(new Runnable() {
							@Override
							public void run() {
								if (isAdded()) {
									dismissAllowingStateLoss();
								}
							}
						});
					}
				}, timeout);
				break;
			}
			case Modes.MODE_ERROR: {
				if (positiveListener == null || negativeListener == null) {
					// When a View listener is missing, error mode reuses the popup layout with
					// builder buttons, and no auto-dismiss timer is set.
					popupTitle.setText(header);
					popupMessage.setText(text);
					builder.setNegativeButton(positive, newPositiveListener);
					builder.setPositiveButton(negative, newNegativeListener);
					builder.setView(dialogPopup);
					break;
				}

				errorTitle.setText(header);
				errorMessage.setText(text);
				errorPositive.setText(positive);
				errorNegative.setText(negative);
				errorPositive.setOnClickListener(positiveListener);
				errorNegative.setOnClickListener(negativeListener);
				builder.setView(dialogError);
				break;
			}
		}
		// This is set on the builder as well as on the fragment, which every constructor already
		// marks non-cancelable.
		builder.setCancelable(false);
		return builder.create();
	}

	/**
	 * These setters take effect only if called before onCreateDialog, which reads the fields once
	 * when it builds the dialog.
	 */
	public void setTitle(String title) {
		this.header = title;
	}

	public void setMessage(String message) {
		this.text = message;
	}

	public void setMode(int mode) {
		this.mode = mode;
	}

	public void setPositiveText(String text) {
		this.positive = text;
	}

	public void setNegativeText(String text) {
		this.negative = text;
	}

	/**
	 * Attach new listeners for positive and negative buttons.
	 * 
	 * @param positive
	 *            Implementation of {@link android.content.DialogInterface.OnClickListener OnClickListener}, which will be used as a listener for the button with the positive text
	 * @param negative
	 *            Important: in dialogs with buttons <b>it will be used as a listener for positive button</b>
	 */
	public void setListeners(DialogInterface.OnClickListener positive, DialogInterface.OnClickListener negative) {
		// Only the buttonless paths of system, big-system and error modes read these.
		newPositiveListener = positive;
		newNegativeListener = negative;
	}

	public void enableCheckbox(boolean isEnabled) {
		enableCheckbox = isEnabled;
	}

	public void setCheckboxText(String checkboxText) {
		this.checkboxText = checkboxText;
	}

	/**
	 * Reads the checkbox from the buttonless system layout inflated by onCreateDialog; every other
	 * mode returns false.
	 */
	public boolean isCheckboxChecked() {
		if (mode == Modes.MODE_SYSTEM) {
			return systemButtonlessCheckbox.isChecked();
		}
		return false;
	}

	/**
	 * The defaults are written back into the fields, so later getters and a second onCreateDialog
	 * see the filled values.
	 */
	private void initNulls() {
		if (text == null) {
			text = "";
		}
		if (header == null) {
			header = "";
		}
		if (checkboxText == null) {
			checkboxText = "";
		}
		if (positive == null) {
			positive = getResources().getString(R.string.dialoglib_ok);
		}
		if (negative == null) {
			negative = getResources().getString(R.string.dialoglib_cancel);
		}
		if (newPositiveListener == null) {
			newPositiveListener = new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					// The default listener only closes the dialog.
					dialog.dismiss();
				}
			};
		}
		if (newNegativeListener == null) {
			newNegativeListener = new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();
				}
			};
		}
	}

	/**
	 * Each layout is inflated with a null parent because AlertDialog.Builder.setView attaches the
	 * chosen one later.
	 */
	private void initViews(LayoutInflater inflater) {
		dialogText = inflater.inflate(R.layout.dialog_text, null);
		textMessage = (TextView) dialogText.findViewById(R.id.tv);
		okBtn = (Button) dialogText.findViewById(R.id.ok);
		// The text layout's own OK button dismisses the fragment's dialog. It is wired for every
		// mode but shown only in MODE_TEXT.
		okBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				getDialog().dismiss();
			}
		});

		dialogWait = inflater.inflate(R.layout.dialog_wait, null);
		wheelTitle = (TextView) dialogWait.findViewById(R.id.customtitlebar);

		dialogPopup = inflater.inflate(R.layout.dialog_popup, null);
		popupTitle = (TextView) dialogPopup.findViewById(R.id.popup_header);
		popupMessage = (TextView) dialogPopup.findViewById(R.id.popup_message);

		dialogSystem = inflater.inflate(R.layout.dialog_system, null);
		systemMessage = (TextView) dialogSystem.findViewById(R.id.system_message);
		systemHeader = (TextView) dialogSystem.findViewById(R.id.system_header);
		systemHeaderDivider = (ImageView) dialogSystem.findViewById(R.id.system_header_divider);
		systemPositive = (Button) dialogSystem.findViewById(R.id.system_ok);
		systemNegative = (Button) dialogSystem.findViewById(R.id.system_cancel);
		systemDivider = (ImageView) dialogSystem.findViewById(R.id.system_divider);

		dialogError = inflater.inflate(R.layout.dialog_error, null);
		errorTitle = (TextView) dialogError.findViewById(R.id.error_header);
		errorMessage = (TextView) dialogError.findViewById(R.id.error_message);
		errorPositive = (Button) dialogError.findViewById(R.id.error_ok);
		errorNegative = (Button) dialogError.findViewById(R.id.error_cancel);
		errorDivider = (ImageView) dialogError.findViewById(R.id.error_divider2);

		dialogSystemBig = inflater.inflate(R.layout.dialog_system_big, null);
		systemBigTitle = (TextView) dialogSystemBig.findViewById(R.id.big_header);
		systemBigMessage = (TextView) dialogSystemBig.findViewById(R.id.big_message);
		systemBigPositive = (Button) dialogSystemBig.findViewById(R.id.big_ok);
		systemBigNegative = (Button) dialogSystemBig.findViewById(R.id.big_cancel);
		systemBigDivider = (ImageView) dialogSystemBig.findViewById(R.id.system_big_divider);

		dialogSystemButtonless = inflater.inflate(R.layout.dialog_system_buttonless, null);
		systemButtonlessTitle = (TextView) dialogSystemButtonless.findViewById(R.id.system_buttonless_header);
		systemButtonlessHeaderDivider = (ImageView) dialogSystemButtonless.findViewById(R.id.system_buttonless_header_divider);
		systemButtonlessMessage = (TextView) dialogSystemButtonless.findViewById(R.id.system_buttonless_message);
		systemButtonlessCheckbox = (CheckBox) dialogSystemButtonless.findViewById(R.id.system_buttonless_checkbox);

		dialogSystemBigButtonless = inflater.inflate(R.layout.dialog_system_big_buttonless, null);
		systemBigButtonlessTitle = (TextView) dialogSystemBigButtonless.findViewById(R.id.big_buttonless_header);
		systemBigButtonlessMessage = (TextView) dialogSystemBigButtonless.findViewById(R.id.big_buttonless_message);
	}
}
