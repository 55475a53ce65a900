package io.mpos.accessories.components.input;

import io.mpos.errors.MposError;

import java.math.BigDecimal;

/**
 * This interface contains the callbacks that can be invoked by the mPOS SDK.
 */

public interface AskForTipListener2 {

    /**
     * Is invoked when an interaction (enter add tip screen) was successful and provides the added tip amount.
     * If the total amount is requested (AskForTipParameters.Builder.askForTotalAmount()), the amount will be the total amount.
     * If the add tip amount is requested (AskForTipParameters.Builder.askForTipAmount()), the amount will be the addTipAmount.
     *
     * @param addTipAmount the added tip amount
     */
    void success(BigDecimal addTipAmount);

    /**
     * Is invoked when the callback was aborted by the user.
     */
    void aborted();

    /**
     * Is invoked when the interaction failed.
     *
     * @param error the mPOS error
     */
    void failure(MposError error);
}
