/*
 * Processes each incoming instant-message JSON string. It parses the string and sends a receipt
 * for its id to the server. Only inside the receipt callback does it write message, conversation
 * and contact changes to the local database and broadcast them. The message type picks the branch:
 * friend-request steps, group events, contact deletion, message deletion by clientid, permission
 * updates and live location sharing; every other type is stored and then either opens the chat
 * screen or raises a notification. getTextMsg turns a message into its preview text, and the
 * notification path runs dealNotification, then showNotice, then one of two builders chosen by API
 * level, each posting only after the avatar image loads or fails. State is shared through the
 * static mNotification field, the last-notification time kept in SettingUtil and the
 * location-sharing fields on SynoriaApplication.
 */
package com.synoria.im.util;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.support.annotation.RequiresApi;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.RemoteViews;

import com.synoria.buz.login.activitys.LoginActivity;
import com.synoria.chat.logic.ChatLogic;
import com.synoria.chat.receivers.ClickChatNotificationReciver;
import com.synoria.im.activity.ImTabChatActivity;
import com.synoria.im.baseutil.BaseChatMsgBeanUtil;
import com.synoria.im.baseutil.BaseContactUtil;
import com.synoria.im.dbutil.ImDb;
import com.synoria.im.tablebean.BaseChatMsgBean;
import com.synoria.im.tablebean.BaseContactBean;
import com.synoria.im.tablebean.ConversationBean;
import com.synoria.im.tablebean.GroupMemberBean;
import com.synoria.map.WelcomePageActivity;
import com.synoria.taxi.logic.PositionLogic;
import com.synoria.utils.ActivityUtils;
import com.synoria.utils.Debuglog;
import com.synoria.utils.SynoriaApplication;
import com.synoria.utils.SettingUtil;
import com.synoria.utils.Tools;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.lidroid.xutils.BitmapUtils;
import com.lidroid.xutils.bitmap.BitmapDisplayConfig;
import com.lidroid.xutils.bitmap.callback.BitmapLoadCallBack;
import com.lidroid.xutils.bitmap.callback.BitmapLoadFrom;
import com.login.R;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * All members are static, and the methods that need the app context or the current user id reach
 * them through the SynoriaApplication and SettingUtil singletons rather than through parameters.
 */
public class ParseImMessageLogic {

    /**
     * Holds the notification most recently built by showChannelNotify or showNormalNotify; each
     * call overwrites it, and the image callbacks post their own local reference to that same
     * object, so the field only points at the newest one.
     */
    private static Notification mNotification;

    /**
     * Entry point for one received message: content is the raw JSON text, and pushtype decides, by
     * the exact value "push", whether to open the chat screen directly or to go through the
     * notification path. Nothing is stored until the receipt for the message id succeeds.
     */
    public static void dealChatMeg(final String content, final String pushtype) {
        Debuglog.i("websocket", "dealChatMeg" + content);
        JSONObject contentObject;
        // Malformed JSON is logged and dropped here, before any receipt is sent, so an unparsable
        // message is neither acknowledged nor stored.
        try {
            contentObject = new JSONObject(content);
        } catch (JSONException e) {
            e.printStackTrace();
            contentObject = null;
        }
        if (contentObject == null) {
            return;
        }
        final JSONObject finalJsonObject = contentObject;
        // The receipt call takes a callback, and all local work runs inside it, reusing the
        // already parsed object for ctype and type and the raw string for the Gson mapping below.
        ChatHttpImp.receiptMessage(finalJsonObject.optString("id"), new ChatHttpImp.ChatCallback() {
            // Does any work only when the receipt call reports success with b true; with b false
            // the message is ignored completely.
            @RequiresApi(api = Build.VERSION_CODES.N)
            @Override
            public void onSuccess(Object object, boolean b) {
                if (!b) return;
                int ctype = finalJsonObject.optInt("ctype");
                int type = finalJsonObject.optInt("type");

                // The same JSON is mapped a second time into a bean, and isSend and isReaded are
                // forced to false so the stored row counts as an incoming, unread message whatever
                // the payload carried.
                BaseChatMsgBean chatMsgBean = new Gson().fromJson(content, BaseChatMsgBean.class);
                chatMsgBean.isSend = false;
                chatMsgBean.isReaded = false;

                // Conversation row built alongside the message; its rid, together with ctype, is
                // the key every branch below uses to insert the conversation or refresh its time.
                ConversationBean conversationBean = new ConversationBean();
                conversationBean.ctype = ctype;
                conversationBean.type = type;
                // The conversation partner depends on ctype: the sender for ctype 1, the recipient
                // id for ctype 2 or 3. Example: ctype 1 from 42 to 7 gives rid 42; ctype 2 from 42
                // to 900 gives rid 900. Any other ctype leaves rid as the bean already had it.
                if (chatMsgBean.ctype == 1) {
                    conversationBean.rid = chatMsgBean.fromId;
                } else if (chatMsgBean.ctype == 2
                        || chatMsgBean.ctype == 3) {
                    conversationBean.rid = chatMsgBean.toId;
                }
                conversationBean.selfId = SettingUtil.getInstance().getUserId();
                conversationBean.uptime = chatMsgBean.ct;
                //回话的最后的消息
                conversationBean.content = getTextMsg(chatMsgBean);
                //添加好友相关的操作

                if (isFriendApplyOper(type)) {

                    if (type == 110) {//好友关注请求
                        // An incoming request is kept in the invitation table with relation 0, not
                        // as a contact; no chat message or conversation is written for it, only
                        // two broadcasts, one of them carrying the sender id.
                        BaseContactBean bean = new BaseContactBean();
                        bean.relation = 0;
                        bean.image = chatMsgBean.image;
                        bean.name = chatMsgBean.nickName;
                        bean.rid = chatMsgBean.fromId;
                        bean.ctype = 1;
                        //添加到邀请表
                        ImDb.insertInvitedFriendBean(bean);

                        Intent intent = new Intent();
                        intent.setAction("db.chat.action.unread.msg");
                        SynoriaApplication.getInstance().sendBroadcast(intent);
                        Intent changeintent = new Intent();
                        changeintent.setAction("action.add.friend.change");
                        changeintent.putExtra("userId", chatMsgBean.fromId);
                        SynoriaApplication.getInstance().sendBroadcast(changeintent);

                    } else if (type == 111) {//好友被拒绝
                        // A refusal only removes the pending invitation for the sender and tells
                        // listeners which user id it came from.
                        ImDb.delInvitedFriendBean(chatMsgBean.fromId);
                        Intent intent = new Intent();
                        intent.setAction("action.refuse.become.friend");
                        intent.putExtra("userId", chatMsgBean.fromId);
                        SynoriaApplication.getInstance().sendBroadcast(intent);
                    } else if (type == 112) {//同意添加好友
                        // Acceptance has two cases. If someone else sent it, that user is saved as
                        // a contact with relation 3. If the sender is the current user, the ids
                        // are swapped so the message is stored as coming from the other user,
                        // already read, with empty name and image. Example: fromId 7 (self), toId
                        // 42 becomes fromId 42, toId 7 and rid 42.
                        long fromuserId = chatMsgBean.fromId;//同意添加好友或者被拒绝的用户id
                        long touserId = chatMsgBean.toId;
                        if (fromuserId != SettingUtil.getInstance().getUserId()) {//同意添加好友或被拒绝的不是自己
                            BaseContactBean bean = new BaseContactBean();
                            bean.selfId = SettingUtil.getInstance().getUserId();
                            bean.ctype = 1;
                            bean.rid = chatMsgBean.fromId;
                            bean.image = chatMsgBean.image;
                            bean.name = chatMsgBean.nickName;
                            bean.relation = 3;
                            //更新至联系人表
                            ImDb.insertContact(bean);
                            //通知联系人列表刷新，通知会话列表刷新
                            Intent intent = new Intent();
                            intent.setAction("action.agree.become.friend");
                            intent.putExtra("userId", chatMsgBean.fromId);
                            SynoriaApplication.getInstance().sendBroadcast(intent);
                        }
                        if (fromuserId == SettingUtil.getInstance().getUserId()) {//当前用户同意添加好友或者被拒绝
                            chatMsgBean.fromId = touserId;
                            chatMsgBean.toId = fromuserId;
                            chatMsgBean.isSend = false;
                            chatMsgBean.nickName = "";
                            chatMsgBean.image = "";
                            chatMsgBean.isReaded = true;
                            conversationBean.rid = touserId;
                        }

                        // The message is stored in both cases; the conversation is inserted only
                        // when isExistConversion finds none for rid and ctype, otherwise just its
                        // time is refreshed.
                        BaseChatMsgBeanUtil.getInstance().insertAcceptChatMsg(chatMsgBean);

                        //没有会话则存会话表
                        if (!ImDb.isExistConversion(conversationBean.rid, chatMsgBean.ctype)) {
                            ImDb.insertConversation(conversationBean);
                        } else {
                            ImDb.updateConversationTime(conversationBean);
                        }

                        Intent intent = new Intent();
                        intent.setAction("db.chat.action.unread.msg");//发送广播通知有未读消息
                        SynoriaApplication.getInstance().sendBroadcast(intent);
                    }
                } else if (type == 100) {
                    // Refreshes contacts, stores the message, then reads the group name and image
                    // from the JSON object inside content; if content is not such an object those
                    // two fields stay unset but the conversation is still written.
                    BaseContactUtil.getInstance().getContact(null);
                    BaseChatMsgBeanUtil.getInstance().insertAcceptChatMsg(chatMsgBean);
                    String msgContent = chatMsgBean.content;//收到的json

                    JSONObject jsonObject = null;//是群聊时候的json
                    try {
                        jsonObject = new JSONObject(msgContent);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    if (jsonObject != null) {
                        conversationBean.nickName = jsonObject.optString("name");
                        conversationBean.image = jsonObject.optString("image");
                    }

                    if (!ImDb.isExistConversion(conversationBean.rid, chatMsgBean.ctype)) {
                        ImDb.insertConversation(conversationBean);
                    } else {
                        ImDb.updateConversationTime(conversationBean);
                    }
                } else if (type == 101) {//进入群聊
                    BaseContactUtil.getInstance().getContact(null);

                    try {
                        String msgContent = chatMsgBean.content;
                        // For this type content is a JSON array, and only its first element
                        // supplies groupName and groupImage; an empty array or a parse error
                        // leaves them unset, and the message and conversation are still saved.
                        JSONArray array = new JSONArray(msgContent);//收到的json
                        if (array.length() > 0) {
                            JSONObject jsonObject = array.getJSONObject(0);//是群聊时候的json
                            BaseContactBean bean = new BaseContactBean();
                            conversationBean.nickName = jsonObject.optString("groupName");
                            conversationBean.image = jsonObject.optString("groupImage");
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    BaseChatMsgBeanUtil.getInstance().insertAcceptChatMsg(chatMsgBean);
                    if (!ImDb.isExistConversion(conversationBean.rid, chatMsgBean.ctype)) {
                        ImDb.insertConversation(conversationBean);
                    } else {
                        ImDb.updateConversationTime(conversationBean);
                    }
                } else if (type == 102) {
                    //不处理
                } else if (type == 103) {
                    //不处理
                } else if (type == 113) {//删除好友

                    // Removes the sender from contacts with ctype 1; no message or conversation is
                    // stored for this type.
                    ImDb.delContact(chatMsgBean.fromId, 1);

                } else if (type == 105) {//更新群名字

                    // Content is parsed first, but the rename runs only after the message and
                    // conversation are written and only when content is a JSON object; the new
                    // name and the group id both come from content, not from the message ids.
                    String msgContent = chatMsgBean.content;
                    JSONObject jsonObject = null;
                    try {
                        jsonObject = new JSONObject(msgContent);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    BaseChatMsgBeanUtil.getInstance().insertAcceptChatMsg(chatMsgBean);
                    if (!ImDb.isExistConversion(conversationBean.rid, chatMsgBean.ctype)) {
                        ImDb.insertConversation(conversationBean);
                    } else {
                        ImDb.updateConversationTime(conversationBean);
                    }

                    if (jsonObject != null) {
                        ImDb.updateSessionGroupName(jsonObject.optString("name"), jsonObject.optLong("id"), chatMsgBean.ctype);
                        ImDb.updateGroupName(jsonObject.optString("name"), jsonObject.optLong("id"), chatMsgBean.ctype);
                    }

                } else if (type == 11) {
                    // The earlier message with this clientid is removed and this one is not
                    // stored; listeners get the bean with operation_type 2 and isSetSelected
                    // false.
                    ImDb.delChatMsgByIdNoRefresh(chatMsgBean.clientid);
                    Intent intent = new Intent();
                    intent.putExtra("isSetSelected", false);
                    intent.putExtra("chatMsgBean", chatMsgBean);
                    intent.putExtra("operation_type", 2);
                    intent.setAction("db.chat.action.msg");
                    SynoriaApplication.getInstance().sendBroadcast(intent);
                } else if (type == 15) {
                    // Stores content as a permission value for the conversation partner; no
                    // message, conversation or notification follows.
                    ImDb.updateToMePermission(conversationBean.rid, chatMsgBean.content);

                } else {
                    // Location-share messages change shared app state, then fall through to the
                    // common store-and-notify path. Content "real_time_location_end" stops
                    // sharing; "real_time_location_confirm" and any other value add the sender.
                    if(type == 12) {    //位置消息
                        // Ending cancels the shared timer, stops the navigation-side share only
                        // when the nav system is initialised, and drops the sender from userIds
                        // before broadcasting.
                        if(chatMsgBean.content.equals("real_time_location_end")) {
                            conversationBean.content = SynoriaApplication.getInstance().getString(R.string.sChatShareLocationEnded);
                            if(SynoriaApplication.timer != null) {
                                SynoriaApplication.timer.cancel();
                            }
                            if(com.synoria.utils.Constant.bInitNavSystem){
                                PositionLogic.stopChatShareLocation(chatMsgBean.fromId);
                            }
                            SynoriaApplication.userIds.remove(Long.valueOf(chatMsgBean.fromId));
                            Intent intent = new Intent("real_time_loc_userid");
                            SynoriaApplication.getInstance().getApplicationContext().sendBroadcast(intent);
                        } else if(chatMsgBean.content.equals("real_time_location_confirm")) {
                            conversationBean.content = SynoriaApplication.getInstance().getString(R.string.sChatLocationSharing);
                            // The sender joins only when no share target is set (realTimeLocId 0)
                            // or the target is this conversation; the id is added at most once,
                            // and the shared timer is replaced by the one getUserPoint returns for
                            // the whole list.
                            if(SynoriaApplication.realTimeLocId == 0 || SynoriaApplication.realTimeLocId == conversationBean.rid){
                                if(!SynoriaApplication.userIds.contains(chatMsgBean.fromId)) {
                                    SynoriaApplication.userIds.add(chatMsgBean.fromId);
                                }
                                SynoriaApplication.timer = ChatLogic.getInstance().getUserPoint(SynoriaApplication.userIds);
                                Intent intent = new Intent("real_time_loc_userid");
                                SynoriaApplication.getInstance().getApplicationContext().sendBroadcast(intent);
                            }
                        }else {
                            // Handled the same way as the confirm case, so a start message or any
                            // unrecognised content also enrols the sender.
                            conversationBean.content = SynoriaApplication.getInstance().getString(R.string.sChatLocationSharing);
                            if(SynoriaApplication.realTimeLocId == 0 || SynoriaApplication.realTimeLocId == conversationBean.rid){
                                if(!SynoriaApplication.userIds.contains(chatMsgBean.fromId)) {
                                    SynoriaApplication.userIds.add(chatMsgBean.fromId);
                                }
                                SynoriaApplication.timer = ChatLogic.getInstance().getUserPoint(SynoriaApplication.userIds);
                                Intent intent = new Intent("real_time_loc_userid");
                                SynoriaApplication.getInstance().getApplicationContext().sendBroadcast(intent);
                            }
                        }
                    }
                    //发接收消息到本地数据库
                    BaseChatMsgBeanUtil.getInstance().insertAcceptChatMsg(chatMsgBean);

                    //单人会话更新昵称和头像
                    if (conversationBean.ctype == 1) {
                        conversationBean.nickName = chatMsgBean.nickName;
                        conversationBean.image = chatMsgBean.image;
                        ImDb.insertOrUpdateConversation(conversationBean);
                    } else {
                        //没有会话则存会话表
                        if (!ImDb.isExistConversion(conversationBean.rid, chatMsgBean.ctype)) {
                            ImDb.insertConversation(conversationBean);
                        } else {
                            ImDb.updateConversationTime(conversationBean);
                        }
                    }

                    // With "push" no system notification is built. If no chat activity exists, the
                    // chat screen for this conversation is opened, or the login screen when the
                    // user id is not above 0; if one exists, a broadcast hands the conversation to
                    // it.
                    if (pushtype.equals("push")) {//推送通知
                        String topActivity=WelcomePageActivity.class.getName();//主界面
                        if(!ActivityUtils.isExitChatActivity()){
                            // The activity stack is cleared only when the main page is not on top
                            // and no navigation activity exists, so a running navigation screen is
                            // kept.
                            if(!Tools.isInStackTop(SynoriaApplication.getInstance(),topActivity)&&!ActivityUtils.isExitNavActivity()){
                                ActivityUtils.clearAllExcepterSynoria();
                            }
                            Intent intent = new Intent(SynoriaApplication.getInstance(),ImTabChatActivity.class);
                            intent.putExtra("rid", conversationBean.rid);//目标ID
                            intent.putExtra("ctype", conversationBean.ctype);
                            intent.putExtra("isFromNavi", ActivityUtils.isExitNavActivity());
                            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            if (SettingUtil.getInstance().getUserId() > 0) {
                                SynoriaApplication.getInstance().startActivity(intent);
                            } else {
                                Intent loginIntent = new Intent(SynoriaApplication.getInstance(), LoginActivity.class);
                                loginIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                SynoriaApplication.getInstance().startActivity(loginIntent);
                            }
                        }else {//聊天界面
                            Intent intent = new Intent();
                            intent.putExtra("ConversionBean", conversationBean);
                            intent.setAction("action.show.chat.notification");
                            SynoriaApplication.getInstance().sendBroadcast(intent);
                        }
                        // Recorded here too, so a following non-push message within 5 seconds
                        // comes without sound.
                        SettingUtil.getInstance().setLastShowChatNotiTime(System.currentTimeMillis());
                    } else {//显示通知栏
                        // Sound and vibration are asked for only if more than 5000 ms passed since
                        // the last shown message. Example: last 10000, now 13000 gives 3000,
                        // silent; now 16000 gives 6000, with sound. The time is updated after
                        // every message, so a stream spaced under 5 seconds stays silent.
                        long cu = System.currentTimeMillis();
                        long l = SettingUtil.getInstance().getLastShowChatNotiTime();
                        if (cu - l > 5000) {//大于5秒才显示声音、震动
                            dealNotification(true, conversationBean, true);
                        } else {
                            ParseImMessageLogic.dealNotification(true, conversationBean, false);
                        }
                        SettingUtil.getInstance().setLastShowChatNotiTime(System.currentTimeMillis());
                    }
                }
            }

            // A failed receipt is ignored, so the message is neither stored nor shown.
            @Override
            public void onFailure(Exception e, String s) {

            }
        });
    }

    /**
     * With isNeedNotifience false nothing happens. A system notification is shown when the app is
     * not running, is in the background, or has no chat activity; otherwise the conversation goes
     * out as a broadcast for the chat screen to display.
     */
    @RequiresApi(api = Build.VERSION_CODES.N)
    public static void dealNotification(boolean isNeedNotifience, ConversationBean conversationBean, boolean sound) {
        if (isNeedNotifience) {
            boolean isApplicationRunning = Tools.isAppRunning(SynoriaApplication.getInstance());
            if (!isApplicationRunning || SynoriaApplication.isBackgroud) {//应用未运行或处于后台
                //显示通知
                showNotice(conversationBean, sound);
            } else {
                if (!ActivityUtils.isExitChatActivity()) {//不在聊天主界面
                    //显示通知
                    showNotice(conversationBean, sound);
                } else {
                    Intent intent = new Intent();
                    intent.putExtra("ConversionBean", conversationBean);
                    intent.setAction("action.show.chat.notification");
                    SynoriaApplication.getInstance().sendBroadcast(intent);
                }
            }
        }
    }

    /**
     * Android 8.0 (API 26) and later need a notification channel, so those versions use the
     * channel builder and older ones the legacy constructor.
     */
    public static void showNotice(ConversationBean conversationBean, boolean sound) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            showChannelNotify(conversationBean, sound);
        } else {
            showNormalNotify(conversationBean, sound);
        }
    }

    @RequiresApi(api = Build.VERSION_CODES.O)
    public static void showChannelNotify(final ConversationBean conversationBean, boolean sound) {
        String channelId, channelName;
        // Loader for the avatar, with a person placeholder for ctype 1 and a group icon for any
        // other ctype.
        BitmapUtils bmUtils = new BitmapUtils(SynoriaApplication.getInstance(), Tools.getPhotoPath(SynoriaApplication.getInstance()));
        if (conversationBean.ctype == 1) {
            channelId = "ChatLogic";
            channelName = "ChatLogic";
            bmUtils.configDefaultLoadFailedImage(R.drawable.login_nophoto);
            bmUtils.configDefaultLoadingImage(R.drawable.login_nophoto);
        } else {
            channelId = "MultiChatLogic";
            channelName = "MultiChatLogic";
            bmUtils.configDefaultLoadFailedImage(com.synoria.worldlist.R.drawable.em_groups_icon);
            bmUtils.configDefaultLoadingImage(com.synoria.worldlist.R.drawable.em_groups_icon);
        }
        final NotificationManager mNotificationManager = (NotificationManager) SynoriaApplication.getInstance().getSystemService(Context.NOTIFICATION_SERVICE);
        // Calling createNotificationChannel with an id that already exists does not add a second
        // channel, so there is one channel for ctype 1 and one shared by every other ctype.
        NotificationChannel mChannel = new NotificationChannel(channelId, channelName, NotificationManager.IMPORTANCE_DEFAULT);
        mNotificationManager.createNotificationChannel(mChannel);

        //创建一个通知建造器
        Notification.Builder builder = new Notification.Builder(SynoriaApplication.getInstance(), channelId);
        builder.setSmallIcon(com.synoria.worldlist.R.drawable.icon);
        final RemoteViews contentView = new RemoteViews(SynoriaApplication.getInstance().getPackageName(), com.synoria.worldlist.R.layout.notification_chat_msg_view);
        if (conversationBean.ctype == 1) {
            contentView.setImageViewResource(com.synoria.worldlist.R.id.noti_app_icon, R.drawable.login_nophoto);
        } else {
            contentView.setImageViewResource(com.synoria.worldlist.R.id.noti_app_icon, com.synoria.worldlist.R.drawable.em_groups_icon);
        }
        String title;
        // ctype 3 uses the call-center room name when a room bean exists and falls back to the
        // conversation name otherwise.
        if (conversationBean.ctype == 3) {
            BaseContactBean roomBean = conversationBean.getCallcenterRoomBean();
            if (roomBean != null) {
                title = roomBean.getShowCallcenterName();
            } else {
                title = conversationBean.getName();
            }
        } else {
            title = conversationBean.getName();
        }
        contentView.setTextViewText(com.synoria.worldlist.R.id.noti_title_tv, title);
        contentView.setTextViewText(com.synoria.worldlist.R.id.noti_content_tv, conversationBean.content);
        builder.setCustomContentView(contentView);
        //赋值给全局的mNotification
        final Notification notification = builder.build();
        mNotification = notification;

        mNotification.flags |= Notification.FLAG_AUTO_CANCEL;
        // A contact with isNotice other than 0 is treated as do-not-disturb: sound and vibration
        // stay off even when sound is true, while default lights are still set. A missing contact
        // counts as not muted.
        BaseContactBean contact = ImDb.getContact(conversationBean.rid, conversationBean.ctype);
        boolean noDistrub = (contact != null && contact.isNotice != 0);
        Log.i("showChannelNotify", "isDiabolo" + sound + "noDistrub" + noDistrub);

        if (sound && !noDistrub) {
            mNotification.defaults |= Notification.DEFAULT_SOUND;
            mNotification.defaults |= Notification.DEFAULT_VIBRATE;
        }

        mNotification.defaults |= Notification.DEFAULT_LIGHTS;

        // Green LED, on for 500 ms and off for 1000 ms, giving a 1.5 s blink cycle.
        mNotification.ledARGB = Color.GREEN;//设置灯光颜色
        mNotification.ledOnMS = 500;//设置灯亮的时间
        mNotification.ledOffMS = 1000;//设置指示灯闪烁的间隔
        mNotification.flags |= Notification.FLAG_SHOW_LIGHTS;

        // The chat intent is not launched directly; it rides as the realIntent extra of a
        // broadcast to ClickChatNotificationReciver, which receives the tap.
        Intent mIntent = new Intent();
        mIntent.setClass(SynoriaApplication.getInstance(), ImTabChatActivity.class);
        mIntent.putExtra("rid", conversationBean.rid);//目标ID
        mIntent.putExtra("ctype", conversationBean.ctype);  //会话类型
        mIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);

        Intent intent = new Intent(SynoriaApplication.getInstance(), ClickChatNotificationReciver.class);
        intent.putExtra("realIntent", mIntent);
        // The request code below is the current time masked to its low 28 bits, always a
        // non-negative int, e.g. 0x123456789 & 0xfffffff = 0x23456789. Differing codes keep each
        // notification's PendingIntent apart, where FLAG_UPDATE_CURRENT would otherwise replace
        // the extras of a matching earlier one.
        intent.setAction("com.synoria.noti.chat");

        //点击通知时发送广播
        PendingIntent mContentIntent = PendingIntent.getBroadcast(SynoriaApplication.getInstance(), (int) (System.currentTimeMillis() & 0xfffffff),
                intent, PendingIntent.FLAG_UPDATE_CURRENT);
        mNotification.contentIntent = mContentIntent;

        // The ImageView exists only as a target for the loader. Both callbacks post with id (int)
        // rid, so a new message in the same conversation replaces that conversation's earlier
        // notification.
        bmUtils.display(new ImageView(SynoriaApplication.getInstance()), conversationBean.getImage(), new BitmapLoadCallBack<View>() {
            @Override
            public void onLoadCompleted(View container, String uri, Bitmap bitmap, BitmapDisplayConfig config, BitmapLoadFrom from) {
                // The avatar is rounded and written into the RemoteViews already attached to the
                // notification before it is posted.
                bitmap = com.synoria.utils.BitmapUtils.toRoundBitmap(bitmap);
                contentView.setImageViewBitmap(com.synoria.worldlist.R.id.noti_app_icon, bitmap);
                //加载完成后重新发通知改变头像；
                mNotificationManager.notify((int) conversationBean.rid, notification);
            }

            @Override
            public void onLoadFailed(View container, String uri, Drawable drawable) {
                // On failure the person placeholder is used for every ctype, rounded the same way.
                Bitmap bitmapDefult = BitmapFactory.decodeResource(SynoriaApplication.getInstance().getResources(), R.drawable.login_nophoto);
                bitmapDefult = com.synoria.utils.BitmapUtils.toRoundBitmap(bitmapDefult);
                contentView.setImageViewBitmap(com.synoria.worldlist.R.id.noti_app_icon, bitmapDefult);
                //加载失败后用默认头像重新发通知；
                mNotificationManager.notify((int) conversationBean.rid, notification);
            }
        });
    }

    /**
     * Pre-8.0 variant of showChannelNotify with the same layout, lights, tap handling and deferred
     * posting, built with the legacy constructor whose second argument sets the ticker to the
     * preview text.
     */
    public static void showNormalNotify(final ConversationBean conversationBean, boolean sound) {
        BitmapUtils bmUtils = new BitmapUtils(SynoriaApplication.getInstance(), Tools.getPhotoPath(SynoriaApplication.getInstance()));

        if (conversationBean.ctype == 1) {
            bmUtils.configDefaultLoadFailedImage(R.drawable.login_nophoto);
            bmUtils.configDefaultLoadingImage(R.drawable.login_nophoto);
        } else {
            bmUtils.configDefaultLoadFailedImage(com.synoria.worldlist.R.drawable.em_groups_icon);
            bmUtils.configDefaultLoadingImage(com.synoria.worldlist.R.drawable.em_groups_icon);
        }

        final NotificationManager mNotificationManager = (NotificationManager) SynoriaApplication.getInstance().getSystemService(Context.NOTIFICATION_SERVICE);

        final Notification notification = new Notification(com.synoria.worldlist.R.drawable.icon, conversationBean.content, System.currentTimeMillis());
        mNotification = notification;

        final RemoteViews contentView = new RemoteViews(SynoriaApplication.getInstance().getPackageName(), com.synoria.worldlist.R.layout.notification_chat_msg_view);
        if (conversationBean.ctype == 1) {
            contentView.setImageViewResource(com.synoria.worldlist.R.id.noti_app_icon, R.drawable.login_nophoto);
        } else {
            contentView.setImageViewResource(com.synoria.worldlist.R.id.noti_app_icon, com.synoria.worldlist.R.drawable.em_groups_icon);
        }

        String title;
        if (conversationBean.ctype == 3) {
            BaseContactBean roomBean = conversationBean.getCallcenterRoomBean();
            if (roomBean != null) {
                title = roomBean.getShowCallcenterName();
            } else {
                // For ctype 3 without a room bean the title falls back to the nickName field
                // itself rather than getName().
                title = conversationBean.nickName;
            }
        } else {
            title = conversationBean.getName();
        }
        contentView.setTextViewText(com.synoria.worldlist.R.id.noti_title_tv, title);
        contentView.setTextViewText(com.synoria.worldlist.R.id.noti_content_tv, conversationBean.content);

        // The legacy path attaches the layout by setting contentView directly.
        mNotification.contentView = contentView;

        mNotification.flags |= Notification.FLAG_AUTO_CANCEL;//点击后自动取消

        // The mute lookup runs only for ctype other than 1; single chats are never treated as
        // do-not-disturb here, whereas the channel version checks every ctype.
        boolean noDistrub = true;
        if (conversationBean.ctype != 1) {
            BaseContactBean contact = ImDb.getContact(conversationBean.rid, conversationBean.ctype);
            noDistrub = (contact != null && contact.isNotice != 0);
        } else {
            noDistrub = false;
        }
        Log.i("showChannelNotify", "isDiabolo" + sound + "noDistrub" + noDistrub);
        if (sound && !noDistrub) {
            mNotification.defaults |= Notification.DEFAULT_SOUND;
            mNotification.defaults |= Notification.DEFAULT_VIBRATE;
        }

        mNotification.defaults |= Notification.DEFAULT_LIGHTS;

        mNotification.ledARGB = Color.GREEN;//设置灯光颜色
        mNotification.ledOnMS = 500;//设置灯亮的时间
        mNotification.ledOffMS = 1000;//设置指示灯闪烁的间隔
        mNotification.flags |= Notification.FLAG_SHOW_LIGHTS;

        Intent mIntent = new Intent();
        mIntent.setClass(SynoriaApplication.getInstance(), ImTabChatActivity.class);
        mIntent.putExtra("rid", conversationBean.rid);//目标ID
        mIntent.putExtra("ctype", conversationBean.ctype);  //会话类型
        mIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);

        Intent intent = new Intent(SynoriaApplication.getInstance(), ClickChatNotificationReciver.class);
        intent.putExtra("realIntent", mIntent);
        // Same time-based request code scheme as in showChannelNotify.
        intent.setAction("com.synoria.noti.chat");

        //点击通知时发送广播
        PendingIntent mContentIntent = PendingIntent.getBroadcast(SynoriaApplication.getInstance(), (int) (System.currentTimeMillis() & 0xfffffff),
                intent, PendingIntent.FLAG_UPDATE_CURRENT);
        mNotification.contentIntent = mContentIntent;

        // As in the channel version, nothing is shown until one of these callbacks posts the
        // notification.
        bmUtils.display(new ImageView(SynoriaApplication.getInstance()), conversationBean.getImage(), new BitmapLoadCallBack<View>() {
            @Override
            public void onLoadCompleted(View container, String uri, Bitmap bitmap, BitmapDisplayConfig config, BitmapLoadFrom from) {
                bitmap = com.synoria.utils.BitmapUtils.toRoundBitmap(bitmap);
                contentView.setImageViewBitmap(com.synoria.worldlist.R.id.noti_app_icon, bitmap);
                //加载完成后重新发通知改变头像；
                mNotificationManager.notify((int) conversationBean.rid, notification);
            }

            @Override
            public void onLoadFailed(View container, String uri, Drawable drawable) {
                Bitmap bitmapDefult = BitmapFactory.decodeResource(SynoriaApplication.getInstance().getResources(), R.drawable.login_nophoto);
                bitmapDefult = com.synoria.utils.BitmapUtils.toRoundBitmap(bitmapDefult);
                contentView.setImageViewBitmap(com.synoria.worldlist.R.id.noti_app_icon, bitmapDefult);
                //加载失败后用默认头像重新发通知；
                mNotificationManager.notify((int) conversationBean.rid, notification);
            }
        });
    }

    /**
     * Maps a message to the one-line preview used as conversation content and notification text.
     * Types 13, 14 and 102 give an empty string, and so does any branch that finds nothing to
     * show.
     */
    private static String getTextMsg(BaseChatMsgBean chatMsgBean) {
        String contentTxt = "";
        switch (chatMsgBean.type) {
            case 1:

                // Text containing "[/g" is shown as the sticker label instead of the raw text;
                // empty text gives an empty preview.
                if (!TextUtils.isEmpty(chatMsgBean.content)) {
                    if (chatMsgBean.content.contains("[/g")) {
                        contentTxt = SynoriaApplication.getInstance().getString(R.string.sChatSticker);
                    } else {
                        contentTxt = chatMsgBean.content;
                    }
                }

                break;
            case 4:
                contentTxt = SynoriaApplication.getInstance().getString(R.string.sChatVoice);
                break;
            case 2:
                contentTxt = SynoriaApplication.getInstance().getString(R.string.sChatPicture);
                break;
            case 3:

                contentTxt = SynoriaApplication.getInstance().getString(R.string.sChatVideo);
                break;

            case 6:

                // Types 6 and 7 share wording: the canceled label for sent messages, the
                // caller-cancelled label for received ones.
                if (chatMsgBean.isSend) {
                    contentTxt = SynoriaApplication.getInstance().getString(R.string.sCanceled);
                } else {
                    contentTxt = SynoriaApplication.getInstance().getString(R.string.sChatCancelledByCaller);
                }
                break;
            case 7:

                if (chatMsgBean.isSend) {
                    contentTxt = SynoriaApplication.getInstance().getString(R.string.sCanceled);
                } else {
                    contentTxt = SynoriaApplication.getInstance().getString(R.string.sChatCancelledByCaller);
                }
                break;
            case 5:
                contentTxt = SynoriaApplication.getInstance().getString(R.string.Files);
                break;
            case 13:
            case 14:
                contentTxt = "";
                break;
            case 8:
                contentTxt = SynoriaApplication.getInstance().getString(R.string.sShare);
                break;
            case 9:
            case 10:

                contentTxt = SynoriaApplication.getInstance().getString(R.string.sShare);
                break;
            case 11:
                // Only a sent message gets the recall text; a received one gives an empty preview.
                if(chatMsgBean.isSend){
                    contentTxt = SynoriaApplication.getInstance().getString(R.string.sChatYouRecall);
                }
                break;
            case 104:
                String content = chatMsgBean.content;//收到的Json
                String groupmsg;
                // Content is a JSON list of removed members; names are joined with "、" and the
                // trailing separator is cut, e.g. Ann and Bo give "Ann、Bo". The wording depends on
                // whether the current user removed them, and an empty or missing list falls back
                // to a fixed word.
                List<GroupMemberBean> removeMember = new Gson().fromJson(content, new TypeToken<List<GroupMemberBean>>() {
                }.getType());

                if (removeMember != null && removeMember.size() > 0) {
                    StringBuffer namebBuffer = new StringBuffer();
                    for (GroupMemberBean bean : removeMember) {
                        namebBuffer.append(bean.userName + "、");
                    }
                    String nameString = namebBuffer.substring(0, namebBuffer.length() - 1);
                    if (chatMsgBean.fromId == SettingUtil.getInstance().getUserId()) {
                        groupmsg = Tools.formateString(R.string.sYouDeleteGroupMember, nameString);

                    } else {
                        groupmsg = Tools.formateString(R.string.sDeleteGroupMember, chatMsgBean.getNickName(), nameString);
                    }
                } else {
                    groupmsg = "移除";
                }
                contentTxt = groupmsg;
                break;
            case 12:
                // Start gets the sharing label and end gets text only for a sent message; confirm
                // and other values stay empty, and for received messages dealChatMeg replaces this
                // text in all three cases.
                if (chatMsgBean.content.equals("real_time_location_start")) {
                    contentTxt = SynoriaApplication.getInstance().getString(R.string.sChatLocationSharing);
                } else if (chatMsgBean.content.equals("real_time_location_end")) {

                    if (chatMsgBean.isSend) {
                        String you = SynoriaApplication.getInstance().getString(R.string.sYou);
                        contentTxt = SynoriaApplication.getInstance().getString(R.string.sChatEndLocationTip, you);
                    }
                }
                break;
            case 100:
                String jsonContent = chatMsgBean.content;
                if (!TextUtils.isEmpty(jsonContent)) {
                    JSONObject msgObject = null;
                    try {
                        msgObject = new JSONObject(jsonContent);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                    // groupMem entries are listed without the sender and the current user.
                    // Example: ids 7 (self), 42 (sender), 55 Ann, 60 Bo give "Ann、Bo". A missing
                    // or empty array, or content that is not a JSON object, leaves the preview
                    // empty.
                    JSONArray memberArray = msgObject != null ? msgObject.optJSONArray("groupMem") : null;
                    if (memberArray != null) {
                        if (memberArray.length() > 0) {
                            int length = memberArray.length();
                            StringBuffer nameBuffer = new StringBuffer();
                            Gson gson = new Gson();
                            for (int i = 0; i < length; i++) {
                                JSONObject jsonObject = memberArray.optJSONObject(i);
                                GroupMemberBean bean2 = gson.fromJson(jsonObject.toString(), GroupMemberBean.class);
                                if (bean2.userid != chatMsgBean.fromId && bean2.userid != SettingUtil.getInstance().getUserId()) {//过滤自己和对方
                                    nameBuffer.append(bean2.userName + "、");
                                }
                            }
                            String nameString = nameBuffer.length() > 0 ? nameBuffer.substring(0, nameBuffer.length() - 1) : "";
                            String addGroupMember;
                            if (chatMsgBean.fromId == SettingUtil.getInstance().getUserId()) {
                                addGroupMember = Tools.formateString(R.string.sYouAddGroupMember, nameString);
                            } else {
                                addGroupMember = Tools.formateString(R.string.sYouAddOtherGroupMember, chatMsgBean.getNickName(), nameString);
                            }
                            contentTxt = addGroupMember;
                        }
                    }
                }
                break;
            case 101:
                String content1 = chatMsgBean.content;//收到的Json
                String groupmsg1 = "";
                if (!TextUtils.isEmpty(content1)) {
                    List<GroupMemberBean> groupMember = new Gson().fromJson(content1, new TypeToken<List<GroupMemberBean>>() {
                    }.getType());
                    long fromid = chatMsgBean.fromId;
                    if (groupMember != null && groupMember.size() > 0) {
                        StringBuffer namebBuffer = new StringBuffer();
                        GroupMemberBean memberBean = new GroupMemberBean();
                        memberBean.userid = SettingUtil.getInstance().getUserId();

                        // Removes the current user by GroupMemberBean equality against a bean
                        // holding only the self id, so the match depends on how that class defines
                        // equals; indexof records whether the user was among those added.
                        int indexof = groupMember.indexOf(memberBean);
                        if (indexof != -1) {
                            groupMember.remove(indexof);
                        }
                        for (GroupMemberBean bean1 : groupMember) {
                            namebBuffer.append(bean1.userName + "、");
                        }

                        String nameString = namebBuffer.length() > 0 ? namebBuffer.substring(0, namebBuffer.length() - 1) : "";
                        // Three wordings: the current user did the adding; someone added the
                        // current user, alone or with the remaining names; or someone added only
                        // others.
                        if (fromid == SettingUtil.getInstance().getUserId()) {
                            groupmsg1 = Tools.formateString(R.string.sYouAddGroupMember, nameString);
                        } else if (indexof != -1) {//自己被拉入群
                            if (TextUtils.isEmpty(nameString)) {
                                groupmsg1 = Tools.formateString(R.string.sAddYouGroupMember, chatMsgBean.getNickName());
                            } else {
                                groupmsg1 = Tools.formateString(R.string.sYouAddOtherGroupMember, chatMsgBean.getNickName(), nameString);
                            }
                        } else {//其他群成员入群
                            groupmsg1 = Tools.formateString(R.string.sAddGroupMember, chatMsgBean.getNickName(), nameString);
                        }
                    } else {
                        groupmsg1 = "";
                    }
                }
                contentTxt = groupmsg1;
                break;
            case 112:
                JSONObject confirmObject = null;
                try {
                    confirmObject = new JSONObject(chatMsgBean.content);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // Reads userid from content, or 0 when content is not a JSON object; matching the
                // current user picks the start-to-chat text, otherwise the agreement text built
                // from the nickname and fixed strings.
                long acceptUserId = confirmObject != null ? confirmObject.optLong("userid") : 0;

                if (acceptUserId == SettingUtil.getInstance().getUserId()) {
                    contentTxt = SynoriaApplication.getInstance().getString(R.string.sAddFriendStartToChat, chatMsgBean.getNickName());
                } else {
                    contentTxt = chatMsgBean.getNickName() + SynoriaApplication.getInstance().getString(R.string.sWelcomeAgree) + "成为好友";
                }
                break;

            case 102:

                break;
            default:
                // Types without a case, such as 103, 105, 110, 111 and 113, get the not-supported
                // label.
                contentTxt = SynoriaApplication.getInstance().getString(R.string.sMsgNotSupport);
                break;
        }

        return contentTxt;
    }

    /**
     * True exactly for the three types that dealChatMeg sends down its friend-request branch.
     */
    private static boolean isFriendApplyOper(int type) {
        return type == 110 || type == 111 || type == 112;
    }
}
