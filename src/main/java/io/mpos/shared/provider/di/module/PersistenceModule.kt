/*
 * Provides one MposDatabaseProvider per component, built from the platform toolkit's SQL driver
 * factory, so all consumers share it.
 */
package io.mpos.shared.provider.di.module

import dagger.Module
import dagger.Provides
import io.mpos.platform.PlatformToolkit
import io.mpos.shared.provider.MposDatabaseProvider
import javax.inject.Singleton

@Module
class PersistenceModule {

    @Singleton
    @Provides
    fun mposDatabaseProvider(
            platformToolkit: PlatformToolkit
    ) = MposDatabaseProvider(platformToolkit.sqlDriverFactory)

}
