/*
 * An implementation is handed to IAds.rewardedVideoAd, and each method stands for one outcome of
 * that request.
 */
package com.welretia.sdk;

/**
 * Implemented by the game to hear about a rewarded video: loaded once it is cached, complete once
 * the reward is verified, failed when it cannot be loaded.
 */
public interface IAdsListener {
    void onAdsLoaded();

    void onAdsComplete();

    void onAdsFailed();
}
