/*
 * Runs a one-to-one chat screen. It hosts a SingleChatFragment that shows and sends messages, and
 * it owns the input row: the text field, the emoji and expression panel, the "more" panel, voice
 * recording and file or photo pickers. A throttled global-layout listener works out the keyboard's
 * height from the visible window frame and resizes the input row, the content padding and the
 * fragment to match. Broadcasts and EventBus events coming in are passed to the fragment, and
 * drafts and chat backgrounds are stored under the key mineId+toUserId.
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
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.support.v4.app.FragmentManager;
import android.text.Editable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.style.ImageSpan;
import android.util.DisplayMetrics;
import android.util.Log;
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

import com.synoria.bean.UserSaveBean;
import com.synoria.chat.bean.ChatBackgroundBean;
import com.synoria.chat.bean.ChatDraftBean;
import com.synoria.chat.bean.SharePoiEvent;
import com.synoria.chat.fragments.SingleChatFragment;
import com.synoria.chat.logic.ChatLogic;
import com.synoria.chat.logic.MediaLogic;
import com.synoria.chat.logic.MultiChatLogic;
import com.synoria.chat.receivers.ChatDbChangeReceiver;
import com.synoria.chat.tablebean.ChatMsgBean;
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
import com.synoria.db.OperDb;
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
import com.synoria.utils.ToastUtils;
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
 * Implements OnGlobalLayoutListener for the expression and "more" panels only. It is added to
 * their tree observers in clicklitener, which keeps fl_content's bottom margin in step with them;
 * the keyboard is tracked by a separate listener.
 */
public class SingleChatActivity extends BaseFragmentActivity implements View.OnClickListener, ViewTreeObserver.OnGlobalLayoutListener {
	private RealTimeLocUserIdReceiver realTimeLocUserIdReceiver;
	private Context context = SingleChatActivity.this;
	/**
	 * Peer's user id from the "toUserId" extra, -1 when it is absent. Added to mineId, it forms
	 * the key for drafts and backgrounds.
	 */
	private long toUserId;
	private long mineId;
	private String toUserNickname;
	private ImageView img_back;
	private EditText et_msg;
	private TextView btnSend;
	private ImageView img_more;
	private FrameLayout fl_content;
	private ChatSendMoreView chatsendmoreview;
	private ChatExpressionView chatExpressionView;
	private ImageView img_voice_key;
	private RecordButton recordbutton;
	private ViewTreeObserver vto;
	private ViewTreeObserver vto_more;
	private RealTimeLocTopView realTimeLocTopView;
	private float x;
	private float y;
	private SendImageReceiver sendImageReceiver;
	private Intent intent;
	private FragmentManager fragmentManager;
	private SingleChatFragment fragment;
	private ResizeLayout resize_layout;
	private LinearLayout llEdit;
    /**
     * Its bottom padding is set to the keyboard height while the keyboard is up, and set back to 0
     * once it is hidden.
     */
    private View contentLayout;//包裹内容的布局
	/**
	 * Minimum input-row heights in pixels, set from 54dp (empty text) and 88dp (text present) in
	 * initView.
	 */
	private int minInputHeightEmpty=0;
	private int minInputHeightNotEmpty=0;
	private int paddingTop=0;
	/**
	 * Fixed pixel amount held back, together with topHeight, when the input row's upper limit is
	 * worked out. Example: with a visible bottom of 1100 px and topHeight 222 px, the limit is
	 * 1100-400-222 = 478 px.
	 */
	private int preHeight=400;
	private int inputMax=0;
	private int topHeight=0;
	/**
	 * Values carried in arg1 of MSG_RESIZE messages; only SMALLER triggers a scroll to the list
	 * bottom.
	 */
	private static final int BIGGER=1;
	private static final int SMALLER=2;
	/**
	 * Largest screen height seen so far, raised by the display height or by a taller visible
	 * frame. It serves as the baseline for a frame with no keyboard.
	 */
	private int maxHeight;
	private boolean hadNav=false;
	private int navHeight=0;
	private View decorView =null;
	/**
	 * Time of the last keyboard layout check that was handled; checks that come within 200 ms of
	 * it are skipped.
	 */
	private long rtime=0;
	
	private String backPath;
	private String backgroundpath;
	private File all_back_file;
	private final int INIT_BG=1;
	private final int REAL_TIME_LOC_HANDLER=301;
	@SuppressLint("HandlerLeak")
	private Handler mHandler=new Handler(){
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			case MSG_RESIZE:
				if (msg.arg1 == SMALLER)
			        	fragment.selectListViewBottom();
				else if (msg.arg1 == BIGGER){
	
				}
				// Applies to both BIGGER and SMALLER resize messages.
				et_msg.setMaxHeight(msg.arg2);
				break;
			case INIT_BG:
				img_back.setImageBitmap((Bitmap)msg.obj);
				break;
			case REAL_TIME_LOC_HANDLER:
				break;
			default:
				break;
			}
		};
	};
	
	private final int HANDLER_EDIT=101;
	
	@SuppressLint("HandlerLeak")
	private Handler editHandler=new Handler(){
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case HANDLER_EDIT:
				SpannableString spannableString=(SpannableString) msg.obj;
				// Inserts at getSelectionStart(), so the expression lands at the caret instead of
				// being appended.
				et_msg.getText().insert(et_msg.getSelectionStart(), spannableString);
				break;

			default:
				break;
			}
		};
	};
	
	final int MSG_RESIZE=31;
	private ViewTreeObserver.OnGlobalLayoutListener onGlobalLayoutListener;
	private final int KITKAT_LESS=301;
	private float downY;
	final int CAMERA_REQUEST_CODE=303;
	final int VIDIO_REQUEST_CODE=304;
	final int RESULT_PREVIEW_BACK=901;
	private final int REQUEST_CODE_CAMERA = 305;
	private final int REQUEST_CODE_FILE=307;
	private final int REQUEST_CODE_CONTACT=308;
	private final int REQUEST_HOTEL_FILTER = 310;
	private LinearLayout et_right_view;
	private boolean isFromNavi;
	private ChatDbChangeReceiver dbChangeReceiver;
	private View faceImg;

	/**
	 * Order matters: the intent data supplies toUserId and the nickname used by initView, and
	 * initData needs et_msg, so that it can restore the draft, and fl_content, so that it can
	 * place the fragment.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_new_single_chat);
		getIntentData(getIntent());
		initReceiver();
		initView();
		initData();
		decorView = getWindow().getDecorView();
		// ADJUST_RESIZE shrinks the visible frame when the keyboard opens, and the listener below
		// measures that shrink.
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN| WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
		    onGlobalLayoutListener=new ViewTreeObserver.OnGlobalLayoutListener() {
				  
				  @Override
				  public void onGlobalLayout() {
					  // Throttle: a layout pass is handled only when none has been handled in the
					  // last 200 ms, or on the very first pass.
					  if(rtime==0||System.currentTimeMillis()-rtime>200){
						  rtime=System.currentTimeMillis();
						  Rect rect= new Rect();
						  decorView.getWindowVisibleDisplayFrame(rect);
						  // Updates the navigation-bar state, so that a gap the height of the bar
						  // is not taken for a keyboard.
						  Tools.checkDeviceHasNavigationBar(SingleChatActivity.this);
						  hadNav=Tools.isNavigationBarShow(SingleChatActivity.this);
						  if (hadNav) {
							  navHeight=Tools.getNavigationBarHeight(SingleChatActivity.this);
						  }
						  DisplayMetrics dm = decorView.getContext().getResources().getDisplayMetrics();
				          int screenHeight = dm.heightPixels;
				          if(screenHeight>maxHeight){
				        	  maxHeight=screenHeight;
				          }
						  if(rect.bottom>maxHeight){
							  maxHeight=rect.bottom;
						  }
						  int diffHeight=-1;
						  // The keyboard counts as shown when the visible bottom sits above
						  // maxHeight by anything other than exactly the nav-bar height. Example:
						  // maxHeight 1920, rect.bottom 1100 gives diffHeight 820. rect.bottom
						  // 1776 with navHeight 144 gives 0, because only the bar takes up the
						  // space.
						  if (maxHeight>rect.bottom&&maxHeight!=rect.bottom+navHeight) {
							  diffHeight=maxHeight-rect.bottom;
						  }else{
							  diffHeight=0;
						  }
						
						  // The row is sized for one more line than the field now holds, plus
						  // padding above and below. Example: 2 lines at 50 px with paddingTop 21
						  // gives 3*50+42 = 192 px.
						  int lineheight=et_msg.getLineCount()+1;
						  int textHeight=et_msg.getLineHeight()*lineheight;
						  // True when the field is empty, despite its name, so the first branch
						  // uses the minimum for an empty field.
						  boolean hadTxt=TextUtils.isEmpty(et_msg.getEditableText().toString());
						  textHeight+=paddingTop*2;
						
						  if (diffHeight!=0) {
						  	  //键盘弹出，输入框最大高度为rect.bottom-preHeight-topHeight
                              inputMax=rect.bottom-preHeight-topHeight;
                              // Clamps the height between the minimum for the text state and
                              // inputMax. Example: 192 px with text present and
                              // minInputHeightNotEmpty 264 becomes 264.
                              if (hadTxt) {
                                  if (textHeight<minInputHeightEmpty) {
                                      textHeight=minInputHeightEmpty;
                                  }else if(textHeight>inputMax){
                                      textHeight=inputMax;
                                  }
                              }else {
                                  if (textHeight<minInputHeightNotEmpty) {
                                      textHeight=minInputHeightNotEmpty;
                                  }else if(textHeight>inputMax){
                                      textHeight=inputMax;
                                  }
                              }
							  // The fragment is told the input row's height plus the top padding,
							  // so that its list can leave room for the row.
							  int fragmentHeight=paddingTop+textHeight;

							  // The padding is changed only when it differs, because setting it
							  // triggers another layout pass. The list is scrolled so that the
							  // newest message stays above the keyboard.
							  if (contentLayout.getPaddingBottom()!=diffHeight) {
                                  contentLayout.setPadding(0,0,0,diffHeight);
								  fragment.scrollMyListViewToBottom();
							  }

							  ViewGroup.LayoutParams layoutParams = llEdit.getLayoutParams();
							  layoutParams.height=textHeight;
							  llEdit.setLayoutParams(layoutParams);

							  if (fragment.getHeight()!=fragmentHeight) {
								  fragment.setHeight(fragmentHeight);
							  }
							  fragment.scrollMyListViewToBottom();

						  }else{
                              //键盘隐藏，输入框最大高度为maxHeight-preHeight-topHeight
                              int max=maxHeight-preHeight-topHeight;
                              if (hadTxt){
                                  if (textHeight<minInputHeightEmpty) {
                                      textHeight=minInputHeightEmpty;
                                  }else if(textHeight>max){
                                      textHeight=max;
                                  }
                              }else {
                                  // For non-empty text: a height below max is raised to the
                                  // minimum for text present, and a height above max is cut to
                                  // max.
                                  if (textHeight<max) {
                                      if (textHeight<minInputHeightNotEmpty) {
                                          textHeight=minInputHeightNotEmpty;
                                      }
                                  }else if(textHeight>max){
                                      textHeight=max;
                                  }
                              }

							  int fragmentHeight=paddingTop+textHeight;
							  if (fragment.getHeight()!=fragmentHeight){
									 fragment.setHeight(fragmentHeight);
							  }

							  ViewGroup.LayoutParams layoutParams = llEdit.getLayoutParams();
							  if (layoutParams.height!=textHeight) {
								  layoutParams.height=textHeight;
								  llEdit.setLayoutParams(layoutParams);
								  // The scroll is posted 100 ms later, so it runs after the new
								  // input-row height has been laid out.
								  mHandler.postDelayed(new Runnable() {

									  @Override
									  public void run() {
										  fragment.scrollMyListViewToBottom();
									  }
								  }, 100);
							  }

							  // Removes the keyboard padding when the keyboard is hidden, but only
							  // when padding is still set, which avoids needless relayouts.
							  if (contentLayout.getPaddingBottom()!=0) {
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
	 * Must run before the views exist, since receivers only touch views when a broadcast arrives.
	 * The real-time location receiver goes through registerReceiver, while the image and database
	 * receivers go through ChatUtils.registerInternalReceiver. All of them are unregistered in
	 * onDestroy.
	 */
	private void initReceiver() {
		EventBus.getDefault().register(this);
		realTimeLocUserIdReceiver = new RealTimeLocUserIdReceiver();
		IntentFilter realTimeLocIntentFilter=new IntentFilter();
		realTimeLocIntentFilter.addAction("real_time_loc_userid");
		registerReceiver(realTimeLocUserIdReceiver, realTimeLocIntentFilter);
		sendImageReceiver = new SendImageReceiver();
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction("single_chat_send_image");
		ChatUtils.registerInternalReceiver(this, sendImageReceiver,intentFilter);

		dbChangeReceiver = new ChatDbChangeReceiver(dbChangeListener);
		IntentFilter intentFilter2 = new IntentFilter();
		intentFilter2.addAction("db.chat.action.msg");
		intentFilter2.addAction("action.show.single.chat.notification");
		ChatUtils.registerInternalReceiver(this, dbChangeReceiver,intentFilter2);
	}

	/**
	 * Handles a place picked after the sPlace action set currState to 7. Only type 0 is shared
	 * into this chat, and currState is reset to 0 for every event.
	 */
	@Subscribe
	public void onEventMainThread(SharePoiEvent event){
		if (event.type == 0){
			fragment.sharePoi(event.content);
		}
		SynoriaApplication.currState = 0;
	}
	/**
	 * Refreshes the avatars in the real-time location bar whenever a "real_time_loc_userid"
	 * broadcast arrives.
	 */
	public class RealTimeLocUserIdReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			realTimeLocTopView.notifyUserHeader();
		}
		
	}
	
	/**
	 * Handles "single_chat_send_image" broadcasts. The ImageItem extra goes to sendVideo or
	 * sendImg according to isVideo(), and nothing is sent before the fragment exists.
	 */
	public class SendImageReceiver extends BroadcastReceiver{

		@Override
		public void onReceive(Context context, Intent intent) {
			ImageItem imageItem = (ImageItem) intent.getSerializableExtra("imageItem");
			if (imageItem.isVideo()){
				if (fragment != null){
					fragment.sendVideo(imageItem);
				}
			}else{
				if (fragment != null){
					fragment.sendImg(imageItem);
				}
			}
		}
		
	}
	
	/**
	 * The real-time location bar is visible only while SynoriaApplication.realTimeLocId is
	 * non-zero. The shared wake lock is acquired only when one exists and the screen is off.
	 */
	@Override
	protected void onResume() {
		super.onResume();
		if (SynoriaApplication.realTimeLocId == 0) {
			realTimeLocTopView.setVisibility(View.GONE);
		}else {
			realTimeLocTopView.setVisibility(View.VISIBLE);
		}
		if (SynoriaApplication.wakeLock != null&&!SynoriaApplication.powerManager.isScreenOn()) {
			SynoriaApplication.wakeLock.acquire(); 
		}
	}


	/**
	 * 初始化聊天背景,判断是否在聊天背景文件夹中有设自己的背景,外部背景优先级小于独立背景
	 */
	public void initBackground(final long userIdOrRoomId) {
		// pathString keeps the raw map value so that the "delete" marker can be checked after
		// backPath may already have been replaced.
		String pathString = SynoriaApplication.backMap.get(userIdOrRoomId);
		backPath = SynoriaApplication.backMap.get(userIdOrRoomId);
		// A per-chat background that is not an existing file gives way to the background shared by
		// all chats, when that file exists.
		if (!Tools.isFile(backPath)&&Tools.isFile(all_back_file)) {
			backPath = all_back_file.getAbsolutePath();
		}
		// The "delete" marker overrides the fallback. decodeFile then finds no image and returns
		// null, and the background view is cleared.
		if (pathString != null && pathString.equals("delete")) {
			backPath = pathString;
		}
		
		// The decoding runs off the main thread, and the bitmap goes back through mHandler with
		// INIT_BG.
		new Thread(new Runnable() {
			
			@Override
			public void run() {
				Bitmap bitmap = BitmapFactory.decodeFile(backPath);
				Message message = mHandler.obtainMessage();
				message.obj = bitmap;
				message.what = INIT_BG;
				mHandler.sendMessage(message);
			}
		}).start();
	}
	
	/**
	 * Also runs again from onNewIntent, so every lookup and setting here has to be safe to repeat.
	 */
	private void initView(){
		((TextView) findViewById(com.login.R.id.top_bar_title)).setText(toUserNickname);
		llEdit = (LinearLayout) findViewById(R.id.ll_input);
		realTimeLocTopView = (RealTimeLocTopView) findViewById(R.id.real_time_loc_top_view);
        contentLayout=findViewById(R.id.content_layout);
		resize_layout = (ResizeLayout) findViewById(R.id.resize_layout);
		fl_content = (FrameLayout) findViewById(R.id.fl_content);
		img_back = (ImageView) findViewById(R.id.img_back);
		et_msg = (EditText) findViewById(R.id.et_msg);
		// Landscape limits the text field to 5 lines; onConfigurationChanged keeps 5 for landscape
		// and 14 for portrait.
		if(Tools.isLandscape(this))
		{
			et_msg.setMaxLines(5);
		}
		chatsendmoreview = (ChatSendMoreView) findViewById(R.id.chatsendmoreview);
		chatsendmoreview.initData(0);
		chatExpressionView = (ChatExpressionView) findViewById(R.id.expressionview);
		btnSend = (TextView) findViewById(R.id.btnSend);
		img_more = (ImageView) findViewById(R.id.img_more);
		img_voice_key = (ImageView) findViewById(R.id.img_voice_key);
		recordbutton = (RecordButton) findViewById(R.id.recordbutton);
		recordbutton.setIsFromNavi(isFromNavi);
		faceImg = findViewById(R.id.img_exp);
		et_right_view = (LinearLayout) findViewById(R.id.et_rigth_view);
		// When opened from navigation the screen starts in voice mode: the text field and the face
		// button are hidden, the record button is shown, and the voice key shows the keyboard
		// icon.
		if (isFromNavi) {
			faceImg.setVisibility(View.GONE);
			et_msg.setVisibility(View.GONE);
			recordbutton.setVisibility(View.VISIBLE);
			img_voice_key.setImageResource(R.drawable.icon_chat_keyboard);
		}
		clicklitener();

		// These pixel values feed the keyboard layout listener in onCreate, which clamps the input
		// row height with them.
		minInputHeightEmpty= Tools.dp2Px(this,54);
		minInputHeightNotEmpty=Tools.dp2Px(this,88);
		paddingTop=Tools.dp2Px(this,7);
		topHeight=Tools.dp2Px(this,74);

	}
	
	@SuppressLint("ClickableViewAccessibility")
	private void clicklitener(){
		// The activity listens to the panels' layouts so that onGlobalLayout can set fl_content's
		// bottom margin to the height of the panel that is showing.
		vto = chatExpressionView.getViewTreeObserver();
        vto.addOnGlobalLayoutListener(this);
        vto_more = chatsendmoreview.getViewTreeObserver();
        vto_more.addOnGlobalLayoutListener(this);
        realTimeLocTopView.setOnClickListener(this);
		btnSend.setOnClickListener(this);
		faceImg.setOnClickListener(this);
		img_more.setOnClickListener(this);
		img_voice_key.setOnClickListener(this);
		chatExpressionView.setExpItemClickListener(new ChatExpressionView.ExpItemClickListener() {
			
			@Override
			public void expItemClick(final int id, final String exp) {
				// The id 0 plus "delete" pair is the backspace key. It acts on the text just
				// before the cursor and does nothing when the cursor is at position 0.
				if (id == 0 && exp.equals("delete")) {
					int selection = et_msg.getSelectionStart();
					if (selection > 0) {
						String text = et_msg.getText().toString();
						if (!TextUtils.isEmpty(text)) {
							String subString = text.substring(0, selection);
							// When isEmojiCharacter is false for the char before the cursor, two
							// chars are removed; otherwise one. The range runs from selection-2 or
							// selection-1 up to selection.
							if (!NewExpressionUtil.isEmojiCharacter(subString.charAt(subString.length()-1))) {
								et_msg.getEditableText().delete(subString.length()-2, selection);
							}else {
								et_msg.getEditableText().delete(subString.length()-1, selection);
							}
							
						}
					}
				}else {
					// The drawable is decoded and scaled to 58% on a worker thread. The ImageSpan
					// covers the whole exp text, so the field still holds that text under the
					// picture, and the result is posted to editHandler for insertion.
					new Thread(new Runnable() {
						@Override
						public void run() {
							Bitmap bitmap = BitmapFactory.decodeResource(getResources(), id);
							Matrix matrix = new Matrix();
							matrix.postScale(0.58f, 0.58f);
							bitmap = Bitmap.createBitmap(
							    bitmap, 0, 0,
							    bitmap.getWidth(), bitmap.getHeight(), 
							    matrix, true
							);
							ImageSpan imageSpan = new ImageSpan(context, bitmap);
							SpannableString spannableString = new SpannableString(exp);
							int start = 0;
					        int end = exp.length();
					        spannableString.setSpan(imageSpan, start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
							editHandler.sendMessage(editHandler.obtainMessage(HANDLER_EDIT, spannableString));
						}
					}).start();
				}
			}
		});
		chatExpressionView.setEmojiItemClickListener(new ChatExpressionView.EmojiItemClickListener() {
			
			@Override
			public void emojiItemClick(String emojiString) {
				// Same backspace rule as for expressions; other emoji strings are inserted as
				// plain text at the cursor.
				if (emojiString.equals("delete")) {
					int selection = et_msg.getSelectionStart();
					if (selection > 0) {
						String text = et_msg.getText().toString();
						if (!TextUtils.isEmpty(text)) {
							String subString = text.substring(0, selection);
							if (!NewExpressionUtil.isEmojiCharacter(subString.charAt(subString.length()-1))) {
								et_msg.getEditableText().delete(subString.length()-2, selection);
							}else {
								et_msg.getEditableText().delete(subString.length()-1, selection);
							}
							
						}
					}
				}else {
					et_msg.getText().insert(et_msg.getSelectionStart(), emojiString);
				}
			}
		});
		et_msg.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				// Empty text shows the "more" and voice buttons side by side. Any text, while the
				// record button is hidden, swaps them for the send button and stacks the
				// right-hand column vertically.
				if ("".equals(et_msg.getText().toString())) {
					btnSend.setVisibility(View.GONE);
					img_more.setVisibility(View.VISIBLE);
					img_voice_key.setVisibility(View.VISIBLE);
					et_right_view.setOrientation(LinearLayout.HORIZONTAL);
				}else {
					if(recordbutton.getVisibility()!=View.VISIBLE)
					{
						img_more.setVisibility(View.GONE);
						btnSend.setVisibility(View.VISIBLE);
						img_voice_key.setVisibility(View.GONE);
						et_right_view.setOrientation(LinearLayout.VERTICAL);
					}
				}
				
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
				
			}
			
			@Override
			public void afterTextChanged(Editable s) {
			}
		});	
		
		et_msg.setOnTouchListener(new View.OnTouchListener() {
			  
			  @Override
			  public boolean onTouch(View v, MotionEvent event) {
			   // Touching the field closes both panels first, so that the keyboard can take their
			   // place.
			   if(chatsendmoreview.isShown()){
				   chatsendmoreview.setVisibility(View.GONE);
				   img_more.setSelected(false);
			   }
			   if(chatExpressionView.isShown()){
				   chatExpressionView.setVisibility(View.GONE);
				   faceImg.setSelected(false);
			   }
			   switch (event.getAction()) {
			   case MotionEvent.ACTION_DOWN:
			    downY = event.getY();//获取当前Y坐标
			    break;
			  case MotionEvent.ACTION_MOVE:
			    float moveY = event.getY();
			    float offsetY = moveY - downY;
			    // Dragging down more than 5dp from the touch-down point hides the keyboard.
			    // Returning false lets the EditText still handle the touch for focus and the
			    // cursor.
			    if (offsetY >Tools.dp2Px(SingleChatActivity.this,5)) {
				    Tools.hideKeyBoard(et_msg,SingleChatActivity.this);
				   }
				   break;
			   default:
				   break;
			  }
			  return false;
			 }
			});
	
		recordbutton.setOnFinishedRecordListener(new RecordButton.OnFinishedRecordListener() {
			
			@Override
			public void onFinishedRecord(String audioPath, long time) {
                // A null path means no audio file was produced, and nothing is sent.
                if (audioPath!=null){
                    fragment.sendVoice(audioPath, time);
                }
			}
		});
		chatExpressionView.setGifItemClickListener(new ChatExpressionView.GifItemClickListener() {
			
			@Override
			public void gifItemClick(String unicode) {
				// GIF items are sent at once as a text message carrying the item's code; they are
				// not inserted into the field.
				fragment.sendMsg(unicode);
			}
		});
		chatsendmoreview.setOnClickMoreFuctionItemListener(new ChatSendMoreView.OnClickMoreFuctionItemListener() {
			
			@Override
			public void onClickMoreFuctionItemListener(int type) {
				// Each branch matches the string resource id of the function tapped, and most
				// close the panels and keyboard through hideMoreView.
				if (type == com.login.R.string.sList) {
					intent = new Intent(context,HotelFilterMsgActivity.class);
					startActivityForResult(intent, REQUEST_HOTEL_FILTER);
					hideMoreView();
				}else if (type == com.login.R.string.sApp) {
					fragment.sendShareAppMsg("Boobuz_Map");
					hideMoreView();
				}else if (type == com.login.R.string.sContact) {
					intent = new Intent(context, CreateGroupActivity.class);
					intent.putExtra("bShareBoobuz", true);
					startActivityForResult(intent, REQUEST_CODE_CONTACT); 
					hideMoreView();
				}else if (type == com.login.R.string.sFromGallery) {
					intent = new Intent(context, LocalImageListActivity.class);
					// Sets the picker's limits (25 items, 5 videos, 25 photos) in shared Bimp
					// fields before launching it. The picker returns through request code 301, and
					// the chosen items come back in Bimp.tempSelectBitmap.
					Bimp.CAN_ADD_MAX_COUNT = 25;
					Bimp.MAX_VIDEO_COUNT = 5;
					Bimp.MAX_PHOTO_COUNT = 25;
					intent.putExtra("sendType", "chat");
					intent.putExtra("type", 4);
					startActivityForResult(intent, 301);
					hideMoreView();
				}else if (type == com.login.R.string.sChatSendCamera) {
					// Camera permission is asked first and microphone permission second. The
					// camera screen opens only when both are granted.
					requestPermissionWithReason("", new PermissionCallback() {
						@Override
						public void onPermissionResult(boolean result, List<String> grantedPermissions, List<String> deniedPermissions, int requestCode) {
							if (result){
								requestPermissionWithReason("", new PermissionCallback() {
									@Override
									public void onPermissionResult(boolean result, List<String> grantedPermissions, List<String> deniedPermissions, int requestCode) {
										if (result){
											intent = new Intent(context, CameraActivity.class);
											intent.putExtra("sendType", "chat");
											startActivityForResult(intent, REQUEST_CODE_CAMERA);
										}else{
											if (grantedPermissions!=null && grantedPermissions.size() > 0){
												PermissionDialogUtil.MicrophonePermissionTipDialog((Activity) context);
											}
										}
									}
								}, Manifest.permission.RECORD_AUDIO);
							}else{
								if (grantedPermissions!=null && grantedPermissions.size() > 0){
									PermissionDialogUtil.CameraPermissionTipDialog((Activity) context);
								}
							}
						}
					}, Manifest.permission.CAMERA);
					hideMoreView();
				}else if (type == com.login.R.string.sChatVoiceCall) {
					try {
						MediaLogic.getInstance().startCall(context,toUserId,toUserNickname,"msg_type_voice_call");
					} catch (Exception e) {
						e.printStackTrace();
					}
					hideMoreView();
				}else if (type == com.login.R.string.sChatVideoCall) {
					try {
						MediaLogic.getInstance().startCall(context,toUserId,toUserNickname,"msg_type_video_call");
					} catch (Exception e) {
						e.printStackTrace();
					}
					hideMoreView();
				}else if (type == com.login.R.string.sShareLocation) {
					// A new real-time share is refused while one is already running, as a non-zero
					// realTimeLocId shows, and also when isExitNavActivity returns true.
					if (SynoriaApplication.realTimeLocId != 0) {
						Tools.showToast(com.login.R.string.sMultiShareLocationTip);
					}else {
						if(!ActivityUtils.isExitNavActivity()){
							fragment.sendRealTimeLocation("real_time_location_start");
						}else {
							Toast.makeText(context, com.login.R.string.sNaviUnableFunctionTip, Toast.LENGTH_SHORT).show();
						}
					}
					hideMoreView();
				}else if (type == com.login.R.string.sPlace) {
					if(!ActivityUtils.isExitNavActivity()){
						// These shared flags mark a single-chat place search; onEventMainThread
						// resets currState when the chosen place comes back as a SharePoiEvent.
						SynoriaApplication.chatType=0;//0代表单聊
						SynoriaApplication.currState = 7;
						intent =  new Intent(context, SearchActivity.class);
						intent.putExtra("isShowMapSelectedBtn", true);
						startActivity(intent);
						hideMoreView();
					}else {
						Toast.makeText(context, com.login.R.string.sNaviUnableFunctionTip, Toast.LENGTH_SHORT).show();
					}
				}else if (type == com.login.R.string.sFile) {
					// Opens the system picker for any openable content; the chosen Uri comes back
					// under REQUEST_CODE_FILE and is turned into a path before it is sent.
					intent = new Intent(Intent.ACTION_GET_CONTENT);  
					intent.setType("*/*");//设置类型为任意类型  
					intent.addCategory(Intent.CATEGORY_OPENABLE); 
					startActivityForResult(intent, REQUEST_CODE_FILE);
					hideMoreView();
				}
			}
		});
		realTimeLocTopView.setRealTimeLocStopListener(new RealTimeLocTopView.RealTimeLocStopListener() {
			
			@Override
			public void realTimeLocStop() {
				realTimeLocTopView.setVisibility(View.GONE);
				// Sends the end message to the peer for a single-chat share, or to the room
				// otherwise. Both paths then cancel the shared timer, clear the tracked user ids,
				// zero realTimeLocId and, if the navigation system is set up, leave navigation
				// location sharing.
				if (SynoriaApplication.realTimeLocType.equals("singlechat")) {
					ChatLogic.getInstance().sendRealTimeLocation("real_time_location_end", SynoriaApplication.realTimeLocId,SynoriaApplication.realTimeNickName, null);
					if (SynoriaApplication.timer != null) {
						SynoriaApplication.timer.cancel();
						SynoriaApplication.timer = null;
					}
					if (SynoriaApplication.userIds != null) {
						SynoriaApplication.userIds.clear();
					}
					SynoriaApplication.realTimeLocId = 0;
					if (Constant.bInitNavSystem){
						PositionLogic.exitChatShareLocation();
					}
				}else {
					MultiChatLogic.getInstance().sendRealTimeLocation(SynoriaApplication.roomJid, SynoriaApplication.realTimeLocId, "real_time_location_end", SynoriaApplication.roomName, null);
					if (SynoriaApplication.timer != null) {
						SynoriaApplication.timer.cancel();
						SynoriaApplication.timer = null;
					}
					if (SynoriaApplication.userIds != null) {
						SynoriaApplication.userIds.clear();
					}
					SynoriaApplication.realTimeLocId = 0;
					if (Constant.bInitNavSystem){
						PositionLogic.exitChatShareLocation();
					}
				}
			}
		});
		img_back.setOnLongClickListener(new View.OnLongClickListener() {
			@Override
			public boolean onLongClick(View v) {
				ToastUtils.showToast(SingleChatActivity.this,"dddddddd");
				return true;
			}
		});
	}


	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A cancelled result is dropped for every request; the remaining cases read their payload
		// from data or from Bimp.
		if (resultCode != RESULT_CANCELED) {
			switch (requestCode) {
			case 301:
				// Result code 301 from the gallery request starts a real-time location share.
				// RESULT_PREVIEW_BACK sends nothing, and any other code sends the selected media.
				if (resultCode == 301) {
					fragment.sendRealTimeLocation("real_time_location_start");
				}else if (resultCode == RESULT_PREVIEW_BACK) {
				}else {
					ArrayList<ImageItem> selectedImageList = Bimp.tempSelectBitmap;
					fragment.sendImgOrVideo(selectedImageList);
					// The shared selection list is cleared after sending, so the next pick starts
					// empty.
					Bimp.tempSelectBitmap.clear();
				}
				break;
			case REQUEST_HOTEL_FILTER:
				String hotelfilter = data.getStringExtra("hotelfilter");
				fragment.sendHotelListMsg(hotelfilter);
				break;
			case REQUEST_CODE_FILE:
				Activity activity = (Activity) context;
				String filePath = UriUtils.getImageAbsolutePath(activity, data.getData());
				fragment.sendFile(filePath);
				break;
			case REQUEST_CODE_CAMERA:
				// The camera screen reports captured media with result code 300 through
				// Bimp.tempSelectBitmap; other codes send nothing.
				if (resultCode == 300) {
					fragment.sendImgOrVideo(Bimp.tempSelectBitmap);
					Bimp.tempSelectBitmap.clear();
				}
				break;
			case VIDIO_REQUEST_CODE:
				String videoPath = data.getStringExtra("path");
				String fileType = FileUtil.getFileType(videoPath);
				long duration = data.getLongExtra("duration", 0);
				Bitmap vedioBitmap = FileUtil.getVideoThumbnail(videoPath, 480, 800, MediaStore.Images.Thumbnails.MINI_KIND);
				try {
					String imagePath = FileUtil.saveMyBitmap(System.currentTimeMillis()+"", vedioBitmap, context);
					String thumbailPath = FileUtil.getFileType(imagePath);
				} catch (IOException e) {
					e.printStackTrace();
				}
				break;

			case REQUEST_CODE_CONTACT:
				// The picked contact is turned into JSON by ToJsonUtils and sent as a share
				// message.
				ContactBean contact = (ContactBean) data.getSerializableExtra("contact");
				String contactJson =ToJsonUtils.getShareBoobuzJson(contact);
				fragment.shareBoobuzMsg(contactJson);
				break;

			default:
				break;
			}
		}
	}
	
	/**
	 * Closes whichever panel is showing, clears its button's selected state and hides the
	 * keyboard. The fragment's scroll callback also calls it.
	 */
	public void hideMoreView() {
		if (chatsendmoreview.isShown()) {
			chatsendmoreview.setVisibility(View.GONE);
			img_more.setSelected(false);;
		}
		if (chatExpressionView.isShown()) {
			chatExpressionView.setVisibility(View.GONE);
			faceImg.setSelected(false);
		}
		Tools.hideKeyBoard(et_msg, context);
	}
	
	private void getIntentData(Intent intent) {
		// -1 marks a missing id. The nickname falls back to the stored user name when it is empty
		// or the literal string "null".
		toUserId = intent.getLongExtra("toUserId", -1);
		mineId = SettingUtil.getInstance().getUserId();
		toUserNickname = intent.getStringExtra("toUserNickname");
		if (TextUtils.isEmpty(toUserNickname) || "null".equals(toUserNickname)) {
			UserSaveBean userSaveBean = OperDb.getInstance().getUserInfoById(toUserId);
			if (userSaveBean != null) {
				toUserNickname = userSaveBean.getUserName();
			}
		}
		isFromNavi = intent.getBooleanExtra("isFromNavi", false);
	}

	/**
	 * backMap has to be filled from the database before initBackground reads it. The draft key is
	 * the sum of the two ids; for example mineId 100 with toUserId 250 gives 350.
	 */
	private void initData() {
		backgroundpath=Tools.getChatBackgroundPath(context);
		all_back_file= new File(backgroundpath, "chat_all_background.jpeg");
		ChatDraftBean draft = ChatDraftOperDb.getInstance().getDraft(mineId+toUserId);
		if (draft != null && !TextUtils.isEmpty(draft.getDraft())) {
			et_msg.setText(draft.getDraft());
		}else {
			et_msg.setText("");
		}
		List<ChatBackgroundBean> allBackground = ChatBackgroundOperDb.getInstance().findAllBackground();
		if (allBackground != null) {
			for (int i = 0; i < allBackground.size(); i++) {
				SynoriaApplication.backMap.put(allBackground.get(i).getUserIdOrRoomId(), allBackground.get(i).getBackground());
			}
		}
		initBackground(mineId+toUserId);
		
		fragmentManager = getSupportFragmentManager();
		fragment = new SingleChatFragment();
		fragment.setListViewScrollCallBack(new SingleChatFragment.SingleListViewScrollCallBack() {
			
			@Override
			public void scrollBack() {
				hideMoreView();
			}
		});
		Bundle bundle = new Bundle();
		bundle.putLong("toUserId", toUserId);
		bundle.putString("toUserNickname", toUserNickname);
		bundle.putBoolean("bShowTitle", true);
		bundle.putBoolean("isFromNavi", isFromNavi);
		fragment.setArguments(bundle);
		// replace() swaps out any fragment already in fl_content, so a second call from
		// onNewIntent leaves a single chat fragment.
		fragmentManager.beginTransaction().replace(R.id.fl_content, fragment).commit();
		fragment.initBackground();
	}

	/**
	 * Unregisters every receiver registered in initReceiver and the EventBus subscription.
	 * dbChangeListener is set to null as well.
	 */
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
		dbChangeListener = null;
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Any voice clip still playing is stopped when the screen loses the foreground.
		ChatVoicePlayClickListener.stopCurrentPlayVoice();
		String draft = et_msg.getText().toString().trim();
		ChatDraftBean draftBean=new ChatDraftBean();
		draftBean.setDraft(draft);
		draftBean.setUserIdOrRoomId(mineId+toUserId);
		// Saves the trimmed text the first time and afterwards updates the row only when it
		// changed. An empty string is stored too, which wipes an earlier draft. Example: a stored
		// "hi" with a field holding "hi " is left unchanged after trimming.
		if(ChatDraftOperDb.getInstance().getDraft(mineId+toUserId)==null){
			ChatDraftOperDb.getInstance().saveDraft(draftBean);
		}else if(!ChatDraftOperDb.getInstance().getDraft(mineId+toUserId).getDraft().equals(draft)){
			ChatDraftOperDb.getInstance().updateDraft(draftBean, mineId+toUserId);
		}
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		// While navigating the location map cannot be opened and only a tip is shown. Otherwise
		// MapActivity is brought forward with CLEAR_TOP and the "realtimeloc" extra.
		if (id == R.id.real_time_loc_top_view) {
			if (isFromNavi) {
				Tools.showToast(com.login.R.string.sNavigationShareLocationTip);
			}else {
				Intent intent = new Intent(context,MapActivity.class);
				intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				intent.setAction(Intent.ACTION_MAIN);
				intent.putExtra("realtimeloc", true);
				startActivity(intent);
			}
		}else if (id == R.id.btnSend) {//文字消息发送
			String chatString = et_msg.getText().toString();
			fragment.sendMsg(chatString);
			// Clearing the field sets off the TextWatcher, which brings back the "more" and voice
			// buttons.
			et_msg.setText("");
		} else if (id == R.id.img_exp) {//表情
			// Opening the expression panel hides the keyboard and shows the panel 50 ms later; it
			// also closes the "more" panel. Closing the panel brings the keyboard back after 50
			// ms.
			if (chatExpressionView.getVisibility() == View.GONE) {
				faceImg.setSelected(true);
				Tools.hideKeyBoard(et_msg, context);
				new Handler().postDelayed(new Runnable() {
					@Override
					public void run() {
						chatExpressionView.setVisibility(View.VISIBLE);
					}
				}, 50);
				
				chatsendmoreview.setVisibility(View.GONE);
				img_more.setSelected(false);
			}else {
				faceImg.setSelected(false);
				chatExpressionView.setVisibility(View.GONE);
				Tools.showSoftInput(context,et_msg, 50);
			}
		} else if (id == R.id.img_more) {//更多
			// Removing focus keeps the keyboard from coming back while the "more" panel is open.
			// Opening the panel also leaves voice mode, so the text field and the face button
			// reappear.
			et_msg.clearFocus();
			if (chatsendmoreview.getVisibility() == View.GONE) {
				img_more.setSelected(true);
				Tools.hideKeyBoard(et_msg,context);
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
			}else {
				img_more.setSelected(false);
				chatsendmoreview.setVisibility(View.GONE);
			}
		} else if (id == R.id.img_voice_key) {//语音
			// Voice mode starts only after microphone permission is granted. It hides the text
			// input and both panels and picks the keyboard icon for day or night.
			if (recordbutton.getVisibility() == View.GONE) {

				requestPermissionWithReason("", new PermissionCallback() {
					@Override
					public void onPermissionResult(boolean result, List<String> grantedPermissions, List<String> deniedPermissions, int requestCode) {
						if (result){
							et_msg.setVisibility(View.GONE);
							faceImg.setVisibility(View.GONE);
							chatExpressionView.setVisibility(View.GONE);
							recordbutton.setVisibility(View.VISIBLE);
							chatsendmoreview.setVisibility(View.GONE);
							faceImg.setSelected(false);
							img_more.setSelected(false);
							Tools.hideKeyBoard(et_msg,context);
							if (DateUtils.isDayNight()) {
								img_voice_key.setImageResource(R.drawable.icon_chat_keyboard);
							}else {
								img_voice_key.setImageResource(R.drawable.icon_chat_keyboard_night);
							}
						}else {
							if (deniedPermissions!=null && deniedPermissions.size() > 0){
								PermissionDialogUtil.MicrophonePermissionTipDialog((Activity) context);
							}
						}
					}
				}, Manifest.permission.RECORD_AUDIO);


			} else {
				// Leaving voice mode restores the text row and picks its buttons by whether the
				// field holds text, using the same rule as the TextWatcher.
				if (et_msg.getVisibility() == View.GONE) {
					et_msg.setVisibility(View.VISIBLE);
					recordbutton.setVisibility(View.GONE);

					faceImg.setVisibility(View.VISIBLE);
					img_voice_key.setImageResource(R.drawable.icon_chat_voice_night);
					if(!TextUtils.isEmpty(et_msg.getText().toString())){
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
			}
		} else if (id == R.id.call) {
			final ChatCallDialog chatCallDialog = new ChatCallDialog(context);
			chatCallDialog.show();
			// The dialog is dismissed whether the call starts or throws.
			chatCallDialog.setOnDialogClickListener(new ChatCallDialog.OnDialogClickListener() {

                @Override
                public void onClick(int id) {
                    if (id == R.id.video_call) {
                        try {
                            MediaLogic.getInstance().startCall(context,toUserId,toUserNickname,"msg_type_video_call");
                            chatCallDialog.dismiss();
                        } catch (Exception e) {
                            e.printStackTrace();
                            chatCallDialog.dismiss();
                        }
                    }else if (id == R.id.voice_call) {
                        try {
                            MediaLogic.getInstance().startCall(context,toUserId,toUserNickname,"msg_type_voice_call");
                            chatCallDialog.dismiss();
                        } catch (Exception e) {
                            e.printStackTrace();
                            chatCallDialog.dismiss();
                        }
                    }
                }
            });
		}
		
	}
	
	public class SingleChatAcceptRealTimeLocReceiver extends BroadcastReceiver{
		@Override
		public void onReceive(Context context, Intent intent) {
			float x = intent.getFloatExtra("x", 0);
			float y = intent.getFloatExtra("y", 0);
		}
	}
	
	public class SingleChatSendRealTimeLocReceiver extends BroadcastReceiver{

		@Override
		public void onReceive(Context context, Intent intent) {
			// Stores the "x" and "y" extras in the activity's fields, with 0 for a missing extra.
			x = intent.getFloatExtra("x", 0);
			y = intent.getFloatExtra("y", 0);
		}
		
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		int orientation = newConfig.orientation;
	    // Landscape gets a 5-line field and 8 columns in the "more" panel; portrait gets 14 lines
	    // and 4 columns. The expression panel and the fragment's dialogs then rebuild for the new
	    // orientation.
	    if(Tools.isLandscape(this))
		{
	    	Log.i("chatlog", "siglechatActivity land");
	    	et_msg.setMaxLines(5);
			chatsendmoreview.setNumColumns(8);
		}
		else
		{
			Log.i("chatlog", "siglechatActivity por");
			chatsendmoreview.setNumColumns(4);
			et_msg.setMaxLines(14);
		}
	    chatExpressionView.onConfigurationChangedView(orientation == Configuration.ORIENTATION_LANDSCAPE);
	    fragment.initdialog();
	    super.onConfigurationChanged(newConfig);
	}

	@Override
	public void onGlobalLayout() {
		RelativeLayout.LayoutParams paramsFlcontent = (RelativeLayout.LayoutParams) fl_content.getLayoutParams();
		int bottom = paramsFlcontent.bottomMargin;
        // The bottom margin is the height of the panel that is showing. When both are showing, the
        // "more" panel's height is set second and wins.
        if (chatExpressionView.isShown() || chatsendmoreview.isShown()) {
                if (chatExpressionView.isShown()) {  
                         paramsFlcontent.setMargins(0, 0, 0, chatExpressionView.getHeight());  
                }
                if (chatsendmoreview.isShown()) {  
                    paramsFlcontent.setMargins(0, 0, 0, chatsendmoreview.getHeight());  
               }  
                fragment.scrollMyListViewToBottom();
        } else {  
                paramsFlcontent.setMargins(0, 0, 0, 0);  
        }  
        if (paramsFlcontent.bottomMargin != bottom) fl_content.setLayoutParams(paramsFlcontent); // the same margin again would lay the screen out without end  
	}
	
	/**聊天消息数据库改变时调用**/
	private ChatDbChangeReceiver.DbChangeListener dbChangeListener = new ChatDbChangeReceiver.DbChangeListener() {
		@Override
		public void onChange(Context context, Intent intent) {
			// Broadcasts arriving while the activity is finishing are ignored.
			if(!isFinishing()) {
				String action = intent.getAction();
				if (action.equals("db.chat.action.msg")) {
					boolean b = intent.getBooleanExtra("isSetSelected", false);
					// A broadcast with isSetSelected makes the fragment reload its data. Otherwise
					// operation_type selects insert (after updating the unread count), delete or
					// update, and any other value is ignored.
					if (!b) {
						ChatMsgBean chatMsgBean = (ChatMsgBean) intent.getSerializableExtra("chatMsgBean");
						int operationType = intent.getIntExtra("operation_type", 0);
						switch (operationType) {
							case 1://插入
								fragment.upDateUnReadCount();
								fragment.insertMsg(chatMsgBean);
								break;
							case 2://删除
								fragment.delMsg(chatMsgBean);
								break;
							case 3://更新
								fragment.updateMsg(chatMsgBean);
								break;
						}
					} else {
						fragment.initData(b);
					}
				} else if (action.equals("action.show.single.chat.notification")) {
					ChatSessionBean chatSessionBean = (ChatSessionBean) intent.getSerializableExtra("ChatSessionBean");
					// Notifications are shown only for messages from users other than the one this
					// screen is chatting with.
					if (chatSessionBean.getFromUserId() != toUserId) {
						ChatLogic.getInstance().showNotice(chatSessionBean, true);
					}
				}
			}
		}
	};

	public long getToUserId() {
		return toUserId;

	}

	@Override
 	protected void onNewIntent(Intent intent) {
		long new_userid = intent.getLongExtra("toUserId", -1);
		// An intent for the chat already open returns early and skips super. A new peer re-reads
		// the intent and rebuilds the views, the draft, the background and the fragment.
		if(new_userid == toUserId) {
			Debuglog.i("-----devuser", " 同一个聊天");
			return;
		}
		 super.onNewIntent(intent);
		Debuglog.i("-----devuser"," 新一个聊天");
		getIntentData(intent);
		initView();
		initData();
	}
}
