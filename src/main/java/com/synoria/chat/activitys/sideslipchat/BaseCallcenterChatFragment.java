/*
 * Drives a chat screen for one call-center room: it loads history in pages of twenty and keeps the
 * list current from database-change broadcasts. Outgoing text, voice, picture, video and file
 * messages go through CallCenterLogic or CallcenterChatOperDb, tagged with reply fields that the
 * adapter's reply callback sets and resetReplyData clears. The room bean is looked up lazily, and
 * most sends are skipped while it stays null. onCreate must read the session bean before
 * onCreateView registers receivers, builds views and restores the draft and background. An API 19+
 * layout listener sizes the input bar for the keyboard, and drafts are saved on pause and destroy.
 */
package com.synoria.chat.activitys.sideslipchat;

import android.Manifest;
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
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.provider.MediaStore;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.support.v4.content.PermissionChecker;
import android.text.Editable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.style.ImageSpan;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.synoria.chat.activitys.CallCenterManageActivity;
import com.synoria.chat.activitys.CallcenterChatActivity;
import com.synoria.chat.activitys.CameraActivity;
import com.synoria.chat.activitys.CreateGroupActivity;
import com.synoria.chat.adapters.CallcenterChatAdapter;
import com.synoria.chat.bean.ChatBackgroundBean;
import com.synoria.chat.bean.ChatDraftBean;
import com.synoria.chat.bean.SharePoiEvent;
import com.synoria.chat.fragments.CallcenterChatFragment;
import com.synoria.chat.logic.CallCenterLogic;
import com.synoria.chat.logic.ChatLogic;
import com.synoria.chat.logic.HistoryRecordLogic;
import com.synoria.chat.logic.MultiChatLogic;
import com.synoria.chat.receivers.ChatDbChangeReceiver;
import com.synoria.chat.tablebean.CallCenterChatMsgBean;
import com.synoria.chat.tablebean.CallCenterRoomBean;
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
import com.synoria.chat.views.expression.ChatExpressionView;
import com.synoria.chat.views.expression.NewExpressionUtil;
import com.synoria.db.CallcenterChatOperDb;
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
import java.util.TimerTask;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Fragment for one room's conversation. It is the click handler for the input-bar buttons, a no-op
 * global layout listener for the two bottom panels, and the pull-to-refresh listener whose
 * pull-down loads older history.
 */
public class BaseCallcenterChatFragment extends Fragment implements View.OnClickListener, ViewTreeObserver.OnGlobalLayoutListener, PullToRefreshBase.OnRefreshListener2<ListView> {

    /**
     * Bundle keys written by newInstance and read back in onCreate; the third one holds the room
     * bean.
     */
    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";
    private static final String ARG_PARAM3 = "callcenterBean";
    /**
     * Direction codes carried in arg1 of MSG_RESIZE. SMALLER means the resize layout lost more
     * than 400 px of height, which mHandler treats as the keyboard coming up.
     */
    private static final int BIGGER = 1;
    private static final int SMALLER = 2;
    /**
     * Reflection handles to the ListView's private fling runnable and its endFling method, shared
     * by all instances. stop() uses them to halt an inertial scroll.
     */
    private static Field mFlingEndField;
    private static Method mFlingEndMethod;

    // 通过反射获取ListView停止惯性滚动的方法
    static {
        // Both start null, so a failed lookup leaves stop() with nothing to call.
        mFlingEndField = null;
        mFlingEndMethod = null;
        try {
            // The field is private to AbsListView, so setAccessible is needed before its value can
            // be read from a list instance.
            mFlingEndField = AbsListView.class.getDeclaredField("mFlingRunnable");
            mFlingEndField.setAccessible(true);
            // endFling is looked up on the runnable's declared type, not on AbsListView itself.
            mFlingEndMethod = mFlingEndField.getType().getDeclaredMethod("endFling");
            mFlingEndMethod.setAccessible(true);
        } catch (Exception e) {
            // Any reflection failure clears only the method. stop() checks the method before it
            // touches the field, so later calls raise no exception.
            mFlingEndMethod = null;
        }
    }

    private ChatExpressionView expressionview;
    private TextView btnSend;
    private ImageView img_more;
    private View faceImg;
    private ImageView img_voice_key;
    private ChatSendMoreView chatsendmoreview;
    private ImageView reply_cancel;
    /**
     * Taken from the "softinput" intent extra. When true, initView schedules the keyboard to open
     * half a second after the views are built.
     */
    private boolean softinput;
    private RecordButton recordbutton;
    /**
     * Cleared by most send paths and by clearChatList, and set in onScroll whenever the last list
     * row is out of view.
     */
    private boolean isScroll;
    /**
     * Gets bottom padding equal to the keyboard's overlap, so the list is pushed above the
     * keyboard.
     */
    private View contentLayout;

    /**
     * Runs at the end of onCreateView, after initView, because it writes into et_msg and reads the
     * ids set by getIntentData and getArgumentsData.
     */
    private void initData() {
        backgroundpath = Tools.getChatBackgroundPath(getActivity());
        background_file = new File(backgroundpath);
        all_back_file = new File(backgroundpath, "chat_all_background.jpeg");
        // Draft and background keys are the arithmetic sum of two longs, not a concatenation: user
        // 12 in room 30 gives key 42. Only a non-empty draft is put back into the field.
        ChatDraftBean chatDraftBean = ChatDraftOperDb.getInstance().getDraft(mineId + roomId);
        if (chatDraftBean != null && !TextUtils.isEmpty(chatDraftBean.getDraft())) {
            et_msg.setText(chatDraftBean.getDraft());
        }
        // Copies every saved background entry into the application-wide map, so initBackground can
        // resolve paths without another database read.
        List<ChatBackgroundBean> backs = ChatBackgroundOperDb.getInstance().findAllBackground();
        if (backs != null)
            for (int i = 0; i < backs.size(); i++) {
                SynoriaApplication.backMap.put(backs.get(i).getUserIdOrRoomId(), backs.get(i).getBackground());
            }
        // Decodes the resolved background off the main thread and hands the bitmap to mHandler as
        // INIT_BG.
        initBackground(mineId + roomId);
        setCurrCallcenterRoomInfo(callCenterRoomBean);
        // Both callbacks collapse the panels and the keyboard. The list's item-click and
        // touch-scroll listeners call the scroll callback.
        setHideMoreClickListener(new CallcenterChatFragment.MultiHideMoreClickListener() {
            @Override
            public void hideMoreClickListen() {
                hideMoreView();
            }
        });
        setListViewScrollCallBack(new CallcenterChatFragment.MultiListViewScrollCallBack() {
            @Override
            public void scrollBack() {
                hideMoreView();
            }
        });
        // Recomputes backPath with the roomID-based key and does not decode. roomID and roomId
        // come from the same session getter, so the result matches the call above.
        initBackground();
    }

    /**
     * Resolves which background to show for the key and loads it asynchronously. The room's own
     * entry is used if it names an existing file; otherwise the global file is used if present. A
     * stored "delete" marker overrides both.
     */
    public void initBackground(final long id) {
        //首先判断还有没有删除还有没有自定义的图片
        String deleteBackPath = SynoriaApplication.backMap.get(id);
        // deleteBackPath keeps the raw map entry, so the marker check below still sees it after
        // backPath has been replaced by the global fallback.
        backPath = SynoriaApplication.backMap.get(id);
        //没有自定义就设置全局图片
        if (!Tools.isFile(backPath) && Tools.isFile(all_back_file))
            backPath = all_back_file.getAbsolutePath();
        // With the marker in place, the marker string itself becomes the path handed to
        // decodeFile, and INIT_BG shows whatever bitmap that yields.
        if (deleteBackPath != null && deleteBackPath.equals("delete"))
            backPath = deleteBackPath;
        // Decoding a full-size image can be slow, so it runs on a plain thread, and only the
        // Handler touches img_back.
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

    private ChatSessionBean sessionBean;
    /**
     * Holds the same value as roomId. The send, paging and background code use this one.
     */
    private long roomID;
    private String roomJid;
    private String roomName;
    private long roomId;   //和roomID意思相同
    private boolean isFromNavi;
    private int mCurrentPosition;


    private long mineId;
    private String backgroundpath;
    private File background_file;
    private File all_back_file;
    private boolean isReplyMsg_;
    private long replyUserId_;
    private CallcenterChatFragment.MultiHideMoreClickListener multiHideMoreClickListener;
    /**
     * Cancelled and cleared by clearTimer2.
     */
    Timer timer;
    /**
     * Path of the background in use. It is an empty string after a single-room delete, and the
     * "delete" marker when initBackground finds that marker.
     */
    private String backPath;
    private int byReplyId_;
    private boolean bShowTitle;
    private RealTimeLocUserIdReceiver realTimeLocUserIdReceiver;
    private ImageView img_back;
    private EditText et_msg;
    private CallcenterChatFragment.RealTimeLocTipCancelListener realTimeLocTipCancelListener;
    private SendImageReceiver sendImageReceiver;
    private ListView refreshableView;
    private TextView text;
    private ChatDbChangeReceiver dbChangeReceiver;
    private ViewTreeObserver vto;
    private ViewTreeObserver vto_more;
    private float downY;
    private int firstTop;
    /**
     * Time of the last handled keyboard layout pass. Zero means none yet, and passes within 200 ms
     * of it are skipped.
     */
    private long rtime = 0;
    CallCenterRoomBean callCenterRoomBean;
    private RealTimeLocTopView realTimeLocTopView;
    private CallcenterChatAdapter mAdapter;
    private LinearLayout input;
    private ViewTreeObserver input_vto;
    private View footerView;
    float startX;
    float startY;

    /**
     * Packs the session bean, the navigation flag and the room bean into the argument Bundle, and
     * onCreate reads them back. A fragment built without this factory has no session bean, and
     * getIntentData then dereferences null.
     */
    public static BaseCallcenterChatFragment newInstance(ChatSessionBean param1, boolean param2, CallCenterRoomBean
            callcenterBean) {
        BaseCallcenterChatFragment fragment = new BaseCallcenterChatFragment();
        Bundle args = new Bundle();
        args.putSerializable(ARG_PARAM1, param1);
        args.putBoolean(ARG_PARAM2, param2);
        args.putSerializable(ARG_PARAM3, callcenterBean);
        fragment.setArguments(args);
        return fragment;
    }

    public BaseCallcenterChatFragment() {
        // Required empty public constructor
    }

    /**
     * The room bean read here is replaced again in initView by a fresh lookup for the session's
     * room.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            sessionBean = (ChatSessionBean) getArguments().getSerializable(ARG_PARAM1);
            isFromNavi = getArguments().getBoolean(ARG_PARAM2);
            callcenterBean = (CallCenterRoomBean) getArguments().getSerializable(ARG_PARAM3);
        }
    }

    /**
     * getIntentData and getArgumentsData must fill the room ids and user id before initView builds
     * the adapter and initData restores the draft and background.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View inflate = inflater.inflate(R.layout.activity_new_single_chats, container, false);
        // Registration is guarded, so a second onCreateView on the same instance does not register
        // the receivers or the EventBus subscriber twice.
        initReceiver();
        getIntentData();
        getArgumentsData();
        initView(inflate);
        initData();

        // Kept so the layout listener can measure the window's visible display frame.
        decorView = getActivity().getWindow().getDecorView();

        // ADJUST_RESIZE shrinks the window when the keyboard opens; the listener below and the
        // resize layout react to that change. The keyboard starts hidden.
        getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams
                .SOFT_INPUT_ADJUST_RESIZE |
                WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN
        );

        // Keyboard-aware sizing is registered only from API 19. On older devices only the
        // resize-layout callback reacts.
        if (Build.VERSION.SDK_INT >= 19) {
            onGlobalLayoutListener = new ViewTreeObserver.OnGlobalLayoutListener() {
                @Override
                public void onGlobalLayout() {
                    // Handles at most one pass per 200 ms, because each pass changes layout params
                    // and so triggers further layout passes.
                    if (rtime == 0 || System.currentTimeMillis() - rtime > 200) {
                        rtime = System.currentTimeMillis();
                        Rect r = new Rect();
                        decorView.getWindowVisibleDisplayFrame(r);
                        Tools.checkDeviceHasNavigationBar(getActivity());
                        hadNav = Tools.isNavigationBarShow(getActivity());
                        if (hadNav) {
                            navHeight = Tools.getNavigationBarHeight(getActivity());
                        }

                        // maxHeight only ever grows. It keeps the largest display height or
                        // visible-frame bottom seen so far and serves as the keyboard-closed
                        // reference.
                        int height = decorView.getContext().getResources().getDisplayMetrics().heightPixels;
                        if (height > maxHeight) {
                            maxHeight = height;
                        }
                        if (r.bottom > maxHeight) {
                            maxHeight = r.bottom;
                        }

                        Log.i("chat", "maxHeight" + maxHeight);
                        Log.i("chat", "r.bottom" + r.bottom);

                        // Keyboard overlap. It is zero when the frame is not shorter than
                        // maxHeight, or when the gap equals the navigation bar alone. Example:
                        // with maxHeight 2000 and navHeight 120, r.bottom 1880 gives 0 and
                        // r.bottom 1200 gives 800.
                        int diff = maxHeight > r.bottom ? maxHeight == r.bottom + navHeight ? 0 : maxHeight - r.bottom : 0;

                        Log.i("chat", "diff" + diff);

                        // Allows one line more than the text holds: two lines of 50 px give 150
                        // px.
                        int editHeight = (et_msg.getLineCount() + 1) * et_msg.getLineHeight();

                        boolean etEmpty = TextUtils.isEmpty(et_msg.getEditableText().toString());
                        boolean replayVisable = reply_view.getVisibility() == View.VISIBLE;

                        // Adds padding above and below, plus replayHeight while the reply banner
                        // is shown. With paddingTop 20 and replayHeight 80, an edit height of 200
                        // becomes 320, or 240 without the banner.
                        int finalEditHeight = replayVisable ? paddingTop * 2 + editHeight + replayHeight : editHeight +
                                paddingTop * 2;


                        Log.i("chat", "editHeight" + editHeight);

                        // Keyboard open. inputMax is recomputed from the current frame as r.bottom
                        // minus preHeight and topHeight, for example 1200 − 400 − 200 = 600. It
                        // stays stored for use by the closed-keyboard branch.
                        if (diff != 0) {

                            //inputMax一定取当前页面大小
                            inputMax = r.bottom - preHeight - topHeight;
                            // The minimum is tested first, so when a minimum exceeds inputMax the
                            // minimum is kept.
                            if (etEmpty) {
                                if (replayVisable) {
                                    if (finalEditHeight < minInputHeightEmptyReplay) {
                                        finalEditHeight = minInputHeightEmptyReplay;
                                    } else if (finalEditHeight > inputMax) {
                                        finalEditHeight = inputMax;
                                    }
                                } else {

                                    if (finalEditHeight < minInputHeightEmptyNoReplay) {
                                        finalEditHeight = minInputHeightEmptyNoReplay;
                                    } else if (finalEditHeight > inputMax) {
                                        finalEditHeight = inputMax;
                                    }

                                }
                            } else {

                                // Non-empty text uses the taller minimums: 88 dp, or 118 dp with
                                // the reply banner.
                                if (replayVisable) {
                                    if (finalEditHeight < minInputHeightNotEmptyReplay) {
                                        finalEditHeight = minInputHeightNotEmptyReplay;
                                    } else if (finalEditHeight > inputMax) {
                                        finalEditHeight = inputMax;
                                    }
                                } else {
                                    if (finalEditHeight < minInputHeightNotEmptyNoReplay) {
                                        finalEditHeight = minInputHeightNotEmptyNoReplay;
                                    } else if (finalEditHeight > inputMax) {
                                        finalEditHeight = inputMax;
                                    }
                                }

                            }

                            // The footer spacer gets the input height plus one padding, so the
                            // last message sits just above the input bar.
                            int distance = finalEditHeight + paddingTop;
                            Log.i("chat", "diff != 0");
                            // Padding is rewritten only when it changes, which avoids extra layout
                            // passes. The list is then scrolled so the newest message stays
                            // visible above the keyboard.
                            if (contentLayout.getPaddingBottom() != diff) {
                                contentLayout.setPadding(0, 0, 0, diff);
                                scrollMyListViewToBottom();
                            }
                            Log.i("chat", "fragment.getHeight()" + getHeight());
                            Log.i("chat", "distance" + distance);

                            ViewGroup.LayoutParams lp = llEdit.getLayoutParams();
                            lp.height = finalEditHeight;
                            llEdit.setLayoutParams(lp);
                            // The spacer is resized only when its measured height differs. Before
                            // the first layout it measures 0, so it is always set on the first
                            // pass.
                            if (getHeight() != distance) {
                                Log.i("chat", "setHeight");
                                setHeight(distance);
                            }
                            scrollMyListViewToBottom();
                        } else {
                            Log.i("chat", "diff == 0");
                            int withoutKeyHeight = maxHeight - preHeight - topHeight;
                            // Empty text reuses the minimums and the inputMax stored by the latest
                            // keyboard-open pass.
                            if (etEmpty) {
                                if (replayVisable) {
                                    if (finalEditHeight < minInputHeightEmptyReplay) {
                                        finalEditHeight = minInputHeightEmptyReplay;
                                    } else if (finalEditHeight > inputMax) {
                                        finalEditHeight = inputMax;
                                    }
                                } else {

                                    if (finalEditHeight < minInputHeightEmptyNoReplay) {
                                        finalEditHeight = minInputHeightEmptyNoReplay;
                                    } else if (finalEditHeight > inputMax) {
                                        finalEditHeight = inputMax;
                                    }

                                }
                            } else {
                                // Non-empty text has no minimum in this branch. It is only capped,
                                // so a multi-line draft can grow up to withoutKeyHeight.
                                if (replayVisable) {
                                    if (finalEditHeight > withoutKeyHeight) {
                                        finalEditHeight = withoutKeyHeight;
                                    }
                                } else {

                                    if (finalEditHeight > withoutKeyHeight) {
                                        finalEditHeight = withoutKeyHeight;
                                    }

                                }
                            }

                            Log.i("chat", "finalEditHeight" + finalEditHeight);
                            ViewGroup.LayoutParams lp = llEdit.getLayoutParams();
                            // The list scroll waits 100 ms, so it runs after the new input height
                            // has been laid out.
                            if (lp.height != finalEditHeight) {
                                lp.height = finalEditHeight;
                                llEdit.setLayoutParams(lp);
                                mHandler.postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        scrollMyListViewToBottom();
                                    }
                                }, 100);
                            }
                            int distance = finalEditHeight + paddingTop;
                            Log.i("chat", "distance" + distance);
                            if (getHeight() != distance) {
                                setHeight(distance);
                            }
                            // With the keyboard gone, the bottom padding returns to zero.
                            if (contentLayout.getPaddingBottom() != 0)
                                contentLayout.setPadding(0, 0, 0, 0);
                        }
                    }
                }
            };
            // Attached to resize_layout's observer, so it fires on every layout pass of this view
            // tree; the 200 ms throttle above limits the work.
            resize_layout.getViewTreeObserver().addOnGlobalLayoutListener(onGlobalLayoutListener);
        }

        return inflate;
    }


    /**
     * Collapses the more panel and the expression panel, clears their button states, then hides
     * the keyboard. Used by the list callbacks and after each more-panel action.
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
     * The real-time location banner is shown exactly when the shared location id is non-zero.
     * History is reloaded on every resume and the newest message is selected.
     */
    @Override
    public void onResume() {
        super.onResume();
        if (SynoriaApplication.realTimeLocId == 0) {
            realTimeLocTopView.setVisibility(View.GONE);
        } else {
            realTimeLocTopView.setVisibility(View.VISIBLE);
        }

        // Acquires the shared wake lock only when one exists and the screen is off.
        if (SynoriaApplication.wakeLock != null && !SynoriaApplication.powerManager.isScreenOn()) {
            SynoriaApplication.wakeLock.acquire();
        }
        initData(true);
    }

    /**
     * Registers for EventBus events and three broadcasts. The dbChangeReceiver null check makes
     * the broadcast registration happen once per instance, even if onCreateView runs again.
     */
    private void initReceiver() {
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
        if (dbChangeReceiver != null) {
            return;
        }
        // This receiver is registered through the activity's registerReceiver; the two below go
        // through ChatUtils.registerInternalReceiver.
        realTimeLocUserIdReceiver = new RealTimeLocUserIdReceiver();
        IntentFilter realTimeLocUserIdFilter = new IntentFilter();
        realTimeLocUserIdFilter.addAction("real_time_loc_userid");
        getActivity().registerReceiver(realTimeLocUserIdReceiver, realTimeLocUserIdFilter);
        sendImageReceiver = new SendImageReceiver();
        IntentFilter singleChatSendImageFilter = new IntentFilter();
        singleChatSendImageFilter.addAction("single_chat_send_image");
        ChatUtils.registerInternalReceiver(getActivity(), sendImageReceiver, singleChatSendImageFilter);
        // Listens for call-center message changes and notification requests; dbChangeListener
        // handles both.
        dbChangeReceiver = new ChatDbChangeReceiver(dbChangeListener);
        IntentFilter filterIntent = new IntentFilter();
        filterIntent.addAction("db.chat.action.callcenter.msg");
        filterIntent.addAction("action.show.callcenter.chat.notification");
        ChatUtils.registerInternalReceiver(getActivity(), dbChangeReceiver, filterIntent);
    }

    /**
     * Prefers the room bean passed in the intent and otherwise looks it up for the session's room.
     * sessionBean must already have been set by onCreate.
     */
    private void getIntentData() {
        Intent intent = getActivity().getIntent();
        callCenterRoomBean = (CallCenterRoomBean) intent.getSerializableExtra("CallCenterRoomBean");
        if (callCenterRoomBean == null) {
            callCenterRoomBean = CallCenterLogic.getInstance().getSelfInCallcenterInfo(sessionBean.getRoomID());
        }
        roomId = sessionBean.getRoomID();
        mineId = SettingUtil.getInstance().getUserId();
        // A missing extra reads as false, so the keyboard is not opened automatically.
        softinput = intent.getBooleanExtra("softinput", false);
    }

    /**
     * Binds the views, builds the adapter and click wiring, and converts the dp sizing constants
     * to pixels before the layout listener from onCreateView first runs.
     */
    private void initView(View inflate) {
        llEdit = (LinearLayout) inflate.findViewById(R.id.ll_input);
        contentLayout = inflate.findViewById(R.id.content_layout);
        if (!sessionBean.getRoomName().contains("%-1*!")) {
            getActivity().getResources().getIdentifier(sessionBean.getRoomName(), "string", getActivity().getPackageName());
        }
        callcenterBean = CallCenterLogic.getInstance().getSelfInCallcenterInfo(sessionBean.getRoomID());
        if (callcenterBean != null && callcenterBean.getCallcenterRole() != 30
                && callcenterBean.getCallcenterRole() == 10) {
        }
        realTimeLocTopView = (RealTimeLocTopView) inflate.findViewById(R.id.real_time_loc_top_view);
        reply_view = (LinearLayout) inflate.findViewById(R.id.reply_view);
        reply_to = (TextView) inflate.findViewById(R.id.reply_to);
        reply_cancel = (ImageView) inflate.findViewById(R.id.reply_cancel);
        resize_layout = (ResizeLayout) inflate.findViewById(R.id.resize_layout);
        fl_content = (FrameLayout) inflate.findViewById(R.id.fl_content);
        img_back = (ImageView) inflate.findViewById(R.id.img_back);
        et_msg = (EditText) inflate.findViewById(R.id.et_msg);
        // Landscape caps the input at five lines; onConfigurationChanged later switches between 5
        // and 14.
        if (Tools.isLandscape(getActivity())) {
            et_msg.setMaxLines(5);
        }
        chatsendmoreview = (ChatSendMoreView) inflate.findViewById(R.id.chatsendmoreview);
        // Four columns in portrait; onConfigurationChanged uses eight in landscape.
        chatsendmoreview.initData(2);
        chatsendmoreview.setNumColumns(4);
        expressionview = (ChatExpressionView) inflate.findViewById(R.id.expressionview);
        // Both bottom panels report their layout passes to this fragment's onGlobalLayout.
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
        // When opened from navigation, the screen starts in voice mode with the text field and
        // expression button hidden.
        if (isFromNavi) {
            faceImg.setVisibility(View.GONE);
            et_msg.setVisibility(View.GONE);
            recordbutton.setVisibility(View.VISIBLE);
            img_voice_key.setImageResource(R.drawable.icon_chat_keyboard);
        }
        initListView(inflate);
        // On a first onCreateView, mList has not been loaded yet. initData later hands the loaded
        // history to the adapter with setData.
        mAdapter = new CallcenterChatAdapter(getActivity(), mList, isFromNavi, lv_chatlist);
        lv_chatlist.setAdapter(mAdapter);
        clickListener();
        clicklitener();
        // The keyboard toggle runs on the Timer thread after 500 ms. Focusing the EditText is
        // posted to the handler because views must be touched on the main thread. The timer
        // cancels itself after its one run.
        if (softinput) {
            final Timer timer = new Timer();
            timer.schedule(new TimerTask() {
                @Override
                public void run() {
                    ((InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE))
                            .toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
                    handler.sendEmptyMessage(HANDLER_EDITTEXT);
                    timer.cancel();
                }
            }, 500);
        }
        // Pixel sizes for the keyboard layout listener: the minimum input height for each
        // empty/reply combination, the reply banner height, the padding and the top-area height.
        minInputHeightEmptyNoReplay = Tools.dp2Px(getActivity(), 54f);
        minInputHeightNotEmptyNoReplay = Tools.dp2Px(getActivity(), 88f);
        minInputHeightEmptyReplay = Tools.dp2Px(getActivity(), 84f);
        minInputHeightNotEmptyReplay = Tools.dp2Px(getActivity(), 118f);
        replayHeight = Tools.dp2Px(getActivity(), 30f);
        paddingTop = Tools.dp2Px(getActivity(), 7f);
        topHeight = Tools.dp2Px(getActivity(), 74f);
    }

    /**
     * Stops any playing voice clip and stores the trimmed draft. Even an empty string is stored;
     * initData skips it when restoring.
     */
    @Override
    public void onPause() {
        super.onPause();
        ChatVoicePlayClickListener.stopCurrentPlayVoice();
        String draft = et_msg.getText().toString().trim();
        ChatDraftBean bean = new ChatDraftBean();
        bean.setDraft(draft);
        bean.setUserIdOrRoomId(mineId + roomId);
        // Inserts when no draft row exists, and updates only when the text differs, so an
        // unchanged draft causes no write.
        if (ChatDraftOperDb.getInstance().getDraft(mineId + roomId) == null) {
            ChatDraftOperDb.getInstance().saveDraft(bean);
        } else {
            ChatDraftBean chatDraftBean = ChatDraftOperDb.getInstance().getDraft(mineId + roomId);
            if (!chatDraftBean.getDraft().equals(draft)) {
                ChatDraftOperDb.getInstance().updateDraft(bean, mineId + roomId);
            }
        }
    }

    /**
     * Type 2 events share a place into this room. The shared current-state value, set to 7 when
     * place search opens, is reset to 0 for every event.
     */
    @Subscribe
    public void onEventMainThread(SharePoiEvent event) {
        if (event.type == 2) {
            sharePoi(event.content);
        }
        SynoriaApplication.currState = 0;
    }


    /**
     * Resets the picker limits, which the gallery entry raises to 13 and the background menu
     * lowers to 1, back to 4, 3 and 10. It then unregisters the receivers and saves the draft the
     * same way onPause does.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        Bimp.CAN_ADD_MAX_COUNT = 4;
        Bimp.MAX_VIDEO_COUNT = 3;
        Bimp.MAX_PHOTO_COUNT = 10;
        getActivity().unregisterReceiver(dbChangeReceiver);
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
        if (sendImageReceiver != null) {
            getActivity().unregisterReceiver(sendImageReceiver);
            sendImageReceiver = null;
        }
        if (realTimeLocUserIdReceiver != null) {
            getActivity().unregisterReceiver(realTimeLocUserIdReceiver);
            realTimeLocUserIdReceiver = null;
        }
        Bimp.CAN_ADD_MAX_COUNT = 4;
        Bimp.MAX_VIDEO_COUNT = 3;
        Bimp.MAX_PHOTO_COUNT = 10;
        String draft = et_msg.getText().toString().trim();
        ChatDraftBean bean = new ChatDraftBean();
        bean.setDraft(draft);
        bean.setUserIdOrRoomId(mineId + roomId);
        if (ChatDraftOperDb.getInstance().getDraft(mineId + roomId) == null) {
            ChatDraftOperDb.getInstance().saveDraft(bean);
        } else {
            ChatDraftBean chatDraftBean = ChatDraftOperDb.getInstance().getDraft(mineId + roomId);
            if (!chatDraftBean.getDraft().equals(draft)) {
                ChatDraftOperDb.getInstance().updateDraft(bean, mineId + roomId);
            }
        }
    }


    /**
     * Dispatches clicks from the input bar and the banners by view id.
     */
    @Override
    public void onClick(View v) {
        int i = v.getId();
        // Opens the management screen with the room's name, id and JID.
        if (i == com.login.R.id.img_manage_group) {
            intent = new Intent(getActivity(), CallCenterManageActivity.class);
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

        } else if (i == R.id.reply_cancel) {
            reply_view.setVisibility(View.GONE);
            reply_to.setText("");
            resetReplyData();

        } else if (i == R.id.btnSend) {
            String msg = et_msg.getText().toString();
            sendMsg(msg);
            et_msg.setText("");
            reply_view.setVisibility(View.GONE);
            reply_to.setText("");
            resetReplyData();

        } else if (i == R.id.img_exp) {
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
            // Opening the more panel also returns the bar to text mode and hides the record
            // button.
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
            // Voice mode needs RECORD_AUDIO. The callback runs at once when the permission is
            // already granted, and otherwise later from onRequestPermissionsResult.
            if (recordbutton.getVisibility() == View.GONE) {
                requestPermissionWithReason("", new PermissionCallback() {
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
                            // The keyboard icon follows the day/night helper.
                            if (DateUtils.isDayNight()) {
                                img_voice_key.setImageResource(R.drawable.icon_chat_keyboard);
                            } else {
                                img_voice_key.setImageResource(R.drawable.icon_chat_keyboard_night);
                            }
                        } else {
                            // The tip dialog appears only for denied permissions for which
                            // shouldShowRequestPermissionRationale returned false.
                            if (deniedAndNotAskedList != null && deniedAndNotAskedList.size() > 0) {
                                PermissionDialogUtil.MicrophonePermissionTipDialog(getActivity());
                            }
                        }
                    }
                }, Manifest.permission.RECORD_AUDIO);
            } else {
                // Back to text mode. A non-empty draft shows the send button in a vertical layout;
                // an empty one shows the more and voice buttons in a row, the same rules the
                // TextWatcher applies.
                if (et_msg.getVisibility() == View.GONE) {
                    et_msg.setVisibility(View.VISIBLE);
                    recordbutton.setVisibility(View.GONE);
                    faceImg.setVisibility(View.VISIBLE);
                    img_voice_key.setImageResource(R.drawable.icon_chat_voice_night);
                    String body = et_msg.getText().toString();
                    if (!TextUtils.isEmpty(body)) {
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
            }
        } else if (i == R.id.call) {
            // Shows the call dialog; its click listener does nothing.
            ChatCallDialog chatCallDialog = new ChatCallDialog(getActivity());
            chatCallDialog.show();
            chatCallDialog.setOnDialogClickListener(new ChatCallDialog.OnDialogClickListener() {
                @Override
                public void onClick(int id) {
                }
            });
        }
    }

    /**
     * Two switches run for any result that is not cancelled. The first handles background images
     * and the second everything else, so a code handled by one falls to default in the other.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode != Activity.RESULT_CANCELED) {
            switch (requestCode) {
                // The picker returns its choice through the shared Bimp.tempSelectBitmap list, and
                // only the first item is used. The list is cleared and the limit reset afterwards,
                // so later pickers start empty.
                case EDIT_BACKGROUND:
                    //获取到图片就设置背景
                    if (Bimp.tempSelectBitmap.size() > 0) {
                        File background_file = setBackground(Bimp.tempSelectBitmap.get(0).getSourcePath());
                        if (background_file.exists()) {
                            Bitmap background_bit = BitmapFactory.decodeFile(background_file.getAbsolutePath());
                            Drawable drawable = new BitmapDrawable(background_bit);
                            img_back.setImageDrawable(drawable);
                            backPath = background_file.getAbsolutePath();
                        }
                    }
                    Bimp.CAN_ADD_MAX_COUNT = 4;
                    Bimp.tempSelectBitmap.clear();
                    break;
                // An empty selection only resets the limit.
                case EDIT_ALL_BACKGROUND:
                    if (Bimp.tempSelectBitmap.size() == 0) {
                        Bimp.CAN_ADD_MAX_COUNT = 4;
                        break;
                    }
                    File all_back_file = setAllBackground(Bimp.tempSelectBitmap.get(0).getSourcePath());
                    if (all_back_file.exists()) {
                        Bitmap all_background_bit = BitmapFactory.decodeFile(all_back_file.getAbsolutePath());
                        Drawable drawable = new BitmapDrawable(all_background_bit);
                        img_back.setImageDrawable(drawable);
                        backPath = all_back_file.getAbsolutePath();
                    }

                    Bimp.CAN_ADD_MAX_COUNT = 4;
                    Bimp.tempSelectBitmap.clear();
                    //全局设置背景是因此要把私聊所有数据库记录全部清空
                    SynoriaApplication.backMap.clear();
                    // A global background replaces every per-room choice, so both the in-memory
                    // map and the stored rows are cleared. initBackground then falls back to the
                    // global file.
                    ChatBackgroundOperDb.getInstance().deleteAllBackground();
                    break;
                default:
                    break;


            }
        }
        if (resultCode != Activity.RESULT_CANCELED) {
            switch (requestCode) {
                // A "bFinish" extra of true closes the host activity.
                case MANAGE_CODE:
                    if (data != null) {
                        boolean isDeleteGroup = data.getBooleanExtra("bFinish", false);
                        if (isDeleteGroup)
                            getActivity().finish();
                    }
                    break;
                // The gallery entry uses this request code, and resultCode picks the outcome.
                // REAL_TIME_LOC_HANDLER starts sharing unless a shared timer is already running.
                // RESULT_PREVIEW_BACK only clears the reply. Any other code sends the selected
                // items.
                case REAL_TIME_LOC_HANDLER:

                    if (resultCode == REAL_TIME_LOC_HANDLER) {
                        if (SynoriaApplication.timer == null) {
                            sendRealTimeLocation("real_time_location_start");
                        } else {
                            Tools.showToast(com.login.R.string.sChatStopCurrentShare);
                        }

                    } else {
                        if (resultCode == RESULT_PREVIEW_BACK) {
                            reply_view.setVisibility(View.GONE);
                            reply_to.setText("");
                            resetReplyData();

                        } else {
                            // The shared selection is sent and then cleared. The reply state
                            // applies to these items and is reset afterwards.
                            List<ImageItem> list = Bimp.tempSelectBitmap;
                            sendImgOrVideo(list);
                            Bimp.tempSelectBitmap.clear();
                            reply_view.setVisibility(View.GONE);
                            reply_to.setText("");
                            resetReplyData();
                        }

                    }
                    break;
                case VIDIO_REQUEST_CODE:
                    //获取视频缩略图
                    String path = data.getStringExtra("path");
                    long playTime = data.getLongExtra("duration", 0);
                    String fileType = FileUtil.getFileType(path);
                    // Makes a 480 by 800 mini-kind thumbnail and saves it under a
                    // millisecond-based name. An IOException is only printed.
                    Bitmap bitmap = FileUtil.getVideoThumbnail(path, 480, 800, MediaStore.Images.Thumbnails.MINI_KIND);

                    try {
                        String imgPath = FileUtil.saveMyBitmap("" + System.currentTimeMillis(), bitmap, getActivity());
                        String fileType1 = FileUtil.getFileType(imgPath);

                        reply_view.setVisibility(View.GONE);
                        reply_to.setText("");
                        resetReplyData();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                    break;
                // Result code 300 means the camera has put its items in the shared selection.
                case REQUEST_CODE_CAMERA:
                    if (resultCode == 300) {
                        sendImgOrVideo(Bimp.tempSelectBitmap);
                        Bimp.tempSelectBitmap.clear();
                    }
                    break;
                // Converts the returned content Uri to a file path before sending.
                case REQUEST_CODE_FILE:

                    String filePath = UriUtils.getImageAbsolutePath(getActivity(), data.getData());
                    sendFile(filePath);
                    break;
                // The chosen contact is serialized to JSON and sent through the share path.
                case REQUEST_CODE_CONTACT:
                    ContactBean bean = (ContactBean) data.getSerializableExtra("contact");
                    String json = ToJsonUtils.getShareBoobuzJson(bean);
                    shareBoobuzMsg(json);
                    break;
                // Sends the returned filter string as a list message.
                case REQUEST_HOTEL_FILTER:
                    String hotelFilter = data.getStringExtra("hotelfilter");
                    sendHotelListMsg(hotelFilter);
                    break;

                default:
                    break;
            }
        }
    }

    /**
     * Landscape gives 5 input lines and 8 panel columns; portrait gives 14 lines and 4 columns.
     * The share dialog, and the background dialog if one exists, are rebuilt for the new
     * orientation.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {

        if (Tools.isLandscape(getActivity())) {
            et_msg.setMaxLines(5);
            chatsendmoreview.setNumColumns(8);
        } else {
            chatsendmoreview.setNumColumns(4);
            et_msg.setMaxLines(14);
        }
        expressionview.onConfigurationChangedView(Configuration.ORIENTATION_LANDSCAPE == newConfig.orientation);
        initdialog();
        if (dialog != null)
            dialog.initdialog(getActivity(), Gravity.BOTTOM, 0, 0, 0, 0);
        super.onConfigurationChanged(newConfig);
    }

    /**
     * Receives layout passes of the two bottom panels. The keyboard sizing lives in the listener
     * built in onCreateView.
     */
    @Override
    public void onGlobalLayout() {
    }

    /**
     * Shows the reply banner and grows both the input bar and the footer spacer by replayHeight.
     * The visibility check keeps a second call from adding the height twice.
     */
    public void setReplay(){
        if (reply_view.getVisibility() != View.VISIBLE) {
            reply_view.setVisibility(View.VISIBLE);
            ViewGroup.LayoutParams lp = llEdit.getLayoutParams();
            lp.height += replayHeight;
            llEdit.setLayoutParams(lp);
            setHeight(getHeight() + replayHeight);
        }
    }


    /**
     * Wires the input-bar buttons, the panels, the text field, the record button, the more-panel
     * actions, the resize callback and the location banner.
     */
    private void clicklitener() {
        realTimeLocTopView.setOnClickListener(this);
        reply_cancel.setOnClickListener(this);
        btnSend.setOnClickListener(this);
        faceImg.setOnClickListener(this);
        img_more.setOnClickListener(this);
        img_voice_key.setOnClickListener(this);


        expressionview.setExpItemClickListener(new ChatExpressionView.ExpItemClickListener() {
            @Override
            public void expItemClick(final int id, final String exp) {
                // An id of 0 with "delete" is the panel's backspace key.
                if (id == 0 && exp.equals("delete")) {
                    int selectionStart = et_msg.getSelectionStart();// 获取光标所在位置
                    // Does nothing when the cursor is at the start or the field is empty.
                    if (selectionStart > 0) {
                        String body = et_msg.getText().toString();
                        if (!TextUtils.isEmpty(body)) {
                            String tempStr = body.substring(0, selectionStart);
                            int len = tempStr.length();
                            char codePoint = tempStr.charAt(len - 1);
                            // Backspace removes two chars when the helper returns false for the
                            // char before the cursor, and one char when it returns true.
                            if (!NewExpressionUtil.isEmojiCharacter(codePoint)) { // 粗略判断
                                et_msg.getEditableText().delete(len - 2, selectionStart);
                            } else {
                                et_msg.getEditableText().delete(tempStr.length() - 1, selectionStart);
                            }
                        }
                    }
                } else {

                    // Image expressions are decoded on a worker thread and scaled by 0.58, so a
                    // 100 px bitmap becomes 58 px. The result is wrapped in an ImageSpan that
                    // covers the expression text, so the field keeps the text but shows the
                    // picture.
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            Bitmap bitmap = BitmapFactory.decodeResource(getResources(), id);

                            Matrix m = new Matrix();
                            float dimen = 0.58f;
                            m.postScale(dimen, dimen);//长和宽放大缩小的比例
                            bitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), m, true);
                            ImageSpan imageSpan = new ImageSpan(getActivity(), bitmap);
                            SpannableString spannableString = new SpannableString(exp);
                            spannableString.setSpan(imageSpan, 0, exp.length(),
                                    Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                            // The span is built off the main thread, so the insertion at the
                            // cursor is posted to the handler.
                            handler.sendMessage(handler.obtainMessage(HANDLER_EDIT, spannableString));
                        }
                    }).start();
                }
            }
        });
        // Plain emoji are inserted as text at the cursor. Backspace follows the same two-or-one
        // rule as the image panel.
        expressionview.setEmojiItemClickListener(new ChatExpressionView.EmojiItemClickListener() {
            @Override
            public void emojiItemClick(String exp) {

                if (exp.equals("delete")) {
                    int selectionStart = et_msg.getSelectionStart();// 获取光标所在位置
                    if (selectionStart > 0) {
                        String body = et_msg.getText().toString();
                        if (!TextUtils.isEmpty(body)) {
                            String tempStr = body.substring(0, selectionStart);
                            int len = tempStr.length();
                            char codePoint = tempStr.charAt(len - 1);
                            if (!NewExpressionUtil.isEmojiCharacter(codePoint)) { // 粗略判断
                                et_msg.getEditableText().delete(len - 2, selectionStart);
                            } else {
                                et_msg.getEditableText().delete(tempStr.length() - 1, selectionStart);
                            }

                        }

                    }

                } else {
                    et_msg.getText().insert(et_msg.getSelectionStart(), exp);
                }

            }
        });

        // Empty text shows the more and voice buttons side by side. Any text shows the send button
        // in a vertical layout, unless voice mode is active.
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
        // Touching the field closes both panels. Returning false lets the EditText still handle
        // the event for focus and cursor placement.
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
                    case MotionEvent.ACTION_DOWN:
                        downY = event.getY();
                        break;

                    case MotionEvent.ACTION_MOVE:
                        // 手指下滑超过5dp时收起键盘
                        float moveY = event.getY();
                        float disY = moveY - downY;
                        // A downward drag of more than 5 dp from the touch-down point hides the
                        // keyboard; upward drags do nothing.
                        if (disY > Tools.dp2Px(getActivity(), 5f)) {
                            Tools.hideKeyBoard(et_msg, getActivity());
                        }
                        break;
                    default:
                        break;
                }
                return false;
            }
        });
        // A null path means nothing was recorded. The reply state is cleared either way.
        recordbutton.setOnFinishedRecordListener(new RecordButton.OnFinishedRecordListener() {
            @Override
            public void onFinishedRecord(String audioPath, long time) {
                if (audioPath != null) {
                    sendVoice(audioPath, time);
                }
                reply_view.setVisibility(View.GONE);
                reply_to.setText("");
                resetReplyData();
            }
        });
        // GIF items are sent as a text body through sendMsg.
        expressionview.setGifItemClickListener(new ChatExpressionView.GifItemClickListener() {
            @Override
            public void gifItemClick(String msg) {
                sendMsg(msg);
                reply_view.setVisibility(View.GONE);
                reply_to.setText("");
                resetReplyData();

            }
        });
        // Panel items are identified by their label's string resource id. Each branch closes the
        // panels, except the place entry when a navigation activity exists.
        chatsendmoreview.setOnClickMoreFuctionItemListener(new ChatSendMoreView.OnClickMoreFuctionItemListener() {
            @Override
            public void onClickMoreFuctionItemListener(int position) {

                if (position == com.login.R.string.sList) {
                    intent = new Intent(getActivity(), HotelFilterMsgActivity.class);
                    startActivityForResult(intent, REQUEST_HOTEL_FILTER);
                    hideMoreView();

                } else if (position == com.login.R.string.sApp) {
                    sendShareAppMsg("Boobuz_Map");
                    hideMoreView();

                } else if (position == com.login.R.string.sContact) {
                    intent = new Intent(getActivity(), CreateGroupActivity.class);
                    intent.putExtra("bShareBoobuz", true);
                    startActivityForResult(intent, REQUEST_CODE_CONTACT);
                    hideMoreView();

                } else if (position == com.login.R.string.sFromGallery) {
                    // The gallery allows 13 items, 3 videos and 10 photos; onActivityResult and
                    // onDestroy restore the lower limits. Its result comes back under
                    // REAL_TIME_LOC_HANDLER.
                    intent = new Intent(getActivity(), LocalImageListActivity.class);
                    Bimp.CAN_ADD_MAX_COUNT = 13;
                    Bimp.MAX_VIDEO_COUNT = 3;
                    Bimp.MAX_PHOTO_COUNT = 10;
                    intent.putExtra("sendType", "chat");
                    intent.putExtra("type", 4);
                    startActivityForResult(intent, REAL_TIME_LOC_HANDLER);
                    hideMoreView();

                } else if (position == com.login.R.string.sChatSendCamera) {
                    // The camera needs CAMERA, and then RECORD_AUDIO is requested from inside the
                    // first callback. Both requests share request code 1 and the single mCallback,
                    // so the second request is made only after the first has answered.
                    requestPermissionWithReason("", new PermissionCallback() {
                        @Override
                        public void onPermissionResult(boolean result, List<String> deniedList, List<String> deniedAndNotAskedList, int permissionCode) {
                            if (result) {
                                requestPermissionWithReason("", new PermissionCallback() {
                                    @Override
                                    public void onPermissionResult(boolean result, List<String> deniedList, List<String> deniedAndNotAskedList, int permissionCode) {
                                        if (result) {
                                            intent = new Intent(getActivity(), CameraActivity.class);
                                            intent.putExtra("sendType", "chat");
                                            startActivityForResult(intent, REQUEST_CODE_CAMERA);
                                        } else {
                                            if (deniedList != null && deniedList.size() > 0) {
                                                PermissionDialogUtil.MicrophonePermissionTipDialog(getActivity());
                                            }
                                        }
                                    }
                                }, Manifest.permission.RECORD_AUDIO);
                            } else {
                                if (deniedList != null && deniedList.size() > 0) {
                                    PermissionDialogUtil.CameraPermissionTipDialog(getActivity());
                                }
                            }
                        }
                    }, Manifest.permission.CAMERA);
                    hideMoreView();

                } else if (position == com.login.R.string.sChatVoiceCall) {
                    // Voice calls, video calls and location sharing only show a not-supported
                    // toast here.
                    Tools.showToast(com.login.R.string.sFunctionNotSupportByCallcenter);
                    hideMoreView();

                } else if (position == com.login.R.string.sChatVideoCall) {
                    Tools.showToast(com.login.R.string.sFunctionNotSupportByCallcenter);
                    hideMoreView();

                } else if (position == com.login.R.string.sShareLocation) {
                    Tools.showToast(com.login.R.string.sFunctionNotSupportByCallcenter);
                    hideMoreView();

                } else if (position == com.login.R.string.sPlace) {
                    // Place search is blocked while a navigation activity exists. Otherwise chat
                    // type 2 and state 7 are stored in shared state for the search screen, and
                    // onEventMainThread later resets the state.
                    if (!ActivityUtils.isExitNavActivity()) {
                        SynoriaApplication.chatType = 2;
                        SynoriaApplication.currState = 7;
                        intent = new Intent(getActivity(), SearchActivity.class);
                        intent.putExtra("isShowMapSelectedBtn", true);
                        startActivity(intent);
                        hideMoreView();
                    } else {
                        Toast.makeText(getActivity(), com.login.R.string.sNaviUnableFunctionTip, Toast.LENGTH_SHORT).show();
                    }
                } else if (position == com.login.R.string.sFile) {
                    // Accepts any openable file type; the result arrives under REQUEST_CODE_FILE.
                    intent = new Intent(Intent.ACTION_GET_CONTENT);
                    intent.setType("*/*");
                    intent.addCategory(Intent.CATEGORY_OPENABLE);
                    startActivityForResult(intent, REQUEST_CODE_FILE);
                    hideMoreView();
                }
            }
        });
        resize_layout.setOnResizeListener(new ResizeLayout.OnResizeListener() {

            @Override
            public void OnResize(int w, int h, int oldw, int oldh) {
                int change = BIGGER;
                // A drop of more than 400 px counts as SMALLER: 1800 to 1100 is SMALLER, while
                // 1800 to 1500 (300 px) and any growth are BIGGER.
                if (h < oldh && Math.abs(h - oldh) > 400) {
                    change = SMALLER;
                }

                // Posted to mHandler, which also caps the text field's maximum height at the new
                // height h.
                Message msg = new Message();
                msg.what = MSG_RESIZE;
                msg.arg1 = change;
                msg.arg2 = h;
                mHandler.sendMessage(msg);

            }
        });
        // Stopping from the banner ends the share through the chat type that started it. It then
        // cancels the shared point timer, clears the user list and zeroes the location id. It
        // leaves navigation share mode when the navigation system is set up.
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
                    if (SynoriaApplication.getInstance().userIds != null)
                        SynoriaApplication.getInstance().userIds.clear();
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
                    if (SynoriaApplication.getInstance().userIds != null)
                        SynoriaApplication.getInstance().userIds.clear();
                    SynoriaApplication.realTimeLocId = 0;
                    if (Constant.bInitNavSystem) {
                        PositionLogic.exitChatShareLocation();
                    }

                }
            }
        });

    }


    /**
     * Stores the callback and permissions, then either answers at once with true or requests only
     * the missing permissions under mPermissionCode. The answer then arrives in
     * onRequestPermissionsResult. The denied list is cleared first because hasPermissions appends
     * to it.
     */
    @TargetApi(Build.VERSION_CODES.M)
    public void requestPermissionWithReason(String reason, PermissionCallback callback, String... perms) {
        this.mDeniedPermissionList.clear();
        this.mPermissions = perms;
        this.mReason = reason;
        this.mCallback = callback;
        if (hasPermissions(perms)) {
            callback.onPermissionResult(true, null, null, mPermissionCode);
        } else {
            String[] permissions = mDeniedPermissionList.toArray(new String[mDeniedPermissionList.size()]);
            requestPermissions(permissions, mPermissionCode);
        }
    }

    /**
     * Below Android 6.0 there are no runtime grants, so the check passes and the denied list stays
     * empty.
     */
    public boolean hasPermissions(String... perms) {
        // Android 6.0+
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            return true;
        }

        // Checks every permission instead of stopping at the first miss, so the denied list holds
        // all the missing ones.
        boolean allHasPermission = true;
        for (String perm : perms) {
            boolean isGranted = PermissionChecker.checkSelfPermission(getActivity(), perm)
                    == PermissionChecker.PERMISSION_GRANTED;
            if (!isGranted) {
                allHasPermission = false;
                mDeniedPermissionList.add(perm);
            }
        }
        return allHasPermission;
    }


    /**
     * Only request code 1 is handled. A denied permission whose rationale should not be shown also
     * goes into deniedAndNotAskedList. An empty grantResults array, as when the request is
     * interrupted, reports false with empty lists.
     */
    @Override
    @TargetApi(Build.VERSION_CODES.M)
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        switch (requestCode) {
            case 1:
                List<String> deniedList = new ArrayList<>();
                List<String> deniedAndNotAskedList = new ArrayList<>();
                for (int i = 0; i < grantResults.length; i++) {
                    if (grantResults[i] == PackageManager.PERMISSION_DENIED) {
                        deniedList.add(permissions[i]);
                        if (!shouldShowRequestPermissionRationale(permissions[i])) {
                            deniedAndNotAskedList.add(permissions[i]);
                        }
                    }
                }
                if (grantResults.length > 0 && deniedList.size() == 0) {
                    mCallback.onPermissionResult(true, null, null, mPermissionCode);
                } else {
                    mCallback.onPermissionResult(false, deniedList, deniedAndNotAskedList, mPermissionCode);
                }
                break;
        }
    }


    /**
     * Ends an ongoing fling through the reflected endFling. If the lookup failed or the call
     * throws, the list keeps its scroll and nothing else happens.
     */
    public void stop(ChatPullToRefreshListView list) {
        if (mFlingEndMethod != null)
        {
            try
            {
                mFlingEndMethod.invoke(mFlingEndField.get(list.getRefreshableView()));
            } catch (Exception e)
            {
                // do nothing
            }
        }
    }

    /**
     * The footer TextView acts as a spacer under the last message. Its height follows the input
     * bar, so the newest row is not covered.
     */
    public void setHeight(int height) {

        ViewGroup.LayoutParams lp = text.getLayoutParams();
        lp.height = height;
        text.setLayoutParams(lp);
    }

    /**
     * Returns the measured height, which is 0 before the first layout, so callers comparing
     * against it call setHeight on that first pass.
     */
    public int getHeight() {
        return text.getHeight();
    }


    /**
     * Cancels and drops the timer field; clearTimer delegates here.
     */
    public void clearTimer2() {
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
    }

    public void setHideMoreClickListener(CallcenterChatFragment.MultiHideMoreClickListener multiHideMoreClickListener) {
        this.multiHideMoreClickListener = multiHideMoreClickListener;
    }

    private Intent intent;

    /**
     * Copies the room JID, peer user id, name and id from the session bean. upDateUnReadCount uses
     * toUserId when it marks messages read.
     */
    private void getArgumentsData() {
        roomJid = sessionBean.getRoomJid();
        toUserId = sessionBean.getToUserId();
        roomName = sessionBean.getRoomName();
        roomID = sessionBean.getRoomID();
        mineId = SettingUtil.getInstance().getUserId();

    }

    /**
     * Clears the reply target, so the next message goes to the whole room. Called after each send
     * and when the reply banner is cancelled.
     */
    public void resetReplyData() {
        replyNickName_ = "";
        replyUserId_ = 0;
        isReplyMsg_ = false;
        byReplyId_ = 0;
    }

    /**
     * Only pull-down is enabled, and it loads older history. A footer is added whose TextView
     * becomes the spacer used by setHeight.
     */
    private void initListView(View view) {
        lv_chatlist = (ChatPullToRefreshListView) view.findViewById(R.id.lv_chatlist);
        // 设置下拉
        lv_chatlist.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
        lv_chatlist.setOnRefreshListener(this);
        // 设置松开刷新
        ILoadingLayout start = lv_chatlist.getLoadingLayoutProxy(true, false);
        start.setPullLabel(getActivity().getString(com.login.R.string.pull_to_refresh_pull));
        start.setReleaseLabel(getActivity().getString(com.login.R.string.pull_to_refresh_release));
        start.setRefreshingLabel(getActivity().getString(com.login.R.string.pull_to_refresh_refreshing));
        lv_chatlist.getLoadingLayoutProxy(false, true).setPullLabel(getContext().getString(com.login
                .R.string.sPushToRefresh));
        lv_chatlist.getLoadingLayoutProxy(false, true).setRefreshingLabel(getString(com.login.R.string.loading));
        // The inner ListView receives the footer, selection and fling calls.
        refreshableView = lv_chatlist.getRefreshableView();
        View view1 = LayoutInflater.from(getActivity()).inflate(R.layout.chat_list_footer_view, null);
        refreshableView.addFooterView(view1);
        text = (TextView) view1.findViewById(com.login.R.id.text);
    }


    /**
     * Posted, so the selection happens after pending layout. getCount includes the footer, so the
     * last index selects the spacer below the newest message.
     */
    public void scrollMyListViewToBottom() {
        lv_chatlist.post(new Runnable() {
            @Override
            public void run() {
                // Select the last row so it will scroll into view...
                refreshableView.setSelection(refreshableView.getCount() - 1);
            }
        });
    }

    /**
     * Ends any fling first; otherwise the running scroll could carry the list away from the
     * selected bottom row.
     */
    public void selectListViewBottom() {
        stop(lv_chatlist);

        scrollMyListViewToBottom();
    }

    /**
     * The reply callback stores the target that every send reads. Item clicks and touch scrolls
     * call the scroll callback, which initData sets to hideMoreView.
     */
    private void clickListener() {
        mAdapter.setReplyClickListener(new CallcenterChatAdapter.ReplyClickListener() {
            @Override
            public void reply(boolean isReplyMsg, long replyUserId, String replyNickName, int byReplyId) {
                isReplyMsg_ = isReplyMsg;
                replyUserId_ = replyUserId;
                replyNickName_ = replyNickName;
                byReplyId_ = byReplyId;
            }
        });
        // Accepting a location share confirms it and adds the current user to the shared user list
        // once. It then opens the map, unless the screen was opened from navigation.
        mAdapter.setRealTimeLocationCallback(new CallcenterChatAdapter.RealTimeLocationCallback() {
            @Override
            public void realtime(CallCenterChatMsgBean bean) {
                confirmRealTimeLocation(bean);
                if (!SynoriaApplication.getInstance().userIds.contains(SettingUtil.getInstance().getUserId()))
                    SynoriaApplication.getInstance().userIds.add(SettingUtil.getInstance().getUserId());
                go2Map();
            }
        });
        lv_chatlist.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                listViewScrollCallBack.scrollBack();
            }
        });

        // A long press posts EDIT_DIALOG to mHandler2, which opens the background menu.
        lv_chatlist.setOnCustomLongClickListener(new ChatPullToRefreshListView.CustomLongClickListener() {
            @Override
            public void onLongClickListener() {
                mHandler2.sendEmptyMessage(EDIT_DIALOG);
            }
        });

        lv_chatlist.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                // 用户滑动时候
                if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL) {
                    listViewScrollCallBack.scrollBack();
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // isScroll turns true as soon as the last row is out of view; the send paths and
                // clearChatList set it back to false.
                if (firstVisibleItem + visibleItemCount != totalItemCount) {
                    isScroll = true;
                }
                // A list with zero height, not yet laid out, gets a posted scroll to the bottom.
                if (lv_chatlist.getHeight() == 0)
                    scrollMyListViewToBottom();
                // At the top of the list, the top edge of the last visible child is recorded in
                // firstTop.
                if (firstVisibleItem == 0) {
                    View v = view.getChildAt(firstVisibleItem + visibleItemCount - 1);
                    firstTop = v.getTop();
                }
            }
        });
    }

    /**
     * Reopens the map activity in real-time mode with CLEAR_TOP. Skipped entirely when the screen
     * was opened from navigation.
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
     * Handles the background menu. The two set options open a single-image picker under
     * EDIT_BACKGROUND or EDIT_ALL_BACKGROUND; the delete options remove files and clear the image
     * on the main thread.
     */
    private void showDialog(final DialogUtil dialog, final int[] ids) {
        dialog.showDialog(ids, new DialogUtil.DialogCallback() {
            @Override
            public void onClickBack(int id) {
                if (id == R.id.set_tv) {
                    Intent intent = new Intent(getActivity(), LocalImageListActivity.class);
                    intent.putExtra("type", 1);
                    Bimp.CAN_ADD_MAX_COUNT = 1;
                    startActivityForResult(intent, EDIT_BACKGROUND);
                    dialog.dismiss();
                } else if (id == R.id.set_all) {
                    Intent all_back_intent = new Intent(getActivity(), LocalImageListActivity.class);
                    all_back_intent.putExtra("type", 1);
                    Bimp.CAN_ADD_MAX_COUNT = 1;
                    startActivityForResult(all_back_intent, EDIT_ALL_BACKGROUND);
                    dialog.dismiss();
                } else if (id == R.id.delete_ll) {
                    // The single-room option never deletes the global file. It stores a "delete"
                    // marker in the in-memory map under the room key, which initBackground
                    // honours.
                    if (!backPath.contains("chat_all_background"))
                        Tools.deleteFile(backPath);
                    SynoriaApplication.backMap.put(mineId + roomID, "delete");
                    backPath = "";
                    mHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            img_back.setImageDrawable(null);
                        }
                    });
                    dialog.dismiss();
                } else if (id == R.id.delete_all) {
                    // Removes every file in the background folder, the global one included, and
                    // empties the map.
                    FileUtil.deleteAllFiles(new File(backgroundpath));
                    SynoriaApplication.backMap.clear();
                    mHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            img_back.setImageDrawable(null);
                        }
                    });
                    dialog.dismiss();
                } else if (id == R.id.cancel_tv) {
                    dialog.dismiss();
                }
            }
        });
    }

    /**
     * Does nothing while the adapter's message dialog or an earlier background dialog is showing.
     */
    private void editBackground() {
        if (mAdapter.getChatMsgDialog()!=null && mAdapter.getChatMsgDialog().isShowing() || dialog != null && dialog.isShowing())
            return;
        final int[] findViewById = new int[]{R.id.set_tv, R.id.set_all, R.id.delete_ll, R.id.delete_all,
                R.id.cancel_tv};
        dialog = new DialogUtil(getActivity(), R.layout.editbackground_dialog, findViewById, Gravity.BOTTOM, 0, 0, 0,
                0);
        // ids offers delete_ll when the current background is a file, delete_all when the folder
        // holds any file, and both when both hold. The array is handed to showDialog.
        int[] ids = new int[0];
        if (Tools.isFile(backPath))
            ids = new int[]{R.id.delete_ll};
        if (background_file.isDirectory() && background_file.listFiles().length > 0) {
            ids = new int[]{R.id.delete_all};
            if (Tools.isFile(backPath))
                ids = new int[]{R.id.delete_ll, R.id.delete_all};
        }
        showDialog(dialog, ids);
    }


    /**
     * Compresses the picked image into the room's file, named by the summed key (key 42 gives
     * 42.jpeg), and records that path in the in-memory map only.
     */
    private File setBackground(String path) {
        long id = mineId + roomID;
        File file = new File(backgroundpath, id + ".jpeg");
        BitmapUtils.generateMiddleBmp(path, file.getAbsolutePath(), 1024, 70);
        //添加到全局的map里面，好读取存在哪一张
        SynoriaApplication.backMap.put(id, file.getAbsolutePath());
        return file;
    }

    /**
     * The folder is emptied first, so all per-room images are gone before the global file is
     * written.
     */
    private File setAllBackground(String path) {
        //设置时先删除再添加
        FileUtil.deleteAllFiles(new File(backgroundpath));
        // The fixed name is the one initBackground falls back to and the one the single-room
        // delete spares.
        File file = new File(backgroundpath, "chat_all_background.jpeg");
        BitmapUtils.generateMiddleBmp(path, file.getAbsolutePath(), 1024, 70);
        return file;
    }

    /**
     * Loads history here only if nothing has loaded yet and the fragment is marked visible to the
     * user.
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        if (!isLoaded && getUserVisibleHint()) {
            initData(true);
        }
    }

    private String delete_all_back = "delete_all_back";
    /**
     * Posted by the list's long-press listener to mHandler2.
     */
    public final int EDIT_DIALOG = 2;
    private final int CAMERA_REQUEST_CODE = 303;
    private final int VIDIO_REQUEST_CODE = 304;
    private final int KITKAT_LESS = 301;
    private final int MANAGE_CODE = 201;

    //获取到已经设置的背景图片地址
    public void initBackground() {
        // Same resolution as initBackground(long), keyed by mineId + roomID, but it only sets
        // backPath and does not decode. editBackground and the delete option read the result.
        String deleteBackPath = SynoriaApplication.backMap.get(mineId + roomID);
        backPath = SynoriaApplication.backMap.get(mineId + roomID);
        ////没有自定义就设置全局图片
        if (!Tools.isFile(backPath) && Tools.isFile(all_back_file))
            backPath = all_back_file.getAbsolutePath();
        if (deleteBackPath != null && deleteBackPath.equals("delete"))
            backPath = deleteBackPath;
    }

    /**
     * Replaces the room bean that every send and load reads.
     */
    public void setCurrCallcenterRoomInfo(CallCenterRoomBean roomBean) {
        this.callcenterBean = roomBean;
    }

    private CallCenterRoomBean callcenterBean;

    public void clearTimer() {
        clearTimer2();
    }

    /**
     * Cancels this room's notification, whose id is the hash code of the room JID, and marks
     * messages read. It then loads, in the background, the newest 20 messages before the current
     * time.
     */
    public void initData(final boolean isSetSelected) {
        //取消此群组的通知栏通知
        if (callcenterBean != null) {
            Tools.cancelNotification(this.callcenterBean.getCallcenterJID().hashCode(), SynoriaApplication.getInstance
                    ());
        }
        // onActivityCreated reads this flag and loads only while it is still false.
        isLoaded = true;
        // 将未读改为已读
        upDateUnReadCount();
        new AsyncTask<String, Void, List<CallCenterChatMsgBean>>() {

            @Override
            protected List<CallCenterChatMsgBean> doInBackground(String... params) {
                //获取此callcenter信息
                if (callcenterBean == null)
                    callcenterBean = CallCenterLogic.getInstance().getSelfInCallcenterInfo(roomID);
                if (callcenterBean == null) {
                    return null;
                }
                // Role 50 reads records through getLocalCallcenterRecords; any other role uses
                // getCallcenterRecords.
                int role = callcenterBean.getCallcenterRole();
                if (role == 50) {
                    mList = HistoryRecordLogic.getInstance().getLocalCallcenterRecords(0, roomJid, 20, DateUtils
                            .getCurrTime());
                } else {
                    mList = HistoryRecordLogic.getInstance().getCallcenterRecords(0, roomJid, 20, DateUtils
                            .getCurrTime());
                }
                return mList;
            }

            // mList goes to the adapter even when the load returned null; in that case the adapter
            // gets whatever mList already held. With isSetSelected, the newest message is
            // selected.
            @Override
            protected void onPostExecute(List<CallCenterChatMsgBean> result) {
                super.onPostExecute(result);
                mAdapter.setData(mList);
                if (isSetSelected && mList != null && mList.size() > 0) {
                    lv_chatlist.setSelection(mList.size() - 1);
                }
            }
        }.execute("hkjshk");
    }

    /**
     * Messages for other rooms are ignored.
     */
    public void updateMsg(CallCenterChatMsgBean bean) {
        if (bean.getRoomID() == roomID) {
            mAdapter.updateMsg(bean);
        }
    }

    /**
     * mList is ordered oldest first. A message strictly between the oldest and newest dates is
     * added and the list re-sorted by date, and one newer than the newest is appended through the
     * adapter. An older one, or one whose date equals either end, changes nothing. With dates 100
     * to 500, 300 is sorted in, 600 is appended, and 50 or 500 are dropped.
     */
    public void insertMsg(CallCenterChatMsgBean bean) {
        if (bean.getRoomID() == roomID) {
            // 判断消息插入的位置是否合理
            if (mList != null && mList.size() > 0) {
                // list中原来消息第一个消息
                CallCenterChatMsgBean lastMsgBean = mList.get(0);
                // Despite the names, firstMsgBean is the newest entry and lastMsgBean the oldest.
                CallCenterChatMsgBean firstMsgBean = mList.get(mList.size() - 1);
                long time = bean.getDate();
                if (time < firstMsgBean.getDate() && time > lastMsgBean.getDate()) {
                    mList.add(bean);
                    Collections.sort(mList, new Comparator<CallCenterChatMsgBean>() {
                        @Override
                        public int compare(CallCenterChatMsgBean o1, CallCenterChatMsgBean o2) {
                            return new Long(o1.getDate()).compareTo(new Long(o2.getDate()));

                        }
                    });
                    mAdapter.setData(mList);
                } else if (time > firstMsgBean.getDate()) {
                    mAdapter.insertMsg(bean);
                } else if (time < lastMsgBean.getDate()) {

                }
            } else {
                // An empty or unloaded list always takes the new message.
                mAdapter.insertMsg(bean);
            }
        }
    }

    public void delMsg(CallCenterChatMsgBean bean) {
        mAdapter.delMsg(bean);
    }

    public void delMsg(String messageId) {
        mAdapter.delMsg(messageId);
    }

    /**
     * Marks this room's messages read and zeroes the session's unread count. It then broadcasts
     * "db.chat.action.session" so session lists can refresh.
     */
    public void upDateUnReadCount() {
        CallCenterChatMsgBean bean = new CallCenterChatMsgBean();
        bean.setRoomJid(roomJid);
        bean.setToUserId(toUserId);
        bean.setIsReaded(1);
        CallcenterChatOperDb.getInstance().updateUnreadToRead(bean);
        ChatSessionBean sessionBean = new ChatSessionBean();
        sessionBean.setRoomJid(roomJid);
        sessionBean.setToUserId(toUserId);
        sessionBean.setNotReadCount(0);
        MultiChatOperDb.getInstance().updateSessionUnreadToRead(sessionBean);
        Intent sessionIntent = new Intent();
        sessionIntent.setAction("db.chat.action.session");
        SynoriaApplication.getInstance().sendBroadcast(sessionIntent);
    }

    public void setOnRealTimeLocTipCancelListener(CallcenterChatFragment.RealTimeLocTipCancelListener
                                                          realTimeLocTipCancelListener) {
        this.realTimeLocTipCancelListener = realTimeLocTipCancelListener;
    }

    /**
     * Blank or whitespace-only text only shows a toast. Trimmed text is sent with the current
     * reply target; with no room bean available, nothing is sent.
     */
    public void sendMsg(String msg) {
        String s = msg.trim();
        if (!s.isEmpty()) {
            isScroll = false;
            if (callcenterBean == null)
                callcenterBean = CallCenterLogic.getInstance().getSelfInCallcenterInfo(roomID);
            if(callcenterBean != null) {
                CallCenterLogic.getInstance().sendMsgText(roomJid, roomID, s, roomName, callcenterBean
                        .getCallcenterRole(), byReplyId_, isReplyMsg_, replyUserId_, replyNickName_);
            }
        } else {
            Tools.showToast(com.login.R.string.sChatNoBlankMassage);
        }
    }

    /**
     * Uses the same lazy room lookup as sendMsg; the body names what is shared.
     */
    public void sendShareAppMsg(String body) {
        isScroll = false;
        if (callcenterBean == null)
            callcenterBean = CallCenterLogic.getInstance().getSelfInCallcenterInfo(roomID);
        if (callcenterBean != null)
            CallCenterLogic.getInstance().sendShareAppMsg(getActivity(), roomJid, roomID, body, roomName, callcenterBean
                    .getCallcenterRole(), byReplyId_, isReplyMsg_, replyUserId_, replyNickName_);
    }

    /**
     * Unlike the other senders, this one leaves isScroll unchanged.
     */
    public void sharePoi(String content) {
        if (callcenterBean == null)
            callcenterBean = CallCenterLogic.getInstance().getSelfInCallcenterInfo(roomID);
        if (callcenterBean != null)
            CallCenterLogic.getInstance().sendSharePoiMsg(roomJid, roomID, content, roomName, callcenterBean
                    .getCallcenterRole(), byReplyId_, isReplyMsg_, replyUserId_, replyNickName_);
    }

    /**
     * Voice is sent with the "aac" type and the recorded duration.
     */
    public void sendVoice(String audioPath, long time) {
        isScroll = false;

        if (callcenterBean == null)
            callcenterBean = CallCenterLogic.getInstance().getSelfInCallcenterInfo(roomID);
        if (callcenterBean != null)
            CallCenterLogic.getInstance().sendMsgVoice(roomJid, roomID, roomName, "aac",
                    audioPath, time, callcenterBean
                    .getCallcenterRole(), byReplyId_, isReplyMsg_, replyUserId_, replyNickName_);
    }

    /**
     * Images are sent one at a time through sendImg. Videos are built as local rows with status 0
     * and inserted together at the end with one session update. If the room bean cannot be found,
     * the method returns before that insert.
     */
    public void sendImgOrVideo(List<ImageItem> list) {
        isScroll = false;
        List<CallCenterChatMsgBean> videos = new ArrayList<>();
        for (int i = 0; i < list.size(); i++) {

            if (list.get(i).isVideo()) {
                if (callcenterBean == null)
                    callcenterBean = CallCenterLogic.getInstance().getSelfInCallcenterInfo(roomID);
                if (callcenterBean == null) {
                    return;
                }
                CallCenterChatMsgBean chatMsgBean = getChatInfoTo(roomJid, roomID, "", "msg_type_video",
                        roomName, callcenterBean
                        .getCallcenterRole(), isReplyMsg_, replyUserId_, replyNickName_);

                String path = list.get(i).getZipPath();
                long duration = list.get(i).getVideoDuration();
                // A missing thumbnail is made from a full-screen frame and saved through
                // compressBitmap2File, with 50, as thumb_<millis>.jpeg in the cache folder.
                if (list.get(i).getVideoThumbPath() == null) {
                    Bitmap firstFrameBitmap = BitmapTools.getVideoThumbnail(path, MediaStore.Video.Thumbnails.FULL_SCREEN_KIND);
                    String VideoThumbPath = Tools.getCachePicPath(getActivity()) + "thumb_" + System.currentTimeMillis() +
                            ".jpeg";
                    BitmapTools.compressBitmap2File(firstFrameBitmap, VideoThumbPath, 50);
                    chatMsgBean.setMediaThumbNativePath(VideoThumbPath);
                } else {
                    chatMsgBean.setMediaThumbNativePath(list.get(i).getVideoThumbPath());
                }
                chatMsgBean.setMediaNativePath(path);

                // Content is JSON with the duration, the size (0 when the file is missing), an
                // empty URL, the width and the height.
                JSONObject msgBody = new JSONObject();
                File videoFile = new File(path);
                long fileSize = 0;
                if (videoFile != null && videoFile.exists()) {
                    fileSize = videoFile.length();
                }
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
                // The message id is taken from a newly built XMPP packet; that packet is not sent
                // here.
                chatMsgBean.setMessageId(getMessageBean(roomJid, roomID, "", "msg_type_video", roomName,
                        callcenterBean.getCallcenterRole(), isReplyMsg_, replyUserId_, replyNickName_).getPacketID());
                chatMsgBean.setSendStatus(0);
                videos.add(chatMsgBean);
            } else {
                if (callcenterBean == null)
                    callcenterBean = CallCenterLogic.getInstance().getSelfInCallcenterInfo(roomID);
                if (callcenterBean == null) {
                    return;
                }
                sendImg(list.get(i));
            }
        }
        if (videos != null && videos.size() > 0) {
            CallcenterChatOperDb.getInstance().insertCallcenterMsgs(videos);
            updateSession(roomJid, roomID, SynoriaApplication.getInstance().getString(com.login.R.string.sChatVideo), "msg_type_text", roomName);
        }
    }

    public void sendImg(ImageItem item) {
        isScroll = false;
        if (callcenterBean == null)
            callcenterBean = CallCenterLogic.getInstance().getSelfInCallcenterInfo(roomID);
        if (callcenterBean != null)
            CallCenterLogic.getInstance().sendMsgImg(roomJid, roomID, roomName, item, callcenterBean.getCallcenterRole(), byReplyId_, isReplyMsg_, replyUserId_, replyNickName_);
    }


    /**
     * Builds an outgoing local row: the current user as toUserId, the room JID as fromJid,
     * isComing 1, the current time and the unread flag 0.
     */
    private CallCenterChatMsgBean getChatInfoTo(String roomJid, long roomID, String messageBody, String
            msgType, String roomName, int senderRole, boolean isReplyMsg, long replyUserId, String replyNickName) {
        long clientTime = DateUtils.getCurrTime();
        CallCenterChatMsgBean chatMsgBean = new CallCenterChatMsgBean();
        chatMsgBean.setReplyMsg(isReplyMsg);
        chatMsgBean.setReplyUserId(replyUserId);
        chatMsgBean.setSenderRole(senderRole);
        chatMsgBean.setReplyNickName(replyNickName);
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
     * Builds an XMPP call-center message whose properties carry the reply, role, type, room and
     * sender data. Callers in this file only read its packet id.
     */
    private org.jivesoftware.smack.packet.Message getMessageBean(String roomJid, long roomId, String
            messageBody, String msgType, String roomName, int senderRole, boolean isReplyMsg, long replyUserId,
                                                                 String replyNickName) {
        String toJid = roomJid;
        // A reply addresses one occupant: room JID "r@s", user 7 and service name "s" give
        // "r@s/7@s".
        if (isReplyMsg) {
            toJid = roomJid + "/" + replyUserId + "@" + SynoriaApplication.xmppConnection.getServiceName();
        }
        org.jivesoftware.smack.packet.Message msg = new org.jivesoftware.smack.packet.Message(toJid, org.jivesoftware.smack.packet.Message.Type.callcenterchat);
        if (!TextUtils.isEmpty(messageBody)) {
            msg.setBody(messageBody);
        }
        // The reply flag goes out as 1 or 0. A missing avatar URL or nickname becomes an empty
        // string.
        msg.setProperty("isReplyMsg", isReplyMsg ? 1 : 0);
        msg.setProperty("replyUserId", replyUserId);
        msg.setProperty("replyNickName", replyNickName);
        msg.setProperty("senderRole", senderRole);
        msg.setProperty("msgType", msgType);
        msg.setProperty("roomName", roomName);
        String fromImgUrl = SettingUtil.getInstance().getUserImgUrl();
        if (TextUtils.isEmpty(fromImgUrl)) {
            fromImgUrl = "";
        }
        msg.setProperty("fromImgUrl", fromImgUrl);
        String userName = SettingUtil.getInstance().getUserNick();
        if (TextUtils.isEmpty(userName)) {
            userName = "";
        }
        msg.setProperty("fromNickName", userName);
        msg.setProperty("roomId", roomId);

        return msg;
    }

    /**
     * Single-video variant used by the send-image broadcast. It uses the source path and inserts
     * one row straight away.
     */
    public void sendVideo(ImageItem item) {
        isScroll = false;
        if (callcenterBean == null)
            callcenterBean = CallCenterLogic.getInstance().getSelfInCallcenterInfo(roomID);
        if (callcenterBean != null) {
            CallCenterChatMsgBean chatMsgBean = getChatInfoTo(roomJid, roomID, "", "msg_type_video",
                    roomName, callcenterBean
                            .getCallcenterRole(), isReplyMsg_, replyUserId_, replyNickName_);
            chatMsgBean.setMediaNativePath(item.getSourcePath());
            chatMsgBean.setMediaThumbNativePath(item.getVideoThumbPath());

            JSONObject msgBody = new JSONObject();
            File videoFile = new File(item.getSourcePath());
            long fileSize = 0;
            if (videoFile != null && videoFile.exists()) {
                fileSize = videoFile.length();
            }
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

            chatMsgBean.setMessageId(getMessageBean(roomJid, roomID, "", "msg_type_video", roomName,
                    callcenterBean.getCallcenterRole(), isReplyMsg_, replyUserId_, replyNickName_).getPacketID());
            chatMsgBean.setSendStatus(0);

            CallcenterChatOperDb.getInstance().insertCallcenterMsg(chatMsgBean);
            updateSession(roomJid, roomID, SynoriaApplication.getInstance().getString(com.login.R.string.sChatVideo), "msg_type_text", roomName);
        }
    }

    /**
     * The JSON holds the size and name only when the file exists; otherwise the content is an
     * empty object.
     */
    public void sendFile(String path) {
        isScroll = false;

        if (callcenterBean == null)
            callcenterBean = CallCenterLogic.getInstance().getSelfInCallcenterInfo(roomID);
        if (callcenterBean != null) {
            CallCenterChatMsgBean chatMsgBean = getChatInfoTo(roomJid, roomID, "", "msg_type_file",
                    roomName, callcenterBean
                            .getCallcenterRole(), isReplyMsg_, replyUserId_, replyNickName_);
            chatMsgBean.setMediaNativePath(path);
            JSONObject msgBody = new JSONObject();
            File file = new File(path);
            if (file != null && file.exists()) {
                try {
                    msgBody.put("fileSize", file.length());
                    msgBody.put("fileName", Tools.getFileFormatName(path));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            chatMsgBean.setContent(msgBody.toString());

            chatMsgBean.setMessageId(getMessageBean(roomJid, roomID, "", "msg_type_file", roomName,
                    callcenterBean.getCallcenterRole(), isReplyMsg_, replyUserId_, replyNickName_).getPacketID());
            chatMsgBean.setSendStatus(0);
            chatMsgBean.setIsComing(1);
            CallcenterChatOperDb.getInstance().insertCallcenterMsg(chatMsgBean);
            updateSession(roomJid, roomID, SynoriaApplication.getInstance().getString(com.login.R.string.Files), "msg_type_text", roomName);
        }
    }
    /**
     * Writes the room's session row with the given preview label, type "callcenterChat" and zero
     * unread messages.
     */
    void updateSession(String roomJid, long roomID, String messageBody, String msgType, String roomName)
    {
        ChatSessionBean sessionBean = new ChatSessionBean();
        sessionBean.setFromJid(roomJid);
        sessionBean.setRoomName(roomName);
        sessionBean.setRoomID(roomID);
        sessionBean.setToUserId(SettingUtil.getInstance().getUserId());
        sessionBean.setContent(messageBody);
        sessionBean.setType(msgType);
        sessionBean.setIsdispose("0");
        sessionBean.setChatType("callcenterChat");
        sessionBean.setNotReadCount(0);
        sessionBean.setTime(DateUtils.getCurrTime());
        MultiChatOperDb.getInstance().insertOrUpdateMultiSession(sessionBean);
    }
    /**
     * Adds the sender to the shared user list once and stores the timer returned by getUserPoint
     * as the shared timer. It then confirms the share to the room.
     */
    public void confirmRealTimeLocation(MultiChatMsgBean bean) {
        if (Constant.bInitNavSystem) {
            PositionLogic.enterChatShareLocation(getActivity());
        }

        if (!SynoriaApplication.getInstance().userIds.contains(bean.getSendUseId()))
            SynoriaApplication.getInstance().userIds.add(bean.getSendUseId());

        SynoriaApplication.timer = ChatLogic.getInstance().getUserPoint(SynoriaApplication.getInstance().userIds);
        isScroll = false;

        CallCenterLogic.getInstance().confirmRealTimeLocation(roomJid, roomID, "real_time_location_confirm", roomName, null);
    }

    @Override
    public void onStop() {
        super.onStop();
    }


    public void setListViewScrollCallBack(CallcenterChatFragment.MultiListViewScrollCallBack listViewScrollCallBack) {
        this.listViewScrollCallBack = listViewScrollCallBack;
    }

    /**
     * Empties mList in place and notifies the adapter; nothing happens when the list is null or
     * already empty.
     */
    public void clearChatList() {
        if (mList != null && mList.size() > 0) {
            mList.clear();
            if (mAdapter != null) {
                mAdapter.notifyDataSetChanged();
                isScroll = false;
            }
        }
    }

    private List<CallCenterChatMsgBean> mList;
    private CallcenterChatFragment.MultiListViewScrollCallBack listViewScrollCallBack;

    public void initdialog() {
        mAdapter.initShareAppDialog();
    }

    /**
     * Sends the contact JSON through the same sendSharePoiMsg call used for shared places.
     */
    public void shareBoobuzMsg(String content) {
        isScroll = false;
        if (callcenterBean == null)
            callcenterBean = CallCenterLogic.getInstance().getSelfInCallcenterInfo(roomID);
        if (callcenterBean != null)
            CallCenterLogic.getInstance().sendSharePoiMsg(roomJid, roomID, content, roomName, callcenterBean.getCallcenterRole(), byReplyId_, isReplyMsg_, replyUserId_, replyNickName_);
    }

    /**
     * Sends the hotel filter string with the current reply target.
     */
    public void sendHotelListMsg(String content) {
        isScroll = false;
        if (callcenterBean == null)
            callcenterBean = CallCenterLogic.getInstance().getSelfInCallcenterInfo(roomID);
        if (callcenterBean != null)
            CallCenterLogic.getInstance().sendHotelList(roomJid, roomID, content, roomName, callcenterBean.getCallcenterRole(), byReplyId_, isReplyMsg_, replyUserId_, replyNickName_);
    }


    /**
     * Loads the 20 messages older than the oldest one shown, puts them in front, and keeps the
     * viewed rows in place.
     */
    @Override
    public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
        Debuglog.i("------devuser", "pullDownToRefresh: 加载等多异步请求历史接口：");
        // Remembers the last visible position. firstTop is overwritten with the list's own top.
        mCurrentPosition = refreshableView.getLastVisiblePosition();
        firstTop = lv_chatlist.getTop();
        new AsyncTask<String, Void, List<CallCenterChatMsgBean>>() {
            @Override
            protected List<CallCenterChatMsgBean> doInBackground(String... params) {
                List<CallCenterChatMsgBean> list;
                int offset = 0;
                long time = 0;
                // The offset is the current count and the time is the oldest date. With no list,
                // paging starts from the current time at offset 0.
                if (mList != null && mList.size() > 0) {
                    offset = mList.size();
                    time = mList.get(0).getDate();
                } else {
                    offset = 0;
                    time = DateUtils.getCurrTime();
                }
                if (callcenterBean == null) {
                    return null;
                }
                // Same role split as initData: role 50 reads local records.
                if (callcenterBean.getCallcenterRole() == 50) {
                    list = HistoryRecordLogic.getInstance().getLocalCallcenterRecords(offset, roomJid, 20, time);
                } else {
                    list = HistoryRecordLogic.getInstance().getCallcenterRecords(offset, roomJid, 20, time);
                }
                return list;
            }

            @Override
            protected void onPostExecute(List<CallCenterChatMsgBean> result) {
                super.onPostExecute(result);
                lv_chatlist.onRefreshComplete();
                if (null != result && result.size() > 0) {
                    // Putting rows in front shifts every old row down by the result size. With 20
                    // shown, last visible 19 and 20 loaded, position 39 is selected at firstTop.
                    mList.addAll(0, result);
                    mAdapter.notifyDataSetChanged();
                    mCurrentPosition = mCurrentPosition + result.size();
                    refreshableView.setSelectionFromTop(mCurrentPosition, firstTop);
                }
            }
        }.execute("hkjshk");
    }

    @Override
    public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {

    }

    /**
     * Start clears the shared user list, enters navigation share mode when available, adds the
     * current user and opens the map. End cancels the shared timer and leaves share mode.
     */
    public void sendRealTimeLocation(String type) {
        if (type.equals("real_time_location_start")) {
            if (SynoriaApplication.getInstance().userIds != null)
                SynoriaApplication.getInstance().userIds.clear();
            mHandler2.sendMessage(mHandler2.obtainMessage(REAL_TIME_LOC_HANDLER, true));
            if (Constant.bInitNavSystem) {
                PositionLogic.enterChatShareLocation(getActivity());
            }
            if (!SynoriaApplication.getInstance().userIds.contains(SettingUtil.getInstance().getUserId()))
                SynoriaApplication.getInstance().userIds.add(SettingUtil.getInstance().getUserId());
            go2Map();
        }
        if (type.equals("real_time_location_end")) {
            if (SynoriaApplication.timer != null) {
                SynoriaApplication.timer.cancel();
                SynoriaApplication.timer = null;
            }
            mHandler2.sendMessage(mHandler2.obtainMessage(REAL_TIME_LOC_HANDLER, false));
            if (Constant.bInitNavSystem) {
                PositionLogic.exitChatShareLocation();
            }
        }
        isScroll = false;
        // Every type, including values other than start and end, is sent to the room.
        CallCenterLogic.getInstance().sendRealTimeLocation(roomJid, roomID, type, roomName, null);
    }

    public interface RealTimeLocTipCancelListener {
        void tipCancel();
    }

    /**
     * Sends a picture or video passed by broadcast, but only when the Context handed to onReceive
     * is a CallcenterChatActivity.
     */
    public class SendImageReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            if (context instanceof CallcenterChatActivity) {
                ImageItem imageItem = (ImageItem) intent.getSerializableExtra("imageItem");
                if (imageItem.isVideo())
                    sendVideo(imageItem);
                else sendImg(imageItem);

            }
        }
    }

    /**
     * Refreshes the avatars on the location banner.
     */
    public class RealTimeLocUserIdReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            realTimeLocTopView.notifyUserHeader();
        }
    }

    /**
     * Main-thread handler for background decode results and resize events.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            int what = msg.what;
            switch (what) {
                case INIT_BG: {
                    Bitmap bitmap = (Bitmap) msg.obj;
                    img_back.setImageBitmap(bitmap);
                }
                break;
                // SMALLER, the keyboard coming up, stops any fling and scrolls to the newest
                // message. Every resize caps the text field at the new height.
                case MSG_RESIZE: {
                    if (msg.arg1 == SMALLER)// 键盘弹起
                    {
                        selectListViewBottom();
                    }
                    et_msg.setMaxHeight(msg.arg2);
                }
                break;
                default:
                    break;
            }

        }

    };

    private final int INIT_BG = 1;
    private final int MSG_RESIZE = 31;

    private final int RESULT_PREVIEW_BACK = 901;
    private final int REAL_TIME_LOC_HANDLER = 301;

    /**
     * Second main-thread handler; EDIT_DIALOG from a long press opens the background menu.
     */
    private Handler mHandler2 = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case INIT_BG:
                    img_back.setImageBitmap((Bitmap) msg.obj);
                    break;
                case EDIT_DIALOG:
                    editBackground();
                    break;
                default:
                    break;
            }
        }
    };

    private final int REQUEST_CODE_CAMERA = 305;
    private final int REQUEST_CODE_LOCATION = 306;
    private final int REQUEST_CODE_FILE = 307;
    private final int REQUEST_CODE_CONTACT = 308;
    private final int REQUEST_HOTEL_FILTER = 310;


    /**
     * Request code 1, the only case onRequestPermissionsResult handles.
     */
    private int mPermissionCode = 1;

    /* 需要的权限数组 */
    private String[] mPermissions;
    private String mReason;
    private PermissionCallback mCallback;
    /**
     * Filled by hasPermissions and cleared by each requestPermissionWithReason.
     */
    List<String> mDeniedPermissionList = new ArrayList<>();
    /**
     * Set by initData(boolean) and read by onActivityCreated to skip a repeat first load.
     */
    private boolean isLoaded = false;

    /**
     * Calls the hide callback that initData sets, which collapses the panels.
     */
    AdapterView.OnItemClickListener onItemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            multiHideMoreClickListener.hideMoreClickListen();
        }
    };

    AdapterView.OnItemLongClickListener onItemLongClickListener = new AdapterView.OnItemLongClickListener() {
        @Override
        public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
            return false;
        }
    };

    View.OnLongClickListener onLongClickListener = new View.OnLongClickListener() {

        @Override
        public boolean onLongClick(View v) {
            return false;
        }
    };

    View.OnClickListener onClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            multiHideMoreClickListener.hideMoreClickListen();
        }
    };

    public interface MultiHideMoreClickListener {
        void hideMoreClickListen();
    }

    public interface MultiListViewScrollCallBack {
        void scrollBack();
    }


    private final int EDIT_BACKGROUND = 309;
    private final int EDIT_ALL_BACKGROUND = 306;
    private DialogUtil dialog;


    private ChatPullToRefreshListView lv_chatlist;
    private File file;
    private LinearLayout reply_view;
    private TextView reply_to;
    private FrameLayout fl_content;
    private LinearLayout llEdit;
    private LinearLayout et_right_view;
    private ResizeLayout resize_layout;

    private String replyNickName_ = "";

    private long toUserId;

    private final int HANDLER_EDITTEXT = 101;
    private final int HANDLER_EDIT = 102;
    /**
     * HANDLER_EDITTEXT moves the cursor to the end and focuses the field. HANDLER_EDIT inserts, at
     * the cursor, a span built off the main thread.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);

            switch (msg.what) {
                case HANDLER_EDITTEXT:
                    et_msg.setSelection(et_msg.getText().length());
                    et_msg.setFocusable(true);
                    et_msg.setFocusableInTouchMode(true);
                    et_msg.requestFocus();
                    break;

                case HANDLER_EDIT:
                    et_msg.getText().insert(et_msg.getSelectionStart(), (SpannableString) msg.obj);
                    break;

                default:
                    break;
            }
        }
    };

    /**
     * Does nothing while the activity is finishing.
     */
    private ChatDbChangeReceiver.DbChangeListener dbChangeListener = new ChatDbChangeReceiver.DbChangeListener() {


        @Override
        public void onChange(Context context, Intent intent) {
            if (getActivity().isFinishing())
                return;
            String action = intent.getAction();
            // 通知栏通知
            if (action.equals("action.show.callcenter.chat.notification")) {

                ChatSessionBean cahtSessionBean = (ChatSessionBean) intent.getSerializableExtra("ChatSessionBean");
                // Notifications are shown only for rooms other than this one.
                if (cahtSessionBean.getRoomID() != sessionBean.getRoomID()) {
                    CallCenterLogic.getInstance().showNotice(cahtSessionBean, true);
                }

            } else if (action.equals("db.chat.action.callcenter.msg")) {
                // isSetSelected reloads the whole page. Otherwise operation_type 1 marks messages
                // read and inserts, 2 deletes by bean or else by message id, 3 updates, and any
                // other value does nothing.
                boolean isSetSelected = intent.getBooleanExtra("isSetSelected", false);
                if (isSetSelected) {
                    initData(isSetSelected);
                } else {
                    CallCenterChatMsgBean chatMsgBean = (CallCenterChatMsgBean) intent
                            .getSerializableExtra("chatMsgBean");
                    int dbOperationType = intent.getIntExtra("operation_type", 0);
                    switch (dbOperationType) {
                        case 1:
                            upDateUnReadCount();
                            insertMsg(chatMsgBean);
                            break;
                        case 2:
                            if (chatMsgBean != null)
                                delMsg(chatMsgBean);
                            else {
                                String messageId = intent.getStringExtra("messageId");
                                delMsg(messageId);
                            }
                            break;
                        case 3:
                            updateMsg(chatMsgBean);
                            break;
                    }

                }
            }

        }
    };

    /**
     * Navigation bar state from the last layout pass. navHeight keeps its old value while the bar
     * is hidden.
     */
    private boolean hadNav = false;
    private int navHeight = 0;

    /**
     * Largest height seen so far; it never shrinks.
     */
    private int maxHeight = 0;
    private View decorView = null;
    private ViewTreeObserver.OnGlobalLayoutListener onGlobalLayoutListener;


    /**
     * Pixel sizes filled in initView from dp values; all stay 0 until then.
     */
    private int topHeight = 0;
    private int minInputHeightEmptyNoReplay = 0;
    private int minInputHeightNotEmptyNoReplay = 0;
    private int minInputHeightEmptyReplay = 0;
    private int minInputHeightNotEmptyReplay = 0;

    private int replayHeight = 0;
    private int paddingTop = 0;
    /**
     * Fixed 400 px reserve subtracted in both input-height caps.
     */
    private int preHeight = 400;
    private int inputMax = 0;

}
