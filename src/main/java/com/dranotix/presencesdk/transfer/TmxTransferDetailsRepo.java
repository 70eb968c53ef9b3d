/*
 * Builds GET requests for transfer details and queues them on the shared queue, reporting to the
 * caller's listener. Host details are asked for by order ids, Archtics details by event id, and
 * sendRequest turns on one backend header per request so the matching access token goes along.
 */
package com.dranotix.presencesdk.transfer;

import android.content.Context;

import com.android.volley.Request;
import com.dranotix.presencesdk.network.TmxNetworkRequest;
import com.dranotix.presencesdk.network.TmxNetworkRequestListener;
import com.dranotix.presencesdk.network.TmxNetworkRequestQueue;
import com.dranotix.presencesdk.network.TmxNetworkResponseErrorListener;
import com.dranotix.presencesdk.network.TmxNetworkResponseListener;
import com.dranotix.presencesdk.util.TransferUrlUtils;

import java.util.List;

/**
 * Fetches the details of transfers from the transfer API.
 */
class TmxTransferDetailsRepo {
    private final Context mContext;
    private final TmxNetworkRequestQueue mRequestQueue;

    TmxTransferDetailsRepo(Context context, TmxNetworkRequestQueue requestQueue) {
        mContext = context;
        mRequestQueue = requestQueue;
    }

    void getTransferDetailsHost(List<String> orderIds, TmxNetworkRequestListener listener) {
        // Ids are joined by commas without URL encoding, e.g. [order-1, order-2] gives
        // ?order_ids=order-1,order-2; an empty list gives an empty value.
        sendRequest(TransferUrlUtils.sBaseUrl + "/host/transfers?order_ids=" + String.join(",", orderIds), true, listener);
    }

    void getTransferDetailsArchtics(String eventId, TmxNetworkRequestListener listener) {
        // The event id goes into the path as it is.
        sendRequest(TransferUrlUtils.sBaseUrl + "/archtics/events/" + eventId + "/transfers", false, listener);
    }

    private void sendRequest(String url, boolean isHost, TmxNetworkRequestListener listener) {
        TmxNetworkRequest request = new TmxNetworkRequest(mContext, Request.Method.GET, url, null,
                new TmxNetworkResponseListener(listener), new TmxNetworkResponseErrorListener(listener));
        request.enableHostRequest(isHost);
        // The two flags are always opposite, so the request carries only the token of the chosen
        // backend.
        request.enableArchticsRequest(!isHost);
        mRequestQueue.addNewRequest(request);
    }
}
