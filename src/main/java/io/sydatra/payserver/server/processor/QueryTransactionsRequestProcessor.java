/*
 * Answers a query-transactions request through the session's default initialized SDK provider. The
 * request's filter, receipt flag, offset, limit and mode go to the provider's query, and one reply
 * is sent when the provider calls back. processMessage only starts the query. respond runs from
 * the callback: it builds the reply from the original message, attaches any error and converts
 * each returned transaction. Exceptions thrown while starting the query are logged and rethrown as
 * PosExecutionException, while errors passed to the callback travel inside the reply.
 */
package io.sydatra.payserver.server.processor;

import io.mpos.errors.MposError;
import io.mpos.transactionprovider.FilterParameters;
import io.mpos.transactions.Transaction;
import io.mpos.transactions.TransactionMode;
import io.sydatra.payserver.bridge.model.message.MasterMessage;
import io.sydatra.payserver.bridge.model.message.MessageType;
import io.sydatra.payserver.bridge.model.message.request.QueryTransactionsRequest;
import io.sydatra.payserver.bridge.model.message.response.QueryTransactionsResponse;
import io.sydatra.payserver.bridge.model.message.transaction.TransactionData;
import io.sydatra.payserver.server.exception.MessageProcessingException;
import io.sydatra.payserver.server.exception.PosExecutionException;
import io.sydatra.payserver.server.processor.util.DataConverterUtil;
import io.sydatra.payserver.server.processor.util.MessageErrorUtil;
import io.sydatra.payserver.server.processor.util.ResponseMessageCreator;
import io.sydatra.payserver.server.protocol.Responder;
import io.sydatra.payserver.server.service.sdk.SdkProvider;
import io.sydatra.payserver.server.service.utils.Constant;
import io.sydatra.payserver.server.session.SessionData;

import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class QueryTransactionsRequestProcessor implements MessageProcessor {
    private static final Logger logger = LoggerFactory.getLogger(QueryTransactionsRequestProcessor.class);

    /**
     * Message type this processor handles; being static, it can be read without an instance.
     */
    public static MessageType getMessageType() {
        return MessageType.QUERY_TRANSACTIONS_REQUEST;
    }

    @Override
    public void processMessage(Responder responder, SessionData sessionData, MasterMessage masterMessage, Map<String, String> resourceParams) throws MessageProcessingException {
        // Without an initialized default provider, the request is rejected with the access-denied
        // message before any request field is read.
        SdkProvider sdkProvider = sessionData.getSdkProviderRepository().getInitializedDefault()
                .orElseThrow(() -> new MessageProcessingException(masterMessage, Constant.ACCESS_DENIED_MESSAGE, Constant.ACCESS_DENIED_DEVELOPER_INFO));

        QueryTransactionsRequest requestData = masterMessage.getQueryTransactionsRequest();
        // This conversion and the lookups above sit outside the try block, so their exceptions
        // propagate as they are rather than as PosExecutionException.
        FilterParameters filterParameters = requestData.getFilterParameters().asSdkFilterParameters();
        TransactionMode transactionMode = requestData.getMode();

        try {
            // The SDK calls the lambda with the transaction list and an error, and respond sends
            // the reply; processMessage itself sends nothing when the call succeeds.
            sdkProvider.queryTransactions(
                    filterParameters,
                    requestData.getIncludeReceipts(),
                    requestData.getOffset(),
                    requestData.getLimit(),
                    transactionMode,
                    (transactions, error) -> respond(responder, masterMessage, transactions, error)
            );
        } catch (Exception exception) {
            // Only exceptions thrown while starting the query land here; they are wrapped with the
            // original message so the failure is tied to the request.
            logger.info("Exception while executing queryTransactions", exception);
            throw new PosExecutionException(masterMessage, exception);
        }
    }

    private void respond(Responder responder, MasterMessage originalMessage, List<Transaction> transactions, MposError error) {
        MasterMessage message = ResponseMessageCreator.responseFor(originalMessage);
        // The error, which may be null, is attached before the body is built, so a reply can carry
        // an error and transactions together.
        MessageErrorUtil.addNonNullError(message, error);

        QueryTransactionsResponse response = new QueryTransactionsResponse();
        // A null list leaves the transactions field unset, but an empty QueryTransactionsResponse
        // is still attached. A list of 3 SDK transactions becomes 3 TransactionData entries in the
        // same order.
        if (transactions != null) {
            List<TransactionData> transactionDatas = transactions.stream()
                    .map(t -> DataConverterUtil.convertTransaction(t, true))
                    .collect(Collectors.toList());

            response.setTransactions(transactionDatas);
        }

        message.setQueryTransactionsResponse(response);
        responder.sendMessage(message);
    }
}
