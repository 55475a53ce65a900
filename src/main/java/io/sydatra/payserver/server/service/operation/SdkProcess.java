package io.sydatra.payserver.server.service.operation;

/**
 * Generic process with type description
 */
public interface SdkProcess {
	/**
	 * Callers cast to SdkScanProcess or SdkTransactionProcess based on this value.
	 */
	SdkProcessType getProcessType();
}
