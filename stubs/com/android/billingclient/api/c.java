// Stand-in for Google Play Billing's BillingClient under the obfuscated name BillingManager uses: the
// store's answers. Connecting answers OK (or the code a test set); product queries answer from
// store-products.json (or what a test set); a purchase flow answers, once the launch has returned
// (posted on the main thread), "user cancelled" (1, or the code a test set) unless a test set it paid; acknowledge and consume answer OK, consume removes the
// purchase from what queryPurchasesAsync returns. Other answers come at once on the calling thread.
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
import java.util.List;
import java.util.UUID;

public class c extends BillingClient {
    private static int orders;

    private final Context context;
    private final n listener;
    private boolean ready;

    private c(Context context, n listener) {
        this.context = context;
        this.listener = listener;
    }

    /** newBuilder(context). */
    public static a_2 a(Context context) {
        return new a_2(context);
    }

    public static class a_2 {
        private final Context context;
        private n listener;

        a_2(Context context) {
            this.context = context;
        }

        /** enablePendingPurchases(). */
        public a_2 a() {
            return this;
        }

        /** setListener(purchasesUpdatedListener). */
        public a_2 a(n listener) {
            this.listener = listener;
            return this;
        }

        /** build(). */
        public c b() {
            return new c(context, listener);
        }
    }

    /** startConnection: the store answers OK, or the code a test set. */
    public void a(e stateListener) {
        ready = connectionResponseCode == BillingResponseCode.OK;
        stateListener.a(new g(connectionResponseCode, ""));
    }

    /** isReady(). */
    public boolean b() {
        return ready;
    }

    /** endConnection(). */
    public void a() {
        ready = false;
    }

    /** querySkuDetailsAsync: the known products of the asked type, in the order asked. */
    public void a(p params, q responseListener) {
        if (!ready) {
            responseListener.a(new g(BillingResponseCode.SERVICE_DISCONNECTED, "Service disconnected."), null);
            return;
        }
        if (params.skuType == null || params.skuType.isEmpty()) {
            responseListener.a(new g(BillingResponseCode.DEVELOPER_ERROR, "SKU type can't be empty."), null);
            return;
        }
        List<o> found = new ArrayList<>();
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
            responseListener.a(new g(6, "Store data unreadable: " + ex), null);
            return;
        }
        responseListener.a(new g(BillingResponseCode.OK, ""), found);
    }

    /** launchBillingFlow: the flow's answer reaches the PurchasesUpdatedListener after this returns. */
    public g a(Activity activity, f params) {
        if (!ready) {
            return new g(BillingResponseCode.SERVICE_DISCONNECTED, "Service disconnected.");
        }
        final g answer;
        final List<k> purchases;
        if (purchasePaid) {
            k purchase = newPurchase(context.getPackageName(), params.skuDetails.d(), params.skuDetails.product.optString("type"), false);
            owned.put(purchase.getPurchaseToken(), purchase);
            answer = new g(BillingResponseCode.OK, "");
            purchases = new ArrayList<>();
            purchases.add(purchase);
        } else {
            answer = new g(unpaidResponseCode, unpaidResponseCode == 1 ? "User canceled." : "");
            purchases = null;
        }
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                listener.a(answer, purchases);
            }
        });
        return new g(BillingResponseCode.OK, "");
    }

    /** queryPurchasesAsync: the owned, unconsumed purchases of the type. */
    public void a(String skuType, m responseListener) {
        if (!ready) {
            responseListener.a(new g(BillingResponseCode.SERVICE_DISCONNECTED, "Service disconnected."), new ArrayList<k>());
            return;
        }
        List<k> purchases = new ArrayList<>();
        for (k purchase : owned.values()) {
            if (skuType.equals(purchase.record.optString("type"))) {
                purchases.add(purchase);
            }
        }
        responseListener.a(new g(BillingResponseCode.OK, ""), purchases);
    }

    /** consumeAsync: the purchase is used up and no longer owned. */
    public void a(h params, i responseListener) {
        if (!ready) {
            responseListener.a(new g(BillingResponseCode.SERVICE_DISCONNECTED, "Service disconnected."), params.purchaseToken);
            return;
        }
        boolean wasOwned = owned.remove(params.purchaseToken) != null;
        responseListener.a(new g(wasOwned ? BillingResponseCode.OK : 8, wasOwned ? "" : "Item not owned."), params.purchaseToken);
    }

    /** acknowledgePurchase: the purchase is marked acknowledged (it stays owned until consumed). */
    public void a(com.android.billingclient.api.a_2 params, b responseListener) {
        if (!ready) {
            responseListener.a(new g(BillingResponseCode.SERVICE_DISCONNECTED, "Service disconnected."));
            return;
        }
        k purchase = owned.get(params.purchaseToken);
        if (purchase == null) {
            responseListener.a(new g(8, "Item not owned."));
            return;
        }
        try {
            JSONObject record = new JSONObject(purchase.getOriginalJson()).put("acknowledged", true);
            owned.put(params.purchaseToken, new k(record.toString(), purchase.getSignature()));
        } catch (JSONException ex) {
            responseListener.a(new g(6, ex.toString()));
            return;
        }
        responseListener.a(new g(BillingResponseCode.OK, ""));
    }

    /** A paid purchase of the product, made on the device (the stand-in holds no signing key). */
    static k newPurchase(String packageName, String productId, String type, boolean acknowledged) {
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
            return new k(record.toString(), "");
        } catch (JSONException ex) {
            throw new IllegalStateException(ex);
        }
    }

    /** The products the store knows: what a test set, else store-products.json. */
    private static JSONArray products() throws IOException, JSONException {
        String json = productsJson;
        if (json == null) {
            try (InputStream in = c.class.getResourceAsStream("store-products.json")) {
                json = in == null ? "[]" : new String(in.readAllBytes(), StandardCharsets.UTF_8);
            }
        }
        return new JSONArray(json);
    }
}
