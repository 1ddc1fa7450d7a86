// Stand-in for Google Play Billing's BillingClient under its public name (JsBridge reads its constants)
// and for the Play Store on the device behind it. The client BillingManager builds is the obfuscated
// `c`, a subclass of this one, so there is one store behind both sets of names. No network: the
// products the store knows come from store-products.json beside this class; connecting answers OK and a
// purchase flow answers "user cancelled" unless a test sets another answer.
package com.android.billingclient.api;

import java.util.LinkedHashMap;
import java.util.Map;

public abstract class BillingClient {

    public static final class SkuType {
        public static final String INAPP = "inapp";
        public static final String SUBS = "subs";
    }

    public static final class BillingResponseCode {
        public static final int SERVICE_DISCONNECTED = -1;
        public static final int OK = 0;
        public static final int DEVELOPER_ERROR = 5;
    }

    /** Whether a purchase flow answers paid; a device where nothing is set up answers cancelled. */
    static boolean purchasePaid;
    /** The store's products as JSON set by a test, or null for store-products.json. */
    static String productsJson;
    /** Purchases the user owns and has not consumed, by purchase token. */
    static final Map<String, k> owned = new LinkedHashMap<>();
    /** The code an unpaid purchase flow answers: 1, "user cancelled", unless a test set another. */
    static int unpaidResponseCode = 1;
    /** The code connecting answers: OK unless a test set another. */
    static int connectionResponseCode = BillingResponseCode.OK;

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
        k purchase = c.newPurchase(null, productId, SkuType.INAPP, acknowledged);
        owned.put(purchase.getPurchaseToken(), purchase);
    }

    /** For tests: back to a store as on a fresh device (unpaid, the data file, nothing owned). */
    public static void reset() {
        purchasePaid = false;
        productsJson = null;
        owned.clear();
        unpaidResponseCode = 1;
        connectionResponseCode = BillingResponseCode.OK;
    }
}
