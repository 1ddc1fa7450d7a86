// Stand-in for Google Play Billing's BillingClient and for the Play Store on the device behind it. No
// network: the products the store knows come from store-products.json beside this class (or what a test
// set). Connecting answers OK (or the code a test set); product queries answer the known products of the
// asked type; a purchase flow answers, once the launch has returned (posted on the main thread), "user
// cancelled" (1, or the code a test set) unless a test set it paid; acknowledge and consume answer OK,
// consume removes the purchase from what queryPurchasesAsync returns. Other answers come at once on the
// calling thread.
package com.android.billingclient.api;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

public class BillingClient {

    public static final class SkuType {
        public static final String INAPP = "inapp";
        public static final String SUBS = "subs";
    }

    public static final class BillingResponseCode {
        public static final int SERVICE_TIMEOUT = -3;
        public static final int SERVICE_DISCONNECTED = -1;
        public static final int OK = 0;
        public static final int USER_CANCELED = 1;
        public static final int BILLING_UNAVAILABLE = 3;
        public static final int DEVELOPER_ERROR = 5;
        public static final int ERROR = 6;
        public static final int ITEM_ALREADY_OWNED = 7;
        public static final int ITEM_NOT_OWNED = 8;
    }

    /** Whether a purchase flow answers paid; a device where nothing is set up answers cancelled. */
    private static boolean purchasePaid;
    /** The store's products as JSON set by a test, or null for store-products.json. */
    private static String productsJson;
    /** Purchases the user owns and has not consumed, by purchase token. */
    private static final Map<String, Purchase> owned = new LinkedHashMap<>();
    /** The code an unpaid purchase flow answers: 1, "user cancelled", unless a test set another. */
    private static int unpaidResponseCode = BillingResponseCode.USER_CANCELED;
    /** The code connecting answers: OK unless a test set another. */
    private static int connectionResponseCode = BillingResponseCode.OK;

    /** For tests: purchase flows from now on answer paid (true) or cancelled (false). */
    public static void setPurchasePaid(boolean paid) {
        purchasePaid = paid;
    }

    /** For tests: the products the store knows, as the data file holds them; null for the data file. */
    public static void setStoreProducts(String json) {
        productsJson = json;
    }

    /** For tests: unpaid purchase flows answer this response code instead of "user cancelled" (1). */
    public static void setUnpaidResponseCode(int code) {
        unpaidResponseCode = code;
    }

    /** For tests: connecting to the store answers this response code instead of OK. */
    public static void setConnectionResponseCode(int code) {
        connectionResponseCode = code;
    }

    /** For tests: the user owns an unconsumed in-app purchase of the product, bought before. */
    public static void addOwnedPurchase(String productId, boolean acknowledged) {
        Purchase purchase = newPurchase(null, productId, SkuType.INAPP, acknowledged);
        owned.put(purchase.getPurchaseToken(), purchase);
    }

    /** For tests: back to a store as on a fresh device (unpaid, the data file, nothing owned). */
    public static void reset() {
        purchasePaid = false;
        productsJson = null;
        owned.clear();
        unpaidResponseCode = BillingResponseCode.USER_CANCELED;
        connectionResponseCode = BillingResponseCode.OK;
    }

    private static int orders;

    private final Context context;
    private final PurchasesUpdatedListener listener;
    private boolean ready;

    private BillingClient(Context context, PurchasesUpdatedListener listener) {
        this.context = context;
        this.listener = listener;
    }

    public static Builder newBuilder(Context context) {
        return new Builder(context);
    }

    public static class Builder {
        private final Context context;
        private PurchasesUpdatedListener listener;

        Builder(Context context) {
            this.context = context;
        }

        public Builder enablePendingPurchases() {
            return this;
        }

        public Builder setListener(PurchasesUpdatedListener listener) {
            this.listener = listener;
            return this;
        }

        /**
         * Unlike the real builder, this one builds without a listener or enablePendingPurchases;
         * Play Billing throws IllegalArgumentException when either is missing.
         */
        public BillingClient build() {
            return new BillingClient(context, listener);
        }
    }

    /** The store answers OK, or the code a test set. */
    public void startConnection(BillingClientStateListener stateListener) {
        ready = connectionResponseCode == BillingResponseCode.OK;
        stateListener.onBillingSetupFinished(new BillingResult(connectionResponseCode, ""));
    }

    public boolean isReady() {
        return ready;
    }

    public void endConnection() {
        ready = false;
    }

    /** The known products of the asked type, in the order asked. */
    public void querySkuDetailsAsync(SkuDetailsParams params, SkuDetailsResponseListener responseListener) {
        if (!ready) {
            responseListener.onSkuDetailsResponse(new BillingResult(BillingResponseCode.SERVICE_DISCONNECTED, "Service disconnected."), null);
            return;
        }
        if (params.skuType == null || params.skuType.isEmpty()) {
            responseListener.onSkuDetailsResponse(new BillingResult(BillingResponseCode.DEVELOPER_ERROR, "SKU type can't be empty."), null);
            return;
        }
        List<SkuDetails> found = new ArrayList<>();
        try {
            JSONArray products = products();
            for (String sku : params.skus) {
                for (int index = 0; index < products.length(); index++) {
                    JSONObject product = products.getJSONObject(index);
                    if (sku.equals(product.optString("productId")) && params.skuType.equals(product.optString("type"))) {
                        found.add(new SkuDetails(product.toString()));
                    }
                }
            }
        } catch (JSONException | IOException ex) {
            responseListener.onSkuDetailsResponse(new BillingResult(BillingResponseCode.ERROR, "Store data unreadable: " + ex), null);
            return;
        }
        responseListener.onSkuDetailsResponse(new BillingResult(BillingResponseCode.OK, ""), found);
    }

    /** The flow's answer reaches the PurchasesUpdatedListener after this returns. */
    public BillingResult launchBillingFlow(Activity activity, BillingFlowParams params) {
        if (!ready) {
            return new BillingResult(BillingResponseCode.SERVICE_DISCONNECTED, "Service disconnected.");
        }
        final BillingResult answer;
        final List<Purchase> purchases;
        if (purchasePaid) {
            Purchase purchase = newPurchase(context.getPackageName(), params.skuDetails.getSku(), params.skuDetails.product.optString("type"), false);
            owned.put(purchase.getPurchaseToken(), purchase);
            answer = new BillingResult(BillingResponseCode.OK, "");
            purchases = new ArrayList<>();
            purchases.add(purchase);
        } else {
            answer = new BillingResult(unpaidResponseCode, unpaidResponseCode == BillingResponseCode.USER_CANCELED ? "User canceled." : "");
            purchases = null;
        }
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                listener.onPurchasesUpdated(answer, purchases);
            }
        });
        return new BillingResult(BillingResponseCode.OK, "");
    }

    /** The owned, unconsumed purchases of the type. */
    public void queryPurchasesAsync(String skuType, PurchasesResponseListener responseListener) {
        if (!ready) {
            responseListener.onQueryPurchasesResponse(new BillingResult(BillingResponseCode.SERVICE_DISCONNECTED, "Service disconnected."), new ArrayList<Purchase>());
            return;
        }
        List<Purchase> purchases = new ArrayList<>();
        for (Purchase purchase : owned.values()) {
            if (skuType.equals(purchase.record.optString("type"))) {
                purchases.add(purchase);
            }
        }
        responseListener.onQueryPurchasesResponse(new BillingResult(BillingResponseCode.OK, ""), purchases);
    }

    /** The purchase is used up and no longer owned. */
    public void consumeAsync(ConsumeParams params, ConsumeResponseListener responseListener) {
        if (!ready) {
            responseListener.onConsumeResponse(new BillingResult(BillingResponseCode.SERVICE_DISCONNECTED, "Service disconnected."), params.purchaseToken);
            return;
        }
        boolean wasOwned = owned.remove(params.purchaseToken) != null;
        responseListener.onConsumeResponse(new BillingResult(wasOwned ? BillingResponseCode.OK : BillingResponseCode.ITEM_NOT_OWNED, wasOwned ? "" : "Item not owned."), params.purchaseToken);
    }

    /** The purchase is marked acknowledged (it stays owned until consumed). */
    public void acknowledgePurchase(AcknowledgePurchaseParams params, AcknowledgePurchaseResponseListener responseListener) {
        if (!ready) {
            responseListener.onAcknowledgePurchaseResponse(new BillingResult(BillingResponseCode.SERVICE_DISCONNECTED, "Service disconnected."));
            return;
        }
        Purchase purchase = owned.get(params.purchaseToken);
        if (purchase == null) {
            responseListener.onAcknowledgePurchaseResponse(new BillingResult(BillingResponseCode.ITEM_NOT_OWNED, "Item not owned."));
            return;
        }
        try {
            JSONObject record = new JSONObject(purchase.getOriginalJson()).put("acknowledged", true);
            owned.put(params.purchaseToken, new Purchase(record.toString(), purchase.getSignature()));
        } catch (JSONException ex) {
            responseListener.onAcknowledgePurchaseResponse(new BillingResult(BillingResponseCode.ERROR, ex.toString()));
            return;
        }
        responseListener.onAcknowledgePurchaseResponse(new BillingResult(BillingResponseCode.OK, ""));
    }

    /** A paid purchase of the product, made on the device (the stand-in holds no signing key). */
    private static Purchase newPurchase(String packageName, String productId, String type, boolean acknowledged) {
        try {
            JSONObject record = new JSONObject()
                    .put("orderId", String.format("GPA.3300-0000-0000-%05d", ++orders))
                    .put("packageName", packageName)
                    .put("productId", productId)
                    .put("type", type)
                    .put("purchaseTime", System.currentTimeMillis())
                    .put("purchaseState", Purchase.PurchaseState.PURCHASED)
                    .put("purchaseToken", UUID.randomUUID().toString())
                    .put("acknowledged", acknowledged);
            return new Purchase(record.toString(), "");
        } catch (JSONException ex) {
            throw new IllegalStateException(ex);
        }
    }

    /** The products the store knows: what a test set, else store-products.json. */
    private static JSONArray products() throws IOException, JSONException {
        String json = productsJson;
        if (json == null) {
            try (InputStream in = BillingClient.class.getResourceAsStream("store-products.json")) {
                json = in == null ? "[]" : new String(in.readAllBytes(), StandardCharsets.UTF_8);
            }
        }
        return new JSONArray(json);
    }
}
