/*
 * Cryptogram kinds that CryptogramInformationData decodes from a byte's top two bits.
 */
package io.mpos.specs.helper.cid

enum class ApplicationCryptogramType {
		AAC, TC, ARQC, RFU
}
