/*
 * Robolectric tests of the SDK's permission flow. PnSdk.requestPermissions answers at once when
 * every permission is held. Otherwise it starts a PnMainActivity of type "permisssion" whose page
 * asks for each missing permission through the bridge's permission method, and a replacement
 * BroadcastReceiver-free PermissionRequester is checked on its own. screen() opens the activity
 * the game started and finishes its page load. permit() sends a PERMIT action and answers the
 * system dialog, and resolved() builds the promise reply the page should get. The answers list
 * records what the listener hears, and denied() reads the stored denied list.
 */
package com.pn.sdk.permissions;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.provider.Settings;
import android.webkit.WebView;

import com.altalix.legend.AppHost;
import com.altalix.legend.dojo.MainActivity;
import com.altalix.legend.dojo.PnSdkHelper;
import com.pn.sdk.PnSdk;
import com.pn.sdk.activitys.PnMainActivity;
import com.pn.sdk.application.PnApplication;
import com.pn.sdk.util.SpUtil;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** PnSdk.requestPermissions, the permission page, the bridge's `permission` and the denied list. */
@RunWith(RobolectricTestRunner.class)
public class PermissionTest {

    private static final String CAMERA = Manifest.permission.CAMERA;
    private static final String NOTIFY = Manifest.permission.POST_NOTIFICATIONS;
    private static final String PHONE = Manifest.permission.READ_PHONE_STATE;
    private static final String READ = Manifest.permission.READ_EXTERNAL_STORAGE;
    private static final String WRITE = Manifest.permission.WRITE_EXTERNAL_STORAGE;

    /**
     * Extra key of the system permission dialog intent that holds the requested names; permit
     * reuses it for the result intent.
     */
    private static final String NAMES = "android.content.pm.extra.REQUEST_PERMISSIONS_NAMES";

    /**
     * Records each listener callback in order, so tests check both whether and how often the
     * listener answered.
     */
    private final List<String> answers = new ArrayList<>();
    private final PermissionListener listener = new PermissionListener() {
        @Override
        public void onGranted() {
            answers.add("granted");
        }

        @Override
        public void onDenied() {
            answers.add("denied");
        }
    };
    private Application app;
    private MainActivity game;

    @Before
    public void setUp() {
        game = AppHost.start();
        app = RuntimeEnvironment.getApplication();
        // the translated table as the i18n page stores it
        SpUtil.put("translateContent", "{\"tw\":{\"PERMISSION_CAMERA\":\"相機\",\"PERMISSION_NOTIFICATIONS\":\"通知\",\"PERMISSION_STORAGE\":\"儲存空間\"}}");
    }

    @Test
    public void heldAnswersAtOnceMissingOnesGoThroughThePage() {
        // A held permission answers granted at once, and no screen is started.
        shadowOf(app).grantPermissions(PHONE);
        PnSdk.requestPermissions(game, listener, false, PHONE);
        assertEquals(Arrays.asList("granted"), answers);
        assertNull(shadowOf(game).getNextStartedActivity());

        answers.clear();
        // PHONE is already held, so only CAMERA and NOTIFY are passed on; peek leaves the intent
        // in place for screen() to take.
        PnSdk.requestPermissions(game, listener, false, PHONE, CAMERA, NOTIFY);
        Intent intent = shadowOf(game).peekNextStartedActivity();
        assertEquals(PnMainActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals("permisssion", intent.getStringExtra("type"));
        assertEquals("sdk", intent.getStringExtra("extra"));
        assertArrayEquals(new String[]{CAMERA, NOTIFY}, intent.getStringArrayExtra("permissionsName"));

        ActivityController<PnMainActivity> screen = screen();
        WebView page = AppHost.webView(screen.get());
        assertEquals("file:///android_asset/pnsdk/ui/pages/permission.html", shadowOf(page).getLastLoadedUrl());
        // Names, translated texts and keys are joined with commas in request order; the texts come
        // from the tw table stored in setUp, and isNecessary matches the false passed above.
        assertEquals("javascript:PnSDKEntry({\"permissionsName\":\"" + CAMERA + "," + NOTIFY + "\",\"permissionsText\":\"相機,通知\","
                + "\"permissionsKey\":\"PERMISSION_CAMERA,PERMISSION_NOTIFICATIONS\",\"isNecessary\":false})", shadowOf(page).getLastEvaluatedJavascript());

        // Granting CAMERA resolves 0, but the listener waits until NOTIFY, the last missing
        // permission, is granted too.
        assertEquals(resolved("0"), permit(screen, CAMERA, true, false));
        assertTrue(answers.isEmpty());
        assertEquals(resolved("0"), permit(screen, NOTIFY, true, false));
        assertEquals(Arrays.asList("granted"), answers);
        // the receiver answers once: a later result broadcast reaches nobody
        app.sendBroadcast(new Intent("requestPermissions").putExtra("responseCode", -1));
        AppHost.idle();
        assertEquals(Arrays.asList("granted"), answers);
    }

    @Test
    public void storageWriteDropsReadDenialThenBackAnswersDenied() {
        // Both READ and WRITE are missing, yet the page is asked only for WRITE, under the storage
        // key.
        PnSdk.requestPermissions(game, listener, false, READ, WRITE);
        ActivityController<PnMainActivity> screen = screen();
        assertEquals("javascript:PnSDKEntry({\"permissionsName\":\"" + WRITE + "\",\"permissionsText\":\"儲存空間\","
                + "\"permissionsKey\":\"PERMISSION_STORAGE\",\"isNecessary\":false})", shadowOf(AppHost.webView(screen.get())).getLastEvaluatedJavascript());

        // Denied while the system would still ask again resolves -1, and the listener stays
        // silent.
        assertEquals(resolved("-1"), permit(screen, WRITE, false, true));
        assertTrue(answers.isEmpty());
        // A dialog the system cancels answers with no results.
        AppHost.call(AppHost.webView(screen.get()), action("PERMIT", WRITE));
        shadowOf(screen.get()).receiveResult(shadowOf(screen.get()).getNextStartedActivity(), Activity.RESULT_CANCELED, null);
        assertTrue(answers.isEmpty());
        // Back on a page that is not necessary answers denied for what is still missing and
        // finishes the screen.
        screen.get().onBackPressed();
        AppHost.idle();
        assertEquals(Arrays.asList("denied"), answers);
        assertTrue(screen.get().isFinishing());
    }

    @Test
    public void deniedForGoodAnswers100NextTimeUntilGranted() {
        PnSdk.requestPermissions(game, listener, false, CAMERA);
        ActivityController<PnMainActivity> first = screen();
        assertEquals(resolved("-1"), permit(first, CAMERA, false, true));
        // Denied with no further asking resolves 100 and adds CAMERA to the stored denied list.
        assertEquals(resolved("100"), permit(first, CAMERA, false, false));
        assertTrue(denied().contains(CAMERA));
        first.get().onBackPressed();
        AppHost.idle();

        // next time the stored list answers 100 (the system asks no more)
        PnSdk.requestPermissions(game, listener, false, CAMERA);
        ActivityController<PnMainActivity> second = screen();
        WebView page = AppHost.webView(second.get());
        // The dialog is still requested here, and with no further asking the reply is 100 again.
        assertEquals(resolved("100"), permit(second, CAMERA, false, false));
        // QUERY answers -1 while the permission is not held and 0 once it is.
        assertEquals(resolved("-1"), AppHost.call(page, action("QUERY", CAMERA)));
        // SETTING opens this app's details screen in the system settings, named by a package: URI.
        AppHost.call(page, action("SETTING", CAMERA));
        Intent settings = shadowOf(second.get()).getNextStartedActivity();
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, settings.getAction());
        assertEquals("package:" + app.getPackageName(), settings.getDataString());

        shadowOf(app).grantPermissions(CAMERA); // allowed on the settings screen
        assertEquals(resolved("0"), AppHost.call(page, action("QUERY", CAMERA)));
        // With CAMERA now held, the request answers granted directly, after the denied from the
        // earlier back press, and CAMERA leaves the stored list.
        PnSdk.requestPermissions(game, listener, false, CAMERA);
        assertEquals(Arrays.asList("denied", "granted"), answers);
        assertFalse(denied().contains(CAMERA));
    }

    @Test
    public void settingsReturnWithOneMissingAnswersDenied() {
        PnSdk.requestPermissions(game, listener, true, CAMERA, NOTIFY);
        ActivityController<PnMainActivity> screen = screen();
        WebView page = AppHost.webView(screen.get());
        AppHost.main.pause().stop(); // the game goes behind the screen
        screen.get().onBackPressed(); // a necessary page keeps the back key
        assertFalse(screen.get().isFinishing());
        assertTrue(answers.isEmpty());

        // SETTING followed by stopping the screen acts out leaving for the settings screen; the
        // close sent while away does not finish the screen yet.
        AppHost.call(page, action("SETTING", CAMERA));
        screen.pause().stop(); // the settings screen in front
        AppHost.call(page, "{\"method\":\"close\"}");
        shadowOf(app).grantPermissions(CAMERA);
        // On return CAMERA is held but NOTIFY is not, so the listener hears denied. The screen is
        // finishing only after the main looper has run 500 ms later.
        screen.restart().resume();
        AppHost.idle();
        assertEquals(Arrays.asList("denied"), answers);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        assertTrue(screen.get().isFinishing());
    }

    @Test
    public void permitInTheBackgroundIsHeldBackUntilReturn() {
        PnSdk.requestPermissions(game, listener, false, CAMERA, NOTIFY);
        ActivityController<PnMainActivity> screen = screen();
        WebView page = AppHost.webView(screen.get());
        String entry = shadowOf(page).getLastEvaluatedJavascript();
        AppHost.main.pause().stop();
        screen.pause().stop();
        // With both activities stopped, PERMIT reaches no system dialog: the page's last script
        // stays the entry script, and no permission request is recorded.
        assertEquals(entry, AppHost.call(page, action("PERMIT", CAMERA)));
        assertNull(shadowOf(screen.get()).getLastRequestedPermission());

        shadowOf(app).grantPermissions(CAMERA);
        // On return, with CAMERA granted in the meantime, the screen starts a new permission
        // screen for NOTIFY alone, and the listener has not answered.
        screen.restart().resume();
        Intent again = shadowOf(screen.get()).getNextStartedActivity();
        assertEquals("permisssion", again.getStringExtra("type"));
        assertArrayEquals(new String[]{NOTIFY}, again.getStringArrayExtra("permissionsName"));
        assertTrue(answers.isEmpty());
    }

    @Test
    public void loginAsksForPhoneAndStorageWithoutFacebook() {
        // Without facebook_appid and with PHONE held, login's necessary permission page asks only
        // for WRITE; AppHost.follow(game) gives the screen the game started.
        PnApplication.configJson.remove("facebook_appid");
        shadowOf(app).grantPermissions(PHONE);
        PnSdkHelper.instance.init(game);
        PnSdkHelper.instance.login();
        Activity screen = AppHost.follow(game);
        assertEquals("permisssion", screen.getIntent().getStringExtra("type"));
        assertTrue(screen.getIntent().getBooleanExtra("isNecessary", false));
        assertArrayEquals(new String[]{WRITE}, screen.getIntent().getStringArrayExtra("permissionsName"));
    }

    @Test
    public void requesterAnswersTheResultOfItsRequestCodeOnly() {
        // This requester answers only results for request code 5, so the result for 6 is ignored.
        PermissionRequester requester = new PermissionRequester(game, 5, listener, CAMERA);
        requester.onRequestResult(6);
        assertTrue(answers.isEmpty());
        requester.onRequestResult(5); // back from the settings screen without the camera
        assertEquals(Arrays.asList("denied"), answers);
        // A denied result starts nothing further.
        assertNull(shadowOf(game).getNextStartedActivity());
        shadowOf(app).grantPermissions(CAMERA);
        // The same requester answers again on each matching result, and once CAMERA is held it
        // answers granted.
        requester.onRequestResult(5);
        assertEquals(Arrays.asList("denied", "granted"), answers);
    }

    /** The system opens the screen the game started, and the WebView loads its page. */
    private ActivityController<PnMainActivity> screen() {
        // setup() creates, starts and resumes the screen; the page start and finish are then
        // driven by hand, after which the tests expect the entry script as the last evaluated one.
        ActivityController<PnMainActivity> screen = Robolectric.buildActivity(PnMainActivity.class, shadowOf(game).getNextStartedActivity()).setup();
        WebView page = AppHost.webView(screen.get());
        shadowOf(page).getWebViewClient().onPageStarted(page, shadowOf(page).getLastLoadedUrl(), null);
        AppHost.finishLoading(page);
        return screen;
    }

    /** The page asks for a permission and the system's dialog answers; returns the script answered to the page. */
    private String permit(ActivityController<PnMainActivity> screen, String permission, boolean grant, boolean askAgain) {
        WebView page = AppHost.webView(screen.get());
        AppHost.call(page, action("PERMIT", permission));
        // Every page request uses request code 50001, and the dialog's names extra must hold only
        // this one permission.
        assertEquals(50001, shadowOf(screen.get()).getLastRequestedPermission().requestCode);
        Intent dialog = shadowOf(screen.get()).getNextStartedActivity();
        assertEquals("android.content.pm.action.REQUEST_PERMISSIONS", dialog.getAction());
        String[] names = dialog.getStringArrayExtra(NAMES);
        assertArrayEquals(new String[]{permission}, names);
        if (grant) {
            // Granting before the result is delivered makes the held state agree with the result
            // array.
            shadowOf(app).grantPermissions(permission);
        }
        // The rationale flag set here is what separates a -1 reply from a 100 reply.
        shadowOf(app.getPackageManager()).setShouldShowRequestPermissionRationale(permission, askAgain);
        // 0 and -1 are PackageManager's PERMISSION_GRANTED and PERMISSION_DENIED in the results
        // array.
        Intent result = new Intent().putExtra(NAMES, names).putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_RESULTS", new int[]{grant ? 0 : -1});
        shadowOf(screen.get()).receiveResult(dialog, Activity.RESULT_OK, result);
        AppHost.idle();
        // The last evaluated script is the page's reply to this PERMIT.
        return shadowOf(page).getLastEvaluatedJavascript();
    }

    /**
     * Every action uses promiseId 7, the same id resolved() puts in each expected reply.
     */
    private static String action(String action, String permission) {
        return "{\"method\":\"permission\",\"promiseId\":\"7\",\"action\":\"" + action + "\",\"permission\":\"" + permission + "\"}";
    }

    private static String resolved(String code) {
        // The result is always a quoted string, and the error is empty in every reply these tests
        // check.
        return "javascript:PnSDK.resolvePromise({\"promiseId\":\"7\",\"result\":\"" + code + "\",\"error\":\"\"})";
    }

    private static String denied() {
        // The stored denied list is read as one string, and the tests only check it with contains.
        return (String) SpUtil.get("deniedPermissions", "");
    }
}
