/*
 * Status values held by PackageWrapper and DBEventWrapper for each queued package or event.
 */
package wj.app.respluginapp.nulec.maintenance;

public enum PackageState {
    TO_SEND, SENDING, WAIT_CALLBACK;
}
