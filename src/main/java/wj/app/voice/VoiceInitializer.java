/*
 * Lets other components register spoken commands and hear about them by broadcast. init checks
 * that recognition is available, starts a VoiceCommander and registers a receiver for QUERY. Each
 * QUERY broadcast carrying a phrase in REQ_FIELD adds a command whose action broadcasts RESPONSE
 * with that same phrase. All state lives in static fields, so init must run before close, which
 * unregisters the receiver and stops the commander.
 */
package wj.app.voice;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.speech.SpeechRecognizer;

import wj.app.lib.logger.Log;

public abstract class VoiceInitializer {
    static final String LOG_TAG = "VOICE";
    private static final String QUERY = "wj.app.voice.REQUEST";
    // A recognized command is announced on its own action; on QUERY the receiver below would take
    // the announcement for a new registration, and the registering app for its own request.
    private static final String RESPONSE = "wj.app.voice.RESPONSE";
    private static final String REQ_FIELD = "VOICE_COMMAND";

    /**
     * No instances can be made; every member is static.
     */
    private VoiceInitializer() { }

    private static Context context;
    private static BroadcastReceiver broadcastReceiver;
    private static VoiceCommander voiceCommander;

    public static void init(Context c) {
        context = c;
        boolean available = SpeechRecognizer.isRecognitionAvailable(context);
        if (available) {
            Log.i(LOG_TAG, "speeck recognizer is available");
            VoiceCommander vc = new VoiceCommander(context);
            voiceCommander = vc;
            vc.init();
            setReceiver(vc);
        } else {
            Log.i(LOG_TAG, "speeck recognizer is not available");
        }
    }

    private static void setReceiver(final VoiceCommander vc) {
        Log.i(LOG_TAG, "setting receiver");
        broadcastReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context c, Intent intent) {
                String action = intent.getAction();
                Log.i(LOG_TAG, "get action:" + action);
                if (action.equals(QUERY)) {
                    // Registering the same phrase again replaces its earlier action in the map,
                    // and a broadcast without the extra stores a null key.
                    final String command = intent.getStringExtra(REQ_FIELD);
                    Log.i(LOG_TAG, "registering command: " + command);
                    vc.addCommand(command, new ISpeechAction() {
                        @Override
                        public void doAction() {
                            Log.i(LOG_TAG, "sending named command");
                            Intent i = new Intent(RESPONSE);
                            i.putExtra(REQ_FIELD, command);
                            // Sent through the context stored by init, not the receiver's own
                            // context argument.
                            context.sendBroadcast(i);
                        }
                    });
                }
            }
        };

        context.registerReceiver(broadcastReceiver, new IntentFilter(QUERY));
    }

    public static void close() {
        context.unregisterReceiver(broadcastReceiver);
        // The commander listens again after every result and error until it is closed.
        if (voiceCommander != null) {
            voiceCommander.close();
        }
    }
}
