/*
 * Dagger factory that builds a DefaultJwtTokenRepository from a DeviceInformation supplied by a
 * provider. The factory is made through create, which keeps the provider; each get call then asks
 * that provider for a DeviceInformation and passes it to newInstance, which calls the constructor.
 */
package io.mpos.network.jwt;

import dagger.internal.DaggerGenerated;
import dagger.internal.Factory;
import dagger.internal.Provider;
import dagger.internal.QualifierMetadata;
import dagger.internal.ScopeMetadata;

import io.mpos.platform.DeviceInformation;

/**
 * The singleton scope is recorded only as metadata here, since get itself constructs a new
 * repository on every call.
 */
@ScopeMetadata("javax.inject.Singleton")
@QualifierMetadata
@DaggerGenerated
public final class DefaultJwtTokenRepository_Factory implements Factory<DefaultJwtTokenRepository> {
  private final Provider<DeviceInformation> deviceInformationProvider;

  private DefaultJwtTokenRepository_Factory(
      Provider<DeviceInformation> deviceInformationProvider) {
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
