/*
 * Draws the in-call overlay for voice and video calls and passes its button taps to the host
 * activity. onCreateView binds every view, and onActivityCreated then reads the "callType",
 * "isInitiator" and "toUserId" arguments to choose which user panel, prompt and buttons appear.
 * The host is cast to OnCallEvents in onAttach and to CallActivity in setConnSuccessView, so it
 * must be both. As the call moves on, the host calls setConnectiongPrompt and then
 * setConnSuccessView. From then on, for video calls, showOrhide toggles the bottom controls. A
 * Timer posts a tick to TimerHandler every second, which counts mShowTime down and hides the
 * controls when it reaches zero.
 */
package com.synoria.chat.fragments;

import android.app.Activity;
import android.app.Fragment;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Chronometer;
import android.widget.ImageView;
import android.widget.TextView;

import com.synoria.chat.activitys.CallActivity;
import com.synoria.utils.Debuglog;
import com.synoria.utils.SynoriaApplication;
import com.synoria.utils.Tools;
import com.synoria.worldlist.R;

import java.lang.ref.WeakReference;
import java.util.Timer;
import java.util.TimerTask;

import org.webrtc.RendererCommon;

public class CallFragment extends Fragment implements View.OnClickListener {
    /**
     * Message code each timer tick posts to TimerHandler, which only acts on this code.
     */
    private final int CODE_CONTROLLER_SHOW = 1;
    /**
     * Number of one-second ticks the bottom controls stay up; mShowTime starts here and is reset
     * to it in hide.
     */
    private final int SHOW_TIME = 10;
    private int mShowTime = SHOW_TIME;

    /**
     * Set from the arguments in onActivityCreated; every branch compares it with
     * "msg_type_video_call" or "msg_type_voice_call", and any other value leaves the views as
     * inflated.
     */
    private String callType;
    private View callView;
    private View controlView;
    private OnCallEvents callEvents;
    /**
     * Public so the host can reach it; this fragment only makes it visible for an incoming video
     * call.
     */
    public View placehole_view;

    //videoUserInfoView
    private View videoUserInfoView;
    private ImageView videoUserPhotoImg;
    private TextView videoUserNameTv;
    private TextView videoPromptTv;

    //voiceUserInfoView
    private View voiceUserInfoView;
    private ImageView voiceUserPhotoImg;
    private TextView voiceUserNameTv;
    private TextView voicePromptTv;
    private TextView useEarPromptTv;

    private Chronometer callDurationTimeTv;
    private TextView cameraNameTv;
    private View switchCameraView;
    private View switchMuteView;
    private View switchSpeakerView;
    private ImageView switchMuteImg;
    private ImageView switchSpeakerImg;
    private View vBottomController;

    private View hangUpView;
    private TextView hangUpTv;
    private View acceptCallView;
    private TextView acceptTv;

    /**
     * The timer and handler are created in onActivityCreated and cancelled and cleared in
     * onDestroy.
     */
    private Timer mTimer;
    private TimerTask mShowTask;
    private TimerHandler handler;
    /**
     * Set only by setConnSuccessView for video calls; until then showOrhide does nothing.
     */
    boolean isConnSuccess = false;
    /**
     * True while show has made the bottom controller visible and its countdown task is scheduled.
     */
    boolean isShowController = false;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        controlView = inflater.inflate(R.layout.fragment_call, container, false);
        callView = controlView.findViewById(R.id.call_view);
        placehole_view = controlView.findViewById(R.id.placehole_view);

        videoUserInfoView = controlView.findViewById(R.id.video_user_info_view);
        videoUserPhotoImg = (ImageView) controlView.findViewById(R.id.video_user_photo_img);
        videoUserNameTv = (TextView) controlView.findViewById(R.id.video_user_name_tv);
        videoPromptTv = (TextView) controlView.findViewById(R.id.video_prompt_tv);

        voiceUserInfoView = controlView.findViewById(R.id.voice_user_info_view);
        voiceUserPhotoImg = (ImageView) controlView.findViewById(R.id.voice_user_photo_img);
        voiceUserNameTv = (TextView) controlView.findViewById(R.id.voice_user_name_tv);
        voicePromptTv = (TextView) controlView.findViewById(R.id.voice_prompt_tv);
        useEarPromptTv = (TextView) controlView.findViewById(R.id.use_ear_prompt_tv);

        callDurationTimeTv = (Chronometer) controlView.findViewById(R.id.call_duration_time_tv);
        cameraNameTv = (TextView) controlView.findViewById(R.id.camera_name_tv);

        hangUpView = controlView.findViewById(R.id.hang_up_view);
        hangUpTv = (TextView) controlView.findViewById(R.id.hang_up_tv);
        acceptCallView = controlView.findViewById(R.id.accept_call_view);
        acceptTv = (TextView) controlView.findViewById(R.id.accept_tv);

        switchCameraView = controlView.findViewById(R.id.switch_camera_view);
        switchMuteView = controlView.findViewById(R.id.switch_mute_view);
        switchSpeakerView = controlView.findViewById(R.id.switch_speaker_view);
        switchMuteImg = (ImageView) controlView.findViewById(R.id.switch_mute_img);
        switchSpeakerImg = (ImageView) controlView.findViewById(R.id.switch_speaker_img);
        vBottomController = controlView.findViewById(R.id.bottom_controller);

        // All five click targets share onClick, which tells them apart by view id.
        hangUpView.setOnClickListener(this);
        acceptCallView.setOnClickListener(this);
        switchCameraView.setOnClickListener(this);
        switchMuteView.setOnClickListener(this);
        switchSpeakerView.setOnClickListener(this);

        return controlView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        Bundle bundle = getArguments();
        if (bundle != null) {
            callType = bundle.getString("callType");
            // With no "isInitiator" entry the side is treated as the caller, and a missing
            // "toUserId" reads as 0.
            boolean isInitiator = bundle.getBoolean("isInitiator", true);
            long toUserId = bundle.getLong("toUserId");
            // Four layouts follow. The caller of a video call sees only hang-up. The caller of a
            // voice call also gets mute and speaker. An incoming call of either type gets hang-up
            // and accept, with no toggles.
            if(isInitiator) {
                if(callType.equals("msg_type_video_call")) {
                    hangUpTv.setTextColor(getResources().getColor(com.login.R.color.white));
                    acceptTv.setTextColor(getResources().getColor(com.login.R.color.white));
                    callView.setBackgroundResource(com.login.R.color.transparent);
                    videoUserInfoView.setVisibility(View.VISIBLE);
                    videoPromptTv.setText(com.login.R.string.sChatWaitingForResponse);
                    voiceUserInfoView.setVisibility(View.GONE);
                    Tools.fillUserInfo(SynoriaApplication.getInstance(), toUserId, videoUserNameTv, videoUserPhotoImg, null);

                    hangUpView.setVisibility(View.VISIBLE);
                    acceptCallView.setVisibility(View.GONE);
                    switchCameraView.setVisibility(View.GONE);
                    switchMuteView.setVisibility(View.GONE);
                    switchSpeakerView.setVisibility(View.GONE);
                }else if(callType.equals("msg_type_voice_call")){
                    hangUpTv.setTextColor(getResources().getColor(com.login.R.color.title_text_day));
                    acceptTv.setTextColor(getResources().getColor(com.login.R.color.title_text_day));
                    // The ear-piece hint shows for the caller's voice call, since the speaker
                    // toggle starts in its off icon state.
                    useEarPromptTv.setVisibility(View.VISIBLE);
                    videoUserInfoView.setVisibility(View.GONE);
                    voiceUserInfoView.setVisibility(View.VISIBLE);
                    voicePromptTv.setText(com.login.R.string.sChatWaitingForResponse);
                    Tools.fillUserInfo(SynoriaApplication.getInstance(), toUserId, voiceUserNameTv, voiceUserPhotoImg, null);

                    hangUpView.setVisibility(View.VISIBLE);
                    acceptCallView.setVisibility(View.GONE);
                    switchCameraView.setVisibility(View.GONE);
                    switchMuteView.setVisibility(View.VISIBLE);
                    switchSpeakerView.setVisibility(View.VISIBLE);
                    // Resource id 0 removes the bottom controller's background for voice layouts.
                    vBottomController.setBackgroundResource(0);
                }
            }else {
                if(callType.equals("msg_type_video_call")) {
                    hangUpTv.setTextColor(getResources().getColor(com.login.R.color.white));
                    acceptTv.setTextColor(getResources().getColor(com.login.R.color.white));
                    callView.setBackgroundResource(com.login.R.color.transparent);
                    videoUserInfoView.setVisibility(View.VISIBLE);
                    videoPromptTv.setText(com.login.R.string.sChatInvitedToVideoChat);
                    voiceUserInfoView.setVisibility(View.GONE);
                    Tools.fillUserInfo(SynoriaApplication.getInstance(), toUserId, videoUserNameTv, videoUserPhotoImg, null);

                    hangUpView.setVisibility(View.VISIBLE);
                    acceptCallView.setVisibility(View.VISIBLE);
                    switchCameraView.setVisibility(View.GONE);
                    switchMuteView.setVisibility(View.GONE);
                    switchSpeakerView.setVisibility(View.GONE);
                    // The placeholder view is made visible only in this incoming-video branch.
                    placehole_view.setVisibility(View.VISIBLE);
                }else if(callType.equals("msg_type_voice_call")){
                    hangUpTv.setTextColor(getResources().getColor(com.login.R.color.title_text_day));
                    acceptTv.setTextColor(getResources().getColor(com.login.R.color.title_text_day));
                    useEarPromptTv.setVisibility(View.GONE);
                    videoUserInfoView.setVisibility(View.GONE);
                    voiceUserInfoView.setVisibility(View.VISIBLE);
                    voicePromptTv.setText(com.login.R.string.sChatInvitedToVoiceChat);
                    Tools.fillUserInfo(SynoriaApplication.getInstance(), toUserId, voiceUserNameTv, voiceUserPhotoImg, null);

                    hangUpView.setVisibility(View.VISIBLE);
                    acceptCallView.setVisibility(View.VISIBLE);
                    switchCameraView.setVisibility(View.GONE);
                    switchMuteView.setVisibility(View.GONE);
                    switchSpeakerView.setVisibility(View.GONE);
                    vBottomController.setBackgroundResource(0);
                }
            }
        }
        // Created whether or not arguments were present, because show and hide rely on both.
        mTimer = new Timer();
        handler = new TimerHandler(this);
    }

    /**
     * Called by the host once connecting starts, and it updates whichever prompt panel callType
     * uses.
     */
    public void setConnectiongPrompt() {
        if(callType.equals("msg_type_video_call")) {
            videoPromptTv.setText(com.login.R.string.sConnecting);
        }else if(callType.equals("msg_type_voice_call")){
            voicePromptTv.setText(com.login.R.string.sConnecting);
        }
    }

    public void setConnSuccessView(){
        callDurationTimeTv.setVisibility(View.VISIBLE);
        // Setting the base to the current elapsed time makes the chronometer count from zero at
        // the moment of connection.
        callDurationTimeTv.setBase(SystemClock.elapsedRealtime());
        callDurationTimeTv.start();
        if(callType.equals("msg_type_video_call")) {
            // The flag must be set before showOrhide, or that call returns at once. Because
            // isShowController starts false, this first call shows the controls and starts their
            // countdown.
            isConnSuccess = true;
            showOrhide();
            callDurationTimeTv.setTextColor(getResources().getColor(com.login.R.color.white));
            videoUserInfoView.setVisibility(View.GONE);

            hangUpView.setVisibility(View.VISIBLE);
            switchCameraView.setVisibility(View.VISIBLE);
            acceptCallView.setVisibility(View.GONE);
            switchMuteView.setVisibility(View.GONE);
            switchSpeakerView.setVisibility(View.GONE);
        }else if(callType.equals("msg_type_voice_call")){
            callDurationTimeTv.setTextColor(getResources().getColor(com.login.R.color.title_text_day));
            voiceUserInfoView.setVisibility(View.VISIBLE);
            // The ear-piece hint follows the activity's current speaker state, in the same way the
            // speaker button in onClick updates it.
            if(((CallActivity)getActivity()).getSpeakerOpen()){
                useEarPromptTv.setVisibility(View.GONE);
            }else {
                useEarPromptTv.setVisibility(View.VISIBLE);
            }
            voicePromptTv.setText(com.login.R.string.sChatInTheCall);
            // The "in the call" text is set but then hidden, so only the duration shows for a
            // connected voice call.
            voicePromptTv.setVisibility(View.GONE);

            hangUpView.setVisibility(View.VISIBLE);
            switchCameraView.setVisibility(View.GONE);
            acceptCallView.setVisibility(View.GONE);
            switchMuteView.setVisibility(View.VISIBLE);
            switchSpeakerView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Returns the chronometer text exactly as displayed, for example "01:05" after sixty-five
     * seconds; it is not a number of seconds.
     */
    public String getCallDuration(){
        return callDurationTimeTv.getText().toString();
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Throws ClassCastException if the host activity does not implement OnCallEvents.
        callEvents = (OnCallEvents)activity;
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.hang_up_view) {
            Debuglog.i("clickChat", "hang_up_view");
            callEvents.onCallHangUp();
        } else if (id == R.id.switch_camera_view) {
            // A true result means the rear camera is now active and sets the label to match; false
            // labels the front camera.
            if (callEvents.onCameraSwitch()) {
                cameraNameTv.setText(com.login.R.string.sChatRearCamear);
            } else {
                cameraNameTv.setText(com.login.R.string.sChatFrontCamear);
            }
        } else if (id == R.id.accept_call_view) {
            Debuglog.i("clickChat", "accept_call_view");
            // The flag is set and cleared within this one synchronous call, so it only blocks
            // re-entry while onCallAccept runs. Later taps are stopped by hiding the accept view.
            if(!isClickAccept) {
                isClickAccept = true;
                if (callType.equals("msg_type_video_call")) {
                    videoPromptTv.setText(com.login.R.string.sConnecting);
                } else if (callType.equals("msg_type_voice_call")) {
                    voicePromptTv.setText(com.login.R.string.sConnecting);
                }
                callEvents.onCallAccept();
                acceptCallView.setVisibility(View.GONE);
                isClickAccept = false;
            }
        } else if (id == R.id.switch_mute_view) {
            // A true result from the host shows the mute-off icon and false shows mute-on; the
            // icon simply follows the returned state.
            if(callEvents.onToggleMic()){
                switchMuteImg.setImageResource(R.drawable.icon_chat_voice_mute_off);
            }else {
                switchMuteImg.setImageResource(R.drawable.icon_chat_voice_mute_on);
            }
        } else if (id == R.id.switch_speaker_view) {
            // When the speaker turns on, the ear-piece hint is hidden; when it turns off, the hint
            // comes back.
            if(callEvents.onToggleSpeaker()) {
                useEarPromptTv.setVisibility(View.GONE);
                switchSpeakerImg.setImageResource(R.drawable.icon_chat_voice_speaker_on);
            }else {
                useEarPromptTv.setVisibility(View.VISIBLE);
                switchSpeakerImg.setImageResource(R.drawable.icon_chat_voice_speaker_off);
            }
        }
    }

    /**
     *
     * @param enable 是否可点
     * @param isOpenSpeaker 是否开着扬声器
     */
    public void setSpeakerCanClick(boolean isOpenSpeaker, boolean enable){
        // The first argument is the speaker state and the second the clickable flag, in that
        // order. When disabled, a separate icon is shown whatever the speaker state.
        switchSpeakerView.setClickable(enable);
        if(enable) {
            switchSpeakerImg.setImageResource(isOpenSpeaker ? R.drawable.icon_chat_voice_speaker_on : R.drawable.icon_chat_voice_speaker_off);
        }else {
            switchSpeakerImg.setImageResource(R.drawable.icon_chat_voice_speaker_off_off);
        }
    }

    /**
     * Changes only whether the speaker button responds; its visibility and icon stay as they are.
     */
    public void setSpeakerClickVisable(boolean visable) {
        if(visable) {
            switchSpeakerView.setClickable(true);
        }else {
            switchSpeakerView.setClickable(false);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Drops the reference to the activity taken in onAttach.
        callEvents = null;
        if(mTimer != null){
            // cancel stops the timer thread and any scheduled task, and purge removes cancelled
            // tasks from its queue.
            mTimer.cancel();
            mTimer.purge();
            mTimer = null;
        }
        if(handler != null){
            // A null token removes every pending tick, so none reaches a destroyed fragment.
            handler.removeCallbacksAndMessages(null);
            handler = null;
        }
    }

    /**
     * Re-entry guard for the accept button, used only in onClick.
     */
    private boolean isClickAccept = false;
    /**
     * 连接上之后才能点击隐藏topBottom
     */
    public void showOrhide(){
        // Before connection the call has no effect; after it, each call flips the controls between
        // shown and hidden.
        if(isConnSuccess){
            if (isShowController) {
                hide();
            } else {
                show();
            }
        }
    }


    private void show() {
        isShowController = true;
        // Since the flag has just been set true, this always makes the controller visible.
        vBottomController.setVisibility(isShowController ? View.VISIBLE : View.GONE);
        // A new task is made on each show because a cancelled TimerTask cannot be scheduled again.
        // It runs on the timer thread and only posts a message, so the handler does the view work
        // on the thread that created it.
        mShowTask = new TimerTask() {
            @Override
            public void run() {
                handler.sendEmptyMessage(CODE_CONTROLLER_SHOW);
            }
        };
        // The first tick runs at once. mShowTime goes from 10 to 9 at 0 s and reaches 0 on the
        // tenth tick at 9 s, when hide runs.
        mTimer.schedule(mShowTask,0,1000);//显示时长为10s
    }

    private void hide() {
        // Guards against a second hide, which would reset the countdown and touch a task that is
        // already gone.
        if (!isShowController) {
            return;
        }

        isShowController = false;
        // Resetting here means the next show counts down the full ten ticks.
        mShowTime = SHOW_TIME;
        vBottomController.setVisibility(isShowController ? View.VISIBLE : View.GONE);
        if(mShowTask != null){
            // Ticks already queued are removed before the task is cancelled, so a late tick cannot
            // decrement the fresh count.
            handler.removeMessages(CODE_CONTROLLER_SHOW);
            mShowTask.cancel();
            mShowTask = null;
        }
    }

    /**
     * Runs the countdown on the handler's thread; the fragment is held weakly and ticks are
     * ignored once it has been collected.
     */
    class TimerHandler extends Handler {

        WeakReference<Fragment> callFragment;


        public TimerHandler(Fragment callFragment) {
            this.callFragment = new WeakReference<>(callFragment);
        }


        @Override
        public void handleMessage(Message msg) {
            CallFragment callFragment = (CallFragment) this.callFragment.get();
            if (callFragment == null) {
                return;
            }
            switch (msg.what) {

                case CODE_CONTROLLER_SHOW:
                    // Each tick takes one from the remaining time, and the controls hide as soon
                    // as it reaches zero or below.
                    callFragment.mShowTime--;
                    if (callFragment.mShowTime <= 0) {
                        callFragment.hide();
                    }

                    break;

                default:

                    break;
            }
        }
    }

    /**
     * Implemented by the host activity. The boolean results report the new state, and onClick uses
     * them to choose the camera label and the mute and speaker icons.
     */
    public interface OnCallEvents {

        /**
         * User clicks "Hang Up". Actual call termination is implemented by activity.
         */
        void onCallHangUp();

        /**
         * User clicks "Switch Camera". Actual camera switching is implemented by activity.
         *
         * @return boolean
         */
        boolean onCameraSwitch();

        /**
         * User clicks "Accept". Actual accepting is implemented by activity.
         */
        void onCallAccept();

        /**
         * User click "Mute". Actual setting is implemented by activity.
         *
         * @return boolean
         */
        boolean onToggleMic();

        /**
         * User click "Switch Speaker". Actual setting is implemented by activity.
         *
         * @return boolean
         */
        boolean onToggleSpeaker();

        /**
         * User changed the capture format. Actual capture format changing is implemented by
         * activity.
         */
        void onCaptureFormatChange(int width, int height, int framerate);

        /**
         * User changed the type of scaling.
         */
        void onVideoScalingSwitch(RendererCommon.ScalingType scalingType);
    }
}
