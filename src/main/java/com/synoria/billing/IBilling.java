package com.synoria.billing;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;

/**
 * A payment channel (Google Play, PayPal, UnionPay) as the purchase screens drive it. Results are
 * posted to the handler given to init.
 */
public interface IBilling {

    /** Prepares the channel; false when it cannot be used. */
    boolean init(Activity activity, Handler handler);

    boolean uninit();

    /** Starts a purchase of product for price; the meaning of the int depends on the channel. */
    boolean buy(String product, float price, int option);

    /** Consumes (uses up) a finished purchase so it can be bought again. */
    boolean consume(int product);

    /** Hands over a result intent the channel's screens send back to the activity. */
    void onMessage(Intent intent);
}
