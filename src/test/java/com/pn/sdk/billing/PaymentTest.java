/*
 * Drives payments through the page bridge. payWithProductID opens PnMainActivity with
 * PnPaymentFragment on delivery.html. The page's pay, getProduct, getPendingTransaction and
 * finishTransaction calls reach BillingClient, whose paid state, response codes and owned
 * purchases the tests set; answers come back as entry scripts that AppHost.answer parses. The game
 * learns the outcome through PnSDK broadcasts and its log. The tests also cover the sign-in and
 * three-second guards, other providers, and recovery of an owned purchase on return to the
 * foreground. The static helpers are shared with BillingCodesTest.
 */
package com.pn.sdk.billing;

import static com.altalix.legend.AppHost.answer;
import static com.altalix.legend.AppHost.idle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.BroadcastReceiver;
import android.content.Intent;
import android.webkit.WebView;

import androidx.fragment.app.FragmentActivity;

import com.altalix.legend.AppHost;
import com.altalix.legend.dojo.MainActivity;
import com.altalix.legend.dojo.PnSdkHelper;
import com.altalix.legend.log.DebugLog;
import com.alipay.sdk.app.EnvUtils;
import com.alipay.sdk.app.PayTask;
import com.android.billingclient.api.BillingClient;
import com.appsflyer.AppsFlyerLib;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.pn.sdk.PnSdk;
import com.pn.sdk.activitys.PnMainActivity;
import com.pn.sdk.fragment.PnPaymentFragment;
import com.pn.sdk.util.PnUtils;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class PaymentTest {

    /**
     * The store knows this id as in-app; the tests use .11 as a subscription and .404 as unknown
     * to both.
     */
    static final String GEMS = "com.altalix.legend.130";

    MainActivity main;

    @Before
    public void setUp() {
        main = AppHost.start();
        DebugLog.enabled = true;
        PnSdkHelper.instance.init(main);
        // Lets work queued by init finish before each test starts.
        idle();
    }

    @Test
    public void googlePlayPaymentReachesTheGame() throws Exception {
        AppHost.signIn("u-7");
        BillingClient.setPurchasePaid(true);
        // With server 7, nonce n-1 and no extra map, the entry script carries an empty extra and
        // paytype google.
        PnSdk.payWithProductID(main, GEMS, "7", "n-1", null);

        FragmentActivity screen = (FragmentActivity) AppHost.follow(main);
        WebView page = AppHost.webView(screen);
        assertTrue(screen.getSupportFragmentManager().getFragments().get(0) instanceof PnPaymentFragment);
        assertEquals("file:///android_asset/pnsdk/ui/pages/delivery.html", shadowOf(page).getLastLoadedUrl());
        assertEquals("javascript:PnSDKEntry({\"product\":\"" + GEMS + "\",\"srvid\":\"7\",\"nonce\":\"n-1\",\"extra\":\"\",\"paytype\":\"google\"})",
                AppHost.finishLoading(page));

        // The receipt is a JSON string, and its INAPP_PURCHASE_DATA is itself a JSON string; the
        // transaction id is kept for the notify step.
        JSONObject paid = result(pay(page, GEMS, "{\"provider\":\"google\"}"));
        assertEquals(GEMS, paid.getString("productid"));
        JSONObject receipt = new JSONObject(paid.getString("receipt"));
        assertEquals(GEMS, new JSONObject(receipt.getString("INAPP_PURCHASE_DATA")).getString("productId"));
        assertTrue(receipt.has("INAPP_DATA_SIGNATURE"));
        String transaction = paid.getString("transactionid");

        // A price and currency on finishTransaction produce an af_purchase event carrying both.
        finish(page, paid, ",\"price\":\"0.99\",\"currency\":\"USD\"");
        String purchase = AppsFlyerLib.events.get(AppsFlyerLib.events.size() - 1);
        assertTrue(purchase, purchase.startsWith("af_purchase {") && purchase.contains("af_revenue=0.99")
                && purchase.contains("af_content_id=" + GEMS) && purchase.contains("af_currency=USD"));
        // Acknowledged and consumed: nothing is left pending.
        assertEquals("{\"promiseId\":\"p\"}", pending(page).toString());

        // The page passes data as a quoted JSON string. The game's broadcast carries the nonce,
        // order id and transaction id, and the game logs the success with the product.
        AppHost.call(page, "{\"method\":\"notify\",\"notice\":\"PnSDKPaymentNotification\",\"data\":" + JSONObject.quote(
                "{\"productid\":\"" + GEMS + "\",\"nonce\":\"n-1\",\"orderid\":\"o-1\",\"transactionid\":\"" + transaction + "\"}") + "}");
        Intent done = lastBroadcast("PnSDKPaymentNotification");
        assertEquals("n-1 o-1 " + transaction, done.getStringExtra("nonce") + " " + done.getStringExtra("orderid") + " " + done.getStringExtra("transactionid"));
        assertEquals("游戏广播接收，充值成功 " + GEMS, lastGameLog());
    }

    @Test
    public void paymentGuards() throws Exception {
        Map<String, Object> extra = new HashMap<>();
        extra.put("level", 12);
        PnSdk.payWithProductID(main, GEMS, "7", "n-2", extra);
        idle();
        // Not signed in: the text, a failed notice with every extra empty; level and server recorded.
        assertNull(shadowOf(main).getNextStartedActivity());
        assertEquals("javascript:PnSDKEntry('ERROR_NOT_LOGIN')", AppHost.toastScript());
        Intent failed = lastBroadcast("PnSDKPaymentNotification");
        for (String key : new String[]{"productid", "nonce", "orderid", "transactionid"}) {
            assertEquals("", failed.getStringExtra(key));
        }
        assertEquals("游戏广播接收，充值失败，transactionid is empty!", lastGameLog());
        assertTrue(FirebaseAnalytics.events.contains("level_up {level=12}"));
        assertTrue(com.tds.tapdb.sdk.TapDB.calls.contains("setServer(7)"));

        // Signed in, but less than 3 whole seconds after the last request: dropped.
        AppHost.signIn("u-7");
        PnSdk.payWithProductID(main, GEMS, "7", "n-2", extra);
        assertNull(shadowOf(main).getNextStartedActivity());
        // Waits until no more than 700 ms of the current second have passed, so the second doesn't
        // change between setting lastSyncTime and the call. With now−2, two whole seconds have
        // passed and the request is dropped; with now−3 the screen starts.
        while (System.currentTimeMillis() % 1000 > 700) {
            Thread.sleep(20);
        }
        PnUtils.lastSyncTime = System.currentTimeMillis() / 1000 - 2;
        PnSdk.payWithProductID(main, GEMS, "7", "n-2", extra);
        assertNull(shadowOf(main).getNextStartedActivity());
        PnUtils.lastSyncTime = System.currentTimeMillis() / 1000 - 3;
        PnSdk.payWithProductID(main, GEMS, "7", "n-2", extra);
        Intent payment = shadowOf(main).getNextStartedActivity();
        assertEquals(PnMainActivity.class.getName(), payment.getComponent().getClassName());
        assertEquals("payment", payment.getStringExtra("type"));
        // The extra map reaches the screen serialized as JSON.
        assertEquals(GEMS + " 7 n-2 {\"level\":12}", payment.getStringExtra("product") + " " + payment.getStringExtra("srvid")
                + " " + payment.getStringExtra("nonce") + " " + payment.getStringExtra("extra"));
    }

    @Test
    public void googlePlayAnswersThePage() throws Exception {
        WebView page = paymentPage(main);
        // The wait page goes once the purchase flow starts; the unpaid flow takes the cancel path.
        AppHost.call(page, "{\"method\":\"wait\",\"msg\":\"...\",\"seconds\":30}");
        // The wait page adds a second fragment, and starting the purchase flow removes it before
        // the page is answered.
        assertEquals(2, ((FragmentActivity) page.getContext()).getSupportFragmentManager().getFragments().size());
        assertEquals("{\"promiseId\":\"1\",\"error\":\"\"}", answer(pay(page, GEMS, "")).toString());
        assertEquals(1, ((FragmentActivity) page.getContext()).getSupportFragmentManager().getFragments().size());
        // Unknown to the store as in-app and as subscription: no result.
        assertEquals("{\"promiseId\":\"1\"}", answer(pay(page, "com.altalix.legend.404", "")).toString());
        assertEquals("{\"promiseId\":\"g\"}", answer(product(page, "com.altalix.legend.404")).toString());
        // getProduct: in-app, then subscription.
        JSONObject subscription = result(product(page, "com.altalix.legend.11"));
        assertEquals("com.altalix.legend.11 USD", subscription.getString("productid") + " " + subscription.getString("currency"));
        assertEquals(GEMS, result(product(page, GEMS)).getString("productid"));

        // A paid subscription left unfinished comes back through getPendingTransaction.
        BillingClient.setPurchasePaid(true);
        JSONObject paid = result(pay(page, "com.altalix.legend.11", ""));
        assertEquals("com.altalix.legend.11", paid.getString("productid"));
        // The unfinished subscription comes back with the same token and transaction id.
        JSONObject again = pending(page).getJSONObject("result");
        assertEquals(paid.getString("purchasetoken") + paid.getString("transactionid"), again.getString("purchasetoken") + again.getString("transactionid"));
        // finishTransaction without a price still finishes it (nothing to record).
        finish(page, paid, "");
        assertEquals("{\"promiseId\":\"p\"}", pending(page).toString());
        assertFalse(AppsFlyerLib.events.toString().contains("af_purchase"));
    }

    @Test
    public void otherProviders() throws Exception {
        WebView page = paymentPage(main);
        // weixin is not handled here, so the page is told REQUEST_NATIVE.
        assertEquals("{\"promiseId\":\"1\",\"error\":\"REQUEST_NATIVE\"}", answer(pay(page, GEMS, "{\"provider\":\"weixin\"}")).toString());

        // mode sandbox sets the Alipay environment; orderid becomes the transaction id when the
        // payment succeeds.
        String alipay = "{\"provider\":\"alipay\",\"orderid\":\"o-9\",\"mode\":\"sandbox\",\"info\":\"app_id=1&biz_content={\\\"total_amount\\\":\\\"6.00\\\"}\"}";
        // The toast count is taken first, so toast() waits for the new toast that the worker
        // thread posts.
        int shown = ShadowToast.shownToastCount();
        pay(page, GEMS, alipay);
        assertEquals("支付宝支付未成功", toast(shown));
        assertEquals(EnvUtils.EnvEnum.SANDBOX, EnvUtils.getEnv());
        assertEquals("游戏广播接收，充值失败，transactionid is empty!", lastGameLog());
        assertTrue(((FragmentActivity) page.getContext()).isFinishing());

        // Once paid, the game's broadcast carries the order id o-9 as transactionid.
        PayTask.setPaidForTest(true);
        shown = ShadowToast.shownToastCount();
        pay(page, GEMS, alipay);
        assertEquals("支付宝支付成功", toast(shown));
        assertEquals("o-9", lastBroadcast("PnSDKPaymentNotification").getStringExtra("transactionid"));
        assertEquals("游戏广播接收，充值成功 " + GEMS, lastGameLog());
    }

    @Test
    public void recoveryOnReturnToForeground() throws Exception {
        // The host's part: the game's receiver gets the notice with its activity, as Android hands it.
        BroadcastReceiver game = AppHost.unregisterGameReceiver();
        BillingClient.addOwnedPurchase(GEMS, true);
        AppHost.signIn("u-7");
        // Signing in alone sends no recovery request; it comes only after the game returns from
        // the background.
        assertNull(lastBroadcast("PnSDKRequestPaymentNotification"));
        AppHost.main.pause().stop();
        AppHost.main.restart().resume();
        idle();
        Intent request = lastBroadcast("PnSDKRequestPaymentNotification");
        assertEquals(GEMS, request.getStringExtra("productid"));
        assertTrue(request.getBooleanExtra("exchange", false));
        // Once: a later resume without leaving the foreground asks nothing.
        AppHost.main.pause().resume();
        idle();
        assertEquals(1, AppHost.broadcasts("PnSDKRequestPaymentNotification").size());
        // The game's receiver takes it as a payment request for the product.
        game.onReceive(main, request);
        Intent payment = shadowOf(main).getNextStartedActivity();
        assertEquals("payment " + GEMS, payment.getStringExtra("type") + " " + payment.getStringExtra("product"));
    }

    /** Opens the payment screen for a signed-in player; returns its page, loaded. */
    static WebView paymentPage(MainActivity main) {
        // payWithProductID's three-second guard applies here, so a second call in one test needs
        // lastSyncTime reset first.
        AppHost.signIn("u-7");
        PnSdk.payWithProductID(main, GEMS, "7", "n-1", null);
        WebView page = AppHost.webView((FragmentActivity) AppHost.follow(main));
        AppHost.finishLoading(page);
        return page;
    }

    static String pay(WebView page, String product, String data) {
        // The promise id is always 1. data is quoted so it travels as a JSON string, and an empty
        // data gives "".
        return AppHost.call(page, "{\"method\":\"pay\",\"promiseId\":\"1\",\"productid\":\"" + product + "\",\"data\":" + JSONObject.quote(data) + "}");
    }

    static String product(WebView page, String product) {
        return AppHost.call(page, "{\"method\":\"getProduct\",\"promiseId\":\"g\",\"productid\":\"" + product + "\"}");
    }

    static JSONObject pending(WebView page) throws Exception {
        return answer(AppHost.call(page, "{\"method\":\"getPendingTransaction\",\"promiseId\":\"p\"}"));
    }

    static void finish(WebView page, JSONObject paid, String price) throws Exception {
        // The price text is inserted raw before the closing brace, so it must be empty or start
        // with a comma.
        AppHost.call(page, "{\"method\":\"finishTransaction\",\"promiseId\":\"f\",\"productid\":\"" + paid.getString("productid")
                + "\",\"purchasetoken\":\"" + paid.getString("purchasetoken") + "\",\"transactionid\":\"" + paid.getString("transactionid") + "\"" + price + "}");
    }

    static JSONObject result(String script) throws Exception {
        // getJSONObject throws JSONException when the answer has no result, for example an answer
        // with only an error.
        return answer(script).getJSONObject("result");
    }

    /** The next Android toast, once the worker thread that shows it has handed it to the main thread. */
    static String toast(int shown) throws Exception {
        // Polls up to 500 times at 10 ms (about five seconds), idling the main looper each pass so
        // the posted toast runs. If none arrives, it returns the older toast's text.
        for (int i = 0; i < 500 && ShadowToast.shownToastCount() == shown; i++) {
            Thread.sleep(10);
            idle();
        }
        return ShadowToast.getTextOfLatestToast();
    }

    static Intent lastBroadcast(String action) {
        List<Intent> found = AppHost.broadcasts(action);
        // Returns null when no broadcast with this action was sent.
        return found.isEmpty() ? null : found.get(found.size() - 1);
    }

    static String lastGameLog() {
        List<String> log = AppHost.gameLog();
        // Assumes the game has logged something; an empty log throws IndexOutOfBoundsException.
        return log.get(log.size() - 1);
    }
}
