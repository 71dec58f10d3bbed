/*
 * Runs one launcher scenario as a printed walkthrough, with no assertions. It prepares the device
 * for the chosen scenario, starts MainActivity, then loops advancing device time, printing each
 * distinct screen state and every activity started. When TVSlide is started, the loop puts it in
 * front as a real launch would. The run ends once TVSlide has been started and the status shows
 * the running string.
 */
package fr.selsalin.tvslidelauncher.start

import android.Manifest
import android.content.Intent
import android.view.View
import android.widget.ProgressBar
import android.widget.TextView
import androidx.core.widget.addTextChangedListener
import fr.selsalin.tvslidelauncher.R
import fr.selsalin.tvslidelauncher.presentation.ui.pages.MainActivity
import fr.selsalin.tvslidelauncher.stubs.Device
import fr.selsalin.tvslidelauncher.stubs.DownloadServer
import org.junit.After
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.context.stopKoin
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/**
 * The start: Android, here Robolectric, builds the Application and MainActivity from the manifest
 * through the launcher intent, and the screen is printed as it changes. The device's part is
 * played by stubs/ (Device, DownloadServer, bin/su). Scenarios (-Dscenario=...):
 * device-owner (default): TVSlide is missing, downloaded, installed, granted its permissions,
 * launched and watched; manual: no device owner and su refuses, so the launcher asks the user for
 * each missing permission in turn (nobody answers, so each request times out after 60 s).
 */
@RunWith(RobolectricTestRunner::class)
class LauncherStart {

    @After
    fun tearDown() = stopKoin()

    @Test
    fun start() {
        // A missing or blank property falls back to device-owner; any name other than device-owner
        // gets the manual setup.
        val scenario = System.getProperty("scenario")?.takeIf { it.isNotBlank() } ?: "device-owner"
        println("== scenario: $scenario")
        // The su flags live in files, so they are reset here rather than assumed.
        Device.setRooted(false)
        Device.setInternet(true)
        if (scenario == "device-owner") {
            Device.makeDeviceOwner()
            shadowOf(Device.app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE)
            // Installs then succeed with TVSlide declaring camera and audio, so two permissions
            // are granted after the install.
            Device.acceptInstallations(Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO)
        }
        DownloadServer().use {
            val intent = Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setClassName(Device.app, MainActivity::class.java.name)
            val controller = Robolectric.buildActivity(MainActivity::class.java, intent).create()
            val activity = controller.get()
            val status = activity.findViewById<TextView>(R.id.statusText)
            val progress = activity.findViewById<ProgressBar>(R.id.progressBar)
            val retry = activity.findViewById<View>(R.id.retryButton)
            var last = ""
            fun show() {
                val line = "status: ${status.text} | progress bar: " +
                    (if (progress.visibility == View.VISIBLE) "shown ${progress.progress}%" else "hidden") +
                    " | retry button: " + (if (retry.visibility == View.VISIBLE) "shown" else "hidden")
                // Printing only when the line changes keeps the output to changes of state, even
                // though show runs every 100 ms of device time.
                if (line != last) println(line)
                last = line
            }
            // Status changes are printed as soon as they happen, including between loop passes.
            status.addTextChangedListener(afterTextChanged = { show() })
            controller.start().resume().visible()
            val launched = mutableListOf<Intent>()
            // At most ten minutes of the device's time
            repeat(6_000) {
                // 6000 passes of 100 ms make the ten minutes; the 2 ms sleeps give real time to
                // I/O such as the download.
                Device.idle(100)
                Thread.sleep(2)
                show()
                // Each started activity appears only once, because startedActivities returns only
                // the starts since its previous call.
                Device.startedActivities().forEach { started ->
                    println("started: ${started.action} ${started.`package` ?: started.component?.className}")
                    if (started.`package` == Device.TVSLIDE) {
                        launched += started
                        // Marking TVSlide as resumed lets the launcher and its watch find it in
                        // front, as after a real launch.
                        Device.bringToFront()
                    }
                }
                // Both conditions are required, since the running text can appear without any
                // launch when TVSlide is already in front. Returning also leaves the use block,
                // which closes the DownloadServer.
                if (launched.isNotEmpty() && status.text == activity.getString(R.string.status_running)) return
            }
        }
    }
}
