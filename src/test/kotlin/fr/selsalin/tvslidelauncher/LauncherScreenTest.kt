/*
 * Checks MainActivity's own screen. When started as the home app, it runs its entrance and pulse
 * animations and sets up its views. The test also checks that every Koin definition resolves, and
 * how the settings button behaves with and without an activity to handle it.
 */
package fr.selsalin.tvslidelauncher

import android.content.Intent
import android.provider.Settings
import android.view.View
import fr.selsalin.tvslidelauncher.presentation.ui.pages.MainActivity
import fr.selsalin.tvslidelauncher.stubs.Device
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.koin.core.annotation.KoinInternalApi
import org.koin.core.context.GlobalContext
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLog

class LauncherScreenTest : LauncherTestSupport() {

    @OptIn(KoinInternalApi::class)
    @Test
    fun homeIntentShowsTheScreenRunsItsAnimationsAndResolvesEveryModule() {
        val intent = Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_HOME)
            .setClassName(Device.app, MainActivity::class.java.name)
        val controller = Robolectric.buildActivity(MainActivity::class.java, intent).create()
        val activity = controller.get()
        val logo = activity.findViewById<View>(R.id.logoImage)
        val settings = activity.findViewById<View>(R.id.settingsButton)
        // Right after create, the settings button is still transparent and shifted 100 down; these
        // are the start values of its entrance animation.
        assertEquals(0f, settings.alpha)
        assertEquals(100f, settings.translationY)
        var largestLogoScale = 0f
        // Records the largest logo scale seen before each draw, so a pulse above 1.05 is caught
        // even if the scale is back to 1 by the time resume returns.
        logo.viewTreeObserver.addOnPreDrawListener { largestLogoScale = maxOf(largestLogoScale, logo.scaleX); true }

        controller.start().resume().visible()

        assertEquals(1f, settings.alpha)
        assertEquals(0f, settings.translationY)
        assertTrue("logo pulse", largestLogoScale > 1.05f)
        listOf(R.id.statusText, R.id.progressBar).forEach { assertTrue(activity.findViewById<View>(it) != null) }
        assertEquals(View.GONE, activity.retryButton.visibility)
        val koin = GlobalContext.get()
        // Resolving every registered definition by its primary type and qualifier fails the test
        // if any module has a dependency that cannot be satisfied.
        koin.instanceRegistry.instances.values.map { it.beanDefinition }.forEach { definition ->
            koin.get<Any>(definition.primaryType, definition.qualifier)
        }
    }

    @Test
    fun settingsButtonOpensDeviceSettingsAndAMissingSettingsAppIsOnlyLogged() {
        Device.grantLauncherPermissions()
        val activity = launch().get()
        val settings = activity.findViewById<View>(R.id.settingsButton)
        settings.performClick()
        assertEquals(Settings.ACTION_SETTINGS, Device.startedActivities().single().action)

        // With activity checks on, starting an activity that nothing resolves throws. The click
        // must catch that and log it instead of crashing.
        shadowOf(Device.app).checkActivities(true)
        settings.performClick()
        assertTrue(ShadowLog.getLogsForTag("MainActivity").any { it.msg == "Failed to open settings" })
    }
}
