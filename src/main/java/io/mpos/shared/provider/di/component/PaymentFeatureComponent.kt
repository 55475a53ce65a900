/*
 * Subcomponent whose builder binds the provider mode, merchant id and merchant secret as
 * instances. Once built, it exposes the TransactionProvider assembled by TransactionProviderModule
 * within ProviderScope.
 */
package io.mpos.shared.provider.di.component

import dagger.BindsInstance
import dagger.Subcomponent
import io.mpos.provider.ProviderMode
import io.mpos.shared.provider.di.MerchantId
import io.mpos.shared.provider.di.MerchantSecret
import io.mpos.shared.provider.di.ProviderScope
import io.mpos.transactionprovider.TransactionProvider

/**
 *  Payment feature component
 */
@ProviderScope
@Subcomponent(modules = [TransactionProviderModule::class])
interface PaymentFeatureComponent {

	fun provideTransactionProvider(): TransactionProvider

	@Subcomponent.Builder
	interface Builder {

		@BindsInstance
		fun providerMode(providerMode: ProviderMode): Builder

		/**
		 * The MerchantId and MerchantSecret qualifiers keep the two String bindings apart for the
		 * module's injected parameters.
		 */
		@BindsInstance
		fun merchantId(@MerchantId merchantId: String): Builder

		@BindsInstance
		fun merchantSecret(@MerchantSecret merchantSecret: String): Builder

		fun build(): PaymentFeatureComponent
	}
}
