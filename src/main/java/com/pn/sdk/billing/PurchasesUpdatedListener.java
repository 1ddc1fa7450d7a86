package com.pn.sdk.billing;

import com.android.billingclient.api.o;

import java.util.List;

public interface PurchasesUpdatedListener {

    void onPurchasesUpdated(List<o> purchases);
}
