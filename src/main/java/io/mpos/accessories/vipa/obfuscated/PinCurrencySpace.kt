/*
 * Wraps a raw byte value as a binary TLV under a fixed tag; PinSpaceMode names two byte values,
 * 0x00 for no space and 0x01 for a space.
 */
package io.mpos.accessories.vipa.obfuscated

import io.mpos.specs.bertlv.mapped.MappedBinaryTlv
import io.mpos.specs.helper.ByteHelper

@Obfuscated
class PinCurrencySpace(value: ByteArray) : MappedBinaryTlv(tagBytes, value) {

  companion object {
    private val tagBytes: ByteArray = ByteHelper.intToStrippedByteArray(0xDF8140)
  }

  override fun getDescription(): String {
    return "Vipa Online PIN Currency Space"
  }

  @Obfuscated
  enum class PinSpaceMode(val value: Byte) {

    NO_SPACE(0x00.toByte()),
    SPACE(0x01)
  }
}
