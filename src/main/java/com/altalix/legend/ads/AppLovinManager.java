/*
 * Starts the AppLovin SDK with MAX mediation and, once the SDK reports it is initialized, starts
 * the rewarded-ad manager with the same stored context. That context must be an Activity, because
 * the rewarded-ad manager casts it.
 */
package com.altalix.legend.ads;

import android.content.Context;

import com.applovin.sdk.AppLovinSdk;
import com.applovin.sdk.AppLovinSdkConfiguration;
import com.altalix.legend.log.DebugLog;

public class AppLovinManager {
    private static String TAG = "AppLovinActivity";
    public static AppLovinManager instance = new AppLovinManager();
    private Context context;

    public void initialize(Context context) {
        instance.context = context;
        AppLovinSdk.getInstance(context).setMediationProvider("max");
        AppLovinSdk.initializeSdk(instance.context, new AppLovinSdk.SdkInitializationListener() {
            @Override
            public void onSdkInitialized(final AppLovinSdkConfiguration configuration) {
                // Start loading ads here.
                DebugLog.log(TAG, "AppLovinSdk 初始化成功!");
                RewardedAdManager.instance.initialize(instance.context);
            }
        });
    }
}
