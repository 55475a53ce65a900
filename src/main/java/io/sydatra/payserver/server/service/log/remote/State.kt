package io.sydatra.payserver.server.service.log.remote

import io.mpos.provider.ProviderMode
import io.sydatra.payserver.server.service.log.RemoteLogConfig
import java.io.File

/**
 * Timestamps start at 0 and merchant at null until set.
 */
data class State(
        val config: RemoteLogConfig.Service,
        val merchant: Merchant? = null,
        val jobList: List<Job> = listOf(),
        val lastAddJobTimestamp: Long = 0L,
        val lastRunJobTimestamp: Long = 0L
) {
    /**
     * Defaults give an empty identity in MOCK provider mode.
     */
    data class Merchant(
            val merchantId: String = "",
            val merchantSecret: String = "",
            val providerMode: ProviderMode = ProviderMode.MOCK
    ) {
        /**
         * Replaces the generated data class toString so logs show only the secret's length, never
         * the secret itself.
         */
        override fun toString(): String {
            return "Merchant(merchantId='$merchantId', merchantSecret='len: ${merchantSecret.length}', providerMode=$providerMode)"
        }
    }

    /**
     * A new job starts awaiting start at log capture with no failures.
     */
    data class Job(
            val uuid: String,
            val status: Status = Status.AWAIT_START,
            val step: Step = Step.LOG_CAPTURE,
            val startTime: Long = 0L,
            val failTime: Long = 0L,
            val jobFailureCount: Int = 0, // How often it failed to run
            val fileList: List<File> = listOf()
    ) {

        // Define states in which the job is: AWAIT_START -> STARTED -> FAILURE
        // Also define the step in which the jobs had before the last state
        enum class Status {
            AWAIT_START,
            STARTED,
            FAILURE
        }

        enum class Step {
            LOG_CAPTURE,
            LOG_ARCHIVE,
            LOG_UPLOAD
        }
    }
}
