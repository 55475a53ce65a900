/*
 * Holds an EMV application's name and identifier and derives its payment scheme from the
 * identifier when the object is built. The two-argument constructor leaves index null.
 */
package io.mpos.shared.paymentdetails

import io.mpos.paymentdetails.ApplicationInformation
import io.mpos.paymentdetails.PaymentDetailsScheme
import io.mpos.shared.provider.CardHelper

data class DefaultApplicationInformation(
    val index: Int?,
    val appName: String?,
    val appId: String?
) : ApplicationInformation {

    constructor(applicationName: String, applicationIdentifier: String) : this(null, applicationName, applicationIdentifier)

    override val applicationName: String?
        get() = appName

    override val applicationIdentifier: String?
        get() = appId

    /**
     * Initialised once in the constructor, not recomputed on each read. A null identifier, or one
     * that matches zero or several schemes, gives UNKNOWN.
     */
    override val applicationScheme: PaymentDetailsScheme = if (appId == null) {
        PaymentDetailsScheme.UNKNOWN
    } else {
        val schemes = CardHelper.schemesForAid(appId)
        if (schemes.size == 1) {
            schemes[0]
        } else {
            PaymentDetailsScheme.UNKNOWN
        }
    }
}
