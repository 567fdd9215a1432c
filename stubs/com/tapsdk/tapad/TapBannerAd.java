// Stand-in for the ad network's SDK (see README): no network, only what this project calls.
package com.tapsdk.tapad;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.widget.TextView;

/**
 * The banner is a plain solid placeholder: shown when attached to a window, clicked on a tap.
 */
public class TapBannerAd {
    private final TextView bannerView;
    private BannerInteractionListener listener;

    TapBannerAd(Context context) {
        bannerView = new TextView(context);
        bannerView.setText("AD");
        bannerView.setTextColor(Color.BLACK);
        bannerView.setBackgroundColor(Color.YELLOW);
        bannerView.setPadding(48, 16, 48, 16);
        bannerView.addOnAttachStateChangeListener(new View.OnAttachStateChangeListener() {
            @Override
            public void onViewAttachedToWindow(View v) {
                listener.onAdShow();
            }

            @Override
            public void onViewDetachedFromWindow(View v) {
            }
        });
        bannerView.setOnClickListener(v -> listener.onAdClick());
    }

    public void setBannerInteractionListener(BannerInteractionListener listener) {
        this.listener = listener;
    }

    public View getBannerView() {
        return bannerView;
    }

    public interface BannerInteractionListener {
        void onAdShow();

        void onAdClose();

        void onAdClick();

        void onDownloadClick();
    }
}
