/*
 * Base for accessory component listeners whose battery, card and key callbacks all have empty
 * bodies, so subclasses override only the events they handle.
 */
package io.mpos.provider.listener;

import io.mpos.accessories.Accessory;
import io.mpos.accessories.AccessoryBatteryState;
import io.mpos.accessories.events.AccessoryCardEvent;
import io.mpos.accessories.events.AccessoryKeyEvent;

public class DefaultAccessoryComponentListener implements AccessoryComponentListener {

	@Override
	public void onAccessoryBatteryEvent(Accessory accessory, AccessoryBatteryState batteryState, int batteryLevel) {
		//defaults do nothing
	}

	@Override
	public void onAccessoryCardEvent(Accessory accessory, AccessoryCardEvent accessoryCardEvent) {
		//defaults do nothing
	}

	@Override
	public void onAccessoryKeyEvent(Accessory accessory, AccessoryKeyEvent accessoryKeyEvent) {
	}
}
