package io.mpos.platform.errors

/**
 * All errors available from this SDK.
 */
interface MposError {
    /**
     * Each Type names exactly one Source, so a new Source value only matters once some Type entry
     * points at it.
     */
    enum class Source {
        UNKNOWN,
        PARAMETER,
        TRANSACTION,
        ACCESSORY,
        SERVER,
        SDK,
        INTERNAL
    }

    /**
     * The type fixes the source through the default getter below, so implementers only override
     * source to break that pairing.
     */
    val type: Type

    /**
     * The source of this error. See [Source] for details.
     */
    val source: Source get() = type.source

    /**
     * Additional information
     */
    val info: String?

    /**
     * Adds additional information meant for developers debugging the app.
     *
     * Avoid showing these details to the end user.
     *
     */
    val developerInfo: String?

    enum class Type(val source: Source, val localizationKey: String) {
        /**
         * The error cause is unknown.
         */
        UNKNOWN(Source.UNKNOWN, "Unknown"),
        /**
         * Information has been omitted but is required to complete the request.
         */
        PARAMETER_MISSING(Source.PARAMETER, "ParameterMissing"),
        /**
         * At least one provided information was invalid.
         *
         * For example, the start and end dates of a billingPeriod are the same.
         */
        PARAMETER_INVALID(Source.PARAMETER, "ParameterInvalid"),

        /**
         * No accessories have been found or the accessory to connect to could not be found.
         */
        ACCESSORY_NOT_FOUND(Source.ACCESSORY, "AccessoryNotFound"),
        /**
         * A disconnection was attempted for a not connected accessory.
         */
        ACCESSORY_NOT_CONNECTED(Source.ACCESSORY, "AccessoryNotConnected"),
        /**
         * An attempt was made to connect to an accessory which is already connected.
         */
        ACCESSORY_ALREADY_CONNECTED(Source.ACCESSORY, "AccessoryAlreadyConnected"),
        /**
         * An attempt was made to disconnect to an accessory which is already disconnected.
         */
        ACCESSORY_ALREADY_DISCONNECTED(Source.ACCESSORY, "AccessoryAlreadyDisconnected"),
        /**
         * The accessory can currently neither recover from a previous failed update nor reconnect.
         *
         * Waiting and trying again might help.
         */
        ACCESSORY_BUSY(Source.ACCESSORY, "AccessoryBusy"),
        /**
         * The accessory is not allowed for use.
         */
        ACCESSORY_NOT_WHITELISTED(Source.ACCESSORY, "AccessoryNotWhitelisted"),
        /**
         * The accessory is deactivated and cannot be used.
         */
        ACCESSORY_DEACTIVATED(Source.ACCESSORY, "AccessoryDeactivated"),
        /**
         * The accessory must be updated to complete processing.
         */
        ACCESSORY_REQUIRES_UPDATE(Source.ACCESSORY, "AccessoryRequiresUpdate"),
        /**
         * The status of an accessory is critical.
         */
        ACCESSORY_BATTERY_LOW(Source.ACCESSORY, "AccessoryBatteryLow"),
        /**
         * The accessory detected a security issue.
         */
        ACCESSORY_TAMPERED(Source.ACCESSORY, "AccessoryTampered"),
        /**
         * An error recovery is required and an explicit disconnection might help.
         */
        ACCESSORY_ERROR(Source.ACCESSORY, "AccessoryError"),
        /**
         * A requested component of a peripheral does not exist.
         */
        ACCESSORY_COMPONENT_NOT_FOUND(Source.ACCESSORY, "AccessoryComponentNotFound"),
        /**
         * The printer component of the peripheral is occupied.
         *
         * Waiting for a result and then retrying might help.
         */
        ACCESSORY_COMPONENT_PRINTER_BUSY(Source.ACCESSORY, "AccessoryComponentPrinterBusy"),
        /**
         * The printer component of the peripheral has run out of paper.
         */
        ACCESSORY_COMPONENT_PRINTER_PAPER_LOW_OR_OUT(Source.ACCESSORY, "AccessoryComponentPrinterPaperLowOrOut"),
        /**
         * The printer component of the peripheral is opened such that it cannot be used.
         */
        ACCESSORY_COMPONENT_PRINTER_COVER_OPEN(Source.ACCESSORY, "AccessoryComponentPrinterCoverOpen"),

        /**
         * Processing on this transaction has already been aborted.
         */
        TRANSACTION_SESSION_NOT_FOUND(Source.TRANSACTION, "TransactionSessionNotFound"),
        /**
         * No previous transaction with the given reference exists in the backend.
         */
        TRANSACTION_REFERENCE_NOT_FOUND(Source.TRANSACTION, "TransactionReferenceNotFound"),
        /**
         * The transaction cannot be used for the requested use case.
         */
        TRANSACTION_INVALID(Source.TRANSACTION, "TransactionInvalid"),
        /**
         * The authenticated user is currently occupied by a reader interaction from another application.
         *
         * Waiting for another transaction then retrying might help.
         */
        TRANSACTION_BUSY(Source.TRANSACTION, "TransactionBusy"),
        /**
         * Processing succeeded in an essential aspect but can no longer be aborted.
         */
        TRANSACTION_NO_LONGER_ABORTABLE(Source.TRANSACTION, "TransactionNoLongerAbortable"),
        /**
         * A specific receipt might contain additional reason for this.
         *
         * A PIN might have been entered incorrectly.
         */
        TRANSACTION_DECLINED(Source.TRANSACTION, "TransactionDeclined"),
        /**
         * The transaction has been aborted before it was approved.
         */
        TRANSACTION_ABORTED(Source.TRANSACTION, "TransactionAborted"),
        /**
         * A recovery was attempted but failed. No manual action to recover is possible.
         */
        TRANSACTION_ERROR(Source.TRANSACTION, "TransactionError"),
        /**
         * Retrying likely won't help. No manual action to recover is possible.
         */
        TRANSACTION_ACTION_ERROR(Source.TRANSACTION, "TransactionActionError"),
        /**
         * PIN entry failed, no retry allowed, the PIN pad timed out.
         */
        ABORTED_PIN_ENTRY_TIMED_OUT(Source.TRANSACTION, "TimeoutInputPinError"),

        /**
         * The backend timed out.
         *
         * Retrying and hoping that the transaction has eventually been processed by the server is possible.
         */
        SERVER_TIMEOUT(Source.SERVER, "ServerTimeout"),
        /**
         * The server is currently unavailable.
         *
         * Retrying and hoping that it will be available again is possible.
         */
        SERVER_UNAVAILABLE(Source.SERVER, "ServerUnavailable"),
        /**
         * A mpos backend component did not provide service (gateway unavailable)
         */
        SERVER_GATEWAY_UNAVAILABLE(Source.SERVER, "ServerGatewayUnavailable"),
        /**
         * The credentials or device information provided to the SDK have been rejected by the server.
         */
        SERVER_AUTHENTICATION_FAILED(Source.SERVER, "ServerAuthenticationFailed"),
        /**
         * A remote device authentication performed via the secure channel failed.
         */
        SERVER_PINNING_WITH_REMOTE_FAILED(Source.SERVER, "ServerPinningWithRemoteFailed"),
        /**
         * The backend returned a response without all necessary information.
         *
         * Ensure you are using the correct version of the SDK to your backend.
         */
        SERVER_INVALID_RESPONSE(Source.SERVER, "ServerInvalidResponse"),
        /**
         * The backend failed on handling a request.
         */
        SERVER_ERROR(Source.SERVER, "ServerError"),

        //SERVER ENDPOINT RELATED

        /**
         * The username could not be retrieved by its secret token.
         */
        SERVER_UNKNOWN_USERNAME(Source.SERVER, "ServerUnknownUsername"),
        /**
         * A batch failed to be created via offline sale mode.
         */
        SERVER_OFFLINE_BATCH_MALFORMED(Source.SERVER, "ServerOfflineBatchMalformed"),

        /**
         * An essential runtime resource was not found.
         */
        SDK_RESOURCES_NOT_FOUND(Source.SDK, "SDKResourcesNotFound"),
        /**
         * An essential runtime resource was modified.
         */
        SDK_RESOURCES_MODIFIED(Source.SDK, "SDKResourcesModified"),
        /**
         * An essential configuration is missing.
         */
        SDK_CONFIGURATION_MISSING(Source.SDK, "SDKConfigurationMissing"),
        /**
         * The requested usage requires a SDK feature which is not enabled.
         *
         * Build the SDK with a feature list which contains all necessary features.
         */
        SDK_FEATURE_NOT_ENABLED(Source.SDK, "SDKFeatureNotEnabled"),

        /**
         * The request you've sent was abnormally large.
         */
        SERVER_PAYLOAD_EXCEEDED(Source.SERVER, "ServerPayloadExceeded"),
        SERVER_STOP_ACTION(Source.SERVER, "ServerStopAction"),

        /**
         * A code path was taken which should never happen.
         */
        INTERNAL_INCONSISTENCY(Source.INTERNAL, "InternalInconsistency"),
    }

    /**
     * Builds instances of MposError
     */
    interface Builder {
        /**
         * Kotlin default arguments are not visible from Java without overload generation, so Java
         * callers must pass all three arguments.
         */
        fun build(type: Type, info: String? = null, developerInfo: String? = null): MposError
    }
}
