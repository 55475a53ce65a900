/*
 * Dagger factory that builds an MposDatabaseProvider around a SqlDriverFactory. get() asks the
 * injected provider for a driver factory on each call and constructs a new MposDatabaseProvider,
 * with no caching in this class.
 */
package io.mpos.shared.provider;

import dagger.internal.DaggerGenerated;
import dagger.internal.Factory;
import dagger.internal.QualifierMetadata;
import dagger.internal.ScopeMetadata;

import io.mpos.platform.SqlDriverFactory;

import javax.inject.Provider;

@ScopeMetadata
@QualifierMetadata
@DaggerGenerated
public final class MposDatabaseProvider_Factory implements Factory<MposDatabaseProvider> {
  private final Provider<SqlDriverFactory> driverFactoryProvider;

  public MposDatabaseProvider_Factory(Provider<SqlDriverFactory> driverFactoryProvider) {
    this.driverFactoryProvider = driverFactoryProvider;
  }

  @Override
  public MposDatabaseProvider get() {
    return newInstance(driverFactoryProvider.get());
  }

  public static MposDatabaseProvider_Factory create(
      Provider<SqlDriverFactory> driverFactoryProvider) {
    return new MposDatabaseProvider_Factory(driverFactoryProvider);
  }

  /**
   * Static entry point that bypasses the provider and builds directly from a driver factory the
   * caller already holds; get() also routes through it.
   */
  public static MposDatabaseProvider newInstance(SqlDriverFactory driverFactory) {
    return new MposDatabaseProvider(driverFactory);
  }
}
