/*
 * Asks the user to rate the app. On API 21 and above it uses the Play in-app review API:
 * requestReviewFlow fetches a ReviewInfo, and on success launchReviewFlow shows the dialog over
 * the given activity, followed by a toast. Older devices instead open the app's store page, first
 * in the Play Store app and, if no activity handles that, in a browser.
 */
package com.pn.sdk.analytics;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;

import com.google.android.play.core.review.ReviewInfo;
import com.google.android.play.core.review.ReviewManager;
import com.google.android.play.core.review.ReviewManagerFactory;
import com.google.android.play.core.tasks.OnCompleteListener;
import com.google.android.play.core.tasks.Task;
import com.pn.sdk.application.PnApplication;
import com.pn.sdk.util.JsToastHelper;
import com.pn.sdk.util.PnLog;
import com.pn.sdk.util.PnUtils;
import com.safedk.android.utils.Logger;

/**
 * google软件内评分（必须支持devcore，支持低版本兼容）
 */
public class StoreReviewHelper {

    public static void requestReview(final Activity currentActivity) {

        //支持devcore，做到向下兼容
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP){
            // Built from the application context; the activity is needed only later, to launch the
            // flow.
            final ReviewManager manager = ReviewManagerFactory.create(PnApplication.application);

            Task<ReviewInfo> request = manager.requestReviewFlow();
            request.addOnCompleteListener(new OnCompleteListener<ReviewInfo>() {
                @Override
                public void onComplete(Task<ReviewInfo> task) {
                    // A failed request ends here, with no toast and no fallback to the store page.
                    if (task.isSuccessful()) {
                        // We can get the ReviewInfo object
                        ReviewInfo reviewInfo = task.getResult();
                        Task<Void> flow = manager.launchReviewFlow(currentActivity, reviewInfo);
                        flow.addOnCompleteListener(new OnCompleteListener<Void>() {
                            @Override
                            public void onComplete(Task<Void> task) {
                                // The thank-you toast shows when the flow succeeded; a failure
                                // shows its error.
                                if (task.isSuccessful()){
                                    PnLog.debug("PnSDK StoreReviewHelper", "评分结束");
                                    // The text is looked up by the key "STOREVIEW_ALERT" through
                                    // PnUtils.getTranslateText.
                                    String msg = PnUtils.getTranslateText("STOREVIEW_ALERT");
                                    JsToastHelper.showToast(msg);
                                }else{
                                    // A failure that carries no exception shows nothing.
                                    if(task.getException() != null){
                                        PnLog.error("PnSDK StoreReviewHelper", "评分异常："+ task.getException().toString());
                                        JsToastHelper.showToast(task.getException().getMessage());
                                    }
                                }
                            }
                        });
                    }
                }
            });
        }else {
            //如果版本低于'LOLLIPOP'：21，打开应用商店(google play中的游戏)
            openStorePage(currentActivity);
        }

    }




    private static void openStorePage(Activity currentActivity){
        //如果版本低于'LOLLIPOP'：21，打开应用商店(google play中的游戏)
        try {
            // Called before the store intent starts, so it has already run even when the store app
            // is missing and the catch takes over.
            FacebookHelper.getInstance().trackRated();
            // Uses the running package name, so the page opened is this app's own listing.
            Uri marketUri = Uri.parse("market://details?id="+PnApplication.application.getPackageName());//在应用商店中打开
            Intent intent = new Intent(Intent.ACTION_VIEW, marketUri);
            // Restricts the intent to the Play Store package. When that app is missing,
            // startActivity throws ActivityNotFoundException and the catch opens the web listing
            // instead.
            intent.setPackage("com.android.vending");//指定选择器Activity
            startActivity(currentActivity, intent);


        } catch (ActivityNotFoundException anfe) {
            //如果没有安装应用市场或者google play ，则打开外部浏览器
            Uri webUri = Uri.parse("https://play.google.com/store/apps/details?id="+PnApplication.application.getPackageName());

            // The web intent has no package set, so any app that handles https links may open it.
            startActivity(currentActivity, new Intent(Intent.ACTION_VIEW, webUri));

        }

    }




    /**
     * Logs a fixed marker through Logger and does nothing for a null intent; an
     * ActivityNotFoundException from the platform call reaches the caller.
     */
    public static void startActivity(Activity context,  Intent requestIntent) {
        Logger.d("SafeDK-Special|SafeDK: Call> Landroid/app/Activity;->startActivity(Landroid/content/Intent;)V");
        //Check if a valid request.
        if(null == requestIntent) return;
        context.startActivity(requestIntent);
    }

}
