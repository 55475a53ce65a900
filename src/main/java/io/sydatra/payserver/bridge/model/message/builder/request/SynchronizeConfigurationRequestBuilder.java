/*
 * Carries only the tag for a configuration synchronisation request; build passes the builder
 * itself to MasterMessage.
 */
package io.sydatra.payserver.bridge.model.message.builder.request;

import io.sydatra.payserver.bridge.model.message.MasterMessage;

public class SynchronizeConfigurationRequestBuilder {

    private String tag;

    public SynchronizeConfigurationRequestBuilder(String tag) {
        this.tag = tag;
    }

    public String getTag() {
        return tag;
    }

    public MasterMessage build() {
        return new MasterMessage(this);
    }
}
