package io.mpos.platform;

/**
 * Delivers the SDK's events to the integrator on the platform's event thread.
 */
public interface EventDispatcher {

    /**
     * Runs the given event delivery on the event thread.
     */
    void fire(Runnable runnable);
}
