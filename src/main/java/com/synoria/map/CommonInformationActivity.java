/*
 * Shows an information page for a place passed in through the launching intent. For an online POI
 * it renders the HTML summary in a WebView, rewriting each image tag to an online picture URL. It
 * also starts an async search whose first recommended POI is stored in a field and handed to
 * mhandler to be drawn as a card. Otherwise the summary is shown as plain text. getIntentData must
 * run before the rest, because the branches, the nearby bar and the card's distance all read
 * commonInfoJumpBean and mPoint. The nearby bar maps the recommended-type code to a label and, on
 * click, to a list-page jump type and subtype.
 */
package com.synoria.map;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.TextView;

import com.common.CommonApplication;
import com.common.beans.CommonInfoJumpBean;
import com.common.jnibean.MPoint;
import com.common.jnibean.RecommendPOIBean;
import com.common.utils.tools.Jump2BoobuzUtils;
import com.synoria.map.bean.FilterConditionBean;
import com.synoria.map.logics.PoiFragmentLogic;
import com.synoria.map.logics.PoiLogic;
import com.synoria.map.logics.SearchLogic;
import com.synoria.map.logics.ThemeChangeLogic;
import com.synoria.map.logics.TourWebViewClient;
import com.synoria.utils.Constant;
import com.synoria.utils.Debuglog;
import com.synoria.utils.MathLib;
import com.synoria.utils.PoiUtils;
import com.synoria.utils.Tools;
import com.synoria.views.CustomUrlTextView;
import com.synoria.views.SwipeBackActivity;
import com.synoria.worldlist.R;
import com.lidroid.xutils.BitmapUtils;
import com.lidroid.xutils.bitmap.BitmapDisplayConfig;
import com.lidroid.xutils.bitmap.callback.BitmapLoadCallBack;
import com.lidroid.xutils.bitmap.callback.BitmapLoadFrom;
import com.albetor.sdk.instrumentation.Instrumented;
import com.albetor.sdk.instrumentation.WebviewInstrumentation;
import com.dorlanor.OnlineMapLogic;
import com.dorlanor.bean.BasePoiSearcBean;
import com.dorlanor.bean.OnlineObjBean;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

@Instrumented
public class CommonInformationActivity  extends SwipeBackActivity implements View.OnClickListener{
	

	/**
	 * Summary text from the bean; it is shown as plain text only when the bean is not an online
	 * POI.
	 */
	private String tripShareInformation;
	private CustomUrlTextView contentText;
	/**
	 * Read from the "informationView" extra. onCreate dereferences it with no null check, so the
	 * activity must be started with this extra set.
	 */
	private CommonInfoJumpBean commonInfoJumpBean;
	private View everyHotelLayout;
	private TextView everyHotelTv;
	/**
	 * Mercator point of the bean's static lat/lng; addRestaurant uses it as the origin for the
	 * card's distance text.
	 */
	private MPoint mPoint;
	/**
	 * Written by the search callback and read by mhandler; it holds only the first recommendation
	 * returned.
	 */
	private RecommendPOIBean recommendPOIBean;
	private LinearLayout recomendPOIContainer;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// Later code inflates views with CommonApplication.mContext and casts it to Activity for
		// jumps, so it is pointed at this activity right after the content view is set.
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_trip_share_information);
		CommonApplication.mContext = this;
		
		getIntentData();
		initView();
		// Online branch sets up the WebView, the recommendation fetch and the nearby bar; the
		// return skips the plain-text path entirely.
		if(commonInfoJumpBean.isOnLinePOI()){
			initWebView();
			loadOnlineRecomendPOI();
			this.setEveryHotelText(commonInfoJumpBean.getM_poiRecommendedType());
			return;
		}else if(!TextUtils.isEmpty(tripShareInformation)){
            contentText.setVisibility(View.VISIBLE);
			contentText.setText(tripShareInformation);
            contentText.setTextLongClick(tripShareInformation);
		}
	}
	
	private void initView(){
		TextView tvSearchResultTitle = (TextView) findViewById(com.login.R.id.top_bar_title);
		recomendPOIContainer = (LinearLayout) this.findViewById(R.id.recomend_poi_container);
		// The title view is null-checked, unlike the other views looked up here.
		if(tvSearchResultTitle != null) tvSearchResultTitle.setText(com.login.R.string.sInformation);
		contentText = (CustomUrlTextView) findViewById(R.id.information_desc);
		everyHotelLayout = findViewById(R.id.every_hotel_nearby_layout);
		everyHotelTv = (TextView) findViewById(R.id.every_hotel_text);
		// The listener is attached even when setEveryHotelText never makes the bar visible.
		everyHotelLayout.setOnClickListener(this);
	}
	
	private void initWebView(){
		// With an empty summary no WebView is set up and contentText keeps its layout visibility.
		if(TextUtils.isEmpty(commonInfoJumpBean.getInfoSummary())){
			return ;
		}
		// The WebView is looked up by id only after this view has been made visible.
		findViewById(R.id.webViewStub).setVisibility(View.VISIBLE);
		WebView webView = (WebView) findViewById(com.login.R.id.webView);
		WebSettings webSettings = webView.getSettings(); 
		// JavaScript is needed for the inline onerror handler that fillData adds to hide images
		// that fail to load.
		webSettings.setJavaScriptEnabled(true);
		TourWebViewClient tourWebViewClient = new TourWebViewClient(this);
		if(webView instanceof WebView){
	        WebviewInstrumentation.setWebViewClient(webView,tourWebViewClient);
	    }else{
	        webView.setWebViewClient(tourWebViewClient);
	    }
		// Zero is a fully transparent ARGB colour, so the page background shows through.
		webView.setBackgroundColor(0);
		fillData(commonInfoJumpBean.getInfoSummary(), webView,commonInfoJumpBean.getM_sOnlineRelativePath());
		// Hides the plain-text view so the summary is not shown twice.
		contentText.setVisibility(View.GONE);
	}
	
	private void loadOnlineRecomendPOI(){
		// A recommend type of 0 means no fetch is made, and the card container is left as the
		// layout defines it.
		if(commonInfoJumpBean.getRecommendPoiType() == 0){
			return ;
		}
		
		int language = Tools.getRequestLanguage();
		// Searches around the bean's static lat/lng; the callback receives the result object and a
		// flag saying whether it came from the online service.
		OnlineMapLogic.getInstance().asyncSearchByRecommAround("15243", commonInfoJumpBean.getStaticLat(), commonInfoJumpBean.getStaticLng(), 100000, 0, 1, language, new OnlineMapLogic.OnlineMapCallback() {

			@Override
			public void onSuccess(Object result, boolean isOnline) {
				// Only online results shaped as BasePoiSearcBean holding an OnlineObjBean are
				// used; anything else is dropped silently.
				if(isOnline){
					Debuglog.i("!!@@", "response" + result);
					if(result != null){
						if(result instanceof BasePoiSearcBean){
							BasePoiSearcBean basePoiSearcBean = (BasePoiSearcBean) result;
							if(basePoiSearcBean.getObj() != null){
								if(basePoiSearcBean.getObj() instanceof OnlineObjBean){
									OnlineObjBean onlineObjBean = (OnlineObjBean)basePoiSearcBean.getObj();
									List poiList = onlineObjBean.getPoilist();
									List guidelist = onlineObjBean.getGuidelist();
									// Builds recommendation beans from the admin, POI and guide
									// lists; only the first one is kept.
									List<RecommendPOIBean> list = PoiUtils.getPlaceRecommendPOIBean(onlineObjBean.getAdminlist(), poiList, guidelist);
									if(list!= null && list.size() != 0)recommendPOIBean = list.get(0);
									// The message is sent even when the list is empty, so the
									// handler has to check recommendPOIBean itself.
									mhandler.sendEmptyMessage(GET_RECOMMEND_POI_SUCCESS);
								}
							}
						}
					}
				}
			}

			@Override
			public void onFailure(Exception e, String desc) {
				
			}
		});
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
	}
	
	private void getIntentData(){
		Intent intent = getIntent();
		if(intent != null){
			commonInfoJumpBean = intent.getParcelableExtra("informationView");
			if(commonInfoJumpBean != null){
				tripShareInformation = commonInfoJumpBean.getInfoSummary();
				// Computed once here; addRestaurant reads mPoint.x and mPoint.y, so this must have
				// run before any card is drawn.
				mPoint = MathLib.LatLon2Mercat(commonInfoJumpBean.getStaticLat(),
						commonInfoJumpBean.getStaticLng());
			}
		}
	}

	

	@Override
	public void onClick(View v) {
		if(v.getId() == R.id.every_hotel_nearby_layout){
			// These stay 0 when the request type matches none of the groups below, and the jump is
			// still made with zeros.
			int jumpType = 0;
			int jumpSubType = 0;
			// 171: Boobuz poi type
			if(171 == commonInfoJumpBean.getM_OrigPoitype()){
				Jump2BoobuzUtils.jump2BoobuzNearby(CommonApplication.mContext);
				return;
			}
			// Example: type 16 falls in the hotel group and gives jumpType 3002, subtype 50. These
			// groups mirror setEveryHotelText, so a label and its target must be changed together.
			int getRequestType = commonInfoJumpBean.getM_poiRecommendedType();
			if(getRequestType == 13){
				// play
				jumpType = 3004;
				jumpSubType = 62;
			}else if(getRequestType == 15){
				// sport
				jumpType = 3004;
				jumpSubType = 4401;
			}else if(getRequestType == 14 || getRequestType == 20 || getRequestType == 21 
					|| getRequestType == 22){
				// shopping
				jumpType = 3005;
				jumpSubType = 71;
			}else if(getRequestType == 12){
				// restaurant
				jumpType = 3003;
				jumpSubType = 51;
			}else if(getRequestType == 11 
					|| getRequestType == 16 
					||getRequestType == 17 
					|| getRequestType == 18 
					|| getRequestType == 19){
				// hotel
				jumpType = 3002;
				jumpSubType = 50;
			}else if(getRequestType == 10){
				// tour
				jumpType = 3001;
				jumpSubType = 100;
			}
			PoiFragmentLogic.getInstance().JumpToPoiListPage(CommonApplication.mContext, commonInfoJumpBean.getM_OrigPoitype(), jumpType, jumpSubType);
		}
	}
	
	/**
	 * Created lazily on the first card and reused for later ones.
	 */
	private BitmapUtils bitmapUtils;
	private static final int GET_RECOMMEND_POI_SUCCESS = 1;
	/**
	 * Created in a field initializer while the activity is constructed, so handleMessage runs on
	 * that thread's looper. This lets the search result touch views.
	 */
	Handler mhandler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			// Re-checks for null because the callback sends the success message even when no
			// recommendation was found.
			if(msg.what == GET_RECOMMEND_POI_SUCCESS){
				if(recommendPOIBean != null){
					addRestaurant(recommendPOIBean, recomendPOIContainer);
				}
			}
		}
		
	};
	/**
	 * fillData appends each rewritten image's online URL here, and the matching id plus ".jpg" to
	 * records.
	 */
	private List<String> files = new ArrayList<String>();
	private List<String> records = new ArrayList<String>();

	/**
	 * Inflates one card from item_list_general, appends it to the given container and fills it
	 * from the bean; each call adds another card without clearing earlier ones.
	 */
	private void addRestaurant(final RecommendPOIBean restaurantBean, LinearLayout layoutFooptrint){
		layoutFooptrint.setVisibility(View.VISIBLE);
		View restaurantView = LayoutInflater.from(CommonApplication.mContext).inflate(R.layout.item_list_general, null);
		layoutFooptrint.addView(restaurantView);
		restaurantView.findViewById(com.login.R.id.textview_time).setVisibility(View.GONE);
		TextView textviewLike = (TextView) restaurantView.findViewById(com.login.R.id.textview_like);
		TextView textviewRead = (TextView) restaurantView.findViewById(com.login.R.id.textview_read);
		TextView textviewOwner = (TextView) restaurantView.findViewById(com.login.R.id.textview_owner);
		TextView tvTitle = (TextView) restaurantView.findViewById(com.login.R.id.textview_title);
		TextView tvPrice = (TextView) restaurantView.findViewById(com.login.R.id.price);
		tvPrice.setVisibility(View.VISIBLE);
		RatingBar rating = (RatingBar) restaurantView.findViewById(com.login.R.id.footprint_rating);
		TextView tvCoast = (TextView) restaurantView.findViewById(com.login.R.id.percentage);
		tvCoast.setVisibility(View.VISIBLE);
		TextView tvDistance = (TextView) restaurantView.findViewById(com.login.R.id.textview_distance);
		TextView tvContent = (TextView) restaurantView.findViewById(com.login.R.id.textview_content);
		final ImageView imgView = (ImageView) restaurantView.findViewById(R.id.img);
		TextView textviewAvis = (TextView) restaurantView.findViewById(com.login.R.id.textview_avis);
		textviewAvis.setText(restaurantBean.m_nReviewNumber + CommonApplication.mContext.getString(com.login.R.string.sAvis));
		final ImageView netImageView = (ImageView) restaurantView.findViewById(com.login.R.id.img_net);
		
		if(bitmapUtils == null)
			bitmapUtils = Utils.configBitmapUtil(CommonApplication.mContext, bitmapUtils, true,Tools.getPhotoPath(CommonApplication.mContext));
		// A picture id of 0 means no online picture; only the local zip thumbnail below is loaded.
		if (restaurantBean.m_lPicId != 0) {
			String path = restaurantBean.m_sOnlineRelativePath;
			// small-size picture directory
			path = path.substring(0, path.length() - 1) + "s/";
			final String url = Tools.getOnlinePicUrl(path, restaurantBean.m_lPicId+"",false);
			bitmapUtils.display(netImageView, url, new BitmapLoadCallBack<ImageView>() {
				@Override
				public void onLoadCompleted(ImageView arg0, String arg1,
						Bitmap bitmap, BitmapDisplayConfig arg3,
						BitmapLoadFrom arg4) {
					// On success the network bitmap replaces the local image; on failure the local
					// image stays.
					if(bitmap!=null){
						imgView.setVisibility(View.GONE);
						netImageView.setVisibility(View.VISIBLE);
						netImageView.setImageBitmap(bitmap);
					}
				}
				
				@Override
				public void onLoadFailed(ImageView arg0, String arg1, Drawable arg2) {}
			});
		}
		
		
		// Forwards taps on the network image to imgView, so both images open the same screen.
		netImageView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				imgView.performClick();
			}
		});
		
		
		textviewLike.setText(restaurantBean.m_nLikeNumber+"");
		textviewRead.setText(restaurantBean.m_nReadNumber+"");
		tvTitle.setText(restaurantBean.m_strTitle);
		tvPrice.setText(restaurantBean.m_nPrice+"");
		rating.setRating(restaurantBean.m_fRank);
		Tools.setPrice(CommonApplication.mContext, tvPrice, restaurantBean.m_nPrice, restaurantBean.m_nUnit, true,true,true);
		// Looks up a string resource named "s" plus the cuisine number, for example 2 gives "s2".
		// If the name is missing, getIdentifier returns 0, getString throws, the exception is
		// logged, and the owner text is set to an empty string.
		if(restaurantBean.m_bHasStarCuisine){
			String strCousine = "";
			try{
				strCousine += CommonApplication.mContext.getString(CommonApplication.mContext.getResources().getIdentifier("s"+restaurantBean.m_nStarCuisine, "string", CommonApplication.mContext.getPackageName()));
			}catch(Exception e){
				Debuglog.d("zorro1",("s"+restaurantBean.m_nStarCuisine));
			}
			textviewOwner.setText(strCousine);
		}
		// A coupon of 100 means no discount; for example 80 is shown as "-20%".
		if(restaurantBean.m_nCoupon == 100)
			tvCoast.setVisibility(View.GONE);
		else{
			tvCoast.setVisibility(View.VISIBLE);
			tvCoast.setText("-" + (100 - restaurantBean.m_nCoupon) + "%");
		}
		if (!TextUtils.isEmpty(restaurantBean.getM_strSummary())) {
			// CRLF pairs become spaces so the summary reads as one line.
			String strShowContent = restaurantBean.getM_strSummary().replace("\r\n", " ");
			tvContent.setText(strShowContent);
		}	
		// Distance between the bean's point and the place's Mercator point from getIntentData.
		tvDistance.setText(SearchLogic.getInstance().getDis(restaurantBean.m_fPtX, restaurantBean.m_fPtY, mPoint.x, mPoint.y));
		// One dp in pixels; for example a density of 3.0 gives 3.
		int poiIconWHpx = (int) (1 * CommonApplication.mContext.getResources().getDisplayMetrics().density);
		Tools.getPoiZipPicByPathInTask(imgView, restaurantBean.m_lPicId, restaurantBean.m_sZipFullPath,poiIconWHpx, com.login.R.drawable.poiphoto_loading_s);
		// Tapping the image wraps the bean in a one-element list and opens it through
		// clickItemIntentLogic.
		imgView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				List<RecommendPOIBean> recoList = new LinkedList<RecommendPOIBean>();
				recoList.add(restaurantBean);
				SearchLogic.getInstance().clickItemIntentLogic((Activity)CommonApplication.mContext, PoiLogic.getInstance().recommendPOI2InfoBarList(recoList,new FilterConditionBean(), "", false), PoiLogic.getInstance().recommendPOI2InfoBar(restaurantBean, new FilterConditionBean(), "", false), 1, -1);
			}
		});
		View footprintLayoutInfor = restaurantView.findViewById(R.id.layout_fooptprint_info);
		// Tapping the info area opens the full POI info screen instead of the image handler above.
		footprintLayoutInfor.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				List<RecommendPOIBean> recoList = new LinkedList<RecommendPOIBean>();
				recoList.add(restaurantBean);
				SearchLogic.getInstance().clickItemShowFullPoiInfo((Activity)CommonApplication.mContext, PoiLogic.getInstance().recommendPOI2InfoBarList(recoList,new FilterConditionBean(), "", false), PoiLogic.getInstance().recommendPOI2InfoBar(restaurantBean, new FilterConditionBean(), "", false), 1, -1);
			}
		});
	}
	
	private void setEveryHotelText(int getRequestType){
        // Type 901 returns before the bar is made visible.
        if (commonInfoJumpBean.m_OrigPoitype == 901) {
            return;
        }
		everyHotelLayout.setVisibility(View.VISIBLE);
		// 171: Boobuz poi type
		if(commonInfoJumpBean.getM_OrigPoitype() == 171){
			everyHotelTv.setText(String.format(CommonApplication.mContext.getString(com.login.R.string.sEveryNearby), 
					CommonApplication.mContext.getString(com.login.R.string.sBoobuz)));
			return;
		}
		if(getRequestType == 13){
			everyHotelTv.setText(com.login.R.string.sEveryPlayNearby);
		}else if(getRequestType == 15){
			everyHotelTv.setText(com.login.R.string.sEverySportNearby);
		}else if(getRequestType == 14 
				|| getRequestType == 20 
				|| getRequestType == 21 
				|| getRequestType == 22){
			everyHotelTv.setText(com.login.R.string.sEveryShoppingNearby);
		}else if(getRequestType == 12){
			everyHotelTv.setText(com.login.R.string.sEveryRestNearby);
		}else if(getRequestType == 11 
				|| getRequestType == 16 
				||getRequestType == 17 
				|| getRequestType == 18 
				|| getRequestType == 19){
			everyHotelTv.setText(com.login.R.string.sEveryHotelNearby);
		}else if(getRequestType == 10){
			everyHotelTv.setText(com.login.R.string.sEveryTourNearby);
		}else{
			// For any other request type, the label falls back to the original POI type.
			// Photo-text types keep the layout text. Traffic-sign types hide only the text view.
			// Other types use the type's name, if a resource id is found.
			int nPoiType = commonInfoJumpBean.getM_OrigPoitype();
			if (Constant.IsPhotoTextPOIType(nPoiType)) {
			} else if (Constant.IsTrafficSignPoi(nPoiType)) {
				everyHotelTv.setVisibility(View.GONE);
			} else {
				int nNameId = Tools.getPoiTypeTextId(this.getResources(),nPoiType, CommonApplication.mContext.getPackageName());
				if (nNameId != 0) {
					everyHotelTv.setText(String.format(CommonApplication.mContext.getString(com.login.R.string.sEveryNearby), CommonApplication.mContext.getString(nNameId)));
				}
			}
		}
	}

	private void fillData(String infor,final WebView webView, final String relativePath){
		// Theme colouring is applied first, so the image scan runs on the themed HTML.
		String content = ThemeChangeLogic.setWebviewTextColor(infor);
		List<String> urls = new ArrayList<String>();
		
		int start = 0;
		int startTemp = 0;
		int count = 0;
		// Each pass finds the next "<img src" from start; start always moves forward, so the loop
		// ends.
		while((start = content.indexOf("<img src", start)) >= 0){
			startTemp = content.indexOf("\"", start) + 1;
			count = content.indexOf(".jpg\"/>", start);
			// A tag is accepted only if the first ".jpg\"/>" after start ends at the first '>'
			// after start, which sits 6 characters past it. Example: in <img src="123.jpg"/> the
			// quote is at start+9, so startTemp is start+10. count is start+13, '>' is at
			// start+19, and the id is "123".
			if(startTemp >= 0 && count >= 0 && count + 6 == content.indexOf(">", start))
			{
				String idName = content.substring(startTemp, count);
				String fileName = idName+""+".jpg";
				records.add(fileName);
				files.add(Tools.getOnlinePicUrl(relativePath, idName, false));
				String newStr = "<img src=\""+Tools.getOnlinePicUrl(relativePath, idName, false)+"\" width=100% "+" onerror=\"this.style.display='none';\""+"/>";
				String strStart = content.substring(0, start);
				// Skips the 7 characters of .jpg"/> so the old tag ends up neither in the output
				// nor in the rebuilt string.
				String strEnd = content.substring(count+7);
				content = strStart+newStr+strEnd;
				// Moves past the inserted tag so its own "<img src" is not matched again.
				start += newStr.length();
			}else{
				// A tag in any other form is left unchanged; moving one character ahead finds the
				// next occurrence.
				start += 1;
			}
		}
		// Loads the rewritten HTML as UTF-8 text/html, with an empty base URL and history URL.
		if(!(webView instanceof WebView)){
			webView.loadDataWithBaseURL("", content,
						"text/html" ,"UTF-8", "");
		   }else{ 
		        WebviewInstrumentation.loadDataWithBaseURL(webView, "", content,
		                "text/html" ,"UTF-8", "");
		    }
	}

}
