package wj.app.respluginapp.sync.controller;

import android.app.Activity;

import wj.app.respluginapp.sync.SyncState;

/**
 * Entry point for sync actions from the UI. Each start method creates its job and marks its state
 * running; every stop method forwards to SyncState with false, meaning "stopped, not completed".
 */
public class SyncController {
    public static final int MODE_AUDIO = 0;
    public static final int MODE_ROADS = 1;
    public static final int MODE_MAPS = 2;
    public static final int MODE_PINS = 3;
    private Activity activity;

    public SyncController(Activity activity) {
        this.activity = activity;
    }

    public void startAudioSync() {
        // Errors from a previous run are cleared before the new job is created, so leftover errors
        // don't show against this run.
        SyncState.instance().cleanErrors();
        SyncState.instance().startAudioJob(activity);
        SyncState.getAudioState().start();
    }

    public void startRoadsSync() {
        SyncState.getRoadsState().cleanErrors();
        SyncState.instance().startRoadsJob(activity);
        SyncState.getRoadsState().start();
    }

    public void startMapsSync() {
        SyncState.getMapsState().cleanErrors();
        SyncState.instance().startMapsJob(activity);
        SyncState.getMapsState().start();
    }

    public void startPinsSync() {
        SyncState.getPinsState().cleanErrors();
        SyncState.instance().startPinTypesJob(activity);
        SyncState.getPinsState().start();
    }

    public void stopAudioSync() {
        SyncState.instance().stopAudioJob(false);
    }

    public void stopRoadsSync() {
        SyncState.instance().stopRoadsJob(false);
    }

    public void stopMapsSync() {
        SyncState.instance().stopMapsJob(false);
    }

    public void stopPinsSync() {
        SyncState.instance().stopPinTypesJob(false);
    }
}
