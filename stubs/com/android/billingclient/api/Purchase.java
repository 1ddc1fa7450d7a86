// Stand-in for Google Play Billing's Purchase: a purchase as the store's JSON record of it plus its
// signature.
package com.android.billingclient.api;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;

public class Purchase {
    private final String originalJson;
    private final String signature;
    final JSONObject record;

    public Purchase(String originalJson, String signature) throws JSONException {
        this.originalJson = originalJson;
        this.signature = signature;
        this.record = new JSONObject(originalJson);
    }

    public String getOriginalJson() {
        return originalJson;
    }

    public String getSignature() {
        return signature;
    }

    /** The purchase state (1 purchased, 2 pending). */
    public int getPurchaseState() {
        return record.optInt("purchaseState");
    }

    public String getDeveloperPayload() {
        return record.optString("developerPayload");
    }

    public String getOrderId() {
        return record.optString("orderId");
    }

    public String getPurchaseToken() {
        return record.optString("purchaseToken");
    }

    /** The product ids bought. */
    public ArrayList<String> getSkus() {
        // Only the single productId field is read here, giving a one-element list, whereas Play
        // Billing also reads a productIds array for purchases covering several products.
        ArrayList<String> skus = new ArrayList<>();
        skus.add(record.optString("productId"));
        return skus;
    }

    public boolean isAcknowledged() {
        return record.optBoolean("acknowledged");
    }

    public static final class PurchaseState {
        public static final int UNSPECIFIED_STATE = 0;
        public static final int PURCHASED = 1;
        public static final int PENDING = 2;
    }
}
