/*
 * Delivers a transaction with its DccDetails, or a cancellation; there is no error path.
 */
package io.mpos.core.common.obfuscated;

import io.mpos.shared.transactions.BaseTransaction;
import io.mpos.transactions.DccDetails;

public interface DccCallback {
    void onSuccess(BaseTransaction transaction, DccDetails dccDetails);

    void onCancel();
}
