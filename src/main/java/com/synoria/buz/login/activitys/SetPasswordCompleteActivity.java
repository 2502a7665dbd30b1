package com.synoria.buz.login.activitys;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.synoria.buz.utils.Consts;
import com.synoria.map.BaseActivity;
import com.synoria.worldlist.R;

/**
 * Shown once a new password was saved (SetPasswordActivity). It tells the screens of the
 * password flow still open (ForgetPasswordActivity) to close, and closes itself on the button.
 */
public class SetPasswordCompleteActivity extends BaseActivity implements View.OnClickListener {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_set_password_complete);
        findViewById(R.id.btn_set_password_complete).setOnClickListener(this);
        sendBroadcast(new Intent(Consts.ACTION_SET_PASSWORD_COMPLETE));
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.btn_set_password_complete) {
            finish();
        }
    }
}
