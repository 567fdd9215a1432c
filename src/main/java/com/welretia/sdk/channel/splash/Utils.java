/*
 * Static helpers shared by the splash and ad code. One reads a properties file from assets into a
 * map and wraps it as SDKParams; the others store boolean flags in a private SharedPreferences
 * file named event. initPreferences must run before readPreferences or writePreferences, because
 * both use the static handle it sets.
 */
package com.welretia.sdk.channel.splash;

import android.content.Context;
import android.content.SharedPreferences;

import com.welretia.sdk.SDKParams;

import java.io.FileNotFoundException;
import java.io.InputStreamReader;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Properties;
import java.util.Set;

public class Utils {
    /**
     * Holds the map from the latest getSDKParams call, which is null when the asset could not be
     * read.
     */
    private static Map<String, String> configs;
    private static SharedPreferences preferences;

    /**
     * Loads a UTF-8 properties asset into a map of trimmed keys and values. When two keys trim to
     * the same string, only the first one iterated is kept. Returns null on any failure.
     * quietIfMissing only silences the stack trace for a missing file.
     */
    public static Map<String, String> getAssetPropConfig(Context context, String fileName, boolean quietIfMissing) {

        try (InputStreamReader inputStreamReader = new InputStreamReader(context.getAssets().open(fileName), "UTF-8")) {
            Properties properties = new Properties();
            properties.load(inputStreamReader);
            Set set = properties.entrySet();
            HashMap<String, String> hashMap = new HashMap<String, String>();
            Map.Entry<Object, Object> entry = null;
            for (Iterator<Map.Entry<Object, Object>> iterator = set.iterator(); iterator.hasNext(); ) {
                entry = iterator.next();
                String key = entry.getKey().toString().trim();
                String value = entry.getValue().toString().trim();
                // Which duplicate wins depends on the iteration order of Properties, not on the
                // order of lines in the file.
                if (!hashMap.containsKey(key)) {
                    hashMap.put(key, value);
                }
            }
            return hashMap;
        } catch (FileNotFoundException fileNotFoundException) {
            if (!quietIfMissing) {
                fileNotFoundException.printStackTrace();
            }
            return null;
        } catch (Exception exception) {
            exception.printStackTrace();
            return null;
        }
    }

    public static SDKParams getSDKParams(Context context) {
        // A missing file is expected here, so its stack trace is suppressed; the map is wrapped in
        // a new SDKParams even when it is null.
        configs = getAssetPropConfig(context, "at_developer_config.properties", true);
        return new SDKParams(configs);
    }

    public static void initPreferences(Context context) {
        preferences = context.getSharedPreferences("event", Context.MODE_PRIVATE);
    }

    public static void writePreferences(String key, boolean value) {
        SharedPreferences.Editor editor = preferences.edit();
        editor.putBoolean(key, value);
        // commit writes synchronously, so the flag is stored before this returns.
        editor.commit();
    }

    public static boolean readPreferences(String key) {
        // A key that was never written reads as false.
        return preferences.getBoolean(key, false);
    }

}
