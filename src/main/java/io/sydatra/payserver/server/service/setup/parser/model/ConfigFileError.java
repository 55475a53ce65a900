/*
 * Codes for configuration file errors; the validator uses SERVER_ENDPOINT_MISSING and
 * DEVICE_INVALID.
 */
package io.sydatra.payserver.server.service.setup.parser.model;

public enum ConfigFileError {
    OK, SERVER_ENDPOINT_MISSING, DEVICE_INVALID
}
