package io.mpos.shared.cache;

import io.mpos.shared.processors.sydatra.services.response.dto.BackendWhitelistReaderDTO;

import java.util.List;

/**
 * Caches the whitelisted readers of the backend per merchant identifier.
 */
public interface WhitelistCache extends Cache<String, List<BackendWhitelistReaderDTO>> {
}
