/*
 * Shows the show_city layout, and a tap on its text switches the hosting SearchActivity to page 1;
 * the context must be a SearchActivity, or the cast in the click handler fails.
 */
package com.synoria.views;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.synoria.map.SearchActivity;
import com.synoria.worldlist.R;

public class ShowCityView extends LinearLayout{
	private LayoutInflater mInflater;
	private View view;
	private TextView tv_show_city;
	private String name;
	private Context context;
	
	public ShowCityView(Context context) {
		super(context);
		this.context=context;
		initView();
	}

	private void initView(){
		mInflater = LayoutInflater.from(context);
		view=mInflater.inflate(R.layout.show_city, null); 
		tv_show_city=(TextView)view.findViewById(R.id.tv_show_city);
		tv_show_city.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				((SearchActivity)context).setCurrentPage(1);
			}
		});
		addView(view);
	}
}
