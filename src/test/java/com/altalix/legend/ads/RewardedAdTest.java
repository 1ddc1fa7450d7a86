package com.altalix.legend.ads;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.os.Message;
import android.os.SystemClock;

import com.altalix.legend.AppHost;
import com.altalix.legend.engine.ScriptHost;
import com.applovin.mediation.MaxAd;
import com.applovin.mediation.ads.MaxRewardedAd;
import com.applovin.sdk.AppLovinSdk;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.util.ReflectionHelpers;

import java.util.Arrays;
import java.util.Collections;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class RewardedAdTest {
    /**
     * What the game is sent for one reward; the assertions count copies of it.
     */
    private static final String REWARD = "{\"key\":2101,\"value\":\"success\"}";
    private final ShadowLooper main = shadowOf(Looper.getMainLooper());
    /**
     * Any MaxAd will do; the tests only hand it to setTestAd.
     */
    private final MaxAd ad = new MaxAd() {
    };

    /** The time to the ad's next load retry (the SDK's own timed checks share the main looper). */
    private static long nextRetry() {
        // Walks the main looper's queued messages through their private fields, since the queue
        // offers no public list.
        for (Message message = ReflectionHelpers.getField(Looper.getMainLooper().getQueue(), "mMessages"); message != null;
                message = ReflectionHelpers.getField(message, "next")) {
            // Takes the first message whose callback is declared inside RewardedAdManager; other
            // timed messages are passed over.
            if (message.getCallback() != null && message.getCallback().getClass().getEnclosingClass() == RewardedAdManager.class) {
                // Milliseconds from now until that message runs.
                return message.getWhen() - SystemClock.uptimeMillis();
            }
        }
        // No retry is queued.
        return -1;
    }

    @Test
    public void rewardGoesToTheGameOnceAndTheNextAdLoads() {
        Activity game = AppHost.start();
        AppLovinManager.instance.initialize(game);
        main.idle();
        assertEquals("max", AppLovinSdk.getInstance(game).getMediationProvider());

        // No ad: the show request loads, fails and waits for a retry; the game hears nothing.
        RewardedAdManager.instance.showRewardedAd();
        main.idle();
        assertTrue(ScriptHost.received.isEmpty());
        // The first retry waits 2 s.
        assertEquals(2000, nextRetry());

        // An ad comes with the retry: the pending show plays it, the reward reaches the game once.
        MaxRewardedAd.setTestAd(ad);
        // Exactly the 2 s to the retry, so that load runs with the ad set.
        main.idleFor(2, TimeUnit.SECONDS);
        assertEquals(Collections.singletonList(REWARD), ScriptHost.received);

        // The hidden ad loaded the next one, which shows at once even with no ad left to load.
        MaxRewardedAd.setTestAd(null);
        RewardedAdManager.instance.showRewardedAd();
        main.idle();
        assertEquals(Arrays.asList(REWARD, REWARD), ScriptHost.received);
    }

    @Test
    public void failedLoadsRetryAfterDoublingDelaysUpTo64sAndALoadResetsThem() {
        AppLovinManager.instance.initialize(AppHost.start());
        main.idle();
        // Each failed load doubles the wait from 2 s and stops at 64 s: 2, 4, 8, 16, 32, 64, 64.
        for (long seconds : new long[] {2, 4, 8, 16, 32, 64, 64}) {
            assertEquals(seconds * 1000, nextRetry());
            main.idleFor(seconds, TimeUnit.SECONDS);
        }
        MaxRewardedAd.setTestAd(ad);
        // The next retry, 64 s away, loads the ad.
        main.idleFor(64, TimeUnit.SECONDS);
        MaxRewardedAd.setTestAd(null);
        RewardedAdManager.instance.showRewardedAd();
        main.idle();
        assertEquals(Collections.singletonList(REWARD), ScriptHost.received);
        // The successful load reset the delay: the next failed load waits 2 s again.
        assertEquals(2000, nextRetry());
    }
}
