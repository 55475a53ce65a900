package io.sydatra.payserver.server.service.setup.config.model;

import java.util.ArrayList;
import java.util.List;

/**
 * Configuration used once, at server setup: the listeners to open.
 */
public class SetupConfiguration {

    private List<ServerConfig> serverConfigs = new ArrayList<>();

    public List<ServerConfig> getServerConfigs() {
        return serverConfigs;
    }

    public void setServerConfigs(List<ServerConfig> serverConfigs) {
        this.serverConfigs = serverConfigs;
    }
}
