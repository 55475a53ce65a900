/*
 * Dagger factory that builds an HttpSdkBackendApi from a ServiceWrapper provider and a
 * DeviceInformation provider. get resolves the device information on every call. It passes the
 * service wrapper provider itself on unresolved, so when a wrapper is obtained is left to
 * HttpSdkBackendApi.
 */
package io.mpos.core.common.obfuscated;

import dagger.internal.DaggerGenerated;
import dagger.internal.Factory;
import dagger.internal.QualifierMetadata;
import dagger.internal.ScopeMetadata;

import io.mpos.platform.DeviceInformation;

import javax.inject.Provider;

@ScopeMetadata
@QualifierMetadata
@DaggerGenerated
@SuppressWarnings({
    "unchecked",
    "rawtypes",
    "KotlinInternal",
    "KotlinInternalInJava"
})
public final class DeviceServiceFactory implements Factory<HttpSdkBackendApi> {
  private final Provider<ServiceWrapper> serviceWrapperProvider;

  private final Provider<DeviceInformation> deviceInformationProvider;

  public DeviceServiceFactory(Provider<ServiceWrapper> serviceWrapperProvider,
      Provider<DeviceInformation> deviceInformationProvider) {
    this.serviceWrapperProvider = serviceWrapperProvider;
    this.deviceInformationProvider = deviceInformationProvider;
  }

  @Override
  public HttpSdkBackendApi get() {
    return newInstance(serviceWrapperProvider, deviceInformationProvider.get());
  }

  // Only stores the two providers; no HttpSdkBackendApi exists until get is called.
  public static DeviceServiceFactory create(Provider<ServiceWrapper> serviceWrapperProvider,
      Provider<DeviceInformation> deviceInformationProvider) {
    return new DeviceServiceFactory(serviceWrapperProvider, deviceInformationProvider);
  }

  public static HttpSdkBackendApi newInstance(Provider<ServiceWrapper> serviceWrapperProvider,
      DeviceInformation deviceInformation) {
    return new HttpSdkBackendApi(serviceWrapperProvider, deviceInformation);
  }
}
