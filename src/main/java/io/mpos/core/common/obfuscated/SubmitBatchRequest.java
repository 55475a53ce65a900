/*
 * Uploads offline transactions as one batch. The offline converter turns the batch id and the
 * transactions into a submission DTO, which is sent with PUT to the merchant's transaction-batches
 * endpoint.
 */
package io.mpos.core.common.obfuscated;

import io.mpos.platform.DeviceInformation;
import io.mpos.provider.ProviderOptions;
import io.mpos.shared.offline.TransactionToOfflineTransactionDtoConverter;
import io.mpos.shared.processors.sydatra.services.offline.dto.BackendBatchSubmissionRequestDTO;
import io.mpos.shared.processors.sydatra.services.offline.dto.BackendBatchSubmissionResponseDTO;
import io.mpos.transactions.Transaction;

import java.util.List;

/**
 * Request for submitting a batch of transactions
 */
public class SubmitBatchRequest extends AbstractSydatraProvider {
    private TransactionToOfflineTransactionDtoConverter offlineConverter;

    public SubmitBatchRequest(DeviceInformation deviceInformation, ProviderOptions providerOptions, ServiceWrapper serviceWrapper, TransactionToOfflineTransactionDtoConverter offlineConverter) {
        super(deviceInformation, providerOptions, serviceWrapper);
        this.offlineConverter = offlineConverter;
    }


    public void submitBatch(String batchId, List<? extends Transaction> transactions, HttpServiceListener listener) {
        httpServiceListener = listener;

        final String merchantId = getMerchantIdentifier();
        // No receipt query is added, so no receipts are requested for batched transactions.
        setEndPoint(String.format("merchants/%s/transactionBatches", merchantId));
        // The batch id travels in the body, not in the path.
        BackendBatchSubmissionRequestDTO dto = offlineConverter.createBatchSubmissionRequestDTO(batchId, transactions);
        // This request uses PUT, where the other requests here use POST or GET.
        putJson(createServiceUrl(), dto, BackendBatchSubmissionResponseDTO.class);
    }
}
