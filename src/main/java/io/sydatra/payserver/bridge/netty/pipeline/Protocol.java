package io.sydatra.payserver.bridge.netty.pipeline;

/**
 * Application protocols a server config may name; Server maps P3 only.
 */
public enum Protocol {

    P3

}
