/*
 * Drives the AppInPurchase screen under Robolectric so the app records a purchase state. buySurvey
 * marks "survey" bought on BillingClient for exactly one opening of that screen, and
 * openPurchaseScreen builds the activity and drains the main looper.
 */
package org.zaldenia.measureapp;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.android.billingclient.api.BillingClient;

import org.robolectric.Robolectric;
import org.zaldenia.measureapp.app_in_purchase.AppInPurchase;

/** The survey feature's purchase, only ever stored by the app's own purchase screen. */
public class Purchases {

    /** The billing stand-in's test call marks the item bought; the purchase screen stores that. */
    public static void buySurvey() {
        BillingClient.setPurchasedForTest("survey");
        openPurchaseScreen();
        // Reset so that later screens see the store's unpaid answer again.
        BillingClient.setPurchasedForTest(null);
    }

    /** The purchase screen asks the store, which answers unpaid, and stores that answer. */
    public static void openPurchaseScreen() {
        Robolectric.buildActivity(AppInPurchase.class).setup();
        shadowOf(Looper.getMainLooper()).idle();
    }
}
