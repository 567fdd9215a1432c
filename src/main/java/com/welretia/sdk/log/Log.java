/*
 * Forwards debug lines unchanged to android.util.Log.d with the caller's tag.
 */
package com.welretia.sdk.log;

/**
 * Debug log of the SDK, written to android.util.Log.
 */
public class Log {
    public static void d(String tag, String msg) {
        android.util.Log.d(tag, msg);
    }
}
