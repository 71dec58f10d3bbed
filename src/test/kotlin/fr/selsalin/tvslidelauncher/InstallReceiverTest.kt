/*
 * Tests how InstallReceiver turns a package installer status broadcast into its own INSTALL_RESULT
 * broadcast. It checks which statuses count as success, the message built from the status and its
 * text, and whether a retry is suggested.
 */
package fr.selsalin.tvslidelauncher

import android.content.Intent
import android.content.pm.PackageInstaller
import fr.selsalin.tvslidelauncher.data.installation.InstallReceiver
import fr.selsalin.tvslidelauncher.stubs.Device
import org.junit.Assert.assertEquals
import org.junit.Test
import org.robolectric.Shadows.shadowOf

class InstallReceiverTest : LauncherTestSupport() {

    /** Sends the installer's status to InstallReceiver; its INSTALL_RESULT as (success, message, retryable) */
    private fun relay(status: Int?, message: String? = null): List<Triple<Boolean, String?, Boolean>> {
        // Counts the broadcasts sent before this relay, so only the ones that follow are read.
        val before = shadowOf(Device.app).broadcastIntents.size
        val intent = Intent(Device.app, InstallReceiver::class.java)
        // A null status leaves the extra out, giving an intent with no EXTRA_STATUS.
        if (status != null) intent.putExtra(PackageInstaller.EXTRA_STATUS, status)
        if (message != null) intent.putExtra(PackageInstaller.EXTRA_STATUS_MESSAGE, message)
        Device.app.sendBroadcast(intent)
        Device.idle(10)
        return shadowOf(Device.app).broadcastIntents.drop(before)
            .filter { it.action == InstallReceiver.ACTION_INSTALL_RESULT }
            .map {
                Triple(
                    it.getBooleanExtra(InstallReceiver.EXTRA_INSTALL_SUCCESS, false),
                    it.getStringExtra(InstallReceiver.EXTRA_INSTALL_MESSAGE),
                    it.getBooleanExtra(InstallReceiver.EXTRA_INSTALL_RETRYABLE, false)
                )
            }
    }

    /**
     * Success always carries retryable false.
     */
    private val success = listOf(Triple(true, "Installation completed successfully", false))

    @Test
    fun failuresAreRelayedWithTheirMessageAndWhetherARetryCanHelpEvenWithAnOlderVersionPresent() {
        // Storage errors are not retryable; blocked and conflict failures, and unknown codes such
        // as 42, are.
        assertEquals(listOf(Triple(false, "Installation storage error: INSTALL_FAILED_INSUFFICIENT_STORAGE", false)),
            relay(PackageInstaller.STATUS_FAILURE_STORAGE, "INSTALL_FAILED_INSUFFICIENT_STORAGE"))
        assertEquals(listOf(Triple(false, "Installation blocked by Play Protect: INSTALL_FAILED_VERIFICATION_FAILURE", true)),
            relay(PackageInstaller.STATUS_FAILURE_BLOCKED, "INSTALL_FAILED_VERIFICATION_FAILURE"))
        assertEquals(listOf(Triple(false, "Unknown installation status: 42", true)), relay(42))
        // With no status and no package installed, nothing is relayed.
        assertEquals(emptyList<Any>(), relay(null))
        Device.install()
        assertEquals(listOf(Triple(false, "Installation conflict: INSTALL_FAILED_UPDATE_INCOMPATIBLE", true)),
            relay(PackageInstaller.STATUS_FAILURE_CONFLICT, "INSTALL_FAILED_UPDATE_INCOMPATIBLE"))
    }

    @Test
    fun successAlreadyExistsAndAPresentPackageWithoutStatusAreRelayedAsSuccess() {
        assertEquals(success, relay(PackageInstaller.STATUS_SUCCESS))
        // INSTALL_FAILED_ALREADY_EXISTS counts as success, and so does a missing status once the
        // package is installed.
        assertEquals(success, relay(PackageInstaller.STATUS_FAILURE, "INSTALL_FAILED_ALREADY_EXISTS"))
        Device.install()
        assertEquals(success, relay(null))
    }
}
