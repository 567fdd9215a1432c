// Stand-in for the ad network's SDK (see README): no network, only what this project calls.
package com.tapsdk.tapad;

import android.content.Context;

public class TapAdManager {
    private static final TapAdManager sInstance = new TapAdManager();

    public static TapAdManager get() {
        return sInstance;
    }

    public TapAdNative createAdNative(Context context) {
        return new TapAdNative(context);
    }
}
