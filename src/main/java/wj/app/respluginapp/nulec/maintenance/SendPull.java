/*
 * Queues outgoing packages as PackageWrapper entries marked TO_SEND. Entries are added singly or
 * in batches, removed by num, or written in bulk to the database as Events. Every method locks on
 * the instance. Both add methods return true once the queue holds more than PULL_LIMIT entries.
 * archive turns each package into JSON and stores it with its cmd, track id and num through
 * addEvent before clearing the queue.
 */
package wj.app.respluginapp.nulec.maintenance;

import java.util.ArrayList;
import java.util.List;

import ru.pelnorex.netlib.model.JsonParser;
import ru.pelnorex.netlib.model.outgoing.BasePackage;

import wj.app.respluginapp.nulec.database.DatabaseHandler;
import wj.app.respluginapp.nulec.database.entity.Event;

public class SendPull<P extends BasePackage> {
    private static final int PULL_LIMIT = 30;
    private ArrayList<PackageWrapper<P>> pull = new ArrayList<>();

    public synchronized boolean removeByNum(int num) {
        for (PackageWrapper packageWrapper : pull) {
            if(num == packageWrapper.getPackage().getNum()) {
                pull.remove(packageWrapper);

                return true;
            }
        }
        return false;
    }

    /**
     * An empty queue returns false without touching the handler. Otherwise every entry is written
     * before the single clear, so an exception mid-loop leaves all entries queued.
     */
    public synchronized boolean archive(DatabaseHandler databaseHandler) {
        if(pull.size() > 0) {
            for (PackageWrapper packageWrapper : pull) {
                String json = JsonParser.toJson(packageWrapper.getPackage());
                Event event = new Event(packageWrapper.getPackage().getCmd(), json, packageWrapper.getPackage().getTrackId(),
                        packageWrapper.getPackage().getNum());
                databaseHandler.addEvent(event);
            }
            pull.clear();
            return true;
        }
        return false;
    }

    /**
     * The package is queued in either case; for example, the 31st entry makes this return true.
     */
    public synchronized boolean add(P object) {
        pull.add(new PackageWrapper<>(object, PackageState.TO_SEND));

        return pull.size() > PULL_LIMIT;
    }

    public synchronized boolean addAll(List<P> list) {
        List<P> buffer = new ArrayList<>(list);
        for (P basePackage : buffer) {
            pull.add(new PackageWrapper<>(basePackage, PackageState.TO_SEND));
        }

        return pull.size() > PULL_LIMIT;
    }

    public synchronized List<PackageWrapper<P>> getArray() {
        return pull;
    }

    public synchronized int size() {
        return pull.size();
    }

    public synchronized boolean isEmpty() {
        return pull.isEmpty();
    }
}
