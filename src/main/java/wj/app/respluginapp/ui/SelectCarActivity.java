/*
 * Hosts a pick-car fragment in the RootView container; on destroy, it unbinds drawables under that
 * container and requests garbage collection.
 */
package wj.app.respluginapp.ui;

import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;

import wj.app.main.R;

public class SelectCarActivity extends BaseActivity
{
	// -----------------------------
	// Overriding methods 
	// -----------------------------
	@Override
	protected void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_select_car);
		
		FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
		// replace drops any fragment already in the container, so a recreated activity still shows
		// one instance.
		transaction.replace(R.id.RootView, PickCarFragment.instance(false));
		transaction.commitAllowingStateLoss();
	}

	@Override
	public void onDestroy()
	{
		super.onDestroy();
		// Runs after super.onDestroy, while the content views can still be found by id.
		Utils.unbindDrawables(findViewById(R.id.RootView));
		System.gc();
	}
	
}
