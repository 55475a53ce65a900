/*
 * Provider options whose mode is fixed at injection; they report every TransactionAction as
 * supported and read the merchant identifier from the auth boundary.
 */
package io.mpos.shared.provider

import com.pelvinex.auth.AuthJwtBoundary
import io.mpos.provider.ProviderMode
import io.mpos.provider.ProviderOptions
import io.mpos.transactions.TransactionAction
import java.util.EnumSet
import javax.inject.Inject

class AuthProviderProviderOptions @Inject constructor(private val providerMode: ProviderMode
                                                    ,private val authProvider: AuthJwtBoundary): ProviderOptions {

    override fun getProviderMode(): ProviderMode = providerMode

    override fun getSupportedActions(): EnumSet<TransactionAction> {
        // A new set is built on each call, so a caller changing it does not affect other callers.
        return EnumSet.allOf(TransactionAction::class.java)
    }

    override fun getMerchantSecretKey(): String? {
        // Throws on every call, so callers must not request a merchant secret key from these
        // options.
        throw IllegalStateException("This is unused!")
    }

    override fun getMerchantIdentifier(): String {
        // Read from the auth boundary on each call rather than stored, so it follows whatever
        // merchant the boundary currently reports.
        return authProvider.currentMerchantId
    }
}
