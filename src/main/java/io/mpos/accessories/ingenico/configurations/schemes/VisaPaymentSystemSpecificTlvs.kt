/*
 * Puts the Visa reader risk parameters into a list with one item, built by
 * ReaderRiskParameterRecord.fromValues from the transaction limit, the CVM required limit and the
 * terminal transaction qualifiers, passed in that order.
 */
package io.mpos.accessories.ingenico.configurations.schemes

import io.mpos.tlv.items.TlvPrimitiveItem
import io.mpos.tlv.references.Ingenico
import io.mpos.util.HexString

class VisaPaymentSystemSpecificTlvs(
        transactionLimit: HexString,
        cvmRequiredLimit: HexString,
        terminalTransactionQualifiers: HexString
) {

    val tlv: List<TlvPrimitiveItem>

    init {
        tlv = listOf(
                Ingenico.ReaderRiskParameterRecord.fromValues(transactionLimit, cvmRequiredLimit, terminalTransactionQualifiers)
        )
    }

}
