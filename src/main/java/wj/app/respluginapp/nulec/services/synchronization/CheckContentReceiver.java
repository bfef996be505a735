package wj.app.respluginapp.nulec.services.synchronization;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;

import wj.app.lib.dialogs.CustomDialogFragment;
import wj.app.lib.logger.Logger;
import wj.app.main.R;
import wj.app.respluginapp.TaskBarStatus;
import wj.app.respluginapp.nulec.NULECProvider;
import wj.app.respluginapp.nulec.State;
import wj.app.respluginapp.sync.SyncState;
import wj.app.respluginapp.sync.UpdateState;

/**
 * Collects CHECK_FINISHED broadcasts and, when the audio state is checked and outdated, offers the
 * user one dialog to start the download.
 */
public class CheckContentReceiver extends BroadcastReceiver
{
    private Activity activity;
    private CustomDialogFragment dialog;
    private String message;
    private boolean isDialogShown = false;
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
            // Only the "audio" content type is acted on. The other types still fall through to the
            // dialog logic below.
            long size = intent.getLongExtra("DOWNLOAD_SIZE", 0);
            String storage = intent.getStringExtra("CONTENT_TYPE");
            if( "audio".equals(storage) ){ SyncState.getAudioState().checked(); this.audioSize = size; }
        }
        // The check uses SyncState and not the current intent, so any received action can show the
        // dialog again while audio stays checked and outdated.
        if( SyncState.getAudioState().isChecked() )
        {
            Resources res = activity.getResources();
            message = "";
            if(SyncState.getAudioState().isOutdated())
                message += insertReturnIfNotEmpty(message)
                        + res.getString(R.string.sync_audio) + ": " + ((long)(audioSize / 1024d / 1024d)) + " mb";

            if(SyncState.getAudioState().isOutdated())
            {
                TaskBarStatus.instance().setUpdateState(UpdateState.NOTHING);

                DialogInterface.OnClickListener onClickListener1 = new DialogInterface.OnClickListener()
                {
                    @Override
                    public void onClick(DialogInterface dialog, int which)
                    {
                        // Status 0 is required before starting, so a job that is already running
                        // is not started a second time.
                        if (SyncState.getAudioState().isOutdated() && SyncState.getAudioState().getStatus() == 0)
                        {
                            SyncState.instance().startAudioJob(activity, audioSize);
                            SyncState.getAudioState().start();
                        }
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

                        // Cancel clears the audio state only while no job has started.
                        if( SyncState.getAudioState().getStatus() == 0 )
                                SyncState.getAudioState().clear();
                    }
                };

                dialog = new CustomDialogFragment(2, res.getString(R.string.sync_available), message,
                        res.getString(R.string.sync_start),
                        res.getString(R.string.cancel), onClickListener1, onClickListener2);
                try {
                    // isDialogShown stops stacked dialogs from repeated broadcasts. No dialog is
                    // shown while the provider is in EXPORT state.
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
     * Puts a newline in front of each later entry so each content type gets its own line.
     */
    private String insertReturnIfNotEmpty(String string){ return string.isEmpty()?"":"\n"; }
}
