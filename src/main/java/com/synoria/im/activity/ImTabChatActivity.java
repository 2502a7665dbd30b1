/*
 * Runs a tabbed chat screen: a ViewPager of ImChatFragment pages and a tab strip, both built from
 * one conversation list, above a shared input bar for text, emoji, GIFs, voice, media, files,
 * contacts, places, location sharing and calls. onCreate finds the views, reads rid and ctype from
 * the intent, then loads the draft and conversations on a background thread. Only after that load
 * does it build the tabs, the keyboard-aware layout listener and the broadcast receivers. currRid
 * and currCtype name the conversation on screen; sends and the per-conversation draft use them,
 * and switching pages saves the outgoing draft before they change. Background work reaches the
 * views only through mHandler, and global-layout listeners size the input bar and the space left
 * for the bottom panels.
 */
package com.synoria.im.activity;

import android.Manifest;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.view.ViewPager;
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
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.synoria.chat.activitys.CameraActivity;
import com.synoria.chat.bean.ChatDraftBean;
import com.synoria.chat.bean.SharePoiEvent;
import com.synoria.chat.utils.ChatVoicePlayClickListener;
import com.synoria.chat.views.ChatSendMoreView;
import com.synoria.chat.views.RecordButton;
import com.synoria.chat.views.ResizeLayout;
import com.synoria.chat.views.expression.ChatExpressionView;
import com.synoria.chat.views.expression.NewExpressionUtil;
import com.synoria.db.ChatDraftOperDb;
import com.synoria.im.adapter.ImChatAdapter;
import com.synoria.im.adapter.ImChatTabAdapter;
import com.synoria.im.adapter.ImTabChatFragmentAdapter;
import com.synoria.im.baseutil.BaseChatMsgBeanUtil;
import com.synoria.im.baseutil.BaseContactUtil;
import com.synoria.im.baseutil.VoipUtil;
import com.synoria.im.dbutil.ImDb;
import com.synoria.im.fragment.ImChatFragment;
import com.synoria.im.tablebean.BaseContactBean;
import com.synoria.im.tablebean.ConversationBean;
import com.synoria.im.util.CallToMainThreadUtil;
import com.synoria.im.util.ParseImMessageLogic;
import com.synoria.im.views.ImRealTimeLocTopView;
import com.synoria.im.views.ImRecyclerTabLayout;
import com.synoria.map.MapActivity;
import com.synoria.map.SearchActivity;
import com.synoria.map.adapters.SetUserInfoCallBack;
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
import com.synoria.worldlist.R;

import de.greenrobot.event.EventBus;
import de.greenrobot.event.Subscribe;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Listens to its own view clicks and to global-layout passes of the expression and more panels;
 * those passes drive the bottom margin of the message frame.
 */
public class ImTabChatActivity extends BaseFragmentActivity implements View.OnClickListener, ViewTreeObserver.OnGlobalLayoutListener {
	/**
	 * What-code for a SpannableString built on a worker thread, which mHandler inserts at the
	 * cursor; MSG_RESIZE, HANDLER_EDITTEXT and INIT_DRAFT are the handler's other codes.
	 */
	private final static int HANDLER_EDIT = 101;
	private ChatSendMoreView chatsendmoreview;
	private ChatExpressionView chatExpressionView;
	public static String id;
	/**
	 * arg1 values of an MSG_RESIZE message; SMALLER also makes the handler scroll the message list
	 * to its bottom.
	 */
	private static final int BIGGER = 1;
	private static final int SMALLER = 2;
	private Intent intent;
	private ImageView reply_cancel;
	private TextView   reply_to;
	public LinearLayout reply_view;
	private TextView btnSend;
	private ImageView img_voice_key;
	private RecordButton recordbutton;
	private boolean softinput;
	private LinearLayout et_right_view;
	protected boolean isScroll;
	private View faceImg;
	private ImageView img_more;
	private View contentLayout;
	private ViewTreeObserver vto;
	private ViewTreeObserver vto_more;
	/**
	 * Minimum input-bar heights in pixels, set in initView from 54, 88, 84 and 118 dp. The decor
	 * layout listener picks one by whether the field is empty and whether the reply strip is
	 * visible.
	 */
	private int minInputHeightEmptyNoReplay=0;
	private int minInputHeightNotEmptyNoReplay=0;
	private int minInputHeightEmptyReplay=0;
	private int minInputHeightNotEmptyReplay=0;
	/**
	 * Extra pixels (30 dp) added to the computed input height while reply_view is visible.
	 */
	int replayHeight;
	
	private boolean isFromNavi;
	protected int byReplyId;
	public int landspaceNumber = 8;
	public int portraitNumber = 5;
	private final int MSG_RESIZE = 31;
	
	/**
	 * Both receivers are registered once in initRecevice, and unregistered and nulled in
	 * onDestroy.
	 */
	private UnreadMsgReceiver dbChangeReceiver;
	/**
	 * Backs the tab adapter and the pager adapter in the same order, so a tab position and a page
	 * position name the same conversation. Index 0 is the conversation the intent asked for.
	 */
	private List<ConversationBean> mConversationList;
	private Context mContext;
	private EditText et_msg;
	private TextView titletv;
	/**
	 * rid and ctype of the conversation on screen; they start from the intent and are replaced in
	 * onPageSelected.
	 */
	private long currRid;
	private int currCtype;
	private ImageView groupImg;
	private ResizeLayout resizeLayout;
	private long mineId;
	/**
	 * Set by the reply callback wired in getCurrFragment and passed to most send calls;
	 * resetReplyData puts it back to 0 after a send.
	 */
	private long visitorId;
	public LinearLayout llEdit;
	private RealTimeLocUserIdReceiver realTimeLocUserIdReceiver;
	private ImRealTimeLocTopView realTimeLocTopView;
	private ViewPager viewPager;
	private ImRecyclerTabLayout tabLayout;
	private final int HANDLER_EDITTEXT  = 102;
	private final int INIT_DRAFT = 103;
	public interface ChatListViewScrollCallBack{
		public void scrollBack();
	}
	
	/**
	 * Created on the main thread while the activity is constructed, so messages run there;
	 * AsyncTask, Thread and Timer code posts through it instead of touching views directly.
	 */
	private Handler mHandler = new Handler(){
		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
				case HANDLER_EDIT:
					// Inserts the image span at the current cursor, so the picked expression lands
					// where the user is typing.
					et_msg.getText().insert(et_msg.getSelectionStart(), (SpannableString)msg.obj);
					break;
				case MSG_RESIZE:
					// A shrink larger than 400 px arrives as SMALLER and pulls the list to its
					// last message; in every case the field's maximum height follows the new
					// layout height in arg2.
					if(msg.arg1 == SMALLER)
						selectListViewBottom();
					et_msg.setMaxHeight(msg.arg2);
					break;
				case HANDLER_EDITTEXT:
					// The cursor is moved past the last character before focus is requested, so
					// typing continues the existing text.
					et_msg.setSelection(et_msg.getText().length());
					et_msg.setFocusable(true);
					et_msg.setFocusableInTouchMode(true);
					et_msg.requestFocus();
					break;
				case INIT_DRAFT:
					// Draft text read on a background thread is applied here, on the main thread.
					et_msg.setText((String)msg.obj);
					break;
			}
		};
	};
	
	private int maxHeight;
	/**
	 * Gate checked before sends; true by default and recomputed only for ctype 1, here in onCreate
	 * and when a permission-change broadcast arrives.
	 */
	public boolean isCanChat = true;
	private FrameLayout frameLayout;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_im_tab_chat);
		mContext = this;
		mineId = SettingUtil.getInstance().getUserId();
		EventBus.getDefault().register(this);
		// Read before initView because initStubView uses it to hide the expression button and
		// switch to the record button.
		isFromNavi = getIntent().getBooleanExtra("isFromNavi", false);
		// Order matters: initView finds the views that initInputView inside getIntentData
		// configures, and getIntentData fills currRid and currCtype before initData reads them.
		initView();
		getIntentData();
		initData();
		if(currCtype == 1) {
			isCanChat = BaseContactUtil.getInstance().isCanChat(currRid);
		}
		// Stopping live location from the top bar hides the bar, sends the end message, cancels
		// the shared timer, clears the user list and zeroes realTimeLocId. onResume reads
		// realTimeLocId to decide whether the bar shows.
		realTimeLocTopView.setRealTimeLocStopListener(new ImRealTimeLocTopView.RealTimeLocStopListener() {
			@Override
			public void realTimeLocStop() {
				realTimeLocTopView.setVisibility(View.GONE);
				BaseChatMsgBeanUtil.getInstance().sendRealTimeLocation(mContext, isFromNavi, SynoriaApplication.realTimeLocId, SynoriaApplication.realTimeCtype, "real_time_location_end", null);
				if (SynoriaApplication.timer != null) {
					SynoriaApplication.timer.cancel();
					SynoriaApplication.timer = null;
				}
				if (SynoriaApplication.userIds != null) {
					SynoriaApplication.userIds.clear();
				}
				SynoriaApplication.realTimeLocId = 0;
				if (Constant.bInitNavSystem)
					PositionLogic.exitChatShareLocation();

				// The more panel is rebuilt with the same index initInputView uses for ctype 1 and
				// 2; ctype 3 keeps its panel.
				switch (currCtype) {
					case 1:
						chatsendmoreview.initData(0);
						break;

					case 2:
						chatsendmoreview.initData(1);
						break;

					case 3:
						break;
				}
			}
		});
	}

	/**
	 * Sends a place picked elsewhere into the page on screen; for ctype 3 the pending reply
	 * visitorId goes with it, otherwise 0. currState returns to 0, replacing the 7 set when the
	 * place search opened.
	 */
	@Subscribe
	public void onEventMainThread(SharePoiEvent event) {
		ImChatFragment chatFragment = getCurrFragment();
		if(currCtype == 3) {
			chatFragment.sharePoi(event.content, visitorId);
		} else {
			chatFragment.sharePoi(event.content, 0);
		}
		SynoriaApplication.currState = 0;
	}

	/**
	 * Landscape gets 5 text lines and 8 panel columns, portrait 14 lines and 4 columns; the
	 * expression panel is told the orientation as a boolean.
	 */
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);

		if(Tools.isLandscape(this)){
			et_msg.setMaxLines(5);
			chatsendmoreview.setNumColumns(8);
		}else{
			chatsendmoreview.setNumColumns(4);
			et_msg.setMaxLines(14);
		}
		chatExpressionView.onConfigurationChangedView(newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE);
	}

	public void scrollMyListViewToBottom(){
		getCurrFragment().scrollMyListViewToBottom();
	}

	/**
	 * Finds the page by the tag FragmentPagerAdapter gives its fragments, "android:switcher:<pager
	 * id>:<position>", e.g. position 2 gives "android:switcher:<pager id>:2"; the cast assumes the
	 * page is an ImChatFragment. Both callbacks are set again on every lookup, so the current page
	 * reports scrolls (closing panels and keyboard) and reply picks (setting visitorId).
	 */
	private ImChatFragment getCurrFragment() {
		ImChatFragment fragment = (ImChatFragment)getSupportFragmentManager()
				.findFragmentByTag("android:switcher:" + R.id.viewpager + ":" + viewPager.getCurrentItem());
		fragment.setListViewScrollCallBack(new ImChatFragment.SingleListViewScrollCallBack() {
			@Override
			public void scrollBack() {
				hideMoreView();
			}
		});
		fragment.setReplyListener(new ImChatAdapter.ReplyClickListener() {
			@Override
			public void reply(long visitorId, int chatId) {
				ImTabChatActivity.this.visitorId = visitorId;
			}
		});
		return fragment;
	}
	
	
	@Override
	public void onPause() {
		super.onPause();
		// Any voice clip playing stops when the screen leaves the foreground.
		ChatVoicePlayClickListener.stopCurrentPlayVoice();
		
		// The draft of the conversation on screen is saved on every pause; the null check covers a
		// pause before initStubView found the field.
		if(et_msg!=null){
			saveDraft();
		}
	}

	/** Stores the typed text as the draft of the conversation shown now (currRid). */
	private void saveDraft() {
		// The draft is trimmed and keyed by the numeric sum mineId + currRid, e.g. 1000 + 25 gives
		// key 1025. A row is inserted when none exists and updated only when its text differs, so
		// an empty field also replaces an older draft.
		String draft = et_msg.getText().toString().trim();
		ChatDraftBean chatDraftBean = new ChatDraftBean();
		chatDraftBean.setDraft(draft);
		chatDraftBean.setUserIdOrRoomId(mineId + currRid);
		if(ChatDraftOperDb.getInstance().getDraft(mineId + currRid) == null){
			ChatDraftOperDb.getInstance().saveDraft(chatDraftBean);
			
		} else {
			if(!ChatDraftOperDb.getInstance().getDraft(mineId + currRid).getDraft().equals(draft)) {
				ChatDraftOperDb.getInstance().updateDraft(chatDraftBean, mineId + currRid);
			}
		}
	}
	@Override
	public void onGlobalLayout() {
		// Keeps the message frame above whichever bottom panel is open: its bottom margin becomes
		// that panel's height, or 0 when both are gone. When both show, the more panel's height
		// wins because it is applied last.
		RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) frameLayout.getLayoutParams();
		int bottom = layoutParams.bottomMargin;
		if(chatExpressionView.isShown() || chatsendmoreview.isShown()) {
			if (chatExpressionView.isShown()) {
				layoutParams.setMargins(0, 0, 0, chatExpressionView.getHeight());
			}

			if (chatsendmoreview.isShown()) {
				layoutParams.setMargins(0, 0, 0, chatsendmoreview.getHeight());
			}
			// Whenever a panel is open the list is scrolled to its newest message, so the margin
			// does not hide it.
			scrollMyListViewToBottom();
		} else {
			layoutParams.setMargins(0, 0, 0, 0);
		}
		if (layoutParams.bottomMargin != bottom) frameLayout.setLayoutParams(layoutParams); // the same margin again would lay the screen out without end
	}

	@Override
	protected void onResume() {
		super.onResume();
		// A realTimeLocId of 0 means no live location share is running; any other value shows the
		// top bar.
		if(SynoriaApplication.realTimeLocId == 0){
			realTimeLocTopView.setVisibility(View.GONE);
		}else {
			realTimeLocTopView.setVisibility(View.VISIBLE);
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Unregisters from EventBus so SharePoiEvent is no longer delivered to a destroyed screen.
		EventBus.getDefault().unregister(this);
		if(realTimeLocUserIdReceiver != null){
			unregisterReceiver(realTimeLocUserIdReceiver);
			realTimeLocUserIdReceiver = null;
		}
		if(dbChangeReceiver != null){
			unregisterReceiver(dbChangeReceiver);
			dbChangeReceiver = null;
		}
		// For ctype 3 the Bimp limits raised by the gallery action go back to 4, 3 and 10, and the
		// draft is saved once more.
		if (currCtype == 3) {
			Bimp.CAN_ADD_MAX_COUNT = 4;
			Bimp.MAX_VIDEO_COUNT = 3;
			Bimp.MAX_PHOTO_COUNT = 10;
			saveDraft();
		}
	}

	/**
	 * Configures the more panel and the header button for currCtype; runs at start and on each
	 * page change. A ctype other than 1, 2 or 3, such as the default 0, leaves both untouched.
	 */
	private void initInputView() {
		switch (currCtype) {
			case 1:
				chatsendmoreview.initData(0);
				groupImg.setVisibility(View.GONE);
				break;
			case 2:
				chatsendmoreview.initData(1);
				groupImg.setVisibility(View.VISIBLE);
				break;
			case 3:
				chatsendmoreview.initData(2);
				// When the intent asked for the keyboard, a one-shot Timer waits 500 ms, toggles
				// the soft input from its own thread, posts HANDLER_EDITTEXT so focus is given on
				// the main thread, then cancels itself.
				if(softinput){
					final Timer timersoft = new Timer();
					TimerTask task = new TimerTask() {
						public void run() {
							InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
							imm.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
							mHandler.sendEmptyMessage(HANDLER_EDITTEXT);
							timersoft.cancel();
						}
					};
					timersoft.schedule(task, 500);
				}
				// For ctype 3 the header button shows only when the stored contact's callcenter
				// role is 30 or 10; a missing contact hides it.
				BaseContactBean contact = ImDb.getContact(currRid, currCtype);
				if(contact != null){
					if(contact.getCallcenterRole()==30 || contact.getCallcenterRole() == 10){
						groupImg.setVisibility(View.VISIBLE);
					} else {
						groupImg.setVisibility(View.GONE);
					}
				} else {

					groupImg.setVisibility(View.GONE);
				}
				break;

		}
	}
	
	private void initView() {
		realTimeLocTopView = (ImRealTimeLocTopView) findViewById(R.id.real_time_loc_top_view);
		frameLayout = (FrameLayout)findViewById(R.id.frame_layout);
		realTimeLocTopView.setOnClickListener(this);
		findViewById(com.login.R.id.btnBack).setOnClickListener(this);
		resizeLayout = (ResizeLayout)findViewById(R.id.resize_layout);
		titletv = (TextView) findViewById(com.login.R.id.title);
		viewPager = (ViewPager)findViewById(R.id.viewpager);
		tabLayout = (ImRecyclerTabLayout) findViewById(com.login.R.id.tab_layout);
		groupImg = (ImageView) findViewById(com.login.R.id.map_btn);
		groupImg.setOnClickListener(this);
		contentLayout = findViewById(R.id.content_layout);
		// Fixed dp sizes are converted to pixels once, for the height sums in the decor layout
		// listener.
		paddingTop = Tools.dp2Px(this, 7);
		topHeight = Tools.dp2Px(this, 74);
		replayHeight = Tools.dp2Px(this, 30);
		minInputHeightEmptyNoReplay = Tools.dp2Px(this, 54);
		minInputHeightNotEmptyNoReplay = Tools.dp2Px(this, 88);
		
		minInputHeightEmptyReplay = Tools.dp2Px(this, 84);
		minInputHeightNotEmptyReplay = Tools.dp2Px(this, 118);
		// Runs last so the header views are already found when initStubView wires the input bar.
		initStubView();
	}

	/**
	 * The null checks stop a second call from registering a receiver twice. Called from
	 * onPostExecute, so broadcasts are handled only once mConversationList exists.
	 */
	private void initRecevice() {
		if(null == dbChangeReceiver){
			dbChangeReceiver = new UnreadMsgReceiver();
			IntentFilter filter = new IntentFilter();
			filter.addAction("db.chat.action.unread.msg");
			filter.addAction("action.show.chat.notification");
			filter.addAction("action.permission.change");
			filter.addAction("db.chat.action.groupname.change");
			registerReceiver(dbChangeReceiver, filter);
		}
		
		if(null == realTimeLocUserIdReceiver){
			realTimeLocUserIdReceiver = new RealTimeLocUserIdReceiver();
			IntentFilter filter = new IntentFilter();
			filter.addAction("real_time_loc_userid");
			registerReceiver(realTimeLocUserIdReceiver, filter);
		}
	}

	private void getIntentData() {
		intent = getIntent();
		isFromNavi = intent.getBooleanExtra("isFromNavi", false);
		softinput = intent.getBooleanExtra("softinput", false);
		// Missing extras default to rid 0 and ctype 0.
		currRid = intent.getLongExtra("rid", 0);
		currCtype = intent.getIntExtra("ctype", 0);
		initInputView();
	}

	private void initData() {
		 // Draft and conversations are read off the main thread; tabs, layout listener and
		 // receivers are built in onPostExecute, back on the main thread.
		 final long startTime = System.currentTimeMillis();
		 new AsyncTask<String, Void, List<ConversationBean>>(){
			@Override
			protected List<ConversationBean> doInBackground(String... params) {
				Debuglog.i("usetTime", "initData starttime=" + startTime);
				// Only a non-empty draft is posted to the field; the key is the same sum saveDraft
				// uses.
				ChatDraftBean drafBean = ChatDraftOperDb.getInstance().getDraft(mineId+currRid);
				if(drafBean != null) {
					if(!TextUtils.isEmpty(drafBean.getDraft())){
						mHandler.sendMessage(mHandler.obtainMessage(INIT_DRAFT, drafBean.getDraft()));
					} 
				}
				ConversationBean cur = ImDb.findConversationBean(currRid, currCtype);
				List<ConversationBean> conversationList = ImDb.getAllConversation();
				// Puts the requested conversation at index 0: an existing entry is moved there
				// (found with indexOf, so through ConversationBean.equals), otherwise a new bean
				// with only rid and ctype is inserted there, creating the list when the database
				// gave none. E.g. [A, B, C] with C requested becomes [C, A, B].
				if(cur != null) {
					if(conversationList !=null && conversationList.size() > 0) {
						int index = conversationList.indexOf(cur);
						ConversationBean tmp = conversationList.remove(index);
						conversationList.add(0, tmp);
					}
				} else {
					cur = new ConversationBean();
					cur.ctype = currCtype;
					cur.rid = currRid;
					if(conversationList != null){
						conversationList.add(0, cur);
					} else {
						conversationList = new ArrayList<ConversationBean>();
						conversationList.add(cur);
					}
				}
				// Written on the background thread and read by initTab in onPostExecute, which
				// runs after doInBackground returns.
				mConversationList = conversationList;
				return mConversationList;
			}
			
			protected void onPostExecute(List<ConversationBean> result) {
				super.onPostExecute(result);
				Debuglog.i("usetTime", "initData endtime=" + (System.currentTimeMillis() - startTime));
				
				// initTab needs mConversationList; initDecorView and initRecevice follow so their
				// callbacks find the tabs and pages built.
				initTab();
				initDecorView();
				initRecevice();
			};
		 }.execute();
	}

	private  void initTab() {
		long startTime = System.currentTimeMillis();
		// Both adapters get the same list, so tab and page positions line up.
		final ImTabChatFragmentAdapter fragmentAdapter = new ImTabChatFragmentAdapter(mContext,  getSupportFragmentManager(), mConversationList);
		viewPager.setAdapter(fragmentAdapter);
		final ImChatTabAdapter recyclerAdapter = new ImChatTabAdapter(this, mConversationList);
		tabLayout.setUpWithAdapterAndViewPager(recyclerAdapter, viewPager);
		// Auto selection is off; a tab click moves the pager through the click listener instead.
		tabLayout.setAutoSelectionMode(false);
		recyclerAdapter.setOnItemClickListener(new ImChatTabAdapter.RvTabOnItemClickListener() {
			@Override
			public void onItemClick(int position) {
				viewPager.setCurrentItem(position);
			}
		});
		tabLayout.setCurrentItem(0, false);
		// Title of the first conversation: ctype 3 prefers the callcenter room name and falls back
		// to nickName, ctype 2 uses getName, ctype 1 is filled asynchronously with the
		// sInstantMessage text in parentheses when the user is not a friend.
		final ConversationBean conversationBean = mConversationList.get(0);
		if(conversationBean.ctype == 3) {
			BaseContactBean contactBean = mConversationList.get(0).getCallcenterRoomBean();
			if(contactBean != null) {
				titletv.setText(contactBean.getShowCallcenterName());
			} else {
				titletv.setText(conversationBean.nickName);
			}
		} else if(conversationBean.ctype == 2) {
			titletv.setText(conversationBean.getName());
		} else if(conversationBean.ctype == 1) {
			CallToMainThreadUtil.fillUserInfo(mContext, conversationBean.rid, null, null, new SetUserInfoCallBack() {
				
				@Override
				public void setUserInfo(String name, String imageUrl, long updateTime) {
					boolean isF = ImDb.isFriend(conversationBean.rid);
					if(!isF) {
						titletv.setText(name + "(" + mContext.getString(com.login.R.string.sInstantMessage)+")");
					} else {
						titletv.setText(name);
					}
				}
			});
		}
		viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener(){
			@Override
			public void onPageScrollStateChanged(int arg0) {
			}

			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {
			}
			@Override
			public void onPageSelected(int position) {
				// Hides the unread badge of the chosen tab; the holder is null when that tab is
				// not laid out, and then the badge is left as is.
				ImChatTabAdapter.TabViewHolder viewHolder =  (ImChatTabAdapter.TabViewHolder)tabLayout.findViewHolderForAdapterPosition(position);
				if(viewHolder != null){
					viewHolder.unReadTv.setVisibility(View.GONE);
				}
				final ConversationBean conversationBean = mConversationList.get(position);
				// saveDraft must run before currRid changes, because it keys the draft by currRid;
				// moved below, it would file the old text under the new conversation.
				saveDraft();
				currCtype = conversationBean.ctype;
				currRid = conversationBean.rid;
				// A non-empty draft is set through the handler; an empty or missing one clears the
				// field at once, so the previous page's text does not stay.
				ChatDraftBean drafBean = ChatDraftOperDb.getInstance().getDraft(mineId+currRid);
				if(drafBean != null) {
					if(!TextUtils.isEmpty(drafBean.getDraft())){
						mHandler.sendMessage(mHandler.obtainMessage(INIT_DRAFT, drafBean.getDraft()));
					} else {
						et_msg.setText("");
					}
				} else {
					et_msg.setText("");
				}
				// Same title rules as in initTab, applied to the page just selected.
				if(conversationBean.ctype == 3) {
					BaseContactBean contactBean = conversationBean.getCallcenterRoomBean();
					if(contactBean != null) {
						titletv.setText(contactBean.getShowCallcenterName());
					} else {
						titletv.setText(conversationBean.nickName);
					}
				} else if(conversationBean.ctype == 2) {
					titletv.setText(conversationBean.getName());
				} else if(conversationBean.ctype == 1) {
					CallToMainThreadUtil.fillUserInfo(mContext, conversationBean.rid, null, null, new SetUserInfoCallBack() {
						
						@Override
						public void setUserInfo(String name, String imageUrl, long updateTime) {
							boolean isF = ImDb.isFriend(conversationBean.rid);
							if(!isF) {
								titletv.setText(name + "(" + mContext.getString(com.login.R.string.sInstantMessage)+")");
							} else {
								titletv.setText(name);
							}
						}
					});
				}
				// Rebuilds the more panel and header button for the new currCtype.
				initInputView();
			}
			
		});
		Debuglog.i("usetTime", "initTab endtime=" + (System.currentTimeMillis() - startTime));
	}
	
	protected ImRealTimeLocTopView getRealTimeLocTopView(){
		return realTimeLocTopView;
	}
	
	/**
	 * Each "real_time_loc_userid" broadcast makes the top bar refresh its participant headers.
	 */
	public class RealTimeLocUserIdReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			realTimeLocTopView.notifyUserHeader();
		}
	}
	
	

	/**
	 * Finds the input-bar views and hooks the activity's onGlobalLayout to both bottom panels'
	 * observers, so opening or closing either panel re-runs the margin logic.
	 */
	private void initStubView() {
		llEdit = (LinearLayout) findViewById(R.id.ll_input);
		img_voice_key = (ImageView) findViewById(R.id.img_voice_key);
		et_msg = (EditText) findViewById(R.id.et_msg);
		recordbutton = (RecordButton)this.findViewById(R.id.recordbutton);
		recordbutton.setIsFromNavi(isFromNavi);
		et_right_view = (LinearLayout)findViewById(R.id.et_rigth_view);
		faceImg = findViewById(R.id.img_exp);
		if(isFromNavi){
			faceImg.setVisibility(View.GONE);
		}
		img_more = (ImageView) findViewById(R.id.img_more);
		btnSend = (TextView) findViewById(R.id.btnSend);
		chatsendmoreview = (ChatSendMoreView)findViewById(R.id.chatsendmoreview);
		chatExpressionView = (ChatExpressionView)findViewById(R.id.expressionview);
		reply_view = (LinearLayout) findViewById(R.id.reply_view);
		reply_to = (TextView) findViewById(R.id.reply_to);
		reply_cancel = (ImageView) findViewById(R.id.reply_cancel);
		vto = chatExpressionView.getViewTreeObserver();
		vto_more = chatsendmoreview.getViewTreeObserver();
		vto.addOnGlobalLayoutListener(this);
		vto_more.addOnGlobalLayoutListener(this);
		// Landscape starts with 5 lines here; onConfigurationChanged keeps it in step after
		// rotation.
		if(Tools.isLandscape(this)){
			et_msg.setMaxLines(5);
		}

		// Opened from navigation, the bar starts in voice mode: record button shown, text field
		// and expression button hidden.
		if (isFromNavi) {
			img_voice_key.setImageResource(R.drawable.icon_chat_keyboard);
			et_msg.setVisibility(View.GONE);
			recordbutton.setVisibility(View.VISIBLE);
			faceImg.setVisibility(View.GONE);
		}

		// The bar starts wrap-content; the decor layout listener later sets a fixed pixel height.
		ViewGroup.LayoutParams layoutParams = llEdit.getLayoutParams();
		layoutParams.height = ViewGroup.LayoutParams.WRAP_CONTENT;
		llEdit.setLayoutParams(layoutParams);
		clicklitener();
	}

	private void clicklitener() {
		reply_cancel.setOnClickListener(this);
		btnSend.setOnClickListener(this);
		faceImg.setOnClickListener(this);
		img_more.setOnClickListener(this);
		img_voice_key.setOnClickListener(this);
		// 点击表情
		chatExpressionView.setExpItemClickListener(new ChatExpressionView.ExpItemClickListener() {
			@Override
			public void expItemClick(final int id, final String s) {
				// A "delete" item with id 0 removes text before the cursor: when isEmojiCharacter
				// is false for that character two are removed, e.g. cursor 6 deletes indices 4 and
				// 5; otherwise one. Cursor 0 or an empty field changes nothing.
				if (id == 0 && s.equals("delete")) {
					int iCursorEnd = et_msg.getSelectionStart();
					if (iCursorEnd > 0) {
						String value = et_msg.getText().toString();
						if (!TextUtils.isEmpty(value)) {
							String subfix = value.substring(0, iCursorEnd);
							int length = subfix.length();
							char c = subfix.charAt(length - 1);
							if(!NewExpressionUtil.isEmojiCharacter(c)) {
								Editable editable = et_msg.getEditableText();
								editable.delete(length - 2, iCursorEnd);
							}else {
								Editable editable = et_msg.getEditableText();
								editable.delete(subfix.length() - 1, iCursorEnd);
							}
						}
					}
					return;
				} else {
					// Other items carry a drawable id: a worker thread decodes it, scales both
					// sides by 0.58 (100 x 100 px becomes 58 x 58), spans the whole text s with
					// the image, and posts it as HANDLER_EDIT for insertion at the cursor.
					new Thread(new Runnable() {
						@Override
						public void run() {
							Bitmap bitmap = BitmapFactory.decodeResource(getResources(), id);
							Matrix matrix = new Matrix();
							matrix.postScale(0.58f, 0.58f);
							float width = bitmap.getWidth();
							float height = bitmap.getHeight();
							Bitmap bm = Bitmap.createBitmap(bitmap, 0, 0, (int)width, (int)height, matrix, true);
							ImageSpan imageSpan = new ImageSpan(ImTabChatActivity.this, bm);
							SpannableString spannableString = new SpannableString(s);
							spannableString.setSpan(imageSpan, 0, s.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
							mHandler.sendMessage(mHandler.obtainMessage(HANDLER_EDIT, spannableString));
						}
					}).start();
				}
			}
		});
		// 点击表情
		chatExpressionView.setEmojiItemClickListener(new ChatExpressionView.EmojiItemClickListener() {
			@Override
			public void emojiItemClick(String s) {
				// Same delete rule as the image items; every other emoji is plain text inserted at
				// the cursor.
				if (s.equals("delete")) {
					int iCursorEnd = et_msg.getSelectionStart();
					if (iCursorEnd > 0) {
						String value = et_msg.getText().toString();
						if (!TextUtils.isEmpty(value)) {
							String subfix = value.substring(0, iCursorEnd);
							int length = subfix.length();
							char c = subfix.charAt(length - 1);
							if(!NewExpressionUtil.isEmojiCharacter(c)) {
								Editable editable = et_msg.getEditableText();
								editable.delete(length - 2, iCursorEnd);
							}else {
								Editable editable = et_msg.getEditableText();
								editable.delete(subfix.length() - 1, iCursorEnd);
							}
						}
					}
				} else {
					et_msg.getText().insert(et_msg.getSelectionStart(), s);
				}
			}
		});
		// Empty text shows the more and voice buttons side by side; non-empty text shows only the
		// send button, stacked vertically, unless record mode is on, in which case nothing
		// changes.
		et_msg.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				if ((et_msg.getText().toString()).equals("")) {
					btnSend.setVisibility(View.GONE);
					img_more.setVisibility(View.VISIBLE);
					img_voice_key.setVisibility(View.VISIBLE);
					et_right_view.setOrientation(LinearLayout.HORIZONTAL);

				} else if (recordbutton.getVisibility() != View.VISIBLE) {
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
		// Any touch closes both panels. A downward drag of more than 5 dp since ACTION_DOWN hides
		// the keyboard; where 5 dp is 15 px, down at y 100 then y 120 hides it. Returning false
		// leaves the event to the EditText for cursor placement.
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
								int dp = Tools.dp2Px(ImTabChatActivity.this, 5);
								if (moveY - downY > dp) {
									Tools.hideKeyBoard(et_msg, ImTabChatActivity.this);
								}
								break;
							default:
								break;
						}

						return false;
					}
				});

		// Voice is sent only when chatting is allowed and a file path came back; the reply strip
		// and reply ids are then cleared.
		recordbutton.setOnFinishedRecordListener(new RecordButton.OnFinishedRecordListener() {
			@Override
			public void onFinishedRecord(String audioPath, long time) {
				if(isCanChat) {
					if (audioPath != null) {
						if(audioPath !=null)
							BaseChatMsgBeanUtil.getInstance().sendMsgVoice(currRid, currCtype, visitorId, audioPath, time);
						reply_view.setVisibility(View.GONE);
						reply_to.setText("");
						resetReplyData();
						isScroll = false;
					}
				}else {
					Tools.showToast(com.login.R.string.sNotAllowedChat);
				}
			}
		});
		
		//send GIF
		chatExpressionView.setGifItemClickListener(new ChatExpressionView.GifItemClickListener() {
			@Override
			public void gifItemClick(String gifName) {
				if (isCanChat) {
					BaseChatMsgBeanUtil.getInstance().sendMsgText(currRid, currCtype, gifName, visitorId);
					reply_view.setVisibility(View.GONE);
					reply_to.setText("");
					resetReplyData();
					isScroll = false;
				} else {
					Tools.showToast(com.login.R.string.sNotAllowedChat);
				}
            }
        });
		
		// Items are told apart by their string resource id; nothing runs while isCanChat is false.
		// Most branches close the panels and keyboard through hideMoreView.
		chatsendmoreview.setOnClickMoreFuctionItemListener(new ChatSendMoreView.OnClickMoreFuctionItemListener() {
			
			@Override
			public void onClickMoreFuctionItemListener(int flagStringId) {
				if(!isCanChat) {
					Tools.showToast(com.login.R.string.sNotAllowedChat);
					return;
				}
				if(flagStringId ==  com.login.R.string.sList){
					// Results of the screens opened here come back in onActivityResult under the
					// request code passed along.
					intent = new Intent(ImTabChatActivity.this, HotelFilterMsgActivity.class);
					startActivityForResult(intent, REQUEST_HOTEL_FILTER);
					hideMoreView();
				} else if (flagStringId ==  com.login.R.string.sApp) {
					BaseChatMsgBeanUtil.getInstance().sendShareAppMsg(currRid, currCtype, "Boobuz_Map", visitorId);
					resetReplyData();
					hideMoreView();
					isScroll = false;
				} else if(flagStringId ==  com.login.R.string.sContact){
					intent = new Intent(ImTabChatActivity.this, ImCreateGroupActivity.class);
					intent.putExtra("bShareBoobuz", true);
					startActivityForResult(intent, REQUEST_CODE_CONTACT);
					hideMoreView();
				} else if (flagStringId ==  com.login.R.string.sFromGallery) {
					// Selection limits live in static Bimp fields: 13 items, 3 videos and 13
					// photos for ctype 3, otherwise 25, 5 and 25. onDestroy puts ctype 3 back to
					// 4, 3 and 10.
					intent = new Intent(ImTabChatActivity.this, LocalImageListActivity.class);
					if(currCtype == 3) {
						Bimp.CAN_ADD_MAX_COUNT = 13;
						Bimp.MAX_VIDEO_COUNT = 3;
						Bimp.MAX_PHOTO_COUNT = 13;
					} else {
						Bimp.CAN_ADD_MAX_COUNT = 25;
						Bimp.MAX_VIDEO_COUNT = 5;
						Bimp.MAX_PHOTO_COUNT = 25;
					}
					intent.putExtra("sendType", "chat");
					intent.putExtra("type", 4);
					startActivityForResult(intent, KITKAT_LESS);
					hideMoreView();
				}  else if (flagStringId ==  com.login.R.string.sChatSendCamera){
					// Camera permission is asked first and microphone second, nested, so
					// CameraActivity opens only after both are granted. Each tip dialog shows only
					// when the callback's granted list is non-empty.
					requestPermissionWithReason("", new PermissionCallback() {
						@Override
						public void onPermissionResult(boolean granted, List<String> grantedPermission, List<String> deniedPermission, int requestCode) {
							if (granted){
								requestPermissionWithReason("", new PermissionCallback() {
									@Override
									public void onPermissionResult(boolean granted, List<String> grantedPermission, List<String> deniedPermission, int requestCode) {
										if (granted){
											intent = new Intent(ImTabChatActivity.this, CameraActivity.class);
											intent.putExtra("sendType", "chat");
											intent.putExtra("type", 1);
											startActivityForResult(intent, REQUEST_CODE_CAMERA);
										}else {
											if (grantedPermission != null && grantedPermission.size() > 0) {
												if (grantedPermission != null && grantedPermission.size() > 0) {
													PermissionDialogUtil.MicrophonePermissionTipDialog(ImTabChatActivity.this);
												}
											}
										}
									}
								}, Manifest.permission.RECORD_AUDIO);
							}else {
								if (grantedPermission != null && grantedPermission.size() > 0) {
									PermissionDialogUtil.CameraPermissionTipDialog(ImTabChatActivity.this);
								}
							}
						}
					}, Manifest.permission.CAMERA);
					hideMoreView();
				} else if (flagStringId ==  com.login.R.string.sChatVoiceCall){
					// ctype 3 and 2 get a not-supported toast; other types start a voice call, and
					// an exception from the call is printed and swallowed.
					if(currCtype == 3) {
						Tools.showToast(com.login.R.string.sFunctionNotSupportByCallcenter);
					} else if(currCtype == 2){
						Tools.showToast(com.login.R.string.sFunctionNotSupportByGroup);
					} else {
						try {
							VoipUtil.getInstance().startCall(mContext, currRid, "msg_type_voice_call");
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
					hideMoreView();
				} else if (flagStringId ==  com.login.R.string.sChatVideoCall){
					if(currCtype == 3) {
						Tools.showToast(com.login.R.string.sFunctionNotSupportByCallcenter);
					} else if(currCtype == 2){
						Tools.showToast(com.login.R.string.sFunctionNotSupportByGroup);
					} else {
						try {
							VoipUtil.getInstance().startCall(mContext, currRid, "msg_type_video_call");
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
					hideMoreView();
				} else if (flagStringId ==  com.login.R.string.sShareLocation) {
					// Without a network connection nothing is sent and the panel stays open.
					if(!Tools.isNetworkConnected()) {
						Tools.showToast(com.login.R.string.sNetworkNotStable);
						return;
					}
					// A running share (realTimeLocId above 0) is ended with the same steps as the
					// top bar's stop listener. Otherwise a start message goes out for ctype 1 or
					// 2, unless ctype is 3 or the navigation activity is open.
					if (SynoriaApplication.realTimeLocId > 0) {
						realTimeLocTopView.setVisibility(View.GONE);
						BaseChatMsgBeanUtil.getInstance().sendRealTimeLocation(mContext, isFromNavi, SynoriaApplication.realTimeLocId, SynoriaApplication.realTimeCtype, "real_time_location_end", null);
						if (SynoriaApplication.timer != null) {
							SynoriaApplication.timer.cancel();
							SynoriaApplication.timer = null;
						}
						if (SynoriaApplication.userIds != null) {
							SynoriaApplication.userIds.clear();
						}
						SynoriaApplication.realTimeLocId = 0;
						if (Constant.bInitNavSystem)
							PositionLogic.exitChatShareLocation();
						switch (currCtype) {
						case 1:
							chatsendmoreview.initData(0);
							break;

						case 2:
							chatsendmoreview.initData(1);
							break;

						case 3:
							break;
						}	                   
					} else {
						
						
						if(currCtype == 3) {
							Tools.showToast(com.login.R.string.sFunctionNotSupportByCallcenter);
						} else {
							if (SynoriaApplication.realTimeLocId != 0) {
		                        Tools.showToast(com.login.R.string.sMultiShareLocationTip);
		                    } else if (!ActivityUtils.isExitNavActivity()) {
								if(currCtype == 2 || currCtype == 1) {
									BaseChatMsgBeanUtil.getInstance().sendRealTimeLocation(mContext, isFromNavi, currRid, currCtype, "real_time_location_start", null);
								} else if(currCtype == 3){
									Tools.showToast(com.login.R.string.sFunctionNotSupportByCallcenter);
								}
						    	isScroll = false;
		                    } else {
		                        Toast.makeText(ImTabChatActivity.this, com.login.R.string.sNaviUnableFunctionTip, Toast.LENGTH_SHORT).show();
		                    }
						}
						
					}
					hideMoreView();
				} else if (flagStringId ==  com.login.R.string.sPlace) {
					// currState becomes 7 while the search screen is open; the SharePoiEvent
					// handler sets it back to 0 once a place is sent.
					if (!ActivityUtils.isExitNavActivity()) {
						SynoriaApplication.currState = 7;
						intent = new Intent(mContext, SearchActivity.class);
						intent.putExtra("isShowMapSelectedBtn", true);
						startActivity(intent);
						hideMoreView();
					} else {
						Toast.makeText(ImTabChatActivity.this, com.login.R.string.sNaviUnableFunctionTip, Toast.LENGTH_SHORT).show();
					}
				} else if (flagStringId == com.login.R.string.sFile) {
					// Any MIME type, limited to openable content; the picked Uri is resolved to a
					// path in onActivityResult.
					intent = new Intent(Intent.ACTION_GET_CONTENT);
					intent.setType("*/*");
					intent.addCategory(Intent.CATEGORY_OPENABLE);
					startActivityForResult(intent, REQUEST_CODE_FILE);
					hideMoreView();
				}
			}
		});

		resizeLayout.setOnResizeListener(new com.synoria.chat.views.ResizeLayout.OnResizeListener() {

			@Override
			public void OnResize(int w, int h, int oldw, int oldh) {
				// A drop of more than 400 px counts as SMALLER, anything else as BIGGER: 1800 to
				// 1000 loses 800 and is SMALLER, 1800 to 1600 is BIGGER. The new height rides
				// along as arg2.
				int change = BIGGER;
				if (h < oldh) {
					int loss = Math.abs(h - oldh);
					if (loss > 400) {
						change = SMALLER;
					}

				}
				//数据准备改变
				android.os.Message msg = new android.os.Message();
				msg.what = MSG_RESIZE;
				msg.arg1 = change;
				msg.arg2 = h;
				mHandler.sendMessage(msg);
			}
		});

	}

	/**
	 * Closes whichever panel is open, clears its button's selected state and hides the keyboard
	 * every time; the fragment's scroll callback and most more-panel actions call it.
	 */
	public void hideMoreView() {
		if (chatsendmoreview.isShown()) {
			chatsendmoreview.setVisibility(View.GONE);
			img_more.setSelected(false);
		}
		if (chatExpressionView.isShown()) {
			chatExpressionView.setVisibility(View.GONE);
			faceImg.setSelected(false);
		}

		Tools.hideKeyBoard(et_msg, ImTabChatActivity.this);
	}

	/**
	 * Pixel sizes from initView: vertical padding of the input bar and the height kept clear at
	 * the top when capping it.
	 */
	private int paddingTop = 0;
	private int topHeight = 0;
	private View decorView = null;
	private ViewTreeObserver.OnGlobalLayoutListener onGlobalLayoutListener;
	/**
	 * Time of the last handled layout pass; passes closer than 200 ms to it are dropped.
	 */
	private long rtime = 0;
	private boolean hadNav = false;
	/**
	 * Kept from the last measurement, so it still holds the old value while the navigation bar is
	 * hidden.
	 */
	private int navHeight = 0;
	/**
	 * Fixed 400 px kept free above the visible bottom (or screen bottom) when capping the input
	 * bar.
	 */
	private int preHeight = 400;
	private void initDecorView() {
		decorView = getWindow().getDecorView();
		// Adjust-resize shrinks the window when the keyboard opens, which is what makes the
		// visible frame measurable; state-hidden keeps it closed on entry.
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE | WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
		// The listener is created only on KitKat and later.
		if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
			onGlobalLayoutListener = new ViewTreeObserver.OnGlobalLayoutListener() {

				@Override
				public void onGlobalLayout() {

					if(rtime == 0 || System.currentTimeMillis() - rtime > 200) {
						rtime = System.currentTimeMillis();
					} else {
						return;
					}
					Rect r = new Rect();

					// The visible frame excludes the keyboard, so r.bottom falls while it is open.
					decorView.getWindowVisibleDisplayFrame(r);
					Tools.checkDeviceHasNavigationBar(ImTabChatActivity.this);
					hadNav = Tools.isNavigationBarShow(ImTabChatActivity.this);
					if(hadNav) {
						navHeight = Tools.getNavigationBarHeight(ImTabChatActivity.this);
					}
					int scrrenHeight = decorView.getContext().getResources().getDisplayMetrics().heightPixels;
					// maxHeight only grows, tracking the largest screen height or visible bottom
					// seen, and serves as the no-keyboard reference.
					if (scrrenHeight > maxHeight) {
						maxHeight = scrrenHeight;
					}
					if(r.bottom > maxHeight){
						maxHeight = r.bottom;
					}
					int fullInscrollHeight = 0;
					// A visible bottom at or past maxHeight, or short of it by exactly the
					// navigation bar, counts as no keyboard; any other gap is taken as keyboard
					// height. E.g. maxHeight 2000 and r.bottom 1200 give 800.
					if (maxHeight <= r.bottom || maxHeight == (r.bottom + navHeight)) {
						//全屏状态
					} else {
						//输入法弹出退出
						fullInscrollHeight = maxHeight-r.bottom;
					}
					// Wanted bar height is one line more than the text has, plus top and bottom
					// padding, plus the reply strip when shown: 2 lines of 40 px with 21 px
					// padding give 3 x 40 + 42 = 162.
					int lineHeight = (et_msg.getLineCount()+1)*et_msg.getLineHeight();

					boolean isEmpty = TextUtils.isEmpty(et_msg.getEditableText().toString());
					boolean isHaveReplay = reply_view.getVisibility() == View.VISIBLE ;
					int height = lineHeight+paddingTop*2;
					if(isHaveReplay) {
						 height = lineHeight+paddingTop*2+replayHeight;
					} 
					if (fullInscrollHeight != 0) {
						// With the keyboard up the cap is the visible bottom less preHeight and
						// topHeight, e.g. 1200 - 400 - 222 = 578; the height is raised to the
						// minimum for its empty/reply case or cut to this cap.
						inputMax = r.bottom - preHeight - topHeight;
						if(isEmpty) {
							if(isHaveReplay) {
								if(height < minInputHeightEmptyReplay) {
									height = minInputHeightEmptyReplay;
								} else if(height > inputMax) {
									height = inputMax;
								}
							} else {
								if(height < minInputHeightEmptyNoReplay) {
									height = minInputHeightEmptyNoReplay;
								} else if(height > inputMax) {
									height = inputMax;
								}
							} 
								
						} else {
							if(isHaveReplay) {
								if(height < minInputHeightNotEmptyReplay) {
									height = minInputHeightNotEmptyReplay;
								} else if(height > inputMax) {
									height = inputMax;
								}
							} else {
								if(height < minInputHeightNotEmptyNoReplay) {
									height = minInputHeightNotEmptyNoReplay;
								} else if(height > inputMax) {
									height = inputMax;
								}
							} 
								
						}
						int contentBottom = paddingTop;
						int padding = contentLayout.getPaddingBottom();
						// The content is padded by the keyboard height so it sits above the
						// keyboard; the list scrolls when that padding changes and again after the
						// bar is resized.
						if (padding != fullInscrollHeight) {
							contentLayout.setPadding(0, 0, 0, fullInscrollHeight);
							scrollMyListViewToBottom();
						}
						ViewGroup.LayoutParams layoutParams = llEdit.getLayoutParams();
						layoutParams.height = height;
						llEdit.setLayoutParams(layoutParams);
						scrollMyListViewToBottom();

					} else {
						//键盘收起来的情况
						int max = maxHeight - preHeight - topHeight;
						if(isEmpty) {
							if(isHaveReplay) {
								if(height < minInputHeightEmptyReplay) {
									height = minInputHeightEmptyReplay;
								} else if(height > max) {
									height = max;
								}
							} else {
								if(height < minInputHeightEmptyNoReplay) {
									height = minInputHeightEmptyNoReplay;
								} else if(height > max) {
									height = max;
								}
							} 

						} else {
							// With text and a reply strip the height is only capped; without the
							// strip the non-empty minimum applies below the cap.
							if(isHaveReplay) {
								if (height > max) {
									height = max;
								}
							} else {
								if(height < max) {
									if(height < minInputHeightNotEmptyNoReplay) {
										height = minInputHeightNotEmptyNoReplay;
									}
								} else {
									if(height > max) {
										height = max;
									}
								}
							} 
							
						}
						int contentBottom = paddingTop;
						ViewGroup.LayoutParams layoutParams = llEdit.getLayoutParams();
						int oldHeight = layoutParams.height;
						// The bar is resized only when its height changed, and the list scrolls
						// 100 ms later so it measures the new layout; keyboard padding on the
						// content is removed.
						if(oldHeight != height) {
							layoutParams.height = height;
							llEdit.setLayoutParams(layoutParams);
							mHandler.postDelayed(new Runnable() {
								@Override
								public void run() {
									scrollMyListViewToBottom();
								}
							}, 100);

						}
						int padding = contentLayout.getPaddingBottom();
						if(padding != 0){
							contentLayout.setPadding(0, 0, 0, 0);
						}
					}
				}
			};
		}

		// Hooked to resizeLayout, whose size changes as the keyboard opens and closes.
		resizeLayout.getViewTreeObserver().addOnGlobalLayoutListener(onGlobalLayoutListener);
	}
	/**
	 * Keyboard-up cap of the input bar, recomputed on each handled layout pass.
	 */
	private int inputMax;

	/**
	 * Target of MSG_RESIZE and the send button; it scrolls the current page's list to the bottom.
	 */
	public void selectListViewBottom() {
		scrollMyListViewToBottom();
	}

	/**
	 * KITKAT_LESS is both the gallery request code and a result code checked for camera and
	 * gallery results.
	 */
	private static final int KITKAT_LESS = 301;
	private static final int REQUEST_CODE_CAMERA = 305;
	private static final int REQUEST_CODE_FILE = 307;
	private static final int REQUEST_CODE_CONTACT = 308;
	private static final int REQUEST_HOTEL_FILTER = 310;
	private final int RESULT_PREVIEW_BACK = 901;

	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (resultCode == RESULT_OK & requestCode == 1) {
			TextUtils.isEmpty(data.getStringExtra("groupName"));
		}
		// Cancelled results stop here; below, the request code picks what is sent to currRid and
		// currCtype, mostly with the pending visitorId.
		if (resultCode == RESULT_CANCELED) {
			return;
		}
		switch (requestCode & requestCode) {
			case REQUEST_CODE_CAMERA:
				// The camera result is sent only when its result code equals KITKAT_LESS; the
				// shared selection is cleared after sending.
				if (resultCode == KITKAT_LESS) {
					// 发送
					BaseChatMsgBeanUtil.getInstance().sendImgOrVideo(Bimp.tempSelectBitmap, visitorId, isCanChat, currRid, currCtype, mContext);
					isScroll = false;
					Bimp.tempSelectBitmap.clear();
					resetReplyData();
				}
				 break;

			case REQUEST_CODE_CONTACT:
				String jsonStr = "";
				// The chosen contact is turned into JSON and sent as message type 8; reply data is
				// cleared only for ctype 3.
				BaseContactBean baseContact = (BaseContactBean)data.getSerializableExtra("contact");
				jsonStr = ToJsonUtils.getShareBoobuzJson(baseContact);
				BaseChatMsgBeanUtil.getInstance().sendMsgByType(currRid, currCtype, 8, jsonStr, visitorId);
				if(currCtype == 3){
					resetReplyData();
				}
				isScroll = false;
				break;

			case REQUEST_HOTEL_FILTER:
				// The filter string comes back as an extra and is sent as message type 9.
				String hotelfilter = data.getStringExtra("hotelfilter");
				BaseChatMsgBeanUtil.getInstance().sendMsgByType(currRid, currCtype, 9, hotelfilter, visitorId);
				if(currCtype == 3){
					resetReplyData();
				}
				isScroll = false;
				break;

			case KITKAT_LESS:
				// Three outcomes: result code KITKAT_LESS starts location sharing,
				// RESULT_PREVIEW_BACK only clears the reply state, any other code sends the
				// selected media and clears the selection.
				if (resultCode == KITKAT_LESS) {
					BaseChatMsgBeanUtil.getInstance().sendRealTimeLocation(mContext, isFromNavi, currRid, currCtype, "real_time_location_start", null);
					isScroll = false;
				} else if(resultCode == RESULT_PREVIEW_BACK) {
					reply_view.setVisibility(View.GONE);
					reply_to.setText("");
					resetReplyData();
				}else {
					BaseChatMsgBeanUtil.getInstance().sendImgOrVideo(Bimp.tempSelectBitmap, visitorId, isCanChat, currRid, currCtype, mContext);
					isScroll = false;
					Bimp.tempSelectBitmap.clear();
					if(currCtype == 3) {
						reply_view.setVisibility(View.GONE);
						reply_to.setText("");
						resetReplyData();
					}
				}
				break;
			case REQUEST_CODE_FILE:
				// The picked Uri is resolved to a file path; a null path sends nothing and shows a
				// toast.
				String filePath = UriUtils.getImageAbsolutePath(this, data.getData());
				if(filePath != null){
					BaseChatMsgBeanUtil.getInstance().sendFile(currRid, currCtype, filePath, visitorId);
					isScroll = false;
					resetReplyData();
				} else {
					Toast.makeText(this, getString(com.login.R.string.fileNotFind), Toast.LENGTH_SHORT).show();
				}
				break;
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case com.login.R.id.btnBack:
				finish();
				break;
			case R.id.btnSend:
				if(isCanChat) {
					// The text is sent untrimmed, and the stored draft is deleted so the old text
					// is not restored later.
					String draft = et_msg.getText().toString();
					BaseChatMsgBeanUtil.getInstance().sendMsgText(currRid, currCtype, draft, visitorId);
					if(ChatDraftOperDb.getInstance().getDraft(mineId+currRid) != null){
						ChatDraftOperDb.getInstance().delDraft(mineId+currRid);
					} 
					et_msg.setText("");
					selectListViewBottom();
					reply_view.setVisibility(View.GONE);
					reply_to.setText("");
					resetReplyData();
					isScroll = false;
				}else {
					Tools.showToast(com.login.R.string.sNotAllowedChat);
				}
				break;

			case R.id.reply_cancel:
				reply_view.setVisibility(View.GONE);
				reply_to.setText("");
				resetReplyData();
				break;
			case R.id.img_exp:
				// The keyboard is hidden first and the panel shown 50 ms later, giving the
				// keyboard time to close; the more panel is closed in the same tap.
				if (chatExpressionView.getVisibility() == View.GONE) {
					faceImg.setSelected(true);
					Tools.hideKeyBoard(et_msg, ImTabChatActivity.this);
					Handler src = new Handler();
					src.postDelayed(new Runnable() {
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
				}

				break;
			case R.id.img_more:
				// Opening the more panel also leaves voice mode, so the text field and expression
				// button come back.
				et_msg.clearFocus();
				if (chatsendmoreview.getVisibility() == View.GONE) {
					img_more.setSelected(true);
					Tools.hideKeyBoard(et_msg, ImTabChatActivity.this);
					Handler src = new Handler();
					src.postDelayed(new Runnable() {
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

				break;
			case R.id.img_voice_key:
				// Entering voice mode needs RECORD_AUDIO; the keyboard icon follows the day/night
				// check. The tip dialog appears only when the denied list is non-empty.
				if (recordbutton.getVisibility() == View.GONE) {
					requestPermissionWithReason("", new PermissionCallback() {
						@Override
						public void onPermissionResult(boolean granted, List<String> grantedPermission, List<String> deniedPermission, int requestCode) {
							if (granted){
								et_msg.setVisibility(View.GONE);
								faceImg.setVisibility(View.GONE);
								chatExpressionView.setVisibility(View.GONE);
								recordbutton.setVisibility(View.VISIBLE);
								chatsendmoreview.setVisibility(View.GONE);
								faceImg.setSelected(false);
								img_more.setSelected(false);
								Tools.hideKeyBoard(et_msg, ImTabChatActivity.this);
								if(DateUtils.isDayNight()){
									img_voice_key.setImageResource(R.drawable.icon_chat_keyboard);
								}
								else{
									img_voice_key.setImageResource(R.drawable.icon_chat_keyboard_night);
								}
							}else {
								if (deniedPermission != null && deniedPermission.size() > 0)
									PermissionDialogUtil.MicrophonePermissionTipDialog(ImTabChatActivity.this);
							}
						}
					}, Manifest.permission.RECORD_AUDIO);
				} else if (et_msg.getVisibility() == View.GONE) {
					// Back to text mode, the send/more/voice buttons are set as the text watcher
					// would set them for the current text.
					et_msg.setVisibility(View.VISIBLE);
					recordbutton.setVisibility(View.GONE);
					faceImg.setVisibility(View.VISIBLE);
					img_voice_key.setImageResource(R.drawable.icon_chat_voice_night);
					if(!TextUtils.isEmpty(et_msg.getText().toString())){
						et_right_view.setOrientation(LinearLayout.VERTICAL);
						img_more.setVisibility(View.GONE);
						btnSend.setVisibility(View.VISIBLE);
						img_voice_key.setVisibility(View.GONE);
					}
					else{
						et_right_view.setOrientation(LinearLayout.HORIZONTAL);
						img_more.setVisibility(View.VISIBLE);
						img_voice_key.setVisibility(View.VISIBLE);
						btnSend.setVisibility(View.GONE);
					}
					

				}
				break;
			case com.login.R.id.map_btn:
				// Opens group management for the current conversation with request code 1, which
				// onActivityResult compares against.
				Intent intent = new Intent(ImTabChatActivity.this, ImManageGroupActivity.class);
				intent.putExtra("rid",currRid);
				intent.putExtra("ctype", currCtype);
				startActivityForResult(intent, 1);
				break;
			case R.id.real_time_loc_top_view:
				// Opened from navigation, a toast replaces the jump to the map.
				if(isFromNavi) {
					Tools.showToast(com.login.R.string.sNavigationShareLocationTip);
				} else {
					Intent intent1 = new Intent(this, MapActivity.class);
	                intent1.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
	                intent1.setAction("android.intent.action.MAIN");
	                intent1.putExtra("realtimeloc", true);
	                startActivity(intent1);
				}
				break;
		
			case R.id.call:
				final ChatCallDialog callDialog = new ChatCallDialog(this);
				callDialog.show();
				// Either call option only dismisses the dialog.
				callDialog.setOnDialogClickListener(new ChatCallDialog.OnDialogClickListener() {

					@Override
					public void onClick(int type) {
						if(type== R.id.video_call){
							try {
								callDialog.dismiss();
							} catch (Exception e) {
								e.printStackTrace();
								callDialog.dismiss();
							}

						}else if (type== R.id.voice_call) {
							try {
								callDialog.dismiss();
							} catch (Exception e) {
								e.printStackTrace();
								callDialog.dismiss();
							}
						}
						
					}
				});
				break;
		}

	}

	/**
	 * Clears the reply target so the next send is not treated as a reply.
	 */
	public void resetReplyData(){
		visitorId = 0l;
		byReplyId = 0;
	}

	private float downY;
	/**
	 * Reacts to four broadcast actions registered in initRecevice, updating tabs, notices, the
	 * chat permission and titles.
	 */
	private class UnreadMsgReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if (!TextUtils.isEmpty(action)) {
				if (action.equals("db.chat.action.unread.msg")) {
					long rid = intent.getLongExtra("rid", 0);
					int ctype = intent.getIntExtra("ctype", 0);
					// For another conversation with unread messages, its tab is redrawn; a probe
					// bean with only rid and ctype is matched through indexOf.
					if(rid > 0) {
						if(rid != currRid) {
							ConversationBean cur = new ConversationBean();
							cur.rid = rid;
							cur.ctype = ctype;
							int index = mConversationList.indexOf(cur);
							if(index != -1) {
								tabLayout.getAdapter().notifyItemChanged(index);
							}
						}
					}
				} else if ("action.show.chat.notification".equals(action)) {
					ConversationBean conversationBean = (ConversationBean) intent.getSerializableExtra("ConversionBean");
					// A notice shows only for conversations other than the one on screen.
					if(conversationBean.rid != currRid){
						ParseImMessageLogic.showNotice(conversationBean, true);
					}
				} else if("action.permission.change".equals(action)) {
					// The chat permission is re-read only while a ctype 1 conversation is on
					// screen.
					if(currCtype == 1){
						isCanChat = BaseContactUtil.getInstance().isCanChat(currRid);
					}
				} else if("db.chat.action.groupname.change".equals(action) ) {
					long groupId = intent.getLongExtra("groupId",0);
					int ctype = intent.getIntExtra("ctype", 0);
					String groupName = intent.getStringExtra("roomName");
					ConversationBean cur = new ConversationBean();
					cur.rid = groupId;
					cur.ctype = ctype;
					// The renamed conversation's tab gets the new nickName and is redrawn; the
					// title changes only when the renamed group is the one on screen.
					int index = mConversationList.indexOf(cur);
					if(index != -1) {
						mConversationList.get(index).nickName = groupName;
						tabLayout.getAdapter().notifyItemChanged(index);
					}
					if(groupId == currRid) {
						titletv.setText(groupName);
					}
				}
			}
		}

	}

}
