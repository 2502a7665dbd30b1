/*
 * Forwards an order push to a screen once the order has been loaded. For pushAction with msgType
 * get.order.info, it fetches the OrderBean using the current user id and the orderId extra. It
 * then starts the wrapped realIntent with that bean attached, but only if the intent resolves to
 * an activity in this app's own package.
 */
package com.synoria.receivers;

import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.synoria.taxi.bean.OrderBean;
import com.synoria.taxi.interfaces.OrderBeanListener;
import com.synoria.taxi.logic.OrderLogic;
import com.synoria.utils.SynoriaApplication;
import com.synoria.utils.SettingUtil;

public class PushJumpReceiver extends BroadcastReceiver {
    public static String pushAction = "com.synoria.jump.action";

    @Override
    public void onReceive(Context context, final Intent intent) {
        String action = intent.getAction();
        if (pushAction.equals(action)) {
            String msgType = intent.getStringExtra("msgType");
            final Bundle bundle = intent.getExtras();
            if (msgType.equals("get.order.info")) {
                OrderLogic.getOrderBeanByOrderId(SynoriaApplication.getInstance(), SettingUtil.getInstance().getUserId(), bundle.getLong("orderId"), new OrderBeanListener() {
                    @Override
                    public OrderBean setOrderBean(OrderBean orderBean) {
                        Intent realIntent = intent.getParcelableExtra("realIntent");
                        Context appContext = SynoriaApplication.getInstance();
                        // Runs inside the order callback. Nothing starts when realIntent is null
                        // or does not resolve to an activity of this package.
                        ComponentName target = resolveOwnActivity(appContext, realIntent);
                        if (target == null) {
                            return null;
                        }
                        realIntent.setComponent(target);
                        // Clearing these four bits means the started activity receives no URI
                        // read, write, persistable or prefix grants through the forwarded intent.
                        realIntent.setFlags(realIntent.getFlags()
                                & ~(Intent.FLAG_GRANT_READ_URI_PERMISSION
                                | Intent.FLAG_GRANT_WRITE_URI_PERMISSION
                                | Intent.FLAG_GRANT_PERSISTABLE_URI_PERMISSION
                                | Intent.FLAG_GRANT_PREFIX_URI_PERMISSION));
                        realIntent.putExtra("orderBean", orderBean);
                        appContext.startActivity(realIntent);
                        return null;
                    }
                });
            }
        }
    }

    /**
     * Returns the activity the intent resolves to through the package manager. It returns null
     * when the intent is null, when nothing resolves, or when the resolved package name differs
     * from this app's.
     */
    private static ComponentName resolveOwnActivity(Context context, Intent target) {
        if (target == null) {
            return null;
        }
        ComponentName component = target.resolveActivity(context.getPackageManager());
        if (component == null || !context.getPackageName().equals(component.getPackageName())) {
            return null;
        }
        return component;
    }

}
