package io.mpos.transactionprovider;

import io.mpos.accessories.Accessory;

/**
 * Receives the progress and the result of connecting to an accessory.
 * <p>
 * Implementations override one form of each callback: the typed one, or one that takes the
 * process (or all three arguments) as plain objects. Each form passes the call on to the next
 * one, so whichever form an implementation overrides receives it.
 */
public interface AccessoryConnectListener {

    default void onStatusChanged(AccessoryProcess process, Accessory accessory, AccessoryProcessDetails details) {
        onStatusChanged((Object) process, accessory, details);
    }

    default void onStatusChanged(Object process, Accessory accessory, AccessoryProcessDetails details) {
        onStatusChanged(process, (Object) accessory, (Object) details);
    }

    default void onStatusChanged(Object process, Object accessory, Object details) {
    }

    default void onCompleted(AccessoryProcess process, Accessory accessory, AccessoryProcessDetails details) {
        onCompleted((Object) process, accessory, details);
    }

    default void onCompleted(Object process, Accessory accessory, AccessoryProcessDetails details) {
        onCompleted(process, (Object) accessory, (Object) details);
    }

    default void onCompleted(Object process, Object accessory, Object details) {
    }
}
