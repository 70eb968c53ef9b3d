package com.dranotix.presencesdk.login;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.gson.Gson;

/**
 * Keeps the signed-in member of each backend, stored as JSON under "HOST_member" and so on in the
 * "user_info" preferences.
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

    /**
     * @return the stored member of the backend, or null when none is stored
     */
    public MemberInfo getMemberInfoFromStorage(TMLoginApi.BackendName backendName) {
        return new Gson().fromJson(mPreferences.getString(backendName + "_member", null), MemberInfo.class);
    }

    /**
     * A signed-in member.
     */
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
