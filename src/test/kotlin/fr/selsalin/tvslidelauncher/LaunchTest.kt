/*
 * Tests LaunchTVSlideUseCase's four outcomes on a stubbed device, and which intent flags it uses
 * for a stopped app versus one already in the background.
 */
package fr.selsalin.tvslidelauncher

import android.content.Intent
import android.content.pm.PackageInfo
import fr.selsalin.tvslidelauncher.domain.model.LaunchResult
import fr.selsalin.tvslidelauncher.domain.usecase.LaunchTVSlideUseCase
import fr.selsalin.tvslidelauncher.stubs.Device
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf

class LaunchTest : LauncherTestSupport() {

    private fun launchTvSlide() = runBlocking { koin<LaunchTVSlideUseCase>()() }

    @Test
    fun stoppedTvSlideIsLaunchedAndOneInTheBackgroundBroughtToFront() {
        Device.install()
        assertEquals(LaunchResult.Success, launchTvSlide())
        // A stopped app starts with CLEAR_TOP and a background one with REORDER_TO_FRONT, the same
        // flags ProcessMonitor uses.
        assertTrue(Device.startedActivities().single().flags and Intent.FLAG_ACTIVITY_CLEAR_TOP != 0)

        Device.sendToBackground()
        assertEquals(LaunchResult.Success, launchTvSlide())
        assertTrue(Device.startedActivities().single().flags and Intent.FLAG_ACTIVITY_REORDER_TO_FRONT != 0)
    }

    @Test
    fun missingInFrontAndUnlaunchableTvSlideAreReported() {
        assertEquals(LaunchResult.NotInstalled, launchTvSlide())

        // A package with no launchable activity counts as installed but gives an Error.
        shadowOf(Device.app.packageManager).installPackage(PackageInfo().apply { packageName = Device.TVSLIDE })
        assertEquals(LaunchResult.Error("Failed to launch application"), launchTvSlide())

        Device.bringToFront()
        assertEquals(LaunchResult.AlreadyRunning, launchTvSlide())
        // An app already in front is not started again.
        assertTrue(Device.startedActivities().isEmpty())
    }
}
