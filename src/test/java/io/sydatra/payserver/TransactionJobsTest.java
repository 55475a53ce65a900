/*
 * Runs payment jobs end to end against one P3 server started before all tests and closed after
 * them, each test talking to it over its own logged-in TCP client. A test builds its request text
 * with execute and charge, sends it, then collects every message carrying its tag with
 * untilResponse until the EXECUTE_TRANSACTION_RESPONSE arrives, and checks that final response and
 * the updates before it. Signature and abort tests first wait for the transaction to reach the
 * right step, then send a second request whose referenceTag names the running transaction. A
 * client has to log in before a transaction is handled as a job; the last test shows what happens
 * without a login.
 */
package io.sydatra.payserver;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.fasterxml.jackson.databind.JsonNode;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * EXECUTE_TRANSACTION (charge, refund, tipping, account parameters), SUBMIT_SIGNATURE and
 * ABORT_OPERATION on the MOCK device, from the server's start. The MOCK gateway and reader pick
 * their behaviour from the transaction amount (106: approve, 108.2: ask for a signature, 102.79:
 * the gateway approves at once, which a card refund needs), so every test names its amount.
 */
class TransactionJobsTest {

    /**
     * Bounds every single wait on the client, and in untilResponse it is also the total time
     * allowed for one whole transaction.
     */
    private static final Duration WAIT = Duration.ofSeconds(60);
    /** A 1x1 grey PNG: the SDK compresses the signature image, so it must be a real one. */
    private static final String SIGNATURE_PNG = "iVBORw0KGgoAAAANSUhEUgAAAAEAAAABCAAAAAA6fptVAAAACklEQVR4nGNgAAAAAgABSK+kcQAAAABJRU5ErkJggg==";

    /**
     * Shared by all tests, so they all use the same server and the same device mock-1; each test
     * keeps its own tag so its messages can be told apart.
     */
    private static P3Server server;

    @BeforeAll
    static void start() throws Exception {
        // The lambda hands the configuration back as it gets it, so the server starts with no
        // overrides.
        server = P3Server.start(config -> config);
    }

    @AfterAll
    static void stop() throws Exception {
        server.close();
    }

    @Test
    void chargeStreamsUpdatesAndAnswersWithTheApprovedTransaction() throws Exception {
        try (P3Client client = loggedIn()) {
            // The resource text ends in a comma because execute puts it straight in front of the
            // executeTransactionRequest field.
            client.send(execute("c1", "\"resource\":\"devices/mock-1\",", "{\"transactionParameters\":" + charge("106.00") + "}"));
            List<JsonNode> messages = untilResponse(client, "c1");
            // untilResponse returns as soon as it sees the response, so the last collected message
            // is always the response itself.
            JsonNode response = last(messages).path("executeTransactionResponse");
            assertEquals("APPROVED", response.path("state").asText(), response.toString());
            JsonNode transaction = response.path("transaction");
            assertEquals("CHARGE", transaction.path("type").asText());
            assertEquals("APPROVED", transaction.path("status").asText());
            assertEquals(106.00, transaction.path("amount").asDouble());
            assertEquals("EUR", transaction.path("currency").asText());
            assertFalse(transaction.path("identifier").asText().isEmpty());
            assertEquals("VISA", transaction.path("paymentDetails").path("scheme").asText());
            assertEquals("ICC", transaction.path("paymentDetails").path("source").asText());
            // The card prompt is reported as its own, abortable state.
            assertTrue(messages.stream().anyMatch(m -> "WAITING_FOR_CARD_PRESENTATION".equals(update(m).path("state").asText())
                    && update(m).path("abortable").asBoolean()), messages.toString());
            // The completion screen shows the amount in place of its placeholder.
            assertTrue(messages.stream().anyMatch(m -> update(m).path("information").toString().equals("[\"Approved\",\"106.00 EUR\"]")), messages.toString());
            // No message may still hold the unreplaced placeholder, not even one the previous
            // check did not look at.
            assertFalse(messages.toString().contains("$amount$"), messages.toString());
        }
    }

    @Test
    void refundOnTheCardIsApproved() throws Exception {
        try (P3Client client = loggedIn()) {
            // Written out in full rather than with charge, because charge always sets the type to
            // CHARGE.
            client.send(execute("r1", "\"resource\":\"devices/mock-1\",",
                    "{\"transactionParameters\":{\"type\":\"REFUND\",\"amount\":102.79,\"currency\":\"EUR\",\"subject\":\"Refund\"}}"));
            JsonNode response = last(untilResponse(client, "r1")).path("executeTransactionResponse");
            assertEquals("APPROVED", response.path("state").asText(), response.toString());
            assertEquals("REFUND", response.path("transaction").path("type").asText());
            assertEquals("APPROVED", response.path("transaction").path("status").asText());
            assertEquals(102.79, response.path("transaction").path("amount").asDouble());
        }
    }

    @Test
    void chargeWithTippingStepAddsTheTip() throws Exception {
        try (P3Client client = loggedIn()) {
            // The process parameters are added after the closing brace of the charge object and
            // before the brace that closes the request, so they sit next to transactionParameters.
            client.send(execute("t1", "\"resource\":\"devices/mock-1\",", "{\"transactionParameters\":" + charge("100.00")
                    + ",\"processParameters\":{\"steps\":{\"askForTip\":{\"suggestedAmount\":6.00,\"maxTipAmount\":10.00}}}}"));
            List<JsonNode> messages = untilResponse(client, "t1");
            assertTrue(messages.stream().anyMatch(m -> "PREPARING_TRANSACTION_ASKING_FOR_TIP".equals(update(m).path("stateDetails").asText())), messages.toString());
            JsonNode response = last(messages).path("executeTransactionResponse");
            assertEquals("APPROVED", response.path("state").asText(), response.toString());
            // The tip is added on top of the charged amount: 100.00 plus the 6.00 suggested tip
            // gives 106.00.
            assertEquals(106.00, response.path("transaction").path("amount").asDouble());
            assertEquals(6.00, response.path("transaction").path("details").path("includedTipAmount").asDouble());
        }
    }

    @Test
    void chargeWithAccountParametersRunsWithoutDevice() throws Exception {
        try (P3Client client = loggedIn()) {
            // An empty resource leaves out the device field, so only the account parameters say
            // how to pay.
            client.send(execute("a1", "", "{\"transactionParameters\":{\"type\":\"CHARGE\",\"amount\":12.50,\"currency\":\"EUR\","
                    + "\"subject\":\"Alipay\",\"workflow\":\"ALTERNATIVE_PAYMENT_METHOD\"},\"accountParameters\":{\"scheme\":\"ALIPAY\","
                    + "\"source\":\"BARCODE\",\"shopperAccountIdentifier\":\"286412345678901234\"}}"));
            JsonNode response = last(untilResponse(client, "a1")).path("executeTransactionResponse");
            assertEquals("APPROVED", response.path("state").asText(), response.toString());
            JsonNode paymentDetails = response.path("transaction").path("paymentDetails");
            assertEquals("ALIPAY", paymentDetails.path("scheme").asText());
            assertEquals("BARCODE", paymentDetails.path("source").asText());
            // The shopper account identifier has 18 digits; the first six and the last four stay
            // and the eight in between become X.
            assertEquals("286412XXXXXXXX1234", paymentDetails.path("maskedAccountNumber").asText());
            assertEquals(12.50, response.path("transaction").path("amount").asDouble());
        }
    }

    @Test
    void submittedSignatureLetsTheTransactionGoOn() throws Exception {
        try (P3Client client = loggedIn()) {
            client.send(execute("s1", "\"resource\":\"devices/mock-1\",", "{\"transactionParameters\":" + charge("108.2") + "}"));
            // Waits for the action by its message type; with amount 108.2 that action asks for a
            // signature.
            assertEquals("SIGNATURE", awaitSignatureAction(client).path("executeTransactionAction").path("type").asText());
            // The referenceTag ties the signature to the transaction sent with tag s1.
            client.send("{\"version\":\"1.3\",\"type\":\"SUBMIT_SIGNATURE_REQUEST\",\"tag\":\"sig\",\"referenceTag\":\"s1\","
                    + "\"submitSignatureRequest\":{\"type\":\"DIGITAL\",\"data\":\"" + SIGNATURE_PNG + "\"}}");
            // The signature is answered under its own type before the transaction goes on to its
            // final response.
            assertEquals("OK", client.awaitType("SUBMIT_SIGNATURE_RESPONSE", WAIT).path("status").asText());
            JsonNode response = last(untilResponse(client, "s1")).path("executeTransactionResponse");
            assertEquals("APPROVED", response.path("state").asText(), response.toString());
            assertEquals("SIGNATURE", response.path("transaction").path("paymentDetails").path("customerVerification").asText());
        }
    }

    @Test
    void abortEndsTheRunningTransactionAborted() throws Exception {
        try (P3Client client = loggedIn()) {
            client.send(execute("x1", "\"resource\":\"devices/mock-1\",", "{\"transactionParameters\":" + charge("108.2") + "}"));
            // The abort is sent while the transaction is held at the signature step.
            awaitSignatureAction(client);
            client.send("{\"version\":\"1.3\",\"type\":\"ABORT_OPERATION_REQUEST\",\"tag\":\"ab\",\"referenceTag\":\"x1\",\"abortOperationRequest\":{}}");
            // OK here means a running transaction with that tag was found; compare
            // NOTHING_TO_ABORT below.
            assertEquals("OK", client.awaitType("ABORT_OPERATION_RESPONSE", WAIT).path("abortOperationResponse").path("abortStatus").asText());
            JsonNode response = last(untilResponse(client, "x1")).path("executeTransactionResponse");
            assertEquals("ABORTED", response.path("state").asText(), response.toString());
            assertEquals("ABORTED", response.path("transaction").path("status").asText());
        }
    }

    @Test
    void abortAtTheCardPromptEndsTheTransactionAborted() throws Exception {
        try (P3Client client = loggedIn()) {
            client.send(execute("x2", "\"resource\":\"devices/mock-1\",", "{\"transactionParameters\":" + charge("106.00") + "}"));
            // Reads updates one at a time and drops them until one reports the card prompt in its
            // stateDetails; the loop has no body because the condition does all the work.
            while (!"PROCESSING_WAITING_FOR_CARD_PRESENTATION".equals(update(client.awaitType("EXECUTE_TRANSACTION_UPDATE", WAIT)).path("stateDetails").asText())) {
                // until the card prompt
            }
            client.send("{\"version\":\"1.3\",\"type\":\"ABORT_OPERATION_REQUEST\",\"tag\":\"ab\",\"referenceTag\":\"x2\",\"abortOperationRequest\":{}}");
            assertEquals("OK", client.awaitType("ABORT_OPERATION_RESPONSE", WAIT).path("abortOperationResponse").path("abortStatus").asText());
            JsonNode response = last(untilResponse(client, "x2")).path("executeTransactionResponse");
            assertEquals("ABORTED", response.path("state").asText(), response.toString());
            // An abort at the card prompt also reports ABORTED as the detailed state, not just as
            // the state.
            assertEquals("ABORTED", response.path("stateDetails").asText());
            assertEquals("ABORTED", response.path("transaction").path("status").asText());
        }
    }

    @Test
    void fixedPercentageTipIsTakenFromTheAmountBeforeTheTip() throws Exception {
        try (P3Client client = loggedIn()) {
            // A fixed tip of 6 percent taken from 100.00 is 6.00, giving 106.00; had the
            // percentage been taken from a total that already held the tip, the numbers would
            // differ.
            client.send(execute("f1", "\"resource\":\"devices/mock-1\",", "{\"transactionParameters\":" + charge("100.00")
                    + ",\"processParameters\":{\"steps\":{\"askForFixedTip\":{\"percentage\":6}}}}"));
            JsonNode transaction = last(untilResponse(client, "f1")).path("executeTransactionResponse").path("transaction");
            assertEquals(106.00, transaction.path("amount").asDouble(), transaction.toString());
            assertEquals(6.00, transaction.path("details").path("includedTipAmount").asDouble());
        }
    }

    @Test
    void abortAndSignatureNeedARunningTransaction() throws Exception {
        try (P3Client client = loggedIn()) {
            // No transaction was sent with the tag none, so nothing is running under it.
            client.send("{\"version\":\"1.3\",\"type\":\"ABORT_OPERATION_REQUEST\",\"tag\":\"ab\",\"referenceTag\":\"none\",\"abortOperationRequest\":{}}");
            assertEquals("NOTHING_TO_ABORT", client.awaitType("ABORT_OPERATION_RESPONSE", WAIT).path("abortOperationResponse").path("abortStatus").asText());
            // An ON_RECEIPT signature carries no image data, unlike the DIGITAL one above.
            client.send("{\"version\":\"1.3\",\"type\":\"SUBMIT_SIGNATURE_REQUEST\",\"tag\":\"sig\",\"referenceTag\":\"none\",\"submitSignatureRequest\":{\"type\":\"ON_RECEIPT\"}}");
            JsonNode reply = client.awaitType("SUBMIT_SIGNATURE_RESPONSE", WAIT);
            assertEquals("ERROR", reply.path("status").asText());
            // The error text repeats the referenceTag it could not find.
            assertEquals("There is no ongoing transaction with tag none", reply.path("error").path("message").asText());
        }
    }

    @Test
    void transactionWithoutDeviceNeedsAccountParametersAndTheirWorkflow() throws Exception {
        try (P3Client client = loggedIn()) {
            // Neither a device resource nor account parameters are given, so the request is
            // refused.
            client.send(execute("n1", "", "{\"transactionParameters\":" + charge("12.50") + "}"));
            JsonNode reply = client.awaitType("EXECUTE_TRANSACTION_RESPONSE", WAIT);
            assertEquals("ERROR", reply.path("status").asText());
            assertEquals("Please provide account parameters", reply.path("error").path("message").asText());
            // Unlike the approved Alipay request above, these account parameters come with no
            // source and no ALTERNATIVE_PAYMENT_METHOD workflow, and this is refused as an invalid
            // parameter.
            client.send(execute("n2", "", "{\"transactionParameters\":" + charge("12.50")
                    + ",\"accountParameters\":{\"scheme\":\"ALIPAY\",\"shopperAccountIdentifier\":\"286412345678901234\"}}"));
            reply = client.awaitType("EXECUTE_TRANSACTION_RESPONSE", WAIT);
            assertEquals("ERROR", reply.path("status").asText());
            assertEquals("POS_PARAMETER_INVALID", reply.path("error").path("type").asText(), reply.toString());
        }
        // and a login: without one the request is answered under its tag
        try (P3Client client = server.tcp()) {
            client.send(execute("n3", "", "{\"transactionParameters\":" + charge("12.50")
                    + ",\"accountParameters\":{\"scheme\":\"ALIPAY\",\"shopperAccountIdentifier\":\"286412345678901234\"}}"));
            // Takes the very next message, not one searched for by type, so the error response
            // must be the first thing the server sends back.
            JsonNode reply = client.next(WAIT);
            assertEquals("EXECUTE_TRANSACTION_RESPONSE", reply.path("type").asText(), reply.toString());
            assertEquals("n3", reply.path("tag").asText());
            assertEquals("ERROR", reply.path("status").asText());
        }
    }

    /**
     * Opens a fresh TCP connection and logs in before returning it; the caller owns the client and
     * closes it with try-with-resources.
     */
    private static P3Client loggedIn() throws Exception {
        P3Client client = server.tcp();
        client.send(P3Client.LOGIN);
        assertEquals("OK", client.awaitType("LOGIN_MERCHANT_RESPONSE", WAIT).path("status").asText());
        return client;
    }

    /**
     * The tag goes into the JSON without escaping, so it must not hold quotes, and the resource
     * must be empty or end with a comma.
     */
    private static String execute(String tag, String resource, String request) {
        return "{\"version\":\"1.3\",\"type\":\"EXECUTE_TRANSACTION_REQUEST\",\"tag\":\"" + tag + "\"," + resource
                + "\"executeTransactionRequest\":" + request + "}";
    }

    /**
     * The amount text goes in as a bare JSON number, so "106.00" keeps its written form in the
     * request.
     */
    private static String charge(String amount) {
        return "{\"type\":\"CHARGE\",\"amount\":" + amount + ",\"currency\":\"EUR\",\"subject\":\"Coffee\"}";
    }

    /** The messages of one transaction up to and including its response. */
    private static List<JsonNode> untilResponse(P3Client client, String tag) throws Exception {
        List<JsonNode> messages = new ArrayList<>();
        // One deadline for the whole loop, so a stream of unrelated messages cannot stretch the
        // wait beyond WAIT.
        long deadline = System.currentTimeMillis() + WAIT.toMillis();
        while (true) {
            // After the deadline has passed the remaining time is negative, and Math.max keeps the
            // timeout at one millisecond instead of passing zero or a negative duration.
            JsonNode message = client.next(Duration.ofMillis(Math.max(1, deadline - System.currentTimeMillis())));
            // Messages under other tags, such as replies to other requests, are skipped and not
            // collected.
            if (!tag.equals(message.path("tag").asText())) {
                continue;
            }
            messages.add(message);
            // Updates and actions are kept too, and the loop stops only at the final response,
            // which is then the last element.
            if ("EXECUTE_TRANSACTION_RESPONSE".equals(message.path("type").asText())) {
                return messages;
            }
        }
    }

    private static JsonNode awaitSignatureAction(P3Client client) throws Exception {
        // Called only after a request that is expected to stop for a signature.
        return client.awaitType("EXECUTE_TRANSACTION_ACTION", WAIT);
    }

    private static JsonNode update(JsonNode message) {
        // path gives a missing node rather than null, so for messages that are not updates the
        // chained lookups yield empty text or false instead of throwing.
        return message.path("executeTransactionUpdate");
    }

    private static JsonNode last(List<JsonNode> messages) {
        // Throws on an empty list; lists from untilResponse always hold at least the response.
        return messages.get(messages.size() - 1);
    }
}
