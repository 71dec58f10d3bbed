package fr.selsalin.tvslidelauncher.data.admin

import android.provider.Settings
import android.util.Log
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

private const val TAG = "DeviceAdminManager"

private suspend fun DeviceAdminManagerImpl.setSystemSettings(settings: Map<String, String>) {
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
