/*
 * A process-wide flag that GameCore's init sets and every event send checks.
 */
package com.tendcloud.tenddata.game;

public final class SdkState {
    /**
     * Set by a successful GameCore.init.
     */
    public static volatile boolean initialized;
}
