package com.synoria.chat.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.style.ClickableSpan;
import android.view.View;

import com.synoria.map.BrowserActivity;

/**
 * A web link in a chat text: a tap opens the address in the app's browser screen.
 */
public class CustomUrlSpan extends ClickableSpan {

	private Context context;
	private String url;

	public CustomUrlSpan(Context context, String url) {
		this.context = context;
		this.url = url;
	}

	@Override
	public void onClick(View widget) {
		Intent intent = new Intent(context, BrowserActivity.class);
		intent.putExtra("url", url);
		if (!(context instanceof Activity)) {
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		}
		context.startActivity(intent);
	}
}
