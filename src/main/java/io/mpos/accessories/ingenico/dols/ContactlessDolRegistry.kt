/*
 * Builds the contactless registry from the default one: the amount list is reused unchanged, and
 * the online and response lists are the default lists followed by the contactless extras.
 */
package io.mpos.accessories.ingenico.dols

import io.mpos.tlv.references.AbstractTlvReference
import io.mpos.tlv.references.Conflicting9F69
import io.mpos.tlv.references.Conflicting9F6C
import io.mpos.tlv.references.Conflicting9F6E
import io.mpos.tlv.references.Ingenico
import io.mpos.tlv.references.TlvReference
import io.mpos.tlv.references.Visa

object ContactlessDolRegistry : DolRegistry {
    override val amountDol = DefaultDolRegistry.amountDol

    /**
     * Only the generic forms of the conflicting 9F6E, 9F6C and 9F69 tags appear here;
     * ContactlessDolSerialization rewrites them per card scheme.
     */
    private val contactlessReferences = listOf<AbstractTlvReference<*>>(
            Ingenico.ContactlessInformationOut,
            Ingenico.PayPassThirdPartyDataLength,
            Visa.CustomerExclusiveData
    ) + Conflicting9F6E.generic + Conflicting9F6C.generic + Conflicting9F69.generic

    override val onlineDol = DefaultDolRegistry.onlineDol + contactlessReferences
    override val responseDol = DefaultDolRegistry.responseDol + contactlessReferences
}
