/*
 * Creates the game screen: loads the ad developer config through WelretiaSDK, then builds a
 * TapTapAd on this activity and requests its banner.
 */
package com.welretia.example;

import android.app.Activity;
import android.os.Bundle;

import com.welretia.sdk.IAds;
import com.welretia.sdk.WelretiaSDK;
import com.welretia.sdk.channel.taptapAd.TapTapAd;

/**
 * The game's activity that the splash opens. At start it sets up the ad channel and shows a banner.
 */
public class GameActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must run before TapTapAd is built, because TapTapAd reads its ids from getSDKParams.
        WelretiaSDK.getInstance().init(this);
        IAds ads = new TapTapAd(this);
        ads.bannerAd();
    }
}
