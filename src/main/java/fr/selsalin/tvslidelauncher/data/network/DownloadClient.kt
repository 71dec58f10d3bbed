package fr.selsalin.tvslidelauncher.data.network

import java.io.File

import kotlinx.coroutines.flow.Flow

/**
 * Client pour télécharger des fichiers
 */
interface DownloadClient {
    /**
     * Télécharge un fichier depuis une URL
     */
    suspend fun downloadFile(
        url: String,
        destination: File
    ): Flow<DownloadProgress>
}
