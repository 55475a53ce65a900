/*
 * Adapts a Bolts Task continuation into error reporting: when the preceding task was cancelled or
 * faulted, it wraps the task's error in an INTERNAL_INCONSISTENCY MposError that names the
 * operation, and passes it to a FailureCallback. The two factories bind that callback to an HTTP
 * service listener or to a transaction result listener. then returns null in every case, so any
 * continuation chained after it sees a null result.
 */
package io.mpos.core.common.obfuscated;

import bolts.Continuation;
import bolts.Task;

import io.mpos.errors.ErrorType;
import io.mpos.errors.MposError;
import io.mpos.shared.errors.DefaultMposError;
import io.mpos.shared.transactions.BaseTransaction;

public class FailureContinuation<T, K> implements Continuation<T, K> {

    private final String operationName;
    private final FailureCallback failureHandler;

    public FailureContinuation(String operationName, FailureCallback failureHandler) {
        this.operationName = operationName;
        this.failureHandler = failureHandler;
    }

    /**
     * The HTTP listener's first argument is always passed as null; only the error is filled in.
     */
    public static <T> FailureContinuation forHttpService(final String operationName, final HttpServiceListener<T> httpService) {
        return new FailureContinuation<>(operationName, new FailureCallback() {
            @Override
            public void onFailure(MposError error) {
                httpService.onHTTPServiceFailure(null, error);
            }
        });
    }

    public static <T> FailureContinuation forTransaction(final String operationName, final BaseTransaction transaction, final TransactionResultListener transactionListener) {
        return new FailureContinuation<>(operationName, new FailureCallback() {
            @Override
            public void onFailure(MposError error) {
                transactionListener.failure(transaction, error);
            }
        });
    }

    @Override
    public K then(Task<T> task) throws Exception {
        if (task.isCancelled() || task.isFaulted()) {
            DefaultMposError error = new DefaultMposError(ErrorType.INTERNAL_INCONSISTENCY, String.format("%s failed with an error: %s", operationName, task.getError()));
            // The task's exception is attached to the MposError as well as written into its
            // message text.
            error.add(task.getError());
            failureHandler.onFailure(error);
        }
        return null;
    }

}
