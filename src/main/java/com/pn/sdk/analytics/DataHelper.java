/*
 * Fans each game analytics call out to TapDB, AppsFlyer, Toutiao (ByteDance AppLog), Firebase,
 * Kochava and FacebookHelper. initThirdParty reads the config keys and sets the static enabled
 * flags that the later tracking methods check. It therefore has to run before the sign-in, level,
 * server, payment and event calls. Until then the flag-gated platforms are skipped and only the
 * ungated Firebase and Facebook calls go out. Toutiao's AppLog is started separately by
 * initToutiao, which didSignIn calls when Facebook is not configured. Custom events go through
 * evtTrack, which can drop duplicates via EventHelper and routes known names through
 * trackMappedEvent to each platform's standard names.
 */
package com.pn.sdk.analytics;

import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;

import com.appsflyer.AFInAppEventParameterName;
import com.appsflyer.AFInAppEventType;
import com.appsflyer.AppsFlyerLib;
import com.bytedance.applog.AppLog;
import com.bytedance.applog.GameReportHelper;
import com.bytedance.applog.ILogger;
import com.bytedance.applog.InitConfig;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.kochava.base.Tracker;
import com.pn.sdk.application.PnApplication;
import com.pn.sdk.util.ConfigUtil;
import com.pn.sdk.util.JwtUtil;
import com.pn.sdk.util.PnLog;
import com.pn.sdk.util.PnUtils;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import org.json.JSONObject;

/**
 * Holds only static members; the flags below are shared by every method.
 */
public class DataHelper {

    /**
     * Set by initThirdParty from the appflyer config key; gates every AppsFlyer call in this
     * class, including getAppsflyerVer.
     */
    private static boolean appsflyerEnabled = false;
    /**
     * True only after TapDB.init has been called with a configured tapdb app id.
     */
    private static boolean tapdbEnabled = false;
    /**
     * Reflects only whether toutiao_appid is configured; it does not mean AppLog.init has run,
     * since that happens in initToutiao.
     */
    private static boolean toutiaoEnabled = false;
    /**
     * Set to true once Kochava is configured; initThirdParty never resets it to false.
     */
    private static boolean kochavaEnabled = false;
    /**
     * Cached by initThirdParty; didSignIn and setLevel fall back to FirebaseAnalytics.getInstance
     * while it is still null.
     */
    private static FirebaseAnalytics firebaseAnalytics;


    /**
     * Reads each platform's config key and enables the platforms that have one. A missing key only
     * logs and leaves that platform off. The channel argument is passed only to TapDB.
     */
    public static void initThirdParty(String channel) {
        PnLog.debug("PnSDK DataHelper", "initialThirdParty");

        String appid_tapdb = ConfigUtil.getConfig("tapdb");
        if (!TextUtils.isEmpty(appid_tapdb)) {

            // An optional tapdb_host overrides TapDB's host and is set ahead of TapDB.init.
            String tapdbDomain = ConfigUtil.getConfig("tapdb_host");
            PnLog.debug("PnSDK DataHelper", "tapdbDomain: " + tapdbDomain);
            if (!TextUtils.isEmpty(tapdbDomain)) {
                PnLog.debug("PnSDK DataHelper", "tapdb setHost: " + tapdbDomain);
                com.tds.tapdb.sdk.TapDB.setHost(tapdbDomain);
            }


            PnLog.debug("PnSDK DataHelper", "tapdb init...");
            tapdbEnabled = true;
            com.tds.tapdb.sdk.TapDB.init(PnApplication.application, appid_tapdb, channel, null);
        } else {
            PnLog.error("PnSDK DataHelper", "tapdb not config...");
            tapdbEnabled = false;
        }

        String appflyerID = ConfigUtil.getConfig("appflyer");
        if (!TextUtils.isEmpty(appflyerID)) {

            PnLog.debug("PnSDK DataHelper", "appflyer 可用...");

            // Only the flag is set here; this method makes no AppsFlyer SDK call.
            appsflyerEnabled = true;
        } else {
            PnLog.error("PnSDK DataHelper", "appflyer not config...");
            appsflyerEnabled = false;
        }

        // Fetched unconditionally; Firebase has no config key gate.
        firebaseAnalytics = FirebaseAnalytics.getInstance(PnApplication.application);

        // Only the flag is set here; AppLog itself is started by initToutiao.
        if (isToutiaoConfigured()) {
            PnLog.debug("PnSDK DataHelper", "toutiao has config");
            toutiaoEnabled = true;
        } else {
            PnLog.debug("PnSDK DataHelper", "toutiao not config");
            toutiaoEnabled = false;
        }

        // The returned version is discarded. On first use the call creates the FacebookHelper
        // singleton, which reads the Facebook app id, and then logs the SDK version.
        FacebookHelper.getInstance().getFacebookVersion();

        // Kochava is configured with just the app GUID from kochava_android; an empty key leaves
        // the flag untouched.
        String kochavaAppGuid = ConfigUtil.getConfig("kochava_android");
        if (!TextUtils.isEmpty(kochavaAppGuid)) {
            PnLog.debug("PnSDK DataHelper", "初始化Kochava");
            kochavaEnabled = true;
            Tracker.Configuration kochavaConfig = new Tracker.Configuration(PnApplication.application)
                    .setAppGuid(kochavaAppGuid);
            Tracker.configure(kochavaConfig);
        }
    }

    /**
     * Starts ByteDance AppLog only when both toutiao_appid and channel are configured; otherwise
     * it logs which key is missing and returns. Each call builds a fresh InitConfig and calls
     * AppLog.init again.
     */
    public static void initToutiao() {
        String appidToutiao = ConfigUtil.getConfig("toutiao_appid");
        if (!TextUtils.isEmpty(appidToutiao)) {

            String channelToutiao = ConfigUtil.getConfig("channel");
            if (!TextUtils.isEmpty(channelToutiao)) {
                PnLog.debug("PnSDK DataHelper", "初始化头条");

                InitConfig config = new InitConfig(appidToutiao, channelToutiao);

                config.setUriConfig(0);
                config.setEnablePlay(true);
                // AppLog's internal log lines are routed to PnLog only when private track logging
                // is enabled.
                if (PnUtils.isPrivateTrackLogEnabled()) {
                    config.setLogger(new ILogger() {
                        @Override
                        public void log(String msg, Throwable t) {
                            PnLog.debug("PnSDK DataHelper", msg);
                        }
                    });
                }
                // Auto-start is set on the config before AppLog.init reads it.
                config.setAutoStart(true);

                AppLog.init(PnApplication.application, config);

                PnLog.debug("PnSDK DataHelper", "初始化头条结束");
            } else {
                PnLog.error("PnSDK DataHelper", "toutiao_channel not config...");
            }
        } else {
            PnLog.error("PnSDK DataHelper", "toutiao_appid not config...");
        }
    }

    /**
     * Returns the AppsFlyer SDK version, or an empty string when AppsFlyer is not enabled, so
     * AppsFlyerLib is not touched here before initThirdParty enables it.
     */
    public static String getAppsflyerVer() {
        PnLog.verbose("PnSDK DataHelper", "**--getAppsflyerVer()--**");

        String appsflyerVer = "";
        if (appsflyerEnabled) {
            appsflyerVer = AppsFlyerLib.getInstance().getSdkVersion();

            PnLog.debug("PnSDK DataHelper", "getAppsflyerVer: " + appsflyerVer);
        }
        return appsflyerVer;
    }

    /**
     * Returns a fixed version string; the getFirebaseMessageVer call only logs, and its result is
     * dropped.
     */
    public static String getFirebaseCommonVer() {
        PnLog.verbose("PnSDK DataHelper", "**--getFirebaseCommonVer()--**");
        String firebaseCommonVer =
                "20.1.1";
        PnLog.debug("PnSDK DataHelper", "getFirebaseCommonVer: " + firebaseCommonVer);
        getFirebaseMessageVer();
        return firebaseCommonVer;
    }

    /**
     * Returns a fixed version string after logging it.
     */
    public static String getFirebaseMessageVer() {
        PnLog.verbose("PnSDK DataHelper", "**--getFirebaseMessageVer()--**");
        String firebaseMessageVer = "23.0.5";
        PnLog.debug("PnSDK DataHelper", "getFirebaseMessageVer: " + firebaseMessageVer);
        return firebaseMessageVer;
    }


    /**
     * Reports a completed sign-in using the identifier, uid and token id from
     * JwtUtil.parsePassport. The steps run in this order: TapDB user, optional Toutiao start,
     * AppsFlyer registration, Toutiao register and login, Facebook registration, Firebase login,
     * then Kochava.
     */
    public static void didSignIn(Activity activity) {
        PnLog.debug("PnSDK DataHelper", "didSignIn");

        String identifier = JwtUtil.parsePassport().getIdentifier();

        if (tapdbEnabled) {
            PnLog.debug("PnSDK DataHelper", "TabDB didSignIn");

            String distinctId = JwtUtil.parsePassport().getUid();
            // TapDB gets a user only when the identifier is non-empty. The uid is set as the name
            // only in that case, and only when the uid is also non-empty.
            if (!TextUtils.isEmpty(identifier)) {
                PnLog.debug("PnSDK DataHelper", "TabDB didSignIn,identifier: " + identifier);
                com.tds.tapdb.sdk.TapDB.setUser(identifier);
                if (!TextUtils.isEmpty(distinctId)) {
                    PnLog.debug("PnSDK DataHelper", "TabDB didSignIn,uid: " + distinctId);
                    com.tds.tapdb.sdk.TapDB.setName(distinctId);
                }
            } else {
                PnLog.debug("PnSDK DataHelper", "TabDB didSignIn not setUser!");
            }
        }

        // When Facebook is not configured and Toutiao is, AppLog is started here on each such
        // sign-in and told that the activity has resumed.
        if (!FacebookHelper.isFacebookConfigured()) {
            if (DataHelper.isToutiaoConfigured()) {
                DataHelper.initToutiao();
                AppLog.onResume(activity);
            }
        }

        if (appsflyerEnabled) {
            PnLog.debug("PnSDK DataHelper", "Appsflyer didSignIn");

            Map<String, Object> headerMap = new HashMap<>();
            // The registration method is sent as an empty string.
            headerMap.put(AFInAppEventParameterName.REGSITRATION_METHOD, "");
            PnLog.debug("PnSDK DataHelper", "didSignIn: AFInAppEventType.COMPLETE_REGISTRATION");
            AppsFlyerLib.getInstance().logEvent(activity, AFInAppEventType.COMPLETE_REGISTRATION, headerMap);

            HashMap<String, Object> map = new HashMap<>();
            // Dashes are stripped from the guid, so "ab-12-cd" becomes "ab12cd"; an empty guid
            // goes into the map as is.
            String guid = PnUtils.getGuid();
            if (!TextUtils.isEmpty(guid)) {
                PnLog.debug("PnSDK DataHelper", "origin guid: " + guid);
                guid = guid.replaceAll("-", "");
                PnLog.debug("PnSDK DataHelper", "after parsing guid: " + guid);
            }

            map.put("ta_distinct_id", guid);
            map.put("ta_account_id", identifier);
            // The stripped guid and the identifier are attached as additional AppsFlyer data, and
            // the identifier also becomes the customer user id.
            AppsFlyerLib.getInstance().setAdditionalData(map);
            AppsFlyerLib.getInstance().setCustomerUserId(identifier);
        }

        if (toutiaoEnabled) {
            PnLog.debug("PnSDK DataHelper", "Toutiao didSignIn");

            // The token id is used as the Toutiao registration method. Without one, the register
            // event is skipped, but the unique id and the login event still go out.
            String longinType = JwtUtil.parsePassport().getTokenId();
            if (!TextUtils.isEmpty(longinType)) {
                GameReportHelper.onEventRegister(longinType, true);

                PnLog.debug("PnSDK DataHelper", "toutiao didSignIn onEventRegister");
            } else {
                PnLog.debug("PnSDK DataHelper", "longinType is empty! toutiao not didSignIn onEventRegister");
            }

            String uniqueId = JwtUtil.parsePassport().getIdentifier();
            if (!TextUtils.isEmpty(uniqueId)) {
                AppLog.setUserUniqueID(uniqueId);
            } else {
                PnLog.debug("PnSDK DataHelper", "Toutiao didSignIn not setUserUniqueID!");
            }

            // Login is reported with an empty method and success set to true.
            GameReportHelper.onEventLogin("", true);
        }

        // This call is not gated by a flag. FacebookHelper returns early without an app id, and it
        // skips the event when EventHelper reports it as already tracked.
        FacebookHelper.getInstance().completedRegistration();

        // Falls back to a fresh instance when initThirdParty has not cached one.
        if (firebaseAnalytics != null) {
            PnLog.debug("PnSDK DataHelper", "mFirebaseAnalytics.logEvent(login,null)");
            firebaseAnalytics.logEvent("login", null);
        } else {
            PnLog.debug("PnSDK DataHelper", "mFirebaseAnalytics.logEvent(login,null) ,getInstance");
            FirebaseAnalytics.getInstance(activity).logEvent("login", null);
        }

        if (kochavaEnabled) {
            Tracker.sendEvent(new Tracker.Event(8));
        }
    }

    /**
     * Reports a reached level to TapDB, AppsFlyer, Toutiao and Kochava when each is enabled, and
     * always to Facebook and Firebase.
     */
    public static void setLevel(int level) {
        PnLog.verbose("PnSDK DataHelper", "setLevel() level:" + level);


        if (tapdbEnabled) {
            com.tds.tapdb.sdk.TapDB.setLevel(level);
        }

        if (appsflyerEnabled) {
            Map<String, Object> eventValue = new HashMap<String, Object>();
            eventValue.put(AFInAppEventParameterName.LEVEL, level);

            AppsFlyerLib.getInstance().logEvent(PnApplication.application, AFInAppEventType.LEVEL_ACHIEVED, eventValue);
        }

        if (toutiaoEnabled) {
            GameReportHelper.onEventUpdateLevel(level);
        }

        FacebookHelper.getInstance().trackLevel(level);

        Bundle bundleFirebase = new Bundle();
        // Firebase takes the level as a long.
        bundleFirebase.putLong(FirebaseAnalytics.Param.LEVEL, level);
        if (firebaseAnalytics != null) {
            firebaseAnalytics.logEvent(FirebaseAnalytics.Event.LEVEL_UP
                    , bundleFirebase);
        } else {
            FirebaseAnalytics.getInstance(PnApplication.application).logEvent(FirebaseAnalytics.Event.LEVEL_UP
                    , bundleFirebase);
        }

        if (kochavaEnabled) {
            // Kochava takes the level as text, so 12 becomes "12".
            String levelStr = String.format("%d", level);
            Tracker.sendEvent(new Tracker.Event(5).setLevel(levelStr));
        }
    }

    /**
     * Only TapDB receives the server id; the id is ignored when TapDB is disabled.
     */
    public static void setServer(String svrid) {
        PnLog.debug("PnSDK DataHelper", "setServer() svrid:" + svrid);

        if (tapdbEnabled) {
            com.tds.tapdb.sdk.TapDB.setServer(svrid);
        }
    }

    /**
     * Reports a completed purchase to AppsFlyer, Toutiao and Kochava; no Firebase or Facebook
     * purchase event is sent here. categoryType is used only by Toutiao, and productName appears
     * only in the log line.
     */
    public static void paymentSuccess(Activity activity, String productId, float price, String productName, String currency, String categoryType) {
        PnLog.verbose("PnSDK DataHelper", "**----paymentSuccess()----**");

        // A zero or negative price returns before any platform sees it.
        if (price <= 0) {
            PnLog.debug("PnSDK DataHelper", "price <= 0 , return!");
            return;
        }

        if (appsflyerEnabled) {

            PnLog.debug("PnSDK DataHelper", String.format(Locale.CHINA, "AppsFlyerLib.trackEvent(%s, %s, %s, %s)", productId, String.valueOf(price), productName, currency));

            Map<String, Object> eventValue = new HashMap<>();
            eventValue.put(AFInAppEventParameterName.REVENUE, price);
            // The content type is always sent as "google".
            eventValue.put(AFInAppEventParameterName.CONTENT_TYPE, "google");
            eventValue.put(AFInAppEventParameterName.CONTENT_ID, productId);
            eventValue.put(AFInAppEventParameterName.CURRENCY, currency);
            AppsFlyerLib.getInstance().logEvent(activity, AFInAppEventType.PURCHASE, eventValue);
        }

        if (toutiaoEnabled) {
            PnLog.debug("PnSDK DataHelper", "paymentSuccess()>> 巨量统计支付成功（头条）");

            int quantity = 1;
            String is_success = "¥";

            try {
                PnLog.debug("PnSDK DataHelper", "paymentSuccessForToutiao onEventPurchase");
                // The (int) cast drops the fraction, so a price of 4.99 is reported as 4.
                // productId fills both the name and the id arguments.
                GameReportHelper.onEventPurchase("", productId, productId, quantity
                        , categoryType, is_success, true, (int) price);
            } catch (Exception e) {
                PnLog.error("PnSDK DataHelper", "paymentSuccessForToutiao has exception: ");
                e.printStackTrace();
            }

        }


        if (kochavaEnabled) {
            // Kochava receives the price, the currency and productId as the event name.
            Tracker.sendEvent(new Tracker.Event(6)
                    .setPrice(price)
                    .setCurrency(currency)
                    .setName(productId));
        }
    }

    /**
     * Tracks a custom event by name; eventName must not be null, because isEmpty is called on it.
     * Names starting with "dup" skip the duplicate check. For other names, when checkDuplicate is
     * set and EventHelper.checkAndTrack returns true, nothing is sent. Names handled by
     * trackMappedEvent stop there. Any other name goes out unchanged to Facebook, AppsFlyer,
     * Toutiao and Firebase.
     */
    public static void evtTrack(Activity activity, String eventName, boolean checkDuplicate) {
        PnLog.verbose("PnSDK DataHelper", "--evtTrack()-- evtName: " + eventName);

        boolean recordDesc = false;
        if (!eventName.isEmpty() && eventName.startsWith("dup")) {
            recordDesc = true;
        }

        // Example: "stdrate" with checkDuplicate true is checked against EventHelper first.
        // "dupspend_10" bypasses the check and is then routed by the dupspend branch of
        // trackMappedEvent.
        if (checkDuplicate && !recordDesc) {
            if (EventHelper.getInstance().checkAndTrack(eventName)) {
                PnLog.debug("PnSDK DataHelper", "evtTrack>> 取消统计：" + eventName);
                return;
            }
        }

        // Unboxed here; trackMappedEvent always returns a non-null value.
        Boolean isTransfered = trackMappedEvent(activity, eventName);
        if (isTransfered) {
            return;
        }

        PnLog.debug("PnSDK DataHelper", "begin evtTrack...");

        // Facebook gets both a generic achievement event and the raw name.
        FacebookHelper.getInstance().trackUnlockedAchievement(eventName);

        if (appsflyerEnabled) {
            HashMap<String, Object> eventValue = new HashMap<String, Object>();
            PnLog.debug("PnSDK DataHelper", "appflyer evtTrack: " + eventName);
            // An empty value map is sent, so the event carries only its name.
            AppsFlyerLib.getInstance().logEvent(activity, eventName, eventValue);
        }

        if (toutiaoEnabled) {
            PnLog.debug("PnSDK DataHelper", "Toutiao evtTrack" + eventName);
            AppLog.onEventV3(eventName, new JSONObject());
        }

        PnLog.debug("PnSDK DataHelper", "firebase evtTrack -start- " + eventName);
        Bundle bundle = new Bundle();

        // Firebase is not flag-gated here and uses a fresh instance rather than the cached one.
        FirebaseAnalytics.getInstance(activity).logEvent(eventName, bundle);
        PnLog.debug("PnSDK DataHelper", "firebase evtTrack -end- " + eventName);

        PnLog.debug("PnSDK DataHelper", "evtTrack end");
    }

    // Forwards known game events under each platform's standard event names; returns true when handled here
    private static Boolean trackMappedEvent(Activity activity, String eventName) {
        // Starts as handled; only the default case of the switch clears it.
        Boolean isTransferred = true;
        // This is a substring test, so any name containing "stdspend", such as "vip_stdspend_30",
        // lands here ahead of the dupspend test and the exact-name switch. Facebook gets a fixed
        // event plus the raw name, and the other platforms get the raw name.
        if (!eventName.isEmpty() && eventName.contains("stdspend")) {
            FacebookHelper.getInstance().trackTransferred("Donate");
            FacebookHelper.getInstance().trackTransferred(eventName);
            trackAppsFlyerTransferred(activity, eventName);
            trackFirebaseTransferred(activity, eventName);
            trackToutiaoTransferred(activity, eventName);
        } else if (!eventName.isEmpty() && eventName.contains("dupspend")) {
            FacebookHelper.getInstance().trackTransferred("FindLocation");
            FacebookHelper.getInstance().trackTransferred(eventName);
            trackAppsFlyerTransferred(activity, eventName);
            trackFirebaseTransferred(activity, eventName);
            trackToutiaoTransferred(activity, eventName);
        } else {
            // Exact, case-sensitive matches. Each maps to one event name per platform, and Toutiao
            // keeps the game's own name.
            switch (eventName) {
                case "stdrate":
                    FacebookHelper.getInstance().trackTransferred("fb_mobile_rate");
                    trackAppsFlyerTransferred(activity, "af_rate");
                    trackFirebaseTransferred(activity, "post_score");
                    trackToutiaoTransferred(activity, "stdrate");
                    break;
                case "stdexhausted":
                    FacebookHelper.getInstance().trackTransferred("fb_mobile_content_view");
                    trackAppsFlyerTransferred(activity, "af_content_view");
                    trackFirebaseTransferred(activity, "select_content");
                    trackToutiaoTransferred(activity, "stdexhausted");
                    break;
                case "stdrechargeprompt":
                    FacebookHelper.getInstance().trackTransferred("fb_mobile_search");
                    trackAppsFlyerTransferred(activity, "af_search");
                    trackFirebaseTransferred(activity, "search");
                    trackToutiaoTransferred(activity, "stdrechargeprompt");
                    break;
                case "stdmonthly":
                    FacebookHelper.getInstance().trackTransferred("Subscribe");
                    trackAppsFlyerTransferred(activity, "af_share");
                    trackFirebaseTransferred(activity, "share");
                    trackToutiaoTransferred(activity, "stdmonthly");
                    break;
                case "stdstaminapurchase":
                    FacebookHelper.getInstance().trackTransferred("fb_mobile_initiated_checkout");
                    trackAppsFlyerTransferred(activity, "af_initiated_checkout");
                    trackFirebaseTransferred(activity, "select_promotion");
                    trackToutiaoTransferred(activity, "stdstaminapurchase");
                    break;
                case "stdtransaction":
                    FacebookHelper.getInstance().trackTransferred("AdClick");
                    trackAppsFlyerTransferred(activity, "af_ad_click");
                    trackFirebaseTransferred(activity, "view_item");
                    trackToutiaoTransferred(activity, "stdtransaction");
                    break;
                case "stdrecharge":
                    FacebookHelper.getInstance().trackTransferred("fb_mobile_spent_credits");
                    trackAppsFlyerTransferred(activity, "af_spent_credits");
                    trackFirebaseTransferred(activity, "spend_virtual_currency");
                    trackToutiaoTransferred(activity, "stdrecharge");
                    break;
                case "stdhour1":
                    FacebookHelper.getInstance().trackTransferred("fb_mobile_add_payment_info");
                    trackAppsFlyerTransferred(activity, "af_add_payment_info");
                    trackFirebaseTransferred(activity, "add_payment_info");
                    trackToutiaoTransferred(activity, "stdhour1");
                    break;
                case "stdhour3":
                    FacebookHelper.getInstance().trackTransferred("fb_mobile_add_to_wishlist");
                    trackAppsFlyerTransferred(activity, "af_add_to_wishlist");
                    trackFirebaseTransferred(activity, "add_to_wishlist");
                    trackToutiaoTransferred(activity, "stdhour3");
                    break;
                case "stdlevel":
                    FacebookHelper.getInstance().trackTransferred("fb_mobile_add_to_cart");
                    trackAppsFlyerTransferred(activity, "af_add_to_cart");
                    trackFirebaseTransferred(activity, "add_to_cart");
                    trackToutiaoTransferred(activity, "stdlevel");
                    break;
                case "stdlackofdiamonds":
                    FacebookHelper.getInstance().trackTransferred("Schedule");
                    trackAppsFlyerTransferred(activity, "af_customer_segment");
                    trackFirebaseTransferred(activity, "view_item_list");
                    trackToutiaoTransferred(activity, "stdlackofdiamonds");
                    break;
                // Unknown names fall through to the generic path in evtTrack.
                default:
                    isTransferred = false;
            }
        }

        return isTransferred;
    }

    /**
     * Logs to AppsFlyer with an empty value map, only when AppsFlyer is enabled; the first log
     * line is written either way.
     */
    private static void trackAppsFlyerTransferred(Activity activity, String eventName) {
        PnLog.debug("PnSDK DataHelper", "evtTrackTransferredAppsFlyer:" + eventName);

        if (appsflyerEnabled) {
            PnLog.debug("PnSDK DataHelper", "evtTrack AppsFlyer: " + eventName);
            HashMap<String, Object> eventValue = new HashMap<String, Object>();
            AppsFlyerLib.getInstance().logEvent(activity, eventName, eventValue);
        }
    }

    /**
     * Sends an AppLog event with empty properties, only when Toutiao is enabled.
     */
    private static void trackToutiaoTransferred(Activity activity, String eventName) {
        PnLog.debug("PnSDK DataHelper", "evtTrackTransferredToutiao:" + eventName);

        if (toutiaoEnabled) {
            PnLog.debug("PnSDK DataHelper", "evtTrack Toutiao: " + eventName);
            AppLog.onEventV3(eventName, new JSONObject());
        }
    }

    /**
     * Unlike the AppsFlyer and Toutiao helpers, this one has no flag gate. It always logs with
     * null parameters through a fresh instance.
     */
    private static void trackFirebaseTransferred(Activity activity, String eventName) {
        PnLog.debug("PnSDK DataHelper", "evtTrackTransferredFirebase:" + eventName);

        PnLog.debug("PnSDK DataHelper", "evtTrack firebase: " + eventName);
        FirebaseAnalytics.getInstance(activity).logEvent(eventName, null);
    }

    /**
     * Checks only toutiao_appid. initToutiao also requires the channel key, so this can return
     * true while initToutiao declines to start.
     */
    public static boolean isToutiaoConfigured() {
        return !TextUtils.isEmpty(ConfigUtil.getConfig("toutiao_appid"));
    }
}
