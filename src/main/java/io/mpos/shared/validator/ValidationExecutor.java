package io.mpos.shared.validator;

import java.util.ArrayList;
import java.util.List;

/**
 * Utility class for validating some component by invoking an ordered list of
 * validators. All validators take a ValidatorContext as an input with the ValidationResult
 * of the whole validation.
 *
 */
public class ValidationExecutor {

	private static final String TAG = "ValidationExecutor";
	private ValidatorContext context;
	private ValidationResult result;
	private List<Validator> validators;
	private boolean failFast;

	/**
	 * Instances come only from create() and are set up by chaining with() and failFast().
	 */
	private ValidationExecutor() {
		this.context = new ValidatorContext();
		this.result = new ValidationResult();
		this.validators = new ArrayList<Validator>();
		this.failFast = false;
	}

	public static ValidationExecutor create() {
		return new ValidationExecutor();
	}

	public ValidationExecutor with(Validator validator) {
		validators.add(validator);
		return this;
	}

	public ValidationExecutor failFast() {
		this.failFast = true;
		return this;
	}

	public ValidationResult validate() {
		// With no validators the result is returned as is, and the context never gets it.
		if (validators.isEmpty()) {
			return result;
		}

		// The same result object is returned on every call and is never reset, so a second run
		// adds to the first.
		context.setResult(result);
		try {
			// Validators run in the order added. Without failFast all of them run, so each can add
			// its own errors.
			for (Validator validator : validators) {
				boolean valid = validator.validate(context);
				if (!valid) {
					result.setSuccess(false);
					if(failFast) {
						break;
					}
				}
			}
		}
		catch (Exception e) {
			// An exception ends the loop even without failFast. The remaining validators are
			// skipped, and a generic error with code 0 is added.
			result.setSuccess(false);
			result.addError(ValidationError.create("Exception occurred during validation", 0));
		}

		return result;
	}
}
