/*
 * Wraps a string map of config values with typed getters that read absent keys as null or 0.
 */
package com.welretia.sdk;

import java.util.HashMap;
import java.util.Map;

/**
 * The developer config read from at_developer_config.properties. The map may be null when the file
 * is missing; an absent key then reads as null, or as 0 for the numeric getters, which the show
 * methods treat as not configured.
 */
public class SDKParams {
    private final Map<String, String> params;

    public SDKParams(Map<String, String> params) {
        // A null map is replaced by an empty one, so the getters never see null; a map that is
        // given is kept, not copied.
        this.params = params == null ? new HashMap<String, String>() : params;
    }

    public boolean contains(String key) {
        return params.containsKey(key);
    }

    public String getString(String key) {
        return params.get(key);
    }

    public int getInt(String key) {
        String value = params.get(key);
        // A present but non-numeric value such as "abc" throws NumberFormatException here and in
        // getLong.
        return value == null ? 0 : Integer.parseInt(value);
    }

    public long getLong(String key) {
        String value = params.get(key);
        return value == null ? 0 : Long.parseLong(value);
    }
}
