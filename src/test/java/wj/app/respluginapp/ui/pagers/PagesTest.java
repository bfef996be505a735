/*
 * Drives the pager of the MAIN screen through a whole page lifecycle in one test. It covers the
 * starting settings and widget pages, adding a page from the page menu, filling its cells with an
 * app widget and an app shortcut, restarting MainActivity, and removing the widget and the page.
 * Each step is checked both in the views and in Widgets, whose page numbers and cell entries
 * outlive the activity. The widget picker and the other-apps picker are played by hand. The
 * started intents are read from the activity's shadow, the widget id is bound and the result
 * returned, and OtherAppsActivity is built and tapped.
 */
package wj.app.respluginapp.ui.pagers;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.appwidget.AppWidgetHostView;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProviderInfo;
import android.content.ComponentName;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.PopupMenu;
import android.widget.RadioGroup;
import android.widget.TextView;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowPopupMenu;

import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;

import wj.app.main.R;
import wj.app.respluginapp.ui.MainActivity;
import wj.app.respluginapp.ui.OtherAppsActivity;
import wj.app.respluginapp.ui.essence.WidgetHostManager;
import wj.app.respluginapp.ui.essence.widgetsdatabase.Widgets;
import wj.app.respluginapp.ui.pages.BaseWidgetFragment;
import wj.app.respluginapp.ui.pages.ParamsFragment;
import wj.app.taskbar.TaskBar;
import wj.app.taskbarsecondary.TaskBarSecondary;
import wj.app.testing.Backend;
import wj.app.testing.Driver;
import wj.app.testing.Gps;

/** The MAIN screen: its pages, the page menu and the 2x2 widget grid of a page, kept in the widgets database. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = Gps.class)
public class PagesTest {
	@Rule
	public Backend backend = new Backend();

	private ActivityController<MainActivity> main;

	@Test
	public void pageWithWidgetAndShortcutIsAddedKeptAfterRestartAndRemoved() throws Exception {
		// The user is logged in before any activity exists, so start opens straight on the pages.
		Driver.logIn(backend, "pages@example.com");
		Driver.launchable("com.example.notes", "Notes");
		AppWidgetProviderInfo weather = new AppWidgetProviderInfo();
		weather.provider = new ComponentName("com.example.weather", "com.example.weather.WeatherWidget");
		weather.label = "Weather";
		// The weather provider is only installed here; it is bound to an id later, when the picker
		// answers.
		shadowOf(AppWidgetManager.getInstance(RuntimeEnvironment.getApplication())).addInstalledProvider(weather);
		// the suite's own widget fills page 0's first cell on the first start
		AppWidgetProviderInfo clock = new AppWidgetProviderInfo();
		clock.provider = new ComponentName("wj.app.clock", "wj.app.clock.ClockWidget");
		shadowOf(AppWidgetManager.getInstance(RuntimeEnvironment.getApplication())).addInstalledProvider(clock);
		// Allowing binds lets widgets be bound without going through the system's permission flow.
		shadowOf(AppWidgetManager.getInstance(RuntimeEnvironment.getApplication())).setAllowedToBindAppWidgets(true);
		start();
		// A first start gives two pages: the settings page at 0 and the widgets page at 1, which
		// is current.
		assertEquals(2, pager().getAdapter().getCount());
		assertTrue(page(0) instanceof ParamsFragment);
		assertTrue(page(1) instanceof BaseWidgetFragment);
		assertEquals(1, pager().getCurrentItem());
		RadioGroup dots = (RadioGroup) main.get().findViewById(R.id.pagecontrol);
		assertEquals(2, dots.getChildCount());
		dots.getChildAt(0).performClick();
		assertEquals(0, pager().getCurrentItem());
		assertTrue(((ViewGroup) main.get().findViewById(R.id.task_bar_container)).getChildAt(0) instanceof TaskBar);
		assertTrue(((ViewGroup) main.get().findViewById(R.id.task_bar_secondary_container)).getChildAt(0) instanceof TaskBarSecondary);

		pageMenu(R.id.widgets_page_add);
		assertEquals(3, pager().getAdapter().getCount());
		assertEquals(2, pager().getCurrentItem());
		assertEquals(3, ((RadioGroup) main.get().findViewById(R.id.pagecontrol)).getChildCount());
		// Widgets numbers only widget pages, one less than the pager index: pager pages 1 and 2
		// are Widgets pages 0 and 1.
		assertArrayEquals(new int[] {0, 1}, Widgets.getPagesNumbers());

		// choose widget: the system's picker binds the allocated id and answers with it
		shadowOf(WidgetHostManager.getAppWidgetHost()).setAppWidgetIdToAllocate(7);
		// Entry 0 of the cell's menu is choose widget.
		cellMenu(cell(2, 0), 0);
		ShadowActivity.IntentForResult pick = shadowOf(main.get()).getNextStartedActivityForResult();
		assertEquals(AppWidgetManager.ACTION_APPWIDGET_PICK, pick.intent.getAction());
		assertEquals(7, pick.intent.getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, -1));
		// The test binds id 7 to the weather provider itself, doing the picker's part, before
		// returning RESULT_OK with that id.
		shadowOf(AppWidgetManager.getInstance(main.get())).bindAppWidgetId(7, weather.provider);
		shadowOf(main.get()).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, 7));
		idle();
		assertTrue(cell(2, 0).getChildAt(0) instanceof AppWidgetHostView);

		// add shortcut: the other apps screen in pick mode answers with the tapped app
		cellMenu(cell(2, 1), 1);
		Intent pickApp = shadowOf(main.get()).getNextStartedActivity();
		assertEquals(OtherAppsActivity.class.getName(), pickApp.getComponent().getClassName());
		ShadowLooper.idleMainLooper(3, TimeUnit.SECONDS); // MainActivity scans the installed apps 2.5 s after start
		// OtherAppsActivity is built from the intent MainActivity started, since nothing else
		// starts it.
		final ActivityController<OtherAppsActivity> other = Robolectric.buildActivity(OtherAppsActivity.class, pickApp).setup();
		final GridView grid = (GridView) other.get().findViewById(R.id.gridView);
		Driver.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return grid.getChildCount() == 1;
			}
		});
		assertEquals("Notes", ((TextView) grid.getChildAt(0).findViewById(R.id.tv_app_name)).getText().toString());
		grid.performItemClick(grid.getChildAt(0), 0, 0);
		idle();
		assertTrue(other.get().isFinishing());
		assertEquals("Notes", ((TextView) cell(2, 1).findViewById(R.id.widgetName)).getText().toString());
		// Widgets page 1 is pager page 2; the cell with index 1 is addressed by the last two
		// arguments, 0 and 1.
		assertEquals("com.example.notes", Widgets.getWidget(1, 0, 1).getPackageName());

		// restart: a new activity builds the pages from the same database
		main.pause().stop().destroy();
		start();
		assertEquals(3, pager().getAdapter().getCount());
		// Page 2 is selected and idled so its fragment has a view before cell reads it.
		pager().setCurrentItem(2);
		idle();
		assertTrue(cell(2, 0).getChildAt(0) instanceof AppWidgetHostView);
		assertEquals(7, ((AppWidgetHostView) cell(2, 0).getChildAt(0)).getAppWidgetId());
		// Tapping the shortcut starts the notes package's Main activity.
		cell(2, 1).getChildAt(0).performClick();
		assertEquals(new ComponentName("com.example.notes", "com.example.notes.Main"), shadowOf(main.get()).getNextStartedActivity().getComponent());

		// remove the widget (a long click shows the cell's header again), then the page
		cell(2, 0).performLongClick();
		idle();
		cellMenu(cell(2, 0), 2);
		// Entry 2 removes the widget, and its cell goes back to the add stub.
		assertNull(Widgets.getWidget(1, 0, 0));
		assertEquals(main.get().getString(R.string.touch_to_add_widget), ((TextView) cell(2, 0).findViewById(R.id.widget_stub_header)).getText().toString());
		pageMenu(R.id.widgets_page_remove);
		assertEquals(2, pager().getAdapter().getCount());
		assertArrayEquals(new int[] {0}, Widgets.getPagesNumbers());
		// Removing the page also removes its shortcut entry.
		assertNull(Widgets.getWidget(1, 0, 1));

		// page 0's only widget removed leaves the table empty; a page added then is page 1
		pager().setCurrentItem(1);
		idle();
		cellMenu(cell(1, 0), 2);
		// With no rows left, getPagesNumbers gives null rather than an empty array.
		assertNull(Widgets.getPagesNumbers());
		pageMenu(R.id.widgets_page_add);
		assertEquals(3, pager().getAdapter().getCount());
		assertArrayEquals(new int[] {1}, Widgets.getPagesNumbers());
	}

	private void start() throws Exception {
		main = Driver.open();
		Driver.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				// The current page must have a view, or cell and cellMenu would find nothing.
				return pager() != null && pager().getAdapter() != null && page(pager().getCurrentItem()).getView() != null;
			}
		});
		idle();
	}

	private ViewPager pager() {
		return (ViewPager) main.get().findViewById(R.id.pager);
	}

	private android.support.v4.app.Fragment page(int i) {
		// getFragmentById is given the pager position.
		return ((BaseViewPagerFragment.SimpleFragmentPagerAdapter) pager().getAdapter()).getFragmentById(i);
	}

	/** A cell of the page's 2x2 grid, row by row. */
	private ViewGroup cell(int page, int i) {
		// The cells are the children of wiget_host in the page's view; page is the pager position.
		return (ViewGroup) ((ViewGroup) page(page).getView().findViewById(R.id.wiget_host)).getChildAt(i);
	}

	private void pageMenu(int item) {
		// The menu button shows a PopupMenu. Its item listener is then called with the item found
		// by id, so no menu view is clicked.
		main.get().findViewById(R.id.view_pager_menu_button).performClick();
		PopupMenu menu = ShadowPopupMenu.getLatestPopupMenu();
		shadowOf(menu).getOnMenuItemClickListener().onMenuItemClick(menu.getMenu().findItem(item));
		idle();
	}

	/** Touches the cell's header and picks an entry of its menu: choose widget, add shortcut, remove. */
	private void cellMenu(ViewGroup cell, int entry) {
		cell.findViewById(R.id.widget_stub_header).performClick();
		idle();
		// The header click opens a dialog that holds the menu as a ListView, which is searched for
		// in its decor view.
		Dialog dialog = ShadowDialog.getLatestDialog();
		ListView list = find(dialog.getWindow().getDecorView());
		list.performItemClick(list.getChildAt(entry), entry, entry);
		idle();
	}

	private static ListView find(View view) {
		// Depth-first search that gives the first ListView found, or null.
		if (view instanceof ListView)
			return (ListView) view;
		if (view instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				ListView found = find(((ViewGroup) view).getChildAt(i));
				if (found != null)
					return found;
			}
		return null;
	}

	private static void idle() {
		// Runs only tasks already due; the app scan's delay needs the timed idleMainLooper used in
		// the test.
		ShadowLooper.idleMainLooper();
	}
}
