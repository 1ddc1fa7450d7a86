/*
 * Opens PnMainActivity under Robolectric, either from intents built out of string extras or from
 * pnsdk view links. After each open it checks which fragment fills R.id.frameLayout, which page
 * its WebView loaded, and which entry script the page gets once loading finishes. The static
 * helpers open, loaded, translate and link are also used by other screens' tests, and each needs
 * AppHost.start to have run first, as setUp does. In the deep-link test the order matters:
 * translate must save the language and text table through a sign-in page before the authorize link
 * opens, so the not-signed-in toast appears in the tw text.
 */
package com.pn.sdk.activitys;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.webkit.WebView;

import com.altalix.legend.AppHost;
import com.altalix.legend.dojo.MainActivity;
import com.pn.sdk.R;
import com.pn.sdk.application.PnApplication;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

/** PnMainActivity opens the page its intent names; pnsdk: deep links. Helpers shared by the screens' tests. */
@RunWith(RobolectricTestRunner.class)
public class ScreensTest {

    /**
     * Expected asset URLs are this prefix plus a page file name; a case whose page starts with
     * https is compared as a full URL instead.
     */
    static final String PAGES = "file:///android_asset/pnsdk/ui/pages/";

    /**
     * setup() takes the activity through create, start and resume; AppHost.idle then runs the work
     * it posted, such as page loads and onResume tasks, so callers read settled state.
     */
    public static PnMainActivity open(Intent intent) {
        PnMainActivity screen = Robolectric.buildActivity(PnMainActivity.class, intent).setup().get();
        AppHost.idle();
        return screen;
    }

    /** The screen for an intent with these string extras (name, value, ...). */
    public static PnMainActivity open(String... extras) {
        // Extras are read as name/value pairs, so an odd count throws
        // ArrayIndexOutOfBoundsException on the last name. With no extras the bare intent opens
        // LoginFragment on main.html, as the last case expects.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), PnMainActivity.class);
        for (int i = 0; i < extras.length; i += 2) {
            intent.putExtra(extras[i], extras[i + 1]);
        }
        return open(intent);
    }

    /**
     * This is the last URL handed to loadUrl, not the entry script; AppHost.finishLoading returns
     * that script.
     */
    public static String loaded(WebView page) {
        return shadowOf(page).getLastLoadedUrl();
    }

    /** The page's translations (language tw) and the language chosen, as the pages save them. */
    public static void translate(WebView page) {
        // Stores langid as tw with persistence, so later text lookups take the tw table sent on
        // the next line.
        AppHost.call(page, "{\"method\":\"save\",\"key\":\"langid\",\"value\":\"tw\",\"persistence\":true}");
        // The json value is a JSON string holding an object keyed by language, escaped once for
        // Java and once more for the outer JSON.
        AppHost.call(page, "{\"method\":\"tranlates\",\"json\":\"{\\\"tw\\\":{\\\"QUIT_CONFIRM_CONTENT\\\":\\\"確定退出？\\\","
                + "\\\"CANCEL\\\":\\\"取消\\\",\\\"OK\\\":\\\"確定\\\",\\\"ERROR_NOT_LOGIN\\\":\\\"請先登入\\\"}}\"}");
    }

    @Before
    public void setUp() {
        AppHost.start();
    }

    @Test
    public void everyTypeOpensItsPageAndHandsItsArguments() {
        // Each row holds the expected fragment's simple name, the page, the expected entry script
        // (null when none is expected), and then the intent's extras as pairs. In the userCenter
        // row the extra object's keys are merged into the entry object: its srvid s2 replaces the
        // srvid extra s1, and its number 1 comes out as the string "1". The bugReport row's empty
        // extra adds nothing beyond srvid.
        String[][] cases = {
                {"PnPaymentFragment", "delivery.html", "javascript:PnSDKEntry({\"product\":\"gem\",\"srvid\":\"s1\",\"nonce\":\"n1\",\"extra\":\"e1\",\"paytype\":\"google\"})",
                        "type", "payment", "product", "gem", "srvid", "s1", "nonce", "n1", "extra", "e1"},
                {"PnNavigateFragment", "navigate.html", "javascript:PnSDKEntry('userCenter',{\"srvid\":\"s2\",\"nickname\":\"nk\",\"version\":\"v1\",\"a\":\"1\"})",
                        "type", "userCenter", "srvid", "s1", "nickname", "nk", "version", "v1", "extra", "{\"a\":1,\"srvid\":\"s2\"}"},
                {"PnNavigateFragment", "navigate.html", "javascript:PnSDKEntry('bugReport',{\"srvid\":\"s1\"})",
                        "type", "bugReport", "srvid", "s1", "extra", ""},
                {"ServiceFragment", "navigate.html", "javascript:PnSDKEntry(\"openService\",{\"name\":\"nm\",\"b\":\"2\"})",
                        "type", "openService", "name", "nm", "extra", "{\"b\":2}"},
                {"StorereviewFragment", "storereview.html", null, "type", "storereview"},
                {"AppReviewFragment", "storereview.html", "javascript:PnSDKEntry({\"srvid\":\"s1\",\"nickname\":\"nk\",\"version\":\"v1\",\"extra\":\"e1\"})",
                        "type", "appreview", "srvid", "s1", "nickname", "nk", "version", "v1", "extra", "e1"},
                {"PnRequestLoginFragment", "android_provider.html", "javascript:PnSDKEntry({\"provider\":\"google\",\"openid\":\"o1\",\"extra\":\"e1\"})",
                        "type", "requestLogin", "provider", "google", "openid", "o1", "extra", "e1"},
                {"SmsFragment", "sms.html", "javascript:PnSDKEntry({\"extra\":\"bind\"})", "type", "requestSmsLogin", "extra", "bind"},
                {"WebviewFragment", "https://example.com/news", null, "type", "openUrl", "openUrl", "https://example.com/news"},
                {"LoginFragment", "main.html", null},
        };
        for (String[] c : cases) {
            // Skips the three expectation columns, so only the extra pairs reach the intent.
            PnMainActivity screen = open(java.util.Arrays.copyOfRange(c, 3, c.length));
            // Throws NullPointerException if the screen put no fragment in frameLayout.
            String page = screen.getSupportFragmentManager().findFragmentById(R.id.frameLayout).getClass().getSimpleName();
            // Fragment and URL are compared as one string, so a failing case shows both.
            assertEquals(c[0] + " " + (c[1].startsWith("https") ? c[1] : PAGES + c[1]),
                    page + " " + loaded(AppHost.webView(screen)));
            // The fragment name serves as the message, which identifies the failing row.
            assertEquals(c[0], c[2], AppHost.finishLoading(AppHost.webView(screen)));
        }

        // The permission page, from onResume, for the SDK's request only.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), PnMainActivity.class).putExtra("type", "permisssion")
                .putExtra("extra", "sdk").putExtra("isNecessary", true)
                .putExtra("permissionsName", new String[]{"android.permission.CAMERA"});
        // An sdk permission request loads permission.html, and its entry script starts with the
        // permission names taken from the String[] extra.
        PnMainActivity screen = open(intent);
        assertEquals(PAGES + "permission.html", loaded(AppHost.webView(screen)));
        assertTrue(AppHost.finishLoading(AppHost.webView(screen)).startsWith("javascript:PnSDKEntry({\"permissionsName\":\"android.permission.CAMERA\""));
        // The copied intent keeps every extra but replaces extra with game, and then no fragment
        // is added at all.
        assertTrue(open(new Intent(intent).putExtra("extra", "game")).getSupportFragmentManager().getFragments().isEmpty());
    }

    @Test
    public void deepLinks() throws Exception {
        AppHost.unregisterGameReceiver(); // Robolectric would hand it the sender's context: kept out of this one
        // The purchase link broadcasts a payment request for the named product and the screen
        // finishes without showing a page.
        PnMainActivity screen = open(link("action=purchaseIntent&productIdentifier=gem"));
        List<Intent> sent = shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents();
        // The last broadcast is taken because start-up may already have sent others.
        Intent request = sent.get(sent.size() - 1);
        assertEquals("PnSDKRequestPaymentNotification gem", request.getAction() + " " + request.getStringExtra("productid"));
        assertTrue(screen.isFinishing());

        // Opening with no extras gives the sign-in screen, whose WebView is kept to save values
        // through later.
        WebView signIn = AppHost.webView(open());
        translate(signIn);
        // Uri.encode keeps the target's own ? and = inside the url parameter, so they don't split
        // the link's query.
        String authorize = "action=authorizeIntent&url=" + Uri.encode("https://auth.example.com/a?app=1");
        // No passport has been saved yet, so the link shows the tw text for ERROR_NOT_LOGIN,
        // starts nothing and finishes.
        screen = open(link(authorize));
        assertEquals("請先登入", ShadowToast.getTextOfLatestToast());
        assertEquals(null, shadowOf(screen).getNextStartedActivity());
        assertTrue(screen.isFinishing());

        // The sign-in page saves the passport and marks the session.
        AppHost.call(signIn, "{\"method\":\"save\",\"key\":\"jwt\",\"value\":\"h.p.s\",\"persistence\":true}");
        AppHost.call(signIn, "{\"method\":\"save\",\"key\":\"privateSigned\",\"value\":\"true\",\"persistence\":false}");
        // With the server set to the target's host, the jwt is appended as a query parameter; the
        // target already has a query, so it is joined with &.
        PnApplication.configJson.put("server", "https://auth.example.com");
        screen = open(link(authorize));
        Intent view = shadowOf(screen).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW + " https://auth.example.com/a?app=1&jwt=h.p.s", view.getAction() + " " + view.getDataString());
        // The passport goes to the SDK's server alone.
        screen = open(link("action=authorizeIntent&url=" + Uri.encode("https://other.example.com/a?app=1")));
        assertEquals(null, shadowOf(screen).getNextStartedActivity());

        // A link with no query starts the game's MainActivity and finishes.
        screen = open(link(""));
        Intent launch = shadowOf(screen).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), launch.getComponent().getClassName());
        assertTrue(screen.isFinishing());
    }

    static Intent link(String query) {
        return new Intent(Intent.ACTION_VIEW, Uri.parse("pnsdk://open" + (query.isEmpty() ? "" : "?" + query)));
    }
}
