/*
 * Voids a transaction whose approval could not be delivered to the client. attemptAutoReversal
 * runs after a failed write and acts only when the unsent message carries an execute-transaction
 * response in the APPROVED state. It then either schedules a void or, when auto-reversals are
 * disabled in configuration, logs an error. The void uses provider options built from the login
 * request stored for the connection, and the transaction is handed to a TransactionVoider backed
 * by RetryFailedVoids.
 */
package io.sydatra.payserver.server.protocol;

import io.mpos.provider.ProviderOptions;
import io.mpos.shared.MposHelper;
import io.mpos.shared.transactions.DefaultTransaction;
import io.mpos.transactions.TransactionAction;
import io.mpos.transactions.TransactionStatusDetailsCodes;
import io.sydatra.payserver.bridge.model.message.MasterMessage;
import io.sydatra.payserver.bridge.model.message.request.LoginMerchantRequest;
import io.sydatra.payserver.server.service.sdk.hospital.RetryFailedVoids;
import io.sydatra.payserver.server.service.sdk.hospital.TransactionToVoid;
import io.sydatra.payserver.server.service.sdk.hospital.TransactionVoider;
import io.sydatra.payserver.server.service.setup.parser.PayServerConfiguration;

import java.util.EnumSet;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class P3ResponderUtil {

    private final static String APPROVED = "APPROVED";
    private final static Logger logger = LoggerFactory.getLogger(P3ResponderUtil.class);

    /**
     * loginMerchantRequest must be non-null whenever a reversal proceeds, because
     * revertTransaction reads its provider mode and credentials. It is not touched when no
     * reversal is due.
     */
    public static void attemptAutoReversal(PayServerConfiguration payServerConfiguration, MasterMessage masterMessage, LoginMerchantRequest loginMerchantRequest) {
        if (shouldRevertTransaction(masterMessage)) {
            if (payServerConfiguration.getEnableAutoReversals()) {
                logger.info("Transaction approved by Payserver but the response failed to be sent to Payclient, trying auto-reversal");
                revertTransaction(masterMessage, loginMerchantRequest);
            } else {
                logger.error("Transaction approved by Payserver but the response failed to be sent to Payclient, no auto-reversal as it's disabled!");
            }
        }
    }

    private static void revertTransaction(MasterMessage masterMessage, LoginMerchantRequest loginMerchantRequest) {
        // The cast requires the current transaction to be a DefaultTransaction, and only its
        // identifier is used.
        DefaultTransaction transaction = (DefaultTransaction) masterMessage.getExecuteTransactionResponse().getCurrentTransaction();
        // Options come from the stored login's provider mode, merchant identifier and secret, with
        // every TransactionAction allowed.
        ProviderOptions providerOptions = MposHelper.getProviderOptionsFactory().
                createProviderOptions(loginMerchantRequest.getProviderMode(),
                        loginMerchantRequest.getMerchantIdentifier(),
                        loginMerchantRequest.getMerchantSecret(),
                        EnumSet.allOf(TransactionAction.class));
        TransactionToVoid transactionToVoid = new TransactionToVoid(transaction.getIdentifier(), providerOptions);
        // The void is tagged with the auto-reversal error code, which separates it from other
        // voids.
        transactionToVoid.setVoidReason(TransactionStatusDetailsCodes.ERROR_AUTOREVERSAL_ERROR);
        logger.info("Auto-reversal: Transaction {} scheduled for auto-reversal", transactionToVoid.getTransactionId());
        // Each reversal creates a new TransactionVoider with a new RetryFailedVoids, so no voider
        // is shared between calls.
        TransactionVoider transactionVoider = new TransactionVoider(new RetryFailedVoids());
        transactionVoider.voidTransaction(transactionToVoid);

    }


    /**
     * Compares the state's enum name with "APPROVED" as a string. getState() must be non-null
     * whenever a response is present, since name() is called on it.
     */
    private static boolean shouldRevertTransaction(MasterMessage masterMessage) {
        return masterMessage.getExecuteTransactionResponse() != null &&
                APPROVED.equals(masterMessage.getExecuteTransactionResponse().getState().name());

    }
}
