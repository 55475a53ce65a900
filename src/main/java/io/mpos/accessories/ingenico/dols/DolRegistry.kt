/*
 * Holds the ordered reference lists for the amount, online and response DOLs.
 */
package io.mpos.accessories.ingenico.dols

import io.mpos.tlv.references.TlvReference

interface DolRegistry {
    val amountDol: List<TlvReference>
    val onlineDol: List<TlvReference>
    val responseDol: List<TlvReference>
}
