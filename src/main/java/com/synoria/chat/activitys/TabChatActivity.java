/*
 * Hosts a swipeable set of chat conversations (one-to-one, group and call-center) as fragments in
 * a ViewPager, with a tab strip above and one shared input bar below. Everything the input bar
 * produces (text, emoji, voice, GIFs, files, photos, places, contacts, calls) goes to whichever
 * fragment is current, picked by instanceof checks on the pager position. Swiping saves the
 * outgoing page's draft into an in-memory map and loads the incoming one. onPause writes drafts
 * and chat backgrounds to the database. Two broadcast receivers and an EventBus subscription feed
 * database changes, notifications and shared places back into the visible page.
 */
package com.synoria.chat.activitys;

import android.Manifest;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.LinearLayoutManager;
import android.text.Editable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.style.ImageSpan;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.amazonaws.mobileconnectors.s3.transferutility.TransferUtility;
import com.common.utils.tools.CommonAmazonS3Util;
import com.synoria.chat.adapters.ChatTabAdapter;
import com.synoria.chat.bean.ChatBackgroundBean;
import com.synoria.chat.bean.ChatDraftBean;
import com.synoria.chat.bean.SharePoiEvent;
import com.synoria.chat.fragments.CallcenterChatFragment;
import com.synoria.chat.fragments.GroupChatFragment;
import com.synoria.chat.fragments.SingleChatFragment;
import com.synoria.chat.logic.CallCenterLogic;
import com.synoria.chat.logic.ChatLogic;
import com.synoria.chat.logic.MediaLogic;
import com.synoria.chat.logic.MultiChatLogic;
import com.synoria.chat.receivers.ChatDbChangeReceiver;
import com.synoria.chat.tablebean.CallCenterRoomBean;
import com.synoria.chat.tablebean.ChatSessionBean;
import com.synoria.chat.tablebean.ContactBean;
import com.synoria.chat.utils.ChatUtils;
import com.synoria.chat.utils.ChatVoicePlayClickListener;
import com.synoria.chat.utils.FileUtil;
import com.synoria.chat.views.ChatSendMoreView;
import com.synoria.chat.views.RecordButton;
import com.synoria.chat.views.ResizeLayout;
import com.synoria.chat.views.ShareAppDialog;
import com.synoria.chat.views.expression.ChatExpressionView;
import com.synoria.chat.views.expression.NewExpressionUtil;
import com.synoria.db.CallcenterChatOperDb;
import com.synoria.db.ChatBackgroundOperDb;
import com.synoria.db.ChatDraftOperDb;
import com.synoria.db.ChatOperDb;
import com.synoria.db.MultiChatOperDb;
import com.synoria.map.MapActivity;
import com.synoria.map.QRScanActivity;
import com.synoria.map.QrPreviewActivity;
import com.synoria.map.SearchActivity;
import com.synoria.map.adapters.PagerSlidingTabAdapter;
import com.synoria.map.bean.ImageItem;
import com.synoria.map.fragments.BaseFragmentActivity;
import com.synoria.map.image.LocalImageListActivity;
import com.synoria.map.logics.HotelFilterMsgActivity;
import com.synoria.taxi.adapters.PoiInfoPhotoAdapter;
import com.synoria.taxi.logic.PositionLogic;
import com.synoria.utils.Bimp;
import com.synoria.utils.Constant;
import com.synoria.utils.DateUtils;
import com.synoria.utils.SynoriaApplication;
import com.synoria.utils.PermissionCallback;
import com.synoria.utils.PermissionDialogUtil;
import com.synoria.utils.SettingUtil;
import com.synoria.utils.ToJsonUtils;
import com.synoria.utils.Tools;
import com.synoria.utils.UriUtils;
import com.synoria.utils.VersionDef;
import com.synoria.views.RealTimeLocTopView;
import com.synoria.im.views.ImRecyclerTabLayout;
import com.synoria.worldlist.R;

import de.greenrobot.event.EventBus;
import de.greenrobot.event.Subscribe;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Implements OnClickListener so one onClick handles every toolbar and input-bar button. Implements
 * OnGlobalLayoutListener so the pager's bottom margin can follow the emoji and more panels as they
 * appear and disappear.
 */
public class TabChatActivity extends BaseFragmentActivity implements View.OnClickListener, ViewTreeObserver.OnGlobalLayoutListener {
    private ImRecyclerTabLayout tabLayout;
    private ViewPager mViewPager;
    private PagerSlidingTabAdapter slidTabAdapter;
    private Context context;
    /**
     * Read from the launching intent. Its index is the pager position, and the same index is used
     * to read fragmentList, so the two lists must stay aligned when pages are removed.
     */
    private List<ChatSessionBean> sessionList;
    private EditText et_msg;

    private ChatSendMoreView chatsendmoreview;
    private ChatExpressionView expressionview;
    private TextView btnSend, titleTv;
    private ImageView img_more, img_voice_key, addImg, img_back, reply_cancel;
    private LinearLayout et_right_view, reply_view;
    private TextView reply_to;
    private View faceImg;
    private RecordButton recordbutton;
    private Intent intent;
    private ImageView mapImg, groupSettingImg;
    /**
     * One fragment per session, built in initData in session order. Fragments are created only for
     * the three known chat types.
     */
    private List<Fragment> fragmentList;
    /**
     * Vertical offset for the contact popup, set to 70dp converted to pixels the first time the
     * popup is built.
     */
    private int top;
    private PopupWindow contactPopWindow;
    /**
     * Position of the page whose draft is currently in the input box. It starts from the
     * "position" extra and is updated in onPageSelected only after that page's draft has been
     * saved.
     */
    private int prePosition;
    /**
     * Drafts keyed by mineId plus the peer user id or room id. Loaded from the draft table in
     * initData, changed on page switches, and written back in onPause.
     */
    private HashMap<Long, String> draftMap;
    private long mineId;
    private String backgroundpath;
    /**
     * Shared background image used when a chat has no background file of its own; see
     * initBackground.
     */
    private File all_back_file;
    private ResizeLayout resize_layout;
    /**
     * BIGGER and SMALLER travel in arg1 of an MSG_RESIZE message to tell mHandler which way the
     * root layout changed height.
     */
    private static final int BIGGER = 1;
    private static final int SMALLER = 2;
    private final int MSG_RESIZE = 31;
    private final int INIT_BG = 1;
    /**
     * Built on a background thread in initReceiver, so it stays null until that thread finishes.
     */
    private TransferUtility transferUtility;
    /**
     * Path of the background most recently requested. mHandler compares decoded results against it
     * and drops stale ones.
     */
    private String backPath;
    private TabChatReceiver tabChatReceiver;
    private RealTimeLocTopView realTimeLocTopView;
    private ChatTabAdapter adapter;
    /**
     * Session position saved when group management is opened, so onActivityResult renames the
     * right tab even if the user has swiped since.
     */
    private int recordPosition;
    private ChatDbChangeReceiver dbChangeReceiver;
    private boolean isFromNavi;
    private ShareAppDialog shareAppDialog;
    private ViewTreeObserver vto;
    private ViewTreeObserver vto_more;
    /**
     * Main-thread handler for two kinds of work posted from elsewhere. INIT_BG messages carry a
     * decoded background bitmap. MSG_RESIZE messages carry a layout height change.
     */
    private Handler mHandler = new Handler(){
        @Override
        public void handleMessage(Message message) {
            switch (message.what) {
                case INIT_BG:
                    // Two quick swipes can start two decodes. Only the bitmap whose path still
                    // equals backPath is shown, so a slow decode for a page already left cannot
                    // overwrite the current one.
                    if (TextUtils.equals(message.getData().getString("path"), backPath)) {
                        img_back.setImageBitmap((Bitmap) message.obj);
                    }
                    break;
                case MSG_RESIZE:
                    // SMALLER means the layout shrank by more than 400 px, which happens when the
                    // keyboard opens. The current chat list is scrolled to its last message so it
                    // stays visible.
                    if (message.arg1 == SMALLER) {
                        Fragment fragment = getCurrentFragment();
                        if (fragment instanceof GroupChatFragment) {
                            ((GroupChatFragment) fragment).selectListViewBottom();
                        }
                        if(fragment instanceof CallcenterChatFragment){
                            ((CallcenterChatFragment) fragment).selectListViewBottom();
                        }
                        if(fragment instanceof SingleChatFragment){
                            ((SingleChatFragment) fragment).selectListViewBottom();
                        }
                    }
                    // Runs for both directions: the input box may never grow taller than the new
                    // root height carried in arg2.
                    et_msg.setMaxHeight(message.arg2);
                    break;
            }
        }

    };

    private final int HANDLER_EDIT = 101;
    /**
     * Expression spans are built on a worker thread. This handler inserts them into the EditText
     * on the main thread, where view changes must happen.
     */
    private Handler editHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what == HANDLER_EDIT) {
                // Inserted at the cursor, or at the selection start if text is selected; the
                // selection itself is not replaced.
                et_msg.getText().insert(et_msg.getSelectionStart(), (SpannableString) msg.obj);
            }
        }
    };
    /**
     * Handles the four items of the contact popup. Each one dismisses the popup before starting
     * its activity, so the popup is not left open behind the new screen.
     */
    private View.OnClickListener contactListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {

                case R.id.layout_create_group: {
                    contactPopWindow.dismiss();
                    Intent intent = new Intent(TabChatActivity.this, CreateGroupActivity.class);
                    intent.putExtra("bOnlySelectContacts", true);
                    startActivity(intent);
                    break;
                }
                case R.id.layout_add_people: {
                    contactPopWindow.dismiss();
                    Intent intent = new Intent(TabChatActivity.this, AddFriendActivity.class);
                    startActivity(intent);
                    break;
                }
                case R.id.layout_scan_qrcode: {
                    contactPopWindow.dismiss();
                    Intent intent = new Intent(TabChatActivity.this, QRScanActivity.class);
                    startActivity(intent);
                    break;
                }
                case R.id.layout_my_qrcode: {
                    contactPopWindow.dismiss();
                    Intent intent = new Intent(TabChatActivity.this, QrPreviewActivity.class);
                    intent.putExtra("userId", SettingUtil.getInstance().getUserId());
                    startActivity(intent);
                    break;
                }
            }
        }
    };
    /**
     * Request codes passed to startActivityForResult and matched in onActivityResult.
     * RESULT_PREVIEW_BACK is a result code that comes back from the gallery picker, not a request
     * code.
     */
    private final int MANAGE_CODE = 201;
    private final int KITKAT_LESS = 301;
    private final int CAMERA_REQUEST_CODE = 303;
    private final int VIDIO_REQUEST_CODE = 304;
    private final int RESULT_PREVIEW_BACK = 901;
    private final int REQUEST_CODE_CAMERA = 305;
    private final int REQUEST_CODE_LOCATION = 306;
    private final int REQUEST_CODE_FILE = 307;
    private final int REQUEST_CODE_CONTACT = 308;
    private final int REQUEST_HOTEL_FILTER = 310;

    /**
     * Routes database and notification broadcasts. Message actions reload only the visible
     * fragment, and only when its type matches the action. The session action refreshes the unread
     * badges. Notification actions show a notice only when it is for a conversation other than the
     * one on screen.
     */
    private ChatDbChangeReceiver.DbChangeListener dbChangeListener = new ChatDbChangeReceiver.DbChangeListener() {
        public void onChange(Context context, Intent intent) {
            String action = intent.getAction();
            if (action == null ) {
                return;
            }
            if(action.equals("db.chat.action.msg"))
            {
                boolean isSetSelected = intent.getBooleanExtra("isSetSelected",false);
                // Pages that are not visible are not reloaded here; onPageSelected calls
                // initData(true) on them when they come into view.
                Fragment fragment = fragmentList.get(mViewPager.getCurrentItem());
                if(fragment instanceof SingleChatFragment)
                {
                    ((SingleChatFragment)fragment).initData(isSetSelected);
                }
            }
            else if(action.equals("db.chat.action.session"))
            {
                // A session change can only alter unread counts here, so the tabs themselves are
                // not rebuilt.
                initTabData();
            }
            else if(action.equals("db.chat.action.multi.msg"))
            {
                boolean isSetSelected =  intent.getBooleanExtra("isSetSelected", false);
                Fragment fragment = fragmentList.get(mViewPager.getCurrentItem());
                if(fragment instanceof GroupChatFragment)
                {
                    ((GroupChatFragment)fragment).initData(isSetSelected);
                }
            }
            else if(action.equals("db.chat.action.callcenter.msg"))
            {
                boolean isSetSelected = intent.getBooleanExtra("isSetSelected",false);
                Fragment fragment = fragmentList.get(mViewPager.getCurrentItem());
                if(fragment instanceof  CallcenterChatFragment)
                {
                    ((CallcenterChatFragment)fragment).initData(isSetSelected);
                }
            }
            else if(action.equals("action.show.group.chat.notification")){
                // A notice is suppressed when the user is already looking at that room. Example:
                // current page is room 7; a notification for room 9 is shown, one for room 7 is
                // not.
                ChatSessionBean currentSessionBean = sessionList.get(mViewPager.getCurrentItem());
                ChatSessionBean notifyChatSession  = (ChatSessionBean)intent.getSerializableExtra("ChatSessionBean");
                if(notifyChatSession.getRoomID()!=currentSessionBean.getRoomID()){
                    MultiChatLogic.getInstance().showNotice(notifyChatSession,true);
                }

            }else if(action.equals("action.show.single.chat.notification")){
                ChatSessionBean currentSessionBean = sessionList.get(mViewPager.getCurrentItem());
                ChatSessionBean notifyChatSession  = (ChatSessionBean)intent.getSerializableExtra("ChatSessionBean");
                // One-to-one chats compare the peer user id instead of the room id.
                if(notifyChatSession.getFromUserId()!=currentSessionBean.getFromUserId()){
                    ChatLogic.getInstance().showNotice(notifyChatSession,true);
                }
            }
            else if(action.equals("action.show.callcenter.chat.notification")){
                ChatSessionBean currentSessionBean = sessionList.get(mViewPager.getCurrentItem());
                ChatSessionBean notifyChatSession  = (ChatSessionBean)intent.getSerializableExtra("ChatSessionBean");
                if(notifyChatSession.getRoomID()!=currentSessionBean.getRoomID()){
                    CallCenterLogic.getInstance().showNotice(notifyChatSession,true);
                }
            }
        }

    };

    /**
     * Order matters. Receivers are registered first. getIntentData must run before initView, which
     * reads isFromNavi. initData needs both the views and sessionList.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.context = this;
        initReceiver();
        setContentView(R.layout.activity_chat_tab_view);
        getIntentData();
        initView();
        initData();
    }

    /**
     * Everything registered here (the EventBus subscriber and both receivers) is released in
     * onDestroy.
     */
    private void initReceiver() {
        EventBus.getDefault().register(this);
        new Thread(new Runnable() {
            @Override
            public void run() {
                // Building the transfer utility is kept off the main thread; until it is done,
                // getTransferUtility returns null.
                transferUtility = CommonAmazonS3Util.getTransferUtility(SynoriaApplication.getInstance());
            }
        }).start();
        tabChatReceiver = new TabChatReceiver();
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("real_time_loc_userid");
        intentFilter.addAction("single_chat_send_image");
        ChatUtils.registerInternalReceiver(this, tabChatReceiver, intentFilter);

        dbChangeReceiver = new  ChatDbChangeReceiver(dbChangeListener);
        IntentFilter filter = new IntentFilter();
        filter.addAction("db.chat.action.msg");
        filter.addAction("db.chat.action.session");
        filter.addAction("db.chat.action.multi.msg");
        filter.addAction("db.chat.action.callcenter.msg");
        //Notification事件
        filter.addAction("action.show.group.chat.notification");
        filter.addAction("action.show.single.chat.notification");
        filter.addAction("action.show.callcenter.chat.notification");

        ChatUtils.registerInternalReceiver(this, dbChangeReceiver,filter);
    }

    /**
     * Callers must allow for null when the background thread has not finished yet.
     */
    public TransferUtility getTransferUtility() {
        return transferUtility;
    }


    /**
     * Chooses the chat's background and decodes it off the main thread. The per-chat path from
     * backMap is used if it is a file. Otherwise the shared all_back_file is used if it exists.
     * The "delete" marker overrides both.
     */
    public void initBackground(long userIdOrRoomId) {
        String nullBack = SynoriaApplication.backMap.get(userIdOrRoomId);
        backPath = SynoriaApplication.backMap.get(userIdOrRoomId);
        if (!Tools.isFile(backPath)) {
            if (Tools.isFile(all_back_file)) {
                backPath = all_back_file.getAbsolutePath();
            }
        }
        // With "delete", decodeFile finds no such file and returns null, so the ImageView is
        // cleared and no background is shown for this chat.
        if (nullBack != null && nullBack.equals("delete")) {
            backPath = nullBack;
        }
        // The path is copied before the thread starts, and the message carries that copy, so
        // mHandler can tell whether the decode is still wanted.
        final String path = backPath;
        new Thread(new Runnable() {
            @Override
            public void run() {
                final Bitmap tempBitmap = BitmapFactory.decodeFile(path);
                Message message = mHandler.obtainMessage();
                message.what = INIT_BG;
                message.obj = tempBitmap;
                message.getData().putString("path", path);
                mHandler.sendMessage(message);
            }
        }).start();

    }


    /**
     * Binds the views. In landscape the tab strip is hidden and the input is limited to five
     * lines. When opened from navigation, the bar starts in voice mode.
     */
    private void initView() {
        titleTv = (TextView) findViewById(com.login.R.id.title);
        titleTv.setText(com.login.R.string.sChat);
        realTimeLocTopView = (RealTimeLocTopView) findViewById(R.id.real_time_loc_top_view);
        // A nonzero realTimeLocId means live location sharing is running. onResume checks this
        // again every time the activity returns.
        if (SynoriaApplication.realTimeLocId != 0)
        {
            realTimeLocTopView.setVisibility(View.VISIBLE);
        }

        reply_view = (LinearLayout) findViewById(R.id.reply_view);
        reply_to = (TextView) findViewById(R.id.reply_to);
        reply_cancel = (ImageView) findViewById(R.id.reply_cancel);
        img_back = (ImageView) findViewById(R.id.img_back);
        addImg = (ImageView) findViewById(com.login.R.id.img_add);
        addImg.setVisibility(View.GONE);
        mapImg = (ImageView) findViewById(com.login.R.id.map_img);
        mapImg.setOnClickListener(this);
        groupSettingImg = (ImageView) findViewById(R.id.img_group);
        titleTv.setOnClickListener(this);
        mViewPager = (ViewPager) findViewById(R.id.viewpager);
        tabLayout = (ImRecyclerTabLayout) findViewById(R.id.layout_tab);
        et_msg = (EditText) findViewById(R.id.et_msg);
        if(Tools.isLandscape(context)){
            et_msg.setMaxLines(5);
            tabLayout.setVisibility(View.GONE);
        }
        chatsendmoreview = (ChatSendMoreView) findViewById(R.id.chatsendmoreview);
        expressionview = (ChatExpressionView) findViewById(R.id.expressionview);
        btnSend = (TextView) findViewById(R.id.btnSend);
        img_more = (ImageView) findViewById(R.id.img_more);
        img_voice_key = (ImageView) findViewById(R.id.img_voice_key);
        recordbutton = (RecordButton) findViewById(R.id.recordbutton);
        resize_layout = (ResizeLayout) findViewById(R.id.resize_layout);
        recordbutton.setIsFromNavi(isFromNavi);
        faceImg = findViewById(R.id.img_exp);
        et_right_view = (LinearLayout) findViewById(R.id.et_rigth_view);
        // In navigation mode the text box and emoji button are hidden, and the voice/keyboard
        // toggle shows the keyboard icon so the user can switch back to typing.
        if(isFromNavi)
        {
            faceImg.setVisibility(View.GONE);
            et_msg.setVisibility(View.GONE);
            recordbutton.setVisibility(View.VISIBLE);
            img_voice_key.setImageResource(R.drawable.icon_chat_keyboard);
        }

        clickListener();
    }

    /**
     * Wires every listener. It must run after all findViewById calls in initView, because it
     * dereferences those fields.
     */
    private void clickListener() {
        // Both panels report layout passes to onGlobalLayout, which resizes the pager margin to
        // match whichever panel is shown.
        vto =expressionview.getViewTreeObserver();
        vto.addOnGlobalLayoutListener(this);
        vto_more =chatsendmoreview.getViewTreeObserver();
        vto_more.addOnGlobalLayoutListener(this);
        groupSettingImg.setOnClickListener(this);
        findViewById(com.login.R.id.search_icon).setOnClickListener(this);
        findViewById(com.login.R.id.btnBack).setOnClickListener(this);
        expressionview.setExpItemClickListener(new ChatExpressionView.ExpItemClickListener() {
            @Override
            public void expItemClick(final int id, final String exp) {

                // Backspace from the expression panel. It looks at the character just before the
                // cursor: one character is removed when NewExpressionUtil.isEmojiCharacter is
                // true, otherwise two. Example: "xyz" with the cursor at 3 and a false check
                // removes "yz". A cursor at 0 removes nothing.
                if (id == 0 && exp.equals("delete")) {
                    int iCursorEnd = TabChatActivity.this.et_msg.getSelectionStart();
                    if (iCursorEnd > 0) {
                        String content = TabChatActivity.this.et_msg.getText().toString();
                        if (!TextUtils.isEmpty(content)) {
                            content = content.substring(0, iCursorEnd);

                            int sub = content.length();

                            if (NewExpressionUtil.isEmojiCharacter(content.charAt(sub - 1))) {
                                TabChatActivity.this.et_msg.getEditableText().delete(content.length() - 1, iCursorEnd);
                            } else {
                                TabChatActivity.this.et_msg.getEditableText().delete(sub - 2, iCursorEnd);
                            }

                        }
                    }
                } else {
                    // Any other expression is drawn as an image. The drawable resource is decoded
                    // on a worker thread and scaled to 58% in each direction (a 100x100 bitmap
                    // becomes 58x58). It is wrapped in an ImageSpan and handed to editHandler for
                    // insertion.
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            Bitmap temp = BitmapFactory.decodeResource(getResources(), id);

                            Matrix matrix2 = new Matrix();
                            matrix2.postScale(0.58f, 0.58f);
                            Bitmap bitmap3 = Bitmap.createBitmap(temp, 0, 0, temp.getWidth(), temp.getHeight(), matrix2, true);
                            ImageSpan imageSpan = new ImageSpan(TabChatActivity.this.context, bitmap3);

                            String msg = exp;
                            SpannableString spannableString = new SpannableString(msg);

                            // The span covers the whole expression text, so the box still holds
                            // exp as plain text but shows the picture. EXCLUSIVE_EXCLUSIVE keeps
                            // text typed next to it out of the span.
                            spannableString.setSpan(imageSpan, 0, msg.length(),
                                    Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                            editHandler.sendMessage(editHandler.obtainMessage(HANDLER_EDIT, spannableString));
                        }
                    }).start();

                }
            }
        });
        // Same backspace rule as the expression listener. Emoji themselves are inserted as plain
        // text at the cursor, with no span and no thread.
        expressionview.setEmojiItemClickListener(new ChatExpressionView.EmojiItemClickListener() {
            @Override
            public void emojiItemClick(String emoji) {
                if (emoji.equals("delete")) {
                    int iCursorEnd = TabChatActivity.this.et_msg.getSelectionStart();
                    if (iCursorEnd > 0) {
                        String content = TabChatActivity.this.et_msg.getText().toString();
                        if (!TextUtils.isEmpty(content)) {
                            content = content.substring(0, iCursorEnd);

                            int sub = content.length();

                            if (NewExpressionUtil.isEmojiCharacter(content.charAt(sub - 1))) {
                                TabChatActivity.this.et_msg.getEditableText().delete(content.length() - 1, iCursorEnd);
                            } else {
                                TabChatActivity.this.et_msg.getEditableText().delete(sub - 2, iCursorEnd);
                            }

                        }
                    }
                } else {
                    TabChatActivity.this.et_msg.getText().insert(TabChatActivity.this.et_msg.getSelectionStart(), emoji);
                }
            }
        });

        realTimeLocTopView.setOnClickListener(this);
        reply_cancel.setOnClickListener(this);
        btnSend.setOnClickListener(this);
        faceImg.setOnClickListener(this);
        img_more.setOnClickListener(this);
        img_voice_key.setOnClickListener(this);
        // Toggles the right-hand buttons. An empty box shows the more and voice buttons side by
        // side. Text while not in voice mode swaps in the send button and stacks vertically. Text
        // while recording leaves the buttons unchanged.
        et_msg.addTextChangedListener(new TextWatcher() {

            public void onTextChanged(CharSequence s, int start, int before,
                                      int count) {
                if ("".equals(et_msg.getText().toString())) {
                    btnSend.setVisibility(View.GONE);
                    img_more.setVisibility(View.VISIBLE);
                    img_voice_key.setVisibility(View.VISIBLE);
                    et_right_view.setOrientation(LinearLayout.HORIZONTAL);
                } else if(recordbutton.getVisibility() !=View.VISIBLE){
                    img_more.setVisibility(View.GONE);
                    btnSend.setVisibility(View.VISIBLE);
                    img_voice_key.setVisibility(View.GONE);
                    et_right_view.setOrientation(LinearLayout.VERTICAL);
                }
            }

            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });

        // Touching the box closes both panels so the keyboard can take their place. Returning
        // false lets the EditText still handle the touch for focus and cursor placement.
        et_msg.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (chatsendmoreview.isShown()) {
                    chatsendmoreview.setVisibility(View.GONE);
                    img_more.setSelected(false);
                }
                if (expressionview.isShown()) {
                    expressionview.setVisibility(View.GONE);
                    faceImg.setSelected(false);
                }
                return false;
            }
        });
        // A null audio path means nothing usable was recorded and is ignored. Otherwise the clip
        // goes to the current fragment. Call-center pages also close the reply bar and reset the
        // reply target, because the reply has been used.
        recordbutton.setOnFinishedRecordListener(new RecordButton.OnFinishedRecordListener() {


            @Override
            public void onFinishedRecord(String audioPath, long localTime) {
                if (audioPath != null) {
                    int index = TabChatActivity.this.mViewPager.getCurrentItem();
                    Fragment fragment = TabChatActivity.this.fragmentList.get(index);
                    if (fragment instanceof GroupChatFragment) {
                        ((GroupChatFragment) fragment).sendVoice(audioPath, localTime);
                    }
                    if(fragment instanceof CallcenterChatFragment)
                    {
                        ((CallcenterChatFragment)fragment).sendVoice(audioPath,localTime);
                        reply_view.setVisibility(View.GONE);
                        reply_to.setText("");
                        ((CallcenterChatFragment)fragment).resetReplyData();
                    }
                    if(fragment instanceof SingleChatFragment)
                    {
                        ((SingleChatFragment)fragment).sendVoice(audioPath,localTime);
                    }
                }
            }


        });

        // A GIF is sent by passing its path to sendMsg, the same call used for text, on whichever
        // fragment is current.
        expressionview.setGifItemClickListener(new ChatExpressionView.GifItemClickListener() {


            @Override
            public void gifItemClick(String path) {
                int index = TabChatActivity.this.mViewPager.getCurrentItem();
                Fragment fragment = TabChatActivity.this.fragmentList.get(index);
                if (fragment instanceof GroupChatFragment) {
                    ((GroupChatFragment) fragment).sendMsg(path);
                }
                if(fragment instanceof CallcenterChatFragment)
                {
                    ((CallcenterChatFragment)fragment).sendMsg(path);
                    reply_view.setVisibility(View.GONE);
                    reply_to.setText("");
                    ((CallcenterChatFragment)fragment).resetReplyData();
                }
                if(fragment instanceof SingleChatFragment)
                {
                    ((SingleChatFragment)fragment).sendMsg(path);
                }
            }


        });


        // The flag is the string resource id of the tapped item and selects the action. Nearly
        // every branch ends with hideMoreView so the panel closes after a choice.
        chatsendmoreview.setOnClickMoreFuctionItemListener(new ChatSendMoreView.OnClickMoreFuctionItemListener() {
            @Override
            public void onClickMoreFuctionItemListener(int flag) {
                if (flag == com.login.R.string.sList) {
                    intent = new Intent(context, HotelFilterMsgActivity.class);
                    startActivityForResult(intent, REQUEST_HOTEL_FILTER);
                    hideMoreView();
                } else if (flag == com.login.R.string.sApp) {
                    if (getCurrentFragment() instanceof SingleChatFragment)
                        ((SingleChatFragment) getCurrentFragment()).sendShareAppMsg("Boobuz_Map");
                    else if (getCurrentFragment() instanceof GroupChatFragment)
                        ((GroupChatFragment) getCurrentFragment()).sendShareAppMsg("Boobuz_Map");
                    else if (getCurrentFragment() instanceof CallcenterChatFragment)
                        ((CallcenterChatFragment) getCurrentFragment()).sendShareAppMsg("Boobuz_Map");
                    hideMoreView();
                } else if (flag == com.login.R.string.sContact) {
                    intent = new Intent(context, CreateGroupActivity.class);
                    intent.putExtra("bShareBoobuz", true);
                    startActivityForResult(intent, REQUEST_CODE_CONTACT);
                    hideMoreView();
                } else if (flag == com.login.R.string.sFromGallery) {
                    intent = new Intent(context, LocalImageListActivity.class);
                    Bimp.CAN_ADD_MAX_COUNT = 25;
                    Bimp.MAX_VIDEO_COUNT = 5;
                    Bimp.MAX_PHOTO_COUNT = 20;
                    intent.putExtra("type", 4);
                    if (!(getCurrentFragment() instanceof CallcenterChatFragment) && !VersionDef.RELEASE_VERSION) {
                        intent.putExtra("type", 3);
                    }
                    intent.putExtra("sendType", "chat");
                    startActivityForResult(intent, KITKAT_LESS);
                    hideMoreView();

                } else if (flag == com.login.R.string.sChatSendCamera) {
                    // The camera needs two grants in turn. CAMERA is asked first, and only after
                    // it is granted is RECORD_AUDIO asked. Only when both are granted does
                    // CameraActivity open. hideMoreView below runs straight away, without waiting
                    // for these callbacks.
                    requestPermissionWithReason("", new PermissionCallback() {
                        @Override
                        public void onPermissionResult(boolean granted, List<String> permissionDeniedList, List<String> permissionDeniedForeverList, int requestCode) {
                            if (granted){
                                requestPermissionWithReason("", new PermissionCallback() {
                                    @Override
                                    public void onPermissionResult(boolean granted, List<String> permissionDeniedList, List<String> permissionDeniedForeverList, int requestCode) {
                                        if (granted){
                                            intent = new Intent(context, CameraActivity.class);
                                            intent.putExtra("sendType", "chat");
                                            startActivityForResult(intent, REQUEST_CODE_CAMERA);
                                        }else{
                                            if (permissionDeniedList !=null && permissionDeniedList.size()>0){
                                                PermissionDialogUtil.MicrophonePermissionTipDialog((Activity) context);
                                            }
                                        }
                                    }
                                },Manifest.permission.RECORD_AUDIO);
                            }else{

                                // A tip dialog is shown only when the denied list is non-empty; if
                                // the list is null or empty, the denial is silent.
                                if (permissionDeniedList!=null && permissionDeniedList.size()>0){
                                    PermissionDialogUtil.CameraPermissionTipDialog((Activity)context);
                                }
                            }
                        }
                    },Manifest.permission.CAMERA);
                    hideMoreView();

                } else if (flag == com.login.R.string.sChatVoiceCall) {
                    // Voice calls are offered only on one-to-one pages; group and call-center
                    // pages show a toast instead. Any exception from starting the call is printed
                    // and swallowed, so a failed call leaves the screen as it was.
                    if (getCurrentFragment() instanceof GroupChatFragment) {

                        Tools.showToast(com.login.R.string.sFunctionNotSupportByGroup);

                    } else if (getCurrentFragment() instanceof CallcenterChatFragment) {
                        Tools.showToast(com.login.R.string.sFunctionNotSupportByCallcenter);
                    } else
                    {
                        try {
                            // The session at the pager position supplies the peer id and nickname
                            // for the call.
                            ChatSessionBean sessionBean = sessionList.get(mViewPager.getCurrentItem());
                            MediaLogic.getInstance().startCall(context, sessionBean.getFromUserId(), sessionBean.getFromUserNickName(), "msg_type_voice_call");
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                    hideMoreView();
                } else if (flag == com.login.R.string.sChatVideoCall) {
                    if (getCurrentFragment() instanceof GroupChatFragment) {

                        Tools.showToast(com.login.R.string.sFunctionNotSupportByGroup);

                    } else if (getCurrentFragment() instanceof CallcenterChatFragment) {
                        Tools.showToast(com.login.R.string.sFunctionNotSupportByCallcenter);
                    } else {
                        try {
                            ChatSessionBean sessionBean = sessionList.get(mViewPager.getCurrentItem());
                            MediaLogic.getInstance().startCall(context, sessionBean.getFromUserId(), sessionBean.getFromUserNickName(), "msg_type_video_call");
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                    hideMoreView();
                } else if (flag == com.login.R.string.sShareLocation) {
                    Fragment fragment = getCurrentFragment();
                    if (fragment instanceof GroupChatFragment) {
                        if (SynoriaApplication.realTimeLocId != 0) {
                            Tools.showToast(com.login.R.string.sMultiShareLocationTip);
                        } else {
                            ((GroupChatFragment) fragment).sendRealTimeLocation("real_time_location_start");
                        }
                    }
                    if (fragment instanceof CallcenterChatFragment) {
                        Tools.showToast(com.login.R.string.sFunctionNotSupportByCallcenter);
                    }
                    if (fragment instanceof SingleChatFragment) {
                        if (SynoriaApplication.realTimeLocId != 0) {
                            Tools.showToast(com.login.R.string.sMultiShareLocationTip);
                        } else {
                            ((SingleChatFragment) fragment).sendRealTimeLocation("real_time_location_start");
                        }
                    }
                    hideMoreView();

                } else if (flag == com.login.R.string.sPlace) {
                    // chatType 0, 1 and 2 mark single, group and call-center pages, the same
                    // numbering onEventMainThread uses to pick the fragment for a returned place.
                    // currState is set to 7 here and reset to 0 when that event arrives.
                    if (getCurrentFragment() instanceof SingleChatFragment) {
                        SynoriaApplication.chatType = 0;
                        SynoriaApplication.currState = 7;
                        intent = new Intent(context, SearchActivity.class);
                        intent.putExtra("isShowMapSelectedBtn", true);
                        startActivity(intent);
                    } else if (getCurrentFragment() instanceof GroupChatFragment) {
                        SynoriaApplication.chatType = 1;
                        SynoriaApplication.currState = 7;
                        intent = new Intent(context, SearchActivity.class);
                        intent.putExtra("isShowMapSelectedBtn", true);
                        startActivity(intent);
                    } else if (getCurrentFragment() instanceof CallcenterChatFragment) {
                        SynoriaApplication.chatType = 2;
                        SynoriaApplication.currState = 7;
                        intent = new Intent(context, SearchActivity.class);
                        intent.putExtra("isShowMapSelectedBtn", true);
                        startActivity(intent);
                    }
                    hideMoreView();
                }else if(flag==com.login.R.string.sFile){
                    // Opens the system content picker for any MIME type, limited to openable
                    // documents; the result comes back under REQUEST_CODE_FILE.
                    intent=new Intent(Intent.ACTION_GET_CONTENT);
                    intent.setType("*/*");
                    intent.addCategory(Intent.CATEGORY_OPENABLE);
                    startActivityForResult(intent,REQUEST_CODE_FILE);
                    hideMoreView();
                }
            }
        });

        resize_layout.setOnResizeListener(new ResizeLayout.OnResizeListener() {
            @Override
            public void OnResize(int w, int h, int oldw, int oldh) {
                // Only a drop of more than 400 px counts as SMALLER. Example: 1800 to 1100 (a drop
                // of 700) is SMALLER; 1800 to 1600, or any growth, stays BIGGER.
                int change = BIGGER;
                if (h < oldh) {
                    if( Math.abs(h - oldh) > 400)
                    {
                        change = SMALLER;
                    }
                }
                // The change is posted to mHandler instead of applied here, so the scroll and
                // max-height update run in a later main-thread message.
                Message msg = new Message();
                msg.what = MSG_RESIZE;
                msg.arg1 = change;
                msg.arg2 = h;
                mHandler.sendMessage(msg);
            }
        });
        realTimeLocTopView.setRealTimeLocStopListener(new RealTimeLocTopView.RealTimeLocStopListener() {
            @Override
            public void realTimeLocStop() {
                realTimeLocTopView.setVisibility(View.GONE);
                // Ending a share sends an end message through ChatLogic for one-to-one shares and
                // through MultiChatLogic with the room jid for group shares. Both paths cancel the
                // shared timer, clear the user id list and set realTimeLocId back to 0, which
                // onResume and the share-location checks read.
                if (SynoriaApplication.realTimeLocType.equals("singlechat")) {
                    ChatLogic.getInstance().sendRealTimeLocation("real_time_location_end", SynoriaApplication.realTimeLocId, SynoriaApplication.realTimeNickName, null);
                    if (SynoriaApplication.timer != null) {
                        SynoriaApplication.timer.cancel();
                        SynoriaApplication.timer = null;
                    }
                    if (SynoriaApplication.getInstance().userIds != null)
                        SynoriaApplication.getInstance().userIds.clear();
                    SynoriaApplication.realTimeLocId = 0;
                    // The navigation module is told to leave chat sharing only when
                    // Constant.bInitNavSystem is true.
                    if(Constant.bInitNavSystem){
                        PositionLogic.exitChatShareLocation();
                    }
                } else {
                    MultiChatLogic.getInstance().sendRealTimeLocation(SynoriaApplication.roomJid, SynoriaApplication.realTimeLocId, "real_time_location_end", SynoriaApplication.roomName, null);
                    if (SynoriaApplication.timer != null) {
                        SynoriaApplication.timer.cancel();
                        SynoriaApplication.timer = null;
                    }
                    if (SynoriaApplication.getInstance().userIds != null)
                        SynoriaApplication.getInstance().userIds.clear();
                    SynoriaApplication.realTimeLocId = 0;
                    if(Constant.bInitNavSystem){
                        PositionLogic.exitChatShareLocation();
                    }
                }
            }
        });
    }

    /**
     * Sharing can start or stop while this screen is in the background, so the top bar's
     * visibility is recomputed on every resume.
     */
    @Override
    protected void onResume() {
        super.onResume();
        if (SynoriaApplication.realTimeLocId == 0) {
            realTimeLocTopView.setVisibility(View.GONE);
        } else {
            realTimeLocTopView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Receives a place chosen in SearchActivity. event.type must match the current fragment's
     * class (0 single, 1 group, 2 call center); if it does not match, the place is dropped.
     * currState is reset to 0 in every case.
     */
    @Subscribe
    public void onEventMainThread(SharePoiEvent event) {
        switch (event.type) {
            case 0:
                if (getCurrentFragment() instanceof SingleChatFragment)
                    ((SingleChatFragment) getCurrentFragment()).sharePoi(event.content);
                break;
            case 1:
                if (getCurrentFragment() instanceof GroupChatFragment) {
                    ((GroupChatFragment) getCurrentFragment()).sharePoi(event.content);
                }
                break;
            case 2:
                if (getCurrentFragment() instanceof CallcenterChatFragment) {
                    ((CallcenterChatFragment) getCurrentFragment()).sharePoi(event.content);
                }
                break;
        }
        SynoriaApplication.currState = 0;
    }

    /**
     * Closes both panels, clears their button highlights and hides the keyboard. Fragments and the
     * more-panel actions call it whenever the input area should collapse.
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
        Tools.hideKeyBoard(et_msg, this.context);
    }

    /**
     * Loads drafts and backgrounds from the database, builds one fragment per session, sets up the
     * opening page, then connects the pager and the tab strip. The pager listeners installed here
     * drive every later page switch.
     */
    private void initData() {
        mineId = SettingUtil.getInstance().getUserId();
        draftMap = new HashMap<>();
        List<ChatDraftBean> list = ChatDraftOperDb.getInstance().findAllDraft();
        if (list != null) {
            for (int i = 0; i < list.size(); i++) {
                draftMap.put(list.get(i).getUserIdOrRoomId(), list.get(i).getDraft());
            }
        }
        List<ChatBackgroundBean> listBackground = ChatBackgroundOperDb.getInstance().findAllBackground();
        if (listBackground != null) {
            for (int i = 0; i < listBackground.size(); i++) {
                // Backgrounds go into the application-wide backMap, which initBackground reads and
                // onPause writes back.
                SynoriaApplication.backMap.put(listBackground.get(i).getUserIdOrRoomId(), listBackground.get(i).getBackground());
            }
        }
        backgroundpath = Tools.getChatBackgroundPath(context);
        all_back_file = new File(backgroundpath, "chat_all_background.jpeg");
        fragmentList = new ArrayList<>();
        for (int i = 0; i < sessionList.size(); i++) {
            ChatSessionBean sessionBean = sessionList.get(i);
            // The page being opened is marked as read, so its tab does not show a badge.
            if(i == prePosition)
            {
                sessionBean.setNotReadCount(0);
            }
            // The chat type strings "chat", "groupChat" and "callcenterChat" decide the fragment
            // class. One-to-one fragments get the peer id and nickname; the other two get the
            // whole session bean.
            if ("chat".equals(sessionBean.getChatType())) {
                SingleChatFragment fragment = new SingleChatFragment();
                fragment.setListViewScrollCallBack(new SingleChatFragment.SingleListViewScrollCallBack() {
                    @Override
                    public void scrollBack() {
                        hideMoreView();
                    }
                });
                Bundle bundle = new Bundle();
                bundle.putLong("toUserId", sessionBean.getFromUserId());
                bundle.putString("toUserNickname",sessionBean.getFromUserNickName());
                bundle.putBoolean("isFromNavi", isFromNavi);
                fragment.setArguments(bundle);
                fragmentList.add(fragment);

            } else if ("groupChat".equals(sessionBean.getChatType())) {
                GroupChatFragment fragment = new GroupChatFragment();
                fragment.setHideMoreClickListener(new GroupChatFragment.MultiHideMoreClickListener(){

                    @Override
                    public void hideMoreClickListen() {
                        hideMoreView();
                    }
                });
                fragment.setListViewScrollCallBack(new GroupChatFragment.MultiListViewScrollCallBack() {

                    @Override
                    public void scrollBack() {
                        hideMoreView();
                    }
                });
                Bundle bundle = new Bundle();
                bundle.putSerializable("ChatSessionBean", sessionBean);
                bundle.putBoolean("isFromNavi", isFromNavi);
                fragment.setArguments(bundle);
                fragmentList.add(fragment);
            } else if ("callcenterChat".equals(sessionBean.getChatType())){
                CallcenterChatFragment fragment = new CallcenterChatFragment();
                // Call-center fragments get the user's room info only when it is found.
                // onPageSelected reloads it each time the page is shown.
                CallCenterRoomBean bean= CallCenterLogic.getInstance().getSelfInCallcenterInfo(sessionBean.getRoomID());
                if(bean!=null)
                {
                    fragment.setCurrCallcenterRoomInfo(bean);
                }
                fragment.setHideMoreClickListener(new CallcenterChatFragment.MultiHideMoreClickListener(){

                    @Override
                    public void hideMoreClickListen() {
                        hideMoreView();
                    }
                });
                fragment.setListViewScrollCallBack(new CallcenterChatFragment.MultiListViewScrollCallBack() {
                    @Override
                    public void scrollBack() {
                        hideMoreView();
                    }
                });
                Bundle bundle = new Bundle();
                bundle.putSerializable("ChatSessionBean", sessionBean);
                bundle.putBoolean("isFromNavi", isFromNavi);
                fragment.setArguments(bundle);
                fragmentList.add(fragment);
            }
        }
        // Prepares the opening page: its draft, background, title and more-panel layout. Keys are
        // mineId plus the peer or room id. Example: mineId 1000 and peer 25 give key 1025.
        if(sessionList.size()>0) {

            ChatSessionBean sessionBean;
            sessionBean = sessionList.get(prePosition);
            if ("chat".equals(sessionBean.getChatType())) {
                if (!TextUtils.isEmpty(draftMap.get(mineId + sessionBean.getFromUserId()))) {
                    et_msg.setText(draftMap.get(mineId + sessionBean.getFromUserId()));
                }
                initBackground(mineId + sessionBean.getFromUserId());
                if(Tools.isLandscape(context)) {
                    Tools.fillUserInfo(context,sessionBean.getFromUserId(),titleTv,null,null);
                }
                else{
                    titleTv.setText(com.login.R.string.sChat);
                }
                // initData(0), (1) and (2) pick the more-panel item set for single, group and
                // call-center pages, the same values onPageSelected passes as isGroupType.
                chatsendmoreview.initData(0);
                groupSettingImg.setVisibility(View.GONE);
            } else if ("groupChat".equals(sessionBean.getChatType())) {
                if (!TextUtils.isEmpty(draftMap.get(mineId + sessionBean.getRoomID()))) {
                    et_msg.setText(draftMap.get(mineId + sessionBean.getRoomID()));
                }
                initBackground(mineId + sessionBean.getRoomID());
                if(Tools.isLandscape(context)) {
                    titleTv.setText(sessionBean.getRoomName());
                }
                else{
                    titleTv.setText(com.login.R.string.sChat);
                }
                chatsendmoreview.initData(1);
                groupSettingImg.setVisibility(View.VISIBLE);
            } else if ("callcenterChat".equals(sessionBean.getChatType())){
                et_msg.setText(draftMap.get(mineId + sessionBean.getRoomID()));
                CallCenterRoomBean bean= CallCenterLogic.getInstance().getSelfInCallcenterInfo(sessionBean.getRoomID());
                if(bean!=null) {
                    int callcenterRole = bean.getCallcenterRole();
                    // Roles 10 and 30 show the settings button and role 50 hides it. Any other
                    // role leaves the button as it already was.
                    if (callcenterRole == 10 || callcenterRole == 30) {
                        groupSettingImg.setVisibility(View.VISIBLE);
                    } else if (callcenterRole == 50) {
                        groupSettingImg.setVisibility(View.GONE);
                    }
                }
                initBackground(mineId + sessionBean.getRoomID());
                if(Tools.isLandscape(context)) {
                    // In landscape the room name is looked up as the name of a string resource in
                    // this package, not shown as literal text.
                    titleTv.setText(context.getResources().getIdentifier(sessionBean.getRoomName(),"string", context.getPackageName()));
                }else{
                    titleTv.setText(com.login.R.string.sChat);

                }
                chatsendmoreview.initData(2);
            }
        }


        slidTabAdapter = new PagerSlidingTabAdapter(getSupportFragmentManager(), fragmentList);
        mViewPager.setAdapter(slidTabAdapter);
            adapter = new ChatTabAdapter(this, sessionList);
            //设置数据适配器
            tabLayout.setUpWithAdapterAndViewPager(adapter, mViewPager);
            //禁用自动选中
            tabLayout.setAutoSelectionMode(false);
            // Tab clicks move the pager. With auto-selection off, the tab strip follows the pager
            // rather than selecting on its own.
            adapter.setOnItemClickListener(new PoiInfoPhotoAdapter.RvOnItemClickListener() {
                @Override
                public void onItemClick(int position) {
                    mViewPager.setCurrentItem(position);
                }
            });
            tabLayout.setCurrentItem(prePosition, false);
        mViewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {

                @Override
                public void onPageScrollStateChanged(int arg0) {
                }

                @Override
                public void onPageScrolled(int arg0, float arg1, int arg2) {

                }

                @Override
                public void onPageSelected(final int index) {
                    // A reply target belongs to the page being left, so the reply bar is cleared
                    // on every switch.
                    reply_view.setVisibility(View.GONE);
                    reply_to.setText("");
                    long toUserIdOrRoomId = 0;
                    final ChatSessionBean sessionBean = sessionList.get(index);
                    if ("chat".equals(sessionBean.getChatType())) {
                        groupSettingImg.setVisibility(View.GONE);
                        toUserIdOrRoomId = sessionBean.getFromUserId();
                        if(Tools.isLandscape(context)) {
                            Tools.fillUserInfo(context,sessionBean.getFromUserId(),titleTv,null,null);
                        }else{
                            titleTv.setText(com.login.R.string.sChat);
                        }
                    } else if ("groupChat".equals(sessionBean.getChatType())) {
                        groupSettingImg.setVisibility(View.VISIBLE);
                        toUserIdOrRoomId = sessionBean.getRoomID();
                        if(Tools.isLandscape(context)) {
                            titleTv.setText(sessionBean.getRoomName());
                        }else{
                            titleTv.setText(com.login.R.string.sChat);
                        }
                    } else if ("callcenterChat".equals(sessionBean.getChatType())) {
                        toUserIdOrRoomId = sessionBean.getRoomID();
                        if(Tools.isLandscape(context)) {
                            titleTv.setText(context.getResources().getIdentifier(sessionBean.getRoomName(),"string", context.getPackageName()));
                        }else{
                            titleTv.setText(com.login.R.string.sChat);
                        }
                        // Call-center room info is loaded on a background thread. The result is
                        // applied to the fragment at the same index and toggles the settings
                        // button by role. A null result changes nothing.
                        new AsyncTask<String, Void, CallCenterRoomBean>(){
                            @Override
                            protected CallCenterRoomBean doInBackground(String... params) {
                                return CallCenterLogic.getInstance().getSelfInCallcenterInfo(sessionBean.getRoomID());
                            }
                            @Override
                            protected void onPostExecute(CallCenterRoomBean callCenterRoomBean) {
                                super.onPostExecute(callCenterRoomBean);
                                if(callCenterRoomBean == null){
                                    return;
                                }
                                ((CallcenterChatFragment)fragmentList.get(index)).setCurrCallcenterRoomInfo(callCenterRoomBean);
                                int callcenterRole = callCenterRoomBean.getCallcenterRole();
                                if (callcenterRole == 10 || callcenterRole == 30) {
                                    groupSettingImg.setVisibility(View.VISIBLE);
                                } else if (callcenterRole == 50) {
                                    groupSettingImg.setVisibility(View.GONE);
                                }
                            }
                        }.execute();
                    }
                    // saveCurrentTabDraft reads prePosition as the page being left, so prePosition
                    // must be updated only after this call. toUserIdOrRoomId names the page whose
                    // draft is loaded next.
                    saveCurrentTabDraft(toUserIdOrRoomId);
                    prePosition = index;
                    final Fragment fragment = fragmentList.get(index);
                    int isGroupType = 0;
                    // Key 0 plus mineId is used if the session type matched none of the three
                    // branches above.
                    initBackground(mineId + toUserIdOrRoomId);
                    if (fragment instanceof GroupChatFragment) {
                        isGroupType = 1;
                        ((GroupChatFragment) fragment).initData( true);

                    } else if (fragment instanceof CallcenterChatFragment) {
                        isGroupType = 2;
                        ((CallcenterChatFragment) fragment).resetReplyData();
                        ((CallcenterChatFragment) fragment).initData(true);

                    } else if (fragment instanceof SingleChatFragment) {
                        ((SingleChatFragment) fragment).initData(true);

                    }
                    // Rebuilds the more panel for the new page type so unsupported items match the
                    // chat kind.
                    chatsendmoreview.initData(isGroupType);

                }
            }


        );
        // Any touch on the pager stops the group or call-center fragment's timer. Returning false
        // leaves swiping unaffected.
        mViewPager.

        setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View arg0, MotionEvent arg1) {
                Fragment fragment = getCurrentFragment();

                if (fragment instanceof GroupChatFragment) {
                    ((GroupChatFragment) fragment).clearTimer2();
                }
                if (fragment instanceof CallcenterChatFragment) {
                    ((CallcenterChatFragment) fragment).clearTimer();
                }
                if (fragment instanceof SingleChatFragment) {

                }
                return false;
            }
        });

        // Keeping as many offscreen pages as there are sessions keeps every fragment alive, so
        // broadcasts and page switches can call into fragments without them being recreated.
        mViewPager.

        setOffscreenPageLimit(sessionList.size());

    }

    /**
     * Saves the draft of the page at prePosition, then loads the draft for targetId. Text is
     * trimmed, so "  hi " is stored as "hi". Empty text removes the entry from the map and the
     * draft table, so an old draft does not return.
     */
    private void saveCurrentTabDraft(long targetId) {
        String msg = et_msg.getText().toString().trim();
        ChatSessionBean sessionBean = sessionList.get(prePosition);
        long toUserIdOrRoomId;
        if ("chat".equals(sessionBean.getChatType())) {
            toUserIdOrRoomId = sessionBean.getFromUserId();
        } else {
            toUserIdOrRoomId = sessionBean.getRoomID();
        }
        if (!TextUtils.isEmpty(msg)) {
            draftMap.put(mineId + toUserIdOrRoomId, msg);
        } else {
            if ((draftMap.get(mineId + toUserIdOrRoomId)) != null)
                draftMap.remove(mineId + toUserIdOrRoomId);
            if (ChatDraftOperDb.getInstance().getDraft(mineId + toUserIdOrRoomId) != null)
                ChatDraftOperDb.getInstance().delDraft(mineId + toUserIdOrRoomId);
        }
        // Voice playback, keyboard and panels are all reset before the box is cleared, so nothing
        // from the old page stays active on the new one.
        ChatVoicePlayClickListener.stopCurrentPlayVoice();
        Tools.hideKeyBoard(context);
        hideMoreView();
        et_msg.getText().clear();
        et_msg.clearFocus();
        String draft = draftMap.get(mineId + targetId);
        if (!TextUtils.isEmpty(draft)) {
            et_msg.setText(draft);
        }
    }

    /**
     * Reads the session list, the starting position (default 0) and the navigation flag (default
     * false) from the launching intent.
     */
    @SuppressWarnings("unchecked")
    private void getIntentData() {
        Intent intent = getIntent();
        sessionList = (List<ChatSessionBean>) intent.getSerializableExtra("sessionList");
        prePosition = intent.getIntExtra("position", 0);
        isFromNavi = intent.getBooleanExtra("isFromNavi",false);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == com.login.R.id.map_img) {
            startActivity(new Intent(context, MapActivity.class));
        } else if (id == R.id.real_time_loc_top_view) {
            if (isFromNavi) {
                Tools.showToast(com.login.R.string.sNavigationShareLocationTip);
            } else {
                Intent intent = new Intent(context, MapActivity.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                intent.setAction(Intent.ACTION_MAIN);
                intent.putExtra("realtimeloc", true);
                startActivity(intent);
            }
        } else if (id == com.login.R.id.img_add) {
            // The popup is built on first use, and building it also shows it; later taps only show
            // it again at the same offset.
            if (contactPopWindow == null) {
                initPopWindow();
            } else {
                contactPopWindow.showAtLocation(addImg, Gravity.RIGHT | Gravity.TOP, 5, top);
            }
        } else if (id == R.id.img_group) {
            // Group pages open management for a result, after recording the position for the
            // rename and leave handling in onActivityResult. Call-center pages open their
            // management screen without expecting a result.
            Fragment fragment = fragmentList.get(mViewPager.getCurrentItem());
            if (fragment instanceof GroupChatFragment) {

                intent = new Intent(this, ManageGroupActivity.class);
                recordPosition = mViewPager.getCurrentItem();
                ChatSessionBean bean = sessionList.get(recordPosition);
                intent.putExtra("groupName", bean.getRoomName());
                intent.putExtra("roomId", bean.getRoomID());
                intent.putExtra("roomJid", bean.getRoomJid());
                startActivityForResult(intent, MANAGE_CODE);
            } else if (fragment instanceof CallcenterChatFragment) {
                intent = new Intent(this, CallCenterManageActivity.class);
                recordPosition = mViewPager.getCurrentItem();
                ChatSessionBean bean = sessionList.get(recordPosition);
                intent.putExtra("groupName", bean.getRoomName());
                intent.putExtra("roomId", bean.getRoomID());
                intent.putExtra("roomJid", bean.getRoomJid());
                startActivity(intent);
            }
        } else if (id == com.login.R.id.search_icon || id == com.login.R.id.title) {
            startActivity(new Intent(this, ContactSearchActivity.class));
        } else if (id == R.id.btnSend) {
            // The box is cleared before the text is handed to the fragment; the text is sent as
            // typed, without trimming.
            String msg = et_msg.getText().toString();
            et_msg.setText("");
            ArrayList<ImageItem> listItems = Bimp.tempSelectBitmap;
            Fragment fragment = getCurrentFragment();
            if (fragment instanceof GroupChatFragment) {
                ((GroupChatFragment) fragment).sendMsg(msg);
            } else if (fragment instanceof CallcenterChatFragment) {
                ((CallcenterChatFragment) fragment).sendMsg(msg);
                reply_view.setVisibility(View.GONE);
                reply_to.setText("");
                ((CallcenterChatFragment) fragment).resetReplyData();
            } else if (fragment instanceof SingleChatFragment) {
                ((SingleChatFragment) fragment).sendMsg(msg);
            }
        } else if (id == R.id.img_exp) {
            // Opening the emoji panel hides the keyboard first. The panel appears 50 ms later and
            // the input is capped at five lines after 200 ms, staggered behind the keyboard hide
            // request. The more panel is closed so only one panel shows at a time.
            if (expressionview.getVisibility() == View.GONE) {
                faceImg.setSelected(true);
                Tools.hideKeyBoard(et_msg, this.context);

                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        expressionview.setVisibility(View.VISIBLE);
                    }
                }, 50);
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        et_msg.setMaxLines(5);
                    }
                }, 200);
                chatsendmoreview.setVisibility(View.GONE);
                img_more.setSelected(false);

            } else {
                // Closing the panel brings the keyboard back after 50 ms.
                faceImg.setSelected(false);
                expressionview.setVisibility(View.GONE);
                Tools.showSoftInput(context, et_msg, 50);
            }
        } else if (id == R.id.img_more) {
            // Opening the more panel also leaves voice mode: the text box and emoji button return
            // and the record button is hidden.
            if (chatsendmoreview.getVisibility() == View.GONE) {
                img_more.setSelected(true);
                Tools.hideKeyBoard(et_msg, this.context);
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        chatsendmoreview.setVisibility(View.VISIBLE);
                    }
                }, 50);
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        et_msg.setMaxLines(5);
                    }
                }, 200);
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
            if (recordbutton.getVisibility() == View.GONE) {
                // Switching to voice mode needs RECORD_AUDIO. On grant, text input and both panels
                // are hidden, and the toggle icon follows DateUtils.isDayNight for its day or
                // night variant.
                requestPermissionWithReason("", new PermissionCallback() {
                    @Override
                    public void onPermissionResult(boolean granted, List<String> permissionDeniedList, List<String> permissionDeniedForeverList, int requestCode) {
                        if (granted){
                            et_msg.setVisibility(View.GONE);
                            faceImg.setVisibility(View.GONE);
                            expressionview.setVisibility(View.GONE);
                            recordbutton.setVisibility(View.VISIBLE);
                            chatsendmoreview.setVisibility(View.GONE);
                            faceImg.setSelected(false);
                            img_more.setSelected(false);
                            Tools.hideKeyBoard(et_msg, TabChatActivity.this.context);
                            if (DateUtils.isDayNight()) {
                                img_voice_key.setImageResource(R.drawable.icon_chat_keyboard);
                            } else {
                                img_voice_key.setImageResource(R.drawable.icon_chat_keyboard_night);
                            }
                        }else{
                            // Unlike the camera path, the tip dialog appears here only for
                            // permanent denials, when the denied-forever list is non-empty.
                            if (permissionDeniedForeverList!=null && permissionDeniedForeverList.size()>0){
                                PermissionDialogUtil.MicrophonePermissionTipDialog((Activity) context);
                            }
                        }
                    }
                },Manifest.permission.RECORD_AUDIO);


            } else if (et_msg.getVisibility() == View.GONE) {
                // Leaving voice mode restores the same button layout the TextWatcher would pick
                // for the current text: send button for text, more and voice buttons for an empty
                // box.
                et_msg.setVisibility(View.VISIBLE);
                recordbutton.setVisibility(View.GONE);
                img_voice_key.setImageResource(R.drawable.icon_chat_voice_night);
                faceImg.setVisibility(View.VISIBLE);
                if (!TextUtils.isEmpty(et_msg.getText().toString())) {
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
        } else if (id == com.login.R.id.btnBack) {
            finish();
        } else if (id == R.id.reply_cancel) {

            // Cancelling a reply clears the bar, and on call-center pages also the fragment's
            // reply target.
            reply_view.setVisibility(View.GONE);
            reply_to.setText("");
            if (getCurrentFragment() instanceof CallcenterChatFragment) {
                ((CallcenterChatFragment) getCurrentFragment()).resetReplyData();
            }
        }
    }


    /**
     * Builds the contact popup and wires its four items to contactListener. Being focusable and
     * touchable outside, with a background drawable, lets a tap outside dismiss it.
     */
    private void initPopWindow() {
        contactPopWindow = new PopupWindow(this);
        View view = LayoutInflater.from(this).inflate(R.layout.popupwindow_contact, null);
        contactPopWindow.setContentView(view);
        contactPopWindow.setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
        contactPopWindow.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        contactPopWindow.setFocusable(true);
        contactPopWindow.setTouchable(true);
        Drawable dw = getResources().getDrawable(com.login.R.drawable.bg_transparent_pic);
        contactPopWindow.setBackgroundDrawable(dw);
        contactPopWindow.setOutsideTouchable(true);
        top = Tools.dip2px(this, 70);
        contactPopWindow.showAtLocation(addImg, Gravity.RIGHT | Gravity.TOP, 5, top);
        View layout_create_group = view.findViewById(R.id.layout_create_group);
        layout_create_group.setOnClickListener(contactListener);
        View layout_add_people = view.findViewById(R.id.layout_add_people);
        layout_add_people.setOnClickListener(contactListener);
        View layout_scan_qrcode = view.findViewById(R.id.layout_scan_qrcode);
        layout_scan_qrcode.setOnClickListener(contactListener);
        View layout_my_qrcode = view.findViewById(R.id.layout_my_qrcode);
        layout_my_qrcode.setOnClickListener(contactListener);
    }

    /**
     * Returns null only before initData has built the list; otherwise it returns the fragment at
     * the pager position.
     */
    private Fragment getCurrentFragment() {
        int index = mViewPager.getCurrentItem();

        return fragmentList == null ? null : fragmentList.get(index);
    }

    private ChatSessionBean getCurrentSession() {
        int index = mViewPager.getCurrentItem();

        return sessionList == null ? null : sessionList.get(index);
    }

    /**
     * Handles results from every screen started here. A returned group name is applied to the
     * session at recordPosition. This runs before the cancel check, so a cancelled result that
     * still carries data renames the tab too.
     */
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (data != null) {
            String groupName = data.getStringExtra("groupName");
            if (groupName != null) {
                sessionList.get(recordPosition).setRoomName(groupName);
            }
            adapter.notifyDataSetChanged();
        }
        if (resultCode == RESULT_CANCELED)
            return;
        switch (requestCode) {
            case MANAGE_CODE:
                if (data != null) {
                    boolean flag = data.getBooleanExtra("bFinish", false);
                    // Leaving a group removes its page from both lists. The activity finishes when
                    // no page is left or the position is past the end. Example: three pages,
                    // current index 2 removed gives size 2; index 2 >= 2, so it finishes.
                    if (flag) {

                        fragmentList.remove(mViewPager.getCurrentItem());
                        sessionList.remove(mViewPager.getCurrentItem());
                        slidTabAdapter.notifyDataSetChanged();
                        adapter.notifyDataSetChanged();
                        if (fragmentList.size() == 0 || mViewPager.getCurrentItem() >= fragmentList.size()) {
                            finish();
                            return;
                        }
                        Fragment fragment=fragmentList.get(mViewPager.getCurrentItem());
                        boolean bGroupChatFragment = fragment instanceof GroupChatFragment;
                        boolean bSingleChatFragment = fragment instanceof SingleChatFragment;
                    }
                }
                break;
            case KITKAT_LESS: {
                Fragment fragment = getCurrentFragment();
                // Result 301 from the gallery starts a live location share. RESULT_PREVIEW_BACK
                // only clears the reply state. Any other result sends the picked items from
                // Bimp.tempSelectBitmap, which is then cleared so the next pick starts empty.
                if (resultCode == 301) {
                    if (fragment instanceof GroupChatFragment) {
                        ((GroupChatFragment) fragment).sendRealTimeLocation("real_time_location_start");
                    }
                    if (fragment instanceof CallcenterChatFragment) {
                        ((CallcenterChatFragment) fragment).sendRealTimeLocation("real_time_location_start");
                    }
                    if (fragment instanceof SingleChatFragment) {
                        ((SingleChatFragment) fragment).sendRealTimeLocation("real_time_location_start");
                    }
                } else if (resultCode == RESULT_PREVIEW_BACK) {
                    if (fragment instanceof CallcenterChatFragment) {
                        reply_view.setVisibility(View.GONE);
                        reply_to.setText("");
                        ((CallcenterChatFragment) fragment).resetReplyData();
                    }
                } else {
                    ArrayList<ImageItem> listItems = Bimp.tempSelectBitmap;
                    if (fragment instanceof GroupChatFragment) {
                        ((GroupChatFragment) fragment).sendImgOrVideo(listItems);
                    }
                    if (fragment instanceof CallcenterChatFragment) {
                        ((CallcenterChatFragment) fragment).sendImgOrVideo(listItems);
                        reply_view.setVisibility(View.GONE);
                        reply_to.setText("");
                        ((CallcenterChatFragment) fragment).resetReplyData();
                    }
                    if (fragment instanceof SingleChatFragment) {
                        ((SingleChatFragment) fragment).sendImgOrVideo(listItems);
                    }
                    Bimp.tempSelectBitmap.clear();

                }
                break;
            }

            case CAMERA_REQUEST_CODE:

                break;
            case VIDIO_REQUEST_CODE: {
                String path = data.getStringExtra("path");
                long l = data.getLongExtra("duration", 0);
                String type = FileUtil.getFileType(path);
                Bitmap videoThumbnail = FileUtil.getVideoThumbnail(path, 480, 800, MediaStore.Images.Thumbnails.MINI_KIND);
                try {

                    path = FileUtil.saveMyBitmap(System.currentTimeMillis() + "", videoThumbnail, context);
                    type = FileUtil.getFileType(path);
                    Fragment fragment = getCurrentFragment();
                    if (fragment instanceof GroupChatFragment) {
                    }
                    if (fragment instanceof CallcenterChatFragment) {

                    }
                } catch (IOException e) {
                    e.printStackTrace();
                }
                break;

            }
            case REQUEST_CODE_CAMERA:{
                // Result 300 from the camera sends the captured items in the shared Bimp list,
                // then clears it.
                if(resultCode==300){
                    Fragment fragment = getCurrentFragment();
                    if (fragment instanceof SingleChatFragment) {
                        ((SingleChatFragment) fragment).sendImgOrVideo(Bimp.tempSelectBitmap);
                    }
                    if (fragment instanceof GroupChatFragment) {
                        ((GroupChatFragment) fragment).sendImgOrVideo(Bimp.tempSelectBitmap);
                    }
                    if (fragment instanceof CallcenterChatFragment) {
                        ((CallcenterChatFragment) fragment).sendImgOrVideo(Bimp.tempSelectBitmap);
                    }
                    Bimp.tempSelectBitmap.clear();
                }
                break;
            }
            case REQUEST_HOTEL_FILTER:{
                // The hotel filter screen returns JSON under "hotelfilter", which is forwarded as
                // a list message.
                String hotelJson = data.getStringExtra("hotelfilter");
                if (getCurrentFragment() instanceof SingleChatFragment)
                    ((SingleChatFragment) getCurrentFragment()).sendHotelListMsg(hotelJson);
                if (getCurrentFragment() instanceof GroupChatFragment)
                    ((GroupChatFragment) getCurrentFragment()).sendHotelListMsg(hotelJson);
                if (getCurrentFragment() instanceof CallcenterChatFragment)
                    ((CallcenterChatFragment) getCurrentFragment()).sendHotelListMsg(hotelJson);
                break;
            }

            case REQUEST_CODE_FILE:
                // The picked content URI is turned into a file path before sendFile gets it.
                Uri uri = data.getData();
                String real_path = UriUtils.getImageAbsolutePath((Activity) context, uri);
                Fragment fragment = getCurrentFragment();
                if (fragment instanceof SingleChatFragment)
                    ((SingleChatFragment) fragment).sendFile(real_path);
                if (fragment instanceof GroupChatFragment)
                    ((GroupChatFragment) fragment).sendFile(real_path);
                if (fragment instanceof CallcenterChatFragment)
                    ((CallcenterChatFragment) fragment).sendFile(real_path);
                break;
            case REQUEST_CODE_CONTACT:
                // The chosen contact is serialised to JSON and shared into the current chat.
                String contactJson= ToJsonUtils.getShareBoobuzJson((ContactBean) data.getSerializableExtra("contact"));
                if (getCurrentFragment() instanceof SingleChatFragment)
                    ((SingleChatFragment) getCurrentFragment()).shareBoobuzMsg(contactJson);
                else if (getCurrentFragment() instanceof GroupChatFragment)
                    ((GroupChatFragment) getCurrentFragment()).shareBoobuzMsg(contactJson);
                else if (getCurrentFragment() instanceof CallcenterChatFragment)
                    ((CallcenterChatFragment) getCurrentFragment()).shareBoobuzMsg(contactJson);

                break;
            default:
                break;

        }
    }

    /**
     * Reapplies the orientation-dependent layout. Landscape uses five input lines, hides the tab
     * strip and shows eight panel columns; portrait uses five columns. Titles and the fragments'
     * dialogs are refreshed for the current page.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        if(shareAppDialog!=null){
            shareAppDialog.initWindow();
        }
        if(adapter!=null){
            adapter.notifyDataSetChanged();
        }
        if(Tools.isLandscape(this)){
            et_msg.setMaxLines(5);
            tabLayout.setVisibility(View.GONE);
            chatsendmoreview.setNumColumns(8);
        }
        else {
            tabLayout.setVisibility(View.VISIBLE);
            chatsendmoreview.setNumColumns(5);
        }
        expressionview.onConfigurationChangedView(newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE);
        if(getCurrentFragment() instanceof SingleChatFragment){
            ((SingleChatFragment) getCurrentFragment()).initdialog();
            if(Tools.isLandscape(this)) {
                Tools.fillUserInfo(context,getCurrentSession().getFromUserId(),titleTv,null,null);
            }
            else{
                titleTv.setText(com.login.R.string.sChat);
            }
        }
        else if(getCurrentFragment() instanceof GroupChatFragment){
            if(Tools.isLandscape(this))titleTv.setText(getCurrentSession().getRoomName());
            else{
                titleTv.setText(com.login.R.string.sChat);
            }
            ((GroupChatFragment) getCurrentFragment()).initdialog();
        }
        else if(getCurrentFragment() instanceof CallcenterChatFragment){
            if(Tools.isLandscape(this))titleTv.setText(context.getResources().getIdentifier(getCurrentSession().getRoomName(),"string", context.getPackageName()));
            else{
                titleTv.setText(com.login.R.string.sChat);
            }
            ((CallcenterChatFragment) getCurrentFragment()).initdialog();
        }
        super.onConfigurationChanged(newConfig);
    }




    /**
     * Recounts unread messages for every session on a background thread, using the table that
     * matches each chat type, then updates the badges of the visible tabs only.
     */
    private void initTabData() {
        new AsyncTask<String, Void, Void>() {
            @Override
            protected Void doInBackground(String... params) {
                for (int i = 0; i < sessionList.size(); i++) {
                    ChatSessionBean sessionBean = sessionList.get(i);
                    if (sessionBean.getChatType() != null) {
                        if (sessionBean.getChatType().equals("chat")) {
                            sessionBean.setNotReadCount((int)ChatOperDb.getInstance().findUnReadCount(sessionBean.getFromUserId()));
                        } else if (sessionBean.getChatType().equals("groupChat")) {
                            sessionBean.setNotReadCount((int) MultiChatOperDb.getInstance().findUnReadCount(sessionBean.getRoomJid()));
                        }else if (sessionBean.getChatType().equals("callcenterChat")) {
                            sessionBean.setNotReadCount((int) CallcenterChatOperDb.getInstance().findUnReadCount(sessionBean.getRoomJid()));
                        }
                    }

                }
                return null;
            }


            @Override
            protected void onPostExecute(Void aVoid) {
                super.onPostExecute(aVoid);
                LinearLayoutManager layoutManager = (LinearLayoutManager) tabLayout.getLayoutManager();
                int first = layoutManager.findFirstVisibleItemPosition();
                int last = layoutManager.findLastVisibleItemPosition();
                int mSubCount = sessionList.size();
                // Positions outside sessionList stop the loop. Example: first 0, last 3, with 2
                // sessions, breaks at i = 2. Rows without a view or badge are skipped.
                for (int i = first; i <= last; i++) {
                    View mChildView = layoutManager.findViewByPosition(i);
                    if (mChildView == null) {
                        continue;
                    }
                    if (i >= mSubCount) {
                        break;
                    }
                    TextView tv = (TextView) mChildView.findViewById(com.login.R.id.unread_msg_number);
                    if (tv == null)
                        continue;
                    int count = sessionList.get(i).getNotReadCount();

                    // A count of 0 hides the badge; otherwise it shows the number.
                    if (count == 0) {
                        tv.setVisibility(View.GONE);
                    } else {
                        tv.setVisibility(View.VISIBLE);
                        tv.setText("" + count);
                    }

                }


            }
        }.execute("hkjshk");
    }

    @Override
    protected void onPause() {
        super.onPause();
        // The current page's draft goes into the map without the empty check used on page
        // switches, so an empty box stores "". Each entry is then inserted if missing and updated
        // only when its text differs.
        ChatVoicePlayClickListener.stopCurrentPlayVoice();
        ChatSessionBean sessionBean = sessionList.get(mViewPager.getCurrentItem());

        if ("chat".equals(sessionBean.getChatType()))
            draftMap.put(mineId + sessionBean.getFromUserId(), et_msg.getText().toString().trim());
        else
            draftMap.put(mineId + sessionBean.getRoomID(), et_msg.getText().toString().trim());
        for (Map.Entry<Long, String> entry : draftMap.entrySet()) {
            long userIdOrRoomId = entry.getKey();
            String draft = entry.getValue();
            ChatDraftBean draftBean = new ChatDraftBean();
            draftBean.setDraft(draft);
            draftBean.setUserIdOrRoomId(userIdOrRoomId);
            if (ChatDraftOperDb.getInstance().getDraft(userIdOrRoomId) == null) {
                ChatDraftOperDb.getInstance().saveDraft(draftBean);
            } else if (!ChatDraftOperDb.getInstance().getDraft(userIdOrRoomId).getDraft().equals(draft)) {
                ChatDraftOperDb.getInstance().updateDraft(draftBean, userIdOrRoomId);
            }

        }
        // Backgrounds are written on their own thread, each inserted if absent or else updated, so
        // onPause does not wait on those writes.
        new Thread(new Runnable() {
            @Override
            public void run() {
                for (Map.Entry<Long, String> entry : SynoriaApplication.backMap.entrySet()) {
                    long userIdOrRoomId = entry.getKey();
                    String backPath = entry.getValue();
                    ChatBackgroundBean background = new ChatBackgroundBean();
                    background.setBackground(backPath);
                    background.setUserIdOrRoomId(userIdOrRoomId);
                    if (ChatBackgroundOperDb.getInstance().getBackground(userIdOrRoomId) == null) {
                        ChatBackgroundOperDb.getInstance().saveBackground(background);
                    } else {
                        ChatBackgroundOperDb.getInstance().updateBackground(background, userIdOrRoomId);
                    }

                }
            }
        }).start();
    }

    /**
     * Releases what initReceiver registered; the fields are nulled so nothing is unregistered
     * twice.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
        if (tabChatReceiver != null) {
            unregisterReceiver(tabChatReceiver);
            tabChatReceiver = null;
        }
        if(dbChangeReceiver != null)
        {
            unregisterReceiver(dbChangeReceiver);
            dbChangeReceiver = null;
        }
    }

    /**
     * Pushes the pager up by the height of whichever panel is shown. If both show, the more panel
     * wins because its margin is set last. With no panel, the margin returns to zero. When a panel
     * opens, the chat is scrolled to the bottom.
     */
    @Override
    public void onGlobalLayout() {
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) mViewPager.getLayoutParams();
        if(!expressionview.isShown() && !chatsendmoreview.isShown()){
            params.setMargins(0, 0, 0,0);
        }else {
            if (expressionview.isShown()) {
                params.setMargins(0, 0, 0, expressionview.getHeight());
            }
            if (chatsendmoreview.isShown()) {
                params.setMargins(0, 0, 0, chatsendmoreview.getHeight());
            }
            Fragment fragment = getCurrentFragment();
            if (fragment instanceof GroupChatFragment) {
                ((GroupChatFragment) fragment).scrollMyListViewToBottom();
            }
            if(fragment instanceof CallcenterChatFragment){
                ((CallcenterChatFragment) fragment).scrollMyListViewToBottom();
            }
            if(fragment instanceof SingleChatFragment){
                ((SingleChatFragment) fragment).scrollMyListViewToBottom();
            }
        }

        mViewPager.setLayoutParams(params);

    }

    /**
     * Internal receiver registered in initReceiver. "single_chat_send_image" sends one picked
     * image or video to the current fragment; "real_time_loc_userid" refreshes the avatars in the
     * live-location bar.
     */
    public class TabChatReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (action.equals("single_chat_send_image")) {
                ImageItem imageItem = (ImageItem) intent.getSerializableExtra("imageItem");
                if (imageItem.isVideo()) {
                    if (getCurrentFragment() instanceof SingleChatFragment) {
                        ((SingleChatFragment) getCurrentFragment()).sendVideo(imageItem);
                    } else if (getCurrentFragment() instanceof GroupChatFragment) {
                        ((GroupChatFragment) getCurrentFragment()).sendVideo(imageItem);
                    } else if (getCurrentFragment() instanceof CallcenterChatFragment) {
                        ((CallcenterChatFragment) getCurrentFragment()).sendVideo(imageItem);
                    }
                } else {
                    if (getCurrentFragment() instanceof SingleChatFragment) {
                        ((SingleChatFragment) getCurrentFragment()).sendImg(imageItem);
                    } else if (getCurrentFragment() instanceof GroupChatFragment) {
                        ((GroupChatFragment) getCurrentFragment()).sendImg(imageItem);
                    } else if (getCurrentFragment() instanceof CallcenterChatFragment) {
                        ((CallcenterChatFragment) getCurrentFragment()).sendImg(imageItem);
                    }
                }
            } else if (action.equals("real_time_loc_userid")) {
                realTimeLocTopView.notifyUserHeader();
            }
        }
    }


}
