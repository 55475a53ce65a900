/*
 * Describes one number-entry prompt and can be built only through the nested Builder, because both
 * constructors are private. The builder collects the prompt identity (an InteractionPrompt pair or
 * an array of prompt indexes), the input format and digit bounds, an optional default value, an
 * optional amount and currency, and flags for auto-confirm, idle screen and skipping. build copies
 * all of them into the outer object, which then offers only getters.
 */
package io.mpos.accessories.components.interaction.parameters;

import io.mpos.accessories.components.interaction.InteractionPrompt;
import io.mpos.transactions.Currency;

import java.math.BigDecimal;

/**
 * Contains the parameters to ask the user for a number.
 */
public class AskForNumberInteractionParameters {
	/**
	 * Null when the builder was created from prompt indexes, since that constructor sets neither
	 * prompt.
	 */
	private InteractionPrompt interactionPrompt;
	private InteractionPrompt auxiliaryInteractionPrompt;
	/**
	 * Boxed so that null means no format was requested; numberFormat sets both digit counts
	 * together.
	 */
	private Integer integerDigits;
	private Integer fractionDigits;
	private boolean autoConfirm;
	private BigDecimal defaultNumber;
	private BigDecimal amount;
	private Currency currency;
	private boolean showIdleScreen;
	private int[] promptIndexes;
	/**
	 * Null unless set through the builder; the Byte values are stored as given, with no range or
	 * ordering check here.
	 */
	private Byte maximumNumberOfDigits;
	private Byte minimumNumberOfDigits;
	private boolean isSkippable;

	private AskForNumberInteractionParameters() {
	}

	/**
	 * Copies references, so the promptIndexes array is shared with the builder and its caller.
	 */
	private AskForNumberInteractionParameters(Builder builder) {
		this.interactionPrompt = builder.interactionPrompt;
		this.auxiliaryInteractionPrompt = builder.auxiliaryInteractionPrompt;
		this.integerDigits = builder.integerDigits;
		this.fractionDigits = builder.fractionDigits;
		this.defaultNumber = builder.defaultNumber;
		this.autoConfirm = builder.autoConfirm;
		this.amount = builder.amount;
		this.currency = builder.currency;
		this.showIdleScreen = builder.showIdleScreen;
		this.promptIndexes = builder.promptIndexes;
		this.maximumNumberOfDigits = builder.maximumNumberOfDigits;
		this.minimumNumberOfDigits = builder.minimumNumberOfDigits;
		this.isSkippable = builder.isSkippable;
	}

	public InteractionPrompt getInteractionPrompt() {
		return interactionPrompt;
	}

	public InteractionPrompt getAuxiliaryInteractionPrompt() {
		return auxiliaryInteractionPrompt;
	}

	public boolean isAutoConfirm() {
		return autoConfirm;
	}

	public Integer getIntegerDigits() {
		return integerDigits;
	}

	public Integer getFractionDigits() {
		return fractionDigits;
	}

	public BigDecimal getDefaultNumber() {
		return defaultNumber;
	}

	/**
	 * True only when both amount and currency are non-null; the builder starts currency at
	 * UNKNOWN, so amount decides unless displayAmountOnTop passed a null currency, e.g. (12.50,
	 * null) gives false.
	 */
	public boolean isDisplayAmount() {
		return amount != null && currency != null;
	}

	public Currency getCurrency() {
		return currency;
	}

	public BigDecimal getAmount() {
		return amount;
	}

	public boolean isShowIdleScreen() {
		return showIdleScreen;
	}

	public int[] getPromptIndexes() {
		return promptIndexes;
	}

	public Byte getMaximumNumberOfDigits() {
		return maximumNumberOfDigits;
	}

	public Byte getMinimumNumberOfDigits() {
		return minimumNumberOfDigits;
	}

	public boolean isSkippable() {
		return isSkippable;
	}

	public static class Builder {
		InteractionPrompt interactionPrompt;
		InteractionPrompt auxiliaryInteractionPrompt;
		Integer integerDigits;
		Integer fractionDigits;
		boolean autoConfirm;
		BigDecimal defaultNumber;
		/**
		 * Starts at UNKNOWN rather than null, so getCurrency returns UNKNOWN when
		 * displayAmountOnTop was never called.
		 */
		Currency currency = Currency.UNKNOWN;
		BigDecimal amount;
		boolean showIdleScreen;
		int[] promptIndexes;
		Byte maximumNumberOfDigits;
		Byte minimumNumberOfDigits;
		boolean isSkippable;

		/**
		 * The auxiliary prompt defaults to EMPTY and the idle screen to shown; autoConfirm and
		 * skippable start false.
		 */
		public Builder(InteractionPrompt interactionPrompt) {
			this.interactionPrompt = interactionPrompt;
			this.auxiliaryInteractionPrompt = InteractionPrompt.EMPTY;
			this.showIdleScreen = true;
		}

        /**
         * Determines the main and secondary texts to be displayed on the screen.
         *
         * @param interactionPrompt  the prompt identifying the main text
         * @param auxiliaryInteractionPrompt the prompt identifying the secondary text
         */
        public Builder(InteractionPrompt interactionPrompt, InteractionPrompt auxiliaryInteractionPrompt) {
			this.interactionPrompt = interactionPrompt;
			this.auxiliaryInteractionPrompt = auxiliaryInteractionPrompt;
			this.showIdleScreen = true;
		}

		/**
		 * @param promptIndexes array of indexes of the prompts to show on the entry screen
		 */
		public Builder(int[] promptIndexes) {
			// Leaves both InteractionPrompt fields null, unlike the prompt constructors; only the
			// idle-screen default is set besides the indexes.
			this.promptIndexes = promptIndexes;
			this.showIdleScreen = true;
		}

		/**
		 * Defines the expected format of the user input.
         *
		 * @param integerDigits  Expected integer digits of the number to be entered.
		 * @param fractionDigits Expected fraction digits of the number to be entered.
		 */
		public Builder numberFormat(int integerDigits, int fractionDigits) {
			// The int arguments are autoboxed, so after this call both digit getters return
			// non-null values.
			this.integerDigits = integerDigits;
			this.fractionDigits = fractionDigits;
			return this;
		}

		public Builder autoConfirm(boolean autoConfirm) {
			this.autoConfirm = autoConfirm;
			return this;
		}

		public Builder defaultNumber(BigDecimal defaultNumber) {
			this.defaultNumber = defaultNumber;

			return this;
		}

		/**
		 * Sets both values that isDisplayAmount checks; passing null for either turns the amount
		 * display off.
		 */
		public Builder displayAmountOnTop(BigDecimal amount, Currency currency) {
			this.amount = amount;
			this.currency = currency;

			return this;
		}

		/**
		 * Indicates whether the Idle text shall be shown.
		 * Default value is true
		 */
		public Builder showIdleScreen(boolean showIdleScreen) {
			this.showIdleScreen = showIdleScreen;
			return this;
		}

		public Builder maximumNumberOfDigits(Byte maximumNumberOfDigits) {
			this.maximumNumberOfDigits = maximumNumberOfDigits;
			return this;
		}

		public Builder minimumNumberOfDigits(Byte minimumNumberOfDigits) {
			this.minimumNumberOfDigits = minimumNumberOfDigits;
			return this;
		}

		public Builder skippable(boolean skippable) {
			this.isSkippable = skippable;
			return this;
		}

		public AskForNumberInteractionParameters build() {
			return new AskForNumberInteractionParameters(this);
		}
	}
}
