/*
 * Runs the library the way an app would, against a live server. It registers one project with
 * every kind enabled and reads a text from the assets. Then it loads all data, re-reads the locale
 * and prints texts, an icon, an image, branches and banners. Static ResourceProvider calls work
 * only after initSingletonRP.
 */
package am.iunetworks.resourcecore.example

import am.iunetworks.resourcecore.ResourceProvider
import am.iunetworks.resourcecore.interactor.LoadAllDataCallback
import am.iunetworks.resourcecore.rest.CacheOption

import android.os.Looper

import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

import java.util.Locale

/**
 * An app's part, with Robolectric as the Android host, against the resource server at the
 * example.host setting (the stand-in in stubs/). The test command leaves it out; README runs it.
 */
@RunWith(RobolectricTestRunner::class)
class ExampleApp {

    @Test
    fun main() {
        // Without example.host, error() throws IllegalStateException and the run stops before
        // anything is built.
        val demo = ResourceProvider.RPProject()
                .setProjectName("demo")
                .setHost(System.getProperty("example.host") ?: error("set -Dexample.host=http://127.0.0.1:PORT"))
                .setTextsLoadEnable("example/texts.json")
                .setIconsLoadEnable("example/icons.json")
                .setLocalizedImagesLoadEnable("example/images.json")
                .setBranchesLoadEnable("example/branches.json")
                .setBannersLoadEnable("example/banners.json")
        val provider = ResourceProvider.Builder(RuntimeEnvironment.getApplication())
                .setCacheOption(CacheOption.NETWORK_WITH_MEMORY_WITH_PREFERENCE)
                .setPrimaryProject(demo)
                .build()
        // Registration sends the static ResourceProvider calls below to this provider.
        ResourceProvider.initSingletonRP(provider)
        // Nothing is loaded yet, so setLocale reads the asset files named above.
        provider.setLocale(Locale.ENGLISH)
        // Prints the key itself if greeting is in neither stored nor asset data.
        println("greeting before loading: " + ResourceProvider.getValue("greeting"))

        // Set by the callback on the main thread and read by the loop below on that same thread
        // while it idles the looper.
        var result: String? = null
        ResourceProvider.loadAllData(object : LoadAllDataCallback<Any> {
            override fun onCompleted() { result = "completed" }
            override fun onError(message: String?) { result = "error: $message" }
        })
        // The callback comes on the main thread, whose looper the app would be running
        while (result == null) {
            // idle() runs the queued main-thread tasks, which delivers the callback. Without it,
            // result would stay null and the loop would never end.
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(10)
        }
        println("loadAllData: $result")

        // Re-reading the locale makes the freshly loaded data readable.
        provider.setLocale(Locale.ENGLISH)
        println("greeting: " + ResourceProvider.getValue("greeting"))
        println("farewell: " + ResourceProvider.getValue("farewell"))
        println("logo icon: " + ResourceProvider.getDownloadUrl("logo"))
        println("splash image: " + ResourceProvider.getImage("splash")?.let { "${it.imgDownloadUrl} -> ${it.url}" })
        // loadBranches and loadBanners make their own requests, and blockingGet waits on this
        // thread for each result.
        println("branches: " + ResourceProvider.loadBranches().blockingGet().map { "${it.name} (${it.workTime})" })
        println("banners: " + ResourceProvider.loadBanners().blockingGet().map { "${it.placement}: ${it.deepLink}" })
    }
}
