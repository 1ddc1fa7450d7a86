// Stand-in for TapTap login's session (TapTap's SDK is not served): the current access token, none
// until a sign-in a test allowed.
package com.taptap.sdk;

public class TapLogin {
    static AccessToken currentAccessToken;

    public static AccessToken getCurrentAccessToken() {
        return currentAccessToken;
    }
}
