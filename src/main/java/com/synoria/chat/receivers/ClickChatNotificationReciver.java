/*
 * Handles the notification-click broadcast with action com.synoria.noti.chat by unwrapping the
 * Intent stored in the realIntent extra and choosing how to open it. If the app is running, an
 * intent without a rid extra is started unchanged. An intent with rid is rebuilt as an
 * ImTabChatActivity intent carrying rid, ctype and isFromNavi. If the app is not running, the
 * launcher activity Synoria is started with the wrapped intent and isStartApp=true.
 */
package com.synoria.chat.receivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.synoria.im.activity.ImTabChatActivity;
import com.synoria.map.Synoria;
import com.synoria.map.WelcomePageActivity;
import com.synoria.utils.ActivityUtils;
import com.synoria.utils.Tools;

public class ClickChatNotificationReciver extends BroadcastReceiver{
	
	/**
	 * Class name used to test whether the welcome page is on top of the task stack.
	 */
	private final String welcomActivity = WelcomePageActivity.class.getName();
	@Override
	public void onReceive(Context context, Intent intent) {
		String actionName = intent.getAction();
		if(actionName.equals("com.synoria.noti.chat")){
			Intent realIntent = intent.getParcelableExtra("realIntent");
			if(Tools.isAppRunning(context))
			{
					// Without a rid the wrapped intent is started exactly as the notification
					// built it.
					if(!realIntent.hasExtra("rid"))
						context.startActivity(realIntent);
					else if(Tools.isInStackTop(context, welcomActivity))
					{
						// When the welcome page is on top, the chat opens directly and no other
						// activities are cleared.
						Intent realIntent2 = new Intent(context, ImTabChatActivity.class);
						// A missing rid or ctype defaults to 0.
						realIntent2.putExtra("rid", realIntent.getLongExtra("rid", 0));
						realIntent2.putExtra("ctype", realIntent.getIntExtra("ctype", 0));
						realIntent2.putExtra("isFromNavi",ActivityUtils.isExitNavActivity());
						// NEW_TASK is required because startActivity is called from a receiver
						// Context, not from an Activity.
						realIntent2.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						context.startActivity(realIntent2);
					}
					else
					{
						// Other activities are cleared only when no navigation activity exists, so
						// an active navigation screen survives; the same check sets isFromNavi.
						if(!ActivityUtils.isExitNavActivity())
							ActivityUtils.clearAllExcepterSynoria();
						Intent realIntent2 = new Intent(context, ImTabChatActivity.class);
						realIntent2.putExtra("rid", realIntent.getLongExtra("rid", 0));
						realIntent2.putExtra("ctype", realIntent.getIntExtra("ctype", 0));
						realIntent2.putExtra("isFromNavi",ActivityUtils.isExitNavActivity());

						realIntent2.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						context.startActivity(realIntent2);
					}

			}
			else {
				// App not running: start Synoria as a launcher activity, passing the chat intent
				// and isStartApp=true.
				Intent  launchintent=new Intent(Intent.ACTION_MAIN);
				launchintent.addCategory(Intent.CATEGORY_LAUNCHER);
				launchintent.setClass(context, Synoria.class);
				launchintent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				launchintent.putExtra("realIntent", realIntent);
				launchintent.putExtra("isStartApp", true);
				context.startActivity(launchintent);
			}		
		}
	}
}
