/*
 * Tests the grant step TVSlideInstaller runs after installing. A device owner grants each declared
 * permission and reports progress per permission. A rooted device grants them all through pm grant
 * in one su batch and reports only the check and its outcome. Either way, the install still ends
 * in Success.
 */
package fr.selsalin.tvslidelauncher

import android.Manifest
import android.app.admin.DevicePolicyManager
import android.content.Context
import fr.selsalin.tvslidelauncher.data.installation.TVSlideInstaller
import fr.selsalin.tvslidelauncher.domain.model.InstallationStatus
import fr.selsalin.tvslidelauncher.domain.model.InstallationStatus.GrantingPermissions
import fr.selsalin.tvslidelauncher.stubs.Device
import fr.selsalin.tvslidelauncher.stubs.DownloadServer
import kotlinx.coroutines.flow.onEach
import kotlinx.coroutines.flow.toList
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf

class GrantAfterInstallTest : LauncherTestSupport() {

    private val camera = Manifest.permission.CAMERA
    private val audio = Manifest.permission.RECORD_AUDIO

    /** The installer's statuses after the step that grants; a rooted pm install installs [permissions] */
    private fun grantingStatuses(vararg permissions: String): List<InstallationStatus> {
        Device.setInternet(true)
        val statuses = DownloadServer().use {
            onMain {
                // Installs the package the moment Installing is seen, unless it is already there,
                // so the grant step finds it with the given permissions.
                koin<TVSlideInstaller>().downloadAndInstall()
                    .onEach { if (it == InstallationStatus.Installing && !Device.isInstalled()) Device.install(Device.TVSLIDE, *permissions) }
                    .toList()
            }
        }
        // dropWhile removes everything before Installing, and drop(1) removes Installing itself.
        return statuses.dropWhile { it != InstallationStatus.Installing }.drop(1)
    }

    @Test
    fun deviceOwnerGrantsEachDeclaredPermissionWithProgress() {
        Device.makeDeviceOwner()
        Device.acceptInstallations(camera, audio)
        // Two declared permissions give (1, 2, camera) then (2, 2, audio), in declaration order.
        assertEquals(
            listOf(GrantingPermissions(1, 2, camera), GrantingPermissions(2, 2, audio), InstallationStatus.Success),
            grantingStatuses()
        )
        val devicePolicyManager = Device.app.getSystemService(Context.DEVICE_POLICY_SERVICE) as DevicePolicyManager
        assertTrue(shadowOf(devicePolicyManager).isPermissionGranted(Device.TVSLIDE, audio))
    }

    @Test
    fun rootedDeviceGrantsThroughPmGrantOrReportsRootUnavailable() {
        Device.setRooted(true)
        // Root progress has two steps, a check and then the outcome, counted as 0 or 1 of 1 rather
        // than per permission.
        assertEquals(
            listOf(GrantingPermissions(0, 1, "Checking root access..."), GrantingPermissions(1, 1, "Permissions granted via root"), InstallationStatus.Success),
            grantingStatuses(camera, audio)
        )
        // Each declared permission gets its own pm grant line.
        assertEquals(listOf("pm grant ${Device.TVSLIDE} $camera", "pm grant ${Device.TVSLIDE} $audio"),
            Device.suCommands().filter { it.startsWith("pm grant ${Device.TVSLIDE}") })

        // With the package removed, the next run installs it afresh with a different permission
        // list; root granting then reports unavailable, and the install still ends in Success.
        shadowOf(Device.app.packageManager).removePackage(Device.TVSLIDE)
        assertEquals(
            listOf(GrantingPermissions(0, 1, "Checking root access..."), GrantingPermissions(0, 1, "Root access unavailable"), InstallationStatus.Success),
            grantingStatuses(camera, "${Device.TVSLIDE}.C2D_MESSAGE")
        )
    }
}
