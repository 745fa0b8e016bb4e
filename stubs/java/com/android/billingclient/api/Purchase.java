/*
 * getSignature gives a Base64 SHA-256 digest of the JSON rather than a store signature, so it
 * cannot pass a check against the app's public key.
 */
package com.android.billingclient.api;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Base64;
import java.util.List;

/**
 * Stand-in for Play Billing's Purchase: one purchase made in the local store. Two purchases are
 * equal when their original JSON is (GoogleBillingManager relies on equals to collect each once).
 */
public class Purchase {
    private final String originalJson;
    private final String signature;
    private final String sku;
    private final String purchaseToken;
    private final long purchaseTime;
    final String type;

    Purchase(String orderId, String packageName, String sku, String type, long purchaseTime,
             String purchaseToken) {
        JSONObject json = new JSONObject(true);
        json.put("orderId", orderId);
        json.put("packageName", packageName);
        json.put("productId", sku);
        json.put("purchaseTime", purchaseTime);
        json.put("purchaseState", 0);
        json.put("purchaseToken", purchaseToken);
        this.originalJson = JSON.toJSONString(json);
        this.signature = sign(originalJson);
        this.sku = sku;
        this.type = type;
        this.purchaseTime = purchaseTime;
        this.purchaseToken = purchaseToken;
    }

    private static String sign(String text) {
        try {
            byte[] digest = MessageDigest.getInstance("SHA-256")
                    .digest(text.getBytes(StandardCharsets.UTF_8));
            return Base64.getEncoder().encodeToString(digest);
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    public String getOriginalJson() {
        return originalJson;
    }

    public String getSignature() {
        return signature;
    }

    public String getSku() {
        return sku;
    }

    public String getPurchaseToken() {
        return purchaseToken;
    }

    public long getPurchaseTime() {
        return purchaseTime;
    }

    public int getPurchaseState() {
        return PurchaseState.PURCHASED;
    }

    /**
     * Fixed false, whereas the real Purchase reads the acknowledged state from its JSON.
     */
    public boolean isAcknowledged() {
        return false;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof Purchase && originalJson.equals(((Purchase) o).originalJson);
    }

    @Override
    public int hashCode() {
        return originalJson.hashCode();
    }

    @Override
    public String toString() {
        return "Purchase. Json: " + originalJson;
    }

    public interface PurchaseState {
        int PURCHASED = 1;
    }

    public static class PurchasesResult {
        private final BillingResult billingResult;
        private final List<Purchase> purchasesList;

        PurchasesResult(BillingResult billingResult, List<Purchase> purchasesList) {
            this.billingResult = billingResult;
            this.purchasesList = purchasesList;
        }

        public BillingResult getBillingResult() {
            return billingResult;
        }

        public List<Purchase> getPurchasesList() {
            return purchasesList;
        }

        public int getResponseCode() {
            return billingResult.getResponseCode();
        }
    }
}
