/*
 * Writes info-level messages through Log under one fixed tag. It can append the transaction
 * status, the error info, or both, in a fixed format.
 */
package io.mpos.core.common.obfuscated;

import io.mpos.errors.MposError;
import io.mpos.logger.Log;
import io.mpos.transactions.Transaction;

public class TaggedLogger {

    /**
     * Set once per instance and used as the log tag for every message.
     */
    private final String tag;

    public TaggedLogger(String tag) {
        this.tag = tag;
    }

    /**
     * Logs msg unchanged at info level.
     */
    public void log(String msg) {
        Log.i(tag, msg);
    }

    public void logWithTransaction(String msg, Transaction transaction) {
        // Falls back to an empty string when the transaction or its status is null, so the status
        // slot is blank rather than showing null.
        String transactionMessage =
            transaction != null &&
            (transaction.getStatus() != null) ?
            transaction.getStatus().toString() :
            "";
        // For example, msg "Start" with a null transaction becomes: Start (Transaction status: ).
        String message = String.format("%s (Transaction status: %s)", msg, transactionMessage);
        Log.i(tag, message);
    }

    public void logWithError(String msg, MposError error) {
        // A missing error prints as the literal null, unlike the blank used for a missing status.
        String errorMessage = error != null ? error.getInfo() : "null";
        String message = String.format("%s (Error: %s)", msg, errorMessage);
        Log.i(tag, message);
    }

    public void logWithTransactionAndError(String msg, Transaction transaction, MposError error) {
        String transactionMessage =
            transaction != null &&
            (transaction.getStatus() != null) ?
            transaction.getStatus().toString() :
            "";
        String errorMessage = error != null ? error.getInfo() : "null";
        // For example, msg "Done" with no transaction and no error logs: Done (Transaction status:
        // , error: 'null').
        String message =
            String.format("%s (Transaction status: %s, error: '%s')",
                          msg,
                          transactionMessage,
                          errorMessage);
        Log.i(tag, message);
    }

    // Builds the message but does not log it.
    public void formatTransactionMessage(String msg, Transaction transaction) {
        String transactionMessage =
            transaction != null &&
            (transaction.getStatus() != null) ?
            transaction.getStatus().toString() :
            "";
        String message = String.format("%s (Transaction status: %s)", msg, transactionMessage);
    }

    // Builds the message but does not log it.
    public void formatTransactionErrorMessage(String msg, Transaction transaction, MposError error) {
        String transactionMessage =
            transaction != null &&
            (transaction.getStatus() != null) ?
            transaction.getStatus().toString() :
            "";
        String errorMessage = error != null ? error.getInfo() : "null";
        String message =
            String.format("%s (Transaction status: %s), error: '%s'",
                          msg,
                          transactionMessage,
                          errorMessage);
    }
}
