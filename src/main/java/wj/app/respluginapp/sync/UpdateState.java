/*
 * Task bar sync indicator values that SyncState.updateButton chooses between.
 */
package wj.app.respluginapp.sync;

public enum UpdateState {
    COMPLITE_WITH_ERROR,
    COMPLITE,
    SYNC,
    NOTHING,
}
