/*
 * Stores each backend's tokens in the "tokens" preferences and refreshes the access token. Keys
 * join the enum name and a suffix, so HOST reads "HOST_access_token". refreshAccessToken posts the
 * stored refresh token to sTokenUrl through the shared request queue. The new token is written
 * later, in the listener, so a caller that wants to retry must wait for the preference to change,
 * as the tests do. A failed refresh is only logged and leaves the old access token in place.
 */
package com.dranotix.presencesdk.login;

import android.content.Context;
import android.content.SharedPreferences;

import com.android.volley.Request;
import com.dranotix.presencesdk.network.TmxNetworkRequest;
import com.dranotix.presencesdk.network.TmxNetworkRequestListener;
import com.dranotix.presencesdk.network.TmxNetworkRequestQueue;
import com.dranotix.presencesdk.network.TmxNetworkResponseErrorListener;
import com.dranotix.presencesdk.network.TmxNetworkResponseListener;
import com.dranotix.presencesdk.util.Log;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

/**
 * Keeps each backend's tokens ("HOST_access_token", "HOST_refresh_token"...) in the "tokens"
 * preferences, and refreshes them at sTokenUrl.
 */
public class TokenManager {
    public static String sTokenUrl = "https://auth.tickets.example/token";
    private static TokenManager sInstance;
    private final Context mContext;
    private final SharedPreferences mPreferences;

    private TokenManager(Context context) {
        mContext = context;
        mPreferences = context.getSharedPreferences("tokens", Context.MODE_PRIVATE);
    }

    public static synchronized TokenManager getInstance(Context context) {
        // A new application context, such as a fresh Robolectric application per test, replaces
        // the instance so its preferences belong to the current application.
        if (sInstance == null || sInstance.mContext != context.getApplicationContext()) {
            sInstance = new TokenManager(context.getApplicationContext());
        }
        return sInstance;
    }

    public String getAccessToken(TMLoginApi.BackendName backendName) {
        return mPreferences.getString(backendName + "_access_token", null);
    }

    /**
     * Asks the sign-in service for a new access token with the stored refresh token.
     */
    public void refreshAccessToken(final TMLoginApi.BackendName backendName) {
        JsonObject body = new JsonObject();
        // With no stored refresh token this puts a JSON null in the body; the value is read now,
        // when the request is built, not when it is sent.
        body.addProperty("refresh_token", mPreferences.getString(backendName + "_refresh_token", null));
        TmxNetworkRequestListener listener = new TmxNetworkRequestListener() {
            @Override
            public void onResponse(String response) {
                String accessToken = JsonParser.parseString(response).getAsJsonObject().get("access_token").getAsString();
                // Reads the access_token string of the JSON answer; apply() writes to disk in the
                // background, but getAccessToken sees the new value in memory at once.
                mPreferences.edit().putString(backendName + "_access_token", accessToken).apply();
            }

            @Override
            public void onError(int statusCode, String errorMessage) {
                Log.e("TokenManager", "refresh of " + backendName + " failed: " + statusCode + " " + errorMessage);
            }
        };
        // Neither backend flag is enabled on this request, so it carries no access-token header.
        TmxNetworkRequestQueue.getInstance(mContext).addNewRequest(new TmxNetworkRequest(mContext,
                Request.Method.POST, sTokenUrl, body.toString(), new TmxNetworkResponseListener(listener),
                new TmxNetworkResponseErrorListener(listener)));
    }
}
