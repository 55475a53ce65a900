package io.mpos.accessories.components.input;

import io.mpos.accessories.components.ErrorListener;

import java.math.BigDecimal;

public interface AskForTipListener extends ErrorListener {
	/**
	 * Called with the entered tip.
	 *
	 * @param tip the tip value
	 */
	void success(BigDecimal tip);

	/**
	 * Called when tip entry is cancelled instead of completed.
	 */
	void cancel();
}
