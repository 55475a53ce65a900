/*
 * Dagger factory for DeviceInformation, which the module's deviceInformation method supplies
 * without any dependencies.
 */
package io.mpos.shared.provider.di.module;

import dagger.internal.DaggerGenerated;
import dagger.internal.Factory;
import dagger.internal.Preconditions;
import dagger.internal.QualifierMetadata;
import dagger.internal.ScopeMetadata;

import io.mpos.platform.DeviceInformation;

@ScopeMetadata("javax.inject.Singleton")
@QualifierMetadata
@DaggerGenerated
public final class DeviceInformationModule_DeviceInformationFactory implements Factory<DeviceInformation> {
  private final DeviceInformationModule module;

  private DeviceInformationModule_DeviceInformationFactory(DeviceInformationModule module) {
    this.module = module;
  }

  @Override
  public DeviceInformation get() {
    // Nothing is kept between calls, so reuse under the Singleton scope named in the metadata is
    // left to whoever holds this factory.
    return deviceInformation(module);
  }

  public static DeviceInformationModule_DeviceInformationFactory create(
      DeviceInformationModule module) {
    return new DeviceInformationModule_DeviceInformationFactory(module);
  }

  public static DeviceInformation deviceInformation(DeviceInformationModule instance) {
    // A null from the module method becomes a NullPointerException here rather than reaching
    // dependents.
    return Preconditions.checkNotNullFromProvides(instance.deviceInformation());
  }
}
