package fr.selsalin.tvslidelauncher.data.admin

import android.util.Log
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

private const val TAG = "DeviceAdminManager"

/**
 * Sets a runtime permission grant state through DevicePolicyManager rather than an app op.
 */
private suspend fun DeviceAdminManagerImpl.setAppOpsMode(
    packageName: String,
    operation: String,
    mode: Int
) {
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
