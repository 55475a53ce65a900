/*
 * Result of Router.matchRoute. On a match it holds the route's target and its captured params;
 * otherwise it holds the router's default target (null if none was set) and null params.
 */
package io.sydatra.payserver.server.router;

import java.util.Map;

public class Routed<T> {

    private boolean matched;
    private T target;
    private Map<String, String> params;

    public Routed(boolean matched, T target) {
        this.matched = matched;
        this.target = target;
    }

    public Routed(boolean matched, T target, Map<String, String> params) {
        this.matched = matched;
        this.target = target;
        this.params = params;
    }

    public boolean isMatched() {
        return matched;
    }

    public T getTarget() {
        return target;
    }

    public Map<String, String> getParams() {
        return params;
    }

}
