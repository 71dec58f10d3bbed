/*
 * Tests DownloadClient against a local stub server that serves the Latest APK. It checks the
 * requested path, progress that never decreases and ends at 100, the final byte count and the
 * written file. It also checks retries after a non-200 answer, and the installer's early stop when
 * there is no internet.
 */
package fr.selsalin.tvslidelauncher

import fr.selsalin.tvslidelauncher.data.config.AppConfig
import fr.selsalin.tvslidelauncher.data.installation.TVSlideInstaller
import fr.selsalin.tvslidelauncher.data.network.DownloadClient
import fr.selsalin.tvslidelauncher.domain.model.InstallationStatus
import fr.selsalin.tvslidelauncher.stubs.Device
import fr.selsalin.tvslidelauncher.stubs.DownloadServer
import java.io.File
import kotlinx.coroutines.flow.toList
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test

class DownloadTest : LauncherTestSupport() {

    private val destination get() = File(Device.app.cacheDir, "tvslide.apk")

    @Test
    fun configuredUrlIsDownloadedWithProgressUpToTheFinal100() {
        ConfigFile.write("""{"tvslide_channel": "beta", "tvslide_version_code": 42}""")
        val url = koin<AppConfig>().tvSlideDownloadUrl
        // use closes the server even when an assertion fails.
        DownloadServer().use { server ->
            val progress = runBlocking { koin<DownloadClient>().downloadFile(url, destination).toList() }

            assertEquals(listOf("/tvslide-tool/tvslide/beta/42/tvslide-armeabi-v7a-release.apk"), server.requests)
            val percentages = progress.map { it.percentage }
            // More than three steps, never decreasing, so progress is reported during the transfer
            // and not only at its end.
            assertTrue(percentages.size > 3 && percentages == percentages.sorted())
            assertEquals(100, percentages.last())
            val served = File(System.getProperty("stub.www"), "TVSlide-versions/Latest/tvslide4droid2.apk").readBytes()
            assertEquals(served.size.toLong(), progress.last().bytesDownloaded)
            assertArrayEquals(served, destination.readBytes())
        }
    }

    @Test
    fun withoutContentLengthTheDownloadEndsWithTheFinal100() {
        // Without a length, the client reports only 0 and then the final 100.
        DownloadServer(sendsLength = false).use {
            val url = "https://download.content-host.example/TVSlide-versions/Latest/tvslide4droid2.apk"
            val progress = runBlocking { koin<DownloadClient>().downloadFile(url, destination).toList() }
            assertEquals(listOf(0, 100), progress.map { it.percentage })
        }
    }

    @Test
    fun answerOtherThan200IsRetriedThenFails() {
        DownloadServer().use { server ->
            val failure = runCatching {
                runBlocking { koin<DownloadClient>().downloadFile("https://download.content-host.example/missing.apk", destination).toList() }
            }.exceptionOrNull()

            // The message counts 3 attempts and the server sees one request per configured
            // attempt, so both pass only while downloadRetryAttempts is 3.
            assertEquals("Download failed after 3 attempts", failure?.message)
            assertEquals(List(koin<AppConfig>().downloadRetryAttempts) { "/missing.apk" }, server.requests)
        }
    }

    @Test
    fun noInternetEndsTheInstallWithARetryableError() {
        Device.setInternet(false)
        // With no internet, the installer stops right after Downloading with a retryable error and
        // reports no progress.
        val statuses = onMain { koin<TVSlideInstaller>().downloadAndInstall().toList() }
        assertEquals(
            listOf(InstallationStatus.Checking, InstallationStatus.Downloading, InstallationStatus.Error("No internet connection", true)),
            statuses
        )
    }
}
