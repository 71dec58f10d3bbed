/*
 * Exposes one shared SecureDownloadClient under the DownloadClient type, so callers must request
 * the interface type rather than the class.
 */
package fr.selsalin.tvslidelauncher.di

import fr.selsalin.tvslidelauncher.data.network.DownloadClient
import fr.selsalin.tvslidelauncher.data.network.SecureDownloadClient
import org.koin.dsl.module

val networkModule = module {
    single<DownloadClient> { SecureDownloadClient(get()) }
}
