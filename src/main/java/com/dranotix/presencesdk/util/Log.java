/*
 * Forwards error messages to Android's log under the given tag.
 */
package com.dranotix.presencesdk.util;

/**
 * The SDK's log.
 */
public final class Log {

    public static void e(String tag, String message) {
        android.util.Log.e(tag, message);
    }
}
