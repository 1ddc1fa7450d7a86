/*
 * Static entry points that a host game calls for payment, sign-in, account data, store prices,
 * permissions, notifications and in-app screens. Each method logs its arguments and hands the call
 * on to PnSdkApi, BillingManager, WorkScheduler, FacebookHelper or ScanQRCodeHelper. Payment,
 * app-review and user-center calls first record the level and server through DataHelper. Two
 * throttles keep state across calls, both measured in whole seconds: payments use the shared
 * PnUtils.lastSyncTime, and sign-in uses lastSignInTime.
 */
package com.pn.sdk;

import android.app.Activity;
import android.content.Intent;
import android.os.Build;
import android.text.TextUtils;

import com.android.billingclient.api.SkuDetails;
import com.pn.sdk.account.PnAccountInfo;
import com.pn.sdk.activitys.PnMainActivity;
import com.pn.sdk.api.PnSdkApi;
import com.pn.sdk.analytics.DataHelper;
import com.pn.sdk.analytics.FacebookHelper;
import com.pn.sdk.analytics.ScanQRCodeHelper;
import com.pn.sdk.application.PnApplication;
import com.pn.sdk.billing.BillingManager;
import com.pn.sdk.billing.PurchasesUpdatedListener;
import com.pn.sdk.permissions.PermissionListener;
import com.pn.sdk.permissions.PermissionRequester;
import com.pn.sdk.util.JwtUtil;
import com.pn.sdk.util.PnLog;
import com.pn.sdk.util.PnUtils;
import com.pn.sdk.workManagerPush.WorkScheduler;
import com.safedk.android.utils.Logger;

import java.text.DecimalFormat;
import java.util.Currency;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.json.JSONObject;

/**
 * 对外API总接口 Main external API interface
 *
 */
public class PnSdk {
    /**
     * Whole seconds since the epoch of the last accepted signIn call; zero lets the first call
     * through.
     */
    private static long lastSignInTime = 0L;
    private static PermissionRequester resultListener;

    /**
     * Rejects a call if it comes within 3 whole seconds of the last accepted one. For example, an
     * accepted call at second 100 blocks calls at 101 and 102 and lets one through at 103. The
     * stamp lives in PnUtils, so any other code that writes lastSyncTime also moves this window.
     */
    public static void payWithProductID(final Activity activity, final String productID, final String srvid, final String nonce, final Map extra) {
        PnLog.verbose("PnSDK PnSDK", String.format(Locale.CHINA, "payWithProductID(activity,%s, %s, %s, %s)", productID, srvid, nonce, extra));
        long currentTime = System.currentTimeMillis() / 1000;
        if ((currentTime - PnUtils.lastSyncTime) < 3) {
            PnLog.debug("PnSDK PnSDK", "发起充值间距小于2秒，return");
            return;
        }
        // The stamp is set only when a call is accepted, so rejected calls do not push the window
        // further out.
        PnUtils.lastSyncTime = currentTime;
        String extraStr = "";
        if (extra != null) {
            if (extra.containsKey("level")) {
                try {
                    // Going through String.valueOf means both Integer 5 and "5" give level 5. A
                    // value such as "5.0" or "abc" throws NumberFormatException, which is caught,
                    // so the level stays unchanged and the payment still goes ahead.
                    DataHelper.setLevel(Integer.valueOf(String.valueOf(extra.get("level"))));
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            // The whole map, level included, is serialized into a JSON string. A null map sends an
            // empty string instead.
            JSONObject jo = new JSONObject(extra);
            extraStr = jo.toString();
        }
        PnLog.verbose("PnSDK PnSDK", "payWithProductID, product: " + productID + " srvid: " + srvid + " nonce: "+ nonce + " extra: " + extraStr);
        // The server is recorded in DataHelper before the payment call, so DataHelper already
        // holds it when PnSdkApi runs.
        DataHelper.setServer(srvid);
        PnSdkApi.getInstance().payment(activity, productID, srvid, nonce, extraStr);
    }


    public static void appReview(final Activity activity, final String server, final String nickname, final String avatar, final Map appReview) {
        PnLog.verbose("PnSDK PnSDK", String.format(Locale.CHINA, "appReview(activity,%s, %s, %s, %s)", server, nickname, avatar, appReview));
        String extraStr = "";
        // Same level and serialization handling as payWithProductID. The screen key passed on is
        // "appreview".
        if (appReview != null) {
            if (appReview.containsKey("level")) {
                try {
                    DataHelper.setLevel(Integer.valueOf(String.valueOf(appReview.get("level"))));
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            JSONObject jo = new JSONObject(appReview);
            extraStr = jo.toString();
        }
        PnLog.verbose("PnSDK PnSDK", "appReview, srvid: " + server + " nickname: " + nickname + " version: " + avatar + " extra: " + extraStr);
        DataHelper.setServer(server);
        PnSdkApi.getInstance().navigate(activity, "appreview", server, nickname, avatar, extraStr);

    }


    public static void userCenter(final Activity activity, final String server, final String nickname, final String avatar, final Map userCenter) {
        PnLog.verbose("PnSDK PnSDK", String.format(Locale.CHINA, "userCenter(activity,%s, %s, %s, %s)", server, nickname, avatar, userCenter));
        String extraStr = "";
        // Same handling as appReview, except the screen key is "userCenter" with that casing.
        if (userCenter != null) {
            if (userCenter.containsKey("level")) {
                try {
                    DataHelper.setLevel(Integer.valueOf(String.valueOf(userCenter.get("level"))));
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            JSONObject jo = new JSONObject(userCenter);
            extraStr = jo.toString();
        }
        PnLog.verbose("PnSDK PnSDK", "userCenter, srvid: " + server + " nickname: " + nickname + " version: " + avatar + " extra: " + extraStr);
        DataHelper.setServer(server);
        PnSdkApi.getInstance().navigate(activity, "userCenter", server, nickname, avatar, extraStr);
    }


    /**
     * The callback is handed to ScanQRCodeHelper along with the activity.
     */
    public static void scanQRCode(final Activity activity, final SdkCallback gamePayEntry, final Map sqrcode) {
        ScanQRCodeHelper.openScanQRCode(activity, gamePayEntry);
    }

    /**
     * Returns null in two cases: the user is not signed in, or the parsed passport lacks a jwt or
     * uid. Otherwise the map's keys come from differently named getters: "age" from getStatus,
     * "idmd5" from getExtraData and "guest" from getErrorCode.
     */
    public static Map<String, Object> getAccountInfo(){
        if (PnSdkApi.isSigned() == false) {
            PnLog.debug("PnSDK PnSDK", "getAccountInfo()：用户没登录，返回null");
            return null;
        }

        PnLog.verbose("PnSDK PnSDK", "getAccountInfo()");
        Map<String, Object> paraMap = null;
        PnAccountInfo accountInfo = JwtUtil.parsePassport();
        if (accountInfo != null && !TextUtils.isEmpty(accountInfo.getJwt())
                && !TextUtils.isEmpty(accountInfo.getUid())) {

            paraMap = new HashMap<>();
            paraMap.put("jwt", accountInfo.getJwt());
            paraMap.put("uid", accountInfo.getUid());
            paraMap.put("age", accountInfo.getStatus());
            paraMap.put("idmd5", accountInfo.getExtraData());
            paraMap.put("guest", accountInfo.getErrorCode());
            String aaStatus = "";
            // Map.getOrDefault exists only from API 24 (N). On older devices a plain get with a
            // null check does the same job, so a missing key gives "" on every version.
            if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.N){
                aaStatus = PnApplication.configMap.getOrDefault("privateAntiAStatus", "");
            } else {
                aaStatus = PnApplication.configMap.get("privateAntiAStatus");
                if (aaStatus == null) {
                    aaStatus = "";
                }
            }
            paraMap.put("aa-status", aaStatus   );
        }
        return paraMap;
    }

    /**
     * Times are cut to whole seconds, so the check drops calls in the same second rather than
     * calls less than one second apart. For example, calls at 100.2 s and 100.9 s both read 100,
     * so the second is dropped. Calls at 100.9 s and 101.1 s both pass.
     */
    public static void signIn(Activity activity) {
        PnLog.verbose("PnSDK PnSDK", "signIn(activity)");
        long currentTime = System.currentTimeMillis() / 1000;
        if ((currentTime - lastSignInTime) < 1) {
            PnLog.debug("PnSDK PnSDK", "调用signIn接口时间间距小于1秒，return");
            return;
        }
        lastSignInTime = currentTime;

        // Goes through this class's startActivity wrapper, which logs the call before starting
        // PnMainActivity.
        startActivity(activity, new Intent(activity, PnMainActivity.class));

    }

    public static void signOut(final Activity activity) {
        PnLog.verbose("PnSDK PnSDK", "signOut(activity)");
        PnSdkApi.getInstance().signOut(activity);
    }

    public static void deleteNotifications(List<String> notificationsIds) {
        PnLog.verbose("PnSDK PnSDK", "deleteNotifications(notificationIds)");
        // Cancels the scheduled notification work for the given ids.
        WorkScheduler.cancel(notificationsIds);
    }

    /**
     * FacebookHelper receives every forwarded result. resultListener gets only the request id, and
     * only when it is non-null.
     */
    public static void onActivityResult(int id, int resultCode, Intent data) {
        PnLog.verbose("PnSDK PnSDK", "onActivityResult(" + id + "," + resultCode + ")");
        FacebookHelper.getInstance().onActivityResult(id, resultCode, data);

        if (resultListener != null) {
            resultListener.onRequestResult(id);
        }
    }

    /**
     * 初始化接口
     */
    public static void startWithAppID(Activity activity, String appId, String secret, String channel, String extra){
        PnLog.verbose("PnSDK PnSDK", "SDK_VER: "+ PnSdkApi.buildTime);
        PnLog.verbose("PnSDK PnSDK", String.format(Locale.CHINA, "startWithAppID(activity,%s, %s, %s, %s)", appId, secret, channel, extra));
        // App ID, secret, channel and extra are passed unchanged to PnSdkApi.init.
        PnSdkApi.getInstance().init(activity, appId, secret, channel, extra);
    }

    /**
     * 查询商品列表数据
     * @param products   String类型商品ID
     */
    public static void queryWithProducts(final Activity activity, List<String> products, PurchasesUpdatedListener purchasesUpdatedListener){
        PnLog.verbose("PnSDK PnSDK", String.format(Locale.CHINA, "queryWithProducts(activity, %s)", products));
        if (products != null && products.size() > 0){
            for (String sku : products) {
                PnLog.debug("PnSDK PnSDK", "sku: " + sku);
            }
        }
        // Each query builds a new BillingManager with a null second argument, and the results go
        // to purchasesUpdatedListener. The loop above only logs the SKUs.
        BillingManager billingManager = new BillingManager(activity, null);
        billingManager.queryProducts(products, purchasesUpdatedListener);
    }

    /**
     * 格式化sku的本地化价格 (此价格可用于显示给终端用户)
     */
    public static String formatPrice(SkuDetails price){
        if(price == null){
            return "";
        }
        PnLog.debug("PnSDK PnSDK", "formatPrice(" + price.toString() + ")" );
        // The value from getPriceAmountMicros() is divided by one million. For example, 1990000 becomes 1.99.
        double d= price.getPriceAmountMicros() / 1000000.0;
        // DecimalFormat uses the default locale's symbols. Where that locale's decimal separator
        // is a comma, the indexOf(".") check below never matches, so the two-decimal text is kept
        // as it is, for example "1,50".
        DecimalFormat df = new DecimalFormat("0.00");
        String format = df.format(d);
        //货币对象
        Currency  currency = Currency.getInstance(price.getPriceCurrencyCode());

        // Trailing zeros are stripped, then any number that still has a fraction is re-formatted
        // to two decimals. Traces: "2.00" becomes "2." and then "2", with no further formatting.
        // "1.50" becomes "1.5", which still has a dot, so it goes back to "1.50". "1.99" is left
        // as "1.99".
        if(format.indexOf(".")>0){
            format=format.replaceAll("0+?$", "");//去掉多余的0
            format=format.replaceAll("[.]$", "");//如最后一位是.则去掉
            if(format.indexOf(".")>0){
                format = df.format(Double.valueOf(format));
            }
        }
        //在价格前加上货币符号
        String rt = currency.getSymbol() + format;
        PnLog.debug("PnSDK PnSDK", "formatPrice result: " + rt );
        return rt;
    }

    /**
     * Starts the activity through SafeDK's logging wrapper; a null intent is ignored.
     */
    public static void startActivity(Activity activity, Intent intent) {
        // The log line is written before the null check, so a null intent is logged too.
        Logger.d("SafeDK-Special|SafeDK: Call> Landroid/app/Activity;->startActivity(Landroid/content/Intent;)V");
        if (intent == null) {
            return;
        }
        activity.startActivity(intent);
    }

    /**
     * 申请权限
     * @param logBack 权限申请回调
     * @param showDialog 是否需要弹窗
     */
    public static void requestPermissions(Activity activity, PermissionListener logBack, boolean showDialog, String... permissions) {
        // Calling toString on the varargs array prints the array's identity, not its contents. The
        // loop below logs the actual permission names.
        PnLog.verbose("PnSDK PnSDK", "requestPermissions(activity , listener , " + showDialog +" , " + permissions.toString() + ")" );
        // The clone is used only to build the log line, and the original array is what gets passed
        // on.
        String[] permissionsArray =  permissions.clone();
        StringBuffer sb = new StringBuffer();
        if (permissionsArray.length > 0) {
            for (int i = 0; i < permissionsArray.length; i++) {
                sb.append(permissionsArray[i]).append(" ");
            }
            PnLog.debug("PnSDK PnSDK", "permissionsArrayStr: " + sb.toString());
        }
        // Passes the fixed string "sdk" as the fourth argument, along with the caller's showDialog
        // flag and permissions.
        PnSdkApi.getInstance().requestPermission(activity, logBack, "sdk", showDialog, permissions);
    }

    /**
     * Callback handed to scanQRCode. It carries a success flag, a result code and a failure
     * message.
     */
    public interface SdkCallback {
        void onScanQRCodeResult(boolean success, String resultCode, String failMsg);
    }

}
