/*
 * Registers one shared ConfigManager and one shared AppConfig, each built when first needed; every
 * get() argument is looked up by type in the Koin container.
 */
package fr.selsalin.tvslidelauncher.di

import fr.selsalin.tvslidelauncher.data.config.AppConfig
import fr.selsalin.tvslidelauncher.data.config.ConfigManager
import org.koin.dsl.module

val appModule = module {
    single { ConfigManager(get()) }

    single { AppConfig(get()) }
}
