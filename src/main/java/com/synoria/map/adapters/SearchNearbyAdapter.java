/*
 * Shows nearby search results as an icon plus a name, with the matched characters highlighted in
 * the theme's colour. The holder pattern reuses row views, and setData swaps the list in and
 * refreshes.
 */
package com.synoria.map.adapters;

import android.app.Activity;
import android.content.Context;
import android.content.res.TypedArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.common.jnibean.SearchResultItem;
import com.synoria.map.logics.SearchLogic;
import com.synoria.map.logics.ThemeChangeLogic;
import com.synoria.utils.Tools;
import com.synoria.worldlist.R;

import java.util.List;

public class SearchNearbyAdapter extends BaseAdapter {

	private LayoutInflater mInflater;
	private Context mContext;
	private List<SearchResultItem> mList;

	public SearchNearbyAdapter(Context context, List<SearchResultItem> list) {
		this.mContext = context;
		this.mList = list;
		mInflater = LayoutInflater.from(mContext);
	}

	public void setData(List<SearchResultItem> list) {
		this.mList = list;
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return mList == null ? 0 : mList.size();
	}

	@Override
	public Object getItem(int location) {
		return mList.get(location);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		HolderView holderView;
		// Reuse depends only on convertView being non-null; the adapter has a single view type, so
		// its tag is always a HolderView.
		if(convertView == null){
			holderView = new HolderView();
			convertView = mInflater.inflate(R.layout.search_nearby_list_item, null);
			holderView.imgView = (ImageView)convertView.findViewById(R.id.image_icon);
			holderView.nameView = (TextView)convertView.findViewById(R.id.nearby_name);
			convertView.setTag(holderView);
		}else{
			holderView = (HolderView) convertView.getTag();
		}
		// No bounds check; ListView only asks for positions below getCount.
		holderView.fillView(mList.get(position));
		return convertView;
	}
	
	class HolderView 
	{
		public TextView nameView;
		public ImageView imgView;
		public void fillView(SearchResultItem item){
			
			if(item.m_strBeginImageName != null && item.m_strBeginImageName.length() > 0)
			{
				// The drawable is resolved by name at runtime; getIdentifier returns 0 when no
				// drawable has that name.
				int beginImageId = mContext.getResources().getIdentifier(Tools.convertPicName(item.m_strBeginImageName), "drawable", mContext.getPackageName());
				
				imgView.setImageResource(beginImageId);
			}
			else
			{
				// The icon is cleared so that a recycled row does not keep the previous item's
				// image.
				imgView.setImageDrawable(null);
			}
			
			// mContext must be an Activity. The colour defaults to opaque blue, 0xff0000ff, if the
			// theme lacks it, and the TypedArray is recycled once the colour has been read.
			TypedArray typedArray = ThemeChangeLogic.getViewTyped((Activity)mContext);
			int hl_text_color = typedArray.getColor(R.styleable.myView_search_highlight_color, 0xff0000ff);
			nameView.setText(SearchLogic.getInstance().highLight(item.m_strResultText, item.m_arrHighLightPos, hl_text_color));
			typedArray.recycle();
		
		}
	}

}
