/*
 * Process kinds that ProcessCancelerServiceImpl uses to pick the abort service.
 */
package io.sydatra.payserver.server.service.operation;

public enum SdkProcessType {
	TRANSACTION_PROCESS,
	BARCODE_PROCESS
}
