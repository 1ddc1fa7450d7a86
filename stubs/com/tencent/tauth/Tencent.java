// Stand-in for Tencent QQ login (the QQ SDK is not served). Sign-in opens QQ's login screen for a result
// (Constants.REQUEST_LOGIN); the answer comes through the activity result the host hands to
// onActivityResultData: cancel, unless a test set an account (setTestAccount) and the screen answered
// RESULT_OK, then a JSONObject with openid and access_token. No network.
package com.tencent.tauth;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.tencent.connect.common.Constants;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.HashMap;

public class Tencent {
    private static final String LOGIN_ACTION = "com.tencent.tauth.stub.LOGIN";

    private static String testOpenid;
    private static String testAccessToken;

    private Tencent() {
    }

    /** For tests: the account QQ's login screen signs in with (openid null: the screen answers cancel). */
    public static void setTestAccount(String openid, String accessToken) {
        testOpenid = openid;
        testAccessToken = accessToken;
    }

    public static void setIsPermissionGranted(boolean granted, String model) {
    }

    public static Tencent createInstance(String appId, Context context, String authorities) {
        return new Tencent();
    }

    /**
     * params is ignored here, while the QQ SDK reads its login options, keyed by the Constants
     * names such as scope and qrcode, from it.
     */
    public void login(Activity activity, IUiListener listener, HashMap<String, Object> params) {
        Intent intent = new Intent(LOGIN_ACTION);
        intent.setPackage(activity.getPackageName());
        activity.startActivityForResult(intent, Constants.REQUEST_LOGIN);
    }

    /** Nobody stays signed in on the stand-in; nothing to clear. */
    public void logout(Context context) {
    }

    /** Answers the listener from the login screen's result; false for another request code. */
    public static boolean onActivityResultData(int requestCode, int resultCode, Intent data, IUiListener listener) {
        if (requestCode != Constants.REQUEST_LOGIN || listener == null) {
            return false;
        }
        if (resultCode != Activity.RESULT_OK || testOpenid == null) {
            listener.onCancel();
            return true;
        }
        JSONObject response = new JSONObject();
        try {
            response.put("openid", testOpenid);
            response.put("access_token", testAccessToken);
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
        listener.onComplete(response);
        return true;
    }
}
