/*
 * Dagger factory for JwtAuthenticationInterceptor, which needs a JwtTokenRepository and a
 * FeatureToggleManagerProvider. get() resolves both providers and hands the two values to
 * newInstance, which calls the constructor directly. create is the static way to wrap the two
 * providers in a factory. Each get() yields a new interceptor.
 */
package io.mpos.network.jwt;

import dagger.internal.DaggerGenerated;
import dagger.internal.Factory;
import dagger.internal.QualifierMetadata;
import dagger.internal.ScopeMetadata;

import io.mpos.featuretoggles.FeatureToggleManagerProvider;

import javax.inject.Provider;

@ScopeMetadata("javax.inject.Singleton")
@QualifierMetadata
@DaggerGenerated
public final class JwtAuthenticationInterceptor_Factory implements Factory<JwtAuthenticationInterceptor> {
  /**
   * Asked for a repository on every get(); whether that is a shared instance depends on how this
   * provider was bound.
   */
  private final Provider<JwtTokenRepository> jwtTokenRepositoryProvider;

  /**
   * Supplies the feature toggle source that becomes the interceptor's second constructor argument.
   */
  private final Provider<FeatureToggleManagerProvider> ftmProvider;

  public JwtAuthenticationInterceptor_Factory(
      Provider<JwtTokenRepository> jwtTokenRepositoryProvider,
      Provider<FeatureToggleManagerProvider> ftmProvider) {
    this.jwtTokenRepositoryProvider = jwtTokenRepositoryProvider;
    this.ftmProvider = ftmProvider;
  }

  @Override
  public JwtAuthenticationInterceptor get() {
    // Argument order must match the constructor: repository first, toggle provider second.
    return newInstance(jwtTokenRepositoryProvider.get(), ftmProvider.get());
  }

  public static JwtAuthenticationInterceptor_Factory create(
      Provider<JwtTokenRepository> jwtTokenRepositoryProvider,
      Provider<FeatureToggleManagerProvider> ftmProvider) {
    return new JwtAuthenticationInterceptor_Factory(jwtTokenRepositoryProvider, ftmProvider);
  }

  public static JwtAuthenticationInterceptor newInstance(
      JwtTokenRepository jwtTokenRepository, FeatureToggleManagerProvider ftmProvider) {
    return new JwtAuthenticationInterceptor(jwtTokenRepository, ftmProvider);
  }
}
