/*
 * Sends a reply message back over the connection that the implementation wraps.
 */
package io.sydatra.payserver.server.protocol;

import io.sydatra.payserver.bridge.model.message.MasterMessage;

public interface Responder {

    void sendMessage(MasterMessage masterMessage);

}
