/*
 * Collects a mobile number, its region and an email address and asks the server to recover the
 * account password. init prefills the region and the number from a stored default mobile split on
 * '-' into abbreviation, dialing code and number. Tapping the region row opens IDDCodeActivity,
 * whose result replaces the region text and nationalAbb. Submit takes the dialing code from the
 * region text and validates the number against nationalAbb and the email format. It then shows a
 * progress dialog, calls forgotPassword and maps the response "code" to a message; only "00"
 * closes the screen.
 */
package com.synoria.buz.login.activitys;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.InputType;
import android.text.TextUtils;
import android.text.method.NumberKeyListener;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.synoria.map.BaseActivity;
import com.synoria.map.logics.DialogShowLogic;
import com.synoria.taxi.logic.IDDCodeUtils;
import com.synoria.utils.HttpServicesImp;
import com.synoria.utils.SettingUtil;
import com.synoria.utils.Tools;
import com.synoria.worldlist.R;
import com.lidroid.xutils.exception.HttpException;

import org.json.JSONException;
import org.json.JSONObject;

public class FindPassActivity extends BaseActivity implements View.OnClickListener {
	private LinearLayout ll_region;
	private TextView txt_region;
	private Button submit;
	private EditText et_email, et_mobile;
	private TextView topTitle;
	private Context context = this;
	/**
	 * Separator between region name and dialing code in txt_region; submit later finds the code by
	 * the first '+' in that text.
	 */
	private String split = "  ";
	private String nationalAbb;
	private String sCountryCode;
	private final int REGION_REQUEST_CODE = 301;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_find_pass);
		init();
	}

	private void init() {
		topTitle = (TextView) findViewById(com.login.R.id.top_bar_title);
		topTitle.setText(com.login.R.string.sRetrievePassword);
		ll_region = (LinearLayout) findViewById(R.id.ll_region);
		txt_region = (TextView) findViewById(R.id.txt_region);
		submit = (Button) findViewById(R.id.submit);
		et_mobile = (EditText) findViewById(R.id.et_mobile);
		// Default region from the app locale, overwritten by the stored mobile or by the region
		// picker.
		nationalAbb = Tools.getAppLocale().getCountry();
		String defaultPhoneNumber = SettingUtil.getInstance().getDefaultMobile();
		if (!TextUtils.isEmpty(defaultPhoneNumber)) {
			defaultPhoneNumber.replace("+", "-");
			// Expects at least three '-'-separated parts: abbreviation, dialing code and number;
			// fewer parts throw ArrayIndexOutOfBoundsException.
			String values[] = defaultPhoneNumber.split("-");
			nationalAbb = values[0];
			String iddName = IDDCodeUtils.getDate(context,nationalAbb);
			String code = values[1];
			String phoneNumber = values[2];
			txt_region.setText(iddName + split + code);
			et_mobile.setText(phoneNumber);
		}
		
		et_email = (EditText) findViewById(R.id.et_email);
		et_email.setInputType(InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);
		clickListener();
	}

	private void clickListener() {
		ll_region.setOnClickListener(this);
		submit.setOnClickListener(this);
		findViewById(R.id.ll_find_pass).setOnClickListener(this);
		// Limits typed characters to digits while still asking for the phone keyboard, which keeps
		// the text parseable by Long.parseLong on submit.
		et_mobile.setKeyListener(new NumberKeyListener() {
			
			@Override
			protected char[] getAcceptedChars() {
				return new char[] { '1', '2', '3', '4', '5', '6', '7', '8', '9', '0' };
			}
			@Override
			public int getInputType() {
				return InputType.TYPE_CLASS_PHONE;
			}
		});
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		if (id == R.id.ll_region) {
			Intent intent = new Intent(context, IDDCodeActivity.class);
			startActivityForResult(intent, REGION_REQUEST_CODE);
		} else if (id == R.id.submit) {
			String iddStr = txt_region.getText().toString().trim();
			// Takes everything from the first '+' to the end, so "Name  +33" yields "+33"; text
			// with no '+' makes indexOf return -1 and substring throw.
			sCountryCode = iddStr.substring(iddStr.indexOf("+"));
			String email = et_email.getText().toString().trim();
			String phoneNumber = et_mobile.getText().toString().trim();
			if(phoneNumber.equals("")){
				Toast.makeText(context, com.login.R.string.sAlertInputMobile, Toast.LENGTH_SHORT).show();
			}else if (!Tools.isPhoneNumber(nationalAbb, Long.parseLong(phoneNumber))) {
				Toast.makeText(context, com.login.R.string.sAlertInputMobile, Toast.LENGTH_SHORT).show();
			}else if (email.equals("") || !Tools.isEmail(email)) {
				Toast.makeText(context, com.login.R.string.sAlertInputCorrectEmail, Toast.LENGTH_SHORT).show();
			}else {
				DialogShowLogic.showDialog(context, getString(com.login.R.string.sAlertSubmiting), true);
				HttpServicesImp.getInstance().forgotPassword(email,phoneNumber,sCountryCode,"",new HttpServicesImp.HttpRequestCallBack() {

					@Override
					public void onSuccess(String result, boolean isNode) {
						try {
							JSONObject respon = new JSONObject(result);
							String code = respon.getString("code");
							// "00" is success and closes the screen; "01", "11" and "12" all show
							// the wrong mobile or email message; any other code, a body that is
							// not JSON or one without "code" shows the generic failure.
							if (code.equals("00")) {
								Toast.makeText(context, com.login.R.string.sAlertFindPasswordSuccess, Toast.LENGTH_SHORT).show();
								finish();
							}else if (code.equals("01")) {
								Toast.makeText(context, com.login.R.string.sAlertWrongMobileEmail, Toast.LENGTH_SHORT).show();
							}else if(code.equals("11")) {
								Toast.makeText(context, com.login.R.string.sAlertWrongMobileEmail, Toast.LENGTH_SHORT).show();
							}else if(code.equals("12")) {
								Toast.makeText(context, com.login.R.string.sAlertWrongMobileEmail, Toast.LENGTH_SHORT).show();
							}
							else {
								Toast.makeText(context, com.login.R.string.sAlertFindPasswordFail, Toast.LENGTH_SHORT).show();
							}
						} catch (JSONException e) {
							e.printStackTrace();
							Toast.makeText(context, com.login.R.string.sAlertFindPasswordFail, Toast.LENGTH_SHORT).show();
						}
						// Sits after the try/catch, so the dialog is dismissed for every outcome
						// of a successful request, including unparseable bodies.
						DialogShowLogic.dimissDialog();
					}

					@Override
					public void onFailure(HttpException error, String msg) {
						Toast.makeText(context, com.login.R.string.sAlertNetError, Toast.LENGTH_SHORT).show();
						DialogShowLogic.dimissDialog();
					}
				});
			}
		} else if (id == R.id.ll_find_pass) {
			Tools.hideKeyBoard(context);
		}
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Any result other than cancel is read; the picker must supply "info" as the display text
		// and "nationalAbb" for number validation.
		if (resultCode!= RESULT_CANCELED) {
			
			switch (requestCode) {
			case REGION_REQUEST_CODE:
				txt_region.setText(data.getStringExtra("info"));
				nationalAbb = data.getStringExtra("nationalAbb");
				break;

			default:
				break;
			}
		}
	}
}
