package fr.selsalin.tvslidelauncher.data.network

/**
 * Représente le progrès d'un téléchargement
 */
data class DownloadProgress(
    val bytesDownloaded: Long,
    val totalBytes: Long,
    val percentage: Int
)
