/*
 * Exercises MonitorTVSlideUseCase on its own. watch obtains the event flow and collects it on the
 * main dispatcher into events. Each test then moves main-looper time with Device.idle while
 * changing whether TVSlide is installed and whether it is in front. The assertions read events and
 * count TVSlide launches through startedActivities, which returns only the starts since its
 * previous call.
 */
package fr.selsalin.tvslidelauncher

import android.content.Intent
import android.content.pm.PackageInfo
import fr.selsalin.tvslidelauncher.domain.model.MonitoringEvent
import fr.selsalin.tvslidelauncher.domain.repository.TVSlideMonitoringRepository
import fr.selsalin.tvslidelauncher.domain.usecase.MonitorTVSlideUseCase
import fr.selsalin.tvslidelauncher.stubs.Device
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf

class MonitoringTest : LauncherTestSupport() {

    private val events = mutableListOf<MonitoringEvent>()
    private var watching: Job? = null

    /** Watches TVSlide on the main looper, whose time the test lets pass */
    private fun watch(skipGracePeriod: Boolean = false) {
        // Only obtaining the flow needs a blocking call; collecting it runs on the main looper
        // that Device.idle advances.
        val flow = runBlocking { koin<MonitorTVSlideUseCase>()(skipGracePeriod) }
        watching = CoroutineScope(Dispatchers.Main).launch { flow.collect { events += it } }
        // Idling for zero time runs the tasks queued so far, so collection has begun before the
        // test moves time.
        Device.idle(0)
    }

    @After
    fun stopWatching() {
        watching?.cancel()
    }

    private fun launches() = Device.startedActivities().count { it.`package` == Device.TVSLIDE }

    @Test
    fun stoppedTvSlideIsRelaunchedAfterTheGracePeriodAndNotAgainWithinTheCooldown() {
        Device.install()
        watch()
        // At 119 s the stopped app has been seen but not yet relaunched, so the grace period ends
        // somewhere between 119 s and 122 s.
        Device.idle(119_000)
        assertEquals(MonitoringEvent.Started, events.first())
        assertTrue(MonitoringEvent.AppStopped in events)
        assertEquals(0, launches())

        // Each count covers one interval, because startedActivities only returns new starts. There
        // is one relaunch between 119 s and 122 s, none in the next 12 s and one more in the 6 s
        // after that, which places the end of the cooldown in that last window.
        Device.idle(3_000)
        assertEquals(1, launches())
        assertTrue(MonitoringEvent.AppLaunched in events)
        Device.idle(12_000)
        assertEquals(0, launches())
        Device.idle(6_000)
        assertEquals(1, launches())
    }

    @Test
    fun withoutGracePeriodTheFirstCheckRelaunchesAFailingCheckIsReportedAndStoppingEndsTheWatch() {
        Device.install()
        watch(skipGracePeriod = true)
        Device.idle(2_000)
        assertEquals(listOf(MonitoringEvent.Started, MonitoringEvent.AppStopped, MonitoringEvent.AppLaunched), events)
        assertEquals(1, launches())

        // Registering the package again without its launcher activity leaves no launch intent, so
        // each later check reports an Error instead of launching.
        shadowOf(Device.app.packageManager).installPackage(PackageInfo().apply { packageName = Device.TVSLIDE })
        Device.sendToBackground()
        Device.idle(4_000)
        // Two checks fall within these 4 s, and each adds the same error after the first three
        // events.
        assertEquals(List(2) { MonitoringEvent.Error("No launch intent for ${Device.TVSLIDE}") }, events.drop(3))

        val repository = koin<TVSlideMonitoringRepository>()
        assertTrue(runBlocking { repository.isMonitoring() })
        // Stopping through the repository ends the flow. The collecting job therefore completes,
        // and the count stays at the three events plus two errors.
        runBlocking { repository.stopMonitoring() }
        Device.idle(4_000)
        assertTrue(watching!!.isCompleted)
        assertEquals(5, events.size)
        assertFalse(runBlocking { repository.isMonitoring() })
    }

    @Test
    fun tvSlideInTheBackgroundIsBroughtToFrontAndInFrontIsLeftAlone() {
        Device.install()
        Device.sendToBackground()
        watch()
        Device.idle(2_000)
        assertEquals(listOf(MonitoringEvent.Started, MonitoringEvent.AppBroughtToForeground), events)
        // A running app is brought forward with a reorder-to-front start rather than a fresh
        // launch, and that is the only start.
        assertTrue(Device.startedActivities().single().flags and Intent.FLAG_ACTIVITY_REORDER_TO_FRONT != 0)

        Device.bringToFront()
        Device.idle(2_000)
        // Once TVSlide is in front, the watch only reports detection and starts nothing.
        assertEquals(MonitoringEvent.AppDetected, events.last())
        assertEquals(0, launches())
    }
}
