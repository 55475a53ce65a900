/*
 * Reverses the bytes of toByteArray(size) into hex for the DFS length and file size fields.
 */
@file:JvmName("DfsBaseCommandKt")

package io.mpos.accessories.ingenico.commands.dfs

import io.mpos.util.HexString
import io.mpos.util.toByteArray
import io.mpos.util.toHexString

fun Int.toLittleEndianHexString(size: Int = 4): HexString =
        this.toByteArray(size).reversedArray().toHexString()
