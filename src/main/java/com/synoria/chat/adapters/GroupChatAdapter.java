/*
 * Binds group chat messages to list rows, picking a received or sent row layout from each
 * message's direction and filling it through a per-row ViewHolder that switches on the message
 * type string. The holder also runs the media work for its message: S3 uploads of sent videos and
 * files, HTTP downloads of received files and voice clips, and image loading through xUtils
 * BitmapUtils. It records transfer state in the bean's downLoadMode, progress and max fields and
 * writes it to MultiChatOperDb. Worker callbacks report through the holder's Handler, which
 * updates the visible row for that message id, and long presses open a ChatMsgDialog with copy,
 * recall, delete, forward, translate, save and share actions.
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
import android.text.Spanned;
import android.text.TextUtils;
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
import com.synoria.chat.logic.ContactLogic;
import com.synoria.chat.logic.GroupChatAvatarLogic;
import com.synoria.chat.logic.HistoryRecordLogic;
import com.synoria.chat.logic.MultiChatLogic;
import com.synoria.chat.tablebean.MultiChatMsgBean;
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
import com.synoria.db.MultiChatOperDb;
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
 * The list handed to the constructor or setData is kept by reference, and the adapter itself
 * mutates it (insertMsg, updateMsg, delMsg, recall replacement, downLoadMode writes). Any owner
 * that shares the same list therefore sees these changes and must not hold a stale copy of
 * positions.
 */
public class GroupChatAdapter extends BaseAdapterWithTransferUtility {
    /**
     * Must equal the number of distinct values getItemViewType can return; getIsComing is expected
     * to be 0 (received) or 1 (sent).
     */
    private final int TYPE_COUNT = 2;
    private List<MultiChatMsgBean> list;
    private Context context;
    private ShareAppDialog dialog;
    /**
     * Set on every getView call from the parent; it is null until the first row is built, and the
     * Handler's upload branches and notifyDataSetChanged(int) read it, so they only work once the
     * list has been laid out.
     */
    private ListView listView;
    /**
     * Avatar-style loader: its loading and failure placeholder is the no-photo drawable, while
     * bitmapUtils below uses the plain background drawable for message images. Both cache under
     * Tools.getPhotoPath.
     */
    private BitmapUtils circleBitmapUtils;
    private BitmapUtils bitmapUtils;
    /**
     * Null until the base class calls initTransferUtilityComplete; cancel_video clicks and pausing
     * a file upload call cancel or pause on it directly.
     */
    private TransferUtility transferUtility;
    /**
     * The most recently opened long-press dialog; showChatDialog dismisses a still-showing one
     * before creating the next, so at most one is open from this adapter.
     */
    ChatMsgDialog chatMsgDialog;
    /**
     * When true, tapping a text bubble speaks the text through SynoriaApplication.m_topWnd instead
     * of opening ShowChatTextActivity.
     */
    private boolean isFromNavi;
    /**
     * Preview list handed to ImgPreviewActivity; it is cleared and rebuilt from the whole message
     * list on every image or video tap, so its contents only reflect the list at that moment.
     */
    private List<PhotoInfo> onLinePhoto;
    /**
     * Shared by all holders and replaced on every fillView; each voiceView keeps the instance that
     * was set on it when its row was last bound, so this field only holds the newest one.
     */
    private ChatVoicePlayClickListener chatVoicePlayClickListener;
    /**
     * May be null; the text touch listener stops its timer once a finger moves past the long-press
     * tolerance.
     */
    private ChatPullToRefreshListView pullChatlistView;
    private RealTimeLocationCallback realTimeLocationCallback;
    /**
     * One map for every upload started from this adapter, passed to CommonAmazonS3Util together
     * with the message id of each transfer.
     */
    private Map<String,TransferObserver> observerMap;
    /**
     * Sets up both image loaders and starts TransferUtility initialisation; context is later cast
     * to Activity by the voice listener, theme lookups and sharing, so it must be an Activity.
     */
    public GroupChatAdapter(Context context, List<MultiChatMsgBean> list, boolean isFromNavi, ChatPullToRefreshListView pullChatlistView){
        this.pullChatlistView = pullChatlistView;
        this.context = context;
        observerMap = new HashMap<>();
        this.list = list;
        this.isFromNavi = isFromNavi;
        // Starts initialisation in the base class; the ready TransferUtility arrives
        // asynchronously through initTransferUtilityComplete.
        intTransferUtility();
        bitmapUtils = new BitmapUtils(context, Tools.getPhotoPath(context));
        bitmapUtils.configDefaultLoadingImage(R.drawable.bg);
        bitmapUtils.configDefaultLoadFailedImage(R.drawable.bg);
        circleBitmapUtils = new BitmapUtils(context, Tools.getPhotoPath(context));
        circleBitmapUtils.configDefaultLoadingImage(R.drawable.login_nophoto);
        circleBitmapUtils.configDefaultLoadFailedImage(R.drawable.login_nophoto);
        onLinePhoto = new ArrayList<>();
    }
    /**
     * Replaces the backing list by reference and redraws all rows; a null list makes getCount
     * return 0.
     */
    public void setData(List<MultiChatMsgBean> list){
        this.list = list;
        notifyDataSetChanged();
    }
    /**
     * Must be set before a received live-location card is tapped, because that click calls
     * realtime on it without a null check.
     */
    public void setRealTimeLocationCallback(RealTimeLocationCallback realTimeLocationCallback) {
        this.realTimeLocationCallback = realTimeLocationCallback;
    }

    /**
     * Appends one PhotoInfo per image or video message in list order, so the preview can page
     * through all media and the caller can find the tapped item by message id. It does not clear
     * onLinePhoto; both callers clear it first. JSON errors are only logged, and the PhotoInfo is
     * still added with whatever fields were set before the failure.
     */
    private void setOnLinePhoto(List<MultiChatMsgBean> mTRMsgObjectList) {
        if(mTRMsgObjectList==null) {
            return;
        }
        for(int i=0;i<mTRMsgObjectList.size();i++) {
            MultiChatMsgBean chatMsgBean = mTRMsgObjectList.get(i);
            if(chatMsgBean.getType().equals("msg_type_img")) {
                PhotoInfo photoInfo = new PhotoInfo();
                String mediaNativePath = chatMsgBean.getMediaNativePath();
                if(!TextUtils.isEmpty(mediaNativePath)) {
                    if(mediaNativePath.contains("http://")) {
                        photoInfo.setbLocal(false);
                    }else {
                        photoInfo.setbLocal(true);
                    }
                    photoInfo.setFullPhotoSize(chatMsgBean.getFullPhotoSize());
                    photoInfo.setUrl(chatMsgBean.getMediaNativePath());
                    // The full-size image comes from the stored local file when it still exists,
                    // otherwise from the "originimgUrl" field of the content JSON, with an empty
                    // string if that field is absent.
                    if(!TextUtils.isEmpty(chatMsgBean.getFullPhotoPath())) {
                        File fullPhotoFile = new File(chatMsgBean.getFullPhotoPath());
                        if(fullPhotoFile.exists()) {
                            photoInfo.setFullPhotoUrl(chatMsgBean.getFullPhotoPath());
                        }else {
                            try {
                                JSONObject jsonObject = new JSONObject(chatMsgBean.getContent());
                                photoInfo.setFullPhotoUrl(jsonObject.optString("originimgUrl"));
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                    }
                }else {
                    // No native path: every field comes from the content JSON; a missing "imgUrl"
                    // throws and leaves url unset, while origin URL and size fall back to
                    // optString/optLong defaults.
                    try {
                        JSONObject jsonObject = new JSONObject(chatMsgBean.getContent());
                        String imgUrl = jsonObject.getString("imgUrl");
                        String originImgUrl = jsonObject.optString("originimgUrl");
                        long originImgSize = jsonObject.optLong("originimgSize");
                        photoInfo.setFullPhotoUrl(originImgUrl);
                        photoInfo.setFullPhotoSize(originImgSize);
                        photoInfo.setUrl(imgUrl);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
                photoInfo.setMsgId(chatMsgBean.getId());
                onLinePhoto.add(photoInfo);
            }
            if(chatMsgBean.getType().equals("msg_type_video")) {
                PhotoInfo photoInfo = new PhotoInfo();
                String videoPath = chatMsgBean.getMediaNativePath();
                String thumbPath = chatMsgBean.getMediaThumbNativePath();
                // The local path is used only if the file is still on disk; a deleted or
                // never-downloaded video falls back to the thumbnail and video URLs in the content
                // JSON.
                if(!TextUtils.isEmpty(videoPath) && new File(videoPath).exists()) {
                    if(videoPath.contains("http://")) {
                        photoInfo.setbLocal(false);
                    }else {
                        photoInfo.setbLocal(true);
                    }

                    // A stored local thumbnail wins; otherwise the remote first-frame thumbnail
                    // URL is used as the preview image.
                    if(!TextUtils.isEmpty(thumbPath)) {
                        photoInfo.setUrl(thumbPath);
                    }else {
                        try {
                            JSONObject jsonObject =new JSONObject(chatMsgBean.getContent()) ;
                            photoInfo.setUrl(jsonObject.getString("firstFrameThumbUrl"));
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                    photoInfo.setVideoUrl(videoPath);
                }else {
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
                // The message id is what onClick and playVideo match against to compute clickPos.
                photoInfo.setMsgId(chatMsgBean.getId());
                onLinePhoto.add(photoInfo);
            }
        }
    }

    @Override
    public int getViewTypeCount() {
        return TYPE_COUNT;
    }

    /**
     * Received rows (getIsComing 0) and sent rows (1) use different layouts, so ListView only
     * recycles a view into a row of the same direction.
     */
    @Override
    public int getItemViewType(int position) {
        MultiChatMsgBean chatMsgBean = (MultiChatMsgBean) getItem(position);
        return chatMsgBean.getIsComing();
    }

    /**
     * Called by the base class once the S3 TransferUtility is ready.
     */
    @Override
    public void initTransferUtilityComplete(TransferUtility transferUtility) {
        this.transferUtility = transferUtility;
    }

    @Override
    public int getCount() {
        return list == null ? 0 : list.size();
    }

    @Override
    public Object getItem(int position) {
        // No bounds check; position must be below getCount.
        return list.get(position);
    }

    @Override
    public long getItemId(int arg0) {
        // Row ids are positions, so they are not stable across inserts or deletions.
        return arg0;
    }

    /**
     * Dispatches on direction; a view type other than 0 or 1 falls through and returns the
     * recycled view unchanged.
     */
    @Override
    public View getView(int position, View view, ViewGroup viewGroup) {
        // Captured here because the Handler and notifyDataSetChanged(int) need the ListView to map
        // adapter positions to child views.
        listView = (ListView)viewGroup;
        switch (getItemViewType(position)) {
            case 0:
                view = createAcceptItemView(view, position);
                break;
            case 1:
                view = createSendItemView(view, position);
                break;
            default:
                break;
        }
        return view;
    }

    /**
     * Builds or reuses a received-message row. On reuse every optional section is hidden first,
     * because fillView only turns on the sections the current message needs; skipping the reset
     * would leave parts of the previous message visible.
     */
    private View createAcceptItemView(View view, int position) {
        ViewHolder viewHolder = null;
        // A recycled view without a ViewHolder tag is treated like no view and a fresh row is
        // inflated.
        if (view == null || view.getTag() == null) {
            view = LayoutInflater.from(context).inflate(com.synoria.worldlist.R.layout.ease_row_received_message, null);
            viewHolder = new ViewHolder();
            viewHolder.time = view.findViewById(R.id.time);
            viewHolder.special_text = view.findViewById(com.synoria.worldlist.R.id.special_msg_tv);
            viewHolder.text_view = view.findViewById(com.synoria.worldlist.R.id.text_view);
            viewHolder.txt_msg = (TextView) view.findViewById(com.synoria.worldlist.R.id.txt_msg);
            viewHolder.translate_view = view.findViewById(com.synoria.worldlist.R.id.translate_view);
            viewHolder.state_translate = view.findViewById(com.synoria.worldlist.R.id.state_translate);
            viewHolder.txt_msg_translate = view.findViewById(com.synoria.worldlist.R.id.txt_msg_translate);
            // The unsupported-message views are found only in the received layout; the sent holder
            // leaves them null, so fillView touches noFunctionView only for received messages.
            viewHolder.noFunctionView = view.findViewById(com.synoria.worldlist.R.id.no_function_view);
            viewHolder.noFunctionTripTv = view.findViewById(com.synoria.worldlist.R.id.no_function_trip_tv);
            viewHolder.circle_head = (CircleImageView) view.findViewById(com.synoria.worldlist.R.id.circle_head);
            viewHolder.imgView = view.findViewById(com.synoria.worldlist.R.id.imgView);
            viewHolder.voiceView = view.findViewById(com.synoria.worldlist.R.id.voiceView);
            viewHolder.img_voice = view.findViewById(com.synoria.worldlist.R.id.img_voice);
            viewHolder.soundView = view.findViewById(com.synoria.worldlist.R.id.soundView);
            viewHolder.txt_name = view.findViewById(com.synoria.worldlist.R.id.txt_name);
            viewHolder.rl_chat_voice = view.findViewById(com.synoria.worldlist.R.id.rl_chat_voice);
            viewHolder.rl_chat_video = view.findViewById(com.synoria.worldlist.R.id.rl_chat_video);
            viewHolder.rl_first_frame = view.findViewById(com.synoria.worldlist.R.id.rl_first_frame);
            viewHolder.img_first_frame =  view.findViewById(com.synoria.worldlist.R.id.img_first_frame);
            viewHolder.img_play_video =  view.findViewById(com.synoria.worldlist.R.id.img_play_video);
            viewHolder.img_fail_video =  view.findViewById(com.synoria.worldlist.R.id.img_fail_video);
            viewHolder.myGifView = view.findViewById(com.synoria.worldlist.R.id.my_gif_view);
            viewHolder.roundProgressBar = view.findViewById(com.synoria.worldlist.R.id.roundProgressBar);
            viewHolder.roundProgressBarFL = view.findViewById(com.synoria.worldlist.R.id.roundProgressBarFL);
            viewHolder.img_unread = view.findViewById(com.synoria.worldlist.R.id.img_unread);
            viewHolder.cancel_video = view.findViewById(com.synoria.worldlist.R.id.cancel_video);
            viewHolder.videoDuration = view.findViewById(com.synoria.worldlist.R.id.videoDuration);
            viewHolder.videoSize = view.findViewById(com.synoria.worldlist.R.id.videoSize);
            viewHolder.rl_chat = view.findViewById(com.synoria.worldlist.R.id.rl_chat);
            viewHolder.progressBar = view.findViewById(com.synoria.worldlist.R.id.progress_bar);
            viewHolder.msgState = (ImageView) view.findViewById(com.synoria.worldlist.R.id.msg_state);
            viewHolder.msgStateLayout = view.findViewById(com.synoria.worldlist.R.id.msg_state_layout);
            viewHolder.share_msg = view.findViewById(com.synoria.worldlist.R.id.share_msg);
            viewHolder.share_normal_img = view.findViewById(com.synoria.worldlist.R.id.share_normal_img);
            viewHolder.shareImg = view.findViewById(com.synoria.worldlist.R.id.share_img);
            viewHolder.share_circle_img = view.findViewById(com.synoria.worldlist.R.id.share_circle_img);
            viewHolder.share_group_img = view.findViewById(com.synoria.worldlist.R.id.share_group_img);
            viewHolder.share_title = view.findViewById(com.synoria.worldlist.R.id.share_title);
            viewHolder.share_content = view.findViewById(com.synoria.worldlist.R.id.share_content);
            viewHolder.real_time_loc_start = view.findViewById(com.synoria.worldlist.R.id.real_time_loc_start);
            viewHolder.tv_fileName = view.findViewById(com.synoria.worldlist.R.id.fileName);
            viewHolder.tv_fileSize = view.findViewById(com.synoria.worldlist.R.id.fileSize);
            viewHolder.fileView = view.findViewById(com.synoria.worldlist.R.id.file_layout);
            viewHolder.file_progress_bar = view.findViewById(com.synoria.worldlist.R.id.file_progress_bar);
            viewHolder.share_app_view = view.findViewById(com.synoria.worldlist.R.id.share_app_view);
            viewHolder.app_icon = view.findViewById(com.synoria.worldlist.R.id.app_icon);
            viewHolder.app_name = view.findViewById(com.synoria.worldlist.R.id.app_name);
            viewHolder.hotel_list = view.findViewById(com.synoria.worldlist.R.id.hotel_list);
            viewHolder.hotel_list_name = view.findViewById(com.synoria.worldlist.R.id.hotel_list_name);
            viewHolder.hotel_list_checkin = view.findViewById(com.synoria.worldlist.R.id.hotel_list_checkin);
            viewHolder.hotel_list_checkout = view.findViewById(com.synoria.worldlist.R.id.hotel_list_checkout);
            viewHolder.hotel_list_icon = view.findViewById(com.synoria.worldlist.R.id.hotel_list_icon);
            // The hotel card icon is the same for every message, so it is loaded once when the row
            // is inflated rather than on each bind.
            ImageLoader.loadDrawable(viewHolder.hotel_list_icon, R.drawable.z_151);
            // The holder becomes the untagged tag; getView, the Handler upload branches and the
            // reuse check all read it back with getTag().
            view.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) view.getTag();
            viewHolder.text_view.setVisibility(View.GONE);
            viewHolder.translate_view.setVisibility(View.GONE);
            viewHolder.imgView.setVisibility(View.GONE);
            viewHolder.noFunctionView.setVisibility(View.GONE);
            viewHolder.rl_chat_video.setVisibility(View.GONE);
            viewHolder.rl_chat_voice.setVisibility(View.GONE);
            viewHolder.myGifView.setVisibility(View.GONE);
            viewHolder.msgState.setVisibility(View.INVISIBLE);
            viewHolder.progressBar.setVisibility(View.INVISIBLE);
            viewHolder.rl_chat.setVisibility(View.VISIBLE);
            viewHolder.share_msg.setVisibility(View.GONE);
            viewHolder.special_text.setVisibility(View.GONE);
            viewHolder.real_time_loc_start.setVisibility(View.GONE);
            viewHolder.fileView.setVisibility(View.GONE);
            viewHolder.share_app_view.setVisibility(View.GONE);
            viewHolder.hotel_list.setVisibility(View.GONE);
        }
        // Position is stored under a separate key so it does not replace the holder tag.
        view.setTag(com.synoria.worldlist.R.id.lv_chatlist, position);
        viewHolder.fillView(view, list.get(position), position);
        return view;
    }

    /**
     * Sent-message twin of createAcceptItemView using the sent layout. It does not bind
     * noFunctionView or noFunctionTripTv, so those stay null for sent rows and the reset below
     * does not touch them.
     */
    private View createSendItemView(View view, int position) {
        ViewHolder viewHolder;
        if (view == null || view.getTag() == null) {
            view = LayoutInflater.from(context).inflate(com.synoria.worldlist.R.layout.ease_row_sent_message, null);
            viewHolder = new ViewHolder();
            viewHolder.time = view.findViewById(R.id.time);
            viewHolder.special_text = view.findViewById(com.synoria.worldlist.R.id.special_msg_tv);
            viewHolder.text_view = view.findViewById(com.synoria.worldlist.R.id.text_view);
            viewHolder.txt_msg = view.findViewById(com.synoria.worldlist.R.id.txt_msg);
            viewHolder.translate_view = view.findViewById(com.synoria.worldlist.R.id.translate_view);
            viewHolder.state_translate = view.findViewById(com.synoria.worldlist.R.id.state_translate);
            viewHolder.txt_msg_translate = view.findViewById(com.synoria.worldlist.R.id.txt_msg_translate);
            viewHolder.circle_head = (CircleImageView) view.findViewById(com.synoria.worldlist.R.id.circle_head);
            viewHolder.imgView = view.findViewById(com.synoria.worldlist.R.id.imgView);
            viewHolder.voiceView = view.findViewById(com.synoria.worldlist.R.id.voiceView);
            viewHolder.img_voice = view.findViewById(com.synoria.worldlist.R.id.img_voice);
            viewHolder.soundView = view.findViewById(com.synoria.worldlist.R.id.soundView);
            viewHolder.txt_name = view.findViewById(com.synoria.worldlist.R.id.txt_name);
            viewHolder.progressBar = view.findViewById(com.synoria.worldlist.R.id.progress_bar);
            viewHolder.msgState = (ImageView) view.findViewById(com.synoria.worldlist.R.id.msg_state);
            viewHolder.msgStateLayout = view.findViewById(com.synoria.worldlist.R.id.msg_state_layout);
            viewHolder.rl_chat_video = view.findViewById(com.synoria.worldlist.R.id.rl_chat_video);
            viewHolder.rl_chat_voice = view.findViewById(com.synoria.worldlist.R.id.rl_chat_voice);
            viewHolder.rl_first_frame = view.findViewById(com.synoria.worldlist.R.id.rl_first_frame);
            viewHolder.img_first_frame =  view.findViewById(com.synoria.worldlist.R.id.img_first_frame);
            viewHolder.img_play_video =  view.findViewById(com.synoria.worldlist.R.id.img_play_video);
            viewHolder.img_fail_video =  view.findViewById(com.synoria.worldlist.R.id.img_fail_video);
            viewHolder.myGifView = view.findViewById(com.synoria.worldlist.R.id.my_gif_view);
            viewHolder.roundProgressBar = view.findViewById(com.synoria.worldlist.R.id.roundProgressBar);
            viewHolder.roundProgressBarFL = view.findViewById(com.synoria.worldlist.R.id.roundProgressBarFL);
            viewHolder.cancel_video = view.findViewById(com.synoria.worldlist.R.id.cancel_video);
            viewHolder.img_unread = view.findViewById(com.synoria.worldlist.R.id.img_unread);
            viewHolder.videoDuration = view.findViewById(com.synoria.worldlist.R.id.videoDuration);
            viewHolder.videoSize = view.findViewById(com.synoria.worldlist.R.id.videoSize);
            viewHolder.rl_chat = view.findViewById(com.synoria.worldlist.R.id.rl_chat);
            viewHolder.share_msg = view.findViewById(com.synoria.worldlist.R.id.share_msg);
            viewHolder.share_normal_img = view.findViewById(com.synoria.worldlist.R.id.share_normal_img);
            viewHolder.shareImg = view.findViewById(com.synoria.worldlist.R.id.share_img);
            viewHolder.share_circle_img = view.findViewById(com.synoria.worldlist.R.id.share_circle_img);
            viewHolder.share_group_img = view.findViewById(com.synoria.worldlist.R.id.share_group_img);
            viewHolder.share_title = view.findViewById(com.synoria.worldlist.R.id.share_title);
            viewHolder.share_content = view.findViewById(com.synoria.worldlist.R.id.share_content);
            viewHolder.real_time_loc_start = view.findViewById(com.synoria.worldlist.R.id.real_time_loc_start);
            viewHolder.tv_fileName = view.findViewById(com.synoria.worldlist.R.id.fileName);
            viewHolder.tv_fileSize = view.findViewById(com.synoria.worldlist.R.id.fileSize);
            viewHolder.fileView = view.findViewById(com.synoria.worldlist.R.id.file_layout);
            viewHolder.file_progress_bar = view.findViewById(com.synoria.worldlist.R.id.file_progress_bar);
            viewHolder.share_app_view = view.findViewById(com.synoria.worldlist.R.id.share_app_view);
            viewHolder.app_icon = view.findViewById(com.synoria.worldlist.R.id.app_icon);
            viewHolder.app_name = view.findViewById(com.synoria.worldlist.R.id.app_name);
            viewHolder.hotel_list = view.findViewById(com.synoria.worldlist.R.id.hotel_list);
            viewHolder.hotel_list_name = view.findViewById(com.synoria.worldlist.R.id.hotel_list_name);
            viewHolder.hotel_list_checkin = view.findViewById(com.synoria.worldlist.R.id.hotel_list_checkin);
            viewHolder.hotel_list_checkout = view.findViewById(com.synoria.worldlist.R.id.hotel_list_checkout);
            viewHolder.hotel_list_icon = view.findViewById(com.synoria.worldlist.R.id.hotel_list_icon);
            ImageLoader.loadDrawable(viewHolder.hotel_list_icon, R.drawable.z_151);
            view.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) view.getTag();
            viewHolder.text_view.setVisibility(View.GONE);
            viewHolder.translate_view.setVisibility(View.GONE);
            viewHolder.imgView.setVisibility(View.GONE);
            viewHolder.msgState.setVisibility(View.INVISIBLE);
            viewHolder.progressBar.setVisibility(View.INVISIBLE);
            viewHolder.rl_chat_video.setVisibility(View.GONE);
            viewHolder.rl_chat_voice.setVisibility(View.GONE);
            viewHolder.myGifView.setVisibility(View.GONE);
            viewHolder.rl_chat.setVisibility(View.VISIBLE);
            viewHolder.share_msg.setVisibility(View.GONE);
            viewHolder.special_text.setVisibility(View.GONE);
            viewHolder.real_time_loc_start.setVisibility(View.GONE);
            viewHolder.fileView.setVisibility(View.GONE);
            viewHolder.share_app_view.setVisibility(View.GONE);
            viewHolder.hotel_list.setVisibility(View.GONE);
        }
        view.setTag(com.synoria.worldlist.R.id.lv_chatlist, position);
        viewHolder.fillView(view, list.get(position), position);
        return view;
    }

    /**
     * One instance per inflated row, kept as the view's tag; each rebind overwrites chatBean,
     * chatPosition and chatView with the new message. It is Serializable so it can be placed in
     * message Bundles by transfer callbacks, and it is both the click and long-click listener for
     * the row's views.
     */
    public class ViewHolder implements View.OnLongClickListener, View.OnClickListener, Serializable {
        /**
         * The what code for the recall notice.
         */
        private final int RECALL = 301;

        /**
         * Set by onLongClick and returned on the next ACTION_UP of txt_msg, so the release that
         * ends a long press is consumed and does not also fire a click.
         */
        private boolean upReturn;
        private float endx;
        private float endy;
        private Message msg;
        private float startx;
        private float starty;
        private long downTime;
        /**
         * True only between an ACTION_DOWN and the first of: release, cancel, moving too far, or
         * the dialog opening.
         */
        private boolean canLongClick = false;

        private TextView time;
        private TextView special_text;
        private LinearLayout text_view;
        private TextView txt_msg;
        private TextView state_translate;
        private View noFunctionView;
        private LinearLayout translate_view;
        private TextView txt_msg_translate;
        private TextView noFunctionTripTv;
        private CircleImageView circle_head;
        private BubbleImageView imgView;
        private RelativeLayout voiceView;
        private ImageView img_voice;
        private TextView soundView;
        private TextView txt_name;
        private RelativeLayout rl_chat_voice;
        private ImageView img_unread;
        private RelativeLayout rl_chat_video;
        private RelativeLayout rl_first_frame;
        private BubbleImageView img_first_frame;
        private ImageView img_play_video;
        private ImageView img_fail_video;
        private MyGifView myGifView;
        private RoundProgressBar roundProgressBar;
        private FrameLayout roundProgressBarFL;
        private ImageView cancel_video;
        private TextView videoDuration;
        private TextView videoSize;
        private View progressBar;
        private ImageView msgState;
        private View msgStateLayout;
        private RelativeLayout rl_chat;
        private View share_msg;
        private RoundedImageView share_normal_img;
        private FrameLayout shareImg;
        private CircleImageView share_circle_img;
        private CircularImageView share_group_img;
        private TextView share_title;
        private TextView share_content;
        private LinearLayout real_time_loc_start;
        private TextView tv_fileName;
        private TextView tv_fileSize;
        private View fileView;
        private ProgressBar file_progress_bar;
        /**
         * Handler codes for video upload progress, success and failure.
         */
        private final int VIDEO_UPLOADING = 901;
        private final int VIDEO_UPLOAD_SUCCESS = 902;
        private final int VIDEO_UPLOAD_FAILURE = 903;
        /**
         * Handler codes for sent file upload progress, success and failure.
         */
        private final int FILE_UPLOADING = 801;
        private final int FILE_UPLOAD_SUCCESS = 802;
        private final int FILE_UPLOAD_FAILURE = 803;
        /**
         * Handler codes for received file download progress, success and failure.
         */
        private final int FILE_DOWNLOADING = 701;
        private final int FILE_DOWNLOAD_SUCCESS = 702;
        private final int FILE_DOWNLOAD_FAILURE = 703;
        private RelativeLayout share_app_view;
        private SimpleDraweeView app_icon;
        private TextView app_name;
        private RelativeLayout hotel_list;
        private TextView hotel_list_name;
        private TextView hotel_list_checkin;
        private TextView hotel_list_checkout;
        private SimpleDraweeView hotel_list_icon;
        /**
         * Handler code carrying a resolved city name for the hotel list card in msg.obj.
         */
        private final int HOTEL_LIST_NAME = 704;

        /**
         * The message this row currently shows; replaced by each fillView, so callbacks that
         * captured an older bean compare against it before touching views.
         */
        private MultiChatMsgBean chatBean;
        private int chatPosition;
        private View chatView;
        /**
         * Path or URL of the image last shown in this row; set for local images and for online
         * images.
         */
        private String imgPath;
        /**
         * Created on the thread that builds the holder, which is the thread calling getView, so
         * handleMessage runs there and may touch views. Transfer and network callbacks send
         * messages here instead of changing views directly.
         */
        private Handler handler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                String messageId = null;
                switch (msg.what) {
                    case FILE_DOWNLOADING:{
                        // Download updates use the holder that started the download, taken from
                        // the Bundle, and apply only if its fileView tag still equals the message
                        // id; if the row has since been rebound to another message the update is
                        // dropped.
                        Bundle data = msg.getData();
                        ViewHolder viewHolder = (ViewHolder) data.getSerializable("ViewHolder");
                        if(viewHolder.fileView.getTag().equals(data.getString("messageId"))){
                            viewHolder.file_progress_bar.setMax(data.getInt("max"));
                            viewHolder.file_progress_bar.setProgress(data.getInt("progress"));
                        }
                        break;
                    }
                    case FILE_DOWNLOAD_SUCCESS:{
                        Bundle data = msg.getData();
                        ViewHolder viewHolder = (ViewHolder) data.getSerializable("ViewHolder");
                        if(viewHolder.fileView.getTag().equals(data.getString("messageId"))){
                            viewHolder.msgState.setVisibility(View.GONE);
                            viewHolder.file_progress_bar.setVisibility(View.INVISIBLE);
                        }
                        break;
                    }
                    case FILE_DOWNLOAD_FAILURE:{
                        Bundle data = msg.getData();
                        ViewHolder viewHolder = (ViewHolder) data.getSerializable("ViewHolder");
                        if(viewHolder.fileView.getTag().equals(data.getString("messageId"))){
                            viewHolder.file_progress_bar.setVisibility(View.INVISIBLE);
                            viewHolder.msgState.setVisibility(View.VISIBLE);
                            viewHolder.msgState.setImageResource(com.synoria.worldlist.R.drawable.icon_exclamation);
                        }
                        break;
                    }
                    case HOTEL_LIST_NAME: {
                        // Writes to this holder's own name view; msg.obj is the city name looked
                        // up for the hotel card.
                        hotel_list_name.setText((String) msg.obj);
                        break;
                    }
                    // Upload updates locate the row instead of trusting the Bundle's holder: a
                    // probe bean with only the message id is looked up in list, which finds the
                    // row only if MultiChatMsgBean equality matches on message id.
                    case FILE_UPLOADING: {

                        Bundle data = msg.getData();
                        messageId = data.getString("messageId");
                        MultiChatMsgBean multiChatMsgBean = new MultiChatMsgBean();
                        multiChatMsgBean.setMessageId(messageId);
                        int indexOf = list.indexOf(multiChatMsgBean);
                        int startPos = listView.getFirstVisiblePosition();
                        // Child index is the adapter index minus the first visible position plus
                        // one, the same offset notifyDataSetChanged(int) uses. Example: index 20
                        // with first visible 18 gives child 3. An off-screen or missing message
                        // gives a null child and the update is skipped.
                        View view1 = listView.getChildAt(indexOf - startPos + 1);
                        if (view1 != null) {
                            ViewHolder viewHolder = (ViewHolder) view1.getTag();
                            Debuglog.i("uploadFile","FILE_UPLOADING tag="+viewHolder.fileView.getTag()+",messageId="+messageId);
                            // The row's fileView tag is the message id set in fillView, which
                            // guards against a recycled child that now shows a different message.
                            if(messageId.equals(viewHolder.fileView.getTag())){
                                viewHolder.file_progress_bar.setMax(data.getInt("max"));
                                viewHolder.file_progress_bar.setProgress(data.getInt("progress"));
                            }
                        }
                        break;
                    }
                    case FILE_UPLOAD_SUCCESS: {
                        Bundle data = msg.getData();
                        messageId = data.getString("messageId");
                        MultiChatMsgBean multiChatMsgBean = new MultiChatMsgBean();
                        multiChatMsgBean.setMessageId(messageId);
                        int indexOf = list.indexOf(multiChatMsgBean);
                        int startPos = listView.getFirstVisiblePosition();
                        View view1 = listView.getChildAt(indexOf - startPos + 1);
                        if (view1 != null) {
                            ViewHolder viewHolder = (ViewHolder) view1.getTag();
                            Debuglog.i("uploadFile","FILE_UPLOAD_SUCCESS tag="+viewHolder.fileView.getTag()+",messageId="+messageId);
                            if(messageId.equals(viewHolder.fileView.getTag())){
                                viewHolder.file_progress_bar.setVisibility(View.INVISIBLE);
                                viewHolder.msgState.setVisibility(View.INVISIBLE);
                            }
                        }
                        break;
                    }
                    case FILE_UPLOAD_FAILURE: {
                        Bundle data = msg.getData();
                        messageId = data.getString("messageId");
                        MultiChatMsgBean multiChatMsgBean = new MultiChatMsgBean();
                        multiChatMsgBean.setMessageId(messageId);
                        int indexOf = list.indexOf(multiChatMsgBean);
                        int startPos = listView.getFirstVisiblePosition();
                        View view1 = listView.getChildAt(indexOf - startPos + 1);
                        if (view1 != null) {
                            ViewHolder viewHolder = (ViewHolder) view1.getTag();
                            Debuglog.i("uploadFile","FILE_UPLOAD_FAILURE tag="+viewHolder.fileView.getTag()+",messageId="+messageId);
                            if(messageId.equals(viewHolder.fileView.getTag())){
                                viewHolder.msgState.setVisibility(View.VISIBLE);
                                viewHolder.msgState.setImageResource(com.synoria.worldlist.R.drawable.icon_exclamation);
                                viewHolder.file_progress_bar.setVisibility(View.INVISIBLE);
                            }
                        }
                        break;
                    }
                    // Same lookup as the file upload branches, matched on the rl_chat_video tag;
                    // progress shows the round bar and cancel button and hides both the play and
                    // failure icons.
                    case VIDEO_UPLOADING: {

                        Bundle data = msg.getData();
                        messageId = data.getString("messageId");
                        MultiChatMsgBean multiChatMsgBean = new MultiChatMsgBean();
                        multiChatMsgBean.setMessageId(messageId);
                        int indexOf = list.indexOf(multiChatMsgBean);
                        int startPos = listView.getFirstVisiblePosition();
                        View view1 = listView.getChildAt(indexOf - startPos + 1);
                        if (view1 != null) {
                            ViewHolder viewHolder = (ViewHolder) view1.getTag();
                            Debuglog.i("uploadvideo","VIDEO_UPLOADING tag="+viewHolder.rl_chat_video.getTag()+",messageId="+messageId);
                            if(messageId.equals(viewHolder.rl_chat_video.getTag())){
                                viewHolder.img_play_video.setVisibility(View.GONE);
                                viewHolder.img_fail_video.setVisibility(View.GONE);
                                viewHolder.roundProgressBarFL.setVisibility(View.VISIBLE);
                                viewHolder.cancel_video.setVisibility(View.VISIBLE);
                                viewHolder.roundProgressBar.setMax(data.getInt("max"));
                                viewHolder.roundProgressBar.setProgress(data.getInt("progress"));
                            }
                        }
                        break;
                    }
                    // On success only the play icon remains; the row's downLoadMode was already
                    // set to 1 by the sending callback.
                    case VIDEO_UPLOAD_SUCCESS: {
                        Bundle data = msg.getData();
                        messageId = data.getString("messageId");
                        MultiChatMsgBean multiChatMsgBean = new MultiChatMsgBean();
                        multiChatMsgBean.setMessageId(messageId);
                        int indexOf = list.indexOf(multiChatMsgBean);
                        int startPos = listView.getFirstVisiblePosition();
                        View view1 = listView.getChildAt(indexOf - startPos + 1);
                        if (view1 != null) {
                            ViewHolder viewHolder = (ViewHolder) view1.getTag();
                            Debuglog.i("uploadvideo","VIDEO_UPLOAD_SUCCESS tag="+viewHolder.rl_chat_video.getTag()+",messageId="+messageId);
                            if(messageId.equals(viewHolder.rl_chat_video.getTag())){
                                viewHolder.img_play_video.setVisibility(View.VISIBLE);
                                viewHolder.img_fail_video.setVisibility(View.GONE);
                                viewHolder.roundProgressBarFL.setVisibility(View.GONE);
                                viewHolder.cancel_video.setVisibility(View.GONE);
                            }
                        }

                        break;
                    }
                    case VIDEO_UPLOAD_FAILURE: {
                        Bundle data = msg.getData();
                        messageId = data.getString("messageId");
                        MultiChatMsgBean multiChatMsgBean = new MultiChatMsgBean();
                        multiChatMsgBean.setMessageId(messageId);
                        int indexOf = list.indexOf(multiChatMsgBean);
                        int startPos = listView.getFirstVisiblePosition();
                        View view1 = listView.getChildAt(indexOf - startPos + 1);
                        if (view1 != null) {
                            ViewHolder viewHolder = (ViewHolder) view1.getTag();
                            Debuglog.i("uploadvideo","VIDEO_UPLOAD_FAILURE tag="+viewHolder.rl_chat_video.getTag()+",messageId="+messageId);
                            if(messageId.equals(viewHolder.rl_chat_video.getTag())){
                                viewHolder.img_fail_video.setVisibility(View.VISIBLE);
                                viewHolder.img_play_video.setVisibility(View.GONE);
                                viewHolder.roundProgressBarFL.setVisibility(View.GONE);
                                viewHolder.cancel_video.setVisibility(View.GONE);
                            }
                        }

                        break;
                    }
                    // The recalled bean is compared by identity with the current chatBean, so a
                    // holder rebound to another message since the recall started is left alone.
                    case RECALL:{
                        if (msg.obj == chatBean) {
                            special_text.setVisibility(View.VISIBLE);
                            special_text.setText(R.string.sChatYouRecall);
                            rl_chat.setVisibility(View.GONE);
                        }
                        break;
                    }
                }
            }
        };

        /**
         * Called on every bind. It re-registers the same holder as listener and builds a fresh
         * voice listener with the current position, so clicks always act on the message bound most
         * recently.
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
            real_time_loc_start.setOnLongClickListener(this);
            circle_head.setOnClickListener(this);
            text_view.setOnClickListener(this);
            imgView.setOnClickListener(this);
            img_first_frame.setOnClickListener(this);
            img_play_video.setOnClickListener(this);
            img_fail_video.setOnClickListener(this);
            cancel_video.setOnClickListener(this);
            real_time_loc_start.setOnClickListener(this);
            // Receives the list, the ListView and the current row position; context is cast to
            // Activity here.
            chatVoicePlayClickListener = new ChatVoicePlayClickListener("",list,
                    listView,chatPosition,(Activity)context);
            voiceView.setOnClickListener(chatVoicePlayClickListener);
            // A hand-rolled long press for the text bubble. DOWN records the start point and time,
            // MOVE cancels once the finger strays more than 15 px on either axis, and a MOVE more
            // than 500 ms after DOWN with no such stray opens the dialog. The check runs only on
            // MOVE events, so a finger held perfectly still opens nothing through this path.
            txt_msg.setOnTouchListener( new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    if (event.getAction() == MotionEvent.ACTION_UP) {
                        canLongClick = false;
                        Debuglog.i("ontounch", "txt_msg=up");
                        // Returns true right after onLongClick has run, consuming the release so
                        // no click follows.
                        return upReturn;
                    } else if (event.getAction() == MotionEvent.ACTION_DOWN) {
                        canLongClick = true;
                        startx = event.getX();
                        starty = event.getY();
                        downTime = System.currentTimeMillis();
                        Debuglog.i("ontounch", "txt_msg=down");
                        // Cleared on each new press so a previous long press does not swallow this
                        // gesture's release.
                        upReturn = false;
                    } else if (event.getAction() == MotionEvent.ACTION_MOVE) {
                        if (canLongClick == true) {
                            endx = event.getX();
                            endy = event.getY();
                            float linex = Math.abs(endx - startx);
                            float liney = Math.abs(endy - starty);
                            // Example: DOWN at (100, 100), MOVE to (110, 120) gives dx 10 and dy
                            // 20; dy is over 15, so the long press is cancelled and the pull
                            // list's timer is stopped.
                            if (linex > 15 || liney > 15) {
                                canLongClick = false;
                                if(pullChatlistView !=null){
                                    pullChatlistView.stopTimer();
                                }
                            }
                            if (canLongClick == true) {
                                long endTime = System.currentTimeMillis();
                                // Example: DOWN at time 0 and a MOVE within tolerance at 600 ms
                                // gives 600 > 500, so the dialog opens and the MOVE is consumed.
                                if (endTime - downTime > 500) {
                                    showChatDialog(chatPosition,chatBean,chatView);
                                    canLongClick = false;
                                    return true;
                                }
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
         * Fills the row for one message. It stores the bean, position and row view for later
         * callbacks, wires listeners, sets avatar, name and notice text from direction and bak2,
         * sets the time header, then switches on the message type to show one body view. It may
         * start an upload, a download or a network image load, depending on downLoadMode and
         * content.
         */
        public void fillView(View view,final MultiChatMsgBean chatMsgBean, int position) {
            this.chatBean = chatMsgBean;
            this.chatPosition = position;
            this.chatView = view;
            listener();
            String bak2 = chatMsgBean.getBak2();
            boolean isComing = true;
            if(chatMsgBean.getIsComing()==0) {
                //接收
                isComing = true;
                // For received messages a bak2 of "2" makes the row a group-rename notice built
                // from the sender's nickname and the new room name, with the avatar and bubble
                // hidden.
                if(!TextUtils.isEmpty(bak2) && bak2.equals("2")) {
                    circle_head.setVisibility(View.GONE);
                    special_text.setVisibility(View.VISIBLE);
                    String changeGroupNameTo = String.format(context.getString(R.string.sChangeGroupNameTo), chatMsgBean.getFromUserNickName(), chatMsgBean.getRoomName());
                    special_text.setText(changeGroupNameTo);
                    special_text.setVisibility(View.VISIBLE);
                    rl_chat.setVisibility(View.GONE);
                    text_view.setVisibility(View.GONE);
                }else {
                    circle_head.setVisibility(View.VISIBLE);
                    special_text.setVisibility(View.GONE);
                    txt_name.setVisibility(View.VISIBLE);
                    txt_name.setText(chatMsgBean.getFromUserNickName());
                    Tools.fillUserInfo(context, chatMsgBean.getSendUseId(), null, circle_head, null);
                }
            }else {
                //发送
                isComing = false;
                // For sent messages an empty bak2 means an ordinary bubble; any non-empty bak2
                // turns the row into a centred notice whose text depends on the value, with the
                // bubble hidden.
                if(TextUtils.isEmpty(bak2)){
                    circle_head.setVisibility(View.VISIBLE);
                    special_text.setVisibility(View.GONE);
                }else {

                    // "1" shows the removed-from-group text; "2" shows the rename text with the
                    // room name. Any other non-empty value still hides the bubble and shows
                    // special_text with whatever text it had.
                    if (bak2.equals("1")) {
                        special_text.setText(R.string.sRemoveFromGroup);
                    } else if (bak2.equals("2")){
                        String bak8 = chatMsgBean.getRoomName();
                        String changeGroupNameTo = String.format(context.getString(R.string.sYouChangeGroupNameTo), bak8);
                        special_text.setText(changeGroupNameTo);
                        special_text.setVisibility(View.VISIBLE);
                        rl_chat.setVisibility(View.GONE);
                    } else if(bak2.equals("2")) {
                        String sChangeGroupNameTo = String.format(context.getString(R.string.sChangeGroupNameTo), context.getString(R.string.sYou), chatMsgBean.getRoomName());
                        special_text.setText(sChangeGroupNameTo);
                        special_text.setVisibility(View.VISIBLE);
                        rl_chat.setVisibility(View.GONE);
                    }

                    special_text.setVisibility(View.VISIBLE);
                    rl_chat.setVisibility(View.GONE);
                }
                // Send status 0 shows the sending spinner and 1 hides both spinner and state icon;
                // other values keep the state left by the reset in createSendItemView.
                if (chatMsgBean.getSendStatus() == 0) {
                    progressBar.setVisibility(View.VISIBLE);
                    msgState.setVisibility(View.INVISIBLE);
                } else if (chatMsgBean.getSendStatus() == 1) {
                    msgState.setVisibility(View.INVISIBLE);
                    progressBar.setVisibility(View.INVISIBLE);
                }
                Tools.fillUserInfo(context, SettingUtil.getInstance().getUserId(), null, circle_head, null);
            }
            // The first row always shows a time header; later rows show one only when
            // DateUtils.isShowTimeView accepts the gap between the previous and current message
            // dates.
            if(position>0) {
                MultiChatMsgBean lastChatMsgBean = (MultiChatMsgBean) getItem(position - 1);
                if (lastChatMsgBean != null && (DateUtils.isShowTimeView(lastChatMsgBean.getDate(), chatMsgBean.getDate()))) {
                    time.setVisibility(View.VISIBLE);
                    // The stored date is divided by 1000 before formatting, so a value of 90,500
                    // is passed as 90.
                    time.setText(Tools.getChatShowTimeStr(context, chatMsgBean.getDate() / 1000));
                } else {
                    time.setVisibility(View.GONE);
                }
            }else {
                time.setVisibility(View.VISIBLE);
                time.setText(Tools.getChatShowTimeStr(context, chatMsgBean.getDate() / 1000));
            }
            try{
                // Only shared POI cards get the POI background; every other type short-circuits
                // before parsing and has its background cleared, which also removes a background
                // left by a recycled POI row. Parse errors are ignored.
                if(chatMsgBean.getType().equals("msg_type_share_poi")
                        && new JSONObject(chatMsgBean.getContent()).getString("type").equals("msg_type_poi")){
                    shareImg.setBackground(context.getDrawable(com.synoria.worldlist.R.drawable.bg_poi_send));
                }else{
                    shareImg.setBackground(null);
                }
            }catch (Exception e){

            }
            // Declared outside the switch because case labels share one scope; only the file case
            // assigns it.
            long fileSize = 0;
            switch (chatMsgBean.getType()){
                case "msg_type_text":
                    text_view.setVisibility(View.VISIBLE);
                    // Content containing "[/g" marks a built-in animated sticker, shown in
                    // myGifView instead of the text bubble; the break inside this branch leaves
                    // the switch.
                    if(chatMsgBean.getContent()!=null && chatMsgBean.getContent().contains("[/g")){
                        myGifView.setVisibility(View.VISIBLE);
                        text_view.setVisibility(View.GONE);
                        try {
                            // The resource name is the content between index 2 and the first "]"
                            // and is looked up by reflection in the raw resources. Example:
                            // "[/gabc]" yields "gabc". A name with no such field throws and is
                            // only logged, leaving the gif view empty.
                            Field field = com.synoria.worldlist.R.raw.class.getDeclaredField(chatMsgBean.getContent().substring(2,chatMsgBean.getContent().indexOf("]")));
                            final int resId = Integer.parseInt(field.get(null).toString());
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
                        break;
                    }else if (chatMsgBean.getContent()!=null) {
                            // Expression tokens are turned into inline images at half scale before
                            // the text is set.
                            SpannableString spanContent = NewExpressionUtil.getText(context,chatMsgBean.getContent(),0.5f);
                            txt_msg.setText(spanContent);
                            // Spans the whole text with NoUnderLineSpan, then hands link handling
                            // to ChatUtils and TextAutoLinkUtils.
                            NoUnderLineSpan noUnderLineSpan = new NoUnderLineSpan();
                            if(txt_msg.getText() instanceof Spannable){
                                Spannable spanned=(Spannable)txt_msg.getText();
                                spanned.setSpan(noUnderLineSpan,0, spanned.length(),
                                        Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
                            }
                            ChatUtils.interceptHyperLink(context,txt_msg);
                            TextAutoLinkUtils.addLinks(txt_msg);
                            // A bak5 of "translate" means a translation was previously shown, and
                            // bak4 holds its text, so it is restored on every bind without calling
                            // the translator again.
                            if (chatMsgBean.getBak5()!=null && chatMsgBean.getBak5().equals("translate")) {
                                translate_view.setVisibility(View.VISIBLE);
                                state_translate.setVisibility(View.GONE);
                                txt_msg_translate.setVisibility(View.VISIBLE);
                                txt_msg_translate.setText(chatMsgBean.getBak4());
                            } else {
                                translate_view.setVisibility(View.GONE);
                                txt_msg_translate.setText("");
                            }
                        }
                    break;
                case "msg_type_img":
                    imgView.setVisibility(View.VISIBLE);
                    try {
                        JSONObject jsonObject = new JSONObject(chatMsgBean.getContent());
                        // The bubble is resized from the width and height in the content JSON
                        // before loading, so the row keeps its final size while the image is
                        // fetched.
                        if(jsonObject.has("width") && jsonObject.has("height")) {
                            int width = jsonObject.getInt("width");
                            int height = jsonObject.getInt("height");
                            showImageView(width, height);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    String mediaNativePath = chatMsgBean.getMediaNativePath();
                    if(!TextUtils.isEmpty(mediaNativePath)){
                        if(mediaNativePath.contains("http://")){
                            getOnlineImg(chatMsgBean);
                        }else {
                            bitmapUtils.display(imgView, chatMsgBean.getMediaNativePath());
                            imgPath = chatMsgBean.getMediaNativePath();
                        }
                    }else {
                        getOnlineImg(chatMsgBean);
                    }
                    break;
                case "msg_type_voice":
                    rl_chat_voice.setVisibility(View.VISIBLE);
                    showVoiceView();
                    downLoadVoice();
                    break;
                // These types show no body view; the row keeps only the time header, avatar and
                // the visible but empty rl_chat from the reset.
                case "2":
                case "msg_type_video_call":
                case "msg_type_voice_call":
                case "msg_type_reserved_field":
                case "msg_type_nodisplay":
                    break;
                case "msg_type_video":
                    progressBar.setVisibility(View.GONE);
                    // Tagging the video frame with the message id lets the Handler's video
                    // branches verify the child it found still shows this message.
                    rl_chat_video.setTag(list.get(position).getMessageId());
                    rl_chat_video.setVisibility(View.VISIBLE);
                    String videoUrl = "";
                    String firstFrameThumbUrl = "";
                    try {
                        JSONObject jsonObject = new JSONObject(chatMsgBean.getContent());
                        // videoSize and videoDuration are required; if either is missing, the rest
                        // of the parse is skipped and the play state is decided with empty URLs.
                        long videoSize = jsonObject.getLong("videoSize");
                        long videoDuration = jsonObject.getLong("videoDuration");
                        if(jsonObject.has("videoUrl")) {
                            videoUrl = jsonObject.optString("videoUrl");
                        }
                        if(jsonObject.has("width") && jsonObject.has("height")) {
                            int width = jsonObject.getInt("width");
                            int height = jsonObject.getInt("height");
                            showVideoView(width,height);
                        }
                        this.videoSize.setText(UnitConvert.getVideoSize(videoSize));
                        this.videoDuration.setText(DateUtils.longToStr(videoDuration, "mm:ss"));
                        if(jsonObject.has("firstFrameThumbUrl")){
                            firstFrameThumbUrl = jsonObject.getString("firstFrameThumbUrl");
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    // Received videos always show the play icon and a remote first-frame
                    // thumbnail; upload states apply only to sent videos.
                    if (isComing) {
                        img_play_video.setVisibility(View.VISIBLE);
                        bitmapUtils.display(img_first_frame, firstFrameThumbUrl);
                    } else {
                        // A sent video uses its local thumbnail when the file still exists,
                        // otherwise the uploaded first-frame URL.
                        String mediaThumbNativePath = chatMsgBean.getMediaThumbNativePath();
                        if(!TextUtils.isEmpty(mediaThumbNativePath) && new File(mediaThumbNativePath).isFile()){
                            bitmapUtils.display(img_first_frame, mediaThumbNativePath);
                        }else {
                            bitmapUtils.display(img_first_frame, firstFrameThumbUrl);
                        }
                        // A sent video whose content already has an http video URL but is still in
                        // state 3 is treated as uploaded: its state becomes 1 and is saved, so the
                        // upload is not started again.
                        if (!TextUtils.isEmpty(videoUrl) && videoUrl.contains("http") && chatMsgBean.downLoadMode == 3){
                            chatMsgBean.downLoadMode = 1;
                            MultiChatOperDb.getInstance().updateMUltiChatMsg2(chatMsgBean);
                        }
                        // Sent video states: 0 not started (starts the upload now), 1 uploaded, 2
                        // failed or cancelled, 3 in progress. Any other value shows the play icon.
                        switch (chatMsgBean.downLoadMode){
                            case 0:
                                cancel_video.setVisibility(View.VISIBLE);
                                img_play_video.setVisibility(View.GONE);
                                img_fail_video.setVisibility(View.GONE);
                                roundProgressBarFL.setVisibility(View.VISIBLE);
                                cancel_video.setVisibility(View.VISIBLE);
                                uploadvideo(this, chatMsgBean);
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
                            // Restores the last saved progress and calls uploadvideo again; since
                            // fillView runs on every rebind, each rebind of an in-progress row
                            // re-enters uploadvideo with the observer id saved in bak6.
                            case 3:
                                img_play_video.setVisibility(View.GONE);
                                img_fail_video.setVisibility(View.GONE);
                                roundProgressBarFL.setVisibility(View.VISIBLE);
                                cancel_video.setVisibility(View.VISIBLE);
                                roundProgressBar.setMax(chatMsgBean.max);
                                roundProgressBar.setProgress(chatMsgBean.progress);
                                uploadvideo(this,chatMsgBean);
                                break;
                            default:
                                img_play_video.setVisibility(View.VISIBLE);
                                roundProgressBarFL.setVisibility(View.GONE);
                                cancel_video.setVisibility(View.GONE);
                                img_fail_video.setVisibility(View.GONE);
                                break;
                        }
                    }
                    break;
                case "msg_type_list":
                    // Content is parsed with Gson; anything other than a hotel list shows the
                    // unsupported notice on received rows and nothing on sent ones.
                    HotelFilterMsgBean msg = new Gson().fromJson(chatMsgBean.getContent(), HotelFilterMsgBean.class);
                    if (!msg.getType().equals("msg_type_list_hotel")) {
                        if (chatMsgBean.getIsComing() == 0) {
                            noFunctionView.setVisibility(View.VISIBLE);
                            noFunctionTripTv.setText(R.string.sMsgNotSupport);
                        }
                    } else {
                        hotel_list.setVisibility(View.VISIBLE);
                        hotel_list_name.setText("");
                        // The city name is resolved from the list's point via CTopWnd on
                        // CommonApplication.zorroHandler and sent back as HOTEL_LIST_NAME. The
                        // name is cleared first so a recycled row does not show the previous city
                        // meanwhile.
                        CommonApplication.zorroHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                String cityName = CTopWnd.GetCityNameByPosition(msg.getPointX(), msg.getPointY());
                                handler.sendMessage(handler.obtainMessage(HOTEL_LIST_NAME, cityName));
                            }
                        });
                        hotel_list_checkin.setText(context.getString(R.string.sHotelCheckIn) + DateUtils.getHotelFilterStr(msg.getCheckIn()));
                        hotel_list_checkout.setText(context.getString(R.string.sHotelCheckOut) + DateUtils.getHotelFilterStr(msg.getCheckOut()));
                    }
                    break;
                case "msg_type_share_app":
                    share_app_view.setVisibility(View.VISIBLE);
                    // Content is an app key; an unrecognised key leaves app_icon and app_name as
                    // they were.
                    switch (chatMsgBean.getContent()) {
                        case "Boobuz_Trip":
                            ImageLoader.loadDrawable(app_icon, R.drawable.icon_booking_share);
                            app_name.setText(R.string.sBoobuzTrip);
                            break;
                        case "Boobuz_Map":
                            ImageLoader.loadDrawable(app_icon, R.drawable.icon_map_share);
                            app_name.setText(R.string.sBoobuzMap);
                            break;
                        default:
                            break;

                    }
                    break;
                case "msg_type_file":
                    progressBar.setVisibility(View.GONE);
                    // Tagged with the message id so file progress messages can check the row still
                    // shows this message.
                    fileView.setTag(list.get(position).getMessageId());
                    fileView.setVisibility(View.VISIBLE);
                    String fileName = "";
                    try {
                        JSONObject jsonObject = new JSONObject(chatMsgBean.getContent());
                        fileName = jsonObject.getString("fileName");
                        fileSize = jsonObject.getLong("fileSize");
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    tv_fileName.setText(fileName);
                    tv_fileSize.setText(UnitConvert.getVideoSize(fileSize));
                    // File states mirror video: 0 not started, 1 finished, 2 failed, 3 in
                    // progress. State 0 shows a download icon for received files and starts the
                    // upload for sent ones.
                    switch (chatMsgBean.downLoadMode){
                        case 0:
                            if (isComing) {
                                msgState.setVisibility(View.VISIBLE);
                                msgState.setImageResource(R.drawable.icon_downloaded);
                            } else {
                                uploadFile(this, chatMsgBean);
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
                        // In progress: shows the saved progress and the stop icon. Only sent files
                        // call uploadFile again here; a received file in state 3 just shows its
                        // last saved progress.
                        case 3:
                            msgState.setVisibility(View.VISIBLE);
                            msgState.setImageResource(com.synoria.worldlist.R.drawable.icon_location_delete);
                            file_progress_bar.setVisibility(View.VISIBLE);
                            file_progress_bar.setMax(chatMsgBean.max);
                            file_progress_bar.setProgress(chatMsgBean.progress);
                            if (chatMsgBean.getIsComing() == 1) {
                                uploadFile(this, chatMsgBean);
                            }
                            break;
                    }
                    break;
                case "msg_type_location":
                    // Only the exact content "real_time_location_start" shows the start card; any
                    // other location content is shown as an end-of-sharing notice naming the
                    // sender, or the sent-by-self wording.
                    if (chatMsgBean.getContent().equals("real_time_location_start")) {
                        rl_chat.setVisibility(View.VISIBLE);
                        real_time_loc_start.setVisibility(View.VISIBLE);
                    } else {
                        special_text.setVisibility(View.VISIBLE);
                        rl_chat.setVisibility(View.GONE);
                        if (chatMsgBean.getIsComing() == 0) {
                            special_text.setText(context.getString(R.string.sChatEndLocationTip, chatMsgBean.getFromUserNickName()));
                        } else {
                            special_text.setText(context.getString(R.string.sChatEndLocationTip, context.getString(R.string.sYou)));
                        }
                    }
                    break;
                case "msg_type_share_poi":
                    share_msg.setVisibility(View.VISIBLE);
                    try {
                        JSONObject jsonObject = new JSONObject(chatMsgBean.getContent());
                        String typeStr = jsonObject.getString("type");
                        // The content's "type" field picks the card variant; each variant sets
                        // title and subtitle, and shows exactly one of the three icon views,
                        // except the group variant, which only sets the title.
                        if (typeStr.equals("msg_type_poi")) {
                            String name = jsonObject.optString("m_strSimpleName");
                            String address = jsonObject.optString("address");
                            share_title.setText(TextUtils.isEmpty(name) ? "" : name);
                            share_content.setText(TextUtils.isEmpty(address) ? "" : address);
                            share_group_img.setVisibility(View.GONE);
                            share_normal_img.setVisibility(View.VISIBLE);
                            share_circle_img.setVisibility(View.GONE);
                            ChatUtils.setPoiIcon(context, share_normal_img, jsonObject);
                        } else if(typeStr.equals("msg_type_position")){
                            String name = jsonObject.optString("positionName");
                            String address = jsonObject.optString("address");
                            share_title.setText(TextUtils.isEmpty(name) ? "" : name);
                            share_content.setText(TextUtils.isEmpty(address) ? "" : address);
                            share_group_img.setVisibility(View.GONE);
                            share_normal_img.setVisibility(View.VISIBLE);
                            share_circle_img.setVisibility(View.GONE);
                            ChatUtils.setTypeIcon(context, 802, share_normal_img);
                        }else if (typeStr.equals("msg_type_boobuz")) {
                            String userName = jsonObject.optString("nickName");
                            String address = jsonObject.optString("address");
                            share_title.setText(TextUtils.isEmpty(userName) ? "" : userName);
                            share_content.setText(TextUtils.isEmpty(address) ? "" : address);
                            share_group_img.setVisibility(View.GONE);
                            share_normal_img.setVisibility(View.GONE);
                            share_circle_img.setVisibility(View.VISIBLE);
                            String userAvatar = jsonObject.optString("userAvatar");
                            if(!TextUtils.isEmpty(userAvatar)) {
                                bitmapUtils.display(share_circle_img, userAvatar);
                            }
                            // When the shared card lacks a nickname or an avatar, both are filled
                            // from the user id through Tools.fillUserInfo.
                            if(TextUtils.isEmpty(userName) || TextUtils.isEmpty(userAvatar)) {
                                long userId = jsonObject.optLong("userId");
                                Tools.fillUserInfo(context, userId, share_title, share_circle_img, null);
                            }
                        }else if(typeStr.equals("msg_type_group")){
                            String roomJid = jsonObject.optString("roomJid", "");
                            String roomName = jsonObject.optString("roomName", "");
                            long roomId = jsonObject.optLong("roomId", 0);
                            // A room without a name falls back to the default group name. The
                            // other icon views are made INVISIBLE rather than GONE, so they keep
                            // their space.
                            if (!roomName.isEmpty()) {
                                share_title.setText(roomName);
                            } else {
                                share_title.setText(context.getString(R.string.sDefaultGroupName));
                            }
                            share_normal_img.setVisibility(View.INVISIBLE);
                            share_circle_img.setVisibility(View.INVISIBLE);
                            share_group_img.setVisibility(View.VISIBLE);
                            GroupChatAvatarLogic.getInstance().loadGroupImages(share_group_img, roomId, roomJid);
                        }else if(typeStr.equals("msg_type_snap")){
                            String name = jsonObject.optString("m_strSimpleName");
                            String address = jsonObject.optString("address");
                            if(!TextUtils.isEmpty(name)) {
                                share_title.setText(name);
                            }else {
                                share_title.setText(R.string.sMoments);
                            }
                            share_content.setText(TextUtils.isEmpty(address) ? "" : address);
                            share_group_img.setVisibility(View.GONE);
                            share_normal_img.setVisibility(View.VISIBLE);
                            share_circle_img.setVisibility(View.GONE);
                            String photoString = jsonObject.optString("photoString");
                            // Moments without a photo string use a generic type icon; otherwise
                            // the photo string goes to Tools.setImageViewBitmap.
                            if(TextUtils.isEmpty(photoString)){
                                ChatUtils.setTypeIcon(context, 174, share_normal_img);
                            }else {
                                Tools.setImageViewBitmap(context,share_normal_img, photoString);
                            }
                        }else if(typeStr.equals("msg_type_travelbook")){
                            String travelBookName = jsonObject.optString("travelBookName", "");
                            String travelBookContent = jsonObject.optString("travelBookContent", "");
                            if(!TextUtils.isEmpty(travelBookName)) {
                                share_title.setText(travelBookName);
                            }else {
                                share_title.setText(context.getString(R.string.sTravelBook));
                            }
                            share_content.setText(TextUtils.isEmpty(travelBookContent) ? "" : travelBookContent);
                            share_group_img.setVisibility(View.GONE);
                            share_normal_img.setVisibility(View.VISIBLE);
                            share_circle_img.setVisibility(View.GONE);
                            long photoId = jsonObject.optLong("m_poiId");
                            String baseName = jsonObject.optString("m_sOnlineRelativePath", "");
                            if (!TextUtils.isEmpty(baseName)) {
                                // The thumbnail directory drops the path's last character and
                                // appends "s/". Example: "img/big/" becomes "img/bigs/", and the
                                // photo id is then resolved against it.
                                String dirPath = baseName.substring(0, baseName.length() - 1) + "s/";
                                Tools.setImageViewBitmap(context, share_normal_img, Tools.getOnlinePicUrl(dirPath, photoId + "", false));
                            }else {
                                // With no online path a themed placeholder is read from the view
                                // theme TypedArray, which is recycled right after use. context
                                // must be an Activity here.
                                TypedArray typedArray = ThemeChangeLogic.getViewTyped((Activity) context);
                                Drawable share_plan_153 = typedArray.getDrawable(352);
                                share_normal_img.setImageDrawable(share_plan_153);
                                typedArray.recycle();
                            }
                        }else if(typeStr.equals("msg_type_trip")){
                            String triptName = jsonObject.optString("tripName");
                            String triptContent = jsonObject.optString("tripContent");
                            if(!TextUtils.isEmpty(triptName)) {
                                share_title.setText(triptName);
                            }else {
                                share_title.setText(context.getString(R.string.sTrip));
                            }
                            share_content.setText(TextUtils.isEmpty(triptContent) ? "" : triptContent);
                            share_group_img.setVisibility(View.GONE);
                            share_normal_img.setVisibility(View.VISIBLE);
                            share_circle_img.setVisibility(View.GONE);
                            long photoId = jsonObject.optLong("photoId");
                            String baseName = jsonObject.optString("m_sOnlineRelativePath");
                            if (!TextUtils.isEmpty(baseName)) {
                                String dirPath = baseName.substring(0, baseName.length() - 1) + "s/";
                                // Loads the trip thumbnail; a successful load shows the bitmap in
                                // share_normal_img, and a failed load shows the same themed
                                // placeholder as the no-path branch.
                                bitmapUtils.display(share_normal_img, Tools.getOnlinePicUrl(dirPath, photoId + "", false), new BitmapLoadCallBack<ImageView>() {
                                    @Override
                                    public void onLoadCompleted(ImageView imageView, String s, Bitmap bitmap, BitmapDisplayConfig bitmapDisplayConfig, BitmapLoadFrom bitmapLoadFrom) {
                                        if(bitmap!=null){
                                            imageView.setVisibility(View.GONE);
                                            share_normal_img.setVisibility(View.VISIBLE);
                                            share_normal_img.setImageBitmap(bitmap);
                                        }
                                    }

                                    @Override
                                    public void onLoadFailed(ImageView imageView, String s, Drawable drawable) {
                                        TypedArray typedArray = ThemeChangeLogic.getViewTyped((Activity) context);
                                        Drawable share_plan_69 = typedArray.getDrawable(221);
                                        imageView.setImageDrawable(share_plan_69);
                                        typedArray.recycle();
                                    }
                                });
                            }else {
                                TypedArray typedArray = ThemeChangeLogic.getViewTyped((Activity) context);
                                Drawable share_plan_69 = typedArray.getDrawable(221);
                                share_normal_img.setImageDrawable(share_plan_69);
                                typedArray.recycle();
                            }
                        }else {
                            // Unknown share types show the unsupported notice on received rows and
                            // leave sent rows with an empty card.
                            if (chatMsgBean.getIsComing() == 0) {
                                share_msg.setVisibility(View.GONE);
                                noFunctionView.setVisibility(View.VISIBLE);
                                noFunctionTripTv.setText(R.string.sMsgNotSupport);
                            }
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    break;
                // A recalled message becomes a centred notice naming the sender, or the self
                // wording for own recalls.
                case "msg_type_recall" :
                    rl_chat.setVisibility(View.GONE);
                    if (chatMsgBean.getIsComing() == 0) {
                        special_text.setVisibility(View.VISIBLE);
                        special_text.setText(context.getString(R.string.sChatOtherRecall,chatMsgBean.getFromUserNickName()));
                    } else {
                        special_text.setVisibility(View.VISIBLE);
                        special_text.setText(R.string.sChatYouRecall);
                    }

                    break;
                // Member-added notice read from the content JSON. Received: a "join" type names
                // the joiner, an invitedUserId equal to the current user gets the added-you text,
                // and anything else names both inviter and invitee. Sent: "join" gives the
                // you-joined text, else the you-added text. Other direction values leave the text
                // empty.
                case "3": {
                    long invitedUserId = 0;
                    String invitedName = "";
                    String invitedType = "";
                    try {
                        JSONObject jsonObject = new JSONObject(chatMsgBean.getContent());
                        invitedUserId = jsonObject.optLong("invitedUserId");
                        invitedName = jsonObject.optString("invitedName");
                        invitedType = jsonObject.optString("invitedType");
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    circle_head.setVisibility(View.GONE);
                    special_text.setVisibility(View.VISIBLE);
                    String hintText = "";
                    if(chatMsgBean.getIsComing() == 0){
                        if(invitedType != null &&  invitedType.equals("join")) {
                            hintText = Tools.formateString(R.string.sJoinGroup, invitedName);
                        }else if(invitedUserId == SettingUtil.getInstance().getUserId()) {
                            hintText = Tools.formateString(R.string.sAddYouGroupMember, chatMsgBean.getFromUserNickName());
                        }else {
                            hintText = Tools.formateString(R.string.sAddGroupMember, chatMsgBean.getFromUserNickName(), invitedName);
                        }
                    }else if(chatMsgBean.getIsComing() == 1){
                        if(invitedType != null &&  invitedType.equals("join")) {
                            hintText = context.getString(R.string.sYouJoinGroup);
                        }else{
                            hintText = Tools.formateString(R.string.sYouAddGroupMember, invitedName);
                        }
                    }
                    special_text.setText(hintText);
                    special_text.setVisibility(View.VISIBLE);
                    rl_chat.setVisibility(View.GONE);
                    text_view.setVisibility(View.GONE);
                    break;
                }
                // Member-removed notice; received rows name the remover and the removed member,
                // sent rows use the self wording.
                case "4": {
                    circle_head.setVisibility(View.GONE);
                    special_text.setVisibility(View.VISIBLE);
                    String deleteHintText;
                    // 这里的content包含被删除人的昵称
                    if(chatMsgBean.getIsComing() == 0){
                        deleteHintText = Tools.formateString(R.string.sDeleteGroupMember, chatMsgBean.getFromUserNickName(), chatMsgBean.getContent());
                    }else{
                        deleteHintText = Tools.formateString(R.string.sYouDeleteGroupMember, chatMsgBean.getContent());
                    }
                    special_text.setText(deleteHintText);
                    special_text.setVisibility(View.VISIBLE);
                    rl_chat.setVisibility(View.GONE);
                    text_view.setVisibility(View.GONE);
                    break;
                }
                // Any unknown type shows the unsupported notice, but only on received rows, which
                // are the only ones with noFunctionView bound.
                default:
                    if (chatMsgBean.getIsComing() == 0) {
                        noFunctionView.setVisibility(View.VISIBLE);
                        noFunctionTripTv.setText(R.string.sMsgNotSupport);
                    }
                    break;
            }
        }

        /**
         * Sizes the image bubble to half the screen's short side. A wide image keeps that width
         * and scales height, and a tall image keeps it as height and scales width. Example in
         * portrait with a 1080 px wide screen: base 540; 800x400 gives 540x270, and 400x800 gives
         * 270x540. The placeholder is set so the old bitmap does not show at the new size.
         */
        private void showImageView(int iWidth,int iHeight) {
            int imageViewWidth;
            Configuration configuration = context.getResources().getConfiguration();
            if(configuration.orientation == Configuration.ORIENTATION_LANDSCAPE){
                imageViewWidth = Tools.getScreenHeight(context)/2;
            }else {
                imageViewWidth = Tools.getScreenWidth(context)/2;
            }
            // Long-image minimums are taken from the unscaled bubble size
            int baseSize = imageViewWidth;
            int imageViewHeight;

            // The ratio is computed in double and truncated to int; iWidth or iHeight of 0 would
            // divide by zero in the double math.
            if(iWidth>iHeight){
                imageViewHeight = (int)(imageViewWidth/(iWidth*1.0)*iHeight);
            }else if(iWidth == iHeight){
                imageViewHeight = imageViewWidth;
            }else {
                imageViewHeight = imageViewWidth;
                imageViewWidth = (int)(imageViewHeight/(iHeight*1.0)*iWidth);
            }
            // Tools.isLongImage classifies very thin shapes; code 1 gets minimum width and height
            // suited to a wide strip, code 2 to a tall one, and any other result leaves the size
            // as computed.
            int errImageType = Tools.isLongImage(imageViewWidth,imageViewHeight);
            if(errImageType == 1){
                // With base 540, a wide strip is raised to at least 459 px wide and 189 px high.
                int tmpHeight = (int)(0.35F * baseSize);
                int tmpWidth = (int)(baseSize * 0.85F);
                if(imageViewWidth<tmpWidth){
                    imageViewWidth = tmpWidth;
                }
                if(imageViewHeight<tmpHeight){
                    imageViewHeight = tmpHeight;
                }
            }else if(errImageType == 2){
                // With base 540, a tall strip is raised to at least 189 px wide and 459 px high.
                int tmpWidth = (int)(0.35F * baseSize);
                int tmpHeight = (int)(baseSize * 0.85F);
                if(imageViewWidth<tmpWidth){
                    imageViewWidth = tmpWidth;
                }
                if(imageViewHeight<tmpHeight){
                    imageViewHeight = tmpHeight;
                }
            }
            FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) imgView.getLayoutParams();
            layoutParams.width = imageViewWidth;
            layoutParams.height = imageViewHeight;
            imgView.setLayoutParams(layoutParams);
            imgView.setImageResource(R.drawable.bg);
        }
        /**
         * Starts or resumes the S3 upload of a sent video. State 3 is saved first, so a rebind
         * during the upload shows progress instead of starting again. On COMPLETED it uploads the
         * thumbnail and sends the video message on a new thread. FAILED and CANCELED save state 2,
         * WAITING_FOR_NETWORK keeps state 3, and each outcome posts a Handler message. The bean
         * must still be in list, both at the start and whenever a callback looks it up.
         */
        public void uploadvideo(final ViewHolder holder, final MultiChatMsgBean chatMsgBean){
            final int currentPosition = list.indexOf(chatMsgBean);
            chatMsgBean.downLoadMode = 3;
            list.get(currentPosition).downLoadMode = 3;
            MultiChatOperDb.getInstance().updateMUltiChatMsg2(chatMsgBean);
            File file = new File(chatMsgBean.getMediaNativePath());
            String fileName = file.getName();
            // The suffix runs from the last dot to the end of the name, so "clip.mp4" gives
            // ".mp4"; the native file name is expected to contain a dot.
            String suffix = fileName.substring(fileName.lastIndexOf("."), fileName.length());
            int observerId = 0;
            String bak8 = chatMsgBean.getBak6();
            // bak6 holds the observer id of an earlier attempt and is handed back to the upload
            // helper; an empty bak6 passes 0.
            if(!TextUtils.isEmpty(bak8)){
                observerId = Integer.parseInt(bak8);
            }
                // Uploads under the "groupchat" folder with a "Videos_" prefix for the current
                // user, with observerMap and the message id passed along.
                TransferObserver transferObserver =  CommonAmazonS3Util.transferUtiluploadFile(SynoriaApplication.getInstance(),observerMap,chatMsgBean.getMessageId(),observerId,suffix,"Videos_",file, "groupchat", SettingUtil.getInstance().getUserId(), new CommonAmazonS3Util.MyTransferListener() {
                    @Override
                    public void onStateChanged(int id, TransferState state, boolean isMainDomain, String filePath) {

                        // The final URL uses one of two media hosts depending on isMainDomain,
                        // followed by the uploaded key.
                        if(state.equals(TransferState.COMPLETED)) {
                            final String finalVideoUrl = isMainDomain ? "http://media.example/" + filePath
                                    : "http://media-eu.example/" + filePath;
                            // The thumbnail upload and the send happen off the callback thread;
                            // the thumbnail is uploaded synchronously first so its URL can go into
                            // the same message.
                            new Thread(new Runnable() {
                                @Override
                                public void run() {
                                    String thumbUrl = "";
                                    File thumbFile = new File(chatMsgBean.getMediaThumbNativePath());
                                    thumbUrl = CommonAmazonS3Util.uploadFile(SynoriaApplication.getInstance(), thumbFile, "groupchat", SettingUtil.getInstance().getUserId());
                                    MultiChatLogic.getInstance().sendMsgVideo(chatMsgBean, finalVideoUrl, thumbUrl, new MultiChatLogic.SendMultiMsgCallback(){

                                        @Override
                                        public void onSuccess(Object result, boolean isOfflineMsgOk, String videoUrl, String bak7, long bak6, String bak8) {
                                            // When isOfflineMsgOk is true, only the new message
                                            // id, bak2 "1" and sent status are stored; otherwise
                                            // bak8 and the content returned as bak7 replace the
                                            // old values as well.
                                            if (isOfflineMsgOk) {
                                                chatMsgBean.setMessageId((String) result);
                                                chatMsgBean.setBak2("1");
                                                chatMsgBean.setSendStatus(1);
                                            } else {
                                                chatMsgBean.setBak8(bak8);
                                                chatMsgBean.setMessageId((String)result);
                                                chatMsgBean.setContent(bak7);
                                                chatMsgBean.setSendStatus(1);
                                            }
                                            // Marks the row uploaded in both the bean and the list
                                            // entry and saves it with updateMUltiChatMsg before
                                            // notifying the Handler.
                                            int indexOf = list.indexOf(chatMsgBean);
                                            chatMsgBean.downLoadMode = 1;
                                            list.get(indexOf).downLoadMode = 1;
                                            MultiChatOperDb.getInstance().updateMUltiChatMsg(chatMsgBean);
                                            Message msg = new Message();
                                            msg.what = VIDEO_UPLOAD_SUCCESS;
                                            Bundle bundle = new Bundle();
                                            bundle.putSerializable("ViewHolder", holder);
                                            bundle.putString("messageId", chatMsgBean.getMessageId());
                                            msg.setData(bundle);
                                            handler.sendMessage(msg);
                                        }

                                        @Override
                                        public void onFailed(Object result) {
                                            int indexOf = list.indexOf(chatMsgBean);
                                            chatMsgBean.downLoadMode = 2;
                                            list.get(indexOf).downLoadMode = 2;
                                            MultiChatOperDb.getInstance().updateMUltiChatMsg2(chatMsgBean);
                                            Message msg = new Message();
                                            msg.what = VIDEO_UPLOAD_FAILURE;
                                            Bundle bundle = new Bundle();
                                            bundle.putString("messageId",chatMsgBean.getMessageId());
                                            bundle.putSerializable("ViewHolder", holder);
                                            msg.setData(bundle);
                                            handler.sendMessage(msg);
                                            // The failure path saves twice: first the failed
                                            // upload state, then send status 0 so the row shows as
                                            // not sent.
                                            chatMsgBean.setSendStatus(0);
                                            MultiChatOperDb.getInstance().updateMUltiChatMsg(chatMsgBean);
                                        }
                                    });

                                }
                            }).start();
                        }else if (state.equals(TransferState.FAILED)) {
                            // A failed or cancelled transfer is saved as state 2, which shows the
                            // retry icon that img_fail_video clicks use to start the upload again.
                            int indexOf = list.indexOf(chatMsgBean);
                            chatMsgBean.downLoadMode = 2;
                            list.get(indexOf).downLoadMode = 2;
                            MultiChatOperDb.getInstance().updateMUltiChatMsg2(chatMsgBean);
                            Message msg = new Message();
                            msg.what = VIDEO_UPLOAD_FAILURE;
                            Bundle bundle = new Bundle();
                            bundle.putString("messageId",chatMsgBean.getMessageId());
                            bundle.putSerializable("ViewHolder", holder);
                            msg.setData(bundle);
                            handler.sendMessage(msg);
                        }else if(state.equals(TransferState.CANCELED)){
                            int indexOf = list.indexOf(chatMsgBean);
                            chatMsgBean.downLoadMode = 2;
                            list.get(indexOf).downLoadMode = 2;
                            MultiChatOperDb.getInstance().updateMUltiChatMsg2(chatMsgBean);
                            Message msg = new Message();
                            msg.what = VIDEO_UPLOAD_FAILURE;
                            Bundle bundle = new Bundle();
                            bundle.putSerializable("ViewHolder", holder);
                            bundle.putString("messageId",chatMsgBean.getMessageId());
                            msg.setData(bundle);
                            handler.sendMessage(msg);
                        }else if(state.equals(TransferState.WAITING_FOR_NETWORK)){
                            // Waiting for network keeps state 3 without notifying the Handler, so
                            // the row keeps showing its last progress.
                            int indexOf = list.indexOf(chatMsgBean);
                            chatMsgBean.downLoadMode = 3;
                            list.get(indexOf).downLoadMode = 3;
                            MultiChatOperDb.getInstance().updateMUltiChatMsg2(chatMsgBean);
                        }
                    }

                    @Override
                    public void onProgressChanged(int id, long bytesCurrent, long bytesTotal) {
                        // Byte counts are narrowed to int and saved on each progress callback, so
                        // a rebind can restore the bar; the Handler message carries the same
                        // values.
                        chatMsgBean.progress = (int) bytesCurrent;
                        chatMsgBean.max = (int) bytesTotal;
                        MultiChatOperDb.getInstance().updateMUltiChatMsg2(chatMsgBean);
                        Message msg = new Message();
                        msg.what = VIDEO_UPLOADING;
                        Bundle bundle = new Bundle();
                        bundle.putSerializable("ViewHolder", holder);
                        bundle.putString("messageId",chatMsgBean.getMessageId());
                        bundle.putInt("max",chatMsgBean.getMax());
                        bundle.putInt("progress",chatMsgBean.getProgress());
                        msg.setData(bundle);
                        handler.sendMessage(msg);
                    }

                    @Override
                    public void onError(int id, Exception ex) {
                    }

                    @Override
                    public void onStateChanged(int id, TransferState state, boolean isMainDomain, Map<String, String> map, String key) {
                    }
                });
                // The new observer id is stored in bak6 on the bean and the list entry, so cancel,
                // pause, delete and later resumes can address this transfer.
                if(transferObserver!=null) {
                    chatMsgBean.setBak6("" + transferObserver.getId());
                    list.get(currentPosition).setBak6("" + transferObserver.getId());
                    MultiChatOperDb.getInstance().updateMUltiChatMsg2(chatMsgBean);
                }
        }
        /**
         * Downloads a received file into the app's file directory. It shows the stop icon and an
         * empty bar, saves state 3, and then runs an xUtils download whose callbacks save
         * progress, state 2 on failure or state 1 plus the local path on success, each followed by
         * a Handler message.
         */
        private void downloadFile(final ViewHolder holder, final MultiChatMsgBean chatMsgBean){
                msgState.setImageResource(0);
                msgState.setImageResource(com.synoria.worldlist.R.drawable.icon_location_delete);
                file_progress_bar.setVisibility(View.VISIBLE);
                file_progress_bar.setMax(0);
                file_progress_bar.setProgress(0);
                int indexOf1 = list.indexOf(chatMsgBean);
                chatMsgBean.downLoadMode = 3;
                list.get(indexOf1).downLoadMode = 3;
                MultiChatOperDb.getInstance().updateMUltiChatMsg2(chatMsgBean);
                String fileUrl = "";
                try {
                    JSONObject jsonObject = new JSONObject(chatMsgBean.getContent());
                    fileUrl = jsonObject.getString("fileUrl");
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                HttpUtils http = new HttpUtils();
                // The local name is the current time in ms plus the URL's extension. Example: a
                // URL ending in "report.pdf" saves as "<millis>.pdf". A missing "fileUrl" leaves
                // the URL empty.
                String fileName = fileUrl.substring(fileUrl.lastIndexOf("/")+1);
                String suffix = fileName.substring(fileName.lastIndexOf("."));
                File file = new File(Tools.getFilePath(context),System.currentTimeMillis()+suffix);
                final long timeStart = System.currentTimeMillis();
                Tools.addDebuglogFile("start download fileurl="+fileUrl+",networkInfo="+com.common.utils.tools.Tools.getNetworkInfo(context),"HttpFile.txt");
                final String finalFileUrl = fileUrl;
                http.download(fileUrl,
                        file.getAbsolutePath(),
                        true,
                        true,
                        new RequestCallBack<File>() {

                            @Override
                            public void onStart() {
                            }

                            // Progress is saved to the database on each callback, so a rebind in
                            // state 3 shows the latest values.
                            @Override
                            public void onLoading(long total, long current, boolean isUploading) {
                                chatMsgBean.max = (int)total;
                                chatMsgBean.progress = (int)current;
                                MultiChatOperDb.getInstance().updateMUltiChatMsg2(chatMsgBean);
                                Message msg = new Message();
                                msg.what = FILE_DOWNLOADING;
                                Bundle bundle = new Bundle();
                                bundle.putSerializable("ViewHolder", holder);
                                bundle.putString("messageId",chatMsgBean.getMessageId());
                                bundle.putInt("max",chatMsgBean.getMax());
                                bundle.putInt("progress",chatMsgBean.getProgress());
                                msg.setData(bundle);
                                handler.sendMessage(msg);
                            }

                            @Override
                            public void onFailure(HttpException error, String msg) {
                                long timeEnd = System.currentTimeMillis();
                                // The failure is written to a debug log with the time since the
                                // download started, then state 2 is saved.
                                Tools.addDebuglogFile("end download failed fileurl="+finalFileUrl +",use time="+(timeEnd-timeStart)+"ms,error msg="+error.getMessage()+",networkInfo="+Tools.getNetworkInfo(),"HttpFile.txt");
                                int indexOf1 = list.indexOf(chatMsgBean);
                                chatMsgBean.downLoadMode = 2;
                                list.get(indexOf1).downLoadMode = 2;
                                MultiChatOperDb.getInstance().updateMUltiChatMsg2(chatMsgBean);
                                Message msg2 = new Message();
                                msg2.what = FILE_DOWNLOAD_FAILURE;
                                Bundle bundle = new Bundle();
                                bundle.putSerializable("ViewHolder", holder);
                                bundle.putString("messageId",chatMsgBean.getMessageId());
                                msg2.setData(bundle);
                                handler.sendMessage(msg2);
                            }

                            @Override
                            public void onSuccess(ResponseInfo<File> responseInfo) {
                                long timeEnd = System.currentTimeMillis();
                                Tools.addDebuglogFile("end download success fileurl="+finalFileUrl +",use time="+(timeEnd-timeStart)+"ms,networkInfo="+Tools.getNetworkInfo(),"HttpFile.txt");
                                // Success stores the downloaded path as the native path; later
                                // taps on file_layout open it instead of downloading again.
                                int indexOf1 = list.indexOf(chatMsgBean);
                                chatMsgBean.downLoadMode = 1;
                                list.get(indexOf1).downLoadMode = 1;
                                chatMsgBean.setMediaNativePath(responseInfo.result.getPath());
                                MultiChatOperDb.getInstance().updateMUltiChatMsg2(chatMsgBean);
                                Message msg = new Message();
                                msg.what = FILE_DOWNLOAD_SUCCESS;
                                Bundle bundle = new Bundle();
                                bundle.putSerializable("ViewHolder", holder);
                                bundle.putString("messageId",chatMsgBean.getMessageId());
                                msg.setData(bundle);
                                handler.sendMessage(msg);
                            }
                        });
        }

        /**
         * Starts or resumes the S3 upload of a sent file, following the same state rules as
         * uploadvideo but with a "Files_" prefix. State 3 is saved before the path check, so a
         * message with no native path is left in state 3 with no transfer started.
         */
        private void uploadFile(final ViewHolder holder, final MultiChatMsgBean chatMsgBean){
            int currentPosition = list.indexOf(chatMsgBean);
            chatMsgBean.downLoadMode = 3;
            list.get(currentPosition).downLoadMode = 3;
            MultiChatOperDb.getInstance().updateMUltiChatMsg2(chatMsgBean);
            file_progress_bar.setVisibility(View.VISIBLE);
            msgState.setVisibility(View.VISIBLE);
            msgState.setImageResource(com.synoria.worldlist.R.drawable.icon_location_delete);
            String filePath = chatMsgBean.getMediaNativePath();
            if(!TextUtils.isEmpty(filePath)) {
                File file = new File(chatMsgBean.getMediaNativePath());
                String fileName = file.getName();
                int index = file.getName().lastIndexOf(".");
                // Unlike the video path, a name without a dot gets an empty suffix. Example:
                // "notes" gives "", and "a.b.txt" gives ".txt".
                String suffix = index == -1 ? "":fileName.substring(index, fileName.length());
                int observerId = 0;
                String bak8 = chatMsgBean.getBak6();
                if(!TextUtils.isEmpty(bak8)){
                    observerId = Integer.parseInt(bak8);
                }
                TransferObserver transferObserver = CommonAmazonS3Util.transferUtiluploadFile(SynoriaApplication.getInstance(), observerMap, chatMsgBean.getMessageId(), observerId, suffix,"Files_", file, "groupchat", SettingUtil.getInstance().getUserId(), new CommonAmazonS3Util.MyTransferListener() {
                    @Override
                    public void onStateChanged(int id, TransferState state, boolean isMainDomain, String filePath) {

                        // On completion the file message is sent from a new thread using the name
                        // and size stored in the content JSON; if either is missing, the JSON
                        // error is only logged and nothing is sent.
                        if(state.equals(TransferState.COMPLETED)){
                            final String finalFileUrl = isMainDomain ? "http://media.example/" + filePath
                                    : "http://media-eu.example/" + filePath;
                            new Thread(new Runnable() {
                                @Override
                                public void run() {
                                    try{
                                        JSONObject jsonObject = new JSONObject(chatMsgBean.getContent());
                                        String fileName = jsonObject.getString("fileName");
                                        long fileSize = jsonObject.getLong("fileSize");
                                        MultiChatLogic.getInstance().sendMsgFile(chatMsgBean, chatMsgBean.getRoomJid(), chatMsgBean.getRoomID(), chatMsgBean.getRoomName(), finalFileUrl,fileName,fileSize, new MultiChatLogic.SendMultiMsgCallback() {
                                            @Override
                                            public void onSuccess(Object result, boolean isOfflineMsgOk, String videoUrl, String bak7, long bak6, String bak8) {
                                                if (isOfflineMsgOk) {
                                                    chatMsgBean.setMessageId((String) result);
                                                    chatMsgBean.setBak2("1");
                                                    chatMsgBean.setSendStatus(1);
                                                } else {
                                                    chatMsgBean.setBak8(bak8);
                                                    chatMsgBean.setMessageId((String) result);
                                                    chatMsgBean.setContent(bak7);
                                                    chatMsgBean.setSendStatus(1);
                                                }
                                                // The success message is posted to the Handler
                                                // before the full database update that follows it.
                                                int indexOf = list.indexOf(chatMsgBean);
                                                chatMsgBean.downLoadMode = 1;
                                                list.get(indexOf).downLoadMode = 1;
                            Message msg = new Message();
                            msg.what = FILE_UPLOAD_SUCCESS;
                            Bundle bundle = new Bundle();
                            bundle.putSerializable("ViewHolder", holder);
                            bundle.putString("messageId",chatMsgBean.getMessageId());
                            msg.setData(bundle);
                            handler.sendMessage(msg);
                                                MultiChatOperDb.getInstance().updateMUltiChatMsg(chatMsgBean);
                                            }

                                            @Override
                                            public void onFailed(Object result) {
                                                // On send failure the row goes to state 2 and send
                                                // status 0, and both are saved.
                                                int indexOf = list.indexOf(chatMsgBean);
                                                chatMsgBean.downLoadMode = 2;
                                                list.get(indexOf).downLoadMode = 2;
                                                Message msg = new Message();
                                                msg.what = FILE_UPLOAD_FAILURE;
                                                Bundle bundle = new Bundle();
                                                bundle.putSerializable("ViewHolder", holder);
                                                bundle.putString("messageId",chatMsgBean.getMessageId());
                                                msg.setData(bundle);
                                                handler.sendMessage(msg);
                                                chatMsgBean.setSendStatus(0);
                                                MultiChatOperDb.getInstance().updateMUltiChatMsg(chatMsgBean);
                                            }
                                        });
                                    }catch (JSONException e) {
                                        e.printStackTrace();
                                    }
                                }
                            }).start();
                        }

                        // Only FAILED is handled besides COMPLETED; other transfer states change
                        // nothing here.
                        if (state.equals(TransferState.FAILED)) {
                            if (state.equals(TransferState.FAILED)) {
                                int indexOf = list.indexOf(chatMsgBean);
                                chatMsgBean.downLoadMode = 2;
                                list.get(indexOf).downLoadMode = 2;
                                Message msg = new Message();
                                msg.what = FILE_UPLOAD_FAILURE;
                                Bundle bundle = new Bundle();
                                bundle.putSerializable("ViewHolder", holder);
                                bundle.putString("messageId",chatMsgBean.getMessageId());
                                msg.setData(bundle);
                                handler.sendMessage(msg);
                                MultiChatOperDb.getInstance().updateMUltiChatMsg2(chatMsgBean);
                            }
                        }
                    }

                    @Override
                    public void onProgressChanged(int id, long bytesCurrent, long bytesTotal) {
                        // Same progress bookkeeping as the video upload, posted as FILE_UPLOADING.
                        chatMsgBean.progress = (int) bytesCurrent;
                        chatMsgBean.max = (int) bytesTotal;
                        MultiChatOperDb.getInstance().updateMUltiChatMsg2(chatMsgBean);
                        Message msg = new Message();
                        msg.what = FILE_UPLOADING;
                        Bundle bundle = new Bundle();
                        bundle.putSerializable("ViewHolder", holder);
                        bundle.putString("messageId",chatMsgBean.getMessageId());
                        bundle.putInt("max",chatMsgBean.getMax());
                        bundle.putInt("progress",chatMsgBean.getProgress());
                        msg.setData(bundle);
                        handler.sendMessage(msg);
                    }

                    @Override
                    public void onError(int id, Exception ex) {
                    }

                    @Override
                    public void onStateChanged(int id, TransferState state, boolean isMainDomain, Map<String, String> map, String key) {
                    }
                });
                // Saves the observer id in bak6, which is what pausing in sendViewStateClick later
                // uses.
                if(transferObserver!=null) {
                    chatMsgBean.setBak6("" + transferObserver.getId());
                    list.get(currentPosition).setBak6("" + transferObserver.getId());
                    MultiChatOperDb.getInstance().updateMUltiChatMsg2(chatMsgBean);
                }
            }
        }

        /**
         * Sizes the video first-frame frame the same way showImageView sizes images, but with no
         * long-image minimums. Example in portrait, 1080 px wide screen, 1920x1080 video: width
         * 540, height 303 after truncation.
         */
        private void showVideoView(int iWidth,int iHeight){
            int imageViewWidth;
            Configuration configuration = context.getResources().getConfiguration();
            if(configuration.orientation == Configuration.ORIENTATION_LANDSCAPE){
                imageViewWidth = Tools.getScreenHeight(context)/2;
            }else {
                imageViewWidth = Tools.getScreenWidth(context)/2;
            }
            int imageViewHeight;
            if(iWidth>iHeight){
                imageViewHeight = (int)(imageViewWidth/(iWidth*1.0)*iHeight);
            }else if(iWidth == iHeight){
                imageViewHeight = imageViewWidth;
            }else {
                imageViewHeight = imageViewWidth;
                imageViewWidth = (int)(imageViewHeight/(iHeight*1.0)*iWidth);
            }
            RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) rl_first_frame.getLayoutParams();
            layoutParams.width = imageViewWidth;
            layoutParams.height = imageViewHeight;
            rl_first_frame.setLayoutParams(layoutParams);
            img_first_frame.setImageResource(R.drawable.bg);
        }

        /**
         * Shows the state icons for the current mode, then loads the first-frame thumbnail. A copy
         * in the bitmap disk cache is shown at once with mode 0; otherwise it loads over the
         * network with mode 2 until the load completes, when it becomes 0. A failed load leaves
         * the spinner visible.
         */
        private void getOnlineVideoFirstFrame(final MultiChatMsgBean chatMsgBean) {
            switch (chatMsgBean.downLoadMode){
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
            try {
                JSONObject jsonObject = new JSONObject(chatMsgBean.getContent());
                final String firstFrameThumbUrl = jsonObject.getString("firstFrameThumbUrl");
                chatMsgBean.downLoadMode = 2;
                progressBar.setVisibility(View.VISIBLE);
                File file = bitmapUtils.getBitmapFileFromDiskCache(firstFrameThumbUrl);
                if (Tools.isFile(file)) {
                    bitmapUtils.display(img_first_frame, firstFrameThumbUrl);
                    chatMsgBean.downLoadMode = 0;
                    progressBar.setVisibility(View.INVISIBLE);
                    msgState.setVisibility(View.INVISIBLE);
                } else {
                    bitmapUtils.display(img_first_frame, firstFrameThumbUrl, new BitmapLoadCallBack<BubbleImageView>() {
                        @Override
                        public void onLoadCompleted(BubbleImageView bubbleImageView, String s, Bitmap bitmap, BitmapDisplayConfig bitmapDisplayConfig, BitmapLoadFrom bitmapLoadFrom) {
                            chatMsgBean.downLoadMode = 0;
                            progressBar.setVisibility(View.INVISIBLE);
                            msgState.setVisibility(View.INVISIBLE);
                            bubbleImageView.setImageBitmap(bitmap);
                        }

                        @Override
                        public void onLoadFailed(BubbleImageView bubbleImageView, String s, Drawable drawable) {

                        }
                    });
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        /**
         * Loads a remote image with a thumbnail-first strategy. If the full image is already in
         * the disk cache it is shown directly; otherwise the thumbnail is shown first and the full
         * image is requested once the thumbnail has loaded. downLoadMode is 2 while loading and 0
         * once something is shown.
         */
        private void getOnlineImg(final MultiChatMsgBean chatMsgBean) {
            try {
                JSONObject jsonObject = new JSONObject(chatMsgBean.getContent());
                final String thumbUrl = jsonObject.getString("thumbUrl");
                final String imgUrl = jsonObject.getString("imgUrl");
                // Save and share for received images look for imgUrl in the disk cache, which is
                // what this URL is loaded into.
                imgPath = imgUrl;
                imgView.setImageResource(R.drawable.bg);
                chatMsgBean.downLoadMode = 2;
                progressBar.setVisibility(View.VISIBLE);
                File file = bitmapUtils.getBitmapFileFromDiskCache(imgUrl);
                if (Tools.isFile(file)) {
                    bitmapUtils.display(imgView, imgUrl);
                    chatMsgBean.downLoadMode = 0;
                    progressBar.setVisibility(View.INVISIBLE);
                    msgState.setVisibility(View.INVISIBLE);
                } else {
                    bitmapUtils.display(imgView, thumbUrl, new BitmapLoadCallBack<BubbleImageView>() {
                        @Override
                        public void onLoadCompleted(final BubbleImageView bubbleImageView, String s, Bitmap bitmap, BitmapDisplayConfig bitmapDisplayConfig, BitmapLoadFrom bitmapLoadFrom) {
                            chatMsgBean.downLoadMode = 0;
                            progressBar.setVisibility(View.INVISIBLE);
                            msgState.setVisibility(View.INVISIBLE);
                            bubbleImageView.setImageBitmap(bitmap);
                            // The full image replaces the thumbnail once it loads.
                            bitmapUtils.display(imgView, imgUrl);
                        }

                        @Override
                        public void onLoadFailed(BubbleImageView bubbleImageView, String s, Drawable drawable) {
                            Long now = System.currentTimeMillis();
                            if (Tools.isNetworkConnected()) {
                                // Thumbnail failures schedule a full redraw 2000 ms later, but
                                // only while online and only if no other row did so within the
                                // last 1000 ms; the timestamp is app-wide. Example: failures at 0,
                                // 400 and 1500 ms schedule redraws for the first and third only.
                                if (now - SynoriaApplication.lLastChatPhotoRetryTime > 1000) {
                                    SynoriaApplication.lLastChatPhotoRetryTime = now;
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
        }

        /**
         * Makes sure the voice clip is on disk. An existing file only has its path saved;
         * otherwise it is downloaded with state 2 during the download, 1 on failure and 0 on
         * success. A JSON error is ignored and nothing is shown.
         */
        private void downLoadVoice(){
            try{
                JSONObject jsonObject = new JSONObject(chatBean.getContent());
                String voiceUrl = jsonObject.getString("voiceUrl");
                // The local name is the URL's last "/" segment including that slash, joined under
                // the voice directory. Example: ".../v/a1.aac" becomes "<voice dir>/a1.aac".
                final File file = new File(Tools.getVoicePath(context),voiceUrl.substring(voiceUrl.lastIndexOf("/")));
                if(Tools.isFile(file)){
                    chatBean.setMediaNativePath(file.getAbsolutePath());
                    MultiChatOperDb.getInstance().updateMUltiChatMsg2(chatBean);
                }else {
                    // The bean is captured in a local so callbacks update the message that started
                    // the download even if this holder is rebound meanwhile; the progress and
                    // state views may by then belong to another message.
                    final MultiChatMsgBean voiceBean = chatBean;
                    chatBean.downLoadMode = 2;
                    progressBar.setVisibility(View.VISIBLE);
                    HttpUtils http = new HttpUtils();
                    http.download(voiceUrl,file.getAbsolutePath(),true,true,new RequestCallBack<File>() {
                        @Override
                        public void onStart() {
                        }

                        @Override
                        public void onLoading(long total, long current, boolean isUploading) {
                        }

                        @Override
                        public void onFailure(HttpException error, String msg) {
                            voiceBean.downLoadMode = 1;
                            progressBar.setVisibility(View.INVISIBLE);
                            // A failed download deletes the partial file, so the next bind does
                            // not mistake it for a finished clip.
                            Tools.deleteFile(file);
                            msgState.setVisibility(View.VISIBLE);
                        }

                        @Override
                        public void onSuccess(ResponseInfo<File> responseInfo) {
                            voiceBean.downLoadMode = 0;
                            progressBar.setVisibility(View.INVISIBLE);
                            msgState.setVisibility(View.INVISIBLE);
                            voiceBean.setMediaNativePath(responseInfo.result.getPath());
                            MultiChatOperDb.getInstance().updateMUltiChatMsg2(voiceBean);
                        }
                    });

                }
            }catch (JSONException e) {
            }

        }

        /**
         * Sizes the voice bubble and label from the "duration" field in ms, and shows the unread
         * dot and download state for received clips. Example: "4500" gives 4 seconds, the label
         * reads 4", and the width comes from CommonTools.getVoiceShowWidth with the screen width,
         * 120 and 4.
         */
        private void showVoiceView(){
            try {
                JSONObject jsonObject = new JSONObject(chatBean.getContent());
                String duration = jsonObject.getString("duration");
                long time = Long.parseLong(duration);
                int width = CommonTools.getVoiceShowWidth(Tools.getScreenWidth(context), 120, (int) (time / 1000));
                RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) voiceView.getLayoutParams();
                layoutParams.width = width;
                voiceView.setLayoutParams(layoutParams);
                int voiceDuration = (int) (time / 1000);
                soundView.setText("" + voiceDuration);
                soundView.append("\"");
                // Only received clips track unread: voiceReaded 0 shows the dot, 1 hides it, and
                // other values leave it unchanged.
                if (chatBean.getIsComing() == 0) {
                    if (chatBean.getVoiceReaded() == 0) {
                        img_unread.setVisibility(View.VISIBLE);
                    } else if (chatBean.getVoiceReaded() == 1) {
                        img_unread.setVisibility(View.INVISIBLE);
                    }
                }
                // Voice download states: 0 ready, 1 failed (state icon), 2 downloading (spinner).
                if (chatBean.getIsComing() == 0) {
                    switch (chatBean.downLoadMode){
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
         * Returns a local file usable for save and share, or null when there is none. For a
         * received image it also returns null when neither the original nor the display image is
         * in the disk cache.
         */
        private String isShowSaveView(MultiChatMsgBean chatMsgBean){
            if(chatMsgBean.getType() == null){
                return null;
            }
            if(chatMsgBean.getType().equals("msg_type_img")){
                // For received images the original-size cache file is preferred, then the display
                // image's cache file.
                if(chatMsgBean.getIsComing() == 0) {
                    try {
                        JSONObject jsonObject = new JSONObject(chatMsgBean.getContent());
                        String originUrl = jsonObject.optString("originimgUrl");
                        String photoPath = "";
                        if(!TextUtils.isEmpty(originUrl)) {
                            File originFile = bitmapUtils.getBitmapFileFromDiskCache(originUrl);
                            if(Tools.isFile(originFile)){
                                photoPath = originFile.getAbsolutePath();
                            }
                        }
                        if(TextUtils.isEmpty(photoPath)) {
                            String imgUrlstr = jsonObject.optString("imgUrl");
                            File imgUrlFile = bitmapUtils.getBitmapFileFromDiskCache(imgUrlstr);
                            if (Tools.isFile(imgUrlFile)) {
                                photoPath = imgUrlFile.getAbsolutePath();
                            }
                        }
                        return TextUtils.isEmpty(photoPath) ? null : photoPath;
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                }else {
                    String photoPath = chatMsgBean.getMediaThumbNativePath();
                    if (!TextUtils.isEmpty(photoPath)) {
                        if (photoPath.contains("http://")) {
                            try {
                                JSONObject jsonObject = new JSONObject(chatMsgBean.getContent());
                                String imgUrlstr = jsonObject.optString("imgUrl");
                                File imgUrlFile = bitmapUtils.getBitmapFileFromDiskCache(imgUrlstr);
                                if (Tools.isFile(imgUrlFile)) {
                                    return imgUrlFile.getAbsolutePath();
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        } else if (Tools.isFile(chatMsgBean.getMediaNativePath())) {
                            return chatMsgBean.getMediaNativePath();
                        }
                    } else if (Tools.isFile(chatMsgBean.getMediaNativePath())) {
                        return chatMsgBean.getMediaNativePath();
                    }
                }
            }else if(chatMsgBean.getType().equals("msg_type_video")){
                // For received videos without a native path, the file is expected under the video
                // directory, named after the last segment of videoUrl; any parse error means no
                // file.
                boolean isLocal = true;
                String videoPath;
                if(chatMsgBean.getIsComing() == 0) {
                    try {
                        JSONObject jsonObject = new JSONObject(chatMsgBean.getContent());
                        jsonObject.optString("firstFrameThumbUrl");
                        if(chatMsgBean.getMediaNativePath() == null) {
                            videoPath = jsonObject.optString("videoUrl");
                            isLocal = false;
                        }else {
                            videoPath = chatMsgBean.getMediaNativePath();
                        }
                    } catch (Exception e) {
                        videoPath = null;
                        e.printStackTrace();
                    }
                }else {
                    videoPath = chatMsgBean.getMediaNativePath();
                }
                if(videoPath!=null){
                    if(isLocal) {
                        if (Tools.isFile(videoPath)) {
                            return videoPath;
                        }
                    }else {
                        // Example: a videoUrl ending in "/x9.mp4" is looked up as "<video
                        // dir>x9.mp4".
                        String localPath = Tools.getVideoPath(context)+videoPath.substring(videoPath.lastIndexOf("/")+1);
                        if (Tools.isFile(localPath)) {
                            return localPath;
                        }
                    }
                }
            }else if(chatMsgBean.getType().equals("msg_type_voice")){//语音
                String mediaNativePath = chatMsgBean.getMediaNativePath();
                if(Tools.isFile(mediaNativePath)){
                    return mediaNativePath;
                }
            }
            return null;
        }
        /**
         * Opens the long-press menu for one message and handles its choice. Which options show
         * depends on type, direction, send status and whether isShowSaveView finds a local file.
         * The callback then copies, recalls, deletes, forwards, translates, saves or shares, and
         * the dialog is dismissed after any choice.
         */
        private void showChatDialog(final int currentPosition, final MultiChatMsgBean chatMsgBean , final View view){
            if(chatMsgDialog != null && chatMsgDialog.isShowing()){
                chatMsgDialog.dismiss();
            }
            chatMsgDialog = new ChatMsgDialog(context,chatMsgBean.getType());
            // Forwarding is offered for received messages and for sent messages with send status
            // 1.
            chatMsgDialog.isShowForwardView(chatMsgBean.getSendStatus()==1 || chatMsgBean.getIsComing()==0);
            String savePath = isShowSaveView(chatMsgBean);
            chatMsgDialog.isShowSaveView(savePath!=null);
            // Translation is offered only for plain text, not for sticker text.
            if (chatMsgBean.getType().equals("msg_type_text") && chatMsgBean.getContent()!=null && !chatMsgBean.getContent().contains("[/g")) {
                chatMsgDialog.showTranslateView(chatMsgBean);
            }
            // Recall is offered only for sent messages, and enabled only once they have been sent.
            if(chatMsgBean.getIsComing()==1) {
                if(chatMsgBean.getSendStatus() == 1) {
                    chatMsgDialog.showRecallView(true);
                }else {
                    chatMsgDialog.showRecallView(false);
                }
            }

            // Text and shared POI cards can always be shared; images and videos only when a local
            // file exists; every other type cannot be shared.
            if(!"msg_type_text".equals(chatMsgBean.getType())){
                if ("msg_type_share_poi".equals(chatMsgBean.getType())) {
                    chatMsgDialog.showShareView(true);
                } else if("msg_type_img".equals(chatMsgBean.getType()) || "msg_type_video".equals(chatMsgBean.getType())){
                    chatMsgDialog.showShareView(savePath != null);
                }else{
                    chatMsgDialog.showShareView(false);
                }
            }else {
                chatMsgDialog.showShareView(true);
            }

            chatMsgDialog.showDelDialog(new ChatMsgDialog.ChatDialogCallback() {
                @SuppressLint("StaticFieldLeak")
                @Override
                public void onClickBack(int id) {
                    // Copies the raw content to the clipboard, vibrates for 100 ms and confirms
                    // with a toast.
                    if (id == com.synoria.worldlist.R.id.copy_view) {//点击复制
                        ClipboardManager clipboard = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
                        clipboard.setText(chatMsgBean.getContent());
                        Vibrator vibrator = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
                        vibrator.vibrate(100);
                        Tools.showToast(R.string.sCopySuccess);
                    } else if (id == com.synoria.worldlist.R.id.recall_view) {//撤回
                        // Shows a progress dialog that the back key can dismiss through
                        // DialogOnKeyListener, then asks MultiChatLogic to send the recall.
                        DialogShowLogic.showDialog(context, context.getString(R.string.sChatRecalling), false);
                        DialogShowLogic.dialog.setOnKeyListener(new DialogOnKeyListener());
                        MultiChatLogic.getInstance().sendRecallMsg(chatMsgBean, new MultiChatLogic.RecallCallBack() {
                            @Override
                            public void recallSuccess() {
                                // The RECALL message turns the bound row into the recall notice at
                                // once, if it still shows this bean; the bean is then deleted from
                                // the database.
                                Message message = handler.obtainMessage(RECALL, chatPosition, 0, chatMsgBean);
                                handler.sendMessage(message);
                                MultiChatOperDb.getInstance().deleteMultiChatMsg(chatMsgBean);
                                final MultiChatMsgBean multiChatMsgBean = new MultiChatMsgBean();
                                multiChatMsgBean.setIsComing(1);
                                multiChatMsgBean.setType("msg_type_recall");
                                // The list swap runs through the Handler, so the list change and
                                // the redraw happen on the Handler's thread. The placeholder has
                                // only direction 1 and the recall type, so it renders the self
                                // recall notice.
                                handler.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        int index = list.indexOf(chatMsgBean);
                                        if (index > -1) {
                                            list.set(index, multiChatMsgBean);
                                        }
                                        notifyDataSetChanged();
                                    }
                                });
                                DialogShowLogic.dimissDialog();
                            }

                            @Override
                            public void recallFailed() {
                                DialogShowLogic.dimissDialog();
                                Tools.showToast(R.string.sChatRecallFail);
                            }
                        });
                    } else if (id == com.synoria.worldlist.R.id.del_view) {//点击删除
                        // Deletion runs in an AsyncTask: it removes the history record and cancels
                        // any image or video upload by its bak6 observer id. The row is not
                        // removed here; onPostExecute broadcasts the bean with operation_type 2
                        // for whoever maintains the list.
                        DialogShowLogic.showDialog(context, context.getString( R.string.loading),true);
                        new AsyncTask<String, Void, Boolean>() {
                            @Override
                            protected Boolean doInBackground(String... params) {
                                HistoryRecordLogic.getInstance().delHistoryRecord("groupChat",chatMsgBean.getId(),chatMsgBean.getBak8());
                                if(("msg_type_img".equals(chatMsgBean.getType()) || "msg_type_video".equals(chatMsgBean.getType())) && !TextUtils.isEmpty(chatMsgBean.getBak6())) {
                                    CommonAmazonS3Util.cancelUploadByObserverId(Integer.parseInt(chatMsgBean.getBak6()));
                                }
                                return true;
                            }
                            @Override
                            protected void onPostExecute(Boolean aBoolean) {
                                super.onPostExecute(aBoolean);
                                Intent i = new Intent();
                                i.putExtra("isSetSelected",false);
                                i.putExtra("chatMsgBean",chatMsgBean);
                                i.putExtra("operation_type", 2);
                                i.setAction("db.chat.action.multi.msg");
                                SynoriaApplication.getInstance().sendBroadcast(i);
                                DialogShowLogic.dimissDialog();
                            }
                        }.execute("hkjshk");
                    } else if (id == com.synoria.worldlist.R.id.delete_all_view) {//删除所有消息
                        // Asks for confirmation, then deletes the whole group session for the room
                        // on a new thread.
                        new AlertDialog.Builder(context).setMessage(context.getString(R.string.sConfirmToDelete))
                                .setPositiveButton(context.getString(R.string.sYes), new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        new Thread(new Runnable() {
                                            @Override
                                            public void run() {
                                                HistoryRecordLogic.getInstance().delSession(chatMsgBean.getRoomJid(), 0,true,"groupChat");
                                            }
                                        }).start();
                                        dialog.dismiss();
                                    }
                                })
                                .setNegativeButton(context.getString(R.string.sNo), new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        dialog.dismiss();
                                    }
                                }).create().show();
                    } else if (id == R.id.cancel_view) {
                        chatMsgDialog.dismiss();
                    } else if (id == com.synoria.worldlist.R.id.forward_view) {
                        if (chatMsgBean.getSendStatus() == 1 || chatMsgBean.getIsComing() == 0) {
                            // Text, image, video and shared POI messages go through
                            // Tools.shareChatMsgBean with the local file path, which may be null;
                            // every other type opens CreateGroupActivity in forward mode with the
                            // bean.
                            if(!chatMsgBean.getType().equals("msg_type_text") && !chatMsgBean.getType().equals("msg_type_img")
                                    && !chatMsgBean.getType().equals("msg_type_video") && !chatMsgBean.getType().equals("msg_type_share_poi")){
                                Intent intent = new Intent(context, CreateGroupActivity.class);
                                intent.putExtra("bForward", true);
                                intent.putExtra("forwardText", chatMsgBean);
                                context.startActivity(intent);
                            } else {
                                Tools.shareChatMsgBean(context, savePath, chatMsgBean);
                            }
                        }
                    }else if(id == com.synoria.worldlist.R.id.translate_view){
                        // Toggles translation. A bean already flagged "translate" has the flag
                        // cleared, the view hidden and the change saved; otherwise the translation
                        // view is shown. The translation views are looked up from the row view
                        // captured at bind time.
                        if (chatMsgBean.getBak5() != null && chatMsgBean.getBak5().equals("translate")) {
                            chatMsgBean.setBak5("");
                            view.findViewById(com.synoria.worldlist.R.id.translate_view).setVisibility(View.GONE);
                            MultiChatOperDb.getInstance().updateMUltiChatMsg2(chatMsgBean);
                        } else {
                            view.findViewById(com.synoria.worldlist.R.id.translate_view).setVisibility(View.VISIBLE);
                            final TextView state_translate = (TextView) view.findViewById(com.synoria.worldlist.R.id.state_translate);
                            // With no cached translation in bak4, the translator is called; with
                            // one, the cached text is shown and the flag set again.
                            if (TextUtils.isEmpty(chatMsgBean.getBak4())) {
                                state_translate.setVisibility(View.VISIBLE);
                                Locale locale = Tools.getAppLocale();
                                String targetLang = "自动";
                                // The target label is chosen by exact Locale.toString() match for
                                // a bare English locale, Locale.CHINA and Locale.FRANCE; anything
                                // else keeps the auto label. Example: "en_US" does not equal "en"
                                // and keeps auto.
                                if (locale.toString().equals("en")) {
                                    targetLang = "英文";
                                }
                                if (locale.toString().equals(Locale.CHINA.toString())) {
                                    targetLang = "中文";
                                }
                                if (locale.toString().equals(Locale.FRANCE.toString())) {
                                    targetLang = "法文";
                                }
                                YouDaoTranslate.translate(chatMsgBean.getContent(), "自动", targetLang, new YouDaoTranslateListener() {
                                    @Override
                                    public void translateSuccess(String data) {
                                        LinearLayout translate_view = (LinearLayout) view.findViewById(com.synoria.worldlist.R.id.translate_view);
                                        translate_view.setVisibility(View.VISIBLE);
                                        TextView txt_msg_translate = (TextView) view.findViewById(com.synoria.worldlist.R.id.txt_msg_translate);
                                        // A successful translation is cached in bak4 with the flag
                                        // in bak5 and saved, so later binds show it without a new
                                        // request; a null result hides the view and shows a
                                        // failure toast.
                                        if (data != null) {
                                            txt_msg_translate.setVisibility(View.VISIBLE);
                                            state_translate.setVisibility(View.GONE);
                                            txt_msg_translate.setText(data);
                                            chatMsgBean.setBak4(data);
                                            chatMsgBean.setBak5("translate");
                                            MultiChatOperDb.getInstance().updateMUltiChatMsg2(chatMsgBean);
                                        } else {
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
                            } else {
                                final TextView txt_msg_translate = (TextView) view.findViewById(com.synoria.worldlist.R.id.txt_msg_translate);
                                txt_msg_translate.setVisibility(View.VISIBLE);
                                state_translate.setVisibility(View.GONE);
                                txt_msg_translate.setText(chatMsgBean.getBak4());
                                chatMsgBean.setBak5("translate");
                                MultiChatOperDb.getInstance().updateMUltiChatMsg2(chatMsgBean);
                            }
                        }
                    }else if (id == com.synoria.worldlist.R.id.save_view) {
                        // The save target is named by the current time in ms with an extension by
                        // type. savePath is non-null here, since the save option is shown only
                        // when isShowSaveView found a file.
                        File validFile = null;
                        switch (chatMsgBean.getType()){
                            case "msg_type_img":
                                validFile = new File(FileUtils.getDCIMPath(),System.currentTimeMillis()+".jpg");
                                break;
                            case "msg_type_voice":
                                validFile = new File(FileUtils.getDCIMPath(),System.currentTimeMillis()+".aac");
                                break;
                            case "msg_type_video":
                                validFile = new File(FileUtils.getDCIMPath(),System.currentTimeMillis()+".mp4");
                                break;
                        }
                        if(FileUtils.saveImageOrVideo(new File(savePath),validFile)){
                            Tools.showToast(String.format(SynoriaApplication.getInstance().getApplicationContext().getString(R.string.sSavedSusscess), "/storage/emulated/0/DCIM/boobuz"));
                        }
                    } else if (id == com.synoria.worldlist.R.id.share_view) {
                        // Shared POI cards are shared as text built from the nickname with a
                        // moment link that carries snapshotId appended; missing fields give empty
                        // values.
                        if(chatMsgBean.getType().equals("msg_type_share_poi")){
                            String name = null;
                            String snapshotId = null;
                            try {
                                JSONObject jsonObject = new JSONObject(chatMsgBean.getContent());
                                name = jsonObject.optString("nickName");
                                snapshotId = jsonObject.optString("snapshotId");
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                            String sharecontent = Tools.formateString(R.string.sShareMomentLinkText, name + "");
                            String shareUrl = "http://www.moments.example/moment.html?i=" + snapshotId + "&t=2";
                            sharecontent = sharecontent + " " + shareUrl;
                            Tools.shareMsg(context, ((Activity) context).getTitle() + "", "", sharecontent, null);
                        }else if("msg_type_text".equals(chatMsgBean.getType())){
                            Tools.shareMsg(context,  "", "", chatMsgBean.getContent(), null);
                        }else if("msg_type_img".equals(chatMsgBean.getType())){
                            // A cached image file ending in ".0" is first copied into the DCIM
                            // directory under the last segment of imgUrl, and that copy is shared;
                            // other paths are shared as they are.
                            if(savePath.endsWith(".0")) {
                                try {
                                    JSONObject jsonObject = new JSONObject(chatMsgBean.getContent());
                                    String imgUrlstr =  Tools.verifyUrl(jsonObject.optString("imgUrl"));
                                    String imgName = imgUrlstr.substring(imgUrlstr.lastIndexOf("/") + 1);
                                    File file2 = new File(FileUtils.getDCIMPath(), imgName);
                                    com.synoria.worldlist.cityinfo.FileUtils.copyFile(new File(savePath), file2);
                                    Tools.shareMsg(context,  "", "", "", file2.getAbsolutePath());
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                } catch (IOException e) {
                                    e.printStackTrace();
                                }
                            }else {
                                Tools.shareMsg(context, "", "", "", savePath);
                            }
                        }else if("msg_type_video".equals(chatMsgBean.getType())){
                            Tools.shareVideo(context, "", "", "", savePath);
                        }else {
                            Tools.shareMsg(context, "", "", "", savePath);
                        }
                    }
                    chatMsgDialog.dismiss();
                }
            });
        }

        /**
         * Opens the dialog for the message bound to this row and sets upReturn so the text view's
         * release is consumed.
         */
        @Override
        public boolean onLongClick(View v) {
            showChatDialog(chatPosition,chatBean,chatView);
            upReturn = true;
            return true;
        }

        /**
         * Routes clicks by view id for the row's message: opens details, starts or retries
         * transfers, plays media or follows shared links.
         */
        @Override
        public void onClick(View v) {
            int id = v.getId();
            if (id == com.synoria.worldlist.R.id.hotel_list) {
                // Hotel list cards have no click action
            } else if (id == com.synoria.worldlist.R.id.share_app_view) {
                // The share dialog is kept in the adapter's dialog field so initShareAppDialog can
                // reapply its window settings later.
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
                                Tools.shareMsg(context, ((Activity) context).getTitle() + "", "", context.getString(R.string.sharetext_googleplay_map), null);
                            } else {
                                Tools.shareMsg(context, ((Activity) context).getTitle() + "", "", context.getString(R.string.sharetext_map), null);
                            }
                            dialog.dismiss();
                        } else if (id == R.id.cancel) {
                            dialog.dismiss();
                        }
                    }
                });
                dialog.setAppType(chatBean.getContent());
                dialog.show();
            } else if (id == com.synoria.worldlist.R.id.file_layout) {
                // A file with a local path opens directly; otherwise states 0, 1 and 2 start a
                // download, and state 3 (in progress) is ignored.
                if(!TextUtils.isEmpty(chatBean.getMediaNativePath())){
                    FileUtils.openFile(context,new File(chatBean.getMediaNativePath()));
                }else {
                    switch (chatBean.downLoadMode){
                        case 0:
                        case 1:
                        case 2:
                            downloadFile(this, chatBean);
                            break;
                    }
                }
            } else if (id == com.synoria.worldlist.R.id.circle_head) {
                // Received messages open the sender's contact page; sent messages open the
                // recipient's page with the current user's avatar path.
                if (chatBean.getIsComing() == 0) {
                    ContactLogic.getInstance().jump2contactInfoPage(context, chatBean.getSendUseId(), chatBean.getFromUserNickName(), chatBean.getFromUserImgUrl(), 0);
                } else {
                    String path = FileUtils.getPath(SettingUtil.getInstance().getUserId(), context);
                    ContactLogic.getInstance().jump2contactInfoPage(context, chatBean.getToUserId(), chatBean.getToUserNickName(), path, 0);
                }
            } else if (id == com.synoria.worldlist.R.id.msg_state_layout) {
                // The state icon retries downloads on received rows and retries or pauses sends on
                // sent rows.
                if (chatBean.getIsComing() == 0) {
                    acceptViewStateClick();
                } else {
                    sendViewStateClick();
                }
            } else if (id == com.synoria.worldlist.R.id.text_view) {
                if (isFromNavi) {
                    SynoriaApplication.m_topWnd.JavaSpeak(txt_msg.getText().toString(),0);
                } else {
                    Intent intent = new Intent(context, ShowChatTextActivity.class);
                    intent.putExtra("text", chatBean.getContent());
                    context.startActivity(intent);
                }
            } else if (id == com.synoria.worldlist.R.id.imgView) {
                // Rebuilds the media list from every message and opens the preview on the tapped
                // item; if no entry matches the message id, clickPos stays 0.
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
                intent.putExtra("from", "multi");
                intent.setClass(context, ImgPreviewActivity.class);
                context.startActivity(intent);
            } else if (id == com.synoria.worldlist.R.id.img_first_frame) {
                playVideo();
            } else if (id == com.synoria.worldlist.R.id.img_play_video) {
                playVideo();
            } else if (id == com.synoria.worldlist.R.id.cancel_video) {
                // Cancels the transfer by the observer id in bak6, shows the retry icon and saves
                // state 2; transferUtility must be initialised by then.
                transferUtility.cancel( Integer.parseInt(chatBean.getBak6()));
                img_play_video.setVisibility(View.GONE);
                img_fail_video.setVisibility(View.VISIBLE);
                roundProgressBarFL.setVisibility(View.GONE);
                cancel_video.setVisibility(View.GONE);
                chatBean.downLoadMode = 2;
                MultiChatOperDb.getInstance().updateMUltiChatMsg2(chatBean);
            } else if (id == com.synoria.worldlist.R.id.share_msg) {
                try {
                    JSONObject jsonObject = new JSONObject(chatBean.getContent());
                    // Every shared type except user, group, travel book and trip is opened as a
                    // POI built from SharePoiBean; the JSON "type" field picks the target.
                    SharePoiBean sharePoiBean = new SharePoiBean().getShareBean(chatBean.getContent());
                    String typeStr = jsonObject.getString("type");
                    if (typeStr.equals("msg_type_boobuz")) {
                        long userId = jsonObject.optLong("userId");
                        List<Long> userIds = new LinkedList<>();
                        userIds.add(userId);
                        ContactLogic.jump2ContactInfopage(context, userIds, userId, null);
                    } else if(typeStr.equals("msg_type_group")){
                        Intent intent = new Intent(context, AddGroupChatActivity.class);
                        intent.putExtra("roomJid", jsonObject.optString("roomJid"));
                        intent.putExtra("roomId", "" + jsonObject.optLong("roomId"));
                        intent.putExtra("roomName", jsonObject.optString("roomName"));
                        context.startActivity(intent);
                    }else if(typeStr.equals("msg_type_travelbook")) {
                        // Travel books and trips are opened through InfoBarItem, with coordinates
                        // and poi type defaulting to 0 when absent.
                        InfoBarItem b = new InfoBarItem();
                        b.m_fx = jsonObject.optDouble("m_fx",0);
                        b.m_fy = jsonObject.optDouble("m_fy",0);
                        b.m_nPoiId = jsonObject.optLong("travelBookId");
                        b.m_OrigPoitype = jsonObject.optInt("m_poiType",0);
                        b.m_strSimpleName = jsonObject.optString("travelBookName");
                        b.m_strResultText = jsonObject.optString("travelBookName");
                        b.m_nSmallPicId = jsonObject.optLong("photoId");
                        ChatUtils.jump2TravelBook(context, b);
                    }else if(typeStr.equals("msg_type_trip")){
                        InfoBarItem b = new InfoBarItem();
                        b.m_fx = jsonObject.optDouble("m_fx",0);
                        b.m_fy = jsonObject.optDouble("m_fy",0);
                        b.m_nPoiId = jsonObject.optLong("tripId");
                        b.m_OrigPoitype = jsonObject.optInt("m_poiType",0);
                        b.m_strSimpleName = jsonObject.optString("tripName");
                        b.m_strResultText = jsonObject.optString("tripContent");
                        b.m_nSmallPicId = jsonObject.optLong("photoId");
                        b.m_lTripId = jsonObject.optLong("tripId");
                        ChatUtils.jump2Trip(context, b);
                    }else {
                        InfoBarItem b = new InfoBarItem();
                        b.m_fx = sharePoiBean.getM_fx();
                        b.m_fy = sharePoiBean.getM_fy();
                        b.m_nStaticLat = sharePoiBean.getM_nStaticLat();
                        b.m_nStaticLng = sharePoiBean.getM_nStaticLng();
                        b.m_sStaticName = sharePoiBean.getM_sStaticName();
                        b.m_strSimpleName = sharePoiBean.getM_strSimpleName();
                        b.m_strResultText = sharePoiBean.getM_strResultText();
                        b.address = sharePoiBean.getAddress();
                        b.m_OrigPoitype = sharePoiBean.getM_poiType();
                        b.m_lBoobuzUserId = sharePoiBean.getUserId();
                        b.nickName = sharePoiBean.getNickName();
                        b.userAvatar = sharePoiBean.getUserAvatar();
                        b.photoString = sharePoiBean.getPhotoString();
                        b.snapShotId = sharePoiBean.getSnapshotId();
                        b.poiAddress = sharePoiBean.getAddress();
                        b.isLoadOnLineInfo = sharePoiBean.isOnlinePoi();
                        b.m_sOnlineRelativePath = sharePoiBean.getM_sOnlineRelativePath();
                        b.m_nSmallPicId = sharePoiBean.getOnlinePhotoId();
                        b.m_poiRecommendedType = sharePoiBean.getM_poiRecomType();
                        b.m_poiSponsorType = sharePoiBean.getM_poiSponsorType();
                        ChatUtils.jump2Poi(context, b);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            } else if (id == com.synoria.worldlist.R.id.real_time_loc_start) {
                // Only a received start card can join live location, and only when no sharing is
                // active (realTimeLocId 0); otherwise a toast explains why.
                if (chatBean.getIsComing() == 0) {
                    if (SynoriaApplication.realTimeLocId != 0) { // already sharing location 既已有分享
                        Tools.showToast(R.string.sMultiShareLocationTip);
                    } else {
                        realTimeLocationCallback.realtime(chatBean);
                    }
                }
            } else if (id == com.synoria.worldlist.R.id.img_fail_video) {
                // Retrying requires videoSize and videoDuration in the content; without them the
                // JSON error stops the retry before any view changes.
                try {
                    JSONObject jsonObject = new JSONObject(chatBean.getContent());
                    jsonObject.getLong("videoSize");
                    jsonObject.getLong("videoDuration");
                    cancel_video.setVisibility(View.VISIBLE);
                    img_play_video.setVisibility(View.GONE);
                    img_fail_video.setVisibility(View.GONE);
                    roundProgressBarFL.setVisibility(View.VISIBLE);
                    cancel_video.setVisibility(View.VISIBLE);
                    this.uploadvideo(this,chatBean);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }

        /**
         * Handles the state icon on received rows. For files, states 0 and 2 download again, and
         * state 3 marks the row failed (state 2) and saves it; for voice the state icon is hidden
         * and the clip is downloaded again.
         */
        private void acceptViewStateClick() {
            switch (chatBean.getType()){
                case "msg_type_file":
                    switch (chatBean.downLoadMode){
                        case 0:
                            downloadFile(this, chatBean);
                            break;
                        case 2:
                            downloadFile(this, chatBean);
                            break;
                        case 3:
                            msgState.setVisibility(View.VISIBLE);
                            msgState.setImageResource(com.synoria.worldlist.R.drawable.icon_exclamation);
                            file_progress_bar.setVisibility(View.INVISIBLE);
                            chatBean.downLoadMode = 2;
                            MultiChatOperDb.getInstance().updateMUltiChatMsg2(chatBean);
                            break;
                    }
                    break;
                case "msg_type_voice":
                    msgState.setVisibility(View.INVISIBLE);
                    downLoadVoice();
                    break;
                default:
                    break;
            }
        }

        /**
         * Handles the state icon on sent rows. File states 0 and 2 restart the upload; state 3
         * pauses the transfer by its bak6 observer id and marks the row failed. Other types show
         * the spinner and resend through MultiChatLogic, but only text, image, video, voice and
         * shared POI messages are actually resent.
         */
        private void sendViewStateClick() {
            switch (chatBean.getType()){
                case "msg_type_file":
                    switch (chatBean.downLoadMode){
                        case 0:
                            uploadFile(this, chatBean);
                            break;
                        case 2:
                            uploadFile(this, chatBean);
                            break;
                        case 3:
                            transferUtility.pause( Integer.parseInt(chatBean.getBak6()));
                            msgState.setVisibility(View.VISIBLE);
                            msgState.setImageResource(com.synoria.worldlist.R.drawable.icon_exclamation);
                            file_progress_bar.setVisibility(View.INVISIBLE);
                            int indexOf1 = list.indexOf(chatBean);
                            list.get(indexOf1).downLoadMode = 2;
                            chatBean.downLoadMode = 2;
                            MultiChatOperDb.getInstance().updateMUltiChatMsg2(chatBean);
                            break;
                    }
                    break;
                default:
                    progressBar.setVisibility(View.VISIBLE);
                    msgState.setVisibility(View.GONE);
                    String msgType = chatBean.getType();
                    if ("msg_type_text".equals(msgType)) {
                        MultiChatLogic.getInstance().reSendMsgText(chatBean);
                    } else if ("msg_type_img".equals(msgType)) {
                        MultiChatLogic.getInstance().reSendMsgImg(chatBean);
                    } else if ("msg_type_video".equals(msgType)) {
                        MultiChatLogic.getInstance().reSendMsgVideo(chatBean);
                    } else if ("msg_type_voice".equals(msgType)) {
                        MultiChatLogic.getInstance().reSendMsgVoice(chatBean);
                    } else if ("msg_type_share_poi".equals(msgType)) {
                        MultiChatLogic.getInstance().reSendSharePoiMsgText(chatBean);
                    }
                    break;
            }
        }

        /**
         * Opens the same preview as an image tap, positioned on this video's entry by message id,
         * with clickPos 0 if it is not found.
         */
        private void playVideo() {
            onLinePhoto.clear();
            setOnLinePhoto(list);
            Intent intent = new Intent();
            int clickPos = 0;
            String videoName = "";
            try {
                if (chatBean.getMediaNativePath() == null) {
                    JSONObject jsonObject = new JSONObject(chatBean.getContent());
                    videoName = jsonObject.getString("videoUrl");
                } else {
                    videoName = chatBean.getMediaNativePath();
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
            intent.putExtra("from", "multi");
            intent.setClass(context, ImgPreviewActivity.class);
            context.startActivity(intent);
        }
        /**
         * Dismisses the recall progress dialog on the back key; returning false lets the dialog
         * still process the key normally.
         */
        public class DialogOnKeyListener implements DialogInterface.OnKeyListener {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                if (keyCode == KeyEvent.KEYCODE_BACK) {
                    dialog.dismiss();
                }
                return false;
            }
        }
    }

    /**
     * Trims the URL and percent-encodes spaces, double quotes and braces. Example: " a b{1} "
     * becomes "a%20b%7B1%7D".
     */
    private String verifyUrl(String sUrl){
         String sUrlChanged = sUrl.trim();
        if (sUrlChanged.contains(" "))
            sUrlChanged = sUrlChanged.replace(" ", "%20");
        if (sUrlChanged.contains("\""))
            sUrlChanged = sUrlChanged.replace("\"", "%22");
        if (sUrlChanged.contains("{"))
            sUrlChanged = sUrlChanged.replace("{", "%7B");
        if (sUrlChanged.contains("}"))
            sUrlChanged = sUrlChanged.replace("}", "%7D");
        return sUrlChanged;
    }

    /**
     * Appends to the end and redraws; with a null list the message is dropped.
     */
    public void insertMsg(MultiChatMsgBean chatBean){
        if(list!=null){
            list.add(chatBean);
            notifyDataSetChanged();
        }
    }
    /**
     * Replaces the entry equal to chatBean and redraws; a message not in the list is ignored.
     */
    public void updateMsg(MultiChatMsgBean chatBean){
        int index = list.indexOf(chatBean);
        if(index>-1){
            list.set(index,chatBean);
            notifyDataSetChanged();
        }
    }
    /**
     * Rebinds a single visible row without a full refresh. The child index is position plus one
     * minus the first visible position, matching the Handler's offset. Example: first visible 10,
     * position 12 gives child 3. Rows outside the visible range are skipped.
     */
    public void notifyDataSetChanged(int position){
        int first = listView.getFirstVisiblePosition();
        int last = listView.getLastVisiblePosition();
        if( position + 1>=first && position + 1<=last ){
            Log.i("notify","position"+position);
            getView(position, listView.getChildAt(position + 1 - first), listView);
        }
    }

    /**
     * Removes by equality and redraws.
     */
    public void delMsg(MultiChatMsgBean chatBean){
        list.remove(chatBean);
        notifyDataSetChanged();
    }
    /**
     * Removes only the first message with the given id and does not redraw; the caller must call
     * notifyDataSetChanged afterwards.
     */
    public void delMsg(String messageId){
        int size = list.size();
        for(int i = 0;i<size;i++){
            if(list.get(i).getMessageId().equals(messageId)){
                list.remove(i);
                break;
            }
        }
    }

    /**
     * Reapplies window settings to the last share dialog, if one was created.
     */
    public void initShareAppDialog() {
        if (dialog != null) {
            dialog.setWindow();
        }
    }

    /**
     * Returns the most recent long-press dialog, or null before the first long press.
     */
    public ChatMsgDialog getChatMsgDialog() {
        return chatMsgDialog;
    }
    /**
     * Invoked when a received live-location start card is tapped and no sharing is active.
     */
    public interface RealTimeLocationCallback{
        void realtime(MultiChatMsgBean chatBean);
    }
}
