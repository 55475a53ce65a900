/*
 * Builds the ExternalLogsUploader from two inputs, DeviceInformation and the HTTP ServiceWrapper,
 * both fetched from their providers and handed to the module's externalLogsUploader method. The
 * scope metadata is empty, so each get() resolves both inputs again and can yield a new uploader.
 * The inputs themselves may still be shared if their own bindings are singletons, as the device
 * information and service wrapper factories in this package record.
 */
package io.mpos.shared.provider.di.module;

import dagger.internal.DaggerGenerated;
import dagger.internal.Factory;
import dagger.internal.Preconditions;
import dagger.internal.QualifierMetadata;
import dagger.internal.ScopeMetadata;

import io.mpos.core.common.obfuscated.ServiceWrapper;
import io.mpos.externallogger.ExternalLogsUploader;
import io.mpos.platform.DeviceInformation;

import javax.inject.Provider;

@ScopeMetadata
@QualifierMetadata
@DaggerGenerated
public final class ExternalLogsUploaderModule_ExternalLogsUploaderFactory implements Factory<ExternalLogsUploader> {
  private final ExternalLogsUploaderModule module;

  private final Provider<DeviceInformation> deviceInformationProvider;

  private final Provider<ServiceWrapper> httpServiceWrapperProvider;

  public ExternalLogsUploaderModule_ExternalLogsUploaderFactory(ExternalLogsUploaderModule module,
      Provider<DeviceInformation> deviceInformationProvider,
      Provider<ServiceWrapper> httpServiceWrapperProvider) {
    this.module = module;
    this.deviceInformationProvider = deviceInformationProvider;
    this.httpServiceWrapperProvider = httpServiceWrapperProvider;
  }

  @Override
  public ExternalLogsUploader get() {
    // Java evaluates the arguments left to right, so device information is resolved before the
    // service wrapper; an exception from the first stops the second from being built.
    return externalLogsUploader(module, deviceInformationProvider.get(), httpServiceWrapperProvider.get());
  }

  public static ExternalLogsUploaderModule_ExternalLogsUploaderFactory create(
      ExternalLogsUploaderModule module, Provider<DeviceInformation> deviceInformationProvider,
      Provider<ServiceWrapper> httpServiceWrapperProvider) {
    return new ExternalLogsUploaderModule_ExternalLogsUploaderFactory(module, deviceInformationProvider, httpServiceWrapperProvider);
  }

  public static ExternalLogsUploader externalLogsUploader(ExternalLogsUploaderModule instance,
      DeviceInformation deviceInformation, ServiceWrapper httpServiceWrapper) {
    // NullPointerException if the module returns no uploader.
    return Preconditions.checkNotNullFromProvides(instance.externalLogsUploader(deviceInformation, httpServiceWrapper));
  }
}
