/*
 * Sets up the device state the launcher reacts to, through Robolectric shadows and files read by
 * su: root, device owner, network, installed packages, installer results and TVSlide's foreground
 * usage events. idle moves main-looper time, and startedActivities drains the intents started so
 * far.
 */
package fr.selsalin.tvslidelauncher.stubs

import android.Manifest
import android.app.ActivityManager
import android.app.Application
import android.app.admin.DevicePolicyManager
import android.app.usage.UsageEvents
import android.app.usage.UsageStatsManager
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.content.IntentSender
import android.content.pm.PackageInfo
import android.content.pm.PackageInstaller
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import android.os.Handler
import android.os.Looper
import fr.selsalin.tvslidelauncher.presentation.utils.TVSlideDeviceAdminReceiver
import java.io.File
import java.time.Duration
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadow.api.Shadow
import org.robolectric.shadows.ShadowNetworkCapabilities
import org.robolectric.shadows.ShadowPackageInstaller
import org.robolectric.shadows.ShadowSettings

/**
 * Stand-in for the TV box under Robolectric: the part a device plays around the launcher (root
 * through the su stand-in, device owner, network, installed packages, which app is in front).
 */
object Device {
    const val TVSLIDE = "com.wildcopper.tvslide4droid"

    val app: Application get() = RuntimeEnvironment.getApplication()

    private val suDir get() = File(System.getenv("SU_STUB_DIR") ?: "${System.getProperty("java.io.tmpdir")}/su-stub")

    /** Switches the su stand-in between a rooted device's su and an unrooted one's */
    fun setRooted(rooted: Boolean, promptUnanswered: Boolean = false) {
        suDir.mkdirs()
        File(suDir, "commands.log").delete()
        File(suDir, "rooted").let { if (rooted) it.createNewFile() else it.delete() }
        File(suDir, "unanswered").let { if (promptUnanswered) it.createNewFile() else it.delete() }
    }

    /** The commands the su stand-in ran since the last switch */
    fun suCommands(): List<String> = File(suDir, "commands.log").takeIf { it.exists() }?.readLines().orEmpty()

    fun makeDeviceOwner() {
        val devicePolicyManager = app.getSystemService(Context.DEVICE_POLICY_SERVICE) as DevicePolicyManager
        shadowOf(devicePolicyManager).setDeviceOwner(ComponentName(app, TVSlideDeviceAdminReceiver::class.java))
    }

    /** The user has granted the launcher the permissions that Robolectric's device lacks */
    fun grantLauncherPermissions() {
        shadowOf(app.packageManager).setCanRequestPackageInstalls(true)
        ShadowSettings.setCanDrawOverlays(true)
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE)
    }

    fun setInternet(available: Boolean) {
        val connectivityManager = app.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        if (!available) {
            shadowOf(connectivityManager).setActiveNetworkInfo(null)
            return
        }
        val capabilities = ShadowNetworkCapabilities.newInstance()
        shadowOf(capabilities).addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET)
        shadowOf(connectivityManager).setNetworkCapabilities(connectivityManager.activeNetwork, capabilities)
    }

    /** Installs a package with a launcher activity and the given declared permissions */
    fun install(packageName: String = TVSLIDE, vararg permissions: String) {
        val packageManager = shadowOf(app.packageManager)
        packageManager.installPackage(PackageInfo().apply {
            this.packageName = packageName
            versionName = "1.0"
            requestedPermissions = arrayOf(*permissions)
        })
        val activity = ComponentName(packageName, "$packageName.MainActivity")
        packageManager.addActivityIfNotPresent(activity)
        packageManager.addIntentFilterForActivity(activity, IntentFilter(Intent.ACTION_MAIN).apply {
            addCategory(Intent.CATEGORY_LAUNCHER)
        })
    }

    /**
     * Plays the package installer's part: a committed session succeeds, TVSlide is then installed
     * with the given declared permissions, and the session's status reaches InstallReceiver.
     */
    fun acceptInstallations(vararg permissions: String) = onCommit { sessionId ->
        install(TVSLIDE, *permissions)
        sendInstallerStatus(sessionId, PackageInstaller.STATUS_SUCCESS, null)
    }

    /** A committed session fails with the installer's message */
    fun refuseInstallations(message: String) = onCommit { sessionId ->
        sendInstallerStatus(sessionId, PackageInstaller.STATUS_FAILURE, message)
    }

    private fun onCommit(answer: (Int) -> Unit) {
        app.packageManager.packageInstaller.registerSessionCallback(object : PackageInstaller.SessionCallback() {
            override fun onCreated(sessionId: Int) = Unit
            override fun onBadgingChanged(sessionId: Int) = Unit
            override fun onActiveChanged(sessionId: Int, active: Boolean) = Unit
            override fun onProgressChanged(sessionId: Int, progress: Float) = Unit
            override fun onFinished(sessionId: Int, success: Boolean) = answer(sessionId)
        }, Handler(Looper.getMainLooper()))
    }

    /** As the installer does, fills the status into the intent the session was committed with */
    private fun sendInstallerStatus(sessionId: Int, status: Int, message: String?) {
        val session = app.packageManager.packageInstaller.openSession(sessionId)
        val statusReceiver = ShadowPackageInstaller.ShadowSession::class.java.getDeclaredField("statusReceiver")
            .apply { isAccessible = true }.get(Shadow.extract(session)) as IntentSender
        statusReceiver.sendIntent(app, 0, Intent()
            .putExtra(PackageInstaller.EXTRA_SESSION_ID, sessionId)
            .putExtra(PackageInstaller.EXTRA_STATUS, status)
            .putExtra(PackageInstaller.EXTRA_STATUS_MESSAGE, message), null, null)
    }

    fun isInstalled(): Boolean = runCatching { app.packageManager.getPackageInfo(TVSLIDE, 0) }.isSuccess

    /** TVSlide's activity is resumed now, so it is in front */
    fun bringToFront() = usageEvent(UsageEvents.Event.ACTIVITY_RESUMED)

    /** TVSlide's activity is paused now while its process keeps running */
    fun sendToBackground() {
        usageEvent(UsageEvents.Event.ACTIVITY_PAUSED)
        val activityManager = app.getSystemService(Context.ACTIVITY_SERVICE) as ActivityManager
        // Replaces the whole running-process list with TVSlide alone under a fixed pid, whereas a
        // device lists every running process with its real pid.
        shadowOf(activityManager).setProcesses(listOf(ActivityManager.RunningAppProcessInfo(TVSLIDE, 4242, arrayOf(TVSLIDE))))
    }

    private var lastEventTime = 0L

    private fun usageEvent(type: Int) {
        val usageStatsManager = app.getSystemService(Context.USAGE_STATS_SERVICE) as UsageStatsManager
        // Each event later than the one before and earlier than the next query's end, as on a device
        while (System.currentTimeMillis() <= lastEventTime) Thread.sleep(1)
        lastEventTime = System.currentTimeMillis()
        shadowOf(usageStatsManager).addEvent(TVSLIDE, lastEventTime, type)
        Thread.sleep(2)
    }

    /** Lets the device's time pass on the main looper */
    fun idle(millis: Long) = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis))

    /** The activities started since the last call */
    fun startedActivities(): List<Intent> =
        generateSequence { shadowOf(app).nextStartedActivity }.toList()
}
