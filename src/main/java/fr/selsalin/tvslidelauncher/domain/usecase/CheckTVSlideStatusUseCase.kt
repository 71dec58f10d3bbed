package fr.selsalin.tvslidelauncher.domain.usecase

import fr.selsalin.tvslidelauncher.domain.model.TVSlideApp
import fr.selsalin.tvslidelauncher.domain.repository.TVSlideRepository

/**
 * Use case to check the current status of TVSlide application.
 */
class CheckTVSlideStatusUseCase(
    private val repository: TVSlideRepository
) {
    /**
     * Executes the use case to get TVSlide status.
     *
     * @return The TVSlide application model with current status
     */
    suspend operator fun invoke(): TVSlideApp {
        // Returns the repository's result unchanged, so each call queries the repository again.
        return repository.getTVSlideApp()
    }
}
