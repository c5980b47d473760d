/*
 * Runs an update check and download in a coroutine for each scheduled job, keyed by job id so the
 * system can cancel one job, while destroying the service cancels them all.
 */
package together.update

import android.app.job.JobParameters
import android.app.job.JobService
import android.util.Log
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.cancel
import kotlinx.coroutines.launch

class UpdateJobService : JobService() {
    private val scope = CoroutineScope(SupervisorJob() + Dispatchers.Main.immediate)
    private val jobs = mutableMapOf<Int, Job>()

    override fun onStartJob(params: JobParameters): Boolean {
        jobs[params.jobId] = scope.launch {
            var failed = false
            try {
                AppUpdates(this@UpdateJobService).checkAndDownload()
            } catch (e: CancellationException) {
                // Rethrown so a stop or destroy cancels quietly instead of being reported as a
                // failure.
                throw e
            } catch (e: Exception) {
                Log.w("TogetherUpdates", "Background update check failed", e)
                failed = true
            }
            jobs.remove(params.jobId)
            // Passing true asks the scheduler to retry under the job's backoff policy.
            jobFinished(params, failed)
        }
        return true
    }

    override fun onStopJob(params: JobParameters): Boolean {
        // Returning true asks for the interrupted job to be rescheduled.
        jobs.remove(params.jobId)?.cancel()
        return true
    }

    override fun onDestroy() {
        scope.cancel()
        super.onDestroy()
    }
}
