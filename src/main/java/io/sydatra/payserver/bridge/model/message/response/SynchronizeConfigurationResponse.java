/*
 * Response holding one ConfigurationDetailsData reference, which is null until set.
 */
package io.sydatra.payserver.bridge.model.message.response;

import io.sydatra.payserver.bridge.model.message.transaction.ConfigurationDetailsData;

public class SynchronizeConfigurationResponse {

    public ConfigurationDetailsData getConfigurationDetails() {
        return configurationDetails;
    }

    public void setConfigurationDetails(ConfigurationDetailsData configurationDetails) {
        this.configurationDetails = configurationDetails;
    }

    private ConfigurationDetailsData configurationDetails;

    /**
     * Hands off to the details object's own toString, which prints the offline mode; null details
     * print as "null".
     */
    @Override
    public String toString() {
        return "SynchronizeConfigurationResponse{" +
                "configurationDetails=" + configurationDetails +
                '}';
    }
}
