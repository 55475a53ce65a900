package io.sydatra.payserver.bridge.model.validation.custom;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

import javax.validation.Constraint;
import javax.validation.Payload;

/**
 * Class-level constraint: exactly one of the named properties must be non-null.
 *
 * @see ExactlyOneNotNullValidator
 */
@Documented
@Constraint(validatedBy = ExactlyOneNotNullValidator.class)
@Target({ElementType.TYPE})
@Retention(RetentionPolicy.RUNTIME)
public @interface ExactlyOneNotNull {

    String message() default "exactly one of the fields must be non-null";

    Class<?>[] groups() default {};

    Class<? extends Payload>[] payload() default {};

    /**
     * Names of the bean properties, two or more.
     */
    String[] fields();
}
