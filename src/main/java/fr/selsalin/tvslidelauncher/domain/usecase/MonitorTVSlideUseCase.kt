/*
 * Turns the repository's stream of monitoring statuses into domain monitoring events for callers.
 * Invoking the use case starts monitoring through the repository and maps each emitted status to
 * exactly one event, carrying the error message across.
 */
package fr.selsalin.tvslidelauncher.domain.usecase

import fr.selsalin.tvslidelauncher.domain.model.MonitoringEvent
import fr.selsalin.tvslidelauncher.domain.model.MonitoringStatus
import fr.selsalin.tvslidelauncher.domain.repository.TVSlideMonitoringRepository
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.map

class MonitorTVSlideUseCase(
    private val monitoringRepository: TVSlideMonitoringRepository
) {
    /**
     * skipGracePeriod defaults to false and is handed unchanged to startMonitoring.
     */
    suspend operator fun invoke(skipGracePeriod: Boolean = false): Flow<MonitoringEvent> {
        // The when is an expression with no else branch, so every status subtype must be matched
        // here; AppRunning becomes AppDetected.
        return monitoringRepository.startMonitoring(skipGracePeriod).map { status ->
            when (status) {
                is MonitoringStatus.Started -> MonitoringEvent.Started
                is MonitoringStatus.AppRunning -> MonitoringEvent.AppDetected
                is MonitoringStatus.AppLaunched -> MonitoringEvent.AppLaunched
                is MonitoringStatus.AppBroughtToForeground -> MonitoringEvent.AppBroughtToForeground
                is MonitoringStatus.AppStopped -> MonitoringEvent.AppStopped
                is MonitoringStatus.Error -> MonitoringEvent.Error(status.message)
            }
        }
    }
}
