/*
 * Robolectric tests that drive a user-center screen's page through bridge calls and check the
 * fragment stack that results. openTargets sends open calls with targets 301, 302 and 303,
 * expecting the same page, a WebviewFragment on top and a system ACTION_VIEW intent. It also
 * checks that a 302 from a PnWebView outside any screen starts a new PnMainActivity.
 * closeHomepageWaitAndExit covers homepage, the wait page pushed and removed by wait calls, close
 * popping pages until the screen finishes, and exit ending with status 0. Open calls are built by
 * go, and setUp runs AppHost.start() before each test.
 */
package com.pn.sdk.fragment;

import static com.pn.sdk.activitys.ScreensTest.loaded;
import static com.pn.sdk.activitys.ScreensTest.open;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.webkit.WebView;

import androidx.fragment.app.Fragment;

import com.altalix.legend.AppHost;
import com.pn.sdk.R;
import com.pn.sdk.activitys.PnMainActivity;
import com.pn.sdk.activitys.ScreensTest;
import com.pn.sdk.wrappWebview.JsBridge;
import com.pn.sdk.wrappWebview.PnWebView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

/** The pages' bridge actions that move between pages: open, close, homepage, wait, exit. */
@RunWith(RobolectricTestRunner.class)
public class BridgeNavigationTest {

    /**
     * Base URL of the SDK's bundled pages; main.html and wait.html are expected under it.
     */
    static final String PAGES = "file:///android_asset/pnsdk/ui/pages/";

    @Before
    public void setUp() {
        AppHost.start();
    }

    @Test
    public void openTargets() {
        PnMainActivity screen = open("type", "userCenter", "extra", "");
        WebView page = AppHost.webView(screen);
        // The first fragment is the user-center page; its flags are read after each call to see
        // what the URL markers did.
        BaseWebFragment navigate = (BaseWebFragment) screen.getSupportFragmentManager().getFragments().get(0);

        // 301: the same page, with the anti-addiction and close-button markers read from the URL.
        String marked = "https://example.com/aa?disable_fcm_dialog&disable_close_btn";
        AppHost.call(page, go(marked, "301"));
        assertEquals(marked, loaded(page));
        assertTrue(navigate.addictionOpened && navigate.isCloseHidden());
        // A URL with enable_close_btn shows the close button again after the earlier marker hid
        // it.
        AppHost.call(page, go("https://example.com/x?enable_close_btn", "301"));
        assertFalse(navigate.isCloseHidden());

        // 302: a new page on top.
        AppHost.call(page, go("https://example.com/news", "302"));
        // After the 302 the list holds the original page at index 0 and the new one at 1, and
        // AppHost.webView(screen) now gives the top page's WebView.
        List<Fragment> pages = screen.getSupportFragmentManager().getFragments();
        assertTrue(pages.get(1) instanceof WebviewFragment);
        assertEquals("https://example.com/news", loaded(AppHost.webView(screen)));

        // 303: the system's viewer.
        AppHost.call(page, go("https://example.com/doc", "303"));
        // getNextStartedActivity takes the most recent started intent off the record, so this
        // check sees the 303 viewer intent.
        Intent view = shadowOf(screen).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW + " https://example.com/doc", view.getAction() + " " + view.getDataString());

        // 302 from a page with no screen (as the SDK's own background pages): a new screen.
        PnWebView background = new PnWebView(RuntimeEnvironment.getApplication());
        // The bridge is registered under PnSDKNative, with null as its second argument, so this
        // page belongs to no screen.
        background.addJavascriptInterface(new JsBridge(background, null), "PnSDKNative");
        AppHost.call(background, go("https://example.com/event", "302"));
        // With no activity to start from, the start is recorded on the application, so the intent
        // is read from its shadow and ScreensTest.open builds the new screen from it.
        Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(PnMainActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("https://example.com/event", loaded(AppHost.webView(ScreensTest.open(next))));
    }

    @Test
    public void closeHomepageWaitAndExit() {
        PnMainActivity screen = open("type", "userCenter", "extra", "");
        WebView page = AppHost.webView(screen);
        BaseWebFragment navigate = (BaseWebFragment) screen.getSupportFragmentManager().getFragments().get(0);

        // homepage loads main.html in the same WebView and hides the close button.
        AppHost.call(page, "{\"method\":\"homepage\"}");
        assertEquals(PAGES + "main.html", loaded(page));
        assertTrue(navigate.isCloseHidden());

        // wait with 5 seconds pushes a WaitFragment at index 1 that loads wait.html. Its entry
        // script passes msg as a JSON string and seconds as a quoted string.
        AppHost.call(page, "{\"method\":\"wait\",\"msg\":\"Paying\",\"seconds\":5}");
        assertTrue(screen.getSupportFragmentManager().getFragments().get(1) instanceof WaitFragment);
        assertEquals(PAGES + "wait.html", loaded(AppHost.webView(screen)));
        WebView wait = AppHost.webView(screen);
        assertEquals("javascript:PnSDKEntry(\"Paying\",'5')", AppHost.finishLoading(wait));
        // The wait page keeps the close button in step with what it loads.
        shadowOf(wait).getWebViewClient().onPageStarted(wait, "https://example.com/pay", null);
        assertEquals(View.VISIBLE, screen.findViewById(R.id.btnLayout).getVisibility());
        // wait with 0 seconds and an empty msg removes the wait page, leaving one fragment, and
        // does not finish the screen.
        AppHost.call(page, "{\"method\":\"wait\",\"msg\":\"\",\"seconds\":0}");
        assertEquals(1, screen.getSupportFragmentManager().getFragments().size());
        assertFalse(screen.isFinishing());

        // close: the page that asks; the last one closes the screen.
        AppHost.call(page, go("https://example.com/news", "302"));
        AppHost.call(AppHost.webView(screen), "{\"method\":\"close\"}");
        assertEquals(1, screen.getSupportFragmentManager().getFragments().size());
        assertFalse(screen.isFinishing());
        AppHost.call(page, "{\"method\":\"close\"}");
        assertTrue(screen.isFinishing());

        // A wait page that is the screen's last page takes the screen with it.
        screen = open("type", "userCenter", "extra", "");
        page = AppHost.webView(screen);
        // close is sent from the first page while the wait page sits on top, so the later wait
        // with 0 seconds leaves no page and the screen finishes.
        AppHost.call(page, "{\"method\":\"wait\",\"msg\":\"Paying\",\"seconds\":5}");
        AppHost.call(page, "{\"method\":\"close\"}");
        AppHost.call(AppHost.webView(screen), "{\"method\":\"wait\",\"msg\":\"\",\"seconds\":0}");
        assertTrue(screen.isFinishing());

        WebView last = AppHost.webView(open("type", "userCenter", "extra", ""));
        // exitStatus runs the call and reports the status the process exits with; 0 is expected.
        assertEquals(Integer.valueOf(0), AppHost.exitStatus(() -> AppHost.call(last, "{\"method\":\"exit\"}")));
    }

    /**
     * Builds an open call by pasting url and target into the JSON without escaping, so neither may
     * contain quotes or backslashes.
     */
    private static String go(String url, String target) {
        return "{\"method\":\"open\",\"url\":\"" + url + "\",\"target\":\"" + target + "\"}";
    }
}
