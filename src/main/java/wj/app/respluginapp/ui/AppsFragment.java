/*
 * Abstract base fragment whose subclasses add or remove apps by id, each returning an
 * AppsFragment.
 */
package wj.app.respluginapp.ui;

public abstract class AppsFragment extends BaseFragment {
    abstract public AppsFragment addApp(String id);
    abstract public AppsFragment removeApp(String id);
    public BaseActivity getBaseActivity() {
        return (BaseActivity)getActivity();
    }
}
