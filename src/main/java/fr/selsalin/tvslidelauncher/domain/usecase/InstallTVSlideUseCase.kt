package fr.selsalin.tvslidelauncher.domain.usecase

import fr.selsalin.tvslidelauncher.domain.model.InstallationStatus
import fr.selsalin.tvslidelauncher.domain.permission.PermissionManager
import fr.selsalin.tvslidelauncher.domain.permission.PermissionType
import fr.selsalin.tvslidelauncher.domain.repository.TVSlideInstallationRepository
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.flow

/**
 * Use case for installing TVSlide application.
 * Handles permission checking and delegates to installation repository.
 */
class InstallTVSlideUseCase(
    private val installationRepository: TVSlideInstallationRepository,
    private val permissionManager: PermissionManager
) {
    /**
     * Checks required permissions and delegates installation to repository.
     *
     * @return Flow of installation status updates
     */
    operator fun invoke(): Flow<InstallationStatus> {
        // A cold flow, so the permission checks run on each collection, not when invoke is called.
        return flow {
            // Check if app is Device Owner
            val isDeviceOwner = permissionManager.isDeviceOwner()
            
            // Storage permission check
            val readStorageGranted = permissionManager.checkPermission(PermissionType.READ_EXTERNAL_STORAGE)
            // This check applies to Device Owners too. Failing it emits one Error and ends the
            // flow without touching the repository.
            if (!readStorageGranted) {
                emit(
                    InstallationStatus.Error(
                        "READ_EXTERNAL_STORAGE permission is required to download TVSlide"
                    )
                )
                // Ends the flow normally, so collectors see completion rather than an exception.
                return@flow
            }

            // Only check INSTALL_PACKAGES if not Device Owner
            if (!isDeviceOwner) {
                // Device Owners skip this check, and installation proceeds with only storage
                // access confirmed.
                val installPackagesGranted = permissionManager.checkPermission(PermissionType.INSTALL_PACKAGES)
                if (!installPackagesGranted) {
                    emit(
                        InstallationStatus.Error(
                            "Installation permission not granted"
                        )
                    )
                    return@flow
                }
            }

            // Delegate installation to repository
            installationRepository.downloadAndInstall().collect { status ->
                emit(status)
            }
        }
    }
}
