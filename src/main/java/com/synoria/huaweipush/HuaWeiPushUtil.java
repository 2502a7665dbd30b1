/*
 * Fetches the Huawei push token and routes incoming push payloads to chat, VoIP, notification
 * storage and map navigation. getToken runs on its own thread and stores the token in SettingUtil.
 * When a changed token arrives for a logged-in user, it opens the forced-logout screen.
 * parsingMesssage sends pass-through messages to handlers by a numeric type, and other payloads by
 * the msgType string inside the nested content JSON. Those branches store a NotificationBean
 * through saveNotice, may place a snapshot with createSnapshot, and then navigate through
 * jump2BoobuzPage, jumpToMomentPoi or jump2TripSharing; both map paths end in jumpToMap.
 */
package com.synoria.huaweipush;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.widget.Toast;

import com.common.CommonApplication;
import com.common.jnibean.SearchResultItem;
import com.synoria.CTopWnd;
import com.synoria.chat.bean.SendExperienceSuccessEvent;
import com.synoria.chat.logic.ExperienceLogic;
import com.synoria.db.ContactOperDb;
import com.synoria.db.NotificationOperDb;
import com.synoria.im.baseutil.VoipUtil;
import com.synoria.im.util.ParseImMessageLogic;
import com.synoria.jnibean.WazeObj;
import com.synoria.map.BoobuzMatchActivity;
import com.synoria.map.ForceLogoutActivity;
import com.synoria.map.MapActivity;
import com.synoria.map.SplashActivity;
import com.synoria.map.bean.InfoBarItem;
import com.synoria.map.bean.NotificationBean;
import com.synoria.map.logics.MapLogic;
import com.synoria.map.logics.NotificationLogic;
import com.synoria.map.logics.PoiLogic;
import com.synoria.tripsharing.PublishOrderDetailActivity;
import com.synoria.tripsharing.PublishSharingDetailActivity;
import com.synoria.utils.ActivityUtils;
import com.synoria.utils.Debuglog;
import com.synoria.utils.SynoriaApplication;
import com.synoria.utils.SettingUtil;
import com.synoria.utils.Tools;
import com.synoria.utils.VersionDef;
import com.huawei.agconnect.config.AGConnectServicesConfig;
import com.huawei.hmf.tasks.OnFailureListener;
import com.huawei.hmf.tasks.OnSuccessListener;
import com.huawei.hms.aaid.HmsInstanceId;
import com.huawei.hms.aaid.entity.AAIDResult;
import com.login.R;

import de.greenrobot.event.EventBus;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Set;
import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 华为推送工具类
 */
public class HuaWeiPushUtil {

    /**
     * Activity class name that jumpToMap checks against the top of the stack; when it is on top,
     * the map intent is routed through SplashActivity instead of starting MapActivity directly.
     */
    private static final String welcomActivity = "com.synoria.map.WelcomePageActivity";

    /**
     * 在子线程中获取token，token变化且已登录时强制登出。
     */
    public static void getToken(final Context context) {
        // The token request runs on a new thread so the caller is not blocked while AppGallery
        // Connect config is read and the token is fetched.
        new Thread() {
            @Override
            public void run() {
                // Any exception from reading the app id or fetching the token is only logged, and
                // the stored token is left unchanged.
                try {
                    //从AppGallery Connect配置中读取appId
                    String appId = AGConnectServicesConfig.fromContext(context).getString("client/app_id");
                    //取得token
                    final String token = HmsInstanceId.getInstance(context).getToken(appId, "HCM");
                    // An empty or null token is neither stored nor compared, so the previously
                    // saved token survives a failed refresh.
                    if (!TextUtils.isEmpty(token)) {
                        Debuglog.d("pwm", "Refreshed token");
                        // The old token must be read before setHuaweiPushToken overwrites it, or
                        // the comparison below would always see equal values.
                        String oldToken = SettingUtil.getInstance().getHuaweiPushToken();
                        SettingUtil.getInstance().setHuaweiPushToken(token);

                        // Logout is forced only when a previous token existed, differs from the
                        // new one, and a user id above zero is stored. Example: old "A", new "B",
                        // userId 5 opens ForceLogoutActivity; a first install with an empty old
                        // token does not.
                        if (!TextUtils.isEmpty(oldToken) && !oldToken.equals(token) && SettingUtil.getInstance().getUserId() > 0) {
                            Intent intent = new Intent(SynoriaApplication.getInstance(), ForceLogoutActivity.class);
                            // FLAG_ACTIVITY_NEW_TASK is required because the activity is started
                            // from the application context rather than from an Activity.
                            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            SynoriaApplication.getInstance().startActivity(intent);

                        }

                    }
                } catch (Exception e) {
                    Debuglog.d("pwm", "getToken failed." + e);
                }
            }
        }.start();
    }
    /**
     * 解析透传消息
     */
    public static void parsingMesssage(String data,JSONObject jsonObject,String pushType) {
        // pushType must not be null, since equals is called on it; "message" means the fields sit
        // directly in jsonObject, and any other value reads the nested content string.
        if(pushType.equals("message")) {
            // optInt yields 0 when type is absent, so such a message matches no branch. Types 1
            // and 2 go to chat, 6 to VoIP commands, 7 to VoIP signaling and 4 to forced logout;
            // any other type is dropped.
            int type=jsonObject.optInt("type");
            if(type== 1||type==2){
                ParseImMessageLogic.dealChatMeg(jsonObject.optString("message"),"push");
            }else if(type== 6){
                VoipUtil.getInstance().dealCommandMsg(jsonObject.optString("message"));
            }else if(type== 7){
                VoipUtil.getInstance().dealSignalingJsonStr(jsonObject.optString("message"));
            }else if(type== 4){
                Intent intent = new Intent(SynoriaApplication.getInstance(), ForceLogoutActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                SynoriaApplication.getInstance().startActivity(intent);
            }
        }else{
            // A missing content field gives an empty string, which makes new JSONObject throw,
            // leaves jsInfo null and ends the method at the next check.
            String content=jsonObject.optString("content");
            JSONObject jsInfo = null;
            try {
                jsInfo = new JSONObject(content);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            if (jsInfo == null) return;
            long from = jsInfo.optLong("from");
            long to = jsInfo.optLong("to");
            String msgType=jsInfo.optString("msgType");
            // Non-message payloads are handled only when loginSuccess is at least 1 and the
            // recipient id equals the stored user id, so notices addressed to another account are
            // dropped.
            if (SettingUtil.getInstance().loginSuccess() < 1) return;

            if(to != SettingUtil.getInstance().getUserId()){
                return;
            }
            String nickName = jsInfo.optString("nickName");
            // Missing createTime, x and y default to zero; createSnapshot treats x and y both zero
            // as having no position and places nothing.
            long createTime = jsInfo.optLong("createTime", 0l);
            Double x = jsInfo.optDouble("x", 0.0d);
            Double y = jsInfo.optDouble("y", 0.0d);
            String summary = jsInfo.optString("summary");
            long momentId = jsInfo.optLong("id");

            // optString never returns null here, so a missing msgType becomes an empty string that
            // matches no case and nothing happens.
            switch (msgType) {
//                新关注
                case "match boobuz":
                    if (SettingUtil.getInstance().getUserId() == to) {
                        Intent intent = new Intent();
                        // A broadcast with action match.action.change goes out before the match
                        // notice is stored and the match screen opens.
                        intent.setAction("match.action.change");
                        SynoriaApplication.getInstance().sendBroadcast(intent);
                        String userImgUrl = jsInfo.optString("image");
                        NotificationBean notificationBean = new NotificationBean();
                        notificationBean.setMsgBody(content);
                        notificationBean.setMsgTypeId(from);
                        notificationBean.setTime(createTime);
                        // Unlike notices written by saveNotice, this one is stored already marked
                        // read and without a typeName in blank1, keyed by the sender id.
                        notificationBean.setIsReaded(1);
                        notificationBean.setMsgType("notifi_boobuz");
                        notificationBean.setNotificationId(UUID.randomUUID().hashCode());
                        notificationBean.setUserId(SettingUtil.getInstance().getUserId());
                        NotificationOperDb.getInstance().save(notificationBean);
                        Intent newIntent = new Intent();
                        newIntent.setClass(SynoriaApplication.getInstance(), BoobuzMatchActivity.class);
                        newIntent.putExtra("userId", from);
                        newIntent.putExtra("nickName", nickName);
                        newIntent.putExtra("imgUrl", userImgUrl);
                        newIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        SynoriaApplication.getInstance().startActivity(newIntent);
                    }
                    break;
                case "like boobuz":
                    // The notice is keyed by the sender, while the boobuz page opens for the
                    // recipient, who here equals the current user.
                    saveNotice(content, from, createTime, "notifi_boobuz", "like boobuz", to);
                    jump2BoobuzPage(SynoriaApplication.getInstance(), to);
                    break;
                case "comment boobuz":
                    // Here msgTypeId is the current user's id rather than the sender's, so
                    // jump2BoobuzPage's de-duplication groups this notice with the user's own
                    // entries.
                    saveNotice(content, SettingUtil.getInstance().getUserId(), createTime, "notifi_boobuz", "comment boobuz", to);
                    jump2BoobuzPage(SynoriaApplication.getInstance(), SettingUtil.getInstance().getUserId());
                    break;
                case "boobuz update":
                    saveNotice(content, from, createTime, "notifi_boobuz", "boobuz update", to);
                    jump2BoobuzPage(SynoriaApplication.getInstance(), to);
                    break;
//                足迹
                case "01022":
                    // Footprint notices are stored with msgTypeId 0 and open no screen.
                    saveNotice(content, 0, createTime, "notifi_footprint", "01022", to);
                    break;
                case "01032":
                    saveNotice(content, 0, createTime, "notifi_footprint", "01032", to);
                    break;
//                快照
                case "like snapshot":
                    // The notice is keyed by the moment id from "id", the same value already read
                    // into momentId.
                    saveNotice(content, jsInfo.optLong("id"), createTime, "notifi_moment", "like snapshot", to);
                    Intent intent = getlikeCommentIntent(from, x, y, summary, momentId, nickName, "like snapshot", createTime);


                    // An id of 0 means the payload carried no usable id, so the raw content is
                    // written to the local log.
                    if (jsInfo.optLong("id") == 0l) {
                        Tools.writeLogToLocal("notificationContent=" + content);
                    }

                    // isComment false makes createSnapshot take the snapshot id from "id" rather
                    // than "objId".
                    createSnapshot(jsInfo, createTime,false);

                    // Snapshot cases pass moment type 2 and experience cases pass 8. Only the two
                    // "published" cases pass true, which deletes the stored publish notice
                    // matching momentId and time.
                    jumpToMomentPoi(SynoriaApplication.getInstance(), intent, 2, false);
                    break;
                case "comment snapshot":
                    saveNotice(content, jsInfo.optLong("id"), createTime, "notifi_moment", "comment snapshot", to);
                    Intent intent1 = getlikeCommentIntent(from, x, y, summary, momentId, nickName, "comment snapshot", createTime);

                    // A comment on a snapshot also reports a receive-success event to
                    // ExperienceLogic so it can react to the new notification.
                    SendExperienceSuccessEvent event1 = new SendExperienceSuccessEvent();
                    event1.setReceiveSuccess(true);
                    ExperienceLogic.getInstance().notificationChange(event1);

                    if (jsInfo.optLong("id") == 0l) {
                        Tools.writeLogToLocal("notificationContent=" + content);
                    }
                    createSnapshot(jsInfo, createTime,false);

                    jumpToMomentPoi(SynoriaApplication.getInstance(), intent1, 2, false);
                    break;
                case "snapshot published":
                    saveNotice(content, jsInfo.optLong("id"), createTime, "notifi_moment", "snapshot published", to);
                    Intent intent22 = getlikeCommentIntent(from, x, y, summary, momentId, nickName, "snapshot published", createTime);
                    if (jsInfo.optLong("id") == 0l) {
                        Tools.writeLogToLocal("notificationContent=" + content);
                    }
                    createSnapshot(jsInfo, createTime,false);
                    jumpToMomentPoi(SynoriaApplication.getInstance(), intent22, 2, true);
                    break;
//                体验
                case "experience published":
                    saveNotice(content, jsInfo.optLong("id"), createTime, "notifi_moment", "experience published", to);
                    Intent intent3 = getlikeCommentIntent(from, x, y, summary, momentId, nickName, "experience published", createTime);

                    SendExperienceSuccessEvent event3 = new SendExperienceSuccessEvent();
                    event3.setReceiveSuccess(true);
                    ExperienceLogic.getInstance().notificationChange(event3);
                    // Experience moments use type 8 and place no snapshot on the map, unlike the
                    // snapshot cases.
                    jumpToMomentPoi(SynoriaApplication.getInstance(), intent3, 8, true);
                    break;
                case "like experience":
                    saveNotice(content, jsInfo.optLong("id"), createTime, "notifi_moment", "like experience", to);
                    Intent intent4 = getlikeCommentIntent(from, x, y, summary, momentId, nickName, "like experience", createTime);
                    SendExperienceSuccessEvent event4 = new SendExperienceSuccessEvent();
                    event4.setReceiveSuccess(true);
                    ExperienceLogic.getInstance().notificationChange(event4);
                    // Only "like experience" also posts the event on the default EventBus; the
                    // other experience cases call notificationChange alone.
                    EventBus.getDefault().post(event4);
                    jumpToMomentPoi(SynoriaApplication.getInstance(), intent4, 8, false);
                    break;
                case "comment experience":
                    saveNotice(content, jsInfo.optLong("id"), createTime, "notifi_moment", "comment experience", to);
                    Intent intent44 = getlikeCommentIntent(from, x, y, summary, momentId, nickName, "comment experience", createTime);
                    SendExperienceSuccessEvent event44 = new SendExperienceSuccessEvent();
                    event44.setReceiveSuccess(true);
                    ExperienceLogic.getInstance().notificationChange(event44);

                    jumpToMomentPoi(SynoriaApplication.getInstance(), intent44, 8, false);
                    break;
                case "famous boobuz":
                    saveNotice(content, jsInfo.optLong("id"), createTime, "notifi_moment", "famous boobuz", to);
                    Intent intent5 = getlikeCommentIntent(from, x, y, summary, momentId, nickName, "famous boobuz", createTime);

                    if (jsInfo.optLong("id") == 0l) {
                        Tools.writeLogToLocal("notificationContent=" + content);
                    }
                    createSnapshot(jsInfo, createTime,false);

                    jumpToMomentPoi(SynoriaApplication.getInstance(), intent5, 2, false);
                    break;
                case "famous snapshot":
                    // A famous snapshot is filed under notifi_boobuz and opens the boobuz page
                    // rather than the moment map.
                    saveNotice(content, jsInfo.optLong("id"), createTime, "notifi_boobuz", "famous snapshot", to);
                    Intent intent6 = getlikeCommentIntent(from, x, y, summary, momentId, nickName, "famous snapshot", createTime);
                    jump2BoobuzPage(SynoriaApplication.getInstance(), to);
                    break;
//                新增评论
                case "reply comment":
                    // objType picks the notice category. 2 means a moment, whose snapshot is
                    // placed using objId; 3 means boobuz and 8 means moment. Any other value
                    // leaves the category as an empty string.
                    int objType = jsInfo.optInt("objType");
                    String notificationType = "";
                    switch (objType) {
                        case 2:
                            notificationType = "notifi_moment";
                            createSnapshot(jsInfo, createTime,true);
                            break;
                        case 3:
                            notificationType = "notifi_boobuz";
                            break;
                        case 8:
                            notificationType = "notifi_moment";
                            break;
                        default:
                            break;
                    }
                    // Comment notices are keyed by objId, the commented object, not by "id".
                    saveNotice(content, jsInfo.optLong("objId"), createTime, notificationType, "reply comment", to);

                    // replyAndLikeComm reads only the jsonResult extra and parses content again to
                    // choose the target screen by objType.
                    Intent mIntent = new Intent();
                    mIntent.putExtra("jsonResult", content);
                    mIntent.setAction("com.synoria.noti.push");
                    mIntent.putExtra("pushType", "reply comment");
                    mIntent.putExtra("time", createTime);
                    replyAndLikeComm(SynoriaApplication.getInstance(), mIntent);
                    break;
                case "like comment":
                    // Likes on objType 8 return before anything is saved or opened. Type 2 places
                    // the snapshot first, and every stored like-comment notice has an empty
                    // category.
                    int objTyped = jsInfo.optInt("objType");
                    switch (objTyped) {
                        case 2:
                            createSnapshot(jsInfo, createTime,true);
                            break;
                        case 8:
                            return;
                        default:
                            break;
                    }
                    saveNotice(content, jsInfo.optLong("objId"), createTime, "", "like comment", to);

                    Intent mIntent2 = new Intent();
                    mIntent2.putExtra("jsonResult", content);
                    mIntent2.setAction("com.synoria.noti.push");
                    mIntent2.putExtra("pushType", "like comment");
                    mIntent2.putExtra("time", createTime);
                    replyAndLikeComm(SynoriaApplication.getInstance(), mIntent2);
                    break;
                //求共享订单被确认、出售
                case "sharing_sold":
                case "sharing_seller_confirmed":
                    // Other activities are cleared before the trip-sharing detail screen opens.
                    ActivityUtils.clearAllExcepterSynoria();
                    if (!TextUtils.isEmpty(content)) {
                        try {
                            JSONObject mjsObject = new JSONObject(content);
                            // getInt throws when sharingId is missing or not numeric; the
                            // exception is caught and printed, and no screen opens.
                            int sharingId = mjsObject.getInt("sharingId");
                            jump2TripSharing(SynoriaApplication.getInstance(), msgType, sharingId);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                    break;
                case "read boobuz":
                    // A read receipt creates a notice and opens the boobuz page only when the
                    // sender is not already a stored contact.
                    if (!ContactOperDb.getInstance().isExistContact(from)) {
                        saveNotice(content, from, createTime, "notifi_boobuz", "read boobuz", to);
                        jump2BoobuzPage(SynoriaApplication.getInstance(), to);
                    }
                    break;
            }
        }
    }

    /**
     * Shows the given user and every distinct sender of stored boobuz notices on the map. An id of
     * -1 shows the sFriendLogin toast and stops. While a navigation activity exists, a toast
     * explains the function is unavailable.
     */
    private static void jump2BoobuzPage(final Context context, final long userId) {
        if (userId == -1L) {
            Tools.showToast(R.string.sFriendLogin);
            return;
        }
        if (!ActivityUtils.isExitNavActivity()) {
            // The lookups and list building run in a Runnable posted to
            // CommonApplication.zorroHandler rather than on the caller's thread.
            CommonApplication.zorroHandler.post(new Runnable() {
                @Override
                public void run() {
                    // The target user's info bar becomes the head item and also the first entry of
                    // the list passed to jumpToMap.
                    SearchResultItem sderResultItem = CTopWnd.GetBoobuzInfoByUserId(userId);

                    InfoBarItem noticeInforbar = PoiLogic.getInstance().searchResult2Inforbar(sderResultItem, userId, "");
                    noticeInforbar.isBoobuz = true;

                    List<NotificationBean> boobuzs = NotificationOperDb.getInstance().getNotificationByMsgType("notifi_boobuz");
                    // 按msgTypeId去重
                    List<NotificationBean> boobuzNoticeList = new ArrayList<>();
                    // De-duplication keeps the first notice for each msgTypeId, in the order the
                    // database returns them. Example: ids 7, 9, 7 give 7, 9.
                    Set<Long> set = new HashSet<>();
                    for (NotificationBean notice : boobuzs) {
                        if (set.add(notice.getMsgTypeId())) {
                            boobuzNoticeList.add(notice);
                        }
                    }

                    List<InfoBarItem> inforbarList = new LinkedList<>();
                    inforbarList.add(noticeInforbar);

                    // Each distinct sender becomes an info bar labelled with the
                    // boobuz-notification string. If the target user also sent notices, that user
                    // appears in the list twice.
                    for (NotificationBean boobuzNotice : boobuzNoticeList) {
                        com.common.jnibean.SearchResultItem resultItem = CTopWnd.GetBoobuzInfoByUserId(boobuzNotice.getMsgTypeId());

                        InfoBarItem inforbar = PoiLogic.getInstance().searchResult2Inforbar(resultItem, boobuzNotice.getMsgTypeId(), "");
                        inforbar.typeNameRemark = context.getString(R.string.sBoobuzNotification);
                        inforbar.isBoobuz = true;
                        inforbarList.add(inforbar);
                    }
                    // The list is built in every case, but navigation happens only while the app
                    // is running.
                    if (Tools.isAppRunning(context)) {
                        jumpToMap(context, noticeInforbar, inforbarList);
                    }
                }
            });
        } else
            Toast.makeText(context, R.string.sNaviUnableFunctionTip, Toast.LENGTH_SHORT).show();
    }

    /**
     * Starts the map with the head item and the list. When the welcome page is on top, the map
     * intent is wrapped as realIntent inside a SplashActivity launch, with isSetJumpClass false.
     * Otherwise leftover map activities are cleared and MapActivity starts directly. Both paths
     * carry the same extras.
     */
    private static void jumpToMap(Context context, InfoBarItem noticeInforbar, List<InfoBarItem> inforbarList) {
        ActivityUtils.clearAllExcepterSynoria();
        if (Tools.isInStackTop(context, welcomActivity)) {
            Intent ershopIntent = new Intent();
            ershopIntent.putExtra("isShowFullPoi", true);
            ershopIntent.setAction("search_result");
            ershopIntent.putExtra("InfoBarItem", noticeInforbar);
            // The list is passed as Serializable, which both the LinkedList and ArrayList callers
            // satisfy.
            ershopIntent.putExtra("InfoBarList", (Serializable) inforbarList);
            ershopIntent.putExtra("mode", 1);
            ershopIntent.putExtra("poiHighLight", 1);//显示poi高亮显示

            Intent shopIntent = new Intent();
            shopIntent.setClass(context, SplashActivity.class);
            shopIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            shopIntent.putExtra("realIntent", ershopIntent);
            //不需要主页面进行跳转
            shopIntent.putExtra("isSetJumpClass", false);
            context.startActivity(shopIntent);
        } else {

            // Extra map-to-map activities are cleared, and existing highlights and flags are
            // removed before the new search result is shown.
            if (ActivityUtils.isExist2Map()) {
                ActivityUtils.clearMap2Map();
            }
            MapLogic.cancelHighLight();
            MapLogic.removeAllFlags();

            Intent intent = new Intent(context, MapActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.putExtra("isShowFullPoi", true);
            intent.setAction("search_result");
            intent.putExtra("InfoBarItem", noticeInforbar);
            intent.putExtra("InfoBarList", (Serializable) inforbarList);
            intent.putExtra("mode", 1);
            intent.putExtra("poiHighLight", 1);//显示poi高亮显示
            context.startActivity(intent);
        }
    }

    /**
     * Runs in an AsyncTask that builds a head item from the intent's x, y and momentId and sets
     * fixed defaults for the other fields. It then turns the distinct stored moment notices into
     * info bars and calls jumpToMap. During navigation, only a toast is shown.
     */
    @SuppressLint("StaticFieldLeak")
    private static void jumpToMomentPoi(final Context context, final Intent realIntent, final int momentType, final boolean isDeleteNotification) {
        if (!ActivityUtils.isExitNavActivity()) {
            new AsyncTask<String, Void, List<NotificationBean>>() {
                @Override
                protected List<NotificationBean> doInBackground(String... params) {

                    InfoBarItem inforbarInforbar = new InfoBarItem();
                    inforbarInforbar.momentType = momentType;
                    inforbarInforbar.m_fx = realIntent.getDoubleExtra("x", 0d);
                    inforbarInforbar.m_fy = realIntent.getDoubleExtra("y", 0d);
                    // The online id fills both experienceId and m_lOnlinePoiId, and the local poi
                    // id is looked up from it through CTopWnd.
                    long onlineId = realIntent.getLongExtra("momentId", 0);
                    inforbarInforbar.experienceId = onlineId;
                    inforbarInforbar.m_nPoiId = CTopWnd.GetPoiIdByOnLineId(onlineId);
                    inforbarInforbar.m_lOnlinePoiId = onlineId;
                    // In non-release builds, a zero online id shows a toast with the looked-up poi
                    // id.
                    if (!VersionDef.RELEASE_VERSION) {
                        if (onlineId == 0) {
                            Tools.showToast("onlineId==0,poiId=" + inforbarInforbar.m_nPoiId);
                        }
                    }
                    inforbarInforbar.experienceInfo = null;
                    inforbarInforbar.isClickNotification = true;
                    inforbarInforbar.m_OrigPoitype = 903;
                    inforbarInforbar.m_nSmallPicId = 0l;
                    inforbarInforbar.m_nPackageId = 0;
                    inforbarInforbar.typeNameRemark = context.getString(R.string.sMomentsNotification);

                    List<NotificationBean> snapshotNotices = NotificationOperDb.getInstance().getNotificationByMsgType("notifi_moment");

                    List<InfoBarItem> inforbarList = new ArrayList<>();

                    // Only the published cases delete the publish notice, matched by the momentId
                    // and time extras; both default to 0 when absent.
                    if (isDeleteNotification) {
                        NotificationOperDb.getInstance().deletePublishMomentNotification(realIntent.getLongExtra("momentId", 0), realIntent.getLongExtra("time", 0));
                    }
                    // With no stored moment notices, nothing is opened, even though the head item
                    // was built.
                    if (snapshotNotices != null && snapshotNotices.size() > 0) {
                        // 按msgTypeId去重
                        List<NotificationBean> snapshotNoticeList = new ArrayList<>();
                        Set<Long> set = new HashSet<>();
                        for (NotificationBean notice : snapshotNotices) {
                            if (set.add(notice.getMsgTypeId())) {
                                snapshotNoticeList.add(notice);
                            }
                        }
                        for (NotificationBean snapshotNotice : snapshotNoticeList) {
                            // Each distinct notice body is turned into an info bar with the same
                            // momentType as the head item.
                            InfoBarItem inforbar = NotificationLogic.getInstance().moment2InfoBarItem(snapshotNotice.getMsgBody(),momentType);
                            inforbarList.add(inforbar);
                        }

                        if (Tools.isAppRunning(context)) {
                            jumpToMap(context, inforbarInforbar, inforbarList);
                        }

                    }
                    return snapshotNotices;
                }
            }.execute("hkjshk");
        } else
            Toast.makeText(context, R.string.sNaviUnableFunctionTip, Toast.LENGTH_SHORT).show();
    }

    /**
     * Parses the stored content again and chooses the target by objType. Type 2 opens a moment
     * with x, y, summary and objId as momentId; type 3 opens the boobuz page for objId; type 8
     * opens an experience without summary. Other types and parse failures open nothing.
     */
    private static void replyAndLikeComm(final Context context, Intent intent) {
        String jsonResult = intent.getStringExtra("jsonResult");
        JSONObject json = null;
        try {
            json = new JSONObject(jsonResult);
            int type = json.optInt("objType");
            long objId = json.optLong("objId");
            switch (type) {
                case 2:
                    Intent intent2 = new Intent();
                    intent2.putExtra("x", json.optDouble("x", 0d));
                    intent2.putExtra("y", json.optDouble("y", 0d));
                    intent2.putExtra("summary", json.optString("summary"));
                    intent2.putExtra("momentId", objId);
                    jumpToMomentPoi(context, intent2, 2, false);
                    break;
                case 3: {
                    jump2BoobuzPage(context, objId);
                    break;
                }
                case 8:
                    Intent intent3 = new Intent();
                    intent3.putExtra("x", json.optDouble("x", 0d));
                    intent3.putExtra("y", json.optDouble("y", 0d));
                    intent3.putExtra("momentId", objId);
                    jumpToMomentPoi(context, intent3, 8, false);
                    break;
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * 跳转共享出行
     *
     * @param pushType
     */
    private static void jump2TripSharing(final Context context, String pushType, int sharingId) {
        // Both branches pass sharingId as a string and pushType "push". Any other pushType opens
        // nothing.
        Debuglog.i("jump2TripSharingjump2TripSharing", pushType);
        if (pushType.equals("sharing_sold")) {//求共享订单被出售
            Intent intent = new Intent(context, PublishSharingDetailActivity.class);
            intent.putExtra("sharingId", sharingId + "");
            intent.putExtra("pushType", "push");
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
        } else if (pushType.equals("sharing_seller_confirmed")) {//求共享卖家确认
            Intent intent = new Intent(context, PublishOrderDetailActivity.class);
            intent.putExtra("sharingId", sharingId + "");
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.putExtra("pushType", "push");
            context.startActivity(intent);
        }
    }

    /**
     * Places one snapshot object on the world map from the payload. The id comes from objId for
     * comments and from id otherwise, and both position and segment coordinates come from x and y.
     */
    private static void createSnapshot(JSONObject jsInfo, long createTime, final boolean isComment) {
        final WazeObj[] wazeObj = new WazeObj[1];
        wazeObj[0] = new WazeObj();
        // The one-element array is final so the posted Runnable can capture it.
        wazeObj[0].id = isComment ? jsInfo.optLong("objId") : jsInfo.optLong("id");
        wazeObj[0].posX = (float) jsInfo.optDouble("x", 0d);
        wazeObj[0].posY = (float) jsInfo.optDouble("y", 0d);
        wazeObj[0].segX = (float) jsInfo.optDouble("x", 0d);
        wazeObj[0].segY = (float) jsInfo.optDouble("y", 0d);
        wazeObj[0].type = 202;
        wazeObj[0].createTime = createTime;
        wazeObj[0].updateTime = createTime;
        // The snapshot is added only when at least one coordinate is nonzero. Example: x 0, y 31.2
        // is added, while both zero are skipped. Float.compare also treats -0.0 as nonzero.
        if (Float.compare(wazeObj[0].posX, 0f) != 0 || Float.compare(wazeObj[0].posY, 0f) != 0) {
            // If zorroHandler is not yet set, the snapshot is silently skipped.
            if (CommonApplication.zorroHandler != null) {
                CommonApplication.zorroHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        CTopWnd.AddWorldSnapshot(wazeObj);
                    }
                });

            }
        }
    }

    /**
     * Stores one notice with typeName in blank1 and a random int from a UUID hash as its
     * notification id. Unlike the match case, the read flag is not set.
     */
    public static void saveNotice(String content, long msgTypeId, long time, String notificationType, String typeName, long userId) {
        NotificationBean notificationBean = new NotificationBean();
        notificationBean.setMsgBody(content);
        notificationBean.setMsgTypeId(msgTypeId);
        notificationBean.setTime(time);
        notificationBean.setMsgType(notificationType);
        notificationBean.setBlank1(typeName);
        notificationBean.setNotificationId(UUID.randomUUID().hashCode());
        notificationBean.setUserId(userId);
        NotificationOperDb.getInstance().save(notificationBean);
    }

    /**
     * Packs the parsed payload fields into an Intent, from which jumpToMomentPoi reads x, y,
     * momentId and time.
     */
    public static Intent getlikeCommentIntent(long from, Double x, Double y, String summary, long momentId, String nickName, String pushType, long createTime) {
        Intent intent = new Intent();
        intent.putExtra("fromId", from);
        intent.putExtra("x", x);
        intent.putExtra("y", y);
        intent.putExtra("summary", summary);
        intent.putExtra("momentId", momentId);
        intent.putExtra("nickName", nickName);
        intent.putExtra("pushType", pushType);
        intent.putExtra("time", createTime);
        return intent;
    }

    /**
     * 开启或者关闭AAID功能。
     *
     * @param isEnableAAID true使能AAID、false失能AAID
     */
    public void setAAID(boolean isEnableAAID, final Context context) {
        // Unlike the static helpers, this is an instance method. Enabling requests the AAID
        // asynchronously through success and failure listeners, and disabling deletes it on a
        // separate thread.
        if (isEnableAAID) {
            HmsInstanceId.getInstance(context).getAAID().addOnSuccessListener(new OnSuccessListener<AAIDResult>() {
                @Override
                public void onSuccess(AAIDResult aaidResult) {
                    String aaid = aaidResult.getId();

                }
            }).addOnFailureListener(new OnFailureListener() {
                @Override
                public void onFailure(Exception e) {
                }
            });
        } else {
            new Thread() {
                @Override
                public void run() {
                    try {
                        // Exceptions from deleteAAID are caught and ignored, so the caller gets no
                        // sign of failure.
                        HmsInstanceId.getInstance(context).deleteAAID();
                    } catch (Exception e) {
                    }
                }
            }.start();
        }
    }
}
