/*
 * Builds a new local transaction from charge or refund parameters, giving it a fresh identifier
 * and the current time zone and copying the parameter fields into the transaction and its details
 * object. The second method reuses the first and adds payment details taken from account
 * parameters.
 */
package io.mpos.shared.provider;

import io.mpos.shared.helper.Helper;
import io.mpos.shared.helper.TimeHelper;
import io.mpos.shared.paymentdetails.DefaultPaymentDetails;
import io.mpos.shared.transactions.DefaultTransaction;
import io.mpos.transactions.DefaultTransactionDetails;
import io.mpos.transactions.Transaction;
import io.mpos.transactions.account.AccountParameters;
import io.mpos.transactions.parameters.TransactionParameters;

public class TransactionLocalRegistrationService {

    //
    // Transaction
    //
    public Transaction createFromTransactionParameters(TransactionParameters parameters) {
        // Any other parameter type throws before anything is built, which also makes the
        // account-parameters variant throw for those types.
        if (parameters.getParametersType() != TransactionParameters.Type.CHARGE
            && parameters.getParametersType() != TransactionParameters.Type.REFUND) {
            throw new IllegalArgumentException("Only use with charge or refund parameters");
        }

        DefaultTransaction transaction = new DefaultTransaction(parameters.getAmount(), parameters.getCurrency(), parameters.getType());

        // The identifier is the random UUID string with every hyphen removed, so a canonical
        // 36-character form would become 32 characters.
        transaction.setIdentifier(Helper.createRandomUUID().replace("-",""));
        transaction.setCreatedTimeZone(TimeHelper.getCurrentTimeZone());
        transaction.setSubject(parameters.getSubject());
        transaction.setCustomIdentifier(parameters.getCustomIdentifier());
        transaction.setStatementDescriptor(parameters.getStatementDescriptor());
        transaction.setAutoCapture(parameters.isAutoCapture());
        transaction.setReferencedTransactionIdentifier(parameters.getReferencedTransactionIdentifier());
        transaction.setWorkflow(parameters.getWorkflow());
        transaction.setWorkflowConfiguration(parameters.getWorkflowConfiguration());

        // Application fee, included tip and metadata are kept on a separate details object rather
        // than on the transaction itself.
        DefaultTransactionDetails details = new DefaultTransactionDetails();
        details.setApplicationFee(parameters.getApplicationFee());
        details.setIncludedTipAmount(parameters.getIncludedTipAmount());
        details.setMetadata(parameters.getMetadata());

        transaction.setDetails(details);

        return transaction;
    }

    public DefaultTransaction createFromTransactionParametersAndAccountParameters(
        TransactionParameters transactionParameters, AccountParameters accountParameters) {

        // The cast holds because createFromTransactionParameters always constructs a
        // DefaultTransaction.
        DefaultTransaction transaction = (DefaultTransaction)createFromTransactionParameters(transactionParameters);

        DefaultPaymentDetails paymentDetails = new DefaultPaymentDetails();
        paymentDetails.setScheme(accountParameters.getScheme());
        paymentDetails.setSource(accountParameters.getSource());
        // The workflow type comes from the transaction parameters, the same workflow value already
        // set on the transaction.
        paymentDetails.setWorkflowType(transactionParameters.getWorkflow());

        transaction.setPaymentDetails(paymentDetails);

        return transaction;
    }
}
