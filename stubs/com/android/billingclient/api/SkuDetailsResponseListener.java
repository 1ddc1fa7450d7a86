// Stand-in for Google Play Billing's SkuDetailsResponseListener (public name, implemented by JsBridge).
// It is the obfuscated `q` that BillingManager takes: the store's answer reaches it through a(g, List<o>)
// and is read here under the public names (the store's products are all SkuDetails).
package com.android.billingclient.api;

import java.util.List;

public interface SkuDetailsResponseListener extends q {
    void onSkuDetailsResponse(BillingResult billingResult, List<SkuDetails> skuDetailsList);

    @Override
    @SuppressWarnings("unchecked")
    default void a(g billingResult, List<o> skuDetailsList) {
        onSkuDetailsResponse(billingResult, (List<SkuDetails>) (List<?>) skuDetailsList);
    }
}
