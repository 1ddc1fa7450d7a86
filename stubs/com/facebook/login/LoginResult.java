// Stand-in for Facebook's login result, LoginResult: the access token of the sign-in.
package com.facebook.login;

import com.facebook.AccessToken;

public class LoginResult {
    private final AccessToken accessToken;

    public LoginResult(AccessToken accessToken) {
        this.accessToken = accessToken;
    }

    /** The access token. */
    public AccessToken getAccessToken() {
        return accessToken;
    }
}
