package com.synoria.utils;

import android.util.SparseArray;
import android.view.View;

import com.synoria.worldlist.R;

/**
 * Finds a child view by id and remembers it on the parent, so repeated lookups while a view is
 * rebound skip findViewById. The cache sits under its own tag key, leaving the parent's plain tag
 * free for the callers' own holders.
 */
public class ViewHolder {

    /**
     * Returns null when the parent is null or has no child with that id; a miss is not cached.
     */
    @SuppressWarnings("unchecked")
    public static <T extends View> T get(View view, int id) {
        if (view == null) {
            return null;
        }
        SparseArray<View> viewHolder = (SparseArray<View>) view.getTag(R.id.view_holder_cache);
        if (viewHolder == null) {
            viewHolder = new SparseArray<View>();
            view.setTag(R.id.view_holder_cache, viewHolder);
        }
        View childView = viewHolder.get(id);
        if (childView == null) {
            childView = view.findViewById(id);
            if (childView != null) {
                viewHolder.put(id, childView);
            }
        }
        return (T) childView;
    }
}
