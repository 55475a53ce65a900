/*
 * Serializable set of extra customer verification methods, of which only SIGNATURE is defined.
 */
package io.mpos.shared.processors.sydatra.services.response.dto

import kotlinx.serialization.Serializable

@Serializable
internal enum class AdditionalCustomerVerification { SIGNATURE }
