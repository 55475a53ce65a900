/*
 * Pushes locally stored backend metrics to the server in rounds until storage is empty, then
 * reports once to a SubmitMetricsBatchListener. start moves to a background thread and calls
 * queryMetrics. Each successful fetch is kept in the metrics field, submitted through the
 * OnlineTransactionProcessor, deleted from MetricsService, and then queryMetrics runs again. A
 * fetch failing with TRANSACTION_REFERENCE_NOT_FOUND ends the loop with a null error. Any other
 * failure goes to handleError, which reports that error and deletes the stored metrics unless the
 * server was unavailable or timed out.
 */
package io.mpos.core.common.obfuscated;

import bolts.Continuation;
import bolts.Task;

import io.mpos.errors.ErrorType;
import io.mpos.errors.MposError;
import io.mpos.shared.accessories.modules.listener.GenericOperationSuccessFailureListener;
import io.mpos.shared.errors.DefaultMposError;
import io.mpos.shared.processors.OnlineTransactionProcessor;
import io.mpos.shared.processors.sydatra.services.response.dto.BackendMetricsDTO;
import io.mpos.shared.provider.listener.SubmitMetricsBatchListener;
import io.mpos.shared.util.SuccessFailureListener;

import java.util.List;
import java.util.concurrent.Callable;

public class BackendMetricsSubmitter {

    private final OnlineTransactionProcessor transactionProcessor;
    private final MetricsService metricsStorage;
    private final SubmitMetricsBatchListener listener;

    /**
     * Batch from the latest successful fetch; submitMetrics reads it, so queryMetrics must set it
     * before submitMetrics runs.
     */
    private List<BackendMetricsDTO> metrics;

    public BackendMetricsSubmitter(final OnlineTransactionProcessor transactionProcessor,
                                   final MetricsService metricsStorage,
                                   final SubmitMetricsBatchListener listener) {
        this.transactionProcessor = transactionProcessor;
        this.metricsStorage = metricsStorage;
        this.listener = listener;
    }

    public void start() {
        Task.callInBackground(new Callable<Object>() {
            @Override
            public Object call() {
                queryMetrics();
                return null;
            }
        }).continueWith(new Continuation<Object, Object>() {
            @Override
            public Object then(Task<Object> task) throws Exception {
                // Only errors thrown while queryMetrics itself runs on the background thread fault
                // this task; failures reported later through the storage or processor callbacks
                // reach handleError directly.
                if (task.isCancelled() || task.isFaulted()) {
                    handleError(new DefaultMposError(task.getError()));
                }
                return null;
            }
        });
    }

    private void queryMetrics() {
        // Trace of one round: the fetch returns a list, it is submitted, clearMetrics deletes with
        // the same (0, 10) arguments, and the next fetch repeats; once storage reports
        // TRANSACTION_REFERENCE_NOT_FOUND the listener gets null.
        metricsStorage.fetchMetrics(0, 10, new SuccessFailureListener<List<BackendMetricsDTO>>() {
            @Override
            public void onSuccess(List<BackendMetricsDTO> metrics) {
                String s = "queried " + metrics.size() + " metrics";
                BackendMetricsSubmitter.this.metrics = metrics;
                submitMetrics();
            }

            @Override
            public void onFailure(MposError error) {
                if (ErrorType.TRANSACTION_REFERENCE_NOT_FOUND == error.getErrorType()) {
                    // no metrics stored, everything done
                    notifyCompleted();
                } else {
                    handleError(error);
                }
            }
        });
    }

    private void submitMetrics() {
        transactionProcessor.submitTransactionMetrics(metrics, new GenericOperationSuccessFailureListener() {

            @Override
            public void onOperationSuccess(Object sender, Object state) {
                success();
            }

            @Override
            public void onOperationFailure(Object sender, MposError error) {
                failure(error);
            }

            public void success() {
                // Stored metrics are deleted only after the server accepted them; a failed delete
                // goes to handleError and ends the loop instead of fetching again.
                clearMetrics(new SuccessFailureListener<Void>() {
                    @Override
                    public void onSuccess(Void result) {
                        queryAgain();
                    }

                    @Override
                    public void onFailure(MposError error) {
                        handleError(error);
                    }

                    public void queryAgain() {
                        // query again to check for more metrics to submit
                        queryMetrics();
                    }
                });
            }

            public void failure(MposError error) {
                handleError(error);
            }
        });
    }

    private void notifyCompleted() {
        listener.onSubmitMetricsBatchCompleted(null);
    }

    private void handleError(MposError error) {
        // SERVER_UNAVAILABLE and SERVER_TIMEOUT keep the stored metrics so a later start can send
        // them again; every other error discards them. The delete result is ignored and the
        // listener is told at once, without waiting for the delete callback.
        if (!isRetryableError(error.getErrorType())) {
            clearMetrics(new SuccessFailureListener<Void>() {
                @Override
                public void onSuccess(Void result) {
                    // do nothing
                }

                @Override
                public void onFailure(MposError error) {
                    // do nothing
                }
            });
        }

        listener.onSubmitMetricsBatchCompleted(error);
    }

    private boolean isRetryableError(ErrorType errorType) {
        return errorType == ErrorType.SERVER_UNAVAILABLE ||
                errorType == ErrorType.SERVER_TIMEOUT;
    }

    private void clearMetrics(SuccessFailureListener<Void> callback) {
        metricsStorage.deleteMetrics(0, 10, callback);
    }

}
