package com.altalix.legend.dojo;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.altalix.legend.AppHost;
import com.altalix.legend.PageLoads;
import com.altalix.legend.engine.ScriptHost;
import com.altalix.legend.log.DebugLog;
import com.google.firebase.messaging.FirebaseMessaging;
import com.pn.sdk.PnSdk;
import com.pn.sdk.activitys.PnMainActivity;
import com.pn.sdk.analytics.TencentHelper;
import com.pn.sdk.api.PnSdkApi;
import com.pn.sdk.application.PnApplication;
import com.pn.sdk.util.SpUtil;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/** The game's side, from the start (MainActivity and its receiver) and the game's calls into PnSdkHelper. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "fr", shadows = PageLoads.class)
public class GameSideTest {

    private Activity game;

    @Before
    public void setUp() {
        game = AppHost.start();
        DebugLog.enabled = true;
    }

    /**
     * Up to 100 rounds of 50 ms, about 5 s. It returns without failing if the page never loads,
     * leaving the assertions to report it.
     */
    private static void idleUntilLoaded(String page) throws InterruptedException {
        for (int i = 0; i < 100 && !PageLoads.urls.contains(page); i++) {
            Thread.sleep(50); // the device ids come back on a worker thread
            AppHost.idle();
        }
    }

    private static final String INIT_PAGE = "file:///android_asset/pnsdk/ui/pages/init.html";

    /** 1: config.json's channel wins, gets "_" + the system language; the init page, the push token, WeChat and QQ. */
    @Test
    public void sdkSetUpStoresParamsLoadsInitPageAndSetsUpProviders() throws Exception {
        PnSdkHelper.instance.init(game);
        idleUntilLoaded(INIT_PAGE);

        // These come from config.json; the channel gets "_fr" from the fr qualifier in @Config.
        assertEquals("YOUR_APP_ID", SpUtil.get("appid", ""));
        assertEquals("YOUR_APP_KEY", SpUtil.get("appkey", ""));
        assertEquals("YOUR_CHANNEL_fr", SpUtil.get("channel", ""));
        // langid is "tw" although the qualifier is fr.
        assertEquals("tw", SpUtil.get("langid", ""));
        assertTrue(PageLoads.urls.toString(), PageLoads.urls.contains(INIT_PAGE));
        // The stored token must be the one FirebaseMessaging hands out.
        assertEquals(FirebaseMessaging.getInstance().getToken().getResult(), SpUtil.get("firebaseToken", ""));
        assertTrue(wechatRegistered());
        assertNotNull(TencentHelper.tencent);
    }

    /** 1, rules: an appid in config wins over the argument; an empty channel in config leaves the argument's; no WeChat, no QQ id: neither is set up. */
    @Test
    public void sdkSetUpFollowsConfig() throws Exception {
        // Replaces config.json for this test. providers lists only google, so WeChat is not set up
        // even with a wx_appid; the empty qq_appid leaves QQ out.
        PnApplication.configJson = new JSONObject("{\"appid\":\"cfg-7\",\"channel\":\"\",\"providers\":\"google\",\"wx_appid\":\"wx1\",\"qq_appid\":\"\"}");
        PnSdkHelper.instance.init(game);
        idleUntilLoaded(INIT_PAGE);

        assertEquals("cfg-7", SpUtil.get("appid", ""));
        // The empty channel in config falls back to the other channel, which still gets "_fr".
        assertEquals("com_altalix_legend_fr", SpUtil.get("channel", ""));
        assertFalse(wechatRegistered());
        assertNull(TencentHelper.tencent);
    }

    private static boolean wechatRegistered() {
        // WeChat counts as set up only if its register broadcast was sent.
        return !AppHost.broadcasts("com.tencent.mm.plugin.openapi.Intent.ACTION_HANDLE_APP_REGISTER").isEmpty();
    }

    /** 2: the signed-in notice tells the game the uid, then the store's prices. */
    @Test
    public void signedInNoticeSendsUidThenPrices() {
        PnSdkHelper.instance.init(game);
        AppHost.signIn("u42");
        game.sendBroadcast(new Intent("PnSDKPassportNotification"));
        AppHost.idle();

        // Exactly two messages, uid first, then the one with key 5004; the order is part of the
        // rule.
        assertEquals(2, ScriptHost.received.size());
        assertEquals("{\"key\":5000,\"uid\":\"u42\",\"platform\":2022}", ScriptHost.received.get(0));
        assertTrue(ScriptHost.received.get(1), ScriptHost.received.get(1).startsWith("{\"key\":5004,"));
    }

    /** 2, rules: a passport without the signed mark, or the mark without a passport, sends the game nothing. */
    @Test
    public void noticeWithNobodySignedInSendsNothing() {
        PnSdkHelper.instance.init(game);
        AppHost.signIn("u42");
        // First notice: passport kept, signed mark removed.
        PnApplication.configMap.remove("privateSigned");
        game.sendBroadcast(new Intent("PnSDKPassportNotification"));
        AppHost.idle();
        // Second notice: mark back, passport gone.
        SpUtil.remove("jwt");
        PnApplication.configMap.put("privateSigned", "true");
        game.sendBroadcast(new Intent("PnSDKPassportNotification"));
        AppHost.idle();

        // Neither half alone is enough: both notices send nothing.
        assertEquals(List.of(), ScriptHost.received);
    }

    /** 3: a payment notice with a transactionid is a success, without one (absent or empty, as the SDK's failure sends it) a failure. */
    @Test
    public void paymentNoticeIsSuccessOnlyWithTransactionId() {
        // No init() here: payment notices are handled without it.
        game.sendBroadcast(new Intent("PnSDKPaymentNotification").putExtra("productid", "com.altalix.legend.130")
                .putExtra("transactionid", "GPA.1"));
        game.sendBroadcast(new Intent("PnSDKPaymentNotification").putExtra("productid", "com.altalix.legend.650"));
        // An empty transactionid counts as missing.
        game.sendBroadcast(new Intent("PnSDKPaymentNotification").putExtra("productid", "").putExtra("transactionid", ""));
        AppHost.idle();

        List<String> log = AppHost.gameLog();
        assertTrue(log.toString(), log.contains("游戏广播接收，充值成功 com.altalix.legend.130"));
        // Two failures: the absent and the empty transactionid.
        assertEquals(log.toString(), 2, Collections.frequency(log, "游戏广播接收，充值失败，transactionid is empty!"));
        // Payment notices send the game nothing, success or failure.
        assertEquals(List.of(), ScriptHost.received);
    }

    /** 3: a request-payment notice starts the payment screen for its product on server "1". */
    @Test
    public void requestPaymentNoticeStartsPayment() {
        PnSdkHelper.instance.init(game);
        AppHost.signIn("u42");
        AppHost.deliver(game, new Intent("PnSDKRequestPaymentNotification").putExtra("productid", "com.altalix.legend.650"));

        Intent started = shadowOf(game).getNextStartedActivity();
        assertEquals(PnMainActivity.class.getName(), started.getComponent().getClassName());
        assertEquals("payment", started.getStringExtra("type"));
        assertEquals("com.altalix.legend.650", started.getStringExtra("product"));
        // The notice names no server; "1" is used.
        assertEquals("1", started.getStringExtra("srvid"));
    }

    /** 4: action 1 opens the user centre with the server, role name, version and role id/level from data. */
    @Test
    public void handleActionOneOpensUserCenter() throws Exception {
        PnSdkHelper.instance.init(game);
        // roleid and rolelevel are numbers in data; rolelevel is passed on as extra's level.
        PnSdkHelper.instance.handleAction("{\"roleid\":7,\"rolelevel\":30,\"serverId\":\"s1\",\"rolename\":\"Ann\",\"version\":\"1.2\"}", 1);

        Intent started = shadowOf(game).getNextStartedActivity();
        assertEquals(PnMainActivity.class.getName(), started.getComponent().getClassName());
        assertEquals("userCenter", started.getStringExtra("type"));
        assertEquals("s1", started.getStringExtra("srvid"));
        assertEquals("Ann", started.getStringExtra("nickname"));
        assertEquals("1.2", started.getStringExtra("version"));
        JSONObject extra = new JSONObject(started.getStringExtra("extra"));
        assertEquals(7, extra.getInt("roleid"));
        assertEquals(30, extra.getInt("level"));
    }

    /** 4, rules: action 2 with empty data gets the defaults; 3 pays for its productId; another action does nothing. */
    @Test
    public void handleActionDefaultsPaymentAndOtherActions() throws Exception {
        PnSdkHelper.instance.init(game);
        AppHost.signIn("u42");
        // Empty data: the strings default to "", roleid to 0 and level to 1.
        PnSdkHelper.instance.handleAction("{}", 2);
        Intent review = shadowOf(game).getNextStartedActivity();
        // Action 3 takes its server from serverId.
        PnSdkHelper.instance.handleAction("{\"productId\":\"com.altalix.legend.01\",\"serverId\":\"s2\"}", 3);
        Intent pay = shadowOf(game).getNextStartedActivity();
        // Action 4 starts nothing, which the last assertion checks.
        PnSdkHelper.instance.handleAction("{\"productId\":\"com.altalix.legend.01\"}", 4);

        assertEquals("appreview", review.getStringExtra("type"));
        assertEquals("", review.getStringExtra("srvid"));
        assertEquals("", review.getStringExtra("nickname"));
        assertEquals("", review.getStringExtra("version"));
        JSONObject extra = new JSONObject(review.getStringExtra("extra"));
        assertEquals(0, extra.getInt("roleid"));
        assertEquals(1, extra.getInt("level"));
        assertEquals("payment", pay.getStringExtra("type"));
        assertEquals("com.altalix.legend.01", pay.getStringExtra("product"));
        assertEquals("s2", pay.getStringExtra("srvid"));
        assertNull(shadowOf(game).getNextStartedActivity());
    }

    /** 5: logout signs out (the game is sent nothing) and opens the sign-in screen. */
    @Test
    public void logoutSignsOutThenOpensSignIn() {
        PnSdkHelper.instance.init(game);
        AppHost.signIn("u42");
        PnSdkHelper.instance.logout();
        Activity front = AppHost.follow(game);

        // Both the stored passport and the account info are cleared.
        assertEquals("", SpUtil.get("jwt", ""));
        assertNull(PnSdk.getAccountInfo());
        assertEquals(List.of(), ScriptHost.received);
        assertTrue(front instanceof PnMainActivity);
        // The plain sign-in screen has no type extra.
        assertNull(front.getIntent().getStringExtra("type"));
    }

    /** 6: an activity result on the game's activity reaches the SDK (a Facebook sign-in started over it). */
    @Test
    public void activityResultReachesSdk() {
        final List<String> answers = new ArrayList<>();
        com.facebook.login.LoginManager.setTestAccount("fb-7");
        // Signed in over the game's activity, so Facebook's result comes back to that activity.
        PnSdkApi.getInstance().signIn(game, "facebook", "", (ok, openId, token, msg) -> answers.add(ok + " " + openId));
        Intent login = shadowOf(game).getNextStartedActivityForResult().intent;
        // The answer arrives only if the game's activity hands the result to the SDK.
        shadowOf(game).receiveResult(login, Activity.RESULT_OK, new Intent());

        assertEquals(List.of("true fb-7"), answers);
    }
}
