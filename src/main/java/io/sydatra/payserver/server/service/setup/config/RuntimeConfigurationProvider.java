/*
 * Lets the injector supply RuntimeConfiguration by passing each get call to the ConfigLoader; with
 * FileConfigLoader, that returns the single instance built at construction.
 */
package io.sydatra.payserver.server.service.setup.config;

import io.sydatra.payserver.server.service.setup.config.model.RuntimeConfiguration;

import javax.inject.Inject;
import javax.inject.Provider;

public class RuntimeConfigurationProvider implements Provider<RuntimeConfiguration> {

    private ConfigLoader configLoader;

    @Inject
    public RuntimeConfigurationProvider(ConfigLoader configLoader) {
        this.configLoader = configLoader;
    }

    @Override
    public RuntimeConfiguration get() {
        return this.configLoader.loadRuntimeConfiguration();
    }
}
