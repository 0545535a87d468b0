/*
 * Checks the builder's network and storage settings end to end: a short read timeout, trust-all
 * mode against a self-signed HTTPS server, the debug interceptor, a custom LocalStorage and
 * dispose. Each test registers a fresh provider and waits on a RecordingCallback. That callback
 * runs the main looper until onCompleted or onError arrives, or its time runs out.
 */
package am.iunetworks.resourcecore

import am.iunetworks.resourcecore.rest.CacheOption
import am.iunetworks.resourcecore.rest.TimeOutObj
import am.iunetworks.resourcecore.storage.LocalStorage

import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.MockWebServer
import okhttp3.tls.HandshakeCertificates
import okhttp3.tls.HeldCertificate

import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

import java.util.Locale
import java.util.concurrent.TimeUnit

@RunWith(RobolectricTestRunner::class)
class GatewaySettingsTest {

    /**
     * One English text, hello, at version 1, used as the body by every server here.
     */
    private val texts = payload("1", """{"key":"hello","value":"Hello"}""")

    /**
     * The body arrives one second after the headers. That is long enough for a 100 ms read timeout
     * to fire, and for dispose to cut the load off.
     */
    private fun slowServer() = MockWebServer().apply {
        enqueue(MockResponse().setBody(texts).setBodyDelay(1, TimeUnit.SECONDS))
    }

    @Test
    fun aReadTimeoutShorterThanTheServerGivesAnError() {
        val server = slowServer()
        val callback = RecordingCallback()
        // The value is taken as milliseconds, as buildGatway passes it.
        register(project("shop", server).setTextsLoadEnable()) { setTimeOut(TimeOutObj(readTimeout = 100)) }
                .loadAllData(callback)
        assertNotNull(callback.await().error)
        server.shutdown()
    }

    @Test
    fun unsafeModeAcceptsASelfSignedServer() {
        // The certificate names localhost, so the host check passes. Being self-signed, it fails
        // only the default trust check, which the safe run relies on.
        val certificate = HeldCertificate.Builder().addSubjectAlternativeName("localhost").build()
        val server = serve(mapOf("/api/resources/shop" to texts)).apply {
            useHttps(HandshakeCertificates.Builder().heldCertificate(certificate).build().sslSocketFactory(), false)
        }
        // A lambda, so each registration gets its own RPProject.
        val shop = { ResourceProvider.RPProject().setProjectName("shop").setHost("https://localhost:${server.port}").setTextsLoadEnable() }

        val unsafe = RecordingCallback()
        register(shop()) { setUnSafeMode(true) }.loadAllData(unsafe)
        assertTrue(unsafe.await().completed)

        val safe = RecordingCallback()
        // Without unsafe mode the default trust check rejects the certificate, and loadAllData
        // reports an error.
        register(shop()).loadAllData(safe)
        assertNotNull(safe.await().error)
        server.shutdown()
    }

    @Test
    fun debugModeAnswersAllWithoutTheServerAndPassesOthersOn() {
        val server = serve(mapOf("/api/resources/shop" to texts))
        val callback = RecordingCallback()
        // The second project is named all, whose requests the FakeInterceptor answers itself.
        register(project("shop", server).setTextsLoadEnable(), project("all", server).setTextsLoadEnable()) {
            setDebugMode(true)
        }.loadAllData(callback)

        // The canned answer is not a resources response, so the load fails without asking the server
        assertNotNull(callback.await().error)
        // One request, for shop, reached the server, so the request for all never left the client.
        assertEquals(1, server.requestCount)
        assertEquals("/api/resources/shop", server.takeRequest().requestUrl.encodedPath())
        server.shutdown()
    }

    @Test
    fun customStorageKeepsLoadedDataAndFeedsSetLocale() {
        // A map-backed LocalStorage lets the test read and overwrite exactly what the library
        // stores.
        val storage = object : LocalStorage() {
            val map = HashMap<String, String>()
            override fun saveData(name: String, data: String) { map[name] = data }
            override fun loadData(name: String): String? = map[name]
        }
        val server = serve(mapOf("/api/resources/shop" to texts))
        val provider = register(project("shop", server).setTextsLoadEnable()) {
            setCacheOption(CacheOption.NETWORK_WITH_MEMORY_WITH_CUSTOM_STORAGE)
            setCustomStorage(storage)
        }
        assertTrue(RecordingCallback().also { provider.loadAllData(it) }.await().completed)
        // Loaded English texts are stored under the name Locale followed by the language code, en.
        assertTrue(storage.map.getValue("Localeen").contains("Hello"))

        // The entry maps each key to a Resource with key and data. Overwriting it shows that
        // setLocale reads texts from this storage.
        storage.map["Localeen"] = """{"hello":{"key":"hello","data":"Own hello"}}"""
        provider.setLocale(Locale.ENGLISH)
        assertEquals("Own hello", provider.getValue("hello"))
        server.shutdown()
    }

    @Test
    fun disposeStopsARunningLoad() {
        val server = slowServer()
        val callback = RecordingCallback()
        val provider = register(project("shop", server).setTextsLoadEnable())
        provider.loadAllData(callback)
        // dispose comes while the server is still holding back the body.
        provider.dispose()

        // Waits two seconds, past the one-second delay, then expects neither callback to have
        // come.
        callback.await(2000)
        assertFalse(callback.completed)
        assertEquals(null, callback.error)
        server.shutdown()
    }
}
