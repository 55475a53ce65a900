/*
 * Holds terminal state: an optional supplemental TLV, two version values and a sequence counter.
 */
package io.mpos.accessories.ingenico.commands.ram

import io.mpos.util.HexString

data class TerminalVariables(
        val startTransactionSupplementalTlv: HexString?,
        val terminalConfigurationVersion: HexString,
        val resourcesVersion: HexString,
        val transactionSequenceCounter: Long)
