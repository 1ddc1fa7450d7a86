// Stand-in for Google Sign-In's account (play-services-auth is not served): the signed-in user's id
// and, when asked for, an ID token. Only a test makes one (GoogleSignIn.resultIntentForTest).
package com.google.android.gms.auth.api.signin;

public class GoogleSignInAccount {
    private final String id;
    private final String idToken;

    GoogleSignInAccount(String id, String idToken) {
        this.id = id;
        this.idToken = idToken;
    }

    public String getId() {
        return id;
    }

    public String getIdToken() {
        return idToken;
    }
}
