package com.android.vending.billing;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.synoria.StartApp;
import com.synoria.billing.GooglePlayBilling;
import com.synoria.billing.PurchaseActivity;
import com.synoria.map.Synoria;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.experimental.LazyApplication;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The Google Play channel of the wallet (GooglePlayBilling, PurchaseActivity): a purchase that
 * nobody paid is reported unpaid to the app's entry screen; an item counts as paid only when it
 * is owned with the app's payload, and only a test's own call here makes an item owned.
 * Messages to the app: 3 = owned (paid), 4 = consumed, 5 = purchase failed.
 */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class GooglePlayBillingTest {

    private final List<Message> messages = new ArrayList<Message>();
    private Activity activity;

    @Before
    public void setUp() {
        StartApp.prepare(System.out);
        activity = Robolectric.buildActivity(Activity.class).setup().get();
    }

    @After
    public void tearDown() {
        Inventory.setOwnedForTest(GooglePlayBilling.SKU_NAVIGATION_PREMIUM, null);
        Inventory.setOwnedForTest(GooglePlayBilling.SKU_NAVIGATION_THREE_MONTHS, null);
        GooglePlayBilling.mHelper = null;
    }

    private GooglePlayBilling startBilling() {
        GooglePlayBilling billing = new GooglePlayBilling();
        assertTrue(billing.init(activity, new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                Message copy = Message.obtain();
                copy.copyFrom(msg);
                messages.add(copy);
            }
        }));
        StartApp.idleAll();
        return billing;
    }

    private boolean told(int what, int sku) {
        for (Message m : messages) {
            if (m.what == what && m.arg1 == sku) {
                return true;
            }
        }
        return false;
    }

    @Test
    public void anUnpaidPurchaseIsReportedUnpaid() {
        GooglePlayBilling billing = startBilling();
        assertFalse(told(3, 3));
        assertTrue(billing.buy("navigation", 9.9f, 1));

        Intent purchase = shadowOf(activity).getNextStartedActivity();
        assertEquals(PurchaseActivity.class.getName(), purchase.getComponent().getClassName());
        PurchaseActivity screen = Robolectric.buildActivity(PurchaseActivity.class, purchase).setup().get();
        StartApp.idleAll();
        Intent result = shadowOf(screen).getNextStartedActivity();
        assertEquals(Synoria.class.getName(), result.getComponent().getClassName());
        assertFalse(result.getBooleanExtra(PurchaseActivity.KEY_PURCHASE_RESULT, true));
        assertTrue(screen.isFinishing());

        // the entry screen hands the result to the channel, which tells the app: failed
        billing.onMessage(result);
        StartApp.idleAll();
        assertTrue(told(5, 0));
    }

    @Test
    public void onlyAnItemOwnedWithTheAppsPayloadIsPaid() {
        Inventory.setOwnedForTest(GooglePlayBilling.SKU_NAVIGATION_PREMIUM, "another app's payload");
        startBilling();
        assertFalse(told(3, 3));

        messages.clear();
        Inventory.setOwnedForTest(GooglePlayBilling.SKU_NAVIGATION_PREMIUM, GooglePlayBilling.mPayLoad);
        Inventory.setOwnedForTest(GooglePlayBilling.SKU_NAVIGATION_THREE_MONTHS, GooglePlayBilling.mPayLoad);
        GooglePlayBilling billing = startBilling();
        assertTrue("perpetual navigation not paid", told(3, 3));
        assertTrue("three months not paid", told(3, 1));

        // three months are used up (consumed): then they are no longer owned
        assertTrue(billing.consume(1));
        StartApp.idleAll();
        assertTrue(told(4, 1));
        messages.clear();
        startBilling();
        assertFalse(told(3, 1));
        assertTrue(told(3, 3));
    }
}
