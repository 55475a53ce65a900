package io.sydatra.payserver.bridge.model.validation.custom;

import io.sydatra.payserver.bridge.model.message.MessageType;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

import javax.validation.Constraint;
import javax.validation.Payload;

/**
 * Class-level constraint on a message: when its "type" is one of the given message types, the named
 * String properties must be neither null nor empty.
 *
 * @see HasFieldsNotBlankForMessageTypesValidator
 */
@Documented
@Constraint(validatedBy = HasFieldsNotBlankForMessageTypesValidator.class)
@Target({ElementType.TYPE})
@Retention(RetentionPolicy.RUNTIME)
public @interface HasFieldsNotBlankForMessageTypes {

    String message() default "must contain the required fields for its message type";

    Class<?>[] groups() default {};

    Class<? extends Payload>[] payload() default {};

    String[] fields();

    MessageType[] messageTypes();
}
