/*
 * Protocol-neutral entry point: a transport hands over each decoded message, or any exception it
 * catches, together with a Responder for replying.
 */
package io.sydatra.payserver.server.protocol;

import io.sydatra.payserver.bridge.model.message.MasterMessage;
import io.sydatra.payserver.server.session.SessionData;

public interface P3GeneralMessageHandler {

    void handleMessage(Responder responder, SessionData sessionData, MasterMessage message) throws Exception;
    void handleException(Responder responder, Throwable exception) throws Exception;

}
