// Stand-in for org.lucasr.smoothie.AsyncListView (Smoothie list loader library): a ListView whose items are
// loaded by an ItemManager (see ItemLoadingAdapter), whichever of setAdapter / setItemManager comes first.
package org.lucasr.smoothie;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ListView;
import android.widget.ListAdapter;

public class AsyncListView extends ListView {

	private ItemManager itemManager;
	private ItemLoadingAdapter loadingAdapter;

	public AsyncListView(Context context, AttributeSet attrs) {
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
