/*
 * Answers questions about the app named by appConfig.tvSlidePackageName and starts it.
 * PackageManager supplies installation state, version and launch intents, and ProcessMonitor
 * supplies running and foreground state. getTVSlideApp combines the other checks into one
 * snapshot. The launch and foreground methods report any failure as false instead of throwing.
 */
package fr.selsalin.tvslidelauncher.data.repository

import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager

import fr.selsalin.tvslidelauncher.data.config.AppConfig
import fr.selsalin.tvslidelauncher.data.monitoring.ProcessMonitor
import fr.selsalin.tvslidelauncher.domain.model.TVSlideApp
import fr.selsalin.tvslidelauncher.domain.repository.TVSlideRepository

class TVSlideRepositoryImpl(
    private val context: Context,
    private val processMonitor: ProcessMonitor,
    private val appConfig: AppConfig
) : TVSlideRepository {
    
    override suspend fun isInstalled(): Boolean {
        return try {
            // The returned PackageInfo is discarded; the result depends only on whether the lookup
            // throws NameNotFoundException.
            context.packageManager.getPackageInfo(appConfig.tvSlidePackageName, 0)
            true
        } catch (e: PackageManager.NameNotFoundException) {
            false
        }
    }
    
    override suspend fun isRunning(): Boolean {
        return processMonitor.isAppRunning(appConfig.tvSlidePackageName)
    }
    
    override suspend fun isInForeground(): Boolean {
        return processMonitor.isAppInForeground(appConfig.tvSlidePackageName)
    }
    
    override suspend fun launch(): Boolean {
        return try {
            val intent = context.packageManager.getLaunchIntentForPackage(appConfig.tvSlidePackageName)
            if (intent != null) {
                // NEW_TASK is needed to start an activity from a non-activity Context, and
                // CLEAR_TOP closes any activities above an existing instance of the target.
                intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TOP
                context.startActivity(intent)
                true
            } else {
                false
            }
        } catch (e: Exception) {
            false
        }
    }
    
    override suspend fun bringToForeground(): Boolean {
        return try {
            val intent = context.packageManager.getLaunchIntentForPackage(appConfig.tvSlidePackageName)
            if (intent != null) {
                // Unlike launch, REORDER_TO_FRONT moves an existing activity to the top without
                // clearing others, and SINGLE_TOP reuses it if it is already on top.
                intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_SINGLE_TOP or Intent.FLAG_ACTIVITY_REORDER_TO_FRONT
                context.startActivity(intent)
                true
            } else {
                false
            }
        } catch (e: Exception) {
            false
        }
    }
    
    override suspend fun getTVSlideApp(): TVSlideApp {
        val packageName = appConfig.tvSlidePackageName
        val isInstalled = isInstalled()
        // Short-circuiting skips ProcessMonitor once a check is false, so an app that is not
        // installed reports not running and not in foreground.
        val isRunning = isInstalled && isRunning()
        val isInForeground = isRunning && isInForeground()
        
        val versionName = try {
            if (isInstalled) {
                context.packageManager.getPackageInfo(packageName, 0).versionName
            } else null
        } catch (e: Exception) {
            null
        }
        
        return TVSlideApp(
            packageName = packageName,
            version = versionName,
            isInstalled = isInstalled,
            isRunning = isRunning,
            isInForeground = isInForeground,
            lastLaunchTime = null
        )
    }
}
