// Part of the stand-in for the Smoothie list loader library (org.lucasr.smoothie): wraps the adapter an
// AsyncListView / AsyncGridView is given, so every item view it hands out goes to the view's ItemManager.
package org.lucasr.smoothie;

import android.database.DataSetObserver;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;

class ItemLoadingAdapter implements ListAdapter {

	private final ListAdapter adapter;
	private ItemManager itemManager;

	ItemLoadingAdapter(ListAdapter adapter, ItemManager itemManager) {
		this.adapter = adapter;
		this.itemManager = itemManager;
	}

	void setItemManager(ItemManager itemManager) {
		this.itemManager = itemManager;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View view = adapter.getView(position, convertView, parent);
		if (itemManager != null && view != null) {
			itemManager.loadItem(view, adapter, position);
		}
		return view;
	}

	@Override
	public boolean areAllItemsEnabled() {
		return adapter.areAllItemsEnabled();
	}

	@Override
	public boolean isEnabled(int position) {
		return adapter.isEnabled(position);
	}

	@Override
	public void registerDataSetObserver(DataSetObserver observer) {
		adapter.registerDataSetObserver(observer);
	}

	@Override
	public void unregisterDataSetObserver(DataSetObserver observer) {
		adapter.unregisterDataSetObserver(observer);
	}

	@Override
	public int getCount() {
		return adapter.getCount();
	}

	@Override
	public Object getItem(int position) {
		return adapter.getItem(position);
	}

	@Override
	public long getItemId(int position) {
		return adapter.getItemId(position);
	}

	@Override
	public boolean hasStableIds() {
		return adapter.hasStableIds();
	}

	@Override
	public int getItemViewType(int position) {
		return adapter.getItemViewType(position);
	}

	@Override
	public int getViewTypeCount() {
		return adapter.getViewTypeCount();
	}

	@Override
	public boolean isEmpty() {
		return adapter.isEmpty();
	}
}
