/*
 * Status module whose attach methods all do nothing: no listener is stored or called, so no
 * accessory, card, battery, key or interaction update ever reaches a caller. Only the accessory
 * given to the constructor is kept, by the superclass.
 */
package io.mpos.core.common.obfuscated;

import io.mpos.accessories.payment.PaymentAccessory;
import io.mpos.shared.accessories.modules.AbstractStatusModule;
import io.mpos.shared.accessories.modules.listener.AccessoryBatteryStatusUpdateListener;
import io.mpos.shared.accessories.modules.listener.AccessoryCardStatusUpdateListener;
import io.mpos.shared.accessories.modules.listener.AccessoryInteractionUpdateEventListener;
import io.mpos.shared.accessories.modules.listener.AccessoryKeyUpdateListener;
import io.mpos.shared.accessories.modules.listener.AccessoryStatusUpdateListener;

public class MockStatusModule extends AbstractStatusModule {
	public MockStatusModule(final PaymentAccessory paymentAccessory) {
		super(paymentAccessory);
	}

	/**
	 * Returns without registering the listener, so a caller waiting for a first status update
	 * never gets one.
	 */
	@Override
	public void attachToAccessoryStatusUpdates(AccessoryStatusUpdateListener listener) {

	}

	@Override
	public void attachToCardStatusUpdates(AccessoryCardStatusUpdateListener listener) {

	}

	@Override
	public void attachToBatteryStatusUpdates(AccessoryBatteryStatusUpdateListener listener) {

	}

	@Override
	public void attachToKeyPressedUpdates(AccessoryKeyUpdateListener listener) {

	}

	@Override
	public void attachToInteractionEventsUpdates(AccessoryInteractionUpdateEventListener listener) {

	}
}
