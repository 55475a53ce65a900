/*
 * Starts one server whose config has every enabled: false switched to true. It then checks a
 * barcode scan and, through the server's log file, the background work set off by a charge that
 * the MOCK gateway fails. failedCharge sends that charge once, under the class lock, and caches
 * the reply, so the auto-reversal, remote-logging and update-check tests share one failure
 * whichever of them runs first. awaitLog rereads server.out until a text appears the required
 * number of times, or fails after 10 seconds. One test starts a second server with a 1 MB capture
 * limit and a larger log file. The nested Rules tests check the scan's preconditions and, without
 * a server, the unit conversions of two config classes.
 */
package io.sydatra.payserver;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.fasterxml.jackson.databind.JsonNode;
import io.mpos.shared.updatecheck.ExecutorConfig;
import io.sydatra.payserver.server.service.log.RemoteLogConfig;
import io.sydatra.payserver.server.service.log.remote.RemoteLogAction;
import io.sydatra.payserver.server.service.setup.parser.RawRemoteLogConfig;
import io.sydatra.payserver.server.service.setup.parser.RemoteLogFactory;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.Duration;
import java.util.List;
import java.util.regex.Pattern;
import java.util.stream.Stream;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Nested;
import org.junit.jupiter.api.Test;

/**
 * SCAN_BARCODE on the MOCK device, and the background jobs the config turns on: remote logging,
 * auto-reversal of failed transactions, periodical terminal update checks.
 */
class ScanAndBackgroundJobsTest {

    /** The MOCK gateway fails this charge at finalize, so the transaction ends with status ERROR. */
    private static final String FAILING_CHARGE = "{\"version\":\"1.3\",\"type\":\"EXECUTE_TRANSACTION_REQUEST\",\"tag\":\"fail\","
            + "\"resource\":\"devices/mock-1\",\"executeTransactionRequest\":{\"transactionParameters\":"
            + "{\"type\":\"CHARGE\",\"amount\":115.0,\"currency\":\"EUR\",\"subject\":\"Coffee\"}}}";

    private static P3Server server;
    private static JsonNode failedCharge;

    @BeforeAll
    static void start() throws Exception {
        // String.replace changes every occurrence, so each switch written as enabled: false in the
        // shipped config is turned on.
        server = P3Server.start(config -> config.replace("enabled: false", "enabled: true"));
    }

    @AfterAll
    static void stop() throws Exception {
        server.close();
    }

    /** One failing charge, shared by the jobs it sets off. */
    private static synchronized JsonNode failedCharge() throws Exception {
        // The check runs under the class lock, so the charge is sent once whatever the test order.
        // If an attempt throws before the reply is stored, the field stays null and the next
        // caller sends the charge again.
        if (failedCharge == null) {
            try (P3Client client = server.tcp()) {
                client.send(P3Client.LOGIN);
                client.awaitType("LOGIN_MERCHANT_RESPONSE", Duration.ofSeconds(30));
                client.send(FAILING_CHARGE);
                failedCharge = client.awaitType("EXECUTE_TRANSACTION_RESPONSE", Duration.ofSeconds(60));
            }
        }
        return failedCharge;
    }

    private static void awaitLog(String text) throws Exception {
        awaitLog(text, 1);
    }

    /** Waits until the server's log holds {@code text} {@code times} times. */
    private static void awaitLog(String text, int times) throws Exception {
        awaitLog(server, text, times);
    }

    /** The same for the log of another server {@code on}. */
    private static void awaitLog(P3Server on, String text, int times) throws Exception {
        long deadline = System.currentTimeMillis() + 10_000;
        // Counts occurrences by splitting on the quoted text with limit -1, which keeps trailing
        // empty pieces. "x A y A" split on "A" gives 3 pieces, which means 2 occurrences.
        // Pattern.quote keeps characters such as '.' and '@' literal.
        while (on.output().split(Pattern.quote(text), -1).length - 1 < times) {
            if (System.currentTimeMillis() > deadline) {
                throw new AssertionError("server log lacks: " + text + "\n" + on.output());
            }
            Thread.sleep(100);
        }
    }

    @Test
    void scanBarcodeOnTheMockDeviceStreamsUpdatesThenTheScannedBarcode() throws Exception {
        try (P3Client client = server.tcp()) {
            client.send(P3Client.LOGIN);
            client.awaitType("LOGIN_MERCHANT_RESPONSE", Duration.ofSeconds(30));
            client.send("{\"version\":\"1.3\",\"type\":\"SCAN_BARCODE_REQUEST\",\"tag\":\"scan\",\"resource\":\"devices/mock-1\","
                    + "\"scanBarcodeRequest\":{\"startScanParameters\":{\"scanMode\":\"SINGLE\",\"triggerType\":\"BUTTON_PRESSED\",\"beep\":true}}}");
            // awaitType skips other types but not other updates. If another update arrived between
            // these two, the second state check would fail.
            JsonNode update = client.awaitType("SCAN_BARCODE_UPDATE", Duration.ofSeconds(30));
            assertEquals("CONNECTING_TO_ACCESSORY", update.path("scanBarcodeUpdate").path("state").asText(), update.toString());
            update = client.awaitType("SCAN_BARCODE_UPDATE", Duration.ofSeconds(30));
            assertEquals("WAITING_FOR_SCAN", update.path("scanBarcodeUpdate").path("state").asText(), update.toString());
            JsonNode response = client.awaitType("SCAN_BARCODE_RESPONSE", Duration.ofSeconds(30));
            assertEquals("scan", response.path("tag").asText());
            assertEquals("OK", response.path("status").asText(), response.toString());
            assertEquals("COMPLETED", response.path("scanBarcodeResponse").path("state").asText());
            assertEquals("A0B1", response.path("scanBarcodeResponse").path("barcodeDetails").path("barcode").asText());
        }
    }

    @Test
    void autoReversalTakesTheFailedTransactionAndTriesToVoidIt() throws Exception {
        JsonNode response = failedCharge();
        assertEquals("FAILED", response.path("executeTransactionResponse").path("state").asText(), response.toString());
        JsonNode transaction = response.path("executeTransactionResponse").path("transaction");
        assertEquals("ERROR", transaction.path("status").asText(), response.toString());
        String identifier = transaction.path("identifier").asText();
        // The identifier from the failed charge's reply ties the expected log lines to this
        // transaction.
        awaitLog("Auto-reversal: Transaction " + identifier + " registered");
        // MOCK mode has no backend: the force-void service cannot be made for it.
        awaitLog("Auto-reversals: Void of " + identifier + " not sent: Provider Mode MOCK can not be converted to a base url");
    }

    @Test
    void remoteLoggingCapturesZipsAndUploadsTheLogAfterAFailedTransaction() throws Exception {
        Path workingDir = server.dir.resolve("remoteLogs");
        failedCharge();
        // Capture copies logs/payserver.log into remoteLogs/<job>/payserver, the zip is made beside
        // it, the MOCK upload succeeds and the job's files are cleared, leaving the working dir.
        // Each of the three steps arms the job's timeout check as it starts.
        String timeoutCheck = RemoteLogAction.CheckForLongRunning.class.getName() + "@";
        awaitLog("Schedule new action: " + timeoutCheck);
        // The first step schedules the check and the next two find it already scheduled, which
        // gives one Schedule line and two Action already scheduled lines.
        awaitLog("Action already scheduled: " + timeoutCheck, 2);
        long deadline = System.currentTimeMillis() + 10_000;
        // If the directory never exists, isEmptyDir stays false, so the loop runs to its 10-second
        // deadline and the assertion fails with an empty listing.
        while (!isEmptyDir(workingDir) && System.currentTimeMillis() < deadline) {
            Thread.sleep(100);
        }
        assertTrue(isEmptyDir(workingDir), "remoteLogs after the upload: " + list(workingDir));
    }

    @Test
    void remoteLoggingCapturesTheTailOfALogLargerThanMaxFileSize() throws Exception {
        // A separate server with a max_file_size of 1 and big.log in place of logs/payserver.log
        // in the capture list. try-with-resources closes it, and the shared server is unaffected.
        try (P3Server small = P3Server.start(config -> config.replace("max_file_size: 50", "max_file_size: 1")
                .replace("- logs/payserver.log", "- big.log"))) {
            // 2 × 1024 × 1024 = 2,097,152 zero bytes, twice the 1,048,576-byte limit. The file is
            // written after the start and before the failing charge sets off the capture.
            Files.write(small.dir.resolve("big.log"), new byte[2 * 1024 * 1024]);
            try (P3Client client = small.tcp()) {
                client.send(P3Client.LOGIN);
                client.awaitType("LOGIN_MERCHANT_RESPONSE", Duration.ofSeconds(30));
                client.send(FAILING_CHARGE);
                client.awaitType("EXECUTE_TRANSACTION_RESPONSE", Duration.ofSeconds(60));
            }
            // The capture takes the last MB of big.log, so the job goes on to zip and upload it.
            String timeoutCheck = RemoteLogAction.CheckForLongRunning.class.getName() + "@";
            // Passing small makes awaitLog read that server's own server.out.
            awaitLog(small, "Action already scheduled: " + timeoutCheck, 2);
        }
    }

    @Test
    void periodicalTerminalUpdateRunnerStartsWithTheFirstTransaction() throws Exception {
        failedCharge();
        awaitLog("Creating new Periodical Update Runner");
        // The configured 60 minutes; the first (and only) device is checked at once.
        awaitLog("Started cyclic update with period: 3600000 and delay: 0");
        awaitLog("Started periodical update check on: MOCK");
    }

    private static boolean isEmptyDir(Path dir) throws Exception {
        // A missing directory does not count as empty.
        return Files.isDirectory(dir) && list(dir).isEmpty();
    }

    private static List<Path> list(Path dir) throws Exception {
        if (!Files.isDirectory(dir)) {
            return List.of();
        }
        // try-with-resources closes the directory stream. toList collects the entries into an
        // unmodifiable list.
        try (Stream<Path> files = Files.list(dir)) {
            return files.toList();
        }
    }

    @Nested
    class Rules {

        @Test
        void scanNeedsALoginAndAConfiguredDevice() throws Exception {
            // The two %s placeholders are the tag and then the device id that follows devices/.
            String scan = "{\"version\":\"1.3\",\"type\":\"SCAN_BARCODE_REQUEST\",\"tag\":\"%s\",\"resource\":\"devices/%s\","
                    + "\"scanBarcodeRequest\":{\"startScanParameters\":{\"scanMode\":\"SINGLE\"}}}";
            try (P3Client client = server.tcp()) {
                // Sent before any login on this connection, so no provider exists yet for mock-1.
                client.send(String.format(scan, "before-login", "mock-1"));
                JsonNode reply = client.awaitType("SCAN_BARCODE_RESPONSE", Duration.ofSeconds(30));
                assertEquals("ERROR", reply.path("status").asText());
                assertEquals("Sdk provider for the specified device could not be found, deviceId=mock-1", reply.path("error").path("message").asText());
                client.send(P3Client.LOGIN);
                client.awaitType("LOGIN_MERCHANT_RESPONSE", Duration.ofSeconds(30));
                // After login, an unknown device id gets a different error: the executor cannot be
                // found.
                client.send(String.format(scan, "unknown", "nope"));
                reply = client.awaitType("SCAN_BARCODE_RESPONSE", Duration.ofSeconds(30));
                assertEquals("ERROR", reply.path("status").asText());
                assertEquals("Specified executor could not be found, deviceId=nope", reply.path("error").path("message").asText());
            }
        }

        @Test
        void remoteLogConfigTurnsMinutesAndMegabytesIntoMillisAndBytesWithDefaultsForZero() {
            // Runs without a server. intervalUpdate 2 (minutes) becomes 2 × 60,000 = 120,000 ms
            // for both the auto-send interval and the add-job frequency. The job timeout and run
            // frequency are not set here, so they get the defaults of 5 minutes and 1 minute.
            // maxFileSize 50 (MB) becomes 50 × 1,048,576 = 52,428,800 bytes.
            RawRemoteLogConfig raw = new RawRemoteLogConfig();
            raw.setEnabled(true);
            raw.setIntervalUpdate(2);
            raw.setMaxFileSize(50);
            RemoteLogConfig config = RemoteLogFactory.create(raw);
            assertEquals(120_000L, config.getService().getAutoSendInterval());
            assertEquals(5 * 60_000L, config.getService().getJobRunTimeout());
            assertEquals(60_000L, config.getService().getFrequencyRunJob());
            assertEquals(120_000L, config.getService().getFrequencyAddJob());
            assertEquals(50L * 1024 * 1024, config.getLogCapture().getMaxFileSize());
            assertEquals(Path.of("remoteLogs"), config.getLogCapture().getWorkingDir());
        }

        @Test
        void updateCheckPeriodAndDelayAreRaisedToTheirMinimum() {
            // Values below the minimums come back raised: the period to 30 minutes (1,800,000 ms)
            // and the delay to 10 minutes (600,000 ms).
            ExecutorConfig config = new ExecutorConfig(List.of(), 60_000L, 0L);
            assertEquals(30 * 60_000L, config.getPeriod());
            assertEquals(10 * 60_000L, config.getDelay());
        }
    }
}
