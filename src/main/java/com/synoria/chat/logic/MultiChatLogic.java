/*
 * Client-side group chat logic over a Smack XMPP connection. It creates and configures multi-user
 * chat rooms, runs custom IQ requests in the com.synoria.multi.room and com.synoria.history
 * namespaces, and sends and resends text, image, video, voice, file, share, list and location
 * messages. It also turns incoming group messages into database rows, session rows, broadcasts and
 * system notifications. The IQ requests share one pattern: register a PacketCollector filtered on
 * the outgoing packet id, send, block for the reply, cancel the collector, then read the reply's
 * jsonStr property. Outgoing messages are stored through MultiChatOperDb first, then sent by
 * sendMultiChatMsg, which waits for a server ack with the same packet id; its callback then writes
 * the send status and server id back to the stored row. Shared state is the singleton, its thread
 * pool, the last built Notification, and static fields of SynoriaApplication and Const.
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
import android.graphics.Color;
import android.media.MediaMetadataRetriever;
import android.os.Build;
import android.support.annotation.RequiresApi;
import android.text.TextUtils;
import android.util.Log;
import android.widget.RemoteViews;

import com.amazonaws.mobileconnectors.s3.transferutility.TransferObserver;
import com.amazonaws.mobileconnectors.s3.transferutility.TransferState;
import com.common.utils.tools.CommonAmazonS3Util;
import com.synoria.chat.activitys.MultiChatActivity;
import com.synoria.chat.bean.GroupRoomBean;
import com.synoria.chat.receivers.ClickChatNotificationReciver;
import com.synoria.chat.tablebean.ChatGroupMemberBean;
import com.synoria.chat.tablebean.ChatMsgBean;
import com.synoria.chat.tablebean.ChatSessionBean;
import com.synoria.chat.tablebean.ContactBean;
import com.synoria.chat.tablebean.GroupMemberBean;
import com.synoria.chat.tablebean.MultiChatMsgBean;
import com.synoria.chat.utils.Const;
import com.synoria.chat.utils.XmppTools;
import com.synoria.db.ContactOperDb;
import com.synoria.db.MultiChatOperDb;
import com.synoria.map.bean.ImageItem;
import com.synoria.taxi.logic.PositionLogic;
import com.synoria.utils.ActivityUtils;
import com.synoria.utils.Constant;
import com.synoria.utils.DateUtils;
import com.synoria.utils.Debuglog;
import com.synoria.utils.SynoriaApplication;
import com.synoria.utils.SettingUtil;
import com.synoria.utils.Tools;
import com.synoria.utils.VersionDef;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.login.R;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import org.jivesoftware.smack.PacketCollector;
import org.jivesoftware.smack.SmackConfiguration;
import org.jivesoftware.smack.XMPPException;
import org.jivesoftware.smack.filter.PacketFilter;
import org.jivesoftware.smack.filter.PacketIDFilter;
import org.jivesoftware.smack.packet.IQ;
import org.jivesoftware.smack.packet.Message;
import org.jivesoftware.smack.packet.Packet;
import org.jivesoftware.smack.util.StringUtils;
import org.jivesoftware.smackx.Form;
import org.jivesoftware.smackx.FormField;
import org.jivesoftware.smackx.muc.MultiUserChat;
import org.jivesoftware.smackx.ping.PingManager;
import org.jivesoftware.smackx.receipts.DeliveryReceipt;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MultiChatLogic {
    /**
     * Set once by getInstance. It is public and static, but getInstance is the only code here that
     * assigns it.
     */
    public static MultiChatLogic instance;
    /**
     * Holds the notification built by the latest showChannelNotify or showNormalNotify call. Each
     * call overwrites it before posting, so no state carries over from one notification to the
     * next.
     */
    private Notification mNotification;

    /**
     * Private, so instances come only from getInstance.
     */
    private MultiChatLogic() {
    }

    /**
     * Double-checked creation. The outer null test skips the class lock once the singleton exists.
     * The inner test, made under the lock, stops two first callers from each building an instance.
     */
    public static MultiChatLogic getInstance() {
        if (instance == null) {
            synchronized (MultiChatLogic.class) {
                if (instance == null) {
                    instance = new MultiChatLogic();
                }
            }
        }
        return instance;
    }

    /**
     * Shared by the upload, send and do-not-disturb tasks in this class. The work queue is
     * unbounded, so ThreadPoolExecutor never starts threads beyond the five core threads, and the
     * Integer.MAX_VALUE maximum and the 60 second keep-alive have no effect. For example, a sixth
     * task waits in the queue until one of the five running tasks finishes.
     */
    private static ThreadPoolExecutor fixedThreadExecutor = new ThreadPoolExecutor(5, Integer.MAX_VALUE, 60L, TimeUnit.SECONDS,
            new LinkedBlockingQueue<Runnable>()
    );

    public MultiUserChat createMultiChatRoom(String roomName) throws Exception {
        if (XmppTools.isConnected()) {
            MultiUserChat mMultiUserChat = new MultiUserChat(
                    SynoriaApplication.xmppConnection,
                    roomName + "@conference." + SynoriaApplication.xmppConnection.getServiceName());
            // create joins the new room. Under XEP-0045 a newly created room stays locked until
            // its configuration form is submitted, so the form exchange below must follow.
            mMultiUserChat.create(roomName);
            Form form = mMultiUserChat.getConfigurationForm();
            // The answer form starts empty. Each visible field's default value is copied first, so
            // the server receives a complete form; the explicit answers below then override some
            // of those defaults.
            Form submitForm = form.createAnswerForm();
            Iterator<FormField> it = form.getFields();
            FormField field;
            while (it.hasNext()) {
                field = it.next();
                // Hidden fields and fields without a variable name are left out of the default
                // copy.
                if (!"hidden".equals(field.getType()) && field.getVariable() != null) {
                    submitForm.setDefaultAnswer(field.getVariable());
                }
            }
            // 房间所有者
            List<String> owners = new ArrayList<String>();
            // getUser returns the full JID of the logged-in connection. It becomes the only entry
            // in the owner list.
            String user = SynoriaApplication.xmppConnection.getUser();
            owners.add(user);
            submitForm.setAnswer("muc#roomconfig_roomowners", owners);
            // 是否永久房间
            submitForm.setAnswer("muc#roomconfig_persistentroom", true);
            // 是否设定member-only
            submitForm.setAnswer("muc#roomconfig_membersonly", false);// 仅允许成员才能加入
                                                                      // 如果为true则以下属性无意义
            // 加入的用户 是否可以邀请其他用户加入
            submitForm.setAnswer("muc#roomconfig_allowinvites", true);
            // 如果用户结束持久会话，是否记录日志
            submitForm.setAnswer("muc#roomconfig_enablelogging", true);
            // 房间是否已保留房间昵称
            submitForm.setAnswer("x-muc#roomconfig_reservednick", true);
            // 用户是否可以修改房间昵称
            submitForm.setAnswer("x-muc#roomconfig_canchangenick", false);
            // 用户是否可以向聊天室注册
            submitForm.setAnswer("x-muc#roomconfig_registration", false);
            // Submitting the form applies the settings. The returned object already joined the
            // room during create, so callers can send on it directly, as invitationUser does.
            mMultiUserChat.sendConfigurationForm(submitForm);
            return mMultiUserChat;
        }
        return null;
    }

    /**
     * 邀请用户加入群聊
     *
     *
     * @param multiUserChat
     * @param inviteUserId   被邀请人的ID
     * @param inviteNickName 被邀请的昵称
     * @param roomId
     * @param roomName       群组名字
     * @param reason         附加描述信息
     * @throws XMPPException
     */
    public void invitationUser(MultiUserChat multiUserChat, long inviteUserId, String inviteNickName, long roomId, String roomName, String reason) throws XMPPException {
        // Nothing happens while disconnected. The invite goes to inviteUserId@XMPP_SERVICE_NAME;
        // user 42, for example, becomes 42@ plus that service name. The type 3 room message that
        // follows carries a JSON body, which dealGroupChat parses on other members' devices for
        // invitedUserId and invitedName.
        if (XmppTools.isConnected()) {
            multiUserChat.invite(inviteUserId + "@" + VersionDef.XMPP_SERVICE_NAME, reason);
            JSONObject jsonObject = new JSONObject();
            // If a put fails, the JSONException is printed and the body is sent with whatever
            // fields were already set.
            try {
                jsonObject.put("invitedName", inviteNickName);
                jsonObject.put("invitedUserId", inviteUserId);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            sendAddGroupMemberMsg(multiUserChat, roomId, jsonObject.toString(), roomName);
        }
    }

    /**
     * 邀请当前用户加入群聊
     *
     * @param roomJid
     * @param roomId   群组ID
     * @param roomName 群组名字
     */
    public void invitationUser(String roomJid, long roomId, String roomName) {
        // Invites the logged-in user into the room at roomJid and announces it with a type 3
        // message whose JSON also has invitedType join. XMPP errors are printed and swallowed, so
        // the caller gets no failure signal.
        try {
            if (XmppTools.isConnected()) {
                // A new MultiUserChat object for the JID carries both the invite and the
                // announcement. This method never calls join on it.
                MultiUserChat multiUserChat = new MultiUserChat(SynoriaApplication.xmppConnection, roomJid);
                multiUserChat.invite(SettingUtil.getInstance().getUserId() + "@" + VersionDef.XMPP_SERVICE_NAME, "");
                JSONObject jsonObject = new JSONObject();
                try {
                    jsonObject.put("invitedName", SettingUtil.getInstance().getUserNick());
                    jsonObject.put("invitedUserId", SettingUtil.getInstance().getUserId());
                    jsonObject.put("invitedType", "join");
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                sendAddGroupMemberMsg(multiUserChat, roomId, jsonObject.toString(), roomName);
            }
        } catch (XMPPException e) {
            e.printStackTrace();
        }
    }

    /**
     * 获取所有群
     */
    public List<GroupRoomBean> getGroupRooms() {
        // Lists the rooms the server reports for this user. Returns null when disconnected, on
        // timeout, on an error reply (after a toast), when jsonStr is empty, and when jsonStr is
        // not JSON. Returns an empty list when the rooms array is missing or empty; otherwise Gson
        // maps each element to a GroupRoomBean. Blocks the caller for up to the Smack reply
        // timeout.
        try {
            if (XmppTools.isConnected()) {
                // The payload is a bare <data> element in the com.synoria.multi.room namespace,
                // and the action attribute selects the server operation. This request carries no
                // JSON body.
                IQ iq = new IQ() {
                    @Override
                    public String getChildElementXML() {
                        StringBuffer buffer = new StringBuffer();
                        buffer.append("<data");
                        buffer.append(" xmlns=" + "\"com.synoria.multi.room\" action=\"getRooms\">");
                        buffer.append("</data>");
                        return buffer.toString();
                    }
                };
                // GET marks a read; the server picks the operation from the action attribute in
                // the payload.
                iq.setType(IQ.Type.GET);
                iq.setFrom(SynoriaApplication.xmppConnection.getUser());
                // The collector is created before the packet is sent, so a fast reply cannot
                // arrive before anything listens for its id. The id filter keeps unrelated packets
                // out.
                PacketFilter filter = new PacketIDFilter(iq.getPacketID());
                PacketCollector collector = SynoriaApplication.xmppConnection.createPacketCollector(filter);
                SynoriaApplication.xmppConnection.sendPacket(iq);
                // 等待服务器返回信息
                IQ response = (IQ) collector.nextResult(SmackConfiguration.getPacketReplyTimeout());
                // Cancelling unregisters the collector from the connection. The collector is not
                // needed once nextResult has returned.
                collector.cancel();
                if (response != null) {
                    if (response.getError() != null) {
                        Tools.showToast(R.string.sAlertNetError);
                        return null;
                    }
                    // The server returns its payload as the packet property jsonStr, not as child
                    // XML. That is why each reply handler reads this property.
                    String jsonStr = (String) response.getProperty("jsonStr");
                    if (TextUtils.isEmpty(jsonStr)) {
                        return null;
                    }
                    try {
                        JSONObject jsonObject = new JSONObject(jsonStr);
                        // optJSONArray returns null instead of throwing when rooms is absent or
                        // not an array. Both cases lead to the empty list below.
                        JSONArray array = jsonObject.optJSONArray("rooms");
                        if (array != null && array.length() > 0) {
                            // The anonymous TypeToken subclass keeps the generic element type at
                            // runtime, so Gson builds GroupRoomBean objects rather than maps.
                            return new Gson().fromJson(array.toString(), new TypeToken<List<GroupRoomBean>>() {
                            }.getType());
                        }
                        return new ArrayList<GroupRoomBean>();
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
        } catch (XMPPException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * 获取房间所有成员
     *
     * @param roomID
     */
    public List<GroupMemberBean> getGroupMembers(final long roomID) {
        // Same request and reply handling as getGroupRooms, but with a JSON body and a different
        // empty result. A missing or empty members array returns null here, not an empty list, so
        // a null result can mean either no members or a failure.
        try {
            if (XmppTools.isConnected()) {
                IQ iq = new IQ() {
                    @Override
                    public String getChildElementXML() {
                        StringBuffer buffer = new StringBuffer();
                        buffer.append("<data");
                        buffer.append(" xmlns=\"com.synoria.multi.room\" action=\"getRoomMembers\">");
                        // The JSON is written as plain text inside the data element. For roomID 15
                        // the payload becomes <data xmlns="com.synoria.multi.room"
                        // action="getRoomMembers">{"roomID":15}</data>. A long needs no escaping.
                        String string = "{\"roomID\":" + roomID + "}";
                        buffer.append(string);
                        buffer.append("</data>");
                        return buffer.toString();
                    }
                };
                iq.setType(IQ.Type.GET);
                iq.setFrom(SynoriaApplication.xmppConnection.getUser());
                PacketFilter filter = new PacketIDFilter(iq.getPacketID());
                PacketCollector collector = SynoriaApplication.xmppConnection.createPacketCollector(filter);
                SynoriaApplication.xmppConnection.sendPacket(iq);
                // 等待服务器返回信息
                IQ response = (IQ) collector.nextResult(SmackConfiguration.getPacketReplyTimeout());
                collector.cancel();

                if (response != null) {
                    if (response.getError() != null) {
                        Tools.showToast(R.string.sAlertNetError);
                        return null;
                    }
                    String jsonStr = (String) response.getProperty("jsonStr");
                    // An empty jsonStr is treated like a failure and returns null before any
                    // parsing.
                    if (TextUtils.isEmpty(jsonStr)) return null;

                    try {
                        JSONObject jsonObject = new JSONObject(jsonStr);
                        JSONArray array = jsonObject.optJSONArray("members");
                        if (array != null && array.length() > 0) {
                            return new Gson().fromJson(array.toString(), new TypeToken<List<GroupMemberBean>>() {
                            }.getType());
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
        } catch (XMPPException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * 获取房间所有成员
     *
     * @param roomID
     */
    public List<ChatGroupMemberBean> getGroupMembers2(final long roomID) {
        // Same request as getGroupMembers, mapped to ChatGroupMemberBean, with the defaults
        // reversed. Disconnection, timeout, error replies, an empty jsonStr and JSON parse
        // failures all end in an empty list. A successful reply whose members array is missing or
        // empty returns null. The error toast here is sGPRSNetException instead of sAlertNetError.
        try {
            if (XmppTools.isConnected()) {
                IQ iq = new IQ() {
                    @Override
                    public String getChildElementXML() {
                        StringBuffer buffer = new StringBuffer();
                        buffer.append("<data");
                        buffer.append(" xmlns=\"com.synoria.multi.room\" action=\"getRoomMembers\">");
                        String string = "{\"roomID\":" + roomID + "}";
                        buffer.append(string);
                        buffer.append("</data>");
                        return buffer.toString();
                    }
                };
                iq.setType(IQ.Type.GET);
                iq.setFrom(SynoriaApplication.xmppConnection.getUser());
                PacketFilter filter = new PacketIDFilter(iq.getPacketID());
                PacketCollector collector = SynoriaApplication.xmppConnection.createPacketCollector(filter);
                SynoriaApplication.xmppConnection.sendPacket(iq);
                // 等待服务器返回信息
                IQ response = (IQ) collector.nextResult(SmackConfiguration.getPacketReplyTimeout());
                collector.cancel();
                if (response != null) {
                    if (response.getError() != null) {
                        // An error reply only shows the toast; control falls to the empty list at
                        // the end.
                        Tools.showToast(R.string.sGPRSNetException);
                    } else {
                        String jsonStr = (String) response.getProperty("jsonStr");
                        if (!TextUtils.isEmpty(jsonStr)) {
                            try {
                                JSONObject jsonObject = new JSONObject(jsonStr);
                                JSONArray array = jsonObject.optJSONArray("members");
                                if (array != null && array.length() > 0) {
                                    return new Gson().fromJson(array.toString(), new TypeToken<List<ChatGroupMemberBean>>() {
                                    }.getType());
                                }
                                // Reached only after a successful parse with no members. This is
                                // the one path in this method that yields null.
                                return null;
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                    }
                }
            }
        } catch (XMPPException e) {
            e.printStackTrace();
        }
        return new ArrayList<>();
    }

    /**
     * 退出房间
     *
     * @param roomID
     * @return
     */
    public boolean leaveRoom(final long roomID) {
        // Asks the server to remove the current user from room roomID. Returns true only for a
        // RESULT reply whose jsonStr is exactly succeed. Timeouts, error replies, other reply
        // types, any other text and XMPP errors all return false. Blocks for up to the reply
        // timeout.
        try {
            if (XmppTools.isConnected()) {
                IQ iq = new IQ() {
                    @Override
                    public String getChildElementXML() {
                        StringBuffer buffer = new StringBuffer();
                        buffer.append("<data");
                        buffer.append(" xmlns=\"com.synoria.multi.room\" action=\"leaveRoom\">");
                        String string = "{\"roomID\":" + roomID + "}";
                        buffer.append(string);
                        buffer.append("</data>");
                        return buffer.toString();
                    }
                };
                iq.setFrom(SynoriaApplication.xmppConnection.getUser());
                // SET marks a change on the server; the read queries above use GET.
                iq.setType(IQ.Type.SET);
                PacketFilter filter = new PacketIDFilter(iq.getPacketID());
                PacketCollector collector = SynoriaApplication.xmppConnection.createPacketCollector(filter);
                SynoriaApplication.xmppConnection.sendPacket(iq);
                // 等待服务器返回信息
                IQ response = (IQ) collector.nextResult(SmackConfiguration.getPacketReplyTimeout());
                collector.cancel();
                // A null response means the reply timeout passed with no answer.
                if (response == null) return false;
                if (response.getError() != null) {
                    return false;
                }
                // Replies of any type other than RESULT skip this block and reach the final return
                // false.
                if (response.getType() == IQ.Type.RESULT) {
                    String jsonStr = (String) response.getProperty("jsonStr");
                    if ("succeed".equals(jsonStr)) {
                        return true;
                    }
                    return false;
                }
            }
        } catch (XMPPException e) {
            e.printStackTrace();
            return false;
        }
        return false;
    }

    /**
     * 解散群
     *
     * @param roomID
     * @return
     */
    public boolean dismissGroupRoom(final long roomID) {
        // Same SET exchange as leaveRoom with action dismissRoom. Same rule: true only for a
        // RESULT whose jsonStr equals succeed, false for anything else, including disconnection.
        try {
            if (XmppTools.isConnected()) {
                IQ iq = new IQ() {
                    @Override
                    public String getChildElementXML() {
                        StringBuffer buffer = new StringBuffer();
                        buffer.append("<data");
                        buffer.append(" xmlns=\"com.synoria.multi.room\" action=\"dismissRoom\">");
                        String string = "{\"roomID\":" + roomID + "}";
                        buffer.append(string);
                        buffer.append("</data>");
                        return buffer.toString();
                    }
                };
                iq.setFrom(SynoriaApplication.xmppConnection.getUser());
                iq.setType(IQ.Type.SET);
                PacketFilter filter = new PacketIDFilter(iq.getPacketID());
                PacketCollector collector = SynoriaApplication.xmppConnection.createPacketCollector(filter);
                SynoriaApplication.xmppConnection.sendPacket(iq);
                // 等待服务器返回信息
                IQ response = (IQ) collector.nextResult(SmackConfiguration.getPacketReplyTimeout());
                collector.cancel();
                // Timeout, error and non-RESULT replies all count as failure to dismiss.
                if (response == null) return false;
                if (response.getError() != null) {
                    return false;
                }
                if (response.getType() == IQ.Type.RESULT) {
                    String jsonStr = (String) response.getProperty("jsonStr");
                    if ("succeed".equals(jsonStr)) {
                        return true;
                    } else {
                        return false;
                    }
                }
            }
        } catch (XMPPException e) {
            e.printStackTrace();
            return false;
        }
        return false;
    }

    /**
     * 删除成员(踢人)
     * <p>
     *
     * @param jids 要踢出群的人的jid
     * @return
     */
    public boolean deleteGroupMembers(List<String> jids, long roomId) throws JSONException {
        // Removes the given members from room roomId in one request. A null or empty list, or a
        // missing connection, returns false without sending anything. Otherwise the result is true
        // only when the reply is RESULT with jsonStr succeed. A JSONException while building the
        // body is declared and reaches the caller.
        try {
            if (XmppTools.isConnected()) {
                if (jids != null && jids.size() > 0) {
                    int size = jids.size();
                    JSONArray members = new JSONArray();
                    // Builds one {"jid":...} object per entry, in list order; duplicates are sent
                    // as given. For jids a and b in room 9 the body becomes
                    // {"roomID":9,"members":[{"jid":"a"},{"jid":"b"}]}.
                    for (int i = 0; i < size; i++) {
                        JSONObject jsonObject = new JSONObject();
                        jsonObject.put("jid", jids.get(i));
                        members.put(jsonObject);
                    }
                    // Final, so the anonymous IQ can read it when Smack serializes the packet
                    // during sendPacket.
                    final JSONObject jsonObj = new JSONObject();
                    jsonObj.put("roomID", roomId);
                    jsonObj.put("members", members);
                    IQ iq = new IQ() {
                        @Override
                        public String getChildElementXML() {
                            StringBuffer buffer = new StringBuffer();
                            buffer.append("<data");
                            buffer.append(" xmlns=\"com.synoria.multi.room\" action=\"deleteMember\">");
                            buffer.append(jsonObj.toString());
                            buffer.append("</data>");
                            return buffer.toString();
                        }
                    };
                    iq.setFrom(SynoriaApplication.xmppConnection.getUser());
                    iq.setType(IQ.Type.SET);
                    PacketFilter filter = new PacketIDFilter(iq.getPacketID());
                    PacketCollector collector = SynoriaApplication.xmppConnection.createPacketCollector(filter);
                    SynoriaApplication.xmppConnection.sendPacket(iq);
                    // 等待服务器返回信息
                    IQ response = (IQ) collector.nextResult(SmackConfiguration.getPacketReplyTimeout());
                    collector.cancel();
                    // Timeout gives false, like an error reply or a non-succeed result.
                    if (response == null) return false;
                    if (response.getError() != null) {
                        return false;
                    }
                    if (response.getType() == IQ.Type.RESULT) {
                        String jsonStr = (String) response.getProperty("jsonStr");
                        if ("succeed".equals(jsonStr)) {
                            return true;
                        } else {
                            return false;
                        }
                    }
                }
            }
        } catch (XMPPException e) {
            e.printStackTrace();
            return false;
        }
        return false;
    }

    /**
     * 修改房间名称
     *
     * @param newRoomName
     * @param roomID
     */
    public boolean editRoomName(final String newRoomName, final long roomID) {
        // Renames room roomID on the server. Returns true only for a RESULT whose jsonStr equals
        // succeed; false covers disconnection, timeout, error replies and unexpected results.
        // Blocks for up to the reply timeout.
        try {
            if (XmppTools.isConnected()) {
                IQ iq = new IQ() {
                    @Override
                    public String getChildElementXML() {
                        StringBuffer buffer = new StringBuffer();
                        buffer.append("<data");
                        buffer.append(" xmlns=\"com.synoria.multi.room\" action=\"editRoomName\">");
                        // 名称需转义，避免破坏JSON和XML结构
                        String string = "{\"roomID\":" + roomID + ",\"newRoomName\":"
                                + StringUtils.escapeForXML(JSONObject.quote(newRoomName)) + "}";
                        // The name is JSON-quoted first and then XML-escaped, so the server must
                        // decode XML entities before parsing the JSON. For the name a"b<c and
                        // roomID 7 the text becomes
                        // {"roomID":7,"newRoomName":&quot;a\&quot;b&lt;c&quot;}.
                        buffer.append(string);
                        buffer.append("</data>");
                        return buffer.toString();
                    }
                };
                iq.setFrom(SynoriaApplication.xmppConnection.getUser());
                iq.setType(IQ.Type.SET);
                PacketFilter filter = new PacketIDFilter(iq.getPacketID());
                PacketCollector collector = SynoriaApplication.xmppConnection.createPacketCollector(filter);
                SynoriaApplication.xmppConnection.sendPacket(iq);
                // 等待服务器返回信息
                IQ response = (IQ) collector.nextResult(SmackConfiguration.getPacketReplyTimeout());
                collector.cancel();
                // Same outcome rules as leaveRoom and dismissGroupRoom from here on.
                if (response == null) return false;
                if (response.getError() != null) {
                    return false;
                }
                if (response.getType() == IQ.Type.RESULT) {
                    String jsonStr = (String) response.getProperty("jsonStr");
                    if ("succeed".equals(jsonStr)) {
                        return true;
                    } else {
                        return false;
                    }
                }
            }
        } catch (XMPPException e) {
            e.printStackTrace();
            return false;
        }
        return false;
    }

    /**
     * 获取房间信息
     *
     * @param roomName
     */
    public GroupRoomBean getRoomInfo(final String roomName) {
        // Looks up a room by name. Returns null unless the reply is a RESULT with no error, and
        // also when jsonStr is empty or the literal failed. Otherwise jsonStr is parsed as one
        // GroupRoomBean. Only XMPPException is caught, so a Gson parse error comes out of this
        // method as an unchecked exception.
        try {
            if (XmppTools.isConnected()) {
                IQ iq = new IQ() {
                    @Override
                    public String getChildElementXML() {
                        StringBuffer buffer = new StringBuffer();
                        buffer.append("<data");
                        buffer.append(" xmlns=\"com.synoria.multi.room\" action=\"getRoomInfo\">");
                        // 名称需转义，避免破坏JSON和XML结构
                        String string = "{\"roomName\":" + StringUtils.escapeForXML(JSONObject.quote(roomName)) + "}";
                        buffer.append(string);
                        buffer.append("</data>");
                        return buffer.toString();
                    }
                };
                iq.setFrom(SynoriaApplication.xmppConnection.getUser());
                iq.setType(IQ.Type.GET);
                PacketFilter filter = new PacketIDFilter(iq.getPacketID());
                PacketCollector collector = SynoriaApplication.xmppConnection.createPacketCollector(filter);
                SynoriaApplication.xmppConnection.sendPacket(iq);
                // 等待服务器返回信息
                IQ response = (IQ) collector.nextResult(SmackConfiguration.getPacketReplyTimeout());
                collector.cancel();
                // Null, error and non-RESULT replies end the lookup together, so the property is
                // read only from a confirmed result.
                if (response == null || response.getError() != null || response.getType() != IQ.Type.RESULT) return null;

                String jsonStr = (String) response.getProperty("jsonStr");
                if (!TextUtils.isEmpty(jsonStr) && !"failed".equals(jsonStr)) {
                    // jsonStr here is a single JSON object, unlike the list replies, which wrap
                    // arrays inside an object.
                    return new Gson().fromJson(jsonStr, GroupRoomBean.class);
                }
            }
        } catch (XMPPException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * 处理接收到的群聊消息
     *
     * @param message
     */
    @RequiresApi(api = Build.VERSION_CODES.N)
    public synchronized void dealGroupChat(Message message, boolean isShowNotice, boolean isSendDelivery, boolean isDisturb) {
        // Turns one incoming group message into stored rows and user feedback, in a fixed order.
        // First it drops receipts, optionally acknowledges the message, and drops the user's own
        // echoes and already stored packet ids. Then it builds the message and session beans, adds
        // an unknown group to contacts, and branches on msgType. The method is synchronized on the
        // singleton, the same monitor reSendMultiMsgs takes, so concurrent calls run one at a time
        // and each duplicate check sees the inserts of earlier calls. msgType must be present,
        // because it is compared with equals.
        Tools.addDebuglog(" group chat message=" + message.toXML(), "groupAccetMessage.txt");
        // 回执消息不再处理
        Object deliveryReceipt = message.getExtension("received", "urn:xmpp:received");
        // Delivery receipts (urn:xmpp:received) also arrive as group messages. They carry no chat
        // content, so nothing is stored for them.
        if (null != deliveryReceipt) {
            return;
        }

        // The acknowledgement echoes the msgId property, which must hold a Long because it is cast
        // to long. Without that property nothing is acknowledged.
        if (isSendDelivery) {
            // 收到消息后向服务器发送回执
            Object obj = message.getProperty("msgId");
            if (null != obj) {
                long msgId = (long) obj;
                Message receiptMsg = new Message();
                DeliveryReceipt dr = new DeliveryReceipt(msgId + "");
                receiptMsg.addExtension(dr);
                SynoriaApplication.xmppConnection.sendPacket(receiptMsg);
            }
        }

        // from holds the recipient JID (getTo). roomJid holds the full sender address, room JID
        // plus the sender's nickname as resource (getFrom).
        String from = message.getTo();
        String roomJid = message.getFrom();

        long myUserId = Long.parseLong(roomJid.split("/")[1].split("@")[0]);
        if (myUserId == SettingUtil.getInstance().getUserId()) {
            return;// 自己发的消息无视掉
        }

        // Packets already stored are dropped before any bean is built, so a packet delivered twice
        // is processed once.
        if (MultiChatOperDb.getInstance().isExistChatMsgByMessageId(message.getPacketID())) {
            return;// 收到消息是否存储过
        }

        // toUserId is the local part of the recipient JID; for example 2002@S gives 2002.
        long toUserId = Long.parseLong(from.split("@")[0]);
        String body = message.getBody();
        String msgType = (String) message.getProperty("msgType");
        String roomName = (String) message.getProperty("roomName");
        // roomId must be a Long property when present, since the cast would fail for any other
        // boxed type.
        Long roomId = (Long) message.getProperty("roomId");
        String fromUserImgUrl = (String) message.getProperty("fromImgUrl");
        String fromUserNickName = (String) message.getProperty("fromNickName");
        // createTime and clientTime must be Long properties when present. createTime defaults to
        // now. clientTime defaults to createTime, which makes the difference below zero.
        Object time = message.getProperty("createTime");
        Object msgid = message.getProperty("serverMsgid");
        String serverMsgid = "";
        if (msgid != null) {
            serverMsgid = (String) msgid;
        }
        long createTime;
        if (time == null) {
            createTime = System.currentTimeMillis();
        } else {
            createTime = (long) time;
        }
        //这里对返回时间做一下处理，服务器返回的是服务器的时间戳，跟本地时间差距过大时使用服务器的时间戳
        Object clientTimeProperty = message.getProperty("clientTime");
        long clientTimeLong = createTime;
        if (clientTimeProperty != null) {
            clientTimeLong = (long) clientTimeProperty;
        }

        // The session row starts with zero unread. The stored branches below then call
        // updateSessionUnreadCount with 1 for the room.
        ChatSessionBean chatSessionBean = new ChatSessionBean();
        chatSessionBean.setRoomID(roomId);
        chatSessionBean.setFromJid(roomJid);
        chatSessionBean.setRoomName(roomName);
        chatSessionBean.setToUserId(toUserId);
        chatSessionBean.setIsdispose("0");
        chatSessionBean.setChatType("groupChat");
        chatSessionBean.setNotReadCount(0);

        MultiChatMsgBean chatMsgBean = new MultiChatMsgBean();
        chatMsgBean.setMessageId(message.getPacketID());
        // For a recall, the body names the recalled message, so the bean takes that id. The recall
        // branch below uses it to delete the earlier record and stores no new row.
        if (msgType.equals("msg_type_recall")) {
            chatMsgBean.setMessageId(message.getBody());
        }
        chatMsgBean.setToUserId(toUserId);
        chatMsgBean.setRoomID(roomId);
        chatMsgBean.setToUserNickName(SettingUtil.getInstance().getUserNick());
        chatMsgBean.setRoomName(roomName);
        chatMsgBean.setFromUserImgUrl(fromUserImgUrl);
        chatMsgBean.setFromUserNickName(fromUserNickName);
        chatMsgBean.setFromJid(roomJid);
        // isComing 0 marks a received row; getChatInfoTo uses 1 for sent rows. forwardMsg reads
        // this flag to choose between remote URLs and local paths.
        chatMsgBean.setIsComing(0);
        chatMsgBean.setContent(body);
        // bak8 holds the server message id. sendRevokeMultiChatMsg later sends it as servermsgid.
        chatMsgBean.setBak8(serverMsgid);
        // The client clock is kept unless it differs from the server's createTime by more than
        // 300000 ms, five minutes. With createTime 1,000,000 and clientTime 1,200,000 the gap is
        // 200,000, so the client time is kept. With clientTime 1,400,000 the gap is 400,000, so
        // createTime is used.
        if (Math.abs(createTime - clientTimeLong) > 300000) {
            chatMsgBean.setDate(createTime);
        } else {
            chatMsgBean.setDate(clientTimeLong);
        }
        // The session row is dated with the same chosen time, so the session list and the message
        // list sort alike.
        chatSessionBean.setTime(chatMsgBean.getDate());
        chatMsgBean.setType(msgType);
        chatMsgBean.setIsReaded(0);

        // A second duplicate check, this time on the built bean. Its matching rule lives in
        // MultiChatOperDb.
        if (MultiChatOperDb.getInstance().isExistChatMsgbean(chatMsgBean)) {
            return;
        }
        // The first message from an unknown room adds a type 7 contact whose userId is the room id
        // and whose city field holds the bean's room JID. This runs before the type branches, so
        // even the ignored types below create the contact.
        if (!ContactOperDb.getInstance().isExistGroup(roomId)) {
            ContactBean contactBean = new ContactBean();
            contactBean.setType(7);
            contactBean.setOwnerId(SettingUtil.getInstance().getUserId());
            contactBean.setNickName(roomName);
            contactBean.setCity(chatMsgBean.getRoomJid());
            contactBean.setUserId(roomId);
            ContactOperDb.getInstance().save(contactBean);
            //发广播告诉联系人列表也添加一条
            Intent intent = new Intent();
            // The adapter.notify broadcast tells listeners that the contact list gained an entry.
            intent.setAction("adapter.notify");
            SynoriaApplication.getInstance().sendBroadcast(intent);
        }
        // Each displayed type stores the message, writes a session line with a label, adds one
        // unread and may notify. For text, a body containing [/g gets the sticker label instead of
        // the raw body.
        if (msgType.equals("msg_type_text")) {
            MultiChatOperDb.getInstance().insertMultiChatMsg(chatMsgBean);
            chatSessionBean.setType("msg_type_text");
            if (body.contains("[/g")) {
                chatSessionBean.setContent(SynoriaApplication.getInstance().getString(R.string.sChatSticker));
            } else {
                chatSessionBean.setContent(body);
            }
            MultiChatOperDb.getInstance().insertOrUpdateMultiSession(chatSessionBean);
            MultiChatOperDb.getInstance().updateSessionUnreadCount(1, chatSessionBean.getRoomJid());
            dealMulChatNotification(isShowNotice, chatSessionBean, isDisturb);
        } else if (msgType.equals("msg_type_img")) {
            MultiChatOperDb.getInstance().insertMultiChatMsg(chatMsgBean);
            // The media branches set the session type to msg_type_text and use a localized label
            // as content, so the session list never shows the JSON body.
            chatSessionBean.setType("msg_type_text");
            chatSessionBean.setContent(SynoriaApplication.getInstance().getString(R.string.sChatPicture));
            MultiChatOperDb.getInstance().insertOrUpdateMultiSession(chatSessionBean);
            MultiChatOperDb.getInstance().updateSessionUnreadCount(1, chatSessionBean.getRoomJid());
            dealMulChatNotification(isShowNotice, chatSessionBean, isDisturb);
        } else if (msgType.equals("msg_type_video")) {
            MultiChatOperDb.getInstance().insertMultiChatMsg(chatMsgBean);
            chatSessionBean.setType("msg_type_text");
            chatSessionBean.setContent(SynoriaApplication.getInstance().getString(R.string.sChatVideo));
            MultiChatOperDb.getInstance().insertOrUpdateMultiSession(chatSessionBean);
            MultiChatOperDb.getInstance().updateSessionUnreadCount(1, chatSessionBean.getRoomJid());
            dealMulChatNotification(isShowNotice, chatSessionBean, isDisturb);
        } else if (msgType.equals("msg_type_voice")) {
            MultiChatOperDb.getInstance().insertMultiChatMsg(chatMsgBean);
            chatSessionBean.setType("msg_type_text");
            chatSessionBean.setContent(SynoriaApplication.getInstance().getString(R.string.sChatVoice));
            MultiChatOperDb.getInstance().insertOrUpdateMultiSession(chatSessionBean);
            MultiChatOperDb.getInstance().updateSessionUnreadCount(1, chatSessionBean.getRoomJid());
            dealMulChatNotification(isShowNotice, chatSessionBean, isDisturb);
        } else if (msgType.equals("2")) {
            chatMsgBean.setIsReaded(1);
            chatMsgBean.setBak2("2");
            MultiChatOperDb.getInstance().insertMultiChatMsg(chatMsgBean);
            chatSessionBean.setType("msg_type_text");
            chatSessionBean.setContent(SynoriaApplication.getInstance().getString(R.string.sChangeGroupNameTo));
            MultiChatOperDb.getInstance().insertOrUpdateMultiSession(chatSessionBean);
            MultiChatOperDb.getInstance().updateSessionUnreadCount(1, chatSessionBean.getRoomJid());
            MultiChatOperDb.getInstance().updateGroupNickname(chatSessionBean);
            dealMulChatNotification(false, chatSessionBean, isDisturb);
        } else if (msgType.equals("3")) {
            chatMsgBean.setIsReaded(1);
            MultiChatOperDb.getInstance().insertMultiChatMsg(chatMsgBean);
            long invitedUserId = 0;
            String invitedName = "";
            try {
                // A body that is not JSON leaves invitedUserId at 0 and invitedName empty. Such a
                // row then uses the sAddGroupMember text with an empty name, unless the local id
                // is 0.
                JSONObject object = new JSONObject(body);
                invitedUserId = object.optLong("invitedUserId");
                invitedName = object.optString("invitedName");
            } catch (JSONException e) {
                e.printStackTrace();
            }
            long userId = SettingUtil.getInstance().getUserId();
            String content;
            // When the invited id is the local user, the text is sAddYouGroupMember with the
            // sender's nickname; otherwise it is sAddGroupMember with the sender and invitedName.
            if (invitedUserId == userId) {
                content = Tools.formateString(R.string.sAddYouGroupMember, new Object[]{fromUserNickName});
            } else {
                content = Tools.formateString(R.string.sAddGroupMember, fromUserNickName, invitedName);
            }
            chatSessionBean.setType("msg_type_text");
            chatSessionBean.setContent(content);
            MultiChatOperDb.getInstance().insertOrUpdateMultiSession(chatSessionBean);
            MultiChatOperDb.getInstance().updateSessionUnreadCount(1, chatSessionBean.getRoomJid());
            Intent intent = new Intent();
            // The broadcast carries the stored bean, so listeners of
            // db.action.add.new.group.mumber can refresh the member list.
            intent.putExtra("MultiChatMsgBean", chatMsgBean);
            intent.setAction("db.action.add.new.group.mumber");
            SynoriaApplication.getInstance().sendBroadcast(intent);
        } else if (msgType.equals("4")) {
            chatMsgBean.setIsReaded(1);
            MultiChatOperDb.getInstance().insertMultiChatMsg(chatMsgBean);
            chatSessionBean.setType("msg_type_text");
            String content = Tools.formateString(R.string.sDeleteGroupMember, fromUserNickName, body);
            chatSessionBean.setContent(content);
            MultiChatOperDb.getInstance().insertOrUpdateMultiSession(chatSessionBean);
            MultiChatOperDb.getInstance().updateSessionUnreadCount(1, chatSessionBean.getRoomJid());
            Intent intent = new Intent();
            intent.putExtra("MultiChatMsgBean", chatMsgBean);
            intent.setAction("db.action.remove.group.mumber");
            SynoriaApplication.getInstance().sendBroadcast(intent);
        } else if (msgType.equals("msg_type_share_poi")) {
            MultiChatOperDb.getInstance().insertMultiChatMsg(chatMsgBean);
            chatSessionBean.setType("msg_type_text");
            String content = SynoriaApplication.getInstance().getString(R.string.sShare);
            chatSessionBean.setContent(content);
            MultiChatOperDb.getInstance().insertOrUpdateMultiSession(chatSessionBean);
            MultiChatOperDb.getInstance().updateSessionUnreadCount(1, chatSessionBean.getRoomJid());
            dealMulChatNotification(isShowNotice, chatSessionBean, isDisturb);
        } else if (msgType.equals("msg_type_recall")) {
            // A recall deletes the stored record by client id and server id, then broadcasts
            // operation_type 2 with the recalled id. Nothing new is stored, and neither the
            // session row nor the unread count changes.
            HistoryRecordLogic.getInstance().delHistoryRecordByMessageId("groupChat", message.getBody(), serverMsgid);
            Intent intent = new Intent();
            intent.putExtra("isSetSelected", false);
            intent.putExtra("messageId", message.getBody());
            intent.putExtra("operation_type", 2);
            intent.setAction("db.chat.action.multi.msg");
            SynoriaApplication.getInstance().sendBroadcast(intent);
        } else if (msgType.equals("msg_type_file")) {
            MultiChatOperDb.getInstance().insertMultiChatMsg(chatMsgBean);
            chatSessionBean.setType("msg_type_text");
            chatSessionBean.setContent(SynoriaApplication.getInstance().getString(R.string.Files));
            MultiChatOperDb.getInstance().insertOrUpdateMultiSession(chatSessionBean);
            MultiChatOperDb.getInstance().updateSessionUnreadCount(1, chatSessionBean.getRoomJid());
            dealMulChatNotification(isShowNotice, chatSessionBean, isDisturb);
        } else if (!msgType.equals("msg_type_reserved_field") && !msgType.equals("msg_type_nodisplay")) {
            if (msgType.equals("msg_type_location")) {
                MultiChatOperDb.getInstance().insertMultiChatMsg(chatMsgBean);
                // Location messages use their body as a control word. real_time_location_end ends
                // the sender's sharing: the shared timer is cancelled, navigation sharing stops if
                // the navigation system is ready, the sender leaves userIds, and
                // real_time_loc_userid is broadcast.
                if (chatMsgBean.getContent().equals("real_time_location_end")) {
                    chatSessionBean.setContent(SynoriaApplication.getInstance().getString(R.string.sChatShareLocationEnded));
                    if (SynoriaApplication.timer != null) {
                        SynoriaApplication.timer.cancel();
                    }
                    if (Constant.bInitNavSystem) {
                        PositionLogic.stopChatShareLocation(chatMsgBean.getSendUseId());
                    }
                    // Boxing the id makes the call remove it by value.
                    SynoriaApplication.userIds.remove(Long.valueOf(chatMsgBean.getSendUseId()));
                    Intent intent = new Intent("real_time_loc_userid");
                    SynoriaApplication.getInstance().getApplicationContext().sendBroadcast(intent);
                } else if (chatMsgBean.getContent().equals("real_time_location_confirm")) {
                    chatSessionBean.setContent(SynoriaApplication.getInstance().getString(R.string.sChatLocationSharing));
                    // A confirm is acted on only when no sharing room is set (realTimeLocId 0) or
                    // this room is the sharing room. The sender is added once, the old timer is
                    // cancelled, and getUserPoint returns a new timer over the whole userIds list.
                    // That keeps at most one timer reachable through SynoriaApplication.timer.
                    if (SynoriaApplication.realTimeLocId == 0
                            || SynoriaApplication.realTimeLocId == chatMsgBean.getRoomID()) {
                        if (!SynoriaApplication.userIds.contains(chatMsgBean.getSendUseId()))
                            SynoriaApplication.userIds.add(chatMsgBean.getSendUseId());
                        if (SynoriaApplication.timer != null) {
                            SynoriaApplication.timer.cancel();
                        }
                        SynoriaApplication.timer = ChatLogic.getInstance().getUserPoint(SynoriaApplication.userIds);
                        Intent intent = new Intent("real_time_loc_userid");
                        SynoriaApplication.getInstance().getApplicationContext().sendBroadcast(intent);
                    }
                } else {
                    // Any other location body gets exactly the same handling as a confirm,
                    // including the room check and the timer restart.
                    chatSessionBean.setContent(SynoriaApplication.getInstance().getString(R.string.sChatLocationSharing));
                    if (SynoriaApplication.realTimeLocId == 0
                            || SynoriaApplication.realTimeLocId == chatMsgBean.getRoomID()) {
                        if (!SynoriaApplication.userIds.contains(chatMsgBean.getSendUseId()))
                            SynoriaApplication.userIds.add(chatMsgBean.getSendUseId());
                        if (SynoriaApplication.timer != null) {
                            SynoriaApplication.timer.cancel();
                        }
                        SynoriaApplication.timer = ChatLogic.getInstance().getUserPoint(SynoriaApplication.userIds);
                        Intent intent = new Intent("real_time_loc_userid");
                        SynoriaApplication.getInstance().getApplicationContext().sendBroadcast(intent);
                    }
                }
                // Location session rows are typed msg_type_text like the media types, after the
                // branch has set the content.
                chatSessionBean.setType("msg_type_text");
                MultiChatOperDb.getInstance().insertOrUpdateMultiSession(chatSessionBean);
                MultiChatOperDb.getInstance().updateSessionUnreadCount(1, chatSessionBean.getRoomJid());
                dealMulChatNotification(isShowNotice, chatSessionBean, isDisturb);
            } else if (msgType.equals("msg_type_list")) {
                MultiChatOperDb.getInstance().insertMultiChatMsg(chatMsgBean);
                chatSessionBean.setType("msg_type_list");
                String content = SynoriaApplication.getInstance().getString(R.string.sShare);
                chatSessionBean.setContent(content);
                MultiChatOperDb.getInstance().insertOrUpdateMultiSession(chatSessionBean);
                MultiChatOperDb.getInstance().updateSessionUnreadCount(1, chatSessionBean.getRoomJid());
                dealMulChatNotification(isShowNotice, chatSessionBean, isDisturb);
            } else {
                // Any other type is stored as is, and the session takes the message type. No
                // session content is set on this path.
                MultiChatOperDb.getInstance().insertMultiChatMsg(chatMsgBean);
                chatSessionBean.setType(chatMsgBean.getType());
                MultiChatOperDb.getInstance().insertOrUpdateMultiSession(chatSessionBean);
                MultiChatOperDb.getInstance().updateSessionUnreadCount(1, chatSessionBean.getRoomJid());
                dealMulChatNotification(isShowNotice, chatSessionBean, isDisturb);
            }
        }
    }

    /**
     * Does nothing unless isShowNotice is true. In the foreground, a system notification is posted
     * when ActivityUtils.isExitChatActivity returns false. When it returns true, the session bean
     * is broadcast as action.show.group.chat.notification for the open screen instead. In the
     * background, or when the app is not running, the system notification is posted.
     */
    @RequiresApi(api = Build.VERSION_CODES.N)
    private void dealMulChatNotification(boolean isShowNotice, ChatSessionBean chatSessionBean, boolean isDisturb) {
        if (isShowNotice) {
            if (Tools.isAppRunning(SynoriaApplication.getInstance()) && !SynoriaApplication.isBackgroud) {
                if (!ActivityUtils.isExitChatActivity()) {
                    showNotice(chatSessionBean, isDisturb);
                } else {
                    Intent intent = new Intent();
                    intent.putExtra("ChatSessionBean", chatSessionBean);
                    intent.setAction("action.show.group.chat.notification");
                    SynoriaApplication.getInstance().sendBroadcast(intent);
                }
            } else {
                showNotice(chatSessionBean, isDisturb);
            }
        }
    }

    /**
     * From Android 8.0 (API 26), every notification needs a channel, so the build path is chosen
     * by SDK level.
     */
    public void showNotice(ChatSessionBean chatSessionBean, boolean isDisturb) {
        if (Build.VERSION.SDK_INT >= 26) {
            showChannelNotify(chatSessionBean, isDisturb);
        } else {
            showNormalNotify(chatSessionBean, isDisturb);
        }
    }

    /**
     * Creates or reuses the "MultiChatLogic" channel, or the low-importance "MultiChatLogicQuiet"
     * channel when no sound or vibration is wanted. Creating a channel whose id already exists
     * does not reset the settings the user gave it.
     */
    @RequiresApi(api = 26)
    public void showChannelNotify(ChatSessionBean chatSessionBean, boolean isDisturb) {
        // The notification is built on an existing or newly registered channel and posted with the
        // room id as its notification id.
        NotificationManager mNotificationManager = (NotificationManager) SynoriaApplication.getInstance().getSystemService(Context.NOTIFICATION_SERVICE);
        NotificationChannel channel;
        // isAlert is true only when isDisturb is true and Tools.noDistrubContainGroup returns
        // false for the room JID. That case uses the MultiChatLogic channel at default importance;
        // any other combination uses MultiChatLogicQuiet at low importance.
        boolean isAlert = isDisturb && !Tools.noDistrubContainGroup(chatSessionBean.getRoomJid());
        String channelId = isAlert ? "MultiChatLogic" : "MultiChatLogicQuiet";
        channel = new NotificationChannel(channelId, channelId, isAlert ? NotificationManager.IMPORTANCE_DEFAULT : NotificationManager.IMPORTANCE_LOW);
        mNotificationManager.createNotificationChannel(channel);
        Notification.Builder builder = new Notification.Builder(SynoriaApplication.getInstance(), channelId);
        //设置icon
        builder.setSmallIcon(com.synoria.worldlist.R.drawable.icon);
        RemoteViews views = new RemoteViews(SynoriaApplication.getInstance().getPackageName(), com.synoria.worldlist.R.layout.notification_chat_msg_view);
        views.setImageViewResource(com.synoria.worldlist.R.id.noti_app_icon, com.synoria.worldlist.R.drawable.em_groups_icon);
        String roomName = chatSessionBean.getRoomName();
        // Room names containing the marker %-1*! show the localized default group name instead.
        views.setTextViewText(com.synoria.worldlist.R.id.noti_title_tv, (roomName != null && roomName.contains("%-1*!")) ? SynoriaApplication.getInstance().getString(R.string.sDefaultGroupName) : roomName);
        views.setTextViewText(com.synoria.worldlist.R.id.noti_content_tv, chatSessionBean.getContent());
        builder.setCustomContentView(views);
        mNotification = builder.build();
        // FLAG_AUTO_CANCEL removes the notification when the user taps it.
        mNotification.flags |= Notification.FLAG_AUTO_CANCEL;
        boolean isContainGroup = Tools.noDistrubContainGroup(chatSessionBean.getRoomJid());
        Log.i("showChannelNotify", "isDiabolo" + isDisturb + "noDistrub" + isContainGroup);
        // Sound and vibration are requested under the same condition that chose the alerting
        // channel.
        if (isDisturb && !isContainGroup) {
            mNotification.defaults |= Notification.DEFAULT_SOUND;// 接收提示音
            mNotification.defaults |= Notification.DEFAULT_VIBRATE;// 接收震动提示
        }
        mNotification.defaults |= Notification.DEFAULT_LIGHTS;// 接收闪光提示
        // 设置灯光闪烁
        mNotification.ledARGB = Color.GREEN;
        mNotification.ledOnMS = 500;
        mNotification.ledOffMS = 1000;
        mNotification.flags |= Notification.FLAG_SHOW_LIGHTS;

        // A tap does not open the chat directly. The PendingIntent broadcasts to
        // ClickChatNotificationReciver, which receives the activity intent in the realIntent
        // extra.
        Intent intent = new Intent(SynoriaApplication.getInstance(), MultiChatActivity.class);
        intent.putExtra("ChatSessionBean", chatSessionBean);
        // NEW_TASK is needed because the intent is started from outside an activity. CLEAR_TOP
        // removes activities above an existing MultiChatActivity in its task.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        Intent intent1 = new Intent(SynoriaApplication.getInstance(), ClickChatNotificationReciver.class);
        intent1.putExtra("realIntent", intent);
        intent1.setAction("com.synoria.noti.chat");
        // The request code is the current time masked to 28 bits, which is never negative. At
        // 1,700,000,000,000 ms the code is 266,692,608. Distinct codes keep FLAG_UPDATE_CURRENT
        // from rewriting the extras of another room's pending tap.
        PendingIntent contentIntent = PendingIntent.getBroadcast(SynoriaApplication.getInstance(), (int) (System.currentTimeMillis() & 0xfffffffL), intent1, PendingIntent.FLAG_UPDATE_CURRENT);
        mNotification.contentIntent = contentIntent;
        // The notification id is the room id cast to int, so a new message replaces the room's
        // previous notification rather than adding a second one.
        mNotificationManager.notify((int) chatSessionBean.getRoomID(), mNotification);
    }

    /**
     * Pre-API 26 path with the same layout, flags, LED pattern and tap routing as
     * showChannelNotify, built with the Notification constructor whose ticker text is the session
     * content. It also adds the session bean a second time under the chatSession extra.
     */
    public void showNormalNotify(ChatSessionBean chatSessionBean, boolean isDisturb) {
        NotificationManager mNotificationManager = (NotificationManager) SynoriaApplication.getInstance().getSystemService(Context.NOTIFICATION_SERVICE);
        mNotification = new Notification(com.synoria.worldlist.R.drawable.icon, chatSessionBean.getContent(), System.currentTimeMillis());
        RemoteViews views = new RemoteViews(SynoriaApplication.getInstance().getPackageName(), com.synoria.worldlist.R.layout.notification_chat_msg_view);
        views.setImageViewResource(com.synoria.worldlist.R.id.noti_app_icon, com.synoria.worldlist.R.drawable.em_groups_icon);
        String roomName = chatSessionBean.getRoomName();
        views.setTextViewText(com.synoria.worldlist.R.id.noti_title_tv, (roomName != null && roomName.contains("%-1*!")) ? SynoriaApplication.getInstance().getString(R.string.sDefaultGroupName) : roomName);
        views.setTextViewText(com.synoria.worldlist.R.id.noti_content_tv, chatSessionBean.getContent());
        mNotification.contentView = views;
        mNotification.flags |= Notification.FLAG_AUTO_CANCEL;
        boolean isContainGroup = Tools.noDistrubContainGroup(chatSessionBean.getRoomJid());
        Log.i("showChannelNotify", "isDiabolo" + isDisturb + "noDistrub" + isContainGroup);
        if (isDisturb && !isContainGroup) {
            mNotification.defaults |= Notification.DEFAULT_SOUND;// 接收提示音
            mNotification.defaults |= Notification.DEFAULT_VIBRATE;// 接收震动提示
        }
        mNotification.defaults |= Notification.DEFAULT_LIGHTS;// 接收闪光提示
        // 设置灯光闪烁
        mNotification.ledARGB = Color.GREEN;
        mNotification.ledOnMS = 500;
        mNotification.ledOffMS = 1000;
        mNotification.flags |= Notification.FLAG_SHOW_LIGHTS;
        Intent intent = new Intent(SynoriaApplication.getInstance(), MultiChatActivity.class);
        // chatType is set before each putExtra, so both extras carry groupChat.
        chatSessionBean.setChatType("groupChat");
        intent.putExtra("ChatSessionBean", chatSessionBean);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        chatSessionBean.setChatType("groupChat");
        intent.putExtra("chatSession", chatSessionBean);
        Intent intent1 = new Intent(SynoriaApplication.getInstance(), ClickChatNotificationReciver.class);
        intent1.putExtra("realIntent", intent);
        intent1.setAction("com.synoria.noti.chat");
        PendingIntent contentIntent = PendingIntent.getBroadcast(SynoriaApplication.getInstance(), (int) (System.currentTimeMillis() & 0xfffffffL), intent1, PendingIntent.FLAG_UPDATE_CURRENT);
        mNotification.contentIntent = contentIntent;
        mNotificationManager.notify((int) chatSessionBean.getRoomID(), mNotification);
    }


    /**
     * 获取发送的Bean
     *
     * @param body
     * @param msgType
     * @param roomName
     */
    private MultiChatMsgBean getChatInfoTo(String roomJid, long roomId/*房间ID*/, String body, String msgType/*消息类型*/, String roomName/*房间名*/) {
        // Builds the local row for a message this user sends. isComing 1 marks it as sent,
        // toUserId and the nickname are the user's own, and the read flag starts at 0. Callers add
        // the date, packet id and send status.
        MultiChatMsgBean chatMsgBean = new MultiChatMsgBean();
        long sayToUserId = SettingUtil.getInstance().getUserId();
        chatMsgBean.setToUserId(sayToUserId);
        chatMsgBean.setToUserNickName(SettingUtil.getInstance().getUserNick());
        chatMsgBean.setRoomName(roomName);
        chatMsgBean.setRoomID(roomId);
        chatMsgBean.setFromJid(roomJid);
        // The 1 here is what forwardMsg later reads to keep local media paths instead of remote
        // URLs.
        chatMsgBean.setIsComing(1);
        chatMsgBean.setContent(body);
        chatMsgBean.setIsReaded(0);
        chatMsgBean.setType(msgType);
        return chatMsgBean;
    }

    /**
     * 修改群聊名字
     */
    public void sendModifyGroupNameMsg(MultiUserChat multiUserChat, long roomId, String body, String oldName, String newName) {
        // Sends a type 2 rename message whose roomName property is the new name; receivers copy it
        // into their stored group nickname. The message is sent directly, not through
        // sendMultiChatMsg, so no ack is awaited and the local row gets sendStatus 1 at once. The
        // stored content is the localized sYouChangeGroupNameTo sentence, not the body that was
        // sent.
        try {
            // System time here, where most other senders use DateUtils.getCurrTime. The same value
            // becomes clientTime and the local date.
            long time = System.currentTimeMillis();
            Message msg = new Message(multiUserChat.getRoom(), Message.Type.groupchat);
            msg.setBody(body);
            msg.setProperty("msgType", "2");
            msg.setProperty("roomName", newName);
            String userImgUrl = SettingUtil.getInstance().getUserImgUrl();
            // Empty profile fields go out as empty strings rather than being left off.
            userImgUrl = TextUtils.isEmpty(userImgUrl) ? "" : userImgUrl;
            String userNickName = SettingUtil.getInstance().getUserNick();
            userNickName = TextUtils.isEmpty(userNickName) ? "" : userNickName;
            msg.setProperty("fromImgUrl", userImgUrl);
            msg.setProperty("fromNickName", userNickName);
            msg.setProperty("roomId", roomId);
            msg.setProperty("clientTime", time);
            multiUserChat.sendMessage(msg);
            MultiChatMsgBean chatInfoTo = getChatInfoTo(multiUserChat.getRoom(), roomId, body, "2", newName);
            chatInfoTo.setMessageId(msg.getPacketID());
            chatInfoTo.setDate(time);
            // bak2 2 tags the row as a rename, matching what dealGroupChat stores for an incoming
            // type 2.
            chatInfoTo.setBak2("2");
            String formateString = Tools.formateString(R.string.sYouChangeGroupNameTo, newName);
            chatInfoTo.setContent(formateString);
            chatInfoTo.setSendStatus(1);
            MultiChatOperDb.getInstance().insertMultiChatMsg(chatInfoTo);
        } catch (XMPPException e) {
            e.printStackTrace();
        }
    }


    /**
     * 发送添加成员消息
     */
    public void sendAddGroupMemberMsg(MultiUserChat multiUserChat, long roomId, String body, String roomName) {
        // Posts the type 3 membership message built by the invitation methods, without waiting for
        // an ack. The stored copy has status 1 and the same packet id and time as the sent
        // message.
        try {
            long time = DateUtils.getCurrTime();
            Message msg = new Message(multiUserChat.getRoom(), Message.Type.groupchat);
            msg.setBody(body);
            msg.setProperty("msgType", "3");
            msg.setProperty("roomName", roomName);
            String userImgUrl = SettingUtil.getInstance().getUserImgUrl();
            userImgUrl = TextUtils.isEmpty(userImgUrl) ? "" : userImgUrl;
            String userNickName = SettingUtil.getInstance().getUserNick();
            userNickName = TextUtils.isEmpty(userNickName) ? "" : userNickName;
            msg.setProperty("fromImgUrl", userImgUrl);
            msg.setProperty("fromNickName", userNickName);
            msg.setProperty("roomId", roomId);
            msg.setProperty("clientTime", time);
            // XMPP errors from sendMessage are printed and skip the local insert below.
            multiUserChat.sendMessage(msg);
            MultiChatMsgBean chatInfoTo = getChatInfoTo(multiUserChat.getRoom(), roomId, body, "3", roomName);
            chatInfoTo.setDate(time);
            chatInfoTo.setMessageId(msg.getPacketID());
            chatInfoTo.setSendStatus(1);
            MultiChatOperDb.getInstance().insertMultiChatMsg(chatInfoTo);
        } catch (XMPPException e) {
            e.printStackTrace();
        }
    }

    /**
     * 发送删除成员消息
     */
    public void sendRemoveGroupMemberMsg(String roomJid, long roomId, String body, String roomName) {
        // Type 4 counterpart for removals, sent through a new MultiUserChat object for roomJid. It
        // sets no clientTime, so dealGroupChat on receivers dates it by createTime, or by their
        // own clock when createTime is absent. The local row gets no date here.
        try {
            MultiUserChat multiUserChat = new MultiUserChat(SynoriaApplication.xmppConnection, roomJid);
            Message msg = new Message(roomJid, Message.Type.groupchat);
            msg.setBody(body);
            msg.setProperty("msgType", "4");
            msg.setProperty("roomName", roomName);
            String userImgUrl = SettingUtil.getInstance().getUserImgUrl();
            userImgUrl = TextUtils.isEmpty(userImgUrl) ? "" : userImgUrl;
            String userNickName = SettingUtil.getInstance().getUserNick();
            userNickName = TextUtils.isEmpty(userNickName) ? "" : userNickName;
            msg.setProperty("fromImgUrl", userImgUrl);
            msg.setProperty("fromNickName", userNickName);
            msg.setProperty("roomId", roomId);
            // Sent without an ack wait; the row below is stored as sent.
            multiUserChat.sendMessage(msg);
            MultiChatMsgBean chatInfoTo = getChatInfoTo(multiUserChat.getRoom(), roomId, body, "4", roomName);
            chatInfoTo.setMessageId(msg.getPacketID());
            chatInfoTo.setSendStatus(1);
            MultiChatOperDb.getInstance().insertMultiChatMsg(chatInfoTo);
        } catch (XMPPException e) {
            e.printStackTrace();
        }
    }

    /**
     * Result channel for sendMultiChatMsg. onSuccess receives the packet id, isBad (true when the
     * server's MsgSendResult is 0, which the senders treat as sensitive-word feedback), the body
     * sent, receiveTime and the server message id.
     */
    public interface SendMultiMsgCallback {
        void onSuccess(Object result, boolean isBad, String complain, String messBody, long receiveTime, String serverMsgId);

        void onFailed(Object reason);
    }

    /**
     * Runs the recall on a new thread and reports through recallCallBack on that thread, so any UI
     * work in the callback must move to the main thread. recallCallBack must not be null.
     */
    public void sendRecallMsg(final MultiChatMsgBean bean, RecallCallBack recallCallBack) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                sendRevokeMultiChatMsg(bean, new SendMultiMsgCallback() {
                    @Override
                    public void onSuccess(Object result, boolean isBad, String complain,
                                          String messBody, long receiveTime, String serverMsgId) {
                        recallCallBack.recallSuccess();
                    }

                    @Override
                    public void onFailed(Object reason) {
                        recallCallBack.recallFailed();
                    }
                });
            }
        }).start();
    }

    /**
     * Outcome of sendRecallMsg. Both methods run on the worker thread that sendRecallMsg starts.
     */
    public interface RecallCallBack {
        void recallSuccess();

        void recallFailed();
    }

    /**
     * 发送撤回消息
     */
    private void sendRevokeMultiChatMsg(final MultiChatMsgBean bean, SendMultiMsgCallback callback) {

        // Asks the history service to destroy a sent message, identified by client id, server id
        // (bak8) and the room's local name. Calls onSuccess for a RESULT reply whose jsonStr is
        // "true", and onFailed for any other reply or an exception; an error reply also shows a
        // toast. A missing connection calls neither.
        try {
            if (XmppTools.isConnected()) {

                JSONObject jsonObject = new JSONObject();
                // clientmsgid is the packet id; servermsgid is bak8, filled from the server's ack
                // when the send succeeded.
                jsonObject.put("clientmsgid", bean.getMessageId());
                jsonObject.put("servermsgid", bean.getBak8());
                jsonObject.put("rid", ("" + bean.getRoomJid()).split("@")[0]);
                jsonObject.put("type", 2);
                Debuglog.i("hba", "clientmsgid =" + bean.getMessageId() + "servermsgid" + bean.getBak8());
                IQ iq = new IQ() {
                    @Override
                    public String getChildElementXML() {
                        StringBuffer buffer = new StringBuffer();
                        buffer.append("<history");
                        buffer.append(" xmlns=\"com.synoria.history\" action=\"destoryMessage\">");
                        buffer.append(jsonObject.toString());
                        buffer.append("</history>");
                        Log.i("hhhha", buffer.toString());
                        return buffer.toString();
                    }
                };
                // No type is set, so the IQ goes out with Smack's default type GET.
                iq.setFrom(SynoriaApplication.xmppConnection.getUser());
                PacketFilter filter = new PacketIDFilter(iq.getPacketID());
                PacketCollector collector = SynoriaApplication.xmppConnection.createPacketCollector(filter);
                Debuglog.i("hhhha", "request =" + iq.toXML());
                SynoriaApplication.xmppConnection.sendPacket(iq);
                // 等待服务器返回信息
                IQ response = (IQ) collector.nextResult(SmackConfiguration.getPacketReplyTimeout());
                collector.cancel();
                if (response != null) {
                    Debuglog.i("hhhha", "IQ response != null");
                    if (response.getError() != null) {
                        Tools.showToast(R.string.sAlertNetError);
                        if (null != callback) {
                            callback.onFailed(null);
                        }
                        return;
                    }
                    // A null reply type is checked before the comparison. Any non-RESULT reply
                    // reaches onFailed.
                    if (response.getType() != null && response.getType() == IQ.Type.RESULT) {
                        String jsonStr = (String) response.getProperty("jsonStr");
                        if ("true".equals(jsonStr)) {
                            if (null != callback) {
                                callback.onSuccess(null, false, null, null, 0, null);
                            }
                        } else {
                            if (null != callback) {
                                callback.onFailed(null);
                            }
                        }
                    } else if (null != callback) {
                        callback.onFailed(null);
                    }
                } else {
                    // On timeout, the static flag Const.recallSuccess decides. When it is true, it
                    // is reset to false and onSuccess runs, so one set flag answers one timed-out
                    // recall; otherwise onFailed runs.
                    Debuglog.i("hhhha", "Const.recallSuccess" + Const.recallSuccess);
                    if (Const.recallSuccess) {
                        Const.recallSuccess = false;
                        if (null != callback) {
                            callback.onSuccess(null, false, null, null, 0, null);
                        }
                    } else {
                        if (null != callback) {
                            callback.onFailed(null);
                        }
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            if (null != callback) {
                callback.onFailed(e.getMessage());
            }
        }
    }

    /**
     * Resends a stored text row. Status 0 is written first, so the row reads as unsent during the
     * attempt. The rebuilt message reuses the stored packet id and clientTime, so the ack filter
     * matches, and receivers that already stored the first copy drop it in dealGroupChat. The send
     * runs on the caller's thread and waits up to 30 seconds.
     */
    public void reSendMsgText(MultiChatMsgBean chatMsgBean) {
        chatMsgBean.setSendStatus(0);
        MultiChatOperDb.getInstance().updateMsgState(chatMsgBean.getId(), 0);
        try {
            if (XmppTools.isConnected()) {
                Message msg = getMessageBean(chatMsgBean.getRoomJid(), chatMsgBean.getRoomID(), chatMsgBean.getContent(), "msg_type_text", chatMsgBean.getRoomName());
                // The original clientTime keeps the resend dated like the first attempt on
                // receivers whose clocks agree.
                msg.setProperty("clientTime", chatMsgBean.getDate());
                msg.setPacketID(chatMsgBean.getMessageId());
                sendMsgText(chatMsgBean.getRoomJid(), msg, new SendMultiMsgCallback() {
                    @Override
                    public void onSuccess(Object result, boolean isBad, String complain,
                                          String messBody, long receiveTime, String serverMsgId) {
                        // isBad keeps the row as sent, sets bak2 to 1 and stores no server id.
                        // Otherwise bak8 takes the server id, which a later recall needs.
                        if (isBad) {
                            chatMsgBean.setBak2("1");//敏感词反馈
                            chatMsgBean.setSendStatus(1);
                        } else {
                            chatMsgBean.setBak8(serverMsgId);
                            chatMsgBean.setSendStatus(1);
                        }
                        MultiChatOperDb.getInstance().updateMUltiChatMsg(chatMsgBean);
                    }

                    @Override
                    public void onFailed(Object reason) {
                        chatMsgBean.setSendStatus(0);
                        MultiChatOperDb.getInstance().updateMUltiChatMsg(chatMsgBean);
                    }
                });
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 获取发送的消息
     *
     * @param body
     * @param msgType
     * @param roomName
     */
    private Message getMessageBean(String roomJid, long roomId/*房间ID*/, String body, String msgType/*消息类型*/, String roomName/*房间名*/) {
        // Builds the outgoing stanza with the properties that dealGroupChat reads: msgType,
        // roomName, fromImgUrl, fromNickName and roomId. clientTime is not set here, so each
        // caller adds it.
        Message msg = new Message(roomJid, Message.Type.groupchat);
        // An empty body is left unset; the media senders add the body after their upload.
        if (!TextUtils.isEmpty(body)) {
            msg.setBody(body);
        }
        msg.setProperty("msgType", msgType);
        msg.setProperty("roomName", roomName);
        String userImgUrl = SettingUtil.getInstance().getUserImgUrl();
        userImgUrl = TextUtils.isEmpty(userImgUrl) ? "" : userImgUrl;
        String userNickName = SettingUtil.getInstance().getUserNick();
        userNickName = TextUtils.isEmpty(userNickName) ? "" : userNickName;
        msg.setProperty("fromImgUrl", userImgUrl);
        msg.setProperty("fromNickName", userNickName);
        msg.setProperty("roomId", roomId);
        return msg;
    }

    /**
     * Writes the sender-side session row with the given text as content, zero unread and the
     * current time. Unlike dealGroupChat, it never raises the unread count.
     */
    void updateSession(String roomJid, long roomId, String body, String msgType, String roomName) {
        //入session
        ChatSessionBean chatSessionBeanTo = new ChatSessionBean();
        chatSessionBeanTo.setFromJid(roomJid);
        chatSessionBeanTo.setRoomName(roomName);
        chatSessionBeanTo.setRoomID(roomId);
        chatSessionBeanTo.setToUserId(SettingUtil.getInstance().getUserId());
        chatSessionBeanTo.setContent(body);
        chatSessionBeanTo.setType(msgType);
        chatSessionBeanTo.setIsdispose("0");
        chatSessionBeanTo.setChatType("groupChat");
        chatSessionBeanTo.setNotReadCount(0);
        // The session is dated now, not with the message's own date.
        chatSessionBeanTo.setTime(DateUtils.getCurrTime());
        MultiChatOperDb.getInstance().insertOrUpdateMultiSession(chatSessionBeanTo);
    }

    /**
     * Delegates unchanged to sendMultiChatMsg.
     */
    private void sendMsgText(String roomJid, Message msg, SendMultiMsgCallback sendMultiMsgCallback) {
        sendMultiChatMsg(roomJid, msg, sendMultiMsgCallback);
    }

    //发送群聊消息并等待服务器回执
    private void sendMultiChatMsg(final String roomJid, final Message message, SendMultiMsgCallback callback) {
        // Sends on the room and blocks up to 30 seconds for the server's ack: a Message with the
        // same packet id whose body is JSON with MsgSendResult, receiveTime and serverMsgid.
        // MsgSendResult 1 calls onSuccess with isBad false and the sent body; 0 calls it with
        // isBad true and an empty body. No path here calls onFailed. Error acks, other results,
        // timeouts, non-JSON bodies and exceptions end after logging, and the stored row stays as
        // the caller left it.
        PacketCollector collector = null;
        try {
            if (!XmppTools.isConnected()) {//检查是否已连接
                Tools.addDebuglog("group chat sendMessage isConnected() 没有连接上聊天服务,message=" + message.toXML(), "sendTextGroup.txt");
                Debuglog.i("AnalysisChatLog", "group chat sendMessage isConnected() 没有连接上聊天服务,message=" + message.toXML());
            } else {
                Tools.addDebuglog("group chat sendMessage Before连接正常,message=" + message.toXML() + ", newtInfo=" + Tools.getNetworkInfo(), "sendTextGroup.txt");
                Debuglog.i("AnalysisChatLog", "group chat sendMessage Before连接正常 ,message=" + message.toXML() + ",newtInfo=" + Tools.getNetworkInfo());
                MultiUserChat multiUserChat = new MultiUserChat(SynoriaApplication.xmppConnection, roomJid);
                // The filter and collector exist before sendMessage, so the ack cannot slip past.
                PacketFilter filter = new PacketIDFilter(message.getPacketID());
                collector = SynoriaApplication.xmppConnection.createPacketCollector(filter);
                multiUserChat.sendMessage(message);
                //30s没收到信息连接超时
                Packet packet = collector.nextResult(30 * 1000);
                collector.cancel();
                // A non-Message packet with this id is handled like a timeout.
                if (packet != null && packet instanceof Message) {
                    Message receoptMessage = (Message) packet;
                    if (receoptMessage.getType() == Message.Type.error) {
                        Tools.addDebuglog("group chat sendMessage success after 接收到错误信息 ,receoptMessage=" + receoptMessage.toXML() + ",newtInfo=" + Tools.getNetworkInfo(), "sendTextGroup.txt");
                        Debuglog.i("AnalysisChatLog", "group chat sendMessage success after  接收到错误信息 ,receoptMessage=" + receoptMessage.toXML() + ",newtInfo=" + Tools.getNetworkInfo());
                    } else {
                        String messageBody = receoptMessage.getBody();
                        // A body that is not JSON throws here and goes to the catch below, after
                        // the collector was already cancelled.
                        JSONObject object = new JSONObject(messageBody);
                        long receiveTime = object.optLong("receiveTime", 0);
                        String msgSendResult = object.optString("MsgSendResult");
                        String serverMsgId = object.optString("serverMsgid");
                        // Any result other than 1 or 0 ends without a callback.
                        if (msgSendResult.equals("1")) {
                            callback.onSuccess(message.getPacketID(), false, "", message.getBody(), receiveTime, serverMsgId);
                        } else if (msgSendResult.equals("0")) {
                            if (null != callback) {
                                callback.onSuccess(message.getPacketID(), true, "", "", receiveTime, serverMsgId);//敏感词反馈
                            }
                        }
                        Tools.addDebuglog("group chat sendMessage success after 连接正常 ,message=" + message.toXML() + ",newtInfo=" + Tools.getNetworkInfo(), "sendTextGroup.txt");
                        Debuglog.i("AnalysisChatLog", "group chat sendMessage success after  连接正常 ,message=" + message.toXML() + ",newtInfo=" + Tools.getNetworkInfo());
                    }
                } else {
                    //手动重连
                    PingManager mPingManager = PingManager.getInstanceFor(SynoriaApplication.xmppConnection);
                    mPingManager.setPingIntervall(1, true);
                }
            }
        } catch (final Exception e) {
            Tools.addDebuglog("group chat sendMessage after Exception=" + e.getMessage() + ",message=" + message.toXML() + " ,newtInfo=" + Tools.getNetworkInfo(), "sendTextGroup.txt");
            Debuglog.i("AnalysisChatLog", "group chat sendMessage after Exception=" + e.getMessage() + ",message=" + message.toXML() + " ,newtInfo=" + Tools.getNetworkInfo());
            // Cancelled here too, because an exception from sendMessage or nextResult skips the
            // normal cancel.
            if (collector != null)
                collector.cancel();
        }
    }

    /**
     * Stores the text row and writes the session before any network work, so both exist even when
     * no send follows. The send and its 30 second ack wait then run on the pool. When
     * disconnected, the row stays stored and no attempt is made.
     */
    public void sendMsgText(String roomJid, long roomId, String body, String roomName) {
        long time = DateUtils.getCurrTime();
        final MultiChatMsgBean chatInfoTo = getChatInfoTo(roomJid, roomId, body, "msg_type_text", roomName);
        chatInfoTo.setDate(time);
        // The packet id of this stanza becomes the row's messageId, linking the ack and any later
        // resend to this row.
        Message msg = getMessageBean(roomJid, roomId, body, "msg_type_text", roomName);
        msg.setProperty("clientTime", time);
        chatInfoTo.setMessageId(msg.getPacketID());
        final Message message = msg;
        // The returned row id is kept on the bean that the callbacks later write back.
        chatInfoTo.setId(MultiChatOperDb.getInstance().insertMultiChatMsg(chatInfoTo));
        updateSession(roomJid, roomId, body, "msg_type_text", roomName);
        try {
            if (XmppTools.isConnected()) {
                // Running on the pool keeps the caller's thread free during the ack wait.
                fixedThreadExecutor.execute(new Runnable() {
                    @Override
                    public void run() {
                        sendMsgText(roomJid, message, new SendMultiMsgCallback() {
                            @Override
                            public void onSuccess(Object result, boolean isBad, String complain,
                                                  String messBody, long receiveTime, String serverMsgId) {
                                if (isBad) {
                                    chatInfoTo.setBak2("1");//敏感词反馈
                                    chatInfoTo.setSendStatus(1);
                                } else {
                                    chatInfoTo.setBak8(serverMsgId);
                                    chatInfoTo.setSendStatus(1);
                                }
                                MultiChatOperDb.getInstance().updateMUltiChatMsg(chatInfoTo);
                            }

                            @Override
                            public void onFailed(Object reason) {
                                chatInfoTo.setSendStatus(0);
                                MultiChatOperDb.getInstance().updateMUltiChatMsg(chatInfoTo);
                            }
                        });
                    }
                });
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 发送 app poi
     */
    public void sendShareAppMsg(Context context, String roomJid, long roomId, String body, String roomName) {
        // Like sendMsgText for msg_type_share_app, but the session shows the localized share
        // label. The send runs on the caller's thread and blocks it for up to 30 seconds.
        long time = DateUtils.getCurrTime();
        final MultiChatMsgBean chatInfoTo = getChatInfoTo(roomJid, roomId, body, "msg_type_share_app", roomName);
        chatInfoTo.setDate(time);
        final Message msg = getMessageBean(roomJid, roomId, body, "msg_type_share_app", roomName);
        msg.setProperty("clientTime", time);
        chatInfoTo.setMessageId(msg.getPacketID());
        chatInfoTo.setId(MultiChatOperDb.getInstance().insertMultiChatMsg(chatInfoTo));
        // The session text comes from the passed Context's resources, not from the application
        // instance used elsewhere.
        updateSession(roomJid, roomId, context.getResources().getString(R.string.sShare), "msg_type_text", roomName);
        try {
            if (XmppTools.isConnected()) {
                sendMsgText(roomJid, msg, new SendMultiMsgCallback() {
                    @Override
                    public void onSuccess(Object result, boolean isBad, String complain,
                                          String messBody, long receiveTime, String serverMsgId) {
                        if (isBad) {
                            chatInfoTo.setBak2("1");//敏感词反馈
                            chatInfoTo.setSendStatus(1);
                        } else {
                            chatInfoTo.setBak8(serverMsgId);
                            chatInfoTo.setSendStatus(1);
                        }
                        MultiChatOperDb.getInstance().updateMUltiChatMsg(chatInfoTo);
                    }

                    @Override
                    public void onFailed(Object reason) {
                        chatInfoTo.setSendStatus(0);
                        MultiChatOperDb.getInstance().updateMUltiChatMsg(chatInfoTo);
                    }
                });
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * List messages keep msg_type_list as the session type, with the raw body as content. As in
     * sendShareAppMsg, the send blocks the caller's thread.
     */
    public void sendHotelList(String roomJid, long roomId, String body, String roomName) {
        long time = DateUtils.getCurrTime();
        final MultiChatMsgBean chatInfoTo = getChatInfoTo(roomJid, roomId, body, "msg_type_list", roomName);
        chatInfoTo.setDate(time);
        final Message msg = getMessageBean(roomJid, roomId, body, "msg_type_list", roomName);
        msg.setProperty("clientTime", time);
        chatInfoTo.setMessageId(msg.getPacketID());
        chatInfoTo.setId(MultiChatOperDb.getInstance().insertMultiChatMsg(chatInfoTo));
        updateSession(roomJid, roomId, body, "msg_type_list", roomName);
        try {
            if (XmppTools.isConnected()) {
                sendMsgText(roomJid, msg, new SendMultiMsgCallback() {
                    @Override
                    public void onSuccess(Object result, boolean isBad, String complain,
                                          String messBody, long receiveTime, String serverMsgId) {
                        if (isBad) {
                            chatInfoTo.setBak2("1");//敏感词反馈
                            chatInfoTo.setSendStatus(1);
                        } else {
                            chatInfoTo.setBak8(serverMsgId);
                            chatInfoTo.setSendStatus(1);
                        }
                        MultiChatOperDb.getInstance().updateMUltiChatMsg(chatInfoTo);
                    }

                    @Override
                    public void onFailed(Object reason) {
                        chatInfoTo.setSendStatus(0);
                        MultiChatOperDb.getInstance().updateMUltiChatMsg(chatInfoTo);
                    }
                });
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Resends a list row through the private sendSharePoiMsg, which starts its own thread, so this
     * method returns right away.
     */
    public void reSendHotelList(MultiChatMsgBean chatMsgBean) {
        chatMsgBean.setSendStatus(0);
        MultiChatOperDb.getInstance().updateMsgState(chatMsgBean.getId(), 0);
        try {
            if (XmppTools.isConnected()) {
                Message msg = getMessageBean(chatMsgBean.getRoomJid(), chatMsgBean.getRoomID(), chatMsgBean.getContent(), "msg_type_list", chatMsgBean.getRoomName());
                // The stored packet id and date are reused, as in the other resends.
                msg.setPacketID(chatMsgBean.getMessageId());
                msg.setProperty("clientTime", chatMsgBean.getDate());
                sendSharePoiMsg(chatMsgBean.getRoomJid(), msg, new SendMultiMsgCallback() {
                    @Override
                    public void onSuccess(Object result, boolean isBad, String complain, String messBody, long receiveTime, String serverMsgId) {
                        if (isBad) {
                            chatMsgBean.setBak2("1");//敏感词反馈
                            chatMsgBean.setSendStatus(1);
                        } else {
                            chatMsgBean.setBak8(serverMsgId);
                            chatMsgBean.setSendStatus(1);
                        }
                        MultiChatOperDb.getInstance().updateMUltiChatMsg(chatMsgBean);
                    }

                    @Override
                    public void onFailed(Object reason) {
                        chatMsgBean.setSendStatus(0);
                        MultiChatOperDb.getInstance().updateMUltiChatMsg(chatMsgBean);
                    }
                });
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Resends on a new thread with the original packet id and clientTime. The message goes out
     * with msgType msg_type_share_app.
     */
    public void reSendShareAppMsg(MultiChatMsgBean chatMsgBean) {
        chatMsgBean.setSendStatus(0);
        MultiChatOperDb.getInstance().updateMsgState(chatMsgBean.getId(), 0);
        try {
            if (XmppTools.isConnected()) {
                Message msg = getMessageBean(chatMsgBean.getRoomJid(), chatMsgBean.getRoomID(), chatMsgBean.getContent(), "msg_type_share_app", chatMsgBean.getRoomName());
                msg.setPacketID(chatMsgBean.getMessageId());
                msg.setProperty("clientTime", chatMsgBean.getDate());
                sendSharePoiMsg(chatMsgBean.getRoomJid(), msg, new SendMultiMsgCallback() {
                    @Override
                    public void onSuccess(Object result, boolean isBad, String complain, String messBody, long receiveTime, String serverMsgId) {
                        if (isBad) {
                            chatMsgBean.setBak2("1");//敏感词反馈
                            chatMsgBean.setSendStatus(1);
                        } else {
                            chatMsgBean.setBak8(serverMsgId);
                            chatMsgBean.setSendStatus(1);
                        }
                        MultiChatOperDb.getInstance().updateMUltiChatMsg(chatMsgBean);
                    }

                    @Override
                    public void onFailed(Object reason) {
                        chatMsgBean.setSendStatus(0);
                        MultiChatOperDb.getInstance().updateMUltiChatMsg(chatMsgBean);
                    }
                });
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 重发图片
     *
     * @param chatMsgBean
     */
    public void reSendMsgImg(MultiChatMsgBean chatMsgBean) {
        chatMsgBean.setSendStatus(0);
        MultiChatOperDb.getInstance().updateMsgState(chatMsgBean.getId(), 0);
        try {
            if (XmppTools.isConnected()) {
                // msgType comes from the stored row and the body starts empty; sendMsgImgSecond
                // fills the body after the upload.
                Message msg = getMessageBean(chatMsgBean.getRoomJid(), chatMsgBean.getRoomID(), "", chatMsgBean.getType(), chatMsgBean.getRoomName());
                msg.setProperty("clientTime", chatMsgBean.getDate());
                msg.setPacketID(chatMsgBean.getMessageId());
                String mediaNativePath = chatMsgBean.getMediaNativePath();
                if (!TextUtils.isEmpty(mediaNativePath)) {
                    if (mediaNativePath.contains("http://")) {
                        reSendForwardMsg(chatMsgBean.getRoomJid(), chatMsgBean.getRoomID(), chatMsgBean.getRoomName(), chatMsgBean);
                    } else {
                        String type = mediaNativePath.substring(mediaNativePath.lastIndexOf(".") + 1, mediaNativePath.length());
                        sendMsgImgSecond(chatMsgBean, msg, new SendMultiMsgCallback() {
                            @Override
                            public void onSuccess(Object result, boolean isBad, String complain,
                                                  String messBody, long receiveTime, String serverMsgId) {
                                if (isBad) {
                                    chatMsgBean.setBak2("1");//敏感词反馈
                                    chatMsgBean.setSendStatus(1);
                                } else {
                                    chatMsgBean.setBak8(serverMsgId);
                                    // On success, the row content becomes the full body that was
                                    // sent: the stored height and width plus the URLs.
                                    chatMsgBean.setContent(messBody);
                                    chatMsgBean.setSendStatus(1);
                                }
                                MultiChatOperDb.getInstance().updateMUltiChatMsg(chatMsgBean);
                            }

                            @Override
                            public void onFailed(Object reason) {
                                chatMsgBean.setSendStatus(0);
                                MultiChatOperDb.getInstance().updateMUltiChatMsg(chatMsgBean);
                            }
                        });
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Uploads the image to S3 and, when the transfer completes, sends the message with the URLs
     * merged into the row's JSON content. It returns right after starting the transfer; the
     * listener runs later and hands each result to the pool. A failed upload is only logged, so
     * the callback never runs and the row keeps its status.
     */
    private void sendMsgImgSecond(final MultiChatMsgBean multiChatMsgBean, final Message msg, final SendMultiMsgCallback sendMultiMsgCallback) {
        Log.i("sendMsgImgSecond", multiChatMsgBean.getMessageId());
        try {
            if (XmppTools.isConnected()) {
                try {
                    boolean isFullPhoto = false;
                    File file = null;
                    // The full-size photo is uploaded when fullPhotoPath is set; otherwise the
                    // compressed file at mediaNativePath is. The file extension, for example jpg
                    // from IMG_1.jpg, is passed to the upload and reused in the derived URLs.
                    if (!TextUtils.isEmpty(multiChatMsgBean.getFullPhotoPath())) {
                        isFullPhoto = true;
                        file = new File(multiChatMsgBean.getFullPhotoPath());
                    } else {
                        file = new File(multiChatMsgBean.getMediaNativePath());
                    }
                    String fileName = file.getName();
                    final String type = fileName.substring(fileName.lastIndexOf(".") + 1, fileName.length());
                    // bak6 holds the transfer id of an earlier upload of this row and is passed to
                    // the upload util; 0 means none. It must be numeric, since Integer.parseInt
                    // throws otherwise.
                    String bak6 = multiChatMsgBean.getBak6();
                    int id = 0;
                    if (!TextUtils.isEmpty(bak6)) {
                        id = Integer.parseInt(bak6);
                    }
                    // The chat folder and the user id go to the upload util together with the
                    // file; the listener receives the final URL.
                    TransferObserver observer = CommonAmazonS3Util.transferUtilUploadImage(SynoriaApplication.getInstance(), id, type, file, "chat", SettingUtil.getInstance().getUserId(), isFullPhoto, new CommonAmazonS3Util.UploadImageListener() {
                        @Override
                        public void uploadSuccess(int id, TransferState newState, final String imgUrl, String fileName) {
                            fixedThreadExecutor.execute(new Runnable() {
                                @Override
                                public void run() {
                                    // Only COMPLETED leads to a send. Other states passed to
                                    // uploadSuccess are ignored.
                                    if (newState == TransferState.COMPLETED) {
                                        String originImageUrl = "";
                                        int lastIndexOf = imgUrl.lastIndexOf(".");
                                        String imageUrl;
                                        String thumUrl;
                                        // The URLs are derived from the uploaded one by name. For
                                        // /imagess/abc.jpg the thumbnail is
                                        // /resized-imagess/abc_0.jpg. A full photo keeps the
                                        // upload as originimgUrl and uses
                                        // /resized-imagess/abc_1.jpg as the display image; a
                                        // compressed upload is the display image itself.
                                        if (!TextUtils.isEmpty(multiChatMsgBean.getFullPhotoPath())) {
                                            originImageUrl = imgUrl;
                                            imageUrl = imgUrl.substring(0, lastIndexOf) + "_1." + type;
                                            imageUrl = imageUrl.replace("/imagess/", "/resized-imagess/");
                                            thumUrl = imgUrl.substring(0, lastIndexOf) + "_0." + type;
                                            thumUrl = thumUrl.replace("/imagess/", "/resized-imagess/");
                                        } else {
                                            imageUrl = imgUrl;
                                            thumUrl = imgUrl.substring(0, lastIndexOf) + "_0." + type;
                                            thumUrl = thumUrl.replace("/imagess/", "/resized-imagess/");
                                        }
                                        JSONObject jsonObject = null;
                                        try {
                                            // The row content already holds height and width from
                                            // sendMsgImgFirst. type and the URLs are added to it,
                                            // plus the original URL and size for full photos, and
                                            // the result becomes the message body.
                                            jsonObject = new JSONObject(multiChatMsgBean.getContent());
                                            jsonObject.put("type", "msg_type_img");
                                            jsonObject.put("imgUrl", imageUrl);
                                            jsonObject.put("thumbUrl", thumUrl);
                                            if (!TextUtils.isEmpty(multiChatMsgBean.getFullPhotoPath())) {
                                                jsonObject.put("originimgUrl", originImageUrl);
                                                jsonObject.put("originimgSize", multiChatMsgBean.getFullPhotoSize());
                                            }
                                            msg.setBody(jsonObject.toString());
                                            // The send and its ack wait run on the pool thread
                                            // running this task.
                                            sendMultiChatMsg(multiChatMsgBean.getRoomJid(), msg, sendMultiMsgCallback);
                                        } catch (JSONException e) {
                                            e.printStackTrace();
                                        }
                                    }
                                }
                            });
                        }

                        @Override
                        public void onError(int id, final Exception ex) {
                            fixedThreadExecutor.execute(new Runnable() {
                                @Override
                                public void run() {
                                    Log.i("sendImage", "upload onError");
                                    Tools.addSendPiclog("upload onError");
                                }
                            });
                        }
                    });
                    // The new transfer id is saved to bak6 at once through updateMUltiChatMsg2, so
                    // a later resend passes it back to the upload util.
                    if (observer != null) {
                        int uploadTransferId = observer.getId();
                        multiChatMsgBean.setBak6("" + uploadTransferId);
                        MultiChatOperDb.getInstance().updateMUltiChatMsg2(multiChatMsgBean);
                    }
                } catch (final Exception e) {
                    e.printStackTrace();
                }
            }
        } catch (Exception e) {
        }
    }

    /**
     * 发送图片
     *
     * @param roomJid
     * @param roomId
     * @param roomName
     * @param imageItem
     */
    public void sendMsgImgFirst(String roomJid, long roomId, String roomName, ImageItem imageItem) {
        // Stores an image row, writes the picture session label, then starts the upload when
        // connected. The row keeps the compressed path and the thumbnail path for local display.
        // The full-size source path and length are stored only when the user chose to send the
        // full photo.
        long time = DateUtils.getCurrTime();
        final MultiChatMsgBean multiChatMsgBean = getChatInfoTo(roomJid, roomId, "", "msg_type_img", roomName);
        multiChatMsgBean.setDate(time);
        multiChatMsgBean.setMediaNativePath(imageItem.getZipPath());
        multiChatMsgBean.setMediaThumbNativePath(imageItem.getImageThumbPath());
        final Message msg = getMessageBean(roomJid, roomId, "", "msg_type_img", roomName);
        msg.setProperty("clientTime", multiChatMsgBean.getDate());
        multiChatMsgBean.setMessageId(msg.getPacketID());
        if (imageItem.isbSendFullPhoto()) {
            multiChatMsgBean.setFullPhotoPath(imageItem.getSourcePath());
            multiChatMsgBean.setFullPhotoSize(imageItem.getLength());
        }
        try {
            // The content starts as {"height":h,"width":w}, for example
            // {"height":1080,"width":1920}. The upload step later adds the URLs to this object.
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("height", imageItem.getHeight());
            jsonObject.put("width", imageItem.getWidth());
            multiChatMsgBean.setContent(jsonObject.toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // The row is stored before the upload starts, so it exists even if the upload never
        // completes.
        multiChatMsgBean.setId(MultiChatOperDb.getInstance().insertMultiChatMsg(multiChatMsgBean));
        updateSession(roomJid, roomId, SynoriaApplication.getInstance().getString(R.string.sChatPicture), "msg_type_text", roomName);
        try {
            if (XmppTools.isConnected()) {
                sendMsgImgSecond(multiChatMsgBean, msg, new SendMultiMsgCallback() {

                    @Override
                    public void onFailed(Object reason) {
                        // Both callbacks post their database write to the pool rather than running
                        // it on the thread that delivered the result.
                        fixedThreadExecutor.execute(new Runnable() {
                            @Override
                            public void run() {
                                multiChatMsgBean.setSendStatus(0);
                                MultiChatOperDb.getInstance().updateMUltiChatMsg(multiChatMsgBean);
                            }
                        });
                    }

                    @Override
                    public void onSuccess(Object result, final boolean isBad, final String complain, final String messBody, final long receiveTime, final String serverMsgId) {
                        fixedThreadExecutor.execute(new Runnable() {
                            @Override
                            public void run() {
                                if (isBad) {
                                    multiChatMsgBean.setBak2("1");//敏感词反馈
                                    multiChatMsgBean.setSendStatus(1);
                                } else {
                                    multiChatMsgBean.setBak8(serverMsgId);
                                    multiChatMsgBean.setContent(messBody);
                                    multiChatMsgBean.setSendStatus(1);
                                }
                                MultiChatOperDb.getInstance().updateMUltiChatMsg(multiChatMsgBean);
                            }
                        });
                    }
                });

            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Uploads the video and its first frame together, then sends a body with both URLs, the
     * duration text from the file's metadata, the byte size and the frame's pixel size. The upload
     * map keys are videoPath.<ext> and firstFrameImgPath.<ext>, for example videoPath.mp4, and the
     * same keys look the URLs up. Unless both URLs come back, the method calls itself, queuing
     * another full attempt with the same arguments and no attempt count.
     */
    private void sendMsgVideo(final String roomJid, String videoType, final String videoNativePath, String picType, final String picNativePath, final Message message, final SendMultiMsgCallback callback) {
        try {
            if (XmppTools.isConnected()) {
                fixedThreadExecutor.execute(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            Map<String, File> map = new HashMap<String, File>();
                            File file = new File(videoNativePath);
                            // The size is read before the upload, so it is the size of the local
                            // file.
                            long videoSize = file.length();
                            map.put("videoPath." + videoType, file);
                            map.put("firstFrameImgPath." + picType, new File(picNativePath));
                            // uploadFiles runs on the pool thread and returns a map from the same
                            // keys to URLs.
                            Map<String, String> urlMap = CommonAmazonS3Util.uploadFiles(SynoriaApplication.getInstance(), map, "groupchat", SettingUtil.getInstance().getUserId());
                            if (urlMap != null && urlMap.size() == 2) {
                                JSONObject jsonObject = new JSONObject();
                                jsonObject.put("type", "msg_type_video");
                                jsonObject.put("videoUrl", urlMap.get("videoPath." + videoType));
                                jsonObject.put("firstFrameThumbUrl", urlMap.get("firstFrameImgPath." + picType));
                                MediaMetadataRetriever mmr = new MediaMetadataRetriever();
                                try {
                                    // Metadata errors are swallowed, so the message still goes out
                                    // with the URLs and whatever metadata was added before the
                                    // failure. release in finally frees the retriever either way.
                                    if (videoNativePath != null) mmr.setDataSource(videoNativePath);
                                    String duration = mmr.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
                                    int thumbWidth = 0;
                                    int thumbHeight = 0;
                                    if (new File(picNativePath).exists()){
                                        BitmapFactory.Options options = new BitmapFactory.Options();
                                        // The whole frame is decoded just to read its width and
                                        // height. A missing frame file leaves both at 0.
                                        Bitmap bitmap = BitmapFactory.decodeFile(picNativePath, options);
                                        thumbWidth = bitmap.getWidth();
                                        thumbHeight = bitmap.getHeight();
                                    }
                                    jsonObject.put("videoDuration", duration);
                                    jsonObject.put("videoSize", videoSize);
                                    jsonObject.put("thumbWidth", thumbWidth);
                                    jsonObject.put("thumbHeight", thumbHeight);
                                } catch (Exception e) {
                                } finally {
                                    mmr.release();
                                }
                                message.setBody(jsonObject.toString());
                                sendMultiChatMsg(roomJid, message, callback);
                            } else {
                                //没有url一直传递(群聊发送图片视频会有这个问题)
                                sendMsgVideo(roomJid, videoType, videoNativePath, picType, picNativePath, message, callback);
                            }

                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Sends a video whose files are already uploaded. The given URLs join the row's stored JSON
     * content and go out with the row's packet id and clientTime. Runs on the caller's thread;
     * content that is not JSON ends in a printed JSONException and nothing is sent.
     */
    public void sendMsgVideo(final MultiChatMsgBean multiChatMsgBean, String videoUrl, String firstFrameThumbUrl, final SendMultiMsgCallback callback) {
        try {
            if (XmppTools.isConnected()) {
                try {
                    JSONObject jsonObject = new JSONObject(multiChatMsgBean.getContent());
                    jsonObject.put("type", "msg_type_video");
                    jsonObject.put("videoUrl", videoUrl);
                    jsonObject.put("firstFrameThumbUrl", firstFrameThumbUrl);
                    final Message msg = getMessageBean(multiChatMsgBean.getRoomJid(), multiChatMsgBean.getRoomID(), "", "msg_type_video", multiChatMsgBean.getRoomName());
                    msg.setProperty("clientTime", multiChatMsgBean.getDate());
                    msg.setPacketID(multiChatMsgBean.getMessageId());
                    msg.setBody(jsonObject.toString());
                    if (SynoriaApplication.xmppConnection != null) {
                        sendMultiChatMsg(multiChatMsgBean.getRoomJid(), msg, callback);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        } catch (XMPPException e) {
            e.printStackTrace();
        }
    }

    /**
     * Sends a file message with the URL, name and byte size in the body, reusing the stored row's
     * packet id and date; the msgType property is msg_type_file. Blocks the caller during the ack
     * wait. The row must already exist, since this method stores nothing.
     */
    public void sendMsgFile(final MultiChatMsgBean multiChatMsgBean, String roomJid, long roomId, String roomName, String fileUrl, String fileName, long fileSize, final SendMultiMsgCallback callback) {
        try {
            if (XmppTools.isConnected()) {
                try {
                    JSONObject jsonObject = new JSONObject();
                    jsonObject.put("type", "msg_type_video");
                    jsonObject.put("fileUrl", fileUrl);
                    jsonObject.put("fileName", fileName);
                    jsonObject.put("fileSize", fileSize);
                    Message msg = getMessageBean(roomJid, roomId, "", "msg_type_file", roomName);
                    msg.setPacketID(multiChatMsgBean.getMessageId());
                    msg.setProperty("clientTime", multiChatMsgBean.getDate());
                    msg.setBody(jsonObject.toString());
                    if (SynoriaApplication.xmppConnection != null) {
                        sendMultiChatMsg(roomJid, msg, callback);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        } catch (XMPPException e) {
            e.printStackTrace();
        }
    }

    /**
     * Stores the video message with {"videoDuration":d,"videoSize":s} as content, using size 0
     * when the file is missing, then uploads and sends on the pool. The local date and clientTime
     * share one timestamp.
     */
    public void sendMsgVideo(final String roomJid, long roomId, String roomName, final String videoType, final String videoNativePath, final String firstFramePicType, final String firstFramePicNativePath, long videoDuration) {
        // The upload and send run on the pool; the callbacks write the outcome to the row and, on
        // success, replace the content with the full body that was sent.
        final MultiChatMsgBean multiChatMsgBean = getChatInfoTo(roomJid, roomId, "", "msg_type_video", roomName);
        multiChatMsgBean.setMediaNativePath(videoNativePath);
        multiChatMsgBean.setMediaThumbNativePath(firstFramePicNativePath);
        JSONObject jsonObject = new JSONObject();
        File videoFile = new File(videoNativePath);
        long videoSize = videoFile.exists() ? videoFile.length() : 0;
        try {
            jsonObject.put("videoDuration", videoDuration);
            jsonObject.put("videoSize", videoSize);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        multiChatMsgBean.setContent(jsonObject.toString());
        long time = DateUtils.getCurrTime();
        multiChatMsgBean.setDate(time);
        Message message = getMessageBean(roomJid, roomId, "", "msg_type_video", roomName);
        message.setProperty("clientTime", time);
        multiChatMsgBean.setMessageId(message.getPacketID());
        // Stored before the upload, so a failed upload leaves a row that reSendMultiMsgs can pick
        // up again as a video.
        multiChatMsgBean.setId(MultiChatOperDb.getInstance().insertMultiChatMsg(multiChatMsgBean));
        updateSession(roomJid, roomId, SynoriaApplication.getInstance().getString(R.string.sChatVideo), "msg_type_text", roomName);
        try {
            if (XmppTools.isConnected()) {
                sendMsgVideo(roomJid, videoType, videoNativePath, firstFramePicType, firstFramePicNativePath, message, new SendMultiMsgCallback() {
                    @Override
                    public void onSuccess(Object result, boolean isBad, String complain,
                                          String messBody, long receiveTime, String serverMsgId) {
                        if (isBad) {
                            multiChatMsgBean.setBak2("1");//敏感词反馈
                            multiChatMsgBean.setSendStatus(1);
                        } else {
                            multiChatMsgBean.setBak8(serverMsgId);
                            multiChatMsgBean.setContent(messBody);
                            multiChatMsgBean.setSendStatus(1);
                        }
                        MultiChatOperDb.getInstance().updateMUltiChatMsg(multiChatMsgBean);
                    }

                    @Override
                    public void onFailed(Object reason) {
                        multiChatMsgBean.setSendStatus(0);
                        MultiChatOperDb.getInstance().updateMUltiChatMsg(multiChatMsgBean);
                    }
                });
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void reSendMsgVideo(MultiChatMsgBean chatMsgBean) {
        chatMsgBean.setSendStatus(0);
        MultiChatOperDb.getInstance().updateMsgState(chatMsgBean.getId(), 0);
        try {
            if (XmppTools.isConnected()) {
                Message msg = getMessageBean(chatMsgBean.getRoomJid(), chatMsgBean.getRoomID(), "", "msg_type_video", chatMsgBean.getRoomName());
                msg.setProperty("clientTime", chatMsgBean.getDate());
                msg.setPacketID(chatMsgBean.getMessageId());
                String mediaNativePath = chatMsgBean.getMediaNativePath();
                if (!TextUtils.isEmpty(mediaNativePath)) {
                    if (mediaNativePath.contains("http://")) {
                        reSendForwardMsg(chatMsgBean.getRoomJid(), chatMsgBean.getRoomID(), chatMsgBean.getRoomName(), chatMsgBean);
                    } else {
                        String videoType = mediaNativePath.substring(mediaNativePath.lastIndexOf(".") + 1, mediaNativePath.length());
                        String mediaThumbNativePath = chatMsgBean.getMediaThumbNativePath();
                        String picType = mediaThumbNativePath.substring(mediaThumbNativePath.lastIndexOf(".") + 1, mediaThumbNativePath.length());
                        sendMsgVideo(chatMsgBean.getRoomJid(), videoType, mediaNativePath, picType, mediaThumbNativePath, msg, new SendMultiMsgCallback() {

                            @Override
                            public void onSuccess(Object result, boolean isBad, String complain,
                                                  String messBody, long receiveTime, String serverMsgId) {
                                if (isBad) {
                                    chatMsgBean.setBak2("1");//敏感词反馈
                                    chatMsgBean.setSendStatus(1);
                                } else {
                                    chatMsgBean.setBak8(serverMsgId);
                                    chatMsgBean.setContent(messBody);
                                    chatMsgBean.setSendStatus(1);
                                }
                                MultiChatOperDb.getInstance().updateMUltiChatMsg(chatMsgBean);
                            }

                            @Override
                            public void onFailed(Object reason) {
                                chatMsgBean.setSendStatus(0);
                                MultiChatOperDb.getInstance().updateMUltiChatMsg(chatMsgBean);
                            }
                        });
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Uploads the voice file and sends {"type":"msg_type_voice","voiceUrl":url,"duration":d}. An
     * empty URL queues the same attempt again on the pool, with no limit, like the video upload.
     */
    private void sendMsgVoice(final String roomJid, final String localFilePath, final long duration, final Message msg, final SendMultiMsgCallback callback) {
        try {
            if (XmppTools.isConnected()) {
                fixedThreadExecutor.execute(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            File file = new File(localFilePath);
                            String url = CommonAmazonS3Util.uploadFile(SynoriaApplication.getInstance(), file, "groupchat", SettingUtil.getInstance().getUserId());
                            if (!TextUtils.isEmpty(url)) {
                                JSONObject jsonObject = new JSONObject();
                                jsonObject.put("type", "msg_type_voice");
                                jsonObject.put("voiceUrl", url);
                                jsonObject.put("duration", duration);
                                msg.setBody(jsonObject.toString());
                                sendMultiChatMsg(roomJid, msg, callback);
                            } else {
                                //没有url一直传递(群聊发送图片视频会有这个问题)
                                sendMsgVoice(roomJid, localFilePath, duration, msg, callback);
                            }

                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });
            }
        } catch (Exception e) {

        }
    }

    public void sendMsgVoice(String roomJid, long roomId, String roomName, String type, String localFilePath, long duration) {
        long time = DateUtils.getCurrTime();
        // The local content is {"duration":d}, for example {"duration":12}. reSendMsgVoice reads
        // the duration back from it.
        String body = "{\"duration\":" + duration + "}";
        final MultiChatMsgBean multiChatMsgBean = getChatInfoTo(roomJid, roomId, body, "msg_type_voice", roomName);
        multiChatMsgBean.setDate(time);
        multiChatMsgBean.setMediaNativePath(localFilePath);
        // The message body stays empty until the upload returns a URL.
        final Message msg = getMessageBean(roomJid, roomId, "", "msg_type_voice", roomName);
        multiChatMsgBean.setMessageId(msg.getPacketID());
        msg.setProperty("clientTime", time);
        multiChatMsgBean.setId(MultiChatOperDb.getInstance().insertMultiChatMsg(multiChatMsgBean));
        updateSession(roomJid, roomId, SynoriaApplication.getInstance().getString(R.string.sChatVoice), "msg_type_text", roomName);
        try {
            if (XmppTools.isConnected()) {
                sendMsgVoice(roomJid, localFilePath, duration, msg, new SendMultiMsgCallback() {
                    @Override
                    public void onSuccess(Object result, boolean isBad, String complain,
                                          String messBody, long receiveTime, String serverMsgId) {
                        if (isBad) {
                            multiChatMsgBean.setBak2("1");//敏感词反馈
                            multiChatMsgBean.setSendStatus(1);
                        } else {
                            multiChatMsgBean.setBak8(serverMsgId);
                            multiChatMsgBean.setContent(messBody);
                            multiChatMsgBean.setSendStatus(1);
                        }
                        MultiChatOperDb.getInstance().updateMUltiChatMsg(multiChatMsgBean);
                    }

                    @Override
                    public void onFailed(Object reason) {
                        multiChatMsgBean.setSendStatus(0);
                        MultiChatOperDb.getInstance().updateMUltiChatMsg(multiChatMsgBean);
                    }
                });
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 重发语音消息
     *
     * @param chatMsgBean
     */
    public void reSendMsgVoice(MultiChatMsgBean chatMsgBean) {
        // A voice resend reads the duration back from the stored JSON content, defaulting to 0
        // when it is missing. Content that is not JSON leaves the object null; the next call then
        // throws, and the outer catch ends the resend with nothing sent.
        chatMsgBean.setSendStatus(0);
        MultiChatOperDb.getInstance().updateMsgState(chatMsgBean.getId(), 0);
        try {
            if (XmppTools.isConnected()) {
                Message msg = getMessageBean(chatMsgBean.getRoomJid(), chatMsgBean.getRoomID(), "", "msg_type_voice", chatMsgBean.getRoomName());
                msg.setPacketID(chatMsgBean.getMessageId());
                msg.setProperty("clientTime", chatMsgBean.getDate());
                String mediaNativePath = chatMsgBean.getMediaNativePath();
                if (!TextUtils.isEmpty(mediaNativePath)) {
                    if (mediaNativePath.contains("http://")) {
                        reSendForwardMsg(chatMsgBean.getRoomJid(), chatMsgBean.getRoomID(), chatMsgBean.getRoomName(), chatMsgBean);
                    } else {
                        String type = mediaNativePath.substring(mediaNativePath.lastIndexOf(".") + 1, mediaNativePath.length());
                        JSONObject jsonObject = null;
                        try {
                            jsonObject = new JSONObject(chatMsgBean.getContent());
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        long duration = jsonObject.optLong("duration");
                        sendMsgVoice(chatMsgBean.getRoomJid(), mediaNativePath, duration, msg, new SendMultiMsgCallback() {

                            @Override
                            public void onSuccess(Object result, boolean isBad, String complain,
                                                  String messBody, long receiveTime, String serverMsgId) {
                                if (isBad) {
                                    chatMsgBean.setBak2("1");//敏感词反馈
                                    chatMsgBean.setSendStatus(1);
                                } else {
                                    chatMsgBean.setBak8(serverMsgId);
                                    chatMsgBean.setContent(messBody);
                                    chatMsgBean.setSendStatus(1);
                                }
                                MultiChatOperDb.getInstance().updateMUltiChatMsg(chatMsgBean);
                            }

                            @Override
                            public void onFailed(Object reason) {
                                chatMsgBean.setSendStatus(0);
                                MultiChatOperDb.getInstance().updateMUltiChatMsg(chatMsgBean);
                            }
                        });
                    }

                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 更新未读消息
     *
     * @param roomJid
     * @param sendUserId
     */
    public List<MultiChatMsgBean> getChatMsgList(String roomJid, long sendUserId) {
        // Marks the room's messages for sendUserId as read and sets the session's unread count to
        // 0. It then broadcasts db.chat.action.session to listeners and returns the records. The
        // updates run before the query, so the returned rows already carry the read flag.
        MultiChatMsgBean multiChatMsgBean = new MultiChatMsgBean();
        multiChatMsgBean.setRoomJid(roomJid);
        multiChatMsgBean.setToUserId(sendUserId);
        multiChatMsgBean.setIsReaded(1);
        MultiChatOperDb.getInstance().updateUnreadToRead(multiChatMsgBean);
        ChatSessionBean sessionBean = new ChatSessionBean();
        sessionBean.setRoomJid(roomJid);
        sessionBean.setToUserId(sendUserId);
        sessionBean.setNotReadCount(0);
        MultiChatOperDb.getInstance().updateSessionUnreadToRead(sessionBean);
        Intent intent = new Intent();
        intent.setAction("db.chat.action.session");
        SynoriaApplication.getInstance().sendBroadcast(intent);
        // The records are read after both updates, for the same room JID and user id.
        return MultiChatOperDb.getInstance().getMultiChatRecordList(roomJid, sendUserId);
    }

    /**
     * @param roomJid
     * @param roomId
     * @param roomName
     * @param object   要转发的消息 (ChatMsgBean 或 MultiChatMsgBean)
     */
    public void forwardMsg(String roomJid, long roomId, String roomName, Object object) {
        // Copies a message from a one-to-one ChatMsgBean or a group MultiChatMsgBean into this
        // room as a new sent row with a new packet id. Any other object leaves the type null, and
        // the type test below throws. The session row is updated only for text, image, video,
        // voice and share types; other types leave it unchanged.
        long time = DateUtils.getCurrTime();
        MultiChatMsgBean multiChatMsgBean = new MultiChatMsgBean();
        long sayToUserId = SettingUtil.getInstance().getUserId();
        multiChatMsgBean.setToUserId(sayToUserId);
        multiChatMsgBean.setToUserNickName(SettingUtil.getInstance().getUserNick());
        multiChatMsgBean.setRoomName(roomName);
        multiChatMsgBean.setRoomID(roomId);
        multiChatMsgBean.setFromJid(roomJid);
        multiChatMsgBean.setIsComing(1);
        multiChatMsgBean.setSendStatus(0);
        multiChatMsgBean.setDate(time);
        multiChatMsgBean.setIsReaded(0);
        String mediaNativePath = "";
        String mediaThumbNativePath = "";
        int isComing = 0;
        if (object instanceof ChatMsgBean) {
            ChatMsgBean chatMsgBean = (ChatMsgBean) object;
            multiChatMsgBean.setType(chatMsgBean.getType());
            multiChatMsgBean.setContent(chatMsgBean.getContent());
            isComing = chatMsgBean.getIsComing();
            mediaNativePath = chatMsgBean.getMediaNativePath();
            mediaThumbNativePath = chatMsgBean.getMediaThumbNativePath();
        } else if (object instanceof MultiChatMsgBean) {
            MultiChatMsgBean chatMsgBean = (MultiChatMsgBean) object;
            isComing = chatMsgBean.getIsComing();
            mediaNativePath = chatMsgBean.getMediaNativePath();
            mediaThumbNativePath = chatMsgBean.getMediaThumbNativePath();
            multiChatMsgBean.setType(chatMsgBean.getType());
            multiChatMsgBean.setContent(chatMsgBean.getContent());
        }
        // The session labels match those dealGroupChat writes for the same types, and every
        // session row here is typed msg_type_text.
        if (multiChatMsgBean.getType().equals("msg_type_text")) {
            updateSession(roomJid, roomId, multiChatMsgBean.getContent(), "msg_type_text", roomName);
        } else if (multiChatMsgBean.getType().equals("msg_type_img")) {
            updateSession(roomJid, roomId, SynoriaApplication.getInstance().getString(R.string.sChatPicture), "msg_type_text", roomName);
        } else if (multiChatMsgBean.getType().equals("msg_type_video")) {
            updateSession(roomJid, roomId, SynoriaApplication.getInstance().getString(R.string.sChatVideo), "msg_type_text", roomName);
        } else if (multiChatMsgBean.getType().equals("msg_type_voice")) {
            updateSession(roomJid, roomId, SynoriaApplication.getInstance().getString(R.string.sChatVoice), "msg_type_text", roomName);
        } else if (multiChatMsgBean.getType().equals("msg_type_share_poi")) {
            updateSession(roomJid, roomId, SynoriaApplication.getInstance().getString(R.string.sShare), "msg_type_text", roomName);
        }
        try {
            // isComing 0 means the source was received, so its files exist remotely. Image, video
            // and voice rows take their URLs from the JSON content as media paths, and file rows
            // keep the source path. Video and file rows get downLoadMode 1. A missing key throws a
            // JSONException, which is printed and leaves the remaining paths unset.
            if (0 == isComing) {
                try {
                    JSONObject json = new JSONObject(multiChatMsgBean.getContent());
                    switch (multiChatMsgBean.getType()) {
                        case "msg_type_img":
                            String thumbUrl = json.getString("thumbUrl");
                            multiChatMsgBean.setMediaNativePath(json.getString("imgUrl"));
                            multiChatMsgBean.setMediaThumbNativePath(thumbUrl);
                            break;
                        case "msg_type_video":
                            multiChatMsgBean.setMediaNativePath(json.getString("videoUrl"));
                            multiChatMsgBean.setMediaThumbNativePath(json.getString("firstFrameThumbUrl"));
                            multiChatMsgBean.downLoadMode = 1;
                            break;

                        case "msg_type_voice":
                            multiChatMsgBean.setMediaNativePath(json.getString("voiceUrl"));
                            break;
                        case "msg_type_file":
                            multiChatMsgBean.setMediaNativePath(mediaNativePath);
                            multiChatMsgBean.downLoadMode = 1;
                            break;
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }


            } else if (1 == isComing) {
                // For a source this user sent, the local paths are copied, and downLoadMode is 1
                // only when the source's send status was 1; otherwise it is 0.
                int sendStatus = 0;
                if (object instanceof ChatMsgBean) {
                    ChatMsgBean chatMsgBean = (ChatMsgBean) object;
                    sendStatus = chatMsgBean.getSendStatus() == 1 ? 1 : 0;
                } else if (object instanceof MultiChatMsgBean) {
                    MultiChatMsgBean chatMsgBean = (MultiChatMsgBean) object;
                    sendStatus = chatMsgBean.getSendStatus() == 1 ? 1 : 0;
                }
                multiChatMsgBean.setDownLoadMode(sendStatus);
                multiChatMsgBean.setMediaNativePath(mediaNativePath);
                multiChatMsgBean.setMediaThumbNativePath(mediaThumbNativePath);
            }
            // The body is the copied content, which for received media already holds the remote
            // URLs, so nothing is uploaded. The ack wait runs on the caller's thread.
            final Message message = getMessageBean(roomJid, roomId, multiChatMsgBean.getContent(), multiChatMsgBean.getType(), roomName);
            multiChatMsgBean.setMessageId(message.getPacketID());
            message.setProperty("clientTime", time);
            // Inserted before the connection check, so the forwarded row exists even when no send
            // is attempted.
            multiChatMsgBean.setId(MultiChatOperDb.getInstance().insertMultiChatMsg(multiChatMsgBean));
            if (XmppTools.isConnected()) {
                sendMultiChatMsg(roomJid, message, new SendMultiMsgCallback() {
                    @Override
                    public void onSuccess(Object result, boolean isBad, String complain,
                                          String messBody, long receiveTime, String serverMsgId) {
                        if (isBad) {
                            multiChatMsgBean.setBak2("1");//敏感词反馈
                            multiChatMsgBean.setSendStatus(1);
                        } else {
                            multiChatMsgBean.setBak8(serverMsgId);
                            multiChatMsgBean.setSendStatus(1);
                        }
                        MultiChatOperDb.getInstance().updateMUltiChatMsg(multiChatMsgBean);
                    }

                    @Override
                    public void onFailed(Object reason) {
                        multiChatMsgBean.setSendStatus(0);
                        MultiChatOperDb.getInstance().updateMUltiChatMsg(multiChatMsgBean);
                    }
                });
            }
        } catch (Exception e) {
            // Any exception in the try marks the bean unsent and writes it back.
            e.printStackTrace();
            multiChatMsgBean.setSendStatus(0);
            MultiChatOperDb.getInstance().updateMUltiChatMsg(multiChatMsgBean);
        }
    }

    /**
     * Resends a forwarded row exactly as stored: same body, packet id and clientTime, with no
     * upload. When disconnected, it only rewrites status 0. The ack wait runs on the calling
     * thread.
     */
    private void reSendForwardMsg(String roomJid, long roomId, String roomName, MultiChatMsgBean bean) {
        bean.setSendStatus(0);
        MultiChatOperDb.getInstance().updateMsgState(bean.getId(), 0);
        try {
            if (!XmppTools.isConnected()) {
                bean.setSendStatus(0);
                MultiChatOperDb.getInstance().updateMUltiChatMsg(bean);
            } else {
                final Message message = getMessageBean(roomJid, roomId, bean.getContent(), bean.getType(), roomName);
                // Reusing the packet id lets the ack filter match and lets receivers drop a copy
                // they already stored.
                message.setPacketID(bean.getMessageId());
                message.setProperty("clientTime", bean.getDate());
                sendMultiChatMsg(roomJid, message, new SendMultiMsgCallback() {
                    @Override
                    public void onSuccess(Object result, boolean isBad, String complain,
                                          String messBody, long receiveTime, String serverMsgId) {
                        if (isBad) {
                            bean.setBak2("1");//敏感词反馈
                            bean.setSendStatus(1);
                        } else {
                            bean.setBak8(serverMsgId);
                            bean.setSendStatus(1);
                        }
                        MultiChatOperDb.getInstance().updateMUltiChatMsg(bean);
                    }

                    @Override
                    public void onFailed(Object reason) {
                        bean.setSendStatus(0);
                        MultiChatOperDb.getInstance().updateMUltiChatMsg(bean);
                    }
                });

            }
        } catch (Exception e) {
            e.printStackTrace();
            bean.setSendStatus(0);
            MultiChatOperDb.getInstance().updateMUltiChatMsg(bean);

        }
    }

    /**
     * Starts a new plain thread for each send instead of using the pool, so these sends are not
     * held to the pool's five threads.
     */
    private void sendSharePoiMsg(final String roomJid, final Message msg, final SendMultiMsgCallback callback) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    if (XmppTools.isConnected()) {
                        sendMultiChatMsg(roomJid, msg, callback);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }).start();
    }

    /**
     * Share message (msg_type_share_poi): stores the row, writes the session with the raw body as
     * text, then sends on a new thread.
     */
    public void sendSharePoiMsg(String roomJid, long roomId, String body, String roomName) {
        long time = DateUtils.getCurrTime();
        final MultiChatMsgBean chatInfoTo = getChatInfoTo(roomJid, roomId, body, "msg_type_share_poi", roomName);
        chatInfoTo.setDate(time);
        final Message msg = getMessageBean(roomJid, roomId, body, "msg_type_share_poi", roomName);
        chatInfoTo.setMessageId(msg.getPacketID());
        msg.setProperty("clientTime", chatInfoTo.getDate());
        chatInfoTo.setId(MultiChatOperDb.getInstance().insertMultiChatMsg(chatInfoTo));
        // Unlike sendShareAppMsg, the session shows the raw body rather than the share label.
        updateSession(roomJid, roomId, body, "msg_type_text", roomName);
        try {
            if (XmppTools.isConnected()) {
                sendSharePoiMsg(roomJid, msg, new SendMultiMsgCallback() {

                    @Override
                    public void onFailed(Object reason) {
                        chatInfoTo.setSendStatus(0);
                        MultiChatOperDb.getInstance().updateMUltiChatMsg(chatInfoTo);
                    }

                    @Override
                    public void onSuccess(Object result, boolean isBad, String complain,
                                          String messBody, long receiveTime, String serverMsgId) {
                        if (isBad) {
                            chatInfoTo.setBak2("1");//敏感词反馈
                            chatInfoTo.setSendStatus(1);
                        } else {
                            chatInfoTo.setBak8(serverMsgId);
                            chatInfoTo.setSendStatus(1);
                        }
                        MultiChatOperDb.getInstance().updateMUltiChatMsg(chatInfoTo);
                    }
                });
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Resends a share row on a new thread with the stored packet id and clientTime.
     */
    public void reSendSharePoiMsgText(MultiChatMsgBean chatMsgBean) {
        chatMsgBean.setSendStatus(0);
        MultiChatOperDb.getInstance().updateMsgState(chatMsgBean.getId(), 0);
        try {
            if (XmppTools.isConnected()) {
                Message msg = getMessageBean(chatMsgBean.getRoomJid(), chatMsgBean.getRoomID(), chatMsgBean.getContent(), "msg_type_share_poi", chatMsgBean.getRoomName());
                msg.setPacketID(chatMsgBean.getMessageId());
                msg.setProperty("clientTime", chatMsgBean.getDate());
                sendSharePoiMsg(chatMsgBean.getRoomJid(), msg, new SendMultiMsgCallback() {

                    @Override
                    public void onFailed(Object reason) {
                        chatMsgBean.setSendStatus(0);
                        MultiChatOperDb.getInstance().updateMUltiChatMsg(chatMsgBean);
                    }

                    @Override
                    public void onSuccess(Object result, boolean isBad, String complain,
                                          String messBody, long receiveTime, String serverMsgId) {
                        if (isBad) {
                            chatMsgBean.setBak2("1");//敏感词反馈
                            chatMsgBean.setSendStatus(1);
                        } else {
                            chatMsgBean.setBak8(serverMsgId);
                            chatMsgBean.setSendStatus(1);
                        }
                        MultiChatOperDb.getInstance().updateMUltiChatMsg(chatMsgBean);
                    }
                });
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Same new-thread send as sendSharePoiMsg; the location callbacks therefore run off the
     * caller's thread.
     */
    private void sendRealTimeLocation(final String roomJid, final Message msg, final SendMultiMsgCallback callback) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    if (XmppTools.isConnected()) {
                        sendMultiChatMsg(roomJid, msg, callback);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }).start();
    }

    /**
     * Both methods run on the location send thread.
     */
    public interface RealTimeLocationCallBack {
        void sendLocationSuccess();

        void sendLocationFailure();
    }

    /**
     * Stores a location row and sends it, with the session typed msg_type_location and the body as
     * content. On success the row gets status 1 and the server id even when isBad is set.
     * realTimeLocationCallBack must not be null and is called on the send thread; it is not called
     * on a timeout, since sendMultiChatMsg calls no callback then.
     */
    public void sendRealTimeLocation(String roomJid, long roomId, String body, String roomName, final RealTimeLocationCallBack realTimeLocationCallBack) {
        long time = System.currentTimeMillis();
        final MultiChatMsgBean chatInfoTo = getChatInfoTo(roomJid, roomId, body, "msg_type_location", roomName);
        final Message msg = getMessageBean(roomJid, roomId, body, "msg_type_location", roomName);
        chatInfoTo.setMessageId(msg.getPacketID());
        chatInfoTo.setDate(time);
        msg.setProperty("clientTime", time);
        // The row id is assigned after updateSession, before the send thread starts.
        int id = MultiChatOperDb.getInstance().insertMultiChatMsg(chatInfoTo);
        updateSession(roomJid, roomId, body, "msg_type_location", roomName);
        chatInfoTo.setId(id);
        try {
            if (XmppTools.isConnected()) {
                sendRealTimeLocation(roomJid, msg, new SendMultiMsgCallback() {
                    @Override
                    public void onSuccess(Object result, boolean isBad, String complain,
                                          String messBody, long receiveTime, String serverMsgId) {
                        chatInfoTo.setSendStatus(1);
                        chatInfoTo.setBak8(serverMsgId);
                        MultiChatOperDb.getInstance().updateMUltiChatMsg(chatInfoTo);
                        realTimeLocationCallBack.sendLocationSuccess();
                    }

                    @Override
                    public void onFailed(Object reason) {
                        chatInfoTo.setSendStatus(0);
                        MultiChatOperDb.getInstance().updateMUltiChatMsg(chatInfoTo);
                        realTimeLocationCallBack.sendLocationFailure();
                    }
                });
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Sends a location message with no stored row and no clientTime, so receivers date it by
     * createTime; only the session is written. On receivers, dealGroupChat branches on the bodies
     * real_time_location_end and real_time_location_confirm and treats any other location body
     * like a confirm.
     */
    public void confirmRealTimeLocation(String roomJid, long roomId, String body, String roomName, final RealTimeLocationCallBack realTimeLocationCallBack) {
        final Message msg = getMessageBean(roomJid, roomId, body, "msg_type_location", roomName);
        updateSession(roomJid, roomId, body, "msg_type_location", roomName);
        try {
            if (XmppTools.isConnected()) {
                sendRealTimeLocation(roomJid, msg, new SendMultiMsgCallback() {
                    @Override
                    public void onSuccess(Object result, boolean isBad, String complain,
                                          String messBody, long receiveTime, String serverMsgId) {
                        realTimeLocationCallBack.sendLocationSuccess();
                    }

                    @Override
                    public void onFailed(Object reason) {
                        realTimeLocationCallBack.sendLocationFailure();
                    }
                });
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Resends each row returned by findSendingMultiMsg, dispatching on its type; rows of other
     * types, such as files, locations and the notices 2 to 4, are skipped. The lock is the
     * singleton's monitor, shared with dealGroupChat. Text and forwarded resends wait for their
     * acks on this thread, so incoming group messages wait until the loop ends.
     */
    public void reSendMultiMsgs() {
        synchronized (this) {
            List<MultiChatMsgBean> multiChatMsgs = MultiChatOperDb.getInstance().findSendingMultiMsg();
            if (multiChatMsgs != null && multiChatMsgs.size() > 0) {
                for (MultiChatMsgBean msgBean : multiChatMsgs) {
                    String type = msgBean.getType();
                    // A switch on a null type throws, ending the loop for the rows that remain.
                    switch (type) {
                        case "msg_type_text":
                            reSendMsgText(msgBean);
                            break;
                        case "msg_type_share_poi":
                            reSendSharePoiMsgText(msgBean);
                            break;
                        case "msg_type_share_app":
                            reSendShareAppMsg(msgBean);
                            break;
                        case "msg_type_list":
                            reSendHotelList(msgBean);
                            break;
                        case "msg_type_img":
                            reSendMsgImg(msgBean);
                            break;
                        case "msg_type_voice":
                            reSendMsgVoice(msgBean);
                            break;
                        case "msg_type_video":
                            reSendMsgVideo(msgBean);
                            break;
                    }
                }
            }
        }
    }

    /**
     * 免打扰设置结果回调
     */
    public interface DistrubBack {
        void distrubSuccess();

        void distrubFailed();
    }

    /**
     * Runs the open or close request on the pool, so the caller never blocks. back's methods are
     * called on a pool thread.
     */
    public void distrubSwitch(final boolean isOpen, final String other, final DistrubBack back) {
        fixedThreadExecutor.execute(new Runnable() {
            @Override
            public void run() {
                if (isOpen) {
                    sendOpenDistrub(other, back);
                } else {
                    sendCloseDistrub(other, back);
                }
            }
        });
    }

    /**
     * Adds rid other to the server's shielded list with action insertShieldedList. distrubSuccess
     * fires only for a RESULT whose jsonStr is true. Disconnection, timeout, an error reply (after
     * a toast), other reply types and exceptions all call distrubFailed.
     */
    private void sendOpenDistrub(final String other, DistrubBack back) {
        try {
            boolean success = false;
            if (XmppTools.isConnected()) {
                final JSONObject jsonObject = new JSONObject();
                // The body is {"rid":other}; the same shape is used to remove the entry.
                jsonObject.put("rid", other);
                IQ iq = new IQ() {
                    @Override
                    public String getChildElementXML() {
                        StringBuffer buffer = new StringBuffer();
                        buffer.append("<history");
                        buffer.append(" xmlns=\"com.synoria.history\" action=\"insertShieldedList\">");
                        buffer.append(jsonObject.toString());
                        buffer.append("</history>");
                        Log.i("sendOpenDistrub", buffer.toString());
                        return buffer.toString();
                    }
                };
                iq.setFrom(SynoriaApplication.xmppConnection.getUser());
                iq.setType(IQ.Type.GET);
                PacketFilter filter = new PacketIDFilter(iq.getPacketID());
                PacketCollector collector = SynoriaApplication.xmppConnection.createPacketCollector(filter);
                Debuglog.i("sendOpenDistrub", "request =" + iq.toXML());
                SynoriaApplication.xmppConnection.sendPacket(iq);
                // 等待服务器返回信息
                IQ response = (IQ) collector.nextResult(SmackConfiguration.getPacketReplyTimeout());
                collector.cancel();
                if (response != null) {
                    Debuglog.i("sendOpenDistrub", "IQ response != null");
                    if (response.getError() != null) {
                        Tools.showToast(R.string.sAlertNetError);
                        success = false;
                    } else if (response.getType() != null && response.getType() == IQ.Type.RESULT) {
                        String jsonStr = (String) response.getProperty("jsonStr");
                        if ("true".equals(jsonStr)) {
                            success = true;
                        } else {
                            success = false;
                        }
                    }
                } else {
                    success = false;
                }
            }
            // The callback is chosen after the exchange, so a missing connection also reaches
            // distrubFailed.
            if (success) {
                if (back != null) {
                    back.distrubSuccess();
                }
            } else {
                if (back != null) {
                    back.distrubFailed();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            if (back != null) {
                back.distrubFailed();
            }
        }
    }

    /**
     * Removes rid other with action delShieldedList, with outcomes unlike sendOpenDistrub.
     * Disconnection, error replies (toast only) and replies of a type other than RESULT call no
     * callback. distrubFailed fires for a timeout, a RESULT whose jsonStr is not true, a null
     * reply type, and exceptions.
     */
    private void sendCloseDistrub(final String other, final DistrubBack back) {
        try {
            if (XmppTools.isConnected()) {
                final JSONObject jsonObject = new JSONObject();
                jsonObject.put("rid", other);
                IQ iq = new IQ() {
                    @Override
                    public String getChildElementXML() {
                        StringBuffer buffer = new StringBuffer();
                        buffer.append("<history");
                        buffer.append(" xmlns=\"com.synoria.history\" action=\"delShieldedList\">");
                        buffer.append(jsonObject.toString());
                        buffer.append("</history>");
                        Log.i("sendCloseDistrub", buffer.toString());
                        return buffer.toString();
                    }
                };
                iq.setFrom(SynoriaApplication.xmppConnection.getUser());
                iq.setType(IQ.Type.GET);
                PacketFilter filter = new PacketIDFilter(iq.getPacketID());
                PacketCollector collector = SynoriaApplication.xmppConnection.createPacketCollector(filter);
                Debuglog.i("sendCloseDistrub", "request =" + iq.toXML());
                SynoriaApplication.xmppConnection.sendPacket(iq);
                // 等待服务器返回信息
                IQ response = (IQ) collector.nextResult(SmackConfiguration.getPacketReplyTimeout());
                collector.cancel();
                if (response != null) {
                    Debuglog.i("sendCloseDistrub", "IQ response != null");
                    if (response.getError() != null) {
                        Tools.showToast(R.string.sAlertNetError);
                    } else if (response.getType() != null) {
                        if (response.getType() == IQ.Type.RESULT) {
                            String jsonStr = (String) response.getProperty("jsonStr");
                            if ("true".equals(jsonStr)) {
                                if (null != back) {
                                    back.distrubSuccess();
                                }
                            } else {
                                if (null != back) {
                                    back.distrubFailed();
                                }
                            }
                        }
                    } else {
                        if (null != back) {
                            back.distrubFailed();
                        }
                    }
                } else {
                    if (null != back) {
                        back.distrubFailed();
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            if (null != back) {
                back.distrubFailed();
            }
        }
    }

    /**
     * Fetches the shielded list with an empty {} body. A non-empty RESULT is stored through
     * dealDistrubList, and distrubSuccess is never called. distrubFailed fires for an empty
     * jsonStr, a null reply type, a timeout and exceptions; disconnection and error replies call
     * nothing.
     */
    public void getAllDistrubInfo(DistrubBack back) {
        try {
            if (XmppTools.isConnected()) {
                final JSONObject jsonObject = new JSONObject();
                IQ iq = new IQ() {
                    @Override
                    public String getChildElementXML() {
                        StringBuffer buffer = new StringBuffer();
                        buffer.append("<history");
                        buffer.append(" xmlns=\"com.synoria.history\" action=\"selectShieldedList\">");
                        buffer.append(jsonObject.toString());
                        buffer.append("</history>");
                        Log.i("getAllDistrubInfo", buffer.toString());
                        return buffer.toString();
                    }
                };
                iq.setFrom(SynoriaApplication.xmppConnection.getUser());
                iq.setType(IQ.Type.GET);
                PacketFilter filter = new PacketIDFilter(iq.getPacketID());
                PacketCollector collector = SynoriaApplication.xmppConnection.createPacketCollector(filter);
                Debuglog.i("getAllDistrubInfo", "request =" + iq.toXML());
                SynoriaApplication.xmppConnection.sendPacket(iq);
                // 等待服务器返回信息
                IQ response = (IQ) collector.nextResult(SmackConfiguration.getPacketReplyTimeout());
                collector.cancel();
                if (response != null) {
                    Debuglog.i("getAllDistrubInfo", "IQ response != null");
                    if (response.getError() != null) {
                        Tools.showToast(R.string.sAlertNetError);
                    } else if (response.getType() != null) {
                        if (response.getType() == IQ.Type.RESULT) {
                            String jsonStr = (String) response.getProperty("jsonStr");
                            if (!TextUtils.isEmpty(jsonStr)) {
                                // All brackets are removed, including any inside items; for
                                // example ["a","b"] becomes "a","b".
                                jsonStr = jsonStr.replace("[", "").replace("]", "");
                                dealDistrubList(jsonStr);
                            } else {
                                if (null != back) {
                                    back.distrubFailed();
                                }
                            }
                        }
                    } else {
                        if (null != back) {
                            back.distrubFailed();
                        }
                    }
                } else {
                    if (null != back) {
                        back.distrubFailed();
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            if (null != back) {
                back.distrubFailed();
            }
        }
    }

    /**
     * Static, so it uses no instance state. It stores the string under Constant.DISTRUB_LIST in
     * settings, replacing the previous value.
     */
    public static void dealDistrubList(String jsonStr) {
        Log.i("dealDistrubList", jsonStr);
        SettingUtil.getInstance().putString(Constant.DISTRUB_LIST, jsonStr);
    }
}
