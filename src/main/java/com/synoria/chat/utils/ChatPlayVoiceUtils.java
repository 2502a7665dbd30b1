/*
 * Plays a locally stored voice message from a chat list shown in a RecyclerView, animating the
 * row's voice icon and, for items whose isComing is 0, marking an unplayed message as read in the
 * list and through CustomerServiceOperDb. The static currentPlayListener and playMsgId let a new
 * tap stop whatever is playing, or stop the same message when it is tapped again. While audio
 * plays, a proximity sensor listener switches between speakerphone and earpiece routing and holds
 * a screen-off wake lock when the phone is near. On completion, the player and sensor are torn
 * down and, for an item unread at construction, the next unread voice row is looked up.
 */
package com.synoria.chat.utils;

import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.PowerManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;

import com.dravifen.db.CustomerServiceOperDb;
import com.dravifen.tablebean.CustomerChatBean;
import com.synoria.utils.SynoriaApplication;
import com.synoria.utils.Tools;
import com.synoria.worldlist.R;

import java.util.List;

public class ChatPlayVoiceUtils implements SensorEventListener {
    /**
     * Instance that last started playback; callcenterClick and stopCurrentPlayVoice reach the
     * active player through it.
     */
    public static ChatPlayVoiceUtils currentPlayListener;
    /**
     * Id of the message being played; stopPlayVoice and a failed start reset it to null.
     */
    public static String playMsgId;
    private AnimationDrawable voiceAnimation = null;
    private MediaPlayer mediaPlayer;
    private final String SINGLE_CHAT = "singlechat";
    private final String GROUP_CHAT = "groupchat";
    private final String CALLCENTER_CHAT = "callcenterchat";
    private String chatType;
    private int position;
    private List<CustomerChatBean> customerChatBeans;
    private CustomerChatBean customerChatBean;
    private View itemview;
    private ImageView img_voice;
    private ImageView img_unread;
    private RecyclerView recyclerView;
    private Context context;
    private boolean isVoiceReaded;
    private int isComing;
    /**
     * Position at construction, which nextCallcenter restores when it scans to the end of the
     * list.
     */
    private int firstposition;

    public PowerManager powerManager;
    public PowerManager.WakeLock wakeLock;
    private SensorManager mSensorManager;
    private Sensor mSensor;


    public ChatPlayVoiceUtils(List<CustomerChatBean> data, RecyclerView recyclerView, int postion, Context context, int chatodwn){
        this.customerChatBeans = data;
        this.recyclerView = recyclerView;
        this.context = context;
        this.position = postion;
        this.firstposition = postion;
        if (recyclerView!=null){
            // Child index is the adapter position minus the first visible position, e.g. position
            // 12 with first visible 10 gives child 2, so the row is assumed to be laid out on
            // screen.
            itemview = recyclerView.getChildAt(position-((LinearLayoutManager)(recyclerView.getLayoutManager())).findFirstVisibleItemPosition());
            img_voice = (ImageView) itemview.findViewById(R.id.img_voice);
            img_unread = (ImageView) itemview.findViewById(R.id.img_unread);
        }

        customerChatBean = data.get(postion);
        isComing = customerChatBean.getIsComing();
        chatType = CALLCENTER_CHAT;
        // Snapshot of the read state at construction; marking the item read later does not change
        // it, and the completion handler relies on this snapshot.
        if (customerChatBean.getIsReaded()==1){
            isVoiceReaded = true;
        }else{
            isVoiceReaded = false;
        }

    }

    public void onClick(){
            callcenterClick();
    }

    private void callcenterClick(){
        // Only a player that is actually playing counts; a stopped or finished one is left alone.
        if((currentPlayListener != null) && (currentPlayListener.mediaPlayer != null) && (currentPlayListener.mediaPlayer.isPlaying())){
            if((playMsgId != null) && (playMsgId.equals(customerChatBean.getMessageId()))){
                // 点击正在播放的语音则停止
                currentPlayListener.stopPlayVoice();
                return;
            }else{//如果当前有语音正在播放
                currentPlayListener.stopPlayVoice();
            }
        }
        callCenterPlayVoice(customerChatBean.getFileNativePath());
    }

    public void callCenterPlayVoice(String fileName) {
        playMsgId = customerChatBean.getMessageId();

        // Without a file at this path nothing plays, though playMsgId has already been set above.
        if (Tools.isFile(fileName)) {
            //以下防止报IllegalStateException
            if (mediaPlayer == null) {
                mediaPlayer = new MediaPlayer();
            }

            try {
                // isPlaying throws IllegalStateException on a player in an error state, so a fresh
                // player replaces it before setDataSource.
                boolean isPlaying = mediaPlayer.isPlaying();
            }catch (IllegalStateException e){
                mediaPlayer = new MediaPlayer();
            }

            // Tells the catch block whether failure came before start, in which case the sensor
            // listener and message id are cleaned up, or after, when playback is left running.
            boolean started = false;
            try {
                // 获取电源管理器对象
                powerManager = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
                wakeLock = this.powerManager.newWakeLock(PowerManager.PROXIMITY_SCREEN_OFF_WAKE_LOCK, "MyPower");

                //对语音播放扬声器切换初始化
                mSensorManager = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
                mSensor = mSensorManager.getDefaultSensor(Sensor.TYPE_PROXIMITY);
                // Registered before setDataSource and prepare, so a failure in either must
                // unregister it, which the catch block does.
                mSensorManager.registerListener(this, mSensor, SensorManager.SENSOR_DELAY_NORMAL);

                mediaPlayer.setDataSource(fileName);

                // prepare blocks until the file is ready, so start can follow directly.
                mediaPlayer.prepare();
                mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                    @Override
                    public void onCompletion(MediaPlayer mp) {

                        // Released here and again in stopPlayVoice; each release sits in its own
                        // try so a lock that is not held only logs.
                        if (wakeLock != null){
                            try {
                                wakeLock.release();
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }

                        stopPlayVoice();
                        // Looks for the next unread voice row only when the finished item has
                        // isComing 0 and was unread when this instance was built.
                        if(customerChatBean.getIsComing()==0 && isVoiceReaded==false){
                            nextCallcenter();
                        }
                    }
                });

                // Set before start so stopCurrentPlayVoice and later taps can reach this instance.
                currentPlayListener = ChatPlayVoiceUtils.this;
                mediaPlayer.start();
                started = true;
                showAnimation();
                // Marks the item read only while its unread dot is still visible, then writes the
                // change to both the list and the database.
                if(isComing==0 && customerChatBean.getIsReaded()==0 && img_unread!= null && img_unread.getVisibility() == View.VISIBLE){
                    img_unread.setVisibility(View.INVISIBLE);
                    customerChatBean.setIsReaded(1);
                    customerChatBeans.set(position, customerChatBean);
                    CustomerServiceOperDb.getInstance().updateChatMsg(context,customerChatBean);
                }
            } catch (Exception e) {
                e.printStackTrace();
                if (!started) {
                    if (mSensorManager != null) {
                        mSensorManager.unregisterListener(this, mSensor);
                        mSensorManager = null;
                    }
                    playMsgId = null;
                }
            }
        }
    }

    /**
     * 查找下一条未读的语音消息
     */
    private void nextCallcenter(){
        // Starts at the current position; the item just played has usually been set to read, so
        // the scan passes over it.
        for (int i=position;i<customerChatBeans.size();i++){
            CustomerChatBean customerChatBean = customerChatBeans.get(i);
            if(customerChatBean.getType().equals("msg_type_voice")){
                if(customerChatBean.getIsReaded() == 0){
                    this.customerChatBean = customerChatBean;
                    itemview =recyclerView.getChildAt(i - ((LinearLayoutManager) recyclerView.getLayoutManager()).findFirstVisibleItemPosition());
                    img_voice = (ImageView) itemview.findViewById(R.id.img_voice);
                    img_unread = (ImageView) itemview.findViewById(R.id.img_unread);
                    position = i;
                    break;
                }
            }
            // Reached only when no unread voice item was found, since a match breaks out first;
            // position then returns to its starting value.
            if (i==customerChatBeans.size()-1){
                position = firstposition;
            }
        }
    }
    public static void stopCurrentPlayVoice(){
        if(currentPlayListener != null){
            currentPlayListener.stopPlayVoice();
        }
    }

    // 停止语音播放
    public void stopPlayVoice() {
        // voiceAnimation is assigned in showAnimation, so this assumes playback reached that step.
        voiceAnimation.stop();
        if (isComing==0) {
            img_voice.setImageResource(R.drawable.voice_from03);
        } else {
            img_voice.setImageResource(R.drawable.voice_to03);
        }



        if (this.mediaPlayer != null) {
            try {
                this.mediaPlayer.stop();
                this.mediaPlayer.release();
                this.mediaPlayer = null;
            } catch (Exception e) {

            }
        }

        // The wake lock is released together with the sensor, since both were set up in the same
        // try block.
        if (mSensorManager != null){
            try {
                wakeLock.release();
            } catch (Exception e) {
                e.printStackTrace();
            }
            mSensorManager.unregisterListener(this, mSensor);
            mSensorManager = null;
        }

        playMsgId = null;
    }

    public void showAnimation() {
        // 播放动画
        if (isComing==0) {
            img_voice.setImageResource(R.drawable.voice_from_icon);
        } else {
            img_voice.setImageResource(R.drawable.voice_to_icon);
        }
        voiceAnimation = (AnimationDrawable) img_voice.getDrawable();
        voiceAnimation.start();
    }

    @Override
    public void onSensorChanged(SensorEvent event) {
        if (event.sensor.getType() == Sensor.TYPE_PROXIMITY) {
            // A proximity reading of 0 means something is near the sensor, as when the phone is
            // held to the ear.
            if (event.values[0] == 0.0) {// 贴近手机
                if (mediaPlayer != null && mediaPlayer.isPlaying()) {
                    setSpeakerEnabled(false);
                    // Only acquire when not yet held, so repeated near readings do not stack
                    // acquisitions.
                    if (wakeLock.isHeld()) {
                        return;
                    } else {
                        wakeLock.acquire();// 申请设备电源锁
                    }
                }
            } else {// 远离手机
                if (mediaPlayer != null && mediaPlayer.isPlaying()) {
                    setSpeakerEnabled(true);
                    if (!wakeLock.isHeld()) {
                        return;
                    } else {
                        // With reference counting off, this single release frees the lock however
                        // many times it was acquired.
                        wakeLock.setReferenceCounted(false);
                        wakeLock.release();// 释放设备电源锁
                    }
                }
            }
        }
    }

    public void setSpeakerEnabled(boolean enabled) {
        // Pausing and restarting around the route change lets the clip continue from the same
        // point on the new output.
        mediaPlayer.pause();// 切换后继续
        AudioManager audioManager = (AudioManager) SynoriaApplication.getInstance().getSystemService(Context.AUDIO_SERVICE);
        if (enabled) {
            if (!audioManager.isSpeakerphoneOn()){
                audioManager.setSpeakerphoneOn(true);
            }
            audioManager.setMode(AudioManager.MODE_NORMAL);
        } else {
            audioManager.setSpeakerphoneOn(false);// 关闭扬声器
            // Communication mode with speakerphone off sends audio to the earpiece.
            audioManager.setMode(AudioManager.MODE_IN_COMMUNICATION);
        }
        mediaPlayer.start();
    }


    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {

    }
}
