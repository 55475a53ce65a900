/*
 * Checks a whole bean against the ExactlyOneNotNull constraint. initialize keeps the property
 * names from the annotation, and isValid reads each one through PropertyUtils and passes only when
 * exactly one value is non-null. On failure it replaces the default message with one that names
 * every field, attached to the bean rather than to a single property.
 */
package io.sydatra.payserver.bridge.model.validation.custom;

import java.lang.reflect.InvocationTargetException;
import java.util.Arrays;
import java.util.List;
import java.util.Objects;

import javax.validation.ConstraintValidator;
import javax.validation.ConstraintValidatorContext;
import javax.validation.ValidationException;

import org.apache.commons.beanutils.PropertyUtils;

public class ExactlyOneNotNullValidator implements ConstraintValidator<ExactlyOneNotNull, Object> {

    private List<String> fields;

    @Override
    public void initialize(ExactlyOneNotNull constraintAnnotation) {
        this.fields = Arrays.asList(constraintAnnotation.fields());
    }

    @Override
    public boolean isValid(Object value, ConstraintValidatorContext context) {
        // The field count is checked on each call, not in initialize, so a constraint listing zero
        // or one field only throws once a bean is validated.
        if (fields.isEmpty() || fields.size() == 1) {
            throw new ValidationException("ExactlyOneNotNull validation must have two or more fields specified.");
        }

        // Each name is read through its bean getter, and a missing or failing getter becomes a
        // ValidationException, not a false result. Example: fields a, b, c holding null, "x", null
        // count 1 and pass; null, "x", "y" count 2 and fail.
        long nonNullFields = fields.stream()
                .map(field -> {
                    try {
                        return PropertyUtils.getProperty(value, field);
                    } catch (IllegalAccessException | InvocationTargetException | NoSuchMethodException e) {
                        throw new ValidationException(e);
                    }
                })
                .filter(Objects::nonNull)
                .count();

        if (nonNullFields != 1) {
            context.disableDefaultConstraintViolation();
            context.buildConstraintViolationWithTemplate("exactly one of the fields must be non-null: " +
                    String.join(", ", fields)).addBeanNode().addConstraintViolation();
            return false;
        } else {
            return true;
        }

    }
}
