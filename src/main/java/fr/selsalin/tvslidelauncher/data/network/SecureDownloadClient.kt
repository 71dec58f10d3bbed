package fr.selsalin.tvslidelauncher.data.network

import android.util.Log

import fr.selsalin.tvslidelauncher.data.config.AppConfig

import io.ktor.client.HttpClient
import io.ktor.client.engine.android.Android
import io.ktor.client.plugins.HttpCallValidator
import io.ktor.client.plugins.HttpTimeout
import io.ktor.client.plugins.logging.LogLevel
import io.ktor.client.plugins.logging.Logging
import io.ktor.client.request.prepareRequest
import io.ktor.client.request.url
import io.ktor.client.statement.HttpResponse
import io.ktor.client.statement.bodyAsChannel
import io.ktor.http.HttpMethod
import io.ktor.http.HttpStatusCode
import io.ktor.http.contentLength
import io.ktor.utils.io.readAvailable

import java.io.File
import java.io.FileOutputStream
import java.io.IOException
import java.security.SecureRandom

import javax.net.ssl.HostnameVerifier
import javax.net.ssl.HttpsURLConnection
import javax.net.ssl.SSLContext

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.flow.flow
import kotlinx.coroutines.flow.flowOn
import kotlinx.coroutines.runInterruptible
import kotlinx.coroutines.yield

/**
 * DownloadClient implementation with retry logic, configurable timeouts and progress tracking.
 */
class SecureDownloadClient(private val appConfig: AppConfig) : DownloadClient {

    /**
     * Fixed tuning values; the 512 KB threshold forces a progress update after that many bytes
     * even when the whole percentage has not moved, and the 300 MB estimate only drives the
     * percentage when the server sends no usable Content-Length.
     */
    companion object {
        private const val TAG = "SecureDownloadClient"

        private const val CONNECTION_TIMEOUT_MS = 30_000L
        private const val SOCKET_TIMEOUT_MS = 30_000L
        private const val RETRY_DELAY_MS = 2_000L
        private const val BUFFER_SIZE = 4096
        private const val PROGRESS_UPDATE_THRESHOLD = 512 * 1024 // 512KB

        // Estimated file size for progress calculation when Content-Length is unavailable
        private const val ESTIMATED_FILE_SIZE_BYTES = 300L * 1024L * 1024L // 300MB
        private const val PROGRESS_MAX = 100
        private const val PROGRESS_MAX_WITHOUT_CONTENT_LENGTH = 95
    }

    /**
     * The Android engine and its settings are built once per instance and shared by every download
     * and retry.
     */
    private val client = HttpClient(Android) {
        // Install logging for debugging
        install(Logging) {
            level = LogLevel.INFO
        }

        // Install timeout configuration
        install(HttpTimeout) {
            // The overall request limit comes from AppConfig, while the connect and
            // socket-inactivity limits stay fixed at 30 s.
            requestTimeoutMillis = appConfig.downloadTimeoutMs
            connectTimeoutMillis = CONNECTION_TIMEOUT_MS
            socketTimeoutMillis = SOCKET_TIMEOUT_MS
        }

        // Configure SSL for download endpoints
        engine {
            // Runs for each HTTPS connection: the connection uses the platform default trust
            // store, and a host is accepted only if it ends with one of the listed suffixes and
            // also passes the platform's default hostname check.
            sslManager = { conn ->
                val sslContext = createDefaultSSLContext()
                conn.sslSocketFactory = sslContext.socketFactory
                conn.hostnameVerifier = HostnameVerifier { hostname, session ->
                    (hostname.endsWith("content-host.example", ignoreCase = true) || hostname.endsWith(
                        "download.content-host.example",
                        ignoreCase = true
                    )) && HttpsURLConnection.getDefaultHostnameVerifier().verify(hostname, session)
                }
            }
        }

        // Non-2xx responses are handled manually
        expectSuccess = false

        // Add response validator
        install(HttpCallValidator) {
            // Only logs the failure; the exception still reaches the retry loop.
            handleResponseExceptionWithRequest { exception, _ ->
                Log.e(TAG, "Download request failed", exception)
            }
        }
    }

    /**
     * The download body runs on Dispatchers.IO; each collection starts a fresh download with its
     * own retry cycle.
     */
    override suspend fun downloadFile(url: String, destination: File): Flow<DownloadProgress> = flow {
        executeWithRetryWithFlow(url, destination, this)
    }.flowOn(Dispatchers.IO)

    /**
     * Execute download with retry logic using FlowCollector (preserves streaming)
     */
    private suspend fun executeWithRetryWithFlow(
        url: String,
        destination: File,
        flowCollector: FlowCollector<DownloadProgress>
    ) {
        var attempt = 0

        // If downloadRetryAttempts is zero or negative the loop never runs and the final throw is
        // reached.
        while (attempt < appConfig.downloadRetryAttempts) {
            attempt++

            try {
                Log.d(TAG, "Download attempt $attempt/${appConfig.downloadRetryAttempts} for $url")

                // Any exception from the attempt, including HttpException for a non-200 status,
                // leads to another attempt until the limit is reached. Each attempt rewrites the
                // file from its first byte, and the collector sees progress restart at 0.
                performSingleDownload(flowCollector, url, destination)
                return

            } catch (e: Exception) {
                Log.w(TAG, "Download attempt $attempt failed", e)

                // On the last attempt, the original cause is kept only when it is an IOException.
                // For example, with 3 attempts the third failure throws "Download failed after 3
                // attempts" with no further delay.
                if (attempt >= appConfig.downloadRetryAttempts) {
                    Log.e(TAG, "All download attempts failed")
                    // The message carries only the attempt count. A network failure stays an
                    // IOException, which the installer reports as retryable.
                    throw if (e is IOException) IOException("Download failed after $attempt attempts", e)
                    else Exception("Download failed after $attempt attempts")
                }

                // A fixed 2 s wait runs only between attempts, not after the last one.
                handleRetryDelay()
            }
        }

        throw Exception("Download failed unexpectedly")
    }

    private suspend fun performSingleDownload(
        collector: FlowCollector<DownloadProgress>,
        url: String,
        destination: File
    ) {
        // Creates missing parent directories; the result is ignored, so a failure here only shows
        // up when the file is opened.
        destination.parentFile?.mkdirs()

        // The body is streamed inside execute, so processResponseBody must finish before the block
        // returns and the response is released.
        client.prepareRequest {
            url(url)
            method = HttpMethod.Get
        }.execute { response ->
            Log.d(TAG, "Response status: ${response.status}")

            // Only 200 counts as success; any other status, including other 2xx codes, is treated
            // as a failed attempt.
            if (response.status == HttpStatusCode.OK) {
                // Null when the header is absent, which switches progress to the estimate.
                val contentLength = response.contentLength()
                Log.d(TAG, "Content length: $contentLength bytes")

                processResponseBody(collector, response, destination, contentLength)
            } else {
                throw HttpException("HTTP error: ${response.status}")
            }
        }
    }

    private suspend fun processResponseBody(
        collector: FlowCollector<DownloadProgress>,
        response: HttpResponse,
        destination: File,
        contentLength: Long?
    ) {
        var outputStream: FileOutputStream? = null
        var totalBytes = 0L
        var lastProgress = 0
        var lastProgressBytes = 0L
        var hasEmittedInitialProgress = false

        try {
            // FileOutputStream truncates any existing file, so a retry never appends to the bytes
            // of an earlier attempt.
            outputStream = runInterruptible { FileOutputStream(destination) }
            val channel = response.bodyAsChannel()
            val buffer = ByteArray(BUFFER_SIZE)

            while (!channel.isClosedForRead) {
                val bytesRead = channel.readAvailable(buffer, 0, buffer.size)
                // readAvailable returns -1 at end of stream, which ends the loop.
                if (bytesRead <= 0) break

                // Emit initial progress when first data is received
                if (!hasEmittedInitialProgress) {
                    hasEmittedInitialProgress = true
                    // Sent once, before the first chunk is written, so an empty body never
                    // produces this zero event.
                    collector.emit(DownloadProgress(0L, contentLength ?: 0L, 0))
                }

                outputStream.write(buffer, 0, bytesRead)
                outputStream.flush()
                totalBytes += bytesRead

                // For example, with a Content-Length of 1,000,000, after 10,240 bytes progress is
                // 1, which is above lastProgress 0, so an update is emitted.
                val progress = calculateProgress(totalBytes, contentLength)

                // Emit progress at appropriate intervals
                if (shouldEmitProgress(progress, lastProgress, totalBytes, lastProgressBytes)) {
                    lastProgress = progress
                    lastProgressBytes = totalBytes
                    collector.emit(
                        DownloadProgress(
                            bytesDownloaded = totalBytes,
                            totalBytes = contentLength ?: totalBytes,
                            percentage = progress
                        )
                    )
                    // Gives other coroutines a chance to run and lets cancellation take effect
                    // between chunks.
                    yield()
                }
            }

            // Ensure final progress is emitted
            collector.emit(
                DownloadProgress(
                    bytesDownloaded = totalBytes,
                    totalBytes = contentLength ?: totalBytes,
                    percentage = PROGRESS_MAX
                )
            )

            Log.d(TAG, "Download completed successfully. Total bytes: $totalBytes")

        } finally {
            // Closes the file on success and on failure; a partly written file is left in place.
            runInterruptible { outputStream?.close() }
        }
    }


    private fun shouldEmitProgress(
        progress: Int,
        lastProgress: Int,
        totalBytesRead: Long,
        lastProgressBytes: Long
    ): Boolean {
        // An update goes out when the percentage rises or 524,288 more bytes have arrived; the
        // byte rule keeps updates flowing when the capped estimate stops rising.
        return progress > lastProgress ||
                (totalBytesRead - lastProgressBytes >= PROGRESS_UPDATE_THRESHOLD)
    }

    /**
     * Calculate progress percentage
     */
    private fun calculateProgress(totalBytesRead: Long, contentLength: Long?): Int {
        // A Content-Length of 0 also falls back to the estimate, which avoids dividing by zero.
        return if (contentLength != null && contentLength > 0) {
            (totalBytesRead * 100 / contentLength).toInt().coerceIn(0, PROGRESS_MAX)
        } else {
            calculateProgressWithoutContentLength(totalBytesRead)
        }
    }

    /**
     * Calculate progress when Content-Length is unavailable
     */
    private fun calculateProgressWithoutContentLength(totalBytesRead: Long): Int {
        // About 3,145,728 bytes equals 1%, and the value stops at 95 so that only the final event
        // reports 100.
        return (totalBytesRead * 100 / ESTIMATED_FILE_SIZE_BYTES).toInt().coerceIn(
            0,
            PROGRESS_MAX_WITHOUT_CONTENT_LENGTH
        )
    }

    private suspend fun handleRetryDelay() {
        Log.d(TAG, "Retrying download in ${RETRY_DELAY_MS}ms...")
        delay(RETRY_DELAY_MS)
    }

    /**
     * Create SSL context for download endpoints using the platform's default trust store
     */
    private fun createDefaultSSLContext(): SSLContext {
        val sslContext = SSLContext.getInstance("TLS")
        // Null key and trust managers make the context use the platform defaults.
        sslContext.init(null, null, SecureRandom())
        return sslContext
    }
}
