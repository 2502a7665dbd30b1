/*
 * Lists trip recommendations as rows showing title, price, rating, review count, discount badge,
 * locomotion label, summary, distance and a thumbnail taken from a zip. Distances are measured
 * from the map position captured once in the constructor, so later map moves do not change them.
 * Each row's ViewHolder is kept as its tag and refilled on every bind. Tapping the image opens an
 * item intent, and tapping the info area opens full POI info. Both receive the whole list
 * converted to info-bar entries and the tapped index.
 */
package com.synoria.map.adapters;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.common.jnibean.MPoint;
import com.synoria.CTopWnd;
import com.synoria.bean.NewTripBean;
import com.synoria.map.bean.FilterConditionBean;
import com.synoria.map.logics.PoiLogic;
import com.synoria.map.logics.SearchLogic;
import com.synoria.utils.Tools;
import com.synoria.worldlist.R;

import java.util.List;

public class RecommendAdapter extends BaseAdapter {
	private Context context;
	private LayoutInflater mInflater;
	private List<NewTripBean> mList;
	private float centerx;
	private float centery;
	private FilterConditionBean filterBean;

	public RecommendAdapter(Context c, List<NewTripBean> list,FilterConditionBean fcb) {
		this.mList = list;
		this.context = c;
		mInflater = LayoutInflater.from(c);
		// The center is taken only here; setData does not update it.
		MPoint point = CTopWnd.GetPosition();
		centerx = point.x;
		centery = point.y;
		this.filterBean = fcb;
	}

	public void setData(List<NewTripBean> list,FilterConditionBean fcb) {
		mList = list;
		notifyDataSetChanged();
		filterBean = fcb;
	}

	public int getCount() {
		return mList==null?0:mList.size();
	}

	public Object getItem(int position) {
		return mList.get(position);
	}

	public long getItemId(int position) {
		return position;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		// A new row looks up its child views once and keeps them in a ViewHolder tag, and a
		// recycled row reuses that holder. Some ids come from com.login.R, the others from the
		// local R.
		if (null == convertView) {
			holder = new ViewHolder();
			convertView = mInflater.inflate(R.layout.restaurant_list_item, null);
			holder.imgView = (ImageView) convertView.findViewById(R.id.img);
			holder.ll_restaurant_info = convertView.findViewById(R.id.ll_restaurant_info);
			holder.nameView = (TextView) convertView.findViewById(R.id.name);
			holder.priceView = (TextView) convertView.findViewById(com.login.R.id.price);
			holder.cuisineView = (TextView) convertView.findViewById(R.id.cuisine_tv);
			holder.contentDescView = (TextView) convertView.findViewById(com.login.R.id.content);
			holder.distanceView = (TextView) convertView.findViewById(com.login.R.id.distance);
			holder.resRating = (RatingBar)convertView.findViewById(R.id.hotel_rating);
			holder.resCouTextView = (TextView) convertView.findViewById(com.login.R.id.coupon_text);
			holder.llRating = (RelativeLayout) convertView.findViewById(R.id.llRating);
			holder.avisTextView = (TextView) convertView.findViewById(R.id.avisNum);
	        holder.cuisineTv = (TextView) convertView.findViewById(R.id.textview_cuisine);

			
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		holder.fillView(mList.get(position),position);

		return convertView;
	}
	

	/**
	 * Builds the resource name "sTripFilter" followed by the number, so locomotion 3 gives
	 * "sTripFilter3", and resolves it with Tools.getStringByName. An id of 0 means no such string
	 * exists, and the label is empty.
	 */
	public String getLocomotionString(int locomotion)
	{
		String stringId = "sTripFilter"+locomotion;
		int strId = Tools.getStringByName(context.getResources(), stringId, context.getPackageName());
		if(strId!=0){
			return context.getString(strId);
		}
		return "";
	}



	public class ViewHolder {

		ImageView imgView;
		TextView nameView;
		TextView priceView;
		TextView cuisineView;
		TextView contentDescView;
		TextView distanceView;
		RatingBar resRating;
		TextView resCouTextView;
		RelativeLayout llRating;
		TextView avisTextView;
		TextView cuisineTv;
		View ll_restaurant_info;

		public void fillView(final NewTripBean ntb,final int position) {
			
			cuisineView.setVisibility(View.VISIBLE);
			// The review count text is the number followed by the localized sAvis string.
			avisTextView.setText(ntb.m_nReviewNumber+context.getString(com.login.R.string.sAvis));
			
			String locomotionString = getLocomotionString(ntb.m_nLocomotion);
			cuisineView.setText(locomotionString);
	        cuisineTv.setVisibility(View.GONE);

			contentDescView.setMaxLines(2);
			
			
			// m_nCoupon is treated as the percent of full price paid. A value of 100 hides the
			// badge, and 85 shows "-15%".
			if(ntb.m_nCoupon==100){
				resCouTextView.setVisibility(View.GONE);
			}else {
				resCouTextView.setVisibility(View.VISIBLE);
				resCouTextView.setText("-"+(100-ntb.m_nCoupon)+"%");
			}
			
			resRating.setRating(ntb.m_fRank);
			nameView.setText(ntb.m_strTitle);
			Tools.setPrice(context, priceView, ntb.m_nPrice, ntb.m_nUnit,
					true, true, true);
			contentDescView.setText(ntb.m_strSummary);

			// Distance from the item's point to the center captured in the constructor, formatted
			// by SearchLogic.
			String dis = SearchLogic.getInstance().getDis(ntb.m_fPtX, ntb.m_fPtY,
					centerx, centery);
			distanceView.setText(dis);
			Bitmap ico = Tools.getZipPicByZipPath(ntb.m_lPicId, ntb.m_sZipFullPath,
					(int) context.getResources().getDisplayMetrics().density);
			// A missing picture clears the image, so a recycled row doesn't keep the previous
			// item's thumbnail.
			if (null != ico) {
				imgView
						.setImageBitmap(ico);
			} else {
				imgView.setImageDrawable(null);
			}
			// Listeners are replaced on every bind and capture this row's bean and position. The
			// context is cast to Activity. On each tap, the whole current list is converted to
			// info-bar entries.
			imgView.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					if (null != mList && mList.size() > 0) {
						SearchLogic.getInstance().clickItemIntentLogic((Activity) context,
								PoiLogic.getInstance().newTrip2InfoBarList(mList), 
								PoiLogic.getInstance().newTrip2InfoBar(ntb), 1, position);
					}		
				}
			});
			// The info area works like the image, except that it calls clickItemShowFullPoiInfo
			// instead of clickItemIntentLogic.
			ll_restaurant_info.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (null != mList && mList.size() > 0) {
						SearchLogic.getInstance().clickItemShowFullPoiInfo((Activity) context,
								PoiLogic.getInstance().newTrip2InfoBarList(mList),
								PoiLogic.getInstance().newTrip2InfoBar(ntb), 1, position);
					}
				}
			});
		}
	}
}
