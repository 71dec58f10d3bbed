/*
 * Sealed set of states for a check, connect, download, install, permission-grant, launch and run
 * cycle, so an exhaustive when can branch on each state.
 */
package fr.selsalin.tvslidelauncher.domain.model

sealed class TVSlideStatus {
    data object Checking : TVSlideStatus()
    data object WaitingInstallation : TVSlideStatus()
    data object Connecting : TVSlideStatus()
    /**
     * progress is a plain Int with no range enforced here.
     */
    data class Downloading(val progress: Int) : TVSlideStatus()
    data object Installing : TVSlideStatus()
    data object InstallComplete : TVSlideStatus()
    data object Launching : TVSlideStatus()
    data object Running : TVSlideStatus()
    /**
     * isRetryable defaults to false unless the caller passes true.
     */
    data class Error(val message: String, val isRetryable: Boolean = false) : TVSlideStatus()
    /**
     * Carries granted and total counts plus the last permission name; nothing here keeps granted
     * within total.
     */
    data class GrantingPermissions(val granted: Int, val total: Int, val lastPermission: String) : TVSlideStatus()
    data object InstallCompleteAutomatic : TVSlideStatus()
    data object Monitoring : TVSlideStatus() // App en surveillance/monitoring
}
