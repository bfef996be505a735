/*
 * Hosts an InstalledAppsFragment and switches it into pick mode when the launching intent carries
 * a "TYPE_APP" extra.
 */
package wj.app.respluginapp.ui;

import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;

import wj.app.main.R;

public class OtherAppsActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without that extra the fragment launches the app it is given, and type stays null.
        boolean picApp = false;
        String type = null;
        setContentView(R.layout.activity_other_apps);
        final FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
        final Bundle args = getIntent().getExtras();
        if (args != null) {
            // The mere presence of the key turns on pick mode, even when its value is null.
            if (args.containsKey("TYPE_APP")) {
                picApp = true;
                type = args.getString("TYPE_APP");
            }
        }
        fragmentTransaction.replace(R.id.RootView, InstalledAppsFragment.instance(picApp, type));
        // Commits even if the activity state has already been saved.
        fragmentTransaction.commitAllowingStateLoss();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        Utils.unbindDrawables(findViewById(R.id.RootView));
        System.gc();
    }

}
