/*
 * Drives the SDK's sign-in screen the way its web page would. PnSdk.signIn starts PnMainActivity
 * over the game, AppHost.follow builds that screen, and bridge calls are sent to its WebView
 * (login, save, logout). Each call is judged by what the screen then starts, toasts, stores in
 * SpUtil, broadcasts or answers back to the page. Provider screens are started for a result and
 * answered through answer(), and the page's promise reply is read back from the last script the
 * WebView evaluated.
 */
package com.pn.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import static com.altalix.legend.AppHost.idle;

import android.app.Activity;
import android.content.Intent;
import android.webkit.WebView;

import com.altalix.legend.AppHost;
import com.altalix.legend.PageLoads;
import com.altalix.legend.dojo.PnSdkHelper;
import com.altalix.legend.engine.ScriptHost;
import com.appsflyer.AppsFlyerLib;
import com.facebook.AccessToken;
import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInClient;
import com.mobile.auth.gatewayauth.PhoneNumberAuthHelper;
import com.pn.sdk.activitys.PnMainActivity;
import com.pn.sdk.analytics.GoogleHelper;
import com.pn.sdk.application.PnApplication;
import com.pn.sdk.fragment.LoginFragment;
import com.pn.sdk.fragment.PnRequestLoginFragment;
import com.pn.sdk.fragment.SmsFragment;
import com.pn.sdk.util.SpUtil;
import com.taptap.sdk.TapLoginHelper;
import com.tencent.tauth.Tencent;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import java.util.List;
import java.util.Map;

/** Sign-in and sign-out through the SDK: PnSdk.signIn, the sign-in page's bridge calls, PnSdk.signOut. */
@RunWith(RobolectricTestRunner.class)
public class SignInTest {

    /**
     * game is set in setUp. screen and page stay null until openSignIn runs, so login, answer,
     * answered and nextScreen all need openSignIn to have run first.
     */
    private Activity game;
    private PnMainActivity screen;
    private WebView page;

    @Before
    public void setUp() {
        game = AppHost.start();
        PnSdkHelper.instance.init(game);
        // Draining the main looper lets the work that init posts finish before any test signs in.
        idle();
    }

    private void openSignIn() {
        PnSdk.signIn(game);
        // follow turns the intent the game just started into a live PnMainActivity, and its
        // WebView is where every bridge call goes.
        screen = (PnMainActivity) AppHost.follow(game);
        page = AppHost.webView(screen);
    }

    /** The page's login call; returns the script native code last ran in the page. */
    private String login(String provider, String extra) {
        // The provider name doubles as the promiseId, so answered() shows which login a reply
        // belongs to. Both values are pasted into the JSON unescaped, so they must not contain
        // quotes.
        return AppHost.call(page, "{\"method\":\"login\",\"promiseId\":\"" + provider + "\",\"provider\":\""
                + provider + "\",\"extra\":\"" + extra + "\"}");
    }

    /** The provider's screen, started by the sign-in screen for a result, answers it. */
    private void answer(int resultCode, Intent data) {
        // Takes the next activity the screen started for a result, so a login that started a
        // provider screen must come before it.
        shadowOf(screen).receiveResult(shadowOf(screen).getNextStartedActivityForResult().intent, resultCode, data);
        // The screen's result handling and its reply to the page run on the main looper.
        idle();
    }

    /** The promise the page was last answered: {promiseId, result, error}. */
    private JSONObject answered() throws Exception {
        return AppHost.answer(shadowOf(page).getLastEvaluatedJavascript());
    }

    /** The next SDK screen the sign-in screen started (the provider screens it started are passed over). */
    private Intent nextScreen() {
        Intent next;
        do {
            // Intents without a component are implicit ones, such as provider screens. The loop
            // skips them and returns the first explicit SDK screen, or null once the queue is
            // empty.
            next = shadowOf(screen).getNextStartedActivity();
        } while (next != null && next.getComponent() == null);
        return next;
    }

    @Test
    public void signInOpensTheSignInPageOnceASecond() throws Exception {
        // Waits until the clock is in the first half of a second, so the three sign-in calls below
        // fall in the same second. For example, at 730 ms past it sleeps to just past the next
        // whole second.
        while (System.currentTimeMillis() % 1000 > 500) {
            Thread.sleep(10);
        }
        PnSdk.signIn(game);
        // Only the first call opens the screen. This one and the one inside openSignIn are
        // dropped, follow takes the single started intent, and the next line confirms nothing else
        // was queued.
        PnSdk.signIn(game);
        openSignIn();
        assertNull(shadowOf(game).getNextStartedActivity());
        assertEquals(1, screen.getSupportFragmentManager().getFragments().size());
        assertTrue(screen.getSupportFragmentManager().getFragments().get(0) instanceof LoginFragment);
        assertEquals("file:///android_asset/pnsdk/ui/pages/main.html", shadowOf(page).getLastLoadedUrl());

        // Sleeps to the start of the next second. For example, at 300 ms past it sleeps 700 ms,
        // after which a sign-in call is accepted again.
        Thread.sleep(1000 - System.currentTimeMillis() % 1000);
        PnSdk.signIn(game);
        assertEquals(PnMainActivity.class.getName(), shadowOf(game).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void activityResultProvidersAnswerWithTheAccount() throws Exception {
        GoogleHelper.signOut(game); // signed out before the first sign-in: the ID token is still asked for
        openSignIn();
        login("google", "idtoken");
        // The server client id from the configuration is handed to the Google sign-in screen,
        // because the "idtoken" extra asks for an ID token.
        assertEquals("YOUR_GOOGLE_SERVICE_CLIENT_ID", shadowOf(screen).peekNextStartedActivityForResult().intent
                .getStringExtra(GoogleSignInClient.EXTRA_SERVER_CLIENT_ID));
        // The reply's result carries both the openid and the idtoken, and loginType records the
        // provider.
        answer(Activity.RESULT_OK, GoogleSignIn.resultIntentForTest("g-7", "id-7"));
        JSONObject result = answered().getJSONObject("result");
        assertEquals("g-7", result.getString("openid"));
        assertEquals("id-7", result.getString("idtoken"));
        assertEquals("google", SpUtil.get("loginType", ""));

        // Facebook's answer reaching the game's activity is handed on by PnSdk.onActivityResult.
        com.facebook.login.LoginManager.setTestAccount("fb-7");
        login("facebook", "");
        // Facebook's answer is passed in through PnSdk.onActivityResult with the request code the
        // screen used, and with no data.
        PnSdk.onActivityResult(shadowOf(screen).getNextStartedActivityForResult().requestCode, Activity.RESULT_OK, null);
        idle();
        assertEquals("{\"openid\":\"fb-7\"}", answered().getJSONObject("result").toString());
        assertEquals("facebook", SpUtil.get("loginType", ""));

        Tencent.setTestAccount("qq-7", "token-7");
        login("qq", "");
        answer(Activity.RESULT_OK, new Intent());
        // QQ finishes the sign-in screen and starts a requestLogin screen, which hands the QQ
        // account to the provider page.
        assertTrue(screen.isFinishing());
        Intent next = nextScreen();
        assertEquals("requestLogin", next.getStringExtra("type"));
        // The started screen is built directly here, since the sign-in screen is finishing.
        PnMainActivity providerScreen = Robolectric.buildActivity(PnMainActivity.class, next).setup().get();
        assertTrue(providerScreen.getSupportFragmentManager().getFragments().get(0) instanceof PnRequestLoginFragment);
        WebView providerPage = AppHost.webView(providerScreen);
        assertEquals("file:///android_asset/pnsdk/ui/pages/android_provider.html", shadowOf(providerPage).getLastLoadedUrl());
        // finishLoading returns the script run when the provider page has loaded, and that script
        // passes the provider, openid and extra.
        assertEquals("javascript:PnSDKEntry({\"provider\":\"qq\",\"openid\":\"qq-7\",\"extra\":\"\"})",
                AppHost.finishLoading(providerPage));
    }

    @Test
    public void platformProvidersHandTheOpenidToTheProviderPage() throws Exception {
        openSignIn();
        TapLoginHelper.setTestAccount("tap-7", "kid-7");
        // TapTap starts a requestLogin screen carrying its openid and the "bind" extra, and the
        // sign-in screen stays open.
        login("taptap", "bind");
        Intent bind = nextScreen();
        assertEquals("requestLogin", bind.getStringExtra("type"));
        assertEquals("taptap", bind.getStringExtra("provider"));
        assertEquals("tap-7", bind.getStringExtra("openid"));
        assertEquals("bind", bind.getStringExtra("extra"));
        assertFalse(screen.isFinishing());

        PhoneNumberAuthHelper.setTestToken("at-7");
        login("atauth", "");
        Intent atauth = nextScreen();
        assertNotNull("the one-tap answer reaches the page", atauth);
        assertEquals("atauth", atauth.getStringExtra("provider"));
        // Only checks that the token appears in the openid, not the openid's exact form.
        assertTrue(atauth.getStringExtra("openid").contains("at-7"));
        assertEquals("", atauth.getStringExtra("extra"));
        // Unlike TapTap, the one-tap login finishes the sign-in screen and stores its loginType.
        assertTrue(screen.isFinishing());
        assertEquals("atauth", SpUtil.get("loginType", ""));
    }

    @Test
    public void aProviderThatDoesNotSignInAnswersNoResultAndShowsItsMessage() throws Exception {
        openSignIn();
        login("google", "idtoken");
        // A cancelled answer replies to the "google" promise without a result, and shows a toast.
        answer(Activity.RESULT_CANCELED, null);
        JSONObject google = answered();
        assertEquals("google", google.getString("promiseId"));
        assertFalse(google.has("result"));
        assertEquals("4: Play Game Service unavailable", ShadowToast.getTextOfLatestToast());

        login("qq", "");
        answer(Activity.RESULT_CANCELED, null);
        assertEquals("qq", answered().getString("promiseId"));
        assertFalse(answered().has("result"));
        assertEquals("cancel", ShadowToast.getTextOfLatestToast());

        login("atauth", "");
        // With no test token set, the one-tap login fails without starting a screen. idle lets
        // that failure reach the page and the toast.
        idle();
        assertEquals("atauth", answered().getString("promiseId"));
        assertFalse(answered().has("result"));
        assertTrue(ShadowToast.getTextOfLatestToast().contains("no carrier"));

        // The toast count is taken first, so the test can show that a cancelled Facebook login
        // adds no toast.
        int toasts = ShadowToast.shownToastCount();
        login("facebook", "");
        answer(Activity.RESULT_CANCELED, null);
        assertEquals("facebook", answered().getString("promiseId"));
        assertFalse(answered().has("result"));
        assertEquals(toasts, ShadowToast.shownToastCount());
        assertFalse(screen.isFinishing());
        // After these failed logins no SDK screen was started and loginType was never stored.
        assertNull(nextScreen());
        assertEquals("", SpUtil.get("loginType", ""));
    }

    @Test
    public void wechatSmsAndAnEmptyProvider() {
        openSignIn();
        // An empty provider runs no script in the page, shows no toast and starts nothing.
        assertNull(login("", ""));
        assertEquals(0, ShadowToast.shownToastCount());
        assertNull(shadowOf(screen).getNextStartedActivity());

        assertNull(login("wechat", ""));
        assertEquals("微信未安装!", ShadowToast.getTextOfLatestToast());

        login("sms", "");
        // peek leaves the intent queued, so follow can still build the SMS screen from it.
        assertEquals("requestSmsLogin", shadowOf(screen).peekNextStartedActivity().getStringExtra("type"));
        PnMainActivity sms = (PnMainActivity) AppHost.follow(screen);
        assertTrue(sms.getSupportFragmentManager().getFragments().get(0) instanceof SmsFragment);
        assertEquals("file:///android_asset/pnsdk/ui/pages/sms.html", shadowOf(AppHost.webView(sms)).getLastLoadedUrl());
    }

    @Test
    public void thePassportThePageSavesSignsThePlayerIn() {
        openSignIn();
        assertNull(PnSdk.getAccountInfo());
        // AppHost.jwt builds a passport from these claims, and signIn saves it through the page.
        String jwt = AppHost.jwt("{\"uid\":\"u-7\",\"age\":18,\"idmd5\":\"md5-7\",\"guest\":false,\"identifier\":\"id-7\"}");
        AppHost.signIn(page, jwt);

        Map<String, Object> info = PnSdk.getAccountInfo();
        assertEquals(jwt, info.get("jwt"));
        assertEquals("u-7", info.get("uid"));
        assertEquals(18, info.get("age"));
        assertEquals("md5-7", info.get("idmd5"));
        // guest false is stored as 0, aa-status defaults to "", and privateSigned is not kept in
        // SpUtil.
        assertEquals(0, info.get("guest"));
        assertEquals("", info.get("aa-status"));
        assertEquals("", SpUtil.get("privateSigned", ""));
        // Signing in records a registration event first and sends the game key 5000 with the uid.
        assertTrue(AppsFlyerLib.events.toString(), AppsFlyerLib.events.get(0).startsWith("af_complete_registration"));
        assertEquals("{\"key\":5000,\"uid\":\"u-7\",\"platform\":2022}", ScriptHost.received.get(0));
    }

    @Test
    @Config(shadows = PageLoads.class)
    public void signOutDropsThePassportAndTheProvidersSession() {
        openSignIn();
        com.facebook.login.LoginManager.setTestAccount("fb-7");
        login("facebook", "");
        answer(Activity.RESULT_OK, null);
        AppHost.signIn(page, AppHost.jwt("{\"uid\":\"u-7\"}"));
        // A persistent flag is saved here so the test can show logout clearing it.
        AppHost.call(page, "{\"method\":\"save\",\"key\":\"privateEXITFlag\",\"value\":true,\"persistence\":true}");
        assertNotNull(PnSdk.getAccountInfo());
        // Both lists are cleared so the checks below count only what logout itself produced.
        ScriptHost.received.clear();
        PageLoads.urls.clear();

        AppHost.call(page, "{\"method\":\"logout\"}");
        assertEquals("", SpUtil.get("jwt", ""));
        assertEquals(false, SpUtil.get("privateEXITFlag", false));
        assertNull(PnApplication.configMap.get("privateSigned"));
        assertEquals("", SpUtil.get("loginType", ""));
        assertNull(AccessToken.getCurrentAccessToken());
        List<Intent> broadcasts = shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents();
        Intent notice = broadcasts.get(broadcasts.size() - 1);
        assertEquals("PnSDKPassportNotification", notice.getAction());
        // The passport notice carries no extras, and the game hears nothing from it.
        assertNull(notice.getExtras());
        assertTrue(ScriptHost.received.isEmpty());
        // indexOf gives -1 for a page that never loaded, so a missing logout.html would still pass
        // this comparison. The next line checks separately that it was loaded.
        assertTrue(PageLoads.urls.toString(), PageLoads.urls.indexOf("file:///android_asset/pnsdk/ui/pages/logout.html")
                < PageLoads.urls.indexOf("file:///android_asset/pnsdk/ui/pages/init.html"));
        assertTrue(PageLoads.urls.contains("file:///android_asset/pnsdk/ui/pages/logout.html"));
        assertEquals("javascript:PnSDKEntry('BYE')", AppHost.toastScript());
    }
}
