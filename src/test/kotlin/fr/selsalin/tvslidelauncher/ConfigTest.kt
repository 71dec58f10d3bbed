/*
 * Tests how the download URL comes from the optional config file. Without the file, the Latest
 * build is used. With it, the path is built from channel and version code. The stored values
 * survive a later file that is not JSON.
 */
package fr.selsalin.tvslidelauncher

import android.content.Context
import fr.selsalin.tvslidelauncher.data.config.AppConfig
import fr.selsalin.tvslidelauncher.data.config.ConfigManager
import fr.selsalin.tvslidelauncher.stubs.Device
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Test

class ConfigTest : LauncherTestSupport() {

    /**
     * Deletes the file after each test, so a leftover config cannot change the next test's URL.
     */
    @After
    fun removeConfigFile() {
        ConfigFile.file.delete()
    }

    @Test
    fun withoutConfigFileTheLatestBuildIsUsed() {
        ConfigFile.file.delete()
        val appConfig = koin<AppConfig>()
        assertEquals("https://download.content-host.example/TVSlide-versions/Latest/tvslide4droid2.apk", appConfig.tvSlideDownloadUrl)
        assertEquals("Not configured (using defaults)", appConfig.getConfigSummary())
    }

    @Test
    fun configFileIsReadOnceStoredAndDeletedAndAFileThatIsNotJsonLeavesTheStoredValues() {
        ConfigFile.write(
            """{"tvslide_channel": "beta", "tvslide_version_code": 42, "tvslide_version_name": "4.2", "configured_at": 1765843200000}"""
        )
        val appConfig = koin<AppConfig>()

        // The file was read, stored in the tvslide_config preferences and deleted; channel beta
        // and code 42 give the .../beta/42/... path.
        assertFalse(ConfigFile.file.exists())
        assertEquals("https://download.content-host.example/tvslide-tool/tvslide/beta/42/tvslide-armeabi-v7a-release.apk", appConfig.tvSlideDownloadUrl)
        assertEquals("Channel: beta, Version: 4.2", appConfig.getConfigSummary())
        val stored = Device.app.getSharedPreferences("tvslide_config", Context.MODE_PRIVATE)
        assertEquals(1765843200000L, stored.getLong("configured_at", 0))

        // A fresh ConfigManager facing a file that is not JSON keeps the stored beta and 42.
        ConfigFile.write("channel=stable")
        val again = ConfigManager(Device.app)
        assertEquals("beta", again.getChannel())
        assertEquals(42, again.getVersionCode())
    }
}
