// Stand-in for the ad network's SDK (see README): no network, only what this project calls.
package com.tapsdk.tapad;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.function.BiConsumer;

/**
 * Loads answer on the main thread: with an ad, or with onError before TapAdSdk.init or for a space
 * id that is not positive.
 */
public class TapAdNative {
    private final Context context;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    TapAdNative(Context context) {
        this.context = context;
    }

    public void loadSplashAd(AdRequest request, SplashAdListener listener) {
        answer(request, listener::onError, () -> listener.onSplashAdLoad(new TapSplashAd()));
    }

    public void loadRewardVideoAd(AdRequest request, RewardVideoAdListener listener) {
        answer(request, listener::onError, () -> {
            TapRewardVideoAd ad = new TapRewardVideoAd();
            // Here the cached callback follows the load callback at once, since this stub
            // downloads nothing; the real SDK reports the video cached only after it has fetched
            // the video file.
            listener.onRewardVideoAdLoad(ad);
            listener.onRewardVideoCached(ad);
        });
    }

    public void loadInterstitialAd(AdRequest request, InterstitialAdListener listener) {
        answer(request, listener::onError, () -> listener.onInterstitialAdLoad(new TapInterstitialAd()));
    }

    public void loadBannerAd(AdRequest request, BannerAdListener listener) {
        answer(request, listener::onError, () -> listener.onBannerAdLoad(new TapBannerAd(context)));
    }

    private void answer(AdRequest request, BiConsumer<Integer, String> onError, Runnable onLoad) {
        mainHandler.post(() -> {
            if (!TapAdSdk.initialized) {
                onError.accept(-1, "TapAdSdk is not initialized");
            } else if (request.spaceId <= 0) {
                onError.accept(-2, "no ad for space id " + request.spaceId);
            } else {
                onLoad.run();
            }
        });
    }

    public interface SplashAdListener {
        void onError(int code, String message);

        void onSplashAdLoad(TapSplashAd ad);
    }

    public interface RewardVideoAdListener {
        void onError(int code, String message);

        void onRewardVideoAdLoad(TapRewardVideoAd ad);

        void onRewardVideoCached(TapRewardVideoAd ad);
    }

    public interface InterstitialAdListener {
        void onError(int code, String message);

        void onInterstitialAdLoad(TapInterstitialAd ad);
    }

    public interface BannerAdListener {
        void onError(int code, String message);

        void onBannerAdLoad(TapBannerAd ad);
    }
}
