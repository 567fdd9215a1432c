/*
 * Checks the TalkingDataGA entry points end to end: setup and session flags, dropping of calls
 * before a successful init, session end and play-time flush, custom events with global key-values,
 * and device ids. Each test reads the posted events in order from the collector that TestSupport
 * provides.
 */
package com.tendcloud.tenddata;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Context;

import com.tendcloud.tenddata.game.GameCore;
import com.welretia.sdk.TestSupport;
import com.welretia.sdk.plugin.WelretiaAnalytics;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import java.util.List;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class TalkingDataGATest extends TestSupport {
    /**
     * The application context; GameCore keeps exactly this object as its context.
     */
    private final Context app = RuntimeEnvironment.getApplication();

    @Test
    public void setUpKeepsIdsAndStartsASessionWithTheDisabledFlags() throws Exception {
        Activity activity = Robolectric.setupActivity(Activity.class);
        // Set before setupActivity so that the session_start it sends carries the flag.
        TalkingDataGA.setConfigurationDisable(TalkingDataGA.PRECISE_AREA_DISABLE);
        // Turns off info logs, so the onUse call below leaves no TDGA line mentioning it.
        TalkingDataGA.setVerboseLogDisabled();
        TalkingDataGA.setupActivity(activity, "app-1", "channel-1");

        assertEquals("app-1", TalkingDataGA.getAppId(app));
        assertEquals("channel-1", TalkingDataGA.getPartnerId(app));
        assertSame(app, TalkingDataGA.getContext());
        // setupActivity runs init and then onResume, so the first event is session_start.
        JSONObject start = collector.await(1, 5000).get(0);
        assertEquals("session_start", start.getString("type"));
        assertEquals(TalkingDataGA.PRECISE_AREA_DISABLE, start.getJSONObject("data").getInt("disableFlags"));
        TDGAItem.onUse("sword", 1);
        assertTrue(ShadowLog.getLogsForTag("TDGA").stream().noneMatch(log -> log.msg.contains("onUse")));
        // Waits until the item_use post, the second event, has also arrived.
        collector.await(2, 5000);
    }

    @Test
    public void callsBeforeInitOrWithAnEmptyAppIdSendNothing() throws Exception {
        // The empty appId makes init return early, so each of the four calls below is dropped or
        // refused.
        TalkingDataGA.init(app, "", "channel");
        assertFalse(GameCore.isInitialized());
        TalkingDataGA.onEvent("early");
        TalkingDataGA.onResume(Robolectric.setupActivity(Activity.class));
        TDGAItem.onPurchase("sword", 1, 10);
        // setProfile makes no profile before init and returns null.
        assertNull(TDGAProfile.setProfile("player"));

        TalkingDataGA.init(app, "app", "channel");
        TalkingDataGA.onEvent("marker");
        List<JSONObject> events = collector.await(1, 5000);
        // The single event is marker, so none of the earlier calls was queued.
        assertEquals(1, events.size());
        assertEquals("marker", events.get(0).getJSONObject("data").getString("eventId"));
    }

    @Test
    public void sessionEndsWithItsDurationAndFlushesPlayTime() throws Exception {
        Activity activity = Robolectric.setupActivity(Activity.class);
        TalkingDataGA.init(app, "app", "channel");
        TDGAProfile.setProfile("player");
        // Event 0 comes from setProfile, 1 is session_start and 2 is the session_end from onPause;
        // onKill finds no open session and sends nothing, so the custom event is 3.
        TalkingDataGA.onResume(activity);
        TalkingDataGA.onPause(activity);
        TalkingDataGA.onKill();
        TalkingDataGA.onEvent("marker");

        List<JSONObject> events = collector.await(4, 5000);
        assertEquals("session_end", events.get(2).getString("type"));
        assertTrue(events.get(2).getJSONObject("data").getLong("duration") >= 0);
        assertEquals("event", events.get(3).getString("type"));
        // Ending the session flushed the player's play time into that profile's file.
        assertTrue(TDGAProfileTest.profileFile("player").contains("game_duration"));
    }

    @Test
    public void customEventsCarryTheirDataAndTheGlobalKeyValues() throws Exception {
        TalkingDataGA.init(app, "app", "channel");
        // Carried by every event until the removeGlobalKV call below.
        TalkingDataGA.setGlobalKV("server", "s1");
        TalkingDataGA.onEvent("plain");
        TalkingDataGA.onEvent("with-data", Map.of("level", 3));
        TalkingDataGA.onEvent(app, "with-context", Map.of("a", "b"));
        TalkingDataGA.removeGlobalKV("server");
        // Sent after the removal, so its globalKV lacks server while events 0 to 2 still had it;
        // the non-ASCII key survives JSON and UTF-8 unchanged.
        WelretiaAnalytics.getInstance().event("ad", Map.of("广告渠道", "TapTap"));

        List<JSONObject> events = collector.await(4, 5000);
        JSONObject first = events.get(0);
        assertEquals("app", first.getString("appId"));
        assertEquals("channel", first.getString("channel"));
        // The deviceId in every envelope is the one stored for this device.
        assertEquals(TalkingDataGA.getDeviceId(), first.getString("deviceId"));
        assertEquals("s1", first.getJSONObject("globalKV").getString("server"));
        assertEquals(3, events.get(1).getJSONObject("data").getJSONObject("eventData").getInt("level"));
        assertEquals("with-context", events.get(2).getJSONObject("data").getString("eventId"));
        assertEquals("TapTap", events.get(3).getJSONObject("data").getJSONObject("eventData").getString("广告渠道"));
        assertFalse(events.get(3).getJSONObject("globalKV").has("server"));
    }

    @Test
    public void deviceIdsAreAnsweredWithAndWithoutAContext() {
        // Before init the context-free getters answer null, while the form that takes a context
        // already generates an id.
        assertNull(TalkingDataGA.getDeviceId());
        assertNull(TalkingDataGA.getOAID());
        String deviceId = TalkingDataGA.getDeviceId(app);
        assertNotNull(deviceId);

        TalkingDataGA.init(app, "app", "channel");
        // init does not change the id generated before it.
        assertEquals(deviceId, TalkingDataGA.getDeviceId());
        assertNotNull(TalkingDataGA.getOAID());
        // Both OAID getters give the same value.
        assertEquals(TalkingDataGA.getOAID(), TalkingDataGA.getOAID(app));
    }
}
