/*
 * Registers the launcher's use cases and MainViewModel as Koin singletons, each built on first
 * request with its dependencies resolved by parameter type.
 */
package fr.selsalin.tvslidelauncher.di

import fr.selsalin.tvslidelauncher.domain.usecase.CheckTVSlideStatusUseCase
import fr.selsalin.tvslidelauncher.domain.usecase.InitializeLauncherUseCase
import fr.selsalin.tvslidelauncher.domain.usecase.InstallTVSlideUseCase
import fr.selsalin.tvslidelauncher.domain.usecase.LaunchTVSlideUseCase
import fr.selsalin.tvslidelauncher.domain.usecase.MonitorTVSlideUseCase
import fr.selsalin.tvslidelauncher.presentation.viewmodel.MainViewModel
import org.koin.dsl.module

/**
 * Domain layer dependencies module
 */
val useCaseModule = module {
    
    // Use Cases
    single { CheckTVSlideStatusUseCase(get()) }
    single { InstallTVSlideUseCase(get(), get()) }
    single { LaunchTVSlideUseCase(get()) }
    single { MonitorTVSlideUseCase(get()) }
    // Six dependencies must be resolvable, and if any is missing, creating this use case fails.
    single { InitializeLauncherUseCase(get(), get(), get(), get(), get(), get()) }
    
    // ViewModel
    single { MainViewModel(get()) }
}
