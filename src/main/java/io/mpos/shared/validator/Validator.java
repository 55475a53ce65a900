package io.mpos.shared.validator;

/**
 * One check run by a ValidationExecutor. It adds its errors to the context and answers whether it passed.
 */
public interface Validator {

	boolean validate(ValidatorContext context);
}
