package io.mpos.backend.api

import kotlinx.serialization.Serializable

// Response wrapper for register
@Serializable
data class RegisterTransactionResponseWrapper(
    var status: String = "",
    var data: Transaction = Transaction()
)
