/*
 * Builds a reply message from an incoming one. The three builders differ only in which derived
 * type the original message type supplies: update, action or response. Each copies resource, tag
 * and reference tag and starts with status OK, which MessageErrorUtil.addNonNullError can later
 * switch to ERROR.
 */
package io.sydatra.payserver.server.processor.util;

import io.sydatra.payserver.bridge.model.message.MasterMessage;
import io.sydatra.payserver.bridge.model.message.MessageStatus;

public final class ResponseMessageCreator {

    /**
     * The original message and its type must be non-null, since both are dereferenced; only
     * resource, tag and reference tag are copied across.
     */
    public static MasterMessage updateFor(MasterMessage originalMessage) {
        MasterMessage masterMessage = new MasterMessage();
        masterMessage.setStatus(MessageStatus.OK);
        masterMessage.setType(originalMessage.getType().getUpdateType());
        masterMessage.setResource(originalMessage.getResource());
        masterMessage.setTag(originalMessage.getTag());
        masterMessage.setReferenceTag(originalMessage.getReferenceTag());

        return masterMessage;
    }

    public static MasterMessage actionFor(MasterMessage originalMessage) {
        MasterMessage masterMessage = new MasterMessage();
        masterMessage.setStatus(MessageStatus.OK);
        masterMessage.setType(originalMessage.getType().getActionType());
        masterMessage.setResource(originalMessage.getResource());
        masterMessage.setTag(originalMessage.getTag());
        masterMessage.setReferenceTag(originalMessage.getReferenceTag());

        return masterMessage;
    }

    public static MasterMessage responseFor(MasterMessage originalMessage) {
        MasterMessage masterMessage = new MasterMessage();
        masterMessage.setStatus(MessageStatus.OK);
        masterMessage.setType(originalMessage.getType().getResponseType());
        masterMessage.setResource(originalMessage.getResource());
        masterMessage.setTag(originalMessage.getTag());
        masterMessage.setReferenceTag(originalMessage.getReferenceTag());

        return masterMessage;
    }

}
