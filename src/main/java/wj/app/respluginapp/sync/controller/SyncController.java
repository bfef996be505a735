package wj.app.respluginapp.sync.controller;

import android.app.Activity;

import wj.app.respluginapp.sync.SyncState;

/**
 * Entry point for sync actions from the UI. Each start method marks its state running, then creates
 * its job, whose thread may stop it at once; every stop method forwards to SyncState with false,
 * meaning "stopped, not completed".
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
        SyncState.getAudioState().start();
        SyncState.instance().startAudioJob(activity);
    }

    public void startRoadsSync() {
        SyncState.getRoadsState().cleanErrors();
        SyncState.getRoadsState().start();
        SyncState.instance().startRoadsJob(activity);
    }

    public void startMapsSync() {
        SyncState.getMapsState().cleanErrors();
        SyncState.getMapsState().start();
        SyncState.instance().startMapsJob(activity);
    }

    public void startPinsSync() {
        SyncState.getPinsState().cleanErrors();
        SyncState.getPinsState().start();
        SyncState.instance().startPinTypesJob(activity);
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
