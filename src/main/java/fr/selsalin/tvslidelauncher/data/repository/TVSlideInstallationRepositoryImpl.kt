/*
 * Implements the domain installation repository by handing back TVSlideInstaller's
 * downloadAndInstall status flow unchanged, so all download, install and error behaviour comes
 * from the installer.
 */
package fr.selsalin.tvslidelauncher.data.repository

import fr.selsalin.tvslidelauncher.data.installation.TVSlideInstaller
import fr.selsalin.tvslidelauncher.domain.model.InstallationStatus
import fr.selsalin.tvslidelauncher.domain.repository.TVSlideInstallationRepository

import kotlinx.coroutines.flow.Flow

class TVSlideInstallationRepositoryImpl(
    private val tvSlideInstaller: TVSlideInstaller
) : TVSlideInstallationRepository {
    
    override fun downloadAndInstall(): Flow<InstallationStatus> {
        return tvSlideInstaller.downloadAndInstall()
    }
}
