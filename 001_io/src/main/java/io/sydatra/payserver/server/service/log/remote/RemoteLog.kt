package io.sydatra.payserver.server.service.log.remote

import io.mpos.transactions.TransactionStatus
import io.sydatra.payserver.server.service.log.ActionDelayExecutor
import io.sydatra.payserver.server.service.log.RemoteLogConfig
import io.sydatra.payserver.server.service.log.capture.LogCapture
import io.sydatra.payserver.server.service.log.zip.LogArchiver
import org.slf4j.Logger

/**
 * Reducer over State: each action yields the next State, side effects go out through the executors
 * and collaborators, and their results return as further actions.
 */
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

    override fun invoke(action: RemoteLogAction) {
        // Every action is dropped while disabled, Start included, so once stop-logging turns
        // isEnabled off nothing runs again.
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
            RemoteLogAction.CheckForLongRunning -> handleCheckForRunning()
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
            RemoteLogAction.Empty -> state
        }

        logger.debug("S2: $state")
    }

    private fun handleStopLogging(): State {
        val newState = handleClearAllLogs()
        // Logs and jobs are cleared first, then isEnabled is turned off so invoke ignores all
        // later actions.
        return newState.copy(config = newState.config.copy(isEnabled = false))
    }

    private fun handleStart(): State {
        val config = state.config
        // isEnabled always holds here because invoke checks it; an autoSendInterval of 0 or less
        // turns off periodic AddJob.
        if (config.isEnabled && config.autoSendInterval > 0) {
            actionInterval(RemoteLogAction.AddJob, config.autoSendInterval)
        }

        return handleClearAllLogs()
    }

    private fun handleClearAllLogs(): State {
        logCapture(LogCapture.Request.ClearAllLogs) { }
        return state.copy(jobList = emptyList(), lastAddJobTime = 0L, lastRunJobTime = 0L)
    }

    private fun handle(action: RemoteLogAction.UpdateCredentials): State =
            state.copy(merchant = State.Merchant(action.merchantId, action.merchantSecret, action.providerMode))

    private fun handle(action: RemoteLogAction.EvaluateTransactionStatus): State {
        return when (action.transactionStatus) {
            // Only ERROR and INCONCLUSIVE outcomes trigger a log job; every other status leaves
            // state unchanged.
            TransactionStatus.ERROR, TransactionStatus.INCONCLUSIVE -> {
                actionDispatch(RemoteLogAction.AddJob)
                state
            }
            else -> state
        }
    }

    private fun handleAddJob(): State {
        val timeNow = timeStampProvider()
        return when {
            // A job is added only with credentials, room in the list and enough time since
            // lastAddJobTime.
            state.merchant == null -> state
            !hasRoomForNewJob(state) -> state
            isAddJobCalledToOften(state, timeNow) -> state
            else -> {
                // RunJob is dispatched before the new state is returned, so it may see the list
                // without the new job.
                actionDispatch(RemoteLogAction.RunJob)
                val jobList = state.jobList + State.Job(uuidGenerator())
                state.copy(jobList = jobList, lastAddJobTime = timeNow)
            }
        }
    }


    private fun handleCheckForRunning(): State {
        val timeNow = timeStampProvider()

        val newJobs = state.jobList.toMutableList()

        // Non-recoverable timed-out jobs are dropped first so the rescheduling step cannot retry
        // them.
        cleanStartedAndTimedOut(newJobs, timeNow)
        rescheduleTimedOut(newJobs, timeNow)

        return state.copy(jobList = newJobs)
    }

    private fun cleanStartedAndTimedOut(jobs: MutableList<State.Job>, timeNow: Long) {
        val notRecoverable = getTimedOutNotRecoverable(jobs, timeNow, state.config)

        clearLogs(notRecoverable)

        if (notRecoverable.isNotEmpty()) {
            actionDispatch(RemoteLogAction.RunJob)
        }

        //remove timed out jobs that are not recoverable
        jobs.removeAll(notRecoverable)

        logger.info("Removed following jobs: $notRecoverable")
    }

    private fun clearLogs(jobs: List<State.Job>) = jobs.forEach { clearLogs(it) }

    private fun clearLogs(job: State.Job) {
        logCapture.invoke(LogCapture.Request.ClearLogs(job.uuid)) { }
        logArchiver.invoke(LogArchiver.Request.ClearLogs(job.uuid)) { }
    }

    private fun rescheduleTimedOut(jobs: MutableList<State.Job>, timeNow: Long) {
        val recoverable = getTimedOutRecoverable(jobs, timeNow, state.config)

        jobs.removeAll(recoverable)

        if(recoverable.isNotEmpty()) {
            actionDispatch(RemoteLogAction.RunJob)
        }
        // Recoverable jobs go back at the end of the list with a raised fail count.
        jobs.addAll(recoverable.map { copyIncreaseFail(it) })

        logger.info("Retrying following jobs: $recoverable")
    }


    private fun handleRunJob(): State {
        val timeNow = timeStampProvider()

        return when {
            state.jobList.isEmpty() -> state
            // Only one job runs at a time; while one is started, RunJob is retried after
            // frequencyRunJob.
            isAnyJobStarted(state.jobList) -> {
                actionDebounce(RemoteLogAction.RunJob, state.config.frequencyRunJob)
                state
            }
            else -> {
                val newJobs = state.jobList.toMutableList()

                // Failed jobs that cannot be retried are dropped, and their logs cleared, before a
                // job is picked.
                removeNotRecoverableAndFailed(newJobs, state.config)

                val jobToRun = pullJobToRun(newJobs, timeNow, state.config)

                val startedJob = jobToRun?.let {
                    startJob(it, timeNow)
                }

                if (startedJob != null) {
                    newJobs.add(startedJob)
                }

                // lastRunJobTime is updated even when no job was picked.
                state.copy(jobList = newJobs, lastRunJobTime = timeNow)
            }
        }
    }

    private fun removeNotRecoverableAndFailed(jobs: MutableList<State.Job>, config: RemoteLogConfig.Service) {
        val notRecoverable = getFailedNotRecoverable(jobs, config)
        clearLogs(notRecoverable)

        jobs.removeAll(notRecoverable)
        logger.info("Removed following jobs: $notRecoverable")
    }

    private fun startJob(job: State.Job, timeNow: Long): State.Job {
        val startedJob = when (job.step) {
            State.Job.Step.LOG_CAPTURE -> startLogCapture(job, timeNow)
            State.Job.Step.LOG_ARCHIVE -> startLogArchiver(job, timeNow)
            State.Job.Step.LOG_UPLOAD -> startLogUpload(job, timeNow)
        }

        // Every start arms CheckForLongRunning after jobRunTimeout so a job that never reports
        // back is detected.
        actionThrottle(RemoteLogAction.CheckForLongRunning, state.config.jobRunTimeout)

        return startedJob
    }

    private fun startLogCapture(job: State.Job, timeNow: Long): State.Job {
        logCapture.invoke(LogCapture.Request.CaptureLogs(job.uuid)) { actionDispatch(it.toAction()) }
        return job.copy(status = State.Job.Status.STARTED, startTime = timeNow)
    }

    private fun startLogArchiver(job: State.Job, timeNow: Long): State.Job {
        logArchiver.invoke(LogArchiver.Request.Archive(job.uuid, job.fileList)) { actionDispatch(it.toAction()) }
        return job.copy(status = State.Job.Status.STARTED, startTime = timeNow)
    }

    private fun startLogUpload(job: State.Job, timeNow: Long): State.Job {
        // Only the first file is uploaded, and the job's fileList is narrowed to it.
        val file = job.fileList.firstOrNull()

        // The job fails without starting; RunJob is dispatched so the next job can proceed.
        if (file == null) {
            actionDispatch(RemoteLogAction.RunJob)
            logger.warn("No file to upload!")
            return job.copy(status = State.Job.Status.FAILURE, endTime = timeNow)
        }

        val merchant = state.merchant
        if (merchant == null) {
            logger.warn("No merchant information job cannot run!")
            actionDispatch(RemoteLogAction.RunJob)
            return job.copy(status = State.Job.Status.FAILURE, endTime = timeNow)
        }

        val request = LogSender.Request.Send(job.uuid, merchant.merchantId, merchant.merchantSecret,merchant.providerMode, file)
        logSender.invoke(request) { actionDispatch(it.toAction()) }
        return job.copy(status = State.Job.Status.STARTED, startTime = timeNow, fileList = listOf(file))
    }

    private fun handleFileSizeTooBig(uuid: String, step: State.Job.Step, logMessage: String): State {
        // Results for an unknown uuid, or for a job no longer STARTED at this step, are ignored.
        val job = findJobByUuidAndStatusStarted(state, uuid, step) ?: return state
        logger.warn(logMessage)

        // max retry count marks the job as not recoverable
        val newJob = job.copy(status = State.Job.Status.FAILURE, startTime = 0L, endTime = 0L, retryCount = state.config.maxJobRetryCount)
        actionDispatch(RemoteLogAction.RunJob)

        return state.copy(jobList = (state.jobList - job) + newJob)
    }

    private fun handleServerAuthenticationFailed(uuid: String, step: State.Job.Step, logMessage: String): State{
        logger.warn(logMessage)
        // An auth failure drops the credentials and every job, but clears logs only for the failed
        // job; AddJob does nothing until UpdateCredentials sets a merchant again.
        val job = findJobByUuidAndStatusStarted(state, uuid, State.Job.Step.LOG_UPLOAD) ?: return state
        clearLogs(job)
        return state.copy(merchant = null, jobList = emptyList())
    }

    private fun handleJobFailed(uuid: String, step: State.Job.Step, logMessage: String): State {
        val job = findJobByUuidAndStatusStarted(state, uuid, step) ?: return state
        logger.warn(logMessage)

        val timeNow = timeStampProvider()

        // startTime is reset to 0 and endTime records the failure time.
        val newJob = job.copy(status = State.Job.Status.FAILURE, startTime = 0L, endTime = timeNow)

        // At the retry limit, RunJob runs right away so the job is removed; otherwise the retry
        // waits the computed delay.
        if (isJobMaxFailTryReached(newJob, state.config)) {
            actionDispatch(RemoteLogAction.RunJob)
        } else {
            val delay = calculateNextRetryDelay(newJob, state.config)
            actionThrottle(RemoteLogAction.RunJob, delay)
        }

        return state.copy(jobList = (state.jobList - job) + newJob)
    }

    private fun handle(action: RemoteLogAction.JobUpdate.SuccessLogCapture): State {
        val job = findJobByUuidAndStatusStarted(state, action.uuid, State.Job.Step.LOG_CAPTURE) ?: return state

        // Success chains straight into the next step without waiting for RunJob; the job stays
        // STARTED and a new timeout check is armed.
        val newJob = startJob(job.copy(step = State.Job.Step.LOG_ARCHIVE, fileList = action.fileList), timeStampProvider())

        return state.copy(jobList = (state.jobList - job) + newJob)
    }

    private fun handle(action: RemoteLogAction.JobUpdate.SuccessLogArchive): State {
        val job = findJobByUuidAndStatusStarted(state, action.uuid, State.Job.Step.LOG_ARCHIVE) ?: return state

        // The archive replaces the captured files as the only file for upload.
        val newJob = startJob(job.copy(step = State.Job.Step.LOG_UPLOAD, fileList = listOf(action.archive)), timeStampProvider())

        return state.copy(jobList = (state.jobList - job) + newJob)
    }

    private fun handle(action: RemoteLogAction.JobUpdate.SuccessUpload): State {
        val job = findJobByUuidAndStatusStarted(state, action.uuid, State.Job.Step.LOG_UPLOAD) ?: return state

        // Capture and archive logs are cleared only after a successful upload.
        clearLogs(job)

        return state.copy(jobList = state.jobList - job)
    }

}
