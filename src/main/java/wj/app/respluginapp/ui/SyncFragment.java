/*
 * Screen that starts and stops four sync sections (audio, roads, maps, pins) and mirrors their
 * progress. Button clicks go to a SyncController, and the fragment observes the job objects held
 * in SyncState. Each job notification is moved to the UI thread and redraws every widget through
 * onStateChanged, which reads SyncState's per-section states. Observing starts in onCreateView and
 * onResume and ends in onPause. When no section is running and any reports status 2, all states
 * are stopped and cleared and a summary dialog is shown.
 */
package wj.app.respluginapp.ui;

import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.ToggleButton;

import java.util.HashSet;
import java.util.Observable;
import java.util.Observer;

import wj.app.lib.dialogs.CustomDialogFragment;
import wj.app.lib.dialogs.Modes;
import wj.app.lib.logger.Logger;
import wj.app.main.R;
import wj.app.respluginapp.nulec.services.checkversion.CheckVersionController;
import wj.app.respluginapp.sync.ArchivesState;
import wj.app.respluginapp.sync.SyncState;
import wj.app.respluginapp.sync.controller.SyncController;
import wj.app.respluginapp.sync.jobs.audio.SyncAudioJob;
import wj.app.respluginapp.sync.jobs.navigator.SyncMapsJob;
import wj.app.respluginapp.sync.jobs.navigator.SyncPinTypesJob;
import wj.app.respluginapp.sync.jobs.navigator.SyncRoadsJob;
import wj.app.taskbar.TaskBar;
import wj.app.taskbarsecondary.TaskBarSecondary;

public class SyncFragment extends BaseFragment implements Observer{
	// -----------------------------
	// Members 
	// -----------------------------
	static final public int MODE_AUDIO = 0;
	/**
	 * Mode values passed to showError; its dialog buttons act only for MODE_AUDIO, and any other
	 * mode just dismisses.
	 */
	static final public int MODE_ROADS = 1;
	static final public int MODE_MAPS = 2;
	static final public int MODE_PINS = 3;
	
	private SyncController syncController;
	private Button check_updates_btn;
	private ToggleButton start_btn;
	private ToggleButton audio_btn;
	private ToggleButton roads_btn;
	private ToggleButton maps_btn;
	private ToggleButton pins_btn;
	private ProgressBar audio_progress;
	private RelativeLayout gr_unpack_roads;
	private ProgressBar roads_unpack_progress;
	private RingIndicatorView roads_progress;
	private RingIndicatorView maps_progress;
	private RingIndicatorView pins_progress;
	private View view;
	private TextView tvAudio;
	private TextView tvRoads;
	private TextView tvMaps;
	private TextView tvPins;
	
	/**
	 * Rebuilt on every register and remove call; a HashSet collapses a job returned twice and can
	 * hold null, which the loops skip.
	 */
	private HashSet<Observable> observables = new HashSet<Observable>();

	// -----------------------------
	// Overriding methods 
	// -----------------------------
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) 
	{
		 View view = inflater.inflate(R.layout.fragment_sync, container, false);
		 initViews(view);
		
		// initViews must run first because onStateChanged dereferences every widget; drawing the
		// state before observing shows current progress at once.
		syncController = new SyncController(getActivity());
		onStateChanged();
		// Also called in onResume; java.util.Observable ignores an observer it already holds, so
		// the double call does not cause duplicate updates.
		registerObserver();
		
		ViewGroup task_bar_container = (ViewGroup)view.findViewById(R.id.task_bar_container);
		TaskBar.insert(task_bar_container);
		ViewGroup task_bar_secondary_container = (ViewGroup)view.findViewById(R.id.task_bar_secondary_container);
		TaskBarSecondary.insert(task_bar_secondary_container);
		return view;
	}

	private void initViews(View view) {
		check_updates_btn = (Button)view.findViewById(R.id.check_updates_btn);
		start_btn = (ToggleButton)view.findViewById(R.id.start_btn);
		audio_btn = (ToggleButton)view.findViewById(R.id.audio_btn);
		roads_btn = (ToggleButton)view.findViewById(R.id.roads_btn);
		maps_btn = (ToggleButton)view.findViewById(R.id.maps_btn);
		pins_btn = (ToggleButton)view.findViewById(R.id.pins_btn);
		// All six buttons share one listener that dispatches on the view id.
		check_updates_btn.setOnClickListener(btnListener);
		start_btn.setOnClickListener(btnListener);
		audio_btn.setOnClickListener(btnListener);
		roads_btn.setOnClickListener(btnListener);
		maps_btn.setOnClickListener(btnListener);
		pins_btn.setOnClickListener(btnListener);
		
		audio_progress = (ProgressBar)view.findViewById(R.id.audio_progressBar);
		roads_progress = (RingIndicatorView)view.findViewById(R.id.roads_progressBar);
		maps_progress = (RingIndicatorView)view.findViewById(R.id.maps_progressBar);
		pins_progress = (RingIndicatorView)view.findViewById(R.id.pins_progressBar);

		gr_unpack_roads = (RelativeLayout)view.findViewById(R.id.gr_unpack_roads);
		
		roads_unpack_progress = (ProgressBar)view.findViewById(R.id.unpack_roads);
		
		tvAudio = (TextView) view.findViewById(R.id.sync_audio);
		tvRoads = (TextView) view.findViewById(R.id.sync_roads);
		tvMaps = (TextView) view.findViewById(R.id.sync_maps);
		tvPins = (TextView) view.findViewById(R.id.sync_pins);
	}

	@Override
	public void onResume()
	{
		super.onResume();
		// onPause stops observing, so observing starts again here.
		registerObserver();
	}
	
	// -----------------------------
	// My methods 
	// -----------------------------
	
	// Status 0 - sync not running, 1 - sync running
	private View.OnClickListener btnListener = new View.OnClickListener() {
		
		public void onClick(View v) {
			switch (v.getId())
			{
				case R.id.check_updates_btn:
					CheckVersionController.instance().reCheckAppsVersion(true);
					break;
				case R.id.start_btn:
					// Starts every section only when all four have status 0; otherwise it stops
					// only sections with status 1. For example, with audio 1 and maps 2, audio is
					// stopped and maps is left as it is.
					if (SyncState.getAudioState().getStatus() == 0 
							&& SyncState.getRoadsState().getStatus() == 0 
							&& SyncState.getMapsState().getStatus() == 0
							&& SyncState.getPinsState().getStatus() == 0
					        ) {
						startAudioSync();
						startRoadsSync();
						startMapsSync();
						startPinsSync();
					} else {
						if (SyncState.getAudioState().getStatus() == 1) 
						{
							stopAudioSync();
						}
						if(SyncState.getRoadsState().getStatus()==1){
							stopRoadsSync();
						}
						if(SyncState.getMapsState().getStatus()==1){
							stopMapsSync();
						}
						if(SyncState.getPinsState().getStatus()==1){
							stopPinsSync();
						}	
					}
					break;
				case R.id.audio_btn:
					// Any status other than 1, including 2, starts the section again.
					if (SyncState.getAudioState().getStatus() == 1) {
						stopAudioSync();
					} else {
						startAudioSync();
					}
					break;
					
				case R.id.roads_btn:
					if(SyncState.getRoadsState().getStatus()== 1){
						stopRoadsSync();
					} else {
						startRoadsSync();
					}
					break;
					
				case R.id.maps_btn:
					if(SyncState.getMapsState().getStatus()== 1){
						stopMapsSync();
					} else {
						
						startMapsSync();
					}
					break;
					
				case R.id.pins_btn:
					if(SyncState.getPinsState().getStatus()== 1){
						stopPinsSync();
					} else {
						
						startPinsSync();
					}
					break;
				default:
					break;
			}
		}
	};
	
	/**
	 * The job is read from SyncState only after the controller call, so the job created by that
	 * start is the one observed; a null job is skipped.
	 */
	public void startAudioSync() {
		syncController.startAudioSync();
		SyncAudioJob audioJob = SyncState.getAudioJob();
		if (audioJob != null) {
			audioJob.addObserver(SyncFragment.this);
		}
	}
	
	public void startRoadsSync(){
		syncController.startRoadsSync();
		SyncRoadsJob roadsJob = SyncState.getRoadsJob();
		if(roadsJob != null){
			roadsJob.addObserver(SyncFragment.this);
		}
	}
	
	public void startMapsSync(){
		syncController.startMapsSync();
		SyncMapsJob mapsJob=SyncState.getMapsJob();
		if(mapsJob != null ){
			mapsJob.addObserver(SyncFragment.this);
		}
	}
	
	public void startPinsSync(){
		syncController.startPinsSync();
		SyncPinTypesJob pinTypesJob=SyncState.getPinTypesJob();
		if(pinTypesJob != null)
		{
			pinTypesJob.addObserver(SyncFragment.this);
		}
	}

	/**
	 * Stopping does not detach the observer; the job stays observed until onPause.
	 */
	public void stopAudioSync(){
		syncController.stopAudioSync();
	}
	
	private void stopRoadsSync(){
		syncController.stopRoadsSync();
	}
	
	private void stopMapsSync(){
		syncController.stopMapsSync();
	}
	
	private void stopPinsSync(){
		syncController.stopPinsSync();
	}
	
	/**
	 * Builds the summary text from string resources; extra lines are added only when the audio
	 * state has errors.
	 */
	public void showSuccess() {
		String msg = getString(R.string.sync_success);
		if (SyncState.getAudioState().hasErrors()) {
			msg += " "+getString(R.string.sync_success_with_errors);
			if (SyncState.getAudioState().hasErrors()) {
				msg += "\n"+getString(R.string.sync_audio);
			}
			if(SyncState.instance().getErrorMessage() != null && !SyncState.instance().getErrorMessage().isEmpty()){
				msg += "\n" + SyncState.instance().getErrorMessage();
				// Cleared to null after use so the same message is not repeated in a later dialog.
				SyncState.instance().setErrorMessage(null);
			}
		}

		try {
			// If the fragment is detached, getActivity() returns null; the resulting exception is
			// caught and logged instead of crashing.
			new CustomDialogFragment(Modes.MODE_TEXT, msg).show(getActivity().getFragmentManager(), null);
		} catch (Exception e) {
			Logger.instance().e(e.getMessage());
		}
	}
	
	/**
	 * Shows a non-cancelable error dialog, so the user must pick try again or cancel.
	 */
	private void showError(String header, String message, final int mode) {
		String positive = getString(R.string.try_again);
		String negative = getString(R.string.cancel);
		CustomDialogFragment dialog = new CustomDialogFragment(Modes.MODE_ERROR, header, message, positive, negative, 
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						switch (mode) {
						case MODE_AUDIO:
							// Try again stops audio before starting it, so a new job is created
							// and observed.
							stopAudioSync();
							startAudioSync();
							break;

						default:
							break;
						}
					}
				}, 
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						switch (mode) {
						case MODE_AUDIO:
							stopAudioSync();
							break;

						default:
							break;
						}
					}
				});
		dialog.setCancelable(false);
		try {
			dialog.show(getActivity().getFragmentManager(), null);	
		} 
		catch (Exception e) {
			Logger.instance().d("SyncAudio: "+e.getMessage());
		}
	}
	
	/**
	 * Resolves both string resources and delegates to the String overload.
	 */
	public void showError(int header_res, int message_res, int mode) {
		String header = getString(header_res);
		String message = getString(message_res);
		showError(header,message,mode);
	}
	
	/**
	 * Redraws every widget from SyncState. Each section sets its own toggle from status 1 and also
	 * checks start_btn. start_btn is cleared only when no section is running.
	 */
	public void onStateChanged()
	{
		boolean syncIsStarted = false;
		try
		{
			// Sizes are shown in whole megabytes, truncated, e.g. 5,767,168 bytes is 5.5 MB and
			// shows as 5.
			audio_progress.setProgress(SyncState.getAudioState().getPercentage());
			// Устанавливаем текст текущее значение/общий размер в разделе синхронизации аудио файлов
			tvAudio.setText((long)(SyncState.getAudioState().getCurrentSize()/1024.0/1024.0) + "/" + (long)(SyncState.getAudioState().getTotalSize()/1024.0/1024.0) + " mb");
	
			if (SyncState.getAudioState().getStatus() == 1) {
				audio_btn.setChecked(true);
				start_btn.setChecked(true);
			} else {
				audio_btn.setChecked(false);
			}
			roads_progress.setPercents(SyncState.getRoadsState().getPercentage());
			
			// Устанавливаем текст текущее значение/общий размер для раздела синхронизации дорог
			tvRoads.setText((long)(SyncState.getRoadsState().getCurrentSize()/1024.0/1024.0) + "/" + (long)(SyncState.getRoadsState().getTotalSize()/1024.0/1024.0) + " mb");
					
			// Если идет разархивирование то показываем соответствующий прогресс-бар
			if(ArchivesState.Phase.decompression.equals(SyncState.getRoadsState().getPhase()))
			{
				// Если разархивирование еще не закончено
				if(SyncState.getRoadsState().getPercentageUnpack() < 100)
				{
					// The unpack bar is visible only while the decompression phase is under 100
					// percent; at 100, or in any other phase, it is hidden and reset to 0.
					roads_unpack_progress.setProgress(SyncState.getRoadsState().getPercentageUnpack());
					gr_unpack_roads.setVisibility(View.VISIBLE);
				}
				else
				{
					gr_unpack_roads.setVisibility(View.GONE);
					roads_unpack_progress.setProgress(0);
				}
			}
			else
			{
				roads_unpack_progress.setProgress(0);
				gr_unpack_roads.setVisibility(View.GONE);
			}
			if (SyncState.getRoadsState().getStatus() == 1) {
				roads_btn.setChecked(true);
				start_btn.setChecked(true);
			} else {
				roads_btn.setChecked(false);
			}
			
			maps_progress.setPercents(SyncState.getMapsState().getPercentage());
			
			
			// Устанавливаем текст текущее значение/общий размер для раздела синхронизации оффлайн карт
			tvMaps.setText((long)(SyncState.getMapsState().getCurrentSize() / 1024.0 / 1024.0) + "/" + (long)(SyncState.getMapsState().getTotalSize() / 1024.0 / 1024.0) + " mb");
			
			if (SyncState.getMapsState().getStatus() == 1) {
				
				
				
				maps_btn.setChecked(true);
				start_btn.setChecked(true);
			} else {
				maps_btn.setChecked(false);
			}
			pins_progress.setPercents(SyncState.getPinsState().getPercentage());
			// В зависимости от размера синхронизируемых файлов показываем в тексте 2 числа после запятой (если размер больше 0 и меньше 1кб) или без дробной части во всех остальных случаях 
		    String format = SyncState.getPinsState().getTotalSize()/1024d<1d && SyncState.getPinsState().getTotalSize()/1024d >0d? "%.2f" : "%.0f";
			// Устанавливаем текущее значение/общий размер для раздела синхронизации пинов
			tvPins.setText(String.format(format, SyncState.getPinsState().getCurrentSize()/1024d)
					   +"/"+ String.format(format, SyncState.getPinsState().getTotalSize()/1024d)
					   + " kb");
			
			
			if (SyncState.getPinsState().getStatus() == 1) {
				pins_btn.setChecked(true);
				start_btn.setChecked(true);
			} else {
				pins_btn.setChecked(false);
			}
			if (SyncState.getAudioState().getStatus() == 1
					|| SyncState.getRoadsState().getStatus() == 1 
					|| SyncState.getMapsState().getStatus() == 1 
					|| SyncState.getPinsState().getStatus() == 1) {
				syncIsStarted = true;
			}
			// Completion is handled only once nothing is running; a section with status 2
			// alongside a running one waits for a later update.
			if (!syncIsStarted) {
				start_btn.setChecked(false);
				if (SyncState.getAudioState().getStatus() == 2 
						|| SyncState.getRoadsState().getStatus() == 2 
						|| SyncState.getMapsState().getStatus() == 2 
						|| SyncState.getPinsState().getStatus() == 2) {
					// All four states are stopped first, then all are cleared, before the dialog
					// is shown.
					SyncState.getAudioState().stop();
					SyncState.getRoadsState().stop();
					SyncState.getMapsState().stop();
					SyncState.getPinsState().stop();
					SyncState.getAudioState().clear();
					SyncState.getRoadsState().clear();
					SyncState.getMapsState().clear();
					SyncState.getPinsState().clear();
					showSuccess();
				}
			}

		}catch(IllegalStateException e){
			// An IllegalStateException anywhere above is logged, and the remaining widgets keep
			// their previous values.
			Logger.instance().e(e.getMessage());
		}
		
		// Runs even after an exception, so the shared button state is always refreshed.
		SyncState.instance().updateButton();
	}

	@Override
	public void update(Observable observable, Object data) 
	{
		// Notifications may come from a job's own thread; the data argument is ignored, and a full
		// redraw is queued on the UI thread.
		runOnUiThread(new Runnable() 
		{
			@Override
			public void run() 
			{
				onStateChanged();
			}
		});
	}
	
	/**
	 * Reads the jobs from SyncState again on each call, so a job created since the last call is
	 * picked up.
	 */
	private void registerObserver() {
		observables.clear();
		observables.add(SyncState.getAudioJob());
		observables.add(SyncState.getRoadsJob());
		observables.add(SyncState.getMapsJob());
		observables.add(SyncState.getPinTypesJob());
		for (Observable e : observables) {
			if (e != null) {
				e.addObserver(this);
			}
		}
	}
	
	/**
	 * Detaches from whatever jobs SyncState holds now; a job replaced since registering is not
	 * detached here.
	 */
	private void removeObserver() {
		observables.clear();
		observables.add(SyncState.getAudioJob());
		observables.add(SyncState.getRoadsJob());
		observables.add(SyncState.getMapsJob());
		observables.add(SyncState.getPinTypesJob());
		for (Observable e : observables) {
			if (e != null) {
				e.deleteObserver(this);
			}
		}
	}
	
	@Override
	public void onPause() {
		super.onPause();
		// Nothing redraws while paused; onResume re-attaches but does not redraw, so the views
		// update on the next notification.
		removeObserver();
	}
	
	@Override
	public void onDestroy()
	{
		super.onDestroy();
		if (view != null) {
			Utils.unbindDrawables(view.findViewById(R.id.RootView));
			view = null;
		}
		System.gc();
	}
}
