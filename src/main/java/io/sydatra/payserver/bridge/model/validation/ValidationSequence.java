package io.sydatra.payserver.bridge.model.validation;

import javax.validation.GroupSequence;
import javax.validation.groups.Default;

/**
 * Group sequence that validates the {@link Default} group first and then the {@link Second} group.
 *
 * @see Default
 * @see GroupSequence
 */
@GroupSequence({Default.class, Second.class})
public interface ValidationSequence {

}
