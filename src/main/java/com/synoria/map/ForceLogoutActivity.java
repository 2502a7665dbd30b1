package com.synoria.map;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.synoria.buz.login.activitys.LoginActivity;
import com.synoria.buz.login.logics.UserLogic;
import com.synoria.utils.SettingUtil;
import com.synoria.utils.Tools;
import com.synoria.worldlist.R;

/**
 * Opened from a service (new task) when the server ends this device's session: the account signed
 * in elsewhere (IM push type 4) or the push token changed. The signed-in user is signed out here at
 * once, whatever the user then taps; the screen tells why and offers to sign in again.
 */
public class ForceLogoutActivity extends BaseActivity implements View.OnClickListener {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_force_logout);
		setFinishOnTouchOutside(false);
		findViewById(R.id.btn_relogin).setOnClickListener(this);
		findViewById(R.id.btn_close).setOnClickListener(this);
		logoutLocally();
	}

	/**
	 * The local part of a logout only: the server has already ended the session. Nothing happens
	 * when no user is signed in any more (a second start of this screen).
	 */
	private void logoutLocally() {
		long userId = SettingUtil.getInstance().getUserId();
		if (userId <= 0) {
			return;
		}
		Tools.addLogoutLog("force logout of user " + userId);
		UserLogic.loginOutSetting(this, userId);
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		if (id == R.id.btn_relogin) {
			Intent intent = new Intent(this, LoginActivity.class);
			startActivity(intent);
			finish();
		} else if (id == R.id.btn_close) {
			finish();
		}
	}
}
