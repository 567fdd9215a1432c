/*
 * Stores three kinds of value as strings in one preferences file, opened on each call from
 * GameContext.appContext. Setters use apply, so a new value reads back at once in this process
 * while the disk write finishes in the background.
 */
package com.tendcloud.tenddata.game;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The current profile id, the open mission id and each profile's game server, kept in one private
 * SharedPreferences file so that they survive a restart. Read only after init.
 */
public final class GameState {
    private static final String STATE_FILE = "tdga_game_state";
    private static final String PROFILE_ID_KEY = "profileId";
    private static final String MISSION_ID_KEY = "missionId";
    /**
     * Prefix joined with the profile id: profile p1 is stored under gameServer_p1, so each profile
     * keeps its own server.
     */
    private static final String GAME_SERVER_KEY = "gameServer_";

    private static SharedPreferences preferences() {
        return GameContext.appContext.getSharedPreferences(STATE_FILE, Context.MODE_PRIVATE);
    }

    /**
     * "" when no profile was set.
     */
    public static String getProfileId() {
        return preferences().getString(PROFILE_ID_KEY, "");
    }

    public static void setProfileId(String profileId) {
        preferences().edit().putString(PROFILE_ID_KEY, profileId).apply();
    }

    /**
     * Returns "" when no mission id is stored.
     */
    public static String getMissionId() {
        return preferences().getString(MISSION_ID_KEY, "");
    }

    public static void setMissionId(String missionId) {
        preferences().edit().putString(MISSION_ID_KEY, missionId).apply();
    }

    public static String getGameServerFor(String profileId) {
        return preferences().getString(GAME_SERVER_KEY + profileId, "");
    }

    public static void setGameServerFor(String profileId, String gameServer) {
        preferences().edit().putString(GAME_SERVER_KEY + profileId, gameServer).apply();
    }
}
