/*
 * Lets the user enter a new password for the account named by the "mobile" and "countryCode"
 * extras, then sends it to the account service. The submit button is enabled only once the field
 * holds at least 6 characters. setPassword can be reached from the button or from the keyboard's
 * done or Enter key. It checks length and characters, checks the network, shows a loading dialog,
 * passes the password through SHA1Util.Md5 and calls setNewPassword. On a valid reply it records a
 * statistic, opens SetPasswordCompleteActivity and finishes. A receiver for
 * "action_set_password_complete" also finishes this screen; it is registered in onCreate and
 * unregistered in onDestroy.
 */
package com.synoria.buz.login.activitys;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.synoria.map.BaseActivity;
import com.synoria.map.logics.DialogShowLogic;
import com.synoria.map.logics.StaticRecordLogic;
import com.synoria.utils.Debuglog;
import com.synoria.utils.SHA1Util;
import com.synoria.utils.SettingUtil;
import com.synoria.utils.ToastUtils;
import com.synoria.utils.Tools;
import com.synoria.worldlist.R;
import com.login.AccountHttpServices.AccountHttpImp;

public class SetPasswordActivity extends BaseActivity implements View.OnClickListener{
    /**
     * Submits on the IME done action or on any key event carrying Enter. Returning false for other
     * actions leaves them to the editor's default handling.
     */
    private TextView.OnEditorActionListener sloginListener = new TextView.OnEditorActionListener() {

        @Override
        public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
            // event is null when the action comes from the soft keyboard's action button, so it is
            // checked before its key code is read.
            if (actionId == EditorInfo.IME_ACTION_DONE || (event != null
                    && event.getKeyCode() == KeyEvent.KEYCODE_ENTER)) {
                setPassword();
            }
            else
            {
                return false;
            }
            return true;
        }
    };
    /**
     * False while the password is masked; it flips after each tap on the eye icon.
     */
    private boolean mbDisplayFlg;
    private EditText pwd;
    private ImageView showPsd;
    private Context context;
    private String language="zh";
    private String mobile;
    private String countryCode;
    private SetPasswordCompleteReceive receive;
    private String nationalAbb;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_set_password);
        context = this;
        initView();
        // Maps setting index 0, 1 and 2 to "zh", "en" and "fr"; any other index keeps the default
        // "zh".
        switch (SettingUtil.getInstance().getLanguage()) {
            case 0:
                language = "zh";
                break;
            case 1:
                language = "en";
                break;
            case 2:
                language = "fr";
                break;
        }
        setPhoneNumber();
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("action_set_password_complete");
        receive = new SetPasswordCompleteReceive();
        // The receiver lets another screen close this one by broadcasting
        // "action_set_password_complete"; onDestroy must unregister it.
        registerReceiver(receive, intentFilter);
    }

    private void setPhoneNumber() {
        Intent intent = getIntent();
        mobile = intent.getStringExtra("mobile");
        countryCode = intent.getStringExtra("countryCode");
    }
    private void initView() {
        TextView txtTitle = (TextView) findViewById(com.login.R.id.top_bar_title);
        ImageView btnBack = (ImageView) findViewById(com.login.R.id.btnBack);
        txtTitle.setText(com.login.R.string.sRetrievePassword);
        showPsd = (ImageView) findViewById(R.id.icon_show_password);
        pwd = (EditText)findViewById(R.id.et_pwd);
        final Button submit =(Button)findViewById(R.id.submit);
        submit.setOnClickListener(this);
        showPsd.setOnClickListener(this);
        pwd.setTypeface(Typeface.DEFAULT);
        pwd.setTransformationMethod(new PasswordTransformationMethod());
        pwd.setOnEditorActionListener(sloginListener);
        btnBack.setOnClickListener(this);
        pwd.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                String pwd = s.toString();
                // This count uses the untrimmed text, so six spaces enable the button. setPassword
                // then trims them to length 0 and shows the incorrect-password toast.
                if (pwd.length() >= 6) {
                    submit.setEnabled(true);
                } else {
                    submit.setEnabled(false);
                }
            }
        });
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.icon_show_password) {
            if (mbDisplayFlg == false) {
                pwd.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
                showPsd.setImageResource(com.login.R.drawable.my_icon_password_show);
            } else {
                pwd.setTransformationMethod(PasswordTransformationMethod.getInstance());
                showPsd.setImageResource(com.login.R.drawable.my_icon_password_hidden);
            }
            // Puts the cursor back at the end of the text after the transformation method is
            // swapped.
            pwd.setSelection(pwd.getText().length());
            // The flag is toggled after the switch, so the branch above used the state from before
            // this tap.
            mbDisplayFlg = !mbDisplayFlg;
        } else if (id == com.login.R.id.btnBack) {
            finish();
        } else if (id == R.id.submit) {
            setPassword();
        }
    }

    private void setPassword() {
        String strPwd = pwd.getText().toString().trim();
        // The trimmed length must be 6 to 20. For example, a 21-character entry stops here, before
        // the regex is checked.
        if (strPwd.length() < 6 || strPwd.length() > 20) {
            Toast.makeText(this, com.login.R.string.sAlertInputCorrectPassword, Toast.LENGTH_SHORT).show();
        } else {
            // Only ASCII letters and digits are accepted. "abc12!" passes the length check but
            // fails here and shows the special-symbols toast.
            String regex = "^[0-9a-zA-Z]{6,20}$";
            boolean isSpecial = strPwd.matches(regex);
            if (!isSpecial) {
                Toast.makeText(this, com.login.R.string.sToastspecialsymbols, Toast.LENGTH_SHORT).show();
            } else {
                // The network is checked before the dialog is shown, so no loading dialog needs
                // dismissing on this early return.
                if(!Tools.isNetworkConnected()){
                    ToastUtils.showToast(this,getString(com.login.R.string.sAlertNetError));
                    return;
                }
                DialogShowLogic.showDialog(context,getString(com.login.R.string.sLoading),true);
                // mobile and countryCode are null if the launching intent lacked those extras. The
                // password is sent through SHA1Util.Md5, not as typed.
                AccountHttpImp.getInstance().setNewPassword(SHA1Util.Md5(strPwd), mobile,countryCode,new AccountHttpImp.HttpRequestCallBack() {
                    @Override
                    public void onSuccess(String result, boolean isValid) {
                        // The dialog is dismissed first on both the success and failure callbacks,
                        // so it never outlives the request.
                        DialogShowLogic.dimissDialog();
                        if (isValid){
                            StaticRecordLogic.getInstance().addRecord(100000044);
                            Intent intent=new Intent(SetPasswordActivity.this,SetPasswordCompleteActivity.class);
                            context.startActivity(intent);
                            finish();
                        }else {
                            // A reply that is not valid is logged and shown as a generic
                            // operation-failed toast, and the screen stays open for another try.
                            Debuglog.e("tag",result.toString());
                            ToastUtils.showToast(context,getString(com.login.R.string.sAlertOperateFail));
                        }
                    }

                    @Override
                    public void onFailure(Exception e, String result) {
                        DialogShowLogic.dimissDialog();
                        // Any transport failure is reported as a network error, whatever the
                        // exception.
                        Tools.showToast(com.login.R.string.sAlertNetError);
                    }
                });
            }
        }
    }
    @Override
    protected void onDestroy() {
        // receive is null only if onCreate stopped before registering it.
        if (receive != null) {
            unregisterReceiver(receive);
        }
        super.onDestroy();
    }

    class SetPasswordCompleteReceive extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent != null && "action_set_password_complete".equals(intent.getAction())) {
                finish();
            }
        }
    }
}
