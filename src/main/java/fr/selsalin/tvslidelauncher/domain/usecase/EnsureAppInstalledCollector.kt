/*
 * Translates installation progress into launcher states for a downstream collector, and records
 * the final outcome in two shared reference cells rather than emitting it. Progress statuses
 * become download, install or permission-grant states, while Success and Error only write to the
 * cells, where any holder of the same references can read them.
 */
package fr.selsalin.tvslidelauncher.domain.usecase

import fr.selsalin.tvslidelauncher.domain.model.InstallationStatus
import fr.selsalin.tvslidelauncher.domain.model.LauncherState
import kotlin.jvm.internal.Ref
import kotlinx.coroutines.flow.FlowCollector

// Maps installation progress to launcher states and records the final outcome
internal class EnsureAppInstalledCollector(
    private val collector: FlowCollector<LauncherState>,
    private val installationSucceeded: Ref.BooleanRef,
    private val installationError: Ref.ObjectRef<String>
) : FlowCollector<InstallationStatus> {
    /**
     * Downloading starts the bar at 0, and DownloadProgress passes its value through unchanged, so
     * progress 42 becomes DownloadingTVSlide(42).
     */
    override suspend fun emit(value: InstallationStatus) {
        // Success and Error emit no state; a later Error overwrites an earlier message, and
        // Success does not clear an error already recorded.
        when (value) {
            // The use case has already shown CheckingTVSlide
            is InstallationStatus.Checking -> Unit

            is InstallationStatus.Downloading ->
                collector.emit(LauncherState.DownloadingTVSlide(0))

            is InstallationStatus.DownloadProgress ->
                collector.emit(LauncherState.DownloadingTVSlide(value.progress))

            is InstallationStatus.Installing ->
                collector.emit(LauncherState.InstallingTVSlide)

            is InstallationStatus.GrantingPermissions ->
                collector.emit(
                    LauncherState.GrantingPermissions(
                        value.granted,
                        value.total,
                        value.lastPermission
                    )
                )

            is InstallationStatus.Success ->
                installationSucceeded.element = true

            is InstallationStatus.Error ->
                installationError.element = "Installation failed: ${value.message}"
        }
    }
}
