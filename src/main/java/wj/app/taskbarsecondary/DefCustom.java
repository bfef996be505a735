/*
 * Registers named margin and text sizes with Sizer and drives setup and teardown of
 * InitCloseDispatcher. The first definit with a non-null context stores the application context
 * and screen description, then runs init once; later calls only replace the context. close empties
 * the dispatcher, closes its registered objects and clears the once-only flag, so the next definit
 * sets everything up again.
 */
package wj.app.taskbarsecondary;

import android.content.Context;
import android.util.DisplayMetrics;

import wj.app.taskbarsecondary.commondroid.Closeable;
import wj.app.taskbarsecondary.commondroid.InitCloseDispatcher;
import wj.app.taskbarsecondary.commondroid.OnceInitable;
import wj.app.taskbarsecondary.commondroid.Sizer;

public class DefCustom extends OnceInitable implements Closeable {
    @Override
    protected void init() {
        // Sizes are stored only for the screen description current now, so Sizer.get finds them
        // only while that description stays current.
        Sizer.put(InitCloseDispatcher.getScreenDescription(), 3, "margin3");
        Sizer.put(InitCloseDispatcher.getScreenDescription(), 5, "margin5");
        Sizer.put(InitCloseDispatcher.getScreenDescription(), 10, "margin10");
        Sizer.put(InitCloseDispatcher.getScreenDescription(), 15, "margin15");
        Sizer.put(InitCloseDispatcher.getScreenDescription(), 20, "margin20");
        Sizer.put(InitCloseDispatcher.getScreenDescription(), 30, "margin30");
        Sizer.put(InitCloseDispatcher.getScreenDescription(), 40, "margin40");
        Sizer.put(InitCloseDispatcher.getScreenDescription(), 50, "margin50");
        Sizer.put(InitCloseDispatcher.getScreenDescription(), 70, "margin70");
        Sizer.put(InitCloseDispatcher.getScreenDescription(), 50, "textBig");
        Sizer.put(InitCloseDispatcher.getScreenDescription(), 35, "textMedium");
        Sizer.put(InitCloseDispatcher.getScreenDescription(), 21, "textSmall");
    }

    public void definit(Context context, DisplayMetrics metrics) {
        if (context != null) {
            if (isInitPerformed()) {
                // Already set up: only the context changes, and the screen description is not
                // recomputed from these metrics.
                InitCloseDispatcher.setContext(context.getApplicationContext());
            } else {
                InitCloseDispatcher.init(context.getApplicationContext(), metrics);
                initialize();
            }
        }
    }

    @Override
    public void close() {
        InitCloseDispatcher.close();
        reset();
    }
}
