/*
 * Lets the user compose a moment (text, built-in expressions or emoji, and images or videos from
 * the shared Bimp.tempSelectBitmap list), choose who can see it (public, friends, or chosen
 * friends), and attach a location that starts as the car position and can be replaced from the map
 * picker. Picked points arrive through the EventBus subscriber, which rebuilds the address string
 * and, when the send button started the pick, triggers send through mHandler. send stores the
 * moment with MomentOperDb before any network work, then reloads it and hands it to
 * SocketServiceImp, or leaves it stored when sending is not allowed. The type, isSelectAddress,
 * isShowOnMap and addressFlag fields together decide the moment type, map visibility and whether
 * pressing send opens the map picker first.
 */
package com.synoria.map;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Matrix;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ImageSpan;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.common.CommonApplication;
import com.common.jnibean.MPoint;
import com.synoria.CTopWnd;
import com.synoria.chat.activitys.CreateGroupActivity;
import com.synoria.chat.bean.SelectPosBean;
import com.synoria.chat.bean.SendExperienceSuccessEvent;
import com.synoria.chat.logic.ExperienceLogic;
import com.synoria.chat.tablebean.ContactBean;
import com.synoria.chat.views.DisableTouchScrollView;
import com.synoria.chat.views.expression.NewExpressionUtil;
import com.synoria.chat.views.expression.MomentExpressionView;
import com.synoria.db.MomentOperDb;
import com.synoria.map.adapters.ImgGridViewAdapter;
import com.synoria.map.bean.ImageItem;
import com.synoria.map.bean.InfoBarItem;
import com.synoria.map.bean.SendMomentBean;
import com.synoria.map.image.LocalImageListActivity;
import com.synoria.map.logics.ThemeChangeLogic;
import com.synoria.utils.Bimp;
import com.synoria.utils.Debuglog;
import com.synoria.utils.SynoriaApplication;
import com.synoria.utils.SendPhotoUtils;
import com.synoria.utils.SettingUtil;
import com.synoria.utils.SocketServiceImp;
import com.synoria.utils.Tools;
import com.synoria.views.KeyboardLayout;
import com.login.R;
import com.dorlanor.OnlineMapLogic;

import de.greenrobot.event.EventBus;
import de.greenrobot.event.Subscribe;

import java.io.Serializable;
import java.util.List;
import java.util.Map;

/**
 * Editing screen for one moment; onCreate must run initView before initData because initData
 * configures the grid and adapter found by initView.
 */
public class NewsEditActivity extends BaseActivity implements View.OnClickListener {
	
	private GridView mGridView;
	private ImgGridViewAdapter mAdapter;
	private TextView addressTv;
	private TextView selectUserTv;
	private TextView selectUserCountTv;
	private TextView titleTv;
	private TextView specificTipTv;
	private ImageView showMapImg;
	private View showMapLayout;
	private View userLayout;
	
	private ImageView deleteAddressImg;
	private Context mContext;
	
	
	
	
	private String addresNeed;
	private ImageView selectImg;
	private ImageView unSelectedImg;
	private CheckBox publicBox;
	private CheckBox friendBox;
	private CheckBox specificBox;
	private DisableTouchScrollView disableTouchScrollView;
	
	private String sendAddress;
	
	/**
	 * Map visibility toggle; starts on and is flipped only by the layout_switch row, but it
	 * affects the moment only while type is PUBLIC and an address is selected.
	 */
	private boolean isShowOnMap = true;
	/**
	 * True while a location is attached; cleared by the delete icon and set again when a
	 * SelectPosBean event arrives. Starts true because initData fills a default car-position
	 * location.
	 */
	private boolean isSelectAddress = true;
	
	private MPoint mPoint;
	
	/**
	 * Set once the first send starts and not cleared in this class, so later send calls (a second
	 * tap or a second event) do nothing.
	 */
	private boolean isSending;
	
	/**
	 * Friends returned by the picker; read by send only when type is ZHIDING, which
	 * onActivityResult sets only for a non-empty list.
	 */
	private List<ContactBean> selectList;
	private EditText mEditText;

	private String photoString;
	private String videoThum;
	private String displayAddress;
	
	private SelectPosBean selectPosBean;
	/**
	 * Y of the last ACTION_DOWN on any view using listTouchListener; only written here.
	 */
	private float downY;
	/**
	 * Values for type; send maps PUBLIC to moment type 2 and the other two to 8.
	 */
	private static final int PUBLIC=0;
	private static final int HAOYOU=1;
	private static final int ZHIDING=2;
	
	
	private MomentExpressionView momentExpressionView;
	private ImageView img_exp_input;
	private KeyboardLayout keyboardLayout;
	private RelativeLayout rl_exp_control;
	/**
	 * Visibility choice, one of PUBLIC, HAOYOU or ZHIDING; defaults to 0, so a new moment is
	 * public, matching the checked public box.
	 */
	private int type;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Registered here and unregistered in onDestroy so the SelectPosBean events from the map
		// picker reach this instance.
		EventBus.getDefault().register(this);
		setContentView(com.synoria.worldlist.R.layout.activity_new_edit);
		Tools.setStatusBarStyle(this, 0, true);
		mContext = this;
		initView();
		initData();
	}

	
	private void initView(){
		titleTv = (TextView) findViewById(R.id.top_bar_title);
		titleTv.setText(R.string.sMoments);
		mGridView = (GridView) findViewById(com.synoria.worldlist.R.id.img_grid_view);
		mEditText=(EditText) findViewById(com.synoria.worldlist.R.id.text_edit);
		TextView sendTv = (TextView) findViewById(R.id.send_btn);
		sendTv.setVisibility(View.VISIBLE);
		sendTv.setOnClickListener(this);
		publicBox=(CheckBox) findViewById(com.synoria.worldlist.R.id.checkbox_public);
		publicBox.setChecked(true);
		friendBox=(CheckBox) findViewById(com.synoria.worldlist.R.id.checkbox_friends);
		specificBox=(CheckBox) findViewById(com.synoria.worldlist.R.id.checkbox_specific_friends);
		addressTv = (TextView) findViewById(com.synoria.worldlist.R.id.textview_address);
		deleteAddressImg = (ImageView) findViewById(com.synoria.worldlist.R.id.imageview_delete);
		deleteAddressImg.setOnClickListener(this);
		
		View sharePublicLayout= findViewById(com.synoria.worldlist.R.id.layout_share_public);
		sharePublicLayout.setOnClickListener(this);
		sharePublicLayout.setOnTouchListener(listTouchListener);
		View shareFriendLayout = findViewById(com.synoria.worldlist.R.id.layout_share_friends);
		shareFriendLayout.setOnClickListener(this);
		shareFriendLayout.setOnTouchListener(listTouchListener);
		View shareSpecificLayout = findViewById(com.synoria.worldlist.R.id.layout_share_specific_friends);
		shareSpecificLayout.setOnTouchListener(listTouchListener);
		shareSpecificLayout.setOnClickListener(this);
		
		selectImg = (ImageView) findViewById(com.synoria.worldlist.R.id.location_img_selected);
		unSelectedImg = (ImageView) findViewById(com.synoria.worldlist.R.id.location_img);
		findViewById(com.synoria.worldlist.R.id.layout_address).setOnClickListener(this);
		
		showMapImg = (ImageView) findViewById(com.synoria.worldlist.R.id.imageview_switch);
		showMapLayout = findViewById(com.synoria.worldlist.R.id.layout_switch);
		showMapLayout.setOnClickListener(this);
		
		userLayout = findViewById(com.synoria.worldlist.R.id.layout_select_user);
		specificTipTv = (TextView) findViewById(com.synoria.worldlist.R.id.textview_tip2);
		selectUserTv = (TextView) findViewById(com.synoria.worldlist.R.id.textview_select_user);
		selectUserCountTv = (TextView) findViewById(com.synoria.worldlist.R.id.textview_select_user_count);
		
		findViewById(R.id.btnBack).setOnClickListener(this);
		findViewById(com.synoria.worldlist.R.id.scrollview).setOnTouchListener(listTouchListener);
		momentExpressionView = (MomentExpressionView) findViewById(com.synoria.worldlist.R.id.normal_exp);
		rl_exp_control = (RelativeLayout) findViewById(com.synoria.worldlist.R.id.rl_exp_control);
		mGridView.setOnTouchListener(listTouchListener);
		mEditText.setOnTouchListener(listTouchListener);
		keyboardLayout = (KeyboardLayout) findViewById(com.synoria.worldlist.R.id.resize_layout);
		keyboardLayout.setKeyboardListener(keyboardLayoutListener);
		disableTouchScrollView = (DisableTouchScrollView) findViewById(com.synoria.worldlist.R.id.disableTouchScrollView);
		img_exp_input = (ImageView) findViewById(com.synoria.worldlist.R.id.img_exp_input);
		// The button swaps between the expression panel and the soft keyboard, and its icon shows
		// the input that a tap will switch to.
		img_exp_input.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if(momentExpressionView.isShown()) {
					img_exp_input.setImageResource(com.synoria.worldlist.R.drawable.icon_chat_classical_expression);
					momentExpressionView.setVisibility(View.GONE);
					Tools.showSoftInput(mContext, mEditText);
				} else {
					img_exp_input.setImageResource(com.synoria.worldlist.R.drawable.icon_chat_keyboard);
					momentExpressionView.setVisibility(View.VISIBLE);
					Tools.hideKeyBoard(mEditText, mContext);
				}
			}
		});
		momentExpressionView.setExpressionItemClickListener(new MomentExpressionView.ExpressionItemClickListener() {
			@Override
			public void expressionItemClick(final int id, final String exp) {
				// Id 0 with the text "delete" marks the backspace cell; anything else is an
				// expression image resource.
				if(id == 0 && exp.equals("delete")) {
					int selection = mEditText.getSelectionStart();
					// At cursor 0 there is nothing before the cursor, so nothing is deleted.
					if (selection>0) {
						String text = mEditText.getText().toString();
						if(!TextUtils.isEmpty(text)) {
							String tempStr = text.substring(0, selection);
							int i = tempStr.length()-1;
							char temp = tempStr.charAt(i);
							// When the char before the cursor is not accepted by isEmojiCharacter,
							// two chars are removed (cursor 5 deletes indices 3 and 4); otherwise
							// just the one char before the cursor (index 4).
							if(!NewExpressionUtil.isEmojiCharacter(temp)) {
								mEditText.getEditableText().delete(i-1, selection);
							} else {

								mEditText.getEditableText().delete(tempStr.length()-1, selection);
							}
						}
					}
				} else {
					// The resource is decoded and scaled off the UI thread; the finished span goes
					// back through editHandler because the EditText must be changed on the main
					// thread.
					new Thread(new Runnable() {
						@Override
						public void run() {
							Bitmap bitmap = BitmapFactory.decodeResource(getResources(),id);


							Matrix matrix = new Matrix();
							// Shrinks the expression to 58 percent each way, so a 100x100 image
							// becomes 58x58.
							matrix.postScale(0.58f, 0.58f);
							bitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
							ImageSpan imageSpan = new ImageSpan(NewsEditActivity.this, bitmap);
							SpannableString spannableString = new SpannableString(exp);
							// The image covers the whole expression text, so the EditText shows
							// the picture while getText still yields the expression string.
							spannableString.setSpan(imageSpan, 0, exp.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
							//append the text into the EditText.
							editHandler.sendMessage(editHandler.obtainMessage(HANDLER_EDIT, spannableString));
						}
					}).start();

				}
			}
		});
		momentExpressionView.setEmojiItemClickListener(new MomentExpressionView.EmojiItemClickListener() {
			@Override
			public void emojiItemClick(String exp) {
				if(exp.equals("delete")) {
					int selection = mEditText.getSelectionStart();
					if (selection>0) {
						String text = mEditText.getText().toString();
						if(!TextUtils.isEmpty(text)) {
							String tempStr = text.substring(0, selection);
							int i = tempStr.length()-1;
							char temp = tempStr.charAt(i);
							if(!NewExpressionUtil.isEmojiCharacter(temp)) {
								mEditText.getEditableText().delete(i-1, selection);
							} else {
								mEditText.getEditableText().delete(tempStr.length()-1, selection);
							}
						}
					}
				} else {
					// Emoji are plain characters, so they are inserted at the cursor directly
					// without a span or a thread.
					mEditText.getText().insert(mEditText.getSelectionStart(), exp);
				}
			}
		});
	}

	/**
	 * Keeps the expression control bar above the soft keyboard by using the keyboard height as its
	 * bottom margin.
	 */
	KeyboardLayout.KeyboardLayoutListener keyboardLayoutListener = new KeyboardLayout.KeyboardLayoutListener() {
		@Override
		public void onKeyboardStateChanged(boolean isActive, int keyboardHeight) {
			Debuglog.i("onKeyboardStateChanged","isActive:"+isActive+" keyboardHeight:="+keyboardHeight);
			// A shown keyboard hides the expression panel and shows the touch-blocking scroll view
			// so both never take the bottom area together.
			if (isActive) {
				disableTouchScrollView.setVisibility(View.VISIBLE);
				momentExpressionView.setVisibility(View.GONE);
				LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) rl_exp_control.getLayoutParams();
				layoutParams.bottomMargin = keyboardHeight;
				rl_exp_control.setLayoutParams(layoutParams);
			} else {
				LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) rl_exp_control.getLayoutParams();
				layoutParams.bottomMargin = keyboardHeight;
				rl_exp_control.setLayoutParams(layoutParams);
				// The blocking view stays while the expression panel is open, since the panel took
				// the keyboard's place.
				if(!momentExpressionView.isShown()) {
					disableTouchScrollView.setVisibility(View.GONE);
				}
			}
		}
	};
	
	private final int HANDLER_EDIT = 101;
	/**
	 * Receives spans built on the worker thread in the expression listener and inserts them at the
	 * current cursor on the main thread.
	 */
	private Handler editHandler = new Handler(){
		 @Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			 case HANDLER_EDIT:
				 mEditText.getText().insert(mEditText.getSelectionStart(), (SpannableString) msg.obj);
				 break;

			default:
				break;
			}
		}
	 };
	
	 
	/**
	 * Builds the picked-friends label, for example nicknames Ann and Bo give "(2) Ann, Bo". A null
	 * or empty list changes nothing, so the previous label and tip stay as they were.
	 */
	private void fillSelectUser(){
		if (selectList!=null&&selectList.size()>0) {
			StringBuffer buffer = new StringBuffer();
			for (int i = 0; i < selectList.size(); i++) {
				buffer.append(selectList.get(i).getNickName());
				if (i!=selectList.size()-1) {
					buffer.append(", ");
				}
			}
			selectUserTv.setText("("+selectList.size()+") "+buffer.toString());
			userLayout.setVisibility(View.VISIBLE);
			specificTipTv.setVisibility(View.GONE);
		}
	}
	
	private void initData(){
		// The car position and both address forms are read on zorroHandler and the display address
		// is handed to mHandler as GET_ADDRESS for the UI update; sendAddress is filled here as
		// the default to send.
		CommonApplication.zorroHandler.post(new Runnable() {
			@Override
			public void run() {
				mPoint=CTopWnd.GetCarPosition();
				String displayAdd = CTopWnd.GetAddressByPosition(mPoint.x,mPoint.y);
				sendAddress=CTopWnd.GetAddressDBstr(0, mPoint.x, mPoint.y);
				mHandler.sendMessage(mHandler.obtainMessage(GET_ADDRESS, displayAdd));
			}
		});
		// Seven thumbnails per row in landscape, four in portrait; onConfigurationChanged repeats
		// the same rule.
		if(Tools.isLandscape(this))
            mGridView.setNumColumns(7);
        else
            mGridView.setNumColumns(4);
	mAdapter = new ImgGridViewAdapter(this);
	mGridView.setAdapter(mAdapter);
	mGridView
			.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
					// At the limit every cell is a picture, so every tap previews; below it the
					// adapter adds a last add cell that opens the local image list.
					if(Bimp.tempSelectBitmap.size() == Bimp.CAN_ADD_MAX_COUNT){
						Intent intent = new Intent(NewsEditActivity.this,AlbumPreviewActivity.class);
						intent.putExtra("position", (position));
						intent.putExtra("isPreview", true);
						startActivity(intent);
					}else{
						if(position == mAdapter.getCount()-1){
							Intent intent = new Intent(NewsEditActivity.this, LocalImageListActivity.class);
							intent.putExtra("style", 9);
							startActivity(intent);
							overridePendingTransition(R.anim.activity_translate_in, R.anim.activity_translate_out);
						}else{
							Intent intent = new Intent(NewsEditActivity.this,
									AlbumPreviewActivity.class);
							intent.putExtra("position", (position));
							intent.putExtra("isPreview", true);
							startActivity(intent);
						}
					}
				}
			});
	}
	
	
	@Override
	protected void onResume() {
		super.onResume();
		// The shared Bimp.tempSelectBitmap list may be changed by the image list or preview
		// screens, so the grid is redrawn each time this screen returns.
		mAdapter.notifyDataSetChanged();
	}
	
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// SELECT_USER is the request code used when the chosen-friends picker is started. Only a
		// non-empty list switches to type ZHIDING and hides the map switch.
		if (requestCode==SELECT_USER&&resultCode==Activity.RESULT_OK&&data!=null) {
			selectList = (List<ContactBean>) data.getSerializableExtra("list");
			if (selectList!=null&&selectList.size()!=0) {
				type = ZHIDING;
				publicBox.setChecked(false);
				showMapLayout.setVisibility(View.GONE);
				friendBox.setChecked(false);
				specificBox.setChecked(true);
			}

			// Runs for every OK result, but fillSelectUser itself ignores an empty or null list.
			fillSelectUser();
		}
	}
	
	
	
	@Override
	public void onClick(View v) {
		int viewId = v.getId();
		if (viewId == R.id.send_btn) {
			// A public moment that will show on the map with an attached location needs at least
			// one picture.
			if (isShowOnMap&& type==0 && isSelectAddress && Bimp.tempSelectBitmap.size() == 0) {
				Tools.showToast(R.string.sAddPicture);
                return;
			}
			
			// Otherwise the moment needs either non-blank text or at least one picture.
			if(TextUtils.isEmpty(mEditText.getText().toString().trim()) && Bimp.tempSelectBitmap.size() == 0){
				Tools.showToast(getString(R.string.sAddContent));
				return;
			}
			Tools.sendRule(this, true,true,false, new SendPhotoUtils.RuleCallBack() {
				@Override
				public void callback(boolean bSend) {
					if (bSend) {
						// If the address row was never tapped but a location is still attached,
						// send first opens the map picker; the moment is sent later from
						// onEventMainThread once a point comes back, since addressFlag is still
						// false there.
						if(!addressFlag && isSelectAddress){ //选择自定义地址
							// Set to 5 while the map picker is open; onEventMainThread and
							// onDestroy set it back to 0.
							SynoriaApplication.currState=5;
							Intent intent=new Intent(NewsEditActivity.this,SelectFromMapActivity.class);
							InfoBarItem inforitem=null;
							// Passes the current location so the picker opens on it; without one
							// the picker gets only isCanSearch.
							if (isSelectAddress && selectPosBean != null) {
								inforitem=new InfoBarItem();
								inforitem.m_fx=selectPosBean.getX();
								inforitem.m_fy=selectPosBean.getY();
								inforitem.m_strSimpleName = selectPosBean.getName();
								inforitem.m_OrigPoitype=selectPosBean.getPoiType();
								inforitem.m_nPoiId=(int) selectPosBean.getPoiId();
								inforitem.m_strResultText=selectPosBean.getName();
								intent.putExtra("infoBarItem",inforitem);
							}
							intent.putExtra("isCanSearch", true);
							startActivity(intent);
						}else{
							send();
						}
						
					}
				}
			});

		} else if (viewId == com.synoria.worldlist.R.id.layout_share_public) {
			type = PUBLIC;
			// The map switch is offered only when a location is attached; the friends option hides
			// it.
			if (isSelectAddress) {
				showMapLayout.setVisibility(View.VISIBLE);
			}
			publicBox.setChecked(true);
			friendBox.setChecked(false);
			specificBox.setChecked(false);
		} else if (viewId == com.synoria.worldlist.R.id.layout_share_friends) {
			type = HAOYOU;
			publicBox.setChecked(false);
			showMapLayout.setVisibility(View.GONE);
			friendBox.setChecked(true);
			specificBox.setChecked(false);
		} else if (viewId == com.synoria.worldlist.R.id.layout_share_specific_friends) {
			Intent intent=new Intent(mContext, CreateGroupActivity.class);
			intent.putExtra("bOnlySelectContacts", true);
			intent.putExtra("bReturnContactList", true);
			// The current list goes with the request so the picker can show earlier choices; the
			// result comes back in onActivityResult under SELECT_USER.
			intent.putExtra("bSelectAll", true);
			if (selectList!=null) {
				intent.putExtra("list", (Serializable) selectList);
			}
			startActivityForResult(intent, SELECT_USER);
			
		} else if (viewId == com.synoria.worldlist.R.id.imageview_delete) {
			// Detaches the location: send then omits position and address, and the map-photo check
			// no longer applies.
			isSelectAddress = false;
			showMapLayout.setVisibility(View.GONE);
			unSelectedImg.setVisibility(View.VISIBLE);
			selectImg.setVisibility(View.GONE);
			// Reads the theme's plain address text color, black if not set; the TypedArray is
			// recycled once the color is read.
			TypedArray typeArrayed =ThemeChangeLogic.getViewTyped((Activity) mContext);  
			int addressTvColor=typeArrayed.getColor(com.synoria.worldlist.R.styleable.myView_address_text_color, Color.BLACK);
			addressTv.setTextColor(addressTvColor);
			addressTv.setText(R.string.sLocation);
			deleteAddressImg.setVisibility(View.GONE);
			typeArrayed.recycle();
			
		} else if (viewId == com.synoria.worldlist.R.id.layout_address) {
			// From now on picked points only update the location and never start a send, because
			// onEventMainThread checks this flag.
			addressFlag = true;
			SynoriaApplication.currState=5;
			Intent intent=new Intent(this,SelectFromMapActivity.class);
			InfoBarItem inforitem=null;
			if (isSelectAddress && selectPosBean != null) {
				inforitem=new InfoBarItem();
				inforitem.m_fx=selectPosBean.getX();
				inforitem.m_fy=selectPosBean.getY();
				inforitem.m_strSimpleName=selectPosBean.getName();
				inforitem.m_OrigPoitype=selectPosBean.getPoiType();
				inforitem.m_nPoiId=selectPosBean.getPoiId();
				inforitem.m_strResultText=selectPosBean.getName();
				intent.putExtra("infoBarItem",inforitem);
			}
			intent.putExtra("isCanSearch", true);
			startActivity(intent);
			
		} else if (viewId == com.synoria.worldlist.R.id.layout_switch) {
			
			isShowOnMap = !isShowOnMap;
			if (isShowOnMap) {
				showMapImg.setImageResource(R.drawable.assist_setting_switcher_on);
			}else {
				showMapImg.setImageResource(R.drawable.assist_setting_switcher_off);
			}
		} else if (viewId == R.id.btnBack) {
			exitActivity(true);
		}
	}
	
	@Override
	public void onConfigurationChanged(final Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		if(Tools.isLandscape(this))
			mGridView.setNumColumns(7);
		else
			mGridView.setNumColumns(4);
		momentExpressionView.onConfigurationChangedView(newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE);
	}

	@SuppressWarnings("unused")
	@Subscribe
	public void onEventMainThread(final SelectPosBean selectPosBean){
		if (selectPosBean!=null) {
			isSelectAddress = true;
			if (type==0) {
				showMapLayout.setVisibility(View.VISIBLE);
			}
			
			this.selectPosBean = selectPosBean;
			addressTv.setText(selectPosBean.getName());
			deleteAddressImg.setVisibility(View.VISIBLE);
			TypedArray typeArrayed =ThemeChangeLogic.getViewTyped((Activity) mContext);  
			int addressTvColor=typeArrayed.getColor(com.synoria.worldlist.R.styleable.myView_highlight_color, Color.BLUE);
			addressTv.setTextColor(addressTvColor);
			typeArrayed.recycle();
			
			selectImg.setVisibility(View.VISIBLE);
			unSelectedImg.setVisibility(View.GONE);

			//请求网络地址
			CommonApplication.zorroHandler.post(new Runnable() {

				@Override
				public void run() {
					if(selectPosBean!=null){		
						Tools.getAdminIdCache(selectPosBean.getX(),
								selectPosBean.getY(), false,  new OnlineMapLogic.OnlineMapCallback(){
									@Override
									public void onSuccess(Object response,
											boolean isCache) {
										Map<String, String> hashMap=(Map<String, String>) response;
										 addresNeed = hashMap.get("allInfo");
									}

									@Override
									public void onFailure(Exception ex,
											String errorMsg) {
									}
								});
						
						sendAddress=CTopWnd.GetAddressDBstr((int)selectPosBean.getPoiId(), selectPosBean.getX(), selectPosBean.getY());
						Log.i("sendMom","sendAddress before"+sendAddress);
						// The C[...] suffix is added only when addresNeed already holds a value at
						// this moment and the DB string does not carry one; for example "X" with
						// addresNeed "Y" becomes "XC[Y]".
						if (!TextUtils.isEmpty(sendAddress)&&!TextUtils.isEmpty(addresNeed)&&!sendAddress.contains("C[")) {
							sendAddress+="C["+addresNeed+"]";
						}
						Log.i("sendMom","sendAddress after"+sendAddress);
						// Only the send path, where the address row was never tapped, sends
						// automatically after a pick.
						if (!addressFlag) {
							mHandler.sendEmptyMessage(GET_ADD_SUCCESS);
						}
					}
				}
			});
		}
		
		// Runs even for a null event, so the map-picker state is always reset.
		SynoriaApplication.currState=0;

	}
	
	/**
	 * SELECT_USER and GET_ADDRESS share the value 1 without conflict: one is a request code, the
	 * other a message code for mHandler.
	 */
	private final int SELECT_USER=1;
	private final int GET_ADDRESS = 1;
	private final int GET_ADD_SUCCESS=2;
	@SuppressLint("HandlerLeak")
	Handler mHandler = new Handler() {
		@Override
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			
			case GET_ADDRESS:			
				// Builds a default location from the car position when the user has not picked
				// one; the name is set on any existing selectPosBean too.
				if(msg.obj != null){
					String address = msg.obj.toString();	
					displayAddress = address;
					if(selectPosBean==null)
						selectPosBean=new SelectPosBean();
					selectPosBean.setName(address);
					
					if (mPoint!=null) {
					selectPosBean.setY(mPoint.y);
					selectPosBean.setX(mPoint.x);
					selectPosBean.setPoiType(802);
					}
					addressTv.setText(mContext.getString(R.string.sCurrentGPS)+": "+address);
				}
				break;
			case GET_ADD_SUCCESS:
		         // Sent by onEventMainThread after a map pick started from the send button.
		         send();
				break;
				
			default:
				break;
			}
		}
	};

	/**
	 * False until the address row is tapped; it decides whether send opens the picker and whether
	 * a pick sends right away.
	 */
	private boolean addressFlag;

	@Override
	protected void onDestroy() {
		super.onDestroy();
		EventBus.getDefault().unregister(this);
		SynoriaApplication.currState=0;
		// The picked images live in a static shared list, so it is emptied here so that a new
		// editor starts with no images.
		Bimp.tempSelectBitmap.clear();
	}
	
	private View.OnTouchListener listTouchListener = new View.OnTouchListener() {
		
		
		@Override
		public boolean onTouch(View v, MotionEvent event) {
			switch (event.getAction()) {
			 case MotionEvent.ACTION_DOWN:
				 downY=event.getY();
				 break;

			default:
				break;
			}
			// Returning false only records the touch; the view still gets its normal click, scroll
			// and text handling.
			return false;
		}
	};
	
	
	public void send(){
		boolean bWifiOk = Utils.isWifiOk();
		if (!isSending) {
			Tools.addSendMom("send","send"); 
			isSending = true;
			creatPhotoString();
			SendMomentBean bean=new SendMomentBean();         
			bean.setVideoThumString(videoThum);
			// Position and address go into the moment only while a location is attached.
			if (isSelectAddress && selectPosBean != null) {
				bean.setPosX(selectPosBean.getX());
				bean.setPosY(selectPosBean.getY());
				bean.setAddress(sendAddress);
			}
			bean.setStrTime(System.currentTimeMillis()+"");
			bean.setsPhotosString(photoString);
			if (type == 0) {
				bean.setMomentType(2);
				// A public moment is marked for the map only when a location is attached and the
				// map switch is on.
				if (isSelectAddress&&isShowOnMap&&selectPosBean!=null) {
					bean.setOnMap(true);
				}
			} else
				bean.setMomentType(8);
				
			bean.setUserId(SettingUtil.getInstance().getUserId());
			if (!TextUtils.isEmpty(mEditText.getText())) {
				bean.setContent(mEditText.getText().toString().trim());
			}
		 
			//权限设为指定朋友可见
			if (type == 2) {
				String userIds="";
				for (int i = 0; i < selectList.size(); i++) {
					userIds+=selectList.get(i).getUserId();
					if (i!=selectList.size()-1) {
						userIds+=",";
					}
				}
				userIds+=","+SettingUtil.getInstance().getUserId();
				bean.setFriendsList(userIds);
			}
			// The moment is stored before any network check, so a moment that is not sent now
			// still remains in the database.
			MomentOperDb.getInstance().saveMoment(bean);


			if (Utils.isNetworkConnected()) {
				if(bWifiOk) {
					// Reloads the stored moment with getLastMoment and sends that object rather
					// than the local bean.
					bean = MomentOperDb.getInstance().getLastMoment(bean);
					if (bean != null) {
						Tools.showToast(R.string.sStartSendMoment);
						SocketServiceImp.sendMonmentMoreTimes(bean, new SocketServiceImp.SendServiceCallBack() {
							@Override
							public void callback(String jsonStr) {
								if (jsonStr != null) {
									SendExperienceSuccessEvent sendExperienceSuccessEvent = new SendExperienceSuccessEvent();
									sendExperienceSuccessEvent.setReceiveSuccess(true);
									ExperienceLogic.getInstance().notificationChange(sendExperienceSuccessEvent);
									Tools.showToast(R.string.sSendSuccess);
								}
							}
						});
					} else {
						Tools.addSendMom("send","bean null");
					}

					exitActivity(false);
				} else if (SettingUtil.getInstance().getSnapshotTrafficshotShowState()) {
					Tools.addSendMom("send","SnapshotTrafficshotShowState");
					Tools.showToast(R.string.sStartSendMoment);
					bean = MomentOperDb.getInstance().getLastMoment(bean);
					if(bean != null){
						SocketServiceImp.sendMonmentMoreTimes(bean, new SocketServiceImp.SendServiceCallBack() {
							@Override
							public void callback(String jsonStr) {
								if (jsonStr != null) {
									SendExperienceSuccessEvent sendExperienceSuccessEvent = new SendExperienceSuccessEvent();
									sendExperienceSuccessEvent.setReceiveSuccess(true);
									ExperienceLogic.getInstance().notificationChange(sendExperienceSuccessEvent);
									Tools.showToast(R.string.sSendSuccess);
								}
							}
						});
					}else{
						Tools.addSendMom("send","bean null");
					}

					exitActivity(false);
				}else{
					Tools.addSendMom("send"," **************");
					setResult(27);
					Tools.showToast(R.string.sSendAgain);
					exitActivity(false);
				}
			}else{
				Tools.addSendMom("send"," no net");
				setResult(27);
				Tools.showToast(R.string.sSendAgain);
				// With no network this closes at once with result 27, not through exitActivity and
				// its delay.
				finish();
			}
		}
	}

	
	/**
	 * Closes the editor; isClear true is the back-key or back-button path, false is after send.
	 * Only isClear true with text or pictures asks first, and on OK the picked files are deleted
	 * through Bimp.delSelectFile before finishing, so a sent moment keeps its files.
	 */
	public void exitActivity(final boolean isClear){
		Tools.hideKeyBoard(mEditText, mContext);
		String trim = mEditText.getText().toString().trim();
		if(isClear && (!TextUtils.isEmpty(trim) || Bimp.tempSelectBitmap.size() > 0)){
			AlertDialog alertDialog = new AlertDialog.Builder(mContext).setMessage(mContext.getString(R.string.sExitNoSaveTip))
					.setPositiveButton(mContext.getString(R.string.sOK), new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialogInterface, int i) {
							dialogInterface.dismiss();
							// The finish runs 300 ms after the dialog is dismissed instead of
							// right away.
							mHandler.postDelayed(new Runnable() {
								@Override
								public void run() {
									if(isClear)
										Bimp.delSelectFile(Bimp.tempSelectBitmap);
									finish();
								}
							},300);
						}
					}).setNegativeButton(mContext.getString(R.string.sCancel), new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialogInterface, int i) {
					dialogInterface.dismiss();
				}
			}).create();
			alertDialog.show();
		} else{
			mHandler.postDelayed(new Runnable() {
				@Override
				public void run() {
					finish();
				}
			},300);
		}
	}

	
	
	/**
	 * Builds the comma-joined lists send uses: every item's zip path into photoString and each
	 * video's thumbnail path also into videoThum. For a photo "a" and a video "b" with thumbnail
	 * "t" this gives "a,b" and "t".
	 */
	private void creatPhotoString() {
		photoString="";
		videoThum="";
		if (Bimp.tempSelectBitmap.size() == 0) {
			// With no items both are null, so the moment carries no media fields.
			photoString=null;
			videoThum=null;
		}else {
			for (int i = 0; i < Bimp.tempSelectBitmap.size(); i++) {
				final ImageItem imageItem=Bimp.tempSelectBitmap.get(i);
				if (!imageItem.isVideo()) {
					photoString+=imageItem.getZipPath()+",";
				}else {
					photoString+=imageItem.getZipPath()+",";
					videoThum+=imageItem.getVideoThumbPath()+",";
				}
			}
			// Removes the trailing comma; videoThum stays an empty string, not null, when only
			// photos are picked.
			photoString=photoString.substring(0, photoString.length()-1);
			if (!TextUtils.isEmpty(videoThum)){
				videoThum= videoThum.substring(0, videoThum.length()-1);}
		}
	}
	

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back goes through exitActivity(true) so unsaved content is confirmed; returning true
		// stops the default finish.
		if (keyCode==KeyEvent.KEYCODE_BACK) {
			exitActivity(true);
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	
	
}
