/*
 * Reacts to the boot-completed broadcast by opening MainActivity, waiting three seconds, then
 * opening the TVSlide app when that package is installed. onReceive filters the action, holds the
 * broadcast open with goAsync and runs handleBootCompletion in a main-thread coroutine. The launch
 * helpers catch and log their own errors. Any error that still escapes falls back to opening
 * MainActivity, and the pending result is always finished.
 */
package fr.selsalin.tvslidelauncher.presentation.utils

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.util.Log
import fr.selsalin.tvslidelauncher.presentation.ui.pages.MainActivity
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

/**
 * Boot receiver that launches MainActivity on boot,
 * then launches TVSlide after a delay if it is installed.
 */
class BootReceiver : BroadcastReceiver() {

    companion object {
        private const val TAG = "BootReceiver"
        private const val TVSLIDE_PACKAGE = "com.wildcopper.tvslide4droid"
        private const val BOOT_DELAY_MS = 3000L
    }

    override fun onReceive(context: Context?, intent: Intent?) {
        // Both parameters are nullable in this override; any other action or a missing context is
        // ignored.
        if (intent?.action != Intent.ACTION_BOOT_COMPLETED || context == null) {
            return
        }

        Log.i(TAG, "Boot completed, starting launcher initialization")

        // goAsync keeps the broadcast, and so the process, alive until the delayed launch is done.
        val pendingResult = goAsync()
        // On the main thread, delay suspends instead of blocking, so onReceive returns at once.
        CoroutineScope(Dispatchers.Main).launch {
            try {
                handleBootCompletion(context)
            } catch (e: Exception) {
                Log.e(TAG, "Error during boot completion handling", e)
                launchMainActivity(context)
            } finally {
                pendingResult.finish()
            }
        }
    }

    private suspend fun handleBootCompletion(context: Context) {
        // Launch MainActivity first
        launchMainActivity(context)

        // MainActivity goes first, so TVSlide, started three seconds later, opens in front of it.
        delay(BOOT_DELAY_MS)

        // If TVSlide is installed, launch it
        if (isTVSlideInstalled(context)) {
            Log.i(TAG, "TVSlide installed, launching with strict monitoring")
            launchTVSlide(context)
        } else {
            Log.i(TAG, "TVSlide not installed, launcher will handle installation")
        }
    }

    private fun isTVSlideInstalled(context: Context): Boolean {
        return try {
            // The returned info is unused; only whether the lookup throws NameNotFoundException
            // matters.
            context.packageManager.getPackageInfo(TVSLIDE_PACKAGE, 0)
            true
        } catch (e: PackageManager.NameNotFoundException) {
            false
        }
    }

    private fun launchTVSlide(context: Context) {
        try {
            // Null when the package has no launcher activity, which is logged rather than treated
            // as an error.
            val launchIntent = context.packageManager.getLaunchIntentForPackage(TVSLIDE_PACKAGE)
            if (launchIntent != null) {
                // NEW_TASK is required because the context here is not an Activity.
                launchIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TOP)
                context.startActivity(launchIntent)
                Log.d(TAG, "Successfully launched TVSlide")
            } else {
                Log.w(TAG, "No launch intent found for TVSlide")
            }
        } catch (e: Exception) {
            Log.e(TAG, "Failed to launch TVSlide", e)
        }
    }

    private fun launchMainActivity(context: Context) {
        try {
            val intent = Intent(context, MainActivity::class.java).apply {
                addFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TOP)
            }
            context.startActivity(intent)
            Log.d(TAG, "Successfully launched MainActivity")
        } catch (e: Exception) {
            Log.e(TAG, "Failed to launch MainActivity", e)
        }
    }
}
