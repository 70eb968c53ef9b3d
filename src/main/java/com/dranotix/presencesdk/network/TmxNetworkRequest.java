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
 * A request that sends its body as JSON and hands the answer's text on. It carries the access
 * token of each backend that is enabled for it.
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
        String hostToken = tokenManager.getAccessToken(TMLoginApi.BackendName.HOST);
        String archticsToken = tokenManager.getAccessToken(TMLoginApi.BackendName.ARCHTICS);
        if (mHostRequest && !TextUtils.isEmpty(hostToken)) {
            headers.put("Access-Token-Host", hostToken);
        }
        if (mArchticsRequest && !TextUtils.isEmpty(archticsToken)) {
            headers.put("Access-Token-Archtics", archticsToken);
        }
        return headers;
    }

    @Override
    public String getBodyContentType() {
        return "application/json; charset=utf-8";
    }

    @Override
    public byte[] getBody() {
        return mBody == null ? null : mBody.getBytes(StandardCharsets.UTF_8);
    }
}
