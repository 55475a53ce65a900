/*
 * Pairs a slash-separated path pattern with a target and tests concrete paths against it segment
 * by segment.
 */
package io.sydatra.payserver.server.router;

import java.util.HashMap;
import java.util.Map;

public class Route<T> {
    private String path;
    private T target;

    public Route(String path, T target) {
        this.path = path;
        this.target = target;
    }

    public String getPath() {
        return path;
    }

    public T getTarget() {
        return target;
    }

    /**
     * Both paths are expected without leading or trailing slashes, as Router supplies them. For
     * example, pattern users/:id against users/7 yields {id=7}. Against users/7/x it fails on
     * segment count. Literal segments are compared case-sensitively.
     */
    public MatchResult match(String path) {
        String [] routeSegs = this.path.split("/");
        String [] pathSegs = path.split("/");

        // split drops trailing empty strings, so a pattern made only of slashes has zero segments
        // and never matches.
        if (routeSegs.length != pathSegs.length || routeSegs.length == 0) {
            return new MatchResult(false);
        }

        Map<String, String> matchedParams = new HashMap<>();
        for (int i = 0; i < routeSegs.length; i++) {
            if (routeSegs[i].startsWith(":")) {
                matchedParams.put(routeSegs[i].substring(1), pathSegs[i]);
            } else if (!routeSegs[i].equals(pathSegs[i])) {
                return new MatchResult(false);
            }
        }

        return new MatchResult(true, matchedParams);
    }
}
