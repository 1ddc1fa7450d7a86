/*
 * Handles QQ login through the Tencent SDK. init builds the shared Tencent instance from the
 * "qq_appid" config value. login stores the caller's LoginListener in a static field and starts
 * the SDK login with one shared IUiListener. The host forwards activity results to
 * onActivityResult, which passes login results to Tencent.onActivityResultData with that same
 * listener. Its callbacks read openid and access_token and make one onResult call on the stored
 * listener. Without a successful init, login and logout return without doing anything.
 */
package com.pn.sdk.analytics;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Build;
import android.text.TextUtils;

import com.pn.sdk.util.ConfigUtil;
import com.pn.sdk.util.PnLog;
import com.tencent.connect.common.Constants;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;

import org.json.JSONObject;

import java.util.HashMap;

public class TencentHelper {

    /**
     * Null until init succeeds; login and logout test it and return early while it is null.
     */
    public static Tencent tencent;

    /**
     * Replaced by each login call. The shared uiListener reads it when a result arrives, so the
     * latest caller receives the result.
     */
    private static LoginListener loginListener;

    /**
     * The same instance is passed to tencent.login and to onActivityResultData, so every login
     * result arrives in one place.
     */
    static IUiListener uiListener = new TencentLoginUiListener();

    private static class TencentLoginUiListener implements IUiListener{
        @Override
        public void onComplete(Object o) {
            PnLog.debug("PnSDK TencentHelper", "登录成功");
            JSONObject JsonBean = null;
            // The SDK result is cast to JSONObject, and its fields are read with optString, which
            // yields "" for missing keys.
            JsonBean = (JSONObject)o;

            String nickname = JsonBean.optString("nickname");
            String openid = JsonBean.optString("openid");
            PnLog.debug("PnSDK TencentHelper", "nickname:"+nickname);
            PnLog.debug("PnSDK TencentHelper", "openid:"+openid);
            //登录后返回的accessToken
            String accessToken = JsonBean.optString("access_token");
            PnLog.debug("PnSDK TencentHelper", "accessToken isEmpty:"+TextUtils.isEmpty(accessToken));
            if(!TextUtils.isEmpty(openid)){
                // Example: openid "ABC" with no access_token reports success with an empty token
                // and a note. A missing openid reports failure with empty id and token.
                if(TextUtils.isEmpty(accessToken)){
                    loginListener.onResult(true, openid, "", "TencentLoginUiListener 获取accessToken为空！");
                }else{
                    loginListener.onResult(true, openid, accessToken, "");
                }

            }else{
                loginListener.onResult(false, "", "", "TencentLoginUiListener 获取openid失败！");
            }
        }
        @Override
        public void onError(UiError uiError) {
            PnLog.debug("PnSDK TencentHelper", "登录异常");
            loginListener.onResult(false, "", "", "uiError:" +uiError.toString());
        }
        @Override
        public void onCancel() {
            PnLog.debug("PnSDK TencentHelper", "登录取消");
            loginListener.onResult(false, "", "", "cancel");
        }
    }

    /**
     * 初始化
     * @param activity
     */
    public static void init(Activity activity) {
        PnLog.verbose("PnSDK TencentHelper", "init()");
        String mAppId = getAppId();
        if (TextUtils.isEmpty(mAppId)) {
            PnLog.debug("PnSDK TencentHelper", "mAppId is empty,return.");
            return;
        }
        // Called before createInstance, with the device model as the second argument.
        Tencent.setIsPermissionGranted(true, Build.MODEL);

        // On a null result only an error is logged, and tencent stays null, so login does nothing.
        tencent = Tencent.createInstance(mAppId, activity, "");
        if(tencent ==null){
            PnLog.error("PnSDK TencentHelper", "Tencent instance create fail!");
        }

    }


    // 从app_config 获取QQ登录的appId: qq_appid
    private static String getAppId(){
        PnLog.verbose("PnSDK TencentHelper","**--getAppId()--**");
        String appId = ConfigUtil.getConfig("qq_appid");
        if(TextUtils.isEmpty(appId)){
            PnLog.error("PnSDK TencentHelper", "getAppId()>> not config qq appId , please check! return empty!");
            return "";
        }

        PnLog.debugInfo("PnSDK TencentHelper", "appId :" + appId);
        return appId;
    }

    /**
     * 登录
     * @param activity
     * @param loginListener
     */
    public static void login(final Activity activity, LoginListener loginListener) {
        PnLog.verbose("PnSDK TencentHelper","login()");
        if (tencent == null) {
            PnLog.debug("PnSDK TencentHelper", "mTencent is null, return");
            return;
        }

        TencentHelper.loginListener = loginListener;

        PnLog.verbose("PnSDK TencentHelper", "isSessionValid false");
        HashMap<String, Object> extraParams = new HashMap<String, Object>();
        // Only a sensor-landscape activity gets KEY_RESTORE_LANDSCAPE set to false; other
        // orientations leave the key out.
        if(activity.getRequestedOrientation() == ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE){
            extraParams.put(Constants.KEY_RESTORE_LANDSCAPE, false);
        }
        // Requests scope "all", turns the QR code option off and enables the download URL option.
        extraParams.put(Constants.KEY_SCOPE, "all");
        extraParams.put(Constants.KEY_QRCODE, false);
        extraParams.put(Constants.KEY_ENABLE_SHOW_DOWNLOAD_URL, true);
        tencent.login(activity, uiListener, extraParams);
    }

    /**
     * 退出登录
     * @param activity
     */
    public static void logout(Activity activity){
        PnLog.verbose("PnSDK TencentHelper","logout()");
        if(tencent == null){
            PnLog.debug("PnSDK TencentHelper", "mTencent is null, return");
            return;
        }
        tencent.logout(activity);
    }

    /**
     * 在QQ登录中调用.
     * On login, result returned here.
     */
    public static void onActivityResult(int requestCode, int resultCode, Intent intent){
        // Only Constants.REQUEST_LOGIN is forwarded; other request codes are ignored here.
        if(requestCode == Constants.REQUEST_LOGIN){
            Tencent.onActivityResultData(requestCode,resultCode,intent,uiListener);
        }
    }


}
