package com.applovin.mediation;

/**
 * Stand-in for an AppLovin MAX error (see MaxRewardedAd); the project reads nothing from it.
 */
public interface MaxError {
}
