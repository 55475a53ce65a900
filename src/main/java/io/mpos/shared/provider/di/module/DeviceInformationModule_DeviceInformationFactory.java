/*
 * Supplies DeviceInformation straight from the module's deviceInformation method. The factory
 * holds only the module and calls it on every get(), leaving singleton reuse to the holder of the
 * factory.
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

  public DeviceInformationModule_DeviceInformationFactory(DeviceInformationModule module) {
    this.module = module;
  }

  @Override
  public DeviceInformation get() {
    return deviceInformation(module);
  }

  public static DeviceInformationModule_DeviceInformationFactory create(
      DeviceInformationModule module) {
    return new DeviceInformationModule_DeviceInformationFactory(module);
  }

  public static DeviceInformation deviceInformation(DeviceInformationModule instance) {
    // A null from the module becomes a NullPointerException here, so consumers of
    // DeviceInformation can use the value without their own null check.
    return Preconditions.checkNotNullFromProvides(instance.deviceInformation());
  }
}
