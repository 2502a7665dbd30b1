/*
 * Turns one push payload, read from the "jsonResult" extra, into local effects: saved notification
 * records, system notifications, broadcasts, activity launches, map snapshots and offline chat
 * handling. onStartCommand parses the JSON and branches on "msgType". Named types such as "comment
 * boobuz" go to showNotic, which saves a NotificationBean and then fetches the sender's photo and
 * name before posting. Numeric codes pass through msgType2Int to either an order lookup routed by
 * order state or a certification result. Each public notification entry point picks a channel
 * builder on API 26 and above or an older-style one.
 */
package com.synoria.services;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.IBinder;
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
import com.synoria.db.ContactOperDb;
import com.synoria.db.NotificationOperDb;
import com.synoria.db.TaxiOperDb;
import com.synoria.jnibean.WazeObj;
import com.synoria.map.BoobuzMatchActivity;
import com.synoria.map.MapActivity;
import com.synoria.map.MyMapDownloadActivity;
import com.synoria.map.OrderDetailActivity;
import com.synoria.map.bean.NotificationBean;
import com.synoria.receivers.ClickPushNotiReceiver;
import com.synoria.receivers.NoticPushReceiver;
import com.synoria.shopplatform.ui.order.MyOrderActivity;
import com.synoria.taxi.activitys.ReadyPayActivity;
import com.synoria.taxi.activitys.ReceiveOrderInfoActivity;
import com.synoria.taxi.activitys.TaxiNavigationActivity;
import com.synoria.taxi.bean.DriverIncomeBean;
import com.synoria.taxi.bean.OrderBean;
import com.synoria.taxi.interfaces.OrderBeanListener;
import com.synoria.taxi.logic.OrderLogic;
import com.synoria.utils.Debuglog;
import com.synoria.utils.SynoriaApplication;
import com.synoria.utils.HttpServicesImp;
import com.synoria.utils.SettingUtil;
import com.synoria.utils.Tools;
import com.google.gson.Gson;
import com.lidroid.xutils.bitmap.BitmapDisplayConfig;
import com.lidroid.xutils.bitmap.callback.BitmapLoadCallBack;
import com.lidroid.xutils.bitmap.callback.BitmapLoadFrom;
import com.lidroid.xutils.exception.HttpException;
import com.login.R;

import de.greenrobot.event.EventBus;

import java.io.IOException;
import java.io.StringReader;
import java.util.LinkedList;
import java.util.List;
import java.util.UUID;

import org.jivesoftware.smack.packet.Packet;
import org.jivesoftware.smack.util.PacketParserUtils;
import org.json.JSONException;
import org.json.JSONObject;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * Each start delivers one payload, handled in onStartCommand on the main thread as for any Service
 * lifecycle callback. The slow parts (order lookup, sender profile fetch, avatar load) finish
 * later in callbacks, so notifications can appear after onStartCommand has returned.
 */
public class DealPushMsgService extends Service {
    /**
     * These fully qualified class names are compared by Tools.isInStackTop to tell whether an
     * order screen is already visible; when one is, the order branch broadcasts to it instead of
     * launching a second copy.
     */
    private static final String receiveOrderInfoAct = ReceiveOrderInfoActivity.class.getName();
    private static final String orderListActivity = MyOrderActivity.class.getName();
    private static final String taxiNaviAct = TaxiNavigationActivity.class.getName();
    /**
     * payAct and readyPayAct below both hold ReadyPayActivity's name, so in state 60 isInPaying
     * and isReadyPay always give the same answer.
     */
    private static final String payAct = ReadyPayActivity.class.getName();
    /**
     * driverOrderDetailAct and cancelOrderAct name com.synoria.map.OrderDetailActivity. States
     * 62, 71, 100 and 110 open com.synoria.taxi.activitys.OrderDetailActivity, so the
     * top-of-stack checks using these names test the map class.
     */
    private static final String driverOrderDetailAct = OrderDetailActivity.class.getName();
    private static final String cancelOrderAct = OrderDetailActivity.class.getName();
    private static final String readyPayAct = ReadyPayActivity.class.getName();
    public static final String downloadAct = MyMapDownloadActivity.class.getName();
    /**
     * Set to the service itself in onCreate and read by the anonymous HTTP, bitmap and order
     * callbacks, which need a Context for intents, RemoteViews and broadcasts after onStartCommand
     * has returned; it is null until onCreate runs.
     */
    private Context context;

    @Override
    public void onCreate() {
        super.onCreate();
        context = this;
    }

    @Override
    public IBinder onBind(Intent intent) {
        // No binder is offered, so this service does its work only through start intents.
        return null;
    }

    /**
     * Runs once per start. After the optional foreground step it parses the payload, applies the
     * login and recipient check to every type except OFFLINE_MESSAGE, and dispatches on "msgType"
     * through a single if/else chain, so the first matching string wins and unmatched strings fall
     * to the numeric-code branch at the end.
     */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // On API 26 and above a service launched with startForegroundService must call
        // startForeground soon after starting, so this runs before any parsing. The channel
        // "push_channel_id" is created with high importance; repeating createNotificationChannel
        // with the same id leaves the existing channel in place.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationManager notificationManager =
                    (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
            NotificationChannel channel = new NotificationChannel("push_channel_id",
                    "push_channel_name",
                    NotificationManager.IMPORTANCE_HIGH);
            notificationManager.createNotificationChannel(channel);
            Notification notification = new Notification.Builder(getApplicationContext(), "push_channel_id")
                    .build();
            // The fixed id 1 means every start replaces the same foreground notification rather
            // than stacking new ones; it carries no title or text of its own.
            startForeground(1, notification);
        }
        // A null intent arrives when the system restarts the service after it was killed; in that
        // case nothing is parsed and only the base return value is produced.
        if (intent != null){
            String json = intent.getStringExtra("jsonResult");
            // The raw payload is written to the debug log and the local "notificationLog" before
            // parsing, so a payload that later fails to parse is still on record.
            Debuglog.i("matchMsg", json);
            Tools.addDebuglog(json, "notificationLog");

            try{
                // Any JSONException thrown from here to the end of the chain is caught below and
                // only printed; the payload is then dropped with no notification and no broadcast.
                JSONObject jsonObject = new JSONObject(json);
                // optLong returns 0 when "from" or "to" is missing or not numeric. For example
                // {"to":"abc"} gives msgUserId 0, which then has to equal the stored user id for
                // the payload to be handled.
                long msgTypeId = jsonObject.optLong("from");
                long msgUserId = jsonObject.optLong("to");
                // optString returns "" rather than null when "msgType" is absent, so none of the
                // equals calls below can throw on it; an empty type reaches msgType2Int, which
                // returns -1 for it.
                String msgType = jsonObject.optString("msgType");
                // OFFLINE_MESSAGE is checked before the login test, so it reaches MessageLogic
                // whoever is logged in. Its nested "text" object is serialised back to a string
                // and mapped by Gson onto the chat Message class.
                if ("OFFLINE_MESSAGE".equals(msgType)) {
                    Message message  = parseMessage(jsonObject.optJSONObject("text").toString());
                    MessageLogic.getInstance().dealChatMsg(SynoriaApplication.getInstance(),  message, true, false, true);
                }else {
                    // Every other type needs loginSuccess() above 0 and the payload's "to" equal
                    // to the stored user id; a payload addressed to anyone else is ignored beyond
                    // the log lines written earlier.
                    if (SettingUtil.getInstance().loginSuccess()>0 && msgUserId == SettingUtil.getInstance().getUserId()){
                        String nickName = jsonObject.optString("nickName");
                        long creatTime = jsonObject.optLong("createTime");
                        // A match always sends the "match.action.change" broadcast first. It then
                        // either opens BoobuzMatchActivity directly, when the app is running in
                        // the foreground, or posts a notification whose intent carries the match
                        // details as extras.
                        if ("match boobuz".equals(msgType)) {
                            if (SettingUtil.getInstance().getUserId() == msgUserId){
                                Intent myProfileIntent=new Intent();
                                myProfileIntent.setAction("match.action.change");
                                // This broadcast goes out before the foreground test, so listeners
                                // refresh on every match whether or not a notification follows.
                                SynoriaApplication.getInstance().sendBroadcast(myProfileIntent);
                                String imgUrl = jsonObject.optString("image");
                                Intent toMatchIntent = new Intent();
                                // Foreground path: the record is saved already read (isReaded 1)
                                // and the match screen opens at once, with no system notification.
                                // When the app is backgrounded or not running, the else branch
                                // posts a notification instead.
                                if (!SynoriaApplication.isBackgroud && Tools.isAppRunning(SynoriaApplication.getInstance())){
                                    NotificationBean notificationBean = new NotificationBean();
                                    notificationBean.setMsgBody(json);
                                    notificationBean.setMsgTypeId(msgTypeId);
                                    notificationBean.setTime(creatTime);
                                    notificationBean.setIsReaded(1);
                                    notificationBean.setMsgType("notifi_boobuz");
                                    // A random UUID hash gives any int, negative ones included. In
                                    // this path it is only stored in the record; no system
                                    // notification is posted under it.
                                    int noticiationId = UUID.randomUUID().hashCode();
                                    notificationBean.setNotificationId(noticiationId);
                                    notificationBean.setUserId(SettingUtil.getInstance().getUserId());
                                    NotificationOperDb.getInstance().save(notificationBean);//添加本地数据库

                                    toMatchIntent.setClass(context, BoobuzMatchActivity.class);
                                    toMatchIntent.putExtra("userId", msgTypeId);
                                    toMatchIntent.putExtra("nickName", nickName);
                                    toMatchIntent.putExtra("imgUrl", imgUrl);
                                    // FLAG_ACTIVITY_NEW_TASK is required when an activity is
                                    // started from a Service context rather than from an Activity.
                                    toMatchIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                    context.startActivity(toMatchIntent);
                                }
                                else{
                                    // This intent has no target class; it only carries "pushType",
                                    // "fromId", nickname and image URL as extras, and showNotic
                                    // wraps it inside a broadcast to NoticPushReceiver.
                                    toMatchIntent.putExtra("pushType", "match boobuz");
                                    toMatchIntent.putExtra("fromId", msgTypeId);
                                    toMatchIntent.putExtra("nickName", nickName);
                                    toMatchIntent.putExtra("imgUrl", imgUrl);
                                    String contentTitle = getString(R.string.sMenuNotification);
                                    String content = Tools.formateString(R.string.sNewMatchContent, new Object[]{nickName});
                                    // The sender id is passed both as the record's msgTypeId and
                                    // as the profile-lookup id, so the notification shows the
                                    // matching user's avatar.
                                    showNotic(contentTitle, content, "notifi_boobuz", "match boobuz",
                                            toMatchIntent, json, msgTypeId, msgTypeId, msgUserId, creatTime);
                                }
                            }
                        }
                        else if("comment boobuz".equals(msgType)){
                            // Unlike the match branch, the record id here is the logged-in user's
                            // own id, while the sender id (msgTypeId) still drives the avatar
                            // lookup.
                            Intent toCommentIntent = new Intent();
                            toCommentIntent.putExtra("fromId", msgTypeId);
                            toCommentIntent.putExtra("nickName", nickName);
                            toCommentIntent.putExtra("pushType", "comment boobuz");
                            String contentTitle = getString(R.string.sMenuNotification);
                            String content = Tools.formateString(R.string.sNF_commentboobuz, new Object[]{nickName});
                            showNotic(contentTitle, content, "notifi_boobuz", "comment boobuz",
                                    toCommentIntent, json, SettingUtil.getInstance().getUserId(),
                                    msgTypeId, msgUserId, creatTime);
                        }
                        else if("comment snapshot".equals(msgType)){
                            Intent toCommentSpotIntent = new Intent();
                            toCommentSpotIntent.putExtra("fromId", msgTypeId);
                            // optDouble falls back to 0 when "x" or "y" is absent or not numeric;
                            // createSnapshot later skips the map entry when both coordinates are
                            // 0.
                            toCommentSpotIntent.putExtra("x", jsonObject.optDouble("x", 0));
                            toCommentSpotIntent.putExtra("y", jsonObject.optDouble("y", 0));
                            toCommentSpotIntent.putExtra("summary", jsonObject.optString("summary"));
                            toCommentSpotIntent.putExtra("momentId", jsonObject.optLong("id"));
                            toCommentSpotIntent.putExtra("nickName", nickName);
                            toCommentSpotIntent.putExtra("pushType", "comment snapshot");
                            // ExperienceLogic is handed a SendExperienceSuccessEvent marked as
                            // received before the notification is built; the same pattern recurs
                            // in the experience branches below.
                            SendExperienceSuccessEvent event = new SendExperienceSuccessEvent();
                            event.setReceiveSuccess(true);
                            ExperienceLogic.getInstance().notificationChange(event);
                            // A zero "id" writes the whole payload to the local log, but
                            // processing continues: the notification record gets id 0 and
                            // createSnapshot is called with id 0.
                            if (jsonObject.optLong("id") == 0){
                                Tools.writeLogToLocal("notificationContent="+json);
                            }
                            String addr = getString(R.string.sMenuNotification);
                            String content = Tools.formateString(R.string.sNF_commentMoments, new Object[]{nickName});
                            showNotic(addr, content, "notifi_moment", "comment snapshot",
                                    toCommentSpotIntent, json, jsonObject.optLong("id"), msgTypeId, msgUserId, creatTime);
                            // createSnapshot runs after showNotic has started its lookup and uses
                            // the payload's "id", since isObjId is false.
                            createSnapshot(jsonObject,creatTime, false);
                        }
                        else if("comment experience".equals(msgType)){
                            // Like "comment snapshot" but with no "summary" extra, no zero-id
                            // logging and no map snapshot.
                            Intent toCommentSpotIntent = new Intent();
                            toCommentSpotIntent.putExtra("fromId", msgTypeId);
                            toCommentSpotIntent.putExtra("nickName", nickName);
                            toCommentSpotIntent.putExtra("x", jsonObject.optDouble("x", 0));
                            toCommentSpotIntent.putExtra("y", jsonObject.optDouble("y", 0));
                            toCommentSpotIntent.putExtra("momentId", jsonObject.optLong("id"));
                            toCommentSpotIntent.putExtra("pushType", "comment experience");
                            SendExperienceSuccessEvent event = new SendExperienceSuccessEvent();
                            event.setReceiveSuccess(true);
                            ExperienceLogic.getInstance().notificationChange(event);
                            String addr = getString(R.string.sMenuNotification);
                            String summary = Tools.formateString(R.string.sNF_commentMoments, new Object[]{nickName});
                            showNotic(addr, summary, "notifi_moment", "comment experience",
                                    toCommentSpotIntent, json, jsonObject.optLong("id"), msgTypeId, msgUserId, creatTime);
                        }
                        else if("experience published".equals(msgType)){
                            Intent toCheckSpotIntent = new Intent();
                            toCheckSpotIntent.putExtra("fromId", msgTypeId);
                            toCheckSpotIntent.putExtra("x", jsonObject.optDouble("x", 0));
                            toCheckSpotIntent.putExtra("y", jsonObject.optDouble("y", 0));
                            toCheckSpotIntent.putExtra("momentId", jsonObject.optLong("id"));
                            toCheckSpotIntent.putExtra("nickName", nickName);
                            toCheckSpotIntent.putExtra("pushType", "experience published");
                            SendExperienceSuccessEvent event = new SendExperienceSuccessEvent();
                            event.setReceiveSuccess(true);
                            ExperienceLogic.getInstance().notificationChange(event);
                            String content = Tools.formateString(R.string.sNF_sendMoments, new Object[]{nickName});
                            String addr = getString(R.string.sMenuNotification);
                            showNotic(addr, content, "notifi_moment",
                                    "experience published", toCheckSpotIntent, json, jsonObject.optLong("id"),
                                    msgTypeId, msgUserId, creatTime);
                        }
                        else if("snapshot published".equals(msgType)){
                            Intent toCheckSpotIntent = new Intent();
                            toCheckSpotIntent.putExtra("fromId", msgTypeId);
                            toCheckSpotIntent.putExtra("x", jsonObject.optDouble("x", 0));
                            toCheckSpotIntent.putExtra("y", jsonObject.optDouble("y", 0));
                            toCheckSpotIntent.putExtra("summary", jsonObject.optString("summary"));
                            toCheckSpotIntent.putExtra("momentId", jsonObject.optLong("id"));
                            toCheckSpotIntent.putExtra("nickName", nickName);
                            toCheckSpotIntent.putExtra("pushType", "snapshot published");
                            if (jsonObject.optLong("id") == 0){
                                Tools.writeLogToLocal("notificationContent="+json);
                            }
                            String content = Tools.formateString(R.string.sNF_sendMoments, new Object[]{nickName});
                            String addr = getString(R.string.sMenuNotification);
                            showNotic(addr, content, "notifi_moment",
                                    "snapshot published", toCheckSpotIntent, json, jsonObject.optLong("id"),
                                    msgTypeId, msgUserId, creatTime);
                            createSnapshot(jsonObject, creatTime, false);
                        }
                        else if("boobuz update".equals(msgType)){
                            Intent viewerIntent = new Intent();
                            viewerIntent.putExtra("fromId", msgTypeId);
                            viewerIntent.putExtra("nickName", nickName);
                            viewerIntent.putExtra("pushType", "boobuz update");
                            String content = Tools.formateString(R.string.sNF_updateboobuz, new Object[]{nickName});
                            String addr = getString(R.string.sMenuNotification);
                            showNotic(addr, content, "notifi_boobuz",
                                    "boobuz update", viewerIntent, json, msgTypeId, msgTypeId, msgUserId, creatTime);
                        }
                        else if("famous boobuz".equals(msgType)){
                            Intent showFriendIntent = new Intent();
                            showFriendIntent.putExtra("fromId", msgTypeId);
                            showFriendIntent.putExtra("x", jsonObject.optDouble("x", 0));
                            showFriendIntent.putExtra("y", jsonObject.optDouble("y", 0));
                            showFriendIntent.putExtra("summary", jsonObject.optString("summary"));
                            showFriendIntent.putExtra("momentId", jsonObject.optLong("id"));
                            if (jsonObject.optLong("id") == 0){
                                Tools.writeLogToLocal("notificationContent="+json);
                            }
                            showFriendIntent.putExtra("nickName", nickName);
                            showFriendIntent.putExtra("pushType", "famous boobuz");
                            String content = Tools.formateString(R.string.sNF_famousMoments, new Object[]{nickName});
                            String addr = getString(R.string.sMenuNotification);
                            showNotic(addr, content, "notifi_moment",
                                    "famous boobuz", showFriendIntent, json, jsonObject.optLong("id"), msgTypeId,
                                    msgUserId, creatTime);
                            createSnapshot(jsonObject,creatTime, false);
                        }
                        else if ("famous snapshot".equals(msgType)){
                            Intent showFriendIntent = new Intent();
                            showFriendIntent.putExtra("fromId", msgTypeId);
                            showFriendIntent.putExtra("nickName", nickName);
                            showFriendIntent.setAction("com.synoria.noti.push");
                            showFriendIntent.putExtra("pushType", "famous snapshot");
                            String content = Tools.formateString(R.string.sNF_famousboobuz, new Object[]{nickName});
                            String addr = getString(R.string.sMenuNotification);
                            showNotic(addr, content, "notifi_boobuz",
                                    "famous snapshot", showFriendIntent, json,
                                    jsonObject.optLong("id"), msgTypeId, msgUserId, creatTime);
                        }
                        else if("reply comment".equals(msgType)){
                            // The whole payload is forwarded under "jsonResult" instead of picking
                            // fields into separate extras, so whatever handles the click parses it
                            // again.
                            Intent replyIntent = new Intent();
                            replyIntent.putExtra("jsonResult", json);
                            replyIntent.setAction("com.synoria.noti.push");
                            replyIntent.putExtra("pushType", "reply comment");
                            String content = Tools.formateString(R.string.sNF_reply, new Object[]{nickName});
                            String addr = getString(R.string.sMenuNotification);
                            // objType picks the record category: 8 and 2 give "notifi_moment", 3
                            // gives "notifi_boobuz", and 2 also places a snapshot using "objId".
                            // Any other value, such as 5, leaves the action "" and the record is
                            // saved with an empty type.
                            int objType = jsonObject.optInt("objType");
                            String action = "";
                            if (objType == 8)
                                action = "notifi_moment";
                            else if (objType == 3)
                                action = "notifi_boobuz";
                            else if (objType == 2){
                                action = "notifi_moment";
                                createSnapshot(jsonObject, creatTime, true);
                            }
                            // The record id here is "objId" rather than "id", matching the object
                            // the reply was made on.
                            showNotic(addr, content, action, "reply comment", replyIntent, json,
                                    jsonObject.optLong("objId"), msgTypeId, msgUserId, creatTime);
                        }
                        else if("like comment".equals(msgType)){
                            int objType = jsonObject.optInt("objType");
                            // likes on objType 8 produce no notification
                            if (objType != 8){
                                String action = "";
                                // Same mapping as for replies minus objType 8, which never reaches
                                // this switch: 2 places a snapshot by "objId" and files under
                                // moments, 3 files under boobuz, and any other value leaves the
                                // action empty.
                                switch(objType){
                                    case 2:
                                        createSnapshot(jsonObject, creatTime, true);
                                        action = "notifi_moment";
                                        break;
                                    case 3:
                                        action = "notifi_boobuz";
                                        break;
                                    default:
                                        break;
                                }
                                Intent likeIntent = new Intent();
                                likeIntent.putExtra("jsonResult", json);
                                likeIntent.setAction("com.synoria.noti.push");
                                likeIntent.putExtra("pushType", "like comment");
                                String content = Tools.formateString(R.string.sNF_likereview, new Object[]{nickName});
                                String addr = getString(R.string.sMenuNotification);
                                showNotic(addr, content, action, "like comment", likeIntent, json,
                                        jsonObject.optLong("objId"), msgTypeId, msgUserId, creatTime);
                            }
                        }
                        else if("chat msg".equals(msgType)){
                            // The "stanza" string is XML; xmlToMessage returns the last message
                            // element it could parse, or null, and the result is cast to the smack
                            // Message type before OfflineMsgLogic receives it.
                            org.jivesoftware.smack.packet.Message message =
                                    (org.jivesoftware.smack.packet.Message) xmlToMessage(jsonObject.optString("stanza"));
                            OfflineMsgLogic.getInstance().dealOfflineMsg(message, true);
                        }
                        else if("read boobuz".equals(msgType)){
                            // A visit notification appears only when the visitor is not already a
                            // saved contact; visits from existing contacts produce nothing at all.
                            if (!ContactOperDb.getInstance().isExistContact(msgTypeId)){
                                Intent readBoobuz = new Intent();
                                readBoobuz.putExtra("jsonResult", json);
                                readBoobuz.setAction("com.synoria.noti.push");
                                readBoobuz.putExtra("fromId", msgTypeId);
                                readBoobuz.putExtra("pushType", "read boobuz");
                                String content = Tools.formateString(R.string.sNF_visitboobuz, new Object[]{nickName});
                                String addr = getString(R.string.sMenuNotification);
                                showNotic(addr, content, "notifi_boobuz",
                                        "read boobuz", readBoobuz, json,
                                        msgTypeId, msgTypeId, msgUserId, creatTime);
                            }
                        }
                        else if("like boobuz".equals(msgType)){
                            // Like-boobuz notifications carry only the sender id and nickname, and
                            // the record and avatar lookup both use the sender id.
                            Intent callMeIntent = new Intent();
                            callMeIntent.putExtra("fromId", msgTypeId);
                            callMeIntent.putExtra("nickName", nickName);
                            callMeIntent.putExtra("pushType", "like boobuz");
                            String content = Tools.formateString(R.string.sNF_likeboobuz, new Object[]{nickName});
                            String addr = getString(R.string.sMenuNotification);
                            showNotic(addr, content, "notifi_boobuz",
                                    "like boobuz", callMeIntent, json,
                                    msgTypeId, msgTypeId, msgUserId, creatTime);
                        }
                        else if("like snapshot".equals(msgType)){
                            // Same extras and flow as "comment snapshot" without the
                            // ExperienceLogic event: coordinates, summary and moment id, zero-id
                            // logging, then a map snapshot.
                            Intent callMeIntent = new Intent();
                            callMeIntent.putExtra("fromId", msgTypeId);
                            callMeIntent.putExtra("nickName", nickName);
                            callMeIntent.putExtra("x", jsonObject.optDouble("x", 0));
                            callMeIntent.putExtra("y", jsonObject.optDouble("y", 0));
                            callMeIntent.putExtra("summary", jsonObject.optString("summary"));
                            callMeIntent.putExtra("momentId", jsonObject.optLong("id"));
                            callMeIntent.putExtra("pushType", "like snapshot");
                            if (jsonObject.optLong("id") == 0){
                                Tools.writeLogToLocal("notificationContent="+json);
                            }
                            String content = Tools.formateString(R.string.sNF_likeMoments, new Object[]{nickName});
                            String addr = getString(R.string.sMenuNotification);
                            showNotic(addr, content, "notifi_moment",
                                    "like snapshot", callMeIntent, json, jsonObject.optLong("id"),
                                    msgTypeId, msgUserId, creatTime);
                            createSnapshot(jsonObject, creatTime, false);
                        }
                        else if("like experience".equals(msgType)){
                            Intent callMeIntent = new Intent();
                            callMeIntent.putExtra("fromId", msgTypeId);
                            callMeIntent.putExtra("x", jsonObject.optDouble("x", 0));
                            callMeIntent.putExtra("y", jsonObject.optDouble("y", 0));
                            callMeIntent.putExtra("momentId", jsonObject.optLong("id"));
                            callMeIntent.putExtra("nickName", nickName);
                            callMeIntent.putExtra("pushType", "like experience");
                            // The event goes both to ExperienceLogic and onto the default
                            // EventBus; this is the only branch here that posts to EventBus.
                            SendExperienceSuccessEvent event = new SendExperienceSuccessEvent();
                            event.setReceiveSuccess(true);
                            ExperienceLogic.getInstance().notificationChange(event);
                            EventBus.getDefault().post(event);
                            String content = Tools.formateString(R.string.sNF_likeMoments, new Object[]{nickName});
                            String addr = getString(R.string.sMenuNotification);
                            showNotic(addr, content, "notifi_moment",
                                    "like experience", callMeIntent, json, jsonObject.optLong("id"),
                                    msgTypeId, msgUserId, creatTime);
                        }
                        else if("01022".equals(msgType)){
                            // Filed under "notifi_footprint" with record id 0; the text reuses
                            // sNF_likeMoments filled with the payload's nickname.
                            Intent callMeIntent = new Intent();
                            callMeIntent.putExtra("pushType", "01022");
                            String content = Tools.formateString(R.string.sNF_likeMoments, new Object[]{nickName});
                            String addr = getString(R.string.sMenuNotification);
                            showNotic(addr, content, "notifi_footprint",
                                    "01022", callMeIntent, json, 0,
                                    msgTypeId, msgUserId, creatTime);
                        }
                        else if("01032".equals(msgType)){
                            // Also filed under "notifi_footprint" with record id 0; the text is
                            // sNewMatchButton formatted with the literal argument "xx" rather than
                            // a payload field.
                            Intent callMeIntent = new Intent();
                            callMeIntent.putExtra("pushType", "01032");
                            String content = Tools.formateString(R.string.sNewMatchButton, new Object[]{"xx"});
                            String addr = getString(R.string.sMenuNotification);
                            showNotic(addr, content, "notifi_footprint",
                                    "01032", callMeIntent, json, 0,
                                    msgTypeId, msgUserId, creatTime);
                        }
                        else if("sharing_sold".equals(msgType)){//sold
                            // Sharing payloads travel under the "json" extra and use the
                            // one-argument showNotic overload, which saves no record and makes no
                            // profile request.
                            Intent sharingIntent = new Intent();
                            sharingIntent.putExtra("json", json);
                            sharingIntent.putExtra("pushType", "sharing_sold");
                            showNotic(sharingIntent);
                        }
                        else if("sharing_seller_confirmed".equals(msgType)){//confirmed
                            Intent sharingIntent = new Intent();
                            sharingIntent.putExtra("json", json);
                            sharingIntent.putExtra("pushType", "sharing_seller_confirmed");
                            showNotic(sharingIntent);
                        }
                        else {
                            // msgType2Int sends "0000" (0) to the certification branch and
                            // everything else, including unrecognised strings mapped to -1, to the
                            // order lookup. For example "0015" gives 6, which matters in state
                            // 62/71; "abc" gives -1 and still triggers a lookup. It is final so
                            // the anonymous listener can read it.
                            final int type = msgType2Int(msgType);
                            if (type != 0){
                                // every other type refreshes the order and routes it by its state
                                OrderLogic.getOrderBeanByOrderId(this, SettingUtil.getInstance().getUserId(), jsonObject.optLong("orderId"), new OrderBeanListener() {
                                    @Override
                                    public OrderBean setOrderBean(OrderBean orderBean) {
                                        // A null orderBean skips everything, including the
                                        // database update, so a failed lookup leaves no trace
                                        // beyond the earlier logs.
                                        Intent realIntent = new Intent();
                                        if (orderBean != null){
                                            // The local order row is updated before any routing,
                                            // so screens opened or notified below read the new
                                            // state from the database.
                                            TaxiOperDb.getInstance().updateOrder(orderBean);
                                            // NEW_TASK is needed because these activities are
                                            // started from the service's context, not from an
                                            // activity.
                                            realIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                            realIntent.putExtra("orderBean", orderBean);
                                            //通知已在订单列表界面状态改变
                                            Intent changeOrderIntent = new Intent();
                                            changeOrderIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                            changeOrderIntent.putExtra("orderBean", orderBean);
                                            // The order-list broadcast is sent for any state,
                                            // including ones the switch below ignores, whenever
                                            // MyOrderActivity is on top of the stack.
                                            boolean isInOrderList = Tools.isInStackTop(context, orderListActivity);
                                            if (isInOrderList){
                                                changeOrderIntent.setAction("push.action.order_state_change");
                                                context.sendBroadcast(changeOrderIntent);
                                            }
                                            // States not listed below, for example 50, get only
                                            // the database update and the possible order-list
                                            // broadcast.
                                            int state = orderBean.getState();
                                            switch (state){
                                                // State 12 has three outcomes. When the app is not
                                                // running or is backgrounded, a notification is
                                                // posted. When ReceiveOrderInfoActivity is already
                                                // on top, a broadcast carries the launch intent to
                                                // it. Otherwise that screen is opened directly.
                                                case 12:
                                                    realIntent.setClass(context, ReceiveOrderInfoActivity.class);
                                                    if (Tools.isAppRunning(SynoriaApplication.getInstance())){
                                                        if (SynoriaApplication.isBackgroud)
                                                            addPushNotify(context, realIntent, context.getString(R.string.sOrderReceived), (int)orderBean.getOrderId());
                                                        else if (Tools.isInStackTop(context, receiveOrderInfoAct)){
                                                            // changeOrderIntent is reused with its action
                                                            // replaced and the launch intent nested under
                                                            // "realIntent", so the visible screen receives the
                                                            // full order and can decide whether to open the next
                                                            // page.
                                                            changeOrderIntent.setAction("push.action.driver.grap.order");
                                                            changeOrderIntent.putExtra("realIntent", realIntent);
                                                            context.sendBroadcast(changeOrderIntent);
                                                        }
                                                        else
                                                            context.startActivity(realIntent);
                                                    }
                                                    else
                                                        addPushNotify(context, realIntent, context.getString(R.string.sOrderReceived), (int)orderBean.getOrderId());
                                                    break;
                                                // State 20 never notifies or launches. It only
                                                // broadcasts, and only when the app is in the
                                                // foreground with ReceiveOrderInfoActivity or
                                                // TaxiNavigationActivity on top; in every other
                                                // situation nothing follows the database update.
                                                case 20:
                                                    if (Tools.isAppRunning(SynoriaApplication.getInstance()) && !SynoriaApplication.isBackgroud){
                                                        boolean isWaitingFY = Tools.isInStackTop(context, receiveOrderInfoAct);
                                                        boolean isWaitingPick = Tools.isInStackTop(context, taxiNaviAct);
                                                        if (isWaitingFY || isWaitingPick){
                                                            changeOrderIntent.setAction("push.action.picked_up_passenger");
                                                            context.sendBroadcast(changeOrderIntent);
                                                        }
                                                    }
                                                    break;
                                                // State 60 follows the pattern of state 12 with
                                                // ReadyPayActivity as the target, but the broadcast
                                                // goes out when any of four order screens is on top,
                                                // and the text is sPleasePay.
                                                case 60:
                                                    realIntent.setClass(context, ReadyPayActivity.class);
                                                    if (Tools.isAppRunning(SynoriaApplication.getInstance())){
                                                        if (SynoriaApplication.isBackgroud)
                                                            addPushNotify(context, realIntent, context.getString(R.string.sPleasePay), (int)orderBean.getOrderId());
                                                        else{
                                                            boolean isInPaying = Tools.isInStackTop(context, payAct);
                                                            boolean isWaitReceiveOrder = Tools.isInStackTop(context, receiveOrderInfoAct);
                                                            boolean isInTaxiNavi = Tools.isInStackTop(context, taxiNaviAct);
                                                            boolean isReadyPay = Tools.isInStackTop(context, readyPayAct);
                                                            if (isInPaying || isWaitReceiveOrder || isInTaxiNavi || isReadyPay){
                                                                changeOrderIntent.setAction("push.action.driver.input.trip.price");
                                                                changeOrderIntent.putExtra("realIntent", realIntent);
                                                                context.sendBroadcast(changeOrderIntent);
                                                            }
                                                            else
                                                                context.startActivity(realIntent);
                                                        }
                                                    }
                                                    else
                                                        addPushNotify(context, realIntent, context.getString(R.string.sPleasePay), (int)orderBean.getOrderId());
                                                    break;
                                                // States 62 and 71 open the taxi OrderDetailActivity
                                                // with pageCode 5 from notifications. In the
                                                // foreground only type 6 (payload "0015") does
                                                // anything: it broadcasts when one of four screens
                                                // is on top, otherwise it launches with pageCode 2.
                                                // Other types in the foreground produce nothing.
                                                case 62:
                                                case 71://已支付
                                                    List<DriverIncomeBean> list = new LinkedList<>();
                                                    DriverIncomeBean bean = new DriverIncomeBean();
                                                    bean.setType(DriverIncomeBean.STYLE_INCOME);
                                                    bean.setUserId(SettingUtil.getInstance().getUserId());
                                                    bean.setCreateTime(System.currentTimeMillis());
                                                    bean.setValue(orderBean.getPrice());
                                                    list.add(bean);

                                                    realIntent.setClass(context, com.synoria.taxi.activitys.OrderDetailActivity.class);
                                                    realIntent.putExtra("pageCode", 5);
                                                    if (Tools.isAppRunning(SynoriaApplication.getInstance())){
                                                        if (SynoriaApplication.isBackgroud){
                                                            // setFlags replaces the flags with NEW_TASK alone,
                                                            // the same flag already added above, so the intent's
                                                            // flags end up unchanged.
                                                            realIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                                            addPushNotify(context, realIntent, context.getString(R.string.sPaySuccessfully), (int)orderBean.getOrderId());
                                                        }
                                                        else{
                                                            boolean isInDriverOrderDetailAct = Tools.isInStackTop(context, driverOrderDetailAct);
                                                            boolean isInTaxiNavi = Tools.isInStackTop(context, taxiNaviAct);
                                                            if (type == 6){
                                                                boolean isInOrderRemaind = Tools.isInStackTop(context, receiveOrderInfoAct);
                                                                boolean isInPaying = Tools.isInStackTop(context, payAct);
                                                                if (isInDriverOrderDetailAct || isInOrderRemaind || isInTaxiNavi || isInPaying){
                                                                    changeOrderIntent.setAction("push.action.driver.has.cash.receipts");
                                                                    changeOrderIntent.putExtra("realIntent", realIntent);
                                                                    context.sendBroadcast(changeOrderIntent);
                                                                }
                                                                else{
                                                                    // The same "pageCode" key is overwritten, so a
                                                                    // directly launched detail screen gets 2 while
                                                                    // notification and broadcast paths keep 5.
                                                                    realIntent.putExtra("pageCode", 2);
                                                                    context.startActivity(realIntent);
                                                                }
                                                            }

                                                        }
                                                    }
                                                    else
                                                        addPushNotify(context, realIntent, context.getString(R.string.sPaySuccessfully), (int)orderBean.getOrderId());
                                                    break;
                                                // Cancelled states notify only when the app is not
                                                // running or is backgrounded; a foreground app gets
                                                // just the database update and any order-list
                                                // broadcast.
                                                case 100:
                                                case 110://被取消
                                                    realIntent.setClass(context, com.synoria.taxi.activitys.OrderDetailActivity.class);
                                                    realIntent.putExtra("pageCode", 3);
                                                    if (Tools.isAppRunning(SynoriaApplication.getInstance())){
                                                        if (SynoriaApplication.isBackgroud){
                                                            addPushNotify(context, realIntent, context.getString(R.string.sOrderCanceled), (int)orderBean.getOrderId());
                                                        }
                                                    }
                                                    else
                                                        addPushNotify(context, realIntent, context.getString(R.string.sOrderCanceled), (int)orderBean.getOrderId());
                                                    break;
                                                default:
                                                    break;
                                            }
                                        }
                                        return null;
                                    }
                                });
                            }
                            else {//通过或者不通过
                                // optInt returns 0 when "certify" is missing, so a payload without
                                // it is handled as a rejection.
                                int state = jsonObject.optInt("certify");
                                switch (state){
                                    case 0://没通过
                                        Intent noPassIntent = new Intent();
                                        noPassIntent.setAction("push.action.driver.check.no.passed");
                                        // The result is stored before the broadcast goes out, so
                                        // receivers that read SettingUtil see 0 straight away.
                                        SettingUtil.getInstance().saveUserCertify(0);//保存审批结果
                                        context.sendBroadcast(noPassIntent);

                                        String title = context.getString(R.string.sApplyNotPass);
                                        // The fixed id 99 means repeated rejections replace one
                                        // notification instead of stacking.
                                        addNoPassNotification(context, title, 99);
                                        break;
                                    case 1://通过
                                        // An approval is ignored when the driver UI is already
                                        // active. Any certify value other than 0 or 1 matches no
                                        // case and does nothing.
                                        if (!SettingUtil.getInstance().isDriverUI()){
                                            SettingUtil.getInstance().saveUserCertify(1);//保存审批结果
                                            SettingUtil.getInstance().saveUserType(2);
                                            Intent passIntent = new Intent();
                                            passIntent.setAction("com.synoria.certify.action");
                                            passIntent.putExtra("certify", state);
                                            context.sendBroadcast(passIntent);
                                        }
                                        break;
                                }
                            }
                        }
                    }
                }
            }catch (JSONException e){
                // Parsing failures are only printed; the start still returns normally below.
                e.printStackTrace();
            }
        }
        // Service's default is START_STICKY on current platforms, so the system may restart the
        // service with a null intent, which the check at the top absorbs.
        return super.onStartCommand(intent, flags, startId);
    }

    /**
     * Builds a one-element object array for CTopWnd.AddWorldSnapshot with fixed type 202. The id
     * comes from "objId" when isObjId is true (replies and likes on objType 2) and from "id"
     * otherwise, and both timestamps are the payload's createTime. Position and segment fields are
     * both set from the same x and y.
     */
    private void createSnapshot(JSONObject jsonObject,long time, boolean isObjId){
        WazeObj[] obj = new WazeObj[1];
        obj[0] = new WazeObj();
        obj[0].id = (isObjId)? jsonObject.optLong("objId") : jsonObject.optLong("id");
        // optDouble with fallback 0 covers missing or non-numeric coordinates; casting to float
        // narrows the value, so for example 121.123456789 becomes roughly 121.12346f.
        obj[0].posX = (float)jsonObject.optDouble("x", 0);
        obj[0].posY = (float)jsonObject.optDouble("y", 0);
        obj[0].segX = (float)jsonObject.optDouble("x", 0);
        obj[0].segY = (float)jsonObject.optDouble("y", 0);
        obj[0].type = 202;
        obj[0].createTime = time;
        obj[0].updateTime = time;
        // With both coordinates exactly 0, taken as absent, no snapshot is posted. Float.compare
        // separates -0.0 from 0.0, so only positive zero on both axes triggers the early return.
        if (Float.compare(obj[0].posX, 0) == 0 && Float.compare(obj[0].posY, 0) == 0)
            return;
        // When zorroHandler is null the snapshot is dropped silently. The array is effectively
        // final, which lets the runnable capture it.
        if (CommonApplication.zorroHandler != null)
            CommonApplication.zorroHandler.post(new Runnable() {
                @Override
                public void run() {
                    CTopWnd.AddWorldSnapshot(obj);
                }
            });
    }

    /**
     * Static, so callers need only a Context. It picks the channel builder on API 26 and above and
     * the compat builder below. The id is the caller's; the order flow passes the order id cast to
     * int.
     */
    public static void addPushNotify(Context context, Intent realIntent, String title, int notificationId){
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
            showChannelNotify(context, realIntent, title, notificationId);
        else
            showNormalNotify(context, realIntent, title, notificationId);
    }

    @RequiresApi(api = Build.VERSION_CODES.O)
    private static void showChannelNotify(Context context, Intent realIntent, String title, int notificationId){
        NotificationManager notificationManager = (NotificationManager) context.getSystemService(NOTIFICATION_SERVICE);
        // Channel "DealPushMsgService" at default importance; recreating it on every call leaves
        // an existing channel as it is.
        NotificationChannel channel = new NotificationChannel("DealPushMsgService" , "DealPushMsgService", NotificationManager.IMPORTANCE_DEFAULT);
        notificationManager.createNotificationChannel(channel);
        Notification.Builder builder = new Notification.Builder(context, "DealPushMsgService");
        builder.setSmallIcon(com.synoria.worldlist.R.drawable.icon);
        builder.setTicker(title);
        // setOngoing is set here, but the flags field is replaced by plain assignment further
        // down, so the finished notification is not ongoing.
        builder.setOngoing(true);

        Notification notification = builder.build();
        RemoteViews remoteViews = new RemoteViews(context.getPackageName(), com.synoria.worldlist.R.layout.notification_prompt_view);
        remoteViews.setImageViewResource(com.synoria.worldlist.R.id.noti_app_icon, com.synoria.worldlist.R.drawable.icon);
        remoteViews.setTextViewText(com.synoria.worldlist.R.id.noti_content_tv, title);
        // The custom layout shows the app icon and the title as body text; the title also goes to
        // the ticker.
        notification.contentView = remoteViews;

        // A tap sends a broadcast to ClickPushNotiReceiver with the real launch intent nested
        // under "realIntent", rather than starting the activity directly, so the receiver decides
        // what to open.
        Intent clickIntent = new Intent(context, ClickPushNotiReceiver.class);
        clickIntent.putExtra("realIntent", realIntent);
        clickIntent.setAction("com.synoria.push.clicked");
        // Masking with 0xfffffff keeps the low 28 bits, so the code is never negative and stays at
        // most 268435455. For example a time of 0x18F00000001 ms gives request code 1. Codes
        // repeat only for calls in the same millisecond or 2^28 ms apart.
        int requestId = (int)(System.currentTimeMillis()&0xfffffff);
        // With FLAG_UPDATE_CURRENT a matching PendingIntent under the same request code has its
        // extras replaced, so distinct codes keep older notifications pointing at their own
        // orders.
        notification.contentIntent = PendingIntent.getBroadcast(context, requestId, clickIntent, PendingIntent.FLAG_UPDATE_CURRENT);
        // Plain assignment keeps only FLAG_AUTO_CANCEL, dropping any flag the builder set, so a
        // tap dismisses the notification.
        notification.flags = Notification.FLAG_AUTO_CANCEL;
        // Cancelling first means the replacement for an order is posted as a new notification
        // rather than an in-place update of the one already shown.
        notificationManager.cancel(notificationId);
        notificationManager.notify(notificationId, notification);
    }

    /**
     * Pre-API 26 twin of showChannelNotify: the compat builder is created without a channel id,
     * and the layout, click broadcast, request code and cancel-then-notify steps are the same.
     */
    private static void showNormalNotify(Context context, Intent realIntent, String title, int notificationId){
        NotificationManager notificationManager = (NotificationManager) context.getSystemService(NOTIFICATION_SERVICE);
        NotificationCompat.Builder builder = new NotificationCompat.Builder(context);
        builder.setSmallIcon(com.synoria.worldlist.R.drawable.icon);
        builder.setTicker(title);
        builder.setOngoing(true);

        Notification notification = builder.build();
        RemoteViews remoteViews = new RemoteViews(context.getPackageName(), com.synoria.worldlist.R.layout.notification_prompt_view);
        remoteViews.setImageViewResource(com.synoria.worldlist.R.id.noti_app_icon, com.synoria.worldlist.R.drawable.icon);
        remoteViews.setTextViewText(com.synoria.worldlist.R.id.noti_content_tv, title);
        notification.contentView = remoteViews;

        Intent clickIntent = new Intent(context, ClickPushNotiReceiver.class);
        clickIntent.putExtra("realIntent", realIntent);
        clickIntent.setAction("com.synoria.push.clicked");
        int requestId = (int)(System.currentTimeMillis()&0xfffffff);
        notification.contentIntent = PendingIntent.getBroadcast(context, requestId, clickIntent, PendingIntent.FLAG_UPDATE_CURRENT);
        notification.flags = Notification.FLAG_AUTO_CANCEL;
        notificationManager.cancel(notificationId);
        notificationManager.notify(notificationId, notification);
    }

    /**
     * Rejection notices open MapActivity through a launcher-style intent instead of a broadcast.
     * The title reaches only the ticker, because the layout's views are left as inflated.
     */
    public static void addNoPassNotification(Context context, String title, int notificationId){
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
            addNoPassNotifiChannel(context, title, notificationId);
        else
            addNoPassNotifiNormal(context, title, notificationId);
    }

    @RequiresApi(api = Build.VERSION_CODES.O)
    private static void addNoPassNotifiChannel(Context context, String title, int notificationId){
        NotificationManager notificationManager = (NotificationManager) context.getSystemService(NOTIFICATION_SERVICE);
        NotificationChannel channel = new NotificationChannel("addNoPassNotifiChannel" , "addNoPassNotifiChannel", NotificationManager.IMPORTANCE_DEFAULT);
        notificationManager.createNotificationChannel(channel);
        // This builder is created from the application instance rather than the context argument;
        // the channel id must match the one just created.
        Notification.Builder builder = new Notification.Builder(SynoriaApplication.getInstance() , "addNoPassNotifiChannel");
        builder.setSmallIcon(com.synoria.worldlist.R.drawable.icon);
        builder.setTicker(title);
        builder.setOngoing(true);

        Notification notification = builder.build();
        RemoteViews remoteViews = new RemoteViews(context.getPackageName(), com.synoria.worldlist.R.layout.notification_prompt_view);
        notification.contentView = remoteViews;
        Intent intentMain = new Intent(Intent.ACTION_MAIN);
        intentMain.addCategory(Intent.CATEGORY_LAUNCHER);
        intentMain.setClass(context, MapActivity.class);
        // ACTION_MAIN with CATEGORY_LAUNCHER plus NEW_TASK and RESET_TASK_IF_NEEDED makes a tap
        // behave like opening the app from its launcher icon, bringing an existing task forward if
        // one is there.
        intentMain.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
        // Request code 0 with FLAG_UPDATE_CURRENT means every rejection notice shares one
        // PendingIntent; its intent never varies, so this has no visible effect.
        notification.contentIntent = PendingIntent.getActivity(context, 0, intentMain, PendingIntent.FLAG_UPDATE_CURRENT);
        notification.flags = Notification.FLAG_AUTO_CANCEL;
        notificationManager.notify(notificationId, notification);
    }

    /**
     * Pre-API 26 twin of addNoPassNotifiChannel: same empty layout, launcher-style click intent,
     * request code 0 and fixed caller id.
     */
    private static void addNoPassNotifiNormal(Context context, String title, int notificationId){
        NotificationManager notificationManager = (NotificationManager) context.getSystemService(NOTIFICATION_SERVICE);
        NotificationCompat.Builder builder = new NotificationCompat.Builder(context);
        builder.setSmallIcon(com.synoria.worldlist.R.drawable.icon);
        builder.setTicker(title);
        builder.setOngoing(true);

        Notification notification = builder.build();
        RemoteViews remoteViews = new RemoteViews(context.getPackageName(), com.synoria.worldlist.R.layout.notification_prompt_view);
        notification.contentView = remoteViews;
        Intent intentMain = new Intent(Intent.ACTION_MAIN);
        intentMain.addCategory(Intent.CATEGORY_LAUNCHER);
        intentMain.setClass(context, MapActivity.class);
        intentMain.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
        notification.contentIntent = PendingIntent.getActivity(context, 0, intentMain, PendingIntent.FLAG_UPDATE_CURRENT);
        notification.flags = Notification.FLAG_AUTO_CANCEL;
        notificationManager.notify(notificationId, notification);
    }

    /**
     * addr is the title and contentMsg the body. msgTypeId is stored as the record's key, userId
     * is the account whose photo and name are fetched, and ownerUserId is saved as the record's
     * owner. The API level picks the builder.
     */
    public void showNotic(String addr,String contentMsg, String action, String pushType, Intent realIntent,
                          final String msgBody, long msgTypeId, long userId, final long ownerUserId, final long time){
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
            showChanelMoreNotice(addr, contentMsg, action, pushType, realIntent, msgBody, msgTypeId, userId, ownerUserId, time);
        else
            showChanelNormalNotice(addr, contentMsg, action, pushType, realIntent, msgBody, msgTypeId, userId, ownerUserId, time);
    }

    /**
     * Saves the record first, then fetches the profile for userId, loads the avatar, fills the
     * chat layout and posts. Four outcomes lead to a notification: avatar loaded, avatar failed,
     * lookup reported failure, request failed. A non-JSON success result posts nothing.
     */
    @RequiresApi(api = Build.VERSION_CODES.O)
    private void showChanelMoreNotice(final String titleStr, final String contentMsg, final String action, final String pushType, final Intent realIntent,
                                      final String msgBody, long msgTypeId, final long userId, final long ownerUserId, final long time){
        // The caller's intent gets the payload's time before it is wrapped, so whatever handles
        // the click sees it; the caller's object is changed in place.
        realIntent.putExtra("time", time);
        NotificationManager mNotificationManager = (NotificationManager)SynoriaApplication.getInstance().getSystemService(Context.NOTIFICATION_SERVICE);
        NotificationChannel channel = new NotificationChannel("showChanelMoreNotice", "showChanelMoreNotice", NotificationManager.IMPORTANCE_DEFAULT);
        mNotificationManager.createNotificationChannel(channel);
        final Notification.Builder builder = new Notification.Builder(SynoriaApplication.getInstance(),"showChanelMoreNotice");
        builder.setSmallIcon(com.synoria.worldlist.R.drawable.icon);
        final Notification mNotification = builder.build();
        final RemoteViews contentView = new RemoteViews(context.getPackageName(), com.synoria.worldlist.R.layout.notification_chat_msg_view);
        // xUtils BitmapUtils caches under the app's photo path; login_nophoto is the image shown
        // while loading and on failure.
        final com.lidroid.xutils.BitmapUtils bitmapUtils = new com.lidroid.xutils.BitmapUtils(SynoriaApplication.getInstance(), Tools.getPhotoPath(SynoriaApplication.getInstance()));
        bitmapUtils.configDefaultLoadFailedImage(R.drawable.login_nophoto);
        bitmapUtils.configDefaultLoadingImage(R.drawable.login_nophoto);
        // Generated once and stored in the record. Only the avatar-loaded path posts under this
        // id; the three fallback paths post under a fresh random id that differs from the stored
        // one.
        int notificationId = UUID.randomUUID().hashCode();

        NotificationBean notificationBean = new NotificationBean();
        notificationBean.setMsgBody(msgBody);
        notificationBean.setMsgTypeId(msgTypeId);
        notificationBean.setTime(time);
        notificationBean.setMsgType(action);
        notificationBean.setBlank1(pushType);
        notificationBean.setNotificationId(notificationId);
        notificationBean.setUserId(ownerUserId);

        // The record is saved before the network request, so it exists whatever happens
        // afterwards, including the case where no system notification is posted.
        NotificationOperDb.getInstance().save(notificationBean);//添加本地数据库

        // op false means the request completed but the service reported failure; onFailure covers
        // transport errors. Both end in the default-avatar notification.
        HttpServicesImp.getInstance().getUserPhotoAndNameById(userId, new HttpServicesImp.HttpRequestCallBack() {
            @Override
            public void onSuccess(String result, boolean op) {
                if(op){
                    try {
                        final JSONObject jsonObject = new JSONObject(result);
                        String imgUrl = jsonObject.optString("image");
                        String nickName = jsonObject.optString("nickName");
                        // The fetched name and image refresh the local user cache only; the
                        // notification text still uses the nickname taken from the push payload.
                        Tools.updateUserInfo(userId, nickName, imgUrl);
                        // This ImageView is never attached to a window; it exists only as a target
                        // so BitmapUtils runs one of the callbacks below.
                        ImageView imageView = new ImageView(context);
                        bitmapUtils.display(imageView, imgUrl, new BitmapLoadCallBack<View>() {
                            @Override
                            public void onLoadCompleted(View container, String uri, Bitmap bitmap, BitmapDisplayConfig config, BitmapLoadFrom from) {
                                // The loaded bitmap is cropped to a circle before it goes into the
                                // layout's icon slot.
                                Bitmap roundBmp = com.synoria.utils.BitmapUtils.toRoundBitmap(bitmap);
                                contentView.setImageViewBitmap(com.synoria.worldlist.R.id.noti_app_icon,roundBmp);
                                contentView.setTextViewText(com.synoria.worldlist.R.id.noti_title_tv, titleStr);
                                contentView.setTextViewText(com.synoria.worldlist.R.id.noti_content_tv, contentMsg);
                                mNotification.contentView = contentView;
                                // OR-ing keeps any existing defaults and adds the default sound.
                                mNotification.defaults |= Notification.DEFAULT_SOUND;

                                Intent intent = new Intent(context, NoticPushReceiver.class);
                                intent.putExtra("realIntent", realIntent);
                                intent.setAction("com.synoria.noti.push");
                                // 创建PendingIntent
                                long currentTimeMillis = System.currentTimeMillis();
                                // Same 28-bit mask as in showChannelNotify, so click intents from
                                // different pushes keep separate extras unless posted in the same
                                // millisecond.
                                int requestCode = (int)(currentTimeMillis&0xfffffff);
                                PendingIntent pendingIntent = PendingIntent.getBroadcast(context, requestCode,
                                        intent, PendingIntent.FLAG_UPDATE_CURRENT);
                                mNotification.contentIntent = pendingIntent;
                                mNotification.flags = Notification.FLAG_AUTO_CANCEL;
                                mNotificationManager.notify(notificationId, mNotification);
                            }

                            @Override
                            public void onLoadFailed(View container, String uri, Drawable drawable) {
                                // On avatar failure the bundled login_nophoto image is decoded and
                                // rounded in its place, and the rest of the steps match the
                                // success path.
                                Bitmap bmp = BitmapFactory.decodeResource(SynoriaApplication.getInstance().getResources(), R.drawable.login_nophoto);
                                Bitmap roudBmp = com.synoria.utils.BitmapUtils.toRoundBitmap(bmp);
                                contentView.setImageViewBitmap(com.synoria.worldlist.R.id.noti_app_icon,roudBmp);
                                contentView.setTextViewText(com.synoria.worldlist.R.id.noti_title_tv, titleStr);
                                contentView.setTextViewText(com.synoria.worldlist.R.id.noti_content_tv, contentMsg);
                                mNotification.contentView = contentView;
                                mNotification.defaults |= Notification.DEFAULT_SOUND;

                                Intent intent = new Intent(context, NoticPushReceiver.class);
                                intent.putExtra("realIntent", realIntent);
                                intent.setAction("com.synoria.noti.push");
                                // 创建PendingIntent
                                long currentTimeMillis = System.currentTimeMillis();
                                int requestCode = (int)(currentTimeMillis&0xfffffff);
                                PendingIntent pendingIntent = PendingIntent.getBroadcast(context, requestCode,
                                        intent, PendingIntent.FLAG_UPDATE_CURRENT);
                                mNotification.contentIntent = pendingIntent;
                                mNotification.flags = Notification.FLAG_AUTO_CANCEL;
                                // A new random id rather than the stored one, so this notification
                                // and its saved record carry different ids.
                                int notifyId = UUID.randomUUID().hashCode();
                                mNotificationManager.notify(notifyId, mNotification);
                            }
                        });

                    } catch (JSONException e) {
                        // A success body that is not JSON ends here: the record is already saved,
                        // but no system notification is posted.
                        e.printStackTrace();
                    }
                } else{
                    // When op is false the request came back without usable data, and the default
                    // avatar is used without attempting an image load.
                    Bitmap bmp = BitmapFactory.decodeResource(SynoriaApplication.getInstance().getResources(), R.drawable.login_nophoto);
                    Bitmap roudBmp = com.synoria.utils.BitmapUtils.toRoundBitmap(bmp);
                    contentView.setImageViewBitmap(com.synoria.worldlist.R.id.noti_app_icon,roudBmp);
                    contentView.setTextViewText(com.synoria.worldlist.R.id.noti_title_tv, titleStr);
                    contentView.setTextViewText(com.synoria.worldlist.R.id.noti_content_tv, contentMsg);
                    mNotification.contentView = contentView;
                    mNotification.defaults |= Notification.DEFAULT_SOUND;

                    Intent intent = new Intent(context, NoticPushReceiver.class);
                    intent.putExtra("realIntent", realIntent);
                    intent.setAction("com.synoria.noti.push");
                    // 创建PendingIntent
                    long currentTimeMillis = System.currentTimeMillis();
                    int requestCode = (int)(currentTimeMillis&0xfffffff);
                    PendingIntent pendingIntent = PendingIntent.getBroadcast(context, requestCode,
                            intent, PendingIntent.FLAG_UPDATE_CURRENT);
                    mNotification.contentIntent = pendingIntent;
                    mNotification.flags = Notification.FLAG_AUTO_CANCEL;
                    int notifyId = UUID.randomUUID().hashCode();
                    mNotificationManager.notify(notifyId, mNotification);
                }

            }

            @Override
            public void onFailure(HttpException arg0, String arg1) {
                // A transport failure posts the same default-avatar notification as the op-false
                // path, under a fresh random id.
                Bitmap bmp = BitmapFactory.decodeResource(SynoriaApplication.getInstance().getResources(), R.drawable.login_nophoto);
                Bitmap roudBmp = com.synoria.utils.BitmapUtils.toRoundBitmap(bmp);
                contentView.setImageViewBitmap(com.synoria.worldlist.R.id.noti_app_icon,roudBmp);
                contentView.setTextViewText(com.synoria.worldlist.R.id.noti_title_tv, titleStr);
                contentView.setTextViewText(com.synoria.worldlist.R.id.noti_content_tv, contentMsg);
                mNotification.contentView = contentView;
                mNotification.defaults |= Notification.DEFAULT_SOUND;

                Intent intent = new Intent(context, NoticPushReceiver.class);
                intent.putExtra("realIntent", realIntent);
                intent.setAction("com.synoria.noti.push");
                // 创建PendingIntent
                long currentTimeMillis = System.currentTimeMillis();
                int requestCode = (int)(currentTimeMillis&0xfffffff);
                PendingIntent pendingIntent = PendingIntent.getBroadcast(context, requestCode,
                        intent, PendingIntent.FLAG_UPDATE_CURRENT);
                mNotification.contentIntent = pendingIntent;
                mNotification.flags = Notification.FLAG_AUTO_CANCEL;
                int notifyId = UUID.randomUUID().hashCode();
                mNotificationManager.notify(notifyId, mNotification);
            }
        });
    }

    /**
     * Pre-API 26 twin of showChanelMoreNotice. The deprecated Notification constructor sets icon,
     * ticker text and timestamp directly, and there is no channel; the record saving, lookup,
     * avatar handling and id rules are the same.
     */
    private void showChanelNormalNotice(final String titleStr, final String contentMsg, final String action, final String pushType, final Intent realIntent,
                                        final String msgBody, long msgTypeId, final long userId, final long ownerUserId, final long time){
        realIntent.putExtra("time", time);
        NotificationManager mNotificationManager = (NotificationManager) SynoriaApplication.getInstance().getSystemService(Context.NOTIFICATION_SERVICE);
        final Notification mNotification = new Notification(com.synoria.worldlist.R.drawable.icon, titleStr, System.currentTimeMillis());
        final RemoteViews contentView = new RemoteViews(context.getPackageName(), com.synoria.worldlist.R.layout.notification_chat_msg_view);
        final com.lidroid.xutils.BitmapUtils bitmapUtils = new com.lidroid.xutils.BitmapUtils(SynoriaApplication.getInstance(), Tools.getPhotoPath(SynoriaApplication.getInstance()));
        bitmapUtils.configDefaultLoadFailedImage(R.drawable.login_nophoto);
        bitmapUtils.configDefaultLoadingImage(R.drawable.login_nophoto);
        // As in the channel version, this id reaches the system only on the avatar-loaded path;
        // the fallback paths below use new random ids.
        int notificationId = UUID.randomUUID().hashCode();

        NotificationBean notificationBean = new NotificationBean();
        notificationBean.setMsgBody(msgBody);
        notificationBean.setMsgTypeId(msgTypeId);
        notificationBean.setTime(time);
        notificationBean.setMsgType(action);
        notificationBean.setBlank1(pushType);
        notificationBean.setNotificationId(notificationId);
        notificationBean.setUserId(ownerUserId);

        // Saved before the lookup, so the record survives any later failure.
        NotificationOperDb.getInstance().save(notificationBean);//添加本地数据库

        HttpServicesImp.getInstance().getUserPhotoAndNameById(userId, new HttpServicesImp.HttpRequestCallBack() {
            @Override
            public void onSuccess(String result, boolean op) {
                if(op){
                    try {
                        final JSONObject jsonObject = new JSONObject(result);
                        String imgUrl = jsonObject.optString("image");
                        String nickName = jsonObject.optString("nickName");
                        // Only the local cache gets the fetched name; the body text stays the one
                        // built from the payload.
                        Tools.updateUserInfo(userId, nickName, imgUrl);
                        ImageView imageView = new ImageView(context);
                        bitmapUtils.display(imageView, imgUrl, new BitmapLoadCallBack<View>() {
                            @Override
                            public void onLoadCompleted(View container, String uri, Bitmap bitmap, BitmapDisplayConfig config, BitmapLoadFrom from) {
                                Bitmap roundBmp = com.synoria.utils.BitmapUtils.toRoundBitmap(bitmap);
                                contentView.setImageViewBitmap(com.synoria.worldlist.R.id.noti_app_icon,roundBmp);
                                contentView.setTextViewText(com.synoria.worldlist.R.id.noti_title_tv, titleStr);
                                contentView.setTextViewText(com.synoria.worldlist.R.id.noti_content_tv, contentMsg);
                                mNotification.contentView = contentView;
                                mNotification.defaults |= Notification.DEFAULT_SOUND;

                                Intent intent = new Intent(context, NoticPushReceiver.class);
                                intent.putExtra("realIntent", realIntent);
                                intent.setAction("com.synoria.noti.push");
                                // 创建PendingIntent
                                long currentTimeMillis = System.currentTimeMillis();
                                int requestCode = (int)(currentTimeMillis&0xfffffff);
                                PendingIntent pendingIntent = PendingIntent.getBroadcast(context, requestCode,
                                        intent, PendingIntent.FLAG_UPDATE_CURRENT);
                                mNotification.contentIntent = pendingIntent;
                                mNotification.flags = Notification.FLAG_AUTO_CANCEL;
                                // The stored record id and the posted id match only on this path.
                                mNotificationManager.notify(notificationId, mNotification);
                            }

                            @Override
                            public void onLoadFailed(View container, String uri, Drawable drawable) {
                                Bitmap bmp = BitmapFactory.decodeResource(SynoriaApplication.getInstance().getResources(), R.drawable.login_nophoto);
                                Bitmap roudBmp = com.synoria.utils.BitmapUtils.toRoundBitmap(bmp);
                                contentView.setImageViewBitmap(com.synoria.worldlist.R.id.noti_app_icon,roudBmp);
                                contentView.setTextViewText(com.synoria.worldlist.R.id.noti_title_tv, titleStr);
                                contentView.setTextViewText(com.synoria.worldlist.R.id.noti_content_tv, contentMsg);
                                mNotification.contentView = contentView;
                                mNotification.defaults |= Notification.DEFAULT_SOUND;

                                Intent intent = new Intent(context, NoticPushReceiver.class);
                                intent.putExtra("realIntent", realIntent);
                                intent.setAction("com.synoria.noti.push");
                                // 创建PendingIntent
                                long currentTimeMillis = System.currentTimeMillis();
                                int requestCode = (int)(currentTimeMillis&0xfffffff);
                                PendingIntent pendingIntent = PendingIntent.getBroadcast(context, requestCode,
                                        intent, PendingIntent.FLAG_UPDATE_CURRENT);
                                mNotification.contentIntent = pendingIntent;
                                mNotification.flags = Notification.FLAG_AUTO_CANCEL;
                                int notifyId = UUID.randomUUID().hashCode();
                                // Fresh random id; the record saved earlier keeps the other one.
                                mNotificationManager.notify(notifyId, mNotification);
                            }
                        });

                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                } else{
                    Bitmap bmp = BitmapFactory.decodeResource(SynoriaApplication.getInstance().getResources(), R.drawable.login_nophoto);
                    Bitmap roudBmp = com.synoria.utils.BitmapUtils.toRoundBitmap(bmp);
                    contentView.setImageViewBitmap(com.synoria.worldlist.R.id.noti_app_icon,roudBmp);
                    contentView.setTextViewText(com.synoria.worldlist.R.id.noti_title_tv, titleStr);
                    contentView.setTextViewText(com.synoria.worldlist.R.id.noti_content_tv, contentMsg);
                    mNotification.contentView = contentView;
                    mNotification.defaults |= Notification.DEFAULT_SOUND;

                    Intent intent = new Intent(context, NoticPushReceiver.class);
                    intent.putExtra("realIntent", realIntent);
                    intent.setAction("com.synoria.noti.push");
                    // 创建PendingIntent
                    long currentTimeMillis = System.currentTimeMillis();
                    int requestCode = (int)(currentTimeMillis&0xfffffff);
                    PendingIntent pendingIntent = PendingIntent.getBroadcast(context, requestCode,
                            intent, PendingIntent.FLAG_UPDATE_CURRENT);
                    mNotification.contentIntent = pendingIntent;
                    mNotification.flags = Notification.FLAG_AUTO_CANCEL;
                    int notifyId = UUID.randomUUID().hashCode();
                    // op false: default avatar, no image load, new random id.
                    mNotificationManager.notify(notifyId, mNotification);
                }

            }

            @Override
            public void onFailure(HttpException arg0, String arg1) {
                Bitmap bmp = BitmapFactory.decodeResource(SynoriaApplication.getInstance().getResources(), R.drawable.login_nophoto);
                Bitmap roudBmp = com.synoria.utils.BitmapUtils.toRoundBitmap(bmp);
                contentView.setImageViewBitmap(com.synoria.worldlist.R.id.noti_app_icon,roudBmp);
                contentView.setTextViewText(com.synoria.worldlist.R.id.noti_title_tv, titleStr);
                contentView.setTextViewText(com.synoria.worldlist.R.id.noti_content_tv, contentMsg);
                mNotification.contentView = contentView;
                mNotification.defaults |= Notification.DEFAULT_SOUND;

                Intent intent = new Intent(context, NoticPushReceiver.class);
                intent.putExtra("realIntent", realIntent);
                intent.setAction("com.synoria.noti.push");
                // 创建PendingIntent
                long currentTimeMillis = System.currentTimeMillis();
                int requestCode = (int)(currentTimeMillis&0xfffffff);
                PendingIntent pendingIntent = PendingIntent.getBroadcast(context, requestCode,
                        intent, PendingIntent.FLAG_UPDATE_CURRENT);
                mNotification.contentIntent = pendingIntent;
                mNotification.flags = Notification.FLAG_AUTO_CANCEL;
                int notifyId = UUID.randomUUID().hashCode();
                // Transport failure: same default-avatar notification under a new random id.
                mNotificationManager.notify(notifyId, mNotification);
            }
        });
    }

    /**
     * Handles sharing pushes: it builds text from the "json" extra and posts straight away, with
     * no saved record and no profile request. The API level picks the builder.
     */
    public void showNotic(final Intent realIntent){
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
            showChannelNotice(realIntent);
        else
            showNormalNotice(realIntent);
    }

    @RequiresApi(api = Build.VERSION_CODES.O)
    private void showChannelNotice(final Intent realIntent){
        // The title is the fixed sBoobuz string; only the body depends on the payload.
        String title = SynoriaApplication.getInstance().getString(R.string.sBoobuz);
        String content = "";
        String json = realIntent.getStringExtra("json");
        try {
            JSONObject jsonObject = new JSONObject(json);
            // getString throws when "sharingName" or "msgType" is missing, unlike the opt methods
            // used elsewhere; the catch below then prints the error and nothing is posted.
            String sharingName = jsonObject.getString("sharingName");
            String msgType = jsonObject.getString("msgType");
            // Any msgType other than "sharing_sold" gets the confirmed text, so the two calling
            // branches are the only ones that pick the text.
            if(msgType.equals("sharing_sold")){
                content = Tools.formateString(R.string.sNF_SharingPurchased, new Object[]{sharingName});
            }else{
                content = Tools.formateString(R.string.sNF_SharingConfirmed, new Object[]{sharingName});
            }
            NotificationManager mNotificationManager = (NotificationManager)SynoriaApplication.getInstance().getSystemService(Context.NOTIFICATION_SERVICE);
            NotificationChannel channel = new NotificationChannel("DealPushMsgService" , "DealPushMsgService", NotificationManager.IMPORTANCE_DEFAULT);
            mNotificationManager.createNotificationChannel(channel);
            Notification.Builder builder = new Notification.Builder(SynoriaApplication.getInstance() , "DealPushMsgService");
            builder.setSmallIcon(com.synoria.worldlist.R.drawable.icon);
            final Notification mNotification = builder.build();
            // A random id per push, so each sharing notification stands alone rather than
            // replacing an earlier one.
            int notifyId = UUID.randomUUID().hashCode();
            // The prompt layout is used, but only its title and body text are set; the icon view
            // keeps whatever the layout defines.
            final RemoteViews contentView = new RemoteViews(context.getPackageName(), com.synoria.worldlist.R.layout.notification_prompt_view);
            contentView.setTextViewText(com.synoria.worldlist.R.id.noti_title_tv, title);
            contentView.setTextViewText(com.synoria.worldlist.R.id.noti_content_tv, content);
            mNotification.contentView = contentView;
            mNotification.defaults |= Notification.DEFAULT_SOUND ;

            Intent intent = new Intent(context, NoticPushReceiver.class);
            intent.setAction("com.synoria.noti.push");
            intent.putExtra("realIntent", realIntent);
            // 创建PendingIntent
            long currentTimeMillis = System.currentTimeMillis();
            int requestCode = (int)(currentTimeMillis&0xfffffff);
            PendingIntent pendingIntent = PendingIntent.getBroadcast(context, requestCode,
                    intent, PendingIntent.FLAG_UPDATE_CURRENT);
            mNotification.contentIntent = pendingIntent;
            mNotification.flags = Notification.FLAG_AUTO_CANCEL;
            mNotificationManager.notify(notifyId, mNotification);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Pre-API 26 twin of showChannelNotice, using the deprecated constructor with the sBoobuz
     * title as ticker; parsing, text choice, click broadcast and random id are the same.
     */
    private void showNormalNotice(final Intent realIntent){
        String title = SynoriaApplication.getInstance().getString(R.string.sBoobuz);
        String content = "";
        String json = realIntent.getStringExtra("json");
        try {
            JSONObject jsonObject = new JSONObject(json);
            String sharingName = jsonObject.getString("sharingName");
            String msgType = jsonObject.getString("msgType");
            if(msgType.equals("sharing_sold")){
                content = Tools.formateString(R.string.sNF_SharingPurchased, new Object[]{sharingName});
            }else{
                content = Tools.formateString(R.string.sNF_SharingConfirmed, new Object[]{sharingName});
            }
            NotificationManager mNotificationManager = (NotificationManager)SynoriaApplication.getInstance().getSystemService(Context.NOTIFICATION_SERVICE);
            Notification mNotification = new Notification(com.synoria.worldlist.R.drawable.icon, title, System.currentTimeMillis());
            int notifyId = UUID.randomUUID().hashCode();
            final RemoteViews contentView = new RemoteViews(context.getPackageName(), com.synoria.worldlist.R.layout.notification_prompt_view);
            contentView.setTextViewText(com.synoria.worldlist.R.id.noti_title_tv, title);
            contentView.setTextViewText(com.synoria.worldlist.R.id.noti_content_tv, content);
            mNotification.contentView = contentView;
            mNotification.defaults |= Notification.DEFAULT_SOUND ;

            Intent intent = new Intent(context, NoticPushReceiver.class);
            intent.setAction("com.synoria.noti.push");
            intent.putExtra("realIntent", realIntent);
            // 创建PendingIntent
            long currentTimeMillis = System.currentTimeMillis();
            int requestCode = (int)(currentTimeMillis&0xfffffff);
            PendingIntent pendingIntent = PendingIntent.getBroadcast(context, requestCode,
                    intent, PendingIntent.FLAG_UPDATE_CURRENT);
            mNotification.contentIntent = pendingIntent;
            mNotification.flags = Notification.FLAG_AUTO_CANCEL;
            mNotificationManager.notify(notifyId, mNotification);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Maps payload codes to small ints: "0000" gives 0, "0011" gives 1, "0010" gives 2, "0012"
     * gives 3, "0013" gives 4, "0014" gives 5, "0015" gives 6, anything else -1. The caller passes
     * optString output, which is never null.
     */
    public int msgType2Int(String msgType){
        if(msgType.equals("0000")){
            return 0;
        }else if(msgType.equals("0011")){
            return 1;
        }else if(msgType.equals("0010")){
            return 2;
        }else if(msgType.equals("0012")){
            return 3;
        }else if(msgType.equals("0013")){
            return 4;
        }else if(msgType.equals("0014")){
            return 5;
        }else if(msgType.equals("0015")){
            return 6;
        }
        // -1 is non-zero, so onStartCommand routes unknown codes to the order lookup rather than
        // the certification branch.
        return -1;
    }


    /**
     * Scans the XML with a pull parser and parses each "message" start tag with smack's
     * PacketParserUtils. The packet from the last successful parse is returned, or null when none
     * parsed.
     */
    public Packet xmlToMessage(String xml) {
        XmlPullParser parser = Xml.newPullParser();
        Packet packet = null;
        try {
            parser.setInput(new StringReader(xml));
            int eventType = parser.getEventType();
            do {
                if (eventType == XmlPullParser.START_TAG) {
                    String tagName = parser.getName();
                    // A later message element overwrites packet, so with two stanzas the second is
                    // the one returned.
                    if (tagName.equals("message")) {
                        try {
                            // When parsing one element throws, packet keeps its earlier value,
                            // which may be null.
                            packet = PacketParserUtils.parseMessage(parser);
                        } catch (Exception e) {
                            // a malformed message stanza is skipped
                        }
                    }
                }
                try {
                    eventType = parser.next();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            } while (eventType != XmlPullParser.END_DOCUMENT);
        } catch (XmlPullParserException e) {
            e.printStackTrace();
        }
        return packet;
    }

    /**
     * A new Gson instance per call maps the JSON onto Message by field name; keys with no matching
     * field are ignored, and fields absent from the JSON keep their defaults.
     */
    public Message parseMessage(String json){
        Gson gson = new Gson();
        return gson.fromJson(json, Message.class);
    }
}
