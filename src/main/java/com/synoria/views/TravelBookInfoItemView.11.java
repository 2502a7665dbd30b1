package com.synoria.views;
import android.app.Activity;
import android.content.Context;
import android.content.res.TypedArray;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.text.SpannableString;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import com.synoria.bean.POIDetailInfoBean;
import com.synoria.chat.views.expression.NewExpressionUtil;
import com.synoria.jnibean.PoiPriceBean;
import com.synoria.jnibean.TravelBookDetailBean;
import com.synoria.map.adapters.DetailInfoItemAdapter;
import com.synoria.map.adapters.PoiViewPagerAdapter;
import com.synoria.map.bean.FilterConditionBean;
import com.synoria.map.bean.InfoBarItem;
import com.synoria.map.bean.PhotoInfo;
import com.synoria.map.bean.PoiFlushBean;
import com.synoria.map.bean.PoiGenInfoBean;
import com.synoria.map.bean.PoiOnlineInfoBean;
import com.synoria.map.bean.ProfileBean;
import com.synoria.map.logics.POIOnlineDataLogic;
import com.synoria.map.logics.ThemeChangeLogic;
import com.synoria.map.logics.TrafficTypeChangeListener;
import com.synoria.map.logics.TrafficTypeChangeLogic;
import com.synoria.utils.Constant;
import com.synoria.utils.Debuglog;
import com.synoria.utils.HttpServicesImp;
import com.synoria.utils.Tools;
import com.synoria.views.RecyclerView.LRecyclerViewAdapter;
import com.synoria.views.RoundedImageView.RoundedImageView;
import com.lidroid.xutils.BitmapUtils;
import com.lidroid.xutils.exception.HttpException;
import com.login.R;

import de.greenrobot.event.EventBus;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;
import org.json.JSONException;
import org.json.JSONObject;

public class TravelBookInfoItemView extends LinearLayout implements View.OnClickListener {
	private RecyclerView recyclerView;
	private View view,bottomInfoView;
	
	private TextView showLikeView;
	private View llTakePicture;
	private Context mContext;
	private LRecyclerViewAdapter recyclerViewAdapter;
	private POIDetailInfoBean poiDetailInfoBean;
	private boolean bFlushPhoto;
	private BitmapUtils bitmapUtils;

	private TravelBookDetailBean travelBookDetailBean;

	private View topView;
	private View bottomView;
	private ImageView preImg;
	private ImageView nextImg;
	private PoiViewPagerAdapter poiAdapter;
	private DetailInfoItemAdapter dataAdapter;
	private PlacePatnerView placePartnerView;
	private TourPoiView tourPoiView;
    private Timer timer = new Timer();
    private AutoPlayTask autoTask;
	private int pagePosition = 0;
	private int currPos;
	TrafficTypeChangeListener trafficTypeChangeListener;
	private TextView detailNameTv;
	private RoundedImageView poiImg;
	private TextView boldPoiTitle;
	private FilterConditionBean filterBean;
	private String fuzzyIconName;
	private int resId;
	private InfoBarItem infoItem;
	private TextView hotelBoldPrice;
	private ImageView topBigSponsorImg;
	private TravelbookPoiBottomInfoView poiBottomInfoView;
	private View giftLL;
	private boolean isOpen;
	private List<PhotoInfo> linePicture=new ArrayList<PhotoInfo>();
    private String photoName ="";
	private boolean isHotel = false;
	private PoiOnlineInfoBean poiOnlineInfoBean;
	Handler mHanler;
	private ViewPager.OnPageChangeListener viewPageChangeListener;
	boolean isHavaOnLinePicture;
	private int updatePoiCode;

	/**
	 * Without online info, only an online POI changes the view, showing the deleted-snapshot
	 * layout. Otherwise the photo list is rebuilt from the online data and the pager, take-picture
	 * button and arrows are set for zero, one or several photos.
	 */
	private void fillPoiOnlineInfo()
	{
		if(poiOnlineInfoBean==null)
		{
			if (poiDetailInfoBean.m_bOnlinePOI)
			{
				if (bottomView!=null)
					bottomView.setVisibility(View.GONE);
				view.findViewById(com.synoria.worldlist.R.id.layout_snapshot_delete).setVisibility(View.VISIBLE);
				view.findViewById(com.synoria.worldlist.R.id.scroll_linearlayout).setVisibility(View.GONE);
			}

			return;
		}
		List<PhotoInfo> photos = poiOnlineInfoBean.getPhotos();
		if(linePicture==null)
			return;
		linePicture.clear();
		if (photos!=null&&photos.size()>0)
		{
			// Drops every null entry before copying, so later index and thumbnail lookups never
			// see a null PhotoInfo.
			photos.removeAll(Collections.<PhotoInfo>singleton(null));
			if (photos.size()!=0)
				linePicture.addAll(photos);
		}
		if(linePicture.size()>0&&Constant.IsPhotoTextPOIType(infoItem.m_OrigPoitype))
		{
			String fileName = linePicture.get(0).getThumUrl();
			isHavaOnLinePicture = true;
			Tools.setImageViewBitmap(mContext,poiImg,fileName);
		}
		//get poi photo number
		int totalPhotoNum = linePicture.size() + (poiDetailInfoBean.m_lLocalPhotoIds==null?0:poiDetailInfoBean.m_lLocalPhotoIds.length);
		preImg.setVisibility(View.GONE);
		if(totalPhotoNum==0)
		{
			//default add take picture button
			if(llTakePicture.getVisibility()==View.GONE&& !Constant.IsPhotoTextPOIType(infoItem.m_OrigPoitype)&&updatePoiCode ==1
					&& !Constant.isSponsorType(infoItem.m_poiSponsorType)){
				llTakePicture.setVisibility(View.VISIBLE);
			}
			poiAdapter.setNoPic(true,resId);
			poiAdapter.setFuzzyIcon(fuzzyIconName);
			stopAutoPlayThread();
			preImg.setVisibility(View.GONE);
			poiAdapter.notifyDataSetChanged();
			nextImg.setVisibility(View.GONE);
		}
		else if (totalPhotoNum==1)
		{
			if(llTakePicture.getVisibility()==View.VISIBLE)
			{
				llTakePicture.setVisibility(View.GONE);
			}
			if (topBigSponsorImg!=null)
				topBigSponsorImg.setVisibility(GONE);
			stopAutoPlayThread();
			poiAdapter.setNoPic(false,resId);
			poiAdapter.setFuzzyIcon(fuzzyIconName);
			poiAdapter.notifyDataSetChanged();
			preImg.setVisibility(View.GONE);
			nextImg.setVisibility(View.GONE);
		}
		else
		{
			if(llTakePicture.getVisibility()==View.VISIBLE)
			{
				llTakePicture.setVisibility(View.GONE);
			}
			if (topBigSponsorImg!=null)
				topBigSponsorImg.setVisibility(GONE);
			poiAdapter.setNoPic(false,resId);
			poiAdapter.setFuzzyIcon(fuzzyIconName);
			stopAutoPlayThread();
			poiAdapter.notifyDataSetChanged();
			nextImg.setVisibility(View.VISIBLE);
			preImg.setVisibility(View.GONE);
			//定长自动播放
			if (currPos==(Integer) getTag() || bFlushPhoto){
				startAutoPlayThread();
				bFlushPhoto=false;
			}

		}

		if (poiOnlineInfoBean.getLikeNum()!=0&&showLikeView!=null)
		{
			if (poiDetailInfoBean!=null)
				poiOnlineInfoBean.setLikeNum(poiDetailInfoBean.m_nLikeNum + poiOnlineInfoBean.getLikeNum());
			showLikeView.setText("" + poiOnlineInfoBean.getLikeNum());
		}
		if (poiOnlineInfoBean.getReadNum()>0&&topView!=null&&Constant.IsOnlinePhotoTextPOI(infoItem.m_OrigPoitype,infoItem.m_nPoiId,infoItem.m_lOnlinePoiId))
		{
			View view = topView.findViewById(com.synoria.worldlist.R.id.view_number_layout);
			view.setVisibility(VISIBLE);
			// The read count text is replaced only when the online number is larger than the local
			// one.
			if (poiOnlineInfoBean.getReadNum()>poiDetailInfoBean.m_nReadNum)
			{
				TextView readNumView = (TextView) topView.findViewById(com.synoria.worldlist.R.id.view_number_text);
				if (readNumView!=null)
					readNumView.setText("" + poiOnlineInfoBean.getReadNum());
			}
		}

		if (showLikeView!=null&&poiDetailInfoBean.m_nLikeNum<poiOnlineInfoBean.getLikeNum())
			showLikeView.setText(""+poiOnlineInfoBean.getLikeNum());
		ProfileBean profile = poiOnlineInfoBean.getProfile();
		if (profile!=null){
			if (!TextUtils.isEmpty(profile.getSummary())){
				poiDetailInfoBean.m_strSummary = profile.getSummary();
				photoName = profile.getSummary();
			}
			if(Constant.IsOnlinePhotoTextPOI(infoItem.m_OrigPoitype,infoItem.m_nPoiId,infoItem.m_lOnlinePoiId)){
				if (!TextUtils.isEmpty(profile.getContent()))
				{
					poiDetailInfoBean.m_strDescription= profile.getContent();
					poiDetailInfoBean.m_bLocalInfo = false;
				}
				poiDetailInfoBean.m_nUserId = poiOnlineInfoBean.getUserId();
				// Integer division by 1000, so a creation time of 1999 becomes 1.
				poiDetailInfoBean.m_lDateTime = poiOnlineInfoBean.getCreateTime()/1000L;
				if(!TextUtils.isEmpty(profile.getContent())) {
					SpannableString span = NewExpressionUtil.getText(mContext, profile.getContent(),0.5f);
					detailNameTv.setText(span);
					boldPoiTitle.setText(span);
					infoItem.m_strSimpleName = profile.getContent();
					infoItem.m_strResultText = profile.getContent();
				}
				fillPhotoInfoView(true);
			}
		}

		PoiGenInfoBean genInfo = poiOnlineInfoBean.getGenInfo();
		if(dataAdapter!=null)
		{
			dataAdapter.setOnLinePoiInformation(genInfo);
			dataAdapter.setInformationPoiOnlineInfo(poiOnlineInfoBean);
			dataAdapter.setOnlinePhotoData(poiOnlineInfoBean.getProfile());
		}
	}

	/**
	 * After this call most fields are null and the timer is cancelled, so this view cannot be
	 * filled or auto-played again.
	 */
	public void recycleView(){
        if (recyclerViewAdapter!=null)
            recyclerViewAdapter=null;
        if(recyclerView != null) {
            recyclerView.destroyDrawingCache();
            recyclerView.removeAllViews();
            recyclerView=null;
        }

		this.viewPageChangeListener = null;
		// These codes include 6, posted by AutoPlayTask, and 16, posted by getAllowUpdatePoi.
		// Removing them stops queued messages from reaching the released fields.
		mHanler.removeMessages(4);
		mHanler.removeMessages(6);
		mHanler.removeMessages(9);
		mHanler.removeMessages(13);
		mHanler.removeMessages(14);
		mHanler.removeMessages(16);

		if (placePartnerView!=null){
			placePartnerView.removeLoadRunnable();
			placePartnerView = null;
		}
		if (tourPoiView!=null){
			tourPoiView.removeLoadRunnable();
			tourPoiView = null;
		}
		bitmapUtils=null;

        // The timer is cancelled before it is nulled so AutoPlayTask stops posting message 6. A
        // cancelled Timer cannot be scheduled again.
        if (timer!=null){
            timer.cancel();
            timer = null;
            if (autoTask!=null){
                autoTask = null;
            }
        }

		if (trafficTypeChangeListener!=null){
			TrafficTypeChangeLogic.getInstance().removeListener(trafficTypeChangeListener);
			trafficTypeChangeListener = null;
		}
		if (lineDataListener!=null){
			POIOnlineDataLogic.getInstance().removeRecListener(lineDataListener);
			lineDataListener = null;
		}
		filterBean = null;
		lazyLoadRunn = null;
		if (linePicture!=null)
			linePicture = null;
		if (poiAdapter!=null){
			poiAdapter.recycleView();
			poiAdapter = null;
		}
		if (dataAdapter!=null){
			dataAdapter.destroyAdapterView();
			dataAdapter.getDataList().clear();
			dataAdapter = null;
		}
		travelBookDetailBean = null;
        removeAllViews();
		System.gc();
	}
	//get if allow take poi photo
	public void getAllowUpdatePoi(){
		if(!poiDetailInfoBean.isOnLineInfo){
			if(poiDetailInfoBean == null || poiDetailInfoBean.m_lServerPoiId == 0){
				return;
			}
		}
		if(infoItem.m_lTripId == 0){
			HttpServicesImp.getInstance().allowUpdateOfflinePOI(poiDetailInfoBean.m_sStaticName,
					poiDetailInfoBean.m_nStaticLat, poiDetailInfoBean.m_nStaticLng, new HttpServicesImp.HttpRequestCallBack2() {

				public void onSuccess(String result, boolean isHttpServiceApi) {
					Message msg = mHanler.obtainMessage(16, result);
					mHanler.sendMessage(msg);
				}

				public void onFailure(HttpException error, String result) {
					Debuglog.i("result", result);
					mHanler.sendMessage(mHanler.obtainMessage(16, null));
				}
			});
		}
	}

	/**
	 * Code 1 enables the take-picture button and the bottom button. Any other code is stored in
	 * updatePoiCode, hides the button and greys the bottom view. A response without "code" is only
	 * logged and leaves the state unchanged.
	 */
	public void loadUpdatePoi(String strResult){
		if(strResult == null){
			return;
		}
		if(view != null && infoItem.m_lTripId == 0){
			JSONObject jsonObject;
			try {
				jsonObject = new JSONObject(strResult);
				if(jsonObject.getInt("code") ==1){
					updatePoiCode = 1;
					if(llTakePicture != null){
						if(poiDetailInfoBean == null){
							return;
						}
						int nCount;
						// linePicture is null after recycleView; it then counts as zero online
						// photos.
						if(linePicture==null){
							if(poiDetailInfoBean.m_lLocalPhotoIds==null)
								nCount = 0;
							else
								nCount = poiDetailInfoBean.m_lLocalPhotoIds.length;
						}else{
							if(poiDetailInfoBean.m_lLocalPhotoIds==null)
								nCount = linePicture.size() + 0;
							else
								nCount = linePicture.size() + poiDetailInfoBean.m_lLocalPhotoIds.length;
						}
						if(llTakePicture.getVisibility() == View.GONE && nCount == 0 &&!Constant.isSponsorType(infoItem.m_poiSponsorType))
						{
							llTakePicture.setVisibility(View.VISIBLE);
						}
					}

					if(dataAdapter != null){
						dataAdapter.setIsShowShareInfo(1);
					}
					if(bottomInfoView != null){
						bottomInfoView.setClickable(true);
						// mContext must be an Activity here, or this cast throws.
						Activity activity = (Activity) mContext;
						TypedArray array = ThemeChangeLogic.getViewTyped(activity);
						bottomInfoView.setBackgroundDrawable(array.getDrawable(437));
						// A TypedArray must be recycled once the drawable has been read.
						array.recycle();
					}
				}else{
					updatePoiCode = jsonObject.getInt("code");
					if(llTakePicture != null){
						if(llTakePicture.getVisibility() == View.VISIBLE){
							llTakePicture.setVisibility(View.GONE);
						}
					}
					if(dataAdapter != null){
						dataAdapter.setIsShowShareInfo(updatePoiCode);
					}

					if(bottomInfoView != null){
						bottomInfoView.setClickable(false);
						bottomInfoView.setBackgroundDrawable(mContext.getResources().getDrawable(R.drawable.bg_round_corner_gray_btn_normal));
					}
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}

	public void flushData(PoiFlushBean poiFlush){
		if (poiFlush==null)
			return;
		// Any of the three modify flags triggers a refetch. Only a photo change also forces
		// auto-play on the next fill.
		if (poiFlush.isbPoiGeneInfoModify()||poiFlush.isbPoiInfoModify()||poiFlush.isbPoiPhotoModify()){
			getPoiOnlineInfo();
			if (poiFlush.isbPoiPhotoModify())
				bFlushPhoto = true;
		}
	}

	public InfoBarItem getInfoBaritem(){
		return infoItem;
	}
	public void onOpen() {

	}
	public void addListener(){
		TrafficTypeChangeLogic.getInstance().addListener(trafficTypeChangeListener);

	}
	public void removeListener(){
		TrafficTypeChangeLogic.getInstance().removeListener(trafficTypeChangeListener);

	}
	public void setViewPagerMargTop(int margTop,int margBottom){

	}
	/**
	 * This only hides the bottom view; passing true does not show it again.
	 */
	public void showBottomView(boolean isOpen){
		this.isOpen = isOpen;
		if (bottomView!=null&&!isOpen)
			bottomView.setVisibility(View.GONE);
	}
	public void setHotelPrice(float price,float realPrice,int unit){
		try{
			if (hotelBoldPrice==null)
				hotelBoldPrice = (TextView) view.findViewById(com.synoria.worldlist.R.id.hotel_price_bold);
			// A price of 0 clears and hides the price. Exceptions, such as a null view, are
			// swallowed and the price stays as it was.
			if (price==0){
				isHotel = false;
				giftLL.setVisibility(GONE);
				hotelBoldPrice.setVisibility(GONE);
				hotelBoldPrice.setText("");
				return;
			}
			giftLL.setVisibility(GONE);

			hotelBoldPrice.setVisibility(VISIBLE);
			isHotel = true;
			String str = Tools.setPrice(mContext, hotelBoldPrice, price, unit,true,false,true);
			poiBottomInfoView.setPrice(str);
		}catch (Exception e){

		}
	}
	public void setViatorPrice(PoiPriceBean viatorPriceBean){
		infoItem.isViatorPoi = true;
		infoItem.isShowHoverBtn = true;
		infoItem.hoverType = 2;
		// The item is marked as a Viator POI and posted before the price is checked, so even a
		// zero price sets hover type 2.
		EventBus.getDefault().post(infoItem);
		int price = viatorPriceBean.m_nPrice;
		try{
			if (hotelBoldPrice==null)
				hotelBoldPrice = (TextView) view.findViewById(com.synoria.worldlist.R.id.hotel_price_bold);
			if (price==0){
				isHotel = false;
				hotelBoldPrice.setVisibility(GONE);
				hotelBoldPrice.setText("");
				return;
			}

			hotelBoldPrice.setVisibility(VISIBLE);
			isHotel = true;
			// The shown value is m_nPrice passed through Tools.operFloat with "0.9", so it differs
			// from the raw price.
			float coefficient = Float.parseFloat(Tools.operFloat(price+"", "0.9", 3));
			String str =  Tools.setPrice(mContext, hotelBoldPrice, coefficient, viatorPriceBean.m_nUnit,false,false,true);
			poiBottomInfoView.setPrice(str);
			int m_gift = viatorPriceBean.m_nPrice;
			giftLL.setVisibility(GONE);
		}catch (Exception e){

		}
	}
	/**
	 * Any star value outside 1 to 5 falls back to the five-star icon.
	 */
	private int showHotelStar(int star) {
		int result = R.drawable.icon_star5;
		switch (star) {
		case 1:
			result = R.drawable.icon_star1;

			break;
		case 2:
			result = R.drawable.icon_star2;

			break;
		case 3:
			result = R.drawable.icon_star3;

			break;
		case 4:
			result = R.drawable.icon_star4;
			break;
		case 5:
			result = R.drawable.icon_star5;
			break;
		}
		return result;
	}

	public void setHorizontalScrollParent(ViewPager viewPager){
	}



	/**
	 * Runs on the Timer thread, so it never touches views and only posts message 6 carrying the
	 * page index. The index wraps over online plus local photos: with pagePosition 7 and 3 photos
	 * it posts 1. The total must not be zero, because modulo by zero throws; fillPoiOnlineInfo
	 * starts this task only when there are at least two photos.
	 */
	public class AutoPlayTask extends  TimerTask{

		@Override
		public void run() {
			if (linePicture!=null) {
				mHanler.sendMessage(mHanler.obtainMessage(6, pagePosition%(linePicture.size()+(poiDetailInfoBean.m_lLocalPhotoIds==null?0:poiDetailInfoBean.m_lLocalPhotoIds.length)),0));
				pagePosition ++;
			}
		}

	}
}
