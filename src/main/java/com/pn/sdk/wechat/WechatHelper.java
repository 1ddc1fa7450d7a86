/*
 * Static wrapper around the WeChat OpenSDK for login and payment. registerApp must run first: it
 * builds the shared IWXAPI from the "wx_appid" config value and registers it. Until then,
 * requestWxLogin and sendPayReq return at once and isWxInstalled returns false. The callbacks for
 * login and pay are kept in public static fields, so each new request replaces the earlier
 * callback.
 */
package com.pn.sdk.wechat;

import android.content.Context;
import android.text.TextUtils;

import com.pn.sdk.account.AuthRequest;
import com.pn.sdk.analytics.LoginListener;
import com.pn.sdk.util.ConfigUtil;
import com.pn.sdk.util.JsToastHelper;
import com.pn.sdk.util.PnLog;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import org.json.JSONException;
import org.json.JSONObject;

public class WechatHelper {
    public static PayResultCallback payCallback;
    private static IWXAPI api;
    public static LoginListener loginCallback;

    /**
     * Returns the configured id, or "" when it is missing; registerApp still goes on to build the
     * API with that empty id.
     */
    public static String getAppId() {
        PnLog.verbose("PnSDK WechatHelper", "**--getAppId()--**");

        String key = ConfigUtil.getConfig("wx_appid");
        if(TextUtils.isEmpty(key) ){
            PnLog.error("PnSDK WechatHelper", "getAppId()>> not config wx appId , please check! return empty!");
            return "";
        }
        PnLog.debugInfo("PnSDK WechatHelper", "appId :" + key);
        return  key;
    }

    public static void registerApp(Context context) {
        PnLog.verbose("PnSDK WechatHelper", "**--regToWx()--**");

        String appId = getAppId();
        // The false argument turns off signature checking.
        api = WXAPIFactory.createWXAPI(context, appId, false);
        PnLog.debug("PnSDK WechatHelper", "registerApp appId: " + appId);

        // 将该app注册到微信
        api.registerApp(appId);
    }

    public static void requestWxLogin(String random,  LoginListener callback) {
        PnLog.verbose("PnSDK WechatHelper", "**--requestWxLogin()--**");

        // Without registerApp this returns silently, and the listener is never called.
        if (api == null) {
            PnLog.debug("PnSDK WechatHelper", "requestWxLogin()>> api is null , return!");
            return;
        }

        // When WeChat is missing, only a toast is shown; loginCallback is not replaced and the
        // listener is not called.
        if( !api.isWXAppInstalled()){
            PnLog.debug("PnSDK WechatHelper", "WXApp not installed , return!!");
            JsToastHelper.showToast("微信未安装!");
            return;
        }

        // Stored only after both checks pass.
        loginCallback = callback;

        PnLog.debug("PnSDK WechatHelper", "实例化 SendAuth.Req");
        final SendAuth.Req req = new SendAuth.Req();
        // 授权读取用户信息
        String scope = "snsapi_userinfo";

        req.scope = scope;

        // 自定义信息
        req.state = random;
        boolean reqResult = false;
        // The result is only logged; a false here does not reach the listener.
        reqResult = api.sendReq(req);

        PnLog.debug("PnSDK WechatHelper", "requestWxLogin()>> reqResult: " + reqResult);
    }

    public static void sendPayReq(String payData, AuthRequest request) {
        PnLog.verbose("PnSDK WechatHelper", "**--sendPayReq--**");

        if (api == null ) {
            PnLog.debug("PnSDK WechatHelper", "sendPayReq()>> api is null , return!");
            return;
        }

        // Set before the install check so that the callback can be told false, and it is replaced
        // even if the send later fails.
        payCallback = request.request;

        if( !api.isWXAppInstalled()){
            if( payCallback != null){
                PnLog.debug("PnSDK WechatHelper", "WXApp not installed , notity!");
                payCallback.onResult(false);
            }
            PnLog.debug("PnSDK WechatHelper", "WXApp not installed , return!");
            return;
        }

        PayReq req = new PayReq();

        JSONObject object = null;
        try {
            // Each field is copied only when its key is present, and a missing "package" becomes
            // "Sign=WXPay". For {"appid":"x","prepayid":"y"}, appId and prepayId are set,
            // packageValue is "Sign=WXPay", and the rest stay unset. Malformed JSON is caught, req
            // keeps whatever was set before the failure, and the request is still sent.
            object = new JSONObject(payData);

            if( object.has("appid"))   { req.appId = object.getString("appid");  }
            if( object.has("partnerid")) { req.partnerId = object.getString("partnerid"); }
            if( object.has("prepayid")) { req.prepayId = object.getString("prepayid"); }
            if( object.has("package"))  { req.packageValue = object.getString("package");  }
            else{
                req.packageValue = "Sign=WXPay";
            }
            if( object.has("noncestr")) { req.nonceStr = object.getString("noncestr"); }
            if( object.has("timestamp"))  { req.timeStamp = object.getString("timestamp"); }

            if( object.has("sign"))  { req.sign = object.getString("sign");  }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        JSONObject extObj = new JSONObject();
        try {
            // Maps accountName to "productid", token to "orderid" and mode to "amount".
            extObj.put("productid",request.accountName);
            extObj.put("orderid",request.token);
            extObj.put("amount",request.mode);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        req.extData = extObj.toString();

        PnLog.debug("PnSDK WechatHelper", "sendPayReq()>> extData: " + req.extData);

        // The return value is not checked, and payCallback is not called on this path.
        api.sendReq(req);

        PnLog.debug("PnSDK WechatHelper", "sendPayReq()>> end ");
    }

    public static boolean isWxInstalled(){
        // Returns false whenever registerApp has not run.
        if (api == null) {
            PnLog.debug("PnSDK WechatHelper", "api is null ,return false");
            return false;
        }
        return  api.isWXAppInstalled();
    }

}
