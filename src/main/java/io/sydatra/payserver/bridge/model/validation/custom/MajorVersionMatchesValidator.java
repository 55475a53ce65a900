/*
 * Parses the annotation's version once in initialize, then parses each checked value the same way
 * and compares only the two major numbers.
 */
package io.sydatra.payserver.bridge.model.validation.custom;

import javax.validation.ConstraintValidator;
import javax.validation.ConstraintValidatorContext;

/**
 * Validates that a version string has the same major version as the one given in {@link MajorVersionMatches}.
 */
public class MajorVersionMatchesValidator implements ConstraintValidator<MajorVersionMatches, String> {

    private ProtocolVersion matchVersion;

    @Override
    public void initialize(MajorVersionMatches constraintAnnotation) {
        matchVersion = new ProtocolVersion(constraintAnnotation.version());
    }

    @Override
    public boolean isValid(String value, ConstraintValidatorContext context) {
        // A new ProtocolVersion is built for every value, and when the major numbers are equal the
        // result is true whatever the other parts of the version hold.
        ProtocolVersion checkVersion = new ProtocolVersion(value);
        if (isMajorVersionMatching(matchVersion, checkVersion)) {
            return true;
        } else {
            context.disableDefaultConstraintViolation();
            // Replaces the default message with one that names the whole expected version,
            // attached to the validated property itself.
            context.buildConstraintViolationWithTemplate("must have the major version matching "+ matchVersion.toString()).addConstraintViolation();
            return false;
        }
    }

    private boolean isMajorVersionMatching(ProtocolVersion matchVersion, ProtocolVersion checkVersion) {
        return matchVersion.getMajor() == checkVersion.getMajor();
    }


}
