/*
 * Backs a grid of installed apps with AppModel items. setData replaces the contents, and getView
 * inflates or reuses a cell but sets only its label. The cell's ItemViewHolder tag is what
 * AppGridLoader later reads to put the icon in place. removeByName drops entries whose package
 * name matches, ignoring case.
 */
package wj.app.respluginapp.ui.pages.adapters;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Collection;

import wj.app.main.R;
import wj.app.respluginapp.nulec.maintenance.installedapps.AppModel;

public class AppGridAdapter extends ArrayAdapter<AppModel> {

	private final LayoutInflater mInflater;

	
	public AppGridAdapter(Context context) {
		// getView below inflates its own cell layout instead of this one.
		super(context, android.R.layout.simple_list_item_2);
		mInflater = LayoutInflater.from(context);
	}

	/**
	 * Child views of one cell, kept as the cell's tag so reuse skips findViewById and the icon
	 * loader can reach the ImageView.
	 */
	public static class ItemViewHolder {
		public ImageView icon;
		public TextView  app_name;
	}

	public void setData(ArrayList<AppModel> data) {
		clear();
		// A null list just leaves the adapter empty.
		if (data != null) {
			addAll(data);
		}
	}

	@Override
	@TargetApi(Build.VERSION_CODES.HONEYCOMB)
	public void addAll(Collection<? extends AppModel> items) {
		// ArrayAdapter.addAll exists only from API 11, so older devices add the items one by one.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
			super.addAll(items);
		} else {
			for (AppModel item : items) {
				super.add(item);
			}
		}
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ItemViewHolder holder;
		// A recycled view without a holder tag is inflated again like a new one.
		if (convertView == null || convertView.getTag() == null) {
			holder = new ItemViewHolder();
			convertView = mInflater.inflate(R.layout.item_grid_installed_apps, null);
			holder.icon = (ImageView) convertView.findViewById(R.id.iv_icon);
			holder.app_name = (TextView) convertView.findViewById(R.id.tv_app_name);
			convertView.setTag(holder);
		} else {
			holder = (ItemViewHolder) convertView.getTag();
		}
		AppModel item = getItem(position);

		// The icon is filled in later by the loader
		holder.icon.setImageDrawable(null);
		holder.app_name.setText(item.getLabel());

		return convertView;
	}

	public void removeByName(String appName) {
		AppModel app;
		for ( int i = 0; i < getCount(); i++) {
			app = getItem(i);
			if (app.getApplicationPackageName().equalsIgnoreCase(appName))
				remove(app);
		}
	}

}
