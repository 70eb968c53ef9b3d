/*
 * A loopback HTTP server on a free port that plays the transfer API and token service over the
 * tickets it is given. The token path issues a random access token for any non-null refresh token;
 * other paths need an issued token in the backend's header (400 otherwise), and /mfa paths also an
 * x-tmx-dvt header (403 otherwise). POSTs record numbered transfers; GETs return recorded
 * transfers whose order or event ids match.
 */
package ticketplatform;

import com.dranotix.presencesdk.event_tickets.TmxEventTicketsResponseBody.EventTicket;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStreamReader;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

/**
 * Stand-in for the ticket platform's transfer API and its sign-in (token) service, which can't be
 * had here: an HTTP server on a free loopback port that knows the tickets it is started with,
 * issues access tokens, records transfers and answers their details.
 */
public class TicketPlatformStub {
    public final String mBaseUrl;
    private final HttpServer mServer;
    private final List<EventTicket> mTickets;
    private final Set<String> mIssuedTokens = new HashSet<>();
    private final List<Transfer> mTransfers = new ArrayList<>();

    public TicketPlatformStub(List<EventTicket> tickets) throws IOException {
        mTickets = tickets;
        mServer = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        mServer.createContext("/", this::handle);
        mServer.start();
        mBaseUrl = "http://127.0.0.1:" + mServer.getAddress().getPort();
    }

    public void stop() {
        mServer.stop(0);
    }

    private synchronized void handle(HttpExchange exchange) throws IOException {
        List<String> path = Arrays.asList(exchange.getRequestURI().getPath().split("/"));
        JsonObject body = exchange.getRequestMethod().equals("POST")
                ? JsonParser.parseReader(new InputStreamReader(exchange.getRequestBody())).getAsJsonObject() : null;
        boolean host = path.contains("host");
        String token = exchange.getRequestHeaders().getFirst(host ? "Access-Token-Host" : "Access-Token-Archtics");
        if (path.contains("token")) {
            if (body.get("refresh_token").isJsonNull()) {
                send(exchange, 400, Map.of("error", "invalid_grant"));
            } else {
                String accessToken = UUID.randomUUID().toString();
                mIssuedTokens.add(accessToken);
                send(exchange, 200, Map.of("access_token", accessToken));
            }
        } else if (!mIssuedTokens.contains(token)) {
            send(exchange, 400, Map.of("error", "Unauthorized"));
        } else if (path.contains("mfa") && exchange.getRequestHeaders().getFirst("x-tmx-dvt") == null) {
            send(exchange, 403, Map.of("error", "device validation required"));
        } else if (body != null) {
            Transfer transfer = new Transfer();
            transfer.mTransferId = "transfer-" + (mTransfers.size() + 1);
            String ids = body.get(host ? "mSeatTransferIds" : "mTicketIds").toString();
            for (EventTicket ticket : mTickets) {
                if (ticket.mIsHostTicket == host && ids.contains('"' + (host ? ticket.mSeatTransferId : ticket.mTicketId) + '"')) {
                    transfer.mTickets.add(Map.of("mSeatLabel", ticket.mSeatLabel,
                            "mSectionLabel", ticket.mSectionLabel, "mRowLabel", ticket.mRowLabel));
                    transfer.mIds.add(host ? ticket.mOrderId : ticket.mEventId);
                }
            }
            mTransfers.add(transfer);
            send(exchange, 200, transfer);
        } else {
            List<String> ids = host ? Arrays.asList(exchange.getRequestURI().getQuery().split("[=,]")) : path;
            List<Transfer> details = new ArrayList<>();
            for (Transfer transfer : mTransfers) {
                if (!Collections.disjoint(transfer.mIds, ids)) {
                    details.add(transfer);
                }
            }
            send(exchange, 200, details);
        }
    }

    private static void send(HttpExchange exchange, int status, Object answer) throws IOException {
        byte[] bytes = new Gson().toJson(answer).getBytes();
        exchange.sendResponseHeaders(status, bytes.length);
        exchange.getResponseBody().write(bytes);
        exchange.close();
    }

    /**
     * A recorded transfer, found by the order ids (host) or event ids (Archtics) of its tickets.
     */
    private static class Transfer {
        String mTransferId;
        List<Map<String, String>> mTickets = new ArrayList<>();
        transient Set<String> mIds = new HashSet<>();
    }
}
