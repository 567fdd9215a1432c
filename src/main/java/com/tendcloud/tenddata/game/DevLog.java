/*
 * Writes every line under the tag TDGA: developer errors always, developer info unless verbose
 * logging was switched off, and internal lines only when TalkingDataGA.DEBUG is true.
 */
package com.tendcloud.tenddata.game;

import android.text.TextUtils;
import android.util.Log;

import com.tendcloud.tenddata.TalkingDataGA;

/**
 * Log lines for the game's developer, and internal ones that print only in a DEBUG build.
 */
public final class DevLog {
    private static final String TAG = "TDGA";

    /**
     * Set by GameCore.disableVerboseLog; volatile so the change is seen on every thread.
     */
    static volatile boolean verboseDisabled;

    public static void eForDeveloper(String msg) {
        Log.e(TAG, msg);
    }

    public static void iForDeveloper(String msg) {
        if (!verboseDisabled) {
            Log.i(TAG, msg);
        }
    }

    /**
     * Joins the pieces with no separator, e.g. ("item_use", " posted: ", "200") gives "item_use
     * posted: 200".
     */
    public static void dForInternal(String... msg) {
        if (TalkingDataGA.DEBUG) {
            Log.d(TAG, TextUtils.join("", msg));
        }
    }

    public static void eForInternal(String msg) {
        if (TalkingDataGA.DEBUG) {
            Log.e(TAG, msg);
        }
    }
}
