package fr.selsalin.tvslidelauncher.domain.model

/**
 * Domain model for TVSlide application
 */
data class TVSlideApp(
    val packageName: String,
    val version: String?,
    val isInstalled: Boolean,
    val isRunning: Boolean,
    val isInForeground: Boolean,
    val lastLaunchTime: Long?
) {
    /**
     * Check if the app needs to be launched
     */
    fun needsLaunching(): Boolean = isInstalled && !isRunning
    
    /**
     * Check if the app needs to be brought to foreground
     */
    fun needsBringingToForeground(): Boolean = isRunning && !isInForeground
    
    /**
     * Check if the app is in the desired state
     */
    fun isActive(): Boolean = isInstalled && isRunning && isInForeground
}
