package com.dranotix.presencesdk.network;

/**
 * The caller's callbacks: the answer's text, or the HTTP status (0 if none) and the error's text.
 */
public interface TmxNetworkRequestListener {

    void onResponse(String response);

    /**
     * statusCode is 0 when no HTTP answer arrived, e.g. a timeout or no connection.
     */
    void onError(int statusCode, String errorMessage);
}
