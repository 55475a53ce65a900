/*
 * Runs one server with the shipped config for the whole class. Before any test, it logs in over
 * TCP and makes an approved 10.00 EUR charge tagged order-7, keeping its identifier in static
 * state for the tests that look it up, adjust its tip or refund it. Each test opens its own
 * logged-in TCP connection through loggedIn and builds messages with message. It exchanges them
 * through request, which ties each reply to its request by type and lower-cased tag, and checks
 * success with ok. The last test checks the refusals these jobs depend on: no provider before
 * login, validation of a blank identifier, and the offline refund rules.
 */
package io.sydatra.payserver;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.fasterxml.jackson.databind.JsonNode;
import java.time.Duration;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * Lookups, amendments and the offline module's jobs after a MOCK login, from the server's start.
 * In MOCK mode the SDK builds lookups from the request (identifier, filter) instead of reading a
 * history, and serves configuration sync and batch submission from its in-memory mock storage.
 */
class QueryAndOfflineJobsTest {

    /**
     * Every awaited reply in this class gets up to 60 seconds.
     */
    private static final Duration WAIT = Duration.ofSeconds(60);

    private static P3Server server;
    private static String chargeIdentifier;

    @BeforeAll
    static void startAndCharge() throws Exception {
        // The identity edit keeps the shipped config; only the ports change.
        server = P3Server.start(config -> config);
        try (P3Client client = loggedIn()) {
            JsonNode charge = request(client, "EXECUTE_TRANSACTION", "\"resource\":\"devices/mock-1\","
                    + "\"executeTransactionRequest\":{\"transactionParameters\":{\"type\":\"CHARGE\",\"amount\":10.00,"
                    + "\"currency\":\"EUR\",\"subject\":\"Coffee\",\"customIdentifier\":\"order-7\"}}");
            assertEquals("APPROVED", charge.path("executeTransactionResponse").path("state").asText(), charge.toString());
            // This identifier is what the lookup, tip-adjust and refund tests reference.
            chargeIdentifier = charge.path("executeTransactionResponse").path("transaction").path("identifier").asText();
        }
    }

    @AfterAll
    static void stop() throws Exception {
        server.close();
    }

    @Test
    void getTransactionAnswersForTheChargesIdentifier() throws Exception {
        try (P3Client client = loggedIn()) {
            JsonNode reply = request(client, "GET_TRANSACTION",
                    "\"getTransactionRequest\":{\"transactionIdentifier\":\"" + chargeIdentifier + "\"}");
            JsonNode transaction = ok(reply).path("getTransactionResponse").path("transaction");
            assertEquals(chargeIdentifier, transaction.path("identifier").asText());
            assertEquals("APPROVED", transaction.path("status").asText());
            assertEquals("ONLINE", transaction.path("mode").asText());
            assertTrue(transaction.has("merchantReceipt"), transaction.toString());
        }
    }

    @Test
    void queryTransactionsFiltersByCustomIdentifier() throws Exception {
        try (P3Client client = loggedIn()) {
            JsonNode reply = request(client, "QUERY_TRANSACTIONS", "\"queryTransactionsRequest\":{\"filterParameters\":"
                    + "{\"customIdentifier\":\"order-7\"},\"includeReceipts\":false,\"offset\":0,\"limit\":10}");
            JsonNode transactions = ok(reply).path("queryTransactionsResponse").path("transactions");
            // order-7 is the customIdentifier sent in startAndCharge, so exactly one match is
            // expected.
            assertEquals(1, transactions.size(), reply.toString());
            assertEquals("order-7", transactions.path(0).path("customIdentifier").asText());

            // two queries started before either answers: each gets the answer for its own filter
            for (String order : new String[] {"order-1", "order-2"}) {
                // Each query is tagged with its own order name, so an answer can be checked
                // against the filter that produced it.
                client.send(message("QUERY_TRANSACTIONS", order, "\"queryTransactionsRequest\":{\"filterParameters\":"
                        + "{\"customIdentifier\":\"" + order + "\"},\"includeReceipts\":false,\"offset\":0,\"limit\":10}"));
            }
            for (int answers = 0; answers < 2; answers++) {
                JsonNode answer = ok(client.awaitType("QUERY_TRANSACTIONS_RESPONSE", WAIT));
                // The answers may arrive in either order. Each is checked by comparing its tag,
                // the order name it was sent with, to the customIdentifier of its first
                // transaction, so an answer with a swapped filter fails.
                assertEquals(answer.path("tag").asText(), answer.path("queryTransactionsResponse").path("transactions")
                        .path(0).path("customIdentifier").asText(), answer.toString());
            }
        }
    }

    @Test
    void amendTransactionAdjustsTheTipOfTheCharge() throws Exception {
        try (P3Client client = loggedIn()) {
            JsonNode reply = request(client, "AMEND_TRANSACTION", "\"amendTransactionRequest\":{\"transactionParameters\":"
                    + "{\"type\":\"TIP_ADJUST\",\"referencedTransactionIdentifier\":\"" + chargeIdentifier + "\","
                    + "\"amount\":1.50,\"currency\":\"EUR\"}}");
            JsonNode response = ok(reply).path("amendTransactionResponse");
            assertEquals("APPROVED", response.path("state").asText());
            JsonNode transaction = response.path("transaction");
            assertEquals(chargeIdentifier, transaction.path("identifier").asText());
            assertEquals("ADJUSTED", transaction.path("details").path("tipAdjustStatus").asText());
            // includedTipAmount must equal the 1.50 sent as the adjustment amount.
            assertEquals(1.50, transaction.path("details").path("includedTipAmount").asDouble());
            // MOCK adjusts a base charge of 10.00
            assertEquals(11.50, transaction.path("amount").asDouble());
        }
    }

    @Test
    void amendTransactionRefundListsTheRefund() throws Exception {
        try (P3Client client = loggedIn()) {
            JsonNode reply = request(client, "AMEND_TRANSACTION", "\"amendTransactionRequest\":{\"transactionParameters\":"
                    + "{\"type\":\"REFUND\",\"referencedTransactionIdentifier\":\"" + chargeIdentifier + "\","
                    + "\"amount\":10.00,\"currency\":\"EUR\"}}");
            // The refund is expected as the first entry in the refundDetails list of the
            // referenced charge, not as the returned transaction itself.
            JsonNode refund = ok(reply).path("amendTransactionResponse").path("transaction").path("refundDetails")
                    .path("refundTransactions").path(0);
            assertEquals("REFUND", refund.path("type").asText(), refund.toString());
            assertEquals("APPROVED", refund.path("status").asText());
        }
    }

    @Test
    void synchronizeConfigurationEnablesTheOfflineMode() throws Exception {
        try (P3Client client = loggedIn()) {
            // With a null body, message produces only version, type and tag.
            JsonNode reply = request(client, "SYNCHRONIZE_CONFIGURATION", null);
            assertEquals("ENABLED", ok(reply).path("synchronizeConfigurationResponse").path("configurationDetails")
                    .path("offlineMode").asText());
        }
    }

    @Test
    void submitTransactionsBatchAfterAnOfflineCharge() throws Exception {
        try (P3Client client = loggedIn()) {
            JsonNode charge = request(client, "EXECUTE_TRANSACTION", "\"resource\":\"devices/mock-1\","
                    + "\"executeTransactionRequest\":{\"mode\":\"OFFLINE\",\"transactionParameters\":{\"type\":\"CHARGE\","
                    + "\"amount\":5.00,\"currency\":\"EUR\",\"subject\":\"Tea\"}}");
            JsonNode transaction = ok(charge).path("executeTransactionResponse").path("transaction");
            // This offline charge is ACCEPTED, whereas the online charge in startAndCharge must be
            // APPROVED.
            assertEquals("ACCEPTED", transaction.path("status").asText());
            assertEquals("OFFLINE", transaction.path("mode").asText());

            JsonNode reply = request(client, "SUBMIT_TRANSACTIONS_BATCH", null);
            // MOCK stores only early-approved offline transactions; a chip charge is accepted on
            // finalize, so the store is empty and the batch completes without error.
            assertTrue(ok(reply).path("submitTransactionsBatchResponse").path("transactions").isArray(), reply.toString());
            assertEquals(0, reply.path("submitTransactionsBatchResponse").path("transactions").size());
        }
    }

    @Test
    void deleteConfigurationAnswersWithAnEmptyBody() throws Exception {
        try (P3Client client = loggedIn()) {
            JsonNode reply = request(client, "DELETE_CONFIGURATION", null);
            // Size 0 means the response object has no fields.
            assertEquals(0, ok(reply).path("deleteConfigurationResponse").size(), reply.toString());
        }
    }

    @Test
    void deleteTransactionsAnswersWithAnEmptyBody() throws Exception {
        try (P3Client client = loggedIn()) {
            JsonNode reply = request(client, "DELETE_TRANSACTIONS", null);
            assertEquals(0, ok(reply).path("deleteTransactionsResponse").size(), reply.toString());
        }
    }

    @Test
    void rulesTheseJobsRestOn() throws Exception {
        // Uses server.tcp directly instead of loggedIn, so the first request runs on a connection
        // with no provider.
        try (P3Client client = server.tcp()) {
            // no login on this connection: no provider
            JsonNode noLogin = request(client, "SYNCHRONIZE_CONFIGURATION", null);
            assertEquals("ERROR", noLogin.path("status").asText(), noLogin.toString());
            assertEquals("Sdk provider could not be found", noLogin.path("error").path("message").asText());

            client.send(P3Client.LOGIN);
            client.awaitType("LOGIN_MERCHANT_RESPONSE", WAIT);

            // a blank transaction identifier fails validation
            client.send(message("GET_TRANSACTION", "blank", "\"getTransactionRequest\":{\"transactionIdentifier\":\" \"}"));
            JsonNode blank = client.awaitType("GET_TRANSACTION_RESPONSE", WAIT);
            assertEquals("PAYSERVER_MESSAGE_VALIDATION", blank.path("error").path("type").asText(), blank.toString());

            // offline amendments: only the POS workflow, and only full refunds
            JsonNode noWorkflow = request(client, "AMEND_TRANSACTION", "\"amendTransactionRequest\":{\"mode\":\"OFFLINE\","
                    + "\"transactionParameters\":{\"type\":\"REFUND\",\"referencedTransactionIdentifier\":\"t-1\"}}");
            // Without workflow POS, an offline refund is refused with a parameter error.
            assertEquals("POS_PARAMETER_INVALID", noWorkflow.path("error").path("type").asText(), noWorkflow.toString());
            JsonNode partial = request(client, "AMEND_TRANSACTION", "\"amendTransactionRequest\":{\"mode\":\"OFFLINE\","
                    + "\"transactionParameters\":{\"type\":\"REFUND\",\"referencedTransactionIdentifier\":\"t-1\","
                    + "\"amount\":4.00,\"currency\":\"EUR\",\"workflow\":\"POS\"}}");
            // With workflow POS, giving an amount makes this a partial refund. It fails with state
            // FAILED and the developer message checked next.
            assertEquals("FAILED", partial.path("amendTransactionResponse").path("state").asText(), partial.toString());
            assertEquals("Cannot partially refund an offline transaction", partial.path("error").path("developerMessage").asText());
            JsonNode full = request(client, "AMEND_TRANSACTION", "\"amendTransactionRequest\":{\"mode\":\"OFFLINE\","
                    + "\"transactionParameters\":{\"type\":\"REFUND\",\"referencedTransactionIdentifier\":\"t-1\",\"workflow\":\"POS\"}}");
            // Leaving out amount and currency makes this a full refund. It is accepted for t-1, an
            // identifier that was never charged on this server.
            JsonNode refund = ok(full).path("amendTransactionResponse").path("transaction");
            assertEquals("ACCEPTED", refund.path("status").asText());
            assertEquals("t-1", refund.path("referencedTransactionIdentifier").asText());
        }
    }

    /**
     * The caller owns the returned client and must close it. The login reply must have status OK
     * and no error before the client is handed back.
     */
    private static P3Client loggedIn() throws Exception {
        P3Client client = server.tcp();
        client.send(P3Client.LOGIN);
        ok(client.awaitType("LOGIN_MERCHANT_RESPONSE", WAIT));
        return client;
    }

    /** Sends a TYPE_REQUEST tagged with its type and awaits the TYPE_RESPONSE. */
    private static JsonNode request(P3Client client, String type, String body) throws Exception {
        // The tag is the lower-cased type. GET_TRANSACTION is sent as GET_TRANSACTION_REQUEST
        // tagged get_transaction and is answered by GET_TRANSACTION_RESPONSE, whose tag must
        // match.
        client.send(message(type, type.toLowerCase(), body));
        JsonNode reply = client.awaitType(type + "_RESPONSE", WAIT);
        assertEquals(type.toLowerCase(), reply.path("tag").asText(), reply.toString());
        return reply;
    }

    private static String message(String type, String tag, String body) {
        // The body is inserted as it is after a comma, so it must be JSON members without the
        // enclosing braces: "a":1 gives {"version":"1.3","type":"X_REQUEST","tag":"x","a":1}.
        return "{\"version\":\"1.3\",\"type\":\"" + type + "_REQUEST\",\"tag\":\"" + tag + "\""
                + (body == null ? "" : "," + body) + "}";
    }

    /**
     * Returns the same reply so that checks can be chained onto it.
     */
    private static JsonNode ok(JsonNode reply) {
        assertEquals("OK", reply.path("status").asText(), reply.toString());
        assertFalse(reply.has("error"), reply.toString());
        return reply;
    }
}
