/*
 * Checks ResourceProvider with two projects served by one MockWebServer. It covers the
 * registration check on static calls, asset defaults read by setLocale, server data merged with
 * the primary project first, version-based requests, per-project load times and error reporting.
 * Shop's texts, icons and localized images and common's texts are routed; every other path answers
 * 404.
 */
package am.iunetworks.resourcecore

import am.iunetworks.resourcecore.common.ResourceConfig
import am.iunetworks.resourcecore.entity.ResourceDataMapper
import am.iunetworks.resourcecore.provider.LocalDataProvider
import am.iunetworks.resourcecore.rest.CacheOption
import am.iunetworks.resourcecore.rest.GatewayBuilder
import am.iunetworks.resourcecore.rest.NetworkRepo

import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

import java.util.Locale

@RunWith(RobolectricTestRunner::class)
class ResourceProviderTest {

    /**
     * Shop's English hello and the icon URL carry surrounding spaces, while the assertions below
     * expect them trimmed. Common also has hello, so the merge decides which value wins.
     */
    private val server = serve(mapOf(
            "/api/resources/shop" to payload("7", """{"key":"hello","value":"  Shop hello "}""",
                    hy = """{"key":"hello","value":"Shop barev"}"""),
            "/api/resources/common" to payload("3", """{"key":"hello","value":"Common hello"},{"key":"title","value":"Common title"}"""),
            "/api/icons/shop" to payload("2", """{"key":"logo","imgDownloadUrl":" http://cdn/logo.png "}"""),
            "/api/localizedImage/shop" to payload("4", """{"key":"splash","imgDownloadUrl":"http://cdn/splash.png","url":"http://go"}""")))

    /**
     * Each enabled kind names the asset file read when nothing loaded is stored yet.
     */
    private fun shop() = project("shop", server).setTextsLoadEnable("primary_texts.json")
            .setIconsLoadEnable("icons.json").setLocalizedImagesLoadEnable("images.json")

    private fun common() = project("common", server).setTextsLoadEnable("shared_texts.json")

    @After
    fun tearDown() = server.shutdown()

    @Test
    fun staticCallsNeedARegisteredProvider() {
        // Clears the registration, so the static call finds no provider.
        forgetProvider()
        val error = runCatching { ResourceProvider.getValue("hello") }.exceptionOrNull()
        assertEquals("Must Initialize Resource Provider", error?.message)

        register(shop(), common()).setLocale(Locale.ENGLISH)
        assertEquals("Hello", ResourceProvider.getValue("hello"))
    }

    @Test
    fun setLocaleReadsAssetDefaultsWithEarlierProjectWinning() {
        val provider = register(shop(), common())
        provider.setLocale(Locale.ENGLISH)

        // With nothing loaded, hello is read from the assets and title from the shared project's
        // asset.
        assertEquals("Hello", provider.getValue("hello"))
        assertEquals("Shared title", provider.getValue("title"))
        assertEquals("asset://logo.png", provider.getDownloadUrl("logo"))
        assertEquals("https://example.org", provider.getImage("splash")?.url)

        provider.setLocale(Locale("hy"))
        assertEquals("Barev", provider.getValue("hello"))
        // getValue returns the key itself when nothing matches, while getValueOrNull returns null.
        assertEquals("missing", provider.getValue("missing"))
        assertNull(provider.getValueOrNull("missing"))
        // No splash image is read for Armenian, so getImage returns null.
        assertNull(provider.getImage("splash"))
    }

    @Test
    fun loadAllDataStoresMergedServerDataAndSetLocaleReadsIt() {
        val provider = register(shop(), common())
        provider.setLocale(Locale.ENGLISH)

        val callback = RecordingCallback()
        provider.loadAllData(callback)
        // The callback ends with onCompleted and comes on the main thread.
        assertTrue(callback.await().completed)
        assertTrue(callback.onMainThread)

        // Calling setLocale again makes the newly loaded data readable.
        provider.setLocale(Locale.ENGLISH)
        // Shop's trimmed hello wins over Common hello; title exists only in common, so common
        // supplies it.
        assertEquals("Shop hello", provider.getValue("hello"))
        assertEquals("Common title", provider.getValue("title"))
        assertNull(provider.getValueOrNull("bye"))
        assertEquals("http://cdn/logo.png", provider.getDownloadUrl("logo"))
        assertEquals("http://go", provider.getImage("splash")?.url)
        provider.setLocale(Locale("hy"))
        // Armenian hello comes from shop's hy list; common sends no hy items.
        assertEquals("Shop barev", provider.getValue("hello"))
    }

    @Test
    fun loadAllDataAsksForTheStoredVersionUnlessToldNotTo() {
        var taken = 0
        // Collects the version query of every request made since the last call.
        val versions = {
            (taken until server.requestCount).map { taken++; server.takeRequest().requestUrl.queryParameter("version") }
        }
        register(common())
        // The first load sends version 0 with nothing stored, and the second sends 3, the version
        // common answered.
        repeat(2) { RecordingCallback().also { ResourceProvider.loadAllData(it) }.await() }
        assertEquals(listOf("0", "3"), versions())

        // With loading by last time turned off, version 0 is sent although 3 is stored.
        register(common()) { setLoadWithLastTime(false) }
        RecordingCallback().also { ResourceProvider.loadAllData(it) }.await()
        assertEquals(listOf("0"), versions())
    }

    @Test
    fun requestsAndLoadTimesGoToTheirOwnProject() {
        // A texts request carries both the locale and the version as query parameters.
        val gateway = GatewayBuilder.buildGatway(shop().host, false, false, null)
        gateway.requestLoadAllDataWithLang("shop", "en", 0).blockingGet()
        assertEquals("/api/resources/shop?locale=en&version=0", server.takeRequest().path)

        // Holds the per-project load times read back below.
        val times = LocalDataProvider(RuntimeEnvironment.getApplication())
        val config = ResourceConfig(times.context, CacheOption.NETWORK_WITH_MEMORY_WITH_PREFERENCE, times, true)
        // Only common has a gateway in the map. Afterwards common's load time is its answered
        // version, 3, while shop's stays 0.
        NetworkRepo(hashMapOf("common" to gateway), times, config, ResourceDataMapper())
                .loadTextsData(listOf(shop(), common())).blockingGet()
        assertEquals("3", times.getTextsLastLoadTime("common"))
        assertEquals("0", times.getTextsLastLoadTime("shop"))
    }

    @Test
    fun loadAllDataReportsAFailingServerAndCompletesWithNothingEnabled() {
        val callback = RecordingCallback()
        // No route exists for unknown, so the 404 reaches onError as Retrofit's HTTP error
        // message.
        register(project("unknown", server).setTextsLoadEnable()).loadAllData(callback)
        assertEquals("HTTP 404 Client Error", callback.await().error)
        assertTrue(callback.onMainThread)

        val nothing = RecordingCallback()
        // With no kind enabled, loadAllData has nothing to fetch and still completes.
        register(project("shop", server)).loadAllData(nothing)
        assertTrue(nothing.await().completed)
    }
}
