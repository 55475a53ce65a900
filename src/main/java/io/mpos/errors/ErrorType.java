/*
 * Catalogues the error kinds the program can report, giving each one a category of type
 * ErrorSource and a string key. The private constructor stores both values once per constant when
 * the enum class initializes, and the two getters only read them back, so each constant holds
 * fixed, shared state. Callers pick a constant, then read its category with getErrorSource and its
 * key with getKey, in any order.
 */
package io.mpos.errors;

/**
 * Each constant pairs an ErrorSource with a string key. The key is a separate literal, not derived
 * from the constant name, so renaming a constant leaves its key unchanged. The source, not the
 * section heading or name prefix, gives the category.
 */
public enum ErrorType {

    /**
     * UNKNOWN is the only constant with ErrorSource.UNKNOWN.
     */
    UNKNOWN(ErrorSource.UNKNOWN, "Unknown"),

    /* parameter */
    PARAMETER_MISSING(ErrorSource.PARAMETER, "ParameterMissing"),
    /**
     * Both parameter constants report ErrorSource.PARAMETER, and ParameterMissing and
     * ParameterInvalid are the only keys here with that source.
     */
    PARAMETER_INVALID(ErrorSource.PARAMETER, "ParameterInvalid"),

    /* accessory */
    ACCESSORY_NOT_FOUND(ErrorSource.ACCESSORY, "AccessoryNotFound"),
    /**
     * Every constant from here through the printer entries reports ErrorSource.ACCESSORY, but so
     * does TIMEOUT at the end of the list, so picking accessory errors by name prefix or by
     * position would miss it.
     */
    ACCESSORY_NOT_CONNECTED(ErrorSource.ACCESSORY, "AccessoryNotConnected"),
    ACCESSORY_BLUETOOTH_DISABLED(ErrorSource.ACCESSORY, "AccessoryBluetoothDisabled"),
    ACCESSORY_BLUETOOTH_PERMISSION_NOT_GRANTED(ErrorSource.ACCESSORY, "AccessoryBluetoothPermissionNotGranted"),
    ACCESSORY_NOT_PAIRED(ErrorSource.ACCESSORY, "AccessoryNotPaired"),
    ACCESSORY_ALREADY_CONNECTED(ErrorSource.ACCESSORY, "AccessoryAlreadyConnected"),
    ACCESSORY_ALREADY_DISCONNECTED(ErrorSource.ACCESSORY, "AccessoryAlreadyDisconnected"),
    ACCESSORY_BUSY(ErrorSource.ACCESSORY, "AccessoryBusy"),
    ACCESSORY_NOT_WHITELISTED(ErrorSource.ACCESSORY, "AccessoryNotWhitelisted"),
    ACCESSORY_DEACTIVATED(ErrorSource.ACCESSORY, "AccessoryDeactivated"),
    ACCESSORY_REQUIRES_UPDATE(ErrorSource.ACCESSORY, "AccessoryRequiresUpdate"),
    ACCESSORY_BATTERY_LOW(ErrorSource.ACCESSORY, "AccessoryBatteryLow"),
    ACCESSORY_TAMPERED(ErrorSource.ACCESSORY, "AccessoryTampered"),
    ACCESSORY_ERROR(ErrorSource.ACCESSORY, "AccessoryError"),
    ACCESSORY_COMPONENT_NOT_FOUND(ErrorSource.ACCESSORY, "AccessoryComponentNotFound"),
    ACCESSORY_COMPONENT_PRINTER_BUSY(ErrorSource.ACCESSORY, "AccessoryComponentPrinterBusy"),
    ACCESSORY_COMPONENT_PRINTER_LOW_VOLTAGE(ErrorSource.ACCESSORY, "AccessoryComponentPrinterLowVoltage"),
    ACCESSORY_COMPONENT_PRINTER_PAPER_LOW_OR_OUT(ErrorSource.ACCESSORY, "AccessoryComponentPrinterPaperLowOrOut"),
    ACCESSORY_COMPONENT_PRINTER_COVER_OPEN(ErrorSource.ACCESSORY, "AccessoryComponentPrinterCoverOpen"),
    /**
     * The key adds "Generic", so it does not mirror the constant name.
     */
    ACCESSORY_COMPONENT_PRINTER_ERROR(ErrorSource.ACCESSORY, "AccessoryComponentPrinterGenericError"),

    /* transaction */
    TRANSACTION_SESSION_NOT_FOUND(ErrorSource.TRANSACTION, "TransactionSessionNotFound"),
    /**
     * Session, reference and busy states all report ErrorSource.TRANSACTION, the same source used
     * by the issue, reversal and validation groups further down.
     */
    TRANSACTION_SESSION_EXPIRED(ErrorSource.TRANSACTION, "TransactionSessionExpired"),
    TRANSACTION_REFERENCE_NOT_FOUND(ErrorSource.TRANSACTION, "TransactionReferenceNotFound"),
    TRANSACTION_INVALID(ErrorSource.TRANSACTION, "TransactionInvalid"),
    TRANSACTION_BUSY(ErrorSource.TRANSACTION, "TransactionBusy"),
    TRANSACTION_NO_LONGER_ABORTABLE(ErrorSource.TRANSACTION, "TransactionNoLongerAbortable"),

    /* transaction/issues */
    TRANSACTION_DECLINED(ErrorSource.TRANSACTION, "TransactionDeclined"),
    TRANSACTION_DECLINED_CAPTURE_EXCEEDS_AUTHORIZED(ErrorSource.TRANSACTION, "TransactionDeclinedCaptureExceedsAuthorized"),
    /**
     * These constants lack the TRANSACTION_ prefix but still report ErrorSource.TRANSACTION.
     */
    INCREMENTAL_AUTH_NOT_POSSIBLE(ErrorSource.TRANSACTION, "IncrementalAuthNotPossible"),
    INCREMENTAL_AUTH_NOT_SUPPORTED_BY_CARD(ErrorSource.TRANSACTION, "IncrementalAuthNotSupportedByCard"),
    TRANSACTION_ABORTED(ErrorSource.TRANSACTION, "TransactionAborted"),
    TRANSACTION_ERROR(ErrorSource.TRANSACTION, "TransactionError"),
    TRANSACTION_ACTION_ERROR(ErrorSource.TRANSACTION, "TransactionActionError"),
    /**
     * Like the incremental-auth entries above, this name lacks the TRANSACTION_ prefix yet reports
     * ErrorSource.TRANSACTION.
     */
    ACCOUNT_VERIFICATION_NOT_SUPPORTED_BY_CARD(ErrorSource.TRANSACTION, "AccountVerificationNotSupportedByCard"),

    /* transaction/io */
    ABORTED_PIN_ENTRY_TIMED_OUT(ErrorSource.TRANSACTION, "TimeoutInputPinError"),

    /* transaction/pinned/reversal */
    TRANSACTION_VOID_INCONCLUSIVE(ErrorSource.TRANSACTION, "TransactionVoidInconclusive"),
    /**
     * The two reversal entries and the pin-timeout entry before them all report
     * ErrorSource.TRANSACTION, whatever their keys suggest.
     */
    TRANSACTION_REVERSAL_SCHEDULED(ErrorSource.TRANSACTION, "TransactionReversalScheduled"),

    /* SERVER */
    SERVER_TIMEOUT(ErrorSource.SERVER, "ServerTimeout"),
    /**
     * Server failures use ErrorSource.SERVER, and their keys follow the constant names in camel
     * case, for example SERVER_STOP_ACTION gives ServerStopAction.
     */
    SERVER_UNAVAILABLE(ErrorSource.SERVER, "ServerUnavailable"),
    SERVER_GATEWAY_UNAVAILABLE(ErrorSource.SERVER, "ServerGatewayUnavailable"),
    SERVER_AUTHENTICATION_FAILED(ErrorSource.SERVER, "ServerAuthenticationFailed"),
    SERVER_PINNING_WITH_REMOTE_FAILED(ErrorSource.SERVER, "ServerPinningWithRemoteFailed"),
    SERVER_INVALID_RESPONSE(ErrorSource.SERVER, "ServerInvalidResponse"),
    SERVER_ERROR(ErrorSource.SERVER, "ServerError"),
    SERVER_UNKNOWN_USERNAME(ErrorSource.SERVER, "ServerUnknownUsername"),
    SERVER_OFFLINE_BATCH_MALFORMED(ErrorSource.SERVER, "ServerOfflineBatchMalformed"),
    SERVER_PAYLOAD_EXCEEDED(ErrorSource.SERVER, "ServerPayloadExceeded"),
    SERVER_STOP_ACTION(ErrorSource.SERVER, "ServerStopAction"),

    /* SDK */
    SDK_RESOURCES_NOT_FOUND(ErrorSource.SDK, "SDKResourcesNotFound"),
    SDK_RESOURCES_MODIFIED(ErrorSource.SDK, "SDKResourcesModified"),
    SDK_CONFIGURATION_MISSING(ErrorSource.SDK, "SDKConfigurationMissing"),
    SDK_FEATURE_NOT_ENABLED(ErrorSource.SDK, "SDKFeatureNotEnabled"),

    /* internal processing error */
    INTERNAL_INCONSISTENCY(ErrorSource.INTERNAL, "InternalInconsistency"),

	/* transaction validation */
    TRANSACTION_ERROR_UNSUPPORTED_CURRENCY(ErrorSource.TRANSACTION, "TransactionErrorUnsupportedCurrency"),
    /**
     * The validation group reports ErrorSource.TRANSACTION like the other transaction entries, so
     * its section heading adds no separate category.
     */
    TRANSACTION_ERROR_ALREADY_CAPTURED(ErrorSource.TRANSACTION, "TransactionErrorAlreadyCaptured"),
    TRANSACTION_ERROR_ALREADY_REFUNDED(ErrorSource.TRANSACTION, "TransactionErrorAlreadyRefunded"),
    TRANSACTION_ERROR_REFUND_NOT_SUPPORTED(ErrorSource.TRANSACTION, "TransactionErrorRefundNotSupported"),
    TRANSACTION_ERROR_ADDRESS_CURRENCY_MISMATCH(ErrorSource.TRANSACTION, "TransactionErrorAddressCurrencyMismatch"),
    TRANSACTION_ERROR_INVALID_TRANSACTION_REQUEST(ErrorSource.TRANSACTION, "TransactionErrorInvalidTransactionRequest"),
    TRANSACTION_ERROR_PARTIAL_REFUND_UNAVAILABLE(ErrorSource.TRANSACTION, "TransactionErrorPartialRefundUnavailable"),
    TRANSACTION_ERROR_TIP_CANNOT_BE_ADJUSTED(ErrorSource.TRANSACTION, "TransactionErrorTipCannotBeAdjusted"),
    TRANSACTION_ERROR_TIP_ALREADY_ADJUSTED(ErrorSource.TRANSACTION, "TransactionErrorTipAlreadyAdjusted"),
    TRANSACTION_ERROR_TIP_AMOUNT_EXCEEDS(ErrorSource.TRANSACTION, "TransactionErrorTipAmountExceeds"),
    /**
     * The key carries a TransactionError prefix that the constant name lacks. New constants go
     * before this semicolon. Appending at the end keeps the ordinal() values and compareTo order
     * of existing constants.
     */
    CASHBACK_NOT_ALLOWED_ON_PRE_AUTH_TRANSACTION(ErrorSource.TRANSACTION, "TransactionErrorCashbackNotAllowedOnPreAuth"),
    TRANSACTION_ERROR_REFUNDED_WITH_WRONG_CURRENCY(ErrorSource.TRANSACTION, "TransactionErrorRefundedWithWrongCurrency"),
    /**
     * TIMEOUT reports ErrorSource.ACCESSORY even though it sits after the transaction validation
     * entries; as the last constant it has the highest ordinal, one less than values().length.
     */
    TIMEOUT(ErrorSource.ACCESSORY, "Timeout");


    /**
     * Category for this constant, fixed at construction and returned unchanged by getErrorSource.
     */
    private final ErrorSource mErrorSource;

    /**
     * This is the key string given to the constructor, kept exactly as declared for each constant.
     */
    private final String mKey;

    /**
     * Runs once for each constant, in declaration order, while the enum class initializes; that
     * same declaration order fixes ordinal() and compareTo.
     */
    private ErrorType(ErrorSource errorSource, String key) {
        this.mErrorSource = errorSource;
        this.mKey = key;
    }

    /**
     * Returns the stored category; to group constants by it, scan values() and compare this
     * result, since this enum keeps no index from source to constants.
     */
    public ErrorSource getErrorSource() {
        return this.mErrorSource;
    }

    /**
     * Returns the literal key, not name(): ABORTED_PIN_ENTRY_TIMED_OUT.getKey() gives
     * TimeoutInputPinError. Enum.valueOf matches names only, so valueOf("ServerTimeout") throws
     * IllegalArgumentException instead of finding SERVER_TIMEOUT.
     */
    public String getKey() {
        return mKey;
    }

}
