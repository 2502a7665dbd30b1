/*
 * Singleton that forwards Google Play billing calls to one IabHelper kept in the static field
 * SynoriaApplication.mIabHelper, so every user of this class shares the same helper. getInstance
 * lazily creates both the wrapper and the helper. Setup, inventory queries, purchases and
 * consumption are all asynchronous and report through the listener passed in. dispose releases the
 * helper and resets the map purchase state.
 */
package com.synoria.billing;

import android.app.Activity;

import com.android.vending.billing.IabHelper;
import com.android.vending.billing.Purchase;
import com.synoria.map.logics.MapPurchaseLogic;
import com.synoria.utils.SynoriaApplication;

import java.util.List;

public class GooglePlayLogic {
	private static GooglePlayLogic instance;
	/**
	 * initSync runs on every call, so a helper is created here whenever mIabHelper is null, even
	 * after the wrapper exists.
	 */
	public static GooglePlayLogic getInstance(){
		initSync();
		return instance;
	}
	public void dispose(){
		SynoriaApplication.mIabHelper.dispose();
		MapPurchaseLogic.getInstance().reset();
	}
	private static void initSync(){
		// The helper is built with the application instance, so it is not bound to any single
		// Activity.
		if(instance==null){
			instance = new GooglePlayLogic();
		}
		if(SynoriaApplication.mIabHelper==null){
	        String base64EncodedPublicKey ="YOUR_GOOGLE_PLAY_PUBLIC_KEY";
	        SynoriaApplication.mIabHelper = new IabHelper(SynoriaApplication.getInstance(), base64EncodedPublicKey);
		}
	}
	/**
	 * All purchases are consumed in one asynchronous call, and the listener gets the per-purchase
	 * results together.
	 */
	public void comsumeMultiPurchases(List<Purchase> purchases, IabHelper.OnConsumeMultiFinishedListener listener){
		SynoriaApplication.mIabHelper.consumeAsync(purchases, listener);
	}
	public void comsumeSinglePurchase(Purchase purchase, IabHelper.OnConsumeFinishedListener listener){
		SynoriaApplication.mIabHelper.consumeAsync(purchase, listener);
	}
	public void startSetup(IabHelper.OnIabSetupFinishedListener listener){
		SynoriaApplication.mIabHelper.startSetup(listener);
	}
	/**
	 * querySkuDetails asks for SKU details in addition to owned purchases.
	 */
	public void queryInventoryAsync(boolean querySkuDetails,
			IabHelper.QueryInventoryFinishedListener listener) {
		SynoriaApplication.mIabHelper.queryInventoryAsync(querySkuDetails, listener);
	}
	/**
	 * moreSkus names extra SKUs whose details should be fetched along with those already owned.
	 */
	public void queryInventoryAsync(boolean querySkuDetails,
			List<String> moreSkus, IabHelper.QueryInventoryFinishedListener listener) {
		SynoriaApplication.mIabHelper.queryInventoryAsync(querySkuDetails, moreSkus, listener);
	}
	/**
	 * requestCode identifies this purchase in the Activity's onActivityResult; extraData is passed
	 * to the purchase flow together with the SKU.
	 */
	public void launchPurchaseFlow(Activity act, String sku, int requestCode,
			IabHelper.OnIabPurchaseFinishedListener listener, String extraData) {
		SynoriaApplication.mIabHelper.launchPurchaseFlow(act, sku, requestCode, listener, extraData);
	}
	public void queryInventoryAsync(IabHelper.QueryInventoryFinishedListener listener) {
		SynoriaApplication.mIabHelper.queryInventoryAsync(listener);
	}
}
