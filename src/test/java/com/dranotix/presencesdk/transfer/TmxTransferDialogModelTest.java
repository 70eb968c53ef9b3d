/*
 * Exercises TmxTransferDialogModel under Robolectric against the local server that
 * TransferExample.start runs afresh before each test, with five tickets: h1 to h3 at a host event
 * (h3 in order-2, the rest in order-1) and a1, a2 at an Archtics event. Tests share the
 * ConfigManager singleton, whose MFA flags start resets, and the "tokens", "user_info" and "mfa"
 * preferences that start writes, so each test's state comes from setUp plus its own steps.
 */
package com.dranotix.presencesdk.transfer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.SharedPreferences;

import com.dranotix.presencesdk.event_tickets.TmxEventTicketsResponseBody.EventTicket;
import com.dranotix.presencesdk.login.ConfigManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.IOException;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class TmxTransferDialogModelTest {
    private final Context mContext = RuntimeEnvironment.getApplication();
    /**
     * JUnit makes a new test instance per method, so each test gets its own list and may change
     * tickets without affecting others.
     */
    private final List<EventTicket> mTickets = TransferExample.tickets();
    private TmxTransferDialogModel mModel;

    @Before
    public void setUp() throws IOException {
        mModel = TransferExample.start(mTickets);
    }

    @Test
    public void picksTicketsAndRecipient() {
        mModel.setSelectedTickets(mTickets.subList(0, 1));
        // A selection whose ticket is a host ticket makes the model a host transfer.
        assertTrue(mModel.isHost());
        mModel.setEmailOrPhone("ada@mail.example");
        assertEquals("ada@mail.example", mModel.getContactEmail());
        mModel.setEmailOrPhone("mail ada@mail.example");
        assertEquals("noreply@tickets.example", mModel.getContactEmail());
        // A phone number is reduced to its digits: "+1 (555) 010-2030" gives 15550102030.
        mModel.setEmailOrPhone("+1 (555) 010-2030");
        assertEquals("15550102030", mModel.getContactPhone());
    }

    @Test
    public void transfersAreSentAnsweredAndDetailed() {
        ConfigManager.getInstance(mContext).mMfaHostEnabled = true;
        // The stored host token "stale" was never issued by the server, so the first POST gets
        // 400; show waits for the tokens to change and posts once more.
        TransferExample.show(mModel, mTickets.subList(0, 3), "ada@mail.example");
        TmxInitiateTransferResponseBody response = mModel.getTransferInitiateResponseBody();
        assertEquals("ada@mail.example", response.recipient.mEmail);
        assertEquals(TransferRecipientType.RECIPIENT_TYPE_EMAIL, response.transferType);
        assertEquals("Enjoy the show", response.note);
        assertEquals("transfer-1", mTickets.get(1).mTransferId);
        // h3 is in order-2 while the first selected ticket is in order-1, so it was left out of
        // the POST body (see postBodyKeepsTheFirstOrderOrEvent) and gets no transfer id from the
        // details.
        assertNull(mTickets.get(2).mTransferId);

        // No Archtics access token is stored yet, so this also starts with a 400 and a retry; the
        // server numbers transfers in order, so this second one is transfer-2, and a phone number
        // makes the type SMS.
        TransferExample.show(mModel, mTickets.subList(3, 5), "+1 (555) 010-2030");
        assertEquals(TransferRecipientType.RECIPIENT_TYPE_SMS, mModel.getTransferInitiateResponseBody().transferType);
        assertEquals("transfer-2", mTickets.get(4).mTransferId);
    }

    @Test
    public void postBodyKeepsTheFirstOrderOrEvent() {
        // With no ticket selected initiateTransfer returns null.
        assertNull(mModel.initiateTransfer(new TransferExample.Answer()));
        mModel.setSelectedTickets(mTickets.subList(0, 3));
        // Of h1, h2 and h3 only the seat transfer ids of the first ticket's order, order-1, are
        // sent, while all three ticket ids are.
        assertTrue(mModel.initiateTransfer(new TransferExample.Answer())
                .contains("\"mSeatTransferIds\":[\"seat-h1\",\"seat-h2\"],\"mTicketIds\":[\"h1\",\"h2\",\"h3\"]"));
        // With a2 moved to another event only a1, from the first ticket's event, is sent; no
        // contact or note was set, so the recipient is an empty object and mNote is absent because
        // Gson leaves nulls out.
        mTickets.get(4).mEventId = "other-event";
        mModel.setSelectedTickets(mTickets.subList(3, 5));
        assertEquals("{\"mEventId\":\"archtics-event\",\"mTicketIds\":[\"a1\"],\"mRecipient\":{},\"mIsDisplayPrice\":true}",
                mModel.initiateTransfer(new TransferExample.Answer()));
        // An Archtics ticket first, then a host one: both ids appear in selection order even
        // though their events differ.
        mModel.setSelectedTickets(List.of(mTickets.get(3), mTickets.get(0)));
        assertTrue(mModel.initiateTransfer(new TransferExample.Answer()).contains("[\"a1\",\"h1\"]"));
    }

    @Test
    public void errorsRefreshTheTokenOrAskForTheDvt() {
        SharedPreferences tokens = mContext.getSharedPreferences("tokens", 0);
        mModel.setSelectedTickets(mTickets.subList(3, 4));
        // a1 needs an Archtics token and none is stored, so the server answers 400 and the model
        // is expected to refresh that token, which the next line waits for.
        assertEquals(400, TransferExample.transfer(mModel).mStatus);
        TransferExample.waitFor(() -> tokens.contains("ARCHTICS_access_token"));
        // The host token is left as it was: only the Archtics token was refreshed.
        assertEquals("stale", tokens.getString("HOST_access_token", null));
        // After the failed transfer the model holds no transferring tickets.
        assertNull(mModel.getTransferringTickets());

        ConfigManager.getInstance(mContext).mMfaArchticsEnabled = true;
        mContext.getSharedPreferences("mfa", 0).edit().remove("dvt").commit();
        // The Archtics token is now valid, and the server answers 403 only on /mfa paths without
        // an x-tmx-dvt header, so this expects the model to use the MFA address and send no DVT
        // when none is stored.
        assertEquals(403, TransferExample.transfer(mModel).mStatus);
        // A 403 maps to INVALID_DVT only while Archtics MFA is on for the selected a1; with MFA
        // off, or any other status even with "Unauthorized" text, the result is GENERIC.
        assertEquals(TmxTransferError.INVALID_DVT, mModel.handleTransferErrorResponse(403, ""));
        ConfigManager.getInstance(mContext).mMfaArchticsEnabled = false;
        assertEquals(TmxTransferError.GENERIC, mModel.handleTransferErrorResponse(403, ""));
        assertEquals(TmxTransferError.GENERIC, mModel.handleTransferErrorResponse(500, "Unauthorized"));
    }

    @Test
    public void detailsMatchSeatSectionAndRowIgnoringCase() {
        mModel.setSelectedTickets(mTickets.subList(0, 2));
        // initiateTransfer runs first and its answer is never awaited; the details below are
        // passed in directly instead of fetched.
        mModel.initiateTransfer(new TransferExample.Answer());
        // The labels H1, 101 and a match h1's seat h1, section 101 and row A only when case is
        // ignored; h2's seat differs, so it gets no transfer id.
        mModel.processTransferDetailsResponse(
                "[{\"mTransferId\":\"t-9\",\"mTickets\":[{\"mSeatLabel\":\"H1\",\"mSectionLabel\":\"101\",\"mRowLabel\":\"a\"}]}]");
        assertEquals("t-9", mTickets.get(0).mTransferId);
        assertNull(mTickets.get(1).mTransferId);
    }

    @Test
    public void recipientIsComparedWithTheStoredSender() {
        mModel.setEmailOrPhone("FAN@mail.example");
        assertTrue(mModel.isRecipientEqualSender());
        // Clearing user_info leaves no stored member, and the same recipient no longer counts as
        // the sender.
        mContext.getSharedPreferences("user_info", 0).edit().clear().commit();
        assertFalse(mModel.isRecipientEqualSender());
        // After the contact details are reset the check is true again, even with no member stored.
        mModel.resetContactDetails();
        assertTrue(mModel.isRecipientEqualSender());
    }
}
