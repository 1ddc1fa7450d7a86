/*
 * Uses PaymentTest's helpers on a signed-in payment page to check how BillingClient response codes
 * are handled. For each code set on an unpaid purchase flow, the page's promise gets an empty
 * error and a hint may be shown as a toast script. A connection timeout (-3) marks billing
 * unavailable only when the failing call asked to retry.
 */
package com.pn.sdk.billing;

import static com.altalix.legend.AppHost.answer;
import static com.pn.sdk.billing.PaymentTest.GEMS;
import static com.pn.sdk.billing.PaymentTest.pay;
import static com.pn.sdk.billing.PaymentTest.pending;
import static com.pn.sdk.billing.PaymentTest.product;
import static com.pn.sdk.billing.PaymentTest.result;
import static org.junit.Assert.assertEquals;

import android.webkit.WebView;

import com.altalix.legend.AppHost;
import com.altalix.legend.dojo.MainActivity;
import com.android.billingclient.api.BillingClient;
import com.pn.sdk.util.PnUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class BillingCodesTest {

    MainActivity main;
    WebView page;

    @Before
    public void setUp() {
        main = AppHost.start();
        page = PaymentTest.paymentPage(main);
    }

    @Test
    public void purchaseFlowCodesShowTheirHints() throws Exception {
        int[] codes = {6, 1, 5, -3, -1, 3, 8};
        // Hints run parallel to the codes. A null hint means no new toast, so the expected script
        // is the previous one; code 1 after 6 leaves the ,13 script in place.
        String[] hints = {"ERROR_INFO_RETRY + ,13", null, "ERROR_INFO_RETRY + ,06", "ERROR_INFO_RETRY + ,07",
                "ERROR_INFO + ,05", "ERROR_INFO + ,15", "ERROR_INFO + ,15"};
        // before starts as null, so a null hint on the first code would expect no toast at all.
        String before = null;
        for (int i = 0; i < codes.length; i++) {
            BillingClient.setUnpaidResponseCode(codes[i]);
            // The listener is told and the page's promise gets an error.
            assertEquals("code " + codes[i], "{\"promiseId\":\"1\",\"error\":\"\"}", answer(pay(page, GEMS, "")).toString());
            String shown = AppHost.toastScript();
            assertEquals("code " + codes[i], hints[i] == null ? before : "javascript:PnSDKEntry('" + hints[i] + "')", shown);
            before = shown;
        }
    }

    @Test
    public void timeoutOnConnectMarksBillingUnavailableWhenAskedToRetry() throws Exception {
        // getPendingTransaction asks to retry: the timeout is reported, and the next query answers -3 at once.
        BillingClient.setConnectionResponseCode(-3);
        assertEquals("{\"promiseId\":\"p\",\"error\":\"\"}", pending(page).toString());
        BillingClient.setConnectionResponseCode(0);
        // The unavailable mark answers this one query with an empty error; the following
        // getProduct reaches the store again and returns the product.
        assertEquals("{\"promiseId\":\"g\",\"error\":\"\"}", answer(product(page, GEMS)).toString());
        assertEquals(GEMS, result(product(page, GEMS)).getString("productid"));

        // pay does not ask to retry: after a timeout the next query goes to the store.
        PnUtils.lastSyncTime = 0;
        page = PaymentTest.paymentPage(main);
        BillingClient.setConnectionResponseCode(-3);
        assertEquals("{\"promiseId\":\"1\",\"error\":\"\"}", answer(pay(page, GEMS, "")).toString());
        BillingClient.setConnectionResponseCode(0);
        assertEquals(GEMS, result(product(page, GEMS)).getString("productid"));
    }
}
