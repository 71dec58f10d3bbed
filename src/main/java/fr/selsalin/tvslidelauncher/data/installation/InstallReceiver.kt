/*
 * Turns package installer status broadcasts into one result broadcast inside this app, carrying
 * success, a message and a retry flag. onReceive reads the status and routes it: success goes to
 * handleSuccess, each known failure code goes to handleFailure with a reason text, and any other
 * code goes to handleUnknownStatus. All three paths end in broadcastResult. Before reporting a
 * failure, the receiver looks up the target package and reports success instead if that package
 * was last updated at or after the commit time sent with the status. onReceive stores that commit
 * time in committedAt before any handler runs.
 */
package fr.selsalin.tvslidelauncher.data.installation

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.pm.PackageInstaller
import android.util.Log

class InstallReceiver : BroadcastReceiver() {

    companion object {
        private const val TAG = "InstallReceiver"
        /**
         * Action and keys of the result broadcast that broadcastResult sends. EXTRA_COMMITTED_AT
         * is instead read from the incoming status intent.
         */
        const val ACTION_INSTALL_RESULT = "fr.selsalin.tvslidelauncher.INSTALL_RESULT"
        const val EXTRA_INSTALL_SUCCESS = "install_success"
        const val EXTRA_INSTALL_MESSAGE = "install_message"
        const val EXTRA_INSTALL_RETRYABLE = "install_retryable"
        const val EXTRA_COMMITTED_AT = "committed_at"
    }

    /**
     * When the session was committed; a status intent without it never counts a present package
     * as installed by the session.
     */
    private var committedAt = Long.MAX_VALUE

    override fun onReceive(context: Context?, intent: Intent?) {
        Log.d(TAG, "onReceive called with action: ${intent?.action}")
        
        if (context == null || intent == null) {
            Log.w(TAG, "Received null context or intent")
            return
        }
        
        // Log all extras for debugging
        intent.extras?.let { extras ->
            for (key in extras.keySet()) {
                Log.d(TAG, "Extra: $key = ${extras.get(key)}")
            }
        }
        
        val status = intent.getIntExtra(PackageInstaller.EXTRA_STATUS, -1)
        // A missing status extra gives the -1 fallback. The outcome then rests only on whether the
        // package is present now, with no commit-time check, and nothing is broadcast when it is
        // absent.
        if (status == -1) {
            // No EXTRA_STATUS found, this might not be a package installer result
            Log.w(TAG, "No PackageInstaller.EXTRA_STATUS found in intent (action: ${intent.action}), this might not be a package installer result")
            
            // Check if the app is actually installed by trying to get package info
            try {
                val packageManager = context.packageManager
                // getPackageInfo throws when the package is not installed. The catch below absorbs
                // that, so control falls through to the warning and returns without broadcasting.
                val packageInfo = packageManager.getPackageInfo("com.wildcopper.tvslide4droid", 0)
                if (packageInfo != null) {
                    Log.i(TAG, "App appears to be installed, treating as success")
                    handleSuccess(context)
                    return
                }
            } catch (e: Exception) {
                // Package not found, continue with unknown status handling
            }
            
            // Unknown intent type, don't treat as success
            Log.w(TAG, "App not found, cannot determine installation result")
            return
        }
        
        val statusMessage = intent.getStringExtra(PackageInstaller.EXTRA_STATUS_MESSAGE)
        // Each status intent overwrites the field. Without the extra, Long.MAX_VALUE stays in
        // force, so the installed-anyway check in handleFailure can never pass.
        committedAt = intent.getLongExtra(EXTRA_COMMITTED_AT, Long.MAX_VALUE)
        val sessionId = intent.getIntExtra(PackageInstaller.EXTRA_SESSION_ID, -1)
        
        Log.d(TAG, "Installation result - Status: $status (${getStatusName(status)}), Message: $statusMessage, SessionId: $sessionId")
        
        // Only STATUS_SUCCESS maps straight to success. Each failure code adds its own reason text
        // in front of the installer message, and unlisted codes are reported as unknown and
        // retryable.
        when (status) {
            PackageInstaller.STATUS_SUCCESS -> handleSuccess(context)
            PackageInstaller.STATUS_FAILURE -> handleFailure(context, "Installation failed", statusMessage)
            PackageInstaller.STATUS_FAILURE_BLOCKED -> handleFailure(context, "Installation blocked by Play Protect", statusMessage)
            PackageInstaller.STATUS_FAILURE_ABORTED -> handleFailure(context, "Installation aborted", statusMessage)
            PackageInstaller.STATUS_FAILURE_INVALID -> handleFailure(context, "Installation invalid", statusMessage)
            PackageInstaller.STATUS_FAILURE_CONFLICT -> handleFailure(context, "Installation conflict", statusMessage)
            PackageInstaller.STATUS_FAILURE_STORAGE -> handleFailure(context, "Installation storage error", statusMessage)
            PackageInstaller.STATUS_FAILURE_INCOMPATIBLE -> handleFailure(context, "Installation incompatible", statusMessage)
            else -> {
                handleUnknownStatus(context, status, statusMessage)
            }
        }
    }
    
    private fun handleSuccess(context: Context) {
        Log.i(TAG, "Installation successful")
        broadcastResult(context, true, "Installation completed successfully")
    }
    
    /**
     * Retry rule: a verification failure is always retryable. Otherwise the failure is retryable
     * unless the message mentions insufficient storage or a version downgrade. A null message
     * makes both contains checks null, and null != true holds, so a failure without a message is
     * retryable.
     */
    private fun handleFailure(context: Context, reason: String, statusMessage: String?) {
        // Example: reason "Installation failed" with message "INSTALL_FAILED_INVALID_APK" gives
        // "Installation failed: INSTALL_FAILED_INVALID_APK".
        val fullMessage = if (statusMessage != null) "$reason: $statusMessage" else reason
        Log.e(TAG, "Installation failed - $fullMessage")
        
        // Decide whether the failure is worth retrying
        val isRetryable = statusMessage?.contains("INSTALL_FAILED_VERIFICATION_FAILURE") == true ||
                         (statusMessage?.contains("INSTALL_FAILED_INSUFFICIENT_STORAGE") != true &&
                         statusMessage?.contains("INSTALL_FAILED_VERSION_DOWNGRADE") != true)
        
        // Check if the app is actually installed despite the failure status
        try {
            // Only a package installed or updated since the commit counts. An older version that
            // was already there, as after a failed update, does not.
            val packageManager = context.packageManager
            val packageInfo = packageManager.getPackageInfo("com.wildcopper.tvslide4droid", 0)
            // Example: committed at 1000 and last updated at 1500 means success is reported. Last
            // updated at 900 means this is an older copy, so failure handling continues.
            if (packageInfo != null && packageInfo.lastUpdateTime >= committedAt) {
                Log.w(TAG, "App appears to be installed despite failure status. Treating as success.")
                handleSuccess(context)
                return
            }
        } catch (e: Exception) {
            // Package not found, continue with failure handling
        }
        
        // Additional context for common error messages
        when {
            // The when picks only the first matching branch. All branches but one just log, so the
            // result is still broadcast as a failure below.
            statusMessage?.contains("INSTALL_FAILED_INVALID_APK") == true -> {
                Log.e(TAG, "APK file is invalid or corrupted")
            }
            statusMessage?.contains("INSTALL_FAILED_INSUFFICIENT_STORAGE") == true -> {
                Log.e(TAG, "Not enough storage space")
            }
            statusMessage?.contains("INSTALL_FAILED_VERSION_DOWNGRADE") == true -> {
                Log.e(TAG, "Cannot install older version over newer version")
            }
            statusMessage?.contains("INSTALL_PARSE_FAILED") == true -> {
                Log.e(TAG, "Failed to parse APK file")
            }
            // This is the one branch that ends the failure path early and reports success instead.
            statusMessage?.contains("INSTALL_FAILED_ALREADY_EXISTS") == true -> {
                Log.w(TAG, "Package already exists. This might be a reinstall.")
                // Treat as success
                handleSuccess(context)
                return
            }
            statusMessage?.contains("INSTALL_FAILED_VERIFICATION_FAILURE") == true -> {
                Log.e(TAG, "Installation blocked by Play Protect or security verification")
            }
        }
        
        // isRetryable was computed before the package lookup, and neither the lookup nor the log
        // branches change it.
        broadcastResult(context, false, fullMessage, isRetryable)
    }
    
    private fun handleUnknownStatus(context: Context, status: Int, statusMessage: String?) {
        val message = "Unknown installation status: $status"
        val fullMessage = if (statusMessage != null) "$message, message: $statusMessage" else message
        Log.w(TAG, fullMessage)
        // Unknown statuses carry retryable=true so listeners may try again.
        broadcastResult(context, false, fullMessage, true) // Unknown statuses are reported as retryable
    }
    
    private fun getStatusName(status: Int): String {
        return when (status) {
            PackageInstaller.STATUS_SUCCESS -> "SUCCESS"
            PackageInstaller.STATUS_FAILURE -> "FAILURE"
            PackageInstaller.STATUS_FAILURE_BLOCKED -> "FAILURE_BLOCKED"
            PackageInstaller.STATUS_FAILURE_ABORTED -> "FAILURE_ABORTED"
            PackageInstaller.STATUS_FAILURE_INVALID -> "FAILURE_INVALID"
            PackageInstaller.STATUS_FAILURE_CONFLICT -> "FAILURE_CONFLICT"
            PackageInstaller.STATUS_FAILURE_STORAGE -> "FAILURE_STORAGE"
            PackageInstaller.STATUS_FAILURE_INCOMPATIBLE -> "FAILURE_INCOMPATIBLE"
            else -> "UNKNOWN($status)"
        }
    }
    
    /**
     * setPackage limits delivery to receivers in this app. Success results leave isRetryable at
     * its default of false.
     */
    private fun broadcastResult(context: Context, success: Boolean, message: String, isRetryable: Boolean = false) {
        val resultIntent = Intent(ACTION_INSTALL_RESULT).apply {
            putExtra(EXTRA_INSTALL_SUCCESS, success)
            putExtra(EXTRA_INSTALL_MESSAGE, message)
            putExtra(EXTRA_INSTALL_RETRYABLE, isRetryable)
            setPackage(context.packageName)
        }
        context.sendBroadcast(resultIntent)
    }
}
