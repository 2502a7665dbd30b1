/*
 * Builds ListView rows for NewTripBean entries and recycles inflated rows through a ViewHolder
 * kept in each view's tag. getView inflates or reuses a row, then fillView writes the title,
 * price, rating, review count, discount badge, locomotion label, distance and a picture read from
 * a zip path. Distances are measured from the position read from CTopWnd once in the constructor,
 * so lists passed later to setData are measured from that same point. Taps on the picture and on
 * the info block both pass SearchLogic the whole current list, converted by PoiLogic, plus the
 * tapped entry and its position.
 */
package com.synoria.map.adapters;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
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
import com.synoria.map.logics.PoiLogic;
import com.synoria.map.logics.SearchLogic;
import com.synoria.utils.Tools;
import com.synoria.worldlist.R;

import java.util.List;

public class PartnersAdapter extends BaseAdapter {

	public class ViewHolder{
		ImageView imgView;
		TextView nameView;
		TextView priceView;;
		TextView contentDescView;
		TextView distanceView;
		TextView avisTextView;
		RatingBar resRating;
		TextView resCouTextView;
		RelativeLayout llRating;
		TextView cuisineTv;
		TextView cuisineView;
		View ll_restaurant_info;
		
		public void fillView(final NewTripBean bean, final int position){
			cuisineView.setVisibility(View.VISIBLE);
			// Shows the review count followed by the localized label.
			avisTextView.setText(bean.m_nReviewNumber+context.getString(com.login.R.string.sAvis));
			// The cuisine view is reused to show the locomotion label; an unknown code yields an
			// empty string.
			String location = getLocomotionString(bean.m_nLocomotion);
			cuisineView.setText(location);
			contentDescView.setMaxLines(2);
			// A coupon of 100 hides the badge; any other value shows the reduction, e.g. 80 gives
			// "-20%".
			if(bean.m_nCoupon == 100)
			{
				resCouTextView.setVisibility(View.GONE);
			}
			else
			{
				resCouTextView.setVisibility(View.VISIBLE);
				resCouTextView.setText("-"+(100-(bean.m_nCoupon))+"%");
			}
			cuisineTv.setVisibility(View.GONE);
			resRating.setRating(bean.m_fRank);
			nameView.setText(bean.m_strTitle);
			Tools.setPrice(context, priceView, bean.m_nPrice, bean.m_nUnit, true, true, true);
			contentDescView.setText(bean.m_strSummary);
			// Distance from the entry's coordinates to the centre captured in the constructor.
			String dis = SearchLogic.getInstance().getDis(bean.m_fPtX, bean.m_fPtY, centerx, centery);
			distanceView.setText(dis);
			// The float density is truncated before it is passed to the zip picture loader, e.g.
			// 2.75 becomes 2.
			int densityDpi = (int)context.getResources().getDisplayMetrics().density;
			Bitmap bitmap = Tools.getZipPicByZipPath(bean.m_lPicId, bean.m_sZipFullPath, densityDpi);
			// On a null bitmap the image view is cleared so a recycled row shows no stale picture.
			if(bitmap != null)
			{
				imgView.setImageBitmap(bitmap);
			}
			else
			{
				imgView.setImageDrawable(null);
			}
			// Both listeners are replaced on every bind and capture this bind's bean and position,
			// so a recycled row acts on the entry it currently shows.
			imgView.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					// The cast requires the adapter to have been built with an Activity context.
					SearchLogic.getInstance().clickItemIntentLogic((Activity)context,
							PoiLogic.getInstance().newTrip2InfoBarList(mList),
							PoiLogic.getInstance().newTrip2InfoBar(bean), 1, position);
				}
			});

			ll_restaurant_info.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View view) {
					SearchLogic.getInstance().clickItemShowFullPoiInfo((Activity)context,
							PoiLogic.getInstance().newTrip2InfoBarList(mList),
							PoiLogic.getInstance().newTrip2InfoBar(bean), 1, position);
				}
			});
		}
	}

	private List<NewTripBean> mList;
	private  LayoutInflater mInflater;
	private Context context;
	private float centerx;
	private float centery;
	public PartnersAdapter(Context c, List<NewTripBean> list){
		mList = list;
		context = c;
		mInflater = LayoutInflater.from(context);
		// The reference point for every distance in the list is read only here.
		MPoint mPoint = CTopWnd.GetPosition();
		centerx = mPoint.x;
		centery = mPoint.y;
	}
	
	public void setData(List<NewTripBean> list)
	{
		mList = list;
		notifyDataSetChanged();
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View view;
		ViewHolder holder;
		// On first use the layout is inflated and its views are cached in a ViewHolder stored as
		// the tag; a reused row only reads the tag back.
		if(convertView == null)
		{
			holder = new ViewHolder();
			view = mInflater.inflate(R.layout.restaurant_list_item, null);
			holder.imgView = (ImageView)view.findViewById(R.id.img);
			holder.ll_restaurant_info = view.findViewById(R.id.ll_restaurant_info);
			holder.nameView = (TextView)view.findViewById(R.id.name);
			holder.priceView = (TextView)view.findViewById(com.login.R.id.price);
			holder.cuisineView = (TextView)view.findViewById(R.id.cuisine_tv);
			holder.contentDescView = (TextView)view.findViewById(com.login.R.id.content);
			holder.distanceView = (TextView)view.findViewById(com.login.R.id.distance);
			holder.resRating = (RatingBar)view.findViewById(R.id.hotel_rating);
			holder.resCouTextView = (TextView)view.findViewById(com.login.R.id.coupon_text);
			holder.llRating = (RelativeLayout)view.findViewById(R.id.llRating);
			holder.avisTextView = (TextView)view.findViewById(R.id.avisNum);
			holder.cuisineTv = (TextView)view.findViewById(R.id.textview_cuisine);
			view.setTag(holder);
		}
		else
		{
			view = convertView;
			holder = (ViewHolder) view.getTag();
		}
		NewTripBean bean = mList.get(position);
		holder.fillView(bean, position);
		return view;
	}
	
	@Override
	public int getCount() {
		return mList==null?0:mList.size();
	}

	@Override
	public Object getItem(int position) {
		return mList.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The position doubles as the id, so ids change whenever setData replaces the list.
		return position;
	}
	
	
	/**
	 * Looks up a string resource whose name is the prefix plus the code, e.g. 3 gives
	 * "sTripFilter3". An id of 0 is treated as missing and leaves the result empty.
	 */
	public String getLocomotionString(int locomotion)
	{
		String locoStr = "";
		String name = "sTripFilter"+locomotion;
		Resources resources = 	context.getResources();
		int id = Tools.getStringByName(resources, name, context.getPackageName());
		if(id != 0)
		{
			locoStr = context.getString(id);
		}
		return locoStr;
	}

}
