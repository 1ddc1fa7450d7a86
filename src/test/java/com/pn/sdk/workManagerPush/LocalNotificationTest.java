/*
 * Drives local notifications through the page bridge. A setNotification call queues one
 * WorkManager job tagged with its notification_id, and at its datetime that job posts a
 * notification that opens MainActivity. A deleteNotifications call cancels jobs by tag, or all of
 * them. The helpers build the bridge JSON and read back queued work and posted notifications, and
 * each test first starts the app and takes its sign-in page.
 */
package com.pn.sdk.workManagerPush;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.os.Looper;
import android.webkit.WebView;

import androidx.work.WorkInfo;
import androidx.work.WorkManager;

import com.altalix.legend.AppHost;
import com.altalix.legend.R;
import com.altalix.legend.dojo.MainActivity;
import com.pn.sdk.PnSdk;
import com.pn.sdk.application.PnApplication;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowPendingIntent;

import java.text.SimpleDateFormat;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class LocalNotificationTest {

    /**
     * Formats the epoch milliseconds in the default time zone, to the second, as the bridge's
     * datetime string.
     */
    private static void set(WebView page, String id, long at) {
        set(page, id, new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date(at)));
    }

    private static void set(WebView page, String id, String datetime) {
        AppHost.call(page, "{\"method\":\"setNotification\",\"notification_id\":\"" + id + "\",\"datetime\":\""
                + datetime + "\",\"title\":\"Daily reward\",\"body\":\"Come back\"}");
    }

    private static List<WorkInfo> work(String tag) throws Exception {
        // Blocks on the future; cancelled jobs stay listed with state CANCELLED, which the delete
        // test's assertions depend on.
        return WorkManager.getInstance(PnApplication.application).getWorkInfosByTag(tag).get();
    }

    private static WorkInfo.State state(String tag) throws Exception {
        // Reads the first job with the tag; an empty list throws, so call this only after a job
        // was queued.
        return work(tag).get(0).getState();
    }

    private static List<Notification> posted() {
        return shadowOf((NotificationManager) PnApplication.application.getSystemService(Context.NOTIFICATION_SERVICE))
                .getAllNotifications();
    }

    @Test
    public void queuedNotificationIsPostedAtItsTimeAndOpensTheApp() throws Exception {
        WebView page = AppHost.signInPage(AppHost.start()); // the page whose bridge the game's calls go through
        set(page, "n1", System.currentTimeMillis() + 2000);
        set(page, "n2", System.currentTimeMillis() + 2000);
        // There is one job per id even though both ids share a due time, and nothing is posted
        // before that time.
        assertEquals(1, work("n1").size());
        assertEquals(WorkInfo.State.ENQUEUED, state("n1"));
        assertTrue(posted().isEmpty());

        // WorkManager keeps real time; the main looper carries its delayed start.
        for (int i = 0; i < 120 && (state("n1") != WorkInfo.State.SUCCEEDED || state("n2") != WorkInfo.State.SUCCEEDED); i++) {
            // Each round advances the main looper one second and sleeps 250 ms of real time, so
            // after at most 120 rounds (about 30 seconds of sleeping) the count below is checked
            // either way.
            shadowOf(Looper.getMainLooper()).idleFor(1, TimeUnit.SECONDS);
            Thread.sleep(250);
        }
        // The two ids give two separate notifications rather than one replacing the other.
        assertEquals(2, posted().size());
        Notification notification = posted().get(0);
        // Channel, title, text and icon are checked on the first notification only; both were set
        // with the same title and body.
        assertEquals("pnPush", notification.getChannelId());
        assertEquals("Daily reward", notification.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("Come back", notification.extras.getString(Notification.EXTRA_TEXT));
        assertEquals(R.drawable.app_icon, notification.getSmallIcon().getResId());
        ShadowPendingIntent open = shadowOf(notification.contentIntent);
        assertEquals(MainActivity.class.getName(), open.getSavedIntent().getComponent().getClassName());
        // Android 12+ refuses a PendingIntent that states no mutability (targetSdk 34); Robolectric doesn't check.
        assertTrue(open.isImmutable());
        // Each notification opens the app when tapped, not only the first one tapped (a spent one throws).
        notification.contentIntent.send();
        posted().get(1).contentIntent.send();
    }

    @Test
    public void pastOrUnreadableTimeQueuesNothingAndDeleteCancelsTheTagsOrAll() throws Exception {
        WebView page = AppHost.signInPage(AppHost.start()); // the page whose bridge the game's calls go through
        set(page, "past", "2000-01-01 00:00:00");
        set(page, "bad", "tomorrow");
        // Neither a time already past nor a string that does not parse as yyyy-MM-dd HH:mm:ss
        // queues a job.
        assertTrue(work("past").isEmpty());
        assertTrue(work("bad").isEmpty());

        // One day ahead, so the three jobs are still ENQUEUED when the deletes below run.
        long tomorrow = System.currentTimeMillis() + TimeUnit.DAYS.toMillis(1);
        for (String id : new String[] {"a", "b", "c"}) {
            set(page, id, tomorrow);
        }
        // Listed ids cancel only their own jobs, whether the call comes through the bridge or
        // through PnSdk.deleteNotifications.
        AppHost.call(page, "{\"method\":\"deleteNotifications\",\"notification_ids\":[\"a\"]}");
        assertEquals(WorkInfo.State.CANCELLED, state("a"));
        assertEquals(WorkInfo.State.ENQUEUED, state("b"));
        PnSdk.deleteNotifications(Collections.singletonList("b"));
        assertEquals(WorkInfo.State.CANCELLED, state("b"));
        assertEquals(WorkInfo.State.ENQUEUED, state("c"));
        // With no notification_ids, the call cancels every remaining job, here only c.
        AppHost.call(page, "{\"method\":\"deleteNotifications\"}");
        assertEquals(WorkInfo.State.CANCELLED, state("c"));
    }
}
