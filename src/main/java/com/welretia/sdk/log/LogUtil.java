/*
 * Binds a channel and module once; parameter then logs at error level with the channel as tag,
 * e.g. of("ads", "banner").parameter("id missing") logs "[banner] id missing" under tag ads.
 */
package com.welretia.sdk.log;

/**
 * Log of one channel's module; parameter reports a missing or wrong config value.
 */
public class LogUtil {
    private final String channel;
    private final String module;

    private LogUtil(String channel, String module) {
        this.channel = channel;
        this.module = module;
    }

    public static LogUtil of(String channel, String module) {
        return new LogUtil(channel, module);
    }

    public void parameter(String msg) {
        android.util.Log.e(channel, "[" + module + "] " + msg);
    }
}
