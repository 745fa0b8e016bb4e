/*
 * Runs one Google Play purchase for the SKU passed in the launching intent, inside a transparent,
 * title-less activity that swallows every touch. On create it installs its own listener on the
 * shared billing manager and starts the SKU lookup, which leads to the billing flow. A finished
 * consume or any error is reported to the SDK listener and closes the activity.
 */
package com.dropbox.mfsdk.google;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.widget.LinearLayout;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.Purchase;
import com.dropbox.mfsdk.base.MF;
import com.dropbox.mfsdk.myinterface.IMFListener;

import java.util.List;

public class GPBridgeActivity extends Activity {

    private String sku;

    @Override
    public void finish() {
        super.finish();
        MF.hideNav(MF.mContext);
    }

    /**
     * Results go to the SDK listener under code 3. Every purchase update is forwarded with status 0.
     */
    private GoogleBillingManager.PurchaseListener purchaseListener = new GoogleBillingManager.PurchaseListener() {
        @Override
        public void onPurchasesUpdated(List<Purchase> purchases) {
            for (Purchase purchase : purchases) {
                MF.mfContext.listener.onPurchasesUpdate(purchase, 0);
            }
        }

        @Override
        public void onConsumeFinished(String token, int result,String sku) {
            // The shown manager calls this only after a consume returns OK, so the failure branch
            // is reached only if another caller passes a non-zero result.
            if (result == 0) {
                MF.mfContext.listener.onSuccess(IMFListener.PAY, "success");
            } else {
                MF.mfContext.listener.onFailed(
                        3, result, "PurchaseToken:" + token);
            }
            // Closes on both branches, so each consume outcome ends the purchase screen.
            finish();
        }

        @Override
        public void onError(int responseCode, String debugMessage) {
            MF.mfContext.listener.onFailed(IMFListener.PAY, responseCode, debugMessage);
            finish();
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Must come before setContentView, since the window feature cannot be requested after
        // content is set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        LinearLayout layout = new LinearLayout(this);
        layout.setGravity(Gravity.BOTTOM | Gravity.LEFT);
        layout.setBackgroundDrawable(null); // 透明
        layout.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Returning true consumes every touch on the full-screen layout.
                return true;
            }
        });
        setContentView(layout);

        // Runs after setContentView here, so the layout is already in place when the superclass
        // sets up.
        super.onCreate(savedInstanceState);

        Intent intent = getIntent();
        // A missing extra gives null, which is passed on unchanged as the SKU to look up.
        sku = intent.getStringExtra("sku");
        // The instance exists only after createInstance has run. Without it, no SKU lookup or
        // billing flow starts, and the purchase is reported failed.
        if (GoogleBillingManager.getInstance()!=null){
            // setListener replaces any earlier listener, so from here on billing results reach
            // only this activity.
            GoogleBillingManager.getInstance().setListener(purchaseListener).fetchSkuDetails(sku);
        } else {
            // This runs synchronously inside onCreate, so onError calls finish before the activity
            // is ever shown.
            purchaseListener.onError(BillingClient.BillingResponseCode.SERVICE_DISCONNECTED, "Billing not set up");
        }
    }
}
