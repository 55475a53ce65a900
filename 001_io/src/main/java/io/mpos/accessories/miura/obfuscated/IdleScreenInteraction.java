/*
 * Returns the Miura display to its idle screen and passes the outcome to a
 * GenericInteractionComponentListener, with busy true from start() until the display module
 * answers. abort() only logs a warning and leaves the request running.
 */
package io.mpos.accessories.miura.obfuscated;

import io.mpos.accessories.Accessory;
import io.mpos.accessories.components.interaction.GenericInteractionComponentListener;
import io.mpos.accessories.miura.MiuraPaymentAccessory;
import io.mpos.errors.MposError;
import io.mpos.logger.Log;
import io.mpos.shared.accessories.modules.listener.DisplayIdleScreenListener;

public final class IdleScreenInteraction implements AccessoryInteraction {
	private MiuraPaymentAccessory accessory;
	GenericInteractionComponentListener listener;
	boolean busy;

	public IdleScreenInteraction(final MiuraPaymentAccessory accessory, final GenericInteractionComponentListener listener) {
		this.accessory = accessory;
		this.listener = listener;
	}

	@Override
	public void start() {
		this.busy = true;
		accessory.getDisplayModule().displayIdleScreen(new DisplayIdleScreenListener() {
			@Override
			public void success(final Accessory accessory) {
				// busy is cleared before the listener runs. Unlike the text interaction, there is
				// no null check here, so a null listener would throw in both callbacks.
				IdleScreenInteraction.this.busy = false;
				IdleScreenInteraction.this.listener.success();
			}

			@Override
			public void failure(final Accessory accessory, final MposError exception) {
				IdleScreenInteraction.this.busy = false;
				IdleScreenInteraction.this.listener.failure(exception);
			}
		});
	}

	@Override
	public void abort() {
		Log.w("MiuraDisplayIdleScreenComponent", "Displaying idle screen cannot be aborted");
	}

	@Override
	public boolean isBusy() {
		return busy;
	}
}
