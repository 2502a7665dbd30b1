/*
 * Sends, stores, resends and shares chat messages, keeping a local message table and conversation
 * list in step with a chat server and with S3 uploads. Most senders build a local BaseChatMsgBean
 * and a wire BaseMessage that share a client id and creation time. They insert the bean so it
 * shows at once, touch the conversation, then call sendMsg, whose callback writes the server id
 * and sendStatus 1 on success or sendStatus 2 on error codes 11 and 12. Media messages upload
 * first and rewrite the message content with the remote URLs before posting. History from the
 * server is parsed into the same table, skipping client ids already stored, and reSendMsgs replays
 * the rows ImDb.getAllSendingMsgList returns, dispatching each by message type.
 */
package com.synoria.im.baseutil;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.MediaMetadataRetriever;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;

import com.amazonaws.mobileconnectors.s3.transferutility.TransferObserver;
import com.amazonaws.mobileconnectors.s3.transferutility.TransferState;
import com.common.utils.tools.CommonAmazonS3Util;
import com.synoria.chat.logic.ChatLogic;
import com.synoria.chat.utils.BitmapTools;
import com.synoria.im.activity.ImCreateGroupActivity;
import com.synoria.im.dbutil.ImDb;
import com.synoria.im.tablebean.BaseChatMsgBean;
import com.synoria.im.tablebean.ConversationBean;
import com.synoria.im.util.ChatHttpImp;
import com.synoria.map.MapActivity;
import com.synoria.map.bean.ImageItem;
import com.synoria.taxi.logic.PositionLogic;
import com.synoria.utils.Constant;
import com.synoria.utils.DateUtils;
import com.synoria.utils.Debuglog;
import com.synoria.utils.SynoriaApplication;
import com.synoria.utils.FileUtils;
import com.synoria.utils.SettingUtil;
import com.synoria.utils.Tools;
import com.synoria.views.ShareAppDialog;
import com.facebook.fresco.helper.ImageLoader;
import com.facebook.fresco.helper.listener.IResult;
import com.google.gson.Gson;
import com.login.R;

import java.io.File;
import java.io.IOException;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BaseChatMsgBeanUtil implements Serializable {
    private List<BaseChatMsgBean> obj;

    /**
     * Single shared instance, created lazily by getInstance; it is public and non-final, so other
     * code can also assign it directly.
     */
    public static BaseChatMsgBeanUtil instance;

    /**
     * Double-checked creation: the unlocked null test skips the lock once the instance exists, and
     * the second test inside the lock stops two threads that both saw null from each creating an
     * instance.
     */
    public static BaseChatMsgBeanUtil getInstance() {
        if (instance == null) {
            synchronized (BaseChatMsgBeanUtil.class) {
                if (instance == null) {
                    instance = new BaseChatMsgBeanUtil();
                }
            }
        }
        return instance;
    }

    public List<BaseChatMsgBean> getObj() {
        return obj;
    }

    public void setObj(List<BaseChatMsgBean> obj) {
        this.obj = obj;
    }

    /**
     * Shared pool for the blocking upload tasks (sendVoice, sendMsgVideoBlocking,
     * sendMsgVoiceBlocking). Because the work queue is an unbounded LinkedBlockingQueue, the pool
     * never grows past its five core threads, so at most five uploads run at once and the rest
     * wait in submission order; the maximum size and the 60-second keep-alive never come into
     * play.
     */
    public static ThreadPoolExecutor fixedThreadExecutor = new ThreadPoolExecutor(5, Integer.MAX_VALUE, 60L, TimeUnit.SECONDS, new LinkedBlockingQueue<Runnable>());

    /**
     * Outcome of one post through sendMsg: onSuccess receives the content that was posted and the
     * server's message id, onError the server's error code, onFailed the raw reply that could not
     * be parsed as JSON.
     */
    public interface SendMsgCallback {
        void onSuccess(String content, String serverMessageID);

        void onError(int errorCode);

        void onFailed(Object obj);

    }

    /**
     * Returns up to maxCount messages for a room, filling the local table from the server when
     * needed. loadMode 0 reads by offset and, only if that is empty, fetches history inline and
     * rereads by time from timeOrOffset; a non-empty local result is returned at once while a
     * background fetch stores history for later reads. A positive loadMode always fetches inline
     * before reading by time; a negative one reads the table only. The result is null when the
     * table returns null.
     */
    public List<BaseChatMsgBean> getMsgRecords(long roomID, int cType, int loadMode, int maxCount, long timeOrOffset) {
        List<BaseChatMsgBean> baseChatMsgBeans;
        if (loadMode == 0) {
            baseChatMsgBeans = ImDb.getChatRecordListByOffset(roomID, cType, loadMode, maxCount);
            if (baseChatMsgBeans == null || baseChatMsgBeans.size() == 0) {
                // The overload without a callback hands back the reply body directly, so
                // parseHistory has stored the records before the table is read again.
                String result = ChatHttpImp.getHistoryMsg(roomID, cType, loadMode, maxCount);
                if (!TextUtils.isEmpty(result)) {
                    parseHistory(result);
                    // The reread switches to the time-based query with timeOrOffset, although the
                    // first read was by offset.
                    baseChatMsgBeans = ImDb.getChatRecordListByTime(roomID, cType, timeOrOffset, maxCount);
                }
            } else {
                // Local rows exist, so the refresh runs in the background; rows it stores show up
                // only on a later call, and a failed refresh is ignored.
                ChatHttpImp.getHistoryMsg(roomID, cType, loadMode, maxCount, new ChatHttpImp.ChatCallback() {
                    @Override
                    public void onSuccess(Object obj, boolean isSuccess) {
                        if (isSuccess && obj != null) {
                            parseHistory((String) obj);
                        }
                    }

                    @Override
                    public void onFailure(Exception e, String msg) {

                    }
                });
            }
        } else {
            if (loadMode > 0) {
                String result = ChatHttpImp.getHistoryMsg(roomID, cType, loadMode, maxCount);
                if (!TextUtils.isEmpty(result)) {
                    parseHistory(result);
                }
            }
            // A negative loadMode reaches this read with no server call at all.
            baseChatMsgBeans = ImDb.getChatRecordListByTime(roomID, cType, timeOrOffset, maxCount);
        }
        if (baseChatMsgBeans != null && baseChatMsgBeans.size() > 0) {
            // Flips the order the table returned before handing the list back; an empty or null
            // list is left as it is.
            Collections.reverse(baseChatMsgBeans);
        }
        return baseChatMsgBeans;
    }


    /**
     * Parses a JSON array of server records, storing each through parseOneRecord unless its client
     * id is already in the table. Returns every parsed bean, including ones that were already
     * stored, or null when the string is empty, is not a JSON array, or the array is empty.
     */
    public List<BaseChatMsgBean> parseHistory(String result) {
        List<BaseChatMsgBean> baseChatMsgBeans = null;
        JSONArray jsonArray = null;
        try {
            if (!TextUtils.isEmpty(result)) {
                jsonArray = new JSONArray(result);
                if (jsonArray.length() > 0) {
                    baseChatMsgBeans = new ArrayList<>();
                    int size = jsonArray.length();
                    for (int i = 0; i < size; i++) {
                        BaseChatMsgBean baseChatMsgBean = parseOneRecord(jsonArray.optJSONObject(i));
                        if (baseChatMsgBean != null) {
                            baseChatMsgBeans.add(baseChatMsgBean);
                        }
                    }
                }
            }
        } catch (JSONException e) {
            // Parse errors are only logged, and the method then returns null.
            e.printStackTrace();
        }
        return baseChatMsgBeans;
    }

    /**
     * 1:from@self 2:self@conv 3:self@group
     */
    private BaseChatMsgBean parseOneRecord(JSONObject oneItemJson) {
        // The raw ids are read before Gson maps the record, so the swap below can use the server's
        // original sender and receiver.
        long fromId = oneItemJson.optLong("fromId");
        long toId = oneItemJson.optLong("toId");
        int cType = oneItemJson.optInt("ctype");
        Gson gson = new Gson();
        BaseChatMsgBean baseChatMsgBean = gson.fromJson(oneItemJson.toString(), BaseChatMsgBean.class);
        // Gson fills every matching field, then these flags override whatever the record carried:
        // anything loaded from the server counts as delivered and read.
        baseChatMsgBean.sendStatus = 1;
        baseChatMsgBean.isReaded = true;
        //发出
        if (baseChatMsgBean.fromId == SettingUtil.getInstance().getUserId()) {
            // A record whose sender is the current user becomes an outgoing row with downLoadMode
            // 1, the same value forwardMsg sets once a send is confirmed.
            baseChatMsgBean.isSend = true;
            //t:1 有
            baseChatMsgBean.downLoadMode = 1;
            //toId是自己的id 1,2
            if (cType == 1) {
                // For private chats (ctype 1) the table keeps the other party in fromId and this
                // user in toId, matching getChatInfoTo, so an own message is flipped. Example:
                // user 7 sends to user 42, the server gives fromId 7 and toId 42, and the row
                // stores fromId 42 and toId 7.
                baseChatMsgBean.fromId = toId;
                baseChatMsgBean.toId = fromId;
            }
        } else {
            //接受
            baseChatMsgBean.isSend = false;
            // Incoming messages loaded from history have voiceReaded set to 1.
            baseChatMsgBean.voiceReaded = 1;
        }
        //入库
        if (!ImDb.isExistMsg(baseChatMsgBean.clientid)) {
            // Insertion is keyed on client id, so fetching the same page again creates no
            // duplicates; the bean is returned either way.
            ImDb.insertChatMsg(baseChatMsgBean);
        }
        return baseChatMsgBean;
    }

    /**
     * Builds the local row for an outgoing message. For ctype 1 the peer goes in fromId and this
     * user in toId; for ctype 2 or 3 this user is the sender and the target the receiver; any
     * other ctype leaves both ids at their defaults. The resend and upload paths read the target
     * back from fromId when ctype is 1 and from toId otherwise, so these slots must keep this
     * layout.
     */
    public BaseChatMsgBean getChatInfoTo(long to, int ctype, String content, int type, long visitorID) {
        BaseChatMsgBean baseChatMsgBean = new BaseChatMsgBean();
        if (ctype == 1) {
            baseChatMsgBean.fromId = to;
            baseChatMsgBean.toId = SettingUtil.getInstance().getUserId();
        } else if (ctype == 2 || ctype == 3) {
            baseChatMsgBean.fromId = SettingUtil.getInstance().getUserId();
            baseChatMsgBean.toId = to;
        }
        // selfId records which account owns the row, the same value updateSession stores on
        // conversations.
        baseChatMsgBean.selfId = SettingUtil.getInstance().getUserId();
        baseChatMsgBean.type = type;
        baseChatMsgBean.isSend = true;
        baseChatMsgBean.content = content;
        baseChatMsgBean.ctype = ctype;
        baseChatMsgBean.visitorId = visitorID;
        return baseChatMsgBean;
    }

    /**
     * Builds the wire message; callers read its client id straight after and copy it onto the
     * local row, which ties the two together for deduplication and resend.
     */
    private BaseMessage getMessageBean(long to, int ctype, int type, String content, long visitorID) {
        BaseMessage baseMessage = new BaseMessage();
        baseMessage.setContent(content);
        baseMessage.setTo(to);
        baseMessage.setCtype(ctype);
        baseMessage.setType(type);
        baseMessage.setVisitorId(visitorID);
        return baseMessage;
    }

    /**
     * Inserts or touches the conversation for the pair (rid, ctype), with uptime as its latest
     * activity time and the current user as owner.
     */
    public void updateSession(long rid, int ctype, long uptime) {
        ConversationBean conv1 = new ConversationBean();
        conv1.ctype = ctype;
        conv1.rid = rid;
        conv1.uptime = uptime;
        conv1.selfId = SettingUtil.getInstance().getUserId();
        if (!ImDb.isExistConversion(rid, ctype)) {
            ImDb.insertConversation(conv1);
        } else {
            ImDb.updateConversationTime(conv1);
        }
    }

    /**
     * Posts the message and reports back through the callback. onSuccess fires only when the reply
     * holds an "obj" with an "id"; a success reply without "obj" produces no callback at all. A
     * server-side error reports the reply's "code" through onError. onFailed is called when the
     * reply cannot be parsed.
     */
    public void sendMsg(BaseMessage baseMessage, SendMsgCallback resultSendMsg) {
        ChatHttpImp.sendMsg(baseMessage, new ChatHttpImp.ChatCallback() {
            @Override
            public void onSuccess(Object object, boolean isSuccess) {
                String result = (String) object;
                JSONObject jsonObject = null;
                try {
                    // A reply that is not JSON ends here with onFailed, before the success flag is
                    // looked at.
                    jsonObject = new JSONObject(result);
                } catch (JSONException e) {
                    e.printStackTrace();
                    if (resultSendMsg != null) {
                        resultSendMsg.onFailed(object);
                    }
                    return;
                }
                if (isSuccess) {
                    String serverMessageID;
                    // The server id is read from obj.id; if obj exists but has no id, optString
                    // passes an empty string to onSuccess.
                    JSONObject jsonObjectID = jsonObject.optJSONObject("obj");
                    if (jsonObjectID != null) {
                        serverMessageID = jsonObjectID.optString("id");
                        if (resultSendMsg != null) {
                            resultSendMsg.onSuccess(baseMessage.getContent(), serverMessageID);
                        }
                    }
                } else {
                    resultSendMsg.onError(jsonObject.optInt("code"));
                }
            }

            @Override
            public void onFailure(Exception e, String msg) {
                // Transport failure: the same message and callback are posted again straight away
                // for as long as a network connection is reported; with no connection the failure
                // ends here and the callback is never called.
                if (Tools.isNetworkConnected()) {
                    sendMsg(baseMessage, resultSendMsg);
                }
            }
        });
    }

    /**
     * 发送文字消息
     */
    public void sendMsgText(BaseMessage baseMessage) {
        // Sends a caller-built message: its target, ctype, content, type and visitor id are copied
        // into the local row, and both get the same creation time.
        long ct = DateUtils.getCurrTime();
        final BaseChatMsgBean chatMsgBean = getChatInfoTo(baseMessage.getTo(), baseMessage.getCtype(), baseMessage.getContent(), baseMessage.getType(), baseMessage.getVisitorId());
        chatMsgBean.ct = ct;
        baseMessage.setcTime(ct);
        chatMsgBean.clientid = baseMessage.getClientid();
        // The row is inserted before the network call so it appears immediately; the returned key
        // lets later updates find it.
        chatMsgBean.key = ImDb.insertChatMsg(chatMsgBean);
        updateSession(baseMessage.getTo(), baseMessage.getCtype(), ct);
        // The callbacks change the same bean instance that was inserted and then write it back to
        // the table.
        sendMsg(baseMessage, new SendMsgCallback() {
            @Override
            public void onSuccess(String content, String id) {
                chatMsgBean.id = id;
                chatMsgBean.sendStatus = 1;
                ImDb.updateChatMsg(chatMsgBean);
            }

            @Override
            public void onFailed(Object obj) {

            }

            @Override
            public void onError(int errorCode) {
                // Only codes 11 and 12 mark the row failed (sendStatus 2); other codes and
                // unparseable replies leave the row as it was.
                if (errorCode == 12 || errorCode == 11) {
                    chatMsgBean.sendStatus = 2;
                    ImDb.updateChatMsg(chatMsgBean);
                }
            }
        });
    }

    /**
     * 发送文字消息
     */
    public void sendMsgText(long to, int ctype, String content, long visitorID) {
        // Same store-then-send flow as the overload above, but the wire message is built here with
        // type 1.
        long ct = DateUtils.getCurrTime();
        final BaseChatMsgBean chatMsgBean = getChatInfoTo(to, ctype, content, 1, visitorID);
        chatMsgBean.ct = ct;
        BaseMessage baseMessage = getMessageBean(to, ctype, 1, content, visitorID);
        baseMessage.setcTime(ct);
        chatMsgBean.clientid = baseMessage.getClientid();
        chatMsgBean.key = ImDb.insertChatMsg(chatMsgBean);
        updateSession(to, ctype, ct);
        sendMsg(baseMessage, new SendMsgCallback() {
            @Override
            public void onSuccess(String content, String id) {
                chatMsgBean.id = id;
                chatMsgBean.sendStatus = 1;
                ImDb.updateChatMsg(chatMsgBean);
            }

            @Override
            public void onFailed(Object obj) {

            }

            @Override
            public void onError(int errorCode) {
                if (errorCode == 12 || errorCode == 11) {
                    chatMsgBean.sendStatus = 2;
                    ImDb.updateChatMsg(chatMsgBean);
                }
            }
        });
    }

    /**
     * 发送图片
     */
    public void sendMsgImg(long to, int ctype, ImageItem imageItem, long visitorID) {
        Debuglog.i("sendImage", "chatmsg-- sendMsgImgFirst=" + imageItem.toString());
        //第一步把发送消息插入数据库
        long ct = DateUtils.getCurrTime();
        // The row starts as type 2 with empty content; below, the content becomes the image size,
        // and after upload it is replaced by the JSON holding the remote URLs.
        final BaseChatMsgBean chatMsgBean = getChatInfoTo(to, ctype, "", 2, visitorID);

        chatMsgBean.ct = ct;
        BaseMessage baseMessage = getMessageBean(to, ctype, 2, "", visitorID);
        baseMessage.setcTime(ct);
        chatMsgBean.clientid = baseMessage.getClientid();
        //赋值压缩原图路径
        chatMsgBean.mediaNativePath = imageItem.getZipPath();
        // The full-size photo path and size are kept only when the user chose to send it;
        // sendMsgImgSecond then uploads that file instead of the compressed copy.
        if (imageItem.isbSendFullPhoto()) {
            chatMsgBean.fullPhotoPath = imageItem.getSourcePath();
            chatMsgBean.fullPhotoSize = imageItem.getLength();
        }
        //赋值缩略图路径
        chatMsgBean.mediaThumbNativePath = imageItem.getImageThumbPath();
        //赋值宽高
        JSONObject jsonObject = null;
        try {
            // Width and height form the starting content; sendMsgImgSecond reads this JSON back
            // and adds the URL fields to it. If building it fails, the content stays empty.
            jsonObject = new JSONObject();
            jsonObject.put("height", imageItem.getHeight());
            jsonObject.put("width", imageItem.getWidth());
            chatMsgBean.content = jsonObject.toString();
        } catch (JSONException e) {
            e.printStackTrace();
        }
        //将数据出入数据库
        chatMsgBean.key = ImDb.insertChatMsg(chatMsgBean);
        //更新session
        updateSession(to, ctype, ct);
        //发送图片到s3,发送成功后消息入库
        //第二步根据入库返回的key，把bean传到第二阶段
        sendMsgImgSecond(chatMsgBean, baseMessage, new SendMsgCallback() {
            @Override
            public void onSuccess(String content, String id) {
                // The row's content is replaced with the JSON that was actually posted, so it now
                // holds the remote image URLs.
                chatMsgBean.content = content;
                chatMsgBean.id = id;
                chatMsgBean.sendStatus = 1;
                ImDb.updateChatMsg(chatMsgBean);
            }

            @Override
            public void onFailed(Object obj) {

            }

            @Override
            public void onError(int errorCode) {
                if (errorCode == 12 || errorCode == 11) {
                    chatMsgBean.sendStatus = 2;
                    ImDb.updateChatMsg(chatMsgBean);
                }
            }
        });

    }

    /**
     * Uploads the image through the S3 transfer utility and, once the transfer completes, rewrites
     * the message content with the remote URLs and posts it through sendMsg. The transfer id is
     * saved in s3Id so a later resend passes it back in; a non-numeric s3Id throws and the whole
     * call ends without an upload. Transfer errors and states other than COMPLETED produce no
     * callback.
     */
    private void sendMsgImgSecond(final BaseChatMsgBean chatMsgBean, final BaseMessage baseMessage, final SendMsgCallback resultSendMsg) {
        try {
            File file;
            final boolean isFull;
            // The full-size photo takes priority over the compressed copy whenever a path for it
            // is stored.
            if (!TextUtils.isEmpty(chatMsgBean.fullPhotoPath)) {
                file = new File(chatMsgBean.fullPhotoPath);
                isFull = true;
            } else {
                file = new File(chatMsgBean.mediaNativePath);
                isFull = false;
            }
            final String name = file.getName();
            int pos = name.lastIndexOf(".");
            // The extension is whatever follows the last dot, e.g. abc.jpg gives jpg; with no dot,
            // lastIndexOf gives -1 and the whole name is used.
            final String fileType = name.substring(pos + 1, name.length());
            int transId = 0;
            if (!TextUtils.isEmpty(chatMsgBean.s3Id)) {
                transId = Integer.parseInt(chatMsgBean.s3Id);
            }

            Debuglog.i("sendImage", "chatmsg--  sendMsgImgSecond=" + chatMsgBean.toString());

            TransferObserver observer = CommonAmazonS3Util.transferUtilUploadImage(SynoriaApplication.getInstance(), transId, fileType,
                    file, "chat", SettingUtil.getInstance().getUserId(), isFull, new CommonAmazonS3Util.UploadImageListener() {
                        @Override
                        public void uploadSuccess(int id, TransferState newState, String originImagePath, String imageKey) {
                            if (newState == TransferState.COMPLETED) {
                                Log.i("sendImage", "newState == TransferState.COMPLETED");
                                Tools.addSendPiclog("newState == TransferState.COMPLETED");
                                int length = originImagePath.lastIndexOf(".");
                                String imageName;
                                String thumbPath;
                                String fullPhotoPath = "";
                                if (!TextUtils.isEmpty(chatMsgBean.fullPhotoPath)) {
                                    // URL layout for a full-size upload: with originImagePath
                                    // .../imagess/abc.jpg and fileType jpg, the shown image
                                    // becomes .../resized-imagess/abc_1.jpg and the thumbnail
                                    // .../resized-imagess/abc_0.jpg, while the untouched upload
                                    // path goes in originimgUrl. The base comes from the remote
                                    // path, but the extension comes from the local file.
                                    imageName = originImagePath.substring(0, length) + "_1." + fileType;
                                    imageName = imageName.replace("/imagess/", "/resized-imagess/");
                                    thumbPath = originImagePath.substring(0, length) + "_0." + fileType;
                                    thumbPath = thumbPath.replace("/imagess/", "/resized-imagess/");
                                    fullPhotoPath = originImagePath;
                                } else {
                                    // Without a full photo, the uploaded compressed file is shown
                                    // directly, and only the thumbnail points at the resized copy.
                                    imageName = originImagePath;
                                    thumbPath = originImagePath.substring(0, length) + "_0." + fileType;
                                    thumbPath = thumbPath.replace("/imagess/", "/resized-imagess/");
                                }
                                //修改照片消息的content
                                String content = "";
                                try {
                                    // Starts from the width and height JSON stored by sendMsgImg,
                                    // or the row's existing content on resend; content that is not
                                    // JSON ends here and nothing is sent.
                                    JSONObject jsonObject = new JSONObject(chatMsgBean.content);
                                    jsonObject.put("type", "msg_type_img");
                                    jsonObject.put("imgUrl", imageName);
                                    jsonObject.put("thumbUrl", thumbPath);
                                    if (!TextUtils.isEmpty(chatMsgBean.fullPhotoPath)) {
                                        jsonObject.put("originimgUrl", fullPhotoPath);
                                        jsonObject.put("originimgSize", chatMsgBean.fullPhotoSize);
                                    }
                                    content = jsonObject.toString();
                                    // The wire message carries the new content, and sendMsg hands
                                    // it back through onSuccess, which is how callers update the
                                    // row's content.
                                    baseMessage.setContent(content);
                                    Log.i("sendImage", "newState == TransferState.COMPLETED to send xmpp msg");
                                    Tools.addSendPiclog("newState == TransferState.COMPLETED to send xmpp msg");
                                    Debuglog.i("sendImage", "chatmsg--  uploadSuccess=" + jsonObject.toString());

                                    sendMsg(baseMessage, resultSendMsg);
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }

                            }
                        }

                        @Override
                        public void onError(int id, Exception ex) {

                        }
                    });
            //更新数据库，保存s3信息id，重发时复用该传输
            if (observer != null) {
                // Stored as text so that reSendMsgImg can pass the same transfer id back in
                // through transId.
                chatMsgBean.s3Id = "" + observer.getId();
                ImDb.updateChatMsg2(chatMsgBean);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 发送语音
     */
    public void sendMsgVoice(long to, int ctype, long visitorID, final String mediaNativePath, long duration) {
        //1.把语音消息插入到数据库
        long ct = DateUtils.getCurrTime();
        // Locally the row keeps only the duration, e.g. {"duration":12} for 12; the wire content
        // stays empty until sendVoice has the uploaded URL.
        final BaseChatMsgBean chatMsgBean = getChatInfoTo(to, ctype, "{\"duration\":" + duration + "}", 4, visitorID);
        chatMsgBean.ct = ct;
        chatMsgBean.mediaNativePath = mediaNativePath;
        BaseMessage baseMessage = getMessageBean(to, ctype, 4, "", visitorID);
        baseMessage.setcTime(ct);
        chatMsgBean.clientid = baseMessage.getClientid();
        chatMsgBean.key = ImDb.insertChatMsg(chatMsgBean);
        updateSession(to, ctype, ct);
        //发送语音到s3并且发送消息给后台
        sendVoice(baseMessage, mediaNativePath, duration, new SendMsgCallback() {
            @Override
            public void onSuccess(String content, String id) {
                // The row's content becomes the posted JSON, which carries the voice URL.
                chatMsgBean.content = content;
                chatMsgBean.id = id;
                chatMsgBean.sendStatus = 1;
                ImDb.updateChatMsg(chatMsgBean);
            }

            @Override
            public void onFailed(Object obj) {

            }

            @Override
            public void onError(int errorCode) {
                if (errorCode == 12 || errorCode == 11) {
                    chatMsgBean.sendStatus = 2;
                    ImDb.updateChatMsg(chatMsgBean);
                }
            }
        });
    }

    /**
     * Uploads the voice file on the shared pool and posts a msg_type_voice message with the URL
     * and the duration. An empty URL resubmits the same task to the pool, so it keeps retrying
     * until an upload returns a URL; an exception ends the attempt with no callback.
     */
    private void sendVoice(final BaseMessage baseMessage, final String filePath, final long duration, final SendMsgCallback resultSendMsg) {
        fixedThreadExecutor.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    File file = new File(filePath);
                    String url = CommonAmazonS3Util.uploadFile(SynoriaApplication.getInstance(), file, "chat", SettingUtil.getInstance().getUserId());
                    if (!TextUtils.isEmpty(url)) {
                        JSONObject jsonObject = new JSONObject();
                        jsonObject.put("type", "msg_type_voice");
                        jsonObject.put("voiceUrl", url);
                        jsonObject.put("duration", duration);
                        baseMessage.setContent(jsonObject.toString());
                        sendMsg(baseMessage, resultSendMsg);
                    } else {
                        sendVoice(baseMessage, filePath, duration, resultSendMsg);
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Sends an app-share message (type 10) with the caller's content unchanged, using the same
     * store-then-send flow.
     */
    public void sendShareAppMsg(long to, int ctype, String content, long visitorID) {
        long ct = DateUtils.getCurrTime();
        final BaseChatMsgBean chatMsgBean = getChatInfoTo(to, ctype, content, 10, visitorID);
        chatMsgBean.ct = ct;
        BaseMessage baseMessage = getMessageBean(to, ctype, 10, content, visitorID);
        baseMessage.setcTime(ct);
        chatMsgBean.clientid = baseMessage.getClientid();
        ImDb.insertChatMsg(chatMsgBean);
        updateSession(to, ctype, ct);
        sendMsg(baseMessage, new SendMsgCallback() {
            @Override
            public void onSuccess(String content, String id) {
                chatMsgBean.id = id;
                chatMsgBean.sendStatus = 1;
                ImDb.updateChatMsg(chatMsgBean);
            }

            @Override
            public void onFailed(Object obj) {

            }

            @Override
            public void onError(int errorCode) {
                if (errorCode == 12 || errorCode == 11) {
                    chatMsgBean.sendStatus = 2;
                    ImDb.updateChatMsg(chatMsgBean);
                }
            }
        });
    }


    /**
     * Starts or stops live location sharing with a chat, then announces the action to the chat as
     * a type 12 message whose content is the action string. On start it records the target and
     * ctype in application-wide fields, adds this user to the shared user list, and opens the map
     * screen unless b is true. On end it cancels the shared timer, empties the user list and
     * resets the target to 0. Any other action string only sends the message. The bean is not
     * inserted here; the callbacks update it and notify realTimeLocationCallBack.
     */
    public void sendRealTimeLocation(Context context, boolean b, long to, int ctype,String action, final ChatLogic.RealTimeLocationCallBack realTimeLocationCallBack) {

        // action must not be null, since equals is called on it.
        if (action.equals("real_time_location_start")) {
            if (Constant.bInitNavSystem)
            {
                PositionLogic.enterChatShareLocation(context);
            }
            SynoriaApplication.realTimeLocId = to;
            SynoriaApplication.realTimeCtype = ctype;
            // The contains check keeps this user id in the list at most once across repeated
            // starts.
            if (!SynoriaApplication.userIds.contains(SettingUtil.getInstance().getUserId())) {
                SynoriaApplication.userIds.add(SettingUtil.getInstance().getUserId());
            }
            if (!b) {
                Intent intent = new Intent(context, MapActivity.class);
                // CLEAR_TOP brings an existing map screen to the front instead of stacking another
                // one; the realtimeloc extra is passed along to it.
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                intent.setAction(Intent.ACTION_MAIN);
                intent.putExtra("realtimeloc",true);
                context.startActivity(intent);
            }
        }

        if (action.equals("real_time_location_end")) {
            // The field is cleared after cancel, so nothing keeps holding the cancelled timer.
            if (SynoriaApplication.timer != null) {
                SynoriaApplication.timer.cancel();
                SynoriaApplication.timer = null;
            }
            if (SynoriaApplication.getInstance().userIds != null) {
                SynoriaApplication.getInstance().userIds.clear();
            }
            SynoriaApplication.realTimeLocId = 0;
            if (Constant.bInitNavSystem)
            {
                PositionLogic.exitChatShareLocation();
            }
        }
        BaseMessage baseMessage = getMessageBean(to, ctype, 12, action, 0);
        long ct = DateUtils.getCurrTime();
        final BaseChatMsgBean chatMsgBean = getChatInfoTo(to, ctype, action, 12, 0);
        chatMsgBean.ct = ct;
        baseMessage.setcTime(ct);
        updateSession(to, ctype, ct);
        sendMsg(baseMessage, new SendMsgCallback() {
            @Override
            public void onSuccess(String content, String id) {
                chatMsgBean.id = id;
                chatMsgBean.sendStatus = 1;
                ImDb.updateChatMsg(chatMsgBean);
                if (realTimeLocationCallBack != null) {
                    realTimeLocationCallBack.sendLocationSuccess();
                }
            }

            @Override
            public void onFailed(Object obj) {
                // Unlike most senders, an unparseable reply resets sendStatus to 0 and reports the
                // failure to the caller.
                chatMsgBean.sendStatus = 0;
                ImDb.updateChatMsg(chatMsgBean);
                if (realTimeLocationCallBack != null) {
                    realTimeLocationCallBack.sendLocationFailure();
                }
            }

            @Override
            public void onError(int errorCode) {
                if (errorCode == 12 || errorCode == 11) {
                    chatMsgBean.sendStatus = 2;
                    ImDb.updateChatMsg(chatMsgBean);
                }
            }
        });

    }

    /**
     * Sends only the start or end announcement, without touching the application's sharing state
     * or opening any screen.
     */
    public void sendRealTimeLocation(long to, int ctype, String action,final ChatLogic.RealTimeLocationCallBack realTimeLocationCallBack) {
        BaseMessage baseMessage = getMessageBean(to, ctype, 12, action, 0);
        long ct = DateUtils.getCurrTime();
        final BaseChatMsgBean chatMsgBean = getChatInfoTo(to, ctype, action, 12, 0);
        chatMsgBean.ct = ct;
        baseMessage.setcTime(ct);
        updateSession(to, ctype, ct);
        sendMsg(baseMessage, new SendMsgCallback() {
            @Override
            public void onSuccess(String content, String id) {
                chatMsgBean.id = id;
                chatMsgBean.sendStatus = 1;
                ImDb.updateChatMsg(chatMsgBean);
                if (realTimeLocationCallBack != null)
                {
                    realTimeLocationCallBack.sendLocationSuccess();
                }
            }

            @Override
            public void onFailed(Object obj) {
                chatMsgBean.sendStatus = 0;
                ImDb.updateChatMsg(chatMsgBean);
                if (realTimeLocationCallBack != null)
                {
                    realTimeLocationCallBack.sendLocationFailure();
                }
            }

            @Override
            public void onError(int errorCode) {
                if (errorCode == 12 || errorCode == 11) {
                    chatMsgBean.sendStatus = 2;
                    ImDb.updateChatMsg(chatMsgBean);
                }
            }
        });
    }

    /**
     * Only records an outgoing file message (type 5) with sendStatus 0 and refreshes the
     * conversation; nothing is uploaded or sent here. The content holds fileSize and fileName when
     * the file exists and is {} otherwise. reSendMsgs skips type 5, and sendMsgFile posts such a
     * row once a file URL is supplied.
     */
    public void sendFile(long to, int ctype, String path, long visitorID) {
        long ct = DateUtils.getCurrTime();
        final BaseChatMsgBean chatMsgBean = getChatInfoTo(to, ctype, "", 5, visitorID);
        chatMsgBean.ct = ct;
        chatMsgBean.mediaNativePath = path;

        JSONObject jsonObject = new JSONObject();
        File file = new File(path);
        if (file.exists()) {
            try {
                jsonObject.put("fileSize", file.length());
                jsonObject.put("fileName", Tools.getFileFormatName(path));
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        chatMsgBean.content = jsonObject.toString();
        BaseMessage baseMessage = getMessageBean(to, ctype, 5, "", visitorID);
        chatMsgBean.clientid = baseMessage.getClientid();
        chatMsgBean.sendStatus = 0;
        chatMsgBean.isSend = true;
        ImDb.insertChatMsg(chatMsgBean);
        updateSession(to, ctype, ct);
    }

    /**
     * 发送图片视频
     */
    public void sendImgOrVideo(List<ImageItem> result, long visitorID, boolean isFreeTrial, long to, int ctype, Context context) {
        // Nothing is stored or sent unless isFreeTrial is true; otherwise a not-allowed toast is
        // shown.
        if (isFreeTrial) {
            for (int i = 0; i < result.size(); i++) {
                // Videos are only stored here (type 3, sendStatus 0, empty videoUrl), without a
                // conversation update; sendMsgVideo posts such a row once a video URL and a
                // first-frame URL are supplied. Images go straight through sendMsgImg.
                if (result.get(i).isVideo()) {
                    final BaseChatMsgBean chatMsgBean = getChatInfoTo(to, ctype, "", 3, visitorID);
                    long ct = DateUtils.getCurrTime();
                    chatMsgBean.ct = ct;
                    String mediaNativePath = result.get(i).getZipPath();
                    long videoDuration = result.get(i).getVideoDuration();
                    if (result.get(i).getVideoThumbPath() == null) {
                        // Without a ready thumbnail, one is cut from the video and saved as a JPEG
                        // at quality 50 in the cache folder under the name thumb_<current
                        // milliseconds>.jpeg.
                        Bitmap bitmap = BitmapTools.getVideoThumbnail(mediaNativePath, 2);
                        String mediaThumbNativePath = Tools.getCachePicPath(context) + "thumb_" + System.currentTimeMillis() + ".jpeg";
                        BitmapTools.compressBitmap2File(bitmap, mediaThumbNativePath, 50);
                        chatMsgBean.mediaThumbNativePath = mediaThumbNativePath;
                    } else {
                        chatMsgBean.mediaThumbNativePath = result.get(i).getVideoThumbPath();
                    }
                    chatMsgBean.mediaNativePath = mediaNativePath;
                    JSONObject jsonObject = new JSONObject();
                    long videoSize = 0;
                    File file = new File(mediaNativePath);
                    if (file.exists()) {
                        // videoSize stays 0 when the file is missing.
                        videoSize = file.length();
                    }
                    try {
                        jsonObject.put("videoDuration", videoDuration);
                        jsonObject.put("videoSize", videoSize);
                        jsonObject.put("videoUrl", "");
                        jsonObject.put("width", result.get(i).getWidth());
                        jsonObject.put("height", result.get(i).getHeight());
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    chatMsgBean.content = jsonObject.toString();
                    BaseMessage baseMessage = getMessageBean(to, ctype, 3, "", visitorID);
                    chatMsgBean.clientid = baseMessage.getClientid();
                    chatMsgBean.sendStatus = 0;
                    ImDb.insertChatMsg(chatMsgBean);
                } else {
                    sendMsgImg(to, ctype, result.get(i), visitorID);
                }
            }
        } else {
            Tools.showToast(R.string.sNotAllowedChat);
        }
    }

    /**
     * Posts a video row that already exists locally, adding the given remote video URL and
     * first-frame URL to its stored content. The target is read back from fromId for private chats
     * and from toId otherwise, and the row's own client id and creation time are reused so the
     * posted message matches the stored row. Any failure, including non-JSON content, is swallowed
     * and the callback is not called.
     */
    public void sendMsgVideo(final BaseChatMsgBean chatMsgBean, String firstFramePath, String videoUrl, final SendMsgCallback callback) {
        try {
            JSONObject jsonObject = new JSONObject(chatMsgBean.content);
            jsonObject.put("type", "msg_type_video");
            jsonObject.put("videoUrl", videoUrl);
            jsonObject.put("firstFrameThumbUrl", firstFramePath);
            long to = 0;
            if (chatMsgBean.ctype == 1) {//私聊
                to = chatMsgBean.fromId;
            } else {//群聊
                to = chatMsgBean.toId;
            }
            BaseMessage baseMessage = getMessageBean(to, chatMsgBean.ctype, 3, jsonObject.toString(), chatMsgBean.visitorId);
            baseMessage.setcTime(chatMsgBean.ct);
            baseMessage.setClientid(chatMsgBean.clientid);
            sendMsg(baseMessage, callback);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Posts a file row that already exists locally; unlike sendMsgVideo, the content is built
     * fresh from the given URL, name and size rather than from the stored content. Target, client
     * id and creation time come from the row, as in sendMsgVideo.
     */
    public void sendMsgFile(final BaseChatMsgBean chatMsgBean, String path, final String fileName, long fileSize, final SendMsgCallback callback) {
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("type", "msg_type_file");
            jsonObject.put("fileUrl", path);
            jsonObject.put("fileName", fileName);
            jsonObject.put("fileSize", fileSize);

            long to = 0;
            if (chatMsgBean.ctype == 1) {//私聊
                to = chatMsgBean.fromId;
            } else {//群聊
                to = chatMsgBean.toId;
            }

            BaseMessage baseMessage = getMessageBean(to, chatMsgBean.ctype, 5, jsonObject.toString(), chatMsgBean.visitorId);
            baseMessage.setcTime(chatMsgBean.ct);
            baseMessage.setClientid(chatMsgBean.clientid);
            sendMsg(baseMessage, callback);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Sends a location-share message (type 8) with the caller's content, following the same
     * store-then-send flow as sendMsgText.
     */
    public void sendSharePoiMsg(long to, int cType, String content, long visitorId) {
        long ct = DateUtils.getCurrTime();
        final BaseChatMsgBean chatMsgBean = getChatInfoTo(to, cType, content, 8, visitorId);
        chatMsgBean.ct = ct;
        BaseMessage baseMessage = getMessageBean(to, cType, 8, content, visitorId);
        chatMsgBean.clientid = baseMessage.getClientid();
        baseMessage.setcTime(ct);
        chatMsgBean.key = ImDb.insertChatMsg(chatMsgBean);
        updateSession(to, cType, ct);
        sendMsg(baseMessage, new SendMsgCallback() {
            @Override
            public void onSuccess(String content, String id) {
                chatMsgBean.id = id;
                chatMsgBean.sendStatus = 1;
                ImDb.updateChatMsg(chatMsgBean);
            }

            @Override
            public void onFailed(Object obj) {

            }

            @Override
            public void onError(int errorCode) {
                if (errorCode == 12 || errorCode == 11) {
                    chatMsgBean.sendStatus = 2;
                    ImDb.updateChatMsg(chatMsgBean);
                }
            }
        });
    }

    /**
     * Generic store-then-send for any type whose content needs no upload; the content is posted
     * unchanged.
     */
    public void sendMsgByType(long to, int cType, int type, String content, long visitorId) {
        long ct = DateUtils.getCurrTime();
        final BaseChatMsgBean chatMsgBean = getChatInfoTo(to, cType, content, type, visitorId);
        chatMsgBean.ct = ct;
        BaseMessage baseMessage = getMessageBean(to, cType, type, content, visitorId);
        chatMsgBean.clientid = baseMessage.getClientid();
        baseMessage.setcTime(ct);
        chatMsgBean.key = ImDb.insertChatMsg(chatMsgBean);
        updateSession(to, cType, ct);
        sendMsg(baseMessage, new SendMsgCallback() {
            @Override
            public void onSuccess(String content, String id) {
                chatMsgBean.id = id;
                chatMsgBean.sendStatus = 1;
                ImDb.updateChatMsg(chatMsgBean);
            }

            @Override
            public void onFailed(Object obj) {

            }

            @Override
            public void onError(int errorCode) {
                if (errorCode == 12 || errorCode == 11) {
                    chatMsgBean.sendStatus = 2;
                    ImDb.updateChatMsg(chatMsgBean);
                }
            }
        });
    }

    /**
     * 转发
     */
    public void forwardMsg(long to, int ctype, Object resourceBeanUtil) {
        // Forwards an existing message to a new target as a fresh outgoing row with its own client
        // id. Type and content are copied unchanged only when the source is a BaseChatMsgBean, and
        // the wire message always carries visitor id 0. Media paths are carried over: a received
        // source gets the remote URLs from its content, and a sent source keeps its local paths.
        long ct = DateUtils.getCurrTime();
        final BaseChatMsgBean chatMsgBean = new BaseChatMsgBean();
        if (ctype == 1) {
            chatMsgBean.fromId = to;
            chatMsgBean.toId = SettingUtil.getInstance().getUserId();
        } else if (ctype == 2 || ctype == 3) {
            chatMsgBean.fromId = SettingUtil.getInstance().getUserId();
            chatMsgBean.toId = to;
        }
        chatMsgBean.selfId = SettingUtil.getInstance().getUserId();
        chatMsgBean.isSend = true;
        chatMsgBean.ctype = ctype;
        chatMsgBean.sendStatus = 0;
        chatMsgBean.ct = ct;
        String mediaNativePath = "";
        String mediaThumbNativePath = "";
        // isSend stays true when the source is not a BaseChatMsgBean, so such a call takes the
        // own-message branch with empty paths.
        boolean isSend = true;
        if (resourceBeanUtil instanceof BaseChatMsgBean) {
            BaseChatMsgBean baseChatMsgBean = (BaseChatMsgBean) resourceBeanUtil;
            chatMsgBean.type = baseChatMsgBean.type;//原样传
            chatMsgBean.content = baseChatMsgBean.content;//原样传
            isSend = baseChatMsgBean.isSend;
            mediaNativePath = baseChatMsgBean.mediaNativePath;
            mediaThumbNativePath = baseChatMsgBean.mediaThumbNativePath;
        }
        updateSession(to, ctype, ct);
        try {
            if (!isSend) {
                try {
                    switch (chatMsgBean.type) {
                        case 3:
                            JSONObject videoJson = new JSONObject(chatMsgBean.content);
                            chatMsgBean.mediaNativePath = videoJson.getString("videoUrl");
                            chatMsgBean.downLoadMode = 1;
                            chatMsgBean.mediaThumbNativePath = videoJson.getString("firstFrameThumbUrl");
                            break;
                        case 2:
                            JSONObject imgJson = new JSONObject(chatMsgBean.content);
                            String imgThumbPath = imgJson.getString("thumbUrl");
                            String imgOriPath = imgJson.getString("imgUrl");
                            chatMsgBean.mediaNativePath = imgOriPath;
                            chatMsgBean.mediaThumbNativePath = imgThumbPath;
                            break;
                        case 5:
                            chatMsgBean.mediaNativePath = mediaNativePath;
                            chatMsgBean.downLoadMode = 1;
                            break;
                        case 4:
                            JSONObject voiceJson = new JSONObject(chatMsgBean.content);
                            chatMsgBean.mediaNativePath = voiceJson.getString("voiceUrl");
                            break;
                        case 8:
                            break;
                        case 14:
                            break;
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            } else {
                if (isSend) {
                    chatMsgBean.downLoadMode = 0;
                    if (resourceBeanUtil instanceof BaseChatMsgBean) {
                        BaseChatMsgBean baseChatMsgBean = (BaseChatMsgBean) resourceBeanUtil;
                        // A sent source that the server confirmed (sendStatus 1) gives the copy
                        // downLoadMode 1; otherwise the copy keeps 0.
                        if (baseChatMsgBean.sendStatus == 1) {
                            chatMsgBean.downLoadMode = 1;
                        }
                    }
                    chatMsgBean.mediaNativePath = mediaNativePath;
                    chatMsgBean.mediaThumbNativePath = mediaThumbNativePath;
                }
            }
            BaseMessage baseMessage = getMessageBean(to, ctype, chatMsgBean.type, chatMsgBean.content, 0);
            baseMessage.setcTime(ct);
            chatMsgBean.clientid = baseMessage.getClientid();
            // The insert comes after the paths are settled, so the stored row already has them.
            chatMsgBean.key = ImDb.insertChatMsg(chatMsgBean);
            chatMsgBean.isSend = true;
            sendMsg(baseMessage, new SendMsgCallback() {
                @Override
                public void onSuccess(String content, String id) {
                    chatMsgBean.id = id;
                    chatMsgBean.downLoadMode = 1;
                    chatMsgBean.sendStatus = 1;
                    ImDb.updateChatMsg(chatMsgBean);
                }

                @Override
                public void onFailed(Object obj) {
                    chatMsgBean.sendStatus = 0;
                    // A forward whose reply cannot be parsed is marked sendStatus 0 with
                    // downLoadMode 2.
                    chatMsgBean.downLoadMode = 2;
                    ImDb.updateChatMsg(chatMsgBean);
                }

                @Override
                public void onError(int errorCode) {
                    if (errorCode == 12 || errorCode == 11) {
                        chatMsgBean.sendStatus = 2;
                        ImDb.updateChatMsg(chatMsgBean);
                    }
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 删除本地一条历史记录 和 服务器上一条历史记录
     */
    public void delHistoryRecord(String serverMessageId, String key, ChatHttpImp.ChatCallback chatCallback) {
        // The local row is removed by server message id first; the server-side delete runs only
        // when key is non-empty, and only that call reports back through chatCallback.
        ImDb.delChatMsgByIdNoRefresh(serverMessageId);
        if (!TextUtils.isEmpty(key)) {
            ChatHttpImp.delMessage(key, chatCallback);
        }
    }


    /**
     * 重发照片
     */
    public void reSendMsgImg(BaseChatMsgBean chatMsgBean) {
        // A row marked failed (2) is reset to 0 both in memory and in the table before retrying,
        // so it shows as sending again.
        if (chatMsgBean.sendStatus == 2) {
            chatMsgBean.sendStatus = 0;
            ImDb.updateMsgState(chatMsgBean.key, 0);
        }
        long to = 0;
        // The target is recovered from the row layout set by getChatInfoTo: fromId for private
        // chats, toId otherwise.
        if (chatMsgBean.ctype == 1) {//私聊
            to = chatMsgBean.fromId;
        } else {//群聊
            to = chatMsgBean.toId;
        }

        String mediaNativePath = chatMsgBean.mediaNativePath;
        BaseMessage baseMessage = getMessageBean(to, chatMsgBean.ctype, chatMsgBean.type, chatMsgBean.content, chatMsgBean.visitorId);
        baseMessage.setcTime(chatMsgBean.ct);
        baseMessage.setClientid(chatMsgBean.clientid);
        //重发接口
        if (!TextUtils.isEmpty(mediaNativePath)) {
            // Final alias so the anonymous callbacks can update the row.
            final BaseChatMsgBean chatMsgBeanTmp = chatMsgBean;
            if (mediaNativePath.contains("http://")) {
                sendMsg(baseMessage, new BaseChatMsgBeanUtil.SendMsgCallback() {
                    @Override
                    public void onSuccess(String content, String id) {
                        chatMsgBeanTmp.sendStatus = 1;
                        chatMsgBeanTmp.id = id;
                        ImDb.updateChatMsg(chatMsgBeanTmp);
                    }

                    @Override
                    public void onFailed(Object obj) {

                    }

                    @Override
                    public void onError(int errorCode) {
                        if (errorCode == 12 || errorCode == 11) {
                            chatMsgBeanTmp.sendStatus = 2;
                            ImDb.updateChatMsg(chatMsgBeanTmp);
                        }
                    }
                });
            } else {
                sendMsgImgSecond(chatMsgBean, baseMessage, new BaseChatMsgBeanUtil.SendMsgCallback() {
                    @Override
                    public void onSuccess(String content, String id) {
                        chatMsgBeanTmp.content = content;
                        chatMsgBeanTmp.id = id;
                        chatMsgBeanTmp.sendStatus = 1;
                        ImDb.updateChatMsg(chatMsgBeanTmp);
                    }

                    @Override
                    public void onFailed(Object obj) {

                    }

                    @Override
                    public void onError(int errorCode) {
                        if (errorCode == 12 || errorCode == 11) {
                            chatMsgBeanTmp.sendStatus = 2;
                            ImDb.updateChatMsg(chatMsgBeanTmp);
                        }
                    }
                });
            }
        }
    }

    /**
     * 重发视频
     */
    public void reSendMsgVideo(BaseChatMsgBean chatMsgBean) {
        if (chatMsgBean.sendStatus == 2) {
            chatMsgBean.sendStatus = 0;
            ImDb.updateMsgState(chatMsgBean.key, 0);
        }
        long to = 0;
        if (chatMsgBean.ctype == 1) {//私聊
            to = chatMsgBean.fromId;
        } else {//群聊
            to = chatMsgBean.toId;
        }
        BaseMessage baseMessage = getMessageBean(to, chatMsgBean.ctype, chatMsgBean.type, chatMsgBean.content, chatMsgBean.visitorId);
        baseMessage.setcTime(chatMsgBean.ct);
        baseMessage.setClientid(chatMsgBean.clientid);
        final BaseChatMsgBean chatMsgBeanTmp = chatMsgBean;
        String mediaNativePath = chatMsgBean.mediaNativePath;
        if (!TextUtils.isEmpty(mediaNativePath)) {
            // Same split as reSendMsgImg: a remote path reposts the content, and a local one
            // uploads the video and its first frame again.
            if (mediaNativePath.contains("http://")) {
                sendMsg(baseMessage, new BaseChatMsgBeanUtil.SendMsgCallback() {
                    @Override
                    public void onSuccess(String content, String id) {
                        chatMsgBeanTmp.sendStatus = 1;
                        chatMsgBeanTmp.id = id;
                        ImDb.updateChatMsg(chatMsgBeanTmp);
                    }

                    @Override
                    public void onFailed(Object obj) {

                    }

                    @Override
                    public void onError(int errorCode) {
                        if (errorCode == 12 || errorCode == 11) {
                            chatMsgBeanTmp.sendStatus = 2;
                            ImDb.updateChatMsg(chatMsgBeanTmp);
                        }
                    }
                });
            } else {
                // Extensions are taken from after the last dot of both paths, e.g. clip.mp4 gives
                // mp4 and frame.jpeg gives jpeg; they become part of the upload map keys.
                String mediaVideoType = mediaNativePath.substring(mediaNativePath.lastIndexOf(".") + 1, mediaNativePath.length());
                String mediaThumbNativePath = chatMsgBean.mediaThumbNativePath;
                String mediaImageType = mediaThumbNativePath.substring(mediaThumbNativePath.lastIndexOf(".") + 1, mediaThumbNativePath.length());
                sendMsgVideoBlocking(mediaVideoType, mediaNativePath, mediaImageType, mediaThumbNativePath, baseMessage, new BaseChatMsgBeanUtil.SendMsgCallback() {
                    @Override
                    public void onSuccess(String content, String id) {
                        chatMsgBeanTmp.content = content;
                        chatMsgBeanTmp.id = id;
                        chatMsgBeanTmp.sendStatus = 1;
                        ImDb.updateChatMsg(chatMsgBeanTmp);
                    }

                    @Override
                    public void onFailed(Object obj) {

                    }

                    @Override
                    public void onError(int errorCode) {
                        if (errorCode == 12 || errorCode == 11) {
                            chatMsgBeanTmp.sendStatus = 2;
                            ImDb.updateChatMsg(chatMsgBeanTmp);
                        }
                    }
                });
            }
        }
    }

    /**
     * 阻塞线程 等待上传视频
     */
    private void sendMsgVideoBlocking(final String mediaVideoType, final String mediaNativePath, final String mediaImageType, final String mediaThumbNativePath, final BaseMessage baseMessage, final BaseChatMsgBeanUtil.SendMsgCallback callback) {
        // Runs on the shared pool. It uploads the video and its first-frame image together, then
        // posts a msg_type_video message with both URLs plus duration, size and thumbnail size,
        // all as strings.
        fixedThreadExecutor.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    Map<String, File> map = new HashMap<>();
                    File videoFile = new File(mediaNativePath);
                    long videoSize = videoFile.length();
                    // Keys carry the extension, e.g. videoPath.mp4 and firstFrameImgPath.jpeg, and
                    // the same keys are used to read the URLs back.
                    map.put("videoPath." + mediaVideoType, videoFile);
                    File firstFrameTmp = new File(mediaThumbNativePath);
                    map.put("firstFrameImgPath." + mediaImageType, firstFrameTmp);

                    Map<String, String> transFiles = CommonAmazonS3Util.uploadFiles(SynoriaApplication.getInstance(), map, "chat", SettingUtil.getInstance().getUserId());
                    //若其中失败，则重传
                    if (transFiles == null || transFiles.size() != 2) {
                        // Unless exactly two URLs come back, the whole task is resubmitted to the
                        // pool with the same arguments, so it retries until both files upload.
                        sendMsgVideoBlocking(mediaVideoType, mediaNativePath, mediaImageType, mediaThumbNativePath, baseMessage, callback);
                    } else {
                        JSONObject jsonObject = new JSONObject();
                        jsonObject.put("type", "msg_type_video");
                        jsonObject.put("videoUrl", transFiles.get("videoPath." + mediaVideoType));
                        jsonObject.put("firstFrameThumbUrl", transFiles.get("firstFrameImgPath." + mediaImageType));

                        // Metadata is best effort: a failure here skips the remaining fields, but
                        // the message is still sent with both URLs, and the retriever is released
                        // either way.
                        MediaMetadataRetriever retr = new MediaMetadataRetriever();
                        try {
                            if (mediaNativePath != null) {
                                retr.setDataSource(mediaNativePath);
                            }
                            // Duration is the retriever's METADATA_KEY_DURATION value, a
                            // millisecond count given as a string.
                            String duration = retr.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
                            int thumbWidth = 0;
                            int thumbHeight = 0;
                            File firstFrameFile = new File(mediaThumbNativePath);
                            if (firstFrameFile.exists()) {
                                BitmapFactory.Options opts = new BitmapFactory.Options();
                                // The whole first frame is decoded only to read its width and
                                // height; a missing file leaves both at 0.
                                Bitmap bmp = BitmapFactory.decodeFile(mediaThumbNativePath, opts);
                                thumbWidth = bmp.getWidth();
                                thumbHeight = bmp.getHeight();
                            }
                            jsonObject.put("videoDuration", duration + "");
                            jsonObject.put("videoSize", videoSize + "");
                            jsonObject.put("thumbWidth", thumbWidth + "");
                            jsonObject.put("thumbHeight", thumbHeight + "");
                        } catch (Exception e) {
                        } finally {
                            retr.release();
                        }
                        baseMessage.setContent(jsonObject.toString());
                        sendMsg(baseMessage, callback);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * 重发语音
     */
    public void reSendMsgVoice(BaseChatMsgBean chatMsgBean) {
        if (chatMsgBean.sendStatus == 2) {
            chatMsgBean.sendStatus = 0;
            ImDb.updateMsgState(chatMsgBean.key, 0);
        }
        long to = 0;
        if (chatMsgBean.ctype == 1) {//私聊
            to = chatMsgBean.fromId;
        } else {//群聊
            to = chatMsgBean.toId;
        }
        BaseMessage baseMessage = getMessageBean(to, chatMsgBean.ctype, chatMsgBean.type, chatMsgBean.content, chatMsgBean.visitorId);
        baseMessage.setcTime(chatMsgBean.ct);
        baseMessage.setClientid(chatMsgBean.clientid);
        final BaseChatMsgBean chatMsgBeanTmp = chatMsgBean;
        String mediaNativePath = chatMsgBean.mediaNativePath;
        if (!TextUtils.isEmpty(mediaNativePath)) {
            // A remote path reposts the stored content; a local one uploads the voice file again
            // through sendMsgVoiceBlocking.
            if (mediaNativePath.contains("http://")) {
                sendMsg(baseMessage, new BaseChatMsgBeanUtil.SendMsgCallback() {
                    @Override
                    public void onSuccess(String content, String id) {
                        chatMsgBeanTmp.sendStatus = 1;
                        chatMsgBeanTmp.id = id;
                        ImDb.updateChatMsg(chatMsgBeanTmp);
                    }

                    @Override
                    public void onFailed(Object obj) {

                    }

                    @Override
                    public void onError(int errorCode) {
                        if (errorCode == 12 || errorCode == 11) {
                            chatMsgBeanTmp.sendStatus = 2;
                            ImDb.updateChatMsg(chatMsgBeanTmp);
                        }
                    }
                });
            } else {
                String content = chatMsgBean.content;
                JSONObject jsonObject = null;
                try {
                    jsonObject = new JSONObject(content);
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                // The duration is recovered from the row's local content, e.g. {"duration":12}
                // gives 12, and goes into the new message.
                long duration = jsonObject.optLong("duration");

                sendMsgVoiceBlocking(mediaNativePath, duration, baseMessage, new BaseChatMsgBeanUtil.SendMsgCallback() {
                    @Override
                    public void onSuccess(String content, String id) {
                        chatMsgBeanTmp.sendStatus = 1;
                        chatMsgBeanTmp.id = id;
                        ImDb.updateChatMsg(chatMsgBeanTmp);
                    }

                    @Override
                    public void onFailed(Object obj) {

                    }

                    @Override
                    public void onError(int errorCode) {
                        if (errorCode == 12 || errorCode == 11) {
                            chatMsgBeanTmp.sendStatus = 2;
                            ImDb.updateChatMsg(chatMsgBeanTmp);
                        }
                    }
                });

            }
        }
    }

    /**
     * 阻塞线程 等待上传语音
     */
    private void sendMsgVoiceBlocking(final String mediaNativePath, final long duration, final BaseMessage baseMessage, final BaseChatMsgBeanUtil.SendMsgCallback callback) {
        // Same upload-then-send loop as sendVoice, used by the resend path.
        fixedThreadExecutor.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    File file = new File(mediaNativePath);
                    String url = CommonAmazonS3Util.uploadFile(SynoriaApplication.getInstance(), file, "chat", SettingUtil.getInstance().getUserId());
                    if (!TextUtils.isEmpty(url)) {
                        JSONObject jsonObject = new JSONObject();
                        jsonObject.put("type", "msg_type_voice");
                        jsonObject.put("voiceUrl", url);
                        jsonObject.put("duration", duration);

                        baseMessage.setContent(jsonObject.toString());
                        sendMsg(baseMessage, callback);
                    } else {
                        sendMsgVoiceBlocking(mediaNativePath, duration, baseMessage, callback);
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Resend for rows without media: posts the stored content, reusing the row's own client id and
     * creation time.
     */
    public void reSendMsg(BaseChatMsgBean chatMsgBean) {
        if (chatMsgBean.sendStatus == 2) {
            chatMsgBean.sendStatus = 0;
            ImDb.updateMsgState(chatMsgBean.key, 0);
        }
        long to = 0;
        if (chatMsgBean.ctype == 1) {//私聊
            to = chatMsgBean.fromId;
        } else {//群聊
            to = chatMsgBean.toId;
        }
        BaseMessage baseMessage = getMessageBean(to, chatMsgBean.ctype, chatMsgBean.type, chatMsgBean.content, chatMsgBean.visitorId);
        baseMessage.setcTime(chatMsgBean.ct);
        baseMessage.setClientid(chatMsgBean.clientid);
        final BaseChatMsgBean chatMsgBeanTmp = chatMsgBean;
        sendMsg(baseMessage, new BaseChatMsgBeanUtil.SendMsgCallback() {
            @Override
            public void onSuccess(String content, String id) {
                chatMsgBeanTmp.sendStatus = 1;
                chatMsgBeanTmp.id = id;
                ImDb.updateChatMsg(chatMsgBeanTmp);
            }

            @Override
            public void onFailed(Object obj) {

            }

            @Override
            public void onError(int errorCode) {
                if (errorCode == 12 || errorCode == 11) {
                    chatMsgBeanTmp.sendStatus = 2;
                    ImDb.updateChatMsg(chatMsgBeanTmp);
                }
            }
        });
    }

    /**
     * Walks the list from ImDb.getAllSendingMsgList and dispatches each row by type: 2, 3 and 4 go
     * through the media resends, 5 is skipped, and every other type is reposted as it is. The lock
     * serialises only the scan and dispatch; the sends and uploads they start finish
     * asynchronously, so a second call can begin before the first call's sends complete.
     */
    public synchronized void reSendMsgs() {
        Debuglog.i("resendmsg", "reSendMsgs");
        List<BaseChatMsgBean> chatMsgBeans = ImDb.getAllSendingMsgList();
        //循环得到未发成功的消息
        if (chatMsgBeans != null && chatMsgBeans.size() > 0) {
            for (final BaseChatMsgBean chatMsgBean : chatMsgBeans) {
                switch (chatMsgBean.type) {
                    case 2:
                        reSendMsgImg(chatMsgBean);
                        break;
                    case 3:
                        reSendMsgVideo(chatMsgBean);
                        break;
                    case 4:
                        reSendMsgVoice(chatMsgBean);
                        break;
                    case 5:
                        //文件消息不在此重发
                        break;
                    /**
                     * 1:文本消息
                     * 2:图片消息
                     * 3:视频消息
                     * 4:语音消息
                     * 5:文件消息
                     * 8:分享定位信息
                     * 10:share app
                     * 12:real time location
                     */
                    default:
                        reSendMsg(chatMsgBean);
                        break;
                }
            }
        }
    }

    /**
     * Opens the share dialog for a message and carries out the chosen target. path is the local
     * media file used for image and video shares. Fields are read from the message's JSON content
     * with optString, so missing keys give empty strings, and non-JSON content such as plain text
     * keeps the defaults.
     */
    public static <T extends Serializable> void shareChatMsgBean(final Context context, final String path, final T chatMsgBean) {

        String contentBody = "";
        String m_strSimpleName = "";
        int type = 0;
        String snapshotID = null;
        String nickName = "";
        String videoUrl = "";
        String imgUrl = "";
        String photoString = "";
        if (chatMsgBean instanceof BaseChatMsgBean) {
            BaseChatMsgBean baseChatMsgBean = (BaseChatMsgBean) chatMsgBean;
            type = baseChatMsgBean.type;
            contentBody = baseChatMsgBean.content;
        }
        try {
            JSONObject jsonObject = new JSONObject(contentBody);
            snapshotID = jsonObject.optString("snapshotId");
            nickName = jsonObject.optString("nickName");
            videoUrl = jsonObject.optString("videoUrl");
            imgUrl = jsonObject.optString("imgUrl");
            photoString = jsonObject.optString("photoString");
            m_strSimpleName = jsonObject.optString("m_strSimpleName");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // This text and the link below are used only for location shares (type 8); the nickname
        // goes into the text and the snapshotId into the link.
        String content = Tools.formateString(R.string.sShareMomentLinkText, "" + nickName);
        String url = "http://www.moments-share.example/moment.html?i=" + snapshotID + "&t=2";
        boolean isFromPoi = type == 8 ? true : false;
        ShareAppDialog shareAppDialog = new ShareAppDialog(context, isFromPoi);
        shareAppDialog.setTitle(context.getString(R.string.sChatForward));
        shareAppDialog.show();
        shareAppDialog.setContactVisable(View.GONE);
        // Copies into final locals so the click listener can capture them.
        final int typeTmp = type;
        final String content1 = contentBody;
        final String imageURL = imgUrl;
        final String shareVideoURL = videoUrl;
        final String shareUrl = photoString;
        final String shareContent = m_strSimpleName;
        final String webUrl = url;
        final String userName = content;
        final ShareAppDialog shareAppDialogTmp = shareAppDialog;
        shareAppDialog.setAppShareDialogClickListener(new ShareAppDialog.AppShareDialogClickListener() {
            @Override
            public void onClick(int id) {
                // Internal forward: opens the contact and group picker with the whole message as
                // the forwardText extra, which is why the message must be Serializable.
                if (id == com.synoria.worldlist.R.id.share_buz_friend) {//转发个人，群
                    Intent intent = new Intent(context, ImCreateGroupActivity.class);
                    intent.putExtra("bForward", true);
                    intent.putExtra("forwardText", (Serializable) chatMsgBean);
                    context.startActivity(intent);
                    shareAppDialogTmp.dismiss();
                } else if (id == com.synoria.worldlist.R.id.share_wx_friend) {//微信好友
                    // For the two external share buttons, the last argument is 0 here and 1 for
                    // the next button. Text is shared as it is, images as a copy, videos by URL
                    // together with the local path, and location shares as a web link with a
                    // thumbnail.
                    if (typeTmp == 1) {//文本
                        Tools.wechatShareText(context, content1, 0);
                    } else if (typeTmp == 2) {//照片
                        if (!TextUtils.isEmpty(path)) {
                            try {
                                // The image is copied into the DCIM folder under the last segment
                                // of its remote URL, e.g. .../abc_1.jpg gives DCIM/abc_1.jpg, and
                                // that copy is shared; without a local path nothing is shared.
                                String verifyPath = Tools.verifyUrl(imageURL);
                                String name = verifyPath.substring(verifyPath.lastIndexOf("/")+1);
                                File desFile = new File(FileUtils.getDCIMPath(), name);
                                com.synoria.worldlist.cityinfo.FileUtils.copyFile(new File(path), desFile);
                                Tools.wechatShareImage(context, desFile.getAbsolutePath(), 0);
                            } catch (IOException e) {
                                e.printStackTrace();
                            }
                        }
                    } else if (typeTmp == 3) {//视频
                        Tools.wechatShareVideo(context, shareVideoURL, path, 0);
                    } else if(typeTmp == 8){
                        // The 50x50 thumbnail loads asynchronously; the dialog is dismissed right
                        // after the load starts, and the share runs when the bitmap arrives.
                        ImageLoader.loadImage(context, shareUrl, 50, 50, new IResult<Bitmap>() {
                            @Override
                            public void onResult(Bitmap result) {
                                Tools.wechatShareWeb(context, 0, webUrl, userName, shareContent, result);
                            }
                        });
                    }
                    shareAppDialogTmp.dismiss();
                } else if (id == com.synoria.worldlist.R.id.share_wx_moment) {//微信朋友圈
                    if (typeTmp == 1) {//文本
                        Tools.wechatShareText(context, content1, 1);
                    } else if (typeTmp == 2) {//照片
                        if (!TextUtils.isEmpty(path)) {
                            try {
                                String verifyPath = Tools.verifyUrl(imageURL);
                                String name = verifyPath.substring(verifyPath.lastIndexOf("/") + 1);
                                File desFile = new File(FileUtils.getDCIMPath(), name);
                                com.synoria.worldlist.cityinfo.FileUtils.copyFile(new File(path), desFile);
                                Tools.wechatShareImage(context, desFile.getAbsolutePath(), 1);
                            } catch (IOException e) {
                                e.printStackTrace();
                            }
                        }
                    } else if (typeTmp == 3) {//视频
                        Tools.wechatShareVideo(context, shareVideoURL, path, 1);
                    } else if(typeTmp == 8){
                        ImageLoader.loadImage(context, shareUrl, 50, 50, new IResult<Bitmap>() {
                            @Override
                            public void onResult(Bitmap result) {
                                Tools.wechatShareWeb(context, 1, webUrl, userName, shareContent, result);
                                shareAppDialogTmp.dismiss();
                            }
                        });
                    }
                    // Dismissed for every external choice, including message types with no share
                    // action.
                    shareAppDialogTmp.dismiss();
                } else if (id == com.synoria.worldlist.R.id.more) {//更多
                    if (typeTmp == 1) {
                        Tools.shareMsg(context, "", "", content1, null);
                    } else if (typeTmp == 2) {
                        // A local image path ending in .0 is first copied to DCIM under the URL's
                        // file name, and that copy is shared; any other path is shared directly.
                        // path must be non-null here.
                        if (path.endsWith(".0")) {
                            try {
                                String verifyPath = Tools.verifyUrl(imageURL);
                                String name = verifyPath.substring(verifyPath.lastIndexOf("/")+1);
                                File desFile = new File(FileUtils.getDCIMPath(), name);
                                com.synoria.worldlist.cityinfo.FileUtils.copyFile(new File(path), desFile);
                                Tools.shareMsg(context, "", "", "", desFile.getAbsolutePath());
                            } catch (IOException e) {
                                e.printStackTrace();
                            }
                        } else {
                            Tools.shareMsg(context, "", "", "", path);
                        }
                    } else if (typeTmp == 3) {
                        Tools.shareVideo(context, "", "", "", path);
                    } else if (typeTmp == 8) {
                        String shareContent = userName + " " + webUrl;
                        // The title is read from the context, so a location share through this
                        // button needs an Activity context.
                        Tools.shareMsg(context, ((Activity) context).getTitle()+"", "", shareContent, null);
                    }
                    shareAppDialogTmp.dismiss();
                } else if (id == R.id.cancel) {
                    shareAppDialogTmp.dismiss();
                }
            }
        });
    }

    /**
     * 插入新接受到的消息
     */
    public void insertAcceptChatMsg(BaseChatMsgBean chatMsgBean) {
        //入库
        if (!ImDb.isExistMsg(chatMsgBean.clientid))
            ImDb.insertChatMsg(chatMsgBean);
    }

    /**
     * 设置群聊消息免打扰
     */
    public void setIsMsgNoDisturb(boolean isMsgNoDisturb, long roomId, ChatHttpImp.ChatCallback chatCallback) {
        // The flag is mapped to the value the server call takes: true sends 1, false sends 2.
        int t = 2;
        if (isMsgNoDisturb) {
            t = 1;
        }
        ChatHttpImp.setGroupNotDisturb(roomId, t, chatCallback);
    }

}
