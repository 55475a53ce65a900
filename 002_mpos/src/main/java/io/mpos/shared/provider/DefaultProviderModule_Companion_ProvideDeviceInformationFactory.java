/*
 * Supplies DeviceInformation in the provider scope named in ScopeMetadata by asking the module's
 * companion to derive it from a PlatformToolkit. get fetches the toolkit from its provider and
 * passes it to the static provideDeviceInformation. Because that method is static, other code can
 * reach the same logic without a factory instance.
 */
package io.mpos.shared.provider;

import dagger.internal.DaggerGenerated;
import dagger.internal.Factory;
import dagger.internal.Preconditions;
import dagger.internal.Provider;
import dagger.internal.QualifierMetadata;
import dagger.internal.ScopeMetadata;

import io.mpos.platform.DeviceInformation;
import io.mpos.platform.PlatformToolkit;

@ScopeMetadata("io.mpos.shared.provider.di.ProviderScope")
@QualifierMetadata
@DaggerGenerated
public final class DefaultProviderModule_Companion_ProvideDeviceInformationFactory implements Factory<DeviceInformation> {
  private final Provider<PlatformToolkit> platformKitProvider;

  private DefaultProviderModule_Companion_ProvideDeviceInformationFactory(
      Provider<PlatformToolkit> platformKitProvider) {
    this.platformKitProvider = platformKitProvider;
  }

  @Override
  public DeviceInformation get() {
    return provideDeviceInformation(platformKitProvider.get());
  }

  public static DefaultProviderModule_Companion_ProvideDeviceInformationFactory create(
      Provider<PlatformToolkit> platformKitProvider) {
    return new DefaultProviderModule_Companion_ProvideDeviceInformationFactory(platformKitProvider);
  }

  /**
   * If the companion method returns null, this fails with a NullPointerException instead of
   * passing null on to dependents.
   */
  public static DeviceInformation provideDeviceInformation(PlatformToolkit platformKit) {
    return Preconditions.checkNotNullFromProvides(DefaultProviderModule.Companion.provideDeviceInformation(platformKit));
  }
}
