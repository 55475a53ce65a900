/*
 * Holds an SDK transaction process together with a flag marking that it is paused for a customer
 * signature, so the transaction service can resume or abort it by tag.
 */
package io.sydatra.payserver.server.service.operation.transaction;

import io.mpos.transactionprovider.TransactionProcess;
import io.sydatra.payserver.server.service.operation.SdkProcess;
import io.sydatra.payserver.server.service.operation.SdkProcessType;

/**
 * Current process describing an sdk transaction process
 */
public class SdkTransactionProcess implements SdkProcess {
	/**
	 * Current transaction process for accessing its actions
	 */
	private TransactionProcess currentExecuteTransactionProcess;
	/**
	 * Starts false. The transaction service accepts a signature, or sends the signature-abort
	 * answer, only while this is true, and it clears the flag when it resumes or aborts that wait.
	 */
	private boolean currentExecuteTransactionProcessWaitingForSignature;

	public SdkTransactionProcess(TransactionProcess currentExecuteTransactionProcess) {
		this.currentExecuteTransactionProcess = currentExecuteTransactionProcess;
		this.currentExecuteTransactionProcessWaitingForSignature = false;
	}

	public TransactionProcess getCurrentExecuteTransactionProcess() {
		return currentExecuteTransactionProcess;
	}

	/**
	 * A null process makes the transaction service report NOTHING_TO_ABORT and reject signatures.
	 */
	public void setCurrentExecuteTransactionProcess(TransactionProcess currentExecuteTransactionProcess) {
		this.currentExecuteTransactionProcess = currentExecuteTransactionProcess;
	}

	public boolean isCurrentExecuteTransactionProcessWaitingForSignature() {
		return currentExecuteTransactionProcessWaitingForSignature;
	}

	public void setCurrentExecuteTransactionProcessWaitingForSignature(boolean currentExecuteTransactionProcessWaitingForSignature) {
		this.currentExecuteTransactionProcessWaitingForSignature = currentExecuteTransactionProcessWaitingForSignature;
	}

	@Override
	public SdkProcessType getProcessType() {
		return SdkProcessType.TRANSACTION_PROCESS;
	}
}
