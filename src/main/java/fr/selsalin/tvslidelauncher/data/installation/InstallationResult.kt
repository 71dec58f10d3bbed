/*
 * Models an install outcome: success, an error with message and retry flag, or pending user
 * action.
 */
package fr.selsalin.tvslidelauncher.data.installation

sealed class InstallationResult {
    data object Success : InstallationResult()
    data class Error(val message: String, val isRetryable: Boolean = false) : InstallationResult()
    data object RequiresUserAction : InstallationResult()
}
