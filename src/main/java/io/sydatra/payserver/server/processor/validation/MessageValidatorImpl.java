/*
 * Runs Bean Validation over an incoming MasterMessage with the ValidationSequence group. If any
 * constraint is violated, it builds an ERROR-status reply that describes every violation. The
 * injected javax.validation Validator does the checking, and createErrorMessage only formats what
 * it reports.
 */
package io.sydatra.payserver.server.processor.validation;

import io.sydatra.payserver.bridge.model.message.MasterMessage;
import io.sydatra.payserver.bridge.model.message.MessageStatus;
import io.sydatra.payserver.bridge.model.message.MessageType;
import io.sydatra.payserver.bridge.model.message.response.MessageError;
import io.sydatra.payserver.bridge.model.validation.ValidationSequence;
import io.sydatra.payserver.server.exception.converter.P3ErrorTypes;

import java.util.Set;
import java.util.stream.Collectors;

import javax.inject.Inject;
import javax.validation.ConstraintViolation;
import javax.validation.Validator;

public class MessageValidatorImpl implements MessageValidator {

    private Validator validator;

    @Inject
    public MessageValidatorImpl(Validator validator) {
        this.validator = validator;
    }

    @Override
    public MessageValidationResult validate(MasterMessage message) {
        Set<ConstraintViolation<MasterMessage>> violations = validator.validate(message, ValidationSequence.class);
        if (violations.isEmpty()) {
            return new MessageValidationResult(true);
        } else {
            return new MessageValidationResult(false, createErrorMessage(violations, message));
        }
    }

    /**
     * Calling getResponseType on a null type would throw, so a message without a type gets
     * UNKNOWN_RESPONSE as its reply type instead.
     */
    private MasterMessage createErrorMessage(Set<ConstraintViolation<MasterMessage>> violations, MasterMessage message) {
        MasterMessage result = new MasterMessage();
        result.setStatus(MessageStatus.ERROR);
        if (message.getType() != null) {
            result.setType(message.getType().getResponseType());
        } else {
            result.setType(MessageType.UNKNOWN_RESPONSE);
        }
        MessageError messageError = new MessageError();
        // The error is tagged with the message-validation type from P3ErrorTypes, and its text
        // lists every violation.
        messageError.setType(P3ErrorTypes.MESSAGE_VALIDATION.getType());
        // Each violation becomes "path message", and these are joined with ". ". For example,
        // violations on a and b give "a msg1. b msg2". Their order follows the Set's iteration
        // order.
        String statusMessage = String.join(". ", violations.stream()
                .map(violation -> violation.getPropertyPath() + " " + violation.getMessage())
                .collect(Collectors.toList()));
        messageError.setMessage(statusMessage);
        result.setError(messageError);
        return result;
    }

}
