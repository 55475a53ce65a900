/*
 * Starts one server whose endpoints have no host line and whose remote-log working directory is a
 * temporary directory holding a stale file. It checks that both listeners answer, that remote
 * logging removes that directory, and that messages the intake rejects leave each connection
 * usable. A separate run with an unknown transport value checks that a bad config stops the start
 * and prints the parse error. answersFault pairs each faulty message with a valid device request
 * to show that the connection still works after the error.
 */
package io.sydatra.payserver;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.fasterxml.jackson.databind.JsonNode;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.Duration;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** The server's start from its config file, and the P3 intake's answers to faulty messages, over both transports. */
class StartAndIntakeTest {

    private static final Duration WAIT = Duration.ofSeconds(20);
    /**
     * The tag ok is what answersFault checks to tell this message's reply apart from any other.
     */
    private static final String DEVICES = "{\"version\":\"1.3\",\"type\":\"GET_DEVICES_REQUEST\",\"tag\":\"ok\",\"getDevicesRequest\":{}}";

    private static P3Server server;
    private static Path remoteLogDir;

    @BeforeAll
    static void start() throws Exception {
        // A leftover from an earlier run: the Start event makes remote logging clear its working dir.
        remoteLogDir = Files.createTempDirectory("remoteLogs");
        Files.writeString(remoteLogDir.resolve("stale.log"), "old");
        // No host in either endpoint: the defaults put both on localhost.
        server = P3Server.start(config -> config.replace("  - host: localhost\n    port:", "  - port:")
                .replace("working_dir: remoteLogs", "working_dir: " + remoteLogDir));
    }

    @AfterAll
    static void stop() throws Exception {
        server.close();
    }

    @Test
    void startBindsBothListenersStartsRemoteLoggingAndAnswers() throws Exception {
        try (P3Client tcp = server.tcp(); P3Client webSocket = server.webSocket()) {
            for (P3Client client : new P3Client[] {tcp, webSocket}) {
                client.send(DEVICES);
                // next, not awaitType: the device list must be the very first message on the
                // connection.
                JsonNode reply = client.next(WAIT);
                assertEquals("OK", reply.path("status").asText(), reply.toString());
                assertEquals("mock-1", reply.path("getDevicesResponse").path("devices").path(0).path("identifier").asText());
            }
        }
        long deadline = System.currentTimeMillis() + WAIT.toMillis();
        // The removal of the directory itself, not just its contents, is the sign that the Start
        // event was handled. The loop waits up to WAIT for it.
        while (Files.exists(remoteLogDir) && System.currentTimeMillis() < deadline) {
            Thread.sleep(100);
        }
        assertFalse(Files.exists(remoteLogDir), "remote logging did not handle the Start event");
    }

    @Test
    void badConfigStopsTheStartWithItsReason() throws Exception {
        // runToEnd is used instead of P3Server.start, which would wait for a TCP port that never
        // opens; runToEnd returns when the process exits.
        Path dir = Files.createTempDirectory("payserver-bad");
        // Only the transport value changes, and the ports stay as shipped, because the start is
        // expected to stop while the config is parsed.
        Files.writeString(dir.resolve("config.yaml"), Files.readString(Path.of("config.yaml"))
                .replace("transport: WEBSOCKET", "transport: CARRIER_PIGEON"));
        String output = P3Server.runToEnd(dir);
        assertTrue(output.contains("ServerSetupException: Unable to parse configuration file (config.yaml)"), output);
        assertTrue(output.contains("\"CARRIER_PIGEON\""), output);
        assertFalse(output.contains("Server started"), output);
    }

    @Test
    void faultyMessagesAreAnsweredWithTheFaultAndTheConnectionStaysUsable() throws Exception {
        try (P3Client tcp = server.tcp(); P3Client webSocket = server.webSocket()) {
            for (P3Client client : new P3Client[] {tcp, webSocket}) {
                // The reference comparison labels each failure with its transport.
                String transport = client == tcp ? "TCP" : "WebSocket";
                // The cases are: text that is not JSON, a missing type, a missing tag, version
                // 2.0, a response type sent in place of a request, and a type name the server
                // fails to read from its string.
                answersFault(client, transport, "not json", "PAYSERVER_EXCEPTION", "Unrecognized token 'not'");
                answersFault(client, transport, "{\"version\":\"1.3\",\"tag\":\"a\",\"getDevicesRequest\":{}}",
                        "PAYSERVER_MESSAGE_VALIDATION", "type must not be null");
                answersFault(client, transport, "{\"version\":\"1.3\",\"type\":\"GET_DEVICES_REQUEST\",\"getDevicesRequest\":{}}",
                        "PAYSERVER_MESSAGE_VALIDATION", "tag must not be null");
                answersFault(client, transport, "{\"version\":\"2.0\",\"type\":\"GET_DEVICES_REQUEST\",\"tag\":\"b\",\"getDevicesRequest\":{}}",
                        "PAYSERVER_MESSAGE_VALIDATION", "version must have the major version matching 1.3");
                answersFault(client, transport, "{\"version\":\"1.3\",\"type\":\"GET_DEVICES_RESPONSE\",\"tag\":\"c\"}",
                        "PAYSERVER_MESSAGE_PROCESSING", "could not be processed, type=GET_DEVICES_RESPONSE");
                answersFault(client, transport, "{\"version\":\"1.3\",\"type\":\"PRINT_RECEIPT_REQUEST\",\"tag\":\"d\"}",
                        "PAYSERVER_EXCEPTION", "from String \"PRINT_RECEIPT_REQUEST\"");
            }
        }
    }

    /** Sends a faulty message, expects the error naming the fault, then a valid message's answer on the same connection. */
    private static void answersFault(P3Client client, String transport, String message, String errorType, String fault) throws Exception {
        client.send(message);
        // next takes the very next message, so the error must be the immediate answer to the
        // faulty message.
        JsonNode reply = client.next(WAIT);
        assertEquals("ERROR", reply.path("status").asText(), transport + ": " + reply);
        assertEquals(errorType, reply.path("error").path("type").asText(), transport + ": " + reply);
        assertTrue(reply.path("error").path("message").asText().contains(fault), transport + ": " + reply);
        client.send(DEVICES);
        JsonNode next = client.next(WAIT);
        // A matching tag ok proves that this answer belongs to DEVICES and is not a late reply to
        // the faulty message.
        assertEquals("ok", next.path("tag").asText(), transport + ": " + next);
        assertEquals("OK", next.path("status").asText(), transport + ": " + next);
    }
}
