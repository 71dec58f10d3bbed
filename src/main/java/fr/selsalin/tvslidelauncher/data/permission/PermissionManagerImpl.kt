/*
 * Reports and obtains the launcher's special permissions, default-home status and Device Owner
 * status. checkPermission maps each PermissionType to a platform query, and requestPermission
 * either returns Granted, opens a settings screen and returns RequiresUserAction, or turns an
 * exception into Error. grantAllSelfPermissions reads getAllPermissionStates and, if any required
 * entry is missing, grants through deviceAdminManager when the app is Device Owner, otherwise
 * through root. The root path goes through grantPermissionsViaRootSafely, which uses flags and a
 * timestamp in one SharedPreferences file so the pm grant, appops and set-home-activity commands
 * are not repeated. All root work uses su processes: isRootAccessAvailable probes, runAsRoot pipes
 * commands in.
 */
package fr.selsalin.tvslidelauncher.data.permission

import android.Manifest
import android.app.AppOpsManager
import android.app.admin.DevicePolicyManager
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Build
import android.provider.Settings
import android.util.Log

import androidx.core.content.ContextCompat

import fr.selsalin.tvslidelauncher.domain.admin.DeviceAdminManager
import fr.selsalin.tvslidelauncher.domain.permission.PermissionManager
import fr.selsalin.tvslidelauncher.domain.permission.PermissionResult
import fr.selsalin.tvslidelauncher.domain.permission.PermissionState
import fr.selsalin.tvslidelauncher.domain.permission.PermissionType

import java.io.IOException
import java.util.concurrent.TimeUnit

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.withContext

/**
 * Implementation of the PermissionManager interface.
 * Handles all permission-related operations for the launcher application.
 */
class PermissionManagerImpl(
    private val context: Context,
    private val deviceAdminManager: DeviceAdminManager
) : PermissionManager {

    /**
     * Both boolean keys and the restart timestamp live in the private preferences file named by
     * PREF_NAME, so resetRootPermissionFlags, detectRestartLoop and the root flow all read and
     * write the same store.
     */
    companion object {
        private const val TAG = "PermissionManagerImpl"
        /**
         * Upper bound for the su probe in isRootAccessAvailable; runAsRoot uses its own fixed
         * 10-second wait instead.
         */
        private const val ROOT_TIMEOUT_MS = 5000L
        private const val PREF_NAME = "permission_manager_prefs"
        /**
         * Written only after grantPermissionsViaRoot returns without throwing, even if some
         * commands inside it failed; once true, later runs skip the grant commands.
         */
        private const val KEY_ROOT_PERMISSIONS_GRANTED = "root_permissions_granted"
        /**
         * Written by grantPermissionsViaRootSafely after a successful set-home-activity;
         * setAsDefaultLauncherViaRoot also reads it and reports true without running the command.
         */
        private const val KEY_ROOT_LAUNCHER_SET = "root_launcher_set"
    }

    /**
     * The when has no else branch, so a new PermissionType value stops this from compiling until
     * it is mapped here and in requestPermission.
     */
    override suspend fun checkPermission(type: PermissionType): Boolean {
        return when (type) {
            PermissionType.INSTALL_PACKAGES -> checkInstallPermission()
            PermissionType.SYSTEM_ALERT_WINDOW -> checkOverlayPermission()
            PermissionType.USAGE_STATS -> checkUsageStatsPermission()
            PermissionType.DEFAULT_LAUNCHER -> checkDefaultLauncherPermission()
            // This case is met only by Device Owner status, not by a plain device admin
            // registration.
            PermissionType.DEVICE_ADMIN -> deviceAdminManager.isDeviceOwner()
            PermissionType.WRITE_SETTINGS -> checkWriteSettingsPermission()
            PermissionType.READ_EXTERNAL_STORAGE -> checkReadExternalStoragePermission()
        }
    }

    /**
     * Exceptions from the checks or from startActivity are turned into PermissionResult.Error
     * instead of propagating. An example is ActivityNotFoundException when the device has no
     * screen for a settings action.
     */
    override suspend fun requestPermission(type: PermissionType): PermissionResult {
        return try {
            when (type) {
                PermissionType.INSTALL_PACKAGES -> requestInstallPermission()
                PermissionType.SYSTEM_ALERT_WINDOW -> requestOverlayPermission()
                PermissionType.USAGE_STATS -> requestUsageStatsPermission()
                PermissionType.DEFAULT_LAUNCHER -> requestDefaultLauncherPermission()
                PermissionType.DEVICE_ADMIN -> requestDeviceAdminPermission()
                PermissionType.WRITE_SETTINGS -> requestWriteSettingsPermission()
                PermissionType.READ_EXTERNAL_STORAGE -> requestReadExternalStoragePermission()
            }
        } catch (e: Exception) {
            // Falls back to a fixed text when the exception carries no message.
            PermissionResult.Error(e.message ?: "Unknown error")
        }
    }

    override suspend fun isDeviceOwner(): Boolean {
        return deviceAdminManager.isDeviceOwner()
    }

    /**
     * Each call starts a fresh su probe, and nothing is cached, so the call can block for up to
     * ROOT_TIMEOUT_MS.
     */
    override suspend fun isRootAvailable(): Boolean {
        return checkRootAccess()
    }

    private fun checkRootAccess(): Boolean {
        return isRootAccessAvailable()
    }

    /**
     * Returns at once when every required permission is granted. DEVICE_ADMIN is not required, so
     * its absence alone never starts granting.
     */
    override suspend fun grantAllSelfPermissions() {
        val permissionStates = getAllPermissionStates()
        // Only entries with isRequired true count, so a denied optional entry is ignored.
        val missingPermissions = permissionStates.filter { !it.isGranted && it.isRequired }
        
        if (missingPermissions.isEmpty()) {
            Log.d(TAG, "All permissions already granted, skipping grant process")
            return
        }
        
        Log.d(TAG, "Missing permissions: ${missingPermissions.map { it.type.name }}")
        
        // Check Device Owner first
        if (deviceAdminManager.isDeviceOwner()) {
            // Device Owner takes precedence: when it holds, root is never tried, even if it is
            // available.
            Log.d(TAG, "Granting permissions via Device Owner")
            // All five permissions below are passed to the Device Owner path, not only the missing
            // ones. WRITE_SECURE_SETTINGS, which the root path also grants, is not among them, and
            // no return value is inspected.
            val packageName = context.packageName
            
            // Grant permissions via Device Owner
            deviceAdminManager.grantPermissionToApp(packageName, Manifest.permission.REQUEST_INSTALL_PACKAGES)
            deviceAdminManager.grantPermissionToApp(packageName, Manifest.permission.SYSTEM_ALERT_WINDOW)
            deviceAdminManager.grantPermissionToApp(packageName, "android.permission.PACKAGE_USAGE_STATS")
            deviceAdminManager.grantPermissionToApp(packageName, Manifest.permission.WRITE_SETTINGS)
            deviceAdminManager.grantPermissionToApp(packageName, Manifest.permission.READ_EXTERNAL_STORAGE)
            
            // This path does not touch the default-home setting, which is why DEFAULT_LAUNCHER is
            // marked automatic only with root in getAllPermissionStates.
            return
        }
        
        // If not Device Owner, fall back to root access
        if (isRootAccessAvailable()) {
            Log.d(TAG, "Granting permissions via Root")
            try {
                // The root steps block on process waits, so they run on the IO dispatcher. Any
                // exception, including the one grantPermissionsViaRootSafely rethrows, is logged
                // and swallowed here, so callers always see a normal return.
                withContext(Dispatchers.IO) {
                    grantPermissionsViaRootSafely()
                }
            } catch (e: Exception) {
                Log.e(TAG, "Error during root permission granting", e)
            }
            return
        }
        
        // If neither Device Owner nor Root is available, log warning
        Log.w(TAG, "Neither Device Owner nor Root available - cannot grant permissions automatically")
    }

    /**
     * Builds the list in a fixed order, calling each checker once. Each root-dependent
     * canBeGrantedAutomatically may start a su probe on the caller's thread: up to six without
     * Device Owner, and one, for DEFAULT_LAUNCHER, with it.
     */
    override suspend fun getAllPermissionStates(): List<PermissionState> {
        // DEFAULT_LAUNCHER counts as automatic only with root, and DEVICE_ADMIN never does; the
        // other five accept either Device Owner or root.
        return listOf(
            PermissionState(
                type = PermissionType.DEFAULT_LAUNCHER,
                isGranted = checkPermission(PermissionType.DEFAULT_LAUNCHER),
                isRequired = true,
                canBeGrantedAutomatically = isRootAccessAvailable(), // Root permet de définir l'app comme launcher
                description = "Set as default launcher"
            ),
            PermissionState(
                type = PermissionType.INSTALL_PACKAGES,
                isGranted = checkPermission(PermissionType.INSTALL_PACKAGES),
                isRequired = true,
                canBeGrantedAutomatically = isDeviceOwner() || isRootAccessAvailable(),
                description = "Permission to install APK files"
            ),
            PermissionState(
                type = PermissionType.SYSTEM_ALERT_WINDOW,
                isGranted = checkPermission(PermissionType.SYSTEM_ALERT_WINDOW),
                isRequired = true,
                canBeGrantedAutomatically = isDeviceOwner() || isRootAccessAvailable(),
                description = "Permission to display over other apps"
            ),
            PermissionState(
                type = PermissionType.USAGE_STATS,
                isGranted = checkPermission(PermissionType.USAGE_STATS),
                isRequired = true,
                canBeGrantedAutomatically = isDeviceOwner() || isRootAccessAvailable(),
                description = "Permission to access usage statistics"
            ),
            PermissionState(
                type = PermissionType.DEVICE_ADMIN,
                isGranted = checkPermission(PermissionType.DEVICE_ADMIN),
                isRequired = false, // Not strictly required
                canBeGrantedAutomatically = false, // Cannot be granted automatically
                description = "Device administrator privileges"
            ),
            PermissionState(
                type = PermissionType.WRITE_SETTINGS,
                isGranted = checkPermission(PermissionType.WRITE_SETTINGS),
                isRequired = true,
                canBeGrantedAutomatically = isDeviceOwner() || isRootAccessAvailable(),
                description = "Permission to modify system settings"
            ),
            PermissionState(
                type = PermissionType.READ_EXTERNAL_STORAGE,
                isGranted = checkPermission(PermissionType.READ_EXTERNAL_STORAGE),
                isRequired = true,
                canBeGrantedAutomatically = isDeviceOwner() || isRootAccessAvailable(),
                description = "Permission to read external storage"
            )
        )
    }

    // Private permission check methods

    private fun checkInstallPermission(): Boolean {
        val packageManager = context.packageManager
        // canRequestPackageInstalls reflects the per-app install-unknown-apps setting, which is
        // the page requestInstallPermission opens when this is false.
        val canInstall = packageManager.canRequestPackageInstalls()
        
        Log.d(TAG, "Install permission check (API ${Build.VERSION.SDK_INT}): canRequestPackageInstalls() = $canInstall")
        
        // Log final result
        Log.i(TAG, "Final install permission result: $canInstall")
        return canInstall
    }

    private fun checkOverlayPermission(): Boolean {
        return Settings.canDrawOverlays(context)
    }

    private fun checkUsageStatsPermission(): Boolean {
        val appOpsManager = context.getSystemService(Context.APP_OPS_SERVICE) as AppOpsManager
        // Usage access is an AppOps grant rather than a runtime permission, so it is read for this
        // app's own uid and package. Q and later use unsafeCheckOpNoThrow, and earlier versions
        // use the deprecated checkOpNoThrow.
        val mode = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            appOpsManager.unsafeCheckOpNoThrow(
                AppOpsManager.OPSTR_GET_USAGE_STATS,
                android.os.Process.myUid(),
                context.packageName
            )
        } else {
            @Suppress("DEPRECATION")
            appOpsManager.checkOpNoThrow(
                AppOpsManager.OPSTR_GET_USAGE_STATS,
                android.os.Process.myUid(),
                context.packageName
            )
        }
        // Only MODE_ALLOWED counts; MODE_DEFAULT, MODE_IGNORED and MODE_ERRORED all give false.
        return mode == AppOpsManager.MODE_ALLOWED
    }

    private fun checkDefaultLauncherPermission(): Boolean {
        // Resolves the activity that would answer a HOME intent, using default-category matches
        // only. With several launchers and no default chosen, the result is the system chooser
        // rather than this app, so the check gives false.
        val intent = Intent(Intent.ACTION_MAIN).apply {
            addCategory(Intent.CATEGORY_HOME)
        }
        val resolveInfo = context.packageManager.resolveActivity(intent, PackageManager.MATCH_DEFAULT_ONLY)
        // A null resolve result or activity info compares as null against this package name,
        // giving false.
        return resolveInfo?.activityInfo?.packageName == context.packageName
    }

    private fun checkWriteSettingsPermission(): Boolean {
        return Settings.System.canWrite(context)
    }

    /**
     * Storage read access is a normal runtime permission, so a plain self-permission check is
     * enough here, unlike the special-access checks above.
     */
    private fun checkReadExternalStoragePermission(): Boolean {
        return ContextCompat.checkSelfPermission(
            context,
            Manifest.permission.READ_EXTERNAL_STORAGE
        ) == PackageManager.PERMISSION_GRANTED
    }

    // Private permission request methods

    private fun requestInstallPermission(): PermissionResult {
        // Always check if permission is already granted first
        if (context.packageManager.canRequestPackageInstalls()) {
            // Returns without opening anything when already allowed; otherwise the user is sent to
            // this app's unknown-sources page.
            return PermissionResult.Granted
        }
        
        // If we can't request package installs, open the settings page
        val intent = Intent(Settings.ACTION_MANAGE_UNKNOWN_APP_SOURCES).apply {
            // The package URI opens this app's own entry directly instead of the full list.
            data = Uri.parse("package:${context.packageName}")
            // context may not be an Activity, and starting an activity from a non-activity context
            // without NEW_TASK throws, so every request method sets this flag.
            flags = Intent.FLAG_ACTIVITY_NEW_TASK
        }
        context.startActivity(intent)
        
        // This only means the screen was opened; nothing here observes the user's choice, so
        // callers must check again after the user returns.
        return PermissionResult.RequiresUserAction
    }

    /**
     * Follows the same pattern for drawing over other apps: return Granted if already allowed,
     * otherwise open this app's overlay page.
     */
    private fun requestOverlayPermission(): PermissionResult {
        // Always check if permission is already granted first
        if (Settings.canDrawOverlays(context)) {
            return PermissionResult.Granted
        }
        
        // If we can't draw overlays, open the settings page
        val intent = Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION).apply {
            data = Uri.parse("package:${context.packageName}")
            flags = Intent.FLAG_ACTIVITY_NEW_TASK
        }
        context.startActivity(intent)
        
        return PermissionResult.RequiresUserAction
    }

    private fun requestUsageStatsPermission(): PermissionResult {
        // Always check if permission is already granted first
        if (checkUsageStatsPermission()) {
            return PermissionResult.Granted
        }
        
        // If we can't check usage stats, open the settings page
        val intent = Intent(Settings.ACTION_USAGE_ACCESS_SETTINGS).apply {
            // No package URI is set, so the user lands on the full usage access list and must find
            // this app there.
            flags = Intent.FLAG_ACTIVITY_NEW_TASK
        }
        context.startActivity(intent)
        
        return PermissionResult.RequiresUserAction
    }

    private fun requestDefaultLauncherPermission(): PermissionResult {
        // Always check if permission is already granted first
        if (checkDefaultLauncherPermission()) {
            return PermissionResult.Granted
        }
        
        // If we can't set as default launcher, open the launcher settings
        val intent = Intent(Settings.ACTION_HOME_SETTINGS).apply {
            // Opens the system home-app picker. On a device without that screen, startActivity
            // throws and requestPermission reports Error.
            flags = Intent.FLAG_ACTIVITY_NEW_TASK
        }
        context.startActivity(intent)
        
        return PermissionResult.RequiresUserAction
    }

    /**
     * Never opens a screen. Device Owner status cannot be requested from here, so a non-owner
     * simply gets RequiresUserAction.
     */
    private suspend fun requestDeviceAdminPermission(): PermissionResult {
        // First check if already Device Owner
        if (deviceAdminManager.isDeviceOwner()) {
            return PermissionResult.Granted
        }
        
        // Device Owner cannot be requested programmatically
        return PermissionResult.RequiresUserAction
    }

    /**
     * Follows the same pattern for changing system settings: Granted when canWrite already holds,
     * otherwise this app's write-settings page is opened.
     */
    private fun requestWriteSettingsPermission(): PermissionResult {
        // Always check if permission is already granted first
        if (Settings.System.canWrite(context)) {
            return PermissionResult.Granted
        }
        
        // If we can't write settings, open the settings page
        val intent = Intent(Settings.ACTION_MANAGE_WRITE_SETTINGS).apply {
            data = Uri.parse("package:${context.packageName}")
            flags = Intent.FLAG_ACTIVITY_NEW_TASK
        }
        context.startActivity(intent)
        
        return PermissionResult.RequiresUserAction
    }

    /**
     * Tries, in order, the plain check, a silent grant through Device Owner and a silent grant
     * through root. The app details page opens only if none of them leads to a confirmed grant.
     */
    private suspend fun requestReadExternalStoragePermission(): PermissionResult {
        if (checkReadExternalStoragePermission()) {
            return PermissionResult.Granted
        }
        
        // With Device Owner privileges or root access, the permission is granted silently, and
        // reported granted only once the check confirms it
        val permission = Manifest.permission.READ_EXTERNAL_STORAGE
        // The root side runs only when the Device Owner side yields false, either because the app
        // is not owner or because grantPermissionToApp returned false. The root probe itself runs
        // before pm grant.
        if ((isDeviceOwnerSync() && deviceAdminManager.grantPermissionToApp(context.packageName, permission)) ||
            (isRootAccessAvailable() && runAsRoot(arrayOf("pm grant ${context.packageName} $permission")))
        ) {
            // If a silent grant reported success but the re-check still fails, control falls
            // through to the settings screen rather than returning Granted.
            if (checkReadExternalStoragePermission()) return PermissionResult.Granted
        }
        
        // If we can't read external storage, open the app settings
        val intent = Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS).apply {
            // The app details page is where the user toggles runtime permissions such as storage
            // for this package.
            data = Uri.parse("package:${context.packageName}")
            flags = Intent.FLAG_ACTIVITY_NEW_TASK
        }
        context.startActivity(intent)
        
        return PermissionResult.RequiresUserAction
    }
    
    /**
     * Check if Device Owner is available synchronously (for permission requests)
     */
    private fun isDeviceOwnerSync(): Boolean {
        // Asks DevicePolicyManager directly instead of going through deviceAdminManager, and needs
        // no coroutine. Any exception, including a failed cast when the service is absent, is
        // logged and gives false.
        return try {
            val devicePolicyManager = context.getSystemService(Context.DEVICE_POLICY_SERVICE) as DevicePolicyManager
            devicePolicyManager.isDeviceOwnerApp(context.packageName)
        } catch (e: Exception) {
            Log.d(TAG, "Device owner check failed: ${e.message}")
            false
        }
    }

    /**
     * Check root access by starting a su shell and exiting it immediately
     */
    private fun isRootAccessAvailable(): Boolean {
        // Starts su, writes exit to its input, and counts a zero exit within the timeout as root;
        // the whole probe runs again on every call.
        var process: Process? = null
        return try {
            // This runs on the caller's thread, so the wait is bounded by ROOT_TIMEOUT_MS: a su
            // prompt left unanswered gives false. A missing su binary throws and gives false. A
            // denied request exits non-zero.
            process = Runtime.getRuntime().exec("su")
            // Without the exit line, the su shell would keep waiting for input and the probe would
            // always run into the timeout.
            process.outputStream.write("exit\n".toByteArray())
            process.outputStream.flush()
            // The timed waitFor returns false instead of throwing when time runs out, and && keeps
            // exitValue, which throws on a live process, from being called in that case.
            process.waitFor(ROOT_TIMEOUT_MS, TimeUnit.MILLISECONDS) && process.exitValue() == 0
        } catch (e: Exception) {
            false
        } finally {
            // Runs on every path, including timeout and exceptions, so a su shell still waiting is
            // not left running.
            process?.destroy()
        }
    }

    /**
     * Execute shell commands with root privileges safely
     */
    private suspend fun runAsRoot(commands: Array<String>): Boolean {
        // The whole su session runs on the IO dispatcher, with every command in the array fed into
        // one shell. The result reflects only the shell's exit code, which after a bare exit is
        // the status of the last command, so a failing single pm grant gives false.
        return withContext(Dispatchers.IO) {
            var process: Process? = null
            var success = false
            
            try {
                process = Runtime.getRuntime().exec("su")
                val outputStream = process.outputStream
                
                // delay suspends for 50 ms after each command, so an array of three commands adds
                // 150 ms before exit is sent.
                commands.forEach { command ->
                    Log.d(TAG, "Executing root command: $command")
                    outputStream.write("$command\n".toByteArray())
                    outputStream.flush()
                    
                    // Add small delay between commands
                    delay(50)
                }
                
                outputStream.write("exit\n".toByteArray())
                outputStream.flush()
                // Closing the input stream after exit signals the end of input to the shell.
                outputStream.close()
                
                // Wait for process completion with timeout
                val completed = process.waitFor(10, TimeUnit.SECONDS)
                
                // On timeout the shell is killed with destroyForcibly and false is returned; the
                // finally block still runs destroy afterwards.
                if (!completed) {
                    Log.w(TAG, "Root command execution timed out")
                    process.destroyForcibly()
                    return@withContext false
                }
                
                // exitValue is read only after waitFor confirmed the process has ended.
                val exitCode = process.exitValue()
                success = exitCode == 0
                
                Log.d(TAG, "Root commands executed with result: $exitCode (success: $success)")
                
            } catch (e: IOException) {
                // Every failure leaves success false, so callers get false rather than an
                // exception. The narrower catch clauses come before Exception so each gets its own
                // log message.
                Log.e(TAG, "Failed to execute root commands", e)
            } catch (e: InterruptedException) {
                Log.e(TAG, "Root command execution interrupted", e)
            } catch (e: Exception) {
                Log.e(TAG, "Unexpected error during root command execution", e)
            } finally {
                // Ensure process is properly cleaned up
                process?.let { process ->
                    try {
                        process.destroy()
                    } catch (e: Exception) {
                        Log.w(TAG, "Error destroying process", e)
                    }
                }
            }
            
            // Starts as false, so only a completed run with exit code 0 returns true.
            success
        }
    }

    /**
     * Grant required permissions via root access
     */
    private suspend fun grantPermissionsViaRoot() {
        // Each pm grant and each appops entry runs as its own su session through runAsRoot, so one
        // failure does not stop the rest: six plus four gives ten su processes.
        try {
            val packageName = context.packageName
            Log.d(TAG, "Attempting to grant permissions via root for package: $packageName")
            
            // Unlike the Device Owner path, this list includes WRITE_SECURE_SETTINGS. Each entry
            // is sent as a separate pm grant command for this package.
            val permissions = arrayOf(
                Manifest.permission.REQUEST_INSTALL_PACKAGES,
                Manifest.permission.SYSTEM_ALERT_WINDOW,
                "android.permission.PACKAGE_USAGE_STATS",
                Manifest.permission.WRITE_SETTINGS,
                Manifest.permission.WRITE_SECURE_SETTINGS,
                Manifest.permission.READ_EXTERNAL_STORAGE
            )
            
            // The counters feed only the summary logs. A partial result still returns normally, so
            // the caller marks the whole grant as done.
            var successCount = 0
            
            // Grant runtime permissions via pm grant
            permissions.forEach { permission ->
                try {
                    val commands = arrayOf("pm grant $packageName $permission")
                    val success = runAsRoot(commands)
                    
                    if (success) {
                        successCount++
                        Log.d(TAG, "Granted permission: $permission")
                    } else {
                        Log.w(TAG, "Failed to grant permission: $permission")
                    }
                } catch (e: Exception) {
                    Log.e(TAG, "Error granting permission $permission", e)
                }
            }
            
            Log.d(TAG, "Granted $successCount/${permissions.size} permissions via pm grant")
            
            // Set AppOps permissions
            val appOpsPermissions = arrayOf(
                "GET_USAGE_STATS",
                "SYSTEM_ALERT_WINDOW",
                "WRITE_SETTINGS",
                "REQUEST_INSTALL_PACKAGES"
            )
            
            // Each AppOps name is set to allow for this package, covering usage stats, overlay,
            // write settings and install packages, the same ops the special-access checks above
            // read.
            var appOpsSuccessCount = 0
            appOpsPermissions.forEach { appOp ->
                try {
                    val commands = arrayOf("appops set $packageName $appOp allow")
                    val success = runAsRoot(commands)
                    
                    if (success) {
                        appOpsSuccessCount++
                        Log.d(TAG, "Set AppOps permission: $appOp")
                    } else {
                        Log.w(TAG, "Failed to set AppOps permission: $appOp")
                    }
                } catch (e: Exception) {
                    Log.e(TAG, "Error setting AppOps permission $appOp", e)
                }
            }
            
            Log.d(TAG, "Set $appOpsSuccessCount/${appOpsPermissions.size} AppOps permissions")
            Log.i(TAG, "Root permission granting completed")
            
        } catch (e: Exception) {
            Log.e(TAG, "Error during root permission granting", e)
            // Rethrowing makes grantPermissionsViaRootSafely skip writing
            // KEY_ROOT_PERMISSIONS_GRANTED, so the grant is attempted again on a later run.
            throw e
        }
    }

    /**
     * Set the app as the default launcher using root commands
     */
    override suspend fun setAsDefaultLauncherViaRoot(): Boolean {
        // The checks run in order: root probe, then live HOME resolution, then stored flag.
        // Without root this returns false even when this app is already the default.
        if (!isRootAccessAvailable()) {
            Log.w(TAG, "Root access not available - cannot set default launcher")
            return false
        }
        
        // Check if already set as default launcher
        if (checkDefaultLauncherPermission()) {
            Log.d(TAG, "Already set as default launcher, skipping")
            return true
        }
        
        // Check if we already attempted to set it via root
        if (context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE).getBoolean(KEY_ROOT_LAUNCHER_SET, false)) {
            // A stored flag counts as success without a recheck, so if another launcher is later
            // chosen, this returns true without issuing the command until resetRootPermissionFlags
            // clears the flag.
            Log.d(TAG, "Already attempted to set as default launcher via root, skipping")
            return true
        }
        
        val packageName = context.packageName
        // The component is given in package/class form with a class name relative to the package,
        // the leading dot standing for the package name.
        val activityName = "$packageName/.presentation.ui.pages.MainActivity"
        
        return try {
            Log.d(TAG, "Setting default launcher to: $activityName")
            
            // The component is wrapped in double quotes inside the command line sent to the su
            // shell.
            val commands = arrayOf(
                "cmd package set-home-activity \"$activityName\""
            )
            
            val success = runAsRoot(commands)
            
            // Success here means the su shell exited with 0 after the command.
            if (success) {
                Log.i(TAG, "Successfully set as default launcher via root")

                // Give the system a moment to register the change
                delay(2000)
                // Waits 2000 ms after a successful command before reporting true. The stored flag
                // is written by the caller, not here.
                true
            } else {
                Log.e(TAG, "Failed to set as default launcher via root")
                false
            }
        } catch (e: Exception) {
            Log.e(TAG, "Error setting default launcher via root", e)
            // Any exception yields false, so callers never see an error thrown from this method.
            false
        }
    }
    
    /**
     * Safe version of grantPermissionsViaRoot that prevents restart loops
     * This method tracks state to ensure permissions are only granted once
     */
    internal suspend fun grantPermissionsViaRootSafely() {
        // Check if we're in a restart loop
        if (detectRestartLoop()) {
            // The restart check comes first and, when it fires, skips both the permission grant
            // and the launcher change for this call.
            Log.w(TAG, "Restart loop detected - skipping root commands to break the loop")
            return
        }
        
        // Both flags are read once up front; rootLauncherSet is not read again after the grant
        // step.
        val sharedPrefs = context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE)
        val rootPermissionsGranted = sharedPrefs.getBoolean(KEY_ROOT_PERMISSIONS_GRANTED, false)
        val rootLauncherSet = sharedPrefs.getBoolean(KEY_ROOT_LAUNCHER_SET, false)
        
        Log.d(TAG, "Root permissions already granted: $rootPermissionsGranted")
        Log.d(TAG, "Root launcher already set: $rootLauncherSet")
        
        // Grant permissions only if not already done
        if (!rootPermissionsGranted) {
            Log.d(TAG, "Granting permissions via root (first time)")
            
            try {
                // The flag is written only if this returns normally. A thrown exception skips the
                // write, is rethrown to grantAllSelfPermissions, which logs it, and the launcher
                // step is never reached.
                grantPermissionsViaRoot()
                
                // Mark as completed
                sharedPrefs.edit().putBoolean(KEY_ROOT_PERMISSIONS_GRANTED, true).apply()
                Log.d(TAG, "Root permissions granted and marked as completed")
                
            } catch (e: Exception) {
                Log.e(TAG, "Failed to grant permissions via root", e)
                throw e
            }
        } else {
            Log.d(TAG, "Root permissions already granted, skipping")
        }
        
        // Set as default launcher only if not already set
        if (rootLauncherSet || checkDefaultLauncherPermission()) {
            // Either the stored flag or a live HOME check that already resolves to this app skips
            // the launcher step.
            Log.d(TAG, "Root launcher already set or DEFAULT_LAUNCHER already granted, skipping")
            return
        }
        
        Log.d(TAG, "Setting default launcher via root (first time)")
        
        try {
            // This probes root again and reads the same flag again before issuing
            // set-home-activity.
            val launcherSuccess = setAsDefaultLauncherViaRoot()
            if (launcherSuccess) {
                // Mark as completed
                sharedPrefs.edit().putBoolean(KEY_ROOT_LAUNCHER_SET, true).apply()
                Log.d(TAG, "Root launcher set and marked as completed")
                // If the process restarts after the home change, the timestamp written by
                // detectRestartLoop at the start of this call makes a new run within 10 seconds
                // skip all root work.
                Log.w(TAG, "App will likely restart after setting default launcher")
            } else {
                Log.w(TAG, "Failed to set default launcher via root")
            }
        } catch (e: Exception) {
            Log.e(TAG, "Failed to set default launcher via root", e)
        }
    }
    
    /**
     * Reset root permission flags
     */
    override fun resetRootPermissionFlags() {
        // Removes both completion flags, so the next grantPermissionsViaRootSafely run issues the
        // grant and launcher commands again; last_restart_time is kept.
        context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE).edit()
            .remove(KEY_ROOT_PERMISSIONS_GRANTED)
            .remove(KEY_ROOT_LAUNCHER_SET)
            .apply()
        Log.d(TAG, "Root permission flags reset")
    }
    
    /**
     * Detect if we're in a restart loop by checking the time since last restart
     */
    private fun detectRestartLoop(): Boolean {
        val sharedPrefs = context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE)
        // A missing timestamp reads as 0, so on the first run the difference is the full epoch
        // time and the check passes.
        val lastRestartTime = sharedPrefs.getLong("last_restart_time", 0)
        val currentTime = System.currentTimeMillis()
        
        // If we restarted less than 10 seconds ago, it's likely a restart loop
        if (currentTime - lastRestartTime < 10000) {
            // Example: stored 1,000,000 and now 1,007,000 gives 7,000 ms, under 10,000, so this
            // returns true without updating the stored time. A call at 1,012,000 then sees 12,000
            // ms and proceeds.
            Log.w(TAG, "Detected potential restart loop - avoiding root commands")
            return true
        }
        
        // Update the restart timestamp
        sharedPrefs.edit().putLong("last_restart_time", currentTime).apply()
        // The timestamp is written on every passing call, so whenever two calls come less than 10
        // seconds apart, the second returns true, whatever caused them.
        return false
    }
}
