package com.dranotix.presencesdk.event_tickets;

/**
 * The tickets of an event, as the event tickets API returns them.
 */
public class TmxEventTicketsResponseBody {

    /**
     * One ticket of an event, host or Archtics.
     */
    public static class EventTicket {
        public String mEventId;
        public String mOrderId;
        public String mTicketId;
        public String mSeatTransferId;
        public String mSeatLabel;
        public String mSectionLabel;
        public String mRowLabel;
        /**
         * Null until a transfer's details are matched to this ticket; the tests expect it filled
         * only then.
         */
        public String mTransferId;
        /**
         * Picks the /host or /archtics path in TransferUrlUtils.getTransferUrl.
         */
        public boolean mIsHostTicket;
        public boolean mStreamingEvent;
    }
}
