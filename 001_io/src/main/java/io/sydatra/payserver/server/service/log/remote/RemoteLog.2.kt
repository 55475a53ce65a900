package io.sydatra.payserver.server.service.log.remote

import io.sydatra.payserver.server.service.log.RemoteLogConfig
import io.sydatra.payserver.server.service.log.capture.LogCapture
import io.sydatra.payserver.server.service.log.zip.LogArchiver

const val MAX_NEW_IDLE_JOBS = 1
const val DEFAULT_RETRY_JOB_DELAY = 60_000L

/**
 * Exactly frequencyAddJob ms after the last add is not too often.
 */
private fun State.isAddJobCalledToOften(timeNow: Long): Boolean =
    timeNow - lastAddJobTimestamp < config.frequencyAddJob

private fun State.hasRoomForNewJob(): Boolean =
    jobList.count {
        // Only never-failed waiting jobs fill the slot, so retried copies do not block a new job.
        it.status == State.Job.Status.AWAIT_START && it.jobFailureCount == 0
    } < MAX_NEW_IDLE_JOBS

private fun State.findJobByUuidAndStatusStarted(uuid: String, step: State.Job.Step): State.Job? =
    jobList.firstOrNull {
        it.uuid == uuid && it.status == State.Job.Status.STARTED && it.step == step
    }

private fun List<State.Job>.getTimedOutNotRecoverable(timeNow: Long, config: RemoteLogConfig.Service) =
    filter {
        it.status == State.Job.Status.STARTED
                && it.isTimeout(timeNow, config.jobRunTimeout)
                && !it.canRecover(config)
    }

private fun List<State.Job>.getTimedOutRecoverable(timeNow: Long, config: RemoteLogConfig.Service) =
    filter {
        it.status == State.Job.Status.STARTED
                && it.isTimeout(timeNow, config.jobRunTimeout)
                && it.canRetry(timeNow, config)
    }

private fun List<State.Job>.isAnyJobStarted() =
    any {it.status == State.Job.Status.STARTED }

private fun List<State.Job>.getFailedNotRecoverable(config: RemoteLogConfig.Service) =
    filter {
        it.status == State.Job.Status.FAILURE
                && !it.canRecover(config)
    }

/**
 * A failed job that may be retried is picked before any new job. The picked job is removed from
 * the list, so the caller gets the only copy. A retried job comes back as AWAIT_START with its
 * times reset and jobFailureCount + 1.
 */
private fun MutableList<State.Job>.pullJobToRun(timeNow: Long, config: RemoteLogConfig.Service): State.Job? {
    var retryJob = firstOrNull { it.status == State.Job.Status.FAILURE && it.canRetry(timeNow, config) }
        ?.also { remove(it) }
        ?.copyIncreaseFail()
    return retryJob ?: firstOrNull { it.status == State.Job.Status.AWAIT_START }?.also { remove(it) }
}

private fun State.Job.canRetry(timeNow: Long, config: RemoteLogConfig.Service) =
    canRecover(config) && isRetryTimeNow(timeNow, config)

private fun State.Job.canRecover(config: RemoteLogConfig.Service) =
    step == State.Job.Step.LOG_UPLOAD && !isJobMaxFailTryReached(config)

private fun State.Job.isRetryTimeNow(timeNow: Long, config: RemoteLogConfig.Service): Boolean =
    timeNow >= failTime + calculateNextRetryDelay(config)

/**
 * Times out once startTime + jobRunTimeout is reached, not only after it.
 */
private fun State.Job.isTimeout(timeNow: Long, jobRunTimeout: Long): Boolean =
    timeNow >= startTime + jobRunTimeout

/**
 * With delays {0: 1000, 1: 5000}, a job at count 1 waits 5000 ms and one at count 3 also waits
 * 5000 ms. An empty map gives 60000 ms.
 */
private fun State.Job.calculateNextRetryDelay(config: RemoteLogConfig.Service): Long {
    val delays = config.jobDelayFailedStrategy
    if (delays.isEmpty()) return DEFAULT_RETRY_JOB_DELAY

    // Unknown failure counts use the delay configured for the highest count
    return delays[jobFailureCount] ?:
        delays.getOrDefault(
            delays.keys.maxOrNull() ?: -1,
            DEFAULT_RETRY_JOB_DELAY
        )
}

/**
 * With maxJobRetryCount 3, a job at count 3 can no longer recover.
 */
private fun State.Job.isJobMaxFailTryReached(config: RemoteLogConfig.Service): Boolean =
    jobFailureCount >= config.maxJobRetryCount

private fun State.Job.copyIncreaseFail(): State.Job = this.copy(
    status = State.Job.Status.AWAIT_START, startTime = 0, failTime = 0, jobFailureCount = this.jobFailureCount+1
)

private fun LogCapture.Response.toAction(): RemoteLogAction =
    when(this) {
        is LogCapture.Response.CapturedLogs -> RemoteLogAction.JobUpdate.SuccessLogCapture(uuid, this.fileList)
        is LogCapture.Response.LogsCleared -> RemoteLogAction.Empty
        is LogCapture.Response.ProblemWithLogs -> RemoteLogAction.JobUpdate.FailedLogCapture(uuid)
        LogCapture.Response.AllLogsCleared -> RemoteLogAction.Empty
    }

private fun LogArchiver.Response.toAction(): RemoteLogAction =
    when (this) {
        is LogArchiver.Response.Failed -> RemoteLogAction.JobUpdate.FailedLogArchive(uuid)
        is LogArchiver.Response.Success -> RemoteLogAction.JobUpdate.SuccessLogArchive(uuid, this.archive)
        is LogArchiver.Response.LogsCleared -> RemoteLogAction.Empty
    }

private fun LogSender.Response.toAction(): RemoteLogAction.JobUpdate =
    when(this) {
        is LogSender.Response.Failed -> RemoteLogAction.JobUpdate.FailedUpload(uuid)
        is LogSender.Response.Success -> RemoteLogAction.JobUpdate.SuccessUpload(uuid)
        is LogSender.Response.FailedFileSizeTooBig -> RemoteLogAction.JobUpdate.FailedFileSizeTooBig(uuid)
        is LogSender.Response.FailedStopLogging -> RemoteLogAction.JobUpdate.FailedStopLogging(uuid)
        is LogSender.Response.FailedAuthentication -> RemoteLogAction.JobUpdate.FailedServerAuthenticate(uuid)
    }
