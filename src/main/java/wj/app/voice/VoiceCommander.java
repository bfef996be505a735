/*
 * Keeps the device listening for spoken phrases in a loop and runs the action registered for the
 * exact phrase recognized. init mutes the system stream, replaces any earlier recognizer with a
 * new one that reports back to this object, and starts listening. The result and error callbacks
 * then call init again, at once or after a delay, so listening goes on until close. Commands sit
 * in a map shared by registration calls and the recognition callbacks, and the object lock guards
 * addCommand, removeCommand and performCommand.
 */
package wj.app.voice;

import static wj.app.voice.VoiceInitializer.LOG_TAG;

import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.speech.RecognitionListener;
import android.speech.RecognizerIntent;
import android.speech.SpeechRecognizer;

import java.util.ArrayList;
import java.util.HashMap;

import wj.app.lib.logger.Log;

public class VoiceCommander implements RecognitionListener {
    /**
     * Milliseconds before listening starts again after an error that a restart at once would only
     * repeat.
     */
    private static final int RESTART_DELAY = 5000;

    private Context context;
    /**
     * Bound to the main looper, so the delayed restart runs on the main thread, and close can take
     * pending restarts off this same handler.
     */
    private Handler handler = new Handler(Looper.getMainLooper());
    /**
     * A single shared instance, so the removeCallbacks call in close cancels every pending delayed
     * restart.
     */
    private Runnable restart = new Runnable() {
        @Override
        public void run() {
            init();
        }
    };
    /**
     * Keys are compared with the whole top recognition result, case included, so a command "lights
     * on" fires only when exactly that text is recognized.
     */
    private HashMap<String, ISpeechAction> commands = new HashMap<>();
    private SpeechRecognizer speechRecognizer;

    VoiceCommander(Context c) {
        context = c;
    }

    void init() {
        Log.i(LOG_TAG, "speeck recognizer is available");
        AudioManager amanager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        // Set again on every pass of the listening loop; only close turns the mute off.
        amanager.setStreamMute(AudioManager.STREAM_SYSTEM, true);

        // The old recognizer is destroyed before a new one is made, so at most one is held at a
        // time; on the first call the field is still null.
        if (speechRecognizer != null) {
            speechRecognizer.destroy();
        }
        speechRecognizer = SpeechRecognizer.createSpeechRecognizer(context);
        speechRecognizer.setRecognitionListener(this);
        // The intent carries no extras, so the recognizer's default settings apply.
        Intent intent =new Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH);
        speechRecognizer.startListening(intent);
        Log.i(LOG_TAG, "waiting");
    }

    /**
     * Stops listening for good and unmutes the system stream that init muted.
     */
    void close() {
        handler.removeCallbacks(restart);
        if (speechRecognizer != null) {
            // Detached first, so that destroying it brings no onError that would call init.
            speechRecognizer.setRecognitionListener(null);
            speechRecognizer.destroy();
            speechRecognizer = null;
        }
        AudioManager amanager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        amanager.setStreamMute(AudioManager.STREAM_SYSTEM, false);
    }

    public synchronized void addCommand(String command, ISpeechAction action) {
        commands.put(command, action);
    }

    public synchronized void removeCommand(String command) {
        commands.remove(command);
    }

    /**
     * The action runs while the object lock is held, so addCommand or removeCommand called from
     * another thread waits until the action returns.
     */
    synchronized void performCommand(String command) {
        ISpeechAction action = commands.get(command);
        if (action != null) {
            Log.i(LOG_TAG, "found named command");
            action.doAction();
        } else {
            Log.i(LOG_TAG, "no such command: " + command);
        }
    }

    @Override
    public void onReadyForSpeech(Bundle params) {

    }

    @Override
    public void onBeginningOfSpeech() {
        Log.i(LOG_TAG, "begin of speech");
    }

    @Override
    public void onRmsChanged(float rmsdB) {

    }

    @Override
    public void onBufferReceived(byte[] buffer) {
        Log.i(LOG_TAG, "buffer received");
    }

    @Override
    public void onEndOfSpeech() {
        Log.i(LOG_TAG, "end of speech");
    }

    @Override
    public void onError(int error) {
        Log.i(LOG_TAG, "error of recognition: " + error);
        // No restart is scheduled here, so listening stays stopped until init is called again.
        if (error == SpeechRecognizer.ERROR_INSUFFICIENT_PERMISSIONS) {
            return;
        }
        // A timeout or no-match only means nothing matching was said; other errors (network,
        // busy recognizer and the like) come back at once, so listening resumes after a pause.
        if (error != SpeechRecognizer.ERROR_SPEECH_TIMEOUT && error != SpeechRecognizer.ERROR_NO_MATCH) {
            handler.postDelayed(restart, RESTART_DELAY);
            return;
        }
        // Timeout and no-match restart listening with no pause.
        init();
    }

    @Override
    public void onResults(Bundle results) {
        ArrayList<String> res = (ArrayList<String>)results.get(SpeechRecognizer.RESULTS_RECOGNITION);
        if (res != null && res.size() > 0) {
            // Only the first candidate is used; other candidates in the list are ignored.
            String result = res.get(0);
            Log.i(LOG_TAG, "result ready: " + result);
            // The action finishes before init starts the next round, so a recognized "lights on"
            // first sends its broadcast and only then gets a fresh recognizer.
            performCommand(result);
            this.init();
        }
    }

    @Override
    public void onPartialResults(Bundle partialResults) {
        Log.i(LOG_TAG, "partial result ready");
    }

    @Override
    public void onEvent(int eventType, Bundle params) {
        Log.i(LOG_TAG, "some events");
    }
}
