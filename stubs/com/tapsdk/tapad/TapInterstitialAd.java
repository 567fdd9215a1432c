// Stand-in for the ad network's SDK (see README): no network, only what this project calls.
package com.tapsdk.tapad;

import android.app.Activity;

/**
 * Showing reports shown, then closed.
 */
public class TapInterstitialAd {
    private InterstitialAdInteractionListener listener;

    public void setInteractionListener(InterstitialAdInteractionListener listener) {
        this.listener = listener;
    }

    public void show(Activity activity) {
        listener.onAdShow();
        listener.onAdClose();
    }

    public interface InterstitialAdInteractionListener {
        void onAdShow();

        void onAdClose();

        void onAdError();
    }
}
