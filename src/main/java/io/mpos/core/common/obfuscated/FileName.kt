/*
 * Replaces each run of characters other than ASCII letters, digits, '-', '.' and '_' with a single
 * underscore, so "a / b" becomes "a_b".
 */
package io.mpos.core.common.obfuscated

fun String.toSafeFileName(): String = replace(Regex("[^a-zA-Z0-9\\-._]+"), "_")
