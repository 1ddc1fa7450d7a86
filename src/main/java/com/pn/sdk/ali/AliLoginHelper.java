/*
 * Wraps the phone-number authentication SDK for one-tap login. A lazily created singleton builds a
 * PhoneNumberAuthHelper in its constructor, sets the SDK secret, checks the environment and
 * pre-warms the auth page. getLoginToken then restyles that page for the requested orientation and
 * asks for a token with a 5000 ms timeout. Results come back through an inner listener that reads
 * the static tokenListener at callback time, so each getInstance call redirects later results to
 * its own listener. The instance keeps the sdkInfo from the call that created it, and getInstance
 * must have succeeded before getLoginToken, which reads the static appContext.
 */
package com.pn.sdk.ali;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.mobile.auth.gatewayauth.AuthRegisterViewConfig;
import com.mobile.auth.gatewayauth.AuthUIConfig;
import com.mobile.auth.gatewayauth.AuthUIControlClickListener;
import com.mobile.auth.gatewayauth.CustomInterface;
import com.mobile.auth.gatewayauth.PhoneNumberAuthHelper;
import com.mobile.auth.gatewayauth.PreLoginResultListener;
import com.mobile.auth.gatewayauth.TokenResultListener;
import com.pn.sdk.util.PnLog;
import com.pn.sdk.util.PnUtils;
import com.pn.sdk.util.ScreenSize;

/**
 * 阿里一键登录辅助类
 */

public class AliLoginHelper {

    private static final String ALI_HELPER = "PnSDK AliMobileLoginHelper 一键登录：";

    /**
     * Assigned once under the class lock and never reset, so an instance whose init failed stays
     * in place for the life of the process.
     */
    private static AliLoginHelper instance;
    /**
     * Overwritten by every getInstance call with a non-null context, so getLoginToken may build
     * views and request tokens with a newer context than the one the instance was created with.
     */
    private static Context appContext;
    /**
     * Static so the auth callbacks created in init always forward to the listener from the most
     * recent getInstance call.
     */
    private static TokenResultListener tokenListener;
    //用于获取手机号的授权控制器
    private PhoneNumberAuthHelper authHelper;
    //运营商SDK配置信息：阿里 SDK info密钥对
    private String sdkInfo = "";
    //运营商 SDK 自定义页面
    private ImageView iconView;
    /**
     * Stored by getLoginToken on each request; nothing in this class reads them back.
     */
    private String sceneData = "";
    private String sceneExtra = "";

    /**
     * 获取单例
     */
    public static AliLoginHelper getInstance(Context context, TokenResultListener listener, String mSdkInfo){
        PnLog.debug(ALI_HELPER, "AliMobileLoginHelper getInstance");
        // A null context returns null and leaves the saved context and listener unchanged, so
        // callers have to check the result.
        if(context != null){
            appContext = context;
            tokenListener = listener;
            // Double-checked creation: mSdkInfo only takes effect on the call that actually builds
            // the instance, and later values are ignored.
            if(instance == null){
                synchronized (AliLoginHelper.class) {
                    if(instance == null){
                        instance = new AliLoginHelper(context, mSdkInfo);
                    }
                }
            }
        }else{
            PnLog.debug(ALI_HELPER, "context is null , getInstance fail!");
            return null;
        }
        return instance;
    }

    /**
     * Builds the auth helper once. Any failure inside init is logged and swallowed, which leaves
     * authHelper null or only partly set up.
     */
    private AliLoginHelper(Context context, String mSdkInfo){
        PnLog.verbose(ALI_HELPER, "**----AliMobileLoginHelper()----**");
        sdkInfo = mSdkInfo;
        PnLog.debugInfo(ALI_HELPER, "aliAuthSdkInfo empty: " + TextUtils.isEmpty(sdkInfo));
        // Refreshes the shared screen size from the context before init runs.
        ScreenSize.updateScreenSize(context);
        try {
            init(context);
        } catch (Exception e) {
            PnLog.error(ALI_HELPER, "初始化一键登录失败");
            e.printStackTrace();
        } catch (Error error){
            PnLog.error(ALI_HELPER, "初始化一键登录错误");
            error.printStackTrace();
        }
        PnLog.debug(ALI_HELPER, "ali auth version: 2.12.3");
    }

    /**
     *  获取登录token
     *  orientation 方向获取token为获取对应方向的token
     */
    public void getLoginToken(int orientation, String mSceneData, String mSceneExtra) {
        PnLog.verbose(ALI_HELPER, "**--getLoginToken()--**");
        // Guards against the case where init failed before the auth helper was assigned; the
        // listener is told the request failed.
        if (authHelper == null) {
            PnLog.error(ALI_HELPER, "getLoginToken()>> mAlicomAuthHelper is null , not init() eturn!");
            if (tokenListener != null) {
                tokenListener.onTokenFailed("mAlicomAuthHelper is null , not init()");
            }
            return;
        }
        // Stored only after the null check, so a request that fails early leaves the previous
        // values in place.
        sceneData = mSceneData;
        sceneExtra = mSceneExtra;
        // 重新设置页面
        if (orientation == 0) {
            configAuthPageScaled(appContext, orientation);
        } else {
            configAuthPage(appContext, orientation);
        }
        PnLog.info(ALI_HELPER, "请求登录token");
        //设置 timeout 5000ms
        authHelper.getLoginToken(appContext, 5000);
    }

    /**
     * 初始化一键登录 ，并加速拉起授权页
     */
    private void init(Context context) {
        PnLog.verbose(ALI_HELPER, "**--init()--**");
        // 初始化 helper 获取授权控制器
        authHelper = PhoneNumberAuthHelper.getInstance(context, new TokenResultListener() {
            @Override
            public void onTokenSuccess(String result) {
                if (tokenListener != null) {
                    tokenListener.onTokenSuccess(result);
                }
            }

            @Override
            public void onTokenFailed(String result) {
                if (tokenListener != null) {
                    tokenListener.onTokenFailed(result);
                }
            }
        });

        // Reporter logging follows the private track-log switch. This runs before the sdkInfo
        // check, so it applies even when no secret is set.
        if (PnUtils.isPrivateTrackLogEnabled()){
            authHelper.getReporter().setLoggerEnable(true);
        }else {
            authHelper.getReporter().setLoggerEnable(false);
        }

        // With no SDK info the helper exists but never has its secret set. getLoginToken still
        // runs and is expected to report failure through onTokenFailed.
        if (TextUtils.isEmpty(sdkInfo)) {
            PnLog.error(ALI_HELPER, "mSdkInfo is empty , setAuthSDKInfo faild!");
            return;
        }
        //设置 sdkinfo
        authHelper.setAuthSDKInfo(sdkInfo);

        //检查当前环境及初始化网络
        authHelper.checkEnvAvailable(PhoneNumberAuthHelper.SERVICE_TYPE_LOGIN);

        //一键登录设置监听点击事件的监听器
        authHelper.setUIClickListener(new AuthUIControlClickListener() {
            // UI click events from the auth page are received and ignored.
            @Override
            public void onClick(String code, Context context, String jsonString) {
            }
        });

        //加速拉起授权页
        authHelper.accelerateLoginPage(5000, new PreLoginResultListener() {
            // Pre-login results are ignored; only the result of the later getLoginToken reaches
            // tokenListener.
            @Override
            public void onTokenSuccess(String vendor) {
            }

            @Override
            public void onTokenFailed(String vendor, String ret) {
            }
        });
    }



    /**
     * 设置授权页面
     */
    private void configAuthPage(Context context, final int orientation) {
        PnLog.verbose(ALI_HELPER, "**--configLoginTokenPort()--**");
        setupIconView(context, orientation);
         // Both registration lists are cleared before the logo is added, so repeated getLoginToken
         // calls do not stack duplicate custom views.
         authHelper.removeAuthRegisterXmlConfig();
         authHelper.removeAuthRegisterViewConfig();
        // The logo is registered under the key switch_acc_tv with root view id 0, and its click
        // handler does nothing.
        authHelper.addAuthRegistViewConfig("switch_acc_tv", new AuthRegisterViewConfig.Builder()
                .setView(iconView)
                .setRootViewId(0)
                .setCustomInterface(new CustomInterface() {
                    @Override
                    public void onClick(Context context) {
                    }
                }).build());

        // Uses fixed offsets: number field at 180 and slogan at 220. Privacy terms start unchecked
        // with the checkbox hidden, the nav bar is hidden and the status bar stays visible. The
        // caller's orientation is passed through to setScreenOrientation unchanged.
        authHelper.setAuthUIConfig(new AuthUIConfig.Builder()
                .setAppPrivacyColor(Color.parseColor("#d2d2d2"), Color.parseColor("#929292"))
                .setPrivacyState(false).setPrivacyBefore("登录即同意")
                .setCheckboxHidden(true)
                .setStatusBarColor(Color.TRANSPARENT).setStatusBarUIFlag(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN)
                .setLightColor(false)
                .setNavHidden(true)
                .setNavColor(Color.parseColor("#FC4F08"))
                .setStatusBarHidden(false)
                .setAuthPageActIn("in_activity", "out_activity")
                .setAuthPageActOut("in_activity", "out_activity")
                .setSloganTextColor(Color.parseColor("#d2d2d2"))
                .setLogBtnText("本机号码一键登录").setLogBtnTextColor(Color.WHITE).setLogBtnBackgroundPath("pn_phonenumber_submit")
                .setSwitchAccText("其他方式登录 >")
                .setVendorPrivacyPrefix("《")
                .setVendorPrivacySuffix("》")
                .setScreenOrientation(orientation)
                .setSloganTextSize((int) 12)
                .setNumFieldOffsetY(180)
                .setSloganOffsetY(220)
                .create());

    }


    /**
     * 设置 logo
     */
    private void setupIconView(Context context, final int orientation) {
        // 使用应用图标作为 logo
        iconView = new ImageView(context);
        // A new 82 dp square ImageView is built on every call, so each page config gets a fresh
        // view; at density 3.0 that is 246 px (82 × 3 + 0.5, truncated).
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
                DisplayUtil.dpToPx(context, 82), DisplayUtil.dpToPx(context, 82));
        layoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
        // Raw pixel counts pass through pxToDp: at density 3.0, 5 becomes 2 and 315 becomes 105.
        layoutParams.topMargin = (orientation == 0) ?
                DisplayUtil.pxToDp(context, 5) : DisplayUtil.pxToDp(context, 315);
        // loadAppIcon can return null, which leaves the view without an image.
        iconView.setImageDrawable(loadAppIcon(context));
        iconView.setLayoutParams(layoutParams);
    }

    /**
     * Loads the host app's own icon through PackageManager; any lookup failure is printed and null
     * is returned.
     */
    private Drawable loadAppIcon(Context context){
        Drawable icon = null;
        try {
            PackageManager pm= context.getPackageManager();
            String packagename = context.getPackageName();
            ApplicationInfo appInfo= pm.getApplicationInfo(packagename, 0);
            icon = appInfo.loadIcon(pm);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return icon;
    }


    /**
     * 设置授权页面（orientation 为 0 时使用）
     */
    private void configAuthPageScaled(Context context, final int orientation) {
        PnLog.verbose(ALI_HELPER, "**--configLoginTokenPort()--**");
        setupIconView(context, orientation);
        authHelper.removeAuthRegisterXmlConfig();
        authHelper.removeAuthRegisterViewConfig();

        authHelper.addAuthRegistViewConfig("switch_acc_tv", new AuthRegisterViewConfig.Builder()
                .setView(iconView)
                .setRootViewId(0)
                .setCustomInterface(new CustomInterface() {
                    @Override
                    public void onClick(Context context) {
                    }
                }).build());

        // Cast binds before the division: at 2000 px screen height and density 3.0, pxToDp gives
        // 667, times 0.6 is 400.2, cast to 400, halved to 200, plus 50 gives 250.
        int logBtnOffsetY = (int) (DisplayUtil.pxToDp(context, DisplayUtil.getScreenHeight(context)) * 0.6) / 2 + 50;
        // Differs from configAuthPage by hiding the status bar, setting number size 25, moving
        // number and slogan up to 100 and 140, and placing the switch link and privacy text from
        // the bottom. 932 px becomes 311 at density 3.0.
        authHelper.setAuthUIConfig(new AuthUIConfig.Builder()
                .setAppPrivacyColor(Color.parseColor("#d2d2d2"), Color.parseColor("#929292"))
                .setPrivacyState(false).setPrivacyBefore("登录即同意")
                .setCheckboxHidden(true)
                .setStatusBarColor(Color.TRANSPARENT).setStatusBarUIFlag(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN)
                .setLightColor(false)
                .setNavHidden(true)
                .setNavColor(Color.parseColor("#FC4F08"))
                .setStatusBarHidden(true)
                .setAuthPageActIn("in_activity", "out_activity")
                .setAuthPageActOut("in_activity", "out_activity")
                .setSloganTextColor(Color.parseColor("#d2d2d2"))
                .setNumberSize(25)
                .setLogBtnText("本机号码一键登录").setLogBtnTextColor(Color.WHITE).setLogBtnBackgroundPath("pn_phonenumber_submit")
                .setLogBtnOffsetY(logBtnOffsetY)
                .setLogBtnWidth(DisplayUtil.pxToDp(context,932))
                .setSwitchAccText("其他方式登录 >")
                .setVendorPrivacyPrefix("《")
                .setVendorPrivacySuffix("》")
                .setScreenOrientation(orientation)
                .setSloganTextSize((int) 12)
                .setNumFieldOffsetY(100)
                .setSloganOffsetY(140)
                .setSwitchOffsetY_B(DisplayUtil.pxToDp(context, 125))
                .setPrivacyOffsetY_B(DisplayUtil.pxToDp(context, 35))
                .create());

    }
}
