/*
 * Callback pair telling whether DCC was offered for a transaction, with its details, or skipped.
 */
package io.mpos.core.common.obfuscated;

import io.mpos.transactions.DccDetails;
import io.mpos.transactions.Transaction;

public interface DccListener {
    
    public void onDccOffered(Transaction transaction, DccDetails dccDetails);

    public void onDccSkipped();
}
