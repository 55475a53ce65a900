package io.sydatra.payserver.bridge.model.message.request;

import com.fasterxml.jackson.annotation.JsonAutoDetect;

/**
 * A request message that has no additional parameters.
 */
@JsonAutoDetect(fieldVisibility = JsonAutoDetect.Visibility.NONE)
public class GenericEmptyRequest {}
