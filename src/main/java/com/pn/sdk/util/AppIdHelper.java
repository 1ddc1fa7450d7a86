/*
 * Looks up Android resource ids by name and type in the app's own package, and checks whether the
 * SDK config holds a non-empty qq_appid value, logging it when found.
 */
package com.pn.sdk.util;

import android.text.TextUtils;

import com.pn.sdk.application.PnApplication;

public class AppIdHelper {
    public static int getResourceId(String name, String type) {
        return PnApplication.application.getResources().getIdentifier(name, type, PnApplication.application.getPackageName());
    }

    //   check appId
    public static boolean checkAppId() {
        PnLog.verbose("SDK XDHelper", "**--getAppId()--**");

        String appId = ConfigUtil.getConfig("qq_appid");

        // Null or empty counts as not configured; ConfigUtil hands back an empty string when the
        // key or the whole config is absent.
        if (TextUtils.isEmpty(appId)) {
            PnLog.error("SDK XDHelper", "getAppId()>> not config qq appId , please check! return empty!");

            return false;
        }

        PnLog.debugInfo("SDK XDHelper", "appId :" + appId);

        return true;
    }
}
