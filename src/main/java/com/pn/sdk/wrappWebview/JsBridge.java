/*
 * Receives JSON command strings from web pages through the @JavascriptInterface method Method and
 * switches on their "method" field. Each command runs a local action: login, payment, storage,
 * notifications, navigation, clipboard, permissions, wait pages or closing. Asynchronous requests
 * are answered by evaluating PnSDK.resolvePromise in the WebView with the caller's promiseId.
 * Replies and WebView or fragment changes are handed to MainThreadRunner, because a JavaScript
 * interface method is called off the UI thread. Google Play billing runs through a BillingManager
 * whose listener reports to the single shared pendingPromiseId; queryPendingTransactions,
 * queryProduct and pay overwrite it, so only the latest billing request is tracked. Product
 * lookups try one-time products first and retry as subscriptions.
 */
package com.pn.sdk.wrappWebview;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;

import com.alipay.sdk.app.EnvUtils;
import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.SkuDetails;
import com.android.billingclient.api.SkuDetailsResponseListener;
import com.google.gson.Gson;
import com.pn.sdk.PnSdk;
import com.pn.sdk.account.AuthRequest;
import com.pn.sdk.activitys.PnMainActivity;
import com.pn.sdk.analytics.DataHelper;
import com.pn.sdk.analytics.FacebookHelper;
import com.pn.sdk.analytics.LoginListener;
import com.pn.sdk.analytics.StoreReviewHelper;
import com.pn.sdk.analytics.TapTapHelper;
import com.pn.sdk.ali.AliPayHelper;
import com.pn.sdk.ali.PayCallback;
import com.pn.sdk.api.PnSdkApi;
import com.pn.sdk.application.PnApplication;
import com.pn.sdk.billing.BillingListener;
import com.pn.sdk.billing.BillingManager;
import com.pn.sdk.firebase.FirebaseHelper;
import com.pn.sdk.fragment.BaseWebFragment;
import com.pn.sdk.fragment.SingleFragmentManager;
import com.pn.sdk.fragment.WaitFragment;
import com.pn.sdk.fragment.WebviewFragment;
import com.pn.sdk.util.ClipboardUtil;
import com.pn.sdk.util.JsToastHelper;
import com.pn.sdk.util.ParamMap;
import com.pn.sdk.util.PnLog;
import com.pn.sdk.util.PnUtils;
import com.pn.sdk.util.SpUtil;
import com.pn.sdk.wechat.PayResultCallback;
import com.pn.sdk.wechat.WechatHelper;
import com.pn.sdk.workManagerPush.WorkScheduler;
import com.safedk.android.utils.Logger;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;

public class JsBridge {
    /**
     * Each action is a final field initialised with a string literal, which makes it a constant
     * expression, so Method can use these names directly as switch case labels; the text must
     * match the "method" field the page sends exactly, e.g. "tranlates" as spelled here.
     */
    private final String actionLogin = "login";//登陆
    private final String actionLogout = "logout";
    private final String actionInit = "init";//初始化
    private final String actionClose = "close";//关闭页面
    private final String actionExit = "exit";//退出
    private final String actionToast = "toast";//展示toast
    private final String actionOpen = "open";//打开URL链接
    private final String actionStoreReview = "storereview";//打开商店界面
    private final String actionHomepage = "homepage";//打开本地主页
    private final String actionParams = "params";//获取初始化参数
    private final String actionSave = "save";//保存数据
    private final String actionGet = "get";//读取数据
    private final String actionEvent = "event";//上报事件
    private final String actionFcm = "fcm";//请求FCM
    private final String actionNotify = "notify";//广播回调
    private final String actionWait = "wait";//打开等待框
    private final String actionGetPendingTransaction = "getPendingTransaction";//获取没有确认的交易
    private final String actionGetProduct = "getProduct";//获取商品信息
    private final String actionPay = "pay";//充值
    private final String actionFinishTransaction = "finishTransaction";//完成交易
    private final String actionAndroidToast = "androidToast";//本地弹窗
    private final String actionHideClose = "hideClose";//隐藏／显示关闭按钮
    private final String actionTranslates = "tranlates";//保存多语言
    private final String actionClipboard = "clipboard";//复制粘贴板
    private final String actionLog = "log";//打印日志
    private final String actionSetNotification = "setNotification"; // 设置本地推送
    private final String actionDeleteNotifications = "deleteNotifications";// 删除本地推送
    private final String actionScanQrCode = "scanQRCode";//扫描二维码
    private final String actionPermission = "permission";//请求权限

    /**
     * Created only by the constructor given isInapp true; while it is null, getProduct,
     * getPendingTransaction, the Google Play path of pay and finishTransaction log an error and
     * return without touching billing.
     */
    private BillingManager billingManager;
    /**
     * Used to show and remove wait and web fragments and to finish the host activity once no
     * fragment is left; every use below checks it for null first.
     */
    private SingleFragmentManager fragmentManager;
    private WebView webView;
    private BaseWebFragment baseFragment;
    /**
     * Promise id of the latest billing request; the billing listener reads it when a result
     * arrives, so a newer request replaces the id an earlier one was waiting on.
     */
    private String pendingPromiseId;
    private boolean isProcessing = false;
    // 释放WebView
    private Runnable destroyWebViewRunnable = new Runnable() {
        @Override
        public void run() {
            if (webView != null) {
                webView.setVisibility(View.GONE);
                webView.clearHistory();
                webView.clearCache(true);
                webView.loadUrl("about:blank");
                webView.freeMemory();
                webView.pauseTimers();
                webView.destroy();
            }
        }
    };
    /**
     * Host activity, set only by the constructor that takes an activity and fragment (and so by
     * the isInapp one through delegation); the constructor taking a bare WebView leaves it null.
     */
    private Activity activity;

    /**
     * Takes the WebView and fragment manager from the fragment, so replies are written into the
     * same WebView the fragment shows.
     */
    public JsBridge(Activity activity, BaseWebFragment fragment) {
        this.activity = activity;
        this.baseFragment = fragment;
        this.webView = fragment.getWebView();
        this.fragmentManager = fragment.getCallback();
    }

    /**
     * Sets only the WebView and fragment manager; activity, baseFragment and billingManager stay
     * null with this constructor.
     */
    public JsBridge(WebView webView, SingleFragmentManager fragmentManager) {
        this.webView = webView;
        this.fragmentManager = fragmentManager;
    }
    /**
     * Billing is set up after the delegated constructor has stored the activity, because
     * BillingManager is built from this.activity; the later fragmentManager assignment repeats
     * what the delegated constructor already did.
     */
    public JsBridge(Activity activity, BaseWebFragment webFragment, boolean isInapp){
        this(activity, webFragment);
        if (isInapp) {
            billingManager = new BillingManager(this.activity, createBillingListener());
        }
        this.fragmentManager = webFragment.getCallback();
    }

    /**
     * JS调用
     */
    @JavascriptInterface
    public void Method(String message) {
        PnLog.verbose("PnSDK JsApi","this toSting:"+this.toString());
        PnLog.debug("PnSDK JsApi", "Method: " + message);
        String promiseId = "";
        String methodName = "";
        JSONObject json = null;
        // The message must be a JSON object with a string "method"; promiseId is optional and
        // stays "" when absent. Example: {"method":"get","promiseId":"p7","key":"k"} gives
        // methodName get and promiseId p7.
        try {
            json = new JSONObject(message);
            methodName = json.getString("method");
            if (json.has("promiseId")) {
                promiseId = json.getString("promiseId");
            }
            PnLog.debug("PnSDK JsApi", "promiseId: " + promiseId + "    methodName: " + methodName);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // Malformed JSON leaves json null and a missing method leaves methodName empty; both end
        // the call silently, with no promise resolved for the page.
        if (json == null) {
            return;
        }
        if (methodName.isEmpty()) {
            return;
        }
        PnLog.debug("PnSDK JsApi", "object.isNull(defaultvalue): "+json.isNull("defaultvalue"));
        PnLog.debug("PnSDK JsApi", "API: " + methodName);
        // Scratch value reused by several cases below to hold the raw string field each one reads;
        // it starts empty for every call.
        String data = "";
        switch (methodName) {
            // Unknown method names land here and are ignored with no reply to the page; placing
            // default first does not change which case matches.
            default:
                break;
            // Only writes msg and logs to the log; either field may be absent and nothing is sent
            // back to the page.
            case actionLog: {
                PnLog.debug("PnSDK JsApi", "API_LOG");
                String msg = "";
                String logs = "";
                try {
                    if(json.has("msg")){
                        msg = json.getString("msg");
                        PnLog.debug("PnSDK JsApi", "js output log , msg: " + msg);
                    }
                    if(json.has("logs")){
                        logs = json.getString("logs");
                        PnLog.debug("PnSDK JsApi", "js output log , logs: " + logs);
                    }
                } catch (JSONException e) {
                    PnLog.error("PnSDK JsApi", "API_LOG has exception!");
                    e.printStackTrace();
                }
                PnLog.info("PnSDK JsApi", "meg: " + msg + "  logs: " + logs);
                break;
            }
            case actionHideClose:
                PnLog.debug("PnSDK JsApi", "API_HIDE_CLOSE");
                try {
                    // A missing or non-boolean hidden field throws and skips the change;
                    // baseFragment is null when the bridge was built from a bare WebView, so the
                    // change is then skipped too.
                    boolean hidden = json.getBoolean("hidden");
                    PnLog.debug("PnSDK JsApi", "API_HIDE_CLOSE: "+hidden);
                    if(baseFragment != null){
                        baseFragment.setCloseHidden(hidden);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                break;
            case actionClipboard:
                PnLog.debug("PnSDK JsApi", "API_CLIPBOARD");
                try{
                    String clipboardData = "";
                    if(json.has("data")){
                        PnLog.debug("PnSDK JsApi","has data");
                        clipboardData = json.getString("data");
                    }
                    PnLog.debug("PnSDK JsApi","clipboard data: "+ clipboardData);
                    // Empty or missing data means read: the clipboard text is fetched through a
                    // callback and sent back as the promise result. Non-empty data means write,
                    // and the reply is sent at once.
                    if(TextUtils.isEmpty(clipboardData)){
                        PnLog.debug("PnSDK JsApi","空值，取剪贴板");
                        String finalPromiseId = promiseId;
                        ClipboardUtil.getClipboardText(activity, new ClipboardUtil.ClipboardCallback() {
                            @Override
                            public void onResult(String clipboardData) {
                                PnLog.debug("PnSDK JsApi", "clipboardData: " + clipboardData);
                                // Reading the exact text pnsdk.log from the clipboard turns on
                                // debug logging for the process as a side effect, before the text
                                // is returned to the page.
                                if(!TextUtils.isEmpty(clipboardData) && TextUtils.equals(clipboardData,"pnsdk.log")){
                                    PnLog.debugEnabled = true;
                                }
                                resolvePromiseWithString(finalPromiseId,clipboardData,"");
                            }
                        });
                    }
                    else{
                        PnLog.debug("PnSDK JsApi","有值，写剪贴板");
                        ClipboardUtil.setClipboardText(activity, clipboardData);
                        // A null value leaves the result key out of the reply, so the page only
                        // learns that the write finished.
                        resolvePromiseWithString(promiseId,null,"");
                    }
                }
                catch (JSONException e) {
                    e.printStackTrace();
                }
                break;
            case actionTranslates:
                PnLog.debug("PnSDK JsApi","API_TRANLATES");
                try{
                    // A missing json field stores an empty string under translateContent,
                    // replacing any earlier translations.
                    if(json.has("json")){
                        data = json.getString("json");
                    }
                    PnLog.debug("PnSDK JsApi","traslate: "+data);
                    SpUtil.put("translateContent",data);
                    PnLog.debug("PnSDK JsApi","多语言更新完成，发送广播");
                    // The broadcast is sent after the store, so a receiver reading
                    // translateContent sees the new text; it is sent even when that text is empty.
                    Intent intent=new Intent("permissionMsgUpdate");
                    PnApplication.application.sendBroadcast(intent);
                }
                catch (JSONException e) {
                    e.printStackTrace();
                }
                break;
            case actionFcm:
                PnLog.debug("PnSDK JsApi","API_FCM");
                FirebaseHelper.requestFcm();
                break;
            case actionPermission:
                PnLog.debug("PnSDK JsApi", "API_PERMISSION");
                try{
                    // Both action and permission are required; a missing one throws before the
                    // foreground check and the promise is never resolved.
                    String status = json.getString("action");
                    String lang = json.getString("permission");
                    // A PERMIT request while the app is in the background is not forwarded: the
                    // action string goes to the fragment's setUrl and Method returns without a
                    // reply.
                    if (!PnApplication.inForeground && TextUtils.equals(status, "PERMIT") ) {
                        PnLog.debug("PnSDK JsApi", "stop permission,app not forground");
                        baseFragment.setUrl(status);
                        return;
                    }
                    String finalPromiseId = promiseId;
                    // The callback's integer code is sent back as its decimal string through
                    // resolvePromiseWithString, with an empty error.
                    PnSdkApi.getInstance().checkPermission(activity,status,lang,new PnSdkApi.PermissionCallback(){
                        @Override
                        public void onResult(int code) {
                            PnLog.debug("PnSDK JsApi", "Api.getInstance().permission() , responseCode: " + code);
                            resolvePromiseWithString(finalPromiseId, String.valueOf(code), "");
                        }
                    });
                }
                catch (JSONException e) {
                    e.printStackTrace();
                }
                break;
            case actionDeleteNotifications:
                PnLog.debug("PnSDK JsApi", "API_DELETE_NOTIFICAYIONS");
                try{
                    if(json.has("notification_ids")){
                        data = json.getString("notification_ids");
                    }
                }
                catch (JSONException e) {
                    e.printStackTrace();
                }
                // Missing or empty notification_ids passes null to deleteNotifications, which this
                // code logs as removing every local notification; otherwise the field is read as a
                // JSON array of id strings.
                if(TextUtils.isEmpty(data)){
                    PnLog.debug("PnSDK JsApi", "移除所有本地推送");
                    PnSdk.deleteNotifications(null);
                }
                else{
                    if(!TextUtils.isEmpty(data)){
                        List<String> notificatopnIds = new ArrayList<>();
                        Gson gson = new Gson();
                        // Gson turns a string like ["a","b"] into a String array whose entries are
                        // copied in order into the list handed to deleteNotifications.
                        String[] array = gson.fromJson(data, String[].class);
                        for (String notifactionId : array) {
                            PnLog.debug("PnSDK JsApi", "get delete notification id:" + notifactionId);
                            notificatopnIds.add(notifactionId);
                        }
                        PnLog.debug("PnSDK JsApi", "idList=" + notificatopnIds.toString());
                        PnSdk.deleteNotifications(notificatopnIds);
                    }
                }
                break;
            case actionSetNotification://设置本地推送
                PnLog.debug("PnSDK JsApi", "API_SET_NOTIFICAYION");
                String notification_id = "";
                String datetime = "";
                String title = "";
                String body = "";
                String extra;
                // Every field is optional and defaults to an empty string, so scheduling still
                // runs with blanks when the page omits some.
                try{
                    if(json.has("notification_id")){
                        notification_id = json.getString("notification_id");
                    }
                    if(json.has("datetime")){
                        datetime = json.getString("datetime");
                    }
                    if(json.has("title")){
                        title = json.getString("title");
                    }
                    if(json.has("body")){
                        body = json.getString("body");
                    }
                    if(json.has("extra")){
                        extra = json.getString("extra");
                    }
                }
                catch (JSONException e) {
                    e.printStackTrace();
                }
                PnLog.debug("PnSDK JsApi", "notification_id: "+notification_id+" datetime: "+datetime+" title: "+title+" body: "+body);
                // datetime goes to WorkScheduler unchanged as a string, with no parsing here; the
                // last argument is always null from this call.
                WorkScheduler.enqueueAt(notification_id,datetime,title,body,null);
                break;
            case actionStoreReview:
                PnLog.verbose("PnSDK JsApi", "API_STORE_REVIEW");
                StoreReviewHelper.requestReview(activity);
                break;
            case actionScanQrCode:
                PnLog.debug("PnSDK JsApi", "API_SCAN_QR_CODE");
                String scanPromiseId = promiseId;
                // The result arrives later through onScanQRCodeResult, so the promise id is copied
                // into a final local for the callback.
                PnSdk.scanQRCode(activity, new PnSdk.SdkCallback() {
                    @Override
                    public void onScanQRCodeResult(boolean success, String resultCode, String failMsg) {
                        if (success) {
                            // Success sends the scanned text with a null error, which drops the
                            // error key; failure sends a null result with the scanner's failure
                            // message as the error.
                            resolvePromiseWithString(scanPromiseId, resultCode, null);
                        } else {
                            resolvePromise(scanPromiseId, null, failMsg);
                        }
                    }
                }, null);
                break;
            case actionHomepage:
                PnLog.verbose("PnSDK JsApi", "API_HOMEPAGE");
                openHomepage();
                break;
            case actionParams:
                PnLog.verbose("PnSDK JsApi", "API_PARAMS");
                // Resolves immediately with the object from buildParams; values stored through
                // save without persistence are included there.
                JSONObject params = buildParams();
                resolvePromise(promiseId, params, "");
                break;
            case actionNotify:
                PnLog.verbose("PnSDK JsApi", "API_NOTIFY");
                String notice = "";
                try {
                    if(json.has("notice"))
                        notice = json.getString("notice");
                    // Three notice names are recognised; the first two are separate if statements,
                    // so a passport or payment-request notice also reaches the final else and its
                    // log line.
                    if (TextUtils.equals(notice, "PnSDKPassportNotification")) {
                        PnLog.debug("PnSDK JsApi", "sendBroadcast: PnSDKPassportNotification");
                        Intent intent = new Intent("PnSDKPassportNotification");
                        PnApplication.application.sendBroadcast(intent);
                    }
                    if (TextUtils.equals(notice, "PnSDKRequestPaymentNotification")) {
                        PnLog.debug("PnSDK JsApi", "sendBroadcast: PnSDKRequestPaymentNotification");
                        String productid = "";
                        if(json.has("data")){
                            // The product id is taken from data as a plain string and stays empty
                            // when data is absent; it travels as the productid extra.
                            productid = json.getString("data");
                            PnLog.debug("PnSDK JsApi", "productid: "+ productid);
                        }
                        Intent intent = new Intent("PnSDKRequestPaymentNotification");
                        intent.putExtra("productid", productid);
                        PnApplication.application.sendBroadcast(intent);
                    }
                    if (TextUtils.equals(notice, "PnSDKPaymentNotification")) {
                        PnLog.debug("PnSDK JsApi", "sendBroadcast: PnSDKPaymentNotification");
                        // lastSyncTime is reset to zero for every payment notice, success or
                        // failure, before the data is examined.
                        PnUtils.lastSyncTime = 0;
                        if(json.has("data")){
                            data = json.getString("data");
                        }
                        // Empty or missing data is treated as a failed payment: the failure
                        // broadcast goes out and Method returns at once.
                        if(TextUtils.isEmpty(data)){
                            PnLog.error("PnSDK JsApi", "充值失败，发送广播！");
                            sendRechargeFailedBroadcast();
                            return;
                        }
                        Intent intent = new Intent("PnSDKPaymentNotification");
                        PnLog.debug("PnSDK JsApi", "充值成功，发送广播！");
                        // data must itself be a JSON object string, and each of the four keys is
                        // copied only if present. Example: {"productid":"p1","orderid":"o9"}
                        // yields an intent with only productid and orderid extras. Invalid JSON
                        // throws and no broadcast is sent.
                        JSONObject jsonNotify = new JSONObject(data);
                        if (jsonNotify.has("productid")) {
                            intent.putExtra("productid", jsonNotify.getString("productid"));
                        }
                        if (jsonNotify.has("nonce")) {
                            intent.putExtra("nonce", jsonNotify.getString("nonce"));
                        }
                        if (jsonNotify.has("orderid")) {
                            intent.putExtra("orderid", jsonNotify.getString("orderid"));
                        }
                        if (jsonNotify.has("transactionid")) {
                            intent.putExtra("transactionid", jsonNotify.getString("transactionid"));
                        }
                        PnApplication.application.sendBroadcast(intent);
                    }
                    else {
                        PnLog.debug("PnSDK JsApi", "notify: " + notice + " data: ");
                    }
                } catch (JSONException e) {
                    PnLog.error("PnSDK JsApi", "API_NOTIFY Has Excetion!");
                    e.printStackTrace();
                }
                break;
            case actionOpen:
                PnLog.verbose("PnSDK JsApi", "API_OPEN");
                try {
                    // Both url and target are required; the target code picks how openUrl shows
                    // the page, and any other target does nothing.
                    String url = json.getString("url");
                    String target = json.getString("target");
                    openUrl(url, target);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                break;
            case actionClose:
                PnLog.verbose("PnSDK JsApi", "API_CLOSE");
                closePage();
                break;
            case actionExit:
                PnLog.verbose("PnSDK JsApi", "API_EXIT");
                PnUtils.exit(activity);
                break;
            case actionInit:
                PnLog.verbose("PnSDK JsApi", "API_INIT");
                // Initialisation uses the app's own stored app id, key, channel and language
                // rather than any values from the page message.
                String appid = PnUtils.getAppId();
                String appKey = PnUtils.getAppKey();
                String channel = PnUtils.getChannel();
                String language = PnUtils.getLanguage();
                PnSdk.startWithAppID(activity, appid, appKey, channel, language);
                break;
            case actionLogin:
                PnLog.verbose("PnSDK JsApi", "API_LOGIN");
                String provider = "";
                // provider and extra are read in separate try blocks, so a missing extra still
                // keeps provider and leaves data as an empty string.
                try {
                    provider = json.getString("provider");
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                try {
                    data = json.getString("extra");
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                PnLog.debug("PnSDK JsApi", "provider："+provider+" extra: " + data);
                PnUtils.addActivity(activity);
                // Copies captured by the asynchronous sign-in callback; reason is never null
                // because data starts as "" and getString does not return null.
                String loginType = provider;
                String reason = data;
                String finalPromiseId = promiseId;

                PnSdkApi.getInstance().signIn(activity,provider,data, new LoginListener() {
                    @Override
                    public void onResult(boolean isSuccess, String openId, String accessToken, String msg) {
                        if (isSuccess) {
                            PnLog.verbose("PnSDK JsApi", "登录成功！");
                            // loginType is saved only on success, so a failed attempt keeps the
                            // previously stored value.
                            SpUtil.put("loginType", loginType);
                            JSONObject rst = new JSONObject();
                            try {
                                rst.put("openid", openId);
                                if (!TextUtils.isEmpty(accessToken))
                                    rst.put("idtoken", accessToken);
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                            // For these four providers the promise is not resolved here; the open
                            // id goes on to requestLogin, and sign-in activities are finished
                            // first unless reason is bind.
                            if (TextUtils.equals(loginType, "wechat")
                                    || TextUtils.equals(loginType, "atauth")
                                    || TextUtils.equals(loginType, "taptap")
                                    || TextUtils.equals(loginType, "qq")) {
                                PnLog.debug("PnSDK JsApi", "登录方式：" + loginType + "授权成功");
                                if(!reason.equals("bind")){
                                    PnUtils.finishSignActivities();
                                }
                                PnSdkApi.getInstance().requestLogin(activity, loginType, openId, reason);
                            } else {
                                // Other providers get {"openid":...,"idtoken":...} back directly,
                                // with idtoken left out when the access token is empty.
                                resolvePromise(finalPromiseId, rst, "");
                            }
                            PnLog.verbose("PnSDK JsApi", "登录成功！end");
                        } else {
                            PnLog.verbose("PnSDK JsApi", "登录失败！");
                            if (TextUtils.equals(loginType, "wechat")
                                    || TextUtils.equals(loginType, "atauth")
                                    || TextUtils.equals(loginType, "taptap")
                                    || TextUtils.equals(loginType, "qq")) {
                                PnLog.debug("PnSDK JsApi", "登录方式：" + loginType + "授权失败");
                            }
                            // Failure resolves with no result and no error, so the reply carries
                            // only the promiseId.
                            resolvePromiseWithString(finalPromiseId, null, null);
                            PnLog.verbose("PnSDK JsApi", "登录失败！end");
                        }
                        // Any message from the login layer is shown as a toast on both success and
                        // failure.
                        if (!TextUtils.isEmpty(msg)) {
                            JsToastHelper.showToast(msg);
                        }
                    }
                });
                break;
            case actionLogout:
                PnLog.verbose("PnSDK JsApi", "API_LOGOUT");
                PnSdk.signOut(activity);
                break;
            case actionToast:
                PnLog.verbose("PnSDK JsApi", "API_TOAST");
                try {
                    String msg = json.getString("msg");
                    PnLog.debug("PnSDK JsApi", "API_TOAST, msg: " + msg);
                    // Empty messages and the literal {} are skipped; toast routes the text through
                    // JsToastHelper.callJsEntry, while androidToast below shows it with showToast.
                    if (!TextUtils.isEmpty(msg) && !TextUtils.equals(msg, "{}")) {
                        PnLog.debug("PnSDK JsApi", "API_TOAST,showMessageTranslate msg: " + msg);
                        JsToastHelper.callJsEntry(msg);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                break;
            case actionAndroidToast:
                PnLog.verbose("PnSDK JsApi", "API_ANDROID_TOAST");
                try {
                    String msg = json.getString("msg");
                    PnLog.debug("PnSDK JsApi", "API_ANDROID_TOAST, msg: " + msg);
                    if (!TextUtils.isEmpty(msg) && !TextUtils.equals(msg, "{}")) {
                        JsToastHelper.showToast(msg);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                break;
            case actionEvent:
                PnLog.debug("PnSDK JsApi", "API_EVENT");
                try {
                    String key = json.getString("event");
                    // Only the event name is read from the message; the true flag is passed
                    // unchanged to DataHelper.evtTrack.
                    DataHelper.evtTrack(activity, key,true);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                break;
            case actionWait:
                PnLog.debug("PnSDK JsApi", "API_WAIT");
                try {
                    String msg = json.getString("msg");
                    // seconds of zero closes the wait page; any other value, negative included,
                    // opens it with that value. Both msg and seconds must be present, or the catch
                    // skips the action.
                    int seconds = json.getInt("seconds");
                    PnLog.debug("PnSDK JsApi", "API_WAIT--msg:" + msg + " seconds:" + seconds);
                    if (seconds == 0) {
                        PnLog.debug("PnSDK JsApi", "API_WAIT--关闭wait:" + msg + " seconds:" + seconds);
                        hideWaitPage();
                    } else {
                        PnLog.debug("PnSDK JsApi", "API_WAIT--打开wait:" + msg + " seconds:" + seconds);
                        MainThreadRunner.runOnMainThread(new WaitThread(msg, seconds));
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            case actionPay:
                PnLog.debug("PnSDK JsApi", "API_PAY");
                try {
                    String productid = "";
                    // productid and data are optional; data is a JSON string whose provider field
                    // chooses WeChat, Alipay or Google Play inside pay.
                    if(json.has("productid")){
                        productid = json.getString("productid");
                    }
                    if(json.has("data")){
                        data = json.getString("data");
                    }
                    PnLog.debug("PnSDK JsApi", "API_PAY-productid: "+productid);
                    PnLog.debug("PnSDK JsApi", "API_PAY-data: "+data);
                    pay(activity, promiseId, productid, data);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                break;
            case actionGetPendingTransaction:
                PnLog.debug("PnSDK JsApi", "API_GET_PENDING_TRANSACTION");
                // The answer comes later through the billing listener's callbacks, matched through
                // the stored pendingPromiseId.
                queryPendingTransactions(promiseId);
                break;
            case actionGetProduct:
                PnLog.debug("PnSDK JsApi", "API_GET_PRODUCT");
                try {
                    String productId = json.getString("productid");
                    // An empty type starts the lookup among one-time products; queryProduct
                    // retries as a subscription when needed.
                    queryProduct("", promiseId, productId);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                break;
            case actionSave:
                PnLog.verbose("PnSDK JsApi", "API_SP_SAVE");
                boolean persistence = false;
                String key = "";
                Object obj = null;
                try {
                    // key is required; a JSON null or missing value means remove for in-memory
                    // storage. Example: {"key":"k","value":5} stores "5" in configMap under k.
                    key = json.getString("key");
                    if(json.isNull("value")){
                        PnLog.debug("PnSDK JsApi", "object.isNull(value) == true! ");
                        obj = null;
                    }else {
                        obj = json.get("value");
                    }
                    // persistence must be a JSON boolean when present; true chooses SpUtil storage
                    // over the in-memory configMap.
                    if(json.has("persistence")){
                        persistence = (boolean) json.get("persistence");
                    }
                    PnLog.debug("PnSDK JsApi", "API_SP_SAVE key: "+key+" value："+obj);
                    if(!persistence){
                        if(obj != null){
                            PnLog.debug("PnSDK JsApi", "!persistence , obj toString: "+obj.toString());
                            PnApplication.configMap.put(key,obj.toString());
                        }else{
                            PnApplication.configMap.remove(key);
                            PnLog.error("PnSDK JsApi", "!persistence , obj is null , remove"+key);
                        }
                    }else{
                        PnLog.debug("PnSDK JsApi", "persistence");
                        // The persistent path passes the raw value object, which may be null,
                        // straight to SpUtil.put.
                        SpUtil.put(key, obj);
                    }
                    PnLog.debug("PnSDK JsApi", "object.isNull(value): "+json.isNull("value"));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                break;
            case actionGet:
                PnLog.verbose("PnSDK JsApi", "API_SP_GET");
                String value = null;
                try {
                    key = json.getString("key");
                    Object defaultvalueObj = null;
                    if(json.isNull("defaultvalue")){
                        defaultvalueObj = null;
                        PnLog.debug("PnSDK JsApi", "defaultvalueObj is null , defaultValue set empty!  ");
                    }else {
                        defaultvalueObj = json.get("defaultvalue");
                        PnLog.debug("PnSDK JsApi", "defaultvalueObj: "+defaultvalueObj);
                    }
                    persistence = false;
                    if(json.has("persistence")){
                        persistence = (boolean) json.get("persistence");
                    }
                    // In-memory reads ignore defaultvalue, so a missing key yields null and the
                    // reply has no result key.
                    if(!persistence){
                        value = PnApplication.configMap.get(key);
                    }else {
                        // String.valueOf turns a null fallback into the text "null", which
                        // resolvePromiseWithString treats like an empty value and leaves out of
                        // the reply.
                        value = String.valueOf(SpUtil.getWithFallback(key, defaultvalueObj));
                    }
                    PnLog.debug("PnSDK JsApi", "API_SP_GET key: "+key+" defaultValue："+defaultvalueObj+" value："+value);
                    resolvePromiseWithString(promiseId, value, "");
                } catch (JSONException e) {
                    // Reached mainly when key is missing; the error text is sent back with no
                    // result.
                    resolvePromise(promiseId, null, "获取参数异常");
                    e.printStackTrace();
                }
                break;
            case actionFinishTransaction:
                PnLog.debug("PnSDK JsApi", "API_FINISH_TRANSACTION");
                try {
                    String purchaseToken = "";
                    String transaction = "";
                    String paymentPrice = "";
                    String currencyCode = "";
                    String productid = "";
                    // Each missing field is logged and left empty rather than ending the case, so
                    // finishTransaction still runs with whatever arrived.
                    if(json.has("productid")){
                        productid = json.getString("productid");
                    }
                    if(json.has("purchasetoken")){
                        purchaseToken = json.getString("purchasetoken");
                    }else{
                        PnLog.error("PnSDK JsApi", "API_FINISH_TRANSACTION  缺少purchasetoken！");
                    }
                    if(json.has("transactionid")){
                        transaction = json.getString("transactionid");
                    }else{
                        PnLog.error("PnSDK JsApi", "API_FINISH_TRANSACTION  缺少transactionid！");
                    }
                    if(json.has("price")){
                        paymentPrice = json.getString("price");
                    }else{
                        PnLog.error("PnSDK JsApi", "API_FINISH_TRANSACTION  缺少price！");
                    }
                    if(json.has("currency")){
                        currencyCode = json.getString("currency");
                    }else{
                        PnLog.error("PnSDK JsApi", "API_FINISH_TRANSACTION  缺少currency！");
                    }
                    finishTransaction(purchaseToken, transaction, paymentPrice, currencyCode);
                    // Runs after acknowledgement has been started. Float.parseFloat throws for an
                    // empty or non-numeric price, and the catch then skips only the payment
                    // report. Example: price "4.99" reports 4.99 with the given currency.
                    DataHelper.paymentSuccess(activity, productid, Float.parseFloat(paymentPrice), transaction, currencyCode,"google");
                }catch (JSONException | NumberFormatException e) {
                    PnLog.error("PnSDK JsApi", "API_FINISH_TRANSACTION Has Exception!");
                    e.printStackTrace();
                }
                break;
        }
    }

    /**
     * 查询没有确认的交易
     */
    private void queryPendingTransactions(String promiseId) {
        PnLog.debug("PnSDK JsApi", "getPendingTransaction");
        // A null activity throws a NullPointerException out of Method instead of answering the
        // page; a null billingManager returns with no reply.
        if(activity == null){
            PnLog.error("PnSDK JsApi", "getPendingTransaction activity is null, canot inistance billingManager!");
            throw new NullPointerException("getPendingTransaction activity is null, canot inistance billingManager!");
        }
        if(billingManager == null){
            PnLog.error("PnSDK JsApi", "getPendingTransaction mBillingManager is null , return!");
            return;
        }
        pendingPromiseId = promiseId;
        PnLog.debug("PnSDK JsApi", "查询掉单～");
        // Timeout retries are turned on for this background query, while the Google Play path of
        // pay turns them off for a user purchase.
        billingManager.setRetryOnTimeout(true);
        billingManager.queryUnacknowledgedPurchase();
    }

    /**
     * 查询商品，商品没查询到时，查找订阅，订阅没有时，无商品。
     */
    private void queryProduct(final String productType, final String promiseId, final String productId) {
        if(billingManager == null){
            PnLog.error("PnSDK JsApi", "getProduct mBillingManager is null , return!");
            return;
        }
        // Stored for onStateChanged, which may report a lost billing service while this query
        // runs; the product result itself goes to the captured promiseId.
        pendingPromiseId = promiseId;
        List<String> skuList = new ArrayList<>();
        skuList.add(productId);
        PnLog.debug("PnSDK JsApi", "getProduct(), type: " + productType);

        // Empty productType means one-time products (INAPP); the recursive call passes SUBS, which
        // both ends the fallback and marks the second pass.
        billingManager.queryProductDetailsAsync((TextUtils.isEmpty(productType) ? BillingClient.SkuType.INAPP : productType), skuList, new SkuDetailsResponseListener() {
            @Override
            public void onSkuDetailsResponse(BillingResult billingResult, List<SkuDetails> list) {
                PnLog.debug("PnSDK JsApi", "billingResult.getResponseCode(): " + billingResult.getResponseCode());
                // A disconnected billing service answers with error "12" and a DEVELOPER_ERROR
                // answers with "10"; other codes go on to scan the list.
                if(billingResult.getResponseCode() == BillingClient.BillingResponseCode.SERVICE_DISCONNECTED) {
                    PnLog.error("PnSDK JsApi", "billingClient isReady == false! showFail(12)  ");
                    resolvePromise(promiseId, null, "12");
                }
                else if(billingResult.getResponseCode() == BillingClient.BillingResponseCode.DEVELOPER_ERROR) {
                    PnLog.error("PnSDK JsApi", "Please fix the input params. SKU type can't be empty. ");
                    resolvePromise(promiseId, null, "10");
                }
                else{
                    boolean isExist = false;
                    // Only the entry whose sku equals the requested id counts; the reply is
                    // {"productid":...,"currency":...} with the ISO currency code, and the price
                    // itself is not sent.
                    for (SkuDetails skuDetails : list) {
                        if (skuDetails.getSku().equals(productId)) {
                            isExist = true;
                            PnLog.info("PnSDK JsApi", "getProduct>>,存在此商品：" + skuDetails.getSku());
                            String productid = skuDetails.getSku();
                            String currencyCode = skuDetails.getPriceCurrencyCode();
                            ParamMap map = new ParamMap();
                            map.addParam("productid", productid);
                            map.addParam("currency", currencyCode);
                            JSONObject jsonObject = new JSONObject(map);
                            PnLog.debug("PnSDK JsApi", "getProduct>>: "+jsonObject.toString());
                            resolvePromise(promiseId, jsonObject, "");
                            break;
                        }
                    }
                    // Not found as INAPP triggers one SUBS query; not found as SUBS resolves with
                    // neither result nor error.
                    if(!isExist){
                        if(TextUtils.isEmpty(productType)){
                            PnLog.debug("PnSDK JsApi", "未查询到消费型商品，开始查询订阅");
                            queryProduct(BillingClient.SkuType.SUBS, promiseId, productId);
                        }
                        else{
                            PnLog.error("PnSDK JsApi", "消耗型商品和订阅都不存在");
                            resolvePromise(promiseId, null, null);
                        }
                    }
                }
            }});
    }

    /**
     * 支付
     */
    private void pay(Activity activity, String promiseId, String productid, String obj) {
        PnLog.verbose("PnSDK JsApi", "pay: " + productid);
        String provider = "";
        // price stays -1 and orderInfo stays empty when absent; fields are read only when obj is
        // non-empty JSON, and a parse error keeps the defaults.
        int price = -1;
        String orderInfo = "";
        String orderid = "";
        String mode = "";
        if (!TextUtils.isEmpty(obj)) {
            try {
                JSONObject json = new JSONObject(obj);
                if (json.has("provider")) {
                    provider = json.getString("provider");
                }
                if (json.has("orderid")) {
                    orderid = json.getString("orderid");
                }
                if(json.has("info")) {
                    orderInfo = json.getString("info");
                }
                if(json.has("price")) {
                    price = json.getInt("price");
                }
                // provider is read before mode, so the sandbox check sees it; the switch changes
                // the Alipay SDK environment for the process, and nothing here switches it back.
                if (json.has("mode")) {
                    mode = json.getString("mode");
                    if(TextUtils.equals(provider,"alipay") && TextUtils.equals(mode,"sandbox")) {
                        PnLog.debug("PnSDK JsApi", "阿里支付打开沙盒模式");
                        EnvUtils.setEnv(EnvUtils.EnvEnum.SANDBOX);
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        // Without WeChat installed the page gets error REQUEST_NATIVE and the activity stays open.
        if (TextUtils.equals(provider, "weixin")) {
            // 微信支付
            if(!WechatHelper.isWxInstalled()) {
                PnLog.debug("PnSDK JsApi", "微信未安装，查原因！"); //如果没有微信
                resolvePromise(promiseId, null, "REQUEST_NATIVE");
                return;
            }
            // The host activity is finished before orderInfo is checked, so an empty orderInfo
            // ends the call with the page closed and no reply.
            activity.finish();
            PnLog.verbose("PnSDK JsApi", "执行微信支付");
            if(TextUtils.isEmpty(orderInfo)){
                PnLog.error("PnSDK JsApi", "weixin failed! orderInfo is empty!");
                return;
            }
            // The WeChat result callback only shows a toast; the page's promise is not resolved on
            // this path.
            AuthRequest response = new AuthRequest(productid,orderid,price,new PayResultCallback() {
                @Override
                public void onResult(boolean result) {
                    PnLog.debug("PnSDK JsApi", "微信是否安装： "+result);
                    if(!result){
                        PnLog.error("PnSDK JsApi", "微信未安装");
                        JsToastHelper.showToast("微信未安装");
                    }
                }
            });
            WechatHelper.sendPayReq(orderInfo,response);
        } else if (TextUtils.equals(provider, "alipay")) {
            // 支付宝
            activity.finish();
            PnLog.verbose("PnSDK JsApi", "执行alipay支付");
            if(TextUtils.isEmpty(orderInfo)){
                PnLog.error("PnSDK JsApi", "alipay failed! orderInfo is empty!");
                return;
            }
            // Alipay success and failure are shown as toasts only; as with WeChat, no promise
            // reply is sent.
            AuthRequest authRequest = new AuthRequest(productid,orderid,new PayCallback() {
                @Override
                public void onSuccess() {
                    PnLog.info("PnSDK JsApi", "支付宝支付成功。onPaymentSuccess");
                    JsToastHelper.showToast("支付宝支付成功");
                }
                @Override
                public void onFailure() {
                    PnLog.error("PnSDK JsApi", "支付宝支付失败。");
                    JsToastHelper.showToast("支付宝支付未成功");
                }
            });
            AliPayHelper.aliPay(this.activity,orderInfo,authRequest);
        } else {
            // Google play 支付
            if(billingManager == null) {
                PnLog.error("PnSDK JsApi","pay mBillingManager is null , return!");
                return;
            }
            // Marks billing usable and turns timeout retries off before starting, the opposite
            // retry setting from queryPendingTransactions.
            billingManager.setBillingAvailable(true);
            billingManager.setRetryOnTimeout(false);
            PnLog.verbose("PnSDK JsApi", "执行Google支付");
            // The purchase result arrives through onPurchaseResult, which reads this id.
            pendingPromiseId = promiseId;
            startPurchase("", productid, promiseId);
        }
    }

    /**
     * 开始支付
     *
     * @param type             查询对象类型，如果是空则默认为商品，如果不是空，执行订阅
     * @param productId        商品ID
     * @param promiseId        回调ID
     */
    private void startPurchase(final String type, final String productId, final String promiseId) {
        List<String> skuList = new ArrayList<>();
        skuList.add(productId);
        // Same INAPP-then-SUBS lookup as queryProduct, but a found product starts the purchase
        // flow instead of replying; connection and developer errors both answer with "12".
        billingManager.queryProductDetailsAsync((TextUtils.isEmpty(type) ? BillingClient.SkuType.INAPP : type), skuList, new SkuDetailsResponseListener() {
            @Override
            public void onSkuDetailsResponse(BillingResult billingResult, List<SkuDetails> list) {
                PnLog.debug("PnSDK JsApi", "billingResult.getResponseCode(): " + billingResult.getResponseCode());
                if(billingResult.getResponseCode() == BillingClient.BillingResponseCode.SERVICE_DISCONNECTED) {
                    PnLog.error("PnSDK JsApi", "billingClient isReady == false! showFail(12)  ");
                    resolvePromise(promiseId, null, "12");
                }
                else if(billingResult.getResponseCode() == BillingClient.BillingResponseCode.DEVELOPER_ERROR) {
                    PnLog.error("PnSDK JsApi", "Please fix the input params. SKU type can't be empty. ");
                    resolvePromise(promiseId, null, "12");
                }
                else{
                boolean isExist = false;
                for (SkuDetails skuDetails : list) {
                    if (skuDetails.getSku().equals(productId)) {
                        isExist = true;
                        PnLog.info("PnSDK JsApi", "startPurchaseFlow,存在此商品：" + skuDetails.getSku());
                        // No reply is sent here; the outcome reaches the page through the billing
                        // listener and pendingPromiseId.
                        billingManager.initiatePurchaseFlow(skuDetails);
                        break;
                    }
                }
                if(!isExist){
                    if(TextUtils.isEmpty(type)){
                        PnLog.debug("PnSDK JsApi", "执行购买时，未查询到消费型商品，开始查询订阅");
                        startPurchase(BillingClient.SkuType.SUBS, productId, promiseId);
                    }
                    else{
                        PnLog.error("PnSDK JsApi", "执行购买时，消耗型商品和订阅都不存在");
                        resolvePromise(promiseId, null, null);
                    }
                }
                }
            }});
    }

    /**
     * 消耗
     */
    private void finishTransaction(final String purchaseToken, final String orderid, final String paymentPrice, final String currencyCode) {
        // Consumption waits for the acknowledge callback, so a purchase is acknowledged before it
        // is consumed; the orderid parameter carries the transaction id sent by the page.
        if(billingManager!=null){
            PnLog.verbose("PnSDK JsApi", "finishTransaction consumeAsync");
            billingManager.acknowledgePurchase(purchaseToken, new BillingManager.AcknowledgeListener() {
                @Override
                public void onAcknowledged() {
                    PnLog.debug("PnSDK JsApi", "finishTransaction>> 购买项已经确认，执行消费！");
                    billingManager.consumeAsync(purchaseToken, orderid, paymentPrice, currencyCode);
                }
            });
        }
        else{
            PnLog.error("PnSDK JsApi", "finishTransaction fialed,mBillingManager is null!");
        }
    }

    /**
     * Builds the listener handed to BillingManager; each callback that answers the page uses
     * pendingPromiseId, so it targets whichever billing request was stored last.
     */
    private BillingListener createBillingListener() {
        return new BillingListener() {

            @Override
            public void onStateChanged(boolean isBillingAvailable) {
                PnLog.verbose("PnSDK JsApi", "Billing: pay-onBillingClientSetupFinished(): " + isBillingAvailable);
                // If no request has stored an id yet, pendingPromiseId is null and the promiseId
                // key is dropped from the reply JSON.
                if (!isBillingAvailable) {
                    resolvePromise(pendingPromiseId, null, "Billing Service Disconnected!");
                }
            }

            /**
             * 消费
             */
            @Override
            public void onProductError(String sku, int responseCode) {
                // Consumption results are only logged; the page gets no reply for them.
                if (responseCode == BillingClient.BillingResponseCode.OK) {
                    PnLog.verbose("PnSDK JsApi", "Billing: onConsumeFinished完成消费");

                } else {
                    PnLog.verbose("PnSDK JsApi", "Billing: onConsumeFinished消费失败");
                }
            }

            /**
             * 支付更新，成功或者失败
             */
            @Override
            public void onPurchaseResult(Purchase purchases,boolean isOneTimeProducts) {

                PnLog.verbose("PnSDK JsApi", "Billing: pay-onPurchaseUpdate() 更新购买项");

                // A null purchase resolves the pending promise with neither result nor error.
                if (purchases == null) {
                    PnLog.debug("PnSDK JsApi", "Billing: pay-onPurchaseUpdate() purchase is null!");
                    resolvePromise(pendingPromiseId, null, null);
                    return;
                }
                Purchase purchaseTemp = null;
                try {
                    // A fresh Purchase is built from the original JSON and signature; if that
                    // parse fails, the received object is used as it is.
                    purchaseTemp  = new Purchase(purchases.getOriginalJson(), purchases.getSignature());
                } catch (JSONException e) {
                    PnLog.error("PnSDK JsApi", "new Original Purchase has Exception!");
                    e.printStackTrace();
                    purchaseTemp = purchases;
                }
                int purchaseState = purchaseTemp.getPurchaseState();
                // Any state other than PURCHASED, such as PENDING, resolves with no result and no
                // error, and nothing further is read.
                if (purchaseState != Purchase.PurchaseState.PURCHASED) {
                    PnLog.debug("PnSDK JsApi", "Billing: pay-onPurchaseUpdate() purchaseState:" + purchaseState);
                    resolvePromise(pendingPromiseId, null, null);
                    return;
                }

                PnLog.debug("PnSDK JsApi", "purchaseTemp.getOriginalJson(): " + purchases.getOriginalJson());
                PnLog.debug("PnSDK JsApi", "purchaseTemp.getOrderId(): " + purchases.getOrderId());

                String productid = "";
                String purchaseData = purchaseTemp.getOriginalJson();
                try {
                    PnLog.debug("PnSDK JsApi", "解析purchases.getOriginalJson()");
                    // productId is read from the purchase JSON; a parse failure leaves it empty
                    // and is only warned about, and the reply still goes out.
                    JSONObject jsonObject = new JSONObject(purchaseData);
                    productid = jsonObject.getString("productId");
                } catch (JSONException e) {
                    PnLog.error("PnSDK JsApi", "productid is empty!");
                    e.printStackTrace();
                }
                if(TextUtils.isEmpty(productid)){
                    PnLog.warn("PnSDK JsApi", "productid is empty!!!!!");
                }
                String transactionid = purchaseTemp.getOrderId();
                String receipt = "";
                String purchasetoken = purchaseTemp.getPurchaseToken();
                // The receipt is a JSON string holding the raw purchase JSON and its signature
                // under INAPP_PURCHASE_DATA and INAPP_DATA_SIGNATURE.
                JSONObject jsonReceipt = new JSONObject();
                try {
                    jsonReceipt.put("INAPP_PURCHASE_DATA", purchaseTemp.getOriginalJson());
                    jsonReceipt.put("INAPP_DATA_SIGNATURE", purchaseTemp.getSignature());
                    receipt = jsonReceipt.toString();
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // Reply keys are productid, transactionid, receipt and purchasetoken; the
                // finishTransaction case in Method reads purchasetoken and transactionid under the
                // same names.
                ParamMap map = new ParamMap();
                map.addParam("productid", productid);
                map.addParam("transactionid", transactionid);
                map.addParam("receipt", receipt);
                map.addParam("purchasetoken", purchasetoken);
                JSONObject jsonObject = new JSONObject(map);
                PnLog.verbose("PnSDK JsApi", "Billing: IBillingUpdatesListener >> onPurchasesUpdate : " + jsonObject.toString());
                resolvePromise(pendingPromiseId, jsonObject, null);
            }

            /**
             * 支付过程出现异常
             */
            @Override
            public void onResponseCode(final int billingResponseCode) {
                PnLog.verbose("PnSDK JsApi", "Billing: onBillingStates()" + billingResponseCode);
                // Any non-OK code resolves the pending promise with an empty error string and no
                // result.
                if (billingResponseCode != BillingClient.BillingResponseCode.OK) {
                    PnLog.error("PnSDK JsApi", "Billing: 支付过程发生异常：" + billingResponseCode);
                    resolvePromise(pendingPromiseId, null, "");
                    PnLog.error("PnSDK JsApi", "Billing: 支付过程发生异常callJs end");
                }
            }

            @Override
            public void onDisconnected() {
                // A lost connection closes the wait page, which also finishes the activity when no
                // fragment remains.
                hideWaitPage();
            }
        };
    }

    /**
     * 充值失败（取消或者异常）时，发送广播通知游戏
     */
    public static void sendRechargeFailedBroadcast(){
        // Uses the same action as a successful payment notice, but all four extras are present as
        // empty strings; it is public and static so it needs no bridge instance.
        PnLog.error("PnSDK JsApi", "充值失败(取消或者异常)，发送广播通知游戏");
        Intent intent = new Intent("PnSDKPaymentNotification");
        intent.putExtra("transactionid", "");
        intent.putExtra("productid", "");
        intent.putExtra("orderid", "");
        intent.putExtra("nonce", "");
        PnApplication.application.sendBroadcast(intent);
    }

    /**
     * Bundles the message, seconds and the bundled wait.html page for WaitFragment; it is passed
     * as a Runnable to MainThreadRunner rather than started as a thread.
     */
    private class WaitThread extends Thread {
        String message;
        int seconds;

        public WaitThread(String message, int seconds) {
            this.message = message;
            this.seconds = seconds;
        }

        @Override
        public void run() {
            PnLog.debug("PnSDK JsApi", "--WaitThread--" + "msg:" + message + " seconds: " + seconds);
            Bundle bundle = new Bundle();
            bundle.putString("msg", message);
            bundle.putInt("seconds", seconds);

            bundle.putString("url", "file:///android_asset/pnsdk/ui/pages/wait.html");
            if(fragmentManager != null){
                fragmentManager.showFragment(WaitFragment.class, bundle,true);
            }
        }
    }

    /**
     * 隐藏等待页
     */
    private void hideWaitPage(){
        // Removes the WaitFragment by class name on the main thread; if that leaves the manager
        // empty, the host activity is finished too, so a wait page shown alone closes its
        // activity.
        PnLog.verbose("PnSDK JsApi", "**--closeWait--**");
        MainThreadRunner.runOnMainThread( new Runnable() {
            @Override
            public void run() {
                PnLog.verbose("PnSDK JsApi", "closeWait begin");
                if(fragmentManager!=null){
                    PnLog.debug("PnSDK JsApi", "before, fragments num:"+fragmentManager.getFragmentNum());
                    fragmentManager.removeFragmentByName(WaitFragment.class.getName());
                    PnLog.debug("PnSDK JsApi", "after, fragments num:"+fragmentManager.getFragmentNum());
                    if(fragmentManager.getFragmentNum() == 0){
                        PnLog.verbose("PnSDK JsApi", "closeWait 关闭页面");
                        fragmentManager.finishActivity();
                    }
                }
            }
        });
    }

    /**
     * 关闭页面
     */
    private void closePage(){
        PnLog.verbose("PnSDK JsApi", "**--close start--**");
        // In the background the page is not closed; back navigation is re-enabled instead and
        // nothing else changes.
        if(!PnApplication.inForeground) {
            PnLog.debug("PnSDK JsApi", "stop close,app not forground");
            baseFragment.setBackEnabled(true);
            return;
        }
        MainThreadRunner.runOnMainThread(new Runnable() {
            @Override
            public void run() {
                PnLog.verbose("PnSDK JsApi", "close start...");
                if (fragmentManager != null) {
                    PnLog.debug("PnSDK JsApi", "关闭 Fragment: "+baseFragment+"before, fragments num:" + fragmentManager.getFragmentNum());
                    // Only this bridge's own fragment is removed; when it was the last one the
                    // activity finishes, so closing a single web page ends the screen.
                    fragmentManager.removeFragment(baseFragment);
                    PnLog.debug("PnSDK JsApi", "after, fragments num:"+fragmentManager.getFragmentNum());
                    if(fragmentManager.getFragmentNum() == 0){
                        PnLog.verbose("PnSDK JsApi", "close 关闭页面");
                        fragmentManager.finishActivity();
                    }
                }
                PnLog.debug("PnSDK JsApi", "close end.");
            }
        });
    }

    /**
     * 打开网页
     */
    private void openUrl(final String url, final String target) {
        // Empty url is ignored. Target "301" loads in this WebView, "302" opens a new web fragment
        // or activity, and "303" hands the url to the system through an ACTION_VIEW intent.
        if (TextUtils.isEmpty(url)) {
            return;
        }

        PnLog.debug("PnSDK JsApi", "open URL: " + url + " target: " + target);
        if (TextUtils.equals("301", target)) {
            MainThreadRunner.runOnMainThread(new Runnable() {
                @Override
                public void run() {
                    // WebView calls must happen on the UI thread. An anti-addiction url sets
                    // addictionOpened on the fragment, and the close button state is updated for
                    // the url before loading.
                    if (PnApplication.checkAntiAddiction(url)) {
                        PnLog.debug("PnSDK JsApi","AntiAddiction, mBaseFragment.openedAddiction set true! "+target);
                        baseFragment.addictionOpened = true;
                    }
                    PnUtils.checkCloseBtnStatus(baseFragment, url);
                    webView.loadUrl(url);
                }
            });
        }
        else if(TextUtils.equals("302", target)) {
            MainThreadRunner.runOnMainThread(new OpenUrlThread(url));
        }
        else if (TextUtils.equals("303", target)) {
            // Without an activity the external open is dropped, as with a bridge built from a bare
            // WebView.
            if (activity == null) {
                return;
            }
            Uri uri = Uri.parse(url);
            Intent intent = new Intent(Intent.ACTION_VIEW, uri);
            startActivityFromActivity(activity,intent);
        }
    }

    /**
     * Like WaitThread, used as a Runnable for the main thread; it prefers a WebviewFragment inside
     * the current manager and falls back to a new PnMainActivity.
     */
    private class OpenUrlThread extends Thread {
        String url;

        public OpenUrlThread(String url) {
            this.url = url;
        }

        @Override
        public void run() {
            PnLog.debug("PnSDK JsApi", "--openUrlThread--" + "url:" + url);
            Bundle bundle = new Bundle();
            bundle.putString("url", url);
            if (fragmentManager!=null) {
                PnLog.debug("PnSDK JsApi", "OpenUrlThread, singleFragmentManager.show()");
                fragmentManager.showFragment(WebviewFragment.class, bundle, false);
            } else {
                PnLog.debug("PnSDK JsApi", "OpenUrlThread, singleFragmentManager is null , start new Activity");
                Intent intent = new Intent(PnApplication.application, PnMainActivity.class);
                // FLAG_ACTIVITY_NEW_TASK is needed because the start comes from the Application
                // context, not an activity; the type and openUrl extras carry the request and the
                // url.
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                intent.putExtra("type", "openUrl");
                intent.putExtra("openUrl", url);
                startActivityFromApplication(PnApplication.application,intent);
            }
        }
    }

    /**
     * Builds promiseId, result and error into one JSON object; org.json drops a key whose value is
     * null, so promiseId p1 with null result and error "12" becomes
     * {"promiseId":"p1","error":"12"}.
     */
    private void resolvePromise(String promiseId, JSONObject obj, String error) {
        PnLog.info("PnSDK JsApi", "callJs promiseId: "+promiseId);
        String resolveParam = "";
        JSONObject json = new JSONObject();
        try {
            json.put("promiseId", promiseId);
            json.put("result", obj);
            json.put("error", error);
            resolveParam = json.toString();
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // The JSON is inlined as a JavaScript object literal in a javascript: URL, handed with the
        // WebView to JsCallThread on the main thread.
        String jsMethodName = "javascript:PnSDK.resolvePromise(" + resolveParam + ")";
        PnLog.debug("PnSDK JsApi", "callJs >> jsMethodName: " +jsMethodName);
        MainThreadRunner.runOnMainThread(new JsCallThread(webView, jsMethodName));
    }

    private void resolvePromiseWithString(String promiseId, String value, String error) {
        // A value PnUtils.isJson accepts is parsed and sent as a nested object; if parsing still
        // fails, it falls through and is sent as a plain string.
        if(PnUtils.isJson(value)){
            try {
                JSONObject result = new JSONObject(value);
                resolvePromise(promiseId,result,error);
                return;
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        String resolveParam = "";
        JSONObject json = new JSONObject();
        try {
            json.put("promiseId", promiseId);
            // Empty values and the literal text "null" leave the result key out. Example: value
            // "abc" with error "" gives {"promiseId":"p1","result":"abc","error":""}.
            if(!TextUtils.isEmpty(value) && !TextUtils.equals(value,"null")) {
                PnLog.debug("PnSDK JsApi","callJsForStr result not is null!");
                json.put("result", value);
            }
            else{
                PnLog.debug("PnSDK JsApi","callJsForStr result is empty!");
            }
            json.put("error", error);
            resolveParam = json.toString();
        } catch (JSONException e) {
            e.printStackTrace();
        }
        String jsMethodName = "javascript:PnSDK.resolvePromise(" + resolveParam + ")";
        PnLog.debug("PnSDK JsApi", "callJsForStr >> jsMethodName: " +jsMethodName);

        MainThreadRunner.runOnMainThread(new JsCallThread(webView, jsMethodName));
    }

    //显示home主页
    private void openHomepage() {
        MainThreadRunner.runOnMainThread(new Runnable() {
            @Override
            public void run() {
                // Replaces the current page with the bundled main.html and hides the close button;
                // it uses baseFragment, which only the fragment-based constructors set.
                webView.loadUrl("file:///android_asset/pnsdk/ui/pages/main.html");
                baseFragment.setCloseHidden(true);
            }
        });
    }

    private JSONObject buildParams() {
        // Collects app, device, SDK and network values for the page. machine is the maker and
        // model joined by a hyphen, supportATAuth is yes or no from the SIM check, and vcode is
        // turned into a string.
        ParamMap map = new ParamMap();
        map.addParam("appid", PnUtils.getAppId());
        map.addParam("appkey", PnUtils.getAppKey());
        map.addParam("l", PnUtils.getLanguage());
        map.addParam("channel", PnUtils.getChannel());
        map.addParam("guid", PnUtils.getGuid());
        map.addParam("machine", android.os.Build.MANUFACTURER+"-"+ android.os.Build.MODEL);
        map.addParam("bundleid", PnUtils.getPackageName());
        map.addParam("displayname", PnUtils.getAppName());
        map.addParam("vname", PnUtils.getVersionName());
        map.addParam("vcode", "" + PnUtils.getVersionCode());
        map.addParam("os", PnUtils.getSystemVersion());
        map.addParam("dev", PnUtils.getDeviceInfo());
        map.addParam("deviceid", PnUtils.getDeviceId());
        map.addParam("oaid", PnUtils.getOaid());
        map.addParam("fbl", PnUtils.getScreenSize());
        map.addParam("syslang", PnUtils.getSystemLanguage());
        map.addParam("privatekey", "YOUR_PRIVATE_KEY");
        map.addParam("fcmToken", PnUtils.getFirebaseToken());
        map.addParam("hashkey", PnUtils.getHashKey());
        map.addParam("sdkver", PnSdkApi.buildTime);
        map.addParam("facebook_appid", FacebookHelper.getFacebookAppId());
        map.addParam("supportATAuth", PnUtils.hasSimCard() ? "yes" : "no");
        map.addParam("oneToken", PnUtils.getOneToken());
        map.addParam("privateafver", DataHelper.getAppsflyerVer());
        map.addParam("privatefirver", DataHelper.getFirebaseCommonVer());
        map.addParam("privatefirmsgver", DataHelper.getFirebaseMessageVer());
        map.addParam("privatefbver", FacebookHelper.getInstance().getFacebookVersion());
        map.addParam("privatetapver", TapTapHelper.getTapVer());
        map.addParam("net",PnUtils.getNetworkType(PnApplication.application));
        map.addParam("carrier", PnUtils.getOperatorName(PnApplication.application));
        // The stored new flag defaults to 0 and is sent in its string form, e.g. "0".
        String newValue = String.valueOf(SpUtil.get("new",0));
        PnLog.debug("PnSDK JsApi","newValue: "+newValue);
        map.addParam("new",newValue);
        //配置参数
        if(PnApplication.configMap != null && PnApplication.configMap.size()>0){
            Set<Map.Entry<String,String>> entries = PnApplication.configMap.entrySet();
            Iterator<Map.Entry<String,String>> entityIterator = entries.iterator();
            Map.Entry<String, String> obj = null;
            while (entityIterator.hasNext()) {
                obj = entityIterator.next();
                map.addParam(obj.getKey(), obj.getValue());
            }
        }

        JSONObject paramObj = new JSONObject(map);
        try {
            // fcmenabled is put after the map is converted, so it is added as a JSON boolean; a
            // failure here is only printed and the object is still returned.
            paramObj.put("fcmenabled", PnUtils.isFirebaseReady());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        PnLog.info("PnSDK JsApi", "PARAMS: "+paramObj.toString());
        return paramObj;
    }

    /**
     * Logs a fixed marker through Logger, ignores a null intent, then starts it from the given
     * activity; openUrl uses it for the 303 target.
     */
    public static void startActivityFromActivity(Activity mActivity, Intent mIntent){
        Logger.d("SafeDK-Special|SafeDK: Call> Landroid/app/Activity;->startActivity(Landroid/content/Intent;)V");
        if(mIntent == null) {
            return;
        }
        mActivity.startActivity(mIntent);
    }

    /**
     * Same as the activity version but starts from the Application, so the intent needs
     * FLAG_ACTIVITY_NEW_TASK, which OpenUrlThread sets.
     */
    public static void startActivityFromApplication(Application mApplication, Intent mIntent){
        Logger.d("SafeDK-Special|SafeDK: Call> Landroid/app/Application;->startActivity(Landroid/content/Intent;)V");
        if(mIntent == null) {
            return;
        }
        mApplication.startActivity(mIntent);
    }
}
