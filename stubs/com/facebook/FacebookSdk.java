// Stand-in for the Facebook SDK's static facade, FacebookSdk: its version and whether it is set up.
// The real SDK sets itself up at app start; the stand-in has nothing to set up, so it reports ready.
package com.facebook;

public class FacebookSdk {
    /** Version label of this stand-in; no real SDK version is claimed. */
    public static String getSdkVersion() {
        return "0.0.0-stub";
    }

    /** Whether the SDK is initialised. */
    public static boolean isInitialized() {
        return true;
    }
}
