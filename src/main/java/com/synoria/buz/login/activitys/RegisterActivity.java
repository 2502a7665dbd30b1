/*
 * Runs a sign-up screen where the user picks a region, types a phone number, requests an SMS code
 * and then submits the form. Submitting checks the phone and the network, has the SMS service
 * confirm the typed code, and only then checks the other fields locally and passes a filled
 * UserInfoBean to UserLogic.regist. Registration results come back through listener callbacks that
 * post messages to `handler`, which updates the UI, re-enables the submit button and either
 * finishes the screen or logs out the stored user. `verifyPhone` sets `phone` and `sCountryCode`,
 * so it must run before `getCode` or `verifyCode`. Focus changes on the input fields post each
 * field's top to a second handler, which scrolls the form to that field.
 */
package com.synoria.buz.login.activitys;

import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.InputType;
import android.text.TextUtils;
import android.text.method.NumberKeyListener;
import android.text.method.PasswordTransformationMethod;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.RadioGroup;
import android.widget.ScrollView;
import android.widget.TextView;

import com.synoria.buz.login.logics.UserLogic;
import com.synoria.chat.utils.XmppTools;
import com.synoria.map.BaseActivity;
import com.synoria.map.Utils;
import com.synoria.map.logics.DialogShowLogic;
import com.synoria.map.logics.StaticRecordLogic;
import com.synoria.taxi.bean.UserInfoBean;
import com.synoria.utils.Debuglog;
import com.synoria.utils.SHA1Util;
import com.synoria.utils.SettingUtil;
import com.synoria.utils.ToastUtils;
import com.synoria.utils.Tools;
import com.synoria.views.DelEditText;
import com.synoria.worldlist.R;
import com.login.SmsLogin.SmsVerificationHttpImp;

import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

public class RegisterActivity extends BaseActivity implements View.OnClickListener {
	private Context context;
	/**
	 * Request code for the region picker; `onActivityResult` matches it to read the chosen region.
	 */
	private final int REGION = 301;
	private final int HANDLER_REGISTSUCCESS = 101;
	private final int HANDLER_REGISTFAILLURE = 102;
	/**
	 * 1 for male and 2 for female, set by the gender radio listener; `flag` records that some
	 * choice was made, and `doRegister` requires it.
	 */
	private int iGender;
	private String sNick;
	private String sMobile;
	private String sEmail;
	private String sPassword;
	/**
	 * Country abbreviation used by the phone-number check and by the registration call; it starts
	 * from the app locale and is replaced by the region picker's result.
	 */
	private String nationalAbb;
	private DelEditText regis_et_phone;
	private DelEditText regis_et_nick;
	private DelEditText regis_et_pass;
	private DelEditText regis_et_pass_confirm;
	private TextView txt_agree;
	private DelEditText regis_et_email;
	private RadioGroup regis_rg_gender;
	private CheckBox cb;
	private ScrollView top_scrollview;
	private TextView register_submit;

	private Intent intent;
	private UserInfoBean bean;
	private View ll_region;
	private TextView txt_region;
	private Button obtain;
	/**
	 * `phone` and `sCountryCode` are filled by `verifyPhone` and read later by `getCode` and
	 * `verifyCode`.
	 */
	private String phone;
	private String sCountryCode;
	private String verifyCode;
	private EditText codeView;
	private View smsVerifyLayout;
	private View smsVerifyDivider;
	/**
	 * Receives registration results from the UserLogic listener, so the UI updates below run on
	 * the thread this handler belongs to.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			// On success the form is cleared, the loading dialog is closed, submit is enabled
			// again, the chat connection is started and a "user_id_change" broadcast is sent
			// before the screen closes.
			case HANDLER_REGISTSUCCESS:
				clearData();
				DialogShowLogic.dimissDialog();
				register_submit.setClickable(true);
				XmppTools.startChatConnected();
				Intent intent = new Intent("user_id_change");
				sendBroadcast(intent);
				finish();
				break;
			case HANDLER_REGISTFAILLURE:
				// The Boolean passed to `registFailure`; when it is true, the form is cleared as
				// well.
				boolean registSuccess = (Boolean)msg.obj;
				if (registSuccess) {
					clearData();
					LayoutInflater inflater = LayoutInflater.from(context);
					inflater.inflate(R.layout.fragment_register, null);
				}
				// Every failure logs out the settings for the currently stored user id and enables
				// submit again.
				UserLogic.loginOutSetting(context, SettingUtil.getInstance().getUserId());
				DialogShowLogic.dimissDialog();
				register_submit.setClickable(true);
				break;
			}
		}
	};
	
	private String language;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		context = this;
		// Sets `language` before the views are built, because `getCode` sends it with the SMS
		// request.
		getLanguage();
		setContentView(R.layout.activity_register);
		SetTitleText(com.login.R.string.sRegister);
		initView();
	}
	
	/**
	 * Maps the language setting 0, 1 and -1 to "zh", "en" and "fr"; any other value leaves
	 * `language` unchanged.
	 */
	private void getLanguage(){
		int lan = SettingUtil.getInstance().getLanguage();
		switch (lan) {
		case 0:
			language = "zh";
			break;
		case 1:
			language = "en";
			break;
		case -1:
			language = "fr";
			break;
		default:
			break;
		}
	}

	private void initView() {
		// Ties the scroll handler to the looper of the thread running `onCreate`, so the
		// focus-scroll messages are handled on that thread.
		Looper looper = Looper.myLooper();
		messageHandler = new MessageHandler(looper);
		cb = (CheckBox) findViewById(R.id.check);
		top_scrollview = (ScrollView) findViewById(R.id.top_scrollview);
		regis_et_phone = (DelEditText) findViewById(R.id.regis_et_phone);
		regis_et_nick = (DelEditText) findViewById(R.id.regis_et_nick);
		regis_et_pass = (DelEditText) findViewById(R.id.regis_et_pass);
		regis_et_pass_confirm = (DelEditText) findViewById(R.id.regis_et_pass_confirm);
		regis_et_pass.setTypeface(Typeface.DEFAULT); 
		regis_et_pass.setTransformationMethod(new PasswordTransformationMethod()); 
		regis_et_pass_confirm.setTypeface(Typeface.DEFAULT); 
		regis_et_pass_confirm.setTransformationMethod(new PasswordTransformationMethod()); 
		txt_agree = (TextView) findViewById(R.id.txt_agree);
		regis_et_email = (DelEditText) findViewById(R.id.regis_et_email);
		regis_rg_gender = (RadioGroup) findViewById(R.id.regis_rg_gender);
		register_submit = (TextView) findViewById(R.id.register_submit);
		ll_region = findViewById(R.id.ll_region);
		txt_region = (TextView) findViewById(R.id.txt_region);
		// Takes the default country from the app locale; a plain "en" locale has an empty country,
		// so "US" is used, while a locale such as fr_FR gives "FR".
		Locale locale = Tools.getAppLocale();
		nationalAbb = locale.getCountry();
		if(locale.toString().equals("en"))
			nationalAbb = "US";
		
		obtain = (Button) findViewById(R.id.obtain_code);
		codeView = (EditText) findViewById(R.id.sms_code);
		smsVerifyLayout = findViewById(R.id.sms_verify_layout);
		smsVerifyDivider = findViewById(R.id.sms_verify_divider);
		clickListener();
	}

	private void clickListener() {
		// The key listener accepts only the digits 0 to 9, so a non-empty phone field holds only
		// digits when `verifyPhone` parses it as a long.
		regis_et_phone.setKeyListener(new NumberKeyListener() {
			@Override
			protected char[] getAcceptedChars() {
				char[] numberChars = { '1', '2', '3', '4', '5', '6', '7', '8',
						'9', '0' };
				return numberChars;
			}

			/**
			 * @return 唯一的键盘输入类型(EditText中要用)
			 */
			@Override
			public int getInputType() {
				return InputType.TYPE_CLASS_PHONE;
			}
		});
		txt_agree.setOnClickListener(this);
		regis_rg_gender
				.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
					@Override
					public void onCheckedChanged(RadioGroup group, int checkedId) {
						if (checkedId == R.id.male_btn) {
							iGender = 1;
						} else if (checkedId == R.id.female_btn) {
							iGender = 2;
						}
						// Set on every change of the radio group; `doRegister` reads it to tell
						// whether a gender was chosen.
						flag = true;
					}
				});
		// Focusing any field scrolls the form to it, and the Done action or the Enter key in any
		// field submits the form.
		regis_et_pass_confirm
				.setOnEditTextFocusListener(onEditTextFocusListener);
		regis_et_pass.setOnEditTextFocusListener(onEditTextFocusListener);
		regis_et_nick.setOnEditTextFocusListener(onEditTextFocusListener);
		regis_et_phone.setOnEditTextFocusListener(onEditTextFocusListener);
		regis_et_email.setOnEditTextFocusListener(onEditTextFocusListener);
		regis_et_pass_confirm.setOnEditorActionListener(sregistListener);
		regis_et_pass.setOnEditorActionListener(sregistListener);
		regis_et_nick.setOnEditorActionListener(sregistListener);
		regis_et_phone.setOnEditorActionListener(sregistListener);
		regis_et_email.setOnEditorActionListener(sregistListener);
		register_submit.setOnClickListener(this);
		ll_region.setOnClickListener(this);
		obtain.setOnClickListener(this);
		// Tapping the root layout only hides the soft keyboard.
		findViewById(R.id.rl_regis).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		if (id == R.id.register_submit) {
			create();
		} else if (id == R.id.ll_region) {
			intent = new Intent(context, IDDCodeActivity.class);
			startActivityForResult(intent, REGION);
		} else if (id == R.id.txt_agree) {
			intent = new Intent(context, UserAgreementActivity.class);
			intent.putExtra("type", 1);
			this.startActivity(intent);
		} else if (id == R.id.rl_regis) {
			Tools.hideKeyBoard(context);

		} else if (id == R.id.obtain_code) {
			// A code is requested only after the phone passes validation, which also stores
			// `phone` and `sCountryCode` for the request.
			if(verifyPhone()){
				getCode();
			}
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Any result other than a cancel is handled; for the region picker, the label text and
		// `nationalAbb` are replaced, and `verifyPhone` later reads the country code from that
		// label.
		if (resultCode != RESULT_CANCELED) {
			switch (requestCode) {
			case REGION:
				txt_region.setText(data.getStringExtra("info"));
				nationalAbb = data.getStringExtra("nationalAbb");
				break;
			default:
				break;
			}
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * Checks the phone and then the network; `verifyCode` then confirms the SMS code remotely and
	 * calls `doRegister` only when the code is accepted.
	 */
	private void create() {
		Tools.hideKeyBoard(context);
		if (verifyPhone()) {
			if (Tools.isNetworkConnected()) {
				verifyCode();
			} else {
				ToastUtils.showToast(context,
						getString(com.login.R.string.sAlertNetError));
			}
		}
	}

	/**
	 * Also closes the loading dialog that `verifyCode` opened, because `doRegister` can reject a
	 * field while that dialog is still showing.
	 */
	void infoErrorToast(int tips) {
		DialogShowLogic.dimissDialog();
		ToastUtils.showToast(context, getString(tips));
	}

	private Handler messageHandler;
	private boolean flag;

	/**
	 * Scrolls the form to the focused field's top, which arrives in `msg.obj`; in portrait it
	 * stops 100 pixels higher, so a field at top 640 scrolls to 540, while landscape scrolls to
	 * 640.
	 */
	class MessageHandler extends Handler {

		public MessageHandler(Looper looper) {
			super(looper);
		}

		@Override
		public void handleMessage(Message msg) {
			if(Tools.isLandscape(context)){
				 top_scrollview.scrollTo(0, (Integer) msg.obj);
			}else{
				top_scrollview.scrollTo(0, (Integer) msg.obj - 100);
			}
		}
	};

	/**
	 * Only a gain of focus posts a message; losing focus does nothing.
	 */
	private DelEditText.OnEditTextFocusListener onEditTextFocusListener = new DelEditText.OnEditTextFocusListener() {

		@Override
		public void onEditTextFocus(View view, boolean hasFocus) {
			if (hasFocus) {
				Message message = Message.obtain();
				message.obj = view.getTop();
				messageHandler.sendMessage(message);
			}
		}
	};

	/**
	 * Runs the field checks in order and shows a toast only for the first one that fails: email,
	 * nickname without emoji, gender chosen, a trimmed password of 6 to 16 characters, a matching
	 * confirmation, and the accepted terms. When all pass, it fills the bean and submits it.
	 */
	private void doRegister() {
		String pass = regis_et_pass.getText().toString().trim();
		String pass_confirm = regis_et_pass_confirm.getText().toString().trim();
		String email = regis_et_email.getText().toString().trim();
		String nick = regis_et_nick.getText().toString().trim();
		if ("".equals(email) || !Tools.isEmail(email)) {
			infoErrorToast(com.login.R.string.sAlertInputCorrectEmail);
		} else if ("".equals(nick) || Tools.containsEmoji(nick)) {
			infoErrorToast(com.login.R.string.sAlertInputNickname);
		} else if (!flag) {
			infoErrorToast(com.login.R.string.sAlertInputGender);
		} else if ("".equals(pass)) {
			infoErrorToast(com.login.R.string.sAlertInputCorrectPassword);
		} else if (pass.length() < 6 || pass.length() > 16) {
			infoErrorToast(com.login.R.string.sAlertInputCorrectPassword);
		} else if (!pass.equals(pass_confirm)) {
			infoErrorToast(com.login.R.string.sAlertWrongPassword);
		} else if (!cb.isChecked()) {
			infoErrorToast(com.login.R.string.sAlertAgreeTerms);
		} else {
			bean = new UserInfoBean();
			{
				Debuglog.i("sCountryCode", sCountryCode);
				bean.setCountryCode(sCountryCode);
			}
			sMobile = regis_et_phone.getText().toString();
			bean.setMobile(sMobile);
			sEmail = email;
			bean.setEmail(sEmail);
			sNick = regis_et_nick.getText().toString();
			bean.setNickName(sNick);
			bean.setGender(iGender);
			// The bean carries the value returned by SHA1Util.Md5 for the typed password, not the
			// typed text.
			sPassword = SHA1Util.Md5(regis_et_pass.getText().toString());
			bean.setPassword(sPassword);
			// Submit stays disabled until `handler` receives either result and enables it again.
			register_submit.setClickable(false);
			UserLogic.regist(bean, context, nationalAbb, new UserLogic.RegisterListener(){

				@Override
				public void registSuccess() {
					// Records a statistics entry before the success message is posted.
					StaticRecordLogic.getInstance().addRecord(100000002);
					handler.sendMessage(handler.obtainMessage(HANDLER_REGISTSUCCESS));
				}

				@Override
				public void registFailure(boolean registSuccess) {
					handler.sendMessage(handler.obtainMessage(HANDLER_REGISTFAILLURE, registSuccess));
				}
				
			});
		}
	}

	private void clearData() {
		regis_et_phone.getText().clear();
		regis_et_nick.getText().clear();
		regis_et_pass.getText().clear();
		regis_et_pass_confirm.getText().clear();
		regis_et_email.getText().clear();
		regis_rg_gender.clearCheck();
	}
	
	private TextView.OnEditorActionListener sregistListener = new TextView.OnEditorActionListener() {

		@Override
		public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
			// IME actions can arrive without a KeyEvent, so `event` is checked for null before its
			// key code is read; returning true consumes the action.
			if (actionId == EditorInfo.IME_ACTION_DONE
					|| (event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER)) {
				create();
				return true;
			}
			return false;
		}
	};
	
	/**
	 * Shows the loading dialog first. An empty code closes it and shows a toast; otherwise the
	 * service's reply either starts `doRegister` on success or goes to `showResultCode` or
	 * `showFailure`, and both of those close the dialog.
	 */
	private void verifyCode(){
		DialogShowLogic.showDialog(context, getString(com.login.R.string.sLoading), true);
		verifyCode = codeView.getText().toString().trim();
		if(TextUtils.isEmpty(verifyCode)){
			DialogShowLogic.dimissDialog();
			ToastUtils.showToast(context, getString(com.login.R.string.sWrongVerifyCode));
		} else {
			SmsVerificationHttpImp.getInstance().verifyCode(phone,
					sCountryCode, verifyCode,
					new SmsVerificationHttpImp.SmsVerificationCallback() {
						@Override
						public void onSuccess(Object response,
								boolean isSuccess) {
							if (isSuccess) {
								doRegister();
							} else {
								showResultCode(response.toString());
							}
						}

						@Override
						public void onFailure(Exception exception,
								String result) {
							showFailure();
						}
					});
		}
	}
	
	/**
	 * Takes the country code from the region label, starting at its "+", so a label such as "Name
	 * +86" gives "+86". It then requires a non-empty phone that `Tools.isPhoneNumber` accepts for
	 * `nationalAbb`, and shows the same toast for either failure.
	 */
	private boolean verifyPhone(){
		boolean valid = false;
		String code = txt_region.getText().toString().trim();
		sCountryCode = code.substring(code.indexOf("+"));
		phone = regis_et_phone.getText().toString().trim();
		if (TextUtils.isEmpty(phone)) {
			ToastUtils.showToast(context,
					getString(com.login.R.string.sAlertInputMobile));
		} else if(!Tools.isPhoneNumber(nationalAbb, Long.parseLong(phone))){
			ToastUtils.showToast(context, getString(com.login.R.string.sAlertInputMobile));
		} else {
			valid = true;
		}
		return valid;
	}
	
	/**
	 * Starts the 60-second cooldown before sending the request, so the button stays locked
	 * whatever the service replies.
	 */
	private void getCode() {
		if(!Utils.isNetworkConnected()){
			ToastUtils.showToast(context, getString(com.login.R.string.sAlertNetError));
		} else {
			updateObtainView(true);
			SmsVerificationHttpImp.getInstance().getVerificationCode(phone,
					sCountryCode, language, new SmsVerificationHttpImp.SmsVerificationCallback() {
						@Override
						public void onSuccess(Object response, boolean isSuccess) {
							Debuglog.i("-----smsdebug", "response: " + response + " isSuccess:" + isSuccess);
							if (isSuccess) {
								ToastUtils.showToast(context, getString(com.login.R.string.sVerifySMSSuccess));
							} else {
								showResultCode(response.toString());
							}
						}

						@Override
						public void onFailure(Exception exception, String result) {
							Debuglog.i("-----smsdebug", "exception: " + exception + "   result:" + result);
							showFailure();
						}
					});
		}
	}
	
	/**
	 * Reads the "code" field of a JSON reply. An empty reply, unparsable JSON or a missing field,
	 * which `optString` returns as empty, gives the generic failure toast. "10" means too many
	 * requests, "03", "51", "52" and "53" mean a wrong code, and any other value also gives the
	 * generic toast.
	 */
	private void showResultCode(String result){
		DialogShowLogic.dimissDialog();
		String resultCode = null;
		if(!TextUtils.isEmpty(result)){
			try {
				resultCode = new JSONObject(result).optString("code");
			} catch (JSONException e) {
				e.printStackTrace();
				resultCode = null;
			}
		}
		if (TextUtils.isEmpty(resultCode)) {
			ToastUtils.showToast(context, getString(com.login.R.string.sAlertOperateFail));
		} else if("10".equals(resultCode)){
			ToastUtils.showToast(context,
					getString(com.login.R.string.sRequestTooFrequent));
		} else if("03".equals(resultCode)
				|| "51".equals(resultCode)
				|| "52".equals(resultCode)
				|| "53".equals(resultCode)){
			ToastUtils.showToast(context,
					getString(com.login.R.string.sWrongVerifyCode));
		} else {
			ToastUtils.showToast(context, getString(com.login.R.string.sAlertOperateFail));
		}
	}

	/**
	 * Passing true locks the button, grays its text and starts a one-minute timer that shows the
	 * remaining seconds each second, counting down from about "60s". When the timer ends, the
	 * black text, the label and the clickable state come back.
	 */
	private void updateObtainView(boolean isSelected) {
		obtain.setFocusable(!isSelected);
		obtain.setClickable(!isSelected);
		if(isSelected){
			obtain.setTextColor(context.getResources().getColor(com.login.R.color.gray2));
			new CountDownTimer(60*1000, 1000) {

				@Override
				public void onTick(long millisUntilFinished) {
					obtain.setText(millisUntilFinished/1000 + "s");
				}

				@Override
				public void onFinish() {
					obtain.setTextColor(context.getResources().getColor(com.login.R.color.black));
					obtain.setText(com.login.R.string.sGetVerifyCode);
					obtain.setFocusable(true);
					obtain.setClickable(true);
				}
			}.start();
		}
	}

	/**
	 * Used when the SMS request itself fails; it closes the loading dialog and shows the generic
	 * failure toast.
	 */
	private void showFailure(){
		DialogShowLogic.dimissDialog();
		ToastUtils.showToast(context, getString(com.login.R.string.sAlertOperateFail));
	}
}
