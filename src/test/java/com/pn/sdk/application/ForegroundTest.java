/*
 * Checks what PnApplication's callbacks run while the app is in the foreground, using the
 * PageLoads shadow, which records every loaded URL and the WebView for each. alive.html loads at
 * once and every two minutes. antiaddiction.html joins it once the stored config enables it.
 * FCM-dialog notices hold the task until the last one closes. Each new activity loads i18n.html.
 * Certain screens end the app when they are destroyed with nothing else started. Time is advanced
 * by idling the paused main looper a set number of minutes.
 */
package com.pn.sdk.application;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;
import android.webkit.WebView;

import com.altalix.legend.AppHost;
import com.altalix.legend.PageLoads;
import com.altalix.legend.dojo.MainActivity;
import com.pn.sdk.PnSdk;
import com.pn.sdk.activitys.PnMainActivity;
import com.pn.sdk.util.SpUtil;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import java.time.Duration;
import java.util.Collections;

/** What PnApplication's lifecycle callbacks run while the app is in the foreground. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = PageLoads.class)
public class ForegroundTest {

    private static final String PAGES = "file:///android_asset/pnsdk/ui/pages/";
    /**
     * The disable_fcm_dialog parameter marks a notice as one that holds the repeating task.
     */
    private static final String FCM = "https://pn.example/notice?disable_fcm_dialog=1";

    private Application app;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
    }

    @Test
    public void foregroundLoadsAlivePageNowAndEveryTwoMinutesUntilLeft() throws Exception {
        // Trace: one alive load at start and a second after two minutes. Anti-addiction, enabled
        // between ticks, first loads on the third tick. Ten minutes in the background add nothing.
        // Returning loads alive at once (4), and the next tick gives 5 alive and 2 anti-addiction
        // loads.
        AppHost.start();
        assertEquals(1, loads("alive.html"));
        minutes(2);
        assertEquals(2, loads("alive.html"));
        assertEquals(0, loads("antiaddiction.html"));

        withAntiAddiction();
        minutes(2);
        assertEquals(3, loads("alive.html"));
        assertEquals(1, loads("antiaddiction.html"));

        AppHost.main.pause().stop();
        minutes(10);
        assertEquals(3, loads("alive.html"));
        AppHost.main.restart().resume();
        AppHost.idle();
        assertEquals(4, loads("alive.html"));
        minutes(2);
        assertEquals(5, loads("alive.html"));
        assertEquals(2, loads("antiaddiction.html"));
    }

    @Test
    public void fcmDialogPagesPauseTheTaskUntilTheLastCloses() throws Exception {
        AppHost.start();
        withAntiAddiction();
        minutes(2);
        WebView check = PageLoads.views.get(PAGES + "antiaddiction.html");
        // Both notices open, so four minutes pass without an alive load.
        ActivityController<PnMainActivity> first = open(check, FCM);
        ActivityController<PnMainActivity> second = open(check, FCM);
        int alive = loads("alive.html");
        minutes(4);
        assertEquals(alive, loads("alive.html"));

        first.pause().stop().destroy();
        minutes(4);
        assertEquals(alive, loads("alive.html"));
        // Only closing the second and last notice lets the task load alive again within two
        // minutes.
        second.pause().stop().destroy();
        minutes(2);
        assertEquals(alive + 1, loads("alive.html"));

        // one open across a trip to the background: closed back in the foreground, the task still runs once
        ActivityController<PnMainActivity> third = open(check, FCM);
        // The notice goes to the background with the game and comes back. It pauses before the
        // game resumes, and it is destroyed while the game is in the foreground.
        AppHost.main.pause().stop();
        third.pause().stop();
        third.restart().resume();
        third.pause();
        AppHost.main.restart().resume();
        third.stop().destroy();
        AppHost.idle();
        alive = loads("alive.html");
        minutes(2);
        assertEquals(alive + 1, loads("alive.html"));
    }

    @Test
    public void eachNewActivityAsksForTheTextTable() {
        MainActivity game = AppHost.start();
        // The log is cleared so only loads caused by the sign-in screen are counted; follow starts
        // the activity the game launched.
        PageLoads.urls.clear();
        PnSdk.signIn(game);
        AppHost.follow(game);
        assertEquals(1, loads("i18n.html"));
    }

    @Test
    public void exitFlagSignsOutAndExitsWhenTheScreenGoesWithNothingStarted() {
        MainActivity game = AppHost.start();
        SpUtil.put("jwt", "player-jwt");
        PnSdk.signIn(game);
        // The sign-in screen is built from the intent that signIn started.
        ActivityController<PnMainActivity> login = Robolectric.buildActivity(PnMainActivity.class, shadowOf(game).getNextStartedActivity()).setup();
        AppHost.call(AppHost.webView(login.get()), "{\"method\":\"save\",\"key\":\"privateEXITFlag\",\"value\":true,\"persistence\":true}");
        AppHost.main.pause().stop();
        login.pause().stop();
        // exitStatus runs the destroy and returns the status the app exited with, or null when it
        // did not exit. Here it exits with 0, the jwt is removed, and the game is told.
        assertEquals(Integer.valueOf(0), AppHost.exitStatus(login::destroy));
        assertNull(SpUtil.get("jwt", null));
        assertFalse(AppHost.broadcasts("PnSDKPassportNotification").isEmpty()); // the game is told of the sign-out
        assertTrue(game.isFinishing());
    }

    @Test
    public void restrictedNoticeWithCloseHiddenExitsWhenItGoesWithNothingStarted() throws Exception {
        MainActivity game = AppHost.start();
        withAntiAddiction();
        minutes(2);
        // the anti-addiction page's part: the player is restricted, open the service's notice
        WebView check = PageLoads.views.get(PAGES + "antiaddiction.html");
        // Saved without persistence, so it lasts only for the session.
        AppHost.call(check, "{\"method\":\"save\",\"key\":\"privateAntiAStatus\",\"value\":\"restricted\",\"persistence\":false}");
        ActivityController<PnMainActivity> notice = open(check, "https://pn.example/notice");
        AppHost.main.pause().stop();
        notice.pause().stop();
        assertNull(AppHost.exitStatus(notice::destroy)); // its close button shown: no exit
        // The game is already stopped, so only the new notice needs stopping before it is
        // destroyed.
        notice = open(check, "https://pn.example/notice?disable_close_btn");
        notice.pause().stop();
        assertEquals(Integer.valueOf(0), AppHost.exitStatus(notice::destroy));
        assertTrue(game.isFinishing());
    }

    /** A page's `open` (target 302, no screen of its own): the system opens the screen it started. */
    private ActivityController<PnMainActivity> open(WebView page, String url) {
        // The started intent is read from the application's shadow and built into a set-up screen.
        AppHost.call(page, "{\"method\":\"open\",\"url\":\"" + url + "\",\"target\":\"302\"}");
        return Robolectric.buildActivity(PnMainActivity.class, shadowOf(app).getNextStartedActivity()).setup();
    }

    private static void withAntiAddiction() throws Exception {
        // Starts from the shipped config and stores it with antiaddiction on; the change shows at
        // the next tick, as traced in the first test.
        SpUtil.put("config", new JSONObject(PnApplication.configMap.get("config")).put("antiaddiction", true).toString());
    }

    private static int loads(String page) {
        // Counts exact matches of the full page URL in the load log.
        return Collections.frequency(PageLoads.urls, PAGES + page);
    }

    private static void minutes(int n) {
        // idleFor moves the paused main looper's clock forward and runs every task due within
        // those minutes.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(n));
    }
}
