/*
 * Runs one peer-to-peer voice or video call. It reads the peer, the role and the call type from
 * the launching intent, asks for camera and then microphone permission on video calls, then builds
 * the shared peer connection client. From there the caller creates an offer, while the callee
 * answers an offer or waits for one. Local SDP and ICE candidates come back through the
 * peerConnectionEvent callbacks, are wrapped in JSON and sent through VoipUtil; on the caller
 * side, before the callee has responded, they are stored in CallInfo under the room number
 * instead. Once ICE connects, the local preview shrinks to a corner and Bluetooth SCO audio
 * starts. Hang-up, close and error all end in disconnect, which tears down audio routing, the
 * renderers and the client and finishes the activity, while a headset receiver, a voice-call
 * proximity sensor and a wake lock adjust speaker routing and screen state.
 */
package com.synoria.chat.activitys;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.FragmentTransaction;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.media.AudioManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.PowerManager;
import android.support.annotation.RequiresApi;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;

import com.synoria.chat.bean.SignalingParameters;
import com.synoria.chat.fragments.CallFragment;
import com.synoria.chat.logic.CallInfo;
import com.synoria.chat.utils.PeerConnectionClient;
import com.synoria.chat.utils.PeerConnectionEvents;
import com.synoria.chat.views.PercentFrameLayout;
import com.synoria.im.baseutil.VoipUtil;
import com.synoria.im.dbutil.ImDb;
import com.synoria.map.BaseActivity;
import com.synoria.utils.Debuglog;
import com.synoria.utils.SynoriaApplication;
import com.synoria.utils.PermissionCallback;
import com.synoria.utils.PermissionDialogUtil;
import com.synoria.utils.SettingUtil;
import com.synoria.utils.Tools;
import com.synoria.utils.VersionDef;
import com.login.R;

import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.webrtc.EglBase;
import org.webrtc.IceCandidate;
import org.webrtc.PeerConnection;
import org.webrtc.PeerConnectionFactory;
import org.webrtc.RendererCommon;
import org.webrtc.SessionDescription;
import org.webrtc.StatsReport;
import org.webrtc.SurfaceViewRenderer;

/**
 * Screen for one voice or video call. The peer connection client lives in the static
 * SynoriaApplication.mPeerConnectionClient; gotoview creates it when it is null, and disconnect
 * closes it and sets it back to null.
 */
public class CallActivity extends BaseActivity implements CallFragment.OnCallEvents, View.OnClickListener {
    private static final int STAT_CALLBACK_PERIOD=1000;
    /**
     * Read from the intent in getIntentData, defaulting to true. It decides offer versus answer,
     * sending at once versus buffering in CallInfo, and the role passed to playCalling.
     */
    private boolean isInitiator = true;
    /**
     * Identifies the call in every signaling and hang-up message. The caller generates it and the
     * callee takes it from the intent.
     */
    private String roomNumber;
    /**
     * Compared against the literal values msg_type_video_call and msg_type_voice_call in many
     * places with callType.equals, so the intent must supply it.
     */
    private String callType;
    private long toUserId;
    private String toUserName;
    /**
     * Holds the remote offer stored by onStartCall; startCall passes its offerSdp on for the
     * callee when this is non-null.
     */
    private SignalingParameters signalingParameter;
    private SurfaceViewRenderer localRender;
    private SurfaceViewRenderer remoteRender;
    private PercentFrameLayout localRenderLayout;
    private PercentFrameLayout remoteRenderLayout;
    /**
     * Applied to the remote view at all times, and to the local view only before ICE connects.
     * gotoview sets it to fill and onVideoScalingSwitch replaces it.
     */
    private RendererCommon.ScalingType scalingType;
    private boolean isMicOpen = true;//是否打开麦克风
    private boolean isSpeakerOpen = false;//是否打开扬声器
    /**
     * One EGL context shared by both renderers and the peer connection client, created once in
     * onCreate.
     */
    private EglBase rootEglBase;
    private AudioManager audoManager;
    /**
     * The remote view always covers the whole layout: x 0, y 0, width 100, height 100, as passed
     * to PercentFrameLayout.setPosition.
     */
    private static final int REMOTE_X = 0;
    private static final int REMOTE_Y = 0;
    private static final int REMOTE_WIDTH = 100;
    private static final int REMOTE_HEIGHT = 100;
    /**
     * While connecting, the local preview fills the same full area as the remote view.
     */
    private static final int LOCAL_X_CONNECTING = 0;
    private static final int LOCAL_Y_CONNECTING = 0;
    private static final int LOCAL_WIDTH_CONNECTING = 100;
    private static final int LOCAL_HEIGHT_CONNECTING = 100;
    /**
     * After ICE connects, the local preview moves to a 25 by 25 box starting at x 70, y 5, so it
     * ends at 95 on both axes.
     */
    private static final int LOCAL_X_CONNECTED = 70;
    private static final int LOCAL_Y_CONNECTED = 5;
    private static final int LOCAL_WIDTH_CONNECTED = 25;
    private static final int LOCAL_HEIGHT_CONNECTED = 25;
    /**
     * Set true only on the first onIceConnected and cleared on close or error. It gates the call
     * duration in hang-up and failure records, the preview layout, which stream the volume keys
     * move, and the view-swap tap.
     */
    private boolean iceConnected;// ice是够连接
    private CallFragment callFragment;
    /**
     * Seeded in onCreate from the wired headset or Bluetooth SCO state, then updated by the plug
     * broadcast. When true, the loudspeaker is left off for incoming calls and for video calls at
     * connection.
     */
    private boolean isHasHeadset;//是否有耳机或蓝牙
    /**
     * Both fields are created at the end of gotoview and set to null by either hang-up path and by
     * onDestroy. onResume checks the lock for null before touching it.
     */
    private PowerManager powerManager = null;
    private PowerManager.WakeLock wakeLock = null;

    /**
     * Cached from AudioManager on each SCO state broadcast; it decides whether the speaker button
     * is shown.
     */
    private boolean isBluetoothScoOn = false;//蓝牙开启状态
    /**
     * Handles the two broadcasts registered in initHeadSetReceiver: Bluetooth SCO state changes,
     * which show or hide the speaker button, and headset plugs, recognised by their state extra,
     * which switch speaker routing.
     */
    private BroadcastReceiver mBroadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // SCO updates are matched by action. Any other intent carrying a state extra is
            // treated as a wired headset plug event.
            if (intent.getAction().equals(AudioManager.ACTION_SCO_AUDIO_STATE_UPDATED)) {
                isBluetoothScoOn = audoManager.isBluetoothScoOn();
                //UI处理
                if (null == callFragment)
                    return;
                // While SCO audio is active the speaker button is hidden; when SCO drops, the
                // button is shown again.
                if (isBluetoothScoOn && null != callFragment) {
                    callFragment.setSpeakerClickVisable(false);
                } else {
                    callFragment.setSpeakerClickVisable(true);
                }
            } else if (intent.hasExtra("state")) {
                //有线耳机接入广播  有线麦克风 普通耳机
                if (SynoriaApplication.mPeerConnectionClient == null)
                    return;
                // State 0 means the headset was unplugged. A video call falls back to the
                // loudspeaker, while a voice call only updates the fragment's speaker button.
                if (intent.getIntExtra("state", 0) == 0) {
                    isHasHeadset = false;
                    if (callType.equals("msg_type_video_call")) {
                        SynoriaApplication.mPeerConnectionClient.setSpeakerEnabled(true);
                    } else {
                        callFragment.setSpeakerCanClick(false, true);
                    }
                } else if (intent.getIntExtra("state", 0) == 1) {
                    // State 1 means a headset was plugged in. The loudspeaker is turned off and
                    // the flag reset, so the next onToggleSpeaker turns the loudspeaker back on.
                    isHasHeadset = true;
                    SynoriaApplication.mPeerConnectionClient.setSpeakerEnabled(false);
                    isSpeakerOpen = false;
                    callFragment.setSpeakerCanClick(false, false);
                }
            }
        }
    };

    /**
     * The client receives this object when gotoview creates it. Callbacks that touch views or
     * teardown move to the UI thread with runOnUiThread. The signaling sends in
     * onLocalDescription, onIceCandidate and onIceCandidatesRemoved run on whatever thread the
     * client calls them from.
     */
    private PeerConnectionEvents peerConnectionEvent = new PeerConnectionEvents() {
        // Wraps the SDP with the room, role, call type and the sender's nick and id. signalingType
        // is offer on the caller and answer on the callee.
        @Override
        public void onLocalDescription(SessionDescription localSdp) {
            try {
                JSONObject json = new JSONObject();
                json.put("sdpDescription", localSdp.description);
                json.put("roomNumber", roomNumber);
                if (isInitiator) {
                    json.put("signalingType", "offer");
                } else {
                    json.put("signalingType", "answer");
                }
                json.put("msgType", callType);
                json.put("isInitiator", isInitiator);
                json.put("fromUserName", SettingUtil.getInstance().getUserNick());
                json.put("fromUserId", SettingUtil.getInstance().getUserId());
                // The caller can produce its offer before the callee has answered the ring. Until
                // CallInfo reports the callee's response, the JSON is stored under the room number
                // with addWebrtcInfo instead of being sent now.
                if (isInitiator) {
                    CallInfo callInfo = CallInfo.getInstance();
                    boolean isReceivedCallerResponse = callInfo.isReceivedCallerResponse();
                    if (isReceivedCallerResponse) {
                        VoipUtil.getInstance().sendMediaSignalingIQ(toUserId, 1, callType, json.toString());
                    } else {
                        //setLocaloffer
                        Map<String, String> webrtcInfoMap = new HashMap<>();
                        webrtcInfoMap.put(roomNumber, json.toString());
                        callInfo.addWebrtcInfo(webrtcInfoMap);
                    }

                } else {
                    // The callee sends its answer immediately.
                    VoipUtil.getInstance().sendMediaSignalingIQ(toUserId, 1, callType, json.toString());
                }
                Debuglog.d("apprtc", "send 信令到对方: isInitiator=" + isInitiator);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        // Called after a remote candidate has been applied. It shows the connecting prompt unless
        // ICE has already connected.
        @Override
        public void onRemoteIceCandidate() {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    //远端candidate设置完成，提示连接
                    if (!iceConnected)
                        callFragment.setConnectiongPrompt();
                }
            });
        }

        // Each local candidate goes out as its own candidate message, carrying sdpMLineIndex as
        // label and sdpMid as id. The caller buffers it in CallInfo under the same rule as the
        // offer.
        @Override
        public void onIceCandidate(IceCandidate candidate) {
            Debuglog.i("candidate", "onIceCandidate===" + candidate.toString());
            JSONObject json = new JSONObject();
            try {
                json.put("signalingType", "candidate");
                json.put("label", candidate.sdpMLineIndex);
                json.put("id", candidate.sdpMid);
                json.put("roomNumber", roomNumber);
                json.put("candidate", candidate.sdp);
                json.put("msgType", callType);
                json.put("isInitiator", isInitiator);
                json.put("fromUserName", SettingUtil.getInstance().getUserNick());
                json.put("fromUserId", SettingUtil.getInstance().getUserId());
                if (isInitiator) {
                    CallInfo callInfo = CallInfo.getInstance();
                    boolean isReceivedCallerResponse = callInfo.isReceivedCallerResponse();
                    if (isReceivedCallerResponse) {
                        VoipUtil.getInstance().sendMediaSignalingIQ(toUserId, 1, callType, json.toString());
                    } else {
                        Map<String, String> webrtcInfoMap = new HashMap<>();
                        webrtcInfoMap.put(roomNumber, json.toString());
                        callInfo.addWebrtcInfo(webrtcInfoMap);
                    }
                } else {
                    VoipUtil.getInstance().sendMediaSignalingIQ(toUserId, 1, callType, json.toString());
                }
                Debuglog.d("apprtc", "send candidate的消息到对方: isInitiator=" + isInitiator);
            } catch (Exception e) {
                e.printStackTrace();
            }

        }

        // Removed candidates are sent as one remove_candidates message listing each one in
        // VoipUtil's candidate JSON form. Unlike offers and candidates, this message is sent
        // straight away even on the caller.
        @Override
        public void onIceCandidatesRemoved(IceCandidate[] candidate) {
            Debuglog.i("apprtc", "onIceCandidatesRemoved");
            try {
                JSONObject json = new JSONObject();
                JSONArray jsonArray = new JSONArray();
                for (IceCandidate c : candidate) {
                    jsonArray.put(VoipUtil.getInstance().toJsonCandidate(c));
                }
                json.put("signalingType", "remove_candidates");
                json.put("roomNumber", roomNumber);
                json.put("candidates", jsonArray);
                json.put("msgType", callType);
                json.put("isInitiator", isInitiator);
                json.put("fromUserName", SettingUtil.getInstance().getUserNick());
                json.put("fromUserId", SettingUtil.getInstance().getUserId());
                VoipUtil.getInstance().sendMediaSignalingIQ(toUserId, 1, callType, json.toString());
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        // Can fire more than once during a call. The first firing vibrates for 500 ms, marks
        // CallInfo connected, swaps to the connected view and sets speaker routing; callConnected
        // runs on every firing.
        @Override
        public void onIceConnected() {
            Debuglog.i("apprtc", "onIceConnected");
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // disconnect may already have nulled the client by the time this runnable
                    // runs.
                    if (SynoriaApplication.mPeerConnectionClient == null)
                        return;
                    if (!iceConnected) {
                        Tools.Vibrate(SynoriaApplication.getInstance(), 500);
                        //连接完成
                        CallInfo.getInstance().setIceConnectioned(true);
                        callFragment.setConnSuccessView();
                        // A voice call forces the loudspeaker off only if the user has not turned
                        // it on. A video call uses the loudspeaker unless a headset or Bluetooth
                        // device was detected.
                        if (callType.equals("msg_type_voice_call")) {
                            if (!isSpeakerOpen) {
                                SynoriaApplication.mPeerConnectionClient.setSpeakerEnabled(false);
                            }
                        } else {
                            SynoriaApplication.mPeerConnectionClient.setSpeakerEnabled(!isHasHeadset);
                        }
                        // Set before callConnected so that its updateVideoView call already lays
                        // out the corner preview.
                        iceConnected = true;
                    }
                    callConnected();
                }
            });
        }

        // Only warns about an unstable network. The call stays up, and teardown happens only
        // through close, error or hang-up.
        @Override
        public void onIceDisconnected() {
            Debuglog.i("apprtc", "onIceDisconnected");
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    Tools.showToast(R.string.sNetworkNotStable);
                }
            });
        }

        // A close reported by the client tears down the activity on the UI thread.
        @Override
        public void onPeerConnectionClosed() {
            Debuglog.i("apprtc", "onPeerConnectionClosed");
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    iceConnected = false;
                    disconnect();
                }
            });
        }

        @Override
        public void onPeerConnectionStatsReady(final StatsReport[] reports) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                }
            });
        }

        @Override
        public void onConnected() {
        }

        @Override
        public void onDisconnected() {
        }

        // Stores a failed-call entry in the local chat database before tearing down. The duration
        // is included only if ICE had connected; otherwise it is an empty string.
        @Override
        public void onPeerConnectionError(String errstr) {
            JSONObject json = new JSONObject();
            try {
                json.put("connState", "failed");
                if (iceConnected) {
                    json.put("callDuration", callFragment.getCallDuration());
                } else {
                    json.put("callDuration", "");
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
            // The database insert runs on the thread that delivered the error; only the toast and
            // teardown move to the UI thread.
            ImDb.insertChatMsg(VoipUtil.getInstance().getChatInfoTo(toUserId, 1, true, json.toString(), callType, System.currentTimeMillis()));
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    Tools.showToast(R.string.sChatConnectFail);
                    iceConnected = false;
                    disconnect();
                }
            });

        }

        // Receives the caller's offer SDP on the callee side. The client's peerConnection field is
        // cleared first because startCall returns early while it is non-null. startCall then
        // builds parameters carrying this offer, so onConnectedToRoomInternal applies it remotely
        // and creates the answer.
        @Override
        public void onStartCall(String sdp) {
            SessionDescription sessionDescription = new SessionDescription(SessionDescription.Type.OFFER, sdp);
            signalingParameter = new SignalingParameters(null, false, roomNumber, "", "", sessionDescription, null);
            if (SynoriaApplication.mPeerConnectionClient.peerConnection != null) {
                SynoriaApplication.mPeerConnectionClient.peerConnection = null;
            }
            startCall();
        }

        // Hang-up reported through the client events. It releases the wake lock and the proximity
        // sensor, sends callCommand 3 with the duration when connected, then disconnects. It
        // matches onCallHangUp except that it passes false as the last argument of sendHangUpMsg
        // where onCallHangUp passes true.
        @Override
        public void onHangUp() {
            if (mSensorManager != null) {
                // A failing release is only logged, so the sensor is still unregistered
                // afterwards.
                try {
                    wakeLock.release();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                mSensorManager.unregisterListener(mSensorEventListener, mSensor);
                mSensorManager = null;
            }
            // These are set to null even when no sensor was registered, which is the case on video
            // calls.
            mSensorEventListener = null;
            powerManager = null;
            wakeLock = null;
            try {
                JSONObject json = new JSONObject();
                json.put("callCommand", 3);
                json.put("callType", callType);
                json.put("roomNumber", roomNumber);
                json.put("isInitiator", isInitiator);
                if (iceConnected) {
                    json.put("callDuration", callFragment.getCallDuration());
                } else {
                    json.put("callDuration", "");
                }
                json.put("fromUserName", SettingUtil.getInstance().getUserNick());
                json.put("fromUserId", SettingUtil.getInstance().getUserId());
                VoipUtil.getInstance().sendHangUpMsg(json.toString(), toUserId, callType, isInitiator, roomNumber, false);
            } catch (Exception e) {
                e.printStackTrace();
            }
            disconnect();
        }
    };

    /**
     * Shows the window over the lock screen, turns the screen on and keeps it on, captures the
     * initial audio routing, reads the intent, then starts the call through gotoview. Video calls
     * first request CAMERA and then RECORD_AUDIO; either denial shows a tip dialog that finishes
     * the activity on dismiss. Voice calls go straight to gotoview with no runtime request here.
     */
    @RequiresApi(api = Build.VERSION_CODES.M)
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON  //保持屏幕常亮
                |WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD //解锁
                |WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED//显示在锁屏屏幕之上
                |WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON);//唤醒屏幕
        setContentView(com.synoria.worldlist.R.layout.activity_vido_chat);
        rootEglBase = EglBase.create();
        audoManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
        audoManager.stopBluetoothSco();//初始关闭蓝牙通道，等到callConnect 上才切换
        // A Bluetooth SCO link also counts as a headset. For example, a call started while SCO is
        // on keeps the loudspeaker off for an incoming call.
        isHasHeadset = audoManager.isWiredHeadsetOn();
        isBluetoothScoOn = audoManager.isBluetoothScoOn();
        if (!isHasHeadset) {
            isHasHeadset = audoManager.isBluetoothScoOn();
        }
        // Must run before the callType check below, which dereferences callType.
        getIntentData();
        initHeadSetReceiver();
        if (callType.equals("msg_type_video_call")) {
            requestPermissionWithReason("", new PermissionCallback() {
                @Override
                public void onPermissionResult(boolean permissionResult, List<String> deniedPermissions, List<String> permanentlyDeniedPermissions, int requestCode) {
                    if (permissionResult) {
                        requestPermissionWithReason("", new PermissionCallback() {
                            @SuppressLint("InvalidWakeLockTag")
                            @Override
                            public void onPermissionResult(boolean permissionResult, List<String> deniedPermissions, List<String> permanentlyDeniedPermissions, int requestCode) {
                                if (permissionResult) {
                                    gotoview();
                                } else if (deniedPermissions != null && deniedPermissions.size() > 0) {
                                    PermissionDialogUtil.MicrophonePermissionTipDialog(CallActivity.this)
                                            .setOnDismissListener(new DialogInterface.OnDismissListener() {
                                        @Override
                                        public void onDismiss(DialogInterface dialog) {
                                            finish();
                                        }
                                    });
                                }
                            }
                        }, Manifest.permission.RECORD_AUDIO);
                    } else if (deniedPermissions != null && deniedPermissions.size() > 0) {
                        PermissionDialogUtil.CameraPermissionTipDialog(CallActivity.this)
                                .setOnDismissListener(new DialogInterface.OnDismissListener() {
                            @Override
                            public void onDismiss(DialogInterface dialog) {
                                finish();
                            }
                        });
                    }
                }
            }, Manifest.permission.CAMERA);
        } else {
            gotoview();
        }
    }

    //耳机广播
    private void initHeadSetReceiver() {
        // Registered once here and unregistered in onDestroy. The highest priority only affects
        // the order of delivery for ordered broadcasts.
        IntentFilter filter = new IntentFilter();
        filter.addAction(Intent.ACTION_HEADSET_PLUG);
        filter.addAction(AudioManager.ACTION_SCO_AUDIO_STATE_UPDATED);
        filter.setPriority(Integer.MAX_VALUE);
        registerReceiver(mBroadcastReceiver, filter);
    }

    /**
     * Stops camera capture while the activity is in the background, and onResume restarts it. Both
     * check the shared client, which is null before gotoview and after disconnect.
     */
    @Override
    protected void onPause() {
        super.onPause();
        if (SynoriaApplication.mPeerConnectionClient == null) {
            return;
        }
        SynoriaApplication.mPeerConnectionClient.stopVideoSource();
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (SynoriaApplication.mPeerConnectionClient != null) {
            SynoriaApplication.mPeerConnectionClient.startVideoSource();
        }
        // If the screen is off when the call screen returns, the proximity wake lock is taken
        // again. The lock exists only once gotoview has run.
        if (wakeLock != null) {
            if (!powerManager.isScreenOn()) {
                wakeLock.acquire();
            }
        }
    }

    /**
     * Missing extras default to peer id 0 and the caller role.
     */
    private void getIntentData() {
        Intent intent = getIntent();
        toUserId = intent.getLongExtra("toUserId", 0);
        isInitiator = intent.getBooleanExtra("isInitiator", true);
        toUserName = intent.getStringExtra("toUserName");
        roomNumber = intent.getStringExtra("roomNumber");
        callType = intent.getStringExtra("callType");//音频/视频
        // The caller builds a fresh room number from the UUID text followed by a random integer
        // from 0 to 99999999 in decimal. For example, the UUID text followed by 4821, so the
        // length varies. On this side the roomNumber extra is overwritten.
        if (isInitiator) {//主动方自行创建房间
            roomNumber = UUID.randomUUID().toString() + Integer.toString(new Random().nextInt(100000000));
        }
    }

    /**
     * Builds the ICE server list and hands parameters to onConnectedToRoomInternal. The guard
     * makes it do nothing while the client already holds a peer connection, which is why
     * onStartCall clears that field before calling it.
     */
    private void startCall(){
        if (SynoriaApplication.mPeerConnectionClient!=null&&SynoriaApplication.mPeerConnectionClient.peerConnection!=null) {
            return;
        }
        callStartedTimeMs = System.currentTimeMillis();
        LinkedList<PeerConnection.IceServer> iceServers = new LinkedList<>();
        // One STUN server plus TURN over UDP and over TCP, all on port 3478 of the same configured
        // host. The two TURN entries carry credentials.
        iceServers.add(new PeerConnection.IceServer("stun:" + VersionDef.CALL_ICE_HOST + ":3478"));
        iceServers.add(new PeerConnection.IceServer("turn:" + VersionDef.CALL_ICE_HOST + ":3478", "TURN_USERNAME", "TURN_PASSWORD"));
        iceServers.add(new PeerConnection.IceServer("turn:" + VersionDef.CALL_ICE_HOST + ":3478?transport=tcp", "TURN_USERNAME", "TURN_PASSWORD"));
        // The caller never has an offer at this point. The callee has one only after onStartCall
        // has set signalingParameter; otherwise it creates the peer connection without a remote
        // description.
        if (isInitiator) {
            SignalingParameters signalingParameters = new SignalingParameters(
                    iceServers, isInitiator,
                    roomNumber, "", "", null, null);
            onConnectedToRoomInternal(signalingParameters);
        } else {
            if (signalingParameter == null) {
                SignalingParameters signalingParameters = new SignalingParameters(
                        iceServers, isInitiator,
                        roomNumber, "", "", null, null);
                onConnectedToRoomInternal(signalingParameters);
            } else {
                SignalingParameters signalingParameters = new SignalingParameters(
                        iceServers, isInitiator,
                        roomNumber, "", "", signalingParameter.offerSdp, null);
                onConnectedToRoomInternal(signalingParameters);
            }
        }
    }

    /**
     * Binds both renderers and their layouts, adds the CallFragment with the role, call type and
     * peer id, then initialises both renderers on the shared EGL context. The local renderer is
     * marked as a media overlay so its surface is drawn above the remote one when the preview sits
     * in the corner.
     */
    private void initView() {
        localRender = (SurfaceViewRenderer) findViewById(com.synoria.worldlist.R.id.local_video_view);
        remoteRender = (SurfaceViewRenderer) findViewById(com.synoria.worldlist.R.id.remote_video_view);
        localRenderLayout = (PercentFrameLayout) findViewById(com.synoria.worldlist.R.id.local_video_layout);
        remoteRenderLayout = (PercentFrameLayout) findViewById(com.synoria.worldlist.R.id.remote_video_layout);
        remoteRender.setOnClickListener(this);
        localRender.setOnClickListener(this);
        // Create CallFragment
        callFragment = new CallFragment();
        Bundle parameter = new Bundle();
        parameter.putBoolean("isInitiator", isInitiator);
        parameter.putString("callType", callType);
        parameter.putLong("toUserId", toUserId);
        callFragment.setArguments(parameter);
        final FragmentTransaction ft = getFragmentManager().beginTransaction();
        ft.add(com.synoria.worldlist.R.id.call_fragment_container, callFragment);
        ft.commit();
        updateVideoView();
        localRender.init(rootEglBase.getEglBaseContext(), null);
        remoteRender.init(rootEglBase.getEglBaseContext(), null);
        localRender.setZOrderMediaOverlay(true);

    }
    private long callStartedTimeMs;
    /**
     * Creates the peer connection on the shared client. The caller then creates an offer; the
     * callee applies a remote offer and creates an answer only if one is present, and adds any
     * remote candidates carried in the parameters. Results arrive later through
     * peerConnectionEvent.
     */
    private void onConnectedToRoomInternal(final SignalingParameters params) {
        final long delta = System.currentTimeMillis();
        SynoriaApplication.mPeerConnectionClient.createPeerConnection(localRender, remoteRender, callType, params);
        if (params.initiator) {
            SynoriaApplication.mPeerConnectionClient.createOffer();
        } else {
            if (params.offerSdp != null) {
                SynoriaApplication.mPeerConnectionClient.setRemoteDescription(params.offerSdp);
                SynoriaApplication.mPeerConnectionClient.createAnswer();
            }
            if (params.iceCandidates != null) {
                // Add remote ICE candidates from room.
                for (IceCandidate iceCandidate : params.iceCandidates) {
                    SynoriaApplication.mPeerConnectionClient.addRemoteIceCandidate(iceCandidate);
                }
            }
        }
    }

    /**
     * Runs on the UI thread from onIceConnected. It stops the calling sound, routes audio to
     * Bluetooth SCO, switches the preview to the connected layout and hides the fragment's
     * placeholder.
     */
    private void callConnected() {
        SynoriaApplication.mPeerConnectionClient.stopPlayCalling();
        if (audoManager != null) {
            audoManager.startBluetoothSco();
        }
        final long delta = System.currentTimeMillis();
        if (SynoriaApplication.mPeerConnectionClient == null) {
            return;
        }
        updateVideoView();
        callFragment.placehole_view.setVisibility(View.GONE);
    }

    /**
     * Lays out both views from iceConnected. Before connection the local preview fills the screen
     * with the chosen scaling; afterwards it sits in the corner box at x 70, y 5, size 25, with
     * aspect-fit scaling. Here the local view is always mirrored and the remote view never is;
     * onCameraSwitch can change this later.
     */
    private void updateVideoView() {
        remoteRenderLayout.setPosition(REMOTE_X, REMOTE_Y, REMOTE_WIDTH, REMOTE_HEIGHT);
        remoteRender.setScalingType(scalingType);
        remoteRender.setMirror(false);
        if (iceConnected) {
            localRenderLayout.setPosition(LOCAL_X_CONNECTED,LOCAL_Y_CONNECTED, LOCAL_WIDTH_CONNECTED, LOCAL_HEIGHT_CONNECTED);
            localRender.setScalingType(RendererCommon.ScalingType.SCALE_ASPECT_FIT);
        } else {
            localRenderLayout.setPosition(
                    LOCAL_X_CONNECTING, LOCAL_Y_CONNECTING, LOCAL_WIDTH_CONNECTING, LOCAL_HEIGHT_CONNECTING);
            localRender.setScalingType(scalingType);
        }
        localRender.setMirror(true);
        localRender.requestLayout();
        remoteRender.requestLayout();
    }

    // Disconnect from remote resources, dispose of local resources, and exit.
    private void disconnect() {
        // Teardown order: stop SCO, drop the event callbacks, close VoipUtil, stop the calling
        // sound, close the shared client and null the static reference so the next gotoview builds
        // a new one, release both renderers, then finish. The client and renderer steps are
        // skipped on a second call because their fields are already null.
        if (audoManager != null)
            audoManager.stopBluetoothSco();//Controlled by function callConnect
        peerConnectionEvent = null;
        VoipUtil.getInstance().close();
        if (SynoriaApplication.mPeerConnectionClient!=null)
            SynoriaApplication.mPeerConnectionClient.stopPlayCalling();
        if (SynoriaApplication.mPeerConnectionClient != null) {
            SynoriaApplication.mPeerConnectionClient.close();
            SynoriaApplication.mPeerConnectionClient = null;

        }
        if (localRender!=null) {
            localRender.release();
            localRender = null;
            localRenderLayout = null;
        }
        if (remoteRender!=null) {
            remoteRender.release();
            remoteRender = null;
            remoteRenderLayout = null;
        }
        finish();
    }

    /**
     * Before ICE connects, the volume keys move the music stream; after connection they move the
     * voice-call stream and show the volume panel. The event is passed on to super in every case,
     * so the default key handling also runs.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        AudioManager audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
        if (!iceConnected) {
            NotificationManager mn = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
            switch (keyCode) {
                case KeyEvent.KEYCODE_VOLUME_UP:
                    audioManager.adjustStreamVolume(AudioManager.STREAM_MUSIC, AudioManager.ADJUST_RAISE, AudioManager.FLAG_PLAY_SOUND);
                    break;
                case KeyEvent.KEYCODE_VOLUME_DOWN:
                    audioManager.adjustStreamVolume(AudioManager.STREAM_MUSIC, AudioManager.ADJUST_LOWER, AudioManager.FLAG_PLAY_SOUND);
                    break;
            }
        } else {
            switch (keyCode) {
                case KeyEvent.KEYCODE_VOLUME_UP:
                    audioManager.adjustSuggestedStreamVolume(AudioManager.ADJUST_RAISE, AudioManager.STREAM_VOICE_CALL, AudioManager.FLAG_SHOW_UI | AudioManager.FLAG_PLAY_SOUND);
                    break;
                case KeyEvent.KEYCODE_VOLUME_DOWN:
                    audioManager.adjustSuggestedStreamVolume(AudioManager.ADJUST_LOWER, AudioManager.STREAM_VOICE_CALL, AudioManager.FLAG_SHOW_UI | AudioManager.FLAG_PLAY_SOUND);
                    break;
            }
        }

        return super.onKeyDown(keyCode, event);
    }

    /**
     * Final cleanup for whatever the hang-up paths left. The broadcast receiver is unregistered
     * here, and the sensor and wake lock only if they are still registered.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        audoManager = null;
        if (mBroadcastReceiver != null) {
            unregisterReceiver(mBroadcastReceiver);
            mBroadcastReceiver = null;
        }
        if (mSensorManager != null) {
            try {
                wakeLock.release();
            } catch (Exception e) {
                e.printStackTrace();
            }
            mSensorManager.unregisterListener(mSensorEventListener, mSensor);
            mSensorEventListener = null;
            mSensorManager = null;
        }
        powerManager = null;
        wakeLock = null;

    }

    /**
     * Non-null only while the proximity listener is registered on a voice call. The hang-up paths
     * and onDestroy use it to decide whether to release the wake lock and unregister.
     */
    private SensorManager mSensorManager;
    private Sensor mSensor;

    //语音监听手机是否是离耳状态
    private SensorEventListener mSensorEventListener = new SensorEventListener() {

        // A proximity reading of 0 means something is close, such as the phone at the ear, and the
        // screen-off wake lock is taken; any other reading releases it. Turning reference counting
        // off before release makes a single release drop the lock however many times it was
        // acquired.
        @Override
        public void onSensorChanged(SensorEvent event) {
            if (event.sensor.getType() == Sensor.TYPE_PROXIMITY) {
                if (event.values[0] == 0.0) {// 贴近手机
                    if (wakeLock.isHeld()) {
                    } else {
                        wakeLock.acquire();
                    }
                } else {// 远离手机
                    if (!wakeLock.isHeld()) {

                    } else {
                        wakeLock.setReferenceCounted(false);
                        wakeLock.release();
                    }
                }
            }
        }

        @Override
        public void onAccuracyChanged(Sensor sensor, int accuracy) {
        }
    };

    /**
     * Local hang-up from the CallFragment. It does the same cleanup and sends the same callCommand
     * 3 message as onHangUp, but passes true as the last argument to sendHangUpMsg.
     */
    @Override
    public void onCallHangUp() {
        if (mSensorManager != null) {
            try {
                wakeLock.release();
            } catch (Exception e) {
                e.printStackTrace();
            }
            mSensorManager.unregisterListener(mSensorEventListener, mSensor);
            mSensorManager = null;
        }
        mSensorEventListener = null;
        powerManager = null;
        wakeLock = null;
        try {
            JSONObject json = new JSONObject();
            json.put("callCommand", 3);
            json.put("callType", callType);
            json.put("roomNumber", roomNumber);
            json.put("isInitiator", isInitiator);
            if (iceConnected) {
                json.put("callDuration", callFragment.getCallDuration());
            } else {
                json.put("callDuration", "");
            }
            json.put("fromUserName", SettingUtil.getInstance().getUserNick());
            json.put("fromUserId", SettingUtil.getInstance().getUserId());
            VoipUtil.getInstance().sendHangUpMsg(json.toString(), toUserId, callType, isInitiator, roomNumber, true);
        } catch (Exception e) {
            e.printStackTrace();
        }
        disconnect();
    }

    /**
     * The callee accepting the call: stops the calling sound if a client exists, then sends the
     * accept message to the caller through VoipUtil.
     */
    @Override
    public void onCallAccept() {
        if (SynoriaApplication.mPeerConnectionClient != null) {
            SynoriaApplication.mPeerConnectionClient.stopPlayCalling();
        }
        VoipUtil.getInstance().sendAcceptCallMsg(toUserId, callType, roomNumber);
    }

    /**
     * Tracks the camera facing, and whether the local renderer shows this device's video. onClick
     * flips the second flag when the user swaps views.
     */
    private boolean isFronttCamera = true;
    private boolean isLocalTrackIsSelf = true;

    /**
     * Flips the facing flag and sets mirroring before the client switches cameras, then returns
     * the new flag. With no client nothing changes and the current flag is returned. With the
     * front camera and unswapped views, localRender is mirrored; with swapped views, remoteRender
     * is mirrored instead. With the rear camera, neither view is mirrored.
     */
    @Override
    public boolean onCameraSwitch() {
        if (SynoriaApplication.mPeerConnectionClient != null) {
            isFronttCamera = !isFronttCamera;
            if (isFronttCamera) {
                if (isLocalTrackIsSelf) {
                    //前摄
                    localRender.setMirror(true);
                    remoteRender.setMirror(false);
                } else {
                    // 后摄
                    localRender.setMirror(false);
                    remoteRender.setMirror(true);
                }
            } else {
                if (isLocalTrackIsSelf) {
                    //后摄
                    localRender.setMirror(false);
                    remoteRender.setMirror(false);
                } else {
                    // 前摄
                    localRender.setMirror(false);
                    remoteRender.setMirror(false);
                }
            }
            SynoriaApplication.mPeerConnectionClient.switchCamera();
        }
        return isFronttCamera;
    }

    /**
     * Stores the new scaling and lays the views out again. On the local view it takes effect only
     * before connection.
     */
    @Override
    public void onVideoScalingSwitch(RendererCommon.ScalingType scalingType) {
        this.scalingType = scalingType;
        updateVideoView();
    }

    /**
     * Flips and applies the mic state, then returns the new value. With no client the flag is left
     * alone and returned as is.
     */
    @Override
    public boolean onToggleMic() {
        if (SynoriaApplication.mPeerConnectionClient != null) {
            isMicOpen = !isMicOpen;
            SynoriaApplication.mPeerConnectionClient.setAudioEnabled(isMicOpen);
        }
        return isMicOpen;
    }

    /**
     * Same pattern for the loudspeaker. isSpeakerOpen is also set by gotoview, onIceConnected's
     * routing and the headset-plug broadcast, so the toggle starts from whatever they last set.
     */
    @Override
    public boolean onToggleSpeaker() {
        if (SynoriaApplication.mPeerConnectionClient != null) {
            isSpeakerOpen = !isSpeakerOpen;
            SynoriaApplication.mPeerConnectionClient.setSpeakerEnabled(isSpeakerOpen);
        }
        return isSpeakerOpen;
    }

    public boolean getSpeakerOpen() {
        return isSpeakerOpen;
    }

    @Override
    public void onCaptureFormatChange(int width, int height, int framerate) {

    }

    /**
     * Tapping the remote view toggles the call controls, on video calls only. Tapping the local
     * view after ICE connects swaps which renderer shows which stream. The flags are passed to the
     * client before isLocalTrackIsSelf is flipped, so the client sees the state being left.
     */
    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == com.synoria.worldlist.R.id.remote_video_view) {
            if ("msg_type_video_call".equals(callType))
                callFragment.showOrhide();
        } else if (id == com.synoria.worldlist.R.id.local_video_view) {
            if (iceConnected) {
                //视频切换
                SynoriaApplication.mPeerConnectionClient.switchVideoSourceView(isFronttCamera, isLocalTrackIsSelf);
                isLocalTrackIsSelf = !isLocalTrackIsSelf;
            }
        }
    }

    /**
     * Starts the call once permissions allow. It sets fill scaling, builds the views, creates the
     * shared client only if none exists and then its factory, and sets the initial speaker
     * routing. The caller then sends the invitation, and startCall runs for both roles.
     */
    private void gotoview() {
        scalingType = RendererCommon.ScalingType.SCALE_ASPECT_FILL;
        initView();
        if (SynoriaApplication.mPeerConnectionClient == null) {
            SynoriaApplication.mPeerConnectionClient = new PeerConnectionClient(
                    getApplicationContext(), rootEglBase, peerConnectionEvent);
            SynoriaApplication.mPeerConnectionClient.setCurrRoomNumber(roomNumber);
        }
        PeerConnectionFactory.Options options = new PeerConnectionFactory.Options();
        SynoriaApplication.mPeerConnectionClient.createPeerConnectionFactory(options);
        if (isInitiator) {

            // Caller: a voice call starts on the earpiece and a video call on the loudspeaker,
            // whatever the headset state.
            if (callType.equals("msg_type_voice_call")) {
                isSpeakerOpen = false;
                SynoriaApplication.mPeerConnectionClient.setSpeakerEnabled(false);
            } else {
                isSpeakerOpen = true;
                SynoriaApplication.mPeerConnectionClient.setSpeakerEnabled(true);
            }
            // The invitation is sent before startCall creates the offer. Until the callee
            // responds, the offer and candidates are buffered rather than sent.
            VoipUtil.getInstance().sendCallMsg(toUserId, callType, roomNumber);
            startCall();
        } else {
            // Callee: the loudspeaker follows the headset state for both call types, while
            // isSpeakerOpen is set to true for video and false for voice regardless of the
            // headset.
            if (callType.equals("msg_type_video_call")) {
                isSpeakerOpen = true;
                SynoriaApplication.mPeerConnectionClient.setSpeakerEnabled(!isHasHeadset);
            } else {
                isSpeakerOpen = false;
                SynoriaApplication.mPeerConnectionClient.setSpeakerEnabled(!isHasHeadset);
            }
            startCall();
        }
        // playCalling starts one second later with the role, and is skipped if disconnect has
        // already nulled the client.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                if (SynoriaApplication.mPeerConnectionClient != null) {
                    SynoriaApplication.mPeerConnectionClient.playCalling(CallActivity.this, isInitiator);
                }
            }
        }, 1000);
        // Only voice calls register the proximity sensor; on video calls mSensorManager stays
        // null.
        if (callType.equals("msg_type_voice_call")) {
            mSensorManager = (SensorManager) getSystemService(SENSOR_SERVICE);
            mSensor = mSensorManager.getDefaultSensor(Sensor.TYPE_PROXIMITY);
            mSensorManager.registerListener(mSensorEventListener, mSensor, SensorManager.SENSOR_DELAY_NORMAL);
        }
        // The wake lock is created for both call types, but only the proximity listener and
        // onResume acquire it.
        powerManager = (PowerManager) SynoriaApplication.getInstance().getSystemService(Context.POWER_SERVICE);
        wakeLock = powerManager.newWakeLock(PowerManager.PROXIMITY_SCREEN_OFF_WAKE_LOCK, "MyPower");
    }
}
