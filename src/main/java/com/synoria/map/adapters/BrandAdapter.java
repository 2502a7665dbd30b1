/*
 * Shows one row per BrandPoiTypes entry, each with a category icon and title plus up to six
 * sub-type labels. getView builds a fresh row on every call, picks the landscape or portrait
 * layout from the flag set by setBPortit, then hands the row to setTextView to fill the sub-type
 * slots. Tapping the title area or any filled label starts BrandActivity with the chosen type as
 * an extra. The Context passed in must be an Activity, because setTextView casts it to read the
 * themed label background.
 */
package com.synoria.map.adapters;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.synoria.jnibean.BrandPoiTypes;
import com.synoria.map.BrandActivity;
import com.synoria.map.logics.ThemeChangeLogic;
import com.synoria.utils.DateUtils;
import com.synoria.utils.Tools;
import com.synoria.worldlist.R;

public class BrandAdapter extends BaseAdapter{

	private LayoutInflater mInflater;
	private Context mContext;
	/**
	 * getCount reads this array's length directly, so it must not be null.
	 */
	private BrandPoiTypes[] datas;
	private boolean isDayNight;
	private Resources resources;
	private String packageName;
	/**
	 * Defaults to false, so rows use the landscape layout until setBPortit(true) is called; each
	 * getView reads it, so set it before the list is drawn.
	 */
	private boolean bPortrait;
	private int countryId;
	@SuppressLint("UseSparseArrays")
	public BrandAdapter(Context context, BrandPoiTypes[] list, int countryId){
        this.mContext = context;
        this.datas = list;

        mInflater = LayoutInflater.from(context);
		packageName = mContext.getPackageName();
		isDayNight = DateUtils.isDayNight();
		resources = context.getResources();
		this.countryId = countryId;
    }
	public void setBPortit(boolean bPortrait){
		this.bPortrait = bPortrait;
	}
    public int getCount() {
        return datas.length;
    }

    public Object getItem(int position) {
    	return datas[position];
    }

    public long getItemId(int pos) {
        return pos;
    }

    /**
     * convertView is ignored and a new row is inflated on every call, so nothing from an earlier
     * position can carry over into this row.
     */
    public View getView(final int position, View convertView, ViewGroup parent) {
		View rowView;
		if(!bPortrait){
			rowView = mInflater.inflate(R.layout.item_place_nearby_land, null);
		}else{
			rowView = mInflater.inflate(R.layout.item_place_nearby, null);
			// fewer than four sub types fit on the first line
			if(datas != null && datas[position].m_PoiTypes.length < 4){
				rowView.findViewById(R.id.middle_divider).setVisibility(View.GONE);
				rowView.findViewById(R.id.second_line).setVisibility(View.GONE);
			}
		}
    	ImageView ivTypeImg = (ImageView)rowView.findViewById(R.id.place_type_img);
 		TextView tvTypeName = (TextView)rowView.findViewById(R.id.place_type_name);

		// Only categories 3002 to 3007 have their own drawable; any other value leaves imgId at 0,
		// and the image view keeps whatever the layout declares.
		int imgId = 0;
		switch (datas[position].m_nPoiCategory)
		{
			case 3002:
				imgId = com.login.R.drawable.search_brand_sleep;
				break;
			case 3003:
				imgId = com.login.R.drawable.search_brand_eatdrink;
				break;
			case 3004:
				imgId = com.login.R.drawable.search_brand_play;
				break;
			case 3005:
				imgId = com.login.R.drawable.search_brand_shop;
				break;
			case 3006:
				imgId = com.login.R.drawable.search_brand_transport;
				break;
			case 3007:
				imgId = com.login.R.drawable.search_brand_service;
				break;
		}
		if (imgId != 0)
			ivTypeImg.setImageResource(imgId);
		final int poiType = datas[position].m_nPoiCategory;
		// A text id of 0 skips setText, so the title keeps its layout text; the id, zero or not,
		// is also stored as the title area's tag.
		int typeTextId = Tools.getPoiTypeTextId(resources, poiType, packageName);
		if (typeTextId != 0)
		    tvTypeName.setText(typeTextId);
		setTextView(rowView, datas[position].m_PoiTypes, typeTextId);
		View layoutTypeName = rowView.findViewById(R.id.place_type_layout);
		layoutTypeName.setTag(typeTextId);
 		// findViewById returns the view itself when its own id matches, so the listener goes on
 		// layoutTypeName. The click reads m_PoiTypes[0], so the entry needs at least one sub type
 		// by the time it is tapped.
 		layoutTypeName.findViewById(R.id.place_type_layout).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(mContext, BrandActivity.class);
				intent.putExtra("poiTypes", datas[position].m_PoiTypes[0]);
				mContext.startActivity(intent);				
			}
		});
		
		return rowView;
	}
   /**
    * Fills the six fixed slots in order: slot i shows poiTypes[i], gets tag i and shares one
    * listener. With 8 types, count is 6 and the last two are not shown. Slots past count, or whose
    * text id is 0, keep their layout state and get no listener.
    */
   private void setTextView(View convertView, int[] poiTypes, int mainPoiTypeText){
	    TextView view1 = convertView.findViewById(R.id.view1);
	    TextView view2 = convertView.findViewById(R.id.view2);
	    TextView view3 = convertView.findViewById(R.id.view3);
	    TextView view4 = convertView.findViewById(R.id.view4);
	    TextView view5 = convertView.findViewById(R.id.view5);
	    TextView view6 = convertView.findViewById(R.id.view6);
	    View.OnClickListener listener = new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// the tag holds the index into poiTypes
				int index = (Integer)v.getTag();
				Intent intent = new Intent(mContext, BrandActivity.class);
				intent.putExtra("poiType", poiTypes[index]);
				mContext.startActivity(intent);				
			}
		};
		// The TypedArray supplies the background for every filled slot and is recycled only after
		// the loop, so each getDrawable call has to stay above recycle.
		TypedArray typedArray = ThemeChangeLogic.getViewTyped((Activity)mContext);
	    int count = poiTypes.length > 6 ? 6 : poiTypes.length;
	    for (int i = 0; i < count; i++){
	    	int typeTextId = Tools.getPoiTypeTextId(resources, poiTypes[i], packageName);
	    	switch (i)
	    	{
	    		case 0:
	    			if (typeTextId != 0)
	    			{
	    				view1.setTag(0);
	    				view1.setText(typeTextId);
	    				view1.setClickable(true);
	    			    view1.setBackgroundDrawable(typedArray.getDrawable(R.styleable.myView_list_item_bg_theme));
	    			    view1.setOnClickListener(listener);
	    			}
	    			break;
	    		case 1:
	    			if (typeTextId != 0)
	    			{
	    				view2.setTag(1);
	    				view2.setText(typeTextId);
	    				view2.setClickable(true);
	    			    view2.setBackgroundDrawable(typedArray.getDrawable(R.styleable.myView_list_item_bg_theme));
	    				view2.setOnClickListener(listener);
	    			}
	    			break;
	    		case 2:
	    			if (typeTextId != 0)
	    			{
	    				view3.setTag(2);
	    				view3.setText(typeTextId);
	    				view3.setClickable(true);
	    			    view3.setBackgroundDrawable(typedArray.getDrawable(R.styleable.myView_list_item_bg_theme));
	    				view3.setOnClickListener(listener);
	    			}
	    			break;
	    		case 3:
	    			if (typeTextId != 0)
	    			{
	    				view4.setTag(3);
	    				view4.setText(typeTextId);
	    				view4.setClickable(true);
	    			    view4.setBackgroundDrawable(typedArray.getDrawable(R.styleable.myView_list_item_bg_theme));
	    				view4.setOnClickListener(listener);
	    			}
	    			break;
	    		case 4:
	    			if (typeTextId != 0)
	    			{
	    				view5.setTag(4);
	    				view5.setText(typeTextId);
	    				view5.setClickable(true);
	    			    view5.setBackgroundDrawable(typedArray.getDrawable(R.styleable.myView_list_item_bg_theme));
	    			    view5.setOnClickListener(listener);
	    			}
	    			break;
	    		case 5:
	    			if (typeTextId != 0)
	    			{
	    				view6.setTag(5);
	    				view6.setText(typeTextId);
	    				view6.setClickable(true);
	    			    view6.setBackgroundDrawable(typedArray.getDrawable(R.styleable.myView_list_item_bg_theme));
	    			    view6.setOnClickListener(listener);
	    			}
	    			break;
	    	}
	    }
	    typedArray.recycle();
   }
}
