// Stand-in for Google Sign-In's entry point (play-services-auth is not served). The answer comes as
// Google's screen gives it, through the activity result: the account a test put in the result intent
// (resultIntentForTest), else ApiException SIGN_IN_REQUIRED (4), as on a device with no Google account
// or Play Games set up. Returns real Tasks from play-services-tasks. No network.
package com.google.android.gms.auth.api.signin;

import android.content.Context;
import android.content.Intent;

import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.common.api.CommonStatusCodes;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

public class GoogleSignIn {
    private static final String EXTRA_ID = "googleSignInAccountId";
    private static final String EXTRA_ID_TOKEN = "googleSignInAccountIdToken";

    public static GoogleSignInClient getClient(Context context, GoogleSignInOptions options) {
        return new GoogleSignInClient(context, options);
    }

    public static Task<GoogleSignInAccount> getSignedInAccountFromIntent(Intent data) {
        if (data != null && data.hasExtra(EXTRA_ID)) {
            return Tasks.forResult(new GoogleSignInAccount(data.getStringExtra(EXTRA_ID),
                    data.getStringExtra(EXTRA_ID_TOKEN)));
        }
        return Tasks.forException(new ApiException(new Status(CommonStatusCodes.SIGN_IN_REQUIRED)));
    }

    /** For tests: the result intent of Google's screen after signing in this account (idToken may be null). */
    public static Intent resultIntentForTest(String id, String idToken) {
        Intent data = new Intent();
        data.putExtra(EXTRA_ID, id);
        data.putExtra(EXTRA_ID_TOKEN, idToken);
        return data;
    }
}
