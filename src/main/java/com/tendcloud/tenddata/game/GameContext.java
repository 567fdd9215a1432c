/*
 * Process-wide state shared by the analytics classes, exposed as public static fields that they
 * read and write directly.
 */
package com.tendcloud.tenddata.game;

import android.content.Context;

import java.util.concurrent.atomic.AtomicBoolean;

public final class GameContext {
    /**
     * The application context kept by GameCore.init; null before it.
     */
    public static Context appContext;

    /**
     * Set once TDGAProfile has loaded the stored profile in this process.
     */
    public static final AtomicBoolean profileLoaded = new AtomicBoolean();
}
