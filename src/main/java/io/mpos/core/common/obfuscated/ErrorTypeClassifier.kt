package io.mpos.core.common.obfuscated

import io.mpos.errors.ErrorType
import io.mpos.errors.MposError
import io.mpos.transactions.TransactionStatusDetailsCodes

internal object ErrorTypeClassifier {

    /**
     * True for server timeouts and server unavailability.
     */
    @JvmStatic
    fun isRetryableError(error: MposError?): Boolean =
        isTimeoutOrUnavailable(error?.errorType)

    /**
     * True for server-side error types and for expired sessions or inconclusive voids.
     */
    @JvmStatic
    fun isServerError(error: MposError?): Boolean =
        isServerErrorType(error?.errorType)

    /**
     * Must stay a subset of isServerErrorType, since every retryable error is also a server error.
     * A null type gives false.
     */
    @JvmStatic
    fun isTimeoutOrUnavailable(type: ErrorType?): Boolean = when (type) {
        ErrorType.SERVER_TIMEOUT,
        ErrorType.SERVER_UNAVAILABLE -> true
        else -> false
    }

    /**
     * A null type gives false.
     */
    @JvmStatic
    fun isServerErrorType(type: ErrorType?): Boolean = when (type) {
        ErrorType.SERVER_TIMEOUT,
        ErrorType.SERVER_UNAVAILABLE,
        ErrorType.SERVER_INVALID_RESPONSE,
        ErrorType.SERVER_ERROR,
        ErrorType.TRANSACTION_SESSION_EXPIRED,
        ErrorType.TRANSACTION_VOID_INCONCLUSIVE -> true
        else -> false
    }

    /**
     * Maps an [ErrorType] onto the [TransactionStatusDetailsCodes] value that describes the failure.
     * Falls back to the caller-supplied [fallback] for any error type without a bespoke mapping.
     */
    @JvmStatic
    fun toStatusDetailsCode(
        type: ErrorType?,
        fallback: TransactionStatusDetailsCodes,
    ): TransactionStatusDetailsCodes = when (type) {
        ErrorType.SERVER_TIMEOUT -> TransactionStatusDetailsCodes.ERROR_SERVER_TIMEOUT
        ErrorType.SERVER_UNAVAILABLE -> TransactionStatusDetailsCodes.ERROR_SERVER_UNAVAILABLE
        // SERVER_ERROR has no code of its own and shares the invalid-response code.
        ErrorType.SERVER_INVALID_RESPONSE,
        ErrorType.SERVER_ERROR -> TransactionStatusDetailsCodes.ERROR_SERVER_INVALID_RESPONSE
        ErrorType.SERVER_AUTHENTICATION_FAILED -> TransactionStatusDetailsCodes.ERROR_SERVER_AUTHENTICATION_FAILED
        ErrorType.SERVER_PINNING_WITH_REMOTE_FAILED -> TransactionStatusDetailsCodes.ERROR_SERVER_PINNING_FAILED
        // A malformed offline batch is reported as awaiting manual review, not as a server
        // failure.
        ErrorType.SERVER_OFFLINE_BATCH_MALFORMED -> TransactionStatusDetailsCodes.ERROR_TRANSACTION_PENDING_MANUAL_REVIEW
        ErrorType.INTERNAL_INCONSISTENCY -> TransactionStatusDetailsCodes.ERROR_SDK_INTERNAL_ERROR
        else -> fallback
    }
}
