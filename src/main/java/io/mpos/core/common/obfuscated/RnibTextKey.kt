/*
 * Lists the accessibility text entries; each key string is looked up in the rnib map of the loaded
 * JSON data, so it must match a key there.
 */
package io.mpos.core.common.obfuscated

enum class RnibTextKey(val key: String) {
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
    REMOVE_CARD("RemoveCard")
}
