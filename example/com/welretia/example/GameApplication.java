/*
 * Initialises TalkingDataGA in Application.onCreate, which runs before any activity's onCreate, so
 * later analytics calls find the SDK initialised instead of having their events dropped.
 */
package com.welretia.example;

import android.app.Application;

import com.tendcloud.tenddata.TalkingDataGA;

/**
 * The game's Application: it starts the analytics before any activity.
 */
public class GameApplication extends Application {
    @Override
    public void onCreate() {
        super.onCreate();
        TalkingDataGA.init(this, "example-app-id", "example-channel");
    }
}
