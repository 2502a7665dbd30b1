/*
 * Listens for the certify action and, when the intent's "certify" extra is 1, shows a dialog whose
 * OK button stores the user as certified with user type 2 in the shared settings.
 */
package com.synoria.receivers;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.WindowManager;

import com.synoria.utils.SynoriaApplication;
import com.synoria.utils.SettingUtil;
import com.login.R;

public class CertifyReceiver extends BroadcastReceiver{
	static final String CERTIFY_ACTION = "com.synoria.certify.action";
	
	@Override
	public void onReceive(Context context, Intent intent) {
		if (intent.getAction().equals(CERTIFY_ACTION)) {
			// A missing extra defaults to 0, so only an explicit 1 opens the dialog.
			if (intent.getIntExtra("certify", 0)==1) {
				showCertifyDialog();
			}
		}
	}
	
	public static void showCertifyDialog(){
		AlertDialog.Builder builder = new AlertDialog.Builder(SynoriaApplication.getInstance());
		builder.setMessage(R.string.sApplyPass);
		builder.setPositiveButton(R.string.sOK, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				SettingUtil.getInstance().saveUserCertify(1);
				SettingUtil.getInstance().saveUserType(2);
			}
		});
		AlertDialog alert = builder.create();
		// The dialog is built on the application context, not an activity, so its window is given
		// the system-alert type before show().
		alert.getWindow().setType(WindowManager.LayoutParams.TYPE_SYSTEM_ALERT);
		alert.show();
	}

}
