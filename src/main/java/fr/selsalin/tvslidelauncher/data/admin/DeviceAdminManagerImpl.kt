/*
 * Grants runtime permissions to other packages, either as device owner through DevicePolicyManager
 * or as root through pm grant in a su shell, and reports device owner status. Every device policy
 * call names TVSlideDeviceAdminReceiver as the admin component. Permission lists come from the
 * target package's manifest, as PackageManager reports it. Most failures are logged and become
 * false, or are swallowed. The exception is a missing package: its lookup error reaches the
 * caller.
 */
package fr.selsalin.tvslidelauncher.data.admin

import android.Manifest
import android.app.AppOpsManager
import android.app.admin.DevicePolicyManager
import android.content.ComponentName
import android.content.Context
import android.content.pm.PackageManager
import android.provider.Settings
import android.util.Log
import fr.selsalin.tvslidelauncher.domain.admin.DeviceAdminManager
import fr.selsalin.tvslidelauncher.presentation.utils.TVSlideDeviceAdminReceiver
import java.io.IOException
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.flow
import kotlinx.coroutines.flow.flowOn
import kotlinx.coroutines.withContext

private const val TAG = "DeviceAdminManager"

/**
 * Device owner operations through DevicePolicyManager, with a root shell as the fallback
 */
class DeviceAdminManagerImpl(private val context: Context) : DeviceAdminManager {

    private val devicePolicyManager by lazy {
        context.getSystemService(Context.DEVICE_POLICY_SERVICE) as DevicePolicyManager
    }

    /**
     * Passed as the admin to each device policy call; these calls only succeed while this app is
     * device or profile owner.
     */
    private val adminComponent by lazy {
        ComponentName(context, TVSlideDeviceAdminReceiver::class.java)
    }

    /**
     * Any failure, such as no policy service being available, reads as not device owner.
     */
    override suspend fun isDeviceOwner(): Boolean = try {
        devicePolicyManager.isDeviceOwnerApp(context.packageName)
    } catch (e: Exception) {
        Log.e(TAG, "Error checking device owner status", e)
        false
    }

    /**
     * Returns the policy call's own boolean. An app that is neither device nor profile owner gets
     * a SecurityException, which is logged here as false.
     */
    override suspend fun grantPermissionToApp(packageName: String, permission: String): Boolean = try {
        devicePolicyManager.setPermissionGrantState(
            adminComponent, packageName, permission, DevicePolicyManager.PERMISSION_GRANT_STATE_GRANTED
        ).also { Log.d(TAG, "Grant $permission to $packageName: $it") }
    } catch (e: Exception) {
        Log.e(TAG, "Failed to grant $permission to $packageName", e)
        false
    }

    /**
     * Counts successes as it goes: with two permissions where only the second is granted, it emits
     * (0, 2, first) then (1, 2, second). A package that requests none emits nothing. The lookup
     * and the grants run on Dispatchers.IO.
     */
    override fun grantAllDeclaredPermissionsFlow(packageName: String): Flow<Triple<Int, Int, String>> = flow {
        val permissions = declaredPermissions(packageName)
        var granted = 0
        permissions.forEach { permission ->
            if (grantPermissionToApp(packageName, permission)) granted++
            emit(Triple(granted, permissions.size, permission))
        }
    }.flowOn(Dispatchers.IO)

    /**
     * All grants go through one su session, and the result is that session's exit code. The
     * permission list is read before the session starts, on the caller's dispatcher.
     */
    override suspend fun grantAllDeclaredPermissionsViaRoot(packageName: String): Boolean =
        runAsRoot(declaredPermissions(packageName).map { "pm grant $packageName $it" }.toTypedArray())

    /**
     * requestedPermissions is null when the manifest requests nothing, which becomes an empty
     * list. getPackageInfo throws NameNotFoundException for a package that is not installed.
     */
    @Suppress("DEPRECATION")
    private fun declaredPermissions(packageName: String): List<String> =
        context.packageManager.getPackageInfo(packageName, PackageManager.GET_PERMISSIONS)
            .requestedPermissions?.toList().orEmpty()

    /**
     * An AppOps operation name (GET_USAGE_STATS or android:get_usage_stats) to its permission
     */
    private fun getPermissionFromOp(operation: String): String =
        when (operation.removePrefix("android:").uppercase()) {
            "GET_USAGE_STATS" -> "android.permission.PACKAGE_USAGE_STATS"
            "SYSTEM_ALERT_WINDOW" -> Manifest.permission.SYSTEM_ALERT_WINDOW
            "WRITE_SETTINGS" -> Manifest.permission.WRITE_SETTINGS
            "REQUEST_INSTALL_PACKAGES" -> Manifest.permission.REQUEST_INSTALL_PACKAGES
            else -> throw IllegalArgumentException("No permission for app op $operation")
        }

    /**
     * An AppOps mode to the DevicePolicyManager grant state with the same effect
     */
    private fun mapModeToGrantState(mode: Int): Int = when (mode) {
        // For example, MODE_ALLOWED grants, while MODE_DEFAULT and any unlisted mode fall to the
        // default state, where the normal runtime permission rules decide.
        AppOpsManager.MODE_ALLOWED -> DevicePolicyManager.PERMISSION_GRANT_STATE_GRANTED
        AppOpsManager.MODE_IGNORED, AppOpsManager.MODE_ERRORED -> DevicePolicyManager.PERMISSION_GRANT_STATE_DENIED
        else -> DevicePolicyManager.PERMISSION_GRANT_STATE_DEFAULT
    }

    /**
     * exec throws IOException when no su binary can be run, and that reads as false, as does an
     * interrupted wait.
     */
    private suspend fun runAsRoot(commands: Array<String>): Boolean = withContext(Dispatchers.IO) {
        var success = false
        try {
            val process = Runtime.getRuntime().exec("su")
            val outputStream = process.outputStream
            
            // One line per command, in array order, so su runs them one after another.
            commands.forEach { cmd ->
                Log.d(TAG, "Executing root command: $cmd")
                outputStream.write("$cmd\n".toByteArray())
                outputStream.flush()
            }
            
            // The su shell only ends once it reads exit and its stdin closes; without this, waitFor
            // would block forever.
            outputStream.write("exit\n".toByteArray())
            outputStream.flush()
            outputStream.close()
            
            val exitCode = process.waitFor()
            process.destroy()
            
            // A bare exit returns the last command's status, so an earlier failing command in the
            // batch can still report success.
            success = exitCode == 0
            Log.d(TAG, "Root commands executed with result: $exitCode (success: $success)")
        } catch (e: IOException) {
            Log.e(TAG, "Failed to execute root commands", e)
        } catch (e: InterruptedException) {
            Log.e(TAG, "Root command execution interrupted", e)
        }
        // false unless su started and exited with 0.
        success
    }

    /**
     * Sets a runtime permission grant state through DevicePolicyManager rather than an app op.
     */
    private suspend fun setAppOpsMode(
        packageName: String,
        operation: String,
        mode: Int
    ) {
        // Both lookups can throw, for example IllegalArgumentException for an op name with no
        // mapping. The catch logs it, and the caller only ever sees Unit.
        withContext(Dispatchers.IO) {
            try {
                val permission = getPermissionFromOp(operation)
                val grantState = mapModeToGrantState(mode)
                devicePolicyManager.setPermissionGrantState(adminComponent, packageName, permission, grantState)
                Log.d(TAG, "Set permission $permission for $packageName to state $grantState")
            } catch (e: Exception) {
                Log.e(TAG, "Failed to set app ops mode for $packageName: ${e.message}", e)
            }
        }
    }

    /**
     * Writing Settings.Global needs WRITE_SECURE_SETTINGS; without it, putString throws a
     * SecurityException, which the catch below logs.
     */
    private suspend fun setSystemSettings(settings: Map<String, String>) {
        withContext(Dispatchers.IO) {
            try {
                // Stops at the first failing key: earlier keys stay written, later ones are skipped,
                // and the failure is only logged.
                settings.forEach { (setting, value) ->
                    Settings.Global.putString(context.contentResolver, setting, value)
                    Log.d(TAG, "Set system setting: $setting = $value")
                }
            } catch (e: Exception) {
                Log.e(TAG, "Failed to set system settings: $settings", e)
            }
        }
    }
}
