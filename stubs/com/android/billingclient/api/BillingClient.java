// Stand-in for the Google Play Billing Library (com.android.billingclient), which needs the Play
// Store on the device and is not served here. It always answers unpaid: no purchase is ever made
// by the app, its settings or its start. Only a test's own call to setPurchasedForTest marks an
// item as bought.
package com.android.billingclient.api;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

public class BillingClient {

    public interface BillingResponse {
        int OK = 0;
        int BILLING_UNAVAILABLE = 3;
        int ITEM_ALREADY_OWNED = 7;
    }

    public interface SkuType {
        String INAPP = "inapp";
    }

    private static final List<String> purchasedForTest = new ArrayList<>();

    /** For tests only: the store then reports the item as bought (null clears every item). */
    public static void setPurchasedForTest(String sku) {
        if (sku == null) purchasedForTest.clear(); else purchasedForTest.add(sku);
    }

    private final PurchasesUpdatedListener listener;
    private final Handler handler = new Handler(Looper.getMainLooper());

    private BillingClient(PurchasesUpdatedListener listener) {
        this.listener = listener;
    }

    public static Builder newBuilder(Context context) {
        return new Builder();
    }

    public static final class Builder {
        private PurchasesUpdatedListener listener;

        public Builder setListener(PurchasesUpdatedListener listener) {
            this.listener = listener;
            return this;
        }

        public BillingClient build() {
            return new BillingClient(listener);
        }
    }

    public void startConnection(final BillingClientStateListener stateListener) {
        // Always reports OK, posted to the main looper, and never calls
        // onBillingServiceDisconnected; the library first binds to the Play Store's billing
        // service.
        handler.post(() -> stateListener.onBillingSetupFinished(BillingResponse.OK));
    }

    /**
     * skuType is ignored: every item a test marked comes back, whatever its type.
     */
    public Purchase.PurchasesResult queryPurchases(String skuType) {
        List<Purchase> purchases = new ArrayList<>();
        for (String sku : purchasedForTest) purchases.add(new Purchase(sku));
        return new Purchase.PurchasesResult(BillingResponse.OK, purchases);
    }

    /** No store here takes payment: the flow ends unpaid unless a test marked the item bought. */
    public int launchBillingFlow(Activity activity, final BillingFlowParams params) {
        final boolean owned = purchasedForTest.contains(params.getSku());
        final int code = owned ? BillingResponse.ITEM_ALREADY_OWNED : BillingResponse.BILLING_UNAVAILABLE;
        handler.post(() -> listener.onPurchasesUpdated(code, null));
        return code;
    }
}
