/*
 * Reads the member signed in to each backend, kept as JSON under "<BACKEND>_member" in the
 * "user_info" preferences, and turns it into a MemberInfo with Gson. The singleton is replaced
 * when the application context changes, as in TokenManager.
 */
package com.dranotix.presencesdk.login;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.gson.Gson;

/**
 * Keeps each backend's signed-in member, as JSON under "HOST_member"... in the "user_info" preferences.
 */
public class UserInfoManager {
    private static UserInfoManager sInstance;
    private final Context mContext;
    private final SharedPreferences mPreferences;

    private UserInfoManager(Context context) {
        mContext = context;
        mPreferences = context.getSharedPreferences("user_info", Context.MODE_PRIVATE);
    }

    public static synchronized UserInfoManager getInstance(Context context) {
        if (sInstance == null || sInstance.mContext != context.getApplicationContext()) {
            sInstance = new UserInfoManager(context.getApplicationContext());
        }
        return sInstance;
    }

    public MemberInfo getMemberInfoFromStorage(TMLoginApi.BackendName backendName) {
        // With nothing stored Gson gets null and returns null, so callers must handle a missing
        // member; fields are filled by name, so the JSON keys are "mMemberId" and "mEmail".
        return new Gson().fromJson(mPreferences.getString(backendName + "_member", null), MemberInfo.class);
    }

    public static class MemberInfo {
        private String mMemberId;
        private String mEmail;

        public String getMemberId() {
            return mMemberId;
        }

        public String getEmail() {
            return mEmail;
        }
    }
}
