/*
 * Shows one group chat room: a message list that loads older history when pulled down, and an
 * input bar that switches between text, an expression panel, a grid of extra functions and voice
 * recording. Sends go through MultiChatLogic. The session bean from the arguments gives the room
 * id, jid and name, which the view setup copies before it builds views, restores the draft and
 * background and registers receivers. History comes from HistoryRecordLogic on a background task
 * into mList, which GroupChatAdapter shows. Database-change broadcasts are routed to insertMsg,
 * delMsg, updateMsg or a full reload. On API 19 and up, a global layout listener measures the
 * visible frame to size the input box and list footer around the soft keyboard.
 */
package com.synoria.chat.activitys.sideslipchat;

import android.Manifest;
import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.media.AudioManager;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.provider.MediaStore;
import android.support.annotation.RequiresApi;
import android.support.v4.app.Fragment;
import android.support.v4.content.PermissionChecker;
import android.text.Editable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.style.ImageSpan;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.synoria.chat.activitys.CameraActivity;
import com.synoria.chat.activitys.CreateGroupActivity;
import com.synoria.chat.activitys.ManageGroupActivity;
import com.synoria.chat.adapters.GroupChatAdapter;
import com.synoria.chat.bean.ChatBackgroundBean;
import com.synoria.chat.bean.ChatDraftBean;
import com.synoria.chat.bean.SharePoiEvent;
import com.synoria.chat.fragments.GroupChatFragment;
import com.synoria.chat.logic.ChatLogic;
import com.synoria.chat.logic.HistoryRecordLogic;
import com.synoria.chat.logic.MultiChatLogic;
import com.synoria.chat.receivers.ChatDbChangeReceiver;
import com.synoria.chat.tablebean.ChatSessionBean;
import com.synoria.chat.tablebean.ContactBean;
import com.synoria.chat.tablebean.MultiChatMsgBean;
import com.synoria.chat.utils.BitmapTools;
import com.synoria.chat.utils.ChatUtils;
import com.synoria.chat.utils.ChatVoicePlayClickListener;
import com.synoria.chat.utils.FileUtil;
import com.synoria.chat.views.ChatPullToRefreshListView;
import com.synoria.chat.views.ChatSendMoreView;
import com.synoria.chat.views.RecordButton;
import com.synoria.chat.views.ResizeLayout;
import com.synoria.chat.views.ShareAppDialog;
import com.synoria.chat.views.expression.ChatExpressionView;
import com.synoria.chat.views.expression.NewExpressionUtil;
import com.synoria.db.ChatBackgroundOperDb;
import com.synoria.db.ChatDraftOperDb;
import com.synoria.db.MultiChatOperDb;
import com.synoria.map.MapActivity;
import com.synoria.map.SearchActivity;
import com.synoria.map.bean.ImageItem;
import com.synoria.map.image.LocalImageListActivity;
import com.synoria.map.logics.HotelFilterMsgActivity;
import com.synoria.taxi.logic.PositionLogic;
import com.synoria.utils.ActivityUtils;
import com.synoria.utils.Bimp;
import com.synoria.utils.BitmapUtils;
import com.synoria.utils.Constant;
import com.synoria.utils.DateUtils;
import com.synoria.utils.Debuglog;
import com.synoria.utils.DialogUtil;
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
import com.pulltorefresh.library.ILoadingLayout;
import com.pulltorefresh.library.PullToRefreshBase;

import de.greenrobot.event.EventBus;
import de.greenrobot.event.Subscribe;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Timer;

import org.jivesoftware.smackx.muc.MultiUserChat;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The fragment is its own click handler for the input-bar buttons and its own pull-to-refresh
 * listener. It also registers itself as the global layout listener of the expression and more
 * panels, but that callback has an empty body.
 */
public class BaseMultiChatFragment extends Fragment implements View.OnClickListener, ViewTreeObserver.OnGlobalLayoutListener, PullToRefreshBase.OnRefreshListener2<ListView> {

    /**
     * Bundle keys written by newInstance and read back in onCreate.
     */
    private static final String ARG_PARAM1 = "isFromNavi";
    private static final String ARG_PARAM2 = "ChatSessionBean";

    /**
     * When true, the input bar starts in voice mode with the text field and face button hidden,
     * the record button is told so, and go2Map and the live-location banner do not open the map.
     */
    private boolean isFromNavi;
    /**
     * Set only from the arguments; onCreateView calls its getters without a null check, so a
     * fragment built without arguments cannot create its view.
     */
    private ChatSessionBean sessionBean;

    private GroupChatAdapter mAdapter;
    private ChatPullToRefreshListView chatRefreshListView;
    private EditText et_msg;
    private LinearLayout rl_edit;
    private RelativeLayout rlEdit;
    private LinearLayout llEdit;
    private RealTimeLocTopView realTimeLocTopView;
    private ResizeLayout resize_layout;
    private ChatSendMoreView chatsendmoreview;
    private ChatExpressionView expressionview;
    /**
     * Messages in ascending date order: index 0 is the earliest loaded and the last index is the
     * newest. Replaced by each initData(boolean) result and prepended to by the pull-down load.
     */
    private List<MultiChatMsgBean> mList;
    private TextView btnSend;
    private ImageView img_more;
    private ImageView img_voice_key;
    private RecordButton recordbutton;
    private View faceImg;
    private LinearLayout et_right_view;

    private View contentLayout;
    private LinearLayout input;

    private SendImageReceiver sendImageReceiver;
    private RealTimeLocUserIdReceiver realTimeLocUserIdReceiver;

    /**
     * Set to true by onScroll whenever the last row is not in view, and reset to false by each
     * send method.
     */
    private boolean isScroll;

    private FrameLayout fl_content;

    /**
     * Refreshed on each throttled layout pass; navHeight keeps its last value if the navigation
     * bar later disappears.
     */
    private boolean hadNav = false;
    private int navHeight = 0;
    private ViewTreeObserver vto;
    private ViewTreeObserver vto_more;
    private ViewTreeObserver.OnGlobalLayoutListener onGlobalLayoutListener;
    private View decorView = null;
    private ViewTreeObserver input_vto;
    /**
     * Time in milliseconds of the last layout pass the keyboard listener acted on; 0 means none
     * yet.
     */
    private long rtime = 0;
    private ChatDbChangeReceiver dbChangeReceiver;
    private ShareAppDialog shareAppDialog;// 分享app对话框
    /**
     * Pixel sizes filled in initView from dp values; the keyboard listener uses them to clamp the
     * input box height.
     */
    private int topHeight = 0;
    private int minInputHeightEmpty = 0;
    private int minInputHeightNotEmpty = 0;
    private int paddingTop = 0;
    /**
     * Fixed pixel amount subtracted, along with topHeight, from the visible or full height to get
     * the largest allowed input box.
     */
    private int preHeight = 400;
    /**
     * Starts at 0 and is recomputed only while the keyboard is up; the keyboard-hidden, empty-text
     * branch clamps against whatever value it last held.
     */
    private int inputMax = 0;

    private Intent intent;
    private String backgroundpath;
    private String backPath;
    /**
     * roomID and roomId both hold the session's room id. Draft and background keys use mineId +
     * roomId as a numeric sum, for example user 1000 in room 25 gives key 1025, not a
     * concatenation.
     */
    private long roomID;
    private long mineId;
    private File file;
    private File background_file;
    private File all_back_file;

    private GroupChatFragment.MultiListViewScrollCallBack listViewScrollCallBack;
    private TextView title;

    private String roomName;
    private MultiUserChat multiUserChat;
    private long roomId;
    private String roomJid;
    private long toUserId;

    /**
     * Values carried in arg1 of MSG_RESIZE; mHandler compares arg1 with the literal 2, which
     * equals SMALLER.
     */
    private static final int BIGGER = 1;
    private static final int SMALLER = 2;

    /**
     * Message code used by the expression thread to hand a built image span to editHandler for
     * insertion on the UI thread.
     */
    private final int HANDLER_EDIT = 101;

    private DialogUtil dialog;

    private TextView text;
    /**
     * INIT_BG tags the decoded background bitmap sent to mHandler; MSG_RESIZE tags the height
     * changes posted by the resize listener.
     */
    private final int INIT_BG = 1;
    private final int MSG_RESIZE = 31;
    private ListView refreshableView;

    /**
     * Y position of the last ACTION_DOWN on the edit text; a later move more than 5 dp below it
     * hides the keyboard.
     */
    private float downY;

    /**
     * Cancelled and cleared by clearTimer2.
     */
    Timer timer;
    float startX;
    float startY;
    /**
     * Receives the chat database broadcasts registered in initReceiver and applies them to this
     * room's list, the notification and the title.
     */
    private ChatDbChangeReceiver.DbChangeListener dbChangeListener = new ChatDbChangeReceiver.DbChangeListener() {
        @RequiresApi(api = Build.VERSION_CODES.N)
        @Override
        public void onChange(Context context, Intent intent) {
            String action = intent.getAction();
            // Broadcasts that arrive while the host activity is finishing are ignored, so nothing
            // touches views that are being torn down.
            if (!getActivity().isFinishing()) {
                // isSetSelected true asks for a full reload scrolled to the end; false carries a
                // single changed message and its operation type.
                if (action.equals("db.chat.action.multi.msg")) {
                    boolean isSetSelected = intent.getBooleanExtra("isSetSelected", false);
                    if (!isSetSelected) {
                        MultiChatMsgBean chatMsgBean = (MultiChatMsgBean) intent.getSerializableExtra("chatMsgBean");
                        int dbOperationType = intent.getIntExtra("operation_type", 0);
                        switch (dbOperationType) {
                            case 1:// insert
                                // A newly inserted message is marked unread before it is shown.
                                // upDateUnReadCount then marks the whole room read in the
                                // database, because the room is on screen.
                                chatMsgBean.setIsReaded(0);
                                insertMsg(chatMsgBean);
                                upDateUnReadCount();
                                break;
                            case 2:// delete
                                // A delete may carry only a message id; that path removes by id
                                // and returns.
                                if (chatMsgBean == null) {
                                    String messageId = intent.getStringExtra("messageId");
                                    delMsg(messageId);
                                    return;
                                }

                                delMsg(chatMsgBean);
                                break;
                            case 3:// update
                                updateMsg(chatMsgBean);
                                break;

                        }

                    } else {
                        // Reloads the newest 20 messages and selects the last row.
                        initData(isSetSelected);
                    }
                } else if (action.equals("action.show.group.chat.notification")) {
                    ChatSessionBean cahtSessionBean = (ChatSessionBean) intent.getSerializableExtra("ChatSessionBean");
                    // Notifications are shown only for other rooms; a message for the room on
                    // screen raises none.
                    if (cahtSessionBean.getRoomID() != sessionBean.getRoomID()) {
                        MultiChatLogic.getInstance().showNotice(cahtSessionBean, true);
                    }
                } else if ("db.chat.action.groupname.change".equals(action)) {
                    String jid = intent.getStringExtra("roomJid");
                    // The rename applies only when the broadcast's jid matches this room; it
                    // updates the stored name, the session bean and the title. Any exception
                    // during the update is swallowed.
                    if (TextUtils.equals(jid, sessionBean.getRoomJid())) {
                        try {
                            String name = intent.getStringExtra("roomName");
                            roomName = name;
                            sessionBean.setRoomName(roomName);
                            title.setText(name);
                        } catch (Exception e) {
                        }
                    }
                }
            }
        }
    };


    /**
     * Permission request state: mDeniedPermissionList is filled by hasPermissions and cleared at
     * the start of each request, and mPermissionCode (1) is the request code for every permission
     * request made here.
     */
    List<String> mDeniedPermissionList = new ArrayList<>();
    private String[] mPermissions;
    /**
     * Callback, reason and permission list of the latest request, overwritten by each call to
     * requestPermissionWithReason.
     */
    private PermissionCallback mCallback;
    private String mReason;
    private int mPermissionCode = 1;

    public BaseMultiChatFragment() {
        // Required empty public constructor
    }

    /**
     * Creates a new instance of this fragment using the provided parameters.
     *
     * @param isFromNavi  whether the chat is opened from navigation.
     * @param sessionBean the group chat session.
     * @return A new instance of fragment BaseMultiChatFragment.
     */
    public static BaseMultiChatFragment newInstance(boolean isFromNavi, ChatSessionBean sessionBean) {
        // Puts both values into the arguments bundle, which the framework keeps when the fragment
        // is recreated; onCreate reads them back.
        BaseMultiChatFragment fragment = new BaseMultiChatFragment();
        Bundle args = new Bundle();
        args.putBoolean(ARG_PARAM1, isFromNavi);
        args.putSerializable(ARG_PARAM2, sessionBean);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // newInstance is the path that fills these; with no arguments isFromNavi stays false and
        // sessionBean stays null.
        if (getArguments() != null) {
            isFromNavi = getArguments().getBoolean(ARG_PARAM1);
            sessionBean = (ChatSessionBean) getArguments().getSerializable(ARG_PARAM2);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The layout is inflated without attaching to the container, as the framework attaches the
        // returned view itself.
        View inflate = inflater.inflate(R.layout.activity_new_single_chats, container, false);
        roomName = sessionBean.getRoomName();
        roomId = sessionBean.getRoomID();
        roomID = sessionBean.getRoomID();
        roomJid = sessionBean.getRoomJid();
        toUserId = sessionBean.getToUserId();
        // Current user's id, summed with the room id to key this room's draft and background.
        mineId = SettingUtil.getInstance().getUserId();
        // Order matters: initView creates the views and the adapter, then initData reads et_msg
        // and the background directory, then initReceiver starts delivering broadcasts that touch
        // the adapter. Messages themselves load later, in onActivityCreated or onResume.
        initView(inflate);
        initData();
        initReceiver();
        decorView = getActivity().getWindow().getDecorView();
        // ADJUST_RESIZE makes the window shrink for the soft keyboard, so the visible display
        // frame read by the layout listener reflects its height; STATE_HIDDEN keeps the keyboard
        // closed on entry.
        getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE | WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
        decorView = getActivity().getWindow().getDecorView();
        getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE | WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);

        // The keyboard-aware sizing below is installed only on API 19 and higher; older devices
        // keep the default layout.
        if (Build.VERSION.SDK_INT >= 19) {
            onGlobalLayoutListener = new ViewTreeObserver.OnGlobalLayoutListener() {
                @Override
                public void onGlobalLayout() {
                    // Throttles the work to one pass per 200 ms: passes at 0, 150 and 260 ms after
                    // the first run handle 0 and 260 and skip 150.
                    if (rtime == 0 || System.currentTimeMillis() - rtime > 200) {
                        rtime = System.currentTimeMillis();
                        Rect r = new Rect();
                        decorView.getWindowVisibleDisplayFrame(r);
                        // Re-checks the navigation bar on each pass, so navHeight follows it being
                        // shown or hidden.
                        Tools.checkDeviceHasNavigationBar(getActivity());
                        hadNav = Tools.isNavigationBarShow(getActivity());
                        if (hadNav)
                            navHeight = Tools.getNavigationBarHeight(getActivity());
                        // maxHeight only grows: it becomes the largest of the screen height and
                        // any visible-frame bottom seen so far, and serves as the keyboard-closed
                        // bottom edge.
                        int height = decorView.getContext().getResources().getDisplayMetrics().heightPixels;
                        if (height > maxHeight)
                            maxHeight = height;
                        if (r.bottom > maxHeight)
                            maxHeight = r.bottom;
                        // diff estimates the keyboard height. A gap exactly equal to the
                        // navigation bar is not a keyboard: with maxHeight 2000, navHeight 100 and
                        // r.bottom 1900, diff stays 0; with r.bottom 1200, diff is 800.
                        int diff = 0;
                        if (maxHeight > r.bottom) {//键盘弹出
                            if (maxHeight != r.bottom + navHeight) {
                                diff = maxHeight - r.bottom;
                            }
                        }
                        // Estimated input box height is one line more than the current text plus
                        // top and bottom padding. For example, 3 lines of 40 px with paddingTop 14
                        // gives 160 + 28 = 188.
                        int editHeight = (et_msg.getLineCount() + 1) * et_msg.getLineHeight();
                        boolean etEmpty = true;
                        if (TextUtils.isEmpty(et_msg.getEditableText().toString()))
                            etEmpty = true;
                        else
                            etEmpty = false;
                        editHeight += paddingTop * 2;
                        // Keyboard-open branch: the box is clamped between a minimum (larger when
                        // text is present) and the room left above the keyboard.
                        if (diff != 0) {
                            // For example, r.bottom 1200 with topHeight 148 gives inputMax 1200 -
                            // 400 - 148 = 652.
                            inputMax = r.bottom - preHeight - topHeight;
                            if (etEmpty) {//input为空
                                if (editHeight < minInputHeightEmpty)//input最小值
                                    editHeight = minInputHeightEmpty;
                                else if (editHeight > inputMax)//input最大值
                                    editHeight = inputMax;
                            } else {
                                if (editHeight < minInputHeightNotEmpty)//input最小值
                                    editHeight = minInputHeightNotEmpty;
                                else if (editHeight > inputMax)//input最大值
                                    editHeight = inputMax;
                            }

                            // The list footer is sized to the box height plus paddingTop, so the
                            // list has space under its last row matching the input box.
                            int distance = 0;
                            distance = editHeight + paddingTop;
                            // Pads the content by the keyboard height only when it changed, which
                            // avoids relayout on every pass, and keeps the newest message in view.
                            if (contentLayout.getPaddingBottom() != diff) {
                                contentLayout.setPadding(0, 0, 0, diff);
                                scrollMyListViewToBottom();
                            }
                            ViewGroup.LayoutParams lp = llEdit.getLayoutParams();
                            lp.height = editHeight;
                            llEdit.setLayoutParams(lp);
                            // getHeight reads the footer's measured height, so the footer is
                            // resized only when it differs.
                            if (getHeight() != distance) {
                                setHeight(distance);
                            }
                            scrollMyListViewToBottom();
                        } else {
                            // Keyboard-closed branch: a non-empty box may grow up to the full
                            // height less the fixed reserve and topHeight, for example 2000 - 400
                            // - 148 = 1452.
                            int withoutKeyHeight = maxHeight - preHeight - topHeight;
                            if (etEmpty) {
                                if (editHeight < minInputHeightEmpty)//input最小值
                                    editHeight = minInputHeightEmpty;
                                else if (editHeight > inputMax)//input最大值
                                    editHeight = inputMax;
                            } else {
                                // With text, the height is raised to minInputHeightNotEmpty when
                                // below it and cut to withoutKeyHeight when above it; a value
                                // exactly equal to withoutKeyHeight is kept.
                                if (editHeight < withoutKeyHeight) {
                                    if (editHeight < minInputHeightNotEmpty)//input最小值
                                        editHeight = minInputHeightNotEmpty;
                                } else if (editHeight > withoutKeyHeight) {
                                    editHeight = withoutKeyHeight;
                                }
                            }
                            ViewGroup.LayoutParams lp = llEdit.getLayoutParams();
                            // Resizes only on change, and scrolls to the bottom 100 ms later so
                            // the scroll runs after the new height has been laid out.
                            if (lp.height != editHeight) {
                                lp.height = editHeight;
                                llEdit.setLayoutParams(lp);
                                mHandler.postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        scrollMyListViewToBottom();
                                    }
                                }, 100);
                            }
                            int distance = 0;
                            distance = editHeight + paddingTop;
                            if (getHeight() != distance)
                                setHeight(distance);
                            // Removes the keyboard padding once the keyboard is closed.
                            if (contentLayout.getPaddingBottom() != 0)
                                contentLayout.setPadding(0, 0, 0, 0);
                        }
                    }
                }
            };
            // The listener watches resize_layout's tree, so it runs whenever that layout changes,
            // including when the keyboard opens or closes.
            resize_layout.getViewTreeObserver().addOnGlobalLayoutListener(onGlobalLayoutListener);
        }
        return inflate;
    }

    /**
     * Looks up every view, applies the navigation voice-only mode, wires listeners, creates the
     * adapter and converts the fixed dp sizes the keyboard listener needs.
     */
    private void initView(View inflate) {
        contentLayout = inflate.findViewById(R.id.content_layout);
        rlEdit = (RelativeLayout) inflate.findViewById(R.id.rlEdit);
        llEdit = (LinearLayout) inflate.findViewById(R.id.ll_input);
        realTimeLocTopView = (RealTimeLocTopView) inflate.findViewById(R.id.real_time_loc_top_view);
        resize_layout = (ResizeLayout) inflate.findViewById(R.id.resize_layout);
        fl_content = (FrameLayout) inflate.findViewById(R.id.fl_content);
        et_msg = (EditText) inflate.findViewById(R.id.et_msg);
        // Landscape leaves less room, so the text box is capped at 5 lines; onConfigurationChanged
        // switches this back and forth.
        if (Tools.isLandscape(getActivity()))
            et_msg.setMaxLines(5);
        chatsendmoreview = (ChatSendMoreView) inflate.findViewById(R.id.chatsendmoreview);
        chatsendmoreview.initData(1);
        chatsendmoreview.setNumColumns(4);
        expressionview = (ChatExpressionView) inflate.findViewById(R.id.expressionview);
        // Both panels report layout passes to this fragment's onGlobalLayout.
        vto = expressionview.getViewTreeObserver();
        vto.addOnGlobalLayoutListener(this);
        vto_more = chatsendmoreview.getViewTreeObserver();
        vto_more.addOnGlobalLayoutListener(this);
        btnSend = (TextView) inflate.findViewById(R.id.btnSend);
        img_more = (ImageView) inflate.findViewById(R.id.img_more);
        img_voice_key = (ImageView) inflate.findViewById(R.id.img_voice_key);
        recordbutton = (RecordButton) inflate.findViewById(R.id.recordbutton);
        recordbutton.setIsFromNavi(isFromNavi);
        faceImg = inflate.findViewById(R.id.img_exp);
        et_right_view = (LinearLayout) inflate.findViewById(R.id.et_rigth_view);
        // Navigation mode opens straight into voice input: text field and face button hidden,
        // record button shown, keyboard icon on the toggle.
        if (isFromNavi) {
            faceImg.setVisibility(View.GONE);
            et_msg.setVisibility(View.GONE);
            recordbutton.setVisibility(View.VISIBLE);
            img_voice_key.setImageResource(R.drawable.icon_chat_keyboard);
        }
        clicklitener();

        initListView(inflate);

        // mList is still null here; the adapter receives data later through setData in
        // initData(boolean).
        mAdapter = new GroupChatAdapter(getActivity(), mList, isFromNavi, chatRefreshListView);
        chatRefreshListView.setAdapter(mAdapter);

        // Must follow adapter creation because it registers the adapter's live-location callback.
        clickListener();

        // Pixel values for the minimum empty and non-empty box heights, the vertical padding and
        // the top area, used by the keyboard listener.
        minInputHeightEmpty = Tools.dp2Px(getActivity(), 54);
        minInputHeightNotEmpty = Tools.dp2Px(getActivity(), 88);
        paddingTop = Tools.dp2Px(getActivity(), 7);
        topHeight = Tools.dp2Px(getActivity(), 74);
    }

    /**
     * Restores the draft, loads every saved chat background into the application map, resolves
     * this room's background and installs the default panel-hiding callbacks. It does not load
     * messages.
     */
    private void initData() {
        backgroundpath = Tools.getChatBackgroundPath(getActivity());
        background_file = new File(backgroundpath);
        // Shared background image applied to every chat that has no room-specific one.
        all_back_file = new File(backgroundpath, "chat_all_background.jpeg");

        // Drafts are keyed by mineId + roomId; an empty stored draft leaves the text box
        // untouched.
        ChatDraftBean chatDraftBean = ChatDraftOperDb.getInstance().getDraft(mineId + roomId);
        //是否有草稿
        if (chatDraftBean != null) {
            if (!TextUtils.isEmpty(chatDraftBean.getDraft()))
                et_msg.setText(chatDraftBean.getDraft());
        }

        // Copies each background row into SynoriaApplication.backMap, keyed by the user-or-room
        // id, so lookups later avoid the database.
        List<ChatBackgroundBean> backs = ChatBackgroundOperDb.getInstance().findAllBackground();
        if (backs != null) {
            for (int i = 0; i < backs.size(); i++) {
                SynoriaApplication.backMap.put(backs.get(i).getUserIdOrRoomId(), backs.get(i).getBackground());
            }
        }
        // Resolves the background path and decodes it on a worker thread.
        initBackground(mineId + roomId);
        multiHideMoreClickListener = new MultiHideMoreClickListener() {
            @Override
            public void hideMoreClickListen() {
                hideMoreView();
            }
        };

        // Default scroll callback hides the panels and keyboard; setListViewScrollCallBack can
        // replace it.
        listViewScrollCallBack = new GroupChatFragment.MultiListViewScrollCallBack() {
            @Override
            public void scrollBack() {
                hideMoreView();
            }
        };
        // Creates the MultiUserChat only if an XMPP connection already exists; the send methods
        // retry the creation later.
        getArgumentsData();

        // Recomputes backPath from the map without decoding the image again.
        initBackground();

    }

    // Sets the height of the list footer placeholder
    public void setHeight(int height) {
        ViewGroup.LayoutParams lp = text.getLayoutParams();
        lp.height = height;
        text.setLayoutParams(lp);
    }

    // Returns the height of the list footer placeholder
    public int getHeight() {
        return text.getHeight();
    }

    /**
     * Configures the pull-to-refresh list for pulls at the top only, sets its labels and adds a
     * footer whose TextView acts as an adjustable spacer under the last message.
     */
    private void initListView(View view) {
        chatRefreshListView = (ChatPullToRefreshListView) view.findViewById(R.id.lv_chatlist);
        // Only a pull from the top is enabled, and it loads older history; onPullUpToRefresh does
        // nothing.
        chatRefreshListView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
        chatRefreshListView.setOnRefreshListener(this);
        ILoadingLayout start = chatRefreshListView.getLoadingLayoutProxy(true, false);
        start.setPullLabel(getActivity().getString(com.login.R.string.pull_to_refresh_pull));
        start.setReleaseLabel(getActivity().getString(com.login.R.string.pull_to_refresh_release));
        start.setRefreshingLabel(getActivity().getString(com.login.R.string.pull_to_refresh_refreshing));

        chatRefreshListView.getLoadingLayoutProxy(false, true).setPullLabel(getContext().getString(com.login.R.string.sPushToRefresh));
        chatRefreshListView.getLoadingLayoutProxy(false, true).setRefreshingLabel(getString(com.login.R.string.loading));
        refreshableView = chatRefreshListView.getRefreshableView();

        // The footer is inflated without a parent; its inner TextView height is then changed
        // through setHeight.
        View view1 = LayoutInflater.from(getActivity()).inflate(R.layout.chat_list_footer_view, null);
        text = (TextView) view1.findViewById(com.login.R.id.text);
        refreshableView.addFooterView(view1);

    }

    /**
     * Posts the selection so it runs after pending layout. The ListView count includes the footer,
     * so count - 1 selects the footer row and the last message ends up above it.
     */
    public void scrollMyListViewToBottom() {
        chatRefreshListView.post(new Runnable() {
            @Override
            public void run() {
                // Select the last row so it will scroll into view...
                refreshableView.setSelection(refreshableView.getCount() - 1);


            }
        });
    }

    /**
     * Stops any running fling first; otherwise the fling would keep moving the list after the
     * selection jumps to the bottom.
     */
    public void selectListViewBottom() {
        stop(chatRefreshListView);
        scrollMyListViewToBottom();
    }


    /**
     * Outside navigation mode, brings the map activity forward with CLEAR_TOP and the realtimeloc
     * flag; in navigation mode it does nothing.
     */
    private void go2Map() {
        if (!isFromNavi) {
            Intent intent = new Intent(getActivity(), MapActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            intent.setAction(Intent.ACTION_MAIN);
            intent.putExtra("realtimeloc", true);
            getActivity().startActivity(intent);
        }
    }

    /**
     * Wires list-level listeners: live-location taps from the adapter, item taps, the custom long
     * press, and scroll tracking.
     */
    private void clickListener() {
        // Tapping a live-location message joins that sharing session, then opens the map.
        mAdapter.setRealTimeLocationCallback(new GroupChatAdapter.RealTimeLocationCallback() {
            @Override
            public void realtime(MultiChatMsgBean bean) {
                confirmRealTimeLocation(bean);
                go2Map();
            }
        });
        chatRefreshListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                listViewScrollCallBack.scrollBack();
            }
        });
        // A long press opens the background editor, posted so it runs after the current touch
        // handling.
        chatRefreshListView.setOnCustomLongClickListener(new ChatPullToRefreshListView.CustomLongClickListener() {
            @Override
            public void onLongClickListener() {
                chatRefreshListView.post(new Runnable() {
                    @Override
                    public void run() {
                        editBackground();
                    }
                });
            }
        });
        chatRefreshListView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView absListView, int i) {
                // Only a finger-driven scroll hides the panels; flings and programmatic scrolls do
                // not.
                if (i == AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL) {
                    listViewScrollCallBack.scrollBack();
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // isScroll becomes true whenever the last row is out of view; it is only reset by
                // the send methods.
                if (firstVisibleItem + visibleItemCount != totalItemCount)
                    isScroll = true;
                // A list with zero height has not been laid out yet, so the scroll to bottom is
                // re-posted.
                if (chatRefreshListView.getHeight() == 0) {
                    scrollMyListViewToBottom();
                }
                // While the first row is visible, firstTop records the top offset of the last
                // visible child; onPullDownToRefresh overwrites it before loading.
                if (firstVisibleItem == 0) {
                    firstTop = view.getChildAt(firstVisibleItem + visibleItemCount - 1).getTop();
                }
            }
        });
    }

    /**
     * Marks every message of this room read and zeroes the session's unread count in the database,
     * then broadcasts db.chat.action.session so session listeners can refresh.
     */
    public void upDateUnReadCount() {
        MultiChatMsgBean bean = new MultiChatMsgBean();
        bean.setRoomJid(roomJid);
        bean.setToUserId(toUserId);
        bean.setIsReaded(1);
        MultiChatOperDb.getInstance().updateUnreadToRead(bean);
        ChatSessionBean sessionBean = new ChatSessionBean();
        sessionBean.setRoomJid(roomJid);
        sessionBean.setToUserId(toUserId);
        sessionBean.setNotReadCount(0);
        MultiChatOperDb.getInstance().updateSessionUnreadToRead(sessionBean);
        Intent sessionIntent = new Intent();
        sessionIntent.setAction("db.chat.action.session");
        SynoriaApplication.getInstance().sendBroadcast(sessionIntent);
    }

    /**
     * Anchor used to restore the scroll position after older messages are prepended.
     */
    int mCurrentPosition = 0;
    int firstTop = 0;

    /**
     * Loads up to 20 messages older than the earliest one shown and prepends them while keeping
     * the user's place.
     */
    @Override
    public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
        Debuglog.i("------chatlog", "pullDownToRefresh: " + "加载等多异步请求历史接口：");
        // Remembers the last visible row before the list grows at the top.
        mCurrentPosition = refreshableView.getLastVisiblePosition();
        firstTop = chatRefreshListView.getTop();

        new AsyncTask<String, Void, List<MultiChatMsgBean>>() {
            @Override
            protected List<MultiChatMsgBean> doInBackground(String... params) {
                // Passes the number of loaded messages and the earliest message's date as the
                // paging point; with an empty list the count is 0 and the current time is used.
                int count = 0;
                long time = 0;
                if (mList != null && mList.size() > 0) {
                    count = mList.size();
                    time = mList.get(0).getDate();
                } else {
                    count = 0;
                    time = DateUtils.getCurrTime();
                }
                return HistoryRecordLogic.getInstance().getGroupRecords(count, roomJid, 20, time);
            }

            @Override
            protected void onPostExecute(List<MultiChatMsgBean> result) {
                super.onPostExecute(result);
                // The refresh indicator is cleared even when nothing older was found.
                chatRefreshListView.onRefreshComplete();
                if (result != null && result.size() > 0) {
                    mList.addAll(0, result);
                    mAdapter.notifyDataSetChanged();

                    // Shifts the remembered row by the number of prepended rows, for example last
                    // visible row 12 plus 20 loaded gives 32, so the same message stays on screen.
                    mCurrentPosition = result.size() + mCurrentPosition;
                    refreshableView.setSelectionFromTop(mCurrentPosition, firstTop);
                }
            }
        }.execute("hkjshk");
    }

    /**
     * Never triggered, since the list only allows pulling from the start.
     */
    @Override
    public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
        Debuglog.i("------chatlog", "onPullUpToRefresh: " + "加载等多");
    }

    /**
     * Full reload of the newest 20 messages. It first cancels the room's notification (its id is
     * roomID cast to int), records that a load happened and marks the room read. The query runs on
     * a background task and the result replaces mList and the adapter data. isSetSelected,
     * captured by the task, decides whether to select the last row.
     */
    public void initData(boolean isSetSelected) {

        Tools.cancelNotification((int) roomID, SynoriaApplication.getInstance());
        isLoaded = true;
        upDateUnReadCount();
        new AsyncTask<String, Void, List<MultiChatMsgBean>>() {
            @Override
            protected List<MultiChatMsgBean> doInBackground(String... params) {

                return HistoryRecordLogic.getInstance().getGroupRecords(0, roomJid, 20, DateUtils.getCurrTime());
            }

            @Override
            protected void onPostExecute(List<MultiChatMsgBean> result) {
                super.onPostExecute(result);
                mList = result;
                mAdapter.setData(mList);
                if(isSetSelected){
                    chatRefreshListView.setSelection(mList.size() - 1);
                }
          }
        }.execute("hkjshk");



    }

    /**
     * Set by initData(boolean); onActivityCreated loads only when this is still false and the
     * fragment is visible to the user.
     */
    private boolean isLoaded;

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The load here is skipped when the fragment is not visible or already loaded; onResume
        // loads again in any case.
        if(!isLoaded && getUserVisibleHint()){
            initData(true);
        }
    }

    /**
     * Resolves backPath without decoding. The room entry in backMap wins when it is a real file.
     * Otherwise the shared chat_all_background.jpeg is used when it exists. A "delete" marker
     * overrides both, so a room whose background was removed does not fall back to the shared one.
     */
    public void initBackground() {
        String deleteBackPath = SynoriaApplication.backMap.get(mineId + roomID);
        backPath = SynoriaApplication.backMap.get(mineId + roomID);
        if (!Tools.isFile(backPath) && Tools.isFile(all_back_file))
            backPath = all_back_file.getAbsolutePath();

        if (deleteBackPath != null && deleteBackPath.equals("delete"))
            backPath = deleteBackPath;
    }

    /**
     * Creates the group chat handle for the session's jid only when an XMPP connection exists;
     * otherwise multiUserChat stays null.
     */
    private void getArgumentsData() {

        if (SynoriaApplication.xmppConnection != null)
            multiUserChat = new MultiUserChat(SynoriaApplication.xmppConnection, sessionBean.getRoomJid());
    }

    /**
     * REAL_TIME_LOC_HANDLER tags messages to mHandler2; EDIT_BACKGROUND and EDIT_ALL_BACKGROUND
     * are picker request codes. EDIT_DIALOG (2) and LOAD_MORE (100) match the cases handled by
     * mHandler2.
     */
    private final int REAL_TIME_LOC_HANDLER = 301;
    private final int EDIT_BACKGROUND = 309;
    private final int EDIT_ALL_BACKGROUND = 306;
    private final int LOAD_MORE = 100;
    public final int EDIT_DIALOG = 2;

    /**
     * 注册广播接收
     */
    private void initReceiver() {

        // EventBus delivers SharePoiEvent to onEventMainThread; the isRegistered check keeps a
        // second call from registering twice.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
        // A non-null dbChangeReceiver means the receivers are already registered, so the rest is
        // skipped.
        if (dbChangeReceiver != null) {
            return;
        }

        realTimeLocUserIdReceiver = new RealTimeLocUserIdReceiver();
        IntentFilter realTimeLocUserIdFilter = new IntentFilter();
        realTimeLocUserIdFilter.addAction("real_time_loc_userid");
        // The live-location user receiver is registered on the activity directly; the image and
        // database receivers go through ChatUtils.registerInternalReceiver.
        getActivity().registerReceiver(realTimeLocUserIdReceiver, realTimeLocUserIdFilter);

        sendImageReceiver = new SendImageReceiver();
        IntentFilter singleChatSendImageFilter = new IntentFilter();
        singleChatSendImageFilter.addAction("single_chat_send_image");
        ChatUtils.registerInternalReceiver(getActivity(), sendImageReceiver, singleChatSendImageFilter);

        dbChangeReceiver = new ChatDbChangeReceiver(dbChangeListener);
        IntentFilter filterIntent = new IntentFilter();
        filterIntent.addAction("db.chat.action.multi.msg");
        filterIntent.addAction("action.show.group.chat.notification");
        filterIntent.addAction("db.chat.action.groupname.change");
        // The filter includes db.chat.action.msg, but dbChangeListener has no branch for it, so
        // those broadcasts pass the finishing check and change nothing.
        filterIntent.addAction("db.chat.action.msg");
        ChatUtils.registerInternalReceiver(getActivity(), dbChangeReceiver, filterIntent);
    }

    /**
     * Place picker result. Only type 1 is sent to the room as a shared place, and
     * SynoriaApplication.currState is reset to 0 for every event, undoing the 7 set when the place
     * search opened.
     */
    @Subscribe
    public void onEventMainThread(SharePoiEvent event) {
        if (event.type == 1)
            sharePoi(event.content);
        SynoriaApplication.currState = 0;
    }

    /**
     * Each resume shows or hides the live-location banner, wakes the screen if it is off and a
     * wake lock exists, then reloads the newest messages and selects the last.
     */
    @Override
    public void onResume() {
        super.onResume();
        // A realTimeLocId of 0 means no live location sharing is active anywhere in the app.
        if (SynoriaApplication.realTimeLocId == 0) {
            realTimeLocTopView.setVisibility(View.GONE);
        } else {
            realTimeLocTopView.setVisibility(View.VISIBLE);
        }

        if (SynoriaApplication.wakeLock != null) {
            if (!SynoriaApplication.powerManager.isScreenOn())
                SynoriaApplication.wakeLock.acquire();
        }
        initData(true);
    }

    /**
     * Resolves the background for the given key exactly as initBackground() does, then decodes it
     * on a new thread and posts the bitmap to mHandler as INIT_BG. BitmapFactory.decodeFile
     * returns null for a missing file or the "delete" marker, so a null bitmap is posted in that
     * case.
     */
    public void initBackground(long id) {
        String deleteBackPath = SynoriaApplication.backMap.get(id);
        backPath = SynoriaApplication.backMap.get(id);
        if (!Tools.isFile(backPath) && Tools.isFile(all_back_file))
            backPath = all_back_file.getAbsolutePath();

        if (deleteBackPath != null && deleteBackPath.equals("delete"))
            backPath = deleteBackPath;

        new Thread(new Runnable() {
            @Override
            public void run() {
                Bitmap imageBitmap = BitmapFactory.decodeFile(backPath);
                Message message = mHandler.obtainMessage();
                message.what = INIT_BG;
                message.obj = imageBitmap;
                mHandler.sendMessage(message);
            }
        }).start();

    }

    /**
     * Delegates to clearTimer2.
     */
    public void clearTimer() {
        clearTimer2();
    }

    /**
     * Reflection handles for AbsListView's private fling runnable field and its endFling method,
     * resolved once per class load.
     */
    private static Field mFlingEndField = null;
    private static Method mFlingEndMethod = null;

    static {

        // Any lookup failure leaves mFlingEndMethod null, which turns stop() into a no-op.
        try {
            mFlingEndField = AbsListView.class.getDeclaredField("mFlingRunnable");
            if (mFlingEndField != null) {
                mFlingEndField.setAccessible(true);
            }

            mFlingEndMethod = mFlingEndField.getType().getDeclaredMethod("endFling");
            if (mFlingEndMethod != null) {
                mFlingEndMethod.setAccessible(true);
            }

        } catch (Exception e) {
            mFlingEndMethod = null;
        }
    }

    /**
     * Ends an in-progress fling by calling endFling on the list's fling runnable; any exception,
     * such as no runnable existing yet, is swallowed.
     */
    public void stop(ChatPullToRefreshListView list) {
        if (mFlingEndMethod != null) {
            try {
                mFlingEndMethod.invoke(mFlingEndField.get(list.getRefreshableView()));
            } catch (Exception e) {
            }
        }
    }


    /**
     * Cancels the Timer and clears the field, so repeated calls are harmless.
     */
    public void clearTimer2() {
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
    }

    /**
     * 点击事件
     */

    @SuppressLint("ClickableViewAccessibility")
    private void clicklitener() {

        realTimeLocTopView.setOnClickListener(this);
        btnSend.setOnClickListener(this);
        faceImg.setOnClickListener(this);
        img_more.setOnClickListener(this);
        img_voice_key.setOnClickListener(this);

        expressionview.setExpItemClickListener(new ChatExpressionView.ExpItemClickListener() {
            @Override
            public void expItemClick(final int id, final String exp) {
                // The image-expression panel's delete key arrives as id 0 with "delete" and
                // removes text just before the cursor.
                if (id == 0 && exp.equals("delete")) {
                    // Looks at the character just before the cursor. If isEmojiCharacter says no,
                    // two chars end at the cursor and are deleted; otherwise one. For example,
                    // cursor at 5 with a non-emoji char deletes range 3 to 5.
                    int select = et_msg.getSelectionStart();
                    if (select > 0) {
                        String s = et_msg.getText().toString();
                        if (!TextUtils.isEmpty(s)) {
                            String str = s.substring(0, select);
                            int len = str.length();
                            char temp = str.charAt(len - 1);
                            if (!NewExpressionUtil.isEmojiCharacter(temp)) {
                                et_msg.getEditableText().delete(len - 2, select);
                            } else {
                                et_msg.getEditableText().delete(str.length() - 1, select);
                            }
                        }
                    }

                    return;
                } else {
                    // Builds the expression image off the UI thread: decodes the drawable
                    // resource, scales it to 0.58 in both axes (a 100x100 image becomes 58x58) and
                    // wraps it in an ImageSpan covering the expression text. Then editHandler
                    // inserts it at the cursor on the UI thread.
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            Bitmap bitmap = BitmapFactory.decodeResource(getResources(), id);
                            Matrix matrix = new Matrix();
                            matrix.postScale(0.58f, 0.58f);
                            bitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
                            ImageSpan imageSpan = new ImageSpan(getActivity(), bitmap);
                            SpannableString spannableString =
                                    new SpannableString(exp);
                            spannableString.setSpan(imageSpan, 0, exp.length(),
                                    Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

                            editHandler.sendMessage(editHandler.obtainMessage(HANDLER_EDIT, spannableString));
                        }
                    }).start();
                }
            }
        });
        // The emoji panel uses the same delete rule; other keys insert the emoji text at the
        // cursor.
        expressionview.setEmojiItemClickListener(new ChatExpressionView.EmojiItemClickListener() {
            @Override
            public void emojiItemClick(final String exp) {
                if (exp.equals("delete")) {
                    int select = et_msg.getSelectionStart();
                    if (select > 0) {
                        String s = et_msg.getText().toString();
                        if (!TextUtils.isEmpty(s)) {
                            String str = s.substring(0, select);
                            int len = str.length();
                            char temp = str.charAt(len - 1);
                            if (!NewExpressionUtil.isEmojiCharacter(temp)) {
                                et_msg.getEditableText().delete(len - 2, select);
                            } else {
                                et_msg.getEditableText().delete(str.length() - 1, select);
                            }
                        }
                    }
                } else {
                    et_msg.getText().insert(et_msg.getSelectionStart(), exp);
                }
            }
        });


        // Swaps the bar's trailing controls: empty text shows the more and voice buttons side by
        // side, non-empty text shows only the send button in a vertical layout. Non-empty text
        // while the record button is visible changes nothing.
        et_msg.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if ("".equals(et_msg.getText().toString())) {
                    btnSend.setVisibility(View.GONE);
                    img_more.setVisibility(View.VISIBLE);
                    img_voice_key.setVisibility(View.VISIBLE);
                    et_right_view.setOrientation(LinearLayout.HORIZONTAL);
                } else {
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

        // Touching the text box closes both panels. Returning false lets the EditText still handle
        // the touch for focus and cursor placement.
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
                switch (event.getAction()) {
                    // A drag more than 5 dp below the touch-down point hides the keyboard; at
                    // density 2 that is 10 px.
                    case MotionEvent.ACTION_MOVE:
                        float moveY = event.getY();
                        float disY = moveY - downY;
                        if (disY > Tools.dp2Px(getActivity(), 5)) {
                            Tools.hideKeyBoard(et_msg, getActivity());
                        }
                        break;
                    case MotionEvent.ACTION_DOWN:
                        downY = event.getY();
                        break;
                }
                return false;
            }
        });

        // A null path means no recording was produced, so nothing is sent.
        recordbutton.setOnFinishedRecordListener(new RecordButton.OnFinishedRecordListener() {
            @Override
            public void onFinishedRecord(String audioPath, long time) {
                if (audioPath != null)
                    sendVoice(audioPath, time);
            }
        });

        // A GIF is sent as its expression string through the normal text send.
        expressionview.setGifItemClickListener(new ChatExpressionView.GifItemClickListener() {
            @Override
            public void gifItemClick(String exp) {
                sendMsg(exp);
            }
        });
        // Dispatches the more-grid items by their string resource id; most branches close the
        // panels afterwards.
        chatsendmoreview.setOnClickMoreFuctionItemListener(new ChatSendMoreView.OnClickMoreFuctionItemListener() {
            @Override
            public void onClickMoreFuctionItemListener(int id) {
                if (id == com.login.R.string.sList) {
                    intent = new Intent(getActivity(), HotelFilterMsgActivity.class);
                    startActivityForResult(intent, REQUEST_HOTEL_FILTER);
                    hideMoreView();
                } else if (id == com.login.R.string.sApp) {
                    sendShareAppMsg("Boobuz_Map");
                    hideMoreView();
                } else if (id == com.login.R.string.sContact) {
                    intent = new Intent(getActivity(), CreateGroupActivity.class);
                    intent.putExtra("bShareBoobuz", true);
                    startActivityForResult(intent, REQUEST_CODE_CONTACT);
                    hideMoreView();
                } else if (id == com.login.R.string.sFromGallery) {
                    // Picker limits are static fields on Bimp: 25 items, at most 5 videos and 20
                    // photos. Request code 301 equals KITKAT_LESS, which onActivityResult turns
                    // into a send.
                    intent = new Intent(getActivity(), LocalImageListActivity.class);
                    Bimp.CAN_ADD_MAX_COUNT = 25;
                    Bimp.MAX_VIDEO_COUNT = 5;
                    Bimp.MAX_PHOTO_COUNT = 20;
                    intent.putExtra("sendType", "chat");
                    intent.putExtra("type", 4);
                    startActivityForResult(intent, 301);
                    hideMoreView();
                } else if (id == com.login.R.string.sChatSendCamera) {
                    // The camera needs two permissions in turn: CAMERA first, then RECORD_AUDIO
                    // inside its callback. CameraActivity opens only when both are granted, and
                    // each denial shows its own tip dialog when the denied list is non-empty.
                    BaseMultiChatFragment.this.requestPermissionWithReason("", new PermissionCallback() {
                        @Override
                        public void onPermissionResult(boolean result, List<String> deniedList, List<String> deniedAndNotAskedList, int permissionCode) {
                            if(result){
                                BaseMultiChatFragment.this.requestPermissionWithReason("", new PermissionCallback() {
                                    @Override
                                    public void onPermissionResult(boolean result, List<String> deniedList, List<String> deniedAndNotAskedList, int permissionCode) {

                                        if (result) {
                                            intent = new Intent(getActivity(), CameraActivity.class);
                                            intent.putExtra("sendType", "chat");
                                            startActivityForResult(intent, REQUEST_CODE_CAMERA);
                                        } else {
                                            // Permission is not allowed
                                            if (deniedList != null && deniedList.size() > 0) {
                                                PermissionDialogUtil.MicrophonePermissionTipDialog(getActivity());
                                            }
                                        }

                                    }
                                }, Manifest.permission.RECORD_AUDIO);
                            }else {
                               if(deniedList != null && deniedList.size() > 0){
                                   PermissionDialogUtil.CameraPermissionTipDialog(getActivity());
                               }
                            }

                        }
                    },Manifest.permission.CAMERA);

                    // Runs right away, before either permission result arrives.
                    hideMoreView();
                } else if (id == com.login.R.string.sChatVoiceCall) {
                    // Voice and video calls are not offered for group chats; both only show a
                    // toast.
                    Tools.showToast(com.login.R.string.sFunctionNotSupportByGroup);
                    hideMoreView();
                } else if (id == com.login.R.string.sChatVideoCall) {
                    Tools.showToast(com.login.R.string.sFunctionNotSupportByGroup);
                    hideMoreView();
                } else if (id == com.login.R.string.sShareLocation) {
                    // Only one live location share can run app-wide: a non-zero realTimeLocId
                    // blocks a new one, and so does an open navigation activity.
                    if (SynoriaApplication.realTimeLocId != 0) {
                        Tools.showToast(com.login.R.string.sMultiShareLocationTip);
                    } else {
                        if (!ActivityUtils.isExitNavActivity()) {
                            sendRealTimeLocation("real_time_location_start");
                        } else {
                            Toast.makeText(getActivity(), com.login.R.string.sNaviUnableFunctionTip, Toast.LENGTH_SHORT).show();
                        }
                    }
                    hideMoreView();
                } else if (id == com.login.R.string.sPlace) {
                    if (!ActivityUtils.isExitNavActivity()) {
                        // Marks the place search as started from a group chat; the SharePoiEvent
                        // handler later sends the chosen place and resets currState.
                        SynoriaApplication.chatType = 1;
                        SynoriaApplication.currState = 7;
                        intent = new Intent(getActivity(), SearchActivity.class);
                        intent.putExtra("isShowMapSelectedBtn", true);
                        startActivity(intent);
                        hideMoreView();
                    } else {
                        Toast.makeText(getActivity(), com.login.R.string.sNaviUnableFunctionTip, Toast.LENGTH_SHORT).show();
                    }
                } else if (id == com.login.R.string.sFile) {
                    // Any MIME type is accepted, limited to content that can be opened as a
                    // stream; the result arrives as REQUEST_CODE_FILE.
                    intent = new Intent(Intent.ACTION_GET_CONTENT);
                    intent.setType("*/*");
                    intent.addCategory(Intent.CATEGORY_OPENABLE);
                    startActivityForResult(intent, REQUEST_CODE_FILE);
                    hideMoreView();
                }
            }
        });

        // Classifies a layout height change: a drop of more than 400 px counts as SMALLER,
        // anything else as BIGGER. For example, 1900 to 1100 is SMALLER and 1900 to 1700 is
        // BIGGER. The new height travels in arg2.
        resize_layout.setOnResizeListener(new ResizeLayout.OnResizeListener() {
            @Override
            public void OnResize(int w, int h, int oldw, int oldh) {
                int change = BaseMultiChatFragment.BIGGER;
                if (h < oldh && Math.abs(h - oldh) > 400) {
                    change = BaseMultiChatFragment.SMALLER;
                }
                Message msg = new Message();
                msg.what = MSG_RESIZE;
                msg.arg1 = change;
                msg.arg2 = h;
                mHandler.sendMessage(msg);
            }
        });

        // Ends whichever live share is active. Sharing started from a one-to-one chat is ended
        // through ChatLogic; otherwise MultiChatLogic ends it using the room jid saved app-wide.
        // Both paths cancel the position timer, clear the shared user list, zero realTimeLocId and
        // leave navigation sharing when that system is initialised.
        realTimeLocTopView.setRealTimeLocStopListener(new RealTimeLocTopView.RealTimeLocStopListener() {
            @Override
            public void realTimeLocStop() {
                realTimeLocTopView.setVisibility(View.GONE);
                if (SynoriaApplication.realTimeLocType.equals("singlechat")) {
                    ChatLogic.getInstance().sendRealTimeLocation("real_time_location_end", SynoriaApplication.realTimeLocId, SynoriaApplication.realTimeNickName, null);
                    if (SynoriaApplication.timer != null) {
                        SynoriaApplication.timer.cancel();
                        SynoriaApplication.timer = null;
                    }
                    if (SynoriaApplication.userIds != null) {
                        SynoriaApplication.getInstance().userIds.clear();
                    }
                    SynoriaApplication.realTimeLocId = 0;
                    if (Constant.bInitNavSystem)
                        PositionLogic.exitChatShareLocation();
                } else {
                    MultiChatLogic.getInstance().sendRealTimeLocation(SynoriaApplication.roomJid, SynoriaApplication.realTimeLocId, "real_time_location_end", roomName, null);
                    if (SynoriaApplication.timer != null) {
                        SynoriaApplication.timer.cancel();
                        SynoriaApplication.timer = null;
                    }
                    if (SynoriaApplication.userIds != null) {
                        SynoriaApplication.getInstance().userIds.clear();
                    }
                    SynoriaApplication.realTimeLocId = 0;
                    if (Constant.bInitNavSystem)
                        PositionLogic.exitChatShareLocation();
                }
            }
        });
        resize_layout.setOnResizeListener(new ResizeLayout.OnResizeListener() {
            @Override
            public void OnResize(int w, int h, int oldw, int oldh) {
                int change = BaseMultiChatFragment.BIGGER;
                if (h < oldh && Math.abs(h - oldh) > 400) {
                    change = BaseMultiChatFragment.SMALLER;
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
     * 设置听筒或扬声器
     *
     * @param speaker
     */
    public void setSpeakerEnabled(boolean speaker) {
        AudioManager audioManager = (AudioManager) SynoriaApplication.getInstance().getSystemService(Context.AUDIO_SERVICE);
        if (speaker) {
            if (!audioManager.isSpeakerphoneOn()) {
                audioManager.setSpeakerphoneOn(true);
            }
            audioManager.setMode(AudioManager.MODE_NORMAL);
        } else {
            audioManager.setSpeakerphoneOn(false);
            audioManager.setMode(AudioManager.MODE_IN_COMMUNICATION);
        }
    }

    /**
     * Request and result codes checked in onActivityResult; KITKAT_LESS (301) is also the literal
     * used for the gallery picker.
     */
    private final int MANAGE_CODE = 201;
    private final int KITKAT_LESS = 301;
    private final int CAMERA_REQUEST_CODE = 303;
    private final int VIDIO_REQUEST_CODE = 304;
    private final int RESULT_PREVIEW_BACK = 901;
    private final int REQUEST_CODE_CAMERA = 305;
    private final int REQUEST_CODE_FILE = 307;
    private final int REQUEST_CODE_CONTACT = 308;
    private final int REQUEST_HOTEL_FILTER = 310;
    /**
     * Holds the string "delete_all_back".
     */
    private String delete_all_back = "delete_all_back";


    /**
     * Two switches, each run only for non-cancelled results: the first handles the background
     * pickers, the second handles group management, media, file, contact and hotel-list results.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (resultCode != Activity.RESULT_CANCELED) {
            switch (requestCode) {
                // Compresses the first picked image into this room's background file and points
                // backPath at it; the picker limit goes back to 4 whether or not an image was
                // chosen.
                case EDIT_BACKGROUND:
                    if (Bimp.tempSelectBitmap.size() > 0) {
                        File background_file = setBackground(Bimp.tempSelectBitmap.get(0).getSourcePath());
                        if (background_file.exists()) {
                            Bitmap background_bit = BitmapFactory.decodeFile(background_file.getAbsolutePath());
                            new BitmapDrawable(background_bit);
                            backPath = background_file.getAbsolutePath();
                        }
                    }
                    Bimp.CAN_ADD_MAX_COUNT = 4;
                    break;
                // An empty selection only resets the picker limit. Otherwise the directory is
                // wiped and the shared background written, then the selection, the in-memory map
                // and every stored background row are cleared, so all chats fall back to the
                // shared image.
                case EDIT_ALL_BACKGROUND:
                    if (Bimp.tempSelectBitmap.size() == 0) {
                        Bimp.CAN_ADD_MAX_COUNT = 4;
                        break;
                    }
                    File all_back_file = setAllBackground(Bimp.tempSelectBitmap.get(0).getSourcePath());
                    if (all_back_file.exists()) {
                        Bitmap all_background_bit = BitmapFactory.decodeFile(all_back_file.getAbsolutePath());
                        new BitmapDrawable(all_background_bit);
                        backPath = all_back_file.getAbsolutePath();
                    }
                    Bimp.CAN_ADD_MAX_COUNT = 4;
                    Bimp.tempSelectBitmap.clear();
                    SynoriaApplication.backMap.clear();
                    ChatBackgroundOperDb.getInstance().deleteAllBackground();
                    break;
            }
        }

        if (resultCode != Activity.RESULT_CANCELED) {
            switch (requestCode) {
                case MANAGE_CODE:
                    if (data != null) {
                        // The management screen reports a deleted or left group with bFinish,
                        // which closes the host activity.
                        boolean isDeleteGroup = data.getBooleanExtra("bFinish", false);
                        if (isDeleteGroup) {
                            getActivity().finish();
                        }
                    }
                    break;
                case KITKAT_LESS:
                    // Result code 301 starts live location sharing. Any result except
                    // RESULT_PREVIEW_BACK sends the selected items, then the shared selection is
                    // cleared.
                    if (resultCode == 301) {// 实时位置
                        sendRealTimeLocation("real_time_location_start");
                    } else if (resultCode != RESULT_PREVIEW_BACK) {// 直接发送
                        List<ImageItem> list = Bimp.tempSelectBitmap;
                        sendImgOrVideo(list);
                        Bimp.tempSelectBitmap.clear();
                    }
                    break;
                case VIDIO_REQUEST_CODE://视频录制
                    // Builds a 480x800 mini-kind thumbnail of the recorded video and saves it
                    // under a timestamp name; an IOException is only printed.
                    String path = data.getStringExtra("path");
                    long duration = data.getLongExtra("duration", 0);
                    String type = FileUtil.getFileType(path);
                    Bitmap bitmap = FileUtil.getVideoThumbnail(path, 480, 800, MediaStore.Video.Thumbnails.MINI_KIND);
                    try {
                        String imgName = System.currentTimeMillis() + "";
                        String imgPath = FileUtil.saveMyBitmap(imgName, bitmap, getActivity());
                        String fileType = FileUtil.getFileType(imgPath);
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                    break;
                case REQUEST_CODE_CAMERA:
                    // Only result code 300 sends the captured items; other camera results leave
                    // the selection as is.
                    if (resultCode == 300) {//拍照直接返回
                        sendImgOrVideo(Bimp.tempSelectBitmap);
                        Bimp.tempSelectBitmap.clear();
                    }
                    break;
                case REQUEST_CODE_FILE:
                    // Resolves the picked URI to a file path; when it resolves to null, sendFile
                    // shows a file-not-found toast.
                    String filePath = UriUtils.getImageAbsolutePath(getActivity(), data.getData());
                    sendFile(filePath);
                    break;
                case REQUEST_CODE_CONTACT:
                    // The picked contact is turned into a share JSON and sent to the room.
                    ContactBean bean = (ContactBean) data.getSerializableExtra("contact");
                    String json = ToJsonUtils.getShareBoobuzJson(bean);
                    shareBoobuzMsg(json);
                    break;
                case REQUEST_HOTEL_FILTER:
                    String hotelFilter = data.getStringExtra("hotelfilter");
                    sendHotelListMsg(hotelFilter);
                    break;
            }
        }
    }

    /**
     * Closes both panels, clears their toggle highlights and hides the keyboard; it runs after
     * each grid action and as the default scroll callback.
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
        Tools.hideKeyBoard(et_msg, getActivity());
    }

    /**
     * 聊天界面单张背景
     */
    private File setBackground(String path) {
        final long id = mineId + roomID;
        File file = new File(backgroundpath, id + ".jpeg");
        BitmapUtils.generateMiddleBmp(path, file.getAbsolutePath(), (double) 1024, 70);
        SynoriaApplication.backMap.put(id, file.getAbsolutePath());
        return file;
    }

    /**
     * Deletes every file in the background directory first, including room-specific images, then
     * writes the shared background image.
     */
    private File setAllBackground(String path) {
        FileUtil.deleteAllFiles(new File(backgroundpath));
        File file = new File(backgroundpath, "chat_all_background.jpeg");
        BitmapUtils.generateMiddleBmp(path, file.getAbsolutePath(), (double) 1024, 70);
        return file;
    }


    /**
     * Stops voice playback and saves the trimmed input as the room draft. It inserts a row when
     * none exists and updates only when the text changed, so an emptied box stores an empty draft.
     */
    @Override
    public void onPause() {
        super.onPause();
        ChatVoicePlayClickListener.stopCurrentPlayVoice();
        String draft = et_msg.getText().toString().trim();
        ChatDraftBean bean = new ChatDraftBean();
        bean.setDraft(draft);
        bean.setUserIdOrRoomId(mineId + roomId);
        if (ChatDraftOperDb.getInstance().getDraft(mineId + roomId) == null)//数据库中不存在draftbean
        {
            ChatDraftOperDb.getInstance().saveDraft(bean);
        } else {
            ChatDraftBean chatDraftBean = ChatDraftOperDb.getInstance().getDraft(mineId + roomId);
            if (!chatDraftBean.getDraft().equals(draft)) {
                ChatDraftOperDb.getInstance().updateDraft(bean, mineId + roomId);
            }
        }


    }

    /**
     * Unregisters the database receiver, EventBus and the two other receivers, nulling the latter
     * so they are not unregistered twice.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        getActivity().unregisterReceiver(dbChangeReceiver);
        if (EventBus.getDefault().isRegistered(this))
            EventBus.getDefault().unregister(this);

        if (realTimeLocUserIdReceiver != null) {
            getActivity().unregisterReceiver(realTimeLocUserIdReceiver);
            realTimeLocUserIdReceiver = null;
        }
        if (sendImageReceiver != null) {
            getActivity().unregisterReceiver(sendImageReceiver);
            sendImageReceiver = null;
        }

    }

    @Override
    public void onClick(View v) {
        // Dispatches by view id across the buttons registered in clicklitener.
        int i = v.getId();
        if (i == com.login.R.id.img_manage_group) {
            intent = new Intent(getActivity(), ManageGroupActivity.class);
            intent.putExtra("groupName", sessionBean.getRoomName());
            intent.putExtra("roomId", sessionBean.getRoomID());
            intent.putExtra("roomJid", sessionBean.getRoomJid());
            startActivity(intent);

        } else if (i == R.id.real_time_loc_top_view) {
            if (isFromNavi) {
                Tools.showToast(com.login.R.string.sNavigationShareLocationTip);
            } else {
                Intent intent = new Intent(getActivity(), MapActivity.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                intent.setAction(Intent.ACTION_MAIN);
                intent.putExtra("realtimeloc", true);
                startActivity(intent);
            }

        } else if (i == R.id.btnSend) {
            // Sends the raw text, which sendMsg trims, then clears the box; clearing fires the
            // text watcher, which brings back the more and voice buttons.
            String msg = et_msg.getText().toString();
            sendMsg(msg);
            et_msg.setText("");

        } else if (i == R.id.img_exp) {
            // Opening the expression panel hides the keyboard and shows the panel 50 ms later,
            // closing the more panel. Closing it brings the keyboard back after 50 ms.
            if (expressionview.getVisibility() == View.GONE) {
                faceImg.setSelected(true);
                Tools.hideKeyBoard(et_msg, getActivity());
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        expressionview.setVisibility(View.VISIBLE);
                    }
                }, 50);
                chatsendmoreview.setVisibility(View.GONE);
                img_more.setSelected(false);
            } else {
                faceImg.setSelected(false);
                expressionview.setVisibility(View.GONE);
                Tools.showSoftInput(getActivity(), et_msg, 50);
            }

        } else if (i == R.id.img_more) {
            // Opening the more panel also switches the bar back to text mode, with the record
            // button hidden and the text box shown.
            if (chatsendmoreview.getVisibility() == View.GONE) {
                img_more.setSelected(true);
                Tools.hideKeyBoard(et_msg, getActivity());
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
        } else if (i == R.id.img_voice_key) {
            // Voice mode requires RECORD_AUDIO. Granting swaps the text box for the record button,
            // closes both panels and picks the keyboard icon for day or night. Denial shows a tip
            // only when the permission was denied with "don't ask again".
            if (recordbutton.getVisibility() == View.GONE) {
                BaseMultiChatFragment.this.requestPermissionWithReason("", new PermissionCallback() {
                    @Override
                    public void onPermissionResult(boolean result, List<String> deniedList, List<String> deniedAndNotAskedList, int permissionCode) {
                        if (result) {
                            et_msg.setVisibility(View.GONE);
                            faceImg.setVisibility(View.GONE);
                            expressionview.setVisibility(View.GONE);
                            recordbutton.setVisibility(View.VISIBLE);
                            chatsendmoreview.setVisibility(View.GONE);
                            faceImg.setSelected(false);
                            img_more.setSelected(false);
                            Tools.hideKeyBoard(et_msg, getActivity());
                            if (DateUtils.isDayNight()) {
                                img_voice_key.setImageResource(R.drawable.icon_chat_keyboard);
                            } else {
                                img_voice_key.setImageResource(R.drawable.icon_chat_keyboard_night);
                            }
                        } else {
                            // Permission is not allowed
                            if (deniedAndNotAskedList != null && deniedAndNotAskedList.size() > 0) {
                                // Permission is denied, but not ask again
                                PermissionDialogUtil.MicrophonePermissionTipDialog(getActivity());
                            }
                        }

                    }
                }, Manifest.permission.RECORD_AUDIO);
            } else if (et_msg.getVisibility() == View.GONE) {
                et_msg.setVisibility(View.VISIBLE);
                recordbutton.setVisibility(View.GONE);
                faceImg.setVisibility(View.VISIBLE);
                img_voice_key.setImageResource(R.drawable.icon_chat_voice_night);
                String s1 = et_msg.getText().toString();
                if (!TextUtils.isEmpty(s1)) {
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

        } else if (i == R.id.call) {
            // Opens the call dialog; its click handler is empty.
            final ChatCallDialog chatCallDialog = new ChatCallDialog(getActivity());
            chatCallDialog.show();
            chatCallDialog.setOnDialogClickListener(new ChatCallDialog.OnDialogClickListener() {
                @Override
                public void onClick(int viewId) {
                }
            });
        }
    }

    /**
     * 屏幕方向改变
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        if (shareAppDialog != null)
            shareAppDialog.initWindow();

        if(Tools.isLandscape(getActivity())) {
            et_msg.setMaxLines(5);
            chatsendmoreview.setNumColumns(8);
        } else {
            chatsendmoreview.setNumColumns(4);
            et_msg.setMaxLines(14);

        }
        expressionview.onConfigurationChangedView(newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE);

        initdialog();

        if (dialog != null) {
            dialog.initdialog(getActivity(), Gravity.BOTTOM, 0, 0, 0, 0);
        }

        super.onConfigurationChanged(newConfig);


    }

    /**
     * Receives layout passes from the expression and more panels registered in initView; it does
     * no work.
     */
    @Override
    public void onGlobalLayout() {
    }


    /**
     * Returns the session's room id.
     */
    public long getRoomId() {
        return roomId;
    }


    /**
     * Below Android M every permission counts as granted. Otherwise each missing permission is
     * appended to mDeniedPermissionList, which this method never clears. For example, CAMERA
     * granted and RECORD_AUDIO missing returns false and leaves the list holding RECORD_AUDIO.
     */
    public boolean hasPermissions(String... perms) {
        boolean hasAllPermissions = true;
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            // Don't need to check
            hasAllPermissions = true;
        } else {
            for (String perm : perms) {
                boolean hasPerm = (PermissionChecker.checkSelfPermission(getActivity(), perm) == PackageManager.PERMISSION_GRANTED);
                if (!hasPerm) {
                    hasAllPermissions = false;
                    mDeniedPermissionList.add(perm);// Add list
                }
            }
        }
        return hasAllPermissions;
    }

    /**
     * Clears the denied list, stores the request and, when everything is granted, calls the
     * callback at once on the calling thread with null lists. Otherwise only the denied subset is
     * requested under code 1 and the callback is not called here.
     */
    @TargetApi(Build.VERSION_CODES.M)
    public void requestPermissionWithReason(String reason, PermissionCallback callback, String... perms) {
        mDeniedPermissionList.clear();// Clear list

        mPermissions = perms;
        mReason = reason;
        mCallback = callback;
        if (hasPermissions(perms)) {
            // Already check
            callback.onPermissionResult(true, null,null, mPermissionCode);
        } else {
            String[] permissions = mDeniedPermissionList.toArray(new String[mDeniedPermissionList.size()]);
            requestPermissions(permissions, mPermissionCode);
        }
    }

    /**
     * Handles the background menu. The first two items open a single-image picker for this room or
     * for all chats. The third deletes this room's file (never the shared one) and marks the room
     * "delete" in the map so the shared image is not used as a fallback. The fourth wipes the
     * whole directory and the map.
     */
    private void showDialog(final DialogUtil dialog, int[] ids) {
        dialog.showDialog(ids, new DialogUtil.DialogCallback() {
            @Override
            @SuppressLint("NewApi")
            public void onClickBack(int viewId) {
                if (viewId == R.id.set_tv) {
                    Intent intent = new Intent(getActivity(), LocalImageListActivity.class);
                    intent.putExtra("type", 1);// 图片
                    Bimp.CAN_ADD_MAX_COUNT = 1;
                    startActivityForResult(intent, EDIT_BACKGROUND);
                    dialog.dismiss();
                } else if (viewId == R.id.set_all) {
                    Intent all_back_intent = new Intent(getActivity(), LocalImageListActivity.class);
                    all_back_intent.putExtra("type", 1);// 图片
                    Bimp.CAN_ADD_MAX_COUNT = 1;
                    startActivityForResult(all_back_intent, EDIT_ALL_BACKGROUND);
                    dialog.dismiss();
                } else if (viewId == R.id.delete_ll) {
                    if (!backPath.contains("chat_all_background"))
                        Tools.deleteFile(backPath);
                    SynoriaApplication.backMap.put(mineId + roomID, "delete");
                    backPath = "";
                    mHandler2.post(new Runnable() {
                        @Override
                        public void run() {
                        }
                    });
                    dialog.dismiss();
                } else if (viewId == R.id.delete_all) {
                    FileUtil.deleteAllFiles(new File(backgroundpath));
                    SynoriaApplication.backMap.clear();
                    mHandler2.post(new Runnable() {
                        @Override
                        public void run() {
                        }
                    });
                    dialog.dismiss();
                } else if (viewId == R.id.cancel_tv) {
                    dialog.dismiss();
                }
            }
        });
    }

    /**
     * Opens the background menu only when neither the adapter's message dialog nor this menu is
     * showing. The ids passed on are delete_ll when backPath is an existing file and delete_all
     * when the background directory has files, or both. With no files at all an empty array is
     * passed.
     */
    private void editBackground() {
        if ((mAdapter.getChatMsgDialog() == null || !mAdapter.getChatMsgDialog().isShowing())
                && (dialog == null || !dialog.isShowing())) {
            int[] findViewById = {R.id.set_tv, R.id.set_all, R.id.delete_ll, R.id.delete_all, R.id.cancel_tv};
            dialog = new DialogUtil(getActivity(), R.layout.editbackground_dialog, findViewById, Gravity.BOTTOM, 0, 0, 0, 0);
            int[] ids = new int[0];
            if (Tools.isFile(backPath)) {
                ids = new int[]{R.id.delete_ll};
            }
            if (background_file.isDirectory() && background_file.listFiles().length > 0) {
                ids = new int[]{R.id.delete_all};
                if (Tools.isFile(backPath)) {
                    ids = new int[]{R.id.delete_ll, R.id.delete_all};
                }
            }
            showDialog(dialog, ids);
        }
    }

    /**
     * Largest window bottom seen by the keyboard listener; starts at 0.
     */
    private int maxHeight = 0;

    /**
     * Created with the no-argument Handler constructor, so it runs on the looper of the thread
     * that constructs the fragment. It inserts spans built on the expression thread at the current
     * cursor.
     */
    private Handler editHandler = new Handler() {
        @Override
        public void handleMessage(android.os.Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case HANDLER_EDIT:
                    et_msg.getText().insert(et_msg.getSelectionStart(), (SpannableString) msg.obj);
                    break;
            }
        }
    };


    /**
     * Blank text (after trim) only shows a toast. Otherwise it ensures the group chat handle,
     * resets isScroll and sends through MultiChatLogic. Either way the list stops flinging and
     * jumps to the bottom.
     */
    public void sendMsg(String msg) {
        String s = msg.trim();
        if (!s.isEmpty()) {
            if (multiUserChat == null && SynoriaApplication.xmppConnection != null)
                multiUserChat = new MultiUserChat(SynoriaApplication.xmppConnection, roomJid);

            isScroll = false;
            MultiChatLogic.getInstance().sendMsgText(roomJid, roomID, s, roomName);

        } else {
            Tools.showToast(com.login.R.string.sChatNoBlankMassage);
        }
        selectListViewBottom();
    }

    /**
     * Sends an app-share message with the given body to the room, creating the chat handle first
     * if possible.
     */
    public void sendShareAppMsg(String body) {
        if (multiUserChat == null && SynoriaApplication.xmppConnection != null)
            multiUserChat = new MultiUserChat(SynoriaApplication.xmppConnection, roomJid);

        isScroll = false;
        MultiChatLogic.getInstance().sendShareAppMsg(getActivity(),
                roomJid, roomID,
                body, roomName);
    }


    /**
     * Sends a recorded clip with format "aac", its path and duration.
     */
    public void sendVoice(String audioPath, long time) {
        if (multiUserChat == null && SynoriaApplication.xmppConnection != null)
            multiUserChat = new MultiUserChat(SynoriaApplication.xmppConnection, roomJid);

        isScroll = false;
        MultiChatLogic.getInstance().sendMsgVoice(roomJid, roomID, roomName, "aac", audioPath, time);
    }

    /**
     * Sends a chosen place to the room; unlike the other send methods it does not create the chat
     * handle first.
     */
    public void sharePoi(String content) {
        MultiChatLogic.getInstance().sendSharePoiMsg(roomJid, roomID, content, roomName);
    }

    /**
     * Videos are collected into message beans and written in one batch, followed by a single
     * session update; each image is handed to sendImg separately. A missing thumbnail is generated
     * from the video and compressed into the cache with timestamped names.
     */
    public void sendImgOrVideo(List<ImageItem> list) {
        isScroll = false;
        List<MultiChatMsgBean> videos = new ArrayList<>();
        for (int i = 0; i < list.size(); i++) {
            if (list.get(i).isVideo()) {
                MultiChatMsgBean chatMsgBean = getChatInfoTo(roomJid, roomID, "", "msg_type_video", roomName);
                String path = list.get(i).getZipPath();
                long duration = list.get(i).getVideoDuration();
                // 生成视频缩略图
                if (list.get(i).getVideoThumbPath() == null) {
                    Bitmap firstFrameBitmap = BitmapTools.getVideoThumbnail(path, MediaStore.Images.Thumbnails.FULL_SCREEN_KIND);
                    String VideoThumbPath = Tools.getCachePicPath(getActivity()) + "thumb_" + System.currentTimeMillis() + ".jpeg";
                    BitmapTools.compressBitmap2File(firstFrameBitmap, VideoThumbPath, 50);
                    chatMsgBean.setMediaThumbNativePath(VideoThumbPath);
                } else {
                    chatMsgBean.setMediaThumbNativePath(list.get(i).getVideoThumbPath());
                }
                chatMsgBean.setMediaNativePath(path);
                JSONObject msgBody = new JSONObject();
                File videoFile = new File(path);
                long fileSize = 0;
                if (videoFile != null && videoFile.exists())
                    fileSize = videoFile.length();
                try {
                    msgBody.put("videoDuration", duration);
                    msgBody.put("videoSize", fileSize);
                    msgBody.put("videoUrl", "");
                    msgBody.put("width", list.get(i).getWidth());
                    msgBody.put("height", list.get(i).getHeight());
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                chatMsgBean.setContent(msgBody.toString());
                // The message id is the packet id of a freshly built group chat packet, so the
                // stored row carries an id in XMPP packet format; send status 0 is set on the row.
                chatMsgBean.setMessageId(getMessageBean(roomJid, roomID, "", "msg_type_video", roomName).getPacketID());
                chatMsgBean.setSendStatus(0);
                videos.add(chatMsgBean);
            } else {
                sendImg(list.get(i));
            }
        }
        if (videos != null && videos.size() > 0) {
            MultiChatOperDb.getInstance().insertMultiChatMsgs(videos);
            updateSession(roomJid, roomID, SynoriaApplication.getInstance().getString(com.login.R.string.sChatVideo), "msg_type_text", roomName);
        }
    }

    /**
     * Queues the image on the application's shared executor, so the send runs off the UI thread.
     */
    public void sendImg(final ImageItem item) {
        isScroll = false;
        SynoriaApplication.singleThreadExecutor.execute(new Runnable() {
            @Override
            public void run() {
                MultiChatLogic.getInstance().sendMsgImgFirst(roomJid, roomID, roomName, item);
            }
        });
    }

    /**
     * Builds a message bean for this room with the current user as toUserId, the room jid as
     * fromJid, isComing 1, the current time and unread state.
     */
    private MultiChatMsgBean getChatInfoTo(String roomJid, long roomID, String messageBody, String msgType, String roomName) {
        long clientTime = DateUtils.getCurrTime();
        MultiChatMsgBean chatMsgBean = new MultiChatMsgBean();
        chatMsgBean.setToUserId(SettingUtil.getInstance().getUserId());
        chatMsgBean.setToUserNickName(SettingUtil.getInstance().getUserNick());
        chatMsgBean.setRoomName(roomName);
        chatMsgBean.setRoomID(roomID);
        chatMsgBean.setFromJid(roomJid);
        chatMsgBean.setIsComing(1);
        chatMsgBean.setContent(messageBody);
        chatMsgBean.setDate(clientTime);
        chatMsgBean.setIsReaded(0);
        chatMsgBean.setType(msgType);
        return chatMsgBean;
    }

    /**
     * Builds a groupchat packet addressed to the room with type, room, sender avatar and nickname
     * properties, using empty strings for a missing avatar or nickname. Callers in this class use
     * only its packet id.
     */
    private org.jivesoftware.smack.packet.Message getMessageBean(String roomJid, long roomId, String messageBody, String msgType, String roomName) {
        final org.jivesoftware.smack.packet.Message msg = new org.jivesoftware.smack.packet.Message(roomJid,
                org.jivesoftware.smack.packet.Message.Type.groupchat);
        if (!TextUtils.isEmpty(messageBody))
            msg.setBody(messageBody);
        msg.setProperty("msgType", msgType);
        //群聊天信息
        msg.setProperty("roomName", roomName);

        String fromImgUrl = SettingUtil.getInstance().getUserImgUrl();
        if (TextUtils.isEmpty(fromImgUrl))
            fromImgUrl = "";
        msg.setProperty("fromImgUrl", fromImgUrl);
        String userName = SettingUtil.getInstance().getUserNick();
        if (TextUtils.isEmpty(userName))
            userName = "";
        msg.setProperty("fromNickName", userName);
        msg.setProperty("roomId", roomId);
        return msg;
    }

    /**
     * Stores one video picked through the image broadcast, using its source path rather than the
     * compressed path used by sendImgOrVideo, then updates the session preview.
     */
    public void sendVideo(ImageItem item) {
        isScroll = false;
        MultiChatMsgBean chatMsgBean = getChatInfoTo(roomJid, roomID, "", "msg_type_video", roomName);
        chatMsgBean.setMediaNativePath(item.getSourcePath());
        chatMsgBean.setMediaThumbNativePath(item.getVideoThumbPath());
        JSONObject msgBody = new JSONObject();
        File videoFile = new File(item.getSourcePath());
        long fileSize = 0;
        if (videoFile != null && videoFile.exists())
            fileSize = videoFile.length();
        try {
            msgBody.put("videoDuration", item.getVideoDuration());
            msgBody.put("videoSize", fileSize);
            msgBody.put("videoUrl", "");
            msgBody.put("width", item.getWidth());
            msgBody.put("height", item.getHeight());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        chatMsgBean.setContent(msgBody.toString());
        org.jivesoftware.smack.packet.Message messageBean = getMessageBean(roomJid, roomID, "", "msg_type_video", roomName);
        chatMsgBean.setMessageId(messageBean.getPacketID());
        chatMsgBean.setSendStatus(0);
        MultiChatOperDb.getInstance().insertMultiChatMsg(chatMsgBean);
        updateSession(roomJid, roomID, SynoriaApplication.getInstance().getString(com.login.R.string.sChatVideo), "msg_type_text", roomName);
    }

    /**
     * A null path only shows a toast. A path to a missing file is still stored, with an empty JSON
     * object "{}" as content.
     */
    public void sendFile(String path) {
        if (path != null) {
            MultiChatMsgBean chatMsgBean = getChatInfoTo(roomJid, roomID, "", "msg_type_file", roomName);
            chatMsgBean.setMediaNativePath(path);
            JSONObject msgBody = new JSONObject();
            File videoFile = new File(path);
            if (videoFile != null && videoFile.exists()) {
                try {
                    msgBody.put("fileSize", videoFile.length());
                    msgBody.put("fileName", Tools.getFileFormatName(path));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            chatMsgBean.setContent(msgBody.toString());
            org.jivesoftware.smack.packet.Message messageBean = getMessageBean(roomJid, roomID, "", "msg_type_file", roomName);
            chatMsgBean.setMessageId(messageBean.getPacketID());
            chatMsgBean.setSendStatus(0);
            chatMsgBean.setIsComing(1);
            MultiChatOperDb.getInstance().insertMultiChatMsg(chatMsgBean);
            updateSession(roomJid, roomID, SynoriaApplication.getInstance().getString(com.login.R.string.Files), "msg_type_text", roomName);
        } else {
            Toast.makeText(getActivity(), com.login.R.string.fileNotFind, Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Upserts this room's session row with the preview text, the current time and an unread count
     * of 0.
     */
    void updateSession(String roomJid, long roomID, String messageBody, String msgType, String roomName) {
        ChatSessionBean sessionBean = new ChatSessionBean();
        sessionBean.setFromJid(roomJid);
        sessionBean.setRoomName(roomName);
        sessionBean.setRoomID(roomID);
        sessionBean.setToUserId(SettingUtil.getInstance().getUserId());
        sessionBean.setContent(messageBody);
        sessionBean.setType(msgType);
        sessionBean.setIsdispose("0");
        sessionBean.setChatType("groupChat");
        sessionBean.setNotReadCount(0);
        sessionBean.setTime(DateUtils.getCurrTime());
        MultiChatOperDb.getInstance().insertOrUpdateMultiSession(sessionBean);
    }

    /**
     * Starting records this room as the active share app-wide, adds the current user once and
     * opens the map. Ending cancels the position timer, clears the user list and zeroes
     * realTimeLocId. Any type, including other values, is then sent to the room.
     */
    public void sendRealTimeLocation(String type) {
        if (type.equals("real_time_location_start")) {
            mHandler2.sendMessage(mHandler2.obtainMessage(REAL_TIME_LOC_HANDLER, true));
            if (Constant.bInitNavSystem) {
                PositionLogic.enterChatShareLocation(getActivity());
            }
            SynoriaApplication.realTimeLocId = roomID;
            SynoriaApplication.realTimeLocType = "multichat";
            SynoriaApplication.roomJid = roomJid;
            SynoriaApplication.roomName = roomName;
            if (!SynoriaApplication.userIds.contains(SettingUtil.getInstance().getUserId()))
                SynoriaApplication.userIds.add(SettingUtil.getInstance().getUserId());
            go2Map();
        }

        if (type.equals("real_time_location_end")) {
            if (SynoriaApplication.timer != null) {
                SynoriaApplication.timer.cancel();
                SynoriaApplication.timer = null;
            }
            if (SynoriaApplication.userIds != null) {
                SynoriaApplication.getInstance().userIds.clear();
            }
            SynoriaApplication.realTimeLocId = 0;
            mHandler2.sendMessage(mHandler2.obtainMessage(REAL_TIME_LOC_HANDLER, false));
            if (Constant.bInitNavSystem)
                PositionLogic.exitChatShareLocation();
        }
        if (multiUserChat == null && SynoriaApplication.xmppConnection != null)
            multiUserChat = new MultiUserChat(SynoriaApplication.xmppConnection, roomJid);

        isScroll = false;
        MultiChatLogic.getInstance().sendRealTimeLocation(roomJid, roomID, type, roomName, null);
    }

    /**
     * Joins a share another member started: it sets the same app-wide state as starting one and
     * starts the position timer from ChatLogic for the current user list, then sends the
     * confirmation.
     */
    public void confirmRealTimeLocation(MultiChatMsgBean bean) {
        if (Constant.bInitNavSystem) {
            PositionLogic.enterChatShareLocation(getActivity());
        }
        if (!SynoriaApplication.userIds.contains(SettingUtil.getInstance().getUserId()))
            SynoriaApplication.userIds.add(SettingUtil.getInstance().getUserId());
        SynoriaApplication.realTimeLocId = roomID;
        SynoriaApplication.realTimeLocType = "multichat";
        SynoriaApplication.roomJid = roomJid;
        SynoriaApplication.roomName = roomName;
        SynoriaApplication.timer = ChatLogic.getInstance().getUserPoint(SynoriaApplication.userIds);
        if (multiUserChat == null && SynoriaApplication.xmppConnection != null)
            multiUserChat = new MultiUserChat(SynoriaApplication.xmppConnection, roomJid);

        isScroll = false;
        MultiChatLogic.getInstance().confirmRealTimeLocation(roomJid, roomID, "real_time_location_start", roomName, null);

    }

    /**
     * Replaces the default callback installed by initData.
     */
    public void setListViewScrollCallBack(GroupChatFragment.MultiListViewScrollCallBack listViewScrollCallBack) {
        this.listViewScrollCallBack = listViewScrollCallBack;
    }

    /**
     * Updates from other rooms are ignored.
     */
    public void updateMsg(MultiChatMsgBean bean) {
        if (bean.getRoomID() == roomID)
            mAdapter.updateMsg(bean);
    }

    /**
     * Places an incoming message by date against the loaded range. For loaded dates 100 to 500:
     * 300 is added and the list is re-sorted, 600 is appended through the adapter, and 50 or
     * exactly 100 or 500 are not added. An empty or null list appends directly.
     */
    public void insertMsg(MultiChatMsgBean bean) {
        if (bean.getRoomID() == roomID) {
            if (mList != null && mList.size() > 0) {

                MultiChatMsgBean lastMsgBean = mList.get(0);// 最早的一条消息
                MultiChatMsgBean firstMsgBean = mList.get(mList.size() - 1);
                long time = bean.getDate();
                if (time < firstMsgBean.getDate() && time > lastMsgBean.getDate()) {
                    mList.add(bean);
                    Collections.sort(mList, new Comparator<MultiChatMsgBean>() {
                        @Override
                        public int compare(MultiChatMsgBean o1, MultiChatMsgBean o2) {
                            return new Long(o1.getDate()).compareTo(new Long(o2.getDate()));
                        }
                    });
                    mAdapter.setData(mList);
                } else if (time > firstMsgBean.getDate()) {
                    mAdapter.insertMsg(bean);
                } else if (time < lastMsgBean.getDate()) {
                }
            } else {
                mAdapter.insertMsg(bean);
            }
        }
    }

    /**
     * Removes the message through the adapter without checking its room.
     */
    public void delMsg(MultiChatMsgBean bean) {
        mAdapter.delMsg(bean);
    }

    /**
     * Removes by message id through the adapter without a room check.
     */
    public void delMsg(String messageId) {
        mAdapter.delMsg(messageId);
    }

    /**
     * UI Handler
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(android.os.Message msg) {
            switch (msg.what) {
                case MSG_RESIZE:
                    if (msg.arg1 == 2) {
                        selectListViewBottom();
                    }
                    et_msg.setMaxHeight(msg.arg2);
                    break;
            }
        }
    };

    /**
     * Case 2 (EDIT_DIALOG) opens the background menu. Case 100 (LOAD_MORE) prepends older messages
     * and selects row mList.size() - mCurrentPosition, for example 40 - 12 = 28. Other codes, such
     * as REAL_TIME_LOC_HANDLER, fall to default.
     */
    private Handler mHandler2 = new Handler() {
        @SuppressLint("NewApi")
        @Override
        public void handleMessage(android.os.Message msg) {
            switch (msg.what) {
                case 2:
                    editBackground();
                    break;
                case 100:
                    chatRefreshListView.onRefreshComplete();
                    List<MultiChatMsgBean> list = (List<MultiChatMsgBean>) msg.obj;
                    if (list != null && list.size() > 0) {
                        mList.addAll(0, list);
                        mCurrentPosition = mList.size() - mCurrentPosition;
                        Debuglog.i("------chatlog: ", "Thread: " + Thread.currentThread().getName());
                        mAdapter.notifyDataSetChanged();
                        chatRefreshListView.setSelection(mCurrentPosition);
                    }
                    break;
                default:
                    break;
            }
        }
    };


    /**
     * Each broadcast item is sent as a video or an image depending on its isVideo flag.
     */
    public class SendImageReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            ImageItem imageItem = (ImageItem) intent.getSerializableExtra("imageItem");
            if (imageItem.isVideo()) {
                sendVideo(imageItem);
            } else {
                sendImg(imageItem);
            }
        }
    }

    /**
     * Refreshes the avatars in the live-location banner when the sharing user list changes.
     */
    public class RealTimeLocUserIdReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {

            realTimeLocTopView.notifyUserHeader();
        }
    }

    /**
     * Re-initialises the adapter's share dialog, used after rotation.
     */
    public void initdialog() {
        mAdapter.initShareAppDialog();
    }

    public interface MultiListViewScrollCallBack {
        void scrollBack();
    }

    /**
     * Set in initData to hide the panels; setHideMoreClickListener replaces it.
     */
    private MultiHideMoreClickListener multiHideMoreClickListener;

    public void setHideMoreClickListener(MultiHideMoreClickListener multiHideMoreClickListener) {
        this.multiHideMoreClickListener = multiHideMoreClickListener;
    }

    public interface MultiHideMoreClickListener {
        void hideMoreClickListen();
    }

    /**
     * Sends the contact JSON from the contact picker through the same send path as shared places.
     */
    public void shareBoobuzMsg(String content) {
        MultiChatLogic.getInstance().sendSharePoiMsg(roomJid, roomID, content, roomName);
    }

    /**
     * Sends the hotel filter text returned by HotelFilterMsgActivity as a hotel-list message.
     */
    public void sendHotelListMsg(String content) {
        MultiChatLogic.getInstance().sendHotelList(roomJid, roomID, content, roomName);
    }
}
