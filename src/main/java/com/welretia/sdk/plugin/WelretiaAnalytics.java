/*
 * A singleton that passes each ad event on to TalkingDataGA.onEvent, where it arrives at the
 * server as a custom event with the name as eventId and the map as eventData.
 */
package com.welretia.sdk.plugin;

import com.tendcloud.tenddata.TalkingDataGA;

import java.util.Map;

/**
 * Reports the ad channels' events through the game analytics of this project.
 */
public class WelretiaAnalytics {
    private static final WelretiaAnalytics sInstance = new WelretiaAnalytics();

    public static WelretiaAnalytics getInstance() {
        return sInstance;
    }

    public void event(String name, Map<String, Object> map) {
        TalkingDataGA.onEvent(name, map);
    }
}
