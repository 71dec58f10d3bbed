package fr.selsalin.tvslidelauncher.data.config

import android.content.Context

/**
 * Main application configuration class backed by ConfigManager
 */
class AppConfig(private val context: Context) {
    
    /**
     * Constructing ConfigManager reads, stores and deletes the config file right away, so every
     * AppConfig instance repeats that work.
     */
    private val configManager = ConfigManager(context)
    
    // TVSlide package name - constant
    val tvSlidePackageName: String = "com.wildcopper.tvslide4droid"
    
    // TVSlide APK filename for downloads - constant
    val tvSlideFileName: String = "tvslide4droid.apk"
    
    // TVSlide download URL - computed from ConfigManager
    val tvSlideDownloadUrl: String
        get() = configManager.getTVSlideDownloadUrl()
    
    // Monitoring configuration - constants
    val monitoringCheckIntervalMs: Long = 2000L // Check every 2 seconds
    val monitoringGracePeriodMs: Long = 120000L // 2 minute grace period
    val launchCooldownMs: Long = 15000L // 15 second launch cooldown
    
    // Download configuration - constants
    val downloadTimeoutMs: Long = 60000L // 1 minute download timeout
    val downloadRetryAttempts: Int = 3
    
    /**
     * Get configuration summary for debugging
     */
    fun getConfigSummary(): String {
        // Reports defaults whenever no config file has ever been parsed successfully.
        return if (configManager.isConfigured()) {
            "Channel: ${configManager.getChannel()}, Version: ${configManager.getVersionName()}"
        } else {
            "Not configured (using defaults)"
        }
    }
}
