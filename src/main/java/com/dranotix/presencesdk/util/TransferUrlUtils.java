/*
 * Builds transfer API addresses from the static, reassignable sBaseUrl, which the tests point at a
 * local server.
 */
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

    public static String getTransferUrl(TmxEventTicketsResponseBody.EventTicket ticket) {
        return sBaseUrl + (ticket.mIsHostTicket ? "/host" : "/archtics") + "/events/" + ticket.mEventId + "/transfers";
    }

    public static String getTransferUrlForMfa(TmxEventTicketsResponseBody.EventTicket ticket) {
        // Inserts "/mfa" after the base, e.g. base B and a host ticket of event e give
        // B/mfa/host/events/e/transfers.
        return sBaseUrl + "/mfa" + getTransferUrl(ticket).substring(sBaseUrl.length());
    }
}
