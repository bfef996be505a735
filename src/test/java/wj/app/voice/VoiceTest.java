package wj.app.voice;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.AudioManager;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.speech.SpeechRecognizer;
import android.view.ViewGroup;
import android.widget.ExpandableListView;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowSpeechRecognizer;
import org.robolectric.shadows.util.DataSource;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;

import wj.app.main.R;
import wj.app.respluginapp.ui.MainActivity;
import wj.app.respluginapp.ui.SyncFragment;
import wj.app.respluginapp.ui.pagers.WidgetsViewPagerFragment;
import wj.app.testing.Backend;
import wj.app.testing.Driver;
import wj.app.testing.Gps;
import wj.app.testing.Host;

/**
 * The voice window the task bars' VOICE button opens (through UIContentProvider), the commands
 * VoiceReceiver carries out, and the command registry other apps use (wj.app.voice.REQUEST). The
 * host's recogniser is driven through its listener with the recognised words.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {Gps.class, VoiceTest.Recognizer.class})
public class VoiceTest {
	/** The head unit has a speech recogniser from its start (MainApp looks for one). */
	@Implements(SpeechRecognizer.class)
	public static class Recognizer extends ShadowSpeechRecognizer {
		@Implementation
		protected static boolean isRecognitionAvailable(Context context) {
			return true;
		}
	}

	@Rule
	public Backend backend = new Backend();

	private final Application app = RuntimeEnvironment.getApplication();
	private final List<ShadowMediaPlayer> clips = new ArrayList<ShadowMediaPlayer>();

	/**
	 * Every clip is a 100 ms sound that the audio device plays to its end: VoiceWindow waits for the
	 * end on the main thread (isPlaying loop), so the end comes from another thread, as on a device.
	 */
	@Before
	public void sound() {
		ShadowMediaPlayer.setMediaInfoProvider(new ShadowMediaPlayer.MediaInfoProvider() {
			public ShadowMediaPlayer.MediaInfo get(DataSource source) {
				return new ShadowMediaPlayer.MediaInfo(100, 0);
			}
		});
		ShadowMediaPlayer.setCreateListener(new ShadowMediaPlayer.CreateListener() {
			public void onCreate(android.media.MediaPlayer player, final ShadowMediaPlayer clip) {
				clips.add(clip);
				Thread device = new Thread() {
					public void run() {
						while (clip.getState() != ShadowMediaPlayer.State.STARTED)
							sleep(5);
						sleep(100);
						clip.setState(ShadowMediaPlayer.State.PLAYBACK_COMPLETED);
					}

					private void sleep(int ms) {
						try {
							Thread.sleep(ms);
						} catch (InterruptedException e) {
						}
					}
				};
				device.setDaemon(true);
				device.start();
			}
		});
	}

	@Test
	public void openSyncFromTheTaskBarsVoiceButton() throws Exception {
		Driver.logIn(backend, "voice@example.com");
		final ActivityController<MainActivity> main = Driver.open();
		Driver.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return Driver.screen(main) instanceof WidgetsViewPagerFragment
						&& ((ViewGroup) main.get().findViewById(R.id.task_bar_container)).getChildCount() > 0;
			}
		});
		while (shadowOf(app).getNextStartedService() != null)
			;
		ViewGroup leftBar = (ViewGroup) ((ViewGroup) main.get().findViewById(R.id.task_bar_container)).getChildAt(0);
		((ViewGroup) leftBar.getChildAt(0)).getChildAt(8).performClick(); // home, audio, video, dashboard, VOICE
		Dialog window = openedWindow();

		say("open sync");
		Intent started = shadowOf(app).getNextStartedActivity();
		assertEquals(MainActivity.class.getName(), started.getComponent().getClassName());
		main.newIntent(started); // singleTask: the running MainActivity gets it
		ShadowLooper.idleMainLooper();
		assertTrue(Driver.screen(main) instanceof SyncFragment);
		assertFalse(window.isShowing());
	}

	@Test
	public void turnOffWifiWithNoMainScreen() throws Exception {
		WifiManager wifi = (WifiManager) app.getSystemService(Context.WIFI_SERVICE);
		wifi.setWifiEnabled(true);
		pressVoice(); // another app's task bar, MainActivity not running
		Dialog window = openedWindow();
		AudioManager audio = (AudioManager) app.getSystemService(Context.AUDIO_SERVICE);
		assertTrue(audio.isStreamMute(AudioManager.STREAM_SYSTEM)); // the recogniser's beeps are silenced

		say("turn off wifi");
		assertFalse(wifi.isWifiEnabled());
		assertFalse(window.isShowing());
		assertFalse(audio.isStreamMute(AudioManager.STREAM_SYSTEM)); // and heard again once it closed
	}

	@Test
	public void wordsThatMatchNothingPlayNoMatchAndListenAgain() throws Exception {
		pressVoice();
		Dialog window = openedWindow();
		Intent listening = shadow(recognizer()).getLastRecognizerIntent();

		say("good morning");
		assertTrue(clips.isEmpty());
		Driver.waitFor(new Callable<Boolean>() { // VoiceWindow waits 1 s for a command's response
			public Boolean call() {
				return !clips.isEmpty();
			}
		});
		assertEquals(1, clips.size());
		assertEquals(R.raw.no_match_en, clips.get(0).getSourceResId());
		assertNotSame(listening, shadow(recognizer()).getLastRecognizerIntent());
		assertTrue(window.isShowing());
	}

	/**
	 * An error that a restart would only repeat (here the network's) ends the window's session, and
	 * MainApp's listening for the commands of other apps resumes only after a pause.
	 */
	@Test
	public void aNetworkErrorClosesTheWindowAndPausesTheCommands() throws Exception {
		SpeechRecognizer commands = recognizer(); // MainApp's, listening since the start
		shadow(commands).triggerOnError(SpeechRecognizer.ERROR_NETWORK);
		ShadowLooper.idleMainLooper();
		assertSame(commands, recognizer());
		ShadowLooper.idleMainLooper(5, TimeUnit.SECONDS);
		assertNotSame(commands, recognizer());

		pressVoice();
		Dialog window = openedWindow();
		SpeechRecognizer listening = recognizer();
		shadow(listening).triggerOnError(SpeechRecognizer.ERROR_NETWORK);
		ShadowLooper.idleMainLooper();
		assertFalse(window.isShowing());
		assertTrue(shadow(listening).isDestroyed());
	}

	@Test
	public void openMessagesStartsTheSocialNetAndClosesTheWindow() throws Exception {
		Driver.launchable("wj.app.socialnet", "Messages");
		pressVoice();
		Dialog window = openedWindow();

		say("открой сообщения");
		assertEquals("wj.app.socialnet", shadowOf(app).getNextStartedActivity().getComponent().getPackageName());
		assertFalse(window.isShowing());
		Thread.sleep(1200);
		ShadowLooper.idleMainLooper();
		assertTrue(clips.isEmpty());
	}

	@Test
	public void theWindowListsTheCommands() throws Exception {
		pressVoice();
		Dialog window = openedWindow();
		window.findViewById(R.id.lower_view).performClick();
		assertFalse(window.isShowing());
		Dialog help = ShadowDialog.getLatestDialog();
		assertTrue(help.isShowing());
		ExpandableListView list = (ExpandableListView) help.findViewById(R.id.exListView);
		assertEquals(5, list.getExpandableListAdapter().getGroupCount());
		assertEquals(app.getString(R.string.open_sync), ((Child) list.getExpandableListAdapter().getChild(0, 4)).getText1());
	}

	@Test
	public void anotherAppsCommandIsAnnouncedWhenHeard() throws Exception {
		final List<String> heard = new ArrayList<String>();
		app.registerReceiver(new BroadcastReceiver() {
			public void onReceive(Context context, Intent intent) {
				heard.add(intent.getStringExtra("VOICE_COMMAND"));
			}
		}, new IntentFilter("wj.app.voice.RESPONSE"));
		SpeechRecognizer listening = recognizer(); // MainApp's, listening since the start
		app.sendBroadcast(new Intent("wj.app.voice.REQUEST").putExtra("VOICE_COMMAND", "play music"));
		ShadowLooper.idleMainLooper();
		assertTrue(heard.isEmpty());

		shadow(listening).triggerOnResults(results("play music"));
		ShadowLooper.idleMainLooper();
		assertEquals(Arrays.asList("play music"), heard);
		assertNotSame(listening, recognizer()); // listens on
	}

	private static void pressVoice() {
		Driver.button("wj.app.main.VOICE");
	}

	private static Dialog openedWindow() {
		Host.runStartedServices();
		Dialog window = ShadowDialog.getLatestDialog();
		assertTrue(window.isShowing());
		assertTrue(window.findViewById(R.id.equalizer) != null);
		return window;
	}

	/** The recogniser hears the words: its listener gets them as the results. */
	private static void say(String words) {
		shadow(recognizer()).triggerOnResults(results(words));
		ShadowLooper.idleMainLooper();
	}

	private static Bundle results(String words) {
		Bundle results = new Bundle();
		results.putStringArrayList(SpeechRecognizer.RESULTS_RECOGNITION, new ArrayList<String>(Arrays.asList(words)));
		return results;
	}

	private static SpeechRecognizer recognizer() {
		return ShadowSpeechRecognizer.getLatestSpeechRecognizer();
	}

	private static ShadowSpeechRecognizer shadow(SpeechRecognizer recognizer) {
		return (ShadowSpeechRecognizer) Shadow.extract(recognizer);
	}
}
