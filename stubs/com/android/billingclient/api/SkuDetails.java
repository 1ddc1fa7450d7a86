// Stand-in for Google Play Billing's SkuDetails (public name, read by JsBridge). It is the obfuscated
// `o` that BillingManager takes, so a product JsBridge picks can be handed to the purchase flow.
package com.android.billingclient.api;

import org.json.JSONException;

public class SkuDetails extends o {

    public SkuDetails(String jsonSkuDetails) throws JSONException {
        super(jsonSkuDetails);
    }

    public String getSku() {
        return d();
    }

    public String getPriceCurrencyCode() {
        return c();
    }
}
