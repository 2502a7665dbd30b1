/*
 * Binds a chat conversation's messages to a ListView and keeps each row in step with the uploads,
 * downloads and edits started from it. Rows come from two layouts, received and sent, chosen by
 * isSend. An inner ViewHolder fills each row by switching on the message's numeric type and also
 * runs the row's work: S3 uploads of files and videos, HTTP downloads of files and voice clips,
 * and the long-press dialog for delete, recall, forward, copy, share, translate and save.
 * Background callbacks write transfer state onto the message bean and ImDb, then post to the
 * holder's Handler, which redraws a row only if its view tag still carries the message's client
 * id. transferUtility is null until the base class calls initTransferUtilityComplete.
 */
package com.synoria.im.adapter;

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
import com.bumptech.glide.Glide;
import com.common.CommonApplication;
import com.common.beans.SearchResultClickEvent;
import com.common.beans.SharePoiBean;
import com.common.utils.tools.CommonAmazonS3Util;
import com.common.utils.tools.CommonTools;
import com.common.utils.tools.SwitchAppUtils;
import com.common.utils.youdao.YouDaoTranslate;
import com.common.utils.youdao.YouDaoTranslateListener;
import com.synoria.CTopWnd;
import com.synoria.chat.activitys.ShowChatTextActivity;
import com.synoria.chat.activitys.ShowGifViewActivity;
import com.synoria.chat.adapters.BaseAdapterWithTransferUtility;
import com.synoria.chat.logic.ContactLogic;
import com.synoria.chat.utils.ChatUtils;
import com.synoria.chat.utils.TextAutoLinkUtils;
import com.synoria.chat.views.BubbleImageView;
import com.synoria.chat.views.ChatPullToRefreshListView;
import com.synoria.chat.views.CircularImageView;
import com.synoria.chat.views.MyGifView;
import com.synoria.chat.views.RoundProgressBar;
import com.synoria.chat.views.expression.NewExpressionUtil;
import com.synoria.im.activity.ImCreateGroupActivity;
import com.synoria.im.activity.ImScanCodeInGroupActivity;
import com.synoria.im.baseutil.BaseChatMsgBeanUtil;
import com.synoria.im.baseutil.BaseSessionUtil;
import com.synoria.im.baseutil.VoipUtil;
import com.synoria.im.dbutil.ImDb;
import com.synoria.im.tablebean.BaseChatMsgBean;
import com.synoria.im.tablebean.BaseContactBean;
import com.synoria.im.tablebean.ConversationBean;
import com.synoria.im.tablebean.GroupMemberBean;
import com.synoria.im.util.CallToMainThreadUtil;
import com.synoria.im.util.ChatHttpImp;
import com.synoria.im.util.ImChatVoicePlayClickListener;
import com.synoria.im.views.ImChatMsgDialog;
import com.synoria.map.ImgPreviewActivity;
import com.synoria.map.adapters.SetUserInfoCallBack;
import com.synoria.map.bean.HotelFilterMsgBean;
import com.synoria.map.bean.InfoBarItem;
import com.synoria.shopplatform.bean.PhotoInfo;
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
import com.google.gson.reflect.TypeToken;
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

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * mList keeps the very list object passed to the constructor or to setData, so removals, set calls
 * and downLoadMode writes made here change the caller's list as well.
 */
public class ImChatAdapter extends BaseAdapterWithTransferUtility{
	/**
	 * Message code for mHandler, posted after a hotel-list card has moved the map, so the trip
	 * list screen opens on the main thread.
	 */
	public static final int JUMP_2_TRIPSHARE_HOTEL = 1;

	/**
	 * Cast to Activity in several places (voice listener, share title, reply bar lookup, theme
	 * drawables), so the adapter needs an Activity context for those paths.
	 */
	private Context context;
	private List<BaseChatMsgBean> mList;
	/**
	 * Disk-cached image loader with the bg drawable as placeholder and failure image; it also
	 * finds cached files by URL for the save, share and preview paths.
	 */
	private BitmapUtils bitmapUtils;
	/**
	 * Second loader over the same photo cache directory, configured with the no-photo drawable as
	 * placeholder and failure image.
	 */
	private BitmapUtils circleBitmapUtils;
	/**
	 * Gallery handed to the image preview screen; callers clear it and rebuild it from the whole
	 * message list each time an image or video is opened.
	 */
	private List<PhotoInfo> onLinePhoto ;
	/**
	 * Called when a received live-location start bubble is tapped and
	 * SynoriaApplication.realTimeLocId is 0; it must be set before such a row can be tapped.
	 */
	public interface RealTimeLocationCallback{
		void realtime();
	}
	/**
	 * Must be non-null before a received live-location start row is tapped, since onClick calls it
	 * without a check.
	 */
	private RealTimeLocationCallback realTimeLocationCallback;
	public void setRealTimeLocationCallback(
			RealTimeLocationCallback realTimeLocationCallback) {
		this.realTimeLocationCallback = realTimeLocationCallback;
	}

	/**
	 * Receives the sender id and message key when a received ctype 3 text is tapped and its sender
	 * is not found as a group member of the conversation.
	 */
	public interface ReplyClickListener{
		void reply(long fromId, int index);
	}
	/**
	 * Must be set before such a tap, as onClick calls reply on it directly.
	 */
	private ReplyClickListener replyClickListener;
	public void setReplyClickListener(ReplyClickListener replyClickListener) {
		this.replyClickListener = replyClickListener;
	}

	//收到的消息
	private static final int MESSAGE_TYPE_ACCEPT = 0;
	//发出的消息
	private static final int MESSAGE_TYPE_SEND = 1;
	/**
	 * Must equal the number of distinct values getItemViewType returns (0 and 1), so the ListView
	 * keeps two recycle pools and never hands a received row to createSendItemView.
	 */
	private final int TYPE_COUNT = 2;
	/**
	 * Holds the dialog from the most recent long press; each long press builds a new one, and
	 * getChatMsgDialog returns whichever was built last.
	 */
	ImChatMsgDialog chatMsgDialog;

	/**
	 * Its timer is stopped when a press on message text drifts more than 15 px, which also cancels
	 * the hand-made long press.
	 */
	ChatPullToRefreshListView pullChatlistView;

	/**
	 * One map shared by every file and video upload this adapter starts; it is passed to the S3
	 * upload helper together with the message's client id.
	 */
	private Map<String, TransferObserver> observerMap ;
	/**
	 * When true, tapping a text bubble reads its text aloud through the map window instead of
	 * opening the full-text screen.
	 */
	private boolean isFromNavi;
	/**
	 * Last share-app dialog opened from a row; initShareAppDialog works on it.
	 */
	private ShareAppDialog dialog;
	/**
	 * Null until the base class reports its transfer utility ready; cancelling a video and pausing
	 * a file upload use it through the stored s3Id.
	 */
	private TransferUtility transferUtility;
	/**
	 * Replaced every time a row is filled, so it holds the voice listener of the row bound most
	 * recently.
	 */
	private ImChatVoicePlayClickListener chatVoicePlayClickListener;

	/**
	 * Main-thread handler; the hotel-list click does its map work on another handler and then
	 * posts here, because starting the activity belongs on the UI thread.
	 */
	@SuppressLint("HandlerLeak")
	Handler mHandler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			if (msg.what == JUMP_2_TRIPSHARE_HOTEL) {
				HotelFilterMsgBean msgBean = (HotelFilterMsgBean) msg.obj;
				Intent intent = new Intent(context, TripSharListActivity.class);
				// A null bean still opens the trip list, just without the sort, currency and
				// hotel-list extras.
				if (msgBean != null) {
					intent.putExtra("sortType", msgBean.getSortType());
					intent.putExtra("currencyCode", msgBean.getCurrencyCode());
					intent.putExtra("isSendHotelList", true);
				}
				context.startActivity(intent);
			}
		}
	};

	/**
	 * Callback from the base class once its S3 transfer utility is ready; until then cancel and
	 * pause on a row would hit a null field.
	 */
	@Override
	public void initTransferUtilityComplete(TransferUtility transferUtility) {
		this.transferUtility = transferUtility;
	}

	public ImChatAdapter(Context context, List<BaseChatMsgBean> list, boolean isFromNavi, ChatPullToRefreshListView pullChatlistView){
		// Starts the base class's transfer-utility setup first, whose result arrives later in
		// initTransferUtilityComplete.
		intTransferUtility();
		this.pullChatlistView = pullChatlistView;
		this.context = context;
		observerMap = new HashMap<String, TransferObserver>();
		mList = list;
		this.isFromNavi = isFromNavi;
		
		// Both loaders share the photo directory from Tools.getPhotoPath as their disk cache, so
		// an image cached by one is visible to cache lookups made with the other.
		bitmapUtils = new BitmapUtils(context, Tools.getPhotoPath(context));
		bitmapUtils.configDefaultLoadingImage(R.drawable.bg);
		bitmapUtils.configDefaultLoadFailedImage(R.drawable.bg);

		circleBitmapUtils = new BitmapUtils(context, Tools.getPhotoPath(context));
		circleBitmapUtils.configDefaultLoadingImage(R.drawable.login_nophoto);
		circleBitmapUtils.configDefaultLoadFailedImage(R.drawable.login_nophoto);
		
		onLinePhoto = new ArrayList<PhotoInfo>();
	}
	/**
	 * Appends one PhotoInfo per image (type 2) or video (type 3) message, in list order, each
	 * tagged with the message key so a click can find its gallery index. It does not clear
	 * onLinePhoto; callers clear it first. A null list adds nothing.
	 */
	private void setOnLinePhoto(List<BaseChatMsgBean> listData){
		if(listData == null)
			return;
		for(int i = 0;i<listData.size();i++){
			BaseChatMsgBean imChatMsgBean = listData.get(i);
			if(imChatMsgBean.type == 2){
				PhotoInfo photoInfo = new PhotoInfo();
				String picPath = imChatMsgBean.mediaNativePath;
				// A readable local file is preferred; the full-size local path is used when that
				// file exists, otherwise the originimgUrl from the message content.
				if(!TextUtils.isEmpty(picPath) && new File(picPath).exists()){
					if (picPath.contains("http://")) {
						photoInfo.setbLocal(false);
					}else{
						photoInfo.setbLocal(true);
					}
					photoInfo.setFullPhotoSize(imChatMsgBean.fullPhotoSize);
					photoInfo.setUrl(imChatMsgBean.mediaNativePath);
					if(!TextUtils.isEmpty(imChatMsgBean.fullPhotoPath)){
						File fullPhotoFile = new File(imChatMsgBean.fullPhotoPath);
						if(fullPhotoFile.exists()){
							photoInfo.setFullPhotoUrl(imChatMsgBean.fullPhotoPath);
						} else {
							try {
								JSONObject obj = new JSONObject(imChatMsgBean.content);
								photoInfo.setFullPhotoUrl(obj.optString("originimgUrl"));
							} catch (JSONException e) {
								e.printStackTrace();
							}
						}
					}
				}else{
					// No local file: URLs and size come only from the content JSON; if imgUrl is
					// missing, getString throws and the entry is still added, carrying only its
					// message id.
					try {
						JSONObject object = new JSONObject(imChatMsgBean.content);
						String thumbUrl = object.getString("imgUrl");
						photoInfo.setFullPhotoUrl(object.optString("originimgUrl"));
						photoInfo.setFullPhotoSize(object.optLong("originimgSize"));
						photoInfo.setUrl(thumbUrl);
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
				photoInfo.setMsgId(imChatMsgBean.key);
				onLinePhoto.add(photoInfo);
			}else if(imChatMsgBean.type == 3){
				// Videos count as local only when mediaNativePath is a real file; the thumbnail is
				// the local thumb path when set, else firstFrameThumbUrl from the content.
				PhotoInfo photoInfo = new PhotoInfo();
				String videoPath = imChatMsgBean.mediaNativePath;//msg_video
				String videoThumbPath = imChatMsgBean.mediaThumbNativePath;//msg_video_thumb
				if(!TextUtils.isEmpty(videoPath)&&new File(videoPath).isFile()){
					if (videoPath.contains("http://")) {
						photoInfo.setbLocal(false);
					}else{
						photoInfo.setbLocal(true);
					}
					if(!TextUtils.isEmpty(videoThumbPath)){
						photoInfo.setUrl(videoThumbPath);
					}else{
						try {
							JSONObject object = new JSONObject(imChatMsgBean.content);
							String firstFrameThumbUrl = object.getString("firstFrameThumbUrl");
							photoInfo.setUrl(firstFrameThumbUrl);
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
					photoInfo.setVideoUrl(videoPath);
				}else {
					// Remote video: both firstFrameThumbUrl and videoUrl are required; either
					// missing throws and leaves the entry with only its message id.
					try {
						JSONObject object = new JSONObject(imChatMsgBean.content);
						String thumbUrl = object.getString("firstFrameThumbUrl");
						String videoUrl = object.getString("videoUrl");
						photoInfo.setUrl(thumbUrl);
						photoInfo.setVideoUrl(videoUrl);
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
				photoInfo.setMsgId(imChatMsgBean.key);
				onLinePhoto.add(photoInfo);
			}
		}
	}
	/**
	 * Swaps the backing list and redraws; the gallery in onLinePhoto is left as it is until the
	 * next image or video tap rebuilds it.
	 */
	public void setData(List<BaseChatMsgBean> list) {
		mList = list;
		notifyDataSetChanged();
	}

	@Override
	public int getItemViewType(int position) {
		// Received messages map to 0 and sent ones to 1, matching TYPE_COUNT and the two row
		// layouts.
		BaseChatMsgBean item = (BaseChatMsgBean) getItem(position);
		if (!item.isSend) {
			return MESSAGE_TYPE_ACCEPT;
		} else {
			return MESSAGE_TYPE_SEND;
		}
	}

	@Override
	public int getViewTypeCount() {
		return TYPE_COUNT;
	}

	
	@Override
	public long getItemId(int position) {
		return position;
	}


	@Override
	public int getCount() {
		// A null list yields an empty ListView rather than an exception.
		return mList==null?0:mList.size();
	}

	@Override
	public Object getItem(int position) {
		return mList.get(position);
	}

	/**
	 * Taken from the parent on each getView call; the holder handler and notifyDataSetChanged(int)
	 * read it, so both need at least one row drawn first.
	 */
	ListView listView;
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Picks the received or sent builder by view type; each builder reuses convertView when it
		// carries a holder tag, otherwise inflates, and then fills the row.
		Debuglog.i("videostate", "download=position="+position);
		listView = (ListView)parent;
		int viewType = getItemViewType(position);
		switch (viewType) {
		case MESSAGE_TYPE_ACCEPT:
			convertView = createAcceptItemView(convertView, position);
			break;
		case MESSAGE_TYPE_SEND:
			convertView = createSendItemView(convertView, position);
			break;
		}
		return convertView;
	}

	/**
	 * One holder per inflated row; it keeps that row's views plus the message currently bound
	 * (chatmsgbean, chatPosition, chatView), which fillView overwrites when the row is recycled.
	 * It is its own click and long-click listener and dispatches by view id. It is Serializable so
	 * it can ride in a Bundle on progress messages.
	 */
	public class ViewHolder implements View.OnLongClickListener, View.OnClickListener, Serializable{
		private TextView videoSize;
		private TextView videoDuration;
		private ImageView cancel_video;
		private ImageView msgState;
		private View msgStateLayout;
		private View progressBar;
		Message msg;
		/**
		 * File extension set by uploadFile from the local file name, for example ".zip" for
		 * "backup.zip", or "" when there is no dot.
		 */
		String fileType;

		private TextView time;
		private ImageView img_play_video;
		private ImageView img_fail_video;
		private RelativeLayout rl_chat_video;
		private RoundProgressBar roundProgressBar;
		private FrameLayout roundProgressBarFL;

		private LinearLayout text_view;
		private LinearLayout translate_view;
		private RelativeLayout rl_chat;
		private TextView special_text;
		private TextView txt_msg;
		private TextView txt_msg_translate;
		private TextView state_translate;
		private BubbleImageView imgView;
		private RelativeLayout voiceView;
		private ImageView img_voice;
		private MyGifView myGifView;

		private TextView callTv;
		private ImageView callImg;
		private View callView;
		private TextView soundView;

		private ImageView img_unread;
		private TextView txt_name;
		private CircleImageView circle_head;
		private BubbleImageView img_first_frame;
		private RelativeLayout rl_first_frame;
		private String imgPath;
		private File file;
		private RelativeLayout rl_chat_voice;
		private RelativeLayout share_app_view;
		private SimpleDraweeView app_icon;
		private TextView app_name;
		private RelativeLayout hotel_list;
		private TextView hotel_list_name;
		private SimpleDraweeView hotel_list_icon;
		private TextView hotel_list_checkin;
		private TextView hotel_list_checkout;
		private TextView noFunctionTripTv;
		private View noFunctionView;
		private View share_msg;
		private FrameLayout shareImg;
		private RoundedImageView share_normal_img;
		private CircleImageView share_circle_img;
		private CircularImageView share_group_img;
		/**
		 * Position of the bound message in mList, handed to the dialog so a recall can replace
		 * exactly this entry.
		 */
		private int chatPosition;
		private BaseChatMsgBean chatmsgbean;
		/**
		 * The row view bound last; the translate option finds the translation widgets inside it.
		 */
		private View chatView;
		private TextView share_title;
		private TextView share_content;
		private LinearLayout real_time_loc_start;
		private TextView tv_fileName;
		private TextView tv_fileSize;
		private LinearLayout fileView;
		private ProgressBar file_progress_bar;
		/**
		 * Touch points used by the hand-made long press on txt_msg to tell a hold from a drag.
		 */
		private float startx,starty,endx,endy;
		private long downTime;
		/**
		 * Set true by onLongClick and returned for the next ACTION_UP on txt_msg, so the release
		 * that ends a long press is consumed.
		 */
		private boolean upReturn;
		/**
		 * True only from ACTION_DOWN until the press moves too far, lifts, cancels or has already
		 * opened the dialog.
		 */
		private boolean canLongClick = false;

		/**
		 * Runs on every fillView, so a recycled row keeps the holder as its click target while the
		 * bound message changes; the voice listener is rebuilt with the current chatPosition. It
		 * reads listView, which getView sets before filling.
		 */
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
			img_play_video.setOnLongClickListener(this);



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
			chatVoicePlayClickListener = new ImChatVoicePlayClickListener(mList, listView, chatPosition,(Activity) context);
			voiceView.setOnClickListener(chatVoicePlayClickListener);


			// Hand-made long press for txt_msg: down stores start point and time; a move of more
			// than 15 px in x or y cancels it; the hold check runs only on move events. Example:
			// down at (100,40), move to (110,48) 600 ms later gives offsets 10 and 8, both within
			// 15, and 600 > 500, so the dialog opens.
			txt_msg.setOnTouchListener(new View.OnTouchListener() {
				@Override
				public boolean onTouch(View v, MotionEvent event) {
					if (event.getAction() == MotionEvent.ACTION_UP) {
						canLongClick = false;
						Debuglog.i("ontounch", "txt_msg=up");
						// Returns true only when onLongClick ran during this press, swallowing
						// that release.
						return upReturn;
					} else if (event.getAction() == MotionEvent.ACTION_DOWN) {
						canLongClick = true;
						startx = event.getX();
						starty = event.getY();
						downTime = System.currentTimeMillis();
						Debuglog.i("ontounch", "txt_msg=down");
						upReturn = false;
					} else if (event.getAction() == MotionEvent.ACTION_MOVE) {
						if(canLongClick) {
							endx = event.getX();
							endy = event.getY();
							float offsetX = Math.abs(endx - startx);
							float offsetY = Math.abs(endy - starty);
							// Drifting past 15 px is taken as a scroll, so the pull list's timer
							// is stopped as well.
							if (offsetX > 15 || offsetY > 15) {
								canLongClick = false;
								if(pullChatlistView != null){
									pullChatlistView.stopTimer();
								}
							}
							// Fires once per press, since canLongClick is cleared right after.
							if (canLongClick && System.currentTimeMillis() - downTime > 500) {
								showChatDialog(chatPosition, chatmsgbean, chatView);
								canLongClick = false;
								return true;
							}
						}
					} else if (event.getAction() == MotionEvent.ACTION_CANCEL) {
						canLongClick = false;
					}
					return false;
				}
			});
		}

		/**
		 * Handler code for showing the recall notice in this row.
		 */
		private final int RECALL = 301;
		/**
		 * Handler created with the holder on the thread that builds rows; background transfer and
		 * lookup callbacks post here so views are changed on that thread.
		 */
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
					// Video progress: the message is found with indexOf on a probe bean holding
					// only clientid, so it relies on BaseChatMsgBean equality matching on
					// clientid. The row is the child one past the message's offset from the first
					// visible position; a null child means the row is off screen and the next bind
					// shows the stored progress.
					case VIDEO_UPLOADING:{
						String promessageId = msg.getData().getString("messageId");
						BaseChatMsgBean pro = new BaseChatMsgBean();
						pro.clientid = promessageId;
						int indexPro = mList.indexOf(pro);
						View viewPro = listView.getChildAt(indexPro - listView.getFirstVisiblePosition() + 1);
						if (viewPro != null) {
							ViewHolder tag = (ViewHolder) viewPro.getTag();
							Debuglog.i("uploadvideo", "VIDEO_UPLOADING tag="+tag.rl_chat_video.getTag()+",messageId="+promessageId);
							// A recycled row now showing another message carries a different
							// rl_chat_video tag, so it is left alone.
							if (promessageId.equals(tag.rl_chat_video.getTag())) {
								tag.img_play_video.setVisibility(View.GONE);
								tag.img_fail_video.setVisibility(View.GONE);
								tag.roundProgressBarFL.setVisibility(View.VISIBLE);
								tag.cancel_video.setVisibility(View.VISIBLE);
								tag.roundProgressBar.setMax(msg.getData().getInt("max"));
								tag.roundProgressBar.setProgress(msg.getData().getInt("progress"));
							}
						}
					}
						break;
					case VIDEO_UPLOAD_SUCCESS:{
						String videoMsgid = msg.getData().getString("messageId");
						BaseChatMsgBean suce = new BaseChatMsgBean();
						suce.clientid = videoMsgid;
						int index = mList.indexOf(suce);
						View view = listView.getChildAt(index - listView.getFirstVisiblePosition() + 1);
						if (view != null) {
							ViewHolder tag = (ViewHolder) view.getTag();
							Debuglog.i("uploadvideo", "VIDEO_UPLOAD_SUCCESS tag="+tag.rl_chat_video.getTag()+",messageId="+videoMsgid);
							if (videoMsgid.equals(tag.rl_chat_video.getTag())) {
								tag.img_play_video.setVisibility(View.VISIBLE);
								tag.img_fail_video.setVisibility(View.GONE);
								tag.roundProgressBarFL.setVisibility(View.GONE);
								tag.cancel_video.setVisibility(View.GONE);
							}
						}
					}
						break;
					case VIDEO_UPLOAD_FAILURE:{
						String uploadFailure = msg.getData().getString("messageId");
						BaseChatMsgBean vfailure = new BaseChatMsgBean();
						vfailure.clientid = uploadFailure;
						int failIndex = mList.indexOf(vfailure);
						View videoFailView = listView.getChildAt(failIndex - listView.getFirstVisiblePosition() + 1);
						if (videoFailView != null) {
							ViewHolder tag = (ViewHolder) videoFailView.getTag();
							Debuglog.i("uploadvideo", "VIDEO_UPLOAD_FAILURE tag="+tag.rl_chat_video.getTag()+",messageId="+uploadFailure);
							if (uploadFailure.equals(tag.rl_chat_video.getTag())) {
								tag.img_play_video.setVisibility(View.GONE);
								tag.img_fail_video.setVisibility(View.VISIBLE);
								tag.roundProgressBarFL.setVisibility(View.GONE);
								tag.cancel_video.setVisibility(View.GONE);
							}
						}
					}
						break;
					// File progress uses the same lookup, but matches against the fileView tag
					// that handlerFile sets.
					case FILE_UPLOADING:{
						Bundle data = msg.getData();
						String uploadFile = data.getString("messageId");
						BaseChatMsgBean pro = new BaseChatMsgBean();
						pro.clientid = uploadFile;
						int indexPro = mList.indexOf(pro);
						View viewPro = listView.getChildAt(indexPro - listView.getFirstVisiblePosition() + 1);
						if (viewPro != null) {
							ViewHolder tag = (ViewHolder) viewPro.getTag();
							Debuglog.i("uploadFile","FILE_UPLOADING tag="+tag.fileView.getTag()+",messageId="+uploadFile);
							if (uploadFile.equals(tag.fileView.getTag())) {
								int max = data.getInt("max");
								int progress = data.getInt("progress");
								tag.file_progress_bar.setMax(max);
								tag.file_progress_bar.setProgress(progress);
							}
						}
					}
						break;
					// Upload finished: hides the bar and the state icon; the bean has already been
					// moved to mode 1 by the callback.
					case FILE_UPLOAD_SUCCESS:{
						String uloadFile = msg.getData().getString("messageId");
						BaseChatMsgBean suce = new BaseChatMsgBean();
						suce.clientid = uloadFile;
						int index = mList.indexOf(suce);
						View view = listView.getChildAt(index - listView.getFirstVisiblePosition() + 1);
						if (view != null) {
							ViewHolder tag = (ViewHolder) view.getTag();
							Debuglog.i("uploadFile","FILE_UPLOAD_SUCCESS tag="+tag.fileView.getTag()+",messageId="+uloadFile);
							if (uloadFile.equals(tag.fileView.getTag())) {
								tag.file_progress_bar.setVisibility(View.INVISIBLE);
								tag.msgState.setVisibility(View.INVISIBLE);
							}
						}
					}
						break;
					// Upload failed: shows the exclamation icon that a tap on the state area turns
					// into a retry.
					case FILE_UPLOAD_FAILURE:{
						String uploadFailFile = msg.getData().getString("messageId");
						BaseChatMsgBean vfailure = new BaseChatMsgBean();
						vfailure.clientid = uploadFailFile;
						int failIndex = mList.indexOf(vfailure);
						View videoFailView = listView.getChildAt(failIndex - listView.getFirstVisiblePosition() + 1);
						if (videoFailView != null) {
							ViewHolder tag = (ViewHolder) videoFailView.getTag();
							Debuglog.i("uploadFile","FILE_UPLOAD_FAILURE tag="+tag.fileView.getTag()+",messageId="+uploadFailFile);
							if (uploadFailFile.equals(tag.fileView.getTag())) {
								tag.msgState.setVisibility(View.VISIBLE);
								tag.msgState.setImageResource(com.synoria.worldlist.R.drawable.icon_exclamation);
								tag.file_progress_bar.setVisibility(View.INVISIBLE);
							}
						}
					}
						break;
					// Download messages carry the holder itself in the Bundle instead of looking
					// up a row; inside one process the Bundle keeps the same object, and the tag
					// check still skips a holder rebound to another message.
					case FILE_DOWNLOADING:
						Bundle data = msg.getData();
						ViewHolder vh = (ViewHolder) data.getSerializable("ViewHolder");
						if(vh.fileView.getTag().equals(data.getString("messageId"))) {
							vh.file_progress_bar.setMax(data.getInt("max"));
							vh.file_progress_bar.setProgress(data.getInt("progress"));
						}
						break;
					case FILE_DOWNLOAD_SUCCESS:
						data = msg.getData();
						vh = (ViewHolder) data.getSerializable("ViewHolder");
						if(vh.fileView.getTag().equals(data.getString("messageId"))) {
							vh.msgState.setVisibility(View.GONE);
							vh.file_progress_bar.setVisibility(View.INVISIBLE);
						}
						break;
					case FILE_DOWNLOAD_FAILURE:
						data = msg.getData();
						vh = (ViewHolder) data.getSerializable("ViewHolder");
						if(vh.fileView.getTag().equals(data.getString("messageId"))) {
							vh.file_progress_bar.setVisibility(View.INVISIBLE);
							vh.msgState.setVisibility(View.VISIBLE);
							vh.msgState.setImageResource(com.synoria.worldlist.R.drawable.icon_exclamation);
						}
						break;
					// obj is the city name computed off the UI thread by handleHotelListMsg.
					case HOTEL_LIST_NAME:
						hotel_list_name.setText((String)msg.obj);
						break;
				}
			}
		};

		/**
		 * Starts an HTTP download of the file in the content's fileUrl. The bean is marked in
		 * progress (3) in memory and in ImDb before the request. The file is saved in the file
		 * directory under the current time in milliseconds plus the URL's extension, e.g.
		 * ".../docs/report.pdf" gives "<millis>.pdf"; a last segment with no dot gives no
		 * extension.
		 */
		private void downloadFile(final ViewHolder vh,final BaseChatMsgBean bean) {
			// Resetting to 0 first forces the view to take the stop icon even if the same resource
			// was set before.
			msgState.setImageResource(0);
			msgState.setImageResource(com.synoria.worldlist.R.drawable.icon_location_delete);
			file_progress_bar.setVisibility(View.VISIBLE);
			file_progress_bar.setMax(0);
			file_progress_bar.setProgress(0);
			// The list entry found by equality may be a different object from bean, so both are
			// given the mode.
			int index = mList.indexOf(bean);
			bean.downLoadMode = 3;
			mList.get(index).downLoadMode = 3;
			ImDb.updateChatMsg2(bean);
			String url = "";
			try {
				JSONObject jsonObject = new JSONObject(bean.content);
				url = jsonObject.getString("fileUrl");
			} catch (JSONException e) {
				e.printStackTrace();
			}
			// A missing fileUrl leaves url empty, and the request goes to whatever Tools.verifyUrl
			// makes of it.
			final String finalUrl = Tools.verifyUrl(url);
			HttpUtils utils = new HttpUtils();
			String substring = finalUrl.substring(finalUrl.lastIndexOf("/") + 1);
			String extName = "";
			int i = substring.lastIndexOf(".");
			if (i > -1) {
				extName = substring.substring(i);
			}
			String fileName = System.currentTimeMillis() + extName;
			File file = new File(Tools.getFilePath(context), fileName);
			final long startTime = System.currentTimeMillis();
			Tools.addDebuglogFile("start download " + "fileurl=" + finalUrl + ",networkInfo=" + com.common.utils.tools.Tools.getNetworkInfo(context), "HttpFile.txt");
			// The two true flags are xUtils' resume and rename options for the target file.
			utils.download(finalUrl, file.getAbsolutePath(), true, true, new RequestCallBack<File>() {
				@Override
				public void onStart() {
				}

				@Override
				public void onLoading(long total, long current, boolean isUploading) {
					// Sizes are cut to int for the bar; each progress tick also writes the bean to
					// ImDb.
					bean.max = (int) total;
					bean.progress = (int) current;
					ImDb.updateChatMsg2(bean);
					Message message = new Message();
					message.what = FILE_DOWNLOADING;
					Bundle bundle = new Bundle();
					bundle.putSerializable("ViewHolder", vh);
					bundle.putString("messageId", bean.clientid);
					bundle.putInt("max", bean.max);
					bundle.putInt("progress", bean.progress);
					message.setData(bundle);
					handler.sendMessage(message);
				}

				@Override
				public void onSuccess(ResponseInfo<File> responseInfo) {
					// Success marks mode 1 and stores the saved path, so the next tap on the file
					// opens it instead of downloading.
					long endTime = System.currentTimeMillis();
					Tools.addDebuglogFile("end download " + "success fileurl=" + finalUrl + ",use time=" + (endTime - startTime) + "ms" + ",networkInfo=" + Tools.getNetworkInfo(), "HttpFile.txt");
					int index = mList.indexOf(bean);
					bean.downLoadMode = 1;
					mList.get(index).downLoadMode = 1;
					bean.mediaNativePath = responseInfo.result.getPath();
					ImDb.updateChatMsg2(bean);
					Message message = new Message();
					message.what = FILE_DOWNLOAD_SUCCESS;
					Bundle bundle = new Bundle();
					bundle.putSerializable("ViewHolder", vh);
					bundle.putString("messageId", bean.clientid);
					message.setData(bundle);
					handler.sendMessage(message);
				}

				@Override
				public void onFailure(HttpException e, String s) {
					// Failure marks mode 2; both a tap on the file and a tap on the state icon
					// start downloadFile again.
					long endTime = System.currentTimeMillis();
					Tools.addDebuglogFile("end download " + "failed fileurl=" + finalUrl + ",use time=" + (endTime - startTime) + "ms" + ",error msg=" + e.getMessage() + ",networkInfo=" + Tools.getNetworkInfo(), "HttpFile.txt");
					int index = mList.indexOf(bean);
					bean.downLoadMode = 2;
					mList.get(index).downLoadMode = 2;
					ImDb.updateChatMsg2(bean);
					Message message = new Message();
					message.what = FILE_DOWNLOAD_FAILURE;
					Bundle bundle = new Bundle();
					bundle.putSerializable("ViewHolder", vh);
					bundle.putString("messageId", bean.clientid);
					message.setData(bundle);
					handler.sendMessage(message);
				}
			});
		}
		/**
		 * Uploads the local file through the S3 helper, passing the stored s3Id (0 when empty)
		 * with the client id and extension. On COMPLETED it builds the public URL from the key,
		 * then on a new thread sends the file message with the fileName and fileSize from the
		 * content. Send success sets mode 1 and sendStatus 1 and replaces content and id with the
		 * server's; send failure sets mode 2 and sendStatus 0.
		 */
		private void uploadFile(final ViewHolder vh, final BaseChatMsgBean bean) {
			int index = mList.indexOf(bean);
			bean.downLoadMode = 3;
			mList.get(index).downLoadMode = 3;
			ImDb.updateChatMsg2(bean);
			file_progress_bar.setVisibility(View.VISIBLE);
			msgState.setVisibility(View.VISIBLE);
			msgState.setImageResource(com.synoria.worldlist.R.drawable.icon_location_delete);
			file = new File(bean.mediaNativePath);
			String name = file.getName();
			// Extension is everything from the last dot, e.g. "photo.backup.zip" gives ".zip"; a
			// name without a dot gives "".
			int postfixIndex = file.getName().lastIndexOf(".");
			if(postfixIndex == -1){
				fileType = "";
			}else {
				fileType = name.substring(postfixIndex, name.length());
			}
			// s3Id is written from observer.getId() further down, so a retry hands the earlier
			// transfer id back to the helper.
			int s3Id = 0;
			String key2 = bean.s3Id;
			if(!TextUtils.isEmpty(key2)){
				s3Id = Integer.parseInt(key2);
			}
			if(TextUtils.isEmpty(fileType)){
				fileType = "";
			}
			TransferObserver observer = CommonAmazonS3Util.transferUtiluploadFile(SynoriaApplication.getInstance(),observerMap, bean.clientid, s3Id, fileType, "Files_", file, "chat", SettingUtil.getInstance().getUserId(), new CommonAmazonS3Util.MyTransferListener() {
				@Override
				public void onStateChanged(int id, TransferState state, boolean isDomestic, String key) {
					Debuglog.i("uploadFile", "COMPLETED messid=" + bean.clientid);
					if (state.equals(TransferState.COMPLETED)) {
						Debuglog.i("uploadFile", "COMPLETED messid=" + bean.clientid);
						String s;
						// The host depends on the isDomestic flag reported with the completed
						// transfer; the object key is appended as is.
						if (isDomestic) {
							s = "http://resource.files.example/" + key;
						} else {
							s = "http://resourceeu.files.example/" + key;
						}
						final String finalUrl = s;
						Debuglog.i("uploadName", "upload success url----" + finalUrl);
						// The send call runs on its own thread, off the transfer callback.
						new Thread(new Runnable() {
							@Override
							public void run() {
								try {
									JSONObject jsonObject = new JSONObject(bean.content);
									String fileName = jsonObject.getString("fileName");
									long fileSize = jsonObject.getLong("fileSize");
									BaseChatMsgBeanUtil.getInstance().sendMsgFile(bean, finalUrl, fileName, fileSize, new BaseChatMsgBeanUtil.SendMsgCallback() {
										@Override
										public void onSuccess(String content,String msgId) {
											int index = mList.indexOf(bean);
											bean.downLoadMode = 1;
											mList.get(index).downLoadMode = 1;
											Message message = new Message();
											message.what = FILE_UPLOAD_SUCCESS;
											Bundle bundle = new Bundle();
											bundle.putSerializable("ViewHolder", vh);
											bundle.putString("messageId", bean.clientid);
											message.setData(bundle);
											handler.sendMessage(message);
											bean.content = content;
											bean.id = msgId;
											bean.sendStatus = 1;
											Debuglog.i("uploadFile", "messid=" + bean.clientid);
											ImDb.updateChatMsg(bean);
										}

										@Override
										public void onFailed(Object returnObject) {
											bean.sendStatus = 0;
											int index = mList.indexOf(bean);
											bean.downLoadMode = 2;
											mList.get(index).downLoadMode = 2;
											Message message = new Message();
											message.what = FILE_UPLOAD_FAILURE;
											Bundle bundle = new Bundle();
											bundle.putSerializable("ViewHolder", vh);
											bundle.putString("messageId", bean.clientid);
											message.setData(bundle);
											handler.sendMessage(message);
											ImDb.updateChatMsg(bean);
										}

										@Override
										public void onError(int error) {
											// Errors 11 and 12 move the message to sendStatus 2,
											// the value fillView draws with the state icon; other
											// codes change nothing.
											if (error == 12 || error == 11) {
												bean.sendStatus = 2;
												ImDb.updateChatMsg(bean);
											}
										}
									});
								} catch (JSONException e) {
									e.printStackTrace();
								}
							}
						}).start();
					}
					// A failed transfer marks mode 2 and posts the failure so the row shows the
					// retry icon.
					if(state.equals(TransferState.FAILED)){
						int index = mList.indexOf(bean);
						bean.downLoadMode = 2;
						mList.get(index).downLoadMode = 2;
						Message message = new Message();
						message.what = FILE_UPLOAD_FAILURE;
						Bundle bundle = new Bundle();
						bundle.putSerializable("ViewHolder", vh);
						bundle.putString("messageId", bean.clientid);
						message.setData(bundle);
						handler.sendMessage(message);
						ImDb.updateChatMsg2(bean);
					}
				}

				@Override
				public void onProgressChanged(int id, long current, long total) {
					bean.progress = (int)current;
					bean.max = (int)total;
					Debuglog.i("uploadFile","totle="+total+",curr="+current);
					ImDb.updateChatMsg2(bean);
					Message message = new Message();
					message.what = FILE_UPLOADING;
					Bundle bundle = new Bundle();
					bundle.putSerializable("ViewHolder", vh);
					bundle.putString("messageId", bean.clientid);
					bundle.putInt("max", bean.max);
					bundle.putInt("progress", bean.progress);
					message.setData(bundle);
					handler.sendMessage(message);
				}

				@Override
				public void onError(int id, Exception ex) {

				}

				@Override
				public void onStateChanged(int id, TransferState state, boolean isDomestic, Map<String, String> map, String key) {

				}
			});
			// The helper may return null, in which case no id is stored and a later pause has
			// nothing to act on.
			if(observer != null){
				String bak6 = "" + observer.getId();
				bean.s3Id = bak6;
				index = -1;
				index = mList.indexOf(bean);
				mList.get(index).s3Id = bak6;
				ImDb.updateChatMsg2(bean);
			}
		}
		/**
		 * Shows a received or remote image: the thumbUrl is required, and an empty one returns
		 * before anything changes. If the full imgUrl is already on disk it is shown at once;
		 * otherwise the thumbnail loads first and, when it completes, the full image is requested
		 * over it. While loading the bean's downLoadMode is 2, and 0 once shown.
		 */
		private void getOnlineImg(final BaseChatMsgBean bean) {
			try {
				JSONObject object = new JSONObject(bean.content);
				String url = object.optString("thumbUrl");
				if(TextUtils.isEmpty(url))
					return;
				final String imgUrl = object.optString("imgUrl");
				// imgPath now holds the full image URL, not a file path.
				imgPath = imgUrl;
				imgView.setImageResource(R.drawable.bg);
				bean.downLoadMode = 2;
				progressBar.setVisibility(View.VISIBLE);
				File bitmapFileFromDiskCache = bitmapUtils.getBitmapFileFromDiskCache(imgUrl);
				if(Tools.isFile(bitmapFileFromDiskCache)){
					bitmapUtils.display(imgView, imgUrl);
					bean.downLoadMode = 0;
					progressBar.setVisibility(View.INVISIBLE);
					msgState.setVisibility(View.INVISIBLE);
				}else{
					Debuglog.i("uploadImage", "getOnlineImg,=="+url);
					// Thumbnail first so a placeholder bubble gets content quickly; the full-size
					// display at the end of onLoadCompleted replaces it.
					bitmapUtils.display(imgView, url, new BitmapLoadCallBack<BubbleImageView>() {
						@Override
						public void onLoadCompleted(BubbleImageView container, String uri, Bitmap bitmap,
								BitmapDisplayConfig config, BitmapLoadFrom from) {
							bean.downLoadMode = 0;
							progressBar.setVisibility(View.INVISIBLE);
							msgState.setVisibility(View.INVISIBLE);
							container.setImageBitmap(bitmap);
							Debuglog.i("uploadImage", "downloadThrsuccess");
							bitmapUtils.display(imgView, imgUrl);
						}

						@Override
						public void onLoadFailed(BubbleImageView container, String uri, Drawable drawable) {
							Debuglog.i("uploadImage", "onLoadFailed");
							// On failure with a network up, the whole list redraws 2 s later, at
							// most once per second app-wide through lLastChatPhotoRetryTime.
							// Example: failures at 0 s and 0.4 s schedule one redraw; another at
							// 1.5 s schedules a second.
							Long curTime = System.currentTimeMillis();
							if(Tools.isNetworkConnected()){
							    if(curTime - SynoriaApplication.lLastChatPhotoRetryTime > 1000) {
									SynoriaApplication.lLastChatPhotoRetryTime = curTime;
									Runnable run = new Runnable() {
										@Override
										public void run() {
											notifyDataSetChanged();
										}
									};
									handler.postDelayed(run, 2000);
								}
							}
						}
					});
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}

		}






		/**
		 * Binds a message to the row: stores the message, position and view first, because
		 * listeners and the dialog read them later; draws avatar, name and send state; then the
		 * time header; then hands off by type. The create*ItemView reset must run before, since
		 * each type handler only turns on its own parts.
		 */
		public void fillView(View convertView, BaseChatMsgBean chatMsgBean, int chatPosition) {
			chatView = convertView;
			this.chatmsgbean = chatMsgBean;
			this.chatPosition = chatPosition;
			setListener();
			BaseChatMsgBean chatMsg = chatMsgBean;
			if(!chatMsg.isSend){
				// ctype 3: call center conversation
				if (chatMsg.ctype == 3) {
					// Call-center conversation: the contact is looked up by the conversation id
					// toId.
					BaseContactBean contactBean = ImDb.getContact(chatMsg.toId, chatMsg.ctype);
					if(contactBean != null){
						// Role 50 hides the sender name and shows a drawable whose resource name
						// is the contact's name in lower case.
						if(contactBean.getCallcenterRole() == 50){
							txt_name.setVisibility(View.GONE);
							circle_head.setImageResource(context.getResources().getIdentifier(contactBean.getName().toLowerCase(), "drawable", context.getPackageName()));
						}else {
							txt_name.setVisibility(View.VISIBLE);
							// A reply shows both the original nick and the replying visitor's
							// nick, filled once the user info callback returns.
							if(chatMsg.isReplyMsg()){
								CallToMainThreadUtil.fillUserInfo(context,chatMsg.visitorId,null,null,new SetUserInfoCallBack() {
									@Override
									public void setUserInfo(String nickName, String imgUrl, long userId) {
										txt_name.setText(context.getString(R.string.sCallCenterReplybyOther,chatMsgBean.getNickName(),nickName));
									}
								});
							}else {
								CallToMainThreadUtil.fillUserInfo(context,chatMsg.fromId,txt_name,circle_head,null);
							}
						}
					}else {
						// No contact: the conversation's image is loaded with Glide, or a drawable
						// named after a string resource when no conversation exists either.
						txt_name.setVisibility(View.GONE);
						ConversationBean conversation = ImDb.findConversationBean(chatMsg.toId,chatMsg.ctype);
						if(conversation != null){
							Glide.with(context).load(conversation.getImage()).into(circle_head);
						}else {
							circle_head.setImageResource(context.getResources().getIdentifier(context.getString(R.string.sCountryGroup_1).toLowerCase(), "drawable", context.getPackageName()));
						}
					}
				} else {
					// Other received messages fill only the avatar from the sender's user info.
					CallToMainThreadUtil.fillUserInfo(context, chatMsg.fromId, null, circle_head, null);
				}
			}else{
				// sendStatus 0 shows the spinner, 1 shows nothing, and any other value shows the
				// state icon that a tap turns into a resend.
				if(chatMsg.sendStatus == 0){
					progressBar.setVisibility(View.VISIBLE);
					msgState.setVisibility(View.INVISIBLE);
				}else if(chatMsg.sendStatus == 1){
					msgState.setVisibility(View.INVISIBLE);
					progressBar.setVisibility(View.INVISIBLE);
				}else{
					msgState.setVisibility(View.VISIBLE);
					progressBar.setVisibility(View.INVISIBLE);
				}
				if(chatMsg.isReplyMsg()){
					txt_name.setVisibility(View.VISIBLE);
					CallToMainThreadUtil.fillUserInfo(context, chatMsg.visitorId, null,null,new SetUserInfoCallBack() {
						@Override
						public void setUserInfo(String nickName, String imgUrl, long userId) {
							txt_name.setText(context.getString(R.string.sCallCenterReply,nickName));
						}
					});
				}else {
					txt_name.setVisibility(View.GONE);
				}
				// Sent rows always show the current user's avatar.
				CallToMainThreadUtil.fillUserInfo(context, SettingUtil.getInstance().getUserId(),null, circle_head,null);
			}
			// The first row always shows a time header; later rows show one only when
			// DateUtils.isShowTimeView accepts the gap from the previous message's ct.
			if(chatPosition>0){
				BaseChatMsgBean timelastchatmsg = mList.get(chatPosition-1);
				if (timelastchatmsg != null && DateUtils.isShowTimeView(timelastchatmsg.ct, chatMsg.ct)) {
					time.setVisibility(View.VISIBLE);
					// ct is in milliseconds and the formatter takes seconds, hence the division by
					// 1000.
					time.setText(Tools.getChatShowTimeStr(context, chatMsg.ct/1000));
				} else {
					time.setVisibility(View.GONE);
				}
			}else {
				time.setVisibility(View.VISIBLE);
				time.setText(Tools.getChatShowTimeStr(context, chatMsg.ct/1000));
			}
			// Type 8 point-of-interest shares get their own background on the share image frame;
			// every other row has it cleared so a recycled row does not keep it. A parse failure
			// is ignored and leaves the background as it was.
			try {
				if(chatMsg.type == 8
						&& new JSONObject(chatMsg.content).getString("type").equals("msg_type_poi")){
					shareImg.setBackground(context.getDrawable(com.synoria.worldlist.R.drawable.bg_poi_send));
				}else{
					shareImg.setBackground(null);
				}
			}catch (Exception e){

			}

			// Dispatch on the message type code; a handler shows only its own views on top of the
			// reset done when the row was built or recycled.
			switch (chatMsg.type) {
				case 1:
					handlerText(chatMsg);
					break;
				case 2:
					handlerImg(chatMsg);
					break;
				case 3:
					handlerVideo(chatMsg);
					break;
				case 4:
					rl_chat_voice.setVisibility(View.VISIBLE);
					showVoiceView(chatMsg);
					downLoadVoice(chatMsg);
					break;
				case 5:
					handlerFile(chatMsg);
					break;
				case 6:
					handlerCallRecord(chatMsg);
					break;
				case 7:
					handlerVideoCallRecord(chatMsg);
					break;
				case 8:
					handlerShareMsg(chatMsg);
					break;
				case 9:
					handleHotelListMsg(chatMsg);
					break;
				case 10:
					handlerShareApp(chatMsg);
					break;
				case 11:
					handlerRecallMsg(chatMsg);
					break;
				case 12:
					handleRTLsts(chatMsg);
					break;
				// Types 13 and 14 draw nothing beyond the reset row.
				case 13:
				case 14:
					break;
				case 100:
					handlerAddGroup(chatMsg);
					break;
				case 101:
					handlerCreateGroup(chatMsg);
					break;
				// Type 102 hides both the bubble and the notice line, leaving only the avatar and
				// time.
				case 102:
					special_text.setVisibility(View.GONE);
					rl_chat.setVisibility(View.GONE);
					break;
				case 104:
					handlerDelGroup(chatMsg);
					break;
				case 105:
					handlerChangeGroupName(chatMsg);
					break;
				// Type 112: when the content's userid is the current user a plain notice shows;
				// otherwise the notice carries a clickable span.
				case 112: {
					JSONObject jsonObject = null;
					try {
						jsonObject = new JSONObject(chatMsg.content);
					} catch (JSONException e) {
						e.printStackTrace();
					}
					long userid = jsonObject.optLong("userid");
					if(userid == SettingUtil.getInstance().getUserId()){
						special_text.setVisibility(View.VISIBLE);
						rl_chat.setVisibility(View.GONE);
						special_text.setText(context.getString(R.string.sAddFriendStartToChat,chatMsgBean.getNickName()));
					}else {
						// Needed so the ClickableSpan from addFriendMsg receives taps.
						special_text.setMovementMethod(LinkMovementMethod.getInstance());
						special_text.setVisibility(View.VISIBLE);
						rl_chat.setVisibility(View.GONE);
						special_text.setText(addFriendMsg(chatMsgBean));
					}
				}
					break;
				// Unknown types show the unsupported notice, but only on received rows.
				default:
					handlerNoFunctionality(chatMsg);
					break;
			}
		}

		/**
		 * Recall rows hide the bubble; a sent recall shows the "you recalled" text, while for a
		 * received one the text is set but the view stays hidden, so the row shows nothing.
		 */
		private void handlerRecallMsg(BaseChatMsgBean chatMsg) {
			rl_chat.setVisibility(View.GONE);
			if(chatMsg.isSend){
				special_text.setVisibility(View.VISIBLE);
				special_text.setText(R.string.sChatYouRecall);
			}else {
				special_text.setVisibility(View.GONE);
				special_text.setText(context.getString(R.string.sChatOtherRecall,chatMsg.getNickName()));
			}
		}

		/**
		 * Group rename notice: for the current user's own rename the text is formatted here; for
		 * anyone else the text comes from the user-info callback with the sender's nick.
		 */
		private void handlerChangeGroupName(BaseChatMsgBean chatMsg) {
			try {
				String text = "";
				JSONObject jsonObject = new JSONObject(chatMsg.content);
				String groupName = jsonObject.optString("name");
				if(chatMsg.fromId == SettingUtil.getInstance().getUserId()){
					text = String.format(context.getString(R.string.sYouChangeGroupNameTo),groupName);
				}else {
					CallToMainThreadUtil.fillUserInfo(context,chatMsg.fromId,null,null,new SetUserInfoCallBack() {
						@Override
						public void setUserInfo(String nickName, String imgUrl, long userId) {
							special_text.setText(String.format(context.getString(R.string.sChangeGroupNameTo),nickName,groupName));
						}
					});
				}
				special_text.setVisibility(View.VISIBLE);
				rl_chat.setVisibility(View.GONE);
				special_text.setText(text);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}

		/**
		 * Group creation notice from a JSON array of members. The current user, matched with
		 * indexOf on a probe with userid and groupid, is removed and the rest are joined with "、",
		 * dropping the trailing one. Example: [A, me, B] gives "A、B". The message chosen depends
		 * on who created the group and whether the current user was among the members.
		 */
		private void handlerCreateGroup(BaseChatMsgBean chatMsg) {
			String content = chatMsg.content;
			String text = "";
			if(!TextUtils.isEmpty(content)) {
				List<GroupMemberBean> list = new Gson().fromJson(content, new TypeToken<List<GroupMemberBean>>() {
				}.getType());
				long userId = chatMsg.fromId;
				if (list != null && list.size() > 0) {
					StringBuffer buffer = new StringBuffer();
					GroupMemberBean groupMemberBean = new GroupMemberBean();
					groupMemberBean.userid = SettingUtil.getInstance().getUserId();
					groupMemberBean.groupid = chatMsg.toId;
					// indexOf here depends on how GroupMemberBean equality compares the probe's
					// userid and groupid.
					int indexOf = list.indexOf(groupMemberBean);
					if (indexOf != -1) {
						list.remove(indexOf);
					}
					for (GroupMemberBean bean : list) {
						buffer.append(bean.userName + "、");
					}
					String names = "";
					if (buffer.length() > 0) {
						names = buffer.substring(0, buffer.length() - 1);
					}
					// Own creation: "you joined" when the current user is in the list, otherwise
					// "you added" with the names.
					if (userId == SettingUtil.getInstance().getUserId()) {
						if (indexOf != -1) {
							text = Tools.formateString(R.string.sYouJoinGroup);
						} else {
							text = Tools.formateString(R.string.sYouAddGroupMember,names);
						}
					} else {
						// Created by someone else who added the current user: with no other names
						// the text names only the creator.
						if (indexOf != -1) {
							if (TextUtils.isEmpty(names)) {
								text = Tools.formateString(R.string.sAddYouGroupMember,chatMsg.getNickName());
							} else {
								text = Tools.formateString(R.string.sYouAddOtherGroupMember,chatMsg.getNickName(),names);
							}
						} else {
							// Otherwise, if the creator is in the member list, the others are
							// shown as joining; if not, the text comes later from the creator's
							// user info and the method returns before the final empty setText.
							GroupMemberBean groupMemberBean1 = new GroupMemberBean();
							groupMemberBean1.userid = userId;
							groupMemberBean1.groupid = chatMsg.toId;
							int indexOf1 = list.indexOf(groupMemberBean1);
							if (indexOf1 != -1) {
								text = Tools.formateString(R.string.sJoinGroup,names);
							} else {
								final String finalNames = names;
								CallToMainThreadUtil.fillUserInfo(context,chatMsg.fromId,null,null,new SetUserInfoCallBack() {
									@Override
									public void setUserInfo(String nickName, String imgUrl, long userId) {
										special_text.setText(Tools.formateString(R.string.sAddGroupMember,nickName,finalNames));
									}
								});
								special_text.setVisibility(View.VISIBLE);
								rl_chat.setVisibility(View.GONE);
								return;
							}
						}
					}
				}
			}
			special_text.setVisibility(View.VISIBLE);
			rl_chat.setVisibility(View.GONE);
			special_text.setText(text);
		}

		/**
		 * Removal notice built the same way as creation: the current user is dropped from the list
		 * and the other names joined with "、". When the current user is the remover the text says
		 * "you removed"; otherwise the remover's nick leads it, and "removed you" is used when the
		 * current user was the only one removed.
		 */
		private void handlerDelGroup(BaseChatMsgBean chatMsg) {
			String content = chatMsg.content;
			String text = "";
			if(!TextUtils.isEmpty(content)) {
				List<GroupMemberBean> list = new Gson().fromJson(chatMsg.content, new TypeToken<List<GroupMemberBean>>() {
				}.getType());
				if (list != null && list.size() > 0) {
					StringBuffer buffer = new StringBuffer();
					GroupMemberBean groupMemberBean = new GroupMemberBean();
					groupMemberBean.userid = SettingUtil.getInstance().getUserId();
					groupMemberBean.groupid = chatMsg.toId;
					int indexOf = list.indexOf(groupMemberBean);
					if (indexOf != -1) {
						list.remove(groupMemberBean);
					}
					for (GroupMemberBean bean : list) {
						buffer.append(bean.userName + "、");
					}
					String names = "";
					if (buffer.length() > 0) {
						names = buffer.substring(0, buffer.length() - 1);
					}
					if (chatMsg.fromId == SettingUtil.getInstance().getUserId()) {
						text = Tools.formateString(R.string.sYouDeleteGroupMember,names);
					} else {
						if (indexOf != -1) {
							if (TextUtils.isEmpty(names)) {
								text = Tools.formateString(R.string.sDeleteYouGroupMember,chatMsg.getNickName());
							} else {
								text = Tools.formateString(R.string.sDeleteGroupMember,chatMsg.getNickName(),names);
							}
						} else {
							text = Tools.formateString(R.string.sDeleteGroupMember,chatMsg.getNickName(),names);
						}
					}
				}
			}
			special_text.setVisibility(View.VISIBLE);
			rl_chat.setVisibility(View.GONE);
			special_text.setText(text);
		}


		/**
		 * Members-added notice from the content's groupMem array, listing everyone except the
		 * adder and the current user. If someone else added them the line is cleared and later
		 * filled by the adder's user-info callback; otherwise it reads "you added" with the names.
		 */
		private void handlerAddGroup(BaseChatMsgBean chatMsg) {
			String content = chatMsg.content;
			String text = "";
			if(!TextUtils.isEmpty(content)) {
				JSONObject jsonObject = null;
				try {
					jsonObject = new JSONObject(content);
				} catch (JSONException e) {
					e.printStackTrace();
				}
				JSONArray memberArray = jsonObject.optJSONArray("groupMem");
				if (memberArray != null && memberArray.length() > 0) {
					int length = memberArray.length();
					StringBuffer buffer = new StringBuffer();
					Gson gson = new Gson();
					for (int i = 0; i < length; i++) {
						GroupMemberBean bean = gson.fromJson(memberArray.optJSONObject(i).toString(), GroupMemberBean.class);
						// Both the adder and the current user are left out of the name list.
						if (bean.userid != chatMsg.fromId && bean.userid != SettingUtil.getInstance().getUserId()) {
							buffer.append(bean.userName + "、");
						}
					}
					String names = "";
					if (buffer.length() > 0) {
						names = buffer.substring(0, buffer.length() - 1);
					}
					if (chatMsg.fromId != SettingUtil.getInstance().getUserId()) {
						final String finalNames = names;
						CallToMainThreadUtil.fillUserInfo(context,chatMsg.fromId,null,null,new SetUserInfoCallBack() {
							@Override
							public void setUserInfo(String nickName, String imgUrl, long userId) {
								special_text.setText(Tools.formateString(R.string.sYouAddOtherGroupMember,nickName,finalNames));
							}
						});
						special_text.setVisibility(View.VISIBLE);
						rl_chat.setVisibility(View.GONE);
						special_text.setText("");
						return;
					}
					text = Tools.formateString(R.string.sYouAddGroupMember,names);
				}
			}
			special_text.setVisibility(View.VISIBLE);
			rl_chat.setVisibility(View.GONE);
			special_text.setText(text);
		}

		/**
		 * Live-location rows: content exactly "real_time_location_start" shows the start bubble;
		 * any other content is treated as the end notice, naming "you" for sent rows and the
		 * sender's nick otherwise.
		 */
		private void handleRTLsts(BaseChatMsgBean chatMsg) {
			if (chatMsg.content.equals("real_time_location_start")) {
				rl_chat.setVisibility(View.VISIBLE);
				real_time_loc_start.setVisibility(View.VISIBLE);
			} else {
				special_text.setVisibility(View.VISIBLE);
				rl_chat.setVisibility(View.GONE);
				if(chatMsg.isSend){
					special_text.setText(context.getString(R.string.sChatEndLocationTip,context.getString(R.string.sYou)));
				}else {
					special_text.setText(context.getString(R.string.sChatEndLocationTip,chatMsg.getNickName()));
				}
			}
		}

		/**
		 * Hotel-list card: content is parsed with Gson into HotelFilterMsgBean. The city name is
		 * computed on zorroHandler's thread by CTopWnd and posted back as HOTEL_LIST_NAME, so the
		 * name line starts empty. Any exception, including a null type making the string switch
		 * throw, is swallowed and leaves the card hidden.
		 */
		private void handleHotelListMsg(BaseChatMsgBean chatMsg) {
			try {
				HotelFilterMsgBean msgBean = new Gson().fromJson(
						chatMsg.content, HotelFilterMsgBean.class);
				String type = msgBean.getType();
				final String hotelListType = "msg_type_list_hotel";
				switch (type) {
					case hotelListType:
						hotel_list.setVisibility(View.VISIBLE);
						hotel_list_name.setText("");
						CommonApplication.zorroHandler.post(new Runnable() {
							@Override
							public void run() {
								String cityName = CTopWnd.GetCityNameByPosition(msgBean.getPointX(),msgBean.getPointY());
								handler.sendMessage(handler.obtainMessage(HOTEL_LIST_NAME, cityName));

							}
						});
						hotel_list_checkin.setText(context.getString(R.string.sHotelCheckIn) + DateUtils.getHotelFilterStr(msgBean.getCheckIn()));
						hotel_list_checkout.setText(context.getString(R.string.sHotelCheckOut) + DateUtils.getHotelFilterStr(msgBean.getCheckOut()));
						break;
					// Other hotel types show the unsupported notice on received rows only.
					default:
						if(!chatMsg.isSend){
							noFunctionView.setVisibility(View.VISIBLE);
							noFunctionTripTv.setText(R.string.sMsgNotSupport);
						}
				}
			}catch (Exception e){

			}

		}

		/**
		 * The content holds one of two app keys that pick the icon and name; any other content
		 * shows the card with the icon and name left as they were.
		 */
		private void handlerShareApp(BaseChatMsgBean chatMsg) {
			share_app_view.setVisibility(View.VISIBLE);
			switch (chatMsg.content){
				case "Boobuz_Map":
					ImageLoader.loadDrawable(app_icon,R.drawable.icon_map_share);
					app_name.setText(R.string.sBoobuzMap);
					break;
				case "Boobuz_Trip":
					ImageLoader.loadDrawable(app_icon,R.drawable.icon_booking_share);
					app_name.setText(R.string.sBoobuzTrip);
					break;
			}
		}

		/**
		 * Builds the add-friend notice: the base text with expressions drawn at 0.5 scale, then a
		 * space and the permission text. The clickable span covers the whole text and opens the
		 * sender's contact page; the blue colour covers only the appended part. Example: a 20-char
		 * base and 12-char tail give a click span 0..32 and a colour span 20..32.
		 */
		private CharSequence addFriendMsg(final BaseChatMsgBean chatMsg) {
			SpannableString spannableString = NewExpressionUtil.getText(context, SynoriaApplication.getInstance().getString(R.string.sStartChatWithNewFriend),0.5f);
			SpannableStringBuilder htmlContent = new SpannableStringBuilder(spannableString,0,spannableString.length());
			htmlContent.append(" "+context.getString(R.string.sContactPermission));
			htmlContent.setSpan(new MyClickableSpan(){
				@Override
				public void onClick(View widget) {
					Debuglog.i("-----addfriend: ","  跳转到设置页面  设置权限");
					ContactLogic.getInstance().jump2contactInfoPage(context,chatMsg.fromId,chatMsg.getNickName(),chatMsg.getImage(),0,4);
				}
			},0,htmlContent.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
			htmlContent.setSpan(new ForegroundColorSpan(Color.parseColor("#0000ff")), spannableString.length(), htmlContent.length() , Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			return htmlContent;
		}
		/**
		 * Keeps link-styled text free of underline, bold and shadow, so only the
		 * ForegroundColorSpan sets how the link looks.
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
		 * Sent rows keep their reset look; only received rows show the unsupported notice.
		 */
		private void handlerNoFunctionality(BaseChatMsgBean bean) {
			if(!bean.isSend){
				noFunctionView.setVisibility(View.VISIBLE);
				noFunctionTripTv.setText(R.string.sMsgNotSupport);
			}
		}

		/**
		 * Sizes the image bubble from the content's pixel size. The base is half the screen's
		 * width in portrait, or half its height in landscape. The longer side takes the base, the
		 * other scales. Example: base 540, image 1200x800 gives 540x360. Tools.isLongImage then
		 * clamps: status 1 raises width to 85% and height to 35% of base, status 2 the reverse;
		 * 540x60 becomes 540x189.
		 */
		private void showImageView(int imgWidth, int imgHeight) {
			int screenWidth;
			if(context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE){
				screenWidth = Tools.getScreenHeight(context)/2;
			}else{
				screenWidth = Tools.getScreenWidth(context)/2;
			}
			int showWidth;
			int showHeight;
			// Ratio math uses doubles and truncates to int only at the end.
			if(imgWidth>imgHeight){
				showWidth = screenWidth;
				showHeight = (int) ( ((screenWidth/(imgWidth*1.0))*imgHeight ));
			}else if(imgWidth == imgHeight){
				showHeight = showWidth = screenWidth;
			}else {
				showHeight = screenWidth;
				showWidth = (int) (( (screenWidth/(imgHeight*1.0))*imgWidth ));
			}
			int status = Tools.isLongImage(showWidth, showHeight);
			if(status == 1){
				int minLimit = (int) (screenWidth*0.35f);
				int maxLimit  = (int) (screenWidth*0.85f);
				if(showWidth<maxLimit){
					showWidth = maxLimit;
				}
				if(showHeight<minLimit){
					showHeight = minLimit;
				}
			}else if(status == 2) {
				int minLimit  = (int) (screenWidth*0.35f);
				int maxLimit  = (int) (screenWidth*0.85f);
				if(showWidth<minLimit){
					showWidth = minLimit;
				}
				if(showHeight<maxLimit){
					showHeight = maxLimit;
				}
			}
			// Writes into the existing FrameLayout params, so the bubble must sit in a
			// FrameLayout; then resets the placeholder so an old bitmap is not stretched to the
			// new size.
			FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) imgView.getLayoutParams();
			layoutParams.width = showWidth;
			layoutParams.height = showHeight;
			imgView.setLayoutParams(layoutParams);
			imgView.setImageResource(R.drawable.bg);
		}

		/**
		 * Same fitting as showImageView for the video first frame, without the long-image clamps,
		 * applied to its RelativeLayout container.
		 */
		private void showVideoView(int imgWidth, int imgHeight) {
			int screenWidth;
			if(context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE){
				screenWidth = Tools.getScreenHeight(context)/2;
			}else{
				screenWidth = Tools.getScreenWidth(context)/2;
			}
			int showWidth;
			int showHeight;
			if(imgWidth>imgHeight){
				showWidth = screenWidth;
				showHeight = (int) ( ((screenWidth/(imgWidth*1.0))*imgHeight ));
			}else if(imgWidth == imgHeight){
				showHeight = showWidth = screenWidth;
			}else {
				showHeight = screenWidth;
				showWidth = (int) (( (screenWidth/(imgHeight*1.0))*imgWidth ));
			}

			RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) rl_first_frame.getLayoutParams();
			layoutParams.width = showWidth;
			layoutParams.height = showHeight;
			rl_first_frame.setLayoutParams(layoutParams);
			img_first_frame.setImageResource(R.drawable.bg);
		}

		/**
		 * Voice bubble: content duration is in milliseconds and is cut to whole seconds, e.g. 4700
		 * ms shows 4". Width comes from CommonTools.getVoiceShowWidth with the screen width, 120
		 * and the seconds. Received rows show an unread dot while voiceReaded is 0.
		 */
		private void showVoiceView(BaseChatMsgBean chatMsg) {
			try{
				JSONObject jsonObject2 = new JSONObject(chatMsg.content);
				String duration = jsonObject2.getString("duration");
				long voiceDuration = Long.parseLong(duration);
				RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) voiceView.getLayoutParams();

				int second = (int) (voiceDuration/1000);
				layoutParams.width = CommonTools.getVoiceShowWidth(Tools.getScreenWidth(context),
						120,second);
				voiceView.setLayoutParams(layoutParams);

				soundView.setText(""+second);
				soundView.append("\"");
				if(!chatMsg.isSend){
					if(chatMsg.voiceReaded == 0){
						img_unread.setVisibility(View.VISIBLE);
					}else if (chatMsg.voiceReaded == 1){
						img_unread.setVisibility(View.INVISIBLE);
					}
				}
				// For voice, downLoadMode 0 means downloaded, 1 failed and 2 downloading, the
				// values downLoadVoice writes; this differs from file messages.
				if(!chatMsg.isSend){
					switch (chatMsg.downLoadMode) {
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
		 * Builds a fresh options dialog for the long-pressed message and decides which options
		 * show. Forward needs a sent-OK or received message; save and media share need a local
		 * file from isShowSaveView; translate only for plain text without the gif marker; recall
		 * only for own messages and enabled once sent. The callback then handles the chosen
		 * option.
		 */
		private void showChatDialog(final int position, final BaseChatMsgBean chatBean, final View view) {
			chatMsgDialog = new ImChatMsgDialog(context,chatBean.type);
			if(chatMsgDialog.isShowing()){
				chatMsgDialog.dismiss();
			}
			chatMsgDialog.isShowForwardView(chatBean.sendStatus == 1  || !chatBean.isSend );
			// Non-null only when a local or cached file backs the message; the save, share and
			// forward options use this path.
			final String imgPath = isShowSaveView(chatBean);
			chatMsgDialog.isShowSaveView(imgPath != null);
			if(chatBean.type == 1){
				if(chatBean.content != null && !chatBean.content.contains("[/g")){
					chatMsgDialog.showTranslateView(chatBean);
				}
			}
			if(chatBean.isSend){
				if(chatBean.sendStatus == 1){
					chatMsgDialog.showRecallView(true);
				}else {
					chatMsgDialog.showRecallView(false);
				}
			}
			// Call records (6 and 7) hide copy, forward, recall, translate and save.
			if(chatBean.type == 6 || chatBean.type == 7){
				chatMsgDialog.setGoneView(com.synoria.worldlist.R.id.copy_view,com.synoria.worldlist.R.id.forward_view,com.synoria.worldlist.R.id.recall_view,com.synoria.worldlist.R.id.translate_view,com.synoria.worldlist.R.id.save_view);
			}
			if(1 == chatBean.type){
				chatMsgDialog.showShareView(true);
			}else if(8 == chatBean.type) {
				chatMsgDialog.showShareView(true);
			} else {
				if (chatBean.type == 2
						|| chatBean.type == 3) {
					chatMsgDialog.showShareView(imgPath != null);
				}else {
					chatMsgDialog.showShareView(false);
				}
			}
			chatMsgDialog.showDelDialog(new ImChatMsgDialog.ChatDialogCallback() {
				@SuppressLint("StaticFieldLeak")
				@Override
				public void onClickBack(int viewId) {
					 // Delete: the history delete call's callbacks are empty, and for images and
					 // videos the S3 upload with the stored id is cancelled. Afterwards a message
					 // broadcast with operation_type 2 and a session broadcast are sent so
					 // receivers can drop the row. The string passed to execute is ignored by
					 // doInBackground.
					 if(viewId == com.synoria.worldlist.R.id.del_view){
						DialogShowLogic.showDialog(context,context.getString(R.string.loading),true);
						new AsyncTask<String, Void,Boolean >(){
							@Override
							protected Boolean doInBackground(String... params) {
								BaseChatMsgBeanUtil.getInstance().delHistoryRecord(chatBean.clientid, chatBean.id, new ChatHttpImp.ChatCallback() {
									@Override
									public void onSuccess(Object object, boolean success) {

									}

									@Override
									public void onFailure(Exception e, String strMsg) {

									}
								});
								if(chatBean.type == 2 || chatBean.type == 3){
									if(!TextUtils.isEmpty(chatBean.s3Id)) {
										CommonAmazonS3Util.cancelUploadByObserverId(Integer.parseInt(chatBean.s3Id));
									}
								}
								return true;
							}

							@Override
							protected void onPostExecute(Boolean aBoolean) {
								super.onPostExecute(aBoolean);
								Intent intent = new Intent();
								intent.putExtra("isSetSelected", false);
								intent.putExtra("chatMsgBean",chatBean);
								intent.putExtra("operation_type", 2);
								intent.setAction("db.chat.action.msg");
								SynoriaApplication.getInstance().sendBroadcast(intent);
								Intent sessionIntent = new Intent();
								sessionIntent.setAction("db.chat.action.session");
								SynoriaApplication.getInstance().sendBroadcast(sessionIntent);
								DialogShowLogic.dimissDialog();
							}
						}.execute("hkjshk");
						chatMsgDialog.dismiss();
					}else if(viewId == com.synoria.worldlist.R.id.delete_all_view){
						new AlertDialog.Builder(context)
								.setMessage(context.getString(R.string.sConfirmToDelete))
								.setPositiveButton(context.getString(R.string.sYes), new DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface dialog, int which) {
										new Thread(new Runnable() {
											@Override
											public void run() {
												if(chatBean.ctype == 1){
													BaseSessionUtil.getInstance().delConversion(chatBean.fromId,chatBean.ctype,null);
												}else if (chatBean.ctype == 2 || chatBean.ctype == 3){
													BaseSessionUtil.getInstance().delConversion(chatBean.toId,chatBean.ctype,null);
												}
											}
										}).start();
										dialog.dismiss();
									}
								}).setNegativeButton(context.getString(R.string.sNo), new DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface dialog, int which) {
										dialog.dismiss();
									}
								}).create().show();
						chatMsgDialog.dismiss();
					}else if(viewId == com.synoria.worldlist.R.id.recall_view){
						DialogShowLogic.showDialog(context,context.getString(R.string.sChatRecalling),false);
						DialogShowLogic.dialog.setOnKeyListener(new DialogOnKeyListener());
						// Uses the server id, so only messages already sent and given an id can be
						// recalled.
						ChatHttpImp.revokeMessage(chatBean.id, new ChatHttpImp.ChatCallback() {
							@Override
							public void onSuccess(Object o, boolean success) {
								if(success){
									// On success the stored message is removed without a list
									// refresh. The row becomes a local placeholder at position
									// (type 11, sent), which renders as the "you recalled" text.
									Message msg = handler.obtainMessage();
									msg.what = RECALL;
									msg.obj = view;
									handler.sendMessage(msg);
									ImDb.delChatMsgByIdNoRefresh(chatBean.clientid);
									BaseChatMsgBean baseChatMsgBean = new BaseChatMsgBean();
									baseChatMsgBean.isSend = true;
									baseChatMsgBean.type = 11;
									mList.set(position,baseChatMsgBean);
									DialogShowLogic.dimissDialog();
								}else {
									DialogShowLogic.dimissDialog();
									Tools.showToast(R.string.sChatRecallFail);
								}
							}

							@Override
							public void onFailure(Exception e, String strMsg) {
								DialogShowLogic.dimissDialog();
								Tools.showToast(R.string.sChatRecallFail);
							}
						});
					}else if(viewId == R.id.cancel_view){
						chatMsgDialog.dismiss();
					}else if(viewId == com.synoria.worldlist.R.id.forward_view){
						// Types 1, 2, 3 and 8 go through the share helper with the found file
						// path; other types open the group picker with the message as forward
						// payload.
						if(chatBean.sendStatus == 1 || !chatBean.isSend){
							if(chatBean.type == 1 || chatBean.type == 2
									|| chatBean.type == 3 || chatBean.type == 8){
								BaseChatMsgBeanUtil.getInstance().shareChatMsgBean(context,imgPath,chatBean);
							}else{
								Intent intent = new Intent(context,ImCreateGroupActivity.class);
								intent.putExtra("bForward", true);
								intent.putExtra("forwardText", chatBean);
								context.startActivity(intent);
							}
						}
					}else if(viewId == com.synoria.worldlist.R.id.copy_view){
						ClipboardManager cmb = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
						cmb.setText(chatBean.content);
						Vibrator mVibrator = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
						mVibrator.vibrate(100l);
						Tools.showToast(R.string.sCopySuccess);
					}else if(viewId == com.synoria.worldlist.R.id.share_view){
						if(chatBean.type == 1){
							Tools.shareMsg(context, "", "", chatBean.content, null);
						}else if(chatBean.type == 2){
							if(imgPath.endsWith(".0")){
								try {
									JSONObject jsonObject = new JSONObject(chatBean.content);
									String originImgUrl = jsonObject.optString("imgUrl");
									originImgUrl = Tools.verifyUrl(originImgUrl);
									String fileName = originImgUrl.substring(originImgUrl.lastIndexOf("/") + 1);
									File file = new File(FileUtils.getDCIMPath(), fileName);
									com.synoria.worldlist.cityinfo.FileUtils.copyFile(new File(imgPath),file);
									Tools.shareMsg(context, "", "", "", file.getAbsolutePath());
								} catch (JSONException e) {
									e.printStackTrace();
								} catch (IOException e) {
									e.printStackTrace();
								}
							}else {
								Tools.shareMsg(context, "", "", "", imgPath);
							}
						}else if(chatBean.type == 3){
							Tools.shareVideo(context, "", "", "", imgPath);
						}else if(chatBean.type == 8){
							String nickname = null;
							String snapshotId = null;
							try {
								JSONObject jsonObject = new JSONObject(chatBean.content);
								nickname = jsonObject.optString("nickName");
								snapshotId = jsonObject.optString("snapshotId");
							} catch (JSONException e) {
								e.printStackTrace();
							}
							String shareText = Tools.formateString(R.string.sShareMomentLinkText,nickname+"");
							String link = "http://www.app.example/moment.html?i="+snapshotId+"&t=2";
							String text = shareText + " " + link;
							Tools.shareMsg(context, ((Activity)context).getTitle()+"", "", text, null);
						}else {
							Tools.shareMsg(context, "", "", "", imgPath);
						}
					}else if(viewId == com.synoria.worldlist.R.id.translate_view){
                        // Second press hides the translation and persists the flag, keeping any
                        // cached translatedText.
                        if(chatBean.isShowTranslatedText){
							chatBean.isShowTranslatedText = false;
							chatView.findViewById(com.synoria.worldlist.R.id.translate_view).setVisibility(View.GONE);
							ImDb.updateChatMsg2(chatBean);
						}else {
                        	chatView.findViewById(com.synoria.worldlist.R.id.translate_view).setVisibility(View.VISIBLE);
                        	TextView state_translate = (TextView) chatView.findViewById(com.synoria.worldlist.R.id.state_translate);
                        	// With no cached translation, the state line shows while a request
                        	// runs; the target language label comes from the app locale, matching
                        	// exactly "en", "zh_CN" or "fr_FR", and other locales pass the same
                        	// label as the source.
                        	if(TextUtils.isEmpty(chatBean.translatedText)) {
								state_translate.setVisibility(View.VISIBLE);
								Locale languageName = Tools.getAppLocale();
								String targetLan = "自动";
								if (languageName.toString().equals("en")) {
									targetLan = "英文";
								}
								if (languageName.toString().equals("zh_CN")) {
									targetLan = "中文";
								}
								if (languageName.toString().equals("fr_FR")) {
									targetLan = "法文";
								}
								YouDaoTranslate.translate(chatBean.content, "自动", targetLan, new YouDaoTranslateListener() {
									@Override
									public void translateSuccess(String result) {
										// The result is written into the row passed to
										// showChatDialog, which may have been rebound to another
										// message in the meantime.
										LinearLayout translateView = (LinearLayout) view.findViewById(com.synoria.worldlist.R.id.translate_view);
										translateView.setVisibility(View.VISIBLE);
										TextView txtMsgTranslate = (TextView) view.findViewById(com.synoria.worldlist.R.id.txt_msg_translate);
										TextView stateTranslate = (TextView) view.findViewById(com.synoria.worldlist.R.id.state_translate);

										// A non-null result is cached on the bean and persisted
										// with the shown flag, so a later redraw shows it without
										// a new request.
										if (result != null) {
											txtMsgTranslate.setVisibility(View.VISIBLE);
											stateTranslate.setVisibility(View.GONE);
											txtMsgTranslate.setText(result);
											chatBean.translatedText = result;
											chatBean.isShowTranslatedText = true;
											ImDb.updateChatMsg2(chatBean);
										} else {
											translateView.setVisibility(View.GONE);
											stateTranslate.setVisibility(View.GONE);
											Tools.showToast(R.string.sTranslateFail);
										}
									}

									@Override
									public void translateFailure() {
										Tools.showToast(R.string.sTranslateFail);
									}
								});
							}else{
                        		// Cached translation: shown straight away and the flag persisted,
                        		// with no request.
                        		TextView txtMsgTranslate = (TextView) chatView.findViewById(com.synoria.worldlist.R.id.txt_msg_translate);
								txtMsgTranslate.setVisibility(View.VISIBLE);
								state_translate.setVisibility(View.GONE);
								txtMsgTranslate.setText(chatBean.translatedText);
								chatBean.isShowTranslatedText = true;
								ImDb.updateChatMsg2(chatBean);
							}
                        }
                    }else if(viewId == com.synoria.worldlist.R.id.save_view){
						// Save copies the file to DCIM under the current time in milliseconds with
						// .jpg, .mp4 or .aac for types 2, 3 and 4; the success toast shows a fixed
						// folder path.
						File file = null;
						switch (chatBean.type) {
							case 2:
								file = new File(FileUtils.getDCIMPath(), System.currentTimeMillis() + ".jpg");
								break;
							case 3:
								file = new File(FileUtils.getDCIMPath(), System.currentTimeMillis() + ".mp4");
								break;
							case 4:
								file = new File(FileUtils.getDCIMPath(), System.currentTimeMillis() + ".aac");
								break;
						}
						if (FileUtils.saveImageOrVideo(new File(imgPath), file)) {
							Tools.showToast(String.format(SynoriaApplication.getInstance().getApplicationContext().getString(R.string.sSavedSusscess), "/storage/emulated/0/DCIM/boobuz"));
						}
						chatMsgDialog.dismiss();
					}

					// Every option ends by closing the dialog, including recall, whose progress
					// dialog stays up on its own.
					chatMsgDialog.dismiss();
				}
			});
		}
		/**
		 * Finds a local file for an image: for received messages the cached originimgUrl first,
		 * then the cached imgUrl; for sent ones, a cached imgUrl when the thumb path is a URL,
		 * else mediaNativePath if it is a file. Returns null when none is found.
		 */
		private String getImgPath(BaseChatMsgBean chatBean){
			String filePath = null;
			if(!chatBean.isSend){
				try {
					JSONObject jsonObject = new JSONObject(chatBean.content);
					String originImgUrl = "";
					if(jsonObject.has("originimgUrl")){
						originImgUrl = jsonObject.optString("originimgUrl");
					}
					if(!TextUtils.isEmpty(originImgUrl)){
						File file = bitmapUtils.getBitmapFileFromDiskCache(originImgUrl);
						if(Tools.isFile(file)){
							filePath = file.getAbsolutePath();
						}
					}
					if(TextUtils.isEmpty(filePath)) {
						String imgUrl = jsonObject.optString("imgUrl");
						File file = bitmapUtils.getBitmapFileFromDiskCache(imgUrl);
						if (Tools.isFile(file)) {
							filePath = file.getAbsolutePath();
						}
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}else {
				String mediaThumbNativePath = chatBean.mediaThumbNativePath;
				if(!TextUtils.isEmpty(mediaThumbNativePath)){
					if (mediaThumbNativePath.contains("http://")) {
						try {
							JSONObject jsonObject = new JSONObject(chatBean.content);
							String imgUrl = jsonObject.optString("imgUrl");
							File file = bitmapUtils.getBitmapFileFromDiskCache(imgUrl);
							if (Tools.isFile(file)) {
								filePath = file.getAbsolutePath();
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}else {
						File file = new File(chatBean.mediaNativePath);
						if(Tools.isFile(file)){
							filePath = file.getAbsolutePath();
						}
					}
				}else if(!TextUtils.isEmpty(chatBean.mediaNativePath)){
					File file = new File(chatBean.mediaNativePath);
					if(Tools.isFile(file)){
						filePath = file.getAbsolutePath();
					}
				}
			}
			return filePath;
		}
		/**
		 * Same search as getImgPath, but for type 3 it looks for the video file named by the last
		 * segment of videoUrl in the video directory, e.g. ".../v/abc.mp4" gives the directory
		 * plus "abc.mp4". The directory string is joined directly, so it needs a trailing
		 * separator. A non-null result turns on save and, for media, share.
		 */
		private String isShowSaveView(BaseChatMsgBean chatBean){
			String filePath = null;
			if(!chatBean.isSend){
				try {
					JSONObject jsonObject = new JSONObject(chatBean.content);
					String originImgUrl = "";
					if(jsonObject.has("originimgUrl")){
						originImgUrl = jsonObject.optString("originimgUrl");
					}
					if(!TextUtils.isEmpty(originImgUrl)){
						File file = bitmapUtils.getBitmapFileFromDiskCache(originImgUrl);
						if(Tools.isFile(file)){
							filePath = file.getAbsolutePath();
						}
					}
					if(TextUtils.isEmpty(filePath)) {
						if (chatBean.type == 3) {
							String videoUrl = jsonObject.optString("videoUrl");
							String videoName = Tools.getVideoPath(context) + videoUrl.substring(videoUrl.lastIndexOf("/") + 1);
							if (new File(videoName).exists()) {
								File file = new File(videoName);
								if (Tools.isFile(file)) {
									filePath = file.getAbsolutePath();
								}
							}
						}else {
							String imgUrl = jsonObject.optString("imgUrl");
							File file = bitmapUtils.getBitmapFileFromDiskCache(imgUrl);
							if (Tools.isFile(file)) {
								filePath = file.getAbsolutePath();
							}
						}
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}else {
				String mediaThumbNativePath = chatBean.mediaThumbNativePath;
				if(!TextUtils.isEmpty(mediaThumbNativePath)){
					if (mediaThumbNativePath.contains("http://")) {
						try {
							JSONObject jsonObject = new JSONObject(chatBean.content);
							if (chatBean.type == 3) {
								String videoUrl = jsonObject.optString("videoUrl");
								String videoName = Tools.getVideoPath(context) + videoUrl.substring(videoUrl.lastIndexOf("/") + 1);
								if (new File(videoName).exists()) {
									File file = new File(videoName);
									if (Tools.isFile(file)) {
										filePath = file.getAbsolutePath();
									}
								}
							}else {
								String imgUrl = jsonObject.optString("imgUrl");
								File file = bitmapUtils.getBitmapFileFromDiskCache(imgUrl);
								if (Tools.isFile(file)) {
									filePath = file.getAbsolutePath();
								}
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}else {
						File file = new File(chatBean.mediaNativePath);
						if(Tools.isFile(file)){
							filePath = file.getAbsolutePath();
						}
					}
				}else if(!TextUtils.isEmpty(chatBean.mediaNativePath)){
					File file = new File(chatBean.mediaNativePath);
					if(Tools.isFile(file)){
						filePath = file.getAbsolutePath();
					}
				}
			}
			return filePath;
		}
		/**
		 * Back closes the dialog; returning false leaves the key for normal handling as well.
		 */
		public class DialogOnKeyListener implements DialogInterface.OnKeyListener {

			@Override
			public boolean onKey(DialogInterface dialog, int keycode, KeyEvent event) {
				if (keycode == KeyEvent.KEYCODE_BACK) {
					dialog.dismiss();
				}
				return false;
			}
		}

		/**
		 * Ensures the voice file is local: the name is the URL's last "/" and everything after it,
		 * and File resolves it inside the voice directory. An existing file only has its path
		 * stored; otherwise the clip downloads, with mode 2 while running, 0 on success with the
		 * path saved, and 1 on failure with the partial file deleted. Parse errors are ignored
		 * silently.
		 */
		private void downLoadVoice(final BaseChatMsgBean chatMsg) {
			try {
				JSONObject jsonObject = new JSONObject(chatMsg.content);
				String voiceUrl = jsonObject.getString("voiceUrl");

				String fileName = voiceUrl.substring(voiceUrl.lastIndexOf("/"));
				final File file = new File(Tools.getVoicePath(context), fileName);
				if(Tools.isFile(file)){
					chatMsg.mediaNativePath = file.getAbsolutePath();
					ImDb.updateChatMsg2(chatMsg);
				}else{
					chatMsg.downLoadMode = 2;
					progressBar.setVisibility(View.VISIBLE);
					HttpUtils httpUtils = new HttpUtils();
					httpUtils.download(voiceUrl, file.getAbsolutePath(), true, true, new RequestCallBack<File>() {

						@Override
						public void onStart() {
						}

						@Override
						public void onLoading(long total, long current, boolean isUploading) {
						}

						@Override
						public void onSuccess(ResponseInfo<File> responseInfo) {
							chatMsg.downLoadMode = 0;
							progressBar.setVisibility(View.INVISIBLE);
							msgState.setVisibility(View.INVISIBLE);
							chatMsg.mediaNativePath = responseInfo.result.getPath();
							ImDb.updateChatMsg2(chatMsg);
						}

						@Override
						public void onFailure(HttpException error, String msg) {
							chatMsg.downLoadMode = 1;
							progressBar.setVisibility(View.INVISIBLE);
							Tools.deleteFile(file);
							msgState.setVisibility(View.VISIBLE);
						}
					});
				}
			} catch (JSONException e) {
			}
		}

		/**
		 * Video bubble: tags the video area with the client id so progress messages find the right
		 * row, sizes the frame, shows size and mm:ss duration, and loads the first frame. For sent
		 * videos the stored downLoadMode picks the overlay, and modes 0 and 3 start uploadvideo
		 * again on every bind, passing the stored s3Id.
		 */
		private void handlerVideo(final BaseChatMsgBean chatMsg) {
			progressBar.setVisibility(View.GONE);
			rl_chat_video.setTag(chatMsg.clientid);
			rl_chat_video.setVisibility(View.VISIBLE);

			String thumbUrl = "";
			String videoUrl = "";
			try {
				JSONObject jsonObject = new JSONObject(chatMsg.content);
				// videoSize and videoDuration are required; if either is missing the rest of the
				// block, including the thumbnail URL, is skipped.
				long size = jsonObject.getLong("videoSize");
				long duration = jsonObject.getLong("videoDuration");
				videoUrl = jsonObject.optString("videoUrl");

				if (jsonObject.has("width") && jsonObject.has("height")) {
					showVideoView(jsonObject.getInt("width"), jsonObject.getInt("height"));
				}

				videoSize.setText(UnitConvert.getVideoSize(size));
				videoDuration.setText(DateUtils.longToStr(duration, "mm:ss"));
				if(jsonObject.has("firstFrameThumbUrl")){
					thumbUrl = jsonObject.getString("firstFrameThumbUrl");
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
			if (!chatMsg.isSend) {
				img_play_video.setVisibility(View.VISIBLE);
				bitmapUtils.display(img_first_frame, thumbUrl);
			}else{
				// A local thumbnail file is preferred for sent videos; otherwise the remote first
				// frame is used.
				String mediaThumbNativePath = chatMsg.mediaThumbNativePath;
				if(!TextUtils.isEmpty(mediaThumbNativePath) && new File(mediaThumbNativePath).isFile() ){
					bitmapUtils.display(img_first_frame, mediaThumbNativePath);
				}else{
					bitmapUtils.display(img_first_frame, thumbUrl);
				}
				// already uploaded to a remote url while still marked as uploading
				if(!TextUtils.isEmpty(videoUrl) && videoUrl.contains("http") && chatMsg.downLoadMode == 3){
					chatMsg.downLoadMode = 1;
					ImDb.updateChatMsg2(chatMsg);
				}
				// For sent videos: 0 not yet uploaded, 1 done, 2 failed or cancelled, 3 uploading;
				// unknown values draw like done.
				switch (chatMsg.downLoadMode) {
					case 0:
						cancel_video.setVisibility(View.VISIBLE);
						img_play_video.setVisibility(View.GONE);
						img_fail_video.setVisibility(View.GONE);
						roundProgressBarFL.setVisibility(View.VISIBLE);
						cancel_video.setVisibility(View.VISIBLE);
						uploadvideo(this,chatMsg);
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
						roundProgressBar.setMax(chatMsg.max);
						roundProgressBar.setProgress(chatMsg.progress);
						uploadvideo(this,chatMsg);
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
		/**
		 * Handler codes for this holder; each must differ from the others and from RECALL for the
		 * switch to route correctly.
		 */
		private final int VIDEO_UPLOADING = 901;
		private final int VIDEO_UPLOAD_SUCCESS = 902;
		private final int VIDEO_UPLOAD_FAILURE = 903;
		private final int FILE_UPLOADING = 801;
		private final int FILE_UPLOAD_SUCCESS = 802;
		private final int FILE_UPLOAD_FAILURE = 803;
		private final int FILE_DOWNLOADING = 701;
		private final int FILE_DOWNLOAD_SUCCESS = 702;
		private final int FILE_DOWNLOAD_FAILURE = 703;
		private final int HOTEL_LIST_NAME = 704;

		/**
		 * Uploads the video through the S3 helper with the stored s3Id, marking mode 3 first. On
		 * COMPLETED a new thread uploads the thumbnail synchronously and sends the video message
		 * with both URLs: success sets mode 1 and sendStatus 1 and takes the server's content and
		 * id; failure sets mode 2 and sendStatus 0. FAILED and CANCELED set mode 2;
		 * WAITING_FOR_NETWORK keeps 3 with no UI message.
		 */
		public void uploadvideo(final ViewHolder viewHolder, final BaseChatMsgBean chatMsg) {
			Debuglog.i("videostate","download="+chatMsg.downLoadMode);
			Debuglog.i("videostate","msgid="+chatMsg.clientid+"download="+chatMsg.downLoadMode);
			// The same index is reused after the upload starts to store the observer id on the
			// list entry.
			int index = mList.indexOf(chatMsg);
			chatMsg.downLoadMode = 3;
			mList.get(index).downLoadMode = 3;
			ImDb.updateChatMsg2(chatMsg);
			File file = new File(chatMsg.mediaNativePath);
			String fileName = file.getName();
			// Extension runs from the last dot, e.g. "clip.mp4" gives ".mp4".
			String extension = fileName.substring(fileName.lastIndexOf("."),fileName.length());

			int s3Id = 0;
			String key2 = chatMsg.s3Id;
			if(!TextUtils.isEmpty(key2)){
				s3Id = Integer.parseInt(key2);
			}
			TransferObserver transferObserver = CommonAmazonS3Util.transferUtiluploadFile(SynoriaApplication.getInstance(),observerMap, chatMsg.clientid, s3Id, extension, "Videos_", file, "chat", SettingUtil.getInstance().getUserId(), new CommonAmazonS3Util.MyTransferListener() {
				@Override
				public void onStateChanged(int id, TransferState state, boolean isDomestic, String key) {
					if (state.equals(TransferState.COMPLETED)) {
						Debuglog.i("uploadvideo","COMPLETED messid="+chatMsg.clientid);
						String videoUrl;
						if (isDomestic) {
							videoUrl = "http://resource.files.example/"+key;
						}else{
							videoUrl = "http://resourceeu.files.example/"+key;
						}
						final String finalVideoUrl = videoUrl;
						new Thread(new Runnable() {
							@Override
							public void run() {
								File videoThumbnail = new File(chatMsg.mediaThumbNativePath);
								// The thumbnail upload blocks this thread and returns its URL for
								// the video message.
								String thumbUrl = CommonAmazonS3Util.uploadFile(SynoriaApplication.getInstance(),videoThumbnail, "chat", SettingUtil.getInstance().getUserId());
								BaseChatMsgBeanUtil.getInstance().sendMsgVideo(chatMsg,thumbUrl, finalVideoUrl, new BaseChatMsgBeanUtil.SendMsgCallback() {
									@Override
									public void onSuccess(String content,String msgId) {
										Debuglog.i("videostate","msgid="+chatMsg.clientid+"download success=1");
										int index = mList.indexOf(chatMsg);
										chatMsg.downLoadMode = 1;
										mList.get(index).downLoadMode = 1;
										Message message = new Message();
										message.what = VIDEO_UPLOAD_SUCCESS;
										Bundle bundle = new Bundle();
										bundle.putSerializable("ViewHolder", viewHolder);
										bundle.putString("messageId", chatMsg.clientid);
										message.setData(bundle);
										handler.sendMessage(message);
										chatMsg.content =  content;
										chatMsg.id = msgId;
										chatMsg.sendStatus = 1;
										ImDb.updateChatMsg(chatMsg);
									}

									@Override
									public void onFailed(Object returnObject) {
										int index = mList.indexOf(chatMsg);
										chatMsg.downLoadMode = 2;
										mList.get(index).downLoadMode = 2;
										ImDb.updateChatMsg2(chatMsg);
										Message message = new Message();
										message.what = VIDEO_UPLOAD_FAILURE;
										Bundle bundle = new Bundle();
										bundle.putString("messageId", chatMsg.clientid);
										bundle.putSerializable("ViewHolder", viewHolder);
										message.setData(bundle);
										handler.sendMessage(message);
										chatMsg.sendStatus = 0;
										ImDb.updateChatMsg(chatMsg);
									}

									// Errors 11 and 12 set sendStatus 2; other codes change
									// nothing.
									@Override
									public void onError(int error) {
										if(error == 12 || error == 11){
											chatMsg.sendStatus = 2;
											ImDb.updateChatMsg(chatMsg);
										}
									}
								});
							}
						}).start();
					}else if(state.equals(TransferState.FAILED)){
						int index = mList.indexOf(chatMsg);
						chatMsg.downLoadMode = 2;
						mList.get(index).downLoadMode = 2;
						ImDb.updateChatMsg2(chatMsg);
						Message message = new Message();
						message.what = VIDEO_UPLOAD_FAILURE;
						Bundle bundle = new Bundle();
						bundle.putString("messageId", chatMsg.clientid);
						bundle.putSerializable("ViewHolder", viewHolder);
						message.setData(bundle);
						handler.sendMessage(message);
					}else if(state.equals(TransferState.CANCELED)){
						int index = mList.indexOf(chatMsg);
						chatMsg.downLoadMode = 2;
						mList.get(index).downLoadMode = 2;
						Message message = new Message();
						message.what = VIDEO_UPLOAD_FAILURE;
						Bundle bundle = new Bundle();
						bundle.putSerializable("ViewHolder", viewHolder);
						bundle.putString("messageId", chatMsg.clientid);
						message.setData(bundle);
						handler.sendMessage(message);
						ImDb.updateChatMsg2(chatMsg);
					}else if(state.equals(TransferState.WAITING_FOR_NETWORK)){
						// Waiting for network keeps the in-progress mode, so the next bind
						// restarts the upload rather than showing failure.
						int index = mList.indexOf(chatMsg);
						chatMsg.downLoadMode = 3;
						mList.get(index).downLoadMode = 3;
						ImDb.updateChatMsg2(chatMsg);
					}
				}

				// Every progress tick writes progress and max to ImDb and posts VIDEO_UPLOADING;
				// sizes are cut to int.
				@Override
				public void onProgressChanged(int id, long current, long total) {
					Debuglog.i("uploadvideo","onProgressChanged total="+total+",curr="+current);
					chatMsg.progress = (int)current;
					chatMsg.max = (int)total;
					ImDb.updateChatMsg2(chatMsg);
					Message message = new Message();
					message.what = VIDEO_UPLOADING;
					Bundle bundle = new Bundle();
					bundle.putSerializable("ViewHolder", viewHolder);
					bundle.putString("messageId", chatMsg.clientid);
					bundle.putInt("max", chatMsg.max);
					bundle.putInt("progress", chatMsg.progress);
					message.setData(bundle);
					handler.sendMessage(message);
				}

				@Override
				public void onError(int id, Exception ex) {

				}

				@Override
				public void onStateChanged(int id, TransferState state, boolean isDomestic, Map<String, String> map, String key) {

				}
			});
			// The observer id is kept as a string in s3Id so cancel_video and delete can reach
			// this transfer.
			Debuglog.i("uploadvideo","bean.setBak6="+transferObserver.getId());
			String bak6 = "" + transferObserver.getId();
			chatMsg.s3Id = bak6;
			mList.get(index).s3Id = bak6;
			ImDb.updateChatMsg2(chatMsg);
		}

		/**
		 * Share card: the content's type picks title, subtitle and which of the three image views
		 * shows. Point and position cards use the plain image, the user card and group use the
		 * round one, and snapshot, travel book and trip load a picture or fall back to a theme or
		 * type icon. An unknown type on a received row swaps the card for the unsupported notice.
		 */
		private void handlerShareMsg(final BaseChatMsgBean bean) {
			share_msg.setVisibility(View.VISIBLE);
			try {
				JSONObject jsonObject = new JSONObject(bean.content);
				String type = jsonObject.getString("type");
				if(type.equals("msg_type_poi")) {
					String name = jsonObject.optString("m_strSimpleName");
					String adress = jsonObject.optString("address");
					share_title.setText(TextUtils.isEmpty(name)?"":name);
					share_content.setText(TextUtils.isEmpty(adress)?"":adress);
					share_group_img.setVisibility(View.GONE);
					share_normal_img.setVisibility(View.VISIBLE);
					share_circle_img.setVisibility(View.GONE);
					ChatUtils.setPoiIcon(context,share_normal_img,jsonObject);
				}else if(type.equals("msg_type_position")) {
					String name = jsonObject.optString("m_strSimpleName");
					String adress = jsonObject.optString("address");
					share_title.setText(TextUtils.isEmpty(name)?"":name);
					share_content.setText(TextUtils.isEmpty(adress)?"":adress);
					share_group_img.setVisibility(View.GONE);
					share_normal_img.setVisibility(View.VISIBLE);
					share_circle_img.setVisibility(View.GONE);
					ChatUtils.setTypeIcon(context,802, share_normal_img);
				}else if(type.equals("msg_type_boobuz")) {
					// User card: missing nickname or avatar are filled from the content's userId
					// through the user-info lookup.
					String nickName = jsonObject.optString("nickName");
					String adress = jsonObject.optString("address");
					share_title.setText(TextUtils.isEmpty(nickName)?"":nickName);
					share_content.setText(TextUtils.isEmpty(adress)?"":adress);
					share_group_img.setVisibility(View.GONE);
					share_normal_img.setVisibility(View.GONE);
					share_circle_img.setVisibility(View.VISIBLE);
					share_circle_img.setBorderColor(context.getResources().getColor(R.color.gray_night));
					String userAvatar = jsonObject.optString("userAvatar");
					if(!TextUtils.isEmpty(userAvatar)){
						bitmapUtils.display(share_circle_img,userAvatar);
					}

					if(TextUtils.isEmpty(nickName) || TextUtils.isEmpty(userAvatar)){
						long userId = jsonObject.optLong("userId");
						CallToMainThreadUtil.fillUserInfo(context,userId,share_title,share_circle_img,null);
					}
				}else if(type.equals("msg_type_group")) {
					// Group card: roomName, or the default group name when empty; the round view
					// shows roomImg.
					String name = jsonObject.optString("roomName","");
					long roomId = jsonObject.optLong("roomId",0);
					if(!TextUtils.isEmpty(name)){
						share_title.setText(name);
					}else {
						share_title.setText(context.getString(R.string.sDefaultGroupName));
					}
					share_normal_img.setVisibility(View.INVISIBLE);
					share_circle_img.setVisibility(View.VISIBLE);
					share_group_img.setVisibility(View.INVISIBLE);
					String roomImg = jsonObject.optString("roomImg");
					bitmapUtils.display(share_circle_img,roomImg);
				}else if(type.equals("msg_type_snap")){
					// Snapshot card: photoString draws the picture; without it a type icon is
					// used.
					String name = jsonObject.optString("m_strSimpleName");
					String adress = jsonObject.optString("address");
					if(!TextUtils.isEmpty(name)){
						share_title.setText(name);
					}else {
						share_title.setText(R.string.sMoments);
					}
					share_content.setText(TextUtils.isEmpty(adress)?"":adress);
					share_group_img.setVisibility(View.GONE);
					share_normal_img.setVisibility(View.VISIBLE);
					share_circle_img.setVisibility(View.GONE);
					String photoString = jsonObject.optString("photoString");
					if(TextUtils.isEmpty(photoString)){
						ChatUtils.setTypeIcon(context,174,share_normal_img);
					}else {
						Tools.setImageViewBitmap(context,share_normal_img, photoString);
					}
				}else if(type.equals("msg_type_travelbook")){
					// Travel book card: a relative path builds the thumbnail URL, otherwise a
					// theme drawable is used.
					String travelBookName = jsonObject.optString("travelBookName","");
					String travelBookContent = jsonObject.optString("travelBookContent","");
					if(!TextUtils.isEmpty(travelBookName)){
						share_title.setText(travelBookName);
					}else {
						share_title.setText(context.getString(R.string.sTravelBook));
					}
					share_content.setText(TextUtils.isEmpty(travelBookContent)?"":travelBookContent);
					share_group_img.setVisibility(View.GONE);
					share_normal_img.setVisibility(View.VISIBLE);
					share_circle_img.setVisibility(View.GONE);
					long photoId = jsonObject.optLong("m_poiId");
					String onlineRelativePath = jsonObject.optString("m_sOnlineRelativePath","");
					if (!TextUtils.isEmpty(onlineRelativePath)) {
						// The relative path's last character is swapped for "s/", e.g. "img/ab/"
						// becomes "img/abs/", then joined with the photo id by
						// Tools.getOnlinePicUrl.
						String thumbBaseUrl = onlineRelativePath.substring(0, onlineRelativePath.length() - 1) + "s/";
						String onlinePicUrl =  Tools.getOnlinePicUrl(thumbBaseUrl, "" + photoId, false);
						Tools.setImageViewBitmap(context, share_normal_img, onlinePicUrl);
					}else {
						TypedArray typedArray = ThemeChangeLogic.getViewTyped((Activity) context);
						Drawable drawable = typedArray.getDrawable(352);
						share_normal_img.setImageDrawable(drawable);
						typedArray.recycle();
					}
				}else if(type.equals("msg_type_trip")){
					// Trip card: same thumbnail URL rule, loaded with a callback so a failure
					// falls back to a theme drawable.
					String tripName = jsonObject.optString("tripName");
					String tripContent = jsonObject.optString("tripContent");
					if(!TextUtils.isEmpty(tripName)){
						share_title.setText(tripName);
					}else {
						share_title.setText(context.getString(R.string.sTrip));
					}
					share_content.setText(TextUtils.isEmpty(tripContent)?"":tripContent);
					share_group_img.setVisibility(View.GONE);
					share_normal_img.setVisibility(View.VISIBLE);
					share_circle_img.setVisibility(View.GONE);
					long photoId = jsonObject.optLong("photoId");
					String onlineRelativePath = jsonObject.optString("m_sOnlineRelativePath");
					if (!TextUtils.isEmpty(onlineRelativePath)) {
						String thumbBaseUrl = onlineRelativePath.substring(0, onlineRelativePath.length() - 1) + "s/";
						String onlinePicUrl =  Tools.getOnlinePicUrl(thumbBaseUrl, "" + photoId, false);
						bitmapUtils.display(share_normal_img, onlinePicUrl, new BitmapLoadCallBack<ImageView>() {
							@Override
							public void onLoadCompleted(ImageView imageView, String s, Bitmap bitmap, BitmapDisplayConfig bitmapDisplayConfig, BitmapLoadFrom bitmapLoadFrom) {
								if (bitmap != null) {
									imageView.setVisibility(View.GONE);
									share_normal_img.setVisibility(View.VISIBLE);
									share_normal_img.setImageBitmap(bitmap);
								}
							}

							@Override
							public void onLoadFailed(ImageView imageView, String s, Drawable drawable) {
								TypedArray typedArray = ThemeChangeLogic.getViewTyped((Activity) context);
								imageView.setImageDrawable(typedArray.getDrawable(221));
								typedArray.recycle();
							}
						});
					}else {
						TypedArray typedArray = ThemeChangeLogic.getViewTyped((Activity) context);
						Drawable drawable = typedArray.getDrawable(221);
						share_normal_img.setImageDrawable(drawable);
						typedArray.recycle();
					}
				}else {
					// Sent rows with an unknown type keep the card with whatever the recycled row
					// showed.
					if(!bean.isSend) {
						share_msg.setVisibility(View.GONE);
						noFunctionView.setVisibility(View.VISIBLE);
						noFunctionTripTv.setText(R.string.sMsgNotSupport);
					}
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}

		/**
		 * Voice call record: a non-empty callDuration shows the duration; otherwise connState
		 * "failed" shows a connection failure, and the rest are cancel texts picked by voiptype,
		 * where "0" means cancelled by caller and, for sent records only, "outTime" means not
		 * answered.
		 */
		private void handlerCallRecord(BaseChatMsgBean chatMsg) {
			callView.setVisibility(View.VISIBLE);
			if (!chatMsg.isSend) {
				callImg.setImageResource(com.synoria.worldlist.R.drawable.icon_chat_send_receive_voice_call);
			}else{
				callImg.setImageResource(com.synoria.worldlist.R.drawable.icon_chat_send_voice);
			}
			JSONObject jsonObject = null;
			try {
				jsonObject = new JSONObject(chatMsg.content);
			} catch (JSONException e) {
				e.printStackTrace();
			}
			String duration = jsonObject.optString("callDuration", "");
			if(TextUtils.isEmpty(duration)){
				String connState = jsonObject.optString("connState", "");
				if("failed".equals(connState)){
					callTv.setText(R.string.sChatConnectFail);
				}else {
					if(!chatMsg.isSend){
						if("0".equals(chatMsg.voiptype)){
							callTv.setText(R.string.sChatCancelledByCaller);
						}else {
							callTv.setText(R.string.sCanceled);
						}
					}else{
						if("0".equals(chatMsg.voiptype)){
							callTv.setText(R.string.sChatCancelledByCaller);
						}else if("outTime".equals(chatMsg.voiptype)){
							callTv.setText(R.string.sChatNotAnswered);
						}else {
							callTv.setText(R.string.sCanceled);
						}
					}
				}
			}else {
				callTv.setText(Tools.formateString(R.string.sChatDurationWithColon,duration));
			}
		}

		/**
		 * Video call record with the same text rules as handlerCallRecord; only the icons differ.
		 */
		private void handlerVideoCallRecord(BaseChatMsgBean chatMsg) {
			callView.setVisibility(View.VISIBLE);
			if (!chatMsg.isSend) {
				callImg.setImageResource(com.synoria.worldlist.R.drawable.icon_chat_receive_video);
			}else{
				callImg.setImageResource(com.synoria.worldlist.R.drawable.icon_chat_send_video);
			}
			String contentBack = chatMsg.content;
			JSONObject jsonObject = null;
			try {
				jsonObject = new JSONObject(contentBack);
			} catch (JSONException e) {
				e.printStackTrace();
			}
			String duration = jsonObject.optString("callDuration", "");
			if(TextUtils.isEmpty(duration)){
				String connState = jsonObject.optString("connState", "");
				if("failed".equals(connState)){
					callTv.setText(R.string.sChatConnectFail);
				}else {
					if(!chatMsg.isSend){
						if("0".equals(chatMsg.voiptype)){
							callTv.setText(R.string.sChatCancelledByCaller);
						}else {
							callTv.setText(R.string.sCanceled);
						}
					}else{
						if("0".equals(chatMsg.voiptype)){
							callTv.setText(R.string.sChatCancelledByCaller);
						}else if("outTime".equals(chatMsg.voiptype)){
							callTv.setText(R.string.sChatNotAnswered);
						}else {
							callTv.setText(R.string.sCanceled);
						}
					}
				}
			}else {
				callTv.setText(Tools.formateString(R.string.sChatDurationWithColon,duration));
			}
		}

		/**
		 * Text bubble. Content containing "[/g" is drawn as an animated sticker: the resource name
		 * is the text from index 2 up to the first "]", e.g. "[/gsmile]" gives "gsmile", looked up
		 * by reflection on the raw resources class. A missing name is caught and leaves the
		 * sticker view empty. Other text gets expression spans, a no-underline span over it all,
		 * then link handling.
		 */
		private void handlerText(BaseChatMsgBean chatMsg) {
			text_view.setVisibility(View.VISIBLE);
			if(chatMsg.content != null && chatMsg.content.contains("[/g")){
				myGifView.setVisibility(View.VISIBLE);
				text_view.setVisibility(View.GONE);
				int resId;
				try {
					Class<?> raw = com.synoria.worldlist.R.raw.class;
					Field field = raw.getDeclaredField(chatMsg.content.substring(2, chatMsg.content.indexOf("]")));
					Object value = field.get(null);
					resId = Integer.parseInt(value.toString());
					myGifView.setMovieResource(resId);
					//跳转到查看大图
					final int finalResId = resId;
					// Tapping the sticker opens it full screen by its resource id.
					myGifView.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							Intent intent = new Intent(context, ShowGifViewActivity.class);
							intent.putExtra("resId", finalResId);
							context.startActivity(intent);
						}
					});
				} catch (Exception e) {
					e.printStackTrace();
				}
			}else{
				if(chatMsg.content != null) {
					SpannableString spannableString = NewExpressionUtil.getText(context, chatMsg.content, 0.5f);
					txt_msg.setText(spannableString);
					// Applied before links are added, over the whole text as set so far.
					NoUnderLineSpan noUnderLineSpan = new NoUnderLineSpan();
					if (txt_msg.getText() instanceof Spannable) {
						Spannable message = (Spannable) txt_msg.getText();
						message.setSpan(noUnderLineSpan, 0, message.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
					}
					ChatUtils.interceptHyperLink(context, txt_msg);
					TextAutoLinkUtils.addLinks(txt_msg);

					// The translation area follows the stored flag, so a translated message stays
					// translated when its row is recycled or redrawn.
					if(chatMsg.isShowTranslatedText) {
						translate_view.setVisibility(View.VISIBLE);
						txt_msg_translate.setVisibility(View.VISIBLE);
						state_translate.setVisibility(View.GONE);
						txt_msg_translate.setText(chatMsg.translatedText);
					}else{
						translate_view.setVisibility(View.GONE);
						txt_msg_translate.setText("");
					}
				}
			}
		}

		private void handlerImg(final BaseChatMsgBean chatMsg){
			imgView.setVisibility(View.VISIBLE);
			Debuglog.i("uploadImage", "getView MSG_TYPE_IMG");
			try {
				JSONObject jsonObject = new JSONObject(chatMsg.content);
				if (jsonObject.has("width") && jsonObject.has("height")) {
					showImageView(jsonObject.getInt("width"), jsonObject.getInt("height"));
				}
			} catch (JSONException e1) {
				e1.printStackTrace();
			}
			String picPath = chatMsg.mediaNativePath;
			if(!TextUtils.isEmpty(picPath)){
				if (picPath.contains("http://")) {
					getOnlineImg(chatMsg);
				}else{
					// imgPath keeps the local path for rows drawn from disk.
					if(new File(chatMsg.mediaNativePath).exists()){
						bitmapUtils.display(imgView, chatMsg.mediaNativePath);
						imgPath = chatMsg.mediaNativePath;
					}else{
						getOnlineImg(chatMsg);
					}
				}
			}else{
				getOnlineImg(chatMsg);
			}
		}

		/**
		 * File bubble: tags fileView with the client id for progress matching and shows name and
		 * size from the content. For files, downLoadMode 0 means not yet transferred (received
		 * shows the download icon, sent starts the upload), 1 done, 2 failed and 3 in progress,
		 * with sent rows restarting the upload on each bind.
		 */
		private void handlerFile(final BaseChatMsgBean chatMsg) {
			progressBar.setVisibility(View.GONE);
			fileView.setTag(chatMsg.clientid);
			String fileName = "";
			long fileSize = 0;
			try {
				JSONObject jsonObject = new JSONObject(chatMsg.content);
				fileName = jsonObject.getString("fileName");
				fileSize = jsonObject.getLong("fileSize");
			} catch (JSONException e) {
				e.printStackTrace();
			}
			tv_fileName.setText(fileName);
			tv_fileSize.setText(UnitConvert.getVideoSize(fileSize));
			Debuglog.i("uploadFile","MSG_TYPE_FILE downloadMode="+chatMsg.downLoadMode+",messid="+chatMsg.clientid);
			switch (chatMsg.downLoadMode) {
				case 0:
					if(!chatMsg.isSend){
						msgState.setVisibility(View.VISIBLE);
						msgState.setImageResource(R.drawable.icon_downloaded);
					}else {
						uploadFile(this,chatMsg);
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
					file_progress_bar.setMax(chatMsg.max);
					file_progress_bar.setProgress(chatMsg.progress);
					if(chatMsg.isSend){
						uploadFile(this,chatMsg);
					}
					break;
			}
			fileView.setVisibility(View.VISIBLE);
		}

		/**
		 * Opens the options dialog for the bound message and sets upReturn so the release on
		 * txt_msg is consumed.
		 */
		@Override
		public boolean onLongClick(View v) {
			showChatDialog(chatPosition, chatmsgbean, chatView);
			upReturn = true;
			return true;
		}

		/**
		 * One handler for every tappable view in the row, told apart by view id.
		 */
		@Override
		public void onClick(View v) {
			int id = v.getId();
			// Avatar: a received call-center message opens the call-center contact page, another
			// received message opens the sender's page, and a sent one opens the current user's
			// page with the local avatar path.
			if (id == com.synoria.worldlist.R.id.circle_head) {
				if (!chatmsgbean.isSend) {
					if(chatmsgbean.ctype == 3){
						ContactLogic.getInstance().callcenterJump2contactInfoPage(context,chatmsgbean, 0);
					}else {
						ContactLogic.getInstance().jump2contactInfoPage(context, chatmsgbean.fromId, chatmsgbean.getNickName(), chatmsgbean.getImage(), 0);
					}
				} else {
					String usericon = FileUtils.getPath(SettingUtil.getInstance().getUserId(), context);
					ContactLogic.getInstance().jump2contactInfoPage(context, chatmsgbean.selfId, SettingUtil.getInstance().getUserNick(), usericon, 0);
				}
			} else if (id == com.synoria.worldlist.R.id.msg_state_layout) {
				// State icon: received rows retry or stop their download, sent rows resend or
				// pause their upload.
				if (!chatmsgbean.isSend) {
					acceptViewStateClick(chatmsgbean);
				} else {
					sendViewStateClick(chatmsgbean);
				}
			} else if (id == com.synoria.worldlist.R.id.text_view) {
				// Read-aloud when the chat is shown from navigation.
				if (ImChatAdapter.this.isFromNavi) {
					SynoriaApplication.m_topWnd.JavaSpeak(txt_msg.getText().toString(), 0);
				}else if(chatmsgbean.ctype == 3 && !chatmsgbean.isSend){
					// A received call-center message whose sender is not a member of this group
					// turns the tap into reply mode: the listener gets the sender and key, the
					// activity's reply bar shows, and its label fills from user info.
					GroupMemberBean groupMember = ImDb.getGroupMember(chatmsgbean.fromId, chatmsgbean.toId);
					if(groupMember == null){
						replyClickListener.reply(chatmsgbean.fromId,chatmsgbean.key);
						LinearLayout reply_view = (LinearLayout) ((Activity)context).findViewById(com.synoria.worldlist.R.id.reply_view);
						reply_view.setVisibility(View.VISIBLE);
						final TextView reply_to = (TextView) ((Activity)context).findViewById(com.synoria.worldlist.R.id.reply_to);
						CallToMainThreadUtil.fillUserInfo(context, chatmsgbean.fromId, null , null,new SetUserInfoCallBack() {
							@Override
							public void setUserInfo(String nickName, String imgUrl, long userId) {
								reply_to.setText(context.getString(R.string.sCallCenterReply,nickName));
							}
						});
					}else {
						// Any other text opens the full-text screen with the raw content.
						Intent txtIntent = new Intent(context, ShowChatTextActivity.class);
						txtIntent.putExtra("text", chatmsgbean.content);
						context.startActivity(txtIntent);
					}
				}else {
					Intent txtIntent = new Intent(context, ShowChatTextActivity.class);
					txtIntent.putExtra("text", chatmsgbean.content);
					context.startActivity(txtIntent);
				}
			} else if (id == com.synoria.worldlist.R.id.imgView) {
				// The gallery is rebuilt from the whole list, and the tapped image is found by
				// message key; if none matches, preview starts at 0.
				onLinePhoto.clear();
				setOnLinePhoto(mList);
				Intent intent = new Intent();
				int clickPos = 0;
				for(int i = 0;i<onLinePhoto.size();i++){
					PhotoInfo photoInfo = onLinePhoto.get(i);
					if(photoInfo.getMsgId() == chatmsgbean.key){
						clickPos = i;
						break;
					}
				}
				intent.putExtra("clickPos", clickPos);
				intent.putExtra("autoPlay", true);
				intent.putExtra("linePictures", (Serializable) onLinePhoto);
				intent.putExtra("from","chat");
				intent.setClass(context, ImgPreviewActivity.class);
				context.startActivity(intent);
			} else if (id == com.synoria.worldlist.R.id.img_first_frame) {
				playVideo(chatmsgbean);
			} else if (id == com.synoria.worldlist.R.id.img_play_video) {
				playVideo(chatmsgbean);
			} else if (id == com.synoria.worldlist.R.id.cancel_video) {
				// Cancels the stored S3 transfer through transferUtility, which must be ready by
				// now, then marks the video failed (2) so a tap on the fail icon restarts it.
				if(!TextUtils.isEmpty(chatmsgbean.s3Id)){
					transferUtility.cancel(Integer.parseInt(chatmsgbean.s3Id));
				}
				img_play_video.setVisibility(View.GONE);
				img_fail_video.setVisibility(View.VISIBLE);
				roundProgressBarFL.setVisibility(View.GONE);
				cancel_video.setVisibility(View.GONE);
				chatmsgbean.downLoadMode = 2;
				ImDb.updateChatMsg2(chatmsgbean);
			} else if (id == com.synoria.worldlist.R.id.share_msg) {
				// Share card tap routes by the content's type: user card to the contact page,
				// group to the join screen, travel book, trip, and everything else to the
				// point-of-interest view, built from SharePoiBean fields.
				try {
					JSONObject jsonObject = new JSONObject(chatmsgbean.content);
					SharePoiBean sharePoiBean = new SharePoiBean().getShareBean(chatmsgbean.content);
					String type = jsonObject.getString("type");
					if(type.equals("msg_type_boobuz")) {
						long userId = sharePoiBean.getUserId();
						List<Long> uidList = new LinkedList<Long>();
						uidList.add(userId);
						ContactLogic.jump2ContactInfopage(context, uidList, userId,null);
					}else if(type.equals("msg_type_group")){
						int ctype = jsonObject.optInt("ctype");
						long roomId = jsonObject.optLong("roomId");
						String roomName = jsonObject.optString("roomName");
						String roomImg = jsonObject.optString("roomImg");
						Intent intent1 = new Intent(context, ImScanCodeInGroupActivity.class);
						intent1.putExtra("ctype",ctype);
						intent1.putExtra("rid",roomId);
						intent1.putExtra("groupName",roomName);
						intent1.putExtra("image",roomImg);
						context.startActivity(intent1);
					}else if(type.equals("msg_type_travelbook")) {
						InfoBarItem itemInfo = new InfoBarItem();
						itemInfo.m_fx = sharePoiBean.getM_fx();
						itemInfo.m_fy = sharePoiBean.getM_fy();
						itemInfo.m_nPoiId = sharePoiBean.getTravelBookId();
						itemInfo.m_OrigPoitype = sharePoiBean.getM_poiType();
						itemInfo.m_strSimpleName = sharePoiBean.getTravelBookName();
						itemInfo.m_strResultText = sharePoiBean.getTravelBookContent();
						itemInfo.m_nSmallPicId = sharePoiBean.getOnlinePhotoId();
						itemInfo.m_sOnlineRelativePath = sharePoiBean.getM_sOnlineRelativePath();
						itemInfo.travelBookPoiIds = sharePoiBean.getTravelBookPoiIds();
						itemInfo.travelBookSubIds = sharePoiBean.getTravelBookSubIds();
						ChatUtils.jump2TravelBook(context,itemInfo);
					}else if(type.equals("msg_type_trip")){
						InfoBarItem itemInfo = new InfoBarItem();
						itemInfo.m_fx = sharePoiBean.getM_fx();
						itemInfo.m_fy = sharePoiBean.getM_fy();
						itemInfo.m_nPoiId = sharePoiBean.getTripId();
						itemInfo.m_OrigPoitype = jsonObject.optInt("m_poiType",0);
						itemInfo.m_strSimpleName = sharePoiBean.getTripName();
						itemInfo.m_strResultText = sharePoiBean.getTripContent();
						itemInfo.m_nSmallPicId = jsonObject.optLong("photoId");
						itemInfo.m_lTripId = sharePoiBean.getTripId();
						itemInfo.poiSequence = sharePoiBean.getPoiSequence();
						ChatUtils.jump2Trip(context,itemInfo);
					} else {
						InfoBarItem itemInfo = new InfoBarItem();
						itemInfo.m_fx = sharePoiBean.getM_fx();
						itemInfo.m_fy = sharePoiBean.getM_fy();
						itemInfo.m_nStaticLat = sharePoiBean.getM_nStaticLat();
						itemInfo.m_nStaticLng = sharePoiBean.getM_nStaticLng();
						itemInfo.m_sStaticName = sharePoiBean.getM_sStaticName();
						itemInfo.m_strSimpleName = sharePoiBean.getM_strSimpleName();
						itemInfo.m_strResultText = sharePoiBean.getM_strResultText();
						itemInfo.address = sharePoiBean.getAddress();
						itemInfo.m_OrigPoitype = sharePoiBean.getM_poiType();
						itemInfo.m_lBoobuzUserId = sharePoiBean.getUserId();
						itemInfo.nickName = sharePoiBean.getNickName();
						itemInfo.userAvatar = sharePoiBean.getUserAvatar();
						itemInfo.photoString = sharePoiBean.getPhotoString();
						itemInfo.snapShotId = sharePoiBean.getSnapshotId();
						itemInfo.poiAddress = sharePoiBean.getAddress();
						itemInfo.isLoadOnLineInfo = sharePoiBean.isOnlinePoi();
						itemInfo.m_sOnlineRelativePath = sharePoiBean.getM_sOnlineRelativePath();
						// When the bean's onlinePhotoId is 0 the content's photoId is used
						// instead.
						if(sharePoiBean.getOnlinePhotoId() != 0){
							itemInfo.m_nSmallPicId = sharePoiBean.getOnlinePhotoId();
						}else {
							itemInfo.m_nSmallPicId = jsonObject.optLong("photoId");
						}
						itemInfo.m_poiRecommendedType = sharePoiBean.getM_poiRecomType();
						itemInfo.m_poiSponsorType = sharePoiBean.getM_poiSponsorType();
						ChatUtils.jump2Poi(context, itemInfo);
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			} else if (id == com.synoria.worldlist.R.id.real_time_loc_start) {
				// Only received start bubbles react, and only when no live location share is
				// running (realTimeLocId is 0).
				if (!chatmsgbean.isSend) {
					long realTimeLocId = SynoriaApplication.realTimeLocId;
					if(realTimeLocId != 0){
						Tools.showToast(R.string.sMultiShareLocationTip);
					}else {
						realTimeLocationCallback.realtime();
					}
				}
			} else if (id == com.synoria.worldlist.R.id.call_view) {
				try {
					// Type 7 starts a video call to fromId, other call records a voice call.
					if(chatmsgbean.type == 7){
						VoipUtil.getInstance().startCall(context, chatmsgbean.fromId, "msg_type_video_call");
					}else {
						VoipUtil.getInstance().startCall(context, chatmsgbean.fromId, "msg_type_voice_call");
					}
				}catch (Exception e){
					e.printStackTrace();
				}
			} else if (id == com.synoria.worldlist.R.id.img_fail_video) {
				// Retry: shows the progress overlay and starts uploadvideo again with the stored
				// s3Id.
				cancel_video.setVisibility(View.VISIBLE);
				img_play_video.setVisibility(View.GONE);
				img_fail_video.setVisibility(View.GONE);
				roundProgressBarFL.setVisibility(View.VISIBLE);
				cancel_video.setVisibility(View.VISIBLE);
				uploadvideo(ViewHolder.this,chatmsgbean);
			} else if (id == com.synoria.worldlist.R.id.hotel_list) {
				try {
					final HotelFilterMsgBean msgBean = new Gson().fromJson(
							chatmsgbean.content, HotelFilterMsgBean.class);

					SearchResultClickEvent event = new SearchResultClickEvent();
					event.setX(msgBean.getPointX());
					event.setY(msgBean.getPointY());
					event.setCityId(CTopWnd.GetPackageIdByPt(msgBean.getPointX(), msgBean.getPointY()));
					event.setFinish(false);
					// The filter bean is stored through Tools before the map is moved.
					Tools.changeSendHotelListFilterBean(msgBean);
					// Map calls run on zorroHandler's thread; that thread then posts
					// JUMP_2_TRIPSHARE_HOTEL so the trip list starts on the main thread.
					CommonApplication.zorroHandler.post(new Runnable() {
						@Override
						public void run() {
							CTopWnd.SetPosition(msgBean.getPointX(),msgBean.getPointY());
							CTopWnd.SetPosStyle(2);
							CTopWnd.SetLevel(6.0f);
							CTopWnd.SetMode(0);
							CTopWnd.SetAngle(0.0f);
							Message message = new Message();
							message.what = JUMP_2_TRIPSHARE_HOTEL;
							message.obj = msgBean;
							mHandler.sendMessage(message);
						}
					});
				}catch (Exception e){

				}
			} else if (id == com.synoria.worldlist.R.id.share_app_view) {
				// Share dialog for an app card; its options share through two modes, switch to the
				// app named in the content, or send a general share text chosen by
				// VersionDef.GOOGLE_PLAY_VERSION.
				dialog = new ShareAppDialog(context);
				dialog.setAppShareDialogClickListener(new ShareAppDialog.AppShareDialogClickListener() {
					@Override
					public void onClick(int viewId) {
						if(viewId == com.synoria.worldlist.R.id.share_wx_friend){
							Tools.wechatShare(context, chatmsgbean.content,0);
							dialog.dismiss();
						}else if(viewId == com.synoria.worldlist.R.id.share_wx_moment){
							Tools.wechatShare(context, chatmsgbean.content,1);
							dialog.dismiss();
						}else if(viewId == com.synoria.worldlist.R.id.download){
							SwitchAppUtils.jump2OtherBoobuAppByAppType(context,chatmsgbean.content);
							dialog.dismiss();
						}else if(viewId == com.synoria.worldlist.R.id.more){
							if(VersionDef.GOOGLE_PLAY_VERSION){
								Tools.shareMsg(context, ((Activity) context).getTitle()+"", "", context.getString(R.string.sharetext_googleplay_map), null);
							}else {
								Tools.shareMsg(context, ((Activity) context).getTitle()+"", "", context.getString(R.string.sharetext_map), null);
							}
							dialog.dismiss();
						}else if(viewId == R.id.cancel){
							dialog.dismiss();
						}
					}
				});
				dialog.setAppType(chatmsgbean.content);
				dialog.show();
			} else if (id == com.synoria.worldlist.R.id.file_layout) {
				// A stored local path opens the file directly; otherwise modes 0, 1 and 2 start a
				// download, and a running one (3) ignores the tap.
				if(!TextUtils.isEmpty(chatmsgbean.mediaNativePath)){
					FileUtils.openFile(context, new File(chatmsgbean.mediaNativePath));
				}else {
					switch(chatmsgbean.downLoadMode) {
						case 0:
						case 1:
						case 2:
							downloadFile(ViewHolder.this,chatmsgbean);
							break;
					}
				}
			}
		}

		/**
		 * Received state-icon tap: voice retries its download; a file in mode 0 or 2 downloads,
		 * and one in mode 3 is marked failed in the list, the bean and ImDb.
		 */
		private void acceptViewStateClick(BaseChatMsgBean item) {
			switch (item.type) {
				case 4:
					msgState.setVisibility(View.INVISIBLE);
					downLoadVoice(item);
					break;
				case 5:
					switch (item.downLoadMode){
						case 0:
						case 2:
							downloadFile(this, item);
							break;
						case 3: {
							msgState.setVisibility(View.VISIBLE);
							msgState.setImageResource(com.synoria.worldlist.R.drawable.icon_exclamation);
							file_progress_bar.setVisibility(View.INVISIBLE);
							int index = mList.indexOf(item);
							mList.get(index).downLoadMode = 2;
							item.downLoadMode = 2;
							ImDb.updateChatMsg2(item);
						}
							break;
					}
					break;
			}
		}

		/**
		 * Sent state-icon tap: non-file types show the spinner and resend through the matching
		 * helper; types without a case only show the spinner. Files in mode 0 or 2 upload again,
		 * and in mode 3 the S3 transfer is paused by its id and marked failed, so the next tap
		 * resumes it.
		 */
		private void sendViewStateClick(BaseChatMsgBean item) {
			if (item.type != 5) {
				progressBar.setVisibility(View.VISIBLE);
				msgState.setVisibility(View.GONE);
				switch (item.type) {
					case 1:
						BaseChatMsgBeanUtil.getInstance().reSendMsg(item);
						break;
					case 2:
						BaseChatMsgBeanUtil.getInstance().reSendMsgImg(item);
						break;
					case 3:
						BaseChatMsgBeanUtil.getInstance().reSendMsgVideo(item);
						break;
					case 4:
						BaseChatMsgBeanUtil.getInstance().reSendMsgVoice(item);
						break;
					case 14:
						BaseChatMsgBeanUtil.getInstance().reSendMsg(item);
						break;
					case 13:
						BaseChatMsgBeanUtil.getInstance().reSendMsg(item);
						break;
					case 8:
						BaseChatMsgBeanUtil.getInstance().reSendMsg(item);
						break;
				}
			}else{
				switch (item.downLoadMode){
					case 0:
						uploadFile(ViewHolder.this,item);
						break;
					case 2:
						uploadFile(ViewHolder.this,item);
						break;
					case 3:
						if(!TextUtils.isEmpty(item.s3Id)){
							Debuglog.i("uploadFile",item.s3Id);
							// pause needs both a stored id and a ready transferUtility.
							transferUtility.pause(Integer.parseInt(item.s3Id));
						}
						msgState.setVisibility(View.VISIBLE);
						msgState.setImageResource(com.synoria.worldlist.R.drawable.icon_exclamation);
						file_progress_bar.setVisibility(View.INVISIBLE);
						int index = mList.indexOf(item);
						mList.get(index).downLoadMode = 2;
						item.downLoadMode = 2;
						ImDb.updateChatMsg2(item);
						break;
				}
			}
		}

		/**
		 * Opens the preview gallery on the tapped video, found by message key with autoPlay on;
		 * the gallery entries supply the video URLs.
		 */
		private void playVideo(BaseChatMsgBean chatMsg) {
			onLinePhoto.clear();
			setOnLinePhoto(mList);
			Intent intent = new Intent();
			String videoUrl = "";
			try {
				if(TextUtils.isEmpty(chatMsg.mediaNativePath)){
					JSONObject object = new JSONObject(chatMsg.content);
					videoUrl = object.getString("videoUrl");
				}else {
					videoUrl = chatMsg.mediaNativePath;
				}

			} catch (JSONException e) {
				e.printStackTrace();
			}

			// Starts at 0 when the key is not found in the gallery.
			int index = 0;
			for(int i = 0;i<onLinePhoto.size();i++){
				PhotoInfo photoInfo = onLinePhoto.get(i);
				if(photoInfo.getMsgId() == chatMsg.key){
					index = i;
					break;
				}
			}
			intent.putExtra("clickPos", index);
			intent.putExtra("autoPlay", true);
			intent.putExtra("from", "chat");
			intent.putExtra("linePictures", (Serializable) onLinePhoto);
			intent.setClass(context, ImgPreviewActivity.class);
			context.startActivity(intent);
		}
	}



	/**
	 * Builds or recycles a received row. A recycled row has every content part hidden, state and
	 * spinner made invisible, and the bubble shown, because each type handler only turns on its
	 * own views. A new row is inflated without a parent, its views are bound once, the fixed hotel
	 * icon is loaded, and the holder is stored as the tag.
	 */
	private View createAcceptItemView(View convertView, final int position) {
		ViewHolder viewHolder = null;
		// A view without a holder tag is treated as new and inflated again.
		if(convertView != null && convertView.getTag() != null){
			viewHolder = (ViewHolder) convertView.getTag();
			viewHolder.text_view.setVisibility(View.GONE);
			viewHolder.translate_view.setVisibility(View.GONE);
			viewHolder.imgView.setVisibility(View.GONE);
			viewHolder.rl_chat_video.setVisibility(View.GONE);
			viewHolder.rl_chat_voice.setVisibility(View.GONE);
			viewHolder.myGifView.setVisibility(View.GONE);
			viewHolder.noFunctionView.setVisibility(View.GONE);
			viewHolder.msgState.setVisibility(View.INVISIBLE);
			viewHolder.progressBar.setVisibility(View.INVISIBLE);
			viewHolder.share_msg.setVisibility(View.GONE);
			viewHolder.rl_chat.setVisibility(View.VISIBLE);
			viewHolder.special_text.setVisibility(View.GONE);
			viewHolder.real_time_loc_start.setVisibility(View.GONE);
			viewHolder.callView.setVisibility(View.GONE);
			viewHolder.fileView.setVisibility(View.GONE);
			viewHolder.share_app_view.setVisibility(View.GONE);
			viewHolder.hotel_list.setVisibility(View.GONE);
		}else {
			viewHolder = new ViewHolder();
			convertView = LayoutInflater.from(context).inflate(com.synoria.worldlist.R.layout.ease_row_received_message, null);
			viewHolder.rl_chat = (RelativeLayout) convertView.findViewById(com.synoria.worldlist.R.id.rl_chat);

			viewHolder.time = (TextView) convertView.findViewById(R.id.time);
			viewHolder.callView = convertView.findViewById(com.synoria.worldlist.R.id.call_view);
			viewHolder.callTv = (TextView) convertView.findViewById(com.synoria.worldlist.R.id.call_txt);
			viewHolder.callImg = (ImageView) convertView.findViewById(com.synoria.worldlist.R.id.call_img);

			viewHolder.special_text = (TextView) convertView.findViewById(com.synoria.worldlist.R.id.special_msg_tv);
			viewHolder.text_view = (LinearLayout) convertView.findViewById(com.synoria.worldlist.R.id.text_view);
			viewHolder.txt_msg = (TextView) convertView.findViewById(com.synoria.worldlist.R.id.txt_msg);
			viewHolder.translate_view =  (LinearLayout) convertView.findViewById(com.synoria.worldlist.R.id.translate_view);
			viewHolder.state_translate = (TextView) convertView.findViewById(com.synoria.worldlist.R.id.state_translate);
			viewHolder.txt_msg_translate = (TextView) convertView.findViewById(com.synoria.worldlist.R.id.txt_msg_translate);
			viewHolder.noFunctionView = convertView.findViewById(com.synoria.worldlist.R.id.no_function_view);
			viewHolder.noFunctionTripTv = (TextView) convertView.findViewById(com.synoria.worldlist.R.id.no_function_trip_tv);
			viewHolder.circle_head = (CircleImageView) convertView.findViewById(com.synoria.worldlist.R.id.circle_head);
			viewHolder.imgView = (BubbleImageView) convertView.findViewById(com.synoria.worldlist.R.id.imgView);
			viewHolder.rl_chat_voice = (RelativeLayout) convertView.findViewById(com.synoria.worldlist.R.id.rl_chat_voice);

			viewHolder.voiceView = (RelativeLayout) convertView.findViewById(com.synoria.worldlist.R.id.voiceView);
			viewHolder.img_voice = (ImageView) convertView.findViewById(com.synoria.worldlist.R.id.img_voice);
			viewHolder.soundView = (TextView) convertView.findViewById(com.synoria.worldlist.R.id.soundView);
			viewHolder.img_unread = (ImageView) convertView.findViewById(com.synoria.worldlist.R.id.img_unread);
			viewHolder.txt_name = (TextView) convertView.findViewById(com.synoria.worldlist.R.id.txt_name);
			viewHolder.rl_chat_video = (RelativeLayout) convertView.findViewById(com.synoria.worldlist.R.id.rl_chat_video);
			viewHolder.rl_first_frame = (RelativeLayout) convertView.findViewById(com.synoria.worldlist.R.id.rl_first_frame);
			viewHolder.img_first_frame = (BubbleImageView) convertView.findViewById(com.synoria.worldlist.R.id.img_first_frame);
			viewHolder.img_play_video = (ImageView) convertView.findViewById(com.synoria.worldlist.R.id.img_play_video);
			viewHolder.img_fail_video = (ImageView) convertView.findViewById(com.synoria.worldlist.R.id.img_fail_video);
			viewHolder.myGifView = (MyGifView) convertView.findViewById(com.synoria.worldlist.R.id.my_gif_view);
			viewHolder.roundProgressBarFL = (FrameLayout) convertView.findViewById(com.synoria.worldlist.R.id.roundProgressBarFL);
			viewHolder.roundProgressBar = (RoundProgressBar) convertView.findViewById(com.synoria.worldlist.R.id.roundProgressBar);
			viewHolder.cancel_video = (ImageView) convertView.findViewById(com.synoria.worldlist.R.id.cancel_video);
			viewHolder.videoSize = (TextView) convertView.findViewById(com.synoria.worldlist.R.id.videoSize);
			viewHolder.videoDuration = (TextView) convertView.findViewById(com.synoria.worldlist.R.id.videoDuration);
			viewHolder.progressBar = convertView.findViewById(com.synoria.worldlist.R.id.progress_bar);
			viewHolder.msgState = (ImageView) convertView.findViewById(com.synoria.worldlist.R.id.msg_state);
			viewHolder.msgStateLayout = convertView.findViewById(com.synoria.worldlist.R.id.msg_state_layout);
			viewHolder.share_msg = convertView.findViewById(com.synoria.worldlist.R.id.share_msg);
			viewHolder.share_normal_img = (RoundedImageView) convertView.findViewById(com.synoria.worldlist.R.id.share_normal_img);
			viewHolder.shareImg = (FrameLayout) convertView.findViewById(com.synoria.worldlist.R.id.share_img);
			viewHolder.share_circle_img = (CircleImageView)convertView.findViewById(com.synoria.worldlist.R.id.share_circle_img);
			viewHolder.share_group_img = (CircularImageView)convertView.findViewById(com.synoria.worldlist.R.id.share_group_img);
			viewHolder.share_title = (TextView) convertView.findViewById(com.synoria.worldlist.R.id.share_title);
			viewHolder.share_content = (TextView) convertView.findViewById(com.synoria.worldlist.R.id.share_content);
			viewHolder.real_time_loc_start = (LinearLayout) convertView.findViewById(com.synoria.worldlist.R.id.real_time_loc_start);
			viewHolder.tv_fileName = (TextView) convertView.findViewById(com.synoria.worldlist.R.id.fileName);
			viewHolder.tv_fileSize = (TextView) convertView.findViewById(com.synoria.worldlist.R.id.fileSize);
			viewHolder.fileView = (LinearLayout) convertView.findViewById(com.synoria.worldlist.R.id.file_layout);
			viewHolder.file_progress_bar = (ProgressBar) convertView.findViewById(com.synoria.worldlist.R.id.file_progress_bar);
			viewHolder.share_app_view = (RelativeLayout) convertView.findViewById(com.synoria.worldlist.R.id.share_app_view);
			viewHolder.app_icon = (SimpleDraweeView) convertView.findViewById(com.synoria.worldlist.R.id.app_icon);
			viewHolder.app_name = (TextView) convertView.findViewById(com.synoria.worldlist.R.id.app_name);
			viewHolder.hotel_list = (RelativeLayout) convertView.findViewById(com.synoria.worldlist.R.id.hotel_list);
			viewHolder.hotel_list_name = (TextView) convertView.findViewById(com.synoria.worldlist.R.id.hotel_list_name);
			viewHolder.hotel_list_checkin = (TextView) convertView.findViewById(com.synoria.worldlist.R.id.hotel_list_checkin);
			viewHolder.hotel_list_checkout = (TextView) convertView.findViewById(com.synoria.worldlist.R.id.hotel_list_checkout);
			viewHolder.hotel_list_icon = (SimpleDraweeView) convertView.findViewById(com.synoria.worldlist.R.id.hotel_list_icon);
			// The hotel icon is fixed, so it is loaded once at inflation rather than on every
			// bind.
			ImageLoader.loadDrawable(viewHolder.hotel_list_icon, R.drawable.z_151);
			convertView.setTag(viewHolder);
		}

		// Fills the row with the message at this position, whether the row was reused or new.
		viewHolder.fillView(convertView, mList.get(position),position);

		return convertView;
	}

	/**
	 * Same as createAcceptItemView with the sent layout. noFunctionView and img_unread are never
	 * bound here, and every use of them is guarded by !isSend.
	 */
	private View createSendItemView(View convertView, final int position) {
		ViewHolder viewHolder = null;
		if(convertView != null && convertView.getTag() != null){
			viewHolder = (ViewHolder) convertView.getTag();
			viewHolder.text_view.setVisibility(View.GONE);
			viewHolder.translate_view.setVisibility(View.GONE);
			viewHolder.imgView.setVisibility(View.GONE);
			viewHolder.msgState.setVisibility(View.INVISIBLE);
			viewHolder.progressBar.setVisibility(View.INVISIBLE);
			viewHolder.rl_chat_video.setVisibility(View.GONE);
			viewHolder.rl_chat_voice.setVisibility(View.GONE);
			viewHolder.myGifView.setVisibility(View.GONE);
			viewHolder.share_msg.setVisibility(View.GONE);
			viewHolder.rl_chat.setVisibility(View.VISIBLE);
			viewHolder.special_text.setVisibility(View.GONE);
			viewHolder.real_time_loc_start.setVisibility(View.GONE);
			viewHolder.callView.setVisibility(View.GONE);
			viewHolder.fileView.setVisibility(View.GONE);
			viewHolder.share_app_view.setVisibility(View.GONE);
			viewHolder.hotel_list.setVisibility(View.GONE);
		}else {
			viewHolder = new ViewHolder();
			convertView = LayoutInflater.from(context).inflate(com.synoria.worldlist.R.layout.ease_row_sent_message, null);
			viewHolder.rl_chat = (RelativeLayout) convertView.findViewById(com.synoria.worldlist.R.id.rl_chat);

			viewHolder.time = (TextView) convertView.findViewById(R.id.time);
			viewHolder.callView = convertView.findViewById(com.synoria.worldlist.R.id.call_view);
			viewHolder.callTv = (TextView) convertView.findViewById(com.synoria.worldlist.R.id.call_txt);
			viewHolder.callImg = (ImageView) convertView.findViewById(com.synoria.worldlist.R.id.call_img);

			viewHolder.special_text = (TextView) convertView.findViewById(com.synoria.worldlist.R.id.special_msg_tv);
			viewHolder.text_view = (LinearLayout) convertView.findViewById(com.synoria.worldlist.R.id.text_view);
			viewHolder.txt_msg = (TextView) convertView.findViewById(com.synoria.worldlist.R.id.txt_msg);
			viewHolder.translate_view =  (LinearLayout) convertView.findViewById(com.synoria.worldlist.R.id.translate_view);
			viewHolder.translate_view =  (LinearLayout) convertView.findViewById(com.synoria.worldlist.R.id.translate_view);
			viewHolder.state_translate = (TextView) convertView.findViewById(com.synoria.worldlist.R.id.state_translate);
			viewHolder.txt_msg_translate = (TextView) convertView.findViewById(com.synoria.worldlist.R.id.txt_msg_translate);
			viewHolder.circle_head = (CircleImageView) convertView.findViewById(com.synoria.worldlist.R.id.circle_head);
			viewHolder.imgView = (BubbleImageView) convertView.findViewById(com.synoria.worldlist.R.id.imgView);

			viewHolder.voiceView = (RelativeLayout) convertView.findViewById(com.synoria.worldlist.R.id.voiceView);
			viewHolder.img_voice = (ImageView) convertView.findViewById(com.synoria.worldlist.R.id.img_voice);
			viewHolder.soundView = (TextView) convertView.findViewById(com.synoria.worldlist.R.id.soundView);
			viewHolder.txt_name = (TextView) convertView.findViewById(com.synoria.worldlist.R.id.txt_name);
			viewHolder.progressBar = convertView.findViewById(com.synoria.worldlist.R.id.progress_bar);
			viewHolder.msgState = (ImageView) convertView.findViewById(com.synoria.worldlist.R.id.msg_state);
			viewHolder.msgStateLayout = convertView.findViewById(com.synoria.worldlist.R.id.msg_state_layout);
			viewHolder.rl_chat_video = (RelativeLayout) convertView.findViewById(com.synoria.worldlist.R.id.rl_chat_video);
			viewHolder.rl_chat_voice = (RelativeLayout) convertView.findViewById(com.synoria.worldlist.R.id.rl_chat_voice);
			viewHolder.rl_first_frame = (RelativeLayout) convertView.findViewById(com.synoria.worldlist.R.id.rl_first_frame);
			viewHolder.img_first_frame = (BubbleImageView) convertView.findViewById(com.synoria.worldlist.R.id.img_first_frame);
			viewHolder.img_play_video = (ImageView) convertView.findViewById(com.synoria.worldlist.R.id.img_play_video);
			viewHolder.img_fail_video = (ImageView) convertView.findViewById(com.synoria.worldlist.R.id.img_fail_video);
			viewHolder.myGifView = (MyGifView) convertView.findViewById(com.synoria.worldlist.R.id.my_gif_view);
			viewHolder.roundProgressBar = (RoundProgressBar) convertView.findViewById(com.synoria.worldlist.R.id.roundProgressBar);
			viewHolder.roundProgressBarFL = (FrameLayout) convertView.findViewById(com.synoria.worldlist.R.id.roundProgressBarFL);
			viewHolder.cancel_video = (ImageView) convertView.findViewById(com.synoria.worldlist.R.id.cancel_video);
			viewHolder.videoSize = (TextView) convertView.findViewById(com.synoria.worldlist.R.id.videoSize);
			viewHolder.videoDuration = (TextView) convertView.findViewById(com.synoria.worldlist.R.id.videoDuration);
			viewHolder.share_msg = convertView.findViewById(com.synoria.worldlist.R.id.share_msg);
			viewHolder.share_normal_img = (RoundedImageView) convertView.findViewById(com.synoria.worldlist.R.id.share_normal_img);
			viewHolder.shareImg = (FrameLayout) convertView.findViewById(com.synoria.worldlist.R.id.share_img);
			viewHolder.share_circle_img = (CircleImageView)convertView.findViewById(com.synoria.worldlist.R.id.share_circle_img);
			viewHolder.share_group_img = (CircularImageView)convertView.findViewById(com.synoria.worldlist.R.id.share_group_img);
			viewHolder.share_title = (TextView) convertView.findViewById(com.synoria.worldlist.R.id.share_title);
			viewHolder.share_content = (TextView) convertView.findViewById(com.synoria.worldlist.R.id.share_content);
			viewHolder.real_time_loc_start = (LinearLayout) convertView.findViewById(com.synoria.worldlist.R.id.real_time_loc_start);
			viewHolder.tv_fileName = (TextView) convertView.findViewById(com.synoria.worldlist.R.id.fileName);
			viewHolder.tv_fileSize = (TextView) convertView.findViewById(com.synoria.worldlist.R.id.fileSize);
			viewHolder.fileView = (LinearLayout) convertView.findViewById(com.synoria.worldlist.R.id.file_layout);
			viewHolder.file_progress_bar = (ProgressBar) convertView.findViewById(com.synoria.worldlist.R.id.file_progress_bar);
			viewHolder.share_app_view = (RelativeLayout) convertView.findViewById(com.synoria.worldlist.R.id.share_app_view);
			viewHolder.app_icon = (SimpleDraweeView) convertView.findViewById(com.synoria.worldlist.R.id.app_icon);
			viewHolder.app_name = (TextView) convertView.findViewById(com.synoria.worldlist.R.id.app_name);
			viewHolder.hotel_list = (RelativeLayout) convertView.findViewById(com.synoria.worldlist.R.id.hotel_list);
			viewHolder.hotel_list_name = (TextView) convertView.findViewById(com.synoria.worldlist.R.id.hotel_list_name);
			viewHolder.hotel_list_checkin = (TextView) convertView.findViewById(com.synoria.worldlist.R.id.hotel_list_checkin);
			viewHolder.hotel_list_checkout = (TextView) convertView.findViewById(com.synoria.worldlist.R.id.hotel_list_checkout);
			viewHolder.hotel_list_icon = (SimpleDraweeView) convertView.findViewById(com.synoria.worldlist.R.id.hotel_list_icon);
			ImageLoader.loadDrawable(viewHolder.hotel_list_icon, R.drawable.z_151);
			convertView.setTag(viewHolder);
		}

		// Fills the row with the message at this position, whether the row was reused or new.
		viewHolder.fillView(convertView, mList.get(position),position);

		return convertView;
	}

	/**
	 * Removes by equality, so a bean with the same identity but a different object still matches.
	 */
	public void delMsg(BaseChatMsgBean msg){
		mList.remove(msg);
		notifyDataSetChanged();
	}
	/**
	 * Removes only the first message with this client id and does not redraw; the caller must
	 * notify afterwards.
	 */
	public void delMsg(String sessionid) {
		for (int i = 0,size = mList.size(); i < size; i++) {
			if (mList.get(i).clientid.equals(sessionid)) {
				mList.remove(i);
				break;
			}
		}
	}

	/**
	 * Appends at the end, the newest position, and redraws.
	 */
	public void insertMsg(BaseChatMsgBean item) {
		Debuglog.i("insertMsg", "chatmsg-- insertmsg="+item.toString());
		mList.add(item);
		notifyDataSetChanged();
	}

	/**
	 * Re-applies window setup to the last share dialog, and only once one has been opened.
	 */
	public void initShareAppDialog(){
		if(dialog != null){
			dialog.setWindow();
		}
	}

	/**
	 * Replaces the matching message in place and redraws; a message not in the list is ignored.
	 */
	public void updateMsg(BaseChatMsgBean item) {
		int indexOf = mList.indexOf(item);
		if (indexOf != -1) {
			BaseChatMsgBean msg = mList.get(indexOf);
			mList.set(indexOf, item);
			notifyDataSetChanged();
			
		}
	}

	public ImChatMsgDialog getChatMsgDialog (){
		return chatMsgDialog;
	}

	/**
	 * Redraws one row in place when it is on screen, reusing a child view as convertView so
	 * fillView rebinds that child. Needs listView from an earlier getView.
	 */
	public void notifyDataSetChanged(int position) {
		int firstVisiblePosition = listView.getFirstVisiblePosition();
		int lastVisiblePosition = listView.getLastVisiblePosition();
		Log.i("notify","firstVisiblePosition"+firstVisiblePosition);
		Log.i("notify","lastVisiblePosition"+lastVisiblePosition);
		Log.i("notify","position"+position);
		if(position >= firstVisiblePosition && position <= lastVisiblePosition){
			View view = listView.getChildAt(position - firstVisiblePosition);
			View child = null;
			// At the first visible position the child at offset 0 is used; otherwise the child one
			// further, e.g. first 10 and position 12 give child 3.
			if(position == firstVisiblePosition){
				child = listView.getChildAt(position - firstVisiblePosition);
			}else {
				child = listView.getChildAt(position + 1 - firstVisiblePosition);
			}
			getView(position, child, listView);
		}
	}
}
