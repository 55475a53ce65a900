/*
 * Text persistence keyed by filename, with a clear operation returning a Boolean.
 */
package io.mpos.featuretoggles

interface Storage {
    fun saveToFile(filename: String, text: String)
    fun readFromFile(filename: String): String
    fun clear(): Boolean
}
