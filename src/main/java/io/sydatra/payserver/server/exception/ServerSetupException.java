/*
 * Unchecked exception that holds a message and, optionally, the exception that caused it.
 */
package io.sydatra.payserver.server.exception;

public class ServerSetupException extends RuntimeException {

    public ServerSetupException(String message) {
        super(message);
    }

    public ServerSetupException(String message, Exception cause) {
        super(message, cause);
    }

}
