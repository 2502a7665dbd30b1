/*
 * Signs a user in with region, mobile number and password, or hands off to WeChat, SMS-code,
 * registration and password-recovery screens. onCreate registers a receiver for three broadcast
 * actions, then builds the form and fills region and number from the stored default mobile. The
 * login button or the keyboard's done/Enter key runs doLogin, which checks the input and passes a
 * hashed password to UserLogic.login. UserLogic reports back through a listener, whose results
 * become messages on a Handler that re-enables the button, dismisses the dialog and, on success,
 * broadcasts "user_id_change" and closes the screen. The receiver also closes the screen when a
 * WeChat or mobile login reports success, or when the user id changes.
 */
package com.synoria.buz.login.activitys;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.InputType;
import android.text.TextUtils;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.NumberKeyListener;
import android.text.method.PasswordTransformationMethod;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.common.utils.tools.ToastUtils;
import com.common.utils.tools.WxTools;
import com.synoria.bean.FollowerBean;
import com.synoria.buz.login.logics.UserLogic;
import com.synoria.chat.utils.XmppTools;
import com.synoria.db.FollowerOperDb;
import com.synoria.map.BaseActivity;
import com.synoria.map.logics.BoobuzLogic;
import com.synoria.map.logics.DialogShowLogic;
import com.synoria.services.PushService;
import com.synoria.taxi.logic.IDDCodeUtils;
import com.synoria.utils.CartUtils;
import com.synoria.utils.SynoriaApplication;
import com.synoria.utils.OnlineRecordLogic;
import com.synoria.utils.SHA1Util;
import com.synoria.utils.SettingUtil;
import com.synoria.utils.Tools;
import com.synoria.worldlist.R;

import java.util.List;
import java.util.Locale;

public class UserLoginActivity extends BaseActivity implements View.OnClickListener{
	
	/**
	 * Registered in onCreate and unregistered in onDestroy; both calls must use this same
	 * instance.
	 */
	private LoginReceiver loginReceiver;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_user_login);
		SetTitleText(com.login.R.string.slogin);
		loginReceiver=new LoginReceiver();
		IntentFilter intentFilter=new IntentFilter();
		intentFilter.addAction("action_wechat_login");
		intentFilter.addAction("action_mobile_login");
		intentFilter.addAction("user_id_change");
		// From API 33 the exported flag must be given; RECEIVER_NOT_EXPORTED limits delivery to
		// broadcasts sent by this app.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
			registerReceiver(loginReceiver,intentFilter,Context.RECEIVER_NOT_EXPORTED);
		} else {
			registerReceiver(loginReceiver,intentFilter);
		}
		initView();
	}

	/**
	 * A stored user id of zero or below counts as logged out: this screen is started with the
	 * optional extras and false is returned, so callers should stop their action; otherwise true
	 * is returned and nothing opens.
	 */
	public static boolean isLoginSuccess(Context context,Bundle bundle){
		boolean bloginSuccess=false;
		long userId=SettingUtil.getInstance().getUserId();
		if(userId<=0){
			Intent intent=new Intent(context,UserLoginActivity.class);
			if(bundle!=null)
				intent.putExtras(bundle);
			context.startActivity(intent);
		}else
			bloginSuccess=true;
		return bloginSuccess;
	}

	private LinearLayout view_login;
	private Button forget_password;
	private EditText mobileEt;
	private EditText passwordEt;
	private Button login;
	private ImageView wx_login;
	private Button register;
	private LinearLayout ll_countryCode;
	private TextView txt_countryCode;
	private ImageView icon_show_password;
	private ImageView phoneLogin;
	private void initView() {
		view_login = (LinearLayout) findViewById(R.id.view_login);
		initLoginView();
		setPhoneNumber();
	}
	
	private void initLoginView() {
		view_login.setVisibility(View.VISIBLE);
		register = (Button) view_login.findViewById(R.id.register);
		forget_password = (Button) view_login.findViewById(R.id.forget_password);
		icon_show_password = (ImageView) view_login.findViewById(R.id.icon_show_password);
		ll_countryCode = (LinearLayout) view_login.findViewById(R.id.ll_region);
		txt_countryCode = (TextView) view_login.findViewById(R.id.txt_region);
		mobileEt = (EditText) view_login.findViewById(R.id.et_username);
		mobileEt.setOnEditorActionListener(sloginListener);
		passwordEt = (EditText) view_login.findViewById(R.id.et_password);
		// Keeps the password field in the default font while its text is masked.
		passwordEt.setTypeface(Typeface.DEFAULT); 
		// Starts masked, matching mbDisplayFlg's initial false.
		passwordEt.setTransformationMethod(new PasswordTransformationMethod()); 
		passwordEt.setOnEditorActionListener(sloginListener);
		login = (Button) view_login.findViewById(R.id.login);
		wx_login=(ImageView) view_login.findViewById(R.id.wechat_login);
		phoneLogin=(ImageView) view_login.findViewById(R.id.phone_login);
		register = (Button) view_login.findViewById(R.id.register);
		setLoginClickListener();
	}
	
	private void setLoginClickListener() {
		forget_password.setOnClickListener(this);
		icon_show_password.setOnClickListener(this);
		ll_countryCode.setOnClickListener(this);
		// The number field accepts only the digits 0-9, with a phone keypad; the dialling code
		// comes separately from the region label.
		mobileEt.setKeyListener(new NumberKeyListener() {
				@Override
				protected char[] getAcceptedChars() {
					char[] numberChars = new char[] {'1', '2', '3','4','5','6','7','8','9','0'}; 
					return numberChars; 
				}
				@Override
		        public int getInputType() {
		            return InputType.TYPE_CLASS_PHONE;
		        }});
		login.setOnClickListener(this);
		wx_login.setOnClickListener(this);
		register.setOnClickListener(this);
		phoneLogin.setOnClickListener(this);
	}
	private String nationalAbb;
	/**
	 * The stored default mobile must have at least three dash-separated parts: region
	 * abbreviation, dialling code, number. For "AB-+12-5550100" nationalAbb becomes "AB", the
	 * label shows the country name, two spaces and "+12", and the field gets "5550100".
	 */
	public void setPhoneNumber(){
		Locale locale=Tools.getAppLocale();
		// Used when nothing is stored, and again when the stored first part is empty.
		nationalAbb=locale.getCountry();
		String defaultMobile=SettingUtil.getInstance().getDefaultMobile();
		if(!TextUtils.isEmpty(defaultMobile)){
			defaultMobile.replace("+", "-");
			String []defaultMobileArr=defaultMobile.split("-");
			nationalAbb=defaultMobileArr[0];
			 if(TextUtils.isEmpty(nationalAbb)){
				 nationalAbb=locale.getCountry();
			 }
			String countryName=IDDCodeUtils.getDate(UserLoginActivity.this, nationalAbb);
			String countryCode=defaultMobileArr[1];
			String mobile=defaultMobileArr[2];
			// When no country name is found for the abbreviation, the label keeps its current
			// text.
			if(countryName!=null)
				txt_countryCode.setText(countryName + split + countryCode);
			mobileEt.setText(mobile);
		
		}
	}
	
	/**
	 * Ties the region picker started in onClick to its result in onActivityResult.
	 */
	private final int REGION = 301;
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		
		super.onActivityResult(requestCode, resultCode, data);
		if (resultCode != RESULT_CANCELED) {
			
			switch (requestCode) {
			case REGION:
				// Any non-cancelled REGION result replaces both the label and nationalAbb from the
				// picker's "info" and "nationalAbb" extras.
				txt_countryCode.setText(data.getStringExtra("info"));
				nationalAbb = data.getStringExtra("nationalAbb");
				break;
			}
		}
	}
	
	/**
	 * False while the password is masked; flipped after each tap on the eye icon.
	 */
	private boolean mbDisplayFlg;
	@Override
	public void onClick(View v) {
		int viewId=v.getId();
		if(viewId==R.id.wechat_login){
			boolean wxAppInstalled = WxTools.getInstance(UserLoginActivity.this,"YOUR_WECHAT_APP_ID").isWXAppInstalled();
			if(wxAppInstalled){
				
				WxTools.getInstance(UserLoginActivity.this,"YOUR_WECHAT_APP_ID").wxLogin();
			}else{
				ToastUtils.showToast(UserLoginActivity.this,com.login.R.string.sNoWechat);
			}
		}else if (viewId == R.id.ll_region) {
			Intent intent = new Intent(UserLoginActivity.this, IDDCodeActivity.class);
			startActivityForResult(intent, REGION);
		} else if (viewId == R.id.register) {
			Intent intent = new Intent(UserLoginActivity.this, RegisterActivity.class);
			startActivity(intent);
		} else if (viewId == R.id.forget_password) {
			Intent intent = new Intent(UserLoginActivity.this, FindPassActivity.class);
			startActivity(intent);
		} else if (viewId == R.id.ll_login) {
			Tools.hideKeyBoard(this);
		} else if (viewId == R.id.icon_show_password) {
			if (!mbDisplayFlg) {
				passwordEt.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
				icon_show_password.setImageResource(R.drawable.icon_show_password);
			} else {
				passwordEt.setTransformationMethod(PasswordTransformationMethod.getInstance());
				icon_show_password.setImageResource(R.drawable.icon_show_password_open);
			}
			// Puts the cursor back at the end of the text after the transformation changes.
			passwordEt.setSelection(passwordEt.getText().length());
			mbDisplayFlg = !mbDisplayFlg;
		} else if(viewId ==R.id.login){
			Tools.hideKeyBoard(this);
			doLogin();
		}else if(viewId==R.id.phone_login){
			Intent intent=new Intent(UserLoginActivity.this,SMSCodeActivity.class);
			intent.putExtra("title",getString(com.login.R.string.sExpressLogin));
			startActivity(intent);
		}
	}
	/**
	 * Message codes used by the login listener and read by the handler below.
	 */
	private final int HANDLER_LOGIN_SUCCESS = 101;
	private final int HANDLER_LOGIN_FAILURE = 102;
	/**
	 * Separator between country name and dialling code in the region label; doLogin cuts the label
	 * from the first "+", so the name and separator never reach the login call.
	 */
	private String split="  ";
	/**
	 * Built as a field during construction, so it runs on the main thread; listener results are
	 * posted here so the UI work happens there.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case HANDLER_LOGIN_SUCCESS:
				OnlineRecordLogic.getOnlineFavoriteRecord();
				clearPassWord();
				login.setClickable(true);
				DialogShowLogic.dimissDialog();
				Intent intent=new Intent("user_id_change");
				// The activity's own receiver also gets this broadcast, and its user_id_change
				// case calls finish.
				sendBroadcast(intent);
				UserLoginActivity.this.finish();
				break;
			case HANDLER_LOGIN_FAILURE:
				login.setClickable(true);
				// On failure the logout-settings routine runs for whatever user id is currently
				// stored.
				UserLogic.loginOutSetting(SynoriaApplication.getInstance(), SettingUtil.getInstance().getUserId());
				DialogShowLogic.dimissDialog();
				break;
			default:
				break;
			}
		}
	};
	
	/**
	 * Checks run in order: empty mobile, empty password, then length outside 6 to 16. A
	 * 5-character password gets the same toast as an empty one. Only input that passes every check
	 * reaches UserLogic.login.
	 */
	private void doLogin(){
		
		String countryCodeStr = txt_countryCode.getText().toString().trim();
		// Takes the dialling code from the first "+" to the end, e.g. "Name  +44" gives "+44", so
		// the label must contain a "+".
		String countryCode = countryCodeStr.substring(countryCodeStr.indexOf("+"));
		String mobileStr = mobileEt.getText().toString().trim();
		// Trimmed, so leading and trailing spaces never form part of the password.
		String passwordStr = passwordEt.getText().toString().trim();
		
		
		if (TextUtils.isEmpty(mobileStr)) {
			Toast.makeText(UserLoginActivity.this, com.login.R.string.sAlertInputMobile, Toast.LENGTH_SHORT).show();
		}else if (TextUtils.isEmpty(passwordStr)) {
			Toast.makeText(UserLoginActivity.this, com.login.R.string.sAlertInputCorrectPassword, Toast.LENGTH_SHORT).show();
		}else if (passwordStr.length() < 6 || passwordStr.length() > 16) {
			Toast.makeText(UserLoginActivity.this, com.login.R.string.sAlertInputCorrectPassword, Toast.LENGTH_SHORT).show();
		} else {
			// Stays unclickable until the handler's success or failure case enables it again,
			// which blocks a second submission while the request runs.
			login.setClickable(false);
			Tools.hideKeyBoard(this);
			// The password is passed through SHA1Util.Md5 before sending; the number, dialling
			// code and region abbreviation are passed as they are.
			UserLogic.login(SHA1Util.Md5(passwordStr), mobileStr, countryCode, nationalAbb, UserLoginActivity.this, new UserLoginListener());
		}
		
	}
	
	private class UserLoginListener implements UserLogic.LoginListener{

		@Override
		public void loginSuccess() {
			
			// Followers are fetched and saved to the local database whenever the callback gets a
			// non-null list.
			BoobuzLogic.getInstance().getMyFollowers(new BoobuzLogic.FollowCallBack() {
				
				@Override
				public void onCallback(Object obj) {
					
					if(obj!=null){
						List<FollowerBean> mList=(List<FollowerBean>)obj;
						FollowerOperDb.getInstance().saveOrUpdateAll(mList);
					}
				}
			});
			CartUtils.getCartList();
			// Stopped before it is started, so the push service starts again after this login.
			PushService.actionStop();
			PushService.actionStart();
		    XmppTools.startChatConnected();
       	 Tools.showToast(com.login.R.string.sAlertLoginSuccess);
       	 // The success path runs only after the chat connection is started and the toast is shown.
       	 Message msg = handler.obtainMessage(HANDLER_LOGIN_SUCCESS);
       	  handler.sendMessage(msg);
		}

		@Override
		public void loginFailure(String loginResult) {
			// Codes "02" and "05" get the wrong-credentials message and any other code the general
			// failure one; loginResult must not be null, since equals is called on it.
			if (loginResult.equals("02") || loginResult.equals("05")) {
				Tools.showToast(com.login.R.string.sAlertWrongLogin);
       	    }else{ 
       	    	Tools.showToast(com.login.R.string.sAlertLoginFail);
       	    }
			 Message msg = handler.obtainMessage(HANDLER_LOGIN_FAILURE);
       	    handler.sendMessage(msg);		
		}
	}
	
	/**
	 * Shared by both fields: the done action, or an Enter key event, runs doLogin and returns true
	 * to consume it. The event can be null for editor actions, hence the null check.
	 */
	private TextView.OnEditorActionListener sloginListener = new TextView.OnEditorActionListener() {  
	    @Override  
	    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {  
	        if (actionId == EditorInfo.IME_ACTION_DONE || (event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER)) {  
	        	doLogin();
	            return true;  
	        }  
	        return false;  
	    }  
	};  
	
	public void clearPassWord() {
		if (passwordEt!=null) {
			passwordEt.setText("");
		}
	}

	/**
	 * Also empties the stored default mobile, so the next setPhoneNumber fills in nothing.
	 */
	public void clearInput() {
		clearPassWord();
		if (mobileEt!=null) {
			mobileEt.setText("");
			SettingUtil.getInstance().setDefaultMobile("");
		}
		
	}
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Pairs with the registration in onCreate.
		unregisterReceiver(loginReceiver);
	}
	
	/**
	 * Reacts to results broadcast by the other login flows and to user id changes.
	 */
	public class LoginReceiver extends BroadcastReceiver{

		@Override
		public void onReceive(Context context, Intent intent) {
			String action=intent.getAction();
			// The filter from onCreate admits only these three actions.
			switch (action) {
			case "action_wechat_login":
				boolean login=intent.getBooleanExtra("login", false);
				// On WeChat success it starts chat, fetches favorites, broadcasts "user_id_change"
				// and closes the screen.
				if(login){
					XmppTools.startChatConnected();
					Message message=handler.obtainMessage(HANDLER_LOGIN_SUCCESS);
					OnlineRecordLogic.getOnlineFavoriteRecord();
					Intent sendIntent=new Intent("user_id_change");
					sendBroadcast(sendIntent);
					finish();
					
				}else{
					Message message=handler.obtainMessage(HANDLER_LOGIN_FAILURE);
					// A failed WeChat login only shows the general failure toast.
					ToastUtils.showToast(context, com.login.R.string.sAlertLoginFail);
				}
				break;
				 case "action_mobile_login":
					 boolean moLogin=intent.getBooleanExtra("login", false);
						// Mobile-login success follows the same steps as WeChat success.
						if(moLogin){
							XmppTools.startChatConnected();
							OnlineRecordLogic.getOnlineFavoriteRecord();
							Intent sendIntent=new Intent("user_id_change");
							sendBroadcast(sendIntent);
							finish();
							
						}else{
							Message message=handler.obtainMessage(HANDLER_LOGIN_FAILURE);
							ToastUtils.showToast(context, com.login.R.string.sAlertLoginFail);
						}
						break;
				 
				 // Any user id change closes the screen, including the one this screen broadcasts
				 // itself.
				 case "user_id_change":
					 finish();
					 break;
						
			}
		}
		
		
		
	}
	
}
