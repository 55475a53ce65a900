package io.mpos.platform;

import java.io.IOException;
import java.io.InputStream;

/**
 * Loads the assets that ship with the SDK (localizations, whitelists, images).
 */
public interface AssetsLoader {

    /**
     * @param asset path of the asset, relative to the platform's asset root
     * @return a stream over the asset's content, or null if there is no such asset
     */
    InputStream getResourceAsInputStream(String asset) throws IOException;
}
