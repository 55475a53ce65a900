package io.mpos.backend.api

import kotlinx.serialization.Serializable

// Request wrapper for register
@Serializable
data class RegisterTransactionRequest(
    val transaction: RegisterTransaction
)
