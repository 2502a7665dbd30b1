package com.synoria.views;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.TypedArray;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import com.synoria.bean.LikeRecordBean;
import com.synoria.bean.POIDetailInfoBean;
import com.synoria.bean.PoiLikeRecordBean;
import com.synoria.db.PoiLikeOperDb;
import com.synoria.im.tablebean.ConversationBean;
import com.synoria.im.util.ChatHttpImp;
import com.synoria.jnibean.TravelBookDetailBean;
import com.synoria.map.TravelBookDetailActivity;
import com.synoria.map.adapters.DetailInfoItemAdapter;
import com.synoria.map.bean.InfoBarItem;
import com.synoria.map.logics.POIOnlineDataLogic;
import com.synoria.map.logics.PoiLogic;
import com.synoria.map.logics.ThemeChangeLogic;
import com.synoria.utils.Constant;
import com.synoria.utils.HttpServicesImp;
import com.synoria.utils.OnlineRecordLogic;
import com.synoria.utils.SHA1Util;
import com.synoria.utils.SettingUtil;
import com.lidroid.xutils.exception.HttpException;
import com.login.R;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Detail panel for one POI. It handles clicks for the navigation, trip, review, like and booking
 * views that initActionBar wires to this.
 */
public class PoiDetailInfoItemView extends LinearLayout implements View.OnClickListener {
	private LikeRecordBean recordBean;
	private View bottomInfoView;
	private DetailInfoItemAdapter dataAdapter;
	private View topView;
	private View view;
	private PoiBottomInfoView poiBottomInfoView;
	private PoiBaseInfoView poiBaseInfoView;
	private View bottomView;
	private View bottomBookView;
	private boolean isLike;
	private PoiLikeRecordBean poiLikeRecordBean;
	public int favoriteDbId;
	private ImageView taxiImage;
	private ImageView detailIconBtn;
	private View actionBarView;
	private POIDetailInfoBean poiDetailInfoBean;
	private boolean isOpen;
	private Context mContext;
	private InfoBarItem infoItem;
	Handler mHandler;
	private View detail_iconbutton_container;
	private View detail_iconbutton_social_container;
	private TravelBookDetailBean travelBookDetailBean;

    /**
     * Requires poiDetailInfoBean, infoItem and view to be set. Online POIs other than types 901
     * and 902 are recorded by server id; all others use the local POI id.
     */
    private void initActionBar(){    
    	recordBean = new LikeRecordBean();
        //online poi
    	if(poiDetailInfoBean.m_bOnlinePOI && infoItem.m_OrigPoitype!=902&&infoItem.m_OrigPoitype!=901)
    	{
    		// topView may be null here, so the navigation entry is only shown when it exists.
    		if(topView!=null){
				View v=topView.findViewById(com.synoria.worldlist.R.id.layout_navigation);
				if(v!=null){
					v.setVisibility(View.VISIBLE);
					v.setOnClickListener(this);
				}
    		}
    		recordBean.setPoiId(poiDetailInfoBean.m_lServerPoiId);
        }else{
        	recordBean.setPoiId(infoItem.m_nPoiId);
        }
        recordBean.setUserId(SettingUtil.getInstance().getUserId());
        // This is only the default. The branches below overwrite it: 902 and trip items use -4,
        // traffic signs use -3, and the last branch resets it to the original type.
        recordBean.setPoiResourceType(infoItem.m_OrigPoitype);
    
        //according to type
        if(infoItem.m_nPoiId != 0 || Constant.IsPhotoTextPOIType(infoItem.m_OrigPoitype))
        {
             if(infoItem.m_OrigPoitype == 902){
		          View summaryView= topView.findViewById(com.synoria.worldlist.R.id.layoutSummary);
		          summaryView.setVisibility(View.VISIBLE);
		          summaryView.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
							jumpToTravelBook();
					}
				});
		          // 902 items open the travel book from the summary row and record resource type
		          // -4, like trip items.
		          recordBean.setPoiResourceType(-4);
		     	  bottomView = this.view.findViewById(com.synoria.worldlist.R.id.layout_bottom_view);
		          boolean frdflag = isOpen;
		          this.view.findViewById(com.synoria.worldlist.R.id.layout_bottom_review).setOnClickListener(this);
		     } else if(infoItem.m_lTripId != 0)
		     {
		    	  View vieww=topView.findViewById(com.synoria.worldlist.R.id.trip_itinerary_layout);
		    	  vieww.setVisibility(View.VISIBLE);
		    	  vieww.setOnClickListener(this);
		    	  recordBean.setPoiResourceType(-4);

		    	  	// When a booking id is present, the like button is hidden and the booking bar
		    	  	// takes the click instead.
		    	  	if(!TextUtils.isEmpty(poiDetailInfoBean.m_sBookingId)){
		    	  		this.view.findViewById(com.synoria.worldlist.R.id.image_bottom_Like).setVisibility(View.GONE);
		    	    	this.bottomView = this.view.findViewById(com.synoria.worldlist.R.id.layout_bottom_view);
			            boolean frdflag = isOpen;
		    	    	this.bottomInfoView = this.view.findViewById(com.synoria.worldlist.R.id.layout_bottom_book);
		    	    	bottomInfoView.setVisibility(View.VISIBLE);
		    	    	bottomInfoView.setClickable(true);
		    	        TypedArray typedArray = ThemeChangeLogic.getViewTyped((Activity)mContext);
		    	        bottomInfoView.setBackgroundDrawable(typedArray.getDrawable(437));
		    	        // The typed array must be recycled once the drawable is read and must not
		    	        // be used afterwards.
		    	        typedArray.recycle();
		    	    	bottomInfoView.setOnClickListener(this);
		    	  	}else{
		    	  		this.bottomView = this.view.findViewById(com.synoria.worldlist.R.id.layout_bottom_view);
			            boolean frdflag = isOpen;
			            this.view.findViewById(com.synoria.worldlist.R.id.image_bottom_Like).setOnClickListener(this);
		    	  	}
		          
		          this.view.findViewById(com.synoria.worldlist.R.id.layout_bottom_review).setOnClickListener(this);  
		    } else if(Constant.IsTrafficSignPoi(infoItem.m_OrigPoitype)){
		    	if(actionBarView!=null)
		    		actionBarView.setVisibility(View.GONE);
	    	    recordBean.setPoiResourceType(-2);
	    	    // Only the last assignment counts, so traffic-sign items end up with -3.
	    	    recordBean.setPoiResourceType(-3);
			    
	      } else  if(Constant.IsOnlinePhotoTextPOI(infoItem.m_OrigPoitype, infoItem.m_nPoiId, infoItem.m_lOnlinePoiId)) {
	    	  // The read counter is shown only when online info has been loaded for this item.
	    	  if (infoItem.m_bHasOnlineInfo) {
			      this.topView.findViewById(com.synoria.worldlist.R.id.view_number_layout).setVisibility(View.VISIBLE);
				  TextView view = (TextView) this.topView.findViewById(com.synoria.worldlist.R.id.view_number_text);
				  if(view!=null){
					  view.setText(""+infoItem.m_nReadNum);
				  }
	    	  }
	    	  this.bottomView = this.view.findViewById(com.synoria.worldlist.R.id.layout_bottom_view);
	          boolean frdflag = isOpen;
	          this.view.findViewById(com.synoria.worldlist.R.id.image_bottom_Like).setOnClickListener(this);
	          this.view.findViewById(com.synoria.worldlist.R.id.layout_bottom_review).setOnClickListener(this);	              
		    }else {   	
		    	 // Posts message 17 to mHandler, so mHandler must exist before this branch runs.
		    	 isExistFavorite();     	 
        	    if((infoItem.m_OrigPoitype == 901&&TextUtils.isEmpty(poiDetailInfoBean.m_sBookingId)) || 902 == infoItem.m_OrigPoitype)
                {
        	    	this.bottomView = this.view.findViewById(com.synoria.worldlist.R.id.layout_bottom_view);
                    boolean frdflag = isOpen;
                }
        	    this.view.findViewById(com.synoria.worldlist.R.id.layout_bottom_review).setOnClickListener(this);
        	    recordBean.setPoiResourceType(infoItem.m_OrigPoitype);
        	    // Classic, non-recommended POIs get the info bar. Recommended ones get the booking
        	    // bar instead, and it is not clickable.
        	    if(Constant.IsClassicPoiType(poiDetailInfoBean.m_lServerPoiId, infoItem.m_OrigPoitype) && !Constant.IsRecommendedPoiType(infoItem.m_poiRecommendedType)){
		    	   this.view.findViewById(com.synoria.worldlist.R.id.image_bottom_Like).setVisibility(View.GONE);
		    	   this.bottomView = this.view.findViewById(com.synoria.worldlist.R.id.layout_bottom_view);
                    boolean frdflag = isOpen;
                   this.bottomInfoView = this.view.findViewById(com.synoria.worldlist.R.id.layout_bottom_info);
                   bottomInfoView.setVisibility(View.VISIBLE);
                   bottomInfoView.setOnClickListener(this);
	            }else if(Constant.IsRecommendedPoiType(infoItem.m_poiRecommendedType)){
	                this.view.findViewById(com.synoria.worldlist.R.id.image_bottom_Like).setVisibility(View.GONE);
	            	this.bottomView = this.view.findViewById(com.synoria.worldlist.R.id.layout_bottom_view);
					boolean frdflag = isOpen;
	                this.bottomBookView = this.view.findViewById(com.synoria.worldlist.R.id.layout_bottom_book);
	                bottomBookView.setVisibility(View.VISIBLE);
	                bottomBookView.setClickable(false);
	                if(Constant.IsRecom_SHOPPING(infoItem.m_poiRecommendedType)){
	                	TextView tv = (TextView)this.view.findViewById(com.synoria.worldlist.R.id.textview_booking);
	                	tv.setText(R.string.sStore);
	                }
	                if(Constant.IsRecom_ATTRACTION(infoItem.m_poiRecommendedType)||Constant.IsRecom_HOTEL(infoItem.m_poiRecommendedType)){
	                    TypedArray typedArray = ThemeChangeLogic.getViewTyped((Activity)mContext);
	                    bottomBookView.setBackgroundDrawable(typedArray.getDrawable(437));
	                    typedArray.recycle();
	                }	               
        	    }
        	   
            }
        }
        
        if (dataAdapter != null && bottomView != null) {
        	dataAdapter.setBottomView(bottomBookView);
		}
    }
    
    /**
     * An id of -1 or 0 means no favorite record. The result goes to mHandler as message 17 with a
     * Boolean payload.
     */
    public void isExistFavorite(){
    	favoriteDbId = OnlineRecordLogic.isExistFavorite(poiDetailInfoBean);
    	boolean exist=favoriteDbId!=-1&&favoriteDbId!=0;
    	mHandler.sendMessage(mHandler.obtainMessage(17, exist));
    }
    
    /**
     * A like is matched by user id, static name and static coordinates truncated to int. The
     * result is posted as message 25.
     */
    public void isExistLike(){
    	poiLikeRecordBean = new PoiLikeRecordBean();
		poiLikeRecordBean.setSelfId(SettingUtil.getInstance().getUserId());
		poiLikeRecordBean.setStaticLat((int)infoItem.m_nStaticLat);
		poiLikeRecordBean.setStaticLng((int)infoItem.m_nStaticLng);
		poiLikeRecordBean.setStaticName(infoItem.m_sStaticName);
		isLike = PoiLikeOperDb.getInstance().hasPoiLikeRecord(poiLikeRecordBean);
		mHandler.sendMessage(mHandler.obtainMessage(25, isLike));
    }
    
    
    public void jumpToTravelBook(){
    	Intent intent =new Intent();
		intent.setClass(mContext, TravelBookDetailActivity.class);
		intent.putExtra("title", infoItem.m_strSimpleName);
		intent.putExtra("travelBookBean", travelBookDetailBean);
		intent.putExtra("infoBarItem", infoItem);
		mContext.startActivity(intent);
	}

	/**
	 * Hiding always removes both containers. Traffic-sign and photo-text items never show them.
	 */
	public void setDetailIconIsShow(boolean isShow){
		/*最上面按钮*/
		if(isShow){
			if(Constant.IsTrafficSignPoi(infoItem.m_OrigPoitype)||Constant.IsPhotoTextPOIType(infoItem.m_OrigPoitype)){
				if(detail_iconbutton_container.getVisibility() == View.VISIBLE){
					detail_iconbutton_container.setVisibility(View.GONE);
				}
				if(detail_iconbutton_social_container.getVisibility() == View.VISIBLE){
					detail_iconbutton_social_container.setVisibility(View.GONE);
				}
	    	}else{
	    		if(detail_iconbutton_container.getVisibility() == View.GONE){
	    			detail_iconbutton_container.setVisibility(View.VISIBLE);
	    		}
	    		if(detail_iconbutton_social_container.getVisibility() == View.GONE){
	    			// Photo-text types were handled in the branch above, so here only type 902 can
	    			// show the social container.
	    			if(Constant.IsPhotoTextPOIType(infoItem.m_OrigPoitype)||infoItem.m_OrigPoitype == 902){
	    				detail_iconbutton_social_container.setVisibility(View.VISIBLE);
	    			}
	    		}
	    	}
		}else{
			if(detail_iconbutton_container.getVisibility() == View.VISIBLE){
				detail_iconbutton_container.setVisibility(View.GONE);
			}
			if(detail_iconbutton_social_container.getVisibility() == View.VISIBLE){
				detail_iconbutton_social_container.setVisibility(View.GONE);
			}
		}
	}
	
	  /**
	   * Recycles the caller's typed array, so the caller must not reuse it.
	   */
	  public void showDetailIconImage(int currentPoiId,TypedArray typedArray){
          detailIconBtn.setImageResource(R.drawable.selector_map_path);
          if(taxiImage!=null){
              taxiImage.setImageResource(R.drawable.selector_map_path);
          }
          typedArray.recycle();
	}
	
	boolean isHavaOnLinePicture;

	private void setPoiIcon(ImageView icon, boolean paramBoolean1,boolean paramBoolean2){
		// An online picture already shown is kept and not replaced by the default icon.
		if(isHavaOnLinePicture){
			return;
		}
		PoiLogic.getInstance().setDetailPagePoiIcon2(mContext, null, icon, infoItem, paramBoolean1,false);
	}
	
	/**
	 * Builds a lookup token from coordinates truncated toward zero to a multiple of 10, joined
	 * with the name. For example, fx 12345.7, fy 678.9 and name "A" give "12340;670;A" before
	 * SHA1Util.getBase64.
	 */
	private void loadCallcenterInfo(){
		double xCoor = infoItem.m_fx;
		int xCoor2 = (int)((xCoor/10))*10;
		String xText = ""+xCoor2;
		double yCoor = infoItem.m_fy;
		int yCoor2 = (int)(yCoor/10)*10;
		String yText = ""+yCoor2;
		String tmpStr = xText + ";" + yText + ";" + infoItem.m_sStaticName;
		String token = SHA1Util.getBase64(tmpStr);
		// Signed-in users (id > 0) query through the chat API. Guests use the plain HTTP service,
		// which returns a different response shape.
		if(SettingUtil.getInstance().getUserId()>0){
			ChatHttpImp.getPoiCallcenterInfoByPoiId(token, new ChatHttpImp.ChatCallback() {
				
				@Override
				public void onSuccess(Object obj, boolean isResponseOK) {
					if(isResponseOK){
						String response = (String) obj;
						JSONObject j = null;
						try {
						    j = new JSONObject(response);
								
						} catch (JSONException e) {
							e.printStackTrace();
						}
						// An unparsable body leaves j null and the response is ignored.
						if(j==null){
							return;
						}
						// The call-center data sits under "obj". Its JID becomes the chat user id
						// on both the item and the detail bean before the views refresh.
						JSONObject j2 = j.optJSONObject("obj");
						if(j2!=null){
							conversationBean=new ConversationBean();
							conversationBean.nickName=j2.optString("callcenterName");
							conversationBean.image=j2.optString("callcenterImgurl");
							conversationBean.rid=j2.optLong("callcenterID");
							conversationBean.ctype=3;
							infoItem.m_lBoobuzUserId=j2.optLong("callcenterJID");
							poiDetailInfoBean.m_lBoobuzUserId=infoItem.m_lBoobuzUserId;
							poiBottomInfoView.setSearchOrModifyView(infoItem);
							poiBaseInfoView.setInfoBarItem(infoItem);
							poiBaseInfoView.setSearchOrModifyView();
							// When the call center is the current user, message 24 is sent to
							// mHandler.
							if(infoItem.m_lBoobuzUserId==SettingUtil.getInstance().getUserId()){
								mHandler.sendEmptyMessage(24);
							}
						}
					}
				}
				
				@Override
				public void onFailure(Exception error, String msg) {
					
				}
			});
		}else{
			HttpServicesImp.getInstance().getPoiCallcenterInfoByPoiId(token, new HttpServicesImp.HttpRequestCallBack2() {
				
				@Override
				public void onSuccess(String response, boolean isResponseOK) {
					
					try {
						JSONObject j = new JSONObject(response);
						String code = j.optString("code");
						// Only code "1" carries a usable userId. Any other code leaves the item
						// unchanged.
						if(TextUtils.equals(code, "1")){
							String userId = j.optString("userId");
							if(!TextUtils.isEmpty(userId)&&infoItem!=null){
								infoItem.m_lBoobuzUserId = Long.parseLong(userId);
								poiDetailInfoBean.m_lBoobuzUserId = Long.parseLong(userId);
								poiBottomInfoView.setSearchOrModifyView(infoItem);
								poiBaseInfoView.setInfoBarItem(infoItem);
								poiBaseInfoView.setSearchOrModifyView();
							}
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
				
				@Override
				public void onFailure(HttpException error, String msg) {
					
				}
			});
		}
		
	}
		ConversationBean conversationBean;

	private Runnable loadBootomDataRunnable=new Runnable() {
		@Override
		public void run() {
				fillPartnerNearby();
		}
	};

	
	
	/**
	 * Must be paired with removeFlushDataListener using the same lineDataListener, or the
	 * registration stays in POIOnlineDataLogic.
	 */
	public void addFlushDataListener(){
		POIOnlineDataLogic.getInstance().addRecListener(lineDataListener);
	}

	public void removeFlushDataListener(){
		POIOnlineDataLogic.getInstance().removeRecListener(lineDataListener);
	}
	
	public void lazyData(long time) {
		mHandler.postDelayed(lazyLoadRunn, 400L);
	}
	
	/**
	 * Drops every pending runnable this view posted, so none runs after the view is torn down.
	 */
	public void removeLazyRunn() {
		if(lazyLoadRunn!=null){
			mHandler.removeCallbacks(lazyLoadRunn);
		}
		if(loadBootomDataRunnable!=null){
			mHandler.removeCallbacks(loadBootomDataRunnable);
		}
		if(loadOnlineNearbyRun!=null){
			mHandler.removeCallbacks(loadOnlineNearbyRun);
		}
	}
}
