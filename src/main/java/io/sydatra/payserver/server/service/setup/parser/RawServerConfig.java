package io.sydatra.payserver.server.service.setup.parser;

import io.sydatra.payserver.bridge.netty.pipeline.Protocol;
import io.sydatra.payserver.bridge.netty.pipeline.Transport;

/**
 * One entry of the "server" list of the configuration file. Host and port are filled in by
 * PayServerDefaultsProvider when missing.
 */
public class RawServerConfig {

    private String host;
    private Integer port;
    private Protocol protocol;
    private Transport transport;

    public String getHost() {
        return host;
    }

    public void setHost(String host) {
        this.host = host;
    }

    public Integer getPort() {
        return port;
    }

    public void setPort(Integer port) {
        this.port = port;
    }

    public Protocol getProtocol() {
        return protocol;
    }

    public void setProtocol(Protocol protocol) {
        this.protocol = protocol;
    }

    public Transport getTransport() {
        return transport;
    }

    public void setTransport(Transport transport) {
        this.transport = transport;
    }
}
