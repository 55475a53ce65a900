/*
 * Checks an incoming message and returns its validity plus any error reply.
 */
package io.sydatra.payserver.server.processor.validation;

import io.sydatra.payserver.bridge.model.message.MasterMessage;

public interface MessageValidator {

    MessageValidationResult validate(MasterMessage message);

}
