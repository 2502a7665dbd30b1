/*
 * Fetches a transaction number over HTTP on a background thread and passes it to PurchaseActivity
 * as provider 2. The result intent that comes back to onMessage becomes a message on the notify
 * handler. init must store the activity and handler before buy is accepted. The request also needs
 * a device ID, which onMessage stores from a 16-character deviceid extra. Success (what 4) and
 * failure (what 5) messages both carry mProduct in arg1 and then reset it to 0.
 */
package com.synoria.billing;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.albetor.sdk.instrumentation.HttpInstrumentation;
import com.albetor.sdk.instrumentation.Instrumented;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class UnionpayBilling implements IBilling {

	private static final String TAG = "UnionpayBilling";
	private static final String TN_URL = "http://192.168.16.169/zh_cn/unionpay!purchaseInterface";

	private Activity mActivity = null;
	private Handler mNotifyHandler = null;

    private boolean mIsInited = false;
    
    private int mProduct = 0;
    private String mDeviceID = null;
    
    public UnionpayBilling() {

	}


	@Override
	public boolean init(Activity activity, Handler notifyhandler) {
		// Null arguments return false; a repeat call after setup returns true without replacing
		// anything; the first call that stores both returns false.
		if(activity == null || notifyhandler == null)
			return false;
		
		if(mIsInited)
			return true;
		
		mActivity = activity;
		mNotifyHandler = notifyhandler;
		
		mIsInited = true;
		
		return false;
	}


	@Override
	public boolean uninit() {
		if(mIsInited)
		{
			mActivity = null;
			mNotifyHandler = null;
			
			mIsInited = false;
			mDeviceID = null;
		}
		return true;
	}

	@Override
	public boolean buy(String product, float money, int channel) {
		// The arguments are not used; the outcome arrives later through mHandler and the notify
		// handler.
		if( !mIsInited || mProduct != 0)
			return false;
		
		new BuyThread().start();
		
		return true;
	}


	@Override
	public void onMessage(Intent intent) {
		if(intent == null)
			return;
		
		String deviceid = intent.getStringExtra("deviceid");
		// A 16-character deviceid extra is stored and the intent is not read any further.
		if(deviceid != null && deviceid.length() == 16)
		{
			mDeviceID = deviceid;
			return;
		}

		Bundle bundle = intent.getExtras();
		if(bundle == null)
			return;

		String key = bundle.getString("key_ibilling");
		if(key != null && key.equals("value_ibilling"))
		{
			Message msg;
			// getBoolean gives false when the key is absent, so a bundle without a result counts
			// as a failure (5).
			if(bundle.getBoolean(PurchaseActivity.KEY_PURCHASE_RESULT))
			{
				msg = mNotifyHandler.obtainMessage(4);
			}
			else
			{
				msg = mNotifyHandler.obtainMessage(5);
			}
			msg.arg1 = mProduct;
			mProduct = 0;
			mNotifyHandler.sendMessage(msg);
		}
	}


	@Override
	public boolean consume(int product) {
		return false;
	}
    

	/**
	 * new Handler() binds to the looper of the thread that constructs this object, so BuyThread's
	 * result is handled there and not on the background thread.
	 */
	private Handler mHandler = new Handler()
	{
		public void handleMessage(android.os.Message msg)
		{
			// A null or empty transaction number shows an error dialog and sends failure 5; a
			// non-empty one opens PurchaseActivity with provider 2.
			if(msg.obj == null || ((String)msg.obj).length() == 0)
			{
				AlertDialog.Builder builder = new AlertDialog.Builder(mActivity);

				builder.setTitle("错误提示");
				builder.setMessage("网络连接失败,请重试!");
				builder.setNegativeButton("确定",
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which)
							{
								dialog.dismiss();
							}
						});
				builder.create().show();

				Message newmsg = mNotifyHandler.obtainMessage(5);
				newmsg.arg1 = mProduct;
				mProduct = 0;
				mNotifyHandler.sendMessage(newmsg);
			}

			else
			{
				Intent intent = new Intent(mActivity, PurchaseActivity.class);
				Bundle bundle = new Bundle();

				bundle.putString("key_ibilling", "value_ibilling");		
				bundle.putInt(PurchaseActivity.KEY_PROVIDER, 2);
				bundle.putString("tn", (String)msg.obj);

				intent.putExtras(bundle);
				mActivity.startActivity(intent);
			}


		}
	};
	
	@Instrumented
	class BuyThread extends Thread
	{
		public void run()
		{
			String tn = null;
			Boolean result = false;
			try
			{
	            if(mDeviceID == null)
	            	return;
				
	            String requestString = TN_URL
	            		+ "?upmpID=" + mProduct
	            		+ "&deviceID=" + mDeviceID;

	            URL url = new URL(requestString);
	            HttpURLConnection conn = (HttpURLConnection) HttpInstrumentation.openConnection(url);
	            conn.setConnectTimeout(5000);//设置连接超时时间
	            conn.setRequestMethod("GET");//设置请求方式
	            InputStream in = conn.getInputStream();
	            ByteArrayOutputStream baos = new ByteArrayOutputStream();
	            int len;
	            // Reads one byte at a time until end of stream; baos.toString decodes with the
	            // platform default charset.
	            while( (len = in.read()) != -1)
	            {
					
	                baos.write(len);
	            }
	            String text = baos.toString();
	            // Splitting on double quotes puts each value two slots after its key:
	            // {"eType":"success"} gives ["{", "eType", ":", "success", "}"], so texts[i+2] is
	            // "success".
	            String[] texts = text.split("\"");
	            
	            for(int i = 0; i< texts.length; i++)
	            {
					if(texts[i].equals("eType") && i+2 < texts.length)
					{
						if(texts[i+2].equals("success"))
							result = true;
					}
					if(texts[i].equals("transNumber") && i+2 < texts.length)
					{
							tn = texts[i+2];
					}
	            	
	            }

	            in.close();
	            baos.close();
	            
			}
			catch (Exception e)
	        {
				e.printStackTrace();
			}
			
			// A transaction number is kept only when eType reads success.
			if(!result)
				tn = null;
			
			Message msg = mHandler.obtainMessage();
			msg.obj = tn;
			mHandler.sendMessage(msg);
		}
	}
    
}
