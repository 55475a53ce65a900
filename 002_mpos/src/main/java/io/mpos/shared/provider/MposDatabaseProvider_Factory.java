/*
 * Supplies MposDatabaseProvider instances for Dagger from a SqlDriverFactory provider. get
 * resolves the driver factory and calls newInstance, which runs the MposDatabaseProvider
 * constructor directly, so no module method and no null check on the result are involved.
 */
package io.mpos.shared.provider;

import dagger.internal.DaggerGenerated;
import dagger.internal.Factory;
import dagger.internal.Provider;
import dagger.internal.QualifierMetadata;
import dagger.internal.ScopeMetadata;

import io.mpos.platform.SqlDriverFactory;

/**
 * With no scope named, each get constructs a fresh MposDatabaseProvider; sharing one instance
 * requires the component to wrap this factory.
 */
@ScopeMetadata
@QualifierMetadata
@DaggerGenerated
public final class MposDatabaseProvider_Factory implements Factory<MposDatabaseProvider> {
  private final Provider<SqlDriverFactory> driverFactoryProvider;

  private MposDatabaseProvider_Factory(Provider<SqlDriverFactory> driverFactoryProvider) {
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

  public static MposDatabaseProvider newInstance(SqlDriverFactory driverFactory) {
    return new MposDatabaseProvider(driverFactory);
  }
}
