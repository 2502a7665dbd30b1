/*
 * Generic ViewPager adapter that turns a list of items into one view per page. Subclasses build
 * each page in newView and are told in onDestroyItem when it is removed. instantiateItem adds the
 * built view to the container and returns the view itself as the page key, which isViewFromObject
 * matches by identity.
 */
package com.synoria.shopplatform.ui.adapter;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

/**
 * 通用的ViewPager Adapter
 */
public abstract class BasePagerAdapter<T> extends PagerAdapter {

    private List<T> items = new ArrayList<>();

    /**
     * 设置列表数据
     */
    public void setItems(List<T> items) {
        // Keeps the caller's list without copying; a null list gives a count of zero.
        this.items = items;
        notifyDataSetChanged();
    }

    /**
     * 创建 View，由子类具体实现
     */
    public abstract View newView(Context context, int pos, T item);

    @Override
    public int getCount() {
        return items == null ? 0 : items.size();
    }

    /**
     * 获取项
     */
    public T getItem(int pos) {
        // Throws for a position outside the list or when the list is null, so callers check
        // against getCount first, as destroyItem does.
        return items.get(pos);
    }

    @Override
    public Object instantiateItem(ViewGroup container, int pos) {
        T item = getItem(pos);
        View view = newView(container.getContext(), pos, item);
        container.addView(view);
        return view;
    }

    /**
     * 当销毁 View 时调用
     */
    public abstract void onDestroyItem(int pos, T item, View view);

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        View view = (View) object;
        container.removeView(view);
        // The view is removed before the subclass hook runs; the item is null when position no
        // longer indexes the current list.
        T item = position >= 0 && position < getCount() ? getItem(position) : null;
        onDestroyItem(position, item, view);
    }

    @Override
    public boolean isViewFromObject(View view, Object obj) {
        return view == obj;
    }
}
