/*
 * Queues outgoing event packages, each wrapped in an EventPackageWrapper marked TO_SEND, and lets
 * them be removed one by one by num or moved in bulk into the database. Every method locks on the
 * instance. addAll reports when the queue has grown past PULL_LIMIT and leaves it to the caller to
 * archive. archiveEvents and archiveEcu turn each package into JSON, build an Event from its cmd,
 * JSON, track id and num, store it through the DatabaseHandler, and then empty the queue.
 */
package wj.app.respluginapp.nulec.maintenance;

import java.util.ArrayList;
import java.util.List;

import ru.pelnorex.netlib.model.JsonParser;
import ru.pelnorex.netlib.model.outgoing.BaseEventPackage;

import wj.app.respluginapp.nulec.database.DatabaseHandler;
import wj.app.respluginapp.nulec.database.entity.Event;
import wj.app.respluginapp.nulec.maintenance.carevents.EventPackageWrapper;

public class SendEventPull<P extends BaseEventPackage> {
    /**
     * Threshold that addAll only reports; nothing here stops the queue from growing past it.
     */
    private static final int PULL_LIMIT = 30;
    private ArrayList<EventPackageWrapper<P>> pull = new ArrayList<>();

    public synchronized boolean removeByNum(int num) {
        for (EventPackageWrapper packageWrapper : pull) {
            if(num == packageWrapper.getPackage().getNum()) {
                pull.remove(packageWrapper);

                return true;
            }
        }
        return false;
    }

    public synchronized boolean archiveEvents(DatabaseHandler databaseHandler) {

        // An empty queue or a null handler returns false and leaves the queue untouched.
        if(pull.size() > 0 && databaseHandler != null) {
            for (EventPackageWrapper packageWrapper : pull) {
                String json = JsonParser.toJson(packageWrapper.getPackage());
                Event event = new Event(packageWrapper.getPackage().getCmd(), json, packageWrapper.getPackage().getTrackId(),
                        packageWrapper.getPackage().getNum());
                databaseHandler.addEvent(event);
            }
            // Cleared only after every write has run, so an exception from addEvent leaves the
            // whole queue in place, including packages already written.
            pull.clear();
            return true;
        }
        return false;
    }

    /**
     * Same flow as archiveEvents but stores each Event through addEcuData, and checks only that
     * the queue is not empty.
     */
    public synchronized boolean archiveEcu(DatabaseHandler databaseHandler) {
        if(pull.size() > 0) {
            for (EventPackageWrapper packageWrapper : pull) {
                String json = JsonParser.toJson(packageWrapper.getPackage());
                Event event = new Event(packageWrapper.getPackage().getCmd(), json, packageWrapper.getPackage().getTrackId(),
                        packageWrapper.getPackage().getNum());
                databaseHandler.addEcuData(event);
            }
            pull.clear();
            return true;
        }
        return false;
    }

    public synchronized boolean addAll(List<P> list) {
        // The loop runs over a copy of the argument, so later changes to the caller's list don't
        // affect what is queued.
        List<P> buffer = new ArrayList<>(list);
        for (P basePackage : buffer) {
            pull.add(new EventPackageWrapper<>(basePackage, PackageState.TO_SEND));
        }

        // Example: 25 queued plus 6 added gives 31, which exceeds 30 and returns true; a total of
        // exactly 30 returns false.
        return pull.size() > PULL_LIMIT;
    }

    public synchronized List<EventPackageWrapper<P>> getArray() {
        return pull;
    }

    public synchronized int size() {
        return pull.size();
    }

    public synchronized boolean isEmpty() {
        return pull.isEmpty();
    }
}
