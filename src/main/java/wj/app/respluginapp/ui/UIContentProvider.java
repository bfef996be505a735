/*
 * Lets the task bar apps read the head unit's status and press its buttons through a content
 * provider. A query builds one row from the TaskBarStatus singleton, and an insert passes a button
 * action string to buttonAction for dispatch. Home, dashboard and update switch MainActivity to a
 * State through NULECProvider; voice, help call and contact list start services; mute and unmute
 * change TaskBarStatus and the music stream; exit posts a finish-track dialog to the main thread.
 */
package wj.app.respluginapp.ui;

import android.app.Dialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import wj.app.main.R;
import wj.app.main.remoteservices.CallCenterService;
import wj.app.main.remoteservices.ContactListService;
import wj.app.respluginapp.MuteState;
import wj.app.respluginapp.TaskBarStatus;
import wj.app.respluginapp.nulec.NULECProvider;
import wj.app.respluginapp.nulec.State;
import wj.app.voice.VoiceWindow;

/**
 * Provider "wj.app.provider.ui" (contract in UIContentHelper) for the task bars: a query answers
 * one row of the task bar status, an insert of {BUTTON: action} carries out the button's action.
 */
public class UIContentProvider extends ContentProvider
{
	/**
	 * Status and button are each registered both as a bare path and with a numeric id ("/#"); the
	 * id is never read.
	 */
	private static final UriMatcher uriMatcher = new UriMatcher(UriMatcher.NO_MATCH);

	static
	{
		uriMatcher.addURI(UIContentHelper.AUTHORITY, UIContentHelper.TaskBarStatusContent.PATH, UIContentHelper.TaskBarStatusContent.ELEMENTS);
		uriMatcher.addURI(UIContentHelper.AUTHORITY, UIContentHelper.TaskBarStatusContent.PATH + "/#", UIContentHelper.TaskBarStatusContent.ELEMENT_ID);
		uriMatcher.addURI(UIContentHelper.AUTHORITY, UIContentHelper.TaskBarButton.PATH, UIContentHelper.TaskBarButton.ELEMENTS);
		uriMatcher.addURI(UIContentHelper.AUTHORITY, UIContentHelper.TaskBarButton.PATH + "/#", UIContentHelper.TaskBarButton.ELEMENT_ID);
	}

	/**
	 * The column order must match the order of the values in the row that query builds.
	 */
	private static final String[] STATUS_COLUMNS = new String[] {
			UIContentHelper.TaskBarStatusIdKeys.UPDATE_STATE,
			UIContentHelper.TaskBarStatusIdKeys.ONLINE_STATE,
			UIContentHelper.TaskBarStatusIdKeys.NET_STATE,
			UIContentHelper.TaskBarStatusIdKeys.GPS_STATE,
			UIContentHelper.TaskBarStatusIdKeys.MESSAGE_STATE,
			UIContentHelper.TaskBarStatusIdKeys.MUTE_STATE };

	@Override
	public boolean onCreate()
	{
		return true;
	}

	/**
	 * The status row holds the same values TaskBarListener broadcasts in TASK_BAR_UPDATE, plus
	 * the mute state. The task bars query it at task_bar_button (taskbarsecondary ProviderManager),
	 * so that path answers the status too.
	 */
	@Override
	public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder)
	{
		switch (uriMatcher.match(uri))
		{
			case UIContentHelper.TaskBarStatusContent.ELEMENTS:
			case UIContentHelper.TaskBarStatusContent.ELEMENT_ID:
			case UIContentHelper.TaskBarButton.ELEMENTS:
			case UIContentHelper.TaskBarButton.ELEMENT_ID:
				// All four URIs return the same status row; projection, selection and sort order
				// are ignored, so every caller gets all six columns.
				TaskBarStatus status = TaskBarStatus.instance();
				// Capacity hint of 1, since the cursor always holds exactly one row.
				MatrixCursor cursor = new MatrixCursor(STATUS_COLUMNS, 1);
				// Enum states are sent as name() and the others as getName(), so readers compare
				// strings; the unread count is added as returned.
				cursor.addRow(new Object[] {
						status.getUpdateState().name(),
						status.getOnline().getName(),
						status.getNet().getName(),
						status.getGpsState().getName(),
						status.getUnreadMessages(),
						status.getMute().name() });
				return cursor;
			default:
				throw new IllegalArgumentException("Unknown URI " + uri);
		}
	}

	@Override
	public String getType(Uri uri)
	{
		switch (uriMatcher.match(uri))
		{
			case UIContentHelper.TaskBarStatusContent.ELEMENTS:
				return UIContentHelper.TaskBarStatusContent.CONTENT_TYPE;
			case UIContentHelper.TaskBarStatusContent.ELEMENT_ID:
				return UIContentHelper.TaskBarStatusContent.CONTENT_ITEM_TYPE;
			case UIContentHelper.TaskBarButton.ELEMENTS:
				return UIContentHelper.TaskBarButton.CONTENT_TYPE;
			case UIContentHelper.TaskBarButton.ELEMENT_ID:
				return UIContentHelper.TaskBarButton.CONTENT_ITEM_TYPE;
			default:
				return null;
		}
	}

	/**
	 * A button press: values hold the action under UIContentHelper.BUTTON_ACTION.
	 */
	@Override
	public Uri insert(Uri uri, ContentValues values)
	{
		switch (uriMatcher.match(uri))
		{
			case UIContentHelper.TaskBarButton.ELEMENTS:
			case UIContentHelper.TaskBarButton.ELEMENT_ID:
				buttonAction(getContext(), values.getAsString(UIContentHelper.BUTTON_ACTION));
				// The same URI is returned as the insert result, because no row is created.
				return uri;
			default:
				throw new IllegalArgumentException("Unknown URI " + uri);
		}
	}

	@Override
	public int delete(Uri uri, String selection, String[] selectionArgs)
	{
		return 0;
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs)
	{
		return 0;
	}

	private static void buttonAction(final Context context, String action)
	{
		// The constants are the receivers of equals, so a null or unknown action matches no branch
		// and nothing happens.
		if (UIContentHelper.TaskBarButtonKeys.HOME_ACTION.equals(action))
		{
			showMain(context, State.MAIN);
		}
		else if (UIContentHelper.TaskBarButtonKeys.DASHBOARD_ACTION.equals(action))
		{
			showMain(context, State.DASHBOARD);
		}
		else if (UIContentHelper.TaskBarButtonKeys.UPDATE_ACTION.equals(action))
		{
			updateAction(context);
		}
		else if (UIContentHelper.TaskBarButtonKeys.EXIT_ACTION.equals(action))
		{
			// The dialog needs a looper thread; inserts from other apps arrive on binder threads.
			new Handler(Looper.getMainLooper()).post(new Runnable()
			{
				@Override
				public void run()
				{
					exitAction(context);
				}
			});
		}
		else if (UIContentHelper.TaskBarButtonKeys.VOICE_ACTION.equals(action))
		{
			// Each button press starts the VoiceWindow service.
			context.startService(new Intent(context, VoiceWindow.class));
		}
		else if (UIContentHelper.TaskBarButtonKeys.HELP_CALL_ACTION.equals(action))
		{
			// Each start toggles the call-center window.
			context.startService(new Intent(context, CallCenterService.class));
		}
		else if (UIContentHelper.TaskBarButtonKeys.CONTACT_LIST_ACTION.equals(action))
		{
			// Each start toggles the contact list window.
			context.startService(new Intent(context, ContactListService.class));
		}
		else if (UIContentHelper.TaskBarButtonKeys.MUTE_ACTION.equals(action))
		{
			mute(context, MuteState.MUTE);
		}
		else if (UIContentHelper.TaskBarButtonKeys.UNMUTE_ACTION.equals(action))
		{
			mute(context, MuteState.UNMUTE);
		}
	}

	/**
	 * MainActivity (singleTask) switches to the state in onNewIntent, or reads it in init.
	 */
	private static void showMain(Context context, State state)
	{
		// The state is set before the activity starts, so the activity finds it when it handles
		// the intent.
		NULECProvider.setState(state);
		// FLAG_ACTIVITY_NEW_TASK is required because the context here is not an activity.
		context.startActivity(new Intent(context, MainActivity.class).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
	}

	private static void mute(Context context, MuteState muteState)
	{
		// The shared status changes first, so the next task bar query reports the new state.
		TaskBarStatus.instance().setMute(muteState);
		AudioManager audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
		// Only the music stream is affected: MUTE gives true and UNMUTE gives false.
		audioManager.setStreamMute(AudioManager.STREAM_MUSIC, MuteState.MUTE.equals(muteState));
	}

	/**
	 * Opens the sync screen.
	 */
	public static void updateAction(Context context)
	{
		showMain(context, State.SYNC);
	}

	/**
	 * Asks to finish the current track; on OK the track is finished (stop event with its
	 * statistics) and a new one is started, as CheckTrackLengthService does. Shown as a system
	 * alert, so any context (the application's too) will do. Returns the shown dialog.
	 */
	public static Dialog exitAction(final Context context)
	{
		final Dialog dialog = new Dialog(context);
		// A window feature must be requested before setContentView, otherwise the window throws.
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setContentView(R.layout.dialog_error);

		((TextView) dialog.getWindow().findViewById(R.id.error_header)).setText(R.string.attention);
		((TextView) dialog.getWindow().findViewById(R.id.error_message)).setText(R.string.finish_track);

		Button buttonOk = (Button) dialog.getWindow().findViewById(R.id.error_ok);
		buttonOk.setText(R.string.dialoglib_ok);
		buttonOk.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				NULECProvider.getUserController().resetTrackId(context);
				NULECProvider.getUserController().generateTrackId(context);
				// The dialog is dismissed only after both calls return, so an exception from
				// either call leaves it open.
				dialog.dismiss();
			}
		});

		Button buttonCancel = (Button) dialog.getWindow().findViewById(R.id.error_cancel);
		buttonCancel.setText(R.string.dialoglib_cancel);
		buttonCancel.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				dialog.dismiss();
			}
		});

		// TYPE_SYSTEM_ALERT lets the dialog show above other apps without an activity window; it
		// must be set before show, and it needs the system alert window permission.
		dialog.getWindow().setType(WindowManager.LayoutParams.TYPE_SYSTEM_ALERT);
		dialog.show();
		// The dialog is returned already showing, so callers can dismiss it themselves.
		return dialog;
	}
}
