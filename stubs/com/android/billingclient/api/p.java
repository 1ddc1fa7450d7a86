// Stand-in for Google Play Billing's SkuDetailsParams (obfuscated name used by BillingManager): the
// product type ("inapp" or "subs") and the product ids to look up.
package com.android.billingclient.api;

import java.util.List;

public class p {
    final String skuType;
    final List<String> skus;

    private p(String skuType, List<String> skus) {
        this.skuType = skuType;
        this.skus = skus;
    }

    public static a_2 a() {
        return new a_2();
    }

    public static class a_2 {
        private String skuType;
        private List<String> skus;

        public a_2 a(String skuType) {
            this.skuType = skuType;
            return this;
        }

        public a_2 a(List<String> skus) {
            this.skus = skus;
            return this;
        }

        public p a() {
            return new p(skuType, skus);
        }
    }
}
