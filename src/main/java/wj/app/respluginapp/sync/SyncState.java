/*
 * Holds the shared sync state for the whole process: progress for audio, roads, maps and pins, and
 * the current job for audio, roads, maps and pin types. Almost everything is static, so any caller
 * sees the same objects through the static getters; the constructor replaces all four state
 * objects. instance(Context) creates the one instance and stores its context on the first call,
 * and instance() only returns what already exists. updateButton reads all four states to pick the
 * task bar status and then notifies the task bar listener with the stored context.
 */
package wj.app.respluginapp.sync;

import android.app.Activity;
import android.content.Context;

import wj.app.lib.logger.Logger;
import wj.app.respluginapp.TaskBarListener;
import wj.app.respluginapp.TaskBarStatus;
import wj.app.respluginapp.sync.jobs.audio.SyncAudioJob;
import wj.app.respluginapp.sync.jobs.navigator.SyncMapsJob;
import wj.app.respluginapp.sync.jobs.navigator.SyncPinTypesJob;
import wj.app.respluginapp.sync.jobs.navigator.SyncRoadsJob;

public class SyncState
{
    private static SyncState          self;
    /**
     * These stay null until the first instance(Context) call runs the constructor.
     */
    private static BaseState          audioState;
    private static ArchivesState      roadsState;
    private static BaseState          mapsState;
    private static BaseState          pinsState;
    /**
     * Set only on the first instance(Context) call; contexts passed on later calls are ignored.
     */
    private        Context            context;
    private static SyncRoadsJob       roadsJob;
    private static SyncAudioJob       audioJob;
    private static SyncMapsJob        mapsJob;
    private static SyncPinTypesJob    pinTypesJob;
    private String     errorMessage;

    /**
     * Each call creates new objects for all four static states and drops their earlier progress
     * and flags.
     */
    public SyncState()
    {
        audioState = new BaseState();
        roadsState = new ArchivesState();
        mapsState  = new BaseState();
        pinsState  = new BaseState();
    }

    public static BaseState getAudioState()
    {
        return audioState;
    }

    public static ArchivesState getRoadsState()
    {
        return roadsState;
    }

    public static BaseState getMapsState()
    {
        return mapsState;
    }

    public static BaseState getPinsState()
    {
        return pinsState;
    }

    public static SyncState instance(Context context)
    {
        if(self == null)
        {
            // Only the first call creates the instance, so its context is the one used later by
            // updateButton.
            self = new SyncState();
            self.context = context;
        }

        return self;
    }



    public static SyncState instance()
    {
        // Returns null when instance(Context) has not been called yet, so callers rely on earlier
        // setup.
        if(self == null)
            Logger.instance().d("Can't create SyncState without context");
        return self;
    }

    public Context getContext()
    {
        return this.context;
    }

    /**
     * Clears only the error flags; status, success and the other flags stay as they are.
     */
    public void cleanErrors()
    {
        getAudioState().cleanErrors();
        getPinsState().cleanErrors();
        getRoadsState().cleanErrors();
        getMapsState().cleanErrors();
    }

    public void startAudioJob(Activity activity, long totalCount)
    {
        // Each start method only replaces the reference; it does not stop an earlier job, so
        // MapRequestReceiver calls stopMapsJob first.
        audioJob = new SyncAudioJob(activity, totalCount);
    }

    public void startAudioJob(Activity activity)
    {
        audioJob = new SyncAudioJob(activity);
    }

    public void startRoadsJob(Activity activity, long totalCount)
    {
        roadsJob = new SyncRoadsJob(activity, totalCount);
    }

    public void startRoadsJob(Activity activity)
    {
        roadsJob = new SyncRoadsJob(activity);
    }

    public void startMapsJob(Activity activity, long totalCount)
    {
        mapsJob = new SyncMapsJob(activity, totalCount);
    }

    public void startMapsJob(Activity activity)
    {
        mapsJob = new SyncMapsJob(activity);
    }

    public void startPinTypesJob(Activity activity, long totalCount)
    {
        pinTypesJob = new SyncPinTypesJob(activity, totalCount);
    }

    public void startPinTypesJob(Activity activity)
    {
        pinTypesJob = new SyncPinTypesJob(activity);
    }

    public void stopAudioJob(boolean success)
    {
        // Does nothing when no job was started; the reference stays set after Stop.
        if(audioJob != null)
            audioJob.Stop(success);
    }

    public void stopRoadsJob(boolean success)
    {
        if(roadsJob != null)
            roadsJob.Stop(success);
    }

    public void stopMapsJob(boolean success)
    {
        if(mapsJob != null)
            mapsJob.Stop(success);
    }

    public void stopPinTypesJob(boolean success)
    {
        if(pinTypesJob != null)
            pinTypesJob.Stop(success);
    }

    public static SyncAudioJob getAudioJob()
    {
        return audioJob;
    }

    public static SyncRoadsJob getRoadsJob()
    {
        return roadsJob;
    }

    public static SyncMapsJob getMapsJob()
    {
        return mapsJob;
    }

    public static SyncPinTypesJob getPinTypesJob()
    {
        return pinTypesJob;
    }

    public void setErrorMessage(String errorMessage)
    {
        this.errorMessage = errorMessage;
    }

    public void updateButton()
    {
        // Any one of the four states running is enough to show SYNC.
        boolean isRunning = (getAudioState().getStatus() == BaseState.STATE_RUNNING || getRoadsState().getStatus() == BaseState.STATE_RUNNING ||
                getMapsState().getStatus() == BaseState.STATE_RUNNING || getPinsState().getStatus() == BaseState.STATE_RUNNING);

        if(!isRunning)
        {
            // Later assignments override earlier ones, so errors win over success: audio succeeded
            // and maps failed gives COMPLITE_WITH_ERROR, and with neither flag set it stays
            // NOTHING.
            TaskBarStatus.instance().setUpdateState(UpdateState.NOTHING);

            if(getAudioState().getSuccess() || getRoadsState().getSuccess() || getMapsState().getSuccess() || getPinsState().getSuccess()) {
                TaskBarStatus.instance().setUpdateState(UpdateState.COMPLITE);
            }
            if(getAudioState().hasErrors() || getRoadsState().hasErrors() || getMapsState().hasErrors() || getPinsState().hasErrors()) {
                TaskBarStatus.instance().setUpdateState(UpdateState.COMPLITE_WITH_ERROR);

            }
        }
        else
        {
            TaskBarStatus.instance().setUpdateState(UpdateState.SYNC);
        }
        // Called whichever branch was taken, using the context stored on the first
        // instance(Context) call.
        TaskBarListener.update(context);
    }

    public String getErrorMessage()
    {
        return errorMessage;
    }
}
