/*
 * Process-wide holder for the task bar's online, network, mute, GPS, update and unread-message
 * state, read by TaskBarListener.update when it builds its broadcast.
 */
package wj.app.respluginapp;

import ru.pelnorex.netlib.NetState;

import wj.app.respluginapp.nulec.OnlineState;
import wj.app.respluginapp.nulec.maintenance.receivers.GpsState;
import wj.app.respluginapp.sync.UpdateState;

public class TaskBarStatus {

    /**
     * Created lazily by instance(). The constructor is private, so self and this are the same
     * object, and setters that write through either reach the one instance.
     */
    private static TaskBarStatus self = null;
    /**
     * These defaults are what gets broadcast before any setter runs: offline, no network, unmuted,
     * GPS off, no update, zero unread.
     */
    private OnlineState online = OnlineState.OFFLINE;
    private NetState net = NetState.OFF;
    private MuteState mute = MuteState.UNMUTE;
    private GpsState gpsState = GpsState.OFF;
    private UpdateState updateState = UpdateState.NOTHING;
    private int unreadMessages = 0;

    private TaskBarStatus() {
    }

    public static TaskBarStatus instance() {
        if (self == null) {
            self = new TaskBarStatus();
        }
        return self;
    }

    public OnlineState getOnline() {
        return online;
    }

    public void setOnline(OnlineState online) {
        self.online = online;
    }

    public NetState getNet() {
        return net;
    }

    public void setNet(NetState net) {
        self.net = net;

    }

    public MuteState getMute() {
        return mute;
    }

    public void setMute(MuteState mute) {
        this.mute = mute;
    }

    public GpsState getGpsState() {
        return gpsState;
    }

    public void setGpsState(GpsState gpsState) {
        self.gpsState = gpsState;
    }

    public UpdateState getUpdateState() {
        return updateState;
    }

    public void setUpdateState(UpdateState updateState) {
        self.updateState = updateState;
    }

    public int getUnreadMessages() {
        return unreadMessages;
    }

    public void setUnreadMessages(int unreadMessages) {
        this.unreadMessages = unreadMessages;
    }
}
