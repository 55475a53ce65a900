package io.mpos.accessories.components.interaction.parameters;

import io.mpos.accessories.components.interaction.ConfirmationKey;

import java.util.EnumSet;

/**
 * Built only through Builder, since both constructors are private.
 */
public class AskForConfirmationInteractionParameters {
    private String[] mPrompt;
    private boolean mCenterText;
    private boolean mShowIdleScreen;
    private EnumSet<ConfirmationKey> mConfirmationKeys;

    private AskForConfirmationInteractionParameters() {
    }

    /**
     * The key set is stored by reference, so later changes to the caller's EnumSet show here.
     */
    private AskForConfirmationInteractionParameters(Builder builder) {
        mPrompt = builder.prompt;
        mCenterText = builder.centerText;
        mShowIdleScreen = builder.showIdleScreen;
        mConfirmationKeys = builder.confirmationKeys;
    }

    public String[] getPrompt() {
        return mPrompt;
    }

    public boolean isCenterText() {
        return mCenterText;
    }

    public boolean isShowIdleScreen() {
        return mShowIdleScreen;
    }

    public EnumSet<ConfirmationKey> getConfirmationKeys() {
        return mConfirmationKeys;
    }

    public static class Builder {
        String[] prompt;
        boolean centerText;
        boolean showIdleScreen;
        EnumSet<ConfirmationKey> confirmationKeys;

        /**
         * Defaults: idle screen shown, keys OK and CANCEL, text not centred.
         */
        public Builder(String[] prompt) {
            this.prompt = prompt;
            this.showIdleScreen = true;
            this.confirmationKeys = EnumSet.of(ConfirmationKey.OK, ConfirmationKey.CANCEL);
        }

        /**
         * Center multiline prompt text
         */
        public Builder centerText(boolean centerText) {
            this.centerText = centerText;
            return this;
        }

        /**
         * Indicates whether the Idle text shall be shown.
         * If the value is not provided, Idle text will be shown.
         */
        public Builder showIdleScreen(boolean showIdleScreen) {
            this.showIdleScreen = showIdleScreen;
            return this;
        }

        /**
         * Set the possible keys for accept a confirmation action. If not set,
         * the keys are defined as 'OK' and 'CANCEL'
         */
        public Builder confirmationKeys(EnumSet<ConfirmationKey> confirmationKeys) {
            // A null set replaces the default, and getConfirmationKeys then returns null.
            this.confirmationKeys = confirmationKeys;
            return this;
        }

        public AskForConfirmationInteractionParameters build() {
            return new AskForConfirmationInteractionParameters(this);
        }
    }
}
