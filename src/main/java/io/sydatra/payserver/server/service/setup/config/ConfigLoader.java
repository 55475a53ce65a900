/*
 * Supplies the setup and runtime configuration objects; FileConfigLoader builds both once, in its
 * constructor, from the parsed configuration.
 */
package io.sydatra.payserver.server.service.setup.config;

import io.sydatra.payserver.server.service.setup.config.model.RuntimeConfiguration;
import io.sydatra.payserver.server.service.setup.config.model.SetupConfiguration;

public interface ConfigLoader {
    SetupConfiguration loadSetupConfiguration();
    RuntimeConfiguration loadRuntimeConfiguration();
}
