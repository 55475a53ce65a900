/*
 * Expands the first [INDEX(from:to)] placeholder into one file name per index in the inclusive
 * range, in ascending order; a name without a match comes back as a single unchanged entry.
 */
package io.sydatra.payserver.server.service.log.capture.file.name.resolver

// Placeholder of the form [INDEX(from:to)]; the groups capture both bounds
private const val INDEX_PATTERN = "\\[INDEX\\(([0-9]+):([0-9]+)\\)\\]"

class FileIndexResolver : FileNameResolver {

    private val pattern = Regex(INDEX_PATTERN)

    override fun invoke(fileName: String): List<String> {
        val result = pattern.find(fileName)
        if (result != null) {
            // Bounds too long for Int make toInt throw.
            val minimumIndex = result.groupValues.getOrNull(1)?.toInt()
            val maximumIndex = result.groupValues.getOrNull(2)?.toInt()
            val replacedIndex = if (minimumIndex != null && maximumIndex != null) {
                replaceIndex(fileName, minimumIndex, maximumIndex)
            } else {
                null
            }
            if (replacedIndex != null) return replacedIndex
        }
        return listOf(fileName)
    }

    /**
     * Replaces every identical copy of the placeholder with each index, so "a[INDEX(1:3)]" gives
     * a1, a2 and a3; when from exceeds to, the range is empty and so is the returned list.
     */
    private fun replaceIndex(
        fileName: String,
        minimumIndex: Int,
        maximumIndex: Int
    ): List<String> =
        (minimumIndex..maximumIndex).map { index -> pattern.find(fileName)?.value?.let { fileName.replace(it, index.toString()) } ?: fileName }
}
