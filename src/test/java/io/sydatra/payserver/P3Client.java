/*
 * Connects a test to the server on localhost over one of two transports and puts every incoming
 * message, as a string, on one shared queue. The tcp factory opens a socket and starts a daemon
 * thread that reads length-prefixed frames. The webSocket factory joins text fragments in a
 * listener, and a daemon pump thread moves each whole message into the same queue. send writes
 * with the matching framing. next polls the queue with a timeout and parses the message as JSON,
 * and awaitType keeps calling next, discarding other types, until its deadline.
 */
package io.sydatra.payserver;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.net.Socket;
import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.WebSocket;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.CompletionStage;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

/** A P3 client: JSON messages over framed TCP (4-byte length, then UTF-8) or over WebSocket. */
public final class P3Client implements AutoCloseable {

    private static final ObjectMapper JSON = new ObjectMapper();

    /**
     * Only the reader or pump thread fills this queue, and next drains it. It is unbounded, so
     * messages that no test awaits stay queued in arrival order and are skipped later by
     * awaitType.
     */
    private final BlockingQueue<String> received = new LinkedBlockingQueue<>();
    private final Socket socket;
    private final DataOutputStream out;
    private final WebSocket webSocket;

    /**
     * One of socket and webSocket is non-null. out exists only for TCP, and send relies on this
     * when webSocket is null.
     */
    private P3Client(Socket socket, WebSocket webSocket) throws IOException {
        this.socket = socket;
        this.webSocket = webSocket;
        this.out = socket == null ? null : new DataOutputStream(socket.getOutputStream());
    }

    public static P3Client tcp(int port) throws IOException {
        P3Client client = new P3Client(new Socket("localhost", port), null);
        Thread reader = new Thread(() -> {
            try {
                DataInputStream in = new DataInputStream(client.socket.getInputStream());
                while (true) {
                    // Each frame is a big-endian 4-byte length followed by that many bytes, so a
                    // 12-byte message arrives as 00 00 00 0C and then the 12 bytes. readFully
                    // blocks until the whole body is in. End of stream or a closed socket throws
                    // an IOException, which ends the loop.
                    byte[] frame = new byte[in.readInt()];
                    in.readFully(frame);
                    client.received.add(new String(frame, StandardCharsets.UTF_8));
                }
            } catch (IOException closed) {
                // connection closed
            }
        });
        // The thread is a daemon so that a reader blocked in readInt does not keep the test JVM
        // alive.
        reader.setDaemon(true);
        reader.start();
        return client;
    }

    public static P3Client webSocket(int port) throws Exception {
        BlockingQueue<String> queue = new LinkedBlockingQueue<>();
        // Collects the fragments of one text message across onText calls, and is cleared after the
        // last fragment so that the next message starts empty.
        StringBuilder partial = new StringBuilder();
        // Waits up to 10 seconds for the handshake. The listener feeds a local queue because the
        // client object does not exist yet when the listener is built; the pump thread then copies
        // each message into received.
        WebSocket webSocket = HttpClient.newHttpClient().newWebSocketBuilder()
                .buildAsync(URI.create("ws://localhost:" + port + "/"), new WebSocket.Listener() {
                    @Override
                    public CompletionStage<?> onText(WebSocket ws, CharSequence data, boolean last) {
                        partial.append(data);
                        if (last) {
                            queue.add(partial.toString());
                            partial.setLength(0);
                        }
                        // Without this request the WebSocket delivers no further onText calls, so
                        // the client would see only the first message.
                        ws.request(1);
                        return null;
                    }
                }).get(10, TimeUnit.SECONDS);
        P3Client client = new P3Client(null, webSocket);
        Thread pump = new Thread(() -> {
            try {
                while (true) {
                    client.received.add(queue.take());
                }
            } catch (InterruptedException stop) {
                // done
            }
        });
        pump.setDaemon(true);
        pump.start();
        return client;
    }

    /** A MOCK-mode login, as every job that needs the SDK begins. */
    public static final String LOGIN = "{\"version\":\"1.3\",\"type\":\"LOGIN_MERCHANT_REQUEST\",\"tag\":\"login\","
            + "\"loginMerchantRequest\":{\"providerMode\":\"MOCK\",\"merchantIdentifier\":"
            + "\"5c0a4bd3-1ed3-4a4f-a0d4-8c3a7b0d9f11\",\"merchantSecret\":\"s3cret\"}}";

    public void send(String json) throws IOException {
        if (webSocket != null) {
            // join waits until the send completes, so a later send never starts while one is
            // pending, which the WebSocket API refuses.
            webSocket.sendText(json, true).join();
            return;
        }
        byte[] bytes = json.getBytes(StandardCharsets.UTF_8);
        // The length is counted in UTF-8 bytes, not characters, matching what the reader expects:
        // "é" counts as 2.
        out.writeInt(bytes.length);
        out.write(bytes);
        out.flush();
    }

    /** The next message, or an error naming what was awaited. */
    public JsonNode next(Duration timeout) throws Exception {
        // poll returns null when the timeout passes with nothing queued. That null becomes an
        // AssertionError naming the wait, so the test fails there.
        String message = received.poll(timeout.toMillis(), TimeUnit.MILLISECONDS);
        if (message == null) {
            throw new AssertionError("no message within " + timeout);
        }
        return JSON.readTree(message);
    }

    /** Skips messages until one of the given type arrives. */
    public JsonNode awaitType(String type, Duration timeout) throws Exception {
        // All next calls share one absolute deadline, so skipped messages use up the budget
        // instead of restarting it. With 60 s given and 59.5 s gone, next waits 500 ms. Once the
        // deadline has passed, Math.max keeps the wait at 1 ms, so the last poll times out at
        // once.
        long deadline = System.currentTimeMillis() + timeout.toMillis();
        while (true) {
            JsonNode message = next(Duration.ofMillis(Math.max(1, deadline - System.currentTimeMillis())));
            // Messages without a type field never match and are skipped.
            if (type.equals(message.path("type").asText())) {
                return message;
            }
        }
    }

    @Override
    public void close() throws IOException {
        // Closing the socket makes the reader's blocked readInt throw, which ends that thread.
        // abort closes the WebSocket at once, without a closing handshake.
        if (socket != null) {
            socket.close();
        }
        if (webSocket != null) {
            webSocket.abort();
        }
    }
}
