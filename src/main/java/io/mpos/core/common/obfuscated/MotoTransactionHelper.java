/*
 * Static helpers that check for and set up the MOTO workflow on a transaction or its parameters.
 */
package io.mpos.core.common.obfuscated;

import io.mpos.errors.ErrorType;
import io.mpos.errors.MposRuntimeException;
import io.mpos.paymentdetails.PaymentDetailsSource;
import io.mpos.shared.paymentdetails.DefaultPaymentDetails;
import io.mpos.shared.transactions.DefaultTransaction;
import io.mpos.transactions.Transaction;
import io.mpos.transactions.TransactionWorkflowType;
import io.mpos.transactions.parameters.TransactionParameters;

public class MotoTransactionHelper {

  public static boolean isMotoTransaction(Transaction transaction) {

    // A null transaction counts as not MOTO. Any other transaction is cast to DefaultTransaction,
    // so a different implementation throws ClassCastException.
    if (transaction == null) {
      return false;
    }
    return ((DefaultTransaction) transaction).getWorkflow() == TransactionWorkflowType.MOTO;
  }

  public static boolean isMotoParameters(TransactionParameters transactionParameters) {
    return transactionParameters != null && transactionParameters.getWorkflow() == TransactionWorkflowType.MOTO;
  }

  /**
   * A null transaction throws MposRuntimeException with INTERNAL_INCONSISTENCY. The workflow
   * configuration is read from the parameters, so they must be non-null.
   */
  public static void setMotoWorkflow(Transaction transaction, TransactionParameters transactionParameters) {
    if (transaction == null) {
      throw new MposRuntimeException(ErrorType.INTERNAL_INCONSISTENCY,
          "Cannot set moto transaction payment details source.");
    }

    DefaultTransaction defaultTransaction = (DefaultTransaction) transaction;

    defaultTransaction.setWorkflow(TransactionWorkflowType.MOTO);
    defaultTransaction.setWorkflowConfiguration(transactionParameters.getWorkflowConfiguration());

    // Existing payment details get MANUAL as their source; when there are none, only the workflow
    // fields change.
    if (transaction.getPaymentDetails() != null) {
      ((DefaultPaymentDetails) transaction.getPaymentDetails()).setSource(PaymentDetailsSource.MANUAL);
    }

  }

}
