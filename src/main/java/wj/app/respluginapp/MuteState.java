package wj.app.respluginapp;

/**
 * Mute setting held by TaskBarStatus, which starts at UNMUTE.
 */
public enum MuteState {
    MUTE, UNMUTE
}
