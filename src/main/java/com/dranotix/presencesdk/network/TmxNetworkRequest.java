/*
 * A Volley string request that sends a JSON body and adds the access tokens of the backends a
 * caller enabled. Callers set enableHostRequest/enableArchticsRequest before queueing; getHeaders
 * reads the tokens from TokenManager each time Volley asks for headers, not when the request is
 * built.
 */
package com.dranotix.presencesdk.network;

import android.content.Context;
import android.text.TextUtils;

import com.android.volley.AuthFailureError;
import com.android.volley.toolbox.StringRequest;
import com.dranotix.presencesdk.login.TMLoginApi;
import com.dranotix.presencesdk.login.TokenManager;

import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

/**
 * A request that sends its body as JSON, carrying the access token of each enabled backend.
 */
public class TmxNetworkRequest extends StringRequest {
    private final Context mContext;
    private final String mBody;
    private boolean mHostRequest;
    private boolean mArchticsRequest;

    public TmxNetworkRequest(Context context, int method, String url, String body,
                             TmxNetworkResponseListener listener, TmxNetworkResponseErrorListener errorListener) {
        super(method, url, listener, errorListener);
        mContext = context;
        mBody = body;
        // Caching is off so each call reaches the server.
        setShouldCache(false);
    }

    public void enableHostRequest(boolean enable) {
        mHostRequest = enable;
    }

    public void enableArchticsRequest(boolean enable) {
        mArchticsRequest = enable;
    }

    @Override
    public Map<String, String> getHeaders() throws AuthFailureError {
        Map<String, String> headers = new HashMap<>();
        TokenManager tokenManager = TokenManager.getInstance(mContext);
        if (mHostRequest) {
            headers.put("Access-Token-Host", tokenManager.getAccessToken(TMLoginApi.BackendName.HOST));
        }
        if (mArchticsRequest) {
            headers.put("Access-Token-Archtics", tokenManager.getAccessToken(TMLoginApi.BackendName.ARCHTICS));
        }
        // Drops null or empty tokens, so a backend with no stored token sends no header instead of
        // an empty one; with both flags off the map ends up empty.
        headers.values().removeIf(TextUtils::isEmpty);
        return headers;
    }

    @Override
    public String getBodyContentType() {
        return "application/json; charset=utf-8";
    }

    @Override
    public byte[] getBody() {
        // Encoded as UTF-8, matching the charset given in getBodyContentType.
        return mBody.getBytes(StandardCharsets.UTF_8);
    }
}
