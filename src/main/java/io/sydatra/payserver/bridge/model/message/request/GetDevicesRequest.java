/*
 * Request with no fields; field auto-detection is switched off for JSON binding.
 */
package io.sydatra.payserver.bridge.model.message.request;

import com.fasterxml.jackson.annotation.JsonAutoDetect;

@JsonAutoDetect(fieldVisibility = JsonAutoDetect.Visibility.NONE)
public class GetDevicesRequest {}
