/*
 * Handles a custom factory-reset broadcast by asking the injected DeviceResetManager to perform
 * the reset in a coroutine and logging whether it succeeded. goAsync keeps the broadcast alive
 * until that coroutine finishes, on every outcome.
 */
package fr.selsalin.tvslidelauncher.presentation.utils

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.util.Log
import fr.selsalin.tvslidelauncher.domain.admin.DeviceResetManager
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.launch
import org.koin.core.component.KoinComponent
import org.koin.core.component.inject

/**
 * Factory reset receiver that handles device reset requests
 * and logs the outcome of the reset operation.
 */
class FactoryResetReceiver : BroadcastReceiver(), KoinComponent {

    private val deviceResetManager: DeviceResetManager by inject()
    /**
     * Main dispatcher plus SupervisorJob, one scope per receiver instance; a failed launch does
     * not cancel the scope.
     */
    private val coroutineScope = CoroutineScope(Dispatchers.Main + SupervisorJob())

    override fun onReceive(context: Context, intent: Intent) {
        if (intent.action == ACTION_FACTORY_RESET) {
            Log.i(TAG, "Factory reset request received")
            
            val pendingResult = goAsync()
            
            coroutineScope.launch {
                try {
                    // Failures can arrive either as a failed Result or as a thrown exception; both
                    // are only logged.
                    val result = deviceResetManager.performFactoryReset()
                    if (result.isSuccess) {
                        Log.i(TAG, "Factory reset initiated successfully")
                    } else {
                        Log.e(TAG, "Factory reset failed: ${result.exceptionOrNull()?.message}")
                    }
                } catch (e: Exception) {
                    Log.e(TAG, "Error during factory reset", e)
                } finally {
                    // Runs on every path, so the broadcast is always released.
                    pendingResult.finish()
                }
            }
        }
    }

    companion object {
        private const val TAG = "FactoryResetReceiver"
        /**
         * Public so senders can build an Intent with this exact action; any other action is
         * ignored.
         */
        const val ACTION_FACTORY_RESET = "fr.selsalin.tvslidelauncher.FACTORY_RESET"
    }
}
