/*
 * Defines fixed images: both bitmaps build their hex lines only when the provider runs, and both
 * logos have length 0 and no data.
 */
package io.mpos.accessories.ingenico.modules.image

/**
 * Keeps track of all known [Image]s.
 */
object ImageRegistry {
    val bambora = Image("Bambora.bmp", 230454) { BamboraImageData().data() }
    val sydatra = Image("Sydatra.bmp", 230454) { SydatraImageData().data() }
    val idleLogo = Image("IdleLogo.bmp", 0) { emptySequence() }
    val receiptLogo = Image("ReceiptLogo.bmp", 0) { emptySequence() }
}
