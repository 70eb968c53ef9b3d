/*
 * Adapts Volley's success callback to TmxNetworkRequestListener.onResponse, passing the body text
 * unchanged.
 */
package com.dranotix.presencesdk.network;

import com.android.volley.Response;

/**
 * Hands a successful answer on to the caller's listener.
 */
public class TmxNetworkResponseListener implements Response.Listener<String> {
    private final TmxNetworkRequestListener mListener;

    public TmxNetworkResponseListener(TmxNetworkRequestListener listener) {
        mListener = listener;
    }

    @Override
    public void onResponse(String response) {
        mListener.onResponse(response);
    }
}
