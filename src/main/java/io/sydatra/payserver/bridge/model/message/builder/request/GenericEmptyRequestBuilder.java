/*
 * Builder for requests that carry only a message type plus tags, such as the delete and abort
 * requests, and it passes itself to MasterMessage on build.
 */
package io.sydatra.payserver.bridge.model.message.builder.request;

import io.sydatra.payserver.bridge.model.message.MasterMessage;
import io.sydatra.payserver.bridge.model.message.MessageType;

/**
 *  Represents an interface to make the api more readable
 */
public class GenericEmptyRequestBuilder implements DeviceRequestBuilderInteraction {

    private MessageType type;
    private String device;
    private String tag;
    private String referenceTag;

    /**
     * Used for root-level delete requests, which pass a null device; referenceTag stays null.
     */
    public GenericEmptyRequestBuilder(MessageType type,
                                      String device,
                                      String tag) {
        this.type = type;
        this.device = device;
        this.tag = tag;
    }

    /**
     * Argument order differs from the other constructor, with tag first and type last; device
     * stays null, so the resource path is empty.
     */
    public GenericEmptyRequestBuilder(String tag, String referenceTag, MessageType type) {
        this.tag = tag;
        this.type = type;
        this.referenceTag = referenceTag;
    }

    public MasterMessage build() {
        return new MasterMessage(this);
    }

    @Override
    public String getDevice() {
        return device;
    }

    public MessageType getType() {
        return type;
    }

    public String getTag() {
        return tag;
    }

    public String getReferenceTag() {
        return referenceTag;
    }
}
