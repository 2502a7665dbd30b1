/*
 * Runs the chat screen for one call-center room. It hosts a CallcenterChatFragment that holds the
 * message list, and around it the input bar: text, emoji and expression panels, voice recording, a
 * "more" panel of share actions, and a reply bar. onCreate needs a fixed order. Receivers are
 * registered first. Intent data must be read before initView and initData, because both read the
 * session bean. The fragment is created in initData, and the layout listeners, broadcasts and
 * activity results use it after that. Drafts are read and written in a draft table keyed by the
 * sum of the user id and the room id.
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
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.text.Editable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.style.ImageSpan;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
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
import com.synoria.chat.fragments.CallcenterChatFragment;
import com.synoria.chat.logic.CallCenterLogic;
import com.synoria.chat.logic.ChatLogic;
import com.synoria.chat.logic.MultiChatLogic;
import com.synoria.chat.receivers.ChatDbChangeReceiver;
import com.synoria.chat.tablebean.CallCenterChatMsgBean;
import com.synoria.chat.tablebean.CallCenterRoomBean;
import com.synoria.chat.tablebean.ChatSessionBean;
import com.synoria.chat.tablebean.ContactBean;
import com.synoria.chat.utils.ChatUtils;
import com.synoria.chat.utils.ChatVoicePlayClickListener;
import com.synoria.chat.utils.FileUtil;
import com.synoria.chat.views.ChatSendMoreView;
import com.synoria.chat.views.RecordButton;
import com.synoria.chat.views.ResizeLayout;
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
import com.synoria.utils.SynoriaApplication;
import com.synoria.utils.JumpUtils;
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
import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class CallcenterChatActivity extends BaseFragmentActivity implements View.OnClickListener, ViewTreeObserver.OnGlobalLayoutListener {
	/**
	 * Tags sent as arg1 of a MSG_RESIZE message: SMALLER marks a large shrink of the resize
	 * layout, BIGGER marks any other change.
	 */
	private static final int BIGGER = 1;
	private static final int SMALLER = 2;
	/**
	 * Used as both Context and Activity; several handlers cast it to Activity for permission
	 * dialogs and URI lookup.
	 */
	private Context context = this;
	private EditText et_msg;
	private RecordButton recordbutton;
	private TextView title;
	private long roomId;
	private View contentLayout;
	private TextView btnSend;
	private ImageView img_more , img_voice_key;
	private View faceImg;
	private FrameLayout fl_content;
	private FragmentManager fragmentManager;
    private ImageView img_back;
	private ChatSendMoreView chatsendmoreview;

	private Intent intent;
	private boolean isFromNavi;
	private RealTimeLocTopView realTimeLocTopView;
	private ChatExpressionView expressionview;
	private ViewTreeObserver vto;
	private ViewTreeObserver vto_more;
	private View groupChatBtn;
	private SendImageReceiver sendImageReceiver;
	private RealTimeLocUserIdReceiver realTimeLocUserIdReceiver;
	private File all_back_file , file;
	private String backgroundpath ;
	private boolean softinput;
	private LinearLayout reply_view , et_right_view , llEdit;
	private TextView reply_to;
	private ImageView reply_cancel;
	private CallcenterChatFragment fragment;
	CallCenterRoomBean callCenterRoomBean;

	/**
	 * Added to roomId to form the single key for this room's draft and its background lookup.
	 */
	private long mineId;
	private ChatSessionBean sessionBean;
	private CallCenterRoomBean callcenterBean;
	private ResizeLayout resize_layout;
	private float downY;
	/**
	 * Registered only on KitKat and later. It keeps the input panel and the fragment's height in
	 * line with the visible window.
	 */
	private ViewTreeObserver.OnGlobalLayoutListener onGlobalLayoutListener;
	// 屏幕高度
	private int maxHeight;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		// initReceiver runs before setContentView, so broadcasts can arrive before the views and
		// fragment exist. dbChangeListener only stops for a finishing activity, not for unset
		// fields.
		super.onCreate(savedInstanceState);
		initReceiver();
		setContentView(R.layout.activity_call_center_chat);
		// Reads sessionBean, which initView uses at once for the title and the role check.
		getIntentData();
		initView();
		initData();
		//监听布局
		decorView = getWindow().getDecorView();
        // ADJUST_RESIZE makes the window shrink when the keyboard opens. The listener below
        // measures that shrink through getWindowVisibleDisplayFrame.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN | WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
		if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT){
			onGlobalLayoutListener = new ViewTreeObserver.OnGlobalLayoutListener() {
				@Override
				public void onGlobalLayout() {
					// Throttles the work to at most one pass per 200 ms. A layout change inside
					// the pass triggers the listener again, and this stops it looping.
					if(rtime == 0 || System.currentTimeMillis() - rtime > 200){
						rtime = System.currentTimeMillis();
						Rect r = new Rect();
						decorView.getWindowVisibleDisplayFrame(r);
						Tools.checkDeviceHasNavigationBar(CallcenterChatActivity.this);
						// navHeight keeps its last value if the navigation bar later hides. It
						// only feeds the equality test on diff.
						hadNav = Tools.isNavigationBarShow(CallcenterChatActivity.this);

						if(hadNav){
							navHeight = Tools.getNavigationBarHeight(CallcenterChatActivity.this);
						}
						// maxHeight only grows: it takes the largest of the screen height and
						// every visible bottom seen so far, so it stands for the full window
						// height.
						int screenHeight = decorView.getContext().getResources().getDisplayMetrics().heightPixels;
						if(screenHeight > maxHeight){
							maxHeight = screenHeight;
						}
						if(r.bottom > maxHeight){
							maxHeight = r.bottom;
						}
						Log.i("chat", "maxHeight" + maxHeight);
						Log.i("chat", "r.bottom" + r.bottom);
						//判断虚拟导航栏的影响
						int diff = maxHeight == r.bottom || maxHeight == r.bottom + navHeight ? 0 : maxHeight - r.bottom;

						Log.i("chat", "diff" + diff);
						int lineCount = et_msg.getLineCount();
						int lineHeight = et_msg.getLineHeight();
						// One extra line of room above the typed lines: 3 lines at 40 px give 160
						// px. The reply bar adds replayHeight, and both cases add top and bottom
						// padding.
						int editHeight = (lineCount + 1) * lineHeight;
						boolean isEmptyContent = TextUtils.isEmpty(et_msg.getEditableText().toString());
						boolean hadReplay = reply_view.getVisibility() == View.VISIBLE;
						int finalEditHeight = 0;
						if(hadReplay){
							finalEditHeight = editHeight + paddingTop * 2 + replayHeight;
						}else{
							finalEditHeight = editHeight + paddingTop * 2 ;
						}
						Log.i("chat", "editHeight" + editHeight);
						// With the keyboard shown, the ceiling is the visible bottom minus the
						// fixed preHeight and the top bar height. Example: 1200 - 400 - 148 = 652
						// px.
						if(diff != 0){
							inputMax = r.bottom -  preHeight - topHeight;
							// Picks one of four minimum heights by whether the text is empty and
							// whether the reply bar is visible. Then it clamps between that
							// minimum and inputMax, so the minimum wins if the ceiling is smaller.
							if(isEmptyContent){
								if(hadReplay){
									if(finalEditHeight < minInputHeightEmptyReplay){
										finalEditHeight = minInputHeightEmptyReplay;
									}else if(finalEditHeight > inputMax){
										finalEditHeight = inputMax;
									}
								}else{
									if(finalEditHeight < minInputHeightEmptyNoReplay){
										finalEditHeight = minInputHeightEmptyNoReplay;
									}else if(finalEditHeight > inputMax){
										finalEditHeight = inputMax;
									}
								}
							}else{
								if(hadReplay){
									if(finalEditHeight < minInputHeightNotEmptyReplay){
										finalEditHeight = minInputHeightNotEmptyReplay;
									}else if(finalEditHeight > inputMax){
										finalEditHeight = inputMax;
									}
								}else{
									if(finalEditHeight < minInputHeightNotEmptyNoReplay){
										finalEditHeight = minInputHeightNotEmptyNoReplay;
									}else if(finalEditHeight > inputMax){
										finalEditHeight = inputMax;
									}
								}
							}
							// The fragment's height is the input panel height plus one padding.
							// For a 176 px panel and 14 px padding, it is 190.
							int distance = finalEditHeight + paddingTop;
							Log.i("chat", "diff != 0");
							// Bottom padding equal to diff lifts the content above the keyboard.
							// It is set and the list scrolled only when the padding actually
							// changes.
							if(contentLayout.getPaddingBottom() != diff){
								contentLayout.setPadding(0 , 0 ,0 ,diff);
								fragment.scrollMyListViewToBottom();
							}
							Log.i("chat", "fragment.getHeight()"+fragment.getHeight());
							Log.i("chat", "distance"+distance);
							ViewGroup.LayoutParams linearParams =  llEdit.getLayoutParams();
							linearParams.height = finalEditHeight;
							llEdit.setLayoutParams(linearParams);
							if(fragment.getHeight() != distance){
								Log.i("chat", "setHeight");
								fragment.setHeight(distance);
							}
							fragment.scrollMyListViewToBottom();
						}else{
							Log.i("chat", "diff == 0");
							// Without a keyboard, the ceiling uses maxHeight in place of the
							// visible bottom, so the panel may grow taller than while typing.
							int editPanelHeight = maxHeight - preHeight - topHeight;
							if(isEmptyContent){
								if(hadReplay){
									if(finalEditHeight < minInputHeightEmptyReplay){
										finalEditHeight = minInputHeightEmptyReplay;
									}else if(finalEditHeight > editPanelHeight){
										finalEditHeight = editPanelHeight;
									}
								}else{
									if(finalEditHeight < minInputHeightEmptyNoReplay){
										finalEditHeight = minInputHeightEmptyNoReplay;
									}else if(finalEditHeight > editPanelHeight){
										finalEditHeight = editPanelHeight;
									}
								}
							}else{
								if(hadReplay){
									if(finalEditHeight < minInputHeightNotEmptyReplay){
										finalEditHeight = minInputHeightNotEmptyReplay;
									}else if(finalEditHeight > editPanelHeight ){
										finalEditHeight = editPanelHeight;
									}
								}else{
									if(finalEditHeight < minInputHeightNotEmptyNoReplay){
										finalEditHeight = minInputHeightNotEmptyNoReplay;
									}else if(finalEditHeight > editPanelHeight){
										finalEditHeight = editPanelHeight;
									}
								}
							}
							Log.i("chat", "finalEditHeight" + finalEditHeight);
							ViewGroup.LayoutParams linearParams =  llEdit.getLayoutParams();
							// Layout params are reset only on a real change. The scroll is posted
							// 100 ms later, so it runs after the new height has been laid out.
							if(linearParams.height != finalEditHeight) {
								linearParams.height = finalEditHeight;
								llEdit.setLayoutParams(linearParams);
								mHandler.postDelayed(new Runnable() {
									@Override
									public void run() {
										fragment.scrollMyListViewToBottom();
									}
								}, 100);

							}
							int distance = finalEditHeight + paddingTop;
							Log.i("chat", "distance"+distance);
							if(fragment.getHeight() != distance){
								fragment.setHeight(distance);
							}
							// Removes the keyboard padding once the keyboard is gone.
							if(contentLayout.getPaddingBottom() != 0){
								contentLayout.setPadding(0,0,0,0);
							}
						}
					}
				}
			};
			resize_layout.getViewTreeObserver().addOnGlobalLayoutListener(onGlobalLayoutListener);
		}
	}
	/**
	 * State for the KitKat layout listener: the root view it measures, the last nav-bar check and
	 * height, and the time of the last pass, used for throttling.
	 */
	private View decorView = null;
	private boolean hadNav = false;
	private int navHeight = 0;
	private long rtime = 0;
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK ) {
			// The back key still reaches super afterwards, so the default back handling runs after
			// JumpUtils.dealBackLogic.
			JumpUtils.dealBackLogic(context);
		}
		return super.onKeyDown(keyCode, event);
	}


	/**
	 * Routes chat database broadcasts to the fragment. For a notice, it shows one only when the
	 * session's room differs from this room.
	 */
	private ChatDbChangeReceiver.DbChangeListener dbChangeListener = new ChatDbChangeReceiver.DbChangeListener() {
		@Override
		public void onChange(Context context, Intent intent) {
			if(isFinishing()) {
				return;
			}
			String action = intent.getAction();
			if (action.equals("action.show.callcenter.chat.notification")){
				ChatSessionBean chatSessionBean = (ChatSessionBean) intent.getSerializableExtra("ChatSessionBean");
				if(chatSessionBean.getRoomID() != sessionBean.getRoomID()){
					CallCenterLogic.getInstance().showNotice(chatSessionBean , true);
				}
			} else if(action.equals("db.chat.action.callcenter.msg")){
				// isSetSelected true reloads the whole list. Otherwise operation_type picks the
				// change: 1 inserts and updates the unread count, 2 deletes, and 3 updates. Any
				// other value, including the default 0, does nothing.
				boolean isSetSelected = intent.getBooleanExtra("isSetSelected" , false);
				if(isSetSelected){
					fragment.initData(isSetSelected);
				}else{
					CallCenterChatMsgBean chatMsgBean = (CallCenterChatMsgBean) intent.getSerializableExtra("chatMsgBean");
					int operType = intent.getIntExtra("operation_type" , 0);
					switch(operType){
						case 1:
							fragment.upDateUnReadCount();
							fragment.insertMsg(chatMsgBean);
							break;
						case 2:
							// A delete broadcast may carry the whole message bean or only its
							// messageId string. The bean is used when present.
							if (chatMsgBean != null){
								fragment.delMsg(chatMsgBean);
							}else{
								String messageId = intent.getStringExtra("messageId");
								fragment.delMsg(messageId);
							}
							break;
						case 3:
							fragment.updateMsg(chatMsgBean);
							break;
					}
				}
			}
		}
	};
	private ChatDbChangeReceiver dbChangeReceiver;
	/**
	 * Also subscribes this activity to EventBus for SharePoiEvent. onDestroy must undo each of
	 * these four registrations.
	 */
	private void initReceiver(){
		EventBus.getDefault().register(this);

		realTimeLocUserIdReceiver = new RealTimeLocUserIdReceiver();
		IntentFilter locfilter = new IntentFilter();
		locfilter.addAction("real_time_loc_userid");
		// This receiver is registered through the platform call, while the two below go through
		// ChatUtils.registerInternalReceiver.
		registerReceiver(realTimeLocUserIdReceiver, locfilter);

		sendImageReceiver = new SendImageReceiver();
		IntentFilter imgfilter = new IntentFilter();
		imgfilter.addAction("single_chat_send_image");
		ChatUtils.registerInternalReceiver(this, sendImageReceiver, imgfilter);

		dbChangeReceiver = new ChatDbChangeReceiver(dbChangeListener);
		IntentFilter intent = new IntentFilter();
		intent.addAction("db.chat.action.callcenter.msg");
		intent.addAction("action.show.callcenter.chat.notification");
		ChatUtils.registerInternalReceiver(this, dbChangeReceiver , intent);

	}

    @Override
    protected void onResume() {
        super.onResume();
        // realTimeLocId 0 means no location share is running, so the banner is hidden. Any other
        // id shows it on each resume.
        if (SynoriaApplication.realTimeLocId == 0){
            realTimeLocTopView.setVisibility(View.GONE);
        }else{
            realTimeLocTopView.setVisibility(View.VISIBLE);
        }

		// Takes the shared wake lock only when one exists and the screen is off.
		if (SynoriaApplication.wakeLock != null) {
			if (!SynoriaApplication.powerManager.isScreenOn()) {
				SynoriaApplication.wakeLock.acquire();
			}
		}
    }

	/**
	 * Holds the path chosen for the background. The worker thread in initBackground reads it, so a
	 * second call before decoding ends can change which file is decoded.
	 */
	private String backPath ;
	/**
	 * 初始化聊天背景
	 */
	public void initBackground(long roomId) {
		// Takes the room's own background from the global map. If that is not a readable file, it
		// uses the shared background file. A stored "delete" marker overrides both.
		String back = SynoriaApplication.backMap.get(roomId);
		backPath = SynoriaApplication.backMap.get(roomId);
		if(!Tools.isFile(backPath) && Tools.isFile(all_back_file)){
			backPath = all_back_file.getAbsolutePath();
		}
		//删除所有背景或者删除单个背景
		if(back != null && back.equals("delete")){
			backPath = back;
		}
		new Thread(new Runnable() {
			@Override
			public void run() {
				// Decoding runs off the UI thread, and the bitmap goes to mHandler for the
				// ImageView. A path that cannot be decoded gives a null bitmap, which clears the
				// image.
				Bitmap bitmap = BitmapFactory.decodeFile(backPath);
				Message msg = mHandler.obtainMessage();
				msg.what = INIT_BG;
				msg.obj = bitmap;
				mHandler.sendMessage(msg);
			}
		}).start();

	}


	/**
	 * Message codes for mHandler: INIT_BG is 1 and MSG_RESIZE is 31, so they do not collide.
	 */
	private final int INIT_BG = 1;
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
		switch(msg.what) {
			case INIT_BG:
				Bitmap bitmap = (Bitmap) msg.obj;
				img_back.setImageBitmap(bitmap);
				break;
			case MSG_RESIZE:
				// After a large shrink, the list is pinned to its last item. For every resize, the
				// input's max height is set to the new layout height.
				if(msg.arg1 == SMALLER){
					fragment.selectListViewBottom();
				}
				et_msg.setMaxHeight(msg.arg2);
				break;
		}
		}
	};

	/**
	 * 结束定时器
	 */
	public void clearTimer() {
		fragment.clearTimer();
	}

	private void initView() {
		title = (TextView) findViewById(com.login.R.id.top_bar_title);
		llEdit = (LinearLayout)findViewById(R.id.ll_input);
		contentLayout = findViewById(R.id.content_layout);
		// A room name containing the marker text gets the default group title. Otherwise the name
		// is looked up as a string resource, and the title is left as it is when there is no such
		// resource.
		if (sessionBean.getRoomName().contains("%-1*!"))
		{
			 title.setText(com.login.R.string.sDefaultGroupName);
		}else{
			int stringId = context.getResources().getIdentifier(sessionBean.getRoomName() , "string", context.getPackageName());
			if (stringId > 0){
				title.setText(stringId);
			}
		}
		groupChatBtn = findViewById(com.login.R.id.img_manage_group);
		callcenterBean = CallCenterLogic.getInstance().getSelfInCallcenterInfo(sessionBean.getRoomID());
		// The manage button is shown only for call-center roles 30 and 10, and only if the self
		// info lookup finds an entry.
		if (callcenterBean != null && (callcenterBean.getCallcenterRole() == 30 || callcenterBean.getCallcenterRole() == 10)){
			groupChatBtn.setVisibility(View.VISIBLE);
		}

		realTimeLocTopView = (RealTimeLocTopView) findViewById(R.id.real_time_loc_top_view);
		reply_view = (LinearLayout)findViewById(R.id.reply_view);
		reply_to = (TextView)findViewById(R.id.reply_to);
		reply_cancel = (ImageView)findViewById(R.id.reply_cancel);
		resize_layout = (ResizeLayout)findViewById(R.id.resize_layout);
		fl_content = (FrameLayout) findViewById(R.id.fl_content);
		img_back = (ImageView)findViewById(R.id.img_back);
		et_msg = (EditText) findViewById(R.id.et_msg);
		if(Tools.isLandscape(this)){
			et_msg.setMaxLines(5);
		}
		chatsendmoreview = (ChatSendMoreView) findViewById(R.id.chatsendmoreview);
		chatsendmoreview.initData(2);
		chatsendmoreview.setNumColumns(4);
		expressionview = (ChatExpressionView) findViewById(R.id.expressionview);
		vto=expressionview.getViewTreeObserver();
		// The same activity listener watches both panels, so showing either one moves the message
		// area up through onGlobalLayout.
		vto.addOnGlobalLayoutListener(this);
		vto_more=chatsendmoreview.getViewTreeObserver();
		vto_more.addOnGlobalLayoutListener(this);
		btnSend = (TextView) findViewById(R.id.btnSend);
		img_more = (ImageView) findViewById(R.id.img_more);
		img_voice_key = (ImageView)findViewById(R.id.img_voice_key);
		recordbutton = (RecordButton) findViewById(R.id.recordbutton);
		recordbutton.setIsFromNavi(isFromNavi);
		faceImg = findViewById(R.id.img_exp);
		et_right_view = (LinearLayout)findViewById(R.id.et_rigth_view);

		// Opened from navigation, the screen starts in voice mode: the text box and emoji button
		// are hidden, and the toggle shows the keyboard icon.
		if(isFromNavi){
			faceImg.setVisibility(View.GONE);
			et_msg.setVisibility(View.GONE);
			recordbutton.setVisibility(View.VISIBLE);
			img_voice_key.setImageResource(R.drawable.icon_chat_keyboard);
		}
		clicklitener();

		if (softinput){
			// After 500 ms, a one-shot timer toggles the keyboard. It then asks the UI handler to
			// focus the text box, since the timer thread must not touch views.
			final java.util.Timer softInputTimer = new java.util.Timer();
			softInputTimer.schedule(new java.util.TimerTask(){
				@Override
				public void run() {
					InputMethodManager inputMethodManager = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
					inputMethodManager.toggleSoftInput(0,InputMethodManager.HIDE_NOT_ALWAYS);
					handler.sendEmptyMessage(HANDLER_EDITTEXT);
					softInputTimer.cancel();
				}}, 500);
		}
		// Minimum input panel heights, converted from dp to px once here. Reading them before this
		// point gives 0.
		minInputHeightEmptyNoReplay = Tools.dp2Px(this , 54);
		minInputHeightNotEmptyNoReplay = Tools.dp2Px(this , 88);
		minInputHeightEmptyReplay = Tools.dp2Px(this , 84);
		minInputHeightNotEmptyReplay = Tools.dp2Px(this , 118);
		replayHeight = Tools.dp2Px(this , 30);
		paddingTop = Tools.dp2Px(this , 7);
		topHeight = Tools.dp2Px(this , 74);
	}

	private int minInputHeightEmptyNoReplay = 0;
	private int minInputHeightNotEmptyNoReplay = 0;
	private int minInputHeightEmptyReplay = 0;
	private int minInputHeightNotEmptyReplay = 0;
	private int replayHeight = 0;
	private int paddingTop = 0;
	/**
	 * Fixed pixel allowance, not converted from dp, taken off the window height when capping the
	 * input panel.
	 */
	private int preHeight = 400;
	private int inputMax = 0;
	private int topHeight = 0;

	@SuppressLint("ClickableViewAccessibility")
    private void clicklitener() {
		realTimeLocTopView.setOnClickListener(this);
		reply_cancel.setOnClickListener(this);
		btnSend.setOnClickListener(this);
		faceImg.setOnClickListener(this);
		img_more.setOnClickListener(this);
		img_voice_key.setOnClickListener(this);
		groupChatBtn.setOnClickListener(this);
		expressionview.setExpItemClickListener(new ChatExpressionView.ExpItemClickListener() {
			@Override
			public void expItemClick(int resouceId, String expressionName) {
				// Delete checks the char before the cursor. If isEmojiCharacter is false it
				// removes two chars, otherwise one. Nothing happens at cursor position 0.
				if (resouceId == 0 && expressionName.equals("delete")) {
					int selectionStart = et_msg.getSelectionStart();
					if (selectionStart > 0) {
						String body = et_msg.getText().toString();
						if (!TextUtils.isEmpty(body)) {
							String tempStr = body.substring(0, selectionStart);
							int i = tempStr.length();
							char s = tempStr.charAt(i - 1);
							if (!NewExpressionUtil.isEmojiCharacter(s)) {
								et_msg.getEditableText().delete(i - 2, selectionStart);
							} else {
								et_msg.getEditableText().delete(tempStr.length() - 1,
										selectionStart);
							}
						}
					}
				} else {
					final int id = resouceId;
					final String exp = expressionName;
					// The expression image is decoded and scaled to 58% on a worker thread. The
					// ImageSpan covers the expression name text, so the name is what gets sent,
					// and the insert goes through the UI handler.
					new Thread(new Runnable() {

						@Override
						public void run() {

						 	Bitmap bitmap = BitmapFactory.decodeResource(CallcenterChatActivity.this.getResources(), id);
						      Matrix matrix = new Matrix(); 
						      matrix.postScale((float)0.58,(float)0.58); 
						      bitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
						      ImageSpan imgSpan = new ImageSpan(context,bitmap);
						      SpannableString spannableString = new SpannableString(exp);
						      spannableString.setSpan(imgSpan, 0, exp.length(),
									Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
							handler.sendMessage(handler.obtainMessage(HANDLER_EDIT, spannableString));
						}
					}).start();
				}
			}
		});
		expressionview.setEmojiItemClickListener(new ChatExpressionView.EmojiItemClickListener() {
			@Override
			public void emojiItemClick(String emoji) {
				if (emoji.equals("delete")) {
					int selectionStart = et_msg.getSelectionStart();
					if (selectionStart > 0) {
						String body = et_msg.getText().toString();
						if (!TextUtils.isEmpty(body)) {
							String tempStr = body.substring(0, selectionStart);
							int i = tempStr.length();
							char s = tempStr.charAt(i - 1);
							if (!NewExpressionUtil.isEmojiCharacter(s)) {
								et_msg.getEditableText().delete(i - 2, selectionStart);
							} else {
								et_msg.getEditableText().delete(tempStr.length() - 1,
										selectionStart);
							}
						}
					}
				} else {
					// Plain emoji text is inserted at the cursor, with no image span.
					et_msg.getText().insert(et_msg.getSelectionStart(), emoji);
				}
			
			}
		});
		et_msg.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence arg0, int arg1, int arg2, int arg3) {
				// Empty text shows the more and voice buttons side by side. Non-empty text swaps
				// them for Send, but not while the record button is showing.
				if("".equals(et_msg.getText().toString())){
					btnSend.setVisibility(View.GONE);
					img_more.setVisibility(View.VISIBLE);
					img_voice_key.setVisibility(View.VISIBLE);
					et_right_view.setOrientation(LinearLayout.HORIZONTAL);
				}else{
					if(recordbutton.getVisibility()!=View.VISIBLE) {
						img_more.setVisibility(View.GONE);
						btnSend.setVisibility(View.VISIBLE);
						img_voice_key.setVisibility(View.GONE);
						et_right_view.setOrientation(LinearLayout.VERTICAL);

					}
				}
			}

			@Override
			public void beforeTextChanged(CharSequence arg0, int arg1, int arg2, int arg3) {

			}

			@Override
			public void afterTextChanged(Editable arg0) {
			}
		});
		// Touching the input closes both panels. A downward drag of more than 5 dp hides the
		// keyboard. The listener returns false, so the EditText still handles the touch.
		et_msg.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if(chatsendmoreview.isShown()){
					chatsendmoreview.setVisibility(View.GONE);
					img_more.setSelected(false);
				}
				if(expressionview.isShown()){
					expressionview.setVisibility(View.GONE);
					faceImg.setSelected(false);
				}
				switch (event.getAction()){
					case MotionEvent.ACTION_DOWN:
						downY = event.getY();
						break;
					case MotionEvent.ACTION_MOVE:
						if(event.getY() - downY > Tools.dp2Px(CallcenterChatActivity.this , 5)){
							Tools.hideKeyBoard(et_msg , CallcenterChatActivity.this);
						}
						break;
					case MotionEvent.ACTION_UP:
						break;
				}
				return false;
			}
		});
		recordbutton.setOnFinishedRecordListener(new RecordButton.OnFinishedRecordListener() {

			@Override
			public void onFinishedRecord(String audioPath, long time_len) {
				// A null path means no audio is sent. The reply state is still cleared.
				if(audioPath!=null){
					fragment.sendVoice(audioPath, time_len);
				}
				reply_view.setVisibility(View.GONE);
				reply_to.setText("");
				fragment.resetReplyData();
			}
		});
		expressionview.setGifItemClickListener(new ChatExpressionView.GifItemClickListener() {
			@Override
			public void gifItemClick(String gifname) {
				fragment.sendMsg(gifname);
				reply_view.setVisibility(View.GONE);
				reply_to.setText("");
				fragment.resetReplyData();
			}
		});
		chatsendmoreview.setOnClickMoreFuctionItemListener(new ChatSendMoreView.OnClickMoreFuctionItemListener() {
			@Override
			public void onClickMoreFuctionItemListener(int resouceId) {
				if(resouceId == com.login.R.string.sList){
					intent = new Intent(context, HotelFilterMsgActivity.class);
					startActivityForResult(intent, REQUEST_HOTEL_FILTER);
					hideMoreView();
				}else if (resouceId == com.login.R.string.sApp){
					fragment.sendShareAppMsg("Boobuz_Map");
					hideMoreView();
				}else if (resouceId == com.login.R.string.sContact){
					intent = new Intent(context , CreateGroupActivity.class);
					intent.putExtra("bShareBoobuz",true);
					startActivityForResult(intent, REQUEST_CODE_CONTACT);
					hideMoreView();
				} else if (resouceId == com.login.R.string.sFromGallery) {
					intent = new Intent(context, LocalImageListActivity.class);
					// Raises the shared selection limits for the picker: 13 items in total, 3
					// videos and 10 photos. onDestroy sets the total back to 4.
					Bimp.CAN_ADD_MAX_COUNT = 13;
					Bimp.MAX_VIDEO_COUNT = 3;
					Bimp.MAX_PHOTO_COUNT = 10;
					intent.putExtra("sendType", "chat");
					intent.putExtra("type", 4);

					// The gallery uses request code KITKAT_LESS. Its result is sorted by result
					// code in onActivityResult.
					startActivityForResult(intent, KITKAT_LESS);
					hideMoreView();
				} else if (resouceId == com.login.R.string.sChatSendCamera) {
					// Camera permission is asked first, and microphone permission only after it is
					// granted. The camera opens only when both are accepted, and each denial shows
					// its own tip dialog.
					requestPermissionWithReason("" , new PermissionCallback() {
						@Override
						public void onPermissionResult(boolean isAccepted, List<String> deniedPermissions, List<String> alwaysDeniedPermissions, int permissionRequestCode) {
							if(isAccepted){
								requestPermissionWithReason("" , new PermissionCallback() {

									@Override
									public void onPermissionResult(boolean isAccepted, List<String> deniedPermissions, List<String> alwaysDeniedPermissions, int permissionRequestCode) {
										if(isAccepted){
											intent = new Intent(context, CameraActivity.class);
											intent.putExtra("sendType", "chat");
											startActivityForResult(intent, REQUEST_CODE_CAMERA);
										}else if (deniedPermissions != null && deniedPermissions.size() > 0){
											PermissionDialogUtil.MicrophonePermissionTipDialog((Activity)context);
										}
									}
								} , Manifest.permission.RECORD_AUDIO);
							}else if (deniedPermissions != null && deniedPermissions.size() > 0){
								PermissionDialogUtil.CameraPermissionTipDialog((Activity)context);
							}
						}
					} , Manifest.permission.CAMERA);
					hideMoreView();
				}else if (resouceId == com.login.R.string.sChatVoiceCall){
					Tools.showToast(com.login.R.string.sFunctionNotSupportByCallcenter);
					hideMoreView();
				}else if (resouceId == com.login.R.string.sChatVideoCall){
					Tools.showToast(com.login.R.string.sFunctionNotSupportByCallcenter);
					hideMoreView();
				} else if (resouceId == com.login.R.string.sShareLocation){
					Tools.showToast(com.login.R.string.sFunctionNotSupportByCallcenter);
					hideMoreView();
				}else if (resouceId == com.login.R.string.sPlace){
					// Place sharing is refused while a navigation activity exists. Otherwise it
					// sets the shared chat state and opens the search screen.
					boolean isHadNavActivity = ActivityUtils.isExitNavActivity();
					if(!isHadNavActivity){
						//分享地点状态
						SynoriaApplication.chatType = 2;
						SynoriaApplication.currState = 7;
						intent = new Intent(context, SearchActivity.class);
						intent.putExtra("isShowMapSelectedBtn", true);
						startActivity(intent);
						hideMoreView();
					}else{
						Toast.makeText(context, com.login.R.string.sNaviUnableFunctionTip, Toast.LENGTH_SHORT).show();
					}
				}else if (resouceId == com.login.R.string.sFile){
					Intent i = new Intent(Intent.ACTION_GET_CONTENT);
					i.setType("*/*");
					i.addCategory(Intent.CATEGORY_OPENABLE);
					intent = i;
					startActivityForResult(intent, REQUEST_CODE_FILE);
					hideMoreView();
				}

			}
		});
		resize_layout.setOnResizeListener(new ResizeLayout.OnResizeListener() {
			
			@Override
			public void OnResize(int w, int h, int oldw, int oldh) {
				// A shrink of more than 400 px is SMALLER, and any other change is BIGGER.
				// Example: 1600 to 1000 px is SMALLER, 1600 to 1500 is BIGGER.
				int tag = h<oldh?(Math.abs(h-oldh)>400?SMALLER:BIGGER):BIGGER;
				Message msg = new Message();
				msg.what = MSG_RESIZE;
				msg.arg1 = tag;
				msg.arg2 = h;
				mHandler.sendMessage(msg);
			}
		});

		realTimeLocTopView.setRealTimeLocStopListener(new RealTimeLocTopView.RealTimeLocStopListener() {
			@Override
			public void realTimeLocStop() {
				realTimeLocTopView.setVisibility(View.GONE);
				// A single-chat share sends its end notice through ChatLogic, and any other share
				// through MultiChatLogic with the room jid. Both then stop the shared timer, clear
				// the user ids and reset the share id to 0.
				if(SynoriaApplication.realTimeLocType.equals("singlechat")){
					ChatLogic.getInstance().sendRealTimeLocation("real_time_location_end", SynoriaApplication.realTimeLocId, SynoriaApplication.realTimeNickName, null);
					if (SynoriaApplication.timer != null) {
						SynoriaApplication.timer.cancel();
						SynoriaApplication.timer = null;
					}
					if(SynoriaApplication.getInstance().userIds!=null){
						SynoriaApplication.getInstance().userIds.clear();
					}
					SynoriaApplication.realTimeLocId = 0;
					if(Constant.bInitNavSystem){
						PositionLogic.exitChatShareLocation();
					}
				}else{
					MultiChatLogic.getInstance().sendRealTimeLocation(SynoriaApplication.roomJid, SynoriaApplication.realTimeLocId, "real_time_location_end", SynoriaApplication.roomName, null);
					if (SynoriaApplication.timer != null) {
						SynoriaApplication.timer.cancel();
						SynoriaApplication.timer = null;
					}
					if(SynoriaApplication.getInstance().userIds!=null){
						SynoriaApplication.getInstance().userIds.clear();
					}
					SynoriaApplication.realTimeLocId = 0;
					if(Constant.bInitNavSystem){
						PositionLogic.exitChatShareLocation();
					}
				}
			}
		});
	}
	/**
	 * Enabling turns the speaker on and uses normal mode. Disabling turns it off and switches to
	 * in-communication mode.
	 */
	public void setSpeakerEnabled(boolean enabled) {
		AudioManager audioManager = (AudioManager) SynoriaApplication.getInstance().getSystemService(Context.AUDIO_SERVICE);
        if(enabled){
            if(!audioManager.isSpeakerphoneOn()){
                audioManager.setSpeakerphoneOn(true);
            }
            audioManager.setMode(AudioManager.MODE_NORMAL);
        }else{
            audioManager.setSpeakerphoneOn(false);
            audioManager.setMode(AudioManager.MODE_IN_COMMUNICATION);
        }
	}
	/**
	 * Request codes for startActivityForResult. KITKAT_LESS (301) and code 201 are handled in the
	 * same switch below. RESULT_PREVIEW_BACK is a result code, not a request code.
	 */
	private static final int CAMERA_REQUEST_CODE = 303;
	private static final int VIDIO_REQUEST_CODE = 304;
	private static final int RESULT_PREVIEW_BACK = 901;
	private static final int REQUEST_CODE_CAMERA = 305;
	private static final int REQUEST_CODE_LOCATION = 306;
	private static final int REQUEST_CODE_FILE = 307;
	private static final int REQUEST_CODE_CONTACT = 308;
	private static final int REQUEST_HOTEL_FILTER = 310;
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Any cancelled result returns here, before the request code is checked.
		if (resultCode == RESULT_CANCELED) {
			return;

		}else{
			switch (requestCode) {
				case CAMERA_REQUEST_CODE:
					break;
				case VIDIO_REQUEST_CODE:
					String path = data.getStringExtra("path");
					data.getLongExtra("duration", 0);
					FileUtil.getFileType(path);
					Bitmap bitmap = FileUtil.getVideoThumbnail(path, 480, 800, MediaStore.Images.Thumbnails.MINI_KIND);
					try {
						String bitmapPath = FileUtil.saveMyBitmap(System.currentTimeMillis()+"",bitmap,context);
						FileUtil.getFileType(bitmapPath);
						reply_view.setVisibility(View.GONE);
						reply_to.setText("");
						fragment.resetReplyData();
					} catch (IOException e) {
						e.printStackTrace();
					}

					break;
				case REQUEST_CODE_CONTACT:
					Serializable chatBean = data.getSerializableExtra("contact");
					String contactBoobuz = ToJsonUtils.getShareBoobuzJson((ContactBean) chatBean);
					fragment.shareBoobuzMsg(contactBoobuz);
					break;
				case REQUEST_HOTEL_FILTER:
					String bean = data.getStringExtra("hotelfilter");
					fragment.sendHotelListMsg(bean);
					break;
				case REQUEST_CODE_CAMERA:
					// Photos from the camera are sent only for result code 300. Then the shared
					// selection list is emptied.
					if (resultCode == 300) {
						fragment.sendImgOrVideo(Bimp.tempSelectBitmap);
						Bimp.tempSelectBitmap.clear();
					}

					break;
				case 201:
					// Finishes this screen when the called activity asks for it with bFinish.
					if(data != null){
						boolean isFinish = data.getBooleanExtra("bFinish", false);
						if(isFinish){
							finish();
						}
					}
					break;
				case REQUEST_CODE_FILE:
					Uri uri = data.getData();
					String imageAbsolutePath = UriUtils.getImageAbsolutePath((Activity) context, uri);
					fragment.sendFile(imageAbsolutePath);
					break;
				case KITKAT_LESS:
					// From the gallery request, result 301 starts a real-time location share
					// unless a share timer already runs. 901 only clears the reply. Any other
					// result sends the selected items and clears them.
					if (resultCode == 301) {
						if (SynoriaApplication.timer == null) {
							fragment.sendRealTimeLocation("real_time_location_start");
						} else {
							Tools.showToast(com.login.R.string.sChatStopCurrentShare);
						}
					} else if(resultCode == RESULT_PREVIEW_BACK){
						reply_view.setVisibility(View.GONE);
						reply_to.setText("");
						fragment.resetReplyData();
					}else{
						ArrayList<ImageItem> tempSelectBitmapList = Bimp.tempSelectBitmap;
						fragment.sendImgOrVideo(tempSelectBitmapList);
						Bimp.tempSelectBitmap.clear();
						reply_view.setVisibility(View.GONE);
						reply_to.setText("");
						fragment.resetReplyData();
					}
					
					break;
				default:
					break;
			}
	    }
		
	
	}
	/**
	 * Closes both panels and the keyboard. The fragment calls it on list taps and scrolls through
	 * the two callbacks set in initData.
	 */
	public void hideMoreView(){
		if(chatsendmoreview.isShown()){
			chatsendmoreview.setVisibility(View.GONE);
			img_more.setSelected(false);
		}
		if(expressionview.isShown()){
			expressionview.setVisibility(View.GONE);
			faceImg.setSelected(false);
		}
		Tools.hideKeyBoard(et_msg, context);
	}
	private Handler handler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
				case HANDLER_EDITTEXT:
					// Puts the cursor at the end of the text and gives the input focus after the
					// delayed keyboard toggle.
					et_msg.setSelection(et_msg.getText().length());
					et_msg.setFocusable(true);
					et_msg.setFocusableInTouchMode(true);
                    et_msg.requestFocus();
					break;
				case HANDLER_EDIT:
					Editable et = et_msg.getText();
					int start = et_msg.getSelectionStart();
					// Inserts the expression span built on the worker thread at the current
					// cursor.
					et.insert(start, (SpannableString)msg.obj);
					break;
			}
		};
	};

	private static final int HANDLER_EDITTEXT = 101;
	private static final int HANDLER_EDIT = 102;
	private static final int MSG_RESIZE = 31;
	private static final int KITKAT_LESS = 301;

	private void initData() {
		backgroundpath = Tools.getChatBackgroundPath(context);
		all_back_file = new File(backgroundpath,"chat_all_background.jpeg");


		// A stored draft is restored only when it is not empty. onPause saves an empty string for
		// an empty box.
		ChatDraftBean draft = ChatDraftOperDb.getInstance().getDraft(mineId + roomId);
		if (draft != null && !TextUtils.isEmpty(draft.getDraft())){
			et_msg.setText(draft.getDraft());
		}

		//初始化背景
		List<ChatBackgroundBean> backgroundList = ChatBackgroundOperDb.getInstance().findAllBackground();
		if(backgroundList != null){
			// Copies every stored background into the global map before initBackground looks this
			// room up.
			for (int i = 0 ; i < backgroundList.size() ; i++){
				SynoriaApplication.backMap.put(backgroundList.get(i).getUserIdOrRoomId(),backgroundList.get(i).getBackground());
			}

		}
		// The background key is mineId + roomId. For example, user 100 in room 5 uses key 105.
		initBackground(mineId + roomId);
		fragmentManager = getSupportFragmentManager();
        fragment = new CallcenterChatFragment();
		fragment.setCurrCallcenterRoomInfo(callCenterRoomBean);
		fragment.setHideMoreClickListener(new CallcenterChatFragment.MultiHideMoreClickListener() {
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
        // The fragment reads the session, a title flag and the navigation flag from these
        // arguments.
        bundle.putSerializable("ChatSessionBean",sessionBean);
		bundle.putBoolean("bShowTitle",true);
		bundle.putBoolean("isFromNavi",isFromNavi);
        fragment.setArguments(bundle);
		FragmentTransaction transaction = fragmentManager.beginTransaction();
		transaction.replace(R.id.fl_content, fragment).commit();
		fragment.initBackground();
	}

	private void getIntentData() {
		Intent intent = getIntent();
		// The intent must carry a ChatSessionBean: its room id is read without a null check here
		// and in initView.
		sessionBean = (ChatSessionBean)intent.getSerializableExtra("ChatSessionBean");
		isFromNavi = intent.getBooleanExtra("isFromNavi" , false);
		callCenterRoomBean = (CallCenterRoomBean)intent.getSerializableExtra("CallCenterRoomBean");
		if (callCenterRoomBean == null){
			// Without a room bean in the intent, the bean is looked up by room id.
			callCenterRoomBean = CallCenterLogic.getInstance().getSelfInCallcenterInfo(sessionBean.getRoomID());
		}
		roomId = sessionBean.getRoomID();
		mineId = SettingUtil.getInstance().getUserId();
	    softinput = intent.getBooleanExtra("softinput", false);
	}

	@Override
	protected void onPause() {
		super.onPause();
		ChatVoicePlayClickListener.stopCurrentPlayVoice();
		// The draft is trimmed before saving. A new row is written when none exists, and an
		// existing row is updated only if its text differs.
		String edit = et_msg.getText().toString().trim();
		ChatDraftBean draft = new ChatDraftBean();
		draft.setDraft(edit);
		draft.setUserIdOrRoomId(mineId + roomId);
		if(null == ChatDraftOperDb.getInstance().getDraft(mineId + roomId)){
			ChatDraftOperDb.getInstance().saveDraft(draft);
		}else{
			if (!ChatDraftOperDb.getInstance().getDraft(mineId + roomId).getDraft().equals(edit)){
				ChatDraftOperDb.getInstance().updateDraft(draft, mineId + roomId);
			}
		}
	}

	@Subscribe
	public void onEventMainThread(SharePoiEvent event){
		// Only type 2 events are shared into the chat. currState is reset to 0 for every event.
		if (event.type == 2){
			fragment.sharePoi(event.content);
		}
		SynoriaApplication.currState = 0;
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		unregisterReceiver(dbChangeReceiver);
		EventBus.getDefault().unregister(this);
		if(sendImageReceiver != null){
			unregisterReceiver(sendImageReceiver);
			sendImageReceiver = null;
		}
		if(realTimeLocUserIdReceiver != null){
			unregisterReceiver(realTimeLocUserIdReceiver);
			realTimeLocUserIdReceiver = null;
		}
		// Restores the shared picker limits raised when the gallery was opened.
		Bimp.CAN_ADD_MAX_COUNT = 4;
		Bimp.MAX_VIDEO_COUNT = 3;
		Bimp.MAX_PHOTO_COUNT = 10;

		// Saves the draft again, the same way as onPause.
		String edit = et_msg.getText().toString().trim();
		ChatDraftBean draft = new ChatDraftBean();
		draft.setDraft(edit);
		draft.setUserIdOrRoomId(mineId + roomId);
		if(null == ChatDraftOperDb.getInstance().getDraft(mineId + roomId)){
			ChatDraftOperDb.getInstance().saveDraft(draft);
		}else{
			if (!ChatDraftOperDb.getInstance().getDraft(mineId + roomId).getDraft().equals(edit)){
				ChatDraftOperDb.getInstance().updateDraft(draft, mineId + roomId);
			}
		}
	}
	@Override
	public void onClick(View v) {
		int id = v.getId();
		if (id == com.login.R.id.img_manage_group) {
			intent = new Intent(context , CallCenterManageActivity.class);
			intent.putExtra("groupName" , sessionBean.getRoomName());
			intent.putExtra("roomId" , sessionBean.getRoomID());
			intent.putExtra("roomJid" , sessionBean.getRoomJid());
			startActivity(intent);
		} else if (id == R.id.real_time_loc_top_view) {
			if(isFromNavi){
				Tools.showToast(com.login.R.string.sNavigationShareLocationTip);
			}else {
				Intent intent = new Intent(context, MapActivity.class);
				intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				intent.setAction(Intent.ACTION_MAIN);
				intent.putExtra("realtimeloc", true);
				startActivity(intent);
			}
		} else if (id == R.id.reply_cancel) {
			reply_view.setVisibility(View.GONE);
			reply_to.setText("");
			fragment.resetReplyData();
		} else if (id == R.id.btnSend) {
			String message = et_msg.getText().toString();
			// The text is sent untrimmed. Then the box and the reply state are cleared.
			fragment.sendMsg(message);
			et_msg.setText("");
			reply_view.setVisibility(View.GONE);
			reply_to.setText("");
			fragment.resetReplyData();
		} else if (id == R.id.img_exp) {
			if (expressionview.getVisibility() == View.GONE) {
				faceImg.setSelected(true);
				Tools.hideKeyBoard(et_msg , context);
				// The panel is shown 50 ms after the keyboard is asked to hide, so the two do not
				// both take space at once.
				new Handler().postDelayed(new Runnable() {
					@Override
					public void run() {
						expressionview.setVisibility(View.VISIBLE);
					}
				}, 50);
				chatsendmoreview.setVisibility(View.GONE);
				img_more.setSelected(false);
			}else{
				faceImg.setSelected(false);
				expressionview.setVisibility(View.GONE);
				Tools.showSoftInput(context, et_msg, 50);
			}
		} else if (id == R.id.img_more) {
			if (chatsendmoreview.getVisibility() == View.GONE) {
				img_more.setSelected(true);
				Tools.hideKeyBoard(et_msg, context);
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
			}else{
				img_more.setSelected(false);
				chatsendmoreview.setVisibility(View.GONE);
			}
		} else if (id == R.id.img_voice_key) {
			if(recordbutton.getVisibility() == View.GONE){
				// Voice mode needs the microphone permission. Only a permanent denial shows the
				// tip dialog, and an ordinary denial leaves the screen unchanged.
				requestPermissionWithReason("", new PermissionCallback() {
					@Override
					public void onPermissionResult(boolean isAccepted, List<String> deniedPermissions, List<String> alwaysDeniedPermissions, int permissionRequestCode) {
						if(isAccepted) {
							et_msg.setVisibility(View.GONE);
							faceImg.setVisibility(View.GONE);
							expressionview.setVisibility(View.GONE);
							recordbutton.setVisibility(View.VISIBLE);
							chatsendmoreview.setVisibility(View.GONE);
							faceImg.setSelected(false);
							img_more.setSelected(false);
							Tools.hideKeyBoard(et_msg, context);
							// The keyboard icon depends on DateUtils.isDayNight.
							if (DateUtils.isDayNight()){
								img_voice_key.setImageResource(R.drawable.icon_chat_keyboard);
							}else{
								img_voice_key.setImageResource(R.drawable.icon_chat_keyboard_night);
							}
						}else if(alwaysDeniedPermissions != null && alwaysDeniedPermissions.size() > 0) {
							PermissionDialogUtil.MicrophonePermissionTipDialog((Activity) context);
						}
					}
				} , Manifest.permission.RECORD_AUDIO);
				
			}else if(et_msg.getVisibility() == View.GONE){
				et_msg.setVisibility(View.VISIBLE);
				recordbutton.setVisibility(View.GONE);
				faceImg.setVisibility(View.VISIBLE);
				img_voice_key.setImageResource(R.drawable.icon_chat_voice_night);
				// Back in text mode, the Send or more/voice layout is rebuilt from the current
				// text, as the TextWatcher does.
				if(!TextUtils.isEmpty(et_msg.getText().toString())) {
					et_right_view.setOrientation(LinearLayout.VERTICAL);
					img_more.setVisibility(View.GONE);
					btnSend.setVisibility(View.VISIBLE);
					img_voice_key.setVisibility(View.GONE);
				}else{
					et_right_view.setOrientation(LinearLayout.HORIZONTAL);
					img_more.setVisibility(View.VISIBLE);
					img_voice_key.setVisibility(View.VISIBLE);
					btnSend.setVisibility(View.GONE);
				}
			}
		} else if (id == R.id.call) {
			ChatCallDialog dialog = new ChatCallDialog(context);
			dialog.show();
			dialog.setOnDialogClickListener(new ChatCallDialog.OnDialogClickListener() {
				@Override
				public void onClick(int number) {
				}
			});
		}
	}
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		// Landscape limits the input to 5 lines and shows 8 columns of actions. Portrait allows 14
		// lines and 4 columns.
		if(Tools.isLandscape(this)){
			et_msg.setMaxLines(5);
			chatsendmoreview.setNumColumns(8);
		}else{
			chatsendmoreview.setNumColumns(4);
			et_msg.setMaxLines(14);
		}
		expressionview.onConfigurationChangedView(newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE);
		fragment.initdialog();
		super.onConfigurationChanged(newConfig);
	}
	@Override
	public void onGlobalLayout() {
		RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams)fl_content.getLayoutParams();
		int bottom = layoutParams.bottomMargin;
		// When both panels show, the more panel's height is applied last and so sets the margin.
		if (expressionview.isShown()||chatsendmoreview.isShown()) {
			if (expressionview.isShown()) {
				layoutParams.setMargins(0, 0, 0, expressionview.getHeight());
			}
			if (chatsendmoreview.isShown()) {
				layoutParams.setMargins(0, 0, 0, chatsendmoreview.getHeight());
			}
			fragment.scrollMyListViewToBottom();
		} else {
			layoutParams.setMargins(0, 0, 0, 0);
		}
		if (layoutParams.bottomMargin != bottom) fl_content.setLayoutParams(layoutParams); // the same margin again would lay the screen out without end
	}

	public class SendImageReceiver extends BroadcastReceiver{
		@Override
		public void onReceive(Context context, Intent intent) {
			// Handles the broadcast only when the receiving context is this activity type. Items
			// are sent as video or image by their isVideo flag.
			if(context instanceof CallcenterChatActivity){
				ImageItem item = (ImageItem) intent.getSerializableExtra("imageItem");
				if (item.isVideo()){
					if(fragment!=null){
						fragment.sendVideo(item);
					}
				}else{
					if(fragment!=null){
						fragment.sendImg(item);
					}
				}

			}
		}
	}
	public void setReplay(){
		// Runs only when the reply bar is hidden. It grows the input panel and the fragment by
		// replayHeight once, so repeated calls do not add up.
		if(reply_view.getVisibility() != View.VISIBLE){
			reply_view.setVisibility(View.VISIBLE);
			ViewGroup.LayoutParams params =  llEdit.getLayoutParams();
			params.height += replayHeight;
			llEdit.setLayoutParams(params);
			fragment.setHeight(fragment.getHeight() + replayHeight);
		}
	}

	public class RealTimeLocUserIdReceiver extends BroadcastReceiver{
		@Override
		public void onReceive(Context context, Intent intent) {
			// Refreshes the avatars in the location banner when shared user ids change.
			realTimeLocTopView.notifyUserHeader();
		}
	}

}
