/*
 * Binds a list of bookable product beans to list rows and fills each row in one of three ways:
 * hotel rooms, products of one tour provider (picked from productIntentBean), and other online
 * products. getView inflates or recycles a row. Through its ViewHolder it then loads the picture,
 * wires the count control, fills the fields for the item's kind and sets click handlers. A count
 * change is turned into a CartBean and passed to the OnCountChangedListener, while row and button
 * taps go to the OnItemViewClickListerner. bPayNow chooses which room-rate figures are shown and
 * put in the cart, so set it before rows are drawn, and set productIntentBean before any non-room
 * row is drawn.
 */
package com.synoria.map.adapters;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.TextView;

import com.common.jnibean.RecommendPOIBean;
import com.synoria.bean.POIDetailBookInfoBean;
import com.synoria.map.Utils;
import com.synoria.map.bean.CartBean;
import com.synoria.shopplatform.bean.PhotoInfo;
import com.synoria.map.bean.ProductIntentBean;
import com.synoria.map.logics.PoiLogic;
import com.synoria.map.logics.SearchLogic;
import com.synoria.utils.CartUtils;
import com.synoria.utils.Tools;
import com.synoria.utils.UnitConvert;
import com.synoria.utils.VersionDef;
import com.synoria.views.AddCountView;
import com.synoria.worldlist.R;
import com.lidroid.xutils.BitmapUtils;
import com.lidroid.xutils.bitmap.BitmapDisplayConfig;
import com.lidroid.xutils.bitmap.callback.BitmapLoadCallBack;
import com.lidroid.xutils.bitmap.callback.BitmapLoadFrom;

import java.util.LinkedList;
import java.util.List;

public class ProductAdapter extends BaseAdapter {

	/**
	 * Backing list, held by reference rather than copied; getCount treats null as empty.
	 */
	private List<POIDetailBookInfoBean> bookInfos;
	private Context mContext;
	private OnCountChangedListener onChangedListener;
	private OnItemViewClickListerner buttonClickListerner;
	/**
	 * Last CartBean built by a count selection; each selection replaces it with a new instance.
	 */
	private CartBean cartBean;
	private int poiType;
	/**
	 * xUtils image loader, configured in the constructor with the app's photo path; used for
	 * online thumbnails and for the remote image of local items.
	 */
	private BitmapUtils bitmapUtils;
	/**
	 * Chooses pay-now or pay-later rate data for room items: coupon, base and display price,
	 * currency, refundability, allotment and the cart price fields.
	 */
	private boolean bPayNow;
	private String hotelId;
	/**
	 * Its poiRecommendedType and origPoitype decide which layout a non-room item gets in getView.
	 */
	private ProductIntentBean productIntentBean;
	


	public void setProductIntentBean(ProductIntentBean productIntentBean) {
		this.productIntentBean = productIntentBean;
	}

	
	/**
	 * Replaces the whole list instead of appending, then redraws every visible row.
	 */
	public void addDatas(List<POIDetailBookInfoBean> bookInfos)
	{
		this.bookInfos = bookInfos;
		notifyDataSetChanged();
	}
	
	
	
	public List<POIDetailBookInfoBean> getBookInfos() {
		return bookInfos;
	}

	public boolean isbPayNow() {
		return bPayNow;
	}

	public void setbPayNow(boolean bPayNow) {
		this.bPayNow = bPayNow;
	}

	public String getHotelId() {
		return hotelId;
	}

	public void setHotelId(String hotelId) {
		this.hotelId = hotelId;
	}



	public ProductAdapter(Context mContext,
			List<POIDetailBookInfoBean> bookInfos) {
		super();
		this.bookInfos = bookInfos;
		this.mContext = mContext;
		// The field is still null here, so the helper receives null and the configured loader
		// comes back as its return value.
		bitmapUtils=Utils.configBitmapUtil(mContext, bitmapUtils, true, Tools.getPhotoPath(mContext)); 
	}

	@Override
	public int getCount() {
		// Returning 0 for a null list lets the adapter be attached before any data arrives.
		return bookInfos == null ? 0 : bookInfos.size();
	}

	public int getPoiType() {
		return poiType;
	}

	public void setPoiType(int poiType) {
		this.poiType = poiType;
	}
	
	@Override
	public Object getItem(int position) {
		return bookInfos.get(position);
	}

	/**
	 * Inner, non-static class, so its fill methods can read mContext, bPayNow, bitmapUtils and the
	 * listeners. A recycled row keeps whatever visibility the previous item left, so each fill
	 * method sets the visibility of the views it depends on.
	 */
	public class ViewHolder
	{
		ImageView hotelImg,playImg,netImg;
		TextView nameTv;
		TextView priceTv;
		TextView resDesc;
		TextView couponText;
		TextView reservationBtn;
		AddCountView cartView;
		TextView optionTv;
		RatingBar score;
		TextView avisText;
		ImageView peopleImgeView;
		TextView roomRemainTv;
		TextView origalPriceTv;
		View couponLayout;
		TextView giftTv;
		View giftLL;
		TextView freeCancelTv;
		TextView payLaterTv;
		View peopleLayout;
		View ratingLayout;
		
		public void fillOnLineProduct(final POIDetailBookInfoBean bean, final int position)
		{
		
			roomRemainTv.setVisibility(View.GONE);
			resDesc.setMaxLines(2);
			nameTv.setText(bean.m_PartnerName);
			// With the price-payment flag off, only the coupon badge is hidden; the price view
			// keeps the visibility the row already had.
			if(VersionDef.ENABLE_PRODUCT_PRICE_PAYMENT)
			{
				// m_nCoupon is the percentage of full price, so 100 means no discount and hides
				// the badge. For example, 80 shows "-20%".
				if (bean.m_nCoupon==100) {
					couponLayout.setVisibility(View.GONE);
					priceTv.setVisibility(View.GONE);
				}
				else
				{
					couponLayout.setVisibility(View.VISIBLE);
					priceTv.setVisibility(View.VISIBLE);
					couponText.setText("-"+(100-bean.m_nCoupon)+"%");
					Tools.setPrice(mContext, priceTv, bean.m_fPrice, bean.m_nUnit,false, false,true);

				}
			}
			else {
				couponLayout.setVisibility(View.GONE);
			}
			
			resDesc.setText(bean.m_Detailinfo);
			
			
			score.setVisibility(View.GONE);
			avisText.setVisibility(View.GONE);
			// Strike-through is added to the paint's existing flags.
			origalPriceTv.getPaint().setFlags(origalPriceTv.getPaint().getFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
			
			
			score.setRating(bean.m_fRank);
			avisText.setText(bean.m_nReviewNumber+mContext.getString(com.login.R.string.sAvis));
			
			
			
			// Builds a key-only CartBean of type 0 (product id, unit, name) just to look up how
			// many of this product are already in the cart.
			CartBean cartBean = new CartBean();
			cartBean.setProductId(bean.m_lProductId);
			cartBean.setType(0);
			cartBean.setUnit(bean.m_nUnit);
			cartBean.setName(bean.m_PartnerName);
			
			cartView.setCount(CartUtils.getProductCount(cartBean));
			
			reservationBtn.setVisibility(View.GONE);
			
		}
		
		/**
		 * Tour rows show a book button instead of the count control, and their prices are derived
		 * from m_fPrice through Tools helpers.
		 */
		public void fillViatorProduct(final POIDetailBookInfoBean bean, final int position)
		{
			reservationBtn.setVisibility(View.VISIBLE);
			cartView.setVisibility(View.GONE);
			reservationBtn.setText(com.login.R.string.sBook);
			peopleLayout.setVisibility(View.GONE);
			roomRemainTv.setVisibility(View.GONE);
			nameTv.setText(bean.m_PartnerName);
			origalPriceTv.getPaint().setFlags(origalPriceTv.getPaint().getFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
			
			score.setRating(bean.m_fRank);
			avisText.setText(bean.m_nReviewNumber+mContext.getString(com.login.R.string.sAvis));
			
			
			
			resDesc.setMaxLines(2);
			resDesc.setMaxLines(2);
			resDesc.setText(bean.m_strDescption);
			
			// The shown price and the struck-through original price both come from m_fPrice; the
			// original also uses m_nCoupon.
			float showPrice = Tools.getViatorShowPrice(bean.m_fPrice);
			float oriPrice = Tools.getViatorOriPrice(bean.m_fPrice, bean.m_nCoupon);
			UnitConvert.getShowPriceWithUnit(Tools.getViatorGiftPrice(bean.m_fPrice ), bean.m_nUnit, false, true);
			giftTv.setVisibility(View.GONE);
			Tools.setPrice(mContext, priceTv, showPrice, bean.m_nUnit, true, false,true);
			Tools.setPrice(mContext, origalPriceTv, oriPrice, bean.m_nUnit, true, false,true);
			
			// The badge uses the coupon the bean computes for this provider rather than m_nCoupon
			// directly; 100 hides it, and 75 shows "-25%".
			int coupon = bean.getViatorCoupon();
			if (coupon==100) {
				couponLayout.setVisibility(View.GONE);
			}
			else
			{
				couponLayout.setVisibility(View.VISIBLE);
				couponText.setText("-"+(100-coupon)+"%");
			}
			// This second write replaces the description set above, so the summary is the text
			// left in the view.
			resDesc.setText(bean.m_Summary);
			
			avisText.setVisibility(View.VISIBLE);
			ratingLayout.setVisibility(View.VISIBLE);
			score.setVisibility(View.VISIBLE);
			
			CartBean cartBean = new CartBean();
			cartBean.setProductId(bean.m_lProductId);
			cartBean.setType(0);
			cartBean.setUnit(bean.m_nUnit);
			cartBean.setName(bean.m_PartnerName);
			
		}
		
		/**
		 * Room rows read every rate-dependent value through bPayNow, so the same bean shows
		 * different prices and coupon in pay-now and pay-later mode.
		 */
		public void fillExpediaProduct(final POIDetailBookInfoBean bean, final int position)
		{
			origalPriceTv.getPaint().setFlags(origalPriceTv.getPaint().getFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
			// Writes the rate-specific coupon back into the bean, so later reads of m_nCoupon on
			// this bean see the value for the current pay mode.
			bean.m_nCoupon = bean.getHotelCoupon(bPayNow);
			// An empty room name is replaced on the bean itself with the localized room label, so
			// the cart and later redraws see the same name.
			if (TextUtils.isEmpty(bean.m_PartnerName)) {
				bean.m_PartnerName = mContext.getString(com.login.R.string.sRoom);;
			}
			nameTv.setText(bean.m_PartnerName);
			peopleLayout.setVisibility(View.GONE);
			resDesc.setMaxLines(2);
			if (bean.m_nCoupon==100) {
				couponLayout.setVisibility(View.GONE);
			}
			else
			{
				couponLayout.setVisibility(View.VISIBLE);
				couponText.setText("-"+(100-bean.m_nCoupon)+"%");
			}
			Tools.setPrice(mContext, origalPriceTv, bean.getHotelBasePrice(isbPayNow()), bean.getHotelCurrency(isbPayNow()), false, false,true);
			
			ratingLayout.setVisibility(View.GONE);
			score.setVisibility(View.GONE);
			avisText.setVisibility(View.GONE);
			// The free-cancellation note appears only when the chosen rate is refundable.
			if (bean.isNonRefundable(isbPayNow())) {
				freeCancelTv.setVisibility(View.GONE);
			}
			else{
				
				freeCancelTv.setVisibility(View.VISIBLE);
			}
			
			resDesc.setText(bean.m_strDescption);
			
			giftLL.setVisibility(View.GONE);
			giftTv.setVisibility(View.GONE);
			
			Tools.setPrice(mContext, priceTv, bean.getHotelDisplayPrice(bPayNow), bean.getHotelCurrency(bPayNow),true, false,true);
			
			// Raises the two-line limit set earlier in this method to three lines for room
			// descriptions.
			resDesc.setMaxLines(3);
			int currentAlloment = bean.getCurrentAlloment(isbPayNow());
			// Only allotments from 1 to 4 show the scarcity note; 0 and 5 or more hide it. A value
			// of 3 uses the formatted count string and 1 uses the singular string.
			if (currentAlloment!=0&&currentAlloment<5) {
				roomRemainTv.setVisibility(View.VISIBLE);
				if (currentAlloment!=1) {
					roomRemainTv.setText(String.format(mContext.getString(com.login.R.string.sRoomRemain), currentAlloment));
				}
				else {
					roomRemainTv.setText(com.login.R.string.s1RoomRemain);
				}
			}
			else {
				roomRemainTv.setVisibility(View.GONE);
			}

			
			// people icons exist up to 6
			int peopleNum = 6;
			// Caps the icon index at 6. For example, a maximum of 8 people gives icon 6, a maximum
			// of 3 gives icon 3, and 0 hides the people layout.
			if (bean.m_nMaxPeople<=6) {
				peopleNum = bean.m_nMaxPeople;
			}
			if (peopleNum==0) {
				peopleLayout.setVisibility(View.GONE);
			}
			else
			{
				peopleLayout.setVisibility(View.VISIBLE);
				// The drawable is looked up by name at run time, so an icon with the suffix 1 to 6
				// must exist in the app package; getIdentifier returns 0 when no resource matches.
				int id = mContext.getResources().getIdentifier("icon_hotel_people_num"+peopleNum, "drawable",  mContext.getPackageName());
				peopleImgeView.setImageResource(id);
			}
			
			// The type 1 key includes rate code, room type, dates, room group and pay mode, so the
			// same room booked pay-now and pay-later gives separate cart counts.
			CartBean cartBean = new CartBean();
			cartBean.setType(1);
			cartBean.setRateCode(bean.rateCode);
			cartBean.setHotelId(bean.hotelId);
			cartBean.setCheckIn(bean.checkIn);
			cartBean.setCheckOut(bean.checkOut);
			cartBean.setName(bean.hotelName);
			cartBean.setRoomGroup(bean.roomGroup);
			cartBean.setbPayNow(bPayNow);
			cartBean.setRoomTypeCode(bean.roomTypeCode);
			
			cartView.setCount(CartUtils.getProductCount(cartBean));
			
			reservationBtn.setVisibility(View.GONE);
		}
	
		/**
		 * An item with options whose option array is not loaded yet, and which is not local, shows
		 * the options label instead of the count control. A local item of that kind keeps the
		 * control hidden as getView left it.
		 */
		public void setCountListener(final POIDetailBookInfoBean bean, final int position)
		{
			if(bean.m_bHasOptions&&bean.m_MultiOptionsArray==null)
			{
				if (!bean.m_bIsLocal) {
					optionTv.setVisibility(View.VISIBLE);
					cartView.setVisibility(View.GONE);
				}
			}
			else
			{
				
				optionTv.setVisibility(View.GONE);
				cartView.setVisibility(View.VISIBLE);
			}			
			
			// Final copy so the listener can hand this row's control to the callback.
			final AddCountView addCountView = cartView;
			cartView.setOnCountSelectedListener(new AddCountView.OnCountSelectedListener() {
				
				@Override
				public void countSelect(int m_nSelectCount, boolean bAdd) {
					
					
					// Records the selection on the bean itself before building the cart entry.
					bean.m_nSelectCount = m_nSelectCount;
						cartBean = new CartBean();
						
						if (bean.m_bIsExpedia) {
							cartBean.setType(1);
							cartBean.setRateCode(bean.rateCode);
							cartBean.setRoomTypeCode(bean.roomTypeCode);
							cartBean.setHotelId(bean.hotelId);
							cartBean.setCheckIn(bean.checkIn);
							cartBean.setAddress(bean.hotelAddress);
							cartBean.setCheckOut(bean.checkOut);
							cartBean.setRoomName(bean.m_PartnerName);
							cartBean.setRoomUrl(bean.roomUrl);
							cartBean.setTaxPrice(bean.getSurchargeTotal(bPayNow));
							cartBean.setUnit(bean.getHotelUnit(bPayNow));
							cartBean.setBedTypeBean(bean.bedTypeBean);
							cartBean.setBedTypeBeanList(bean.bedTypeList);
							cartBean.setSupplierType(bean.supplierType);
							cartBean.setSmokingPreferences(bean.smokingPreferences);
							cartBean.setRoomGroup(bean.roomGroup);
							cartBean.setbPayNow(bPayNow);
							cartBean.setBasePrice(bean.getHotelBasePrice(bPayNow));
							cartBean.setCoupon(bean.getHotelCoupon(bPayNow));
							cartBean.setbFreeCancel(!bean.isNonRefundable(bPayNow));
							cartBean.setCancellationPolicyStr(bean.getCancellationPolicyStr(bPayNow));
							cartBean.setSurchargeList(bean.getSurchargeList(bPayNow));
							cartBean.setGrossProfitOnline(bean.getGrossProfitOnline(bPayNow));
							cartBean.setCheckInInstruction(bean.checkInInstruction);
							cartBean.setRoomArea(bean.roomArea);
							cartBean.setRateKey(bean.getRateKey(bPayNow));
							// In pay-now mode the display price goes into price; in pay-later mode
							// price is zero and the amount goes into payLaterPrice, so price holds
							// only what is due now.
							if (bPayNow) {
								cartBean.setPrice(bean.getHotelDisplayPrice(bPayNow));
							}
							else
							{
								cartBean.setPrice(0.0F);
								cartBean.setPayLaterPrice(bean.getHotelDisplayPrice(bPayNow));
							}
							
						}
						else
						{
							// Non-room items carry only id, type 0, unit, name and the plain
							// m_fPrice.
							cartBean.setProductId(bean.m_lProductId);
							cartBean.setType(0);
							cartBean.setUnit(bean.m_nUnit);
							cartBean.setName(bean.m_PartnerName);
							cartBean.setPrice(bean.m_fPrice);
						}
						cartBean.setCount(m_nSelectCount);
						// The listener is optional; without one a selection only updates the bean
						// and the cartBean field.
						if (onChangedListener!=null) {
							onChangedListener.countChange(addCountView, bean, cartBean, m_nSelectCount, bAdd);
						}
				}
			});
			
		}
		
		/**
		 * Both image views are tagged with the row position so that an asynchronous load can tell
		 * whether the row has since been reused for another item.
		 */
		public void fillProductPic(final POIDetailBookInfoBean bean, final int position)
		{
			netImg.setTag(position);
			hotelImg.setTag(position);
			hotelImg.setVisibility(View.VISIBLE);
			netImg.setVisibility(View.GONE);
			// For local items, a bitmap read from the zip file is shown at once, and the remote
			// image is then requested into netImg. If that load completes for the same position,
			// netImg replaces the local view.
			if (bean.m_bIsLocal) {
				// Density is truncated to an int, so a density of 1.5 passes 1.
				int density = (int) mContext.getResources().getDisplayMetrics().density;
				Bitmap bitmap = Tools.getZipPicByZipPath(bean.m_lSmallPicId,
						bean.m_sZipFullPath, density);
				playImg.setVisibility(View.GONE);
				if (bitmap != null) {
					hotelImg.setImageBitmap(bitmap);
				}
				final ImageView localImg = hotelImg;
				bitmapUtils.display(netImg, Tools.getOnlinePicUrl(bean.m_sOnlineRelativePath, bean.m_lSmallPicId+"" , false), new BitmapLoadCallBack<ImageView>() {

					@Override
					public void onLoadCompleted(ImageView container, String uri,
							Bitmap bitmap,
							BitmapDisplayConfig config,
							BitmapLoadFrom from) {
						// skip if the recycled view now shows another item
						int intTag=(Integer) container.getTag();
						if (bitmap!=null&&intTag==position) {
							localImg.setVisibility(View.GONE);
							container.setVisibility(View.VISIBLE);
							container.setImageBitmap(bitmap);
						}
					}

					@Override
					public void onLoadFailed(ImageView container, String uri,
							Drawable drawable) {
						
					}
				});
			} else {
				// Online items use the first entry of m_strOnlineUrl. A null or empty list throws
				// here, and the catch shows the default room drawable with no play icon.
				try {
					PhotoInfo photoInfo = bean.m_strOnlineUrl.get(0);
					String videoUrl = photoInfo.getVideoUrl();
					// The play icon appears only when the first photo has a video URL.
					if (!TextUtils.isEmpty(videoUrl)) {
						playImg.setVisibility(View.VISIBLE);
					}
					else
					{
						playImg.setVisibility(View.GONE);
					}
					bitmapUtils.display(hotelImg, photoInfo.getThumUrl());
				} catch (Exception e) {
					hotelImg.setImageDrawable(mContext.getResources().getDrawable(com.login.R.drawable.defaultroom));
					playImg.setVisibility(View.GONE);
				}

			}
		}
	}
	
	
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		final ViewHolder viewHolder;
		View view;
		// New rows are inflated and their views looked up once; the holder is stored as the view's
		// tag so recycled rows skip the lookups.
		if (convertView == null) {
			viewHolder = new ViewHolder();
			view = LayoutInflater.from(mContext)
					.inflate(R.layout.reservaiton_detail_item_layout, null);
			viewHolder.nameTv = (TextView) view
					.findViewById(R.id.res_content_title);
			viewHolder.priceTv = (TextView) view.findViewById(R.id.res_detail_price);
			viewHolder.resDesc = (TextView) view
					.findViewById(R.id.res_content_desc);
			viewHolder.hotelImg = (ImageView) view.findViewById(R.id.res_content_pic);
			viewHolder.couponText = (TextView) view.findViewById(com.login.R.id.coupon_text);
			viewHolder.reservationBtn = (TextView) view.findViewById(R.id.reservation_btn);
			viewHolder.cartView = (AddCountView) view.findViewById(R.id.cartview);
			viewHolder.optionTv=(TextView) view.findViewById(R.id.textview_options);
			viewHolder.score= (RatingBar) view.findViewById(R.id.reservation_rating);
			viewHolder.avisText = (TextView) view.findViewById(R.id.avisNum);
			viewHolder.playImg = (ImageView) view.findViewById(R.id.imageview_play_video);
			viewHolder.netImg = (ImageView) view.findViewById(R.id.res_content_pic_net);
			viewHolder.peopleImgeView = (ImageView) view.findViewById(R.id.imageview_people);
			viewHolder.peopleLayout = view.findViewById(R.id.layout_people);
			viewHolder.roomRemainTv = (TextView) view.findViewById(com.login.R.id.textview_room_remain);
			viewHolder.origalPriceTv = (TextView) view.findViewById(com.login.R.id.textview_original_price);
			viewHolder.couponLayout = view.findViewById(R.id.layout_coupon);
			viewHolder.giftTv = (TextView) view.findViewById(com.login.R.id.textview_boobuz_gift);
			viewHolder.giftLL = view.findViewById(com.login.R.id.ll_boobuz_gift);
			viewHolder.freeCancelTv = (TextView) view.findViewById(R.id.textview_free_cancellation);
			viewHolder.payLaterTv = (TextView) view.findViewById(R.id.textview_pay_later);
			viewHolder.ratingLayout = view.findViewById(R.id.rating);
			
			view.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
			view = convertView;
		}
		
		
	
		// Clears leftover description text from a recycled row before the fill methods run.
		viewHolder.resDesc.setText("");
		final POIDetailBookInfoBean bean = bookInfos.get(position);
		
		viewHolder.fillProductPic(bean, position);
		
		view.setClickable(true);
		// This runs before setCountListener, which then chooses the count control's visibility.
		// The provider branch below sets the final state.
		viewHolder.cartView.setVisibility(View.GONE);
		viewHolder.setCountListener(bean, position);
		if (bean.m_bIsExpedia) {
			viewHolder.fillExpediaProduct(bean, position);
		}
		else
		{
			// Reads productIntentBean fields, so non-room rows need setProductIntentBean to have
			// been called.
			boolean bViatorPOI = Tools.IsViatorPOI(productIntentBean.poiRecommendedType, productIntentBean.origPoitype);
			if(bViatorPOI)
			{
				viewHolder.fillViatorProduct(bean, position);
			}
			else
			{
				viewHolder.fillOnLineProduct(bean, position);
			}
		}
		
		
		// Items with a nonzero trip id open the full POI info directly from a one-item
		// recommendation list. Other items forward the tap to the item listener with bButtonClick
		// false.
		if (bean.m_lTripId!=0) {
			view.setOnClickListener(new View.OnClickListener()
			{

				@Override
				public void onClick(View v) {
					List<RecommendPOIBean> arrPoi = new LinkedList<RecommendPOIBean>();
					 RecommendPOIBean data = PoiLogic.getInstance().bookInfo2Recommend(bean);
					 arrPoi.add(data);
					 // Casts mContext to Activity, so this path needs the adapter to be built with
					 // an Activity context.
					 SearchLogic.getInstance().clickItemShowFullPoiInfo((Activity)mContext, PoiLogic.getInstance().recommendPOI2InfoBarList(arrPoi, null, "Recommendation", false)
								,PoiLogic.getInstance().recommendPOI2InfoBar(data, null, "Recommendation", false), 1, 0);
				}
				
			});
		}
		else
		{
			view.setOnClickListener(new View.OnClickListener()
			{

				@Override
				public void onClick(View v) {
					if (buttonClickListerner!=null) {
						buttonClickListerner.viewClick(position, false);
					}
				}
				
			});
		}
		
		// The book button reports the same position with bButtonClick true.
		viewHolder.reservationBtn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				buttonClickListerner.viewClick(position, true);
			}
		});
		
		// The gift area opens the gift instructions page; room rows hide this area.
		viewHolder.giftLL.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Tools.jump2BoobuzSharingGiftInstruction(mContext, true);
			}
		});
		return view;
	}

	public void setOnCountChangedListener(OnCountChangedListener onChangedListener)
	{
		this.onChangedListener = onChangedListener;
	}
	
	public interface OnCountChangedListener
	{
		/**
		 * Receives the row's count control, the item, the CartBean built for it, the new count and
		 * whether the change was an increase.
		 */
		void countChange(AddCountView currentView, POIDetailBookInfoBean bean, CartBean cartBean, int count, boolean bAdd);
	}
	
	public interface OnItemViewClickListerner
	{
		/**
		 * bButtonClick is true for the book button and false for a tap on the row itself.
		 */
		void viewClick(int position, boolean bButtonClick);
	}
	
	public void setOnItemViewClickListerner(OnItemViewClickListerner buttonClickListerner)
	{
		this.buttonClickListerner = buttonClickListerner;
	}

	@Override
	public long getItemId(int position) {
		// Uses the position as the id, so ids change whenever addDatas replaces or reorders the
		// list.
		return position;
	}

}
