/*
 * Base for the main activities. onCreate fills the display metrics and initializes both the
 * primary and the secondary DefCustom with them before the superclass runs. onDestroy closes both
 * and clears MainApp's current activity if it still points to this instance. Subclasses supply the
 * application list.
 */
package wj.app.respluginapp.ui;

import android.app.Activity;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.Log;

import java.util.List;

import ru.pelnorex.netlib.model.outgoing.Application;

import wj.app.respluginapp.MainApp;
import wj.app.respluginapp.nulec.StateListener;
import wj.app.taskbar.DefCustom;
import wj.app.taskbarsecondary.TaskBarSecondary;

public abstract class BaseMainActivity extends BaseActivity implements StateListener {
    /**
     * The log tag is TaskBarSecondary's simple class name, not this class's.
     */
    static final String TAG = TaskBarSecondary.class.getSimpleName();
    private DisplayMetrics metrics;
    public BaseMainActivity() {
        metrics = new DisplayMetrics();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The metrics must be filled here, because both definit calls below read them.
        getWindowManager().getDefaultDisplay().getMetrics(metrics);
        Log.d(TAG, "Activity onCreate");
        new DefCustom().definit(getApplicationContext(),metrics);
        new wj.app.taskbarsecondary.DefCustom().definit(getApplicationContext(),metrics);
        super.onCreate(savedInstanceState);
    }


    @Override
    protected void onResume() {
        // super.onResume then runs BaseActivity's version, which sets the current activity again
        // and hides the floating bars.
        MainApp.setCurrentActivity(this);
        super.onResume();
    }

    public abstract List<Application> getApplicationList();

    @Override
    protected void onDestroy() {
        Log.d(TAG, "Activity onDestroy");
        new DefCustom().close();
        new wj.app.taskbarsecondary.DefCustom().close();
        final Activity currActivity = MainApp.getCurrentActivity();
        // Clears the field only if no other activity has replaced this one, as in BaseActivity.
        if (currActivity != null && currActivity.equals(this)) {
            MainApp.setCurrentActivity(null);
        }
        super.onDestroy();
    }
}
