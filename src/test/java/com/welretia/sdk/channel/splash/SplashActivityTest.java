/*
 * Drives SplashActivity under Robolectric with the stub TapTap splash ad and checks the three ways
 * it ends: countdown, skip, or no ad. Each path must start the activity named by the MainActivity
 * string resource and finish the splash. Only the countdown path posts the splash-shown event to
 * the collector. TalkingDataGA is initialised before every test so that events reach the collector
 * TestSupport started.
 */
package com.welretia.sdk.channel.splash;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.res.AssetManager;
import android.os.Looper;
import android.view.ViewGroup;

import com.tendcloud.tenddata.TalkingDataGA;
import com.welretia.sdk.TestSupport;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class SplashActivityTest extends TestSupport {
    /**
     * Media settings with no TAP_SPLASH_ID line; a test appends one to pick its case.
     */
    private static final String CONFIG = "TAP_MEDIA_ID=1\nTAP_MEDIA_NAME=n\nTAP_MEDIA_KEY=k\nTAP_CLIENT_ID=c\n";

    @Before
    public void setUp() throws Exception {
        TalkingDataGA.init(RuntimeEnvironment.getApplication(), "app", "channel");
    }

    @Test
    public void countdownEndReportsTheSplashAndOpensTheGame() throws Exception {
        SplashActivity splash = Robolectric.setupActivity(SplashActivity.class);
        // Three seconds of looper time reach the stub splash's COUNTDOWN_MS of 3000, so
        // onAdTimeOver fires.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));

        assertOpenedGame(splash);
        // Waits up to five seconds for the first posted event.
        JSONObject data = collector.await(1, 5000).get(0).getJSONObject("data");
        assertEquals("开屏-展示", data.getString("eventId"));
        assertEquals("TapTap", data.getJSONObject("eventData").getString("广告渠道"));
    }

    @Test
    public void skipOpensTheGameWithoutReport() throws Exception {
        SplashActivity splash = Robolectric.setupActivity(SplashActivity.class);
        // Runs the posted load so the splash view exists before it is looked up.
        shadowOf(Looper.getMainLooper()).idle();
        ViewGroup content = splash.findViewById(android.R.id.content);
        // The skip view is the last child added to content; its click removes the pending
        // countdown.
        content.getChildAt(content.getChildCount() - 1).performClick();
        // Advancing past the countdown shows that the cancelled timer posts nothing.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));

        assertOpenedGame(splash);
        // A marker sent now must be the first event collected, proving no splash report went out
        // before it.
        TalkingDataGA.onEvent("marker");
        List<JSONObject> events = collector.await(1, 5000);
        assertEquals("marker", events.get(0).getJSONObject("data").getString("eventId"));
    }

    @Test
    public void loadErrorOrMissingKeyOpensTheGameAtOnce() throws Exception {
        // A splash id of 0 makes the stub loader answer with an error, so the game opens and
        // content keeps only one child.
        ConfiguredSplash.assets = configAssets(CONFIG + "TAP_SPLASH_ID=0\n");
        ConfiguredSplash splash = Robolectric.setupActivity(ConfiguredSplash.class);
        shadowOf(Looper.getMainLooper()).idle();
        assertOpenedGame(splash);
        assertEquals(1, ((ViewGroup) splash.findViewById(android.R.id.content)).getChildCount());

        ConfiguredSplash.assets = configAssets(CONFIG);
        // With no TAP_SPLASH_ID the game must open inside create itself; the idle main looper
        // shows no load was posted.
        splash = Robolectric.buildActivity(ConfiguredSplash.class).create().get();
        assertOpenedGame(splash);
        assertTrue(shadowOf(Looper.getMainLooper()).isIdle());
    }

    /**
     * Shared check that the next started activity is the one the MainActivity resource names and
     * that the splash is finishing.
     */
    private static void assertOpenedGame(SplashActivity splash) {
        assertEquals(splash.getString(splash.getResources().getIdentifier("MainActivity", "string",
                        splash.getPackageName())),
                shadowOf(splash).getNextStartedActivity().getComponent().getClassName());
        assertTrue(splash.isFinishing());
    }

    /**
     * The splash with a developer config of the test's own.
     */
    public static class ConfiguredSplash extends SplashActivity {
        /**
         * Static because Robolectric builds the activity itself; each test sets it before
         * building.
         */
        static AssetManager assets;

        @Override
        public AssetManager getAssets() {
            return assets;
        }
    }
}
