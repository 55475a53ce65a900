/*
 * Lists the messages the SDK can present to a cardholder during PIN entry and at the end of a
 * transaction, each carrying a fixed camel-case string key.
 */
package io.mpos.core.common.obfuscated

enum class CardholderMessage(val key: String) {
    INTRO("Intro"),
    PIN_PAD_DESCRIPTION("PinPadDescription"),
    PIN_ACCEPTED("PinAccepted"),
    PIN_IS_INCORRECT("PinIsIncorrect"),
    PIN_IS_INCORRECT_ON_LAST_TRY("PinIsIncorrectOnLastTry"),
    PIN_ENTRY_CANCELLED("PinEntryCancelled"),
    TRANSACTION_FAILED("TransactionFailed"),
    TRANSACTION_APPROVED("TransactionApproved"),
    TRANSACTION_DECLINED("TransactionDeclined"),
    TRANSACTION_ACCEPTED("TransactionAccepted"),
    REMOVE_CARD("RemoveCard"),
}
