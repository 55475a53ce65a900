/*
 * Keeps the in-memory registry of running SDK processes keyed by reference tag, which the abort
 * and signature services share to look processes up and to drop them once aborted.
 */
package io.sydatra.payserver.server.service.operation;

import java.util.Optional;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentMap;

public class ProcessServiceImpl implements ProcessService{
	/**
	 * Current transaction process for accessing actions from sdk stored with referenced tag
	 */
	private final ConcurrentMap<String, SdkProcess> currentExecuteTransactionProcesses = new ConcurrentHashMap<>();

	@Override
	public void registerProcessWithTag(SdkProcess sdkProcess, String tag) {
		// Registering a tag that is already present replaces the earlier process.
		currentExecuteTransactionProcesses.put(tag, sdkProcess);
	}

	@Override
	public Optional<SdkProcess> findProcessByTag(String tag){
		return Optional.ofNullable(currentExecuteTransactionProcesses.get(tag));
	}

	@Override
	public void unregisterProcess(String referencedTag) {
		currentExecuteTransactionProcesses.remove(referencedTag);
	}
}
