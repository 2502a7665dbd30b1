/*
 * Runs a phone-number sign-up form. The user picks a region, requests an SMS code and then
 * submits. The code is checked with SmsVerificationHttpImp before the profile fields are validated
 * and sent through UserLogic.regist. verifyPhone must run before getCode, verifyCode or
 * doRegister, because it fills the shared phone and sCountryCode fields those calls read.
 * Registration results arrive through a listener and are posted as messages to handler, which
 * resets the form and reports to the GuideRegistCallback. A second handler, MessageHandler,
 * scrolls the form so a focused field stays in view.
 */
package com.synoria.buz.login.fragments;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.text.InputType;
import android.text.TextUtils;
import android.text.method.NumberKeyListener;
import android.text.method.PasswordTransformationMethod;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.RadioGroup;
import android.widget.ScrollView;
import android.widget.TextView;

import com.synoria.buz.login.activitys.IDDCodeActivity;
import com.synoria.buz.login.activitys.UserAgreementActivity;
import com.synoria.buz.login.logics.UserLogic;
import com.synoria.chat.utils.XmppTools;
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

/**
 * The host must call setGuideRegistCallback before a registration result arrives, since the result
 * handler invokes guideRegistCallback directly.
 */
public class RegisterFragment extends Fragment implements View.OnClickListener{
	private Context context;
	private EditText codeView;
	private String phone;
	private TextView txt_agree;
	private Button obtain;
	/**
	 * Created in initView on the calling thread's looper; it receives a field's top offset and
	 * scrolls top_scrollview to it.
	 */
	private Handler messageHandler;

	private RadioGroup regis_rg_gender;
	private DelEditText regis_et_phone,regis_et_nick,regis_et_pass,regis_et_pass_confirm,regis_et_email;
	private TextView register_submit;
	private GuideRegistCallback guideRegistCallback;
	private CheckBox cb;
	private ScrollView top_scrollview;
	/**
	 * Becomes true once the gender group reports any checked change; doRegister refuses to
	 * continue while it is false.
	 */
	private boolean flag;
	private TextView txt_region;
	private Intent intent;
	private String verifyCode;



	/**
	 * Request code that ties the IDDCodeActivity result to the region branch of onActivityResult.
	 */
	private final int REGION=301;
	/**
	 * Country abbreviation used by Tools.isPhoneNumber and passed to UserLogic.regist; seeded from
	 * the app locale in initView and replaced when a region is picked.
	 */
	private String nationalAbb;
	/**
	 * Dialling prefix that verifyPhone cuts from the region label, starting at its "+"; it is sent
	 * with both SMS requests and stored on the bean.
	 */
	private String sCountryCode;

	/**
	 * registFailure carries a flag; when it is true, the result handler also clears and rebinds
	 * the form.
	 */
	public interface GuideRegistCallback{
		public void registSuccess();
		public void registFailure(boolean result);
	}

	public void setGuideRegistCallback(GuideRegistCallback registCallback) {
		this.guideRegistCallback = registCallback;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		context = getActivity();
		// Maps the stored language setting to the code sent with SMS code requests: -1 gives "fr",
		// 0 "zh" and 1 "en"; any other value leaves language unchanged, which is null on first
		// creation.
		int lan = SettingUtil.getInstance().getLanguage();
		switch (lan) {
			case -1:
				language = "fr";
				break;
			case 0:
				language = "zh";
				break;
			case 1:
				language = "en";
				break;
			default:
				break;
		}
		View view = inflater.inflate(R.layout.fragment_register, null);
		initView(view);
		return view;
	}

	private void initView(View view) {
		Looper mainLooper = Looper.myLooper();
		messageHandler = new MessageHandler(mainLooper);
		cb = (CheckBox) view.findViewById(R.id.check);
		top_scrollview = (ScrollView) view.findViewById(R.id.top_scrollview);
		regis_et_phone = (DelEditText) view.findViewById(R.id.regis_et_phone);
		regis_et_nick = (DelEditText) view.findViewById(R.id.regis_et_nick);
		regis_et_pass = (DelEditText) view.findViewById(R.id.regis_et_pass);
		regis_et_pass_confirm = (DelEditText) view.findViewById(R.id.regis_et_pass_confirm);
		regis_et_pass.setTypeface(Typeface.DEFAULT);
		regis_et_pass.setTransformationMethod(new PasswordTransformationMethod());
		regis_et_pass_confirm.setTypeface(Typeface.DEFAULT);
		regis_et_pass_confirm.setTransformationMethod(new PasswordTransformationMethod());
		txt_agree = (TextView) view.findViewById(R.id.txt_agree);
		regis_et_email = (DelEditText) view.findViewById(R.id.regis_et_email);
		regis_rg_gender = (RadioGroup) view.findViewById(R.id.regis_rg_gender);
		register_submit = (TextView) view.findViewById(R.id.register_submit);
		ll_region = view.findViewById(R.id.ll_region);
		txt_region=(TextView) view.findViewById(R.id.txt_region);
		//默认区域值
		Locale locale = Tools.getAppLocale();
		nationalAbb  = locale.getCountry();
		if(locale.toString().equals("en")){
			nationalAbb = "US";
		}
		obtain = (Button) view.findViewById(R.id.obtain_code);
		codeView = (EditText) view.findViewById(R.id.sms_code);
		
		clickListener(view);
	}

	private void clickListener(View view) {
		// Typed input in the phone field is limited to the digits 0 to 9, which suits the
		// Long.parseLong call in verifyPhone; the phone input type requests a phone keypad.
		regis_et_phone.setKeyListener(new NumberKeyListener() {
			protected char[] getAcceptedChars() {
				return new char[]{'1','2','3','4','5','6','7','8','9','0'};
			}

			public int getInputType()
			{
				return InputType.TYPE_CLASS_PHONE;
			}
		});
		txt_agree.setOnClickListener(this);
		// Male stores 1 and female stores 2 in iGender; any checked change sets flag.
		regis_rg_gender.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				if(checkedId == R.id.male_btn){
					iGender = 1;
				}else if(checkedId == R.id.female_btn){
					iGender = 2;
				}
				flag = true;
			}
		});
		// All five text fields share one focus listener, used for scrolling, and one editor-action
		// listener that submits the form.
		regis_et_pass_confirm.setOnEditTextFocusListener(onEditTextFocusListener);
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
		// Tapping the background container hides the keyboard.
		view.findViewById(R.id.rl_regis).setOnClickListener(this);
		
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		if(id== R.id.register_submit){
			create();
		}else if(id == R.id.ll_region){
			intent=new Intent(context,IDDCodeActivity.class);
			startActivityForResult(intent, REGION);
		}else if(id == R.id.txt_agree){
			intent = new Intent(context, UserAgreementActivity.class);
			intent.putExtra("type", 1);
			startActivity(intent);
		}else if(id == R.id.rl_regis){
			Tools.hideKeyBoard(context);
		}else if(id == R.id.obtain_code){
			boolean verifyPhone = verifyPhone();
			if(verifyPhone){
				getCode();
			}
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Any result other than cancel is accepted. For REGION, the label takes "info" and
		// nationalAbb takes the returned abbreviation, so the next verifyPhone reads the new
		// prefix from that label.
		if(resultCode!= Activity.RESULT_CANCELED){
			switch (requestCode) {
				case REGION:
					txt_region.setText(data.getStringExtra("info"));
					nationalAbb=data.getStringExtra("nationalAbb");
					break;
				default:
					break;
			}
		}
		super.onActivityResult(requestCode, resultCode, data);
		
	}

	/**
	 * Receives the registration results that doRegister's listener posts, and handles them on this
	 * handler's thread.
	 */
	private Handler handler = new Handler(){
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			// On success the inputs are cleared and initView runs again on the same view. That
			// rebinds the widgets, makes a new MessageHandler and resets nationalAbb from the
			// locale. The dialog then closes, the host is told, submit is re-enabled and the chat
			// connection starts.
			case HANDLER_REGISTSUCCESS:
				clearData();
				LayoutInflater inflater = LayoutInflater.from(context);
				View view = getView();
				if(view != null){
					initView(view);
				}
				DialogShowLogic.dimissDialog();
				guideRegistCallback.registSuccess();
				register_submit.setClickable(true);
				XmppTools.startChatConnected();
				break;
			case HANDLER_REGISTFAILLURE:
				// msg.obj is the Boolean given to registFailure; true resets the form as on
				// success. Both failure cases then run loginOutSetting for the stored user id
				// before telling the host.
				boolean result = (Boolean) msg.obj;
				if(result){
					clearData();
					inflater = LayoutInflater.from(context);
					View regisview = getView();
					if(regisview != null){
						initView(regisview);
					}
				}
				UserLogic.loginOutSetting(context, SettingUtil.getInstance().getUserId());
				guideRegistCallback.registFailure(result);
				DialogShowLogic.dimissDialog();
				register_submit.setClickable(true);
				
				break;
			}
		}
	};
	private View ll_region;
	/**
	 * 注册
	 */
	private void create(){
		Tools.hideKeyBoard(context);
		if(verifyPhone()){

			if(Tools.isNetworkConnected()){
				verifyCode();
			}else{
				ToastUtils.showToast(context, getString(com.login.R.string.sAlertNetError));
			}
		}
		
	}
	
	/**
	 * Closes the loading dialog that verifyCode opened before showing the message, since
	 * doRegister's checks run while that dialog is still up.
	 */
	void infoErrorToast(int str)
	{
		DialogShowLogic.dimissDialog();
		ToastUtils.showToast(context, getString(str));
	}
	private UserInfoBean bean;
	private String sNick;
	private String sEmail;
	private String sMobile;
	private int iGender;
	private String sPassword;
	
	/**
	 * Scrolls so the focused field sits near the top: the target is the field's top offset, less
	 * 100 in portrait; e.g. a field at top 420 scrolls to 320 in portrait and to 420 in landscape.
	 */
	class MessageHandler extends Handler{

		public MessageHandler(Looper mainLooper) {
			super(mainLooper);
		}
		
		@Override
		public void handleMessage(Message msg) {
			boolean isLand = Tools.isLandscape(context);
			if(isLand){
				top_scrollview.scrollTo(0, (Integer) msg.obj);
			}else{
				top_scrollview.scrollTo(0, (Integer) msg.obj-100);
			}
		}
	}
	
	private String language;
    private final int HANDLER_REGISTSUCCESS = 101;
    private final int HANDLER_REGISTFAILLURE = 102;

	/**
	 * Runs only after the SMS code has been accepted. It checks, in order: email present and
	 * valid, nickname present without emoji, gender chosen, password of 6 to 16 characters after
	 * trimming, a matching confirmation, and the terms ticked. The first failure shows a toast and
	 * stops; e.g. "abc12" has 5 characters and fails the length check.
	 */
	private void doRegister() {
		String pass = regis_et_pass.getText().toString().trim();
		String pass_confirm = regis_et_pass_confirm.getText().toString().trim();
		String email = regis_et_email.getText().toString().trim();
		String nick = regis_et_nick.getText().toString().trim();
		if("".equals(email)||!Tools.isEmail(email)){//email地址为空||email格式不正确
			infoErrorToast(com.login.R.string.sAlertInputCorrectEmail);
		}else if("".equals(nick) || Tools.containsEmoji(nick)){//未输入Nick name||非法昵称
			infoErrorToast(com.login.R.string.sAlertInputNickname);
		}else if(!flag){
			infoErrorToast(com.login.R.string.sAlertInputGender);
		}else if("".equals(pass)){//密码不合法
			infoErrorToast(com.login.R.string.sAlertInputCorrectPassword);
		}else if(pass.length()<6||pass.length()>16){
			infoErrorToast(com.login.R.string.sAlertInputCorrectPassword);
		}else if(!pass.equals(pass_confirm)){//两次输入的密码不一致
			infoErrorToast(com.login.R.string.sAlertWrongPassword);
		}else if(!cb.isChecked()){//同意用户使用条款，否则不能提交
			infoErrorToast(com.login.R.string.sAlertAgreeTerms);
		}else{//以上条件都满足时
			bean = new UserInfoBean();
			Debuglog.i("sCountryCode", sCountryCode);
            bean.setCountryCode(sCountryCode);
			// Mobile, nickname and password are read from the fields again here without trimming,
			// unlike the trimmed copies checked above.
			sMobile = regis_et_phone.getText().toString();
			bean.setMobile(sMobile);
			sEmail = email;
			bean.setEmail(sEmail);
			sNick = regis_et_nick.getText().toString();
			bean.setNickName(sNick);
			bean.setGender(iGender);
			sPassword = SHA1Util.Md5(regis_et_pass.getText().toString());
			bean.setPassword(sPassword);
			// Submit stays disabled until handler receives a result, so a second registration
			// can't start while one is pending; both result branches enable it again.
			register_submit.setClickable(false);
			// The listener callbacks only post messages to handler and never touch views, so they
			// can run on any thread; success also adds a record through StaticRecordLogic.
			UserLogic.regist(bean, context,nationalAbb,new UserLogic.RegisterListener() {

				@Override
				public void registSuccess() {
					StaticRecordLogic.getInstance().addRecord(100000002);
					handler.sendMessage(handler.obtainMessage(HANDLER_REGISTSUCCESS));
				}

				@Override
				public void registFailure(boolean result) {
					handler.sendMessage(handler.obtainMessage(HANDLER_REGISTFAILLURE, result));
				}
			});
			
		}
	}
	
	/**
	 * Empties the five text fields and unchecks gender; the SMS code field and the terms checkbox
	 * keep their values.
	 */
	private void clearData() {
		regis_et_phone.getText().clear();
		regis_et_nick.getText().clear();
		regis_et_pass.getText().clear();
		regis_et_pass_confirm.getText().clear();
		regis_et_email.getText().clear();
		regis_rg_gender.clearCheck();
		
	}
	
	/**
	 * 注册(国际短信验证)
	 */
	private void verifyCode(){



		// Opens the loading dialog, which stays up through doRegister and the registration call;
		// the paths shown close it through the empty-code branch, showResultCode, showFailure,
		// infoErrorToast or the result handler.
		DialogShowLogic.showDialog(context, getString(com.login.R.string.sLoading), true);

		verifyCode = codeView.getText().toString().trim();
		if (TextUtils.isEmpty(verifyCode)) {
			DialogShowLogic.dimissDialog();
			ToastUtils.showToast(context, getString(com.login.R.string.sWrongVerifyCode));
		}else {
			// Uses phone and sCountryCode as verifyPhone set them in create, so the code is
			// checked against the number currently in the field. If isSuccess is true the flow
			// moves to doRegister; otherwise showResultCode decodes the response.
			SmsVerificationHttpImp.getInstance().verifyCode(phone, sCountryCode, verifyCode, new SmsVerificationHttpImp.SmsVerificationCallback() {
				@Override
				public void onSuccess(Object response, boolean isSuccess) {
					if(isSuccess){
						doRegister();
					}else {
						showResultCode(response.toString());
					}

				}

				@Override
				public void onFailure(Exception exception, String result) {
					showFailure();
				}
			});
		}

	}

	private boolean verifyPhone(){
		// The label must contain "+"; everything from it onward becomes sCountryCode, e.g. a label
		// ending in "+33" yields "+33".
		String  countryCodeStr=txt_region.getText().toString().trim();
		sCountryCode = countryCodeStr.substring(countryCodeStr.indexOf("+"));
		phone = regis_et_phone.getText().toString().trim();
		if (TextUtils.isEmpty(phone)) {
			ToastUtils.showToast(context, getString(com.login.R.string.sAlertInputMobile));
			return false;
		}
		// The number is checked as a long for the current region, so leading zeros drop out, e.g.
		// "0612" is checked as 612.
		if(!Tools.isPhoneNumber(nationalAbb, Long.parseLong(phone))){
			ToastUtils.showToast(context, getString(com.login.R.string.sAlertInputMobile));
			return false;
		}
		return true;
	}

	/**
	 * 获取验证码
	 */
	private void getCode(){
		// The 60-second lockout of the button starts before the request, so it runs even if the
		// request fails.
		updateObtainView(true);
		SmsVerificationHttpImp.getInstance().getVerificationCode(phone, sCountryCode, language, new SmsVerificationHttpImp.SmsVerificationCallback() {
			@Override
			public void onSuccess(Object response, boolean isSuccess) {
				Debuglog.i("-----jdoe","response: "+response+" isSuccess:"+isSuccess);

				if(isSuccess){
					ToastUtils.showToast(context,getString(com.login.R.string.sVerifySMSSuccess));
				}else {
					showResultCode(response.toString());
				}
			}
			@Override
			public void onFailure(Exception exception, String result) {
				Debuglog.i("-----jdoe","exception: "+exception+"   result:"+result);
				showFailure();
			}
		});
	}

	/**
	 * Reads "code" from a JSON body. "10" gives the too-frequent toast, and "03", "51", "52" or
	 * "53" give the wrong-code toast; an empty body, bad JSON or any other code gives the generic
	 * failure toast.
	 */
	private void showResultCode(String result) {
		DialogShowLogic.dimissDialog();
		String resultCode = null;
		if(!TextUtils.isEmpty(result)) {
			try {
				JSONObject object = new JSONObject(result);
				resultCode = object.optString("code");
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		if(TextUtils.isEmpty(resultCode)){
			ToastUtils.showToast(context, getString(com.login.R.string.sAlertOperateFail));
		}else if("10".equals(resultCode)){
			ToastUtils.showToast(context,getString(com.login.R.string.sRequestTooFrequent));
		}else if("03".equals(resultCode)||"51".equals(resultCode)||"52".equals(resultCode)||"53".equals(resultCode)){
			ToastUtils.showToast(context, getString(com.login.R.string.sWrongVerifyCode));
		}else {
			ToastUtils.showToast(context,getString(com.login.R.string.sAlertOperateFail));
		}
	}

	/**
	 * Only true starts a countdown; false just restores focus and clicks. Ticks come each second
	 * from 60000 ms and show whole seconds left, truncated, e.g. 42500 ms shows "42s". onFinish
	 * restores the label, colour and clickability.
	 */
	private void updateObtainView(boolean isSelected) {
		obtain.setFocusable(!isSelected);
		obtain.setClickable(!isSelected);
		if(isSelected){
			obtain.setTextColor(context.getResources().getColor(com.login.R.color.gray2));
			new CountDownTimer(60000,1000){
				@Override
				public void onTick(long millisUntilFinished) {
					obtain.setText((millisUntilFinished/1000)+"s");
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
	 * Used by both SMS calls when the request itself fails rather than returning a response.
	 */
	private void showFailure(){
		DialogShowLogic.dimissDialog();
		ToastUtils.showToast(context, getString(com.login.R.string.sAlertOperateFail));
	}



	/**
	 * Done on the soft keyboard or an Enter key event on any field submits the form; returning
	 * true consumes the event.
	 */
	private TextView.OnEditorActionListener sregistListener = new TextView.OnEditorActionListener() {   
        @Override   
        public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {   
            if (actionId == EditorInfo.IME_ACTION_DONE|| (event!=null&&event.getKeyCode()==KeyEvent.KEYCODE_ENTER)) {
            	create();
            	return true;
            }   
            return false;   
        }
	};
	 /**
	  * Posts the focused field's top offset to messageHandler, so the scroll runs after the focus
	  * callback returns.
	  */
	 private DelEditText.OnEditTextFocusListener onEditTextFocusListener = new DelEditText.OnEditTextFocusListener() {
	        public void onEditTextFocus(View v, boolean hasFocus) {
	        		if(hasFocus){
	        			Message msg = Message.obtain();
	        			msg.obj = v.getTop();
	        			messageHandler.sendMessage(msg);
	        		}
	        }
	    };


}
