/*
 * Starts Koin dependency injection when the app process is created, using the application context
 * and the di package's modules.
 */
package fr.selsalin.tvslidelauncher

import android.app.Application
import fr.selsalin.tvslidelauncher.di.modules
import org.koin.android.ext.koin.androidContext
import org.koin.core.context.startKoin

class TVSlideLauncherApplication : Application() {
    override fun onCreate() {
        super.onCreate()
        startKoin {
            // Lets Koin definitions resolve the Android Context.
            androidContext(this@TVSlideLauncherApplication)
            modules(modules)
        }
    }
}
