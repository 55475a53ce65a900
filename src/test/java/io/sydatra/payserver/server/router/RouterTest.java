/*
 * Checks a Router built with two GET routes and a fallback: which route matches a path, the named
 * values it captures, the fallback for a path or method with no route, and building a path back
 * from a method and parameter values.
 */
package io.sydatra.payserver.server.router;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.Map;
import org.junit.jupiter.api.Test;

class RouterTest {

    enum Method { GET, POST }

    /**
     * "new" would also fill :transactionId in the second route, so only the order decides that the
     * first route wins; the patterns differ in leading and trailing slashes, and requests match
     * either way.
     */
    private final Router<Method, String> router = new Router<Method, String>()
            .addRoute(Method.GET, "/devices/:deviceId/transactions/new", "specific")
            .addRoute(Method.GET, "devices/:deviceId/transactions/:transactionId/", "general")
            .defaultTarget("fallback");

    @Test
    void firstFittingRouteWinsAndCapturesParams() {
        Routed<String> routed = router.matchRoute(Method.GET, "devices/d1/transactions/new");
        assertTrue(routed.isMatched());
        assertEquals("specific", routed.getTarget());
        assertEquals(Map.of("deviceId", "d1"), routed.getParams());

        routed = router.matchRoute(Method.GET, "/devices/d1/transactions/t9/");
        assertEquals("general", routed.getTarget());
        assertEquals(Map.of("deviceId", "d1", "transactionId", "t9"), routed.getParams());
    }

    @Test
    void unmatchedPathOrMethodFallsBackToDefaultTarget() {
        Routed<String> routed = router.matchRoute(Method.GET, "devices/d1");
        assertFalse(routed.isMatched());
        assertEquals("fallback", routed.getTarget());
        assertNull(routed.getParams());
        // POST has no routes at all, so any path goes to the fallback.
        assertEquals("fallback", router.matchRoute(Method.POST, "devices/d1/transactions/new").getTarget());
    }

    @Test
    void firstPathForMethodFillsParams() {
        // The first GET route is filled in with d7 and comes back without its leading slash.
        assertEquals("devices/d7/transactions/new", router.firstPathForMethod(Method.GET, Map.of("deviceId", "d7")));
        assertNull(router.firstPathForMethod(Method.POST));
    }
}
