package com.obdaro.android.mln.testing

import java.net.InetSocketAddress
import java.net.Socket
import java.nio.file.Files
import java.nio.file.Path
import java.nio.file.Paths
import java.security.KeyStore
import java.security.cert.X509Certificate
import javax.net.ssl.SSLContext
import javax.net.ssl.SSLSocket
import javax.net.ssl.X509TrustManager
import org.junit.rules.ExternalResource
import StubServer

/**
 * Runs the stub content server (stubs/server) on HTTP 8080 and HTTPS 443 while a test class or
 * test runs, unless one already listens there; stops only a server it started.
 *
 *     companion object { @ClassRule @JvmField val server = StubServerRule() }
 *
 * The test JVM trusts `<repo>/target/stub-tls/truststore.p12` (surefire's argLine). A server started
 * here writes it; for a server that was already running, the rule writes its certificate there.
 */
class StubServerRule : ExternalResource() {
    private var server: StubServer? = null

    override fun before() {
        if (isListening(HTTP_PORT)) {
            trustRunningServer()
        } else {
            server = StubServer.start(ROOT.resolve("stubs/server/data"), HTTP_PORT, HTTPS_PORT, TLS_DIR)
        }
    }

    override fun after() {
        server?.stop()
        server = null
    }

    private fun isListening(port: Int): Boolean =
        try {
            Socket().use { it.connect(InetSocketAddress("127.0.0.1", port), 500) }
            true
        } catch (e: java.io.IOException) {
            false
        }

    private fun trustRunningServer() {
        val anyServer = object : X509TrustManager {
            override fun checkClientTrusted(chain: Array<X509Certificate>, authType: String) = Unit
            override fun checkServerTrusted(chain: Array<X509Certificate>, authType: String) = Unit
            override fun getAcceptedIssuers(): Array<X509Certificate> = emptyArray()
        }
        val context = SSLContext.getInstance("TLS").apply { init(null, arrayOf(anyServer), null) }
        val certificate = (context.socketFactory.createSocket("127.0.0.1", HTTPS_PORT) as SSLSocket).use {
            it.startHandshake()
            it.session.peerCertificates[0]
        }
        val store = KeyStore.getInstance("PKCS12").apply {
            load(null, null)
            setCertificateEntry("stub", certificate)
        }
        Files.createDirectories(TLS_DIR)
        Files.newOutputStream(TLS_DIR.resolve("truststore.p12")).use {
            store.store(it, StubServer.PASSWORD.toCharArray())
        }
    }

    companion object {
        const val HTTP_PORT = 8080
        const val HTTPS_PORT = 443
        const val BASE_URL = "http://localhost:$HTTP_PORT/"

        /** The repo root, found upwards from the working directory (Maven runs tests in app/). */
        val ROOT: Path = generateSequence(Paths.get("").toAbsolutePath()) { it.parent }
            .first { Files.exists(it.resolve("stubs/server/StubServer.java")) }
        val TLS_DIR: Path = ROOT.resolve("target/stub-tls")
    }
}
