package com.pn.sdk.wrappWebview;

import static com.altalix.legend.AppHost.answer;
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
import android.webkit.WebView;

import androidx.fragment.app.FragmentActivity;

import com.altalix.legend.AppHost;
import com.google.android.play.core.review.ReviewManager;
import com.google.zxing.client.android.CaptureActivity;
import com.pn.sdk.application.PnApplication;
import com.pn.sdk.util.ClipboardUtil;
import com.pn.sdk.util.JsToastHelper;
import com.pn.sdk.util.PnLog;
import com.pn.sdk.util.PnUtils;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;

/** The bridge's data and helper actions, sent by the page in front (the sign-in screen) through JsBridge.Method. */
@RunWith(RobolectricTestRunner.class)
public class JsBridgeTest {
    private FragmentActivity screen;
    private WebView page;

    @Before
    public void setUp() {
        page = AppHost.signInPage(AppHost.start());
        screen = (FragmentActivity) page.getContext();
        // Drops the activities started while signing in, so getNextStartedActivity sees only what
        // each test causes.
        shadowOf(screen).clearNextStartedActivities();
    }

    /**
     * The fields alternate name and value, so the first pair below is method: save.
     */
    private String call(Object... fields) throws Exception {
        return AppHost.call(page, fields);
    }

    @Test
    public void saveAndGetKeepValuesWhereThePersistenceFlagSays() throws Exception {
        call("method", "save", "key", "k1", "value", "v1", "persistence", false);
        assertEquals("v1", PnApplication.configMap.get("k1"));
        // With persistence false the value goes only to configMap, never to preferences.
        assertFalse(AppHost.preferences().contains("k1"));
        assertEquals("v1", answer(call("method", "get", "promiseId", "p1", "key", "k1")).getString("result"));

        call("method", "save", "key", "k2", "value", "v2", "persistence", true);
        assertEquals("v2", AppHost.preferences().getString("k2", null));
        // The two stores stay apart: a persisted value is not also put in configMap.
        assertFalse(PnApplication.configMap.containsKey("k2"));
        JSONObject got = answer(call("method", "get", "promiseId", "p2", "key", "k2", "defaultvalue", "d", "persistence", true));
        assertEquals("p2", got.getString("promiseId"));
        assertEquals("v2", got.getString("result"));
        // defaultvalue answers only when the key is absent.
        assertEquals("d", answer(call("method", "get", "promiseId", "p3", "key", "absent", "defaultvalue", "d", "persistence", true)).getString("result"));
        // With no value and no default, the answer has no result field at all.
        assertFalse(answer(call("method", "get", "promiseId", "p4", "key", "absent")).has("result"));

        // A null value removes the key from whichever store the flag names.
        call("method", "save", "key", "k1", "value", null, "persistence", false);
        call("method", "save", "key", "k2", "value", null, "persistence", true);
        assertFalse(PnApplication.configMap.containsKey("k1"));
        assertFalse(AppHost.preferences().contains("k2"));
    }

    @Test
    public void getAnswersAStoredNumberOrFlagWhateverTheDefault() throws Exception {
        // A number is stored as an int and a flag as a boolean, not as text, as getInt shows.
        call("method", "save", "key", "coins", "value", 7, "persistence", true);
        call("method", "save", "key", "muted", "value", true, "persistence", true);
        assertEquals(7, AppHost.preferences().getInt("coins", 0));
        // The answer is the stored value as text whatever the default's type: 7 gives "7" with an
        // empty default, a missing default or a number.
        assertEquals("7", answer(call("method", "get", "promiseId", "n1", "key", "coins", "defaultvalue", "", "persistence", true)).getString("result"));
        assertEquals("7", answer(call("method", "get", "promiseId", "n2", "key", "coins", "persistence", true)).getString("result"));
        assertEquals("true", answer(call("method", "get", "promiseId", "b1", "key", "muted", "defaultvalue", 0, "persistence", true)).getString("result"));
    }

    @Test
    public void paramsAnswerTheSdkAndDeviceFacts() throws Exception {
        call("method", "save", "key", "region", "value", "eu", "persistence", false);
        JSONObject result = answer(call("method", "params", "promiseId", "q1")).getJSONObject("result");
        assertEquals(AppHost.preferences().getString("appid", null), result.getString("appid"));
        assertEquals("YOUR_APP_KEY", result.getString("appkey"));
        assertEquals("tw", result.getString("l"));
        assertEquals(AppHost.preferences().getString("channel", null), result.getString("channel"));
        assertEquals(AppHost.preferences().getString("guid", null), result.getString("guid"));
        assertEquals("com.altalix.legend", result.getString("bundleid"));
        assertEquals("1.0", result.getString("vname"));
        assertEquals("1", result.getString("vcode"));
        assertEquals("1", result.getString("new"));
        // region comes from the configMap-only save above, so params reads configMap too.
        assertEquals("eu", result.getString("region"));
        assertTrue(result.getString("config").contains("default_language"));
        assertEquals(AppHost.preferences().getString("hashkey", null), result.getString("hashkey"));
        // These vary with the device, so only their presence is checked.
        for (String key : Arrays.asList("hashkey", "machine", "os", "sdkver", "net", "carrier", "privatefirver", "fcmenabled")) {
            assertTrue(key, result.has(key));
        }
    }

    @Test
    public void clipboardWritesReadsAndTurnsDebugOnForPnsdkLog() throws Exception {
        ClipboardManager clipboard = (ClipboardManager) screen.getSystemService(Context.CLIPBOARD_SERVICE);
        // Writing the clipboard answers no result.
        assertFalse(answer(call("method", "clipboard", "promiseId", "c1", "data", "abc")).has("result"));
        assertEquals("abc", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        assertEquals("abc", answer(call("method", "clipboard", "promiseId", "c2")).getString("result"));
        // Ordinary text such as abc leaves debug logging off. Only pnsdk.log turns it on.
        assertFalse(PnLog.debugEnabled);
        // An empty text copies nothing.
        ClipboardUtil.setClipboardText(screen, "");
        AppHost.idle();
        assertEquals("abc", clipboard.getPrimaryClip().getItemAt(0).getText().toString());

        // A call without promiseId still acts; it just gets no answer.
        call("method", "clipboard", "data", "pnsdk.log");
        assertEquals("pnsdk.log", answer(call("method", "clipboard", "promiseId", "c3")).getString("result"));
        assertTrue(PnLog.debugEnabled);
    }

    @Test
    public void toastGoesToTheToastPageAndAndroidToastToAToastButEmptyShowsNothing() throws Exception {
        int toasts = ShadowToast.shownToastCount();
        // "{}" and "" both count as empty: no toast page is made and no toast is shown.
        call("method", "toast", "msg", "{}");
        call("method", "toast", "msg", "");
        call("method", "androidToast", "msg", "{}");
        assertNull(AppHost.toastPage());
        assertEquals(toasts, ShadowToast.shownToastCount());

        call("method", "androidToast", "msg", "Saved");
        assertEquals("Saved", ShadowToast.getTextOfLatestToast());

        call("method", "toast", "msg", "ERROR_NOT_LOGIN");
        WebView toastPage = AppHost.toastPage();
        // The toast page is the bundled asset, loaded in its own WebView.
        assertEquals("file:///android_asset/pnsdk/ui/pages/toast.html", shadowOf(toastPage).getLastLoadedUrl());
        // Messages that come while the page loads wait for its entry, as the first one does.
        call("method", "toast", "msg", "BYE");
        JsToastHelper.callJsEntryWithExtra("ERROR_INFO", "no network");
        AppHost.idle();
        // Nothing is evaluated until the toast page finishes loading.
        assertNull(shadowOf(toastPage).getLastEvaluatedJavascript());
        assertEquals("javascript:PnSDKEntry('ERROR_INFO + ,no network')", AppHost.finishLoading(toastPage));
    }

    @Test
    public void translatesStoreTheTableAndTextsComeInTheStoredLanguage() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        call("method", "save", "key", "langid", "value", null, "persistence", true);
        // With no langid and no table, a key answers itself.
        assertEquals("OK", PnUtils.getTranslateText("OK"));

        // Each language's value is itself a JSON string, hence the double escaping.
        String table = "{\"tw\":\"{\\\"OK\\\":\\\"確定\\\"}\",\"en\":\"{\\\"OK\\\":\\\"Okay\\\"}\"}";
        call("method", "tranlates", "json", table);
        assertEquals(table, AppHost.preferences().getString("translateContent", null));
        // A table update is announced by a permissionMsgUpdate broadcast, the last one sent.
        Intent last = shadowOf(app).getBroadcastIntents().get(shadowOf(app).getBroadcastIntents().size() - 1);
        assertEquals("permissionMsgUpdate", last.getAction());
        // With no langid stored, tw is used, so OK gives 確定, not Okay.
        assertEquals("確定", PnUtils.getTranslateText("OK"));
        // A key missing from the table answers itself.
        assertEquals("NO_SUCH_KEY", PnUtils.getTranslateText("NO_SUCH_KEY"));

        // A newer table is stored, but a key already read keeps its text until the process restarts;
        // then the texts come from the stored table, in the stored language.
        call("method", "tranlates", "json", table.replace("確定", "確認").replace("Okay", "Sure"));
        assertEquals("確定", PnUtils.getTranslateText("OK"));
        call("method", "save", "key", "langid", "value", "en", "persistence", true);
        // Clearing translateCache acts as the process restart.
        AppHost.setStatic(PnUtils.class, "translateCache", null);
        assertEquals("Sure", PnUtils.getTranslateText("OK"));
    }

    @Test
    public void logAndInitRunWithWhatIsStored() throws Exception {
        ShadowLog.clear();
        call("method", "log", "msg", "page", "logs", "loaded");
        // The log line reads "meg: " and has two spaces before "logs:".
        assertTrue(ShadowLog.getLogsForTag("PnSDK JsApi").stream().anyMatch(l -> l.msg.equals("meg: page  logs: loaded")));

        call("method", "save", "key", "appkey", "value", "KEY9", "persistence", true);
        call("method", "save", "key", "langid", "value", "en", "persistence", true);
        // calls is static and outlives a test, so it is cleared before init.
        com.tds.tapdb.sdk.TapDB.calls.clear();
        call("method", "init");
        // init keeps the stored appkey and langid.
        assertEquals("KEY9", AppHost.preferences().getString("appkey", null));
        assertEquals("en", AppHost.preferences().getString("langid", null));
        // TapDB gets the build's app id and the stored channel, not the saved appkey.
        assertEquals(Arrays.asList("init(YOUR_TAPDB_APP_ID, " + AppHost.preferences().getString("channel", null) + ", null)"), com.tds.tapdb.sdk.TapDB.calls);
    }

    @Test
    public void storeReviewRunsThePlayReviewFlowAndEndsSilentlyWithoutTheStore() throws Exception {
        call("method", "storereview");
        // With no store, the flow ends with no activity and no toast.
        assertNull(shadowOf(screen).getNextStartedActivity());
        assertNull(ShadowToast.getLatestToast());

        ReviewManager.setStoreAvailable(true);
        call("method", "storereview");
        // With the store available, the flow ends in this toast and still starts no activity.
        assertEquals("STOREVIEW_ALERT", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(screen).getNextStartedActivity());
    }

    @Test
    public void scanQrCodeAsksForTheCameraThenAnswersThePageWithTheScannedText() throws Exception {
        call("method", "scanQRCode", "promiseId", "s1");
        Intent ask = shadowOf(screen).getNextStartedActivity();
        // The type is spelt permisssion, with three s's, and this assert holds it to that
        // spelling.
        assertEquals("permisssion", ask.getStringExtra("type"));
        assertEquals(Arrays.asList(Manifest.permission.CAMERA), Arrays.asList(ask.getStringArrayExtra("permissionsName")));

        // The permission screen's part: the camera is granted and it says so.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        // responseCode 0 means granted. The denial below sends -1.
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent("requestPermissions").putExtra("responseCode", 0));
        AppHost.idle();
        Intent scan = shadowOf(screen).getNextStartedActivity();
        assertEquals(CaptureActivity.class.getName(), scan.getComponent().getClassName());

        CaptureActivity.setScanResultForTest("https://example.com/qr");
        Activity scanner = Robolectric.buildActivity(CaptureActivity.class, scan).setup().get();
        // The scanner finishes itself as soon as it has a result.
        assertTrue(scanner.isFinishing());
        AppHost.idle();
        // The answer reaches the page as evaluated JavaScript, from which answer takes the JSON.
        JSONObject scanned = answer(shadowOf(page).getLastEvaluatedJavascript());
        assertEquals("s1", scanned.getString("promiseId"));
        assertEquals("https://example.com/qr", scanned.getString("result"));
        assertFalse(scanned.has("error"));

        // With the camera granted the scanner opens at once; a cancelled scan answers no result and why.
        call("method", "scanQRCode", "promiseId", "s2");
        CaptureActivity.setScanResultForTest(null);
        // No permission screen comes this time: the next started activity is the scanner itself.
        Robolectric.buildActivity(CaptureActivity.class, shadowOf(screen).getNextStartedActivity()).setup();
        AppHost.idle();
        JSONObject cancelled = answer(shadowOf(page).getLastEvaluatedJavascript());
        assertEquals("s2", cancelled.getString("promiseId"));
        assertFalse(cancelled.has("result"));
        assertEquals("cancelled", cancelled.getString("error"));

        // With the camera denied on the permission screen the page hears why, with no result.
        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(Manifest.permission.CAMERA);
        call("method", "scanQRCode", "promiseId", "s3");
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent("requestPermissions").putExtra("responseCode", -1));
        AppHost.idle();
        JSONObject denied = answer(shadowOf(page).getLastEvaluatedJavascript());
        assertEquals("s3", denied.getString("promiseId"));
        assertFalse(denied.has("result"));
        assertEquals("permission denied", denied.getString("error"));
    }

    @Test
    public void aMessageThatIsNotJsonOrHasNoMethodDoesNothing() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        String before = shadowOf(page).getLastEvaluatedJavascript();
        int broadcasts = shadowOf(app).getBroadcastIntents().size();
        int saved = AppHost.preferences().getAll().size();
        // Text that is not JSON, a message without method, and an empty method must each leave no
        // script, broadcast, saved value or started activity.
        AppHost.call(page, "not json");
        call("promiseId", "x1", "key", "k", "value", "v", "persistence", true);
        call("method", "", "promiseId", "x2");
        assertEquals(before, shadowOf(page).getLastEvaluatedJavascript());
        assertEquals(broadcasts, shadowOf(app).getBroadcastIntents().size());
        assertEquals(saved, AppHost.preferences().getAll().size());
        assertNull(shadowOf(screen).getNextStartedActivity());
    }
}
