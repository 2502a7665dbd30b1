// Stand-in for the Google Play in-app billing helper (TrivialDrive Purchase): an owned item.
package com.android.vending.billing;

public class Purchase {
    private final String mSku;
    private final String mDeveloperPayload;

    Purchase(String sku, String developerPayload) {
        mSku = sku;
        mDeveloperPayload = developerPayload;
    }

    public String getSku() {
        return mSku;
    }

    public String getDeveloperPayload() {
        return mDeveloperPayload;
    }

    @Override
    public String toString() {
        return "Purchase(sku:" + mSku + ")";
    }
}
