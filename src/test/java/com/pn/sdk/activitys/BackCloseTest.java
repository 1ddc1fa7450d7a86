/*
 * Checks how PnMainActivity handles its close button and the back key. Close removes the top page
 * fragment, and closing the last one finishes the screen. Back is kept by the SMS page, steps back
 * through WebView history, or else closes the screen. When the close button is hidden or a wait
 * page is showing, back asks to quit instead: cancel keeps the screen and OK ends the app with
 * status 0. Screens are built from key/value intent extras through ScreensTest.open.
 */
package com.pn.sdk.activitys;

import static com.altalix.legend.AppHost.idle;
import static com.pn.sdk.activitys.ScreensTest.open;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.webkit.WebView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.altalix.legend.AppHost;
import com.pn.sdk.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/** The close button and the back key on the SDK's screen. */
@RunWith(RobolectricTestRunner.class)
public class BackCloseTest {

    @Before
    public void setUp() {
        AppHost.start();
        // Resetting means ShadowDialog.getLatestDialog sees only this test's dialogs. It is reset
        // again before later back presses, so an earlier quit dialog is not mistaken for a new
        // one.
        ShadowDialog.reset();
    }

    @Test
    public void closeButtonRemovesTheTopPageAndTheLastClosesTheScreen() {
        PnMainActivity screen = open("type", "openUrl", "openUrl", "https://example.com/a");
        // Opening with target "302" stacks a second page fragment over the first, which makes two.
        AppHost.call(AppHost.webView(screen), "{\"method\":\"open\",\"url\":\"https://example.com/b\",\"target\":\"302\"}");
        assertEquals(2, screen.getSupportFragmentManager().getFragments().size());
        screen.findViewById(R.id.closeBtn).performClick();
        idle();
        assertEquals("https://example.com/a", ScreensTest.loaded(AppHost.webView(screen)));
        // The first click removed only the top page, so page a shows again and the screen stays
        // open.
        assertFalse(screen.isFinishing());
        screen.findViewById(R.id.closeBtn).performClick();
        idle();
        assertTrue(screen.isFinishing());
    }

    @Test
    public void backGoesToThePageThenTheWebViewThenClosesTheScreen() {
        // The SMS page keeps the back key for itself.
        PnMainActivity screen = open("type", "requestSmsLogin", "extra", "login");
        screen.onBackPressed();
        idle();
        // The SMS page consumes the back key: the screen stays, its one page remains, and no quit
        // dialog appears.
        assertFalse(screen.isFinishing());
        assertEquals(1, screen.getSupportFragmentManager().getFragments().size());
        assertNull(ShadowDialog.getLatestDialog());

        // A page with history goes back (the WebView's part: the pages it went through).
        screen = open("type", "openUrl", "openUrl", "https://example.com/b");
        WebView page = AppHost.webView(screen);
        shadowOf(page).pushEntryToHistory("https://example.com/a");
        shadowOf(page).pushEntryToHistory("https://example.com/b");
        screen.onBackPressed();
        idle();
        // With two history entries the WebView can go back, so back calls goBack once instead of
        // closing.
        assertEquals(1, shadowOf(page).getGoBackInvocations());

        // The last page with nothing to go back to closes the screen.
        screen = open("type", "userCenter", "extra", "");
        screen.onBackPressed();
        idle();
        // The user centre has no history and a visible close button, so back finishes the screen
        // without asking.
        assertTrue(screen.isFinishing());
        assertNull(ShadowDialog.getLatestDialog());
    }

    @Test
    public void hiddenCloseOrWaitPageAsksToQuit() {
        // Sign-in page: its close button is hidden.
        PnMainActivity screen = open();
        ScreensTest.translate(AppHost.webView(screen));
        screen.onBackPressed();
        idle();
        AlertDialog dialog = quitDialog();
        dialog.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        idle();
        // The cancel button only dismisses the dialog, and the screen stays open.
        assertFalse(screen.isFinishing());

        // A page that hid its close button.
        screen = open("type", "userCenter", "extra", "");
        AppHost.call(AppHost.webView(screen), "{\"method\":\"hideClose\",\"hidden\":true}");
        ShadowDialog.reset();
        screen.onBackPressed();
        idle();
        quitDialog();

        // The wait page; OK ends the app.
        screen = open("type", "userCenter", "extra", "");
        AppHost.call(AppHost.webView(screen), "{\"method\":\"wait\",\"msg\":\"hold\",\"seconds\":3}");
        ShadowDialog.reset();
        screen.onBackPressed();
        idle();
        AlertDialog quit = quitDialog();
        // exitStatus runs the click and returns the status the app exits with, which is 0 after OK
        // here.
        assertEquals(Integer.valueOf(0), AppHost.exitStatus(() -> {
            quit.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
            idle();
        }));
        assertTrue(screen.isFinishing());
    }

    /**
     * Fails unless the latest dialog is showing with the quit text and both button labels, joined
     * by spaces. It returns the dialog so callers can click its buttons.
     */
    private static AlertDialog quitDialog() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        AlertDialog alert = (AlertDialog) dialog;
        assertEquals("確定退出？ 取消 確定", ((TextView) alert.findViewById(android.R.id.message)).getText() + " "
                + alert.getButton(AlertDialog.BUTTON_NEGATIVE).getText() + " " + alert.getButton(AlertDialog.BUTTON_POSITIVE).getText());
        return alert;
    }
}
