/*
 * Holds one listener's settings as a mutable bean with four independent properties, stored and
 * returned without checks.
 */
package io.sydatra.payserver.server.service.setup.config.model;

import io.sydatra.payserver.bridge.netty.pipeline.Protocol;
import io.sydatra.payserver.bridge.netty.pipeline.Transport;

/**
 * One listener of the server: where it binds, and which protocol and transport it speaks.
 */
public class ServerConfig {

    /**
     * Stored as given, with no check that it names a reachable host.
     */
    private String host;
    /**
     * Boxed, so getPort returns null when no port was set; unboxing that null into an int would
     * throw NullPointerException.
     */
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
