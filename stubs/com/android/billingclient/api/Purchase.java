// Stand-in for Google Play Billing's Purchase (public name, read by JsBridge and PnSdkApi): a purchase
// as the store's JSON record of it plus its signature. The obfuscated `k` BillingManager hands on is a
// subclass of it.
package com.android.billingclient.api;

import org.json.JSONException;
import org.json.JSONObject;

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

    public int getPurchaseState() {
        return record.optInt("purchaseState");
    }

    public String getOrderId() {
        return record.optString("orderId");
    }

    public String getPurchaseToken() {
        return record.optString("purchaseToken");
    }

    public boolean isAcknowledged() {
        return record.optBoolean("acknowledged");
    }

    public static final class PurchaseState {
        public static final int PURCHASED = 1;
    }
}
