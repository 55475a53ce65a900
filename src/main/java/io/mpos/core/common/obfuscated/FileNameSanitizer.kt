package io.mpos.core.common.obfuscated

/**
 * Replaces every run of characters other than letters, digits, '-', '.' and '_'
 * in a file name with a single '_'
 * @suppress
 */
fun sanitize(s: String): String = s.replace("""[^a-zA-Z0-9\-._]+""".toRegex(), "_")
