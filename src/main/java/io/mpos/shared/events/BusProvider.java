/*
 * Holds one process-wide Otto bus, a LoggingBus created with ThreadEnforcer.ANY so that
 * registration and posting are allowed from any thread. getInstance always returns that same
 * shared bus.
 */
package io.mpos.shared.events;

import com.squareup.otto.Bus;
import com.squareup.otto.ThreadEnforcer;

import io.mpos.logger.Log;

public final class BusProvider {

    private static final String TAG = "BusProvider";

    public static Bus BUS = new LoggingBus(ThreadEnforcer.ANY, "InternalBus");

    public static Bus getInstance() {
        return BUS;
    }

    public void post(final Object object) {
        BUS.post(object);
    }

    private BusProvider() {
    }

    public static class LoggingBus extends Bus {

        public LoggingBus(ThreadEnforcer threadEnforcer, String identifier) {
            super(threadEnforcer, identifier);
        }

        @Override
        public void register(Object object) {
            String message = "register: " + object.getClass();
            super.register(object);
        }

        @Override
        public void unregister(Object object) {
            String message = "unregister: " + object.getClass();
            // Otto throws when asked to unregister an object it does not hold, for example one
            // never registered or already removed. Here that exception is logged instead of
            // reaching the caller.
            try {
                super.unregister(object);
            } catch (Exception e) {
                Log.e(TAG, "exception thrown=", e);
            }
        }

        @Override
        public void post(Object object) {
            String message = "post: " + object.getClass();
            super.post(object);
        }
    }
}
