/*
 * A process-wide holder of the MFA switches; getInstance ignores its context and returns the first
 * instance it made, so flags set once are seen by every caller.
 */
package com.dranotix.presencesdk.login;

import android.content.Context;

/**
 * The SDK's settings, set by the app.
 */
public class ConfigManager {
    private static ConfigManager sInstance;
    public boolean mMfaHostEnabled;
    public boolean mMfaArchticsEnabled;

    public static synchronized ConfigManager getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new ConfigManager();
        }
        return sInstance;
    }
}
