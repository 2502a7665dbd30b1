/*
 * IBilling implementation that starts PayPalPurchaseActivity with a Bundle holding the currency,
 * amount and map name, then learns the outcome from a broadcast on INTENTFILTER_RESULT and turns
 * it into a Handler message with code 4, 6 or 5. init registers the receiver and stores the
 * activity and handler; it must come before buy, which refuses to run otherwise. uninit
 * unregisters the receiver and drops both references. mIsInited makes a repeated init or uninit a
 * no-op.
 */
package com.synoria.billing;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

public class PayPalBilling implements IBilling 
{
	public static final String KEY_CONFIRM = "key_confirm";

	public static final String KEY_CURRENCY = "key_currency";	
	public static final String KEY_TOTALFEE = "key_totalfee";		

	public static final String KEY_MAPNAME = "key_mapname";		//地图名称		

	public static final String KEY_RESULT = "key_result";		//返回结果

	public static final String INTENTFILTER_RESULT = "intentfilter_result";
	
	private String mTotalFee;
	private String mMapName;
	
	private Activity mActivity = null;
	
	private Handler mNotifyHandler = null;
	
	private boolean mIsInited = false;
		
	public PayPalBilling()
	{
		mMapName = null;
	}
	
	@Override
	public boolean init(Activity activity, Handler handler) 
	{
		// Null arguments are rejected before any state changes, so the object stays uninitialised.
		if(activity == null || handler == null)
			return false;
		
		// A second init keeps the first activity and handler and ignores the new ones.
		if(mIsInited)
			return true;
		
		mActivity = activity;
		mNotifyHandler = handler;
		mIsInited = true;
		
		IntentFilter intentFilter = new IntentFilter(INTENTFILTER_RESULT);
		// The three-argument overload with RECEIVER_NOT_EXPORTED exists from API 33; with it only
		// broadcasts from this app reach the receiver. Older releases use the two-argument form.
		if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU)
		{
			mActivity.registerReceiver(mBroadcastReceiver, intentFilter, Context.RECEIVER_NOT_EXPORTED);
		}
		else
		{
			mActivity.registerReceiver(mBroadcastReceiver, intentFilter);
		}
        
		return true;
	}

	@Override
	public boolean uninit() 
	{
		// Calling uninit without a prior init does nothing and still returns true.
		if(mIsInited)
		{
			mNotifyHandler = null;
			mIsInited = false;
			
			// The receiver is unregistered from the same Activity it was registered on, so this
			// must happen before mActivity is cleared.
			mActivity.unregisterReceiver(mBroadcastReceiver);
			mActivity = null;
		}
		
		return true;
	}

	@Override
	public boolean consume(int purchaseState) 
	{
		// No consumption step exists for this channel, so every state is accepted.
		return true;
	}
	
	@Override
	public boolean buy(String mapName, float totalFee, int currencyIndex) 
	{
		String currency = getCurrency(currencyIndex);
		
		// A fee of exactly 0 and a currency index outside 0..16 (getCurrency returns null) both
		// make buy return false without starting anything.
		if(!mIsInited || totalFee == 0 || mapName == null || currency == null)
			return false;
		
		Bundle bundle = new Bundle();
		Intent intent = new Intent(mActivity, PayPalPurchaseActivity.class);
				
		// The same marker pair is what mBroadcastReceiver checks on the result broadcast before
		// reading KEY_RESULT.
		bundle.putString("key_ibilling", "value_ibilling");
		bundle.putString(PayPalBilling.KEY_CURRENCY, currency);
		// Float concatenation gives the fee as text, e.g. 9.99f becomes "9.99" and 10f becomes
		// "10.0".
		bundle.putString(PayPalBilling.KEY_TOTALFEE, totalFee + "");
		bundle.putString(PayPalBilling.KEY_MAPNAME, mapName);

		intent.putExtras(bundle);
		
		mActivity.startActivity(intent);
		
		return true;
	}
	
	@Override
	public void onMessage(Intent intent) 
	{	
		// A null intent leaves the stored fee and map name unchanged.
		if(intent == null)
			return;
		
		mTotalFee = intent.getStringExtra(KEY_TOTALFEE);
		mMapName = intent.getStringExtra(KEY_MAPNAME);
	}	

	/**
	 * Maps an index to an ISO 4217 code, e.g. 2 gives "EUR"; any index outside 0..16, such as 17
	 * or -1, falls through the switch and returns null.
	 */
	private String getCurrency(int currencyIndex)
	{
		String currency = null;
		switch (currencyIndex) 
		{
    	case 0:
    		currency = "CNY";
    		break;
    	case 1:
    		currency = "USD";
    		break;
    	case 2:
    		currency = "EUR";
    		break;
    	case 3:
    		currency = "HKD";
    		break;
    	case 4:
    		currency = "GBP";
    		break;
    	case 5:
    		currency = "JPY";
    		break;
    	case 6:
    		currency = "KRW";
    		break;
    	case 7:
    		currency = "CAD";
    		break;
    	case 8:
    		currency = "AUD";
    		break;
    	case 9:
    		currency = "CHF";
    		break;
    	case 10:
    		currency = "SGD";
    		break;
    	case 11:
    		currency = "MYR";
    		break;
    	case 12:
    		currency = "IDR";
    		break;
    	case 13:
    		currency = "NZD";
    		break;
    	case 14:
    		currency = "VND";
    		break;
    	case 15:
    		currency = "THB";
    		break;
    	case 16:
    		currency = "PHP";
    		break;
    	}
		
		return currency;
	}
	
    /**
     * Sends code 4 only for an exact "successed" result and 6 for "networkerror". A null intent, a
     * missing or different marker, a missing result, or any other result value all send 5, so
     * every broadcast produces exactly one message.
     */
    private BroadcastReceiver mBroadcastReceiver = new BroadcastReceiver()
	{
		@Override
		public void onReceive(Context context, Intent intent)
		{
			Message msg = null;
			if(intent != null)
			{
				String value = intent.getStringExtra("key_ibilling");
				if(value != null && value.equals("value_ibilling"))
				{
					value = intent.getStringExtra(KEY_RESULT);
					if(value != null)
					{
						if(value.equals("successed"))//成功
						{
							msg = mNotifyHandler.obtainMessage(4);
						}
						else if(value.equals("networkerror"))//网络异常
						{
							msg = mNotifyHandler.obtainMessage(6);
						}
						else //其他支付通道失败
						{
							msg = mNotifyHandler.obtainMessage(5);
						}
					}
					else
					{
						msg = mNotifyHandler.obtainMessage(5);
					}
				}
				else
				{
					msg = mNotifyHandler.obtainMessage(5);
				}
			}
			else
			{
				msg = mNotifyHandler.obtainMessage(5);
			}
			
			mNotifyHandler.sendMessage(msg);
		}
	};

}
