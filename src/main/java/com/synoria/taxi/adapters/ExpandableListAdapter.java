/*
 * Feeds a two-level expandable list from group maps and parallel per-group lists of child strings,
 * and highlights one chosen child. Group i takes its title from the "txt" entry of list.get(i) and
 * its children from child_text_list.get(i), so the two lists must match in order and length.
 * setSelectedItem records the selection, and getChildView reads it when rows are next drawn. Every
 * row is inflated anew and themed through ThemeChangeLogic, which needs the context to be an
 * Activity.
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
import com.synoria.worldlist.R;

import java.util.List;
import java.util.Map;

public class ExpandableListAdapter extends BaseExpandableListAdapter {

    private Context context;
    private List<Map<String, Object>> list;
    private List<List<String>> child_text_list;
    /**
     * Holds the child index marked last; -1 means nothing has been selected yet.
     */
    int old = -1;
    /**
     * Holds the group that owns the selected child. Selection is keyed by child index alone, so
     * this group check is what stops the same index in other groups from being highlighted.
     */
    int parentPosition = -1;
    SparseBooleanArray selected;

    public ExpandableListAdapter(Context context, List<Map<String, Object>> list, List<List<String>> child_text_list) {
        this.context = context;
        this.list = list;
        this.child_text_list = child_text_list;
        selected = new SparseBooleanArray();
    }

    @Override
    public int getGroupCount() {
        return list.size();
    }

    @Override
    public int getChildrenCount(int i) {
        return child_text_list.get(i).size();
    }

    @Override
    public Object getGroup(int i) {
        return list.get(i).get("txt");
    }

    @Override
    public Object getChild(int i, int i1) {
        return child_text_list.get(i).get(i1);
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
        // The view passed in is ignored, so a new layout is built on every call.
        LinearLayout lly = (LinearLayout) LinearLayout.inflate(context, R.layout.item_group_layout, null);
        TypedArray viewTyped = ThemeChangeLogic.getViewTyped((Activity)context);
        TextView textView = (TextView) lly.findViewById(R.id.group_title);
        ImageView imageView = (ImageView) lly.findViewById(com.login.R.id.isExpand);
        if (isExpand) {
            imageView.setImageDrawable(viewTyped.getDrawable(R.styleable.myView_group_expanded_arrow));
        } else {
            imageView.setImageDrawable(viewTyped.getDrawable(R.styleable.myView_group_collapsed_arrow));
        }
        // Each group map must hold a non-null "txt" value, or toString throws.
        textView.setText(list.get(groupPos).get("txt").toString());
        return lly;
    }

    @SuppressLint("NewApi")
    @Override
    public View getChildView(int groupPos, int childPos, boolean isExpand, View view, ViewGroup viewGroup) {
        TypedArray viewTyped = ThemeChangeLogic.getViewTyped((Activity)context);
        RelativeLayout lly = (RelativeLayout) RelativeLayout.inflate(context, R.layout.item_child_layout, null);
        TextView textView = (TextView) lly.findViewById(R.id.child_text);
        // Only the selected background is ever set. Unselected rows need no reset because each row
        // is freshly inflated.
        if (selected.get(childPos) && parentPosition == groupPos) {
            lly.setBackgroundDrawable(viewTyped.getDrawable(R.styleable.myView_list_selected_bg));
        }
        textView.setText(child_text_list.get(groupPos).get(childPos));
        return lly;
    }

    @Override
    public boolean isChildSelectable(int i, int i1) {
        return true;
    }

    /**
     * Clears the previous child index before marking the new one, so at most one index is true.
     * For example, (2, 3) followed by (1, 3) leaves index 3 true with parentPosition 1, so child 3
     * of group 1 is highlighted and child 3 of group 2 is not. The list is not notified here, so
     * the highlight appears on the next redraw.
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
