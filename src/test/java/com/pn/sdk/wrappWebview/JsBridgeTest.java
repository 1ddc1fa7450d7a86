package com.pn.sdk.wrappWebview;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.Signature;
import android.os.Looper;
import android.webkit.WebView;

import androidx.fragment.app.FragmentActivity;

import com.altalix.legend.AppHost;
import com.altalix.legend.dojo.PnSdkHelper;
import com.facebook.a.g_2;
import com.google.android.play.core.review.ReviewManager;
import com.google.zxing.client.android.CaptureActivity;
import com.pn.sdk.PnSdk;
import com.pn.sdk.analytics.EventHelper;
import com.pn.sdk.application.PnApplication;
import com.pn.sdk.util.JsToastHelper;
import com.pn.sdk.util.PnLog;
import com.pn.sdk.util.PnUtils;
import com.pn.sdk.util.SpUtil;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.util.Arrays;

/** The bridge's data and helper actions, sent by the page in front (the sign-in screen) through JsBridge.Method. */
@RunWith(RobolectricTestRunner.class)
public class JsBridgeTest {
    private FragmentActivity screen;
    private WebView page;

    static Object setStatic(Class<?> owner, String name, Object value) throws Exception {
        Field field = owner.getDeclaredField(name);
        field.setAccessible(true);
        Object old = field.get(null);
        field.set(null, value);
        return old;
    }

    @Before
    public void setUp() throws Exception {
        // A fresh install: the SDK's and stand-ins' static state of earlier tests is dropped.
        setStatic(SpUtil.class, "preferences", null);
        setStatic(EventHelper.class, "instance", null);
        setStatic(JsToastHelper.class, "webView", null);
        setStatic(PnSdk.class, "lastSignInTime", 0L);
        PnUtils.translateCache = null;
        PnApplication.configMap.clear();
        PnLog.debugEnabled = false;
        g_2.loggedEvents.clear();
        ReviewManager.setStoreAvailable(false);
        Activity main = AppHost.start();
        PnSdkHelper.instance.init(main);
        PnSdkHelper.instance.login();
        screen = (FragmentActivity) AppHost.follow(main);
        page = AppHost.webView(screen);
        shadowOf(screen).clearNextStartedActivities();
    }

    private String call(Object... fields) throws Exception {
        JSONObject message = new JSONObject();
        for (int i = 0; i < fields.length; i += 2) {
            message.put((String) fields[i], fields[i + 1] == null ? JSONObject.NULL : fields[i + 1]);
        }
        return AppHost.call(page, message.toString());
    }

    /** The answer the page got: the object handed to PnSDK.resolvePromise. */
    private static JSONObject answer(String script) throws Exception {
        String prefix = "javascript:PnSDK.resolvePromise(";
        assertTrue(script, script.startsWith(prefix));
        return new JSONObject(script.substring(prefix.length(), script.length() - 1));
    }

    private SharedPreferences prefs() {
        return RuntimeEnvironment.getApplication().getSharedPreferences("pn_shared", Context.MODE_PRIVATE);
    }

    @Test
    public void saveAndGetKeepValuesWhereThePersistenceFlagSays() throws Exception {
        call("method", "save", "key", "k1", "value", "v1", "persistence", false);
        assertEquals("v1", PnApplication.configMap.get("k1"));
        assertFalse(prefs().contains("k1"));
        assertEquals("v1", answer(call("method", "get", "promiseId", "p1", "key", "k1")).getString("result"));

        call("method", "save", "key", "k2", "value", "v2", "persistence", true);
        assertEquals("v2", prefs().getString("k2", null));
        assertFalse(PnApplication.configMap.containsKey("k2"));
        JSONObject got = answer(call("method", "get", "promiseId", "p2", "key", "k2", "defaultvalue", "d", "persistence", true));
        assertEquals("p2", got.getString("promiseId"));
        assertEquals("v2", got.getString("result"));
        assertEquals("d", answer(call("method", "get", "promiseId", "p3", "key", "absent", "defaultvalue", "d", "persistence", true)).getString("result"));
        assertFalse(answer(call("method", "get", "promiseId", "p4", "key", "absent")).has("result"));

        call("method", "save", "key", "k1", "value", null, "persistence", false);
        call("method", "save", "key", "k2", "value", null, "persistence", true);
        assertFalse(PnApplication.configMap.containsKey("k1"));
        assertFalse(prefs().contains("k2"));
    }

    @Test
    public void getAnswersAStoredNumberOrFlagWhateverTheDefault() throws Exception {
        call("method", "save", "key", "coins", "value", 7, "persistence", true);
        call("method", "save", "key", "muted", "value", true, "persistence", true);
        assertEquals(7, prefs().getInt("coins", 0));
        assertEquals("7", answer(call("method", "get", "promiseId", "n1", "key", "coins", "defaultvalue", "", "persistence", true)).getString("result"));
        assertEquals("7", answer(call("method", "get", "promiseId", "n2", "key", "coins", "persistence", true)).getString("result"));
        assertEquals("true", answer(call("method", "get", "promiseId", "b1", "key", "muted", "defaultvalue", 0, "persistence", true)).getString("result"));
    }

    @Test
    public void paramsAnswerTheSdkAndDeviceFacts() throws Exception {
        // The host's part: an installed app is signed, Robolectric's package is not.
        shadowOf(screen.getPackageManager()).getInternalMutablePackageInfo("com.altalix.legend").signatures = new Signature[] {new Signature("3082")};
        call("method", "save", "key", "region", "value", "eu", "persistence", false);
        JSONObject result = answer(call("method", "params", "promiseId", "q1")).getJSONObject("result");
        assertEquals(prefs().getString("appid", null), result.getString("appid"));
        assertEquals("YOUR_APP_KEY", result.getString("appkey"));
        assertEquals("tw", result.getString("l"));
        assertEquals(prefs().getString("channel", null), result.getString("channel"));
        assertEquals(prefs().getString("guid", null), result.getString("guid"));
        assertEquals("com.altalix.legend", result.getString("bundleid"));
        assertEquals("1", result.getString("new"));
        assertEquals("eu", result.getString("region"));
        assertTrue(result.getString("config").contains("default_language"));
        assertEquals(prefs().getString("hashkey", null), result.getString("hashkey"));
        for (String key : Arrays.asList("hashkey", "machine", "vname", "os", "sdkver", "net", "carrier", "privatefirver", "fcmenabled")) {
            assertTrue(key, result.has(key));
        }
    }

    @Test
    public void clipboardWritesReadsAndTurnsDebugOnForPnsdkLog() throws Exception {
        ClipboardManager clipboard = (ClipboardManager) screen.getSystemService(Context.CLIPBOARD_SERVICE);
        assertFalse(answer(call("method", "clipboard", "promiseId", "c1", "data", "abc")).has("result"));
        assertEquals("abc", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        assertEquals("abc", answer(call("method", "clipboard", "promiseId", "c2")).getString("result"));
        assertFalse(PnLog.debugEnabled);

        call("method", "clipboard", "data", "pnsdk.log");
        assertEquals("pnsdk.log", answer(call("method", "clipboard", "promiseId", "c3")).getString("result"));
        assertTrue(PnLog.debugEnabled);
    }

    @Test
    public void toastGoesToTheToastPageAndAndroidToastToAToastButEmptyShowsNothing() throws Exception {
        int toasts = ShadowToast.shownToastCount();
        call("method", "toast", "msg", "{}");
        call("method", "toast", "msg", "");
        call("method", "androidToast", "msg", "{}");
        assertNull(setStatic(JsToastHelper.class, "webView", null));
        assertEquals(toasts, ShadowToast.shownToastCount());

        call("method", "androidToast", "msg", "Saved");
        assertEquals("Saved", ShadowToast.getTextOfLatestToast());

        call("method", "toast", "msg", "ERROR_NOT_LOGIN");
        WebView toastPage = (WebView) setStatic(JsToastHelper.class, "webView", null);
        assertEquals("file:///android_asset/pnsdk/ui/pages/toast.html", shadowOf(toastPage).getLastLoadedUrl());
        // The host's part: the page finished loading.
        shadowOf(toastPage).getWebViewClient().onPageFinished(toastPage, shadowOf(toastPage).getLastLoadedUrl());
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("javascript:PnSDKEntry('ERROR_NOT_LOGIN')", shadowOf(toastPage).getLastEvaluatedJavascript());
    }

    @Test
    public void translatesStoreTheTableAndTextsComeInTheStoredLanguage() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        call("method", "save", "key", "langid", "value", null, "persistence", true);
        assertEquals("OK", PnUtils.getTranslateText("OK"));

        String table = "{\"tw\":\"{\\\"OK\\\":\\\"確定\\\"}\",\"en\":\"{\\\"OK\\\":\\\"Okay\\\"}\"}";
        call("method", "tranlates", "json", table);
        assertEquals(table, prefs().getString("translateContent", null));
        Intent last = shadowOf(app).getBroadcastIntents().get(shadowOf(app).getBroadcastIntents().size() - 1);
        assertEquals("permissionMsgUpdate", last.getAction());
        assertEquals("確定", PnUtils.getTranslateText("OK"));
        assertEquals("NO_SUCH_KEY", PnUtils.getTranslateText("NO_SUCH_KEY"));

        // A newer table (each new screen asks for it again) is the one the texts come from.
        call("method", "tranlates", "json", table.replace("確定", "確認"));
        assertEquals("確認", PnUtils.getTranslateText("OK"));
        call("method", "save", "key", "langid", "value", "en", "persistence", true);
        call("method", "tranlates", "json", table);
        assertEquals("Okay", PnUtils.getTranslateText("OK"));
    }

    @Test
    public void logAndInitRunWithWhatIsStored() throws Exception {
        ShadowLog.clear();
        call("method", "log", "msg", "page", "logs", "loaded");
        assertTrue(ShadowLog.getLogsForTag("PnSDK JsApi").stream().anyMatch(l -> l.msg.equals("meg: page  logs: loaded")));

        call("method", "save", "key", "appkey", "value", "KEY9", "persistence", true);
        call("method", "save", "key", "langid", "value", "en", "persistence", true);
        com.tds.tapdb.sdk.b.calls.clear();
        call("method", "init");
        assertEquals("KEY9", prefs().getString("appkey", null));
        assertEquals("en", prefs().getString("langid", null));
        assertEquals(Arrays.asList("a(YOUR_TAPDB_APP_ID, " + prefs().getString("channel", null) + ", null)"), com.tds.tapdb.sdk.b.calls);
    }

    @Test
    public void storeReviewWithoutPlayStoreOpensTheStorePageAndRatesOnce() throws Exception {
        call("method", "storereview");
        call("method", "storereview");
        for (int i = 0; i < 2; i++) {
            Intent store = shadowOf(screen).getNextStartedActivity();
            assertEquals("market://details?id=com.altalix.legend", store.getDataString());
            assertEquals("com.android.vending", store.getPackage());
        }
        assertEquals(1, g_2.loggedEvents.stream().filter(e -> e.name.equals("fb_mobile_rate") && e.valueToSum == 0.0).count());
    }

    @Test
    public void scanQrCodeAsksForTheCameraThenOpensTheScanner() throws Exception {
        call("method", "scanQRCode", "promiseId", "s1");
        Intent ask = shadowOf(screen).getNextStartedActivity();
        assertEquals("permisssion", ask.getStringExtra("type"));
        assertEquals(Arrays.asList(Manifest.permission.CAMERA), Arrays.asList(ask.getStringArrayExtra("permissionsName")));

        // The permission screen's part: the camera is granted and it says so.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent("requestPermissions").putExtra("responseCode", 0));
        shadowOf(Looper.getMainLooper()).idle();
        Intent scan = shadowOf(screen).getNextStartedActivity();
        assertEquals(CaptureActivity.class.getName(), scan.getComponent().getClassName());

        CaptureActivity.setScanResultForTest("https://example.com/qr");
        Activity scanner = Robolectric.buildActivity(CaptureActivity.class, scan).setup().get();
        assertTrue(scanner.isFinishing());
        CaptureActivity.setScanResultForTest(null);
    }

    @Test
    public void aMessageThatIsNotJsonOrHasNoMethodDoesNothing() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        String before = shadowOf(page).getLastEvaluatedJavascript();
        int broadcasts = shadowOf(app).getBroadcastIntents().size();
        int saved = prefs().getAll().size();
        AppHost.call(page, "not json");
        call("promiseId", "x1", "key", "k", "value", "v", "persistence", true);
        call("method", "", "promiseId", "x2");
        assertEquals(before, shadowOf(page).getLastEvaluatedJavascript());
        assertEquals(broadcasts, shadowOf(app).getBroadcastIntents().size());
        assertEquals(saved, prefs().getAll().size());
        assertNull(shadowOf(screen).getNextStartedActivity());
    }
}
