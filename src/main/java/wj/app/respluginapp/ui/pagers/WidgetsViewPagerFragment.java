/*
 * Hosts a pager whose page list lives in a static list shared by every instance: a parameters page
 * first, then one widget page per page number stored in Widgets. The list is built when an
 * onCreateView finds it empty, and the base class reads it through getFragments. The widget host
 * is started in onCreate and stopped in onDestroy. A page switch can be queued so that it runs
 * once the view state is restored.
 */
package wj.app.respluginapp.ui.pagers;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

import wj.app.respluginapp.MainApp;
import wj.app.respluginapp.nulec.NULECProvider;
import wj.app.respluginapp.ui.essence.WidgetHostManager;
import wj.app.respluginapp.ui.essence.widgetsdatabase.Widgets;
import wj.app.respluginapp.ui.pages.BaseWidgetFragment;
import wj.app.respluginapp.ui.pages.PageFragment;
import wj.app.respluginapp.ui.pages.ParamsFragment;

public class WidgetsViewPagerFragment extends BaseViewPagerFragment {

    private static WidgetsViewPagerFragment self;
    /**
     * Static, so it outlives any single pager; a new instance from getInstance reuses the pages
     * that an earlier instance built.
     */
    private static ArrayList<PageFragment> mPageFragments = new ArrayList<>();
    /**
     * Index of the pending page; -1 means nothing is queued.
     */
    private int changePageTo = -1;


	public void changePageAfterViewIsRestored(int pageNumber)
	{
		this.changePageTo = pageNumber;
	}

    @Override
    public void onViewStateRestored(@Nullable Bundle savedInstanceState) {
        super.onViewStateRestored(savedInstanceState);
		// The queued index is applied only if it names an existing page, and it is cleared either
		// way: with three pages, index 3 is dropped and the pager stays where it was.
		if (changePageTo > -1)
		{
			if (getFragments().size() > changePageTo)
			{
				getViewPager().setCurrentItem(changePageTo);
			}
			changePageTo = -1;
		}
    }


	@Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		Log.d(BaseWidgetFragment.TAG, "Pager onCreateView");
		if (mPageFragments == null || mPageFragments.size() == 0) {
			// The list is filled before the base onCreateView runs, so getFragments never returns a
			// partly built list.
			initViews();
		}

		return super.onCreateView(inflater, container, savedInstanceState);
	}

	private synchronized void initViews() {
		Log.d(BaseWidgetFragment.TAG, "Pager initViews");
		// Position 0 is the parameters page, and widget pages follow it.
		mPageFragments.clear();
		mPageFragments.add(ParamsFragment.getInstance(0));

		int[] pagesNumbers = Widgets.getPagesNumbers();

		// With no stored page numbers, one widget page for page 0 is made, passing true as the
		// third argument; otherwise each stored number gets its own page, in array order.
		if (pagesNumbers == null){
			BaseWidgetFragment baseWidgetFragment = BaseWidgetFragment.getInstance(null, 0, true);
			mPageFragments.add(baseWidgetFragment);
		}else {
			for (int pagesNumber : pagesNumbers) {
				BaseWidgetFragment baseWidgetFragment = BaseWidgetFragment.getInstance(null, pagesNumber);
				mPageFragments.add(baseWidgetFragment);
			}
		}
	}

	@Override
	public BaseViewPagerFragment getMainViewPager()
	{
		return null;
	}


	@Override
	public synchronized ArrayList<PageFragment> getFragments() {
		return mPageFragments;
	}
	
	
	/**
	 * Each call makes a new fragment and overwrites the static reference, but the shared page list
	 * is not rebuilt here.
	 */
	public static WidgetsViewPagerFragment getInstance() {
        self = new WidgetsViewPagerFragment();
		return self;
	}


    @Override
    public void onCreate(Bundle savedInstanceState) {
		Log.d(BaseWidgetFragment.TAG, "Pager onCreate");
		// Initialize the host
		WidgetHostManager.initWidgetHost(MainApp.getInstance());
		super.onCreate(savedInstanceState);

	}

	@Override
	public void onResume() {
		Log.d(BaseWidgetFragment.TAG, "Pager onResume");
		super.onResume();
		// A track id is generated on every resume, after the base onResume.
		NULECProvider.getUserController().generateTrackId(MainApp.getInstance());
	}

	@Override
	public void onDestroy() {
        Log.d(BaseWidgetFragment.TAG, "Pager onDestroy");
		// The host is stopped before the base teardown runs.
		WidgetHostManager.stopWidgetHost(MainApp.getInstance());
		super.onDestroy();
	}



    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The result is handed to every non-null child fragment first, then to the base class.
        List<Fragment> list = getChildFragmentManager().getFragments();
        for (Fragment fragment : list) {
            if (fragment != null) {
                fragment.onActivityResult(requestCode, resultCode, data);
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }




}
