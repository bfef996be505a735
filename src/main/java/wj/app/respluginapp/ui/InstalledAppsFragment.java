/*
 * Shows the launchable apps in a grid that loads icons in the background, and on a tap either
 * hands the chosen package back to whoever asked for it or launches the app. The list arrives
 * through the InstalledAppsListener callbacks. onResume registers the fragment and asks the
 * installed-apps manager for the apps, onLoadFinished fills the adapter, and onPause unregisters.
 * addApp and removeApp update both the adapter and the manager for a single package. The adapter
 * is created only in onActivityCreated, so these callbacks rely on it already existing.
 */
package wj.app.respluginapp.ui;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ProgressBar;

import java.util.ArrayList;

import org.lucasr.smoothie.AsyncGridView;
import org.lucasr.smoothie.ItemManager;

import wj.app.main.R;
import wj.app.respluginapp.MainApp;
import wj.app.respluginapp.nulec.NULECProvider;
import wj.app.respluginapp.nulec.maintenance.installedapps.AppModel;
import wj.app.respluginapp.nulec.maintenance.installedapps.InstalledAppsEvents;
import wj.app.respluginapp.nulec.maintenance.installedapps.InstalledAppsListener;
import wj.app.respluginapp.ui.pages.adapters.AppGridAdapter;
import wj.app.respluginapp.ui.pages.adapters.AppGridLoader;
import wj.app.taskbar.TaskBar;
import wj.app.taskbarsecondary.TaskBarSecondary;

public class InstalledAppsFragment extends AppsFragment implements InstalledAppsListener {

    private AsyncGridView gridView;
    private ProgressBar progressBar;

    private AppGridAdapter adapter;
    private View view;
    /**
     * Pick mode is the default here, but instance() always overwrites it together with type.
     */
    private boolean picApp = true;
    private String type = "";


    /**
     * Factory that sets the mode fields directly instead of through arguments, so they live only
     * as long as this object.
     */
    public static InstalledAppsFragment instance(boolean picApp, String type) {
        InstalledAppsFragment startApp = new InstalledAppsFragment();
        startApp.picApp = picApp;
        startApp.type = type;
        return startApp;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        // The view is kept in a field so that onDestroy can unbind drawables under RootView.
        view = inflater.inflate(R.layout.fragment_installed_apps, null);
        initViews(view);
        // Both task bars are inserted into containers inside this fragment's own layout.
        TaskBar.insert((ViewGroup) view.findViewById(R.id.task_bar_container));
        TaskBarSecondary.insert((ViewGroup) view.findViewById(R.id.task_bar_secondary_container));

        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Create and set adapter for grid view
        adapter = new AppGridAdapter(getActivity());
        // Until this runs, adapter is null, and addApp, removeApp and the load callbacks would
        // fail.
        gridView.setAdapter(adapter);

        // Create item manager to handle asynchronous loading of images
        AppGridLoader loader = new AppGridLoader(MainApp.getInstance(getBaseActivity()).getBitmapCache());
        ItemManager.Builder builder = new ItemManager.Builder(loader);
        // Preloads up to 40 items beyond the visible ones, using 4 loader threads that share the
        // app's bitmap cache.
        builder.setPreloadItemsEnabled(true).setPreloadItemsCount(40);
        builder.setThreadPoolSize(4);
        gridView.setItemManager(builder.build());
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        Utils.unbindDrawables(view.findViewById(R.id.RootView));
        view = null;
        System.gc();
    }

    @Override
    public AppsFragment addApp(String pkgName) {

        PackageManager packageManager = getBaseActivity().getPackageManager();
        // A package is added only when it is non-null, its name does not contain "wj.app", and it
        // has a launch intent. For example, a package with no launcher activity is ignored and
        // nothing changes.
        if (pkgName != null && !pkgName.contains("wj.app") && packageManager != null && packageManager.getLaunchIntentForPackage(pkgName) != null) {
            try {
                AppModel app =
                        new AppModel(getBaseActivity(), packageManager.getApplicationInfo(pkgName, 0));

                // The label is loaded before the model reaches the adapter, so the grid can show
                // it at once.
                app.loadLabel(getBaseActivity());

                adapter.add(app);
                adapter.notifyDataSetChanged();

                // The manager's list is updated after the adapter, so both hold the new app. An
                // unknown package throws before either is touched.
                NULECProvider.getInstalledAppsManager(getBaseActivity()).addApp(app);
            } catch (PackageManager.NameNotFoundException e) {
                e.printStackTrace();
            }
        }
        return this;
    }

    /**
     * Удаление приложения
     * @param pkgName - имя пакета
     */
    @Override
    public AppsFragment removeApp(String pkgName) {
        // Removal by package name updates the grid first and then the manager, mirroring addApp.
        adapter.removeByName(pkgName);
        adapter.notifyDataSetChanged();

        NULECProvider.getInstalledAppsManager(getBaseActivity()).removeApp(pkgName);

        return this;
    }

    private void initViews(View view) {
        gridView = (AsyncGridView) view.findViewById(R.id.gridView);
        progressBar = (ProgressBar) view.findViewById(R.id.progressBar);

        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                final AppModel app = adapter.getItem(position);
                if (app != null) {
                    if (picApp) {
                        // In pick mode the result goes out as an in-process broadcast carrying the
                        // requested type and the package name. The host activity then finishes.
                        Intent intent = new Intent("PICK_APP_RESPONSE");
                        intent.putExtra("TYPE_APP", type);
                        intent.putExtra("PACKAGE_NAME_APP", app.getApplicationPackageName());
                        LocalBroadcastManager.getInstance(getActivity()
                                .getApplicationContext()).sendBroadcast(intent);
                        getActivity().finish();
                    } else {
                        // In launch mode nothing happens when the package no longer has a launch
                        // intent.
                        final Intent intent = getActivity().getPackageManager().getLaunchIntentForPackage(app.getApplicationPackageName());
                        if (intent != null) {
                            startActivity(intent);
                        }
                    }
                }
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        // The listener is registered before the list is requested, so the result can reach
        // onLoadFinished.
        InstalledAppsEvents.addListener(this);
        NULECProvider.getInstalledAppsManager(null).getApps();
    }

    @Override
    public void onPause() {
        super.onPause();
        // After this, load results no longer reach a paused fragment.
        InstalledAppsEvents.removeListener(this);
    }

    @Override
    public void onLoadFinished(ArrayList<AppModel> apps) {

        // The progress bar is hidden only once a list has arrived.
        adapter.setData(apps);
        progressBar.setVisibility(View.GONE);
    }

    @Override
    public void onLoaderReset() {
        adapter.setData(null);
    }

}
