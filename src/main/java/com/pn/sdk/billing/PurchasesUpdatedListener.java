/*
 * Single-method callback that delivers a list of SkuDetails objects.
 */
package com.pn.sdk.billing;

import com.android.billingclient.api.SkuDetails;

import java.util.List;

public interface PurchasesUpdatedListener {

    void onPurchasesUpdated(List<SkuDetails> purchases);
}
