/*
 * Tests how PermissionManager and the launch screen obtain the launcher's permissions. The cases
 * are: asking the user for one permission at a time, automatic grants as device owner or through
 * su, the timeout when nobody answers, and a root grant and default-home step that run once and
 * then shrink or stop on later runs. Each test sets Robolectric's permission state, then either
 * launches MainActivity and reads its status texts or calls PermissionManager directly.
 */
package fr.selsalin.tvslidelauncher

import android.Manifest
import android.content.Context
import android.content.Intent
import android.content.pm.ActivityInfo
import android.content.pm.ResolveInfo
import android.provider.Settings
import fr.selsalin.tvslidelauncher.domain.permission.PermissionManager
import fr.selsalin.tvslidelauncher.domain.permission.PermissionResult
import fr.selsalin.tvslidelauncher.domain.permission.PermissionType
import fr.selsalin.tvslidelauncher.stubs.Device
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowSettings

class PermissionFlowTest : LauncherTestSupport() {

    private val running = "TVSlide is running"
    /**
     * The launcher's own package, used in the settings URI and in the su commands checked below.
     */
    private val launcher = "fr.selsalin.tvslidelauncher"

    /** Robolectric keeps these two across tests */
    @Before
    fun userHasNotGrantedInstallNorOverlay() {
        shadowOf(Device.app.packageManager).setCanRequestPackageInstalls(false)
        ShadowSettings.setCanDrawOverlays(false)
    }

    private fun launchTvSlideCount() = Device.startedActivities().count { it.`package` == Device.TVSLIDE }

    @Test
    fun eachMissingPermissionIsRequestedInTurnRecheckedOnResumeThenManagementStarts() {
        // Storage is granted and TVSlide is in front, so the prompts checked below are for install
        // and then overlay.
        shadowOf(Device.app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE)
        Device.install()
        Device.bringToFront()
        val texts = mutableListOf<String>()
        val controller = launch(texts)
        runDevice(1_000)
        assertTrue("Please grant Permission to install APK files in settings" in texts)
        // single() also shows that the install permission is the first and only request so far.
        val installSettings = Device.startedActivities().single()
        assertEquals(Settings.ACTION_MANAGE_UNKNOWN_APP_SOURCES, installSettings.action)
        assertEquals("package:$launcher", installSettings.dataString)

        shadowOf(Device.app.packageManager).setCanRequestPackageInstalls(true)
        // Pausing and resuming the activity triggers the recheck that moves on to the next
        // permission.
        controller.pause().resume()
        runDevice(1_000)
        assertTrue("Requesting Permission to display over other apps..." in texts)
        assertEquals(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, Device.startedActivities().single().action)
        // Management must not start while a permission is still missing.
        assertFalse(running in texts)

        ShadowSettings.setCanDrawOverlays(true)
        controller.pause().resume()
        runDevice(5_000) { running in texts }
        assertTrue(running in texts)
    }

    @Test
    fun anUnansweredRequestTimesOutAfter60sAndTheFinalCheckReportsWhatIsMissing() {
        val texts = mutableListOf<String>()
        launch(texts)
        // the screen's entrance has already taken about 4 s
        runDevice(55_000)
        // Together with the entrance, about 59 s have passed, just short of the first request's 60
        // s timeout, so no overlay text has appeared yet.
        assertFalse(texts.any { it.contains("display over other apps") })
        val overlay = "Please grant Permission to display over other apps in settings"
        runDevice(5_000) { overlay in texts }
        assertTrue(overlay in texts)
        // Each further unanswered request takes its own 60 s, so up to 125 s more are allowed
        // before the final check's summary appears.
        runDevice(125_000) { "Some permissions are missing. Please check settings." in texts }
        // The summary must be the last text, so nothing is shown after the final check reports
        // what is missing.
        assertEquals("Some permissions are missing. Please check settings.", texts.last())
    }

    @Test
    fun storageIsReportedGrantedOnlyOnceTheGrantTook() {
        val permissionManager = koin<PermissionManager>()
        val storage = PermissionType.READ_EXTERNAL_STORAGE
        // the su stand-in's pm grant does not reach Robolectric's permissions
        Device.setRooted(true)
        // Granted is only returned once the permission actually reads as granted. Here the su
        // attempt ends in RequiresUserAction and the app's details screen is opened.
        assertEquals(PermissionResult.RequiresUserAction, runBlocking { permissionManager.requestPermission(storage) })
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, Device.startedActivities().single().action)

        // As device owner the grant takes effect, so the same request now reports Granted and the
        // check agrees.
        Device.makeDeviceOwner()
        assertEquals(PermissionResult.Granted, runBlocking { permissionManager.requestPermission(storage) })
        assertTrue(runBlocking { permissionManager.checkPermission(storage) })
    }

    @Test
    fun anUnansweredSuPromptCountsAsNoRootWithin5s() {
        // su here never answers its prompt, and the check must still give up and report false.
        Device.setRooted(true, promptUnanswered = true)
        val started = System.currentTimeMillis()
        assertFalse(runBlocking { koin<PermissionManager>().isRootAvailable() })
        // runBlocking does not advance looper time, so this bound measures a timeout in real time.
        assertTrue(System.currentTimeMillis() - started < 10_000)
    }

    @Test
    fun asDeviceOwnerPermissionsAreGrantedAutomaticallyAndManagementStartsOnce() {
        Device.makeDeviceOwner()
        Device.install()
        val texts = mutableListOf<String>()
        launch(texts)
        // Allows up to 60 s for the permissions to be granted and TVSlide to be running, then 3 s
        // more so that a second launch would be seen if management started twice.
        runDevice(60_000) { running in texts }
        runDevice(3_000)
        assertTrue("Granting permissions automatically..." in texts)
        assertEquals(1, launchTvSlideCount())
    }

    @Test
    fun onARootedDevicePermissionsAreGrantedThroughSuAndManagementStartsOnce() {
        // su answers as root, so grants go through shell commands that are recorded for
        // suCommands.
        Device.setRooted(true)
        Device.install()
        val texts = mutableListOf<String>()
        launch(texts)
        runDevice(60_000) { running in texts }
        runDevice(3_000)
        val commands = Device.suCommands()
        // Permissions are granted with pm grant and usage access with an appops command, each
        // naming the launcher's package.
        assertTrue("pm grant $launcher android.permission.REQUEST_INSTALL_PACKAGES" in commands)
        assertTrue("appops set $launcher GET_USAGE_STATS allow" in commands)
        assertEquals(1, launchTvSlideCount())
    }

    @Test
    fun rootGrantAndDefaultLauncherRunOnceAndARestartLoopSkipsThem() {
        Device.setRooted(true)
        // A second app that resolves the home intent exercises the default-home step, which shows
        // up as the cmd command below.
        val otherHome = ResolveInfo().apply {
            activityInfo = ActivityInfo().apply { packageName = "com.android.tvlauncher"; name = "com.android.tvlauncher.Home" }
        }
        shadowOf(Device.app.packageManager).addResolveInfoForIntent(Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_HOME), otherHome)
        val permissionManager = koin<PermissionManager>()

        runBlocking { permissionManager.grantAllSelfPermissions() }
        val commands = Device.suCommands()
        // The first run sends six pm grant commands, four appops commands and exactly one
        // set-home-activity command.
        assertEquals(6, commands.count { it.startsWith("pm grant $launcher ") })
        assertEquals(4, commands.count { it.startsWith("appops set $launcher ") })
        assertEquals(listOf("cmd package set-home-activity \"$launcher/.presentation.ui.pages.MainActivity\""),
            commands.filter { it.startsWith("cmd ") })

        // setRooted clears the command log, so what follows counts only the second run's commands.
        Device.setRooted(true)
        runBlocking { permissionManager.grantAllSelfPermissions() }
        // On the second run only the grants of permissions starting with READ are sent again; the
        // other grants and the home command are not repeated.
        assertEquals(emptyList<String>(), Device.suCommands().filter { !it.startsWith("pm grant $launcher android.permission.READ") })

        // With last_restart_time set to 0 in the manager's preferences, the next run sends no su
        // command at all, not even the READ grants.
        Device.app.getSharedPreferences("permission_manager_prefs", Context.MODE_PRIVATE).edit().putLong("last_restart_time", 0).commit()
        runBlocking { permissionManager.grantAllSelfPermissions() }
        assertEquals(emptyList<String>(), Device.suCommands())
    }
}
