/*
 * Routes the app to a screen described by a jump request carried as JSON in the "jumpInfo" extra.
 * dealJumpLogic parses it into the shared SynoriaApplication.jumpInfoBean, and jump2OtherPage
 * switches on its action to build and start the matching intent, so the bean must be set before
 * dispatch. dealBackLogic switches back to the requesting package and clears the bean. The
 * route-plan action crosses threads: map work is posted to CommonApplication.zorroHandler, which
 * then messages the static handler here to open the map. Static fields with getters hold
 * navigation items outside intent extras.
 */
package com.synoria.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import com.common.CommonApplication;
import com.common.beans.AppJumpInfoBean;
import com.common.beans.AppJumpUserInfoBean;
import com.common.jnibean.MPoint;
import com.common.utils.tools.Jump2TripUtils;
import com.common.utils.tools.SwitchAppUtils;
import com.synoria.CTopWnd;
import com.synoria.buz.login.logics.UserLogic;
import com.synoria.chat.activitys.CallcenterChatActivity;
import com.synoria.chat.logic.CallCenterLogic;
import com.synoria.chat.tablebean.CallCenterRoomBean;
import com.synoria.chat.tablebean.ChatSessionBean;
import com.synoria.im.activity.ImCreateGroupActivity;
import com.synoria.map.BoobuzFragmentActivity;
import com.synoria.map.MapActivity;
import com.synoria.map.MyMapDownloadActivity;
import com.synoria.map.bean.InfoBarItem;
import com.synoria.taxi.logic.PositionLogic;
import com.google.gson.Gson;
import com.login.R;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

/**
 * Holds only static members, so every method reads or writes process-wide state.
 */
public class JumpUtils {
	public static final int CLICK_ROUTE_PLAN = 1;
	/**
	 * Created when the class is initialized, and a no-argument Handler binds to that thread's
	 * Looper, so the class must first be touched on a thread that has one, such as the main
	 * thread.
	 */
	static Handler mHandler = new Handler()
	{
		@Override
		public void handleMessage(Message msg) {
			if (msg.what == CLICK_ROUTE_PLAN) {
				// Started from the application context rather than an activity, which is why
				// FLAG_ACTIVITY_NEW_TASK is added below.
				Intent it = new Intent(CommonApplication.mContext, MapActivity.class);
				it.putExtra("showRoute", true);
				it.setAction("my_trip");
				it.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				CommonApplication.mContext.startActivity(it);
			}
		}
	};
	public static void dealJumpLogic(Activity context){
		Intent intent = context.getIntent();
		if(intent != null){
			// A missing or empty extra leaves any earlier bean in place, so an older request can
			// still be dispatched.
			String jsonString = intent.getStringExtra("jumpInfo");
			if(!TextUtils.isEmpty(jsonString))
				SynoriaApplication.jumpInfoBean = new Gson().fromJson(jsonString, AppJumpInfoBean.class);
		}
		// When isAlreadyStart is false, the request is only stored and nothing is opened here.
		if(SynoriaApplication.isAlreadyStart) {
			jump2OtherPage(context);
		}
	}

	/**
	 * Dispatches on the stored bean's action string. Unknown actions do nothing. A null action
	 * does nothing as well.
	 */
	public static void jump2OtherPage(Context context){
		if(SynoriaApplication.jumpInfoBean == null || SynoriaApplication.jumpInfoBean.getAction() == null)
			return;
		// String switch on a non-null action, and each case reads the shared bean again rather
		// than a local copy.
		switch (SynoriaApplication.jumpInfoBean.getAction()){
			case "click_boobuz_jump":
				Tools.jump2BoobuzPage(context,SynoriaApplication.jumpInfoBean);
				break;
			case "click_moment_jump":
				long currentId = SynoriaApplication.jumpInfoBean.getCurrentId();
				// The loop has no break, so with duplicate ids the last match wins: ids [5, 7, 5]
				// and currentId 5 give index 2.
				int currentIndex = -1;
				for (int i = 0; i < SynoriaApplication.jumpInfoBean.getUserInfoBeanList().size(); i++) {
					if (SynoriaApplication.jumpInfoBean.getUserInfoBeanList().get(i).getMomentId() == currentId)
						currentIndex = i;
				}
				InfoBarItem poiItem = new InfoBarItem();
				// With no match, poiItem stays a fresh InfoBarItem with default fields and is
				// still sent as the selected item.
				if (currentIndex != -1) {
					AppJumpUserInfoBean currentBean = SynoriaApplication.jumpInfoBean.getUserInfoBeanList().get(currentIndex);
					poiItem.m_OrigPoitype = 174;
					poiItem.momentType = 2;
					poiItem.typeNameRemark = context.getString(R.string.sMoments);
					poiItem.experienceId = currentBean.getMomentId();
					poiItem.m_fx = currentBean.getM_fx();
					poiItem.m_fy = currentBean.getM_fy();
				}
				// One item per user info bean in list order, built with the same fixed type,
				// moment type and label as the selected item, so the selected one also appears in
				// this list.
				List<InfoBarItem> infoBarList = new LinkedList<InfoBarItem>();
				for (int i = 0; i < SynoriaApplication.jumpInfoBean.getUserInfoBeanList().size(); i++) {
					AppJumpUserInfoBean userInfoBean = SynoriaApplication.jumpInfoBean.getUserInfoBeanList().get(i);
					InfoBarItem item = new InfoBarItem();
					item.experienceId = userInfoBean.getMomentId();
					item.m_OrigPoitype = 174;
					item.momentType = 2;
					item.typeNameRemark = context.getString(R.string.sMoments);
					item.m_fx = userInfoBean.getM_fx();
					item.m_fy = userInfoBean.getM_fy();
					infoBarList.add(item);
				}
				Intent it = new Intent(context, MapActivity.class);
				it.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				it.putExtra("isShowFullPoi", false);
				it.setAction("search_result");
				it.putExtra("InfoBarItem", poiItem);
				// The cast selects the Serializable overload of putExtra for the list.
				it.putExtra("InfoBarList", (Serializable) infoBarList);
				it.putExtra("mode", 1);
				it.putExtra("poiHighLight", 1);
				context.startActivity(it);
				break;
			case "click_share_jump":
				String content = SynoriaApplication.jumpInfoBean.getShareJson();
				// Without share content no screen opens.
				if(!TextUtils.isEmpty(content)){
					Intent intent = new Intent(context,ImCreateGroupActivity.class);
					intent.putExtra("bPoi",true);
					intent.putExtra("content",content);
					context.startActivity(intent);
				}
				break;
			case "click_call_center_jump":
				// When the login check returns false, this case starts no chat screen.
				if (UserLogic.isLoginSuccess(context, null)) {
					// Call-center info is requested for id 1; the two call-center cases below
					// follow the same steps with ids 2 and 3.
					CallCenterRoomBean callcenterInfo = CallCenterLogic.getInstance().getSelfInCallcenterInfo(1L);
					Intent intent = new Intent(context, CallcenterChatActivity.class);
					ChatSessionBean chatBean = new ChatSessionBean();
					if (callcenterInfo != null) {
						chatBean.setRoomJid(callcenterInfo.getCallcenterJID());
						chatBean.setRoomName(callcenterInfo.getCallcenterName());
						chatBean.setToUserId(SettingUtil.getInstance().getUserId());
						chatBean.setRoomID(callcenterInfo.getCallcenterID());
						chatBean.setContent("");
						chatBean.setType("msg_type_text");
						chatBean.setIsdispose("0");
						chatBean.setChatType("callcenterChat");
						chatBean.setNotReadCount(0);
						chatBean.setTime(DateUtils.getCurrTime());
						intent.putExtra("ChatSessionBean", chatBean);
						intent.putExtra("CallCenterRoomBean", callcenterInfo);
						intent.putExtra("softinput", true);
						context.startActivity(intent);
					} else {
						// Without stored room info, a session is built from a fixed jid and name
						// whose room id matches the requested one, and the null room bean is still
						// put in the intent.
						chatBean.setRoomJid("boobuzteam@callcenter." + VersionDef.XMPP_SERVICE_NAME);
						chatBean.setRoomName("sCallCenterGroup1");
						chatBean.setToUserId(SettingUtil.getInstance().getUserId());
						chatBean.setRoomID(1L);
						chatBean.setContent("");
						chatBean.setType("msg_type_text");
						chatBean.setIsdispose("0");
						chatBean.setChatType("callcenterChat");
						chatBean.setNotReadCount(0);
						chatBean.setTime(DateUtils.getCurrTime());
						intent.putExtra("ChatSessionBean", chatBean);
						intent.putExtra("CallCenterRoomBean", callcenterInfo);
						intent.putExtra("softinput", true);
						context.startActivity(intent);
					}
				}
				break;
			case "click_call_center_expedia_jump":
				if (UserLogic.isLoginSuccess(context, null)) {
					CallCenterRoomBean callcenterInfo = CallCenterLogic.getInstance().getSelfInCallcenterInfo(2L);
					Intent intent = new Intent(context, CallcenterChatActivity.class);
					ChatSessionBean chatBean = new ChatSessionBean();
					if (callcenterInfo != null) {
						chatBean.setRoomJid(callcenterInfo.getCallcenterJID());
						chatBean.setRoomName(callcenterInfo.getCallcenterName());
						chatBean.setToUserId(SettingUtil.getInstance().getUserId());
						chatBean.setRoomID(callcenterInfo.getCallcenterID());
						chatBean.setContent("");
						chatBean.setType("msg_type_text");
						chatBean.setIsdispose("0");
						chatBean.setChatType("callcenterChat");
						chatBean.setNotReadCount(0);
						chatBean.setTime(DateUtils.getCurrTime());
						intent.putExtra("ChatSessionBean", chatBean);
						intent.putExtra("CallCenterRoomBean", callcenterInfo);
						intent.putExtra("softinput", true);
						context.startActivity(intent);
					} else {
						chatBean.setRoomJid("expedia@callcenter." + VersionDef.XMPP_SERVICE_NAME);
						chatBean.setRoomName("sCallCenterGroup2");
						chatBean.setToUserId(SettingUtil.getInstance().getUserId());
						chatBean.setRoomID(2L);
						chatBean.setContent("");
						chatBean.setType("msg_type_text");
						chatBean.setIsdispose("0");
						chatBean.setChatType("callcenterChat");
						chatBean.setNotReadCount(0);
						chatBean.setTime(DateUtils.getCurrTime());
						intent.putExtra("ChatSessionBean", chatBean);
						intent.putExtra("CallCenterRoomBean", callcenterInfo);
						intent.putExtra("softinput", true);
						context.startActivity(intent);
					}
				}
				break;
			case "click_call_center_viator_jump":
				if (UserLogic.isLoginSuccess(context, null)) {
					CallCenterRoomBean callcenterInfo = CallCenterLogic.getInstance().getSelfInCallcenterInfo(3L);
					Intent intent = new Intent(context, CallcenterChatActivity.class);
					if (callcenterInfo != null) {
						ChatSessionBean chatBean = new ChatSessionBean();
						chatBean.setRoomJid(callcenterInfo.getCallcenterJID());
						chatBean.setRoomName(callcenterInfo.getCallcenterName());
						chatBean.setToUserId(SettingUtil.getInstance().getUserId());
						chatBean.setRoomID(callcenterInfo.getCallcenterID());
						chatBean.setContent("");
						chatBean.setType("msg_type_text");
						chatBean.setIsdispose("0");
						chatBean.setChatType("callcenterChat");
						chatBean.setNotReadCount(0);
						chatBean.setTime(DateUtils.getCurrTime());
						intent.putExtra("ChatSessionBean", chatBean);
						intent.putExtra("CallCenterRoomBean", callcenterInfo);
						intent.putExtra("softinput", true);
						context.startActivity(intent);
					} else {
						ChatSessionBean chatBean = new ChatSessionBean();
						chatBean.setRoomJid("viator@callcenter." + VersionDef.XMPP_SERVICE_NAME);
						chatBean.setRoomName("sCallCenterGroup3");
						chatBean.setToUserId(SettingUtil.getInstance().getUserId());
						chatBean.setRoomID(3L);
						chatBean.setContent("");
						chatBean.setType("msg_type_text");
						chatBean.setIsdispose("0");
						chatBean.setChatType("callcenterChat");
						chatBean.setNotReadCount(0);
						chatBean.setTime(DateUtils.getCurrTime());
						intent.putExtra("ChatSessionBean", chatBean);
						intent.putExtra("CallCenterRoomBean", callcenterInfo);
						intent.putExtra("softinput", true);
						context.startActivity(intent);
					}
				}
				break;
			case "click_map_download_jump":
				// Skips the launch when the download screen is already on top, so repeated
				// requests do not stack another copy of it.
				Activity topActivity = ActivityUtils.getTopActivity();
				if(topActivity instanceof MyMapDownloadActivity){
					break;
				}
				context.startActivity(new Intent(context, MyMapDownloadActivity.class));
				break;
			case "click_boobuz_nearby_jump":
				context.startActivity(new Intent(context, BoobuzFragmentActivity.class));
				break;
			case "click_map_route_plan_jump":
				// The map work runs on zorroHandler's thread, and only after ShowTripOnMap has
				// been called does a message to mHandler start MapActivity with showRoute, so the
				// trip is set before the screen opens.
				CommonApplication.zorroHandler.post(new Runnable() {
					@Override
					public void run() {
						// Back (dealBackLogic) may have cleared the bean and left for the other app.
						AppJumpInfoBean routeBean = SynoriaApplication.jumpInfoBean;
						if(routeBean == null)
							return;
						CTopWnd.OnMapViewStyleChanged(3);
						PositionLogic.hideAllIconOnMap();
						// Without poi ids the map style is still changed and icons hidden, but
						// MapActivity is not started.
						if(routeBean.getPoiIds() == null)
							return;
						CTopWnd.ShowTripOnMap(routeBean.getPoiIds());
						mHandler.sendEmptyMessage(CLICK_ROUTE_PLAN);
					}
				});

				break;
			case "click_nav_jump":
				InfoBarItem poiItemNav = new InfoBarItem();
				poiItemNav.m_fx = SynoriaApplication.jumpInfoBean.getNavX();
				poiItemNav.m_fy = SynoriaApplication.jumpInfoBean.getNavY();
				poiItemNav.m_strSimpleName = SynoriaApplication.jumpInfoBean.getNavName();
				// The target goes into the static navigation list, replacing any earlier list,
				// rather than into the intent; getOtherAppNaviItems returns it.
				otherAppNaviIntentItems = new ArrayList<>();
				otherAppNaviIntentItems.add(poiItemNav);
				Intent intentNav = new Intent(context, MapActivity.class);
				intentNav.putExtra("isSetJumpClass", true);
				intentNav.setAction(Intent.ACTION_MAIN);
				intentNav.putExtra("isAddGpsPrompt", true);
				intentNav.putExtra("isCalPath", true);
				context.startActivity(intentNav);
				break;
		}
	}

	/**
	 * Passes the point's x and y as separate values, so mPoint must not be null.
	 */
	public static void jump2TripRecPoiList(Context context,MPoint mPoint,int type){
		Jump2TripUtils.jump2TripRecList(context, type, mPoint.x, mPoint.y);
	}

	/**
	 * Does nothing when no request is pending. The context must be an Activity, since it is cast
	 * to one and finished.
	 */
	public static void dealBackLogic(Context context){
		if(SynoriaApplication.jumpInfoBean != null) {
			// Order matters: the requesting package is switched to first, then this screen
			// finishes, and only then is the bean cleared, which also makes a still-pending
			// route-plan runnable return early.
			SwitchAppUtils.jump2OtherBoobuApp(context,SynoriaApplication.jumpInfoBean.getFromPackageName());
			((Activity)context).finish();
			SynoriaApplication.jumpInfoBean = null;
		}

	}

	/**
	 * Static state shared across screens with no locking; it keeps its value until replaced, since
	 * nothing here clears it.
	 */
	private static InfoBarItem otherAppIntentItem;
	/**
	 * Set by setOtherAppNaviItems or replaced by the nav jump case with a one-item list.
	 */
	private static List<InfoBarItem> otherAppNaviIntentItems;
	public static void setOtherAppItem(InfoBarItem item){
		otherAppIntentItem = item;
	}

	/**
	 * Returns null until an item has been set.
	 */
	public static InfoBarItem getOtherAppItem(){
		return otherAppIntentItem;
	}

	public static void setOtherAppNaviItems(List<InfoBarItem> items){
		otherAppNaviIntentItems = items;
	}

	/**
	 * Returns the stored list itself, not a copy, so changes made by the caller affect later
	 * readers.
	 */
	public static List<InfoBarItem> getOtherAppNaviItems(){
		return otherAppNaviIntentItems;
	}
}
