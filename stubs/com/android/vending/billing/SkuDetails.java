// Stand-in for the Google Play in-app billing helper (TrivialDrive SkuDetails): an item's store listing.
package com.android.vending.billing;

public class SkuDetails {
    private final String mPrice;

    SkuDetails(String price) {
        mPrice = price;
    }

    public String getPrice() {
        return mPrice;
    }
}
