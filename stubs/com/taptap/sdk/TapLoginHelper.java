// Stand-in for TapTap login (TapTap's SDK is not served). No network, no TapTap app: a sign-in answers
// the registered callback with cancel, unless a test set an account (setTestAccount), then with that
// user. The answer is posted to the main thread, as the login screen's answer would come later.
package com.taptap.sdk;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

public class TapLoginHelper {

    public interface TapLoginResultCallback {
        void onLoginSuccess(TapUser tapUser);

        void onLoginFail(TapLoginException tapLoginException);

        void onLoginCancel();
    }

    private static TapLoginResultCallback callback;
    private static String testOpenid;
    private static String testKid;

    /** For tests: the account the login screen signs in with (openid null: the screen answers cancel). */
    public static void setTestAccount(String openid, String kid) {
        testOpenid = openid;
        testKid = kid;
    }

    public static void init(Activity activity, String clientId, LoginSdkConfig config) {
    }

    /** Replaces the callback that the next sign-in answers. */
    public static void registerLoginCallback(TapLoginResultCallback loginCallback) {
        callback = loginCallback;
    }

    /**
     * permissions is ignored here, while TapTap's SDK asks the user to grant these scopes.
     */
    public static void startTapLogin(Activity activity, String[] permissions) {
        final TapLoginResultCallback answerTo = callback;
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (answerTo == null) {
                    return;
                }
                if (testOpenid == null) {
                    answerTo.onLoginCancel();
                    return;
                }
                TapUser user = new TapUser();
                user.openid = testOpenid;
                TapLogin.currentAccessToken = new AccessToken(testKid);
                answerTo.onLoginSuccess(user);
            }
        });
    }

    /** Signs out: the current access token is cleared. */
    public static void logout() {
        TapLogin.currentAccessToken = null;
    }
}
