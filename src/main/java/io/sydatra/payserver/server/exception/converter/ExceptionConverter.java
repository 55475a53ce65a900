/*
 * Turns exceptions into reply messages, with one overload per exception kind. Java picks the
 * overload from the argument's static type, so a variable typed as Throwable always reaches the
 * generic one.
 */
package io.sydatra.payserver.server.exception.converter;

import io.sydatra.payserver.bridge.model.message.MasterMessage;
import io.sydatra.payserver.server.exception.MessageProcessingException;
import io.sydatra.payserver.server.exception.PosExecutionException;

public interface ExceptionConverter {

    MasterMessage convert(MessageProcessingException messageProcessingException);

    MasterMessage convert(PosExecutionException posExecutionMessage);

    MasterMessage convert(Throwable exception);
}
