/*
 * Builds a hidden card of up to five recent activity items for one user, fetched from a web
 * service and shown only once data arrives. The user-id constructor must be used for anything to
 * load, because the lookup runs from initView and stops at a zero id. getDiscovery parses the
 * reply into the shared discoveryList, enriches each entry with local place data on zorroHandler,
 * then posts INIT_DIS so mHandler renders rows through fillDicovery and fillItem. fillItem fills
 * one inflated row per entry according to its processType, and fillRecycleView sets up each row's
 * photo strips.
 */
package com.synoria.views;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.TextView;

import com.common.CommonApplication;
import com.common.jnibean.MPoint;
import com.synoria.CTopWnd;
import com.synoria.bean.StaticPOIInfo;
import com.synoria.bean.TripPoiInfoBean;
import com.synoria.chat.adapters.ExperienceRecyclerAdapter;
import com.synoria.chat.utils.TextAutoLinkUtils;
import com.synoria.map.DiscoveryActivity;
import com.synoria.map.ImgPreviewActivity;
import com.synoria.map.bean.DiscoveryBean;
import com.synoria.map.bean.OpenOrCloseBean;
import com.synoria.shopplatform.bean.PhotoInfo;
import com.synoria.map.logics.PoiLogic;
import com.synoria.map.logics.SearchLogic;
import com.synoria.map.logics.ThemeChangeLogic;
import com.synoria.utils.Constant;
import com.synoria.utils.DateUtils;
import com.synoria.utils.HttpServicesImp;
import com.synoria.utils.ImageLoadZipUtils;
import com.synoria.utils.MathLib;
import com.synoria.utils.Tools;
import com.synoria.worldlist.R;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.lidroid.xutils.exception.HttpException;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DiscoveryView extends LinearLayout implements View.OnClickListener{
	
	/**
	 * Used to inflate layouts and start activities; several paths cast it to Activity, so it is
	 * expected to be an Activity.
	 */
	private Context mContext;
	/**
	 * Stays 0 when built from XML, which makes getDiscovery return without any request.
	 */
	private long userId;
	/**
	 * Written on the HTTP callback thread, then enriched on zorroHandler and read on mHandler's
	 * thread and in onClick; it is null until a non-empty reply is parsed.
	 */
	private List<DiscoveryBean> discoveryList;
	/**
	 * Message code that mHandler turns into a call to fillDicovery.
	 */
	private final int INIT_DIS = 1;
	/**
	 * Rows are appended here and never removed, so each render adds to what is already shown.
	 */
	private LinearLayout container;
	public DiscoveryView(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		initView(context);
	}

	public DiscoveryView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initView(context);

	}

	/**
	 * userId is set before initView because initView calls getDiscovery, which reads it; the view
	 * starts GONE and only fillDicovery makes it visible.
	 */
	public DiscoveryView(Context context, long userId) {
		super(context);
		this.userId = userId;
		setVisibility(View.GONE);
		initView(context);
	}
	
	/**
	 * Built with no Looper argument, so it is bound to the thread that constructs the view; UI
	 * work in fillDicovery therefore runs on that thread.
	 */
	private Handler mHandler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case INIT_DIS:
				fillDicovery();
				break;
			default:
				break;
			}
		};
	};
	
	private void initView(Context context){
		this.mContext = context;
		// The inflated layout supplies the clickable title bar and the container that fillItem
		// appends rows to.
		View view = LayoutInflater.from(context).inflate(R.layout.view_boobuz_footprint, null);
		this.addView(view);
		view.findViewById(R.id.layout_footprint_title).setOnClickListener(this);
		container = (LinearLayout) view.findViewById(R.id.layout_footprint_content);
		((TextView)view.findViewById(com.login.R.id.textview_title)).setText(com.login.R.string.sPlaces);
		
		// Starts the load straight away; with the XML constructors userId is still 0 here, so
		// nothing is fetched.
		getDiscovery();
	}
	
	private void getDiscovery(){
		// A zero id means no user, so no request is sent and the view stays as it is.
		if(userId == 0) return;
		// The comma list matches the processType codes that fillItem handles (101, 102, 103, 105);
		// 104 is handled there too but is not in this list.
		HttpServicesImp.getInstance().discoverNewFriends(userId, "1", "101,102,103,105", 1, 20, new HttpServicesImp.HttpRequestCallBack2(){
			@Override
			public void onSuccess(String result, boolean fromCache) {					
				// The reply is passed through CTopWnd before JSON parsing, and the parser works on
				// that returned string.
				String jsonStr = CTopWnd.RevertJSONPhotoSequence(result);
				try {
					JSONObject obj = new JSONObject(jsonStr);
					JSONArray jsonData = obj.optJSONArray("info");
					// A missing or empty "info" array ends here, leaving discoveryList unchanged
					// and the view hidden.
					if(jsonData == null || jsonData.length() == 0) return;
					discoveryList = new Gson().fromJson(jsonData.toString(), new TypeToken<List<DiscoveryBean>>() {}.getType());
					// Place lookups run on zorroHandler, and INIT_DIS is sent only after every
					// entry is processed, so rows always see any attached trip info.
					CommonApplication.zorroHandler.post(new Runnable() {
						@Override
						public void run() {
							for(int i=0;i<discoveryList.size();i++){
								DiscoveryBean dicoveryBean = discoveryList.get(i);
								StaticPOIInfo info = new StaticPOIInfo();
								info.m_nStaticLat = dicoveryBean.getPoiLat();
								info.m_nStaticLng = dicoveryBean.getPoiLng();
								info.m_sStaticName = dicoveryBean.getPoiName();
								// The place id is looked up from latitude, longitude and name; 0
								// means no match, and the entry keeps no trip info, so fillItem
								// takes its raw-coordinate branch.
								int poiId = CTopWnd.GetPoiIDByStaticInfo(info);
								if(poiId != 0){
									TripPoiInfoBean tripPoiInfoBean = CTopWnd.GetTourPoiDescById(poiId);
									dicoveryBean.setTripInfo(tripPoiInfoBean);
								}
							}
							mHandler.sendEmptyMessage(INIT_DIS);
						}
					});		
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			@Override
			public void onFailure(HttpException error, String msg) {
				
			}
		});
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.layout_footprint_title :
			// Passes the whole list, not only the five shown rows; if nothing has loaded yet, the
			// "list" extra is null.
			Intent intent = new Intent(mContext, DiscoveryActivity.class);
			intent.putExtra("userId", userId);
			intent.putExtra("list", (Serializable)discoveryList);
			mContext.startActivity(intent);
			break;		

		default:
			break;
		}
	}
	
	private void fillDicovery(){
		// Caps the rows at five, so a 20-entry reply shows 5 and a 3-entry reply shows 3.
		int count = discoveryList.size()<5 ? discoveryList.size():5;
		// The view becomes visible only here, after data has arrived.
		setVisibility(View.VISIBLE);
		for(int i=0;i<count;i++){
			DiscoveryBean dicoveryBean = discoveryList.get(i);
			fillItem(dicoveryBean, i);
		}
	}
	
	/**
	 * Inflates one row, appends it to container, and fills it from bean; position is stored as a
	 * tag on several views.
	 */
	private void fillItem(final DiscoveryBean bean, final int position){	
		View itemView = LayoutInflater.from(mContext).inflate(R.layout.item_list_discovery_general, null);
		container.addView(itemView);
		final CircleImageView iconIv = (CircleImageView) itemView.findViewById(R.id.imageview_avart);
		final TextView ownerTv = (TextView) itemView.findViewById(com.login.R.id.textview_owner);
		final TextView distanceTv = (TextView) itemView.findViewById(com.login.R.id.textview_distance);
		final View infoLayout = itemView.findViewById(R.id.layout_info);
		final TextView timeTv = (TextView) itemView.findViewById(com.login.R.id.textview_time);
		final TextView addressTv = (TextView) itemView.findViewById(R.id.textview_address);
		final TextView avisTv = (TextView) itemView.findViewById(R.id.avis_tv);
		final TextView likeTv = (TextView) itemView.findViewById(R.id.like_tv);
		RecyclerView experienceRecycler = (RecyclerView) itemView.findViewById(R.id.experience_recycler);
		RatingBar ratingBar = (RatingBar) itemView.findViewById(R.id.rating_bar);
		final CustomUrlTextView contentTv = (CustomUrlTextView) itemView.findViewById(R.id.footprint_content);
		// Comment text is cut to two lines with a trailing ellipsis.
		contentTv.setMaxLines(2);
		contentTv.setEllipsize(TextUtils.TruncateAt.valueOf("END"));
		itemView.findViewById(R.id.item_divider).setVisibility(GONE);
		
		View likeLayout = itemView.findViewById(com.login.R.id.layout_like);
		contentTv.setMovementMethod();
		final ImageView poiImage = (ImageView) itemView.findViewById(R.id.imageview_normal);		
		final View watchLayout = itemView.findViewById(R.id.layout_watch);
		final View reviewLayout = itemView.findViewById(R.id.layout_review);
		final View informationLayout = itemView.findViewById(R.id.information_ll);
		final View telView = itemView.findViewById(R.id.tel);
		final View webSiteView = itemView.findViewById(R.id.webSite);
		final View emailView = itemView.findViewById(R.id.email);
		final View opentimeView = itemView.findViewById(R.id.opentime);
		final TextView opentimeContentTv = (TextView) itemView.findViewById(R.id.opentime_content);
		final TextView telContentTv = (TextView) itemView.findViewById(R.id.tel_content);
		final TextView emailContentTv = (TextView) itemView.findViewById(R.id.email_content);
		final TextView webSiteContentTv = (TextView) itemView.findViewById(R.id.webSite_content);
		TextView titleTv = (TextView) itemView.findViewById(R.id.item_title);
		// A second photo strip; each processType case chooses which strip, if any, receives
		// photos.
		final RecyclerView experienceRecyclerTop = (RecyclerView) itemView.findViewById(R.id.experience_recycler_top);

		iconIv.setVisibility(View.GONE);
		poiImage.setVisibility(View.VISIBLE);
		avisTv.setVisibility(View.GONE);
		
		addressTv.setTag(position);
		watchLayout.setVisibility(View.INVISIBLE);
		titleTv.setVisibility(View.GONE);

		// When trip info exists, its address replaces whatever address came from the server.
		if(bean.getTripInfo() != null)
			bean.setAddress(bean.getTripInfo().strAddress);
		// Taps on the text are forwarded to infoLayout, so both open the same place view.
		contentTv.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				infoLayout.performClick();
			}
		});
		if(!TextUtils.isEmpty(bean.getAddress()))
			addressTv.setText(bean.getAddress());
		else{
			// With no address, it is resolved on zorroHandler, stored in the bean so later reads
			// reuse it, and posted back to the UI thread to update the row.
			CommonApplication.zorroHandler.post(new Runnable() {
				@Override
				public void run() {
					// Stored coordinates are divided by 100000 before conversion, so a stored
					// 4850000 becomes 48.5.
					MPoint mPoint = MathLib.LatLon2Mercat((float)bean.getPoiLat() / 100000f, (float)bean.getPoiLng()/100000f);
					final String address = CTopWnd.GetAddressByPosition(mPoint.x, mPoint.y);
					bean.setAddress(address);
					// If mContext is not an Activity, the cast throws and the exception is
					// swallowed, so the address text is simply not set.
					try {
						((Activity)mContext).runOnUiThread(new Runnable() {
							@Override
							public void run() {
								addressTv.setText(address);
							}
						});
					} catch (Exception e) {
					}
				}
			});
		}
		
		infoLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				TripPoiInfoBean tripPoiInfoBean = new TripPoiInfoBean();
				// Without trip info, a minimal bean is built from the raw coordinates, the name
				// and the fixed type 802, the same code used below for this case's icon.
				if(bean.getTripInfo() == null){
					MPoint mPoint = MathLib.LatLon2Mercat((float)bean.getPoiLat() / 100000f, (float)bean.getPoiLng()/100000f);
					tripPoiInfoBean.pointx = mPoint.x;
					tripPoiInfoBean.pointy = mPoint.y;
					tripPoiInfoBean.m_OrigPoitype = 802;
					tripPoiInfoBean.name = bean.getPoiName();
				}else{
					tripPoiInfoBean = bean.getTripInfo();
				}
				// The chosen place is wrapped in a one-item list because both SearchLogic calls
				// take a list together with the selected item.
				List<TripPoiInfoBean> tripPoiInfoList = new ArrayList<TripPoiInfoBean>();
				tripPoiInfoList.add(tripPoiInfoBean);
				// Recommended places open the full-info path; all others go through the other
				// SearchLogic call.
				if(Constant.IsRecommendedPoiType(tripPoiInfoBean.m_poiRecommendedType)){
					SearchLogic.getInstance().clickItemShowFullPoiInfo(((Activity)mContext), PoiLogic.getInstance().tripPoiInfo2InfoBarList(tripPoiInfoList, mContext.getString(com.login.R.string.sMyTrip)), PoiLogic.getInstance().tripPoiInfo2InfoBar(tripPoiInfoBean, mContext.getString(com.login.R.string.sPlaces)),1,-1);
				}else{		
					SearchLogic.getInstance().clickHightItemIntentLogic((Activity)mContext, PoiLogic.getInstance().tripPoiInfo2InfoBarList(tripPoiInfoList, mContext.getString(com.login.R.string.sMyTrip)), PoiLogic.getInstance().tripPoiInfo2InfoBar(tripPoiInfoBean, mContext.getString(com.login.R.string.sPlaces)),1, -1 ,0,0);
				}
			}
		});
		
		ownerTv.setText("");
		ownerTv.setTag(position);
		poiImage.setTag(position);
		
		// Reads the theme's default place picture as a placeholder background; the TypedArray must
		// be recycled once the drawable has been read.
		TypedArray typedArray = ThemeChangeLogic.getViewTyped((Activity)mContext);
		Drawable poiDr = typedArray.getDrawable(R.styleable.myView_poi_default_picture);
		poiImage.setBackgroundDrawable(poiDr);
		typedArray.recycle();

		// The distance label measures from the current position to the place, using trip info
		// coordinates when present and otherwise the converted raw coordinates.
		MPoint myPoint = CTopWnd.GetPosition();
		if(bean.getTripInfo() == null){
			MPoint mPoint = MathLib.LatLon2Mercat((float)bean.getPoiLat() / 100000f, (float)bean.getPoiLng()/100000f);
			distanceTv.setText(SearchLogic.getInstance().getDis(myPoint.x, myPoint.y, mPoint.x, mPoint.y));
			if(bean.getPoiName()!=null)
				ownerTv.setText(""+bean.getPoiName());
			else 
				ownerTv.setText("");
			poiImage.setImageResource(Tools.getPoiTypeImgId(mContext.getResources(),802,mContext.getPackageName(),"_w"));
		}else{
			distanceTv.setText(SearchLogic.getInstance().getDis(myPoint.x, myPoint.y, bean.getTripInfo().pointx, bean.getTripInfo().pointy));
		    poiImage.setImageResource(Tools.getPoiTypeImgId(mContext.getResources(),bean.getTripInfo().m_OrigPoitype,mContext.getPackageName(),"_w"));
			final TripPoiInfoBean tripPoiInfoBean = bean.getTripInfo();
			// Sponsor places use a bundled sub-icon; other places start with the type icon and may
			// have it replaced by a picture loaded from a zip.
			if(Constant.isSponsorType(tripPoiInfoBean.m_poiSponsorType)){
				poiImage.setImageResource(Tools.getPoiTypeWithSubImgId(mContext.getResources(), tripPoiInfoBean.m_OrigPoitype, tripPoiInfoBean.m_iconName, mContext.getPackageName(),""));
			}else{
				ImageLoadZipUtils.getInstance().getThreadPool().execute(new Runnable() {
					
					@Override
					public void run() {
				        // The bitmap is loaded on the image thread pool; the float density is cast
				        // to int, so 2.75 becomes 2.
				        final Bitmap bitmap = Tools.getZipPicByZipPath(tripPoiInfoBean.m_lPicId,
				        		tripPoiInfoBean.m_sZipFullPath, 
				        		(int)mContext.getResources().getDisplayMetrics().density);
				        // A null bitmap keeps the type icon set above.
				        if (bitmap == null) {
				            return;
				        }

				        try {
				            ((Activity)mContext).runOnUiThread(new Runnable() {
								@Override
								public void run() {
									poiImage.setImageBitmap(bitmap);
								}
							});
						} catch (Exception e) {
						}
					}
				});
				        
			}
			
			if(tripPoiInfoBean.name!=null)
				ownerTv.setText(""+tripPoiInfoBean.name);
			else 
				ownerTv.setText("");

		}
		
		// The creation time is divided by 1000 before formatting, and the integer division drops
		// the remainder.
		timeTv.setText(Tools.getChatShowTimeStr(mContext, bean.getCreateTimeUTC()/1000));
		
		switch (bean.getProcessType()) {
		case 101://点评
			titleTv.setText(com.login.R.string.sReview);
			// With no comment object, extras are hidden and the method returns early, so the views
			// handled after the switch are never reached for this row.
			if(bean.getComment()==null){
				fillRecycleView(null, experienceRecycler);
				fillRecycleView(null, experienceRecyclerTop);
				informationLayout.setVisibility(GONE);
				ratingBar.setVisibility(GONE);
				avisTv.setVisibility(GONE);
				ratingBar.setVisibility(GONE);
				likeLayout.setVisibility(View.INVISIBLE);
				informationLayout.setVisibility(GONE);
				reviewLayout.setVisibility(GONE);
				return;
			}else{
				informationLayout.setVisibility(GONE);
				reviewLayout.setVisibility(View.VISIBLE);
				ratingBar.setVisibility(View.VISIBLE);
				avisTv.setVisibility(View.VISIBLE);
				// A rank of 0 is shown as five stars; any other rank is used as given.
				if(bean.getComment().getRank() == 0){
					ratingBar.setRating(5);
				}else{
					ratingBar.setRating(bean.getComment().getRank());
				}
				likeLayout.setVisibility(View.VISIBLE);
				likeTv.setText(""+bean.getComment().getLikeNum());
				reviewLayout.setVisibility(View.VISIBLE);			
				if (!TextUtils.isEmpty(bean.getComment().getContent()))
				{
					contentTv.setVisibility(View.VISIBLE);
					contentTv.setText(bean.getComment().getContent());
					com.synoria.chat.utils.TextAutoLinkUtils.addLinks(contentTv);  //以Autolink自动识别链接
				}else{
					contentTv.setVisibility(View.GONE);
				}

				fillRecycleView(bean.getComment().getPhotos(), experienceRecycler);
				fillRecycleView(null, experienceRecyclerTop);
				if (!TextUtils.isEmpty(bean.getComment().getContent()))
				{
					contentTv.setVisibility(View.VISIBLE);
					contentTv.setText(bean.getComment().getContent());
					TextAutoLinkUtils.addLinks(contentTv);  //以Autolink自动识别链接

				}else{
					contentTv.setVisibility(View.GONE);
				}			
			}
			break;
		// Shows the place photos in the top strip and hides the review and info blocks.
		case 102:
			titleTv.setText(com.login.R.string.sShareInformation);
			ratingBar.setVisibility(GONE);
			avisTv.setVisibility(GONE);
			likeLayout.setVisibility(View.INVISIBLE);
			informationLayout.setVisibility(GONE);
			reviewLayout.setVisibility(GONE);
			fillRecycleView(null, experienceRecycler);
			fillRecycleView(bean.getPoiPhotos(), experienceRecyclerTop);
			break;
		case 103://分享经历
			titleTv.setText(com.login.R.string.sShareInformation);
			// With no profile, only the photo strips are cleared before returning; other views
			// keep their layout defaults.
			if(bean.getProfile()==null){
				fillRecycleView(null, experienceRecycler);
				fillRecycleView(null, experienceRecyclerTop);
				return;
			}
			ratingBar.setVisibility(GONE);
			avisTv.setVisibility(GONE);
			likeLayout.setVisibility(View.INVISIBLE);
			ExperienceRecyclerAdapter adapter = new ExperienceRecyclerAdapter(null, mContext);
			reviewLayout.setVisibility(View.VISIBLE);
			if (!TextUtils.isEmpty(bean.getProfile().getContent()))
			{
				contentTv.setVisibility(View.VISIBLE);
				contentTv.setText(bean.getProfile().getContent());
				TextAutoLinkUtils.addLinks(contentTv);  //以Autolink自动识别链接

			}else{
				contentTv.setVisibility(View.GONE);
			}
			// Contact rows are hidden here, while informationLayout keeps whatever visibility the
			// layout gives it.
			telView.setVisibility(GONE);
			emailView.setVisibility(GONE);
			webSiteView.setVisibility(GONE);
			fillRecycleView(null, experienceRecyclerTop);
			fillRecycleView(bean.getProfile().getPhotos(), experienceRecycler);

			break;
		// Album photos go in the top strip; the review and info blocks are hidden.
		case 104://分享相册
			titleTv.setText(com.login.R.string.sShareInformation);
			ratingBar.setVisibility(GONE);
			avisTv.setVisibility(GONE);
			likeLayout.setVisibility(View.INVISIBLE);
			informationLayout.setVisibility(GONE);
			reviewLayout.setVisibility(GONE);

			fillRecycleView(null, experienceRecycler);
			fillRecycleView(bean.getProfilePhotos(), experienceRecyclerTop);
			break;		
		case 105://分享poi通用信息
			titleTv.setText(com.login.R.string.sShareInformation);
			// With no general info, every extra block is hidden and the method returns.
			if(bean.getPoiGenInfo()==null){
				fillRecycleView(null, experienceRecycler);
				fillRecycleView(null, experienceRecyclerTop);

				informationLayout.setVisibility(GONE);
				ratingBar.setVisibility(GONE);
				avisTv.setVisibility(GONE);
				ratingBar.setVisibility(GONE);
				likeLayout.setVisibility(View.INVISIBLE);
				informationLayout.setVisibility(GONE);
				reviewLayout.setVisibility(GONE);
				return;
			}
			informationLayout.setVisibility(View.VISIBLE);
			reviewLayout.setVisibility(GONE);
			ratingBar.setVisibility(GONE);
			avisTv.setVisibility(GONE);
			likeLayout.setVisibility(View.INVISIBLE);
			opentimeView.setVisibility(GONE);
			fillRecycleView(null, experienceRecycler);
			fillRecycleView(null, experienceRecyclerTop);
				// Email, phone and website rows each appear only when their value is non-empty; an
				// empty value clears the text and hides the row.
				if (!TextUtils.isEmpty(bean.getPoiGenInfo().getEmail())){
					emailView.setVisibility(View.VISIBLE);
					emailContentTv.setText(bean.getPoiGenInfo().getEmail());
				}else{
					emailContentTv.setText("");
					emailView.setVisibility(GONE);
				}
				if (!TextUtils.isEmpty(bean.getPoiGenInfo().getTelephone())){
					telView.setVisibility(View.VISIBLE);
					telContentTv.setText(bean.getPoiGenInfo().getTelephone());
				}else{
					telContentTv.setText("");
					telView.setVisibility(GONE);
				}
				if (!TextUtils.isEmpty(bean.getPoiGenInfo().getWebSite())){
					webSiteView.setVisibility(View.VISIBLE);
					webSiteContentTv.setText(bean.getPoiGenInfo().getWebSite());
				}else{
					webSiteContentTv.setText("");
					webSiteView.setVisibility(GONE);
				}
				// The property value is turned into a string and parsed as JSON to find today's
				// opening hours.
				if(bean.getPoiGenInfo().getProperty()!=null){
					if(!TextUtils.isEmpty(bean.getPoiGenInfo().getProperty().toString())){
						informationLayout.setVisibility(View.VISIBLE);
						opentimeView.setVisibility(View.VISIBLE);
						opentimeContentTv.setText("");
				        try {
				        	JSONObject mjsonObject = new JSONObject(bean.getPoiGenInfo().getProperty().toString());
				        	// getJSONObject throws when "openTime" is missing, which sends control
				        	// to the catch that hides the hours row.
				        	JSONObject openTimeObj = mjsonObject.getJSONObject("openTime");
				        	if(openTimeObj!=null){
				        		JSONArray openTimeArray = openTimeObj.optJSONArray("shop");
				        		// A missing or empty "shop" array leaves the hours row visible
				        		// with empty text.
				        		if(openTimeArray!=null && openTimeArray.length()>0){
				        			int length = openTimeArray.length();
				        			Calendar cale = Calendar.getInstance();
				        			cale.setTimeInMillis(System.currentTimeMillis());
				        			// shop数组从周一开始，周日为最后一项
				        			JSONObject weekObj = openTimeArray.optJSONObject((cale.get(Calendar.DAY_OF_WEEK)+5)%7);
				        			JSONArray timeArray = weekObj != null ? weekObj.optJSONArray("time") : null;
				        			if(timeArray != null && timeArray.length()>0){
				        				int timeArrLength = timeArray.length();
				        				opentimeContentTv.setText("");
				        				// Each range is appended as "open-close" followed by two
				        				// spaces, using DateUtils.getHourStr for each end.
				        				for(int j=0;j<timeArrLength;j++){
				        					JSONObject jobj = timeArray.optJSONObject(j);
				        					OpenOrCloseBean openOrCloseBean = new OpenOrCloseBean();
				        					openOrCloseBean.close = jobj.optInt("close");
				        					openOrCloseBean.open = jobj.optInt("open");
				        					opentimeContentTv.append(DateUtils.getHourStr(openOrCloseBean.open) +"-"+DateUtils.getHourStr(openOrCloseBean.close) + "  ");
				        				}
				        			}else{
				        				// An entry for today with no time ranges shows the closed
				        				// text.
				        				opentimeContentTv.setText(com.login.R.string.sClosed);
				        			}
				        		}
				        	}
				        	
				        } catch (JSONException e) {
				        	// On a parse failure the hours row is hidden and cleared.
				        	e.printStackTrace();
				        	opentimeView.setVisibility(GONE);
							opentimeContentTv.setText("");
				        }
						
					}else{
						opentimeView.setVisibility(GONE);
						opentimeContentTv.setText("");
					}
					
				}
			
			break;
			
		// Any other code, 104 excepted, gets the plain share title with every extra block hidden.
		default:
			titleTv.setText(com.login.R.string.sShareInformation);
			ratingBar.setVisibility(GONE);
			avisTv.setVisibility(GONE);
			likeLayout.setVisibility(View.INVISIBLE);
			informationLayout.setVisibility(GONE);
			reviewLayout.setVisibility(GONE);
			fillRecycleView(null, experienceRecycler);
			fillRecycleView(null, experienceRecyclerTop);

			break;
		}
	}
	
	/**
	 * Fills one photo strip; a null or empty list still gets an empty adapter and a layout
	 * manager, and the strip is hidden.
	 */
	private void fillRecycleView(final List<PhotoInfo> photoInfo, RecyclerView experience_recycler){
		if (photoInfo == null || photoInfo.size() == 0) {
			// A new layout manager is made on every call because one layout manager cannot be
			// attached to two RecyclerViews.
			CustomLayoutManager customLayoutManager = new CustomLayoutManager(mContext);
			customLayoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
			ExperienceRecyclerAdapter adapter = new ExperienceRecyclerAdapter(null, mContext);
			experience_recycler.setLayoutManager(customLayoutManager);
			experience_recycler.setAdapter(adapter);
			experience_recycler.setHasFixedSize(true);
			experience_recycler.setVisibility(GONE);
		}else {
		CustomLayoutManager customLayoutManager = new CustomLayoutManager(mContext);
		customLayoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
		ExperienceRecyclerAdapter adapter = new ExperienceRecyclerAdapter(photoInfo, mContext);
		experience_recycler.setLayoutManager(customLayoutManager);
		experience_recycler.setAdapter(adapter);
		// Tapping a photo opens a preview at that position, carrying the strip's full photo list.
		adapter.setOnItemClickListener(new ExperienceRecyclerAdapter.ExpOnItemClickListener() {
			@Override
			public void onItemClick(int position) {
				Intent intent = new Intent(mContext, ImgPreviewActivity.class);
				intent.putExtra("clickPos",position);
				intent.putExtra("linePictures",(Serializable)photoInfo);
				intent.putExtra("title", mContext.getString(com.login.R.string.sExperienceDetail));
				mContext.startActivity(intent);
			}
		});
		experience_recycler.setVisibility(View.VISIBLE);
		}

	}
}
