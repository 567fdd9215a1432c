/*
 * Base class for the Robolectric tests. Before each test it resets the static analytics and
 * profile state left over from the previous test. It then starts an AnalyticsCollector on the URL
 * held in the app's tdga_server_url string resource, so tests can await and inspect the events the
 * SDK posts. After each test it stops that collector, which frees the address for the next test's
 * collector. ofType filters collected events by their type field, and configAssets lets a test
 * supply its own developer config.
 */
package com.welretia.sdk;

import android.content.Context;
import android.content.res.AssetManager;

import com.tendcloud.tenddata.TDGAMission;
import com.tendcloud.tenddata.TDGAProfile;
import com.tendcloud.tenddata.game.GameContext;
import com.tendcloud.tenddata.game.SdkState;
import com.welretia.sdk.stub.AnalyticsCollector;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.stream.Collectors;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/**
 * Runs each test with the analytics server stand-in at the address that the setting names.
 */
public abstract class TestSupport {
    /**
     * Created anew by startAnalytics for every test; subclasses call await on it to read the
     * events posted so far.
     */
    protected AnalyticsCollector collector;

    /**
     * Clears the analytics state that static fields keep from one test to the next.
     */
    @Before
    public void startAnalytics() throws IOException {
        SdkState.initialized = false;
        GameContext.appContext = null;
        GameContext.profileLoaded.set(false);
        TDGAProfile.currentProfile = null;
        TDGAMission.missionId = "";
        // The resource is looked up by name at run time, so the collector listens wherever the
        // app's string points.
        Context context = RuntimeEnvironment.getApplication();
        collector = AnalyticsCollector.start(context.getString(context.getResources()
                .getIdentifier("tdga_server_url", "string", context.getPackageName())));
    }

    @After
    public void stopAnalytics() {
        // Without this, the next test's start would find the address still bound.
        collector.stop();
    }

    /**
     * Keeps only events whose type field equals type; an event without the field never matches a
     * non-empty type.
     */
    public static List<JSONObject> ofType(List<JSONObject> events, String type) {
        return events.stream().filter(e -> e.optString("type").equals(type)).collect(Collectors.toList());
    }

    /**
     * An asset manager whose at_developer_config.properties holds the given text.
     */
    public static AssetManager configAssets(String properties) throws IOException {
        File apk = File.createTempFile("config", ".apk");
        apk.deleteOnExit();
        try (ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(apk))) {
            // The entry is put under assets/ because the AssetManager serves an apk's assets
            // folder, so a reader asks for it as at_developer_config.properties.
            zip.putNextEntry(new ZipEntry("assets/at_developer_config.properties"));
            zip.write(properties.getBytes(StandardCharsets.UTF_8));
        }
        // The zip was closed by the try block, writing its central directory, before addAssetPath
        // opens it as an apk.
        AssetManager assets = new AssetManager();
        assets.addAssetPath(apk.getPath());
        return assets;
    }
}
