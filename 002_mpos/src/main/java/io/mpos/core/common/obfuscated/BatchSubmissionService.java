/*
 * Uploads a batch of stored transactions to the merchant's transactionBatches endpoint. The
 * constructor fixes the endpoint from the merchant identifier. submitBatch turns the transactions
 * into one request DTO, sends it with PUT and stores the listener that hears about the result.
 */
package io.mpos.core.common.obfuscated;

import io.mpos.platform.DeviceInformation;
import io.mpos.provider.ProviderOptions;
import io.mpos.shared.offline.TransactionToOfflineTransactionDtoConverter;
import io.mpos.shared.processors.sydatra.services.offline.dto.BackendBatchSubmissionRequestDTO;
import io.mpos.shared.processors.sydatra.services.offline.dto.BackendBatchSubmissionResponseDTO;
import io.mpos.shared.transactions.BaseTransaction;

import java.util.List;

public class BatchSubmissionService extends AbstractSydatraProvider {
    private TransactionToOfflineTransactionDtoConverter offlineConverter;

    public BatchSubmissionService(DeviceInformation deviceInformation, ProviderOptions providerOptions, BackendServiceContext serviceConfig, TransactionToOfflineTransactionDtoConverter offlineConverter) {
        super(deviceInformation, providerOptions, serviceConfig);
        this.offlineConverter = offlineConverter;
        // The endpoint is set once per instance, so every batch sent through this service goes to
        // the same merchant's path.
        setEndPoint(String.format("merchants/%s/transactionBatches", providerOptions.getMerchantIdentifier()));
    }

    public void submitBatch(String batchIdentifier, List<? extends BaseTransaction> baseTransactions, HttpServiceListener httpServiceListener) {
        // Kept in the shared base-class field before putJson, so a later call on the same instance
        // replaces this listener.
        this.httpServiceListener = httpServiceListener;
        BackendBatchSubmissionRequestDTO backendBatchSubmissionRequestDTO = offlineConverter.createBatchSubmissionRequestDTO(batchIdentifier, baseTransactions);
        putJson(createServiceUrl(), backendBatchSubmissionRequestDTO, BackendBatchSubmissionResponseDTO.class);
    }
}
