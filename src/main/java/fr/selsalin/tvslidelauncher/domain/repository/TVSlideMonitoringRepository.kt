package fr.selsalin.tvslidelauncher.domain.repository

import fr.selsalin.tvslidelauncher.domain.model.MonitoringStatus
import kotlinx.coroutines.flow.Flow

/**
 * Repository interface for TVSlide monitoring operations.
 */
interface TVSlideMonitoringRepository {
    /**
     * Starts monitoring TVSlide.
     * Returns a Flow of monitoring events.
     *
     * @param skipGracePeriod If true, skips the grace period check
     * @return Flow of monitoring events
     */
    suspend fun startMonitoring(skipGracePeriod: Boolean = false): Flow<MonitoringStatus>

    /**
     * Stops monitoring TVSlide.
     */
    suspend fun stopMonitoring()

    /**
     * Checks if monitoring is currently active.
     */
    suspend fun isMonitoring(): Boolean
}
