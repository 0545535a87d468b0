package am.iunetworks.resourcecore

import am.iunetworks.resourcecore.interactor.LoadAllDataCallback
import am.iunetworks.resourcecore.rest.CacheOption

import android.os.Looper

import okhttp3.mockwebserver.Dispatcher
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.MockWebServer
import okhttp3.mockwebserver.RecordedRequest

import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/** A resource server answer: each language's items as JSON objects joined by commas. */
fun payload(version: String, en: String, hy: String = "", ru: String = "") =
        """{"okPayload":{"version":"$version","map":{"hy":[$hy],"en":[$en],"ru":[$ru]}}}"""

/** A MockWebServer answering each path, with or without its query, with its body, or 404. */
fun serve(routes: Map<String, String>) = MockWebServer().apply {
    // Tries the full path first, then the path without its query, so a route with no query answers
    // any version.
    dispatcher = object : Dispatcher() {
        override fun dispatch(request: RecordedRequest): MockResponse =
                (routes[request.path] ?: routes[request.requestUrl.encodedPath()])?.let { MockResponse().setBody(it) }
                        ?: MockResponse().setResponseCode(404)
    }
}

fun project(name: String, server: MockWebServer): ResourceProvider.RPProject =
        ResourceProvider.RPProject().setProjectName(name).setHost("http://${server.hostName}:${server.port}")

/** Forgets the provider an earlier test registered: the registration lasts as long as the JVM. */
fun forgetProvider() =
        ResourceProvider::class.java.getDeclaredField("singleton").apply { isAccessible = true }.set(null, null)

/** Builds and registers a provider as an app does. */
fun register(vararg projects: ResourceProvider.RPProject,
             configure: ResourceProvider.Builder.() -> Unit = {}): ResourceProvider {
    // Clears the kept provider so the one built below takes its place.
    forgetProvider()
    val builder = ResourceProvider.Builder(RuntimeEnvironment.getApplication())
            .setCacheOption(CacheOption.NETWORK_WITH_MEMORY_WITH_PREFERENCE)
            .setPrimaryProject(projects[0])
    // The second project becomes the shared one; any further projects are not used.
    if (projects.size > 1) builder.setSharedProject(projects[1])
    builder.configure()
    return builder.build().also { ResourceProvider.initSingletonRP(it) }
}

class RecordingCallback : LoadAllDataCallback<Any> {
    var completed = false
    var error: String? = null
    var onMainThread = false

    override fun onCompleted() {
        completed = true
        // Records the calling thread so tests can check that callbacks come on the main thread.
        onMainThread = Looper.myLooper() == Looper.getMainLooper()
    }

    override fun onError(message: String?) {
        // A null message is kept as "null", so a null-message error still ends await.
        error = message ?: "null"
        onMainThread = Looper.myLooper() == Looper.getMainLooper()
    }

    /** Runs the main looper until a callback came, or the given time passed. */
    fun await(millis: Long = 10000): RecordingCallback {
        val end = System.currentTimeMillis() + millis
        while (!completed && error == null && System.currentTimeMillis() < end) {
            // Callbacks posted to the main thread run only when its looper is idled here.
            shadowOf(Looper.getMainLooper()).idle()
            // The short sleep lets the background load make progress between idles.
            Thread.sleep(10)
        }
        return this
    }
}
