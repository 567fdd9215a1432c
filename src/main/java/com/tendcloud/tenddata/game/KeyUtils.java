/*
 * Turns any id into a fixed 32-character lowercase hex name that can be used in a file name.
 */
package com.tendcloud.tenddata.game;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public final class KeyUtils {
    /**
     * A file-name-safe key for an id: the hex MD5 of its UTF-8 bytes, so the same for the same id
     * and valid for "" and for ids with '/'.
     */
    public static String getStorageKey(String id) {
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(id.getBytes(StandardCharsets.UTF_8));
            StringBuilder key = new StringBuilder();
            for (byte b : digest) {
                // %02x prints a byte's unsigned value in two digits, e.g. -1 gives ff and 10 gives
                // 0a, so the 16 digest bytes always give 32 characters.
                key.append(String.format("%02x", b));
            }
            return key.toString();
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }
}
