/*
 * Keeps one package running and in front by polling. Each round asks the usage events whether the
 * app is in front, then the running process list whether it is alive, and then brings it forward
 * or relaunches it. startMonitoring's flow repeats that round every monitoringCheckIntervalMs
 * until it is cancelled, turning each outcome or failure into MonitoringStatus values. Relaunches
 * are held back by a grace period after monitoring starts and by a per-package cooldown, kept in a
 * map that every flow shares.
 */
package fr.selsalin.tvslidelauncher.data.monitoring

import android.app.ActivityManager
import android.app.usage.UsageEvents
import android.app.usage.UsageStatsManager
import android.content.Context
import android.content.Intent
import android.os.SystemClock
import android.util.Log
import fr.selsalin.tvslidelauncher.data.config.AppConfig
import fr.selsalin.tvslidelauncher.domain.model.MonitoringStatus
import java.util.concurrent.ConcurrentHashMap
import kotlinx.coroutines.currentCoroutineContext
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.flow
import kotlinx.coroutines.isActive

/**
 * Watches a package: keeps it running and in front, from what usage stats and the running
 * processes tell.
 */
class ProcessMonitor(
    private val context: Context,
    private val appConfig: AppConfig
) {

    companion object {
        private const val TAG = "ProcessMonitor"
        /**
         * 24 hours in milliseconds: the span of usage events replayed to find the app in front.
         */
        private const val USAGE_EVENTS_WINDOW_MS = 24L * 60L * 60L * 1000L
    }

    /**
     * Shared by every monitoring flow, so the launch cooldown holds across them
     */
    private val lastLaunchTimes = ConcurrentHashMap<String, Long>()

    fun isAppRunning(packageName: String): Boolean =
        hasRunningProcess(packageName) || isAppInForeground(packageName)

    private fun hasRunningProcess(packageName: String): Boolean {
        val activityManager = context.getSystemService(Context.ACTIVITY_SERVICE) as ActivityManager
        // runningAppProcesses can return null, which counts as no processes. A process matches by
        // its name or by any package loaded in it.
        return activityManager.runningAppProcesses.orEmpty().any { process ->
            process.processName == packageName || process.pkgList?.contains(packageName) == true
        }
    }

    /**
     * In front when the latest activity resumed on the device belongs to the package and has not
     * been paused since.
     */
    fun isAppInForeground(packageName: String): Boolean {
        val usageStatsManager = context.getSystemService(Context.USAGE_STATS_SERVICE) as UsageStatsManager
        val now = System.currentTimeMillis()
        // Usage events need usage access (PACKAGE_USAGE_STATS); a null result reads as not in
        // front.
        val events = usageStatsManager.queryEvents(now - USAGE_EVENTS_WINDOW_MS, now) ?: return false
        val event = UsageEvents.Event()
        var foregroundPackage: String? = null
        // Replays events oldest first. Resumed A, resumed B, then paused A leaves B in front; a
        // later paused B leaves nothing, so the answer is false.
        while (events.hasNextEvent()) {
            events.getNextEvent(event)
            when (event.eventType) {
                UsageEvents.Event.ACTIVITY_RESUMED -> foregroundPackage = event.packageName
                UsageEvents.Event.ACTIVITY_PAUSED ->
                    if (event.packageName == foregroundPackage) foregroundPackage = null
            }
        }
        return foregroundPackage == packageName
    }

    fun startMonitoring(packageName: String, skipGracePeriod: Boolean): Flow<MonitoringStatus> = flow {
        val startTime = SystemClock.elapsedRealtime()
        emit(MonitoringStatus.Started)
        while (currentCoroutineContext().isActive) {
            // Waits before each check, so the first check comes one interval after Started.
            delay(appConfig.monitoringCheckIntervalMs)
            // Emitted outside the try, so a failure downstream is not taken for a failed check
            val statuses = try {
                check(packageName, startTime, skipGracePeriod)
            } catch (e: Exception) {
                Log.e(TAG, "Monitoring check failed for $packageName", e)
                listOf(MonitoringStatus.Error(e.message ?: e.javaClass.simpleName))
            }
            statuses.forEach { emit(it) }
        }
    }

    private fun check(packageName: String, startTime: Long, skipGracePeriod: Boolean): List<MonitoringStatus> = when {
        isAppInForeground(packageName) -> listOf(MonitoringStatus.AppRunning)
        // Not in front, so only the running processes are left to ask
        hasRunningProcess(packageName) -> {
            // Alive but hidden: the existing task is reordered to the front instead of starting a
            // fresh launch.
            startLaunchIntent(packageName, Intent.FLAG_ACTIVITY_SINGLE_TOP or Intent.FLAG_ACTIVITY_REORDER_TO_FRONT)
            listOf(MonitoringStatus.AppBroughtToForeground)
        }
        mayLaunch(packageName, startTime, skipGracePeriod) -> {
            // Recorded before starting, so a launch that throws still starts the cooldown.
            lastLaunchTimes[packageName] = SystemClock.elapsedRealtime()
            startLaunchIntent(packageName, Intent.FLAG_ACTIVITY_CLEAR_TOP)
            listOf(MonitoringStatus.AppStopped, MonitoringStatus.AppLaunched)
        }
        else -> listOf(MonitoringStatus.AppStopped)
    }

    /**
     * A relaunch must wait out both windows. With a 30 000 ms grace period, a check 10 000 ms
     * after start does not launch. skipGracePeriod drops only the grace period, never the
     * cooldown.
     */
    private fun mayLaunch(packageName: String, startTime: Long, skipGracePeriod: Boolean): Boolean {
        val now = SystemClock.elapsedRealtime()
        val inGracePeriod = !skipGracePeriod && now - startTime < appConfig.monitoringGracePeriodMs
        val lastLaunch = lastLaunchTimes[packageName]
        val inCooldown = lastLaunch != null && now - lastLaunch < appConfig.launchCooldownMs
        return !inGracePeriod && !inCooldown
    }

    private fun startLaunchIntent(packageName: String, extraFlags: Int) {
        // A package with no launch intent throws here, and startMonitoring reports that as an
        // Error status and keeps polling.
        val intent = context.packageManager.getLaunchIntentForPackage(packageName)
            ?: throw IllegalStateException("No launch intent for $packageName")
        // NEW_TASK lets the start work from a context that is not an activity.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK or extraFlags)
        context.startActivity(intent)
    }
}
