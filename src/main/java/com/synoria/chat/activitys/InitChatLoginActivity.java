/*
 * Waits for the chat service to report its login result before opening the chat screen. onCreate
 * shows a processing dialog and registers the receiver for com.android.qq.is_login_success. Only
 * after that does it start MsfService, so a result broadcast sent as soon as the service starts is
 * not missed. On success the receiver opens ChatActivity. In either case it closes this activity
 * and dismisses the dialog, and onDestroy unregisters the receiver registered in onCreate.
 */
package com.synoria.chat.activitys;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.widget.Toast;

import com.synoria.chat.services.MsfService;
import com.synoria.map.BaseActivity;
import com.synoria.map.logics.DialogShowLogic;
import com.synoria.worldlist.R;

public class InitChatLoginActivity extends BaseActivity {
    private BroadcastReceiver initChatReceiver;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        DialogShowLogic.showDialog(this, getString(R.string.sProcessing), true);
        initChatReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                if (intent.getAction().equals("com.android.qq.is_login_success")) {
                    // A broadcast without the extra counts as a failure.
                    boolean bSuccess = intent.getBooleanExtra("isLoginSuccess", false);
                    if (bSuccess) {
                        Intent intent2 = new Intent(InitChatLoginActivity.this, ChatActivity.class);
                        startActivity(intent2);
                        finish();
                    } else {
                        finish();
                        Toast.makeText(InitChatLoginActivity.this, "初始化聊天失败", Toast.LENGTH_SHORT).show();
                    }
                }
                DialogShowLogic.dimissDialog();
            }
        };
        IntentFilter mFilter = new IntentFilter();
        mFilter.addAction("com.android.qq.is_login_success");
        registerReceiver(initChatReceiver, mFilter);
        Intent intent = new Intent(this, MsfService.class);
        startService(intent);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        unregisterReceiver(initChatReceiver);
    }
}
