/*
 * Adapts the AdSDK singleton to the IAds interface. The constructor stores the activity in a
 * static field and runs AdSDK's initialization. Each ad method forwards to AdSDK only when that
 * field is set; otherwise it logs that initialization has not happened.
 */
package com.welretia.sdk.channel.taptapAd;

import android.app.Activity;

import com.welretia.sdk.IAds;
import com.welretia.sdk.IAdsListener;
import com.welretia.sdk.log.Log;

public class TapTapAd implements IAds {

    /**
     * Static, so every instance shares it and the latest constructor call wins.
     */
    private static Activity mActivity;

    public TapTapAd(Activity activity) {
        Log.d("TapTap","构造函数调用");
        mActivity = activity;
        AdSDK.getInstance().getParamsAndInit(mActivity);
    }

    /**
     * 展示Banner广告
     */
    @Override
    public void bannerAd() {
        if (mActivity == null) {
            Log.d("TapTap","还未进行初始化");
        } else {
            AdSDK.getInstance().showBanner();
        }
    }

    /**
     * 展示插屏广告
     */
    @Override
    public void interstitialAd() {
        if (mActivity == null) {
            Log.d("TapTap","还未进行初始化");
        } else {
            AdSDK.getInstance().showInterstitial();
        }
    }

    /**
     * 展示激励广告
     */
    @Override
    public void rewardedVideoAd(IAdsListener adsListener) {
        if (mActivity == null) {
            Log.d("TapTap","还未进行初始化");
        } else {
            AdSDK.getInstance().showVideo(adsListener);
        }
    }

}
