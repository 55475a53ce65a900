/*
 * A read-only holder that exposes one offline module status as configuration details. toString
 * prints that status inside a labelled brace form.
 */
package io.mpos.core.common.obfuscated;

import io.mpos.transactionprovider.configuration.ConfigurationDetails;
import io.mpos.transactionprovider.offline.OfflineModuleStatus;

public class OfflineConfigurationDetails implements ConfigurationDetails {

  private final OfflineModuleStatus offlineModuleStatus;

  public OfflineConfigurationDetails(final OfflineModuleStatus offlineModuleStatus) {
    this.offlineModuleStatus = offlineModuleStatus;
  }

  @Override
  public OfflineModuleStatus getOfflineModuleStatus() {
    return offlineModuleStatus;
  }

  @Override
  public String toString() {

    final StringBuilder sb = new StringBuilder();
    sb.append("DefaultConfigurationDetails{");
    sb.append("offlineModuleStatus=").append(offlineModuleStatus);
    sb.append('}');
    return sb.toString();
  }
}
