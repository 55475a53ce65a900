package io.mpos.shared.events.providercomponent;

import io.mpos.core.common.obfuscated.InternalEvent;
import io.mpos.provider.listener.ProviderComponentListener;

/**
 * An event of the provider's components (transaction and accessory states, displayed texts),
 * posted on the bus and dispatched to the provider component listeners.
 */
public abstract class ProviderComponentEvent extends InternalEvent<ProviderComponentListener> {
}
