/*
 * The real builder's build() throws unless a listener is set and enablePendingPurchases() was
 * called; here enablePendingPurchases() does nothing and build() accepts a null listener.
 */
package com.android.billingclient.api;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import stubs.DataFile;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.UUID;

/**
 * Stand-in for Play Billing's BillingClient (3.x API; the real library can't be used here): a
 * local store whose catalogue is billing.json. Every billing flow answers UNPAID (USER_CANCELED,
 * no purchase) unless a test's own call of payNextPurchase() sets the next purchase paid; only then
 * does the flow hand back one new PURCHASED purchase. Purchases stay owned (for the whole run, like
 * a store account) until consumed. Each call is logged with tag "Billing".
 */
public class BillingClient {
    private static final String TAG = "Billing";

    private static final List<Purchase> OWNED = new ArrayList<>();
    private static List<SkuDetails> catalogue;
    private static boolean payNext;
    private static int orderCount;

    private final Context context;
    private final PurchasesUpdatedListener listener;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private boolean ready;

    private BillingClient(Context context, PurchasesUpdatedListener listener) {
        this.context = context;
        this.listener = listener;
    }

    public static Builder newBuilder(Context context) {
        return new Builder(context);
    }

    /** Test hook: makes the next billing flow (that one only) end in a paid purchase. */
    public static synchronized void payNextPurchase() {
        Log.i(TAG, "payNextPurchase: the next billing flow will be paid");
        payNext = true;
    }

    private static synchronized boolean takePayNext() {
        boolean paid = payNext;
        payNext = false;
        return paid;
    }

    private static synchronized List<SkuDetails> catalogue() {
        if (catalogue == null) {
            catalogue = new ArrayList<>();
            JSONArray items = JSON.parseArray(DataFile.read("billing.json"));
            for (int i = 0; i < items.size(); i++) {
                JSONObject item = items.getJSONObject(i);
                catalogue.add(new SkuDetails(item.getString("sku"), item.getString("type"),
                        item.getString("price")));
            }
        }
        return catalogue;
    }

    /**
     * Setup always succeeds and onBillingServiceDisconnected is never called, while the real
     * client can report a lost connection.
     */
    public void startConnection(final BillingClientStateListener stateListener) {
        Log.i(TAG, "startConnection");
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                ready = true;
                stateListener.onBillingSetupFinished(new BillingResult(BillingResponseCode.OK, ""));
            }
        });
    }

    public void endConnection() {
        Log.i(TAG, "endConnection");
        ready = false;
    }

    public boolean isReady() {
        Log.i(TAG, "isReady: " + ready);
        return ready;
    }

    /**
     * Fixed answer: only SUBSCRIPTIONS is supported on any device, whereas the real client asks
     * the Play Store.
     */
    public BillingResult isFeatureSupported(String feature) {
        boolean supported = FeatureType.SUBSCRIPTIONS.equals(feature);
        Log.i(TAG, "isFeatureSupported " + feature + ": " + supported);
        return supported ? new BillingResult(BillingResponseCode.OK, "")
                : new BillingResult(BillingResponseCode.FEATURE_NOT_SUPPORTED, "Feature not supported");
    }

    public void querySkuDetailsAsync(SkuDetailsParams params, final SkuDetailsResponseListener responseListener) {
        final List<SkuDetails> found = new ArrayList<>();
        for (SkuDetails details : catalogue()) {
            if (params.skus.contains(details.getSku()) && details.getType().equals(params.type)) {
                found.add(details);
            }
        }
        Log.i(TAG, "querySkuDetailsAsync type=" + params.type + " skus=" + params.skus
                + ": " + found.size() + " found");
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                responseListener.onSkuDetailsResponse(new BillingResult(BillingResponseCode.OK, ""), found);
            }
        });
    }

    /**
     * No call here checks the ready flag, whereas the real client answers SERVICE_DISCONNECTED
     * before setup; no purchase screen is shown and the activity is ignored.
     */
    public BillingResult launchBillingFlow(Activity activity, BillingFlowParams params) {
        final SkuDetails details = params.skuDetails;
        final boolean paid = takePayNext();
        Log.i(TAG, "launchBillingFlow sku=" + details.getSku() + ": " + (paid ? "paid" : "unpaid"));
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (!paid) {
                    listener.onPurchasesUpdated(
                            new BillingResult(BillingResponseCode.USER_CANCELED, "User canceled"), null);
                    return;
                }
                Purchase purchase = newPurchase(details);
                List<Purchase> purchases = new ArrayList<>();
                purchases.add(purchase);
                Log.i(TAG, "purchase made: " + purchase.getOriginalJson());
                listener.onPurchasesUpdated(new BillingResult(BillingResponseCode.OK, ""), purchases);
            }
        });
        return new BillingResult(BillingResponseCode.OK, "");
    }

    private Purchase newPurchase(SkuDetails details) {
        synchronized (OWNED) {
            orderCount++;
            String orderId = String.format("GPA.3300-0000-0000-%05d", orderCount);
            Purchase purchase = new Purchase(orderId, context.getPackageName(), details.getSku(),
                    details.getType(), System.currentTimeMillis(), UUID.randomUUID().toString());
            // An owned, unconsumed SKU can be bought again and adds a second purchase, whereas the
            // real store answers ITEM_ALREADY_OWNED for such an in-app item.
            OWNED.add(purchase);
            return purchase;
        }
    }

    public Purchase.PurchasesResult queryPurchases(String skuType) {
        List<Purchase> owned = new ArrayList<>();
        synchronized (OWNED) {
            for (Purchase purchase : OWNED) {
                if (purchase.type.equals(skuType)) {
                    owned.add(purchase);
                }
            }
        }
        Log.i(TAG, "queryPurchases " + skuType + ": " + owned.size() + " owned");
        return new Purchase.PurchasesResult(new BillingResult(BillingResponseCode.OK, ""), owned);
    }

    public void consumeAsync(ConsumeParams params, final ConsumeResponseListener consumeListener) {
        final String token = params.getPurchaseToken();
        boolean consumed = false;
        synchronized (OWNED) {
            Iterator<Purchase> it = OWNED.iterator();
            while (it.hasNext()) {
                if (it.next().getPurchaseToken().equals(token)) {
                    it.remove();
                    consumed = true;
                    break;
                }
            }
        }
        Log.i(TAG, "consumeAsync token=" + token + ": " + (consumed ? "consumed" : "not owned"));
        final BillingResult result = consumed ? new BillingResult(BillingResponseCode.OK, "")
                : new BillingResult(BillingResponseCode.ITEM_NOT_OWNED, "Item not owned");
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                consumeListener.onConsumeResponse(result, token);
            }
        });
    }

    public static class Builder {
        private final Context context;
        private PurchasesUpdatedListener listener;

        private Builder(Context context) {
            this.context = context;
        }

        public Builder setListener(PurchasesUpdatedListener listener) {
            this.listener = listener;
            return this;
        }

        public Builder enablePendingPurchases() {
            return this;
        }

        public BillingClient build() {
            Log.i(TAG, "newBuilder: client built");
            return new BillingClient(context, listener);
        }
    }

    public interface BillingResponseCode {
        int FEATURE_NOT_SUPPORTED = -2;
        int SERVICE_DISCONNECTED = -1;
        int OK = 0;
        int USER_CANCELED = 1;
        int ITEM_ALREADY_OWNED = 7;
        int ITEM_NOT_OWNED = 8;
    }

    public interface SkuType {
        String INAPP = "inapp";
        String SUBS = "subs";
    }

    public interface FeatureType {
        String SUBSCRIPTIONS = "subscriptions";
    }
}
