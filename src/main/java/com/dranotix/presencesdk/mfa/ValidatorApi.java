package com.dranotix.presencesdk.mfa;

import android.content.Context;

/**
 * Reads the device validation token (DVT) that MFA stored as "dvt" in the "mfa" preferences.
 */
public class ValidatorApi {
    private final Context mContext;

    public ValidatorApi(Context context) {
        mContext = context;
    }

    public String readDvt() {
        // Read fresh on every call; null when no DVT is stored.
        return mContext.getSharedPreferences("mfa", Context.MODE_PRIVATE).getString("dvt", null);
    }
}
