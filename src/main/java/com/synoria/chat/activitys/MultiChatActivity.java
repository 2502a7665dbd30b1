/*
 * Runs a group chat screen. It hosts a GroupChatFragment that lists and sends the messages, and
 * around it manages the input bar, the expression and more-function panels, voice recording, the
 * chat background and the saved draft. onCreate reads the session from the intent, builds the
 * views and listeners, and then loads the draft, the background and the fragment, in that order,
 * because each later step reads fields the earlier ones set. Sends from the input bar, the panels,
 * the picker activities and the broadcasts all end in calls on the fragment. Layout listeners size
 * the input box and the message list against the soft keyboard and whichever panel is open. Shared
 * state such as the room name and the running real-time location share lives in static fields of
 * SynoriaApplication.
 */
package com.synoria.chat.activitys;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.media.AudioManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.support.annotation.RequiresApi;
import android.support.v4.app.FragmentManager;
import android.text.Editable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.style.ImageSpan;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.synoria.chat.bean.ChatBackgroundBean;
import com.synoria.chat.bean.ChatDraftBean;
import com.synoria.chat.bean.SharePoiEvent;
import com.synoria.chat.fragments.GroupChatFragment;
import com.synoria.chat.logic.ChatLogic;
import com.synoria.chat.logic.MultiChatLogic;
import com.synoria.chat.receivers.ChatDbChangeReceiver;
import com.synoria.chat.tablebean.ChatSessionBean;
import com.synoria.chat.tablebean.ContactBean;
import com.synoria.chat.tablebean.MultiChatMsgBean;
import com.synoria.chat.utils.ChatUtils;
import com.synoria.chat.utils.ChatVoicePlayClickListener;
import com.synoria.chat.utils.FileUtil;
import com.synoria.chat.views.ChatSendMoreView;
import com.synoria.chat.views.RecordButton;
import com.synoria.chat.views.ResizeLayout;
import com.synoria.chat.views.ShareAppDialog;
import com.synoria.chat.views.expression.ChatExpressionView;
import com.synoria.chat.views.expression.NewExpressionUtil;
import com.synoria.db.ChatBackgroundOperDb;
import com.synoria.db.ChatDraftOperDb;
import com.synoria.map.MapActivity;
import com.synoria.map.SearchActivity;
import com.synoria.map.bean.ImageItem;
import com.synoria.map.fragments.BaseFragmentActivity;
import com.synoria.map.image.LocalImageListActivity;
import com.synoria.map.logics.HotelFilterMsgActivity;
import com.synoria.taxi.logic.PositionLogic;
import com.synoria.utils.ActivityUtils;
import com.synoria.utils.Bimp;
import com.synoria.utils.Constant;
import com.synoria.utils.DateUtils;
import com.synoria.utils.Debuglog;
import com.synoria.utils.SynoriaApplication;
import com.synoria.utils.PermissionCallback;
import com.synoria.utils.PermissionDialogUtil;
import com.synoria.utils.SettingUtil;
import com.synoria.utils.ToJsonUtils;
import com.synoria.utils.Tools;
import com.synoria.utils.UriUtils;
import com.synoria.views.ChatCallDialog;
import com.synoria.views.RealTimeLocTopView;
import com.synoria.worldlist.R;

import de.greenrobot.event.EventBus;
import de.greenrobot.event.Subscribe;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * Acts as the click listener for the bar buttons and as the global layout listener for both bottom
 * panels.
 */
public class MultiChatActivity extends BaseFragmentActivity implements View.OnClickListener, ViewTreeObserver.OnGlobalLayoutListener {
    /**
     * Created in initData; sends, inserts and list scrolls all go through it, so code that calls
     * it must run after initData.
     */
    private GroupChatFragment fragment;

    private View contentLayout;
    private LinearLayout rl_edit;
    private RelativeLayout rlEdit;
    private LinearLayout llEdit;
    /**
     * Reused by each branch that starts another activity; it holds only the last intent built.
     */
    private Intent intent;
    private RealTimeLocUserIdReceiver realTimeLocUserIdReceiver;
    private RealTimeLocTopView realTimeLocTopView;

    private ResizeLayout resize_layout;
    private FrameLayout fl_content;
    private ImageView img_back;
    private EditText et_msg;
    private ChatSendMoreView chatsendmoreview;
    private ShareAppDialog shareAppDialog;

    /**
     * Both observers are tied to this activity's onGlobalLayout, which moves the content up by the
     * height of the open panel.
     */
    private ViewTreeObserver vto;
    private ViewTreeObserver vto_more;
    /**
     * Sizes the input box and message list against the keyboard; it is registered on resize_layout
     * only on API 19 and later.
     */
    private ViewTreeObserver.OnGlobalLayoutListener onGlobalLayoutListener;

    private TextView title;
    private TextView btnSend;
    private ImageView img_more;
    private ImageView img_voice_key;
    private LinearLayout et_right_view;
    private RecordButton recordbutton;
    private View faceImg;
    private ChatExpressionView expressionview;
    private View groupChatBtn;

    private ChatDbChangeReceiver dbChangeReceiver;
    private FragmentManager fragmentManager;
    /**
     * Image path chosen by initBackground and read by its worker thread; it may also hold the
     * "delete" marker.
     */
    private String backPath;
    /**
     * Shared background used by every chat that has no usable background of its own, kept under
     * the chat background folder.
     */
    private File all_back_file;
    private Context context = this;
    private String backgroundpath;
    private File file;
    /**
     * Read from the intent; when true the bar opens in voice mode and the live location banner
     * only shows a tip.
     */
    private boolean isFromNavi;
    private long roomId;
    private long mineId;
    private ChatSessionBean sessionBean;
    /**
     * Refreshed on every handled layout pass, because the navigation bar can be shown or hidden at
     * run time.
     */
    private boolean hadNav = false;
    private int navHeight = 0;
    /**
     * Largest window bottom seen so far, taken from the screen height or the visible frame; it
     * stands for the bottom edge when no keyboard is shown.
     */
    private int maxHeight;
    private View decorView = null;
    /**
     * Time of the last handled layout pass; any pass within 200 ms of it is skipped.
     */
    private long rtime = 0L;
    private int topHeight = 0;
    /**
     * Minimum input heights in pixels, converted in initView from 54 dp for an empty box and 88 dp
     * once there is text.
     */
    private int minInputHeightEmpty = 0;
    private int minInputHeightNotEmpty = 0;
    /**
     * 7 dp in pixels, added above and below the text lines and once more to the list's bottom
     * offset.
     */
    private int paddingTop = 0;
    private float downY;
    /**
     * Pixels always left for the message list when the input height is capped.
     */
    private int preHeight = 400;
    /**
     * Computed only while the keyboard is up, and then reused as the cap for an empty box after
     * the keyboard closes.
     */
    private int inputMax = 0;
    private final int INIT_BG = 1;

    /**
     * Runs on the main thread; it receives the bitmap decoded by initBackground and the resize
     * messages posted by the ResizeLayout listener.
     */
    private Handler mHandler = new Handler() {
        public void handleMessage(android.os.Message msg) {
            switch (msg.what) {
                case INIT_BG:
                    img_back.setImageBitmap((Bitmap) msg.obj);
                    break;
                // arg1 is BIGGER or SMALLER and arg2 is the new layout height in pixels, both set
                // in OnResize.
                case MSG_RESIZE:
                    if (msg.arg1 == SMALLER) {
                        fragment.selectListViewBottom();
                    }
                    // The box may grow no taller than the space the layout now has.
                    et_msg.setMaxHeight(msg.arg2);
                    break;
                default:
                    break;
            }
        }
    };

    private final int HANDLER_EDIT = 101;

    /**
     * Takes expression spans built on a worker thread back to the main thread, since Android views
     * may only be changed on the UI thread.
     */
    private Handler editHandler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what){
                case HANDLER_EDIT:
                    // Inserts at the cursor, so the expression lands where the user is typing
                    // rather than at the end.
                    et_msg.getText().insert(et_msg.getSelectionStart(), (SpannableString)msg.obj);
                    break;
            }
        }
    };

    /**
     * Values for arg1 of MSG_RESIZE.
     */
    private static final int BIGGER = 1;
    private static final int SMALLER = 2;
    private final int MSG_RESIZE = 31;
    /**
     * Request code for the gallery picker; result code 301 under it has its own meaning in
     * onActivityResult.
     */
    private final int KITKAT_LESS = 301;
    private final int CAMERA_REQUEST_CODE = 303;
    private final int VIDIO_REQUEST_CODE = 304;
    private final int RESULT_PREVIEW_BACK = 901;
    private final int REQUEST_CODE_CAMERA = 305;
    private final int REQUEST_CODE_LOCATION = 306;
    private final int REQUEST_CODE_FILE = 307;
    private final int REQUEST_CODE_CONTACT = 308;
    private final int REQUEST_HOTEL_FILTER = 310;

    @Override
    protected void onCreate(Bundle arg0) {
        super.onCreate(arg0);
        initReceiver();
        setContentView(R.layout.activity_new_single_chat);
        getIntentData(getIntent());
        initView();
        initData();
        decorView = getWindow().getDecorView();
        // ADJUST_RESIZE shrinks the window for the keyboard, so the visible frame shows how much
        // the keyboard covers; STATE_HIDDEN keeps the keyboard closed on entry.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN
                | WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        if (Build.VERSION.SDK_INT >= 19) {
            onGlobalLayoutListener = new ViewTreeObserver.OnGlobalLayoutListener() {
                public void onGlobalLayout() {
                    if (rtime == 0 || System.currentTimeMillis() - rtime > 200) {
                        rtime = System.currentTimeMillis();
                        int keyboardPadding = 0;
                        int inputHeight;
                        int listViewHeight;

                        Rect r = new Rect();
                        // r.bottom is the lowest pixel row not covered by the keyboard or the
                        // navigation bar.
                        decorView.getWindowVisibleDisplayFrame(r);
                        if (Build.VERSION.SDK_INT >= 19) {
                            //获取底部导航栏高度
                            Tools.checkDeviceHasNavigationBar(MultiChatActivity.this);
                            hadNav = Tools.isNavigationBarShow(MultiChatActivity.this);
                            if (hadNav) {
                                navHeight = Tools.getNavigationBarHeight(MultiChatActivity.this);
                            }
                        }

                        // Growing maxHeight but never shrinking it keeps the keyboard-free bottom
                        // even after the keyboard has opened.
                        int fixScreenHeight = decorView.getContext().getResources().getDisplayMetrics().heightPixels;
                        if (fixScreenHeight > maxHeight) {
                            maxHeight = fixScreenHeight;
                        }
                        if (r.bottom > maxHeight) {
                            maxHeight = r.bottom;
                        }
                        //弹出键盘时
                        if (maxHeight > r.bottom && maxHeight != r.bottom + navHeight) {
                            keyboardPadding = maxHeight - r.bottom;
                        }
                        // One line more than the text uses, plus padding top and bottom; example:
                        // 2 lines of 50 px and a 21 px padding give 3 × 50 + 42 = 192.
                        inputHeight = (et_msg.getLineCount() + 1) * et_msg.getLineHeight();
                        boolean etEmpty = TextUtils.isEmpty(et_msg.getEditableText().toString());
                        inputHeight += paddingTop * 2;
                        if (keyboardPadding != 0) {//keyboard show
                            // Example: r.bottom 1100, preHeight 400 and a top bar of 222 px give a
                            // cap of 478, so the list keeps at least 400 px above the input.
                            inputMax = r.bottom - preHeight - topHeight;
                            if (etEmpty) {
                                if (inputHeight < minInputHeightEmpty) {
                                    inputHeight = minInputHeightEmpty;
                                } else if (inputHeight > inputMax) {
                                    inputHeight = inputMax;
                                }
                            } else {
                                if (inputHeight < minInputHeightNotEmpty) {
                                    inputHeight = minInputHeightNotEmpty;
                                } else if (inputHeight > inputMax) {
                                    inputHeight = inputMax;
                                }
                            }
                            // The fragment receives the input height plus one padding as the space
                            // to keep free below its list.
                            listViewHeight = inputHeight + paddingTop;

                            // The padding and the scroll change only when the keyboard height
                            // changes, so repeated passes with the same keyboard do not keep
                            // relaying out the screen.
                            if (contentLayout.getPaddingBottom() != keyboardPadding) {
                                contentLayout.setPadding(0, 0, 0, keyboardPadding);
                                fragment.scrollMyListViewToBottom();
                            }
                            ViewGroup.LayoutParams layoutParams = llEdit.getLayoutParams();
                            layoutParams.height = inputHeight;
                            llEdit.setLayoutParams(layoutParams);
                            if (fragment.getHeight() != listViewHeight) {
                                fragment.setHeight(listViewHeight);
                            }

                            // Scrolled again after the input height changes, so the newest message
                            // stays visible above the resized bar.
                            fragment.scrollMyListViewToBottom();
                        } else {
                            // the empty case keeps the limit from the last keyboard layout
                            int inputLimit = maxHeight - preHeight - topHeight;
                            if (etEmpty) {
                                if (inputHeight < minInputHeightEmpty) {
                                    inputHeight = minInputHeightEmpty;
                                } else if (inputHeight > inputMax) {
                                    inputHeight = inputMax;
                                }
                            } else {
                                // Text under the cap is only raised to the minimum; text above it
                                // is cut down to the cap.
                                if (inputHeight < inputLimit) {
                                    if (inputHeight < minInputHeightNotEmpty) {
                                        inputHeight = minInputHeightNotEmpty;
                                    }
                                } else if (inputHeight > inputLimit) {
                                    inputHeight = inputLimit;
                                }
                            }
                            ViewGroup.LayoutParams layoutParams = llEdit.getLayoutParams();
                            // Only a real change is applied; the scroll waits 100 ms so the new
                            // input height is laid out before the list moves to its end.
                            if (layoutParams.height != inputHeight) {
                                layoutParams.height = inputHeight;
                                llEdit.setLayoutParams(layoutParams);
                                mHandler.postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        fragment.scrollMyListViewToBottom();
                                    }
                                }, 100);
                            }

                            listViewHeight = inputHeight + paddingTop;

                            if (fragment.getHeight() != listViewHeight) {
                                fragment.setHeight(listViewHeight);
                            }

                            // Clears the keyboard padding left over from the keyboard branch.
                            if (contentLayout.getPaddingBottom() != 0) {
                                contentLayout.setPadding(0, 0, 0, 0);
                            }

                        }

                    }

                }
            };
            resize_layout.getViewTreeObserver().addOnGlobalLayoutListener(onGlobalLayoutListener);
        }
    }

    /**
     * Registers this activity with EventBus and sets up three receivers; onDestroy undoes each of
     * them.
     */
    private void initReceiver() {
        EventBus.getDefault().register(this);
        realTimeLocUserIdReceiver = new RealTimeLocUserIdReceiver();


        IntentFilter filter = new IntentFilter();
        // This broadcast only asks the live location banner to refresh its user headers.
        filter.addAction("real_time_loc_userid");
        registerReceiver(realTimeLocUserIdReceiver, filter);


        // Picked images or videos arrive one at a time as an ImageItem and are sent through the
        // fragment.
        sendImageReceiver = new SendImageReceiver();
        IntentFilter filter1 = new IntentFilter();
        filter1.addAction("single_chat_send_image");
        ChatUtils.registerInternalReceiver(this, sendImageReceiver, filter1);

        dbChangeReceiver = new ChatDbChangeReceiver(dbChangeListener);
        IntentFilter filter2 = new IntentFilter();
        // These four actions are all handled by dbChangeListener, which tells them apart by action
        // string.
        filter2.addAction("db.chat.action.multi.msg");
        filter2.addAction("action.show.group.chat.notification");
        filter2.addAction("db.chat.action.groupname.change");
        filter2.addAction("db.chat.action.msg");
        ChatUtils.registerInternalReceiver(this, dbChangeReceiver, filter2);

    }

    /**
     * 发地址消息页面返回事件
     *
     * @param event
     */
    @Subscribe
    public void onEventMainThread(SharePoiEvent event) {
        // Only type 1 shares the chosen place, but currState goes back to 0 in every case, undoing
        // the 7 set when the place search was opened.
        if (event.type == 1) {
            fragment.sharePoi(event.content);
        }
        SynoriaApplication.currState = 0;
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The banner shows only while a live location share id is non-zero.
        if (SynoriaApplication.realTimeLocId == 0) {
            realTimeLocTopView.setVisibility(View.GONE);

        } else {
            realTimeLocTopView.setVisibility(View.VISIBLE);
        }

        // The wake lock is acquired only when the screen is off.
        if (SynoriaApplication.wakeLock != null) {
            if (!SynoriaApplication.powerManager.isScreenOn()) {
                SynoriaApplication.wakeLock.acquire();
            }
        }
    }

    /**
     * The id is the sum of user id and room id, the same key used for drafts; example: user 1000
     * and room 25 read the entry stored under 1025.
     */
    public void initBackground(long id) {
        String path = SynoriaApplication.backMap.get(id);
        backPath = SynoriaApplication.backMap.get(id);
        // When the room's own path is not a file, the shared background file is used if it exists.
        if (!Tools.isFile(backPath)) {
            if (Tools.isFile(all_back_file)) {
                backPath = all_back_file.getAbsolutePath();
            }

        }
        // A stored "delete" wins over both; BitmapFactory.decodeFile returns null for a path it
        // cannot decode, and a null bitmap clears the image.
        if (path != null) {
            if (path.equals("delete")) {
                backPath = "delete";
            }
        }
        // Decoding runs off the main thread; the bitmap reaches img_back through mHandler as
        // INIT_BG.
        new Thread(new Runnable() {
            @Override
            public void run() {
                Bitmap bitmap = BitmapFactory.decodeFile(backPath);
                Message msg = mHandler.obtainMessage();
                msg.what = INIT_BG;
                msg.obj = bitmap;
                mHandler.sendMessage(msg);
            }
        }).start();
    }

    /**
     * Passes straight through to the fragment's timer clearing.
     */
    public void clearTimer() {
        fragment.clearTimer2();
    }

    /**
     * Reads isFromNavi and the room name, so getIntentData must run first; it also sets the pixel
     * sizes used by the layout listener.
     */
    private void initView() {
        title = (TextView) findViewById(com.login.R.id.top_bar_title);
        contentLayout = findViewById(R.id.content_layout);

        // A room name containing the marker string is shown as the default group name resource
        // instead.
        if (SynoriaApplication.roomName.contains("%-1*!")) {
            title.setText(com.login.R.string.sDefaultGroupName);
        } else {
            title.setText(SynoriaApplication.roomName);
        }
        rlEdit = (RelativeLayout) findViewById(R.id.rlEdit);
        llEdit = (LinearLayout) findViewById(R.id.ll_input);

        realTimeLocTopView = (RealTimeLocTopView) findViewById(R.id.real_time_loc_top_view);

        resize_layout = (ResizeLayout) findViewById(R.id.resize_layout);
        fl_content = (FrameLayout) findViewById(R.id.fl_content);
        img_back = (ImageView) findViewById(R.id.img_back);
        et_msg = (EditText) findViewById(R.id.et_msg);
        // Landscape allows 5 lines at start; onConfigurationChanged later switches between 5 and
        // 14.
        if (Tools.isLandscape(this)) { //横屏显示5行
            et_msg.setMaxLines(5);
        }
        chatsendmoreview = (ChatSendMoreView) findViewById(R.id.chatsendmoreview);
        chatsendmoreview.initData(1);
        chatsendmoreview.setNumColumns(4);
        expressionview = (ChatExpressionView) findViewById(R.id.expressionview);
        // Both panels report their layout to this activity so the content can sit above whichever
        // panel is open.
        vto = expressionview.getViewTreeObserver();
        vto.addOnGlobalLayoutListener(this);
        vto_more = chatsendmoreview.getViewTreeObserver();
        vto_more.addOnGlobalLayoutListener(this);
        btnSend = (TextView) findViewById(R.id.btnSend);
        img_more = (ImageView) findViewById(R.id.img_more);
        img_voice_key = (ImageView) findViewById(R.id.img_voice_key);
        recordbutton = (RecordButton) findViewById(R.id.recordbutton);
        recordbutton.setIsFromNavi(isFromNavi);
        faceImg = findViewById(R.id.img_exp);
        et_right_view = (LinearLayout) findViewById(R.id.et_rigth_view);

        groupChatBtn = findViewById(com.login.R.id.img_manage_group);
        groupChatBtn.setVisibility(View.VISIBLE);
        // Entering from navigation starts in voice mode, with the record button in place of the
        // text box and the keyboard icon on the toggle.
        if (isFromNavi) {
            faceImg.setVisibility(View.GONE);
            et_msg.setVisibility(View.GONE);
            recordbutton.setVisibility(View.VISIBLE);
            img_voice_key.setImageResource(R.drawable.icon_chat_keyboard);
        }

        clicklitener();
        // Converted once here because the layout listener compares them with pixel heights.
        minInputHeightEmpty = Tools.dp2Px(this, 54);
        minInputHeightNotEmpty = Tools.dp2Px(this, 88);

        paddingTop = Tools.dp2Px(this, 7);
        topHeight = Tools.dp2Px(this, 74);
    }

    @SuppressLint("ClickableViewAccessibility")
    private void clicklitener() {
        realTimeLocTopView.setOnClickListener(this);
        btnSend.setOnClickListener(this);
        faceImg.setOnClickListener(this);
        img_more.setOnClickListener(this);
        img_voice_key.setOnClickListener(this);

        groupChatBtn.setOnClickListener(this);

        //表情点击事件
        expressionview.setExpItemClickListener(new ChatExpressionView.ExpItemClickListener() {
            @Override
            public void expItemClick(int position, final String expStr) {
                // The delete key comes in as position 0 with the text "delete"; any other item is
                // an expression drawable.
                if (position == 0 && expStr.equals("delete")) {
                    int seletionEnd = et_msg.getSelectionStart();
                    // Nothing is deleted when the cursor is at the start.
                    if (seletionEnd > 0) {
                        String text = et_msg.getText().toString();
                        if (!TextUtils.isEmpty(text)) {
                            String tempText = text.substring(0, seletionEnd);
                            int tempLength = tempText.length();
                            // If the character before the cursor is not an emoji character by
                            // NewExpressionUtil, the two characters ending at the cursor are
                            // removed, otherwise one; example: "abc" with the cursor at 3 and 'c'
                            // not an emoji removes "bc".
                            if (!NewExpressionUtil.isEmojiCharacter(tempText.charAt(tempLength - 1))) {
                                et_msg.getEditableText().delete(tempText.length() - 2, seletionEnd);
                            } else {
                                et_msg.getEditableText().delete(tempText.length() - 1, seletionEnd);
                            }
                        }
                    }
                } else {
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            // The position is used as a drawable resource id; the image is scaled
                            // to 58 percent, so a 120 px image becomes about 70 px.
                            Bitmap bitmapOriginal = BitmapFactory.decodeResource(
                                    getResources(), position);
                            float factor = 0.58f;
                            Matrix matrix = new Matrix();
                            matrix.postScale(factor, factor);
                            bitmapOriginal = Bitmap.createBitmap(bitmapOriginal, 0, 0,
                                    bitmapOriginal.getWidth(),
                                    bitmapOriginal.getHeight(), matrix,
                                    true);
                            // The span covers the whole expression string, so the text keeps the
                            // string while the box shows the image.
                            ImageSpan span = new ImageSpan(context, bitmapOriginal);
                            SpannableString ss = new SpannableString(expStr);
                            ss.setSpan(span, 0, expStr.length(),
                                    Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                            // Built on this worker thread, so the insert is handed to editHandler.
                            editHandler.sendMessage(editHandler.obtainMessage(HANDLER_EDIT, ss));
                        }
                    }).start();

                }
            }
        });

        //emoji点击事件
        expressionview.setEmojiItemClickListener(new ChatExpressionView.EmojiItemClickListener() {
            @Override
            public void emojiItemClick(String emojiStr) {
                // Same delete rule as the expression listener; any other emoji goes in as plain
                // text at the cursor.
                if (emojiStr.equals("delete")) {
                    int seletionEnd = et_msg.getSelectionStart();
                    if (seletionEnd > 0) {
                        String text = et_msg.getText().toString();
                        if (!TextUtils.isEmpty(text)) {
                            String tempText = text.substring(0, seletionEnd);
                            int tempLength = tempText.length();
                            if (!NewExpressionUtil.isEmojiCharacter(tempText.charAt(tempLength - 1))) {
                                et_msg.getEditableText().delete(tempText.length() - 2, seletionEnd);
                            } else {
                                et_msg.getEditableText().delete(tempText.length() - 1, seletionEnd);
                            }
                        }
                    }
                } else {
                    et_msg.getText().insert(et_msg.getSelectionStart(), emojiStr);
                }
            }
        });

        //观察输入框文本改变
        et_msg.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence text, int start, int before, int count) {
                // An empty box shows the more and voice buttons side by side; text swaps them for
                // the send button and stacks the group vertically.
                if ("".equals(et_msg.getText().toString())) {
                    btnSend.setVisibility(View.GONE);
                    img_more.setVisibility(View.VISIBLE);
                    img_voice_key.setVisibility(View.VISIBLE);
                    et_right_view.setOrientation(LinearLayout.HORIZONTAL);
                } else {
                    // While the record button is showing, text changes leave the buttons as they
                    // are.
                    if (recordbutton.getVisibility() != View.VISIBLE) {
                        img_more.setVisibility(View.GONE);
                        btnSend.setVisibility(View.VISIBLE);
                        img_voice_key.setVisibility(View.GONE);
                        et_right_view.setOrientation(LinearLayout.VERTICAL);
                    }
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });

        et_msg.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Any touch on the box closes an open panel so the keyboard can take its place.
                if (chatsendmoreview.isShown()) {
                    chatsendmoreview.setVisibility(View.GONE);
                    img_more.setSelected(false);
                }
                if (expressionview.isShown()) {
                    expressionview.setVisibility(View.GONE);
                    faceImg.setSelected(false);
                }
                int action = event.getAction();
                switch (action) {
                    case MotionEvent.ACTION_DOWN:
                        downY = event.getY();
                        break;
                    case MotionEvent.ACTION_MOVE:
                        float moveY = event.getY();
                        // A downward drag of more than 5 dp hides the keyboard; returning false
                        // still lets the box handle the touch for cursor and focus.
                        if ((moveY - downY) > Tools.dp2Px(MultiChatActivity.this, 5f)) {
                            //往下滑
                            Tools.hideKeyBoard(et_msg, MultiChatActivity.this);
                        }
                        break;
                }
                return false;
            }
        });

        recordbutton.setOnFinishedRecordListener(new RecordButton.OnFinishedRecordListener() {
            public void onFinishedRecord(String audioPath, long recordTime) {
                // A null path means there is no recording to send.
                if (audioPath != null) {
                    fragment.sendVoice(audioPath, recordTime);
                }
            }
        });

        //gif动画
        expressionview.setGifItemClickListener(new ChatExpressionView.GifItemClickListener() {
            @Override
            public void gifItemClick(String fileName) {
                // A GIF goes out as a text message whose body is the file name.
                fragment.sendMsg(fileName);
            }
        });


        chatsendmoreview.setOnClickMoreFuctionItemListener(new ChatSendMoreView.OnClickMoreFuctionItemListener() {
            @Override
            public void onClickMoreFuctionItemListener(int functionName) {
                // The view passes the string resource id of the tapped item; each matching branch
                // acts, closes the panels and returns.
                if (functionName == com.login.R.string.sList) {
                    intent = new Intent(context, HotelFilterMsgActivity.class);
                    startActivityForResult(intent, REQUEST_HOTEL_FILTER);
                    hideMoreView();
                    return;
                }
                if (functionName == com.login.R.string.sApp) {
                    fragment.sendShareAppMsg("Boobuz_Map");
                    hideMoreView();
                    return;
                }
                if (functionName == com.login.R.string.sContact) {
                    intent = new Intent(context, CreateGroupActivity.class);
                    intent.putExtra("bShareBoobuz", true);
                    startActivityForResult(intent, REQUEST_CODE_CONTACT);
                    hideMoreView();
                    return;
                }
                if (functionName == com.login.R.string.sFromGallery) {
                    intent = new Intent(context, LocalImageListActivity.class);
                    // These static limits are read by the picker: 25 items in all, at most 5
                    // videos and 20 photos; the result comes back under KITKAT_LESS.
                    Bimp.CAN_ADD_MAX_COUNT = 25;
                    Bimp.MAX_VIDEO_COUNT = 5;
                    Bimp.MAX_PHOTO_COUNT = 20;
                    intent.putExtra("sendType","chat");
                    intent.putExtra("type", 4);
                    startActivityForResult(intent, KITKAT_LESS);
                    hideMoreView();
                    return;
                }
                if (functionName == com.login.R.string.sChatSendCamera) {
                    // The camera needs both camera and microphone access, asked for one after the
                    // other; CameraActivity opens only when both are granted, and its result comes
                    // back under REQUEST_CODE_CAMERA.
                    requestPermissionWithReason("", new PermissionCallback() {
                        @Override
                        public void onPermissionResult(boolean allGranted,  List<String> grantedList,  List<String> deniedList, int requestCode) {
                            if (allGranted) {
                                requestPermissionWithReason("", new PermissionCallback() {
                                    @Override
                                    public void onPermissionResult(boolean allGranted, List<String> grantedPermissions, List<String> deniedPermissions, int requestCode) {
                                        if (allGranted) {
                                            intent = new Intent(context, CameraActivity.class);
                                            intent.putExtra("sendType","chat");
                                            startActivityForResult(intent, REQUEST_CODE_CAMERA);
                                        } else {
                                            // A tip dialog is shown only when the callback's
                                            // granted list is non-empty.
                                            if (grantedPermissions != null && grantedPermissions.size() > 0) {
                                                PermissionDialogUtil.MicrophonePermissionTipDialog((Activity) context);
                                            }
                                        }
                                    }
                                }, Manifest.permission.RECORD_AUDIO);
                            } else {
                                if (grantedList != null && grantedList.size() > 0) {
                                    PermissionDialogUtil.CameraPermissionTipDialog((Activity) context);
                                }
                            }
                        }
                    }, Manifest.permission.CAMERA);
                    // The panels close at once, without waiting for the permission result.
                    hideMoreView();
                    return;
                }
                if (functionName == com.login.R.string.sChatVoiceCall) {
                    Tools.showToast(com.login.R.string.sFunctionNotSupportByGroup);
                    hideMoreView();
                    return;
                }
                if (functionName == com.login.R.string.sChatVideoCall) {
                    Tools.showToast(com.login.R.string.sFunctionNotSupportByGroup);
                    hideMoreView();
                    return;
                }
                if (functionName == com.login.R.string.sShareLocation) {
                    // A non-zero share id means a live share is already running, so a new one is
                    // not started.
                    if (SynoriaApplication.realTimeLocId != 0) {
                        Tools.showToast(com.login.R.string.sMultiShareLocationTip);
                    } else {
                        // Both location features show a tip instead while the navigation activity
                        // exists.
                        if (!ActivityUtils.isExitNavActivity()) {
                            fragment.sendRealTimeLocation("real_time_location_start");
                        } else {
                            Toast.makeText(context, com.login.R.string.sNaviUnableFunctionTip, Toast.LENGTH_SHORT).show();
                        }
                    }
                    hideMoreView();
                    return;
                }
                if (functionName == com.login.R.string.sPlace) {
                    if (!ActivityUtils.isExitNavActivity()) {
                        // Global state for the place search; onEventMainThread resets currState to
                        // 0 when the chosen place comes back as a SharePoiEvent.
                        SynoriaApplication.chatType = 1;
                        SynoriaApplication.currState = 7;
                        //分享地点
                        intent = new Intent(context, SearchActivity.class);
                        intent.putExtra("isShowMapSelectedBtn", true);
                        startActivity(intent);
                        hideMoreView();
                    } else {
                        Toast.makeText(context, com.login.R.string.sNaviUnableFunctionTip, Toast.LENGTH_SHORT).show();
                    }
                    return;
                }
                if (functionName == com.login.R.string.sFile) {
                    // The system picker offers any openable file; the result comes back under
                    // REQUEST_CODE_FILE.
                    intent = new Intent(Intent.ACTION_GET_CONTENT);
                    intent.setType("*/*");
                    intent.addCategory(Intent.CATEGORY_OPENABLE);
                    startActivityForResult(intent, REQUEST_CODE_FILE);
                    hideMoreView();
                    return;
                }

            }
        });

        // Example: a drop from 1800 to 1100 is 700 px, over 400, so SMALLER; a drop to 1500 is
        // only 300, so BIGGER, as is any growth.
        resize_layout.setOnResizeListener(new ResizeLayout.OnResizeListener() {
            @Override
            public void OnResize(int w, int h, int oldw, int oldh) {
                int change = BIGGER;
                if (h < oldh) {
                    change = SMALLER;
                }
                if (h < oldh) {
                    int keyboard = Math.abs(h - oldh);
                    if (keyboard > 400) {
                        change = SMALLER;
                    } else {
                        change = BIGGER;
                    }

                }
                // The result goes through mHandler, which caps the box at the new height and
                // scrolls the list on SMALLER.
                Message msg = new Message();
                msg.what = MSG_RESIZE;
                msg.arg1 = change;
                msg.arg2 = h;
                mHandler.sendMessage(msg);
            }
        });

        // Stopping from the banner hides it and ends the share that SynoriaApplication records as
        // running.
        realTimeLocTopView.setRealTimeLocStopListener(new RealTimeLocTopView.RealTimeLocStopListener() {
            @Override
            public void realTimeLocStop() {
                realTimeLocTopView.setVisibility(View.GONE);
                // The share type picks the sender: a single chat ends by user id and nickname, any
                // other type by room jid and room name.
                if (SynoriaApplication.realTimeLocType.equals("singlechat")) {
                    ChatLogic.getInstance().sendRealTimeLocation("real_time_location_end", SynoriaApplication.realTimeLocId, SynoriaApplication.realTimeNickName, null);
                    // Both branches then cancel the shared timer, clear the shared user ids, zero
                    // the share id and leave the navigation share when the navigation system is
                    // initialized.
                    if (SynoriaApplication.timer != null) {
                        SynoriaApplication.timer.cancel();
                        SynoriaApplication.timer = null;
                    }
                    if (SynoriaApplication.getInstance().userIds != null) {
                        SynoriaApplication.getInstance().userIds.clear();
                    }
                    SynoriaApplication.realTimeLocId = 0;
                    if (Constant.bInitNavSystem) {
                        PositionLogic.exitChatShareLocation();
                    }
                } else {
                    MultiChatLogic.getInstance().sendRealTimeLocation(SynoriaApplication.roomJid, SynoriaApplication.realTimeLocId, "real_time_location_end", SynoriaApplication.roomName, null);
                    if (SynoriaApplication.timer != null) {
                        SynoriaApplication.timer.cancel();
                        SynoriaApplication.timer = null;
                    }
                    if (SynoriaApplication.getInstance().userIds != null) {
                        SynoriaApplication.getInstance().userIds.clear();
                    }
                    SynoriaApplication.realTimeLocId = 0;
                    if (Constant.bInitNavSystem) {
                        PositionLogic.exitChatShareLocation();
                    }
                }
            }
        });

        resize_layout.setOnResizeListener(new ResizeLayout.OnResizeListener() {
            @Override
            public void OnResize(int w, int h, int oldw, int oldh) {
                int change = BIGGER;
                if (h < oldh) {
                    change = SMALLER;
                }
                if (h < oldh) {
                    int keyboard = Math.abs(h - oldh);
                    if (keyboard > 400) {
                        change = SMALLER;
                    } else {
                        change = BIGGER;
                    }

                }
                Message msg = new Message();
                msg.what = MSG_RESIZE;
                msg.arg1 = change;
                msg.arg2 = h;
                mHandler.sendMessage(msg);
            }
        });
    }


    /**
     * Uses the application's AudioManager; true turns the speaker on in normal mode, false turns
     * it off in in-communication mode.
     */
    public void setSpeakerEnabled(boolean bEnable) {

        AudioManager am = (AudioManager) SynoriaApplication.getInstance().getSystemService(Context.AUDIO_SERVICE);
        if (bEnable) {
            if (!am.isSpeakerphoneOn()) {
                am.setSpeakerphoneOn(true);
            }
            am.setMode(AudioManager.MODE_NORMAL);
        } else {
            am.setSpeakerphoneOn(false);// 关闭扬声器
            am.setMode(AudioManager.MODE_IN_COMMUNICATION);
        }
    }


    @Override
    protected void onActivityResult(int arg0, int arg1, Intent arg2) {
        super.onActivityResult(arg0, arg1, arg2);
        switch (arg1) {
            case Activity.RESULT_CANCELED:
                return;
            default:
                break;
        }
        if (arg0 == KITKAT_LESS) {
            // Under the gallery request, result 301 starts a live share, a video preview return
            // does nothing, and any other result sends what the picker left in
            // Bimp.tempSelectBitmap.
            if (arg1 == 301) {
                fragment.sendRealTimeLocation("real_time_location_start");
            } else if(arg1 == RESULT_PREVIEW_BACK){//视频预览返回
            }else {
                ArrayList<ImageItem> list = Bimp.tempSelectBitmap;
                fragment.sendImgOrVideo(list);
                // The shared list is emptied after the send call, so it holds no items from this
                // pick.
                Bimp.tempSelectBitmap.clear();
            }
        } else if (arg0 == VIDIO_REQUEST_CODE) {
            String path = arg2.getStringExtra("path");
            long time = arg2.getLongExtra("duration", 0);
            String type = FileUtil.getFileType(path);
            Bitmap photo = FileUtil.getVideoThumbnail(path, 480, 800, MediaStore.Images.Thumbnails.MINI_KIND);
            String picName = "" + System.currentTimeMillis();
            try {
                String pPath = FileUtil.saveMyBitmap(picName, photo, context);
                String videoPath = FileUtil.getFileType(pPath);

            } catch (IOException e) {
                e.printStackTrace();
            }

        } else if (arg0 == REQUEST_CODE_LOCATION) {
        }  else if (arg0 == REQUEST_CODE_CAMERA) {
            // Only result code 300 sends; the camera leaves its items in the same shared list used
            // by the gallery.
            if (arg1 == 300) {
                ArrayList<ImageItem> list = Bimp.tempSelectBitmap;
                fragment.sendImgOrVideo(list);
                Bimp.tempSelectBitmap.clear();
            }
        } else if (arg0 == 201){
            // The returned screen can ask this one to close too by setting bFinish.
            if(arg2!=null &&  arg2.getBooleanExtra("bFinish",false)){
                finish();
            }
        }else if (arg0 == REQUEST_CODE_FILE){
            // The returned uri is turned into an absolute path before the fragment sends it as a
            // file.
            String s = UriUtils.getImageAbsolutePath((Activity) context, arg2.getData());
            fragment.sendFile(s);
        }else if (arg0 == REQUEST_CODE_CONTACT){
            // The chosen contact is sent as a JSON share message.
            ContactBean contactBean = (ContactBean) arg2.getSerializableExtra("contact");
            String contactJson = ToJsonUtils.getShareBoobuzJson(contactBean);
            fragment.shareBoobuzMsg(contactJson);
        }else if (arg0 == REQUEST_HOTEL_FILTER){
            String hotelfilter = arg2.getStringExtra("hotelfilter");
            fragment.sendHotelListMsg(hotelfilter);

        }
    }

    /**
     * Closes both panels, clears their button highlight and hides the keyboard; the fragment
     * callbacks and most more-panel items end here.
     */
    public void hideMoreView() {
        if (chatsendmoreview.isShown()) {
            chatsendmoreview.setVisibility(View.GONE);
            img_more.setSelected(false);
        }
        if (expressionview.isShown()) {
            expressionview.setVisibility(View.GONE);
            faceImg.setSelected(false);
        }
        Tools.hideKeyBoard(et_msg, context);
    }

    /**
     * Needs the ids from getIntentData and the views from initView; it also runs again from
     * onNewIntent for a new room.
     */
    private void initData() {
        backgroundpath = Tools.getChatBackgroundPath(context);
        all_back_file = new File(backgroundpath, "chat_all_background.jpeg");
        //草稿
        ChatDraftBean chatDraftBean = ChatDraftOperDb.getInstance().getDraft(mineId + roomId);
        et_msg.setText("");
        if (chatDraftBean != null) {
            String draft = chatDraftBean.getDraft();
            if (!TextUtils.isEmpty(draft)) {
                et_msg.setText(draft);
            }
        }
        //初始化背景集合
        List<ChatBackgroundBean> list = ChatBackgroundOperDb.getInstance().findAllBackground();
        // The static map is filled from the database, keyed by user or room id, before
        // initBackground reads it.
        if (list != null) {
            for (int i = 0; i < list.size(); i++) {
                SynoriaApplication.backMap.put(list.get(i).getUserIdOrRoomId(), list.get(i).getBackground());
            }
        }
        //初始化背景图片
        initBackground(mineId + roomId);


        //聊天记录
        fragmentManager = getSupportFragmentManager();
        // A fresh fragment each time; both callbacks close the panels when the list is tapped or
        // scrolled.
        fragment = new GroupChatFragment();
        fragment.setHideMoreClickListener(new GroupChatFragment.MultiHideMoreClickListener() {
            @Override
            public void hideMoreClickListen() {
                hideMoreView(); //点击展示，收回小九九
            }
        });
        fragment.setListViewScrollCallBack(new GroupChatFragment.MultiListViewScrollCallBack() {
            @Override
            public void scrollBack() {
                hideMoreView();
            }
        });

        // The fragment reads the session, the title flag and the navigation flag from these
        // arguments.
        Bundle bundle = new Bundle();
        bundle.putSerializable("ChatSessionBean", sessionBean);
        bundle.putBoolean("bShowTitle", true);
        bundle.putBoolean("isFromNavi", isFromNavi);
        fragment.setArguments(bundle);
        // replace swaps out any fragment already shown, which matters when onNewIntent rebuilds
        // for another room.
        fragmentManager.beginTransaction().replace(R.id.fl_content, fragment).commit();
        fragment.initBackground();
    }

    private void getIntentData(Intent intent) {
        // The intent must carry the session, since it is used right away; the room name goes into
        // the global that initView shows as the title.
        sessionBean = (ChatSessionBean) intent.getSerializableExtra("ChatSessionBean");
        isFromNavi = intent.getBooleanExtra("isFromNavi", false);
        SynoriaApplication.roomName = sessionBean.getRoomName();
        roomId = sessionBean.getRoomID();
        mineId = SettingUtil.getInstance().getUserId();
    }

    @Override
    protected void onPause() {
        super.onPause();
        ChatVoicePlayClickListener.stopCurrentPlayVoice();
        //草稿
        String draftContent = et_msg.getText().toString().trim();
        ChatDraftBean chatDraftBean = new ChatDraftBean();
        chatDraftBean.setDraft(draftContent);
        chatDraftBean.setUserIdOrRoomId(mineId + roomId);
        // A new draft is inserted; an existing one is updated only when its text differs.
        if (ChatDraftOperDb.getInstance().getDraft(mineId + roomId) == null) {
            ChatDraftOperDb.getInstance().saveDraft(chatDraftBean);
        } else {
            String oldDraft = ChatDraftOperDb.getInstance().getDraft(mineId + roomId).getDraft();
            if (!oldDraft.equals(draftContent)) {
                ChatDraftOperDb.getInstance().updateDraft(chatDraftBean, mineId + roomId);
            }
        }

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        unregisterReceiver(dbChangeReceiver);
        EventBus.getDefault().unregister(this);
        if (realTimeLocUserIdReceiver != null) {
            unregisterReceiver(realTimeLocUserIdReceiver);
            realTimeLocUserIdReceiver = null;
        }
        if (sendImageReceiver != null) {
            unregisterReceiver(sendImageReceiver);
            sendImageReceiver = null;
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == com.login.R.id.img_manage_group) {         //群聊按钮
            intent = new Intent(context, ManageGroupActivity.class);
            // The group screen gets the room name, id and jid from the current session.
            intent.putExtra("groupName", sessionBean.getRoomName());
            intent.putExtra("roomId", sessionBean.getRoomID());
            intent.putExtra("roomJid", sessionBean.getRoomJid());
            startActivity(intent);
        } else if (id == R.id.real_time_loc_top_view) {       //点击查看实时位置：（地图主界面）
            // From navigation the banner only shows a tip; otherwise it opens the map with
            // CLEAR_TOP and the realtimeloc flag.
            if (isFromNavi) {
                Tools.showToast(com.login.R.string.sNavigationShareLocationTip);
            } else {
                Intent intent = new Intent(context, MapActivity.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                intent.setAction(Intent.ACTION_MAIN);
                intent.putExtra("realtimeloc", true);
                startActivity(intent);
            }
        } else if (id == R.id.btnSend) { //发文本
            // The raw text is sent untrimmed; clearing the box fires the text watcher, which
            // brings back the more and voice buttons.
            String content = et_msg.getText().toString();
            fragment.sendMsg(content);
            et_msg.setText("");
        } else if (id == R.id.img_exp) { //点击表情按钮，展示表情，  再次点击，收回表情布局，软键盘弹起

            if (expressionview.getVisibility() == View.GONE) {
                faceImg.setSelected(true);
                //隐藏键盘
                Tools.hideKeyBoard(et_msg, context);

                // The keyboard hide is issued first and the panel shows 50 ms later; opening the
                // expression panel also closes the more panel.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        expressionview.setVisibility(View.VISIBLE);
                    }
                }, 50);  //收起小九九，展示表情布局

                chatsendmoreview.setVisibility(View.GONE);
                img_more.setSelected(false);
            } else { //收回表情布局，软键盘弹起

                faceImg.setSelected(false);
                expressionview.setVisibility(View.GONE);
                // Closing the panel brings the keyboard back after 50 ms.
                Tools.showSoftInput(context, et_msg, 50);
            }

        } else if (id == R.id.img_more) { //点击小九九，收回表情布局
            if (chatsendmoreview.getVisibility() == View.GONE) {
                img_more.setSelected(true);
                //隐藏键盘
                Tools.hideKeyBoard(et_msg, context);
                // Same 50 ms order as the expression panel; opening the more panel also leaves
                // voice mode and shows the text box.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        chatsendmoreview.setVisibility(View.VISIBLE);
                    }
                }, 50);

                expressionview.setVisibility(View.GONE);
                faceImg.setSelected(false);
                faceImg.setVisibility(View.VISIBLE);
                recordbutton.setVisibility(View.GONE);
                et_msg.setVisibility(View.VISIBLE);
            } else {
                img_more.setSelected(false);
                chatsendmoreview.setVisibility(View.GONE);
            }


        } else if (id == R.id.img_voice_key) {
            // 语音
            if (recordbutton.getVisibility() == View.GONE) {
                // Voice mode starts only once microphone access is granted.
                requestPermissionWithReason("", new PermissionCallback() {
                    @Override
                    public void onPermissionResult(boolean allGranted,  List<String> grantedList,  List<String> deniedList, int requestCode) {
                        if (allGranted) {
                            et_msg.setVisibility(View.GONE);
                            faceImg.setVisibility(View.GONE);
                            expressionview.setVisibility(View.GONE);
                            recordbutton.setVisibility(View.VISIBLE);

                            chatsendmoreview.setVisibility(View.GONE);
                            faceImg.setSelected(false);
                            img_more.setSelected(false);
                            Tools.hideKeyBoard(et_msg, context);
                            // The keyboard icon follows the day or night theme.
                            if (DateUtils.isDayNight()) {
                                img_voice_key.setImageResource(R.drawable.icon_chat_keyboard);
                            } else {
                                img_voice_key.setImageResource(R.drawable.icon_chat_keyboard_night);
                            }
                        } else {
                            if (deniedList != null && deniedList.size() > 0) {
                                PermissionDialogUtil.MicrophonePermissionTipDialog((Activity) context);
                            }
                        }
                    }
                }, Manifest.permission.RECORD_AUDIO);
            } else if (et_msg.getVisibility() == View.GONE) {
                // Back to text mode; the right-hand buttons are restored by the same empty or
                // non-empty rule as the text watcher.
                et_msg.setVisibility(View.VISIBLE);
                recordbutton.setVisibility(View.GONE);
                faceImg.setVisibility(View.VISIBLE);
                img_voice_key.setImageResource(R.drawable.icon_chat_voice_night);
                String text = et_msg.getText().toString();
                if (!TextUtils.isEmpty(text)) {
                    et_right_view.setOrientation(LinearLayout.VERTICAL);
                    img_more.setVisibility(View.GONE);
                    btnSend.setVisibility(View.VISIBLE);
                    img_voice_key.setVisibility(View.GONE);
                } else {
                    et_right_view.setOrientation(LinearLayout.HORIZONTAL);
                    img_more.setVisibility(View.VISIBLE);
                    img_voice_key.setVisibility(View.VISIBLE);
                    btnSend.setVisibility(View.GONE);
                }
            }
        } else if (id == R.id.call) {
            // Shows the call dialog; its button callback takes no action.
            ChatCallDialog dialog_voice = new ChatCallDialog(context);
            dialog_voice.show();
            dialog_voice.setOnDialogClickListener(new ChatCallDialog.OnDialogClickListener() {
                @Override
                public void onClick(int whichButton) {

                }
            });
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        if (shareAppDialog != null) {
            shareAppDialog.initWindow();
        }
        if (Tools.isLandscape(this)) {
            et_msg.setMaxLines(5);
            chatsendmoreview.setNumColumns(8);
        } else {
            chatsendmoreview.setNumColumns(4);
            et_msg.setMaxLines(14);
        }

        int orientationNew = newConfig.orientation;
        boolean isLandscape = (orientationNew == Configuration.ORIENTATION_LANDSCAPE);
        expressionview.onConfigurationChangedView(isLandscape);
        fragment.initdialog();
        super.onConfigurationChanged(newConfig);
    }

    /**
     * Refreshes the banner's user headers when live location user ids change.
     */
    public class RealTimeLocUserIdReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            realTimeLocTopView.notifyUserHeader();
        }
    }

    /**
     * Sends one picked item, as a video or an image by the item's own flag, only while the
     * fragment exists.
     */
    public class SendImageReceiver extends BroadcastReceiver{

        @Override
        public void onReceive(Context context, Intent intent) {
            // The broadcast must carry an ImageItem under "imageItem", since it is used without a
            // null check.
            ImageItem imageItem = (ImageItem) intent.getSerializableExtra("imageItem");
            if(imageItem.isVideo()){
                if(fragment != null){
                    fragment.sendVideo(imageItem);
                }
            }else{
                if(fragment != null){
                    fragment.sendImg(imageItem);
                }
            }

        }
    }

    /**
     * Set in initReceiver and unregistered in onDestroy.
     */
    private SendImageReceiver sendImageReceiver;

    @Override
    public void onGlobalLayout() {
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) fl_content.getLayoutParams();
        int bottom = layoutParams.bottomMargin;
        if(!expressionview.isShown() && !chatsendmoreview.isShown()){
            layoutParams.setMargins(0, 0, 0, 0);
        }else{
            if(expressionview.isShown()) {
                layoutParams.setMargins(0, 0, 0, expressionview.getHeight());
            }
            if(chatsendmoreview.isShown()) {
                layoutParams.setMargins(0,0,0,chatsendmoreview.getHeight());
            }
            // The list is scrolled so the newest message stays visible above the panel.
            fragment.scrollMyListViewToBottom();
        }
        if (layoutParams.bottomMargin != bottom) fl_content.setLayoutParams(layoutParams); // the same margin again would lay the screen out without end
    }

    /**
     * Applies database and group broadcasts to the open chat; nothing happens once the activity is
     * finishing.
     */
    private ChatDbChangeReceiver.DbChangeListener dbChangeListener = new ChatDbChangeReceiver.DbChangeListener() {
        @RequiresApi(api = Build.VERSION_CODES.N)
        @Override
        public void onChange(Context context, Intent intent) {
            String action = intent.getAction();
            if (isFinishing()) {
                return;
            }
            if (action.equals("db.chat.action.multi.msg")) {

                //数据库有改变！
                boolean isSetSelected = intent.getBooleanExtra("isSetSelected", false);
                // isSetSelected makes the fragment reload its messages; otherwise operation_type
                // picks a single insert, update or delete.
                if (!isSetSelected) {
                    MultiChatMsgBean chatMsgBean = (MultiChatMsgBean) intent.getSerializableExtra("chatMsgBean");
                    int operationType = intent.getIntExtra("operation_type", 0);
                    switch (operationType) {
                        case 1:
                            //消息增加
                            chatMsgBean.setIsReaded(0);
                            fragment.insertMsg(chatMsgBean);
                            fragment.upDateUnReadCount();
                            break;
                        case 3:
                            //消息更新
                            fragment.updateMsg(chatMsgBean);
                            break;
                        case 2:
                            //删除
                            if (chatMsgBean != null) {
                                fragment.delMsg(chatMsgBean);
                            } else {
                                // Without a message bean, the delete uses the message id extra.
                                String messageId = intent.getStringExtra("messageId");
                                fragment.delMsg(messageId);
                            }
                            break;
                        default:
                            break;
                    }
                } else {
                    fragment.initData(isSetSelected);
                }
                return;
            } else if (action.equals("action.show.group.chat.notification")) {
                //展示气泡
                ChatSessionBean chatSessionBean = (ChatSessionBean) intent.getSerializableExtra("ChatSessionBean");
                // A bubble is shown only for a room other than the one on screen.
                if (chatSessionBean.getRoomID() != sessionBean.getRoomID()) {
                    MultiChatLogic.getInstance().showNotice(chatSessionBean, true);
                }
            }else if ("db.chat.action.groupname.change".equals(action)) {
                String roomJid = intent.getStringExtra("roomJid");
                // TextUtils.equals tolerates a null jid; a matching room updates the global name,
                // the session and the title.
                if (TextUtils.equals(roomJid, sessionBean.getRoomJid())) {
                    try {
                        String roomName = intent.getStringExtra("roomName");
                        SynoriaApplication.roomName = roomName;
                        sessionBean.setRoomName(SynoriaApplication.roomName);
                        title.setText(roomName);
                    } catch (Exception e) {

                    }
                }
            }
        }
    };

    /**
     * Room id of the open chat, taken from the session in getIntentData.
     */
    public long getRoomId() {
        return roomId;
    }

    @Override
    protected void onNewIntent(Intent intent) {
        ChatSessionBean tmp = (ChatSessionBean)intent.getSerializableExtra("ChatSessionBean");
        Debuglog.i("-----janedoe"," tmp: " + tmp + " chats" + sessionBean);
        // The same room keeps the screen as it is and returns before super.onNewIntent.
        if (tmp.getRoomID() == roomId){
            Debuglog.i("-----janedoe"," 同一个群聊天");
            return;
        }
        Debuglog.i("-----janedoe"," tmp: " + tmp + " chats" + sessionBean);
        // A different room is rebuilt in the onCreate order: session data, then views and
        // listeners, then draft, background and a new fragment.
        super.onNewIntent(intent);
        getIntentData(intent);
        initView();
        initData();
    }
}
