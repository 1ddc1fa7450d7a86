/*
 * Robolectric tests of how a screen's WebView handles file choosers and link navigation. The first
 * test opens three screen types and triggers each one's file chooser. It answers the GET_CONTENT
 * chooser with a picked content URI and checks that the page's callback receives that URI. The
 * second test calls shouldOverrideUrlLoading directly. On the user-center page, https stays in the
 * page, mailto goes to the system, and an intent: URL starts the installed app registered for its
 * scheme. On the appreview screen, https goes out to the browser. request builds the small
 * WebResourceRequest these calls take.
 */
package com.pn.sdk.fragment;

import static com.pn.sdk.activitys.ScreensTest.open;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.altalix.legend.AppHost;
import com.pn.sdk.activitys.PnMainActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Map;

/** File choosers of the pages, and the links a page opens. */
@RunWith(RobolectricTestRunner.class)
public class PageLinksTest {

    @Before
    public void setUp() {
        AppHost.start();
    }

    @Test
    public void fileChoosersHandThePickedFileToThePage() {
        // Each screen type is checked, and the type is passed as the assertion message so a
        // failure names the screen that broke.
        for (String type : new String[]{"userCenter", "appreview", "openService"}) {
            PnMainActivity screen = open("type", type, "extra", "");
            WebView page = AppHost.webView(screen);
            // A one-slot array lets the lambda, which may capture only effectively final locals,
            // store the Uri array handed back to the page.
            Uri[][] picked = new Uri[1][];
            // The chooser params are null here, and a chooser intent is still expected to start.
            shadowOf(page).getWebChromeClient().onShowFileChooser(page, value -> picked[0] = value, null);
            Intent chooser = shadowOf(screen).getNextStartedActivity();
            // The started intent is a chooser that wraps the GET_CONTENT intent in EXTRA_INTENT.
            assertEquals(type, Intent.ACTION_GET_CONTENT, chooser.<Intent>getParcelableExtra(Intent.EXTRA_INTENT).getAction());
            // The system's part: the user picks a file.
            shadowOf(screen).receiveResult(chooser, Activity.RESULT_OK, new Intent().setData(Uri.parse("content://media/photo/7")));
            // After AppHost.idle() the page's callback must hold exactly the one picked URI.
            AppHost.idle();
            assertArrayEquals(type, new Uri[]{Uri.parse("content://media/photo/7")}, picked[0]);
        }
    }

    @Test
    public void otherSchemesGoToTheSystemAndIntentLinksToTheirApp() {
        PnMainActivity screen = open("type", "userCenter", "extra", "");
        WebView page = AppHost.webView(screen);
        WebViewClient client = shadowOf(page).getWebViewClient();

        // false means the WebView loads the https URL itself; true means the client handled the
        // URL and the page does not load it.
        assertFalse(client.shouldOverrideUrlLoading(page, request("https://example.com/next")));
        assertTrue(client.shouldOverrideUrlLoading(page, request("mailto:help@example.com")));
        Intent mail = shadowOf(screen).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW + " mailto:help@example.com", mail.getAction() + " " + mail.getDataString());

        // The review page, which hands the player's details to its page, opens other sites in the browser.
        PnMainActivity review = open("type", "appreview", "extra", "");
        WebView reviewPage = AppHost.webView(review);
        // The appreview screen returns true for the same https URL and starts an outside viewer
        // with it instead.
        assertTrue(shadowOf(reviewPage).getWebViewClient().shouldOverrideUrlLoading(reviewPage, request("https://example.com/next")));
        assertEquals("https://example.com/next", shadowOf(review).getNextStartedActivity().getDataString());

        // An installed app that handles the link's intent (the system's part: the app and its filter).
        ComponentName scanner = new ComponentName("com.example.scanner", "com.example.scanner.ScanActivity");
        // The package manager's shadow learns the scanner activity and its VIEW filter for scheme
        // scan, so the link can resolve to it.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addActivityIfNotPresent(scanner);
        IntentFilter filter = new IntentFilter(Intent.ACTION_VIEW);
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        filter.addCategory(Intent.CATEGORY_BROWSABLE);
        filter.addDataScheme("scan");
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addIntentFilterForActivity(scanner, filter);
        assertTrue(client.shouldOverrideUrlLoading(page, request("intent://code/#Intent;scheme=scan;package=com.example.scanner;end")));
        Intent scan = shadowOf(screen).getNextStartedActivity();
        assertEquals("com.example.scanner scan://code/", scan.getPackage() + " " + scan.getDataString());
    }

    /**
     * A main-frame GET with a user gesture for the given URL; only getUrl differs between calls,
     * and headers are null.
     */
    private static WebResourceRequest request(String url) {
        return new WebResourceRequest() {
            public Uri getUrl() {
                return Uri.parse(url);
            }

            public boolean isForMainFrame() {
                return true;
            }

            public boolean isRedirect() {
                return false;
            }

            public boolean hasGesture() {
                return true;
            }

            public String getMethod() {
                return "GET";
            }

            public Map<String, String> getRequestHeaders() {
                return null;
            }
        };
    }
}
