/*
 * Holds one offline module status as the SDK's OfflineModuleStatus enum and prints it in toString;
 * it is null until set.
 */
package io.sydatra.payserver.bridge.model.message.transaction;

import io.mpos.transactionprovider.offline.OfflineModuleStatus;

public class ConfigurationDetailsData {

    public OfflineModuleStatus getOfflineMode() {
        return offlineMode;
    }

    public void setOfflineMode(OfflineModuleStatus offlineMode) {
        this.offlineMode = offlineMode;
    }

    private OfflineModuleStatus offlineMode;

    @Override
    public String toString() {
        return "ConfigurationDetailsData{" +
                "offlineMode=" + offlineMode +
                '}';
    }
}
