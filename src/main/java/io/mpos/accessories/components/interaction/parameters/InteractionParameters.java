/*
 * Stateless factory whose nested Builder opens the number-entry and confirmation builders; the
 * outer class cannot be instantiated.
 */
package io.mpos.accessories.components.interaction.parameters;

import io.mpos.accessories.components.interaction.InteractionPrompt;

/**
 * Builder of the parameters for the {@link io.mpos.accessories.components.interaction.InteractionComponent}.
 */
public class InteractionParameters {
	private InteractionParameters() {
	}

	/**
	 * Each call returns a new builder, so one instance can serve many requests; the index overload
	 * leaves both prompts null.
	 */
	public static class Builder {
		public AskForNumberInteractionParameters.Builder askForNumber(InteractionPrompt interactionPrompt) {
			return new AskForNumberInteractionParameters.Builder(interactionPrompt);
		}

		public AskForNumberInteractionParameters.Builder askForNumber(int[] promptIndexes) {
			return new AskForNumberInteractionParameters.Builder(promptIndexes);
		}

		public AskForConfirmationInteractionParameters.Builder askForConfirmation(String[] prompt) {
			return new AskForConfirmationInteractionParameters.Builder(prompt);
		}
	}
}
