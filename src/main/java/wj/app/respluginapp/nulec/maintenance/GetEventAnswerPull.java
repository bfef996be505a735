/*
 * Keeps incoming BaseAnswer objects in a list where each method locks on the instance. Answers are
 * added one at a time and removed by their num value. getArray returns the backing list itself
 * rather than a copy.
 */
package wj.app.respluginapp.nulec.maintenance;

import java.util.ArrayList;
import java.util.List;

import ru.pelnorex.netlib.model.incoming.BaseAnswer;

public class GetEventAnswerPull<P extends BaseAnswer> {
    private ArrayList<BaseAnswer> pull = new ArrayList<>();

    public synchronized int add(BaseAnswer object) {
        pull.add(object);
        return pull.size();
    }

    /**
     * Removes only the first answer whose num matches. Returning right after the removal keeps the
     * for-each loop from advancing over the changed list.
     */
    public synchronized boolean removeByNum(int num) {
        for (BaseAnswer answer : pull) {
            if(num == answer.getNum()) {
                pull.remove(answer);

                return true;
            }
        }
        return false;
    }

    public synchronized void removeAll() {
        pull.clear();
    }

    public synchronized List<BaseAnswer> getArray() {
        return pull;
    }

    public synchronized int size() {
        return pull.size();
    }

    public synchronized boolean isEmpty() {
        return pull.isEmpty();
    }
}
