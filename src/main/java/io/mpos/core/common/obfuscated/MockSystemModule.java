/*
 * System module that answers information, configuration, software, firmware, initialize and
 * restart requests with success. The configuration, software and firmware setters each remove
 * their matching component from the configuration's set of pending update components. They do this
 * before scheduling a delayed background reply, so a later check finds that component already
 * cleared. Information, configuration reads and initialize reply synchronously on the calling
 * thread.
 */
package io.mpos.core.common.obfuscated;

import io.mpos.accessories.AccessoryType;
import io.mpos.accessories.AccessoryUpdateRequirementComponent;
import io.mpos.accessories.payment.PaymentAccessory;
import io.mpos.mock.Breakpoint;
import io.mpos.mock.MockConfiguration;
import io.mpos.mock.MockDelay;
import io.mpos.shared.accessories.modules.AbstractSystemModule;
import io.mpos.shared.accessories.modules.listener.SystemGetConfigurationListener;
import io.mpos.shared.accessories.modules.listener.SystemGetInformationListener;
import io.mpos.shared.accessories.modules.listener.SystemInitializeListener;
import io.mpos.shared.accessories.modules.listener.SystemRestartListener;
import io.mpos.shared.accessories.modules.listener.SystemSetConfigurationListener;
import io.mpos.shared.accessories.modules.listener.SystemSetSoftwareListener;
import io.mpos.shared.provider.WhitelistAccessoryRequirement;
import io.mpos.shared.workflows.accessory.ConfigurationItem;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class MockSystemModule extends AbstractSystemModule {

	private final MockConfiguration mockConfiguration;
	private final MockDelay mockDelay;

	public MockSystemModule(final MockConfiguration mockConfiguration, final PaymentAccessory accessory, final MockDelay mockDelay) {
		super(accessory);
		this.mockConfiguration = mockConfiguration;
		this.mockDelay = mockDelay;
	}

	@Override
	public void getInformation(SystemGetInformationListener listener) {
		// Reports the accessory's own details with type MOCK.
		listener.success(mAccessory, mAccessory.getAccessoryDetails(), AccessoryType.MOCK);
	}

	@Override
	public void getConfiguration(SystemGetConfigurationListener listener) {
		Set<ConfigurationItem> configurationItems = new HashSet<ConfigurationItem>();
		// Always a single fixed item.
		configurationItems.add(new ConfigurationItem("mock", "v1.mock", "#mock", ""));
		listener.success(mAccessory, configurationItems);
	}

	@Override
	public void setConfiguration(List<WhitelistAccessoryRequirement> accessoryConfigurationRequirements, final SystemSetConfigurationListener listener) {
			// The removal is synchronous, and the listener gets back the same requirements list it
			// was given, with a false flag.
			mockConfiguration.getUpdateRequirementComponents().remove(AccessoryUpdateRequirementComponent.CONFIGURATION);

			bolts.Task.callInBackground(() -> {
				// Only this setter waits under a named breakpoint; software, firmware and restart
				// use the plain short delay.
				mockDelay.waitDelayShort(Breakpoint.SET_CONFIGURATION);
				listener.success(mAccessory, accessoryConfigurationRequirements, false);
				return null;
			});
	}

	@Override
	public void setSoftware(List<WhitelistAccessoryRequirement> accessorySoftwareRequirements, final SystemSetSoftwareListener listener) {
			mockConfiguration.getUpdateRequirementComponents().remove(AccessoryUpdateRequirementComponent.SOFTWARE);

			bolts.Task.callInBackground(() -> {
				mockDelay.waitDelayShort();
				listener.success(mAccessory, accessorySoftwareRequirements, false);
				return null;
			});
	}

	@Override
	public void setFirmware(List<WhitelistAccessoryRequirement> accessoryFirmwareRequirements, final SystemSetSoftwareListener listener) {
			// Same pattern as setSoftware, but it clears FIRMWARE.
			mockConfiguration.getUpdateRequirementComponents().remove(AccessoryUpdateRequirementComponent.FIRMWARE);

			bolts.Task.callInBackground(() -> {
				mockDelay.waitDelayShort();
				listener.success(mAccessory, accessoryFirmwareRequirements, false);
				return null;
			});
	}

	@Override
	public void initialize(SystemInitializeListener listener) {
		// Synchronous success with no delay.
		listener.success(mAccessory);
	}

	@Override
	public void restart(SystemRestartListener listener) {
		// Restart replies from a background task after the short delay.
		bolts.Task.callInBackground(() -> {
			mockDelay.waitDelayShort();
			listener.success(mAccessory);
			return null;
		});
	}

}
