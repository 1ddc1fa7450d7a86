package com.altalix.legend;

import static java.nio.charset.StandardCharsets.UTF_8;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ProviderInfo;
import android.content.pm.Signature;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import androidx.startup.InitializationProvider;

import com.alibaba.sdk.android.push.MessageReceiver;
import com.alibaba.sdk.android.push.noonesdk.PushServiceFactory;
import com.alipay.sdk.app.EnvUtils;
import com.alipay.sdk.app.PayTask;
import com.altalix.legend.ads.RewardedAdManager;
import com.altalix.legend.dojo.MainActivity;
import com.altalix.legend.dojo.MyBroadcastReceiver;
import com.altalix.legend.dojo.PnSdkHelper;
import com.altalix.legend.engine.ScriptHost;
import com.altalix.legend.log.DebugLog;
import com.android.billingclient.api.BillingClient;
import com.applovin.mediation.ads.MaxRewardedAd;
import com.appsflyer.AppsFlyerLib;
import com.bytedance.applog.AppLog;
import com.facebook.appevents.AppEventsLogger;
import com.google.android.play.core.review.ReviewManager;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.zxing.client.android.CaptureActivity;
import com.kochava.base.Tracker;
import com.mobile.auth.gatewayauth.PhoneNumberAuthHelper;
import com.pn.sdk.PnSdk;
import com.pn.sdk.analytics.EventHelper;
import com.pn.sdk.analytics.GoogleHelper;
import com.pn.sdk.analytics.TencentHelper;
import com.pn.sdk.api.PnSdkApi;
import com.pn.sdk.application.PnApplication;
import com.pn.sdk.provider.PnInitProvider;
import com.pn.sdk.util.JsToastHelper;
import com.pn.sdk.util.PnLog;
import com.pn.sdk.util.PnUtils;
import com.pn.sdk.util.SpUtil;
import com.pn.sdk.wrappWebview.JsBridge;
import com.taptap.sdk.TapLoginHelper;
import com.tencent.tauth.Tencent;

import org.json.JSONException;
import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowLog;

import java.lang.reflect.Field;
import java.security.Permission;
import java.util.ArrayList;
import java.util.Base64;
import java.util.List;

/**
 * The system's part of the app's start on Robolectric, which creates no manifest providers by
 * itself: the providers (given the Application as their context, as Android gives them), then the
 * launcher activity, from a new process's state; the launch of each activity the app starts; and the
 * host's and the pages' parts that the tests share.
 */
public final class AppHost {

    private AppHost() {
    }

    /** The launcher activity of the last start, to move it through its lifecycle (to the background and back). */
    public static ActivityController<MainActivity> main;

    /** Starts the app from a new process's state (see reset). */
    public static MainActivity start() {
        // Reset first: the providers and the activity read the static state while they set up.
        reset();
        // The app runs in its default process, named after the package as Android names it (WorkManager checks it).
        RuntimeEnvironment.getApplication().getApplicationInfo().processName = RuntimeEnvironment.getApplication().getPackageName();
        ShadowApplication.setProcessName(RuntimeEnvironment.getApplication().getPackageName());
        // Providers are made before any activity, as on a device, so their set-up has run when
        // MainActivity is created.
        Robolectric.setupContentProvider(InitializationProvider.class, "com.altalix.legend.androidx-startup");
        ProviderInfo info = new ProviderInfo();
        info.authority = "com.altalix.legend.PnInitProvider";
        // attachInfo runs the provider's onCreate with this context and authority.
        new PnInitProvider().attachInfo(RuntimeEnvironment.getApplication(), info);
        // setup() takes the activity through create, start, resume and visible.
        main = Robolectric.buildActivity(MainActivity.class).setup();
        return main.get();
    }

    /**
     * A new process's state, as the installed app starts with it: the SDK's and the stand-ins' static state dropped
     * (Robolectric renews only Android's), and the package signed (an installed app is, Robolectric's package is not).
     */
    public static void reset() {
        setStatic(SpUtil.class, "preferences", null);
        setStatic(PnSdkApi.class, "instance", null);
        setStatic(PnSdk.class, "lastSignInTime", 0L);
        setStatic(EventHelper.class, "instance", null);
        setStatic(GoogleHelper.class, "googleSignInClient", null);
        setStatic(JsToastHelper.class, "webView", null);
        // The count and the activity list are private, so they are reached by reflection.
        setStatic(PnApplication.class, "activityStartedCount", 0);
        ((List<?>) getStatic(PnApplication.class, "activityRefs")).clear();
        PnApplication.configMap.clear();
        PnApplication.configJson = null;
        PnApplication.inForeground = false;
        PnApplication.returnedToForeground = false;
        PnApplication.disableFcmDialogNum = 0;
        setStatic(PnUtils.class, "translateCache", null);
        PnUtils.lastSyncTime = 0;
        PnLog.debugEnabled = false;
        TencentHelper.tencent = null;
        DebugLog.enabled = false;
        RewardedAdManager.instance = new RewardedAdManager();
        ScriptHost.received.clear();
        PageLoads.urls.clear();
        PageLoads.views.clear();
        // The stand-ins: a device where nothing is set up, and nothing recorded.
        BillingClient.reset();
        PayTask.setPaidForTest(false);
        EnvUtils.setEnv(null);
        ReviewManager.setStoreAvailable(false);
        MaxRewardedAd.setTestAd(null);
        CaptureActivity.setScanResultForTest(null);
        com.facebook.login.LoginManager.setTestAccount(null);
        // logOut drops any sign-in a previous test left on the shared LoginManager.
        com.facebook.login.LoginManager.getInstance().logOut();
        Tencent.setTestAccount(null, null);
        TapLoginHelper.setTestAccount(null, null);
        PhoneNumberAuthHelper.setTestToken(null);
        PushServiceFactory.initConfig = null;
        PushServiceFactory.getCloudPushService().registered = false;
        PushServiceFactory.getCloudPushService().notificationSmallIcon = 0;
        MessageReceiver.received.clear();
        AppsFlyerLib.events.clear();
        AppsFlyerLib.additionalData.clear();
        AppsFlyerLib.devKey = null;
        AppsFlyerLib.started = false;
        AppsFlyerLib.customerUserId = null;
        FirebaseAnalytics.events.clear();
        com.tds.tapdb.sdk.TapDB.calls.clear();
        AppLog.events.clear();
        Tracker.events.clear();
        Tracker.appGuid = null;
        AppEventsLogger.loggedEvents.clear();
        Application app = RuntimeEnvironment.getApplication();
        // A package with one signature entry, so code reading the signatures finds one.
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).signatures =
                new Signature[] {new Signature("3082")};
    }

    /** The game's first calls on the started game (PnSdkHelper's init, then login); returns the page in front, the sign-in page. */
    public static WebView signInPage(Activity game) {
        // init must come before login; login then starts the sign-in screen, which follow
        // launches.
        PnSdkHelper.instance.init(game);
        PnSdkHelper.instance.login();
        // The cast holds only if the screen in front is a FragmentActivity; webView searches its
        // fragments.
        return webView((FragmentActivity) follow(game));
    }

    /** An unsigned passport with the given claims: header.payload.signature, base64url. */
    public static String jwt(String claims) {
        Base64.Encoder url = Base64.getUrlEncoder().withoutPadding();
        // The header {"alg":"none"} encodes to eyJhbGciOiJub25lIn0; the trailing dot leaves the
        // signature part empty.
        return url.encodeToString("{\"alg\":\"none\"}".getBytes(UTF_8)) + "." + url.encodeToString(claims.getBytes(UTF_8)) + ".";
    }

    /** Leaves the player signed in as the sign-in page would: a passport for this uid saved, the session marked. */
    public static void signIn(String uid) {
        // The uid is put into the JSON unescaped, so it must contain no quote or backslash.
        SpUtil.put("jwt", jwt("{\"uid\":\"" + uid + "\"}"));
        PnApplication.configMap.put("privateSigned", "true");
    }

    /** The sign-in page's part of a sign-in (pnsdk.js PN.signIn): the passport saved, the session marked, the notice sent. */
    public static void signIn(WebView page, String jwt) {
        // jwt goes into the message unescaped; a passport from jwt() holds only base64url
        // characters and dots.
        call(page, "{\"method\":\"save\",\"key\":\"jwt\",\"value\":\"" + jwt + "\",\"persistence\":true}");
        // Not persisted, matching signIn(uid), which keeps the mark only in configMap.
        call(page, "{\"method\":\"save\",\"key\":\"privateSigned\",\"value\":\"true\",\"persistence\":false}");
        // Sent after both saves, so whatever the notice triggers finds the passport and the mark
        // already in place.
        call(page, "{\"method\":\"notify\",\"notice\":\"PnSDKPassportNotification\"}");
    }

    /** Launches the activities that the given one started, in turn; returns the one in front. */
    public static Activity follow(Activity activity) {
        // Idle first so that starts posted to the main looper have happened.
        idle();
        Intent next;
        // Stops at an intent with no component, which names no class to build.
        while ((next = shadowOf(activity).getNextStartedActivity()) != null && next.getComponent() != null) {
            // Each launched activity may start another, so the loop keeps asking the newest one.
            activity = Robolectric.buildActivity(classOf(next), next).setup().get();
            idle();
        }
        return activity;
    }

    /** The WebView of the page in front of an SDK screen, or null. */
    public static WebView webView(FragmentActivity activity) {
        List<Fragment> fragments = activity.getSupportFragmentManager().getFragments();
        // Last fragment first, so the page added latest wins.
        for (int i = fragments.size() - 1; i >= 0; i--) {
            View view = fragments.get(i).getView();
            // A fragment with no view yet is skipped.
            WebView webView = view == null ? null : findWebView(view);
            if (webView != null) {
                return webView;
            }
        }
        return null;
    }

    /** Plays the page's part: sends a message to the page's bridge; returns the last script run in the page. */
    public static String call(WebView webView, String message) {
        ((JsBridge) shadowOf(webView).getJavascriptInterface("PnSDKNative")).Method(message);
        // Idle so work the bridge posted to the main looper runs before the script is read.
        idle();
        // Null if nothing was ever evaluated; a message that runs no script returns the previous
        // script.
        return shadowOf(webView).getLastEvaluatedJavascript();
    }

    /** The same, with the message made of these fields (name, value, ...; a null value is JSON null). */
    public static String call(WebView webView, Object... fields) throws JSONException {
        JSONObject message = new JSONObject();
        // Fields come in name and value pairs; an odd count throws on the last name.
        for (int i = 0; i < fields.length; i += 2) {
            // JSONObject.put with null drops the key, so JSONObject.NULL keeps it in the message.
            message.put((String) fields[i], fields[i + 1] == null ? JSONObject.NULL : fields[i + 1]);
        }
        return call(webView, message.toString());
    }

    /**
     * Android's part of a broadcast to the receivers an activity registered: they get the activity as their
     * context (Robolectric hands them the sender's). Delivers the intent so and idles the main looper.
     */
    public static void deliver(Activity registrant, Intent intent) {
        for (ShadowApplication.Wrapper wrapper : shadowOf(RuntimeEnvironment.getApplication()).getRegisteredReceivers()) {
            // Robolectric records the registering activity's base context, so that is what is
            // compared; only filters that take the action receive it.
            if (wrapper.context == registrant.getBaseContext() && wrapper.intentFilter.matchAction(intent.getAction())) {
                // The registrant itself is handed over, not the context Robolectric would give.
                wrapper.broadcastReceiver.onReceive(registrant, intent);
            }
        }
        idle();
    }

    /**
     * Takes the game's receiver (MyBroadcastReceiver, registered by MainActivity) off and returns it: Android hands it
     * the activity that registered it as its context, Robolectric the sender's, so a test hands it what it needs itself.
     */
    public static BroadcastReceiver unregisterGameReceiver() {
        for (ShadowApplication.Wrapper wrapper : shadowOf(RuntimeEnvironment.getApplication()).getRegisteredReceivers()) {
            if (wrapper.broadcastReceiver instanceof MyBroadcastReceiver) {
                // Unregistered through the main activity, so later broadcasts no longer reach it
                // on their own.
                main.get().unregisterReceiver(wrapper.broadcastReceiver);
                return wrapper.broadcastReceiver;
            }
        }
        // Null when no such receiver is registered.
        return null;
    }

    /** The answer a page got: the object a script handed to PnSDK.resolvePromise. */
    public static JSONObject answer(String script) throws JSONException {
        String prefix = "javascript:PnSDK.resolvePromise(";
        if (script == null || !script.startsWith(prefix)) {
            throw new AssertionError(script);
        }
        // Cuts the prefix and the final parenthesis: "javascript:PnSDK.resolvePromise({"a":1})"
        // gives {"a":1}.
        return new JSONObject(script.substring(prefix.length(), script.length() - 1));
    }

    /** The WebView's part: the page it was loading has finished; returns the script then run in it. */
    public static String finishLoading(WebView page) {
        // The finished page is taken to be the URL last loaded.
        shadowOf(page).getWebViewClient().onPageFinished(page, shadowOf(page).getLastLoadedUrl());
        idle();
        return shadowOf(page).getLastEvaluatedJavascript();
    }

    /** The SDK's toast page (JsToastHelper's WebView, in no view), or null before the first toast. */
    public static WebView toastPage() {
        return (WebView) getStatic(JsToastHelper.class, "webView");
    }

    /** What the toast page was last given (the host's part first, if its page has not finished loading). */
    public static String toastScript() {
        // Call only after the first toast; before it the page is null.
        WebView page = toastPage();
        String script = shadowOf(page).getLastEvaluatedJavascript();
        return script != null ? script : finishLoading(page);
    }

    /** The SDK's stored values (pn_shared) as the device keeps them. */
    public static SharedPreferences preferences() {
        return RuntimeEnvironment.getApplication().getSharedPreferences("pn_shared", Context.MODE_PRIVATE);
    }

    /** The broadcasts sent with this action, in order. */
    public static List<Intent> broadcasts(String action) {
        List<Intent> found = new ArrayList<>();
        for (Intent intent : shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents()) {
            // action first, so intents with no action are skipped without a null check.
            if (action.equals(intent.getAction())) {
                found.add(intent);
            }
        }
        return found;
    }

    /** What the game's receiver logged (DebugLog.enabled set by the test), in order. */
    public static List<String> gameLog() {
        List<String> lines = new ArrayList<>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("cqzlgat-> MyBroadcastReceiver")) {
            lines.add(item.msg);
        }
        return lines;
    }

    /** Runs what may end the process and stops it at System.exit; returns the exit status asked for, or null if none. */
    @SuppressWarnings("removal")
    public static Integer exitStatus(Runnable action) {
        SecurityManager before = System.getSecurityManager();
        // checkPermission allows everything, so only exit is stopped and the action's other calls
        // run as usual.
        System.setSecurityManager(new SecurityManager() {
            @Override
            public void checkPermission(Permission perm) {
            }

            @Override
            public void checkExit(int status) {
                // The status travels in the message: status 3 gives "exit 3".
                throw new SecurityException("exit " + status);
            }
        });
        try {
            action.run();
            return null;
        } catch (RuntimeException e) {
            // The exception may come wrapped by code between the action and System.exit, so every
            // cause is searched.
            for (Throwable cause = e; cause != null; cause = cause.getCause()) {
                if (cause instanceof SecurityException && String.valueOf(cause.getMessage()).startsWith("exit ")) {
                    // substring(5) cuts off "exit ": "exit 1" gives 1.
                    return Integer.valueOf(cause.getMessage().substring(5));
                }
            }
            // Anything else is the action's own failure and is thrown on.
            throw e;
        } finally {
            // The previous manager is restored even when the action throws.
            System.setSecurityManager(before);
        }
    }

    /** Runs what the main looper has due now. */
    public static void idle() {
        // Runs only tasks due now; delayed ones wait until the clock moves.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Sets a static field, private or not (the host's part of a new process). */
    public static void setStatic(Class<?> owner, String name, Object value) {
        try {
            // The receiver is null because the field is static; a final field makes set throw, and
            // that failure is wrapped here.
            field(owner, name).set(null, value);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    private static Object getStatic(Class<?> owner, String name) {
        try {
            return field(owner, name).get(null);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    private static Field field(Class<?> owner, String name) throws NoSuchFieldException {
        // getDeclaredField looks only at owner itself, not its superclasses.
        Field field = owner.getDeclaredField(name);
        field.setAccessible(true);
        return field;
    }

    private static WebView findWebView(View view) {
        // Depth first, in child order; the first WebView found is returned.
        if (view instanceof WebView) {
            return (WebView) view;
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                WebView found = findWebView(group.getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    @SuppressWarnings("unchecked")
    private static Class<? extends Activity> classOf(Intent intent) {
        try {
            // The started class must be on the test class path; otherwise the test fails here.
            return (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }
}
