/*
 * Checks what the app start, the sign-in page and game calls send to each analytics library, read
 * back from the lists and fields the libraries' classes expose statically. The scenarios cover
 * start with the shipped config and with a reduced configJson, two page sign-ins, a level and
 * server from appReview, two finished transactions, and bridge events with their name mapping and
 * once-per-install rule, which must survive a simulated restart. The helpers guid, facebook and
 * toutiao put the recorded data into comparable form.
 */
package com.pn.sdk.analytics;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.webkit.WebView;

import com.altalix.legend.AppHost;
import com.altalix.legend.dojo.PnSdkHelper;
import com.appsflyer.AppsFlyerLib;
import com.bytedance.applog.AppLog;
import com.facebook.appevents.AppEventsLogger;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.kochava.base.Tracker;
import com.pn.sdk.PnSdk;
import com.pn.sdk.application.PnApplication;
import com.pn.sdk.util.SpUtil;
import com.tds.tapdb.sdk.TapDB;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/** Analytics: what reaches the services' stand-ins from the app's start, the sign-in page and the game. */
@RunWith(RobolectricTestRunner.class)
public class DataHelperTest {
    /**
     * The game activity from AppHost.start, passed wherever an Activity is needed.
     */
    private Activity main;

    @Before
    public void setUp() {
        main = AppHost.start();
    }

    private String guid() {
        // Returns null when no guid has been stored.
        return AppHost.preferences().getString("guid", null);
    }

    /**
     * Also asserts that every logged event carries the configured app id. Events with a value
     * render as name=value; level 12, for example, gives fb_mobile_level_achieved=12.0.
     */
    private static List<String> facebook() {
        List<String> names = new ArrayList<>();
        for (AppEventsLogger.Event event : AppEventsLogger.loggedEvents) {
            assertEquals("YOUR_FACEBOOK_APP_ID", event.appId);
            names.add(event.valueToSum == null ? event.name : event.name + "=" + event.valueToSum);
        }
        return names;
    }

    /** Toutiao's events, without the activity resumes and pauses the lifecycle reports. */
    private static List<String> toutiao() {
        // Copies the list so that removeAll, which drops every occurrence, leaves AppLog.events
        // unchanged.
        List<String> events = new ArrayList<>(AppLog.events);
        events.removeAll(Arrays.asList("onResume", "onPause"));
        return events;
    }

    @Test
    public void startSetsUpEachServiceTheConfigNames() throws Exception {
        assertEquals("YOUR_APPSFLYER_DEV_KEY", AppsFlyerLib.devKey);
        assertTrue(AppsFlyerLib.started);
        assertEquals(guid().replace("-", ""), AppsFlyerLib.additionalData.get("ta_distinct_id"));
        // The guid must contain a hyphen; otherwise the stripped-id check above would prove
        // nothing.
        assertFalse(guid().replace("-", "").equals(guid()));

        // init reads the stored channel, so TapDB's expected init call is built from the
        // preferences value.
        PnSdkHelper.instance.init(main);
        String channel = AppHost.preferences().getString("channel", null);
        assertEquals(Arrays.asList("init(YOUR_TAPDB_APP_ID, " + channel + ", null)"), TapDB.calls);
        assertEquals("YOUR_KOCHAVA_APP_GUID", Tracker.appGuid);

        // Another config: TapDB with its own host only, so an event reaches TapDB's set-up and Firebase alone.
        PnApplication.configJson = new JSONObject("{\"tapdb\":\"T1\",\"tapdb_host\":\"db.example\"}");
        // Clearing these first means the asserts below see only what this second set-up did.
        TapDB.calls.clear();
        Tracker.appGuid = null;
        DataHelper.initThirdParty("c1");
        DataHelper.evtTrack(main, "opened_shop", true);
        // setHost must come before init, and Kochava stays unset because this config names no key
        // for it.
        assertEquals(Arrays.asList("setHost(db.example)", "init(T1, c1, null)"), TapDB.calls);
        assertEquals(null, Tracker.appGuid);
        assertEquals(Arrays.asList("opened_shop {}"), FirebaseAnalytics.events);
        assertEquals(Collections.emptyList(), AppsFlyerLib.events);
        assertEquals(Collections.emptyList(), toutiao());

        // After an update the start reads the config the app ships, not the one the last run kept.
        AppHost.preferences().edit().putString("localConfigJson", "{\"appflyer\":\"OLD_KEY\"}").commit();
        AppHost.start();
        assertEquals("YOUR_APPSFLYER_DEV_KEY", AppsFlyerLib.devKey);
    }

    @Test
    public void signInReachesEachServiceAndFacebookCountsRegistrationOnce() throws Exception {
        WebView page = AppHost.signInPage(main);
        // The page's part of a sign-in, twice.
        for (int i = 0; i < 2; i++) {
            AppHost.signIn(page, AppHost.jwt("{\"uid\":\"u1\",\"identifier\":\"id-7\",\"provider\":\"google\"}"));
        }
        // Only the last four TapDB calls are compared, because init calls come before them. The
        // identifier is used as the user and the uid as the name.
        assertEquals(Arrays.asList("setUser(id-7)", "setName(u1)", "setUser(id-7)", "setName(u1)"), TapDB.calls.subList(TapDB.calls.size() - 4, TapDB.calls.size()));
        assertEquals(Collections.nCopies(2, "af_complete_registration {af_registration_method=}"), AppsFlyerLib.events);
        assertEquals(guid().replace("-", ""), AppsFlyerLib.additionalData.get("ta_distinct_id"));
        assertEquals("id-7", AppsFlyerLib.additionalData.get("ta_account_id"));
        assertEquals("id-7", AppsFlyerLib.customerUserId);
        // Toutiao's first three entries are the registration with its provider, the unique id and
        // the login.
        assertEquals(Arrays.asList("register google true", "setUserUniqueID id-7", "login  true"), toutiao().subList(0, 3));
        assertEquals(Collections.nCopies(2, "login {}"), FirebaseAnalytics.events);
        assertEquals(Collections.nCopies(2, "type=8"), Tracker.events);
        assertEquals(Arrays.asList("fb_mobile_complete_registration"), facebook());
    }

    @Test
    public void levelServerAndPaymentReachEachService() throws Exception {
        WebView page = AppHost.signInPage(main);
        TapDB.calls.clear();
        Map<String, Object> review = new HashMap<>();
        review.put("level", 12);
        // TapDB.calls is cleared first, so the expected list holds only the level and server that
        // this appReview call records.
        PnSdk.appReview(main, "s9", "nick", "", review);
        assertEquals(Arrays.asList("setLevel(12)", "setServer(s9)"), TapDB.calls);
        assertEquals(Arrays.asList("af_level_achieved {af_level=12}"), AppsFlyerLib.events);
        assertEquals(Arrays.asList("update_level 12"), toutiao());
        assertEquals(Arrays.asList("level_up {level=12}"), FirebaseAnalytics.events);
        assertEquals(Arrays.asList("type=5 level=12"), Tracker.events);
        assertEquals(Arrays.asList("fb_mobile_level_achieved=12.0"), facebook());

        AppsFlyerLib.events.clear();
        AppLog.events.clear();
        Tracker.events.clear();
        // The zero-price purchase records nothing; only the 5.5 one reaches AppsFlyer, Toutiao and
        // Kochava.
        AppHost.call(page, "method", "finishTransaction", "productid", "gem1", "purchasetoken", "t1", "transactionid", "o1", "price", "0", "currency", "USD");
        AppHost.call(page, "method", "finishTransaction", "productid", "gem1", "purchasetoken", "t2", "transactionid", "o2", "price", "5.5", "currency", "USD");
        assertEquals(1, AppsFlyerLib.events.size());
        String purchase = AppsFlyerLib.events.get(0);
        // The event is checked part by part, so the order of its entries in the string doesn't
        // matter.
        for (String part : Arrays.asList("af_purchase {", "af_revenue=5.5", "af_content_type=google", "af_content_id=gem1", "af_currency=USD")) {
            assertTrue(purchase, purchase.contains(part));
        }
        // The price 5.5 appears here as 5.
        assertEquals(Arrays.asList("purchase  gem1 gem1 1 google ¥ true 5"), toutiao());
        assertEquals(Arrays.asList("type=6 price=5.5 currency=USD name=gem1"), Tracker.events);
        assertEquals(Arrays.asList("level_up {level=12}"), FirebaseAnalytics.events);
    }

    @Test
    public void bridgeEventsGoOutUnderMappedNamesOncePerInstall() throws Exception {
        WebView page = AppHost.signInPage(main);
        // stdrate is sent twice and vip_dupspend_5 twice. AppsFlyer maps stdrate to af_rate and
        // Firebase maps it to post_score, and each sends it once, while vip_dupspend_5 goes out
        // both times. Facebook adds fb_mobile_achievement_unlocked after the rate, Donate before
        // vip_stdspend_1, and FindLocation before each vip_dupspend_5.
        AppHost.call(page, "method", "event", "event", "stdrate");
        AppHost.call(page, "method", "event", "event", "stdrate");
        AppHost.call(page, "method", "event", "event", "opened_shop");
        AppHost.call(page, "method", "event", "event", "vip_stdspend_1");
        AppHost.call(page, "method", "event", "event", "vip_dupspend_5");
        AppHost.call(page, "method", "event", "event", "vip_dupspend_5");
        assertEquals(Arrays.asList("af_rate {}", "opened_shop {}", "vip_stdspend_1 {}", "vip_dupspend_5 {}", "vip_dupspend_5 {}"), AppsFlyerLib.events);
        assertEquals(Arrays.asList("post_score {}", "opened_shop {}", "vip_stdspend_1 {}", "vip_dupspend_5 {}", "vip_dupspend_5 {}"), FirebaseAnalytics.events);
        assertEquals(Arrays.asList("stdrate {}", "opened_shop {}", "vip_stdspend_1 {}", "vip_dupspend_5 {}", "vip_dupspend_5 {}"), toutiao());
        assertEquals(Arrays.asList("fb_mobile_rate", "fb_mobile_achievement_unlocked", "opened_shop", "Donate", "vip_stdspend_1",
                "FindLocation", "vip_dupspend_5", "FindLocation", "vip_dupspend_5"), facebook());

        // A restart: the process's state is gone, the stored record stays.
        AppHost.setStatic(EventHelper.class, "instance", null);
        AppHost.setStatic(SpUtil.class, "preferences", null);
        FirebaseAnalytics.events.clear();
        AppHost.call(page, "method", "event", "event", "stdrate");
        AppHost.call(page, "method", "event", "event", "opened_shop");
        AppHost.call(page, "method", "event", "event", "stdexhausted");
        assertEquals(Arrays.asList("select_content {}"), FirebaseAnalytics.events);
    }
}
