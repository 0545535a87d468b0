/*
 * Intercepts OkHttp requests and, in debug builds, answers any request whose last path segment is
 * "all" with a canned JSON resources payload after a two-second pause. All other requests, and
 * every request in release builds, pass unchanged to the real network through chain.proceed.
 */
package am.iunetworks.resourcecore.rest

import am.iunetworks.resourcecore.BuildConfig
import android.os.SystemClock
import okhttp3.Interceptor
import okhttp3.MediaType
import okhttp3.Protocol
import okhttp3.Response
import okhttp3.ResponseBody

class FakeInterceptor : Interceptor {

    /**
     * The canned reply has a time stamp, an all flag and a map of keyed items, each giving a MIME
     * type and its data. Of its eight entries, one is text/html.
     */
    private val responseResources = "{\n" +
            "  \"time\": 1542800989409,\n" +
            "  \"all\": true,\n" +
            "  \"items\": {\n" +
            "    \"alpha\": {\n" +
            "      \"type\": \"text/plain\",\n" +
            "      \"data\": \"Text alpha\"\n" +
            "    },\n" +
            "    \"bravo\": {\n" +
            "      \"type\": \"text/plain\",\n" +
            "      \"data\": \"Text bravo\"\n" +
            "    },\n" +
            "    \"gamma\": {\n" +
            "      \"type\": \"text/plain\",\n" +
            "      \"data\": \"Text gamma\"\n" +
            "    },\n" +
            "    \"delta\": {\n" +
            "      \"type\": \"text/plain\",\n" +
            "      \"data\": \"Text delta\"\n" +
            "    },\n" +
            "    \"epsilon\": {\n" +
            "      \"type\": \"text/plain\",\n" +
            "      \"data\": \"Text epsilon\"\n" +
            "    },\n" +
            "    \"zeta\": {\n" +
            "      \"type\": \"text/plain\",\n" +
            "      \"data\": \"Text zeta\"\n" +
            "    },\n" +
            "    \"paycar\": {\n" +
            "      \"type\": \"text/plain\",\n" +
            "      \"data\": \"Text paycar\"\n" +
            "    },\n" +
            "    \"terms-of-use\": {\n" +
            "      \"type\": \"text/html\",\n" +
            "      \"data\": \"CallBack Text\"\n" +
            "    }\n" +
            "  }\n" +
            "}"

    override fun intercept(chain: Interceptor.Chain): Response {

        var responseString: String? = null
        if(BuildConfig.DEBUG) {
            val url = chain.request().url()
            val segments = url.pathSegments()
            // Only the final path segment is compared, so /api/resources/all matches while
            // /api/resources/all/extra does not.
            val lastSegment = segments[segments.size - 1]
            when (lastSegment) {
                "all" -> responseString = responseResources
            }
        }

        return if (responseString != null) {
            // Blocks the calling thread for two seconds to mimic network latency before the fake
            // reply is built.
            SystemClock.sleep(2000)

            // Builds a 200 HTTP/1.0 reply bound to the original request, so OkHttp and Retrofit
            // treat it as the real response.
            Response.Builder()
                    .code(200)
                    .message("success")
                    .request(chain.request())
                    .protocol(Protocol.HTTP_1_0)
                    .body(ResponseBody.create(MediaType.parse("application/json"),
                            responseString))
                    .addHeader("content-type", "application/json")
                    .build()
        } else {
            chain.proceed(chain.request())
        }

    }
}
