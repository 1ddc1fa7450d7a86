// Stand-in for Google Play Billing's BillingFlowParams (obfuscated name used by BillingManager):
// the product a purchase flow is for.
package com.android.billingclient.api;

public class f {
    final o skuDetails;

    private f(o skuDetails) {
        this.skuDetails = skuDetails;
    }

    public static a_2 a() {
        return new a_2();
    }

    public static class a_2 {
        private o skuDetails;

        public a_2 a(o skuDetails) {
            this.skuDetails = skuDetails;
            return this;
        }

        public f a() {
            return new f(skuDetails);
        }
    }
}
