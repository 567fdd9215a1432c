/*
 * Reports the start, completion and failure of missions and tracks which mission is active.
 * onBegin records a START event with zero duration, stores the id in GameState and in the static
 * missionId, and asks the current profile to remember the play time at that moment. onCompleted
 * and onFailed turn that stored mark into an elapsed duration, record the event and clear the
 * active id. Before initialization every entry point only logs an error.
 */
package com.tendcloud.tenddata;

import com.tendcloud.tenddata.game.DevLog;
import com.tendcloud.tenddata.game.GameCore;
import com.tendcloud.tenddata.game.GameState;
import com.tendcloud.tenddata.game.ModuleType;

public final class TDGAMission {
    /**
     * Id of the mission in progress, or empty between missions; TDGAProfile.setLevel attaches it
     * to level-change reports.
     */
    public static String missionId = "";

    public static void onBegin(String missionId) {
        if (!GameCore.isInitialized()) {
            DevLog.eForDeveloper("TDGAMission.onBegin()#SDK not initialized. ");
            return;
        }

        DevLog.iForDeveloper("TDGAMission.onBegin()# missionId:" + missionId);

        // The START event carries no cause and zero duration, and it is recorded before the
        // profile stores its start mark.
        GameCore.recordMissionEvent(missionId, "",
                TDGAProfile.currentProfile, TDGAMission.MissionEvent.START, 0, ModuleType.GAME);

        GameState.setMissionId(missionId);

        final TDGAProfile profile = TDGAProfile.currentProfile;

        if (profile != null) {
            profile.markMissionStart(missionId);
        }

        // The parameter shadows the static field, so the class name is needed; without it the
        // parameter would be assigned to itself.
        TDGAMission.missionId = missionId;
    }

    public static void onCompleted(String missionId) {
        if (!GameCore.isInitialized()) {
            DevLog.eForDeveloper("TDGAMission.onCompleted()#SDK not initialized. ");
            return;
        }

        DevLog.iForDeveloper("TDGAMission.onCompleted()# missionId:" + missionId);

        final TDGAProfile profile = TDGAProfile.currentProfile;

        // Elapsed play time since the onBegin mark: marked at 120000 ms and now at 300000 ms gives
        // 180000. With no current profile this is 0, and an id never marked yields the whole
        // accumulated play time.
        final long missionDuration = profile == null ? 0 : profile.getMissionDuration(missionId);

        GameCore.recordMissionEvent(missionId, "",
                TDGAProfile.currentProfile, TDGAMission.MissionEvent.COMPLETED, missionDuration,
                ModuleType.GAME);

        // Cleared after recording, so later level changes are no longer tied to the finished
        // mission.
        TDGAMission.missionId = "";
        GameState.setMissionId(TDGAMission.missionId);
    }

    public static void onFailed(String missionId, String cause) {
        if (!GameCore.isInitialized()) {
            DevLog.eForDeveloper("TDGAMission.onFailed#SDK not initialized. ");
            return;
        }

        DevLog.iForDeveloper("TDGAMission.onFailed()#"
                + " missionId:" + missionId + " cause:" + cause);

        final TDGAProfile profile = TDGAProfile.currentProfile;
        final long missionDuration = profile == null ? 0 : profile.getMissionDuration(missionId);

        GameCore.recordMissionEvent(missionId, cause, TDGAProfile.currentProfile,
                TDGAMission.MissionEvent.FAILED, missionDuration, ModuleType.GAME);

        TDGAMission.missionId = "";
        GameState.setMissionId(TDGAMission.missionId);
    }

    public enum MissionEvent {
        /**
         * Each constant carries a fixed numeric code from 1 to 3, read through index().
         */
        START(1), COMPLETED(2), FAILED(3);

        public final int index;

        private MissionEvent(int index) {
            this.index = index;
        }

        public int index() {
            return this.index;
        }
    }
}
