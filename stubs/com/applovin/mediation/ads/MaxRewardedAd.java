package com.applovin.mediation.ads;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import com.applovin.mediation.MaxAd;
import com.applovin.mediation.MaxError;
import com.applovin.mediation.MaxReward;
import com.applovin.mediation.MaxRewardedAdListener;

/**
 * Stand-in for AppLovin MAX's rewarded ad (an ad service, not served here). There is no ad to
 * load, so a load fails as it does with no fill, unless a test hands it one with setTestAd.
 * Showing a loaded ad calls onAdDisplayed, onUserRewarded and onAdHidden, in that order; showing
 * with none loaded calls onAdDisplayFailed. Callbacks come on the main thread, as the SDK's do.
 */
public class MaxRewardedAd {
    private static MaxAd testAd;

    private final String adUnitId;
    private final Handler main = new Handler(Looper.getMainLooper());
    private MaxRewardedAdListener listener;
    private MaxAd loaded;

    /** For tests: the ad every load gets from now on; null (the default) means no fill. */
    public static void setTestAd(MaxAd ad) {
        testAd = ad;
    }

    private MaxRewardedAd(String adUnitId) {
        this.adUnitId = adUnitId;
    }

    public static MaxRewardedAd getInstance(String adUnitId, Activity activity) {
        // Every call makes a new object, so two calls never share a loaded ad. AppLovin instead
        // returns the same instance for the same ad unit id.
        return new MaxRewardedAd(adUnitId);
    }

    public void setListener(MaxRewardedAdListener listener) {
        this.listener = listener;
    }

    public void loadAd() {
        final MaxAd ad = testAd;
        main.post(new Runnable() {
            @Override
            public void run() {
                if (ad == null) {
                    listener.onAdLoadFailed(adUnitId, new MaxError() {
                    });
                } else {
                    loaded = ad;
                    listener.onAdLoaded(ad);
                }
            }
        });
    }

    public boolean isReady() {
        return loaded != null;
    }

    public void showAd() {
        final MaxAd ad = loaded;
        loaded = null;
        main.post(new Runnable() {
            @Override
            public void run() {
                if (ad == null) {
                    listener.onAdDisplayFailed(null, new MaxError() {
                    });
                    return;
                }
                listener.onAdDisplayed(ad);
                listener.onUserRewarded(ad, new MaxReward() {
                });
                listener.onAdHidden(ad);
            }
        });
    }
}
