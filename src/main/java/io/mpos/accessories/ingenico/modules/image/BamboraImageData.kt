/*
 * Builds the ImageData whose equality and hash come from "Bambora_v1" alone.
 */
package io.mpos.accessories.ingenico.modules.image

fun BamboraImageData() = ImageData(
    "Bambora_v1",
    ::BamboraImageLines
)
