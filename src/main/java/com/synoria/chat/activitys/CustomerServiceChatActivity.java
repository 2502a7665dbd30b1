/*
 * Runs the customer-service chat screen: an input bar with text, emoji, GIF, voice-record and
 * "more" panels sits over a CustomerServiceChatFragment that holds the message list and does the
 * actual sending. Incoming and updated messages arrive by local broadcasts and are passed into the
 * fragment, and shared map points arrive through EventBus. A global-layout listener on the resize
 * layout works out the keyboard height and resizes the input area and the fragment together.
 * Gallery, camera and file pickers return through onActivityResult, using the shared
 * Bimp.tempSelectBitmap list and Bimp's static count limits, which onDestroy restores. The typed
 * draft is saved in onPause and restored in initView.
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
import android.support.v4.app.FragmentManager;
import android.text.Editable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.style.ImageSpan;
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

import com.dravifen.tablebean.CustomerChatBean;
import com.synoria.chat.bean.SharePoiEvent;
import com.synoria.chat.fragments.CustomerServiceChatFragment;
import com.synoria.chat.utils.ChatPlayVoiceUtils;
import com.synoria.chat.views.ChatSendMoreView;
import com.synoria.chat.views.RecordButton;
import com.synoria.chat.views.ResizeLayout;
import com.synoria.chat.views.expression.ChatExpressionView;
import com.synoria.chat.views.expression.NewExpressionUtil;
import com.synoria.map.SearchActivity;
import com.synoria.map.bean.ImageItem;
import com.synoria.map.fragments.BaseFragmentActivity;
import com.synoria.map.image.LocalImageListActivity;
import com.synoria.utils.ActivityUtils;
import com.synoria.utils.Bimp;
import com.synoria.utils.DateUtils;
import com.synoria.utils.SynoriaApplication;
import com.synoria.utils.PermissionCallback;
import com.synoria.utils.PermissionDialogUtil;
import com.synoria.utils.SettingUtil;
import com.synoria.utils.Tools;
import com.synoria.utils.UriUtils;
import com.synoria.worldlist.R;

import de.greenrobot.event.EventBus;
import de.greenrobot.event.Subscribe;

import java.util.ArrayList;
import java.util.List;

/**
 * 客服消息聊天界面
 */
public class CustomerServiceChatActivity extends BaseFragmentActivity implements View.OnClickListener ,ViewTreeObserver.OnGlobalLayoutListener
{
	private View faceImg;  
	private View contentLayout;
	private ImageView groupChatBtn;
	private TextView title, btnSend;
	private ImageView img_more;
	private ChatSendMoreView chatsendmoreview;
	private ChatExpressionView chatExpressionView;
	private FrameLayout fl_content;
	private EditText et_msg;
	private CustomerServiceChatFragment fragment;
	private ImageView img_voice_key;
	private RecordButton recordbutton;
	/**
	 * Largest screen or visible-frame bottom seen so far; it only grows, so it stands for the full
	 * height when no keyboard is shown.
	 */
	private  int maxHeight;
	private ResizeLayout resize_layout;
	private Intent intent;
	private ViewTreeObserver.OnGlobalLayoutListener onGlobalLayoutListener;
	private CustomServiceChatReceiver customServiceChatReceiver;
	private LinearLayout et_right_view;
	private Context context = this;
	private LinearLayout llEdit;
	private int minInputHeightEmpty = 0;
	private int minInputHeightNotEmpty = 0;
	private int paddingTop = 0;
	/**
	 * Upper bound for the input area while the keyboard is up; recomputed from the visible frame
	 * before each use.
	 */
	private int inputMax = 400;
	private boolean hadNav = false;
	private int navHeight = 0;
	/**
	 * Time of the last handled layout pass, used to skip passes that come less than 200 ms after
	 * it.
	 */
	private long rtime = 0;
	/**
	 * Fixed pixel amount subtracted, together with topHeight, from the available height when
	 * capping the input area.
	 */
	private int preHeight = 400;
	private int topHeight = 0;
	
	/** Value of Context.RECEIVER_NOT_EXPORTED (API 33). */
	private static final int FLAG_RECEIVER_NOT_EXPORTED = 0x4;

	private final int HANDLER_EDITTEXT = 101;
	private final int HANDLER_EDIT = 102;
	/**
	 * Created while the activity is being constructed, so its messages are handled on the main
	 * thread. Background work hands results here instead of touching the EditText directly.
	 */
	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler(){

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			// 聚焦输入框光标
			case HANDLER_EDITTEXT:
				et_msg.setSelection(et_msg.getText().length());
				et_msg.setFocusable(true);
				et_msg.setFocusableInTouchMode(true);
				et_msg.requestFocus();
				break;
			case HANDLER_EDIT:
				// Inserts the emoji span built on the worker thread at the current cursor
				// position, on the main thread.
				et_msg.getText().insert(et_msg.getSelectionStart(), (SpannableString)msg.obj);
				break;
			default:
				break;
			}
		}
		
	};
	private final int REQUEST_LOCAL_IMG = 301;
	private final int REQUEST_FILE = 302;
	final int REQUEST_CONTACT = 303;
	final int REQUEST_CHAT_BACK = 304;
	final int REQUEST_CHAT_ALL_BACK = 305;
	private final int REQUEST_CAMERA = 306;

	@Override
	public void onGlobalLayout() {
		// Sets a bottom margin on the content frame equal to the height of whichever panel is
		// shown, so the list is not covered; if both are shown, the "more" panel's height is the
		// one applied.
		RelativeLayout.LayoutParams  layoutParams = (RelativeLayout.LayoutParams) fl_content.getLayoutParams();
		if(chatExpressionView.isShown() || chatsendmoreview.isShown()){
			if(chatExpressionView.isShown()){
				layoutParams.setMargins(0, 0, 0, chatExpressionView.getHeight());
			}
			if(chatsendmoreview.isShown()){
				layoutParams.setMargins(0, 0, 0, chatsendmoreview.getHeight());
			}
			fragment.scrollMyListViewToBottom();
			
		}else{
			layoutParams.setMargins(0, 0, 0, 0);
		}
		fl_content.setLayoutParams(layoutParams); 
	}

	@Override
	protected void onCreate(Bundle arg0) {
		super.onCreate(arg0);
		setPageName("CustomerService");
		final  String customServiceId="synoria_kefu";
		// The notification id is the hash of the fixed service id, so any notification posted
		// under that id is cleared when the chat opens.
		Tools.cancelNotification(customServiceId.hashCode(), SynoriaApplication.getInstance());
		// Registered before the layout is inflated; broadcasts are delivered on the main thread
		// only after onCreate returns, so the fragment already exists when onReceive runs.
		initReceiver();
		setContentView(R.layout.activity_custom_service_chat);
		initView();
		final View decorView=getWindow().getDecorView();
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN | WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN | WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
		if (Build.VERSION.SDK_INT >= 19) {
			onGlobalLayoutListener = new ViewTreeObserver.OnGlobalLayoutListener() {
				@Override
				public void onGlobalLayout() {
					// Throttle: a pass is handled only if it is the first one or more than 200 ms
					// after the last handled one.
					if (rtime == 0 || System.currentTimeMillis() - rtime > 200) {
						rtime = System.currentTimeMillis();
						Rect r = new Rect();
						decorView.getWindowVisibleDisplayFrame(r);
						Tools.checkDeviceHasNavigationBar(CustomerServiceChatActivity.this);
						hadNav = Tools.isNavigationBarShow(CustomerServiceChatActivity.this);
						if(hadNav){
							navHeight = Tools.getNavigationBarHeight(CustomerServiceChatActivity.this);
						}
						int height = decorView.getContext()
								.getResources().getDisplayMetrics().heightPixels;
						// maxHeight keeps the tallest value seen, so a later, smaller visible
						// frame shows up as a gap.
						if (height > maxHeight) {
							maxHeight = height;
						}
						//可见区域底部可能超过屏幕高度
						if(r.bottom > maxHeight){
							maxHeight = r.bottom;
						}
						Log.i("chat", "maxHeight"+maxHeight);
						Log.i("chat", "r.bottom"+r.bottom);
						int diff = 0;
						// The gap counts as a keyboard only when it is not exactly the navigation
						// bar. With maxHeight 2000, r.bottom 1200 and navHeight 0, diff is 800;
						// with r.bottom 1870 and a 130 px bar, 2000 equals 1870 + 130 and diff
						// stays 0.
						if (maxHeight > r.bottom && maxHeight != r.bottom + navHeight) {
							diff = maxHeight -  r.bottom;
						}
						Log.i("chat", "diff"+diff);
						int lineCount = et_msg.getLineCount();
						int singlelineHieht = et_msg.getLineHeight();
						// One extra line is added for spacing. For example, 2 lines at 50 px give
						// editHeight 150, and with paddingTop 21 the distance is 192.
						int editHeight = (lineCount+1) * singlelineHieht;
						boolean isEmpty = TextUtils.isEmpty(et_msg.getEditableText().toString());
						int distance = (editHeight + paddingTop*2);
						Log.i("chat", "editHeight"+editHeight);
						if(diff != 0){
							// Keyboard shown: the cap is measured from the visible bottom. With
							// r.bottom 1200, preHeight 400 and topHeight 222, inputMax is 578, so
							// a 192 px distance with text is raised to minInputHeightNotEmpty (say
							// 264), never exceeding 578.
							inputMax = r.bottom - preHeight - topHeight;
							if(isEmpty){
								if(distance < minInputHeightEmpty){
									distance = minInputHeightEmpty;
								}else{
									if(distance  > inputMax){
										distance = inputMax;
									}
								}
							}else{
								if(distance < minInputHeightNotEmpty){
									distance = minInputHeightNotEmpty;
								}else{
									if(distance  > inputMax){
										distance = inputMax;
									}
								}
							}
							// The fragment's height is the input area plus one padding, for
							// example 264 + 21 = 285.
							int fragmentHeight = distance+ paddingTop;
							Log.i("chat", "diff != 0");
							if(contentLayout.getPaddingBottom() != diff){
								// The content is pushed up by the keyboard height through bottom
								// padding; it is only reset when the value changes, which avoids
								// starting another layout pass with the same value.
								contentLayout.setPadding(0, 0, 0, diff);
								fragment.scrollMyListViewToBottom();
							}
							
							//fragment往上提键盘高度，同时fragment高度减小，底部是编辑框,这里只要改变编辑框高度
							Log.i("chat", "fragment.getHeight()"+fragment.getHeight());
							Log.i("chat", "distance"+fragmentHeight);
							ViewGroup.LayoutParams layoutParams = llEdit.getLayoutParams();
							 layoutParams.height = distance;
							llEdit.setLayoutParams(layoutParams);
							if(fragment.getHeight() != fragmentHeight){
								Log.i("chat", "setHeight");
								fragment.setHeight(fragmentHeight);
							}
							fragment.scrollMyListViewToBottom();
						}else{
							Log.i("chat", "diff == 0");
							// No keyboard: the cap is taken from the full height instead of the
							// visible frame.
							int fullHeight = maxHeight - preHeight - topHeight;
							if(isEmpty){
								if(distance < minInputHeightEmpty){
									distance = minInputHeightEmpty;
								}else{
									if(distance  > fullHeight){
										distance = fullHeight;
									}
								}
							}else{
								// With text, a distance below the cap is only raised to the
								// non-empty minimum; a distance at or above the cap is clamped to
								// the cap.
								if(distance < fullHeight){
									if(distance < minInputHeightNotEmpty){
										distance = minInputHeightNotEmpty;
									}
								}else{
									if(distance  > fullHeight){
										distance = fullHeight;
									}
								}
							}
							Log.i("chat", "finalEditHeight"+distance);
							int fragmentHeight = distance+ paddingTop;
							Log.i("chat", "distance"+fragmentHeight);
							if(fragment.getHeight() !=  fragmentHeight){
								fragment.setHeight(fragmentHeight);
							}
							//fragment重新设置水平伸长到dectorview底部，这里只要改变编辑框高度
							ViewGroup.LayoutParams layoutParams = llEdit.getLayoutParams();
							if(layoutParams.height != distance){
								layoutParams.height = distance;
								llEdit.setLayoutParams(layoutParams);
								// The scroll is posted 100 ms later so it runs after the new input
								// height has been laid out.
								handler.postDelayed(new Runnable() {
									
									@Override
									public void run() {
										fragment.scrollMyListViewToBottom();
										
									}
								}, 100);
								
							}
							// Clears any keyboard padding left over from a previous pass, so the
							// content reaches the window bottom again.
							if(contentLayout.getPaddingBottom() != 0){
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
	 * Subscribes this activity to EventBus, which onEventMainThread needs, and listens for
	 * message-insert, message-update and send-image broadcasts. onDestroy undoes both
	 * registrations.
	 */
	private void initReceiver() {
		EventBus.getDefault().register(this);
		customServiceChatReceiver = new CustomServiceChatReceiver();
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction("action_insert_custom_service_msg");
		intentFilter.addAction("action_update_custom_service_msg");
		intentFilter.addAction("com.action.recent_emoji_change");
		intentFilter.addAction("single_chat_send_image");
		if (Build.VERSION.SDK_INT >= 33) {
			registerReceiver(customServiceChatReceiver, intentFilter, FLAG_RECEIVER_NOT_EXPORTED);
		} else {
			registerReceiver(customServiceChatReceiver,intentFilter);
		}
	}

	/**
	 * Dispatches on the broadcast action. The message actions pass a serialized CustomerChatBean
	 * from the "msg" extra straight to the fragment. An action that matches no branch is ignored.
	 */
	public class CustomServiceChatReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if(action.equals("action_insert_custom_service_msg")){
				CustomerChatBean customerChatBean = (CustomerChatBean) intent
						.getSerializableExtra("msg");
					fragment.insertMsg(customerChatBean);

			}else if(action.equals("action_update_custom_service_msg")){
				CustomerChatBean customerChatBean = (CustomerChatBean) intent
						.getSerializableExtra("msg");
					fragment.updateMsg(customerChatBean);

			}else if(action.equals("single_chat_send_image")) {
				// Continues only when the receiving context is this activity type; the "imageItem"
				// extra then goes to the fragment as a video or an image, depending on isVideo.
				if(!(context instanceof CustomerServiceChatActivity)) {
					return;
				}
				ImageItem imageItem = (ImageItem) intent.getSerializableExtra("imageItem");
				if(imageItem.isVideo()) {
					if(fragment != null) {
						fragment.sendVideo(imageItem);
					}
				}else {
					if(fragment != null) {
						fragment.sendImg(imageItem);
					}
				}
			}
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	/**
	 * Binds the views and restores any saved draft. It then creates the fragment and wires the
	 * listeners, in that order: clicklitener uses the fragment, so initDate must run first.
	 */
	private void initView() {
		title = (TextView) findViewById(com.login.R.id.top_bar_title);
		llEdit = (LinearLayout) findViewById(R.id.ll_input);
		contentLayout = findViewById(R.id.content_layout);
		fl_content = (FrameLayout) findViewById(R.id.fl_content);
		title.setText(com.login.R.string.sQuestions);
		groupChatBtn = (ImageView) findViewById(com.login.R.id.img_manage_group);
		et_msg = (EditText) findViewById(R.id.et_msg);
		// Landscape starts with 5 input lines; onConfigurationChanged later switches between 5 and
		// 14.
		if(Tools.isLandscape(CustomerServiceChatActivity.this)) {
	    	et_msg.setMaxLines(5);
	    }	
		
		resize_layout = (ResizeLayout) findViewById(R.id.resize_layout);
		chatsendmoreview = (ChatSendMoreView) findViewById(R.id.chatsendmoreview);
		chatsendmoreview.initData(3);
		chatsendmoreview.setNumColumns(4);
		chatExpressionView = (ChatExpressionView) findViewById(R.id.expressionview);
		btnSend = (TextView) findViewById(R.id.btnSend);
		img_more = (ImageView) findViewById(R.id.img_more);
		img_voice_key = (ImageView) findViewById(R.id.img_voice_key);
		recordbutton = (RecordButton) findViewById(R.id.recordbutton);
		faceImg = findViewById(R.id.img_exp);
		et_right_view = (LinearLayout) findViewById(R.id.et_rigth_view);
		
		//恢复草稿
		String draft = SettingUtil.getInstance().getCSDraft();
		// A restored draft puts the bar in its "has text" state: send button visible, more and
		// voice buttons hidden, right column vertical. This matches what onTextChanged does for
		// non-empty text.
		if(!TextUtils.isEmpty(draft)){
			et_msg.setText(draft);
			img_more.setVisibility(View.GONE);
			btnSend.setVisibility(View.VISIBLE);
			img_voice_key.setVisibility(View.GONE);
			et_right_view.setOrientation(LinearLayout.VERTICAL);
		}
		
		
		initDate();
		clicklitener();
		// Pixel sizes taken from dp values and used by the layout listener: the minimum input
		// heights for empty and non-empty text, the padding, and the top bar height.
		minInputHeightEmpty = Tools.dp2Px(CustomerServiceChatActivity.this, 54);
		minInputHeightNotEmpty = Tools.dp2Px(CustomerServiceChatActivity.this, 88);
		paddingTop = Tools.dp2Px(CustomerServiceChatActivity.this, 7);
		topHeight = Tools.dp2Px(CustomerServiceChatActivity.this, 74);
	}

	FragmentManager fragmentManager;
	private void initDate() {
		fragmentManager = getSupportFragmentManager();
		fragment = new CustomerServiceChatFragment();
		Bundle bundle = new Bundle();
		fragment.setArguments(bundle);
		// Scrolling the message list closes the panels and the keyboard through hideMoreView.
		fragment.setListViewScrollCallBack(new CustomerServiceChatFragment.SingleListViewScrollCallBack() {
			
			@Override
			public void scrollBack() {
				hideMoreView();
			}
		});

		// Puts the fragment into fl_content; the commit is not run at once, so the fragment's
		// views are created after this call returns.
		fragmentManager.beginTransaction().replace(R.id.fl_content, fragment).commit();
	}

	@SuppressLint("ClickableViewAccessibility")
	private void clicklitener() {
		groupChatBtn.setOnClickListener(this);
		btnSend.setOnClickListener(this);
		faceImg.setOnClickListener(this);
		img_more.setOnClickListener(this);
		img_voice_key.setOnClickListener(this);
		chatExpressionView.setExpItemClickListener(new ChatExpressionView.ExpItemClickListener() {
			@Override
			public void expItemClick(final int id, final String exp) {
				// Id 0 together with the "delete" key means backspace, and no image is decoded for
				// it.
				if(id == 0  && exp.equals("delete")) {//当点击的item是删除时
					int selectionIndex = et_msg.getSelectionStart();//获得光标所在位置
					// Nothing is deleted when the cursor is at the start of the text.
					if (selectionIndex > 0) {
						String content = et_msg.getText().toString();
						if (!TextUtils.isEmpty(content)) {
							String currStr = content.substring(0, selectionIndex);
								int i = currStr.length();
								//根据光标前的字符决定删除两个或一个位置
								if (!NewExpressionUtil.isEmojiCharacter(currStr.charAt(i - 1))) {
								    et_msg.getEditableText().delete(i - 2, selectionIndex);
								} else {
								    et_msg.getEditableText().delete(currStr.length() - 1 , selectionIndex);
								}
						}
					}
					
				}else{
					  // The image resource is decoded and scaled to 58% on a worker thread. The
					  // finished span is then sent to the handler, because only the main thread
					  // may edit et_msg.
					  new Thread(new Runnable() {
				            @Override
				            public void run() {
				                Bitmap bitmap = BitmapFactory.decodeResource(getResources(), id);
				                Matrix matrix = new Matrix();
				                matrix.postScale(0.58f, 0.58f);
				                Bitmap newBitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
				                ImageSpan span = new ImageSpan(context, newBitmap);
				                SpannableString spannableString = new SpannableString(exp);
				                // The span covers the whole expression string, so the text keeps
				                // exp while the bitmap is what is drawn.
				                spannableString.setSpan(span, 0, exp.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
				                handler.sendMessage(handler.obtainMessage(HANDLER_EDIT,spannableString));
				            }
				        }).start();					
				}
				
			}
		});
		
		chatExpressionView.setEmojiItemClickListener(new ChatExpressionView.EmojiItemClickListener() {
			
			@Override
			public void emojiItemClick(String emoji) {
				// Same backspace rule as for expression items: two characters, or one when the
				// preceding character counts as an emoji.
				if(emoji.equals("delete")) {//当点击的item是删除时
					int selectionIndex = et_msg.getSelectionStart();//获得光标所在位置
					if (selectionIndex > 0) {
						String content = et_msg.getText().toString();
						if (!TextUtils.isEmpty(content)) {
							String currStr = content.substring(0, selectionIndex);
								int i = currStr.length();
								//根据光标前的字符决定删除两个或一个位置
								if (!NewExpressionUtil.isEmojiCharacter(currStr.charAt(i - 1))) {
								    et_msg.getEditableText().delete(i - 2, selectionIndex);
								} else {
								    et_msg.getEditableText().delete(currStr.length() - 1 , selectionIndex);
								}
						}
					}
					
				}else{
					// Plain emoji are inserted as text at the cursor, with no span.
					et_msg.getText().insert(et_msg.getSelectionStart(), emoji);
				}
			}
		});

		et_msg.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				// Empty text shows the more and voice buttons in a horizontal row. Non-empty text
				// shows the send button in a vertical column, but only while the record button is
				// not visible.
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
		et_msg.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// Touching the input closes either panel and returns false, so the EditText still
				// handles the touch and can raise the keyboard.
				if(chatsendmoreview.isShown()){
					chatsendmoreview.setVisibility(View.GONE);
					img_more.setSelected(false);
				}
				if (chatExpressionView.isShown()) {
					chatExpressionView.setVisibility(View.GONE);
					faceImg.setSelected(false);
				}
				
				return false;
			}
		});
		recordbutton
				.setOnFinishedRecordListener(new RecordButton.OnFinishedRecordListener() {

					@Override
					public void onFinishedRecord(final String recPath, final long totalTime) {
						// Only a recording with a path is sent, together with its duration.
						if (recPath != null) {
							fragment.sendVoice(recPath, totalTime);
						}
					}
				});
		
		chatExpressionView.setGifItemClickListener(new ChatExpressionView.GifItemClickListener() {
			
			@Override
			public void gifItemClick(String bitmapPath) {
				// A GIF is sent through the same sendMsg path as text, carrying its file path.
				fragment.sendMsg(bitmapPath);
			}
		});
		
		chatsendmoreview
				.setOnClickMoreFuctionItemListener(new ChatSendMoreView.OnClickMoreFuctionItemListener() {

					@Override
					public void onClickMoreFuctionItemListener(int StringId) {

						// The app and contact items only close the input area.
						if (StringId == com.login.R.string.sApp) {
							hideInputView();
						} else if (StringId == com.login.R.string.sContact) {
							hideInputView();
						} else if (StringId == com.login.R.string.sFromGallery) {
							intent = new Intent(context,
									LocalImageListActivity.class);
							// Raises Bimp's shared limits for the gallery picker to 13 items in
							// total, at most 3 videos and 10 photos; onDestroy sets the total back
							// to 4.
							Bimp.CAN_ADD_MAX_COUNT = 13;
							Bimp.MAX_VIDEO_COUNT = 3;
							Bimp.MAX_PHOTO_COUNT = 10;
							intent.putExtra("sendType", "chat");
							intent.putExtra("type", 4);
							startActivityForResult(intent, REQUEST_LOCAL_IMG);
							hideInputView();
						} else if (StringId == com.login.R.string.sChatSendCamera) {
							// Camera permission is asked for first, and microphone permission only
							// after it is granted. CameraActivity opens only when both are
							// granted, and each denial shows its own tip dialog.
							requestPermissionWithReason("",
									new PermissionCallback() {
										@Override
										public void onPermissionResult(boolean isGranted,
												List<String> deniedPermissions,
												List<String> neverAskPermissions, int requestCode) {
											if (isGranted) {
												requestPermissionWithReason("", new PermissionCallback() {
													@Override
													public void onPermissionResult(boolean isGranted,
																				   List<String> deniedPermissions,
																				   List<String> neverAskPermissions, int requestCode) {
														if (isGranted) {
															intent = new Intent(context, CameraActivity.class);
															intent.putExtra("sendType", "chat");
															startActivityForResult(intent, REQUEST_CAMERA);
														} else if (deniedPermissions != null && deniedPermissions.size() > 0) {
															PermissionDialogUtil.MicrophonePermissionTipDialog((Activity) context);
														}
													}
												},Manifest.permission.RECORD_AUDIO);
											} else if (deniedPermissions != null && deniedPermissions.size() > 0) {
												PermissionDialogUtil.CameraPermissionTipDialog((Activity)context);
											}
										}
									}, Manifest.permission.CAMERA);
							// Runs right after the permission request is made, without waiting for
							// the callbacks.
							hideInputView();
						} else if (StringId == com.login.R.string.sChatVoiceCall) {
							Tools.showToast(com.login.R.string.sFunctionNotSupportByCallcenter);
							hideInputView();
						} else if (StringId == com.login.R.string.sChatVideoCall) {
							Tools.showToast(com.login.R.string.sFunctionNotSupportByCallcenter);
							hideInputView();
						} else if (StringId == com.login.R.string.sPlace) {
							// Opening the place picker is refused while a navigation activity
							// exists; otherwise the application's static chat type and state are
							// set to 2 and 7 before SearchActivity starts.
							boolean isExitNav = ActivityUtils.isExitNavActivity();
							if(!isExitNav){
								SynoriaApplication.chatType = 2;
								SynoriaApplication.currState = 7;
								intent = new Intent(context,SearchActivity.class);
								intent.putExtra("isShowMapSelectedBtn", true);
								startActivity(intent);
								hideInputView();
							}else{
								Toast.makeText(context, com.login.R.string.sNaviUnableFunctionTip, Toast.LENGTH_SHORT).show();
							}
						} else if (StringId == com.login.R.string.sFile) {
							intent = new Intent(Intent.ACTION_GET_CONTENT);
							intent.setType("file/*");
							intent.addCategory(Intent.CATEGORY_OPENABLE);
							startActivityForResult(intent, REQUEST_FILE);
							hideInputView();
						}

					}
				});
		
		fragment.setHideInputViewClickListener(new CustomerServiceChatFragment.HideInputViewClickListener() {
			
			@Override
			public void hideInputViewClick() {
				hideInputView();
			}
		});
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Cancelled results are ignored for every request code.
		if(resultCode != RESULT_CANCELED){
			switch (requestCode) {
			case REQUEST_CAMERA:
				// A camera result is only used when the result code is 300; the captured items are
				// read from Bimp.tempSelectBitmap.
				if(resultCode == 300) {
					fragment.sendImgOrVideo(Bimp.tempSelectBitmap);
					// The shared list is cleared after sending, so the next picker starts with
					// nothing selected.
					Bimp.tempSelectBitmap.clear();
				}
				break;
			case REQUEST_CHAT_BACK:
				Bimp.CAN_ADD_MAX_COUNT = 4;
				Bimp.tempSelectBitmap.clear();
				break;
			case REQUEST_CHAT_ALL_BACK:
				Bimp.CAN_ADD_MAX_COUNT = 4;
				Bimp.tempSelectBitmap.clear();
				break;
			case REQUEST_LOCAL_IMG:
					ArrayList<ImageItem> selectBitmap = Bimp.tempSelectBitmap;
					fragment.sendImgOrVideo(selectBitmap);
					Bimp.tempSelectBitmap.clear();
				break;
			case REQUEST_FILE:
				// The file's absolute path comes from the returned URI through UriUtils and is
				// passed to sendFile.
				String filePath = UriUtils.getImageAbsolutePath((Activity)context, data.getData());
				fragment.sendFile(filePath);
				break;
			default:
				break;
			}
		}
	}
	
	/**
	 * Hides whichever panel is open, clears its button's selected state and hides the keyboard.
	 * The fragment's callback and most "more" items call it.
	 */
	public void hideInputView(){
		if(chatsendmoreview.isShown()){
			chatsendmoreview.setVisibility(View.GONE);
			img_more.setSelected(false);
		}
		if (chatExpressionView.isShown()) {
			chatExpressionView.setVisibility(View.GONE);
			faceImg.setSelected(false);
		}
		Tools.hideKeyBoard(et_msg, context);
	}
	
	/**
	 * Does the same steps as hideInputView; it is the one run when the message list scrolls.
	 */
	public void hideMoreView(){
		if(chatsendmoreview.isShown()){
			chatsendmoreview.setVisibility(View.GONE);
			img_more.setSelected(false);
		}
		if (chatExpressionView.isShown()) {
			chatExpressionView.setVisibility(View.GONE);
			faceImg.setSelected(false);
		}
		Tools.hideKeyBoard(et_msg, context);
	}

	@Override
	protected void onPause() {
		super.onPause();
		ChatPlayVoiceUtils.stopCurrentPlayVoice();
		// The draft is saved trimmed, so whitespace-only text is stored as empty and is not
		// restored by initView.
		String trim = et_msg.getText().toString().trim();
		SettingUtil.getInstance().setCSDraft(trim);
	}

	@Subscribe
	public void onEventMainThread(SharePoiEvent event) {
		// Only type 2 events are shared into this chat, but the application state is reset to 0
		// for every event received.
		if (event.type == 2) {
			fragment.sharePoi(event.content);
		}
		SynoriaApplication.currState = 0;
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		EventBus.getDefault().unregister(this);
		if(customServiceChatReceiver!=null) {
			unregisterReceiver(customServiceChatReceiver);
			customServiceChatReceiver = null;
		}
		// Puts Bimp's shared limits back (4 total, 3 videos, 10 photos) after this screen raised
		// them for the gallery.
		Bimp.CAN_ADD_MAX_COUNT = 4;
		Bimp.MAX_VIDEO_COUNT = 3;
		Bimp.MAX_PHOTO_COUNT = 10;
	}
	


	@Override
	public void onClick(View v) {
		int vId = v.getId();
		if (vId == R.id.btnSend) {
			String msg = et_msg.getText().toString();
				// The text is sent without trimming, and clearing the field afterwards triggers
				// onTextChanged, which puts the bar back into its empty state.
				fragment.sendMsg(msg);
			et_msg.setText("");
		} else if (vId == R.id.img_exp) {
			// Opening the expression panel hides the keyboard first and shows the panel 50 ms
			// later. Closing it brings the keyboard back after 50 ms.
			if (chatExpressionView.getVisibility() == View.GONE) {
				faceImg.setSelected(true);
				Tools.hideKeyBoard(et_msg,context);
				new Handler().postDelayed(new Runnable() {
					@Override
					public void run() {
						chatExpressionView.setVisibility(View.VISIBLE);
					}
				},50);
				chatsendmoreview.setVisibility(View.GONE);
				img_more.setSelected(false);
			} else {
				faceImg.setSelected(false);
				chatExpressionView.setVisibility(View.GONE);
				Tools.showSoftInput(context, et_msg,50);
			}
		} else if (vId == R.id.img_more) {
			// Opening the "more" panel also leaves voice mode: the record button is hidden and the
			// input and face button are shown again.
			if (chatsendmoreview.getVisibility() == View.GONE) {
				img_more.setSelected(true);
				Tools.hideKeyBoard(et_msg,context);
				new Handler().postDelayed(new Runnable() {
					@Override
					public void run() {
						chatsendmoreview.setVisibility(View.VISIBLE);
					}
				},50);
				chatExpressionView.setVisibility(View.GONE);
				faceImg.setSelected(false);
				faceImg.setVisibility(View.VISIBLE);
				recordbutton.setVisibility(View.GONE);
				et_msg.setVisibility(View.VISIBLE);
			} else {
				img_more.setSelected(false);
				chatsendmoreview.setVisibility(View.GONE);
			}
		} else if (vId == R.id.img_voice_key) {
			// Voice mode is entered only after microphone permission is granted. The keyboard icon
			// then follows the day or night theme, and the tip dialog appears only for a
			// permanently denied permission.
			if (recordbutton.getVisibility() == View.GONE) {
				requestPermissionWithReason("",
                        new PermissionCallback() {
                            @Override
                            public void onPermissionResult(boolean isGranted, List<String> deniedPermissions, List<String> neverAskPermissions, int requestCode) {
                                if(isGranted){
									et_msg.setVisibility(View.GONE);
									faceImg.setVisibility(View.GONE);
									chatExpressionView.setVisibility(View.GONE);
									recordbutton.setVisibility(View.VISIBLE);
									chatsendmoreview.setVisibility(View.GONE);
									faceImg.setSelected(false);
									img_more.setSelected(false);
									Tools.hideKeyBoard(et_msg,context);
									if(DateUtils.isDayNight()) {
										img_voice_key.setImageResource(R.drawable.icon_chat_keyboard);
									}else {
										img_voice_key.setImageResource(R.drawable.icon_chat_keyboard_night);
									}
									
								}else {
									if(neverAskPermissions!=null && neverAskPermissions.size()>0 ){
										PermissionDialogUtil.MicrophonePermissionTipDialog((Activity)context);
									}
								}
                            }
                        },
                    Manifest.permission.RECORD_AUDIO);
			} else {
				// Leaving voice mode restores the input and sets the right column from the current
				// text, using the same rules as onTextChanged.
				if (et_msg.getVisibility() == View.GONE) {
					et_msg.setVisibility(View.VISIBLE);
					recordbutton.setVisibility(View.GONE);
					faceImg.setVisibility(View.VISIBLE);
					img_voice_key.setImageResource(R.drawable.icon_chat_voice_night);
					if (TextUtils.isEmpty(et_msg.getText().toString())) {
						et_right_view.setOrientation(LinearLayout.HORIZONTAL);
						img_more.setVisibility(View.VISIBLE);
						img_voice_key.setVisibility(View.VISIBLE);
						btnSend.setVisibility(View.GONE);
					} else {
						et_right_view.setOrientation(LinearLayout.VERTICAL);
						img_more.setVisibility(View.GONE);
						btnSend.setVisibility(View.VISIBLE);
						img_voice_key.setVisibility(View.GONE);
					}

				}
			}
		}
	}
	
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		// Landscape allows 5 input lines and 8 panel columns; portrait allows 14 lines and 4
		// columns. The expression view is told the new orientation as well.
		if(Tools.isLandscape(CustomerServiceChatActivity.this)) {
	    	et_msg.setMaxLines(5);
	    	chatsendmoreview.setNumColumns(8);
	    }else {
	    	chatsendmoreview.setNumColumns(4);
	    	et_msg.setMaxLines(14);
	    }
		chatExpressionView.onConfigurationChangedView(newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE);
		super.onConfigurationChanged(newConfig);
	}
}
