/*
 * Registers one shared instance of each of six classes with Koin; every get() argument is looked
 * up by type in the started container when that instance is first built.
 */
package fr.selsalin.tvslidelauncher.di

import fr.selsalin.tvslidelauncher.data.installation.ApkInstaller
import fr.selsalin.tvslidelauncher.data.installation.TVSlideInstaller
import fr.selsalin.tvslidelauncher.data.monitoring.ProcessMonitor
import fr.selsalin.tvslidelauncher.data.network.NetworkConnectivityChecker
import fr.selsalin.tvslidelauncher.presentation.permission.PermissionFlowCoordinator
import fr.selsalin.tvslidelauncher.presentation.ui.animation.UIAnimationManager
import org.koin.dsl.module

val dataModule = module {
    single { ProcessMonitor(get(), get()) }

    single { NetworkConnectivityChecker(get()) }

    single { ApkInstaller(get(), get()) }

    // Each of the seven get() calls needs a matching definition in the loaded modules, or building
    // the installer fails.
    single { TVSlideInstaller(get(), get(), get(), get(), get(), get(), get()) }

    single { PermissionFlowCoordinator(get()) }

    single { UIAnimationManager() }
}
