/*
 * Fixes the expiring in-memory cache to string keys and lists of whitelist reader records for
 * WhitelistCache.
 */
package io.mpos.shared.cache;

import io.mpos.shared.processors.sydatra.services.response.dto.BackendWhitelistReaderDTO;

import java.util.List;

public class WhitelistMemoryCache extends MemoryCache<String, List<BackendWhitelistReaderDTO>> implements WhitelistCache {
    public WhitelistMemoryCache(long expiry) {
        super(expiry);
    }
}
