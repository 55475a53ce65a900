/*
 * Declares the root Dagger graph of the SDK, whose @Singleton bindings live as long as the built
 * SdkComponent. The builder accepts six module instances, so a platform can pass subclasses that
 * override the methods which otherwise throw NotImplementedError, such as
 * AssetsHandlerModule.assetsLoader and the event dispatcher providers. The two modules without
 * setters are left to Dagger to create. defaultProviderComponentBuilder() opens the
 * provider-scoped subgraph, which inherits all of these bindings.
 */
package io.mpos.shared.provider.di.component

import dagger.BindsInstance
import dagger.Component

import io.mpos.cache.MemoryCache
import io.mpos.featuretoggles.FeatureToggle
import io.mpos.mock.MockConfiguration
import io.mpos.platform.AssetsLoader
import io.mpos.platform.PlatformToolkit
import io.mpos.shared.helper.Profiler
import io.mpos.shared.helper.SdkBuildType
import io.mpos.shared.provider.MposDatabaseProvider
import io.mpos.shared.provider.di.module.AssetsHandlerModule
import io.mpos.shared.provider.di.module.CachesModule
import io.mpos.shared.provider.di.module.DeviceInformationModule
import io.mpos.shared.provider.di.module.EventDispatcherModule
import io.mpos.shared.provider.di.module.MockConfigurationModule
import io.mpos.shared.provider.di.module.PeriodicalUpdatePluginModule
import io.mpos.shared.provider.di.module.PlatformToolkitModule
import io.mpos.shared.provider.di.module.ProfilerModule

import javax.inject.Singleton

@Singleton
@Component(modules = [
    MockConfigurationModule::class,
    ProfilerModule::class,
    PlatformToolkitModule::class,
    DeviceInformationModule::class,
    AssetsHandlerModule::class,
    EventDispatcherModule::class,
    PeriodicalUpdatePluginModule::class,
    CachesModule::class
])
interface SdkComponent {
    fun assetsLoader(): AssetsLoader
    fun platformToolkit(): PlatformToolkit
    fun mockConfiguration(): MockConfiguration
    fun profiler(): Profiler
    fun databaseProvider(): MposDatabaseProvider
    fun featureToggleOverrideMemCache(): MemoryCache<FeatureToggle, Boolean>

    fun defaultProviderComponentBuilder(): DefaultProviderComponent.Builder

    @Component.Builder
    interface Builder {
        fun mockConfigurationModule(mockConfigurationModule: MockConfigurationModule): Builder
        fun platformToolkitModule(module: PlatformToolkitModule): Builder
        fun deviceInformationModule(module: DeviceInformationModule): Builder
        fun assetsHandlerModule(module: AssetsHandlerModule): Builder
        fun eventDispatcherModule(module: EventDispatcherModule): Builder
        fun profilerModule(module: ProfilerModule): Builder

        /**
         * Required before build(); CachesModule reads isDebugBuild from it to choose the
         * feature-toggle override cache.
         */
        fun sdkBuildType(@BindsInstance sdkBuildType: SdkBuildType): Builder

        fun build(): SdkComponent
    }
}
