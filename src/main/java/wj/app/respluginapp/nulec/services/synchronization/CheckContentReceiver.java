/*
 * Records, for each content type, the size reported by the check services, and once all four
 * states in SyncState are checked, builds a message that lists only the outdated ones. The Start
 * button launches the SyncState job for each outdated type whose status is 0 and marks it started.
 * Cancel clears each state still at status 0. The isDialogShown flag keeps a second dialog from
 * opening while one is up, and no dialog is shown while NULECProvider is in the EXPORT state.
 */
package wj.app.respluginapp.nulec.services.synchronization;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;

import wj.app.lib.dialogs.CustomDialogFragment;
import wj.app.lib.dialogs.Modes;
import wj.app.lib.logger.Logger;
import wj.app.main.R;
import wj.app.respluginapp.TaskBarStatus;
import wj.app.respluginapp.nulec.NULECProvider;
import wj.app.respluginapp.nulec.State;
import wj.app.respluginapp.sync.SyncState;
import wj.app.respluginapp.sync.UpdateState;

/**
 * Collects CHECK_FINISHED broadcasts and, when audio, roads, maps and pins are all checked and any
 * is outdated, offers the user one dialog to start the downloads.
 */
public class CheckContentReceiver extends BroadcastReceiver
{
    /**
     * Supplies the resources, the fragment manager for the dialog and the context passed to the
     * download jobs.
     */
    private Activity activity;
    private CustomDialogFragment dialog;
    private String message;
    /**
     * True from a successful show until either button is pressed; the dialog is only shown while
     * it is false.
     */
    private boolean isDialogShown = false;
    /**
     * Last reported size in bytes for each type; a later broadcast for the same type overwrites
     * it.
     */
    private long pinsSize;
    private long mapsSize;
    private long audioSize;
    private long roadsSize;

    public CheckContentReceiver(Activity activity)
    {
        super();
        this.activity = activity;
    }


    @Override
    public void onReceive(Context context, Intent intent)
    {
        String action = intent.getAction();
        Logger.instance().i("_received: " + action);
        if("wj.app.main.CHECK_FINISHED".equals(action))
        {
            // A broadcast without the size extra counts as 0 bytes; an unknown CONTENT_TYPE marks
            // nothing as checked.
            long size = intent.getLongExtra("DOWNLOAD_SIZE", 0);
            String storage = intent.getStringExtra("CONTENT_TYPE");
            if( "audio".equals(storage) ){ SyncState.getAudioState().checked(); this.audioSize = size; }
            if( "roads".equals(storage) ){ SyncState.getRoadsState().checked(); this.roadsSize = size; }
            if( "maps".equals(storage) ){ SyncState.getMapsState().checked(); this.mapsSize = size; }
            if( "pins".equals(storage) ){ SyncState.getPinsState().checked(); this.pinsSize = size; }
        }
        // The check uses SyncState and not the current intent, so any received action can show the
        // dialog again while the states stay checked and outdated.
        if( SyncState.getAudioState().isChecked() && SyncState.getRoadsState().isChecked()
                && SyncState.getMapsState().isChecked() && SyncState.getPinsState().isChecked() )
        {
            Resources res = activity.getResources();
            // Rebuilt from empty on each pass, each outdated type adding one line, with a newline
            // before all but the first.
            message = "";
            // Sizes are shown in whole megabytes, truncated: 5,767,168 bytes is 5.5 MB and shows
            // as 5 mb; pins use kilobytes, so 3,000 bytes shows as 2 kb.
            if(SyncState.getAudioState().isOutdated())
                message += insertReturnIfNotEmpty(message)
                        + res.getString(R.string.sync_audio) + ": " + ((long)(audioSize / 1024d / 1024d)) + " mb";
            if(SyncState.getRoadsState().isOutdated())
                message += insertReturnIfNotEmpty(message)
                        + res.getString(R.string.roads) + ": " + ((long)(roadsSize / 1024d / 1024d)) + " mb";
            if(SyncState.getMapsState().isOutdated())
                message += insertReturnIfNotEmpty(message)
                        + res.getString(R.string.maps) + ": " + ((long)(mapsSize / 1024d / 1024d)) + " mb";
            if(SyncState.getPinsState().isOutdated())
                message += insertReturnIfNotEmpty(message)
                        + res.getString(R.string.pins) + ": " + ((long)(pinsSize / 1024d)) + " kb";

            // When all four are checked but none is outdated, the message stays empty and nothing
            // is shown.
            if(!message.isEmpty())
            {
                TaskBarStatus.instance().setUpdateState(UpdateState.NOTHING);

                DialogInterface.OnClickListener onClickListener1 = new DialogInterface.OnClickListener()
                {
                    @Override
                    public void onClick(DialogInterface dialog, int which)
                    {
                        // The status 0 test keeps a job from being started twice for a type whose
                        // job has already started; each job gets the size recorded for its type.
                        if (SyncState.getAudioState().isOutdated() && SyncState.getAudioState().getStatus() == 0)
                        {
                            SyncState.instance().startAudioJob(activity, audioSize);
                            SyncState.getAudioState().start();
                        }
                        if (SyncState.getRoadsState().isOutdated() && SyncState.getRoadsState().getStatus() == 0)
                        {
                            SyncState.instance().startRoadsJob(activity, roadsSize);
                            SyncState.getRoadsState().start();
                        }
                        if (SyncState.getMapsState().isOutdated() && SyncState.getMapsState().getStatus() == 0)
                        {
                            SyncState.instance().startMapsJob(activity, mapsSize);
                            SyncState.getMapsState().start();
                        }
                        if (SyncState.getPinsState().isOutdated() && SyncState.getPinsState().getStatus() == 0)
                        {
                            SyncState.instance().startPinTypesJob(activity, pinsSize);
                            SyncState.getPinsState().start();
                        }
                        // Resetting the flag lets a later pass with outdated states open the
                        // dialog again.
                        dialog.dismiss();
                        isDialogShown = false;
                    }
                };

                DialogInterface.OnClickListener onClickListener2 = new DialogInterface.OnClickListener()
                {
                    @Override
                    public void onClick(DialogInterface dialog, int which)
                    {
                        dialog.dismiss();
                        isDialogShown = false;

                        // Cancel clears each state only while its job has not started.
                        if( SyncState.getAudioState().getStatus() == 0 )
                                SyncState.getAudioState().clear();
                        if( SyncState.getRoadsState().getStatus() == 0 )
                                SyncState.getRoadsState().clear();
                        if( SyncState.getMapsState().getStatus() == 0 )
                                SyncState.getMapsState().clear();
                        if( SyncState.getPinsState().getStatus() == 0 )
                                SyncState.getPinsState().clear();
                    }
                };

                // A new dialog is built on each qualifying pass, even when it will not be shown
                // because one is already open.
                dialog = new CustomDialogFragment(Modes.MODE_SYSTEM, res.getString(R.string.sync_available), message,
                        res.getString(R.string.sync_start),
                        res.getString(R.string.cancel), onClickListener1, onClickListener2);
                try {
                    // If showing throws, the error is logged and isDialogShown stays false, so a
                    // later pass can try again.
                    if (!isDialogShown && !NULECProvider.getState().equals(State.EXPORT)) {
                        dialog.show(activity.getFragmentManager(), null);
                        isDialogShown = true;
                    }
                }
                catch(Exception e){ Logger.instance().e(e.getMessage()); }
            }
        }
    }

    /**
     * Gives a newline separator only once the message already has text.
     */
    private String insertReturnIfNotEmpty(String string){ return string.isEmpty()?"":"\n"; }
}
