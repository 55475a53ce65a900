/*
 * Dagger factory for the AuthJwtBoundary, scoped to ProviderScope. get() resolves
 * DeviceInformation and then AssetsHandler from their providers and passes both to the module's
 * provideAuthJwtBoundary, which builds the boundary. A null result is rejected with a
 * NullPointerException, both on this path and when the static method is called directly with
 * resolved values.
 */
package io.mpos.shared.provider.di.module;

import com.pelvinex.auth.AuthJwtBoundary;

import dagger.internal.DaggerGenerated;
import dagger.internal.Factory;
import dagger.internal.Preconditions;
import dagger.internal.Provider;
import dagger.internal.QualifierMetadata;
import dagger.internal.ScopeMetadata;

import io.mpos.platform.DeviceInformation;
import io.mpos.shared.helper.AssetsHandler;

@ScopeMetadata("io.mpos.shared.provider.di.ProviderScope")
@QualifierMetadata
@DaggerGenerated
public final class AuthJwtBoundaryModule_ProvideAuthJwtBoundaryFactory implements Factory<AuthJwtBoundary> {
  private final AuthJwtBoundaryModule module;

  private final Provider<DeviceInformation> deviceInformationProvider;

  private final Provider<AssetsHandler> assetsHandlerProvider;

  private AuthJwtBoundaryModule_ProvideAuthJwtBoundaryFactory(AuthJwtBoundaryModule module,
      Provider<DeviceInformation> deviceInformationProvider,
      Provider<AssetsHandler> assetsHandlerProvider) {
    this.module = module;
    this.deviceInformationProvider = deviceInformationProvider;
    this.assetsHandlerProvider = assetsHandlerProvider;
  }

  @Override
  public AuthJwtBoundary get() {
    // Both inputs are fetched on each call and no result is kept here, so holding one instance per
    // ProviderScope is left to whoever holds this factory.
    return provideAuthJwtBoundary(module, deviceInformationProvider.get(), assetsHandlerProvider.get());
  }

  public static AuthJwtBoundaryModule_ProvideAuthJwtBoundaryFactory create(
      AuthJwtBoundaryModule module, Provider<DeviceInformation> deviceInformationProvider,
      Provider<AssetsHandler> assetsHandlerProvider) {
    return new AuthJwtBoundaryModule_ProvideAuthJwtBoundaryFactory(module, deviceInformationProvider, assetsHandlerProvider);
  }

  public static AuthJwtBoundary provideAuthJwtBoundary(AuthJwtBoundaryModule instance,
      DeviceInformation deviceInformation, AssetsHandler assetsHandler) {
    return Preconditions.checkNotNullFromProvides(instance.provideAuthJwtBoundary(deviceInformation, assetsHandler));
  }
}
