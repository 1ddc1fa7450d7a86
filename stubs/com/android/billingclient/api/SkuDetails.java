// Stand-in for Google Play Billing's SkuDetails: one product the store knows, read from the store's
// JSON entry for it.
package com.android.billingclient.api;

import org.json.JSONException;
import org.json.JSONObject;

public class SkuDetails {
    private final String json;
    final JSONObject product;

    public SkuDetails(String jsonSkuDetails) throws JSONException {
        this.json = jsonSkuDetails;
        this.product = new JSONObject(jsonSkuDetails);
    }

    /** The price in micros (1 000 000 = one unit of the currency). */
    public long getPriceAmountMicros() {
        return product.optLong("priceAmountMicros");
    }

    /** The ISO 4217 currency code of the price. */
    public String getPriceCurrencyCode() {
        return product.optString("priceCurrencyCode");
    }

    /** The product id. */
    public String getSku() {
        return product.optString("productId");
    }

    @Override
    public String toString() {
        return "SkuDetails: " + json;
    }
}
