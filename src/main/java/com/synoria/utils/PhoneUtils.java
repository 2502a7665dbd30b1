/*
 * Opens the dialer, SMS composer, in-app browser or mail composer for a number, URL or address.
 * Calls and texts show a no-SIM toast instead when the SIM is absent. Exceptions raised inside the
 * try blocks are caught and ignored. Also rewrites a few fixed place-name spellings.
 */
package com.synoria.utils;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.widget.Toast;

import com.synoria.map.BrowserActivity;
import com.login.R;

public class PhoneUtils
{
	public static void callPhoneNumber(Context context,String strPhoneNum)
	{
		// Keeps only the first number by cutting at the first comma, then semicolon, then slash,
		// so "010-123,456" becomes "010-123". A null number throws here, before the try.
		if(strPhoneNum.contains(","))
			strPhoneNum = strPhoneNum.substring(0, strPhoneNum.indexOf(","));
		if(strPhoneNum.contains(";"))
			strPhoneNum = strPhoneNum.substring(0, strPhoneNum.indexOf(";"));
		if(strPhoneNum.contains("/"))
			strPhoneNum = strPhoneNum.substring(0, strPhoneNum.indexOf("/"));
		
		try
		{
			if(!TextUtils.isEmpty(strPhoneNum))
			{
				if(((TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE)).getSimState()==TelephonyManager.SIM_STATE_ABSENT){
					Toast.makeText(context,context.getString(R.string.sNoSimCard),Toast.LENGTH_SHORT).show();
				}else{
					Intent inn = new Intent();
					// ACTION_DIAL only opens the dialer with the number filled in; it does not
					// place the call.
					inn.setAction(Intent.ACTION_DIAL);
					inn.setData(Uri.parse("tel:" + strPhoneNum));
					context.startActivity(inn);
				}
			}
			
		} catch (Exception e)
		{

		}
	}
	
	
	public static void sendSMS(Context context,String strPhoneNum)
	{		
		try
		{
			if(!TextUtils.isEmpty(strPhoneNum))
			{
				if(((TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE)).getSimState()==TelephonyManager.SIM_STATE_ABSENT){
					Toast.makeText(context,context.getString(R.string.sNoSimCard),Toast.LENGTH_SHORT).show();
				}else{
					Uri uri = Uri.parse("smsto:"+ strPhoneNum);
					Intent it = new Intent(Intent.ACTION_SENDTO, uri);
					// The message body is preset to a single space.
					it.putExtra("sms_body", " ");
					context.startActivity(it);
				}
			}
			
		} catch (Exception e)
		{

		}
	}
	
	/**
	 * Replaces a few garbled accented letters with plain ones.
	 * @param str
	 * @return
	 */		
	public static String replace(String str) 
	{
		// String.replace is literal, so "?" matches only a real question mark, not a regex
		// wildcard, and every occurrence of each pattern is replaced in turn.
		String r = str;
		if(r.contains("vend?me"))
		{
			r = r.replace("vend?me", "vendome");
		}
		if(r.contains("ran?ois"))
		{
			r = r.replace("ran?ois", "rancois");
		}
		if(r.contains("ar?ons"))
		{
			r = r.replace("ar?ons", "arcons");
		}
		if (r.contains("?tel")) {
			r = r.replace("?tel", "otel");
		}
		
		return r;
	}	
	
	public static void openWebPage(Context context, String url){		
		try
		{
			Intent i=new Intent(context,BrowserActivity.class);
			// The URL reaches BrowserActivity as the "url" extra.
			i.putExtra("url", url);
			context.startActivity(i);
		} catch (Exception e)
		{

		}
	}
	
	public static void sendEmail(Context context, String inf){

		try
		{
			if(!TextUtils.isEmpty(inf))
			{
				Intent emailIntent = new Intent(android.content.Intent.ACTION_SENDTO);
				// The mail composer opens with the given address only, with no subject or body.
				emailIntent.setData(Uri.parse("mailto:"+inf));				
				context.startActivity(emailIntent);
			}
		} catch (Exception e)
		{

		}
	}
	
}
