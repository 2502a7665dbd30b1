/*
 * Plays a chat voice message when its row is tapped, driving a MediaPlayer, a proximity sensor, a
 * screen-off wake lock and the speakerphone setting together. onClick routes by chatType to
 * chatClick, customClick or reviewClick; the first two stop any playing listener, find the row's
 * views in the ListView and call chatPlayVoice or customPlayVoice, which prepare and start
 * playback through initPlayerAndSensor. When an incoming unread message finishes, nextChat or
 * nextCustomChat walks forward through the list to play the next unread one. The static playMsgId,
 * currentPlayListener, isPlaying and isHideScreen are shared by all instances, so only the
 * listener that last started playback is tracked and stopped.
 */
package com.synoria.im.util;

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
import com.synoria.im.dbutil.ImDb;
import com.synoria.im.tablebean.BaseChatMsgBean;
import com.synoria.utils.Debuglog;
import com.synoria.utils.SynoriaApplication;
import com.synoria.utils.Tools;
import com.synoria.worldlist.R;

import java.io.IOException;
import java.util.List;

public class ImChatVoicePlayClickListener implements View.OnClickListener, SensorEventListener {
	
		/**
		 * The message currently being played; nextChat replaces it as playback moves down the list
		 * and restores the clicked one when the scan reaches the end.
		 */
		private BaseChatMsgBean baseChatMsgBean;
	    private CustomerChatBean customerChatBean;
		private List<BaseChatMsgBean> chatlist;
	    private List<CustomerChatBean> customchatlist;
		
		/**
		 * Picks the outgoing or incoming icons in showAnimation and stopPlayVoice, and keeps sent
		 * messages from being marked read.
		 */
		private boolean isSend = false;
		/**
		 * Starts as the clicked message's read flag; while true, completion does not auto-advance,
		 * and nextChat sets it once the scan reaches the last item without a match.
		 */
		private boolean isVoiceReaded = false;
		private ImageView img_voice;
		private ImageView img_unread;
		private AnimationDrawable voiceAnimation = null;
		private MediaPlayer mediaPlayer = null;
		private String path;
		private ListView listView;
		private View chatView;
		/**
		 * Id of the message now playing, shared across instances so a second tap on the same row
		 * only stops playback.
		 */
		public static String playMsgId;
		/**
		 * The row being played, which moves as nextChat advances; firstposition keeps the clicked
		 * row so each new click starts from it.
		 */
		private int position;
		private int firstposition;
		private String TAG = "voicePlay:";
		private String chatType;
		
		private SensorManager mSensorManager; // 传感器管理器
		// 声明传感器对象
		private Sensor mSensor;
		Context context;
		public PowerManager powerManager;
		public PowerManager.WakeLock wakeLock;
		/**
		 * Kept so playVoice can reset the player and reload the same file when the audio route
		 * changes.
		 */
		private String playingPath; //正在放的音频Path
		/**
		 * True while audio is routed to the earpiece; stopCurrentPlayVoice does nothing then.
		 */
		private static boolean isHideScreen;
		
		public static boolean isPlaying;
		
		public static ImChatVoicePlayClickListener currentPlayListener = null;
	    
		/**
		 * For a row of the main chat list; ctype 1, 2 and 3 map to single, multi and callcenter,
		 * and other values leave chatType unset.
		 */
		public ImChatVoicePlayClickListener(List<BaseChatMsgBean> chatlist,
				ListView view, int position, Context context) {
			this.chatlist = chatlist;
			listView = view;
			this.position = position;
			baseChatMsgBean = chatlist.get(position);
			firstposition = position;
			isSend = baseChatMsgBean.isSend;
			if (baseChatMsgBean.ctype == 1) 
				chatType = "single";
			else if(baseChatMsgBean.ctype == 2)
				chatType = "multi";
			else if(baseChatMsgBean.ctype == 3)
					chatType = "callcenter";
			this.context = context;
			if (baseChatMsgBean.voiceReaded == 1)//已读音频
				isVoiceReaded = true;
			else
				isVoiceReaded = false;
		}
		
		/**
		 * Plays one file outside any list; with no message bean, onClick sends it to reviewClick.
		 */
		public ImChatVoicePlayClickListener(String path, Context context, ImageView img_voice)
		{
			 chatType = "review";
			 this.context = context;
			 this.img_voice = img_voice;
			 this.path = path;
		}
		
		/**
		 * For customer-service rows; getIsComing of 0 counts as not sent, any other value as sent.
		 */
		public ImChatVoicePlayClickListener(ListView view, List<CustomerChatBean> chatlist,
		        int position, Context context) {
		    this.customchatlist = chatlist;
		    listView = view;
		    this.position = position;
		    customerChatBean = chatlist.get(position);
		    isSend = (customerChatBean.getIsComing() == 0?false:true);
		    chatType = "custom";
		    this.context = context;
		    this.position = position;
		    firstposition = position;
		    if(customerChatBean.getVoiceReaded() == 1)
		        isVoiceReaded = true;
		    else
		        isVoiceReaded = false;
		}
		
		/**
		 * Skipped while isHideScreen is set, so playback keeps running while audio is on the
		 * earpiece.
		 */
		public static void stopCurrentPlayVoice() {
			if(currentPlayListener != null){
				if(!isHideScreen)
				currentPlayListener.stopPlayVoice();
			}
		}
		
		/**
		 * Resets the icon to the still frame for the message's direction, then frees the player,
		 * the sensor listener and the wake lock, the last of which also turns the speakerphone
		 * back on. voiceAnimation and img_voice must already be set by showAnimation.
		 */
		public void stopPlayVoice() {
			voiceAnimation.stop();
			if(!isSend){
				img_voice.setImageResource(R.drawable.voice_from03);
			}else {
				img_voice.setImageResource(R.drawable.voice_to03);
			}
			releasePlayer();
			releaseSensorManager();
			releaseWakeLock();
			playMsgId = null;
		}
		
		/**
		 * stop() can throw when the player was never prepared, so it is caught before release.
		 */
		private void releasePlayer(){
			if(mediaPlayer != null){
				isPlaying = false;
				try {
					mediaPlayer.stop();
				} catch (Exception e) {
					e.printStackTrace();
				}
				mediaPlayer.release();
				mediaPlayer = null;
				
			}
		}
		private void releaseSensorManager(){
			if(mSensorManager != null){
				mSensorManager.unregisterListener(this, mSensor);
				mSensorManager = null;
			} 	
		}
		
		/**
		 * The lock is released only if held; in either case audio goes back to normal mode with
		 * the speaker on.
		 */
		private void releaseWakeLock(){
			if(wakeLock != null && wakeLock.isHeld()){
				wakeLock.release();
				wakeLock = null;
			}
			setSpeakerEnable(true);
		}
		
		/**
		 * The id is recorded before the file check, so playMsgId is set even when the file is
		 * missing. On completion playback stops and, for an incoming message that was unread when
		 * the chain started, nextChat looks for the next one.
		 */
		public void chatPlayVoice(String path)
		{
			playMsgId = baseChatMsgBean.clientid;
			if (Tools.isFile(path)) {
				try {
					initPlayerAndSensor(path);
					mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
						public void onCompletion(MediaPlayer mp) {
							Debuglog.i(TAG, "chatPlayVoice()------onCompletion()");
							stopPlayVoice();
							if(!baseChatMsgBean.isSend && !isVoiceReaded){
								nextChat();
							}
						}
					});
					isPlaying = true;
					// Only an incoming unread message whose unread marker is visible is marked:
					// the bean is written back into the list at position and saved through ImDb.
					if(!isSend && baseChatMsgBean.voiceReaded == 0 && img_unread != null && img_unread.getVisibility() == View.VISIBLE){//语音未读
						img_unread.setVisibility(View.INVISIBLE);
						baseChatMsgBean.voiceReaded = 1;//设置已读
						chatlist.set(position, baseChatMsgBean);
						ImDb.updateChatMsg2(baseChatMsgBean);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
		
		/**
		 * Same flow as chatPlayVoice for customer-service beans, saving the read flag through
		 * CustomerServiceOperDb.
		 */
		public void customPlayVoice(String path)
		{
		    playMsgId = customerChatBean.getMessageId();
		    if (Tools.isFile(path)) {
		        try {
		            initPlayerAndSensor(path);
		            mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
		                @Override
		                public void onCompletion(MediaPlayer mp) {
		                    Debuglog.i(TAG, "chatPlayVoice()------onCompletion()");
		                    stopPlayVoice();
		                    if( customerChatBean.getIsComing() == 0 && !isVoiceReaded){
		                        nextCustomChat();
		                    }
		                }
		            });
		            isPlaying = true;
		            if(!isSend && customerChatBean.getVoiceReaded() == 0 && img_unread != null && img_unread.getVisibility() == View.VISIBLE){   
		                img_unread.setVisibility(View.INVISIBLE);
		                customerChatBean.setVoiceReaded(1);
		                customchatlist.set(position, customerChatBean);
		                CustomerServiceOperDb.getInstance().updateChatMsg(context, customerChatBean);
		            }
		        } catch (Exception e) {
		            e.printStackTrace();
		        }
		    }
		}
		
		/**
		 * Scans from the current position, inclusive, for a message with type 4 and voiceReaded 0;
		 * the message that just finished was marked read, so it is normally passed over. The row
		 * view's index is the list index minus (firstVisiblePosition minus headerViewsCount): list
		 * index 12 with first visible 10 and one header gives child 3. If that row is off-screen,
		 * getChildAt returns null and the chain stops.
		 */
		private void nextChat(){
			BaseChatMsgBean msg;
			for (int i = position; i < chatlist.size(); i++) {
				msg = chatlist.get(i);
				if (msg.type == 4 && msg.voiceReaded == 0){
					chatView = listView.getChildAt(i
							- (listView.getFirstVisiblePosition() - listView.getHeaderViewsCount()));
					if (chatView == null)
						return;
					img_voice = (ImageView) chatView.findViewById(R.id.img_voice);
					img_unread = (ImageView) chatView.findViewById(R.id.img_unread);
					baseChatMsgBean = msg;
					position = i;
					chatPlayVoice(msg.mediaNativePath);
					return;
				}
				// Reaching the last item with no match restores the clicked message and sets
				// isVoiceReaded, so later completions do not advance.
				if(i == chatlist.size() - 1){
					isVoiceReaded = true;
					position = firstposition;
					baseChatMsgBean = chatlist.get(position);
				}
			}			
		}
		
		/**
		 * Same scan as nextChat over the customer-service list, matching type msg_type_voice.
		 */
		private void nextCustomChat(){
		    CustomerChatBean msg;
		    for (int i = position; i < customchatlist.size(); i++) {
		        msg = customchatlist.get(i);
		        if (msg.getType().equals("msg_type_voice") && msg.getVoiceReaded() == 0){
		            chatView = listView.getChildAt(i
		                    - (listView.getFirstVisiblePosition() - listView.getHeaderViewsCount()));
		            if (chatView == null)
		                return;
		            img_voice = (ImageView) chatView.findViewById(R.id.img_voice);
		            img_unread = (ImageView) chatView.findViewById(R.id.img_unread);
		            customerChatBean = msg;
		            position = i;
		            customPlayVoice(msg.getFileNativePath());
		            return;
		        }
		        if(i == customchatlist.size() - 1){
		            isVoiceReaded = true;
		            position = firstposition;
		            customerChatBean = customchatlist.get(position);
		        }
		    }           
		}
		/**
		 * The icon resource must be an AnimationDrawable, because getDrawable is cast to one.
		 */
		public void showAnimation() {
			if(!isSend){
				img_voice.setImageResource(R.drawable.voice_from_icon);
			}else {
				img_voice.setImageResource(R.drawable.voice_to_icon);
			}
			voiceAnimation = (AnimationDrawable) img_voice.getDrawable();
			voiceAnimation.start();				
		}
		
		/**
		 * single, multi and callcenter all go to chatClick and review to reviewClick; every other
		 * value, custom included, goes to customClick.
		 */
		public void onClick(View v) {
			if(chatType.equals("single"))
				chatClick();
			else if(chatType.equals("multi"))
				chatClick();
			else if(chatType.equals("callcenter"))
				chatClick();
			else if(chatType.equals("review"))
				reviewClick();
			else 
                customClick();
		}

		
		/**
		 * Tapping the message already playing only stops it; tapping another row stops the current
		 * one and starts this one. The bean and position are reset to the clicked row, undoing any
		 * advance made by nextChat, and nothing plays if the row is not on screen.
		 */
		private void chatClick(){
			
			if (currentPlayListener != null && currentPlayListener.mediaPlayer != null && currentPlayListener.mediaPlayer.isPlaying()) {//有语音正在播放
				//同一条语音：只停止播放
				if(playMsgId != null && playMsgId.equals(baseChatMsgBean.clientid)){
					currentPlayListener.stopPlayVoice();
					return;
				}
				currentPlayListener.stopPlayVoice();
			}
			baseChatMsgBean = chatlist.get(firstposition);
			position = firstposition;
			chatView = listView.getChildAt(firstposition
					- (listView.getFirstVisiblePosition() - listView.getHeaderViewsCount()));
			if (chatView == null)
				return;
			img_voice = (ImageView) chatView.findViewById(R.id.img_voice);
			img_unread = (ImageView) chatView.findViewById(R.id.img_unread);
			chatPlayVoice(baseChatMsgBean.mediaNativePath);
			
		}
		
		/**
		 * Same toggle as chatClick, playing the current customerChatBean's file with the views
		 * found at firstposition.
		 */
		private void customClick(){
		    
		    if (currentPlayListener != null && currentPlayListener.mediaPlayer != null && currentPlayListener.mediaPlayer.isPlaying()) {//有语音正在播放
		        //同一条语音：只停止播放
		        if(playMsgId != null && playMsgId.equals(customerChatBean.getMessageId())){
		            currentPlayListener.stopPlayVoice();
		            return;
		        }
		        currentPlayListener.stopPlayVoice();
		    }
		    chatView = listView.getChildAt(firstposition
		            - (listView.getFirstVisiblePosition() - listView.getHeaderViewsCount()));
		    if (chatView == null)
		        return;
		    img_voice = (ImageView) chatView.findViewById(R.id.img_voice);
		    img_unread = (ImageView) chatView.findViewById(R.id.img_unread);
		    
		    customPlayVoice(customerChatBean.getFileNativePath());
		}
		/**
		 * Any playing listener is stopped and the tap ends there, so a second tap is needed to
		 * start. This path neither updates read state nor advances.
		 */
		private void reviewClick(){
			if (currentPlayListener != null && currentPlayListener.mediaPlayer != null && currentPlayListener.mediaPlayer.isPlaying()) {//有语音正在播放
			
				currentPlayListener.stopPlayVoice();
				return;
			}
			
			if (Tools.isFile(path)) {
				try {
					initPlayerAndSensor(path);
					mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
						public void onCompletion(MediaPlayer mp) {
							Debuglog.i(TAG, "chatPlayVoice()------onCompletion()");
							stopPlayVoice();
						}
					});
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}

		/**
		 * A proximity reading of 0 is taken as the phone held to the ear: the wake lock turns the
		 * screen off, audio moves to the earpiece in call mode and playback is reloaded. Any other
		 * reading undoes this and resumes on the speaker.
		 */
		public void onSensorChanged(SensorEvent event) {
			Debuglog.i(TAG,"sensor.getType(): " + event.sensor.getType());
			if (event.sensor.getType() == Sensor.TYPE_PROXIMITY) {
				if (event.values[0] == 0.0f) {
					if(wakeLock != null && !wakeLock.isHeld()){
						wakeLock.acquire();
					}
					
					setSpeakerEnable(false);
					playVoice(true);
				} else {
					if(wakeLock != null && wakeLock.isHeld()){
						wakeLock.release();
					}  
					setSpeakerEnable(true);
					playVoice(false);
				}
			}
		}
		

		
		/**
		 * Also sets isHideScreen, which stopCurrentPlayVoice checks, and uses the application's
		 * AudioManager.
		 */
		private void setSpeakerEnable(boolean enable) {
			AudioManager audioManager = (AudioManager) SynoriaApplication.getInstance().getSystemService(Context.AUDIO_SERVICE);
			if (enable) {
				audioManager.setMode(AudioManager.MODE_NORMAL);
				if (!audioManager.isSpeakerphoneOn()) {
					audioManager.setSpeakerphoneOn(true);
				}
				isHideScreen = false;
			} else {
				audioManager.setMode(AudioManager.MODE_IN_CALL);
				if (audioManager.isSpeakerphoneOn()) {
					audioManager.setSpeakerphoneOn(false);
				}
				isHideScreen = true;
			}
		}

		@Override
		public void onAccuracyChanged(Sensor sensor, int arg1) {
			
		}
	
		/**
		 * The stream type must be set before prepare, so the player is reset and reloaded from
		 * playingPath. Moving to the earpiece restarts from 0; moving back to the speaker resumes
		 * from the saved position, such as 3200 ms.
		 */
		public void playVoice(boolean isEarpiece){
			if(mediaPlayer == null){
                return ;
            }
			mediaPlayer.pause();
			int currentPosition = mediaPlayer.getCurrentPosition();
			mediaPlayer.reset();
			if(isEarpiece){
				mediaPlayer.setAudioStreamType(AudioManager.STREAM_VOICE_CALL);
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
			// Playback restarts only in this seek-complete callback.
			mediaPlayer.setOnSeekCompleteListener(new MediaPlayer.OnSeekCompleteListener() {
				public void onSeekComplete(MediaPlayer mp) {
					Debuglog.i(TAG, "onSeekComplete() current = " + mp.getCurrentPosition());
					mp.start();
				}
			});			
		}
		
		/**
		 * Reuses the player and the sensor registration if present, builds a new non-counted
		 * screen-off wake lock on each call, then prepares the file. If setDataSource or prepare
		 * throws, the finally block frees everything before the exception reaches the caller.
		 */
		@SuppressLint("InvalidWakeLockTag")
		private void initPlayerAndSensor(String path) throws IOException {
			if(mediaPlayer == null)
				mediaPlayer = new MediaPlayer();
			if(mSensorManager == null){
				mSensorManager = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
				mSensor = mSensorManager.getDefaultSensor(Sensor.TYPE_PROXIMITY); // 获取距离传感器
				mSensorManager.registerListener(this, mSensor, 3); // 注册监听函数
			}
			powerManager = (PowerManager) context.getSystemService(Context.POWER_SERVICE); 
			wakeLock = powerManager.newWakeLock(PowerManager.PROXIMITY_SCREEN_OFF_WAKE_LOCK, "MyPower");
			wakeLock.setReferenceCounted(false);
			boolean prepared = false;
			try {
				mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
				mediaPlayer.setDataSource(path);
				mediaPlayer.prepare();
				prepared = true;
			} finally {
				if (!prepared) {
					releasePlayer();
					releaseSensorManager();
					releaseWakeLock();
				}
			}
			// Only after a successful prepare does this instance become currentPlayListener, start
			// playing and run the animation.
			currentPlayListener = this;
			mediaPlayer.start();
			playingPath = path;
			showAnimation();
		}
	}
