/*
 * Answers the radio app's user request broadcast with the current login, using the static
 * UserController that NULECProvider sets up.
 */
package wj.app.respluginapp.nulec;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import wj.app.lib.logger.Logger;

public class NULECReceiver extends BroadcastReceiver
{
    @Override
    public void onReceive( Context context, Intent intent )
    {
        String action = intent.getAction();

        Logger.instance().d( "NULECReceiver got received action: " + action );

        // Other actions are only logged.
        if ( "wj.app.audio.radio.REQUEST_USER".equals( action ) )
        {
            Intent answer = new Intent( "wj.app.audio.radio.ANSWER_USER" );

            String userName = NULECProvider.getUserController().getLogin();
            // USER_NAME is left out for a null or empty login, but the answer is still sent.
            if( userName != null && !userName.isEmpty() )
            {
                answer.putExtra( "USER_NAME", userName );
            }

            context.sendBroadcast( answer );
        }
    }
}
