/*
 * Wraps the Facebook SDK for login and app-event logging behind a lazily created singleton. The
 * constructor reads the Facebook app id from the app's string resources and creates the
 * CallbackManager only when that id is non-empty. Every event method returns early without the id
 * and builds a new AppEventsLogger per call. Login results arrive through the CallbackManager, so
 * the host activity has to pass its onActivityResult to this helper. The static
 * isFacebookConfigured instead reads the id from ConfigUtil, a separate source from the resource
 * value the instance uses.
 */
package com.pn.sdk.analytics;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.FacebookSdk;
import com.facebook.Profile;
import com.facebook.appevents.AppEventsLogger;
import com.facebook.internal.CallbackManagerImpl;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.pn.sdk.application.PnApplication;
import com.pn.sdk.util.AppIdHelper;
import com.pn.sdk.util.ConfigUtil;
import com.pn.sdk.util.PnLog;

import java.util.Arrays;

public class FacebookHelper {
    private static FacebookHelper instance;
    private String appId;
    private CallbackManager callbackManager;

    /**
     * Created on the first call and reused afterwards.
     */
    public static FacebookHelper getInstance() {
        if (instance != null) {
            return instance;
        }
        instance = new FacebookHelper();
        return instance;
    }

    private FacebookHelper() {
    	// Reads the app id from the string resource that AppIdHelper resolves by the name
    	// facebook_appid.
    	appId = PnApplication.application.getString(AppIdHelper.getResourceId("facebook_appid", "string"));

        if (!TextUtils.isEmpty(appId)) {
            PnLog.debug("PnSDK FacebookHelper", "facebookAppId not empty,callbackManager create()");
            callbackManager = CallbackManager.Factory.create();
        }
    }

    public static String getFacebookAppId() {
        return ConfigUtil.getConfig("facebook_appid");
    }

    public static boolean isFacebookConfigured() {
        return !TextUtils.isEmpty(getFacebookAppId());
    }

    /**
     * Returns the SDK version, or an empty string when no app id is set.
     */
    public String getFacebookVersion() {
        if (TextUtils.isEmpty(appId)) {
            PnLog.debug("PnSDK FacebookHelper", "facebookAppId is empty, getVersion false! ");
            return "";
        }

        String SDKVersion = FacebookSdk.getSdkVersion();
        PnLog.debug("PnSDK FacebookHelper", "facebook >> Version：" + SDKVersion);

        return SDKVersion;
    }

    /**
     * Reports through listener.onResult, with success first, the Facebook user id second and an
     * error text last. A current unexpired token with a profile returns the profile id at once,
     * without showing login UI. Otherwise the callback is registered and login starts with the
     * public_profile permission.
     */
    public void login(Activity activity, final LoginListener listener) {
        PnLog.debug("PnSDK FacebookHelper", "facebook login");
        Boolean loggedIn = false;
        AccessToken accessToken = AccessToken.getCurrentAccessToken();
        if (accessToken != null) {
            loggedIn = !accessToken.isExpired();
        }

        if (loggedIn) {
            Profile profile = Profile.getCurrentProfile();
            if (profile != null) {
                listener.onResult(true, profile.getId(), "", "");
                return;
            }
        }

        // Registered on the shared LoginManager on every login call that reaches this point,
        // before logInWithReadPermissions starts the flow.
        LoginManager.getInstance().registerCallback(callbackManager, new FacebookCallback<LoginResult>() {
            @Override
            public void onSuccess(LoginResult loginResult) {
                PnLog.debug("PnSDK FacebookHelper", "facebook login onSuccess");

                // A success without an access token is reported as a failure, and the session is
                // logged out.
                if (loginResult == null || loginResult.getAccessToken() == null) {
                    PnLog.error("PnSDK FacebookHelper", "loginResult is null ,return!");
                    listener.onResult(false, "", "", "Facebook获取AccessToken异常！");
                    logout();
                    return;
                }

                String userId = loginResult.getAccessToken().getUserId();
                PnLog.debug("PnSDK FacebookHelper", "userId: " + userId);

                listener.onResult(true, userId, "", "");
            }

            @Override
            public void onCancel() {
                PnLog.debug("PnSDK FacebookHelper", "Facebook login onCancel");
                // Cancellation is reported as a failure with an empty message.
                listener.onResult(false, "", "", "");
            }

            @Override
            public void onError(FacebookException exception) {
                PnLog.error("PnSDK FacebookHelper", "Fabcebook onError: " + exception.toString());
                if (exception != null) {
                    listener.onResult(false, "", "", exception.getMessage());
                } else {
                    listener.onResult(false, "", "", "Facebook 登录错误！");
                }
                // After an error, any current token is cleared by logging out.
                AccessToken accessToken = AccessToken.getCurrentAccessToken();
                if (accessToken != null) {
                    LoginManager.getInstance().logOut();
                }
            }
        });
        LoginManager.getInstance().logInWithReadPermissions(activity, Arrays.asList("public_profile"));
    }

    /**
     * Forwards a result to the CallbackManager only when an app id is set, the SDK is initialized
     * and the request code is Facebook's login or share code; every other result is ignored.
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        PnLog.debug("PnSDK FacebookHelper", "requestCode:" + requestCode);

        if (TextUtils.isEmpty(appId) || !FacebookSdk.isInitialized()) {
            PnLog.error("PnSDK FacebookHelper", "onActivityResult facebookAppId is empty, or facebook not initialized! facebookAppId: " + appId);
            return;
        }

        if (requestCode != CallbackManagerImpl.RequestCodeOffset.Login.toRequestCode()
                && requestCode != CallbackManagerImpl.RequestCodeOffset.Share.toRequestCode()) {
            PnLog.debug("PnSDK FacebookHelper", "not facebook login or share ,return");
            return;
        }

        if (callbackManager != null) {
            callbackManager.onActivityResult(requestCode, resultCode, data);
        }
    }

    public void logout() {
        PnLog.debug("PnSDK FacebookHelper", "facebook logout");
        LoginManager.getInstance().logOut();
    }

    /**
     * Logs fb_mobile_complete_registration unless the app id is missing or
     * EventHelper.checkAndTrack returns true for that name.
     */
    public void completedRegistration() {
        if (TextUtils.isEmpty(appId)) {
            PnLog.debug("PnSDK FacebookHelper", "facebookAppId is empty, completedRegistration return! ");
            return;
        }

        PnLog.debug("PnSDK FacebookHelper", "completedRegistration");

        String appEventNameCompletedRegistration = "fb_mobile_complete_registration";
        if (EventHelper.getInstance().checkAndTrack(appEventNameCompletedRegistration)) {
            PnLog.debug("PnSDK FacebookHelper", "completedRegistration>> 取消统计：" + appEventNameCompletedRegistration);
            return;
        }

        AppEventsLogger.newLogger(PnApplication.application, appId, null).logEvent(appEventNameCompletedRegistration);
    }

    /**
     * The level is sent as the event's value to sum.
     */
    public void trackLevel(Integer level) {
        if (TextUtils.isEmpty(appId)) {
            PnLog.debug("PnSDK FacebookHelper", "facebookAppId is empty, trackLevel return! ");
            return;
        }

        PnLog.debug("PnSDK FacebookHelper", "trackAccount level:" + level);
        AppEventsLogger.newLogger(PnApplication.application, appId, null).logEvent("fb_mobile_level_achieved", level.intValue());
    }

    /**
     * Logs the generic achievement event, then the description as an event name of its own.
     */
    public void trackUnlockedAchievement(String description) {
        if (TextUtils.isEmpty(appId)) {
            PnLog.debug("PnSDK FacebookHelper", "facebookAppId is empty, evtUnlockedAchievement return! ");
            return;
        }

        PnLog.debug("PnSDK FacebookHelper", "facebook evtUnlockedAchievement, description: " + description);
        AppEventsLogger logger = AppEventsLogger.newLogger(PnApplication.application, appId, null);
        logger.logEvent("fb_mobile_achievement_unlocked");
        logger.logEvent(description);
    }

    /**
     * Logs eventName as is; trackMappedEvent uses this for both fixed Facebook names and raw game
     * names.
     */
    public void trackTransferred(String eventName) {
        if (TextUtils.isEmpty(appId)) {
            PnLog.debug("PnSDK FacebookHelper", "facebookAppId is empty, evtTrackTransferred return! ");
            return;
        }

        PnLog.debug("PnSDK FacebookHelper", "evtTrackTransferred:" + eventName);
        AppEventsLogger.newLogger(PnApplication.application, appId, null).logEvent(eventName);
    }

    /**
     * Logs fb_mobile_rate with a zero value and no parameters, unless the app id is missing or
     * EventHelper reports the event as already tracked.
     */
    public void trackRated() {
        if (TextUtils.isEmpty(appId)) {
            PnLog.debug("PnSDK FacebookHelper", "facebookAppId is empty, appEventNameRated return! ");
            return;
        }

        PnLog.debug("PnSDK FacebookHelper", "appEventNameRated");

        String appEventNameRated = "fb_mobile_rate";
        if (EventHelper.getInstance().checkAndTrack(appEventNameRated)) {
            PnLog.debug("PnSDK FacebookHelper", "appEventNameRated>> 取消统计：" + appEventNameRated);
            return;
        }

        AppEventsLogger.newLogger(PnApplication.application, appId, null).logEvent(appEventNameRated, 0.0, null);
    }
}
