// Stand-in for the ad network's SDK (see README): no network, only what this project calls.
package com.tapsdk.tapad;

import android.content.Context;

public class TapAdSdk {
    static volatile boolean initialized;

    public static void init(Context context, TapAdConfig config) {
        // Context and config are ignored, unlike the real SDK, which is set up from them.
        initialized = true;
    }
}
