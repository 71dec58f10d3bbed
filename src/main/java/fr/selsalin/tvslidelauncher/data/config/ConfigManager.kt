package fr.selsalin.tvslidelauncher.data.config

import android.Manifest
import android.content.Context
import android.content.SharedPreferences
import android.content.pm.PackageManager
import android.os.Build
import androidx.core.content.ContextCompat
import androidx.core.content.edit
import java.io.File
import org.json.JSONObject

/**
 * Manages configuration settings for TV Slide Launcher
 * Reads configuration from /sdcard/tvslide_config.json and stores in SharedPreferences
 */
class ConfigManager(private val context: Context) {
    
    /**
     * The preference keys are the same strings as the JSON field names read from the config file.
     */
    companion object {
        private const val CONFIG_PREFERENCES = "tvslide_config"
        private const val KEY_CHANNEL = "tvslide_channel"
        private const val KEY_VERSION_CODE = "tvslide_version_code"
        private const val KEY_VERSION_NAME = "tvslide_version_name"
        private const val KEY_CONFIGURED_AT = "configured_at"
        private const val CONFIG_FILE_NAME = "tvslide_config.json"
        private const val DEFAULT_CHANNEL = "release"
        private const val DEFAULT_VERSION_NAME = "Latest"
        private const val DEFAULT_VERSION_CODE = -1
    }
    
    private val sharedPreferences: SharedPreferences = 
        context.getSharedPreferences(CONFIG_PREFERENCES, Context.MODE_PRIVATE)
    
    /**
     * Runs in the constructor, so it blocks the calling thread while the file is read and any su
     * process finishes.
     */
    init {
        // Try to read configuration file on initialization
        readConfigFile()
    }
    
    private fun readConfigFile() {
        // Ensure we have READ_EXTERNAL_STORAGE permission
        if (!hasReadExternalStoragePermission()) {
            // The grant is attempted before the read so that direct File access can succeed
            // without the shell fallback.
            grantReadExternalStoragePermission()
        }
        
        // Read the file, falling back to root shell commands
        val configContent = readFileWithFallback("/sdcard/$CONFIG_FILE_NAME")
        
        // A missing or unreadable file leaves previously stored values untouched.
        if (configContent != null) {
            try {
                val json = JSONObject(configContent)
                val channel = json.optString("tvslide_channel", DEFAULT_CHANNEL)
                val versionCode = json.optInt("tvslide_version_code", DEFAULT_VERSION_CODE)
                val versionName = json.optString("tvslide_version_name", DEFAULT_VERSION_NAME)
                // A missing timestamp becomes the current time, so any file that parses makes
                // isConfigured() true.
                val configuredAt = json.optLong("configured_at", System.currentTimeMillis())
                
                // Store values in SharedPreferences
                sharedPreferences.edit(commit = true) {
                    putString(KEY_CHANNEL, channel)
                    putInt(KEY_VERSION_CODE, versionCode)
                    putString(KEY_VERSION_NAME, versionName)
                    putLong(KEY_CONFIGURED_AT, configuredAt)
                }
                
                // Delete the configuration file after reading
                deleteFileWithFallback("/sdcard/$CONFIG_FILE_NAME")
            } catch (e: Exception) {
                // Handle JSON parsing error - keep existing or default values
            }
        }
        // If config file doesn't exist, keep default or existing values
    }
    
    private fun readFileWithFallback(filePath: String): String? {
        // The su fallbacks run only when File access throws. A file that simply does not exist
        // returns null without trying the shell.
        try {
            // Try direct file access first
            val file = File(filePath)
            if (file.exists()) {
                return file.readText()
            }
        } catch (e: Exception) {
            // Try shell command fallback
            try {
                // First try with 'su' command to handle permissions issue
                var process = Runtime.getRuntime().exec(arrayOf("su", "-c", "cat '$filePath'"))
                // An empty output on exit code 0 falls through to the second attempt instead of
                // being returned.
                var exitCode = process.waitFor()
                if (exitCode == 0) {
                    val reader = process.inputStream.bufferedReader()
                    val content = reader.use { it.readText() }
                    if (content.isNotEmpty()) {
                        return content
                    }
                }
                
                // If su command fails, try direct shell with su
                process = Runtime.getRuntime().exec("su")
                val outputStream = process.outputStream
                outputStream.write("cat $filePath\n".toByteArray())
                outputStream.write("exit\n".toByteArray())
                outputStream.flush()
                outputStream.close()
                
                exitCode = process.waitFor()
                if (exitCode == 0) {
                    val reader = process.inputStream.bufferedReader()
                    val content = reader.use { it.readText() }
                    return if (content.isNotEmpty()) content else null
                }
            } catch (shellException: Exception) {
                // Shell command also failed
            }
        }
        return null
    }
    
    private fun deleteFileWithFallback(filePath: String) {
        try {
            // Try direct file deletion first
            val file = File(filePath)
            if (file.exists()) {
                // The result of delete() is ignored. Only an exception here leads to the su
                // fallback.
                file.delete()
            }
        } catch (e: Exception) {
            // Try with su command fallback
            try {
                // Try with 'su -c' approach first
                var process = Runtime.getRuntime().exec(arrayOf("su", "-c", "rm '$filePath'"))
                var exitCode = process.waitFor()
                // The piped-shell attempt runs only when su -c exits non-zero.
                if (exitCode != 0) {
                    // If that fails, try using the root shell directly
                    process = Runtime.getRuntime().exec("su")
                    val outputStream = process.outputStream
                    outputStream.write("rm $filePath\n".toByteArray())
                    outputStream.write("exit\n".toByteArray())
                    outputStream.flush()
                    outputStream.close()
                    
                    process.waitFor()
                }
            } catch (rmException: Exception) {
                // File deletion failed - not critical
            }
        }
    }
    
    private fun hasReadExternalStoragePermission(): Boolean {
        return ContextCompat.checkSelfPermission(
            context, 
            Manifest.permission.READ_EXTERNAL_STORAGE
        ) == PackageManager.PERMISSION_GRANTED
    }
    
    private fun grantReadExternalStoragePermission() {
        try {
            // Grant READ_EXTERNAL_STORAGE permission through a root shell
            val packageName = context.packageName
            // Both the su -c and the piped-shell attempts grant to this app's own package.
            var process = Runtime.getRuntime().exec(arrayOf("su", "-c", "pm grant $packageName android.permission.READ_EXTERNAL_STORAGE"))
            var exitCode = process.waitFor()
            process.destroy()
            if (exitCode != 0) {
                // Try with direct root shell
                process = Runtime.getRuntime().exec("su")
                val outputStream = process.outputStream
                outputStream.write("pm grant $packageName android.permission.READ_EXTERNAL_STORAGE\n".toByteArray())
                outputStream.write("exit\n".toByteArray())
                outputStream.flush()
                outputStream.close()
                exitCode = process.waitFor()
                process.destroy()
            }
        } catch (e: Exception) {
            // Permission grant failed - not critical, fallback will be used
        }
    }
    
    /**
     * Get the configured TVSlide channel
     */
    fun getChannel(): String = sharedPreferences.getString(KEY_CHANNEL, DEFAULT_CHANNEL) ?: DEFAULT_CHANNEL
    
    /**
     * Get the configured TVSlide version code
     */
    fun getVersionCode(): Int = sharedPreferences.getInt(KEY_VERSION_CODE, DEFAULT_VERSION_CODE)
    
    /**
     * Get the configured TVSlide version name
     */
    fun getVersionName(): String = sharedPreferences.getString(KEY_VERSION_NAME, DEFAULT_VERSION_NAME) ?: DEFAULT_VERSION_NAME
    
    /**
     * Get the timestamp when configuration was last set
     */
    fun getConfiguredAt(): Long = sharedPreferences.getLong(KEY_CONFIGURED_AT, 0L)
    
    /**
     * Check if configuration has been set (not using defaults)
     */
    fun isConfigured(): Boolean = sharedPreferences.contains(KEY_CHANNEL) && getConfiguredAt() > 0
    
    /**
     * Build the download URL based on configured settings
     * Pattern: https://download.content-host.example/tvslide-tool/tvslide/<channel>/<code>/tvslide-<abi>-release.apk
     */
    fun getTVSlideDownloadUrl(): String {
        // The result depends on stored preferences only and never reads the config file itself.
        val channel = getChannel()
        val versionCode = getVersionCode()
        // Primary device ABI (first of the supported ABIs)
        val abi = Build.SUPPORTED_ABIS[0]
        
        // If versionCode is the default, use the Latest URL
        return if (versionCode == DEFAULT_VERSION_CODE) {
            "https://download.content-host.example/TVSlide-versions/Latest/tvslide4droid2.apk"
        } else {
            "https://download.content-host.example/tvslide-tool/tvslide/$channel/$versionCode/tvslide-$abi-release.apk"
        }
    }
}
