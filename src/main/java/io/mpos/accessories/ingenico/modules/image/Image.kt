/*
 * Names an image and supplies its hex data lazily.
 */
package io.mpos.accessories.ingenico.modules.image

import io.mpos.util.HexString

data class Image(
        val name: String,
        val totalFileLength: Int,
        val dataProvider: () -> Sequence<HexString>
) {
    val ramPath = "HOST/$name"
    /**
     * For "Bambora.bmp" this gives "/HOST/Bambora.bmp".
     */
    val dfsPath = "/$ramPath"
}
