/*
 * Mirrors the event set as statuses, with AppRunning in place of AppDetected; being sealed keeps
 * `when` checks exhaustive.
 */
package fr.selsalin.tvslidelauncher.domain.model

/**
 * Monitoring status for real-time updates
 */
sealed class MonitoringStatus {
    data object Started : MonitoringStatus()
    data object AppRunning : MonitoringStatus()
    data object AppLaunched : MonitoringStatus()
    data object AppBroughtToForeground : MonitoringStatus()
    data object AppStopped : MonitoringStatus()
    /**
     * The only case that carries a payload, the message describing the failure.
     */
    data class Error(val message: String) : MonitoringStatus()
}
