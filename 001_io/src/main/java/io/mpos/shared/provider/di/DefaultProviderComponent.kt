/*
 * Builds the provider-scoped Dagger graph from three bound instances plus DefaultProviderModule;
 * the built component injects a DefaultProvider and creates per-transaction subcomponents.
 */
package io.mpos.shared.provider.di

import dagger.BindsInstance
import dagger.Component
import io.mpos.platform.PlatformToolkit
import io.mpos.shared.helper.Profiler
import io.mpos.shared.provider.DefaultProvider
import io.mpos.shared.provider.DefaultProviderModule

@ProviderScope
@Component(modules = [
    DefaultProviderModule::class
])
interface DefaultProviderComponent {
    @Component.Builder
    interface Builder {
        @BindsInstance
        fun provider(provider: DefaultProvider): Builder

        @BindsInstance
        fun profiler(profiler: Profiler): Builder

        @BindsInstance
        fun platformToolkit(toolkit: PlatformToolkit): Builder

        fun build(): DefaultProviderComponent
    }

    /**
     * Each call returns a fresh builder, and the subcomponent it builds sees every binding of this
     * graph.
     */
    fun transactionComponentBuilder(): TransactionComponent.Builder

    fun inject(provider: DefaultProvider)
}
