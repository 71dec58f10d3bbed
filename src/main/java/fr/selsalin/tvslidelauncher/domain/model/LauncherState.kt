/*
 * States the launcher's screen can show, one per step from the permission check through
 * monitoring. Only download progress, grant counts and errors carry data, and Error always states
 * whether a retry is offered.
 */
package fr.selsalin.tvslidelauncher.domain.model

/**
 * Steps of the launcher's main flow, as InitializeLauncherUseCase emits them
 */
sealed class LauncherState {
    data object Initializing : LauncherState()
    data object CheckingPermissions : LauncherState()
    data object RequestingPermissions : LauncherState()
    data object PermissionsGranted : LauncherState()
    data object CheckingTVSlide : LauncherState()
    data class DownloadingTVSlide(val progress: Int) : LauncherState()
    data object InstallingTVSlide : LauncherState()
    data class GrantingPermissions(val granted: Int, val total: Int, val lastPermission: String) : LauncherState()
    data object LaunchingTVSlide : LauncherState()
    data object MonitoringTVSlide : LauncherState()
    data class Error(val message: String, val isRetryable: Boolean) : LauncherState()
}
