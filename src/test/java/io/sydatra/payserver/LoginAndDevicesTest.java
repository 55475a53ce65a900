/*
 * Starts one server with its configuration left unchanged before all tests and closes it after
 * them, so both tests share that server. Over TCP, a login must answer OK and list device mock-1
 * with resource devices/mock-1 and location Test shop. Over WebSocket, a raw GET_DEVICES_REQUEST
 * tagged "d" must get a reply with the same tag whose first device has type MOCK.
 */
package io.sydatra.payserver;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.fasterxml.jackson.databind.JsonNode;
import java.time.Duration;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** Login and device listing, from the server's start, over both transports. */
class LoginAndDevicesTest {

    private static P3Server server;

    @BeforeAll
    static void start() throws Exception {
        // The identity function keeps the starting configuration as it is.
        server = P3Server.start(config -> config);
    }

    @AfterAll
    static void stop() throws Exception {
        server.close();
    }

    @Test
    void mockLoginListsTheConfiguredDevicesAndLocation() throws Exception {
        try (P3Client client = server.tcp()) {
            client.send(P3Client.LOGIN);
            JsonNode reply = client.awaitType("LOGIN_MERCHANT_RESPONSE", Duration.ofSeconds(30));
            // The third argument puts the whole reply into the failure message.
            assertEquals("OK", reply.path("status").asText(), reply.toString());
            // path never returns null. A missing node yields a missing node whose asText is empty,
            // so a wrong reply fails as a mismatch rather than a NullPointerException.
            JsonNode device = reply.path("loginMerchantResponse").path("devices").path(0);
            assertEquals("mock-1", device.path("identifier").asText());
            assertEquals("devices/mock-1", device.path("resource").asText());
            assertEquals("Test shop", reply.path("loginMerchantResponse").path("information").path("location").asText());
        }
    }

    @Test
    void getDevicesOverWebSocket() throws Exception {
        try (P3Client client = server.webSocket()) {
            client.send("{\"version\":\"1.3\",\"type\":\"GET_DEVICES_REQUEST\",\"tag\":\"d\",\"getDevicesRequest\":{}}");
            JsonNode reply = client.awaitType("GET_DEVICES_RESPONSE", Duration.ofSeconds(30));
            // A matching tag shows that the reply answers this request.
            assertEquals("d", reply.path("tag").asText());
            assertEquals("MOCK", reply.path("getDevicesResponse").path("devices").path(0).path("type").asText(), reply.toString());
        }
    }
}
