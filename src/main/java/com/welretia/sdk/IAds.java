/*
 * Three ad formats, of which only the rewarded video reports its outcome back to the game.
 */
package com.welretia.sdk;

/**
 * An ad channel that the game drives.
 */
public interface IAds {
    void bannerAd();

    void interstitialAd();

    void rewardedVideoAd(IAdsListener adsListener);
}
