/*
 * Base class for the Robolectric tests. Before each test it clears FileProvider's cached roots,
 * and after each test it stops Koin and unroots the device. It also offers helpers to start
 * MainActivity while capturing its status texts, to advance device time in steps until a condition
 * holds, and to run a suspend block on the main dispatcher while that time passes.
 */
package fr.selsalin.tvslidelauncher

import android.content.Intent
import android.widget.TextView
import androidx.core.content.FileProvider
import androidx.core.widget.addTextChangedListener
import fr.selsalin.tvslidelauncher.presentation.ui.pages.MainActivity
import fr.selsalin.tvslidelauncher.stubs.Device
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.async
import org.junit.After
import org.junit.Before
import org.junit.runner.RunWith
import org.koin.core.context.GlobalContext
import org.koin.core.context.stopKoin
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.android.controller.ActivityController

/** Robolectric host with Koin started by the Application of the manifest, stopped after each test */
@RunWith(RobolectricTestRunner::class)
abstract class LauncherTestSupport {

    /** Robolectric keeps FileProvider's roots across tests, whose files directories differ */
    @Before
    fun forgetFileProviderRoots() {
        (FileProvider::class.java.getDeclaredField("sCache").apply { isAccessible = true }.get(null) as MutableMap<*, *>).clear()
    }

    @After
    fun stopLauncher() {
        stopKoin()
        // Clears the su command log and flags, so a rooted setup never carries over into the next
        // test.
        Device.setRooted(false)
    }

    inline fun <reified T : Any> koin(): T = GlobalContext.get().get()

    /** MainActivity started from the launcher intent; every status text it shows goes to [texts] */
    fun launch(texts: MutableList<String> = mutableListOf()): ActivityController<MainActivity> {
        val intent = Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
            .setClassName(Device.app, MainActivity::class.java.name)
        val controller = Robolectric.buildActivity(MainActivity::class.java, intent).create()
        val status = controller.get().findViewById<TextView>(R.id.statusText)
        // Every change to the status view appends its full text, so the list can hold repeats and
        // intermediate progress texts.
        status.addTextChangedListener(afterTextChanged = { texts += status.text.toString() })
        return controller.start().resume().visible()
    }

    /** Lets the device run (main looper time and real time for I/O) until [done] or [maxMillis] */
    fun runDevice(maxMillis: Long = 20_000, done: () -> Boolean = { false }) {
        var elapsed = 0L
        // Each pass advances the main looper by 50 ms and sleeps 2 ms of real time so that
        // background I/O can progress. elapsed counts only looper time, so the default of 20_000
        // means 400 passes.
        while (!done() && elapsed < maxMillis) {
            Device.idle(50)
            Thread.sleep(2)
            elapsed += 50
        }
    }

    /** Runs [block] on the main dispatcher while the device runs, and returns its result */
    fun <T> onMain(maxMillis: Long = 20_000, block: suspend CoroutineScope.() -> T): T {
        // Dispatchers.Main runs on the main looper here, so the block only advances while
        // runDevice idles that looper.
        val result = CoroutineScope(Dispatchers.Main).async(block = block)
        runDevice(maxMillis) { result.isCompleted }
        // getCompleted throws if the block has not finished within maxMillis, which fails the
        // calling test.
        return result.getCompleted()
    }
}
