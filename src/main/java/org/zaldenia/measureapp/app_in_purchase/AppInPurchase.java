/*
 * Connects to the billing client on create. Once setup succeeds, it asks which in-app items are
 * owned, and the survey item's presence becomes the stored flag and decides whether the buy button
 * shows. A completed or already-owned purchase reruns the same query instead of reading the list
 * passed in, and any failure stores false. The buy button launches the billing flow for the survey
 * item.
 */
package org.zaldenia.measureapp.app_in_purchase;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesUpdatedListener;

import java.util.List;

import org.zaldenia.measureapp.R;

/**
 * The purchase screen of the survey feature, opened by main_activity while it is not bought. It
 * asks the billing client whether the survey item is bought and stores the answer in the
 * "purchase" preferences under "purchased", which main_activity, survey and SignIn read.
 */
public class AppInPurchase extends AppCompatActivity implements BillingClientStateListener, PurchasesUpdatedListener {

    static final String SKU_SURVEY = "survey";

    private BillingClient billingClient;
    private SharedPreferences purchasePrefs;

    TextView statusText;
    Button buyButton;

    /**
     * Writes the flag, the status text and the button visibility together, so the screen always
     * matches what was stored. apply writes the preference asynchronously.
     */
    private void storePurchase(boolean purchased) {
        purchasePrefs.edit().putBoolean("purchased", purchased).apply();
        statusText.setText(purchased ? "Survey feature purchased" : "Survey feature not purchased");
        buyButton.setVisibility(purchased ? View.GONE : View.VISIBLE);
    }

    /**
     * Starts at false and ORs in a match for each owned purchase's SKU. A non-OK query or an empty
     * list therefore stores false, and other SKUs are ignored.
     */
    private void queryPurchase() {
        boolean purchased = false;
        Purchase.PurchasesResult result = billingClient.queryPurchases(BillingClient.SkuType.INAPP);
        if (result.getResponseCode() == BillingClient.BillingResponse.OK) {
            for (Purchase purchase : result.getPurchasesList()) {
                purchased |= SKU_SURVEY.equals(purchase.getSku());
            }
        }
        storePurchase(purchased);
    }

    @Override
    public void onBillingSetupFinished(int responseCode) {
        if (responseCode == BillingClient.BillingResponse.OK) {
            queryPurchase();
        } else {
            storePurchase(false);
        }
    }

    /**
     * A disconnection leaves the stored flag and the screen as they were.
     */
    @Override
    public void onBillingServiceDisconnected() {
    }

    @Override
    public void onPurchasesUpdated(int responseCode, List<Purchase> purchases) {
        // ITEM_ALREADY_OWNED is treated like OK because the query that follows will find the owned
        // item.
        if (responseCode == BillingClient.BillingResponse.OK || responseCode == BillingClient.BillingResponse.ITEM_ALREADY_OWNED) {
            queryPurchase();
        } else {
            storePurchase(false);
            Toast.makeText(this, "Purchase not completed", Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_app_in_purchase);

        purchasePrefs = getSharedPreferences("purchase", MODE_PRIVATE);
        statusText = (TextView) findViewById(R.id.tv_purchase_status);
        buyButton = (Button) findViewById(R.id.btn_buy);
        // The lambda reads billingClient at click time. The client is assigned below, in the same
        // onCreate, so it is set before any click can happen.
        buyButton.setOnClickListener(view -> billingClient.launchBillingFlow(this,
                BillingFlowParams.newBuilder().setSku(SKU_SURVEY).build()));

        billingClient = BillingClient.newBuilder(this).setListener(this).build();
        billingClient.startConnection(this);
    }
}
