/*
 * Runs remote log uploads as a state machine: invoke takes one RemoteLogAction, picks a handler
 * and replaces state with what the handler returns. Handlers start side effects through
 * actionDispatch, the throttle, debounce and interval executors, and the capture, archive and send
 * collaborators, whose callbacks map each response back into an action through the toAction
 * functions below. A job moves through the LOG_CAPTURE, LOG_ARCHIVE and LOG_UPLOAD steps, and its
 * status moves among AWAIT_START, STARTED and FAILURE. The top-level extension functions hold the
 * rules for admitting, picking, timing out and retrying jobs.
 */
package io.sydatra.payserver.server.service.log.remote

import io.mpos.transactions.TransactionStatus
import io.sydatra.payserver.server.service.log.ActionDelayExecutor
import io.sydatra.payserver.server.service.log.RemoteLogConfig
import io.sydatra.payserver.server.service.log.capture.LogCapture
import io.sydatra.payserver.server.service.log.zip.LogArchiver
import org.slf4j.Logger

class RemoteLog(
        var state: State,
        private val logger: Logger,
        private val actionDispatch: (RemoteLogAction) -> Unit,
        private val actionThrottle: ActionDelayExecutor,
        private val actionDebounce: ActionDelayExecutor,
        private val actionInterval: ActionDelayExecutor,
        private val uuidGenerator: () -> String,
        private val timeStampProvider: () -> Long,
        private val logCapture: LogCapture,
        private val logArchiver: LogArchiver,
        private val logSender: LogSender
) : (RemoteLogAction) -> Unit {

    /**
     * When config.isEnabled is false, every action is dropped, Start included, so nothing is
     * scheduled and state stays as it is.
     */
    override fun invoke(action: RemoteLogAction) {
        if (!state.config.isEnabled) {
            return
        }
        logger.debug("S1: $state")
        logger.debug("A: $action")

        state = when (action) {
            RemoteLogAction.Start -> handleStart()
            RemoteLogAction.ClearAllLogs -> handleClearAllLogs()
            is RemoteLogAction.UpdateCredentials -> handle(action)
            is RemoteLogAction.EvaluateTransactionStatus -> handle(action)
            RemoteLogAction.AddJob -> handleAddJob()
            RemoteLogAction.CheckForLongRunning -> handleCheckForLongRunning()
            RemoteLogAction.RunJob -> handleRunJob()
            is RemoteLogAction.JobUpdate.SuccessLogCapture -> handle(action)
            is RemoteLogAction.JobUpdate.SuccessLogArchive -> handle(action)
            is RemoteLogAction.JobUpdate.SuccessUpload -> handle(action)
            is RemoteLogAction.JobUpdate.FailedLogCapture -> handleJobFailed(action.uuid, State.Job.Step.LOG_CAPTURE, "Failed Log Capture")
            is RemoteLogAction.JobUpdate.FailedLogArchive -> handleJobFailed(action.uuid, State.Job.Step.LOG_ARCHIVE, "Failed Log Archive")
            is RemoteLogAction.JobUpdate.FailedUpload -> handleJobFailed(action.uuid, State.Job.Step.LOG_UPLOAD, "Failed Log Upload")
            is RemoteLogAction.JobUpdate.FailedStopLogging -> handleStopLogging()
            is RemoteLogAction.JobUpdate.FailedFileSizeTooBig -> handleFileSizeTooBig(action.uuid, State.Job.Step.LOG_UPLOAD, "Failed Log Upload")
            is RemoteLogAction.JobUpdate.FailedServerAuthenticate -> handleServerAuthenticationFailed(action.uuid, State.Job.Step.LOG_UPLOAD,"Failed server Authenticate")
            // Empty leaves state unchanged; the clear-log responses map to it.
            RemoteLogAction.Empty -> state
        }

        logger.debug("S2: $state")
    }

    /**
     * Clears jobs and logs like ClearAllLogs, then sets isEnabled to false, so invoke ignores
     * every later action while this config stays in state.
     */
    private fun handleStopLogging(): State {
        val newState = handleClearAllLogs()
        return newState.copy(config = newState.config.copy(isEnabled = false))
    }

    /**
     * AddJob is scheduled on the interval executor only when autoSendInterval is above 0, so a
     * value of 0 turns off automatic jobs.
     */
    private fun handleStart(): State {
        val config = state.config
        if (config.isEnabled && config.autoSendInterval > 0) {
            actionInterval(RemoteLogAction.AddJob, config.autoSendInterval)
        }

        return handleClearAllLogs()
    }

    /**
     * The clear response is discarded. Resetting both timestamps to 0 means the next AddJob is not
     * throttled unless timeNow itself is below frequencyAddJob.
     */
    private fun handleClearAllLogs(): State {
        logCapture(LogCapture.Request.ClearAllLogs) { }
        return state.copy(jobList = emptyList(), lastAddJobTimestamp = 0L, lastRunJobTimestamp = 0L)
    }

    /**
     * The merchant set here is needed both by the AddJob guard and by startLogUpload.
     */
    private fun handle(action: RemoteLogAction.UpdateCredentials): State =
            state.copy(merchant = State.Merchant(action.merchantId, action.merchantSecret, action.providerMode))

    /**
     * Only an ERROR or INCONCLUSIVE transaction queues a log job, and it does so through a
     * dispatched AddJob; this handler returns state unchanged.
     */
    private fun handle(action: RemoteLogAction.EvaluateTransactionStatus): State {
        return when (action.transactionStatus) {
            TransactionStatus.ERROR, TransactionStatus.INCONCLUSIVE -> {
                actionDispatch(RemoteLogAction.AddJob)
                state
            }
            else -> state
        }
    }

    private fun handleAddJob(): State {
        // timeNow is stored as lastAddJobTimestamp. For example, with frequencyAddJob 60_000 and a
        // last add at 100_000, a call at 150_000 gives 50_000 < 60_000 and is rejected.
        val timeNow = timeStampProvider()
        return when {
            // A job is added only with credentials, room in the list and enough time since
            // lastAddJobTimestamp.
            state.merchant == null -> state
            !state.hasRoomForNewJob() -> state
            state.isAddJobCalledTooOften(timeNow) -> state
            else -> {
                // The new job starts out in AWAIT_START and is started by the RunJob dispatched
                // here.
                actionDispatch(RemoteLogAction.RunJob)
                val jobList = state.jobList + State.Job(uuidGenerator())
                state.copy(jobList = jobList, lastAddJobTimestamp = timeNow)
            }
        }
    }


    /**
     * Reached through the throttled CheckForLongRunning that startJob schedules. It handles
     * STARTED jobs whose startTime plus jobRunTimeout has passed: jobs that cannot recover are
     * dropped and those that can are requeued.
     */
    private fun handleCheckForLongRunning(): State {
        val timeNow = timeStampProvider()

        val newJobs = state.jobList.toMutableList()

        // The two filters never pick the same job, because one needs !canRecover and the other
        // needs canRecover.
        cleanStartedAndTimedOut(newJobs, timeNow)
        rescheduleTimedOut(newJobs, timeNow)

        return state.copy(jobList = newJobs)
    }

    private fun cleanStartedAndTimedOut(jobs: MutableList<State.Job>, timeNow: Long) {
        // Only LOG_UPLOAD jobs can recover, so every capture or archive job that times out is
        // removed here.
        val notRecoverable = jobs.getTimedOutNotRecoverable(timeNow, state.config)

        clearLogs(notRecoverable)

        // RunJob is dispatched so the next queued job can start once the stuck ones are gone.
        if (notRecoverable.isNotEmpty()) {
            actionDispatch(RemoteLogAction.RunJob)
        }

        //remove timed out jobs that are not recoverable
        jobs.removeAll(notRecoverable)

        logger.info("Removed following jobs: $notRecoverable")
    }

    private fun clearLogs(jobs: List<State.Job>) = jobs.forEach { clearLogs(it) }

    /**
     * Clears both the captured logs and the archive for the job uuid; both responses are ignored.
     */
    private fun clearLogs(job: State.Job) {
        logCapture.invoke(LogCapture.Request.ClearLogs(job.uuid)) { }
        logArchiver.invoke(LogArchiver.Request.ClearLogs(job.uuid)) { }
    }

    /**
     * Recoverable jobs are removed and appended again as AWAIT_START with jobFailureCount raised
     * by one, so they go to the back of the list. A timed-out upload job that is not yet at its
     * retry time stays STARTED.
     */
    private fun rescheduleTimedOut(jobs: MutableList<State.Job>, timeNow: Long) {
        val recoverable = jobs.getTimedOutRecoverable(timeNow, state.config)

        jobs.removeAll(recoverable)

        if(recoverable.isNotEmpty()) {
            actionDispatch(RemoteLogAction.RunJob)
        }
        jobs.addAll(recoverable.map { it.copyIncreaseFail() })

        logger.info("Retrying following jobs: $recoverable")
    }


    /**
     * Only one job may be STARTED. While one runs, RunJob is debounced by frequencyRunJob and
     * tried again later; otherwise failed jobs that cannot recover are dropped and at most one job
     * is started.
     */
    private fun handleRunJob(): State {
        val timeNow = timeStampProvider()

        return when {
            state.jobList.isEmpty() -> state
            state.jobList.isAnyJobStarted() -> {
                actionDebounce(RemoteLogAction.RunJob, state.config.frequencyRunJob)
                state
            }
            else -> {
                val newJobs = state.jobList.toMutableList()

                removeNotRecoverableAndFailed(newJobs, state.config)

                // A FAILURE job that is ready to retry comes before an AWAIT_START job; the chosen
                // job is removed from newJobs, or null is returned when no job is ready.
                val jobToRun = newJobs.pullJobToRun(timeNow, state.config)

                val startedJob = jobToRun?.let {
                    startJob(it, timeNow)
                }

                if (startedJob != null) {
                    newJobs.add(startedJob)
                }

                // lastRunJobTimestamp is updated even when no job was picked.
                state.copy(jobList = newJobs, lastRunJobTimestamp = timeNow)
            }
        }
    }

    /**
     * Drops FAILURE jobs that are not at LOG_UPLOAD or have used up their retries and clears their
     * logs; handleFileSizeTooBig relies on this to discard oversized uploads.
     */
    private fun removeNotRecoverableAndFailed(jobs: MutableList<State.Job>, config: RemoteLogConfig.Service) {
        val notRecoverable = jobs.getFailedNotRecoverable(config)
        clearLogs(notRecoverable)

        jobs.removeAll(notRecoverable)
        logger.info("Removed following jobs: $notRecoverable")
    }

    /**
     * Each step's collaborator reports back through its callback as an action. The throttled
     * CheckForLongRunning after jobRunTimeout catches a job that never gets a response.
     */
    private fun startJob(job: State.Job, timeNow: Long): State.Job {
        val startedJob = when (job.step) {
            State.Job.Step.LOG_CAPTURE -> startLogCapture(job, timeNow)
            State.Job.Step.LOG_ARCHIVE -> startLogArchiver(job, timeNow)
            State.Job.Step.LOG_UPLOAD -> startLogUpload(job, timeNow)
        }

        actionThrottle(RemoteLogAction.CheckForLongRunning, state.config.jobRunTimeout)

        return startedJob
    }

    private fun startLogCapture(job: State.Job, timeNow: Long): State.Job {
        logCapture.invoke(LogCapture.Request.CaptureLogs(job.uuid)) { actionDispatch(it.toAction()) }
        // startTime is what isTimeout measures jobRunTimeout against.
        return job.copy(status = State.Job.Status.STARTED, startTime = timeNow)
    }

    private fun startLogArchiver(job: State.Job, timeNow: Long): State.Job {
        logArchiver.invoke(LogArchiver.Request.Archive(job.uuid, job.fileList)) { actionDispatch(it.toAction()) }
        return job.copy(status = State.Job.Status.STARTED, startTime = timeNow)
    }

    /**
     * Only the first file is sent, and fileList is cut down to it. With no file or no merchant,
     * the job becomes FAILURE at once with failTime set, and a dispatched RunJob moves the queue
     * on.
     */
    private fun startLogUpload(job: State.Job, timeNow: Long): State.Job {
        val file = job.fileList.firstOrNull()

        if (file == null) {
            actionDispatch(RemoteLogAction.RunJob)
            logger.warn("No file to upload!")
            return job.copy(status = State.Job.Status.FAILURE, failTime = timeNow)
        }

        val merchant = state.merchant
        if (merchant == null) {
            logger.warn("No merchant information job cannot run!")
            actionDispatch(RemoteLogAction.RunJob)
            return job.copy(status = State.Job.Status.FAILURE, failTime = timeNow)
        }

        val request = LogSender.Request.Send(job.uuid, merchant.merchantId, merchant.merchantSecret,merchant.providerMode, file)
        logSender.invoke(request) { actionDispatch(it.toAction()) }
        return job.copy(status = State.Job.Status.STARTED, startTime = timeNow, fileList = listOf(file))
    }

    /**
     * Acts only on a job that is STARTED at the given step, so a stale response is ignored.
     * Setting jobFailureCount to maxJobRetryCount makes canRecover false, so the dispatched RunJob
     * removes the job and clears its logs.
     */
    private fun handleFileSizeTooBig(uuid: String, step: State.Job.Step, logMessage: String): State {
        val job = state.findJobByUuidAndStatusStarted(uuid, step) ?: return state
        logger.warn(logMessage)

        // max retry count marks the job as not recoverable
        val newJob = job.copy(status = State.Job.Status.FAILURE, startTime = 0L, failTime = 0L, jobFailureCount = state.config.maxJobRetryCount)
        actionDispatch(RemoteLogAction.RunJob)

        return state.copy(jobList = (state.jobList - job) + newJob)
    }

    /**
     * The warning is logged even when no matching job exists. The merchant and the whole job list
     * are dropped, so AddJob refuses jobs until UpdateCredentials runs again; only the matching
     * job's logs are cleared.
     */
    private fun handleServerAuthenticationFailed(uuid: String, step: State.Job.Step, logMessage: String): State{
        logger.warn(logMessage)
        val job = state.findJobByUuidAndStatusStarted(uuid, State.Job.Step.LOG_UPLOAD) ?: return state
        clearLogs(job)
        return state.copy(merchant = null, jobList = emptyList())
    }

    /**
     * Ignores any response that is not for a STARTED job at this step. When retries are used up,
     * RunJob is dispatched at once and removes the job; otherwise RunJob is throttled by the retry
     * delay, so the FAILURE job is picked once isRetryTimeNow holds.
     */
    private fun handleJobFailed(uuid: String, step: State.Job.Step, logMessage: String): State {
        val job = state.findJobByUuidAndStatusStarted(uuid, step) ?: return state
        logger.warn(logMessage)

        val timeNow = timeStampProvider()

        // startTime is reset to 0 and failTime records the failure time.
        val newJob = job.copy(status = State.Job.Status.FAILURE, startTime = 0L, failTime = timeNow)

        if (newJob.isJobMaxFailTryReached(state.config)) {
            actionDispatch(RemoteLogAction.RunJob)
        } else {
            val delay = newJob.calculateNextRetryDelay(state.config)
            actionThrottle(RemoteLogAction.RunJob, delay)
        }

        return state.copy(jobList = (state.jobList - job) + newJob)
    }

    /**
     * On capture success the same job goes straight to LOG_ARCHIVE with the captured files,
     * without waiting for RunJob, and replaces its old entry.
     */
    private fun handle(action: RemoteLogAction.JobUpdate.SuccessLogCapture): State {
        val job = state.findJobByUuidAndStatusStarted(action.uuid, State.Job.Step.LOG_CAPTURE) ?: return state

        val newJob = startJob(job.copy(step = State.Job.Step.LOG_ARCHIVE, fileList = action.fileList), timeStampProvider())

        return state.copy(jobList = (state.jobList - job) + newJob)
    }

    /**
     * On archive success the job is started at LOG_UPLOAD with the single archive as its file
     * list.
     */
    private fun handle(action: RemoteLogAction.JobUpdate.SuccessLogArchive): State {
        val job = state.findJobByUuidAndStatusStarted(action.uuid, State.Job.Step.LOG_ARCHIVE) ?: return state

        val newJob = startJob(job.copy(step = State.Job.Step.LOG_UPLOAD, fileList = listOf(action.archive)), timeStampProvider())

        return state.copy(jobList = (state.jobList - job) + newJob)
    }

    /**
     * On upload success the job's logs are cleared and the job is removed from the list.
     */
    private fun handle(action: RemoteLogAction.JobUpdate.SuccessUpload): State {
        val job = state.findJobByUuidAndStatusStarted(action.uuid, State.Job.Step.LOG_UPLOAD) ?: return state

        clearLogs(job)

        return state.copy(jobList = state.jobList - job)
    }

}

/**
 * MAX_NEW_IDLE_JOBS caps fresh waiting jobs in hasRoomForNewJob. DEFAULT_RETRY_JOB_DELAY is the
 * fallback when jobDelayFailedStrategy is empty.
 */
const val MAX_NEW_IDLE_JOBS = 1
const val DEFAULT_RETRY_JOB_DELAY = 60_000L

/**
 * True while fewer than frequencyAddJob units have passed since the last accepted AddJob.
 */
private fun State.isAddJobCalledTooOften(timeNow: Long): Boolean =
    timeNow - lastAddJobTimestamp < config.frequencyAddJob

/**
 * Counts only AWAIT_START jobs that have never failed, so requeued retries with a count of 1 or
 * more never block a new job.
 */
private fun State.hasRoomForNewJob(): Boolean =
    jobList.count {
        it.status == State.Job.Status.AWAIT_START && it.jobFailureCount == 0
    } < MAX_NEW_IDLE_JOBS

/**
 * Matches uuid, STARTED status and step together, so a response for an earlier step or a finished
 * job yields null.
 */
private fun State.findJobByUuidAndStatusStarted(uuid: String, step: State.Job.Step): State.Job? =
    jobList.firstOrNull {
        it.uuid == uuid && it.status == State.Job.Status.STARTED && it.step == step
    }

/**
 * Picks timed-out STARTED jobs that are not at LOG_UPLOAD or have reached maxJobRetryCount.
 */
private fun List<State.Job>.getTimedOutNotRecoverable(timeNow: Long, config: RemoteLogConfig.Service) =
    filter {
        it.status == State.Job.Status.STARTED
                && it.isTimeout(timeNow, config.jobRunTimeout)
                && !it.canRecover(config)
    }

/**
 * Picks timed-out STARTED jobs that can recover and whose retry delay since failTime has passed.
 */
private fun List<State.Job>.getTimedOutRecoverable(timeNow: Long, config: RemoteLogConfig.Service) =
    filter {
        it.status == State.Job.Status.STARTED
                && it.isTimeout(timeNow, config.jobRunTimeout)
                && it.canRetry(timeNow, config)
    }

private fun List<State.Job>.isAnyJobStarted() =
    any {it.status == State.Job.Status.STARTED }

/**
 * Picks FAILURE jobs that cannot recover; it is used before picking a job to run.
 */
private fun List<State.Job>.getFailedNotRecoverable(config: RemoteLogConfig.Service) =
    filter {
        it.status == State.Job.Status.FAILURE
                && !it.canRecover(config)
    }

/**
 * The retry copy comes back as AWAIT_START with a raised failure count; startJob then starts it at
 * its stored step.
 */
private fun MutableList<State.Job>.pullJobToRun(timeNow: Long, config: RemoteLogConfig.Service): State.Job? {
    var retryJob = firstOrNull { it.status == State.Job.Status.FAILURE && it.canRetry(timeNow, config) }
        ?.also { remove(it) }
        ?.copyIncreaseFail()
    return retryJob ?: firstOrNull { it.status == State.Job.Status.AWAIT_START }?.also { remove(it) }
}

private fun State.Job.canRetry(timeNow: Long, config: RemoteLogConfig.Service) =
    canRecover(config) && isRetryTimeNow(timeNow, config)

/**
 * Only the upload step can be retried, and only while jobFailureCount is below maxJobRetryCount.
 */
private fun State.Job.canRecover(config: RemoteLogConfig.Service) =
    step == State.Job.Step.LOG_UPLOAD && !isJobMaxFailTryReached(config)

/**
 * With failTime 100_000 and a delay of 30_000, the job is ready from 130_000 on. A failTime reset
 * to 0 makes it ready as soon as timeNow reaches the delay.
 */
private fun State.Job.isRetryTimeNow(timeNow: Long, config: RemoteLogConfig.Service): Boolean =
    timeNow >= failTime + calculateNextRetryDelay(config)

/**
 * With startTime 200_000 and jobRunTimeout 50_000, the job counts as timed out from 250_000 on.
 */
private fun State.Job.isTimeout(timeNow: Long, jobRunTimeout: Long): Boolean =
    timeNow >= startTime + jobRunTimeout

/**
 * The delay is looked up by jobFailureCount. For example, with delays {1: 10_000, 3: 60_000}, a
 * count of 1 gives 10_000, while a count of 2 has no entry and falls back to the highest key, 3,
 * giving 60_000.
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
 * With maxJobRetryCount 3, a count of 3 or more ends the retries.
 */
private fun State.Job.isJobMaxFailTryReached(config: RemoteLogConfig.Service): Boolean =
    jobFailureCount >= config.maxJobRetryCount

/**
 * Resets the job to AWAIT_START, sets both timestamps to 0 and adds one to the failure count; both
 * retry paths use it.
 */
private fun State.Job.copyIncreaseFail(): State.Job = this.copy(
    status = State.Job.Status.AWAIT_START, startTime = 0, failTime = 0, jobFailureCount = this.jobFailureCount+1
)

/**
 * Clear responses map to Empty; only capture results drive the job forward.
 */
private fun LogCapture.Response.toAction(): RemoteLogAction =
    when(this) {
        is LogCapture.Response.CapturedLogs -> RemoteLogAction.JobUpdate.SuccessLogCapture(uuid, this.fileList)
        is LogCapture.Response.LogsCleared -> RemoteLogAction.Empty
        is LogCapture.Response.ProblemWithLogs -> RemoteLogAction.JobUpdate.FailedLogCapture(uuid)
        LogCapture.Response.AllLogsCleared -> RemoteLogAction.Empty
    }

/**
 * Maps archive results to job updates, and the archive-cleared response to Empty.
 */
private fun LogArchiver.Response.toAction(): RemoteLogAction =
    when (this) {
        is LogArchiver.Response.Failed -> RemoteLogAction.JobUpdate.FailedLogArchive(uuid)
        is LogArchiver.Response.Success -> RemoteLogAction.JobUpdate.SuccessLogArchive(uuid, this.archive)
        is LogArchiver.Response.LogsCleared -> RemoteLogAction.Empty
    }

/**
 * Every send response becomes a job update. FailedStopLogging ends up disabling the service in
 * handleStopLogging, and FailedAuthentication drops the merchant.
 */
private fun LogSender.Response.toAction(): RemoteLogAction.JobUpdate =
    when(this) {
        is LogSender.Response.Failed -> RemoteLogAction.JobUpdate.FailedUpload(uuid)
        is LogSender.Response.Success -> RemoteLogAction.JobUpdate.SuccessUpload(uuid)
        is LogSender.Response.FailedFileSizeTooBig -> RemoteLogAction.JobUpdate.FailedFileSizeTooBig(uuid)
        is LogSender.Response.FailedStopLogging -> RemoteLogAction.JobUpdate.FailedStopLogging(uuid)
        is LogSender.Response.FailedAuthentication -> RemoteLogAction.JobUpdate.FailedServerAuthenticate(uuid)
    }
