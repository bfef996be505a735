package wj.app.respluginapp.sync.controller;

import android.app.Activity;

import wj.app.respluginapp.sync.SyncState;

/**
 * Entry point for sync actions from the UI. Only audio sync is started here; the other start
 * methods do nothing, while every stop method forwards to SyncState with false, meaning "stopped,
 * not completed".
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

    }

    public void startMapsSync() {

    }

    public void startPinsSync() {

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
