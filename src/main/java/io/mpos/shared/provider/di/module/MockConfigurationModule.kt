/*
 * Supplies the singleton objects that mock mode uses. DefaultMockDelay is built from the same
 * Breakpoints and DelayConfig singletons provided here, so code holding either of them shares
 * state with the delay. The mock configuration comes from
 * DefaultMockConfiguration.getUserMockConfig(). Every provider is open, so any of them can be
 * overridden.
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
open class MockConfigurationModule {

    @Singleton
    @Provides
    open fun provideBreakPoints(): Breakpoints {
        return Breakpoints()
    }

    @Singleton
    @Provides
    open fun provideDelayConfig(): DelayConfig {
        return delayConfigDefault()
    }

    @Singleton
    @Provides
    open fun provideMockDelay(
        breakpoints: Breakpoints,
        delayConfig: DelayConfig
    ): MockDelay {
        // The constructor takes the delay config first and the breakpoints second, the reverse of
        // this method's parameter order.
        return DefaultMockDelay(delayConfig, breakpoints)
    }

    @Singleton
    @Provides
    open fun provideMockConfiguration(): MockConfiguration {
        return DefaultMockConfiguration.getUserMockConfig()
    }

    @Singleton
    @Provides
    open fun provideMockState(): MockState {
        return MockState()
    }
}
