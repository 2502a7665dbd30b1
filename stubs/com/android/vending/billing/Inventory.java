// Stand-in for the Google Play in-app billing helper (TrivialDrive Inventory): with no store here it owns nothing.
package com.android.vending.billing;

import java.util.HashMap;
import java.util.Map;

public class Inventory {
    /** Items owned; filled only by a test's own call to setOwnedForTest, never by the app. */
    private static final Map<String, Purchase> sOwned = new HashMap<>();

    private final Map<String, Purchase> mPurchases;

    Inventory() {
        synchronized (sOwned) {
            mPurchases = new HashMap<>(sOwned);
        }
    }

    /** Test only: marks sku as owned (with the given developer payload), or not owned when payload is null. */
    static void setOwnedForTest(String sku, String developerPayload) {
        synchronized (sOwned) {
            if (developerPayload == null) {
                sOwned.remove(sku);
            } else {
                sOwned.put(sku, new Purchase(sku, developerPayload));
            }
        }
    }

    /** Removes a consumed item; false if it wasn't owned. */
    static boolean consume(Purchase purchase) {
        synchronized (sOwned) {
            return purchase != null && sOwned.remove(purchase.getSku()) != null;
        }
    }

    public Purchase getPurchase(String sku) {
        return mPurchases.get(sku);
    }

    /** No store to list items from, so no item has details. */
    public SkuDetails getSkuDetails(String sku) {
        return null;
    }
}
