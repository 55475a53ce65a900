/*
 * Supplies DeviceInformation taken from a PlatformToolkit. Each get() resolves the toolkit from
 * its Provider, passes it to provideDeviceInformation on the module companion, and checks the
 * result for null. Unlike the unscoped factories next to it, this binding records ProviderScope.
 * The component can therefore reuse one instance within that scope, while the class itself stores
 * nothing beyond the toolkit Provider.
 */
package io.mpos.shared.provider;

import dagger.internal.DaggerGenerated;
import dagger.internal.Factory;
import dagger.internal.Preconditions;
import dagger.internal.QualifierMetadata;
import dagger.internal.ScopeMetadata;

import io.mpos.platform.DeviceInformation;
import io.mpos.platform.PlatformToolkit;

import javax.inject.Provider;

/**
 * The scope is only metadata here. A direct call to get() still asks the toolkit provider and the
 * companion again.
 */
@ScopeMetadata("io.mpos.shared.provider.di.ProviderScope")
@QualifierMetadata
@DaggerGenerated
public final class DefaultProviderModule_Companion_ProvideDeviceInformationFactory implements Factory<DeviceInformation> {
  private final Provider<PlatformToolkit> platformKitProvider;

  public DefaultProviderModule_Companion_ProvideDeviceInformationFactory(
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

  public static DeviceInformation provideDeviceInformation(PlatformToolkit platformKit) {
    // A null DeviceInformation from the companion makes this call throw rather than return.
    return Preconditions.checkNotNullFromProvides(DefaultProviderModule.Companion.provideDeviceInformation(platformKit));
  }
}
