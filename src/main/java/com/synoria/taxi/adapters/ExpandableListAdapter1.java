/*
 * Feeds a two-level expandable category list from CategoryRsp groups and a parallel list of child
 * category lists, and highlights one chosen child. Group i is titled from
 * groupList.get(i).getName() and lists childList.get(i), so both lists must match in order and
 * length. setSelectedItem stores the choice, and getChildView applies it when rows are redrawn.
 * Rows are inflated fresh each time and themed through ThemeChangeLogic, which casts the context
 * to Activity.
 */
package com.synoria.taxi.adapters;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.res.TypedArray;
import android.util.SparseBooleanArray;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.synoria.map.logics.ThemeChangeLogic;
import com.synoria.shopplatform.bean.CategoryRsp;
import com.synoria.worldlist.R;

import java.util.List;

public class ExpandableListAdapter1 extends BaseExpandableListAdapter {

    private Context context;
    private List<CategoryRsp> groupList;
    private List<List<CategoryRsp>> childList;
    /**
     * Last child index marked; -1 until the first selection.
     */
    int old = -1;
    /**
     * The group of the selected child. The boolean array is keyed only by child index, so this
     * value limits the highlight to one group.
     */
    int parentPosition = -1;
    SparseBooleanArray selected;

    public ExpandableListAdapter1(Context context, List<CategoryRsp> groupList, List<List<CategoryRsp>> childList) {
        this.context = context;
        this.groupList = groupList;
        this.childList = childList;
        selected = new SparseBooleanArray();
    }

    @Override
    public int getGroupCount() {
        return groupList.size();
    }

    @Override
    public int getChildrenCount(int i) {
        return childList.get(i).size();
    }

    @Override
    public Object getGroup(int i) {
        // Groups expose only their name, while getChild returns the whole CategoryRsp.
        return groupList.get(i).getName();
    }

    @Override
    public Object getChild(int i, int i1) {
        return childList.get(i).get(i1);
    }

    @Override
    public long getGroupId(int i) {
        return i;
    }

    @Override
    public long getChildId(int i, int i1) {
        return i1;
    }

    @Override
    public boolean hasStableIds() {
        return true;
    }

    @Override
    public View getGroupView(int groupPos, boolean isExpand, View view, ViewGroup viewGroup) {
        // The convertView argument is not reused, so each call builds a new group row.
        LinearLayout lly = (LinearLayout) LinearLayout.inflate(context, R.layout.item_group_layout, null);
        TypedArray viewTyped = ThemeChangeLogic.getViewTyped((Activity)context);
        TextView textView = (TextView) lly.findViewById(R.id.group_title);
        ImageView imageView = (ImageView) lly.findViewById(com.login.R.id.isExpand);
        if (isExpand) {
            imageView.setImageDrawable(viewTyped.getDrawable(R.styleable.myView_group_expanded_arrow));
        } else {
            imageView.setImageDrawable(viewTyped.getDrawable(R.styleable.myView_group_collapsed_arrow));
        }
        textView.setText(groupList.get(groupPos).getName());
        return lly;
    }

    @SuppressLint("NewApi")
    @Override
    public View getChildView(int groupPos, int childPos, boolean isExpand, View view, ViewGroup viewGroup) {
        TypedArray viewTyped = ThemeChangeLogic.getViewTyped((Activity)context);
        View lly = RelativeLayout.inflate(context, R.layout.item_child_layout, null);
        TextView textView = (TextView) lly.findViewById(R.id.child_text);
        // Only the highlighted case sets a background; rows are never recycled here, so others
        // start unmarked.
        if (selected.get(childPos) && parentPosition == groupPos) {
            lly.setBackgroundDrawable(viewTyped.getDrawable(R.styleable.myView_list_selected_bg));
        }
        textView.setText(childList.get(groupPos).get(childPos).getName());
        return lly;
    }

    @Override
    public boolean isChildSelectable(int i, int i1) {
        return true;
    }

    /**
     * Unmarks the previous index and marks the new one, keeping a single true entry. For example,
     * (0, 5) then (3, 2) clears 5, sets 2 and moves parentPosition to 3. No notify happens here,
     * so the caller's redraw shows the change.
     */
    public void setSelectedItem(int group, int index) {
        parentPosition = group;
        if (old != -1) {
            selected.put(old, false);
        }
        selected.put(index, true);
        old = index;
    }


}
