package io.sydatra.payserver.bridge.model.validation;

/**
 * Additional validation group that follows the {@link javax.validation.groups.Default} group.
 *
 * @see ValidationSequence
 */
public interface Second {
}
