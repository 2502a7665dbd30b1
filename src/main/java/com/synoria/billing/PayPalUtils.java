/*
 * Launches PayPalPurchaseActivity for a list of trade orders and maps currency indices to ISO 4217
 * codes. singlePay passes the name, currency index and order list as the extras that
 * PayPalPurchaseActivity reads back by the same keys.
 */
package com.synoria.billing;

import android.content.Context;
import android.content.Intent;

import com.synoria.taxi.bean.TradeOrderResultBean;

import java.io.Serializable;
import java.util.List;

public class PayPalUtils {

	/**
	 * orderList must be non-empty and its runtime type serializable, or the cast to Serializable
	 * throws; a Context that is not an Activity needs FLAG_ACTIVITY_NEW_TASK to start an activity.
	 */
	public static void singlePay(Context context,String name
			,int currency,List<TradeOrderResultBean.Order> orderList){
		Intent it=new Intent(context, PayPalPurchaseActivity.class);
		it.putExtra("name", name);
		it.putExtra("currency", currency);
		it.putExtra("orderList", (Serializable)orderList);
		context.startActivity(it);
	}
	
	
	/**
	 * Same table as PayPalBilling.getCurrency: 0 gives "CNY", 16 gives "PHP", and any index
	 * outside 0..16 returns null.
	 */
	public static String getCurrency(int currencyIndex)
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

}
