/*
 * Models monitoring events as a sealed hierarchy, so a `when` over them can be exhaustive without
 * an else branch.
 */
package fr.selsalin.tvslidelauncher.domain.model

/**
 * Monitoring events for real-time status updates
 */
sealed class MonitoringEvent {
    data object Started : MonitoringEvent()
    data object AppDetected : MonitoringEvent()
    data object AppLaunched : MonitoringEvent()
    data object AppBroughtToForeground : MonitoringEvent()
    data object AppStopped : MonitoringEvent()
    /**
     * The only case that carries data; as a data class, two errors with the same message are
     * equal.
     */
    data class Error(val message: String) : MonitoringEvent()
}
