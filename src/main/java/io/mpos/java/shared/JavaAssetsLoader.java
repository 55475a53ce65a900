/*
 * Loads bundled assets from the classpath and, when constructed, registers the Bouncy Castle JCE
 * provider with java.security.Security.
 */
package io.mpos.java.shared;

import io.mpos.platform.AssetsLoader;

import java.io.InputStream;
import java.security.Security;

import org.bouncycastle.jce.provider.BouncyCastleProvider;

public class JavaAssetsLoader implements AssetsLoader{

    public JavaAssetsLoader() {
        Security.addProvider(new BouncyCastleProvider());
    }

    @Override
    public InputStream getResourceAsInputStream(String asset) {
        // The leading slash resolves the name from the classpath root instead of relative to this
        // class's package.
        return getClass().getResourceAsStream("/"+asset);
    }
}
