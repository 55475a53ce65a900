/*
 * Supplies SdkProvider instances through a single create method.
 */
package io.sydatra.payserver.server.service.sdk;

public interface SdkProviderFactory {
    SdkProvider create();
}
