package io.mpos.platform;

import io.mpos.accessories.Accessory;
import io.mpos.accessories.parameters.AccessoryParameters;
import io.mpos.platform.encryption.StorageKeyProvider;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Platform-specific entry point that hands out device information, assets, accessories, events,
 * localization, image compression, text-to-speech, SQL and storage keys.
 */
public interface PlatformToolkit {
	
	/**
	 * @return Information about current device.
	 */
	public DeviceInformation getDeviceInformation();

	/**
	 * @return Loader for internal assets.
	 */
	public AssetsLoader getAssetsLoader();

	/**
	 * @param accessoryParameters The parameters which define the type of accessory. 
	 * @return A new accessory object which can be used with the {@link io.mpos.provider.Provider} to interact with the accessory.
	 */
	public Accessory createAccessory(AccessoryParameters accessoryParameters);
	
	/**
	 * @return The current implementation of the EventDispatcher.
	 */
	public EventDispatcher getEventDispatcher();

	/**
	 * @return The current implementation of the LocalizationToolbox.
	 */
	public SettableLocalizationToolbox getLocalizationToolbox();
	
	/**
	 * @return True if the current library is built for debugging. This is useful for activating temporary log- or development options. False for production code.
	 */
	public boolean isDebugBuild();
	
	/**
	 * @return image helper object for compressing images regarding image's original size.
	 */
	public AbstractImageHelper getImageHelper();

	/**
	 * May return null; callers must handle a missing text-to-speech proxy.
	 */
	@Nullable
	public TextToSpeechProxy getTextToSpeechProxy();

	/**
	 * Declared non-null, so callers need no null check.
	 */
	@NotNull
	public SqlDriverFactory getSqlDriverFactory();

	/**
	 * Declared non-null, so callers need no null check.
	 */
	@NotNull
	public StorageKeyProvider getStorageKeyProvider();
}
