/*
 * Exercises TapTapAd against the stub ad SDK, checking what it adds to the activity's content and
 * which events reach the collector. setUp starts a bare Activity and initialises TalkingDataGA,
 * then WelretiaSDK, with it. Tests that need other settings initialise WelretiaSDK again through a
 * ContextWrapper whose assets hold their own config. Each test idles the main looper so the stub's
 * posted loads and callbacks run before it asserts. Rewarded-video results are captured as one
 * word per listener callback, in call order.
 */
package com.welretia.sdk.channel.taptapAd;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContextWrapper;
import android.content.res.AssetManager;
import android.os.Looper;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.tendcloud.tenddata.TalkingDataGA;
import com.welretia.sdk.IAdsListener;
import com.welretia.sdk.TestSupport;
import com.welretia.sdk.WelretiaSDK;
import com.welretia.sdk.channel.splash.Utils;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class TapTapAdTest extends TestSupport {
    private Activity activity;

    @Before
    public void setUp() throws Exception {
        activity = Robolectric.setupActivity(Activity.class);
        TalkingDataGA.init(activity, "app", "channel");
        WelretiaSDK.getInstance().init(activity);
    }

    @Test
    public void setUpReportsTheSplashFlagsOnceAfterThreeSeconds() throws Exception {
        // Both flags are stored as set before TapTapAd is built; the test expects them to be
        // reported three seconds later and then cleared.
        Utils.initPreferences(activity);
        Utils.writePreferences("show", true);
        Utils.writePreferences("click", true);
        new TapTapAd(activity);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));

        // Show must arrive before click.
        List<JSONObject> events = collector.await(2, 5000);
        assertEquals("开屏-展示", eventId(events.get(0)));
        assertEquals("开屏-点击", eventId(events.get(1)));
        // Both flags must read false afterwards, so a second run would report nothing.
        assertFalse(Utils.readPreferences("show") || Utils.readPreferences("click"));
    }

    @Test
    public void bannerIsAddedBottomCentreAndReportsShowAndClick() throws Exception {
        new TapTapAd(activity).bannerAd();
        // Runs the posted banner load so the view is attached before it is looked up.
        shadowOf(Looper.getMainLooper()).idle();

        ViewGroup content = activity.findViewById(android.R.id.content);
        // The banner is the last child added to content.
        View banner = content.getChildAt(content.getChildCount() - 1);
        assertEquals(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL,
                ((FrameLayout.LayoutParams) banner.getLayoutParams()).gravity);
        assertEquals("横幅-展示", eventId(collector.await(1, 5000).get(0)));
        banner.performClick();
        // await(2) also returns the show event, so the click is at index 1.
        assertEquals("横幅-点击", eventId(collector.await(2, 5000).get(1)));
    }

    @Test
    public void aSecondBannerReplacesTheFirst() {
        TapTapAd ads = new TapTapAd(activity);
        ads.bannerAd();
        // Two loads are posted before either runs; after idling, content must hold only one
        // banner.
        ads.bannerAd();
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(1, ((ViewGroup) activity.findViewById(android.R.id.content)).getChildCount());
    }

    @Test
    public void bannerWithoutIdOnlyLogs() throws Exception {
        // Config with the media id but no banner id.
        initWithConfig("TAP_MEDIA_ID=1\n");
        new TapTapAd(activity).bannerAd();
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(0, ((ViewGroup) activity.findViewById(android.R.id.content)).getChildCount());
        // The missing id is only logged under the tag Tap Tap, and nothing is added to content.
        assertTrue(ShadowLog.getLogsForTag("Tap Tap").stream()
                .anyMatch(log -> log.msg.contains("bannerID为空")));
    }

    @Test
    public void interstitialIsShownAndReported() throws Exception {
        new TapTapAd(activity).interstitialAd();
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals("插屏-展示", eventId(collector.await(1, 5000).get(0)));
    }

    @Test
    public void rewardedVideoIsLoadedThenCompletedAndReported() throws Exception {
        List<String> heard = new ArrayList<>();
        new TapTapAd(activity).rewardedVideoAd(listener(heard));
        shadowOf(Looper.getMainLooper()).idle();

        // The stub shows the whole video at once, so a single idle yields loaded then complete, in
        // that order.
        assertEquals(List.of("loaded", "complete"), heard);
        assertEquals("激励-展示", eventId(collector.await(1, 5000).get(0)));
    }

    @Test
    public void rewardedVideoThatFailsToLoadTellsTheListener() throws Exception {
        // The test expects this negative video id to end in onAdsFailed and no other callback.
        initWithConfig("TAP_MEDIA_ID=1\nTAP_VIDEO_ID=-1\n");
        List<String> heard = new ArrayList<>();
        new TapTapAd(activity).rewardedVideoAd(listener(heard));
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(List.of("failed"), heard);
    }

    private void initWithConfig(String properties) throws Exception {
        AssetManager assets = configAssets(properties);
        // Only getAssets is overridden; every other call reaches the activity, so the SDK reads
        // the test's config with a real context.
        WelretiaSDK.getInstance().init(new ContextWrapper(activity) {
            @Override
            public AssetManager getAssets() {
                return assets;
            }
        });
    }

    /**
     * Appends one word per callback, so a test can compare both the calls and their order.
     */
    private static IAdsListener listener(List<String> heard) {
        return new IAdsListener() {
            @Override
            public void onAdsLoaded() {
                heard.add("loaded");
            }

            @Override
            public void onAdsComplete() {
                heard.add("complete");
            }

            @Override
            public void onAdsFailed() {
                heard.add("failed");
            }
        };
    }

    /**
     * The event id sits at data.eventId in each collected event.
     */
    private static String eventId(JSONObject event) throws Exception {
        return event.getJSONObject("data").getString("eventId");
    }
}
