/*
 * Receives the result of a DCC selection request: original or converted amount chosen, timeout,
 * abort, or failure with an error. Each callback passes the transaction.
 */
package io.mpos.shared.accessories.modules.listener;

import io.mpos.errors.MposError;
import io.mpos.transactions.Transaction;

public interface DccSelectionRequestListener {
  void originalSelected(Transaction transaction);
  void convertedSelected(Transaction transaction);
  void timeout(Transaction transaction);
  void aborted(Transaction transaction);
  void failure(Transaction transaction, MposError error);
}
