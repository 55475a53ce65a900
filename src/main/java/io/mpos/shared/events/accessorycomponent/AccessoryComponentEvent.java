package io.mpos.shared.events.accessorycomponent;

import io.mpos.core.common.obfuscated.InternalEvent;
import io.mpos.provider.listener.AccessoryComponentListener;

/**
 * An event of an accessory's components (keys, card slot, battery), posted on the bus and
 * dispatched to the accessory component listeners.
 */
public abstract class AccessoryComponentEvent extends InternalEvent<AccessoryComponentListener> {
}
