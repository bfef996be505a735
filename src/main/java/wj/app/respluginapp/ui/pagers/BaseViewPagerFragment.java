/*
 * Abstract fragment that shows the PageFragments from a subclass's getFragments() in a ViewPager,
 * keeps a row of radio-button dots in step with the current item, and adds or removes pages from a
 * popup menu. The adapter, pager and dots are set up in a runnable posted from onCreateView. Until
 * it runs, adapter and viewPager are null, and most methods check for that. Adding and removing a
 * page first writes to the Widgets table, then changes the fragment list, notifies the adapter,
 * flushes fragment transactions and refreshes the dots.
 */
package wj.app.respluginapp.ui.pagers;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.PopupMenu;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import java.util.ArrayList;
import java.util.Arrays;

import wj.app.lib.logger.Logger;
import wj.app.main.R;
import wj.app.respluginapp.MainApp;
import wj.app.respluginapp.nulec.NULECProvider;
import wj.app.respluginapp.ui.Utils;
import wj.app.respluginapp.ui.essence.widgetsdatabase.Widgets;
import wj.app.respluginapp.ui.essence.widgetsdatabase.entity.GenericWidget;
import wj.app.respluginapp.ui.pages.BaseWidgetFragment;
import wj.app.respluginapp.ui.pages.PageFragment;
import wj.app.taskbar.TaskBar;
import wj.app.taskbarsecondary.TaskBarSecondary;

public abstract class BaseViewPagerFragment extends Fragment implements PopupMenu.OnMenuItemClickListener{
	private SimpleFragmentPagerAdapter adapter;
	private ViewPager viewPager;
	private RadioGroup pageControl;
	private View view;
	public Button fakeGPS;
	/**
	 * Static, so every instance shares it: true from drag start until the pager settles back to
	 * idle.
	 */
	protected static boolean mPageIsScrollingNow = false; 
	
	public PageFragment getCurrentPage() {
		if (adapter == null || viewPager == null) return null;
		return adapter.getFragmentById(viewPager.getCurrentItem());
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		view = inflater.inflate(R.layout.base_view_pager_fragment, null);
		
		TaskBar.insert((ViewGroup)view.findViewById(R.id.task_bar_container));
		TaskBarSecondary.insert((ViewGroup)view.findViewById(R.id.task_bar_secondary_container));
		
		// Posted to the view's message queue, so it runs after onCreateView returns; before that,
		// getCurrentPage, addPage and updatePageContol see nulls and return early.
		view.post(new Runnable() {
			@Override
			public void run() {
				// The adapter keeps the list getFragments() returns; addPage's later add shows up
				// only if getFragments() returns this same list.
				adapter = new SimpleFragmentPagerAdapter(getFragments(), getChildFragmentManager());
				viewPager = (ViewPager) view.findViewById(R.id.pager);
				viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
					@Override
					public void onPageScrollStateChanged(int state) {
						if (state == ViewPager.SCROLL_STATE_IDLE)
						mPageIsScrollingNow = false; else mPageIsScrollingNow = true;
					}
					@Override
					public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
					}
					@Override
					public void onPageSelected(int position) {
						// Moves the checked dot to the newly selected item.
						updatePageContol();
					}
				});
				// Keeps up to nine pages on each side of the current one alive.
				viewPager.setOffscreenPageLimit(9);
				viewPager.setAdapter(adapter);

				pageControl = (RadioGroup) view.findViewById(R.id.pagecontrol);
				updatePageContol();
				
				// Opens on item 1 rather than the first item.
				viewPager.setCurrentItem(1);				
			}
		});

		fakeGPS = ((Button)view.findViewById(R.id.fake_gps)); 
		fakeGPS.setOnClickListener(new View.OnClickListener() {
		
			@Override
			public void onClick(View v) {
				NULECProvider.generateFakeLocation(getActivity().getApplicationContext(), fakeGPS, 5000, -1.0, -1.0, -1.0);
			}
		});

		View pageMenuButton = view.findViewById(R.id.view_pager_menu_button);
		pageMenuButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				showMenu(v);
			}
		});
		
		return view;
	}

	public void showMenu(View v) {
		Context contextWrapper = new ContextThemeWrapper(MainApp.getInstance(), R.style.PopupMenuStyleWJ);
		PopupMenu popup = new PopupMenu(contextWrapper, v);
		popup.inflate(R.menu.widgets_page_menu);
		popup.setOnMenuItemClickListener(this);
		popup.show();
	}

	@Override
	public boolean onMenuItemClick(MenuItem item) {
		// False for any other id leaves the click unhandled here.
		boolean result = true;
        switch (item.getItemId()) {
            case R.id.widgets_page_add:
                addPage();
                break;
            case R.id.widgets_page_remove:
                removePage();
                break;
            default:
                result = false;
                break;
        }
        return result;
	}
	
	/**
	 * New page number is one past the last stored number. An empty table counts as page 0, which
	 * initViews shows for it; does nothing when the page query failed (an empty array).
	 */
	protected void addPage() {
		if (adapter == null || viewPager == null) return;

		int[] pageArray = Widgets.getPagesNumbers();
		if (pageArray == null) pageArray = new int[] {0};
		if (pageArray.length == 0) return;
		
		// For stored pages {0, 1, 2}, the new page number is 3.
		int page = pageArray[pageArray.length - 1]+1;
		
		Log.d("Widget", "pages numbers : " + Arrays.toString(pageArray));
		
		// Placeholder row at line -1, row -1 with widget id -1, so the page is stored and
		// getPagesNumbers lists it before any widget is placed.
		GenericWidget widget = new GenericWidget(page, -1, -1, null, -1, null);
		Widgets.updateOrCreateWidget(widget);
		
		getFragments().add(BaseWidgetFragment.getInstance(null, page)); 

		adapter.notifyDataSetChanged();

		// Applies the adapter's pending fragment transactions now, before the pager moves to the
		// new item.
		getChildFragmentManager().executePendingTransactions();
		
		// With pages {0, 1, 2}, this selects item 4, which is the new page only when the list held
		// one more item than there were stored pages.
		viewPager.setCurrentItem(pageArray.length + 1, true);

		updatePageContol();
    }

	protected void removePage() {
    	int viewPagerCurrentItem = viewPager.getCurrentItem();
    	// Items 0 and 1 are never removed; on them the call does nothing.
    	if (viewPagerCurrentItem > 1) {
    		PageFragment currentFragment = adapter.fragments.get(viewPagerCurrentItem);
    		// Deletes by the fragment's own page index, not by its position in the pager.
    		int page = currentFragment.getIndex();
    		Widgets.removePage(page);

    		// Moves to the previous item before the list shrinks, so the current item stays inside
    		// the new count.
    		viewPager.setCurrentItem(viewPagerCurrentItem - 1, true);
    
    		adapter.removePage(viewPagerCurrentItem);
    		adapter.notifyDataSetChanged();

    		getChildFragmentManager().executePendingTransactions();

    		updatePageContol();
    	}
	}
	
	protected void resetAdapter() {
        try {
            if (viewPager != null) {
                int currentItem = viewPager.getCurrentItem();
                // clearAll removes every fragment from the child manager and drops the adapter's
                // list before a new adapter is built from getFragments().
                adapter.clearAll();
                viewPager.removeAllViews();
                viewPager.setAdapter((SimpleFragmentPagerAdapter)null);
                adapter = new SimpleFragmentPagerAdapter(getFragments(), getChildFragmentManager());
                viewPager.setAdapter(adapter);
                // Clamps the old position to the new count: with 3 pages and old item 5, the pager
                // goes to item 2.
                viewPager.setCurrentItem((viewPager.getAdapter().getCount() <= currentItem?viewPager.getAdapter().getCount()-1:currentItem));
            }
        } catch (IllegalStateException e) {
            Logger.instance().e(e.toString());
        }
	}

	public ViewPager getViewPager() {
		return viewPager;
	}
	
	public abstract BaseViewPagerFragment getMainViewPager();
	public abstract ArrayList<PageFragment> getFragments(); 
	
	
	public  void updatePageContol() {
		if (pageControl != null && adapter != null && viewPager != null) {
			// Dots are rebuilt only when their count differs from the page count; otherwise only
			// the checked dot changes.
			if (pageControl.getChildCount() != adapter.getCount()) {
				pageControl.removeAllViews();
				for (int i = 0; i < adapter.getCount(); i++) {
					if (getActivity() != null) {
						LayoutInflater inflater = getActivity().getLayoutInflater();
						// Final copy, so each dot's listener moves to its own index.
						final int currentItem = i;
						RadioButton radioButton = (RadioButton)inflater.inflate(R.layout.indicator_pager_button, pageControl, false);
						RadioGroup.LayoutParams params = new RadioGroup.LayoutParams((int)getResources().getDimension(R.dimen.indicator_diameter), (int)getResources().getDimension(R.dimen.indicator_diameter));
						// Every dot except the first gets a left margin of one dot diameter.
						params.setMargins((i==0)?0:(int)getResources().getDimension(R.dimen.indicator_diameter), 0, 0, 0);
						radioButton.setLayoutParams(params);
						radioButton.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								// Moves only when the click left this dot checked.
								if(((RadioButton)v).isChecked()) viewPager.setCurrentItem(currentItem);
							}
						});
						pageControl.addView(radioButton);
					}
				}
			}

			// getChildAt returns null for an item past the dot count, for example when no activity
			// was attached during the rebuild; then no dot is checked.
			View currentView = pageControl.getChildAt(viewPager.getCurrentItem());
			if (currentView != null) {
				pageControl.check(currentView.getId());
			}
		}
	}
	
	/**
	 * Pager adapter over a PageFragment list it shares with its creator, with helpers that drop
	 * fragments from the fragment manager.
	 */
	public class SimpleFragmentPagerAdapter extends FragmentStatePagerAdapter {	
		
		ArrayList<PageFragment> fragments;
		FragmentManager fm;
		
		public PageFragment getFragmentById(int id) {
			return this.fragments.get(id);
		}
		
		public SimpleFragmentPagerAdapter(ArrayList<PageFragment> fragments, FragmentManager fragmentManager) {
			super(fragmentManager);
			this.fragments = fragments;
			this.fm = fragmentManager;
		}

		@Override
		public Fragment getItem(int i) {		
			Logger.instance().i(new StringBuilder().append("_pager get item #").append(i).append(" :").
				append(String.valueOf(fragments.get(i))).toString());
		
			if (fragments.get(i) == null) {
				fragments.set(i, fragments.get(i).newInstance(getMainViewPager(), i));
			}
			return fragments.get(i);
		}

		@Override
	    public int getItemPosition(Object object) {
	        // POSITION_NONE makes the pager recreate every page on notifyDataSetChanged, so added
	        // and removed list entries always show.
	        return POSITION_NONE;
	    }		
		
		@Override
		public int getCount() {
			// 0 after clearAll or detachAllFragments has set the list to null.
			return (fragments != null ? fragments.size() : 0);
		}

		@Override
		public CharSequence getPageTitle(int position) {
			return "";
		}

	    public void clearAll() {
	    	if (fm!=null && fragments!=null && fragments.size()>0){
	    		FragmentTransaction fragmentTransaction = fm.beginTransaction();
	    		for (Fragment fragment : fragments ) {
	                fragmentTransaction.remove(fragment);
	            }
	            fragments.clear();
	            try {
					// Allows committing after the activity has saved its state; any exception is
					// only logged.
					fragmentTransaction.commitAllowingStateLoss();
				} catch (Exception e) {
					Logger.instance().e(e);
				}

	            // Only reached for a non-empty list; an empty list keeps its reference.
	            fragments = null;
	    	}
	    }

	    /**
	     * Removes, rather than detaches, each fragment and runs the transaction at once; the list
	     * is set to null even when it was empty.
	     */
	    public void detachAllFragments() {
	    	if (fm!=null && fragments!=null && fragments.size()>0){
	    		FragmentTransaction fragmentTransaction = fm.beginTransaction();
	    		for (Fragment fragment : fragments ) {
	    			fragmentTransaction.remove(fragment);
	            }
	            try {
	                fragmentTransaction.commit();
	                fm.executePendingTransactions();
	            } catch (Exception e) {
	                Logger.instance().e(e);
	            }
	    	}
	    	fragments = null;
	    }
	    
	    /**
	     * Drops the list entry at this pager position only; the fragment is not removed from the
	     * fragment manager here.
	     */
	    public void removePage (int pageNumber) {
	    	Fragment fragment = this.fragments.get(pageNumber);
	    	if (fm!=null && fragments!=null && fragments.size()>pageNumber) {
	            try {
	                fragments.remove(pageNumber);
	            } catch (Exception e) {
	                Logger.instance().e(e);
	            }
	    	} 
	    }
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Unbinds drawables across the root view's tree, then asks the runtime to collect garbage.
		if (view != null && view.findViewById(R.id.RootView) != null) Utils.unbindDrawables(view.findViewById(R.id.RootView));
		System.gc();
	}
}
