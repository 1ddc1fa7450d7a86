package com.applovin.sdk;

/**
 * Stand-in for the configuration AppLovin MAX hands to its initialisation listener (see
 * AppLovinSdk); the project reads nothing from it.
 */
public class AppLovinSdkConfiguration {
}
