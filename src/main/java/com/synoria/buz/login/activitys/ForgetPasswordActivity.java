/*
 * Lets a user confirm a phone number with an SMS code before going on to set a new password.
 * onCreate picks a language tag from the app setting. It then fills in the phone number, dial code
 * and country from the launching intent, and the country picker sends its choice back through
 * onActivityResult. The send-code button checks the number, asks the server for a code and starts
 * a 60-second countdown on success. Submit checks the code and opens SetPasswordActivity.
 * FormTextWatcher enables or disables the buttons as the fields change, and for CN numbers it
 * rewrites the phone field into groups. A broadcast with action_set_password_complete closes this
 * screen.
 */
package com.synoria.buz.login.activitys;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.Editable;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.method.NumberKeyListener;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.synoria.map.BaseActivity;
import com.synoria.map.logics.DialogShowLogic;
import com.synoria.map.logics.StaticRecordLogic;
import com.synoria.utils.CountryId;
import com.synoria.utils.SettingUtil;
import com.synoria.utils.ToastUtils;
import com.synoria.utils.Tools;
import com.synoria.views.ClearEditText;
import com.synoria.worldlist.R;
import com.login.AccountHttpServices.AccountHttpImp;

import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONException;
import org.json.JSONObject;

public class ForgetPasswordActivity extends BaseActivity implements View.OnClickListener {
    private ImageView banner;
    private ClearEditText phone;
    private EditText code;
    private TextView numberTip;
    private Button sendCode;
    FormTextWatcher phoneWatcher;
    Button submit;
    /**
     * Request code for the country picker; onActivityResult applies a returned result only when
     * the request code matches this value.
     */
    private final int REGION = 301;
    private Timer mTimer;
    private TimerTask mTimerTask;
    private Context context;
    /**
     * countryCode and mobile are read again from the fields by verifyPhone and smsLogin just
     * before each request, so sendCode depends on verifyPhone having run first.
     */
    private String countryCode;
    private String mobile;
    /**
     * Language tag sent with the verification-code request; it stays null when the language
     * setting is not 0, 1 or 2.
     */
    private String language;
    private CountDownTimer countDownTimer;
    /**
     * Two-letter country key passed to Tools for parsing and validation, and tested by
     * FormTextWatcher to switch on CN grouping; it starts from the app locale.
     */
    private String nationalAbb;
    /**
     * The number of digits the phone number must exceed before the send and submit buttons can be
     * enabled: 10 for CN, so 11 digits are needed, and 7 for other countries.
     */
    private int phoneSize = 7;
    private SetPasswordCompleteReceive receive;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setPageName("ForgetPassword");
        setContentView(R.layout.activity_forget_password);
        StaticRecordLogic.getInstance().addRecord(100000042);
        initView();
        context = this;

        // The phoneSize set in this switch is overwritten almost at once, because setPhoneNumber
        // ends with setNationalAbb, so the country decides the final value; for Chinese only,
        // long-click on the phone field is turned off.
        int language = SettingUtil.getInstance().getLanguage();
        switch (language){
            case 0:
                this.language = "zh";
                phone.setLongClickable(false);
                phoneSize = 10;
                break;
            case 1:
                this.language = "en";
                phone.setLongClickable(true);
                phoneSize = 7;
                break;
            case 2:
                this.language = "fr";
                phone.setLongClickable(true);
                phoneSize = 7;
                break;
        }
        // Must run after initView, because it writes into numberTip, phone and banner.
        setPhoneNumber();

        // The receiver is registered here and unregistered in onDestroy; when a broadcast with
        // this action arrives, it finishes this screen.
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("action_set_password_complete");
        receive = new SetPasswordCompleteReceive();
        registerReceiver(receive, intentFilter);
    }

    /**
     * Intent extras override the defaults. A non-empty nationalAbb replaces the locale country, a
     * non-empty countryCode replaces the dial code shown, and a non-empty mobile is put in the
     * field with the cursor at the end. setNationalAbb runs even without an intent, so phoneSize
     * and the flag always match the final country.
     */
    private void setPhoneNumber(){
        nationalAbb=Tools.getAppLocale().getCountry();
        Intent intent = getIntent();
        if (intent != null){
            String mobile = intent.getStringExtra("mobile");
            String nationalAbbIntent = intent.getStringExtra("nationalAbb");
            if (!TextUtils.isEmpty(nationalAbbIntent))
                nationalAbb = nationalAbbIntent;
            String countryCode = intent.getStringExtra("countryCode");
            if (!TextUtils.isEmpty(countryCode))
                numberTip.setText(countryCode);
            if (!TextUtils.isEmpty(mobile)) {
                phone.setText(mobile);
                phone.setSelection(phone.getText().toString().length());
            }
        }
        setNationalAbb(nationalAbb);
    }

    private void initView() {
        TextView titleBar = (TextView) findViewById(com.login.R.id.top_bar_title);
        ImageView back = (ImageView) findViewById(com.login.R.id.btnBack);
        titleBar.setText(com.login.R.string.sRetrievePassword);

        submit = (Button) findViewById(R.id.submit);
        submit.setOnClickListener(this);
        LinearLayout banner = (LinearLayout) findViewById(R.id.ll_banner);
        this.numberTip = (TextView) findViewById(R.id.tv_number_tip);
        this.banner = (ImageView) findViewById(R.id.iv_banner);
        this.code = (EditText) findViewById(R.id.code);
        this.sendCode = (Button) findViewById(R.id.send_code);
        this.phone = (ClearEditText) findViewById(R.id.et_username);
        banner.setOnClickListener(this);
        back.setOnClickListener(this);
        sendCode.setOnClickListener(this);

        // Only the digits 0 to 9 can be typed, on the phone keypad; the spaces that
        // FormTextWatcher inserts arrive through setText and bypass this listener.
        phone.setKeyListener(new NumberKeyListener() {

            @Override
            protected char[] getAcceptedChars() {
                char[] chars = new char[]{'1', '2', '3', '4', '5', '6', '7',
                        '8', '9', '0'};
                return chars;
            }

            @Override
            public int getInputType() {
                return InputType.TYPE_CLASS_PHONE;
            }
        });
        // phoneWatcher is kept in a field so that onTextChanged can detach it while rewriting the
        // phone text and attach it again afterwards.
        phoneWatcher = new FormTextWatcher(R.id.et_username);
        phone.addTextChangedListener(phoneWatcher);
        // The code field uses the same watcher class, but its CN branches test viewId, so for this
        // field only afterTextChanged does any work.
        code.addTextChangedListener(new FormTextWatcher(R.id.code));
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == com.login.R.id.btnBack) {
            finish();
        } else if (id == R.id.ll_banner) {
            // Opens the country picker; the choice comes back in onActivityResult under REGION.
            startActivityForResult(new Intent(ForgetPasswordActivity.this, IDDCodeActivity.class), REGION);
        } else if (id == R.id.send_code) {
            // verifyPhone also stores the mobile and countryCode that sendCode sends, so it must
            // run before the network check and the request.
            if (verifyPhone()) {
                if (Tools.isNetworkConnected()) {
                    sendCode();
                } else {
                    ToastUtils.showToast(this, getString(com.login.R.string.sAlertNetError));
                }
            }
        } else if (id == R.id.submit) {
            smsLogin();
        }
    }

    /**
     * Reads the dial code and the number, as parsed by Tools.getPhone for the current country,
     * into the fields. It rejects an empty number with one toast and a number that
     * Tools.isPhoneNumber refuses with another, and hides the keyboard only when both checks pass.
     */
    private boolean verifyPhone() {
        countryCode = numberTip.getText().toString().trim();
        mobile = Tools.getPhone(phone, nationalAbb);
        if (TextUtils.isEmpty(mobile)) {
            ToastUtils.showToast(this, getString(com.login.R.string.sInputphone));
            return false;
        }
        if (!Tools.isPhoneNumber(nationalAbb,Long.parseLong(mobile))) {
            ToastUtils.showToast(this, getString(com.login.R.string.sAlertInputMobile));
            return false;
        }
        Tools.hideKeyBoard(this);
        return true;
    }

    /**
     * A reply with isSuccess shows a toast and starts the countdown. A reply without it hands the
     * raw body to showResultCode, and a transport failure shows the network error.
     */
    private void sendCode() {
        AccountHttpImp.getInstance()
            .getVerificationCode(mobile, countryCode, language, new AccountHttpImp.HttpRequestCallBack() {
                @Override
                public void onSuccess(String result, boolean isSuccess) {
                    if (isSuccess) {
                        Tools.showToast(com.login.R.string.sToastcodesent);
                        updateObtainView(true);
                    } else {
                        showResultCode(result.toString());
                    }
                }

                @Override
                public void onFailure(Exception exception, String message) {
                    Tools.showToast(com.login.R.string.sAlertNetError);
                }
            });
    }

    /**
     * Only a true argument starts a timer; false just re-enables the button. The timer runs 60000
     * ms with a 1000 ms tick, and l / 1000 truncates, so 59999 ms left shows as "59s". onFinish
     * restores the label and re-enables the button.
     */
    private void updateObtainView(boolean isCounting) {
        sendCode.setEnabled(!isCounting);
        if (isCounting) {
            countDownTimer = new CountDownTimer(60000, 1000) {
                @Override
                public void onTick(long l) {
                    sendCode.setText(l / 1000 + "s");
                }

                @Override
                public void onFinish() {
                    sendCode.setText(com.login.R.string.sGetVerifyCode);
                    sendCode.setEnabled(true);
                }
            };
            countDownTimer.start();
        }
    }

    /**
     * Reads the phone, dial code and code again from the fields instead of using values stored by
     * verifyPhone. It checks, in order, an empty number, an empty code and the network, and stops
     * at the first failure; it does not run isPhoneNumber.
     */
    private void smsLogin() {
        mobile = Tools.getPhone(phone, nationalAbb);
        countryCode = numberTip.getText().toString().trim();
        String verificationCode = code.getText().toString().trim();
        if (TextUtils.isEmpty(mobile)) {
            ToastUtils.showToast(context, getString(com.login.R.string.sInputphone));
            return;
        }
        if (TextUtils.isEmpty(verificationCode)) {
            ToastUtils.showToast(context, getString(com.login.R.string.sInputcode));
            return;
        }
        if (!Tools.isNetworkConnected()) {
            ToastUtils.showToast(this, getString(com.login.R.string.sAlertNetError));
            return;
        }
        Tools.hideKeyBoard(context);
        // The loading dialog is dismissed in every callback path, both success and failure.
        DialogShowLogic.showDialog(context, getString(com.login.R.string.sLoading), true);
        AccountHttpImp.getInstance().verifyCode(mobile, countryCode, verificationCode, new AccountHttpImp.HttpRequestCallBack() {
            @Override
            public void onSuccess(String result, boolean isSuccess) {
                DialogShowLogic.dimissDialog();
                if (isSuccess) {
                    StaticRecordLogic.getInstance().addRecord(100000043);
                    // The next screen gets the number and dial code as they are in the fields when
                    // the callback runs; this screen stays open until the completion broadcast
                    // arrives.
                    Intent intent = new Intent(ForgetPasswordActivity.this, SetPasswordActivity.class);
                    intent.putExtra("mobile",Tools.getPhone(phone, nationalAbb));
                    intent.putExtra("countryCode", numberTip.getText().toString().trim());
                    context.startActivity(intent);
                } else {
                    DialogShowLogic.dimissDialog();
                    showResultCode(result.toString());
                }
            }

            @Override
            public void onFailure(Exception exception, String message) {
                DialogShowLogic.dimissDialog();
                Tools.showToast(com.login.R.string.sAlertNetError);
            }
        });
    }

    /**
     * Takes the "code" value from a JSON error body. An empty body, JSON that fails to parse, or a
     * missing key (optString returns "") all lead to the first branch. For example, {"code":"52"}
     * shows sToastcheckcode, and {"code":"99"} falls to the general failure toast.
     */
    private void showResultCode(String result) {
        DialogShowLogic.dimissDialog();
        String code = null;
        if (!TextUtils.isEmpty(result)) {
            try {
                JSONObject jsonObject = new JSONObject(result);
                code = jsonObject.optString("code");
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        if (TextUtils.isEmpty(code)) {//The SMS code request failed
            ToastUtils.showToast(context, getString(com.login.R.string.sToastcodefailed));
        } else if ("10".equals(code)) {//Too many requests
            ToastUtils.showToast(context, getString(com.login.R.string.sToastcodefrequent));
        } else if ("03".equals(code) || "51".equals(code)|| "52".equals(code)|| "53".equals(code)){
            ToastUtils.showToast(context, getString(com.login.R.string.sToastcheckcode));
        } else {// General failure
            ToastUtils.showToast(context, getString(com.login.R.string.sAlertOperateFail));
        }
    }

    /**
     * After a country is picked, the phone and code fields are cleared so that a number typed for
     * the old country is not sent with the new one. The new dial code is shown, and setNationalAbb
     * updates phoneSize and the flag.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // IDDCodeActivity sets RESULT_OK only when a country row is picked.
        if (resultCode == RESULT_CANCELED) { // cancelled
            return;
        }
        if (REGION == requestCode) {
            if (phone != null)
                phone.getText().clear();
            if (code != null)
                code.getText().clear();
            String numbers = data.getStringExtra("infoForHotelCheckOut");
            if (!TextUtils.isEmpty(numbers)) {
                if (numberTip != null)
                    numberTip.setText(numbers);
            }
            nationalAbb = data.getStringExtra("nationalAbb");
            if (!TextUtils.isEmpty(nationalAbb))
                setNationalAbb(nationalAbb);
        }
    }

    /**
     * Each field gets its own instance, told apart by viewId. For the CN phone field,
     * beforeTextChanged saves the text and marks edits in the middle of the text as not effective.
     * onTextChanged then either puts the saved text back or inserts the group spaces.
     * afterTextChanged updates the buttons for both fields.
     */
    public class FormTextWatcher implements TextWatcher {

        /**
         * startPosition is the cursor position to restore, oldInputString is the text saved before
         * the edit, and effective is cleared for an edit in the middle of the text and set again
         * once the text is restored.
         */
        private int startPosition = 0;
        private String oldInputString = "";
        private boolean effective = true;
        private int viewId;

        public FormTextWatcher(int viewId) {
            this.viewId = viewId;
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            startPosition = start;
            oldInputString = s.toString();
            // A one-character insertion before the end (after == 1 and start < length) or a
            // one-character deletion that is not at the last position (start + 1 < length) is
            // marked not effective. For example, deleting at start 2 in "138 1234" (length 8)
            // gives 3 < 8, so the edit is undone with the cursor at 3.
            if ("CN".equals(nationalAbb) && R.id.et_username == viewId) {
                if (after == 1 && start < s.toString().length()) {
                    startPosition = start;
                    effective = false;
                }

                if (count == 1) {
                    if (start + 1 < s.toString().length()) {
                        startPosition = start + 1;
                        effective = false;
                    }
                }
            }
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            // The watcher removes itself before calling setText and adds itself back at the end,
            // so its own rewrites do not run this method again.
            if ("CN".equals(nationalAbb) && R.id.et_username == viewId) {
                if (phoneWatcher != null)
                    phone.removeTextChangedListener(phoneWatcher);
                // An edit that is not effective is undone by putting back the saved text and
                // cursor; if the edit left the field empty, the field is cleared instead.
                if (!effective) {
                    if (s.toString().length() > 0) {
                        phone.setText(oldInputString);
                        phone.setSelection(startPosition);
                    } else {
                        phone.getText().clear();
                    }
                    effective = true;
                } else {
                    // Grouping as digits are typed at the end: a length of 4 or 9 means the new
                    // character sits where a space belongs. For example, typing "1" after "138"
                    // gives "1381", which becomes "138 1"; typing "5" after "138 1234" gives "138
                    // 1234 5". A space already in that slot is dropped.
                    if (count == 1) {
                        // Group the number as "xxx xxxx xxxx"
                        String currentInput = s.toString();
                        int currentInputLength = currentInput.length();
                        if (4 == currentInputLength) {
                            if ((currentInput.substring(currentInputLength - 1)).equals(new String(" "))) {
                                String str = currentInput.substring(0, currentInputLength - 1);
                                phone.setText(str);
                                phone.setSelection(str.length());
                            } else {
                                String str = currentInput.substring(0, currentInputLength - 1) + " " + currentInput.substring(currentInputLength - 1);
                                phone.setText(str);
                                phone.setSelection(str.length());
                            }
                        } else if (9 == currentInputLength) {
                            if ((currentInput.substring(currentInputLength - 1)).equals(new String(" "))) {
                                String str = currentInput.substring(0, currentInputLength - 1);
                                phone.setText(str);
                                phone.setSelection(str.length());
                            } else {
                                String str = currentInput.substring(0, currentInputLength - 1) + " " + currentInput.substring(currentInputLength - 1);
                                phone.setText(str);
                                phone.setSelection(str.length());
                            }
                        }
                    }
                    // After a one-character deletion at the end, trim removes a trailing space;
                    // for example, deleting the last "1" from "138 1" leaves "138 ", which becomes
                    // "138".
                    if (before == 1) {
                        phone.setText(s.toString().trim());
                        phone.setSelection(s.toString().trim().length());
                    }
                }
                if (phoneWatcher != null)
                    phone.addTextChangedListener(phoneWatcher);
            }
        }

        /**
         * Runs for both fields. Submit is enabled only when the phone length from
         * Tools.getPhoneLength exceeds phoneSize and the trimmed code has at least 6 characters;
         * for CN that means 11 digits. Only the phone field's watcher changes the send button.
         */
        @Override
        public void afterTextChanged(Editable s) {
            int phoneLength = Tools.getPhoneLength(phone, nationalAbb);
            boolean isPhoneNumberEffective = phoneLength > phoneSize;
            boolean isCodeEffective = ForgetPasswordActivity.this.code.getText().toString().trim().length() > 5;
            if (isPhoneNumberEffective && isCodeEffective) {
                ForgetPasswordActivity.this.submit.setEnabled(true);
            } else {
                ForgetPasswordActivity.this.submit.setEnabled(false);
            }
            if (R.id.et_username == viewId)
                sendCode.setEnabled(phoneLength > phoneSize);
        }
    }

    /**
     * CN sets phoneSize to 10 and any other country to 7; the flag changes only when CountryId
     * finds an icon, so otherwise the previous image stays.
     */
    private void setNationalAbb(String nation){
        if ("CN".equals(nation))
            phoneSize = 10;
        else{
            phoneSize = 7;
        }

        Drawable drawableByAbb= CountryId.getCountryIconDrawableByCode(this,nation);
        if (drawableByAbb != null)
            banner.setImageDrawable(drawableByAbb);
    }

    /**
     * Cancels the countdown so its callbacks stop updating the button, and unregisters the
     * receiver that onCreate registered.
     */
    @Override
    protected void onDestroy() {
        if (countDownTimer != null)
            countDownTimer.cancel();
        if (receive != null)
            unregisterReceiver(receive);
        super.onDestroy();
    }

    class SetPasswordCompleteReceive extends BroadcastReceiver{
        @Override
        public void onReceive(Context context, Intent intent) {
            // The action is checked again, so any other intent delivered to this receiver is
            // ignored.
            if (intent != null && "action_set_password_complete".equals(intent.getAction())){
                ForgetPasswordActivity.this.finish();
            }
        }
    };
}
