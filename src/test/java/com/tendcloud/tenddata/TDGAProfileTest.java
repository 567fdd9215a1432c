/*
 * Checks how TDGAProfile adopts, keeps, switches and reloads profiles, which event each change
 * sends, how level-ups count play time, and that storage keys are safe for file names. Each test
 * initialises the SDK first and reads the posted events in order from the inherited collector.
 */
package com.tendcloud.tenddata;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.SharedPreferences;

import com.tendcloud.tenddata.game.KeyUtils;
import com.welretia.sdk.TestSupport;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class TDGAProfileTest extends TestSupport {
    /**
     * One hour in milliseconds: 60 × 60 × 1000.
     */
    static final long HOUR = 3_600_000;

    @Before
    public void setUp() throws Exception {
        TalkingDataGA.init(RuntimeEnvironment.getApplication(), "app", "channel");
    }

    /**
     * Opens the preferences file where a profile's fields are expected: the MD5 storage key of its
     * id followed by |profile_file.
     */
    static SharedPreferences profileFile(String profileId) {
        return RuntimeEnvironment.getApplication().getSharedPreferences(
                KeyUtils.getStorageKey(profileId) + "|profile_file", Context.MODE_PRIVATE);
    }

    /**
     * The first profile set adopts the stored one, which has played for an hour.
     */
    static TDGAProfile profileThatPlayedAnHour(String profileId) {
        // Writes HOUR as game_duration into the file keyed by the empty id.
        profileFile("").edit().putLong("game_duration", HOUR).apply();
        return TDGAProfile.setProfile(profileId);
    }

    @Test
    public void profileIsAdoptedKeptSwitchedAndReloadedWithItsFields() throws Exception {
        TDGAProfile first = TDGAProfile.setProfile("p1");
        first.setProfileName("Ann");
        first.setProfileType(TDGAProfile.ProfileType.TYPE1);
        first.setGender(TDGAProfile.Gender.FEMALE);
        first.setAge(30);
        first.setGameServer("s1");
        // Setting the current id again returns the same object and, as the eight events below
        // show, sends nothing.
        assertSame(first, TDGAProfile.setProfile("p1"));

        TDGAProfile second = TDGAProfile.setProfile("p2");
        assertNotSame(first, second);
        assertSame(second, TDGAProfile.currentProfile);
        // p1's name, type, age and server come back after switching away and back.
        TDGAProfile again = TDGAProfile.setProfile("p1");
        assertEquals("Ann", again.getProfileName());
        assertEquals(TDGAProfile.ProfileType.TYPE1, again.getProfileType());
        assertEquals(30, again.getAge());
        assertEquals("s1", again.getGameServer());

        // The events arrive in this order: 0 is profile_persist for p1, 1 to 4 follow the four
        // setters (event 2 already shows TYPE1 as 11), 5 is game_server for s1, 6 is
        // profile_switch to p2 and 7 is the switch back to p1.
        List<JSONObject> events = collector.await(8, 5000);
        assertEquals("profile_persist", events.get(0).getString("type"));
        assertEquals(11, profileOf(events.get(2)).getInt("profileType"));
        assertEquals("game_server", events.get(5).getString("type"));
        assertEquals("profile_switch", events.get(6).getString("type"));
        assertEquals("p2", profileOf(events.get(6)).getString("profileId"));
        assertEquals("p1", profileOf(events.get(7)).getString("profileId"));
        // The last profile id set is kept in tdga_game_state.
        assertEquals("p1", TalkingDataGA.getContext().getSharedPreferences("tdga_game_state",
                Context.MODE_PRIVATE).getString("profileId", null));
    }

    @Test
    public void setProfileRefusesAnEmptyIdAndReplacingTheServerReportsTheChange() throws Exception {
        // An empty id yields null and sends nothing, so the three events are the persist,
        // game_server and profile_change.
        assertNull(TDGAProfile.setProfile(""));
        TDGAProfile profile = TDGAProfile.setProfile("p1");
        profile.setGameServer("s1");
        profile.setGameServer("s2");

        List<JSONObject> events = collector.await(3, 5000);
        JSONObject change = events.get(2).getJSONObject("data");
        assertEquals("profile_change", events.get(2).getString("type"));
        // Setting the first server sends game_server, while replacing it sends profile_change with
        // both versions of the profile.
        assertEquals("s1", change.getJSONObject("lastProfile").getString("gameServer"));
        assertEquals("s2", change.getJSONObject("newProfile").getString("gameServer"));
    }

    @Test
    public void levelUpsCountPlayTimeSinceTheLastOne() throws Exception {
        TDGAProfile profile = profileThatPlayedAnHour("p1");
        TDGAMission.onBegin("m1");
        profile.setLevel(2);
        // Repeating level 2 changes nothing and sends no level_change, so only two arrive.
        profile.setLevel(2);
        profile.setLevel(3);

        List<JSONObject> levels = ofType(collector.await(4, 5000), "level_change");
        assertEquals(2, levels.size());
        JSONObject firstUp = levels.get(0).getJSONObject("data");
        // The first level-up counts from the start of play, including the stored hour, and names
        // the open mission m1.
        assertTrue(firstUp.getLong("duration") >= HOUR);
        assertEquals("m1", firstUp.getString("missionId"));
        // The second level-up counts only from the first.
        assertTrue(levels.get(1).getJSONObject("data").getLong("duration") < HOUR);
        assertEquals(3, levels.get(1).getJSONObject("data").getInt("level"));
    }

    private static JSONObject profileOf(JSONObject event) throws Exception {
        return event.getJSONObject("data").getJSONObject("profile");
    }

    @Test
    public void storageKeysAreFileSafeStableAndDistinct() {
        // Covers the empty id and an id containing '/', both of which must still give valid file
        // names.
        for (String id : new String[]{"", "a/b", "p1"}) {
            assertTrue(KeyUtils.getStorageKey(id).matches("[0-9a-f]+"));
            // new String gives an equal but distinct object, showing that the key depends on
            // content, not identity.
            assertEquals(KeyUtils.getStorageKey(id), KeyUtils.getStorageKey(new String(id)));
        }
        assertNotEquals(KeyUtils.getStorageKey("p1"), KeyUtils.getStorageKey("p2"));
    }
}
