/*
 * Handles one-to-one chat over the shared XMPP connection: it stores each outgoing message and its
 * conversation-list entry in the local chat database, sends it, and records the server's answer.
 * It also turns incoming messages into stored records, unread counts and notifications. Apart from
 * recall, every chat-message send ends in sendMessage, which waits for a reply with the same
 * packet ID and reports through SendMsgCallback; callers then set sendStatus to 1 or 0 and rewrite
 * the row. Media sends first upload files through CommonAmazonS3Util and put the returned URLs
 * into the JSON body. Resend methods reuse the stored messageId and time, and reSendMsgs picks the
 * resend method by message type. Static helpers exchange custom history IQs to clean up recalled
 * messages and poll the positions of users sharing their location.
 */
package com.synoria.chat.logic;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.media.MediaMetadataRetriever;
import android.os.Build;
import android.support.annotation.RequiresApi;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.RemoteViews;

import com.amazonaws.mobileconnectors.s3.transferutility.TransferObserver;
import com.amazonaws.mobileconnectors.s3.transferutility.TransferState;
import com.common.jnibean.MPoint;
import com.common.utils.tools.CommonAmazonS3Util;
import com.synoria.chat.activitys.SingleChatActivity;
import com.synoria.chat.receivers.ClickChatNotificationReciver;
import com.synoria.chat.tablebean.ChatMsgBean;
import com.synoria.chat.tablebean.ChatSessionBean;
import com.synoria.chat.tablebean.MultiChatMsgBean;
import com.synoria.chat.utils.Const;
import com.common.utils.LooperExecutor;
import com.synoria.chat.utils.XmppTools;
import com.synoria.db.ChatOperDb;
import com.synoria.db.MultiChatOperDb;
import com.synoria.lvtusport.LvtuSportLogic;
import com.synoria.map.bean.BoobuzInfoBean;
import com.synoria.map.bean.ImageItem;
import com.synoria.taxi.logic.PositionLogic;
import com.synoria.utils.ActivityUtils;
import com.synoria.utils.Constant;
import com.synoria.utils.DateUtils;
import com.synoria.utils.Debuglog;
import com.synoria.utils.SynoriaApplication;
import com.synoria.utils.HttpServicesImp;
import com.synoria.utils.MathLib;
import com.synoria.utils.SHA1Util;
import com.synoria.utils.SettingUtil;
import com.synoria.utils.Tools;
import com.synoria.utils.VersionDef;
import com.synoria.views.CircleImageView;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.lidroid.xutils.BitmapUtils;
import com.lidroid.xutils.bitmap.BitmapDisplayConfig;
import com.lidroid.xutils.bitmap.callback.BitmapLoadCallBack;
import com.lidroid.xutils.bitmap.callback.BitmapLoadFrom;
import com.lidroid.xutils.exception.HttpException;
import com.login.R;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.Callable;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import org.jivesoftware.smack.Chat;
import org.jivesoftware.smack.ChatManager;
import org.jivesoftware.smack.PacketCollector;
import org.jivesoftware.smack.SmackConfiguration;
import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smack.filter.PacketIDFilter;
import org.jivesoftware.smack.packet.IQ;
import org.jivesoftware.smack.packet.Message;
import org.jivesoftware.smack.packet.Packet;
import org.jivesoftware.smackx.ping.PingManager;
import org.jivesoftware.smackx.receipts.DeliveryReceipt;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Process-wide singleton reached through getInstance. Its instance methods share the lazily
 * created executor and the mNotification field; the static members work without an instance but
 * use the same fixedThreadExecutor.
 */
public class ChatLogic {
    /**
     * Holds the single instance; it is assigned only inside getInstance's locked block.
     */
    public static ChatLogic instance ;

    /**
     * Runs the voice and video upload jobs. It stays null until createExecutor is called, which is
     * why each method that uses it calls createExecutor first.
     */
    private LooperExecutor executor ;
    /**
     * Shared pool for image-upload callbacks, the database update after an image send, and the
     * recall-cleanup IQs. With an unbounded LinkedBlockingQueue, a ThreadPoolExecutor only adds
     * threads beyond its core size when the queue refuses a task, so this pool stays at five
     * threads and extra tasks wait in the queue.
     */
    public static ThreadPoolExecutor fixedThreadExecutor = new ThreadPoolExecutor(5,Integer.MAX_VALUE,60, TimeUnit.SECONDS,new LinkedBlockingQueue<Runnable>());

    /**
     * Private so that the only way to get an instance is getInstance.
     */
    private ChatLogic() {}

    /**
     * Creates and starts the executor on the first call only; later calls leave the running
     * executor in place.
     */
    public void createExecutor() {
        if(executor==null) {
            executor = new LooperExecutor();
            executor.requestStart();
        }
    }

    /**
     * Double-checked creation. The unlocked null test skips the lock once the instance exists, and
     * the second test inside the lock stops two threads that both saw null from each building an
     * instance.
     */
    public static ChatLogic getInstance(){
        if(instance==null){
            synchronized (CallCenterLogic.class) {
                if (instance == null) {
                    instance = new ChatLogic();
                }
            }
        }
        return instance;
    }


    /**
     * Builds the local record of an outgoing message. In outgoing records the from fields hold the
     * peer, the to fields hold the signed-in user, and isComing 1 marks a message sent from this
     * device. dealSingleChatMsg stores received messages with isComing 0 and the sender in the
     * from fields. Because of this layout, every resend method takes the recipient from
     * getFromUserId().
     */
    public ChatMsgBean getChatInfoTo(long toUserId, String toNickName, String content, String msgType){
        ChatMsgBean chatInfo = new ChatMsgBean();
        chatInfo.setFromUserId(toUserId);
        chatInfo.setFromUserNickName(toNickName);

        chatInfo.setToUserId(SettingUtil.getInstance().getUserId());
        chatInfo.setToUserNickName(SettingUtil.getInstance().getUserNick());
        chatInfo.setType(msgType);
        chatInfo.setIsComing(1);
        chatInfo.setContent(content);
        return chatInfo;
    }


    /**
     *
     * @param message
     * @param toUserId
     * @param sendMsgCallback
     */
    private void sendMessage(XMPPConnection mXmppConnection,Message message, long toUserId, SendMsgCallback sendMsgCallback){
        Debuglog.i("sendMessage", "body=" + message.getBody());
        Tools.sendChatText("##########################");
        try {
            if(!XmppTools.isConnected()){
                Tools.sendChatText("single chat sendMessage isConnected() 没有连接上聊天服务,newtInfo=" +  Tools.getNetworkInfo() + ",message=" + message.toXML());
                Tools.addSendPiclog("sendMessage " + "没有连接上聊天服务");
                return;
            }
            Tools.sendChatText("single chat sendMessage Before连接正常,message=" +  message.toXML() + ",newtInfo=" +  Tools.getNetworkInfo());
// Create a new message and send it to the server.
            ChatManager cm = mXmppConnection.getChatManager();
            // The recipient JID is the numeric user id, then '@', then the configured service
            // name.
            String jid = toUserId + "@" + VersionDef.XMPP_SERVICE_NAME;
            // The chat is created with a null listener, because the reply is read through the
            // packet collector rather than a chat listener.
            Chat chat = cm.createChat(jid,null);

            if (chat!=null) {
                PacketCollector collector=null;
                try {
                    // The collector is registered before the message is sent, so a reply that
                    // arrives immediately is still captured by its packet-ID filter.
                    collector = SynoriaApplication.xmppConnection
                            .createPacketCollector(new PacketIDFilter(message.getPacketID()));
                    chat.sendMessage(message);
                    // Waits up to 30 * 1000 = 30000 ms for a packet with the same ID as the sent
                    // message.
                    Packet result = collector.nextResult(30 * 1000);
                    // Cancelling the collector after the wait stops it from queuing further
                    // packets with this ID.
                    collector.cancel();

                    // A null result means the 30 s wait expired. A packet with the same ID that is
                    // not a Message is also sent to the failure branch below.
                    if(result!=null && result instanceof Message) {
                        Message responseMsg = (Message) result;
                        if (responseMsg.getType() == Message.Type.error) {
                            if(sendMsgCallback!=null){
                                sendMsgCallback.onFailed(message.getPacketID());
                            }
                            Debuglog.i("S3UploadFileLog", "single chat sendMessage success after  接收到错误信息 ");
                            Tools.sendChatText("Message.Type.error");
                        } else {

                          // Example: the body {"receiveTime":1500,"serverMsgid":"s1"} gives
                          // receiveTime 1500 and serverMsgId "s1". A JSON body without those keys
                          // gives 0 and "", because optLong falls back to the given default and
                          // optString to an empty string.
                          String body =  responseMsg.getBody();
                            try {
                                JSONObject jsonObject = new JSONObject(body);
                                long receiveTime = jsonObject.optLong("receiveTime",0);
                                String serverMsgId = jsonObject.optString("serverMsgid");
                                if(sendMsgCallback!=null){
                                    sendMsgCallback.onSuccess(message.getPacketID(),message.getBody(),receiveTime,serverMsgId);
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                                Tools.sendChatText(e.toString());
                                if(sendMsgCallback!=null){
                                    sendMsgCallback.onFailed(message.getPacketID());
                                }
                            }
                        }
                    }
                    else {
                        // With no usable reply, the ping interval on the shared connection is set
                        // to 1 before the failure is reported.
                        PingManager pingManager = PingManager.getInstanceFor(SynoriaApplication.xmppConnection);
                        pingManager.setPingIntervall(1,true);
                        if(sendMsgCallback!=null)
                            sendMsgCallback.onFailed(message.getPacketID());
                        Tools.sendChatText("not result != null && result instanceof Message");
                    }

                }catch (Exception e){
                    e.printStackTrace();
                    Debuglog.i("S3UploadFileLog", "single chat sendMessage after Exception=" + e.getMessage());
                    Tools.sendChatText(e.toString());
                    // The collector is cancelled here too, because the exception may have been
                    // thrown before the cancel that follows the wait.
                    if(collector!=null)
                        collector.cancel();
                    if(sendMsgCallback!=null)
                        sendMsgCallback.onFailed((message.getPacketID()));
                }
            }else{
                sendMsgCallback.onFailed(message.getPacketID());
                Tools.sendChatText("single chat sendMessage  chat null" +  message.toXML() + ",newtInfo=" +  Tools.getNetworkInfo());
            }
        }catch (Exception e){
            Tools.sendChatText(e.toString());
            Debuglog.i("S3UploadFileLog", "single chat sendMessage after Exception=" + e.getMessage());
        }
    }

    /**
     * Writes the conversation-list entry for an outgoing message, using the same field layout as
     * getChatInfoTo: the peer in from and the local user in to. The unread count is set to 0, the
     * time is the current clock, chatType is "chat", and the bean goes to insertOrUpdateSession.
     */
    public void updateSession(long toUserId, String toNickName, String msgType, String content){
        ChatSessionBean sessionBean = new ChatSessionBean();
        sessionBean.setFromUserId(toUserId);
        sessionBean.setFromUserNickName(toNickName);

        sessionBean.setToUserId(SettingUtil.getInstance().getUserId());
        sessionBean.setToUserNickName(SettingUtil.getInstance().getUserNick());
        sessionBean.setNotReadCount(0);
        sessionBean.setContent(content);
        sessionBean.setTime(DateUtils.getCurrTime());
        sessionBean.setType(msgType);
        sessionBean.setChatType("chat");
        ChatOperDb.getInstance().insertOrUpdateSession(sessionBean);
    }

    /**
     * Overload used by the text, list and share-app sends and by the text resend. It runs
     * sendMessage directly on the calling thread, so the caller blocks for up to the 30 s reply
     * wait.
     */
    private void sendMsgText(long toUserId, Message msgBean, SendMsgCallback sendMsgCallback) {
            sendMessage(SynoriaApplication.xmppConnection,msgBean,toUserId,sendMsgCallback);

    }



    /**
     * Stores a text message, updates its session entry, then sends it synchronously. The row is
     * inserted before the send with the packet ID as messageId. On success the success callback
     * rewrites that same row, adding the server message id and sendStatus 1.
     */
    public void sendMsgText(final long toUserId, final String toNickName, final String content) {
        final long time = DateUtils.getCurrTime();
        final ChatMsgBean chatMsgBean = getChatInfoTo(toUserId, toNickName, content, "msg_type_text");
        chatMsgBean.setTime(time);
        Debuglog.i("sendMsgText","sendMsgText time=" + time);
        Tools.sendChatText("sendMsgText " + content);
        Message msgBean = getMessageBean(content,"msg_type_text");
        // clientTime carries the same timestamp as the stored record. On the receiving side,
        // dealSingleChatMsg compares it with the server's createTime to choose the displayed time.
        msgBean.setProperty("clientTime",time);
        chatMsgBean.setMessageId(msgBean.getPacketID());
        // The id returned by insertChatMsg becomes the record id, which the resend methods later
        // pass to updateMessageState.
        chatMsgBean.setId(ChatOperDb.getInstance().insertChatMsg(chatMsgBean));
        updateSession(toUserId,toNickName,"msg_type_text",content);
        final List<String> resultCollector = new ArrayList<String>(1);
        sendMsgText(toUserId, msgBean, new SendMsgCallback() {

            @Override
            public void onSuccess(Object msgId, String msgBody, long receiveTime, String serverMsgId) {
                        // bak8 holds the server-assigned message id. Recall requests send it as
                        // servermsgid, and delRecallMsg matches records against it.
                        chatMsgBean.setBak8(serverMsgId);
                        chatMsgBean.setSendStatus(1);
                        ChatOperDb.getInstance().updateChatMsg(chatMsgBean);

            }

            @Override
            public void onFailed(Object msgId) {

            }
        });
    }

    /**
     * Same flow as the text send, but with msg_type_list on the record, the session entry and the
     * outgoing msgType property. A failed send writes sendStatus 0 back to the row.
     */
    public void sendHotelList(final long toUserId, final String toNickName, final String content) {

        final long time = DateUtils.getCurrTime();
        final ChatMsgBean chatMsgBean = getChatInfoTo(toUserId, toNickName, content, "msg_type_list");

        chatMsgBean.setTime(time);
        Debuglog.i("sendVideoTime","sendMsgText time=" + time);
        Message msgBean = getMessageBean(content,"msg_type_list");
        msgBean.setProperty("clientTime",time);
        chatMsgBean.setMessageId(msgBean.getPacketID());
        chatMsgBean.setId(ChatOperDb.getInstance().insertChatMsg(chatMsgBean));

        updateSession(toUserId,toNickName,"msg_type_list",content);

        sendMsgText(toUserId, msgBean, new SendMsgCallback() {

            @Override
            public void onSuccess(Object msgId, String msgBody, long receiveTime, String serverMsgId) {
                chatMsgBean.setBak8(serverMsgId);
                chatMsgBean.setSendStatus(1);
                ChatOperDb.getInstance().updateChatMsg(chatMsgBean);

            }

            @Override
            public void onFailed(Object msgId) {
                chatMsgBean.setSendStatus(0);
                ChatOperDb.getInstance().updateChatMsg(chatMsgBean);
            }
        });
    }

    /**
     * Resends a stored list message. The stored messageId replaces the new packet ID and the
     * stored time becomes clientTime, so the receiver's packet-ID duplicate check can drop a copy
     * it already holds. The send goes through sendSharePoiMsg, which runs on a new thread, so this
     * method returns at once.
     */
    public void reSendHotelList(final ChatMsgBean chatMsgBean) {
        chatMsgBean.setSendStatus(0);
        // The row is marked 0 before the attempt; the callbacks then set it to 1 or write 0 again.
        ChatOperDb.getInstance().updateMessageState(chatMsgBean.getId(), 0);
        String content = chatMsgBean.getContent();

        Message msgBean = getMessageBean(content, "msg_type_list");
        msgBean.setPacketID(chatMsgBean.getMessageId());
        msgBean.setProperty("clientTime", chatMsgBean.getTime());

        sendSharePoiMsg(chatMsgBean.getFromUserId(), msgBean, new SendMsgCallback() {

            @Override
            public void onSuccess(Object msgId, String msgBody, long receiveTime, String serverMsgId) {

                chatMsgBean.setBak8(serverMsgId);
                chatMsgBean.setSendStatus(1);
                ChatOperDb.getInstance().updateChatMsg(chatMsgBean);
            }

            @Override
            public void onFailed(Object msgId) {

                chatMsgBean.setSendStatus(0);
                ChatOperDb.getInstance().updateChatMsg(chatMsgBean);

            }


        });
    }

    /**
     * Sends a share-app payload. The record and the message use msg_type_share_app, but the
     * session entry is stored as msg_type_text with the localized sShare string as its preview
     * instead of the payload.
     */
    public void sendShareAppMsg(Context context, String content, final long toUserId, final String toNickName) {
        final long time = DateUtils.getCurrTime();
        final ChatMsgBean chatMsgBean = getChatInfoTo(toUserId, toNickName, content, "msg_type_share_app");
        chatMsgBean.setTime(time);
        Debuglog.i("sendVideoTime", "sendMsgText time=" + time);
        Message msgBean = getMessageBean(content, "msg_type_share_app");
        msgBean.setProperty("clientTime", time);
        chatMsgBean.setMessageId(msgBean.getPacketID());
        chatMsgBean.setId(ChatOperDb.getInstance().insertChatMsg(chatMsgBean));
        updateSession(toUserId, toNickName, "msg_type_text", context.getResources().getString(R.string.sShare));
        sendMsgText(toUserId, msgBean, new SendMsgCallback() {
            @Override
            public void onSuccess(Object msgId, String msgBody, long receiveTime, String serverMsgId) {
                chatMsgBean.setBak8(serverMsgId);
                chatMsgBean.setSendStatus(1);
                ChatOperDb.getInstance().updateChatMsg(chatMsgBean);
            }

            @Override
            public void onFailed(Object msgId) {
                chatMsgBean.setSendStatus(0);
                ChatOperDb.getInstance().updateChatMsg(chatMsgBean);
            }
        });


    }

    /**
     * Runs the recall on a new thread because sendRevokeMessage blocks while it waits for the
     * server. recallCallBack must be non-null, and it is invoked on that background thread.
     */
    public void sendRecallMsg(final ChatMsgBean chatMsgBean, final RecallCallBack recallCallBack) {

        new Thread(new Runnable() {
            @Override
            public void run() {
                sendRevokeMessage(chatMsgBean, new SendMsgCallback() {
                    @Override
                    public void onSuccess(Object msgId, String msgBody, long receiveTime, String serverMsgId) {
                        recallCallBack.recallSuccess();
                    }

                    @Override
                    public void onFailed(Object msgId) {

                        recallCallBack.recallFailed();
                    }
                });
            }
        }).start();

    }

   /**
    * Recalls one sent message in two steps. First a msg_type_recall chat message, whose body is
    * the original messageId, goes to the peer with no callback, so its outcome is never reported.
    * Then a history IQ with action destoryMessage is sent to the server, and the caller's callback
    * depends only on the answer to that IQ.
    */
   private void sendRevokeMessage(ChatMsgBean chatMsgBean, SendMsgCallback sendMsgCallback){
       Message msgBean = getMessageBean(chatMsgBean.getMessageId(), "msg_type_recall");

        // This recall message is sent before the connection check below; when the connection is
        // down, that call logs the state and returns by itself.
        sendRevokeMessage(SynoriaApplication.xmppConnection,msgBean,chatMsgBean.getFromUserId(), null);
       try {
           if (!XmppTools.isConnected()) {
               return;
           }
           // The IQ payload names the message by both its client id (messageId) and its server id
           // (bak8), plus the peer as rid.
           JSONObject jsonObject = new JSONObject();
           jsonObject.put("clientmsgid", chatMsgBean.getMessageId());
           jsonObject.put("servermsgid", chatMsgBean.getBak8());
           jsonObject.put("rid", chatMsgBean.getFromUserId() + ""); //聊天对象UserId
           // type 1 marks a one-to-one recall; delRecallMsg uses the same field, with 2 meaning a
           // group-chat record.
           jsonObject.put("type", 1);
           Debuglog.i("hba", "clientmsgid =" + chatMsgBean.getMessageId() + "servermsgid" + chatMsgBean.getBak8());
                       // The child element places the JSON text directly inside a history element.
                       // jsonObject is captured from the enclosing method, so it has to stay
                       // effectively final.
                       IQ iq = new IQ() {
                       @Override
                       public String getChildElementXML () {
                               StringBuffer buffer = new StringBuffer();
                               buffer.append("<history");
                               buffer.append(" xmlns=\"com.synoria.history\" action=\"destoryMessage\">");
                               buffer.append(jsonObject.toString());
                               buffer.append("</history>");
                               Log.i("hhhha", buffer.toString());
                               return buffer.toString();
                           }
                       };

           iq.setFrom(SynoriaApplication.xmppConnection.getUser());
           // An IQ of type GET is a request; the answer comes back with the same packet ID, and
           // the collector below filters on that ID.
           iq.setType(IQ.Type.GET);

           PacketCollector collector = SynoriaApplication.xmppConnection
                   .createPacketCollector(new PacketIDFilter(iq.getPacketID()));
           Debuglog.i("hhhha", "request =" + iq.toXML());
           SynoriaApplication.xmppConnection.sendPacket(iq);
           // Waits up to 86400000 ms, which is 24 hours, so the recall thread stays blocked until
           // a reply arrives or that time passes.
           IQ response = (IQ) collector.nextResult(86400000L);
           Debuglog.i("hhhha", "IQ =" + (response != null ? response.toXML() : null));
           collector.cancel();
                if (response != null) {
                   Debuglog.i("hhhha", "IQ response != null");
                 // An error reply shows the network-error toast and fails the recall.
                 if (response.getError() != null) {
                       Tools.showToast(R.string.sAlertNetError);
                       if(sendMsgCallback!=null)
                           sendMsgCallback.onFailed(null);
                   } else if ((response.getType() != null) && response.getType() == IQ.Type.RESULT) {
                       // A RESULT counts as success only when its jsonStr property is exactly
                       // "true". Any other value, or a reply of another type, fails the recall.
                       String json = (String) response.getProperty("jsonStr");
                      if("true".equals(json)){
                           if(sendMsgCallback!=null)
                               sendMsgCallback.onSuccess(null,null,0,null);
                       }else{
                           if(sendMsgCallback!=null)
                               sendMsgCallback.onFailed(null);
                       }
                   } else if (sendMsgCallback != null) {
                       sendMsgCallback.onFailed(null);
                   }


              } else {
                  // With no IQ reply at all, the outcome falls back to the static
                  // Const.recallSuccess flag. If the flag is set, it is cleared and success is
                  // reported; otherwise the recall fails.
                  Debuglog.i("hhhha", "Const.recallSuccess" + Const.recallSuccess);
                  if(Const.recallSuccess){
                      Const.recallSuccess = false;
                      if(sendMsgCallback!=null)
                          sendMsgCallback.onSuccess(null,null,0,null);
                  }else{
                      if(sendMsgCallback!=null)
                          sendMsgCallback.onFailed(null);
                  }

              }
              } catch (Exception e) {
                       e.printStackTrace();
                       if(sendMsgCallback!=null)
                        sendMsgCallback.onFailed(e.getMessage());
               }
           }



    /**
     * Sends a message the same way as sendMessage, logging each stage to AnalysisChatLog1.txt.
     * Here onSuccess is called as soon as the packet is written, and the method then still waits
     * up to 30000 ms for a reply with the same ID. A non-null callback can therefore receive
     * onSuccess followed by a second onSuccess or by onFailed; this class passes null. A lost
     * connection and the outer exception also report onFailed.
     */
    private void sendRevokeMessage(XMPPConnection mXmppConnection,Message message, long toUserId,SendMsgCallback sendMsgCallback){
        Debuglog.i("sendMsgBody", "body=" + message.getBody());
        try {
            if(!XmppTools.isConnected()){
                String log = "single chat sendRevokeMessage isConnected() 没有连接上聊天服务,newtInfo=" + Tools.getNetworkInfo() + ",message=" + message.toXML();
                Tools.addDebuglog(log,"AnalysisChatLog1.txt");
                Debuglog.i("AnalysisChatLog", log);
                if(sendMsgCallback!=null)
                    sendMsgCallback.onFailed(null);
                return;
            }
            String beforeLog = "single chat sendRevokeMessage Before连接正常,message=" +  message.toXML() + ",newtInfo=" +  Tools.getNetworkInfo();
            Tools.addDebuglog(beforeLog,"AnalysisChatLog1.txt");
            Debuglog.i("AnalysisChatLog", beforeLog);
// Create a new message and send it to the server.
            ChatManager cm = mXmppConnection.getChatManager();
            String jid = toUserId + "@" + VersionDef.XMPP_SERVICE_NAME;
            Chat chat = cm.createChat(jid,null);

            if (chat!=null) {
                PacketCollector collector=null;
                try {

                    collector = SynoriaApplication.xmppConnection
                            .createPacketCollector(new PacketIDFilter(message.getPacketID()));
                    chat.sendMessage(message);
                    // 发送后立即回调成功

                    if(sendMsgCallback!=null)
                        sendMsgCallback.onSuccess(message.getPacketID(),message.getBody(),0,null);

                    // The wait starts only after the immediate success callback, so a slow reply
                    // delays nothing the callback started.
                    Packet result = collector.nextResult(30 * 1000);
                    collector.cancel();


                    if(result!=null && result instanceof Message) {
                        Message responseMsg = (Message) result;
                        if (responseMsg.getType() == Message.Type.error) {
                            String errorLog = "single chat sendRevokeMessage success after 接收到错误信息 ,receoptMessage=" + responseMsg.toXML() + ",newtInfo=" + Tools.getNetworkInfo();
                            Tools.addDebuglog(errorLog,"AnalysisChatLog1.txt");
                            Debuglog.i("AnalysisChatLog", errorLog);
                            if(sendMsgCallback!=null){
                                sendMsgCallback.onFailed(message.getPacketID());
                            }
                        } else {
                           Debuglog.i("receiptMessage","success" + responseMsg.toXML());

                        String body =  responseMsg.getBody();
                            try {
                                JSONObject jsonObject = new JSONObject(body);
                                long receiveTime = jsonObject.optLong("receiveTime",0);
                                String serverMsgId = jsonObject.optString("serverMsgid");
                                if(sendMsgCallback!=null){
                                    sendMsgCallback.onSuccess(message.getPacketID(),message.getBody(),receiveTime,serverMsgId);
                                }
                                String beforeLog1 = "single chat sendRevokeMessage success after 连接正常 ,message=" +  message.toXML() + ",newtInfo=" +  Tools.getNetworkInfo();
                                Tools.addDebuglog(beforeLog1,"AnalysisChatLog1.txt");
                                Debuglog.i("AnalysisChatLog", beforeLog1);
                            } catch (JSONException e) {
                                e.printStackTrace();

                            }
                        }
                    }
                    else {

                        Debuglog.i("asmack", "send ping----");
                        PingManager pingManager = PingManager.getInstanceFor(SynoriaApplication.xmppConnection);
                        pingManager.setPingIntervall(1,true);
                        Debuglog.i("receiptMessage", "failed");
                        if(sendMsgCallback!=null)
                            sendMsgCallback.onFailed(message.getPacketID());
                    }

                }catch (Exception e){
                    e.printStackTrace();
                    String errorLog = "single chat sendRevokeMessage after Exception=" + e.getMessage() + ",message=" + message.toXML() + ",newtInfo=" + Tools.getNetworkInfo();
                    Tools.addDebuglog(errorLog,"AnalysisChatLog1.txt");
                    Debuglog.i("AnalysisChatLog", errorLog);
                    if(sendMsgCallback!=null)
                        sendMsgCallback.onFailed((message.getPacketID()));
                    if(collector!=null)
                        collector.cancel();
                }
            }
        }catch (Exception e){
            String errorLog = "single chat sendRevokeMessage after Exception=" + e.getMessage() + " ,newtInfo=" + Tools.getNetworkInfo();
            Tools.addDebuglog(errorLog, "AnalysisChatLog1.txt");
            Debuglog.i("AnalysisChatLog", errorLog);
            if(sendMsgCallback!=null)
                sendMsgCallback.onFailed(e.getMessage());
        }
    }



    /**
     * Builds the outgoing packet used by every send path. The content becomes the body only when
     * it is non-empty. msgType, fromNickName and fromImgUrl are attached as packet properties,
     * which dealSingleChatMsg reads on the receiving side. A null or empty nickname or avatar URL
     * is replaced by "" before it is attached.
     */
    private Message getMessageBean(String content, String msgType){
            Message message = new Message();
            if (!TextUtils.isEmpty(content)) {
                message.setBody(content);
            }
            // Callers read getPacketID() from the returned message: new sends store it as
            // messageId, and resends overwrite it with the stored one.
            message.setProperty("msgType", msgType);
            String userName= SettingUtil.getInstance().getUserNick();
            String imgUrl = SettingUtil.getInstance().getUserImgUrl();
            if(TextUtils.isEmpty(imgUrl)){
                imgUrl = "";
            }
            if(TextUtils.isEmpty(userName))
                userName = "";
            message.setProperty("fromNickName", userName);
            message.setProperty("fromImgUrl", imgUrl);
            return message;
    }

    /**
     * Resends a stored text message on the calling thread. The stored messageId is reused as
     * packet ID and the stored time as clientTime, so the receiver sees the same identity and
     * timestamp as on the first attempt.
     */
    public void reSendMsgText(final ChatMsgBean chatBean) {
        // 1、改变消息发送的状态（数据库里面）
        chatBean.setSendStatus(0);
        ChatOperDb.getInstance().updateMessageState(chatBean.getId(), 0);
        // 2、重新发送
        String content = chatBean.getContent();
        Message msgBean = getMessageBean(content, "msg_type_text");
        msgBean.setProperty("clientTime", chatBean.getTime());
        msgBean.setPacketID(chatBean.getMessageId());

        sendMsgText(chatBean.getFromUserId(), msgBean, new SendMsgCallback() {

            @Override
            public void onSuccess(Object msgId, String msgBody, long receiveTime, String serverMsgId) {
                                    chatBean.setSendStatus(1);
                                    chatBean.setBak8(serverMsgId);
                                    ChatOperDb.getInstance().updateChatMsg(chatBean);

            }

            @Override
            public void onFailed(Object msgId) {

                chatBean.setSendStatus(0);
                ChatOperDb.getInstance().updateChatMsg(chatBean);

            }

        });
    }


    /**
     * 单聊发图片消息
     */
    private void sendMsgImgSecond(final ChatMsgBean chatMsgBean, final Message message, final SendMsgCallback callback) {
        // Uploads the image and, once the upload completes, fills the content JSON with the
        // resulting URLs and sends the message on a pool thread. When the connection is down, it
        // returns without uploading and without calling the callback. Upload errors, states other
        // than COMPLETED and JSON failures are only logged, so the row keeps its current
        // sendStatus.
        try {
            if(!XmppTools.isConnected()){
                Log.i("sendImage", "sendMsgImgSecond 未连接");
                Tools.addSendPiclog("sendMsgImgSecond " + "未连接");
                return;
            }
            try {
                File imageFile = null;
                final boolean isFullPhoto;
                // A set full-photo path switches the upload to the original file, and isFullPhoto
                // tells the uploader which variant it is handling.
                if (!TextUtils.isEmpty(chatMsgBean.getFullPhotoPath())) {
                    isFullPhoto = true;
                    imageFile = new File(chatMsgBean.getFullPhotoPath());
                } else {
                    isFullPhoto = false;
                    imageFile = new File(chatMsgBean.getMediaNativePath());
                }
                String name = imageFile.getName();
                // The type is the text after the last dot: "photo.jpg" gives "jpg". A name with no
                // dot gives the whole name, because lastIndexOf returns -1 and the substring then
                // starts at 0.
                final String imageType = name.substring(name.lastIndexOf(".") + 1, name.length());

                String bak6 = chatMsgBean.getBak6();//发送的时候表示上传的状态，本地传输的id;

                // bak6 holds the transfer id of an earlier upload of this record; an empty bak6
                // leaves transferId at 0. A non-numeric value throws NumberFormatException, which
                // the catch below only prints.
                int transferId = 0;
                if (!TextUtils.isEmpty(bak6)) {
                    transferId = Integer.parseInt(bak6);
                }
                Debuglog.i("sendImage","chatmsg--  sendMsgImgSecond="+chatMsgBean.toString());
                // The observer is returned at once, and the outcome arrives later through the
                // listener.
                TransferObserver observer = CommonAmazonS3Util.transferUtilUploadImage(SynoriaApplication.getInstance(), transferId, imageType, imageFile, "chat", SettingUtil.getInstance().getUserId(), isFullPhoto, new CommonAmazonS3Util.UploadImageListener() {
                    @Override
                    public void uploadSuccess(int id,final TransferState newState, final String url, String path) {
                        // The completion work moves to fixedThreadExecutor because sendMessage
                        // blocks for up to 30 s.
                        fixedThreadExecutor.execute(new Runnable() {
                            @Override
                            public void run() {
                                if (newState == TransferState.COMPLETED) {
                                    Log.i("sendImage", "newState == TransferState.COMPLETED");
                                    Tools.addSendPiclog("newState == TransferState.COMPLETED");
                                    String imgUrl = url;
                                    String thumbUrl = "";
                                    String fullImgUrl = "";
                                    // Example: with a full-size photo and a url ending in
                                    // /imagess/p.jpg, fullImgUrl is that url, imgUrl becomes
                                    // /resized-imagess/p_1.jpg and thumbUrl becomes
                                    // /resized-imagess/p_0.jpg. Without a full photo, imgUrl stays
                                    // the uploaded url and only thumbUrl is derived. The folder is
                                    // renamed only when the url contains /imagess/.
                                    int index = url.lastIndexOf(".");
                                    if (!TextUtils.isEmpty(chatMsgBean.getFullPhotoPath())) {
                                        fullImgUrl = url;
                                        imgUrl = (url.substring(0,index) + "_1." + imageType).replace("/imagess/","/resized-imagess/");
                                        thumbUrl = (url.substring(0,index)+"_0."+imageType).replace("/imagess/","/resized-imagess/");
                                    }else{
                                        thumbUrl = (url.substring(0,index)+"_0."+imageType).replace("/imagess/","/resized-imagess/");
                                    }
                                    try {
                                        // The stored content already holds height and width from
                                        // sendMsgImgFirst. It gains type, imgUrl and thumbUrl,
                                        // plus originimgUrl and originimgSize for full-size sends.
                                        // The resulting string becomes the message body, and
                                        // sendMessage hands it back through onSuccess for storage.
                                        JSONObject jsonObject = new JSONObject(chatMsgBean.getContent());
                                        jsonObject.put("type", "msg_type_img");
                                        jsonObject.put("imgUrl", imgUrl);
                                        jsonObject.put("thumbUrl", thumbUrl);
                                        if(!TextUtils.isEmpty(chatMsgBean.getFullPhotoPath())){
                                            jsonObject.put("originimgUrl", fullImgUrl);
                                            jsonObject.put("originimgSize", chatMsgBean.getFullPhotoSize());
                                        }
                                        message.setBody(jsonObject.toString());
                                        Log.i("sendImage", "newState == TransferState.COMPLETED to send xmpp msg");
                                        Tools.addSendPiclog("newState == TransferState.COMPLETED to send xmpp msg");
                                        Debuglog.i("sendImage","chatmsg--  uploadSuccess="+jsonObject.toString());
                                        sendMessage(SynoriaApplication.xmppConnection,message,chatMsgBean.getFromUserId(),callback);
                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                    }


                                } else {
                                    // Any state other than COMPLETED is only logged; no callback
                                    // fires.
                                    Log.i("sendImage", "newState != TransferState.COMPLETED");
                                    Tools.addSendPiclog("newState != TransferState.COMPLETED");
                                }
                            }
                        });

                    }

                    @Override
                    public void onError(int id, Exception ex) {
                        // Upload errors are logged on the pool and never reach the send callback.
                        fixedThreadExecutor.execute(new Runnable() {
                            @Override
                            public void run() {
                                Log.i("sendImage", "upload onError");
                                Tools.addSendPiclog("upload onError");
                            }
                        });

                    }

                });
                // The new observer's id is stored in bak6 via updateChatMsg2, so a later resend of
                // this row passes the same transfer id back to the uploader.
                if (observer != null) {
                    chatMsgBean.setBak6(observer.getId() + "");
                    ChatOperDb.getInstance().updateChatMsg2(chatMsgBean);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }catch (Exception e){

        }
    }

    /**
     * Creates the local image record and starts the upload-then-send chain. mediaNativePath is the
     * compressed file from getZipPath. When the user chose to send the full photo, its source path
     * and byte length are also kept, and sendMsgImgSecond then uploads that file instead.
     */
    public void sendMsgImgFirst(final long toUserId, final String toNickName, final ImageItem image) {
        Debuglog.i("sendImage","chatmsg-- sendMsgImgFirst="+image.toString());
        Tools.addSendPiclog("sendMsgImgFirst" +toNickName +image.getUrl() );
        final long time = DateUtils.getCurrTime();
        final ChatMsgBean chatMsgBean = getChatInfoTo(toUserId, toNickName, "", "msg_type_img");
        chatMsgBean.setTime(time);
        final Message message = getMessageBean("", "msg_type_img");
        message.setProperty("clientTime", time);
        chatMsgBean.setMessageId(message.getPacketID());
        chatMsgBean.setMediaNativePath(image.getZipPath());
        if (image.isbSendFullPhoto()) {
            chatMsgBean.setFullPhotoPath(image.getSourcePath());
            chatMsgBean.setFullPhotoSize(image.getLength());
        }
        chatMsgBean.setMediaThumbNativePath(image.getImageThumbPath());
        // The first stored content is only {height, width}; on success it is replaced by the full
        // body holding the URLs.
        JSONObject imgObject = new JSONObject();
        try {
            imgObject.put("height", image.getHeight());
            imgObject.put("width", image.getWidth());
            chatMsgBean.setContent(imgObject.toString());

        } catch (JSONException e) {
            e.printStackTrace();
        }

        chatMsgBean.setId(ChatOperDb.getInstance().insertChatMsg(chatMsgBean));
        // The session preview is the localized picture label with type msg_type_text, while the
        // record itself keeps msg_type_img.
        updateSession(toUserId, toNickName, "msg_type_text", SynoriaApplication.getInstance().getString(R.string.sChatPicture));

        sendMsgImgSecond(chatMsgBean, message, new SendMsgCallback() {


            @Override
            public void onSuccess(Object msgId, final String msgBody, long receiveTime, final String historyServerMsgId) {
                Debuglog.i("sendImage","chatmsg-- onSuccess sendMsgImgSecond="+msgBody);
                com.synoria.shopplatform.utils.Debuglog.i("uploadImage", "onSuccess");
                // The success update is queued on the shared pool; sendMessage calls onSuccess
                // from the pool thread that handled the upload completion.
                fixedThreadExecutor.execute(new Runnable() {
                    @Override
                    public void run() {
                        chatMsgBean.setContent(msgBody);
                        chatMsgBean.setBak8(historyServerMsgId);
                        chatMsgBean.setSendStatus(1);
                        ChatOperDb.getInstance().updateChatMsg(chatMsgBean);
                    }
                });
                Log.i("sendImage", "SendMsgCallback success");
                Tools.addSendPiclog("SendMsgCallback success");

            }

            @Override
            public void onFailed(Object msgId) {
                Log.i("sendImage", "SendMsgCallback failed");
                Tools.addSendPiclog("SendMsgCallback failed");
            }

        });
    }

    public void reSendMsgImg(final ChatMsgBean chatMsgBean) {
        chatMsgBean.setSendStatus(0);
        ChatOperDb.getInstance().updateMessageState(chatMsgBean.getId(), 0);
        final String imgPath = chatMsgBean.getMediaNativePath();
        final Message msgBean = getMessageBean("", "msg_type_img");
        msgBean.setPacketID(chatMsgBean.getMessageId());
        msgBean.setProperty("clientTime", chatMsgBean.getTime());
        if (!TextUtils.isEmpty(imgPath)) {
            if(imgPath.contains("http://")){
                reSendForwardMsg(chatMsgBean);
            } else{
                String imgType = imgPath.substring(imgPath.lastIndexOf(".") + 1, imgPath.length());
                sendMsgImgSecond(chatMsgBean, msgBean, new SendMsgCallback() {

                    @Override
                    public void onSuccess(Object msgId, String msgBody, long receiveTime, String serverMsgId) {
                        chatMsgBean.setContent(msgBody);
                        chatMsgBean.setBak8(serverMsgId);
                        chatMsgBean.setSendStatus(1);
                        ChatOperDb.getInstance().updateChatMsg(chatMsgBean);
                    }

                    @Override
                    public void onFailed(Object msgId) {

                        chatMsgBean.setSendStatus(0);
                        ChatOperDb.getInstance().updateChatMsg(chatMsgBean);
                    }
                });
            }

        }
    }

    /**
     * 单聊发视频消息：上传视频和首帧图片后发送消息
     */
    private void sendMsgVideo(final long toUserId, final String extention, final String videoPath, final String imgType, final String imgPath, final Message msgBean, final SendMsgCallback callback) {
        //1、上传视频和首帧图片
        //2、再发送视频消息
        try {
            // The upload and the send both run on the executor. Nothing is queued, and no callback
            // fires, when the connection is down at call time.
            if(XmppTools.isConnected()){
                createExecutor();
                executor.execute(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            // Both files go up in one uploadFiles call, keyed by a name plus
                            // extension, for example "videoPath.mp4" and "firstFrameImgPath.jpg".
                            // The returned map is read with the same keys to get each URL.
                            Map<String, File> uploadMap = new HashMap<String, File>();
                            File attach = new File(videoPath);
                            long attLen = attach.length();
                            uploadMap.put("videoPath" + "." + extention, attach);
                            uploadMap.put("firstFrameImgPath" + "." + imgType, new File(imgPath));
                            Map<String, String> resultMap = CommonAmazonS3Util.uploadFiles(SynoriaApplication.getInstance(), uploadMap, "chat", SettingUtil.getInstance().getUserId());
                            // The send goes ahead only when both URLs came back. Any other result
                            // makes the method call itself with the same arguments, which queues a
                            // fresh upload task.
                            if (resultMap != null && resultMap.size() == 2) {
                                JSONObject jsonObject = new JSONObject();
                                jsonObject.put("type", "msg_type_video");
                                jsonObject.put("videoUrl", resultMap.get("videoPath" + "." + extention));
                                jsonObject.put("firstFrameThumbUrl", resultMap.get("firstFrameImgPath" + "." + imgType));
                                // The metadata step is best-effort: an exception here skips the
                                // duration, size and thumbnail fields, but the message is still
                                // sent. release in finally frees the retriever in both cases.
                                MediaMetadataRetriever m = new MediaMetadataRetriever();
                                try {

                                    if (videoPath != null) {
                                        m.setDataSource(videoPath);
                                    }
                                    // extractMetadata returns the duration in milliseconds as a
                                    // string. The duration, size and thumbnail dimensions are all
                                    // stored as strings in the body.
                                    String duration = m.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);// 时长
                                    int width = 0, height = 0;
                                    if(new File(imgPath).exists()){
                                        BitmapFactory.Options options = new BitmapFactory.Options();
                                        Bitmap bmp = BitmapFactory.decodeFile(imgPath, options);
                                        width = bmp.getWidth(); // 宽度
                                        height = bmp.getHeight(); // 高度
                                    }
                                    jsonObject.put("videoDuration", duration + "");
                                    jsonObject.put("videoSize", attLen + "");
                                    jsonObject.put("thumbWidth", width + "");
                                    jsonObject.put("thumbHeight", height + "");
                                } catch (Exception e) {

                                } finally {
                                    m.release();
                                }
                                //发送消息
                                msgBean.setBody(jsonObject.toString());
                                sendMessage(SynoriaApplication.xmppConnection,msgBean,toUserId,callback);

                            } else {
                                //上传失败，重新上传
                                sendMsgVideo(toUserId, extention, videoPath, imgType, imgPath, msgBean, callback);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });
            }
        }catch (Exception e){
            e.printStackTrace();
        }


    }

    /**
     * Sends a video whose files are already uploaded: the given URLs are added to the stored
     * content JSON, and the packet reuses the record's messageId and time. imgPath is taken as the
     * thumbnail URL and videoPath as the video URL. It runs on the calling thread and does nothing
     * when the connection is down.
     */
    public void sendMsgVideo(final ChatMsgBean chatMsgBean,final String imgPath,final String videoPath,final SendMsgCallback callback){
        Debuglog.i("uploadvideo","sendMsgVideo messid="+chatMsgBean.getMessageId());
        try {
            if(XmppTools.isConnected()){
                // The stored content must be valid JSON; otherwise the exception is printed and no
                // callback fires.
                JSONObject jsonObject = new JSONObject(chatMsgBean.getContent());
                jsonObject.put("type", "msg_type_video");
                jsonObject.put("videoUrl", videoPath);
                jsonObject.put("firstFrameThumbUrl", imgPath);

                Message msgBean = getMessageBean("", "msg_type_video");
                msgBean.setPacketID(chatMsgBean.getMessageId());
                msgBean.setProperty("clientTime", chatMsgBean.getTime());
                msgBean.setBody(jsonObject.toString());
                sendMessage(SynoriaApplication.xmppConnection,msgBean,chatMsgBean.getFromUserId(),callback);
            }



        }catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Sends a file message for a file already available at filePath, which goes out as fileUrl
     * together with fileName and fileSize. The packet reuses the record's messageId and time. It
     * runs synchronously and does nothing when the connection is down.
     */
    public void sendMsgFile(final ChatMsgBean chatMsgBean,long toUserId,String filePath,final String fileName,final long fileLength,final SendMsgCallback callback){

        try {
            if(XmppTools.isConnected()){
                JSONObject jsonObject = new JSONObject();
                jsonObject.put("type", "msg_type_file");
                jsonObject.put("fileUrl", filePath);
                jsonObject.put("fileName", fileName);
                jsonObject.put("fileSize",fileLength);
                Message msgBean = getMessageBean("", "msg_type_file");
                msgBean.setPacketID(chatMsgBean.getMessageId());
                msgBean.setProperty("clientTime", chatMsgBean.getTime());
                msgBean.setBody(jsonObject.toString());
                sendMessage(SynoriaApplication.xmppConnection,msgBean,toUserId,callback);
            }

        }catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Stores a local video record, then uploads and sends it through the private overload. The
     * first content holds videoDuration as given and videoSize from the file. On success, the
     * content is replaced by the sent body, which carries the remote URLs and the duration read by
     * the metadata retriever.
     */
    public void sendMsgVideo(long toUserId, String toNickName, String extention, String videoPath, String imgType, String imgPath, long videoDuration) {
        //发一条本地消息
        // 1，上传视频  2，上传图片  3，发送消息
        final long time = DateUtils.getCurrTime();
        final ChatMsgBean chatMsgBean = getChatInfoTo(toUserId, toNickName, "", "msg_type_video");
        chatMsgBean.setTime(time);
        chatMsgBean.setMediaNativePath(videoPath);
        chatMsgBean.setMediaThumbNativePath(imgPath);
        JSONObject jsonObject = new JSONObject();
        // A missing file leaves videoSize at 0 in the stored content.
        File file = new File(videoPath);
        long fileSize = 0;
        if(file.exists()){
            fileSize = file.length();
        }
        try {
            jsonObject.put("videoDuration", videoDuration);
            jsonObject.put("videoSize", fileSize);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        chatMsgBean.setContent(jsonObject.toString());
        final Message msgBean = getMessageBean("", "msg_type_video");
        msgBean.setProperty("clientTime", time);
        chatMsgBean.setMessageId(msgBean.getPacketID());
        chatMsgBean.setId(ChatOperDb.getInstance().insertChatMsg(chatMsgBean));
        updateSession(toUserId, toNickName, "msg_type_text", SynoriaApplication.getInstance().getString(R.string.sChatVideo));

        sendMsgVideo(toUserId, extention, videoPath, imgType, imgPath, msgBean, new SendMsgCallback() {
            @Override
            public void onSuccess(Object msgId, String msgBody, long receiveTime, String serverMsgId) {
                chatMsgBean.setBak8(serverMsgId);
                chatMsgBean.setContent(msgBody);
                chatMsgBean.setSendStatus(1);
                ChatOperDb.getInstance().updateChatMsg(chatMsgBean);
            }

            @Override
            public void onFailed(Object msgId) {

                chatMsgBean.setSendStatus(0);

                ChatOperDb.getInstance().updateChatMsg(chatMsgBean);

            }
        });
    }

    public void reSendMsgVideo(final ChatMsgBean chatMsgBean) {
        chatMsgBean.setSendStatus(0);
        ChatOperDb.getInstance().updateMessageState(chatMsgBean.getId(), 0);
        final Message msgBean = getMessageBean("", "msg_type_video");
        msgBean.setPacketID(chatMsgBean.getMessageId());
        msgBean.setProperty("clientTime", chatMsgBean.getTime());
        final String videoPath = chatMsgBean.getMediaNativePath();
        if (!TextUtils.isEmpty(videoPath)) {
            if(videoPath.contains("http://")){
                reSendForwardMsg(chatMsgBean);
            }else{
                String extention = videoPath.substring(videoPath.lastIndexOf(".") + 1, videoPath.length());
                String imgPath = chatMsgBean.getMediaThumbNativePath();
                String imgType = imgPath.substring(imgPath.lastIndexOf(".") + 1, imgPath.length());
                sendMsgVideo(chatMsgBean.getFromUserId(), extention, videoPath, imgType, imgPath, msgBean, new SendMsgCallback() {

            @Override
            public void onSuccess(Object msgId, String msgBody, long receiveTime, String serverMsgId) {

                                chatMsgBean.setBak8(serverMsgId);
                                chatMsgBean.setSendStatus(1);
                                chatMsgBean.setContent(msgBody);
                                ChatOperDb.getInstance().updateChatMsg(chatMsgBean);

            }

            @Override
            public void onFailed(Object msgId) {

                chatMsgBean.setSendStatus(0);
                ChatOperDb.getInstance().updateChatMsg(chatMsgBean);

            }
        });
            }
     }
    }


    /**
     * Uploads the voice file on the executor and sends a body with type, voiceUrl and duration. An
     * empty URL makes the method call itself with the same arguments, which queues another upload.
     * When the connection is down at call time, nothing is queued.
     */
    private void sendMsgVoice(final long toUserId, final String filePath, final long time, final Message message, final SendMsgCallback callback) {
        try {
            if(XmppTools.isConnected()){
                createExecutor();
                executor.execute(new Runnable() {
                    public void run() {
                        try {
                            File attach = new File(filePath);
                            // uploadFile returns the remote URL directly on this executor thread,
                            // or an empty value when the upload did not succeed.
                            String imgUrl = CommonAmazonS3Util.uploadFile(SynoriaApplication.getInstance(), attach, "chat", SettingUtil.getInstance().getUserId());
                            if (!TextUtils.isEmpty(imgUrl)) {
                                JSONObject jsonObject = new JSONObject();
                                jsonObject.put("type", "msg_type_voice");
                                jsonObject.put("voiceUrl", imgUrl);
                                jsonObject.put("duration", time);
                                //发送消息
                                message.setBody(jsonObject.toString());
                                sendMessage(SynoriaApplication.xmppConnection,message,toUserId,callback);

                            } else {
                                //上传失败，重新上传语音
                                sendMsgVoice(toUserId, filePath, time, message, callback);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });
            }
        }catch (Exception ex){

        }


    }

    /**
     * Stores a voice record whose first content is {"duration":time}, then uploads and sends it.
     * The sent body keeps the duration key, so whether or not an earlier attempt succeeded,
     * reSendMsgVoice can read the duration back from the stored content.
     */
    public void sendMsgVoice(final long toUserId, final String toNickName, String extention, final String filePath, final long time) {
        final long sendTime = DateUtils.getCurrTime();
        //发一条本地消息
        final ChatMsgBean chatMsgBean = getChatInfoTo(toUserId, toNickName, "{\"duration\":" + time + "}", "msg_type_voice");
        chatMsgBean.setTime(sendTime);
        chatMsgBean.setMediaNativePath(filePath);
        final Message msgBean = getMessageBean("", "msg_type_voice");
        msgBean.setProperty("clientTime", sendTime);
        chatMsgBean.setMessageId(msgBean.getPacketID());
        chatMsgBean.setId(ChatOperDb.getInstance().insertChatMsg(chatMsgBean));
        updateSession(toUserId, toNickName, "msg_type_text", SynoriaApplication.getInstance().getString(R.string.sChatVoice));


        sendMsgVoice(toUserId, filePath, time, msgBean, new SendMsgCallback() {

            @Override
            public void onSuccess(Object msgId, String msgBody, long receiveTime, String serverMsgId) {
                chatMsgBean.setContent(msgBody);
                chatMsgBean.setBak8(serverMsgId);
                chatMsgBean.setSendStatus(1);

                ChatOperDb.getInstance().updateChatMsg(chatMsgBean);

            }

            @Override
            public void onFailed(Object msgId) {
                chatMsgBean.setSendStatus(0);
                ChatOperDb.getInstance().updateChatMsg(chatMsgBean);
            }

        });
    }

    public void reSendMsgVoice(final ChatMsgBean chatMsgBean) {
        // 1、改变消息发送的状态
        chatMsgBean.setSendStatus(0);
        ChatOperDb.getInstance().updateMessageState(chatMsgBean.getId(), 0);
        final String filePath = chatMsgBean.getMediaNativePath();
        if (!TextUtils.isEmpty(filePath)) {
            if(filePath.contains("http://")){
                reSendForwardMsg(chatMsgBean);
            }else{
                String extention = filePath.substring(filePath.lastIndexOf(".") + 1, filePath.length());
                long time = 0;
                String content = chatMsgBean.getContent();
                JSONObject contentObject = null;
                try {
                    contentObject = new JSONObject(content);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                time = contentObject.optLong("duration");
                Message msgBean = getMessageBean("", "msg_type_voice");
                msgBean.setPacketID(chatMsgBean.getMessageId());
                msgBean.setProperty("clientTime", chatMsgBean.getTime());
                sendMsgVoice(chatMsgBean.getFromUserId(), filePath, time, msgBean, new SendMsgCallback() {

                    @Override
                    public void onSuccess(Object msgId, String msgBody, long receiveTime, String serverMsgId) {

                        chatMsgBean.setSendStatus(1);
                        chatMsgBean.setBak8(serverMsgId);
                        chatMsgBean.setContent(msgBody);
                        ChatOperDb.getInstance().updateChatMsg(chatMsgBean);

                    }

                    @Override
                    public void onFailed(Object msgId) {
                        chatMsgBean.setSendStatus(0);
                        ChatOperDb.getInstance().updateChatMsg(chatMsgBean);
                    }


                });
            }

        }
    }

    /**
     * Sends on a new thread so that callers return immediately. When the connection is down, the
     * send is skipped and no callback fires.
     */
    private void sendSharePoiMsg(final long toUserId, final Message msgBean, final SendMsgCallback callback) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    if (XmppTools.isConnected())
                        sendMessage(SynoriaApplication.xmppConnection,msgBean,toUserId, callback);
                } catch (Exception e) {

                }
            }
        }).start();
    }

    /**
     * Stores and sends a point-of-interest share. The session entry uses the content itself as its
     * preview, with type msg_type_text.
     */
    public void sendSharePoiMsg(final long toUserId, final String toNickName, String content) {
        final long time = DateUtils.getCurrTime();
        final ChatMsgBean chatMsgBean = getChatInfoTo(toUserId, toNickName, content, "msg_type_share_poi");
        chatMsgBean.setTime(time);
        final Message msgBean = getMessageBean(content, "msg_type_share_poi");
        chatMsgBean.setMessageId(msgBean.getPacketID());
        msgBean.setProperty("clientTime", time);
        chatMsgBean.setId(ChatOperDb.getInstance().insertChatMsg(chatMsgBean));
        updateSession(toUserId, toNickName, "msg_type_text", content);
        sendSharePoiMsg(toUserId, msgBean, new SendMsgCallback() {

            @Override
            public void onSuccess(Object msgId, String msgBody, long receiveTime, String serverMsgId) {

                chatMsgBean.setBak8(serverMsgId);
                chatMsgBean.setSendStatus(1);
                ChatOperDb.getInstance().updateChatMsg(chatMsgBean);
            }

            @Override
            public void onFailed(Object msgId) {

                chatMsgBean.setSendStatus(0);
                ChatOperDb.getInstance().updateChatMsg(chatMsgBean);

            }


        });

    }

    /**
     * The resent message carries msgType msg_type_share_app, the type it was first sent with.
     */
    public void reSendShareAppMsg(final ChatMsgBean chatMsgBean) {
        chatMsgBean.setSendStatus(0);
        ChatOperDb.getInstance().updateMessageState(chatMsgBean.getId(), 0);
        String content = chatMsgBean.getContent();

        Message msgBean = getMessageBean(content, "msg_type_share_app");
        msgBean.setPacketID(chatMsgBean.getMessageId());
        msgBean.setProperty("clientTime", chatMsgBean.getTime());

        // The resend goes through sendSharePoiMsg to run on a new thread; apart from msgType, it
        // matches reSendSharePoiMsg.
        sendSharePoiMsg(chatMsgBean.getFromUserId(), msgBean, new SendMsgCallback() {


            @Override
            public void onSuccess(Object msgId, String msgBody, long receiveTime, String serverMsgId) {

                chatMsgBean.setBak8(serverMsgId);
                chatMsgBean.setSendStatus(1);
                ChatOperDb.getInstance().updateChatMsg(chatMsgBean);

            }

            @Override
            public void onFailed(Object msgId) {


                chatMsgBean.setSendStatus(0);
                ChatOperDb.getInstance().updateChatMsg(chatMsgBean);

            }


        });
    }

    /**
     * Resends a share-poi record asynchronously, with its stored messageId as packet ID and its
     * stored time as clientTime.
     */
    public void reSendSharePoiMsg(final ChatMsgBean chatMsgBean) {
        chatMsgBean.setSendStatus(0);
        ChatOperDb.getInstance().updateMessageState(chatMsgBean.getId(), 0);
        String content = chatMsgBean.getContent();

        Message msgBean = getMessageBean(content, "msg_type_share_poi");
        msgBean.setPacketID(chatMsgBean.getMessageId());
        msgBean.setProperty("clientTime", chatMsgBean.getTime());

        sendSharePoiMsg(chatMsgBean.getFromUserId(), msgBean, new SendMsgCallback() {


            @Override
            public void onSuccess(Object msgId, String msgBody, long receiveTime, String serverMsgId) {

                chatMsgBean.setBak8(serverMsgId);
                chatMsgBean.setSendStatus(1);
                ChatOperDb.getInstance().updateChatMsg(chatMsgBean);

            }

            @Override
            public void onFailed(Object msgId) {


                chatMsgBean.setSendStatus(0);
                ChatOperDb.getInstance().updateChatMsg(chatMsgBean);

            }


        });
    }

    /**
     * Result of one send. msgId is the packet ID, null, or an exception message, depending on the
     * path. receiveTime and serverMsgId come from the server acknowledgement; on paths that have
     * none, such as the recall IQ, they are 0 and null.
     */
    public interface SendMsgCallback {
        public void onSuccess(Object msgId, String msgBody, long receiveTime, String serverMsgId);

        public void onFailed(Object msgId);

    }

    /**
     * Background-thread send for location-sharing messages. Like sendSharePoiMsg, it skips the
     * send when the connection is down.
     */
    private void sendRealTimeLocation(final long toUserId, final Message msgBean, final SendMsgCallback sendMsgCallback) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    if (XmppTools.isConnected()) {

                        sendMessage(SynoriaApplication.xmppConnection,msgBean,toUserId, sendMsgCallback);


                    }
                } catch (Exception e) {

                }
            }
        }).start();

    }

    /**
     * Sends a location-sharing message. Unlike the other sends, the record is inserted only after
     * the attempt, with sendStatus 1 or 0, and no messageId is stored on it. The callbacks run on
     * the sending thread.
     */
    public void sendRealTimeLocation(final String content, final long toUserId, String toNickName, final RealTimeLocationCallBack realTimeLocationCallBack) {
       final Message msgBean = getMessageBean(content,"msg_type_location");
        final long time = DateUtils.getCurrTime();
        final ChatMsgBean chatMsgBean = getChatInfoTo(toUserId, toNickName, content, "msg_type_location");

        chatMsgBean.setTime(time);
        msgBean.setProperty("clientTime",time);

        updateSession(toUserId, toNickName, "msg_type_location", content);

        sendRealTimeLocation(toUserId,msgBean,new SendMsgCallback(){

            @Override
            public void onSuccess(Object msgId, String msgBody, long receiveTime, String serverMsgId) {
                chatMsgBean.setBak8(serverMsgId);
                chatMsgBean.setSendStatus(1);
                ChatOperDb.getInstance().insertChatMsg(chatMsgBean);
                if(realTimeLocationCallBack!=null) {
                    realTimeLocationCallBack.sendLocationSuccess();
                }
            }

            @Override
            public void onFailed(Object msgId) {
                chatMsgBean.setSendStatus(0);
                ChatOperDb.getInstance().insertChatMsg(chatMsgBean);
                if(realTimeLocationCallBack!=null) {
                    realTimeLocationCallBack.sendLocationFailure();
                }
            }
        });


    }

    /**
     * Sends a location message without storing a chat record; only the session entry is updated.
     * realTimeLocationCallBack must be non-null, because both callbacks call it without a check.
     */
    public void confirmRealTimeLocation(final String content, final long toUserId, String toNickName, final RealTimeLocationCallBack realTimeLocationCallBack) {
        final Message msgBean = getMessageBean(content, "msg_type_location");

        updateSession(toUserId, toNickName, "msg_type_location", content);

        sendRealTimeLocation(toUserId, msgBean, new SendMsgCallback() {

            @Override
            public void onSuccess(Object msgId, String msgBody, long receiveTime, String serverMsgId) {

               realTimeLocationCallBack.sendLocationSuccess();
            }

            @Override
            public void onFailed(Object msgId) {

                realTimeLocationCallBack.sendLocationFailure();
            }
        });




    }

    /**
     * Joins the ids with ';' and drops the trailing separator: [12, 34] becomes "12;34". The list
     * must not be empty, since an empty list gives "" and substring(0, -1) then throws. The
     * callback runs only for a successful response whose boobuzInfo array is non-empty; Gson
     * parses that array into BoobuzInfoBean objects.
     */
    public static void getBoobuzInfo(List<Long> userIds, final BoobuzInfoCallBack boobuzInfoCallBack) {
        String userId = "";
        for (int i = 0; i < userIds.size(); i++) {
            userId += String.valueOf(userIds.get(i)) + ";";
        }
        String id = userId.substring(0, userId.length() - 1);
        HttpServicesImp.getInstance().getBoobuzInforList(id, new HttpServicesImp.HttpRequestCallBack() {
            @Override
            public void onSuccess(String responseInfo, boolean result) {

                if (result) {
                    JSONObject jsonObject = null;
                    try {
                        jsonObject = new JSONObject(responseInfo);
                        JSONArray jsonArray = jsonObject.optJSONArray("boobuzInfo");
                        if (jsonArray != null && jsonArray.length() > 0) {
                            Gson gson = new Gson();
                            List<BoobuzInfoBean> boobuzInfoBeanList = gson.fromJson(jsonArray.toString(), new TypeToken<List<BoobuzInfoBean>>() {
                            }.getType());
                            boobuzInfoCallBack.boobuzInfo(boobuzInfoBeanList);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }


            }

            // HTTP failures are ignored, so the callback is simply not called.
            @Override
            public void onFailure(HttpException error, String msg) {

            }
        });
    }
    /**
     * Starts polling positions: the task first runs 2000 ms after scheduling and then every 1000
     * ms on the Timer's own thread, until the returned Timer is cancelled. The list is read again
     * on each run, so ids added to it later are included.
     */
    public Timer getUserPoint(final List<Long> userIds){

        TimerTask timerTask = new TimerTask() {
            @Override
            public void run() {
                getBoobuzUserPoint(userIds);
            }
        };
        Timer timer = new Timer();
        timer.schedule(timerTask, 2000, 1000);
        return timer;
    }
    /**
     * Fetches the positions for the ids. Each latitude and longitude is converted to Mercator
     * coordinates with MathLib.LatLon2Mercat; once Constant.bInitNavSystem is set, the result is
     * passed with the user id to PositionLogic.showChatShareLocation.
     */
    private void getBoobuzUserPoint(List<Long> userIds){
        if (userIds == null||userIds.size()==0) {
            return;
        }
        //调接口获取各个用户位置，并刷新
        getInstance().getBoobuzInfo(userIds, new BoobuzInfoCallBack() {
            @Override
            public void boobuzInfo(List<BoobuzInfoBean> boobuzInfoList) {
                for (int i = 0; i < boobuzInfoList.size(); i++) {
                    BoobuzInfoBean boobuzInfoBean = boobuzInfoList.get(i);
                    MPoint mPoint = MathLib.LatLon2Mercat(boobuzInfoBean.getLat(), boobuzInfoBean.getLng());
                    if (Constant.bInitNavSystem) {
                        PositionLogic.showChatShareLocation(SynoriaApplication.getInstance().getApplicationContext(), boobuzInfoList.get(i).getId(), mPoint.x, mPoint.y);
                    }
                }
            }
        });
    }


    /**
     * Turns one incoming one-to-one message into a stored record, a session entry, an unread-count
     * update and a notification, or into a recall or location-sharing action, depending on
     * msgType. synchronized makes concurrent calls run one at a time, so two threads cannot both
     * pass the duplicate checks for the same packet.
     */
    synchronized public void dealSingleChatMsg(Message message,boolean isNeedNotify,boolean recevieMessage,boolean bShowRing) {
        Debuglog.i("message", message.toXML());
        Tools.addDebuglog("message=" + message.toXML(), "chatAccetMessage.txt");
        String body = message.getBody();
        //判断是否是被对方接收通知。
        if(null!=message.getExtension("received", "urn:xmpp:received")){
            return;
        }
        //先发送消息确认收到
        //只要需要回执就都发送
        if(recevieMessage) {
            // The receipt id is the msgId property, cast to Long, not the packet ID. Without that
            // property no receipt is sent.
            Object msgid = message.getProperty("msgId");
            if (null != msgid) {
                long msgId = (Long) msgid;
                Message msgBean = new Message();
                DeliveryReceipt deliveryReceipt = new DeliveryReceipt(msgId + "");
                msgBean.addExtension(deliveryReceipt);
                Debuglog.i("message", "message=" + msgBean.toXML());
                SynoriaApplication.xmppConnection.sendPacket(msgBean);
            }
        }
        // The duplicate check comes after the receipt, so a redelivered message is acknowledged
        // again but not stored twice.
        if(ChatOperDb.getInstance().isExistChatMsgByMessageId(message.getPacketID())){
            return;
        }


           // A missing createTime or clientTime property falls back to the local clock.
           long createTime = 0;
            Object createtimeo = message.getProperty("createTime");
            if (null != createtimeo) {
                createTime = (Long) createtimeo;
            } else {
                createTime = System.currentTimeMillis();
            }

        long clientTime = 0;
        Object clientTimeo = message.getProperty("clientTime");
        if (null != clientTimeo) {
            clientTime = (Long) clientTimeo;
        } else {
            clientTime = System.currentTimeMillis();
        }

        String serverMsgId = "";
        Object serverMsgIdo = message.getProperty("serverMsgid");
        if (null != serverMsgIdo) {
            serverMsgId = (String) serverMsgIdo;
        }

            String msgType = (String) message.getProperty("msgType");
            String nickName = (String) message.getProperty("fromNickName");
            String imgUrl = (String) message.getProperty("fromImgUrl");
            // getTo is the local user's JID and getFrom the sender's. The numeric user id is the
            // part before '@', so a JID starting "42@" gives 42.
            String chatJid = message.getTo();
            String fromJid = message.getFrom();

            ChatSessionBean chatSession = new ChatSessionBean();
            chatSession.setToUserId(Long.parseLong(chatJid.split("@")[0]));
            chatSession.setToUserNickName(SettingUtil.getInstance().getUserNick());
            chatSession.setFromUserAvatarUrl(imgUrl);
            chatSession.setFromUserId(Long.parseLong(fromJid.split("@")[0]));
            chatSession.setFromUserNickName(nickName);
            chatSession.setChatType("chat");
            chatSession.setType(msgType);
            chatSession.setNotReadCount(0);

            ChatMsgBean chatMsg = new ChatMsgBean();
            chatMsg.setMessageId(message.getPacketID());
            // The sender's server message id goes into bak8, the same field outgoing records fill
            // from the acknowledgement and the field delRecallMsg compares.
            chatMsg.setBak8(serverMsgId);

          // For a recall the body is the messageId of the recalled message, so that id replaces
          // the recall packet's own ID on the record.
          if(msgType.equals("msg_type_recall")){
                         chatMsg.setMessageId(message.getBody());
                }

            chatMsg.setToUserId(Long.parseLong(chatJid.split("@")[0]));
            chatMsg.setToUserNickName(SettingUtil.getInstance().getUserNick());
            chatMsg.setFromUserId(Long.parseLong(fromJid.split("@")[0]));
            chatMsg.setFromUserNickName(nickName);
            chatMsg.setFromUserImgUrl(imgUrl);
            // isComing 0 marks a received message, the opposite of the 1 that getChatInfoTo sets.
            chatMsg.setIsComing(0);
            chatMsg.setContent(body);
            //与服务器时间相差五分钟以上时用服务器时间，否则用本地时间
            if(Math.abs(createTime-clientTime) > 5*60*1000){
                chatMsg.setTime(createTime);
            }else{
                chatMsg.setTime(clientTime);
            }

            // The session takes the same chosen time as the record.
            chatSession.setTime(chatMsg.getTime());

            Debuglog.i("sendVideoTime","deal msg clienttime="+clientTime+",msgType="+msgType);

            chatMsg.setIsReaded(0);
            chatMsg.setType(msgType);

           // A second duplicate check, this time against the built record rather than only the
           // packet ID.
           if(ChatOperDb.getInstance().isExistChatMsgbean(chatMsg)){
              return;
           }

       // Each stored type below follows the same steps: insert the record; give the session a
       // preview and type msg_type_text (msg_type_list keeps its own type); upsert the session;
       // call updateSessionUnreadCount(1, sender); then pass the session to dealChatNotification.
       if (msgType.equals("msg_type_text")) {
                ChatOperDb.getInstance().insertChatMsg(chatMsg);
               chatSession.setType("msg_type_text");
               // A body containing "[/g" is handled as a sticker, so the session shows the sticker
               // label instead of the raw text.
               if(body.contains("[/g")){  //贴图处理
                   chatSession.setContent(SynoriaApplication.getInstance().getString(R.string.sChatSticker));
               }else {
                   chatSession.setContent(body);
               }
                ChatOperDb.getInstance().insertOrUpdateSession(chatSession);
                ChatOperDb.getInstance().updateSessionUnreadCount(1,chatSession.getFromUserId());
               dealChatNotification(isNeedNotify, chatSession, bShowRing);
            } else if (msgType.equals("msg_type_img")) {

               ChatOperDb.getInstance().insertChatMsg(chatMsg);
               chatSession.setType("msg_type_text");
               chatSession.setContent(SynoriaApplication.getInstance().getString(R.string.sChatPicture));
               ChatOperDb.getInstance().insertOrUpdateSession(chatSession);
               ChatOperDb.getInstance().updateSessionUnreadCount(1,chatSession.getFromUserId());
               dealChatNotification(isNeedNotify, chatSession, bShowRing);
           } else if (msgType.equals("msg_type_video")) {

               ChatOperDb.getInstance().insertChatMsg(chatMsg);
               chatSession.setType("msg_type_text");
               chatSession.setContent(SynoriaApplication.getInstance().getString(R.string.sChatVideo));
               ChatOperDb.getInstance().insertOrUpdateSession(chatSession);
               ChatOperDb.getInstance().updateSessionUnreadCount(1,chatSession.getFromUserId());
               dealChatNotification(isNeedNotify, chatSession, bShowRing);
           } else if (msgType.equals("msg_type_voice")) {
               ChatOperDb.getInstance().insertChatMsg(chatMsg);
               chatSession.setType("msg_type_text");
               chatSession.setContent(SynoriaApplication.getInstance().getString(R.string.sChatVoice));
               ChatOperDb.getInstance().insertOrUpdateSession(chatSession);
               ChatOperDb.getInstance().updateSessionUnreadCount(1,chatSession.getFromUserId());
               dealChatNotification(isNeedNotify, chatSession, bShowRing);
           } else if (msgType.equals("msg_type_share_poi")) {
               ChatOperDb.getInstance().insertChatMsg(chatMsg);
               chatSession.setType("msg_type_text");
               chatSession.setContent(SynoriaApplication.getInstance().getString(R.string.sShare));
               ChatOperDb.getInstance().insertOrUpdateSession(chatSession);
               ChatOperDb.getInstance().updateSessionUnreadCount(1,chatSession.getFromUserId());
               dealChatNotification(isNeedNotify, chatSession, bShowRing);
           } else if (msgType.equals("msg_type_recall")) {
               // A recall is applied only when the recalled record exists, was received (isComing
               // 0) and came from the same sender, so a sender can remove only messages they sent
               // to this user. Nothing is stored for the recall itself and no notification is
               // raised.
               ChatMsgBean recalledMsg = ChatOperDb.getInstance().findMsgByMessageId(message.getBody());
               if (recalledMsg == null || recalledMsg.getIsComing() != 0
                       || recalledMsg.getFromUserId() != chatMsg.getFromUserId()) {
                   return;
               }
               // The history entry is removed by client and server id. A db.chat.action.msg
               // broadcast with operation_type 2 then carries the recall packet's ID.
               HistoryRecordLogic.getInstance().delHistoryRecordByMessageId("chat",message.getBody(),serverMsgId);
               Intent intent = new Intent();
               intent.putExtra("isSetSelected", false);
               intent.putExtra("messageId", message.getPacketID());
               intent.putExtra("operation_type", 2);
               intent.setAction("db.chat.action.msg");
               SynoriaApplication.getInstance().sendBroadcast(intent);
           }else if(msgType.equals("msg_type_file")){
               ChatOperDb.getInstance().insertChatMsg(chatMsg);
               chatSession.setType("msg_type_text");
               chatSession.setContent(SynoriaApplication.getInstance().getString(R.string.Files));
               ChatOperDb.getInstance().insertOrUpdateSession(chatSession);
               ChatOperDb.getInstance().updateSessionUnreadCount(1,chatSession.getFromUserId());
               dealChatNotification(isNeedNotify, chatSession, bShowRing);
           }else if(msgType.equals("msg_type_reserved_field")) {

            }else if(msgType.equals("msg_type_nodisplay")){

          }else if(msgType.equals("msg_type_location")){
               // Location messages are stored first; then the content decides the sharing state.
               // Every branch sends a real_time_loc_userid broadcast when it changes the shared
               // list or timer.
               ChatOperDb.getInstance().insertChatMsg(chatMsg);
               // real_time_location_end cancels the shared poll timer, stops showing the sender on
               // the map when navigation is initialized, and removes the sender from the shared id
               // list.
               if (chatMsg.getContent().equals("real_time_location_end")) {
                   chatSession.setContent(SynoriaApplication.getInstance().getString(R.string.sChatShareLocationEnded));
                   if (SynoriaApplication.timer != null) {
                       SynoriaApplication.timer.cancel();
                   }
                   if (Constant.bInitNavSystem) {
                       PositionLogic.stopChatShareLocation(chatMsg.getFromUserId());
                   }
                   SynoriaApplication.userIds.remove(Long.valueOf(chatMsg.getFromUserId()));
                   Intent intent = new Intent("real_time_loc_userid");
                   SynoriaApplication.getInstance().getApplicationContext().sendBroadcast(intent);
               } else if (chatMsg.getContent().equals("real_time_location_confirm")) {
                   chatSession.setContent(SynoriaApplication.getInstance().getString(R.string.sChatLocationSharing));
                   // The sender is added only when no sharing partner is set (realTimeLocId 0) or
                   // the sender is that partner.
                   if (SynoriaApplication.realTimeLocId == 0 || SynoriaApplication.realTimeLocId == chatMsg.getFromUserId()) {
                       if (!SynoriaApplication.userIds.contains(chatMsg.getFromUserId())) {
                           SynoriaApplication.userIds.add(chatMsg.getFromUserId());

                       }
                       // The old timer is cancelled before a new one is created, so only one poll
                       // runs at a time. The new Timer goes into the shared field for the next
                       // cancel.
                       if (SynoriaApplication.timer != null) {
                           SynoriaApplication.timer.cancel();
                       }
                       SynoriaApplication.timer = getInstance().getUserPoint(SynoriaApplication.userIds);
                       Intent intent = new Intent("real_time_loc_userid");
                       SynoriaApplication.getInstance().getApplicationContext().sendBroadcast(intent);
                   }
               } else {
                   chatSession.setContent(SynoriaApplication.getInstance().getString(R.string.sChatLocationSharing));
                   if(SynoriaApplication.realTimeLocId==0||SynoriaApplication.realTimeLocId==chatMsg.getFromUserId()) {
                       if (!SynoriaApplication.userIds.contains(chatMsg.getFromUserId())) {
                           SynoriaApplication.userIds.add(chatMsg.getFromUserId());
                       }
                   if (SynoriaApplication.timer != null) {
                       SynoriaApplication.timer.cancel();
                   }
                   SynoriaApplication.timer =  getInstance().getUserPoint(SynoriaApplication.userIds);
                       Intent intent = new Intent("real_time_loc_userid");
                       SynoriaApplication.getInstance().getApplicationContext().sendBroadcast(intent);
                   }
               }
               chatSession.setType("msg_type_text");
               ChatOperDb.getInstance().insertOrUpdateSession(chatSession);
               ChatOperDb.getInstance().updateSessionUnreadCount(1, chatSession.getFromUserId());
               dealChatNotification(isNeedNotify, chatSession, bShowRing);
           }else if(msgType.equals("msg_type_list")){
               ChatOperDb.getInstance().insertChatMsg(chatMsg);
               chatSession.setType("msg_type_list");
               chatSession.setContent(SynoriaApplication.getInstance().getString(R.string.sShare));
               ChatOperDb.getInstance().insertOrUpdateSession(chatSession);
               ChatOperDb.getInstance().updateSessionUnreadCount(1,chatSession.getFromUserId());
               dealChatNotification(isNeedNotify, chatSession, bShowRing);

            } else {
               // Unknown types are stored and their unread count updated, with the session type
               // set to the message type. No preview text is set and no notification is raised.
               ChatOperDb.getInstance().insertChatMsg(chatMsg);
               chatSession.setType(chatMsg.getType());
               ChatOperDb.getInstance().insertOrUpdateSession(chatSession);
               ChatOperDb.getInstance().updateSessionUnreadCount(1,chatSession.getFromUserId());
            }
        }

   /**
    * Chooses how to announce a stored message when isNeedNotify is true. If the app is running,
    * not in the background, and ActivityUtils.isExitChatActivity() returns true, the session goes
    * out in an action.show.single.chat.notification broadcast. In every other case a system
    * notification is shown.
    */
   synchronized private void dealChatNotification(boolean isNeedNotify, ChatSessionBean chatSession, boolean bShowRing) {
        if (isNeedNotify) {
            Tools.shareLocation(chatSession);
            if (Tools.isAppRunning(SynoriaApplication.getInstance()) && !SynoriaApplication.isBackgroud) {
                if (ActivityUtils.isExitChatActivity()) {
                    Intent intent = new Intent();
                    intent.putExtra("ChatSessionBean", chatSession);
                    intent.setAction("action.show.single.chat.notification");
                    SynoriaApplication.getInstance().sendBroadcast(intent);
                } else {
                    showNotice(chatSession, bShowRing);
                }
            } else {
                showNotice(chatSession, bShowRing);
            }
        }
    }
    /**
     * Most recently built notification. Each show method rebuilds it and gives the avatar callback
     * a final local copy, so a later call that reassigns the field does not change what an earlier
     * callback posts.
     */
    private Notification mNotification;
    /**
     * Notification channels exist from API 26 (O), so newer systems use the channel builder and
     * older ones the deprecated Notification constructor.
     */
    synchronized public void showNotice(ChatSessionBean chatSession, boolean bShowRing) {
        if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.O){
            showChannelNotify(chatSession,bShowRing);
        }else {
            showNormalNotify(chatSession, bShowRing);
        }

    }

    @RequiresApi(api = Build.VERSION_CODES.O)
    private void showChannelNotify(final ChatSessionBean chatSession, boolean bShowRing){
        final NotificationManager mNotificationManager =
                (NotificationManager) SynoriaApplication.getInstance().getSystemService(Context.NOTIFICATION_SERVICE);
        //加载用户头像
        final String cachPath = Tools.getPhotoPath(SynoriaApplication.getInstance());
        BitmapUtils bitmapUtils = new BitmapUtils(SynoriaApplication.getInstance(), cachPath);
        bitmapUtils.configDefaultLoadFailedImage(R.drawable.login_nophoto);
        bitmapUtils.configDefaultLoadingImage(R.drawable.login_nophoto);
        String channelId = "ChatLogic";
        String channelName ="ChatLogic";
        int importance =NotificationManager.IMPORTANCE_DEFAULT;
        // Creating a channel whose id already exists adds no second channel, so repeating this
        // call for each message keeps a single "ChatLogic" channel.
        mNotificationManager.createNotificationChannel(new NotificationChannel(channelId,channelName,importance));
        Notification.Builder builder = new Notification.Builder(SynoriaApplication.getInstance(),channelId);
        builder.setSmallIcon(com.synoria.worldlist.R.drawable.icon);
        // The notification is built first and then changed through its public fields: contentView,
        // flags, defaults, the LED settings and contentIntent.
        mNotification =builder.build();
        final RemoteViews contentView = new RemoteViews(SynoriaApplication.getInstance().getPackageName(), com.synoria.worldlist.R.layout.notification_chat_msg_view);

        contentView.setTextViewText(com.synoria.worldlist.R.id.noti_title_tv, chatSession.getFromUserNickName());
        contentView.setTextViewText(com.synoria.worldlist.R.id.noti_content_tv, chatSession.getContent());
        mNotification.contentView = contentView;
        // FLAG_AUTO_CANCEL removes the notification when the user taps it.
        mNotification.flags |= Notification.FLAG_AUTO_CANCEL;

        if (bShowRing) {
            mNotification.defaults |= Notification.DEFAULT_SOUND;
            mNotification.defaults |= Notification.DEFAULT_VIBRATE;
        }
        mNotification.defaults |= Notification.DEFAULT_LIGHTS;
        // 0xff00ff00 is opaque green in ARGB; the LED is on for 500 ms and off for 1000 ms.
        mNotification.ledARGB = 0xff00ff00;
        mNotification.ledOnMS = 500;
        mNotification.ledOffMS = 1000;

        mNotification.flags |= Notification.FLAG_SHOW_LIGHTS;

        Intent intent1 = new Intent(SynoriaApplication.getInstance(), SingleChatActivity.class);
        intent1.putExtra("toUserId", chatSession.getFromUserId());
        intent1.putExtra("toUserNickname", chatSession.getFromUserNickName());
        intent1.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent1.putExtra("chatSession", chatSession);


        // A tap goes to ClickChatNotificationReciver, with the SingleChatActivity intent in the
        // realIntent extra, instead of opening the activity directly.
        Intent intent12 = new Intent(SynoriaApplication.getInstance(), ClickChatNotificationReciver.class);
        intent12.putExtra("realIntent" , intent1);
        intent12.setAction("com.synoria.noti.chat");
        // The request code is the current time masked to its low 28 bits, which always fits a
        // non-negative int. Distinct codes keep each PendingIntent separate, so
        // FLAG_UPDATE_CURRENT does not overwrite the extras of another pending notification.
        PendingIntent pend = PendingIntent.getBroadcast(SynoriaApplication.getInstance(),
                (int) (System.currentTimeMillis() & 0xfffffffL), intent12, PendingIntent.FLAG_UPDATE_CURRENT);
        mNotification.contentIntent = pend;
        final Notification notification = mNotification;
        ImageView imageView = new ImageView(SynoriaApplication.getInstance());
        bitmapUtils.display(imageView, chatSession.getFromUserAvatarUrl(), new BitmapLoadCallBack<View>() {
                    @Override
                    public void onLoadCompleted(View container, String uri, Bitmap bitmap,
                                                BitmapDisplayConfig config, BitmapLoadFrom from) {

                        Bitmap roundBitmap = com.synoria.utils.BitmapUtils.toRoundBitmap(bitmap);

                        contentView.setImageViewBitmap(com.synoria.worldlist.R.id.noti_app_icon, roundBitmap);

                        // The notification id is the sender's user id cast to int, so a newer
                        // message from the same sender replaces that sender's earlier
                        // notification.
                        mNotificationManager.notify((int)chatSession.getFromUserId(), notification);

                    }

                    @Override
                    public void onLoadFailed(View container, String uri, Drawable drawable) {

                        Bitmap normalBitmap = BitmapFactory.decodeResource(SynoriaApplication.getInstance().getResources(), R.drawable.login_nophoto);
                        Bitmap roundBitmap1 = com.synoria.utils.BitmapUtils.toRoundBitmap(normalBitmap);
                        contentView.setImageViewBitmap(com.synoria.worldlist.R.id.noti_app_icon, roundBitmap1);

                        mNotificationManager.notify((int)chatSession.getFromUserId(), notification);

                    }
        });

    }


    /**
     * Pre-O version of showChannelNotify, with the same layout, lights, tap handling and posting
     * from the avatar callbacks. Here the content preview is also the ticker text, and the
     * session's chatType is set to "chat" before the session goes into the tap intent.
     */
    private void showNormalNotify(final ChatSessionBean chatSession, boolean bShowRing) {
        final NotificationManager mNotificationManager =
                (NotificationManager) SynoriaApplication.getInstance().getSystemService(Context.NOTIFICATION_SERVICE);
        //加载用户头像
        final String cachPath = Tools.getPhotoPath(SynoriaApplication.getInstance());
        BitmapUtils bitmapUtils = new BitmapUtils(SynoriaApplication.getInstance(), cachPath);
        bitmapUtils.configDefaultLoadFailedImage(R.drawable.login_nophoto);
        bitmapUtils.configDefaultLoadingImage(R.drawable.login_nophoto);

        mNotification = new Notification(
                com.synoria.worldlist.R.drawable.icon,
                chatSession.getContent(),
                System.currentTimeMillis());
        final RemoteViews contentView = new RemoteViews(SynoriaApplication.getInstance().getPackageName(), com.synoria.worldlist.R.layout.notification_chat_msg_view);

        contentView.setTextViewText(com.synoria.worldlist.R.id.noti_title_tv, chatSession.getFromUserNickName());
        contentView.setTextViewText(com.synoria.worldlist.R.id.noti_content_tv, chatSession.getContent());
        mNotification.contentView = contentView;
        mNotification.flags |= Notification.FLAG_AUTO_CANCEL;
        if (bShowRing) {
            mNotification.defaults |= Notification.DEFAULT_SOUND;
            mNotification.defaults |= Notification.DEFAULT_VIBRATE;
        }
        mNotification.defaults |= Notification.DEFAULT_LIGHTS;
        mNotification.ledARGB = 0xff00ff00;
        mNotification.ledOnMS = 500;
        mNotification.ledOffMS = 1000;

        mNotification.flags |= Notification.FLAG_SHOW_LIGHTS;

        Intent intent1 = new Intent(SynoriaApplication.getInstance(), SingleChatActivity.class);
        intent1.putExtra("toUserId", chatSession.getFromUserId());
        intent1.putExtra("toUserNickname", chatSession.getFromUserNickName());
        intent1.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        chatSession.setChatType("chat");
        intent1.putExtra("chatSession", chatSession);


        Intent intent12 = new Intent(SynoriaApplication.getInstance(), ClickChatNotificationReciver.class);
        intent12.putExtra("realIntent" , intent1);
        intent12.setAction("com.synoria.noti.chat");
        PendingIntent pend = PendingIntent.getBroadcast(SynoriaApplication.getInstance(),
                (int) (System.currentTimeMillis() & 0xfffffffL), intent12, PendingIntent.FLAG_UPDATE_CURRENT);
        mNotification.contentIntent = pend;
        final Notification notification = mNotification;
        ImageView imageView = new ImageView(SynoriaApplication.getInstance());
        bitmapUtils.display(imageView, chatSession.getFromUserAvatarUrl(), new BitmapLoadCallBack<View>() {
            @Override
            public void onLoadCompleted(View container, String uri, Bitmap bitmap,
                                        BitmapDisplayConfig config, BitmapLoadFrom from) {

                Bitmap roundBitmap = com.synoria.utils.BitmapUtils.toRoundBitmap(bitmap);

                contentView.setImageViewBitmap(com.synoria.worldlist.R.id.noti_app_icon, roundBitmap);

                mNotificationManager.notify((int)chatSession.getFromUserId(), notification);

            }

            @Override
            public void onLoadFailed(View container, String uri, Drawable drawable) {

                Bitmap normalBitmap = BitmapFactory.decodeResource(SynoriaApplication.getInstance().getResources(), R.drawable.login_nophoto);
                Bitmap roundBitmap1 = com.synoria.utils.BitmapUtils.toRoundBitmap(normalBitmap);
                contentView.setImageViewBitmap(com.synoria.worldlist.R.id.noti_app_icon, roundBitmap1);

                mNotificationManager.notify((int)chatSession.getFromUserId(), notification);

            }
        });

    }


    /**
     * Downloads the sender's avatar into the chat cache and shows it in photoImg. The file name is
     * SHA1Util.Md5 of the sender id plus ".png", so each sender maps to one cache file, and that
     * path is also set on the bean. A null bean or an empty avatar URL does nothing, and a failed
     * download leaves the view as it was.
     */
    public static void downloadFromUserHeader(final Context context, final ChatMsgBean chatMsgBean, final CircleImageView photoImg){
            if(chatMsgBean==null){
                return;
            }
            if(!TextUtils.isEmpty(chatMsgBean.getFromUserImgUrl())){
                String fromImg = chatMsgBean.getFromUserId()+"";
                final String imageName =  SHA1Util.Md5(""+fromImg) + ".png";
                final String imageFilePath = Tools.getChatCachePath(context.getExternalFilesDir(null).getAbsolutePath())+imageName;
                chatMsgBean.setFromNativeImagePath(imageFilePath);
                HttpServicesImp.getInstance().downloadAvatar(chatMsgBean.getFromUserImgUrl(), chatMsgBean.getFromNativeImagePath(),
                        new HttpServicesImp.HttpDownloadCallBack() {

                            @Override
                            public void onFailure(HttpException error, String msg) {
                            }

                            @Override
                            public void onSuccess(Object data, boolean result) {
                                if (result) {
                                    Bitmap bmp = (Bitmap)data;
                                    photoImg.setImageBitmap(bmp);
                                }
                            }
                        });
            }
    }

    /**
     * Marks a conversation as read and returns its records. Received messages (isComing 0) between
     * the two users are flagged read, the session's unread count is set to 0, and a
     * db.chat.action.session broadcast is sent before the list is read from the database.
     */
    public List<ChatMsgBean> getChatMsgList(long fromUserId,long toUserId){
        ChatMsgBean updateMsg = new ChatMsgBean();
        updateMsg.setFromUserId(fromUserId);
        updateMsg.setIsReaded(1);
        updateMsg.setToUserId(toUserId);
        updateMsg.setIsComing(0);
        ChatOperDb.getInstance().updateUnreadToRead(updateMsg);

        ChatSessionBean sessionBean = new ChatSessionBean();
        sessionBean.setFromUserId(fromUserId);
        sessionBean.setNotReadCount(0);
        sessionBean.setToUserId(toUserId);
        ChatOperDb.getInstance().updateSessionUnreadToRead(sessionBean);

        Intent intent = new Intent();
        intent.setAction("db.chat.action.session");
        SynoriaApplication.getInstance().sendBroadcast(intent);
        return ChatOperDb.getInstance().getChatRecordList(fromUserId, toUserId);
    }
    /**
     * Forwards a stored one-to-one or group message to toUserId as a new outgoing record. The new
     * record is inserted with sendStatus 0 and sent synchronously when connected. On success
     * downLoadMode becomes 1 and sendStatus 1; on failure downLoadMode becomes 2.
     */
    public void forwardMsg(long toUserId, String toNickName,Object object){
        final long time = DateUtils.getCurrTime();
        final ChatMsgBean chatMsgBean = new ChatMsgBean();
        chatMsgBean.setFromUserId(toUserId);
        chatMsgBean.setFromUserNickName(toNickName);
        chatMsgBean.setToUserId(SettingUtil.getInstance().getUserId());
        chatMsgBean.setToUserNickName(SettingUtil.getInstance().getUserNick());
        chatMsgBean.setIsComing(1);
        chatMsgBean.setSendStatus(0);
        chatMsgBean.setTime(time);
        String fromImgUrl = "";
        String fromNativeImgUrl = "";
        int downmode = 0;
        if(object instanceof ChatMsgBean){
            ChatMsgBean bean  = (ChatMsgBean)object;
            chatMsgBean.setType(bean.getType());
            chatMsgBean.setContent(bean.getContent());
            // downmode is the source's isComing. 0 (received) means the media paths are taken from
            // URLs in the content JSON; 1 (sent by this user) means the source's own paths are
            // reused.
            downmode = bean.getIsComing();
            fromImgUrl = bean.getMediaNativePath();
            fromNativeImgUrl = bean.getMediaThumbNativePath();
        }else if(object instanceof MultiChatMsgBean){
            MultiChatMsgBean bean = (MultiChatMsgBean)object;
            downmode = bean.getIsComing();
            fromImgUrl = bean.getMediaNativePath();
            fromNativeImgUrl = bean.getMediaThumbNativePath();
            chatMsgBean.setType(bean.getType());
            chatMsgBean.setContent(bean.getContent());
        }

        // The session previews match the incoming path: text shows its content, and media and
        // shares show localized labels. Other types leave the session unchanged.
        if(chatMsgBean.getType().equals("msg_type_text")){
            updateSession(toUserId,toNickName,"msg_type_text",chatMsgBean.getContent());
        }else if(chatMsgBean.getType().equals("msg_type_img")){
            updateSession(toUserId,toNickName,"msg_type_text",SynoriaApplication.getInstance().getString(R.string.sChatPicture));
        }else if(chatMsgBean.getType().equals("msg_type_video")){
            updateSession(toUserId,toNickName,"msg_type_text",SynoriaApplication.getInstance().getString(R.string.sChatVideo));
        }else if(chatMsgBean.getType().equals("msg_type_voice")){
            updateSession(toUserId,toNickName,"msg_type_text",SynoriaApplication.getInstance().getString(R.string.sChatVoice));
        }else if(chatMsgBean.getType().equals("msg_type_share_poi")){
            updateSession(toUserId,toNickName,"msg_type_text",SynoriaApplication.getInstance().getString(R.string.sShare));
        } else if(chatMsgBean.getType().equals("msg_type_file")) {
            updateSession(toUserId, toNickName, "msg_type_text", SynoriaApplication.getInstance().getString(R.string.sFile));
        }

                try {
                    if (downmode == 0) {
                        try {
                            JSONObject jsonObject = new JSONObject(chatMsgBean.getContent());
                            // Each case reads only the keys it needs, with getString, which throws
                            // JSONException when a key is missing. A text body that is not JSON
                            // throws too. Either way the catch below leaves the paths unset and
                            // the message is still sent.
                            switch (chatMsgBean.getType()) {
                                case "msg_type_text":
                                    break;
                                case "msg_type_img":
                                    String thumbUrl = jsonObject.getString("thumbUrl");
                                    String imgUrl = jsonObject.getString("imgUrl");
                                    chatMsgBean.setMediaNativePath(imgUrl);
                                    chatMsgBean.setMediaThumbNativePath(thumbUrl);
                                    break;
                                case "msg_type_video":
                                    String videoUrl = jsonObject.getString("videoUrl");
                                    String firstFrameThumbUrl = jsonObject.getString("firstFrameThumbUrl");
                                    chatMsgBean.setMediaNativePath(videoUrl);
                                    chatMsgBean.downLoadMode = 1;
                                    chatMsgBean.setMediaThumbNativePath(firstFrameThumbUrl);
                                    break;
                                case "msg_type_voice":
                                    String voiceUrl = jsonObject.getString("voiceUrl");
                                    chatMsgBean.setMediaNativePath(voiceUrl);
                                    break;
                                case "msg_type_share_poi":
                                    break;
                                case "msg_type_file":
                                    chatMsgBean.setMediaNativePath(fromImgUrl);
                                    chatMsgBean.downLoadMode = 1;
                                    break;
                                case "msg_type_reserved_field":
                                    break;
                            }

                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                    } else if (downmode == 1) {
                        int download;
                        if (object instanceof ChatMsgBean) {
                            // downLoadMode is 1 only when the source record's sendStatus is 1;
                            // otherwise it is 0.
                            download = ((ChatMsgBean) object).getSendStatus() == 1 ? 1 : 0;
                        } else if (object instanceof MultiChatMsgBean) {
                            download = ((MultiChatMsgBean) object).getSendStatus() == 1 ? 1 : 0;
                        }else{
                            download = 0;
                        }
                        chatMsgBean.setDownLoadMode(download);
                        chatMsgBean.setMediaNativePath(fromImgUrl);
                        chatMsgBean.setMediaThumbNativePath(fromNativeImgUrl);
                    }
                    // The forwarded message keeps the source's type and content but gets a new
                    // packet ID and the current time.
                    Message msgBean = getMessageBean(chatMsgBean.getContent(),chatMsgBean.getType());
                    msgBean.setProperty("clientTime", time);
                    chatMsgBean.setMessageId(msgBean.getPacketID());
                    chatMsgBean.setId(ChatOperDb.getInstance().insertChatMsg(chatMsgBean));
                    // When the connection is down, the inserted row keeps sendStatus 0 and nothing
                    // is sent.
                    if (!XmppTools.isConnected()) {
                        chatMsgBean.setSendStatus(0);
                        ChatOperDb.getInstance().updateChatMsg(chatMsgBean);
                    } else {
                        sendMessage(SynoriaApplication.xmppConnection,msgBean,toUserId, new SendMsgCallback() {
                            @Override
                            public void onSuccess(Object msgId, String msgBody, long receiveTime, String serverMsgId) {
                                chatMsgBean.setBak8(serverMsgId);
                                chatMsgBean.downLoadMode = 1;
                                chatMsgBean.setSendStatus(1);
                                ChatOperDb.getInstance().updateChatMsg(chatMsgBean);
                            }

                            @Override
                            public void onFailed(Object msgId) {
                                chatMsgBean.downLoadMode = 2;
                                chatMsgBean.setSendStatus(0);
                                ChatOperDb.getInstance().updateChatMsg(chatMsgBean);
                            }
                        });
                    }
                } catch (Exception e) {
                    e.printStackTrace();


                    chatMsgBean.setSendStatus(0);
                    ChatOperDb.getInstance().updateChatMsg(chatMsgBean);
                }
    }

    /**
     * Resends a forwarded record's stored content and type, with its stored messageId, without
     * uploading anything. It runs synchronously, and every failure path writes sendStatus 0.
     */
    private void reSendForwardMsg(final ChatMsgBean chatMsgBean){
        chatMsgBean.setSendStatus(0);
        ChatOperDb.getInstance().updateMessageState(chatMsgBean.getId(), 0);
        try {
            if (!XmppTools.isConnected()) {
                chatMsgBean.setSendStatus(0);
                ChatOperDb.getInstance().updateChatMsg(chatMsgBean);
            } else {
                try {
                    Message msgBean = getMessageBean(chatMsgBean.getContent(),chatMsgBean.getType());
                    msgBean.setPacketID(chatMsgBean.getMessageId());
                    sendMessage(SynoriaApplication.xmppConnection,msgBean,chatMsgBean.getFromUserId(), new SendMsgCallback() {
                        @Override
                        public void onSuccess(Object msgId, String msgBody, long receiveTime, String serverMsgId) {
                            chatMsgBean.setBak8(serverMsgId);
                            chatMsgBean.setSendStatus(1);
                            ChatOperDb.getInstance().updateChatMsg(chatMsgBean);
                        }

                        @Override
                        public void onFailed(Object msgId) {

                            chatMsgBean.setSendStatus(0);
                            ChatOperDb.getInstance().updateChatMsg(chatMsgBean);
                        }
                    });

                } catch (Exception e1) {
                    chatMsgBean.setSendStatus(0);
                    ChatOperDb.getInstance().updateChatMsg(chatMsgBean);
                    e1.printStackTrace();
                }


            }
        }catch (Exception e){
            chatMsgBean.setSendStatus(0);
            ChatOperDb.getInstance().updateChatMsg(chatMsgBean);
        }
    }


    /**
     * Resends each record returned by findSendingMsg, choosing the resend method by type; file,
     * location and other types are not resent here. Text and forwarded resends run sendMessage on
     * this thread, so the loop can block up to 30 s per such record. synchronized keeps two sweeps
     * from running at once.
     */
    synchronized public void reSendMsgs(){
        List<ChatMsgBean> chatMsgs = ChatOperDb.getInstance().findSendingMsg();
        if(chatMsgs!=null&&chatMsgs.size()>0){
            for (ChatMsgBean bean:chatMsgs){
                switch (bean.getType()){
                    case "msg_type_text":
                        reSendMsgText(bean);
                        break;
                    case "msg_type_img":
                        reSendMsgImg(bean);
                        break;
                    case "msg_type_video":
                        reSendMsgVideo(bean);
                        break;
                    case "msg_type_voice":
                        reSendMsgVoice(bean);
                        break;
                    case "msg_type_share_poi":
                        reSendSharePoiMsg(bean);
                        break;
                    case "msg_type_share_app":
                        reSendShareAppMsg(bean);
                        break;
                    case "msg_type_list":
                        reSendHotelList(bean);
                        break;

                }
            }
        }
    }

    /**
     * Outcome of sendRecallMsg, delivered on the thread it started.
     */
    public interface RecallCallBack {
        public void recallSuccess();
        public void recallFailed();
    }

    /**
     * Receives the parsed list from getBoobuzInfo, which calls it only with a non-empty list.
     */
    public interface BoobuzInfoCallBack {
        public void boobuzInfo(List<BoobuzInfoBean> boobuzInfoBeans);

    }

    /**
     * Outcome of a location-sharing send, called on the sending thread.
     */
    public interface RealTimeLocationCallBack {
        public void sendLocationSuccess();
        public void sendLocationFailure();
    }


    /**
     * Applies one recall record sent by the server. clientmsgid names the local record, and
     * servermsgid must equal its bak8. type 1 selects one-to-one chat, which also requires the
     * record's toUserId to equal rid; type 2 selects group chat. A match is deleted and then
     * acknowledged with sendDelIq; a record that does not match is neither deleted nor
     * acknowledged. A missing key throws JSONException, which ends the method.
     */
    public static void delRecallMsg(String json){
        try {
            JSONObject jsonObject = new JSONObject(json);
            String clientMsgId = jsonObject.getString("clientmsgid");
            String serverMsgId = jsonObject.getString("servermsgid");
            String rid = jsonObject.getString("rid");
            int chatType = jsonObject.getInt("type");
           if (chatType == 1) {
                ChatMsgBean chatMsgBean = ChatOperDb.getInstance().findMsgByMessageId(clientMsgId);
                if (chatMsgBean != null&&chatMsgBean.getBak8().equals(serverMsgId)&&chatMsgBean.getToUserId()==Long.parseLong(rid)) {
                    ChatOperDb.getInstance().deleteChatMsgs(clientMsgId, chatMsgBean);

                    sendDelIq(serverMsgId);


                }
            } else if (chatType == 2) {
                MultiChatMsgBean multiChatMsgBean = MultiChatOperDb.getInstance().findMsgByMessageId(clientMsgId);
                if (multiChatMsgBean != null&&multiChatMsgBean.getBak8().equals(serverMsgId)) {
                    MultiChatOperDb.getInstance().deleteMultiChatMsg(multiChatMsgBean);

                    sendDelIq(serverMsgId);

                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

    }

    /**
     * Batch form of delRecallMsg over a JSON array. Each entry's servermsgid goes into the
     * acknowledgement whether or not a local record was deleted. A JSONException partway through
     * stops the loop before any acknowledgement is sent.
     */
    public static void delAllRecallMsg(String json){
        Debuglog.i("delAllRecallMsg", json + "delAllRecallMsg");
        try {
            JSONArray array = new JSONArray(json);
            int len = array.length();
            String serverMsgId;
            StringBuffer stringBuffer = new StringBuffer();
            Debuglog.i("hhhha","len"+len);
            for(int i = 0 ; i<len; i++){
                JSONObject jsonObject =  array.optJSONObject(i);
                String clientMsgId = jsonObject.getString("clientmsgid");
                serverMsgId = jsonObject.getString("servermsgid");
                String rid = jsonObject.getString("rid");
                // The ids are joined with commas, and the trailing comma is removed after the
                // loop: "s1" and "s2" give "s1,s2". An empty array still sends one IQ with an
                // empty list.
                stringBuffer.append(serverMsgId+",");
                int chatType = jsonObject.getInt("type");
                if (chatType == 1) {
                    ChatMsgBean chatMsgBean = ChatOperDb.getInstance().findMsgByMessageId(clientMsgId);
                    if (chatMsgBean != null&&chatMsgBean.getBak8().equals(serverMsgId)) {
                        ChatOperDb.getInstance().deleteChatMsgs(clientMsgId, chatMsgBean);
                    }
                } else if (chatType == 2) {
                    MultiChatMsgBean multiChatMsgBean = MultiChatOperDb.getInstance().findMsgByMessageId(clientMsgId);
                    if (multiChatMsgBean != null&&multiChatMsgBean.getBak8().equals(serverMsgId)) {
                        MultiChatOperDb.getInstance().deleteMultiChatMsg(multiChatMsgBean);
                    }
                }

            }

            String serverMsgIds = stringBuffer.toString();


            sendDelIq(!TextUtils.isEmpty(serverMsgIds) ? serverMsgIds.substring(0, serverMsgIds.length()-1) : serverMsgIds);


        } catch (JSONException e) {
            e.printStackTrace();
        }

    }

    /**
     * Tells the server, from the shared pool, that the given server message ids were handled: it
     * sends a delIq history IQ with {"serverMsgIds": ids} and waits for the reply. The reply is
     * only logged, and no result reaches the caller.
     */
    public static void sendDelIq(final String serverMsgIds){
        fixedThreadExecutor.submit(new Runnable() {
            @Override
            public void run() {
                try {
                    JSONObject jsonObject = new JSONObject();
                    jsonObject.put("serverMsgIds", serverMsgIds);

                    IQ iq = new IQ() {
                        @Override
                        public String getChildElementXML() {
                            StringBuffer buffer = new StringBuffer();
                            buffer.append("<history");
                            buffer.append(" xmlns=\"com.synoria.history\" action=\"delIq\">");
                            buffer.append(jsonObject.toString());
                            buffer.append("</history>");
                            Log.i("hhhha", buffer.toString());
                            return buffer.toString();
                        }
                    };


                    PacketCollector collector = SynoriaApplication.xmppConnection
                            .createPacketCollector(new PacketIDFilter(iq.getPacketID()));
                    Debuglog.i("hhhha","request ="+iq.toXML());
                    SynoriaApplication.xmppConnection.sendPacket(iq);
                    // The wait uses SmackConfiguration's packet reply timeout instead of a fixed
                    // value.
                    IQ response = (IQ) collector.nextResult(SmackConfiguration.getPacketReplyTimeout());
                    Debuglog.i("hhhha","IQ ="+(response != null ? response.toXML() : null));
                    collector.cancel();
                    if(response!=null){
                        Debuglog.i("hhhha","IQ response != null");
                        if(response.getError()!=null){
                            Debuglog.i("hhhh","getError"+response.getError().getMessage());
                        }else if(response.getType()!=null&&response.getType()== IQ.Type.RESULT){
                            String jsonStr = (String)response.getProperty("jsonStr");
                        }

                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }


    /**
     * Asks the server, from the shared pool, for pending recall records, using an empty getIq
     * history request. A RESULT with a non-empty jsonStr goes to delAllRecallMsg, and an error
     * reply shows the network-error toast. The returned "true" or "false" only records whether an
     * exception occurred.
     */
    public static void getRecllMsg() {
      fixedThreadExecutor.submit(new Callable() {
          @Override
          public Object call() {

              try {

                  IQ iq = new IQ() {
                      @Override
                      public String getChildElementXML() {
                          StringBuffer buffer = new StringBuffer();
                          buffer.append("<history");
                          buffer.append(" xmlns=\"com.synoria.history\" action=\"getIq\">");

                          buffer.append("</history>");
                          Log.i("hhhha", buffer.toString());
                          return buffer.toString();
                      }
                  };
                  iq.setFrom(SynoriaApplication.xmppConnection.getUser());
                  iq.setType(IQ.Type.GET);
                  // A fixed packet ID is set, and the collector below filters on it.
                  iq.setPacketID("888-7777");
                  PacketCollector collector = SynoriaApplication.xmppConnection
                          .createPacketCollector(new PacketIDFilter(iq.getPacketID()));
                  SynoriaApplication.xmppConnection.sendPacket(iq);
                  // Waits up to 86400000 ms (24 hours) on the pool thread.
                  IQ response = (IQ) collector.nextResult(86400000L);
                  collector.cancel();
                  if (response != null) {
                      Debuglog.i("hhhha", "IQ response != null");
                      if (response.getError() != null) {
                          Tools.showToast(R.string.sAlertNetError);
                      } else if ((response.getType() != null) && response.getType() == IQ.Type.RESULT) {
                          String json = (String) response.getProperty("jsonStr");
                          Debuglog.i("hhhhbbb", "jsonStr =" + json);
                          if (!TextUtils.isEmpty(json))
                              delAllRecallMsg(json);
                      }
                  }
                  return "true";
              } catch (Exception e) {
                  e.printStackTrace();
                  return "false";
              }
          }
      });
    }

    /**
     * Sends a getUserStepNum history IQ for userId on the calling thread. A RESULT with a
     * non-empty jsonStr goes to callBack.onSuccess. An empty value, no reply, a lost connection or
     * an exception call onFailed, and a lost connection also shows the network-error toast. An
     * error reply shows the toast without calling the callback.
     */
    public static void addShop(final long userId, final String mUserNickName, final String mHeadImgUrl, final String mAddress, final LvtuSportLogic.DataCallBack callBack) {
        try {
            if (XmppTools.isConnected()) {
                JSONObject jsonObject = new JSONObject();
                jsonObject.put("userId", userId);
                IQ iq = new IQ() {
                    @Override
                    public String getChildElementXML() {
                        StringBuffer buffer = new StringBuffer();
                        buffer.append("<history");
                        buffer.append(" xmlns=\"com.synoria.history\" action=\"getUserStepNum\">");
                        buffer.append(jsonObject.toString());
                        buffer.append("</history>");
                        Log.i("getUserStepNum", buffer.toString());
                        return buffer.toString();
                    }
                };
                iq.setFrom(SynoriaApplication.xmppConnection.getUser());
                iq.setType(IQ.Type.GET);

                PacketCollector collector = SynoriaApplication.xmppConnection
                        .createPacketCollector(new PacketIDFilter(iq.getPacketID()));
                SynoriaApplication.xmppConnection.sendPacket(iq);
                // Waits only 1000 ms, so a slower reply counts as no reply and ends in onFailed.
                IQ response = (IQ) collector.nextResult(1000);
                collector.cancel();
                if (response != null) {
                    if (response.getError() != null) {
                        Tools.showToast(R.string.sAlertNetError);
                    } else if ((response.getType() != null) && response.getType() == IQ.Type.RESULT) {
                        String json = (String) response.getProperty("jsonStr");
                        if (!TextUtils.isEmpty(json)) {
                            if (callBack != null) {
                                callBack.onSuccess(json);
                            }
                        } else {
                            if (callBack != null) {
                                callBack.onFailed();
                            }
                        }
                    }
                } else {
                    if (callBack != null) {
                        callBack.onFailed();
                    }

                }
            } else {
                Tools.showToast(R.string.sAlertNetError);
                if (callBack != null) {
                    callBack.onFailed();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            if (callBack != null) {
                callBack.onFailed();
            }
        }
    }
}
