/*
 * Lists hotel and POI search results, each row showing a title, summary, image, rating, distance,
 * opening status, discount and price. Distances are measured from a center point taken from the
 * filter bean or MPoint passed to setData, addDatas or setCenter. getView binds each recycled row
 * through ViewHolder.fillView and asks the scroll callback for more data once the last visible row
 * is near the end. Taps go to clickEvent, which converts the bean and the whole list into info-bar
 * items, saves the item to history and opens either the full info or the item screen. The context
 * is cast to Activity on those paths.
 */
package com.synoria.map.adapters;

import android.app.Activity;
import android.content.Context;
import android.graphics.Paint;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.common.jnibean.MPoint;
import com.common.jnibean.RecommendPOIBean;
import com.common.utils.CommonUtils;
import com.synoria.CTopWnd;
import com.synoria.chat.bean.ScrollToLastCallback;
import com.synoria.map.Utils;
import com.synoria.map.bean.FilterConditionBean;
import com.synoria.map.bean.InfoBarItem;
import com.synoria.map.logics.PoiLogic;
import com.synoria.map.logics.SearchLogic;
import com.synoria.utils.PoiUtils;
import com.synoria.utils.Tools;
import com.synoria.utils.UnitConvert;
import com.synoria.views.GeneralDialog;
import com.synoria.worldlist.R;
import com.facebook.drawee.view.SimpleDraweeView;
import com.facebook.fresco.helper.ImageLoader;
import com.lidroid.xutils.BitmapUtils;

import java.io.Serializable;
import java.util.List;

public class HotelAdapter extends BaseAdapter{
	/**
	 * setData and addDatas change this list in place, so it must be a modifiable list. setmList
	 * instead swaps in the given list itself.
	 */
	private List<RecommendPOIBean> mList;
	private int type;
	private Context context;
	private LayoutInflater mInflater;
	/**
	 * The center is 0,0 until setData, addDatas or setCenter is called, and every distance shown
	 * is measured from it.
	 */
	private float centerx,centery;
	private FilterConditionBean filterBean;
	private ListView mListView;
	private ScrollToLastCallback callback;
	private BitmapUtils bitmapUtils;
	private String typeName;
	
	public void setListView(ListView mListView){
		this.mListView=mListView;
	}
	
	public void setCallback(ScrollToLastCallback callback){
		this.callback=callback;
	}
	
	public HotelAdapter(Context context,List<RecommendPOIBean> mList,FilterConditionBean filterBean,int type,String typeName){
		this.mList=mList;
		this.type=type;
		this.context=context;
		this.typeName=typeName;
		this.mInflater=LayoutInflater.from(context);
		this.filterBean=filterBean;
		// The bitmap helper is set up with the app's photo path and is used only for rows drawn
		// from local images.
		bitmapUtils=Utils.configBitmapUtil(context, bitmapUtils, true, Tools.getPhotoPath(context));
		
	}
	
	 public void setData(List<RecommendPOIBean> mList,FilterConditionBean filterBean) {
		// filterBean must be non-null and carry a point, since the center is read from it first.
		this.centerx=filterBean.getmPoint().x;
		this.centery=filterBean.getmPoint().y;
	    // The new list must not be the adapter's own list: clear would empty it before addAll
	    // copies anything.
	    this.mList.clear();
	    this.mList.addAll(mList);
		notifyDataSetChanged();
		this.filterBean=filterBean;
	}
	 
	public void setCenter(float x,float y){
		this.centerx=x;
		this.centery=y;
	}
	 	
	public List<RecommendPOIBean> getmList() {
		return mList;
	}

	public void setmList(List<RecommendPOIBean> mList) {
		this.mList = mList;
	}

	/**
	 * Appends rows and moves the center to mPoint. Existing rows are not cleared.
	 */
	public void addDatas(List<RecommendPOIBean> mList,MPoint mPoint)
	{
		this.centery=mPoint.y;
        this.centerx=mPoint.x;
		CTopWnd.GetPackageIdByPt(centerx, centery);
        this.mList.addAll(mList);
		notifyDataSetChanged();
	}

	/**
	 * When isTip is true the rows are appended. Otherwise the list is replaced. A null or empty
	 * list appends nothing, so in the replace case the adapter ends up empty.
	 */
	public void addDatas(List<RecommendPOIBean> mList, boolean isTip, FilterConditionBean filterBean, MPoint mPoint)
	{
	    this.filterBean=filterBean;
		this.centerx=mPoint.x;
		this.centery=mPoint.y;
		if(isTip)
		{
			if(mList!=null&&mList.size()>0)
				this.mList.addAll(mList);
		}
		else
		{
			this.mList.clear();
			if(mList!=null&&mList.size()>0)
				this.mList.addAll(mList);
		}
        notifyDataSetChanged();
	}

	public int getCount() {
		return mList==null?0:mList.size();
	}

	public Object getItem(int arg0) {
		// Throws for an index outside the list. The item id is just the position.
		return mList.get(arg0);
	}

	public long getItemId(int arg0){
		return arg0;
	}

	public View getView(final int position, View convertView, ViewGroup arg2) 
	{
		ViewHolder holder = null;
		if(convertView == null)
		{
			holder = new ViewHolder();
			convertView = mInflater.inflate(R.layout.item_list_general, null);
			holder.nameView = (TextView) convertView.findViewById(com.login.R.id.textview_title);
			holder.priceView = (TextView) convertView.findViewById(com.login.R.id.price);
	        holder.llStarLayout = (RelativeLayout) convertView.findViewById(R.id.llRating);
	        holder.starLayout=convertView.findViewById(com.login.R.id.layout_star);
	        holder.starView=(ImageView) convertView.findViewById(com.login.R.id.imageview_star);
	        // The star block is hidden at inflate time; fillView shows it again only for beans
	        // with star cuisine.
	        holder.starLayout.setVisibility(View.GONE);
	        holder.contentDescView=(TextView) convertView.findViewById(com.login.R.id.textview_content);
			holder.imgView = (ImageView) convertView.findViewById(R.id.img);
			holder.distanceView=(TextView) convertView.findViewById(com.login.R.id.textview_distance);
			holder.hotelRating=(RatingBar) convertView.findViewById(com.login.R.id.footprint_rating);
			holder.couText=(TextView)convertView.findViewById(com.login.R.id.percentage);
			holder.couText.setVisibility(View.VISIBLE);
			holder.avisTextView=(TextView) convertView.findViewById(com.login.R.id.textview_avis);	
			holder.likeLayout = convertView.findViewById(com.login.R.id.layout_like);
			holder.readNumLayout = convertView.findViewById(com.login.R.id.layout_read);
			holder.readNumber=(TextView) convertView.findViewById(com.login.R.id.textview_read);
			holder.likeNumber=(TextView) convertView.findViewById(com.login.R.id.textview_like);
		    holder.ownerTextView=(TextView) convertView.findViewById(com.login.R.id.textview_owner);
		    holder.ownerTextView.setVisibility(View.VISIBLE);
		    holder.giftTv=(TextView) convertView.findViewById(com.login.R.id.textview_boobuz_gift);
		    holder.giftLL=convertView.findViewById(com.login.R.id.ll_boobuz_gift);
			// The time field is hidden only here. fillView never touches it, so it stays hidden on
			// every reuse.
			convertView.findViewById(com.login.R.id.textview_time).setVisibility(View.GONE);
			holder.netImageView = (ImageView) convertView.findViewById(com.login.R.id.img_net);
			holder.roomRemainTv = (TextView) convertView.findViewById(com.login.R.id.textview_room_remain);
			holder.hotelCouponLayout = convertView.findViewById(com.login.R.id.layout_hotel_coupon);
			holder.hotelCouponTv = (TextView) convertView.findViewById(com.login.R.id.coupon_text);
			holder.hotelBasePriceTv = (TextView) convertView.findViewById(com.login.R.id.textview_original_price);
			holder.openTv=(TextView) convertView.findViewById(com.login.R.id.textview_open);
			holder.closeTv=(TextView) convertView.findViewById(com.login.R.id.textview_close);
			holder.divideView=convertView.findViewById(R.id.divide);

			holder.llHotelInfoView=convertView.findViewById(R.id.layout_fooptprint_info);
			holder.onlineHotelImg = (SimpleDraweeView) convertView.findViewById(R.id.online_hotel_img);
			convertView.setTag(holder);
		}
		else
			holder = (ViewHolder) convertView.getTag();

		// The position tag is refreshed before binding so the image views map to this row after
		// recycling.
		holder.imgView.setTag(position);
		holder.fillView(mList.get(position),position);
		if(mListView!=null&&callback!=null)
		{
			int lastVisible=mListView.getLastVisiblePosition();
			// Asks for more data when the last visible row is within 20 of the end. With 100 rows,
			// a last visible position of 85 passes the check. With fewer than 20 rows the lower
			// bound is negative, so any visible position passes. The check runs on each bind, so
			// the callback can be called many times.
			if(getCount()-20<=lastVisible&&lastVisible<=getCount() )
				callback.onScrollToLast(position);
		}

		// Returning false leaves the long press unconsumed, so the normal click listener can still
		// fire when the finger is lifted.
		holder.llHotelInfoView.setOnLongClickListener(new View.OnLongClickListener() {
			@Override
			public boolean onLongClick(View v) {
				GeneralDialog dialog = new GeneralDialog(context);
				dialog.setCancelStr(com.login.R.string.sCancel);
				dialog.setItems(new int[]{com.login.R.string.sShare}, new GeneralDialog.OnDilagItemClickLister() {
					@Override
		            public void onClick(int which) {
						// Index 0 is the single Share entry. -1 is handled as the cancel button.
						switch (which) {
						case 0:
							// The bean is read again by position when Share is chosen, and shared
							// with no filter and no type name.
							RecommendPOIBean bean = mList.get(position);
			    	    	InfoBarItem itemBar =PoiLogic.getInstance().recommendPOI2InfoBar(bean,null,"",false);
			    	    	Tools.sharePoi(context, itemBar);
							dialog.dismiss();
							break;
						case -1:
							dialog.dismiss();
							break;
						}
					}
				});
				dialog.show();
			return false;
			}
		});

		return convertView;
	}

	public class ViewHolder implements Serializable{
		TextView nameView,priceView,avisTextView,
		contentDescView,distanceView,ownerTextView,
		readNumber,likeNumber,couText,giftTv,roomRemainTv,hotelCouponTv,hotelBasePriceTv,openTv,closeTv;
		ImageView imgView,starView,netImageView;
		RatingBar hotelRating;
		View starLayout,divideView;
		RelativeLayout llStarLayout;
		View likeLayout,readNumLayout,giftLL,hotelCouponLayout,llHotelInfoView;
		SimpleDraweeView onlineHotelImg;

        /**
         * Every visibility, text and listener is set again because the view may still hold another
         * row's state.
         */
        public void fillView(final RecommendPOIBean bean,final int position) {
			divideView.setVisibility(View.VISIBLE);
        	// Beans without online info get a fixed 5-star rating and no review, like or read
        	// counters.
        	if(!bean.isHaveOnlieInfo)
			{
				hotelRating.setRating(5);
				avisTextView.setVisibility(View.GONE);
				likeLayout.setVisibility(View.GONE);
				readNumLayout.setVisibility(View.GONE);
				// With a hotel summary, the image comes from the summary's thumbnail URL. Without
				// one, it comes from the POI's online path and picture id.
				if (bean.hotelSummary != null) {
					contentDescView.setText(bean.getM_strSummary());

					onlineHotelImg.setVisibility(View.VISIBLE);
					String distance = SearchLogic.getInstance().getDis(bean.getM_fPtX(), bean.getM_fPtY(), centerx, centery);
					distanceView.setText(distance);
					ImageLoader.loadImage(onlineHotelImg, CommonUtils.getExpediaPicUrl(bean.hotelSummary.getThumbNailUrl(), true));
				} else {
					onlineHotelImg.setVisibility(View.VISIBLE);
					String url = Tools.getOnlinePicUrl(bean.m_sOnlineRelativePath, bean.m_lPicId+"", true);
					// An empty picture URL falls back to the bundled POI placeholder drawable.
					if (url.isEmpty()) {
						ImageLoader.loadDrawable(onlineHotelImg, com.login.R.drawable.poiphoto_50);
					} else {
						ImageLoader.loadImage(onlineHotelImg, url);
					}
					if (bean.getM_strSummary() != null) {
						contentDescView.setText(bean.getM_strSummary());
					} else {
						contentDescView.setText("");
					}
					String distance = SearchLogic.getInstance().getDis(bean.m_fPtX, bean.m_fPtY, centerx, centery);
					distanceView.setText(distance);
				}
			} else {
				// Beans with online info show their own rank as the rating, plus the review, like
				// and read counters.
				hotelRating.setRating(bean.m_fRank);
				onlineHotelImg.setVisibility(View.GONE);
				likeLayout.setVisibility(View.VISIBLE);
				readNumLayout.setVisibility(View.VISIBLE);
				avisTextView.setVisibility(View.VISIBLE);
				// Online beans load the picture by URL; others go through the shared local-image
				// helper with the bitmap helper.
				if (bean.isOnlineInfo) {
					onlineHotelImg.setVisibility(View.VISIBLE);
					String url = Tools.getOnlinePicUrl(bean.getM_sOnlineRelativePath(), bean.getM_lPicId() + "", true);
					ImageLoader.loadImage(onlineHotelImg, url);
				}else {
					PoiUtils.setPoiListImage(context, bitmapUtils, position, bean, imgView, netImageView);
				}
				if(!TextUtils.isEmpty(bean.getM_strSummary()))
				{
					// Line breaks become spaces so the summary flows within the two-line limit. An
					// empty summary leaves the text view unchanged.
					String summaryStr=bean.getM_strSummary().replace("\r\n", " ");
					contentDescView.setText(summaryStr);
				}
				String distance = SearchLogic.getInstance().getDis(bean.m_fPtX, bean.m_fPtY, centerx, centery);
				distanceView.setText(distance);
			}

			// The review count is joined directly to the localized label.
			avisTextView.setText(bean.m_nReviewNumber+context.getString(com.login.R.string.sAvis));
			// No opening time hides both labels. Otherwise isOpenToday picks between the open and
			// closed label.
			if(TextUtils.isEmpty(bean.m_sOpeningTime)) {
				openTv.setVisibility(View.GONE);
				closeTv.setVisibility(View.GONE);
			} else if(bean.isOpenToday()) {
				openTv.setVisibility(View.VISIBLE);
				closeTv.setVisibility(View.GONE);
			} else {
				openTv.setVisibility(View.GONE);
				closeTv.setVisibility(View.VISIBLE);
			}
			hotelCouponLayout.setVisibility(View.GONE);
			roomRemainTv.setVisibility(View.GONE);
			nameView.setText(bean.m_strTitle);
	     	// These are set after the branch, so the local image view is always shown and the
	     	// network image view always hidden, whatever the branch set.
	     	imgView.setVisibility(View.VISIBLE);
	     	netImageView.setVisibility(View.GONE);
        	likeNumber.setText(""+bean.m_nLikeNumber);
        	contentDescView.setMaxLines(2);
        	ownerTextView.setVisibility(View.GONE);
        	if(bean.m_bHasStarCuisine) {
				starLayout.setVisibility(View.VISIBLE);
				// Star values outside 1–5 fall back to 5. A value of 3 looks up the drawable named
				// "icon_star3_night" by name at runtime.
				int nStarCuisine = 5;
				if(bean.m_nStarCuisine>=1 && bean.m_nStarCuisine<=5) {
					nStarCuisine = bean.m_nStarCuisine;
				}
				int nameId = context.getResources()
						.getIdentifier("icon_star"+nStarCuisine+"_night","drawable",context.getPackageName());
				starView.setImageResource(nameId);
				contentDescView.setMaxLines(2);
			} else{
               starLayout.setVisibility(View.GONE);
			}			
			imgView.setTag(position);
			netImageView.setTag(position);
			readNumber.setText(""+bean.m_nReadNumber);
			contentDescView.setMaxLines(2);
			giftLL.setVisibility(View.GONE);
			priceView.setVisibility(View.GONE);
			// m_nCoupon is the percentage paid: 100 means no discount and hides the badge, and 80
			// shows "-20%".
			if(bean.m_nCoupon==100) {
				couText.setVisibility(View.GONE);
			} else {
				couText.setVisibility(View.VISIBLE);
				couText.setText("-"+(100-bean.m_nCoupon)+"%");
			}
			// Price text is cleared first, so a thrown exception below leaves an empty but visible
			// price for beans with a summary.
			priceView.setText("");
			if(bean.hotelSummary != null) {
				priceView.setVisibility(View.VISIBLE);
				// Prices are shown only when the summary has a low rate. The display price is
				// written back into the bean with its flag, so the bean is changed during binding.
				if(bean.hotelSummary.getLowRate()!=null) {
					try {
						float priceEpedia =bean.hotelSummary.getDisplayPrice();
						bean.hotelSummary.getGrossProfitOnline();
						Tools.setPrice(context, priceView,priceEpedia,UnitConvert.getCurrencyByStr(bean.hotelSummary.getCurrencyCode()),true,false,true);
						bean.hotelSummary.getCurrentAlloment();
						float fBasePricePrice = bean.hotelSummary.getBasePrice();
						int coupon = bean.hotelSummary.getCoupon();
						// A summary coupon of 100 hides the discount block. Any other value shows
						// the struck-through base price next to the "-n%" badge.
						if(coupon ==100) {
							hotelCouponLayout.setVisibility(View.GONE);
						} else {
							hotelBasePriceTv.getPaint().setFlags(hotelBasePriceTv.getPaint().getFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
							hotelCouponLayout.setVisibility(View.VISIBLE);
							hotelCouponTv.setText("-"+(100-coupon)+"%");
							Tools.setPrice(context, hotelBasePriceTv,fBasePricePrice,UnitConvert.getCurrencyByStr(bean.hotelSummary.getCurrencyCode()),false,false,true);
						}
						giftLL.setVisibility(View.GONE);
						roomRemainTv.setVisibility(View.GONE);
						bean.m_fExpediaPrice=priceEpedia;
						bean.m_bHasExpediaPrice=true;
					} catch (Exception e) {
						
					}
				}
			} else if(bean.bNoVacancy){
				priceView.setVisibility(View.VISIBLE);
				priceView.setText(com.login.R.string.sNoVacancy);
			} else {
				priceView.setVisibility(View.GONE);
			}

			// An image tap and an info-area tap both go to clickEvent and differ only in which
			// screen opens.
			imgView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					clickEvent(bean,false,position);
				}
			});
        	netImageView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View arg0) {
					// The network image forwards its tap to the main image's listener, so both
					// behave the same.
					imgView.performClick();
				}
			});
        	llHotelInfoView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View arg0) {
					clickEvent(bean,true,position);
				}
			});
        }



	}
	/**
	 * Builds the tapped item with the current filter and type name, adds its distance from the
	 * center and a "title, address" text, and converts the whole list the same way with distances
	 * recomputed for each entry. The item is saved to history before navigation. isllInfo chooses
	 * between the full-info screen and the item screen, and both get this list, the tapped item
	 * and its position.
	 */
	public void clickEvent(RecommendPOIBean bean,boolean isllInfo,int position){
		InfoBarItem itemBar =PoiLogic.getInstance().recommendPOI2InfoBar(bean,filterBean,typeName,true);
		itemBar.poiDistance=SearchLogic.getInstance().getDis((float)itemBar.m_fx, (float)itemBar.m_fy, centerx, centery);
		itemBar.m_strResultText=bean.m_strTitle+ ", "+bean.m_strAddress;
    	List<InfoBarItem> list = PoiLogic.getInstance().recommendPOI2InfoBarList(mList,filterBean,typeName,true);
		for (int i = 0; i < list.size(); i++) {
			String dis = SearchLogic.getInstance().getDis((float)list.get(i).m_fx, (float)list.get(i).m_fy, centerx, centery);
			list.get(i).poiDistance=dis;
		}
		SearchLogic.getInstance().saveHistoryItem(itemBar);
		if(isllInfo)
			SearchLogic.getInstance().clickItemHightShowFullPoiInfo((Activity)context, list, itemBar, 2, position, 0, type);
		else
			SearchLogic.getInstance().clickHightItemIntentLogic((Activity)context, list, itemBar, 2, position, 0, type);
	}
}
