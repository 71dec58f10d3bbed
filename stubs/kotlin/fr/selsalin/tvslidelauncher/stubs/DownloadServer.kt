/*
 * Serves files from root over HTTPS on the loopback address, starting as soon as it is built and
 * recording each requested path in requests. A GET for a regular file inside root gets 200 and its
 * bytes; anything else gets 404 with no body. close stops the server at once.
 */
package fr.selsalin.tvslidelauncher.stubs

import com.sun.net.httpserver.HttpsConfigurator
import com.sun.net.httpserver.HttpsServer
import java.io.File
import java.io.FileInputStream
import java.io.IOException
import java.net.InetAddress
import java.net.InetSocketAddress
import java.security.KeyStore
import java.util.concurrent.CopyOnWriteArrayList
import javax.net.ssl.KeyManagerFactory
import javax.net.ssl.SSLContext

/**
 * Stand-in for TVSlide's download server: HTTPS on port 443 of this machine, serving the files of
 * stubs/www (a small stand-in APK under both URL patterns of ConfigManager) and 404 for anything
 * else, with or without Content-Length. The build maps the download host to 127.0.0.1 (stubs/hosts) and trusts this server's
 * self-signed certificate, which it makes with keytool in target/stub-tls.
 */
class DownloadServer(
    private val root: File = File(System.getProperty("stub.www")),
    keyStoreFile: File = File(System.getProperty("stub.keystore")),
    port: Int = 443,
    /** false: the body comes chunked, without Content-Length */
    private val sendsLength: Boolean = true
) : AutoCloseable {

    /** The paths asked for, in order */
    val requests: MutableList<String> = CopyOnWriteArrayList()

    private val server = HttpsServer.create(InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0)

    init {
        val password = "changeit".toCharArray()
        val keyStore = KeyStore.getInstance("PKCS12")
        FileInputStream(keyStoreFile).let { input -> keyStore.load(input, password); input.close() }
        val keyManagers = KeyManagerFactory.getInstance("SunX509").apply { init(keyStore, password) }.keyManagers
        // The JVM's first TLS provider: Conscrypt under Robolectric, whose presence breaks SunJSSE's
        val sslContext = SSLContext.getInstance("TLS").apply { init(keyManagers, null, null) }
        server.httpsConfigurator = HttpsConfigurator(sslContext)
        server.createContext("/") { exchange ->
            val path = exchange.requestURI.path
            requests.add(path)
            val file = File(root, path).canonicalFile
            if (exchange.requestMethod == "GET" && file.isFile && file.path.startsWith(root.canonicalPath + File.separator)) {
                exchange.responseHeaders.add("Content-Type", "application/vnd.android.package-archive")
                exchange.sendResponseHeaders(200, if (sendsLength) file.length() else 0)
                // No Kotlin use {} here: its suppressed-exception path would load android.os.Build on
                // this thread, outside Robolectric's main thread.
                val input = FileInputStream(file)
                try {
                    input.copyTo(exchange.responseBody)
                } catch (e: IOException) {
                    // the client went away
                } finally {
                    input.close()
                    exchange.close()
                }
            } else {
                exchange.sendResponseHeaders(404, -1)
                exchange.close()
            }
        }
        server.start()
    }

    override fun close() = server.stop(0)
}
