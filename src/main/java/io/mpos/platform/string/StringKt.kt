/*
 * Formats one Long with a Java format string, using the default locale.
 */
@file:JvmName("StringKt")

package io.mpos.platform.string

fun formatLong(format: String, arg: Long): String = String.format(format, arg)
