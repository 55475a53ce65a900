/*
 * Outcome of Route.match: whether a path fits the route and, on a match, the value captured for
 * each ':name' segment. params stays null with the one-argument constructor, which is used for
 * non-matches.
 */
package io.sydatra.payserver.server.router;

import java.util.Map;

public class MatchResult {
    private boolean matched;
    private Map<String, String> params;

    public MatchResult(boolean matched) {
        this.matched = matched;
    }

    public MatchResult(boolean matched, Map<String, String> params) {
        this.matched = matched;
        this.params = params;
    }

    public boolean isMatched() {
        return matched;
    }

    public Map<String, String> getParams() {
        return params;
    }

}
