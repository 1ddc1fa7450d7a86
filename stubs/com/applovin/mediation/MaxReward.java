package com.applovin.mediation;

/**
 * Stand-in for an AppLovin MAX reward (see MaxRewardedAd); the project reads nothing from it.
 */
public interface MaxReward {
}
