/*
 * Integer message codes 1001 to 1008 for client registration, dialer and contact window open and
 * close events, and show-or-hide commands; each must stay unique.
 */
package wj.app.taskbarsecondary;

public class RemoteConstants {
    public static final int MSG_REGISTER_CLIENT = 1001;
    public static final int MSG_UNREGISTER_CLIENT = 1002;
    public static final int MSG_DIALER_WINDOW_OPENED = 1003;
    public static final int MSG_CONTACT_WINDOW_OPENED = 1004;
    public static final int MSG_DIALER_WINDOW_CLOSED = 1005;
    public static final int MSG_CONTACT_WINDOW_CLOSED = 1006;
    public static final int MSG_CMD_CALL_CENTER_SHOW_OR_HIDE = 1007;
    public static final int MSG_CMD_CONTACTS_SHOW_OR_HIDE = 1008;
}
