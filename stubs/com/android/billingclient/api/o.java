// Stand-in for Google Play Billing's SkuDetails under the obfuscated name BillingManager, PnSdk and
// PnSdkHelper use: one product the store knows, read from the store's JSON entry for it. The store
// hands out SkuDetails (a subclass), so JsBridge reads the same objects under the public name.
package com.android.billingclient.api;

import org.json.JSONException;
import org.json.JSONObject;

public class o {
    private final String json;
    final JSONObject product;

    o(String json) throws JSONException {
        this.json = json;
        this.product = new JSONObject(json);
    }

    /** The price in micros (1 000 000 = one unit of the currency). */
    public long a() {
        return product.optLong("priceAmountMicros");
    }

    /** The ISO 4217 currency code of the price. */
    public String c() {
        return product.optString("priceCurrencyCode");
    }

    /** The product id. */
    public String d() {
        return product.optString("productId");
    }

    @Override
    public String toString() {
        return "SkuDetails: " + json;
    }
}
