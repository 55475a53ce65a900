/*
 * Receives text messages, and command results paired with a TransactionResultListener3.
 */
package io.mpos.core.common.obfuscated;

public interface MessageListener {

    void onMessage(String message);

    void onResult(String commandName, TransactionResultListener3 transactionResultListener);

}
