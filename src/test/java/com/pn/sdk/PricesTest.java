/*
 * Checks the price list the game gets after the sign-in notice, and how single prices are
 * formatted. setUp starts the host, initialises PnSdkHelper and signs in "u9" before each test,
 * because the notice sends the game nothing without a signed-in player. The uid message (key 5000)
 * always comes first, and the price message (key 5004) follows only when the store knows at least
 * one product.
 */
package com.pn.sdk;

import static org.junit.Assert.*;

import android.app.Activity;
import android.content.Intent;

import com.altalix.legend.AppHost;
import com.altalix.legend.dojo.PnSdkHelper;
import com.altalix.legend.engine.ScriptHost;
import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.SkuDetails;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

/** The store's prices for the game, sent after the sign-in notice. */
@RunWith(RobolectricTestRunner.class)
public class PricesTest {

    private Activity game;

    @Before
    public void setUp() {
        game = AppHost.start();
        PnSdkHelper.instance.init(game);
        AppHost.signIn("u9");
    }

    private void signedInNotice() {
        game.sendBroadcast(new Intent("PnSDKPassportNotification"));
        // The notice's receiver runs on the main looper, so without this idle ScriptHost.received
        // would still be empty when the test checks it.
        AppHost.idle();
    }

    /** The store's data file knows some of the ids: in-app ones in the order asked, then the subscription. */
    @Test
    public void signedInNoticeSendsTheStoresPrices() {
        signedInNotice();

        // The 5004 value joins productId_price pairs, and each pair ends in "/", so the value also
        // ends in "/".
        assertEquals(List.of("{\"key\":5000,\"uid\":\"u9\",\"platform\":2022}",
                "{\"key\":5004,\"value\":\"com.altalix.legend.130_$0.99/com.altalix.legend.650_$4.99/"
                        + "com.altalix.legend.1320_$9.99/com.altalix.legend.3310_$24.99/com.altalix.legend.01_$3/"
                        + "com.altalix.legend.02_$2.50/com.altalix.legend.11_$1.99/\"}"), ScriptHost.received);
    }

    @Test
    public void storeThatKnowsNoneSendsNoPrices() {
        // When the store knows no product, no 5004 message is sent at all, rather than one with an
        // empty value.
        BillingClient.setStoreProducts("[]");
        signedInNotice();

        assertEquals(List.of("{\"key\":5000,\"uid\":\"u9\",\"platform\":2022}"), ScriptHost.received);
    }

    @Test
    public void formatPriceRules() throws Exception {
        // Micros are divided by 1,000,000. 1990000 gives "$1.99", a whole 3000000 drops its
        // decimals to "$3", and 2500000 keeps two of them as "$2.50". EUR gets the euro sign, and
        // null gives "".
        assertEquals("$1.99", PnSdk.formatPrice(product(1990000, "USD")));
        assertEquals("$3", PnSdk.formatPrice(product(3000000, "USD")));
        assertEquals("$2.50", PnSdk.formatPrice(product(2500000, "USD")));
        assertEquals("$10", PnSdk.formatPrice(product(10000000, "USD")));
        assertEquals("€0.99", PnSdk.formatPrice(product(990000, "EUR")));
        assertEquals("", PnSdk.formatPrice(null));
    }

    /**
     * Only the amount in micros and the currency vary. The productId and type are fixed.
     */
    private static SkuDetails product(long micros, String currency) throws Exception {
        return new SkuDetails("{\"productId\":\"p\",\"type\":\"inapp\",\"priceAmountMicros\":" + micros
                + ",\"priceCurrencyCode\":\"" + currency + "\"}");
    }
}
