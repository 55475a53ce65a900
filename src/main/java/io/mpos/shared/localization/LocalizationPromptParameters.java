/*
 * Holds one immutable set of inputs for a localized prompt: main prompt key, optional transaction
 * and workflow type, display line width, format arguments and locale. Instances come only from
 * Builder.build, reached through the create methods, createFromTransaction or the public Builder
 * constructors. The static getPrioritizedFullPrompts expands a base key into a most-specific-first
 * list of lookup keys built from the serialized transaction and workflow types. equals and
 * hashCode cover all six fields, so instances can serve as map keys, for example in a cache.
 */
package io.mpos.shared.localization;

import io.mpos.accessories.payment.PaymentAccessory;
import io.mpos.shared.processors.sydatra.services.response.dto.serialization.TransactionTypeSerializer;
import io.mpos.shared.processors.sydatra.services.response.dto.serialization.TransactionWorkflowTypeSerializer;
import io.mpos.shared.provider.AbstractProvider;
import io.mpos.shared.transactions.DefaultTransaction;
import io.mpos.transactions.TransactionType;
import io.mpos.transactions.TransactionWorkflowType;

import java.util.Arrays;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;

public class LocalizationPromptParameters {

    /**
     * May be null when built from a null LocalizationPrompt, or empty when built from NONE.
     */
    private final String mainPrompt;
    private final TransactionType transactionType;
    private final TransactionWorkflowType workflowType;
    private final int lineWidth;
    /**
     * Stored as the same array reference the builder received and returned as is by getArguments,
     * so later changes to that array by a caller show through here.
     */
    private final String[] arguments;
    private final Locale locale;

    private LocalizationPromptParameters(String mainPrompt, TransactionType transactionType, TransactionWorkflowType workflowType, int lineWidth, String[] arguments, Locale locale) {
        this.mainPrompt = mainPrompt;
        this.transactionType = transactionType;
        this.workflowType = workflowType;
        this.lineWidth = lineWidth;
        this.arguments = arguments;
        this.locale = locale;
    }

    /**
     * Example with base "PresentCard", type serialized as T and workflow as W: ["PresentCard.T#W",
     * "PresentCard.T", "PresentCard#W", "PresentCard"]. With only a type: ["PresentCard.T",
     * "PresentCard"]. With neither: ["PresentCard"].
     */
    public static List<String> getPrioritizedFullPrompts(final String basePrompt, final TransactionType transactionType, final TransactionWorkflowType workflowType) {
        List<String> prioritizedPrompts = new LinkedList<>();

        // A null or empty base gives an empty list, not a list holding the base key.
        if (basePrompt == null || basePrompt.isEmpty()) {
            return prioritizedPrompts;
        }

        //first, create complete prompt with base and transaction type and workflow type
        if (transactionType != null) {
            // The combined form needs both types; a workflow without a transaction type gets only
            // the "#" variant.
            if (workflowType != null) {
                prioritizedPrompts.add(String.format("%s.%s#%s", basePrompt,
                        TransactionTypeSerializer.getInstance().serialize(transactionType),
                        TransactionWorkflowTypeSerializer.getInstance().serialize(workflowType)));
            }

            //second, create prompt with base and transaction type
            prioritizedPrompts.add(String.format("%s.%s", basePrompt,
                    TransactionTypeSerializer.getInstance().serialize(transactionType)));
        }

        //third, create prompt with base and workflow type
        if (workflowType != null) {
            prioritizedPrompts.add(String.format("%s#%s", basePrompt,
                    TransactionWorkflowTypeSerializer.getInstance().serialize(workflowType)));
        }

        //last, add just base prompt
        prioritizedPrompts.add(basePrompt);

        return prioritizedPrompts;
    }

    public static Builder create(LocalizationPrompt localizationPrompt) {
        String promptStringValue = localizationPrompt != null ? localizationPrompt.getKey() : null;
        return new Builder(promptStringValue);
    }

    public static Builder create(String mainPrompt) {
        return new Builder(mainPrompt);
    }

    /**
     * The transaction, its accessory and the display module must all be non-null, or a
     * NullPointerException is thrown. Transaction and workflow type are not copied from the
     * transaction; callers set them with subPromptFromTransactionTypeAndWorkflowType.
     */
    public static Builder createFromTransaction(DefaultTransaction transaction, LocalizationPrompt localizationPrompt) {
        String promptStringValue = localizationPrompt != null ? localizationPrompt.getKey() : null;
        Builder builder = new Builder(promptStringValue);
        builder.lineWidth = transaction.getAccessory().getDisplayModule().getLineWidth();
        builder.locale = transaction.getAccessory().getLocale();

        return builder;
    }

    @Override
    public String toString() {
        return "LocalizationPromptParameters{" +
                "mainPrompt='" + mainPrompt + '\'' +
                ", transactionType='" + transactionType + '\'' +
                ", workflowType='" + workflowType + '\'' +
                ", lineWidth=" + lineWidth +
                ", arguments=" + Arrays.toString(arguments) +
                ", locale=" + locale +
                '}';
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        LocalizationPromptParameters that = (LocalizationPromptParameters) o;

        if (lineWidth != that.lineWidth) return false;
        if (mainPrompt != null ? !mainPrompt.equals(that.mainPrompt) : that.mainPrompt != null) return false;
        if (transactionType != null ? !transactionType.equals (that.transactionType) : that.transactionType != null) return false;
        if (workflowType != null ? !workflowType.equals (that.workflowType) : that.workflowType != null) return false;
        // Arguments are compared element by element, so a null array and an empty array are not
        // equal.
        if (!Arrays.equals(arguments, that.arguments)) return false;
        return locale != null ? locale.equals(that.locale) : that.locale == null;

    }

    @Override
    public int hashCode() {
        int result = mainPrompt != null ? mainPrompt.hashCode() : 0;
        result = 31 * result + (transactionType != null ? transactionType.hashCode() : 0);
        result = 31 * result + (workflowType != null ? workflowType.hashCode() : 0);
        result = 31 * result + lineWidth;
        result = 31 * result + Arrays.hashCode(arguments);
        result = 31 * result + (locale != null ? locale.hashCode() : 0);
        return result;
    }

    public int getLineWidth() {
        return lineWidth;
    }

    public String[] getArguments() {
        return arguments;
    }

    public Locale getLocale() {
        return locale;
    }

    public String getMainPrompt() {
        return mainPrompt;
    }

    public TransactionType getTransactionType() {
        return transactionType;
    }

    public TransactionWorkflowType getWorkflowType() {
        return workflowType;
    }

    /**
     * Setters overwrite earlier values, so the last call for a field wins.
     */
    public static class Builder {

        private String mainPrompt;
        private TransactionType transactionType;
        private TransactionWorkflowType workflowType;
        /**
         * Used when neither lineWidth nor initFromPaymentAccessory is called.
         */
        private int lineWidth = 40;
        private String[] arguments;
        /**
         * Read once, when the builder is created; a later change to AbstractProvider.sLocale does
         * not reach builders that already exist.
         */
        private Locale locale = AbstractProvider.sLocale;

        private Builder () {

        }

        public Builder (String mainPrompt) {
            this.mainPrompt = mainPrompt;
        }

        public Builder (LocalizationPrompt localizationPrompt) {
            this.mainPrompt = localizationPrompt != null ? localizationPrompt.getKey() : null;
        }

        public Builder locale(Locale locale) {
            this.locale = locale;
            return this;
        }

        /**
         * Calling this with no values stores an empty array, which equals treats as different from
         * the null default.
         */
        public Builder arguments(final String... arguments) {
            this.arguments = arguments;
            return this;
        }

        public Builder lineWidth(final int lineWidth) {
            this.lineWidth = lineWidth;
            return this;
        }

        public Builder subPromptFromTransactionTypeAndWorkflowType(TransactionType transactionType, TransactionWorkflowType workflowType) {
            this.transactionType = transactionType;
            this.workflowType = workflowType;
            return this;
        }

        /**
         * Overwrites both locale and lineWidth, so any earlier locale() or lineWidth() call is
         * lost; call those afterwards to override.
         */
        public Builder initFromPaymentAccessory(PaymentAccessory paymentAccessory) {
            this.locale = paymentAccessory.getLocale();
            this.lineWidth = paymentAccessory.getDisplayModule().getLineWidth();
            return this;
        }

        /**
         * Each call makes a new instance from the current fields, so one builder can produce
         * several instances, and those instances share the same arguments array.
         */
        public LocalizationPromptParameters build() {
            return new LocalizationPromptParameters(mainPrompt, transactionType, workflowType, lineWidth, arguments, locale);
        }
    }

}
