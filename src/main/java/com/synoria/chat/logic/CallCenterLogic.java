/*
 * Runs call-center group chat over the XMPP connection held in SynoriaApplication. It queries and
 * manages rooms through custom IQ requests, sends and resends messages of each media type, and
 * turns incoming room messages into stored rows, session entries and notifications. An outgoing
 * send builds a local CallCenterChatMsgBean and a Message that share one packet ID, inserts the
 * row and updates the session list. Any media is uploaded to S3 before the packet goes to
 * sendSpecialMultiChatMsg, which waits for a reply with the same packet ID and reports through a
 * SendMultiMsgCallback that writes the send status back to the row. Incoming packets enter through
 * dealCallCenterChat, and room lists are cached in CallcenterChatOperDb under a shared
 * SynoriaApplication flag.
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
import android.widget.RemoteViews;

import com.amazonaws.mobileconnectors.s3.transferutility.TransferObserver;
import com.amazonaws.mobileconnectors.s3.transferutility.TransferState;
import com.common.utils.tools.CommonAmazonS3Util;
import com.synoria.CTopWnd;
import com.synoria.chat.CallCenter.CallCenterMUCInitialPresence;
import com.synoria.chat.activitys.CallcenterChatActivity;
import com.synoria.chat.receivers.ClickChatNotificationReciver;
import com.synoria.chat.tablebean.CallCenterChatMsgBean;
import com.synoria.chat.tablebean.CallCenterRoomBean;
import com.synoria.chat.tablebean.CallcenterMemberBean;
import com.synoria.chat.tablebean.ChatMsgBean;
import com.synoria.chat.tablebean.ChatSessionBean;
import com.synoria.chat.tablebean.MultiChatMsgBean;
import com.synoria.chat.utils.XmppTools;
import com.synoria.db.CallcenterChatOperDb;
import com.synoria.db.MultiChatOperDb;
import com.synoria.map.bean.ImageItem;
import com.synoria.taxi.logic.PositionLogic;
import com.synoria.utils.ActivityUtils;
import com.synoria.utils.BitmapUtils;
import com.synoria.utils.Constant;
import com.synoria.utils.DateUtils;
import com.synoria.utils.Debuglog;
import com.synoria.utils.SynoriaApplication;
import com.synoria.utils.SettingUtil;
import com.synoria.utils.Tools;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.login.R;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.jivesoftware.smack.PacketCollector;
import org.jivesoftware.smack.SmackConfiguration;
import org.jivesoftware.smack.XMPPException;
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
 * Instance state is limited to the lazily built thread pool and the most recent Notification. The
 * connection, the room-list flag, the location-sharing user list and its timer are statics on
 * SynoriaApplication, so every method here reads and changes that shared global state.
 */
public class CallCenterLogic {
    /**
     * The private constructor leaves getInstance as the only way to obtain an object of this
     * class.
     */
    private CallCenterLogic() {

    }

    /**
     * Holds the single object created by getInstance. It stays null until the first getInstance
     * call.
     */
    public static CallCenterLogic instance;
    /**
     * Pool built by createExecutor and used by the video, voice and file senders. With ten
     * threads, an eleventh upload or send task waits in the pool's queue until a running one ends.
     */
    private ExecutorService executor;
    /**
     * Shared by both notification builders. Each call replaces it with a new Notification, so it
     * refers only to the most recently posted notice.
     */
    private Notification mNotification;

    /**
     * Each user of the pool calls this right before executor.execute, so the pool is built on
     * first need. The null check keeps later calls from replacing the pool and stranding tasks
     * already queued on it.
     */
    public void createExecutor() {
        if (executor == null) {
            executor = Executors.newFixedThreadPool(10);
        }
    }

    /**
     * Lazily creates the singleton. The outer null check skips the lock once the object exists,
     * and the second check inside the class lock stops two threads that both saw null from each
     * building their own object.
     */
    public static CallCenterLogic getInstance() {
        if (instance == null) {
            synchronized (CallCenterLogic.class) {
                if (instance == null) {
                    instance = new CallCenterLogic();
                }
            }
        }
        return instance;
    }

    /**
     * 邀请成员进群
     */
    public void callcenterInviteUser(String jid, long callcenterID, List<Long> userIds, String tips, String sendNickName) {
        // Sends one Message to the room JID carrying an x extension in the call-center user
        // namespace. Each user id becomes one invite with tips as its reason, so ids 7 and 9 give
        // two invites. A null or empty list still sends the message, with no invites in it. No
        // reply is awaited, and an exception from sendPacket reaches the caller because nothing
        // here catches it.
        Message msg = new Message();
        msg.setTo(jid);
        CallCenterMUCInitialPresence mucInitialPresence = new CallCenterMUCInitialPresence("x", "org.jingcailvtu.callcenter/#user");
        if (userIds != null && userIds.size() > 0) {
            for (Long userid : userIds) {
                CallCenterMUCInitialPresence.SpecialInvite invite = new CallCenterMUCInitialPresence.SpecialInvite();
                // The invite address is the bare user id plus the connection's service name, with
                // no resource part.
                invite.setTo(userid + "@" + SynoriaApplication.xmppConnection.getServiceName());
                invite.setReason(tips);
                mucInitialPresence.addInvite(invite);
            }
        }
        msg.addExtension(mucInitialPresence);
        Debuglog.i("callcenter", "invite=" + msg.toXML());
        SynoriaApplication.xmppConnection.sendPacket(msg);
    }

    /**
     * 移除群成员
     */
    public boolean callcenterDelMembers(String jid, long callcenterID, List<Long> userIds, String tips, String sendNickName) {
        // Builds the same packet shape as callcenterInviteUser, with a delete entry per user id
        // instead of an invite. It returns false only when building or sending throws. It returns
        // true as soon as sendPacket returns, because no server answer is collected.
        try {
            Message msg = new Message();
            msg.setTo(jid);
            CallCenterMUCInitialPresence mucInitialPresence = new CallCenterMUCInitialPresence("x", "org.jingcailvtu.callcenter/#user");
            if (userIds != null && userIds.size() > 0) {
                for (Long userid : userIds) {
                    CallCenterMUCInitialPresence.SpecialDelete invite = new CallCenterMUCInitialPresence.SpecialDelete();
                    invite.setTo(userid + "@" + SynoriaApplication.xmppConnection.getServiceName());
                    invite.setReason(tips);
                    mucInitialPresence.addDeleteMember(invite);
                }
            }
            msg.addExtension(mucInitialPresence);
            SynoriaApplication.xmppConnection.sendPacket(msg);
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
        return true;
    }

    /**
     * 得到世界组聊天介绍信息
     */
    public List<CallCenterRoomBean> worldCallCenterInfo() {
        // Blocks the calling thread for one IQ round trip, up to Smack's packet reply timeout. The
        // result is the decoded room list when the reply's jsonStr holds a non-empty callcenters
        // array, and an empty list when that array is missing or empty. It is null when not
        // connected, on timeout, on an error reply (after a toast), on an empty jsonStr, or when
        // the JSON cannot be parsed.
        try {
            if (XmppTools.isConnected()) {
                // The request carries no parameters. Only the empty data element with action
                // worldCallCenterInfo tells the server what is asked.
                IQ iq = new IQ() {

                    @Override
                    public String getChildElementXML() {
                        StringBuffer mBuilder = new StringBuffer();
                        mBuilder.append("<data");
                        mBuilder.append(" xmlns=\"org.jingcailvtu.callcenter.iq\" action=\"worldCallCenterInfo\">");
                        mBuilder.append("</data>");
                        return mBuilder.toString();
                    }
                };
                iq.setType(IQ.Type.SET);
                iq.setFrom(SynoriaApplication.xmppConnection.getUser());
                // The collector is registered before sendPacket, so a reply arriving right after
                // sending is already matched by packet ID. If it were created after sending, a
                // fast reply could pass unseen and the call would wait out the full timeout.
                PacketCollector collector = SynoriaApplication.xmppConnection.createPacketCollector(new PacketIDFilter(iq.getPacketID()));
                SynoriaApplication.xmppConnection.sendPacket(iq);
                // nextResult returns null when the timeout passes. The cast assumes that the
                // packet with the matching ID is an IQ.
                IQ collectorIq = (IQ) collector.nextResult(SmackConfiguration.getPacketReplyTimeout());
                // Cancelling removes the collector from the connection so it stops queuing
                // packets. It runs before the reply is inspected, so every later return path
                // leaves nothing registered.
                collector.cancel();
                if (collectorIq != null) {
                    if (collectorIq.getError() != null) {
                        Tools.showToast(R.string.sAlertNetError);
                    } else {
                        // The answer arrives as a JSON string in the reply's jsonStr property,
                        // such as an object with a callcenters array, rather than as child XML.
                        String jsonStr = (String) collectorIq.getProperty("jsonStr");
                        Debuglog.i("callcenter", "worldCallCenterInfo=" + jsonStr);
                        if (!TextUtils.isEmpty(jsonStr)) {
                            try {
                                JSONObject jsonObject = new JSONObject(jsonStr);
                                JSONArray jsonArray = jsonObject.optJSONArray("callcenters");
                                if (jsonArray != null && jsonArray.length() > 0) {
                                    Gson gson = new Gson();
                                    // The TypeToken carries the generic element type, so Gson
                                    // builds CallCenterRoomBean objects instead of maps.
                                    List<CallCenterRoomBean> roomBeans = gson.fromJson(jsonArray.toString(), new TypeToken<List<CallCenterRoomBean>>(){}.getType());
                                    return roomBeans;
                                }
                                // The empty list marks an answer with no rooms, while null marks
                                // any failure. getWorldCallcenter treats both the same way when it
                                // decides to fall back to the database.
                                return new ArrayList<>();
                            }catch (JSONException e){
                                e.printStackTrace();
                            }
                        }
                    }
                }
            }
        } catch (XMPPException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * 得到群成员列表
     */
    public List<CallcenterMemberBean> callcenterMember(long callcenterID) {
        // Sends a GET whose data element holds the room id as JSON, so id 15 gives
        // {"callcenterID":15}. The reply's jsonStr is expected to be a bare JSON array of members.
        // Unlike the room queries, an empty array leads to null, so null covers both an empty
        // member list and every failure case.
        try {
            if (XmppTools.isConnected()) {
                IQ iq = new IQ() {

                    @Override
                    public String getChildElementXML() {
                        StringBuffer mBuilder = new StringBuffer();
                        mBuilder.append("<data");
                        mBuilder.append(" xmlns=\"org.jingcailvtu.callcenter.iq\" action=\"callcenterMember\">");
                        mBuilder.append("{\"callcenterID\":" + callcenterID + "}");
                        mBuilder.append("</data>");
                        return mBuilder.toString();
                    }
                };
                iq.setType(IQ.Type.GET);
                iq.setFrom(SynoriaApplication.xmppConnection.getUser());
                PacketCollector collector = SynoriaApplication.xmppConnection.createPacketCollector(new PacketIDFilter(iq.getPacketID()));
                SynoriaApplication.xmppConnection.sendPacket(iq);
                IQ collectorIq = (IQ) collector.nextResult(SmackConfiguration.getPacketReplyTimeout());
                collector.cancel();
                if (collectorIq != null) {
                    if (collectorIq.getError() != null) {
                        Tools.showToast(R.string.sAlertNetError);
                    } else {
                        String jsonStr = (String) collectorIq.getProperty("jsonStr");
                        Debuglog.i("callcenter", "callcenterMember=" + jsonStr);
                        if (!TextUtils.isEmpty(jsonStr)) {
                            try {
                                JSONArray jsonArray = new JSONArray(jsonStr);
                                if (jsonArray.length() > 0) {
                                    Gson gson = new Gson();
                                    List<CallcenterMemberBean> memberBeans = gson.fromJson(jsonArray.toString(), new TypeToken<List<CallcenterMemberBean>>(){}.getType());
                                    return memberBeans;
                                }
                            }catch (JSONException e){
                                e.printStackTrace();
                            }
                        }
                    }
                }
            }
        } catch (XMPPException e) {
            e.printStackTrace();
        }
        return null;
    }

    public List<CallCenterRoomBean> queryCallCenterByCountry(String countryCode) {
        // Places the country code between quotes, so "DEU" gives {"countryCode":"DEU"}. It logs
        // the full request XML and follows the same return convention as worldCallCenterInfo.
        // getCountryCallcenter calls it only when the local cache has no rooms for that code.
        try {
            if (XmppTools.isConnected()) {
                IQ iq = new IQ() {
                    @Override
                    public String getChildElementXML() {
                        StringBuffer mBuilder = new StringBuffer();
                        mBuilder.append("<data");
                        mBuilder.append(" xmlns=\"org.jingcailvtu.callcenter.iq\" action=\"queryCallCenterByCountry\">");
                        mBuilder.append("{\"countryCode\":\"" + countryCode + "\"}");
                        mBuilder.append("</data>");
                        return mBuilder.toString();
                    }
                };
                iq.setType(IQ.Type.SET);
                iq.setFrom(SynoriaApplication.xmppConnection.getUser());
                PacketCollector collector = SynoriaApplication.xmppConnection.createPacketCollector(new PacketIDFilter(iq.getPacketID()));
                Debuglog.i("callcenter", "request =" + iq.toXML());
                SynoriaApplication.xmppConnection.sendPacket(iq);
                IQ collectorIq = (IQ) collector.nextResult(SmackConfiguration.getPacketReplyTimeout());
                collector.cancel();
                if (collectorIq != null) {
                    if (collectorIq.getError() != null) {
                        Tools.showToast(R.string.sAlertNetError);
                    } else {
                        String jsonStr = (String) collectorIq.getProperty("jsonStr");
                        Debuglog.i("callcenter", "worldCallCenterInfo=" + jsonStr);
                        if (!TextUtils.isEmpty(jsonStr)) {
                            try {
                                JSONObject jsonObject = new JSONObject(jsonStr);
                                JSONArray jsonArray = jsonObject.optJSONArray("callcenters");
                                if (jsonArray != null && jsonArray.length() > 0) {
                                    Gson gson = new Gson();
                                    List<CallCenterRoomBean> roomBeans = gson.fromJson(jsonArray.toString(), new TypeToken<List<CallCenterRoomBean>>(){}.getType());
                                    return roomBeans;
                                }
                                return new ArrayList<>();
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
        return null;
    }

    /**
     * 得到私密组聊天介绍信息
     */
    public List<CallCenterRoomBean> getPrivateCallCenterInfo() {
        // Returns under the same convention as worldCallCenterInfo: the parsed list, an empty list
        // for an empty or missing callcenters array, or null on any failure. getPrivateCallcenter
        // caches its result, while getCallcenterList calls it directly on every build.
        try {
            if (XmppTools.isConnected()) {
                IQ iq = new IQ() {

                    @Override
                    public String getChildElementXML() {
                        StringBuffer mBuilder = new StringBuffer();
                        mBuilder.append("<data");
                        mBuilder.append(" xmlns=\"org.jingcailvtu.callcenter.iq\" action=\"getprivateCallCenterInfo\">");
                        mBuilder.append("</data>");
                        return mBuilder.toString();
                    }
                };
                iq.setType(IQ.Type.SET);
                iq.setFrom(SynoriaApplication.xmppConnection.getUser());
                PacketCollector collector = SynoriaApplication.xmppConnection.createPacketCollector(new PacketIDFilter(iq.getPacketID()));
                SynoriaApplication.xmppConnection.sendPacket(iq);
                IQ collectorIq = (IQ) collector.nextResult(SmackConfiguration.getPacketReplyTimeout());
                collector.cancel();
                if (collectorIq != null) {
                    if (collectorIq.getError() != null) {
                        Tools.showToast(R.string.sAlertNetError);
                    } else {
                        String jsonStr = (String) collectorIq.getProperty("jsonStr");
                        Debuglog.i("callcenter", "privateCallCenterInfo=" + jsonStr);
                        if (!TextUtils.isEmpty(jsonStr)) {
                            try {
                                JSONObject jsonObject = new JSONObject(jsonStr);
                                JSONArray jsonArray = jsonObject.optJSONArray("callcenters");
                                if (jsonArray != null && jsonArray.length() > 0) {
                                    Gson gson = new Gson();
                                    List<CallCenterRoomBean> roomBeans = gson.fromJson(jsonArray.toString(), new TypeToken<List<CallCenterRoomBean>>(){}.getType());
                                    return roomBeans;
                                }
                                return new ArrayList<>();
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
        return null;
    }

    /**
     * 获取私密群
     */
    public synchronized List<CallCenterRoomBean> getPrivateCallcenter() {
        // Synchronized on the singleton, as getWorldCallcenter is, so the two never read and set
        // the shared flag at the same time. It returns whichever list it ends up with, which may
        // be null or empty when both the server and the database have nothing.
        List<CallCenterRoomBean> callcenterRoomBeans = null;
        // The flag is shared with getWorldCallcenter. Whichever of the two runs first in the
        // process sets it, and after that both take this database-first branch.
        if (SynoriaApplication.isGetWorldCallcenter) {
            //1、先取本地数据库
            callcenterRoomBeans = CallcenterChatOperDb.getInstance().getCallcenterByType(4);
            //2、没有再从服务器取
            if (callcenterRoomBeans == null || callcenterRoomBeans.size() == 0) {
                // The server is reached here only when no type-4 rows are cached. A non-empty
                // answer is saved on top of the empty cache.
                callcenterRoomBeans = getPrivateCallCenterInfo();
                if (callcenterRoomBeans != null && callcenterRoomBeans.size() > 0) {
                    CallcenterChatOperDb.getInstance().saveCallcenterRooms(callcenterRoomBeans);
                }
            }
        } else {
            //1、先取服务器,再取本地数据库
            callcenterRoomBeans = getPrivateCallCenterInfo();
            if (callcenterRoomBeans != null && callcenterRoomBeans.size() > 0) {
                // Old type-4 rows are deleted before the new ones are saved. When the delete
                // reports failure, the fresh list is still returned but not stored.
                if (CallcenterChatOperDb.getInstance().delCallcenterByType(4)) {
                    CallcenterChatOperDb.getInstance().saveCallcenterRooms(callcenterRoomBeans);
                }
            } else {
                // The server gave nothing usable, so the cached type-4 rows are returned instead.
                // That list may also be empty or null.
                callcenterRoomBeans = CallcenterChatOperDb.getInstance().getCallcenterByType(4);
            }
            // Set after the first attempt whatever its outcome. A failed first fetch is not
            // retried server-first, and later calls reach the server only while the type-4 cache
            // is empty.
            SynoriaApplication.isGetWorldCallcenter = true;
        }
        return callcenterRoomBeans;
    }

    /**
     *根据关键字搜索callcenter
     */
    public List<CallCenterRoomBean> queryCallCenterByKeyword(String keyword, int startIndex, int numResults) {
        // Passes the paging values through unchanged and follows the same return convention as
        // worldCallCenterInfo. Search results are not written to the local database.
        try {
            if (XmppTools.isConnected()) {
                IQ iq = new IQ() {

                    @Override
                    public String getChildElementXML() {
                        StringBuffer mBuilder = new StringBuffer();
                        mBuilder.append("<data");
                        mBuilder.append(" xmlns=\"org.jingcailvtu.callcenter.iq\" action=\"queryCallCenterByKeyword\">");
                        // The keyword goes in between quotes and paging values as numbers: "a", 0
                        // and 20 give {"keyword":"a","startIndex":0,"numResults":20}.
                        mBuilder.append("{\"keyword\":\"" + keyword + "\",\"startIndex\":" + startIndex + ",\"numResults\":" + numResults + "}");
                        mBuilder.append("</data>");
                        return mBuilder.toString();
                    }
                };
                iq.setType(IQ.Type.SET);
                iq.setFrom(SynoriaApplication.xmppConnection.getUser());
                PacketCollector collector = SynoriaApplication.xmppConnection.createPacketCollector(new PacketIDFilter(iq.getPacketID()));
                SynoriaApplication.xmppConnection.sendPacket(iq);
                IQ collectorIq = (IQ) collector.nextResult(SmackConfiguration.getPacketReplyTimeout());
                collector.cancel();
                if (collectorIq != null) {
                    if (collectorIq.getError() != null) {
                        Tools.showToast(R.string.sAlertNetError);
                    } else {
                        String jsonStr = (String) collectorIq.getProperty("jsonStr");
                        Debuglog.i("callcenter", "worldCallCenterInfo=" + jsonStr);
                        if (!TextUtils.isEmpty(jsonStr)) {
                            try {
                                JSONObject jsonObject = new JSONObject(jsonStr);
                                JSONArray jsonArray = jsonObject.optJSONArray("callcenters");
                                if (jsonArray != null && jsonArray.length() > 0) {
                                    Gson gson = new Gson();
                                    List<CallCenterRoomBean> roomBeans = gson.fromJson(jsonArray.toString(), new TypeToken<List<CallCenterRoomBean>>(){}.getType());
                                    return roomBeans;
                                }
                                return new ArrayList<>();
                            }catch (JSONException e){
                                e.printStackTrace();
                            }
                        }
                    }
                }
            }
        } catch (XMPPException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * 解散群聊
     */
    public boolean dismissCallCenter(long callcenterID) {
        // True only for a RESULT reply whose jsonStr equals "SUCCEEDED" exactly. Any other
        // jsonStr, an error reply, a timeout, a lost connection or an XMPPException gives false.
        // No toast is shown and no local row is touched here.
        try {
            if (XmppTools.isConnected()) {
                IQ iq = new IQ() {

                    @Override
                    public String getChildElementXML() {
                        StringBuffer mBuilder = new StringBuffer();
                        mBuilder.append("<data");
                        mBuilder.append(" xmlns=\"org.jingcailvtu.callcenter.iq\" action=\"dismissCallCenter\">");
                        // The id goes in as a bare JSON number, so 15 gives {"callcenterID":15}.
                        mBuilder.append("{\"callcenterID\":" + callcenterID + "}");
                        mBuilder.append("</data>");
                        return mBuilder.toString();
                    }
                };
                iq.setType(IQ.Type.SET);
                iq.setFrom(SynoriaApplication.xmppConnection.getUser());
                PacketCollector collector = SynoriaApplication.xmppConnection.createPacketCollector(new PacketIDFilter(iq.getPacketID()));
                Debuglog.i("callcenter", "request =" + iq.toXML());
                SynoriaApplication.xmppConnection.sendPacket(iq);
                IQ collectorIq = (IQ) collector.nextResult(SmackConfiguration.getPacketReplyTimeout());
                collector.cancel();
                if (collectorIq != null) {
                    // The reply type is checked before the error element, so a RESULT reply is
                    // judged by its jsonStr alone. A reply of another type without an error
                    // element falls through to the final false.
                    if (collectorIq.getType() == IQ.Type.RESULT) {
                        String result = (String) collectorIq.getProperty("jsonStr");
                        if ("SUCCEEDED".equals(result)) {
                            return true;
                        } else {
                            return false;
                        }
                    } else if (collectorIq.getError() != null) {
                        return false;
                    }
                }
            }
        } catch (XMPPException e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * 删除联系人中的callcenter
     */
    public boolean deleteCallCenterToContact(long callcenterID) {
        // Uses the same success rule as dismissCallCenter. Only on success does it also delete the
        // local room row by id, so cached room lists stop returning it. A failed request leaves
        // the database as it was.
        try {
            if (XmppTools.isConnected()) {
                IQ iq = new IQ() {

                    @Override
                    public String getChildElementXML() {
                        StringBuffer mBuilder = new StringBuffer();
                        mBuilder.append("<data");
                        mBuilder.append(" xmlns=\"org.jingcailvtu.callcenter.iq\" action=\"deleteCallCenterToContact\">");
                        // The key is spelled callCenterID here and in addCallCenterToContact,
                        // while dismissCallCenter and callcenterMember send callcenterID.
                        mBuilder.append("{\"callCenterID\":" + callcenterID + "}");
                        mBuilder.append("</data>");
                        return mBuilder.toString();
                    }
                };
                iq.setType(IQ.Type.SET);
                iq.setFrom(SynoriaApplication.xmppConnection.getUser());
                PacketCollector collector = SynoriaApplication.xmppConnection.createPacketCollector(new PacketIDFilter(iq.getPacketID()));
                Debuglog.i("callcenter", "request =" + iq.toXML());
                SynoriaApplication.xmppConnection.sendPacket(iq);
                IQ collectorIq = (IQ) collector.nextResult(SmackConfiguration.getPacketReplyTimeout());
                collector.cancel();
                if (collectorIq != null) {
                    if (collectorIq.getType() == IQ.Type.RESULT) {
                        String result = (String) collectorIq.getProperty("jsonStr");
                        if ("SUCCEEDED".equals(result)) {
                            CallcenterChatOperDb.getInstance().deleteCallcenterByID(callcenterID);
                            return true;
                        } else {
                            return false;
                        }
                    } else if (collectorIq.getError() != null) {
                        return false;
                    }
                }
            }
        } catch (XMPPException e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * 添加联系人中的callcenter
     */
    public boolean addCallCenterToContact(long callcenterID) {
        // Uses the same success rule as dismissCallCenter, with the id under callCenterID. Unlike
        // deleteCallCenterToContact, it writes nothing to the local database on success.
        try {
            if (XmppTools.isConnected()) {
                IQ iq = new IQ() {

                    @Override
                    public String getChildElementXML() {
                        StringBuffer mBuilder = new StringBuffer();
                        mBuilder.append("<data");
                        mBuilder.append(" xmlns=\"org.jingcailvtu.callcenter.iq\" action=\"addCallCenterToContact\">");
                        mBuilder.append("{\"callCenterID\":" + callcenterID + "}");
                        mBuilder.append("</data>");
                        return mBuilder.toString();
                    }
                };
                iq.setType(IQ.Type.SET);
                iq.setFrom(SynoriaApplication.xmppConnection.getUser());
                PacketCollector collector = SynoriaApplication.xmppConnection.createPacketCollector(new PacketIDFilter(iq.getPacketID()));
                Debuglog.i("callcenter", "request =" + iq.toXML());
                SynoriaApplication.xmppConnection.sendPacket(iq);
                IQ collectorIq = (IQ) collector.nextResult(SmackConfiguration.getPacketReplyTimeout());
                collector.cancel();
                if (collectorIq != null) {
                    if (collectorIq.getType() == IQ.Type.RESULT) {
                        String result = (String) collectorIq.getProperty("jsonStr");
                        if ("SUCCEEDED".equals(result)) {
                            return true;
                        } else {
                            return false;
                        }
                    } else if (collectorIq.getError() != null) {
                        return false;
                    }
                }
            }
        } catch (XMPPException e) {
            e.printStackTrace();
        }
        return false;
    }


    /**
     * 获取联系人中的callcenter
     */
    public List<CallCenterRoomBean> queryContactCallCenterInfo() {
        // Follows the same request and return pattern as worldCallCenterInfo with action
        // queryContactCallCenterInfo. The result is not cached here.
        try {
            if (XmppTools.isConnected()) {
                IQ iq = new IQ() {
                    @Override
                    public String getChildElementXML() {
                        StringBuffer mBuilder = new StringBuffer();
                        mBuilder.append("<data");
                        mBuilder.append(" xmlns=\"org.jingcailvtu.callcenter.iq\" action=\"queryContactCallCenterInfo\">");
                        mBuilder.append("</data>");
                        return mBuilder.toString();
                    }
                };
                iq.setType(IQ.Type.SET);
                iq.setFrom(SynoriaApplication.xmppConnection.getUser());
                PacketCollector collector = SynoriaApplication.xmppConnection.createPacketCollector(new PacketIDFilter(iq.getPacketID()));
                Debuglog.i("callcenter", "request =" + iq.toXML());
                SynoriaApplication.xmppConnection.sendPacket(iq);
                IQ collectorIq = (IQ) collector.nextResult(SmackConfiguration.getPacketReplyTimeout());
                collector.cancel();
                if (collectorIq != null) {
                    if (collectorIq.getError() != null) {
                        Tools.showToast(R.string.sAlertNetError);
                    } else {
                        String jsonStr = (String) collectorIq.getProperty("jsonStr");
                        Debuglog.i("callcenter", "worldCallCenterInfo=" + jsonStr);
                        if (!TextUtils.isEmpty(jsonStr)) {
                            try {
                                JSONObject jsonObject = new JSONObject(jsonStr);
                                JSONArray jsonArray = jsonObject.optJSONArray("callcenters");
                                if (jsonArray != null && jsonArray.length() > 0) {
                                    Gson gson = new Gson();
                                    List<CallCenterRoomBean> roomBeans = gson.fromJson(jsonArray.toString(), new TypeToken<List<CallCenterRoomBean>>(){}.getType());
                                    return roomBeans;
                                }
                                return new ArrayList<>();
                            }catch (JSONException e){
                                e.printStackTrace();
                            }
                        }
                    }
                }
            }
        } catch (XMPPException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     *通过id获取群聊
     */
    public List<CallCenterRoomBean> callcenterInfoByIds(String roomIds) {
        // Sends roomIds as one JSON string value, so "12" gives {"IDs":"12"}.
        // getSelfInCallcenterInfo passes a single id this way and accepts the answer only when
        // exactly one room comes back.
        try {
            if (XmppTools.isConnected()) {
                IQ iq = new IQ() {

                    @Override
                    public String getChildElementXML() {
                        StringBuffer mBuilder = new StringBuffer();
                        mBuilder.append("<data");
                        mBuilder.append(" xmlns=\"org.jingcailvtu.callcenter.iq\" action=\"callcenterInfoByIds\">");
                        mBuilder.append("{\"IDs\":\"" + roomIds + "\"}");
                        mBuilder.append("</data>");
                        return mBuilder.toString();
                    }
                };
                iq.setType(IQ.Type.SET);
                iq.setFrom(SynoriaApplication.xmppConnection.getUser());
                PacketCollector collector = SynoriaApplication.xmppConnection.createPacketCollector(new PacketIDFilter(iq.getPacketID()));
                Debuglog.i("callcenter", "request =" + iq.toXML());
                SynoriaApplication.xmppConnection.sendPacket(iq);
                IQ collectorIq = (IQ) collector.nextResult(SmackConfiguration.getPacketReplyTimeout());
                collector.cancel();
                if (collectorIq != null) {
                    if (collectorIq.getError() != null) {
                        Tools.showToast(R.string.sAlertNetError);
                    } else {
                        String jsonStr = (String) collectorIq.getProperty("jsonStr");
                        Debuglog.i("callcenter", "worldCallCenterInfo=" + jsonStr);
                        if (!TextUtils.isEmpty(jsonStr)) {
                            try {
                                JSONObject jsonObject = new JSONObject(jsonStr);
                                JSONArray jsonArray = jsonObject.optJSONArray("callcenters");
                                if (jsonArray != null && jsonArray.length() > 0) {
                                    Gson gson = new Gson();
                                    List<CallCenterRoomBean> roomBeans = gson.fromJson(jsonArray.toString(), new TypeToken<List<CallCenterRoomBean>>(){}.getType());
                                    return roomBeans;
                                }
                                return new ArrayList<>();
                            }catch (JSONException e){
                                e.printStackTrace();
                            }
                        }
                    }
                }
            }
        } catch (XMPPException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * 发送添加群成员 也是这个协议
     */
    public void sendAddGroupMemberMsg(String roomJid, long roomID, String content, String roomName) {
        // Sent as a groupchat Message, not callcenterchat, with msgType "3". Receivers handle "3"
        // in dealCallCenterChat by reading invitedUserId and invitedName from the body as JSON. A
        // body that is not such JSON gives them id 0 and an empty name.
        try {
            Message msgBean = new Message(roomJid, Message.Type.groupchat);
            msgBean.setBody(content);
            msgBean.setProperty("msgType", "3");
            msgBean.setProperty("roomName", roomName);
            String str = SettingUtil.getInstance().getUserImgUrl();
            msgBean.setProperty("fromImgUrl", TextUtils.isEmpty(str) ? "" : str);
            String userNick = SettingUtil.getInstance().getUserNick();
            msgBean.setProperty("fromNickName", TextUtils.isEmpty(userNick) ? "" : userNick);
            msgBean.setProperty("roomId", roomID);
            SynoriaApplication.xmppConnection.sendPacket(msgBean);
            // The local row gets senderRole 0 and no reply data. It is marked sent (status 1) at
            // once because this path waits for no server reply. If sendPacket throws, the catch
            // skips the insert, so no row is written.
            CallCenterChatMsgBean chatMsgBean = getChatInfoTo(roomJid, roomID, content, "3", roomName, 0,false,0,"");
            chatMsgBean.setMessageId(msgBean.getPacketID());
            chatMsgBean.setSendStatus(1);
            CallcenterChatOperDb.getInstance().insertCallcenterMsg(chatMsgBean);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Builds every outgoing call-center packet. Missing avatar URL or nickname are sent as empty
     * strings, so those properties are always present. The packet ID is generated when the Message
     * is constructed. First sends copy it into the row, and resends overwrite it with the stored
     * ID.
     */
    private Message getMessageBean(final String roomJid, final long roomID, final String messageBody, final String messageType, final String roomName,int SenderRole,
                                   boolean isReplyMsg,long replyUserId,String replyNickName) {
        // A reply goes to a resource inside the room named after the replied user, so roomJid "r"
        // with replyUserId 42 becomes "r/42@" plus the service name. That is the same id@service
        // form that dealCallCenterChat reads from the resource of incoming senders.
        String sendJid = isReplyMsg ? roomJid+"/"+replyUserId+"@"+SynoriaApplication.xmppConnection.getServiceName() : roomJid;
        Message msgBean = new Message(sendJid, Message.Type.callcenterchat);
        // An empty body is left unset. Media senders pass "" here and put a JSON body in later,
        // once the uploads have produced URLs.
        if (!TextUtils.isEmpty(messageBody)) {
            msgBean.setBody(messageBody);
        }
        // The flag goes out as Integer 1 or 0, and dealCallCenterChat casts it back to Integer
        // when reading.
        msgBean.setProperty("isReplyMsg", isReplyMsg?1:0);
        msgBean.setProperty("replyUserId", replyUserId);
        msgBean.setProperty("replyNickName", replyNickName);
        msgBean.setProperty("senderRole", SenderRole);
        msgBean.setProperty("msgType", messageType);
        msgBean.setProperty("roomName", roomName);
        String str = SettingUtil.getInstance().getUserImgUrl();
        msgBean.setProperty("fromImgUrl", TextUtils.isEmpty(str) ? "" : str);
        String userNick = SettingUtil.getInstance().getUserNick();
        msgBean.setProperty("fromNickName", TextUtils.isEmpty(userNick) ? "" : userNick);
        msgBean.setProperty("roomId", roomID);
        return msgBean;
    }

    /**
     * @param roomJid ：群jid
     * @param roomID ： 群id
     * @param msgBody ：文本消息内容
     */
    private CallCenterChatMsgBean getChatInfoTo(final String roomJid, final long roomID, final String msgBody, final String type,
                                            final String roomName,int senderRole,boolean isReplyMsg,long replyUserId,String replyNickName) {
        // isComing 1 marks a row as written by this client's own send, while dealCallCenterChat
        // stores received rows with 0. The local user fills toUserId and the nickname, and fromJid
        // holds the room JID. Date, message id, row id and send status are left for the caller to
        // set.
        CallCenterChatMsgBean chatMsgBean = new CallCenterChatMsgBean();
        chatMsgBean.setReplyMsg(isReplyMsg);
        chatMsgBean.setReplyUserId(replyUserId);
        chatMsgBean.setSenderRole(senderRole);
        chatMsgBean.setReplyNickName(replyNickName);
        chatMsgBean.setToUserId(SettingUtil.getInstance().getUserId());
        chatMsgBean.setToUserNickName(SettingUtil.getInstance().getUserNick());
        chatMsgBean.setRoomName(roomName);
        chatMsgBean.setRoomID(roomID);
        chatMsgBean.setFromJid(roomJid);
        chatMsgBean.setIsComing(1);
        chatMsgBean.setContent(msgBody);
        chatMsgBean.setIsReaded(0);
        chatMsgBean.setType(type);
        return chatMsgBean;
    }

    /**
     * Writes the room's session entry with an unread count of 0 and the current time. Callers pass
     * the text to show, which is a resource label such as the picture or voice label for media
     * rather than the JSON body.
     */
    void updateSession(String jid,long roomID,String content,String type,String roomName) {
        ChatSessionBean chatSessionBean = new ChatSessionBean();
        chatSessionBean.setFromJid(jid);
        chatSessionBean.setRoomName(roomName);
        chatSessionBean.setRoomID(roomID);
        chatSessionBean.setToUserId(SettingUtil.getInstance().getUserId());
        chatSessionBean.setContent(content);
        chatSessionBean.setType(type);
        chatSessionBean.setIsdispose("0");
        chatSessionBean.setChatType("callcenterChat");
        chatSessionBean.setNotReadCount(0);
        chatSessionBean.setTime(DateUtils.getCurrTime());
        MultiChatOperDb.getInstance().insertOrUpdateMultiSession(chatSessionBean);
    }

    /**
     * Sends the packet and blocks up to 30 s for a reply carrying the same packet ID. The send
     * methods run it inside a new Thread or the pool, while forwardMsg and reSendForwardMsg call
     * it on their caller's thread. Both onSuccess calls here pass MsgSendResult as "". The isReply
     * flag tells the two outcomes apart.
     */
    private void sendSpecialMultiChatMsg(final Message message, final MultiChatLogic.SendMultiMsgCallback sendMultiMsgCallback) {
        PacketCollector collector = null;
        try {
            if (!XmppTools.isConnected()) {
                Tools.addDebuglog("callcenter chat sendMessage isConnected() 没有连接上聊天服务,message=" + message.toXML(), "AnalysisChatLog1.txt");
                Debuglog.i("AnalysisChatLog", "callcenter chat sendMessage isConnected() 没有连接上聊天服务,message=" + message.toXML());
            } else {
                Tools.addDebuglog("callcenter chat sendMessage Before连接正常,message=" + message.toXML() + ",  newtInfo=" + Tools.getNetworkInfo(), "AnalysisChatLog1.txt");
                Debuglog.i("AnalysisChatLog", "callcenter chat sendMessage Before连接正常 ,message=" + message.toXML() + ", newtInfo=" + Tools.getNetworkInfo());
                // The from address is set just before sending, so a packet rebuilt from a stored
                // row carries the connection's current user JID.
                message.setFrom(SynoriaApplication.xmppConnection.getUser());
                collector = SynoriaApplication.xmppConnection.createPacketCollector(new PacketIDFilter(message.getPacketID()));
                SynoriaApplication.xmppConnection.sendPacket(message);
                // Uses a fixed 30000 ms wait, unlike the IQ methods, which use Smack's configured
                // packet reply timeout.
                Packet receoptMessage = collector.nextResult(30000L);
                collector.cancel();
                // The instanceof test also rules out null, so a timeout takes the else branch
                // below.
                if (receoptMessage != null && receoptMessage instanceof Message) {
                    Message netMsg = (Message) receoptMessage;
                    if (netMsg.getType() == Message.Type.error) {
                        Tools.addDebuglog("callcenter chat sendMessage success after 接收到错误信息,receoptMessage=" + netMsg.toXML() + ",  newtInfo=" + Tools.getNetworkInfo(), "AnalysisChatLog1.txt");
                        Debuglog.i("AnalysisChatLog", "callcenter chat sendMessage success after  接收到错误信息 ,receoptMessage=" + netMsg.toXML() + ", newtInfo=" + Tools.getNetworkInfo());
                    } else {
                        String body = netMsg.getBody();
                        try {
                            JSONObject jsonObject = new JSONObject(body);
                            // A reply body such as
                            // {"MsgSendResult":"1","serverMsgid":"s9","receiveTime":5} leads to
                            // onSuccess with isReply false, the sent body and server id "s9". The
                            // value "0" leads to isReply true with an empty body. Any other value,
                            // or a missing key that optString turns into "", runs no callback.
                            long serverTime = jsonObject.optLong("receiveTime", 0);
                            String MsgSendResult = jsonObject.optString("MsgSendResult");
                            String serverMsgId = jsonObject.optString("serverMsgid");
                            if (MsgSendResult.equals("1")) {
                                sendMultiMsgCallback.onSuccess(message.getPacketID(), false, "", message.getBody(), serverTime, serverMsgId);
                            } else if (MsgSendResult.equals("0")) {
                                if (sendMultiMsgCallback != null) {
                                    sendMultiMsgCallback.onSuccess(message.getPacketID(), true, "", "", serverTime, serverMsgId);
                                }
                            }
                            Tools.addDebuglog("callcenter chat sendMessage success after 连接正常,message=" + message.toXML() + ",  newtInfo=" + Tools.getNetworkInfo(), "AnalysisChatLog1.txt");
                            Debuglog.i("AnalysisChatLog", "callcenter chat sendMessage success after  连接正常 ,message=" + message.toXML() + ", newtInfo=" + Tools.getNetworkInfo());
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                } else {
                    // When no matching reply arrives within 30 s, the connection's PingManager is
                    // reconfigured with setPingIntervall(1, true) and no callback runs.
                    PingManager pingManager = PingManager.getInstanceFor(SynoriaApplication.xmppConnection);
                    pingManager.setPingIntervall(1, true);
                }

            }
        } catch (Exception e) {
            Tools.addDebuglog("group chat sendMessage after Exception=" + e.getMessage() + ",message=" + message.toXML() + " ,newtInfo=" + Tools.getNetworkInfo(), "AnalysisChatLog1.txt");
            Debuglog.i("AnalysisChatLog", "group chat sendMessage after Exception=" + e.getMessage() + ",message=" + message.toXML() + " ,newtInfo=" + Tools.getNetworkInfo());
            // The collector is cancelled here as well, because an exception thrown before or
            // during nextResult skips the cancel in the normal path.
            if (collector != null) {
                collector.cancel();
            }
        }
    }

    public void sendMsgText(final String roomJid, final long roomID, final String messageBody, final String roomName,int senderRole,final int byReplyId,
                            final boolean isReplyMsg,final long replyUserId,final String replyNickName) {
        // All work runs on a new thread, because the database writes and the up-to-30-second send
        // block.
        new Thread(new Runnable() {
            @Override
            public void run() {
                final CallCenterChatMsgBean chatMsgBean = getChatInfoTo(roomJid, roomID, messageBody, "msg_type_text", roomName,senderRole,isReplyMsg,replyUserId,replyNickName);
                // The same timestamp goes into the row date and the clientTime property.
                // dealCallCenterChat prefers clientTime when it is within five minutes of the
                // server's createTime, so sender and receivers can show the same time.
                long time = DateUtils.getCurrTime();
                chatMsgBean.setDate(time);
                final Message msgBean = getMessageBean(roomJid, roomID, messageBody, "msg_type_text", roomName,senderRole,isReplyMsg,replyUserId,replyNickName);
                msgBean.setProperty("clientTime", time);
                chatMsgBean.setMessageId(msgBean.getPacketID());
                // The row is inserted before the packet is sent, so the callback's update always
                // finds an existing row. When the connection is down, the row stays as inserted
                // and nothing is sent.
                long id = CallcenterChatOperDb.getInstance().insertCallcenterMsg(chatMsgBean);
                chatMsgBean.setId(id);
                updateSession(roomJid,roomID,messageBody,"msg_type_text",roomName);
                try {
                    if (XmppTools.isConnected()) {
                        sendSpecialMultiChatMsg(msgBean, new MultiChatLogic.SendMultiMsgCallback() {
                            @Override
                            public void onSuccess(Object packetID, boolean isReply, String MsgSendResult, String body, long serverTime, String serverMsgId) {
                                // A MsgSendResult of "0" arrives here with isReply true: bak2
                                // becomes "1" and no server id is stored. The "1" result stores
                                // the server id in bak8. Both outcomes set status 1.
                                if(isReply){
                                    chatMsgBean.setBak2("1");
                                    chatMsgBean.setSendStatus(1);
                                }else {
                                    chatMsgBean.setBak8(serverMsgId);
                                    chatMsgBean.setSendStatus(1);
                                    // Only the "1" result of a first send calls updateToByReply
                                    // for byReplyId. The resend methods never call it.
                                    CallcenterChatOperDb.getInstance().updateToByReply(byReplyId);
                                }
                                CallcenterChatOperDb.getInstance().updateMUltiChatMsg(chatMsgBean);
                            }

                            @Override
                            public void onFailed(Object text) {
                                chatMsgBean.setSendStatus(0);
                                CallcenterChatOperDb.getInstance().updateMUltiChatMsg(chatMsgBean);
                            }
                        });
                    }
                } catch (Exception ex) {
                    ex.printStackTrace();
                }

            }
        }).start();
    }

    /**
     * Same flow as sendMsgText. The session row is written with type msg_type_text and the share
     * label. A failure writes the row to both the call-center and multi-chat tables.
     */
    public void sendShareAppMsg(Context mContext, final String roomJid, final long roomID, final String messageBody, final String roomName,int senderRole, final int byReplyId,
                                final boolean isReplyMsg,final long replyUserId,final String replyNickName) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                final CallCenterChatMsgBean chatMsgBean = getChatInfoTo(roomJid, roomID, messageBody, "msg_type_share_app", roomName,senderRole,isReplyMsg,replyUserId,replyNickName);
                long time = DateUtils.getCurrTime();
                chatMsgBean.setDate(time);
                final Message msgBean = getMessageBean(roomJid, roomID, messageBody, "msg_type_share_app", roomName,senderRole,isReplyMsg,replyUserId,replyNickName);
                msgBean.setProperty("clientTime", time);
                chatMsgBean.setMessageId(msgBean.getPacketID());
                long id = CallcenterChatOperDb.getInstance().insertCallcenterMsg(chatMsgBean);
                chatMsgBean.setId(id);
                updateSession(roomJid,roomID,SynoriaApplication.getInstance().getString(R.string.sShare),"msg_type_text",roomName);
                try {
                    if (XmppTools.isConnected()) {
                        sendSpecialMultiChatMsg(msgBean, new MultiChatLogic.SendMultiMsgCallback() {
                            @Override
                            public void onSuccess(Object packetID, boolean isReply, String MsgSendResult, String body, long serverTime, String serverMsgId) {
                                if(isReply){
                                    chatMsgBean.setBak2("1");
                                    chatMsgBean.setSendStatus(1);
                                }else {
                                    chatMsgBean.setBak8(serverMsgId);
                                    chatMsgBean.setSendStatus(1);
                                    CallcenterChatOperDb.getInstance().updateToByReply(byReplyId);
                                }
                                CallcenterChatOperDb.getInstance().updateMUltiChatMsg(chatMsgBean);
                            }

                            @Override
                            public void onFailed(Object text) {
                                chatMsgBean.setSendStatus(0);
                                CallcenterChatOperDb.getInstance().updateMUltiChatMsg2(chatMsgBean);
                                MultiChatOperDb.getInstance().updateMUltiChatMsg(chatMsgBean);
                            }
                        });
                    }
                } catch (Exception ex) {
                    ex.printStackTrace();
                }

            }
        }).start();
    }

    /**
     * Resends a stored row on a new thread. The DB status is set to 0 first. The packet is rebuilt
     * with the stored packet ID and the original date as clientTime, so receivers drop it if the
     * first attempt got through. This resend goes out with msgType msg_type_share_app.
     */
    public void reSendShareAppMsg(final CallCenterChatMsgBean chatMsgBean) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                // Status is reset to 0 in memory and in the row before anything is sent. A resend
                // that gets no callback therefore leaves the row at 0.
                chatMsgBean.setSendStatus(0);
                CallcenterChatOperDb.getInstance().updateMsgState(chatMsgBean.getId(), 0);
                try {
                    if (XmppTools.isConnected()) {
                        Message msgBean = getMessageBean(chatMsgBean.getRoomJid(), chatMsgBean.getRoomID(), chatMsgBean.getContent(),
                                "msg_type_share_app", chatMsgBean.getRoomName(),chatMsgBean.getSenderRole(),chatMsgBean.isReplyMsg(),chatMsgBean.getReplyUserId(),chatMsgBean.getReplyNickName());
                        msgBean.setProperty("clientTime", chatMsgBean.getDate());
                        msgBean.setPacketID(chatMsgBean.getMessageId());
                        sendSpecialMultiChatMsg(msgBean, new MultiChatLogic.SendMultiMsgCallback() {
                            @Override
                            public void onSuccess(Object packetID, boolean isReply, String MsgSendResult, String body, long serverTime, String serverMsgId) {
                                if(isReply){
                                    chatMsgBean.setBak2("1");
                                    chatMsgBean.setSendStatus(1);
                                }else {
                                    chatMsgBean.setBak8(serverMsgId);
                                    chatMsgBean.setSendStatus(1);
                                }
                                CallcenterChatOperDb.getInstance().updateMUltiChatMsg(chatMsgBean);
                            }

                            @Override
                            public void onFailed(Object text) {
                                chatMsgBean.setSendStatus(0);
                                CallcenterChatOperDb.getInstance().updateMUltiChatMsg(chatMsgBean);
                            }
                        });
                    }
                } catch (Exception ex) {
                    ex.printStackTrace();
                }

            }
        }).start();
    }

    /**
     * Same flow as sendMsgText with msgType msg_type_list. The session gets the raw body under
     * type msg_type_list, while receivers in dealCallCenterChat show the share label for this
     * type.
     */
    public void sendHotelList(final String roomJid, final long roomID, final String messageBody, final String roomName,int senderRole, final int byReplyId,
                              final boolean isReplyMsg,final long replyUserId,final String replyNickName) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                final CallCenterChatMsgBean chatMsgBean = getChatInfoTo(roomJid, roomID, messageBody, "msg_type_list", roomName,senderRole,isReplyMsg,replyUserId,replyNickName);
                long time = DateUtils.getCurrTime();
                chatMsgBean.setDate(time);
                final Message msgBean = getMessageBean(roomJid, roomID, messageBody, "msg_type_list", roomName,senderRole,isReplyMsg,replyUserId,replyNickName);
                msgBean.setProperty("clientTime", time);
                chatMsgBean.setMessageId(msgBean.getPacketID());
                long id = CallcenterChatOperDb.getInstance().insertCallcenterMsg(chatMsgBean);
                chatMsgBean.setId(id);
                updateSession(roomJid,roomID,messageBody,"msg_type_list",roomName);
                try {
                    if (XmppTools.isConnected()) {
                        sendSpecialMultiChatMsg(msgBean, new MultiChatLogic.SendMultiMsgCallback() {
                            @Override
                            public void onSuccess(Object packetID, boolean isReply, String MsgSendResult, String body, long serverTime, String serverMsgId) {
                                if(isReply){
                                    chatMsgBean.setBak2("1");
                                    chatMsgBean.setSendStatus(1);
                                }else {
                                    chatMsgBean.setBak8(serverMsgId);
                                    chatMsgBean.setSendStatus(1);
                                    CallcenterChatOperDb.getInstance().updateToByReply(byReplyId);
                                }
                                CallcenterChatOperDb.getInstance().updateMUltiChatMsg(chatMsgBean);
                            }

                            @Override
                            public void onFailed(Object text) {
                                chatMsgBean.setSendStatus(0);
                                // As in sendShareAppMsg, a failure writes the row through
                                // updateMUltiChatMsg2 and also through the multi-chat table's
                                // updateMUltiChatMsg.
                                CallcenterChatOperDb.getInstance().updateMUltiChatMsg2(chatMsgBean);
                                MultiChatOperDb.getInstance().updateMUltiChatMsg(chatMsgBean);
                            }
                        });
                    }
                } catch (Exception ex) {
                    ex.printStackTrace();
                }

            }
        }).start();
    }

    public void reSendHotelList(final CallCenterChatMsgBean chatMsgBean) {
        // Rebuilds the list packet from the stored row with its saved packet ID and original date.
        // It runs on a new thread and updates neither the session nor the replied-to row.
        new Thread(new Runnable() {
            @Override
            public void run() {
                chatMsgBean.setSendStatus(0);
                CallcenterChatOperDb.getInstance().updateMsgState(chatMsgBean.getId(), 0);
                try {
                    if (XmppTools.isConnected()) {
                        Message msgBean = getMessageBean(chatMsgBean.getRoomJid(), chatMsgBean.getRoomID(), chatMsgBean.getContent(),
                                "msg_type_list", chatMsgBean.getRoomName(),chatMsgBean.getSenderRole(),chatMsgBean.isReplyMsg(),chatMsgBean.getReplyUserId(),chatMsgBean.getReplyNickName());
                        msgBean.setProperty("clientTime", chatMsgBean.getDate());
                        msgBean.setPacketID(chatMsgBean.getMessageId());
                        sendSpecialMultiChatMsg(msgBean, new MultiChatLogic.SendMultiMsgCallback() {
                            @Override
                            public void onSuccess(Object packetID, boolean isReply, String MsgSendResult, String body, long serverTime, String serverMsgId) {
                                if(isReply){
                                    chatMsgBean.setBak2("1");
                                    chatMsgBean.setSendStatus(1);
                                }else {
                                    chatMsgBean.setBak8(serverMsgId);
                                    chatMsgBean.setSendStatus(1);
                                }
                                CallcenterChatOperDb.getInstance().updateMUltiChatMsg(chatMsgBean);
                            }

                            @Override
                            public void onFailed(Object text) {
                                chatMsgBean.setSendStatus(0);
                                CallcenterChatOperDb.getInstance().updateMUltiChatMsg(chatMsgBean);
                            }
                        });
                    }
                } catch (Exception ex) {
                    ex.printStackTrace();
                }

            }
        }).start();
    }

    public void reSendMsgText(final CallCenterChatMsgBean chatMsgBean) {
        // Text resend on a new thread. It rebuilds the packet from the stored content under the
        // stored packet ID and date. Unlike sendMsgText, it leaves the session entry and the
        // replied-to row unchanged.
        new Thread(new Runnable() {
            @Override
            public void run() {
                chatMsgBean.setSendStatus(0);
                CallcenterChatOperDb.getInstance().updateMsgState(chatMsgBean.getId(), 0);
                try {
                    if (XmppTools.isConnected()) {
                        Message msgBean = getMessageBean(chatMsgBean.getRoomJid(), chatMsgBean.getRoomID(), chatMsgBean.getContent(),
                                "msg_type_text", chatMsgBean.getRoomName(),chatMsgBean.getSenderRole(),chatMsgBean.isReplyMsg(),chatMsgBean.getReplyUserId(),chatMsgBean.getReplyNickName());
                        msgBean.setProperty("clientTime", chatMsgBean.getDate());
                        msgBean.setPacketID(chatMsgBean.getMessageId());
                        sendSpecialMultiChatMsg(msgBean, new MultiChatLogic.SendMultiMsgCallback() {
                            @Override
                            public void onSuccess(Object packetID, boolean isReply, String MsgSendResult, String body, long serverTime, String serverMsgId) {
                                if(isReply){
                                    chatMsgBean.setBak2("1");
                                    chatMsgBean.setSendStatus(1);
                                }else {
                                    chatMsgBean.setBak8(serverMsgId);
                                    chatMsgBean.setSendStatus(1);
                                }
                                CallcenterChatOperDb.getInstance().updateMUltiChatMsg(chatMsgBean);
                            }

                            @Override
                            public void onFailed(Object text) {
                                chatMsgBean.setSendStatus(0);
                                CallcenterChatOperDb.getInstance().updateMUltiChatMsg(chatMsgBean);
                            }
                        });
                    }
                } catch (Exception ex) {
                    ex.printStackTrace();
                }

            }
        }).start();
    }

    /**
     * Synchronized on the singleton, the same lock as dealCallCenterChat, reSendCallcenterMsgs and
     * the room-list getters, so starting an upload waits for any of them to finish. It returns at
     * once when disconnected, leaving the row's status unchanged and running no callback.
     */
    private synchronized void sendMsgImg(final CallCenterChatMsgBean chatMsgBean, final Message message, final MultiChatLogic.SendMultiMsgCallback callback) {
        try {
            if (!XmppTools.isConnected()) {
                return;
            }
            try {
                File f = null;
                final boolean isFullPhoto;
                // The full photo path wins when set: the original file is uploaded and the display
                // URLs are then derived from its resized copies. Otherwise the compressed image at
                // the media native path is uploaded.
                if (!TextUtils.isEmpty(chatMsgBean.getFullPhotoPath())) {
                    f = new File(chatMsgBean.getFullPhotoPath());
                    isFullPhoto = true;
                } else {
                    f = new File(chatMsgBean.getMediaNativePath());
                    isFullPhoto = false;
                }
                String imgName = f.getName();
                // The suffix is the text after the last dot, so "IMG_1.jpeg" gives "jpeg". A name
                // with no dot gives the whole name, because lastIndexOf returns -1 and the
                // substring starts at 0.
                final String suffixx = imgName.substring(imgName.lastIndexOf(".") + 1, imgName.length());
                String bak6 = chatMsgBean.getBak6();
                int imgId = 0;
                // bak6 holds the transfer id saved after an earlier attempt, and it is handed to
                // transferUtilUploadImage as imgId. When no attempt stored one, 0 is passed. A
                // non-numeric bak6 throws here and is caught below.
                if (!TextUtils.isEmpty(bak6)) {
                    imgId = Integer.parseInt(bak6);
                }
                TransferObserver observer = null;
                observer = CommonAmazonS3Util.transferUtilUploadImage(SynoriaApplication.getInstance(), imgId, suffixx, f, "chat", SettingUtil.getInstance().getUserId(), isFullPhoto, new CommonAmazonS3Util.UploadImageListener() {
                    @Override
                    public void uploadSuccess(int id, TransferState state, String url, String key) {
                        // Only COMPLETED builds and sends the message. Other states reported
                        // through this listener do nothing.
                        if (state == TransferState.COMPLETED) {
                            // With url ".../imagess/p.jpg" and suffix "jpg", a full photo gives a
                            // thumbnail ".../resized-imagess/p_0.jpg" and an image URL
                            // ".../resized-imagess/p_1.jpg", and the uploaded URL becomes
                            // originimgUrl. A compressed image keeps the uploaded URL as imgUrl
                            // and derives only the _0 thumbnail.
                            int index = url.lastIndexOf(".");
                            String fullPhotoUrl = "";
                            String bigImgUrl = null;
                            String thbImgUrl = null;

                            if (!TextUtils.isEmpty(chatMsgBean.getFullPhotoPath())) {
                                bigImgUrl = url.substring(0, index) + "_1." + suffixx;
                                bigImgUrl = bigImgUrl.replace("/imagess/", "/resized-imagess/");
                                thbImgUrl = url.substring(0, index) + "_0." + suffixx;
                                thbImgUrl = thbImgUrl.replace("/imagess/", "/resized-imagess/");
                                fullPhotoUrl = url;
                            } else {
                                thbImgUrl = url.substring(0, index) + "_0." + suffixx;
                                thbImgUrl = thbImgUrl.replace("/imagess/", "/resized-imagess/");
                                bigImgUrl = url;
                            }
                            try {
                                // Extends the stored content, which holds height and width from
                                // the public sendMsgImg. The result becomes the body that is sent.
                                // A JSONException here drops the send without any callback.
                                JSONObject jsonObject = new JSONObject(chatMsgBean.getContent());
                                jsonObject.put("type", "msg_type_img");
                                jsonObject.put("imgUrl", bigImgUrl);
                                jsonObject.put("thumbUrl", thbImgUrl);
                                if (!TextUtils.isEmpty(chatMsgBean.getFullPhotoPath())) {
                                    jsonObject.put("originimgUrl", fullPhotoUrl);
                                    jsonObject.put("originimgSize", chatMsgBean.getFullPhotoSize());
                                }
                                message.setBody(jsonObject.toString());
                                sendSpecialMultiChatMsg(message, callback);
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                    }

                    @Override
                    public void onError(int id, Exception ex) {
                        // A failed upload calls this method again with the same row and packet,
                        // which starts a new upload. By then bak6 holds the transfer id stored
                        // after the first start.
                        sendMsgImg(chatMsgBean, message, callback);
                    }
                });

                // Saves the transfer id into bak6 and writes it through updateMUltiChatMsg2, so a
                // later resend passes the same id to the S3 helper.
                if (observer != null) {
                    chatMsgBean.setBak6(observer.getId() + "");
                    CallcenterChatOperDb.getInstance().updateMUltiChatMsg2(chatMsgBean);
                }

            } catch (Exception e) {
                e.printStackTrace();
            }
        } catch (Exception ex) {

        }

    }

    /**
     * Runs on the caller's thread up to the point where the upload starts. The row is stored with
     * content such as {"height":800,"width":600}. The full photo path and size are kept only when
     * the ImageItem asks for the full photo. The session gets the picture label.
     */
    public void sendMsgImg(final String roomJid, final long roomID, final String roomName, final ImageItem imageItem,final int senderRole, final int byReplyId,
         final boolean isReplyMsg,final long replyUserId,final String replyNickName) {
        final CallCenterChatMsgBean chatMsgBean = getChatInfoTo(roomJid, roomID, "", "msg_type_img", roomName,senderRole,isReplyMsg,replyUserId,replyNickName);
        long time = DateUtils.getCurrTime();
        chatMsgBean.setDate(time);
        chatMsgBean.setMediaNativePath(imageItem.getZipPath());
        chatMsgBean.setMediaThumbNativePath(imageItem.getImageThumbPath());
        final Message msgBean = getMessageBean(roomJid, roomID, "", "msg_type_img", roomName,senderRole,isReplyMsg,replyUserId,replyNickName);
        msgBean.setProperty("clientTime", time);
        chatMsgBean.setMessageId(msgBean.getPacketID());
        try {
            JSONObject object = new JSONObject();
            object.put("height", imageItem.getHeight());
            object.put("width", imageItem.getWidth());
            chatMsgBean.setContent(object.toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        if (imageItem.isbSendFullPhoto()) {
            chatMsgBean.setFullPhotoPath(imageItem.getSourcePath());
            chatMsgBean.setFullPhotoSize(imageItem.getLength());
        }
        long id = CallcenterChatOperDb.getInstance().insertCallcenterMsg(chatMsgBean);
        chatMsgBean.setId(id);
        updateSession(roomJid,roomID,SynoriaApplication.getInstance().getString(R.string.sChatPicture),"msg_type_text",roomName);
        try {
            if (XmppTools.isConnected()) {
                sendMsgImg(chatMsgBean, msgBean, new MultiChatLogic.SendMultiMsgCallback() {
                    @Override
                    public void onSuccess(Object packetID, boolean isReply, String MsgSendResult, String body, long serverTime, String serverMsgId) {
                        if(isReply){
                            chatMsgBean.setBak2("1");
                            chatMsgBean.setSendStatus(1);
                        }else {
                            chatMsgBean.setBak8(serverMsgId);
                            // On the "1" result, the row's content is replaced by the sent body,
                            // so the stored row now holds the image URLs instead of only its
                            // dimensions.
                            chatMsgBean.setContent(body);
                            chatMsgBean.setSendStatus(1);
                            CallcenterChatOperDb.getInstance().updateToByReply(byReplyId);
                        }
                        CallcenterChatOperDb.getInstance().updateMUltiChatMsg(chatMsgBean);
                    }

                    @Override
                    public void onFailed(Object text) {
                        chatMsgBean.setSendStatus(0);
                        CallcenterChatOperDb.getInstance().updateMUltiChatMsg(chatMsgBean);
                    }
                });
            }
        } catch (Exception ex) {
            ex.printStackTrace();

        }
    }

    public void reSendMsgImg(final CallCenterChatMsgBean chatMsgBean) {
        chatMsgBean.setSendStatus(0);
        CallcenterChatOperDb.getInstance().updateMsgState(chatMsgBean.getId(), 0);
        try {
            if (XmppTools.isConnected()) {
                final Message msgBean = getMessageBean(chatMsgBean.getRoomJid(), chatMsgBean.getRoomID(), "",
                        chatMsgBean.getType(), chatMsgBean.getRoomName(),chatMsgBean.getSenderRole(),chatMsgBean.isReplyMsg(),chatMsgBean.getReplyUserId(),chatMsgBean.getReplyNickName());
                msgBean.setProperty("clientTime", chatMsgBean.getDate());
                msgBean.setPacketID(chatMsgBean.getMessageId());
                final String imgPath = chatMsgBean.getMediaNativePath();
                if (!TextUtils.isEmpty(imgPath) && !imgPath.contains("http://")) {
                    final String suffixx = imgPath.substring(imgPath.lastIndexOf(".") + 1, imgPath.length());
                    sendMsgImg(chatMsgBean, msgBean, new MultiChatLogic.SendMultiMsgCallback() {
                        @Override
                        public void onSuccess(Object packetID, boolean isReply, String MsgSendResult, String body, long serverTime, String serverMsgId) {
                            if(isReply){
                                chatMsgBean.setBak2("1");
                                chatMsgBean.setSendStatus(1);
                            }else{
                                chatMsgBean.setBak8(serverMsgId);
                                chatMsgBean.setContent(body);
                                chatMsgBean.setSendStatus(1);
                            }
                            CallcenterChatOperDb.getInstance().updateMUltiChatMsg(chatMsgBean);
                        }
                        @Override
                        public void onFailed(Object text) {
                            chatMsgBean.setSendStatus(0);
                            CallcenterChatOperDb.getInstance().updateMUltiChatMsg(chatMsgBean);
                        }
                    });
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();

        }
    }

    /**
     * Uploads the video and its first-frame image together on the pool, then sends. Each map key
     * carries the file's extension, so the returned URL map can be read with the same keys. Unless
     * exactly two URLs come back, the method calls itself and queues a fresh attempt, repeating
     * until both uploads succeed.
     */
    private void sendMsgVideo(String videoType, String videoPath, String imgType, String imgPath, final Message message, final MultiChatLogic.SendMultiMsgCallback callback) {
        try {
            if (!XmppTools.isConnected()) {
                return;
            }
            createExecutor();
            executor.execute(new Runnable() {
                @Override
                public void run() {
                    try {
                        Map<String, File> map = new HashMap<String, File>();
                        File videoFile = new File(videoPath);
                        // The size is read before uploading. File.length gives 0 for a missing
                        // file, so a missing video is reported with size 0.
                        long length = videoFile.length();
                        map.put("videoPath." + videoType, videoFile);
                        File imgFile = new File(imgPath);
                        map.put("firstFrameImgPath." + imgType, imgFile);
                        Map urlMap = CommonAmazonS3Util.uploadFiles(SynoriaApplication.getInstance(), map, "callcenterchat", SettingUtil.getInstance().getUserId());
                        if (urlMap != null && urlMap.size() == 2) {
                            JSONObject jsonObject = new JSONObject();
                            jsonObject.put("type", "msg_type_video");
                            jsonObject.put("videoUrl", urlMap.get("videoPath." + videoType));
                            jsonObject.put("firstFrameThumbUrl", urlMap.get("firstFrameImgPath." + imgType));
                            MediaMetadataRetriever retriever = new MediaMetadataRetriever();
                            try {
                                if (videoPath != null) {
                                    retriever.setDataSource(videoPath);
                                }
                                // The duration comes back from MediaMetadataRetriever as a string
                                // of milliseconds. Receivers therefore get a string here, while
                                // the public sendMsgVideo stores the caller's long value in the
                                // row.
                                String time = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
                                int width = 0;
                                int height = 0;
                                if (new File(imgPath).exists()) {
                                    BitmapFactory.Options options = new BitmapFactory.Options();
                                    Bitmap bitmap = BitmapFactory.decodeFile(imgPath, options);
                                    width = bitmap.getWidth();
                                    height = bitmap.getHeight();
                                }
                                jsonObject.put("videoDuration", time);
                                jsonObject.put("videoSize", length);
                                jsonObject.put("thumbWidth", width);
                                // An exception anywhere in this block is swallowed. The body is
                                // still sent with the type and URLs, plus whichever metadata
                                // fields were added before the failure.
                                jsonObject.put("thumbHeight", height);
                            } catch (Exception ex) {

                            } finally {
                                // release runs in finally, so the retriever's native resources are
                                // freed even when extraction throws.
                                retriever.release();
                            }

                            // The body is built fresh instead of from the row's content. On
                            // success the callback stores it, which replaces the row's earlier
                            // duration and size values with these.
                            message.setBody(jsonObject.toString());
                            sendSpecialMultiChatMsg(message, callback);
                        } else {
                            sendMsgVideo(videoType, videoPath, imgType, imgPath, message, callback);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
        } catch (Exception ex) {
            ex.printStackTrace();

        }

    }

    public void sendMsgVideo(final CallCenterChatMsgBean chatMsgBean, final String videoUrl, final String imgUrl,
                             final MultiChatLogic.SendMultiMsgCallback callback) {
        // For a row whose files are already uploaded, it merges the given URLs into the stored
        // content JSON with no upload. The packet keeps the row's packet ID and date. Nothing is
        // written to the database here, so the caller's callback owns the status update. A
        // JSONException means nothing is sent.
        try {
            if (XmppTools.isConnected()) {
                createExecutor();
                executor.execute(new Runnable() {
                    @Override
                    public void run() {
                        JSONObject jsonObject = null;
                        try {
                            jsonObject = new JSONObject(chatMsgBean.getContent());
                            jsonObject.put("type", "msg_type_video");
                            jsonObject.put("videoUrl", videoUrl);
                            jsonObject.put("firstFrameThumbUrl", imgUrl);
                            final Message msgBean = getMessageBean(chatMsgBean.getRoomJid(), chatMsgBean.getRoomID(), "", "msg_type_video",
                                    chatMsgBean.getRoomName(),chatMsgBean.getSenderRole(),chatMsgBean.isReplyMsg(),chatMsgBean.getReplyUserId(),chatMsgBean.getReplyNickName());
                            msgBean.setPacketID(chatMsgBean.getMessageId());
                            msgBean.setProperty("clientTime", chatMsgBean.getDate());
                            msgBean.setBody(jsonObject.toString());
                            sendSpecialMultiChatMsg(msgBean, callback);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                    }
                });
            }
        } catch (XMPPException e) {
            e.printStackTrace();
        }
    }

    public void sendMsgFile(final CallCenterChatMsgBean chatMsgBean, final String roomJid, final long roomID, final String roomName,int senderRole,
                            final boolean isReplyMsg,final long replyUserId,final String replyNickName, final String fileUrl, final String fileName, final long fileSize,
                            final MultiChatLogic.SendMultiMsgCallback callback) {
        // Sends a file message, for example
        // {"type":"msg_type_file","fileUrl":u,"fileName":"a.pdf","fileSize":2048}. Address and
        // role come from the parameters, while the packet ID and clientTime come from chatMsgBean.
        // The method writes nothing to the database.
        try {
            if (XmppTools.isConnected()) {
                createExecutor();
                executor.execute(new Runnable() {
                    @Override
                    public void run() {
                        JSONObject jsonObject = new JSONObject();
                        try {
                            jsonObject.put("type", "msg_type_file");
                            jsonObject.put("fileUrl", fileUrl);
                            jsonObject.put("fileName", fileName);
                            jsonObject.put("fileSize", fileSize);
                            final Message msgBean = getMessageBean(roomJid, roomID, "", "msg_type_file",
                                    roomName,senderRole,isReplyMsg,replyUserId,replyNickName);
                            msgBean.setPacketID(chatMsgBean.getMessageId());
                            msgBean.setProperty("clientTime", chatMsgBean.getDate());
                            msgBean.setBody(jsonObject.toString());
                            sendSpecialMultiChatMsg(msgBean, callback);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                    }
                });
            }
        } catch (XMPPException e) {
            e.printStackTrace();
        }
    }

    public void sendMsgVideo(final String roomJid, final long roomID, final String roomName, String videoType, String videoPath, String imgType, String imgPath, long videoDuration,int senderRole, final int byReplyId,
                             final boolean isReplyMsg,final long replyUserId,final String replyNickName) {
        // Stores content such as {"videoDuration":15000,"videoSize":2048}, with size 0 when the
        // file is missing. It inserts the row and updates the session with the video label on the
        // caller's thread, then hands the upload to the private overload.
        final CallCenterChatMsgBean chatMsgBean = getChatInfoTo(roomJid, roomID, "", "msg_type_video", roomName,senderRole,isReplyMsg,replyUserId,replyNickName);
        chatMsgBean.setMediaNativePath(videoPath);
        chatMsgBean.setMediaThumbNativePath(imgPath);
        JSONObject jsonObject = new JSONObject();
        File videoFile = new File(videoPath);
        long length = 0;
        if (videoFile.exists()) {
            length = videoFile.length();
        }
        try {
            jsonObject.put("videoDuration", videoDuration);
            jsonObject.put("videoSize", length);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        chatMsgBean.setContent(jsonObject.toString());
        long time = DateUtils.getCurrTime();
        chatMsgBean.setDate(time);
        final Message msgBean = getMessageBean(roomJid, roomID, "", "msg_type_video", roomName,senderRole,isReplyMsg,replyUserId,replyNickName);
        msgBean.setProperty("clientTime", time);
        chatMsgBean.setMessageId(msgBean.getPacketID());
        long id = CallcenterChatOperDb.getInstance().insertCallcenterMsg(chatMsgBean);
        chatMsgBean.setId(id);
        updateSession(roomJid,roomID,SynoriaApplication.getInstance().getString(R.string.sChatVideo),"msg_type_text",roomName);
        try {
            if (XmppTools.isConnected()) {
                sendMsgVideo(videoType, videoPath, imgType, imgPath, msgBean, new MultiChatLogic.SendMultiMsgCallback() {
                    @Override
                    public void onSuccess(Object packetID, boolean isReply, String MsgSendResult, String body, long serverTime, String serverMsgId) {
                        if(isReply){
                            chatMsgBean.setBak2("1");
                            chatMsgBean.setSendStatus(1);
                        }else {
                            chatMsgBean.setBak8(serverMsgId);
                            // On the "1" result, the row's content becomes the sent body with its
                            // URLs and metadata.
                            chatMsgBean.setContent(body);
                            chatMsgBean.setSendStatus(1);
                            CallcenterChatOperDb.getInstance().updateToByReply(byReplyId);
                        }
                        CallcenterChatOperDb.getInstance().updateMUltiChatMsg(chatMsgBean);
                    }
                    @Override
                    public void onFailed(Object text) {
                        chatMsgBean.setSendStatus(0);
                        CallcenterChatOperDb.getInstance().updateMUltiChatMsg(chatMsgBean);
                    }
                });
            }

        } catch (Exception ex) {
            ex.printStackTrace();

        }
    }

    public void reSendMsgVideo(final CallCenterChatMsgBean chatMsgBean) {
        chatMsgBean.setSendStatus(0);
        CallcenterChatOperDb.getInstance().updateMsgState(chatMsgBean.getId(), 0);
        try {
            if (XmppTools.isConnected()) {
                final Message msgBean = getMessageBean(chatMsgBean.getRoomJid(), chatMsgBean.getRoomID(), "",
                        "msg_type_video", chatMsgBean.getRoomName(),chatMsgBean.getSenderRole(),chatMsgBean.isReplyMsg(),chatMsgBean.getReplyUserId(),chatMsgBean.getReplyNickName());
                msgBean.setProperty("clientTime", chatMsgBean.getDate());
                msgBean.setPacketID(chatMsgBean.getMessageId());
                final String videoPath = chatMsgBean.getMediaNativePath();
                if (!TextUtils.isEmpty(videoPath) && !videoPath.contains("http://")) {
                    final String videoType = videoPath.substring(videoPath.lastIndexOf(".") + 1, videoPath.length());
                    String imgPath = chatMsgBean.getMediaThumbNativePath();
                    final String imgType = imgPath.substring(imgPath.lastIndexOf(".") + 1, imgPath.length());
                    sendMsgVideo(videoType, videoPath, imgType, imgPath, msgBean, new MultiChatLogic.SendMultiMsgCallback() {
                        @Override
                        public void onSuccess(Object packetID, boolean isReply, String MsgSendResult, String body, long serverTime, String serverMsgId) {
                            if(isReply){
                                chatMsgBean.setBak2("1");
                                chatMsgBean.setSendStatus(1);
                            }else {
                                chatMsgBean.setBak8(serverMsgId);
                                chatMsgBean.setContent(body);
                                chatMsgBean.setSendStatus(1);
                            }
                            CallcenterChatOperDb.getInstance().updateMUltiChatMsg(chatMsgBean);
                        }

                        @Override
                        public void onFailed(Object text) {
                            chatMsgBean.setSendStatus(0);
                            CallcenterChatOperDb.getInstance().updateMUltiChatMsg(chatMsgBean);
                        }
                    });
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Uploads the voice file on the pool. An empty URL makes the method call itself and queue
     * another attempt. Success sends a body such as
     * {"type":"msg_type_voice","voiceUrl":u,"duration":3}.
     */
    private void sendMsgVoice(final String localPath, final long durationTime, final Message msgBean, final MultiChatLogic.SendMultiMsgCallback callback) {
        try {
            if (!XmppTools.isConnected()) {
                return;
            }
            createExecutor();
            executor.execute(new Runnable() {
                @Override
                public void run() {
                    try {
                        File voiceFile = new File(localPath);
                        String url = CommonAmazonS3Util.uploadFile(SynoriaApplication.getInstance(), voiceFile, "callcenterchat",
                                SettingUtil.getInstance().getUserId());
                        if (!TextUtils.isEmpty(url)) {
                            JSONObject jsonObject = new JSONObject();
                            jsonObject.put("type", "msg_type_voice");
                            jsonObject.put("voiceUrl", url);
                            jsonObject.put("duration", durationTime);
                            msgBean.setBody(jsonObject.toString());
                            sendSpecialMultiChatMsg(msgBean, callback);
                        } else {
                            sendMsgVoice(localPath, durationTime, msgBean, callback);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });

        } catch (Exception ex) {

        }

    }

    public void sendMsgVoice(final String roomJid, final long roomID, final String roomName, String voiceUrl, String localPath, final long durationTime,int senderRole, final int byReplyId,
                             final boolean isReplyMsg,final long replyUserId,final String replyNickName) {
        // The row's content starts as {"duration":d}, so 3 gives {"duration":3}. reSendMsgVoice
        // reads the duration back from it. The voiceUrl parameter is not used on this path, and
        // the session gets the voice label.
        final CallCenterChatMsgBean chatMsgBean = getChatInfoTo(roomJid, roomID, "{\"duration\":" + durationTime + "}", "msg_type_voice", roomName, senderRole, isReplyMsg, replyUserId, replyNickName);
        long time = DateUtils.getCurrTime();
        chatMsgBean.setMediaNativePath(localPath);
        chatMsgBean.setDate(time);
        final Message msgBean = getMessageBean(roomJid, roomID, "", "msg_type_voice", roomName,senderRole,isReplyMsg,replyUserId,replyNickName);
        msgBean.setProperty("clientTime", time);
        chatMsgBean.setMessageId(msgBean.getPacketID());
        long id = CallcenterChatOperDb.getInstance().insertCallcenterMsg(chatMsgBean);
        chatMsgBean.setId(id);
        updateSession(roomJid,roomID,SynoriaApplication.getInstance().getString(R.string.sChatVoice),"msg_type_text",roomName);
        try {
            if (XmppTools.isConnected()) {
                sendMsgVoice(localPath, durationTime, msgBean, new MultiChatLogic.SendMultiMsgCallback() {
                    @Override
                    public void onSuccess(Object packetID, boolean isReply, String MsgSendResult, String body, long serverTime, String serverMsgId) {
                        if(isReply){
                            chatMsgBean.setBak2("1");
                            chatMsgBean.setSendStatus(1);
                        }else {
                            chatMsgBean.setBak8(serverMsgId);
                            // On the "1" result the content becomes the sent body. That body still
                            // has a duration key, so a later resend can read it.
                            chatMsgBean.setContent(body);
                            chatMsgBean.setSendStatus(1);
                            CallcenterChatOperDb.getInstance().updateToByReply(byReplyId);
                        }
                        CallcenterChatOperDb.getInstance().updateMUltiChatMsg(chatMsgBean);
                    }

                    @Override
                    public void onFailed(Object text) {
                        chatMsgBean.setSendStatus(0);
                        CallcenterChatOperDb.getInstance().updateMUltiChatMsg(chatMsgBean);
                    }
                });
            }
        } catch (Exception ex) {
            ex.printStackTrace();

        }
    }

    public void reSendMsgVoice(final CallCenterChatMsgBean chatMsgBean) {
        chatMsgBean.setSendStatus(0);
        CallcenterChatOperDb.getInstance().updateMsgState(chatMsgBean.getId(), 0);
        try {
            if (XmppTools.isConnected()) {
                final Message msg = getMessageBean(chatMsgBean.getRoomJid(), chatMsgBean.getRoomID(), "",
                        "msg_type_voice", chatMsgBean.getRoomName(),chatMsgBean.getSenderRole(),chatMsgBean.isReplyMsg(),chatMsgBean.getReplyUserId(),chatMsgBean.getReplyNickName());
                msg.setProperty("clientTime", chatMsgBean.getDate());
                msg.setPacketID(chatMsgBean.getMessageId());
                String voicePath = chatMsgBean.getMediaNativePath();
                if (!TextUtils.isEmpty(voicePath) && !voicePath.contains("http://")) {
                    final String voiceType = voicePath.substring(voicePath.lastIndexOf(".") + 1, voicePath.length());
                    JSONObject jsonObject = null;
                    try {
                        jsonObject = new JSONObject(chatMsgBean.getContent());
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    // optLong returns 0 when the key is missing. If the stored content is not
                    // JSON, jsonObject stays null and this line throws into the outer catch, so
                    // nothing is sent.
                    long durationTime = jsonObject.optLong("duration");
                    sendMsgVoice(voicePath, durationTime, msg, new MultiChatLogic.SendMultiMsgCallback() {
                        @Override
                        public void onSuccess(Object packetID, boolean isReply, String MsgSendResult, String body, long serverTime, String serverMsgId) {
                            if(isReply){
                                chatMsgBean.setBak2("1");
                                chatMsgBean.setSendStatus(1);
                            }else {
                                chatMsgBean.setBak8(serverMsgId);
                                chatMsgBean.setContent(body);
                                chatMsgBean.setSendStatus(1);
                            }
                            CallcenterChatOperDb.getInstance().updateMUltiChatMsg(chatMsgBean);
                        }

                        @Override
                        public void onFailed(Object text) {
                            chatMsgBean.setSendStatus(0);
                            CallcenterChatOperDb.getInstance().updateMUltiChatMsg(chatMsgBean);
                        }
                    });
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();

        }
    }

    private void sendRealTimeLocation(final Message msgBean, final MultiChatLogic.SendMultiMsgCallback sendMultiMsgCallback) {
        // Moves the blocking send onto a new thread. When disconnected, neither callback runs.
        new Thread(new Runnable() {
            @Override
            public void run() {

                try {
                    if (XmppTools.isConnected()) {
                        sendSpecialMultiChatMsg(msgBean, sendMultiMsgCallback);
                    }
                } catch (Exception ex) {
                    ex.printStackTrace();
                }

            }
        }).start();
    }

    public void sendRealTimeLocation(final String roomJid, final long roomID, final String messageBody, final String roomName,
                                     final RealTimeLocationCallBack realTimeLocationCallBack) {
        // Always sent with senderRole 0 and no reply data. The row is stored, but unlike the other
        // senders the session entry is not updated.
        final CallCenterChatMsgBean chatMsgBean = getChatInfoTo(roomJid, roomID, messageBody, "msg_type_location", roomName,0,false,0,"");
        long time = DateUtils.getCurrTime();
        final Message msgBean = getMessageBean(roomJid, roomID, messageBody, "msg_type_location", roomName,0,false,0,"");
        chatMsgBean.setMessageId(msgBean.getPacketID());
        chatMsgBean.setDate(time);
        msgBean.setProperty("clientTime", time);
        long id = CallcenterChatOperDb.getInstance().insertCallcenterMsg(chatMsgBean);
        chatMsgBean.setId(id);
        try {
            if (XmppTools.isConnected()) {
                sendRealTimeLocation(msgBean, new MultiChatLogic.SendMultiMsgCallback() {
                    @Override
                    public void onSuccess(Object packetID, boolean isReply, String MsgSendResult, String body, long serverTime, String serverMsgId) {
                        // Either result value counts as success here. bak8 receives the server id,
                        // which is empty on the "0" result, and the caller is told on the sending
                        // thread.
                        chatMsgBean.setSendStatus(1);
                        chatMsgBean.setBak8(serverMsgId);
                        CallcenterChatOperDb.getInstance().updateMUltiChatMsg(chatMsgBean);
                        realTimeLocationCallBack.sendLocationSuccess();
                    }

                    @Override
                    public void onFailed(Object text) {
                        chatMsgBean.setSendStatus(0);
                        CallcenterChatOperDb.getInstance().updateMUltiChatMsg(chatMsgBean);
                        realTimeLocationCallBack.sendLocationFailure();
                    }
                });
            }
        } catch (Exception ex) {
            ex.printStackTrace();

        }
    }

    public void confirmRealTimeLocation(final String roomJid, final long roomID, final String messageBody, final String roomName,
                                        final RealTimeLocationCallBack realTimeLocationCallBack) {
        // Sends a msg_type_nodisplay packet and stores no row or session. dealCallCenterChat on
        // receivers acts on it only when the body is "real_time_location_confirm".
        final Message msgBean = getMessageBean(roomJid, roomID, messageBody, "msg_type_nodisplay", roomName,0,false,0,"");
        try {
            if (XmppTools.isConnected()) {
                sendRealTimeLocation(msgBean, new MultiChatLogic.SendMultiMsgCallback() {
                    @Override
                    public void onSuccess(Object packetID, boolean isReply, String MsgSendResult, String body, long serverTime, String serverMsgId) {
                        realTimeLocationCallBack.sendLocationSuccess();
                    }

                    @Override
                    public void onFailed(Object text) {
                        realTimeLocationCallBack.sendLocationFailure();
                    }
                });

            }

        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    public List<CallCenterChatMsgBean> getCallcenterChatMsgList(String roomJid, long toUserId) {
        // Marks the room's rows read and resets the session's unread count before reading, so the
        // returned rows already show as read. Listeners learn of the change through the
        // db.chat.action.session broadcast.
        CallCenterChatMsgBean chatMsgBean = new CallCenterChatMsgBean();
        chatMsgBean.setRoomJid(roomJid);
        chatMsgBean.setToUserId(toUserId);
        chatMsgBean.setIsReaded(1);
        CallcenterChatOperDb.getInstance().updateUnreadToRead(chatMsgBean);
        ChatSessionBean chatSessionBean = new ChatSessionBean();
        chatSessionBean.setRoomJid(roomJid);
        chatSessionBean.setToUserId(toUserId);
        chatSessionBean.setNotReadCount(0);
        MultiChatOperDb.getInstance().updateSessionUnreadToRead(chatSessionBean);
        Intent intent = new Intent();
        intent.setAction("db.chat.action.session");
        SynoriaApplication.getInstance().sendBroadcast(intent);
        return CallcenterChatOperDb.getInstance().getMultiChatRecordList(roomJid, toUserId);
    }

    public void sendSharePoiMsg(final String roomJid, final long roomID, final String messageBody, final String roomName,int senderRole, final int byReplyId,
                                final boolean isReplyMsg,final long replyUserId,final String replyNickName) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                // The session gets the raw body text, while receivers in dealCallCenterChat show
                // the share label for this type.
                long time = DateUtils.getCurrTime();
                final CallCenterChatMsgBean chatMsgBean = getChatInfoTo(roomJid, roomID, messageBody, "msg_type_share_poi", roomName,senderRole,isReplyMsg,replyUserId,replyNickName);
                chatMsgBean.setDate(time);
                final Message msgBean = getMessageBean(roomJid, roomID, messageBody, "msg_type_share_poi", roomName,senderRole,isReplyMsg,replyUserId,replyNickName);
                msgBean.setProperty("clientTime", time);
                chatMsgBean.setMessageId(msgBean.getPacketID());
                long id = CallcenterChatOperDb.getInstance().insertCallcenterMsg(chatMsgBean);
                chatMsgBean.setId(id);
                updateSession(roomJid,roomID,messageBody,"msg_type_text",roomName);
                try {
                    if (XmppTools.isConnected()) {
                        sendSpecialMultiChatMsg(msgBean, new MultiChatLogic.SendMultiMsgCallback() {
                            @Override
                            public void onSuccess(Object packetID, boolean isReply, String MsgSendResult, String body, long serverTime, String serverMsgId) {
                                if(isReply){
                                    chatMsgBean.setBak2("1");
                                    chatMsgBean.setSendStatus(1);
                                }else {
                                    chatMsgBean.setBak8(serverMsgId);
                                    chatMsgBean.setSendStatus(1);
                                    CallcenterChatOperDb.getInstance().updateToByReply(byReplyId);
                                }
                                CallcenterChatOperDb.getInstance().updateMUltiChatMsg(chatMsgBean);
                            }

                            @Override
                            public void onFailed(Object text) {
                                chatMsgBean.setSendStatus(0);
                                CallcenterChatOperDb.getInstance().updateMUltiChatMsg(chatMsgBean);
                            }
                        });
                    }
                } catch (Exception ex) {
                    ex.printStackTrace();
                }

            }
        }).start();
    }

    /**
     * Resend of a shared POI on a new thread, under the stored packet ID and date. It goes out
     * with msgType msg_type_share_poi.
     */
    public void reSendSharePoiMsg(final CallCenterChatMsgBean chatMsgBean) {
        // Resets the row to status 0 before sending. Like the other resends, it leaves the session
        // and the replied-to row unchanged.
        new Thread(new Runnable() {
            @Override
            public void run() {
                chatMsgBean.setSendStatus(0);
                CallcenterChatOperDb.getInstance().updateMsgState(chatMsgBean.getId(), 0);
                try {
                    if (XmppTools.isConnected()) {
                        Message msgBean = getMessageBean(chatMsgBean.getRoomJid(), chatMsgBean.getRoomID(), chatMsgBean.getContent(),
                                "msg_type_share_poi", chatMsgBean.getRoomName(),chatMsgBean.getSenderRole(),chatMsgBean.isReplyMsg(),chatMsgBean.getReplyUserId(),chatMsgBean.getReplyNickName());
                        msgBean.setProperty("clientTime", chatMsgBean.getDate());
                        msgBean.setPacketID(chatMsgBean.getMessageId());
                        sendSpecialMultiChatMsg(msgBean, new MultiChatLogic.SendMultiMsgCallback() {
                            @Override
                            public void onSuccess(Object packetID, boolean isReply, String MsgSendResult, String body, long serverTime, String serverMsgId) {
                                if(isReply){
                                    chatMsgBean.setBak2("1");
                                    chatMsgBean.setSendStatus(1);
                                }else {
                                    chatMsgBean.setBak8(serverMsgId);
                                    chatMsgBean.setSendStatus(1);
                                }
                                CallcenterChatOperDb.getInstance().updateMUltiChatMsg(chatMsgBean);
                            }

                            @Override
                            public void onFailed(Object text) {
                                chatMsgBean.setSendStatus(0);
                                CallcenterChatOperDb.getInstance().updateMUltiChatMsg(chatMsgBean);
                            }
                        });
                    }
                } catch (Exception ex) {
                    ex.printStackTrace();
                }

            }
        }).start();
    }

    /**
     * Synchronized on the singleton, so incoming messages are stored one at a time. needRecv
     * triggers a delivery receipt, playShareNotice decides whether any notice is raised, and
     * playReciveNotice adds sound and vibration.
     */
    public synchronized void dealCallCenterChat(Message message, boolean playShareNotice, boolean needRecv, boolean playReciveNotice) {
        Debuglog.i("callcenter chat message=" + message.toXML(), "groupAccetMessage.txt");
        // A delivery receipt ends here before any parsing, so it is neither acknowledged nor
        // stored.
        if (message.getExtension("received", "urn:xmpp:received") != null) return;

        if (needRecv) {
            // The msgId property is cast to Long and returned as a string inside a
            // DeliveryReceipt. This happens before the echo and duplicate checks, so those
            // messages are still acknowledged.
            Object msgIdObj = message.getProperty("msgId");
            if (msgIdObj != null) {
                long msgId = (Long)msgIdObj;
                Message receipt = new Message();
                receipt.addExtension(new DeliveryReceipt(msgId + ""));
                Debuglog.i("callcenter", "receipt=" + message.toXML());
                SynoriaApplication.xmppConnection.sendPacket(receipt);
            }
        }
        // fromJid holds the packet's recipient, which is the local user, and toJid holds the
        // sender, which is the room JID with a resource.
        String fromJid = message.getTo();
        String toJid = message.getFrom();
        // A sender of the form roomJid/42@serviceName gives "42". A sender with no "/" makes index
        // 1 throw, and a non-numeric id makes parseLong throw.
        String fromuserid1 = toJid.split("/")[1].split("@")[0];
        long userId = SettingUtil.getInstance().getUserId();
        // Copies of this user's own messages are dropped, because the sending path already stored
        // them.
        if (Long.parseLong(fromuserid1) == userId) {
            return;
        }
        // A packet ID already stored ends processing. Resends reuse the stored packet ID, so a
        // repeated delivery cannot create a second row.
        boolean isExitChat = CallcenterChatOperDb.getInstance().isExistChatMsgByMessageId(message.getPacketID());
        if (isExitChat) return;

        // The local part of the recipient, which is the local user's id, becomes toUserId on both
        // the row and the session.
        long fromUserId = Long.parseLong(fromJid.split("@")[0]);
        String body = message.getBody();
        String type = (String) message.getProperty("msgType");
        String roomName = (String) message.getProperty("roomName");
        Long roomId = (Long) message.getProperty("roomId");
        String fromimgurl = (String) message.getProperty("fromImgUrl");
        String fromNickName = (String) message.getProperty("fromNickName");
        boolean isReplyMsg = false;
        int isReplyMsgInt = 0;
        try{
            // The property may be missing or of another type. The empty catch then leaves
            // isReplyMsg false.
            isReplyMsgInt = (Integer) message.getProperty("isReplyMsg");
            isReplyMsg = isReplyMsgInt==0?false:true;
        }catch (Exception e){}
        // A missing replyUserId or senderRole counts as 0, as the add-member notice of
        // sendAddGroupMemberMsg sets neither.
        Object replyUserIdObj = message.getProperty("replyUserId");
        long replyUserId = replyUserIdObj!=null?(Long)replyUserIdObj:0;
        String replyNickName = (String)message.getProperty("replyNickName");
        Object senderRoleObj = message.getProperty("senderRole");
        int senderRole = senderRoleObj!=null?(Integer)senderRoleObj:0;

        Object createTimeObj = message.getProperty("createTime");
        // A missing createTime falls back to the local clock, and a missing clientTime falls back
        // to createTime.
        long createTime = createTimeObj!=null?(long)createTimeObj:System.currentTimeMillis();
        Object clientTimeObj = message.getProperty("clientTime");
        long clientTime = clientTimeObj!=null?(long)clientTimeObj:createTime;
        Object serverMsgidObj = message.getProperty("serverMsgid");
        String serverMsgid = serverMsgidObj!=null?(String) serverMsgidObj:"";

        final ChatSessionBean chatSessionBean = new ChatSessionBean();
        chatSessionBean.setRoomID(roomId);
        chatSessionBean.setFromJid(toJid);
        chatSessionBean.setRoomName(roomName);
        chatSessionBean.setToUserId(fromUserId);
        chatSessionBean.setIsdispose("0");
        chatSessionBean.setChatType("callcenterChat");
        chatSessionBean.setNotReadCount(0);
        final CallCenterChatMsgBean chatMsgBean = new CallCenterChatMsgBean();
        chatMsgBean.setMessageId(message.getPacketID());
        // For a recall, the body holds the id of the message being recalled, as sendRecallMsg puts
        // it, so that id replaces the packet ID.
        if (type.equals("msg_type_recall")) {
            chatMsgBean.setMessageId(message.getBody());
        }
        chatMsgBean.setToUserId(fromUserId);
        chatMsgBean.setRoomID(roomId);
        chatMsgBean.setToUserNickName(SettingUtil.getInstance().getUserNick());
        chatMsgBean.setRoomName(roomName);
        chatMsgBean.setFromUserImgUrl(fromimgurl);
        chatMsgBean.setFromUserNickName(fromNickName);
        chatMsgBean.setFromJid(toJid);
        chatMsgBean.setIsComing(0);
        chatMsgBean.setContent(body);
        chatMsgBean.setBak8(serverMsgid);
        // With createTime 1,000,000 and clientTime 1,400,000, the gap of 400,000 ms is over five
        // minutes, so createTime is used. A clientTime of 1,200,000 is only 200,000 ms away, so
        // clientTime is used.
        if (Math.abs(createTime-clientTime)>300000){
            chatMsgBean.setDate(createTime);
        }else{
            chatMsgBean.setDate(clientTime);
        }
        chatSessionBean.setTime(chatMsgBean.getDate());

        chatMsgBean.setType(type);
        chatMsgBean.setIsReaded(0);
        chatMsgBean.setReplyMsg(isReplyMsg);
        chatMsgBean.setReplyUserId(replyUserId);
        chatMsgBean.setReplyNickName(replyNickName);
        chatMsgBean.setSenderRole(senderRole);
        if ("msg_type_text".equals(type)) {
            CallcenterChatOperDb.getInstance().insertCallcenterMsg(chatMsgBean);
            chatSessionBean.setType("msg_type_text");
            // A body containing "[/g" is shown in the session as the sticker label instead of the
            // raw text.
            if (body.contains("[/g")) {
                chatSessionBean.setContent(SynoriaApplication.getInstance().getString(R.string.sChatSticker));
            } else {
                chatSessionBean.setContent(body);
            }

            MultiChatOperDb.getInstance().insertOrUpdateMultiSession(chatSessionBean);
            // The session is written first and its unread count raised by one afterwards, so the
            // count lands on an existing session row.
            MultiChatOperDb.getInstance().updateSessionUnreadCount(1,chatSessionBean.getRoomJid());
            dealMulChatNotification(playShareNotice,chatSessionBean,playReciveNotice);
        } else if ("msg_type_img".equals(type)) {
            CallcenterChatOperDb.getInstance().insertCallcenterMsg(chatMsgBean);
            chatSessionBean.setType("msg_type_text");
            chatSessionBean.setContent(SynoriaApplication.getInstance().getString(R.string.sChatPicture));
            MultiChatOperDb.getInstance().insertOrUpdateMultiSession(chatSessionBean);
            MultiChatOperDb.getInstance().updateSessionUnreadCount(1,chatSessionBean.getRoomJid());
            dealMulChatNotification(playShareNotice,chatSessionBean,playReciveNotice);
        } else if ("msg_type_video".equals(type)) {
            CallcenterChatOperDb.getInstance().insertCallcenterMsg(chatMsgBean);
            chatSessionBean.setType("msg_type_text");
            chatSessionBean.setContent(SynoriaApplication.getInstance().getString(R.string.sChatVideo));
            MultiChatOperDb.getInstance().insertOrUpdateMultiSession(chatSessionBean);
            MultiChatOperDb.getInstance().updateSessionUnreadCount(1,chatSessionBean.getRoomJid());
            dealMulChatNotification(playShareNotice,chatSessionBean,playReciveNotice);
        } else if ("msg_type_voice".equals(type)) {
            CallcenterChatOperDb.getInstance().insertCallcenterMsg(chatMsgBean);
            chatSessionBean.setType("msg_type_text");
            chatSessionBean.setContent(SynoriaApplication.getInstance().getString(R.string.sChatVoice));
            MultiChatOperDb.getInstance().insertOrUpdateMultiSession(chatSessionBean);
            MultiChatOperDb.getInstance().updateSessionUnreadCount(1,chatSessionBean.getRoomJid());
            dealMulChatNotification(playShareNotice,chatSessionBean,playReciveNotice);
        } else if ("2".equals(type)) {
            // Type "2" is stored already read, with bak2 "2", and also updates the group nickname.
            // Passing false to dealMulChatNotification means no notice is raised.
            chatMsgBean.setIsReaded(1);
            chatMsgBean.setBak2("2");
            CallcenterChatOperDb.getInstance().insertCallcenterMsg(chatMsgBean);
            chatSessionBean.setType("msg_type_text");
            chatSessionBean.setContent(SynoriaApplication.getInstance().getString(R.string.sChangeGroupNameTo));
            MultiChatOperDb.getInstance().insertOrUpdateMultiSession(chatSessionBean);
            MultiChatOperDb.getInstance().updateSessionUnreadCount(1,chatSessionBean.getRoomJid());
            MultiChatOperDb.getInstance().updateGroupNickname(chatSessionBean);
            dealMulChatNotification(false,chatSessionBean,playReciveNotice);
        } else if ("3".equals(type)) {
            chatMsgBean.setIsReaded(1);
            CallcenterChatOperDb.getInstance().insertCallcenterMsg(chatMsgBean);
            // For a body such as {"invitedUserId":42,"invitedName":"X"}, id 42 equal to the local
            // user gives the "added you" text with the sender's nickname. Any other id gives the
            // text naming both sender and invitee. No notice is raised for this type.
            long bodyUserId = 0;
            String bodyUserName = "";
            try {
                JSONObject json = new JSONObject(body);
                bodyUserId = json.optLong("invitedUserId");
                bodyUserName = json.optString("invitedName");
            } catch (JSONException e) {
                e.printStackTrace();
            }
            String add_groupMember_content = "";
            if (bodyUserId == SettingUtil.getInstance().getUserId()) {
                add_groupMember_content = Tools.formateString(R.string.sAddYouGroupMember, fromNickName);
            } else {
                add_groupMember_content = Tools.formateString(R.string.sAddGroupMember, fromNickName, bodyUserName);
            }
            chatSessionBean.setType("msg_type_text");
            chatSessionBean.setContent(add_groupMember_content);
            MultiChatOperDb.getInstance().insertOrUpdateMultiSession(chatSessionBean);
            MultiChatOperDb.getInstance().updateSessionUnreadCount(1,chatSessionBean.getRoomJid());
        } else if ("4".equals(type)) {
            chatMsgBean.setIsReaded(1);
            CallcenterChatOperDb.getInstance().insertCallcenterMsg(chatMsgBean);
            // Type "4" uses the body directly as the removed member's display text. The row is
            // stored already read, and no notice is raised.
            String del_groupMember_content = Tools.formateString(R.string.sDeleteGroupMember, fromNickName, body);
            chatSessionBean.setType("msg_type_text");
            chatSessionBean.setContent(del_groupMember_content);
            MultiChatOperDb.getInstance().insertOrUpdateMultiSession(chatSessionBean);
            MultiChatOperDb.getInstance().updateSessionUnreadCount(1,chatSessionBean.getRoomJid());
        } else if("msg_type_share_poi".equals(type)){
            CallcenterChatOperDb.getInstance().insertCallcenterMsg(chatMsgBean);
            chatSessionBean.setType("msg_type_text");
            chatSessionBean.setContent(SynoriaApplication.getInstance().getString(R.string.sShare));
            MultiChatOperDb.getInstance().insertOrUpdateMultiSession(chatSessionBean);
            MultiChatOperDb.getInstance().updateSessionUnreadCount(1,chatSessionBean.getRoomJid());
            dealMulChatNotification(playShareNotice,chatSessionBean,playReciveNotice);
        } else if ("msg_type_recall".equals(type)) {
            // A recall stores no row and changes no session. It deletes the history record by
            // recalled message id and server id, then broadcasts the id with operation_type 2.
            HistoryRecordLogic.getInstance().delHistoryRecordByMessageId("callcenterChat",message.getBody(),serverMsgid);
            Intent intent_receiverMsg = new Intent();
            intent_receiverMsg.putExtra("isSetSelected", false);
            intent_receiverMsg.putExtra("messageId", message.getBody());
            intent_receiverMsg.putExtra("operation_type", 2);
            intent_receiverMsg.setAction("db.chat.action.callcenter.msg");
            SynoriaApplication.getInstance().sendBroadcast(intent_receiverMsg);
        } else if ("msg_type_file".equals(type)) {
            CallcenterChatOperDb.getInstance().insertCallcenterMsg(chatMsgBean);
            chatSessionBean.setType("msg_type_text");
            chatSessionBean.setContent(SynoriaApplication.getInstance().getString(R.string.Files));
            MultiChatOperDb.getInstance().insertOrUpdateMultiSession(chatSessionBean);
            MultiChatOperDb.getInstance().updateSessionUnreadCount(1,chatSessionBean.getRoomJid());
            dealMulChatNotification(playShareNotice,chatSessionBean,playReciveNotice);
        } else if ("msg_type_reserved_field".equals(type)){
            //保留
        } else if ("msg_type_nodisplay".equals(type)){
            //开启实时位置处理
            if (body.equals("real_time_location_confirm")){
                // The sender id is added only once. The running timer is cancelled and replaced by
                // a new one from ChatLogic.getUserPoint for the updated id list, then listeners
                // are told through the real_time_loc_userid broadcast. No row or session is
                // written, and the false flag raises no notice.
                if (!SynoriaApplication.userIds.contains(chatMsgBean.getSendUseId())){
                    SynoriaApplication.userIds.add(Long.valueOf(chatMsgBean.getSendUseId()));
                }
                if (SynoriaApplication.timer != null) {
                    SynoriaApplication.timer.cancel();
                }
                SynoriaApplication.timer = ChatLogic.getInstance().getUserPoint(SynoriaApplication.userIds);

                Intent intent = new Intent("real_time_loc_userid");
                SynoriaApplication.getInstance().getApplicationContext().sendBroadcast(intent);
            }
            dealMulChatNotification(false,chatSessionBean,playReciveNotice);
        } else if ("msg_type_location".equals(type)) {
            //接收到的位置信息
            CallcenterChatOperDb.getInstance().insertCallcenterMsg(chatMsgBean);
            // An end message cancels the timer, stops navigation-side sharing only when the
            // navigation system is initialised, and removes the sender from the shared id list.
            // The row and session are written either way.
            if (chatMsgBean.getContent().equals("real_time_location_end")) {
                //结束实时位置
                if (SynoriaApplication.timer!=null){
                    SynoriaApplication.timer.cancel();
                }
                if (Constant.bInitNavSystem) {
                    PositionLogic.stopChatShareLocation(chatMsgBean.getSendUseId());
                }
                SynoriaApplication.userIds.remove(Long.valueOf(chatMsgBean.getSendUseId()));
                Intent intent = new Intent("real_time_loc_userid");
                SynoriaApplication.getInstance().getApplicationContext().sendBroadcast(intent);
            }
            chatSessionBean.setType("msg_type_text");
            chatSessionBean.setContent(SynoriaApplication.getInstance().getString(R.string.sChatLocationSharing));
            MultiChatOperDb.getInstance().insertOrUpdateMultiSession(chatSessionBean);
            MultiChatOperDb.getInstance().updateSessionUnreadCount(1,chatSessionBean.getRoomJid());
            dealMulChatNotification(playShareNotice,chatSessionBean,playReciveNotice);
        }else if("msg_type_list".equals(type)){
            CallcenterChatOperDb.getInstance().insertCallcenterMsg(chatMsgBean);
            // Only this branch keeps the session type as msg_type_list. The other known types
            // write msg_type_text.
            chatSessionBean.setType("msg_type_list");
            chatSessionBean.setContent(SynoriaApplication.getInstance().getString(R.string.sShare));
            MultiChatOperDb.getInstance().insertOrUpdateMultiSession(chatSessionBean);
            MultiChatOperDb.getInstance().updateSessionUnreadCount(1,chatSessionBean.getRoomJid());
            dealMulChatNotification(playShareNotice,chatSessionBean,playReciveNotice);
        } else {
            // Unknown types are still stored. The session takes the message type, and its content
            // is left unset.
            CallcenterChatOperDb.getInstance().insertCallcenterMsg(chatMsgBean);
            chatSessionBean.setType(chatMsgBean.getType());
            MultiChatOperDb.getInstance().insertOrUpdateMultiSession(chatSessionBean);
            MultiChatOperDb.getInstance().updateSessionUnreadCount(1,chatSessionBean.getRoomJid());
            dealMulChatNotification(playShareNotice,chatSessionBean,playReciveNotice);
        }
    }

    /**
     * Does nothing when playShareNotice is false. Otherwise, while the app runs in the foreground,
     * it posts a system notice when ActivityUtils.isExitChatActivity() is false and broadcasts the
     * session with action.show.callcenter.chat.notification when it is true. In the background it
     * always posts a system notice.
     */
    private void dealMulChatNotification(boolean playShareNotice, ChatSessionBean chatSessionBean,boolean playReciveNotice){
        if (playShareNotice) {
            Tools.shareLocation(chatSessionBean);

            if (Tools.isAppRunning(SynoriaApplication.getInstance()) && !SynoriaApplication.isBackgroud) {
                if (!ActivityUtils.isExitChatActivity()) {
                    showNotice(chatSessionBean, playReciveNotice);
                } else {
                    Intent intent = new Intent();
                    intent.putExtra("ChatSessionBean", chatSessionBean);
                    intent.setAction("action.show.callcenter.chat.notification");
                    SynoriaApplication.getInstance().sendBroadcast(intent);
                }
            } else {
                showNotice(chatSessionBean, playReciveNotice);
            }
        }
    }

    /**
     * From API level 26 the platform requires a notification channel, so those versions take the
     * channel builder. Older versions use the Notification constructor path.
     */
    public void showNotice(ChatSessionBean chatSessionBean, boolean playNotice) {
        if (Build.VERSION.SDK_INT >= 26) {
            showChannelNotify(chatSessionBean,playNotice);
        }else{
            showNormalNotify(chatSessionBean,playNotice);
        }
    }

    /**
     * Resolves the icon and title by resource name: room "Europe" looks up drawable "europe" and
     * the string named "Europe". When no string matches, getIdentifier gives 0 and getString
     * throws, which the empty catch turns into an empty title. The channel is created on every
     * call.
     */
    @RequiresApi(api = 26)
    private void showChannelNotify(ChatSessionBean chatSessionBean, boolean playNotice){
        String channelId = "CallCenterLogic";
        CharSequence channelName = "CallCenterLogic";
        NotificationManager manage = (NotificationManager) SynoriaApplication.getInstance().getSystemService(Context.NOTIFICATION_SERVICE);
        NotificationChannel mChannel = new NotificationChannel(channelId, channelName, NotificationManager.IMPORTANCE_DEFAULT);
        manage.createNotificationChannel(mChannel);
        Notification.Builder build = new Notification.Builder(SynoriaApplication.getInstance(), channelId);
        build.setSmallIcon(com.synoria.worldlist.R.drawable.icon);
        mNotification = build.build();
        RemoteViews contentView = new RemoteViews(SynoriaApplication.getInstance().getPackageName(),
                com.synoria.worldlist.R.layout.notification_chat_msg_view);

        Debuglog.i("callcenter", "roomName=" + chatSessionBean.getRoomName().toLowerCase());
        int imgResId = SynoriaApplication.getInstance().getResources().getIdentifier(chatSessionBean.getRoomName().toLowerCase(),
                "drawable",
                SynoriaApplication.getInstance().getPackageName());
        Bitmap bm = BitmapFactory.decodeResource(SynoriaApplication.getInstance().getResources(),
                imgResId);
        contentView.setImageViewBitmap(com.synoria.worldlist.R.id.noti_app_icon, BitmapUtils.toRoundBitmap(bm));
        String noti_title = "";
        try {
            noti_title = SynoriaApplication.getInstance().getString(SynoriaApplication.getInstance().getResources().getIdentifier(chatSessionBean.getRoomName(),
                    "string",
                    SynoriaApplication.getInstance().getPackageName()));
        } catch (Exception ex) {

        }
        contentView.setTextViewText(com.synoria.worldlist.R.id.noti_title_tv, noti_title);
        contentView.setTextViewText(com.synoria.worldlist.R.id.noti_content_tv, chatSessionBean.getContent());
        mNotification.contentView = contentView;
        // Auto-cancel removes the notice when tapped. Sound and vibration are added only when
        // playNotice is set, while the green light, 500 ms on and 1000 ms off, is always added.
        mNotification.flags |= Notification.FLAG_AUTO_CANCEL;
        if (playNotice) {
            mNotification.defaults |= Notification.DEFAULT_SOUND;
            mNotification.defaults |= Notification.DEFAULT_VIBRATE;
        }
        mNotification.defaults |= Notification.DEFAULT_LIGHTS;
        mNotification.ledARGB = Color.GREEN;
        mNotification.ledOnMS = 500;
        mNotification.ledOffMS = 1000;
        mNotification.flags |= Notification.FLAG_SHOW_LIGHTS;
        Intent realIntent = new Intent(SynoriaApplication.getInstance(), CallcenterChatActivity.class);
        // Only this path changes the session's chat type to "chat" before it is put into the
        // intent. This is the same object the caller passed in, so the caller's bean changes too.
        chatSessionBean.setChatType("chat");
        realIntent.putExtra("ChatSessionBean", chatSessionBean);
        realIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);

        // A tap sends a broadcast to ClickChatNotificationReciver, with the CallcenterChatActivity
        // intent attached as the realIntent extra.
        Intent intent = new Intent(SynoriaApplication.getInstance(), ClickChatNotificationReciver.class);
        intent.putExtra("realIntent", realIntent);
        intent.setAction("com.synoria.noti.chat");
        // The request code keeps the low 28 bits of the current time, so it is a non-negative int:
        // 0x123456789 becomes 0x3456789. A new code on each call stops FLAG_UPDATE_CURRENT from
        // rewriting the extras of an earlier room's pending intent.
        PendingIntent pi = PendingIntent.getBroadcast(
                SynoriaApplication.getInstance(),
                (int) (System.currentTimeMillis() & 0xFFFFFFF),
                intent,
                PendingIntent.FLAG_UPDATE_CURRENT);
        mNotification.contentIntent = pi;
        // The room JID's hash is the notification id, so each room shows one notice that its next
        // message replaces.
        manage.notify(chatSessionBean.getRoomJid().hashCode(), mNotification);
    }

    private void showNormalNotify(ChatSessionBean chatSessionBean, boolean playNotice){
        NotificationManager manage = (NotificationManager) SynoriaApplication.getInstance().getSystemService(Context.NOTIFICATION_SERVICE);
        // Same layout and behaviour as the channel path, built with the pre-channel constructor
        // and the content text as ticker. The session's chat type is left unchanged here.
        mNotification = new Notification(com.synoria.worldlist.R.drawable.icon, chatSessionBean.getContent(), System.currentTimeMillis());
        RemoteViews contentView = new RemoteViews(SynoriaApplication.getInstance().getPackageName(),
                com.synoria.worldlist.R.layout.notification_chat_msg_view);

        Debuglog.i("callcenter", "roomName=" + chatSessionBean.getRoomName().toLowerCase());
        int imgResId = SynoriaApplication.getInstance().getResources().getIdentifier(chatSessionBean.getRoomName().toLowerCase(),
                "drawable",
                SynoriaApplication.getInstance().getPackageName());
        Bitmap bm = BitmapFactory.decodeResource(SynoriaApplication.getInstance().getResources(),
                imgResId);
        contentView.setImageViewBitmap(com.synoria.worldlist.R.id.noti_app_icon, BitmapUtils.toRoundBitmap(bm));
        String noti_title = "";
        try {
            noti_title = SynoriaApplication.getInstance().getString(SynoriaApplication.getInstance().getResources().getIdentifier(chatSessionBean.getRoomName(),
                    "string",
                    SynoriaApplication.getInstance().getPackageName()));
        } catch (Exception ex) {

        }
        contentView.setTextViewText(com.synoria.worldlist.R.id.noti_title_tv, noti_title);
        contentView.setTextViewText(com.synoria.worldlist.R.id.noti_content_tv, chatSessionBean.getContent());
        mNotification.contentView = contentView;
        mNotification.flags |= Notification.FLAG_AUTO_CANCEL;
        if (playNotice) {
            mNotification.defaults |= Notification.DEFAULT_SOUND;
            mNotification.defaults |= Notification.DEFAULT_VIBRATE;
        }
        mNotification.defaults |= Notification.DEFAULT_LIGHTS;
        mNotification.ledARGB = Color.GREEN;
        mNotification.ledOnMS = 500;
        mNotification.ledOffMS = 1000;
        mNotification.flags |= Notification.FLAG_SHOW_LIGHTS;
        Intent realIntent = new Intent(SynoriaApplication.getInstance(), CallcenterChatActivity.class);
        realIntent.putExtra("ChatSessionBean", chatSessionBean);
        realIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);

        Intent intent = new Intent(SynoriaApplication.getInstance(), ClickChatNotificationReciver.class);
        intent.putExtra("realIntent", realIntent);
        intent.setAction("com.synoria.noti.chat");
        PendingIntent pi = PendingIntent.getBroadcast(
                SynoriaApplication.getInstance(),
                (int) (System.currentTimeMillis() & 0xFFFFFFF),
                intent,
                PendingIntent.FLAG_UPDATE_CURRENT);
        mNotification.contentIntent = pi;
        manage.notify(chatSessionBean.getRoomJid().hashCode(), mNotification);
    }

    /**
     * Dispatches each row reported by findSendingMultiMsg to the resend method for its type. Text,
     * share and list resends each start their own thread. Image, video and voice resends run on
     * this thread until their upload is handed off. Location, reserved, no-display and any type
     * without a case are skipped.
     */
    public synchronized void reSendCallcenterMsgs() {
        List<CallCenterChatMsgBean> chatMsgBeans = CallcenterChatOperDb.getInstance().findSendingMultiMsg();
        if (chatMsgBeans != null && chatMsgBeans.size() > 0) {
            for (final CallCenterChatMsgBean chatMsgBean : chatMsgBeans) {
                switch (chatMsgBean.getType()) {
                    case "msg_type_text":
                        reSendMsgText(chatMsgBean);
                        break;
                    case "msg_type_img":
                        reSendMsgImg(chatMsgBean);
                        break;
                    case "msg_type_video":
                        reSendMsgVideo(chatMsgBean);
                        break;
                    case "msg_type_voice":
                        reSendMsgVoice(chatMsgBean);
                        break;
                    case "msg_type_share_poi":
                        reSendSharePoiMsg(chatMsgBean);
                        break;
                    case "msg_type_share_app":
                        reSendShareAppMsg(chatMsgBean);
                        break;
                    case "msg_type_location":
                        //不处理
                        break;
                    case "msg_type_list":
                        reSendHotelList(chatMsgBean);
                        break;
                    case "msg_type_reserved_field":
                        break;
                    case "msg_type_nodisplay":
                        break;
                }
            }
        }
    }

    /**
     * Returns the room only when exactly one comes back. Zero rooms, several rooms or a failed
     * request give null.
     */
    public CallCenterRoomBean getSelfInCallcenterInfo(long roomId) {
        List<CallCenterRoomBean> roomBeans = callcenterInfoByIds(roomId+"");
        if (roomBeans != null && roomBeans.size() == 1) {
            return roomBeans.get(0);
        }
        return null;
    }

    /**
     * Runs on the caller's thread and, when connected, blocks up to 30 s in the send. The source
     * may be a ChatMsgBean, MultiChatMsgBean or CallCenterChatMsgBean, and its type and content
     * are copied. Only text, image, video, voice and POI types update the session.
     */
    public void forwardMsg(final String roomJid, final long roomID, final String roomName, Object paramsBean) {
        long time = DateUtils.getCurrTime();
        CallCenterChatMsgBean chatMsgBean = new CallCenterChatMsgBean();
        chatMsgBean.setToUserId(SettingUtil.getInstance().getUserId());
        chatMsgBean.setToUserNickName(SettingUtil.getInstance().getUserNick());
        chatMsgBean.setRoomName(roomName);
        chatMsgBean.setRoomID(roomID);
        chatMsgBean.setFromJid(roomJid);
        chatMsgBean.setIsComing(1);
        chatMsgBean.setSendStatus(0);
        chatMsgBean.setDate(time);
        chatMsgBean.setIsReaded(0);
        int isComing = 0;
        String mediaNativePath = "";
        String mediaThumbNativePath = "";
        if (paramsBean instanceof ChatMsgBean) {
            ChatMsgBean bean = (ChatMsgBean) paramsBean;
            chatMsgBean.setType(bean.getType());
            chatMsgBean.setContent(bean.getContent());
            isComing = bean.getIsComing();
            mediaNativePath = bean.getMediaNativePath();
            mediaThumbNativePath = bean.getMediaThumbNativePath();
        } else if (paramsBean instanceof MultiChatMsgBean) {
            MultiChatMsgBean bean = (MultiChatMsgBean) paramsBean;
            isComing = bean.getIsComing();
            mediaNativePath = bean.getMediaNativePath();
            mediaThumbNativePath = bean.getMediaThumbNativePath();
            chatMsgBean.setType(bean.getType());
            chatMsgBean.setContent(bean.getContent());
        } else if (paramsBean instanceof CallCenterChatMsgBean) {
            CallCenterChatMsgBean bean = (CallCenterChatMsgBean) paramsBean;
            isComing = bean.getIsComing();
            mediaNativePath = bean.getMediaNativePath();
            mediaThumbNativePath = bean.getMediaThumbNativePath();
            chatMsgBean.setType(bean.getType());
            chatMsgBean.setContent(bean.getContent());
        }
        if (chatMsgBean.getType().equals("msg_type_text")) {
            updateSession(roomJid,roomID,chatMsgBean.getContent(),"msg_type_text",roomName);
        } else if (chatMsgBean.getType().equals("msg_type_img")) {
            updateSession(roomJid,roomID,SynoriaApplication.getInstance().getString(R.string.sChatPicture),"msg_type_text",roomName);
        } else if (chatMsgBean.getType().equals("msg_type_video")) {
            updateSession(roomJid,roomID,SynoriaApplication.getInstance().getString(R.string.sChatVideo),"msg_type_text",roomName);
        } else if (chatMsgBean.getType().equals("msg_type_voice")) {
            updateSession(roomJid,roomID,SynoriaApplication.getInstance().getString(R.string.sChatVoice),"msg_type_text",roomName);
        } else if (chatMsgBean.getType().equals("msg_type_share_poi")) {
            updateSession(roomJid,roomID,SynoriaApplication.getInstance().getString(R.string.sShare),"msg_type_text",roomName);
        }
        try {
            // A source row with isComing 0 takes its media paths from the URLs in its content
            // JSON: imgUrl and thumbUrl, videoUrl and firstFrameThumbUrl, or voiceUrl. A file
            // keeps the source path with download mode 1. A missing key or non-JSON content throws
            // JSONException, which is caught, and forwarding continues without those paths.
            if (isComing == 0) {
                try {
                    JSONObject jsonObject = new JSONObject(chatMsgBean.getContent());
                    switch (chatMsgBean.getType()) {
                        case "msg_type_img":
                            String smallImgUrl = jsonObject.getString("thumbUrl");
                            chatMsgBean.setMediaNativePath(jsonObject.getString("imgUrl"));
                            chatMsgBean.setMediaThumbNativePath(smallImgUrl);
                            break;
                        case "msg_type_video":
                            chatMsgBean.setMediaNativePath(jsonObject.getString("videoUrl"));
                            chatMsgBean.setMediaThumbNativePath(jsonObject.getString("firstFrameThumbUrl"));
                            break;
                        case "msg_type_voice":
                            chatMsgBean.setMediaNativePath(jsonObject.getString("voiceUrl"));
                            break;
                        case "msg_type_file":
                            chatMsgBean.setMediaNativePath(mediaNativePath);
                            chatMsgBean.setDownLoadMode(1);
                            break;
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            } else if (isComing == 1) {
                int sendStatus = 0;
                if (paramsBean instanceof ChatMsgBean) {
                    sendStatus = ((ChatMsgBean) paramsBean).getSendStatus();
                } else if (paramsBean instanceof MultiChatMsgBean) {
                    sendStatus = ((MultiChatMsgBean) paramsBean).getSendStatus();
                }
                // A source row with isComing 1 copies its local paths and sets download mode 1.
                chatMsgBean.setDownLoadMode(1);
                chatMsgBean.setMediaNativePath(mediaNativePath);
                chatMsgBean.setMediaThumbNativePath(mediaThumbNativePath);
            }
            // The source content is sent unchanged as the body, with role 0, no reply data and a
            // new packet ID. That ID goes into the row before the insert, so the send's callback
            // updates this same row.
            final Message msgBean = getMessageBean(roomJid, roomID, chatMsgBean.getContent(),
                    chatMsgBean.getType(), roomName,0,false,0,"");
            msgBean.setProperty("clientTime", time);
            chatMsgBean.setMessageId(msgBean.getPacketID());
            long id = CallcenterChatOperDb.getInstance().insertCallcenterMsg(chatMsgBean);
            chatMsgBean.setId(id);
            if (XmppTools.isConnected()) {
                final CallCenterChatMsgBean chatMsgBeanTemp = chatMsgBean;
                sendSpecialMultiChatMsg(msgBean, new MultiChatLogic.SendMultiMsgCallback() {
                    @Override
                    public void onSuccess(Object packetID, boolean isReply, String MsgSendResult, String body, long serverTime, String serverMsgId) {
                        if(isReply){
                            chatMsgBeanTemp.setBak2("1");
                            chatMsgBeanTemp.setSendStatus(1);
                        }else {
                            chatMsgBeanTemp.setBak8(serverMsgId);
                            chatMsgBeanTemp.setSendStatus(1);
                        }
                        CallcenterChatOperDb.getInstance().updateMUltiChatMsg(chatMsgBeanTemp);
                    }
                    @Override
                    public void onFailed(Object text) {
                        chatMsgBeanTemp.setSendStatus(0);
                        CallcenterChatOperDb.getInstance().updateMUltiChatMsg(chatMsgBeanTemp);
                    }
                });
            }
        } catch (Exception ex) {
            ex.printStackTrace();
            // Any exception in building, storing or sending marks the row unsent.
            chatMsgBean.setSendStatus(0);
            CallcenterChatOperDb.getInstance().updateMUltiChatMsg(chatMsgBean);
        }
    }

    private void reSendForwardMsg(final String roomJid, final long roomID, final String roomName,final CallCenterChatMsgBean chatMsgBean) {
        // Resends a forwarded row with its stored content, packet ID and date. When disconnected,
        // it only writes status 0.
        chatMsgBean.setSendStatus(0);
        CallcenterChatOperDb.getInstance().updateMsgState(chatMsgBean.getId(), 0);
        try {
            if (!XmppTools.isConnected()) {
                chatMsgBean.setSendStatus(0);
                CallcenterChatOperDb.getInstance().updateMUltiChatMsg(chatMsgBean);
            } else {
                final Message msgBean = getMessageBean(roomJid, roomID, chatMsgBean.getContent(),
                        chatMsgBean.getType(), roomName,0,false,0,"");
                msgBean.setProperty("clientTime", chatMsgBean.getDate());
                msgBean.setPacketID(chatMsgBean.getMessageId());
                sendSpecialMultiChatMsg(msgBean, new MultiChatLogic.SendMultiMsgCallback() {
                    @Override
                    public void onSuccess(Object packetID, boolean isReply, String MsgSendResult, String body, long serverTime, String serverMsgId) {
                        if(isReply){
                            chatMsgBean.setBak2("1");
                            chatMsgBean.setSendStatus(1);
                        }else {
                            chatMsgBean.setBak8(serverMsgId);
                            chatMsgBean.setSendStatus(1);
                        }
                        CallcenterChatOperDb.getInstance().updateMUltiChatMsg(chatMsgBean);
                    }

                    @Override
                    public void onFailed(Object text) {
                        chatMsgBean.setSendStatus(0);
                        CallcenterChatOperDb.getInstance().updateMUltiChatMsg(chatMsgBean);
                    }
                });
            }
        } catch (Exception ex) {
            ex.printStackTrace();
            chatMsgBean.setSendStatus(0);
            CallcenterChatOperDb.getInstance().updateMUltiChatMsg(chatMsgBean);
        }
    }

    /**
     * 获取世界群
     */
    public synchronized List<CallCenterRoomBean> getWorldCallcenter() {
        // Same cache logic as getPrivateCallcenter, with type 2 and worldCallCenterInfo. It shares
        // the SynoriaApplication.isGetWorldCallcenter flag, so the first of the two methods to run
        // decides the branch both take afterwards.
        List<CallCenterRoomBean> callcenterRoomBeans = null;
        if (SynoriaApplication.isGetWorldCallcenter) {
            //1、先取本地数据库
            callcenterRoomBeans = CallcenterChatOperDb.getInstance().getCallcenterByType(2);
            //2、没有再从服务器取
            if (callcenterRoomBeans == null || callcenterRoomBeans.size() == 0) {
                callcenterRoomBeans = worldCallCenterInfo();
                if (callcenterRoomBeans != null && callcenterRoomBeans.size() > 0) {
                    CallcenterChatOperDb.getInstance().saveCallcenterRooms(callcenterRoomBeans);
                }
            }
        } else {
            //1、先取服务器,再取本地数据库
            callcenterRoomBeans = worldCallCenterInfo();
            if (callcenterRoomBeans != null && callcenterRoomBeans.size() > 0) {
                if (CallcenterChatOperDb.getInstance().delCallcenterByType(2)) {
                    CallcenterChatOperDb.getInstance().saveCallcenterRooms(callcenterRoomBeans);
                }
            } else {
                callcenterRoomBeans = CallcenterChatOperDb.getInstance().getCallcenterByType(2);
            }
            SynoriaApplication.isGetWorldCallcenter = true;
        }
        return callcenterRoomBeans;
    }

    /**
     * 获取国家群
     */
    public List<CallCenterRoomBean> getCountryCallcenter(final String countryCode) {
        // Does not use the shared flag. It reads type-3 rows for the code first and asks the
        // server only when none are cached. Unlike the world and private getters, it is not
        // synchronized.
        List<CallCenterRoomBean> callcenterRoomBeans = null;
        //1、先取本地数据库
        callcenterRoomBeans = CallcenterChatOperDb.getInstance().getCallcenterByTypeAndCode(3, countryCode);
        //2、没有再从服务器取
        if (callcenterRoomBeans == null || callcenterRoomBeans.size() == 0) {
            callcenterRoomBeans = queryCallCenterByCountry(countryCode);
            if (callcenterRoomBeans != null && callcenterRoomBeans.size() > 0) {
                CallcenterChatOperDb.getInstance().saveCallcenterRooms(callcenterRoomBeans);
            }
        }
        return callcenterRoomBeans;
    }

    public List<CallCenterRoomBean> getDataBaseCallcenter(final String countryCode) {
        // Reads the type-3 rooms for the code from the local database only, with no server
        // request.
        return CallcenterChatOperDb.getInstance().getCallcenterByTypeAndCode(3, countryCode);
    }

    public void sendRecallMsg(final CallCenterChatMsgBean chatMsgBean,final RecallCallBack revokeCallBack) {
        // The body is the id of the message being recalled, sent with role 0 and no reply data. No
        // local row changes here. Either success result, "1" or "0", calls recallSuccess from the
        // new thread.
        final Message msgBean = getMessageBean(chatMsgBean.getRoomJid(), chatMsgBean.getRoomID(), chatMsgBean.getMessageId(),
                "msg_type_recall", chatMsgBean.getRoomName(),0,false,0,"");
        new Thread(new Runnable() {
            @Override
            public void run() {
                sendRevokeMultiChatMsg(msgBean, new MultiChatLogic.SendMultiMsgCallback() {
                    @Override
                    public void onSuccess(Object packetID, boolean isReply, String MsgSendResult, String body, long serverTime, String serverMsgId) {
                        revokeCallBack.recallSuccess();
                    }

                    @Override
                    public void onFailed(Object text) {
                        revokeCallBack.recallFailed();
                    }
                });
            }
        }).start();
    }

    /**
     * Waits like sendSpecialMultiChatMsg but reports failure explicitly: onFailed runs when
     * disconnected, on an error reply, on timeout, on unparsable JSON and on any exception. On the
     * "1" result it passes an empty server id, and only the "0" result reads serverMsgid.
     */
    private void sendRevokeMultiChatMsg(final Message message, final MultiChatLogic.SendMultiMsgCallback sendMultiMsgCallback) {
        PacketCollector collector = null;
        try {
            if (!XmppTools.isConnected()) {
                Tools.addDebuglog("callcenter chat sendRevokeMultiChatMsg isConnected() 没有连接上聊天服务,message=" + message.toXML(), "AnalysisChatLog1.txt");
                Debuglog.i("AnalysisChatLog", "callcenter chat sendRevokeMultiChatMsg isConnected() 没有连接上聊天服务,message=" + message.toXML());
                if (sendMultiMsgCallback != null) {
                    sendMultiMsgCallback.onFailed(null);
                }
            } else {
                Tools.addDebuglog("callcenter chat sendRevokeMultiChatMsg Before连接正常,message=" + message.toXML() + ",  newtInfo=" + Tools.getNetworkInfo(), "AnalysisChatLog1.txt");
                Debuglog.i("AnalysisChatLog", "callcenter chat sendRevokeMultiChatMsg Before连接正常,message=" + message.toXML() + ",  newtInfo=" + Tools.getNetworkInfo());
                message.setFrom(SynoriaApplication.xmppConnection.getUser());
                collector = SynoriaApplication.xmppConnection.createPacketCollector(new PacketIDFilter(message.getPacketID()));
                SynoriaApplication.xmppConnection.sendPacket(message);
                Packet receoptMessage = collector.nextResult(30000L);
                collector.cancel();
                if (receoptMessage != null && receoptMessage instanceof Message) {
                    Message netMsg = (Message) receoptMessage;
                    if (netMsg.getType() == Message.Type.error) {
                        Tools.addDebuglog("callcenter chat sendRevokeMultiChatMsg success after 接收到错误信息,receoptMessage=" + netMsg.toXML() + ",  newtInfo=" + Tools.getNetworkInfo(), "AnalysisChatLog1.txt");
                        Debuglog.i("AnalysisChatLog", "callcenter chat sendRevokeMultiChatMsg success after 接收到错误信息,receoptMessage=" + netMsg.toXML() + ",  newtInfo=" + Tools.getNetworkInfo());
                        if (sendMultiMsgCallback != null) {
                            sendMultiMsgCallback.onFailed(null);
                        }
                    } else {
                        String body = netMsg.getBody();
                        try {
                            JSONObject jsonObject = new JSONObject(body);
                            long serverTime = jsonObject.optLong("receiveTime", 0);
                            String MsgSendResult = jsonObject.optString("MsgSendResult");
                            if (MsgSendResult.equals("1")) {
                                sendMultiMsgCallback.onSuccess(message.getPacketID(), false, "", message.getBody(), serverTime, "");
                            } else if (MsgSendResult.equals("0")) {
                                if (sendMultiMsgCallback != null) {
                                    String serverMsgId = jsonObject.optString("serverMsgid");
                                    sendMultiMsgCallback.onSuccess(message.getPacketID(), true, "", "", serverTime, serverMsgId);
                                }
                            }
                            Tools.addDebuglog("callcenter chat sendRevokeMultiChatMsg success after 连接正常,message=" + message.toXML() + ",  newtInfo=" + Tools.getNetworkInfo(), "AnalysisChatLog1.txt");
                            Debuglog.i("AnalysisChatLog", "callcenter chat sendRevokeMultiChatMsg success after 连接正常,message=" + message.toXML() + ",  newtInfo=" + Tools.getNetworkInfo());
                        } catch (JSONException e) {
                            e.printStackTrace();
                            if (sendMultiMsgCallback != null) {
                                sendMultiMsgCallback.onFailed(e.getMessage());
                            }
                        }
                    }
                } else {
                    PingManager pingManager = PingManager.getInstanceFor(SynoriaApplication.xmppConnection);
                    pingManager.setPingIntervall(1, true);
                    if (sendMultiMsgCallback != null) {
                        sendMultiMsgCallback.onFailed(null);
                    }
                }

            }
        } catch (Exception e) {
            Tools.addDebuglog("group chat sendRevokeMultiChatMsg after Exception=" + e.getMessage() + ",message=" + message.toXML() + " ,newtInfo=" + Tools.getNetworkInfo(), "AnalysisChatLog1.txt");
            Debuglog.i("AnalysisChatLog", "group chat sendRevokeMultiChatMsg after Exception=" + e.getMessage() + ",message=" + message.toXML() + " ,newtInfo=" + Tools.getNetworkInfo());
            if (collector != null) {
                collector.cancel();
            }
            if (sendMultiMsgCallback != null) {
                sendMultiMsgCallback.onFailed(e.getMessage());
            }
        }
    }

    /**
     * Builds one list with a world section, then a country section, each behind a header row, then
     * the private rooms with no header. Each section is sorted by the lowercased pinyin of its
     * display name.
     */
    public List<CallCenterRoomBean> getCallcenterList(Context context){
        List<CallCenterRoomBean> groupChatList = new ArrayList<>();
        List<CallCenterRoomBean> worldGroupList = getInstance().getWorldCallcenter();
        // Only a list with more than one room is added, so a single-room list is left out along
        // with its header. Header rows carry the resource id R.string.title as their type, which
        // marks them apart from real rooms.
        if (worldGroupList != null && worldGroupList.size() > 1) {
            Collections.sort(worldGroupList, new Comparator<CallCenterRoomBean>() {
                public int compare(CallCenterRoomBean bean1, CallCenterRoomBean bean2) {
                    return Tools.getPinYin(bean1.getShowRoomName()).toLowerCase().compareTo(Tools.getPinYin(bean2.getShowRoomName()).toLowerCase());
                }
            });
            CallCenterRoomBean worldGroupTitle = new CallCenterRoomBean();
            worldGroupTitle.setCallcenterType(R.string.title);
            worldGroupTitle.setCallcenterName(context.getString(R.string.sWorldGroup));
            worldGroupList.add(0, worldGroupTitle);
            groupChatList.addAll(worldGroupList);
        }
        // The country code comes from CTopWnd.GetCountryISO3CodeByCarPosition, so the section
        // follows the car's position.
        List<CallCenterRoomBean> countryChatList = getInstance().getCountryCallcenter(CTopWnd.GetCountryISO3CodeByCarPosition());
        if (countryChatList != null && countryChatList.size() > 1) {
            Collections.sort(countryChatList, new Comparator<CallCenterRoomBean>() {
                public int compare(CallCenterRoomBean bean1, CallCenterRoomBean bean2) {
                    return Tools.getPinYin(bean1.getShowRoomName()).toLowerCase().compareTo(Tools.getPinYin(bean2.getShowRoomName()).toLowerCase());
                }
            });
            CallCenterRoomBean countryGroupTitle = new CallCenterRoomBean();
            countryGroupTitle.setCallcenterType(R.string.title);
            countryGroupTitle.setCallcenterName(context.getString(R.string.sCountryGroup));
            countryChatList.add(0, countryGroupTitle);
            groupChatList.addAll(countryChatList);
        }
        // Private rooms come straight from the server on each call, bypassing the cache that
        // getPrivateCallcenter keeps.
        List<CallCenterRoomBean> privateCallcenter = getInstance().getPrivateCallCenterInfo();
        if (privateCallcenter != null && privateCallcenter.size() > 1) {
            Collections.sort(privateCallcenter, new Comparator<CallCenterRoomBean>() {
                public int compare(CallCenterRoomBean bean1, CallCenterRoomBean bean2) {
                    return Tools.getPinYin(bean1.getShowRoomName()).toLowerCase().compareTo(Tools.getPinYin(bean2.getShowRoomName()).toLowerCase());
                }
            });
            groupChatList.addAll(privateCallcenter);
        }
        return groupChatList;
    }

    public CallCenterRoomBean getPoiCallcenterInfoByPoiId(String poiId){
        // The request JSON is built with JSONObject, so the POI id is quoted and escaped by the
        // library. Any exception, including a JSONException from put, lands in the outer catch and
        // gives null.
        try {
            if (XmppTools.isConnected()) {
                final JSONObject jsonObject = new JSONObject();
                jsonObject.put("poiId",poiId);
                IQ iq = new IQ() {

                    @Override
                    public String getChildElementXML() {
                        StringBuffer mBuilder = new StringBuffer();
                        mBuilder.append("<data");
                        mBuilder.append(" xmlns=\"org.jingcailvtu.callcenter.iq\" action=\"getIdByPOI\">");
                        mBuilder.append(jsonObject.toString());
                        mBuilder.append("</data>");
                        return mBuilder.toString();
                    }
                };
                iq.setType(IQ.Type.SET);
                iq.setFrom(SynoriaApplication.xmppConnection.getUser());
                PacketCollector collector = SynoriaApplication.xmppConnection.createPacketCollector(new PacketIDFilter(iq.getPacketID()));
                SynoriaApplication.xmppConnection.sendPacket(iq);
                IQ collectorIq = (IQ) collector.nextResult(SmackConfiguration.getPacketReplyTimeout());
                collector.cancel();
                if (collectorIq != null) {
                    if (collectorIq.getError() != null) {
                        Tools.showToast(R.string.sAlertNetError);
                    } else {
                        String jsonStr = (String) collectorIq.getProperty("jsonStr");
                        Debuglog.i("callcenter", "getPoiCallcenterInfoByPoiId=" + jsonStr);
                        if (!TextUtils.isEmpty(jsonStr)) {
                            try {
                                CallCenterRoomBean callCenterRoomBean = new CallCenterRoomBean();
                                JSONObject jsonObject1 = new JSONObject(jsonStr);
                                // Fields are read one by one with opt defaults, so a missing
                                // callcenterID gives 0 and a missing name gives "".
                                callCenterRoomBean.setCallcenterID(jsonObject1.optLong("callcenterID"));
                                callCenterRoomBean.setCallcenterJID(jsonObject1.optString("callcenterJID"));
                                callCenterRoomBean.setCallcenterType(jsonObject1.optInt("callcenterType"));
                                callCenterRoomBean.setCallcenterName(jsonObject1.optString("callcenterName"));
                                callCenterRoomBean.setCallcenterImgurl(jsonObject1.optString("callcenterImgurl"));
                                callCenterRoomBean.setUserId(jsonObject1.optString("userid"));
                                callCenterRoomBean.setCallcenterRole(jsonObject1.optInt("callcenterRole"));
                                return callCenterRoomBean;
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                    }
                }
            }
        }catch (Exception e){
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Called from the background thread that sendRecallMsg starts, not from the main thread.
     */
    public interface RecallCallBack {
        void recallSuccess();

        void recallFailed();
    }

    /**
     * Called from the worker thread that the private sendRealTimeLocation starts.
     */
    public interface RealTimeLocationCallBack {
        void sendLocationSuccess();

        void sendLocationFailure();
    }
}
