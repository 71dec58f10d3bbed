/*
 * Binds the three TVSlide repository implementations to their domain interfaces as Koin
 * singletons, so every consumer asking for an interface shares one instance made on first use.
 */
package fr.selsalin.tvslidelauncher.di

import fr.selsalin.tvslidelauncher.data.repository.TVSlideInstallationRepositoryImpl
import fr.selsalin.tvslidelauncher.data.repository.TVSlideMonitoringRepositoryImpl
import fr.selsalin.tvslidelauncher.data.repository.TVSlideRepositoryImpl
import fr.selsalin.tvslidelauncher.domain.repository.TVSlideInstallationRepository
import fr.selsalin.tvslidelauncher.domain.repository.TVSlideMonitoringRepository
import fr.selsalin.tvslidelauncher.domain.repository.TVSlideRepository
import org.koin.dsl.module

/**
 * Data layer dependencies module
 */
val repositoryModule = module {
    
    // Repositories - implementations bound to domain interfaces
    single<TVSlideRepository> { 
        // Each get() is matched to the type of the constructor parameter at its position.
        TVSlideRepositoryImpl(get(), get(), get()) 
    }
    single<TVSlideInstallationRepository> { TVSlideInstallationRepositoryImpl(get()) }
    // Both dependencies are found by type, and a missing one fails when this repository is first
    // injected.
    single<TVSlideMonitoringRepository> { TVSlideMonitoringRepositoryImpl(get(), get()) }
}
