package io.sydatra.payserver.server.service.operation;

import java.util.Optional;

/**
 * Registry of running SDK processes keyed by the request's reference tag, holding one process per
 * tag.
 */
public interface ProcessService {

	/**
	 * Store sdkProcess for awaiting operations
	 *
	 *
	 * @param sdkProcess generic sdk process
	 * @param tag reference tag from request
	 */
	void registerProcessWithTag(SdkProcess sdkProcess, String tag);

	/**
	 * Find a current transaction process for accessing actions from sdk
	 *
	 * @param tag referenced tag
	 * @return corresponding transaction process
	 */
	Optional<SdkProcess> findProcessByTag(String tag);

	/**
	 * Remove a stored operation
	 */
	void unregisterProcess(String referencedTag);
}
