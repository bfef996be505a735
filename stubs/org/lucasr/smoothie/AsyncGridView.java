// Stand-in for org.lucasr.smoothie.AsyncGridView (Smoothie list loader library): a GridView whose items are
// loaded by an ItemManager (see ItemLoadingAdapter), whichever of setAdapter / setItemManager comes first.
package org.lucasr.smoothie;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.GridView;
import android.widget.ListAdapter;

public class AsyncGridView extends GridView {

	private ItemManager itemManager;
	private ItemLoadingAdapter loadingAdapter;

	public AsyncGridView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setItemManager(ItemManager itemManager) {
		this.itemManager = itemManager;
		if (loadingAdapter != null) {
			loadingAdapter.setItemManager(itemManager);
			invalidateViews();
		}
	}

	@Override
	public void setAdapter(ListAdapter adapter) {
		loadingAdapter = adapter == null ? null : new ItemLoadingAdapter(adapter, itemManager);
		super.setAdapter(loadingAdapter);
	}
}
