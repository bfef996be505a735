/*
 * Base for the pages shown in a pager. Each subclass reports its index, makes new instances bound
 * to a pager, and can add an app at a WidgetPosition, remove one, or draw one into a RemoteViews.
 */
package wj.app.respluginapp.ui.pages;

import android.content.Context;
import android.widget.RemoteViews;

import wj.app.respluginapp.ui.MainFragment;
import wj.app.respluginapp.ui.pagers.BaseViewPagerFragment;

public abstract class PageFragment extends MainFragment {

    public static final String PICK_WIDGET = "PICK_WIDGET";
    public static final String ARG_INDEX = "INDEX";

    /**
     * Static, so the last pager passed to newInstance is shared by every page.
     */
    protected static BaseViewPagerFragment coreFragment;

    public synchronized BaseViewPagerFragment getCoreFragment()
    {
        return coreFragment;
    }


	public abstract PageFragment newInstance(BaseViewPagerFragment coreFragment, int index);

	public abstract int getIndex();

    public abstract PageFragment addApp(String nameApp, WidgetPosition widgetPosition);

    public abstract PageFragment removeApp(String nameApp);

    public abstract void fillWidgetView(RemoteViews rv, String nameApp, Context context);


}
