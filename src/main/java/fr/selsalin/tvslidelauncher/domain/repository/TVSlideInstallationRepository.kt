package fr.selsalin.tvslidelauncher.domain.repository

import fr.selsalin.tvslidelauncher.domain.model.InstallationStatus
import kotlinx.coroutines.flow.Flow

/**
 * Repository interface for TVSlide installation operations.
 */
interface TVSlideInstallationRepository {
    /**
     * Downloads and installs TVSlide APK.
     * Streams installation progress events.
     *
     * @return Flow of installation status updates
     */
    fun downloadAndInstall(): Flow<InstallationStatus>
}
