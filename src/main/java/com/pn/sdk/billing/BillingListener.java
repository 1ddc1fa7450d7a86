/*
 * Callbacks for billing events: a purchase with its consume flag, raw response codes,
 * disconnection, per-product errors and readiness changes.
 */
package com.pn.sdk.billing;

import com.android.billingclient.api.Purchase;

public interface BillingListener {

    void onPurchaseResult(Purchase purchase, boolean isConsume);

    void onResponseCode(int responseCode);

    void onDisconnected();

    void onProductError(String productId, int errorCode);

    void onStateChanged(boolean isBillingReady);

}
