/*
 * Keeps the game player's profile, persisted in one SharedPreferences file per profile id. It
 * holds identity and attributes, accumulated play time, and the play-time marks used for missions
 * and level-ups. setProfile lazily loads the stored profile into the shared static currentProfile
 * and switches to another stored profile when the id changes; the setters change a field, save it
 * and notify GameCore. Play time is an AtomicLong total plus the wall-clock moment it was last
 * brought up to date. currentGameDuration derives the live value from these two, and
 * updateGameDuration folds it back into storage. Mission and level-up durations are differences
 * between the live play time and marks saved earlier.
 */
package com.tendcloud.tenddata;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.text.TextUtils;

import com.tendcloud.tenddata.game.DevLog;
import com.tendcloud.tenddata.game.GameContext;
import com.tendcloud.tenddata.game.GameCore;
import com.tendcloud.tenddata.game.GameState;
import com.tendcloud.tenddata.game.KeyUtils;
import com.tendcloud.tenddata.game.ModuleType;
import com.tendcloud.tenddata.game.SdkState;

import java.util.concurrent.atomic.AtomicLong;

public final class TDGAProfile implements Cloneable {
    /**
     * Pairs the profile before a change with the one after it, as handed to
     * GameCore.notifyProfileChange.
     */
    public static class ProfileChange {
        public TDGAProfile lastProfile;
        public TDGAProfile newProfile;
    }

    /**
     * Shared active profile: null until setProfile first loads it, and read by TDGAMission to mark
     * and measure missions.
     */
    public static TDGAProfile currentProfile;

    /**
     * Saved by constant name, not by index, so renaming a constant makes ProfileType.valueOf throw
     * in loadProfile for profiles stored under the old name.
     */
    public enum ProfileType {
        ANONYMOUS(0),
        REGISTERED(1),
        SINA_WEIBO(2),
        QQ(3),
        QQ_WEIBO(4),
        ND91(5),
        WEIXIN(6),

        TYPE1(11),
        TYPE2(12),
        TYPE3(13),
        TYPE4(14),
        TYPE5(15),
        TYPE6(16),
        TYPE7(17),
        TYPE8(18),
        TYPE9(19),
        TYPE10(20);

        private final int index;

        private ProfileType(int index) {
            this.index = index;
        }

        public int index() {
            return this.index;
        }
    }

    /**
     * Persisted by name like ProfileType, so the constant names, UNKNOW included, must stay
     * unchanged.
     */
    public enum Gender {
        UNKNOW(0), MALE(1), FEMALE(2);

        private final int index;

        private Gender(int index) {
            this.index = index;
        }

        public int index() {
            return this.index;
        }
    }

    private static final String PROFILE_ID_KEY = "profileId";
    private static final String USER_LEVEL_KEY = "userLevel";
    private static final String GENDER_KEY = "gender";
    private static final String PROFILE_NAME_KEY = "profileName";
    private static final String AGE_KEY = "age";
    private static final String PROFILE_TYPE_KEY = "profileType";
    /**
     * Appended after a '|' to the storage key of the profile id to form the preferences file name.
     */
    private static final String PROFILE_FILE_SUFFIX = "profile_file";
    /**
     * Play time at the last level change; the next level-up interval is measured from it.
     */
    private static final String LEVELUP_DURATION_KEY = "levelup_duration";
    private static final String GAME_DURATION_KEY = "game_duration";
    /**
     * Prefix of the per-mission key (prefix, '_', mission id), which holds the play time at which
     * that mission began.
     */
    private static final String MISSION_DURATION_KEY = "mission_duration";

    private static final int DEFAULT_VALUE = 0;

    private String profileId = "";
    private ProfileType profileType = ProfileType.ANONYMOUS;
    private String profileName = "";
    private int level = DEFAULT_VALUE;
    private Gender gender = Gender.UNKNOW;
    private int age = DEFAULT_VALUE;
    /**
     * Not written by saveProfile; GameState keeps it per profile id, and the load path reads it
     * from there.
     */
    private String gameServer = "";

    /**
     * Play time in milliseconds accumulated up to lastResumeTime; the live value adds the time
     * elapsed since then.
     */
    private AtomicLong gameDuration = new AtomicLong();
    /**
     * Wall-clock milliseconds when gameDuration was last loaded or flushed; 0 until first set.
     */
    private long lastResumeTime = 0;

    protected TDGAProfile() {
    }

    /**
     * Returns null and does nothing when the SDK is not initialized or the id is null or empty. A
     * current profile without an id adopts this one and is persisted through GameCore, and the
     * same id keeps the current profile. Any other id loads that profile with the game server
     * GameState records for it, flushes the outgoing profile's play time, makes the loaded one
     * current and notifies GameCore. The returned profile is then saved and GameState records the
     * id.
     */
    public static TDGAProfile setProfile(String profileId) {
        if (!SdkState.initialized) {
            DevLog.eForDeveloper("TDGAProfile.setProfile()#SDK not initialized. ");
            return null;
        }

        if (TextUtils.isEmpty(profileId)) {
            DevLog.eForDeveloper("TDGAProfile.setProfile()#profileid is null, please check it.");
            return null;
        }

        DevLog.iForDeveloper("TDGAProfile.setProfile()#profileid:" + profileId);

        // The class lock and the profileLoaded flag let only one caller load the stored profile,
        // and only while the flag is unset.
        synchronized (TDGAProfile.class) {
            if (currentProfile == null && !GameContext.profileLoaded.get()) {
                currentProfile = getTDGProfile(GameContext.appContext);
                GameContext.profileLoaded.set(true);
            }
        }

        final TDGAProfile returnProfile;

        if (TextUtils.isEmpty(currentProfile.profileId)) {
            currentProfile.profileId = profileId;
            returnProfile = currentProfile;

            GameCore.persistProfile(returnProfile, ModuleType.GAME);
        } else if (profileId.equals(currentProfile.profileId)) {
            returnProfile = currentProfile;
        } else {
            String gameServer = GameState.getGameServerFor(profileId);
            TDGAProfile profile = loadProfile(GameContext.appContext, profileId, gameServer);

            // Writes the outgoing profile's live play time to its own file before the switch, so
            // time played under it is kept.
            currentProfile.updateGameDuration();

            ProfileChange profileChange = new ProfileChange();
            profileChange.lastProfile = currentProfile;
            profileChange.newProfile = profile;

            // From here on, TDGAMission and later setters act on the loaded profile.
            returnProfile = currentProfile = profile;

            GameCore.notifyProfileChanged(returnProfile, ModuleType.GAME);
        }

        if (GameState.getProfileId().length() == 0) {
            GameState.setProfileId(profileId);
        }

        // Runs in every branch, so the returned profile's identity fields are written even when
        // nothing changed.
        saveProfile(GameContext.appContext, returnProfile);
        GameState.setProfileId(profileId);

        return returnProfile;
    }

    /**
     * Rebuilds the profile whose id GameState last recorded, together with the game server
     * GameState keeps for that id.
     */
    public static TDGAProfile getTDGProfile(Context context) {
        String profileId = GameState.getProfileId();
        String gameServer = GameState.getGameServerFor(profileId);
        return loadProfile(context, profileId, gameServer);
    }

    /**
     * Builds a profile for the given id and server and fills the other fields from its preferences
     * file. Missing keys fall back to defaults: ANONYMOUS, an empty name, level and age 0, UNKNOW
     * gender and zero play time. A stored type or gender name that matches no constant makes
     * valueOf throw IllegalArgumentException.
     */
    private static TDGAProfile loadProfile(Context context, String profileId, String gameServer) {
        SharedPreferences sp = getPreferences(context, profileId, gameServer);
        TDGAProfile profile = new TDGAProfile();
        profile.profileId = profileId;
        profile.gameServer = gameServer;

        if (sp != null) {
            profile.profileType = ProfileType.valueOf(sp.getString(PROFILE_TYPE_KEY, ProfileType.ANONYMOUS.name()));
            profile.profileName = sp.getString(PROFILE_NAME_KEY, "");
            profile.level = sp.getInt(USER_LEVEL_KEY, DEFAULT_VALUE);
            profile.age = sp.getInt(AGE_KEY, DEFAULT_VALUE);
            profile.gender = Gender.valueOf(sp.getString(GENDER_KEY, Gender.UNKNOW.name()));

            // load game duration from preference
            long storedDuration = sp.getLong(GAME_DURATION_KEY, DEFAULT_VALUE);

            // Replaces the fresh zero total with the stored one; the object is not yet visible to
            // other threads, so the compare-and-set succeeds on the first pass.
            long previous = 0;
            do {
                previous = profile.gameDuration.get();
            } while (!profile.gameDuration.compareAndSet(previous, storedDuration));

            // Without this, lastResumeTime would stay 0 and currentGameDuration would add the
            // whole epoch time in milliseconds.
            profile.resetResumeTime();
        }

        return profile;
    }

    /**
     * Writes the identity fields only; play time and the mission and level-up marks have their own
     * writers, and the server goes through GameState. apply() updates the in-memory preferences at
     * once and writes to disk in the background.
     */
    private static void saveProfile(Context context, TDGAProfile profile) {
        SharedPreferences sp = getPreferences(context, profile.profileId, profile.gameServer);

        if (sp != null) {
            Editor editor = sp.edit();
            editor.putString(PROFILE_ID_KEY, profile.profileId);
            editor.putString(PROFILE_TYPE_KEY, profile.profileType.name());
            editor.putString(PROFILE_NAME_KEY, profile.profileName);
            editor.putInt(USER_LEVEL_KEY, profile.level);
            editor.putInt(AGE_KEY, profile.age);
            editor.putString(GENDER_KEY, profile.gender.name());
            editor.apply();
        }
    }

    /**
     * One private preferences file per profile id, named from KeyUtils.getStorageKey(profileId)
     * followed by '|profile_file'.
     */
    private static SharedPreferences getPreferences(Context context, String profileId, String gameServer) {
        String storageFileName = KeyUtils.getStorageKey(profileId) + "|" + PROFILE_FILE_SUFFIX;
        return context.getSharedPreferences(storageFileName, Context.MODE_PRIVATE);
    }

    public final String getProfileId() {
        return this.profileId;
    }

    public final ProfileType getProfileType() {
        return profileType;
    }

    /**
     * A null type is rejected with an error log, and the profile stays unchanged.
     */
    public final void setProfileType(ProfileType profileType) {
        if (profileType == null) {
            DevLog.eForDeveloper("TDGAProfile.setProfileType() -> profileType can't be null");
            return;
        }

        DevLog.iForDeveloper("TDGAProfile.setProfileType()#profileType:" + profileType);

        this.profileType = profileType;
        persistAndNotify();
    }

    public final String getProfileName() {
        return profileName;
    }

    /**
     * A null name is accepted and stored; only the log line is skipped.
     */
    public final void setProfileName(String profileName) {
        if (profileName != null) {
            DevLog.iForDeveloper("TDGAProfile.setProfileName()#"
                    + "setProfileName:" + profileName);
        }

        this.profileName = profileName;
        persistAndNotify();
    }

    public final int getLevel() {
        return level;
    }

    /**
     * An unchanged level returns early, so nothing is reported and the level-up mark stays put.
     * Otherwise the interval since the previous change is taken and the mark moved before the
     * save, and GameCore gets the old level, the new level and the active mission id.
     */
    public final void setLevel(int level) {
        if (this.level == level) {
            return;
        }

        DevLog.iForDeveloper("TDGAProfile.setLevel()#setLevel:" + level);

        final int lastLevel = this.level;
        this.level = level;

        final long levelUpDuration = getLevelUpDuration();
        saveProfile(GameContext.appContext, this);

        GameCore.notifyLevelChange(this, lastLevel, level, TDGAMission.missionId, levelUpDuration, ModuleType.GAME);
    }

    public final Gender getGender() {
        return gender;
    }

    public final void setGender(Gender gender) {
        if (gender == null) {
            DevLog.eForDeveloper("TDGAProfile.setGender() -> gender can't be null");
            return;
        }

        DevLog.iForDeveloper("TDGAProfile.setGender()#setGender:" + gender);

        this.gender = gender;
        persistAndNotify();
    }

    public final int getAge() {
        return age;
    }

    /**
     * An equal age returns without saving or notifying.
     */
    public final void setAge(int age) {
        if (this.age == age) {
            return;
        }

        DevLog.iForDeveloper("TDGAProfile.setAge()#age:" + age);

        this.age = age;
        persistAndNotify();
    }

    public final String getGameServer() {
        return gameServer;
    }

    /**
     * Empty names and the server already set are ignored. Replacing an existing server snapshots
     * the profile first, so GameCore receives before and after copies. Setting the first server
     * only saves it and reports the change for currentProfile. Any exception is caught and
     * printed, so callers never see it.
     */
    public final void setGameServer(String gameServer) {
        try {
            if (!TextUtils.isEmpty(gameServer) && !gameServer.equals(this.gameServer)) {
                DevLog.iForDeveloper("TDGAProfile.setGameServer()#gameServer:" + gameServer);
                if (!TextUtils.isEmpty(this.gameServer)) {
                    // Taken before the field changes, so the snapshot still holds the old server.
                    TDGAProfile lastProfile = (TDGAProfile) clone();
                    this.gameServer = gameServer;
                    applyGameServerChange(lastProfile);
                } else {
                    this.gameServer = gameServer;
                    saveGameServer();
                    GameCore.notifyGameServerChanged(currentProfile, ModuleType.GAME);
                }
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    /**
     * Folds the time since lastResumeTime into gameDuration, writes the total and restarts the
     * clock. For example, a total of 60000 ms resumed at t=1000 with now at t=31000 gives 90000.
     * The restart must follow the flush, or the same interval would be added twice. Does nothing
     * when TalkingDataGA.getContext() is null.
     */
    public final void updateGameDuration() {
        DevLog.dForInternal("TDGAProfile.updateGameDuration() called.");
        Context context = TalkingDataGA.getContext();

        if (context == null) {
            DevLog.eForInternal("TalkingDataGA.getContext() == null.");
            return;
        }

        long duration;

        long previous = 0;
        // The live value is recomputed on each retry, so a concurrent change to the total is not
        // overwritten with a stale sum.
        do {
            previous = gameDuration.get();
            duration = currentGameDuration();
        } while (!gameDuration.compareAndSet(previous, duration));

        SharedPreferences sp = getPreferences(context, profileId, gameServer);
        Editor editor = sp.edit();
        editor.putLong(GAME_DURATION_KEY, gameDuration.get());
        editor.apply();

        // update resume time as we flush duration to preference
        resetResumeTime();
    }

    /**
     * Saves the live play time as this mission's start mark for getMissionDuration to subtract.
     * Beginning the same id again overwrites the mark. Nothing is saved without a context.
     */
    final void markMissionStart(String missionId) {
        Context context = TalkingDataGA.getContext();

        if (context == null) {
            DevLog.dForInternal("TalkingDataGA.getContext() == null.");
            return;
        }

        long gameDuration = currentGameDuration();

        DevLog.dForInternal("TDGAProfile.setMissionStart() called. missionId=", missionId,
                "   gameduration=", String.valueOf(gameDuration));

        SharedPreferences sp = getPreferences(context, profileId, gameServer);
        Editor editor = sp.edit();
        editor.putLong(MISSION_DURATION_KEY + "_" + missionId, gameDuration);
        editor.apply();
    }

    /**
     * Live play time minus the mission's start mark, or 0 without an application context. An id
     * never marked reads the default 0, so the whole play time comes back. The mark is kept after
     * reading.
     */
    final long getMissionDuration(String missionId) {
        DevLog.dForInternal("TDGAProfile.getMissionDuration() called."
                + " missionId=" + missionId);

        if (GameContext.appContext == null) {
            DevLog.dForInternal("TalkingDataGA.getContext() == null.");
            return 0;
        }

        long now = currentGameDuration();

        SharedPreferences sp = getPreferences(GameContext.appContext, profileId, gameServer);
        long startDuration = sp.getLong(MISSION_DURATION_KEY + "_" + missionId, DEFAULT_VALUE);

        return now - startDuration;
    }

    /**
     * Total plus the wall-clock time since lastResumeTime; when the clock reads at or before that
     * moment nothing is added, so a clock set back cannot lower the result.
     */
    private long currentGameDuration() {
        long now = System.currentTimeMillis();
        long lastAccumulated = gameDuration.get();

        return lastAccumulated + (now > lastResumeTime ? now - lastResumeTime : 0);
    }

    private void resetResumeTime() {
        lastResumeTime = System.currentTimeMillis();
    }

    /**
     * Shallow copy from Object.clone: the copy shares the same gameDuration AtomicLong, while the
     * other fields are primitives or immutable values that keep their state at copy time.
     */
    @Override
    public Object clone() {
        try {
            return super.clone();
        } catch (CloneNotSupportedException e) {
            System.out.println("Cloning not allowed.");
            return this;
        }
    }

    /**
     * Returns the play time since the previous level change and stores the live value as the new
     * mark; for example, a mark of 600000 ms and a live value of 900000 ms give 300000. The first
     * change measures from 0, and 0 is returned without a context.
     */
    private long getLevelUpDuration() {
        DevLog.dForInternal("TDGAProfile.getLevelUpDuration() called.");

        Context context = TalkingDataGA.getContext();

        if (context == null) {
            DevLog.dForInternal("TalkingDataGA.getContext() == null.");
            return 0;
        }

        long gameDuration = currentGameDuration();

        SharedPreferences sp = getPreferences(context, profileId, gameServer);
        long lastLevelupGameDuration = sp.getLong(LEVELUP_DURATION_KEY, DEFAULT_VALUE);

        long levelupDurationInterval = gameDuration - lastLevelupGameDuration;

        // update
        Editor editor = sp.edit();
        editor.putLong(LEVELUP_DURATION_KEY, gameDuration);
        editor.apply();

        return levelupDurationInterval;
    }

    /**
     * Shared by the attribute setters: saves first, then tells GameCore the profile was updated.
     */
    private void persistAndNotify() {
        saveProfile(GameContext.appContext, this);
        GameCore.notifyProfileUpdated(this, ModuleType.GAME);
    }

    /**
     * Saves the new server, then sends GameCore the snapshot taken before the change and a fresh
     * clone from after it; exceptions are printed, not thrown.
     */
    private void applyGameServerChange(TDGAProfile lastProfile) {
        try {
            saveGameServer();

            ProfileChange profileChange = new ProfileChange();
            profileChange.lastProfile = lastProfile;
            profileChange.newProfile = (TDGAProfile) clone();
            GameCore.notifyProfileChange(profileChange, ModuleType.GAME);
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    /**
     * GameState keeps the server per profile id, which is where setProfile and getTDGProfile look
     * it up.
     */
    private void saveGameServer() {
        GameState.setGameServerFor(profileId, gameServer);
        saveProfile(GameContext.appContext, this);
    }
}
