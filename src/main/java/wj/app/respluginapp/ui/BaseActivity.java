/*
 * Keeps floating bars hidden and MainApp's current activity set while an activity is in front, and
 * shows the bars again once it pauses. On destroy it hides the bars and clears the current
 * activity only if it still points to this instance.
 */
package wj.app.respluginapp.ui;

import android.app.Activity;
import android.support.v4.app.FragmentActivity;

import wj.app.main.remoteservices.RemoteFloatingBarsService;
import wj.app.respluginapp.MainApp;

/**
 * Base activity for multiple activity support
 */

public abstract class BaseActivity extends FragmentActivity {
    @Override
    protected void onResume() {
        RemoteFloatingBarsService.hideBars(this);
        MainApp.setCurrentActivity(this);
        overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
        super.onResume();
    }

    @Override
    protected void onPause() {
        RemoteFloatingBarsService.showBars(this);
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        RemoteFloatingBarsService.hideBars(this);
        final Activity currActivity = MainApp.getCurrentActivity();
        // Another activity may already have registered itself in its own onResume, so the field is
        // cleared only when it still holds this one.
        if (currActivity != null && currActivity.equals(this)) {
            MainApp.setCurrentActivity(null);
        }
        super.onDestroy();
    }
}
