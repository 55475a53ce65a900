/*
 * Parameters for a card-data request: the prompts to show, the idle-screen flag, a moto strategy
 * and type, and the transaction type and workflow type. The nested Builder collects them and the
 * private constructor copies them into the outer object. After that, only the two transaction
 * fields can change, through setters. Equality, hashing and toString look only at the prompts and
 * the idle flag.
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
     * Copies the builder's references, so the prompt array is shared with whoever passed it to the
     * Builder.
     */
    private AskForCardDataParameters(Builder builder) {
        cardDataPrompts = builder.cardDataPrompts;
        showIdleScreen = builder.showIdleScreen;
        motoStrategy = builder.motoStrategy;
        motoType = builder.motoType;
        transactionWorkflowType = builder.transactionWorkflowType;
        transactionType = builder.transactionType;
    }

    @Nullable
    public MotoType getMotoType() {
        return motoType;
    }

    @Override
    public String toString() {
        return "AskForCardDataParameters{" +
                "cardDataPrompts=" + Arrays.toString(cardDataPrompts) +
                ", showIdleScreen=" + showIdleScreen +
                '}';
    }

    /**
     * Ignores the moto and transaction settings: two instances with equal prompt arrays and the
     * same idle flag are equal even if their moto types differ; Arrays.equals also treats two null
     * arrays as equal.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof AskForCardDataParameters)) return false;

        AskForCardDataParameters that = (AskForCardDataParameters) o;

        if (showIdleScreen != that.showIdleScreen) return false;
        return Arrays.equals(cardDataPrompts, that.cardDataPrompts);
    }

    /**
     * Built from the same two fields as equals, so changing the transaction type or workflow type
     * through their setters leaves the hash unchanged.
     */
    @Override
    public int hashCode() {
        int result = Arrays.hashCode(cardDataPrompts);
        result = 31 * result + (showIdleScreen ? 1 : 0);
        return result;
    }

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

    public void setTransactionType(final TransactionType transactionType) {
        this.transactionType = transactionType;
    }

    public TransactionWorkflowType getTransactionWorkflowType() {
        return transactionWorkflowType;
    }

    public void setTransactionWorkflowType(final TransactionWorkflowType workflowType) {
        this.transactionWorkflowType = workflowType;
    }

    public static class Builder {

        private CardDataPrompt[] cardDataPrompts;
        /**
         * False unless showIdleScreen() is called, and this builder offers no way to reset it,
         * unlike the number and confirmation builders, which default to true.
         */
        private boolean showIdleScreen;
        /**
         * getMotoStrategy returns this instance unless motoStrategy() replaces it, possibly with
         * null.
         */
        private MotoStrategy motoStrategy = DefaultMotoStrategy.INSTANCE;
        private MotoType motoType;
        private TransactionType transactionType;
        private TransactionWorkflowType transactionWorkflowType;

        /**
         * The prompt array is required at construction; a null array is accepted, and
         * Arrays.toString then prints "null".
         */
        public Builder(CardDataPrompt[] cardDataPrompts) {
            this.cardDataPrompts = cardDataPrompts;
        }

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

        /**
         * These method sets the transaction workflow type that this component might need to inspect.
         */
        public Builder withTransactionWorkflowType(@Nullable TransactionWorkflowType transactionWorkflowType) {
            this.transactionWorkflowType = transactionWorkflowType;
            return this;
        }

        /**
         * These method sets the transaction type that this component might need to inspect.
         */
        public Builder withTransactionType(@Nullable TransactionType transactionType) {
            this.transactionType = transactionType;
            return this;
        }

        public AskForCardDataParameters build() {
            return new AskForCardDataParameters(this);
        }

    }
}
