/*
 * Declares the prompting operations of an accessory: each call takes a parameter object from the
 * matching builder and reports its outcome through a listener instead of a return value.
 */
package io.mpos.accessories.components.interaction;

import io.mpos.accessories.components.AccessoryComponent;
import io.mpos.accessories.components.interaction.parameters.AskForCardDataParameters;
import io.mpos.accessories.components.interaction.parameters.AskForConfirmationInteractionParameters;
import io.mpos.accessories.components.interaction.parameters.AskForNumberInteractionParameters;

/**
 * Accessory component for showing text and asking the user for numbers, confirmations and card data.
 */
public interface InteractionComponent extends AccessoryComponent {
	void askForNumber(AskForNumberInteractionParameters askForNumberParameters, AskForNumberListener listener);

	void askForConfirmation(AskForConfirmationInteractionParameters askForConfirmationParameters, AskForConfirmationListener askForConfirmationListener);

	/**
	 * Completion or error is reported through the generic listener's success or failure.
	 */
	void displayText(String[] text, GenericInteractionComponentListener listener);

	void displayIdleScreen(GenericInteractionComponentListener listener);

	/**
	 * Card data arrives as a CardData through success, or as aborted with a reason.
	 */
	void askForCardDataWithParameters(AskForCardDataParameters askForCardDataParameters, AskForCardDataListener listener);
}
