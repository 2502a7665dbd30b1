/*
 * Runs one-to-one voice and video calls over the chat message channel. It sends and receives call
 * commands (request, accept, hang-up) and WebRTC signaling (offer, answer, candidates, busy), and
 * drives the shared peer connection client in SynoriaApplication.mPeerConnectionClient. The single
 * instance keeps one CallInfo and one Timer across calls. Starting or receiving a call resets
 * CallInfo and arms a 90-second timer that hangs up if the peer has not answered or ICE has not
 * connected. Incoming JSON enters through dealCommandMsg and dealSignalingJsonStr, and hang-ups
 * are stored in ImDb only when no record for that room number exists yet.
 */
package com.synoria.im.baseutil;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.util.Log;

import com.synoria.chat.activitys.CallActivity;
import com.synoria.chat.logic.CallInfo;
import com.synoria.im.dbutil.ImDb;
import com.synoria.im.tablebean.BaseChatMsgBean;
import com.synoria.im.util.ChatHttpImp;
import com.synoria.map.fragments.BaseFragmentActivity;
import com.synoria.utils.Debuglog;
import com.synoria.utils.SynoriaApplication;
import com.synoria.utils.PermissionCallback;
import com.synoria.utils.PermissionDialogUtil;
import com.synoria.utils.SettingUtil;
import com.synoria.utils.Tools;
import com.login.R;

import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.webrtc.IceCandidate;
import org.webrtc.SessionDescription;

public class VoipUtil {
    public static VoipUtil instance;
    /**
     * Holds at most one pending call timeout. Every method that arms a new timer cancels and nulls
     * the old one first, and each timer task clears it after it fires a hang-up.
     */
    private Timer callTimer;
    /**
     * Set from CallInfo.getInstance() when a call is placed or received, and nulled by close().
     * Timer tasks and the accept handler skip their work when it is null.
     */
    private CallInfo callInfo;//记录通话需要临时存储的对象
    private long startCallTime;
    private VoipUtil(){}
    /**
     * Double-checked locking: the outer test avoids taking the lock once the instance exists. The
     * inner test stops two threads that both saw null from each building an instance.
     */
    public static VoipUtil getInstance(){
        if (instance == null){
            synchronized (VoipUtil.class){
                if (instance == null){
                    instance = new VoipUtil();
                }
            }
        }

        return instance;
    }
    /**
     * Sends a signaling payload, already JSON text in content, to toId as a VOIP message.
     * callVoiptype must be non-null because equals is called on it. Video maps to type 7; any
     * other value, including an unknown one, is sent as voice type 6. This path passes false to
     * sendVoipMsg, while sendCommandMsg passes true. The result is only logged, and a failed send
     * is not retried.
     */
    public void sendMediaSignalingIQ(long toId,int ctype,String callVoiptype,String content) {
        BaseMessage baseMessage = new BaseMessage();
        baseMessage.setTo(toId);
        baseMessage.setCtype(ctype);
        baseMessage.setContent(content);
        baseMessage.setcTime(System.currentTimeMillis());
        if (callVoiptype.equals("msg_type_video_call")){
            baseMessage.setType(7);
        }else {
            baseMessage.setType(6);
        }

        Debuglog.i("apprtc", "send jsonString=" + content);
        ChatHttpImp.sendVoipMsg(baseMessage, false, new ChatHttpImp.ChatCallback() {
            @Override
            public void onSuccess(Object object, boolean isfromLongCon) {
                Debuglog.i("apprtc", "send jsonString success=");
            }

            @Override
            public void onFailure(Exception e, String msg) {
                Debuglog.i("apprtc", "send jsonString failed=" + msg);
            }
        });

    }

    /**
     * The outer JSON carries the real signaling object as a string in its content field, so it is
     * parsed twice. The method is synchronized like dealCommandMsg, so the two handlers never run
     * at the same time on this instance. Malformed JSON is printed and the message is dropped.
     */
    public synchronized void dealSignalingJsonStr(String jsonString){
        Debuglog.i("apprtc","dealMediaJsonStr=" + jsonString);
        try {
            JSONObject contentJsonObject = new JSONObject(jsonString);
            String json = contentJsonObject.optString("content");
            JSONObject jsonObject = new JSONObject(json);
            String eventName = jsonObject.optString("signalingType");
            String roomNumber = jsonObject.optString("roomNumber");
            // With no peer connection client there is nothing to apply a signal to, so every event
            // except other_busy is dropped. other_busy passes because its own handler null-checks
            // the client and still has to show the busy toast.
            if (SynoriaApplication.mPeerConnectionClient == null && !"other_busy".equals(eventName)) {
                Debuglog.i("apprtc", "mPeerConnectionClient==null, ignore " + eventName);
                return;
            }
            switch (eventName){
                case "offer"://收到对方的offer
                    Debuglog.i("apprtc", "accpect offer message roomNumber=" + roomNumber);
                    String sdp = jsonObject.optString("sdpDescription");
                    // The offer's room number is stored on the client so that later candidate
                    // messages can be matched against it before the SDP text goes to onStartCall.
                    SynoriaApplication.mPeerConnectionClient.setCurrRoomNumber(roomNumber);
                    SynoriaApplication.mPeerConnectionClient.events.onStartCall(sdp);
                    break;
                case "answer":
                    Debuglog.i("apprtc", "accpect answer message roomNumber=" + roomNumber);
                    // Clears the client's remote-SDP flag before the ANSWER description built from
                    // sdpDescription is applied.
                    SynoriaApplication.mPeerConnectionClient.setRemoteSdpSetSuccefull(false);
                    String sdp1 = jsonObject.optString("sdpDescription");
                    SessionDescription remoteSessionDescription = new SessionDescription(
                            SessionDescription.Type.ANSWER,
                            sdp1
                    );
                    SynoriaApplication.mPeerConnectionClient.setRemoteDescription(remoteSessionDescription);
                    break;
                case "candidate":
                    // Candidates are applied only when their roomNumber equals the room stored by
                    // the offer case. A candidate for any other room is skipped without a log
                    // line.
                    if (SynoriaApplication.mPeerConnectionClient.getCurrRoomNumber().equals(jsonObject.optString("roomNumber"))) {
                        Debuglog.i("apprtc", "accpect candidate message roomNumber=" + roomNumber);
                        // The fields are read with opt methods, so a missing label becomes 0 and
                        // missing strings become empty instead of throwing. toJavaCandidate
                        // behaves differently here.
                        IceCandidate iceCandidate = new IceCandidate(
                                jsonObject.optString("id"),
                                jsonObject.optInt("label"),
                                jsonObject.optString("candidate")
                        );
                        SynoriaApplication.mPeerConnectionClient.addRemoteIceCandidate(iceCandidate);
                    }
                    break;
                case "remove_candidates":
                    Debuglog.i("apprtc", "accpect remove-candidates message roomNumber=" + roomNumber);
                    // getJSONArray throws if candidates is absent, and toJavaCandidate throws on
                    // any incomplete entry. Either failure lands in the JSONException catch, and
                    // nothing from the batch is removed.
                    JSONArray jsonCandidates =  jsonObject.getJSONArray("candidates");
                    IceCandidate[] candidates = new IceCandidate[jsonCandidates.length()];
                    for (int i = 0; i < jsonCandidates.length(); ++i) {
                        candidates[i] = toJavaCandidate(jsonCandidates.getJSONObject(i));
                    }
                    SynoriaApplication.mPeerConnectionClient.removeRemoteIceCandidates(candidates);
                    break;
                case "other_busy":
                    Debuglog.i("apprtc", eventName);
                    // The client is closed in doInBackground, off the main thread, and the busy
                    // toast is shown in onPostExecute on the main thread. Nulling the client makes
                    // the check at the top of this method drop any later signals for that call.
                    new AsyncTask<String, Void, String>() {
                        protected String doInBackground(String... strings) {
                            if (SynoriaApplication.mPeerConnectionClient != null) {
                                SynoriaApplication.mPeerConnectionClient.close();
                                SynoriaApplication.mPeerConnectionClient = null;
                            }
                            return null;
                        }

                        protected void onPostExecute(String result) {
                            super.onPostExecute(result);
                            Tools.showToast(R.string.sChatLineBusy);
                        }
                    }.execute();
                    break;
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Inverse of toJavaCandidate. label is the m-line index, id is the media stream id and
     * candidate is the SDP line. The candidate and remove_candidates cases read these same keys
     * back.
     */
    public JSONObject toJsonCandidate(final IceCandidate candidate) throws JSONException {
        JSONObject json = new JSONObject();
        json.put("label", candidate.sdpMLineIndex);
        json.put("id", candidate.sdpMid);
        json.put("candidate", candidate.sdp);
        return json;
    }
    /**
     * Uses getString and getInt, so any missing key throws JSONException instead of falling back
     * to a default value.
     */
    public IceCandidate toJavaCandidate(JSONObject json) throws JSONException {
        return new IceCandidate(
                json.getString("id"), json.getInt("label"), json.getString("candidate"));
    }

    /**
     * 获取聊天对象的语音聊天消息
     */
    public BaseChatMsgBean getChatInfoTo(long fromUserId, int ctype, boolean isSend, String content,String voiptype,long ct){
        // Builds the local chat record for a call with peer fromUserId. The current user is both
        // toId and selfId, and the record is marked read with sendStatus 1. type becomes 7 for
        // video and 6 for voice, and stays at the bean's default for any other voiptype. Callers
        // set roomNumber, voiptype and isSend afterwards.
        BaseChatMsgBean baseChatMsgBean = new BaseChatMsgBean();
        baseChatMsgBean.fromId = fromUserId;
        baseChatMsgBean.toId = SettingUtil.getInstance().getUserId();
        baseChatMsgBean.selfId = SettingUtil.getInstance().getUserId();
        if (voiptype.equals("msg_type_video_call")){
            baseChatMsgBean.type = 7;
        }else if (voiptype.equals("msg_type_voice_call")){
            baseChatMsgBean.type = 6;
        }
        baseChatMsgBean.ctype = ctype;
        baseChatMsgBean.isSend = isSend;
        baseChatMsgBean.content = content;
        baseChatMsgBean.isReaded = true;
        baseChatMsgBean.ct = ct;
        baseChatMsgBean.sendStatus = 1;
        return baseChatMsgBean;
    }
    /**
     * Asks for permissions through the hosting BaseFragmentActivity, then opens CallActivity as
     * initiator with toUserId and callType. Voice asks for RECORD_AUDIO and WAKE_LOCK in one
     * request. Video asks for CAMERA first and asks for RECORD_AUDIO only after CAMERA is granted.
     * If the context is not a BaseFragmentActivity, or callType is neither known value, nothing
     * happens.
     */
    public void startCall(Context context,final long toUserId,final String callType) throws Exception{
        //检测权限
        if (callType.equals("msg_type_voice_call")){
            if (context instanceof BaseFragmentActivity){
                final BaseFragmentActivity baseActivity = (BaseFragmentActivity)context;
                baseActivity.requestPermissionWithReason("", new PermissionCallback() {
                            @Override
                            public void onPermissionResult(boolean allPermissionsGranted, List<String> grantedList, List<String> deniedList, int requestCode) {
                                if (allPermissionsGranted) {
                                    // Granted permissions are not enough on their own: with no
                                    // network the call screen stays closed and an error toast is
                                    // shown instead.
                                    if (Tools.isNetworkConnected()) {
                                        final Intent intent = new Intent(SynoriaApplication.getInstance(), CallActivity.class);
                                        intent.putExtra("toUserId", toUserId);
                                        intent.putExtra("isInitiator", true);
                                        intent.putExtra("callType", callType);
                                        // The activity is started from the application context,
                                        // not from an Activity, so FLAG_ACTIVITY_NEW_TASK is
                                        // required.
                                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                        SynoriaApplication.getInstance().startActivity(intent);
                                    } else {
                                        Tools.showToast(R.string.sAlertNetError);
                                    }
                                } else {
                                    // The microphone tip dialog appears only when the denied list
                                    // is non-empty. A refusal that reports an empty list shows
                                    // nothing.
                                    if (deniedList != null && deniedList.size() > 0) {
                                        PermissionDialogUtil.MicrophonePermissionTipDialog((Activity) context);
                                    }
                                }
                            }
                        },
                        Manifest.permission.RECORD_AUDIO,
                        Manifest.permission.WAKE_LOCK);
            }


        }else if (callType.equals("msg_type_video_call")){
            if (context instanceof BaseFragmentActivity){
                final BaseFragmentActivity baseActivity = (BaseFragmentActivity)context;
                baseActivity.requestPermissionWithReason( "", new PermissionCallback() {
                            @Override
                            public void onPermissionResult(boolean allPermissionsGranted, List<String> grantedList, List<String> deniedList, int requestCode) {
                                if (allPermissionsGranted) {
                                    // Nested request: a camera denial shows the camera tip below
                                    // and never reaches this microphone prompt.
                                    baseActivity.requestPermissionWithReason( "",
                                            new PermissionCallback() {
                                                @Override
                                                public void onPermissionResult(boolean allPermissionsGranted, List<String> grantedList, List<String> deniedList, int requestCode) {
                                                    if (allPermissionsGranted) {
                                                        if (Tools.isNetworkConnected()) {
                                                            final Intent intent = new Intent(SynoriaApplication.getInstance(), CallActivity.class);
                                                            intent.putExtra("toUserId", toUserId);
                                                            intent.putExtra("isInitiator", true);
                                                            intent.putExtra("callType", callType);
                                                            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                                            SynoriaApplication.getInstance().startActivity(intent);
                                                        } else {
                                                            Tools.showToast(R.string.sAlertNetError);
                                                        }
                                                    } else {
                                                        if (deniedList != null && deniedList.size() > 0) {
                                                            PermissionDialogUtil.MicrophonePermissionTipDialog((Activity) context);
                                                        }
                                                    }
                                                }
                                            },
                                            Manifest.permission.RECORD_AUDIO
                                    );
                                } else {
                                    if (deniedList != null && deniedList.size() > 0) {
                                        PermissionDialogUtil.CameraPermissionTipDialog((Activity) context);
                                    }
                                }
                            }
                        },
                        Manifest.permission.CAMERA);
            }

        }

    }

    /**
     * 发送建立语音或视频通话请求，callCommand为1
     * @param toUserId
     * @param callType
     * @param roomNumber
     */
    public void sendCallMsg(long toUserId,String callType,String roomNumber){
        Debuglog.i("apprtc","发起呼叫send call----roomNumber=" + roomNumber);

        // Resets the shared CallInfo and records this room. When the accept command arrives,
        // dealCommandMsg case 2 uses this room number to pick which stored signaling entries to
        // send.
        callInfo = CallInfo.getInstance();
        callInfo.reSetDefault();
        callInfo.setRoomNumber(roomNumber);
        // Any earlier timeout is cancelled first, so only one timer can fire a hang-up.
        if(callTimer != null) {
            callTimer.cancel();
            callTimer = null;
        }
        callTimer = new Timer();
        // If no accept has arrived within 90 s (90*1000 ms), case 2 of dealCommandMsg has not set
        // receivedCallerResponse, and the call is hung up through the client's events. The task
        // then cancels its own timer so it acts only once.
        callTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                if (callInfo != null && !callInfo.isReceivedCallerResponse()){
                    SynoriaApplication.mPeerConnectionClient.events.onHangUp();
                    if(callTimer != null) {
                        callTimer.cancel();
                        callTimer = null;
                    }
                }
            }
        }, 90*1000);
        JSONObject jsonObject = new JSONObject();
        try {
            // Command 1 marks a call request. On the receiving side, dealCommandMsg reads
            // callCommand, callType, roomNumber, fromUserName, fromUserId and isInitiator from
            // this object.
            jsonObject.put("callCommand",1);
            jsonObject.put("callType",callType);
            jsonObject.put("roomNumber",roomNumber);
            jsonObject.put("fromUserName",SettingUtil.getInstance().getUserNick());
            jsonObject.put("fromUserId",SettingUtil.getInstance().getUserId());
            jsonObject.put("isInitiator",true); //创建房间的那一方就是发起方，发起方为true；接收方为false；
            // The same timestamp goes into clientTime and into the message's cTime, so the payload
            // and the envelope agree.
            long ctime = System.currentTimeMillis();
            jsonObject.put("clientTime",ctime);
           sendCommandMsg(toUserId,callType,jsonObject.toString(),ctime);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 接收方接受建立语音或视频通话请求，并发送消息，callCommand为2
     * @param toUserId
     * @param callType
     * @param roomNumber
     */
    public void sendAcceptCallMsg(long toUserId,String callType,String roomNumber){
        Debuglog.i("apprtc","接受呼叫send Accept call----roomNumber=" + roomNumber);
        // On the receiving side, this replaces the timeout armed when the request arrived. The 90
        // s wait for ICE to connect now restarts from the moment of acceptance.
        if(callTimer != null) {
            callTimer.cancel();
            callTimer = null;
        }
        callTimer = new Timer();
        callTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                // The call is hung up if ICE still has not connected 90 s after acceptance.
                if (callInfo != null && !callInfo.isIceConnectioned()){
                    SynoriaApplication.mPeerConnectionClient.events.onHangUp();
                    if(callTimer != null) {
                        callTimer.cancel();
                        callTimer = null;
                    }
                }
            }
        }, 90*1000);
        JSONObject jsonObject = new JSONObject();
        try {
            // Command 2 tells the caller's dealCommandMsg to mark the response received and to
            // send its stored signaling for this room.
            jsonObject.put("callCommand", 2);
            jsonObject.put("callType",callType);
            jsonObject.put("roomNumber",roomNumber);
            jsonObject.put("fromUserName",SettingUtil.getInstance().getUserNick());
            jsonObject.put("fromUserId",SettingUtil.getInstance().getUserId());
            jsonObject.put("isInitiator",false); //创建房间的那一方就是发起方，发起方为true；接收方为false；
            sendCommandMsg(toUserId,callType,jsonObject.toString(),System.currentTimeMillis());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 发送挂断语音或视频通话消息（双方都发送）
     * @param toUserId
     * @param callType
     */
    public void sendHangUpMsg(String content,long toUserId,String callType,boolean isSend,String roomNumber,boolean isNormalHangUp){
        Debuglog.i("apprtc","挂断send hang up----roomNumber=" + content);

        // One timestamp serves the sent message, the stored record and the session update, so all
        // three sort together.
        long ctime = System.currentTimeMillis();
        sendCommandMsg(toUserId,callType,content,ctime);
        // ctype 1 and isSend true are set here. isSend is then overwritten below from the
        // parameter.
        BaseChatMsgBean baseChatMsgBean = VoipUtil.getInstance().getChatInfoTo(toUserId, 1, true, content, callType,ctime);
        baseChatMsgBean.roomNumber = roomNumber;
        // voiptype "1" marks a normal hang-up and "outTime" marks a timeout. Hang-ups received in
        // dealCommandMsg are stored with "0".
        if (isNormalHangUp){
            baseChatMsgBean.voiptype = "1";
        }else {
            baseChatMsgBean.voiptype = "outTime";
        }

        // A call is recorded once per room. If a record for roomNumber already exists, for example
        // one written by dealCommandMsg case 3, nothing is inserted and the session is not
        // updated.
        if (!ImDb.isExistCallMsg(roomNumber)){
            if (isSend){
                baseChatMsgBean.isSend = true;
            }else {
                baseChatMsgBean.isSend = false;
            }
            ImDb.insertChatMsg(baseChatMsgBean);
            BaseChatMsgBeanUtil.getInstance().updateSession(toUserId, 1, ctime);
        }
    }

    /**
     * Sends call-control JSON with ctype 1: type 7 for video, 6 for anything else. It passes true
     * to sendVoipMsg, while signaling uses sendMediaSignalingIQ with false. Both callbacks are
     * empty, so failures are neither logged nor retried.
     */
    private void sendCommandMsg(long toUserId,String callType,String content,long ctime){
        Debuglog.i("apprtc","sendCommandMsg----chat message=" + content);

        BaseMessage baseMessage = new BaseMessage();
        baseMessage.setTo(toUserId);
        baseMessage.setContent(content);
        baseMessage.setcTime(ctime);
        baseMessage.setCtype(1);
        baseMessage.getClientid();
        if (callType.equals("msg_type_video_call")){
            baseMessage.setType(7);
        }else {
            baseMessage.setType(6);
        }

        ChatHttpImp.sendVoipMsg(baseMessage, true, new ChatHttpImp.ChatCallback() {
            @Override
            public void onSuccess(Object object, boolean isfromLongCon) {

            }

            @Override
            public void onFailure(Exception e, String msg) {

            }
        });
    }

    /**
     * Passes an ICE failure to the client's error path. It does nothing when no call client
     * exists.
     */
    public void reportError(){
        if (SynoriaApplication.mPeerConnectionClient != null){
            SynoriaApplication.mPeerConnectionClient.reportError("ICE connection failed.");
        }
    }

    /**
     * Handles incoming call commands: 1 is a request, 2 an accept, 3 a hang-up. An empty body
     * returns at once. Once the outer JSON parses, the message is receipted by id before its
     * content is read, so stale or unknown commands are still acknowledged. A missing callCommand
     * reads as 0 and matches no case.
     */
    public synchronized void dealCommandMsg(String messageBody){
        Debuglog.i("apprtc","accept message----messageBody=" + messageBody);
        if (TextUtils.isEmpty(messageBody)){
            return;
        }
        try {
            long currentTime = System.currentTimeMillis();
            JSONObject messageJsonObject = new JSONObject(messageBody);
            ChatHttpImp.receiptMessage(messageJsonObject.optString("id"), new ChatHttpImp.ChatCallback() {
                @Override
                public void onSuccess(Object object, boolean isfromLongCon) {
                }

                @Override
                public void onFailure(Exception e, String msg) {
                }
            });
            // ct is the sender's message time, compared below with the local clock to expire old
            // commands. The command itself is a JSON string inside content, so it is parsed a
            // second time.
            long ctime = messageJsonObject.optLong("ct");
            String content = messageJsonObject.optString("content");
            JSONObject jsonObject = new JSONObject(content);
            String roomNumber = jsonObject.optString("roomNumber");
            int callCommand = jsonObject.optInt("callCommand");
            long fromUserId = jsonObject.optLong("fromUserId");
            String fromUserName = jsonObject.optString("fromUserName");
            String callType = jsonObject.optString("callType");
            boolean isInitiator = jsonObject.optBoolean("isInitiator");
            switch (callCommand){
                case 1://收到呼叫请求
                    // Stale requests are dropped. With ct 1,000,000 and now 1,095,000, the gap of
                    // 95,000 ms exceeds 90,000, so no call screen opens. A sender clock ahead of
                    // the local one gives a negative gap, which passes.
                    if (currentTime - ctime > 90*1000){
                        return;
                    }
                    if (SynoriaApplication.mPeerConnectionClient == null){
                        Debuglog.i("apprtc", "mPeerConnectionClient==null");
                    }
                    // With no active client the user is free, so CallInfo is reset for this room
                    // and CallActivity opens as receiver with the caller's id, name, room and
                    // type. A 90 s ICE timeout is also armed. With an existing client, a call is
                    // already running, so a busy reply is sent instead.
                    if (SynoriaApplication.mPeerConnectionClient == null){
                        callInfo = CallInfo.getInstance();
                        callInfo.reSetDefault();
                        callInfo.setRoomNumber(roomNumber);
                        final Intent intent = new Intent(SynoriaApplication.getInstance(), CallActivity.class);
                        intent.putExtra("toUserId",fromUserId);
                        intent.putExtra("toUserName",fromUserName);
                        intent.putExtra("roomNumber", roomNumber);
                        intent.putExtra("callType", callType);
                        intent.putExtra("isInitiator", false);
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        SynoriaApplication.getInstance().startActivity(intent);

                        if(null != callTimer){
                            callTimer.cancel();
                            callTimer = null;
                        }

                        callTimer = new Timer();
                        callTimer.schedule(new TimerTask() {

                            @Override
                            public void run() {
                                if (callInfo!= null && !callInfo.isIceConnectioned()) {
                                    // The client and its events are checked before hanging up. If
                                    // the call has already closed, the task skips the hang-up but
                                    // still clears the timer.
                                    if (SynoriaApplication.mPeerConnectionClient != null && SynoriaApplication.mPeerConnectionClient.events != null){
                                        SynoriaApplication.mPeerConnectionClient.events.onHangUp();
                                    }
                                    if(null != callTimer){
                                        callTimer.cancel();
                                        callTimer = null;
                                    }
                                }
                            }
                        }, 90*1000);
                    }else{
                        // The busy reply is sent as signaling, not as a command. It goes through
                        // sendMediaSignalingIQ, so the caller's dealSignalingJsonStr other_busy
                        // case closes its client and shows the busy toast.
                        JSONObject busyJsonObject = new JSONObject();
                        try {
                            busyJsonObject.put("signalingType","other_busy");
                            busyJsonObject.put("callType",callType);
                            busyJsonObject.put("isInitiator",false);
                            busyJsonObject.put("fromUserName",SettingUtil.getInstance().getUserNick());
                            busyJsonObject.put("fromUserId",SettingUtil.getInstance().getUserId());
                            VoipUtil.getInstance().sendMediaSignalingIQ(fromUserId, 1,callType, busyJsonObject.toString());
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                    break;
                case 2://主叫方接收到对方的接收命令。可以通过roomnumber跟前面收到的ice绑定
                    // The same 90 s staleness check as case 1 applies to accepts.
                    if (currentTime - ctime > 90*1000){
                        return;
                    }
                    if (callInfo != null){
                        // Setting this flag keeps the caller's 90 s timeout from sendCallMsg from
                        // hanging up.
                        callInfo.setReceivedCallerResponse(true);
                        List<Map<String,String>> webrtcInfoList  = callInfo.getWebrtcInfoList();
                        if (webrtcInfoList != null && webrtcInfoList.size()>0) {
                            for (int i=0;i<webrtcInfoList.size();i++){
                                for (Map.Entry<String, String> entry : webrtcInfoList.get(i).entrySet()) {
                                    // Entries are matched against the room stored in CallInfo by
                                    // sendCallMsg, not against the roomNumber in this message.
                                    if (entry.getKey().equals(callInfo.getRoomNumber())) {

                                        sendMediaSignalingIQ(fromUserId, 1, callType, entry.getValue());
                                    }
                                }
                            }
                        }
                        // The store is cleared after the loop, so a repeated accept resends
                        // nothing.
                        callInfo.clearWebrtcInfoMap();

                    }

                    break;
                case 3://挂断
                    Log.i("callM","HANGUP_CHAT_COMMAND");
                    if (SynoriaApplication.mPeerConnectionClient != null){
                        // The client is closed only when the hang-up names the room held in
                        // CallInfo, so a hang-up for an older room leaves the current call
                        // running.
                        if ( callInfo.getRoomNumber().equals(roomNumber)){
                            Debuglog.i("apprtc", "hang_up roomNumber=" + roomNumber + "currNumber=" + SynoriaApplication.mPeerConnectionClient.getCurrRoomNumber());
                            SynoriaApplication.mPeerConnectionClient.close();
                            SynoriaApplication.mPeerConnectionClient = null;
                        }

                    }

                    // The call is recorded once per room with voiptype "0". isSend is the opposite
                    // of the sender's isInitiator, so the record shows the call as sent when this
                    // side started it.
                    if (!ImDb.isExistCallMsg(roomNumber)){
                        BaseChatMsgBean baseChatMsgBean = VoipUtil.getInstance().getChatInfoTo(fromUserId, 1, false, jsonObject.toString(),callType,ctime);
                        baseChatMsgBean.voiptype = "0";
                        baseChatMsgBean.roomNumber = roomNumber;
                        if (isInitiator){
                            baseChatMsgBean.isSend = false;
                        }else {
                            baseChatMsgBean.isSend = true;
                        }

                        ImDb.insertChatMsg(baseChatMsgBean);
                    }

                    // The session is updated with the local time even when a record for the room
                    // already existed.
                    BaseChatMsgBeanUtil.getInstance().updateSession(fromUserId, 1, System.currentTimeMillis());

                    break;
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Drops CallInfo, so pending timer checks and later accepts see null, and cancels any armed
     * timeout.
     */
    public void close(){
        callInfo = null;
        if(callTimer != null) {
            callTimer.cancel();
            callTimer = null;
        }
    }

}
