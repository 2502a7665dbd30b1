/*
 * Signs a user in by phone number, with either an SMS code or a password, and closes the screen
 * once the login is accepted. onCreate chooses the request language and registers a receiver; the
 * tab views flip the shared smsLogin flag, and FormTextWatcher plus checkLogin enable the submit
 * and send-code buttons from the field lengths and phoneSize. Submit goes to smsLogin or
 * accountLogin, which send the request through AccountHttpImp; the reply goes to loginSuccess or
 * to showResultCode. verifyPhone, smsLogin and accountLogin all refill the shared mobile and
 * countryCode fields, so sendCode depends on verifyPhone having run first.
 */
package com.synoria.buz.login.activitys;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.Editable;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.NumberKeyListener;
import android.text.method.PasswordTransformationMethod;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.common.utils.tools.WxTools;
import com.synoria.buz.login.logics.UserLogic;
import com.synoria.map.BaseActivity;
import com.synoria.map.ShowInfoActivity;
import com.synoria.map.logics.DialogShowLogic;
import com.synoria.map.logics.StaticRecordLogic;
import com.synoria.services.PushService;
import com.synoria.shopplatform.utils.ShoppingJumpUtils;
import com.synoria.utils.CountryId;
import com.synoria.utils.Debuglog;
import com.synoria.utils.SynoriaApplication;
import com.synoria.utils.PhoneUtils;
import com.synoria.utils.SHA1Util;
import com.synoria.utils.SettingUtil;
import com.synoria.utils.ToastUtils;
import com.synoria.utils.Tools;
import com.synoria.views.ClearEditText;
import com.synoria.worldlist.R;
import com.login.AccountHttpServices.AccountHttpImp;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.Locale;

/**
 * Handles every click itself through onClick, which switches on the view id.
 */
public class LoginActivity extends BaseActivity implements View.OnClickListener{

	private TextView tvSmsLogin, numberTip, forget, tvAccountLogin;
	private View smsLine, accountLine;
	private ClearEditText phone;
	private RelativeLayout rlSms, rlPsd;
	private EditText code, pwd;
	private ImageView banner, showPsd;
	Button submit;
	private Context context;
	private String TAG = LoginActivity.class.getSimpleName();
	private CountDownTimer countDownTimer;
	private Button sendCode;
	/**
	 * Request code for the country picker; onActivityResult matches on it.
	 */
	private  final  int REGION = 301;
	/**
	 * Language tag sent with the SMS code, the SMS login and the privacy page; language1 is used
	 * only for the agreement page.
	 */
	private String language = "zh";
	private LoginReceiver loginReceiver;
	private String mobile;
	private String countryCode;
	/**
	 * True while the SMS-code tab is active, false on the password tab; it decides which login
	 * runs and which field length enables submit.
	 */
	private boolean smsLogin = true;
	private String nationalAbb;
	/**
	 * The phone length must exceed this value before send-code or submit is enabled: 10 for CN, 7
	 * for any other country.
	 */
	private int phoneSize = 7;
	private FormTextWatcher phoneWatcher;
	/**
	 * 是否显示密码
	 */
	private boolean mbDisplayFlg;
	private String language1 = "cn";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setPageName("Login");
		setContentView(R.layout.activity_login);
		StaticRecordLogic.getInstance().addRecord(100000022);
		SetTitleText(com.login.R.string.slogin);
		context = this;
		initView();
		// Values other than 0, 1 and 2 leave the defaults "zh" and "cn" and do not change
		// long-click on the phone field.
		switch (SettingUtil.getInstance().getLanguage()) {
		case 0: {
			language1 = "cn";
			language = "zh";
			phone.setLongClickable(false);
			phoneSize = 10;
			break;
		}
		case 1:
			phone.setLongClickable(true);
			language = "en";
			language1 = "en";
			phoneSize = 7;
			break;
		case 2:
			phone.setLongClickable(true);
			language = "fr";
			language1 = "fr";
			phoneSize = 7;
		}
		// Runs after the switch, so the phoneSize finally in force comes from the app locale's
		// country through setNationalAbb.
		setPhoneNumber();
		// Registered here and unregistered in onDestroy; the two calls must stay paired.
		loginReceiver = new LoginReceiver();
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction("action.login.success");
		intentFilter.addAction("user_id_change");
		intentFilter.addAction("action.other.login");
		intentFilter.addAction("action.other.login.refuse");
		registerReceiver(loginReceiver, intentFilter);
	}

	/**
	 * Takes the country from the app locale, such as "CN", and applies it as if it had been
	 * picked.
	 */
	private void setPhoneNumber() {
		Locale locale = Tools.getAppLocale();
		nationalAbb = locale.getCountry();
		setNationalAbb(nationalAbb);
	}

	/**
	 * Sets the length threshold and the flag icon for a country abbreviation; when no icon is
	 * found, the banner keeps its previous image.
	 */
	private void setNationalAbb(String nationalAbb){
		if ("CN".equals(nationalAbb)){
			phoneSize = 10;
		}else {
			phoneSize = 7;
		}
		Drawable countryIcon = CountryId.getCountryIconDrawableByCode(LoginActivity.this, nationalAbb);
		if (null != countryIcon) {
			banner.setImageDrawable(countryIcon);
		}
	}

	private void initView() {
		LinearLayout llSmsLogin = findViewById(R.id.ll_sms_login);
		LinearLayout llAccLogin = findViewById(R.id.ll_account_login);
		LinearLayout llBanner = findViewById(R.id.ll_banner);
		tvSmsLogin = findViewById(R.id.sms_login);
		numberTip = findViewById(R.id.tv_number_tip);
		banner = findViewById(R.id.iv_banner);
		ImageView otherLogin = findViewById(R.id.iv_other_login);
		RelativeLayout rlOther = findViewById(R.id.rl_other);
		accountLine = findViewById(R.id.account_line);
		smsLine = findViewById(R.id.sms_line);
		tvAccountLogin = findViewById(R.id.account_login);
		declareLayout = findViewById(R.id.declare_layout);
		TextView agreement = findViewById(R.id.tv_agreement);
		TextView privacyTip = findViewById(R.id.tv_privacy_Tip);
		code = findViewById(R.id.code);
		sendCode = findViewById(R.id.send_code);
		submit = findViewById(R.id.submit);
		phone = findViewById(R.id.et_username);
		rlPsd = findViewById(R.id.rl_psd);
		pwd = findViewById(R.id.et_pwd);
		forget = findViewById(R.id.tv_forget_pwd);
		showPsd = findViewById(R.id.icon_show_password);
		rlSms = findViewById(R.id.rl_code);

		llSmsLogin.setOnClickListener(this);
		llAccLogin.setOnClickListener(this);
		llBanner.setOnClickListener(this);
		otherLogin.setOnClickListener(this);
		sendCode.setOnClickListener(this);
		submit.setOnClickListener(this);
		privacyTip.setOnClickListener(this);
		agreement.setOnClickListener(this);
		showPsd.setOnClickListener(this);
		forget.setOnClickListener(this);
		// The key listener accepts only digits, so any spaces in the phone field come from
		// FormTextWatcher calling setText, never from keys.
		phone.setKeyListener(new NumberKeyListener() {
			@Override
			protected char[] getAcceptedChars() {   //只可输入数字
				return new char[]{'1','2','3','4','5','6','7','8','9', '0'};

			}

			@Override
			public int getInputType() {
				return InputType.TYPE_CLASS_PHONE;
			}
		});
		// Done or Enter in either the code field or the password field submits through
		// sloginListener.
		code.setOnEditorActionListener(sloginListener);
		pwd.setTypeface(Typeface.DEFAULT);
		// The transformation is set after the typeface, so the masked field keeps the default
		// font.
		pwd.setTransformationMethod(new PasswordTransformationMethod());
		pwd.setOnEditorActionListener(sloginListener);
		code.addTextChangedListener(new FormTextWatcher(R.id.code));
		pwd.addTextChangedListener(new FormTextWatcher(R.id.et_pwd));
		// Kept in a field so onTextChanged can detach this watcher while it rewrites the phone
		// text.
		phoneWatcher = new FormTextWatcher(R.id.et_username);
		phone.addTextChangedListener(phoneWatcher);

		agreement.setText(getResources().getText(com.login.R.string.sClickmeans).toString()+getResources().getText(com.login.R.string.sUserAgreementTip).toString());
		// Posted so it runs after layout, when the widths are measured; for example, widths of 300
		// and 200 in a container 480 wide give 500 >= 480, so the two texts stack vertically.
		declareLayout.post(new Runnable() {
			@Override
			public void run() {
				int wid = declareLayout.getWidth();
				int w1 = agreement.getMeasuredWidth();
				int w2 = privacyTip.getMeasuredWidth();

				if (w1+w2 >= wid) {
					declareLayout.setOrientation(LinearLayout.VERTICAL);
				} else {
					declareLayout.setOrientation(LinearLayout.HORIZONTAL);
				}
			}
		});
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.ll_banner: {
				Intent intent = new Intent(this, IDDCodeActivity.class);
				startActivityForResult(intent, REGION);
				break;
			}
			case R.id.iv_other_login:
				otherLogin();
				break;
			// Records a different statistic for each mode before the login starts.
			case R.id.submit:
				if (smsLogin){
					StaticRecordLogic.getInstance().addRecord(100000027);
					smsLogin();
				}else {
					StaticRecordLogic.getInstance().addRecord(100000025);
					StaticRecordLogic.getInstance().addRecord(100000028);
					accountLogin();
				}
				break;
				//验证码登录
			case R.id.ll_sms_login:
				smsLogin = true;
				accountLine.setVisibility(View.INVISIBLE);
				smsLine.setVisibility(View.VISIBLE);
				tvAccountLogin.setTextColor(getResources().getColor(com.login.R.color.text_level1));
				tvSmsLogin.setTextColor(getResources().getColor(com.login.R.color.theme_main));
				rlSms.setVisibility(View.VISIBLE);
				rlPsd.setVisibility(View.GONE);
				forget.setVisibility(View.GONE);
				// Clears the other tab's input and then rechecks submit, because the required
				// field has changed.
				pwd.getText().clear();
				checkLogin();
				break;
				//账号登录
			case R.id.ll_account_login:
				smsLogin = false;
				accountLine.setVisibility(View.VISIBLE);
				smsLine.setVisibility(View.INVISIBLE);
				tvAccountLogin.setTextColor(getResources().getColor(com.login.R.color.theme_main));
				tvSmsLogin.setTextColor(getResources().getColor(com.login.R.color.text_level1));
				rlSms.setVisibility(View.GONE);
				rlPsd.setVisibility(View.VISIBLE);
				forget.setVisibility(View.VISIBLE);
				// Same as the SMS tab: clears the code that is now hidden, then recomputes whether
				// submit is enabled.
				code.getText().clear();
				checkLogin();
				break;
			case R.id.tv_privacy_Tip: {
				Intent intent = new Intent(this, ShowInfoActivity.class);
				intent.putExtra("title", getString(com.login.R.string.sWelcomePrivacyStatement));
				intent.putExtra("url", "http://www.app.example/mobile/privacy.html?language=" + language);
				startActivity(intent);
				break;
			}
			case R.id.tv_agreement: {
				PhoneUtils.openWebPage(context, "http://www.app.example/serviceitem.html?language=" +language1);
				break;
			}
			case R.id.send_code:
				// verifyPhone also fills mobile and countryCode, which sendCode reads next.
				if (verifyPhone()) {
					if (!Tools.isNetworkConnected()){
						ToastUtils.showToast(this, getString(com.login.R.string.sAlertNetError));
						return;
					}
					sendCode();
				}
				break;
			// mbDisplayFlg holds the state before the toggle; it is flipped only after the icon
			// and transformation change.
			case R.id.icon_show_password:{
				if (!mbDisplayFlg) {
					//如果选中，显示密码
					pwd.setTransformationMethod(HideReturnsTransformationMethod
							.getInstance());
					showPsd.setImageResource(com.login.R.drawable.my_icon_password_show);

				} else {
					//否则隐藏密码
					pwd.setTransformationMethod(PasswordTransformationMethod
							.getInstance());
					showPsd.setImageResource(com.login.R.drawable.my_icon_password_hidden);
				}
				// Changing the transformation resets the cursor, so it is moved back to the end of
				// the text.
				pwd.setSelection(pwd.getText().length());
				mbDisplayFlg = !mbDisplayFlg;
				break;
			}
			// Passes the current phone number, country abbreviation and region text on so the next
			// screen can prefill them.
			case R.id.tv_forget_pwd:{
				Intent intent = new Intent(LoginActivity.this, ForgetPasswordActivity.class);
				intent.putExtra("mobile", phone.getText().toString().trim());
				intent.putExtra("nationalAbb", nationalAbb);
				intent.putExtra("countryCode", numberTip.getText().toString().trim());
				startActivity(intent);
			}
			default:
				break;
		}
	}

	/**
	 * Validates in order (phone, then password length, then characters) and shows one toast for
	 * the first check that fails.
	 */
	private void accountLogin() {
		// The region text must contain "+"; for "China +86", indexOf gives the position of "+" and
		// substring gives "+86". Without a "+", substring(-1) throws.
		String region = numberTip.getText().toString().trim();
		int Index = region.indexOf("+");
		countryCode = region.substring(Index);
		mobile = Tools.getPhone(phone, nationalAbb);
		String password = pwd.getText().toString().trim();
		if (TextUtils.isEmpty(mobile)) {
			Toast.makeText(LoginActivity.this, com.login.R.string.sInputphone, Toast.LENGTH_SHORT).show();
		} else if (password.length() < 6 || password.length() > 20) {
			Toast.makeText(LoginActivity.this, com.login.R.string.sAlertInputCorrectPassword, Toast.LENGTH_SHORT).show();
		} else if (!password.matches("^[0-9a-zA-Z]{6,20}$")) {
			Toast.makeText(LoginActivity.this, com.login.R.string.sToastspecialsymbols, Toast.LENGTH_SHORT).show();

		}else {
			if (!Tools.isNetworkConnected()){
				ToastUtils.showToast(this, getString(com.login.R.string.sAlertNetError));
				return;
			}
			Tools.hideKeyBoard(this);
			DialogShowLogic.showDialog(context, getString(com.login.R.string.sLoading), true);
			// Submit stays disabled while the request is in flight, and both callbacks enable it
			// again.
			submit.setEnabled(false);
			// The password is sent only as the hash from SHA1Util.Md5, and that same hash is
			// passed on to loginSuccess.
			String psd = SHA1Util.Md5(password);
			AccountHttpImp.getInstance().loginByAccountPwd(psd, mobile, countryCode, Tools.getIemi(), Tools.getHuaweiToken(this), new AccountHttpImp.HttpRequestCallBack() {
				@Override
				public void onSuccess(String s, boolean success) {
					submit.setEnabled(true);
					DialogShowLogic.dimissDialog();
					// The password field is cleared on every reply, whether the login succeeded or
					// failed.
					cleanPassword();
					if (success) {
						StaticRecordLogic.getInstance().addRecord(100000024);
						loginSuccess(s, mobile, psd);
					} else{
						// false marks the reply as coming from a password login, which picks the
						// password-specific messages in showResultCode.
						showResultCode(s, false);
					}
				}

				@Override
				public void onFailure(Exception e, String errorMsg) {
					submit.setEnabled(true);
					cleanPassword();
					Log.i(TAG,e.toString());
					Log.i(TAG,"accountLogin" + errorMsg);
					Tools.addLoginFailedlog(e.toString(),"logFailed.txt");
					Tools.addLoginFailedlog("accountLogin" + errorMsg,"logFailed.txt");
					showFailure();
				}
			});
		}
	}

	/**
	 * Starts the login through WxTools only when isWXAppInstalled reports true; otherwise it shows
	 * the sNoWechat toast.
	 */
	private void otherLogin() {
		boolean wxInstalled = WxTools.getInstance(SynoriaApplication.getInstance(), "YOUR_WECHAT_APP_ID").isWXAppInstalled();
		if (wxInstalled) {
			WxTools.getInstance(SynoriaApplication.getInstance(), "YOUR_WECHAT_APP_ID").wxLogin();
		}else{
			com.common.utils.tools.ToastUtils.showToast(LoginActivity.this, com.login.R.string.sNoWechat);
		}
	}

	/**
	 * Follows the same parse-and-validate steps as accountLogin, but needs only a non-empty code
	 * and does not disable submit while the request runs.
	 */
	private void smsLogin() {
		String region = numberTip.getText().toString().trim();
		int Index = region.indexOf("+");
		countryCode = region.substring(Index);
		mobile = Tools.getPhone(phone, nationalAbb);
		String smsCode = code.getText().toString().trim();
		if (TextUtils.isEmpty(mobile)) {
			ToastUtils.showToast(context, getString(com.login.R.string.sInputphone));
		} else if (TextUtils.isEmpty(smsCode)) {
			ToastUtils.showToast(context, getString(com.login.R.string.sInputcode));
		} else {
			if (!Tools.isNetworkConnected()){
				ToastUtils.showToast(this, getString(com.login.R.string.sAlertNetError));
				return;
			}

			DialogShowLogic.showDialog(context, getString(com.login.R.string.sLoading), true);
			String deviceUniqueCode = Tools.getIemi();
			AccountHttpImp.getInstance().mobileVerifyLogin(mobile, countryCode, smsCode, language, deviceUniqueCode, Tools.getHuaweiToken(this), new AccountHttpImp.HttpRequestCallBack() {
				@Override
				public void onSuccess(String s, boolean success) {
					Debuglog.e("tag", s);
					if (success) {
						StaticRecordLogic.getInstance().addRecord(100000023);
						// Stays false when the reply is empty, is not JSON or has no isUpdatePwd
						// key, so in those cases the set-password screen is opened.
						boolean isUpdatePwd = false;
						if (!TextUtils.isEmpty(s)) {
							try {
								JSONObject object = new JSONObject(s);
								//默认未设置密码
								isUpdatePwd = object.optBoolean("isUpdatePwd");
							} catch (JSONException e) {
								e.printStackTrace();
							}
						}
						DialogShowLogic.dimissDialog();
						// No password is stored for an SMS login, so null is passed.
						loginSuccess(s.toString(), mobile, null);
						//跳转到未设置密码的界面
						if (!isUpdatePwd) {
							Intent intent = new Intent(LoginActivity.this, SetPasswordActivity.class);
							intent.putExtra("mobile", Tools.getPhone(phone, nationalAbb));
							intent.putExtra("countryCode", numberTip.getText().toString().trim());
							startActivity(intent);
						}
					} else {
						// true marks an SMS login, so codes 02, 05 and 06 show the general failure
						// message.
						showResultCode(s.toString(), true);
					}
				}

				@Override
				public void onFailure(Exception e, String errorMsg) {
					Tools.addLoginFailedlog(e.toString(),"logFailed.txt");
					Tools.addLoginFailedlog("smsLogin" + errorMsg,"logFailed.txt");
					Log.i(TAG,e.toString());
					Log.i(TAG,"smsLogin" + errorMsg);
					showFailure();
				}
			});
		}
	}

	/**
	 * Guards against pwd not yet being bound, because onActivityResult and the network callbacks
	 * both call it.
	 */
	private void cleanPassword(){
		if (null != pwd) {
			pwd.getText().clear();
		}
	}

	/**
	 * Relies on mobile and countryCode from the verifyPhone call just before it, and sends no
	 * device id or token.
	 */
	private void sendCode() {
		AccountHttpImp.getInstance().getVerificationCode(mobile, countryCode, language, new AccountHttpImp.HttpRequestCallBack() {
			@Override
			public void onSuccess(String s, boolean success) {
				if (success) {
					StaticRecordLogic.getInstance().addRecord(100000026);
					StaticRecordLogic.getInstance().addRecord(100000025);
					Tools.showToast(com.login.R.string.sToastcodesent);
					// Starts the 60-second lockout on the send-code button only after the server
					// has accepted the request.
					updateObtainView(true);
				} else {
					showResultCode(s.toString(), false);
				}
			}

			@Override
			public void onFailure(Exception e, String errorMsg) {
				Tools.addLoginFailedlog(e.toString(),"logFailed.txt");
				Tools.addLoginFailedlog("sendCode" + errorMsg,"logFailed.txt");
				Log.i(TAG,e.toString());
				Log.i(TAG,"sendCode" + errorMsg);
				showFailure();
			}
		});
	}


	/**
	 * Turns the reply's "code" field into a toast; b is true for SMS login and false for password
	 * login or code requests. An empty, unparsable or code-less reply gives sToastcodefailed.
	 */
	private void showResultCode(String s, boolean b) {
		Debuglog.e("tag", s);
		DialogShowLogic.dimissDialog();
		String code = null;
		if (!TextUtils.isEmpty(s)) {
			try {
				JSONObject object = new JSONObject(s);
				code = object.optString("code");
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		if (TextUtils.isEmpty(code)) {
			ToastUtils.showToast(context, getString(com.login.R.string.sToastcodefailed));
		} else if ("10".equals(code)) {
			ToastUtils.showToast(context, getString(com.login.R.string.sToastcodefrequent));
		} else if ("03".equals(code) || "51".equals(code) || "52".equals(code) || "53".equals(code)) {
			ToastUtils.showToast(context, getString(com.login.R.string.sToastcheckcode));
		} else if ("02".equals(code)) {
			// On a password login, this code moves the UI to the SMS tab; unlike the tab click, it
			// keeps the field contents and does not call checkLogin.
			if (!b) {
				Tools.showToast(com.login.R.string.sToastSMSlogin);
				smsLogin = true;
				accountLine.setVisibility(View.INVISIBLE);
				smsLine.setVisibility(View.VISIBLE);
				tvAccountLogin.setTextColor(getResources().getColor(com.login.R.color.text_level1));
				tvSmsLogin.setTextColor(getResources().getColor(com.login.R.color.theme_main));
				rlSms.setVisibility(View.VISIBLE);
				rlPsd.setVisibility(View.GONE);
				forget.setVisibility(View.GONE);
			} else {
				Tools.showToast(com.login.R.string.sAlertLoginFail);
			}
		} else if ("05".equals(code)) {
			if (!b) {
				Tools.showToast(com.login.R.string.sToastincorrectpaswd);
			} else {
				Tools.showToast(com.login.R.string.sAlertLoginFail);
			}
		} else if ("06".equals(code)) {
			if (!b) {
				Tools.showToast(com.login.R.string.sToastincorrectpassword);
			} else {
				Tools.showToast(com.login.R.string.sAlertLoginFail);
			}
		} else if ("1000".equals(code)) {
			// This code shows the same refusal dialog as the action.other.login.refuse broadcast.
			refuseLogin();
		} else {
			Tools.showToast(com.login.R.string.sAlertLoginFail);
		}
	}

	/**
	 * Stores the session through UserLogic, restarts PushService by stopping it before starting
	 * it, then saves the number as nationalAbb-countryCode-mobile, e.g. "CN-+86-13812345678".
	 */
	private void loginSuccess(String s, String mobile, String psd) {
		UserLogic.loginSuccess(s, mobile, psd);
		PushService.actionStop();
		PushService.actionStart();
		SettingUtil.getInstance().setDefaultMobile(nationalAbb+"-"+countryCode + "-" + mobile);
		// All three shop-login outcomes call finish, so the screen closes whether or not the shop
		// login works.
		ShoppingJumpUtils.loginShop(this, new ShoppingJumpUtils.SmartLoginCallback() {
			@Override
			public void onSuccess(String account) {
				finish();
			}

			@Override
			public void onFailed(String error) {
				finish();
			}

			@Override
			public void onAccountLogging() {
				finish();
			}
		});
	}

	/**
	 * Closes the loading dialog before the toast, so a network error does not leave the spinner on
	 * screen.
	 */
	private void showFailure() {
		DialogShowLogic.dimissDialog();
		Tools.showToast(com.login.R.string.sAlertLoginFail);
	}

	/**
	 * Shares the same country-code parsing as the login methods, including the need for a "+" in
	 * the region text; it hides the keyboard only when the number is present.
	 */
	private boolean verifyPhone() {
		String region = numberTip.getText().toString().trim();
		int Index = region.indexOf("+");
		countryCode = region.substring(Index);
		mobile = Tools.getPhone(phone, nationalAbb);
		if (TextUtils.isEmpty(mobile)) {
			ToastUtils.showToast(this, getString(com.login.R.string.sInputphone));
			return false;
		}
		Tools.hideKeyBoard(this);
		return true;
	}

	/**
	 * 更新获取验证码按钮
	 *
	 * @param isCountDown 是否正在倒计时
	 */
	private void updateObtainView(boolean isCountDown) {
		sendCode.setEnabled(!isCountDown);
		if (isCountDown) {
			// Counts 60 seconds with a tick each second; with 42,500 ms left the button shows
			// "42s". The timer is kept in a field so onDestroy can cancel it.
			countDownTimer = new CountDownTimer(60 * 1000, 1000) {
				@Override
				public void onTick(long millisUntilFinished) {
					sendCode.setText(millisUntilFinished / 1000 + "s");
				}

				@Override
				public void onFinish() {
					sendCode.setText(com.login.R.string.sGetVerifyCode);
					sendCode.setEnabled(true);
				}
			}.start();
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A cancelled picker returns here, before data is read; on any other result, data is used
		// without a null check.
		if (resultCode == RESULT_CANCELED)
			return;
		switch (requestCode) {
			case REGION:
				// A new country makes the typed number, code and password stale, so all three are
				// cleared.
				if (null != phone) {
					phone.getText().clear();
				}
				if (null != code) {
					code.getText().clear();
				}
				cleanPassword();
				// The picked region's display text is stored in numberTip, and the login methods
				// later take the "+" code out of it.
				String country = data.getStringExtra("infoForHotelCheckOut");
				if (!TextUtils.isEmpty(country) && null != numberTip)
					numberTip.setText(country);
				// The result is assigned even when empty, but the threshold and flag change only
				// when it has a value.
				nationalAbb = data.getStringExtra("nationalAbb");
				if (!TextUtils.isEmpty(nationalAbb))
					setNationalAbb(nationalAbb);
		}
	}

	/**
	 * Done on the keyboard or an Enter key press runs the login for the active tab; the checks
	 * inside smsLogin and accountLogin still apply, but submit's enabled state is not consulted.
	 */
	TextView.OnEditorActionListener sloginListener = new TextView.OnEditorActionListener() {
		public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
			// event is null for many IME actions, so it is checked before its key code is read.
			if (actionId == EditorInfo.IME_ACTION_DONE || (event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER)) {
				if (smsLogin){
					smsLogin();
				}else{
					accountLogin();
				}
				return true;
			}
			return false;
		}
	};

	LinearLayout declareLayout;

	/**
	 * A watcher tied to one field id; every field rechecks the buttons, but only the phone field
	 * under CN gets the 3-4-4 spacing and the end-only editing.
	 */
	public class FormTextWatcher implements TextWatcher {
		private int id;

		public FormTextWatcher(int id) {
			this.id = id;
		}

		/**
		 * Set to false in beforeTextChanged when an edit is not at the end of the number, telling
		 * onTextChanged to revert it.
		 */
		private boolean effective = true;
		private String oldInputString = "";
		private int startPosition = 0;

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			startPosition = start;
			oldInputString = s.toString();
			// Under CN, a single-character insert before the end, or a single-character delete
			// that is not the last character, is marked for rollback, so the number can only be
			// edited at its end.
			if ("CN".equals(nationalAbb)) {
				if (R.id.et_username == id) {
					if (after == 1) {
						if (start < s.toString().length()) {
							this.startPosition = start;
							effective = false;
						}
					}
					if (count == 1) {
						if (start + 1 < s.toString().length()) {
							// The cursor goes back to just after the deleted character, the same
							// place it was before the rejected delete.
							this.startPosition = start + 1;
							effective = false;
						}
					}
				}
			}
		}

		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {
			if ("CN".equals(nationalAbb)) {
				if (R.id.et_username == id) {
					// Detaches itself first, so the setText calls below do not feed back into this
					// watcher; it is attached again at the end.
					if (null != phoneWatcher)
						phone.removeTextChangedListener(phoneWatcher);
					if (!effective) {
						if (s.toString().length() > 0) {
							//setText会本触发afterTextChanged
							phone.setText(oldInputString);
							phone.setSelection(startPosition);
						} else {
							phone.getText().clear();
						}
						effective = true;
					} else {
						if (count == 1) {
							//添加
							String input = s.toString();
							int length = input.length();
							// On typing, a space is inserted after 3 and after 8 characters, e.g.
							// "1381" becomes "138 1" and "138 12345" becomes "138 1234 5"; a space
							// typed into those positions is dropped.
							if (length == 4) {
								if (input.substring(3).equals(new String(" "))) {
									input = input.substring(0, 3);
									phone.setText(input);
									phone.setSelection(input.length());
								} else {
									input = input.substring(0, 3) + " " + input.substring(3);
									phone.setText(input);
									phone.setSelection(input.length());
								}
							} else if (length == 9) {
								if (input.substring(8).equals(new String(" "))) {
									input = input.substring(0, 8);
									phone.setText(input);
									phone.setSelection(input.length());
								} else {
									input = input.substring(0, 8) + " " + input.substring(8);
									phone.setText(input);
									phone.setSelection(input.length());
								}
							}
						}
						// After deleting one character, trailing spaces are trimmed, so "138 1"
						// losing "1" becomes "138" instead of ending in a space.
						if (before == 1) {
							phone.setText(s.toString().trim());
							phone.setSelection(s.toString().trim().length());
						}
					}
					if (null != phoneWatcher)
						phone.addTextChangedListener(phoneWatcher);
				}
			}
		}

		@Override
		public void afterTextChanged(Editable editable) {
			// Reads all three fields on every change, so any field's edit re-evaluates submit for
			// the active mode, with more than 5 characters required in the code or password field.
			int phoneNumberLenght = Tools.getPhoneLength(phone, nationalAbb);
			int psdLength = pwd.getText().toString().trim().length();
			int codeLength = code.getText().toString().trim().length();
			if (R.id.et_username == id) {
				// Only edits to the phone field change send-code, and they can do so while the
				// countdown is running.
				sendCode.setEnabled(phoneNumberLenght > phoneSize);
			}
			if (smsLogin){
				if (phoneNumberLenght > phoneSize && codeLength > 5) {
					submit.setEnabled(true);
				} else {
					submit.setEnabled(false);
				}
			}else{
				if (phoneNumberLenght > phoneSize && psdLength > 5) {
					submit.setEnabled(true);
				} else {
					submit.setEnabled(false);
				}
			}
		}
	}

	/**
	 * Inner class so it can finish this activity and show its dialogs.
	 */
	public class LoginReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			// Login success and a user-id change both close the screen; another login in progress
			// shows the loading dialog, and a refusal shows the refusal dialog.
			switch (action) {
				case "action.login.success":
				case "user_id_change":
					DialogShowLogic.dimissDialog();
					finish();
					break;
				case "action.other.login":
					DialogShowLogic.showDialog(context, getString(com.login.R.string.sLoading), true);
					break;
				case "action.other.login.refuse":
					refuseLogin();
					break;
			}
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		unregisterReceiver(loginReceiver);
		// Cancels a running countdown so onTick does not touch the button after the activity is
		// gone.
		if (countDownTimer != null) {
			countDownTimer.cancel();
		}
	}

	/**
	 * Builds the title and message as TextViews with sizes in pixels from Tools.dp2Px, white on
	 * the dialog; the OK button only dismisses.
	 */
	private void refuseLogin() {
		TextView title = new TextView(context);
		title.setGravity(Gravity.CENTER);
		title.setTextSize(TypedValue.COMPLEX_UNIT_PX, Tools.dp2Px(context, 9));
		title.setTextColor(context.getResources().getColor(com.login.R.color.white));
		title.setText(context.getResources().getString(com.login.R.string.sTip));

		TextView msgText = new TextView(context);
		msgText.setGravity(Gravity.CENTER);
		msgText.setTextSize(TypedValue.COMPLEX_UNIT_PX, Tools.dp2Px(context, 7));
		msgText.setTextColor(context.getResources().getColor(com.login.R.color.white));
		String msg = "拒绝登录";
		msgText.setText(msg);

		final AlertDialog alertDialog = new AlertDialog.Builder(context).create();
		alertDialog.setCustomTitle(title);
		alertDialog.setView(msgText);
		alertDialog.setButton(AlertDialog.BUTTON_POSITIVE, context.getResources().getString(com.login.R.string.sOK),
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						alertDialog.dismiss();
					}
				});
		alertDialog.show();
	}

	//按钮的状态
	private void checkLogin(){
		// Same rule as FormTextWatcher.afterTextChanged, for use after a tab switch clears a field
		// and before any new text event fires.
		int phoneNumberLenght = Tools.getPhoneLength(phone, nationalAbb);
		int codeLength = code.getText().toString().trim().length();
		int psdLength = pwd.getText().toString().trim().length();

		if (smsLogin){
			if (phoneNumberLenght > phoneSize && codeLength > 5) {
				submit.setEnabled(true);
			} else {
				submit.setEnabled(false);
			}
		}else {
			if (phoneNumberLenght > phoneSize && psdLength > 5) {
				submit.setEnabled(true);
			} else {
				submit.setEnabled(false);
			}
		}
	}
}
