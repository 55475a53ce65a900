/*
 * A Bolts continuation that turns a cancelled or faulted task into an INTERNAL_INCONSISTENCY error
 * and hands it to a FailureListener. The two factories adapt that listener to either an HTTP
 * service listener or a transaction status listener.
 */
package io.mpos.core.common.obfuscated;

import bolts.Continuation;
import bolts.Task;

import io.mpos.errors.ErrorType;
import io.mpos.shared.errors.DefaultMposError;
import io.mpos.transactions.Transaction;

public class FailureContinuation<T,K> implements Continuation<T,K> {

    private final String description;
    private final FailureListener failureListener;

    public FailureContinuation(String description, FailureListener failureListener) {
        this.description = description;
        this.failureListener = failureListener;
    }

    public static <T> FailureContinuation forHttpFailure(String description, HttpServiceListener<T> httpServiceListener) {
        return new FailureContinuation<T,Object>(description,(e -> {
            // The HTTP listener is told of the failure with a null first argument.
            httpServiceListener.onHTTPServiceFailure(null, e);
        }));
    }

    public static FailureContinuation forTransactionFailure(String description, Transaction transaction, TransactionStatusListener transactionStatusListener) {
        return new FailureContinuation<>(description,(e -> {
            transactionStatusListener.onFailure(transaction, e);
        }));
    }

    @Override
    public K then(Task<T> task) throws Exception {
        // A task that succeeds passes through with no call. For a cancelled task, getError is
        // null, so the message ends in ": null".
        if (task.isCancelled() || task.isFaulted()){
            DefaultMposError error = new DefaultMposError(ErrorType.INTERNAL_INCONSISTENCY,
                    String.format("%s failed with an error: %s", description, task.getError()));
            error.add(task.getError());
            failureListener.onFailure(error);
        }
        // The result is always null, so the failure is reported only through the listener call.
        return null;
    }
}
