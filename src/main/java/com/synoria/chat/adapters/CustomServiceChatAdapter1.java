/*
 * Binds customer-service chat records to ListView rows, using a sent-message layout when a
 * record's isComing value is 1 and a received-message layout for any other value. For each row,
 * fillView resets every content area through initView, decides whether to show a timestamp from
 * the previous record's sort time, then switches on the record's type string. That switch draws
 * text with expression spans, gif stickers and saved translations, or images, voice clips, videos,
 * files or shared cards, together with send or download status. Each row's ViewHolder is its click
 * and long-click listener and uses the row index stored at bind time to open previews, resend
 * outgoing messages, read text aloud or open a copy, translate and delete menu. The record list is
 * held by reference and read by the adapter, every holder and each voice listener; insertMsg,
 * updateMsg, setData and both delete actions call notifyDataSetChanged after changing it.
 */
package com.synoria.chat.adapters;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Vibrator;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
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
import com.amazonaws.mobileconnectors.s3.transferutility.TransferUtility;
import com.common.utils.youdao.YouDaoTranslate;
import com.common.utils.youdao.YouDaoTranslateListener;
import com.dravifen.db.CustomerServiceOperDb;
import com.dravifen.logic.MessageLogic;
import com.dravifen.tablebean.CustomerChatBean;
import com.synoria.chat.activitys.ShowChatTextActivity;
import com.synoria.chat.activitys.ShowGifViewActivity;
import com.synoria.chat.utils.ChatUtils;
import com.synoria.chat.utils.ChatVoicePlayClickListener;
import com.synoria.chat.utils.TextAutoLinkUtils;
import com.synoria.chat.views.BubbleImageView;
import com.synoria.chat.views.ChatPullToRefreshListView;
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
import com.facebook.drawee.view.SimpleDraweeView;
import com.lidroid.xutils.BitmapUtils;
import com.lidroid.xutils.bitmap.BitmapDisplayConfig;
import com.lidroid.xutils.bitmap.callback.BitmapLoadCallBack;
import com.lidroid.xutils.bitmap.callback.BitmapLoadFrom;
import com.login.R;

import java.io.Serializable;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The transferUtility field is assigned only in initTransferUtilityComplete, the callback
 * inherited from BaseAdapterWithTransferUtility, and stays null until that callback runs.
 */
public class CustomServiceChatAdapter1 extends BaseAdapterWithTransferUtility {
	ChatPullToRefreshListView pullChatlistView;
	private Context context;
	private BitmapUtils bitmapUtils;
	private BitmapUtils circleBitmapUtils;
    /**
     * Set once by the caller at construction. In ViewHolder.onClick it makes a tap on a text
     * bubble speak the shown text instead of opening ShowChatTextActivity.
     */
    private boolean isFromNavi;
	private ShareAppDialog dialog;
    /**
     * One field shared by all rows. Each showChatDialog call replaces it with a new dialog, and
     * the menu callbacks dismiss whatever dialog the field holds when they run.
     */
    private CustomChatMsgDialog chatMsgDialog;
	/**
	 * The caller's list, kept by reference and changed in place by add, set, remove and clear, so
	 * the caller sees those changes too. getCount treats null as empty, but every other method
	 * calls data.get directly.
	 */
	private List<CustomerChatBean> data;
	/**
	 * getViewTypeCount returns this, and ListView keeps one recycle pool per type. It must
	 * therefore be at least the number of values getItemViewType can return, which here are 0 and
	 * 1.
	 */
	private final int TYPE_COUNT = 2;// 聊天list所有item的种类,有发送消息的，接收消息的，
	// 也有时间的（这个不算是一种类型，因为点击对它没用影响）
	private final int ITEM_TYPE_ACCEPT_CHAT = 0;// 接收到的消息
	private final int ITEM_TYPE_SEND_CHAT = 1;// 发出的消息
	/**
	 * Overwritten from the parent on every getView call and passed into each new
	 * ChatVoicePlayClickListener; it is null until the first row is requested.
	 */
	private ListView listView;
	private Map<String, TransferObserver> observerMap;
	private List<PhotoInfo> onLinePhoto;
    private TransferUtility transferUtility;
	
	/**
	 * The list is stored as given, not copied. Both BitmapUtils loaders cache under the same
	 * Tools.getPhotoPath folder and differ only in the placeholder they show while loading and on
	 * failure: bitmapUtils shows R.drawable.bg, circleBitmapUtils shows the no-photo avatar.
	 */
	public CustomServiceChatAdapter1(Context context,
                                     List<CustomerChatBean> data, boolean isFromNavi, ChatPullToRefreshListView pullChatlistView) {
        this.pullChatlistView = pullChatlistView;
		this.context = context;
		this.observerMap = new HashMap<>();
		this.data = data;
		this.isFromNavi = isFromNavi;
		intTransferUtility();
        // bitmapUtils is the loader fillView uses for message images, thumbnails, video first
        // frames and shared-user avatars.
        bitmapUtils = new BitmapUtils(context, Tools.getPhotoPath(context));
        bitmapUtils.configDefaultLoadingImage(R.drawable.bg);
        bitmapUtils.configDefaultLoadFailedImage(R.drawable.bg);
        circleBitmapUtils = new BitmapUtils(context, Tools.getPhotoPath(context));
        circleBitmapUtils.configDefaultLoadingImage(R.drawable.login_nophoto);
        circleBitmapUtils.configDefaultLoadFailedImage(R.drawable.login_nophoto);
        onLinePhoto = new ArrayList<>();
	}

    /**
     * Only stores the reference delivered by the base class.
     */
    @Override
    public void initTransferUtilityComplete(TransferUtility transferUtility){
        this.transferUtility = transferUtility;
    }
	
	@Override
	public int getCount() {
		// Null-safe, so a missing list shows an empty chat instead of throwing.
		return data == null ? 0 : data.size();
	}

	@Override
	public Object getItem(int position) {
		// Requires a non-null list and a position below getCount().
		return data.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The position doubles as the id, so ids shift whenever a record is inserted or removed
		// before it.
		return position;
	}

	@Override
	public int getItemViewType(int position) {
        // Only isComing 1 counts as outgoing; 0 and every other value fall to the received type.
        // For example, isComing 1 maps to type 1 and the ease_row_sent_message layout, while
        // isComing 2 would be drawn as received.
        switch (data.get(position).getIsComing()){
            case 1:
                return ITEM_TYPE_SEND_CHAT;
            default:
                return ITEM_TYPE_ACCEPT_CHAT;
        }
	}

	@Override
	public int getViewTypeCount() {
		return TYPE_COUNT;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// The parent is cast to ListView, so this adapter must back a ListView or one of its
		// subclasses; any other AdapterView makes this cast throw ClassCastException.
		listView = (ListView) parent;
		switch (getItemViewType(position)) {
		case ITEM_TYPE_ACCEPT_CHAT:
			return createAcceptItemView(convertView, position);
		case ITEM_TYPE_SEND_CHAT:
			return createSendItemView(convertView, position);
		}
		// Reached only if getItemViewType returned a value outside the two cases, which the
		// current mapping never does; the view passed in is then returned untouched.
		return convertView;
	}

    /**
     * Builds or reuses a received-message row. A convertView is reused only when its tag is a
     * ViewHolder; otherwise the received layout is inflated and a new ViewHolder looks up its
     * child views. Either way, fillView then draws the record at position.
     */
    private View createAcceptItemView(View convertView, int position) {
        ViewHolder holder;
        if (null != convertView && null != convertView.getTag()) {
            holder = (ViewHolder) convertView.getTag();
            // Hides each content block so a reused row keeps nothing from its previous message.
            // initView, called first in fillView, repeats this reset and also clears the name and
            // the no-function view.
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
            holder.fileView.setVisibility(View.GONE);
            holder.share_app_view.setVisibility(View.GONE);
        } else {
            // Inflated with a null root, so the layout_ attributes on the XML root are not applied
            // from a parent.
            convertView = LayoutInflater.from(context).inflate(com.synoria.worldlist.R.layout.ease_row_received_message, null);
            holder = new ViewHolder(convertView);
        }
        fillView(holder, position);
        return convertView;
    }

    /**
     * Same reuse-or-inflate steps as createAcceptItemView but with the sent-message layout; both
     * rely on ListView handing back only convertViews of the matching view type.
     */
    private View createSendItemView(View convertView, int position) {
        ViewHolder holder;
        if (null != convertView && null != convertView.getTag()) {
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
            holder.fileView.setVisibility(View.GONE);
            holder.share_app_view.setVisibility(View.GONE);
        } else {
            convertView = LayoutInflater.from(context).inflate(com.synoria.worldlist.R.layout.ease_row_sent_message, null);
            holder = new ViewHolder(convertView);
        }
        fillView(holder, position);
        return convertView;
    }

    /**
     * Row index of the record most recently passed to fillView, shared across all rows. fillView
     * writes it just before calling clicklistener, which copies it into a new
     * ChatVoicePlayClickListener. Read at any later time, it gives the last bound row, not a
     * particular one.
     */
    private int chatPosition;
    /**
     * Replaced on every bind, so the field holds only the listener built for the last bound row;
     * each voiceView keeps its own listener.
     */
    private ChatVoicePlayClickListener chatVoicePlayClickListener;
    /**
     * Draws one record into a holder in a fixed order: reset all areas, rewire listeners for this
     * position, set avatar and timestamp, then fill the type-specific area. The later steps only
     * make views visible or set their content, so without the reset a reused row would keep views
     * from its previous message.
     */
    public void fillView(ViewHolder holder, int position) {
        initView(holder);
        // Must be set before clicklistener below, which reads it to build this row's voice
        // listener.
        this.chatPosition = position;
        // Re-registers every listener on each bind. Setting a listener replaces the previous one,
        // so only handlers for the current record remain.
        holder.clicklistener();

        // A null record at position makes the getIsComing call below throw NullPointerException.
        CustomerChatBean bean = data.get(position);
        holder.rl_chat.setVisibility(View.VISIBLE);
        holder.special_text.setVisibility(View.GONE);
        holder.circle_head.setVisibility(View.VISIBLE);
        // The click, long-click and touch handlers fetch their record through pos, so it must
        // match position for them to act on the right message.
        holder.pos = position;

        // isComing 0 gets the service avatar and any other value gets the no-photo avatar,
        // replacing the day or night avatar initView just set.
        if (bean.getIsComing() == 0)
            holder.circle_head.setImageResource(R.drawable.scallcentergroup1);
        else
            holder.circle_head.setImageResource(R.drawable.login_nophoto);

        // Decides the timestamp header. The first row always shows it. A later row shows it only
        // when DateUtils.isShowTimeView returns true for the previous and current sortTime, and a
        // null previous record hides it. Only the immediate predecessor is compared, not the last
        // row that actually displayed a time.
        if (position > 0) {
            if (null != data.get(position - 1)) {
                long preSortTime = data.get(position - 1).getSortTime();
                long currentTime = bean.getSortTime();
                if (DateUtils.isShowTimeView(preSortTime, currentTime)) {
                    holder.time.setVisibility(View.VISIBLE);
                    // sortTime is divided by 1000 before formatting, so a sortTime of 90000
                    // reaches getChatShowTimeStr as 90. The header always shows the current
                    // record's time.
                    holder.time.setText(Tools.getChatShowTimeStr(context, bean.getSortTime() / 1000));
                } else {
                    holder.time.setVisibility(View.GONE);
                }
            } else {
                holder.time.setVisibility(View.GONE);
            }
        } else {
            holder.time.setVisibility(View.VISIBLE);
            holder.time.setText(Tools.getChatShowTimeStr(context, bean.getSortTime() / 1000));
        }

        // Switches on the type string. A null type makes the string switch throw
        // NullPointerException, and an unrecognised type goes to default.
        switch (bean.getType()) {
            case "msg_type_file":
                // Each case first sets progressBar and msgState itself, then adjusts them from the
                // download or send status.
                holder.progressBar.setVisibility(View.INVISIBLE);
                holder.msgState.setVisibility(View.INVISIBLE);
                holder.fileView.setVisibility(View.VISIBLE);
                holder.fileName.setText(bean.getFileName());
                holder.fileSize.setText(UnitConvert.getVideoSize(bean.getFileSize()));
                // Received files are driven by the downloadstate string and sent files by the
                // numeric sendStatus; the two are never combined in one row.
                if (bean.getIsComing() == 0) {
                    // Leaves the case with only name and size shown, because a string switch on
                    // null would throw NullPointerException.
                    if (null == bean.getDownloadstate())
                        break;
                    switch (bean.getDownloadstate()) {
                        // An empty state shows msgState with the icon_downloaded image. Any value
                        // other than the four listed leaves the views as reset.
                        case "":
                            holder.msgState.setVisibility(View.VISIBLE);
                            holder.msgState.setImageResource(R.drawable.icon_downloaded);
                            break;
                        case "loading":
                            holder.msgState.setVisibility(View.INVISIBLE);
                            holder.msgState.setImageResource(com.synoria.worldlist.R.drawable.icon_location_delete);
                            holder.file_progress_bar.setVisibility(View.VISIBLE);
                            // Max and progress are both divided by 1000 before the int cast, so
                            // the bar keeps the same ratio at a coarser scale. For example, a
                            // loadmax of 5000000 with a loadprogress of 2500000 becomes 5000 and
                            // 2500, half full. Values under 1000 round down to 0.
                            holder.file_progress_bar.setMax((int) (bean.getLoadmax() / 1000L));
                            holder.file_progress_bar.setProgress((int) (bean.getLoadprogress() / 1000L));
                            break;
                        case "success":
                            holder.msgState.setVisibility(View.INVISIBLE);
                            holder.file_progress_bar.setVisibility(View.INVISIBLE);
                            break;
                        case "failure":
                            holder.msgState.setVisibility(View.VISIBLE);
                            holder.msgState.setImageResource(com.synoria.worldlist.R.drawable.icon_exclamation);
                            holder.file_progress_bar.setVisibility(View.GONE);
                            break;
                    }
                } else {
                    // Sent status: 0 shows the file progress bar, 1 hides status and bar, and 2
                    // shows the exclamation icon on msgState, whose tap resends the file through
                    // sendViewStateClick. Other values leave the reset state.
                    switch (bean.getSendStatus()) {
                        case 0:
                            holder.msgState.setVisibility(View.INVISIBLE);
                            holder.msgState.setImageResource(com.synoria.worldlist.R.drawable.icon_location_delete);
                            holder.file_progress_bar.setVisibility(View.VISIBLE);
                            holder.file_progress_bar.setMax((int) (bean.getLoadmax() / 1000L));
                            holder.file_progress_bar.setProgress((int) (bean.getLoadprogress() / 1000L));
                            break;
                        case 1:
                            holder.msgState.setVisibility(View.INVISIBLE);
                            holder.file_progress_bar.setVisibility(View.INVISIBLE);
                            break;
                        case 2:
                            holder.msgState.setVisibility(View.VISIBLE);
                            holder.msgState.setImageResource(com.synoria.worldlist.R.drawable.icon_exclamation);
                            holder.file_progress_bar.setVisibility(View.INVISIBLE);
                            break;
                    }
                }
                break;
            // Text records take one of two paths: a gif sticker when the body contains the sticker
            // prefix, otherwise spanned text with links and an optional translation below it.
            case "msg_type_text":
                holder.progressBar.setVisibility(View.INVISIBLE);
                holder.msgState.setVisibility(View.INVISIBLE);
                holder.text_view.setVisibility(View.VISIBLE);

                String msg = bean.getMsgBody();
                // A body containing "[/g" anywhere is shown only as a gif, and no other text from
                // that body is displayed.
                if ((null != msg) && msg.contains("[/g")) {
                    holder.myGifView.setVisibility(View.VISIBLE);
                    holder.text_view.setVisibility(View.GONE);
                    try {
                        // the gif name between the prefix and "]" is looked up as a raw resource field
                        int gifStart = msg.indexOf("[/g") + 2;
                        // indexOf gives the position of "[", so adding 2 starts the name at the
                        // "g", and the name ends at the next "]". For "[/g12]" the field looked up
                        // is "g12". A missing "]" makes substring throw, and a name with no
                        // matching R.raw field throws NoSuchFieldException. Both are caught below,
                        // leaving the gif view visible without a new resource.
                        Field field = com.synoria.worldlist.R.raw.class.getDeclaredField(msg.substring(gifStart, msg.indexOf("]", gifStart)));
                        // The field is static, so get takes null; its value is turned into a
                        // string and parsed back into the int resource id.
                        final int resId = Integer.parseInt(field.get(null).toString());
                        holder.myGifView.setMovieResource(resId);
                        // resId is final so the click handler can pass it to ShowGifViewActivity
                        // under the "resId" extra.
                        holder.myGifView.setOnClickListener(new View.OnClickListener() {

                            @Override
                            public void onClick(View v) {
                                Intent i = new Intent(context, ShowGifViewActivity.class);
                                i.putExtra("resId", resId);
                                context.startActivity(i);
                            }
                        });
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else {
                    // With a null body the text bubble stays visible, but its text is not set in
                    // this pass.
                    if (null != bean.getMsgBody()) {
                        // The spanned body is built from the raw text with a 0.5f argument and set
                        // on txt_msg before the TextView's text is read back as Spannable below.
                        final SpannableString spannableString = NewExpressionUtil.getText(context, bean.getMsgBody(), 0.5f);
                        holder.txt_msg.setText(spannableString);

                        NoUnderLineSpan noUnderLineSpan = new NoUnderLineSpan();
                        // The span goes on the text the TextView holds after setText, not on
                        // spannableString, and only when that text is Spannable.
                        // SPAN_INCLUSIVE_EXCLUSIVE makes it grow over text inserted at its start
                        // but not at its end.
                        if (holder.txt_msg.getText() instanceof Spannable) {
                            final Spannable mSpannable = (Spannable) holder.txt_msg.getText();
                            mSpannable.setSpan(noUnderLineSpan, 0, mSpannable.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
                        }

                        // Link handling runs after the span is set: first
                        // ChatUtils.interceptHyperLink, then TextAutoLinkUtils.addLinks on the
                        // same TextView.
                        ChatUtils.interceptHyperLink(context, holder.txt_msg);
                        TextAutoLinkUtils.addLinks(holder.txt_msg);

                        // Restores a translation saved earlier by the translate menu in
                        // showChatDialog, which stores the text and the visible flag on the record
                        // and in CustomerServiceOperDb. Without the flag, the translation line is
                        // hidden and cleared.
                        if (bean.isTranslateVisble()) {
                            holder.translate_view.setVisibility(View.VISIBLE);
                            holder.txt_msg_translate.setVisibility(View.VISIBLE);
                            holder.state_translate.setVisibility(View.GONE);
                            holder.txt_msg_translate.setText(bean.getTranslatedText());
                        } else {
                            holder.translate_view.setVisibility(View.GONE);
                            holder.txt_msg_translate.setText("");
                        }
                    }
                }
                break;
            // Image rows size the bubble before loading. Received images take width and height
            // from the JSON body, and sent images take them from the record's own fields.
            case "msg_type_img":
                holder.progressBar.setVisibility(View.INVISIBLE);
                holder.msgState.setVisibility(View.INVISIBLE);
                holder.imgView.setVisibility(View.VISIBLE);
                if (bean.getIsComing() == 0) {   //imageMsg is received
                    String imageMsg = bean.getMsgBody();
                    try {
                        // The received body must be a JSON object. Width and height are used only
                        // when both keys are present; otherwise the bubble keeps its current
                        // layout size.
                        JSONObject json = new JSONObject(imageMsg);
                        if (json.has("width") && json.has("height")) {
                            int width = json.getInt("width");
                            int height = json.getInt("height");
                            showImageView(holder.imgView, width, height);
                        }

                        // When the full image is already in the disk cache, it is displayed
                        // directly. Otherwise the thumbnail URL is loaded, and its completion
                        // callback starts loading the full URL into the same view.
                        if (FileUtils.isFile(bitmapUtils.getBitmapFileFromDiskCache(bean.getFileUrl()))) {
                            bitmapUtils.display(holder.imgView, bean.getFileUrl());
                        } else {
                            bitmapUtils.display(holder.imgView, bean.getFileThumbUrl(), new BitmapLoadCallBack<BubbleImageView>() {

                                @Override
                                public void onLoadCompleted(final BubbleImageView bubbleImageView, String url, Bitmap bitmap, BitmapDisplayConfig config,
                                                            BitmapLoadFrom from) {
                                    bubbleImageView.setImageBitmap(bitmap);
                                    bitmapUtils.display(holder.imgView, bean.getFileUrl());
                                }

                                @Override
                                public void onLoadFailed(BubbleImageView bubbleImageView, String url, Drawable drawable) {

                                }

                            });
                        }
                    } catch (JSONException e1) {
                        // A body that is not valid JSON, or a width or height that cannot be read
                        // as an int, skips both the sizing and the loads.
                        e1.printStackTrace();
                    }
                } else {                                        //imageMsg is sent
                    showImageView(holder.imgView, bean.getWidth(), bean.getHeight());
                    // Sent image status: 0 shows the spinner, 1 hides both, and 2 shows msgState,
                    // which resends through sendViewStateClick when tapped.
                    switch (bean.getSendStatus()) {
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
                    // A non-empty local file path takes priority over the remote URL, so the
                    // device copy is shown whenever it is recorded.
                    if (TextUtils.isEmpty(bean.getFileNativePath())) {
                        bitmapUtils.display(holder.imgView, bean.getFileUrl());
                    } else {
                        bitmapUtils.display(holder.imgView, bean.getFileNativePath());
                    }
                }
                break;

            case "msg_type_voice":
                holder.progressBar.setVisibility(View.INVISIBLE);
                holder.msgState.setVisibility(View.INVISIBLE);
                holder.rl_chat_voice.setVisibility(View.VISIBLE);
                // voiceView's parent must be a RelativeLayout, since its layout params are cast to
                // RelativeLayout.LayoutParams and changed in place.
                RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) holder.voiceView.getLayoutParams();
                // fileDuration is divided by 1000 and truncated, so 12900 becomes 12 seconds.
                int voiceLong = (int) (bean.getFileDuration() / 1000);
                // Bubble width in dp is sin(seconds / 120 × π) × 150 + 70. So 0 s gives 70, 30 s
                // gives about 176, 60 s reaches the peak of 220, and longer clips shrink again,
                // with 120 s back at 70. Tools.dp2Px converts the result to pixels.
                float voiceLength = (float) Math.sin((float) (voiceLong / 60.0f / 2.0f * Math.PI)) * 150.0f + 70.0f;
                layoutParams.width = Tools.dp2Px(context, voiceLength);
                holder.voiceView.setLayoutParams(layoutParams);
                int voice_time = (int) (bean.getFileDuration() / 1000);
                // The label is the whole-second count followed by a double-quote mark, so a 12
                // second clip reads 12".
                holder.soundView.setText("" + voice_time);
                holder.soundView.append("\"");
                // The unread dot applies only to received clips: isReaded 0 shows it, 1 hides it,
                // and any other value leaves it as it was.
                if (bean.getIsComing() == 0) {
                    if (bean.getIsReaded() == 0) {
                        holder.img_unread.setVisibility(View.VISIBLE);

                    } else if (bean.getIsReaded() == 1) {
                        holder.img_unread.setVisibility(View.INVISIBLE);
                    }
                }

                // Received clips: a null downloadstate ends the case. loading shows the spinner,
                // failure shows msgState, and the empty string or success hides both.
                if (bean.getIsComing() == 0) {
                    if (null == bean.getDownloadstate())
                        break;
                    switch (bean.getDownloadstate()) {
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
                } else {
                    // Sent clips use the same 0, 1, 2 sendStatus mapping as sent images.
                    switch (bean.getSendStatus()) {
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
                holder.rl_chat_video.setVisibility(View.VISIBLE);
                holder.progressBar.setVisibility(View.INVISIBLE);
                holder.msgState.setVisibility(View.INVISIBLE);

                // Sizes the frame from the record's width and height and puts the R.drawable.bg
                // placeholder on the first-frame image before any thumbnail is requested.
                showVideoView(holder.rl_first_frame, holder.img_first_frame, bean.getWidth(), bean.getHeight());
                // Received videos always show the play button and load the thumbnail from its URL.
                // The size and duration labels are filled the same way in both directions.
                if (bean.getIsComing() == 0) {
                    holder.img_play_video.setVisibility(View.VISIBLE);
                    bitmapUtils.display(holder.img_first_frame, bean.getFileThumbUrl());
                    holder.videoSize.setText("");
                    holder.videoDuration.setText("");
                    holder.videoSize.setText(UnitConvert.getVideoSize(bean.getFileSize()));
                    holder.videoDuration.setText(DateUtils.longToStr(bean.getFileDuration(), "mm:ss"));
                } else {
                    holder.videoSize.setText("");
                    holder.videoDuration.setText("");
                    holder.videoSize.setText(UnitConvert.getVideoSize(bean.getFileSize()));
                    holder.videoDuration.setText(DateUtils.longToStr(bean.getFileDuration(), "mm:ss"));
                    // Sent videos use the local thumbnail when FileUtils.isFile reports it exists,
                    // and fall back to the thumbnail URL otherwise.
                    if (FileUtils.isFile(bean.getFileThumbNativePath())) {
                        bitmapUtils.display(holder.img_first_frame, bean.getFileThumbNativePath());
                    } else {
                        bitmapUtils.display(holder.img_first_frame, bean.getFileThumbUrl());
                    }
                    // For sent videos, status drives the overlays. 0 hides the play and failure
                    // icons and shows the progress ring while progress is below max, 1 shows only
                    // the play icon, and 2 shows only the failure icon. Other values leave the
                    // overlays as they were.
                    switch (bean.getSendStatus()) {
                        case 0:
                            holder.img_play_video.setVisibility(View.GONE);
                            holder.img_fail_video.setVisibility(View.GONE);
                            // When progress equals max, the ring is hidden even though status is
                            // still 0. For example, max 100 with progress 100 hides it, while
                            // progress 40 shows the ring at 40 of 100. The cancel icon is hidden
                            // in both branches.
                            if (bean.getLoadmax() == bean.getLoadprogress()) {
                                holder.roundProgressBarFL.setVisibility(View.GONE);
                                holder.cancel_video.setVisibility(View.GONE);
                            } else {
                                holder.cancel_video.setVisibility(View.GONE);
                                holder.roundProgressBarFL.setVisibility(View.VISIBLE);
                                holder.roundProgressBar.setMax(bean.getLoadmax());
                                holder.roundProgressBar.setProgress(bean.getLoadprogress());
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
                holder.share_msg.setVisibility(View.VISIBLE);
                try {
                    // The body is a JSON object whose "type" key picks the card content. A missing
                    // "type" key throws JSONException, which is caught at the end and also skips
                    // the send-status block.
                    JSONObject jsonObject = new JSONObject(bean.getMsgBody());
                    String share_type = jsonObject.getString("type");
                    // optString returns an empty string for a missing key, so each ternary leaves
                    // the title or content empty rather than null.
                    if (share_type.equals("msg_type_poi")) {
                        String poi_name = jsonObject.optString("m_strSimpleName");
                        String address = jsonObject.optString("address");

                        holder.share_title.setText(TextUtils.isEmpty(poi_name) ? "" : poi_name);
                        holder.share_content.setText(TextUtils.isEmpty(address) ? "" : address);

                        holder.share_normal_img.setVisibility(View.VISIBLE);
                        holder.share_circle_img.setVisibility(View.GONE);
                        // The POI icon is chosen by ChatUtils.setPoiIcon from the whole JSON
                        // object, not from a single field.
                        ChatUtils.setPoiIcon(context,holder.share_normal_img,jsonObject);
                    } else if (share_type.equals("msg_type_position")) {
                        String positionName = jsonObject.optString("positionName");
                        String address = jsonObject.optString("address");
                        holder.share_title.setText(TextUtils.isEmpty(positionName) ? "" : positionName);
                        holder.share_content.setText(TextUtils.isEmpty(address) ? "" : address);

                        holder.share_normal_img.setVisibility(View.VISIBLE);
                        holder.share_circle_img.setVisibility(View.GONE);
                        ChatUtils.setTypeIcon(context,802,holder.share_normal_img);
                    } else if (share_type.equals("msg_type_boobuz")) {
                        holder.share_normal_img.setVisibility(View.GONE);
                        holder.share_circle_img.setVisibility(View.VISIBLE);

                        String nick_name = jsonObject.optString("nickName");
                        String content = jsonObject.optString("address");
                        holder.share_title.setText(TextUtils.isEmpty(nick_name) ? "" : nick_name);
                        holder.share_content.setText(TextUtils.isEmpty(content) ? "" : content);

                        holder.share_normal_img.setVisibility(View.GONE);
                        holder.share_circle_img.setVisibility(View.VISIBLE);
                        String userAvatar = jsonObject.optString("userAvatar");
                        if (!TextUtils.isEmpty(userAvatar)) {
                            bitmapUtils.display(holder.share_circle_img, userAvatar);
                        }
                        // If either the nickname or the avatar is missing, Tools.fillUserInfo gets
                        // the userId together with the title and round image views. optLong gives
                        // 0 for a missing userId. This call runs after the values set above.
                        if (TextUtils.isEmpty(nick_name) || TextUtils.isEmpty(userAvatar)) {
                            long userId = jsonObject.optLong("userId");
                            Tools.fillUserInfo(context, userId, holder.share_title, holder.share_circle_img, null);
                        }

                    } else if (share_type.equals("msg_type_snap")) {
                        String poi_name = jsonObject.optString("m_strSimpleName");
                        String address = jsonObject.optString("address");
                        // Moments card: the title falls back to the sMoments string when
                        // m_strSimpleName is empty, and the image falls back to a type icon when
                        // photoString is empty.
                        if (TextUtils.isEmpty(poi_name)) {
                            holder.share_title.setText(R.string.sMoments);
                        } else {
                            holder.share_title.setText(poi_name);
                        }
                        holder.share_content.setText(TextUtils.isEmpty(address) ? "" : address);

                        holder.share_normal_img.setVisibility(View.VISIBLE);
                        holder.share_circle_img.setVisibility(View.GONE);
                        String photoString = jsonObject.optString("photoString");
                        if (TextUtils.isEmpty(photoString)) {
                            ChatUtils.setTypeIcon(context,174,holder.share_normal_img);
                        } else {
                            Tools.setImageViewBitmap(context, holder.share_normal_img, photoString);
                        }
                    } else if (share_type.equals("msg_type_travelbook")) {
                        String travelBookName = jsonObject.optString("travelBookName", "");
                        String  travelBookContent = jsonObject.optString("travelBookContent", "");
                        if (TextUtils.isEmpty(travelBookName)) {
                            holder.share_title.setText(context.getString(R.string.sTravelBook));
                        } else {
                            holder.share_title.setText(travelBookName);
                        }
                        holder.share_content.setText(TextUtils.isEmpty(travelBookContent) ? "" : travelBookContent);
                        holder.share_normal_img.setVisibility(View.VISIBLE);
                        holder.share_circle_img.setVisibility(View.GONE);
                        long tripId = jsonObject.optLong("m_poiId");
                        String onLineRelaPath = jsonObject.optString("m_sOnlineRelativePath", "");
                        if (!TextUtils.isEmpty(onLineRelaPath)) {
                            // Drops the last character of the relative path and appends "s/", so
                            // "trip/abc/" becomes "trip/abcs/". The isEmpty check above keeps
                            // length() - 1 from reaching -1, where substring would throw.
                            String to = onLineRelaPath.substring(0, onLineRelaPath.length() - 1) + "s/";
                            String url = Tools.getOnlinePicUrl(to, "" + tripId, false);
                            Tools.setImageViewBitmap(context, holder.share_normal_img, url);
                        } else {
                            // context is cast to Activity here and in the trip branch, so these
                            // cards need the adapter to be built with an Activity context. The
                            // TypedArray is recycled once the drawable at index 352 has been read.
                            TypedArray a = ThemeChangeLogic.getViewTyped((Activity) context);
                            Drawable d = a.getDrawable(352);
                            holder.share_normal_img.setImageDrawable(d);
                            a.recycle();
                        }
                    } else if (share_type.equals("msg_type_trip")) {
                        String tripName = jsonObject.optString("tripName");
                        String tripContent = jsonObject.optString("tripContent");

                        if (TextUtils.isEmpty(tripName)) {
                            holder.share_title.setText(context.getString(R.string.sTrip));
                        } else {
                            holder.share_title.setText(tripName);
                        }
                        holder.share_content.setText(TextUtils.isEmpty(tripContent) ? "" : tripContent);

                        holder.share_normal_img.setVisibility(View.VISIBLE);
                        holder.share_circle_img.setVisibility(View.GONE);
                        long tripId = jsonObject.optLong("photoId");
                        String onLineRelaPath = jsonObject.optString("m_sOnlineRelativePath");
                        if (!TextUtils.isEmpty(onLineRelaPath)) {
                            String to = onLineRelaPath.substring(0, onLineRelaPath.length() - 1) + "s/";
                            String url = Tools.getOnlinePicUrl(to, "" + tripId, false);
                            bitmapUtils.display(holder.share_normal_img, url, new BitmapLoadCallBack<ImageView>() {
                                @Override
                                public void onLoadCompleted(ImageView imageView, String s, Bitmap bitmap, BitmapDisplayConfig bitmapDisplayConfig, BitmapLoadFrom bitmapLoadFrom) {
                                    if (null != bitmap) {
                                        // The imageView given to the callback is share_normal_img
                                        // itself, since that is the display target. It is hidden
                                        // and then shown again at once with the loaded bitmap; a
                                        // null bitmap leaves the view unchanged.
                                        imageView.setVisibility(View.GONE);
                                        holder.share_normal_img.setVisibility(View.VISIBLE);
                                        holder.share_normal_img.setImageBitmap(bitmap);
                                    }
                                }

                                @Override
                                public void onLoadFailed(ImageView imageView, String s, Drawable drawable) {
                                    TypedArray a = ThemeChangeLogic.getViewTyped((Activity) context);
                                    Drawable d = a.getDrawable(221);
                                    imageView.setImageDrawable(d);
                                    a.recycle();
                                }
                            });
                        } else {
                            TypedArray a = ThemeChangeLogic.getViewTyped((Activity) context);
                            Drawable d = a.getDrawable(221);
                            holder.share_normal_img.setImageDrawable(d);
                            a.recycle();
                        }
                    } else if (bean.getIsComing() == 0) {
                        holder.share_msg.setVisibility(View.GONE);
                        holder.noFunctionView.setVisibility(View.VISIBLE);
                        holder.noFunctionTripTv.setText(R.string.sMsgNotSupport);
                    }
                    // Sent share cards use the same 0, 1, 2 sendStatus mapping as images and
                    // voice, and it runs for every share type, including unrecognised ones.
                    if (bean.getIsComing() == 1) {
                        switch (bean.getSendStatus()) {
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
                } catch (JSONException e) {

                    e.printStackTrace();
                }
                break;
            default:
                // Unrecognised message types show the not-supported notice only on received rows.
                // Sent rows keep every block hidden except the bubble container and avatar.
                if (bean.getIsComing() == 0) {
                    holder.noFunctionView.setVisibility(View.VISIBLE);
                    holder.noFunctionTripTv.setText(R.string.sMsgNotSupport);
                }
                break;
        }
    }


    /**
     * Returns a holder to a blank state: every content block hidden, status icons made invisible
     * so they keep their space, the avatar set to the day or night placeholder, and the name
     * cleared.
     */
    private void initView(ViewHolder holder) {
        holder.text_view.setVisibility(View.GONE);
        holder.translate_view.setVisibility(View.GONE);
        // Only noFunctionView is null-checked. findViewById returns null when a layout lacks an
        // id, so every other view touched here must exist in both row layouts.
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
        // fillView sets the avatar again right after this call, so for rows bound by fillView the
        // final avatar comes from the isComing check there.
        if (DateUtils.isDayNight()) {
            holder.circle_head.setImageResource(R.drawable.login_nophoto);
        } else {
            holder.circle_head.setImageResource(R.drawable.login_nophoto_night);
        }
        holder.txt_name.setText("");

    }

    /**
     * Scales the bubble to a base width of half the screen width in portrait, or half the screen
     * height in landscape, keeping the image's aspect ratio. On a 1080-wide portrait screen the
     * base is 540: an 800x600 image becomes 540x405, a 600x800 image becomes 405x540, and any
     * square image, including 0x0, becomes 540x540. The parent must be a FrameLayout, since the
     * params are cast to FrameLayout.LayoutParams.
     */
    private void showImageView(ImageView imageview, int width, int height) {
        int imageWidth = 0, imageHeight = 0;
        int orientation = context.getResources().getConfiguration().orientation;
        // Orientation 2 is Configuration.ORIENTATION_LANDSCAPE.
        if (orientation == 2) {// 横屏
            imageWidth = Tools.getScreenHeight(context) / 2;
        } else {// 竖屏
            imageWidth = (Tools.getScreenWidth(context) / 2);
        }
        // The longer side is pinned to the base size and the shorter side is scaled by the ratio.
        // The int cast truncates, so 540 / 700 × 500 = 385.7 becomes 385.
        if (width > height) {
            imageHeight = (int) (imageWidth / (width * 1.0) * height);
        } else if (width == height) {
            imageHeight = imageWidth;
        } else {
            imageHeight = imageWidth;
            imageWidth = (int) (imageHeight / (height * 1.0) * width);
        }
        FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) imageview.getLayoutParams();
        layoutParams.width = imageWidth;
        layoutParams.height = imageHeight;
        imageview.setLayoutParams(layoutParams);
    }

    /**
     * Same sizing as showImageView, but applied to the RelativeLayout frame around the first-frame
     * image, whose own params are not touched. The image is reset to R.drawable.bg before fillView
     * requests the thumbnail.
     */
    private void showVideoView(RelativeLayout rl_first_frame, ImageView imageview, int width, int height) {
        int imageWidth = 0, imageHeight = 0;
        int orientation = context.getResources().getConfiguration().orientation;
        if (orientation == 2) {// 横屏
            imageWidth = Tools.getScreenHeight(context) / 2;
        } else {// 竖屏
            imageWidth = (Tools.getScreenWidth(context) / 2);
        }
        if (width > height) {
            imageHeight = (int) (imageWidth / (width * 1.0) * height);
        } else if (width == height) {
            imageHeight = imageWidth;
        } else {
            imageHeight = imageWidth;
            imageWidth = (int) (imageHeight / (height * 1.0) * width);
        }
        // rl_first_frame's parent must be a RelativeLayout for this cast to succeed.
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) rl_first_frame.getLayoutParams();
        layoutParams.width = imageWidth;
        layoutParams.height = imageHeight;
        rl_first_frame.setLayoutParams(layoutParams);
        imageview.setImageResource(R.drawable.bg);
    }

    /**
     * Appends at the end and refreshes, so callers must add messages in display order. The same
     * record object, now in the list, is then marked read in memory and stored as read through
     * CustomerServiceOperDb.updateUnreadToRead with the application context.
     */
    public void insertMsg(CustomerChatBean customerChatBean) {
        data.add(customerChatBean);
        this.notifyDataSetChanged();
        customerChatBean.setIsReaded(1);
        CustomerServiceOperDb.getInstance().updateUnreadToRead(SynoriaApplication.getInstance(),customerChatBean);
    }

    /**
     * Replaces the first record, scanning from the start, whose getId() matches. With no match the
     * list is unchanged, but the adapter still refreshes.
     */
    public void updateMsg(CustomerChatBean customerChatBean) {
        for (int i = 0; i < data.size(); i++) {
            if (data.get(i).getId() == customerChatBean.getId()) {
                data.set(i, customerChatBean);
                break;
            }
        }
        this.notifyDataSetChanged();
    }

    /**
     * Swaps the backing list by reference. Holders and the menu read the adapter's data field when
     * they run, so they see the new list, while a ChatVoicePlayClickListener keeps the list it was
     * given until its row is rebound.
     */
    public void setData(List<CustomerChatBean> data) {
        this.data = data;
        this.notifyDataSetChanged();
    }


    /**
     * Non-static inner class, so its handlers read the adapter's current data, context and
     * chatMsgDialog. There is one instance per row view, serving as the click and long-click
     * listener for that row's views; pos, set in fillView, selects the record every handler works
     * on.
     */
    class ViewHolder implements View.OnClickListener, View.OnLongClickListener {
        private int pos;
        /**
         * Touch state for the hand-made long press on txt_msg. canLongClick stays true from a down
         * event until the finger moves too far, lifts, or the press fires. startx and starty hold
         * the down position, and endx and endy the latest move.
         */
        boolean canLongClick = false;
        float startx;
        float starty;
        float endx;
        float endy;
        /**
         * Value returned for ACTION_UP; ACTION_DOWN resets it to false.
         */
        boolean upReturn;
        private TextView time, special_text, share_title, share_content, fileName, fileSize;
        private View share_msg, fileView;
        private LinearLayout text_view, translate_view, real_time_loc_start;
        private TextView txt_msg, txt_msg_translate, state_translate;
        private CircleImageView circle_head, share_circle_img;
        private BubbleImageView imgView, img_first_frame;
        private RelativeLayout voiceView, rl_first_frame;
        private ImageView img_voice, msgState, img_unread, img_play_video, img_fail_video, cancel_video;
        private FrameLayout roundProgressBarFL;
        private TextView soundView;
        private TextView txt_name;
        private RelativeLayout rl_chat, rl_chat_voice, rl_chat_video, share_app_view;
        private View progressBar, noFunctionView;
        private SimpleDraweeView app_icon;
        private TextView app_name, videoDuration, videoSize, noFunctionTripTv;
        private MyGifView myGifView;
        private RoundProgressBar roundProgressBar;
        private ImageView share_normal_img;
        private ProgressBar file_progress_bar;


        /**
         * Looks up every child view once per inflated row. A view id missing from the inflated
         * layout leaves its field null; initView shows which of these views must be present.
         */
        public ViewHolder(View view) {
            time = (TextView) view.findViewById(R.id.time);
            special_text = (TextView) view.findViewById(com.synoria.worldlist.R.id.special_msg_tv);

            text_view = (LinearLayout) view.findViewById(com.synoria.worldlist.R.id.text_view);
            txt_msg = (TextView) view.findViewById(com.synoria.worldlist.R.id.txt_msg);
            translate_view = (LinearLayout) view.findViewById(com.synoria.worldlist.R.id.translate_view);
            state_translate = (TextView) view.findViewById(com.synoria.worldlist.R.id.state_translate);
            txt_msg_translate = (TextView) view.findViewById(com.synoria.worldlist.R.id.txt_msg_translate);


            noFunctionView = view.findViewById(com.synoria.worldlist.R.id.no_function_view);
            noFunctionTripTv = (TextView) view.findViewById(com.synoria.worldlist.R.id.no_function_trip_tv);
            circle_head = (CircleImageView) view.findViewById(com.synoria.worldlist.R.id.circle_head);
            imgView = (BubbleImageView) view.findViewById(com.synoria.worldlist.R.id.imgView);
            voiceView = (RelativeLayout) view.findViewById(com.synoria.worldlist.R.id.voiceView);
            img_voice = (ImageView) view.findViewById(com.synoria.worldlist.R.id.img_voice);
            soundView = (TextView) view.findViewById(com.synoria.worldlist.R.id.soundView);

            txt_name = (TextView) view.findViewById(com.synoria.worldlist.R.id.txt_name);
            rl_chat_voice = (RelativeLayout) view.findViewById(com.synoria.worldlist.R.id.rl_chat_voice);
            rl_chat_video = (RelativeLayout) view.findViewById(com.synoria.worldlist.R.id.rl_chat_video);
            rl_first_frame = (RelativeLayout) view.findViewById(com.synoria.worldlist.R.id.rl_first_frame);
            img_first_frame = (BubbleImageView) view.findViewById(com.synoria.worldlist.R.id.img_first_frame);
            img_play_video = (ImageView) view.findViewById(com.synoria.worldlist.R.id.img_play_video);
            img_fail_video = (ImageView) view.findViewById(com.synoria.worldlist.R.id.img_fail_video);
            myGifView = (MyGifView) view.findViewById(com.synoria.worldlist.R.id.my_gif_view);
            roundProgressBar = (RoundProgressBar) view.findViewById(com.synoria.worldlist.R.id.roundProgressBar);
            roundProgressBarFL = (FrameLayout) view.findViewById(com.synoria.worldlist.R.id.roundProgressBarFL);
            img_unread = (ImageView) view.findViewById(com.synoria.worldlist.R.id.img_unread);
            cancel_video = (ImageView) view.findViewById(com.synoria.worldlist.R.id.cancel_video);

            videoDuration = (TextView) view.findViewById(com.synoria.worldlist.R.id.videoDuration);
            videoSize = (TextView) view.findViewById(com.synoria.worldlist.R.id.videoSize);
            rl_chat = (RelativeLayout) view.findViewById(com.synoria.worldlist.R.id.rl_chat);
            progressBar = view.findViewById(com.synoria.worldlist.R.id.progress_bar);
            msgState = (ImageView) view.findViewById(com.synoria.worldlist.R.id.msg_state);
            share_msg = view.findViewById(com.synoria.worldlist.R.id.share_msg);
            share_normal_img = (ImageView) view.findViewById(com.synoria.worldlist.R.id.share_normal_img);
            share_circle_img = (CircleImageView) view.findViewById(com.synoria.worldlist.R.id.share_circle_img);
            share_title = (TextView) view.findViewById(com.synoria.worldlist.R.id.share_title);
            share_content = (TextView) view.findViewById(com.synoria.worldlist.R.id.share_content);
            real_time_loc_start = (LinearLayout) view.findViewById(com.synoria.worldlist.R.id.real_time_loc_start);

            fileName = (TextView) view.findViewById(com.synoria.worldlist.R.id.fileName);
            fileSize = (TextView) view.findViewById(com.synoria.worldlist.R.id.fileSize);
            fileView = view.findViewById(com.synoria.worldlist.R.id.file_layout);
            file_progress_bar = (ProgressBar) view.findViewById(com.synoria.worldlist.R.id.file_progress_bar);
            share_app_view = (RelativeLayout) view.findViewById(com.synoria.worldlist.R.id.share_app_view);
            app_icon = (SimpleDraweeView) view.findViewById(com.synoria.worldlist.R.id.app_icon);
            app_name = (TextView) view.findViewById(com.synoria.worldlist.R.id.app_name);
        }

        /**
         * System time of the last ACTION_DOWN on txt_msg, used to measure how long the press has
         * lasted.
         */
        private long downTime;

        /**
         * Called from fillView on every bind. The text bubble gets both a click and a long-click
         * handler. voiceView gets its own listener instead of this holder, built for chatPosition
         * with the list and listView as they are now. context is cast to Activity here too, so
         * rows can only be bound with an Activity context.
         */
        @SuppressLint("ClickableViewAccessibility")
        private void clicklistener() {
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
            chatVoicePlayClickListener = new ChatVoicePlayClickListener(listView, data, chatPosition, (Activity) context);
            voiceView.setOnClickListener(chatVoicePlayClickListener);

            // Long-press detection on the message text itself, separate from text_view's long
            // click.
            txt_msg.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    // Lifting the finger ends any pending press. Returning upReturn, which is
                    // false after each down event, lets the TextView finish its own handling of
                    // the tap.
                    if (event.getAction() == MotionEvent.ACTION_UP) {
                        canLongClick = false;
                        Debuglog.i("ontounch", "txt_msg=up");
                        return upReturn;
                    }
                    // Records the start point and time and arms the press.
                    if (event.getAction() == MotionEvent.ACTION_DOWN) {
                        canLongClick = true;

                        startx = event.getX();
                        starty = event.getY();
                        downTime = System.currentTimeMillis();
                        Debuglog.i("ontounch", "txt_msg=down");
                        upReturn = false;
                    } else if (event.getAction() == MotionEvent.ACTION_MOVE) {
                        if (canLongClick) {
                            endx = event.getX();
                            endy = event.getY();
                            float distancex = Math.abs(endx - startx);
                            float distancey = Math.abs(endy - starty);

                            if (distancex > 15 || distancey > 15) {
                                canLongClick = false;
                            }
                            long useTime = System.currentTimeMillis() - downTime;
                            // Disarms after firing so one gesture opens one menu; returning true
                            // consumes this move event.
                            if (canLongClick && (useTime > 500)) {
                                showChatDialog(text_view, pos);
                                canLongClick = false;
                                return true;
                            }
                        }
                    } else if (event.getAction() == MotionEvent.ACTION_CANCEL) {
                        canLongClick = false;
                    }


                    // Down, cancel and other moves return false, leaving the event to the
                    // TextView's own handling.
                    return false;
                }
            });
        }


        /**
         * Fetches the record at pos before checking which view was tapped, so pos must still be
         * within the list when the tap arrives.
         */
        @Override
        public void onClick(View v) {
            CustomerChatBean customerChatBean = data.get(pos);
            int id = v.getId();
            // A tap on msgState is split by direction: received records go to
            // acceptViewStateClick, and sent ones go to sendViewStateClick, which resends by type.
            if (id == com.synoria.worldlist.R.id.msg_state) {
                if (customerChatBean.getIsComing() == 0) {
                    acceptViewStateClick(customerChatBean);
                } else {
                    sendViewStateClick(customerChatBean);
                }
            } else if (id == com.synoria.worldlist.R.id.text_view) {
                // With isFromNavi, the text currently shown in txt_msg, not the raw body, is
                // passed to JavaSpeak with 0. Otherwise the raw body opens in ShowChatTextActivity
                // under the "text" extra.
                if(isFromNavi){
                    SynoriaApplication.m_topWnd.JavaSpeak(txt_msg.getText().toString(), 0);
                }else {
                    Intent intent = new Intent(context, ShowChatTextActivity.class);
                    intent.putExtra("text", customerChatBean.getMsgBody());
                    context.startActivity(intent);
                }
            } else if (id == com.synoria.worldlist.R.id.imgView) {
                // Tapping an image opens the shared image-and-video gallery at this record.
                openPhoto();
            } else if (id == com.synoria.worldlist.R.id.img_first_frame) {
                // The first-frame image and the play button both open the same gallery with
                // autoplay.
                playVideo();
            } else if (id == com.synoria.worldlist.R.id.img_play_video) {
                playVideo();
            } else if (id == com.synoria.worldlist.R.id.cancel_video) {
                // Changes only the overlays to the failed look. The record's sendStatus is
                // untouched, so the next bind redraws the overlays from the record.
                img_play_video.setVisibility(View.GONE);
                img_fail_video.setVisibility(View.VISIBLE);
                roundProgressBarFL.setVisibility(View.GONE);
                cancel_video.setVisibility(View.GONE);
            }
        }

        @Override
        public boolean onLongClick(View v) {
            // Returns true so the long press is consumed and no click follows it.
            showChatDialog(v, pos);
            return true;
        }

        /**
         * Builds a new CustomChatMsgDialog for the record at position and stores it in the
         * adapter's shared chatMsgDialog field. view is the text bubble, and the translate branch
         * looks up the translation views inside it.
         */
        private void showChatDialog(View view, final int position) {
            final CustomerChatBean msg = data.get(position);
            chatMsgDialog = new CustomChatMsgDialog(context, msg);
            chatMsgDialog.setOnDialogClickListener(new CustomChatMsgDialog.OnDialogClickListener() {
                @Override
                public void onDialogClick(int id) {
                    // Copy puts the raw body on the clipboard, vibrates for 100 ms and shows a
                    // toast, then closes the menu.
                    if (id == com.synoria.worldlist.R.id.copy_view) {
                        ClipboardManager cmb = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
                        cmb.setText(msg.getMsgBody());

                        Vibrator vib = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
                        vib.vibrate(100);
                        Tools.showToast(R.string.sCopySuccess);
                        chatMsgDialog.dismiss();
                    } else if (id == com.synoria.worldlist.R.id.translate_view) {
                        // Translate toggles. A visible translation is hidden, and the hidden flag
                        // is saved to the database and written back to the list. A hidden one is
                        // shown from the cached text, or fetched when none is cached.
                        if (msg.isTranslateVisble()) {
                            view.findViewById(com.synoria.worldlist.R.id.translate_view).setVisibility(View.GONE);
                            msg.setTranslateVisble(false);
                            CustomerServiceOperDb.getInstance().updateMsg(context, msg);
                            data.set(position, msg);
                        } else {
                            view.findViewById(com.synoria.worldlist.R.id.translate_view).setVisibility(View.VISIBLE);
                            TextView state_translate = (TextView) view.findViewById(com.synoria.worldlist.R.id.state_translate);
                            if (TextUtils.isEmpty(msg.getTranslatedText())) {
                                state_translate.setVisibility(View.VISIBLE);
                                // The target language follows the exact app locale string: "en",
                                // "zh_CN" and "fr_FR" each pick a label, and any other locale,
                                // such as "en_US", keeps the automatic label. The source language
                                // is always the automatic label.
                                Locale locale = Tools.getAppLocale();
                                String toLanguage = "自动";
                                String to_language_en = "英文";
                                String to_language_ch = "中文";
                                String to_language_fr = "法文";
                                if (locale.toString().equals("en")) {
                                    toLanguage = to_language_en;
                                } else if (locale.toString().equals("zh_CN")) {
                                    toLanguage = to_language_ch;
                                } else if (locale.toString().equals("fr_FR")) {
                                    toLanguage = to_language_fr;
                                }

                                // On a non-null result the translation is shown, cached on the
                                // record with the visible flag and saved through updateMsg. A null
                                // result or a failure hides the translation area and shows the
                                // sTranslateFail toast without changing the record.
                                YouDaoTranslate.translate(msg.getMsgBody(), "自动", toLanguage, new YouDaoTranslateListener() {
                                    @Override
                                    public void translateSuccess(String translateResult) {
                                        LinearLayout translate_view = (LinearLayout) view.findViewById(com.synoria.worldlist.R.id.translate_view);
                                        translate_view.setVisibility(View.VISIBLE);
                                        TextView txt_msg_translate = (TextView) view.findViewById(com.synoria.worldlist.R.id.txt_msg_translate);
                                        TextView state_translate = (TextView) view.findViewById(com.synoria.worldlist.R.id.state_translate);
                                        if (null != translateResult) {
                                            txt_msg_translate.setVisibility(View.VISIBLE);
                                            state_translate.setVisibility(View.GONE);
                                            txt_msg_translate.setText(translateResult);
                                            msg.setTranslatedText(translateResult);
                                            msg.setTranslateVisble(true);
                                            CustomerServiceOperDb.getInstance().updateMsg(context, msg);
                                        } else {
                                            translate_view.setVisibility(View.GONE);
                                            state_translate.setVisibility(View.GONE);
                                            Tools.showToast(R.string.sTranslateFail);
                                        }
                                    }

                                    @Override
                                    public void translateFailure() {
                                        view.findViewById(com.synoria.worldlist.R.id.translate_view).setVisibility(View.GONE);
                                        view.findViewById(com.synoria.worldlist.R.id.state_translate).setVisibility(View.GONE);
                                        Tools.showToast(R.string.sTranslateFail);
                                    }
                                });
                            } else {
                                // A cached translation is shown at once, without a new request,
                                // and the visible flag is saved.
                                TextView txt_msg_translate = (TextView) view.findViewById(com.synoria.worldlist.R.id.txt_msg_translate);
                                txt_msg_translate.setVisibility(View.VISIBLE);
                                state_translate.setVisibility(View.GONE);
                                txt_msg_translate.setText(msg.getTranslatedText());
                                msg.setTranslateVisble(true);
                                CustomerServiceOperDb.getInstance().updateMsg(context, msg);
                            }

                        }
                        // The menu closes right after the request starts; the callbacks update
                        // views found through view.
                        chatMsgDialog.dismiss();
                    } else if (id == com.synoria.worldlist.R.id.save_view) {
                        // The save, recall and cancel entries only close the menu.
                        chatMsgDialog.dismiss();
                    } else if (id == com.synoria.worldlist.R.id.delete_all_view) {
                        // Delete-all asks for confirmation first; only Yes removes every stored
                        // message through deleteMsgs and clears the in-memory list before
                        // refreshing.
                        new AlertDialog.Builder(context)
                                .setMessage(context.getString(R.string.sConfirmToDelete))
                                .setPositiveButton(
                                        context.getString(R.string.sYes),
                                        new DialogInterface.OnClickListener() {

                                            @Override
                                            public void onClick(DialogInterface dialog,
                                                                int which) {
                                                CustomerServiceOperDb.getInstance().deleteMsgs(context);
                                                data.clear();
                                                notifyDataSetChanged();
                                                dialog.dismiss();
                                            }
                                        }
                                )
                                .setNegativeButton(
                                        context.getString(R.string.sNo),
                                        new DialogInterface.OnClickListener() {
                                            @Override
                                            public void onClick(DialogInterface dialog,
                                                                int which) {
                                                dialog.dismiss();
                                            }
                                        }).create().
                                show();
                        // The menu closes immediately, while the confirmation dialog stays on
                        // screen until it is answered.
                        chatMsgDialog.dismiss();
                    } else if (id == com.synoria.worldlist.R.id.del_view) {
                        // Removes the record from storage, then from the list with
                        // List.remove(Object), which drops the first element equal to it.
                        CustomerServiceOperDb.getInstance().deleteMsg(context,msg);
                        data.remove(msg);
                        notifyDataSetChanged();
                        chatMsgDialog.dismiss();
                    } else if (id == com.synoria.worldlist.R.id.recall_view) {
                        chatMsgDialog.dismiss();
                    } else if (id == R.id.cancel_view) {
                        chatMsgDialog.dismiss();
                    }
                }
            });
            chatMsgDialog.show();


        }


        /**
         * Entry point for msgState taps on received records, chosen by onClick from isComing 0.
         */
        private void acceptViewStateClick(CustomerChatBean customerChatBean) {
            switch (customerChatBean.getType()) {
                case "msg_type_text":
                    break;
                case "msg_type_share_poi":
                    break;
                case "msg_type_img":
                    break;
                case "msg_type_voice":
                    break;
                case "msg_type_video":
                    break;
                case "msg_type_file":
                    break;
            }
        }


        /**
         * Resends a sent record through the MessageLogic singleton with the application context,
         * picking the method by type. A type outside the six listed does nothing.
         */
        private void sendViewStateClick(CustomerChatBean customerChatBean) {
            switch (customerChatBean.getType()){
                case "msg_type_text":
                    MessageLogic.getInstance().reSendTextMsg(SynoriaApplication.getInstance(),customerChatBean);
                    break;
                case "msg_type_share_poi":
                    MessageLogic.getInstance().reSendSharePoiMsg(SynoriaApplication.getInstance(),customerChatBean);
                    break;
                case "msg_type_img":
                    MessageLogic.getInstance().reSendImageMsg(SynoriaApplication.getInstance(),customerChatBean);
                    break;
                case "msg_type_voice":
                    MessageLogic.getInstance().reSendVoiceMsg(SynoriaApplication.getInstance(),customerChatBean);
                    break;
                case "msg_type_video":
                    MessageLogic.getInstance().reSendVideoMsg(SynoriaApplication.getInstance(),customerChatBean);
                    break;
                case "msg_type_file":
                    MessageLogic.getInstance().reSendFileMsg(SynoriaApplication.getInstance(),customerChatBean);
                    break;
            }
        }


        /**
         * Collects every image and video record, in list order, into the PhotoInfo list the
         * preview activity receives. Other types are skipped, and a null list gives an empty
         * result. Each entry keeps the record id so callers can locate the tapped item.
         */
        private List<PhotoInfo> getMsgPhotos(List<CustomerChatBean> msgList) {
            List<PhotoInfo> list = new ArrayList<>();
            if (null == msgList) {
                return list;
            }
            for (int i = 0; i < msgList.size(); i++) {
                CustomerChatBean msg = msgList.get(i);
                // getType() must be non-null for every record in the list, since equals is called
                // on it.
                if (msg.getType().equals("msg_type_img")) {
                    PhotoInfo photoInfo = new PhotoInfo();
                    String filePath = msg.getFileNativePath();
                    if (!TextUtils.isEmpty(filePath)) {
                        if (filePath.contains("http://")) {
                            photoInfo.setbLocal(false);
                        } else {
                            photoInfo.setbLocal(true);
                        }
                        photoInfo.setUrl(msg.getFileNativePath());
                    } else {
                        // Without a native path, the entry uses the remote file URL for display
                        // and carries the original file URL and size.
                        photoInfo.setFullPhotoUrl(msg.getOriginalFileUrl());
                        photoInfo.setFullPhotoSize(msg.getOriginalFileSize());
                        photoInfo.setUrl(msg.getFileUrl());
                    }
                    photoInfo.setMsgId(msg.getId());
                    list.add(photoInfo);
                }
                if (msg.getType().equals("msg_type_video")) {
                    PhotoInfo photoInfo = new PhotoInfo();
                    String url = msg.getFileNativePath();
                    String thumbnail_url = msg.getFileThumbNativePath();
                    // A video uses its native paths only when both the native file path and the
                    // native thumbnail are set, with the local or remote flag taken from the file
                    // path. Otherwise the remote thumbnail and file URLs are used.
                    if ((!TextUtils.isEmpty(url)) && (!TextUtils.isEmpty(thumbnail_url))) {
                        if (url.contains("http://")) {
                            photoInfo.setbLocal(false);
                        } else {
                            photoInfo.setbLocal(true);
                        }
                        photoInfo.setUrl(thumbnail_url);
                        photoInfo.setVideoUrl(url);
                    } else {
                        photoInfo.setUrl(msg.getFileThumbUrl());
                        photoInfo.setVideoUrl(msg.getFileUrl());
                    }
                    photoInfo.setMsgId(msg.getId());
                    list.add(photoInfo);
                }
            }
            return list;
        }

        /**
         * Opens ImgPreviewActivity on the combined image-and-video list, starting at the tapped
         * video with autoPlay set to true.
         */
        private void playVideo() {
            CustomerChatBean bean = data.get(pos);
            String url = null;
            // For received videos the body is parsed for "videoUrl". A body that is not JSON or
            // lacks the key is caught, and the preview still opens.
            if (bean.getIsComing() == 0) {
                String imageMsg = bean.getMsgBody();
                try {
                    JSONObject json = new JSONObject(imageMsg);
                    url = json.getString("videoUrl");
                } catch (JSONException e1) {
                    e1.printStackTrace();
                }
            } else {
                url = bean.getFileNativePath();
            }

            // clickPos is the record's index inside the filtered gallery list, not in data. For
            // records image, text, video, image, tapping the video gives 1. If the id is not
            // found, it stays 0.
            List<PhotoInfo> linePictures = getMsgPhotos(data);
            int clickPos = 0;
            for (int i = 0; i < linePictures.size(); i++) {
                if (linePictures.get(i).getMsgId() == bean.getId()) {
                    clickPos = i;
                    break;
                }
            }
            Intent intent = new Intent();
            intent.putExtra("clickPos", clickPos);
            intent.putExtra("autoPlay", true);
            // getMsgPhotos builds an ArrayList, so the cast to Serializable succeeds; the
            // PhotoInfo entries must themselves be serializable for the extra to be written.
            intent.putExtra("linePictures", (Serializable) linePictures);
            intent.setClass(context, ImgPreviewActivity.class);
            context.startActivity(intent);
        }


        /**
         * Same flow as playVideo, parsing "imgUrl" for received records; the gallery opens at the
         * tapped image, also with autoPlay set to true.
         */
        private void openPhoto() {
            CustomerChatBean bean = data.get(pos);
            String url = null;
            if (bean.getIsComing() == 0) {
                String imageMsg = bean.getMsgBody();
                try {
                    JSONObject json = new JSONObject(imageMsg);
                    url = json.getString("imgUrl");
                } catch (JSONException e1) {
                    e1.printStackTrace();
                }
            } else {
                url = bean.getFileNativePath();
            }
            List<PhotoInfo> linePictures = getMsgPhotos(data);
            Intent intent = new Intent();
            int clickPos = 0;
            for (int i = 0; i < linePictures.size(); i++) {
                if (linePictures.get(i).getMsgId() == bean.getId()) {
                    clickPos = i;
                    break;
                }
            }
            intent.putExtra("clickPos", clickPos);
            intent.putExtra("autoPlay", true);
            intent.putExtra("linePictures", (Serializable) linePictures);
            intent.setClass(context, ImgPreviewActivity.class);
            context.startActivity(intent);
        }

    }

}
