/*
 * Binds a customer-service chat history, held as a list of CustomerChatBean, to a RecyclerView.
 * Each row uses the sent or received layout according to the message's isComing flag, and is
 * filled by message type: text (with inline GIF and stored translation), image, voice, video,
 * shared card or file. fillView first resets every section through initView, because holders are
 * recycled, and then shows only the section the type needs, together with its send or download
 * state. Each ViewHolder routes taps to voice playback, the image/video gallery, full-screen text
 * or speech, and resending, and a long press opens a CustomChatMsgDialog for translate, copy and
 * delete. The caller's list is kept by reference, so insertMsg, updateMsg and the dialog's delete
 * actions edit that same list and persist changes through CustomerServiceOperDb.
 */
package com.synoria.chat.adapters;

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
import android.os.Handler;
import android.os.Message;
import android.os.Vibrator;
import android.support.v7.widget.RecyclerView;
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
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.common.utils.youdao.YouDaoTranslate;
import com.common.utils.youdao.YouDaoTranslateListener;
import com.dravifen.db.CustomerServiceOperDb;
import com.dravifen.logic.MessageLogic;
import com.dravifen.tablebean.CustomerChatBean;
import com.synoria.chat.activitys.ShowChatTextActivity;
import com.synoria.chat.activitys.ShowGifViewActivity;
import com.synoria.chat.tablebean.CallCenterRoomBean;
import com.synoria.chat.utils.ChatPlayVoiceUtils;
import com.synoria.chat.utils.ChatUtils;
import com.synoria.chat.utils.TextAutoLinkUtils;
import com.synoria.chat.views.BubbleImageView;
import com.synoria.chat.views.ChatRecyclerView;
import com.synoria.chat.views.CustomChatMsgDialog;
import com.synoria.chat.views.MyGifView;
import com.synoria.chat.views.RoundProgressBar;
import com.synoria.chat.views.expression.NewExpressionUtil;
import com.synoria.map.ImgPreviewActivity;
import com.synoria.shopplatform.bean.PhotoInfo;
import com.synoria.map.logics.ThemeChangeLogic;
import com.synoria.utils.DateUtils;
import com.synoria.utils.Debuglog;
import com.synoria.utils.SynoriaApplication;
import com.synoria.utils.FileUtils;
import com.synoria.utils.Tools;
import com.synoria.utils.UnitConvert;
import com.synoria.views.CircleImageView;
import com.synoria.views.NoUnderLineSpan;
import com.synoria.views.ShareAppDialog;
import com.synoria.worldlist.R;
import com.facebook.drawee.view.SimpleDraweeView;
import com.lidroid.xutils.BitmapUtils;
import com.lidroid.xutils.bitmap.BitmapDisplayConfig;
import com.lidroid.xutils.bitmap.callback.BitmapLoadCallBack;
import com.lidroid.xutils.bitmap.callback.BitmapLoadFrom;

import java.io.File;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

public class CustomServiceChatAdapter extends RecyclerView.Adapter<CustomServiceChatAdapter.ViewHolder>{
    private final String  TAG = "CustomServiceChatAdapter";
    /**
     * View type for rows inflated from the received-message layout; getItemViewType returns it for
     * every isComing value other than 1.
     */
    private final int ITEM_TYPE_ACCEPT_CHAT = 0;
    /**
     * View type for the sent-message layout, chosen only when isComing is exactly 1.
     */
    private final int ITEM_TYPE_SEND_CHAT = 1;
    /**
     * Handed to ChatPlayVoiceUtils when a voice bubble is tapped, together with the list and the
     * tapped position.
     */
    private ChatRecyclerView recyclerView;
    /**
     * Backing list, stored by reference and never copied; getItemCount treats null as an empty
     * chat, while the other methods expect a non-null list.
     */
    private List<CustomerChatBean> msgs;
    private Context context;
    private CallCenterRoomBean callcenterBean;
    /**
     * When true, tapping a text bubble reads it aloud through
     * SynoriaApplication.m_topWnd.JavaSpeak instead of opening ShowChatTextActivity.
     */
    private boolean isFromNavi;
    /**
     * Message menu most recently built by showChatDialog; kept in a field so initdialog can re-run
     * its window setup.
     */
    private CustomChatMsgDialog chatMsgDialog;
    private ShareAppDialog shareAppDialog;
    /**
     * Shared loader for photos, video first frames and share-card thumbnails; its disk cache also
     * tells fillView whether a received image's full file is already stored.
     */
    private BitmapUtils bitmapUtils;
    private ReplyMsgListener replyMsgListener;


    /**
     * The list is kept as given, so the caller and this adapter see the same additions and
     * removals; bitmapUtils caches images under the directory returned by Tools.getPhotoPath.
     */
    public CustomServiceChatAdapter(Context context, List<CustomerChatBean> msgs, ChatRecyclerView recyclerView){
        this.context = context;
        this.msgs = msgs;
        this.recyclerView = recyclerView;
        bitmapUtils = new BitmapUtils(context,Tools.getPhotoPath(context));

    }

    /**
     * Swaps in a new list and rebinds every row; passing null shows an empty chat.
     */
    public void setMsgs(List<CustomerChatBean> msgs){
        this.msgs = msgs;
        notifyDataSetChanged();
    }

    public void setIsFromNavi(boolean isFromNavi){
        this.isFromNavi = isFromNavi;
    }

    /**
     * viewType only ever comes from getItemViewType, which yields 0 or 1, so one of the two cases
     * always creates the holder.
     */
    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        ViewHolder holder = null;
        switch (viewType){
            case ITEM_TYPE_ACCEPT_CHAT:
                View acceptview = LayoutInflater.from(context).inflate(R.layout.ease_row_received_message,parent,false);
                holder = new ViewHolder(acceptview);
                break;
            case ITEM_TYPE_SEND_CHAT:
                View sendview = LayoutInflater.from(context).inflate(R.layout.ease_row_sent_message,parent,false);
                holder = new ViewHolder(sendview);
                break;

        }

        return holder;
    }

    /**
     * Binds by position only; because the payload overload is not overridden, the payload sent by
     * updateMsg still leads to a full fillView of the row.
     */
    @Override
    public void onBindViewHolder(ViewHolder holder, int i) {
        fillView(holder ,i);
    }

    @Override
    public int getItemCount() {
        return msgs== null?0:msgs.size();
    }

    @Override
    public int getItemViewType(int position) {
        // isComing 1 means a message the user sent; 0 and any other value fall back to the
        // received layout, e.g. 1 gives ITEM_TYPE_SEND_CHAT while 0 or 2 give
        // ITEM_TYPE_ACCEPT_CHAT.
        int comingtype = msgs.get(position).getIsComing();
        int chattype = ITEM_TYPE_ACCEPT_CHAT;
        switch (comingtype){
            case 1:
                chattype = ITEM_TYPE_SEND_CHAT;
                break;
        }
        return chattype;
    }

    public void fillView(final ViewHolder holder ,int position){
        // Reset first: a recycled holder may still show the image, voice, video, share or file
        // section of whatever message it displayed before.
        initView(holder);


        final CustomerChatBean msg = msgs.get(position);
        // Showing rl_chat and hiding special_text undoes a recall notice that the holder's handler
        // may have left on this recycled row.
        holder.rl_chat.setVisibility(View.VISIBLE);
        holder.special_text.setVisibility(View.GONE);
        holder.circle_head.setVisibility(View.VISIBLE);
        // Avatar chosen by direction; it replaces the day or night placeholder that initView has
        // just set.
        if (msg.getIsComing() == 0){
            holder.circle_head.setImageResource(com.login.R.drawable.scallcentergroup1);
        }else{
            holder.circle_head.setImageResource(com.login.R.drawable.login_nophoto);
        }


        // The first row always gets a time header; later rows get one only when
        // DateUtils.isShowTimeView decides the gap between the previous message's sortTime and
        // this one calls for it.
        if(position >0){
            CustomerChatBean lastmsg = msgs.get(position-1);
            if(lastmsg != null && DateUtils.isShowTimeView(lastmsg.getSortTime(),msg.getSortTime())){
                holder.time.setVisibility(View.VISIBLE);
                // sortTime is divided by 1000 with long division before formatting, so 90,500
                // becomes 90.
                holder.time.setText(Tools.getChatShowTimeStr(context,msg.getSortTime()/1000L));
            }else{
                holder.time.setVisibility(View.GONE);
            }

        }else{
            holder.time.setVisibility(View.VISIBLE);
            holder.time.setText(Tools.getChatShowTimeStr(context,msg.getSortTime()/1000L));
        }

        // Each case shows one content section and sets the spinner and msgState icon; for sent
        // messages sendStatus 0, 1 and 2 mean spinner shown, both hidden, and state icon shown,
        // the icon being tappable to resend through sendViewStateClick.
        switch (msg.getType()){
            case "msg_type_text":

                holder.progressBar.setVisibility(View.INVISIBLE);
                holder.msgState.setVisibility(View.INVISIBLE);
                // Text messages start with the plain bubble; the sticker check below may swap it
                // for the GIF view.
                holder.text_view.setVisibility(View.VISIBLE);

                // A body containing "[/g" is handled as a sticker: the GIF view replaces the text
                // bubble and the translation strip stays hidden.
                if(msg.getMsgBody()!=null&&msg.getMsgBody().contains("[/g")){
                    holder.myGifView.setVisibility(View.VISIBLE);
                    holder.text_view.setVisibility(View.GONE);
                    try {
                        // The name between index 2 and the first ']' is looked up as a static
                        // field of R.raw by reflection, e.g. body "[/gabc]" yields field name
                        // "gabc"; a missing field or a body without a ']' after index 2 throws,
                        // and the exception is only printed.
                        final int resId =   Integer.parseInt(R.raw.class.getDeclaredField(msg.getMsgBody().substring(2,msg.getMsgBody().indexOf("]"))).get(null).toString());
                        holder.myGifView.setMovieResource(resId);
                        // Tapping the sticker opens ShowGifViewActivity with the same raw resource
                        // id.
                        holder.myGifView.setOnClickListener(new View.OnClickListener() {

                            @Override
                            public void onClick(View v) {
                                Intent intent = new Intent(context, ShowGifViewActivity.class);
                                intent.putExtra("resId", resId);
                                context.startActivity(intent);

                            }
                        });
                    }catch (Exception e){
                        e.printStackTrace();
                    }

                }else{
                    if(msg.getMsgBody()!=null) {
                        // NewExpressionUtil turns the body into a SpannableString, a
                        // NoUnderLineSpan then covers the whole text, and only after that do the
                        // two link passes run over the TextView.
                        SpannableString spanString = NewExpressionUtil.getText(context, msg.getMsgBody(), 0.5f);
                        holder.txt_msg.setText(spanString);
                        NoUnderLineSpan span = new NoUnderLineSpan();
                        if (holder.txt_msg.getText() instanceof Spannable) {
                            Spannable s = (Spannable) holder.txt_msg.getText();
                            s.setSpan(span, 0, s.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
                        }
                        ChatUtils.interceptHyperLink(context, holder.txt_msg);
                        //识别链接
                        TextAutoLinkUtils.addLinks(holder.txt_msg);


                        // Translation visibility and text live on the message itself, written and
                        // saved by showChatDialog, so every bind of a recycled row restores the
                        // translation strip from the bean.
                        if (msg.isTranslateVisble()) {
                            holder.translate_view.setVisibility(View.VISIBLE);
                            holder.txt_msg_translate.setVisibility(View.VISIBLE);
                            holder.state_translate.setVisibility(View.GONE);
                            holder.txt_msg_translate.setText(msg.getTranslatedText());

                        } else {
                            holder.translate_view.setVisibility(View.GONE);
                            holder.txt_msg_translate.setText("");
                        }
                    }
                }


                break;
            case "msg_type_img":
                holder.progressBar.setVisibility(View.INVISIBLE);
                holder.msgState.setVisibility(View.INVISIBLE);
                holder.imgView.setVisibility(View.VISIBLE);
                // Received images take their size from a JSON body, while sent images use the
                // bean's own width and height fields.
                if(msg.getIsComing() == 0) {
                    try {
                        // The body must parse as JSON; without both width and height the sizing
                        // step is skipped and the bubble keeps whatever layout size it already
                        // has, and a parse error skips loading as well.
                        JSONObject json = new JSONObject(msg.getMsgBody());
                        if(json.has("width")&&json.has("height")){
                            int width = json.getInt("width");
                            int height = json.getInt("height");
                            showImageView(holder.imgView,width,height);
                        }

                        // If the full image already sits in bitmapUtils' disk cache it is shown
                        // directly; otherwise the thumbnail is shown first and the full URL is
                        // requested only once the thumbnail has loaded.
                        File photo = bitmapUtils.getBitmapFileFromDiskCache(msg.getFileUrl());
                        if (FileUtils.isFile(photo)){
                            bitmapUtils.display(holder.imgView,msg.getFileUrl());
                        }else {
                            bitmapUtils.display(holder.imgView, msg.getFileThumbUrl(), new BitmapLoadCallBack<BubbleImageView>() {
                                @Override
                                public void onLoadCompleted(BubbleImageView container, String uri, Bitmap bitmap, BitmapDisplayConfig config, BitmapLoadFrom from) {
                                    container.setImageBitmap(bitmap);
                                    bitmapUtils.display(holder.imgView, msg.getFileUrl());
                                }

                                // A failed thumbnail load leaves the bubble as it is, and the full
                                // image is then never requested.
                                @Override
                                public void onLoadFailed(BubbleImageView container, String uri, Drawable drawable) {

                                }
                            });
                        }
                    }catch (JSONException e)
                    {
                        e.printStackTrace();
                    }

                }else {
                    showImageView(holder.imgView,msg.getWidth(),msg.getHeight());
                    switch (msg.getSendStatus()){
                        case 0:
                            holder.progressBar.setVisibility(View.VISIBLE);
                            holder.msgState.setVisibility(View.INVISIBLE);
                            break;
                        case 1:
                            holder.progressBar.setVisibility(View.INVISIBLE);
                            holder.msgState.setVisibility(View.INVISIBLE);
                            break;
                        case 2:
                            holder.progressBar.setVisibility(View.INVISIBLE);
                            holder.msgState.setVisibility(View.VISIBLE);
                            break;
                    }
                    // A non-empty local file path is preferred over the remote URL for sent
                    // images.
                    if (TextUtils.isEmpty(msg.getFileNativePath())){
                        bitmapUtils.display(holder.imgView,msg.getFileUrl());
                    }else{

                        bitmapUtils.display(holder.imgView,msg.getFileNativePath());
                    }

                }
                break;
            case "msg_type_voice":
                holder.progressBar.setVisibility(View.INVISIBLE);
                holder.msgState.setVisibility(View.INVISIBLE);
                holder.rl_chat_voice.setVisibility(View.VISIBLE);

                RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) holder.voiceView.getLayoutParams();
                // Bubble width follows a sine of the duration in whole seconds and is widest at 60
                // s: 0 s gives 70 dp, 30 s gives sin(π/4)·150+70 ≈ 176 dp, 60 s gives 220 dp, and
                // 120 s drops back to 70 dp because sin(π) is 0.
                double rad = (float) ((int) (msg.getFileDuration()/1000) /60f / 2f * Math.PI);
                float v = (float) Math.sin(rad) * 150f + 70;
                layoutParams.width = Tools.dp2Px(context,v);
                holder.voiceView.setLayoutParams(layoutParams);
                // The seconds label uses truncating division, so 2,900 ms shows as 2 followed by a
                // double-quote mark.
                int duration = (int)(msg.getFileDuration()/1000);
                holder.soundView.setText(duration + "");
                holder.soundView.append("\"");
                // The unread dot applies only to received voice messages: isReaded 0 shows it, 1
                // hides it, and any other value leaves the dot as it was.
                if (msg.getIsComing() == 0){
                    if (msg.getIsReaded() == 0){
                        holder. img_unread.setVisibility(View.VISIBLE);
                    }else if (msg.getIsReaded() == 1){
                        holder. img_unread.setVisibility(View.INVISIBLE);
                    }
                }

                if(msg.getIsComing() == 0){
                    // Received voice download state: "" and "success" hide both indicators,
                    // "loading" shows the spinner, "failure" shows msgState; null or any other
                    // string keeps the hidden defaults set at the start of this case.
                    if(msg.getDownloadstate()!=null){
                        switch (msg.getDownloadstate()) {
                            case "":
                                holder.msgState.setVisibility(View.INVISIBLE);
                                holder.progressBar.setVisibility(View.INVISIBLE);
                                break;
                            case "loading":
                                holder.msgState.setVisibility(View.INVISIBLE);
                                holder.progressBar.setVisibility(View.VISIBLE);
                                break;
                            case "success":
                                holder.msgState.setVisibility(View.INVISIBLE);
                                holder.progressBar.setVisibility(View.INVISIBLE);
                                break;
                            case "failure":
                                holder.msgState.setVisibility(View.VISIBLE);
                                holder.progressBar.setVisibility(View.INVISIBLE);
                                break;
                        }
                    }

                }else{
                    switch (msg.getSendStatus()){
                        case 0:
                            holder.progressBar.setVisibility(View.VISIBLE);
                            holder.msgState.setVisibility(View.INVISIBLE);
                            break;
                        case 1:
                            holder.progressBar.setVisibility(View.INVISIBLE);
                            holder.msgState.setVisibility(View.INVISIBLE);
                            break;
                        case 2:
                            holder.progressBar.setVisibility(View.INVISIBLE);
                            holder.msgState.setVisibility(View.VISIBLE);
                            break;
                    }
                }
                break;
            case "msg_type_video":
                // Both directions size the first-frame box through showVideoView, which also sets
                // a placeholder that the thumbnail load then replaces.
                holder.rl_chat_video.setVisibility(View.VISIBLE);
                holder.progressBar.setVisibility(View.INVISIBLE);
                holder.msgState.setVisibility(View.INVISIBLE);
                showVideoView(holder.rl_first_frame, holder.img_first_frame, msg.getWidth(), msg.getHeight());

                // Received video: the play icon is shown, the frame comes from the thumbnail URL,
                // and size and duration come from the bean, the duration formatted as "mm:ss" by
                // DateUtils.longToStr.
                if (msg.getIsComing() == 0){
                    holder.img_play_video.setVisibility(View.VISIBLE);
                    bitmapUtils.display(holder.img_first_frame,msg.getFileThumbUrl());

                    holder.videoSize.setText("");
                    holder.videoDuration.setText("");

                    String videoSize = UnitConvert.getVideoSize(msg.getFileSize());
                    holder.videoSize.setText(videoSize);
                    String videoDuration = DateUtils.longToStr(msg.getFileDuration(), "mm:ss");
                    holder.videoDuration.setText(videoDuration);
                }else {
                    holder.videoSize.setText("");
                    holder.videoDuration.setText("");

                    String videoSize = UnitConvert.getVideoSize(msg.getFileSize());
                    holder.videoSize.setText(videoSize);
                    String videoDuration = DateUtils.longToStr(msg.getFileDuration(), "mm:ss");
                    holder.videoDuration.setText(videoDuration);

                    // A local thumbnail is used when FileUtils.isFile accepts its path; otherwise
                    // the remote thumbnail URL is loaded.
                    if (FileUtils.isFile(msg.getFileThumbNativePath())){
                        bitmapUtils.display(holder.img_first_frame,msg.getFileThumbNativePath());
                    }else{
                        bitmapUtils.display(holder.img_first_frame,msg.getFileThumbUrl());
                    }
                    // Sent video: with sendStatus 0 the round ring shows loadprogress of loadmax
                    // until the two are equal, e.g. 40 of 100 shows the ring and 100 of 100 hides
                    // it; 1 shows the play icon, 2 the failure icon, and cancel_video stays hidden
                    // in every case.
                    switch (msg.getSendStatus()){
                        case 0:
                            holder.img_play_video.setVisibility(View.GONE);
                            holder.img_fail_video.setVisibility(View.GONE);
                            if (msg.getLoadmax() == msg.getLoadprogress()){
                                holder.roundProgressBarFL.setVisibility(View.GONE);
                                holder.cancel_video.setVisibility(View.GONE);
                            }else {
                                holder.cancel_video.setVisibility(View.GONE);
                                holder.roundProgressBarFL.setVisibility(View.VISIBLE);
                                holder.roundProgressBar.setMax(msg.getLoadmax());
                                holder.roundProgressBar.setProgress(msg.getLoadprogress());
                            }

                            break;
                        case 1:
                            holder.img_play_video.setVisibility(View.VISIBLE);
                            holder.roundProgressBarFL.setVisibility(View.GONE);
                            holder.cancel_video.setVisibility(View.GONE);
                            holder.img_fail_video.setVisibility(View.GONE);
                            break;
                        case 2:
                            holder.img_play_video.setVisibility(View.GONE);
                            holder.img_fail_video.setVisibility(View.VISIBLE);
                            holder.roundProgressBarFL.setVisibility(View.GONE);
                            holder.cancel_video.setVisibility(View.GONE);
                            break;
                    }
                }
                break;
            case "msg_type_share_poi":
                holder.progressBar.setVisibility(View.INVISIBLE);
                holder.msgState.setVisibility(View.INVISIBLE);
                // One share card serves every shared-object type; each branch below sets the
                // title, the content and exactly one of the square or round image views.
                holder.share_msg.setVisibility(View.VISIBLE);

                try {
                    // The nested "type" decides the layout; getString throws when it is absent,
                    // which skips the whole card including the send state below, whereas optString
                    // returns "" for missing keys.
                    JSONObject shareObj = new JSONObject(msg.getMsgBody());
                    String shareType = shareObj.getString("type");
                    if (shareType.equals("msg_type_poi")){
                        // POI card: the name comes from m_strSimpleName, and ChatUtils.setPoiIcon
                        // picks the icon from the whole JSON object.
                        String title = shareObj.optString("m_strSimpleName");
                        String content = shareObj.optString("address");
                        holder.share_title.setText(TextUtils.isEmpty(title)?"":title);
                        holder.share_content.setText(TextUtils.isEmpty(content)?"":content);
                        holder.share_normal_img.setVisibility(View.VISIBLE);
                        holder.share_circle_img.setVisibility(View.GONE);
                        ChatUtils.setPoiIcon(context, holder.share_normal_img, shareObj);
                    }else if (shareType.equals("msg_type_position")){
                        // Position card: the name comes from positionName and the icon is a fixed
                        // type code passed to ChatUtils.setTypeIcon.
                        String title = shareObj.optString("positionName");
                        String content = shareObj.optString("address");
                        holder.share_title.setText(TextUtils.isEmpty(title)?"":title);
                        holder.share_content.setText(TextUtils.isEmpty(content)?"":content);
                        holder.share_normal_img.setVisibility(View.VISIBLE);
                        holder.share_circle_img.setVisibility(View.GONE);
                        ChatUtils.setTypeIcon(context,802, holder.share_normal_img);
                    }else if (shareType.equals("msg_type_boobuz")){
                        // User card: the round avatar view replaces the square image view.
                        holder.share_normal_img.setVisibility(View.GONE);
                        holder.share_circle_img.setVisibility(View.VISIBLE);
                        String nickName = shareObj.optString("nickName");
                        String content = shareObj.optString("address");
                        holder.share_title.setText(TextUtils.isEmpty(nickName)?"":nickName);
                        holder.share_content.setText(TextUtils.isEmpty(content)?"":content);
                        holder.share_normal_img.setVisibility(View.GONE);
                        holder.share_circle_img.setVisibility(View.VISIBLE);
                        String onlinePath = shareObj.optString("userAvatar");
                        if (!TextUtils.isEmpty(onlinePath)){
                            bitmapUtils.display(holder.share_circle_img, onlinePath);
                        }

                        // When the name or avatar is missing from the JSON, Tools.fillUserInfo
                        // looks the user up by userId (0 when the key is absent) and fills the
                        // title and avatar views.
                        if (TextUtils.isEmpty(nickName) || TextUtils.isEmpty(onlinePath)){
                            long userId = shareObj.optLong("userId");
                            Tools.fillUserInfo(context, userId, holder.share_title, holder.share_circle_img, null);
                        }
                    }else if (shareType.equals("msg_type_snap")){
                        // Moments card: an empty title falls back to the sMoments string, and an
                        // empty photoString falls back to a fixed type icon.
                        String title = shareObj.optString("m_strSimpleName");
                        String content = shareObj.optString("address");
                        if (!TextUtils.isEmpty(title)){
                            holder.share_title.setText(title);
                        }else {
                            holder.share_title.setText(com.login.R.string.sMoments);
                        }
                        holder.share_content.setText(TextUtils.isEmpty(content)?"":content);
                        holder.share_normal_img.setVisibility(View.VISIBLE);
                        holder.share_circle_img.setVisibility(View.GONE);
                        String photoString = shareObj.optString("photoString");
                        if (TextUtils.isEmpty(photoString)){
                            ChatUtils.setTypeIcon(context,174, holder.share_normal_img);
                        }else {
                            Tools.setImageViewBitmap(context, holder.share_normal_img, photoString);
                        }
                    }else if (shareType.equals("msg_type_travelbook")){
                        String title = shareObj.optString("travelBookName","");
                        String content = shareObj.optString("travelBookContent","");
                        if (!TextUtils.isEmpty(title)){
                            holder.share_title.setText(title);
                        }else {
                            holder.share_title.setText(context.getString(com.login.R.string.sTravelBook));
                        }
                        holder.share_content.setText(TextUtils.isEmpty(content)?"":content);
                        holder.share_normal_img.setVisibility(View.VISIBLE);
                        holder.share_circle_img.setVisibility(View.GONE);
                        long poiId = shareObj.optLong("m_poiId");
                        String onlinePath = shareObj.optString("m_sOnlineRelativePath","");
                        if (!TextUtils.isEmpty(onlinePath)){
                            // The thumbnail folder is the online path with its last character
                            // replaced by "s/", e.g. "abc/" becomes "abcs/"; the non-empty check
                            // above keeps length()-1 from going below zero.
                            String stringbase = onlinePath.substring(0,onlinePath.length()-1)+"s/";
                            Tools.setImageViewBitmap(context, holder.share_normal_img, Tools.getOnlinePicUrl(stringbase,poiId+"",false));
                        }else {
                            // Without an online path a drawable is read from the theme's typed
                            // array, which requires context to be an Activity; the TypedArray is
                            // recycled once the drawable is taken.
                            TypedArray typedArray = ThemeChangeLogic.getViewTyped((Activity) context);
                            Drawable htvBg_drawable = typedArray.getDrawable(352);
                            holder.share_normal_img.setImageDrawable(htvBg_drawable);
                            typedArray.recycle();
                        }
                    }else if (shareType.equals("msg_type_trip")){
                        String title = shareObj.optString("tripName");
                        String content = shareObj.optString("tripContent");
                        if (!TextUtils.isEmpty(title)){
                            holder.share_title.setText(title);
                        }else {
                            holder.share_title.setText(context.getString(com.login.R.string.sTrip));
                        }
                        holder.share_content.setText(TextUtils.isEmpty(content)?"":content);
                        holder.share_normal_img.setVisibility(View.VISIBLE);
                        holder.share_circle_img.setVisibility(View.GONE);
                        long photoId = shareObj.optLong("photoId");
                        String onlinePath = shareObj.optString("m_sOnlineRelativePath");
                        if (!TextUtils.isEmpty(onlinePath)){
                            String stringbase = onlinePath.substring(0,onlinePath.length()-1)+"s/";
                            // The callback's container is share_normal_img itself, so hiding it
                            // and showing it again ends with the view visible and holding the
                            // loaded bitmap; a null bitmap leaves the view unchanged.
                            bitmapUtils.display(holder.share_normal_img, Tools.getOnlinePicUrl(stringbase,photoId+"",false),new BitmapLoadCallBack<ImageView>() {
                                @Override
                                public void onLoadCompleted(ImageView container, String uri, Bitmap bitmap, BitmapDisplayConfig config, BitmapLoadFrom from) {
                                    if (bitmap != null){
                                        container.setVisibility(View.GONE);
                                        holder.share_normal_img.setVisibility(View.VISIBLE);
                                        holder.share_normal_img.setImageBitmap(bitmap);
                                    }
                                }

                                @Override
                                public void onLoadFailed(ImageView container, String uri, Drawable drawable) {
                                    // On a failed load the same themed drawable used for a missing
                                    // path is shown instead.
                                    TypedArray typedArray = ThemeChangeLogic.getViewTyped((Activity) context);
                                    Drawable htvBg_drawable = typedArray.getDrawable(221);
                                    container.setImageDrawable(htvBg_drawable);
                                    typedArray.recycle();
                                }
                            });
                        }else {
                            TypedArray typedArray = ThemeChangeLogic.getViewTyped((Activity) context);
                            Drawable htvBg_drawable = typedArray.getDrawable(221);
                            holder.share_normal_img.setImageDrawable(htvBg_drawable);
                            typedArray.recycle();
                        }
                    }else {
                        // Unknown share types: received rows swap the card for the "not supported"
                        // notice, while sent rows keep the card.
                        if (msg.getIsComing()==0) {
                            holder.share_msg.setVisibility(View.GONE);
                            holder.noFunctionView.setVisibility(View.VISIBLE);
                            holder.noFunctionTripTv.setText(com.login.R.string.sMsgNotSupport);
                        }
                    }
                    // Only sent share messages show send state, with the same 0/1/2 mapping as the
                    // other types.
                    if(msg.getIsComing() == 1){
                        switch (msg.getSendStatus()){
                            case 0:
                                holder.progressBar.setVisibility(View.VISIBLE);
                                holder.msgState.setVisibility(View.INVISIBLE);
                                break;
                            case 1:
                                holder.progressBar.setVisibility(View.INVISIBLE);
                                holder.msgState.setVisibility(View.INVISIBLE);
                                break;
                            case 2:
                                holder.progressBar.setVisibility(View.INVISIBLE);
                                holder.msgState.setVisibility(View.VISIBLE);
                                break;
                            default:
                                break;
                        }
                    }
                }catch (JSONException e){
                    e.printStackTrace();
                }
                break;
            case  "msg_type_file":
                holder.progressBar.setVisibility(View.INVISIBLE);
                holder.msgState.setVisibility(View.INVISIBLE);
                holder.fileView.setVisibility(View.VISIBLE);
                // Received file download state: "" shows the download icon in msgState, "loading"
                // fills file_progress_bar, "success" hides both, and "failure" shows the
                // exclamation icon.
                if (msg.getIsComing() == 0){
                    holder.tv_fileName.setText(msg.getFileName());
                    holder.tv_fileSize.setText(UnitConvert.getVideoSize(msg.getFileSize()));
                    if(msg.getDownloadstate()!=null){
                        switch (msg.getDownloadstate()) {
                            case "":
                                holder.msgState.setVisibility(View.VISIBLE);
                                holder.msgState.setImageResource(com.login.R.drawable.icon_downloaded);

                                break;
                            case "loading":
                                holder.msgState.setVisibility(View.INVISIBLE);

                                holder.msgState.setImageResource(R.drawable.icon_location_delete);
                                holder.file_progress_bar.setVisibility(View.VISIBLE);
                                // Progress values are divided by 1000 and truncated, e.g. loadmax
                                // 2,500,000 and loadprogress 1,250,999 become 2500 and 1250.
                                holder.file_progress_bar.setMax((int) (msg.getLoadmax()/1000));
                                holder.file_progress_bar.setProgress((int) (msg.getLoadprogress()/1000));
                                break;
                            case "success":
                                holder.msgState.setVisibility(View.INVISIBLE);
                                holder.file_progress_bar.setVisibility(View.INVISIBLE);
                                break;
                            case "failure":
                                holder.msgState.setVisibility(View.VISIBLE);
                                holder.msgState.setImageResource(R.drawable.icon_exclamation);
                                holder.file_progress_bar.setVisibility(View.GONE);
                                break;
                        }
                    }

                }else{
                    holder.tv_fileName.setText(msg.getFileName());
                    holder.tv_fileSize.setText(UnitConvert.getVideoSize(msg.getFileSize()));
                    // Sent file: sendStatus 0 shows the progress bar with the same divide-by-1000
                    // scaling, 1 hides the indicators, and 2 shows the exclamation icon that leads
                    // to a resend.
                    switch (msg.getSendStatus()) {
                        case 0:
                            holder.msgState.setVisibility(View.INVISIBLE);

                            holder.msgState.setImageResource(R.drawable.icon_location_delete);
                            holder.file_progress_bar.setVisibility(View.VISIBLE);
                            holder.file_progress_bar.setMax((int) (msg.getLoadmax()/1000));
                            holder.file_progress_bar.setProgress((int) (msg.getLoadprogress()/1000));
                            break;
                        case 1:
                            holder.msgState.setVisibility(View.INVISIBLE);
                            holder.file_progress_bar.setVisibility(View.INVISIBLE);
                            break;
                        case 2:
                            holder.msgState.setVisibility(View.VISIBLE);
                            holder.msgState.setImageResource(R.drawable.icon_exclamation);
                            holder.file_progress_bar.setVisibility(View.INVISIBLE);
                            break;
                    }
                }
                break;
            // Types not listed above: received rows show the "not supported" notice, and sent rows
            // show only the avatar and any time header.
            default:
                if (msg.getIsComing() == 0){
                    holder.noFunctionView.setVisibility(View.VISIBLE);
                    holder.noFunctionTripTv.setText(com.login.R.string.sMsgNotSupport);
                }
                break;
        }
    }

    /**
     * Hides every content section and resets both state indicators so that fillView can show
     * exactly one; the placeholder avatar and empty name set here are defaults, and fillView
     * replaces the avatar right afterwards.
     */
    private void initView(ViewHolder holder){
        holder.text_view.setVisibility(View.GONE);
        holder.translate_view.setVisibility(View.GONE);
        // noFunctionView is the only view checked for null here, and fillView touches it only for
        // received rows or unsupported content.
        if (holder.noFunctionView != null) {
            holder.noFunctionView.setVisibility(View.GONE);
        }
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
        if(DateUtils.isDayNight()){
            holder.circle_head.setImageResource(com.login.R.drawable.login_nophoto);
        }else{
            holder.circle_head.setImageResource(com.login.R.drawable.login_nophoto_night);
        }
        holder.txt_name.setText("");
    }

    /**
     * Sizes an image bubble inside a square box whose side is half the screen height when the
     * configuration is landscape and half the screen width otherwise, keeping the image's aspect
     * ratio.
     */
    private void showImageView(ImageView imageView, int imgWidth, int imgHeight){
        int windowWidth;
        int windowHeight;
        int imgViewWidth;
        int imgViewHeight;

        // isPortrait is true exactly when the orientation is landscape, and that branch takes half
        // the screen height as the box side.
        boolean isPortrait = context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE?true:false;
        if (isPortrait){// 横屏
            windowWidth = Tools.getScreenHeight(context)/2;
            windowHeight = windowWidth;
        }else {
            windowWidth = Tools.getScreenWidth(context)/2;
            windowHeight = windowWidth;
        }

        // Worked example with a 540 px box: 800×600 gives 540×405, 600×800 gives 405×540, and
        // 500×500 gives 540×540; a zero height with a positive width yields height 0, a zero width
        // with a positive height yields width 0, and 0×0 takes the square branch.
        if(imgWidth > imgHeight){
            imgViewWidth = windowWidth;
            imgViewHeight = (int) (windowWidth / (imgWidth * 1.0d) * imgHeight);
        }else if(imgWidth == imgHeight){
            imgViewWidth = windowWidth;
            imgViewHeight = windowWidth;
        }else{
            imgViewWidth = (int)(windowHeight / (imgHeight*1.0d) * imgWidth);
            imgViewHeight = windowWidth;
        }

        // The image view's parent must be a FrameLayout, since its layout params are cast to
        // FrameLayout.LayoutParams.
        FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams)imageView.getLayoutParams();
        layoutParams.width = imgViewWidth;
        layoutParams.height = imgViewHeight;
        imageView.setLayoutParams(layoutParams);
    }

    /**
     * Applies the same box sizing as showImageView to the first-frame container, whose parent must
     * be a RelativeLayout, then puts a placeholder into the frame until bitmapUtils loads the real
     * image.
     */
    private void showVideoView(RelativeLayout rl_video, ImageView imageView, int imgWidth, int imgHeight){


        int windowWidth;
        int windowHeight;
        int imgViewWidth;
        int imgViewHeight;

        boolean isPortrait = context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE?true:false;
        if (isPortrait){// 横屏
            windowWidth = Tools.getScreenHeight(context)/2;
            windowHeight = windowWidth;
        }else {
            windowWidth = Tools.getScreenWidth(context)/2;
            windowHeight = windowWidth;
        }

        if(imgWidth > imgHeight){
            imgViewWidth = windowWidth;
            imgViewHeight = (int) (windowWidth / (imgWidth * 1.0d) * imgHeight);
        }else if(imgWidth == imgHeight){
            imgViewWidth = windowWidth;
            imgViewHeight = windowWidth;
        }else{
            imgViewWidth = (int)(windowHeight / (imgHeight*1.0d) * imgWidth);
            imgViewHeight = windowWidth;
        }
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) rl_video.getLayoutParams();
        layoutParams.width = imgViewWidth;
        layoutParams.height = imgViewHeight;
        rl_video.setLayoutParams(layoutParams);

        imageView.setImageResource(com.login.R.drawable.bg);

    }

    /**
     * Appends to the end of the shared list and notifies only that position, then marks the
     * message read both on the bean and in CustomerServiceOperDb.
     */
    public void insertMsg(CustomerChatBean msg){
        msgs.add(msg);
        notifyItemInserted(msgs.size() - 1);
        msg.setIsReaded(1);
        CustomerServiceOperDb.getInstance().updateUnreadToRead(SynoriaApplication.getInstance(),msg);
    }

    /**
     * Finds the first message with the same id and puts the given object in its place, so later
     * binds read the new bean; an id not found in the list changes nothing.
     */
    public void updateMsg(CustomerChatBean msg){
        int index = -1;
        for (int i=0;i<msgs.size();i++){
            if (msgs.get(i).getId() == msg.getId()){
                index = i;
                break;
            }
        }
        if (index >= 0 && msgs.size()>index){
            msgs.set(index,msg);
            notifyItemChanged(index,Integer.valueOf(1));
        }
    }

    public void setReplyMsgListener(ReplyMsgListener replyMsgListener){
        this.replyMsgListener = replyMsgListener;
    }

    /**
     * Reply callback carrying whether the message is the user's own, its id, the sender's display
     * name and a licence value.
     */
    public interface  ReplyMsgListener{
        void reply(boolean fromMe,long id,String senderName,int licence);
    }

    /**
     * Re-runs window setup on dialogs that already exist; one that was never created is skipped.
     */
    public void initdialog(){
        if(chatMsgDialog != null){
            chatMsgDialog.initWindow();
        }
        if(shareAppDialog!=null){
            shareAppDialog.setWindow();
        }

    }

    /**
     * Looks up every sub-view once and wires its listeners to itself; each event reads the current
     * message through getPosition(), so a recycled holder always acts on the message it is showing
     * now.
     */
    class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener,View.OnLongClickListener{
        /**
         * Message code that handler answers by replacing the bubble with the "you recalled"
         * notice.
         */
        private final int RECALL = 101;
        private TextView time;
        private TextView special_text;
        private LinearLayout text_view;
        private TextView txt_msg;
        private LinearLayout translate_view;
        private TextView state_translate;
        private TextView txt_msg_translate;

        private View noFunctionView;
        private TextView noFunctionTripTv;
        private CircleImageView circle_head;
        private BubbleImageView imgView;
        private RelativeLayout voiceView;
        private ImageView img_voice;
        private TextView soundView;
        private TextView txt_name;
        private RelativeLayout rl_chat_voice;
        private RelativeLayout rl_chat_video;
        private RelativeLayout rl_first_frame;
        private BubbleImageView img_first_frame;
        private ImageView img_play_video;
        private ImageView img_fail_video;
        private MyGifView myGifView;
        private RoundProgressBar roundProgressBar;
        private FrameLayout roundProgressBarFL;
        private ImageView img_unread;
        private ImageView cancel_video;
        private TextView videoDuration;
        private TextView videoSize;
        private RelativeLayout rl_chat;
        private View progressBar;
        private ImageView msgState;
        private View share_msg;
        private ImageView share_normal_img;
        private CircleImageView share_circle_img;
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

        /**
         * Both row layouts are searched with the same ids; only time comes from com.login.R, the
         * rest from this module's R.
         */
        public ViewHolder(View itemView) {
            super(itemView);
            time = (TextView) itemView.findViewById(com.login.R.id.time);
            special_text = (TextView) itemView.findViewById(R.id.special_msg_tv);
            text_view = (LinearLayout) itemView.findViewById(R.id.text_view);
            txt_msg = (TextView) itemView.findViewById(R.id.txt_msg);
            translate_view = (LinearLayout) itemView.findViewById(R.id.translate_view);
            state_translate = (TextView) itemView.findViewById(R.id.state_translate);
            txt_msg_translate = (TextView) itemView.findViewById(R.id.txt_msg_translate);

            noFunctionView = itemView.findViewById(R.id.no_function_view);
            noFunctionTripTv = (TextView) itemView.findViewById(R.id.no_function_trip_tv);
            circle_head = (CircleImageView) itemView.findViewById(R.id.circle_head);
            imgView = (BubbleImageView) itemView.findViewById(R.id.imgView);
            voiceView = (RelativeLayout) itemView.findViewById(R.id.voiceView);
            img_voice = (ImageView) itemView.findViewById(R.id.img_voice);
            soundView = (TextView) itemView.findViewById(R.id.soundView);
            txt_name = (TextView) itemView.findViewById(R.id.txt_name);
            rl_chat_voice = (RelativeLayout) itemView.findViewById(R.id.rl_chat_voice);
            rl_chat_video = (RelativeLayout) itemView.findViewById(R.id.rl_chat_video);
            rl_first_frame = (RelativeLayout) itemView.findViewById(R.id.rl_first_frame);
            img_first_frame = (BubbleImageView) itemView.findViewById(R.id.img_first_frame);
            img_play_video = (ImageView) itemView.findViewById(R.id.img_play_video);
            img_fail_video = (ImageView) itemView.findViewById(R.id.img_fail_video);
            myGifView = (MyGifView) itemView.findViewById(R.id.my_gif_view);
            roundProgressBar = (RoundProgressBar) itemView.findViewById(R.id.roundProgressBar);
            roundProgressBarFL = (FrameLayout) itemView.findViewById(R.id.roundProgressBarFL);
            img_unread = (ImageView) itemView.findViewById(R.id.img_unread);
            cancel_video = (ImageView) itemView.findViewById(R.id.cancel_video);
            videoDuration = (TextView) itemView.findViewById(R.id.videoDuration);
            videoSize = (TextView) itemView.findViewById(R.id.videoSize);
            rl_chat = (RelativeLayout) itemView.findViewById(R.id.rl_chat);
            progressBar = itemView.findViewById(R.id.progress_bar);
            msgState = (ImageView) itemView.findViewById(R.id.msg_state);
            share_msg = itemView.findViewById(R.id.share_msg);
            share_normal_img = (ImageView) itemView.findViewById(R.id.share_normal_img);
            share_circle_img = (CircleImageView) itemView.findViewById(R.id.share_circle_img);
            share_title = (TextView) itemView.findViewById(R.id.share_title);
            share_content = (TextView) itemView.findViewById(R.id.share_content);
            real_time_loc_start = (LinearLayout) itemView.findViewById(R.id.real_time_loc_start);
            tv_fileName = (TextView) itemView.findViewById(R.id.fileName);
            tv_fileSize = (TextView) itemView.findViewById(R.id.fileSize);
            fileView = itemView.findViewById(R.id.file_layout);
            file_progress_bar = (ProgressBar) itemView.findViewById(R.id.file_progress_bar);
            share_app_view = (RelativeLayout) itemView.findViewById(R.id.share_app_view);
            app_icon = (SimpleDraweeView) itemView.findViewById(R.id.app_icon);
            app_name = (TextView) itemView.findViewById(R.id.app_name);

            clicklistener();
        }

        /**
         * text_view gets both tap and long-press handling, and txt_msg inside it has its own touch
         * listener below that opens the same menu.
         */
        private void clicklistener(){
            share_app_view.setOnClickListener(this);
            fileView.setOnClickListener(this);
            msgState.setOnClickListener(this);
            share_msg.setOnClickListener(this);
            text_view.setOnLongClickListener(this);
            circle_head.setOnClickListener(this);
            text_view.setOnClickListener(this);
            imgView.setOnClickListener(this);
            img_first_frame.setOnClickListener(this);
            img_play_video.setOnClickListener(this);
            img_fail_video.setOnClickListener(this);
            cancel_video.setOnClickListener(this);
            real_time_loc_start.setOnClickListener(this);
            voiceView.setOnClickListener(this);
            // Opens the message menu after a 500 ms press that stays within 15 px
            txt_msg.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    // upReturn is reset to false on every ACTION_DOWN, so the release is reported
                    // as unhandled and the TextView still processes it.
                    if(event.getAction()==MotionEvent.ACTION_UP){
                        canLongClick =false;
                        Debuglog.i("ontounch", "txt_msg=up");
                        return upReturn;
                    }
                    else if(event.getAction()==MotionEvent.ACTION_DOWN){
                        canLongClick =true;
                        startx = event.getX();
                        starty = event.getY();
                        downTime = System.currentTimeMillis();
                        Debuglog.i("ontounch","txt_msg=down");
                        upReturn = false;
                    }
                    else if(event.getAction()==MotionEvent.ACTION_MOVE){
                        // The hold test runs only when a move event arrives: a press that drifts
                        // 10 px and is still down after 600 ms opens the menu, while one that
                        // drifts 20 px gives up on the long press.
                        if(canLongClick){
                            endx = event.getX();
                            endy = event.getY();
                            float distancex = Math.abs(endx - startx);
                            float distancey = Math.abs(endy - starty);
                            if (distancex > 15 || distancey > 15){
                                canLongClick = false;
                            }
                            if(canLongClick&& (System.currentTimeMillis()-downTime)>500){
                                // Returning true consumes this move event, and clearing
                                // canLongClick keeps the menu from opening twice during one press.
                                showChatDialog(itemView,getPosition());
                                canLongClick =false;
                                return true;
                            }
                        }
                    }
                    else if(event.getAction()==MotionEvent.ACTION_CANCEL){
                        canLongClick=false;
                    }
                    return false;
                }
            });

        }

        /**
         * Handles RECALL by showing the recall notice in place of the bubble; any other message
         * code is ignored.
         */
        private Handler handler = new Handler(){

            @Override
            public void handleMessage(Message msg) {
                if(msg.what == RECALL){
                    special_text.setVisibility(View.VISIBLE);
                    special_text.setText(com.login.R.string.sChatYouRecall);
                    rl_chat.setVisibility(View.GONE);
                }
            }
        };

        /**
         * Touch state for the manual long press on txt_msg: canLongClick stays true from
         * ACTION_DOWN until the finger moves more than 15 px, lifts, is cancelled, or the menu
         * opens.
         */
        private boolean canLongClick = false;
        private float startx = 0;
        private float starty = 0;
        private float endx = 0;
        private float endy = 0;
        private long downTime = 0;
        private boolean upReturn = false;

        @Override
        public void onClick(View v) {
            // The message is looked up from the holder's current position at tap time.
            final CustomerChatBean msg = msgs.get(getPosition());

            int id = v.getId();
            if (id == R.id.voiceView){
                // Playback goes through ChatPlayVoiceUtils, which receives the whole list and the
                // tapped position.
                new ChatPlayVoiceUtils(msgs, recyclerView, getPosition(), context, 0).onClick();
            }else if (id == R.id.share_app_view){

            }else if (id == R.id.msg_state){
                // The state icon routes by direction: sent messages are resent by
                // sendViewStateClick, received ones go to acceptViewStateClick.
                if (msg.getIsComing() == 0){
                    acceptViewStateClick(msg);
                }else {
                    sendViewStateClick(msg);
                }
            }else if (id == R.id.circle_head){
                //点到别人的头像
            }else if (id == R.id.text_view){
                // In navigation mode the text as shown in txt_msg is spoken; otherwise the raw
                // body opens full screen in ShowChatTextActivity.
                if(isFromNavi){
                    SynoriaApplication.m_topWnd.JavaSpeak(txt_msg.getText().toString(), 0);
                }else {
                    Intent intent = new Intent(context, ShowChatTextActivity.class);
                    intent.putExtra("text", msg.getMsgBody());
                    context.startActivity(intent);
                }
            }else if (id == R.id.imgView){
                //图片
                openPhoto();

            }else if (id == R.id.img_first_frame){
                // Tapping the first frame and tapping the play icon both open the gallery at this
                // video.
                playVideo();
            }else if (id == R.id.img_play_video){
                playVideo();
                //视频
            }else if (id == R.id.cancel_video){
                //取消发送视频
                img_play_video.setVisibility(View.GONE);
                // Only the views change here; the message's sendStatus stays as it was, so the
                // next bind redraws the row from the bean.
                img_fail_video.setVisibility(View.VISIBLE);
                roundProgressBarFL.setVisibility(View.GONE);
                cancel_video.setVisibility(View.GONE);
            }else if (id == R.id.file_layout){

            }else if (id == R.id.share_msg){

            }else if (id == R.id.real_time_loc_start){

                if (msg.getIsComing() == 0){

                }else {

                }

            }
        }

        /**
         * Collects every image and video message, in list order, as PhotoInfo entries for
         * ImgPreviewActivity, each tagged with its message id so the caller can find the tapped
         * one; a null list gives an empty result.
         */
        private List<PhotoInfo> getMsgPhotos(List<CustomerChatBean> msgs){
            List<PhotoInfo> photoInfos = new ArrayList<>();
            if (msgs == null){
                return photoInfos;
            }
            for (int i=0;i<msgs.size();i++){
                CustomerChatBean msg = msgs.get(i);
                if (msg.getType().equals("msg_type_img")){
                    PhotoInfo photoInfo = new PhotoInfo();
                    String sNativePath = msg.getFileNativePath();
                    if (!TextUtils.isEmpty(sNativePath)){
                        if (sNativePath.contains("http://")){
                            photoInfo.setbLocal(false);
                        }else {
                            photoInfo.setbLocal(true);
                        }
                        photoInfo.setUrl(msg.getFileNativePath());
                    }else {
                        photoInfo.setFullPhotoUrl(msg.getOriginalFileUrl());
                        photoInfo.setFullPhotoSize(msg.getOriginalFileSize());
                        photoInfo.setUrl(msg.getFileUrl());
                    }
                    photoInfo.setMsgId(msg.getId());
                    photoInfos.add(photoInfo);
                }
                if (msg.getType().equals("msg_type_video")){
                    PhotoInfo photoInfo = new PhotoInfo();
                    String sNativePath = msg.getFileNativePath();
                    String sThumbNativePath = msg.getFileThumbNativePath();
                    // A video uses local paths only when both the video path and its thumbnail
                    // path are set; otherwise both come from the remote URLs.
                    if (!TextUtils.isEmpty(sNativePath) && !TextUtils.isEmpty(sThumbNativePath)){
                        if (sNativePath.contains("http://")){
                            photoInfo.setbLocal(false);
                        }else {
                            photoInfo.setbLocal(true);
                        }
                        photoInfo.setUrl(sThumbNativePath);
                        photoInfo.setVideoUrl(sNativePath);
                    }else {
                        photoInfo.setUrl(msg.getFileThumbUrl());
                        photoInfo.setVideoUrl(msg.getFileUrl());
                    }
                    photoInfo.setMsgId(msg.getId());
                    photoInfos.add(photoInfo);
                }

            }
            return photoInfos;
        }

        /**
         * Opens ImgPreviewActivity on the list from getMsgPhotos, positioned at this message: for
         * messages [text, image A, video B, image C], tapping B gives the list [A, B, C] and
         * clickPos 1, and a message not in the list falls back to 0.
         */
        private void playVideo(){
            String videoPath = "";
            CustomerChatBean msg = msgs.get(getPosition());
            if (msg.getIsComing() == 0){
                try {
                    JSONObject msgObj = new JSONObject(msg.getMsgBody());
                    videoPath = msgObj.getString("videoUrl");
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }else {
                videoPath = msg.getFileNativePath();
            }

            List<PhotoInfo> linePictures = getMsgPhotos(msgs);
            int clickPos = 0;
            for(int i=0;i<linePictures.size();i++){
                if (linePictures.get(i).getMsgId() == msg.getId()){
                    clickPos = i;
                    break;
                }
            }
            Intent intent = new Intent();
            intent.putExtra("clickPos",clickPos);
            intent.putExtra("autoPlay",true);
            // The list crosses into the activity as a Serializable extra, so PhotoInfo has to be
            // serializable.
            intent.putExtra("linePictures",(Serializable) linePictures);
            intent.setClass(context, ImgPreviewActivity.class);
            context.startActivity(intent);
        }

        /**
         * Same gallery launch as playVideo, positioned at the tapped image, with autoPlay also
         * set.
         */
        private void openPhoto(){
            String openPath = "";
            CustomerChatBean msg = msgs.get(getPosition());
            if (msg.getIsComing() == 0){
                try {
                    JSONObject msgObj = new JSONObject(msg.getMsgBody());
                    openPath = msgObj.getString("imgUrl");
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }else {
                openPath = msg.getFileNativePath();
            }
            List<PhotoInfo> linePictures = getMsgPhotos(msgs);
            Intent intent = new Intent();
            int clickPos = 0;
            for(int i=0;i<linePictures.size();i++){
                if (linePictures.get(i).getMsgId() == msg.getId()){
                    clickPos = i;
                    break;
                }
            }
            intent.putExtra("clickPos",clickPos);
            intent.putExtra("autoPlay",true);
            intent.putExtra("linePictures",(Serializable) linePictures);
            intent.setClass(context, ImgPreviewActivity.class);
            context.startActivity(intent);
        }

        /**
         * A long press on text_view opens the menu for this row and consumes the event, so no tap
         * follows it.
         */
        @Override
        public boolean onLongClick(View v) {
            showChatDialog(v,getPosition());
            return true;
        }

        /**
         * Builds a new CustomChatMsgDialog for the message on each call, replacing the adapter's
         * chatMsgDialog field; translation views are found inside v and updated in place, without
         * a rebind.
         */
        private void showChatDialog(final View v,final int position){
            final CustomerChatBean msg = msgs.get(position);
            chatMsgDialog = new CustomChatMsgDialog(context, msg);
            chatMsgDialog.setOnDialogClickListener(new CustomChatMsgDialog.OnDialogClickListener() {
                @Override
                public void onDialogClick(int id) {
                    if (id == R.id.reply){

                    }else if (id == R.id.forward_view){

                    }else if (id == R.id.translate_view){
                        // Hiding only clears the visibility flag and saves it; the stored
                        // translated text is kept, so showing it again needs no new request.
                        if(msg.isTranslateVisble()){
                            v.findViewById(R.id.translate_view).setVisibility(View.GONE);

                            msg.setTranslateVisble(false);
                            CustomerServiceOperDb.getInstance().updateMsg(context, msg);
                            msgs.set(position, msg);
                        }else{
                            // The strip is shown at once, so either the status label or the cached
                            // text appears inside it.
                            v.findViewById(R.id.translate_view).setVisibility(View.VISIBLE);
                            TextView state_translate = (TextView) v.findViewById(R.id.state_translate);
                            // With no cached text the status label shows and YouDaoTranslate is
                            // asked with source "自动"; the target is picked by exact locale string,
                            // where "en", "zh_CN" and "fr_FR" have their own labels and any other
                            // locale, such as "en_US", keeps "自动".
                            if(TextUtils.isEmpty(msg.getTranslatedText())){
                                state_translate.setVisibility(View.VISIBLE);

                                Locale locale = Tools.getAppLocale();
                                String targetlang = "自动";
                                if(locale.toString().equals("en")){
                                    targetlang = "英文";
                                }
                                if(locale.toString().equals("zh_CN")){
                                    targetlang = "中文";
                                }
                                if(locale.toString().equals("fr_FR")){
                                    targetlang = "法文";
                                }
                                YouDaoTranslate.translate(msg.getMsgBody(), "自动", targetlang, new YouDaoTranslateListener() {
                                    @Override
                                    public void translateSuccess(String translated) {
                                        LinearLayout translateView = (LinearLayout) v.findViewById(R.id.translate_view);
                                        translateView.setVisibility(View.VISIBLE);
                                        TextView txt_msg_translate = (TextView) v.findViewById(R.id.txt_msg_translate);
                                        TextView state_translate = (TextView) v.findViewById(R.id.state_translate);
                                        // A non-null result is cached on the message, marked
                                        // visible and saved, so later binds restore it through
                                        // fillView; a null result is handled like a failure.
                                        if(translated!=null){
                                            txt_msg_translate.setVisibility(View.VISIBLE);
                                            state_translate.setVisibility(View.GONE);
                                            txt_msg_translate.setText(translated);
                                            msg.setTranslatedText(translated);
                                            msg.setTranslateVisble(true);
                                            CustomerServiceOperDb.getInstance().updateMsg(context, msg);

                                        }else{
                                            translateView.setVisibility(View.GONE);
                                            state_translate.setVisibility(View.GONE);
                                            Tools.showToast(com.login.R.string.sTranslateFail);
                                        }

                                    }

                                    @Override
                                    public void translateFailure() {
                                        // On failure the strip and status label are hidden again
                                        // and the translate-failed toast is shown; nothing is
                                        // saved.
                                        v.findViewById(R.id.translate_view).setVisibility(View.GONE);
                                        v.findViewById(R.id.state_translate).setVisibility(View.GONE);
                                        Tools.showToast(com.login.R.string.sTranslateFail);
                                    }
                                });
                            }else{

                                // A cached translation is shown immediately, and only the
                                // visibility flag changes and is saved.
                                TextView txt_msg_translate = (TextView) v.findViewById(R.id.txt_msg_translate);
                                txt_msg_translate.setVisibility(View.VISIBLE);
                                state_translate.setVisibility(View.GONE);
                                txt_msg_translate.setText(msg.getTranslatedText());
                                msg.setTranslateVisble(true);
                                CustomerServiceOperDb.getInstance().updateMsg(context, msg);
                            }
                        }
                        // The menu closes right after the request starts; the result arrives later
                        // through the listener and updates the views found inside v.
                        chatMsgDialog.dismiss();
                    }else if (id == R.id.save_view){

                        chatMsgDialog.dismiss();
                    }else if (id == R.id.recall_view){

                        chatMsgDialog.dismiss();
                    }else if (id == R.id.copy_view){
                        // Copies the raw body rather than the displayed spans, vibrates for 100 ms
                        // and confirms with a toast.
                        ClipboardManager cmb = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
                        cmb.setText(msg.getMsgBody());
                        Vibrator vibrator = (Vibrator)context.getSystemService(Context.VIBRATOR_SERVICE);
                        vibrator.vibrate(100);
                        Tools.showToast(com.login.R.string.sCopySuccess);
                        chatMsgDialog.dismiss();
                    }else if (id == R.id.del_view){
                        // Deletes the row from the database, removes that same object from the
                        // list, and redraws every row, which also recomputes the time headers on
                        // either side of the gap.
                        CustomerServiceOperDb.getInstance().deleteMsg(context, msg);
                        msgs.remove(msg);
                        notifyDataSetChanged();
                        chatMsgDialog.dismiss();
                    }else if (id == R.id.delete_all_view){
                        // Delete-all asks for confirmation, and only Yes clears the database and
                        // the list; the message menu is dismissed at once, whatever the answer.
                        new AlertDialog.Builder(context).setMessage(context.getString(com.login.R.string.sConfirmToDelete)).setPositiveButton(context.getString(com.login.R.string.sYes), new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                CustomerServiceOperDb.getInstance().deleteMsgs(context);
                                msgs.clear();
                                notifyDataSetChanged();
                                dialog.dismiss();
                            }
                        }).setNegativeButton(context.getString(com.login.R.string.sNo), new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                dialog.dismiss();
                            }
                        }).create().show();
                        chatMsgDialog.dismiss();
                    }else if (id == com.login.R.id.cancel_view){
                        chatMsgDialog.dismiss();
                    }
                }
            });
            chatMsgDialog.show();
        }

        private void acceptViewStateClick(CustomerChatBean msg){
            switch (msg.getType()){
                case "msg_type_text":

                    break;
                case "msg_type_voice":

                    break;
            }
        }

        /**
         * Resends through MessageLogic with the application context, choosing the method by
         * message type; types without a case do nothing.
         */
        private void sendViewStateClick(CustomerChatBean msg){
            switch (msg.getType()){
                case "msg_type_text":
                    MessageLogic.getInstance().reSendTextMsg(SynoriaApplication.getInstance(),msg);
                    break;
                case "msg_type_voice":
                    MessageLogic.getInstance().reSendVoiceMsg(SynoriaApplication.getInstance(),msg);
                    break;
                case "msg_type_img":
                    MessageLogic.getInstance().reSendImageMsg(SynoriaApplication.getInstance(),msg);
                    break;
                case "msg_type_video":
                    MessageLogic.getInstance().reSendVideoMsg(SynoriaApplication.getInstance(),msg);
                    break;
                case "msg_type_share_poi":
                    MessageLogic.getInstance().reSendSharePoiMsg(SynoriaApplication.getInstance(),msg);
                    break;
                case "msg_type_file":
                    MessageLogic.getInstance().reSendFileMsg(SynoriaApplication.getInstance(), msg);
                    break;
            }
        }
    }

    /**
     * Closes the dialog on the back key but still returns false, so the key event is reported as
     * unhandled.
     */
    public class DialogOnKeyListener implements DialogInterface.OnKeyListener{
        @Override
        public boolean onKey(DialogInterface dialog, int keyCode,
                             KeyEvent event) {
            if(keyCode == KeyEvent.KEYCODE_BACK){
                dialog.dismiss();
            }
            return false;
        }

    }

}
