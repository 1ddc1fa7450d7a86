// Stand-in for Facebook's login manager, LoginManager. Sign-in opens Facebook's login screen for a
// result (request code CallbackManagerImpl.RequestCodeOffset.Login); when the host hands that result to
// the callback manager the registered callback answers: cancelled, unless a test set an account and the
// screen answered RESULT_OK.
// No network; nothing is signed in unless a test's own call set an account.
package com.facebook.login;

import android.app.Activity;
import android.content.Intent;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.Profile;
import com.facebook.internal.CallbackManagerImpl;

import java.util.Collection;

public class LoginManager {
    private static final String LOGIN_ACTION = "com.facebook.login.stub.LOGIN";

    private static final LoginManager instance = new LoginManager();
    private static String testUserId;

    /** For tests: the user id the login screen signs in with (null: the screen answers cancelled). */
    public static void setTestAccount(String userId) {
        testUserId = userId;
    }

    public static LoginManager getInstance() {
        return instance;
    }

    /** Registers the login callback with the callback manager. */
    public void registerCallback(CallbackManager callbackManager, final FacebookCallback<LoginResult> callback) {
        callbackManager.register(CallbackManagerImpl.RequestCodeOffset.Login.toRequestCode(), new CallbackManager.ResultHandler() {
            @Override
            public void onResult(int resultCode, Intent data) {
                if (resultCode == Activity.RESULT_OK && testUserId != null) {
                    AccessToken token = new AccessToken(testUserId);
                    AccessToken.setCurrentAccessToken(token);
                    Profile.setCurrentProfile(new Profile(testUserId));
                    callback.onSuccess(new LoginResult(token));
                } else {
                    // Failures also answer onCancel; the real manager reports errors through
                    // onError.
                    callback.onCancel();
                }
            }
        });
    }

    /** Opens the login screen for a result with the given read permissions. */
    public void logInWithReadPermissions(Activity activity, Collection<String> permissions) {
        Intent intent = new Intent(LOGIN_ACTION);
        intent.setPackage(activity.getPackageName());
        activity.startActivityForResult(intent, CallbackManagerImpl.RequestCodeOffset.Login.toRequestCode());
    }

    /** Signs out: the current token and profile are cleared. */
    public void logOut() {
        AccessToken.setCurrentAccessToken(null);
        Profile.setCurrentProfile(null);
    }
}
