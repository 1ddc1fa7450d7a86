/*
 * Runs Google sign-in for the host activity and reports the outcome through a LoginListener. login
 * builds a GoogleSignInClient from the default games options, asking for an ID token only in one
 * mode. It stores the listener in a static field and starts the sign-in intent with request code
 * RC_SIGN_IN. The host passes its activity results to onActivityResult, which ignores other codes
 * and turns the returned task into one onResult call. All state is static, so the listener of the
 * latest login receives the result.
 */
package com.pn.sdk.analytics;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;
import android.util.Log;

import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInClient;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.pn.sdk.util.ConfigUtil;
import com.pn.sdk.util.PnLog;
import com.safedk.android.utils.Logger;

/**
 *      Google 服务类
 */
public class GoogleHelper {

    /**
     * Each login builds the client for its mode; signOut reuses the last one, or builds one
     * without the ID token request.
     */
    private static GoogleSignInClient googleSignInClient;
    /**
     * Set by login and read by onActivityResult; it stays null until the first login, and results
     * that arrive before then are dropped.
     */
    private static LoginListener loginListener;

    /**
     * 初始化，获取googleSignInClient
     * @param activity
     */
    private static void initClient(Activity activity, String mLoginMode){
        GoogleSignInOptions options = GoogleSignInOptions.DEFAULT_GAMES_SIGN_IN;
        GoogleSignInOptions newOpts;
        // Only the exact mode "idtoken" adds requestIdToken with the client id from ConfigUtil.
        // Any other value, including null or "", builds options that request just the account id.
        if(TextUtils.equals(mLoginMode, "idtoken")){
            //如果用户token登录，需要获取googleClientId
            String googleClientId = ConfigUtil.getConfig("google_service_client_id");
            newOpts = new GoogleSignInOptions.Builder(options)
                    .requestIdToken(googleClientId)
                    .requestId()
                    .build();
        }else{
            newOpts = new GoogleSignInOptions.Builder(options)
                    .requestId()
                    .build();
        }

        googleSignInClient = GoogleSignIn.getClient(activity.getApplicationContext(), newOpts);

    }

    /**
     * 登录
     * @param activity
     * @param mLoginMode
     */
    public static void login(Activity activity, String mLoginMode, LoginListener login_Listener) {
        PnLog.debug("PnSDK GoogleHelper", "GooglHelper-->login");
        // Built again on every call, so the mode of this call decides whether an ID token is
        // requested, even after signOut built a client with an empty mode.
        initClient(activity, mLoginMode);
        loginListener = login_Listener;
        Intent signInIntent = googleSignInClient.getSignInIntent();
        // The result comes back through the host activity's onActivityResult, not through a
        // callback here.
        startActivityForResult(activity, signInIntent, RC_SIGN_IN);
    }

    /**
     * 登出当前Google账号
     */
    public static void signOut(Activity activity) {
        // Without a prior login the client is built with an empty mode, so no ID token is
        // requested. The completion listener only logs whether sign-out succeeded.
        if (googleSignInClient == null) initClient(activity, "");
        googleSignInClient.signOut()
                .addOnCompleteListener(activity, new OnCompleteListener<Void>() {
                    @Override
                    public void onComplete(Task<Void> task) {
                        PnLog.debug("PnSDK GoogleHelper", "Google signOut+++++" +task.isSuccessful());
                    }
                });
    }


    /***************************************************************************************用户回调-登录等******/
    public static void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
        PnLog.debug("PnSDK GoogleHelper","requestCode:"+requestCode);
        // Codes other than RC_SIGN_IN belong to other flows and return without touching the
        // listener.
        if (requestCode != RC_SIGN_IN) {
            PnLog.debug("PnSDK GoogleHelper","not google login return");
            return;
        }
        if(loginListener==null){
            PnLog.error("PnSDK GoogleHelper", "loginListener is null, return!");
            return;
        }

        //用于GoogleSignIn结果。
        if(requestCode == RC_SIGN_IN){
            //RC_SIGN_IN与Google登录有关。
                //googleAPI登录
                Task<GoogleSignInAccount> task = GoogleSignIn.getSignedInAccountFromIntent(data);


                try {
                    if(!task.isSuccessful()){
                        PnLog.error("PnSDK GoogleHelper", "task is failed! Google sign in failed ");
                        Exception e = task.getException();


                        if(e!=null){
                            PnLog.error("PnSDK GoogleHelper", "task is failed! Google sign in failed toString: " + e.toString());
                            String errMsg = e.getMessage();

                            // Both "4: " and "4:" match, and the message gets "Play Game Service
                            // unavailable" appended, so the caller sees e.g. "4: Play Game Service
                            // unavailable". Any other message is passed on as is.
                            if(!TextUtils.isEmpty(errMsg) && (errMsg.equals("4: ") || errMsg.equals("4:"))){
                                //错误码为4， 需要提示对应原因
                                PnLog.debug("PnSDK GoogleHelper", "exception.getMessage() is  4: ");
                                String msg = e.getMessage() + "Play Game Service unavailable";
                                loginListener.onResult(false, "", "", msg);
                            }else {
                                loginListener.onResult(false, "", "", e.getMessage());
                            }
                        }else {
                            PnLog.error("PnSDK GoogleHelper", "task is failed! Google sign in failed exception is null! ");
                            loginListener.onResult(false, "", "", "Google登录发生未知异常.");

                        }
                        // Each failure branch above calls onResult once before this return.
                        return;
                    }


                    Log.d("PnSDK GoogleHelper", "Google Sign In was successful ");
                    // getResult rethrows an ApiException if the task failed; the catch below
                    // reports its message as a failure.
                    GoogleSignInAccount account = task.getResult(ApiException.class);
                    String openId = account.getId();
                    // Null when the client was built without requestIdToken, that is, in any mode
                    // other than "idtoken". The listener then gets a null token together with
                    // success true.
                    String idToken = account.getIdToken();

                    // Success needs a non-empty account id; an empty one becomes a failure with
                    // empty id and token.
                    if(!TextUtils.isEmpty(openId)){
                        loginListener.onResult(true, openId, idToken, "");
                    }else{
                        loginListener.onResult(false, "", "", "Google登录获取openid失败！");
                    }
                    PnLog.debug("PnSDK GoogleHelper", "GoogleHelper--------personId:"+openId);
                }catch (Exception ex){
                    Log.e("PnSDK GoogleHelper", "Google sign in failed");
                    loginListener.onResult(false, "", "", ex.getMessage());
                }
        }
    }


    /*********************************************************************对外公开静态类*/


    /**
     * 静态类 -- 外部无需new
     */
    public GoogleHelper(){

    }

    /**
     * Request code shared by login, startActivityForResult and the filter in onActivityResult.
     */
    public static final int RC_SIGN_IN = 9001;


    /**
     * Logs a fixed marker through Logger, then starts the intent, passing the parameter named
     * resultCode as the request code. A null intent starts nothing, so no result and no listener
     * call follow.
     */
    public static void startActivityForResult(
            Activity context,
            Intent requestIntent, int resultCode) {
        Logger.d("SafeDK-Special|SafeDK: Call> Landroid/app/Activity;->startActivityForResult(Landroid/content/Intent;I)V");
        //Check if a valid request.
        if(null == requestIntent) return;
        context.startActivityForResult(requestIntent, resultCode);
    }


}
