/*
 * Turns server push payloads into app actions and notifications. startPushMsgServiec hands the raw
 * JSON to DealPushMsgService. dealPushMsg parses it and handles OFFLINE_MESSAGE at once; any other
 * push is dropped unless a user is logged in and is the "to" recipient, and the rest branch on
 * msgType. Most branches fill a click Intent, may refresh experience state or add a map snapshot
 * through createSnapshot, and call showNotic. showNotic stores a NotificationBean, fetches the
 * sender's photo and name, then posts a custom-layout notification whose tap reaches a broadcast
 * receiver. Chat payloads go through xmlToMessage or parseMessage, and Android O and later use
 * channel-based variants.
 */
package com.synoria.taxi.logic;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.support.annotation.RequiresApi;
import android.support.v4.app.NotificationCompat;
import android.util.Xml;
import android.view.View;
import android.widget.ImageView;
import android.widget.RemoteViews;

import com.common.CommonApplication;
import com.dravifen.logic.MessageLogic;
import com.dravifen.socketoperatebean.Message;
import com.synoria.CTopWnd;
import com.synoria.chat.bean.SendExperienceSuccessEvent;
import com.synoria.chat.logic.ExperienceLogic;
import com.synoria.chat.logic.OfflineMsgLogic;
import com.synoria.db.NotificationOperDb;
import com.synoria.im.dbutil.ImDb;
import com.synoria.jnibean.WazeObj;
import com.synoria.map.BoobuzMatchActivity;
import com.synoria.map.bean.NotificationBean;
import com.synoria.receivers.ClickPushNotiReceiver;
import com.synoria.receivers.NoticPushReceiver;
import com.synoria.services.DealPushMsgService;
import com.synoria.utils.SynoriaApplication;
import com.synoria.utils.HttpServicesImp;
import com.synoria.utils.SettingUtil;
import com.synoria.utils.Tools;
import com.google.gson.Gson;
import com.lidroid.xutils.BitmapUtils;
import com.lidroid.xutils.bitmap.BitmapDisplayConfig;
import com.lidroid.xutils.bitmap.callback.BitmapLoadCallBack;
import com.lidroid.xutils.bitmap.callback.BitmapLoadFrom;
import com.lidroid.xutils.exception.HttpException;
import com.login.R;

import de.greenrobot.event.EventBus;

import java.io.IOException;
import java.io.StringReader;
import java.util.UUID;

import org.jivesoftware.smack.packet.Packet;
import org.jivesoftware.smack.util.PacketParserUtils;
import org.json.JSONException;
import org.json.JSONObject;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * Holds no instance state: every member is static and works through application-wide singletons
 * such as the application instance, SettingUtil, NotificationOperDb and HttpServicesImp.
 */
public class PushLogic {


    /**
     * Each value is passed as notificationType to showNotic. On Android O and later it also
     * becomes the notification id and the stored bean's id, so a newer push of the same type
     * replaces the earlier notification: a second 1001 push, for example, replaces the first one.
     */
    private static final int PUSH_MSG_TYPE_MACTH = 1000;//出现boobuz  匹配
    private static final int PUSH_MSG_TYPE_LIKE_YOUR_BOOBUZ = 1001;//（boobuz被赞了）
    private static final int PUSH_MSG_TYPE_LIKE_YOUR_SNAPSHOT = 1002;
    private static final int PUSH_MSG_TYPE_LIKE_YOUR_FOOTPRINT = 1003;
    private static final int PUSH_MSG_TYPE_LIKE_YOUR_EXPERIENCE = 1004;
    private static final int PUSH_MSG_TYPE_COMMENT_YOUR_BOOBUZ = 1005;//（boobuz评论了）
    private static final int PUSH_MSG_TYPE_COMMENT_YOUR_SNAPSHOT = 1006;
    private static final int PUSH_MSG_TYPE_COMMENT_YOUR_FOOTPRINT = 1007;
    private static final int PUSH_MSG_TYPE_COMMENT_YOUR_EXPERIENCE = 1008;
    private static final int PUSH_MSG_TYPE_FRIEND_RELEASED_EXPERIEND = 1009;
    private static final int PUSH_MSG_TYPE_FRIEND_UPDATE_BOOBUZ = 1010;//（好友更新了boobuz）

    private static final int PUSH_MSG_TYPE_FRIEND_OR_FOLLOWER_RELEASED_SNAPSHOT = 1011;
    private static final int PUSH_MSG_TYPE_NEARBY_SNAPSHOT_READ_MORETHAN_COUNT = 1012;
    private static final int PUSH_MSG_TYPE_NEARBY_BOOBUZ_READ_MORETHAN_COUNT = 1013;
    private static final int PUSH_MSG_TYPE_REPLY_COMMENT = 1014;
    private static final int PUSH_MSG_TYPE_LIKE_COMMENT = 1015;//（Someone liked your comment）
    private static final int PUSH_MSG_TYPE_READ_BOOBUZ = 1016;//（boobuz被一个人浏览了）


    /**
     * The raw push JSON is handed over unparsed under "jsonResult"; parsing happens later, in
     * DealPushMsgService (PushService hands every push here).
     */
    public static void startPushMsgServiec(String jsonResult) {

        Intent dealPushMsgIntent = new Intent(SynoriaApplication.getInstance(), DealPushMsgService.class);
        dealPushMsgIntent.putExtra("jsonResult", jsonResult);
        // From Android O a background app may not start a plain service, so startForegroundService
        // is used there. The started service must then call startForeground promptly, or the
        // system stops the app.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.O){
            SynoriaApplication.getInstance().startForegroundService(dealPushMsgIntent);
        }else{
            SynoriaApplication.getInstance().startService(dealPushMsgIntent);
        }

    }

    /**
     * Parses the push JSON and dispatches on msgType. An unknown msgType matches no branch and
     * does nothing. A payload that is not valid JSON only prints the JSONException.
     */
    @RequiresApi(api = Build.VERSION_CODES.N)
    public static void dealPushMsg(String jsonResult) {
        Context context = SynoriaApplication.getInstance();
        try {
            // Only this constructor can raise the JSONException caught at the end. The fields
            // below are read with opt accessors, which return 0, 0.0 or an empty string for
            // missing keys instead of throwing, so a push without "to" reaches the recipient check
            // as 0.
            JSONObject jsonObject = new JSONObject(jsonResult);
            long from = jsonObject.optLong("from");
            long to = jsonObject.optLong("to");
            String pushType = jsonObject.optString("msgType");
            // OFFLINE_MESSAGE is handled before the login and recipient check, so it is processed
            // whatever from and to contain. The nested "text" object is turned back into a string,
            // deserialized by parseMessage and handed to MessageLogic with fixed flags.
            if ("OFFLINE_MESSAGE".equals(pushType)) {
                String text = jsonObject.optJSONObject("text").toString();
                Message parseMessage = parseMessage(text);
                MessageLogic.getInstance().dealChatMsg(SynoriaApplication.getInstance(),parseMessage,true,false,true);
            } else {
                // Every other type needs a logged-in state (loginSuccess() of at least 1) and a
                // "to" equal to the current user id; otherwise the push is dropped silently. For
                // example, a push addressed to 42 while user 7 is logged in shows nothing and
                // stores nothing.
                if (SettingUtil.getInstance().loginSuccess() < 1 || to != SettingUtil.getInstance().getUserId()) {
                    return;
                }
                String nickName = jsonObject.optString("nickName");
                // createTime defaults to 0 when absent. It flows into the Intent's "time" extra
                // and the saved bean's time.
                long createTime = jsonObject.optLong("createTime", 0);
                if ("match boobuz".equals(pushType)) {
                    if (SettingUtil.getInstance().getUserId() == to) {
                        Intent intent1 = new Intent();
                        // The match.action.change broadcast goes out in both cases below, before
                        // the choice between posting a notification and opening the match screen
                        // directly.
                        intent1.setAction("match.action.change");
                        SynoriaApplication.getInstance().sendBroadcast(intent1);
                        String imgUrl = jsonObject.optString("image");
                        Intent intent = new Intent();
                        // When the app is in the background or not running, a notification is
                        // posted and its Intent carries the match data for the later tap. When the
                        // app is in the foreground, the match screen opens at once instead.
                        if (SynoriaApplication.isBackgroud || !Tools.isAppRunning(SynoriaApplication.getInstance())) {
                            intent.putExtra("pushType", "match boobuz");
                            intent.putExtra("fromId", from);
                            intent.putExtra("nickName", nickName);
                            intent.putExtra("imgUrl", imgUrl);
                            // formateString fills the nickname into the string resource. Every
                            // showNotic call in this method uses the same sMenuNotification text
                            // as its title.
                            String match = Tools.formateString(R.string.sNewMatchContent, nickName);
                            showNotic(PUSH_MSG_TYPE_MACTH, context.getString(R.string.sMenuNotification), match, "notifi_boobuz", "match boobuz", intent, jsonResult, from, from, to, createTime);
                        } else {
                            // The foreground path bypasses showNotic, so it saves its own bean
                            // here. The bean is already marked read (isReaded 1), because the
                            // screen opens immediately rather than waiting for a tap.
                            NotificationBean bean = new NotificationBean();
                            bean.setMsgBody(jsonResult);
                            bean.setMsgTypeId(from);
                            bean.setTime(createTime);
                            bean.setIsReaded(1);
                            bean.setMsgType("notifi_boobuz");
                            // The id is the hash of a fresh random UUID, so it is an arbitrary int
                            // and may be negative.
                            bean.setNotificationId(UUID.randomUUID().hashCode());
                            bean.setUserId(SettingUtil.getInstance().getUserId());
                            NotificationOperDb.getInstance().save(bean);
                            intent.setClass(context, BoobuzMatchActivity.class);
                            intent.putExtra("userId", from);
                            intent.putExtra("nickName", nickName);
                            intent.putExtra("imgUrl", imgUrl);
                            // The context is the application, not an Activity, and Android
                            // requires FLAG_ACTIVITY_NEW_TASK to start an activity from such a
                            // context.
                            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            context.startActivity(intent);
                        }
                    }
                } else if ("like boobuz".equals(pushType)) {
                    Intent intent = new Intent();
                    intent.putExtra("fromId", from);
                    intent.putExtra("nickName", nickName);
                    intent.putExtra("pushType", "like boobuz");
                    // The typeId stored on the bean varies by branch. Boobuz-type pushes pass the
                    // sender id from; snapshot and experience pushes pass the object id from "id".
                    // Footprint pushes pass 0, comment boobuz passes the current user's id, and
                    // comment pushes pass "objId".
                    showNotic(PUSH_MSG_TYPE_LIKE_YOUR_BOOBUZ, context.getString(R.string.sMenuNotification), Tools.formateString(R.string.sNF_likeboobuz, nickName), "notifi_boobuz", "like boobuz", intent, jsonResult, from, from, to, createTime);

                } else if ("like snapshot".equals(pushType)) {
                    Intent intent = new Intent();
                    intent.putExtra("fromId", from);
                    // x and y default to 0.0 when absent. They go into the Intent and, in the
                    // snapshot branches, are read again by createSnapshot.
                    double objX = jsonObject.optDouble("x", 0);
                    double objY = jsonObject.optDouble("y", 0);
                    intent.putExtra("x", objX);
                    intent.putExtra("y", objY);
                    intent.putExtra("summary", jsonObject.optString("summary"));
                    intent.putExtra("momentId", jsonObject.optLong("id"));
                    intent.putExtra("nickName", nickName);
                    intent.putExtra("pushType", "like snapshot");
                    // An id of 0 means "id" was missing or zero. The whole payload is then written
                    // to the local log so the push can be traced, but the notification is still
                    // shown.
                    if(jsonObject.optLong("id") == 0){
                        Tools.writeLogToLocal("notificationContent="+jsonResult);
                    }
                    showNotic(PUSH_MSG_TYPE_LIKE_YOUR_SNAPSHOT, context.getString(R.string.sMenuNotification), Tools.formateString(R.string.sNF_likeMoments, nickName), "notifi_moment", "like snapshot", intent, jsonResult, jsonObject.optLong("id"), from, to, createTime);
                    // After the notification, the snapshot is also added to the map through
                    // createSnapshot, using "id" and the x,y coordinates. It is skipped when both
                    // coordinates are 0.
                    createSnapshot(jsonObject, createTime, false);
                } else if ("01022".equals(pushType)) {
                    Intent intent = new Intent();
                    intent.putExtra("pushType", "01022");
                    // Footprint pushes carry only pushType in the Intent and store a typeId of 0.
                    showNotic(PUSH_MSG_TYPE_LIKE_YOUR_FOOTPRINT, context.getString(R.string.sMenuNotification), Tools.formateString(R.string.sNF_likeMoments, nickName), "notifi_footprint", "01022", intent, jsonResult, 0, from, to, createTime);
                } else if ("like experience".equals(pushType)) {
                    Intent intent = new Intent();
                    intent.putExtra("fromId", from);
                    double objX = jsonObject.optDouble("x", 0);
                    double objY = jsonObject.optDouble("y", 0);

                    intent.putExtra("x", objX);
                    intent.putExtra("y", objY);
                    intent.putExtra("momentId", jsonObject.optLong("id"));
                    intent.putExtra("nickName", nickName);
                    intent.putExtra("pushType", "like experience");

                    // Experience-related branches build a SendExperienceSuccessEvent with
                    // receiveSuccess set and pass it to ExperienceLogic.notificationChange. Only
                    // this branch also posts it on the default EventBus, so among the push
                    // branches only experience likes reach EventBus subscribers.
                    SendExperienceSuccessEvent event = new SendExperienceSuccessEvent();
                    event.setReceiveSuccess(true);
                    ExperienceLogic.getInstance().notificationChange(event);
                    EventBus.getDefault().post(event);
                    showNotic(PUSH_MSG_TYPE_LIKE_YOUR_EXPERIENCE, context.getString(R.string.sMenuNotification), Tools.formateString(R.string.sNF_likeMoments, nickName), "notifi_moment", "like experience", intent, jsonResult, jsonObject.optLong("id"), from, to, createTime);
                } else if ("comment boobuz".equals(pushType)) {
                    Intent intent = new Intent();
                    intent.putExtra("fromId", from);
                    intent.putExtra("nickName", nickName);
                    intent.putExtra("pushType", "comment boobuz");
                    showNotic(PUSH_MSG_TYPE_COMMENT_YOUR_BOOBUZ, context.getString(R.string.sMenuNotification), Tools.formateString(R.string.sNF_commentboobuz, nickName), "notifi_boobuz", "comment boobuz", intent, jsonResult, SettingUtil.getInstance().getUserId(), from, to, createTime);
                } else if ("comment snapshot".equals(pushType)) {
                    Intent intent = new Intent();
                    intent.putExtra("fromId", from);
                    double objX = jsonObject.optDouble("x", 0);
                    double objY = jsonObject.optDouble("y", 0);

                    intent.putExtra("x", objX);
                    intent.putExtra("y", objY);
                    intent.putExtra("summary", jsonObject.optString("summary"));
                    intent.putExtra("momentId", jsonObject.optLong("id"));
                    intent.putExtra("nickName", nickName);
                    intent.putExtra("pushType", "comment snapshot");
                    // Unlike the like-experience branch, here the event goes to ExperienceLogic
                    // only and is not posted on EventBus.
                    SendExperienceSuccessEvent event = new SendExperienceSuccessEvent();
                    event.setReceiveSuccess(true);
                    ExperienceLogic.getInstance().notificationChange(event);
                    if(jsonObject.optLong("id") == 0){
                        Tools.writeLogToLocal("notificationContent="+jsonResult);
                    }
                    showNotic(PUSH_MSG_TYPE_COMMENT_YOUR_SNAPSHOT, context.getString(R.string.sMenuNotification), Tools.formateString(R.string.sNF_commentMoments, nickName), "notifi_moment", "comment snapshot", intent, jsonResult, jsonObject.optLong("id"), from, to, createTime);
                    createSnapshot(jsonObject, createTime, false);
                } else if ("01032".equals(pushType)) {
                    Intent intent = new Intent();
                    intent.putExtra("pushType", "01032");
                    showNotic(PUSH_MSG_TYPE_COMMENT_YOUR_FOOTPRINT, context.getString(R.string.sMenuNotification), Tools.formateString(R.string.sNewMatchButton, "xx"), "notifi_footprint", "01032", intent, jsonResult, 0, from, to, createTime);
                } else if ("comment experience".equals(pushType)) {
                    Intent intent = new Intent();
                    intent.putExtra("fromId", from);
                    intent.putExtra("nickName", nickName);
                    double objX = jsonObject.optDouble("x", 0);
                    double objY = jsonObject.optDouble("y", 0);
                    intent.putExtra("x", objX);
                    intent.putExtra("y", objY);
                    intent.putExtra("momentId", jsonObject.optLong("id"));
                    intent.putExtra("pushType", "comment experience");

                    SendExperienceSuccessEvent event = new SendExperienceSuccessEvent();
                    event.setReceiveSuccess(true);
                    ExperienceLogic.getInstance().notificationChange(event);
                    showNotic(PUSH_MSG_TYPE_COMMENT_YOUR_EXPERIENCE, context.getString(R.string.sMenuNotification), Tools.formateString(R.string.sNF_commentMoments, nickName), "notifi_moment", "comment experience", intent, jsonResult, jsonObject.optLong("id"), from, to, createTime);
                } else if ("experience published".equals(pushType)) {
                    Intent intent = new Intent();
                    intent.putExtra("fromId", from);
                    double objX = jsonObject.optDouble("x", 0);
                    double objY = jsonObject.optDouble("y", 0);
                    intent.putExtra("x", objX);
                    intent.putExtra("y", objY);
                    intent.putExtra("momentId", jsonObject.optLong("id"));
                    intent.putExtra("nickName", nickName);
                    intent.putExtra("pushType", "experience published");
                    SendExperienceSuccessEvent event = new SendExperienceSuccessEvent();
                    event.setReceiveSuccess(true);
                    ExperienceLogic.getInstance().notificationChange(event);
                    showNotic(PUSH_MSG_TYPE_FRIEND_RELEASED_EXPERIEND, context.getString(R.string.sMenuNotification), Tools.formateString(R.string.sNF_sendMoments, nickName), "notifi_moment", "experience published", intent, jsonResult, jsonObject.optLong("id"), from, to, createTime);

                } else if ("boobuz update".equals(pushType)) {
                    Intent intent = new Intent();
                    intent.putExtra("fromId", from);
                    intent.putExtra("nickName", nickName);
                    intent.putExtra("pushType", "boobuz update");
                    showNotic(PUSH_MSG_TYPE_FRIEND_UPDATE_BOOBUZ, context.getString(R.string.sMenuNotification), Tools.formateString(R.string.sNF_updateboobuz, nickName), "notifi_boobuz", "boobuz update", intent, jsonResult, from, from, to, createTime);
                } else if ("snapshot published".equals(pushType)) {
                    Intent intent = new Intent();
                    intent.putExtra("fromId", from);
                    double objX = jsonObject.optDouble("x", 0);
                    double objY = jsonObject.optDouble("y", 0);
                    intent.putExtra("x", objX);
                    intent.putExtra("y", objY);
                    intent.putExtra("summary", jsonObject.optString("summary"));
                    intent.putExtra("momentId", jsonObject.optLong("id"));
                    if(jsonObject.optLong("id") == 0){
                        Tools.writeLogToLocal("notificationContent="+jsonResult);
                    }
                    intent.putExtra("nickName", nickName);
                    intent.putExtra("pushType", "snapshot published");
                    showNotic(PUSH_MSG_TYPE_FRIEND_OR_FOLLOWER_RELEASED_SNAPSHOT, context.getString(R.string.sMenuNotification), Tools.formateString(R.string.sNF_sendMoments, nickName), "notifi_moment", "snapshot published", intent, jsonResult, jsonObject.optLong("id"), from, to, createTime);
                    createSnapshot(jsonObject, createTime, false);
                } else if ("famous boobuz".equals(pushType)) {
                    Intent intent = new Intent();
                    intent.putExtra("fromId", from);
                    double objX = jsonObject.optDouble("x", 0);
                    double objY = jsonObject.optDouble("y", 0);
                    intent.putExtra("x", objX);
                    intent.putExtra("y", objY);
                    intent.putExtra("summary", jsonObject.optString("summary"));
                    intent.putExtra("momentId", jsonObject.optLong("id"));
                    if(jsonObject.optLong("id") == 0){
                        Tools.writeLogToLocal("notificationContent="+jsonResult);
                    }
                    intent.putExtra("nickName", nickName);
                    intent.putExtra("pushType", "famous boobuz");
                    showNotic(PUSH_MSG_TYPE_NEARBY_SNAPSHOT_READ_MORETHAN_COUNT, context.getString(R.string.sMenuNotification), Tools.formateString(R.string.sNF_famousMoments, nickName), "notifi_moment", "famous boobuz", intent, jsonResult, jsonObject.optLong("id"), from, to, createTime);
                    createSnapshot(jsonObject, createTime, false);
                } else if ("famous snapshot".equals(pushType)) {
                    Intent intent = new Intent();
                    intent.putExtra("fromId", from);
                    intent.putExtra("nickName", nickName);
                    // This branch, like the reply, like-comment and read branches, sets the
                    // com.synoria.noti.push action on the inner Intent too. The receiver wrapper
                    // built in showNotic uses the same action.
                    intent.setAction("com.synoria.noti.push");
                    intent.putExtra("pushType", "famous snapshot");
                    // Here typeId comes from "id", while the Intent carries only fromId, nickName
                    // and pushType.
                    showNotic(PUSH_MSG_TYPE_NEARBY_BOOBUZ_READ_MORETHAN_COUNT, context.getString(R.string.sMenuNotification), Tools.formateString(R.string.sNF_famousboobuz, nickName), "notifi_boobuz", "famous snapshot", intent, jsonResult, jsonObject.optLong("id"), from, to, createTime);
                } else if ("reply comment".equals(pushType)) {
                    String noticType = "";
                    // objType picks the stored notification category: 3 gives notifi_boobuz, 2 and
                    // 8 give notifi_moment, and any other value leaves an empty string. Only
                    // objType 2 also adds a map snapshot, whose id is read from "objId" because
                    // isComment is true.
                    int objType = jsonObject.optInt("objType");
                    switch (objType) {

                        case 3:
                            noticType = "notifi_boobuz";
                            break;
                        case 2:
                            noticType = "notifi_moment";
                            createSnapshot(jsonObject, createTime, true);
                            break;
                        case 8:
                            noticType = "notifi_moment";
                            break;
                    }
                    Intent intent = new Intent();
                    // Reply and like-comment Intents carry the whole raw JSON instead of separate
                    // extras, and their stored typeId comes from "objId".
                    intent.putExtra("jsonResult", jsonResult);
                    intent.setAction("com.synoria.noti.push");
                    intent.putExtra("pushType", "reply comment");
                    showNotic(PUSH_MSG_TYPE_REPLY_COMMENT, context.getString(R.string.sMenuNotification), Tools.formateString(R.string.sNF_reply, nickName), noticType, "reply comment", intent, jsonResult, jsonObject.optLong("objId"), from, to, createTime);
                } else if ("like comment".equals(pushType)) {
                    String noticType = "";
                    int objType = jsonObject.optInt("objType");
                    if (objType == 8) {//objType为8时不弹推送
                        return;
                    } else {
                        switch (objType) {

                            case 3:
                                noticType = "notifi_boobuz";
                                break;
                            case 2:
                                noticType = "notifi_moment";
                                createSnapshot(jsonObject, createTime, true);
                                break;
                            case 8:
                                noticType = "notifi_moment";
                                break;
                        }
                    }
                    Intent intent = new Intent();
                    intent.putExtra("jsonResult", jsonResult);
                    intent.setAction("com.synoria.noti.push");
                    intent.putExtra("pushType", "like comment");
                    showNotic(PUSH_MSG_TYPE_LIKE_COMMENT, context.getString(R.string.sMenuNotification), Tools.formateString(R.string.sNF_likereview, nickName), noticType, "like comment", intent, jsonResult, jsonObject.optLong("objId"), from, to, createTime);
                } else if ("read boobuz".equals(pushType)) {
                    // ImDb.isFriend decides the outcome. A view by a friend produces nothing, not
                    // even a stored bean.
                    if (!ImDb.isFriend(from)) {//非好友浏览了boobuz，本地通知一下
                        Intent intent = new Intent();
                        intent.putExtra("jsonResult", jsonResult);
                        intent.setAction("com.synoria.noti.push");
                        intent.putExtra("fromId", from);
                        intent.putExtra("pushType", "read boobuz");
                        showNotic(PUSH_MSG_TYPE_READ_BOOBUZ, context.getString(R.string.sMenuNotification), Tools.formateString(R.string.sNF_visitboobuz, nickName), "notifi_boobuz", "read boobuz", intent, jsonResult, from, from, to, createTime);
                    }
                } else if ("chat msg".equals(pushType)) {
                    // The "stanza" field holds an XMPP message as XML. xmlToMessage returns a
                    // generic Packet, which is cast to Smack's Message and handed to
                    // OfflineMsgLogic with the flag true. A stanza without a message element
                    // yields null, which is passed on as is.
                    String stanza = jsonObject.optString("stanza");
                    org.jivesoftware.smack.packet.Message xmlToMessage = (org.jivesoftware.smack.packet.Message) xmlToMessage(stanza);
                    OfflineMsgLogic.getInstance().dealOfflineMsg(xmlToMessage, true);
                }else if ("sharing_sold".equals(pushType)) {
                    Intent intent = new Intent();
                    intent.putExtra("json",jsonResult);
                    intent.putExtra("pushType", "sharing_sold");
                    showNotic(intent);
                }else if ("sharing_seller_confirmed".equals(pushType)) {
                    Intent intent = new Intent();
                    intent.putExtra("json",jsonResult);
                    intent.putExtra("pushType", "sharing_seller_confirmed");
                    showNotic(intent);
                }
            }
        } catch (JSONException e) {
            // Only JSONException is caught here, so any other runtime exception leaves dealPushMsg
            // and reaches its caller.
            e.printStackTrace();
        }

    }

    /**
     * Builds a single WazeObj from the push coordinates and hands it to CTopWnd.AddWorldSnapshot
     * by posting to CommonApplication.zorroHandler. x and y, cast from double to float, fill both
     * the pos and seg fields, and createTime fills both timestamps.
     */
    private static void createSnapshot(JSONObject jsonObject, long createTime, boolean isComment) {
        // A final one-element array lets the anonymous Runnable capture the object.
        final WazeObj[] wazeObjs=new WazeObj[1];
        wazeObjs[0] = new WazeObj();
        // Comment pushes identify the commented object through "objId"; the other pushes use "id".
        // A missing key gives 0.
        wazeObjs[0].id = jsonObject.optLong(isComment ? "objId" : "id");
        wazeObjs[0].posX = (float) jsonObject.optDouble("x", 0);
        wazeObjs[0].posY = (float) jsonObject.optDouble("y", 0);
        wazeObjs[0].segX = (float) jsonObject.optDouble("x", 0);
        wazeObjs[0].segY = (float) jsonObject.optDouble("y", 0);
        wazeObjs[0].type = 202;
        wazeObjs[0].createTime = createTime;
        wazeObjs[0].updateTime = createTime;
        // Missing coordinates default to 0, so a push with neither x nor y, or with both exactly
        // 0, adds nothing. Float.compare treats -0.0 as different from 0, so only positive zero
        // counts here.
        if (Float.compare(wazeObjs[0].posX, 0) == 0 && Float.compare(wazeObjs[0].posY, 0) == 0) {
            return;
        } else {
            // With no zorroHandler the snapshot is dropped silently. AddWorldSnapshot never runs
            // on the calling thread.
            if (CommonApplication.zorroHandler != null) {
                Runnable myRunnable = new Runnable() {// 创建一个Runnable实例
                    public void run() {
                        CTopWnd.AddWorldSnapshot(wazeObjs);
                    }
                };
                CommonApplication.zorroHandler.post(myRunnable);
            }
        }


    }

    /**
     * Posts a simple text notification under the caller's notifyId, choosing the channel variant
     * from Android O. A tap goes to ClickPushNotiReceiver with the action
     * com.synoria.push.clicked, unlike showNotic, whose tap goes to NoticPushReceiver.
     */
    public static void addPushNotify(Context appContext, Intent intent, String noti_text, int notifyId) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            showChannelNotify(appContext, intent, noti_text, notifyId);
        } else {
            showNormalNotify(appContext, intent, noti_text, notifyId);
        }

    }

    @RequiresApi(api = Build.VERSION_CODES.O)
    private static void showChannelNotify(Context appContext, Intent intent, String noti_text, int notifyId) {
        NotificationManager notificationManager = (NotificationManager) appContext.getSystemService(Context.NOTIFICATION_SERVICE);
        // The channel id is the notification id as text, so each distinct notifyId gets its own
        // channel, all named channel_name. For a channel that already exists,
        // createNotificationChannel leaves its importance unchanged.
        String channelId = notifyId + "";
        String channel_name = "channel_name";
        NotificationChannel channel = new NotificationChannel(channelId, channel_name, NotificationManager.IMPORTANCE_DEFAULT);
        notificationManager.createNotificationChannel(channel);
        Notification.Builder builder = new  Notification.Builder(appContext, channelId);
        builder.setSmallIcon(com.synoria.worldlist.R.drawable.icon);
        builder.setTicker(noti_text);
        builder.setOngoing(true);
        Notification notification = builder.build();
        // The content is a custom RemoteViews layout with the app icon and the text; the ticker
        // shows the same text.
        RemoteViews contentView = new RemoteViews(appContext.getPackageName(), com.synoria.worldlist.R.layout.notification_prompt_view);
        contentView.setImageViewResource(com.synoria.worldlist.R.id.noti_app_icon, com.synoria.worldlist.R.drawable.icon);
        contentView.setTextViewText(com.synoria.worldlist.R.id.noti_content_tv, noti_text);
        notification.contentView = contentView;
        Intent resultIntent = new Intent(appContext, ClickPushNotiReceiver.class);
        // The caller's Intent travels as the "realIntent" extra, so the receiver gets the real
        // target only after the tap.
        resultIntent.putExtra("realIntent", intent);

        resultIntent.setAction("com.synoria.push.clicked");
        // The request code is the current time masked to its low 28 bits, a non-negative value
        // below 268435456; for example, 1700000000123 gives 266692731. A different code per
        // millisecond keeps two pending taps from sharing one PendingIntent, which
        // FLAG_UPDATE_CURRENT would otherwise overwrite with the newer extras.
        PendingIntent resultPendingIntent = PendingIntent.getBroadcast(appContext, (int) (System.currentTimeMillis() & 0xfffffff), resultIntent,
                PendingIntent.FLAG_UPDATE_CURRENT);
        notification.contentIntent = resultPendingIntent;
        notification.flags = Notification.FLAG_AUTO_CANCEL;
        // Cancelling first removes any notification already shown under this id before the new one
        // is posted.
        notificationManager.cancel(notifyId);
        notificationManager.notify(notifyId, notification);
    }

    private static void showNormalNotify(Context appContext, Intent intent, String noti_text, int notifyId) {
        NotificationManager notificationManager = (NotificationManager) appContext.getSystemService(Context.NOTIFICATION_SERVICE);
        // Below O the NotificationCompat builder is used without a channel; the rest matches
        // showChannelNotify step by step.
        NotificationCompat.Builder builder = new NotificationCompat.Builder(appContext);
        builder.setSmallIcon(com.synoria.worldlist.R.drawable.icon);
        builder.setTicker(noti_text);
        builder.setOngoing(true);
        Notification notification = builder.build();
        RemoteViews contentView = new RemoteViews(appContext.getPackageName(), com.synoria.worldlist.R.layout.notification_prompt_view);
        contentView.setImageViewResource(com.synoria.worldlist.R.id.noti_app_icon, com.synoria.worldlist.R.drawable.icon);
        contentView.setTextViewText(com.synoria.worldlist.R.id.noti_content_tv, noti_text);
        notification.contentView = contentView;
        Intent resultIntent = new Intent(appContext, ClickPushNotiReceiver.class);
        resultIntent.putExtra("realIntent", intent);

        resultIntent.setAction("com.synoria.push.clicked");
        PendingIntent resultPendingIntent = PendingIntent.getBroadcast(appContext, (int) (System.currentTimeMillis() & 0xfffffff), resultIntent,
                PendingIntent.FLAG_UPDATE_CURRENT);
        notification.contentIntent = resultPendingIntent;
        notification.flags = Notification.FLAG_AUTO_CANCEL;
        // As in the channel variant, the earlier notification with this id is cancelled before
        // posting.
        notificationManager.cancel(notifyId);
        notificationManager.notify(notifyId, notification);
    }


    /**
     * The entry point for notifications that show the sender's photo. From Android O it calls
     * showChannelNotice, which uses notificationType as the id, so newer devices keep one
     * notification per type. Below O it calls showNormalNotic, which ignores notificationType and
     * uses random ids, so older devices keep every notification.
     */
    public static void showNotic(int notificationType, String title, String content, String type, String pushType, Intent intent, String jsonResult, long typeId, long userId, long to, long createTime) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            showChannelNotice(notificationType, title, content, type, pushType, intent, jsonResult, typeId, userId, to, createTime);
        } else {
            showNormalNotic(title, content, type, pushType, intent, jsonResult, typeId, userId, to, createTime);
        }

    }

    /**
     * Stores the push as a NotificationBean first, then asks the server for the sender's photo and
     * nickname, and posts only from the callbacks. So the stored record does not wait for the
     * network, but the display does. Each path that reaches notify shows the same title, text and
     * tap target. The paths differ only in the avatar: the rounded downloaded image or the rounded
     * login_nophoto drawable.
     */
    @RequiresApi(api = Build.VERSION_CODES.O)
    private static void showChannelNotice(int notificationType, String titleStr, String contentMsg, String type, String pushType, Intent realIntent, String jsonResult, long typeId, long userId, long to, long createTime) {
        NotificationManager mNotificationManager = (NotificationManager)SynoriaApplication.getInstance().getSystemService(Context.NOTIFICATION_SERVICE);
        // Every notification from this path shares the PushLogic channel. Creating it again on
        // each push leaves the existing channel as it is.
        NotificationChannel channel = new NotificationChannel("PushLogic", "PushLogic", NotificationManager.IMPORTANCE_DEFAULT);
        mNotificationManager.createNotificationChannel(channel);
        Notification.Builder builder = new Notification.Builder(SynoriaApplication.getInstance(),"PushLogic");
        builder.setSmallIcon(com.synoria.worldlist.R.drawable.icon);
        // The notification is built before the request and completed inside the callbacks, which
        // is why it and contentView are final.
        final Notification mNotification = builder.build();
        mNotification.flags = Notification.FLAG_AUTO_CANCEL;
        final RemoteViews contentView = new RemoteViews( SynoriaApplication.getInstance().getPackageName(), com.synoria.worldlist.R.layout.notification_chat_msg_view);
        contentView.setImageViewResource(com.synoria.worldlist.R.id.noti_app_icon, com.synoria.worldlist.R.drawable.icon);
        contentView.setTextViewText(com.synoria.worldlist.R.id.noti_content_tv, contentMsg);
        // The push time is added to the click Intent before it is wrapped, so the receiver reads
        // it as the "time" extra.
        realIntent.putExtra("time", createTime);
        // The xUtils loader is given Tools.getPhotoPath as its disk cache path. It shows
        // login_nophoto while loading and when loading fails.
        BitmapUtils bitmapUtils = new BitmapUtils(SynoriaApplication.getInstance(), Tools.getPhotoPath(SynoriaApplication.getInstance()));
        bitmapUtils.configDefaultLoadFailedImage(R.drawable.login_nophoto);
        bitmapUtils.configDefaultLoadingImage(R.drawable.login_nophoto);
        // The bean records the raw JSON, the category type, typeId, the time, pushType (in blank1)
        // and the recipient to, with notificationType as its id.
        NotificationBean bean = new NotificationBean();
        bean.setMsgBody(jsonResult);
        bean.setMsgTypeId(typeId);
        bean.setTime(createTime);
        bean.setMsgType(type);
        bean.setBlank1(pushType);
        bean.setNotificationId(notificationType);
        bean.setUserId(to);
        NotificationOperDb.getInstance().save(bean);
        // userId is the sender; every call in dealPushMsg passes from. The response is read for
        // its "image" and "nickName" fields.
        HttpServicesImp.getInstance().getUserPhotoAndNameById(userId, new HttpServicesImp.HttpRequestCallBack() {

            @Override
            public void onSuccess(String result, boolean isSuccess) {
                if (isSuccess) {
                    try {
                        JSONObject jsonObject = new JSONObject(result);
                        final String imageUrl = jsonObject.optString("image");
                        String nickName = jsonObject.optString("nickName");
                        // The fetched name and image also refresh the locally cached user info
                        // before the avatar loads.
                        Tools.updateUserInfo(userId, nickName, imageUrl);
                        // The ImageView is never attached to a window. It only gives the loader a
                        // target, so the callbacks receive the bitmap.
                        ImageView view = new ImageView(SynoriaApplication.getInstance());
                        bitmapUtils.display(view, imageUrl, new BitmapLoadCallBack<View>() {
                            @Override
                            public void onLoadCompleted(View arg0, String arg1, Bitmap arg2, BitmapDisplayConfig arg3, BitmapLoadFrom arg4) {
                                // The loaded bitmap is cropped round before it is set on the
                                // remote view. The title text is first set here, not when the view
                                // was created.
                                Bitmap bitmap = com.synoria.utils.BitmapUtils.toRoundBitmap(arg2);
                                contentView.setImageViewBitmap(com.synoria.worldlist.R.id.noti_app_icon, bitmap);
                                contentView.setTextViewText(com.synoria.worldlist.R.id.noti_title_tv, titleStr);
                                contentView.setTextViewText(com.synoria.worldlist.R.id.noti_content_tv, contentMsg);
                                mNotification.contentView = contentView;
                                // Sound is added on top of the builder defaults. The flags are
                                // reset to FLAG_AUTO_CANCEL, so a tap dismisses the notification.
                                mNotification.defaults |= Notification.DEFAULT_SOUND;
                                // A tap sends a broadcast to NoticPushReceiver carrying the
                                // original Intent under realIntent.
                                Intent resultIntent = new Intent(SynoriaApplication.getInstance(), NoticPushReceiver.class);
                                resultIntent.putExtra("realIntent", realIntent);
                                resultIntent.setAction("com.synoria.noti.push");
                                PendingIntent resultPendingIntent = PendingIntent.getBroadcast(SynoriaApplication.getInstance(), (int) (System.currentTimeMillis() & 0xfffffff), resultIntent,
                                        PendingIntent.FLAG_UPDATE_CURRENT);
                                mNotification.contentIntent = resultPendingIntent;
                                mNotification.flags = Notification.FLAG_AUTO_CANCEL;
                                // notificationType is the id, so this replaces any notification of
                                // the same push type that is already shown.
                                mNotificationManager.notify(notificationType, mNotification);
                            }

                            @Override
                            public void onLoadFailed(View arg0, String arg1, Drawable arg2) {
                                // The load-failed path decodes login_nophoto itself rather than
                                // using the Drawable the loader passes in.
                                Bitmap bitmap = BitmapFactory.decodeResource(SynoriaApplication.getInstance().getResources(), R.drawable.login_nophoto);
                                Bitmap roundBitmap = com.synoria.utils.BitmapUtils.toRoundBitmap(bitmap);
                                contentView.setImageViewBitmap(com.synoria.worldlist.R.id.noti_app_icon, roundBitmap);
                                contentView.setTextViewText(com.synoria.worldlist.R.id.noti_title_tv, titleStr);
                                contentView.setTextViewText(com.synoria.worldlist.R.id.noti_content_tv, contentMsg);
                                mNotification.contentView = contentView;
                                mNotification.defaults |= Notification.DEFAULT_SOUND;
                                Intent resultIntent = new Intent(SynoriaApplication.getInstance(), NoticPushReceiver.class);
                                resultIntent.putExtra("realIntent", realIntent);
                                resultIntent.setAction("com.synoria.noti.push");
                                PendingIntent resultPendingIntent = PendingIntent.getBroadcast(SynoriaApplication.getInstance(), (int) (System.currentTimeMillis() & 0xfffffff), resultIntent,
                                        PendingIntent.FLAG_UPDATE_CURRENT);
                                mNotification.contentIntent = resultPendingIntent;
                                mNotification.flags = Notification.FLAG_AUTO_CANCEL;
                                // The fallback notification uses the type id too, so it replaces
                                // an earlier one of the same type.
                                mNotificationManager.notify(notificationType, mNotification);
                            }
                        });

                    } catch (JSONException e) {
                        // If the response is not valid JSON, nothing is posted, although the bean
                        // was already saved.
                        e.printStackTrace();
                    }


                } else {
                    // A response flagged unsuccessful falls back to the default avatar but still
                    // posts the full notification.
                    Bitmap bitmap = BitmapFactory.decodeResource(SynoriaApplication.getInstance().getResources(), R.drawable.login_nophoto);
                    Bitmap roundBitmap = com.synoria.utils.BitmapUtils.toRoundBitmap(bitmap);
                    contentView.setImageViewBitmap(com.synoria.worldlist.R.id.noti_app_icon, roundBitmap);
                    contentView.setTextViewText(com.synoria.worldlist.R.id.noti_title_tv, titleStr);
                    contentView.setTextViewText(com.synoria.worldlist.R.id.noti_content_tv, contentMsg);
                    mNotification.contentView = contentView;
                    mNotification.defaults |= Notification.DEFAULT_SOUND;
                    Intent resultIntent = new Intent(SynoriaApplication.getInstance(), NoticPushReceiver.class);
                    resultIntent.putExtra("realIntent", realIntent);
                    resultIntent.setAction("com.synoria.noti.push");
                    PendingIntent resultPendingIntent = PendingIntent.getBroadcast(SynoriaApplication.getInstance(), (int) (System.currentTimeMillis() & 0xfffffff), resultIntent,
                            PendingIntent.FLAG_UPDATE_CURRENT);
                    mNotification.contentIntent = resultPendingIntent;
                    mNotification.flags = Notification.FLAG_AUTO_CANCEL;
                    mNotificationManager.notify(notificationType, mNotification);
                }

            }

            @Override
            public void onFailure(HttpException error, String msg) {
                // A network failure takes the same fallback as an unsuccessful response: default
                // round avatar, same title, text and tap target.
                Bitmap bitmap = BitmapFactory.decodeResource(SynoriaApplication.getInstance().getResources(), R.drawable.login_nophoto);
                Bitmap roundBitmap = com.synoria.utils.BitmapUtils.toRoundBitmap(bitmap);
                contentView.setImageViewBitmap(com.synoria.worldlist.R.id.noti_app_icon, roundBitmap);
                contentView.setTextViewText(com.synoria.worldlist.R.id.noti_title_tv, titleStr);
                contentView.setTextViewText(com.synoria.worldlist.R.id.noti_content_tv, contentMsg);
                mNotification.contentView = contentView;
                mNotification.defaults |= Notification.DEFAULT_SOUND;
                Intent resultIntent = new Intent(SynoriaApplication.getInstance(), NoticPushReceiver.class);
                resultIntent.putExtra("realIntent", realIntent);
                resultIntent.setAction("com.synoria.noti.push");
                PendingIntent resultPendingIntent = PendingIntent.getBroadcast(SynoriaApplication.getInstance(), (int) (System.currentTimeMillis() & 0xfffffff), resultIntent,
                        PendingIntent.FLAG_UPDATE_CURRENT);
                mNotification.contentIntent = resultPendingIntent;
                mNotification.flags = Notification.FLAG_AUTO_CANCEL;
                mNotificationManager.notify(notificationType, mNotification);
            }
        });

    }

    /**
     * The pre-O counterpart of showChannelNotice, with the same save-then-fetch flow, built on the
     * legacy Notification constructor with the title as ticker and the current time as its
     * timestamp. Ids are random UUID hashes, so notifications stack instead of replacing one
     * another.
     */
    private static void showNormalNotic(String titleStr, String contentMsg, String type, String pushType, Intent realIntent, String jsonResult, long typeId, long userId, long to, long createTime) {
        realIntent.putExtra("time", createTime);
        NotificationManager mNotificationManager = (NotificationManager) SynoriaApplication.getInstance().getSystemService(Context.NOTIFICATION_SERVICE);
        Notification mNotification = new Notification(com.synoria.worldlist.R.drawable.icon, titleStr, System.currentTimeMillis());
        final RemoteViews contentView = new RemoteViews( SynoriaApplication.getInstance().getPackageName(), com.synoria.worldlist.R.layout.notification_chat_msg_view);
        BitmapUtils bitmapUtils = new BitmapUtils(SynoriaApplication.getInstance(), Tools.getPhotoPath(SynoriaApplication.getInstance()));
        bitmapUtils.configDefaultLoadFailedImage(R.drawable.login_nophoto);
        bitmapUtils.configDefaultLoadingImage(R.drawable.login_nophoto);
        // This id is stored on the bean and used when the avatar loads successfully. The three
        // fallback paths below each draw a fresh random id when posting.
        int nofyId = java.util.UUID.randomUUID().hashCode();
        NotificationBean bean = new NotificationBean();
        bean.setMsgBody(jsonResult);
        bean.setMsgTypeId(typeId);
        bean.setTime(createTime);
        bean.setMsgType(type);
        bean.setBlank1(pushType);
        bean.setNotificationId(nofyId);
        bean.setUserId(to);
        NotificationOperDb.getInstance().save(bean);
        HttpServicesImp.getInstance().getUserPhotoAndNameById(userId, new HttpServicesImp.HttpRequestCallBack() {

            @Override
            public void onSuccess(String result, boolean isSuccess) {
                if (isSuccess) {
                    try {
                        JSONObject jsonObject = new JSONObject(result);
                        final String imageUrl = jsonObject.optString("image");
                        String nickName = jsonObject.optString("nickName");
                        Tools.updateUserInfo(userId, nickName, imageUrl);
                        ImageView view = new ImageView(SynoriaApplication.getInstance());
                        bitmapUtils.display(view, imageUrl, new BitmapLoadCallBack<View>() {
                            @Override
                            public void onLoadCompleted(View arg0, String arg1, Bitmap arg2, BitmapDisplayConfig arg3, BitmapLoadFrom arg4) {
                                Bitmap bitmap = com.synoria.utils.BitmapUtils.toRoundBitmap(arg2);
                                contentView.setImageViewBitmap(com.synoria.worldlist.R.id.noti_app_icon, bitmap);
                                contentView.setTextViewText(com.synoria.worldlist.R.id.noti_title_tv, titleStr);
                                contentView.setTextViewText(com.synoria.worldlist.R.id.noti_content_tv, contentMsg);
                                mNotification.contentView = contentView;
                                mNotification.defaults |= Notification.DEFAULT_SOUND;
                                Intent resultIntent = new Intent(SynoriaApplication.getInstance(), NoticPushReceiver.class);
                                resultIntent.putExtra("realIntent", realIntent);
                                resultIntent.setAction("com.synoria.noti.push");
                                PendingIntent resultPendingIntent = PendingIntent.getBroadcast(SynoriaApplication.getInstance(), (int) (System.currentTimeMillis() & 0xfffffff), resultIntent,
                                        PendingIntent.FLAG_UPDATE_CURRENT);
                                mNotification.contentIntent = resultPendingIntent;
                                mNotification.flags = Notification.FLAG_AUTO_CANCEL;
                                mNotificationManager.notify(nofyId, mNotification);
                            }

                            @Override
                            public void onLoadFailed(View arg0, String arg1, Drawable arg2) {
                                Bitmap bitmap = BitmapFactory.decodeResource(SynoriaApplication.getInstance().getResources(), R.drawable.login_nophoto);
                                Bitmap roundBitmap = com.synoria.utils.BitmapUtils.toRoundBitmap(bitmap);
                                contentView.setImageViewBitmap(com.synoria.worldlist.R.id.noti_app_icon, roundBitmap);
                                contentView.setTextViewText(com.synoria.worldlist.R.id.noti_title_tv, titleStr);
                                contentView.setTextViewText(com.synoria.worldlist.R.id.noti_content_tv, contentMsg);
                                mNotification.contentView = contentView;
                                mNotification.defaults |= Notification.DEFAULT_SOUND;
                                Intent resultIntent = new Intent(SynoriaApplication.getInstance(), NoticPushReceiver.class);
                                resultIntent.putExtra("realIntent", realIntent);
                                resultIntent.setAction("com.synoria.noti.push");
                                PendingIntent resultPendingIntent = PendingIntent.getBroadcast(SynoriaApplication.getInstance(), (int) (System.currentTimeMillis() & 0xfffffff), resultIntent,
                                        PendingIntent.FLAG_UPDATE_CURRENT);
                                mNotification.contentIntent = resultPendingIntent;
                                mNotification.flags = Notification.FLAG_AUTO_CANCEL;
                                int nofyId = java.util.UUID.randomUUID().hashCode();
                                mNotificationManager.notify(nofyId, mNotification);
                            }
                        });

                    } catch (JSONException e) {
                        e.printStackTrace();
                    }


                } else {
                    Bitmap bitmap = BitmapFactory.decodeResource(SynoriaApplication.getInstance().getResources(), R.drawable.login_nophoto);
                    Bitmap roundBitmap = com.synoria.utils.BitmapUtils.toRoundBitmap(bitmap);
                    contentView.setImageViewBitmap(com.synoria.worldlist.R.id.noti_app_icon, roundBitmap);
                    contentView.setTextViewText(com.synoria.worldlist.R.id.noti_title_tv, titleStr);
                    contentView.setTextViewText(com.synoria.worldlist.R.id.noti_content_tv, contentMsg);
                    mNotification.contentView = contentView;
                    mNotification.defaults |= Notification.DEFAULT_SOUND;
                    Intent resultIntent = new Intent(SynoriaApplication.getInstance(), NoticPushReceiver.class);
                    resultIntent.putExtra("realIntent", realIntent);
                    resultIntent.setAction("com.synoria.noti.push");
                    PendingIntent resultPendingIntent = PendingIntent.getBroadcast(SynoriaApplication.getInstance(), (int) (System.currentTimeMillis() & 0xfffffff), resultIntent,
                            PendingIntent.FLAG_UPDATE_CURRENT);
                    mNotification.contentIntent = resultPendingIntent;
                    mNotification.flags = Notification.FLAG_AUTO_CANCEL;
                    int nofyId = java.util.UUID.randomUUID().hashCode();
                    mNotificationManager.notify(nofyId, mNotification);
                }

            }

            @Override
            public void onFailure(HttpException error, String msg) {
                Bitmap bitmap = BitmapFactory.decodeResource(SynoriaApplication.getInstance().getResources(), R.drawable.login_nophoto);
                Bitmap roundBitmap = com.synoria.utils.BitmapUtils.toRoundBitmap(bitmap);
                contentView.setImageViewBitmap(com.synoria.worldlist.R.id.noti_app_icon, roundBitmap);
                contentView.setTextViewText(com.synoria.worldlist.R.id.noti_title_tv, titleStr);
                contentView.setTextViewText(com.synoria.worldlist.R.id.noti_content_tv, contentMsg);
                mNotification.contentView = contentView;
                mNotification.defaults |= Notification.DEFAULT_SOUND;
                Intent resultIntent = new Intent(SynoriaApplication.getInstance(), NoticPushReceiver.class);
                resultIntent.putExtra("realIntent", realIntent);
                resultIntent.setAction("com.synoria.noti.push");
                PendingIntent resultPendingIntent = PendingIntent.getBroadcast(SynoriaApplication.getInstance(), (int) (System.currentTimeMillis() & 0xfffffff), resultIntent,
                        PendingIntent.FLAG_UPDATE_CURRENT);
                mNotification.contentIntent = resultPendingIntent;
                mNotification.flags = Notification.FLAG_AUTO_CANCEL;
                int nofyId = java.util.UUID.randomUUID().hashCode();
                mNotificationManager.notify(nofyId, mNotification);
            }
        });
    }

    /**
     * Posts a sharing notification straight from the "json" extra, with no bean and no photo
     * request. sharingName and msgType are read with getString, so a payload missing either one
     * throws JSONException and nothing is shown.
     */
    public static void showNotic(Intent intent) {
        String title = SynoriaApplication.getInstance().getString(R.string.sBoobuz);
        String jsonResult = intent.getStringExtra("json");
        JSONObject jsonObject;
        try {
            jsonObject = new JSONObject(jsonResult);
            // sharingName is filled into the notification text; the title is the fixed sBoobuz
            // string.
            String sharingName = jsonObject.getString("sharingName");
            String type = jsonObject.getString("msgType");
            // msgType sharing_sold selects the purchased text, and any other value selects the
            // confirmed text. dealPushMsg calls this only for sharing_sold and
            // sharing_seller_confirmed.
            String sold = type.equals("sharing_sold")?Tools.formateString(R.string.sNF_SharingPurchased,sharingName):Tools.formateString(R.string.sNF_SharingConfirmed,sharingName);
            NotificationManager m_NotificationManager = (NotificationManager) SynoriaApplication.getInstance().getSystemService(Context.NOTIFICATION_SERVICE);
            // The legacy constructor serves older releases. From O the notification is rebuilt
            // with a builder on the PushLogic channel, which those releases require.
            Notification mNotification = new Notification(com.synoria.worldlist.R.drawable.icon, title, System.currentTimeMillis());
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                m_NotificationManager.createNotificationChannel(new NotificationChannel("PushLogic", "PushLogic", NotificationManager.IMPORTANCE_DEFAULT));
                mNotification = new Notification.Builder(SynoriaApplication.getInstance(), "PushLogic").setSmallIcon(com.synoria.worldlist.R.drawable.icon).setTicker(title).setWhen(System.currentTimeMillis()).build();
            }
            // A random id means sharing notifications never replace one another.
            int nofyId = java.util.UUID.randomUUID().hashCode();
            RemoteViews contentView = new RemoteViews(SynoriaApplication.getInstance().getPackageName(), com.synoria.worldlist.R.layout.notification_prompt_view);
            contentView.setTextViewText(com.synoria.worldlist.R.id.noti_title_tv, title);
            contentView.setTextViewText(com.synoria.worldlist.R.id.noti_content_tv, sold);
            mNotification.contentView = contentView;
            mNotification.defaults |= Notification.DEFAULT_SOUND;
            // The whole incoming Intent, with its json and pushType extras, becomes realIntent for
            // NoticPushReceiver.
            Intent resultIntent = new Intent(SynoriaApplication.getInstance(), NoticPushReceiver.class);
            resultIntent.setAction("com.synoria.noti.push");
            resultIntent.putExtra("realIntent", intent);
            PendingIntent resultPendingIntent = PendingIntent.getBroadcast(SynoriaApplication.getInstance(), (int) (System.currentTimeMillis() & 0xfffffff), resultIntent,
                    PendingIntent.FLAG_UPDATE_CURRENT);
            mNotification.contentIntent = resultPendingIntent;
            mNotification.flags = Notification.FLAG_AUTO_CANCEL;
            m_NotificationManager.notify(nofyId, mNotification);

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * xml转化为消息
     *
     * @param xml 要转化的xml消息
     * @return 转化成对象好的消息体
     */
    public static Packet xmlToMessage(String xml) {
        // Walks the pull-parser events over the string and parses each message start tag with
        // Smack's PacketParserUtils. The result is the last message that parsed, or null when none
        // did.
        XmlPullParser parser = Xml.newPullParser();
        Packet message = null;
        try {
            parser.setInput(new StringReader(xml));
            int eventType = parser.getEventType();
            while (eventType != XmlPullParser.END_DOCUMENT) {
                if (eventType == XmlPullParser.START_TAG) {
                    String tag = parser.getName();
                    if (tag.equals("message")) {
                        try {
                            // A message element that fails to parse is ignored, leaving the
                            // earlier result in place.
                            message = PacketParserUtils.parseMessage(parser);
                        } catch (Exception e) {
                        }
                    }
                }
                // An IOException from next() is printed, and the loop calls next() again with the
                // old event type. An XmlPullParserException leaves the loop through the outer
                // catch, keeping what was parsed so far.
                try {
                    eventType = parser.next();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        } catch (XmlPullParserException e) {
            e.printStackTrace();
        }
        // Callers receive a Packet; dealPushMsg casts it to Smack's Message.
        return message;
    }

    /**
     * json转化为消息
     *
     * @param json 要格式化的Json
     * @return 转化成对象好的消息体
     */
    public static Message parseMessage (String json) {
        // Gson maps the JSON fields onto Message by name. Malformed input raises Gson's unchecked
        // JsonSyntaxException rather than JSONException.
        return new Gson().fromJson(json, Message.class);
    }
}
