package com.dranotix.presencesdk.transfer;

import com.google.gson.Gson;

import java.util.List;

/**
 * POST body of the transfer initiate request; null fields are left out of the JSON.
 */
class TmxInitiateTransferPostBody {
    /**
     * Gson writes the field names as JSON keys, e.g. "mTicketIds"; renaming a field changes the
     * request.
     */
    String mEventId;
    List<String> mSeatTransferIds;
    List<String> mTicketIds;
    TransferRecipient mRecipient;
    String mNote;
    /**
     * Boxed, so it can be null and then left out like the other fields.
     */
    Boolean mIsDisplayPrice;

    static String toJson(TmxInitiateTransferPostBody body) {
        // Gson leaves out null fields by default, so an unset note or recipient detail is absent;
        // the tests expect "mRecipient":{} with no contact set.
        return new Gson().toJson(body);
    }

    /**
     * The person the tickets are transferred to.
     */
    static class TransferRecipient {
        String mFirstName;
        String mLastName;
        String mEmail;
        String mPhone;

        TransferRecipient(String firstName, String lastName, String email, String phone) {
            mFirstName = firstName;
            mLastName = lastName;
            mEmail = email;
            mPhone = phone;
        }
    }
}
