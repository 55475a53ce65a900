/*
 * Carries the shared ValidationResult to each validator, so errors added here land in the
 * executor's result.
 */
package io.mpos.shared.validator;

public class ValidatorContext {

	private ValidationResult result;

	public ValidationResult getResult() {
		return result;
	}

	public void setResult(ValidationResult result) {
		this.result = result;
	}

	/**
	 * Requires setResult to have been called first, as ValidationExecutor.validate does before
	 * running validators; otherwise result is null.
	 */
	public void addError(ValidationError error) {
		result.addError(error);
	}
}
