/*
 * Provides the mock-mode helpers as app-wide singletons. The mock delay is built from the
 * breakpoints and delay config taken from the graph. Overriding either of those providers in a
 * subclass therefore changes the delay as well.
 */
package io.mpos.shared.provider.di.module

import dagger.Module
import dagger.Provides
import io.mpos.mock.Breakpoints
import io.mpos.mock.DefaultMockConfiguration
import io.mpos.mock.DefaultMockDelay
import io.mpos.mock.MockConfiguration
import io.mpos.mock.MockDelay
import io.mpos.mock.MockState
import io.mpos.shared.config.DelayConfig
import io.mpos.shared.config.delayConfigDefault
import javax.inject.Singleton

@Module
internal open class MockConfigurationModule {

    @Singleton
    @Provides
    open fun provideBreakPoints() = Breakpoints()

    @Singleton
    @Provides
    open fun provideDelayConfig(): DelayConfig = delayConfigDefault()

    @Singleton
    @Provides
    open fun provideMockDelay(breakpoints: Breakpoints, delayConfig: DelayConfig): MockDelay = DefaultMockDelay(
        config = delayConfig,
        breakpoints = breakpoints,
    )

    @Singleton
    @Provides
    open fun provideMockConfiguration(): MockConfiguration = DefaultMockConfiguration()

    @Singleton
    @Provides
    open fun provideMockState(): MockState = MockState()
}
