package com.dranotix.presencesdk.util;

import com.dranotix.presencesdk.event_tickets.TmxEventTicketsResponseBody;

/**
 * The transfer API's endpoints.
 */
public final class TransferUrlUtils {
    /**
     * The transfer API's base address.
     */
    public static String sBaseUrl = "https://transfer.tickets.example";

    private TransferUrlUtils() {
    }

    /**
     * @return the backend's part of a path: "host" or "archtics"
     */
    private static String getBackendPath(boolean isHost) {
        return isHost ? "host" : "archtics";
    }

    public static String getTransferUrl(TmxEventTicketsResponseBody.EventTicket ticket) {
        return sBaseUrl + "/" + getBackendPath(ticket.mIsHostTicket) + "/events/" + ticket.mEventId + "/transfers";
    }

    public static String getTransferUrlForMfa(TmxEventTicketsResponseBody.EventTicket ticket) {
        return sBaseUrl + "/mfa/" + getBackendPath(ticket.mIsHostTicket) + "/events/" + ticket.mEventId + "/transfers";
    }
}
