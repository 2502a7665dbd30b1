/*
 * Lists trip POIs with name, summary, distance and a picture, reusing row views through a tagged
 * ViewHolder. The map position is read once in the constructor. Every distance is therefore
 * measured from where the map stood when the adapter was made, even after setData. Taps on a row's
 * picture area or content area are forwarded to the listener set through setOnClickViewListener,
 * with the row index and the tapped view's id.
 */
package com.synoria.map.adapters;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.synoria.CTopWnd;
import com.common.jnibean.MPoint;
import com.synoria.bean.TripPoiInfoBean;
import com.synoria.map.logics.SearchLogic;
import com.synoria.utils.Tools;
import com.synoria.worldlist.R;

import java.util.List;

public class TripOtherInfoListAdapter extends BaseAdapter {

	private List<TripPoiInfoBean> mList;
	private Context context;
	private LayoutInflater mInflater;
	private float centerx,centery;
	public TripOtherInfoListAdapter(Context c,List<TripPoiInfoBean> list) {
		mList = list;
		context = c;
		mInflater = LayoutInflater.from(c);
		MPoint point = CTopWnd.GetPosition();
	    centerx = point.x;
	    centery = point.y;
	}
	
	public void setData(List<TripPoiInfoBean> list) {
		this.mList = list;
		notifyDataSetChanged();
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder = null;
		// A new row inflates its child views and caches them in the tag; a recycled row reuses
		// them.
		if (convertView == null) {
			viewHolder = new ViewHolder();
			convertView = mInflater.inflate(R.layout.tripinfo_list_item, null);
			viewHolder.tripImg = (ImageView) convertView.findViewById(R.id.trip_img);
			viewHolder.tripName = (TextView) convertView.findViewById(R.id.trip_name);
			viewHolder.timeView = (TextView) convertView.findViewById(R.id.time);
			viewHolder.cityName = (TextView) convertView.findViewById(R.id.city_name);
			viewHolder.descView = (TextView) convertView.findViewById(R.id.desc);
			viewHolder.distanceView = (TextView) convertView.findViewById(R.id.distance);
			viewHolder.imgLayout = convertView.findViewById(R.id.trip_img_layout);
			viewHolder.contentLayout = convertView.findViewById(R.id.contentLayout);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		viewHolder.fillView(mList.get(position));
		// Listeners are replaced on each bind, so a recycled row reports its current position. The
		// listener must be set before any tap, because it is called without a null check.
		viewHolder.imgLayout.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				clickViewListener.onClick(position, v.getId());
			}
		});
		viewHolder.contentLayout.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				clickViewListener.onClick(position, v.getId());
			}
		});
		return convertView;
	}

	public class ViewHolder {
		ImageView tripImg;
		TextView tripName;
		TextView timeView;
		TextView cityName;
		TextView descView;
		View imgLayout;
		View contentLayout;
		TextView distanceView;
		
		public void fillView(TripPoiInfoBean tripInfo) {
			tripName.setText(tripInfo.name);
			// Time and city fields are always hidden in this list.
			timeView.setVisibility(View.GONE);
			cityName.setVisibility(View.GONE);
			descView.setText(tripInfo.m_strSummary);				
			String dis = SearchLogic.getInstance().getDis(tripInfo.pointx, tripInfo.pointy, centerx, centery);
			distanceView.setText(dis);
			long nPicId = tripInfo.m_lPicId;
			// Pictures load by id from the POI's package, with the file named id plus .jpg, so id
			// 42 gives 42.jpg. The density is truncated to an int, so 1.5 becomes 1. Ids of zero
			// or less show the default image.
			if (nPicId > 0) {
				String strValidImg = nPicId+".jpg";
				Bitmap bm = Tools.getZipPicByPackageId(strValidImg, tripInfo.m_nPackageId, (int)context.getResources().getDisplayMetrics().density);
				tripImg.setImageBitmap(bm);
			}else{
				tripImg.setImageDrawable(context.getResources().getDrawable(R.drawable.z_poi_image));
			}
		}
		
	}

	public int getCount() {
		// A null list shows nothing.
		return mList == null ? 0 : mList.size();
	}

	public Object getItem(int position) {
		return mList.get(position);
	}

	public long getItemId(int position) {
		return position;
	}
	
	public void setOnClickViewListener(ClickViewListener listener) {
		this.clickViewListener = listener;
	}
	
	private ClickViewListener clickViewListener; 
	
	public interface ClickViewListener {
		public void onClick(int position, int id);
	}
}
