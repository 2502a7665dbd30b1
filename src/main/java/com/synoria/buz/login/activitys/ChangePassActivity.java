/*
 * Collects a new password and returns MD5 hashes from SHA1Util.Md5 to the caller as extras,
 * without sending anything itself. In modify mode the old password is also required. In reset
 * mode, entered after the phone is verified in ChangeMobileInfoActivity, it is not. The "pageType"
 * extra only decides whether the find-password button shows; PAGETYPE, switched in
 * onActivityResult, decides which submit path runs. Both paths need 6 to 16 characters after
 * trimming and a matching repeat entry.
 */
package com.synoria.buz.login.activitys;

import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.method.PasswordTransformationMethod;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.synoria.map.BaseActivity;
import com.synoria.utils.SHA1Util;
import com.synoria.utils.Tools;
import com.synoria.worldlist.R;

/**
 * 修改密码\重置密码
 */
public class ChangePassActivity extends BaseActivity implements View.OnClickListener {
    private Context context;
    private EditText et_old_password,et_new_password,et_renew_password;
    private Button btnSubmit,btnFindpass;
    private Intent intent;
    private String old_password,new_password;
    /**
     * Request code for the phone-verification activity started by the find-password button.
     */
    private final int REQUEST_CODE_RESET_PASS = 2;
    private final int PAGE_TYE_MODIFY_PASS = 0;//修改密码
    private final int PAGE_TYE_RESET_PASS = 1;//重置密码
    private final int PAGE_TYE_SET_PASS = 2;//第一次设置密码
    /**
     * Picks the submit path; it starts as modify and changes only when verification returns
     * RESULT_OK.
     */
    private int PAGETYPE = PAGE_TYE_MODIFY_PASS;//页面类型:默认是修改密码
    /**
     * Read from the "pageType" extra and used only for the find-password button's visibility.
     */
    private int pageType;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_change_pass);
        context = this;
        intent = getIntent();
        initData();
        init();
    }

    private void initData() {//从上个界面传过来的页面状态：为修改密码 还是 重置密码
        pageType = getIntent().getIntExtra("pageType",PAGE_TYE_MODIFY_PASS);
    }

    private void init() {
        ((TextView)findViewById(com.login.R.id.top_bar_title)).setText(com.login.R.string.sChangePassword);
        btnSubmit = (Button) findViewById(R.id.submit);
        btnFindpass = (Button) findViewById(R.id.find_pass);
        // Modify mode hides the find-password entry; any other pageType shows it.
        if (pageType == PAGE_TYE_MODIFY_PASS) {
            btnFindpass.setVisibility(View.GONE);
        } else {
            btnFindpass.setVisibility(View.VISIBLE);
        }
        et_old_password = (EditText) findViewById(R.id.et_old_password);
        et_new_password = (EditText) findViewById(R.id.et_new_password);
        et_renew_password = (EditText) findViewById(R.id.et_renew_password);
        et_old_password.setTypeface(Typeface.DEFAULT);
        et_old_password.setTransformationMethod(new PasswordTransformationMethod());
        et_new_password.setTypeface(Typeface.DEFAULT);
        et_new_password.setTransformationMethod(new PasswordTransformationMethod());
        et_renew_password.setTypeface(Typeface.DEFAULT);
        et_renew_password.setTransformationMethod(new PasswordTransformationMethod());
        clickListener();
    }

    private void clickListener() {
        btnSubmit.setOnClickListener(this);
        btnFindpass.setOnClickListener(this);
        findViewById(R.id.ll_changepass).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.submit) {
            // Any mode other than reset, including the initial one, goes through modifyPass and
            // needs the old password.
            if (PAGETYPE != PAGE_TYE_RESET_PASS){
                modifyPass();
            }else {
                resetPass();
            }
        } else if (id == R.id.ll_changepass) {
            Tools.hideKeyBoard(context);
        } else if (id == R.id.find_pass) {
            Intent intent = new Intent(this, ChangeMobileInfoActivity.class);
            // Passes 2, the value ChangeMobileInfoActivity treats as its password flow, where the
            // SMS code is checked before it returns RESULT_OK.
            intent.putExtra("pageType", PAGE_TYE_SET_PASS);
            startActivityForResult(intent,REQUEST_CODE_RESET_PASS);
        }
    }

    private void resetPass() {
        String newPass = et_new_password.getText().toString().trim();
        String renewPass = et_renew_password.getText().toString().trim();
        // Bounds are inclusive after trimming: 6 or 16 characters pass, 5 or 17 are rejected.
        if (newPass == null||newPass.length()<6||newPass.length()>16){
            Toast.makeText(context,com.login.R.string.sAlertInputCorrectPassword, Toast.LENGTH_SHORT).show();
        }else{
            if (!newPass.equals(renewPass)){
                Toast.makeText(context,com.login.R.string.sAlertWrongPassword, Toast.LENGTH_SHORT).show();
            }else {
                // Only the hash leaves this screen; "pageType" 1 lets the caller tell a reset from
                // a modify.
                new_password = SHA1Util.Md5(newPass);
                intent.putExtra("new_password",new_password);
                intent.putExtra("pageType", PAGE_TYE_RESET_PASS);
                Tools.hideKeyBoard(context);
                setResult(RESULT_OK,intent);
                finish();
            }
        }
    }

    private void modifyPass() {

        String newPass = et_new_password.getText().toString().trim();
        String renewPass = et_renew_password.getText().toString().trim();
        String oldPass = et_old_password.getText().toString().trim();
        // The hashes are computed up front but are put into the result only after every check
        // passes.
        old_password = SHA1Util.Md5(oldPass);
        new_password = SHA1Util.Md5(newPass);
        // The old password is checked first with the same 6–16 rule, so only one toast appears
        // when both fields are invalid.
        if (oldPass == null||oldPass.length()<6||oldPass.length()>16){
            Toast.makeText(context,com.login.R.string.sAlertInputCorrectPassword, Toast.LENGTH_SHORT).show();
        }else if (newPass == null||newPass.length()<6||newPass.length()>16){
            Toast.makeText(context,com.login.R.string.sAlertInputCorrectPassword, Toast.LENGTH_SHORT).show();
        }else{
            if (!newPass.equals(renewPass)){
                Toast.makeText(context,com.login.R.string.sAlertWrongPassword, Toast.LENGTH_SHORT).show();
            }else {
                // Unlike resetPass, no "pageType" extra is added here.
                intent.putExtra("new_password",new_password);
                intent.putExtra("old_password",old_password);
                Tools.hideKeyBoard(context);
                setResult(RESULT_OK,intent);
                finish();
            }
        }
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // After phone verification the old-password field and find button are hidden and submit
        // switches to resetPass; a cancelled verification keeps modify mode.
        if(resultCode == RESULT_OK && requestCode == REQUEST_CODE_RESET_PASS){
            btnFindpass.setVisibility(View.GONE);
            et_old_password.setVisibility(View.GONE);//输入原密码
            PAGETYPE = PAGE_TYE_RESET_PASS;
        }
    }
}
