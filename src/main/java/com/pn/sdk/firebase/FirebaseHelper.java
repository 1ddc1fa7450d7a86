package com.pn.sdk.firebase;

import android.text.TextUtils;

import com.pn.sdk.api.PnSdkApi;
import com.pn.sdk.util.PnLog;
import com.pn.sdk.util.PnUtils;

/**
 * Firebase push state: push is ready once a messaging token is stored under "firebaseToken"
 * (by the SDK's set-up or PnFirebaseMessagingService.onNewToken).
 */
public class FirebaseHelper {
    private static final String logTag = "PnSDK FirebaseHelper";

    public static boolean isReady() {
        // A null or empty token means not ready; this starts no fetch.
        return !TextUtils.isEmpty(PnUtils.getFirebaseToken());
    }

    /**
     * Fetches the messaging token again and stores it, as the SDK's set-up does.
     */
    public static void requestFcm() {
        // isReady stays false until the fetched token has been stored.
        PnLog.debug(logTag, "requestFcm");
        PnSdkApi.getInstance().registerFirebaseToken();
    }
}
