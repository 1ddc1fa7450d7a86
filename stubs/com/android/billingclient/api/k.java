// Stand-in for Google Play Billing's Purchase under the obfuscated name BillingManager uses; it is a
// Purchase, so a purchase delivered through `k` is read by JsBridge and PnSdkApi as a Purchase.
package com.android.billingclient.api;

import org.json.JSONException;

import java.util.ArrayList;

public class k extends Purchase {

    k(String originalJson, String signature) throws JSONException {
        super(originalJson, signature);
    }

    /** The purchase state (1 purchased, 2 pending). */
    public int a() {
        return getPurchaseState();
    }

    /** The developer payload. */
    public String b() {
        return record.optString("developerPayload");
    }

    /** The order id. */
    public String c() {
        return getOrderId();
    }

    /** The product ids bought. */
    public ArrayList<String> g() {
        ArrayList<String> skus = new ArrayList<>();
        skus.add(record.optString("productId"));
        return skus;
    }

    /** Whether the purchase is acknowledged. */
    public boolean h() {
        return isAcknowledged();
    }
}
