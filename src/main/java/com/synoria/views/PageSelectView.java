/*
 * Shows a row of page indicator items with one item selected. setPageCount rebuilds the row, one
 * inflated item per page, and selects the first item. setSelectIndex then moves the selection by
 * deselecting the item at prePosition and selecting the item at the new position.
 */
package com.synoria.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import com.synoria.worldlist.R;

import java.util.ArrayList;
import java.util.List;

public class PageSelectView  extends LinearLayout{
    private List<View> viewList = new ArrayList<View>();
    private LayoutInflater mInflater;
    private int prePosition = 0 ;
    public PageSelectView(Context context) {
        super(context);
        mInflater = LayoutInflater.from(context);
    }

    public PageSelectView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mInflater = LayoutInflater.from(context);
    }

    public PageSelectView(Context context,AttributeSet attrs,int defStyle){
        super(context, attrs,defStyle);
        mInflater = LayoutInflater.from(context);
    }

    /**
     * Any out-of-range index is swallowed by the catch. If position is out of range after a valid
     * prePosition, the old item has already been deselected, so no item stays selected and
     * prePosition keeps its old value. With an empty list nothing changes.
     */
    public void setSelectIndex(int position){
        try {
            viewList.get(prePosition).setSelected(false);
            viewList.get(position).setSelected(true);
            prePosition = position;
        } catch (Exception e) {
        }

    }
    /**
     * Removes any existing items before building count new ones. When isLarge is false, each item
     * hides view_circle and shows view_small_circle, and when it is true the layout's own
     * visibility is kept. A count of 0 leaves the row empty.
     */
    public void setPageCount(int count, boolean isLarge){
        viewList.clear();
        removeAllViews();
        prePosition = 0;
        for(int i=0; i<count;i++){
            View item = mInflater.inflate(R.layout.item_page_select_view, null);
            if (!isLarge) {
                item.findViewById(R.id.view_circle).setVisibility(GONE);
                item.findViewById(R.id.view_small_circle).setVisibility(VISIBLE);
            }
            if(i==0)
                item.setSelected(true);
            else{
                item.setSelected(false);
            }
            addView(item);
            // Inserting at i is the same as appending, because the list holds exactly i items at
            // this point.
            viewList.add(i, item);
        }
    }

    /**
     * Does the same rebuild, but inflates each item from the caller's layout resource res, with no
     * circle handling.
     */
    public void setPageCount(int count, int res){
        viewList.clear();
        removeAllViews();
        prePosition = 0;
        for(int i=0; i<count;i++){
            View item = mInflater.inflate(res, null);
            if(i==0)
                item.setSelected(true);
            else{
                item.setSelected(false);
            }
            addView(item);
            viewList.add(i, item);
        }
    }

}
