/*
 * Dagger factory that builds a JwtAuthenticationInterceptor wrapping a JwtTokenRepository taken
 * from a provider. The factory is made through create, which only stores the provider; get fetches
 * a repository at call time and hands it to newInstance, which invokes the constructor.
 */
package io.mpos.network.jwt;

import dagger.internal.DaggerGenerated;
import dagger.internal.Factory;
import dagger.internal.Provider;
import dagger.internal.QualifierMetadata;
import dagger.internal.ScopeMetadata;

@ScopeMetadata("javax.inject.Singleton")
@QualifierMetadata
@DaggerGenerated
public final class JwtAuthenticationInterceptor_Factory implements Factory<JwtAuthenticationInterceptor> {
  private final Provider<JwtTokenRepository> jwtTokenRepositoryProvider;

  private JwtAuthenticationInterceptor_Factory(
      Provider<JwtTokenRepository> jwtTokenRepositoryProvider) {
    this.jwtTokenRepositoryProvider = jwtTokenRepositoryProvider;
  }

  @Override
  public JwtAuthenticationInterceptor get() {
    // The repository is resolved from the provider on each get rather than when the factory is
    // made, so create never touches the dependency.
    return newInstance(jwtTokenRepositoryProvider.get());
  }

  public static JwtAuthenticationInterceptor_Factory create(
      Provider<JwtTokenRepository> jwtTokenRepositoryProvider) {
    return new JwtAuthenticationInterceptor_Factory(jwtTokenRepositoryProvider);
  }

  public static JwtAuthenticationInterceptor newInstance(JwtTokenRepository jwtTokenRepository) {
    return new JwtAuthenticationInterceptor(jwtTokenRepository);
  }
}
