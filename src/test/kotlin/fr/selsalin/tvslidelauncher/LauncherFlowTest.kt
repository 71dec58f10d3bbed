/*
 * Drives the launcher end to end under Robolectric. Each test prepares the device through Device
 * and, where a download is needed, a DownloadServer. It then either starts MainActivity with
 * launch or calls InitializeLauncherUseCase directly through onMain, and lets time pass with
 * runDevice. The assertions read the status texts captured from the status view, the requests the
 * server received, the activities that were started and the last LauncherState.
 */
package fr.selsalin.tvslidelauncher

import android.Manifest
import android.content.pm.PackageInfo
import android.view.View
import fr.selsalin.tvslidelauncher.domain.model.LauncherState
import fr.selsalin.tvslidelauncher.domain.usecase.InitializeLauncherUseCase
import fr.selsalin.tvslidelauncher.stubs.Device
import fr.selsalin.tvslidelauncher.stubs.DownloadServer
import kotlinx.coroutines.flow.toList
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf

class LauncherFlowTest : LauncherTestSupport() {

    private val running = "TVSlide is running"

    @Test
    fun missingTvSlideIsDownloadedInstalledGrantedLaunchedAndWatched() {
        Device.makeDeviceOwner()
        Device.setInternet(true)
        shadowOf(Device.app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE)
        // Installs that the launcher commits then succeed, and TVSlide declares CAMERA, which is
        // why the granting step reports it as 1/1.
        Device.acceptInstallations(Manifest.permission.CAMERA)
        val texts = mutableListOf<String>()
        DownloadServer().use { server ->
            launch(texts)
            runDevice { running in texts }
            assertEquals(listOf("/TVSlide-versions/Latest/tvslide4droid2.apk"), server.requests)
        }
        // Keeps every text that is not a download text, plus only the 100% download line, then
        // drops repeats. This lets the step order be compared without the many intermediate
        // progress texts.
        val steps = texts.filter { !it.startsWith("Downloading") || it.endsWith(" 100%") }.distinct()
        val flow = listOf("Downloading TVSlide… 100%", "Installing TVSlide…",
            "Granting permissions… 1/1 (android.permission.CAMERA)", "Launching TVSlide…", running)
        // Filtering the steps down to the expected entries checks their order while still allowing
        // other texts, such as permission prompts, to appear between them.
        assertEquals(flow, steps.filter { it in flow })
        // Turns a text such as "Downloading TVSlide… 42%" into 42 by taking the text after the
        // last space and stripping the percent sign.
        val progress = texts.filter { it.startsWith("Downloading") }.map { it.substringAfterLast(' ').removeSuffix("%").toInt() }
        // More than three readings in non-decreasing order shows that progress was reported in
        // stages and never went backwards.
        assertTrue(progress.size > 3 && progress == progress.sorted())
        // startedActivities returns only the starts since its previous call, so this checks that
        // there was exactly one start and that it targeted TVSlide.
        assertEquals(listOf(Device.TVSLIDE), Device.startedActivities().map { it.`package` })
    }

    @Test
    fun installedTvSlideInFrontIsOnlyWatched() {
        Device.makeDeviceOwner()
        Device.install()
        Device.bringToFront()
        val texts = mutableListOf<String>()
        launch(texts)
        // TVSlide is already resumed in front, so no download or launch is needed and 5 s is
        // enough.
        runDevice(5_000) { running in texts }
        assertTrue(running in texts)
        // "Launching TVSlide…" may show while the launch finds TVSlide in front; no launch follows
        assertTrue(texts.none { it.startsWith("Downloading") })
        assertTrue(Device.startedActivities().none { it.`package` == Device.TVSLIDE })
    }

    @Test
    fun installLeftToTheUserEndsInRetryableErrorAndRetryStartsAgain() {
        // There is no device owner and no root here, so the install goes to an activity for the
        // APK type, as checked below, and nobody answers it.
        Device.grantLauncherPermissions()
        Device.setInternet(true)
        val error = "Error: TVSlide is not installed"
        val texts = mutableListOf<String>()
        DownloadServer().use { server ->
            val activity = launch(texts).get()
            runDevice { error in texts }
            // One more second lets the retry button become visible after the error text.
            runDevice(1_000)
            assertEquals(View.VISIBLE, activity.retryButton.visibility)
            // The only activity started views the downloaded file with the APK MIME type.
            assertEquals("application/vnd.android.package-archive", Device.startedActivities().single().type)

            activity.retryButton.performClick()
            assertEquals(View.GONE, activity.retryButton.visibility)
            // Retry restarts the whole flow, so a second download request is made before the error
            // and its button come back.
            runDevice { server.requests.size == 2 && activity.retryButton.visibility == View.VISIBLE }
            assertEquals(View.VISIBLE, activity.retryButton.visibility)
            assertEquals(2, server.requests.size)
        }
    }

    @Test
    fun rootInstallThatLeavesNoPackageAndLaunchFailureEndInRetryableErrors() {
        Device.grantLauncherPermissions()
        Device.setInternet(true)
        Device.setRooted(true)
        // The use case is called directly rather than through the activity, so that every state it
        // emits can be collected.
        val useCase = koin<InitializeLauncherUseCase>()
        DownloadServer().use {
            // toList waits for the flow to finish, while onMain keeps device time moving.
            val states = onMain { useCase().toList() }
            // The root install sends pm install through su, but no package gets registered, so the
            // check after installation fails; true marks the error as retryable.
            assertEquals(LauncherState.Error("Installation failed: Package not found after installation", true), states.last())
            assertTrue(Device.suCommands().any { it.startsWith("pm install -r ") })
        }

        // Registering the package without any launcher activity lets the installation checks pass
        // but leaves nothing to launch, so the flow now fails at the launch step.
        shadowOf(Device.app.packageManager).installPackage(PackageInfo().apply { packageName = Device.TVSLIDE })
        val states = onMain { useCase().toList() }
        assertEquals(LauncherState.Error("Failed to launch TVSlide: Failed to launch application", true), states.last())
    }
}
