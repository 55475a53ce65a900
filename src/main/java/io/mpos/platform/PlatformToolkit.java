/*
 * Groups accessors for platform-specific services, so shared code can reach device, localization,
 * image, speech and storage support through one object.
 */
package io.mpos.platform;

import io.mpos.accessories.Accessory;
import io.mpos.accessories.parameters.AccessoryParameters;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public interface PlatformToolkit {
    DeviceInformation getDeviceInformation();

    AssetsLoader getAssetsLoader();

    Accessory createAccessory(AccessoryParameters accessoryParameters);

    EventDispatcher getEventDispatcher();

    SettableLocalizationToolbox getLocalizationToolbox();

    boolean isDebugBuild();

    AbstractImageHelper getImageHelper();

    /**
     * May return null, so callers must check before using text-to-speech.
     */
    @Nullable
    TextToSpeechProxy getTextToSpeechProxy();

    /**
     * get an SqlDriverFactory implementation corresponding to the current platform
     *
     * @return SqlDriverFactory for this platform
     */
    @NotNull
    SqlDriverFactory getSqlDriverFactory();
}
