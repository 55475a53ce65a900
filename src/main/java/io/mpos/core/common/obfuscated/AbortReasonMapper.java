/*
 * Translates an AbortReason into a transaction outcome. applyAbortReason writes both a status and
 * a status-details code onto a DefaultTransaction, while getStatusDetailsCode returns only the
 * code. The two switches pair each reason with the same code, so a change to one mapping has to be
 * repeated in the other.
 */
package io.mpos.core.common.obfuscated;

import io.mpos.errors.ErrorType;
import io.mpos.errors.MposRuntimeException;
import io.mpos.shared.transactions.DefaultTransaction;
import io.mpos.transactions.AbortReason;
import io.mpos.transactions.TransactionStatus;
import io.mpos.transactions.TransactionStatusDetailsCodes;

public final class AbortReasonMapper {

    /**
     * MERCHANT_ABORTED sets status ABORTED, and the two accessory reasons set ERROR. An unlisted
     * reason leaves the transaction untouched, and a null reason throws NullPointerException at
     * the switch.
     */
    public static void applyAbortReason(AbortReason abortReason, DefaultTransaction transaction) {
        switch (abortReason) {
            case MERCHANT_ABORTED:
                transaction.setStatus(TransactionStatus.ABORTED);
                transaction.getStatusDetails().setCode(TransactionStatusDetailsCodes.ABORTED_MERCHANT_ABORTED);
                break;
            case ACCESSORY_ERROR:
                transaction.setStatus(TransactionStatus.ERROR);
                transaction.getStatusDetails().setCode(TransactionStatusDetailsCodes.ERROR_TERMINAL_ERROR);
                break;
            case ACCESSORY_NOT_WHITELISTED:
                transaction.setStatus(TransactionStatus.ERROR);
                transaction.getStatusDetails().setCode(TransactionStatusDetailsCodes.ERROR_SERVER_ACCESSORY_NOT_ASSIGNED_TO_MERCHANT);
                break;
        }
    }

    /**
     * Unlike applyAbortReason, an unlisted reason throws MposRuntimeException with
     * PARAMETER_INVALID rather than being ignored.
     */
    public static TransactionStatusDetailsCodes getStatusDetailsCode(AbortReason abortReason) {
        switch (abortReason) {
            case MERCHANT_ABORTED:
                return TransactionStatusDetailsCodes.ABORTED_MERCHANT_ABORTED;
            case ACCESSORY_ERROR:
                return TransactionStatusDetailsCodes.ERROR_TERMINAL_ERROR;
            case ACCESSORY_NOT_WHITELISTED:
                return TransactionStatusDetailsCodes.ERROR_SERVER_ACCESSORY_NOT_ASSIGNED_TO_MERCHANT;
            default:
                throw new MposRuntimeException(ErrorType.PARAMETER_INVALID);
        }
    }
}
