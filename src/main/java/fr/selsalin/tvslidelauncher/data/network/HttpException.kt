package fr.selsalin.tvslidelauncher.data.network

/**
 * Exception pour les erreurs HTTP
 */
class HttpException(message: String) : Exception(message)
