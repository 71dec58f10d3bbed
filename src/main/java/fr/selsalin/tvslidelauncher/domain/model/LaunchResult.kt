/*
 * Four outcomes of one launch attempt; only Error carries text, the reason for the failure.
 */
package fr.selsalin.tvslidelauncher.domain.model

/**
 * Outcome of LaunchTVSlideUseCase
 */
sealed class LaunchResult {
    data object Success : LaunchResult()
    data object NotInstalled : LaunchResult()
    data object AlreadyRunning : LaunchResult()
    data class Error(val message: String) : LaunchResult()
}
