/*
 * Public entry point of the game module. It forwards lifecycle calls, initialization, custom
 * events, global key-value pairs and device identifiers to GameCore, most of them tagged with
 * ModuleType.GAME. Overloads without a Context fall back to GameContext.appContext. init and
 * setConfigurationDisable are synchronized on the class, so they never run at the same time.
 */
package com.tendcloud.tenddata;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

import com.tendcloud.tenddata.game.GameContext;
import com.tendcloud.tenddata.game.GameCore;
import com.tendcloud.tenddata.game.ModuleType;

import java.util.Map;

public final class TalkingDataGA {
    private static final String TAG = "TDGA";
    public static final boolean DEBUG = false;

    /**
     * Disable flags with separate bit values 1 and 2, so combining both with | gives 3.
     */
    public static final int ANALYTICS_INTELLIGENT_DISABLE = 2;
    public static final int PRECISE_AREA_DISABLE = 1;

    public static final int PLATFORM_TYPE_NATIVE = 0;
    public static final int PLATFORM_TYPE_COCOS2DX = 1;
    public static final int PLATFORM_TYPE_UNITY = 2;
    public static final int PLATFORM_TYPE_AIR = 3;
    public static final int PLATFORM_TYPE_PHONEGAP = 4;

    /**
     * One of the PLATFORM_TYPE_ constants; public and mutable, starting at PLATFORM_TYPE_NATIVE.
     */
    public static int sPlatformType = PLATFORM_TYPE_NATIVE;

    public static void setVerboseLogDisabled() {
        GameCore.disableVerboseLog();
    }

    /**
     * Context as GameCore reports it; the TDGAProfile duration methods return early when this is
     * null.
     */
    public static Context getContext() {
        return GameCore.getContext();
    }

    public static String getAppId(Context context) {
        return GameCore.getAppId(context, ModuleType.GAME);
    }

    public static String getPartnerId(Context context) {
        return GameCore.getPartnerId(context, ModuleType.GAME);
    }

    public static void onResume(Activity activity) {
        GameCore.onResume(activity, ModuleType.GAME);
    }

    protected static void setupActivity(Activity activity, String appId, String channelId) {
        GameCore.setupActivity(activity, appId, channelId, ModuleType.GAME);
    }

    public static void onPause(Activity activity) {
        GameCore.onPause(activity, ModuleType.GAME);
    }

    /**
     * Logs at debug level under tag TDGA and always returns null.
     */
    public static String callNullMethod() {
        Log.d(TAG, "null method called");
        return null;
    }

    public static void onKill() {
         GameCore.onKill(ModuleType.GAME);
    }

    public static void setGlobalKV(String key, Object value) {
        GameCore.setGlobalKV(key, value, ModuleType.GAME);
    }

    public static void removeGlobalKV(String key) {
        GameCore.removeGlobalKV(key, ModuleType.GAME);
    }

    /**
     * Shorthand with no event data; the null map is passed on to GameCore.
     */
    public static void onEvent(String eventId) {
        onEvent(eventId, null);
    }

    public static void onEvent(Context context, String eventId, Map<String, Object> eventData) {
        GameCore.recordEvent(context, eventId, eventData, ModuleType.GAME);
    }

    public static void onEvent(String eventId, Map<String, Object> eventData) {
        // Passes GameContext.appContext as it stands, null included.
        TalkingDataGA.onEvent(GameContext.appContext, eventId, eventData);
    }

    public static String getDeviceId(Context context) {
        return GameCore.getDeviceId(context, ModuleType.GAME);
    }

    /**
     * Returns null instead of calling GameCore while GameContext holds no application context.
     */
    public static String getDeviceId() {
        if (GameContext.appContext != null) {
            return getDeviceId(GameContext.appContext);
        }
        return null;
    }

    /**
     * Holds the class lock, like setConfigurationDisable, so a configuration change cannot
     * interleave with initialization.
     */
    public synchronized static void init(Context context, String appid, String channel) {
        GameCore.init(context, appid, channel, ModuleType.GAME);
    }

    public static String getOAID(Context context) {
        return GameCore.getOAID(context, ModuleType.GAME);
    }

    /**
     * Like getDeviceId(), it returns null until GameContext holds an application context.
     */
    public static String getOAID(){
        if (GameContext.appContext!=null){
            return getOAID(GameContext.appContext);
        }
        return null;
    }
    public synchronized static void setConfigurationDisable(int disableFlags) {
       GameCore.setConfigurationDisable(disableFlags);
    }
}
