/*
 * Dagger factory for DefaultJwtTokenRepository: get() takes a DeviceInformation from the held
 * provider and passes it to newInstance, which calls the constructor directly. create is the
 * static way to wrap a provider in a factory. get() builds a new repository on each call, so the
 * factory does not apply the Singleton scope recorded in its annotation.
 */
package io.mpos.network.jwt;

import dagger.internal.DaggerGenerated;
import dagger.internal.Factory;
import dagger.internal.QualifierMetadata;
import dagger.internal.ScopeMetadata;

import io.mpos.platform.DeviceInformation;

import javax.inject.Provider;

@ScopeMetadata("javax.inject.Singleton")
@QualifierMetadata
@DaggerGenerated
public final class DefaultJwtTokenRepository_Factory implements Factory<DefaultJwtTokenRepository> {
  /**
   * Not resolved when the factory is built; get() resolves it once for each repository it creates.
   */
  private final Provider<DeviceInformation> deviceInformationProvider;

  public DefaultJwtTokenRepository_Factory(Provider<DeviceInformation> deviceInformationProvider) {
    this.deviceInformationProvider = deviceInformationProvider;
  }

  @Override
  public DefaultJwtTokenRepository get() {
    return newInstance(deviceInformationProvider.get());
  }

  public static DefaultJwtTokenRepository_Factory create(
      Provider<DeviceInformation> deviceInformationProvider) {
    return new DefaultJwtTokenRepository_Factory(deviceInformationProvider);
  }

  public static DefaultJwtTokenRepository newInstance(DeviceInformation deviceInformation) {
    return new DefaultJwtTokenRepository(deviceInformation);
  }
}
