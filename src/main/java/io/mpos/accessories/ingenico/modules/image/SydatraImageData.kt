package io.mpos.accessories.ingenico.modules.image

/**
 * ImageData equality and hash come only from "Sydatra_v1", never from the image lines.
 */
fun SydatraImageData() = ImageData(
    "Sydatra_v1",
    ::SydatraImageLines
)
