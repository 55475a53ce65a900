package io.mpos.platform.errors

/**
 * Builds plain [MposError] values that carry what they were built with.
 */
class DefaultMposErrorBuilder : MposError.Builder {
    override fun build(type: MposError.Type, info: String?, developerInfo: String?): MposError =
        DefaultMposError(type, info, developerInfo)

    private data class DefaultMposError(
        override val type: MposError.Type,
        override val info: String?,
        override val developerInfo: String?,
    ) : MposError
}
