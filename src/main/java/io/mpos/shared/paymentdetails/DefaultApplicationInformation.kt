/*
 * Holds a card application's index, name and identifier, and works out its payment scheme from the
 * identifier once, when the object is built.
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

    /**
     * The scheme is UNKNOWN when appId is null, or when CardHelper.schemesForAid returns no scheme
     * or more than one. Only a single match sets the scheme.
     */
    private var appScheme: PaymentDetailsScheme =
        if (appId == null) {
            PaymentDetailsScheme.UNKNOWN
        } else {
            val schemes = CardHelper.schemesForAid(appId)
            if (schemes.size == 1) {
                schemes[0]!!
            } else {
                PaymentDetailsScheme.UNKNOWN
            }
        }

    /**
     * This constructor leaves index null.
     */
    constructor(applicationName: String, applicationIdentifier: String) :
        this(null, applicationName, applicationIdentifier)

    override fun getApplicationName(): String? = appName

    override fun getApplicationIdentifier(): String? = appId

    override fun getApplicationScheme(): PaymentDetailsScheme = appScheme
}
