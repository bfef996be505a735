/*
 * Feeds a list of Parent groups, each with its Child commands, to an ExpandableListView. Counts
 * and items are read straight from the list passed to the constructor, which is kept rather than
 * copied, so changes to that list show up after notifyDataSetChanged.
 */
package wj.app.voice;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.TextView;

import java.util.ArrayList;

/**
 * Adapter of the voice command help list: each group shows its name, each child shows its two
 * lines (phrase and meaning). Rows use the platform's expandable list item layouts.
 */
public class ExpListAdapter extends BaseExpandableListAdapter {

	private LayoutInflater inflater;

	private ArrayList<Parent> groups;

	public ExpListAdapter(Context context, ArrayList<Parent> groups) {
		this.inflater = LayoutInflater.from(context);
		this.groups = groups;
	}

	@Override
	public int getGroupCount() {
		return groups.size();
	}

	@Override
	public int getChildrenCount(int groupPosition) {
		// Every Parent must have a children list, even an empty one; a group whose list was never
		// set makes this line throw.
		return groups.get(groupPosition).getChildren().size();
	}

	@Override
	public Parent getGroup(int groupPosition) {
		return groups.get(groupPosition);
	}

	@Override
	public Child getChild(int groupPosition, int childPosition) {
		return groups.get(groupPosition).getChildren().get(childPosition);
	}

	@Override
	public long getGroupId(int groupPosition) {
		// The ids are positions, which is why hasStableIds returns false below.
		return groupPosition;
	}

	@Override
	public long getChildId(int groupPosition, int childPosition) {
		// Child ids repeat across groups, because they are only positions within their group.
		return childPosition;
	}

	@Override
	public boolean hasStableIds() {
		return false;
	}

	@Override
	public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
		if (convertView == null) {
			// Each row is inflated once and then recycled through convertView; the text is
			// rewritten on every call so a reused row never shows stale content.
			convertView = inflater.inflate(android.R.layout.simple_expandable_list_item_1, parent, false);
		}
		((TextView) convertView.findViewById(android.R.id.text1)).setText(getGroup(groupPosition).getName());
		return convertView;
	}

	@Override
	public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = inflater.inflate(android.R.layout.simple_expandable_list_item_2, parent, false);
		}
		Child child = getChild(groupPosition, childPosition);
		((TextView) convertView.findViewById(android.R.id.text1)).setText(child.getText1());
		((TextView) convertView.findViewById(android.R.id.text2)).setText(child.getText2());
		return convertView;
	}

	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		// Children cannot be selected; the list is for reading only.
		return false;
	}
}
