/*
 * Pairs a database Event entity with a mutable PackageState, so one object carries both the stored
 * record and its current state of TO_SEND, SENDING or WAIT_CALLBACK.
 */
package wj.app.respluginapp.nulec.maintenance;

import wj.app.respluginapp.nulec.database.entity.Event;

public class DBEventWrapper {
    private Event event;
    private PackageState packageState;

    public DBEventWrapper(Event event, PackageState packageState) {
        this.event = event;
        this.packageState = packageState;
    }

    public Event getEvent() {
        return event;
    }

    public void setEvent(Event event) {
        this.event = event;
    }

    public PackageState getState() {
        return packageState;
    }

    public void setState(PackageState packageState) {
        this.packageState = packageState;
    }
}
