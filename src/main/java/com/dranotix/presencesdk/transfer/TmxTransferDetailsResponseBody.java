/*
 * Parses the details answer, a JSON array of transfers each with its tickets' seat, section and
 * row labels, into TmxTransferDetailItem objects with Gson. Fields are matched by name, so the
 * server's keys must be mTransferId, mTickets, mSeatLabel and so on.
 */
package com.dranotix.presencesdk.transfer;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.List;

/**
 * Answer of the transfer details request: the transfers, each with its tickets.
 */
class TmxTransferDetailsResponseBody {

    /**
     * The anonymous TypeToken subclass keeps the list's element type that erasure would otherwise
     * lose.
     */
    static List<TmxTransferDetailItem> fromJson(String json) {
        return new Gson().fromJson(json, new TypeToken<List<TmxTransferDetailItem>>() {
        }.getType());
    }

    static class TmxTransferDetailItem {
        private String mTransferId;
        private List<Ticket> mTickets;

        String getTransferId() {
            return mTransferId;
        }

        List<Ticket> getTickets() {
            return mTickets;
        }

        static class Ticket {
            private String mSeatLabel;
            private String mSectionLabel;
            private String mRowLabel;

            String getSeatLabel() {
                return mSeatLabel;
            }

            String getSectionLabel() {
                return mSectionLabel;
            }

            String getRowLabel() {
                return mRowLabel;
            }
        }
    }
}
