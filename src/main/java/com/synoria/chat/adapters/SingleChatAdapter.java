/*
 * Backs the one-to-one chat ListView: each ChatMsgBean becomes a received or sent row, chosen by
 * its isComing flag, and an inner ViewHolder fills that row for the message's type (text, emoji
 * GIF, image, voice, video, file, call record, shared place or item, hotel list, shared app,
 * recall and system notices). The holder also handles the row's interactions: taps open previews,
 * profiles, maps or share dialogs, and long presses open a ChatMsgDialog for copy, recall, delete,
 * forward, share, translate and save. File and video sends go through S3 transfers, and file and
 * voice downloads through HttpUtils. Their callbacks record progress and a downLoadMode state on
 * the bean, in the shared list and in ChatOperDb, then post to the holder's Handler, which updates
 * the visible row whose tag still matches the message ID. The message list, the ListView captured
 * in getView and the TransferUtility delivered after construction are shared by every holder and
 * callback.
 */
package com.synoria.chat.adapters;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Vibrator;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.amazonaws.mobileconnectors.s3.transferutility.TransferObserver;
import com.amazonaws.mobileconnectors.s3.transferutility.TransferState;
import com.amazonaws.mobileconnectors.s3.transferutility.TransferUtility;
import com.common.CommonApplication;
import com.common.beans.SearchResultClickEvent;
import com.common.beans.SharePoiBean;
import com.common.utils.tools.CommonAmazonS3Util;
import com.common.utils.tools.CommonTools;
import com.common.utils.tools.SwitchAppUtils;
import com.common.utils.youdao.YouDaoTranslate;
import com.common.utils.youdao.YouDaoTranslateListener;
import com.synoria.CTopWnd;
import com.synoria.chat.activitys.CreateGroupActivity;
import com.synoria.chat.activitys.ShowChatTextActivity;
import com.synoria.chat.activitys.ShowGifViewActivity;
import com.synoria.chat.logic.ChatLogic;
import com.synoria.chat.logic.ContactLogic;
import com.synoria.chat.logic.GroupChatAvatarLogic;
import com.synoria.chat.logic.HistoryRecordLogic;
import com.synoria.chat.logic.MediaLogic;
import com.synoria.chat.tablebean.ChatMsgBean;
import com.synoria.chat.utils.ChatUtils;
import com.synoria.chat.utils.ChatVoicePlayClickListener;
import com.synoria.chat.utils.TextAutoLinkUtils;
import com.synoria.chat.views.BubbleImageView;
import com.synoria.chat.views.ChatMsgDialog;
import com.synoria.chat.views.ChatPullToRefreshListView;
import com.synoria.chat.views.CircularImageView;
import com.synoria.chat.views.MyGifView;
import com.synoria.chat.views.RoundProgressBar;
import com.synoria.chat.views.expression.NewExpressionUtil;
import com.synoria.db.ChatOperDb;
import com.synoria.map.ImgPreviewActivity;
import com.synoria.map.bean.HotelFilterMsgBean;
import com.synoria.map.bean.InfoBarItem;
import com.synoria.shopplatform.bean.PhotoInfo;
import com.synoria.map.logics.AddGroupChatActivity;
import com.synoria.map.logics.DialogShowLogic;
import com.synoria.map.logics.ThemeChangeLogic;
import com.synoria.tripsharing.TripSharListActivity;
import com.synoria.utils.DateUtils;
import com.synoria.utils.Debuglog;
import com.synoria.utils.SynoriaApplication;
import com.synoria.utils.FileUtils;
import com.synoria.utils.SettingUtil;
import com.synoria.utils.Tools;
import com.synoria.utils.UnitConvert;
import com.synoria.utils.VersionDef;
import com.synoria.views.CircleImageView;
import com.synoria.views.NoUnderLineSpan;
import com.makeramen.roundedimageview.RoundedImageView;
import com.synoria.views.ShareAppDialog;
import com.facebook.drawee.view.SimpleDraweeView;
import com.facebook.fresco.helper.ImageLoader;
import com.google.gson.Gson;
import com.lidroid.xutils.BitmapUtils;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.bitmap.BitmapDisplayConfig;
import com.lidroid.xutils.bitmap.callback.BitmapLoadCallBack;
import com.lidroid.xutils.bitmap.callback.BitmapLoadFrom;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.login.R;

import java.io.File;
import java.io.IOException;
import java.io.Serializable;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Extends BaseAdapterWithTransferUtility, which hands over a TransferUtility through
 * initTransferUtilityComplete once intTransferUtility has been started in the constructor. Until
 * that callback arrives, transferUtility stays null, and the cancel and pause actions on video and
 * file uploads read it.
 */
public class SingleChatAdapter extends BaseAdapterWithTransferUtility{
	/**
	 * Message code handled by mHandler to open the hotel list screen after a hotel-list card is
	 * tapped and the map has been moved to the card's point.
	 */
	public static final int JUMP_2_TRIPSHARE_HOTEL = 1;
	/**
	 * The long-press menu most recently built for any row. showChatDialog dismisses an open one
	 * before building a new one, and getChatMsgDialog exposes it to the screen that owns the
	 * adapter.
	 */
	ChatMsgDialog chatMsgDialog;
	/**
	 * Used only by the text touch handler, which stops this list's timer when a finger drifts more
	 * than 15 pixels on a text message. The handler checks it for null first, so the constructor
	 * may receive null here.
	 */
	ChatPullToRefreshListView pullChatlistView;
	private ShareAppDialog dialog;
	/**
	 * The messages shown by the adapter, shared with every holder and every transfer callback.
	 * setData swaps the reference, while holders and callbacks change entries in place after
	 * finding them with indexOf, so those lookups depend on how ChatMsgBean defines equality.
	 */
	private List<ChatMsgBean> list;  
	private Context context;   
	/**
	 * Loader for chat pictures, video first frames and shared-card images, caching under the photo
	 * path with the bg drawable as both the loading and the failure placeholder.
	 */
	private BitmapUtils bitmapUtils; 
	/**
	 * Second loader on the same cache folder, configured with the no-photo avatar as its loading
	 * and failure placeholder.
	 */
	private BitmapUtils circleBitmapUtils; 
	/**
	 * Replaced on every fillView call with a listener built for the row being bound, so the field
	 * holds only the one created most recently.
	 */
	private ChatVoicePlayClickListener chatVoicePlayClickListener;
	/**
	 * Two row layouts, received and sent. getItemViewType returns isComing directly, so every
	 * message must carry 0 or 1 there for the ListView's view recycling to stay within these two
	 * types.
	 */
	private final int TYPE_COUNT = 2;
	private boolean isFromNavi;
	/**
	 * Passed with the message ID to CommonAmazonS3Util for each file and video upload, and shared
	 * by all rows of this adapter.
	 */
	private Map<String,TransferObserver> observerMap;
	private TransferUtility transferUtility;
	/**
	 * Gallery of every image and video message, rebuilt by setOnLinePhoto before each preview
	 * launch and handed whole to ImgPreviewActivity.
	 */
	private List<PhotoInfo> onLinePhoto;
	/**
	 * Captured from the parent on each getView call. The upload handlers and
	 * notifyDataSetChanged(int) use it to find on-screen rows, so it is null until the first row
	 * has been drawn.
	 */
	private ListView listView;
	/**
	 * Starts the transfer utility setup before anything else, then stores the inputs and builds
	 * both image loaders. isFromNavi makes a tap on a text bubble speak the text aloud instead of
	 * opening the full-text screen.
	 */
	public SingleChatAdapter(Context context, List<ChatMsgBean> rMsgList,boolean isFromNavi,ChatPullToRefreshListView pullChatlistView) { 
		intTransferUtility();
		this.pullChatlistView = pullChatlistView;
		this.context = context;  
		observerMap = new HashMap<String, TransferObserver>();
		list = rMsgList;
		this.isFromNavi=isFromNavi;
		bitmapUtils = new BitmapUtils(context, Tools.getPhotoPath(context));
		bitmapUtils.configDefaultLoadingImage(R.drawable.bg);
		bitmapUtils.configDefaultLoadFailedImage(R.drawable.bg);
		circleBitmapUtils = new BitmapUtils(context, Tools.getPhotoPath(context));
		circleBitmapUtils.configDefaultLoadingImage(R.drawable.login_nophoto);
		circleBitmapUtils.configDefaultLoadFailedImage(R.drawable.login_nophoto);
		onLinePhoto = new ArrayList<>();
	}

	/**
	 * Called when an incoming real-time location start card is tapped while no sharing is active;
	 * it has to be set before such a tap, because the click handler calls it directly.
	 */
	private RealTimeLocationCallback realTimeLocationCallback;
	public void setRealTimeLocationCallback(RealTimeLocationCallback realTimeLocationCallback){
		this.realTimeLocationCallback = realTimeLocationCallback;
	}
	@Override
	public void initTransferUtilityComplete(TransferUtility transferUtility) {
		this.transferUtility = transferUtility;
		
	}

	/**
	 * Appends one PhotoInfo per image or video message to onLinePhoto, in list order, and skips
	 * other types. It does not clear onLinePhoto, so callers clear it first to avoid duplicates.
	 * The msgId stored on each entry lets the caller find the tapped message's index in the
	 * gallery.
	 */
	private void setOnLinePhoto(List<ChatMsgBean> list) {
		if (list == null)
			return;
		for (int i = 0; i < list.size(); i++) {
			ChatMsgBean chatMsgBean = list.get(i);
			if(chatMsgBean.getType().equals("msg_type_img")) {
				PhotoInfo photoInfo = new PhotoInfo();
				String mediaNativePath = chatMsgBean.getMediaNativePath();
				// An image whose stored path exists on disk is described from that path. Its
				// full-size URL is the saved full photo path if that file exists, otherwise
				// originimgUrl from the JSON content.
				if(!TextUtils.isEmpty(mediaNativePath)&&new File(mediaNativePath).exists()){
					if (mediaNativePath.contains("http://")) {
						photoInfo.setbLocal(false);
					}else{
						photoInfo.setbLocal(true);
					}
					photoInfo.setFullPhotoSize(chatMsgBean.getFullPhotoSize());
					photoInfo.setUrl(chatMsgBean.getMediaNativePath());
					// When no full photo path is stored at all, fullPhotoUrl stays unset for this
					// local image.
					if(!TextUtils.isEmpty(chatMsgBean.getFullPhotoPath())){
						if(new File(chatMsgBean.getFullPhotoPath()).exists()){
							photoInfo.setFullPhotoUrl(chatMsgBean.getFullPhotoPath());
						}else{
							try {
								photoInfo.setFullPhotoUrl(new JSONObject(chatMsgBean.getContent()).optString("originimgUrl"));
							} catch (JSONException e) {
								e.printStackTrace();
							}
						}
					}
				}else{
					// Without a local file, every URL comes from the JSON content. imgUrl is read
					// with getString, so a missing key throws JSONException; it is printed, the
					// entry keeps whatever was set before the throw, and it is still added.
					try {
						JSONObject jsonObject = new JSONObject(chatMsgBean.getContent());
						String imgUrl = jsonObject.getString("imgUrl");
						photoInfo.setFullPhotoUrl(jsonObject.optString("originimgUrl"));
						photoInfo.setFullPhotoSize(jsonObject.optLong("originimgSize"));
						photoInfo.setUrl(imgUrl);
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
				photoInfo.setMsgId(chatMsgBean.getId());
				onLinePhoto.add(photoInfo);
			}
			else if (chatMsgBean.getType().equals("msg_type_video")) {
				PhotoInfo photoInfo = new PhotoInfo();
				String mediaNativePath = chatMsgBean.getMediaNativePath();
				String mediaThumbNativePath = chatMsgBean.getMediaThumbNativePath();
				// A video counts as local only when its path is a regular file. Its preview is the
				// local thumbnail path if one is stored, otherwise firstFrameThumbUrl from the
				// content, and the playable URL is the local path.
				if(!TextUtils.isEmpty(mediaNativePath)&&new File(mediaNativePath).isFile()){
					if (mediaNativePath.contains("http://")) {
						photoInfo.setbLocal(false);
					}else{
						photoInfo.setbLocal(true);
					}
					if(!TextUtils.isEmpty(mediaThumbNativePath)){
						photoInfo.setUrl(mediaThumbNativePath);
					}else{
						try {
							JSONObject jsonObject = new JSONObject(chatMsgBean.getContent());
							photoInfo.setUrl(jsonObject.getString("firstFrameThumbUrl"));
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
					photoInfo.setVideoUrl(mediaNativePath);
				}else{
					// Otherwise both firstFrameThumbUrl and videoUrl must be present in the
					// content. A missing key stops filling at that point, but the entry is still
					// added with its msgId.
					try {
						JSONObject jsonObject = new JSONObject(chatMsgBean.getContent());
						String firstFrameThumbUrl = jsonObject.getString("firstFrameThumbUrl");
						String videoUrl = jsonObject.getString("videoUrl");
						photoInfo.setUrl(firstFrameThumbUrl);
						photoInfo.setVideoUrl(videoUrl);
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
				photoInfo.setMsgId(chatMsgBean.getId());
				onLinePhoto.add(photoInfo);
			}
		}	
	}

	/**
	 * Replaces the list reference itself, so holders and callbacks created afterwards work on the
	 * new list. The log line reads the size, so a null list throws here.
	 */
	public void setData(List<ChatMsgBean> rlist) {  
		list = rlist;   
		Debuglog.i("updatemsg:",list.size()+"setdata");
		this.notifyDataSetChanged();  
	} 
	
	@Override
	public int getItemViewType(int position) { 
		ChatMsgBean msgBean = (ChatMsgBean) getItem(position);     
		return msgBean.getIsComing();
	}

	@Override
	public int getViewTypeCount() { 
		return TYPE_COUNT;  
	}  

	@Override
	public int getCount() { 
		return list == null?0:list.size();  
	}   

	@Override
	public Object getItem(int position) {  
		return list.get(position);  
	}

	@Override
	public long getItemId(int position) {    
		return position;    
	}           
	@Override   
	public View getView(int position, View convertView, ViewGroup parent) {   
		listView =  (ListView) parent;
		int type = this.getItemViewType(position);  
		View view = convertView;  
		switch (type){   
		case 0:
			view = createAcceptItemView(convertView,position);
			break;
		case 1:
			view = createSendItemView(convertView,position);     
			break;
		}
		return view;   
	}  
	/**
	 * Builds or reuses a received-message row. A new row inflates the received layout, caches
	 * every child view in a ViewHolder stored as the row's tag, and loads the fixed hotel icon
	 * once. A reused row has every type-specific section hidden again, so fillView only needs to
	 * show the section for its message.
	 */
	private View createAcceptItemView(View convertView,int position){
		ViewHolder holder = null; 

		if (convertView == null || convertView.getTag() == null) {      
			holder = new ViewHolder();
			convertView = LayoutInflater.from(context).inflate(com.synoria.worldlist.R.layout.ease_row_received_message, null);
			holder.rl_chat = (RelativeLayout) convertView.findViewById(com.synoria.worldlist.R.id.rl_chat);
			holder.time  = (TextView) convertView.findViewById(R.id.time);    
			holder.callView  =  convertView.findViewById(com.synoria.worldlist.R.id.call_view);    
			holder.callTv = (TextView) convertView.findViewById(com.synoria.worldlist.R.id.call_txt);    
			holder.callImg = (ImageView) convertView.findViewById(com.synoria.worldlist.R.id.call_img);    
			holder.special_text = (TextView) convertView.findViewById(com.synoria.worldlist.R.id.special_msg_tv);    
			holder.text_view = (LinearLayout) convertView.findViewById(com.synoria.worldlist.R.id.text_view);    
			holder.txt_msg = (TextView) convertView.findViewById(com.synoria.worldlist.R.id.txt_msg);    
			holder.translate_view=(LinearLayout) convertView.findViewById(com.synoria.worldlist.R.id.translate_view);    
			holder.state_translate=(TextView) convertView.findViewById(com.synoria.worldlist.R.id.state_translate);    
			holder.txt_msg_translate=(TextView) convertView.findViewById(com.synoria.worldlist.R.id.txt_msg_translate);    
			// Only received rows look up the unsupported-message views; sent rows leave
			// noFunctionView and noFunctionTripTv null, and fillView touches them only when
			// isComing is 0.
			holder.noFunctionView =  convertView.findViewById(com.synoria.worldlist.R.id.no_function_view);    
			holder.noFunctionTripTv = (TextView) convertView.findViewById(com.synoria.worldlist.R.id.no_function_trip_tv);    
			holder.circle_head = (CircleImageView) convertView.findViewById(com.synoria.worldlist.R.id.circle_head);    
			holder.imgView = (BubbleImageView) convertView.findViewById(com.synoria.worldlist.R.id.imgView);    
			holder.rl_chat_voice = (RelativeLayout) convertView.findViewById(com.synoria.worldlist.R.id.rl_chat_voice);   
			holder.voiceView = (RelativeLayout) convertView.findViewById(com.synoria.worldlist.R.id.voiceView);    
			holder.img_voice = (ImageView) convertView.findViewById(com.synoria.worldlist.R.id.img_voice);    
			holder.soundView = (TextView) convertView.findViewById(com.synoria.worldlist.R.id.soundView);    
			// The unread marker exists only in the received layout; showVoiceView touches it only
			// for incoming voice messages.
			holder.img_unread = (ImageView) convertView.findViewById(com.synoria.worldlist.R.id.img_unread);    
			holder.txt_name = (TextView) convertView.findViewById(com.synoria.worldlist.R.id.txt_name);  
			holder.rl_chat_video = (RelativeLayout) convertView.findViewById(com.synoria.worldlist.R.id.rl_chat_video);
			holder.rl_first_frame = (RelativeLayout) convertView.findViewById(com.synoria.worldlist.R.id.rl_first_frame);
			holder.img_first_frame = (BubbleImageView) convertView.findViewById(com.synoria.worldlist.R.id.img_first_frame);
			holder.img_play_video = (ImageView) convertView.findViewById(com.synoria.worldlist.R.id.img_play_video);
			holder.img_fail_video = (ImageView) convertView.findViewById(com.synoria.worldlist.R.id.img_fail_video);
			holder.myGifView = (MyGifView) convertView.findViewById(com.synoria.worldlist.R.id.my_gif_view);
			holder.roundProgressBarFL = (FrameLayout) convertView.findViewById(com.synoria.worldlist.R.id.roundProgressBarFL);
			holder.roundProgressBar = (RoundProgressBar) convertView.findViewById(com.synoria.worldlist.R.id.roundProgressBar);
			holder.cancel_video = (ImageView) convertView.findViewById(com.synoria.worldlist.R.id.cancel_video);
			holder.videoSize = (TextView) convertView.findViewById(com.synoria.worldlist.R.id.videoSize);
			holder.videoDuration = (TextView) convertView.findViewById(com.synoria.worldlist.R.id.videoDuration);
			holder.progressBar = convertView.findViewById(com.synoria.worldlist.R.id.progress_bar);  
			holder.msgState = (ImageView) convertView.findViewById(com.synoria.worldlist.R.id.msg_state);  
			holder.msgStateLayout =  convertView.findViewById(com.synoria.worldlist.R.id.msg_state_layout);  
			holder.share_msg = convertView.findViewById(com.synoria.worldlist.R.id.share_msg);  
			holder.share_normal_img = (RoundedImageView) convertView.findViewById(com.synoria.worldlist.R.id.share_normal_img);   
			holder.shareImg = (FrameLayout) convertView.findViewById(com.synoria.worldlist.R.id.share_img);   
			holder.share_circle_img = (CircleImageView) convertView.findViewById(com.synoria.worldlist.R.id.share_circle_img); 
			holder.share_group_img = (CircularImageView) convertView.findViewById(com.synoria.worldlist.R.id.share_group_img);
			holder.share_title = (TextView) convertView.findViewById(com.synoria.worldlist.R.id.share_title);  
			holder.share_content = (TextView) convertView.findViewById(com.synoria.worldlist.R.id.share_content);   
			holder.real_time_loc_start = (LinearLayout) convertView.findViewById(com.synoria.worldlist.R.id.real_time_loc_start);
			holder.tv_fileName = (TextView) convertView.findViewById(com.synoria.worldlist.R.id.fileName);
			holder.tv_fileSize = (TextView) convertView.findViewById(com.synoria.worldlist.R.id.fileSize);
			holder.fileView = (LinearLayout) convertView.findViewById(com.synoria.worldlist.R.id.file_layout);
			holder.file_progress_bar = (ProgressBar) convertView.findViewById(com.synoria.worldlist.R.id.file_progress_bar);
			holder.share_app_view = (RelativeLayout) convertView.findViewById(com.synoria.worldlist.R.id.share_app_view);
			holder.app_icon = (SimpleDraweeView) convertView.findViewById(com.synoria.worldlist.R.id.app_icon);
			holder.app_name = (TextView) convertView.findViewById(com.synoria.worldlist.R.id.app_name);
			holder.hotel_list = (RelativeLayout) convertView.findViewById(com.synoria.worldlist.R.id.hotel_list);
			holder.hotel_list_name = (TextView) convertView.findViewById(com.synoria.worldlist.R.id.hotel_list_name);
			holder.hotel_list_checkin = (TextView) convertView.findViewById(com.synoria.worldlist.R.id.hotel_list_checkin);
			holder.hotel_list_checkout = (TextView) convertView.findViewById(com.synoria.worldlist.R.id.hotel_list_checkout);
			holder.hotel_list_icon = (SimpleDraweeView) convertView.findViewById(com.synoria.worldlist.R.id.hotel_list_icon);
			// The hotel card icon never changes, so it is loaded once when the row is created
			// rather than on every bind.
			ImageLoader.loadDrawable(holder.hotel_list_icon, R.drawable.z_151);
			convertView.setTag(holder);      
		} 
		else
		{  
			// A recycled row keeps whatever visibility its previous message left, so each section
			// fillView may show is reset first. msgState and progressBar become INVISIBLE rather
			// than GONE, which keeps their space reserved in the layout.
			holder = (ViewHolder) convertView.getTag();  
			holder.text_view.setVisibility(View.GONE);
			holder.translate_view.setVisibility(View.GONE);
			holder.imgView.setVisibility(View.GONE);
			holder.rl_chat_video.setVisibility(View.GONE);
			holder.rl_chat_voice.setVisibility(View.GONE);
			holder.myGifView.setVisibility(View.GONE);
			holder.msgState.setVisibility(View.INVISIBLE);
			holder.progressBar.setVisibility(View.INVISIBLE);
			holder.share_msg.setVisibility(View.GONE);
			holder.rl_chat.setVisibility(View.VISIBLE);
			holder.special_text.setVisibility(View.GONE);
			holder.real_time_loc_start.setVisibility(View.GONE);
			holder.callView.setVisibility(View.GONE);
			holder.fileView.setVisibility(View.GONE);
			holder.share_app_view.setVisibility(View.GONE);
			holder.hotel_list.setVisibility(View.GONE);
		}
		// fillView binds the message at this position and registers all listeners again on this
		// holder.
		holder.fillView(convertView, list.get(position), position);
		return convertView;
	}
	/**
	 * Same as the received row, built from the sent layout. Sent rows never look up
	 * noFunctionView, noFunctionTripTv or img_unread, so those holder fields stay null for
	 * outgoing messages.
	 */
	private View createSendItemView(View convertView,int position) {
		ViewHolder holder = null;  

		if (convertView == null || convertView.getTag() == null) {      
			holder = new ViewHolder();
			convertView = LayoutInflater.from(context).inflate(com.synoria.worldlist.R.layout.ease_row_sent_message, null);
			holder.rl_chat = (RelativeLayout) convertView.findViewById(com.synoria.worldlist.R.id.rl_chat);
			holder.time  = (TextView) convertView.findViewById(R.id.time);    
			holder.callView  =  convertView.findViewById(com.synoria.worldlist.R.id.call_view);    
			holder.callTv = (TextView) convertView.findViewById(com.synoria.worldlist.R.id.call_txt);    
			holder.callImg = (ImageView) convertView.findViewById(com.synoria.worldlist.R.id.call_img);    
			holder.special_text = (TextView) convertView.findViewById(com.synoria.worldlist.R.id.special_msg_tv);    
			holder.text_view = (LinearLayout) convertView.findViewById(com.synoria.worldlist.R.id.text_view);    
			holder.txt_msg = (TextView) convertView.findViewById(com.synoria.worldlist.R.id.txt_msg); 
			holder.translate_view=(LinearLayout) convertView.findViewById(com.synoria.worldlist.R.id.translate_view);    
			holder.translate_view=(LinearLayout) convertView.findViewById(com.synoria.worldlist.R.id.translate_view);    
			holder.state_translate=(TextView) convertView.findViewById(com.synoria.worldlist.R.id.state_translate);    
			holder.txt_msg_translate=(TextView) convertView.findViewById(com.synoria.worldlist.R.id.txt_msg_translate);    
			holder.circle_head = (CircleImageView) convertView.findViewById(com.synoria.worldlist.R.id.circle_head);    
			holder.imgView = (BubbleImageView) convertView.findViewById(com.synoria.worldlist.R.id.imgView);    
			holder.voiceView = (RelativeLayout) convertView.findViewById(com.synoria.worldlist.R.id.voiceView);    
			holder.img_voice = (ImageView) convertView.findViewById(com.synoria.worldlist.R.id.img_voice);    
			holder.soundView = (TextView) convertView.findViewById(com.synoria.worldlist.R.id.soundView);    
			holder.txt_name = (TextView) convertView.findViewById(com.synoria.worldlist.R.id.txt_name);    
			holder.progressBar = convertView.findViewById(com.synoria.worldlist.R.id.progress_bar);  
			holder.msgState = (ImageView) convertView.findViewById(com.synoria.worldlist.R.id.msg_state);  
			holder.msgStateLayout =  convertView.findViewById(com.synoria.worldlist.R.id.msg_state_layout);  
			holder.rl_chat_video = (RelativeLayout) convertView.findViewById(com.synoria.worldlist.R.id.rl_chat_video);
			holder.rl_chat_voice = (RelativeLayout) convertView.findViewById(com.synoria.worldlist.R.id.rl_chat_voice);
			holder.rl_first_frame = (RelativeLayout) convertView.findViewById(com.synoria.worldlist.R.id.rl_first_frame);
			holder.img_first_frame = (BubbleImageView) convertView.findViewById(com.synoria.worldlist.R.id.img_first_frame);
			holder.img_play_video = (ImageView) convertView.findViewById(com.synoria.worldlist.R.id.img_play_video);
			holder.img_fail_video = (ImageView) convertView.findViewById(com.synoria.worldlist.R.id.img_fail_video);
			holder.myGifView = (MyGifView) convertView.findViewById(com.synoria.worldlist.R.id.my_gif_view);
			holder.roundProgressBar = (RoundProgressBar) convertView.findViewById(com.synoria.worldlist.R.id.roundProgressBar);
			holder.roundProgressBarFL = (FrameLayout) convertView.findViewById(com.synoria.worldlist.R.id.roundProgressBarFL);
			holder.cancel_video = (ImageView) convertView.findViewById(com.synoria.worldlist.R.id.cancel_video);
			holder.videoSize = (TextView) convertView.findViewById(com.synoria.worldlist.R.id.videoSize);
			holder.videoDuration = (TextView) convertView.findViewById(com.synoria.worldlist.R.id.videoDuration);
			holder.share_msg = convertView.findViewById(com.synoria.worldlist.R.id.share_msg);  
			holder.share_normal_img = (RoundedImageView) convertView.findViewById(com.synoria.worldlist.R.id.share_normal_img);   
			holder.shareImg = (FrameLayout) convertView.findViewById(com.synoria.worldlist.R.id.share_img);   
			holder.share_circle_img = (CircleImageView) convertView.findViewById(com.synoria.worldlist.R.id.share_circle_img); 
			holder.share_group_img = (CircularImageView) convertView.findViewById(com.synoria.worldlist.R.id.share_group_img);
			holder.share_title = (TextView) convertView.findViewById(com.synoria.worldlist.R.id.share_title);  
			holder.share_content = (TextView) convertView.findViewById(com.synoria.worldlist.R.id.share_content);   
			holder.real_time_loc_start = (LinearLayout) convertView.findViewById(com.synoria.worldlist.R.id.real_time_loc_start);  
			holder.tv_fileName = (TextView) convertView.findViewById(com.synoria.worldlist.R.id.fileName);
			holder.tv_fileSize = (TextView) convertView.findViewById(com.synoria.worldlist.R.id.fileSize);
			holder.fileView = (LinearLayout) convertView.findViewById(com.synoria.worldlist.R.id.file_layout);
			holder.file_progress_bar = (ProgressBar) convertView.findViewById(com.synoria.worldlist.R.id.file_progress_bar);
			holder.share_app_view = (RelativeLayout) convertView.findViewById(com.synoria.worldlist.R.id.share_app_view);
			holder.app_icon = (SimpleDraweeView) convertView.findViewById(com.synoria.worldlist.R.id.app_icon);
			holder.app_name = (TextView) convertView.findViewById(com.synoria.worldlist.R.id.app_name);
			holder.hotel_list = (RelativeLayout) convertView.findViewById(com.synoria.worldlist.R.id.hotel_list);
			holder.hotel_list_name = (TextView) convertView.findViewById(com.synoria.worldlist.R.id.hotel_list_name);
			holder.hotel_list_checkin = (TextView) convertView.findViewById(com.synoria.worldlist.R.id.hotel_list_checkin);
			holder.hotel_list_checkout = (TextView) convertView.findViewById(com.synoria.worldlist.R.id.hotel_list_checkout);
			holder.hotel_list_icon = (SimpleDraweeView) convertView.findViewById(com.synoria.worldlist.R.id.hotel_list_icon);
			ImageLoader.loadDrawable(holder.hotel_list_icon, R.drawable.z_151);
			convertView.setTag(holder);      
		} 
		else
		{  
			// A reused sent row gets the same reset as a received one before it is bound again.
			holder = (ViewHolder) convertView.getTag();  
			holder.text_view.setVisibility(View.GONE);
			holder.translate_view.setVisibility(View.GONE);
			holder.imgView.setVisibility(View.GONE);
			holder.msgState.setVisibility(View.INVISIBLE);
			holder.progressBar.setVisibility(View.INVISIBLE);
			holder.rl_chat_video.setVisibility(View.GONE);
			holder.rl_chat_voice.setVisibility(View.GONE);
			holder.myGifView.setVisibility(View.GONE);
			holder.share_msg.setVisibility(View.GONE);
			holder.rl_chat.setVisibility(View.VISIBLE);
			holder.special_text.setVisibility(View.GONE);
			holder.real_time_loc_start.setVisibility(View.GONE);
			holder.callView.setVisibility(View.GONE);
			holder.fileView.setVisibility(View.GONE);
			holder.share_app_view.setVisibility(View.GONE);
			holder.hotel_list.setVisibility(View.GONE);
		}
		holder.fillView(convertView, list.get(position), position);
		return convertView;  
	}  
	/**
	 * Per-row state: the cached child views, the message and position last bound, and a Handler
	 * that applies progress and results from background transfers. It is the click and long-click
	 * listener for the row's views, and it is Serializable so transfer callbacks can put it in a
	 * Bundle for its own handler.
	 */
	public class ViewHolder implements View.OnLongClickListener,View.OnClickListener,Serializable {    
		/**
		 * These three are set on each fillView; the click, long-press and menu code all act on the
		 * message, position and row view stored here.
		 */
		private ChatMsgBean chatmsgbean;    
		private int chatPosition;    
		private View chatView;
		private ImageView img_play_video;  
		private TextView videoSize;    
		private TextView videoDuration;   
		private ImageView cancel_video;    
		ProgressBar file_progress_bar;    
		/**
		 * Extension of the file being uploaded, including the dot, or an empty string when the
		 * name has none.
		 */
		String fileType;    
		private MyGifView myGifView;    
		private RoundProgressBar roundProgressBar;
		private FrameLayout roundProgressBarFL;   
		private ImageView img_fail_video;    
		private ImageView img_unread; 
		private TextView soundView;    
		private ImageView img_voice;    
		private View progressBar;  
		private ImageView msgState;  
		private View msgStateLayout;  
		private TextView txt_msg_translate;    
		private TextView state_translate;    
		private LinearLayout translate_view;    
		private TextView txt_msg;    
		private LinearLayout text_view;    
		private TextView txt_name;  
		private BubbleImageView imgView;    
		private BubbleImageView img_first_frame;
		private CircleImageView circle_head; 
		private TextView time;  
		private View callView;  
		private TextView callTv;  
		private ImageView callImg;  
		private TextView special_text; 
		private View noFunctionView;  
		private TextView noFunctionTripTv;  
		private RelativeLayout share_app_view;
		private SimpleDraweeView app_icon;
		private TextView app_name;
		private RelativeLayout rl_chat;
		private RelativeLayout voiceView;
		private File file;
		/**
		 * Last image location shown in this row, either a local path or the online imgUrl.
		 * showChatDialog works out its own path through isShowSaveView instead.
		 */
		private String imgPath;
		// touch state used to detect a long press on the text message
		private float startx;
		private float starty;
		private float endx;
		private float endy;
		private long downTime;
		/**
		 * Set by onLongClick so the text touch listener consumes the following ACTION_UP; reset on
		 * every ACTION_DOWN.
		 */
		private boolean upReturn;
		/**
		 * True from ACTION_DOWN until the finger moves beyond 15 pixels, lifts, is cancelled, or
		 * the menu opens.
		 */
		private boolean canLongClick = false;
		View share_msg;
		FrameLayout shareImg;
		RoundedImageView share_normal_img;
		CircleImageView share_circle_img;
		CircularImageView share_group_img;
		TextView share_title;
		TextView share_content;
		LinearLayout real_time_loc_start;
		private RelativeLayout rl_chat_video;
		private RelativeLayout rl_chat_voice;
		private RelativeLayout rl_first_frame;
		private LinearLayout fileView;
		private TextView tv_fileName;
		private TextView tv_fileSize;

		/**
		 * Codes for this holder's handler: 301 recall, 70x file download, 80x file upload, 90x
		 * video upload, and 704 for a city name looked up for the hotel card.
		 */
		private static final int RECALL = 301;
		private static final int VIDEO_UPLOADING = 901;
		private static final int VIDEO_UPLOAD_SUCCESS = 902;
		private static final int VIDEO_UPLOAD_FAILURE = 903;

		private static final int FILE_UPLOADING = 801;
		private static final int FILE_UPLOAD_SUCCESS = 802;
		private static final int FILE_UPLOAD_FAILURE = 803;
		private static final int FILE_DOWNLOADING = 701;
		private static final int FILE_DOWNLOAD_SUCCESS = 702;
		private static final int FILE_DOWNLOAD_FAILURE = 703;
		private static final int HOTEL_LIST_NAME = 704;
		private RelativeLayout hotel_list;
		private TextView hotel_list_name;
		private TextView hotel_list_checkin;
		private TextView hotel_list_checkout;
		private SimpleDraweeView hotel_list_icon;

		@SuppressLint("HandlerLeak")
		private Handler handler = new Handler(){
			@Override
			public void handleMessage(Message msg) {
				switch (msg.what) {
					case RECALL:
						special_text.setVisibility(View.VISIBLE);
						special_text.setText(R.string.sChatYouRecall);
						rl_chat.setVisibility(View.GONE);
						break;
					case FILE_DOWNLOADING:{
						Bundle bundle = msg.getData();
						ViewHolder holder  = (ViewHolder) bundle.getSerializable("ViewHolder");
						// The update applies only while the holder's file view still carries this
						// message ID; a row recycled for another message ignores it.
						if (holder.fileView.getTag().equals(bundle.getString("messageId"))){
							holder.file_progress_bar.setMax(bundle.getInt("max"));
							holder.file_progress_bar.setProgress(bundle.getInt("progress"));
						}
					}
					break;
					case FILE_DOWNLOAD_SUCCESS:{
						Bundle bundle = msg.getData();
						ViewHolder holder  = (ViewHolder) bundle.getSerializable("ViewHolder");
						if (holder.fileView.getTag().equals(bundle.getString("messageId"))){
							holder.msgState.setVisibility(View.GONE);
							holder.file_progress_bar.setVisibility(View.INVISIBLE);
						}
					}
					break;
					case FILE_DOWNLOAD_FAILURE:{
						Bundle bundle = msg.getData();
						ViewHolder holder  = (ViewHolder) bundle.getSerializable("ViewHolder");
						if (holder.fileView.getTag().equals(bundle.getString("messageId"))){
							holder.file_progress_bar.setVisibility(View.INVISIBLE);
							holder.msgState.setVisibility(View.VISIBLE);
							holder.msgState.setImageResource(com.synoria.worldlist.R.drawable.icon_exclamation);
						}
					}
					break;
					case HOTEL_LIST_NAME:{
						// Puts the city name looked up on the zorroHandler thread into this
						// holder's hotel card.
						String cityName = (String) msg.obj;
						hotel_list_name.setText(cityName);
					}
					break;
					case FILE_UPLOADING:{
						Bundle bundle = msg.getData();
						String messageId = bundle.getString("messageId");
						ChatMsgBean bean = new ChatMsgBean();
						bean.setMessageId(messageId);
						// A bean carrying only the message ID is the key for indexOf, which finds
						// the row only if ChatMsgBean equality compares message IDs. The child
						// index is the offset from the first visible position plus one; for
						// example message index 10 with first visible position 8 reads child 3. If
						// no child is there, the update is dropped, and the tag check drops it
						// when that child shows another message.
						int position = list.indexOf(bean);
						View view = listView.getChildAt(position-listView.getFirstVisiblePosition() + 1);
						if(view!=null){
							ViewHolder holder = (ViewHolder) view.getTag();
							Debuglog.i("uploadFile","FILE_UPLOADING tag=" + holder.fileView.getTag() + ",messageId=" + messageId);
							if (messageId.equals(holder.fileView.getTag())){
								holder.file_progress_bar.setMax(bundle.getInt("max"));
								holder.file_progress_bar.setProgress(bundle.getInt("progress"));
							}
						}
					}
					break;
					case FILE_UPLOAD_SUCCESS:{
						Bundle bundle = msg.getData();
						String messageId = bundle.getString("messageId");
						ChatMsgBean bean = new ChatMsgBean();
						bean.setMessageId(messageId);
						int position = list.indexOf(bean);
						View view = listView.getChildAt(position-listView.getFirstVisiblePosition() + 1);
						if(view!=null){
							ViewHolder holder = (ViewHolder) view.getTag();
							Debuglog.i("uploadFile","FILE_UPLOAD_SUCCESS tag=" + holder.fileView.getTag()+ ",messageId=" + messageId);
							if (messageId.equals(holder.fileView.getTag())){
								holder.file_progress_bar.setVisibility(View.INVISIBLE);
								holder.msgState.setVisibility(View.INVISIBLE);
							}
						}
					}
					break;
					case FILE_UPLOAD_FAILURE:{
						Bundle bundle = msg.getData();
						String messageId = bundle.getString("messageId");
						ChatMsgBean bean = new ChatMsgBean();
						bean.setMessageId(messageId);
						int position = list.indexOf(bean);
						View view = listView.getChildAt(position-listView.getFirstVisiblePosition() + 1);
						if(view!=null){
							ViewHolder holder = (ViewHolder) view.getTag();
							Debuglog.i("uploadFile","FILE_UPLOAD_FAILURE tag=" + holder.fileView.getTag()+ ",messageId=" + messageId);
							if (messageId.equals(holder.fileView.getTag())){
								holder.msgState.setVisibility(View.VISIBLE);
								holder.msgState.setImageResource(com.synoria.worldlist.R.drawable.icon_exclamation);
								holder.file_progress_bar.setVisibility(View.INVISIBLE);
							}
						}
					}
					break;
					case VIDEO_UPLOADING:{
						Bundle bundle = msg.getData();
						String messageId = bundle.getString("messageId");
						ChatMsgBean bean = new ChatMsgBean();
						bean.setMessageId(messageId);
						int position = list.indexOf(bean);
						View view = listView.getChildAt(position-listView.getFirstVisiblePosition() + 1);
						if(view!=null){
							ViewHolder holder = (ViewHolder) view.getTag();
							Debuglog.i("uploadvideo","VIDEO_UPLOADING tag=" + holder.rl_chat_video.getTag()+ ",messageId=" + messageId);
							// Switches the video bubble to its in-progress look and feeds the
							// round bar with the maximum and progress reported by the transfer.
							if (messageId.equals(holder.rl_chat_video.getTag())){
								holder.img_play_video.setVisibility(View.GONE);
								holder.img_fail_video.setVisibility(View.GONE);
								holder.roundProgressBarFL.setVisibility(View.VISIBLE);
								holder.cancel_video.setVisibility(View.VISIBLE);
								holder.roundProgressBar.setMax(bundle.getInt("max"));
								holder.roundProgressBar.setProgress(bundle.getInt("progress"));
							}
						}
					}
					break;
					case VIDEO_UPLOAD_SUCCESS:{
						Bundle bundle = msg.getData();
						String messageId = bundle.getString("messageId");
						ChatMsgBean bean = new ChatMsgBean();
						bean.setMessageId(messageId);
						int position = list.indexOf(bean);
						View view = listView.getChildAt(position-listView.getFirstVisiblePosition() + 1);
						if(view!=null){
							ViewHolder holder = (ViewHolder) view.getTag();
							Debuglog.i("uploadvideo","VIDEO_UPLOAD_SUCCESS tag=" + holder.rl_chat_video.getTag()+ ",messageId=" + messageId);
							// The upload and the message send both succeeded: the play button
							// returns and the progress ring and cancel button hide.
							if (messageId.equals(holder.rl_chat_video.getTag())){
								holder.img_play_video.setVisibility(View.VISIBLE);
								holder.img_fail_video.setVisibility(View.GONE);
								holder.roundProgressBarFL.setVisibility(View.GONE);
								holder.cancel_video.setVisibility(View.GONE);
							}
						}
					}
					break;
					case VIDEO_UPLOAD_FAILURE:{
						Bundle bundle = msg.getData();
						String messageId = bundle.getString("messageId");
						ChatMsgBean bean = new ChatMsgBean();
						bean.setMessageId(messageId);
						int position = list.indexOf(bean);
						View view = listView.getChildAt(position-listView.getFirstVisiblePosition() + 1);
						if(view!=null){
							ViewHolder holder = (ViewHolder) view.getTag();
							Debuglog.i("uploadvideo","VIDEO_UPLOAD_FAILURE tag=" + holder.rl_chat_video.getTag()+ ",messageId=" + messageId);
							// Failure and cancel both end here, showing the retry icon whose click
							// restarts the upload.
							if (messageId.equals(holder.rl_chat_video.getTag())){
								holder.img_play_video.setVisibility(View.GONE);
								holder.img_fail_video.setVisibility(View.VISIBLE);
								holder.roundProgressBarFL.setVisibility(View.GONE);
								holder.cancel_video.setVisibility(View.GONE);
							}
						}
					}
					break;
				}
			}
		};
		@SuppressLint("ClickableViewAccessibility")
		public void setListener() { 
			hotel_list.setOnClickListener(this);
			hotel_list.setOnLongClickListener(this);
			share_app_view.setOnClickListener(this);
			share_app_view.setOnLongClickListener(this);
			msgStateLayout.setOnClickListener(this);
			fileView.setOnClickListener(this);
			share_msg.setOnClickListener(this);
			share_msg.setOnLongClickListener(this);
			text_view.setOnLongClickListener(this);
			imgView.setOnLongClickListener(this);
			myGifView.setOnLongClickListener(this);
			voiceView.setOnLongClickListener(this);
			real_time_loc_start.setOnLongClickListener(this);
			img_first_frame.setOnLongClickListener(this);
			circle_head.setOnClickListener(this);
			text_view.setOnClickListener(this);
			imgView.setOnClickListener(this);
			img_first_frame.setOnClickListener(this);
			img_play_video.setOnClickListener(this); 
			img_fail_video.setOnClickListener(this); 
			cancel_video.setOnClickListener(this); 
			callView.setOnClickListener(this);
			callView.setOnLongClickListener(this);
			fileView.setOnLongClickListener(this);
			real_time_loc_start.setOnClickListener(this);
			// The voice listener is given the list, the ListView and this row's position as they
			// are at bind time.
			chatVoicePlayClickListener = new ChatVoicePlayClickListener(list, listView,chatPosition,(Activity)context);
			voiceView.setOnClickListener(chatVoicePlayClickListener);
			// Detects a long press on the message text by hand. After ACTION_DOWN, each
			// ACTION_MOVE checks whether the finger stayed within 15 pixels on both axes and
			// whether more than 500 ms have passed, and if so opens the message menu. Because the
			// check runs only on move events, the menu opens on the first move after the 500 ms
			// mark.
			txt_msg.setOnTouchListener(new View.OnTouchListener() {
				@Override
				public boolean onTouch(View v, MotionEvent event) {
					if (event.getAction() == MotionEvent.ACTION_UP) {
						canLongClick = false;
						Debuglog.i("ontounch", "txt_msg="+"up");
						// Returns upReturn, so a lift that follows a long-click menu is consumed
						// instead of being treated as a tap.
						return upReturn;
					}else if(event.getAction() == MotionEvent.ACTION_DOWN){
						canLongClick = true;
						startx = event.getX();
						starty = event.getY();
						downTime = System.currentTimeMillis();
						Debuglog.i("ontounch", "txt_msg="+"down");
						upReturn=false;
					}else if(event.getAction() == MotionEvent.ACTION_MOVE){
						if (canLongClick) {
							endx = event.getX();
							endy = event.getY();
							float absdx = Math.abs(endx-startx);
							float absdy = Math.abs(endy-starty);
							// A move beyond 15 pixels on either axis cancels the press and stops
							// the pull list's timer.
							if (absdx > 15 || absdy > 15) {
								canLongClick = false;
								if(pullChatlistView != null){
									pullChatlistView.stopTimer();
								}
							}
							// For example, a move 8 pixels from the start at 600 ms opens the menu
							// and returns true, while a move 20 pixels away at 300 ms cancels the
							// press before the time check.
							if (canLongClick && System.currentTimeMillis()-downTime > 500) {
								showChatDialog(chatPosition, chatmsgbean,chatView);
								canLongClick = false;
								return true;
							}
						}
					}else if (event.getAction() == MotionEvent.ACTION_CANCEL) {
						canLongClick = false;
					}
					return false;
				}
			});
		} 
		/**
		 * Binds one message to the row: remembers it, registers listeners again, fills the avatar
		 * and send state, decides whether to show a timestamp, and then shows the one content
		 * section chosen by the message type.
		 */
		public void fillView(View rchatView,ChatMsgBean mChatmsgbean, final int position) {   
			chatmsgbean = mChatmsgbean;
			chatPosition = position;
			chatView = rchatView;
			this.setListener();
			// Received rows show the sender's avatar. Sent rows show the current user's avatar,
			// with the sending spinner for sendStatus 0 and neither spinner nor error icon for
			// sendStatus 1.
			if (chatmsgbean.getIsComing() == 0) {
				Tools.fillUserInfo(context, chatmsgbean.getFromUserId(), null, circle_head, null);
			}
			else{
				if (chatmsgbean.getSendStatus() == 0) {
					progressBar.setVisibility(View.VISIBLE);
					msgState.setVisibility(View.INVISIBLE);
				}else if (chatmsgbean.getSendStatus() == 1) {
					msgState.setVisibility(View.INVISIBLE);
					progressBar.setVisibility(View.INVISIBLE);
				}
				Tools.fillUserInfo(context, SettingUtil.getInstance().getUserId(), null, circle_head, null);
			}
			// A timestamp appears on the first row and on any later row where
			// DateUtils.isShowTimeView accepts the gap from the previous message; the formatter
			// receives the stored time divided by 1000.
			if (position > 0) {
				ChatMsgBean lastMsgBean = (ChatMsgBean) getItem(position-1);
				if(lastMsgBean!=null&&DateUtils.isShowTimeView(lastMsgBean.getTime(), chatmsgbean.getTime())){
					time.setVisibility(View.VISIBLE);
					time.setText(Tools.getChatShowTimeStr(context, chatmsgbean.getTime()/1000));
				}else{
					time.setVisibility(View.GONE);
				}
			}
			else {
				time.setVisibility(View.VISIBLE);
				time.setText(Tools.getChatShowTimeStr(context, chatmsgbean.getTime()/1000));
			}
			// Shared places of subtype msg_type_poi get a special card background, and every other
			// message clears it. A parse error is swallowed and leaves the background the recycled
			// view already had.
			try {
				if (chatmsgbean.getType().equals("msg_type_share_poi")&&new JSONObject(chatmsgbean.getContent()).getString("type").equals("msg_type_poi")) {
					shareImg.setBackground(context.getDrawable(com.synoria.worldlist.R.drawable.bg_poi_send));
				}else {
					shareImg.setBackground(null);
				}
			}catch (Exception e){}
			switch (chatmsgbean.getType()) {
				// Reserved and nodisplay messages show no content section beyond what the reset
				// left.
				case "msg_type_reserved_field":{
				}

				break;
				case "msg_type_nodisplay":{

				}
				break;
				// A recall shows a notice instead of the bubble: the sender's nickname for
				// incoming messages, the "you recalled" text for outgoing ones.
				case "msg_type_recall":{
					rl_chat.setVisibility(View.GONE);
					if (chatmsgbean.getIsComing()==0){
						special_text.setVisibility(View.VISIBLE);
						special_text.setText(context.getString(R.string.sChatOtherRecall,chatmsgbean.getFromUserNickName()));
					}else {
						special_text.setVisibility(View.VISIBLE);
						special_text.setText(R.string.sChatYouRecall);
					}
				}
				break;
				case "msg_type_img":{  
					imgView.setVisibility(View.VISIBLE);  
					Debuglog.i("uploadImage","getView MSG_TYPE_IMG");
					try {
						JSONObject json = new JSONObject(chatmsgbean.getContent());
						if (json.has("width") && json.has("height")){
							showImageView(json.getInt("width"),json.getInt("height"));
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
					String mediaNativePath = chatmsgbean.getMediaNativePath();
					if(!TextUtils.isEmpty(mediaNativePath)){
						if (mediaNativePath.contains("http://")) {
							getOnlineImg(chatmsgbean);
						}else{
							if(new File(chatmsgbean.getMediaNativePath()).exists())
							{
								bitmapUtils.display(imgView, chatmsgbean.getMediaNativePath());
								imgPath = chatmsgbean.getMediaNativePath();
							}else{
								getOnlineImg(chatmsgbean);
							}
						}
					}else{
						getOnlineImg(chatmsgbean);
					}
				}  
				break;  
				case "msg_type_voice":{
					// Sizes the voice bubble, then makes sure the audio is available locally,
					// downloading it when the file is not already there.
					rl_chat_voice.setVisibility(View.VISIBLE);
					showVoiceView(chatmsgbean);
					downLoadVoice(chatmsgbean);
				}  
				break; 
				case "msg_type_location":{
					// Only the content real_time_location_start shows the tappable start card; any
					// other content is shown as an end-of-sharing notice naming the sender or the
					// user.
					if(chatmsgbean.getContent().equals("real_time_location_start")){
						rl_chat.setVisibility(View.VISIBLE);
						real_time_loc_start.setVisibility(View.VISIBLE);
					}else{
						special_text.setVisibility(View.VISIBLE);
						rl_chat.setVisibility(View.GONE);
						if(chatmsgbean.getIsComing()==0){
							special_text.setText(context.getString(R.string.sChatEndLocationTip,chatmsgbean.getFromUserNickName()));
						}else{
							special_text.setText(context.getString(R.string.sChatEndLocationTip,context.getString(R.string.sYou)));
						}
					}
				}break;
				case "msg_type_i_add_friend": {
					special_text.setVisibility(View.VISIBLE);
					rl_chat.setVisibility(View.GONE);
					special_text.setText(context.getString(R.string.sAddFriendStartToChat,chatmsgbean.getFromUserNickName()));
				}break;
				case "msg_type_other_side_agree_add_friend": {
					// This notice carries clickable spans, which need LinkMovementMethod to
					// receive taps.
					special_text.setMovementMethod(LinkMovementMethod.getInstance());
					special_text.setVisibility(View.VISIBLE);
					rl_chat.setVisibility(View.GONE);
					special_text.setText(addFriendMsg(chatmsgbean));
				}break;
				case "msg_type_video":  
				{  
					// Tags the video section with the message ID so handler updates can check that
					// the row still shows it, then reads size, duration, dimensions and
					// first-frame URL from the content. Received videos always show the play
					// button over the remote first frame; sent videos prefer the local thumbnail
					// and follow downLoadMode.
					progressBar.setVisibility(View.GONE);
					rl_chat_video.setTag(chatmsgbean.getMessageId());
					rl_chat_video.setVisibility(View.VISIBLE);
					String firstFrameThumbUrl = "";
					String videoUrl = "";
					try {
						JSONObject json = new JSONObject(chatmsgbean.getContent());
						long videoSize = json.getLong("videoSize");
						long videoDuration = json.getLong("videoDuration");
						videoUrl = json.optString("videoUrl");
						if (json.has("width") && json.has("height")){
							showVideoView(json.getInt("width"),json.getInt("height"));
						}
						// A missing videoSize or videoDuration key throws before these lines, so
						// size, duration and the first-frame URL stay unset and the URL stays
						// empty.
						this.videoSize.setText(UnitConvert.getVideoSize(videoSize));
						this.videoDuration.setText(DateUtils.longToStr(videoDuration,"mm:ss"));
						if (json.has("firstFrameThumbUrl")) {
							firstFrameThumbUrl = json.getString("firstFrameThumbUrl");
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
					if(chatmsgbean.getIsComing()==0){
						img_play_video.setVisibility(View.VISIBLE);
						bitmapUtils.display(img_first_frame, firstFrameThumbUrl);
					}else{
						String mediaThumbNativePath = chatmsgbean.getMediaThumbNativePath();
						if(!TextUtils.isEmpty(mediaThumbNativePath)&&new File(mediaThumbNativePath).isFile()){
							bitmapUtils.display(img_first_frame, mediaThumbNativePath);
						}else {
							bitmapUtils.display(img_first_frame, firstFrameThumbUrl);
						}
						// A sent video still marked uploading (3) whose content already holds an
						// http videoUrl has finished uploading, so it is marked done (1) and saved
						// before the switch reads the mode.
						if(!TextUtils.isEmpty(videoUrl)&&videoUrl.contains("http")&& chatmsgbean.downLoadMode == 3){
							chatmsgbean.downLoadMode = 1;
							ChatOperDb.getInstance().updateChatMsg2(chatmsgbean);
						}
						// For sent videos, downLoadMode 0 means not started, so the upload begins
						// now; 1 means uploaded and shows the play button; 2 means failed or
						// cancelled and shows the retry icon; 3 means uploading, restoring the
						// saved maximum and progress and resuming the upload. Any other value is
						// drawn like 1.
						switch (chatmsgbean.downLoadMode){
							case 0:
								cancel_video.setVisibility(View.VISIBLE);
								img_play_video.setVisibility(View.GONE);
								img_fail_video.setVisibility(View.GONE);
								roundProgressBarFL.setVisibility(View.VISIBLE);
								cancel_video.setVisibility(View.VISIBLE);
								uploadvideo(this,chatmsgbean);
								break;
							case 1:
								img_play_video.setVisibility(View.VISIBLE);
								roundProgressBarFL.setVisibility(View.GONE);
								cancel_video.setVisibility(View.GONE);
								img_fail_video.setVisibility(View.GONE);
								break;
							case 2:
								img_play_video.setVisibility(View.GONE);
								img_fail_video.setVisibility(View.VISIBLE);
								roundProgressBarFL.setVisibility(View.GONE);
								cancel_video.setVisibility(View.GONE);
								break;
							case 3:
								img_play_video.setVisibility(View.GONE);
								img_fail_video.setVisibility(View.GONE);
								roundProgressBarFL.setVisibility(View.VISIBLE);
								cancel_video.setVisibility(View.VISIBLE);
								roundProgressBar.setMax(chatmsgbean.max);
								roundProgressBar.setProgress(chatmsgbean.progress);
								uploadvideo(this,chatmsgbean);
								break;
							default:
								img_play_video.setVisibility(View.VISIBLE);
								roundProgressBarFL.setVisibility(View.GONE);
								cancel_video.setVisibility(View.GONE);
								img_fail_video.setVisibility(View.GONE);
								break;
						}
					}
				}  
				break;  
				case "msg_type_file":
				{
					// Tags the file section with the message ID for handler checks and shows name
					// and size from the content; a parse failure shows an empty name and a size of
					// 0.
					progressBar.setVisibility(View.GONE);
					fileView.setTag(chatmsgbean.getMessageId());
					String fileName = "";
					long fileSize = 0;
					try {
						JSONObject json = new JSONObject(chatmsgbean.getContent());
						fileName = json.getString("fileName");
						fileSize = json.getLong("fileSize");
					} catch (JSONException e) {
						e.printStackTrace();
					}
					tv_fileName.setText(fileName);
					tv_fileSize.setText(UnitConvert.getVideoSize(fileSize));
					Debuglog.i("uploadFile","MSG_TYPE_FILE downloadMode=" + chatmsgbean.downLoadMode + ",messid=" + chatmsgbean.getMessageId());
					// For files, downLoadMode 0 means untouched: incoming files show the download
					// icon and outgoing ones start uploading at once. 1 is done, 2 is failed with
					// the exclamation icon, and 3 is in progress with the stop icon and saved
					// progress, resuming the upload only for outgoing files.
					switch (chatmsgbean.downLoadMode){
						case 0:
							if(chatmsgbean.getIsComing()==0){
								msgState.setVisibility(View.VISIBLE);
								msgState.setImageResource(R.drawable.icon_downloaded);
							}else {
								uploadFile(this,chatmsgbean);
							}
							break;
						case 1:
							msgState.setVisibility(View.INVISIBLE);
							file_progress_bar.setVisibility(View.INVISIBLE);
							break;
						case 2:
							msgState.setVisibility(View.VISIBLE);
							msgState.setImageResource(com.synoria.worldlist.R.drawable.icon_exclamation);
							file_progress_bar.setVisibility(View.INVISIBLE);
							break;
						case 3:
							msgState.setVisibility(View.VISIBLE);
							msgState.setImageResource(com.synoria.worldlist.R.drawable.icon_location_delete);
							file_progress_bar.setVisibility(View.VISIBLE);
							file_progress_bar.setMax(chatmsgbean.max);
							file_progress_bar.setProgress(chatmsgbean.progress);
							if(chatmsgbean.getIsComing()==1){
								uploadFile(this,chatmsgbean);
							}
							break;
					}
					fileView.setVisibility(View.VISIBLE);
				}
				break;
				case "msg_type_share_poi":   
				{  
					// The content's type field picks the card: place, position, user, group,
					// moment, travel book or trip. Each fills its own title and subtitle and shows
					// one of the three image views while hiding the others.
					share_msg.setVisibility(View.VISIBLE);  
					JSONObject dataJson;
					try {
						dataJson = new JSONObject(chatmsgbean.getContent());
						String type = dataJson.getString("type");
						switch (type) {
							case "msg_type_poi":
								String poiTitle = dataJson.optString("m_strSimpleName");  
								String poiContent = dataJson.optString("address");
								share_title.setText(TextUtils.isEmpty(poiTitle)?"":poiTitle); 
								share_content.setText(TextUtils.isEmpty(poiContent)?"":poiContent); 
								share_group_img.setVisibility(View.GONE);
								share_normal_img.setVisibility(View.VISIBLE);
								share_circle_img.setVisibility(View.GONE);
								ChatUtils.setPoiIcon(context, share_normal_img, dataJson);
								break;
							case "msg_type_position":
								String postionTitle = dataJson.optString("m_strSimpleName");  
								String postionContent = dataJson.optString("address");
								share_title.setText(TextUtils.isEmpty(postionTitle)?"":postionTitle); 
								share_content.setText(TextUtils.isEmpty(postionContent)?"":postionContent); 
								share_group_img.setVisibility(View.GONE);
								share_normal_img.setVisibility(View.VISIBLE);
								share_circle_img.setVisibility(View.GONE);
								ChatUtils.setTypeIcon(context, 802, share_normal_img);
								break;
							case "msg_type_boobuz":
								String bNickName = dataJson.optString("nickName");  
								String bContent = dataJson.optString("address");
								share_title.setText(TextUtils.isEmpty(bNickName)?"":bNickName); 
								share_content.setText(TextUtils.isEmpty(bContent)?"":bContent); 
								share_group_img.setVisibility(View.GONE);
								share_normal_img.setVisibility(View.GONE);
								share_circle_img.setVisibility(View.VISIBLE); 
								share_circle_img.setBorderColor(context.getResources().getColor(R.color.gray_night));
								String userAvatar = dataJson.optString("userAvatar");
								if(!TextUtils.isEmpty(userAvatar))
									bitmapUtils.display(share_circle_img, userAvatar);
								// When the shared user has no nickname or no avatar, both are
								// filled from the user ID through Tools.fillUserInfo.
								if (TextUtils.isEmpty(bNickName) || TextUtils.isEmpty(userAvatar)) {
									long userId = dataJson.optLong("userId");
									Tools.fillUserInfo(context, userId, share_title, share_circle_img, null);
								}
								break;
							case "msg_type_group":
								// A missing roomName falls back to the default group name, and the
								// group picture is assembled by GroupChatAvatarLogic from the room
								// ID and JID.
								String roomJid = dataJson.optString("roomJid","");
								String roomName = dataJson.optString("roomName","");
								long roomId = dataJson.optLong("roomId",0);
								if (!roomName.isEmpty()) {
									share_title.setText(roomName);
								} else {
									share_title.setText(context.getString(R.string.sDefaultGroupName));
								}
								share_normal_img.setVisibility(View.INVISIBLE);
								share_circle_img.setVisibility(View.INVISIBLE);
								share_group_img.setVisibility(View.VISIBLE);
								GroupChatAvatarLogic.getInstance().loadGroupImages(share_group_img,roomId,roomJid);
								break;
							case "msg_type_snap":
								String snapTitle = dataJson.optString("m_strSimpleName");  
								String snapContent = dataJson.optString("address");
								if (!TextUtils.isEmpty(snapTitle)) {
									share_title.setText(snapTitle);
								}else {
									share_title.setText(R.string.sMoments);
								}
								share_content.setText(TextUtils.isEmpty(snapContent)?"":snapContent); 
								share_group_img.setVisibility(View.GONE);
								share_normal_img.setVisibility(View.VISIBLE);
								share_circle_img.setVisibility(View.GONE);
								// A moment with a photoString shows that picture; without one a
								// type icon is used.
								String photoString = dataJson.optString("photoString");
								if(TextUtils.isEmpty(photoString)){
									ChatUtils.setTypeIcon(context, 174, share_normal_img);
								}else {
									Tools.setImageViewBitmap(context, share_normal_img, photoString);
								}
								break;
							case "msg_type_travelbook":
								String travelBookName = dataJson.optString("travelBookName","");
								String travelBookContent = dataJson.optString("travelBookContent","");
								if(!TextUtils.isEmpty(travelBookName)){
									share_title.setText(travelBookName);
								}else{
									share_title.setText(context.getString(R.string.sTravelBook));
								}
								share_content.setText(TextUtils.isEmpty(travelBookContent)?"":travelBookContent);
								share_group_img.setVisibility(View.GONE);
								share_normal_img.setVisibility(View.VISIBLE);
								share_circle_img.setVisibility(View.GONE);
								long travelBookId = dataJson.optLong("m_poiId");
								String ralivePath = dataJson.optString("m_sOnlineRelativePath","");
								// The thumbnail folder is the online relative path with its last
								// character replaced by s/; for example pics/12/ becomes
								// pics/12s/. Without a path a themed default drawable is taken
								// from the TypedArray, which is then recycled.
								if (!TextUtils.isEmpty(ralivePath)) {
									ralivePath = ralivePath.substring(0, ralivePath.length()-1) + "s/";
									Tools.setImageViewBitmap(context, share_normal_img, Tools.getOnlinePicUrl(ralivePath,travelBookId+"", false));
								}else {
									TypedArray travel_book_source = ThemeChangeLogic.getViewTyped((Activity) context);
									Drawable defaultDrawable = travel_book_source.getDrawable(352);
									share_normal_img.setImageDrawable(defaultDrawable);
									travel_book_source.recycle();
								}
								break;
							case "msg_type_trip":
								String tripName = dataJson.optString("tripName");
								String tripContent = dataJson.optString("tripContent");
								if(!TextUtils.isEmpty(tripName)){
									share_title.setText(tripName);
								}else{
									share_title.setText(context.getString(R.string.sTrip));
								}
								share_content.setText(TextUtils.isEmpty(tripContent)?"":tripContent);
								share_group_img.setVisibility(View.GONE);
								share_normal_img.setVisibility(View.VISIBLE);
								share_circle_img.setVisibility(View.GONE);
								long trip = dataJson.optLong("photoId");
								String tripRelativePath = dataJson.optString("m_sOnlineRelativePath");
								// Loads the trip picture from the thumbnail folder built the same
								// way. On failure a themed default image is set; on success the
								// loaded bitmap is put into share_normal_img.
								if (!TextUtils.isEmpty(tripRelativePath)) {
									tripRelativePath = tripRelativePath.substring(0, tripRelativePath.length()-1) + "s/";
									bitmapUtils.display(share_normal_img,Tools.getOnlinePicUrl(tripRelativePath, trip+"", false),new BitmapLoadCallBack<ImageView>() {

										@Override
										public void onLoadFailed(ImageView container, String uri, Drawable drawable) {
											TypedArray perpher = ThemeChangeLogic.getViewTyped((Activity) context);
											container.setImageDrawable(perpher.getDrawable(221));
											perpher.recycle();
										}

										@Override
										public void onLoadCompleted(ImageView container, String uri, Bitmap bitmap, BitmapDisplayConfig config, BitmapLoadFrom from) {
											if (bitmap!=null) {
												container.setVisibility(View.GONE);
												share_normal_img.setVisibility(View.VISIBLE);
												share_normal_img.setImageBitmap(bitmap);
											}
										}
									});
								}else {
									TypedArray perpher = ThemeChangeLogic.getViewTyped((Activity) context);
									Drawable defaultDrawable = perpher.getDrawable(221);
									share_normal_img.setImageDrawable(defaultDrawable);
									perpher.recycle();
								} 
								break;
							default:
								// Unknown share subtypes from others show the unsupported notice;
								// unknown outgoing ones leave the card as it is.
								if(chatmsgbean.getIsComing()==0){
									share_msg.setVisibility(View.GONE);
									noFunctionView.setVisibility(View.VISIBLE);
									noFunctionTripTv.setText(R.string.sMsgNotSupport);
								}
								break;
						}
					} catch (JSONException e1) {
						e1.printStackTrace();
					}
				}
				break;
				case "msg_type_voice_call":
				{
					// Shows a call record. With a callDuration it shows the duration. Otherwise a
					// failed connState means the connection failed, and bak10 decides between
					// cancelled by the caller (0), not answered (outTime, outgoing only) and
					// cancelled.
					callView.setVisibility(View.VISIBLE);
					if (chatmsgbean.getIsComing()==0) {
						callImg.setImageResource(com.synoria.worldlist.R.drawable.icon_chat_send_receive_voice_call);
					} else {
						callImg.setImageResource(com.synoria.worldlist.R.drawable.icon_chat_send_voice);
					}
					JSONObject jsonObject = null;
					try {
						jsonObject = new JSONObject(chatmsgbean.getContent());
					} catch (JSONException e) {
						e.printStackTrace();
					}
					String callDuration = jsonObject.optString("callDuration","");
					if (TextUtils.isEmpty(callDuration)) {
						String connState = jsonObject.optString("connState","");
						if("failed".equals(connState)) {
							callTv.setText(R.string.sChatConnectFail);
						}else if(chatmsgbean.getIsComing()==0) {
							if ("0".equals(chatmsgbean.getBak10())) {
								callTv.setText(R.string.sChatCancelledByCaller);
							}else{
								callTv.setText(R.string.sCanceled);
							}
						}else{
							if ("0".equals(chatmsgbean.getBak10())) {
								callTv.setText(R.string.sChatCancelledByCaller);
							}else if ("outTime".equals(chatmsgbean.getBak10())) {
								callTv.setText(R.string.sChatNotAnswered);
							} else{
								callTv.setText(R.string.sCanceled);
							}
						}
					}else {
						callTv.setText(Tools.formateString(R.string.sChatDurationWithColon,new Object[]{callDuration}));
					}
				}
				break;  
				case "msg_type_video_call":
				{
					// Same decision as for voice calls, with the video call icons.
					callView.setVisibility(View.VISIBLE);
					if (chatmsgbean.getIsComing()==0) {
						callImg.setImageResource(com.synoria.worldlist.R.drawable.icon_chat_receive_video);
					} else {
						callImg.setImageResource(com.synoria.worldlist.R.drawable.icon_chat_send_video);
					}
					String content = chatmsgbean.getContent();
					JSONObject jsonObject = null;
					try {
						jsonObject = new JSONObject(content);
					} catch (JSONException e) {
						e.printStackTrace();
					}
					String callDuration = jsonObject.optString("callDuration","");
					if (TextUtils.isEmpty(callDuration)) {
						String connState = jsonObject.optString("connState","");
						if("failed".equals(connState)) {
							callTv.setText(R.string.sChatConnectFail);
						}else if(chatmsgbean.getIsComing()==0) {
							if ("0".equals(chatmsgbean.getBak10())) {
								callTv.setText(R.string.sChatCancelledByCaller);
							}else{
								callTv.setText(R.string.sCanceled);
							}
						}else{
							if ("0".equals(chatmsgbean.getBak10())) {
								callTv.setText(R.string.sChatCancelledByCaller);
							}else if ("outTime".equals(chatmsgbean.getBak10())) {
								callTv.setText(R.string.sChatNotAnswered);
							} else{
								callTv.setText(R.string.sCanceled);
							}
						}
					}else {
						callTv.setText(Tools.formateString(R.string.sChatDurationWithColon,new Object[]{callDuration}));
					}
				} 
				break;    
				case "msg_type_text":   
				{ 
					// Content containing a GIF tag is shown as an animated sticker. Other text
					// goes through the emoji converter at half scale, link handling and, if a
					// translation was saved earlier, the translation panel.
					text_view.setVisibility(View.VISIBLE); 
					if(chatmsgbean.getContent() != null &&chatmsgbean.getContent().contains("[/g")){
						myGifView.setVisibility(View.VISIBLE); 
						text_view.setVisibility(View.GONE);   
						try {
							// The raw resource is found by reflection from the characters between
							// index 2 and the first ]; for [/gsmile] that is field gsmile. Any
							// failure, such as no such field, is printed and no sticker resource
							// is set.
							Field field = com.synoria.worldlist.R.raw.class.getDeclaredField(chatmsgbean.getContent().substring(2,chatmsgbean.getContent().indexOf("]")));
							int id = Integer.parseInt(field.get(null).toString());
							myGifView.setMovieResource(id);
							final int resId = id;
							myGifView.setOnClickListener(new View.OnClickListener() {
								@Override
								public void onClick(View v) {
									Intent intent = new Intent(context,ShowGifViewActivity.class);
									intent.putExtra("resId", resId);
									context.startActivity(intent);
								}
							});

						} catch (Exception e) {
							e.printStackTrace();
						}
					}else{
						if(chatmsgbean.getContent() != null){
							SpannableString spannableString = NewExpressionUtil.getText(context,chatmsgbean.getContent(),0.5f);
							txt_msg.setText(spannableString);
							NoUnderLineSpan noUnderLineSpan = new NoUnderLineSpan();
							// A span without underline covers the whole text before the hyperlink
							// and auto-link passes add their own spans.
							if(txt_msg.getText() instanceof Spannable){
								Spannable s = (Spannable)txt_msg.getText();
								s.setSpan(noUnderLineSpan, 0, s.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
							}
							ChatUtils.interceptHyperLink(context, txt_msg);
							TextAutoLinkUtils.addLinks(txt_msg);
							// bak5 equal to translate marks a stored translation, whose text is
							// kept in bak4.
							if(chatmsgbean.getBak5() != null && chatmsgbean.getBak5().equals("translate")){
								translate_view.setVisibility(View.VISIBLE);
								txt_msg_translate.setVisibility(View.VISIBLE);
								state_translate.setVisibility(View.GONE);
								txt_msg_translate.setText(chatmsgbean.getBak4());
							}else{
								translate_view.setVisibility(View.GONE);
								txt_msg_translate.setText("");
							}
						}
					}
				}   
				break; 
				case "msg_type_list":{
					// Parses the content with Gson, and only hotel lists are drawn. The city name
					// is looked up by CTopWnd on the zorroHandler thread and returns through
					// HOTEL_LIST_NAME to this holder's handler, while check-in and check-out dates
					// are filled at once. Any parse error is swallowed.
					String strContent = chatmsgbean.getContent();
					Gson gson = new Gson();
					try {
						final HotelFilterMsgBean hotelListBean = gson.fromJson(strContent,HotelFilterMsgBean.class);
						switch (hotelListBean.getType()) {
							case "msg_type_list_hotel":{
								hotel_list.setVisibility(View.VISIBLE);
								hotel_list_name.setText("");
								CommonApplication.zorroHandler.post(new Runnable() {
									@Override
									public void run() {
										String cityName = CTopWnd.GetCityNameByPosition(hotelListBean.getPointX(), hotelListBean.getPointY());
										handler.sendMessage(handler.obtainMessage(HOTEL_LIST_NAME,cityName));
									}
								});
								hotel_list_checkin.setText(context.getString(R.string.sHotelCheckIn)+DateUtils.getHotelFilterStr(hotelListBean.getCheckIn()));
								hotel_list_checkout.setText(context.getString(R.string.sHotelCheckOut)+DateUtils.getHotelFilterStr(hotelListBean.getCheckOut()));
							}break;
							default:{
								if(chatmsgbean.getIsComing()==0){
									noFunctionView.setVisibility(View.VISIBLE);
									noFunctionTripTv.setText(R.string.sMsgNotSupport);
								}
							}break;
						}
					}catch (Exception e){
					}

				}break;
				case "msg_type_share_app":{
					// The content is the app type; only the two known values set an icon and a
					// name.
					share_app_view.setVisibility(View.VISIBLE);
					String appType = chatmsgbean.getContent();
					switch (appType){
						case "Boobuz_Map":
							ImageLoader.loadDrawable(app_icon, R.drawable.icon_map_share);
							app_name.setText(R.string.sBoobuzMap);
							break;
						case "Boobuz_Trip":
							ImageLoader.loadDrawable(app_icon, R.drawable.icon_booking_share);
							app_name.setText(R.string.sBoobuzTrip);
							break;
					}
				}break;
				default:{
					// Unknown message types from others show the unsupported notice; unknown
					// outgoing ones show nothing.
					if(chatmsgbean.getIsComing()==0){
						noFunctionView.setVisibility(View.VISIBLE);
						noFunctionTripTv.setText(R.string.sMsgNotSupport);
					}
				}break;

			} 

			if (chatmsgbean.getType() == "" && chatmsgbean.getIsComing() == 0) {
				txt_name.setVisibility(View.VISIBLE);
				txt_name.setText(chatmsgbean.getFromUserNickName());
			} 
			else {
				txt_name.setVisibility(View.GONE);
			} 
		}
		/**
		 * Builds the friend-added notice: the content with emoji, followed by a permission prompt.
		 * The whole text is one clickable span opening the sender's contact page, and only the
		 * appended prompt is colored blue, starting right after the original text's length.
		 */
		private CharSequence addFriendMsg(final ChatMsgBean msgBean) {
			SpannableString spannableString = NewExpressionUtil.getText(context,msgBean.getContent(),0.5f);
			SpannableStringBuilder spannableStringBuilder = new SpannableStringBuilder(spannableString);
			spannableStringBuilder.append(" "+context.getString(R.string.sContactPermission));
			spannableStringBuilder.setSpan(new MyClickableSpan() {

				@Override
				public void onClick(View widget) {
					Debuglog.i("-----janedoe: ","  跳转到设置页面  设置权限");
					ContactLogic.getInstance().jump2contactInfoPage(context, msgBean.getFromUserId(), msgBean.getFromUserNickName(), msgBean.getFromUserImgUrl(),0,4);
				}
			}, 0, spannableStringBuilder.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
			spannableStringBuilder.setSpan(new ForegroundColorSpan(Color.parseColor("#0000ff")), spannableString.length(), spannableStringBuilder.length(),Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			return spannableStringBuilder;
		}
		/**
		 * Keeps clickable text looking like plain text, without bold, underline or shadow.
		 */
		private abstract class MyClickableSpan extends ClickableSpan {
			@Override
			public void updateDrawState(TextPaint ds) {
				ds.setFakeBoldText(false);
				ds.setUnderlineText(false);
				ds.clearShadowLayer();
			}
		}
		/**
		 * Fits the image bubble inside half the screen width in portrait, or half the screen
		 * height in landscape, keeping the aspect ratio. Example in portrait with a width of 1080:
		 * the limit is 540, so 1200x800 becomes 540x360, 800x800 becomes 540x540, and 600x1200
		 * becomes 270x540.
		 */
		private void showImageView(int imgWidth,int imgHeight){
			int mScreenWidth = 0;
			int mScreenHeight = 0;
			if(context.getResources().getConfiguration().orientation==Configuration.ORIENTATION_LANDSCAPE){
				mScreenHeight = Tools.getScreenHeight(context);
			}else{
				mScreenWidth = Tools.getScreenWidth(context);
			}

			int width = 0;
			int heigth = 0;
			int mMaxWidth;
			if(mScreenWidth>0){
				mMaxWidth = mScreenWidth/2;
			}else{
				mMaxWidth = mScreenHeight/2;
			}
			if (imgWidth>imgHeight) {
				width = mMaxWidth;
				double dHeigth =  (width/(imgWidth*1.0))*imgHeight;
				heigth = (int) dHeigth;
			}else if (imgWidth==imgHeight) {
				width = mMaxWidth;
				heigth = width;
			}else {
				heigth = mMaxWidth;
				double dWidth =  (heigth/(imgHeight*1.0))*imgWidth;
				width = (int) dWidth;
			}
			// For long-image type 1 the size is raised to at least 85% of the limit wide and 35%
			// high, for type 2 the other way round; with a limit of 540 those floors are 459 and
			// 189. Other results keep the computed size.
			int isLongImg = Tools.isLongImage(width,heigth);
			if(isLongImg==1){
				if (width < mMaxWidth*0.85f) {
					width = (int) (mMaxWidth*0.85f);
				}
				if (heigth < mMaxWidth*0.35f) {
					heigth = (int) (mMaxWidth*0.35f);
				}
			}else if (isLongImg==2) {
				if (width < mMaxWidth*0.35f) {
					width = (int) (mMaxWidth*0.35f);
				}
				if (heigth < mMaxWidth*0.85f) {
					heigth = (int) (mMaxWidth*0.85f);
				}
			}
			FrameLayout.LayoutParams pars = (FrameLayout.LayoutParams) imgView.getLayoutParams();
			pars.width = width;
			pars.height = heigth;
			imgView.setLayoutParams(pars);
			// The placeholder stays in the bubble until the real bitmap is loaded.
			imgView.setImageResource(R.drawable.bg);
		}
		/**
		 * Same fitting as showImageView, applied to the first-frame container and without the
		 * long-image floors.
		 */
		private void showVideoView(int videoViewWidth,int videoViewHeight){
			int mScreenWidth = 0;
			int mScreenHeight = 0;
			if(context.getResources().getConfiguration().orientation==Configuration.ORIENTATION_LANDSCAPE){
				mScreenHeight = Tools.getScreenHeight(context);
			}else{
				mScreenWidth = Tools.getScreenWidth(context);
			}

			int width = 0;
			int heigth = 0;
			int mMaxWidth;
			if(mScreenWidth>0){
				mMaxWidth = mScreenWidth/2;
			}else{
				mMaxWidth = mScreenHeight/2;
			}
			if (videoViewWidth>videoViewHeight) {
				width = mMaxWidth;
				double dHeigth =  (width/(videoViewWidth*1.0))*videoViewHeight;
				heigth = (int) dHeigth;
			}else if (videoViewWidth==videoViewHeight) {
				width = mMaxWidth;
				heigth = width;
			}else {
				heigth = mMaxWidth;
				double dWidth =  (heigth/(videoViewHeight*1.0))*videoViewWidth;
				width = (int) dWidth;
			}

			RelativeLayout.LayoutParams pars = (RelativeLayout.LayoutParams) rl_first_frame.getLayoutParams();
			pars.width = width;
			pars.height = heigth;
			rl_first_frame.setLayoutParams(pars);
			img_first_frame.setImageResource(R.drawable.bg);
		}
		/**
		 * Downloads an incoming file into the file folder under a time-based name that keeps the
		 * URL's extension. downLoadMode 3 is saved first so a rebind shows the transfer. Callbacks
		 * save progress and the final state (1 with the local path, or 2) to the bean, the list
		 * entry and the database, then post to the handler with this holder and the message ID.
		 */
		private void downloadFile(final ViewHolder holder,final ChatMsgBean bean){
			msgState.setImageResource(0);
			msgState.setImageResource(com.synoria.worldlist.R.drawable.icon_location_delete);
			file_progress_bar.setVisibility(View.VISIBLE);
			file_progress_bar.setMax(0);
			file_progress_bar.setProgress(0);
			int position = list.indexOf(bean);
			bean.downLoadMode = 3;
			list.get(position).downLoadMode = 3;
			ChatOperDb.getInstance().updateChatMsg2(bean);
			String fileUrl = "";
			try {
				JSONObject jsonObject = new JSONObject(bean.getContent());
				fileUrl = jsonObject.getString("fileUrl");
			} catch (JSONException e) {
				e.printStackTrace();
			}
			final String finalUrl = Tools.verifyUrl(fileUrl);
			HttpUtils httpUtils = new HttpUtils();
			// For example, a URL ending in /report.pdf gives the suffix .pdf and a file named with
			// the current milliseconds followed by .pdf; a name without a dot gets no suffix.
			String name = finalUrl.substring(finalUrl.lastIndexOf("/")+1);
			String suffix = "";
			int index = name.lastIndexOf(".");
			if(index > -1){
				suffix = name.substring(index);
			}
			String fileName = System.currentTimeMillis()+suffix;
			File file = new File(Tools.getFilePath(context),fileName);
			final long startTime = System.currentTimeMillis();
			Tools.addDebuglogFile("start download fileurl="+finalUrl +",networkInfo="+ com.common.utils.tools.Tools.getNetworkInfo(context),"HttpFile.txt");
			httpUtils.download(finalUrl, file.getAbsolutePath(), true, true, new RequestCallBack<File>() {
				@Override
				public void onStart() {
				}
				@Override
				public void onLoading(long total, long current, boolean isUploading) {
					// Progress is saved on the bean and in the database on each callback, so a
					// rebind of the row can restore the bar.
					bean.max = (int) total;
					bean.progress = (int) current;
					ChatOperDb.getInstance().updateChatMsg2(bean);
					Message msg = new Message();
					msg.what = FILE_DOWNLOADING;
					Bundle bundle = new Bundle();
					bundle.putSerializable("ViewHolder", holder);
					bundle.putString("messageId",bean.getMessageId());
					bundle.putInt("max", bean.getMax());
					bundle.putInt("progress", bean.getProgress());
					msg.setData(bundle);
					handler.sendMessage(msg);
				}
				@Override
				public void onFailure(HttpException error, String msg) {
					Tools.addDebuglogFile("end download failed fileurl="+finalUrl+",use time="+(System.currentTimeMillis()-startTime)+"ms" +
									",error msg="+error.getMessage()+",networkInfo="+ Tools.getNetworkInfo(),
							"HttpFile.txt");
					int position = list.indexOf(bean);
					bean.downLoadMode = 2;
					list.get(position).downLoadMode = 2;
					ChatOperDb.getInstance().updateChatMsg2(bean);
					Message downMsg = new Message();
					downMsg.what = FILE_DOWNLOAD_FAILURE;
					Bundle bundle = new Bundle();
					bundle.putSerializable("ViewHolder", holder);
					bundle.putString("messageId",bean.getMessageId());
					downMsg.setData(bundle);
					handler.sendMessage(downMsg);
				}
				@Override
				public void onSuccess(ResponseInfo<File> responseInfo) {
					Tools.addDebuglogFile("end download success fileurl="+finalUrl +",use time="
									+ (System.currentTimeMillis() - startTime)+"ms,networkInfo="+ Tools.getNetworkInfo(),
							"HttpFile.txt");
					int position = list.indexOf(bean);
					bean.downLoadMode = 1;
					list.get(position).downLoadMode = 1;
					bean.setMediaNativePath(responseInfo.result.getPath());
					ChatOperDb.getInstance().updateChatMsg2(bean);
					Message downSuccessMessage = new Message();
					downSuccessMessage.what = FILE_DOWNLOAD_SUCCESS;
					Bundle bundle = new Bundle();
					bundle.putSerializable("ViewHolder", holder);
					bundle.putString("messageId",bean.getMessageId());
					downSuccessMessage.setData(bundle);
					handler.sendMessage(downSuccessMessage);
				}
			});
		}
		/**
		 * 文件上传
		 * @param holder
		 * @param bean
		 */
		private void uploadFile(final ViewHolder holder,final ChatMsgBean bean){
			// Marks the file as uploading and starts an S3 upload with the Files_ prefix, reusing
			// the transfer ID kept in bak6 if there is one. When the transfer completes, a new
			// thread sends the chat message with the resulting URL, and that send decides between
			// success and failure. Example: notes.txt gives the type .txt and README an empty one.
			int position = list.indexOf(bean);
			bean.downLoadMode = 3;
			list.get(position).downLoadMode = 3;
			ChatOperDb.getInstance().updateChatMsg2(bean);
			file_progress_bar.setVisibility(View.VISIBLE);
			msgState.setVisibility(View.VISIBLE);
			msgState.setImageResource(com.synoria.worldlist.R.drawable.icon_location_delete);
			file = new File(bean.getMediaNativePath());
			String fileName = file.getName();
			final int indexOfLastDot = file.getName().lastIndexOf(".");
			if(indexOfLastDot == -1){
				fileType = "";
			}else{
				fileType= fileName.substring(indexOfLastDot, fileName.length());
			}
			String bak6 = bean.getBak6();
			int id = 0;
			if (!TextUtils.isEmpty(bak6)){
				id =  Integer.parseInt(bak6);
			}
			if (TextUtils.isEmpty(fileType)){
				fileType = "";
			}
			TransferObserver transferObserver = CommonAmazonS3Util.transferUtiluploadFile(SynoriaApplication.getInstance(),observerMap,bean.getMessageId(),id, fileType, "Files_", file, "chat", SettingUtil.getInstance().getUserId(), new CommonAmazonS3Util.MyTransferListener() {
				@Override
				public void onStateChanged(int id, TransferState state, boolean isFirstEndpoint, String objectKey) {
					Debuglog.i("uploadFile","COMPLETED messid="+bean.getMessageId());
					if(state.equals(TransferState.COMPLETED)){
						Debuglog.i("uploadFile","COMPLETED messid="+bean.getMessageId());
						// The public URL's host depends on which endpoint received the object.
						final String fileUrl = isFirstEndpoint?"http://resource.chatfiles.example/" + objectKey:"http://resourceeu.chatfiles.example/" + objectKey;
						Debuglog.i("uploadName","upload success url----" + fileUrl);
						// sendMsgFile runs off the transfer callback thread; its result updates
						// the bean, the list entry and the database and posts FILE_UPLOAD_SUCCESS
						// or FILE_UPLOAD_FAILURE.
						new Thread(new Runnable() {
							@Override
							public void run() {
								JSONObject json = null;
								try {
									json = new JSONObject(bean.getContent());
									String fileName = json.getString("fileName");
									long fileSize = json.getLong("fileSize");
									ChatLogic.getInstance().sendMsgFile(bean, bean.getFromUserId(), fileUrl, fileName, fileSize, new ChatLogic.SendMsgCallback() {
										@Override
										public void onSuccess(Object chatBean, String content, long fullPhotoSize, String tripSequence) {
											int position = list.indexOf(bean);
											bean.downLoadMode = 1;
											list.get(position).downLoadMode = 1;
											Message downLoadMsg = new Message();
											downLoadMsg.what = ViewHolder.FILE_UPLOAD_SUCCESS;
											Bundle bundle = new Bundle();
											bundle.putSerializable("ViewHolder", holder);
											bundle.putString("messageId",bean.getMessageId());
											downLoadMsg.setData(bundle);
											handler.sendMessage(downLoadMsg);
											bean.setContent(content);
											bean.setBak8(tripSequence);
											bean.setSendStatus(1);
											Debuglog.i("uploadFile","messid="+bean.getMessageId());
											ChatOperDb.getInstance().updateChatMsg(bean);
										}
										@Override
										public void onFailed(Object chatBean) {
											bean.setSendStatus(0);
											int position = list.indexOf(bean);
											bean.downLoadMode = 2;
											list.get(position).downLoadMode = 2;
											Message downLoadMsg = new Message();
											downLoadMsg.what = ViewHolder.FILE_UPLOAD_FAILURE;
											Bundle bundle = new Bundle();
											bundle.putSerializable("ViewHolder", holder);
											bundle.putString("messageId",bean.getMessageId());
											downLoadMsg.setData(bundle);
											handler.sendMessage(downLoadMsg);
											ChatOperDb.getInstance().updateChatMsg(bean);
										}
									});
								} catch (JSONException e) {
									e.printStackTrace();
								}
							}
						}).start();
					}
					// A failed transfer marks the file failed (2) and never sends the chat
					// message.
					if(state.equals(TransferState.FAILED)){
						int position = list.indexOf(bean);
						bean.downLoadMode = 2;
						list.get(position).downLoadMode = 2;
						Message downLoadMsg = new Message();
						downLoadMsg.what = ViewHolder.FILE_UPLOAD_FAILURE;
						Bundle bundle = new Bundle();
						bundle.putSerializable("ViewHolder", holder);
						bundle.putString("messageId",bean.getMessageId());
						downLoadMsg.setData(bundle);
						handler.sendMessage(downLoadMsg);
						ChatOperDb.getInstance().updateChatMsg2(bean);
					}
				}
				@Override
				public void onProgressChanged(int id, long current, long total) {
					// Each progress report is saved and posted with this holder and the message
					// ID; the handler applies it only to the row showing this message.
					bean.progress = (int) current;
					bean.max = (int) total;
					Debuglog.i("uploadFile","totle=" + total + ",curr=" + current);
					ChatOperDb.getInstance().updateChatMsg2(bean);
					Message downFile =  new Message();
					downFile.what = ViewHolder.FILE_UPLOADING;
					Bundle bundle = new Bundle();
					bundle.putSerializable("ViewHolder", holder);
					bundle.putString("messageId",bean.getMessageId());
					bundle.putInt("max", bean.getMax());
					bundle.putInt("progress", bean.getProgress());
					downFile.setData(bundle);
					handler.sendMessage(downFile);
				}
				@Override
				public void onError(int id, Exception ex) {

				}
				@Override
				public void onStateChanged(int id, TransferState state, boolean isFirstEndpoint, Map<String, String> map, String objectKey) {
				}
			});
			// The observer's ID is kept in bak6 so pause, cancel and later resumes can address
			// this transfer.
			if(transferObserver!=null){
				bean.setBak6(""+transferObserver.getId());
				list.get(list.indexOf(bean)).setBak6(bean.getBak6());
				ChatOperDb.getInstance().updateChatMsg2(bean);
			}
		}
		/**
		 * Shows a remote image. If the full image is already in the disk cache it is displayed at
		 * once; otherwise the thumbnail loads first and, once it arrives, the full imgUrl is
		 * requested. Content without thumbUrl returns before anything changes. While loading,
		 * downLoadMode is 2 and the spinner shows; 0 means loaded.
		 */
		private void getOnlineImg(final ChatMsgBean imgMsgBean) {
			try {
				JSONObject jObject = new JSONObject(imgMsgBean.getContent());
				String thumbUri = jObject.optString("thumbUrl");
				if (TextUtils.isEmpty(thumbUri)) {
					return;
				}
				final String imgUrl = jObject.optString("imgUrl");
				imgPath = imgUrl;
				imgView.setImageResource(R.drawable.bg);
				imgMsgBean.downLoadMode = 2;
				progressBar.setVisibility(View.VISIBLE);
				File file = bitmapUtils.getBitmapFileFromDiskCache(imgUrl);
				if (Tools.isFile(file)) {
					bitmapUtils.display(imgView, imgUrl);
					imgMsgBean.downLoadMode = 0;
					progressBar.setVisibility(View.INVISIBLE);
					msgState.setVisibility(View.INVISIBLE);
				}else {
					Debuglog.i("uploadImage", "getOnlineImg,=="+thumbUri);
					bitmapUtils.display(imgView, thumbUri, new BitmapLoadCallBack<BubbleImageView>() {

						@Override
						public void onLoadFailed(BubbleImageView container, String uri, Drawable drawable) {
							Debuglog.i("uploadImage", "onLoadFailed");
							Long nowtime = System.currentTimeMillis();
							// When the thumbnail fails with a network available, a full redraw is
							// scheduled two seconds later, at most once per second across the app
							// through lLastChatPhotoRetryTime.
							if (Tools.isNetworkConnected()) {
								if (nowtime - SynoriaApplication.lLastChatPhotoRetryTime>1000) {
									SynoriaApplication.lLastChatPhotoRetryTime = nowtime;
									handler.postDelayed(new Runnable() {

										@Override
										public void run() {
											notifyDataSetChanged();
										}
									}, 2000);
								}
							}
						}

						@Override
						public void onLoadCompleted(BubbleImageView container, String uri, Bitmap bitmap, BitmapDisplayConfig config, BitmapLoadFrom from) {
							imgMsgBean.downLoadMode = 0;
							progressBar.setVisibility(View.INVISIBLE);
							msgState.setVisibility(View.INVISIBLE);
							container.setImageBitmap(bitmap);
							Debuglog.i("uploadImage", "downloadThrsuccess");
							bitmapUtils.display(imgView, imgUrl);
						}
					});
				}
			} catch (JSONException e) { 
				e.printStackTrace();
			}
		}
		@Override
		public boolean onLongClick(View v) {

			showChatDialog(chatPosition,chatmsgbean,chatView);
			upReturn=true;
			return true;
		}
		@Override
		public void onClick(View v) {
			int id = v.getId();
			if(id == com.synoria.worldlist.R.id.hotel_list){
				// Stores the filter through Tools, moves the map to the hotel list's point on the
				// zorroHandler thread, then asks mHandler to open the hotel list screen. Parse
				// errors are swallowed.
				try {
					final HotelFilterMsgBean hotelListBean = new Gson().fromJson(chatmsgbean.getContent(), HotelFilterMsgBean.class);
					SearchResultClickEvent searchEvent = new SearchResultClickEvent();
					searchEvent.setX(hotelListBean.getPointX());
					searchEvent.setY(hotelListBean.getPointY());
					searchEvent.setCityId(CTopWnd.GetPackageIdByPt(hotelListBean.getPointX(), hotelListBean.getPointY()));
					searchEvent.setFinish(false);
					Tools.changeSendHotelListFilterBean(hotelListBean);
					CommonApplication.zorroHandler.post(new Runnable() {
						@Override
						public void run() {
							CTopWnd.SetPosition(hotelListBean.getPointX(),hotelListBean.getPointY());
							CTopWnd.SetPosStyle(2);
							CTopWnd.SetLevel(6.0f);
							CTopWnd.SetMode(0);
							CTopWnd.SetAngle(0.0f);
							Message msg = new Message();
							msg.what = JUMP_2_TRIPSHARE_HOTEL;
							msg.obj = hotelListBean;
							mHandler.sendMessage(msg);
						}
					});
				}catch (Exception e){}
			}else if(id == com.synoria.worldlist.R.id.share_app_view){
				// Each option shares or opens by app type, taken from the content. The dialog is
				// kept in a field so initShareAppDialog can set up its window again.
				dialog =  new ShareAppDialog(context);
				dialog.setAppShareDialogClickListener(new ShareAppDialog.AppShareDialogClickListener() {
					@Override
					public void onClick(int rid) {
						if(rid==com.synoria.worldlist.R.id.share_wx_friend){
							Tools.wechatShare(context,chatmsgbean.getContent(), 0);
							dialog.dismiss();
						}else if(rid==com.synoria.worldlist.R.id.share_wx_moment){
							Tools.wechatShare(context,chatmsgbean.getContent(), 1);
							dialog.dismiss();
						}else if(rid== com.synoria.worldlist.R.id.download){
							SwitchAppUtils.jump2OtherBoobuAppByAppType(context,chatmsgbean.getContent());
							dialog.dismiss();
						}else if(rid==com.synoria.worldlist.R.id.more){
							if(VersionDef.GOOGLE_PLAY_VERSION){
								Tools.shareMsg(context, ""+((Activity)context).getTitle(), "", context.getString(R.string.sharetext_googleplay_map), null);

							}else {
								Tools.shareMsg(context, ""+((Activity)context).getTitle(), "", context.getString(R.string.sharetext_map), null);

							}
							dialog.dismiss();
						}else if(rid==R.id.cancel){
							dialog.dismiss();
						}
					}
				});
				dialog.setAppType(chatmsgbean.getContent());
				dialog.show();
			}else if(id == com.synoria.worldlist.R.id.file_layout){
				// A file with a local path opens directly; otherwise it is downloaded unless a
				// transfer is already running (mode 3).
				if(!TextUtils.isEmpty(chatmsgbean.getMediaNativePath())){
					FileUtils.openFile(context, new File(chatmsgbean.getMediaNativePath()));
				}else{
					switch (chatmsgbean.downLoadMode) {
						case 0:
						case 1:
						case 2:
							downloadFile(this,chatmsgbean);
							break;
					}
				}
			}else if (id==com.synoria.worldlist.R.id.circle_head) {
				// Incoming rows open the sender's profile; outgoing rows open the receiver's
				// profile with the user's own avatar path.
				if(chatmsgbean.getIsComing()==0){
					ContactLogic.getInstance().jump2contactInfoPage(context, chatmsgbean.getFromUserId(), chatmsgbean.getFromUserNickName(), chatmsgbean.getFromUserImgUrl(),0);
				}else{
					String userImgUrl = FileUtils.getPath(SettingUtil.getInstance().getUserId(), context);
					ContactLogic.getInstance().jump2contactInfoPage(context, chatmsgbean.getToUserId(), chatmsgbean.getToUserNickName(), userImgUrl,0);
				}
			}else if (id==com.synoria.worldlist.R.id.msg_state_layout) {
				// The state icon retries or stops transfers: received rows go to
				// acceptViewStateClick and sent rows to sendViewStateClick.
				if(chatmsgbean.getIsComing()==0){
					acceptViewStateClick(chatmsgbean);
				}else {
					sendViewStateClick(chatmsgbean);
				}
			}
			else if(id == com.synoria.worldlist.R.id.text_view){
				// From navigation the text is spoken instead of opened on its own screen.
				if(isFromNavi){
					SynoriaApplication.m_topWnd.JavaSpeak(txt_msg.getText().toString(),0); 
				}else {
					Intent intent = new Intent(context,ShowChatTextActivity.class);  
					intent.putExtra("text", chatmsgbean.getContent());
					context.startActivity(intent); 
				}
			} 
			else if(id == com.synoria.worldlist.R.id.imgView){
				// Rebuilds the gallery of all images and videos and opens the preview at the
				// tapped message's index, found by message ID; if it is not found the preview
				// opens at index 0.
				onLinePhoto.clear();
				setOnLinePhoto(list);
				Intent intent = new Intent();
				int clickPosition = 0;
				for (int i = 0; i < onLinePhoto.size(); i++) {
					if (onLinePhoto.get(i).getMsgId()== chatmsgbean.getId()) {
						clickPosition = i;
						break;
					}
				}
				intent.putExtra("clickPos", clickPosition);
				intent.putExtra("autoPlay", true);
				intent.putExtra("linePictures", (Serializable)onLinePhoto);
				intent.putExtra("from", "single");
				intent.setClass(context, ImgPreviewActivity.class);
				context.startActivity(intent);
			}
			else if(id == com.synoria.worldlist.R.id.img_first_frame){
				playVideo(chatmsgbean);
			}
			else if(id == com.synoria.worldlist.R.id.img_play_video){
				playVideo(chatmsgbean);
			}else if(id == com.synoria.worldlist.R.id.cancel_video){
				// Cancelling uses the transfer ID in bak6 and marks the video failed (2), so the
				// retry icon stays after later rebinds.
				if (!TextUtils.isEmpty(chatmsgbean.getBak6())){
					transferUtility.cancel(Integer.parseInt(chatmsgbean.getBak6()));
				}
				img_play_video.setVisibility(View.GONE);
				img_fail_video.setVisibility(View.VISIBLE);
				roundProgressBarFL.setVisibility(View.GONE);
				cancel_video.setVisibility(View.GONE);
				chatmsgbean.downLoadMode = 2;
				ChatOperDb.getInstance().updateChatMsg2(chatmsgbean);
			}else if(id == com.synoria.worldlist.R.id.share_msg){
				try {
					// Opens the shared item: a user's contact page, a group join screen, a travel
					// book, a trip, or a place card for any other subtype, each built from
					// SharePoiBean fields.
					JSONObject dataJson = new JSONObject(chatmsgbean.getContent());
					SharePoiBean shareBean = new SharePoiBean().getShareBean(chatmsgbean.getContent());
					String type = dataJson.getString("type");
					if (type.equals("msg_type_boobuz")) {
						long fromUserId = shareBean.getUserId();
						List<Long> friendIdsList = new LinkedList<>();
						friendIdsList.add(fromUserId);
						ContactLogic.jump2ContactInfopage(context,friendIdsList,fromUserId,null);
					}else if (type.equals("msg_type_group")) {
				    	Intent intent = new Intent(context,AddGroupChatActivity.class);
						intent.putExtra("roomJid", dataJson.optString("roomJid"));
						intent.putExtra("roomId", "" + dataJson.optLong("roomId"));
						intent.putExtra("roomName", dataJson.optString("roomName"));
						context.startActivity(intent);
					}else if (type.equals("msg_type_travelbook")) {
						InfoBarItem item = new InfoBarItem();
						item.m_fx = shareBean.getM_fx();
						item.m_fy = shareBean.getM_fy();
						item.m_nPoiId = shareBean.getTravelBookId();
						item.m_OrigPoitype = shareBean.getM_poiType();
						item.m_strSimpleName = shareBean.getTravelBookName();
						item.m_strResultText = shareBean.getTravelBookContent();
						item.m_nSmallPicId = shareBean.getOnlinePhotoId();
						item.m_sOnlineRelativePath = shareBean.getM_sOnlineRelativePath();
						item.travelBookPoiIds = shareBean.getTravelBookPoiIds();
						item.travelBookSubIds = shareBean.getTravelBookSubIds();
						ChatUtils.jump2TravelBook(context,item);
					}else if(type.equals("msg_type_trip")){
						InfoBarItem item = new InfoBarItem();
						item.m_fx = shareBean.getM_fx();
						item.m_fy = shareBean.getM_fy();
						item.m_nPoiId = shareBean.getTripId();
						item.m_OrigPoitype = dataJson.optInt("m_poiType",0);
						item.m_strSimpleName = shareBean.getTripName();
						item.m_strResultText = shareBean.getTripContent();
						item.m_nSmallPicId = dataJson.optLong("photoId");
						item.m_lTripId = shareBean.getTripId();
						item.poiSequence = shareBean.getPoiSequence();
						ChatUtils.jump2Trip(context,item);
					}
					else {
						InfoBarItem poiInfoBarItem = new InfoBarItem();
						poiInfoBarItem.m_fx = shareBean.getM_fx();
						poiInfoBarItem.m_fy = shareBean.getM_fy();
						poiInfoBarItem.m_nStaticLat = shareBean.getM_nStaticLat();
						poiInfoBarItem.m_nStaticLng = shareBean.getM_nStaticLng();
						poiInfoBarItem.m_sStaticName = shareBean.getM_sStaticName();

						poiInfoBarItem.m_strSimpleName = shareBean.getM_strSimpleName();
						poiInfoBarItem.m_strResultText = shareBean.getM_strResultText();

						poiInfoBarItem.address = shareBean.getAddress();
						poiInfoBarItem.m_OrigPoitype = shareBean.getM_poiType();
						poiInfoBarItem.m_lBoobuzUserId = shareBean.getUserId();

						poiInfoBarItem.nickName = shareBean.getNickName();
						poiInfoBarItem.userAvatar = shareBean.getUserAvatar();
						poiInfoBarItem.photoString = shareBean.getPhotoString();
						poiInfoBarItem.snapShotId = shareBean.getSnapshotId();
						poiInfoBarItem.poiAddress = shareBean.getAddress();
						poiInfoBarItem.isLoadOnLineInfo = shareBean.isOnlinePoi();
						poiInfoBarItem.m_sOnlineRelativePath = shareBean.getM_sOnlineRelativePath();
						poiInfoBarItem.m_nSmallPicId = shareBean.getOnlinePhotoId();
						poiInfoBarItem.m_poiRecommendedType = shareBean.getM_poiRecomType();
						poiInfoBarItem.m_poiSponsorType = shareBean.getM_poiSponsorType();
						ChatUtils.jump2Poi(context,poiInfoBarItem);
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			else if (id == com.synoria.worldlist.R.id.real_time_loc_start) {
				// Only incoming start cards react, and while another live share is running
				// (realTimeLocId not zero) a toast is shown instead.
				if(chatmsgbean.getIsComing() == 0){
					if(SynoriaApplication.realTimeLocId!=0){
						Tools.showToast(R.string.sMultiShareLocationTip);
						return;
					}
					realTimeLocationCallback.realtime();
				}
			}
			else if(id == com.synoria.worldlist.R.id.call_view){
				try {
					// Calls the message's sender back with the same call type as the record.
					MediaLogic.getInstance().startCall(context,chatmsgbean.getFromUserId(),chatmsgbean.getFromUserNickName(),chatmsgbean.getType());
				} catch (Exception e) {
					e.printStackTrace();
				} 
			}else if (id==com.synoria.worldlist.R.id.img_fail_video) {
				// The retry icon restarts the video upload and shows the progress ring and cancel
				// button again.
				cancel_video.setVisibility(View.VISIBLE);
				img_play_video.setVisibility(View.GONE);
				img_fail_video.setVisibility(View.GONE);
				roundProgressBarFL.setVisibility(View.VISIBLE);
				cancel_video.setVisibility(View.VISIBLE);
				uploadvideo(this,chatmsgbean);
			}
		}
		/**
		 * Voice: hides the error icon and downloads again. File: modes 0 and 2 start a download,
		 * and mode 3 marks the file failed (2) and saves that state.
		 */
		private void acceptViewStateClick(final ChatMsgBean chatmsgbean) {
			String type = chatmsgbean.getType();
			switch (type) {
				case "msg_type_voice":
					msgState.setVisibility(View.INVISIBLE);
					downLoadVoice(chatmsgbean);
					break;
				case "msg_type_file":
					switch (chatmsgbean.downLoadMode) {
						case 0:
						case 2:
							downloadFile(this,chatmsgbean);
							break;
						case 3:
							msgState.setVisibility(View.VISIBLE);
							msgState.setImageResource(com.synoria.worldlist.R.drawable.icon_exclamation);
							file_progress_bar.setVisibility(View.INVISIBLE);
							int position = list.indexOf(chatmsgbean);
							list.get(position).downLoadMode = 2;
							chatmsgbean.downLoadMode = 2;
							ChatOperDb.getInstance().updateChatMsg2(chatmsgbean);
							break;
					}
					break;
				default:
					break;
			}

		}
		/**
		 * For files, modes 0 and 2 start the upload again, and mode 3 pauses the S3 transfer by
		 * its bak6 ID and marks it failed. Any other type shows the spinner and is re-sent through
		 * ChatLogic by type; reserved, nodisplay and unlisted types only show the spinner.
		 */
		private void sendViewStateClick(final ChatMsgBean chatmsgbean) {
			String type = chatmsgbean.getType();
			switch (type) {
				case "msg_type_file":{
					switch (chatmsgbean.downLoadMode){
						case 0:
							uploadFile(this, chatmsgbean);
							break;
						case 2:
							uploadFile(this, chatmsgbean);
							break;
						case 3:
							if (!TextUtils.isEmpty(chatmsgbean.getBak6())){
								Debuglog.i("uploadFile",chatmsgbean.getBak6());
								transferUtility.pause(Integer.parseInt(chatmsgbean.getBak6()));
							}
							msgState.setVisibility(View.VISIBLE);
							msgState.setImageResource(com.synoria.worldlist.R.drawable.icon_exclamation);
							file_progress_bar.setVisibility(View.INVISIBLE);
							int position = list.indexOf(chatmsgbean);
							list.get(position).downLoadMode = 2;
							chatmsgbean.downLoadMode = 2;
							ChatOperDb.getInstance().updateChatMsg2(chatmsgbean);
							break;
					}
				}
				break;
				default:{
					progressBar.setVisibility(View.VISIBLE);
					msgState.setVisibility(View.GONE);
					String chatType = chatmsgbean.getType();
					if ("msg_type_text".equals(chatType)) {
						ChatLogic.getInstance().reSendMsgText(chatmsgbean);
					}else if("msg_type_img".equals(chatType)){
						ChatLogic.getInstance().reSendMsgImg(chatmsgbean);
					}else if ("msg_type_video".equals(chatType)) {
						ChatLogic.getInstance().reSendMsgVideo(chatmsgbean);
					}else if ("msg_type_voice".equals(chatType)) {
						ChatLogic.getInstance().reSendMsgVoice(chatmsgbean);
					}else if ("msg_type_reserved_field".equals(chatType)) {

					}else if ("msg_type_nodisplay".equals(chatType)) {

					}else if ("msg_type_share_poi".equals(chatType)) {
						ChatLogic.getInstance().reSendSharePoiMsg(chatmsgbean);
					}
				}
				break;
			}
		}
		/**
		 * Opens the same gallery as an image tap, positioned at this video's message ID and set to
		 * play automatically.
		 */
		private void playVideo(ChatMsgBean bean) {
			onLinePhoto.clear();
			setOnLinePhoto(list);
			Intent intent = new Intent();
			try {
				String videoUrl ;
				if(TextUtils.isEmpty(bean.getMediaNativePath())){
					JSONObject json = new JSONObject(bean.getContent());
					videoUrl = json.getString("videoUrl");
				}else{
					videoUrl = bean.getMediaNativePath();
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
			int clickSize = 0;
			for (int i = 0; i < onLinePhoto.size(); i++) {
				if (onLinePhoto.get(i).getMsgId() == bean.getId()) {
					clickSize = i;
					break;
				}
			}
			intent.putExtra("clickPos", clickSize);
			intent.putExtra("autoPlay", true);
			intent.putExtra("from", "single");
			intent.putExtra("linePictures", (Serializable)onLinePhoto);
			intent.setClass(context, ImgPreviewActivity.class);
			context.startActivity(intent);
		}
		/**
		 * Uploads a sent video to S3 with the Videos_ prefix after saving mode 3. Completion
		 * uploads the thumbnail on a new thread and then sends the video message; failure and
		 * cancel mark mode 2, and waiting for network keeps mode 3. The transfer ID is stored in
		 * bak6 for cancel, delete and resume.
		 */
		public void uploadvideo(final ViewHolder holder,final ChatMsgBean bean){
			int position = list.indexOf(bean);
			bean.downLoadMode = 3;
			list.get(position).downLoadMode = 3;
			ChatOperDb.getInstance().updateChatMsg2(bean);
			final File file = new File(bean.getMediaNativePath());
			// The type is everything from the last dot of the file name; clip.mp4 gives .mp4.
			String fileType = file.getName().substring(file.getName().lastIndexOf("."), file.getName().length());
			String bak6 = bean.getBak6();
			int id = 0;
			if (!TextUtils.isEmpty(bak6)){
				id =  Integer.parseInt(bak6);
			}
			TransferObserver observer = CommonAmazonS3Util.transferUtiluploadFile(SynoriaApplication.getInstance(), observerMap,bean.getMessageId(),id, fileType, "Videos_", file, "chat", SettingUtil.getInstance().getUserId(), new CommonAmazonS3Util.MyTransferListener() {
				@Override
				public void onStateChanged(int id, TransferState state, boolean isFirstEndpoint, String objectKey) {
					if(state.equals(TransferState.COMPLETED)){
						Debuglog.i("uploadvideo","COMPLETED messid="+bean.getMessageId());
						final String videoUrl = isFirstEndpoint?"http://resource.chatfiles.example/" + objectKey:"http://resourceeu.chatfiles.example/" + objectKey;
						new Thread(new Runnable() {
							@Override
							public void run() {
								// The thumbnail upload runs on this thread before the send, so
								// sendMsgVideo receives the thumbnail's object key; updateChatMsg
								// then saves the bean after sendMsgVideo returns.
								final File thumbFile = new File(bean.getMediaThumbNativePath());
								final String thumbObjkey = CommonAmazonS3Util.uploadFile(SynoriaApplication.getInstance(),thumbFile,"chat",SettingUtil.getInstance().getUserId());
								ChatLogic.getInstance().sendMsgVideo(bean, thumbObjkey, videoUrl, new ChatLogic.SendMsgCallback() {
									@Override
									public void onSuccess(Object chatBean, String content, long fullPhotoSize, String tripSequence) {
										int position = list.indexOf(bean);
										bean.downLoadMode = 1;
										list.get(position).downLoadMode = 1;
										Message message = new Message();
										message.what = VIDEO_UPLOAD_SUCCESS;
										Bundle bundle = new Bundle();
										bundle.putSerializable("ViewHolder", holder);
										bundle.putString("messageId",bean.getMessageId());
										message.setData(bundle);
										handler.sendMessage(message);
										bean.setContent(content);
										bean.setBak8(tripSequence);
										bean.setSendStatus(1);
									}
									@Override
									public void onFailed(Object chatBean) {
										int position = list.indexOf(bean);
										bean.downLoadMode = 2;
										list.get(position).downLoadMode = 2;
										ChatOperDb.getInstance().updateChatMsg2(bean);
										Message message = new Message();
										message.what = VIDEO_UPLOAD_FAILURE;
										Bundle bundle = new Bundle();
										bundle.putString("messageId",bean.getMessageId());
										bundle.putSerializable("ViewHolder", holder);
										message.setData(bundle);
										handler.sendMessage(message);
										bean.setSendStatus(0);
									}
								});
								ChatOperDb.getInstance().updateChatMsg(bean);
							}
						}).start();
					}
					if(state.equals(TransferState.FAILED)){
						int position = list.indexOf(bean);
						bean.downLoadMode = 2;
						list.get(position).downLoadMode = 2;
						ChatOperDb.getInstance().updateChatMsg2(bean);
						Message message = new Message();
						message.what = VIDEO_UPLOAD_FAILURE;
						Bundle bundle = new Bundle();
						bundle.putString("messageId",bean.getMessageId());
						bundle.putSerializable("ViewHolder", holder);
						message.setData(bundle);
						handler.sendMessage(message);
					}
					if(state.equals(TransferState.CANCELED)){
						int position = list.indexOf(bean);
						bean.downLoadMode = 2;
						list.get(position).downLoadMode = 2;
						Message message = new Message();
						message.what = VIDEO_UPLOAD_FAILURE;
						Bundle bundle = new Bundle();
						bundle.putSerializable("ViewHolder", holder);
						bundle.putString("messageId",bean.getMessageId());
						message.setData(bundle);
						handler.sendMessage(message);
						ChatOperDb.getInstance().updateChatMsg2(bean);
					}
					// Waiting for network keeps the video marked as uploading, so a rebind resumes
					// the transfer.
					if(state.equals(TransferState.WAITING_FOR_NETWORK)){
						int position = list.indexOf(bean);
						bean.downLoadMode = 3;
						list.get(position).downLoadMode = 3;
						ChatOperDb.getInstance().updateChatMsg2(bean);
					}
				}
				@Override
				public void onProgressChanged(int id, long current, long total) {
					Debuglog.i("uploadvideo","onProgressChanged total="  + total + ",curr=" + current );
					bean.progress = (int) current;
					bean.max = (int) total;
					ChatOperDb.getInstance().updateChatMsg2(bean);
					Message message =  new Message();
					message.what = ViewHolder.VIDEO_UPLOADING;
					Bundle bundle = new Bundle();
					bundle.putSerializable("ViewHolder", holder);
					bundle.putString("messageId",bean.getMessageId());
					bundle.putInt("max", bean.getMax());
					bundle.putInt("progress", bean.getProgress());
					message.setData(bundle);
					handler.sendMessage(message);
				}
				@Override
				public void onError(int id, Exception ex) {
				}
				@Override
				public void onStateChanged(int id, TransferState state, boolean isFirstEndpoint, Map<String, String> map, String objectKey) {
				}
			});
			Debuglog.i("uploadvideo","bean.setBak6="+observer.getId());
			bean.setBak6(""+observer.getId());
			list.get(position).setBak6(bean.getBak6());
			ChatOperDb.getInstance().updateChatMsg2(bean);
		}
		/**
		 * Looks in the voice folder for a file named after the URL's last segment and saves its
		 * path if present; otherwise downloads it there. Here downLoadMode 2 means downloading, 0
		 * done and 1 failed, and the partial file is deleted on failure. Example: a voiceUrl
		 * ending in /a1.aac maps to a1.aac in the voice folder.
		 */
		private void downLoadVoice(final ChatMsgBean bean){
			try {
				JSONObject jObject = new JSONObject(bean.getContent());
				String voiceUrl = jObject.getString("voiceUrl");
				File voiceFile = new File(Tools.getVoicePath(context),voiceUrl.substring(voiceUrl.lastIndexOf("/")));//声音路径
				if(Tools.isFile(voiceFile)){
					bean.setMediaNativePath(voiceFile.getAbsolutePath());
					ChatOperDb.getInstance().updateChatMsg2(bean);
				}else{
					bean.downLoadMode = 2;
					progressBar.setVisibility(View.VISIBLE);
					HttpUtils httpUtils = new HttpUtils();
					final File finalVoiceFile = voiceFile;
					httpUtils.download(voiceUrl,voiceFile.getAbsolutePath(),true, true, new RequestCallBack<File>() {
						@Override
						public void onStart() {
						}
						@Override
						public void onLoading(long total, long current, boolean isUploading) {  
						}
						@Override
						public void onFailure(HttpException error, String msg) {
							bean.downLoadMode = 1;  
							progressBar.setVisibility(View.INVISIBLE);
							Tools.deleteFile(finalVoiceFile);
							msgState.setVisibility(View.VISIBLE);
						}
						@Override
						public void onSuccess(ResponseInfo<File> responseInfo) {
							bean.downLoadMode = 0;
							progressBar.setVisibility(View.INVISIBLE);
							msgState.setVisibility(View.INVISIBLE);
							bean.setMediaNativePath(responseInfo.result.getPath());
							ChatOperDb.getInstance().updateChatMsg2(bean);
						}
					});
				}
			} catch (JSONException e) { 
			}

		}
		/**
		 * The duration from the content is divided by 1000 and shown as whole seconds with a
		 * trailing quote, so 7450 shows as 7". The bubble width comes from CommonTools using that
		 * second count. For incoming voice, the unread dot follows voiceReaded and the spinner and
		 * error icon follow the downLoadMode set by downLoadVoice.
		 */
		private void showVoiceView(ChatMsgBean bean){
			try {
				JSONObject json = new JSONObject(bean.getContent());
				long allTime = Long.parseLong(json.getString("duration"));
				RelativeLayout.LayoutParams pars = (RelativeLayout.LayoutParams) voiceView.getLayoutParams();
				pars.width = CommonTools.getVoiceShowWidth(Tools.getScreenWidth(context),120, (int)(allTime/1000));
				voiceView.setLayoutParams(pars);
				soundView.setText((int)( allTime/1000)+""); 
				soundView.append("\""); 
				if (bean.getIsComing() == 0) {
					if (bean.getVoiceReaded() == 0) { 
						img_unread.setVisibility(View.VISIBLE); 
					}else if (bean.getVoiceReaded() == 1) {
						img_unread.setVisibility(View.INVISIBLE); 
					}
				}
				if(bean.getIsComing()==0){
					switch (bean.downLoadMode) {
						case 0:
							msgState.setVisibility(View.INVISIBLE);
							progressBar.setVisibility(View.INVISIBLE);
							break;
						case 1:
							msgState.setVisibility(View.VISIBLE);
							progressBar.setVisibility(View.INVISIBLE);
							break;
						case 2:
							msgState.setVisibility(View.INVISIBLE);
							progressBar.setVisibility(View.VISIBLE);
							break;
					}
				}
			} catch (JSONException e) {
				e.printStackTrace();
			} 
		} 
		/**
		 * Builds the long-press menu for one message. Forward shows for incoming or successfully
		 * sent messages, save when isShowSaveView finds a local file, translate for plain text,
		 * recall for sent outgoing messages, and share for text and shared items always and for
		 * images and videos only with a local file. Call records hide copy, forward, recall,
		 * translate and save.
		 */
		private void showChatDialog(final int position , final ChatMsgBean chatBean , final View view){
			if(chatMsgDialog != null && chatMsgDialog.isShowing()){

				chatMsgDialog.dismiss();
			}
			chatMsgDialog = new ChatMsgDialog(context,chatBean.getType());
			chatMsgDialog.isShowForwardView(chatBean.getSendStatus()==1||chatBean.getIsComing()==0);
			final String imgPath = isShowSaveView(chatBean);
			if (null!=imgPath) {
				chatMsgDialog.isShowSaveView(true);
			}else {
				chatMsgDialog.isShowSaveView(false);
			}
			if (chatBean.getType().equals("msg_type_text")&&chatBean.getContent()!=null&&!chatBean.getContent().contains("[/g")) {
				chatMsgDialog.showTranslateView(chatBean);
			}
			if (chatBean.getIsComing()==1) {
				if(chatBean.getSendStatus()==1){
					chatMsgDialog.showRecallView(true);
				}else {
					chatMsgDialog.showRecallView(false);
				}
			}
			if(chatBean.getType().equals("msg_type_voice_call")||chatBean.getType().equals("msg_type_video_call")){
				chatMsgDialog.setGoneView(com.synoria.worldlist.R.id.copy_view,com.synoria.worldlist.R.id.forward_view,com.synoria.worldlist.R.id.recall_view,com.synoria.worldlist.R.id.translate_view,com.synoria.worldlist.R.id.save_view);
			}
			if(!"msg_type_text".equals(chatBean.getType())){
				if("msg_type_share_poi".equals(chatBean.getType())){
					chatMsgDialog.showShareView(true);
				}else {
					if("msg_type_img".equals(chatBean.getType())||"msg_type_video".equals(chatBean.getType())){

							chatMsgDialog.showShareView(null != imgPath);
					}else {
						chatMsgDialog.showShareView(false);
					}
				}
			}else {
				chatMsgDialog.showShareView(true);
			}
			// The callback runs the chosen action; the dismiss at its end closes the menu after
			// every choice.
			chatMsgDialog.showDelDialog(new ChatMsgDialog.ChatDialogCallback() {
				@SuppressLint("StaticFieldLeak")
				@Override
				public void onClickBack(int id) {
					if(id == com.synoria.worldlist.R.id.copy_view){
						// Copies the raw content to the clipboard, vibrates briefly and confirms
						// with a toast.
						ClipboardManager clipboard =(ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
						clipboard.setText(chatBean.getContent());
						Vibrator vibrator = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
						vibrator.vibrate(100);
						Tools.showToast(R.string.sCopySuccess);
					} 
					else if(id==com.synoria.worldlist.R.id.recall_view)
					{
						// Shows a progress dialog, closable with the back key through
						// DialogOnKeyListener, then asks ChatLogic to recall the message.
						DialogShowLogic.showDialog(context,context.getString(R.string.sChatRecalling),false);
						DialogShowLogic.dialog.setOnKeyListener(new DialogOnKeyListener());
						ChatLogic.getInstance().sendRecallMsg(chatBean, new ChatLogic.RecallCallBack() {
							@Override
							public void recallSuccess() {
								// RECALL redraws this row as recalled through the holder's
								// handler. The list entry at position is replaced with a sent
								// recall placeholder, so later redraws show the same text.
								Message message = handler.obtainMessage();
								message.what = RECALL;
								message.obj = view;
								handler.sendMessage(message);
								ChatOperDb.getInstance().delChatMsgByIdNoRefresh(chatBean.getId());
								ChatMsgBean newChatMsgBean = new ChatMsgBean();
								newChatMsgBean.setIsComing(1);
								newChatMsgBean.setType("msg_type_recall");
								list.set(position,newChatMsgBean);
								DialogShowLogic.dimissDialog();
							}
							@Override
							public void recallFailed() {
								DialogShowLogic.dimissDialog();
								Tools.showToast(R.string.sChatRecallFail);
							}
						});
					}
					else if(id== com.synoria.worldlist.R.id.del_view)
					{
						DialogShowLogic.showDialog(context,context.getString(R.string.loading),true);
						// Deletes the history record in the background and, for images and videos
						// with a transfer ID in bak6, cancels their upload; afterwards it
						// broadcasts db.chat.action.msg with operation_type 2 and the message.
						new AsyncTask<String, Void, Boolean>() {
							@Override
							protected Boolean doInBackground(String... params) {
								HistoryRecordLogic.getInstance().delHistoryRecord("chat",chatBean.getId(),chatBean.getBak8());
								if(("msg_type_img".equals(chatBean.getType())||"msg_type_video".equals(chatBean.getType()))
										&&!TextUtils.isEmpty(chatBean.getBak6())){
									CommonAmazonS3Util.cancelUploadByObserverId(Integer.parseInt(chatBean.getBak6()));
								}
								return true;
							}
							@Override
							protected void onPostExecute(Boolean aBoolean) {
								super.onPostExecute(aBoolean);
								Intent intent = new Intent();
								intent.putExtra("isSetSelected",false);
								intent.putExtra("chatMsgBean", chatBean);
								intent.putExtra("operation_type", 2);
								intent.setAction("db.chat.action.msg");
								SynoriaApplication.getInstance().sendBroadcast(intent);
								DialogShowLogic.dimissDialog();
							}
						}.execute("hkjshk");
						chatMsgDialog.dismiss();
					}
					else if(id== com.synoria.worldlist.R.id.delete_all_view)
					{//需要弹出边框来处理
						// Asks for confirmation, then deletes the whole session with this sender
						// on a background thread.
						AlertDialog alertDialog = new AlertDialog.Builder(context)
								.setMessage(context.getString(R.string.sConfirmToDelete))
								.setPositiveButton(context.getString(R.string.sYes),new DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface dialog, int which) {
										new Thread(new Runnable() {
											@Override
											public void run() {
												HistoryRecordLogic.getInstance().delSession(chatBean.getFromUserId()+"@"+  VersionDef.XMPP_SERVICE_NAME,chatBean.getFromUserId(),false,"chat");
											}
										}).start();
										dialog.dismiss();
									}
								}).setNegativeButton(context.getString(R.string.sNo), new DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface dialog, int which) {
										dialog.dismiss();
									}
								})
								.create();
						alertDialog.show();
						chatMsgDialog.dismiss();
					}
					else if(id == R.id.cancel_view)
					{
						chatMsgDialog.dismiss();
					}
					else if (id==com.synoria.worldlist.R.id.forward_view) {
						// Text, images, videos and shared items go through Tools.shareChatMsgBean
						// with the local media path; other types open the group picker in forward
						// mode carrying the message.
						if(chatBean.getSendStatus()==1||chatBean.getIsComing()==0){

							if(!chatBean.getType().equals("msg_type_text")&&!chatBean.getType().equals("msg_type_img")&&!chatBean.getType().equals("msg_type_video")
									&&!chatBean.getType().equals("msg_type_share_poi")){
								Intent forwardIntent = new Intent(context,CreateGroupActivity.class);
								forwardIntent.putExtra("bForward", true);
								forwardIntent.putExtra("forwardText", chatBean);
								context.startActivity(forwardIntent);

							}else {
								Tools.shareChatMsgBean(context,imgPath,chatBean);
							}
						}
					}
					else if (id==com.synoria.worldlist.R.id.share_view) {

						if ("msg_type_text".equals(chatBean.getType())) {
							Tools.shareMsg(context, "", "", chatBean.getContent(), null);
						}else if ("msg_type_img".equals(chatBean.getType())) {
							// A path ending in .0 is copied into the DCIM folder under the last
							// segment of imgUrl, and that copy is shared instead.
							if(!imgPath.endsWith(".0")){
								Tools.shareMsg(context, "", "", "", imgPath);
							}else {
								try {
									JSONObject jObject = new JSONObject(chatBean.getContent());
									String imgUrl = Tools.verifyUrl(jObject.optString("imgUrl"));
									String name = imgUrl.substring(imgUrl.lastIndexOf("/")+1);
									File shareFile = new File(FileUtils.getDCIMPath(),name);
									File normalImgFile = new File(imgPath);
									com.synoria.worldlist.cityinfo.FileUtils.copyFile(normalImgFile,shareFile);
									Tools.shareMsg(context, "", "", "", shareFile.getAbsolutePath());
								} catch (JSONException e) {
									e.printStackTrace();
								} catch (IOException e) {
									e.printStackTrace();
								}
							}
						}else if ("msg_type_video".equals(chatBean.getType())) {
							Tools.shareVideo(context, "", "", "", imgPath);
						}else if (chatBean.getType().equals("msg_type_share_poi")) {
							// Shared items become a text with the sharer's nickname and a moment
							// link built from snapshotId.
							String nickName = null;
							String snapshotId = null;
							try {
								JSONObject json = new JSONObject(chatBean.getContent());
								nickName = json.optString("nickName");
								snapshotId = json.optString("snapshotId");
							} catch (JSONException e) {
								e.printStackTrace();
							}
							String content = Tools.formateString(R.string.sShareMomentLinkText,new Object[]{nickName+""});
							content += " http://www.momentshare.example/moment.html?i="+snapshotId+"&t="+2;
							Tools.shareMsg(context, ""+((Activity)context).getTitle(), "", content, null);
						}else {
							Tools.shareMsg(context, "", "", "", imgPath);
						}
					}
					else if(id==com.synoria.worldlist.R.id.translate_view){
						// If a translation is shown, it is hidden and the bak5 flag cleared.
						// Otherwise the panel opens and either reuses the translation stored in
						// bak4 or requests one, with the target language taken from the app locale
						// (English, Chinese or French, automatic otherwise). A successful result
						// is stored in bak4 with bak5 set and saved.
						if(!TextUtils.isEmpty(chatBean.getBak5()) && chatBean.getBak5().equals("translate")){
							chatBean.setBak5("");
							chatView.findViewById(com.synoria.worldlist.R.id.translate_view).setVisibility(View.GONE);
							ChatOperDb.getInstance().updateChatMsg2(chatBean);
						}else{
							chatView.findViewById(com.synoria.worldlist.R.id.translate_view).setVisibility(View.VISIBLE);
							final TextView state_translate =(TextView) chatView.findViewById(com.synoria.worldlist.R.id.state_translate);
							final TextView txt_msg_translate =(TextView) chatView.findViewById(com.synoria.worldlist.R.id.txt_msg_translate);
							if(TextUtils.isEmpty(chatBean.getBak4())){
								state_translate.setVisibility(View.VISIBLE);
								Locale locale = Tools.getAppLocale();
								String to = "自动";
								if(locale.toString().equals("en"))to="英文";
								if(locale.toString().equals("zh_CN"))to="中文";
								if(locale.toString().equals("fr_FR"))to="法文";
								YouDaoTranslate.translate(chatBean.getContent(),"自动",to,new YouDaoTranslateListener(){
									@Override
									public void translateSuccess(String result) {
										LinearLayout translate_view = (LinearLayout)view.findViewById(com.synoria.worldlist.R.id.translate_view);
										translate_view.setVisibility(View.VISIBLE);
										TextView txt_msg_translate =(TextView) view.findViewById(com.synoria.worldlist.R.id.txt_msg_translate);
										TextView state_translate =(TextView) view.findViewById(com.synoria.worldlist.R.id.state_translate);
										if (result != null) {
											txt_msg_translate.setVisibility(View.VISIBLE);
											state_translate.setVisibility(View.GONE);
											txt_msg_translate.setText(result);
											chatBean.setBak4(result);
											chatBean.setBak5("translate");
											ChatOperDb.getInstance().updateChatMsg2(chatBean);
										}else {
											translate_view.setVisibility(View.GONE);
											state_translate.setVisibility(View.GONE);
											Tools.showToast(R.string.sTranslateFail);
										}
									}
									@Override
									public void translateFailure() {
										Tools.showToast(R.string.sTranslateFail);
									}
								});
							}else{
								txt_msg_translate.setVisibility(View.VISIBLE);
								state_translate.setVisibility(View.GONE);
								txt_msg_translate.setText(chatBean.getBak4());
									chatBean.setBak5("translate");
									ChatOperDb.getInstance().updateChatMsg2(chatBean);
							}
						}
					}else if (id == com.synoria.worldlist.R.id.save_view) {
						// Copies the local file into the DCIM folder under a time-based name
						// ending in .jpg, .mp4 or .aac by type; other types get no target file.
						File saveFile = null;
						switch (chatBean.getType()) {
							case "msg_type_img":
								saveFile = new File(FileUtils.getDCIMPath(),System.currentTimeMillis()+".jpg");
								break;
							case "msg_type_video":
								saveFile = new File(FileUtils.getDCIMPath(),System.currentTimeMillis()+".mp4");
								break;
							case "msg_type_voice":
								saveFile = new File(FileUtils.getDCIMPath(),System.currentTimeMillis()+".aac");
								break;
							default:
								break;
						}
						File file = new File(imgPath);
						boolean rValue = FileUtils.saveImageOrVideo(file, saveFile);
						if(rValue){
							String msgStr = SynoriaApplication.getInstance().getApplicationContext().getString(R.string.sSavedSusscess);
							Tools.showToast(String.format(msgStr, "/storage/emulated/0/DCIM/boobuz"));
						}
						chatMsgDialog.dismiss();
					}
					chatMsgDialog.dismiss();
				}
			});
		}
		/**
		 * Closes the recall progress dialog on the back key; returns false so the key event is not
		 * consumed.
		 */
		public class DialogOnKeyListener implements DialogInterface.OnKeyListener
		{
			@Override
			public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event)
			{
				if(keyCode==KeyEvent.KEYCODE_BACK)
				{
					dialog.dismiss();
				}
				return false;
			}
		}
		private String getImgPath(ChatMsgBean bean){
			String imgPath = null;
			if (bean.getIsComing()==0) {
				try {
					JSONObject jObject = new JSONObject(bean.getContent());
					String sOriginUrl = "";
					if (jObject.has("originimgUrl")) {
						sOriginUrl = jObject.optString("originimgUrl");
					}
					if (!TextUtils.isEmpty(sOriginUrl)) {
						File file = bitmapUtils.getBitmapFileFromDiskCache(sOriginUrl);
						if(Tools.isFile(file))
							imgPath = file.getAbsolutePath();
					}
					if (TextUtils.isEmpty(imgPath)) {
						String imgUrl = jObject.optString("imgUrl");
						File file = bitmapUtils.getBitmapFileFromDiskCache(imgUrl);
						if(Tools.isFile(file))
							imgPath = file.getAbsolutePath();
					}
				} catch (JSONException e) { 
					e.printStackTrace();
				}
			}else {
				String mediaThumbNativePath = bean.getMediaThumbNativePath();
				if(!TextUtils.isEmpty(mediaThumbNativePath)){
					if (mediaThumbNativePath.contains("http://")) {
							try {
								JSONObject jObject = new JSONObject(bean.getContent());
								String imgUrl = jObject.optString("imgUrl");
								File file = bitmapUtils.getBitmapFileFromDiskCache(imgUrl);
								if(Tools.isFile(file))
									imgPath = file.getAbsolutePath();
							} catch (JSONException e) {
								e.printStackTrace();
							}
					}else{
						File file = new File(bean.getMediaNativePath());
						if(Tools.isFile(file))
							imgPath = file.getAbsolutePath();
					}
				}else {
					if(!TextUtils.isEmpty(bean.getMediaNativePath())){
						File file = new File(bean.getMediaNativePath());
						if(Tools.isFile(file))
							imgPath = file.getAbsolutePath();
					}
				}
			}
			return imgPath;
		}
		/**
		 * Returns the local path used for saving and sharing, or null. Images use getImgPath;
		 * videos use the native path when known, otherwise the file named after videoUrl's last
		 * segment appended to the video folder path; voice uses the native path if it is a file.
		 * Example: a videoUrl ending in /v9.mp4 is looked up as the video folder path followed by
		 * v9.mp4.
		 */
		private String isShowSaveView(ChatMsgBean bean) {
			if (TextUtils.isEmpty(bean.getType())) {
				return null;
			}
			if (bean.getType().equals("msg_type_img")) {
				return getImgPath(bean);
			}else if (bean.getType().equals("msg_type_video")) {
				String videoPath = null;
				boolean isLocalPath = false;
				if(bean.getIsComing()==0){
					try {
						JSONObject jObject = new JSONObject(bean.getContent());
						String firstFrameThumbUrl = jObject.optString("firstFrameThumbUrl");
						if(bean.getMediaNativePath()==null){
							videoPath = jObject.optString("videoUrl");
						}else {
							videoPath = bean.getMediaNativePath();
							isLocalPath = true;
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				}else {
					videoPath = bean.getMediaNativePath();
					isLocalPath = true;
				}
				if (videoPath!=null) {
					if (isLocalPath) {
						if (Tools.isFile(videoPath)) {
							return videoPath;
						}
					}else{
						String videoFilePath = Tools.getVideoPath(context)+videoPath.substring(videoPath.lastIndexOf("/")+1);
						if(Tools.isFile(videoFilePath)){
							return videoFilePath;
						}
					}
				}
			}
			else if (bean.getType().equals("msg_type_voice")) {
				if (Tools.isFile(bean.getMediaNativePath())) {
					return bean.getMediaNativePath();
				}
			}
			return null;
		} 
	}
	@SuppressLint("HandlerLeak")
	Handler mHandler=new Handler(){

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
				case JUMP_2_TRIPSHARE_HOTEL:{
					HotelFilterMsgBean hotelListBean = (HotelFilterMsgBean) msg.obj;
					Intent intent = new Intent(context, TripSharListActivity.class);
					if(hotelListBean!=null){
						intent.putExtra("sortType", hotelListBean.getSortType());
						intent.putExtra("currencyCode", hotelListBean.getCurrencyCode());
						intent.putExtra("isSendHotelList", true);
					}
					context.startActivity(intent);
				}break;
			}
		}
	};

	/**
	 * Removes the message equal to bean and redraws the list.
	 */
	public void delMsg(ChatMsgBean bean) {
		list.remove(bean);
		notifyDataSetChanged();
	}
	/**
	 * Removes only the first message with this ID and does not redraw, so the caller has to
	 * refresh the list.
	 */
	public void delMsg(String delId){
		int size = list.size();
		for (int i = 0; i < size; i++) {
			if (list.get(i).getMessageId().equals(delId)) {
				list.remove(i);
				break;
			}
		}
	}
	/**
	 * Appends at the end of the list and redraws.
	 */
	public void insertMsg(ChatMsgBean bean) {
		Debuglog.i("insertMsg","chatmsg-- insertmsg="+bean.toString());
		list.add(bean);
		notifyDataSetChanged();
	}
	/**
	 * Replaces the entry equal to bean at its position and redraws; a bean not found in the list
	 * is ignored.
	 */
	public void updateMsg(ChatMsgBean bean){
		int position = list.indexOf(bean);
		if(position != -1){
			ChatMsgBean oldChatMsgBean = list.get(position);
			list.set(position, bean);
			notifyDataSetChanged();
		}

	}
	public interface RealTimeLocationCallback{
		void realtime();
	}
	/**
	 * Sets up the share dialog's window again if one has been opened.
	 */
	public void initShareAppDialog(){
		if(dialog!=null)dialog.setWindow();
	}
	public ChatMsgDialog getChatMsgDialog(){
		return chatMsgDialog;
	}
	/**
	 * Rebinds a single row in place if it is visible, by passing that row's current child view to
	 * getView. The child index is the offset from the first visible position, plus one except for
	 * the first visible row; for example position 12 with first visible 10 uses child 3, and
	 * position 10 uses child 0.
	 */
	public void notifyDataSetChanged(int position){
		int visibleFirst = listView.getFirstVisiblePosition();
		int visibleLast = listView.getLastVisiblePosition();
		Log.i("notify","firstVisiblePosition"+visibleFirst);
		Log.i("notify","lastVisiblePosition"+visibleLast);
		Log.i("notify","position"+position);
		if(position >= visibleFirst && position <= visibleLast){
			View view = listView.getChildAt(position - visibleFirst);
			if (position == visibleFirst) {
				view = listView.getChildAt(position - visibleFirst);
			}else {
				view = listView.getChildAt(position+1 - visibleFirst);
			}
			getView(position, view, listView);
		}
	}
}
