/*
 * Tests ApkInstaller's three install routes on a stubbed device. A device owner installs through a
 * package installer session, a rooted device uses pm install through su, and otherwise the system
 * installer opens a content URI. Each test first copies the served APK into the app's downloads
 * folder.
 */
package fr.selsalin.tvslidelauncher

import android.content.Intent
import fr.selsalin.tvslidelauncher.data.installation.ApkInstaller
import fr.selsalin.tvslidelauncher.data.installation.InstallationResult
import fr.selsalin.tvslidelauncher.stubs.Device
import java.io.File
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test

class ApkInstallerTest : LauncherTestSupport() {

    /**
     * Copies the served build into external files/downloads, which the FileProvider URI asserted
     * below exposes as /downloads/.
     */
    private fun downloadedApk(): File {
        val apk = File(File(Device.app.getExternalFilesDir(null), "downloads"), "tvslide4droid.apk")
        apk.parentFile.mkdirs()
        File(System.getProperty("stub.www"), "TVSlide-versions/Latest/tvslide4droid2.apk").copyTo(apk, overwrite = true)
        return apk
    }

    private fun install(apk: File) = onMain { koin<ApkInstaller>().installApk(apk) }

    @Test
    fun deviceOwnerInstallsThroughAPackageInstallerSession() {
        Device.makeDeviceOwner()
        Device.acceptInstallations()
        assertEquals(InstallationResult.Success, install(downloadedApk()))
        assertTrue(Device.isInstalled())
    }

    @Test
    fun deviceOwnerSessionRefusedByTheInstallerGivesItsError() {
        Device.makeDeviceOwner()
        Device.refuseInstallations("INSTALL_FAILED_INSUFFICIENT_STORAGE")
        assertEquals(
            InstallationResult.Error("Installation failed: INSTALL_FAILED_INSUFFICIENT_STORAGE", isRetryable = false),
            install(downloadedApk())
        )
    }

    @Test
    fun rootedDeviceRunsPmInstallThenVerifiesThePackage() {
        Device.setRooted(true)
        val apk = downloadedApk()
        // pm install runs as one quoted command, but with the package still absent afterwards the
        // result is a retryable error.
        assertEquals(InstallationResult.Error("Package not found after installation", isRetryable = true), install(apk))
        assertEquals(listOf("pm install -r \"${apk.absolutePath}\""), Device.suCommands())

        Device.install()
        assertEquals(InstallationResult.Success, install(apk))

        // A file that is not an archive makes the root install fail with an error that is not
        // retryable.
        apk.writeText("not an archive")
        assertEquals(InstallationResult.Error("Root install failed: APK parsing failed", isRetryable = false), install(apk))
    }

    @Test
    fun otherwiseTheSystemInstallerOpensTheApkThroughTheFileProvider() {
        // A missing file gives an error with the retry flag at its default.
        assertEquals(InstallationResult.Error("APK file not found"), install(File(Device.app.cacheDir, "none.apk")))

        assertEquals(InstallationResult.RequiresUserAction, install(downloadedApk()))
        val installer = Device.startedActivities().single()
        assertEquals(Intent.ACTION_VIEW, installer.action)
        assertEquals("content://fr.selsalin.tvslidelauncher.fileprovider/downloads/tvslide4droid.apk", installer.data.toString())
        assertEquals("application/vnd.android.package-archive", installer.type)
        // FLAG_GRANT_READ_URI_PERMISSION is what lets the installer read the content URI.
        assertTrue(installer.flags and Intent.FLAG_GRANT_READ_URI_PERMISSION != 0)
    }
}
