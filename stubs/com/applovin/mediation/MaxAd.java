package com.applovin.mediation;

/**
 * Stand-in for an AppLovin MAX ad (see MaxRewardedAd); the project reads nothing from it. A test
 * that wants an ad to load hands one ({@code new MaxAd() {}}) to MaxRewardedAd.setTestAd.
 */
public interface MaxAd {
}
