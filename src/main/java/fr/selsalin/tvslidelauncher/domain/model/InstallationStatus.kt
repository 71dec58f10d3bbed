/*
 * Install states in order of progress. GrantingPermissions counts grants done out of the total,
 * and Error says whether a retry may help, false unless set.
 */
package fr.selsalin.tvslidelauncher.domain.model

/**
 * Progress of TVSlide's download and installation, as TVSlideInstaller emits it
 */
sealed class InstallationStatus {
    data object Checking : InstallationStatus()
    data object Downloading : InstallationStatus()
    data class DownloadProgress(val progress: Int) : InstallationStatus()
    data object Installing : InstallationStatus()
    data class GrantingPermissions(val granted: Int, val total: Int, val lastPermission: String) : InstallationStatus()
    data object Success : InstallationStatus()
    data class Error(val message: String, val isRetryable: Boolean = false) : InstallationStatus()
}
