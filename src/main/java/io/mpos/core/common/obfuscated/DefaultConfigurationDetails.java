/*
 * Immutable ConfigurationDetails that carries only the offline module status given at
 * construction.
 */
package io.mpos.core.common.obfuscated;

import io.mpos.transactionprovider.configuration.ConfigurationDetails;
import io.mpos.transactionprovider.offline.OfflineModuleStatus;

public class DefaultConfigurationDetails implements ConfigurationDetails {

    private final OfflineModuleStatus offlineModuleStatus;

    public DefaultConfigurationDetails(OfflineModuleStatus offlineModuleStatus){
        this.offlineModuleStatus = offlineModuleStatus;
    }

    @Override
    public OfflineModuleStatus getOfflineModuleStatus() {
        return offlineModuleStatus;
    }

    @Override
    public String toString() {
        // Shows the status through its own toString, or as "null" when none was given.
        return "DefaultConfigurationDetails{" +
                "offlineModuleStatus=" + offlineModuleStatus +
                '}';
    }
}
