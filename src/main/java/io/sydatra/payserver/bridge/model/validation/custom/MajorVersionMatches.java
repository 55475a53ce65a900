package io.sydatra.payserver.bridge.model.validation.custom;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

import javax.validation.Constraint;
import javax.validation.Payload;

/**
 * The annotated version string ("major.minor") must have the same major version as {@link #version()}.
 *
 * @see MajorVersionMatchesValidator
 */
@Documented
@Constraint(validatedBy = MajorVersionMatchesValidator.class)
@Target({ElementType.FIELD, ElementType.METHOD, ElementType.PARAMETER})
@Retention(RetentionPolicy.RUNTIME)
public @interface MajorVersionMatches {

    String message() default "must have a matching major version";

    Class<?>[] groups() default {};

    Class<? extends Payload>[] payload() default {};

    /**
     * The version to match, "major.minor".
     */
    String version();
}
