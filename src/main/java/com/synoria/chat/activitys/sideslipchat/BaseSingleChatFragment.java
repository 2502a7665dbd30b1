/*
 * Runs a one-to-one chat screen with the user in toUserId: it loads the newest 20 messages from
 * local history, prepends older pages on pull-down, and keeps the list in step with
 * "db.chat.action.msg" broadcasts that insert, update or delete rows. Text, voice, image, video,
 * file, POI, hotel-list and live-location messages go out through ChatLogic, but only once the
 * background check has set isCanChat. A global-layout listener reads the visible window frame to
 * detect the soft keyboard, pads the content by its height and clamps the input box height.
 * Per-conversation backgrounds and drafts share the key mineId + toUserId, with background paths
 * kept in SynoriaApplication.backMap. onCreateView must run initReceiver, initView and initData in
 * that order, and onResume reloads the history each time.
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
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.support.v4.content.PermissionChecker;
import android.text.Editable;
import android.text.Spannable;
import android.text.SpannableString;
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
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.synoria.bean.UserSaveBean;
import com.synoria.chat.activitys.CameraActivity;
import com.synoria.chat.activitys.CreateGroupActivity;
import com.synoria.chat.adapters.SingleChatAdapter;
import com.synoria.chat.bean.ChatBackgroundBean;
import com.synoria.chat.bean.ChatDraftBean;
import com.synoria.chat.bean.SharePoiEvent;
import com.synoria.chat.fragments.SingleChatFragment;
import com.synoria.chat.logic.ChatLogic;
import com.synoria.chat.logic.ContactLogic;
import com.synoria.chat.logic.HistoryRecordLogic;
import com.synoria.chat.logic.MediaLogic;
import com.synoria.chat.logic.MultiChatLogic;
import com.synoria.chat.receivers.ChatDbChangeReceiver;
import com.synoria.chat.tablebean.ChatMsgBean;
import com.synoria.chat.tablebean.ChatSessionBean;
import com.synoria.chat.tablebean.ContactBean;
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
import com.synoria.db.ChatBackgroundOperDb;
import com.synoria.db.ChatDraftOperDb;
import com.synoria.db.ChatOperDb;
import com.synoria.db.OperDb;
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
import com.synoria.utils.ToastUtils;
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

import org.json.JSONException;
import org.json.JSONObject;

public class BaseSingleChatFragment extends Fragment implements View.OnClickListener, ViewTreeObserver.OnGlobalLayoutListener, PullToRefreshBase.OnRefreshListener2<ListView> {

	/**
	 * Values for msg.arg1 of MSG_RESIZE in mHandler; only SMALLER triggers a jump to the list
	 * bottom.
	 */
	private static final int BIGGER = 1;
	private static final int SMALLER = 2;
	/**
	 * Bundle keys read in onCreate; their values equal the literal keys that newInstance writes,
	 * so the two must change together.
	 */
	private static final String isFromNavis = "isFromNavi";
	private static final String toUserIds = "toUserId";
	private static final String toUserNicknames = "toUserNickname";
	/**
	 * Reflection handles for the private fling runnable of AbsListView, used by stop() to halt an
	 * inertial scroll.
	 */
	private static Field mFlingEndField = null;
	private static Method mFlingEndMethod = null;

	// 通过反射获取ListView停止惯性滚动的方法
	static {
		// Any lookup failure leaves mFlingEndMethod null, and stop() then does nothing because it
		// checks only that method.
		try {
			// Reads the private "mFlingRunnable" field, then the no-argument "endFling" method
			// declared on that field's type.
			mFlingEndField = AbsListView.class.getDeclaredField("mFlingRunnable");
			mFlingEndField.setAccessible(true);
			mFlingEndMethod = mFlingEndField.getType().getDeclaredMethod("endFling");
			mFlingEndMethod.setAccessible(true);
		} catch (Exception e) {
			mFlingEndMethod = null;
		}
	}

	/**
	 * Gets bottom padding equal to the keyboard height while the keyboard is up, and zero padding
	 * when it is down.
	 */
	private View contentLayout;
    private ResizeLayout resize_layout;
    private LinearLayout llEdit;
    /**
     * The next four sizes start at zero and are set in pixels by initView from 54, 88, 7 and 74
     * dp.
     */
    private int minInputHeightEmpty = 0;
    private int minInputHeightNotEmpty = 0;
    private int paddingTop = 0;
    private int preHeight = 400;//概略键盘高度
    /**
     * Upper bound for the input box while the keyboard is shown, recomputed on each handled layout
     * pass.
     */
    private int inputMax = 0;
    private int  topHeight = 0;
    
    private boolean hadNav = false;//是否有导航栏
    private int navHeight = 0;//导航栏高度
    private View decorView = null;
    /**
     * Time of the last layout pass the keyboard listener handled; passes less than 200 ms after it
     * are skipped.
     */
    private long rtime = 0;
    
    private ImageView img_back;
    private boolean bShowTitle = true;
	private EditText et_msg;
	private ChatSendMoreView chatsendmoreview;
	private ChatExpressionView chatExpressionView;
	private TextView btnSend;
	private ImageView img_more,img_voice_key;
	private RealTimeLocTopView realTimeLocTopView;
	private View faceImg;
	private RecordButton recordbutton;
	private LinearLayout et_right_view;

	private List<ChatMsgBean> mList;
	private SingleChatAdapter mAdapter;
	private TextView text;
	private ListView refreshableView;
	
	/**
	 * Largest screen or visible-frame bottom seen so far; it only grows, so it serves as the
	 * keyboard-down reference height.
	 */
	private int maxHeight;
	/**
	 * Message id for editHandler, which carries an emoticon span built on a worker thread back to
	 * the UI thread.
	 */
	private final int HANDLER_EDIT = 101;
	private long toUserId;
	private boolean isFromNavi;
	/**
	 * Set by the scroll listener when the last row is not on screen and cleared by each send, so
	 * initData only jumps to the bottom while the user has not scrolled up.
	 */
	private boolean isScroll;
	private ChatPullToRefreshListView pullChatlistView;
	private String toUserNickname;
	/**
	 * Top offset in pixels used by onPullDownToRefresh to restore the scroll position after older
	 * rows are prepended.
	 */
	private int firstTop;
	private ViewTreeObserver vto;
	private ViewTreeObserver vto_more;
	private ViewTreeObserver.OnGlobalLayoutListener onGlobalLayoutListener;
	private SingleChatFragment.SingleListViewScrollCallBack listViewScrollCallBack;
	private RealTimeLocUserIdReceiver realTimeLocUserIdReceiver;
	private SendImageReceiver sendImageReceiver;
	private File all_back_file;
	private String backPath;
	private File background_file;
	private String backgroundpath;
	private DialogUtil dialog;
	private float downY;
	private float x;
	private float y;
	private int mCurrentPosition;
	/**
	 * Shared by the more-menu handlers, which each replace it before starting an activity.
	 */
	Intent intent;
	/**
	 * Volatile because getArgumentsData writes it on a background thread and the send methods read
	 * it on the UI thread; it stays false until that check finishes, so sends made earlier show
	 * the not-allowed toast.
	 */
	volatile boolean isCanChat;
	/**
	 * Callback of the permission request in flight; onRequestPermissionsResult reports to it, and
	 * only one request is tracked at a time.
	 */
	private PermissionCallback mCallback;
	private String[] mPermissions;
	private String mReason;
	@SuppressLint("HandlerLeak")
	private Handler editHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
				case HANDLER_EDIT: {
					// Puts the span at the cursor rather than at the end of the text.
					et_msg.getText().insert(et_msg.getSelectionStart(), (SpannableString) msg.obj);
					break;
				}
			}
		}
	};
	/**
	 * Request codes for startActivityForResult; 305 is shared by REQUEST_CODE_CAMERA and
	 * EDIT_BACKGROUND, so a result for that code passes through both switch statements in
	 * onActivityResult.
	 */
	private final int KITKAT_LESS = 301;
	final int CAMERA_REQUEST_CODE = 303;
	final int VIDIO_REQUEST_CODE = 304;
	final int RESULT_PREVIEW_BACK = 901;
	private final int REQUEST_CODE_CAMERA = 305;
	private final int REQUEST_CODE_FILE = 307;
	private final int REQUEST_CODE_CONTACT = 308;
	private long mineId;
	private final int REQUEST_HOTEL_FILTER = 310;//酒店过滤返回
	private ChatDbChangeReceiver dbChangeReceiver;
	/**
	 * Reacts only while the activity is not finishing; operation_type 1 marks the chat read and
	 * inserts, 2 deletes, 3 updates, and an isSetSelected extra of true reloads the whole history
	 * instead.
	 */
	private ChatDbChangeReceiver.DbChangeListener dbChangeListener = new ChatDbChangeReceiver.DbChangeListener() {
		@Override
		public void onChange(Context context, Intent intent) {
			if(!getActivity().isFinishing()){
				String action = intent.getAction();
				if (action.equals("db.chat.action.msg")) {//有新消息来了
					boolean isSetSelected = intent.getBooleanExtra("isSetSelected", false);
					if(!isSetSelected) {
						ChatMsgBean chatMsgBean = (ChatMsgBean) intent.getSerializableExtra("chatMsgBean");
						int Operation = intent.getIntExtra("operation_type", 0);
						switch (Operation) {
							case 1 :
								// Marks unread rows as read before showing the new message, since
								// the user is already looking at this chat.
								upDateUnReadCount();
								insertMsg(chatMsgBean);
								break;
							case 2 :
								delMsg(chatMsgBean);
								break;
							case 3 :
								updateMsg(chatMsgBean);
								break;
							default:
								break;
						}
					}else{
						initData(isSetSelected);
                    }
				}else if(action.equals("action.show.single.chat.notification")){
					// A notification is shown only when the session belongs to another peer;
					// messages from the open chat arrive through the list instead.
					ChatSessionBean chatSessionBean = (ChatSessionBean) intent.getSerializableExtra("ChatSessionBean");
					// 不为当前的聊天，就显示消息提示
					if(chatSessionBean.getFromUserId()!=toUserId) {
						ChatLogic.getInstance().showNotice(chatSessionBean, true);
					}
				}
			}
		}
	};
	/**
	 * Message ids for mHandler, which also runs posted Runnables for the background dialog and
	 * delayed scrolls.
	 */
	final int MSG_RESIZE = 31;
	private final int INIT_BG = 1;
	private final int REAL_TIME_LOC_HANDLER = 301;
	@SuppressLint("HandlerLeak")
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
				case INIT_BG:
					img_back.setImageBitmap((Bitmap) msg.obj);
					break;
				case MSG_RESIZE:
					if (msg.arg1 == SMALLER) {
						selectListViewBottom();
					} else if (msg.arg1 == BIGGER) {
					}
					// arg2 becomes the edit text's maximum height in pixels.
					et_msg.setMaxHeight(msg.arg2);
					break;
				default:
					break;
			}
		}
	};
	private final int EDIT_BACKGROUND = 305;
	private final int EDIT_ALL_BACKGROUND = 306;
	/**
	 * Filled by hasPermissions with each permission not yet granted; requestPermissionWithReason
	 * clears it before each check.
	 */
	List<String> mDeniedPermissionList = new ArrayList<>();
	/**
	 * The only request code onRequestPermissionsResult handles (case 1), so it has to stay equal
	 * to 1.
	 */
	private int mPermissionCode = 1;
	/**
	 * Set once initData(boolean) has run; onActivityCreated loads only if it is still false.
	 */
	private boolean isLoaded = false;

	/**
	 * Packs the peer id, nickname and navigation flag into the arguments so they are restored
	 * after the fragment is recreated.
	 */
	public static BaseSingleChatFragment newInstance(long toUserId, String toUserNickname, boolean isFromNavi) {
		BaseSingleChatFragment fragment = new BaseSingleChatFragment();
		Bundle args = new Bundle();
		args.putLong("toUserId", toUserId);
		args.putString("toUserNickname", toUserNickname);
		args.putBoolean("isFromNavi", isFromNavi);
		fragment.setArguments(args);
		return fragment;
	}

	/**
	 * Fragments need a public no-argument constructor for the system to recreate them; data comes
	 * from the arguments bundle.
	 */
	public BaseSingleChatFragment(){

	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Without arguments toUserId stays 0, toUserNickname null and isFromNavi false.
		if (getArguments() != null) {
			toUserId = getArguments().getLong(toUserIds);
			toUserNickname = getArguments().getString(toUserNicknames);
			isFromNavi = getArguments().getBoolean(isFromNavis);
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View inflate = inflater.inflate(R.layout.activity_new_single_chats, container, false);
		initReceiver();
		getIntentData();
		
		initView(inflate);
		initData();

		getArgumentsData();
		background_file = new File(backgroundpath);
		decorView = getActivity().getWindow().getDecorView();
		//软键盘弹出时调整布局
		getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE|WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
		//监测软键盘弹出软键盘收起 仅api19以上使用
	if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
		// Keyboard detection on API 19 and up: compares the visible frame bottom with maxHeight,
		// then sizes the input box and content padding from that.
		onGlobalLayoutListener = new ViewTreeObserver.OnGlobalLayoutListener() {
			@Override
			public void onGlobalLayout() {
					// Throttle: a pass at t=1000 ms is handled, one at 1150 ms is skipped, and one
					// at 1250 ms is handled again.
					if(rtime==0||(System.currentTimeMillis()-rtime)>200){
					rtime = System.currentTimeMillis();
				Rect r = new Rect();
					decorView.getWindowVisibleDisplayFrame(r);
					//判断当前是否三键导航
					Tools.checkDeviceHasNavigationBar(getActivity());
					hadNav = Tools.isNavigationBarShow(getActivity());
					if (hadNav) {
					navHeight = Tools.getNavigationBarHeight(getActivity());
					}
					// maxHeight takes the larger of the display height and any visible-frame
					// bottom, so it settles at the full height with the keyboard closed.
					int screenHeight = decorView.getContext().getResources().getDisplayMetrics().heightPixels;//分辨率原始高度有状态条
					if(screenHeight>maxHeight){
						maxHeight = screenHeight;
					}
						if(r.bottom>maxHeight){
					maxHeight = r.bottom;
					}
					Log.i("chat", "maxHeight"+maxHeight);
					Log.i("chat", "r.bottom"+r.bottom);
					int diff = 0;
						// A gap equal to exactly navHeight counts as the navigation bar, not the
						// keyboard. Example: maxHeight 1920, navHeight 126, bottom 1794 gives diff
						// 0; bottom 1100 gives diff 820.
						if ((maxHeight > r.bottom) && (maxHeight != (r.bottom + navHeight))) {//虚拟导航栏显示时需考虑多一个导航栏高度
					//键盘弹出时的高度差
					diff = maxHeight - r.bottom;
					}
					Log.i("chat", "diff"+diff);
					// One extra line is counted for growth room: 2 lines of 50 px give eHeight
					// 150, and editHeight adds paddingTop on both sides.
					int lineCount = et_msg.getLineCount() + 1;
					int eHeight = lineCount * et_msg.getLineHeight();
					boolean noText = TextUtils.isEmpty(et_msg.getEditableText().toString());
					int editHeight = eHeight+ paddingTop*2;
					Log.i("chat", "editHeight"+eHeight);
					// Keyboard shown: the cap is the visible bottom minus preHeight and topHeight,
					// e.g. 1100 - 400 - 222 = 478 px; the minimum is tested first, so it wins
					// whenever it exceeds the cap.
					if(diff!=0){
	                        inputMax = r.bottom - preHeight - topHeight;
	                        if (noText) {
	                            if (editHeight < minInputHeightEmpty) {
	                                editHeight = minInputHeightEmpty;
	                            } else if (editHeight > inputMax) {
	                                editHeight = inputMax;
	                            }
	                        } else {
	                            if (editHeight < minInputHeightNotEmpty) {
	                                editHeight = minInputHeightNotEmpty;
	                            } else if (editHeight > inputMax) {
	                                editHeight = inputMax;
	                            }
	                        }
	                        // hei is the input height plus one padding; it becomes the list footer
	                        // height through setHeight.
	                        int hei = editHeight + paddingTop;
	                        Log.i("chat", "diff != 0");
	                        // Padding is reset only when the keyboard height changed, which avoids
	                        // an extra layout pass and scroll on every callback.
	                        if (contentLayout.getPaddingBottom() != diff) {
	                            contentLayout.setPadding(0, 0, 0, diff);
	                            scrollMyListViewToBottom();
					}
					
							ViewGroup.LayoutParams lp = llEdit.getLayoutParams();
	                        lp.height = editHeight;
	                        llEdit.setLayoutParams(lp);
	                        if (getHeight() != hei) {
	                            setHeight(hei);
					}
	                        scrollMyListViewToBottom();
	                    } else {
		                    int inputHeightMax = maxHeight- preHeight- topHeight;
		                    //未弹出则编辑框高度低于原始高度-状态高度
		                    if (noText) {
		                        if (editHeight < minInputHeightEmpty) {
		                            editHeight = minInputHeightEmpty;
		                        } else if (editHeight > inputHeightMax) {
		                            editHeight = inputHeightMax;
						}
		                    } else {
		                        if (editHeight < inputHeightMax) {
		                            if (editHeight < minInputHeightNotEmpty) {
		                                editHeight = minInputHeightNotEmpty;
						}
		                        } else if (editHeight > inputHeightMax) {
		                            editHeight = inputHeightMax;
					}
					
		                    }
	                        int hei = editHeight + paddingTop;
							final ViewGroup.LayoutParams lp = llEdit.getLayoutParams();
	                        // Layout params are reassigned only on a real change; the scroll is
	                        // posted 100 ms later, after the new height has been applied.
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
	                        // Removes the keyboard padding once the keyboard is gone.
	                        if (contentLayout.getPaddingBottom() != 0) {
	                            contentLayout.setPadding(0, 0, 0, 0);
	                        }
	                    }
					}
	            }

		};
		// Attached to resize_layout only on API 19 and up; older devices get no keyboard-driven
		// resizing from this code.
		resize_layout.getViewTreeObserver().addOnGlobalLayoutListener(onGlobalLayoutListener);
	}
		return inflate;
	}

	/**
	 * Reads the signed-in user id and, when the nickname is empty or the literal text "null",
	 * takes it from the locally stored user record if there is one.
	 */
	private void getIntentData() {
		mineId = SettingUtil.getInstance().getUserId();
		if (TextUtils.isEmpty(toUserNickname) || "null".equals(toUserNickname)) {
			UserSaveBean userInfoById = OperDb.getInstance().getUserInfoById(toUserId);
			if (null != userInfoById) {
				toUserNickname = userInfoById.getUserName();
			}
		}
	}

	/**
	 * Binds the views and sets initial modes: landscape limits input to 5 lines, and isFromNavi
	 * starts in voice mode. mList is still null here, so the adapter gets its rows later through
	 * setData.
	 */
	private void initView(View inflate) {
		llEdit = (LinearLayout) inflate.findViewById(R.id.ll_input);
		realTimeLocTopView = (RealTimeLocTopView) inflate.findViewById(R.id.real_time_loc_top_view);
		contentLayout = inflate.findViewById(R.id.content_layout);
		resize_layout = (ResizeLayout) inflate.findViewById(R.id.resize_layout);
		img_back = (ImageView) inflate.findViewById(R.id.img_back);
		et_msg = (EditText) inflate.findViewById(R.id.et_msg);
		if(Tools.isLandscape(getContext())){
			et_msg.setMaxLines(5);
		}
		chatsendmoreview = (ChatSendMoreView) inflate.findViewById(R.id.chatsendmoreview);
		chatsendmoreview.initData(0);
		chatExpressionView = (ChatExpressionView) inflate.findViewById(R.id.expressionview);
		btnSend = (TextView) inflate.findViewById(R.id.btnSend);
		img_more = (ImageView) inflate.findViewById(R.id.img_more);
		img_voice_key = (ImageView) inflate.findViewById(R.id.img_voice_key);
		recordbutton = (RecordButton) inflate.findViewById(R.id.recordbutton);
		recordbutton.setIsFromNavi(isFromNavi);
		faceImg = inflate.findViewById(R.id.img_exp);
		et_right_view = (LinearLayout) inflate.findViewById(R.id.et_rigth_view);
		if (isFromNavi) {
			faceImg.setVisibility(View.GONE);
			et_msg.setVisibility(View.GONE);
			recordbutton.setVisibility(View.VISIBLE);
			img_voice_key.setImageResource(R.drawable.icon_chat_keyboard);
		}
		initListView(inflate);
		mAdapter = new SingleChatAdapter(getActivity(), mList, isFromNavi,pullChatlistView);
		pullChatlistView.setAdapter(mAdapter);
		clicklitener();
		clickListener();
        // Pixel sizes for the keyboard listener; 54 and 88 dp are the empty and non-empty input
        // minimums.
        minInputHeightEmpty= Tools.dp2Px(getContext(), 54); //编辑框为空时的最小编辑框高度
        minInputHeightNotEmpty = Tools.dp2Px(getContext(), 88); //编辑框不为空时的最小编辑框高度
        paddingTop = Tools.dp2Px(getContext(), 7);//编辑框上下padding值
        topHeight = Tools.dp2Px(getContext(), 74);
	}

	/**
	 * Pulling from the start only lets a pull at the top load older history; the footer's TextView
	 * is the spacer whose height setHeight adjusts.
	 */
	private void initListView(View view) {
		pullChatlistView = (ChatPullToRefreshListView) view.findViewById(R.id.lv_chatlist);
		pullChatlistView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
		pullChatlistView.setOnRefreshListener(this);
		ILoadingLayout proxy = pullChatlistView.getLoadingLayoutProxy(true, false);
		proxy.setPullLabel(getString(com.login.R.string.pull_to_refresh_pull));
		proxy.setReleaseLabel(getString(com.login.R.string.pull_to_refresh_release));
		proxy.setRefreshingLabel(getString(com.login.R.string.pull_to_refresh_refreshing));
		pullChatlistView.getLoadingLayoutProxy(false,true).setPullLabel(getContext().getString(com.login.R.string.sPushToRefresh));
		pullChatlistView.getLoadingLayoutProxy(false,true).setRefreshingLabel(getString(com.login.R.string.loading));
		refreshableView = pullChatlistView.getRefreshableView();
		View v = LayoutInflater.from(getActivity()).inflate(R.layout.chat_list_footer_view, null);
		text = (TextView) v.findViewById(com.login.R.id.text);
		refreshableView.addFooterView(v);
	}

	/**
	 * Registers EventBus once, and registers the three broadcast receivers only while
	 * dbChangeReceiver is null, so repeated calls don't register twice.
	 */
	private void initReceiver() {
		if (!EventBus.getDefault().isRegistered(this)) {
			EventBus.getDefault().register(this);
		}
		if (dbChangeReceiver != null) {
			return;
		}
		// 位置共享
		realTimeLocUserIdReceiver = new RealTimeLocUserIdReceiver();
		IntentFilter realTimeLocUserIdFilter = new IntentFilter();
		realTimeLocUserIdFilter.addAction("real_time_loc_userid");
		getActivity().registerReceiver(realTimeLocUserIdReceiver, realTimeLocUserIdFilter);

		sendImageReceiver = new SendImageReceiver();
		IntentFilter singleChatSendImageFilter = new IntentFilter();
		singleChatSendImageFilter.addAction("single_chat_send_image");
		ChatUtils.registerInternalReceiver(getActivity(), sendImageReceiver, singleChatSendImageFilter);

		//注册聊天数据库变化广播
		dbChangeReceiver = new ChatDbChangeReceiver(dbChangeListener);
		IntentFilter filterIntent = new IntentFilter();
		// 注册聊天信息数据库变化广播
		filterIntent.addAction("db.chat.action.msg");
		// 注册显示在聊天会话的广播
		filterIntent.addAction("action.show.single.chat.notification");
		ChatUtils.registerInternalReceiver(getActivity(), dbChangeReceiver, filterIntent);
	}
	
	@SuppressLint("ClickableViewAccessibility")
	private void clicklitener() {
		vto = chatExpressionView.getViewTreeObserver();
		vto.addOnGlobalLayoutListener(BaseSingleChatFragment.this);
		vto_more = chatsendmoreview.getViewTreeObserver();
		vto_more.addOnGlobalLayoutListener(BaseSingleChatFragment.this);
		realTimeLocTopView.setOnClickListener(this);
		btnSend.setOnClickListener(this);
		faceImg.setOnClickListener(this);
		img_more.setOnClickListener(this);
		img_voice_key.setOnClickListener(this);
		chatExpressionView.setExpItemClickListener(new ChatExpressionView.ExpItemClickListener() {
			@Override
			public void expItemClick(final int id, final String exp) {
				// Id 0 with "delete" is the delete key: it removes two chars ending at the cursor
				// when NewExpressionUtil.isEmojiCharacter rejects the char before the cursor,
				// otherwise one; a cursor at 0 does nothing.
				if (id == 0 && exp.equals("delete")) {
					int selectionStart = et_msg.getSelectionStart();
					if (selectionStart > 0) {
						String body = et_msg.getText().toString();
						if (!TextUtils.isEmpty(body)) {
							String tempStr = body.substring(0, selectionStart);
							int length = tempStr.length();
							char c = tempStr.charAt(length - 1);
							if (!NewExpressionUtil.isEmojiCharacter(c)) {
								et_msg.getEditableText().delete(length - 2, selectionStart);
							} else {
								et_msg.getEditableText().delete(tempStr.length() - 1, selectionStart);
							}
						}
					}
				} else {
					// Decodes the drawable off the UI thread, scales it to 58% (100x100 px becomes
					// 58x58), spans it over the expression text and hands it to editHandler for
					// insertion.
					new Thread(new Runnable() {
						@Override
						public void run() {
							Bitmap bitmap = BitmapFactory.decodeResource(BaseSingleChatFragment.this.getResources(), id);
							Matrix matrix = new Matrix();
							matrix.postScale(0.58f, 0.58f); //长和宽放大缩小的比例
							bitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
							ImageSpan imageSpan = new ImageSpan(getActivity(), bitmap);
							SpannableString spannableString = new SpannableString(exp);
							spannableString.setSpan(imageSpan, 0, exp.length(),
									Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
							editHandler.sendMessage(editHandler.obtainMessage(HANDLER_EDIT,
									spannableString));
						}
					}).start();
				}
			}
		});
		// Emoji keys insert their text directly; the delete key follows the same
		// one-or-two-character rule as the expression panel.
		chatExpressionView.setEmojiItemClickListener(new ChatExpressionView.EmojiItemClickListener() {
			@Override
			public void emojiItemClick(String exp) {
				if (exp.equals("delete")) {
					int selectionStart = et_msg.getSelectionStart();
					if (selectionStart > 0) {
						String body = et_msg.getText().toString();
						if (!TextUtils.isEmpty(body)) {
							String tempStr = body.substring(0, selectionStart);
							int length = tempStr.length();
							char c = tempStr.charAt(length - 1);
							if (!NewExpressionUtil.isEmojiCharacter(c)) {
								et_msg.getEditableText().delete(length - 2, selectionStart);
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
		// Empty text shows the more and voice buttons and hides send; non-empty text swaps them
		// unless voice mode (recordbutton visible) is on.
		et_msg.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				if("".equals(et_msg.getText().toString())){
					btnSend.setVisibility(View.GONE);
					img_more.setVisibility(View.VISIBLE);
					img_voice_key.setVisibility(View.VISIBLE);
					et_right_view.setOrientation(LinearLayout.HORIZONTAL);
				}else if (recordbutton.getVisibility() != View.VISIBLE) {
					img_more.setVisibility(View.GONE);
					btnSend.setVisibility(View.VISIBLE);
					img_voice_key.setVisibility(View.GONE);
					et_right_view.setOrientation(LinearLayout.VERTICAL);
                }
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
				
			}
			
			@Override
			public void afterTextChanged(Editable s) {
				
			}
		});
		// Any touch closes both panels; a downward drag of more than 5 dp hides the keyboard.
		// Returning false lets the EditText still handle the touch.
		et_msg.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (chatsendmoreview.isShown()) {
					chatsendmoreview.setVisibility(View.GONE);
					img_more.setSelected(false);
				}
				if (chatExpressionView.isShown()) {
					chatExpressionView.setVisibility(View.GONE);
					faceImg.setSelected(false);
				}
				switch (event.getAction()) {
				case MotionEvent.ACTION_DOWN:
					downY = event.getY();
					break;
				case MotionEvent.ACTION_MOVE:
					float moveY = event.getY();
					float disY = moveY - downY;
					if (disY > Tools.dp2Px(getActivity(), 5)) {
						Tools.hideKeyBoard(et_msg, getActivity());
					}
					break;
				default:
					break;
				}
				return false;
			}
		});
		// A null audio path sends nothing.
		recordbutton.setOnFinishedRecordListener(new RecordButton.OnFinishedRecordListener() {
			@Override
			public void onFinishedRecord(String audioPath, long time) {
				if (audioPath != null) {
					sendVoice(audioPath, time);
				}
			}
		});
		
		// A GIF is sent as a text message carrying its flag string.
		chatExpressionView.setGifItemClickListener(new ChatExpressionView.GifItemClickListener() {
			
			@Override
			public void gifItemClick(String flag) {
				sendMsg(flag);
			}
		});
		
		// position holds the string resource id of the tapped menu item, so each branch compares
		// against a string id.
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
					intent = new Intent(getActivity(), LocalImageListActivity.class);
					// Static selection limits on Bimp are set before the picker opens: 25 items,
					// up to 5 videos and 20 photos.
					Bimp.CAN_ADD_MAX_COUNT = 25;
					Bimp.MAX_VIDEO_COUNT = 5;
					Bimp.MAX_PHOTO_COUNT = 20;
					intent.putExtra("sendType", "chat");
					intent.putExtra("type", 4);
					startActivityForResult(intent, KITKAT_LESS);
					hideMoreView();
				} else if (position == com.login.R.string.sChatSendCamera) {
					// Camera permission is requested first and microphone only after it passes, so
					// CameraActivity opens only with both; this nesting works because each request
					// replaces mCallback only after the previous result was delivered.
					requestPermissionWithReason("", new PermissionCallback() {
						@Override
						public void onPermissionResult(boolean passed, List<String> deniedList, List<String> deniedAndNotAskedList, int requestCode) {
							if (passed) {
								requestPermissionWithReason("", new PermissionCallback() {
									@Override
									public void onPermissionResult(boolean passed, List<String> deniedList, List<String> deniedAndNotAskedList, int requestCode) {
										if (passed) {
											intent = new Intent(getActivity(), CameraActivity.class);
											intent.putExtra("sendType", "chat");
											startActivityForResult(intent, REQUEST_CODE_CAMERA);
										} else if (deniedList != null && deniedList.size() > 0) {
											PermissionDialogUtil.MicrophonePermissionTipDialog(getActivity());
										}
									}
								}, Manifest.permission.RECORD_AUDIO);
							} else if (deniedList != null && deniedList.size() > 0) {
								PermissionDialogUtil.CameraPermissionTipDialog(getActivity());
							}
						}
					}, Manifest.permission.CAMERA);
					// The menu closes at once, without waiting for the permission answer.
					hideMoreView();
				} else if (position == com.login.R.string.sChatVoiceCall) {
					try {
						MediaLogic.getInstance().startCall(getActivity(), toUserId, toUserNickname, "msg_type_voice_call");
					} catch (Exception e) {
						e.printStackTrace();
					}
					hideMoreView();
				} else if (position == com.login.R.string.sChatVideoCall) {
					try {
						MediaLogic.getInstance().startCall(getActivity(), toUserId, toUserNickname, "msg_type_video_call");
					} catch (Exception e) {
						e.printStackTrace();
					}
					hideMoreView();
				} else if (position == com.login.R.string.sShareLocation) {
					// A non-zero realTimeLocId means a location share is already running, so a new
					// one is refused; an open navigation activity also blocks it.
					if (SynoriaApplication.realTimeLocId != 0) {
						Tools.showToast(com.login.R.string.sMultiShareLocationTip);
					} else if (!ActivityUtils.isExitNavActivity()) {
						sendRealTimeLocation("real_time_location_start");
					} else {
						Toast.makeText(getActivity(), com.login.R.string.sNaviUnableFunctionTip, Toast.LENGTH_SHORT).show();
					}
					hideMoreView();
				} else if (position == com.login.R.string.sPlace) {
					if (!ActivityUtils.isExitNavActivity()) {
						// Global state flags are set before the search screen opens;
						// onEventMainThread resets currState to 0 when a POI comes back.
						SynoriaApplication.chatType = 0;
						SynoriaApplication.currState = 7;
						intent = new Intent(getActivity(), SearchActivity.class);
						intent.putExtra("isShowMapSelectedBtn", true);
						startActivity(intent);
						hideMoreView();
					} else {
						Toast.makeText(getActivity(), com.login.R.string.sNaviUnableFunctionTip, Toast.LENGTH_SHORT).show();
					}
				} else if (position == com.login.R.string.sFile) {
					// Opens the system content picker for any MIME type; the result is handled
					// under REQUEST_CODE_FILE.
					intent = new Intent(Intent.ACTION_GET_CONTENT);
					intent.setType("*/*");
					intent.addCategory(Intent.CATEGORY_OPENABLE);
					startActivityForResult(intent, REQUEST_CODE_FILE);
					hideMoreView();
				}
			}
		});
		// Ends the current live-location share, as a single-chat or group message depending on
		// realTimeLocType; both paths cancel the shared timer, clear userIds and reset
		// realTimeLocId to 0.
		realTimeLocTopView.setRealTimeLocStopListener(new RealTimeLocTopView.RealTimeLocStopListener() {
			@Override
			public void realTimeLocStop() {
				realTimeLocTopView.setVisibility(View.GONE);
				if (SynoriaApplication.realTimeLocType.equals("singlechat")) {
					ChatLogic.getInstance().sendRealTimeLocation("real_time_location_end", SynoriaApplication.realTimeLocId,
							SynoriaApplication.realTimeNickName, null);
					if (SynoriaApplication.timer != null) {
						SynoriaApplication.timer.cancel();
						SynoriaApplication.timer = null;
					}
					if (SynoriaApplication.userIds != null) {
						SynoriaApplication.userIds.clear();
					}
					SynoriaApplication.realTimeLocId = 0;
					if (Constant.bInitNavSystem) {
						PositionLogic.exitChatShareLocation();
					}
				} else {
					MultiChatLogic.getInstance().sendRealTimeLocation(SynoriaApplication.roomJid, SynoriaApplication.realTimeLocId,
							"real_time_location_end", SynoriaApplication.roomName, null);
					if (SynoriaApplication.timer != null) {
						SynoriaApplication.timer.cancel();
						SynoriaApplication.timer = null;
					}
					if (SynoriaApplication.userIds != null) {
						SynoriaApplication.userIds.clear();
					}
					SynoriaApplication.realTimeLocId = 0;
					if (Constant.bInitNavSystem) {
						PositionLogic.exitChatShareLocation();
					}
				}
			}
		});
		img_back.setOnLongClickListener(new View.OnLongClickListener() {
			@Override
			public boolean onLongClick(View v) {
				ToastUtils.showToast(getActivity(), "dddddddd");
				return true;
			}
		});
	}
	
	/**
	 * Handles the top location bar, send, the expression and more panels, the voice/keyboard
	 * toggle and the call dialog.
	 */
	@Override
	public void onClick(View v) {
		int id = v.getId();
		if (id == R.id.real_time_loc_top_view) {
			if(isFromNavi){
				Tools.showToast(com.login.R.string.sNavigationShareLocationTip);
			}else {
				Intent intent = new Intent(getActivity(), MapActivity.class);
				intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				intent.setAction(Intent.ACTION_MAIN);
				intent.putExtra("realtimeloc",true);
				startActivity(intent);
			}
		} else if (id == R.id.btnSend) {
			// The box is cleared even when sendMsg refuses the text.
			String msg = et_msg.getText().toString();
			sendMsg(msg);
			et_msg.setText("");
		} else if (id == R.id.img_exp) {
			// The expression and more panels are exclusive: opening one hides the other and clears
			// its selected state, and the panel appears 50 ms after the keyboard is told to hide.
			if (chatExpressionView.getVisibility() == View.GONE) {
				faceImg.setSelected(true);
				Tools.hideKeyBoard(et_msg, getActivity());
				new Handler().postDelayed(new Runnable() {
					@Override
					public void run() {
						chatExpressionView.setVisibility(View.VISIBLE);
					}
				}, 50);
				chatsendmoreview.setVisibility(View.GONE);
				img_more.setSelected(false);
			} else {
				faceImg.setSelected(false);
				chatExpressionView.setVisibility(View.GONE);
				Tools.showSoftInput(getActivity(),et_msg,50);
			}
		} else if (id == R.id.img_more) {
			// Opening the more panel also leaves voice mode and brings back the text box.
			et_msg.clearFocus();
			if (chatsendmoreview.getVisibility() == View.GONE) {
				img_more.setSelected(true);
				Tools.hideKeyBoard(et_msg, getActivity());
				new Handler().postDelayed(new Runnable() {
					@Override
					public void run() {
						chatsendmoreview.setVisibility(View.VISIBLE);
					}
				}, 50);
				chatExpressionView.setVisibility(View.GONE);
				faceImg.setSelected(false);
				faceImg.setVisibility(View.VISIBLE);
				recordbutton.setVisibility(View.GONE);
				et_msg.setVisibility(View.VISIBLE);
			} else {
				img_more.setSelected(false);
				chatsendmoreview.setVisibility(View.GONE);
			}
		} else if (id == R.id.img_voice_key) {
			// Entering voice mode needs RECORD_AUDIO; on denial the tip dialog appears only for
			// permissions the system will no longer ask about.
			if(recordbutton.getVisibility() == View.GONE){
				requestPermissionWithReason("", new PermissionCallback(){
					@Override
					public void onPermissionResult(boolean passed, List<String> deniedList, List<String> deniedAndNotAskedList, int requestCode) {
						if(passed){
							et_msg.setVisibility(View.GONE);
							faceImg.setVisibility(View.GONE);
							chatExpressionView.setVisibility(View.GONE);
							recordbutton.setVisibility(View.VISIBLE);
							chatsendmoreview.setVisibility(View.GONE);
							faceImg.setSelected(false);
							img_more.setSelected(false);
							Tools.hideKeyBoard(et_msg, getActivity());
							// DateUtils.isDayNight picks the day or night keyboard icon.
							if(DateUtils.isDayNight()) {
								img_voice_key.setImageResource(R.drawable.icon_chat_keyboard);
							} else {
								img_voice_key.setImageResource(R.drawable.icon_chat_keyboard_night);
							}
						}else{
							if (deniedAndNotAskedList != null && deniedAndNotAskedList.size() > 0) {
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
		} else if (id == R.id.call) {
			// The dialog is dismissed whether startCall succeeds or throws.
			final ChatCallDialog dialog = new ChatCallDialog(getActivity());
			dialog.show();
			dialog.setOnDialogClickListener(new ChatCallDialog.OnDialogClickListener() {
				@Override
				public void onClick(int id) {
					if (id == R.id.video_call) {
						try {
						MediaLogic.getInstance().startCall(getActivity(), toUserId, toUserNickname, "msg_type_video_call");
						dialog.dismiss();
						} catch (Exception e) {
							e.printStackTrace();
							dialog.dismiss();
						}
					} else if (id == R.id.voice_call) {
						try {
							MediaLogic.getInstance().startCall(getActivity(), toUserId, toUserNickname, "msg_type_voice_call");
						dialog.dismiss();
						} catch (Exception e) {
							e.printStackTrace();
							dialog.dismiss();
						}
						}
				}
			});
		}
	}

	/**
	 * Empty handler; clicklitener registers it on both bottom panels.
	 */
	@Override
	public void onGlobalLayout() {
	}

		/**
		 * Picks this chat's background path from backMap, uses the shared all-chats file when that
		 * path is not a file, and keeps the "delete" marker as it is. The file is then decoded on
		 * a worker thread; decodeFile gives null for the marker, so INIT_BG shows no image.
		 */
		public void initBackground(long id){
			String deleteBackPath = SynoriaApplication.backMap.get(id);
			backPath = SynoriaApplication.backMap.get(id);
			if (!Tools.isFile(backPath) && Tools.isFile(all_back_file)) {
				backPath = all_back_file.getAbsolutePath();
			}
			//当前背景删除，但是总的还有
			if (deleteBackPath != null && deleteBackPath.equals("delete")) {
				backPath = deleteBackPath;
			}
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
	 * Loads the draft, copies every stored background into backMap, shows this chat's background
	 * and makes list taps and scrolls close the panels and keyboard.
	 */
	private void initData() {
		backgroundpath = Tools.getChatBackgroundPath(getActivity());
		all_back_file = new File(backgroundpath, "chat_all_background.jpeg");
		//需要显示草稿
		ChatDraftBean chatDraftBean = ChatDraftOperDb.getInstance().getDraft(mineId + toUserId);
		if (chatDraftBean != null && !TextUtils.isEmpty(chatDraftBean.getDraft())) {
			et_msg.setText(chatDraftBean.getDraft());
		}
		//获取数据库所有背景
		List<ChatBackgroundBean> backs = ChatBackgroundOperDb.getInstance().findAllBackground();
		if (backs != null) {
			for (int i = 0; i < backs.size(); i++) {
				SynoriaApplication.backMap.put(backs.get(i).getUserIdOrRoomId(),backs.get(i).getBackground());
			}
		}
		initBackground(mineId + toUserId);
		setListViewScrollCallBack(new SingleChatFragment.SingleListViewScrollCallBack() {
			@Override
			public void scrollBack() {
				hideMoreView();
			}
		});
		// Recomputes backPath with the same rules, without decoding again.
		initBackground();
	}

	/**
	 * 长按自定义listview后弹出设置背景的dialog
	 */
	private void showDialog(final DialogUtil dialog,final int[] ids) {
			// Handles the background menu: set this chat's image (returned under
			// REQUEST_CODE_CAMERA), set one image for all chats, delete this chat's image, delete
			// all images, or cancel.
			dialog.showDialog(ids, new DialogUtil.DialogCallback() {
				@Override
				@SuppressLint("NewApi")
				public void onClickBack(int type) {
						if (type == R.id.set_tv) {
							Intent intent =new Intent(getActivity(), LocalImageListActivity.class);
							intent.putExtra("type", 1);
							Bimp.CAN_ADD_MAX_COUNT = 1;
							startActivityForResult(intent, REQUEST_CODE_CAMERA);
							dialog.dismiss();
						} else if (type == R.id.set_all) {
							final Intent all_back_intent = new Intent(getActivity(), LocalImageListActivity.class);
							all_back_intent.putExtra("type", 1);
							Bimp.CAN_ADD_MAX_COUNT = 1;
							startActivityForResult(all_back_intent,EDIT_ALL_BACKGROUND);
						dialog.dismiss();
						} else if(type == R.id.delete_ll){

							// The shared all-chats file is kept, and only the chat's own file is
							// deleted; backMap gets the "delete" marker so the shared file is not
							// shown for this chat either.
							if (!backPath.contains("chat_all_background")) {
								Tools.deleteFile(backPath);
							}
							SynoriaApplication.backMap.put(mineId + toUserId, "delete");
							backPath = "";
							mHandler.post(new Runnable() {
								@Override
								public void run() {
									img_back.setImageDrawable(null);
									dialog.dismiss();
								}
							});

						}else if (type == R.id.delete_all) {
							// Deletes every file in the background folder and empties backMap,
							// including the shared file.
							FileUtil.deleteAllFiles(new File(backgroundpath));
							SynoriaApplication.backMap.clear();
							mHandler.post(new Runnable() {
								@Override
								public void run() {
									img_back.setImageDrawable(null);
								}
							});
							dialog.dismiss();
						} else if (type == R.id.cancel_tv) {
							dialog.dismiss();
						}
				}
			});
	}

	/**
	 * Same path rules as initBackground(long) for this chat's key, updating only backPath without
	 * loading an image.
	 */
	public void initBackground() {
		String deleteBackPath = SynoriaApplication.backMap.get(mineId + toUserId);
		backPath = SynoriaApplication.backMap.get(mineId + toUserId);
		if (!Tools.isFile(backPath) && Tools.isFile(all_back_file)) {
			backPath = all_back_file.getAbsolutePath();
		}
		// 当前背景删除，但是总的还有
		if (deleteBackPath != null && deleteBackPath.equals("delete")) {
			backPath = deleteBackPath;
		}
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		if(Tools.isLandscape(getActivity())){
			Log.i("chat_layout", "siglechatFRagment land");
		}else{
			Log.i("chat_layout", "siglechatFragment por");
		}
		// Rebuilds the background dialog's window after a rotation so it stays at the bottom.
		if (dialog != null) {
			dialog.initdialog(getActivity(),Gravity.BOTTOM, 0, 0, 0, 0);
		}
	}

	@Subscribe
	public void onEventMainThread(SharePoiEvent spEvent) {
		if (spEvent.type == 0) {
			sharePoi(spEvent.content);//POI分享
		}
		SynoriaApplication.currState = 0;
	}
	
	/**
	 * 点击弹出项时收起分享的view
	 */
	public void hideMoreView() {
		if (chatsendmoreview.isShown()) {
			chatsendmoreview.setVisibility(View.GONE);
			img_more.setSelected(false);
		}
		if(chatExpressionView.isShown()){
			chatExpressionView.setVisibility(View.GONE);
			faceImg.setSelected(false);
		}
		Tools.hideKeyBoard(et_msg, getActivity());
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (resultCode != Activity.RESULT_CANCELED) {
			switch (requestCode) {
				case KITKAT_LESS:
					// The picker answers 301 to start a location share and 901 to mean back
					// without sending; any other code sends the selection, and the static list is
					// cleared afterwards.
					if (resultCode == 301) {
						sendRealTimeLocation("real_time_location_start");
						break;
					}
					if (resultCode != RESULT_PREVIEW_BACK) {
						List<ImageItem> list = Bimp.tempSelectBitmap;
						sendImgOrVideo(list);
						Bimp.tempSelectBitmap.clear();
					}
					break;
				case VIDIO_REQUEST_CODE: {
					// Builds a 480x800 thumbnail for the returned video and saves it under a name
					// taken from the current time.
					String path = data.getStringExtra("path");
					FileUtil.getFileType(path);
					data.getLongExtra("duration", 0);
					Bitmap bitmap = FileUtil.getVideoThumbnail(path, 480, 800, 1);
					try {
						String imgPath = FileUtil.saveMyBitmap("" + System.currentTimeMillis(), bitmap, getActivity());
						FileUtil.getFileType(imgPath);
					} catch (IOException e) {
						e.printStackTrace();
					}
					break;
				}
				case REQUEST_CODE_CAMERA:
					// Only result code 300 sends what is in Bimp.tempSelectBitmap.
					if (resultCode == 300) {
						sendImgOrVideo(Bimp.tempSelectBitmap);
						Bimp.tempSelectBitmap.clear();
					}
					break;
				case REQUEST_CODE_FILE: {
					// A content Uri that cannot be resolved to a local path shows a file-not-found
					// toast instead of sending.
					String filePath = UriUtils.getImageAbsolutePath(getActivity(), data.getData());
					if (filePath != null) {
						sendFile(filePath);
						break;
					}
					Toast.makeText(getActivity(), getString(com.login.R.string.fileNotFind), Toast.LENGTH_SHORT).show();
					break;
				}
				case REQUEST_CODE_CONTACT: {
					// The chosen contact is turned into share JSON and sent with the POI share
					// call.
					ContactBean bean = (ContactBean) data.getSerializableExtra("contact");
					String json = ToJsonUtils.getShareBoobuzJson(bean);
					shareBoobuzMsg(json);
					break;
				}
				case REQUEST_HOTEL_FILTER: {
					String hotelFilter = data.getStringExtra("hotelfilter");
					sendHotelListMsg(hotelFilter);
					break;
				}
				default:
					break;
			}
		}
		if (resultCode != Activity.RESULT_CANCELED) {
			switch (requestCode) {
				case EDIT_BACKGROUND:
					// The first selected image becomes this chat's background file and is shown at
					// once; the picker limit goes back to 4 whether or not an image was chosen.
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
				case EDIT_ALL_BACKGROUND: {
					// With nothing selected only the picker limit is restored. Otherwise the new
					// shared image replaces every per-chat background, so backMap and the stored
					// backgrounds are cleared as well.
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
					SynoriaApplication.backMap.clear();
					ChatBackgroundOperDb.getInstance().deleteAllBackground();
					break;
				}
				default:
					break;
			}
		}
	}

	/**
	 * Writes a resized copy of the picked image to <key>.jpeg in the background folder (key 125
	 * gives 125.jpeg) and records it only in the in-memory backMap.
	 */
	private File setBackground(String path) {
		long id = mineId + toUserId;
		File file = new File(backgroundpath, id + ".jpeg");
		BitmapUtils.generateMiddleBmp(path, file.getAbsolutePath(), 1024.0, 70);
		SynoriaApplication.backMap.put(id, file.getAbsolutePath());
		return file;
	}

	/**
	 * Deletes every file in the background folder, per-chat images included, before writing the
	 * shared chat_all_background.jpeg.
	 */
	private File setAllBackground(String path) {
		FileUtil.deleteAllFiles(new File(backgroundpath));
		File file = new File(backgroundpath, "chat_all_background.jpeg");
		BitmapUtils.generateMiddleBmp(path, file.getAbsolutePath(), 1024.0, 70);
		return file;
	}

	@Override
	public void onPause() {
		super.onPause();
		ChatVoicePlayClickListener.stopCurrentPlayVoice();
		// 保存草稿
		String draft = et_msg.getText().toString().trim();
		ChatDraftBean bean = new ChatDraftBean();
		bean.setDraft(draft);
		bean.setUserIdOrRoomId(mineId + toUserId);
		if (ChatDraftOperDb.getInstance().getDraft(mineId + toUserId) == null) {
			ChatDraftOperDb.getInstance().saveDraft(bean);
		} else {
			ChatDraftBean chatDraftBean = ChatDraftOperDb.getInstance().getDraft(mineId + toUserId);
			if (!chatDraftBean.getDraft().equals(draft)) {
				ChatDraftOperDb.getInstance().updateDraft(bean, mineId + toUserId);
			}
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		getActivity().unregisterReceiver(dbChangeReceiver);
		if (EventBus.getDefault().isRegistered(this)) {
			EventBus.getDefault().unregister(this);
		}
		if (realTimeLocUserIdReceiver != null) {
			getActivity().unregisterReceiver(realTimeLocUserIdReceiver);
			realTimeLocUserIdReceiver = null;
		}
		if (sendImageReceiver != null) {
			getActivity().unregisterReceiver(sendImageReceiver);
			sendImageReceiver = null;
		}
		dbChangeListener = null;
	}

	/**
	 * Before API 23 permissions come with the install, so the result is true; otherwise each
	 * permission not granted is added to mDeniedPermissionList, which the caller must clear.
	 */
	public boolean hasPermissions(String... perms) {
		boolean granted;
		if (Build.VERSION.SDK_INT < 23) {
			granted = true;
		} else {
			granted = true;
			for (String perm : perms) {
				if (PermissionChecker.checkSelfPermission(getActivity(), perm) != PermissionChecker.PERMISSION_GRANTED) {
					granted = false;
					mDeniedPermissionList.add(perm);
				}
			}
		}
		return granted;
	}

	@TargetApi(23)
	public void requestPermissionWithReason(String reason, PermissionCallback callback, String... perms) {
		mDeniedPermissionList.clear();
		mPermissions = perms;
		mReason = reason;
		mCallback = callback;
		if (hasPermissions(perms)) {
			callback.onPermissionResult(true, null, null, mPermissionCode);
		} else {
			String[] permissions = mDeniedPermissionList.toArray(new String[mDeniedPermissionList.size()]);
			requestPermissions(permissions, mPermissionCode);
		}
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		switch (requestCode) {
			case 1: {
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
					break;
				}
				mCallback.onPermissionResult(false, deniedList, deniedAndNotAskedList, mPermissionCode);
				break;
			}
			default:
				break;
		}
	}

	/**
	 * Stops an inertial scroll by calling endFling on the list's fling runnable; it does nothing
	 * if the reflection lookup failed.
	 */
	public void stop(ChatPullToRefreshListView list) {
		if (mFlingEndMethod != null) {
			try {
				mFlingEndMethod.invoke(mFlingEndField.get(list.getRefreshableView()));
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Posted so it runs after pending layout; getCount includes the footer view, so the last index
	 * is the footer row.
	 */
	public void scrollMyListViewToBottom() {
		pullChatlistView.post(new Runnable() {
			@Override
			public void run() {
				refreshableView.setSelection(refreshableView.getCount() - 1);
			}
		});
	}

	@Override
	public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
		Debuglog.i("------chat_history", "pullDownToRefresh: \u52a0\u8f7d\u7b49\u591a\u5f02\u6b65\u8bf7\u6c42\u5386\u53f2\u63a5\u53e3\uff1a");
		mCurrentPosition = refreshableView.getLastVisiblePosition();
		new AsyncTask<String, Void, List<ChatMsgBean>>() {
			@Override
			protected List<ChatMsgBean> doInBackground(String... params) {
				int count;
				long time;
				// With an empty list it counts from zero and uses the current time, which fetches
				// the newest page.
				if (mList != null && mList.size() > 0) {
					count = mList.size();
					time = mList.get(0).getTime();
				} else {
					count = 0;
					time = DateUtils.getCurrTime();
				}
				return HistoryRecordLogic.getInstance().getSingleRecords(count, toUserId, 20, time);
			}

			@Override
			protected void onPostExecute(List<ChatMsgBean> result) {
				super.onPostExecute(result);
				pullChatlistView.onRefreshComplete();
				if (result != null && result.size() > 0) {
					mList.addAll(0, result);
					mAdapter.notifyDataSetChanged();
					mCurrentPosition = result.size() + mCurrentPosition;
					refreshableView.setSelectionFromTop(mCurrentPosition, firstTop);
				}
			}
		}.execute("hkjshk");
	}

	@Override
	public void onResume() {
		super.onResume();
		initData(true);
	}

	@Override
	public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// Loads only if nothing has loaded yet and the fragment is visible to the user.
		if (!isLoaded && getUserVisibleHint()) {
			initData(true);
		}
	}

	@SuppressLint("StaticFieldLeak")
	public void initData(final boolean isSetSelected) {
		Tools.cancelNotification((int) toUserId, SynoriaApplication.getInstance());
		isLoaded = true;
		upDateUnReadCount();
		new AsyncTask<String, Void, List<ChatMsgBean>>() {
			@Override
			protected List<ChatMsgBean> doInBackground(String... params) {
				return HistoryRecordLogic.getInstance().getSingleRecords(0, toUserId, 20, DateUtils.getCurrTime());
			}

			@Override
			protected void onPostExecute(List<ChatMsgBean> result) {
				super.onPostExecute(result);
				mList = result;
				mAdapter.setData(mList);
				if (!isScroll && mList != null && isSetSelected) {
					pullChatlistView.setSelection(mList.size() - 1);
				}
			}
		}.execute();
	}

	/**
	 * Marks every message from the peer to this user as read, sets the session's unread count to 0
	 * and broadcasts "db.chat.action.session" so session lists refresh.
	 */
	public void upDateUnReadCount() {
		ChatMsgBean bean = new ChatMsgBean();
		bean.setFromUserId(toUserId);
		bean.setIsReaded(1);
		bean.setToUserId(mineId);
		bean.setIsComing(0);
		ChatOperDb.getInstance().updateUnreadToRead(bean);
		ChatSessionBean sessionBean = new ChatSessionBean();
		sessionBean.setFromUserId(toUserId);
		sessionBean.setNotReadCount(0);
		sessionBean.setToUserId(mineId);
		ChatOperDb.getInstance().updateSessionUnreadToRead(sessionBean);
		Intent sessionIntent = new Intent();
		sessionIntent.setAction("db.chat.action.session");
		SynoriaApplication.getInstance().sendBroadcast(sessionIntent);
	}

	/**
	 * Fills isCanChat on a new thread; until it finishes, every send guarded by isCanChat is
	 * refused.
	 */
	private void getArgumentsData() {

		new Thread(new Runnable() {
			@Override
			public void run() {
				isCanChat = ContactLogic.getInstance().isCanChat(toUserId);
			}
		}).start();
	}

	/**
	 * Sets the list footer spacer's height; the keyboard listener keeps it equal to the input
	 * height plus paddingTop.
	 */
	public void setHeight(int height) {
		ViewGroup.LayoutParams lp = text.getLayoutParams();
		lp.height = height;
		text.setLayoutParams(lp);
	}

	public int getHeight() {
		return text.getHeight();
	}

	/**
	 * Stopping the fling first keeps an ongoing inertial scroll from carrying the list away from
	 * the bottom.
	 */
	public void selectListViewBottom() {
		// 停止列表惯性滚动
		stop(pullChatlistView);
		// 滚动到列表底部
		scrollMyListViewToBottom();
	}

	/**
	 * Sends trimmed text only when chat is allowed and it is not blank; in every case the list
	 * then goes to the bottom.
	 */
	public void sendMsg(String msg) {
		if (isCanChat == true) {
			String s = msg.trim();
			if (!s.isEmpty()) {
				isScroll = false;
				ChatLogic.getInstance().sendMsgText(toUserId, toUserNickname, s);
			} else {
				Tools.showToast(com.login.R.string.sChatNoBlankMassage);
                }
		} else {
			Tools.showToast(com.login.R.string.sNotAllowedChat);
        }
		selectListViewBottom();
	}

	public void sendShareAppMsg(String body) {
		if (isCanChat) {
			isScroll = false;
			ChatLogic.getInstance().sendShareAppMsg(getActivity(), body, toUserId, toUserNickname);
		} else {
			Tools.showToast(com.login.R.string.sNotAllowedChat);
        }
	}

	/**
	 * The recording is sent with the format label "aac"; a failure is only logged.
	 */
	public void sendVoice(String audioPath, long time) {
		if (isCanChat) {
			try {
					isScroll = false;
				ChatLogic.getInstance().sendMsgVoice(toUserId, toUserNickname,
						"aac", audioPath, time);
			} catch (Exception e) {
				e.printStackTrace();
			}
		} else {
			Tools.showToast(com.login.R.string.sNotAllowedChat);
        }
	}
	
	/**
	 * Sends the POI JSON to the peer.
	 */
	public void sharePoi(String poiJson) {
		ChatLogic.getInstance().sendSharePoiMsg(toUserId,toUserNickname,poiJson);
	}

	/**
	 * Videos become local message rows written together in one insert, while each image goes
	 * through sendImg; a session update runs once with the video label, however many videos there
	 * were.
	 */
	public void sendImgOrVideo(List<ImageItem> list) {
		if (isCanChat) {
			isScroll = false;
			List<ChatMsgBean> videos = new ArrayList<>();
			for (int i = 0; i < list.size(); i++) {
				if (list.get(i).isVideo()) {
					ChatMsgBean chatMsgBean = ChatLogic.getInstance().getChatInfoTo(toUserId, toUserNickname, "", "msg_type_video");
					long clientTime = DateUtils.getCurrTime();
					chatMsgBean.setTime(clientTime);
					String path = list.get(i).getZipPath();
					long duration = list.get(i).getVideoDuration();
					// Without a thumbnail from the picker, a frame is taken from the video and
					// saved at quality 50 as thumb_<millis>.jpeg in the cache folder.
					if (list.get(i).getVideoThumbPath() == null) {
						// 没有缩略图时取视频首帧
						Bitmap firstFrameBitmap = BitmapTools.getVideoThumbnail(path, 2);
						String VideoThumbPath = Tools.getCachePicPath(getContext()) + "thumb_" + System.currentTimeMillis() + ".jpeg";
						BitmapTools.compressBitmap2File(firstFrameBitmap, VideoThumbPath, 50);
						chatMsgBean.setMediaThumbNativePath(VideoThumbPath);
					} else {
						chatMsgBean.setMediaThumbNativePath(list.get(i).getVideoThumbPath());
					}
					chatMsgBean.setMediaNativePath(path);
					JSONObject msgBody = new JSONObject();
					File videoFile = new File(path);
					// The size stays 0 when the video file does not exist.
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
					// The message id is the packet id of a newly built, unsent message.
					chatMsgBean.setMessageId(getMessageBean("", "msg_type_video").getPacketID());
					chatMsgBean.setSendStatus(0);
					videos.add(chatMsgBean);
				} else {
					sendImg(list.get(i));
				}
			}
			if (videos != null && videos.size() > 0) {
				ChatOperDb.getInstance().insertChatMsgs(videos);
				updateSession(toUserId, toUserNickname, "msg_type_text",
						SynoriaApplication.getInstance().getString(com.login.R.string.sChatVideo));
			}
		} else {
			Tools.showToast(com.login.R.string.sNotAllowedChat);
		}
	}

	/**
	 * Builds an outgoing message with type, nickname and avatar properties, using "" for a missing
	 * nickname or avatar; callers here use only its packet id.
	 */
	private org.jivesoftware.smack.packet.Message getMessageBean(String msgBody, String msgType) {
		org.jivesoftware.smack.packet.Message message = new org.jivesoftware.smack.packet.Message();
		if (!TextUtils.isEmpty(msgBody)) {
			message.setBody(msgBody);
		}
		message.setProperty("msgType", msgType);
		String userName = SettingUtil.getInstance().getUserNick();
		if (TextUtils.isEmpty(userName)) {
			userName = "";
		}
		message.setProperty("fromNickName", userName);
		String fromImgUrl = SettingUtil.getInstance().getUserImgUrl();
		if (TextUtils.isEmpty(fromImgUrl)) {
			fromImgUrl = "";
		}
		message.setProperty("fromImgUrl", fromImgUrl);
		return message;
	}

	/**
	 * Hands the image to ChatLogic on SynoriaApplication.singleThreadExecutor, off the UI thread.
	 */
	public void sendImg(final ImageItem item) {
		if (isCanChat) {
			isScroll = false;
			SynoriaApplication.singleThreadExecutor.execute(new Runnable() {
				@Override
				public void run() {
					ChatLogic.getInstance().sendMsgImgFirst(toUserId, toUserNickname, item);
				}
			});
		} else {
			Tools.showToast(com.login.R.string.sNotAllowedChat);
		}
	}

	/**
	 * Opens the map in live-location mode, except when the chat was opened from navigation.
	 */
	private void go2Map() {
		if (!isFromNavi) {
			Intent intent = new Intent(getContext(), MapActivity.class);
			intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			intent.setAction(Intent.ACTION_MAIN);
			intent.putExtra("realtimeloc", true);
			getActivity().startActivity(intent);
		}
	}

	/**
	 * "real_time_location_start" records this peer as the share target, adds this user to userIds
	 * and opens the map; "real_time_location_end" cancels the timer and clears that state. Either
	 * way the state message is sent to the peer.
	 */
	public void sendRealTimeLocation(String state) {
		if (state.equals("real_time_location_start")) {
			if (Constant.bInitNavSystem) {
				PositionLogic.enterChatShareLocation(getContext());
			}
			SynoriaApplication.realTimeLocId = toUserId;
			SynoriaApplication.realTimeNickName = toUserNickname;
			SynoriaApplication.realTimeLocType = "singlechat";
			if (!SynoriaApplication.userIds.contains(SettingUtil.getInstance().getUserId())) {
				SynoriaApplication.userIds.add(Long.valueOf(SettingUtil.getInstance().getUserId()));
			}
			go2Map();
		}
		if (state.equals("real_time_location_end")) {
			if (SynoriaApplication.timer != null) {
				SynoriaApplication.timer.cancel();
				SynoriaApplication.timer = null;
			}
			if (SynoriaApplication.userIds != null) {
				SynoriaApplication.userIds.clear();
			}
			SynoriaApplication.realTimeLocId = 0;
			if (Constant.bInitNavSystem) {
				PositionLogic.exitChatShareLocation();
			}
		}
		ChatLogic.getInstance().sendRealTimeLocation(state, toUserId, toUserNickname, null);
	}

	/**
	 * Accepts a share the peer started: sets the same global state as a start, also starts polling
	 * positions through the timer ChatLogic returns, and sends a start confirmation. The caller
	 * opens the map.
	 */
	public void confirmRealTimeLocation() {
		if (Constant.bInitNavSystem) {
			PositionLogic.enterChatShareLocation(getContext());
		}
		SynoriaApplication.realTimeLocId = toUserId;
		SynoriaApplication.realTimeNickName = toUserNickname;
		SynoriaApplication.realTimeLocType = "singlechat";
		if (!SynoriaApplication.userIds.contains(SettingUtil.getInstance().getUserId())) {
			SynoriaApplication.userIds.add(Long.valueOf(SettingUtil.getInstance().getUserId()));
		}
		SynoriaApplication.timer = ChatLogic.getInstance().getUserPoint(SynoriaApplication.userIds);
		ChatLogic.getInstance().confirmRealTimeLocation("real_time_location_start", toUserId, toUserNickname, null);
	}

	/**
	 * Like the video branch of sendImgOrVideo, but for one item from SendImageReceiver: it uses
	 * the source path, not the zip path, and the thumbnail as given.
	 */
	public void sendVideo(ImageItem item) {
		ChatMsgBean chatMsgBean = ChatLogic.getInstance().getChatInfoTo(toUserId, toUserNickname, "", "msg_type_video");
		long clientTime =DateUtils.getCurrTime();
		chatMsgBean.setTime(clientTime);
		Debuglog.i("sendVideoTime", "sendVideo=" + DateUtils.getCurrTime() + "");
		chatMsgBean.setMediaNativePath(item.getSourcePath());
		chatMsgBean.setMediaThumbNativePath(item.getVideoThumbPath());
		JSONObject msgBody = new JSONObject();
		File videoFile = new File(item.getSourcePath());
		long fileSize=0;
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
		org.jivesoftware.smack.packet.Message message = getMessageBean("", "msg_type_video");
		chatMsgBean.setMessageId(message.getPacketID());
		chatMsgBean.setSendStatus(0);
		ChatOperDb.getInstance().insertChatMsg(chatMsgBean);
		updateSession(toUserId, toUserNickname, "msg_type_text", SynoriaApplication.getInstance().getString(com.login.R.string.sChatVideo));
	}

	/**
	 * Stores a local file message; size and name go into the JSON only when the file exists,
	 * otherwise the content is an empty object.
	 */
	public void sendFile(String path) {
		ChatMsgBean chatMsgBean = ChatLogic.getInstance().getChatInfoTo(toUserId, toUserNickname, "", "msg_type_file");
		long clientTime = DateUtils.getCurrTime();
		chatMsgBean.setTime(clientTime);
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
		org.jivesoftware.smack.packet.Message message = getMessageBean("", "msg_type_file");
		chatMsgBean.setMessageId(message.getPacketID());
		chatMsgBean.setSendStatus(0);
		chatMsgBean.setIsComing(1);
		ChatOperDb.getInstance().insertChatMsg(chatMsgBean);
		updateSession(toUserId, toUserNickname, "msg_type_text", SynoriaApplication.getInstance().getString(com.login.R.string.Files));
	}

	/**
	 * Writes the session row with the peer as sender, this user as receiver and an unread count of
	 * 0, as the chat type "chat".
	 */
	void updateSession(long fromUserId, String fromUserNickName, String type, String content) {
		ChatSessionBean chatData = new ChatSessionBean();
		chatData.setFromUserId(fromUserId);
		chatData.setFromUserNickName(fromUserNickName);
		chatData.setToUserId(SettingUtil.getInstance().getUserId());
		chatData.setToUserNickName(SettingUtil.getInstance().getUserNick());
		chatData.setNotReadCount(0);
		chatData.setContent(content);
		chatData.setTime(DateUtils.getCurrTime());
		chatData.setType(type);
		chatData.setChatType("chat");
		ChatOperDb.getInstance().insertOrUpdateSession(chatData);
	}

	/**
	 * Only messages from the peer are placed. The list is ascending by time: a time strictly
	 * between the oldest and newest is added and the list re-sorted, a newer time is appended by
	 * the adapter, and an older one is not shown. With times 100, 200 and 300, 250 is sorted in,
	 * 350 appended, and 50, 100 or 300 are not added.
	 */
	public void insertMsg(ChatMsgBean chatMsgBean) {
		if (chatMsgBean.getFromUserId() == toUserId) {
			if (mList != null && mList.size() > 0) {
				ChatMsgBean firstMsgBean = mList.get(mList.size() - 1);
				ChatMsgBean lastMsgBean = mList.get(0);
				long chatMsgTime = chatMsgBean.getTime();
				if (chatMsgTime < firstMsgBean.getTime() && chatMsgTime > lastMsgBean.getTime()) {
					mList.add(chatMsgBean);
					// 按时间排序
					Collections.sort(mList, new Comparator<ChatMsgBean>() {
						@Override
						public int compare(ChatMsgBean arg0, ChatMsgBean arg1) {
							return new Long(arg0.getTime()).compareTo(new Long(arg1.getTime()));
						}
					});
					mAdapter.setData(mList);
				} else if (chatMsgTime > firstMsgBean.getTime()) {
					mAdapter.insertMsg(chatMsgBean);
				} else if (chatMsgTime < lastMsgBean.getTime()) {
				}
			} else {
				// An empty or null list takes any message from the peer.
				mAdapter.insertMsg(chatMsgBean);
			}
		}
	}

	/**
	 * Only messages from the peer are passed on; delMsg below passes on every message.
	 */
	public void updateMsg(ChatMsgBean chatMsgBean) {
		if (chatMsgBean.getFromUserId() == toUserId) {
			mAdapter.updateMsg(chatMsgBean);
		}
	}

	public void delMsg(ChatMsgBean chatMsgBean) {
		mAdapter.delMsg(chatMsgBean);
	}

	public void delMsg(String msgId) {
		mAdapter.delMsg(msgId);
	}

	public void initdialog() {
		mAdapter.initShareAppDialog();
	}

	public void shareBoobuzMsg(String json) {
		ChatLogic.getInstance().sendSharePoiMsg(toUserId, toUserNickname, json);
	}

	public void sendHotelListMsg(String filter) {
		ChatLogic.getInstance().sendHotelList(toUserId, toUserNickname, filter);
	}

	/**
	 * Wires the adapter's accept-location callback, long press for the background menu, and item
	 * taps and drag scrolls that close the panels through listViewScrollCallBack, which initData
	 * sets.
	 */
	private void clickListener() {
		mAdapter.setRealTimeLocationCallback(new SingleChatAdapter.RealTimeLocationCallback() {
			@Override
			public void realtime() {
				confirmRealTimeLocation();
				go2Map();
			}
		});
		pullChatlistView.setOnCustomLongClickListener(new ChatPullToRefreshListView.CustomLongClickListener() {
			@Override
			public void onLongClickListener() {
				mHandler.post(new Runnable() {
					@Override
					public void run() {
						editBackground();
					}
				});
			}
		});

		pullChatlistView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
					listViewScrollCallBack.scrollBack();
			}
		});
		pullChatlistView.setOnScrollListener(new AbsListView.OnScrollListener() {
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL) {
						listViewScrollCallBack.scrollBack();
				}
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
				// isScroll becomes true whenever the last row is off screen; this listener never
				// clears it, only the send methods do.
				if (firstVisibleItem + visibleItemCount != totalItemCount) {
					isScroll = true;
				}
				if (pullChatlistView.getHeight() == 0) {
					scrollMyListViewToBottom();
				}
				// At the top of the list, remembers the top of the last visible child for
				// restoring the position after history loads.
				if (firstVisibleItem == 0) {
					View firstVisiableChildView = view.getChildAt(firstVisibleItem + visibleItemCount - 1);
					firstTop = firstVisiableChildView.getTop();
				}
			}
		});
	}

	/**
	 * Does nothing while a message dialog or this dialog is showing. Otherwise it offers
	 * delete-this when backPath is a file and delete-all when the folder holds files, or both.
	 */
	private void editBackground() {
		if ((mAdapter.getChatMsgDialog() != null && mAdapter.getChatMsgDialog().isShowing()) || (dialog != null && dialog.isShowing())) {

		} else {
			int[] dialogViewIds = { R.id.set_tv, R.id.set_all, R.id.delete_ll, R.id.delete_all, R.id.cancel_tv };
			dialog = new DialogUtil(getActivity(),R.layout.editbackground_dialog,dialogViewIds,Gravity.BOTTOM,0,0,0,0);
			int[] iids = new int[]{};
			if (Tools.isFile(backPath)) {
				iids = new int[]{R.id.delete_ll};
			}
			// background_file is the background folder itself; isDirectory is checked first, so
			// listFiles is called only on a folder.
			if (background_file.isDirectory() && background_file.listFiles().length > 0) {
				iids = new int[]{R.id.delete_all};
				if(Tools.isFile(backPath)) {
					iids = new int[]{R.id.delete_ll, R.id.delete_all};
				}
			}
			showDialog(dialog, iids);
		}
	}

	public void setListViewScrollCallBack(SingleChatFragment.SingleListViewScrollCallBack listViewScrollCallBack) {
		this.listViewScrollCallBack = listViewScrollCallBack;
	}

	/**
	 * Separate from SingleChatFragment.SingleListViewScrollCallBack, which is the type the field
	 * and setter use.
	 */
	public interface SingleListViewScrollCallBack{
		void scrollBack();
	}

	public class SingleChatAcceptRealTimeLocReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			intent.getFloatExtra("x", 0);
			intent.getFloatExtra("y", 0);
		}
	}

	/**
	 * Stores the x and y extras in the fields of the same names, with 0 when they are absent.
	 */
	public class SingleChatSendRealTimeLocReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			x = intent.getFloatExtra("x", 0);
			y = intent.getFloatExtra("y", 0);
		}
	}

	/**
	 * Registered for "real_time_loc_userid"; refreshes the user avatars in the live-location bar.
	 */
	public class RealTimeLocUserIdReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			realTimeLocTopView.notifyUserHeader();
		}
	}

	/**
	 * Registered for "single_chat_send_image": a video item goes to sendVideo, anything else to
	 * sendImg.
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
}
