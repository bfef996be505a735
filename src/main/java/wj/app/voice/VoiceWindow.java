/*
 * Runs one voice-command session as a started Service with an overlay dialog, and ends the service
 * when that dialog closes. The system stream is muted and the speech recognizer is started. Each
 * recognized phrase is broadcast to the app. The service then waits for a response broadcast,
 * which closes the dialog. If no response comes within the wait, it plays a no-match clip and
 * listens again. On a timeout or no-match error it plays a repeat clip and restarts. Every other
 * error closes the dialog. The dialog's dismiss override is the single teardown point for the
 * recognizer, audio, timer and receiver.
 */
package wj.app.voice;

import android.app.Dialog;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Point;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.speech.RecognitionListener;
import android.speech.RecognizerIntent;
import android.speech.SpeechRecognizer;
import android.util.Log;
import android.view.Display;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ExpandableListView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import java.util.ArrayList;
import java.util.Locale;
import java.util.Timer;
import java.util.TimerTask;

import ru.og.libog.Thr;

import wj.app.lib.logger.Logger;
import wj.app.main.R;

/**
 * Callbacks from the recognizer arrive here because init registers this service as its listener,
 * and dismiss clears that registration.
 */
public class VoiceWindow extends Service implements RecognitionListener {


	/**
	 * The main session window; closing it by any route runs the teardown in its dismiss override
	 * and stops the service.
	 */
	private Dialog dialog;
	
	/**
	 * A separate list of available commands, shown only from the main dialog's lower view; it is
	 * not torn down by dismiss.
	 */
	private Dialog dialogListOfCommands;

	/**
	 * Listens for the app's response to a recognized phrase and closes the session when one
	 * arrives.
	 */
	private BroadcastReceiver broadcastReceiver;

	private ProgressBar equalizer;

	private View voiceCommandsList;

	/**
	 * Holds the most recently created clip player; each clip reassigns it, and dismiss releases
	 * whatever it last held.
	 */
	private MediaPlayer mp;

	private TimerTask timerTask;

	/**
	 * A single timer for the whole session; once dismiss cancels it, any later schedule call
	 * throws, which onResults catches.
	 */
	private Timer timer = new Timer();

	private SpeechRecognizer sr;

	/**
	 * Created while the service is constructed on the main thread, so posted work runs there,
	 * where the recognizer and player are driven.
	 */
	private Handler mHandler = new Handler();

	/**
	 * Milliseconds to wait after broadcasting a result for the response that closes the dialog
	 * before treating the phrase as unmatched.
	 */
	private int TIME_OUT_WAIT_RESPONSE = 1000;

	/**Инициализация распознователя голоса
	 */
	void init(final Context context) {
		
		// Callers check SpeechRecognizer.isRecognitionAvailable first; sr stays null otherwise,
		// and dismiss relies on that null to skip recognizer teardown and unmuting.
		AudioManager   amanager=(AudioManager)context.getSystemService(Context.AUDIO_SERVICE);
		// Muting the system stream silences the recognizer's start and stop beeps; dismiss
		// unmutes it.
		amanager.setStreamMute(AudioManager.STREAM_SYSTEM, true);
		sr = SpeechRecognizer.createSpeechRecognizer(context);
		sr.setRecognitionListener(this);

		final Intent mSpeechRecognizerIntent = new Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH);
		mSpeechRecognizerIntent.putExtra(RecognizerIntent.EXTRA_LANGUAGE_MODEL, RecognizerIntent.LANGUAGE_MODEL_FREE_FORM);
		mSpeechRecognizerIntent.putExtra(RecognizerIntent.EXTRA_CALLING_PACKAGE , getApplicationContext().getPackageName());
		// Listening starts at once; no other method starts the first listen.
		sr.startListening(mSpeechRecognizerIntent);
		Logger.instance().i("Ready voice Recognizer");
	}
	
	

	/**
	 * Registers the response receiver, builds both dialogs, shows the main one and then starts
	 * recognition if the device supports it; without support the dialog still shows but never
	 * listens.
	 */
	@Override
	public void onCreate() {
		super.onCreate();
		
		
		broadcastReceiver = new BroadcastReceiver() {
			@Override
			public void onReceive(Context c, Intent i) {
				
				// A response to a broadcast result ends the whole session, which also cancels the
				// pending no-match timeout.
				dialog.dismiss();

			}
		};

		IntentFilter intentFilter = new IntentFilter("wj.app.main.VOICE_RESPONSE");
		// Registered on the application context so that dismiss can unregister it from the same
		// context.
		getApplicationContext().registerReceiver(broadcastReceiver, intentFilter);
		
		dialogListOfCommands = new Dialog(getApplicationContext());
		dialogListOfCommands.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialogListOfCommands.setContentView(R.layout.voice_commands_dialog_layout);
		final ExpandableListView listView = (ExpandableListView) dialogListOfCommands.findViewById(R.id.exListView);
		ExpListAdapter adapter = new ExpListAdapter(getApplicationContext(), buildData());
		listView.setAdapter(adapter);
		
		dialogListOfCommands.setCanceledOnTouchOutside(true);
		  
		// A Service has no activity window, so this dialog and the main one use the system alert
		// window type to appear.
		dialogListOfCommands.getWindow().setType(WindowManager.LayoutParams.TYPE_SYSTEM_ALERT);
		dialogListOfCommands.getWindow().setLayout(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		
		WindowManager.LayoutParams params = dialogListOfCommands.getWindow().getAttributes();  
		Display display = ((WindowManager) getSystemService(Service.WINDOW_SERVICE)).getDefaultDisplay(); 
		Point mDisplaySize = new Point();  
		display.getSize(mDisplaySize);  
		// The size is 90% of the display in each direction, which replaces the
		// MATCH_PARENT/WRAP_CONTENT layout set just above; for example, a 1080x1920 display gives
		// 972x1728.
		params.width = (int) (mDisplaySize.x * 0.9);  
		params.height = (int) (mDisplaySize.y * 0.9);  
		dialogListOfCommands.getWindow().setAttributes(params);
		
		
		
		// подготовка диалогового окна с анимацией
		dialog = new Dialog(getApplicationContext()) {

			@Override
			public void dismiss() {
				// The completion listeners in the clip methods also release their player.
				if (mp != null) {
					mp.release();
				}

				if (sr != null) {
					// The listener is cleared before stopping and cancelling, so no callback fired
					// by that teardown reaches this service and calls dismiss again.
					sr.setRecognitionListener(null);
					sr.stopListening();
					sr.cancel();
					sr.destroy();
					((AudioManager) getApplicationContext().getSystemService(Context.AUDIO_SERVICE))
							.setStreamMute(AudioManager.STREAM_SYSTEM, false);
				}
				// This discards a pending response timeout, so no no-match clip or new listen
				// starts after teardown.
				timer.cancel();
				getApplicationContext().unregisterReceiver(broadcastReceiver);
				VoiceWindow.this.stopSelf();

				super.dismiss();
			}
		};

		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setCanceledOnTouchOutside(true);
		dialog.setContentView(R.layout.voice_window);

		equalizer = (ProgressBar) dialog.getWindow().findViewById(R.id.equalizer);
		equalizer.setProgress(0);

		// Tapping the lower view ends the voice session and then opens the command list.
		voiceCommandsList = dialog.getWindow().findViewById(R.id.lower_view);
		voiceCommandsList.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				
				// Dismiss runs first and stops the service, so the list dialog is shown after the
				// recognizer, timer and receiver are already gone.
				dialog.dismiss();
				dialogListOfCommands.show();
			}
		});

		
		dialog.getWindow().setType(WindowManager.LayoutParams.TYPE_SYSTEM_ALERT);

		dialog.show();
		
		// проверка на возможноть использования распознавания голоса
		if (SpeechRecognizer.isRecognitionAvailable(getApplicationContext())) {

			init(getApplicationContext());

		}

	}

	@Override
	public IBinder onBind(Intent intent) {
		// Returning null means the service can only be started, not bound.
		return null;
	}

	@Override
	public void onReadyForSpeech(Bundle params) {

	}

	@Override
	public void onBeginningOfSpeech() {
	}

	@Override
	public void onRmsChanged(float rmsdB) {

		if (equalizer != null) {
			// The cast binds to rmsdB before the multiplication, so 7.6 dB becomes 7 and then 14;
			// negative levels give negative progress, which ProgressBar clamps to 0.
			equalizer.setProgress((int) rmsdB *2);
		}
		Log.e("Speech", "onRmsChanged");

	}

	@Override
	public void onBufferReceived(byte[] buffer) {
		Log.d("Speech", "onBufferReceived");

		byte[] buffer1 = buffer;
		// toString on a byte array logs its identity string, not its contents.
		Log.d("buffer1", buffer1.toString());

	}

	@Override
	public void onEndOfSpeech() {

	}



	@Override
	public void onError(int error) {

		// Only timeout and no-match play the "repeat please" clip and listen again; every other
		// error (network, permission, client and the like) comes back at once on a restart, so it
		// ends the session below.
		switch (error) {
		case SpeechRecognizer.ERROR_SPEECH_TIMEOUT:
		case SpeechRecognizer.ERROR_NO_MATCH:
			// repeateVoice blocks until the clip finishes, so the listen that restarts below does
			// not start until the prompt has played.
			repeateVoice();
			break;
		}

		Logger.instance().d("result error " + error);
		if (error != SpeechRecognizer.ERROR_SPEECH_TIMEOUT && error != SpeechRecognizer.ERROR_NO_MATCH) {
			dialog.dismiss();
			return;
		}

		// Listening restarts after a timeout or no-match, so that loop ends only when the dialog
		// is dismissed.
		final Intent mSpeechRecognizerIntent = new Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH);
		mSpeechRecognizerIntent.putExtra(RecognizerIntent.EXTRA_LANGUAGE_MODEL, RecognizerIntent.LANGUAGE_MODEL_FREE_FORM);
		mSpeechRecognizerIntent.putExtra(RecognizerIntent.EXTRA_CALLING_PACKAGE , getApplicationContext().getPackageName());
		sr.startListening(mSpeechRecognizerIntent);
		Logger.instance().i("Ready voice Recognizer");
	}

	@Override
	public void onResults(Bundle results) {
		
		// Candidates come ordered with the most likely first, so only index 0 is acted on.
		ArrayList<String> res = (ArrayList<String>)results.get(SpeechRecognizer.RESULTS_RECOGNITION);
		
		if (res != null && res.size()>0){
			String result = res.get(0);
			Logger.instance().i("result ready: " + result);
			perform(result);
		}
		
		

		// This wait is scheduled even when no text came back, so an empty result also ends in the
		// no-match clip and a new listen unless a response closes the dialog first.
		timerTask = new TimerTask() {
			@Override
			public void run() {

				Logger.instance().d("Voice not found response.");

				// The task runs on the timer's own thread; posting moves the clip and the restart
				// to the main thread.
				mHandler.post(new Runnable() {

					@Override
					public void run() {

						noMatchVoice();
						final Intent mSpeechRecognizerIntent = new Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH);
						mSpeechRecognizerIntent.putExtra(RecognizerIntent.EXTRA_LANGUAGE_MODEL, RecognizerIntent.LANGUAGE_MODEL_FREE_FORM);
						mSpeechRecognizerIntent.putExtra(RecognizerIntent.EXTRA_CALLING_PACKAGE , getApplicationContext().getPackageName());
						sr.startListening(mSpeechRecognizerIntent);

					}
				});

			}
		};

		try {
			// The schedule call throws if dismiss has already cancelled the timer, and that ends
			// the session as well.
			timer.schedule(timerTask, TIME_OUT_WAIT_RESPONSE);
		} catch (Exception e) {
			dialog.dismiss();

		}

	}

	@Override
	public void onPartialResults(Bundle partialResults) {

	}

	@Override
	public void onEvent(int eventType, Bundle params) {

	}

	/**выполнение команды
	 * @param result присланная команда
	 */
	private void perform(String result) {
		
		
			// The recognized text travels in the DATA extra; whoever handles it answers with the
			// VOICE_RESPONSE broadcast that onCreate listens for.
			Intent resultIntent = new Intent("wj.app.main.VOICE_RECOGNIZE_RESULT");
			resultIntent.putExtra("DATA", result);
			getApplicationContext().sendBroadcast(resultIntent);
		
	}

	/**проигрывание сообщения о невозможности распознать команду
	 * 
	 */
	private void repeateVoice() {
		// Any language other than Russian gets the English clip.
		Locale current = getResources().getConfiguration().locale;
		if (current.getLanguage().equals("ru")) {

			mp = MediaPlayer.create(getApplicationContext(), R.raw.repeate_please_ru);
		} else {

			mp = MediaPlayer.create(getApplicationContext(), R.raw.repeate_please_en);
		}

		mp.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {

			@Override
			public void onCompletion(MediaPlayer mp) {
				mp.release();
			}
		});
		mp.start();
		// The loop polls isPlaying with Thr.sleep(10) between checks, so the method returns only
		// after playback has stopped, and it blocks the calling thread until then.
		while (mp.isPlaying()) {
			Thr.sleep(10);
		}

	}

	/**проигрывание сообщения о команде не найдено
	 *
	 */
	private void noMatchVoice() {
		// Follows the same locale choice as repeateVoice.
		Locale current = getResources().getConfiguration().locale;
		if (current.getLanguage().equals("ru")) {

			mp = MediaPlayer.create(getApplicationContext(), R.raw.no_match_ru);
		} else {

			mp = MediaPlayer.create(getApplicationContext(), R.raw.no_match_en);
		}

		mp.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {

			@Override
			public void onCompletion(MediaPlayer mp) {
				mp.release();
			}
		});
		mp.start();
		// The loop blocks in the same way, so the listen that the caller restarts next begins
		// after the clip.
		while (mp.isPlaying()) {
			Thr.sleep(10);
		}

	}

	
	/**
	 * Builds the groups for the command-list dialog in a fixed order, with each group given a
	 * fresh child list. The groups are main (seven commands), navigator (one), audio (nine), video
	 * registrator (three) and messages (one). For each child, text1 is the phrase to say and text2
	 * is its description.
	 */
	private  ArrayList<Parent> buildData() {  
		ArrayList<Parent> list = new ArrayList<Parent>(); 
	
			// The indices run from 1 to 5, and each maps to exactly one branch below, so the list
			// always ends with five groups in this order.
			for(int i = 1; i< 6; i++) {  
				
				Parent p = new Parent();
				if (i == 1){

					p.setName(getResources().getString(R.string.main));
					p.setChildren(new ArrayList<Child>());
					
					Child ch1_1 = new Child();
					ch1_1.setText1(getResources().getString(R.string.open_navigator));
					ch1_1.setText2(getResources().getString(R.string.open_app_navigator));
					
					Child ch1_2 = new Child();
					ch1_2.setText1(getResources().getString(R.string.open_registrator));
					ch1_2.setText2(getResources().getString(R.string.open_app_registrator));
					
					Child ch1_3 = new Child();
					ch1_3.setText1(getResources().getString(R.string.open_music));
					ch1_3.setText2(getResources().getString(R.string.open_app_music));
					
					Child ch1_4 = new Child();
					ch1_4.setText1(getResources().getString(R.string.open_diagnostics));
					ch1_4.setText2(getResources().getString(R.string.open_diagnostics_app));
					
					Child ch1_5 = new Child();
					ch1_5.setText1(getResources().getString(R.string.open_sync));
					ch1_5.setText2(getResources().getString(R.string.open_sync_screen));
					
					Child ch1_6 = new Child();
					ch1_6.setText1(getResources().getString(R.string.open_social_network));
					ch1_6.setText2(getResources().getString(R.string.open_social_network_app));
					
					Child ch1_7 = new Child();
					ch1_7.setText1(getResources().getString(R.string.open_main));
					ch1_7.setText2(getResources().getString(R.string.open_main_widgets));
					
					
					p.getChildren().add(ch1_1);
					p.getChildren().add(ch1_2);
					p.getChildren().add(ch1_3);
					p.getChildren().add(ch1_4);
					p.getChildren().add(ch1_5);
					p.getChildren().add(ch1_6);
					p.getChildren().add(ch1_7);
					list.add(p); 
				}else if (i == 2){
					p.setName(getResources().getString(R.string.navigator));
					p.setChildren(new ArrayList<Child>());
					
					Child ch2_1 = new Child();
					ch2_1.setText1(getResources().getString(R.string.route_point_name));
					ch2_1.setText2(getResources().getString(R.string.make_route_to_object));
					
					
					
					p.getChildren().add(ch2_1);
					list.add(p);
					
				}else if (i == 3){
					p.setName(getResources().getString(R.string.audio));
					p.setChildren(new ArrayList<Child>());
					
					Child ch3_1 = new Child();
					ch3_1.setText1(getResources().getString(R.string.play_music));
					ch3_1.setText2(getResources().getString(R.string.play_music_from_the_last_played_track));
					
					Child ch3_2 = new Child();
					ch3_2.setText1(getResources().getString(R.string.pause_music));
					ch3_2.setText2(getResources().getString(R.string.pause_current_track));
					
					Child ch3_3 = new Child();
					ch3_3.setText1(getResources().getString(R.string.next_track));
					ch3_3.setText2(getResources().getString(R.string.play_next_track));
					
					Child ch3_4 = new Child();
					ch3_4.setText1(getResources().getString(R.string.previous_track));
					ch3_4.setText2(getResources().getString(R.string.play_previous_track));
					
					Child ch3_5 = new Child();
					ch3_5.setText1(getResources().getString(R.string.next_album));
					ch3_5.setText2(getResources().getString(R.string.play_next_album_of_the_current_author));
					
					Child ch3_6 = new Child();
					ch3_6.setText1(getResources().getString(R.string.previous_album));
					ch3_6.setText2(getResources().getString(R.string.play_previous_album_of_the_current_author));
					
					Child ch3_7 = new Child();
					ch3_7.setText1(getResources().getString(R.string.next_author));
					ch3_7.setText2(getResources().getString(R.string.play_first_track_of_the_next_author));
					
					Child ch3_8 = new Child();
					ch3_8.setText1(getResources().getString(R.string.previous_author));
					ch3_8.setText2(getResources().getString(R.string.play_first_track_of_the_previous_author));
					
					Child ch3_9 = new Child();
					ch3_9.setText1(getResources().getString(R.string.online_radio));
					ch3_9.setText2(getResources().getString(R.string.play_the_first_online_radio));
					
					
					p.getChildren().add(ch3_1);
					p.getChildren().add(ch3_2);
					p.getChildren().add(ch3_3);
					p.getChildren().add(ch3_4);
					p.getChildren().add(ch3_5);
					p.getChildren().add(ch3_6);
					p.getChildren().add(ch3_7);
					p.getChildren().add(ch3_8);
					p.getChildren().add(ch3_9);
					list.add(p);
					
				}else if (i == 4){
					p.setName(getResources().getString(R.string.videoregistrator));
					p.setChildren(new ArrayList<Child>());
					
					Child ch4_1 = new Child();
					ch4_1.setText1(getResources().getString(R.string.begin_recording));
					ch4_1.setText2(getResources().getString(R.string.begin_recording_video_with_registrator));
					
					Child ch4_2 = new Child();
					ch4_2.setText1(getResources().getString(R.string.stop_recording));
					ch4_2.setText2(getResources().getString(R.string.stop_recording_video_with_registrator));
					
					Child ch4_3 = new Child();
					ch4_3.setText1(getResources().getString(R.string.secure_record));
					ch4_3.setText2(getResources().getString(R.string.secure_record_from_delete));
					
					
					p.getChildren().add(ch4_1);
					p.getChildren().add(ch4_2);
					p.getChildren().add(ch4_3);
					list.add(p);
					
				}else if (i == 5){
					
					p.setName(getResources().getString(R.string.messages));
					p.setChildren(new ArrayList<Child>());
					
					Child ch5_1 = new Child();
					ch5_1.setText1(getResources().getString(R.string.reply));
					ch5_1.setText2(getResources().getString(R.string.open_social_net_application_on_the_last_dialog));
					
					p.getChildren().add(ch5_1);
					list.add(p);
					
				}
				
			}
		
		// Returns a new list on each call; onCreate calls it once to feed the adapter.
		return list;  
	} 
	
}
