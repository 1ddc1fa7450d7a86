/*
 * Wraps TapTap login for the host app. Every public method first checks that ConfigUtil has a
 * non-empty "tap_clientid" and returns quietly if not. init hands that id to TapLoginHelper.
 * login, on the UI thread, registers a result callback for the given LoginListener and then starts
 * the login with the "public_profile" scope, so the callback is in place before any result
 * arrives. The callback reads the openid and the current access token and turns success, failure
 * or cancel into one onResult call.
 */
package com.pn.sdk.analytics;

import android.app.Activity;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.pn.sdk.util.ConfigUtil;
import com.pn.sdk.util.PnLog;
import com.taptap.sdk.LoginSdkConfig;
import com.taptap.sdk.TapLogin;
import com.taptap.sdk.TapLoginException;
import com.taptap.sdk.TapLoginHelper;
import com.taptap.sdk.TapUser;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * TapTap登录辅助类
 */
public class TapTapHelper {

    // 初始化
    public static void init(Activity act) {
        PnLog.debug("PnSDK TapTapHelper", "initTapTap()");
        // Without a client id the TapTap SDK is never initialised, and login and logout below do
        // nothing as well.
        if(!isConfigTap()){
            return;
        }
        /**
         * TapTap sdk初始化
         * @param activity (current)
         * @param mTapClientId
         * @param taptapLoginSdkConfig
         */
        String mTapClientId = ConfigUtil.getConfig("tap_clientid");

        TapLoginHelper.init(act, mTapClientId, new LoginSdkConfig());
    }


    /**
     * 获取Tap版本
     * @return ver:String
     */
    public static String getTapVer(){
        PnLog.verbose("PnSDK TapTapHelper","**--getTapVer()--**");
        if(!isConfigTap()){
            PnLog.debug("PnSDK TapTapHelper", "!isConfigTap 返回空字符串");
            return "";
        }

        // Fixed string, returned only when TapTap is configured; otherwise callers get "".
        String ver = "2.6.0";
        PnLog.debug("PnSDK TapTapHelper", "getTapVer(): " + ver);
        return ver;
    }




    // 登录结果, 注意在登录动作执行之前调用才生效
    private static void registerLoginCallback(final LoginListener loginListener) {
        PnLog.debug("PnSDK TapTapHelper", "registerLoginResult()");
        if(!isConfigTap()) return;
        // Each call registers a new callback that captures this loginListener, so results go to
        // the listener of the latest login.
        TapLoginHelper.registerLoginCallback(new TapLoginHelper.TapLoginResultCallback() {
            /**
             * 登录成功的回调方法：
             * @param tapUser : tap账号信息
             */
            @Override
            public void onLoginSuccess(TapUser tapUser) {
                PnLog.debug("PnSDK TapTapHelper", "---TapUser content begin ---");
                PnLog.debug("PnSDK TapTapHelper", "objectId: " + tapUser.objectId);
                PnLog.debug("PnSDK TapTapHelper", "nickName: " + tapUser.nickName);
                PnLog.debug("PnSDK TapTapHelper", "avatar: " + tapUser.avatar);
                PnLog.debug("PnSDK TapTapHelper", "unionid: " + tapUser.unionid);
                PnLog.debug("PnSDK TapTapHelper", "openid: " + tapUser.openid);
                PnLog.debug("PnSDK TapTapHelper", "---TapUser content end ---");

                JSONObject tapUserJson;
                try {
                    PnLog.debug("PnSDK TapTapHelper", "onLoginSuccess>>生成 TapUserJsonStr");
                    Gson gson = new Gson();
                    // The user object goes through Gson into a JSONObject so that openid is read
                    // by its JSON field name. optString gives "" when the field is absent.
                    String tapUserJsonStr = gson.toJson(tapUser);
                    PnLog.info("PnSDK TapTapHelper", "onLoginSuccess>> tapUserJsonStr: " + tapUserJsonStr);
                    tapUserJson = new JSONObject(tapUserJsonStr);
                } catch (JSONException e) {
                    e.printStackTrace();
                    PnLog.error("PnSDK TapTapHelper", "Tap登录传json转换对象时发生异常! JSONException: " + e);
                    // A conversion failure is reported once, and the token is not read.
                    loginListener.onResult(false, "", "" , "Tap登录传json转换对象时发生异常");

                    return;
                }


                String openid = tapUserJson.optString("openid");
                // The token passed on is the kid of the current access token.
                String accessToken = TapLogin.getCurrentAccessToken().getKid();
                PnLog.debug("PnSDK TapTapHelper", "TapTapHelper--------openid:"+openid);
                PnLog.debug("PnSDK TapTapHelper", "TapTapHelper--------accessToken isEmpty:"+TextUtils.isEmpty(accessToken));
                if(!TextUtils.isEmpty(openid)){
                    // An empty token still counts as a success: the caller gets the openid, an
                    // empty token and a message saying the token was empty.
                    if(TextUtils.isEmpty(accessToken)){
                        loginListener.onResult(true, openid, "", "Tap登录获取accessToken为空！");
                    }else{
                        loginListener.onResult(true, openid, accessToken, "");
                    }
                }else{
                    loginListener.onResult(false, "", "", "Tap登录获取openid失败！");
                }
            }

            /**
             * 登录失败的回调方法：
             * @param tapLoginException：登录异常
             */
            @Override
            public void onLoginFail(TapLoginException tapLoginException) {
                PnLog.debug("PnSDK TapTapHelper", "onLoginFail(TapLoginException tapLoginException)：" + tapLoginException);
                // The caller receives the exception's toString as failMsg.
                loginListener.onResult(false, "", "", tapLoginException.toString());
            }

            /**
             * 登录取消的回调方法
             */
            @Override
            public void onLoginCancel() {
                PnLog.debug("PnSDK TapTapHelper", "onLoginCancel");
                loginListener.onResult(false, "", "", "cancel");
            }
        });
    }


    /**
     * 通用登录方法：
     * @param act 当前活动
     * @param loginListener 接口
     */
    public static void login(final Activity act, final LoginListener loginListener) {

        PnLog.debug("PnSDK TapTapHelper", "login()");
        // When TapTap is not configured this returns before anything is registered, so the caller
        // gets no onResult at all.
        if(!isConfigTap()) return;

        // Both steps run on the UI thread in this order, which keeps the callback registration
        // ahead of startTapLogin.
        act.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                /**
                 * 注册 TapSdk 登录结果回调监听
                 */
                registerLoginCallback(loginListener);

                // 开始 登录调用
                TapLoginHelper.startTapLogin(act,
                        new String[]{
                                /**
                                 * public_profile(用户的公开信息)。
                                 */
                                "public_profile"});
            }
        });
    }

    public static void logout() {
        PnLog.debug("PnSDK TapTapHelper", "logout()");
        if(!isConfigTap()) return;
        TapLoginHelper.logout();
    }



    private static boolean isConfigTap() {
        PnLog.debug("PnSDK TapTapHelper", "isConfigTap()");
        // Read from ConfigUtil on every check rather than cached, so the answer follows the
        // current config.
        String tapClientId = ConfigUtil.getConfig("tap_clientid");
        if(TextUtils.isEmpty(tapClientId)){
            PnLog.debug("PnSDK TapTapHelper", "tapClientId is empty, not config tap");
            return false;
        }else{
            PnLog.debug("PnSDK TapTapHelper", "has tapClientId , config tap");
            return true;
        }
    }
}
