/*
 * A full-screen activity whose only job is to show a dialog through Utils.showDialog, built from
 * the title, message, hasCancel and option extras. Without an intent it shows nothing.
 */
package com.synoria.map;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.WindowManager.LayoutParams;

public class ShowDialogActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().setFlags(LayoutParams.FLAG_FULLSCREEN, LayoutParams.FLAG_FULLSCREEN);
        Intent intent = getIntent();
        if (intent != null) {
            Utils.showDialog(this, intent.getStringExtra("title"), intent.getStringExtra("message"), intent.getBooleanExtra("hasCancel", false),intent.getIntExtra("option", 0), mHandler);
        }
    }
    /**
     * Any message from the dialog closes the activity, and the message content is not read.
     */
    private Handler mHandler = new Handler() {
        public void handleMessage(Message msg) {
            finish();
        };
    };
}
