package wj.app.taskbarsecondary.commondroid;

/**
 * Objects registered with InitCloseDispatcher.add are closed by InitCloseDispatcher.close().
 */
public interface Closeable {
    //всё, что нужно закрыть, добавляется в ArrayList<Closeable>
    //в InitCloseDispatcher, который вызывает close() для каждого.
    void close();
}
