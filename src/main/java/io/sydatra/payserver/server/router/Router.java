/*
 * Maps an enum method plus a path to a target. Routes are stored per method in insertion order,
 * and paths are trimmed of leading and trailing slashes both on registration and on lookup. The
 * first registered route that matches wins; otherwise the default target is returned. It can also
 * rebuild a path from a method's first route.
 */
package io.sydatra.payserver.server.router;

import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;

public class Router<M extends Enum<M>, T> {

    private T defaultTarget;

    private Map<M, Set<Route<T>>> routes = new HashMap<>();

    public Router<M, T> defaultTarget(T processor) {
        defaultTarget = processor;
        return this;
    }

    public Router<M, T> addRoute(M method, String path, T target) {
        Route<T> newRoute = new Route<>(PathUtil.sanitizePath(path), target);
        if (!routes.containsKey(method)) {
            routes.put(method, new LinkedHashSet<>());
        }
        // Route does not override equality, so adding the same path twice keeps both entries, and
        // only the earlier one can ever match.
        routes.get(method).add(newRoute);
        return this;
    }

    public Routed<T> matchRoute(M method, String path) {
        path = PathUtil.sanitizePath(path);
        if (routes.containsKey(method)) {
            for (Route<T> route : routes.get(method)) {
                MatchResult result = route.match(path);
                if (result.isMatched()) {
                    return new Routed<>(true, route.getTarget(), result.getParams());
                }
            }
        }
        return new Routed<>(false, defaultTarget);
    }

    public String firstPathForMethod(M method) {
        return firstPathForMethod(method, Collections.<String, String>emptyMap());
    }

    public String firstPathForMethod(M method, Map<String, String> params) {
        if (routes.containsKey(method)) {
            // Uses the earliest route added for the method. For example, a route added as
            // /users/:id/ is stored as users/:id, and with {id=7} it gives users/7. The method
            // returns null when the method has no routes.
            Route<T> route = routes.get(method).iterator().next();
            return PathUtil.replaceWithParams(route.getPath(), params);
        }
        return null;
    }

}
