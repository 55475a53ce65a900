/*
 * Shows a given array of text lines on the Miura accessory's display and reports success or
 * failure to a GenericInteractionComponentListener. busy is true only while the display request is
 * pending. abort() only logs a warning and does not stop the request.
 */
package io.mpos.accessories.miura.obfuscated;

import io.mpos.accessories.components.interaction.GenericInteractionComponentListener;
import io.mpos.accessories.miura.MiuraPaymentAccessory;
import io.mpos.errors.ErrorType;
import io.mpos.errors.MposError;
import io.mpos.logger.Log;
import io.mpos.shared.accessories.modules.listener.GenericOperationSuccessFailureListener;
import io.mpos.shared.errors.DefaultMposError;

public final class DisplayTextInteraction implements AccessoryInteraction {
	private final MiuraPaymentAccessory accessory;
	private String[] text;
	GenericInteractionComponentListener listener;
	boolean busy;

	public DisplayTextInteraction(final MiuraPaymentAccessory accessory, final String[] text, final GenericInteractionComponentListener listener) {
		this.accessory = accessory;
		this.text = text;
		this.listener = listener;
	}

	@Override
	public void start() {
		// A null text fails at once with ACCESSORY_ERROR; busy stays false and nothing is sent to
		// the display.
		if (text == null) {
			listener.failure(new DefaultMposError(ErrorType.ACCESSORY_ERROR, "The text cannot be null"));
			return;
		}
		busy = true;
		accessory.getDisplayModule().displayText(text, new GenericOperationSuccessFailureListener() {
			@Override
			public void onOperationSuccess(final Object operationReference, final Object operationResult) {
				// busy is cleared before the listener is told, so isBusy() is already false inside
				// the callback. A null listener simply receives no result.
				busy = false;
				if (listener != null) {
					listener.success();
				}
			}

			@Override
			public void onOperationFailure(final Object operationReference, final MposError error) {
				busy = false;
				if (listener != null) {
					listener.failure(error);
				}
			}
		});
	}

	@Override
	public void abort() {
		Log.w("MiuraDisplayTextSubComponent", "Displaying text cannot be aborted");
	}

	@Override
	public boolean isBusy() {
		return busy;
	}
}
