// Stand-in for the device identifier service (see README): it answers with an id of its own.
package com.bun.miitmdid.core;

import android.content.Context;

import com.bun.miitmdid.interfaces.IIdentifierListener;

import java.util.UUID;

public class MdidSdkHelper {
    /**
     * A random id per test run, unlike the service, which reports the device's own OAID.
     */
    private static final String OAID = UUID.randomUUID().toString();

    /**
     * Answers the listener at once and returns 0, the code for a request that was taken.
     */
    public static int InitSdk(Context context, boolean isLogOn, IIdentifierListener listener) {
        listener.OnSupport(true, () -> OAID);
        return 0;
    }
}
