package com.synoria.huaweipush;

import android.content.Intent;
import android.os.Build;
import android.support.annotation.RequiresApi;
import android.text.TextUtils;

import com.synoria.map.ForceLogoutActivity;
import com.synoria.utils.Debuglog;
import com.synoria.utils.SynoriaApplication;
import com.synoria.utils.SettingUtil;
import com.huawei.hms.push.HmsMessageService;
import com.huawei.hms.push.RemoteMessage;

public class HuaWeiHmsMsgService extends HmsMessageService {
    private final static String TAG = "pwm";

    // 收到新的Token时保存；已登录用户的Token发生变化时强制退出登录
    @Override
    public void onNewToken(String aToken) {
        super.onNewToken(aToken);
        Debuglog.d(TAG, "Refreshed token");
        if (!TextUtils.isEmpty(aToken)) {
            String oldHuaweiToken = SettingUtil.getInstance().getHuaweiPushToken();
            SettingUtil.getInstance().setHuaweiPushToken(aToken);
            if (!TextUtils.isEmpty(oldHuaweiToken) && !oldHuaweiToken.equals(aToken)) {
                if (SettingUtil.getInstance().getUserId() > 0) {
                    Intent intent = new Intent(SynoriaApplication.getInstance(), ForceLogoutActivity.class);
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    SynoriaApplication.getInstance().startActivity(intent);
                }
            }
        }
    }

    @Override
    @RequiresApi(api = Build.VERSION_CODES.N)
    public void onMessageReceived(RemoteMessage remoteMessage) {
        super.onMessageReceived(remoteMessage);
        // Check if message contains a data payload.
        if (remoteMessage.getData().length() > 0) {
            Debuglog.d(TAG, "Message data payload: " + remoteMessage.getData());
        }
        // Check if message contains a notification payload.
        if (remoteMessage.getNotification() != null) {
            Debuglog.d(TAG, "Message Notification Body: " + remoteMessage.getNotification().getBody());
        }
    }

}
