/*
 * Converts a TransactionStatus into the matching process state and state-details pair that
 * listeners use. A null status, or any status not listed in the switch, falls back to CREATED with
 * INITIALIZED.
 */
package io.mpos.core.common.obfuscated;

import io.mpos.shared.util.Pair;
import io.mpos.transactionprovider.TransactionProcessDetailsState;
import io.mpos.transactionprovider.TransactionProcessDetailsStateDetails;
import io.mpos.transactions.TransactionStatus;

public class TransactionStatusMapper {
    /**
     * Both values start at the fallback pair, so the early return and the default case need no
     * assignments of their own.
     */
    public static Pair<TransactionProcessDetailsState, TransactionProcessDetailsStateDetails> toStateAndDetails(TransactionStatus status) {
        TransactionProcessDetailsState state = TransactionProcessDetailsState.CREATED;
        TransactionProcessDetailsStateDetails details = TransactionProcessDetailsStateDetails.INITIALIZED;
        
        if (status == null) {
            return new Pair<>(state, details);
        }

        switch (status) {
            case ACCEPTED:
                state = TransactionProcessDetailsState.ACCEPTED;
                details = TransactionProcessDetailsStateDetails.ACCEPTED;
                break;
            case INITIALIZED:
                // INITIALIZED maps to the INITIALIZING_TRANSACTION state but keeps INITIALIZED as
                // its detail, so it differs from the fallback only in its state.
                state = TransactionProcessDetailsState.INITIALIZING_TRANSACTION;
                details = TransactionProcessDetailsStateDetails.INITIALIZED;
                break;
            case PENDING:
                state = TransactionProcessDetailsState.PROCESSING;
                details = TransactionProcessDetailsStateDetails.PROCESSING;
                break;
            case INCONCLUSIVE:
                state = TransactionProcessDetailsState.INCONCLUSIVE;
                details = TransactionProcessDetailsStateDetails.INCONCLUSIVE;
                break;
            case ABORTED:
                state = TransactionProcessDetailsState.ABORTED;
                details = TransactionProcessDetailsStateDetails.ABORTED;
                break;
            case ERROR:
                // ERROR maps to FAILED in both state and detail.
                state = TransactionProcessDetailsState.FAILED;
                details = TransactionProcessDetailsStateDetails.FAILED;
                break;
            case APPROVED:
                state = TransactionProcessDetailsState.APPROVED;
                details = TransactionProcessDetailsStateDetails.APPROVED;
                break;
            case DECLINED:
                state = TransactionProcessDetailsState.DECLINED;
                details = TransactionProcessDetailsStateDetails.DECLINED;
                break;
            // Unlisted statuses keep the CREATED and INITIALIZED fallback rather than throwing.
            default:
                break;
        }

        return new Pair<>(state, details);
    }
}
