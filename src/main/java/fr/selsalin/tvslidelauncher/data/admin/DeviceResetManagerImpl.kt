/*
 * Wipes the device through DevicePolicyManager, but only when this app's package is the device
 * owner. performFactoryReset first checks isFactoryResetAvailable, both running on the IO
 * dispatcher, and turns every caught exception into a failed Result.
 */
package fr.selsalin.tvslidelauncher.data.admin

import android.app.admin.DevicePolicyManager
import android.content.ComponentName
import android.content.Context
import android.util.Log
import fr.selsalin.tvslidelauncher.domain.admin.DeviceResetManager
import fr.selsalin.tvslidelauncher.presentation.utils.TVSlideDeviceAdminReceiver
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * Implementation of DeviceResetManager that uses device admin capabilities
 */
class DeviceResetManagerImpl(private val context: Context) : DeviceResetManager {

    companion object {
        private const val TAG = "DeviceResetManager"
    }

    /**
     * Created on first access; the cast expects the system to return a DevicePolicyManager.
     */
    private val devicePolicyManager by lazy {
        context.getSystemService(Context.DEVICE_POLICY_SERVICE) as DevicePolicyManager
    }

    private val adminComponent by lazy {
        ComponentName(context, TVSlideDeviceAdminReceiver::class.java)
    }

    override suspend fun performFactoryReset(): Result<Unit> = withContext(Dispatchers.IO) {
        try {
            if (isFactoryResetAvailable()) {
                // Flags value 0 asks for a plain wipe with no extra wipe options.
                devicePolicyManager.wipeData(0)
                Result.success(Unit)
            } else {
                // When the package is not device owner, wipeData is never called.
                Result.failure(SecurityException("Device owner permission required"))
            }
        } catch (e: SecurityException) {
            Log.e(TAG, "Failed to wipe data", e)
            Result.failure(e)
        } catch (e: Exception) {
            Log.e(TAG, "Unexpected error during factory reset", e)
            Result.failure(e)
        }
    }

    override suspend fun isFactoryResetAvailable(): Boolean = withContext(Dispatchers.IO) {
        try {
            devicePolicyManager.isDeviceOwnerApp(context.packageName)
        } catch (e: Exception) {
            Log.e(TAG, "Error checking device owner status", e)
            false
        }
    }
}
