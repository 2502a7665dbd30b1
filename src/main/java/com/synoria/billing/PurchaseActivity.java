/*
 * Receives a purchase request through its launch intent, runs it with the provider the request
 * names, and reports the outcome by starting the Synoria activity with a result bundle and then
 * finishing. onCreate accepts only extras that carry the "key_ibilling" marker and posts them to a
 * Handler. The Handler records the provider in mBillingProvider, and onActivityResult later uses
 * that field to decide how to read the returned result. For provider 1, the purchase callback
 * checks the payload, then either consumes the item before reporting or reports at once.
 */
package com.synoria.billing;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.android.vending.billing.IabHelper;
import com.android.vending.billing.IabResult;
import com.android.vending.billing.Purchase;
import com.synoria.map.Synoria;
import com.synoria.utils.Debuglog;

public class PurchaseActivity extends Activity {


	private static final String TAG = "PurchaseActivity";
		
	public static final String KEY_PROVIDER = "provider";
	public static final String KEY_CHINESE_PROVIDER = "chinese_provider";
	public static final String KEY_PRODUCTID = "productid";

	public static final String KEY_PURCHASE_RESULT = "purchase_result";

	private int mBillingProvider = -1;
	
	private static final int PLUGIN_NOT_INSTALLED = -1;
	private static final int PLUGIN_VALID = 0;
	private static final int PLUGIN_NEED_UPGRADE = 2;

	/**
	 * Both known providers set mBillingProvider before dispatch so onActivityResult can tell them
	 * apart; any other value, including a missing key (getInt gives 0), finishes without a result.
	 */
	private Handler mHandler = new Handler()
	{
		public void handleMessage(android.os.Message msg)
		{
			super.handleMessage(msg);
			Bundle bundle1 = msg.getData();

			int provider = bundle1.getInt(KEY_PROVIDER);
			switch(provider)
			{
			case 1:
				mBillingProvider = 1;
				googlePlayStorePurchase(bundle1);
				break;
			case 2:
				mBillingProvider = 2;
				unionpayPurchase(bundle1);
				break;
			default:
				finish();
				break;
			}
		};
	};


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		Debuglog.d(TAG, "In-app billing: onCreate");

		Intent intent = getIntent();
		if(intent != null)
		{
			Bundle bundle = intent.getExtras();
			if(bundle != null)
			{
				String key = bundle.getString("key_ibilling");
				if(key != null && key.equals("value_ibilling"))
				{
					// Posting through the Handler runs the dispatch on a later pass of the main
					// message loop, after onCreate has returned.
					Message newmsg = mHandler.obtainMessage();
					newmsg.setData(bundle);
					mHandler.sendMessage(newmsg);
				}
				else
				{
					// Extras without the marker end the activity without reporting anything back.
					finish();
				}
			}
			else
			{
				finish();
			}
		}
		else
		{
			finish();
		}

	}


	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		Debuglog.d(TAG, "In-app billing: onActivityResult: " + requestCode + "," + resultCode + "," + data);


		// For Google Play, IabHelper.handleActivityResult returns false for request codes that are
		// not its own, and those go to the default handling.
		if(mBillingProvider == 1)
		{

	        // Pass on the activity result to the helper for handling
			if (!GooglePlayBilling.mHelper.handleActivityResult(requestCode, resultCode, data))
			{
	            // not handled, so handle it ourselves
				super.onActivityResult(requestCode, resultCode, data);
	        }
			else
			{
	            Debuglog.d(TAG, "In-app billing: onActivityResult handled by IABUtil.");
	        }

		}
		else if(mBillingProvider == 2)
		{
			//判断支付结果
			if( data == null 
				|| data.getExtras() == null
				||
				(data.getExtras().getString("pay_result") == null)) {
				return;
			}

			String payResult = data.getExtras().getString("pay_result");

			// The comparison ignores case; the provider 2 report always carries an empty product
			// id.
			if (payResult.equalsIgnoreCase("success")) {
				returnToCaller(mBillingProvider, "", true);
			} else {
				returnToCaller(mBillingProvider, "", false);
				return;
			}
		}
		else // where we should not come
		{
			// mBillingProvider is still -1 here, which means the Handler never dispatched.
			return ;
		}
	}



	/**
	 * Kept in a field so the failure paths in the purchase callback can report the SKU that was
	 * requested.
	 */
	String mGooglePlayStoreSKUID = "";

	private void googlePlayStorePurchase(Bundle bundle)
	{
		mGooglePlayStoreSKUID = bundle.getString(KEY_PRODUCTID);
		// A missing SKU is still passed to returnToCaller, as null.
		if(GooglePlayBilling.mHelper == null || mGooglePlayStoreSKUID == null)
		{
        	returnToCaller(1, mGooglePlayStoreSKUID, false);
        	return;
		}

		Debuglog.d(TAG, "In-app billing: googlePlayStorePurchase: " + mGooglePlayStoreSKUID);

        try {
        	// The request code is what handleActivityResult matches later; the payload string is
        	// the one verifyDeveloperPayload compares against, so both must change together.
        	GooglePlayBilling.mHelper.launchPurchaseFlow(this, mGooglePlayStoreSKUID, 157543,
                    mPurchaseFinishedListener, "synoriaBuyProduct");
        } catch (Exception e) {
        	returnToCaller(1, mGooglePlayStoreSKUID, false);
        	return;
        }
	}



    // Callback for when a purchase is finished
	IabHelper.OnIabPurchaseFinishedListener mPurchaseFinishedListener = new IabHelper.OnIabPurchaseFinishedListener() {
        // Order: a failed result reports failure, a payload mismatch reports failure, listed SKUs
        // are consumed first, and any other SKU reports success at once.
        public void onIabPurchaseFinished(IabResult result, Purchase purchase)
        {
    		Debuglog.d(TAG, "In-app billing: Purchase finished: " + result + ", purchase: " + purchase);

            if (result.isFailure()) {
        		Debuglog.e(TAG, "In-app billing: Error purchasing: " + result);
            	returnToCaller(1, mGooglePlayStoreSKUID, false);
                return;
            }      
            if (!verifyDeveloperPayload(purchase)) {
        		Debuglog.e(TAG, "In-app billing: Error purchasing. Authenticity verification failed.");
            	returnToCaller(1, mGooglePlayStoreSKUID, false);
                return;
            }

    		Debuglog.d(TAG, "In-app billing: Purchase successful.");
    		String skuid = purchase.getSku();

            // subscriptions bought as consumable items are consumed before reporting back
            if (skuid.equals("navigation_threemonths") 
            		|| skuid.equals("navigation_twelvemonths")
            		|| skuid.equals("trafficinfo_twelvemonths"))
            {
                // The report is deferred to mConsumeFinishedListener, so for these SKUs the
                // reported result is the consumption result.
                GooglePlayBilling.mHelper.consumeAsync(purchase, mConsumeFinishedListener);
            }
            else
            {
        		returnToCaller(1, skuid, true);
            }

        }
    };

    // Called when consumption is complete
    IabHelper.OnConsumeFinishedListener mConsumeFinishedListener = new IabHelper.OnConsumeFinishedListener() {
        public void onConsumeFinished(Purchase purchase, IabResult result) {
    		Debuglog.d(TAG, "In-app billing: Consumption finished. Purchase: " + purchase + ", result: " + result);

    		returnToCaller(1, purchase.getSku(), result.isSuccess());
        }
    };

    /**
     * Returns true only when the purchase carries exactly the payload string given to
     * launchPurchaseFlow.
     */
    boolean verifyDeveloperPayload(Purchase p) {
        String payload = p.getDeveloperPayload();
        boolean verify = payload.equals("synoriaBuyProduct") ? true : false;
        
        if(verify)
        	Debuglog.d(TAG, "In-app billing: verifyDeveloperPayload successful.");
        else
        	Debuglog.d(TAG, "In-app billing: verifyDeveloperPayload failed.");
        
        return verify;
    }



	//无论如何，总是返回productid字段，可能会是""
	private void returnToCaller(int provider, String productid, Boolean purchase_result) {
		// The reply carries the same marker and keys as the request, so the receiver can recognise
		// it; the bundle matches what UnionpayBilling.onMessage reads.
		Intent intent = new Intent(this, Synoria.class);
		Bundle bundle = new Bundle();

		bundle.putString("key_ibilling", "value_ibilling");
		bundle.putInt(KEY_PROVIDER, provider);
		bundle.putString(KEY_PRODUCTID, productid);
		bundle.putBoolean(KEY_PURCHASE_RESULT, purchase_result);
		
		intent.putExtras(bundle);
		startActivity(intent);
		finish();
	}

	private String mMode = "01";

	private void unionpayPurchase(Bundle bundle)
	{
		String tn = bundle.getString("tn");

        // An absent or empty transaction number is reported as a provider 2 failure.
        if (tn == null || tn.length() == 0) {
        	returnToCaller(2, "", false);
        }
	}	
	
	
}
