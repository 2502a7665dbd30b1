/*
 * Runs one-to-one voice and video calls over an XMPP connection, with WebRTC carrying the media.
 * Call control (callCommand 1 invite, 2 accept, 3 hang-up) travels as media-type chat Messages
 * built by sendMediaMsg. SDP offers, answers and ICE candidates travel as JSON inside SET IQs
 * built by sendMediaSignalingIQ. Incoming control goes through dealMediaMsg when live or
 * dealoffMediaMsg when offline, and incoming signaling JSON goes through dealMediaJsonStr into the
 * application-wide mPeerConnectionClient. One lazily created instance holds the current CallInfo
 * and a single 90-second Timer; each call phase cancels the previous timer before arming its own,
 * and close() clears both.
 */
package com.synoria.chat.logic;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.util.Log;

import com.synoria.chat.activitys.CallActivity;
import com.synoria.chat.tablebean.ChatMsgBean;
import com.synoria.chat.utils.XmppTools;
import com.synoria.db.ChatOperDb;
import com.synoria.map.BaseActivity;
import com.synoria.map.fragments.BaseFragmentActivity;
import com.synoria.utils.Debuglog;
import com.synoria.utils.SynoriaApplication;
import com.synoria.utils.PermissionCallback;
import com.synoria.utils.PermissionDialogUtil;
import com.synoria.utils.SettingUtil;
import com.synoria.utils.Tools;
import com.synoria.utils.VersionDef;
import com.login.R;

import java.util.List;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Set;
import java.util.Timer;
import java.util.TimerTask;

import org.jivesoftware.smack.XMPPException;
import org.jivesoftware.smack.packet.IQ;
import org.jivesoftware.smack.packet.Message;
import org.jivesoftware.smack.packet.PacketExtension;
import org.jivesoftware.smackx.packet.DelayInfo;
import org.jivesoftware.smackx.receipts.DeliveryReceipt;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.webrtc.IceCandidate;
import org.webrtc.SessionDescription;

/**
 * Lazily created singleton; the handler methods are synchronized on this one instance, so incoming
 * signaling and control messages are processed one at a time.
 */
public class MediaLogic {
	/**
	 * Set only by getInstance; the constructor is private, so this is the only way to obtain a
	 * MediaLogic.
	 */
	public static MediaLogic instance;
	/**
	 * The one pending call timeout, at most one at a time; each phase cancels the old timer before
	 * scheduling a new one, and the task nulls the field after it fires.
	 */
	private Timer callTimer;
	/**
	 * State of the current call. It is null until a call is sent or an invite arrives, and close()
	 * drops it. The timer tasks read it to decide whether to hang up.
	 */
	private CallInfo callInfo;
	private long startCallTime;
	private MediaLogic(){
	}
	/**
	 * Double-checked creation: the outer check skips the lock once the instance exists, and the
	 * inner check stops two threads that both passed the outer check from creating two instances.
	 */
	public static MediaLogic getInstance(){
		if(instance==null){
			synchronized (MediaLogic.class) {
				if(instance==null){
					instance=new MediaLogic();
				}
			}
		}
		return instance;
	}
	/**
	 * Sends raw signaling JSON to roomerId@service as the text of a <media> element with action
	 * sendMediaInfo. When XMPP is not connected, the payload is only logged and dropped, with no
	 * retry.
	 */
	public void sendMediaSignalingIQ(final String jsonString,long roomerId){
		Debuglog.i("apprtc", "send jsonString="+jsonString);
		try {
			if(XmppTools.isConnected()){
				// The anonymous IQ inserts jsonString into the XML as-is; the receiver gets the
				// same text and passes it to dealMediaJsonStr.
				IQ iq=new IQ() {
					
					@Override
					public String getChildElementXML() {
						StringBuffer buffer=new StringBuffer();
						buffer.append("<media")
						.append(" xmlns=\"com.synoria.media\" action=\"sendMediaInfo\">").append(jsonString)
						.append("</media>");
						return buffer.toString();
					}
				};
				iq.setType(IQ.Type.SET);
				iq.setFrom(SynoriaApplication.xmppConnection.getUser());
				iq.setTo(roomerId+"@"+VersionDef.XMPP_SERVICE_NAME);
				Debuglog.i("mediaMsg", iq.toXML());
				Debuglog.i("apprtc", iq.toXML());
					
				SynoriaApplication.xmppConnection.sendPacket(iq);
				Debuglog.i("apprtc", "send jsonString="+jsonString);
			}else{
				Debuglog.i("apprtc", "xmpp disconnect send jsonString=" + jsonString);
			}

		} catch (XMPPException e) {
			e.printStackTrace();
		}
    }
	/**
	 * Dispatches one signaling JSON on signalingType. Of the parsed fields, only signalingType,
	 * roomNumber and the per-type fields steer the work. A missing signalingType reads as ""
	 * through optString and falls to default.
	 */
	public synchronized void dealMediaJsonStr(String jsonInfo){
		Debuglog.i("apprtc", "dealMediaJsonStr="+jsonInfo);
		try {
			JSONObject contentObject=new JSONObject(jsonInfo);
			String messageType=contentObject.optString("msgType");
			String sendName=contentObject.optString("fromNickName");
			long sendId=contentObject.optLong("fromUserId");
			String signalingType=contentObject.optString("signalingType");
			String currRoomNumber=contentObject.optString("roomNumber");
			switch (signalingType) {
			// Incoming offer. The room number is stored on the client first, so that candidates
			// arriving later pass the room check in the candidate branch.
			case "offer":
				Debuglog.i("apprtc", "accpect offer message roomNumber="+currRoomNumber);
				String sdp=contentObject.optString("sdpDescription");
				SynoriaApplication.mPeerConnectionClient.setCurrRoomNumber(currRoomNumber);
				SynoriaApplication.mPeerConnectionClient.events.onStartCall(sdp);
				break;
			case "answer":
				Debuglog.i("apprtc", "accpect answer message roomNumber="+currRoomNumber);
				// Clears the remote-SDP flag before applying the answer, so the client treats the
				// answer as not yet set until setRemoteDescription completes.
				SynoriaApplication.mPeerConnectionClient.setRemoteSdpSetSuccefull(false);
				String answerSdp=contentObject.optString("sdpDescription");
				SessionDescription sessionDescription=new SessionDescription(SessionDescription.Type.ANSWER, answerSdp);
				SynoriaApplication.mPeerConnectionClient.setRemoteDescription(sessionDescription);
				break;
			case "candidate":
				// Candidates are applied only when their roomNumber equals the client's current
				// room. Candidates from a stale or other call are silently dropped, and so are any
				// that arrive while no client exists.
				if(SynoriaApplication.mPeerConnectionClient!=null&&SynoriaApplication.mPeerConnectionClient.getCurrRoomNumber().equals(contentObject.optString("roomNumber"))){
					Debuglog.i("apprtc", "accpect candidate message roomNumber="+currRoomNumber);
					// Builds IceCandidate(sdpMid, sdpMLineIndex, sdp) from the same id, label and
					// candidate keys that toJsonCandidate writes; optInt gives 0 for a missing
					// label.
					IceCandidate iceCandidate=new IceCandidate(contentObject.optString("id"), contentObject.optInt("label"), contentObject.optString("candidate"));
					SynoriaApplication.mPeerConnectionClient.addRemoteIceCandidate(iceCandidate);
				}
				break;
			case "remove_candidates":
				Debuglog.i("apprtc", "accpect remove-candidates message roomNumber="+currRoomNumber);
				// getJSONArray and the strict getters in toJavaCandidate throw on a missing key.
				// The JSONException is caught below, so one malformed entry drops the whole
				// removal.
				JSONArray JSonCandidate = contentObject.getJSONArray("candidates");
				IceCandidate[] candidates = new IceCandidate[JSonCandidate.length()];
				for (int i = 0; i < JSonCandidate.length(); ++i) {
					candidates[i] = toJavaCandidate(JSonCandidate.getJSONObject(i));
				}	
				if(SynoriaApplication.mPeerConnectionClient!=null)
					SynoriaApplication.mPeerConnectionClient.removeRemoteIceCandidates(candidates);
				break;
			case "other_busy":
				Debuglog.i("apprtc", "other_busy");
				// The peer is already in a call. The client is closed and nulled on a background
				// thread, and the toast is shown in onPostExecute, which AsyncTask runs on the
				// main thread.
				new AsyncTask<String, Void, String>() {

					@Override
					protected String doInBackground(String... params) {
						if(SynoriaApplication.mPeerConnectionClient!=null){
							SynoriaApplication.mPeerConnectionClient.close();
							SynoriaApplication.mPeerConnectionClient=null;
						}
						return null;
					}

					protected void onPostExecute(String result) {
						super.onPostExecute(result);
						Tools.showToast(R.string.sChatLineBusy);
					};
				}.execute();
				break;
			default:
				break;
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
    /**
     * Serialises a local candidate for sending. Its keys (label, id, candidate) are the ones
     * toJavaCandidate and the candidate branch of dealMediaJsonStr read back.
     */
    public JSONObject toJsonCandidate(final IceCandidate candidate) throws JSONException {
    	JSONObject json = new JSONObject();
    	json.put("label", candidate.sdpMLineIndex);
    	json.put("id", candidate.sdpMid);
    	json.put("candidate", candidate.sdp);
    	return json;
    }
    /**
     * Strict inverse of toJsonCandidate: getString and getInt throw JSONException when a key is
     * missing, rather than defaulting as the opt methods do.
     */
    public IceCandidate toJavaCandidate(final JSONObject json) throws JSONException {
      return new IceCandidate(
          json.getString("id"), json.getInt("label"), json.getString("candidate"));
    }
    /**
     * Builds a call-history record from fromUserId to the local user taken from SettingUtil,
     * marked sent (status 1) and read (1). Callers set bak9 and bak10 afterwards and may overwrite
     * isComing.
     */
    public ChatMsgBean getChatInfoTo(long fromUserId,String fromUserName,String content,String callType,int isComing,long sendTime){
		ChatMsgBean chatMsgBean=new ChatMsgBean();
		chatMsgBean.setFromUserId(fromUserId);
		chatMsgBean.setFromUserNickName(fromUserName);
		chatMsgBean.setToUserId(SettingUtil.getInstance().getUserId());
		chatMsgBean.setToUserNickName(SettingUtil.getInstance().getUserNick());
		chatMsgBean.setType(callType);
		chatMsgBean.setIsComing(isComing);
		chatMsgBean.setSendStatus(1);
		chatMsgBean.setContent(content);
		chatMsgBean.setIsReaded(1);
		chatMsgBean.setTime(sendTime);
		return chatMsgBean;
	}
    /**
     * Only "msg_type_voice_call" and "msg_type_video_call" are acted on, and only when the context
     * is a BaseActivity or BaseFragmentActivity; anything else returns silently. CallActivity is
     * launched as initiator only once every requested permission is granted and XMPP is connected.
     */
    public void startCall(final Context context,final long toUserId,final String toUserName,final String callType) throws Exception{
    	if(callType.equals("msg_type_voice_call")){
			if(context instanceof BaseActivity){
				((BaseActivity)context).requestPermissionWithReason("", new PermissionCallback() {
					
					@Override
					public void onPermissionResult(boolean isAllGranted, List<String> granted, List<String> denied, int requestCode) {
						// Voice path: RECORD_AUDIO and WAKE_LOCK are requested together in one
						// dialog.
						if(isAllGranted){
							try {
								if(XmppTools.isConnected()){
									// Started from the application context rather than the
									// activity, so FLAG_ACTIVITY_NEW_TASK is required.
									Intent callIntent=new Intent(SynoriaApplication.getInstance(), CallActivity.class);
									callIntent.putExtra("toUserId", toUserId);
									callIntent.putExtra("isInitiator", true);
									callIntent.putExtra("callType", callType);
									callIntent.putExtra("toUserName", toUserName);
									callIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
									SynoriaApplication.getInstance().startActivity(callIntent);
								}else {
									Tools.showToast(R.string.sAlertNetError);
								}
							} catch (XMPPException e) {
								e.printStackTrace();
							}
						}else if(denied!=null&&denied.size()>0){
							PermissionDialogUtil.MicrophonePermissionTipDialog((Activity) context);
						}
					}
					
				}, "android.permission.RECORD_AUDIO","android.permission.WAKE_LOCK");
			}else if(context instanceof BaseFragmentActivity){
				((BaseFragmentActivity)context).requestPermissionWithReason("", new PermissionCallback() {
					
					@Override
					public void onPermissionResult(boolean isAllGranted, List<String> granted, List<String> denied, int requestCode) {
						if(isAllGranted){
							try {
								if(XmppTools.isConnected()){
									Intent callIntent=new Intent(SynoriaApplication.getInstance(), CallActivity.class);
									callIntent.putExtra("toUserId", toUserId);
									callIntent.putExtra("isInitiator", true);
									callIntent.putExtra("callType", callType);
									callIntent.putExtra("toUserName", toUserName);
									callIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
									SynoriaApplication.getInstance().startActivity(callIntent);
								}else {
									Tools.showToast(R.string.sAlertNetError);
								}
							} catch (XMPPException e) {
								e.printStackTrace();
							}
						}else if(denied!=null&&denied.size()>0){
							PermissionDialogUtil.MicrophonePermissionTipDialog((Activity) context);
						}
					}
					
				}, "android.permission.RECORD_AUDIO","android.permission.WAKE_LOCK");
			}
		}else if(callType.equals("msg_type_video_call")){
			if(context instanceof BaseActivity){
				final BaseActivity baseActivity=(BaseActivity) context;
				baseActivity.requestPermissionWithReason("", new PermissionCallback() {
					
					@Override
					public void onPermissionResult(boolean isAllGranted, List<String> granted, List<String> denied, int requestCode) {
						// Video path: the camera is requested first and the microphone is
						// requested only inside its callback. A camera denial shows the camera
						// tip, and a later microphone denial shows the microphone tip.
						if(isAllGranted){
							baseActivity.requestPermissionWithReason("", new PermissionCallback() {
								
								@Override
								public void onPermissionResult(boolean isAllGranted, List<String> granted, List<String> denied, int requestCode) {
									if(isAllGranted){
										try {
											if(XmppTools.isConnected()){
												Intent callIntent=new Intent(SynoriaApplication.getInstance(), CallActivity.class);
												callIntent.putExtra("toUserId", toUserId);
												callIntent.putExtra("isInitiator", true);
												callIntent.putExtra("callType", callType);
												callIntent.putExtra("toUserName", toUserName);
												callIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
												SynoriaApplication.getInstance().startActivity(callIntent);
											}else {
												Tools.showToast(R.string.sAlertNetError);
											}
										} catch (XMPPException e) {
											e.printStackTrace();
										}
									}else if(denied!=null&&denied.size()>0){
										PermissionDialogUtil.MicrophonePermissionTipDialog((Activity) context);
									}
								}
								
							}, "android.permission.RECORD_AUDIO");
						}else if(denied!=null&&denied.size()>0){
							PermissionDialogUtil.CameraPermissionTipDialog((Activity) context);
						}
					}

				}, "android.permission.CAMERA");
			}else if(context instanceof BaseFragmentActivity){
				final BaseFragmentActivity baseFragmentActivity=(BaseFragmentActivity) context;
				baseFragmentActivity.requestPermissionWithReason("", new PermissionCallback() {
					
					@Override
					public void onPermissionResult(boolean isAllGranted, List<String> granted, List<String> denied, int requestCode) {
						// Same two-step camera-then-microphone chain as the BaseActivity branch
						// above, run through the fragment activity's request method.
						if(isAllGranted){
							baseFragmentActivity.requestPermissionWithReason("", new PermissionCallback() {
								
								@Override
								public void onPermissionResult(boolean isAllGranted, List<String> granted, List<String> denied, int requestCode) {
									if(isAllGranted){
										try {
											if(XmppTools.isConnected()){
												Intent callIntent=new Intent(SynoriaApplication.getInstance(), CallActivity.class);
												callIntent.putExtra("toUserId", toUserId);
												callIntent.putExtra("isInitiator", true);
												callIntent.putExtra("callType", callType);
												callIntent.putExtra("toUserName", toUserName);
												callIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
												SynoriaApplication.getInstance().startActivity(callIntent);
											}else {
												Tools.showToast(R.string.sAlertNetError);
											}
										} catch (XMPPException e) {
											e.printStackTrace();
										}
									}else if(denied!=null&&denied.size()>0){
										PermissionDialogUtil.MicrophonePermissionTipDialog((Activity) context);
									}
								}

							}, "android.permission.RECORD_AUDIO");
						}else if(denied!=null&&denied.size()>0){
							PermissionDialogUtil.CameraPermissionTipDialog((Activity) context);
						}
					}

				}, "android.permission.CAMERA");
			}
		}
    }
	public CallInfo getCallInfo() {
		return callInfo;
	}
    /**
     * Caller side. Resets CallInfo for the new room, arms a 90 s timeout, then sends a callCommand
     * 1 invite with isInitiator true. For example, an invite sent at t=0 with no callCommand 2
     * accept by t=90000 ms makes the task call events.onHangUp.
     */
    public void sendCallMsg(final long sendId,String type,String currentRoomNumber){
    	Debuglog.i("apprtc", "send call----roomNumber="+currentRoomNumber);
		callInfo=null;
		// The CallInfo is reset and tagged with this room before the timer is armed, so the task
		// never reads state left over from the previous call.
		callInfo=CallInfo.getInstance();
		callInfo.reSetDefault();
		callInfo.setRoomNumber(currentRoomNumber);
    	if(callTimer!=null){
    		callTimer.cancel();
    		callTimer=null;
    	}
    	callTimer=new Timer();
    	// The task runs on the Timer's own thread rather than the main thread. It hangs up only
    	// while receivedCallerResponse is false, and case 2 of dealMediaMsg sets that flag.
    	callTimer.schedule(new TimerTask() {
			
			@Override
			public void run() {
				if(callInfo!=null&&!callInfo.isReceivedCallerResponse()){
					if(SynoriaApplication.mPeerConnectionClient!=null&&SynoriaApplication.mPeerConnectionClient.events!=null){
						SynoriaApplication.mPeerConnectionClient.events.onHangUp();
					}
					if(callTimer!=null){
						callTimer.cancel();
						callTimer=null;
					}
				}
			}
		}, 90000L);
    	org.json.JSONObject callInfoJson=new org.json.JSONObject();
    	try {
    		callInfoJson.put("callCommand", 1);//caller
			callInfoJson.put("callType", type);
			callInfoJson.put("roomNumber", currentRoomNumber);
			callInfoJson.put("fromUserName", SettingUtil.getInstance().getUserNick());
			callInfoJson.put("fromUserId", SettingUtil.getInstance().getUserId());
			callInfoJson.put("isInitiator", true);
			// Any failure while building or sending is only printed; the timeout stays armed and
			// will still hang up after 90 s.
			sendMediaMsg(sendId, callInfoJson.toString(),System.currentTimeMillis());
		} catch (Exception e) {
			e.printStackTrace();
		}
    }
  //callee
    public void sendAcceptCallMsg(final long sendId,String type,String currentRoomNumber){
    	// Callee side, called after accepting. It keeps the CallInfo created when the invite
    	// arrived (case 1 of dealMediaMsg) and replaces the invite timer with one that checks for
    	// ICE connection instead of a caller response.
    	Debuglog.i("apprtc", "send Accept call----roomNumber="+currentRoomNumber);
    	Tools.addDebuglog("接受呼叫"+"send Accept call----roomNumber="+currentRoomNumber,"webrtc.txt");
		if(callTimer!=null){
			callTimer.cancel();
			callTimer=null;
		}
		callTimer=new Timer();
		callTimer.schedule(new TimerTask() {
			public void run() {
				// If ICE has not connected within 90 s of accepting, the call is hung up through
				// the client's events.
				if(callInfo!=null&&!callInfo.isIceConnectioned()){
					if(SynoriaApplication.mPeerConnectionClient!=null&&SynoriaApplication.mPeerConnectionClient.events!=null){
						SynoriaApplication.mPeerConnectionClient.events.onHangUp();
					}
					if(callTimer!=null){
						callTimer.cancel();
						callTimer=null;
					}
				}
			}
		}, 90000L);
		org.json.JSONObject callInfoJson=new org.json.JSONObject();
		try {
			// On the caller this accept reaches case 2 of dealMediaMsg, which stops its timeout
			// and flushes the signaling it queued for this room.
			callInfoJson.put("callCommand", 2);//callee
			callInfoJson.put("callType", type);
			callInfoJson.put("roomNumber", currentRoomNumber);
			callInfoJson.put("fromUserName", SettingUtil.getInstance().getUserNick());
			callInfoJson.put("fromUserId", SettingUtil.getInstance().getUserId());
			callInfoJson.put("isInitiator", false);
			sendMediaMsg(sendId, callInfoJson.toString(),System.currentTimeMillis());
		} catch (Exception e) {
			e.printStackTrace();
		}
    }
    //caller or callee
	public void sendHangUpMsg(final String currentRoomNumber,final long tomerId,String tomerName,String type,boolean isCaller,
							  String chatMsgId,boolean isTalkOver){
		// Sends a hang-up to the peer and records the call locally. bak9 holds chatMsgId and bak10
		// is "1" for a finished talk or "outTime" otherwise. The record and the session update
		// happen only when no record exists yet for chatMsgId.
		Debuglog.i("apprtc", "send hang up----roomNumber="+currentRoomNumber);
		long now=System.currentTimeMillis();
		// The body here is the bare room number, not a JSON object, and it is stamped with the
		// same `now` used for the record time.
		sendMediaMsg(tomerId, currentRoomNumber,now);
		ChatMsgBean chatMsgBean=getInstance().getChatInfoTo(tomerId, tomerName, currentRoomNumber, type, 1, now);
		chatMsgBean.setBak9(chatMsgId);
		if(isTalkOver){
			chatMsgBean.setBak10("1");
		}else{
			chatMsgBean.setBak10("outTime");
		}
		if(!ChatOperDb.getInstance().isExistCallMsg(chatMsgId)){
			// The isComing value of 1 passed to getChatInfoTo is overwritten here: 1 when this
			// side placed the call, 0 when it received it.
			if(isCaller){
				chatMsgBean.setIsComing(1);
			}else{
				chatMsgBean.setIsComing(0);
			}
			ChatOperDb.getInstance().insertChatMsg(chatMsgBean);
			ChatLogic.getInstance().updateSession(tomerId, tomerName, type, "");
		}
	}
    /**
     * Every call-control message goes through here as a media-type Message carrying the clientTime
     * property in milliseconds. The receiver compares that property against the server createTime
     * in dealMediaMsg.
     */
    private void sendMediaMsg(final long sendId,String messageBody,long time){
    	Message chatMessage=new Message();
    	chatMessage.setType(Message.Type.media);
		chatMessage.setProperty("fromImgUrl", "no img");
		chatMessage.setProperty("clientTime", time);
		chatMessage.setBody(messageBody);
		chatMessage.setTo(sendId+"@"+VersionDef.XMPP_SERVICE_NAME);
		chatMessage.setFrom(SynoriaApplication.xmppConnection.getUser());
		Debuglog.i("apprtc", "sendMediaMsg----chat message="+chatMessage.toXML());
		SynoriaApplication.xmppConnection.sendPacket(chatMessage);
	}
	/**
	 * Reports a fixed "ICE connection failed." error to the client; nothing happens when no client
	 * exists.
	 */
	public void reportError(){
		if(SynoriaApplication.mPeerConnectionClient!=null){
			SynoriaApplication.mPeerConnectionClient.reportError("ICE connection failed.");
		}
	}
    /**
     * Handles live call-control messages. Receipt echoes are skipped first, then a DeliveryReceipt
     * is sent back for msgId when isDeliver is set, and finally the JSON body is dispatched on
     * callCommand.
     */
    public synchronized void dealMediaMsg(Message chatMessage,boolean isDeliver){
    	Debuglog.i("apprtc", "accept message----messageBody="+chatMessage.toXML());
    	Debuglog.i("apprtc", "accept message----messageBody="+chatMessage.getBody());
    	if (chatMessage.getExtension("received", "urn:xmpp:received") != null) {
    		return;
    	}
		if(isDeliver){
			Object object=chatMessage.getProperty("msgId");
			if(object!=null){
				// msgId must arrive as a Long; any other boxed type throws ClassCastException
				// here, and nothing catches it.
				long msgId=(long) object;
				Message receipt=new Message();
				receipt.addExtension(new DeliveryReceipt(""+msgId));
				Debuglog.i("callcenter", "receipt="+receipt.toXML());
				SynoriaApplication.xmppConnection.sendPacket(receipt);
			}
		}
    	String messageBody=chatMessage.getBody();
    	// An empty body ends processing after the receipt. A body that is not JSON, such as the
    	// bare room number sendHangUpMsg sends, throws JSONException and is only printed.
    	if(!TextUtils.isEmpty(messageBody)){
    		try {
				JSONObject callInfoObject=new JSONObject(messageBody);
				final String currentRoomNumber=callInfoObject.optString("roomNumber");
				int callCommand=callInfoObject.optInt("callCommand");
				final long callId=callInfoObject.optLong("fromUserId");
				final String callName=callInfoObject.optString("fromUserName");
				String callType=callInfoObject.optString("callType");
				boolean isInitiator=callInfoObject.optBoolean("isInitiator");
				long messageTime=0;
				Object messageTimeObject=chatMessage.getProperty("createTime");
				if(messageTimeObject!=null){
					messageTime=(long)messageTimeObject;
				}
				long localTime=0;
				Object localTimeObject=chatMessage.getProperty("clientTime");
				if(localTimeObject!=null){
					localTime=(long)localTimeObject;
				}
				// localTime is the sender's clientTime unless it differs from the server
				// createTime by more than 5 minutes. For example, clientTime 1000000 and
				// createTime 1400000 differ by 400000, which exceeds 300000, so localTime becomes
				// 1400000. A missing property counts as 0.
				long timeDis=localTime-messageTime;
				if(Math.abs(timeDis)>5*60*1000){
					localTime=messageTime;
				}
				switch (callCommand) {
				case 1:
					// Offline-delayed invites are dropped when the delay stamp differs from
					// createTime by more than 90 s, the same window as the caller's timeout. A
					// stamp 120000 ms off returns before any UI or record.
					PacketExtension packetExtension=chatMessage.getExtension("delay", "urn:xmpp:delay");
					if(packetExtension!=null){
						DelayInfo delayInfo=(DelayInfo) packetExtension;
						Log.i("callM", "delayInfo.getStamp().getTime()"+delayInfo.getStamp().getTime());
						Log.i("callM", "serviceTime"+messageTime);
						Log.i("callM", "---"+Math.abs(delayInfo.getStamp().getTime()-messageTime));
						if(Math.abs(delayInfo.getStamp().getTime()-messageTime)>90000L){
							return;
						}
					}
					if(SynoriaApplication.mPeerConnectionClient==null){
						Log.i("callM", "mPeerConnectionClient==null");
					}
					Log.i("callM", "packetExtension null");
					// A null client means this side is idle. It prepares CallInfo, launches
					// CallActivity as non-initiator with the caller's room, and arms the 90 s ICE
					// timeout.
					if(SynoriaApplication.mPeerConnectionClient==null){
						callInfo=CallInfo.getInstance();
						callInfo.reSetDefault();
						callInfo.setRoomNumber(currentRoomNumber);
						Intent callIntent=new Intent(SynoriaApplication.getInstance(), CallActivity.class);
						callIntent.putExtra("toUserId", callId);
						callIntent.putExtra("toUserName", callName);
						callIntent.putExtra("roomNumber", currentRoomNumber);
						callIntent.putExtra("callType", callType);
						callIntent.putExtra("isInitiator", false);
						callIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						SynoriaApplication.getInstance().startActivity(callIntent);
						if(callTimer!=null){
							callTimer.cancel();
							callTimer=null;
						}
						callTimer=new Timer();
						callTimer.schedule(new TimerTask() {

							public void run() {
								if(callInfo!=null&&!callInfo.isIceConnectioned()){
									if(SynoriaApplication.mPeerConnectionClient!=null&&SynoriaApplication.mPeerConnectionClient.events!=null){
										SynoriaApplication.mPeerConnectionClient.events.onHangUp();
									}
									if(callTimer!=null){
										callTimer.cancel();
										callTimer=null;
									}
								}
							}
						}, 90000L);
					}else{
						// Already in a call: the caller gets an other_busy signal by IQ, and its
						// dealMediaJsonStr then closes its client and shows the busy toast.
						org.json.JSONObject  busyObject=new org.json.JSONObject();
						busyObject.put("signalingType", "other_busy");
						busyObject.put("callType", callType);
						busyObject.put("isInitiator", false);
						busyObject.put("fromUserName", SettingUtil.getInstance().getUserNick());
						busyObject.put("fromUserId", SettingUtil.getInstance().getUserId());
						MediaLogic.getInstance().sendMediaSignalingIQ(busyObject.toString(), callId);
					}
					break;
				case 2:
					// Caller receives the accept. Marking the response stops the invite timeout.
					// Queued signaling strings whose map key equals the current room are sent in
					// list order, then the whole queue is cleared, which also drops entries for
					// other rooms.
					if(callInfo!=null){
						callInfo.setReceivedCallerResponse(true);
						List<Map<String, String>> mapList=callInfo.getWebrtcInfoList();
						if(mapList!=null&&mapList.size()>0){
							for(int i=0;i<mapList.size();i++){
								Map<String, String> map=mapList.get(i);
								Set<Entry<String, String>> entrys=map.entrySet();
								for(Entry<String, String> entrysMap:entrys){
									if(entrysMap.getKey().equals(callInfo.getRoomNumber())){
										MediaLogic.getInstance().sendMediaSignalingIQ(entrysMap.getValue(), callId);
									}
								}

							}
						}
						callInfo.clearWebrtcInfoMap();
					}
					break;
				case 3:
					Log.i("callM", "HANGUP_CHAT_COMMAND");
					// The client is closed only when the hang-up names the current room; a stale
					// hang-up for another room leaves the active call running.
					if(SynoriaApplication.mPeerConnectionClient!=null&&callInfo.getRoomNumber().equals(currentRoomNumber)){
						Debuglog.i("apprtc", "hang_up roomNumber="+currentRoomNumber+"currNumber="+SynoriaApplication.mPeerConnectionClient.getCurrRoomNumber());
						SynoriaApplication.mPeerConnectionClient.close();
						SynoriaApplication.mPeerConnectionClient=null;
					}
					// A history record is written at most once per room number. bak10 "0" marks a
					// record from the peer, and the session row is refreshed either way.
					if(!ChatOperDb.getInstance().isExistCallMsg(currentRoomNumber)){
						ChatMsgBean chatMsgBean=getChatInfoTo(Long.valueOf(callId), callName, messageBody, callType, 0, localTime);
						chatMsgBean.setBak10("0");
						chatMsgBean.setBak9(currentRoomNumber);
						// The peer's isInitiator picks the direction: true means the peer placed
						// the call and gives isComing 0.
						if(isInitiator){
							chatMsgBean.setIsComing(0);
						}else{
							chatMsgBean.setIsComing(1);
						}
						ChatOperDb.getInstance().insertChatMsg(chatMsgBean);
					}
					ChatLogic.getInstance().updateSession(Long.valueOf(callId), callName, callType, "");
					break;
				default:
					break;
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
    	}
    }
	/**
	 * Offline counterpart of dealMediaMsg. It uses the same receipt and timestamp rules but never
	 * touches the peer connection or launches UI; it only writes call history for invites (1) and
	 * hang-ups (3) and ignores accepts.
	 */
	public synchronized void dealoffMediaMsg(Message chatMessage,boolean isDeliver){
		Debuglog.i("apprtc", "accept message----messageBody="+chatMessage.toXML());
		Debuglog.i("apprtc", "accept message----messageBody="+chatMessage.getBody());
		if (chatMessage.getExtension("received", "urn:xmpp:received") != null) {
			return;
		}
		if(isDeliver){
			Object object=chatMessage.getProperty("msgId");
			if(object!=null){
				long msgId=(long) object;
				Message receipt=new Message();
				receipt.addExtension(new DeliveryReceipt(""+msgId));
				Debuglog.i("callcenter", "receipt="+receipt.toXML());
				SynoriaApplication.xmppConnection.sendPacket(receipt);
			}
		}
		String messageBody=chatMessage.getBody();
		if(!TextUtils.isEmpty(messageBody)){
			try {
				JSONObject callInfoObject=new JSONObject(messageBody);
				final String currentRoomNumber=callInfoObject.optString("roomNumber");
				int callCommand=callInfoObject.optInt("callCommand");
				final long callId=callInfoObject.optLong("fromUserId");
				final String callName=callInfoObject.optString("fromUserName");
				String callType=callInfoObject.optString("callType");
				boolean isInitiator=callInfoObject.optBoolean("isInitiator");
				long messageTime=0;
				Object messageTimeObject=chatMessage.getProperty("createTime");
				if(messageTimeObject!=null){
					messageTime=(long)messageTimeObject;
				}
				long localTime=0;
				Object localTimeObject=chatMessage.getProperty("clientTime");
				if(localTimeObject!=null){
					localTime=(long)localTimeObject;
				}
				long timeDis=localTime-messageTime;
				if(Math.abs(timeDis)>5*60*1000){
					localTime=messageTime;
				}
				Log.i("callM", "callCommand"+callCommand+"callType"+callType+"isInitiator"+isInitiator);
				switch (callCommand) {
					case 1:
						// An invite seen offline becomes a record keyed by room number unless one
						// already exists; the session row is not refreshed here.
						if(!ChatOperDb.getInstance().isExistCallMsg(currentRoomNumber)){
							ChatMsgBean chatMsgBean=getChatInfoTo(Long.valueOf(callId), callName, messageBody, callType, 0, localTime);
							chatMsgBean.setBak10("0");
							chatMsgBean.setBak9(currentRoomNumber);
							if(isInitiator){
								chatMsgBean.setIsComing(0);
							}else{
								chatMsgBean.setIsComing(1);
							}
							ChatOperDb.getInstance().insertChatMsg(chatMsgBean);
						}
						break;
					case 3:
						// For a hang-up, the session is refreshed only when a record for the room
						// already exists. A first-time insert here leaves the session untouched,
						// unlike case 3 of dealMediaMsg.
						if(!ChatOperDb.getInstance().isExistCallMsg(currentRoomNumber)){
							ChatMsgBean chatMsgBean=getChatInfoTo(Long.valueOf(callId), callName, messageBody, callType, 0, localTime);
							chatMsgBean.setBak10("0");
							chatMsgBean.setBak9(currentRoomNumber);
							if(isInitiator){
								chatMsgBean.setIsComing(0);
							}else{
								chatMsgBean.setIsComing(1);
							}
							ChatOperDb.getInstance().insertChatMsg(chatMsgBean);
						}else{
							ChatLogic.getInstance().updateSession(Long.valueOf(callId), callName, callType, "");
						}
						break;
					default:
						break;
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}
	/**
	 * Drops the call state and cancels any pending timeout, so a timer from a finished call cannot
	 * hang up a later one. The peer connection client is not closed here.
	 */
	public void close(){
		callInfo=null;
		if(callTimer!=null){
			callTimer.cancel();
			callTimer=null;
		}
		
	}
}
