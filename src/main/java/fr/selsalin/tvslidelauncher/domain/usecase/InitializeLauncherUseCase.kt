/*
 * Runs the launcher's start-up as one cold flow of LauncherState values. It handles its own
 * permissions first, then installs the target app if it is missing, then launches it, then
 * monitors it for as long as collection goes on. Each step emits its state before it acts. A
 * failed install or launch ends the flow with one retryable Error, so no later step runs.
 */
package fr.selsalin.tvslidelauncher.domain.usecase

import fr.selsalin.tvslidelauncher.domain.admin.DeviceAdminManager
import fr.selsalin.tvslidelauncher.domain.model.LaunchResult
import fr.selsalin.tvslidelauncher.domain.model.LauncherState
import fr.selsalin.tvslidelauncher.domain.permission.PermissionManager
import kotlin.jvm.internal.Ref
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.flow

/**
 * The launcher's main flow: own permissions, TVSlide installed, launched, then watched.
 */
class InitializeLauncherUseCase(
    private val checkStatusUseCase: CheckTVSlideStatusUseCase,
    private val installUseCase: InstallTVSlideUseCase,
    private val launchUseCase: LaunchTVSlideUseCase,
    private val monitorUseCase: MonitorTVSlideUseCase,
    private val deviceAdminManager: DeviceAdminManager,
    private val permissionManager: PermissionManager
) {

    operator fun invoke(): Flow<LauncherState> = flow {
        emit(LauncherState.Initializing)

        emit(LauncherState.CheckingPermissions)
        // If any required permission is not yet granted, one attempt is made to grant all of the
        // launcher's own permissions. PermissionsGranted follows on both paths.
        if (permissionManager.getAllPermissionStates().any { it.isRequired && !it.isGranted }) {
            emit(LauncherState.RequestingPermissions)
            permissionManager.grantAllSelfPermissions()
        }
        emit(LauncherState.PermissionsGranted)

        emit(LauncherState.CheckingTVSlide)
        if (!checkStatusUseCase().isInstalled) {
            // These start at false and null and are handed to the collector with this flow's
            // collector. Afterwards, any error text, or a success flag still false, ends the flow;
            // for example, an install flow that finishes without success gives "Installation did
            // not complete".
            val installationSucceeded = Ref.BooleanRef()
            val installationError = Ref.ObjectRef<String>()
            installUseCase().collect(EnsureAppInstalledCollector(this, installationSucceeded, installationError))
            if (installationError.element != null || !installationSucceeded.element) {
                emit(LauncherState.Error(installationError.element ?: "Installation did not complete", isRetryable = true))
                return@flow
            }
        }

        emit(LauncherState.LaunchingTVSlide)
        // AlreadyRunning is treated like Success, so monitoring starts either way.
        when (val result = launchUseCase()) {
            is LaunchResult.Success, is LaunchResult.AlreadyRunning -> Unit
            is LaunchResult.NotInstalled -> {
                emit(LauncherState.Error("TVSlide is not installed", isRetryable = true))
                return@flow
            }
            is LaunchResult.Error -> {
                emit(LauncherState.Error("Failed to launch TVSlide: ${result.message}", isRetryable = true))
                return@flow
            }
        }

        monitorUseCase().collect(MonitoringPhaseCollector(this))
    }
}
