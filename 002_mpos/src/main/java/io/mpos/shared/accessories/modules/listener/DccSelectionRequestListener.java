package io.mpos.shared.accessories.modules.listener;

import io.mpos.errors.MposError;
import io.mpos.shared.transactions.BaseTransaction;

/**
 * Outcomes of a DCC choice: original or converted amount picked, a timeout, an abort, or a failure
 * with its error.
 */
public interface DccSelectionRequestListener {
  void originalSelected(BaseTransaction baseTransaction);
  void convertedSelected(BaseTransaction baseTransaction);
  void timeout(BaseTransaction baseTransaction);
  void aborted(BaseTransaction baseTransaction);
  void failure(BaseTransaction baseTransaction, MposError error);
}
