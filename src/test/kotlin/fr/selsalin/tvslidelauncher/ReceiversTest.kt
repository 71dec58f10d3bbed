/*
 * Checks the launcher's broadcast receivers and its device-admin declaration. A boot broadcast
 * opens MainActivity, and when TVSlide is installed it starts TVSlide after a delay. The
 * factory-reset broadcast only wipes the device as device owner. The admin receiver's manifest
 * entry carries the bind permission, the wipe policy and the enable action.
 */
package fr.selsalin.tvslidelauncher

import android.Manifest
import android.app.admin.DeviceAdminInfo
import android.app.admin.DeviceAdminReceiver
import android.app.admin.DevicePolicyManager
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.content.pm.ResolveInfo
import fr.selsalin.tvslidelauncher.presentation.ui.pages.MainActivity
import fr.selsalin.tvslidelauncher.presentation.utils.FactoryResetReceiver
import fr.selsalin.tvslidelauncher.presentation.utils.TVSlideDeviceAdminReceiver
import fr.selsalin.tvslidelauncher.stubs.Device
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLog

class ReceiversTest : LauncherTestSupport() {

    /**
     * Names each started activity by its component class, or by its package when the intent has no
     * component.
     */
    private fun started() = Device.startedActivities().map { it.component?.className ?: it.`package` }

    @Test
    fun afterBootTheLauncherOpensThenInstalledTvSlideIsLaunchedAfter3s() {
        Device.app.sendBroadcast(Intent(Intent.ACTION_BOOT_COMPLETED))
        // Without TVSlide installed, the boot receiver starts only the launcher screen.
        Device.idle(4_000)
        assertEquals(listOf(MainActivity::class.java.name), started())

        Device.install()
        Device.app.sendBroadcast(Intent(Intent.ACTION_BOOT_COMPLETED))
        // At 2.9 s the delayed launch has not happened yet, so only MainActivity has started; by
        // 3.1 s exactly one TVSlide start has followed.
        Device.idle(2_900)
        assertEquals(listOf(MainActivity::class.java.name), started())
        Device.idle(200)
        // TVSlide's start targets the launcher activity that Device.install registered, named
        // after the package.
        assertEquals(listOf("${Device.TVSLIDE}.MainActivity"), started())
    }

    @Test
    fun factoryResetWipesTheDeviceOnlyAsDeviceOwner() {
        val devicePolicyManager = Device.app.getSystemService(Context.DEVICE_POLICY_SERVICE) as DevicePolicyManager
        val reset = Intent(FactoryResetReceiver.ACTION_FACTORY_RESET)
        Device.app.sendBroadcast(reset)
        // Waits for the receiver's two log lines; the last one gives the reason the reset was
        // refused.
        runDevice(5_000) { ShadowLog.getLogsForTag("FactoryResetReceiver").size == 2 }
        assertEquals("Factory reset failed: Device owner permission required", ShadowLog.getLogsForTag("FactoryResetReceiver").last().msg)
        // The shadow policy manager's wipe count confirms that no wipe happens without device
        // owner.
        assertEquals(0L, shadowOf(devicePolicyManager).wipeCalledTimes)

        Device.makeDeviceOwner()
        Device.app.sendBroadcast(reset)
        // Polled with runDevice, since the wipe need not happen during sendBroadcast itself.
        runDevice(5_000) { shadowOf(devicePolicyManager).wipeCalledTimes == 1L }
        assertEquals(1L, shadowOf(devicePolicyManager).wipeCalledTimes)
    }

    @Test
    fun deviceAdminComponentIsGuardedAndDeclaresTheWipePolicy() {
        val component = ComponentName(Device.app, TVSlideDeviceAdminReceiver::class.java)
        val receiver = Device.app.packageManager.getReceiverInfo(component, PackageManager.GET_META_DATA)
        // The receiver must be protected by BIND_DEVICE_ADMIN so that only the system can bind to
        // it as an admin.
        assertEquals(Manifest.permission.BIND_DEVICE_ADMIN, receiver.permission)
        val admin = DeviceAdminInfo(Device.app, ResolveInfo().apply { activityInfo = receiver })
        // DeviceAdminInfo parses the policies named by the receiver's meta-data, so this checks
        // that the wipe-data policy is declared there.
        assertTrue(admin.usesPolicy(DeviceAdminInfo.USES_POLICY_WIPE_DATA))
        // Resolving the admin-enabled action confirms that the receiver's intent filter lists it.
        val enabled = Device.app.packageManager.queryBroadcastReceivers(Intent(DeviceAdminReceiver.ACTION_DEVICE_ADMIN_ENABLED), 0)
        assertTrue(enabled.any { it.activityInfo.name == component.className })
    }
}
