package fr.selsalin.tvslidelauncher.domain.usecase

import fr.selsalin.tvslidelauncher.domain.model.LaunchResult
import fr.selsalin.tvslidelauncher.domain.repository.TVSlideRepository
import kotlinx.coroutines.CancellationException

/**
 * Use case to launch TVSlide application.
 */
class LaunchTVSlideUseCase(
    private val repository: TVSlideRepository
) {
    /**
     * Executes the use case to launch TVSlide.
     *
     * @return LaunchResult indicating success or the reason for failure
     */
    suspend operator fun invoke(): LaunchResult {
        return try {
            // A non-null validation result is returned directly, and no launch is attempted.
            validateAppState()?.let { return it }
            performLaunch()
        } catch (e: CancellationException) {
            // A cancelled caller stops here rather than carrying on with an Error result.
            throw e
        } catch (e: Exception) {
            // Any other repository exception becomes an Error result instead of propagating.
            LaunchResult.Error("Error launching TVSlide: ${e.message}")
        }
    }

    private suspend fun validateAppState(): LaunchResult? {
        if (!repository.isInstalled()) {
            return LaunchResult.NotInstalled
        }
        // Running in the background gives no result here, so performLaunch brings it forward.
        if (!repository.isRunning()) return null
        return if (repository.isInForeground()) {
            LaunchResult.AlreadyRunning
        } else {
            null
        }
    }

    private suspend fun performLaunch(): LaunchResult {
        // Running state is queried again, so it may differ from what validation saw.
        val success = if (repository.isRunning()) {
            repository.bringToForeground()
        } else {
            repository.launch()
        }
        return if (success) {
            LaunchResult.Success
        } else {
            LaunchResult.Error("Failed to launch application")
        }
    }
}
