package fr.selsalin.tvslidelauncher.domain.repository

import fr.selsalin.tvslidelauncher.domain.model.TVSlideApp

/**
 * Repository interface for managing TVSlide application.
 */
interface TVSlideRepository {
    /**
     * Gets information about the TVSlide application.
     *
     * @return The TVSlide application model
     */
    suspend fun getTVSlideApp(): TVSlideApp

    /**
     * Checks if TVSlide is installed on the device.
     *
     * @return True if TVSlide is installed, false otherwise
     */
    suspend fun isInstalled(): Boolean

    /**
     * Checks if TVSlide is currently running.
     *
     * @return True if TVSlide is running, false otherwise
     */
    suspend fun isRunning(): Boolean

    /**
     * Checks if TVSlide is currently in the foreground.
     *
     * @return True if TVSlide is in the foreground, false otherwise
     */
    suspend fun isInForeground(): Boolean

    /**
     * Launches TVSlide application.
     *
     * @return True if launch was successful, false otherwise
     */
    suspend fun launch(): Boolean

    /**
     * Brings TVSlide to the foreground.
     *
     * @return True if successful, false otherwise
     */
    suspend fun bringToForeground(): Boolean
}
