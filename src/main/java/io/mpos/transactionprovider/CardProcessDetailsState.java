package io.mpos.transactionprovider;

/**
 * The overall state of a card reading process.
 */
public enum CardProcessDetailsState {
    CREATED,
    CONNECTING_TO_ACCESSORY,
    WAITING_FOR_CARD_PRESENTATION,
    COMPLETED,
    ABORTED,
    FAILED
}
