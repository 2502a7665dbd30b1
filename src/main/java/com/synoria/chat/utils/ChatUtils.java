/*
 * Turns points of interest, trips and travel books shared in chat into icons, detail-page jumps
 * and share events. Lookups against offline data through CTopWnd run as Runnables posted to
 * CommonApplication.zorroHandler. Their results come back as Messages to the static mHandler,
 * which switches on the what code to fill an ImageView, open a detail page through SearchLogic, or
 * post a SharePoiEvent on the default EventBus. ImgBeanHolder carries the view, context and photo
 * fields from the lookup to the handler. Each jump method first checks
 * ActivityUtils.isExitNavActivity() and only shows a toast when it is true.
 */
package com.synoria.chat.utils;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.URLSpan;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.common.CommonApplication;
import com.common.beans.AppJumpInfoBean;
import com.common.download.DownloadMapUtils;
import com.common.jnibean.RecommendPOIBean;
import com.synoria.CTopWnd;
import com.synoria.bean.StaticPOIInfo;
import com.synoria.bean.TripPoiInfoBean;
import com.synoria.chat.bean.SharePoiEvent;
import com.synoria.map.bean.InfoBarItem;
import com.synoria.map.logics.PoiLogic;
import com.synoria.map.logics.SearchLogic;
import com.synoria.utils.ActivityUtils;
import com.synoria.utils.Constant;
import com.synoria.utils.DateUtils;
import com.synoria.utils.SynoriaApplication;
import com.synoria.utils.ToJsonUtils;
import com.synoria.utils.Tools;
import com.login.R;

import de.greenrobot.event.EventBus;

import java.util.LinkedList;
import java.util.List;

import org.json.JSONObject;

public class ChatUtils {

	/**
	 * Message codes that mHandler understands. Each sender fills obj, arg1/arg2 or the data Bundle
	 * to match what its case reads: GET_POIID expects an "infoBar" InfoBarItem in the Bundle and a
	 * Context in obj, GET_POI_INFO and SET_ICON_BY_TYPE an ImgBeanHolder in obj, and
	 * GET_SHARE_MESSAGE an InfoBarItem in obj.
	 */
	public static final int GET_POIID = 1;
	public static final  int GET_POI_INFO = 2;
	public static final int SET_ICON_BY_TYPE = 3;
	public static final int GET_SHARE_MESSAGE = 6;


	/**
	 * One shared handler for every result. Because it uses the no-argument constructor, it runs
	 * messages on the looper of the thread that first loads ChatUtils. Runnables on zorroHandler
	 * send their results here, so view and activity work happens on that thread rather than inside
	 * the lookup.
	 */
	@SuppressLint("HandlerLeak")
	static Handler mHandler =new Handler(){
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case GET_POIID:
				// SearchLogic receives a one-item source list holding only poiItem.
				List<InfoBarItem> m_InfoSrc=new LinkedList<InfoBarItem>();
				InfoBarItem poiItem = (InfoBarItem)msg.getData().getSerializable("infoBar");
				// Type 174 items are flagged as shared before they open; jump2Poi also sends this
				// type straight here without an offline lookup.
				if(poiItem.m_OrigPoitype == 174)
					poiItem.isSharePoi = true;
				m_InfoSrc.add(poiItem);
				// msg.obj is cast to Activity for both SearchLogic calls, so a sender that passes
				// a non-Activity Context causes a ClassCastException here.
				Context mContext = (Context)msg.obj;
				// Photo-text types, 902 and 901 open the full POI info page; every other type goes
				// through clickItemIntentLogic.
				if(Constant.IsPhotoTextPOIType( poiItem.m_OrigPoitype) || poiItem.m_OrigPoitype == 902 ||
						poiItem.m_OrigPoitype == 901){
					SearchLogic.getInstance().clickItemShowFullPoiInfo((Activity) mContext,m_InfoSrc, poiItem,
							1, -1);
				}else{
					SearchLogic.getInstance().clickItemIntentLogic((Activity) mContext,m_InfoSrc, poiItem,
							1, -1);
				}
				break;
			case GET_POI_INFO:
				TripPoiInfoBean tripPoiInfo = (TripPoiInfoBean)msg.getData().getSerializable("tripPoiInfoBean");
				// The bean and the holder are both checked, and a missing one drops the message
				// without touching the view.
				if(tripPoiInfo == null) return;
				ImgBeanHolder imgBeanHolder = (ImgBeanHolder) msg.obj;
				if(imgBeanHolder == null) return; 
				// Converted to an InfoBarItem so setDetailPagePoiIcon2 can draw the offline POI's
				// icon into the holder's view, with DateUtils.isDayNight() passed along.
				InfoBarItem infoBarItem = PoiLogic.getInstance().tripPoiInfo2InfoBar(tripPoiInfo, "");
				PoiLogic.getInstance().setDetailPagePoiIcon2(imgBeanHolder.mContext, null, imgBeanHolder.imageView, infoBarItem, DateUtils.isDayNight(), true);
				break;
			case SET_ICON_BY_TYPE:
				 ImgBeanHolder holder = (ImgBeanHolder) msg.obj;
				int m_poiType = msg.arg1;
				int m_sponsorType = msg.arg2;
				// A sponsor type in arg2 that passes Constant.isSponsorType replaces the POI type
				// from arg1 for the icon. For example, arg1 = 5 with a sponsor arg2 s loads "z_"+s
				// instead of "z_5".
				if(Constant.isSponsorType(m_sponsorType)){
					m_poiType = m_sponsorType;
				}
				setTypeIcon(holder.mContext, m_poiType,holder.imageView);
				// The type icon stays when there is no relative path or the photo id is 0.
				// Otherwise the online picture URL is built and loaded into the same view, on top
				// of the type icon.
				if(TextUtils.isEmpty(holder.m_sOnlineRelativePath) || holder.m_photoId == 0){
                    return;
                }
    			String photoUrl = Tools.getOnlinePicUrl(holder.m_sOnlineRelativePath, holder.m_photoId, true);
    			Tools.setImageViewBitmap(holder.mContext, holder.imageView, photoUrl);
				break;
				case GET_SHARE_MESSAGE:
					InfoBarItem infoBar= (InfoBarItem) msg.obj;
					// Builds the JSON share text and posts it with SynoriaApplication.chatType;
					// subscribers to SharePoiEvent on the default EventBus receive it.
					String shareMsg  =ToJsonUtils.getShareMsgJson(infoBar);
					EventBus.getDefault().post(new SharePoiEvent(SynoriaApplication.chatType,shareMsg,""));
					break;
			default:
				break;
			}
		}
	};

	/**
	 * Registers a receiver of the app's own chat broadcasts: from API 33 as not exported, so
	 * other apps can't send it images or database changes.
	 */
	public static void registerInternalReceiver(Context context, BroadcastReceiver receiver, IntentFilter filter) {
		if (Build.VERSION.SDK_INT >= 33) {
			context.registerReceiver(receiver, filter, Context.RECEIVER_NOT_EXPORTED);
		} else {
			context.registerReceiver(receiver, filter);
		}
	}

	/**
	 * Returns an empty string at once. The JSON is built later on mHandler and reaches callers
	 * only through the SharePoiEvent, so they must listen for that event rather than use the
	 * return value.
	 */
	public static String getSendLocationJson(final InfoBarItem infoBarItem){
		Message message = mHandler.obtainMessage();
		message.what = GET_SHARE_MESSAGE;
		message.obj = infoBarItem;
		mHandler.sendMessage(message);
		return "";
	}
	/**
	 * Fills imageView from a share JSON. Off the calling thread, it resolves the static lat, lng
	 * and name to an offline POI id through CTopWnd. It then sends SET_ICON_BY_TYPE when there is
	 * no id, no description or no picture, and GET_POI_INFO when the description has a non-zero
	 * m_lPicId. Missing keys fall back to the optInt/optString defaults of 0 and an empty string.
	 */
	public static void setPoiIcon(final Context mContext, final ImageView imageView, final JSONObject shareJson){
		CommonApplication.zorroHandler.post(new Runnable() {
			@Override
			public void run() {
				StaticPOIInfo staticPOIInfo = new StaticPOIInfo();
				staticPOIInfo.m_nStaticLat = shareJson.optInt("m_nStaticLat");
				staticPOIInfo.m_nStaticLng = shareJson.optInt("m_nStaticLng");
				staticPOIInfo.m_sStaticName = shareJson.optString("m_sStaticName");
				int GetPoiIDByStaticInfo = CTopWnd.GetPoiIDByStaticInfo(staticPOIInfo);
				// An id of 0 means no match, so only the type and sponsor numbers from the JSON
				// are left to choose the icon.
				if(GetPoiIDByStaticInfo==0){//not found in offline data
				    Message msg = mHandler.obtainMessage();
				    msg.what = SET_ICON_BY_TYPE;
				    ImgBeanHolder holder = new ImgBeanHolder();
				    holder.imageView = imageView;
				    holder.mContext = mContext;
				    holder.m_sOnlineRelativePath = shareJson.optString("m_sOnlineRelativePath");
				    holder.m_photoId = shareJson.optLong("photoId");
				    holder.isOnlinePoi = shareJson.optBoolean("m_OnlineRequest");
				    msg.obj = holder;
					msg.arg1 = shareJson.optInt("m_poiType");
					msg.arg2 = shareJson.optInt("m_poiSponsorType");
				    mHandler.sendMessage(msg);
				}else{
					TripPoiInfoBean tripPoiInfoBean = CTopWnd.GetTourPoiDescById(GetPoiIDByStaticInfo);
				    Message msg = mHandler.obtainMessage();
				    // The holder carries the same fields as in the not-found branch; only the
				    // message code and payload change with m_lPicId.
				    ImgBeanHolder holder = new ImgBeanHolder();
				    holder.imageView = imageView;
				    holder.mContext = mContext;
				    holder.m_sOnlineRelativePath = shareJson.optString("m_sOnlineRelativePath");
				    holder.m_photoId = shareJson.optLong("photoId");
				    holder.isOnlinePoi = shareJson.optBoolean("m_OnlineRequest");
				    if(tripPoiInfoBean == null || tripPoiInfoBean.m_lPicId == 0){
					    msg.what = SET_ICON_BY_TYPE;
					    msg.obj = holder;
						msg.arg1 = shareJson.optInt("m_poiType");
						msg.arg2 = shareJson.optInt("m_poiSponsorType");
					    mHandler.sendMessage(msg);
				    }else{
				      Bundle bundle = new Bundle();
					  bundle.putSerializable("tripPoiInfoBean", tripPoiInfoBean);
					  msg.setData(bundle);
				      msg.what = GET_POI_INFO;
				      msg.obj = holder;
				      mHandler.sendMessage(msg);
				    }
				}
			}
		});
	}

	/**
	 * Opens a travel book. It copies the item's m_nPoiId, type, online flag, id lists, path,
	 * photo, name and coordinates into an AppJumpInfoBean with action
	 * "click_jump_trip_travelbook", then hands it to jump2TripTravelBook.
	 */
	public static void jump2TravelBook(Context mContext, InfoBarItem infoBarItem) {
		if(!ActivityUtils.isExitNavActivity()){
			AppJumpInfoBean appjumpData = new AppJumpInfoBean();
			appjumpData.setTripOrTravelBookId(infoBarItem.m_nPoiId);
			appjumpData.setPoiType(infoBarItem.m_OrigPoitype);
			appjumpData.setOnline(infoBarItem.isLoadOnLineInfo);
			appjumpData.setFromPackageName(mContext.getPackageName());
			appjumpData.setTravelBookPoiIds(infoBarItem.travelBookPoiIds);
			appjumpData.setTravelBookSubIds(infoBarItem.travelBookSubIds);
			appjumpData.setM_sOnlineRelativePath(infoBarItem.m_sOnlineRelativePath);
			appjumpData.setPhotoId(infoBarItem.m_nSmallPicId);
			appjumpData.setTravelBookName(infoBarItem.m_strSimpleName);
			appjumpData.setAction("click_jump_trip_travelbook");
			appjumpData.setFx((float) infoBarItem.m_fx);
			appjumpData.setFy((float) infoBarItem.m_fy);
			jump2TripTravelBook(mContext, appjumpData);
		}else{
			Toast.makeText(mContext, R.string.sNaviUnableFunctionTip, Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * Like jump2TravelBook, but the id comes from m_lTripId and the POI sequence is carried as
	 * well.
	 */
	public static void jump2Trip(Context mContext, InfoBarItem infoBarItem) {
		if(!ActivityUtils.isExitNavActivity()){
			AppJumpInfoBean appjumpData = new AppJumpInfoBean();
			appjumpData.setTripOrTravelBookId(infoBarItem.m_lTripId);
			appjumpData.setTravelBookSubIds(infoBarItem.travelBookSubIds);
			appjumpData.setTravelBookPoiIds(infoBarItem.travelBookPoiIds);
			appjumpData.setTravelBookName(infoBarItem.m_strResultText);
			appjumpData.setPoiType(infoBarItem.m_OrigPoitype);
			appjumpData.setOnline(infoBarItem.isLoadOnLineInfo);
			appjumpData.setFromPackageName(mContext.getPackageName());
			appjumpData.setPoiSqeuence(infoBarItem.poiSequence);
			appjumpData.setM_sOnlineRelativePath(infoBarItem.m_sOnlineRelativePath);
			appjumpData.setPhotoId(infoBarItem.m_nSmallPicId);
			appjumpData.setTravelBookName(infoBarItem.m_strSimpleName);
			appjumpData.setAction("click_jump_trip_travelbook");
			appjumpData.setFx((float) infoBarItem.m_fx);
			appjumpData.setFy((float) infoBarItem.m_fy);
			jump2TripTravelBook(mContext, appjumpData);
		}else{
			Toast.makeText(mContext, R.string.sNaviUnableFunctionTip, Toast.LENGTH_SHORT).show();
		}
	}


	/**
	 * Runs inside a zorroHandler runnable and dispatches on the POI type: 902 looks up a travel
	 * book and 901 a trip, while any other type sends nothing. When the lookup returns a non-empty
	 * array, the first entry is converted with recommendPOI2InfoBar. Otherwise an InfoBarItem is
	 * rebuilt from the jump bean and marked isLoadOnLineInfo. Both paths end in a GET_POIID
	 * message carrying mContext.
	 */
	private static void jump2TripTravelBook(final Context mContext, final AppJumpInfoBean appJumpInfoBean) {
		final long mTripOrIId = appJumpInfoBean.getTripOrTravelBookId();
		final int poiType = appJumpInfoBean.getPoiType();
		CommonApplication.zorroHandler.post(new Runnable() {
			@Override
			public void run() {
				if(poiType==902){
					// The long id is narrowed to int, so only its low 32 bits reach the lookup;
					// 2^32+5 becomes 5.
					RecommendPOIBean[] travelBookInfoList = CTopWnd.GetTravelbookById((int)mTripOrIId);
					if(travelBookInfoList != null && travelBookInfoList.length > 0){
						RecommendPOIBean popInfo = travelBookInfoList[0];
						InfoBarItem infoBarItem2 = PoiLogic.getInstance().recommendPOI2InfoBar(popInfo, null,
								SynoriaApplication.getInstance().getApplicationContext().getString(R.string.sTravelBook), true);
						Bundle bundle = new Bundle();
						bundle.putSerializable("infoBar", infoBarItem2);
						Message message = mHandler.obtainMessage();
						message.setData(bundle);
						message.what = GET_POIID;
						message.obj = mContext;
						mHandler.sendMessage(message);
					}else{
						InfoBarItem infoBarItem = new InfoBarItem();
						infoBarItem.travelBookPoiIds = appJumpInfoBean.getTravelBookPoiIds();
						infoBarItem.travelBookSubIds = appJumpInfoBean.getTravelBookSubIds();
						infoBarItem.m_OrigPoitype = 902;
						infoBarItem.isLoadOnLineInfo = true;
						infoBarItem.m_sOnlineRelativePath = appJumpInfoBean.getM_sOnlineRelativePath();
						infoBarItem.m_strSimpleName = appJumpInfoBean.getTravelBookName();
						infoBarItem.m_nSmallPicId = appJumpInfoBean.getPhotoId();
						infoBarItem.m_nPoiId = appJumpInfoBean.getTripOrTravelBookId();
						infoBarItem.m_fx = appJumpInfoBean.getFx();
						infoBarItem.m_fy = appJumpInfoBean.getFy();
						Bundle bundle = new Bundle();
						bundle.putSerializable("infoBar", infoBarItem);
						Message message = mHandler.obtainMessage();
						message.setData(bundle);
						message.what = GET_POIID;
						message.obj = mContext;
						mHandler.sendMessage(message);
					}
				}else if(poiType == 901){
					RecommendPOIBean[] tripInfoList = CTopWnd.GetTripById((int)mTripOrIId);
					if(tripInfoList != null && tripInfoList.length > 0){
						RecommendPOIBean popInfo = tripInfoList[0];
						InfoBarItem infoBarItem2 = PoiLogic.getInstance().recommendPOI2InfoBar(popInfo, null,
								SynoriaApplication.getInstance().getApplicationContext().getString(R.string.sTrip), true);
						Bundle bundle = new Bundle();
						bundle.putSerializable("infoBar", infoBarItem2);
						Message message = mHandler.obtainMessage();
						message.setData(bundle);
						message.what = GET_POIID;
						message.obj = mContext;
						mHandler.sendMessage(message);
					}else{
						InfoBarItem infoBarItem = new InfoBarItem();
						infoBarItem.poiSequence = appJumpInfoBean.getPoiSqeuence();
						infoBarItem.m_OrigPoitype = 901;
						infoBarItem.isLoadOnLineInfo = true;
						infoBarItem.m_sOnlineRelativePath = appJumpInfoBean.getM_sOnlineRelativePath();
						infoBarItem.m_strSimpleName = appJumpInfoBean.getTravelBookName();
						infoBarItem.m_nSmallPicId = appJumpInfoBean.getPhotoId();
						infoBarItem.m_lTripId = appJumpInfoBean.getTripOrTravelBookId();
						// For trips the rebuilt item uses the trip id as its POI id too.
						infoBarItem.m_nPoiId = infoBarItem.m_lTripId;
						infoBarItem.m_fx = appJumpInfoBean.getFx();
						infoBarItem.m_fy = appJumpInfoBean.getFy();
						Bundle bundle = new Bundle();
						bundle.putSerializable("infoBar", infoBarItem);
						Message message = mHandler.obtainMessage();
						message.setData(bundle);
						message.what = GET_POIID;
						message.obj = mContext;
						mHandler.sendMessage(message);
					}
				}

			}
		});
	}


	/**
	 * Opens a single POI. The caller's infoBarItem is filled in place, from a zorroHandler
	 * runnable except for type 174, before GET_POIID opens it.
	 */
	public static void jump2Poi(final Context mContext, final InfoBarItem infoBarItem) {
		if(!ActivityUtils.isExitNavActivity()){
			if(infoBarItem.m_OrigPoitype == 174){
				// snapShotId is narrowed to int for experienceId, and momentType is set to 2
				// before the item goes straight to mHandler.
				infoBarItem.experienceId = (int)infoBarItem.snapShotId;
				infoBarItem.momentType = 2;
				Bundle bundle = new Bundle();
				bundle.putSerializable("infoBar", infoBarItem);
				Message message = mHandler.obtainMessage();
				message.setData(bundle);
				message.what = GET_POIID;
				message.obj = mContext;
				mHandler.sendMessage(message);
			}else{
				CommonApplication.zorroHandler.post(new Runnable() {
					
					@Override
					public void run() {
						// Whether the map package covering m_fx, m_fy is downloaded decides the
						// path. A downloaded map is searched for an offline POI by static lat, lng
						// and name; otherwise the item is marked to load online info as a shared
						// POI.
						boolean isDownload = DownloadMapUtils.isMapDownloaded(CTopWnd
								.GetPackageIdByPt((float) infoBarItem.m_fx, (float) infoBarItem.m_fy));
						if(isDownload){
							StaticPOIInfo staticPOIInfo = new StaticPOIInfo();
							staticPOIInfo.m_nStaticLat = (int)infoBarItem.m_nStaticLat;
							staticPOIInfo.m_nStaticLng = (int)infoBarItem.m_nStaticLng;
							staticPOIInfo.m_sStaticName = infoBarItem.m_sStaticName;
			
							int GetPoiIDByStaticInfo = CTopWnd.GetPoiIDByStaticInfo(staticPOIInfo);
							// With no offline match the type becomes 802. A match sets the id, and
							// when a description exists it also copies its picture id, zip path
							// and icon name.
							if (GetPoiIDByStaticInfo == 0) {
								infoBarItem.m_OrigPoitype = 802;
							} else {
								infoBarItem.m_nPoiId = GetPoiIDByStaticInfo;
								TripPoiInfoBean tripPoiInfoBean_off = CTopWnd.GetTourPoiDescById(GetPoiIDByStaticInfo);
								if (tripPoiInfoBean_off != null) {
									infoBarItem.m_nSmallPicId = tripPoiInfoBean_off.m_lPicId;
									infoBarItem.m_sZipFullPath = tripPoiInfoBean_off.m_sZipFullPath;
									infoBarItem.m_iconName = tripPoiInfoBean_off.m_iconName;
								}
							}
						}else{
							infoBarItem.isLoadOnLineInfo = true;  
							infoBarItem.isSharePoi = true;
						}
						
						// Both branches reach this send, so the item is opened after every lookup,
						// matched or not.
						Bundle bundle = new Bundle();
						bundle.putSerializable("infoBar", infoBarItem);
						Message message = mHandler.obtainMessage();
						message.setData(bundle);
						message.what = GET_POIID;
						message.obj = mContext;
						mHandler.sendMessage(message);
					}
				});
			}
		}else{
			Toast.makeText(mContext, R.string.sNaviUnableFunctionTip, Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * The icon key is "z_" followed by the type number; type 12 gives "z_12".
	 */
	public static void setTypeIcon(Context context, int m_poiType, ImageView imageView) {
		PoiLogic.getInstance().displayPoiBrandPic(context, "z_"+m_poiType, null,
				imageView, false);
	}

    /**
     * Puts a CustomUrlSpan over each http and https URL span. Text that is not Spannable, or that
     * has no URL spans, is left untouched.
     */
    public static void interceptHyperLink(Context mContext, TextView textView){
		CharSequence text = textView.getText();
		int ends = text.length();
	    if (text instanceof Spannable) {
	        Spannable sp = (Spannable)textView.getText();
	        URLSpan[] urls = sp.getSpans(0, ends, URLSpan.class);
	        if (urls.length == 0) {
	            return;
	        }
	        // The builder copies the text along with its existing spans, and each CustomUrlSpan is
	        // added over the same start and end as the URLSpan it matches.
	        SpannableStringBuilder style = new SpannableStringBuilder(text);
	        for (URLSpan urlSpan : urls) {
	        	String url = urlSpan.getURL();
	        	boolean startWithUrl = url.indexOf("https://") ==0 || url.indexOf("http://") == 0;
	            if (startWithUrl) {
	                CustomUrlSpan myURLSpan = new CustomUrlSpan(mContext, url);
	                style.setSpan(myURLSpan, sp.getSpanStart(urlSpan), sp.getSpanEnd(urlSpan),
	                        Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
	            }
	        }
	        textView.setText(style);
	        // The TextView needs a movement method before its spans can receive clicks.
	        textView.setMovementMethod(LinkMovementClickMethod.getInstance());
	    }

	}


	/**
	 * Carries the view, its context and the share JSON's photo fields from setPoiIcon to mHandler
	 * in msg.obj.
	 */
	static class ImgBeanHolder{
	  ImageView imageView;
	  Context mContext;
	  String m_sOnlineRelativePath;
	  long m_photoId;
      boolean isOnlinePoi = false;
	}

}
