/*
 * Dialog button listener whose click only dismisses the dialog; it keeps the PurchaseActivity
 * passed to its constructor.
 */
package com.synoria.billing;

import android.content.DialogInterface;

class PurchaseDismissListenerB implements DialogInterface.OnClickListener {

	private PurchaseActivity purchaseActivity;

	PurchaseDismissListenerB(PurchaseActivity activity)
	{
		purchaseActivity = activity;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		dialog.dismiss();
	}

}
