/*
 * Shows the progress of sending tracks, videos, events and ECU packages, and offers buttons to
 * start a new track, change car or log out. onCreateView resets the track id and all sending
 * counters, then initViews binds widgets and click handlers. While resumed, the fragment is bound
 * as StatusListener to the video and car-events services, and their count and percentage reports
 * are moved onto the UI thread. Each total-count callback keeps the highest count seen per
 * category and turns the current count into a ring percentage. Leaving the screen unbinds the
 * services, and onDestroy resets the mobile-internet video flag.
 */
package wj.app.respluginapp.ui;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ProgressBar;
import android.widget.TextView;

import ru.pelnorex.netlib.Api;
import ru.pelnorex.netlib.NetState;
import ru.pelnorex.netlib.StatusListener;

import wj.app.main.R;
import wj.app.respluginapp.MainApp;
import wj.app.respluginapp.nulec.NULECProvider;
import wj.app.respluginapp.nulec.State;

public class ExportFragment extends MainFragment implements StatusListener {

	private TextView tracksCount;
	private TextView videosCount;

	private View view;
	private TextView currentFile;
	private ProgressBar currentFileSeekBar;
	private RingIndicatorView ringTracks;
	private RingIndicatorView ringVideos;
	private RingIndicatorView ringEvents;
	private RingIndicatorView ringEcu;

	private TextView movementPackagesCount;
	private TextView ecuPackagesCount;
	/**
	 * Highest count seen per category, -1 until the first report; used as the divisor for the ring
	 * percentages.
	 */
	private int trackCount = -1, videoCount = -1, eventCount = -1, ecuCount = -1;


	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// Reset before the views are built, so counts reported afterwards start from cleared
		// counters.
		NULECProvider.getUserController().resetTrackId(getActivity());
		NULECProvider.getUserController().resetALLSendingCounters(getActivity());

		view = inflater.inflate(R.layout.fragment_export_new, null);
		initViews(view);

		return view;
	}

	@Override
	public void onResume() {
		super.onResume();
		// Sent on the activity each time the screen resumes; skipped while the fragment is
		// detached.
		final Intent intent = new Intent("wj.app.main.PAUSE");
		if (getActivity() != null) {
			getActivity().sendBroadcast(intent);
		}

		// Bound with this fragment as status listener; onPause unbinds both, keeping bind and
		// unbind paired across resume and pause.
		NULECProvider.bindToScanAndSendVideoService(getActivity(), this);
		NULECProvider.bindToSendCarEventsService(getActivity(), this);
	}

	@Override
	public void onPause() {
		NULECProvider.unbindFromScanAndSendVideoService(getActivity());
		NULECProvider.unbindFromSendCarEventsService(getActivity());

		super.onPause();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();

		// The checkbox writes a static flag on Api; resetting it here keeps the choice from
		// lasting beyond this screen.
		Api.videoViaMobileInternet = false;
		if (view != null) {
			Utils.unbindDrawables(view.findViewById(R.id.RootView));
			view = null;
		}
		System.gc();
	}


	private void initViews(View view){
		tracksCount = (TextView)view.findViewById(R.id.tv_tracks_count);
		videosCount = (TextView)view.findViewById(R.id.tv_videos_count);

		ringTracks = (RingIndicatorView)view.findViewById(R.id.ring_tracks);
		ringVideos = (RingIndicatorView)view.findViewById(R.id.ring_video);
		ringEvents = (RingIndicatorView)view.findViewById(R.id.ring_gps);
		ringEcu = (RingIndicatorView)view.findViewById(R.id.ring_ecu);

		movementPackagesCount = (TextView)view.findViewById(R.id.tv_movement_packages_count);
		ecuPackagesCount = (TextView)view.findViewById(R.id.tv_ecu_packages_count);

		currentFile = (TextView)view.findViewById(R.id.tv_current_file);
		currentFileSeekBar = (ProgressBar)view.findViewById(R.id.sb_current_file);

		view.findViewById(R.id.btn_new_track).setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						getBaseMainActivity().onStateChanged(State.MAIN);
					}
				}
		);

		CheckBox useMobileNetwork = (CheckBox)view.findViewById(R.id.cbx_mobile_internet);
		useMobileNetwork.setOnCheckedChangeListener(
				new CompoundButton.OnCheckedChangeListener() {
					@Override
					public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
						// Writes straight to the static Api flag, which stays set until onDestroy
						// resets it.
						Api.videoViaMobileInternet = isChecked;
					}
				}
		);

		view.findViewById(R.id.btn_change_car).setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// An authenticated user gets the car-change confirmation; otherwise the
						// change-user path runs instead.
						if (NULECProvider.getUserController().isAuthenticated()) {
							changeCar();
						} else {
							ensureChangeUser();
						}
					}
				}
		);

		view.findViewById(R.id.btn_logout).setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						ensureChangeUser();
					}
				}
		);
	}

	private void changeCar(){
		showDialogOnUiThread(
				R.string.message_confirmation_change_vehicle,
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {

						getBaseMainActivity().onStateChanged(State.PICK_CAR);
						dialog.dismiss();
					}
				}
		);
	}

	/**
	 * Offline or with NetState.OFF, a warning dialog comes first, and its confirm leads to
	 * logoutAndSwitchToLoginFragment, which shows a second confirmation; online, only that second
	 * dialog appears.
	 */
	private void ensureChangeUser() {
		boolean online = Api.instance(getActivity(), null).isOnline();
		// The non-short-circuit | evaluates both checks, and either one being true shows the
		// warning.
		if (Api.instance(getActivity(), null).getNetStatus() == NetState.OFF | !online) {
			showDialogOnUiThread(
					R.string.message_ensure_change_user,
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							logoutAndSwitchToLoginFragment();
							dialog.dismiss();
						}
					}
			);
		} else {
			logoutAndSwitchToLoginFragment();
		}
	}

	private void logoutAndSwitchToLoginFragment() {

		showDialogOnUiThread(
				R.string.message_confirmation_change_user,
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// The controller logs out before the state changes to LOGIN, so the
						// activity switches screens only after logout.
						NULECProvider.getUserController().logout(MainApp.getInstance().getApplicationContext(), true);
						getBaseMainActivity().onStateChanged(State.LOGIN);
						dialog.dismiss();
					}
				}
		);
	}


	/**
	 * getString needs an attached fragment, so the text is left unchanged while detached.
	 */
	public void tryToChangeText(TextView textView, int resourceId){
		if(getActivity() != null){
			textView.setText(getString(resourceId));
		}
	}


	/*
		StatusListener implementation
	 */

	@Override
	public void connectionSpeed(long connectionSpeed) {

	}

	@Override
	public void filePercent(final int filePercent) {
		// Status callbacks may arrive off the UI thread, so each update is posted through
		// runOnUiThread.
		runOnUiThread(
				new Runnable() {
					@Override
					public void run() {
						try {
							currentFile.setText(getString(R.string.current_file) + " " + String.valueOf(filePercent) + "%");
							currentFileSeekBar.setProgress(filePercent);
							// The file label and bar are visible only mid-transfer; 0 and 100 hide
							// them.
							if (filePercent == 0 || filePercent == 100) {
								currentFile.setVisibility(View.INVISIBLE);
								currentFileSeekBar.setVisibility(View.INVISIBLE);
							} else {
								currentFile.setVisibility(View.VISIBLE);
								currentFileSeekBar.setVisibility(View.VISIBLE);
							}
						}catch (IllegalStateException e){

						}catch (NullPointerException e){

						}
					}
				}
		);
	}

	@Override
	public void tracksPercent(final int tracksPercent) {
		runOnUiThread(
				new Runnable() {
					@Override
					public void run() {
						ringTracks.setPercents(tracksPercent);
					}
				}
		);

	}

	@Override
	public void videosPercent(final int videosPercent) {
		runOnUiThread(
				new Runnable() {
					@Override
					public void run() {
						ringVideos.setPercents(videosPercent);
					}
				}
		);
	}

	@Override
	public void eventsPercent(final int eventsPercent) {
		runOnUiThread(
				new Runnable() {
					@Override
					public void run() {
						ringEvents.setPercents(eventsPercent);
					}
				}
		);
	}

	@Override
	public void ecuPercent(final int ecuPercent) {
		runOnUiThread(
				new Runnable() {
					@Override
					public void run() {
						ringEcu.setPercents(ecuPercent);
					}
				}
		);
	}

	@Override
	public void totalVideosCount(final int totalVideosCount) {
		runOnUiThread(
				new Runnable() {
					@Override
					public void run() {
						// videoCount keeps the largest total seen, and the ring shows how much of
						// that peak has cleared: a first report of 10 sets the peak to 10 and
						// gives 0%, and a later 4 gives 100 - 40 = 60%.
						if(totalVideosCount > videoCount)
							videoCount = totalVideosCount;

						int total = (int) (100.f - ((float) totalVideosCount / videoCount) * 100.f);
						// Zero always shows 100%, which also covers a first report of 0 where the
						// division would be 0/0.
						if (totalVideosCount == 0)
							total = 100;

						// Goes through videosPercent, which posts one more runnable to set the
						// ring.
						videosPercent(total);
						videosCount.setText(String.valueOf(totalVideosCount));
					}
				}
		);
	}

	@Override
	public void totalVideosSize(long totalVideosSize) {

	}

	@Override
	public void totalTracksCount(final int totalTracksCount) {
		runOnUiThread(
				new Runnable() {
					@Override
					public void run() {
						// Same peak-and-percentage rule as the video count: peak 8 and current 2
						// give 75%.
						if(totalTracksCount > trackCount)
							trackCount = totalTracksCount;

						int total = (int) (100.f - ((float) totalTracksCount / trackCount) * 100.f);
						if (totalTracksCount == 0)
							total = 100;

						tracksPercent(total);
						tracksCount.setText(String.valueOf(totalTracksCount));
					}
				}
		);
	}

	@Override
	public void totalEventsCount(final int totalEventsCount) {
		runOnUiThread(
				new Runnable() {
					@Override
					public void run() {
						// Same peak rule for events; a report of 0 shows 100%.
						if(totalEventsCount > eventCount)
							eventCount = totalEventsCount;

						int total = (int) (100.f - ((float) totalEventsCount / eventCount) * 100.f);
						if (totalEventsCount == 0)
							total = 100;

						eventsPercent(total);
						// The movement packages label shows the events total.
						movementPackagesCount.setText(String.valueOf(totalEventsCount));
					}
				}
		);
	}

	@Override
	public void totalEcuCount(final int totalEcuCount) {
		runOnUiThread(
				new Runnable() {
					@Override
					public void run() {
						// Same peak rule for ECU packages; a report of 0 shows 100%.
						if(totalEcuCount > ecuCount)
							ecuCount = totalEcuCount;

						int total = (int) (100.f - ((float) totalEcuCount / ecuCount) * 100.f);
						if (totalEcuCount == 0)
							total = 100;

						ecuPercent(total);
						ecuPackagesCount.setText(String.valueOf(totalEcuCount));
					}
				}
		);
	}
}
