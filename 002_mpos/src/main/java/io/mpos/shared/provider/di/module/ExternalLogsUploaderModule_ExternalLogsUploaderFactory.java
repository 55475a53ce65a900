/*
 * Provides an ExternalLogsUploader by passing device information and an HTTP service wrapper to
 * ExternalLogsUploaderModule.externalLogsUploader. The factory holds the module instance and two
 * providers. get resolves both providers at call time, and the static externalLogsUploader then
 * invokes the module and rejects a null result. ScopeMetadata records no scope, so nothing here
 * keeps the uploader between calls.
 */
package io.mpos.shared.provider.di.module;

import dagger.internal.DaggerGenerated;
import dagger.internal.Factory;
import dagger.internal.Preconditions;
import dagger.internal.Provider;
import dagger.internal.QualifierMetadata;
import dagger.internal.ScopeMetadata;

import io.mpos.core.common.obfuscated.HttpServiceWrapper;
import io.mpos.externallogger.ExternalLogsUploader;
import io.mpos.platform.DeviceInformation;

@ScopeMetadata
@QualifierMetadata
@DaggerGenerated
public final class ExternalLogsUploaderModule_ExternalLogsUploaderFactory implements Factory<ExternalLogsUploader> {
  private final ExternalLogsUploaderModule module;

  private final Provider<DeviceInformation> deviceInformationProvider;

  private final Provider<HttpServiceWrapper> httpServiceWrapperProvider;

  private ExternalLogsUploaderModule_ExternalLogsUploaderFactory(ExternalLogsUploaderModule module,
      Provider<DeviceInformation> deviceInformationProvider,
      Provider<HttpServiceWrapper> httpServiceWrapperProvider) {
    this.module = module;
    this.deviceInformationProvider = deviceInformationProvider;
    this.httpServiceWrapperProvider = httpServiceWrapperProvider;
  }

  @Override
  public ExternalLogsUploader get() {
    // Providers are resolved in argument order, device information first, on every get, so each
    // call may produce a separate uploader.
    return externalLogsUploader(module, deviceInformationProvider.get(), httpServiceWrapperProvider.get());
  }

  public static ExternalLogsUploaderModule_ExternalLogsUploaderFactory create(
      ExternalLogsUploaderModule module, Provider<DeviceInformation> deviceInformationProvider,
      Provider<HttpServiceWrapper> httpServiceWrapperProvider) {
    return new ExternalLogsUploaderModule_ExternalLogsUploaderFactory(module, deviceInformationProvider, httpServiceWrapperProvider);
  }

  /**
   * Static, so code that already holds the module and both dependencies can build an uploader
   * without creating this factory.
   */
  public static ExternalLogsUploader externalLogsUploader(ExternalLogsUploaderModule instance,
      DeviceInformation deviceInformation, HttpServiceWrapper httpServiceWrapper) {
    return Preconditions.checkNotNullFromProvides(instance.externalLogsUploader(deviceInformation, httpServiceWrapper));
  }
}
