/*
 * Response with no properties; field detection is switched off for Jackson.
 */
package io.sydatra.payserver.bridge.model.message.response;

import com.fasterxml.jackson.annotation.JsonAutoDetect;

@JsonAutoDetect(fieldVisibility = JsonAutoDetect.Visibility.NONE)
public class GenericEmptyResponse {

}
