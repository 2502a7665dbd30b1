/*
 * Binds nearby online photos to list rows showing the summary, comment count, time, description,
 * distance from the map centre, read and like counts, rating and a thumbnail with a video marker.
 * The map centre is captured once in the constructor. A description with neither content nor
 * address is resolved by posting to CommonApplication.zorroHandler, which stores the address on
 * the bean and sends it to mHandler. mHandler writes the address only if the target view still
 * carries the same position tag. addDatas either appends a page or replaces the list, and taps
 * hand the converted list to SearchLogic.
 */
package com.synoria.map.adapters;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.TextView;

import com.synoria.CTopWnd;
import com.common.jnibean.MPoint;
import com.synoria.map.bean.OnlinePhotoBean;
import com.synoria.shopplatform.bean.PhotoInfo;
import com.synoria.map.logics.PoiLogic;
import com.synoria.map.logics.SearchLogic;
import com.synoria.utils.DateUtils;
import com.common.CommonApplication;
import com.synoria.utils.SynoriaApplication;
import com.synoria.utils.Tools;
import com.synoria.worldlist.R;
import com.lidroid.xutils.BitmapUtils;

import java.util.List;

public class OnlinePhotoAdapter extends BaseAdapter{
	
	
	private List<OnlinePhotoBean> mList;
	private LayoutInflater mInflater;
	private Context mContext;
	private BitmapUtils bitmapUtils;
	private float centerx;//屏幕中心位置经度
	private float centery;//屏幕中心位置纬度
	/**
	 * The list is kept by reference, and addDatas changes it in place, so it must be a mutable
	 * list. The placeholders follow the day or night mode in force at construction time.
	 */
	public OnlinePhotoAdapter(Context context, List<OnlinePhotoBean> list) {
		this.mContext = context;
		mInflater = LayoutInflater.from(context);;
		MPoint centerMap = CTopWnd.GetPosition();
		
		this.mList = list;	
		bitmapUtils=new BitmapUtils(context,Tools.getCachePath(context.getExternalFilesDir(null).getAbsolutePath() + "/photo/"));
		if(DateUtils.isDayNight()){
			bitmapUtils.configDefaultLoadingImage(R.drawable.poiphoto_loading_s);
			bitmapUtils.configDefaultLoadFailedImage(R.drawable.poiphoto_loading_s);
		}else{
			bitmapUtils.configDefaultLoadingImage(R.drawable.poiphoto_loading_s_night);
			bitmapUtils.configDefaultLoadFailedImage(R.drawable.poiphoto_loading_s_night);
		}		
		centerx = centerMap.x;
		centery = centerMap.y;	
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		final HolderView holder;
		// A recycled view without a tag is treated like a missing one and rebuilt with a new
		// holder.
		if(convertView==null||convertView.getTag()==null){
			holder = new HolderView();
			convertView = mInflater.inflate(R.layout.photo_nearby_list_item, null);
			holder.photoImg = (ImageView) convertView.findViewById(R.id.photo_img);
			holder.ll_photo_nearby_info = convertView.findViewById(R.id.ll_photo_nearby_info);
			holder.titleView = (TextView) convertView.findViewById(R.id.title_tv);
			holder.photoRating = (RatingBar) convertView.findViewById(R.id.rating_bar);
			holder.avisTextView = (TextView)convertView.findViewById(R.id.avis_tv);
			holder.timeView = (TextView) convertView.findViewById(R.id.time_tv);
			holder.descInfoView = (TextView) convertView.findViewById(R.id.desc_info_tv);
			holder.distanceView = (TextView) convertView.findViewById(R.id.distance_tv);
			holder.watchNumTv = (TextView) convertView.findViewById(R.id.watch_num_tv);
			holder.likeTv = (TextView) convertView.findViewById(R.id.like_tv);
			holder.playImg=(ImageView) convertView.findViewById(R.id.imageview_play_video);
			convertView.setTag(holder);
		}else{
			holder = (HolderView) convertView.getTag();
		}
		holder.fillView(mList.get(position),position);
		
		return convertView;
	}

	@Override
	public int getCount() {
		return mList==null ? 0 : mList.size();
	}

	@Override
	public Object getItem(int position) {
		return mList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}
	
	

	/**
	 * With 10 items held and 10 new ones, isMoreData true gives 20 items and false gives 10. With
	 * false and a null or empty page, the list ends up empty.
	 */
	public void addDatas(List<OnlinePhotoBean> datas,boolean isMoreData){
		if(isMoreData){
			if(datas!=null && datas.size()>0){
				mList.addAll(datas);
			}
		}else{
			mList.clear();
			if(datas!=null && datas.size()>0){				
				mList.addAll(datas);
			}
		}
		notifyDataSetChanged();
	}
	
	class HolderView{
		public ImageView photoImg,playImg;
		public View ll_photo_nearby_info;
		public TextView titleView;
		public TextView timeView;
		public TextView distanceView;
		public RatingBar photoRating;
		public TextView watchNumTv;
		public TextView avisTextView;
		public TextView descInfoView;
		public TextView likeTv;
		public void fillView(final OnlinePhotoBean bean,final int position){
			avisTextView.setText(bean.getTalkNum() + mContext.getString(R.string.sAvis));
			titleView.setText(bean.getSummary());
			timeView.setText(Tools.getShowTimeString(mContext, bean.getCreateTime() / 1000));
			// The position is stored as a tag so the later address result can be checked against
			// the item the row currently shows.
			descInfoView.setTag(position);
			// With neither content nor address, the address is looked up through
			// CommonApplication.zorroHandler. It is stored on the bean so later binds skip the
			// lookup, then passed to mHandler. Until it arrives the view is left empty.
			if(TextUtils.isEmpty(bean.getContent()) && TextUtils.isEmpty(bean.getAddress())){
				descInfoView.setText("");
				CommonApplication.zorroHandler.post(new Runnable(){
					public void run() {
						String address = CTopWnd.GetAddressByPosition(bean.getX(), bean.getY());
						bean.setAddress(address);
						Message msg = mHandler.obtainMessage();
						msg.what = ADDR_CODE;
						msg.obj = descInfoView;
						msg.arg1 = position;
						Bundle bundle = new Bundle();
						bundle.putString("addr", address);
						msg.setData(bundle);
						mHandler.sendMessage(msg);
					}});
			} else{
				if(!TextUtils.isEmpty(bean.getContent())){
					descInfoView.setText(bean.getContent());
				}else if(!TextUtils.isEmpty(bean.getAddress())){
					descInfoView.setText(bean.getAddress());
				}
			}
			String disStr = SearchLogic.getInstance().getDis(bean.getX(), bean.getY(), centerx, centery);
			distanceView.setText(disStr);
			
			watchNumTv.setText(bean.getReadNum() + "");
			likeTv.setText(bean.getLikeNum() + "");
			// The rating is rank divided by the comment count; for example, a rank of 12 over 3
			// comments shows 4. If either value is zero, the rating shows 5.
			if(bean.getTalkNum() != 0 && bean.getRank() != 0){
				photoRating.setRating(bean.getRank() / bean.getTalkNum());
			}else{
				photoRating.setRating(5);
			}
			
			// The placeholder is reset before any load, because a recycled row may still hold
			// another photo's thumbnail.
			if(DateUtils.isDayNight()){
				photoImg.setImageResource(R.drawable.poiphoto_loading_s);
			}else{
				photoImg.setImageResource(R.drawable.poiphoto_loading_s_night);
			}
			final PhotoInfo photoInfo=bean.getPhoto();
			// The thumbnail loads only when the photo has a thumbnail URL. The play icon shows
			// only when there is both a thumbnail and a video URL; otherwise it is hidden.
			if(photoInfo!=null && !TextUtils.isEmpty(photoInfo.getThumUrl())){				
				bitmapUtils.display(photoImg, bean.getPhoto().getThumUrl());
				if(!TextUtils.isEmpty(photoInfo.getVideoUrl())){
					playImg.setVisibility(View.VISIBLE);
				}else {
					playImg.setVisibility(View.GONE);
				}
            }else {
            	playImg.setVisibility(View.GONE);
			}
		    photoImg.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View arg0) {
 
					// Both listeners pass the same converted list, the tapped bean's info bar and
					// the row position. They differ only in which SearchLogic method they call.
					SearchLogic.getInstance().clickItemIntentLogic((Activity) mContext, PoiLogic.getInstance().onlinePhoto2InfoBarList(mList), PoiLogic.getInstance().onlinePhoto2InfoBar(bean), 1, position);
				}
			});
		    
		    ll_photo_nearby_info.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View arg0) {
					SearchLogic.getInstance().clickItemShowFullPoiInfo((Activity)mContext, PoiLogic.getInstance().onlinePhoto2InfoBarList(mList), PoiLogic.getInstance().onlinePhoto2InfoBar(bean), 1, position);
				}
			});
		}
	}

	/**
	 * Marks address messages, so handleMessage ignores any other what value.
	 */
	private final int ADDR_CODE = 1;
	/**
	 * A Handler built without arguments binds to the Looper of the thread that creates the
	 * adapter, so address results are applied on that thread.
	 */
	private Handler mHandler = new Handler(){
		public void handleMessage(android.os.Message msg) {
			if(msg.what == ADDR_CODE){
				TextView addrView = (TextView) msg.obj;
				Bundle bundle = msg.getData();
				int position = msg.arg1;
				String addr = null;
				if (bundle != null) {
					 addr = bundle.getString("addr");
				}
				if(addr != null && addrView != null){
					// If the row was recycled while the lookup ran, its tag now differs and the
					// stale address is dropped. For example, a result for position 3 is ignored
					// once the row shows 11. The address is still saved on the bean for the next
					// bind.
					if(position == (Integer)addrView.getTag()) {
						addrView.setText(addr);
					}
				}
				}
		};
	};
}
