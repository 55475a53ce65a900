/*
 * Maps a transaction status to the matching pair of process state and state detail, so a stored
 * transaction can be shown in the same terms as a live process. A null status, or any status not
 * listed, gives CREATED with INITIALIZED.
 */
package io.mpos.core.common.obfuscated;

import io.mpos.shared.util.Pair;
import io.mpos.transactionprovider.TransactionProcessDetailsState;
import io.mpos.transactionprovider.TransactionProcessDetailsStateDetails;
import io.mpos.transactions.TransactionStatus;

public class TransactionStatusMapper {
    /**
     * Starts from the CREATED and INITIALIZED defaults and lets each case overwrite both values; a
     * status without a case keeps the defaults.
     */
    public static Pair<TransactionProcessDetailsState, TransactionProcessDetailsStateDetails> toProcessState(TransactionStatus transactionStatus) {
        TransactionProcessDetailsState state = TransactionProcessDetailsState.CREATED;
        TransactionProcessDetailsStateDetails stateInformation = TransactionProcessDetailsStateDetails.INITIALIZED;
        // The switch would throw a NullPointerException on null, so null is handled before it.
        if (transactionStatus == null) return new Pair<>(state, stateInformation);
        switch (transactionStatus) {
            case APPROVED:
                state = TransactionProcessDetailsState.APPROVED;
                stateInformation = TransactionProcessDetailsStateDetails.APPROVED;
                break;
            case DECLINED: {
                state = TransactionProcessDetailsState.DECLINED;
                stateInformation = TransactionProcessDetailsStateDetails.DECLINED;
                break;
            }
            case ERROR: {
                state = TransactionProcessDetailsState.FAILED;
                stateInformation = TransactionProcessDetailsStateDetails.FAILED;
                break;
            }
            case ABORTED: {
                state = TransactionProcessDetailsState.ABORTED;
                stateInformation = TransactionProcessDetailsStateDetails.ABORTED;
                break;
            }
            case INCONCLUSIVE:
                state = TransactionProcessDetailsState.INCONCLUSIVE;
                stateInformation = TransactionProcessDetailsStateDetails.INCONCLUSIVE;
                break;
            case PENDING: {
                state = TransactionProcessDetailsState.PROCESSING;
                stateInformation = TransactionProcessDetailsStateDetails.PROCESSING;
                break;
            }
            // The only case where the state and the detail have different names: INITIALIZED maps
            // to the INITIALIZING_TRANSACTION state with the INITIALIZED detail.
            case INITIALIZED: {
                state = TransactionProcessDetailsState.INITIALIZING_TRANSACTION;
                stateInformation = TransactionProcessDetailsStateDetails.INITIALIZED;
                break;
            }
            case ACCEPTED: {
                state = TransactionProcessDetailsState.ACCEPTED;
                stateInformation = TransactionProcessDetailsStateDetails.ACCEPTED;
                break;
            }
        }
        return new Pair<>(state, stateInformation);
    }
}
