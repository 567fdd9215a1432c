/*
 * An eagerly created singleton whose config is null until init runs; each init reloads the config
 * through Utils.getSDKParams, replacing the previous one.
 */
package com.welretia.sdk;

import android.content.Context;

import com.welretia.sdk.channel.splash.Utils;

/**
 * Holds the developer config for the ad channels. The game calls init once, before it creates
 * TapTapAd, which reads its ids from getSDKParams.
 */
public class WelretiaSDK {
    private static final WelretiaSDK sInstance = new WelretiaSDK();

    private SDKParams sdkParams;

    public static WelretiaSDK getInstance() {
        return sInstance;
    }

    public void init(Context context) {
        sdkParams = Utils.getSDKParams(context);
    }

    public SDKParams getSDKParams() {
        return sdkParams;
    }
}
