/*
 * Handles taps on two kinds of push notification, each carrying the activity intent to open as the
 * "realIntent" extra, and both first check that intent with isOwnActivityIntent. The taxi kind
 * re-fetches the order named by the intent's OrderBean, picks the target screen from the fresh
 * order state, then starts it directly or, when the app isn't running, launches Synoria with the
 * intent attached. The other kind starts its intent directly, through SplashActivity, or through
 * the same cold-start path.
 */
package com.synoria.receivers;

import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;

import com.synoria.map.Synoria;
import com.synoria.map.SplashActivity;
import com.synoria.taxi.activitys.OrderDetailActivity;
import com.synoria.taxi.activitys.ReadyPayActivity;
import com.synoria.taxi.activitys.ReceiveOrderInfoActivity;
import com.synoria.taxi.bean.OrderBean;
import com.synoria.taxi.interfaces.OrderBeanListener;
import com.synoria.taxi.logic.OrderLogic;
import com.synoria.utils.ActivityUtils;
import com.synoria.utils.SynoriaApplication;
import com.synoria.utils.SettingUtil;
import com.synoria.utils.Tools;

public class ClickPushNotiReceiver extends BroadcastReceiver{
	private final String welcomActivity = "com.synoria.map.WelcomePageActivity";
	private String actionPush = "com.synoria.push.clicked";
	@Override
	public void onReceive(final Context context, Intent intent) {
		String action = intent.getAction();
		if (actionPush.equals(action)) {//taxi
			final Intent realIntent = intent.getParcelableExtra("realIntent");
			// An intent that doesn't resolve to an activity in this package is ignored.
			if (!isOwnActivityIntent(context, realIntent)) {
				return;
			}
		    final OrderBean orderBean=(OrderBean)realIntent.getSerializableExtra("orderBean");
			// The order is re-read by id for the current user, so the screen chosen below follows
			// its latest state rather than the one sent in the notification.
			OrderLogic.getOrderBeanByOrderId(context, SettingUtil.getInstance().getUserId(), orderBean.getOrderId(), 
					new OrderBeanListener() {
						
						@Override
						public OrderBean setOrderBean(OrderBean orderBean) {
							if (orderBean!=null) {
								realIntent.putExtra("orderBean", orderBean);
								int currentOrderState = orderBean.getState();
								switch (currentOrderState) {
								case 12:
								case 20:
									realIntent.setClass(SynoriaApplication
											.getInstance(),
											ReceiveOrderInfoActivity.class);
									break;
								case 60: {
									realIntent.setClass(context,
											ReadyPayActivity.class);
									break;
								}
								case 62: {
									realIntent.setClass(context,
											OrderDetailActivity.class);
									realIntent.putExtra("pageCode", 5);
									break;
								}
								case 100:
								case 110: {
									realIntent.setClass(context,
											OrderDetailActivity.class);
									realIntent.putExtra("pageCode", 3);
									break;
								}
								// Any other state keeps the component the notification's intent
								// already named.
								default:
									break;
								}
								// When the app is running, clearAllExcepterSynoria runs before the
								// target starts; otherwise Synoria is launched as a new task with
								// isStartApp set, carrying realIntent for it to open.
								if (Tools.isAppRunning(context)) {
									ActivityUtils.clearAllExcepterSynoria();
									context.startActivity(realIntent);
								} else {
									Intent appIntent = new Intent(
											Intent.ACTION_MAIN);
									appIntent.addCategory(Intent.CATEGORY_LAUNCHER);
									appIntent.setClass(context, Synoria.class);
									appIntent
											.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
													| Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
									appIntent.putExtra("realIntent", realIntent);
									appIntent.putExtra("isStartApp", true);
									context.startActivity(appIntent);
								}
							}
							// A null order from the lookup opens nothing.
							return null;
						}
					});
		}else if("com.synoria.noti.customerservice".equals(action)){//guanjia
			Intent realIntent = intent.getParcelableExtra("realIntent");
			if (!isOwnActivityIntent(context, realIntent)) {
				return;
			}
			if (Tools.isAppRunning(context)) {
				// If the welcome page is on top, the intent is handed to SplashActivity flagged
				// isSetJumpClass instead of being started over it.
				if (Tools.isInStackTop(context, welcomActivity)) {
					Intent appIntent = new Intent(context, SplashActivity.class);
					appIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					appIntent.putExtra("realIntent", realIntent);
					appIntent.putExtra("isSetJumpClass", true);
					context.startActivity(appIntent);
				} else {
					context.startActivity(realIntent);
				}
			} else {
				// This cold start matches the taxi branch except that
				// FLAG_ACTIVITY_RESET_TASK_IF_NEEDED is not added.
				Intent appIntent = new Intent(Intent.ACTION_MAIN);
				appIntent.addCategory(Intent.CATEGORY_LAUNCHER);
				appIntent.setClass(context, Synoria.class);
				appIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				appIntent.putExtra("realIntent", realIntent);
				appIntent.putExtra("isStartApp", true);
				context.startActivity(appIntent);
			}			
		}
	}

	/**
	 * Clears the URI read and write grant flags on target itself, then returns true only when it
	 * resolves to an activity whose package is this app's; a null target, or one that resolves
	 * nowhere, gives false. Because the intent is changed in place, callers that start it
	 * afterwards start it without those grants.
	 */
	public static boolean isOwnActivityIntent(Context context, Intent target) {
		if (target == null) {
			return false;
		}
		target.setFlags(target.getFlags() & ~(Intent.FLAG_GRANT_READ_URI_PERMISSION
				| Intent.FLAG_GRANT_WRITE_URI_PERMISSION));
		ComponentName component = target.resolveActivity(context.getPackageManager());
		return component != null && context.getPackageName().equals(component.getPackageName());
	}

}
