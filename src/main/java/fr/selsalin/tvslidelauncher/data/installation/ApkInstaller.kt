/*
 * Installs an APK file by one of three routes, tried in order: a PackageInstaller session when the
 * app is device owner, a "pm install -r" command fed to a su shell when su can be started and
 * exits with 0, or else an ACTION_VIEW intent on a FileProvider URI that leaves the install to the
 * user. installApk runs on the IO dispatcher and turns every outcome, including thrown exceptions,
 * into an InstallationResult. The device owner route suspends until a broadcast with
 * InstallReceiver.ACTION_INSTALL_RESULT reaches a receiver registered at runtime. The session
 * commit itself reports to InstallReceiver through a PendingIntent. Root failures are mapped to
 * readable text by matching known installer error tokens in the shell output.
 */
package fr.selsalin.tvslidelauncher.data.installation

import android.app.PendingIntent
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.content.pm.PackageInfo
import android.content.pm.PackageInstaller
import android.util.Log
import androidx.core.content.ContextCompat
import androidx.core.content.FileProvider
import fr.selsalin.tvslidelauncher.domain.admin.DeviceAdminManager
import java.io.File
import java.io.FileInputStream
import java.util.concurrent.TimeUnit
import kotlin.coroutines.resume
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.suspendCancellableCoroutine
import kotlinx.coroutines.withContext

/**
 * APK installation manager that handles device owner, root and standard installation methods
 */
class ApkInstaller(
    private val context: Context,
    private val deviceAdminManager: DeviceAdminManager
) {
    
    /**
     * Install APK with automatic fallback strategy
     */
    suspend fun installApk(apkFile: File): InstallationResult = withContext(Dispatchers.IO) {
        // Any exception thrown by the checks or by the chosen route is caught below and returned
        // as an Error, so callers never see it thrown.
        try {
            // Existence is checked before readability so the two failures get distinct messages.
            if (!apkFile.exists()) {
                Log.e("ApkInstaller", "APK file does not exist: ${apkFile.absolutePath}")
                return@withContext InstallationResult.Error("APK file not found")
            }
            
            if (!apkFile.canRead()) {
                Log.e("ApkInstaller", "Cannot read APK file: ${apkFile.absolutePath}")
                return@withContext InstallationResult.Error("Cannot read APK file")
            }
            
            Log.d("ApkInstaller", "Installing APK - File: ${apkFile.absolutePath}, Size: ${apkFile.length()} bytes")
            
            // Try device owner installation first
            val isDeviceOwner = deviceAdminManager.isDeviceOwner()
            Log.d("ApkInstaller", "Device owner status: $isDeviceOwner")
            
            // Root is probed before the branch, so the su probe runs even when the device owner
            // route is taken.
            val rootAvailable = isRootAvailable()
            Log.d("ApkInstaller", "Root available: $rootAvailable")
            
            // The first available route's result is returned as is; a failed device owner or root
            // install does not fall through to the next route.
            if (isDeviceOwner) {
                return@withContext installAsDeviceOwnerAsync(apkFile)
            }
            
            // Fallback to root installation
            if (rootAvailable) {
                return@withContext installWithRoot(apkFile)
            }
            
            // Last resort: standard installation (requires user interaction)
            return@withContext installStandard(apkFile)
            
        } catch (e: Exception) {
            Log.e("ApkInstaller", "Installation failed", e)
            InstallationResult.Error("Installation failed: ${e.message}")
        }
    }
    
    /**
     * Install APK using device owner privileges, waiting for the result broadcast
     */
    private suspend fun installAsDeviceOwnerAsync(apkFile: File): InstallationResult = suspendCancellableCoroutine { continuation ->
        Log.d("ApkInstaller", "Starting device owner installation for file: ${apkFile.absolutePath}")
        
        // The receiver unregisters itself on its first delivery; the try-catch covers the case
        // where cancellation or the start-failure path has already removed it.
        val receiver = object : BroadcastReceiver() {
            override fun onReceive(context: Context?, intent: Intent?) {
                try {
                    context?.unregisterReceiver(this)
                } catch (e: Exception) {
                    // Ignore if already unregistered
                }
                
                // The filter admits only this action; the check also skips a null intent.
                if (intent?.action == InstallReceiver.ACTION_INSTALL_RESULT) {
                    val success = intent.getBooleanExtra(InstallReceiver.EXTRA_INSTALL_SUCCESS, false)
                    // A missing message falls back to fixed text, so an Error always carries a
                    // message.
                    val message = intent.getStringExtra(InstallReceiver.EXTRA_INSTALL_MESSAGE) ?: "Unknown error"
                    val retryable = intent.getBooleanExtra(InstallReceiver.EXTRA_INSTALL_RETRYABLE, false)
                    
                    val result = if (success) {
                        InstallationResult.Success
                    } else {
                        InstallationResult.Error(message, retryable)
                    }
                    
                    // The continuation may already be completed by cancellation or by the
                    // start-failure path below, and resuming it a second time would throw.
                    if (continuation.isActive) {
                        continuation.resume(result)
                    }
                }
            }
        }
        
        // Register receiver for the install result action
        val filter = IntentFilter().apply {
            addAction(InstallReceiver.ACTION_INSTALL_RESULT)
        }
        // Registered before the session is committed so a fast result cannot arrive before anyone
        // listens; RECEIVER_NOT_EXPORTED keeps other apps from delivering to it.
        ContextCompat.registerReceiver(context, receiver, filter, ContextCompat.RECEIVER_NOT_EXPORTED)
        
        // Removes the registration if the caller cancels while waiting, since no broadcast would
        // then unregister it.
        continuation.invokeOnCancellation {
            try {
                context.unregisterReceiver(receiver)
            } catch (e: Exception) {
                // Ignore
            }
        }
        
        // The session is written and committed synchronously here; if that throws, no result
        // broadcast will follow, so the receiver is removed and the coroutine is resumed with an
        // Error.
        try {
            startDeviceOwnerInstallation(apkFile)
        } catch (e: Exception) {
            Log.e("ApkInstaller", "Failed to start device owner installation", e)
            try {
                context.unregisterReceiver(receiver)
            } catch (e2: Exception) {
                // Ignore
            }
            if (continuation.isActive) {
                continuation.resume(InstallationResult.Error("Failed to start installation: ${e.message}"))
            }
        }
    }
    
    /**
     * Start the actual device owner installation process
     */
    private fun startDeviceOwnerInstallation(apkFile: File) {
        Log.d("ApkInstaller", "Creating PackageInstaller session")
        
        val packageInstaller = context.packageManager.packageInstaller
        // A full install with no app package name set, so the installer takes the package name
        // from the APK itself.
        val params = PackageInstaller.SessionParams(PackageInstaller.SessionParams.MODE_FULL_INSTALL).apply {
            setAppPackageName(null)
            setInstallLocation(PackageInfo.INSTALL_LOCATION_INTERNAL_ONLY)
            // Declaring the size up front lets the installer check and reserve space before the
            // bytes are written.
            setSize(apkFile.length())
        }
        
        // The returned session ID is reused below as the PendingIntent request code.
        val sessionId = packageInstaller.createSession(params)
        Log.d("ApkInstaller", "Created session with ID: $sessionId")
        
        try {
            // The APK is streamed into one entry named "package" with length -1 (unknown); the use
            // blocks close the stream before the commit and the session after it.
            packageInstaller.openSession(sessionId).use { session ->
                session.openWrite("package", 0, -1).use { out ->
                    FileInputStream(apkFile).use { input ->
                        input.copyTo(out)
                    }
                }
                
                // Create result intent with explicit receiver. The commit time lets the receiver
                // tell a package this session installed from one that was already there.
                val intent = Intent(context, InstallReceiver::class.java)
                    .putExtra(InstallReceiver.EXTRA_COMMITTED_AT, System.currentTimeMillis())
                // Using the session ID as the request code gives each session its own PendingIntent.
                // FLAG_UPDATE_CURRENT replaces any matching one. FLAG_MUTABLE lets the installer fill
                // in the status extras, which an immutable PendingIntent would drop.
                val pendingIntent = PendingIntent.getBroadcast(
                    context,
                    sessionId,
                    intent,
                    PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_MUTABLE
                )
                
                Log.d("ApkInstaller", "Committing installation session $sessionId")
                // The commit returns at once; the outcome is delivered later through the
                // PendingIntent.
                session.commit(pendingIntent.intentSender)
            }
        } catch (e: Exception) {
            // A session that failed before its commit would otherwise stay allocated in the
            // system installer.
            packageInstaller.abandonSession(sessionId)
            // Rethrown after the cleanup so installAsDeviceOwnerAsync can report the failure.
            throw e
        }
    }
    
    
    /**
     * Install APK using standard Android installation (requires user interaction)
     */
    private fun installStandard(apkFile: File): InstallationResult {
        return try {
            // The authority must match a provider declared as the package name plus
            // ".fileprovider"; a file outside that provider's configured paths makes this throw,
            // which the catch below turns into an Error.
            val uri = FileProvider.getUriForFile(
                context,
                "${context.packageName}.fileprovider",
                apkFile
            )
            
            val intent = Intent(Intent.ACTION_VIEW).apply {
                setDataAndType(uri, "application/vnd.android.package-archive")
                // NEW_TASK is needed because the context need not be an Activity; the read grant
                // lets the installer open the content URI.
                flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_GRANT_READ_URI_PERMISSION
            }
            
            context.startActivity(intent)
            
            // Returns as soon as the activity is started; whether the user completes the install
            // is not observed here.
            InstallationResult.RequiresUserAction
        } catch (e: Exception) {
            Log.e("ApkInstaller", "Standard installation failed", e)
            InstallationResult.Error("Standard installation failed: ${e.message}")
        }
    }
    
    /**
     * Check if root access is available
     */
    private fun isRootAvailable(): Boolean {
        return try {
            // If su cannot be started, exec throws and the catch returns false; otherwise the
            // shell is told to exit, and exit code 0 counts as root being granted.
            val process = Runtime.getRuntime().exec("su")
            process.outputStream.write("exit\n".toByteArray())
            process.outputStream.flush()
            // waitFor has no time limit here, so this blocks for as long as the su shell stays
            // open.
            val exitCode = process.waitFor()
            process.destroy()
            exitCode == 0
        } catch (e: Exception) {
            Log.d("ApkInstaller", "Root not available: ${e.message}")
            false
        }
    }
    
    /**
     * Install APK using root privileges
     */
    private suspend fun installWithRoot(apkFile: File): InstallationResult = 
        withContext(Dispatchers.IO) {
            Log.d("ApkInstaller", "Starting root installation for: ${apkFile.absolutePath}")
            try {
                // Repeats the checks from installApk just before the command runs.
                if (!apkFile.exists() || !apkFile.canRead()) {
                    Log.e("ApkInstaller", "APK file missing or unreadable")
                    return@withContext InstallationResult.Error("APK file missing or unreadable")
                }
                
                // -r replaces an existing install of the package; the path is quoted so spaces in
                // it survive the shell.
                val command = "pm install -r \"${apkFile.absolutePath}\""
                Log.d("ApkInstaller", "Executing root command: $command")
                
                // The command goes to the root shell through its stdin instead of as an exec
                // argument.
                val process = Runtime.getRuntime().exec("su")
                
                // Send command
                process.outputStream.use { out ->
                    out.write("$command\n".toByteArray())
                    // exit ends the shell after pm finishes, and closing the stream sends
                    // end-of-input, so waitFor can return.
                    out.write("exit\n".toByteArray())
                    out.flush()
                }
                
                // Wait for process with timeout
                val completed = process.waitFor(30, TimeUnit.SECONDS)
                // Limited to 30 seconds; on timeout the process is killed and the result is marked
                // retryable.
                if (!completed) {
                    Log.w("ApkInstaller", "Root install command timed out")
                    process.destroyForcibly()
                    return@withContext InstallationResult.Error("Root install timed out", isRetryable = true)
                }
                
                // exitValue is read only after waitFor has returned true; before the process ends
                // it would throw.
                val exitCode = process.exitValue()
                
                // Read output safely
                val output = try { 
                    // A failed read becomes an empty string, so error parsing still runs.
                    process.inputStream.bufferedReader().readText() 
                } catch (e: Exception) { 
                    "" 
                }
                val error = try { 
                    process.errorStream.bufferedReader().readText() 
                } catch (e: Exception) { 
                    "" 
                }
                
                Log.d("ApkInstaller", "Root install result: $exitCode")
                Log.d("ApkInstaller", "Root install output: $output")
                if (error.isNotEmpty()) {
                    Log.w("ApkInstaller", "Root install error: $error")
                }
                
                process.destroy()
                
                // Exit code 0 only shows that the shell exited cleanly, so presence of the package
                // is checked as well.
                if (exitCode == 0) {
                    // Ensure the package is actually present, not only reported as installed
                    val pkg = "com.wildcopper.tvslide4droid"
                    try {
                        // getPackageInfo throws when the name is not installed; the name checked
                        // is fixed in the code, not read from the APK.
                        context.packageManager.getPackageInfo(pkg, 0)
                    } catch (e: Exception) {
                        Log.w("ApkInstaller", "Root install reported success but package not found")
                        return@withContext InstallationResult.Error(
                            "Package not found after installation",
                            isRetryable = true
                        )
                    }
                    Log.i("ApkInstaller", "Root installation successful and package verified")
                    InstallationResult.Success
                } else {
                    val errorMessage = parseInstallError(output, error, exitCode)
                    Log.e("ApkInstaller", "Root install failed: $errorMessage")
                    // Failures that pm reports are non-retryable, while timeouts, a missing
                    // package after success and exceptions are retryable.
                    InstallationResult.Error("Root install failed: $errorMessage", isRetryable = false)
                }
            } catch (e: Exception) {
                Log.e("ApkInstaller", "Exception during root install", e)
                InstallationResult.Error("Exception during root install: ${e.message}", isRetryable = true)
            }
        }
    
    /**
     * Parse installation error messages
     */
    private fun parseInstallError(output: String, error: String, exitCode: Int): String {
        // stdout and stderr are joined and lowercased so installer tokens match regardless of
        // case; for example stderr "Failure [INSTALL_FAILED_VERSION_DOWNGRADE]" yields "Cannot
        // downgrade app version".
        val combined = "$output $error".lowercase()
        
        // Branches are tested top to bottom and the first match wins, so text holding two tokens
        // gets the message of the earlier one.
        return when {
            "install_failed_already_exists" in combined -> "App already installed with different signature"
            "install_failed_insufficient_storage" in combined -> "Insufficient storage space"
            "install_failed_invalid_apk" in combined -> "Invalid APK file"
            "install_failed_version_downgrade" in combined -> "Cannot downgrade app version"
            "install_failed_permission_model" in combined -> "Permission model conflict"
            "install_failed_duplicate_package" in combined -> "Package already exists"
            "install_failed_no_matching_abis" in combined -> "No matching device architecture"
            "install_failed_missing_shared_library" in combined -> "Missing shared library"
            "install_failed_replace_couldnt_delete" in combined -> "Could not replace existing app"
            "install_failed_dexopt" in combined -> "DEX optimization failed"
            "install_parse_failed" in combined -> "APK parsing failed"
            // With no known token, raw stderr is preferred over stdout; if both are empty and the
            // exit code is 1, the result is "Unknown error (exit code: 1)".
            error.isNotEmpty() -> error.trim()
            output.isNotEmpty() -> output.trim()
            else -> "Unknown error (exit code: $exitCode)"
        }
    }
}
