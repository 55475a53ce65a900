/*
 * Builds a new local DefaultTransaction from charge or refund parameters and fills it in step by
 * step: a fresh dash-free random identifier, the device's current time zone, the values copied
 * from the parameters, and a details object holding the included tip and metadata. The second
 * method runs the first and then adds payment details taken from account parameters. A caller with
 * account data should use the second method, because the first never sets payment details.
 */
package io.mpos.shared.provider;

import io.mpos.shared.helper.Helper;
import io.mpos.shared.helper.TimeHelper;
import io.mpos.shared.paymentdetails.DefaultPaymentDetails;
import io.mpos.shared.transactions.BaseTransaction;
import io.mpos.shared.transactions.DefaultTransaction;
import io.mpos.transactions.DefaultTransactionDetails;
import io.mpos.transactions.account.AccountParameters;
import io.mpos.transactions.parameters.TransactionParameters;

public class TransactionLocalRegistrationService {

    public BaseTransaction createFromTransactionParameters(TransactionParameters transactionParameters) {
        // Any other parameters type throws IllegalArgumentException before a transaction is built.
        // The second method calls this one, so it rejects the same inputs.
        if (!(transactionParameters.getParametersType() == TransactionParameters.Type.CHARGE || transactionParameters.getParametersType() == TransactionParameters.Type.REFUND)) {
            throw new IllegalArgumentException("Only use with charge or refund parameters");
        }

        DefaultTransaction transaction = new DefaultTransaction(transactionParameters.getAmount(), transactionParameters.getCurrency(), transactionParameters.getType());

        // random UUID without dashes as identifier
        transaction.setIdentifier(Helper.createRandomUUID().replace("-", ""));

        // time zone of the device (!)
        transaction.setCreatedTimeZone(TimeHelper.getCurrentTimeZone());

        transaction.setSubject(transactionParameters.getSubject());
        transaction.setCustomIdentifier(transactionParameters.getCustomIdentifier());
        transaction.setAutoCapture(transactionParameters.isAutoCapture());
        transaction.setReferencedTransactionIdentifier(transactionParameters.getReferencedTransactionIdentifier());
        transaction.setWorkflow(transactionParameters.getWorkflow());
        transaction.setWorkflowConfiguration(transactionParameters.getWorkflowConfiguration());

        // The tip amount and metadata go on a separate details object rather than on the
        // transaction itself. The transaction only sees them once setDetails runs.
        DefaultTransactionDetails transactionDetails = new DefaultTransactionDetails();
        transactionDetails.setIncludedTipAmount(transactionParameters.getIncludedTipAmount());
        transactionDetails.setMetadata(transactionParameters.getMetadata());

        transaction.setDetails(transactionDetails);

        return transaction;
    }

    public DefaultTransaction createFromTransactionParametersAndAccountParameters(TransactionParameters transactionParameters, AccountParameters accountParameters) {
        // The cast cannot fail, because createFromTransactionParameters either throws or returns
        // the DefaultTransaction it constructed.
        DefaultTransaction transaction = (DefaultTransaction) createFromTransactionParameters(transactionParameters);

        DefaultPaymentDetails paymentDetails = new DefaultPaymentDetails();
        paymentDetails.setScheme(accountParameters.getScheme());
        paymentDetails.setSource(accountParameters.getSource());
        // The workflow type comes from the transaction parameters, not from the account
        // parameters. It is the same value that was already set as the transaction's workflow.
        paymentDetails.setWorkflowType(transactionParameters.getWorkflow());
        transaction.setPaymentDetails(paymentDetails);

        return transaction;
    }
}
