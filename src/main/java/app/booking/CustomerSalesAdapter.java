/*
 * children is keyed by the group text itself, so getChildrenCount and getChild look up
 * groups.get(position) in the map. Every group string needs an entry there, or the lookup returns
 * null and the call throws NullPointerException. The adapter keeps the caller's list and map as
 * given, so a caller that changes them must call notifyDataSetChanged. Ids are plain positions and
 * hasStableIds is false, so the list does not rely on ids across changes.
 */
package app.booking;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.TextView;

import com.evvelio.bookingapp.R;

import java.util.HashMap;
import java.util.List;

/**
 * Expandable sales report: each group is a customer with its total, its children that customer's
 * order lines.
 */
public class CustomerSalesAdapter extends BaseExpandableListAdapter {
    public Context context;
    public List<String> groups;
    public HashMap<String, List<String>> children;

    public CustomerSalesAdapter(Context context, List<String> groups, HashMap<String, List<String>> children) {
        this.context = context;
        this.groups = groups;
        this.children = children;
    }

    @Override
    public int getGroupCount() {
        return groups.size();
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        return children.get(groups.get(groupPosition)).size();
    }

    @Override
    public Object getGroup(int groupPosition) {
        return groups.get(groupPosition);
    }

    @Override
    public Object getChild(int groupPosition, int childPosition) {
        return children.get(groups.get(groupPosition)).get(childPosition);
    }

    @Override
    public long getGroupId(int groupPosition) {
        return groupPosition;
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        return childPosition;
    }

    @Override
    public boolean hasStableIds() {
        return false;
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        return textView(convertView, R.layout.sales_group, parent, groups.get(groupPosition));
    }

    @Override
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
        // Children use the platform's one-line layout and groups use sales_group. Both layouts
        // need a TextView as their root view, because textView casts the inflated view.
        return textView(convertView, android.R.layout.simple_list_item_1, parent, (String) getChild(groupPosition, childPosition));
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return true;
    }

    private View textView(View convertView, int layout, ViewGroup parent, String text) {
        // A recycled convertView is reused with only its text replaced. Otherwise the layout is
        // inflated against parent without being attached, as adapter views must be.
        TextView view = (TextView) (convertView != null ? convertView : LayoutInflater.from(context).inflate(layout, parent, false));
        view.setText(text);
        return view;
    }
}
