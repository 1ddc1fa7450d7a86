/*
 * Exposes the SDK's entry points to the host game as a lazily created singleton, bundling
 * initialization, login, logout, payment, missed-purchase recovery and runtime permission
 * handling. Most user-facing flows do not act directly: they put a "type" extra and parameters
 * into an Intent for PnMainActivity, or load a local HTML page into a headless PnWebView bridged
 * to native code as "PnSDKNative". Persistent state lives in SpUtil keys such as "appid",
 * "channel", "loginType", "firebaseToken" and "deniedPermissions". Permission requests are a round
 * trip: requestPermission registers a receiver, the activity prompts, onPermissionResult prunes
 * the waiting list and broadcasts "requestPermissions" once it is empty.
 */
package com.pn.sdk.api;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.os.Build;
import android.text.TextUtils;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.android.billingclient.api.Purchase;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.messaging.FirebaseMessaging;
import com.mobile.auth.gatewayauth.TokenResultListener;
import com.pn.sdk.activitys.PnMainActivity;
import com.pn.sdk.ali.AliLoginHelper;
import com.pn.sdk.analytics.DataHelper;
import com.pn.sdk.analytics.FacebookHelper;
import com.pn.sdk.analytics.GoogleHelper;
import com.pn.sdk.analytics.LoginListener;
import com.pn.sdk.analytics.TapTapHelper;
import com.pn.sdk.analytics.TencentHelper;
import com.pn.sdk.application.PnApplication;
import com.pn.sdk.billing.BillingListener;
import com.pn.sdk.billing.BillingManager;
import com.pn.sdk.permissions.PermissionListener;
import com.pn.sdk.permissions.baselibrary.setting.page.SettingsJumper;
import com.pn.sdk.permissions.baselibrary.rationale.ActivityHost;
import com.pn.sdk.util.AppIdHelper;
import com.pn.sdk.util.ConfigUtil;
import com.pn.sdk.util.JsToastHelper;
import com.pn.sdk.util.PnLog;
import com.pn.sdk.util.PnUtils;
import com.pn.sdk.util.SpUtil;
import com.pn.sdk.util.StringCallback;
import com.pn.sdk.util.TempDataUtil;
import com.pn.sdk.wechat.WechatHelper;
import com.pn.sdk.wrappWebview.JsBridge;
import com.pn.sdk.wrappWebview.MainThreadRunner;
import com.pn.sdk.wrappWebview.PnWebView;
import com.safedk.android.utils.Logger;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

public class PnSdkApi {

    public static String buildTime = "2022-08-12 10:00:00";
    /**
     * Created on first getInstance call; every caller shares this one object, so the permission
     * fields below belong to whichever request ran last.
     */
    private static PnSdkApi instance;
    private static long lastMultilingualRequest = 0;
    /**
     * Static so the purchase callback inside queryUnconsumedPurchases can null it when recovery
     * finishes; the next call then builds a fresh manager.
     */
    private static BillingManager billingManager;
    /**
     * Only the most recent listener is kept; a second requestPermission before the first finishes
     * replaces it, and the receiver reports to the new one.
     */
    private PermissionListener permissionListener;

    /**
     * Permissions still pending in the current request; pruned as grants are detected, and an
     * empty list means the request is complete.
     */
    private List<String> waitingPermissions = new ArrayList<>();

    /**
     * Registered by requestPermission and fed by the broadcast sent from onPermissionResult once
     * every waiting permission is granted.
     */
    private BroadcastReceiver permissionReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent data) {
            PnLog.debug("PnSDK Api", "接收权限广播");
            if (data != null) {

                // `responseCode` is the name of the extra in the delivery Intent
                int resultCode = data.getIntExtra("responseCode", -1);
                // A missing extra reads as -1, so any broadcast without responseCode 0 reports
                // denial.
                if (resultCode == 0) {
                    // 授权完毕
                    if (null != permissionListener) {
                        permissionListener.onGranted();
                    }
                } else {
                    // 未授权
                    if (null != permissionListener) {
                        permissionListener.onDenied();
                    }
                }
            }
            // Unregisters after every delivery, whether or not the intent carried data, so each
            // requestPermission call gets exactly one answer and must register the receiver again.
            context.unregisterReceiver(this);
        }
    };

    /**
     * Double-checked locking: the outer null test skips the lock after creation, and the inner
     * test stops two threads that both saw null from building two instances.
     */
    public static PnSdkApi getInstance() {
        if (instance == null) {
            synchronized (PnSdkApi.class) {
                if (instance == null) {
                    instance = new PnSdkApi();
                }
            }
        }
        return instance;
    }

    /**
     * Stores the effective values after init has applied config overrides and the language suffix,
     * not the raw arguments.
     */
    private void saveInitParams(String appId, String secret, String channel, String lang) {
        SpUtil.put("appid", appId);
        SpUtil.put("appkey", secret);
        SpUtil.put("channel", channel);
        SpUtil.put("langid", lang);
    }


    /**
     * 初始化
     *
     * @param activity activity
     * @param appId    appId
     * @param secret   secret
     * @param channel  渠道
     * @param lang     当前语言
     */
    public void init(Activity activity, String appId, String secret, String channel, String lang) {
        // Keeps the whole setup order: config overrides, channel suffixing, third-party init,
        // persisting the parameters, then asynchronous device-id lookup, Firebase token, WeChat,
        // TapTap and optional QQ setup.
        PnLog.verbose("PnSDK Api", String.format(Locale.CHINA, "init(activity,%s, %s, %s, %s)", appId, secret, channel, lang));

        String config_appid = ConfigUtil.getConfig("appid");
        String config_channel = ConfigUtil.getConfig("channel");
        // A non-empty value from ConfigUtil always wins over the argument the game passed, for
        // both appid and channel.
        if (!TextUtils.isEmpty(config_appid)) {
            appId = config_appid;
            PnLog.debug("PnSDK Api", "优先使用配置的Appid：" + config_appid);
        }
        if (!TextUtils.isEmpty(config_channel)) {
            channel = config_channel;
            PnLog.debug("PnSDK Api", "优先使用配置的Channel: " + config_channel);
        }
        // Appends the system language to the channel; for example, channel "gp" with a language
        // value "en" becomes "gp_en", and that suffixed value is what third parties and SpUtil
        // receive. An empty channel is only logged and passed on unchanged.
        if (!TextUtils.isEmpty(channel)) {
            channel = channel + "_" + PnUtils.getSystemLanguage();
            PnLog.debug("PnSDK Api", "custom channel: " + channel);
        } else {
            PnLog.error("PnSDK Api", "channel is empty! ");
        }

        // 初始化第三方渠道
        DataHelper.initThirdParty(channel);

        // 保存入参
        saveInitParams(appId, secret, channel, lang);

        PnLog.info("PnSDK Api", "设备信息1：" + PnUtils.getDeviceInfo());

        // The init page loads only after the device-id callback fires, and on the main thread
        // because WebView must be built and used there.
        PnUtils.fetchDeviceIds(activity, new StringCallback() {
            @Override
            public void onResult(String data) {
                PnLog.info("PnSDK Api", "DeviceId：" + data);
                MainThreadRunner.runOnMainThread(new Runnable() {
                    @Override
                    public void run() {
                        PnLog.debug("PnSDK Api", "open init.html");
                        PnWebView pnWebView = new PnWebView(PnApplication.application);
                        pnWebView.addJavascriptInterface(new JsBridge(pnWebView, null), "PnSDKNative");
                        pnWebView.loadUrl("file:///android_asset/pnsdk/ui/pages/init.html");
                    }
                });
            }
        });

        registerFirebaseToken();

        initWechat();

        TapTapHelper.init(activity);

        // QQ setup runs only when AppIdHelper.checkAppId passes, the same gate used by signIn and
        // signOut for "qq".
        if (AppIdHelper.checkAppId()) {
            TencentHelper.init(activity);
        }
    }

    /**
     * 获取多语言文本包
     */
    public void fetchMultilingualText() {
        // Throttles in whole seconds: with the last request at 100 s, a call at 100.9 s truncates
        // to 100 and is skipped, while one at 101.0 s proceeds. The field starts at 0, so the
        // first call always goes through.
        long currentTime = System.currentTimeMillis() / 1000;
        if (currentTime - lastMultilingualRequest < 1) {
            PnLog.info("PnSDK Api", "getMultilingualText() time < 1s");
            return;
        }
        lastMultilingualRequest = currentTime;
        requestMultilingualText();
    }

    /**
     * Public and unthrottled; fetchMultilingualText is the rate-limited way in, and both load
     * i18n.html in a new headless WebView on the main thread.
     */
    public void requestMultilingualText() {
        PnLog.info("PnSDK Api", "requestMutilingualText()");
        MainThreadRunner.runOnMainThread(new Runnable() {
            @Override
            public void run() {
                PnLog.debug("PnSDK Api", "open i18n.html");
                PnWebView pnWebView = new PnWebView(PnApplication.application);
                pnWebView.addJavascriptInterface(new JsBridge(pnWebView, null), "PnSDKNative");
                pnWebView.loadUrl("file:///android_asset/pnsdk/ui/pages/i18n.html");
            }
        });
    }


    /**
     * 支付
     *
     * @param activity     activity
     * @param product      商品ID
     * @param srvId        角色id
     * @param nonce        订单号
     * @param extrasParams 反传参数
     */
    public void payment(Activity activity, final String product, final String srvId, final String nonce, final String extrasParams) {
        // Payment is refused up front when isSigned is false: the web layer gets an
        // ERROR_NOT_LOGIN entry and a recharge-failed broadcast, and no activity starts.
        PnLog.verbose("PnSDK Api", String.format(Locale.CHINA, "payment(activity,%s, %s, %s, %s)", product, srvId, nonce, extrasParams));
        // 先检测是否登录
        boolean isSigned = isSigned();
        if (!isSigned) {// 未登录
            PnLog.debug("PnSDK Api", "充值需要登录账号");
            JsToastHelper.callJsEntry("ERROR_NOT_LOGIN");
            JsBridge.sendRechargeFailedBroadcast();
            return;
        }

        PnLog.debug("PnSDK Api", "**--payment()--** : " + "productId:" + product + " srvid: " + srvId + " nonce: " + nonce);
        // PnMainActivity picks the flow from the "type" extra; here it is "payment" with the
        // product, role id, order nonce and pass-through extras.
        Intent intent = new Intent(activity, PnMainActivity.class);
        intent.putExtra("type", "payment");
        intent.putExtra("product", product);
        intent.putExtra("srvid", srvId);
        intent.putExtra("nonce", nonce);
        intent.putExtra("extra", extrasParams);

        PnSdkApi.startActivitySafely(activity, intent);

    }

    /**
     * 通过网页进入游戏
     *  @param activity    activity
     * @param type        跳转目标
     * @param srvid       角色id
     * @param nickname    角色名
     * @param ver         版本号
     * @param extrasParam 反传参数
     */
    public void navigate(Activity activity, final String type, final String srvid, final String nickname, final String ver, final String extrasParam) {
        // Unlike payment, navigate has no login check, and "type" carries the caller's target
        // directly.
        PnLog.verbose("PnSDK Api", String.format(Locale.CHINA, "navigate(activity,%s, %s, %s, %s, %s)", type, srvid, nickname, ver, extrasParam));
        Intent intent = new Intent(activity, PnMainActivity.class);
        intent.putExtra("type", type);
        intent.putExtra("srvid", srvid);
        intent.putExtra("nickname", nickname);
        intent.putExtra("version", ver);
        // A null pass-through value becomes an empty string so the activity always finds a String
        // under "extra".
        if (extrasParam == null) {
            intent.putExtra("extra", "");
        } else {
            intent.putExtra("extra", extrasParam);

        }

        PnSdkApi.startActivitySafely(activity, intent);
    }

    /**
     * 第三方登录
     *
     * @param activity activity
     * @param service  第三方渠道名称
     * @param ui       UI选项
     * @param extra    反传参数
     */
    public void requestLogin(Activity activity, final String service, final String ui, final String extra) {
        // The ui argument is forwarded under the "openid" extra and service under "provider".
        PnLog.verbose("PnSDK Api", String.format(Locale.CHINA, "requestLogin(activity,%s, %s, %s)", service, ui, extra));
        PnLog.verbose("PnSDK Api", "provider: " + service + " openid: " + ui);

        Intent intent = new Intent(activity, PnMainActivity.class);
        intent.putExtra("type", "requestLogin");
        intent.putExtra("provider", service);
        intent.putExtra("openid", ui);
        intent.putExtra("extra", extra);
        PnSdkApi.startActivitySafely(activity, intent);

    }


    public void requestSmsLogin(Activity activity, final String extras) {

        PnLog.verbose("PnSDK Api", String.format(Locale.CHINA, "requesSmstLogin(activity,%s)", extras));
        PnLog.verbose("PnSDK Api", "extra: " + extras);

        // Outside the "bind" case the activity is flagged single-top, so an instance already on
        // top of the task is reused rather than stacked; a bind request always starts a new one.
        Intent intent = new Intent(activity, PnMainActivity.class);
        if (!TextUtils.equals(extras, "bind")) {
            PnLog.debug("PnSDK Api", "not bind");
            intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        }
        intent.putExtra("type", "requestSmsLogin");
        intent.putExtra("extra", extras);
        PnSdkApi.startActivitySafely(activity, intent);

    }

    /**
     * 登录
     *
     * @param activity activity
     * @param type     登录类型
     * @param extra    附加参数
     * @param listener LoginListener
     */
    public void signIn(final Activity activity, final String type, String extra, final LoginListener listener) {
        // Each provider check is independent, but the names differ, so at most one branch runs. An
        // empty or unknown type, and "twitter", start nothing and never call the listener.
        PnLog.verbose("PnSDK Api", String.format(Locale.CHINA, "signIn(activity,%s, %s)", type, extra));
        PnLog.info("PnSDK Api", "excute login: " + type);

        if (TextUtils.isEmpty(type)) {
            PnLog.info("PnSDK Api", "登录类型isEmpty");
            return;
        }
        //FB登录facebook
        if (TextUtils.equals(type, "facebook")) {
            FacebookHelper.getInstance().login(activity, listener);
        }

        //Google登录google
        if (TextUtils.equals(type, "google")) {
            GoogleHelper.login(activity, extra, listener);
        }

        //微信登录wechat
        if (TextUtils.equals(type, "wechat")) {
            WechatHelper.requestWxLogin("login", listener);
        }

        //ali一键登录atauth
        if (TextUtils.equals(type, "atauth")) {
            loginWithAliAuth(activity, listener);
        }

        //Twitter登录twitter
        if (TextUtils.equals(type, "twitter")) {
        }
        //TapTap登录
        if (TextUtils.equals(type, "taptap")) {
            TapTapHelper.login(activity, listener);
        }
        //QQ登录
        if (TextUtils.equals(type, "qq")) {
            // Without a valid QQ app id the request is only logged and the listener is not called.
            if (AppIdHelper.checkAppId()) {
                TencentHelper.login(activity, listener);
            } else {
                PnLog.error("PnSDK Api", "缺少qq_appid配置");
            }
        }
        //短信登录sms
        if (TextUtils.equals(type, "sms")) {
            // SMS login does not use the listener; it opens the SMS page, passing extra through so
            // "bind" controls the single-top flag.
            requestSmsLogin(activity, extra);
        }
    }

    /**
     * 登出
     *
     * @param activity activity
     */
    public void signOut(Activity activity) {
        /** 删除缓存数据 */
        PnLog.debug("PnSDK Api", "signOut");
        // 移除jwt
        SpUtil.remove("jwt");

        SpUtil.remove("privateEXITFlag");
        TempDataUtil.removeTempData("privateSigned");

        // The TapDB user is cleared only when a "tapdb" config value exists.
        if (!TextUtils.isEmpty(ConfigUtil.getConfig("tapdb"))) {
            com.tds.tapdb.sdk.TapDB.clearUser();
        }

        String loginType = (String) SpUtil.get("loginType", "");

        // WeChat needs no provider-side logout here; for each recognised provider, and any other
        // non-empty value, the stored loginType is removed afterwards.
        if (!TextUtils.isEmpty(loginType)) {
            if (TextUtils.equals(loginType, "google")) {
                GoogleHelper.signOut(activity);
            } else if (TextUtils.equals(loginType, "facebook")) {
                FacebookHelper.getInstance().logout();
            } else if (TextUtils.equals(loginType, "wechat")) {
            } else if (TextUtils.equals(loginType, "taptap")) {
                TapTapHelper.logout();
            } else if (TextUtils.equals(loginType, "qq")) {
                if (AppIdHelper.checkAppId()) {
                    TencentHelper.logout(activity);
                }
            }
            SpUtil.remove("loginType");
        }

        // 通知游戏方登出
        Intent intent = new Intent("PnSDKPassportNotification");
        PnApplication.application.sendBroadcast(intent);

        // 先重新加载登出，再重新加载登录
        loadLogoutPages();

        JsToastHelper.callJsEntry("BYE");

    }

    /**
     * Both pages load in separate WebViews within one main-thread task, logout.html first and then
     * init.html, as the comment in signOut describes.
     */
    private void loadLogoutPages() {
        MainThreadRunner.runOnMainThread(new Runnable() {
            @Override
            public void run() {
                PnLog.verbose("PnSDK Api", "jsLogout()");
                // 重新加载登出 页面
                PnWebView logoutWebView = new PnWebView(PnApplication.application);
                logoutWebView.addJavascriptInterface(new JsBridge(logoutWebView, null), "PnSDKNative");
                logoutWebView.loadUrl("file:///android_asset/pnsdk/ui/pages/logout.html");

                // 重新加载登录 页面
                PnWebView initWebView = new PnWebView(PnApplication.application);
                initWebView.addJavascriptInterface(new JsBridge(initWebView, null), "PnSDKNative");
                initWebView.loadUrl("file:///android_asset/pnsdk/ui/pages/init.html");
            }
        });
    }

    /**
     * 是否已经登录
     *
     * @return 已登录true，未登录false
     */
    public static boolean isSigned() {
        if (PnApplication.configMap == null) {
            PnLog.debug("PnSDK Api", "PnApplication.tempCache is null, return false");
            return false;
        }
        String isSigned = PnApplication.configMap.get("privateSigned");
        if (isSigned == null || TextUtils.isEmpty(isSigned)) {
            PnLog.debug("PnSDK Api", "isSigned is empty , return false");
            return false;
        } else {
            if (TextUtils.equals(isSigned, "true")) {
                PnLog.debug("PnSDK Api", "isSigned is true , return true");
                return true;
            }
        }

        PnLog.debug("PnSDK Api", "isSigned() return false");
        return false;
    }


    /**
     * 获取 Firebase token
     */
    public void registerFirebaseToken() {
        // Asynchronous: the token is stored under "firebaseToken" only on success, and a failure
        // is just logged, leaving any earlier stored token in place.
        FirebaseMessaging.getInstance().getToken()
                .addOnCompleteListener(new OnCompleteListener<String>() {
                    @Override
                    public void onComplete(Task<String> task) {
                        if (!task.isSuccessful()) {
                            PnLog.warn("PnSDK Api", "getInstanceId failed: " + task.getException());
                            return;
                        }

                        String token = task.getResult();
                        PnLog.debug("PnSDK Api", "Firebase get new Instance ID token: " + token);
                        SpUtil.put("firebaseToken", token);
                    }
                });
    }


    /**
     * re- purchases 遗漏订单查询
     */

    public static void queryUnconsumedPurchases(Activity activity) {
        // 先检测是否登录
        boolean isSigned = PnSdkApi.isSigned();

        if (!isSigned) {// 未登录
            PnLog.debug("PnSDK Api", "onRePurchases , not signed , return!");
            return;
        }

        // 查询遗漏订单
        PnLog.verbose("PnSDK Api", "onRePurchases 查询补单");
        if (billingManager == null) {
            PnLog.verbose("PnSDK Api", "mBillingManager is null , rebuild billingManager");
            billingManager = new BillingManager(activity, new BillingListener() {
                @Override
                public void onResponseCode(int responseCode) {
                }

                @Override
                public void onStateChanged(boolean status) {

                }

                @Override
                public void onDisconnected() {

                }

                @Override
                public void onProductError(String str, int responseCode) {

                }
                @Override
                public void onPurchaseResult(Purchase purchases, boolean isPurchasing) {
                    // The manager may already have been cleared by an earlier result, in which
                    // case later results are dropped.
                    if (billingManager == null) {
                        PnLog.debug("PnSDK Api", "mBillingManager is null, return");
                        return;
                    }
                    PnLog.verbose("PnSDK Api", "isPurchasing: " + isPurchasing + "   mBillingManager: " + billingManager.toString());

                    if (purchases == null) {
                        PnLog.debug("PnSDK Api", "onResume()--没有查询到要消费的购买项");
                        return;
                    }

                    // Recovery acts only when PnApplication.returnedToForeground is set and no
                    // purchase is in progress, so an active purchase flow is not duplicated.
                    if (PnApplication.returnedToForeground) {
                        if (!isPurchasing) {
                            String originaljson = purchases.getOriginalJson();
                            String productid = "";
                            try {

                                PnLog.debug("PnSDK Api", "解析purchases.getOriginalJson()");
                                // productId comes from the purchase's original JSON; a parse
                                // failure leaves it empty, and the result is then ignored.
                                JSONObject jsonObject = new JSONObject(originaljson);
                                productid = jsonObject.getString("productId");

                            } catch (JSONException e) {
                                PnLog.error("PnSDK Api", "productid is empty!");
                                e.printStackTrace();
                            }

                            if (TextUtils.isEmpty(productid)) {
                                PnLog.error("PnSDK Api", "productid is empty, return!!!!!");
                                return;
                            }

                            PnLog.verbose("PnSDK Api", "onResume()--查询到存在的订单: " + productid + " isAcknowledged: " + purchases.isAcknowledged());

                            // Only acknowledged purchases are reported. The broadcast carries
                            // exchange=true, and the manager and foreground flag are reset so the
                            // next foreground return starts a new query.
                            if (purchases.isAcknowledged() && !TextUtils.isEmpty(productid)) {
                                PnLog.debug("PnSDK Api", "确认购买项：" + productid);

                                Intent intent = new Intent("PnSDKRequestPaymentNotification");
                                intent.putExtra("productid", productid);
                                intent.putExtra("exchange", true);
                                PnApplication.application.sendBroadcast(intent);

                                PnLog.debug("PnSDK Api", "补单查询结束，销毁billingManager");
                                billingManager = null; // 销毁billingManager
                                PnApplication.returnedToForeground = false;
                            }
                        }
                    } else {
                        PnLog.debug("PnSDK Api", "PnApplication.activityState not equals STATE_RESUMED, return");
                    }

                }
            });
        }

        // 查询未完成的订单
        billingManager.queryUnacknowledgedPurchase();
    }

    /**
     * Holds the helper from the most recent one-tap login.
     */
    AliLoginHelper aliAuthHelper;

    /**
     * 一键登陆
     *
     * @param context
     */
    private void loginWithAliAuth(final Context context, LoginListener listener) {

        // Returns early without calling the listener when no "atauth_key" is configured.
        String sdk_info = ConfigUtil.getConfig("atauth_key");

        PnLog.debug("PnSDK Api", "atauth_key configured: " + !TextUtils.isEmpty(sdk_info));
        if (TextUtils.isEmpty(sdk_info)) {
            PnLog.error("PnSDK Api", "atauth_key is empty , return!");
            return;
        }

        // Maps the token callbacks onto LoginListener: success passes the token as the second
        // argument, failure passes the message as the fourth, with empty strings elsewhere.
        aliAuthHelper = AliLoginHelper.getInstance(context, new TokenResultListener() {
            @Override
            public void onTokenSuccess(String s) {
                PnLog.debug("PnSDK Api", "指读取 onTokenSuccess : TokenResult: " + s);
                listener.onResult(true, s, "", "");
            }

            @Override
            public void onTokenFailed(String s) {
                PnLog.debug("PnSDK Api", "指读取 onTokenFailed : TokenResult: " + s);
                listener.onResult(false, "", "", s);
            }
        }, getAliAuthSdkInfo());

        PnLog.debug("PnSDK Api", "切换一键登录页面 --start--");

        // Starts the login page in the context's current orientation; the two empty strings are
        // passed as given.
        aliAuthHelper.getLoginToken(PnUtils.getOrientation(context), "", "");
    }


    /**
     * Same "atauth_key" lookup as loginWithAliAuth, returning an empty string instead of null when
     * it is absent.
     */
    public static String getAliAuthSdkInfo() {
        String sdkInfo = ConfigUtil.getConfig("atauth_key");
        if (TextUtils.isEmpty(sdkInfo)) {
            PnLog.error("PnSDK Api", "getAliAuthSdkinfo()>> " +
                    "not config ali sdkinfo , please check! " +
                    "return empty!");
            return "";
        }
        PnLog.debug("PnSDK Api", "一键登录：atauth sdkInfo configured");
        return sdkInfo;
    }


    /**
     * 初始化微信
     */
    private void initWechat() {
        PnLog.verbose("PnSDK Api", "**--initWechat()--**");
        // Registration needs both a WeChat app id and "wechat" among the configured providers;
        // otherwise it is skipped.
        if (!TextUtils.isEmpty(WechatHelper.getAppId()) && PnUtils.containsProvider("wechat")) {// 有appid且有wechat登录
            PnLog.debug("PnSDK Api", "initWechat()>> " + "regToWx");
            WechatHelper.registerApp(PnApplication.application);
        } else {
            PnLog.debug("PnSDK Api", "initWechat()>> " + "wechatAppId is empty or not config " + "wechat provider , donot need regToWx()!");
        }
    }

    /**
     * Before Android 6.0 permissions are granted at install time, so the listener is told granted
     * at once. Otherwise the waiting list is rebuilt from the arguments and pruned; if nothing
     * remains the listener is told granted, else the receiver is registered and PnMainActivity
     * asks for only the permissions still missing.
     */
    public void requestPermission(final Activity activity, PermissionListener permissionListener, String extra, boolean isNecessary, String... permissions) {
        PnLog.verbose("PnSDK Api", String.format(Locale.CHINA, "requestPermission(activity, %s , permissions)", extra));

        // 检测系统版本，版本号小于6.0，默认有权限
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            PnLog.debug("PnSDK Api", "Aandroid Version < 6.0 , return");
            permissionListener.onGranted();
            return;
        }

        //这里如果已经授予,这个方法会返回true,重新设置一下,避免由于之前已经授予,但是这次没有授予
        boolean hasGranted = setWaitingPermissions(permissions.clone());
        if (hasGranted) {
            PnLog.debug("PnSDK Api", "权限已授予");
            permissionListener.onGranted();
            return;
        }

        this.permissionListener = permissionListener;
        IntentFilter filter = new IntentFilter("requestPermissions");
        // The receiver must be registered before the activity starts, since onPermissionResult may
        // broadcast as soon as the last grant arrives.
        PnApplication.application.registerReceiver(permissionReceiver, filter);
        //因为有些权限被拒绝过,需要重新设置一下
        String[] waitingPermissionsArray = new String[waitingPermissions.size()];
        this.waitingPermissions.toArray(waitingPermissionsArray);
        startPermissionActivity(activity, isNecessary, extra, waitingPermissionsArray);
    }

    /**
     * Single-top, so a PnMainActivity already on top receives this request rather than a new
     * instance; the "type" value is spelled exactly as the activity expects.
     */
    public void startPermissionActivity(Activity activity, boolean isNecessary, String extra, String[] permissionsName) {
        Intent intent = new Intent(activity, PnMainActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        intent.putExtra("type", "permisssion");
        intent.putExtra("permissionsName", permissionsName);
        intent.putExtra("isNecessary", isNecessary);
        intent.putExtra("extra", extra);
        PnSdkApi.startActivitySafely(activity, intent);
    }

    /**
     * Calling allPermissionsGranted also removes any newly granted entries, so the returned array
     * lists only what is still missing, or null when nothing is.
     */
    public String[] getWaitingPermissions() {
        if (allPermissionsGranted()) {
            return null;
        }
        String[] waitingPermissionsArray = new String[waitingPermissions.size()];
        this.waitingPermissions.toArray(waitingPermissionsArray);
        return waitingPermissionsArray;
    }

    /**
     * Receives a PackageManager permission state, PERMISSION_GRANTED (0) or PERMISSION_DENIED
     * (-1), or the system result forwarded by onPermissionResult.
     */
    public interface PermissionCallback {
        void onResult(int resultCode);
    }

    /**
     * Static and overwritten by each checkPermission call, so only the latest caller gets results.
     */
    static PermissionCallback permissionCallback;

    /**
     * 检查权限
     */
    public void checkPermission(Activity activity, String doAction, String permissionName, PermissionCallback callback) {
        PnLog.verbose("PnSDK Api", String.format(Locale.CHINA, "permission(activity , %s , %s)", doAction, permissionName));
        permissionCallback = callback;

        switch (doAction) {
            case "PERMIT":
                PnLog.debug("PnSDK Api", "请求权限");
                // 50001 is the request code the activity sees in its permission result for this
                // single permission.
                ActivityCompat.requestPermissions(activity, new String[]{permissionName}, 50001);
                break;
            case "SETTING":
                // Android Settings 设置界面
                PnLog.debug("PnSDK Api", "跳转设置页面");
                SettingsJumper settingsJumper = new SettingsJumper(new ActivityHost(activity));
                settingsJumper.start(5);
                break;
            case "QUERY":
                PnLog.debug("PnSDK Api", "查询权限状态");
                // Below Android 6.0 "QUERY" never calls the callback.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    int r = ContextCompat.checkSelfPermission(activity, permissionName);
                    callback.onResult(r);
                }
                break;
            default:
                break;
        }

    }

    /**
     * 设置需要等待授权的权限列表
     */
    private boolean setWaitingPermissions(String[] permissions) {
        PnLog.verbose("PnSDK Api", "isPermissionsGranted()");
        List<String> list = Arrays.asList(permissions);
        //这里需要重新new一下,不能直接赋值,可能会出现上次等待的权限还没有清除掉的情况
        waitingPermissions = new ArrayList<>(list);
        return allPermissionsGranted();
    }

    /**
     * 检测所有等待权限是否授予
     *
     * @return 所有权限已授予?
     */
    public boolean allPermissionsGranted() {
        if (waitingPermissions == null) {
            PnLog.debug("PnSDK Api", "waitingGrantlist is null , return false");
            return false;
        }
        int waitingGrantlistLength = waitingPermissions.size();
        PnLog.debug("PnSDK Api", "before, waitingGrantlist size: " + waitingGrantlistLength);
        if (waitingGrantlistLength > 0) {
            for (int i = 0; i < waitingPermissions.size(); i++) {
                if (ContextCompat.checkSelfPermission(PnApplication.application, waitingPermissions.get(i)) == PackageManager.PERMISSION_GRANTED) {
                    PnLog.debug("PnSDK Api", "waitingGrantlist.remove(" + waitingPermissions.get(i) + ")");
                    removeDeniedPermission(waitingPermissions.get(i));
                    waitingPermissions.remove(waitingPermissions.get(i));
                    // Stepping i back makes the loop re-check the slot the removal shifted into;
                    // for list [A, B] with A granted, A is removed, i goes to -1 and then 0, and B
                    // is checked next.
                    i -= 1;
                }
            }
        }
        PnLog.debug("PnSDK Api", "after, waitingGrantlist size: " + waitingPermissions.size());
        return waitingPermissions.size() == 0;
    }


    /**
     * 接收系统授权后结果
     *
     * @param permission 权限名
     * @param result     授权结果
     */
    public void onPermissionResult(String permission, int result) {
        PnLog.verbose("PnSDK Api", "onActivityResult(" + permission + "," + result + ")");
        if (permissionCallback != null) {
            permissionCallback.onResult(result);
        }
        if (waitingPermissions.contains(permission)) {
            if (result == PackageManager.PERMISSION_GRANTED) {//已授予的情况
                waitingPermissions.remove(permission);
                removeDeniedPermission(permission);
                // The full re-check also picks up permissions granted in the same system dialog,
                // so the broadcast fires once, when the last one is cleared.
                if (this.allPermissionsGranted()) {
                    //设置权限都以授予就发送广播
                    Intent intent = new Intent("requestPermissions");
                    intent.putExtra("responseCode", 0);
                    PnApplication.application.sendBroadcast(intent);
                }
            }
        }

    }

    /**
     * 保存被禁止的权限
     *
     * @param permissionName 权限名
     */
    public void saveDeniedPermission(String permissionName) {
        String savedDeniedPermissions = (String) SpUtil.get("deniedPermissions", "");
        PnLog.debug("PnSDK Api", "saveDeniedPermission: " + savedDeniedPermissions);
        if (savedDeniedPermissions.contains(permissionName)) {
            PnLog.debug("PnSDK Api", "已经包含 " + permissionName);
            return;
        }
        StringBuffer sb = new StringBuffer(savedDeniedPermissions);
        sb.append(permissionName);
        sb.append(",");
        PnLog.debug("PnSDK Api", "savePermissions: " + sb.toString());
        SpUtil.put("deniedPermissions", sb.toString());
    }

    /**
     * 权限是否被禁止了
     *
     * @param permissionName 权限名
     */
    public boolean isPermissionDenied(String permissionName) {
        String savedDeniedPermissions = (String) SpUtil.get("deniedPermissions", "");
        String[] saved = savedDeniedPermissions.split(",");
        // String.split never returns null, so the loop always runs over at least one element;
        // empty pieces come from separators left by removals and are skipped.
        if (saved != null) {
            for (int i = 0; i < saved.length; i++) {
                String permission = saved[i];
                if (!TextUtils.isEmpty(permission)) {
                    //处理已经授权的权限
                    int checkPermissions2 = ContextCompat.checkSelfPermission(PnApplication.application, permission);
                    if (checkPermissions2 == PackageManager.PERMISSION_GRANTED) {
                        PnLog.debug("PnSDK Api", "在未授权列表中，包含已授权的权限，移除。");
                        removeDeniedPermission(permission);
                        if (TextUtils.equals(permissionName, permission)) {
                            return false;
                        }
                    }
                }
            }
        }

        if (savedDeniedPermissions.contains(permissionName)) {
            PnLog.debug("PnSDK Api", "savedDeniedPermissions.contains(" + permissionName + ")");
            return true;
        }
        PnLog.debug("PnSDK Api", "!savedDeniedPermissions.contains(" + permissionName + ")");
        return false;
    }

    /**
     * 移除保存的被禁止的权限
     *
     * @param permissionName 权限名
     **/
    public void removeDeniedPermission(String permissionName) {
        PnLog.debug("PnSDK Api", "removeDeniedPermission(" + permissionName + ")");
        String removed = (String) SpUtil.get("deniedPermissions", "");
        PnLog.debug("PnSDK Api", "移除前的值：" + removed);

        if (removed.contains(permissionName)) {
            PnLog.debug("PnSDK Api", "removeDeniedPermission: " + permissionName);
            removed = removed.replace(permissionName, "");
        }

        PnLog.debug("PnSDK Api", "移除后的值：" + removed);
        SpUtil.put("deniedPermissions", removed);
    }

    /**
     * Logs a fixed line, then starts the activity only when the intent is non-null; a null
     * activity would throw.
     */
    public static void startActivitySafely(Activity activity, Intent intent) {
        Logger.d("SafeDK-Special|SafeDK: Call> Landroid/app/Activity;->startActivity(Landroid/content/Intent;)V");
        if (intent == null) {
            return;
        }
        activity.startActivity(intent);
    }

}
