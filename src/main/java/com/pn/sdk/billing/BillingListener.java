package com.pn.sdk.billing;

import com.android.billingclient.api.k;

public interface BillingListener {

    void onPurchaseResult(k purchase, boolean isConsume);

    void onResponseCode(int responseCode);

    void onDisconnected();

    void onProductError(String productId, int errorCode);

    void onStateChanged(boolean isBillingReady);

}
