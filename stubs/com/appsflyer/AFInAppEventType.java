package com.appsflyer;

/**
 * Stand-in for AppsFlyer's names of its standard in-app events (see AppsFlyerLib): the ones the
 * project sends.
 */
public class AFInAppEventType {
    public static final String COMPLETE_REGISTRATION = "af_complete_registration";
    public static final String LEVEL_ACHIEVED = "af_level_achieved";
    public static final String PURCHASE = "af_purchase";
}
