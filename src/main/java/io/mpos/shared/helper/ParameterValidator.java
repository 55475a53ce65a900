package io.mpos.shared.helper;

import io.mpos.errors.ErrorType;
import io.mpos.errors.MposRuntimeException;
import io.mpos.shared.errors.DefaultMposError;

import java.util.Iterator;
import java.util.List;

/**
 * Validates parallel lists of parameter values and labels, throwing an MposRuntimeException that
 * names the first offending label. Values and labels are paired by position, and the walk stops at
 * the end of the shorter list, so values without a label are never checked.
 */
public final class ParameterValidator {
    public static void checkNull(final List<Object> parametersToCheckNull, final List<String> labelsOfParameters) {
        Iterator<Object> parametersIterator = parametersToCheckNull.iterator();
        Iterator<String> labelsIterator = labelsOfParameters.iterator();

        while (parametersIterator.hasNext() && labelsIterator.hasNext()) {
            Object currentParameter = parametersIterator.next();
            String currentLabel = labelsIterator.next();

            if (currentParameter == null) {
                throwException(ErrorType.PARAMETER_MISSING, currentLabel + " is null");
            }
        }
    }

    public static void checkEmpty(final List<String> parametersToCheckEmpty, final List<String> labelsOfParameters) {
        Iterator<String> parametersIterator = parametersToCheckEmpty.iterator();
        Iterator<String> labelsIterator = labelsOfParameters.iterator();

        while (parametersIterator.hasNext() && labelsIterator.hasNext()) {
            String currentParameter = parametersIterator.next();
            String currentLabel = labelsIterator.next();

            // A null value would throw NullPointerException here rather than an
            // MposRuntimeException.
            if (currentParameter.isEmpty()) {
                throwException(ErrorType.PARAMETER_INVALID, currentLabel + " is empty");
            }
        }
    }

    public static void checkNullOrEmpty(final List<String> parametersToCheckNullOrEmpty, final List<String> labelsOfParameters) {
        // The raw List cast lets the String list reuse checkNull. The null check runs first, so
        // checkEmpty never sees a null: a null value fails with PARAMETER_MISSING and an empty
        // string fails with PARAMETER_INVALID.
        checkNull((List) parametersToCheckNullOrEmpty, labelsOfParameters);
        checkEmpty(parametersToCheckNullOrEmpty, labelsOfParameters);
    }

    private static void throwException(final ErrorType errorType, final String errorText) {
        throw new MposRuntimeException(new DefaultMposError(errorType, errorText));
    }
}
