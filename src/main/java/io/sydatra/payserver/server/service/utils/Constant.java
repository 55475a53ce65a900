/*
 * Shared defaults for the host and ports, kept as strings, plus texts for access-denied responses.
 */
package io.sydatra.payserver.server.service.utils;

public interface Constant {
	String DEFAULT_HOST = "localhost";
	String DEFAULT_WEBSOCKET_PORT = "8080";
	String DEFAULT_TCP_PORT = "8081";

	String ACCESS_DENIED_MESSAGE = "Sdk provider could not be found";
	String ACCESS_DENIED_DEVELOPER_INFO = "Are you logged in?";
}
