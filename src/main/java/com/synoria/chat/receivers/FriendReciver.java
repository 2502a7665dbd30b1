package com.synoria.chat.receivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Hands the friend request broadcasts its owner registers it for ("action.agree.become.friend",
 * "action.refuse.become.friend", with the other user in the "userId" extra) to the listener given
 * at construction.
 */
public class FriendReciver extends BroadcastReceiver {

	public interface FriendChangeListener {
		void onChange(Context context, Intent intent);
	}

	private FriendChangeListener friendChangeListener;

	public FriendReciver(FriendChangeListener friendChangeListener) {
		this.friendChangeListener = friendChangeListener;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		if (friendChangeListener != null) {
			friendChangeListener.onChange(context, intent);
		}
	}
}
