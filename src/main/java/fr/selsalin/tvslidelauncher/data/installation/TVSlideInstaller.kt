/*
 * Drives installation of the TVSlide package as a cold Flow of InstallationStatus values. It
 * checks whether the package is already present, verifies connectivity, downloads the APK into the
 * app's external files, hands the file to ApkInstaller, then grants the package's declared
 * permissions through either device owner APIs or root. Each stage emits its status before
 * running, so collectors see progress in order. Every early return ends the flow right after a
 * Success or Error. Exceptions escaping any stage become a single Error whose retry flag depends
 * on the exception type.
 */
package fr.selsalin.tvslidelauncher.data.installation

import android.content.Context
import android.util.Log
import fr.selsalin.tvslidelauncher.data.config.AppConfig
import fr.selsalin.tvslidelauncher.data.network.DownloadClient
import fr.selsalin.tvslidelauncher.data.network.NetworkConnectivityChecker
import fr.selsalin.tvslidelauncher.domain.admin.DeviceAdminManager
import fr.selsalin.tvslidelauncher.domain.model.InstallationStatus
import fr.selsalin.tvslidelauncher.domain.permission.PermissionManager
import java.io.File
import java.io.IOException
import java.net.SocketTimeoutException
import java.net.UnknownHostException
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.flow

class TVSlideInstaller(
    private val context: Context,
    private val downloadClient: DownloadClient,
    private val apkInstaller: ApkInstaller,
    private val permissionManager: PermissionManager,
    private val deviceAdminManager: DeviceAdminManager,
    private val appConfig: AppConfig,
    private val networkConnectivityChecker: NetworkConnectivityChecker
) {

    fun downloadAndInstall(): Flow<InstallationStatus> = flow {
        try {
            emit(InstallationStatus.Checking)

            val packageManager = context.packageManager
            try {
                // getPackageInfo throws when the package is missing, which the empty catch
                // absorbs. An installed package short-circuits to Success without any download.
                if (packageManager.getPackageInfo(appConfig.tvSlidePackageName, 0) != null) {
                    emit(InstallationStatus.Success)
                    return@flow
                }
            } catch (e: Exception) {
                // Application non installée, continuer
            }

            emit(InstallationStatus.Downloading)

            if (!networkConnectivityChecker.isInternetAvailable()) {
                emit(InstallationStatus.Error("No internet connection", true))
                return@flow
            }

            val downloadsDir = File(context.getExternalFilesDir(null), "downloads")
            downloadsDir.mkdirs()
            val apkFile = File(downloadsDir, appConfig.tvSlideFileName)

            // Any file left at this path by an earlier attempt is removed before the download
            // writes to the same destination.
            if (apkFile.exists()) {
                apkFile.delete()
            }

            // Collecting the download flow here forwards each progress percentage. Installation
            // starts only after that flow completes, and a download failure thrown here reaches
            // the outer catch.
            downloadClient.downloadFile(
                url = appConfig.tvSlideDownloadUrl,
                destination = apkFile
            ).collect { progress ->
                emit(InstallationStatus.DownloadProgress(progress.percentage))
            }

            emit(InstallationStatus.Installing)

            Log.d("TVSlideInstaller", "Starting APK installation for file: ${apkFile.absolutePath}, size: ${apkFile.length()} bytes")
            // Only Success falls through to the wait and permission granting. RequiresUserAction
            // is reported as Success and ends the flow without granting anything, while Error
            // carries the installer's message and retry flag.
            when (val installResult = apkInstaller.installApk(apkFile)) {
                is InstallationResult.Success -> {
                    // Continuer
                }
                is InstallationResult.RequiresUserAction -> {
                    emit(InstallationStatus.Success)
                    return@flow
                }
                is InstallationResult.Error -> {
                    Log.e("TVSlideInstaller", "Installation error: ${installResult.message}")
                    emit(InstallationStatus.Error(installResult.message, installResult.isRetryable))
                    return@flow
                }
            }

            delay(1000)

            try {
                // This second lookup throws if the package is still not found, which jumps to the
                // inner catch and skips permission granting entirely.
                packageManager.getPackageInfo(appConfig.tvSlidePackageName, 0)

                // Device owner grants report per-permission progress as (granted, total,
                // permission) triples. Otherwise root is tried as a single step, shown as 0 of 1
                // and then 1 of 1 on success.
                if (permissionManager.isDeviceOwner()) {
                    deviceAdminManager.grantAllDeclaredPermissionsFlow(appConfig.tvSlidePackageName).collect { (granted, total, permission) ->
                        emit(InstallationStatus.GrantingPermissions(granted, total, permission))
                    }
                } else {
                    Log.d("TVSlideInstaller", "Attempting to grant permissions via root")
                    emit(InstallationStatus.GrantingPermissions(0, 1, "Checking root access..."))
                    
                    val rootSuccess = deviceAdminManager.grantAllDeclaredPermissionsViaRoot(appConfig.tvSlidePackageName)
                    if (rootSuccess) {
                        emit(InstallationStatus.GrantingPermissions(1, 1, "Permissions granted via root"))
                        Log.d("TVSlideInstaller", "Successfully granted permissions via root")
                    } else {
                        Log.w("TVSlideInstaller", "Root permission granting failed - user will need to grant manually")
                        // A failed root attempt still ends in Success below; only this status
                        // message records that no grants were applied.
                        emit(InstallationStatus.GrantingPermissions(0, 1, "Root access unavailable"))
                    }
                }

                emit(InstallationStatus.Success)
            } catch (e: Exception) {
                // No retry flag is passed, so this error takes the constructor's default for it.
                emit(InstallationStatus.Error("Package installed but not found: ${e.message}"))
            }

        } catch (e: Exception) {
            Log.e("TVSlideInstaller", "Exception during installation process", e)
            // UnknownHostException and SocketTimeoutException are IOException subclasses, so every
            // I/O failure is retryable. Any other exception is not.
            val shouldRetry = when (e) {
                is UnknownHostException -> true
                is SocketTimeoutException -> true
                is IOException -> true
                else -> false
            }

            emit(InstallationStatus.Error("Installation failed: ${e.message}", shouldRetry))
        }
    }
}
