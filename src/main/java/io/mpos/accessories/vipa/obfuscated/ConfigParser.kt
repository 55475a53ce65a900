package io.mpos.accessories.vipa.obfuscated

/**
 * Reads a configuration file of "KEY=VALUE" lines. Blank lines, comment lines (starting with '#'
 * or ';') and section headers ("[name]") are skipped; key and value are trimmed. A later line wins
 * over an earlier one with the same key.
 */
object ConfigParser {
    fun parse(content: String): Map<String, String> {
        val values = LinkedHashMap<String, String>()
        content.lineSequence()
            .map { it.trim() }
            .filter { it.isNotEmpty() && !it.startsWith("#") && !it.startsWith(";") && !it.startsWith("[") }
            .forEach { line ->
                val separator = line.indexOf('=')
                if (separator > 0) {
                    values[line.substring(0, separator).trim()] = line.substring(separator + 1).trim()
                }
            }
        return values
    }
}
