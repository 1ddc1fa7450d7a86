// Stand-in for Alibaba phone-number auth (one-tap sign-in with the SIM's number; the auth SDK is not
// served). No network and no carrier here: getLoginToken and accelerateLoginPage answer failed, unless
// a test set a token (setTestToken), then success. Answers are posted to the main thread, as the
// carrier's answer would come later. No auth page is shown.
package com.mobile.auth.gatewayauth;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import org.json.JSONException;
import org.json.JSONObject;

public class PhoneNumberAuthHelper {
    public static final int SERVICE_TYPE_LOGIN = 2;

    private static final String NO_CARRIER = "no carrier network for phone-number auth";

    private static String testToken;

    private final TokenResultListener tokenListener;
    private final AuthReporter reporter = new AuthReporter();

    private PhoneNumberAuthHelper(TokenResultListener tokenListener) {
        this.tokenListener = tokenListener;
    }

    /** For tests: the token the carrier answers with (null: it answers failed). */
    public static void setTestToken(String token) {
        testToken = token;
    }

    public static PhoneNumberAuthHelper getInstance(Context context, TokenResultListener listener) {
        return new PhoneNumberAuthHelper(listener);
    }

    public AuthReporter getReporter() {
        return reporter;
    }

    public void setAuthSDKInfo(String sdkInfo) {
    }

    public void checkEnvAvailable(int serviceType) {
    }

    public void setUIClickListener(AuthUIControlClickListener listener) {
    }

    public void accelerateLoginPage(int timeout, final PreLoginResultListener listener) {
        final String token = testToken;
        post(new Runnable() {
            @Override
            public void run() {
                if (token != null) {
                    listener.onTokenSuccess("");
                } else {
                    listener.onTokenFailed("", answer("msg", NO_CARRIER));
                }
            }
        });
    }

    public void removeAuthRegisterXmlConfig() {
    }

    public void removeAuthRegisterViewConfig() {
    }

    public void addAuthRegistViewConfig(String viewId, AuthRegisterViewConfig config) {
    }

    public void setAuthUIConfig(AuthUIConfig config) {
    }

    /**
     * timeout is ignored here and the answer comes on the next main-loop turn, while the SDK
     * answers failed once that many milliseconds pass without a token.
     */
    public void getLoginToken(Context context, int timeout) {
        final String token = testToken;
        post(new Runnable() {
            @Override
            public void run() {
                if (tokenListener == null) {
                    return;
                }
                if (token != null) {
                    tokenListener.onTokenSuccess(answer("token", token));
                } else {
                    tokenListener.onTokenFailed(answer("msg", NO_CARRIER));
                }
            }
        });
    }

    private static String answer(String key, String value) {
        try {
            return new JSONObject().put(key, value).toString();
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    private static void post(Runnable runnable) {
        new Handler(Looper.getMainLooper()).post(runnable);
    }
}
