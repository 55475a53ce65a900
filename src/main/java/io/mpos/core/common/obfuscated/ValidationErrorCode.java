/*
 * Catalogue of validation failures. Each constant pairs a numeric code with the ErrorType used to
 * build an MposError and, for payment-detail checks, the TransactionStatusDetailsCodes to record.
 * Validators pass getCode() into ValidationError.create, and fromCode maps such an int back to its
 * constant.
 */
package io.mpos.core.common.obfuscated;

import io.mpos.errors.ErrorType;
import io.mpos.errors.MposError;
import io.mpos.shared.errors.DefaultMposError;
import io.mpos.transactions.TransactionStatusDetailsCodes;

public enum ValidationErrorCode {
    /**
     * Code 0 is also what fromCode returns for any number with no match.
     */
    UNKNOWN(0, ErrorType.TRANSACTION_ERROR, TransactionStatusDetailsCodes.ERROR_PROCESSOR_PAYMENT_DETAILS_EXTRACTION_FAILED),

    // transaction errors
    AMOUNT_MISMATCH(1000, ErrorType.TRANSACTION_DECLINED, TransactionStatusDetailsCodes.DECLINED_PROCESSOR),
    /**
     * In the 1000–1020 range, every NOT_PRESENT code maps to TRANSACTION_ERROR with
     * ERROR_PROCESSOR_INVALID_PAYMENT_DETAILS. The mismatch, invalid and fallback codes map to
     * TRANSACTION_DECLINED with a decline status code.
     */
    AMOUNT_NOT_PRESENT(1001, ErrorType.TRANSACTION_ERROR, TransactionStatusDetailsCodes.ERROR_PROCESSOR_INVALID_PAYMENT_DETAILS),
    CURRENCY_MISMATCH(1002, ErrorType.TRANSACTION_DECLINED, TransactionStatusDetailsCodes.DECLINED_PROCESSOR),
    CURRENCY_NOT_PRESENT(1003, ErrorType.TRANSACTION_ERROR, TransactionStatusDetailsCodes.ERROR_PROCESSOR_INVALID_PAYMENT_DETAILS),
    SCHEME_DEBIT_WITHOUT_OFFLINE_PIN(1004, ErrorType.TRANSACTION_DECLINED, TransactionStatusDetailsCodes.DECLINED_INVALID_SCHEME),
    SCHEME_INVALID(1005, ErrorType.TRANSACTION_DECLINED, TransactionStatusDetailsCodes.DECLINED_INVALID_SCHEME),
    SCHEME_NOT_PRESENT(1006, ErrorType.TRANSACTION_ERROR, TransactionStatusDetailsCodes.ERROR_PROCESSOR_INVALID_PAYMENT_DETAILS),
    TVR_INVALID(1007, ErrorType.TRANSACTION_DECLINED, TransactionStatusDetailsCodes.DECLINED_PROCESSOR),
    TVR_NOT_PRESENT(1008, ErrorType.TRANSACTION_ERROR, TransactionStatusDetailsCodes.ERROR_PROCESSOR_INVALID_PAYMENT_DETAILS),

    CVM_INVALID(1009, ErrorType.TRANSACTION_DECLINED, TransactionStatusDetailsCodes.DECLINED_PROCESSOR),
    CVM_NOT_PRESENT(1010, ErrorType.TRANSACTION_ERROR, TransactionStatusDetailsCodes.ERROR_PROCESSOR_INVALID_PAYMENT_DETAILS),
    INFORMATION_SRED_DATA_NOT_PRESENT(1011, ErrorType.TRANSACTION_ERROR, TransactionStatusDetailsCodes.ERROR_PROCESSOR_INVALID_PAYMENT_DETAILS),
    INFORMATION_TRACK2_DATA_NOT_PRESENT(1012, ErrorType.TRANSACTION_ERROR, TransactionStatusDetailsCodes.ERROR_PROCESSOR_INVALID_PAYMENT_DETAILS),
    INFORMATION_NOT_PRESENT(1013, ErrorType.TRANSACTION_ERROR, TransactionStatusDetailsCodes.ERROR_PROCESSOR_INVALID_PAYMENT_DETAILS),
    SOURCE_INDICATES_FALLBACK(1014, ErrorType.TRANSACTION_DECLINED, TransactionStatusDetailsCodes.DECLINED_PROCESSOR),
    SOURCE_INVALID(1015, ErrorType.TRANSACTION_DECLINED, TransactionStatusDetailsCodes.DECLINED_PROCESSOR),
    SOURCE_NOT_PRESENT(1016, ErrorType.TRANSACTION_ERROR, TransactionStatusDetailsCodes.ERROR_PROCESSOR_INVALID_PAYMENT_DETAILS),
    SERVICE_CODE_INVALID(1017, ErrorType.TRANSACTION_DECLINED, TransactionStatusDetailsCodes.DECLINED_PROCESSOR),
    SERVICE_CODE_NOT_PRESENT(1018, ErrorType.TRANSACTION_ERROR, TransactionStatusDetailsCodes.ERROR_PROCESSOR_INVALID_PAYMENT_DETAILS),
    EXPIRY_INVALID(1019, ErrorType.TRANSACTION_DECLINED, TransactionStatusDetailsCodes.DECLINED_CARD_EXPIRED),
    EXPIRY_NOT_PRESENT(1020, ErrorType.TRANSACTION_ERROR, TransactionStatusDetailsCodes.ERROR_PROCESSOR_INVALID_PAYMENT_DETAILS),

    // refund errors
    REFUND_PARAMETERS_INVALID(1021, ErrorType.PARAMETER_INVALID, null),
    /**
     * The refund codes carry no status-details code, so getStatusDetailsCode returns null for
     * them, and callers must allow for that.
     */
    REFUND_TRANSACTION_IDENTIFIER_NOT_FOUND(1022, ErrorType.TRANSACTION_REFERENCE_NOT_FOUND, null),
    REFUND_TRANSACTION_AMOUNT_CURRENCY_INVALID(1023, ErrorType.TRANSACTION_ERROR, null),
    REFUND_TRANSACTION_STATUS_INVALID(1024, ErrorType.TRANSACTION_ERROR, null),
    REFUND_TRANSACTION_NOT_REFUNDABLE(1025, ErrorType.TRANSACTION_ERROR, null);

    /**
     * Codes must stay unique, since fromCode returns the first constant whose code matches.
     */
    private int code;
    private ErrorType errorType;
    private TransactionStatusDetailsCodes statusDetailsCode;

    ValidationErrorCode(int code, ErrorType errorType, TransactionStatusDetailsCodes statusDetailsCode) {
        this.code = code;
        this.errorType = errorType;
        this.statusDetailsCode = statusDetailsCode;
    }

    public int getCode() {
        return code;
    }

    public TransactionStatusDetailsCodes getStatusDetailsCode() {
        return statusDetailsCode;
    }

    /**
     * Does a linear scan over values(). For example, fromCode(1017) returns SERVICE_CODE_INVALID,
     * and fromCode(999) returns UNKNOWN.
     */
    public static ValidationErrorCode fromCode(int code) {
        for (ValidationErrorCode it : values()) {
            if (it.getCode() == code) {
                return it;
            }
        }
        return UNKNOWN;
    }

    /**
     * Only the errorType and the message go into the error; the numeric code and the
     * status-details code are not included.
     */
    public MposError createError(String message) {
        return new DefaultMposError(errorType, message);
    }
}
