/*
 * Asks the session's default initialized SDK provider to submit a transaction batch and replies
 * once with the result. processMessage only starts the submission. The reply is built in respond
 * from the details the SDK callback delivers: any error, plus every submitted transaction
 * converted to SubmittedTransactionData. Exceptions thrown while starting are logged and rethrown
 * as PosExecutionException.
 */
package io.sydatra.payserver.server.processor;

import io.mpos.transactionprovider.offline.SubmitTransactionsBatchProcessDetails;
import io.sydatra.payserver.bridge.model.message.MasterMessage;
import io.sydatra.payserver.bridge.model.message.MessageType;
import io.sydatra.payserver.bridge.model.message.response.SubmitTransactionsBatchResponse;
import io.sydatra.payserver.bridge.model.message.transaction.SubmittedTransactionData;
import io.sydatra.payserver.server.exception.MessageProcessingException;
import io.sydatra.payserver.server.exception.PosExecutionException;
import io.sydatra.payserver.server.processor.util.DataConverterUtil;
import io.sydatra.payserver.server.processor.util.MessageErrorUtil;
import io.sydatra.payserver.server.processor.util.ResponseMessageCreator;
import io.sydatra.payserver.server.protocol.Responder;
import io.sydatra.payserver.server.service.sdk.SdkProvider;
import io.sydatra.payserver.server.service.utils.Constant;
import io.sydatra.payserver.server.session.SessionData;

import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class SubmitTransactionsBatchRequestProcessor implements MessageProcessor {
    private static final Logger logger = LoggerFactory.getLogger(SubmitTransactionsBatchRequestProcessor.class);
    /**
     * Log text used only for exceptions thrown while starting submitTransactionsBatch.
     */
    private static final String EXCEPTION_WHILE_SUBMITTING_MESSAGE = "Exception while submitting transaction batch";

    public static MessageType getMessageType() {
        return MessageType.SUBMIT_TRANSACTIONS_BATCH_REQUEST;
    }

    @Override
    public void processMessage(Responder responder, SessionData sessionData, MasterMessage masterMessage, Map<String, String> resourceParams) throws MessageProcessingException {
        // With no default provider, the access-denied MessageProcessingException is thrown outside
        // the try and is not rewrapped.
        SdkProvider sdkProvider = sessionData.getSdkProviderRepository().getInitializedDefault()
                .orElseThrow(() -> new MessageProcessingException(masterMessage, Constant.ACCESS_DENIED_MESSAGE, Constant.ACCESS_DENIED_DEVELOPER_INFO));

        try {
            // The request body is never read; what gets submitted is decided by the provider
            // alone.
            sdkProvider.submitTransactionsBatch(submitTransactionsBatchProcessDetails -> respond(responder, masterMessage, submitTransactionsBatchProcessDetails));
        } catch (Exception exception) {
            logger.info(EXCEPTION_WHILE_SUBMITTING_MESSAGE, exception);
            throw new PosExecutionException(masterMessage, exception);
        }
    }

    private void respond(Responder responder, MasterMessage requestMessage, SubmitTransactionsBatchProcessDetails submitTransactionsBatchProcessDetails) {
        MasterMessage responseMessage = ResponseMessageCreator.responseFor(requestMessage);

        SubmitTransactionsBatchResponse submitTransactionsBatchResponse = new SubmitTransactionsBatchResponse();
        // Null details skip the error and yield an empty list, so the caller always receives a
        // transactions list. Details holding 2 transactions give 2 converted entries in the same
        // order.
        if (submitTransactionsBatchProcessDetails != null) {
            MessageErrorUtil.addNonNullError(responseMessage, submitTransactionsBatchProcessDetails.getError());
            List<SubmittedTransactionData> transactions = submitTransactionsBatchProcessDetails.getAllTransactions().stream()
                    .map(submittedTransaction -> DataConverterUtil.convertSubmittedTransaction(submittedTransaction))
                    .collect(Collectors.toList());
            submitTransactionsBatchResponse.setTransactions(transactions);
        } else {
            // Arrays.asList() with no arguments gives a fixed-size empty list.
            submitTransactionsBatchResponse.setTransactions(Arrays.asList());
        }

        responseMessage.setSubmitTransactionsBatchResponse(submitTransactionsBatchResponse);

        responder.sendMessage(responseMessage);
    }
}
