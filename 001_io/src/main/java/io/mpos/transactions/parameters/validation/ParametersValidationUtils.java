/*
 * Checks that a custom identifier is either null or matches a pattern of zero to 256 letters,
 * digits, underscores or hyphens, and throws a parameter-invalid runtime exception otherwise.
 */
package io.mpos.transactions.parameters.validation;

import io.mpos.errors.ErrorType;
import io.mpos.errors.MposRuntimeException;

import java.util.regex.Pattern;

public class ParametersValidationUtils {

    private static Pattern CUSTOM_ID_REGEX = null;

    public static boolean assertValidCustomIdentifier(String customIdentifier) {
        if(customIdentifier == null) { // null is allowed
            return true;
        }

        // The pattern is compiled on the first non-null call and reused on later calls.
        if(CUSTOM_ID_REGEX == null) {
            CUSTOM_ID_REGEX = Pattern.compile("^[a-zA-Z0-9_-]{0,256}$");
        }

        // An empty string passes, because the allowed length starts at zero.
        if(!CUSTOM_ID_REGEX.matcher(customIdentifier).matches()) {
            throw new MposRuntimeException(ErrorType.PARAMETER_INVALID, String.format("custom identifier '%s' needs to follow the pattern '%s'", customIdentifier, CUSTOM_ID_REGEX.toString()));
        }

        return true;
    }

}
