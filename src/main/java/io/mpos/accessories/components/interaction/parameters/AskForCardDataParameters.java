/*
 * Carries the settings for a card-data request: the prompts to show, an idle-screen flag, a MOTO
 * strategy and type, and the transaction type and workflow. Callers fill an
 * AskForCardDataParameters.Builder and call build, which copies each builder field into a new
 * instance. After that, only the transaction type and workflow can change, through their setters.
 */
package io.mpos.accessories.components.interaction.parameters;

import io.mpos.accessories.components.interaction.CardDataPrompt;
import io.mpos.accessories.components.interaction.moto.DefaultMotoStrategy;
import io.mpos.accessories.components.interaction.moto.MotoStrategy;
import io.mpos.accessories.components.interaction.moto.MotoType;
import io.mpos.transactions.TransactionType;
import io.mpos.transactions.TransactionWorkflowType;

import java.util.Arrays;

import org.jetbrains.annotations.Nullable;

public class AskForCardDataParameters {

    private CardDataPrompt[] cardDataPrompts;
    private boolean showIdleScreen;
    private MotoStrategy motoStrategy;
    private MotoType motoType;
    private TransactionType transactionType;
    private TransactionWorkflowType transactionWorkflowType;

    /**
     * Copies references only, so the prompt array is shared with the builder and with whoever
     * passed it in.
     */
    private AskForCardDataParameters(Builder builder) {
        this.cardDataPrompts = builder.cardDataPrompts;
        this.showIdleScreen = builder.showIdleScreen;
        this.motoStrategy = builder.motoStrategy;
        this.motoType = builder.motoType;
        this.transactionWorkflowType = builder.transactionWorkflowType;
        this.transactionType = builder.transactionType;
    }

    public @Nullable MotoType getMotoType() {
        return motoType;
    }

    /**
     * Prints only the prompts and the idle-screen flag.
     */
    @Override
    public String toString() {
        return "AskForCardDataParameters{" +
                "cardDataPrompts=" + Arrays.toString(cardDataPrompts) +
                ", showIdleScreen=" + showIdleScreen +
                '}';
    }

    /**
     * Equality looks only at the prompts, compared element by element with Arrays.equals, and the
     * idle-screen flag. Two instances that differ only in their MOTO or transaction settings
     * therefore compare equal.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof AskForCardDataParameters)) return false;

        AskForCardDataParameters that = (AskForCardDataParameters) o;

        if (showIdleScreen != that.showIdleScreen) return false;
        return Arrays.equals(cardDataPrompts, that.cardDataPrompts);

    }

    @Override
    public int hashCode() {
        // Built from the same two fields that equals uses, so equal objects get equal hashes.
        int result = Arrays.hashCode(cardDataPrompts);
        result = 31 * result + (showIdleScreen ? 1 : 0);
        return result;
    }

    /**
     * Returns the stored array itself, so changes made through the returned array show up in this
     * object.
     */
    public CardDataPrompt[] getCardDataPrompts() {
        return cardDataPrompts;
    }

    public boolean isShowIdleScreen() {
        return showIdleScreen;
    }

    public MotoStrategy getMotoStrategy() {
        return motoStrategy;
    }

    public TransactionType getTransactionType() {
        return transactionType;
    }

    /**
     * Setting this does not change equals or hashCode, because neither of them uses this field.
     */
    public void setTransactionType(TransactionType transactionType) {
        this.transactionType = transactionType;
    }

    public TransactionWorkflowType getTransactionWorkflowType() {
        return transactionWorkflowType;
    }

    public void setTransactionWorkflowType(TransactionWorkflowType transactionWorkflowType) {
        this.transactionWorkflowType = transactionWorkflowType;
    }

    public static class Builder {
        private CardDataPrompt[] cardDataPrompts;
        private boolean showIdleScreen;
        /**
         * The MOTO strategy falls back to DefaultMotoStrategy.INSTANCE when motoStrategy is never
         * called. motoType and both transaction fields stay null unless they are set.
         */
        private MotoStrategy motoStrategy = DefaultMotoStrategy.INSTANCE;
        private MotoType motoType;
        private TransactionType transactionType;
        private TransactionWorkflowType transactionWorkflowType;

        public Builder(CardDataPrompt[] cardDataPrompts) {
            this.cardDataPrompts = cardDataPrompts;
        }

        /**
         * The flag starts false, and the builder can only switch it on.
         */
        public Builder showIdleScreen() {
            this.showIdleScreen = true;
            return this;
        }

        public Builder motoStrategy(MotoStrategy motoStrategy) {
            this.motoStrategy = motoStrategy;
            return this;
        }

        public Builder motoType(@Nullable MotoType motoType) {
            this.motoType = motoType;
            return this;
        }

        public Builder withTransactionWorkflowType(@Nullable TransactionWorkflowType transactionWorkflowType) {
            this.transactionWorkflowType = transactionWorkflowType;
            return this;
        }

        public Builder withTransactionType(@Nullable TransactionType transactionType) {
            this.transactionType = transactionType;
            return this;
        }

        /**
         * Each call creates a new instance, so one builder can produce several parameter sets.
         */
        public AskForCardDataParameters build() {
            return new AskForCardDataParameters(this);
        }

    }

}
