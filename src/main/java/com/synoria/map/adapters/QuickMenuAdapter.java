/*
 * Feeds a list or grid of quick-menu entries, each an icon and a title at the same index. Every
 * row is restyled from the current theme's attributes each time it is bound.
 */
package com.synoria.map.adapters;

import android.app.Activity;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.synoria.map.logics.ThemeChangeLogic;
import com.synoria.worldlist.R;

import java.util.List;

public class QuickMenuAdapter extends BaseAdapter {
	
	private Context context;
	private LayoutInflater mInflater;
	private List<String> titles;
	private List<Integer> imgs;

	public QuickMenuAdapter(Context c, List<String> titles,
			List<Integer> images) {
		this.titles = titles;
		this.imgs = images;
		this.context = c;
		mInflater = LayoutInflater.from(c);
	}

	public int getCount() {
		// The image list sets the row count. The title list must hold at least as many entries,
		// since getView reads both at the same position.
		return imgs == null ? 0 : imgs.size();
	}

	public Object getItem(int position) {
		return null;
	}

	public long getItemId(int position) {
		return 0;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		View item = convertView;
		if (item == null) {
			item = mInflater.inflate(R.layout.quickmenu_item, null);
		}
		
		// The context is cast to Activity, so the adapter must be built with an Activity. Theme
		// attributes are read again on every bind, so a reused row picks up a theme change. attr
		// is recycled only after all values are read.
		TypedArray attr =ThemeChangeLogic.getViewTyped((Activity)context);
		item.findViewById(R.id.ll_quickmenu).setBackground(attr.getDrawable(R.styleable.myView_panel_bg));
		item.findViewById(R.id.quickmenu_item_layout).setBackground(attr.getDrawable(R.styleable.myView_list_item_bg_theme));
		TextView textView = (TextView) item.findViewById(R.id.ItemText);
		textView.setTextColor(attr.getColor(R.styleable.myView_primary_text_color, Color.BLACK));
		ImageView imageView = (ImageView) item.findViewById(R.id.ItemImage);
		textView.setText(titles.get(position));
		imageView.setImageResource(imgs.get(position));
		attr.recycle();
		return item;
	}
	
	/**
	 * Rebinding the visible rows reapplies the current theme's backgrounds and text color, because
	 * getView reads them on every call.
	 */
	public void reSetColor(){
		notifyDataSetChanged();
	}

}
