/*
 * Checks a bean against the HasFieldsNotBlankForMessageTypes constraint. It reads the bean's type
 * property, and when that MessageType is one of the listed types, every listed field must hold a
 * non-empty string. The first empty field ends the check with a violation whose message quotes the
 * type and the bean's tag property. Reflection errors from PropertyUtils surface as
 * ValidationException.
 */
package io.sydatra.payserver.bridge.model.validation.custom;

import io.netty.util.internal.StringUtil;
import io.sydatra.payserver.bridge.model.message.MessageType;

import java.lang.reflect.InvocationTargetException;
import java.util.Arrays;
import java.util.List;

import javax.validation.ConstraintValidator;
import javax.validation.ConstraintValidatorContext;
import javax.validation.ValidationException;

import org.apache.commons.beanutils.PropertyUtils;

public class HasFieldsNotBlankForMessageTypesValidator implements ConstraintValidator<HasFieldsNotBlankForMessageTypes, Object> {

    /**
     * Property names read from the validated bean, so it must expose a type getter returning
     * MessageType and a tag getter returning String.
     */
    private static final String TYPE = "type";
    private static final String TAG = "tag";

    private List<String> fields;
    private List<MessageType> messageTypes;

    @Override
    public void initialize(HasFieldsNotBlankForMessageTypes constraintAnnotation) {
        fields = Arrays.asList(constraintAnnotation.fields());
        messageTypes = Arrays.asList(constraintAnnotation.messageTypes());
    }

    @Override
    public boolean isValid(Object value, ConstraintValidatorContext context) {
        try {
            MessageType messageType = (MessageType) PropertyUtils.getProperty(value, TYPE);
            // equals is called on each listed type, never on the bean's value, so a null type
            // matches nothing and the bean passes.
            boolean isMessageTypeFound = messageTypes.stream().anyMatch(type -> type.equals(messageType));

            for (String field : fields) {
                // Every listed field is read and cast to String even when the type does not match,
                // so a missing getter or a non-String property fails for any type. Example: with
                // types A and field referenceTag, type A with "" fails while type B with ""
                // passes.
                String fieldValue = (String) PropertyUtils.getProperty(value, field);
                boolean isFieldValueBlank = StringUtil.isNullOrEmpty(fieldValue);
                // Only null and the empty string count as blank; a value made of spaces passes.
                if (isMessageTypeFound && isFieldValueBlank) {
                    String message = getValidationMessage(value, messageType);
                    context.disableDefaultConstraintViolation();
                    context.buildConstraintViolationWithTemplate(message).addBeanNode().addConstraintViolation();
                    return false;
                }
            }
        } catch (IllegalAccessException | InvocationTargetException | NoSuchMethodException exception) {
            throw new ValidationException(exception);
        }
        return true;
    }

    private String getValidationMessage(Object value, MessageType messageType) throws IllegalAccessException, InvocationTargetException, NoSuchMethodException {
        String tag = (String) PropertyUtils.getProperty(value, TAG);
        return "The message with type " + messageType.name() + " and tag " + escapeMessageText(tag) + ", must contain a referenceTag";
    }

    /**
     * The backslash is escaped first so that the backslashes added before braces and dollar signs
     * are not doubled again. A tag such as a{b} is then taken as plain text instead of a
     * message-template expression, and a null tag stays null and prints as null.
     */
    private static String escapeMessageText(String text) {
        if (text == null) {
            return null;
        }
        return text.replace("\\", "\\\\")
                .replace("{", "\\{")
                .replace("}", "\\}")
                .replace("$", "\\$");
    }
}
