/*
 * Converts tipping configuration between the payment SDK's TransactionProcessParameters and a
 * request model whose steps object has one slot per tip kind. The two-argument constructor walks
 * the SDK steps, turns each tipping step into the matching request object through the private
 * convertSdk helpers and stores it in steps. asSdkTransactionProcessParameters goes the other way:
 * it rebuilds SDK tipping parameters from the first filled slot it finds, and getMaxTip and
 * getSuggestedTip turn separate amount and percentage fields back into AmountOrPercentage values.
 * The steps field is the only state the two directions share, and it stays null when there was
 * nothing to convert.
 */
package io.sydatra.payserver.bridge.model.message.request.executetransaction;

import io.mpos.shared.transactionprovider.processparameters.steps.tipping.AmountOrPercentage;
import io.mpos.shared.transactions.TransactionAmount;
import io.mpos.transactionprovider.processparameters.TransactionProcessParameters;
import io.mpos.transactionprovider.processparameters.steps.ProcessStepParameters;
import io.mpos.transactionprovider.processparameters.steps.tipping.AskForFixedPercentageStepParametersBuilder;
import io.mpos.transactionprovider.processparameters.steps.tipping.TippingParameters;
import io.mpos.transactionprovider.processparameters.steps.tipping.TippingProcessStepParameters;
import io.mpos.transactions.parameters.TransactionParameters;

import java.math.BigDecimal;

@SuppressWarnings("deprecation")
public class ExecuteTransactionRequestProcessParameters {

    /**
     * Null after the no-argument constructor or after SDK parameters with no steps; in that case
     * asSdkTransactionProcessParameters builds parameters without any step.
     */
    private ExecuteTransactionRequestProcessParametersSteps steps;

    /**
     * Leaves steps null, so a conversion back to SDK parameters adds no step until setSteps is
     * called.
     */
    public ExecuteTransactionRequestProcessParameters() {
    }

    /**
     * Requires processParameters to be non-null. transactionParameters is read only for normal,
     * total and percentage-choice tips, where its amount and currency are combined into a
     * TransactionAmount.
     */
    public ExecuteTransactionRequestProcessParameters(TransactionProcessParameters processParameters, TransactionParameters transactionParameters) {
        // A null or empty step list leaves steps null rather than creating an empty steps object.
        if (processParameters.getSteps() != null && !processParameters.getSteps().isEmpty()) {
            this.steps = new ExecuteTransactionRequestProcessParametersSteps();
            processParameters.getSteps().forEach(step -> {
                // Only TIPPING steps are converted; the outer switch has no other case, so steps
                // of any other type are dropped.
                switch (step.getType()) {
                    case TIPPING:
                        TippingProcessStepParameters tippingProcessStepParameters = (TippingProcessStepParameters) step;
                        // Each tip type writes its own slot. A second step of the same type
                        // overwrites the first, while steps of different types can fill several
                        // slots at once.
                        switch (tippingProcessStepParameters.getTipType()) {
                            case NORMAL:
                                // The cast assumes a NORMAL step carries Normal parameters; any
                                // other parameter class throws ClassCastException here.
                                ExecuteTransactionRequestTippingProcessParameters normalTip = convertSdkBasicTipToP3((TippingParameters.BasicTippingParameters.Normal) tippingProcessStepParameters.getParameters(), transactionParameters);
                                this.steps.setAskForTip(normalTip);
                                break;
                            case TOTAL:
                                ExecuteTransactionRequestTippingProcessParameters totalTip = convertSdkBasicTipToP3((TippingParameters.BasicTippingParameters.Total) tippingProcessStepParameters.getParameters(), transactionParameters);
                                this.steps.setAskForTotalAmount(totalTip);
                                break;
                            case PERCENTAGE_CHOICE:
                                ExecuteTransactionRequestPercentageChoiceTippingProcessParameters percentChoiceTip = convertSdkPercentChoiceTipToP3((TippingParameters.PercentageChoice) tippingProcessStepParameters.getParameters(), transactionParameters);
                                this.steps.setAskForPercentageChoiceTip(percentChoiceTip);
                                break;
                            case FIXED_PERCENTAGE:
                                ExecuteTransactionRequestFixedTippingProcessParameters fixedTip = convertSdkFixedTipToP3((TippingParameters.Fixed) tippingProcessStepParameters.getParameters());
                                this.steps.setAskForFixedTip(fixedTip);
                                break;
                            // Tip types other than these four leave steps unchanged for this step.
                            default:
                                break;
                        }
                        break;
                }
            });
        }
    }

    /**
     * Shared by normal and total tips. The suggested tip and the maximum tip each go to either an
     * amount field or a percentage field, chosen by their AmountOrPercentage subtype, so at most
     * one field of each pair is set. An Amount is read through getAmount with a TransactionAmount
     * built from the transaction's amount and currency.
     */
    private ExecuteTransactionRequestTippingProcessParameters convertSdkBasicTipToP3(TippingParameters.BasicTippingParameters tippingParameters, TransactionParameters transactionParameters) {
        ExecuteTransactionRequestTippingProcessParameters tippingProcessParams = new ExecuteTransactionRequestTippingProcessParameters();
        TransactionAmount transactionAmount = new TransactionAmount(transactionParameters.getAmount(), transactionParameters.getCurrency());
        if (tippingParameters.getSuggestedTip() != null) {
            if (tippingParameters.getSuggestedTip() instanceof AmountOrPercentage.Amount) {
                tippingProcessParams.setSuggestedAmount(tippingParameters.getSuggestedTip().getAmount(transactionAmount));
            } else {
                // Any suggested tip that is not an Amount is handled as a Percentage by this cast.
                tippingProcessParams.setSuggestedPercentage(((AmountOrPercentage.Percentage) tippingParameters.getSuggestedTip()).getPercentage());
            }
        }
        if (tippingParameters.getMaxTip() != null) {
            if (tippingParameters.getMaxTip() instanceof AmountOrPercentage.Amount) {
                tippingProcessParams.setMaxTipAmount(tippingParameters.getMaxTip().getAmount(transactionAmount));
            } else if (tippingParameters.getMaxTip() instanceof AmountOrPercentage.Percentage) {
                tippingProcessParams.setMaxTipPercentage(((AmountOrPercentage.Percentage) tippingParameters.getMaxTip()).getPercentage());
            }
        }
        // The SDK's integer-digit count is stored in the decimalDigits field. A null count skips
        // the setter, and the same holds for the fraction digits below.
        if (tippingParameters.getIntegerDigits() != null) {
            tippingProcessParams.setDecimalDigits(tippingParameters.getIntegerDigits());
        }
        if (tippingParameters.getFractionDigits() != null) {
            tippingProcessParams.setFractionDigits(tippingParameters.getFractionDigits());
        }
        // Both confirmation flags are copied without a null check.
        tippingProcessParams.setShowAddTipConfirmationScreen(tippingParameters.isShowAddTipConfirmationScreen());
        tippingProcessParams.setShowTotalAmountConfirmationScreen(tippingParameters.isShowTotalAmountConfirmationScreen());
        return tippingProcessParams;
    }

    /**
     * Copies the three preset percentages and the total-amount confirmation flag without null
     * checks, then converts the nested custom-tip parameters separately.
     */
    private ExecuteTransactionRequestPercentageChoiceTippingProcessParameters convertSdkPercentChoiceTipToP3(TippingParameters.PercentageChoice tippingParameters, TransactionParameters transactionParameters) {
        ExecuteTransactionRequestPercentageChoiceTippingProcessParameters tippingProcessParams = new ExecuteTransactionRequestPercentageChoiceTippingProcessParameters();
        tippingProcessParams.setPercentage1(tippingParameters.getPercentage1());
        tippingProcessParams.setPercentage2(tippingParameters.getPercentage2());
        tippingProcessParams.setPercentage3(tippingParameters.getPercentage3());
        tippingProcessParams.setShowTotalAmountConfirmationScreen(tippingParameters.isShowTotalAmountConfirmationScreen());
        // getCustomParameters must be non-null here, because convertSdkCustomTipToP3 reads from it
        // without a check.
        tippingProcessParams.setCustom(convertSdkCustomTipToP3(tippingParameters.getCustomParameters(), transactionParameters));
        return tippingProcessParams;
    }
    
    /**
     * Fills the custom-tip object that sits inside a percentage choice. It has no confirmation
     * flags, and both digit counts are copied even when null.
     */
    private ExecuteTransactionRequestCustomTippingProcessParameters convertSdkCustomTipToP3(TippingParameters.BasicTippingParameters.Normal tippingParameters, TransactionParameters transactionParameters){
        ExecuteTransactionRequestCustomTippingProcessParameters tippingProcessParams = new ExecuteTransactionRequestCustomTippingProcessParameters();
        TransactionAmount transactionAmount = new TransactionAmount(transactionParameters.getAmount(), transactionParameters.getCurrency());
        if (tippingParameters.getSuggestedTip() != null) {
            if (tippingParameters.getSuggestedTip() instanceof AmountOrPercentage.Amount) {
                tippingProcessParams.setSuggestedAmount(tippingParameters.getSuggestedTip().getAmount(transactionAmount));
            } else if (tippingParameters.getSuggestedTip() instanceof AmountOrPercentage.Percentage) {
                tippingProcessParams.setSuggestedPercentage(((AmountOrPercentage.Percentage) tippingParameters.getSuggestedTip()).getPercentage());
            }
        }
        if (tippingParameters.getMaxTip() != null) {
            if (tippingParameters.getMaxTip() instanceof AmountOrPercentage.Amount) {
                tippingProcessParams.setMaxTipAmount(((AmountOrPercentage.Amount) tippingParameters.getMaxTip()).getAmount());
            } else if (tippingParameters.getMaxTip() instanceof AmountOrPercentage.Percentage) {
                tippingProcessParams.setMaxTipPercentage(((AmountOrPercentage.Percentage) tippingParameters.getMaxTip()).getPercentage());
            }
        }
        tippingProcessParams.setDecimalDigits(tippingParameters.getIntegerDigits());
        tippingProcessParams.setFractionDigits(tippingParameters.getFractionDigits());
        return tippingProcessParams;
    }

    /**
     * Only the fixed percentage is carried over.
     */
    private ExecuteTransactionRequestFixedTippingProcessParameters convertSdkFixedTipToP3(TippingParameters.Fixed tippingParameters) {
        ExecuteTransactionRequestFixedTippingProcessParameters tippingProcessParams = new ExecuteTransactionRequestFixedTippingProcessParameters();
        tippingProcessParams.setPercentage(tippingParameters.getFixedPercentage());
        return tippingProcessParams;
    }

    /**
     * Builds SDK parameters with at most one tipping step. The slots are checked in the order
     * normal, total, fixed, percentage choice, and the first non-null slot wins, so any later
     * slots are ignored. For example, with askForTip and askForFixedTip both set, only a Normal
     * tipping step is added.
     */
    public TransactionProcessParameters asSdkTransactionProcessParameters() {
        TransactionProcessParameters.Builder builder = new TransactionProcessParameters.Builder();

        if (this.steps != null) {
            ExecuteTransactionRequestTippingProcessParameters normalTipParameters = this.steps.getAskForTip();
            ExecuteTransactionRequestTippingProcessParameters totalTipParameters = this.steps.getAskForTotalAmount();
            ExecuteTransactionRequestFixedTippingProcessParameters fixedTipParameters = this.steps.getAskForFixedTip();
            ExecuteTransactionRequestPercentageChoiceTippingProcessParameters percentageChoiceTipParameters = this.steps.getAskForPercentageChoiceTip();

            if (normalTipParameters != null) {
                // getMaxTip and getSuggestedTip prefer the amount field over the percentage field
                // when both are set.
                TippingParameters.BasicTippingParameters.Normal parameters = new TippingParameters.BasicTippingParameters.Normal(
                        getMaxTip(normalTipParameters),
                        getSuggestedTip(normalTipParameters),
                        normalTipParameters.isShowAddTipConfirmationScreen(),
                        normalTipParameters.isShowTotalAmountConfirmationScreen(),
                        normalTipParameters.getDecimalDigits(),
                        normalTipParameters.getFractionDigits());

                ProcessStepParameters processStepParameters = new TippingProcessStepParameters(parameters);
                builder.addStep(processStepParameters);

            } else if (totalTipParameters != null) {
                TippingParameters.BasicTippingParameters.Total parameters = new TippingParameters.BasicTippingParameters.Total(
                        getMaxTip(totalTipParameters),
                        getSuggestedTip(totalTipParameters),
                        totalTipParameters.isShowAddTipConfirmationScreen(),
                        totalTipParameters.isShowTotalAmountConfirmationScreen(), false,
                        totalTipParameters.getDecimalDigits(),
                        totalTipParameters.getFractionDigits());

                ProcessStepParameters processStepParameters = new TippingProcessStepParameters(parameters);
                builder.addStep(processStepParameters);

            } else if (fixedTipParameters != null) {
                // Uses the fixed-percentage step builder rather than a constructor. A null
                // percentage is never passed to the builder.
                AskForFixedPercentageStepParametersBuilder tipBuilder = new TippingProcessStepParameters.Builder()
                        .askForFixedPercentageAmount();

                if (fixedTipParameters.getPercentage() != null) {
                    tipBuilder.fixedPercentage(fixedTipParameters.getPercentage());
                }

                ProcessStepParameters processStepParameters = tipBuilder.build();
                builder.addStep(processStepParameters);
                
            } else if (percentageChoiceTipParameters != null){
                // Default Normal parameters are used when the request has no custom object, so the
                // PercentageChoice always receives a non-null custom tip.
                TippingParameters.BasicTippingParameters.Normal custom = new TippingParameters.BasicTippingParameters.Normal();
                if (percentageChoiceTipParameters.getCustom()!=null){
                    ExecuteTransactionRequestCustomTippingProcessParameters customParameters = percentageChoiceTipParameters.getCustom();
                    // The custom tip never shows the add-tip confirmation screen, and it reuses
                    // the total-amount flag of the percentage choice.
                    custom = new TippingParameters.BasicTippingParameters.Normal(
                            getMaxTip(customParameters),
                            getSuggestedTip(customParameters),
                            false,
                            percentageChoiceTipParameters.isShowTotalAmountConfirmationScreen(),
                            customParameters.getDecimalDigits(),
                            customParameters.getFractionDigits());
                }
                // Missing preset percentages become BigDecimal.ZERO. For example, percentage1=10,
                // percentage2=null and percentage3=20 give the choices 10, 0 and 20.
                TippingParameters.PercentageChoice parameters = new TippingParameters.PercentageChoice(
                        percentageChoiceTipParameters.getPercentage1()!=null?percentageChoiceTipParameters.getPercentage1():BigDecimal.ZERO,
                        percentageChoiceTipParameters.getPercentage2()!=null?percentageChoiceTipParameters.getPercentage2():BigDecimal.ZERO,
                        percentageChoiceTipParameters.getPercentage3()!=null?percentageChoiceTipParameters.getPercentage3():BigDecimal.ZERO,
                        custom,
                        percentageChoiceTipParameters.isShowTotalAmountConfirmationScreen()
                        );
                ProcessStepParameters processStepParameters = new TippingProcessStepParameters(parameters);
                builder.addStep(processStepParameters);
            }
        }

        return builder.build();
    }

    public ExecuteTransactionRequestProcessParametersSteps getSteps() {
        return steps;
    }

    public void setSteps(ExecuteTransactionRequestProcessParametersSteps steps) {
        this.steps = steps;
    }

    /**
     * Accepts the custom parameters and also the tipping parameters, which extend them. It returns
     * an Amount when maxTipAmount is set, otherwise a Percentage when maxTipPercentage is set,
     * otherwise null. With an amount of 5 and a percentage of 10 it returns Amount(5).
     */
    public AmountOrPercentage getMaxTip(ExecuteTransactionRequestCustomTippingProcessParameters tippingParameters) {
        AmountOrPercentage maxTip = null;
        BigDecimal maxTipAmount = tippingParameters.getMaxTipAmount();
        BigDecimal maxTipPercentage = tippingParameters.getMaxTipPercentage();
        if (maxTipAmount != null) {
            maxTip = new AmountOrPercentage.Amount(maxTipAmount);
        } else if (maxTipPercentage != null) {
            maxTip = new AmountOrPercentage.Percentage(maxTipPercentage);
        }
        return maxTip;
    }

    /**
     * Uses the same precedence as getMaxTip: suggestedAmount wins over suggestedPercentage, and
     * null is returned when neither is set.
     */
    public AmountOrPercentage getSuggestedTip(ExecuteTransactionRequestCustomTippingProcessParameters tippingParameters) {
        AmountOrPercentage suggestedTip = null;
        BigDecimal suggestedAmount = tippingParameters.getSuggestedAmount();
        BigDecimal suggestedPercentage = tippingParameters.getSuggestedPercentage();
        if (suggestedAmount != null) {
            suggestedTip = new AmountOrPercentage.Amount(suggestedAmount);
        } else if (suggestedPercentage != null) {
            suggestedTip = new AmountOrPercentage.Percentage(suggestedPercentage);
        }
        return suggestedTip;
    }
}
