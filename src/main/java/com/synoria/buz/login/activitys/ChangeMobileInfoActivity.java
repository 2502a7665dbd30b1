/*
 * Lets the user bind a phone number, change an existing one, or verify their phone before a
 * password reset; initView picks the mode from the "pageType" and "codemobile" extras. The region
 * label and number field are prefilled from the stored default mobile, which is split on "-". Each
 * click reads the number field and region label into singleinfo and sCountryCode. The click then
 * either requests an SMS code through getCode, which also locks the button for 60 seconds, or
 * checks the entered code through verifyCode. Binding sends the code straight to bindMobile, while
 * the other modes verify it first and then hand the number and region back to the caller with
 * RESULT_OK.
 */
package com.synoria.buz.login.activitys;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.InputType;
import android.text.TextUtils;
import android.text.method.NumberKeyListener;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.synoria.map.BaseActivity;
import com.synoria.map.logics.DialogShowLogic;
import com.synoria.taxi.logic.IDDCodeUtils;
import com.synoria.utils.Debuglog;
import com.synoria.utils.SettingUtil;
import com.synoria.utils.ToastUtils;
import com.synoria.utils.Tools;
import com.synoria.worldlist.R;
import com.login.AccountHttpServices.AccountHttpImp;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 绑定/修改手机号、重置密码
 */
public class ChangeMobileInfoActivity extends BaseActivity implements View.OnClickListener {
    private Context context = this;
    private EditText singleinfo_et;
    private TextView send_btn;
    private String singleinfo;// 输入的手机号码
    private String sCountryCode;//新的国家代码
    private Intent intent;
    private String mobile;// 原手机号码
    private String countryCode;//原国家代码
    /**
     * Separator between region name and calling code in the region label; onClick keeps only the
     * text from the first "+" on, so when the code carries a "+" the region name is not sent.
     */
    private String split = "  ";
    private TextView country_region_content;
    private EditText codeView;//验证码
    private Button submit;
    private Button obtain;
    private TextView topTitle;
    private RelativeLayout rl_country_region;
    private String nationalAbb;
    private String language;
    /**
     * Created by updateObtainView for the resend lockout and cancelled in onDestroy, so its
     * callbacks stop touching the button once the activity is gone.
     */
    CountDownTimer mTimer;

    private final int TYPE_SET_MOBILE = 0;//设置手机号
    private final int TYPE_RESET_MOBILE = 1;//修改手机号
    private final int TYPE_SET_PASS = 2;//设置（重置）密码
    /**
     * Stays -1 only until initView runs; any "pageType" extra other than -1 gives the
     * password-flow title and buttons, while verifyCode still branches on the numeric value
     * itself.
     */
    private int pageType = -1;//页面状态:修改手机号、设置手机号、设置密码(重置密码)

    /**
     * Request code for IDDCodeActivity, matched in onActivityResult before the chosen region is
     * read.
     */
    private final int REGION_REQUEST_CODE = 301;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_change_mobile_info);

        //设置验证码的语言
        int languageType = SettingUtil.getInstance().getLanguage();
        // Maps the app language setting to the language tag sent with the SMS request in getCode;
        // a value other than -1, 0 or 1 leaves language null.
        switch (languageType){
            case -1:
                language = "fr";
                break;
            case 0:
                language = "zh";
                break;
            case 1:
                language = "en";
                break;
        }
        initView();
    }

    @Override
    protected void onDestroy() {
        // Stops the countdown before teardown so onTick and onFinish do not run on a destroyed
        // activity.
        if (mTimer != null) {
            mTimer.cancel();
        }
        super.onDestroy();
    }

    private void initView() {
        topTitle = (TextView) findViewById(com.login.R.id.top_bar_title);
        rl_country_region = (RelativeLayout) findViewById(R.id.rl_country_region);
        country_region_content = ((TextView) findViewById(R.id.country_region_content));
        send_btn = (TextView) findViewById(com.login.R.id.send_btn);
        singleinfo_et = (EditText) findViewById(R.id.singleinfo_et);

        codeView = (EditText) findViewById(R.id.sms_code);
        obtain = (Button) findViewById(R.id.obtain_code);
        submit = (Button) findViewById(R.id.submit);

        // Default country abbreviation, later replaced by the stored default mobile or by the
        // region picked in IDDCodeActivity; Tools.isPhoneNumber validates against it.
        nationalAbb = Tools.getAppLocale().getCountry();//取得APP语言的国家名字

        intent = getIntent();
        // Start both as empty strings so isEquals can compare them even when no default mobile is
        // stored.
        countryCode = "";
        mobile = "";
        String codemobile = intent.getStringExtra("codemobile");//原手机号
        pageType = intent.getIntExtra("pageType", -1);

        // Password flow shows submit ("Next") and hides send_btn, so verification goes through the
        // submit branch of onClick rather than send_btn.
        if (pageType != -1) {
            topTitle.setText(com.login.R.string.sRetrievePassword);
            submit.setVisibility(View.VISIBLE);//下一步
            submit.setText(com.login.R.string.sNext);
            send_btn.setVisibility(View.GONE);//完成
            String countryCodeAndMobile = SettingUtil.getInstance().getDefaultMobile();
            if (!TextUtils.isEmpty(countryCodeAndMobile)) {
                // 拆分默认手机号里的国家简称、国家码、手机号码
                String[] ss = countryCodeAndMobile.split("-");
                nationalAbb = ss[0];//国家简称
                String region = IDDCodeUtils.getDate(context, nationalAbb);
                countryCode = ss[1];
                mobile = ss.length > 2 ? ss[2] : "";
                country_region_content.setText(region + split + countryCode);//国家地区与代码
                singleinfo_et.setText(mobile);
            }
        } else {
            // No original number in the intent means a first-time bind; otherwise the page changes
            // an existing number.
            if (TextUtils.isEmpty(codemobile)) {
                topTitle.setText(com.login.R.string.sSetMobile);
                pageType = TYPE_SET_MOBILE;
                submit.setVisibility(View.GONE);//下一步
                send_btn.setVisibility(View.VISIBLE);//完成
            } else {
                pageType = TYPE_RESET_MOBILE;
                topTitle.setText(com.login.R.string.sModifyMobile);
                send_btn.setVisibility(View.VISIBLE);//完成
                submit.setVisibility(View.GONE);//下一步
                String countryCodeAndMobile = SettingUtil.getInstance().getDefaultMobile();
                if (!TextUtils.isEmpty(countryCodeAndMobile)) {
                    // 拆分默认手机号里的国家简称、国家码、手机号码
                    String[] ss = countryCodeAndMobile.split("-");
                    nationalAbb = ss[0];//国家简称
                    String region = IDDCodeUtils.getDate(context, nationalAbb);
                    countryCode = ss[1];
                    mobile = ss.length > 2 ? ss[2] : "";
                    country_region_content.setText(region + split + countryCode);//国家地区与代码
                    singleinfo_et.setText(mobile);
                }
            }
        }
        Tools.showSoftInput(context, singleinfo_et);
        clickListener();
    }

    private void clickListener() {
        obtain.setOnClickListener(this);
        submit.setOnClickListener(this);
        rl_country_region.setOnClickListener(this);
        send_btn.setOnClickListener(this);
        // Only the digits 0–9 are accepted, which keeps the field parseable by Long.parseLong in
        // onClick.
        singleinfo_et.setKeyListener(new NumberKeyListener() {

            @Override
            public int getInputType() {
                return InputType.TYPE_CLASS_PHONE;
            }

            @Override
            protected char[] getAcceptedChars() {
                char[] numberChars = {'1', '2', '3', '4', '5', '6', '7',
                        '8', '9', '0',};
                return numberChars;
            }

        });
        // Tapping the page background hides the keyboard.
        findViewById(R.id.ll_changemobile).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Refreshed on every click, including the region tap, so the later branches work on
        // current input.
        singleinfo = singleinfo_et.getText().toString().trim();

        /**
         * 可能输入国家代码+号，去掉+号前面字符
         */
        sCountryCode = country_region_content.getText().toString().trim();
        // For example, the label "Region  +86" becomes "+86"; a label without "+" is kept whole
        // after trimming.
        int startIndex = sCountryCode.indexOf("+");
        if (-1 != startIndex)
            sCountryCode = sCountryCode.substring(startIndex);
        int id = v.getId();
        if (id == R.id.rl_country_region) {
            intent = new Intent(context, IDDCodeActivity.class);
            startActivityForResult(intent, REGION_REQUEST_CODE);
        } else if (id == com.login.R.id.send_btn) {

            if (singleinfo.equals("")) {
                Toast.makeText(context, com.login.R.string.sAlertContentNotNull, Toast.LENGTH_SHORT).show();
            } else {
                // The same calling code and number as the stored default finishes without setting
                // a result.
                if (isEquals()) {
                    finish();
                } else {
                    //验证手机号
                    if (!Tools.isPhoneNumber(nationalAbb, Long.parseLong(singleinfo))) {
                        Toast.makeText(context, com.login.R.string.sAlertInputMobile, Toast.LENGTH_SHORT).show();
                    } else {
                        // verifyCode still rejects an empty SMS code before any request is made.
                        verifyCode();//调用接口
                    }
                }
            }
        } else if (id == R.id.ll_changemobile) {
            Tools.hideKeyBoard(context);
        } else if (id == R.id.obtain_code) {
            // verifyPhone only checks that the field is non-empty; the number format is not
            // checked on this path.
            if (verifyPhone()) {
                getCode();// 获取验证码
            }
        } else if (id == R.id.submit) {
            if (verifyPhone()) {
                verifyCode();// 验证
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only the region request is handled; a cancelled pick keeps the previous region, and the
        // new label is parsed again on the next click.
        if (resultCode != RESULT_CANCELED && requestCode == REGION_REQUEST_CODE) {
            String regionInfo = data.getStringExtra("info");
            nationalAbb = data.getStringExtra("nationalAbb");
            country_region_content.setText(regionInfo);
        }
    }

    private boolean isEquals() {
        // Both stored values start as "", so with no stored default this only matches empty input,
        // which onClick rejects before calling this.
        return countryCode.equals(sCountryCode) && mobile.equals(singleinfo);
    }

    /**
     * Checks the network, shows the loading dialog and requires a non-empty code. Binding then
     * goes to setMobile; other modes first ask the server to check the code and branch on pageType
     * when it succeeds. The error paths close the dialog through showResultCode or showFailure.
     */
    private void verifyCode() {
        if (!Tools.isNetworkConnected()) {
            ToastUtils.showToast(context, getString(com.login.R.string.sAlertNetError));
            return;
        }
        DialogShowLogic.showDialog(context, getString(com.login.R.string.sLoading), true);
        String code = codeView.getText().toString().trim();
        if (TextUtils.isEmpty(code)) {
            DialogShowLogic.dimissDialog();
            ToastUtils.showToast(context, getString(com.login.R.string.sWrongVerifyCode));
            return;
        }
        // Binding sends the code together with the number in one request, so the separate
        // verification call is skipped.
        if (pageType == TYPE_SET_MOBILE) {//设置手机号
            setMobile(code);
            return;
        }
        AccountHttpImp.getInstance().verifyCode(singleinfo, sCountryCode, code, new AccountHttpImp.HttpRequestCallBack() {
            @Override
            public void onSuccess(String result, boolean isSuccess) {
                if (isSuccess) {//验证成功
                    switch (pageType) {
                        case TYPE_RESET_MOBILE://修改手机号
                            resetMobile();
                            break;
                        case TYPE_SET_PASS://设置/重置密码
                            setPass();
                            break;
                        // TYPE_SET_MOBILE returns earlier, so only an unknown pageType reaches
                        // this branch.
                        default://不执行任何操作
                            break;
                    }
                } else {
                    showResultCode(result);
                }
            }

            @Override
            public void onFailure(Exception e, String result) {
                showFailure();
            }
        });

    }

    /**
     * Sends user id, login id, number, calling code, SMS code and Tools.getCurrentLanguage() in
     * one bind request. On success it returns the number, abbreviation and calling code as
     * "et_content", "nationalAbb" and "regionId".
     */
    private void setMobile(String code) {
        long userId = SettingUtil.getInstance().getUserId();
        String loginId = SettingUtil.getInstance().getLoginId();
        String language = Tools.getCurrentLanguage();
        AccountHttpImp.getInstance().bindMobile(userId, loginId,singleinfo, sCountryCode, code, language, new AccountHttpImp.HttpRequestCallBack() {
            @Override
            public void onSuccess(String result, boolean isSuccess) {
                if (isSuccess) {
                    // 将输入的手机号返回到前一页
                    intent.putExtra("et_content", singleinfo);
                    intent.putExtra("nationalAbb", nationalAbb);
                    intent.putExtra("regionId", sCountryCode);
                    // The intent field is reused as the result intent, so these extras reach the
                    // caller through onActivityResult.
                    setResult(RESULT_OK, intent);
                    finish();
                } else {
                    showResultCode(result);
                }
            }

            @Override
            public void onFailure(Exception e, String result) {
                showFailure();
            }
        });
    }

    /**
     * Runs only after the server accepted the code and returns the same three extras as setMobile.
     */
    private void resetMobile() {//修改手机号
        intent.putExtra("et_content", singleinfo);
        intent.putExtra("nationalAbb", nationalAbb);
        intent.putExtra("regionId", sCountryCode);
        setResult(RESULT_OK, intent);
        finish();
    }

    /**
     * Password mode returns no extras; ChangePassActivity acts only on RESULT_OK.
     */
    private void setPass() {//重置密码
        setResult(RESULT_OK, intent);
        finish();
    }

    private boolean verifyPhone() {
        singleinfo = singleinfo_et.getText().toString().trim();
        if (TextUtils.isEmpty(singleinfo)) {
            ToastUtils.showToast(context, getString(com.login.R.string.sAlertInputMobile));
            return false;
        }
        return true;
    }

    /**
     * The button is locked before the request is sent, and the 60-second countdown runs whether or
     * not the request succeeds.
     */
    private void getCode() {
        if (!Tools.isNetworkConnected()) {
            ToastUtils.showToast(context, getString(com.login.R.string.sAlertNetError));
            return;
        }
        updateObtainView(true);
        AccountHttpImp.getInstance().getVerificationCode(singleinfo, sCountryCode, language, new AccountHttpImp.HttpRequestCallBack() {
            @Override
            public void onSuccess(String result, boolean isSuccess) {
                Debuglog.i("-----verifycode", "response: " + result + " isSuccess:" + isSuccess);
                if (isSuccess) {
                    ToastUtils.showToast(context, getString(com.login.R.string.sVerifySMSSuccess));

                } else {
                    showResultCode(result);
                }
            }

            @Override
            public void onFailure(Exception e, String result) {
                Debuglog.i("-----verifycode", "exception: " + e + "   result:" + result);
                showFailure();
            }
        });
    }

    private void updateObtainView(boolean isRunning) {
        obtain.setFocusable(!isRunning);
        obtain.setClickable(!isRunning);
        if (isRunning) {
            obtain.setTextColor(context.getResources().getColor(com.login.R.color.gray2));
            // Runs for 60000 ms with 1000 ms ticks; for example, 45000 ms remaining shows "45s".
            mTimer = new CountDownTimer(60000L, 1000L) {
                @Override
                public void onTick(long millisUntilFinished) {
                    obtain.setText(millisUntilFinished / 1000L + "s");
                }

                @Override
                public void onFinish() {
                    // Restores the label, colour and clickability so a new code can be requested.
                    obtain.setTextColor(context.getResources().getColor(com.login.R.color.black));
                    obtain.setText(com.login.R.string.sGetVerifyCode);
                    obtain.setFocusable(true);
                    obtain.setClickable(true);
                }
            }.start();
        }
    }

    private void showFailure() {
        DialogShowLogic.dimissDialog();
        ToastUtils.showToast(context, getString(com.login.R.string.sAlertOperateFail));
    }

    /**
     * Reads the "code" field from the server reply. "10" shows the too-frequent message, and "03",
     * "51", "52" or "53" show the wrong-code message. Every other value, a missing field or
     * unparseable JSON shows the generic failure toast.
     */
    private void showResultCode(String result) {
        DialogShowLogic.dimissDialog();
        // Stays null when the reply is empty or not valid JSON, which falls through to the generic
        // failure toast.
        String code = null;
        if (!TextUtils.isEmpty(result)) {
            try {
                JSONObject jsonObject = new JSONObject(result);
                code = jsonObject.optString("code");
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        if (TextUtils.isEmpty(code)) {
            ToastUtils.showToast(context, getString(com.login.R.string.sAlertOperateFail));
        } else if ("10".equals(code)) {
            ToastUtils.showToast(context, getString(com.login.R.string.sRequestTooFrequent));
        } else if ("03".equals(code) || "51".equals(code) || "52".equals(code) || "53".equals(code)) {
            ToastUtils.showToast(context, getString(com.login.R.string.sWrongVerifyCode));
        } else {
            ToastUtils.showToast(context, getString(com.login.R.string.sAlertOperateFail));
        }
    }
}
