// Stand-in for Google Play Billing's SkuDetailsResponseListener under the obfuscated name BillingManager
// uses: the answer to a product query.
package com.android.billingclient.api;

import java.util.List;

public interface q {
    void a(g billingResult, List<o> skuDetailsList);
}
