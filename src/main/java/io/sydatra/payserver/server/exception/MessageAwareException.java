/*
 * Lets an exception hold the request message it failed on and turn itself into a reply message
 * through a converter.
 */
package io.sydatra.payserver.server.exception;

import io.sydatra.payserver.bridge.model.message.MasterMessage;
import io.sydatra.payserver.server.exception.converter.ExceptionConverter;

public interface MessageAwareException {

    MasterMessage convert(ExceptionConverter exceptionConverter);

    MasterMessage getOriginalMessage();
}
