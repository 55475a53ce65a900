package io.mpos.shared.processors

import io.mpos.shared.processors.listener.AccountProcessorLoginListener
import io.mpos.shared.processors.listener.AccountProcessorPasswordResetRequestListener

/**
 * Account operations of one provider mode. Results arrive through the listeners only.
 */
interface AbstractAccountProcessor {
    fun login(applicationIdentifier: String, username: String, password: String,
              loginListener: AccountProcessorLoginListener)

    fun requestPasswordReset(applicationIdentifier: String, username: String,
                             listener: AccountProcessorPasswordResetRequestListener)
}
