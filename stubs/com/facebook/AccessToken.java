// Stand-in for Facebook's AccessToken: the current token (none until a sign-in a test allowed).
package com.facebook;

public class AccessToken {
    private static AccessToken current;

    private final String userId;

    public AccessToken(String userId) {
        this.userId = userId;
    }

    /** The current token, or null when nobody is signed in. */
    public static AccessToken getCurrentAccessToken() {
        return current;
    }

    /** Set by the stand-in login manager on sign-in, cleared on sign-out. */
    public static void setCurrentAccessToken(AccessToken token) {
        current = token;
    }

    /** The user id. */
    public String getUserId() {
        return userId;
    }

    /** Whether the token has expired; a stand-in token does not expire. */
    public boolean isExpired() {
        return false;
    }
}
