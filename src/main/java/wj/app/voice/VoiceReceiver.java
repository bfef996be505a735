/*
 * Turns a recognized phrase, delivered in the DATA extra of a VOICE_RECOGNIZE_RESULT broadcast,
 * into an app action by substring matching on Russian and English words. Main-screen and sync
 * phrases open MainActivity and set the matching NULECProvider state. A messages phrase launches
 * another package. On/off phrases go on to switch Wi-Fi or mobile internet. Every handled case
 * sends a VOICE_RESPONSE broadcast.
 */
package wj.app.voice;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import wj.app.lib.logger.Logger;
import wj.app.respluginapp.MainApp;
import wj.app.respluginapp.Switchers;
import wj.app.respluginapp.nulec.NULECProvider;
import wj.app.respluginapp.nulec.State;
import wj.app.respluginapp.ui.MainActivity;
import wj.app.respluginapp.ui.Utils;

public class VoiceReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        Logger.instance().d("Received action: " + action);

        if ("wj.app.main.VOICE_RECOGNIZE_RESULT".equals(action)) {
            voice_main(context, intent);
        }
    }

    private void voice_main(Context context, Intent intent) {
        // A missing DATA extra ends handling without any response broadcast.
        String result = intent.getStringExtra("DATA");
        if (result == null) {
            return;
        }

        // Only the last two branches set this; it stays null for the open-screen phrases, so those
        // never reach the switching block.
        Boolean on = null;
        if ((result.contains("откр") || result.contains("open")) && (result.contains("главн") || result.contains("main"))) {
            // открыть главное меню
            context.startActivity(new Intent(context, MainActivity.class).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
            Intent response = new Intent("wj.app.main.VOICE_RESPONSE");
            NULECProvider.setState(State.MAIN);
            context.sendBroadcast(response);

        } else if (result.contains("откр") && result.contains("синхр") || result.contains("sync")) {
            // открыть синхронизацию
            context.startActivity(new Intent(context, MainActivity.class).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
            // && binds tighter than ||, so the condition above reads as ("откр" and "синхр") or
            // "sync", and "sync" matches on its own; the messages branch has the same shape.
            Intent response = new Intent("wj.app.main.VOICE_RESPONSE");
            NULECProvider.setState(State.SYNC);
            context.sendBroadcast(response);

        } else if (result.contains("откр") && result.contains("сообще") || result.contains("message")) {
            // открыть сообщения
            Utils.startApplication(context, "wj.app.socialnet");
            context.sendBroadcast(new Intent("wj.app.main.VOICE_RESPONSE"));

            // overridePendingTransition needs an Activity. When the receiver's context is not one,
            // the app's current activity is used, and a null there skips the fade.
            Activity activity;
            if (context instanceof Activity) {
                activity = (Activity) context;
            } else {
                activity = MainApp.getCurrentActivity();
            }

            if (activity != null) {
                activity.overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
            }

        } else if (result.contains("включи") || result.contains("turn on")) {
            on = true;

        } else if (result.contains("выключи")
                || result.contains("отключи") || result.contains("turn off")) {
            on = false;

        }

        // switch Wi-Fi or mobile internet depending on the recognized words
        if (on != null) {
            // Wi-Fi words are checked before internet words, so a phrase with both only toggles
            // Wi-Fi. For example, "turn on wifi" sets on to true, matches "wi" and calls
            // enableWifi(context, true).
            if (result.contains("wi")
                    || result.contains("беспровод")
                    || result.contains("fi")
                    || result.contains("вай")
                    || result.contains("фай")) {
                Intent response = new Intent("wj.app.main.VOICE_RESPONSE");
                context.sendBroadcast(response);
                Switchers.enableWifi(context, on);

            } else if (result.contains("интернет")
                    || result.contains("три")
                    || result.contains("четыре")
                    || result.contains("четыре")
                    || result.contains("3g")
                    || result.contains("4g")
                    || result.contains("internet")) {
                // The response broadcast goes out before the switch call in both branches.
                Intent response = new Intent("wj.app.main.VOICE_RESPONSE");
                context.sendBroadcast(response);
                Switchers.enableMobileInet(context, on);
            }
        }
    }
}
