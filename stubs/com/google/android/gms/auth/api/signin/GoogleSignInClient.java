// Stand-in for Google Sign-In's client (play-services-auth is not served): the intent of Google's
// sign-in screen (carrying the server client id of the options' ID token request, as the real one
// carries its options), and sign-out. Returns real Tasks from play-services-tasks. No network.
package com.google.android.gms.auth.api.signin;

import android.content.Context;
import android.content.Intent;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

public class GoogleSignInClient {
    private static final String SIGN_IN_ACTION = "com.google.android.gms.auth.api.signin.stub.SIGN_IN";

    /** The sign-in intent's extra: the server client id an ID token is requested for, if any. */
    public static final String EXTRA_SERVER_CLIENT_ID = "serverClientId";

    private final Context context;
    private final GoogleSignInOptions options;

    GoogleSignInClient(Context context, GoogleSignInOptions options) {
        this.context = context;
        this.options = options;
    }

    /** The intent to start for a result; the screen answers as GoogleSignIn.getSignedInAccountFromIntent reads. */
    public Intent getSignInIntent() {
        Intent intent = new Intent(SIGN_IN_ACTION);
        intent.setPackage(context.getPackageName());
        intent.putExtra(EXTRA_SERVER_CLIENT_ID, options.getServerClientId());
        return intent;
    }

    /** Nobody stays signed in on the stand-in; sign-out completes at once. */
    public Task<Void> signOut() {
        return Tasks.forResult(null);
    }
}
