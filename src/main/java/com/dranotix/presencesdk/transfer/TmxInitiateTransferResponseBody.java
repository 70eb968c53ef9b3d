package com.dranotix.presencesdk.transfer;

import com.google.gson.Gson;

/**
 * Answer of the transfer initiate request, completed with the recipient, its type and the note.
 */
class TmxInitiateTransferResponseBody {
    /**
     * Lower-case names here: Gson reads the keys "recipient", "transferType" and "note".
     */
    TmxInitiateTransferPostBody.TransferRecipient recipient;
    TransferRecipientType transferType;
    String note;

    static TmxInitiateTransferResponseBody fromJson(String json) {
        // Fields absent from the JSON stay null.
        return new Gson().fromJson(json, TmxInitiateTransferResponseBody.class);
    }
}
