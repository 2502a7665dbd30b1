/*
 * Keeps one RecyclerView item view and caches its children by id, so rebinding the holder searches
 * the view tree once per id.
 */
package com.synoria.shopplatform.ui.views.RecyclerView;

import android.support.v7.widget.RecyclerView;
import android.util.SparseArray;
import android.view.View;

import java.io.Serializable;

public class SuperViewHolder extends RecyclerView.ViewHolder implements Serializable {

    private SparseArray<View> views;
    public SuperViewHolder(View itemView) {
        super(itemView);
        views = new SparseArray<>();
    }

    public <T extends View> T getView(int viewId){
        View view = views.get(viewId);
        // A null lookup is cached too, so a missing id is searched again on each call.
        if (view == null){
            view = itemView.findViewById(viewId);
            views.put(viewId,view);
        }
        return (T) view;
    }
}
