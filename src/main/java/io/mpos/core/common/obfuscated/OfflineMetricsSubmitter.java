/*
 * Uploads stored backend metrics in repeated rounds and reports a single completion to the
 * listener. submit runs the first fetch on a Bolts background task. Each successful fetch is
 * submitted through the online processor, the stored metrics are deleted on success, and the fetch
 * runs again. The loop ends when a fetch fails with TRANSACTION_REFERENCE_NOT_FOUND, which
 * completes with a null error, or on any other failure, which goes through handleError. The
 * metrics field holds only the current round's list.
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

import java.util.List;
import java.util.concurrent.Callable;

public class OfflineMetricsSubmitter {

    private final OnlineTransactionProcessor processor;
    private final BackendMetricsApi metricsStore;
    private final SubmitMetricsBatchListener listener;
    private List<BackendMetricsDTO> metrics;

    public OfflineMetricsSubmitter(OnlineTransactionProcessor processor, BackendMetricsApi metricsStore,
                                   SubmitMetricsBatchListener listener
    ) {
        this.processor = processor;
        this.metricsStore = metricsStore;
        this.listener = listener;
    }

    public void submit() {
        Task.callInBackground(new Callable<Void>() {
            @Override
            public Void call() throws Exception {
                queryMetrics();

                return null;
            }
        }).continueWith(new Continuation<Void, Void>() {

            @Override
            public Void then(Task<Void> task) throws Exception {
                // Only exceptions thrown while the background call itself runs land here; the
                // wrapped exception is then reported like any other error.
                if (task.isCancelled() || task.isFaulted()) {
                    Exception exception = task.getError();
                    final DefaultMposError error = new DefaultMposError(exception);

                    handleError(error);
                }

                return null;
            }

        });
    }

    private void queryMetrics() {
        metricsStore.fetchMetrics(0, 10,
                new ResultCallback<List<BackendMetricsDTO>>() {
                    @Override
                    public void onSuccess(List<BackendMetricsDTO> results) {
                        onMetricsFetched(results);
                    }

                    @Override
                    public void onFailure(MposError error) {
                        // TRANSACTION_REFERENCE_NOT_FOUND from the fetch is treated as nothing
                        // left to send, so it ends the loop as a success rather than an error.
                        if (ErrorType.TRANSACTION_REFERENCE_NOT_FOUND == error.getErrorType()) {
                            completeWithoutMetrics();
                        } else {
                            handleError(error);
                        }
                    }
                }
        );
    }

    private void onMetricsFetched(List<BackendMetricsDTO> metrics) {
        String message = "queried " + metrics.size() + " metrics";

        this.metrics = metrics;

        sendMetrics();
    }

    private void sendMetrics() {
        processor.submitTransactionMetrics(metrics, new GenericOperationSuccessFailureListener() {
            public void onSubmitSuccess() {
                // Stored metrics are deleted only after the server accepted them, so a failed
                // submission leaves them to the retry rules in handleError.
                clearMetrics(new ResultCallback<Void>() {
                    @Override
                    public void onSuccess(Void result) {
                        onMetricsCleared();
                    }

                    @Override
                    public void onFailure(MposError error) {
                        handleError(error);
                    }
                });
            }

            public void onSubmitFailure(MposError error) {
                handleError(error);
            }

            @Override
            public void onOperationSuccess(Object sender, Object result) {
                onSubmitSuccess();
            }

            @Override
            public void onOperationFailure(Object sender, MposError error) {
                onSubmitFailure(error);
            }
        });
    }

    private void onMetricsCleared() {
        // Fetching again after each delete drains the store round by round until a fetch reports
        // nothing found.
        queryMetrics();
    }

    private void completeWithoutMetrics() {
        listener.onSubmitMetricsBatchCompleted(null);
    }


    /**
     * Timeouts and unavailable servers keep the stored metrics for a later submit. Any other error
     * deletes them without waiting for or checking the delete's result. Either way the listener is
     * called once with the error.
     */
    private void handleError(MposError e) {
        if (!isRetryableError(e.getErrorType())) {
            clearMetrics(new ResultCallback<Void>() {
                @Override
                public void onSuccess(Void result) {
                    // no-op
                }

                @Override
                public void onFailure(MposError error) {
                    // no-op
                }
            });
        }
        listener.onSubmitMetricsBatchCompleted(e);
    }

    private boolean isRetryableError(ErrorType errorType) {
        return errorType == ErrorType.SERVER_UNAVAILABLE || errorType == ErrorType.SERVER_TIMEOUT;
    }

    private void clearMetrics(ResultCallback<Void> callback) {
        // Passes the same 0 and 10 arguments as fetchMetrics; the two calls should be changed
        // together.
        metricsStore.deleteMetrics(0, 10, callback);
    }


}
