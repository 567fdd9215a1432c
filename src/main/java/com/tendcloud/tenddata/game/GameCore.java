/*
 * Every analytics call ends in send, which refuses work until init has stored the context, ids and
 * server URL and set SdkState.initialized. Under the class lock, send builds one JSON envelope
 * from the call's key-value pairs plus the app id, channel, stored device id, GameState's profile
 * and mission ids, the time and a copy of the global key-values. It then hands the finished string
 * to a single daemon thread that POSTs events one at a time in queue order. A session runs from
 * onResume to the first onPause or onKill, and ending it also flushes the current profile's play
 * time.
 */
package com.tendcloud.tenddata.game;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.bun.miitmdid.core.MdidSdkHelper;
import com.tendcloud.tenddata.TDGAMission;
import com.tendcloud.tenddata.TDGAProfile;
import com.tendcloud.tenddata.TDGAVirtualCurrency;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * The analytics core behind TalkingDataGA and the TDGA* classes. Each record and notify call, each
 * custom event and each session start and end becomes one JSON event, posted on a background
 * thread to the analytics server named by the "tdga_server_url" string resource. Calls before
 * init are logged and dropped.
 */
public final class GameCore {
    /**
     * SharedPreferences file and key that hold the generated device id.
     */
    private static final String DEVICE_FILE = "tdga_device";
    private static final String DEVICE_ID_KEY = "deviceId";

    /**
     * A single thread, so posts leave in the order send queued them, which the tests rely on; as a
     * daemon thread it does not keep the process alive.
     */
    private static final ExecutorService sender = Executors.newSingleThreadExecutor(r -> {
        Thread thread = new Thread(r, "TDGA-sender");
        thread.setDaemon(true);
        return thread;
    });

    /**
     * Guarded by the class lock: setGlobalKV, removeGlobalKV and send are all synchronized,
     * because HashMap is not thread-safe.
     */
    private static final Map<String, Object> globalKV = new HashMap<>();
    private static String appId;
    private static String channel;
    private static String serverUrl;
    /**
     * Written by the identifier callback registered in init and read by getOAID without the lock;
     * volatile makes that write visible to the reader.
     */
    private static volatile String oaid;
    /**
     * Sent only with session_start, as that event's disableFlags value.
     */
    private static int disableFlags;
    /**
     * Start of the open session, 0 when none is open.
     */
    private static long sessionStart;

    /**
     * A later call replaces the context, ids and URL and registers the identifier callback again.
     * An empty or null appId returns before any of this, so SdkState.initialized keeps its value
     * and, on a first call, every later send is dropped.
     */
    public static synchronized void init(Context context, String appId, String channel, ModuleType type) {
        if (TextUtils.isEmpty(appId)) {
            DevLog.eForDeveloper("TalkingDataGA.init()#appId is empty, please check it.");
            return;
        }
        DevLog.iForDeveloper("TalkingDataGA.init()# appId:" + appId + " channel:" + channel);

        Context appContext = context.getApplicationContext();
        GameContext.appContext = appContext;
        GameCore.appId = appId;
        GameCore.channel = channel;
        // getIdentifier gives 0 when the app has no tdga_server_url string, and getString(0) then
        // throws Resources.NotFoundException out of init.
        serverUrl = appContext.getString(appContext.getResources()
                .getIdentifier("tdga_server_url", "string", appContext.getPackageName()));
        // The callback stores the OAID only when the device supports it and a supplier came back;
        // otherwise oaid stays null.
        MdidSdkHelper.InitSdk(appContext, false, (isSupport, supplier) -> {
            if (isSupport && supplier != null) {
                oaid = supplier.getOAID();
            }
        });
        // Set last, so a thread that reads the volatile flag as true also sees the fields assigned
        // above.
        SdkState.initialized = true;
    }

    public static boolean isInitialized() {
        return SdkState.initialized;
    }

    public static void disableVerboseLog() {
        DevLog.verboseDisabled = true;
    }

    public static Context getContext() {
        return GameContext.appContext;
    }

    /**
     * Ignores both arguments; returns null until init succeeds.
     */
    public static String getAppId(Context context, ModuleType type) {
        return appId;
    }

    /**
     * Returns the channel given to init; both arguments are ignored.
     */
    public static String getPartnerId(Context context, ModuleType type) {
        return channel;
    }

    public static synchronized void setConfigurationDisable(int flags) {
        disableFlags = flags;
    }

    /**
     * Generated once and kept, so the same device keeps its id across restarts.
     */
    public static synchronized String getDeviceId(Context context, ModuleType type) {
        // Works with any context, so it can answer before init. Synchronized so that two first
        // calls cannot each store a different UUID; apply updates the in-memory value at once, so
        // the next read sees it before the disk write ends.
        SharedPreferences sp = context.getSharedPreferences(DEVICE_FILE, Context.MODE_PRIVATE);
        String deviceId = sp.getString(DEVICE_ID_KEY, null);
        if (deviceId == null) {
            deviceId = UUID.randomUUID().toString();
            sp.edit().putString(DEVICE_ID_KEY, deviceId).apply();
        }
        return deviceId;
    }

    /**
     * The id the device identifier service gave at init; null until it answers.
     */
    public static String getOAID(Context context, ModuleType type) {
        return oaid;
    }

    /**
     * If init refuses the appId, onResume only logs that the SDK is not initialised and opens no
     * session.
     */
    public static void setupActivity(Activity activity, String appId, String channel, ModuleType type) {
        init(activity, appId, channel, type);
        onResume(activity, type);
    }

    public static synchronized void onResume(Activity activity, ModuleType type) {
        if (!isInitialized()) {
            DevLog.eForDeveloper("TalkingDataGA.onResume()#SDK not initialized. ");
            return;
        }
        // A second onResume without a pause restarts the clock and sends another session_start.
        sessionStart = System.currentTimeMillis();
        send("session_start", "disableFlags", disableFlags);
    }

    public static void onPause(Activity activity, ModuleType type) {
        endSession("TalkingDataGA.onPause()");
    }

    public static void onKill(ModuleType type) {
        endSession("TalkingDataGA.onKill()");
    }

    /**
     * Ends the open session with its duration and flushes the current profile's play time.
     */
    private static void endSession(String caller) {
        synchronized (GameCore.class) {
            if (!isInitialized()) {
                DevLog.eForDeveloper(caller + "#SDK not initialized. ");
                return;
            }
            // 0 means no session is open: after onPause has ended one, a following onKill sends
            // nothing, so each session yields exactly one session_end.
            if (sessionStart == 0) {
                return;
            }
            long duration = System.currentTimeMillis() - sessionStart;
            // Cleared before send, so a repeated end cannot report the same session twice.
            sessionStart = 0;
            send("session_end", "duration", duration);
        }
        // Runs after the class lock is released; with no current profile, no play time is flushed.
        TDGAProfile profile = TDGAProfile.currentProfile;
        if (profile != null) {
            profile.updateGameDuration();
        }
    }

    public static synchronized void setGlobalKV(String key, Object value, ModuleType type) {
        globalKV.put(key, value);
    }

    public static synchronized void removeGlobalKV(String key, ModuleType type) {
        globalKV.remove(key);
    }

    /**
     * The context is not used; eventData goes whole under data.eventData.
     */
    public static void recordEvent(Context context, String eventId, Map<String, Object> eventData, ModuleType type) {
        send("event", "eventId", eventId, "eventData", eventData);
    }

    public static void recordItemPurchase(String itemId, int itemNumber, double priceInVirtualCurrency, ModuleType type) {
        send("item_purchase", "itemId", itemId, "itemNumber", itemNumber,
                "priceInVirtualCurrency", priceInVirtualCurrency);
    }

    public static void recordItemUse(String itemId, int itemNumber, ModuleType type) {
        send("item_use", "itemId", itemId, "itemNumber", itemNumber);
    }

    public static void recordMissionEvent(String missionId, String cause, TDGAProfile profile,
                                          TDGAMission.MissionEvent event, long duration, ModuleType type) {
        // The mission event is sent as its index under status; profile may be null, which toMap
        // passes through.
        send("mission", "missionId", missionId, "cause", cause, "profile", toMap(profile),
                "status", event.index(), "duration", duration);
    }

    public static void recordChargeEvent(String orderId, String iapId, double currencyAmount,
                                         String currencyType, double virtualCurrencyAmount,
                                         String paymentType, TDGAVirtualCurrency.ChargeEvent event,
                                         ModuleType type) {
        send("charge", "orderId", orderId, "iapId", iapId, "currencyAmount", currencyAmount,
                "currencyType", currencyType, "virtualCurrencyAmount", virtualCurrencyAmount,
                "paymentType", paymentType, "status", event.index());
    }

    public static void recordReward(double currencyAmount, String reason, ModuleType type) {
        send("reward", "currencyAmount", currencyAmount, "reason", reason);
    }

    public static void persistProfile(TDGAProfile profile, ModuleType type) {
        send("profile_persist", "profile", toMap(profile));
    }

    public static void notifyProfileChanged(TDGAProfile profile, ModuleType type) {
        send("profile_switch", "profile", toMap(profile));
    }

    public static void notifyProfileUpdated(TDGAProfile profile, ModuleType type) {
        send("profile_update", "profile", toMap(profile));
    }

    public static void notifyProfileChange(TDGAProfile.ProfileChange change, ModuleType type) {
        // Either side may be null, in which case toMap yields null for it.
        send("profile_change", "lastProfile", toMap(change.lastProfile), "newProfile", toMap(change.newProfile));
    }

    public static void notifyGameServerChanged(TDGAProfile profile, ModuleType type) {
        send("game_server", "profile", toMap(profile));
    }

    public static void notifyLevelChange(TDGAProfile profile, int lastLevel, int level, String missionId,
                                         long levelUpDuration, ModuleType type) {
        send("level_change", "profile", toMap(profile), "lastLevel", lastLevel, "level", level,
                "missionId", missionId, "duration", levelUpDuration);
    }

    /**
     * Flattens a profile into the map the server receives, with profile type and gender given as
     * their index numbers.
     */
    private static Map<String, Object> toMap(TDGAProfile profile) {
        if (profile == null) {
            return null;
        }
        Map<String, Object> map = new HashMap<>();
        map.put("profileId", profile.getProfileId());
        map.put("profileType", profile.getProfileType().index());
        map.put("profileName", profile.getProfileName());
        map.put("level", profile.getLevel());
        map.put("gender", profile.getGender().index());
        map.put("age", profile.getAge());
        map.put("gameServer", profile.getGameServer());
        return map;
    }

    /**
     * Wraps the event's keys and values with what every event carries and posts it in the
     * background.
     */
    private static synchronized void send(String eventType, Object... keysAndValues) {
        // keysAndValues alternate a String key and its value, so an odd count throws
        // ArrayIndexOutOfBoundsException. Events sent before init are logged, not queued.
        if (!isInitialized()) {
            DevLog.eForDeveloper(eventType + " dropped#SDK not initialized. ");
            return;
        }
        final String body;
        try {
            JSONObject data = new JSONObject();
            // For example ("item_use", "itemId", "sword", "itemNumber", 1) gives data
            // {"itemId":"sword","itemNumber":1}; wrap turns maps and collections into JSON objects
            // and arrays.
            for (int i = 0; i < keysAndValues.length; i += 2) {
                data.put((String) keysAndValues[i], JSONObject.wrap(keysAndValues[i + 1]));
            }
            // The event becomes a String here, under the lock, so later changes to globalKV or the
            // stored ids cannot alter an event already queued; the device id and GameState reads
            // need appContext, which init has set.
            body = new JSONObject().put("type", eventType).put("appId", appId).put("channel", channel)
                    .put("deviceId", getDeviceId(GameContext.appContext, ModuleType.GAME))
                    .put("profileId", GameState.getProfileId()).put("missionId", GameState.getMissionId())
                    .put("time", System.currentTimeMillis()).put("globalKV", new JSONObject(globalKV))
                    .put("data", data).toString();
        } catch (JSONException e) {
            // A JSONException, such as one for a NaN or infinite number, drops only this event.
            DevLog.eForDeveloper(eventType + " dropped#" + e.getMessage());
            return;
        }
        // Read under the lock, so the task uses the URL that was current when the event was built.
        final String url = serverUrl;
        sender.execute(() -> {
            try {
                HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
                connection.setRequestMethod("POST");
                connection.setDoOutput(true);
                connection.setRequestProperty("Content-Type", "application/json; charset=utf-8");
                try (OutputStream out = connection.getOutputStream()) {
                    out.write(body.getBytes(StandardCharsets.UTF_8));
                }
                // getResponseCode completes the exchange by waiting for the server's answer; the
                // code itself is logged only in a DEBUG build.
                DevLog.dForInternal(eventType, " posted: ", String.valueOf(connection.getResponseCode()));
                connection.disconnect();
            } catch (IOException e) {
                // A failed post is logged and the event is lost; nothing retries it.
                DevLog.eForDeveloper(eventType + " not sent#" + e);
            }
        });
    }
}
