// Stand-in for the ad network's SDK (see README): no network, only what this project calls.
package com.tapsdk.tapad;

/**
 * What the ad SDK may use on the device; a subclass overrides the answers it wants to change.
 */
public abstract class TapAdCustomController {
    public boolean isCanUseLocation() {
        return false;
    }

    public boolean isCanUseWriteExternal() {
        return false;
    }

    public boolean isCanUseWifiState() {
        return false;
    }

    public boolean isCanUsePhoneState() {
        return false;
    }

    public boolean alist() {
        return false;
    }
}
