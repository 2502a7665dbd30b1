/*
 * Binds call-center chat messages to ListView rows. getView picks the received or sent layout from
 * each message's isComing value, builds or reuses a ViewHolder, and fillView switches on the
 * message type string to show text, images, voice, video, files, shares, hotel lists or system
 * notices. Each ViewHolder owns a Handler on the UI thread. S3 transfer callbacks, HTTP download
 * callbacks and worker threads post to it, and it locates the row for a message id before it
 * touches any view. Transfer state lives in each bean's downLoadMode, progress and max fields and
 * is written back through CallcenterChatOperDb, so a row that is bound again shows the right
 * state. Long-press and click handlers open a ChatMsgDialog and route its choices to reply, copy,
 * recall, delete, forward, translate, save or share.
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
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Vibrator;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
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
import com.synoria.chat.logic.CallCenterLogic;
import com.synoria.chat.logic.ContactLogic;
import com.synoria.chat.logic.GroupChatAvatarLogic;
import com.synoria.chat.logic.HistoryRecordLogic;
import com.synoria.chat.logic.MultiChatLogic;
import com.synoria.chat.tablebean.CallCenterChatMsgBean;
import com.synoria.chat.tablebean.CallCenterRoomBean;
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
import com.synoria.db.CallcenterChatOperDb;
import com.synoria.db.ChatOperDb;
import com.synoria.map.ImgPreviewActivity;
import com.synoria.map.bean.HotelFilterMsgBean;
import com.synoria.map.bean.InfoBarItem;
import com.synoria.shopplatform.bean.PhotoInfo;
import com.synoria.map.logics.AddGroupChatActivity;
import com.synoria.map.logics.DialogShowLogic;
import com.synoria.map.logics.ThemeChangeLogic;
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
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Chat list adapter for call center rooms, getView inflates a different layout for received and sent messages.
 */
public class CallcenterChatAdapter extends BaseAdapterWithTransferUtility {
	/**
	 * Matches the two isComing values that getView handles (0 received, 1 sent). getViewTypeCount
	 * returns it, so the ListView keeps a separate recycle pool per layout and never hands a
	 * received-row view to createSendItemView or the reverse.
	 */
	private final int TYPE_COUNT = 2;
	/**
	 * Several paths cast this to Activity: the reply bar lookup, ThemeChangeLogic, the share
	 * dialog title and ChatVoicePlayClickListener. The adapter therefore has to be built with an
	 * Activity context.
	 */
	private Context context;
	/**
	 * Backing list shared with the caller, since setData stores the reference. Handler cases and
	 * upload callbacks find a row with list.indexOf on a bean that carries only a message id, so
	 * those lookups succeed only if CallCenterChatMsgBean equality compares message ids.
	 */
	private List<CallCenterChatMsgBean> list;
	/**
	 * Passed to CommonAmazonS3Util.transferUtiluploadFile together with each message id for every
	 * video and file upload this adapter starts, so one map spans all rows.
	 */
	private Map<String, TransferObserver> observerMap;
	/**
	 * Captured from the parent on every getView call. It stays null until the first row is bound,
	 * and the handler cases that map a list index to a visible child depend on it.
	 */
	private ListView listView;
	/**
	 * imageView loader util
	 */
	private BitmapUtils bitmapUtils;
	/**
	 * Same disk cache directory as bitmapUtils, but it uses the no-photo avatar drawable as both
	 * its loading and its failure placeholder.
	 */
	private BitmapUtils circleBitmapUtils;
	private ShareAppDialog dialog;
	/**
	 * Replaced on every listener() call, so it holds the voice click listener of whichever row was
	 * bound last; each row's voiceView keeps its own instance.
	 */
	private ChatVoicePlayClickListener chatVoicePlayClickListener;

	/**
	 * When true, tapping a text bubble reads the text aloud through the map window's speech call
	 * instead of opening reply mode or the full-text screen.
	 */
	private boolean isFromNavi = false;
	/**
	 * Gallery entries handed to ImgPreviewActivity. The image and video tap handlers clear it and
	 * rebuild it from the whole list before each launch, so it is only current right after a tap.
	 */
	private List<PhotoInfo> onLinePhoto;
	/**
	 * May be null. The text touch listener calls stopTimer on it once a finger drifts more than 15
	 * px, so a drag over a text bubble stops that timer.
	 */
	ChatPullToRefreshListView pullChatlistView;
	/**
	 * Called without a null check from the dialog's reply action and from tapping an incoming text
	 * whose sender role is 50, so the host must set it before such rows can be tapped.
	 */
	private ReplyClickListener replyClickListener;

	public void setReplyClickListener(ReplyClickListener replyClickListener) {
			this.replyClickListener = replyClickListener;
	}

	/**
	 * current chat room bean
	 */
	private CallCenterRoomBean callcenterBean;
	/**
	 * When this is never called, getCallcenterBean loads the room lazily from the first message it
	 * sees and caches it in this same field. Calling it later replaces the cached room for every
	 * row.
	 */
	public void setCallcenterRoom(CallCenterRoomBean callcenterBean){
		this.callcenterBean = callcenterBean;
	}

	/**
	 * intTransferUtility comes from the base class. The TransferUtility itself arrives later
	 * through initTransferUtilityComplete, and only the cancel and pause click paths read it, so
	 * those need that callback to have run first.
	 */
	public CallcenterChatAdapter(Context context, List<CallCenterChatMsgBean> list,boolean isFromNavi, ChatPullToRefreshListView pullChatlistView) {
		this.pullChatlistView=pullChatlistView;
		this.context = context;
		observerMap = new HashMap<String, TransferObserver>();
		this.list = list;

		this.isFromNavi = isFromNavi;
		intTransferUtility();

		// Main image loader for received images, video first frames and share icons. It caches
		// under the photo path and shows the bg drawable while loading and after a failure.
		bitmapUtils = new BitmapUtils(context, Tools.getPhotoPath(context));
		bitmapUtils.configDefaultLoadingImage(R.drawable.bg);
		bitmapUtils.configDefaultLoadFailedImage(R.drawable.bg);
		circleBitmapUtils = new BitmapUtils(context, Tools.getPhotoPath(context));
		circleBitmapUtils.configDefaultLoadingImage(R.drawable.login_nophoto);
		circleBitmapUtils.configDefaultLoadFailedImage(R.drawable.login_nophoto);

		// Empty until the first image or video tap. setOnLinePhoto only appends to it, so callers
		// clear it first.
		onLinePhoto = new ArrayList<>();
	}

	/**
	 * Keeps the caller's list object instead of copying it; later edits the caller makes show up
	 * on the next notifyDataSetChanged.
	 */
	public void setData(List<CallCenterChatMsgBean> list){
		this.list = list;
		this.notifyDataSetChanged();
	}
	/**
	 * Starts the list when the room had none yet (no message table before the first message).
	 */
	public void insertMsg(CallCenterChatMsgBean msgBean){
		if (list == null){
			list = new ArrayList<CallCenterChatMsgBean>();
		}
		list.add(msgBean);
		this.notifyDataSetChanged();
	}

	/**
	 * indexOf depends on bean equality. When no equal bean is found the list is left unchanged,
	 * but the adapter still refreshes.
	 */
	public void updateMsg(CallCenterChatMsgBean msgBean){
		int index = list.indexOf(msgBean);
		if (index > -1){
			list.set(index,msgBean);
		}
		this.notifyDataSetChanged();
	}

	/**
	 * Removes the first element equal to msgBean and refreshes. Nothing happens to the list when
	 * no element matches.
	 */
	public void delMsg(CallCenterChatMsgBean msgBean){
		list.remove(msgBean);
		this.notifyDataSetChanged();
	}
	/**
	 * Stops at the first matching message id. Breaking right after remove keeps the loop from
	 * reading past the shrunken list with its cached size. This overload does not call
	 * notifyDataSetChanged, so the caller has to refresh.
	 */
	public void delMsg(String msgId){
		int size = list.size();
		for (int i = 0; i < size; i++) {
			if (list.get(i).getMessageId().equals(msgId)){
				list.remove(i);
				break;
			}
		}
	}



	/**
	 * Invoked without a null check when a received real-time-location start bubble is tapped.
	 */
	private RealTimeLocationCallback realTimeLocationCallback;
	public void setRealTimeLocationCallback(RealTimeLocationCallback callback) {
		this.realTimeLocationCallback = callback;
	}

	/**
	 * Receives the incoming bean whose start-location bubble was tapped.
	 */
	public interface RealTimeLocationCallback {
		void realtime(CallCenterChatMsgBean msg);
	}

	/**
	 * Every call in this file passes isReply true, the sender's user id and nickname, and the
	 * bean's local id as msgId.
	 */
	public interface ReplyClickListener {
		void reply(boolean isReply, long userId, String nickName, int msgId);
	}

	/**
	 * Builds one PhotoInfo per image or video message, in list order, so an entry's index in
	 * onLinePhoto is the gallery position. The tap handlers then search it by local message id to
	 * find clickPos.
	 */
	private void setOnLinePhoto(List<CallCenterChatMsgBean> list) {
		String onlinePath = null;
		if (list == null) {
			return;
		}
		for (int i = 0; i < list.size(); i++) {
			CallCenterChatMsgBean chatMsgBean = list.get(i);
			// For an image with no local path, the preview and original URLs come from the content
			// JSON. When the content is not valid JSON the entry is still added, just without
			// URLs.
			if (chatMsgBean.getType().equals("msg_type_img")) {
				PhotoInfo phFullPhoto = new PhotoInfo();
				onlinePath = chatMsgBean.getMediaNativePath();
				if (TextUtils.isEmpty(onlinePath)) {
					try {
						JSONObject object = new JSONObject(chatMsgBean.getContent());
						String imgUrl = object.getString("imgUrl");
						phFullPhoto.setFullPhotoUrl(object.optString("originimgUrl"));
						phFullPhoto.setFullPhotoSize(object.optLong("originimgSize"));
						phFullPhoto.setUrl(imgUrl);

					} catch (JSONException e) {
						e.printStackTrace();
					}
				} else {
					if (onlinePath.contains("http://")) {
						phFullPhoto.setbLocal(false);
					} else {
						phFullPhoto.setbLocal(true);
					}
					phFullPhoto.setFullPhotoSize(chatMsgBean.getFullPhotoSize());
					phFullPhoto.setUrl(chatMsgBean.getMediaNativePath());
					// The full-size photo points to the local file when that file still exists.
					// Otherwise it falls back to originimgUrl from the content JSON.
					if (!TextUtils.isEmpty(chatMsgBean.getFullPhotoPath())){
						File file = new File(chatMsgBean.getFullPhotoPath());
						if (file.exists()) {
							phFullPhoto.setFullPhotoUrl(chatMsgBean.getFullPhotoPath());
						} else {
							try {
								JSONObject object = new JSONObject(chatMsgBean.getContent());
								phFullPhoto.setFullPhotoUrl(object.optString("originimgUrl"));
							} catch (JSONException e) {
								e.printStackTrace();
							}
						}
					}

				}
				// The local database id, not the server message id, is what the tap handlers match
				// against chatBean.getId().
				phFullPhoto.setMsgId(chatMsgBean.getId());
				onLinePhoto.add(phFullPhoto);

			}
			if (chatMsgBean.getType().equals("msg_type_video")) {
				PhotoInfo phFullPhoto = new PhotoInfo();
				onlinePath = chatMsgBean.getMediaNativePath();
				String firstFramePath=chatMsgBean.getMediaThumbNativePath();
				// Unlike images, a video falls back to the JSON URLs when the local file is
				// missing as well as when the path is empty. In that case both firstFrameThumbUrl
				// and videoUrl must be present, or neither is set.
				if (TextUtils.isEmpty(onlinePath)||!new File(onlinePath).exists()) {
					try {
						JSONObject object = new JSONObject(chatMsgBean.getContent());
						String originUrl = object.getString("firstFrameThumbUrl");
						String videoUrl = object.getString("videoUrl");
						phFullPhoto.setUrl(originUrl);
						phFullPhoto.setVideoUrl(videoUrl);
					} catch (JSONException e) {
						e.printStackTrace();
					}

				} else {
					if (onlinePath.contains("http://")) {
						phFullPhoto.setbLocal(false);
					} else {
						phFullPhoto.setbLocal(true);
					}
					// Prefers the locally saved first frame. Without one it reads
					// firstFrameThumbUrl from the content, so the thumbnail can be remote while
					// the video itself is local.
					if (!TextUtils.isEmpty(firstFramePath)){
						phFullPhoto.setUrl(firstFramePath);
					}else{
						try {
							phFullPhoto.setUrl(new JSONObject(chatMsgBean.getContent()).getString("firstFrameThumbUrl"));
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
					phFullPhoto.setVideoUrl(onlinePath);
				}
				phFullPhoto.setMsgId(chatMsgBean.getId());
				onLinePhoto.add(phFullPhoto);

			}

		}
	}

	/**
	 * Uses isComing directly as the view type, so every message must hold 0 or 1 to stay inside
	 * the range declared by getViewTypeCount.
	 */
	@Override
	public int getItemViewType(int position) {
		CallCenterChatMsgBean chatMsgBean = (CallCenterChatMsgBean) getItem(position);
		return chatMsgBean.getIsComing();
	}

	/**
	 * Callback from the base class once the TransferUtility is ready. Until then, cancel and pause
	 * taps have no utility to call.
	 */
	@Override
	public void initTransferUtilityComplete(TransferUtility transferUtility) {
		this.transferUtility = transferUtility;
	}

	private TransferUtility transferUtility;

	@Override
	public int getViewTypeCount() {
		return TYPE_COUNT;
	}

	/**
	 * A null list counts as empty, so the adapter can be attached before insertMsg or setData
	 * supplies data.
	 */
	public int getCount() {
		return list == null ? 0 : list.size();
	}

	public Object getItem(int position) {
		return list.get(position);
	}

	/**
	 * Ids are positions, so they change whenever rows are inserted or removed above.
	 */
	public long getItemId(int position) {
		return position;
	}

	/**
	 * Re-reads the parent on every call because the handler cases need the live ListView to turn a
	 * list index into a child view.
	 */
	public View getView(final int position, View convertView, ViewGroup parent) {
		listView = (ListView) parent;
		int type = getItemViewType(position);
		switch (type) {
			// 0 means a received message and 1 means one the current user sent.
			case 0:
				return createAcceptItemView(convertView, position);
			case 1:
				return createSendItemView(convertView, position);
		}
		// An isComing value other than 0 or 1 skips both builders and hands back the recycled view
		// unchanged.
		return convertView;
	}

	/**
	 * Inflates and wires a new holder when there is no view to reuse. On reuse it hides every
	 * optional section first, so fillView only needs to switch on the ones the current message
	 * uses; otherwise content from the previous message bound to this view would stay visible.
	 */
	private View createAcceptItemView(View convertView, final int position) {
		ViewHolder holder = null;
		if (null == convertView || null == convertView.getTag()) {
			final ViewHolder viewHolder = new ViewHolder();

			// Inflates with a null root, so the new row has no parent until the ListView adds it.
			convertView = LayoutInflater.from(context).inflate(com.synoria.worldlist.R.layout.ease_row_received_message, null);

			viewHolder.time = (TextView) convertView.findViewById(com.login.R.id.time);
			viewHolder.special_text=convertView.findViewById(com.synoria.worldlist.R.id.special_msg_tv);

			viewHolder.text_view = (LinearLayout) convertView.findViewById(com.synoria.worldlist.R.id.text_view);
			viewHolder.txt_msg = (TextView) convertView.findViewById(com.synoria.worldlist.R.id.txt_msg);
			viewHolder.translate_view = convertView.findViewById(com.synoria.worldlist.R.id.translate_view);
			viewHolder.state_translate = convertView.findViewById(com.synoria.worldlist.R.id.state_translate);
			viewHolder.txt_msg_translate = convertView.findViewById(com.synoria.worldlist.R.id.txt_msg_translate);

			// Only the received layout looks up the not-supported view. fillView only touches
			// noFunctionView when isComing is 0.
			viewHolder.noFunctionView = convertView.findViewById(com.synoria.worldlist.R.id.no_function_view);
			viewHolder.noFunctionTripTv = convertView.findViewById(com.synoria.worldlist.R.id.no_function_trip_tv);

			viewHolder.circle_head = (CircleImageView) convertView.findViewById(com.synoria.worldlist.R.id.circle_head);
			viewHolder.imgView = (BubbleImageView) convertView.findViewById(com.synoria.worldlist.R.id.imgView);
			viewHolder.shareImg=convertView.findViewById(com.synoria.worldlist.R.id.share_img);
			viewHolder.voiceView = (RelativeLayout) convertView.findViewById(com.synoria.worldlist.R.id.voiceView);
			viewHolder.img_voice = (ImageView) convertView.findViewById(com.synoria.worldlist.R.id.img_voice);
			viewHolder.soundView = (TextView) convertView.findViewById(com.synoria.worldlist.R.id.soundView);
			viewHolder.txt_name = (TextView) convertView.findViewById(com.synoria.worldlist.R.id.txt_name);
			viewHolder.rl_chat_voice = (RelativeLayout) convertView.findViewById(com.synoria.worldlist.R.id.rl_chat_voice);

			viewHolder.rl_chat_video = (RelativeLayout) convertView.findViewById(com.synoria.worldlist.R.id.rl_chat_video);
			viewHolder.rl_first_frame = (RelativeLayout) convertView.findViewById(com.synoria.worldlist.R.id.rl_first_frame);
			viewHolder.img_first_frame = (BubbleImageView) convertView.findViewById(com.synoria.worldlist.R.id.img_first_frame);
			viewHolder.img_play_video = (ImageView) convertView.findViewById(com.synoria.worldlist.R.id.img_play_video);
			viewHolder.img_fail_video = (ImageView) convertView.findViewById(com.synoria.worldlist.R.id.img_fail_video);

			viewHolder.myGifView = (MyGifView) convertView.findViewById(com.synoria.worldlist.R.id.my_gif_view);
			viewHolder.roundProgressBar = (RoundProgressBar) convertView.findViewById(com.synoria.worldlist.R.id.roundProgressBar);
			viewHolder.roundProgressBarFL = (FrameLayout) convertView.findViewById(com.synoria.worldlist.R.id.roundProgressBarFL);
			viewHolder.img_unread = (ImageView) convertView.findViewById(com.synoria.worldlist.R.id.img_unread);
			viewHolder.cancel_video = (ImageView) convertView.findViewById(com.synoria.worldlist.R.id.cancel_video);
			viewHolder.videoDuration = (TextView) convertView.findViewById(com.synoria.worldlist.R.id.videoDuration);
			viewHolder.videoSize = (TextView) convertView.findViewById(com.synoria.worldlist.R.id.videoSize);
			viewHolder.rl_chat = (RelativeLayout) convertView.findViewById(com.synoria.worldlist.R.id.rl_chat);
			viewHolder.progressBar = convertView.findViewById(com.synoria.worldlist.R.id.progress_bar);
			viewHolder.msgState = (ImageView) convertView.findViewById(com.synoria.worldlist.R.id.msg_state);
			viewHolder.msgStateLayout = convertView.findViewById(com.synoria.worldlist.R.id.msg_state_layout);
			viewHolder.share_msg = convertView.findViewById(com.synoria.worldlist.R.id.share_msg);
			viewHolder.share_normal_img = (RoundedImageView) convertView.findViewById(com.synoria.worldlist.R.id.share_normal_img);
			viewHolder.share_circle_img = (CircleImageView) convertView.findViewById(com.synoria.worldlist.R.id.share_circle_img);
			viewHolder.share_group_img = (CircularImageView) convertView.findViewById(com.synoria.worldlist.R.id.share_group_img);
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
			// The hotel-list icon is a fixed drawable, so it is set once at inflation and not on
			// every bind.
			ImageLoader.loadDrawable(viewHolder.hotel_list_icon,R.drawable.z_151);

			holder = viewHolder;
			convertView.setTag(viewHolder);
		}else{
			// The holder is reused as is; its views still show the previous message until the
			// resets below and fillView run.
			holder= (ViewHolder) convertView.getTag();

			holder.text_view.setVisibility(View.GONE);
			holder.translate_view.setVisibility(View.GONE);
			holder.imgView.setVisibility(View.GONE);

			holder.noFunctionView.setVisibility(View.GONE);

			holder.rl_chat_video.setVisibility(View.GONE);
			holder.rl_chat_voice.setVisibility(View.GONE);
			holder.myGifView.setVisibility(View.GONE);
			// INVISIBLE rather than GONE keeps the status slot's space, so bubble width does not
			// jump when the status shows up again.
			holder.msgState.setVisibility(View.INVISIBLE);
			holder.progressBar.setVisibility(View.INVISIBLE);
			holder.rl_chat.setVisibility(View.VISIBLE);

			holder.share_msg.setVisibility(View.GONE);

			holder.special_text.setVisibility(View.GONE);
			holder.real_time_loc_start.setVisibility(View.GONE);

			holder.fileView.setVisibility(View.GONE);

			holder.share_app_view.setVisibility(View.GONE);

			holder.hotel_list.setVisibility(View.GONE);

		}
		holder.fillView(convertView, list.get(position), position);
		return convertView;
	}

	/**
	 * Mirrors createAcceptItemView for the sent layout. This path never assigns noFunctionView or
	 * noFunctionTripTv, so they stay null in sent holders, and every fillView branch that uses
	 * them is limited to isComing 0.
	 */
	private View createSendItemView(View convertView, final int position) {
		ViewHolder holder = null;
		if (null == convertView || null == convertView.getTag()) {
			final ViewHolder viewHolder = new ViewHolder();

			convertView = LayoutInflater.from(context).inflate(com.synoria.worldlist.R.layout.ease_row_sent_message, null);

			viewHolder.time = (TextView) convertView.findViewById(com.login.R.id.time);
			viewHolder.special_text=convertView.findViewById(com.synoria.worldlist.R.id.special_msg_tv);

			viewHolder.text_view = (LinearLayout) convertView.findViewById(com.synoria.worldlist.R.id.text_view);
			viewHolder.txt_msg = (TextView) convertView.findViewById(com.synoria.worldlist.R.id.txt_msg);
			viewHolder.translate_view = convertView.findViewById(com.synoria.worldlist.R.id.translate_view);
			viewHolder.state_translate = convertView.findViewById(com.synoria.worldlist.R.id.state_translate);
			viewHolder.txt_msg_translate = convertView.findViewById(com.synoria.worldlist.R.id.txt_msg_translate);

			viewHolder.circle_head = (CircleImageView) convertView.findViewById(com.synoria.worldlist.R.id.circle_head);
			viewHolder.imgView = (BubbleImageView) convertView.findViewById(com.synoria.worldlist.R.id.imgView);
			viewHolder.shareImg=convertView.findViewById(com.synoria.worldlist.R.id.share_img);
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
			viewHolder.img_unread = (ImageView) convertView.findViewById(com.synoria.worldlist.R.id.img_unread);
			viewHolder.videoDuration = (TextView) convertView.findViewById(com.synoria.worldlist.R.id.videoDuration);
			viewHolder.videoSize = (TextView) convertView.findViewById(com.synoria.worldlist.R.id.videoSize);
			viewHolder.rl_chat = (RelativeLayout) convertView.findViewById(com.synoria.worldlist.R.id.rl_chat);
			viewHolder.share_msg = convertView.findViewById(com.synoria.worldlist.R.id.share_msg);
			viewHolder.share_normal_img = (RoundedImageView) convertView.findViewById(com.synoria.worldlist.R.id.share_normal_img);
			viewHolder.share_circle_img = (CircleImageView) convertView.findViewById(com.synoria.worldlist.R.id.share_circle_img);
			viewHolder.share_group_img = (CircularImageView) convertView.findViewById(com.synoria.worldlist.R.id.share_group_img);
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
			ImageLoader.loadDrawable(viewHolder.hotel_list_icon,R.drawable.z_151);

			holder = viewHolder;
			convertView.setTag(viewHolder);
		}else{
			// The reset list matches the received branch except for the not-supported view, which
			// sent holders never got.
			holder= (ViewHolder) convertView.getTag();

			holder.text_view.setVisibility(View.GONE);
			holder.translate_view.setVisibility(View.GONE);
			holder.imgView.setVisibility(View.GONE);
			holder.msgState.setVisibility(View.INVISIBLE);
			holder.progressBar.setVisibility(View.INVISIBLE);
			holder.rl_chat_video.setVisibility(View.GONE);
			holder.rl_chat_voice.setVisibility(View.GONE);
			holder.myGifView.setVisibility(View.GONE);
			holder.rl_chat.setVisibility(View.VISIBLE);

			holder.share_msg.setVisibility(View.GONE);

			holder.special_text.setVisibility(View.GONE);
			holder.real_time_loc_start.setVisibility(View.GONE);

			holder.fileView.setVisibility(View.GONE);

			holder.share_app_view.setVisibility(View.GONE);

			holder.hotel_list.setVisibility(View.GONE);

		}
		holder.fillView(convertView, list.get(position), position);
		return convertView;
	}

	/**
	 * One holder per row view acts as the click and long-click listener for its own children. It
	 * is Serializable because upload and download callbacks store it in Bundles with
	 * putSerializable.
	 */
	public class ViewHolder implements android.view.View.OnLongClickListener, android.view.View.OnClickListener, Serializable {
		/**
		 * Set by fillView on every bind. Click, long-click and dialog handlers read them, so they
		 * always refer to the message most recently bound to this row view.
		 */
		private  int chatPosition;
		private  View chatView;

		private  CallCenterChatMsgBean chatBean;
		/**
		 * Attached to the progress dialog shown during a recall. Back dismisses it, and returning
		 * false leaves the key event unconsumed.
		 */
		public  class DialogOnKeyListener implements DialogInterface.OnKeyListener {
			@Override
			public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
				if (keyCode == KeyEvent.KEYCODE_BACK){
					dialog.dismiss();
				}
				return false;
			}
		}
		private TextView time;//show time
		/**
		 * Also used for recall notices, location-share end notices and invite or remove notices,
		 * each of which hides rl_chat.
		 */
		private TextView special_text;//for special msg:modify room name,other people change room name and add some member
		private LinearLayout text_view;//show text
		private TextView txt_msg,state_translate;//chat text
		private LinearLayout translate_view;
		private TextView txt_msg_translate;//translated text

		private View noFunctionView;
		private TextView noFunctionTripTv;

		private CircleImageView circle_head;
		private BubbleImageView imgView;
		private FrameLayout shareImg;
		private RelativeLayout voiceView;//show voice
		private ImageView img_voice;//voice animation
		private TextView soundView;//voice duration
		private TextView txt_name;//chat people name
		private RelativeLayout rl_chat_voice, rl_chat_video;
		private RelativeLayout rl_first_frame;
		private BubbleImageView img_first_frame;
		private ImageView img_play_video, img_fail_video;
		private MyGifView myGifView;
		private RoundProgressBar roundProgressBar;
		private FrameLayout roundProgressBarFL;
		private ImageView img_unread, cancel_video;
		private TextView videoDuration, videoSize;
		private RelativeLayout rl_chat;
		private View progressBar;
		private ImageView msgState;
		private View msgStateLayout;
		private View share_msg;
		private RoundedImageView share_normal_img;
		private CircleImageView share_circle_img;
		private CircularImageView share_group_img;
		private TextView share_title;
		private TextView share_content;
		private LinearLayout real_time_loc_start;
		private TextView tv_fileName;
		private TextView tv_fileSize;
		private View fileView;
		private ProgressBar file_progress_bar;

		private RelativeLayout share_app_view;
		private SimpleDraweeView app_icon;
		private TextView app_name;

		private RelativeLayout hotel_list;
		private TextView hotel_list_name;
		private TextView hotel_list_checkin;
		private TextView hotel_list_checkout;
		private SimpleDraweeView hotel_list_icon;


		/**
		 * Used as msg.what values on this holder's handler: 301 recall, 7xx file downloads and the
		 * hotel city name, 8xx file uploads, 9xx video uploads.
		 */
		private final int RECALL = 301;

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
		 * Set true by onLongClick and reset false on each ACTION_DOWN. The text touch listener
		 * returns it on ACTION_UP, so the lift that ends a long press is consumed and no click
		 * follows.
		 */
		private boolean upReturn;
		private CallCenterChatMsgBean load_bean;

		/**
		 * The no-argument Handler binds to the looper of the thread that creates it. Holders are
		 * created in getView on the UI thread, so callbacks from transfer and worker threads reach
		 * the views through this handler.
		 */
		@SuppressLint("HandlerLeak")
		private Handler handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				switch (msg.what) {
					// Updates this holder's own views, the ones bound when the recall was started,
					// turning the row into the "you recalled" notice.
					case RECALL:
						special_text.setVisibility(View.VISIBLE);
						special_text.setText(R.string.sChatYouRecall);
						rl_chat.setVisibility(View.GONE);
						break;
					// The holder comes from the Bundle. Its fileView tag holds the message id set
					// by fillView, so a recycled row now showing another message is left
					// untouched.
					case FILE_DOWNLOADING:
						Bundle bundle00 = msg.getData();
						ViewHolder tagHolder = (ViewHolder) bundle00.getSerializable("ViewHolder");
						if (tagHolder.fileView.getTag().equals(bundle00.getString("messageId"))) {
							tagHolder.file_progress_bar.setMax(bundle00.getInt("max"));
							tagHolder.file_progress_bar.setProgress(bundle00.getInt("progress"));
						}
						break;
					// A finished download hides both the status icon and the progress bar. onClick
					// can now open the file because mediaNativePath was set before this message
					// was sent.
					case FILE_DOWNLOAD_SUCCESS:
						Bundle bundle01 = msg.getData();
						ViewHolder tagHolder01 = (ViewHolder) bundle01.getSerializable("ViewHolder");
						if (tagHolder01.fileView.getTag().equals(bundle01.getString("messageId"))) {
							tagHolder01.msgState.setVisibility(View.GONE);
							tagHolder01.file_progress_bar.setVisibility(View.INVISIBLE);
						}
						break;
					// A failure shows the exclamation icon. Tapping the status area then calls
					// acceptViewStateClick, which starts downloadFile again for mode 2.
					case FILE_DOWNLOAD_FAILURE:
						Bundle bundle02 = msg.getData();
						ViewHolder tagHolder02 = (ViewHolder) bundle02.getSerializable("ViewHolder");
						if (tagHolder02.fileView.getTag().equals(bundle02.getString("messageId"))) {
							tagHolder02.file_progress_bar.setVisibility(View.INVISIBLE);
							tagHolder02.msgState.setVisibility(View.VISIBLE);
							tagHolder02.msgState.setImageResource(com.synoria.worldlist.R.drawable.icon_exclamation);
						}
						break;
					// obj is the city name looked up off the UI thread for a hotel-list message.
					case HOTEL_LIST_NAME:
						hotel_list_name.setText((String) msg.obj);
						break;
					// Finds the row from the message id rather than trusting the holder. The child
					// index is the list index minus the first visible position plus one; for
					// example, index 12 with first visible position 10 gives getChildAt(3). An
					// off-screen or missing message gives an out-of-range index, for which
					// getChildAt returns null, and the row picks up bean.progress and bean.max
					// when it is bound again.
					case VIDEO_UPLOADING:
						Bundle bundle = msg.getData();
						String videochatkey = bundle.getString("messageId");
						CallCenterChatMsgBean bean = new CallCenterChatMsgBean();
						bean.setMessageId(videochatkey);
						int index = list.indexOf(bean);
						View rView = listView.getChildAt(index - listView.getFirstVisiblePosition() + 1);
						if (rView != null) {
							ViewHolder tagHolder1 = (ViewHolder) rView.getTag();
							Debuglog.i("uploadvideo", "VIDEO_UPLOADING tag=" + tagHolder1.rl_chat_video.getTag() + ",messageId=" + videochatkey);
							// The tag check guards against a recycled view that now shows a
							// different video.
							if (videochatkey.equals(tagHolder1.rl_chat_video.getTag())) {
								tagHolder1.img_play_video.setVisibility(View.GONE);
								tagHolder1.img_fail_video.setVisibility(View.GONE);
								tagHolder1.roundProgressBarFL.setVisibility(View.VISIBLE);
								tagHolder1.cancel_video.setVisibility(View.VISIBLE);
								tagHolder1.roundProgressBar.setMax(bundle.getInt("max"));
								tagHolder1.roundProgressBar.setProgress(bundle.getInt("progress"));
							}
						}
						break;
					// Shows the retry icon. Tapping it calls uploadvideo again through the
					// img_fail_video case in onClick.
					case VIDEO_UPLOAD_FAILURE:
						String fimageUploadKey = msg.getData().getString("messageId");
						CallCenterChatMsgBean bean1 = new CallCenterChatMsgBean();
						bean1.setMessageId(fimageUploadKey);
						int index1 = list.indexOf(bean1);
						View rView1 = listView.getChildAt(index1 - listView.getFirstVisiblePosition() + 1);
						if (rView1 != null) {
							ViewHolder tagHolder2 = (ViewHolder) rView1.getTag();
							Debuglog.i("uploadvideo", "VIDEO_UPLOAD_FAILURE tag=" + tagHolder2.rl_chat_video.getTag() + ",messageId=" + fimageUploadKey);
							if (fimageUploadKey.equals(tagHolder2.rl_chat_video.getTag())) {
								tagHolder2.img_fail_video.setVisibility(View.VISIBLE);
								tagHolder2.img_play_video.setVisibility(View.GONE);
								tagHolder2.roundProgressBarFL.setVisibility(View.GONE);
								tagHolder2.cancel_video.setVisibility(View.GONE);
							}
						}
						break;
					// Back to the play icon. uploadvideo's success callback already set
					// downLoadMode to 1, so a later bind shows the same state.
					case VIDEO_UPLOAD_SUCCESS:
						String imageUploadKey = msg.getData().getString("messageId");
						CallCenterChatMsgBean cbean = new CallCenterChatMsgBean();
						cbean.setMessageId(imageUploadKey);
						int index2 = list.indexOf(cbean);
						View rView2 = listView.getChildAt(index2 - listView.getFirstVisiblePosition() + 1);
						if (rView2 != null) {
							ViewHolder tagHolder3 = (ViewHolder) rView2.getTag();
							Debuglog.i("uploadvideo", "VIDEO_UPLOAD_SUCCESS tag=" + tagHolder3.rl_chat_video.getTag() + ",messageId=" + imageUploadKey);
							if (imageUploadKey.equals(tagHolder3.rl_chat_video.getTag())) {
								tagHolder3.img_play_video.setVisibility(View.VISIBLE);
								tagHolder3.img_fail_video.setVisibility(View.GONE);
								tagHolder3.roundProgressBarFL.setVisibility(View.GONE);
								tagHolder3.cancel_video.setVisibility(View.GONE);
							}
						}
						break;
					// Unlike the video cases, this one checks the holder and its fileView for null
					// before reading the tag.
					case FILE_UPLOADING:
						Bundle fbundle = msg.getData();
						String fileTag = fbundle.getString("messageId");
						CallCenterChatMsgBean fbean = new CallCenterChatMsgBean();
						fbean.setMessageId(fileTag);
						int findex = list.indexOf(fbean);
						View fileView = listView.getChildAt(findex - listView.getFirstVisiblePosition() + 1);
						if (fileView != null) {
							ViewHolder tagHolder1 = (ViewHolder) fileView.getTag();
							if (tagHolder1 != null&&tagHolder1.fileView!= null) {

								Debuglog.i("uploadFile", "FILE_UPLOADING tag=" + tagHolder1.fileView.getTag() + ",messageId=" + fileTag);
								if (fileTag.equals(tagHolder1.fileView.getTag())) {
									tagHolder1.file_progress_bar.setMax(fbundle.getInt("max"));
									tagHolder1.file_progress_bar.setProgress(fbundle.getInt("progress"));
								}
							}
						}
						break;
					// After success, the new message id from the send callback is what gets looked
					// up, so the row updates only if its fileView tag already holds that id.
					case FILE_UPLOAD_SUCCESS:
						String successMsgId = msg.getData().getString("messageId");
						CallCenterChatMsgBean sbean = new CallCenterChatMsgBean();
						sbean.setMessageId(successMsgId);
						int findex2 = list.indexOf(sbean);
						View fileView2 = listView.getChildAt(findex2 - listView.getFirstVisiblePosition() + 1);
						if (fileView2 != null) {
							ViewHolder tagHolder3 = (ViewHolder) fileView2.getTag();
							Debuglog.i("uploadFile", "FILE_UPLOAD_SUCCESS tag=" + tagHolder3.fileView.getTag() + ",messageId=" + successMsgId);
							if (successMsgId.equals(tagHolder3.fileView.getTag())) {
								tagHolder3.file_progress_bar.setVisibility(View.INVISIBLE);
								tagHolder3.msgState.setVisibility(View.INVISIBLE);
							}
						}
						break;
					// Shows the exclamation icon. On a sent row, tapping it calls
					// sendViewStateClick, which starts uploadFile again for mode 2.
					case FILE_UPLOAD_FAILURE:
						String failureMsgId = msg.getData().getString("messageId");
						CallCenterChatMsgBean fbean1 = new CallCenterChatMsgBean();
						fbean1.setMessageId(failureMsgId);
						int findex1 = list.indexOf(fbean1);
						View fileView1 = listView.getChildAt(findex1 - listView.getFirstVisiblePosition() + 1);
						if (fileView1 != null) {
							ViewHolder tagHolder2 = (ViewHolder) fileView1.getTag();
							Debuglog.i("uploadFile", "FILE_UPLOAD_FAILURE tag=" + tagHolder2.fileView.getTag() + ",messageId=" + failureMsgId);
							if (failureMsgId.equals(tagHolder2.fileView.getTag())) {
								tagHolder2.msgState.setVisibility(View.VISIBLE);
								tagHolder2.msgState.setImageResource(com.synoria.worldlist.R.drawable.icon_exclamation);
								tagHolder2.file_progress_bar.setVisibility(View.INVISIBLE);
							}
						}
						break;
				}
			}
		};

		/**
		 * Stores the bean, position and view for the click handlers and re-registers every
		 * listener. It then sets the header (avatar, name, send status), decides whether to show a
		 * time separator, and finally switches on the message type for the body. Bak2 carries a
		 * marker: on incoming messages "2" means a room-rename notice; on own messages an empty
		 * value means an ordinary message and "1" or "2" a notice.
		 */
		public void fillView(View view, final CallCenterChatMsgBean chatBean, int position) {
			this.chatBean = chatBean;
			chatPosition = position;
			chatView = view;
			listener();
			String id = chatBean.getBak2();
			// Incoming rows: a rename notice hides avatar and bubble, while ordinary messages get
			// an avatar and a sender label.
			if (chatBean.getIsComing() == 0) {
				if (!TextUtils.isEmpty(id) && id.equals("2")) {
					//special text,group name change
					circle_head.setVisibility(View.GONE);

					special_text.setVisibility(View.VISIBLE);
					String changeGroupName = String.format(context.getString(R.string.sChangeGroupNameTo), chatBean.getFromUserNickName(), chatBean.getRoomName());
					special_text.setText(changeGroupName);
					special_text.setVisibility(View.VISIBLE);
					rl_chat.setVisibility(View.GONE);
					text_view.setVisibility(View.GONE);
				} else {//common msg
					circle_head.setVisibility(View.VISIBLE);

					special_text.setVisibility(View.GONE);
					if (chatBean.getSendUseId() == -1L){// callcenter group message without sender
						txt_name.setVisibility(View.GONE);
						circle_head.setImageResource(R.drawable.scallcentergroup1);
					}else {
						// getCallcenterBean returns the current user's own room record, not the
						// sender's, so this branch depends on the viewer's role. getIdentifier
						// returns 0 when no drawable carries the lower-cased call-center name, and
						// setImageResource(0) then leaves the head blank.
						CallCenterRoomBean beeanself = getCallcenterBean(chatBean);
						if (beeanself != null && beeanself.getCallcenterRole() == 50) {//callcenter role shows its own icon
							txt_name.setVisibility(View.GONE);
							int resId = context.getResources().getIdentifier(beeanself.getCallcenterName().toLowerCase(), "drawable", context.getPackageName());
							circle_head.setImageResource(resId);
						} else {

							txt_name.setVisibility(View.VISIBLE);
							// A reply shows both names through the format string, the sender first
							// and the person replied to second.
							if (chatBean.isReplyMsg()) {
								txt_name.setText(context.getString(R.string.sCallCenterReplybyOther, chatBean.getFromUserNickName(), chatBean.getReplyNickName()));
							} else {
								txt_name.setText(chatBean.getFromUserNickName());
							}
							// Loads the sender's avatar by user id into circle_head; the other
							// target arguments are null, so nothing else is filled.
							Tools.fillUserInfo(context, chatBean.getSendUseId(), null, circle_head, null);
						}
					}
				}
			} else {//myself msg
				// Own rows: an empty Bak2 is an ordinary message, with a "reply to" label only
				// when the message is a reply.
				if (TextUtils.isEmpty(id)) {//common msg
					circle_head.setVisibility(View.VISIBLE);

					special_text.setVisibility(View.GONE);
					if (chatBean.isReplyMsg()) {
						txt_name.setVisibility(View.VISIBLE);
						txt_name.setText(context.getString(R.string.sCallCenterReply, chatBean.getReplyNickName()));
					} else {
						txt_name.setVisibility(View.GONE);
					}
				} else {//myself msg for some special strings
					// "1" shows the removed-from-group notice and "2" the notice that you renamed
					// the room.
					if (id.equals("1")) {
						special_text.setText(R.string.sRemoveFromGroup);
					}else if (id.equals("2")){
						String changeGroupName = String.format(context.getString(R.string.sYouChangeGroupNameTo), chatBean.getRoomName());
						special_text.setText(changeGroupName);
						special_text.setVisibility(View.VISIBLE);
						rl_chat.setVisibility(View.GONE);
					}else if (id.equals("2")){
						String changeGroupName = String.format(context.getString(R.string.sChangeGroupNameTo),context.getString(R.string.sYou), chatBean.getRoomName());
						special_text.setText(changeGroupName);
						special_text.setVisibility(View.VISIBLE);
						rl_chat.setVisibility(View.GONE);
					}

					// After the chain, any non-empty Bak2 on an own message shows special_text and
					// hides the bubble, including values the chain above does not match.
					special_text.setVisibility(View.VISIBLE);
					rl_chat.setVisibility(View.GONE);
				}
				// sendStatus 0 shows the sending spinner and 1 hides both spinner and status. Any
				// other value leaves the INVISIBLE state set during reuse, or whatever the layout
				// defines on first inflation.
				if (chatBean.getSendStatus() == 0) {
					progressBar.setVisibility(View.VISIBLE);
					msgState.setVisibility(View.INVISIBLE);
				} else if (chatBean.getSendStatus() == 1) {
					msgState.setVisibility(View.INVISIBLE);
					progressBar.setVisibility(View.INVISIBLE);
				}
				// Own rows always show the current user's avatar, loaded by the logged-in user id.
				Tools.fillUserInfo(context, SettingUtil.getInstance().getUserId(), null, circle_head, null);
			}

			// The first row always gets a timestamp. Later rows get one only when
			// DateUtils.isShowTimeView judges the gap to the previous message large enough. Dates
			// are in milliseconds and are divided by 1000 before formatting.
			if (position > 0) {//compare current time with last msg time
				CallCenterChatMsgBean data = (CallCenterChatMsgBean) getItem(position - 1);
				if (data != null && DateUtils.isShowTimeView(data.getDate(), chatBean.getDate())) {
					time.setVisibility(View.VISIBLE);
					time.setText(Tools.getChatShowTimeStr(context, chatBean.getDate() / 1000));
				} else {
					time.setVisibility(View.GONE);
				}
			} else {
				time.setVisibility(View.VISIBLE);
				time.setText(Tools.getChatShowTimeStr(context, chatBean.getDate() / 1000));
			}

			// POI shares get a special bubble background, and every other type gets none. A parse
			// error skips both branches and leaves the background as it was before this bind.
			try {
				if (chatBean.getType().equals("msg_type_share_poi")&&new JSONObject(chatBean.getContent()).getString("type").equals("msg_type_poi")){
					shareImg.setBackground(context.getDrawable(com.synoria.worldlist.R.drawable.bg_poi_send));
				}else{
					shareImg.setBackground(null);
				}
			} catch (Exception e) {
			}
			switch (chatBean.getType()) {
				case "msg_type_text":// show text
					text_view.setVisibility(View.VISIBLE);
					// Content containing "[/g" is taken as an animated-sticker token. The resource
					// name runs from index 2 up to the first "]"; for example "[/gabc]" yields
					// "gabc", which is looked up as a field of R.raw by reflection. A missing
					// field lands in the catch, leaving the GIF view visible with no movie.
					if (chatBean.getContent() != null && chatBean.getContent().contains("[/g")) {//gif file
						myGifView.setVisibility(View.VISIBLE);
						text_view.setVisibility(View.GONE);
						try {
							final int resId = Integer.parseInt(com.synoria.worldlist.R.raw.class.getDeclaredField(chatBean.getContent().substring(2, chatBean.getContent().indexOf("]"))).get(null).toString());
							myGifView.setMovieResource(resId);
							myGifView.setOnClickListener(new View.OnClickListener() {
								@Override
								public void onClick(View v) {
									Intent intent = new Intent(context, ShowGifViewActivity.class);
									intent.putExtra("resId", resId);
									context.startActivity(intent);
								}
							});

						} catch (Exception e) {
							e.printStackTrace();
						}

					} else {
						if (chatBean.getContent() != null) {
							// Emoticon codes become image spans at half scale. The NoUnderLineSpan
							// covers the whole text range before the two link helpers run on the
							// same TextView.
							SpannableString spannableString = NewExpressionUtil.getText(context, chatBean.getContent(), 0.5f);
							txt_msg.setText(spannableString);
							NoUnderLineSpan spanUrl = new NoUnderLineSpan();
							if (txt_msg.getText() instanceof Spannable) {
								Spannable s = (Spannable) txt_msg.getText();
								s.setSpan(spanUrl, 0, s.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
							}
							ChatUtils.interceptHyperLink(context, txt_msg);
							TextAutoLinkUtils.addLinks(txt_msg);
							// Only incoming text changes color: gray when it is a reply and the
							// sender's role is 50, black otherwise. Sent rows keep the layout's
							// color.
							if (chatBean.getIsComing() == 0){
								if (chatBean.isByReply()&&ViewHolder.this.chatBean.getSenderRole() == 50){
									txt_msg.setTextColor(context.getResources().getColor(R.color.gray2));
								}else{
									txt_msg.setTextColor(context.getResources().getColor(R.color.black));
								}
							}
							// A cached translation sits in Bak4 and is shown only while Bak5
							// equals "translate". The dialog's translate action sets or clears
							// that flag.
							if (chatBean.getBak5() != null && chatBean.getBak5().equals("translate")) {
								translate_view.setVisibility(View.VISIBLE);
								state_translate.setVisibility(View.GONE);
								txt_msg_translate.setVisibility(View.VISIBLE);
								txt_msg_translate.setText(chatBean.getBak4());

							} else {
								translate_view.setVisibility(View.GONE);
								txt_msg_translate.setText("");
							}
						}
					}
					break;
				// Incoming images read thumbUrl and imgUrl from the content. If the full image is
				// already in the disk cache it is shown straight away; otherwise the thumbnail
				// loads first and its completion starts the full-image load on the same view.
				case "msg_type_img"://show img
					imgView.setVisibility(View.VISIBLE);
					if (chatBean.getIsComing() == 0) {//left img
						try {
							JSONObject object = new JSONObject(chatBean.getContent());
							String thumbUrl = object.getString("thumbUrl");
							final String chatImgUrl = object.getString("imgUrl");
							if (object.has("width") && object.has("height")) {
								int width = object.getInt("width");
								int height = object.getInt("height");
								showImageView(width, height);
							}
							// Resets to the placeholder so a recycled row does not briefly show
							// the previous message's picture while the new one loads.
							imgView.setImageResource(R.drawable.bg);

							if (Tools.isFile(bitmapUtils.getBitmapFileFromDiskCache(chatImgUrl))){
								bitmapUtils.display(imgView, chatImgUrl);
								chatBean.downLoadMode = 0;
								progressBar.setVisibility(View.INVISIBLE);
								msgState.setVisibility(View.INVISIBLE);
							}else{
								bitmapUtils.display(imgView, thumbUrl, new BitmapLoadCallBack<BubbleImageView>() {
									@Override
									public void onLoadCompleted(BubbleImageView container, String uri, Bitmap bitmap, BitmapDisplayConfig config, BitmapLoadFrom from) {
										chatBean.downLoadMode = 0;
										progressBar.setVisibility(View.INVISIBLE);
										msgState.setVisibility(View.INVISIBLE);
										container.setImageBitmap(bitmap);
										bitmapUtils.display(imgView, chatImgUrl);
									}

									@Override
									public void onLoadFailed(BubbleImageView container, String uri, Drawable drawable) {
										// Retries are throttled app-wide by a shared timestamp: at
										// most one refresh is scheduled per second of failures.
										// For example, failures at 0 ms and 500 ms schedule only
										// one notifyDataSetChanged, at 2000 ms, which rebinds all
										// rows and retries the load. Nothing is retried while
										// offline.
										Long nowTime = System.currentTimeMillis();
										if (Tools.isNetworkConnected()) {
											if (nowTime - SynoriaApplication.lLastChatPhotoRetryTime > 1000) {
												SynoriaApplication.lLastChatPhotoRetryTime = nowTime;
												handler.postDelayed(new Runnable() {
													@Override
													public void run() {
														notifyDataSetChanged();
													}
												}, 2000);
											}
										}
									}
								});
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}

					}else { //right img

						String fileId = chatBean.getMediaNativePath();
						try {
							JSONObject object = new JSONObject(chatBean.getContent());
							showImageView(object.getInt("width"), object.getInt("height"));
						} catch (JSONException e) {
							e.printStackTrace();
						}
						if (!TextUtils.isEmpty(fileId)) {
							if (fileId.contains("http://")) {
								getOnlineImg(chatBean);
							} else {
								bitmapUtils.display(imgView, chatBean.getMediaNativePath());
							}
						} else {
							bitmapUtils.display(imgView, chatBean.getMediaNativePath());
						}
					}
					break;
				// showVoiceView sets the bubble width, duration label, unread dot and status.
				// downLoadVoice then makes sure the audio file exists locally, downloading it when
				// it does not.
				case "msg_type_voice":
					rl_chat_voice.setVisibility(View.VISIBLE);
					showVoiceView();
					downLoadVoice();
					break;
				case "msg_type_location":
					// Only the exact content "real_time_location_start" shows the tappable start
					// bubble. Every other location message renders as an end-of-sharing notice
					// naming the sender or "you".
					if (chatBean.getContent().equals("real_time_location_start")) {//start real time location
						rl_chat.setVisibility(View.VISIBLE);
						real_time_loc_start.setVisibility(View.VISIBLE);
					} else {//stop location share
						special_text.setVisibility(View.VISIBLE);
						rl_chat.setVisibility(View.GONE);
						if (chatBean.getIsComing() == 0) {
							special_text.setText(context.getString(R.string.sChatEndLocationTip,chatBean.getFromUserNickName()));
						} else {
							special_text.setText(context.getString(R.string.sChatEndLocationTip,context.getString(R.string.sYou)));

						}
					}
					break;
				case "msg_type_video"://show video
					progressBar.setVisibility(View.GONE);
					// Tags the video container with the message id so the upload handler cases can
					// check they still target this message.
					rl_chat_video.setTag(list.get(position).getMessageId());
					rl_chat_video.setVisibility(View.VISIBLE);
					String videoUrl = "", firstFrame = "";
					long size = 0, videoTime = 0;
					try {
						JSONObject object = new JSONObject(chatBean.getContent());
						// getLong throws when a key is missing, so a missing videoSize or
						// videoDuration skips everything after it in this block, including
						// videoUrl, sizing and the labels.
						size = object.getLong("videoSize");
						videoTime = object.getLong("videoDuration");
						videoUrl=object.optString("videoUrl");
						if (object.has("width") && object.has("height")) {
							int width = object.getInt("width");
							int height = object.getInt("height");
							showVideoView(width, height);
						}
						videoSize.setText(UnitConvert.getVideoSize(size));
						videoDuration.setText(DateUtils.longToStr(videoTime, "mm:ss"));
						if (object.has("firstFrameThumbUrl")) {
							firstFrame = object.getString("firstFrameThumbUrl");
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
					// The break inside this if leaves the whole type switch, so the upload-state
					// handling below runs only for the user's own videos.
					if (chatBean.getIsComing() == 0) {//left
						img_play_video.setVisibility(View.VISIBLE);
						bitmapUtils.display(img_first_frame, firstFrame);
						break;
					}else{//right, prefer local first frame
						// Own videos prefer the locally saved first frame and fall back to the URL
						// from the content.
						String firstFramePath=chatBean.getMediaThumbNativePath();
						if (!TextUtils.isEmpty(firstFramePath)){
							bitmapUtils.display(img_first_frame, firstFramePath);
						}else{
							bitmapUtils.display(img_first_frame, firstFrame);
						}
					}
					// video already has an online url, mark it as uploaded
					if (!TextUtils.isEmpty(videoUrl)&&videoUrl.contains("http")&&chatBean.downLoadMode == 3){
						chatBean.downLoadMode = 1;
						CallcenterChatOperDb.getInstance().updateMUltiChatMsg2(chatBean);
					}
					// Upload states for own videos: 0 new, 1 sent, 2 failed, 3 in progress. Modes
					// 0 and 3 both call uploadvideo on every bind; mode 3 first restores the saved
					// progress, and the previous observer id stored in Bak6 is passed along to the
					// S3 helper.
					switch (chatBean.downLoadMode) {
						case 0://start
							cancel_video.setVisibility(View.VISIBLE);
							img_play_video.setVisibility(View.GONE);
							img_fail_video.setVisibility(View.GONE);
							roundProgressBarFL.setVisibility(View.VISIBLE);
							cancel_video.setVisibility(View.VISIBLE);

							uploadvideo(ViewHolder.this, chatBean);
							break;
						case 1://success
							img_play_video.setVisibility(View.VISIBLE);
							roundProgressBarFL.setVisibility(View.GONE);
							cancel_video.setVisibility(View.GONE);
							img_fail_video.setVisibility(View.GONE);
							break;
						case 2://fail
							img_play_video.setVisibility(View.GONE);
							img_fail_video.setVisibility(View.VISIBLE);
							roundProgressBarFL.setVisibility(View.GONE);
							cancel_video.setVisibility(View.GONE);
							break;
						case 3://uploading
							img_play_video.setVisibility(View.GONE);
							img_fail_video.setVisibility(View.GONE);
							roundProgressBarFL.setVisibility(View.VISIBLE);
							cancel_video.setVisibility(View.VISIBLE);

							roundProgressBar.setMax(chatBean.max);
							roundProgressBar.setProgress(chatBean.progress);

							uploadvideo(ViewHolder.this, chatBean);
							break;
						default:
							img_play_video.setVisibility(View.VISIBLE);
							roundProgressBarFL.setVisibility(View.GONE);
							cancel_video.setVisibility(View.GONE);
							img_fail_video.setVisibility(View.GONE);
							break;
					}
					break;
				case "msg_type_file"://file message, the local path is mediaNativePath
					progressBar.setVisibility(View.GONE);
					// The message id tag lets the file handler cases ignore rows that have been
					// recycled to another message.
					fileView.setTag(list.get(position).getMessageId());
					fileView.setVisibility(View.VISIBLE);
					String fileName ="";
					long fileSize =0;
					try {
						JSONObject object = new JSONObject(chatBean.getContent());
						// If fileName is missing, fileSize is skipped too, and both labels show
						// the empty name and size 0.
						fileName = object.getString("fileName");
						fileSize = object.getLong("fileSize");
					} catch (JSONException e) {
						e.printStackTrace();
					}
					tv_fileName.setText(fileName);
					tv_fileSize.setText(UnitConvert.getVideoSize(fileSize));

					// File states: 0 not yet transferred, 1 done, 2 failed, 3 in progress. An
					// incoming file in mode 0 shows a download icon and waits for a tap, while an
					// own file in mode 0 starts its upload right away. In mode 3 only own files
					// call uploadFile again; a running download keeps updating the row through the
					// handler.
					switch (chatBean.downLoadMode) {
						case 0:
							if (chatBean.getIsComing() == 0) {
								msgState.setVisibility(View.VISIBLE);
								msgState.setImageResource(R.drawable.icon_downloaded);
							}else{
								uploadFile(ViewHolder.this, chatBean);
							}
							break;
						case 1:
							msgState.setVisibility(View.INVISIBLE);
							file_progress_bar.setVisibility(View.INVISIBLE);
							break;
						case 2://fail
							msgState.setVisibility(View.VISIBLE);
							msgState.setImageResource(com.synoria.worldlist.R.drawable.icon_exclamation);
							file_progress_bar.setVisibility(View.INVISIBLE);
							break;
						case 3://transferring
							msgState.setVisibility(View.VISIBLE);
							msgState.setImageResource(com.synoria.worldlist.R.drawable.icon_location_delete);
							file_progress_bar.setVisibility(View.VISIBLE);
							file_progress_bar.setMax(chatBean.max);
							file_progress_bar.setProgress(chatBean.progress);
							if (chatBean.getIsComing() == 1)
								uploadFile(ViewHolder.this, chatBean);
							break;
						default:
							break;
					}
					break;
				// Invite notice built from invitedUserId and invitedName. Incoming rows use a
				// different wording when the invited id equals the current user's id. Own rows
				// name only the invited member.
				case "3": {
					String memberName="";
					long userId=0;
					try {
						JSONObject obj = new JSONObject(chatBean.getContent());
						userId = obj.optLong("invitedUserId");
						memberName = obj.optString("invitedName");
					} catch (JSONException e) {
						e.printStackTrace();
					}

					circle_head.setVisibility(View.GONE);

					special_text.setVisibility(View.VISIBLE);
					String inviteInfo = "";
					if (chatBean.getIsComing() == 0) {
						if (userId == SettingUtil.getInstance().getUserId()) {
							inviteInfo = Tools.formateString(R.string.sAddYouGroupMember,chatBean.getFromUserNickName());
						} else {
							inviteInfo = Tools.formateString(R.string.sAddGroupMember,chatBean.getFromUserNickName(),memberName);
						}
					}else if (chatBean.getIsComing() == 1){
						inviteInfo =  Tools.formateString(R.string.sYouAddGroupMember,memberName);
					}
					special_text.setText(inviteInfo);
					special_text.setVisibility(View.VISIBLE);
					rl_chat.setVisibility(View.GONE);
					text_view.setVisibility(View.GONE);
					break;
				}
				// Remove notice. Here the content is the removed member's name itself, not JSON.
				case "4":
					circle_head.setVisibility(View.GONE);
					special_text.setVisibility(View.VISIBLE);
					String deleteInfo = "";
					if (chatBean.getIsComing() == 0) {
						deleteInfo = Tools.formateString(R.string.sDeleteGroupMember,chatBean.getFromUserNickName(),chatBean.getContent());
					}else {
						deleteInfo = Tools.formateString(R.string.sYouDeleteGroupMember,chatBean.getContent()) ;
					}
					special_text.setText(deleteInfo);
					special_text.setVisibility(View.VISIBLE);
					rl_chat.setVisibility(View.GONE);
					text_view.setVisibility(View.GONE);
					break;
				// The content JSON's "type" picks the title, subtitle and which one of the three
				// icon views is shown: normal, circular or group.
				case "msg_type_share_poi": {//share message
					share_msg.setVisibility(View.VISIBLE);
					try {
						JSONObject object = new JSONObject(chatBean.getContent());
						String type = object.getString("type");
						if (type.equals("msg_type_poi")) {
							String title = object.optString("m_strSimpleName");
							String content = object.optString("address");
							share_title.setText(TextUtils.isEmpty(title) ? "" : title);
							share_content.setText(TextUtils.isEmpty(content) ? "" : content);
							share_group_img.setVisibility(View.GONE);
							share_normal_img.setVisibility(View.VISIBLE);
							share_circle_img.setVisibility(View.GONE);

							ChatUtils.setPoiIcon(context,share_normal_img,object);
						} else if (type.equals("msg_type_position")) {
							String title = object.optString("positionName");
							String content = object.optString("address");
							share_title.setText(TextUtils.isEmpty(title) ? "" : title);
							share_content.setText(TextUtils.isEmpty(content) ? "" : content);

							share_group_img.setVisibility(View.GONE);
							share_normal_img.setVisibility(View.VISIBLE);
							share_circle_img.setVisibility(View.GONE);
							ChatUtils.setTypeIcon(context,802,share_normal_img);
						} else if (type.equals("msg_type_boobuz")) {
							String title = object.optString("nickName");
							String content = object.optString("address");
							share_title.setText(TextUtils.isEmpty(title) ? "" : title);
							share_content.setText(TextUtils.isEmpty(content) ? "" : content);

							share_group_img.setVisibility(View.GONE);
							share_normal_img.setVisibility(View.GONE);
							share_circle_img.setVisibility(View.VISIBLE);
							String userAvatar = object.optString("userAvatar");
							// The avatar loads only when a URL is present. When either the
							// nickname or the avatar is missing, fillUserInfo fills both from the
							// user id.
							if (!TextUtils.isEmpty(userAvatar)){
								bitmapUtils.display(share_circle_img, userAvatar);
							}
							if (TextUtils.isEmpty(title) || TextUtils.isEmpty(userAvatar)) {
								long userId = object.optLong("userId");
								Tools.fillUserInfo(context, userId, share_title, share_circle_img, null);
							}
						} else if (type.equals("msg_type_group")) {
							String roomJid = object.optString("roomJid", "");
							String roomName = object.optString("roomName", "");
							long roomId = object.optLong("roomId", 0);
							// An empty roomName falls back to the default group name. The group
							// icon is built from roomId and roomJid.
							if (!roomName.isEmpty()) {
								share_title.setText(roomName);
							} else {
								String title = context.getString(R.string.sDefaultGroupName);
								share_title.setText(title);
							}
							share_normal_img.setVisibility(View.INVISIBLE);
							share_circle_img.setVisibility(View.INVISIBLE);
							share_group_img.setVisibility(View.VISIBLE);
							GroupChatAvatarLogic.getInstance().loadGroupImages(share_group_img, roomId, roomJid);
						} else if (type.equals("msg_type_snap")) {
							String title = object.optString("m_strSimpleName");
							String content = object.optString("address");
							if (!TextUtils.isEmpty(title)) {
								share_title.setText(title);
							} else {
								share_title.setText(R.string.sMoments);
							}
							share_content.setText(TextUtils.isEmpty(content) ? "" : content);

							share_group_img.setVisibility(View.GONE);
							share_normal_img.setVisibility(View.VISIBLE);
							share_circle_img.setVisibility(View.GONE);
							String photoString = object.optString("photoString");
							if (TextUtils.isEmpty(photoString)) {
								ChatUtils.setTypeIcon(context,174,share_normal_img);
							} else {
								Tools.setImageViewBitmap(context, share_normal_img, photoString);
							}
						} else if (type.equals("msg_type_travelbook")) {
							String title = object.optString("travelBookName", "");
							String content = object.optString("travelBookContent", "");
							if (!TextUtils.isEmpty(title)) {
								share_title.setText(title);
							} else {
								title = context.getString(R.string.sTravelBook);
								share_title.setText(title);
							}
							share_content.setText(TextUtils.isEmpty(content) ? "" : content);
							share_group_img.setVisibility(View.GONE);
							share_normal_img.setVisibility(View.VISIBLE);
							share_circle_img.setVisibility(View.GONE);
							long photoId = object.optLong("m_poiId");
							String m_strPicPaths = object.optString("m_sOnlineRelativePath", "");
							// Drops the last character of the relative path and appends "s/"; for
							// example "a/b/" becomes "a/bs/". The result and the photo id then
							// form the online picture URL.
							if (!TextUtils.isEmpty(m_strPicPaths)) {
								m_strPicPaths = m_strPicPaths.substring(0, m_strPicPaths.length() - 1) + "s/";
								String url = Tools.getOnlinePicUrl(m_strPicPaths, photoId + "", false);
								Tools.setImageViewBitmap(context, share_normal_img, url);
							} else {
								// Without a picture path, the placeholder comes from the current
								// theme's attributes, and the TypedArray is recycled once the
								// drawable has been read.
								TypedArray typedArray = ThemeChangeLogic.getViewTyped((Activity) context);
								Drawable drawable = typedArray.getDrawable(R.styleable.theme_drawablePlaceTravelbook);
								share_normal_img.setImageDrawable(drawable);
								typedArray.recycle();
							}
						} else if (type.equals("msg_type_trip")) {
							String tripName = object.optString("tripName");
							String tripContent = object.optString("tripContent");
							if (!TextUtils.isEmpty(tripName)) {
								share_title.setText(tripName);
							} else {
								share_title.setText(context.getString(R.string.sTrip));
							}
							share_content.setText(TextUtils.isEmpty(tripContent) ? "" : tripContent);
							share_group_img.setVisibility(View.GONE);
							share_normal_img.setVisibility(View.VISIBLE);
							share_circle_img.setVisibility(View.GONE);
							long photoId = object.optLong("photoId");
							String url = object.optString("m_sOnlineRelativePath");
							if (!TextUtils.isEmpty(url)) {
								url = url.substring(0, url.length() - 1) + "s/";
								url = Tools.getOnlinePicUrl(url, photoId + "", false);
								// The callback shows the loaded bitmap in share_normal_img. A
								// failed load puts the theme placeholder into the container view.
								bitmapUtils.display(share_normal_img, url, new BitmapLoadCallBack<ImageView>() {
									@Override
									public void onLoadCompleted(ImageView container, String uri, Bitmap bitmap, BitmapDisplayConfig config, BitmapLoadFrom from) {
										if (bitmap != null) {
											container.setVisibility(View.GONE);
											share_normal_img.setVisibility(View.VISIBLE);
											share_normal_img.setImageBitmap(bitmap);
										}
									}

									@Override
									public void onLoadFailed(ImageView container, String uri, Drawable drawable) {
										TypedArray typedArray = ThemeChangeLogic.getViewTyped((Activity) context);
										Drawable dra = typedArray.getDrawable(R.styleable.theme_drawablePSlist);
										container.setImageDrawable(dra);
										typedArray.recycle();
									}

								});
							}else{
								TypedArray typedArray = ThemeChangeLogic.getViewTyped((Activity) context);
								Drawable drawable = typedArray.getDrawable(R.styleable.theme_drawablePSlist);
								share_normal_img.setImageDrawable(drawable);
								typedArray.recycle();
							}
						} else {//share message type not supported
							if (chatBean.getIsComing() == 0) {
								share_msg.setVisibility(View.GONE);
								noFunctionView.setVisibility(View.VISIBLE);
								noFunctionTripTv.setText(R.string.sMsgNotSupport);
							}
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
				break;
				case "msg_type_share_app": {
					share_app_view.setVisibility(View.VISIBLE);
					// The content is an app key. Keys other than the two handled here leave icon
					// and name as the previous binding left them.
					String appType = chatBean.getContent();
					switch (appType) {
						case "Boobuz_Map":
							ImageLoader.loadDrawable(app_icon, R.drawable.icon_map_share);
							app_name.setText(R.string.sBoobuzMap);
							break;
						case "Boobuz_Trip":
							ImageLoader.loadDrawable(app_icon, R.drawable.icon_booking_share);
							app_name.setText(R.string.sBoobuzTrip);
							break;
					}
					break;
				}

				case "msg_type_recall"://recall msg
					special_text.setVisibility(View.VISIBLE);
					rl_chat.setVisibility(View.GONE);
					if (chatBean.getIsComing() == 0) {
						special_text.setText(context.getString(R.string.sChatOtherRecall,chatBean.getFromUserNickName()));
					} else {
						special_text.setText(R.string.sChatYouRecall);
					}
					break;
				// The content is parsed with Gson into HotelFilterMsgBean. Only the hotel sub-type
				// is drawn; any other sub-type gets the not-supported text on incoming rows.
				case "msg_type_list":
					final HotelFilterMsgBean hotel = new Gson().fromJson(chatBean.getContent(), HotelFilterMsgBean.class);
					String hotelType = hotel.getType();
					switch (hotelType) {
						case "msg_type_list_hotel":
							hotel_list.setVisibility(View.VISIBLE);
							// Clears the old city name before the lookup. The name is computed
							// from the point coordinates on CommonApplication.zorroHandler and
							// comes back through the HOTEL_LIST_NAME handler case.
							hotel_list_name.setText("");
							CommonApplication.zorroHandler.post(new Runnable() {
								@Override
								public void run() {
									String cityName = CTopWnd.GetCityNameByPosition(hotel.getPointX(), hotel.getPointY());
									handler.sendMessage(handler.obtainMessage(HOTEL_LIST_NAME, cityName));
								}
							});
							hotel_list_checkin.setText(context.getString(R.string.sHotelCheckIn) + DateUtils.getHotelFilterStr(hotel.getCheckIn()));
							hotel_list_checkout.setText(context.getString(R.string.sHotelCheckOut) + DateUtils.getHotelFilterStr(hotel.getCheckOut()));
							break;
						default:
							if (chatBean.getIsComing() == 0) {
								noFunctionView.setVisibility(View.VISIBLE);
								noFunctionTripTv.setText(R.string.sMsgNotSupport);
							}
							break;
					}
					break;
				// These types turn on no content view, so the row shows only the header and the
				// empty bubble frame left by the reset.
				case "2":
				case "msg_type_video_call":
				case "msg_type_voice_call":
				case "msg_type_nodisplay":
				case "msg_type_reserved_field":
					break;
				// Any type not listed falls here. Only incoming rows can show the not-supported
				// text.
				default:
					if (chatBean.getIsComing() == 0) {
						noFunctionView.setVisibility(View.VISIBLE);
						noFunctionTripTv.setText(R.string.sMsgNotSupport);
					}
					break;
			}
		}

		/**
		 * resize imgView by image size
		 * special case:
		 *  1.vertical image： width/height <9/16
		 *  2.horizontal image： width/height >16/9
		 * @param imgWidth imgWidth
		 * @param imgHeight imgHeight
		 */
		private void showImageView(int imgWidth, int imgHeight) {
			// The base size is half the screen height in landscape and half the width in portrait.
			// For example, a portrait width of 1080 gives 540, and a 1600x900 image becomes 540
			// wide and (540/1600)*900 = 303 high.
			int maxWidth;
			if (context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
				maxWidth = Tools.getScreenHeight(context) / 2;
			} else {
				maxWidth = Tools.getScreenWidth(context) / 2;
			}
			int width = maxWidth;
			int height = maxWidth;
			if (imgWidth > imgHeight) {
				height = (int) ((maxWidth / (imgWidth * 1.0)) * imgHeight);
			} else if (imgWidth == imgHeight) {
				height = width;
			} else {
				width = (int) ((maxWidth / (imgHeight * 1.0)) * imgWidth);
			}
			// Tools.isLongImage classifies the scaled size. Type 1 raises width to at least 85%
			// and height to at least 35% of the base size (459 and 189 for a base of 540); type 2
			// swaps those floors, so width is at least 189 and height at least 459.
			int type = Tools.isLongImage(width, height);
			if (type == 1) {
				int valueH = (int) (maxWidth * 0.35f);
				int valueW = (int) (maxWidth * 0.85f);
				if (width < valueW) {
					width = valueW;
				}
				if (height < valueH) {
					height = valueH;
				}
			} else if (type == 2) {
				int valueH = (int) (maxWidth * 0.35f);
				int valueW = (int) (maxWidth * 0.85f);
				if (width < valueH) {
					width = valueH;
				}
				if (height < valueW) {
					height = valueW;
				}
			}

			// The cast requires imgView to sit directly inside a FrameLayout in both row layouts.
			FrameLayout.LayoutParams lp = (android.widget.FrameLayout.LayoutParams) imgView.getLayoutParams();
			lp.width = width;
			lp.height = height;
			imgView.setLayoutParams(lp);
		}

		//resize video first frame view
		private void showVideoView(int width, int height) {
			// Same base size as showImageView but without minimum sizes. For example, a 720x1280
			// video with a base of 540 becomes 540 high and (540/1280)*720 = 303 wide. The first
			// frame is reset to the placeholder before the real frame loads.
			int maxWidth;
			if (context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
				maxWidth = Tools.getScreenHeight(context) / 2;
			} else {
				maxWidth = Tools.getScreenWidth(context) / 2;
			}
			int h_size;
			int w_size;
			if (width > height) {
				w_size = maxWidth;
				h_size = (int) ((maxWidth / (width * 1.0)) * height);
			} else if (width == height) {
				w_size = maxWidth;
				h_size = w_size;
			} else {
				h_size = maxWidth;
				w_size = (int) ((maxWidth / (height * 1.0)) * width);
			}
			RelativeLayout.LayoutParams lp = (android.widget.RelativeLayout.LayoutParams) rl_first_frame.getLayoutParams();
			lp.width = w_size;
			lp.height = h_size;
			rl_first_frame.setLayoutParams(lp);
			img_first_frame.setImageResource(R.drawable.bg);
		}

		private void getOnlineVideoFirstFrame(final CallCenterChatMsgBean bean) {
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
				default:
					break;
			}
			try {
				String firstFrameUrl = new JSONObject(bean.getContent()).getString("firstFrameThumbUrl");
				bean.downLoadMode = 2;
				progressBar.setVisibility(View.VISIBLE);
				if (Tools.isFile(bitmapUtils.getBitmapFileFromDiskCache(firstFrameUrl))) {
					bitmapUtils.display(img_first_frame, firstFrameUrl);
					bean.downLoadMode = 0;
					progressBar.setVisibility(View.INVISIBLE);
					msgState.setVisibility(View.INVISIBLE);
				} else {
					bitmapUtils.display(img_first_frame, firstFrameUrl, new BitmapLoadCallBack<BubbleImageView>() {
						@Override
						public void onLoadCompleted(BubbleImageView container, String uri, Bitmap bitmap, BitmapDisplayConfig config, BitmapLoadFrom from) {
							bean.downLoadMode = 0;
							progressBar.setVisibility(View.INVISIBLE);
							msgState.setVisibility(View.INVISIBLE);
							container.setImageBitmap(bitmap);
						}

						@Override
						public void onLoadFailed(BubbleImageView container, String uri, Drawable drawable) {
						}
					});
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}

		/**
		 * For own images stored with a remote path. downLoadMode is 2 while loading and 0 once the
		 * cached full image or the thumbnail is shown; the full image is then requested over the
		 * thumbnail. A failed thumbnail load leaves the spinner up and the mode at 2.
		 */
		private void getOnlineImg(final CallCenterChatMsgBean bean) {
			try {
				JSONObject object = new JSONObject(bean.getContent());
				String thumbUrl = object.getString("thumbUrl");
				final String imgUrl = object.getString("imgUrl");
				imgView.setImageResource(R.drawable.bg);
				bean.downLoadMode = 2;
				progressBar.setVisibility(View.VISIBLE);
				if (Tools.isFile(bitmapUtils.getBitmapFileFromDiskCache(imgUrl))) {
					bitmapUtils.display(imgView, imgUrl);
					bean.downLoadMode = 0;
					progressBar.setVisibility(View.INVISIBLE);
					msgState.setVisibility(View.INVISIBLE);
				} else {
					bitmapUtils.display(imgView, thumbUrl, new BitmapLoadCallBack<BubbleImageView>() {
						@Override
						public void onLoadCompleted(BubbleImageView container, String uri, Bitmap bitmap, BitmapDisplayConfig config, BitmapLoadFrom from) {
							bean.downLoadMode = 0;
							progressBar.setVisibility(View.INVISIBLE);
							msgState.setVisibility(View.INVISIBLE);
							container.setImageBitmap(bitmap);
							bitmapUtils.display(imgView, imgUrl);
						}

						@Override
						public void onLoadFailed(BubbleImageView container, String uri, Drawable drawable) {
						}
					});
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}

		/**
		 * The JSON duration is a millisecond count stored as a string and truncated to whole
		 * seconds; for example "4700" gives 4, which sets the bubble width and the label 4". A
		 * duration that is not numeric throws NumberFormatException, which this catch does not
		 * handle.
		 */
		private void showVoiceView() {
			try {
				JSONObject object = new JSONObject(chatBean.getContent());
				long duration = Long.parseLong(object.getString("duration"));
				RelativeLayout.LayoutParams lp = (android.widget.RelativeLayout.LayoutParams) voiceView.getLayoutParams();
				int voiceLength = (int) (duration / 1000);
				int width = CommonTools.getVoiceShowWidth(Tools.getScreenWidth(context), 120, voiceLength);
				lp.width = width;
				voiceView.setLayoutParams(lp);
				int voiceLen = (int) (duration / 1000);
				soundView.setText("" + voiceLen);
				soundView.append("\"");

				if (chatBean.getIsComing() == 0) {
					// The unread dot is shown only for incoming voice whose read flag is 0, and
					// hidden when it is 1.
					if (chatBean.getVoiceReaded() == 0) {
						img_unread.setVisibility(View.VISIBLE);
					} else if (chatBean.getVoiceReaded() == 1) {
						img_unread.setVisibility(View.INVISIBLE);
					}
				}


				if (chatBean.getIsComing() == 0) {
					switch (chatBean.downLoadMode) {
						case 0://success
							msgState.setVisibility(View.INVISIBLE);
							progressBar.setVisibility(View.INVISIBLE);
							break;
						case 1://fail
							msgState.setVisibility(View.VISIBLE);
							progressBar.setVisibility(View.INVISIBLE);
							break;
						case 2://downloading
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
		 * Marks the message as uploading both on the bean and on the list entry found by equality,
		 * and saves that first so a rebind during the upload shows progress. The extension is
		 * taken from the last "." in the local file name, and Bak6 passes the previous observer id
		 * to the S3 helper. Callbacks post to the handler, and the new observer id is written back
		 * to Bak6 when the call returns.
		 */
		public void uploadvideo(final ViewHolder holder, final CallCenterChatMsgBean bean) {
			final int index = list.indexOf(bean);
			bean.downLoadMode = 3;
			list.get(index).downLoadMode = 3;
			CallcenterChatOperDb.getInstance().updateMUltiChatMsg2(bean);
			final File file = new File(bean.getMediaNativePath());
			String fileName = file.getName();
			String suffix = fileName.substring(fileName.lastIndexOf("."), file.getName().length());
			String preCode = bean.getBak6();
			final long userId = SettingUtil.getInstance().getUserId();
			int preCodeInt = 0;
			if (!TextUtils.isEmpty(preCode)) {
				preCodeInt = Integer.parseInt(preCode);
			}
			TransferObserver obs = CommonAmazonS3Util.transferUtiluploadFile(SynoriaApplication.getInstance(), observerMap, bean.getMessageId(), preCodeInt, suffix, "Videos_", file, "groupchat", userId, new CommonAmazonS3Util.MyTransferListener() {
				@Override
				public void onStateChanged(int id, TransferState state, boolean isDomestic, Map<String, String> singleUrls, final String unionUrl) {

				}
				@Override
				public void onStateChanged(int id, TransferState state, boolean isDomestic, final String url) {
					// On completion the video URL is one of two fixed host prefixes, chosen by
					// isDomestic, plus the returned key. The first-frame upload returns its URL
					// synchronously, so it runs on a new thread, and only then is the video
					// message sent.
					if (state.equals(TransferState.COMPLETED)) {
						final String	videoUrl=isDomestic? "http://resource.mediahost.example/" + url : "http://resourceeu.mediahost.example/" + url;
						final CallCenterChatMsgBean firstFrameBean=bean;
								new Thread(new Runnable() {
									@Override
									public void run() {
										String path=firstFrameBean.getMediaThumbNativePath();
										File picfile=new File(path);
										String firstFrameUrl = CommonAmazonS3Util.uploadFile(SynoriaApplication.getInstance(),picfile,"callcenterchat", SettingUtil.getInstance().getUserId());
									CallCenterLogic.getInstance().sendMsgVideo(bean, videoUrl,firstFrameUrl, new MultiChatLogic.SendMultiMsgCallback() {
										@Override
										public void onSuccess(Object object, boolean success, String formatStr, String content, long messageId, String stat) {
											// object is the message id to use from now on. A send
											// that did not succeed still updates the id, stores
											// stat in Bak8 and replaces the content. In both cases
											// the row is marked sent and given mode 1.
											if (success) {
												bean.setMessageId((String) object);
												bean.setBak2("1");
												bean.setSendStatus(1);
											}else {
												bean.setBak8(stat);
												bean.setMessageId((String) object);
												bean.setContent(content);
												bean.setSendStatus(1);
											}
											final int index = list.indexOf(bean);
											bean.downLoadMode = 1;
											list.get(index).downLoadMode = 1;
											// Posted through the handler because this callback may
											// arrive off the UI thread; the handler case finds the
											// row using the new message id.
											Message msg = new Message();
											msg.what = VIDEO_UPLOAD_SUCCESS;
											Bundle uploadBundle = new Bundle();
											uploadBundle.putSerializable("ViewHolder", holder);
											uploadBundle.putString("messageId", bean.getMessageId());
											msg.setData(uploadBundle);
											handler.sendMessage(msg);
											CallcenterChatOperDb.getInstance().updateMUltiChatMsg(bean);
										}

										@Override
										public void onFailed(Object object) {
											final int index = list.indexOf(bean);
											bean.downLoadMode = 2;
											list.get(index).downLoadMode = 2;
											CallcenterChatOperDb.getInstance().updateMUltiChatMsg2(bean);
											Message msg = new Message();
											msg.what = VIDEO_UPLOAD_FAILURE;
											Bundle bundle = new Bundle();
											bundle.putString("messageId", bean.getMessageId());
											bundle.putSerializable("ViewHolder", holder);
											msg.setData(bundle);
											handler.sendMessage(msg);
											bean.setSendStatus(0);
											CallcenterChatOperDb.getInstance().updateMUltiChatMsg(bean);
										}
									});
									}
								}).start();
					} else if (state.equals(TransferState.FAILED)) {
						final int index = list.indexOf(bean);
						bean.downLoadMode = 2;
						list.get(index).downLoadMode = 2;
						CallcenterChatOperDb.getInstance().updateMUltiChatMsg2(bean);

						Message msg = new Message();
						msg.what = VIDEO_UPLOAD_FAILURE;
						Bundle bundle = new Bundle();
						bundle.putString("messageId", bean.getMessageId());
						bundle.putSerializable("ViewHolder", holder);
						msg.setData(bundle);
						handler.sendMessage(msg);
					} else if (state.equals(TransferState.CANCELED)) {
						final int index = list.indexOf(bean);
						bean.downLoadMode = 2;
						list.get(index).downLoadMode = 2;
						CallcenterChatOperDb.getInstance().updateMUltiChatMsg2(bean);
						Message msg = new Message();
						msg.what = VIDEO_UPLOAD_FAILURE;
						Bundle bundle = new Bundle();
						bundle.putSerializable("ViewHolder", holder);
						bundle.putString("messageId", bean.getMessageId());
						msg.setData(bundle);
						handler.sendMessage(msg);
					} else if (state.equals(TransferState.WAITING_FOR_NETWORK)) {
						final int index = list.indexOf(bean);
						bean.downLoadMode = 3;
						list.get(index).downLoadMode = 3;
						CallcenterChatOperDb.getInstance().updateMUltiChatMsg2(bean);
					}
				}

				@Override
				public void onProgressChanged(int id, long bytesCurrent, long bytesTotal) {
					// Byte counts are narrowed to int to fit the bean's fields and the progress
					// bar. Every progress event is also saved, so a rebind restores the last known
					// ring.
					bean.progress = (int) bytesCurrent;
					bean.max = (int) bytesTotal;
					CallcenterChatOperDb.getInstance().updateMUltiChatMsg2(bean);
					Message msg = new Message();
					msg.what = VIDEO_UPLOADING;
					Bundle bundle = new Bundle();
					bundle.putSerializable("ViewHolder", holder);
					bundle.putString("messageId", bean.getMessageId());
					bundle.putInt("max", bean.getMax());
					bundle.putInt("progress", bean.getProgress());
					msg.setData(bundle);
					handler.sendMessage(msg);
				}

				@Override
				public void onError(int id, Exception ex) {

				}
			});

			// The observer id stored in Bak6 is what cancel_video, the file pause action and
			// message deletion parse to act on this transfer.
			if (obs != null) {
				bean.setBak6("" + obs.getId());
				list.get(index).setBak6("" + obs.getId());
				CallcenterChatOperDb.getInstance().updateMUltiChatMsg2(bean);
			}
		}

		/**
		 * Marks the message as downloading, resets the bar, reads fileUrl and escapes it with
		 * verifyUrl. The local name is the current time in milliseconds plus the URL's extension;
		 * for example, a URL ending in "/report.pdf" gives "<millis>.pdf" under Tools.getFilePath.
		 * A missing fileUrl leaves the URL empty and the extension blank.
		 */
		private void downloadFile(final ViewHolder holder, final CallCenterChatMsgBean bean) {
			msgState.setImageResource(0);
			msgState.setImageResource(com.synoria.worldlist.R.drawable.icon_location_delete);
			file_progress_bar.setVisibility(View.VISIBLE);
			file_progress_bar.setMax(0);
			file_progress_bar.setProgress(0);
			final int index = list.indexOf(bean);
			bean.downLoadMode = 3;
			list.get(index).downLoadMode = 3;
			CallcenterChatOperDb.getInstance().updateMUltiChatMsg2(bean);
			String fileUrl = "";
			try {
				JSONObject object = new JSONObject(bean.getContent());
				fileUrl = object.getString("fileUrl");
			} catch (JSONException e) {
				e.printStackTrace();
			}
			final String url = verifyUrl(fileUrl);
			HttpUtils utils = new HttpUtils();
			String urlName = url.substring(url.lastIndexOf("/") + 1);
			int index2 = urlName.lastIndexOf(".");
			String fileType = index2 > -1 ? urlName.substring(index2) : "";
			String name = System.currentTimeMillis() + fileType;
			final File file = new File(Tools.getFilePath(context), name);
			final long tt1 = System.currentTimeMillis();
			// Start, end and failure are logged with the elapsed time to HttpFile.txt so download
			// times can be read back.
			String str = "start download fileurl=" + url + ",networkInfo=" + com.common.utils.tools.Tools.getNetworkInfo(context);
			Tools.addDebuglogFile(str, "HttpFile.txt");
			utils.download(url, file.getAbsolutePath(), true, true, new RequestCallBack<File>() {
				@Override
				public void onStart() {

				}

				@Override
				public void onSuccess(ResponseInfo<File> arg0) {
					long tt2 = System.currentTimeMillis();
					String str = "end download success fileurl=" + url + ",use time=" + (tt2 - tt1) + "ms,networkInfo=" + Tools.getNetworkInfo();
					Tools.addDebuglogFile(str, "HttpFile.txt");
					final int index = list.indexOf(bean);
					bean.downLoadMode = 1;
					list.get(index).downLoadMode = 1;
					// Storing the downloaded path makes the next tap on the file open it instead
					// of downloading again.
					bean.setMediaNativePath(arg0.result.getPath());
					CallcenterChatOperDb.getInstance().updateMUltiChatMsg2(bean);
					Message msg = new Message();
					msg.what = FILE_DOWNLOAD_SUCCESS;
					Bundle bundle = new Bundle();
					bundle.putSerializable("ViewHolder", holder);
					bundle.putString("messageId", bean.getMessageId());
					msg.setData(bundle);
					handler.sendMessage(msg);
				}

				@Override
				public void onFailure(HttpException arg0, String arg1) {
					long tt2 = System.currentTimeMillis();
					String str = "end download failed fileurl=" + url + ",use time=" + (tt2 - tt1) + "ms,error msg=" + arg0.getMessage() + ",networkInfo=" + Tools.getNetworkInfo();
					Tools.addDebuglogFile(str, "HttpFile.txt");
					final int index = list.indexOf(bean);
					bean.downLoadMode = 2;
					list.get(index).downLoadMode = 2;
					CallcenterChatOperDb.getInstance().updateMUltiChatMsg2(bean);
					Message msg = new Message();
					msg.what = FILE_DOWNLOAD_FAILURE;
					Bundle bundle = new Bundle();
					bundle.putSerializable("ViewHolder", holder);
					bundle.putString("messageId", bean.getMessageId());
					msg.setData(bundle);
					handler.sendMessage(msg);
				}

				@Override
				public void onLoading(long total, long current, boolean isUploading) {
					bean.max = (int) total;
					bean.progress = (int) current;
					CallcenterChatOperDb.getInstance().updateMUltiChatMsg2(bean);
					Message msg = new Message();
					msg.what = FILE_DOWNLOADING;
					Bundle bundle = new Bundle();
					bundle.putSerializable("ViewHolder", holder);
					bundle.putString("messageId", bean.getMessageId());
					bundle.putInt("max", bean.getMax());
					bundle.putInt("progress", bean.getProgress());
					msg.setData(bundle);
					handler.sendMessage(msg);
				}
			});
		}

		/**
		 * Same flow as uploadvideo, but the extension is optional: a name without "." sends an
		 * empty suffix. After the S3 upload completes, a worker thread sends the file message with
		 * the room, role and reply details plus the name and size re-read from the content.
		 */
		private void uploadFile(final ViewHolder holder, final CallCenterChatMsgBean bean) {
			final int index = list.indexOf(bean);
			bean.downLoadMode = 3;
			list.get(index).downLoadMode = 3;
			CallcenterChatOperDb.getInstance().updateMUltiChatMsg2(bean);
			file_progress_bar.setVisibility(View.VISIBLE);
			msgState.setVisibility(View.VISIBLE);
			msgState.setImageResource(com.synoria.worldlist.R.drawable.icon_location_delete);
			final File file = new File(bean.getMediaNativePath());
			String fileName = file.getName();
			int indexFileType = file.getName().lastIndexOf(".");
			String fileType = "";
			if(indexFileType != -1) {
				fileType = fileName.substring(indexFileType, fileName.length());
			}
			String preCode = bean.getBak6();
			final long userId = SettingUtil.getInstance().getUserId();
			int preCodeInt = 0;
			if (!TextUtils.isEmpty(preCode)) {
				preCodeInt = Integer.parseInt(preCode);
			}
			TransferObserver obs = CommonAmazonS3Util.transferUtiluploadFile(SynoriaApplication.getInstance(), observerMap, bean.getMessageId(), preCodeInt, fileType, "Files_", file, "groupchat", userId, new CommonAmazonS3Util.MyTransferListener() {
				@Override
				public void onStateChanged(int id, TransferState state, boolean isDomestic, Map<String, String> singleUrls, final String unionUrl) {

				}
				@Override
				public void onStateChanged(int id, TransferState state, boolean isDomestic, final String url) {
					if (state.equals(TransferState.COMPLETED)) {//upload finished, send the file message
						final String videoUrl = isDomestic ? "http://resource.mediahost.example/" + url : "http://resourceeu.mediahost.example/" + url;
						new Thread(new Runnable() {
							@Override
							public void run() {
								try {
									JSONObject jsonObject=new JSONObject(bean.getContent());
									String fileName=jsonObject.getString("fileName");
									long fileSize=jsonObject.getLong("fileSize");
									CallCenterLogic.getInstance().sendMsgFile(bean,bean.getRoomJid(),bean.getRoomID(), bean.getRoomName(), bean.getSenderRole(), bean.isReplyMsg(), bean.getReplyUserId(),bean.getReplyNickName(),videoUrl,fileName,fileSize, new MultiChatLogic.SendMultiMsgCallback() {
										@Override
										public void onSuccess(Object object, boolean success, String sql, String starText, long filterType, String sendTime) {
											if (success) {
												bean.setMessageId((String) object);
												bean.setBak2("1");
												bean.setSendStatus(1);
											} else {
												bean.setBak8(sendTime);
												bean.setMessageId((String) object);
												bean.setContent(starText);
												bean.setSendStatus(1);
											}
											final int index = list.indexOf(bean);
											bean.downLoadMode = 1;
											list.get(index).downLoadMode = 1;
											Message msg = new Message();
											msg.what = FILE_UPLOAD_SUCCESS;
											Bundle uploadBundle = new Bundle();
											uploadBundle.putSerializable("ViewHolder", holder);
											uploadBundle.putString("messageId", bean.getMessageId());
											msg.setData(uploadBundle);
											handler.sendMessage(msg);
											CallcenterChatOperDb.getInstance().updateMUltiChatMsg(bean);
										}

										@Override
										public void onFailed(Object object) {
											final int index = list.indexOf(bean);
											bean.downLoadMode = 2;
											list.get(index).downLoadMode = 2;
											Message msg = new Message();
											msg.what = FILE_UPLOAD_FAILURE;
											Bundle bundle = new Bundle();
											bundle.putSerializable("ViewHolder", holder);
											bundle.putString("messageId", bean.getMessageId());
											msg.setData(bundle);
											handler.sendMessage(msg);
											bean.setSendStatus(0);
											CallcenterChatOperDb.getInstance().updateMUltiChatMsg(bean);
										}
									});
								} catch (JSONException e) {
									e.printStackTrace();
								}
							}
						}).start();
					}
					// Only COMPLETED and FAILED change state here. A cancelled or network-waiting
					// file transfer keeps whatever mode it had.
					if (state.equals(TransferState.FAILED)) {
						if (state.equals(TransferState.FAILED)) {
							final int index = list.indexOf(bean);
							bean.downLoadMode = 2;
							list.get(index).downLoadMode = 2;
							Message msg = new Message();
							msg.what = FILE_UPLOAD_FAILURE;
							Bundle bundle = new Bundle();
							bundle.putSerializable("ViewHolder", holder);
							bundle.putString("messageId", bean.getMessageId());
							msg.setData(bundle);
							handler.sendMessage(msg);
							CallcenterChatOperDb.getInstance().updateMUltiChatMsg2(bean);
						}

					}
				}

				@Override
				public void onProgressChanged(int id, long bytesCurrent, long bytesTotal) {

					// Narrowed to int and saved on every tick, like the video progress.
					bean.progress = (int) bytesCurrent;
					bean.max = (int) bytesTotal;
					CallcenterChatOperDb.getInstance().updateMUltiChatMsg2(bean);
					Message msg = new Message();
					msg.what = FILE_UPLOADING;
					Bundle bundle = new Bundle();
					bundle.putSerializable("ViewHolder", holder);
					bundle.putString("messageId", bean.getMessageId());
					bundle.putInt("max", bean.getMax());
					bundle.putInt("progress", bean.getProgress());
					msg.setData(bundle);
					handler.sendMessage(msg);
				}

				@Override
				public void onError(int id, Exception ex) {
				}
			});
			if (obs != null) {
				bean.setBak6("" + obs.getId());
				list.get(index).setBak6("" + obs.getId());
				CallcenterChatOperDb.getInstance().updateMUltiChatMsg2(bean);
			}
		}

		/**
		 * @param position
		 *            item position
		 * @param msg
		 *            ChatMsg msg
		 * @param baseView
		 *            item view
		 */
		private void showChatDialog(int position, final CallCenterChatMsgBean msg, final View baseView) {
			if (chatMsgDialog != null && chatMsgDialog.isShowing()) {
				chatMsgDialog.dismiss();
			}
			chatMsgDialog = new ChatMsgDialog(context, msg.getType());

			if (msg.getIsComing() == 0&&msg.getSenderRole()==50) {
				chatMsgDialog.setVisibleReply(true);
			}

			if (msg.getSendStatus() == 1 || msg.getIsComing() == 0) {
				chatMsgDialog.isShowForwardView(true);
			} else {
				chatMsgDialog.isShowForwardView(false);
			}

			final String showTransitString = isShowSaveView(msg);

			if (showTransitString != null) {
				chatMsgDialog.isShowSaveView(true);
			} else {
				chatMsgDialog.isShowSaveView(false);
			}

			if (msg.getType().equals("msg_type_text")) {
				if (msg.getContent() != null && !msg.getContent().contains("[/g")) {
					chatMsgDialog.showTranslateView(msg);
				}
			}

			if (msg.getIsComing() == 1) {
				if (msg.getSendStatus() == 1) {
					chatMsgDialog.showRecallView(true);
				} else {
					chatMsgDialog.showRecallView(false);
				}
			}

			// Text can always be shared. Images and videos can be shared only when a local file
			// exists, and all other types cannot.
			if (!"msg_type_text".equals(msg.getType())) {
				if ("msg_type_img".equals(msg.getType()) || "msg_type_video".equals(msg.getType())) {
					chatMsgDialog.showShareView(showTransitString == null ? false : true);
				} else {
					chatMsgDialog.showShareView(false);
				}
			} else {
				chatMsgDialog.showShareView(true);
			}

			chatMsgDialog.showDelDialog(new ChatMsgDialog.ChatDialogCallback() {
				@Override
				@SuppressLint("StaticFieldLeak")
				public void onClickBack(int viewId) {
					// Enters reply mode by showing the Activity's reply bar with the sender's
					// name, after telling the host listener.
					if (viewId == com.synoria.worldlist.R.id.reply) {
						replyClickListener.reply(true, msg.getSendUseId(), msg.getFromUserNickName(), msg.getId());
						LinearLayout reply_view = ((Activity) context).findViewById(com.synoria.worldlist.R.id.reply_view);
						reply_view.setVisibility(View.VISIBLE);
						TextView reply_to = ((Activity) context).findViewById(com.synoria.worldlist.R.id.reply_to);
						reply_to.setText(context.getString(R.string.sCallCenterReply, msg.getFromUserNickName()));
						chatMsgDialog.dismiss();
					} else if (viewId == com.synoria.worldlist.R.id.copy_view) {
						// Copies the raw content, vibrates for 100 ms and confirms with a toast.
						ClipboardManager clipboard = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
						clipboard.setText(msg.getContent());
						Vibrator vibrator = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
						vibrator.vibrate(100);
						Tools.showToast(R.string.sCopySuccess);
						chatMsgDialog.dismiss();
					} else if (viewId == com.synoria.worldlist.R.id.recall_view) {
						DialogShowLogic.showDialog(context, context.getString(R.string.sChatRecalling), false);
						DialogShowLogic.dialog.setOnKeyListener(new DialogOnKeyListener());
						CallCenterLogic.getInstance().sendRecallMsg(msg, new CallCenterLogic.RecallCallBack() {
							@Override
							public void recallSuccess() {
								Message recallMsg = handler.obtainMessage(RECALL, chatPosition, 0, msg);
								handler.sendMessage(recallMsg);
								ChatOperDb.getInstance().delChatMsgByIdNoRefresh(msg.getId());
								CallCenterChatMsgBean recallBean = new CallCenterChatMsgBean();
								recallBean.setIsComing(1);
								recallBean.setType("msg_type_recall");
								list.set(position, recallBean);
								DialogShowLogic.dimissDialog();
							}

							@Override
							public void recallFailed() {
								DialogShowLogic.dimissDialog();
								Tools.showToast(R.string.sChatRecallFail);
							}
						});
						chatMsgDialog.dismiss();
					} else if (viewId == com.synoria.worldlist.R.id.del_view) {
						// Deletes the history record on a background thread and, for images and
						// videos with an observer id in Bak6, cancels the upload. The list itself
						// is not edited here; a broadcast with operation_type 2 and the bean tells
						// listeners to remove the row.
						DialogShowLogic.showDialog(context, context.getString(R.string.loading), true);
						new AsyncTask<String, Void, Boolean>() {
							@Override
							protected Boolean doInBackground(String... params) {
								HistoryRecordLogic.getInstance().delHistoryRecord("callcenterChat", msg.getId(), msg.getBak8());
								if (("msg_type_img".equals(msg.getType()) || "msg_type_video".equals(msg.getType()))
										&& !TextUtils.isEmpty(msg.getBak6())) {
									CommonAmazonS3Util.cancelUploadByObserverId(Integer.parseInt(msg.getBak6()));
								}
								return true;
							}

							@Override
							protected void onPostExecute(Boolean result) {
								super.onPostExecute(result);
								Intent intent = new Intent();
								intent.putExtra("isSetSelected", false);
								intent.putExtra("chatMsgBean", msg);
								intent.putExtra("operation_type", 2);
								intent.setAction("db.chat.action.callcenter.msg");
								SynoriaApplication.getInstance().sendBroadcast(intent);
								DialogShowLogic.dimissDialog();
							}
						}.execute(new String[0]);
						chatMsgDialog.dismiss();
					} else if (viewId == com.synoria.worldlist.R.id.delete_all_view) {
						// Deletes the whole room session on a new thread only after the user
						// confirms.
						new AlertDialog.Builder(context)
								.setMessage(context.getString(R.string.sConfirmToDelete))
								.setPositiveButton(context.getString(R.string.sYes), new DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface dialogInterface, int which) {
										new Thread(new Runnable() {
											@Override
											public void run() {
												HistoryRecordLogic.getInstance().delSession(msg.getRoomJid(), 0L, true, "callcenterChat");
											}
										}).start();
										dialogInterface.dismiss();
									}
								}).setNegativeButton(context.getString(R.string.sNo), new DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface dialogInterface, int which) {
										dialogInterface.dismiss();
									}
								}).create().show();
						chatMsgDialog.dismiss();
					} else if (viewId == R.id.cancel_view) {
						chatMsgDialog.dismiss();
					} else if (viewId == com.synoria.worldlist.R.id.forward_view) {
						// Same rule as when the forward option was enabled: only sent or incoming
						// messages open the forward picker.
						if (msg.getSendStatus() == 1 || msg.getIsComing() == 0) {
							Intent intent = new Intent(context, CreateGroupActivity.class);
							intent.putExtra("bForward", true);
							intent.putExtra("forwardText", msg);
							context.startActivity(intent);
						}
						chatMsgDialog.dismiss();
					} else if (viewId == com.synoria.worldlist.R.id.translate_view) {
						// Toggles the translation. When it is shown, the flag is cleared and the
						// view hidden. Otherwise the cached Bak4 text is reused, or a translation
						// is requested with a target chosen from the app locale (en, zh_CN and
						// fr_FR each map to a specific target, anything else to the automatic
						// value), and the result is saved to Bak4 and Bak5.
						if (!TextUtils.isEmpty(msg.getBak5()) && msg.getBak5().equals("translate")) {
							msg.setBak5("");
							baseView.findViewById(com.synoria.worldlist.R.id.translate_view).setVisibility(View.GONE);
							CallcenterChatOperDb.getInstance().updateMUltiChatMsg2(msg);
						} else {
							baseView.findViewById(com.synoria.worldlist.R.id.translate_view).setVisibility(View.VISIBLE);
							TextView stateView = (TextView) baseView.findViewById(com.synoria.worldlist.R.id.state_translate);
							if (TextUtils.isEmpty(msg.getBak4())) {
								stateView.setVisibility(View.VISIBLE);
								Locale appLocale = Tools.getAppLocale();
								String toLanguage = appLocale.toString().equals("en") ? "\u82f1\u6587" : "\u81ea\u52a8";
								toLanguage = appLocale.toString().equals("zh_CN") ? "\u4e2d\u6587" : toLanguage;
								toLanguage = appLocale.toString().equals("fr_FR") ? "\u6cd5\u6587" : toLanguage;
								YouDaoTranslate.translate(msg.getContent(), "\u81ea\u52a8", toLanguage, new YouDaoTranslateListener() {
									@Override
									public void translateSuccess(String result) {
										// Views are looked up through baseView, the row captured
										// when the dialog opened. If that view was recycled
										// meanwhile, the translation lands on whichever message it
										// now shows.
										LinearLayout translateLayout = (LinearLayout) baseView.findViewById(com.synoria.worldlist.R.id.translate_view);
										translateLayout.setVisibility(View.VISIBLE);
										TextView translateText = (TextView) baseView.findViewById(com.synoria.worldlist.R.id.txt_msg_translate);
										TextView translateState = (TextView) baseView.findViewById(com.synoria.worldlist.R.id.state_translate);
										if (result != null) {
											translateText.setVisibility(View.VISIBLE);
											translateState.setVisibility(View.GONE);
											translateText.setText(result);
											msg.setBak4(result);
											msg.setBak5("translate");
											CallcenterChatOperDb.getInstance().updateMUltiChatMsg2(msg);
										} else {
											translateLayout.setVisibility(View.GONE);
											translateState.setVisibility(View.GONE);
											Tools.showToast(R.string.sTranslateFail);
										}
									}

									@Override
									public void translateFailure() {
										Tools.showToast(R.string.sTranslateFail);
									}
								});
							} else {
								TextView translateText = (TextView) baseView.findViewById(com.synoria.worldlist.R.id.txt_msg_translate);
								translateText.setVisibility(View.VISIBLE);
								stateView.setVisibility(View.GONE);
								translateText.setText(msg.getBak4());
								msg.setBak5("translate");
								CallcenterChatOperDb.getInstance().updateMUltiChatMsg2(msg);
							}
						}
						chatMsgDialog.dismiss();
					} else {
						File file = null;
						// Saves a copy into the DCIM directory under a millisecond file name with
						// .jpg, .mp4 or .aac by type. The source is the path isShowSaveView
						// returned when the dialog opened.
						if (viewId == com.synoria.worldlist.R.id.save_view) {
							switch (msg.getType()) {
								case "msg_type_img":
									file = new File(FileUtils.getDCIMPath(), System.currentTimeMillis() + ".jpg");
									break;
								case "msg_type_video":
									file = new File(FileUtils.getDCIMPath(), System.currentTimeMillis() + ".mp4");
									break;
								case "msg_type_voice":
									file = new File(FileUtils.getDCIMPath(), System.currentTimeMillis() + ".aac");
									break;
								default:
									break;
							}
							if (FileUtils.saveImageOrVideo(new File(showTransitString), file)) {
								Tools.showToast(String.format(SynoriaApplication.getInstance().getApplicationContext().getString(R.string.sSavedSusscess), "/storage/emulated/0/DCIM/boobuz"));
							}
							chatMsgDialog.dismiss();
						} else if (viewId == com.synoria.worldlist.R.id.share_view) {
							if ("msg_type_text".equals(msg.getType())) {
								Tools.shareMsg(context, "", "", msg.getContent(), null);
							} else if ("msg_type_img".equals(msg.getType())) {
								if (showTransitString.endsWith(".0")) {
									// cached file has no image suffix, copy it with the original name first
									try {
										// For example, an imgUrl ending in "/abc.jpg" copies the
										// cached file to DCIM as "abc.jpg", and that copy is
										// shared.
										String imgUrl = new JSONObject(msg.getContent()).optString("imgUrl");
										String verifiedUrl = verifyUrl(imgUrl);
										String imgName = verifiedUrl.substring(verifiedUrl.lastIndexOf("/") + 1);
										File shareFile = new File(FileUtils.getDCIMPath(), imgName);
										com.synoria.worldlist.cityinfo.FileUtils.copyFile(new File(showTransitString), shareFile);
										Tools.shareMsg(context, "", "", "", shareFile.getAbsolutePath());
									} catch (JSONException e) {
										e.printStackTrace();
									} catch (IOException e) {
										e.printStackTrace();
									}
								} else {
									Tools.shareMsg(context, "", "", "", showTransitString);
								}
							} else if ("msg_type_video".equals(msg.getType())) {
								File videoFile = new File(showTransitString);
								if (videoFile.isFile()) {
									Tools.shareVideo(context, "", "", "", videoFile);
								}
							}
							chatMsgDialog.dismiss();
						}
					}
				}
			});
		}



		/**
		 * One handler for every child view that has a click listener, dispatched on the view id
		 * against the message bound last.
		 */
		@Override
		public void onClick(final View v) {
			int viewId = v.getId();
			if (viewId == com.synoria.worldlist.R.id.hotel_list) {
				// no action for hotel list
			} else if (viewId == com.synoria.worldlist.R.id.share_app_view) {
				// Stored in the adapter field so initShareAppDialog can reach the most recent
				// share dialog. The chosen action receives the app key from the content.
				dialog = new ShareAppDialog(context);
				dialog.setAppShareDialogClickListener(new ShareAppDialog.AppShareDialogClickListener() {
					@Override
					public void onClick(int id) {
						if (id == com.synoria.worldlist.R.id.share_wx_friend) {
							Tools.wechatShare(context, chatBean.getContent(), 0);
							dialog.dismiss();
						} else if (id == com.synoria.worldlist.R.id.share_wx_moment) {
							Tools.wechatShare(context, chatBean.getContent(), 1);
							dialog.dismiss();
						} else if (id == com.synoria.worldlist.R.id.download) {
							SwitchAppUtils.jump2OtherBoobuAppByAppType(context, chatBean.getContent());
							dialog.dismiss();
						} else if (id == com.synoria.worldlist.R.id.more) {
							if (VersionDef.GOOGLE_PLAY_VERSION) {
								Tools.shareMsg(context, "" + ((Activity) context).getTitle(), "", context.getString(R.string.sharetext_googleplay_map), null);
							} else {
								Tools.shareMsg(context, "" + ((Activity) context).getTitle(), "", context.getString(R.string.sharetext_map), null);
							}
							dialog.dismiss();
						} else if (id == R.id.cancel) {
							dialog.dismiss();
						}
					}
				});
				dialog.setAppType(chatBean.getContent());
				dialog.show();
			} else if (viewId == com.synoria.worldlist.R.id.file_layout) {//click file for open
				// An existing local path opens the file directly. Without one, modes 0 to 2 start
				// a download, and mode 3 is ignored so a running download is not started twice.
				String filePath = chatBean.getMediaNativePath();
				if (!TextUtils.isEmpty(filePath)) {
					FileUtils.openFile(context, new File(chatBean.getMediaNativePath()));
				} else {
					switch (chatBean.downLoadMode) {
						case 0:
						case 1:
						case 2:
							downloadFile(ViewHolder.this, chatBean);
							break;
						default:
							break;
					}
				}
			} else if (viewId == com.synoria.worldlist.R.id.circle_head) {
				// For incoming messages, the contact page gets a last argument of 1 only when the
				// viewer's room role is 30 or 10 and the sender's role is 50; every other case
				// passes 0. Own rows open the recipient's page with the current user's local
				// avatar path.
				if (chatBean.getIsComing() == 0) {
					CallCenterRoomBean room = getCallcenterBean(chatBean);
					if (room.getCallcenterRole() == 30 || room.getCallcenterRole() == 10) {
						if (chatBean.getSenderRole() == 50) {
							ContactLogic.getInstance().jump2contactInfoPage(context, chatBean.getSendUseId(), chatBean.getFromUserNickName(), chatBean.getFromUserImgUrl(), 1);
						} else {
							ContactLogic.getInstance().jump2contactInfoPage(context, chatBean.getSendUseId(), chatBean.getFromUserNickName(), chatBean.getFromUserImgUrl(), 0);
						}
					}else{
						ContactLogic.getInstance().jump2contactInfoPage(context, chatBean.getSendUseId(), chatBean.getFromUserNickName(), chatBean.getFromUserImgUrl(), 0);
					}
				}else{
					String url=FileUtils.getPath(SettingUtil.getInstance().getUserId(),context);
					ContactLogic.getInstance().jump2contactInfoPage(context,chatBean.getToUserId(), chatBean.getToUserNickName(), url, 0);
				}
			} else if (viewId == com.synoria.worldlist.R.id.msg_state_layout) {
				// The status icon means retry or stop on received rows and retry or pause on sent
				// rows.
				if (chatBean.getIsComing() == 0) {//accept view
					acceptViewStateClick();
				} else {//send view
					sendViewStateClick();
				}
			} else if (viewId == com.synoria.worldlist.R.id.text_view) {
				if (isFromNavi) {
					SynoriaApplication.m_topWnd.JavaSpeak(txt_msg.getText().toString(), 0);
				} else {
					// Incoming role-50 text enters reply mode and calls setReplayListener, which
					// must be set. Any other text opens the full-text screen.
					if (chatBean.getIsComing() == 0 && chatBean.getSenderRole() == 50){
						replyClickListener.reply(true,chatBean.getSendUseId(),chatBean.getFromUserNickName(),chatBean.getId());
						LinearLayout reply_view=((Activity)context).findViewById(com.synoria.worldlist.R.id.reply_view);
						reply_view.setVisibility(View.VISIBLE);
						TextView reply_to = ((Activity)context).findViewById(com.synoria.worldlist.R.id.reply_to);
						reply_to.setText(context.getString(R.string.sCallCenterReply, chatBean.getFromUserNickName()));
						setReplayListener.setReplay();
					}else{
						Intent i = new Intent(context, ShowChatTextActivity.class);
						i.putExtra("text", chatBean.getContent());
						context.startActivity(i);
					}
				}
			} else if (viewId == com.synoria.worldlist.R.id.imgView) {
				// Rebuilds the gallery from the whole list, then finds this message by local id.
				// When no entry matches, the preview opens at position 0.
				onLinePhoto.clear();
				setOnLinePhoto(list);
				Intent intent = new Intent();
				int clickPos = 0;
				for (int i = 0; i < onLinePhoto.size(); i++) {
					if (onLinePhoto.get(i).getMsgId() == chatBean.getId()) {
						clickPos = i;
						break;
					}
				}

				intent.putExtra("clickPos", clickPos);
				intent.putExtra("autoPlay", true);
				intent.putExtra("linePictures", (Serializable) onLinePhoto);
				intent.putExtra("from", "callcenter");
				intent.setClass(context, ImgPreviewActivity.class);
				context.startActivity(intent);
			} else if (viewId == com.synoria.worldlist.R.id.img_first_frame || viewId == com.synoria.worldlist.R.id.img_play_video) {
				playVideo();
			} else if (viewId == com.synoria.worldlist.R.id.cancel_video) {
				// Parses the observer id from Bak6 and cancels that transfer, then shows the retry
				// icon and saves mode 2. This needs the TransferUtility from
				// initTransferUtilityComplete.
				transferUtility.cancel(Integer.parseInt(chatBean.getBak6()));
				img_play_video.setVisibility(View.GONE);
				img_fail_video.setVisibility(View.VISIBLE);
				roundProgressBarFL.setVisibility(View.GONE);
				cancel_video.setVisibility(View.GONE);
				chatBean.downLoadMode = 2;
				CallcenterChatOperDb.getInstance().updateMUltiChatMsg2(chatBean);
			} else if (viewId == com.synoria.worldlist.R.id.share_msg) {
				try {
					// User shares open the contact page, and group shares open the join-group
					// screen with the room fields. Every other share type is copied field by field
					// from SharePoiBean into an InfoBarItem and opened on the map.
					JSONObject object = new JSONObject(chatBean.getContent());
					SharePoiBean shareBean = new SharePoiBean().getShareBean(chatBean.getContent());
					String type = object.getString("type");
					if (type.equals("msg_type_boobuz")) {
						long userId = object.optLong("userId");
						List<Long> list = new LinkedList<Long>();
						list.add(userId);
						ContactLogic.jump2ContactInfopage(context, list, userId, null);
					} else if (type.equals("msg_type_group")) {
						Intent intent = new Intent(context, AddGroupChatActivity.class);
						intent.putExtra("roomJid", object.optString("roomJid"));
						intent.putExtra("roomId", "" + object.optLong("roomId"));
						intent.putExtra("roomName", object.optString("roomName"));
						context.startActivity(intent);
					} else {
						InfoBarItem infoBarItem = new InfoBarItem();
						infoBarItem.m_fx = shareBean.getM_fx();
						infoBarItem.m_fy = shareBean.getM_fy();
						infoBarItem.m_nStaticLat = shareBean.getM_nStaticLat();
						infoBarItem.m_nStaticLng = shareBean.getM_nStaticLng();
						infoBarItem.m_sStaticName = shareBean.getM_sStaticName();
						infoBarItem.m_strSimpleName = shareBean.getM_strSimpleName();
						infoBarItem.m_strResultText = shareBean.getM_strResultText();
						infoBarItem.address = shareBean.getAddress();
						infoBarItem.m_OrigPoitype = shareBean.getM_poiType();
						infoBarItem.m_lBoobuzUserId = shareBean.getUserId();
						infoBarItem.nickName = shareBean.getNickName();
						infoBarItem.userAvatar = shareBean.getUserAvatar();
						infoBarItem.photoString = shareBean.getPhotoString();
						infoBarItem.snapShotId = shareBean.getSnapshotId();
						infoBarItem.poiAddress = shareBean.getAddress();
						infoBarItem.isLoadOnLineInfo = shareBean.isOnlinePoi();
						infoBarItem.m_sOnlineRelativePath = shareBean.getM_sOnlineRelativePath();
						infoBarItem.m_nSmallPicId = shareBean.getOnlinePhotoId();
						infoBarItem.m_poiRecommendedType = shareBean.getM_poiRecomType();
						infoBarItem.m_poiSponsorType = shareBean.getM_poiSponsorType();
						ChatUtils.jump2Poi(context, infoBarItem);
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			} else if (viewId == com.synoria.worldlist.R.id.real_time_loc_start) {
				// Only incoming start bubbles hand the message to the real-time location callback.
				if (chatBean.getIsComing() == 0) {
					realTimeLocationCallback.realtime(chatBean);
				}
			} else if (viewId == com.synoria.worldlist.R.id.img_fail_video) {//retry
				// Retry shows the progress ring and cancel button at once, then restarts the
				// upload with the stored observer id.
				cancel_video.setVisibility(View.VISIBLE);
				img_play_video.setVisibility(View.GONE);
				img_fail_video.setVisibility(View.GONE);
				roundProgressBarFL.setVisibility(View.VISIBLE);
				cancel_video.setVisibility(View.VISIBLE);
				uploadvideo(ViewHolder.this, chatBean);
			}
		}

		/**
		 * Voice retries the download. For files, modes 0 and 2 start a download, while mode 3 only
		 * shows the error icon and saves mode 2; the HTTP download already running is not stopped
		 * here.
		 */
		private void acceptViewStateClick() {
			String chatType = chatBean.getType();
			switch (chatType) {
				case "msg_type_voice":
					msgState.setVisibility(View.INVISIBLE);
					downLoadVoice();
					break;
				case "msg_type_file":
					switch (chatBean.downLoadMode) {
						case 0:
							downloadFile(ViewHolder.this, chatBean);
							break;
						case 2:
							downloadFile(ViewHolder.this, chatBean);
							break;
						case 3://stop downloading
							msgState.setVisibility(View.VISIBLE);
							msgState.setImageResource(com.synoria.worldlist.R.drawable.icon_exclamation);
							file_progress_bar.setVisibility(View.INVISIBLE);
							chatBean.downLoadMode = 2;
							CallcenterChatOperDb.getInstance().updateMUltiChatMsg2(chatBean);
							break;
					}
					break;
			}
		}

		/**
		 * Own files start an upload in modes 0 and 2, and mode 3 pauses the transfer by the
		 * observer id in Bak6 and marks it failed. Other types show the spinner and resend through
		 * CallCenterLogic; types outside the four listed get the spinner and no resend.
		 */
		private void sendViewStateClick() {
			String chatType = chatBean.getType();
			switch (chatType) {
				case "msg_type_file":
					switch (chatBean.downLoadMode) {
						case 0:
							uploadFile(ViewHolder.this, chatBean);
							break;
						case 2:
							uploadFile(ViewHolder.this, chatBean);
							break;
						case 3://pause uploading
							transferUtility.pause(Integer.parseInt(chatBean.getBak6()));
							msgState.setVisibility(View.VISIBLE);
							msgState.setImageResource(com.synoria.worldlist.R.drawable.icon_exclamation);
							file_progress_bar.setVisibility(View.INVISIBLE);
							int index = list.indexOf(chatBean);
							list.get(index).downLoadMode = 2;
							chatBean.downLoadMode = 2;
							CallcenterChatOperDb.getInstance().updateMUltiChatMsg2(chatBean);
							break;
					}
					break;
				default:
					progressBar.setVisibility(View.VISIBLE);
					msgState.setVisibility(View.GONE);
					String type = chatBean.getType();
					if ("msg_type_text".equals(type)) {
						CallCenterLogic.getInstance().reSendMsgText(chatBean);
					} else if ("msg_type_img".equals(type)) {
						CallCenterLogic.getInstance().reSendMsgImg(chatBean);
					} else if ("msg_type_video".equals(type)) {
						CallCenterLogic.getInstance().reSendMsgVideo(chatBean);
					} else if ("msg_type_voice".equals(type)) {
						CallCenterLogic.getInstance().reSendMsgVoice(chatBean);
					}
					break;
			}
		}

		@Override
		public boolean onLongClick(final View view) {
			// Returning true consumes the long press, and upReturn makes the touch listener
			// swallow the ACTION_UP that follows.
			showChatDialog(chatPosition, chatBean, chatView);
			upReturn = true;
			return true;
		}

		/**
		 * Opens the same image-and-video gallery as an image tap, positioned at this video by
		 * local id, or at 0 when it is not found.
		 */
		private void playVideo() {
			onLinePhoto.clear();
			setOnLinePhoto(list);
			Intent intent = new Intent();
			int clickPos = 0;
			String videoUrl = "";

			try {
				if (chatBean.getMediaNativePath()==null){
					JSONObject object = new JSONObject(chatBean.getContent());
					videoUrl = object.getString("videoUrl");
				}else {
					videoUrl=chatBean.getMediaNativePath();
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
			for (int i = 0; i < onLinePhoto.size(); i++) {
				if (onLinePhoto.get(i).getMsgId() == chatBean.getId()) {
					clickPos = i;
					break;
				}
			}
			intent.putExtra("clickPos", clickPos);
			intent.putExtra("autoPlay", true);
			intent.putExtra("linePictures", (Serializable) onLinePhoto);
			intent.putExtra("from", "callcenter");
			intent.setClass(context, ImgPreviewActivity.class);
			context.startActivity(intent);
		}

		/**
		 * Caches the result in the adapter-level field, so the first message's room decides the
		 * role for every later row unless setCallcenterRoom replaces it.
		 */
		public CallCenterRoomBean getCallcenterBean(CallCenterChatMsgBean chatMsgBean) {
			if (callcenterBean == null)
				callcenterBean = CallCenterLogic.getInstance().getSelfInCallcenterInfo(chatMsgBean.getRoomID());
			return callcenterBean;
		}

		/**
		 * The local file is the voice directory plus the URL's last segment, slash included; for
		 * example a URL ending in "/abc.aac" gives "/abc.aac" there. An existing file only records
		 * its path. Otherwise it downloads; a failure deletes the partial file and shows the error
		 * icon, and invalid content JSON is ignored.
		 */
		private void downLoadVoice() {
			try {
				JSONObject object = new JSONObject(chatBean.getContent());
				String voiceUrl = object.getString("voiceUrl");
				final File file = new File(Tools.getVoicePath(context), voiceUrl.substring(voiceUrl.lastIndexOf("/")));
				if (Tools.isFile(file)) {
					chatBean.setMediaNativePath(file.getAbsolutePath());
					CallcenterChatOperDb.getInstance().updateMUltiChatMsg2(chatBean);
				} else {
					final CallCenterChatMsgBean voiceBean = chatBean;
					chatBean.downLoadMode = 2;
					progressBar.setVisibility(View.VISIBLE);
					HttpUtils utils = new HttpUtils();
					utils.download(voiceUrl, file.getAbsolutePath(), true, true, new RequestCallBack<File>() {//true continue from last download point
						@Override
						public void onStart() {

						}

						@Override
						public void onSuccess(ResponseInfo<File> arg0) {
							voiceBean.downLoadMode = 0;
							progressBar.setVisibility(View.INVISIBLE);
							msgState.setVisibility(View.INVISIBLE);
							voiceBean.setMediaNativePath(arg0.result.getPath());
							CallcenterChatOperDb.getInstance().updateMUltiChatMsg2(voiceBean);
						}

						@Override
						public void onFailure(HttpException arg0, String arg1) {
							voiceBean.downLoadMode = 1;
							progressBar.setVisibility(View.INVISIBLE);
							Tools.deleteFile(file);
							msgState.setVisibility(View.VISIBLE);
						}

						@Override
						public void onLoading(long total, long current, boolean isUploading) {

						}
					});
				}
			} catch (JSONException ex2) {
			}
		}

		/**
		 * Called on every bind because the voice listener needs the current position, and
		 * re-setting the holder as listener costs little.
		 */
		public void listener() {
			hotel_list.setOnClickListener(this);
			hotel_list.setOnLongClickListener(this);

			share_app_view.setOnClickListener(this);
			share_app_view.setOnLongClickListener(this);

			fileView.setOnClickListener(this);
			fileView.setOnLongClickListener(this);

			msgStateLayout.setOnClickListener(this);

			share_msg.setOnClickListener(this);
			share_msg.setOnLongClickListener(this);

			text_view.setOnLongClickListener(this);
			imgView.setOnLongClickListener(this);
			myGifView.setOnLongClickListener(this);
			voiceView.setOnLongClickListener(this);
			img_first_frame.setOnLongClickListener(this);

			circle_head.setOnClickListener(this);
			text_view.setOnClickListener(this);
			imgView.setOnClickListener(this);
			img_first_frame.setOnClickListener(this);
			img_play_video.setOnClickListener(this);
			img_fail_video.setOnClickListener(this);
			cancel_video.setOnClickListener(this);
			real_time_loc_start.setOnClickListener(this);
			chatVoicePlayClickListener = new ChatVoicePlayClickListener(0, list, listView, chatPosition, (Activity) context);
			voiceView.setOnClickListener(chatVoicePlayClickListener);

			// Custom long-press detection on the text itself: a press held more than 500 ms
			// without moving over 15 px opens the message dialog. The time test runs only inside
			// ACTION_MOVE events; for example, a 3 px move at 600 ms after the press opens it,
			// while a 20 px move at any point cancels it and stops the pull list's timer.
			txt_msg.setOnTouchListener(new View.OnTouchListener() {
				@Override
				public boolean onTouch(View v, MotionEvent event) {
					if (event.getAction() == MotionEvent.ACTION_UP) {
						canLongClick = false;
						Debuglog.i("ontounch", "txt_msg=up");
						return upReturn;
					} else {
						if (event.getAction() == MotionEvent.ACTION_DOWN) {
							canLongClick = true;
							startx = event.getX();
							starty = event.getY();
							downTime = System.currentTimeMillis();
							Debuglog.i("ontounch", "txt_msg=down");
							upReturn = false;
						} else {
							if (event.getAction() == MotionEvent.ACTION_MOVE) {
								if (canLongClick) {
									endx = event.getX();
									endy = event.getY();
									float mx = Math.abs(endx - startx);
									float my = Math.abs(endy - starty);
									if (mx > 15 || my > 15) {
										canLongClick = false;
										if (pullChatlistView!=null) {
											pullChatlistView.stopTimer();
										}
									}
									if (canLongClick && System.currentTimeMillis() - downTime > 500) {
										showChatDialog(chatPosition, chatBean, chatView);
										canLongClick = false;
										return true;
									}
								}
							} else if (event.getAction() == MotionEvent.ACTION_CANCEL) {
								canLongClick = false;
							}
						}
					}
					return false;
				}
			});
		}

		/**
		 * Touch-tracking state for the text long-press detection above. canLongClick stays true
		 * only between ACTION_DOWN and the first large move, lift, cancel or dialog opening.
		 */
		private float startx, starty, endx, endy;
		private long downTime;
		private boolean canLongClick = false;

		/**
		 * Returns the path of a local file that can be saved or shared, or null when there is
		 * none. Incoming images prefer the disk-cached original over the cached imgUrl. Own images
		 * check the cached imgUrl when the thumbnail path is remote, and otherwise check
		 * mediaNativePath.
		 */
		private String isShowSaveView(CallCenterChatMsgBean bean) {
			String absolutePath = null;
			String firstFramePath = null;
			if ((bean.getType()) == null) {
				return null;
			} else if (bean.getType().equals("msg_type_img")) {
				if (bean.getIsComing() == 0) {
					try {
						JSONObject jsonObject = new JSONObject(bean.getContent());
						String orimgUrl = jsonObject.optString("originimgUrl");
						if (!TextUtils.isEmpty(orimgUrl)) {
							File orimgFile = bitmapUtils.getBitmapFileFromDiskCache(orimgUrl);
							if (Tools.isFile(orimgFile)) {
								absolutePath = orimgFile.getAbsolutePath();
							}
						}
						if (TextUtils.isEmpty(absolutePath)) {
							String imgUrl = jsonObject.optString("imgUrl");
							File orimgFile = bitmapUtils.getBitmapFileFromDiskCache(imgUrl);
							if (Tools.isFile(orimgFile)) {
								absolutePath = orimgFile.getAbsolutePath();
							}
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				} else {
					String filePath = bean.getMediaThumbNativePath();
					if (!TextUtils.isEmpty(filePath)) {
						if (filePath.contains("http://")) {
							try {
								JSONObject jsonObject = new JSONObject(bean.getContent());
								String imgUrl = jsonObject.optString("imgUrl");
								File orimgFile = bitmapUtils.getBitmapFileFromDiskCache(imgUrl);
								if (Tools.isFile(orimgFile)) {
									absolutePath = orimgFile.getAbsolutePath();
								}
							} catch (JSONException e) {
								e.printStackTrace();
							}
						} else {
							if (Tools.isFile(bean.getMediaNativePath())) {
								absolutePath = bean.getMediaNativePath();
							}
						}
					} else {
						if (Tools.isFile(bean.getMediaNativePath())) {
							absolutePath = bean.getMediaNativePath();
						}
					}
				}
			} else if (bean.getType().equals("msg_type_video")) {
				// An incoming video with a local path uses that path as is. Without one, and for
				// every own video, only the file name from the URL or path is kept and looked up
				// in the video directory; for example "/x/y/clip.mp4" is checked as the video path
				// plus "clip.mp4".
				boolean isUrl = false;
				String url = "";
				if (bean.getIsComing() == 0) {
					try {
						JSONObject object = new JSONObject(bean.getContent());
						firstFramePath = object.optString("firstFrameThumbUrl");
						if (bean.getMediaNativePath()==null) {
							url = object.optString("videoUrl");
						}else{
						isUrl = true;
						url = bean.getMediaNativePath();
						}
					} catch (Exception e) {
						e.printStackTrace();
						url = null;
					}
				} else {
					url = bean.getMediaNativePath();
				}
				if (url != null) {
					if (isUrl) {
						if (Tools.isFile(url)) {
							absolutePath = url;
						}
					} else {
						String filename = url.substring(url.lastIndexOf("/") + 1);
						if (Tools.isFile(Tools.getVideoPath(context) + filename)) {
							absolutePath = Tools.getVideoPath(context) + filename;
						}
					}
				}
			} else if (bean.getType().equals("msg_type_voice")) {
				if (Tools.isFile(bean.getMediaNativePath())) {
					absolutePath = bean.getMediaNativePath();
				}
			}
			return absolutePath;
		}
	}
	/**
	 * Held at adapter level so showChatDialog can close the previous menu whatever row opened it,
	 * and so the host can reach it through the getter.
	 */
	ChatMsgDialog chatMsgDialog;
	public ChatMsgDialog getChatMsgDialog() {
		return chatMsgDialog;
	}

	/**
	 * Trims the URL and percent-encodes spaces, double quotes and braces only. For example " a
	 * b{c}.pdf " becomes "a%20b%7Bc%7D.pdf"; any other character passes unchanged.
	 */
	private String verifyUrl(String url){
		String strNotInvalidUrl = null;
		strNotInvalidUrl = url.trim();
		if(strNotInvalidUrl.contains(" ")){
			strNotInvalidUrl = strNotInvalidUrl.replace(" ", "%20");
		}
		if(strNotInvalidUrl.contains("\"")){
			strNotInvalidUrl = strNotInvalidUrl.replace("\"","%22");
		}
		if(strNotInvalidUrl.contains("{")){
			strNotInvalidUrl = strNotInvalidUrl.replace("{","%7B");
		}
		if(strNotInvalidUrl.contains("}")){
			strNotInvalidUrl = strNotInvalidUrl.replace("}","%7D");
		}
		return strNotInvalidUrl;
	}

	/**
	 * Lets the host re-apply the window setup of the last share dialog, if one was ever created.
	 */
	public void initShareAppDialog() {
		if (dialog != null) {
			dialog.setWindow();
		}
	}

	/**
	 * Invoked without a null check when an incoming role-50 text is tapped, after the reply bar is
	 * shown.
	 */
	private SetReplayListener setReplayListener;

	public void setSetReplayListener(SetReplayListener setReplayListener) {
		this.setReplayListener = setReplayListener;
	}

	public interface SetReplayListener {
		void setReplay();
	}
}
