/*
 * Drives the transfer model the way the transfer screen would, against TicketPlatformStub, and
 * also runs as a Robolectric test that prints each step. start replaces any running server, points
 * the SDK's URLs at it and stores the tokens, member and DVT; show and transfer then send the
 * model's requests through the shared Volley queue. Volley delivers answers on the main looper, so
 * waitFor idles that looper and sleeps between checks, and Answer.await uses it to block until a
 * callback has filled in the text.
 */
package com.dranotix.presencesdk.transfer;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Looper;
import android.util.Patterns;

import com.dranotix.presencesdk.event_tickets.TmxEventTicketsResponseBody.EventTicket;
import com.dranotix.presencesdk.login.ConfigManager;
import com.dranotix.presencesdk.login.TokenManager;
import com.dranotix.presencesdk.login.UserInfoManager;
import com.dranotix.presencesdk.mfa.ValidatorApi;
import com.dranotix.presencesdk.network.TmxNetworkRequestListener;
import com.dranotix.presencesdk.network.TmxNetworkRequestQueue;
import com.dranotix.presencesdk.util.TransferUrlUtils;
import com.google.gson.Gson;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.locks.LockSupport;
import java.util.function.BooleanSupplier;

import ticketplatform.TicketPlatformStub;

/**
 * Plays the transfer screen's part against the stand-in in stubs/, for a host event and an
 * Archtics event.
 */
@RunWith(RobolectricTestRunner.class)
public class TransferExample {
    private static TicketPlatformStub sStub;

    static List<EventTicket> tickets() {
        List<EventTicket> tickets = new ArrayList<>();
        // Seat labels are the ids and all tickets share section 101 and row A, so a transfer's
        // details tell tickets apart by seat alone; only h3 is in order-2, so selecting h1 to h3
        // spans two orders.
        for (String id : new String[]{"h1", "h2", "h3", "a1", "a2"}) {
            EventTicket ticket = new EventTicket();
            ticket.mIsHostTicket = id.startsWith("h");
            ticket.mEventId = ticket.mIsHostTicket ? "host-event" : "archtics-event";
            ticket.mOrderId = id.equals("h3") ? "order-2" : "order-1";
            ticket.mTicketId = id;
            ticket.mSeatTransferId = "seat-" + id;
            ticket.mSeatLabel = id;
            ticket.mSectionLabel = "101";
            ticket.mRowLabel = "A";
            tickets.add(ticket);
        }
        return tickets;
    }

    /**
     * Starts the stand-in, stores what sign-in and MFA would have, and makes the model as the SDK does.
     */
    static TmxTransferDialogModel start(List<EventTicket> tickets) throws IOException {
        // Stops the previous server so its port and recorded transfers don't carry into the next
        // test.
        if (sStub != null) {
            sStub.stop();
        }
        sStub = new TicketPlatformStub(tickets);
        TransferUrlUtils.sBaseUrl = sStub.mBaseUrl;
        TokenManager.sTokenUrl = sStub.mBaseUrl + "/token";
        Context context = RuntimeEnvironment.getApplication();
        // "stale" is a token the server never issued, so the first host call fails with 400 until
        // it is refreshed; no Archtics access token is stored at all.
        context.getSharedPreferences("tokens", 0).edit().putString("HOST_access_token", "stale")
                .putString("HOST_refresh_token", "r1").putString("ARCHTICS_refresh_token", "r2").commit();
        context.getSharedPreferences("user_info", 0).edit()
                .putString("HOST_member", "{\"mMemberId\":\"m7\",\"mEmail\":\"fan@mail.example\"}").commit();
        context.getSharedPreferences("mfa", 0).edit().putString("dvt", "dvt-1").commit();
        ConfigManager config = ConfigManager.getInstance(context);
        // ConfigManager is a process-wide singleton, so flags turned on by an earlier test are
        // reset here.
        config.mMfaHostEnabled = config.mMfaArchticsEnabled = false;
        TmxNetworkRequestQueue queue = TmxNetworkRequestQueue.getInstance(context);
        return new TmxTransferDialogModel(context, Patterns.EMAIL_ADDRESS, queue, tickets,
                new TmxTransferDetailsRepo(context, queue), new ValidatorApi(context), UserInfoManager.getInstance(context));
    }

    static Answer transfer(TmxTransferDialogModel model) {
        Answer answer = new Answer();
        // initiateTransfer queues the POST and returns the body it built, which is printed; the
        // answer comes later through the Answer listener.
        System.out.println("POST " + model.initiateTransfer(answer));
        if (answer.await().mStatus == 200) {
            model.handleTransferResponse(answer.mText);
        } else {
            System.out.println(answer.mText + ": " + model.handleTransferErrorResponse(answer.mStatus, answer.mText));
        }
        return answer;
    }

    static void waitFor(BooleanSupplier condition) {
        // At most 2000 rounds of 5 ms, about 10 seconds; it then returns even if the condition is
        // still false.
        for (int i = 0; i < 2000 && !condition.getAsBoolean(); i++) {
            // Runs the callbacks Volley posted to the main looper; without this they would wait in
            // the looper's queue and no answer would arrive.
            shadowOf(Looper.getMainLooper()).idle();
            LockSupport.parkNanos(5_000_000);
        }
    }

    @Test
    public void run() throws IOException {
        List<EventTicket> tickets = tickets();
        TmxTransferDialogModel model = start(tickets);
        // Prints the null body returned when no ticket is selected.
        System.out.println("nothing selected: " + model.initiateTransfer(new Answer()));
        ConfigManager config = ConfigManager.getInstance(RuntimeEnvironment.getApplication());
        config.mMfaHostEnabled = true;
        show(model, tickets.subList(0, 3), "ada@mail.example");
        show(model, tickets.subList(3, 5), "+1 (555) 010-2030");
        System.out.println("recipient is the sender: " + model.isRecipientEqualSender());
        config.mMfaArchticsEnabled = true;
        // With Archtics MFA on and the DVT removed, the transfer of a1 and a2 still selected from
        // the last show is answered 403 and printed as INVALID_DVT.
        RuntimeEnvironment.getApplication().getSharedPreferences("mfa", 0).edit().remove("dvt").commit();
        transfer(model);
        sStub.stop();
    }

    static void show(TmxTransferDialogModel model, List<EventTicket> selected, String emailOrPhone) {
        model.setSelectedTickets(selected);
        model.setContactName("Ada", "Lovelace");
        model.setEmailOrPhone(emailOrPhone);
        model.setTransferNote("Enjoy the show");
        SharedPreferences tokens = RuntimeEnvironment.getApplication().getSharedPreferences("tokens", 0);
        // A snapshot of all tokens taken before the POST lets the wait below see when a refresh
        // has written a new one.
        String before = tokens.getAll().toString();
        // Only one retry: if the retry also fails, its answer is left as it is.
        if (transfer(model).mStatus == 400) {
            waitFor(() -> !tokens.getAll().toString().equals(before));
            transfer(model);
        }
        System.out.println("response: " + new Gson().toJson(model.getTransferInitiateResponseBody()));
        Answer details = new Answer();
        if (model.isHost()) {
            model.getTransferDetailsHost(details);
        } else {
            model.getTransferDetailsArchtics(details);
        }
        // The details answer fills mTransferId on the selected tickets whose seat, section and row
        // match.
        model.processTransferDetailsResponse(details.await().mText);
        for (EventTicket ticket : selected) {
            System.out.println("ticket " + ticket.mTicketId + ": transfer id " + ticket.mTransferId);
        }
    }

    /**
     * Keeps the last callback: 200 and the body on success, else the error's status and text;
     * mText stays null until either callback runs, which await waits for.
     */
    static class Answer implements TmxNetworkRequestListener {
        int mStatus;
        String mText;

        @Override
        public void onResponse(String response) {
            mStatus = 200;
            mText = response;
        }

        @Override
        public void onError(int statusCode, String errorMessage) {
            mStatus = statusCode;
            mText = errorMessage;
        }

        Answer await() {
            waitFor(() -> mText != null);
            return this;
        }
    }
}
