/*
 * Holds the state of a ticket transfer dialog (selected tickets, recipient name, email or phone,
 * and note) and turns it into a transfer-initiate POST sent through the request queue. Callers set
 * the tickets and contact details, then call initiateTransfer, which builds the body and records
 * which tickets went out and whether the request targets the Archtics backend.
 * handleTransferResponse then attaches the recipient, type and note to the parsed result.
 * getTransferDetailsHost or getTransferDetailsArchtics plus processTransferDetailsResponse copy
 * transfer ids onto the transferring tickets by matching seat labels. Error handling clears the
 * transferring tickets and may refresh a token or report an invalid DVT.
 */
package com.dranotix.presencesdk.transfer;

import android.content.Context;
import android.text.TextUtils;

import androidx.annotation.Nullable;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.dranotix.presencesdk.event_tickets.TmxEventTicketsResponseBody;
import com.dranotix.presencesdk.login.ConfigManager;
import com.dranotix.presencesdk.login.TMLoginApi;
import com.dranotix.presencesdk.login.TokenManager;
import com.dranotix.presencesdk.login.UserInfoManager;
import com.dranotix.presencesdk.mfa.ValidatorApi;
import com.dranotix.presencesdk.network.RequestTag;
import com.dranotix.presencesdk.network.TmxNetworkRequest;
import com.dranotix.presencesdk.network.TmxNetworkRequestListener;
import com.dranotix.presencesdk.network.TmxNetworkRequestQueue;
import com.dranotix.presencesdk.network.TmxNetworkResponseErrorListener;
import com.dranotix.presencesdk.network.TmxNetworkResponseListener;
import com.dranotix.presencesdk.util.Log;
import com.dranotix.presencesdk.util.TransferUrlUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Pattern;

class TmxTransferDialogModel {
    /**
     * Email used as the contact email whenever setEmailOrPhone treats the input as a phone number,
     * so SMS transfers still send a value in the recipient email field.
     */
    private final static String DEFAULT_EMAIL = "noreply@tickets.example";
    private Context mContext;
    private Pattern mEmailPattern;
    private List<TmxEventTicketsResponseBody.EventTicket> mSelectedTickets;
    private List<TmxEventTicketsResponseBody.EventTicket> mEventTickets;
    /**
     * Subset of the selected tickets that actually went into the last request body. It is null
     * before the first initiateTransfer and after an error or clearTransferringTickets, and the
     * transfer-details calls do nothing while it is null or empty.
     */
    private ArrayList<TmxEventTicketsResponseBody.EventTicket> transferringTickets;
    private String contactFirstName;
    private String contactLastName;
    private String contactEmail;
    private String contactPhone;
    private TmxNetworkRequestQueue mRequestQueue;
    private TmxTransferDetailsRepo mTransferDetailsRepo;
    private ValidatorApi mValidatorApi;
    private UserInfoManager mUserInfoManager;
    private TmxInitiateTransferResponseBody tmxInitiateTransferResponseBody;
    /**
     * Set from the type of the last ticket in the loop of createTransferPostBody and read by
     * isMfaEnabled, by the host flag on the request and by the backend chosen for a token refresh.
     */
    private boolean mIsArchticsRequest;
    @Nullable
    private TmxInitiateTransferPostBody.TransferRecipient mRecipient;
    @Nullable
    private String mNote;
    /**
     * Assigned only by setEmailOrPhone, so it stays null until the recipient input has been set.
     */
    private TransferRecipientType mTransferRecipientType;

    TmxTransferDialogModel(Context context, Pattern emailPattern, TmxNetworkRequestQueue requestQueue,
                           List<TmxEventTicketsResponseBody.EventTicket> eventTickets, TmxTransferDetailsRepo transferDetailsRepo,
                           ValidatorApi validatorApi, UserInfoManager userInfoManager) {
        this.mContext = context;
        this.mEmailPattern = emailPattern;
        this.mRequestQueue = requestQueue;
        this.mEventTickets = eventTickets;
        this.mTransferDetailsRepo = transferDetailsRepo;
        this.mValidatorApi = validatorApi;
        this.mUserInfoManager = userInfoManager;
    }

    void setSelectedTickets(List<TmxEventTicketsResponseBody.EventTicket> selectedTickets) {
        this.mSelectedTickets = selectedTickets;
    }

    String getContactEmail() {
        return contactEmail;
    }

    String getContactFirstName() {
        return contactFirstName;
    }

    String getContactLastName() {
        return contactLastName;
    }

    String getContactPhone() {
        return contactPhone;
    }

    /**
     * Only the four contact strings are cleared; the recipient type, note and any built recipient
     * are left as they were.
     */
    void resetContactDetails() {
        contactFirstName = "";
        contactLastName = "";
        contactEmail = "";
        contactPhone = "";
    }

    void setTransferNote(String note) {
        mNote = note;
    }

    @Nullable
    public String getNote() {
        return mNote;
    }

    void setContactName(String firstName, String lastName) {
        // Null names become empty strings and others are trimmed, so the body never carries
        // surrounding spaces.
        contactFirstName = firstName != null ? firstName.trim() : "";
        contactLastName = lastName != null ? lastName.trim() : "";
    }

    void setEmailOrPhone(String inputString) {
        // matches() requires the whole input to fit the email pattern, and the input must not be
        // null; anything that fails is treated as a phone number.
        if (mEmailPattern.matcher(inputString).matches()) {
            mTransferRecipientType = TransferRecipientType.RECIPIENT_TYPE_EMAIL;
            contactEmail = inputString;
        } else {
            mTransferRecipientType = TransferRecipientType.RECIPIENT_TYPE_SMS;
            contactEmail = DEFAULT_EMAIL;
            // For example "(555) 010-0000" gives SMS type, the fixed email and contactPhone
            // "5550100000".
            parseNumbersFromPhone(inputString);
        }
    }

    /**
     * Strips the phone number to keep only numbers
     *
     * @param phone String with numbers and special characters
     */
    private void parseNumbersFromPhone(String phone) {
        try {
            // Removes every character that is not an ASCII digit, so "+1 555-0100" becomes
            // "15550100".
            contactPhone = phone.replaceAll("[^0-9]", "");
        } catch (Exception ex) {
            Log.e("TmxTransferDialogModel", "getPhoneNumber :" + ex);
            contactPhone = phone;
        }
    }

    boolean isStreamingEvent() {
        // Only the first selected ticket is checked, on the assumption that a selection shares one
        // event.
        return mSelectedTickets != null && !mSelectedTickets.isEmpty() && mSelectedTickets.get(0).mStreamingEvent;
    }

    boolean isHost() {
        return mSelectedTickets != null && !mSelectedTickets.isEmpty() && mSelectedTickets.get(0).mIsHostTicket;
    }

    List<TmxEventTicketsResponseBody.EventTicket> getEventTickets() {
        return mEventTickets;
    }

    private boolean isMfaEnabled() {
        // Depends on mIsArchticsRequest, so before any body is built it always reflects the host
        // setting.
        return (ConfigManager.getInstance(mContext).mMfaHostEnabled && !mIsArchticsRequest) ||
                (ConfigManager.getInstance(mContext).mMfaArchticsEnabled && mIsArchticsRequest);
    }

    void getTransferDetailsHost(TmxNetworkRequestListener listener) {
        // Returns without invoking the listener, so callers get no callback when nothing is being
        // transferred.
        if (getTransferringTickets() == null|| getTransferringTickets().isEmpty()) {
            return;
        }
        // One order id per transferring ticket, in list order and with duplicates kept.
        List<String> orderIds = getOrderIds(getTransferringTickets());
        mTransferDetailsRepo.getTransferDetailsHost(orderIds, listener);
    }

    void getTransferDetailsArchtics(TmxNetworkRequestListener listener) {
        if (getTransferringTickets() == null|| getTransferringTickets().isEmpty()) {
            return;
        }
        String eventId = getTransferringTickets().get(0).mEventId;
        mTransferDetailsRepo.getTransferDetailsArchtics(eventId, listener);
    }

    private String getHostAccessToken() {
        return TokenManager.getInstance(mContext).getAccessToken(TMLoginApi.BackendName.HOST);
    }

    private String getArchticsAccessToken() {
        return TokenManager.getInstance(mContext).getAccessToken(TMLoginApi.BackendName.ARCHTICS);
    }

    private String getDvt() {
        return mValidatorApi.readDvt();
    }

    /**
     * Reads host member info through the UserInfoManager singleton rather than the injected
     * mUserInfoManager, returning null when nothing is stored.
     */
    private String getMemberId() {

        String memberId = null;
        UserInfoManager.MemberInfo memberInfo = UserInfoManager.getInstance(mContext).
                getMemberInfoFromStorage(TMLoginApi.BackendName.HOST);
        if (memberInfo != null) {
            memberId = memberInfo.getMemberId();
        }
        return memberId;
    }

    /**
     * Returns transfer POST body with parameters for the API End points
     *
     * @param selectedTickets List<TmxEventTicket> selectedTickets
     * @return JSON POST BODY
     */
    private String createTransferPostBody(List<TmxEventTicketsResponseBody.EventTicket> selectedTickets) {
        if (selectedTickets == null || selectedTickets.size() == 0) {
            return null;
        }

        // Replaced on every build, so transferringTickets always mirrors the most recent request
        // body.
        transferringTickets = new ArrayList<>();
        TmxInitiateTransferPostBody body = new TmxInitiateTransferPostBody();
        body.mEventId = selectedTickets.get(0).mEventId;
        body.mSeatTransferIds = new ArrayList<>();
        body.mTicketIds = new ArrayList<>();
        mRecipient = new TmxInitiateTransferPostBody.TransferRecipient(getContactFirstName(), getContactLastName(),
                getContactEmail(), getContactPhone());
        body.mRecipient = mRecipient;
        body.mNote = mNote;
        String orderIdSelectedTickets;
        // Grouping key: the first ticket's order id for host tickets, otherwise its event id; only
        // tickets whose key matches it are counted as transferring.
        if (selectedTickets.get(0).mIsHostTicket) {
            orderIdSelectedTickets = selectedTickets.get(0).mOrderId;
        } else {
            orderIdSelectedTickets = selectedTickets.get(0).mEventId;
        }

        body.mTicketIds = new ArrayList<>();
        TmxEventTicketsResponseBody.EventTicket ticket;
        for (int i = 0; i < selectedTickets.size(); i++) {
            ticket = selectedTickets.get(i);
            if (ticket.mIsHostTicket) {
                mIsArchticsRequest = false;
                // mSeatTransferIds becomes null once a non-host ticket has been processed, so in a
                // mixed list later host tickets add no seat transfer id.
                if (ticket.mOrderId != null && body.mSeatTransferIds != null && body.mSeatTransferIds.size() < selectedTickets.size()) {
                    if (ticket.mOrderId.equalsIgnoreCase(orderIdSelectedTickets)) {
                        body.mSeatTransferIds.add(ticket.mSeatTransferId);
                        transferringTickets.add(ticket);
                    }
                }
                body.mIsDisplayPrice = null;
                // Unlike the seat transfer id, the ticket id of every host ticket is added even
                // when its order differs from the first one; with orders 1 and 2 selected, both
                // ticket ids go out but only order 1's seat id and ticket are recorded.
                body.mTicketIds.add(ticket.mTicketId);
            } else {
                mIsArchticsRequest = true;
                // Non-host ticket ids are added only when the event id matches the key, and each
                // such ticket is recorded as transferring.
                if (ticket.mEventId != null && body.mTicketIds.size() < selectedTickets.size()) {
                    if (ticket.mEventId.equalsIgnoreCase(orderIdSelectedTickets)) {
                        body.mTicketIds.add(ticket.mTicketId);
                        transferringTickets.add(ticket);
                    }
                }
                body.mSeatTransferIds = null;
                // Display price and the seat-id list are overwritten per ticket, so the last
                // ticket's type decides their final values.
                body.mIsDisplayPrice = true;
            }
        }
        return TmxInitiateTransferPostBody.toJson(body);
    }

    /**
     * Sends the transfer initiate request and returns its POST body.
     */
    String initiateTransfer(TmxNetworkRequestListener listener) {
        if (mSelectedTickets == null || mSelectedTickets.isEmpty()) {
            return null;
        }

        // Must run before isMfaEnabled, because building the body sets mIsArchticsRequest, which
        // picks the URL.
        String postBody = createTransferPostBody(mSelectedTickets);
        String url;
        if (isMfaEnabled()) {
            url = TransferUrlUtils.getTransferUrlForMfa(mSelectedTickets.get(0));
        } else {
            url = TransferUrlUtils.getTransferUrl(mSelectedTickets.get(0));
        }


        TmxNetworkRequest transferRequest = new TmxNetworkRequest(mContext, Request.Method.POST,
                url, postBody, new TmxNetworkResponseListener(listener),
                new TmxNetworkResponseErrorListener(listener)) {
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                Map<String, String> headers = super.getHeaders();
                if (headers == null) {
                    headers = new HashMap<>();
                }

                if (isMfaEnabled()) {
                    if (!TextUtils.isEmpty(getDvt())) {
                        headers.put("x-tmx-dvt", getDvt());
                    }
                    String memberId = getMemberId();
                    if (memberId != null) {
                        headers.put("x-host-member-id", memberId);
                    }

                }

                if (!TextUtils.isEmpty(getHostAccessToken())) {
                    headers.put("Access-Token-Host", getHostAccessToken());
                }
                if (!TextUtils.isEmpty(getArchticsAccessToken())) {
                    headers.put("Access-Token-Archtics", getArchticsAccessToken());
                }

                return headers;
            }
        };

        // Archtics handling is enabled whenever an Archtics token exists, while host handling is
        // enabled unless the body was built from Archtics tickets.
        transferRequest.enableArchticsRequest(!TextUtils.isEmpty(getArchticsAccessToken()));
        transferRequest.enableHostRequest(!mIsArchticsRequest);
        transferRequest.setTag(RequestTag.START_TRANSFER);
        mRequestQueue.addNewRequest(transferRequest);
        return postBody;
    }

    /**
     * Null until handleTransferResponse has parsed a body successfully.
     */
    TmxInitiateTransferResponseBody getTransferInitiateResponseBody() {
        return tmxInitiateTransferResponseBody;
    }

    /**
     * This method returns the order ids of the given tickets
     *
     * @param ticketsList list of Tickets to get the OrderId
     * @return list of Orders
     */
    private List<String> getOrderIds(List<TmxEventTicketsResponseBody.EventTicket> ticketsList) {
        List<String> orderIds = new ArrayList<>();
        for (TmxEventTicketsResponseBody.EventTicket eventTicket : ticketsList) {
            orderIds.add(eventTicket.mOrderId);
        }


        return orderIds;

    }

    /**
     * Process the Transfer details response and sets the transfer id of matching transferring tickets
     *
     * @param responseBody transfer details response body
     */
    void processTransferDetailsResponse(String responseBody) {
        // Matching key is seat, section and row joined by hyphens, e.g. "12-101-C", compared
        // ignoring case; null labels format as "null" and so match each other.
        List<TmxTransferDetailsResponseBody.TmxTransferDetailItem> transferDetails = TmxTransferDetailsResponseBody.fromJson(responseBody);

        if (getTransferringTickets() == null || transferDetails == null) {
            return;
        }

        for (TmxTransferDetailsResponseBody.TmxTransferDetailItem tmxTransferDetailItem : transferDetails) {

            List<TmxTransferDetailsResponseBody.TmxTransferDetailItem.Ticket> tickets = tmxTransferDetailItem.getTickets();

            if (tickets == null) {
                continue;
            }
            for (TmxTransferDetailsResponseBody.TmxTransferDetailItem.Ticket ticket : tickets) {
                String transferTicketCompare = String.format("%s-%s-%s", ticket.getSeatLabel(),
                        ticket.getSectionLabel(), ticket.getRowLabel());
                for (TmxEventTicketsResponseBody.EventTicket eventTicket : getTransferringTickets()) {
                    String transferringTicketCompare = String.format("%s-%s-%s", eventTicket.mSeatLabel,
                            eventTicket.mSectionLabel, eventTicket.mRowLabel);
                    if (transferTicketCompare.equalsIgnoreCase(transferringTicketCompare)) {
                        // Every matching transferring ticket gets this item's transfer id, and if
                        // several items match the same seat the last one wins.
                        eventTicket.mTransferId = tmxTransferDetailItem.getTransferId();
                    }
                }
            }

        }
    }

    ArrayList<TmxEventTicketsResponseBody.EventTicket> getTransferringTickets() {
        return transferringTickets;
    }

    /**
     * Parse the transfer initiate response
     *
     * @param responseBody transfer initiate response body
     */
    void handleTransferResponse(String responseBody) {
        // Stored even when parsing yields null, which clears any earlier result.
        tmxInitiateTransferResponseBody = TmxInitiateTransferResponseBody.fromJson(responseBody);
        if (tmxInitiateTransferResponseBody != null) {
            tmxInitiateTransferResponseBody.recipient = mRecipient;
            tmxInitiateTransferResponseBody.transferType = mTransferRecipientType;
            tmxInitiateTransferResponseBody.note = mNote;
        }
    }

    /**
     * A 400 whose message contains "Unauthorized" refreshes the token of the backend used and
     * still returns GENERIC; a 403 while MFA is on returns INVALID_DVT; everything else returns
     * GENERIC.
     */
    TmxTransferError handleTransferErrorResponse(int error, String errorMessage) {
        // Cleared first so later transfer-details calls after a failure do nothing.
        transferringTickets = null;
        if (error == 400 && !TextUtils.isEmpty(errorMessage) && errorMessage.contains("Unauthorized")) {
            TokenManager.getInstance(mContext).refreshAccessToken(mIsArchticsRequest ?
                    TMLoginApi.BackendName.ARCHTICS : TMLoginApi.BackendName.HOST);
        } else if (error == 403 && isMfaEnabled()) {
            return TmxTransferError.INVALID_DVT;
        }

        return TmxTransferError.GENERIC;
    }

    /**
     * With no stored host member info the sender email is empty, so only an empty contactEmail
     * counts as equal; SMS recipients carry the fixed email instead.
     */
    public boolean isRecipientEqualSender() {
        UserInfoManager.MemberInfo userInfo = mUserInfoManager.getMemberInfoFromStorage(TMLoginApi.BackendName.HOST);
        String senderEmail = "";
        if (userInfo != null) {
            senderEmail = userInfo.getEmail();
        }
        return senderEmail.equalsIgnoreCase(contactEmail);
    }

    void clearTransferringTickets() {
        transferringTickets = null;
    }
}
