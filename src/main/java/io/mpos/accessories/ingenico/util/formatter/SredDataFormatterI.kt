/*
 * Turns a KSN-with-extension and track 2 into SRED hex payloads; ksn may return null.
 */
package io.mpos.accessories.ingenico.util.formatter

import io.mpos.util.HexString

interface SredDataFormatterI {
    fun magstripe(ksnWithExtension: HexString, track2: HexString): HexString
    fun contact(ksnWithExtension: HexString, track2: HexString): HexString
    fun ksn(ksnWithExtension: HexString): HexString?
}
