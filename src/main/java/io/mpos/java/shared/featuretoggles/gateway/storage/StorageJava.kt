/*
 * Saves, reads and deletes feature toggle text as files in a featureToggles directory, resolved
 * against the process working directory.
 */
package io.mpos.java.shared.featuretoggles.gateway.storage

import io.mpos.featuretoggles.Storage
import java.io.File

class StorageJava: Storage {
    override fun saveToFile(filename: String, text: String) {
        // The directory is created first so that writing works on the first save and after clear
        // has deleted it.
        featureTogglesDir.mkdirs()
        val toggles = File(featureTogglesDir, filename)

        toggles.writeText(text)
    }

    override fun readFromFile(filename: String): String {
        val toggles = File(featureTogglesDir, filename)

        return toggles.readText()
    }

    override fun clear(): Boolean {
        return featureTogglesDir.deleteRecursively()
    }

    companion object {
        private val featureTogglesDir = File("featureToggles")
    }
}
