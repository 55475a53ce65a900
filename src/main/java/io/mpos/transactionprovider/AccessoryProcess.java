package io.mpos.transactionprovider;

/**
 * A running accessory operation (connect, update, disconnect). Its progress is reported to the
 * listener given when it was started.
 */
public interface AccessoryProcess {

    boolean requestAbort();

    boolean canBeAborted();

    AccessoryProcessDetails getDetails();
}
