/*
 * Adapts Volley's error callback to TmxNetworkRequestListener.onError: with an HTTP answer it
 * passes its status and body decoded as UTF-8, otherwise status 0 and the error's text.
 */
package com.dranotix.presencesdk.network;

import com.android.volley.Response;
import com.android.volley.VolleyError;

import java.nio.charset.StandardCharsets;

/**
 * Hands a failed request's status and error text on to the caller's listener.
 */
public class TmxNetworkResponseErrorListener implements Response.ErrorListener {
    private final TmxNetworkRequestListener mListener;

    public TmxNetworkResponseErrorListener(TmxNetworkRequestListener listener) {
        mListener = listener;
    }

    @Override
    public void onErrorResponse(VolleyError error) {
        // No response means the request failed before any HTTP answer, such as on a timeout or no
        // connection.
        if (error.networkResponse == null) {
            mListener.onError(0, String.valueOf(error));
        } else {
            mListener.onError(error.networkResponse.statusCode, new String(error.networkResponse.data, StandardCharsets.UTF_8));
        }
    }
}
