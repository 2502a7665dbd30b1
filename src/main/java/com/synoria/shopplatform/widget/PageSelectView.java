/*
 * Builds a horizontal row of page indicator views, one inflated per page, with at most one marked
 * selected. setPageCount rebuilds the row and records the selected slot in prePosition.
 * setSelectIndex then moves the selection by deselecting that slot and selecting the new one.
 */
package com.synoria.shopplatform.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import java.util.ArrayList;
import java.util.List;

public class PageSelectView extends LinearLayout {
    private LayoutInflater mInflater;
    private List<View> viewList = new ArrayList<View>();
    /**
     * Index of the selected view in viewList. It is reset by setPageCount and updated only after a
     * successful setSelectIndex.
     */
    private int prePosition = 0;

    public PageSelectView(Context context) {
        super(context);
        mInflater = LayoutInflater.from(context);
    }

    public PageSelectView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mInflater = LayoutInflater.from(context);
    }

    public PageSelectView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        mInflater = LayoutInflater.from(context);
    }

    /**
     * Needs a prior setPageCount. An out-of-range index throws inside the try and is ignored, so
     * prePosition keeps its old value.
     */
    public void setSelectIndex(int index) {
        try {
            viewList.get(prePosition).setSelected(false);
            viewList.get(index).setSelected(true);
            prePosition = index;
        } catch (Exception e) {
        }
    }

    /**
     * A selectIndex outside 0..pageCount-1 selects nothing and leaves prePosition at 0. For
     * example, pageCount 3 with selectIndex 1 selects only the middle view and sets prePosition to
     * 1.
     */
    public void setPageCount(int pageCount, int LayoutId, int selectIndex) {
        viewList.clear();
        removeAllViews();
        prePosition = 0;
        for (int i = 0; i < pageCount; i++) {
            // Inflating with a null root ignores the layout's own root LayoutParams, so addView
            // applies LinearLayout defaults.
            View view = mInflater.inflate(LayoutId, null);
            if (i == selectIndex) {
                view.setSelected(true);
                prePosition = i;
            } else {
                view.setSelected(false);
            }
            addView(view);
            viewList.add(i, view);
        }
    }
}
