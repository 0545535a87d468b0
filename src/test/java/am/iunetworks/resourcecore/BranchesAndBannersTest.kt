/*
 * Checks branches and banners through ResourceProvider against a MockWebServer. Branches of the
 * primary and shared projects are merged and refetched with their stored versions, and banners
 * come from the server. When the server fails, the last stored answer is used, and without one the
 * asset file. Routes are filled per test, and serve reads them on each request.
 */
package am.iunetworks.resourcecore

import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

import java.util.Locale

@RunWith(RobolectricTestRunner::class)
class BranchesAndBannersTest {

    /**
     * Only key and name vary; every other branch field holds a fixed value.
     */
    private fun branch(key: String, name: String) =
            """{"key":"$key","name":"$name","phoneNumber":"1","latitude":1.0,"longitude":2.0,"address":{},"workTime":"9-18"}"""

    private fun banner(key: String, placement: String) =
            """{"key":"$key","imgDownloadUrl":"http://cdn/$key.png","placement":"$placement","order":1,"rotation":0.5,"deepLink":"app://$key"}"""

    /**
     * Changes made after registration take effect on the next request, which is why clearing it
     * later makes every call fail again.
     */
    private val routes = mutableMapOf<String, String>()
    private val server = serve(routes)

    @After
    fun tearDown() = server.shutdown()

    @Test
    fun branchesOfEveryProjectAreMergedAndUpdatedByVersion() {
        // The first fetch asks both projects for version 0. Shop answers version 5 with a and b in
        // English and only a in Russian, and common answers version 2 with c.
        routes["/api/branches/shop?version=0"] = payload("5", branch("a", "Centre") + "," + branch("b", "North"),
                ru = branch("a", "Tsentr"))
        routes["/api/branches/common?version=0"] = payload("2", branch("c", "Airport"))
        // The second fetch sends the stored versions 5 and 2. Shop returns only b, which replaces
        // North while Centre stays, and common's empty answer keeps Airport.
        routes["/api/branches/shop?version=5"] = payload("6", branch("b", "North new"))
        routes["/api/branches/common?version=2"] = payload("2", "")
        val provider = register(project("shop", server).setBranchesLoadEnable("branches.json"),
                project("common", server).setBranchesLoadEnable("branches.json"))
        provider.setLocale(Locale.ENGLISH)

        assertEquals(setOf("Centre", "North", "Airport"), ResourceProvider.loadBranches().blockingGet().map { it.name }.toSet())
        assertEquals(setOf("Centre", "North new", "Airport"), provider.loadBranches().blockingGet().map { it.name }.toSet())
        // Russian still holds only Tsentr, since neither later answer had Russian items.
        provider.setLocale(Locale("ru"))
        assertEquals(listOf("Tsentr"), provider.loadBranches().blockingGet().map { it.name })
    }

    @Test
    fun bannersComeFromTheServer() {
        routes["/api/banners/shop"] = payload("1", banner("n1", "top") + "," + banner("n2", "bottom"))
        register(project("shop", server).setBannersLoadEnable("banners.json")).setLocale(Locale.ENGLISH)

        val banners = ResourceProvider.loadBanners().blockingGet()
        assertEquals(setOf("top", "bottom"), banners.map { it.placement }.toSet())
        assertEquals("app://n1", banners.first { it.placement == "top" }.deepLink)
    }

    @Test
    fun aFailingServerFallsBackToStoredThenToAssetData() {
        register(project("shop", server).setBranchesLoadEnable("branches.json").setBannersLoadEnable("banners.json"))
                .setLocale(Locale.ENGLISH)
        // Nothing is routed yet, so both requests get 404 and the items of the asset files are
        // returned.
        assertEquals(listOf("Asset branch"), ResourceProvider.loadBranches().blockingGet().map { it.name })
        assertEquals(listOf("top"), ResourceProvider.loadBanners().blockingGet().map { it.placement })

        // A route without its query matches whatever version is asked for.
        routes["/api/branches/shop"] = payload("1", branch("a", "Centre"))
        routes["/api/banners/shop"] = payload("1", banner("n1", "side"))
        // These calls succeed and store their answers for the failing calls below.
        ResourceProvider.loadBranches().blockingGet()
        ResourceProvider.loadBanners().blockingGet()
        routes.clear()
        assertEquals(listOf("Centre"), ResourceProvider.loadBranches().blockingGet().map { it.name })
        assertEquals(listOf("side"), ResourceProvider.loadBanners().blockingGet().map { it.placement })

        // With branches not enabled the test expects a NoSuchElementException from blockingGet.
        register(project("shop", server))
        assertTrue(runCatching { ResourceProvider.loadBranches().blockingGet() }.exceptionOrNull() is NoSuchElementException)
    }
}
