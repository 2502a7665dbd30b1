package com.synoria.chat.utils;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.PowerManager;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;

import com.dravifen.db.CustomerServiceOperDb;
import com.dravifen.tablebean.CustomerChatBean;
import com.synoria.chat.tablebean.CallCenterChatMsgBean;
import com.synoria.chat.tablebean.ChatMsgBean;
import com.synoria.chat.tablebean.MultiChatMsgBean;
import com.synoria.db.CallcenterChatOperDb;
import com.synoria.db.ChatOperDb;
import com.synoria.db.MultiChatOperDb;
import com.synoria.utils.Debuglog;
import com.synoria.utils.SynoriaApplication;
import com.synoria.utils.Tools;
import com.synoria.worldlist.R;

import java.io.IOException;
import java.util.List;

/**
 * One listener per voice row, or one review clip. The constructor sets chatType, and chatType
 * picks which list and bean the rest of the class uses. The static fields are shared by all
 * instances, so only one clip plays app-wide at a time.
 */
public class ChatVoicePlayClickListener implements View.OnClickListener, SensorEventListener {
    public static ChatVoicePlayClickListener currentPlayListener = null;
    /**
     * Set true once playback starts and false in releasePlayer.
     */
    public static boolean isPlaying=false;
    /**
     * Holds the message id of the clip being played, so a second tap on the same row stops it
     * instead of restarting it.
     */
    public static String playMsgId=null;
    private View chatView;
    private CallCenterChatMsgBean callCenterChatMsgBean;
    private ChatMsgBean chatMsgBean;
    private CustomerChatBean customerChatBean;
    private MultiChatMsgBean multiChatMsgBean;
    private ImageView img_voice;
    private ImageView img_unread;
    Context context;
    private MediaPlayer mediaPlayer ;
    private AnimationDrawable voiceAnimation = null;
    private String path ;
    private int isComing;
    private String chatType;
    private String TAG="voicePlay:";
    public PowerManager powerManager = null;
    public PowerManager.WakeLock wakeLock = null;
    /**
     * True while the proximity sensor has switched output to the earpiece.
     */
    private static boolean isHideScreen;


    private List<ChatMsgBean> chatlist;
    private List<MultiChatMsgBean> multichatlist;
    private List<CallCenterChatMsgBean>callcenterchatlist;
    private List<CustomerChatBean>customchatlist;
    private int position;
    private int firstposition;
    private ListView listView;
    private boolean isVoiceReaded;
    private Sensor mSensor;
    private SensorManager mSensorManager;
    private String playingPath;

    /**
     * The bean at position is cached, and its read flag is captured once. isVoiceReaded later
     * decides whether finishing this clip chains on to the next unread voice.
     */
    public ChatVoicePlayClickListener(ListView listView, List<CustomerChatBean> customchatlist, int position,Context context) {
        this.customchatlist = customchatlist;
        customerChatBean = customchatlist.get(position);
        isComing = customerChatBean.getIsComing();
        chatType="custom";
        this.listView = listView;
        this.context=context;
        this.position=position;
        firstposition=position;

        if (customerChatBean.getVoiceReaded()==1){
            isVoiceReaded=true;
        }else {
            isVoiceReaded=false;
        }
    }

    /**
     * Only firstposition is stored. The leading position argument is not used.
     */
    public ChatVoicePlayClickListener(int position,List<CallCenterChatMsgBean> callcenterchatlist, ListView listView, int firstposition, Context context) {
        this.callcenterchatlist = callcenterchatlist;
        callCenterChatMsgBean = callcenterchatlist.get(firstposition);
        isComing = callCenterChatMsgBean.getIsComing();
        chatType="callcenter";
        this.listView = listView;
        this.context=context;
        this.position=firstposition;
        this.firstposition=firstposition;
        if (callCenterChatMsgBean.getVoiceReaded()==1){
            isVoiceReaded=true;
        }else {
            isVoiceReaded=false;
        }
    }

    /**
     * The path argument is not stored. Playback reads the path from the bean.
     */
    public ChatVoicePlayClickListener(String path,List<MultiChatMsgBean> multichatlist, ListView listView, int firstposition, Context context) {
        this.multichatlist = multichatlist;
        multiChatMsgBean = multichatlist.get(firstposition);
        isComing = multiChatMsgBean.getIsComing();
        chatType="multi";
        this.listView = listView;
        this.context=context;
        this.firstposition=firstposition;
        this.position=firstposition;
        if (multiChatMsgBean.getVoiceReaded()==1){
            isVoiceReaded=true;
        }else {
            isVoiceReaded=false;
        }
    }

    public ChatVoicePlayClickListener(List<ChatMsgBean> chatlist, ListView listView,int position, Context context) {
        this.chatlist = chatlist;
        this.listView = listView;
        this.position=position;
        chatMsgBean = chatlist.get(position);
        this.firstposition=position;
        isComing = chatMsgBean.getIsComing();
        chatType="single";
        this.context=context;

        if (chatMsgBean.getVoiceReaded()==1){
            isVoiceReaded=true;
        }else {
            isVoiceReaded=false;
        }
    }

    /**
     * Review mode has no list or ListView, so only reviewClick may run on this instance.
     */
    public ChatVoicePlayClickListener(String path, Context context, ImageView img_voice) {
        chatType="review";
        this.context=context;
        this.img_voice=img_voice;
        this.path=path;
    }
    /**
     * Does nothing while the earpiece mode is active (isHideScreen), so playback held to the ear
     * keeps going.
     */
    public static void stopCurrentPlayVoice(){
        if (currentPlayListener != null&&!isHideScreen) {
            currentPlayListener.stopPlayVoice();
        }
    }

    /**
     * Needs showAnimation to have run first, since voiceAnimation and img_voice are dereferenced
     * without a null check.
     */
    public void stopPlayVoice(){
        voiceAnimation.stop();
        if (isComing == 0) {
            img_voice.setImageResource(R.drawable.voice_from03);
        } else {
            img_voice.setImageResource(R.drawable.voice_to03);
        }
        releasePlayer();
        releaseSensorManager();
        releaseWakeLock();
        playMsgId=null;

    }
    /**
     * Exceptions from stop are swallowed. In that case mediaPlayer stays non-null.
     */
    private void releasePlayer(){
        if(mediaPlayer != null){
            isPlaying=false;
            try {
                mediaPlayer.stop();
                mediaPlayer.release();
                mediaPlayer = null;
            } catch (Exception e) {
            }
        }
    }

    private void releaseSensorManager() {
        if(mSensorManager != null) {
            mSensorManager.unregisterListener(this, mSensor);
            mSensorManager = null;
        }
    }

    private void releaseWakeLock() {
        if(wakeLock != null && wakeLock.isHeld()){
            wakeLock.release();
            wakeLock = null;
        }
        //恢复现场
        setSpeakerEnable(true);
    }

    /**
     * playMsgId is set before the file check, so it is set even when the file is missing.
     */
    public void multiPlayVoice(String path){
        playMsgId=multiChatMsgBean.getMessageId();
        if (Tools.isFile(path)) {
            try {
                initPlayerAndSensor(path);
                mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                    @Override
                    public void onCompletion(MediaPlayer mp) {
                        // Chaining happens only when the first clicked clip had isComing == 0 and
                        // was unread at construction. Otherwise playback ends here.
                        stopPlayVoice();
                        if (multiChatMsgBean.getIsComing()==0&&!isVoiceReaded){
                            nextMultichat();
                        }
                    }
                });
                isPlaying = true;
                // Marks the message read only while its unread dot is showing. Hiding the dot and
                // saving the bean happen together, so the database update runs once per message.
                if (isComing == 0 && multiChatMsgBean.getVoiceReaded() == 0) {
                    if(img_unread!=null&&img_unread.getVisibility()==View.VISIBLE) {
                        img_unread.setVisibility(View.INVISIBLE);
                        multiChatMsgBean.setVoiceReaded(1);
                        MultiChatOperDb.getInstance().updateMUltiChatMsg2(multiChatMsgBean);
                    }
                }
            }catch (Exception e){
                e.printStackTrace();
            }
        }
    }

    public void callCenterPlayVoice(String path){
        playMsgId=callCenterChatMsgBean.getMessageId();
        if (Tools.isFile(path)) {
            try {
                initPlayerAndSensor(path);
                mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                    @Override
                    public void onCompletion(MediaPlayer mp) {
                        stopPlayVoice();
                        if (callCenterChatMsgBean.getIsComing()==0&&!isVoiceReaded){
                            nextCallcenter();
                        }
                    }
                });
                isPlaying = true;
                if (isComing == 0 && callCenterChatMsgBean.getVoiceReaded() == 0) {
                    if(img_unread!=null&&img_unread.getVisibility()==View.VISIBLE) {
                        img_unread.setVisibility(View.INVISIBLE);
                        callCenterChatMsgBean.setVoiceReaded(1);
                        CallcenterChatOperDb.getInstance().updateMUltiChatMsg2(callCenterChatMsgBean);
                    }
                }
            }catch (Exception e){
                e.printStackTrace();
            }
        }
    }

    public void chatPlayVoice(String path){
        playMsgId=chatMsgBean.getMessageId();
        if (Tools.isFile(path)) {
            try {
                initPlayerAndSensor(path);
                mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                    @Override
                    public void onCompletion(MediaPlayer mp) {
                        Debuglog.i(TAG,"chatPlayVoice()------onCompletion()");
                        stopPlayVoice();
                        if (chatMsgBean.getIsComing()==0&&!isVoiceReaded){
                            nextChat();
                        }
                    }
                });
                isPlaying = true;
                if (isComing == 0 && chatMsgBean.getVoiceReaded() == 0) {
                    if(img_unread!=null&&img_unread.getVisibility()==View.VISIBLE) {
                        img_unread.setVisibility(View.INVISIBLE);
                        chatMsgBean.setVoiceReaded(1);
                        // Writes the bean back into the adapter list so the row stays read after
                        // it is rebound.
                        chatlist.set(position, chatMsgBean);
                        ChatOperDb.getInstance().updateChatMsg2(chatMsgBean);
                    }
                }
            }catch (Exception e){
                e.printStackTrace();
            }
        }
    }
    public void customPlayVoice(String path){
        playMsgId=customerChatBean.getMessageId();
        if (Tools.isFile(path)) {
            try {
                initPlayerAndSensor(path);
                mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                    @Override
                    public void onCompletion(MediaPlayer mp) {
                        Debuglog.i(TAG,"chatPlayVoice()------onCompletion()");
                        stopPlayVoice();
                        if (customerChatBean.getIsComing()==0&&!isVoiceReaded){
                            nextCustomChat();
                        }
                    }
                });
                isPlaying = true;
                if (isComing == 0 && customerChatBean.getVoiceReaded() == 0) {
                    if(img_unread!=null&&img_unread.getVisibility()==View.VISIBLE) {
                        img_unread.setVisibility(View.INVISIBLE);
                        customerChatBean.setVoiceReaded(1);
                        customchatlist.set(position, customerChatBean);
                        CustomerServiceOperDb.getInstance().updateChatMsg(context, customerChatBean);
                    }
                }
            }catch (Exception e){
                e.printStackTrace();
            }
        }
    }

    /**
     * Scans forward from the current position for the next voice message still unread. The clip
     * just played was marked read, so it is skipped.
     */
    private void nextChat() {
        for (int i=position;i<chatlist.size();i++){
            ChatMsgBean chatMsgBean =chatlist.get(i);
            if (chatMsgBean.getType().equals("msg_type_voice")&&chatMsgBean.getVoiceReaded()==0){
                // Converts a data index to a child index of the ListView. With firstVisible 5, one
                // header and i = 7, this gives 7 - (5 - 1) = 3. If the row is scrolled off screen,
                // getChildAt returns null and chaining stops.
                chatView = listView.getChildAt(i
                        - (listView.getFirstVisiblePosition() - listView.getHeaderViewsCount()));
                if (chatView==null){
                    return;
                }
                img_voice = ((ImageView) chatView.findViewById(R.id.img_voice));
                img_unread = (ImageView) chatView.findViewById(R.id.img_unread);
                this.chatMsgBean =chatMsgBean;
                this.position=i;
                chatPlayVoice(chatMsgBean.getMediaNativePath());
                break;
            }else {
                // No unread voice remains through the end of the list. Setting isVoiceReaded stops
                // further chaining, and the listener goes back to the clicked row.
                if (i==chatlist.size()-1){
                    isVoiceReaded=true;
                    position=firstposition;
                    this.chatMsgBean =chatlist.get(position);
                }
            }
        }
    }
    private void nextCustomChat() {
        for (int i=position;i<customchatlist.size();i++){
            CustomerChatBean customerChatBean =customchatlist.get(i);
            if (customerChatBean.getType().equals("msg_type_voice")&&customerChatBean.getVoiceReaded()==0){
                chatView = listView.getChildAt(i
                        - (listView.getFirstVisiblePosition() - listView.getHeaderViewsCount()));
                if (chatView==null){
                    return;
                }
                img_voice = ((ImageView) chatView.findViewById(R.id.img_voice));
                img_unread = (ImageView) chatView.findViewById(R.id.img_unread);
                this.customerChatBean =customerChatBean;
                this.position=i;
                customPlayVoice(customerChatBean.getFileNativePath());
                break;
            }else {
                if (i==customchatlist.size()-1){
                    isVoiceReaded=true;
                    position=firstposition;
                    this.customerChatBean =customchatlist.get(position);
                }
            }
        }
    }

    /**
     * Same scan as nextChat, except isVoiceReaded is left unchanged when the end of the list is
     * reached.
     */
    private void nextMultichat() {
        for (int i=position;i<multichatlist.size();i++){
            MultiChatMsgBean multiChatMsgBean =multichatlist.get(i);
            if (multiChatMsgBean.getType().equals("msg_type_voice")&&multiChatMsgBean.getVoiceReaded()==0){
                chatView = listView.getChildAt(i
                        - (listView.getFirstVisiblePosition() - listView.getHeaderViewsCount()));
                if (chatView==null){
                    return;
                }
                img_voice = ((ImageView) chatView.findViewById(R.id.img_voice));
                img_unread = (ImageView) chatView.findViewById(R.id.img_unread);
                this.multiChatMsgBean =multiChatMsgBean;
                this.position=i;
                multiPlayVoice(multiChatMsgBean.getMediaNativePath());
                break;
            }else {
                if (i==multichatlist.size()-1){
                    position=firstposition;
                }
            }
        }
    }
    private void nextCallcenter() {
        for (int i=position;i<callcenterchatlist.size();i++){
            CallCenterChatMsgBean callCenterChatMsgBean =callcenterchatlist.get(i);
            if (callCenterChatMsgBean.getType().equals("msg_type_voice")&&callCenterChatMsgBean.getVoiceReaded()==0){
                chatView = listView.getChildAt(i
                        - (listView.getFirstVisiblePosition() - listView.getHeaderViewsCount()));
                if (chatView==null){
                    return;
                }
                img_voice = ((ImageView) chatView.findViewById(R.id.img_voice));
                img_unread = (ImageView) chatView.findViewById(R.id.img_unread);
                this.callCenterChatMsgBean =callCenterChatMsgBean;
                this.position=i;
                callCenterPlayVoice(callCenterChatMsgBean.getMediaNativePath());
                break;
            }else {
                if (i==callcenterchatlist.size()-1){
                    position=firstposition;
                }
            }
        }
    }
    /**
     * The row's drawables must be AnimationDrawable, otherwise the cast throws. An isComing of 0
     * selects the voice_from icon set.
     */
    public void showAnimation() {
        if (isComing == 0) {
            img_voice.setImageResource(R.drawable.voice_from_icon);
        } else {
            img_voice.setImageResource(R.drawable.voice_to_icon);
        }
        voiceAnimation = (AnimationDrawable) img_voice.getDrawable();
        voiceAnimation.start();
    }

    @Override
    public void onClick(View v) {
        // Any chatType not matched here, including "custom", goes to customClick.
        if(chatType.equals("single")) {
            chatClick();
        }else if (chatType.equals("multi")){
            multiClick();
        }else if (chatType.equals("callcenter")){
            callcenterClick();
        }else if(chatType.equals("review")){
            reviewClick();
        }else {
            customClick();
        }
    }

    /**
     * If a clip is playing, a tap on the same message only stops it. A tap on a different message
     * stops the old one and then plays this one. The row is looked up by firstposition, the row
     * this listener was made for.
     */
    private void chatClick(){
        if(currentPlayListener != null && currentPlayListener.mediaPlayer!=null&& currentPlayListener.mediaPlayer.isPlaying()) {
            if (playMsgId!=null&&playMsgId.equals(chatMsgBean.getMessageId())){
                currentPlayListener.stopPlayVoice();
                return;
            }
            currentPlayListener.stopPlayVoice();
        }
        chatView = listView.getChildAt(firstposition
                - (listView.getFirstVisiblePosition() - listView.getHeaderViewsCount()));
        if (chatView==null){
            return;
        }
        img_voice = ((ImageView) chatView.findViewById(R.id.img_voice));
        img_unread = (ImageView) chatView.findViewById(R.id.img_unread);
        chatPlayVoice(chatMsgBean.getMediaNativePath());

    }
    private void multiClick(){
        if(currentPlayListener != null && currentPlayListener.mediaPlayer!=null&& currentPlayListener.mediaPlayer.isPlaying()) {
            if (playMsgId!=null&&playMsgId.equals(multiChatMsgBean.getMessageId())){
                currentPlayListener.stopPlayVoice();
                return;
            }
            currentPlayListener.stopPlayVoice();
        }
        chatView = listView.getChildAt(firstposition
                - (listView.getFirstVisiblePosition() - listView.getHeaderViewsCount()));
        if (chatView==null){
            return;
        }
        img_voice = ((ImageView) chatView.findViewById(R.id.img_voice));
        img_unread = (ImageView) chatView.findViewById(R.id.img_unread);
        multiPlayVoice(multiChatMsgBean.getMediaNativePath());

    }
    private void callcenterClick(){
        if(currentPlayListener != null && currentPlayListener.mediaPlayer!=null&& currentPlayListener.mediaPlayer.isPlaying()) {
            if (playMsgId!=null&&playMsgId.equals(callCenterChatMsgBean.getMessageId())){
                currentPlayListener.stopPlayVoice();
                return;
            }
            currentPlayListener.stopPlayVoice();
        }
        chatView = listView.getChildAt(firstposition
                - (listView.getFirstVisiblePosition() - listView.getHeaderViewsCount()));
        if (chatView==null){
            return;
        }
        img_voice = ((ImageView) chatView.findViewById(R.id.img_voice));
        img_unread = (ImageView) chatView.findViewById(R.id.img_unread);
        callCenterPlayVoice(callCenterChatMsgBean.getMediaNativePath());

    }

    private void customClick(){
        if(currentPlayListener != null && currentPlayListener.mediaPlayer!=null&& currentPlayListener.mediaPlayer.isPlaying()) {
            if (playMsgId!=null&&playMsgId.equals(customerChatBean.getMessageId())){
                currentPlayListener.stopPlayVoice();
                return;
            }
            currentPlayListener.stopPlayVoice();
        }
        chatView = listView.getChildAt(firstposition
                - (listView.getFirstVisiblePosition() - listView.getHeaderViewsCount()));
        if (chatView==null){
            return;
        }
        img_voice = ((ImageView) chatView.findViewById(R.id.img_voice));
        img_unread = (ImageView) chatView.findViewById(R.id.img_unread);
        customPlayVoice(customerChatBean.getFileNativePath());

    }
    /**
     * This is a toggle. A tap while anything is playing only stops it, and there is no message id
     * or unread state to update.
     */
    private void reviewClick(){
        if(currentPlayListener != null && currentPlayListener.mediaPlayer!=null&& currentPlayListener.mediaPlayer.isPlaying()) {
            currentPlayListener.stopPlayVoice();
        }else {
            if (Tools.isFile(path)) {
                try {
                    initPlayerAndSensor(path);
                    mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                        @Override
                        public void onCompletion(MediaPlayer mp) {
                            Debuglog.i(TAG,"chatPlayVoice()------onCompletion()");
                            stopPlayVoice();
                        }
                    });
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    @Override
    public void onSensorChanged(SensorEvent event) {
        Debuglog.i(TAG, "sensor.getType(): " + event.sensor.getType());
        if (event.sensor.getType() == Sensor.TYPE_PROXIMITY) {
            // A reading of 0 is treated as "near". The proximity wake lock turns the screen off,
            // output moves to the earpiece, and playback restarts from the beginning.
            if (event.values[0] == 0.0) {
                //靠近
                if (wakeLock != null && !wakeLock.isHeld()) {
                    wakeLock.acquire();
                }
                setSpeakerEnable(false);
                playVoice(true);
            } else {
                //离开
                if (wakeLock != null && wakeLock.isHeld()) {
                    wakeLock.release();
                }
                setSpeakerEnable(true);
                playVoice(false);
            }
        }
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {

    }


    /**
     * 设置扬声器
     **/
    private void setSpeakerEnable(boolean enable) {
        // The application context is used, so this works after the row's context is gone.
        AudioManager audioManager = (AudioManager) SynoriaApplication.getInstance().getSystemService(Context.AUDIO_SERVICE);
        if (enable) {
            audioManager.setMode(AudioManager.MODE_NORMAL);
            //如果当前不是扬声器播放，则设置为扬声器播放
            if (!audioManager.isSpeakerphoneOn()) {
                audioManager.setSpeakerphoneOn(true);
            }
            isHideScreen=false;
        } else {
            //如果当前是扬声器播放，则设置为听筒播放
            audioManager.setMode(AudioManager.MODE_IN_COMMUNICATION);
            if (audioManager.isSpeakerphoneOn()) {
                audioManager.setSpeakerphoneOn(false);
            }
            isHideScreen=true;
        }
    }

    /**
     * Switching output needs the stream type changed. After reset the player is idle, so the
     * source must be set and prepared again, using playingPath, before seeking.
     */
    public void playVoice(final boolean earphonePlay) {
        if (mediaPlayer == null)
            return;
        mediaPlayer.pause();
        int currentPosition = mediaPlayer.getCurrentPosition();
        mediaPlayer.reset();
        if (earphonePlay) {
            mediaPlayer.setAudioStreamType(AudioManager.STREAM_VOICE_CALL);
            // Earpiece playback starts over, so the part heard on the speaker is repeated at the
            // ear.
            currentPosition = 0;
        } else {
            mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
        }
        if (!TextUtils.isEmpty(playingPath)) {
            try {
                mediaPlayer.setDataSource(playingPath);
                mediaPlayer.prepare();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        mediaPlayer.seekTo(currentPosition);
        // start is deferred until the seek completes, so playback resumes at the seek target.
        mediaPlayer.setOnSeekCompleteListener(new MediaPlayer.OnSeekCompleteListener() {
            @Override
            public void onSeekComplete(MediaPlayer mp) {
                Debuglog.i(TAG, "onSeekComplete() current = " + mp.getCurrentPosition());
                mp.start();
            }
        });
    }

    @SuppressLint("InvalidWakeLockTag")
    private void initPlayerAndSensor(String path) throws IOException {
        if(mediaPlayer == null) {
            mediaPlayer = new MediaPlayer();
        }
        if(mSensorManager == null){
            mSensorManager = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
            mSensor = mSensorManager.getDefaultSensor(Sensor.TYPE_PROXIMITY);
            mSensorManager.registerListener(ChatVoicePlayClickListener.this, mSensor, SensorManager.SENSOR_DELAY_NORMAL);
        }
        powerManager = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
        wakeLock = powerManager.newWakeLock(PowerManager.PROXIMITY_SCREEN_OFF_WAKE_LOCK, "MyPower");
        // Not reference counted, so a single release frees the lock however many times the sensor
        // acquired it.
        wakeLock.setReferenceCounted(false);

        mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
        // The data source is set only on a player that is not playing, since setting it twice on
        // one player throws.
        if (!mediaPlayer.isPlaying()) {
            mediaPlayer.setDataSource(path);
        }
        mediaPlayer.prepare();
        // This listener becomes the current player only after prepare succeeds. A failed prepare
        // leaves the previous listener as current.
        currentPlayListener = this;
        mediaPlayer.start();
        // Recorded for playVoice, which must reload the same file after reset.
        playingPath = path;
        showAnimation();
    }
}
