/*
 * Dagger factory that builds AuthProviderProviderOptions from a ProviderMode provider and an
 * AuthJwtBoundary provider. create wraps the two providers, and each get call pulls fresh values
 * from both and builds a new options object.
 */
package io.mpos.shared.provider;

import com.pelvinex.auth.AuthJwtBoundary;

import dagger.internal.DaggerGenerated;
import dagger.internal.Factory;
import dagger.internal.Provider;
import dagger.internal.QualifierMetadata;
import dagger.internal.ScopeMetadata;

import io.mpos.provider.ProviderMode;

/**
 * The scope metadata annotation is empty, so instances are not cached: every get call returns a
 * new object.
 */
@ScopeMetadata
@QualifierMetadata
@DaggerGenerated
public final class AuthProviderProviderOptions_Factory
    implements Factory<AuthProviderProviderOptions> {
  private final Provider<ProviderMode> providerModeProvider;

  private final Provider<AuthJwtBoundary> authProvider;

  private AuthProviderProviderOptions_Factory(
      Provider<ProviderMode> providerModeProvider, Provider<AuthJwtBoundary> authProvider) {
    this.providerModeProvider = providerModeProvider;
    this.authProvider = authProvider;
  }

  @Override
  public AuthProviderProviderOptions get() {
    return newInstance(providerModeProvider.get(), authProvider.get());
  }

  public static AuthProviderProviderOptions_Factory create(
      Provider<ProviderMode> providerModeProvider, Provider<AuthJwtBoundary> authProvider) {
    return new AuthProviderProviderOptions_Factory(providerModeProvider, authProvider);
  }

  /**
   * Takes the values directly, so callers that already hold a mode and an auth boundary can build
   * options without any providers.
   */
  public static AuthProviderProviderOptions newInstance(ProviderMode providerMode,
      AuthJwtBoundary authProvider) {
    return new AuthProviderProviderOptions(providerMode, authProvider);
  }
}
