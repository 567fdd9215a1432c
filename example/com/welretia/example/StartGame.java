/*
 * Drives a full launch under Robolectric. The configured GameApplication runs first, and the
 * launcher intent from the package manager then builds the splash activity. The main looper is
 * advanced in steps until the splash starts the next activity, which is then built as well. An
 * AnalyticsCollector listens on the URL read from the same tdga_server_url resource that GameCore
 * posts to, so it receives the game's events. The collector is stopped in a finally block whatever
 * happens.
 */
package com.welretia.example;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import com.welretia.sdk.stub.AnalyticsCollector;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.time.Duration;
import java.util.List;

/**
 * Starts the game on Robolectric as a phone would: its Application, then the launcher activity,
 * whose splash ad runs on the main looper until it opens the game's activity. Prints the log lines,
 * the activity opened, and the events that the analytics server stand-in received.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = GameApplication.class)
public class StartGame {
    @Test
    public void start() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        AnalyticsCollector collector = AnalyticsCollector.start(app.getString(app.getResources()
                .getIdentifier("tdga_server_url", "string", app.getPackageName())));
        try {
            Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
            Activity splash = Robolectric.buildActivity(activityClass(launch), launch).setup().get();
            // Runs at most 100 steps of 100 ms, i.e. 10 s of looper time; peekNextStartedActivity
            // leaves the intent queued for getNextStartedActivity below.
            for (int i = 0; i < 100 && shadowOf(splash).peekNextStartedActivity() == null; i++) {
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            }
            // Null if the splash started nothing within those 10 s, in which case the next line
            // throws and the run fails.
            Intent next = shadowOf(splash).getNextStartedActivity();
            System.out.println("Activity opened: " + next.getComponent().getClassName());
            Robolectric.buildActivity(activityClass(next), next).setup();
            // Runs the work the game activity posted during setup.
            shadowOf(Looper.getMainLooper()).idle();

            // Asks for two events, waiting at most 10000 ms.
            List<JSONObject> events = collector.await(2, 10000);
            System.out.println("The analytics server received " + events.size() + " events:");
            for (JSONObject event : events) {
                System.out.println("  " + event.getJSONObject("data").getString("eventId"));
            }
        } finally {
            collector.stop();
        }
    }

    /**
     * asSubclass throws ClassCastException when the component's class is not an Activity.
     */
    private static Class<? extends Activity> activityClass(Intent intent) throws ClassNotFoundException {
        return Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
    }
}
