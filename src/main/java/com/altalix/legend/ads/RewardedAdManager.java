/*
 * Loads and shows one MAX rewarded ad, and reloads it after each close, display failure or failed
 * load. It reports a granted reward to the game's JavaScript side. showRewardedAd sets a pending
 * flag that onAdLoaded uses up when the ad was not ready yet. initialize must run first, since
 * every other method uses rewardedAd.
 */
package com.altalix.legend.ads;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;

import com.applovin.mediation.MaxAd;
import com.applovin.mediation.MaxError;
import com.applovin.mediation.MaxReward;
import com.applovin.mediation.MaxRewardedAdListener;
import com.applovin.mediation.ads.MaxRewardedAd;
import com.altalix.legend.GameApplication;
import com.altalix.legend.log.DebugLog;
import com.google.gson.JsonObject;

import java.util.concurrent.TimeUnit;

public class RewardedAdManager implements MaxRewardedAdListener {
    private static String TAG = "RewardLovinActivity";
    public static RewardedAdManager instance = new RewardedAdManager();
    private MaxRewardedAd rewardedAd;
    private int retryCount;
    /**
     * Set when a show was requested before the ad was ready, and cleared as soon as the ad is
     * shown, so a later load does not show it a second time.
     */
    private boolean showWhenReady = false;

    public void initialize(Context context) {
        DebugLog.log(TAG, "初始化创建广告!");
        rewardedAd = MaxRewardedAd.getInstance("YOUR_AD_UNIT_ID", (Activity) context);
        rewardedAd.setListener(this);
        rewardedAd.loadAd();
    }

    public void showRewardedAd() {
        showWhenReady = true;
        if (rewardedAd.isReady()) {
            showWhenReady = false;
            rewardedAd.showAd();
        } else {
            rewardedAd.loadAd();
        }
    }

    @Override
    public void onAdLoaded(MaxAd ad) {
        if (showWhenReady) {
            showWhenReady = false;
            rewardedAd.showAd();
        }

        // A successful load resets the backoff, so the next failure starts again at 2 seconds.
        retryCount = 0;
    }

    @Override
    public void onAdLoadFailed(String adUnitId, MaxError error) {
        //加载失败，按指数退避延迟重试（最长64秒）
        DebugLog.log(TAG, "onUserRewarded => " + retryCount);
        retryCount++;
        // retryCount is capped at 6 only inside the exponent: a count of 1 gives 2 s, 3 gives 8 s,
        // and 6 or more gives 64 s.
        long delayMillis = TimeUnit.SECONDS.toMillis((long) Math.pow(2, Math.min(6, retryCount)));
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                rewardedAd.loadAd();
            }
        }, delayMillis);
    }

    @Override
    public void onAdDisplayFailed(MaxAd ad, MaxError error) {
        DebugLog.log(TAG, "onAdDisplayFailed!");
        rewardedAd.loadAd();
    }

    @Override
    public void onAdDisplayed(MaxAd ad) {
        DebugLog.log(TAG, "onAdDisplayed!");
    }

    @Override
    public void onAdClicked(MaxAd ad) {
        DebugLog.log(TAG, "onAdClicked!");
    }

    @Override
    public void onAdHidden(MaxAd ad) {
        DebugLog.log(TAG, "onAdHidden!");
        // Preloads the next ad once the current one is closed, so a later showRewardedAd can show
        // it at once.
        rewardedAd.loadAd();
    }

    @Override
    public void onRewardedVideoStarted(MaxAd ad) {
        DebugLog.log(TAG, "onRewardedVideoStarted!");
    }

    @Override
    public void onRewardedVideoCompleted(MaxAd ad) {
        DebugLog.log(TAG, "onRewardedVideoCompleted!");
    }

    @Override
    public void onUserRewarded(MaxAd ad, MaxReward reward) {
        DebugLog.log(TAG, "onUserRewarded!");
        JsonObject json = new JsonObject();
        // Key 2101 with value success is the message the game side receives for a granted reward.
        json.addProperty("key", 2101);
        json.addProperty("value", "success");
        GameApplication.getInstance().onSendJavaScript(json.toString());
    }
}
