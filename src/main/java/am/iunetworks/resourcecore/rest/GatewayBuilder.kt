/*
 * Builds the Retrofit ApiGateway for one host. Timeouts come from a TimeOutObj, and an optional
 * trust-all TLS setup and an optional FakeInterceptor are added to the OkHttp client. Gson
 * converts response bodies, and the RxJava2 adapter lets gateway methods return Rx types such as
 * Single.
 */
package am.iunetworks.resourcecore.rest

import okhttp3.OkHttpClient
import retrofit2.Retrofit
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory
import retrofit2.converter.gson.GsonConverterFactory

import java.security.SecureRandom
import java.security.cert.X509Certificate
import java.util.concurrent.TimeUnit
import javax.net.ssl.SSLContext
import javax.net.ssl.X509TrustManager

object GatewayBuilder {

    /**
     * Without a TimeOutObj, its defaults apply. Unsafe mode accepts any certificate and host name;
     * debug mode adds the FakeInterceptor.
     */
    fun buildGatway(host: String, isDebugMode: Boolean, isUnSafe: Boolean, timeOutObj: TimeOutObj?): ApiGateway {
        val timeOut = timeOutObj ?: TimeOutObj()
        // All four timeouts are read as milliseconds. With readTimeout 100 against a body delayed
        // one second, as GatewaySettingsTest sets up, the load fails.
        val client = OkHttpClient.Builder()
                .callTimeout(timeOut.callTimeout, TimeUnit.MILLISECONDS)
                .connectTimeout(timeOut.connectTimeout, TimeUnit.MILLISECONDS)
                .readTimeout(timeOut.readTimeout, TimeUnit.MILLISECONDS)
                .writeTimeout(timeOut.writeTimeout, TimeUnit.MILLISECONDS)
        if (isUnSafe) {
            val trustAll = object : X509TrustManager {
                override fun checkClientTrusted(chain: Array<X509Certificate>, authType: String) {}
                override fun checkServerTrusted(chain: Array<X509Certificate>, authType: String) {}
                override fun getAcceptedIssuers(): Array<X509Certificate> = arrayOf()
            }
            // A null key-manager argument offers no client certificate, and trustAll is the only
            // trust manager in the context.
            val sslContext = SSLContext.getInstance("TLS")
            sslContext.init(null, arrayOf(trustAll), SecureRandom())
            // OkHttp takes the same trust manager alongside the socket factory. The verifier
            // returning true also lets through a certificate issued for a different host name.
            client.sslSocketFactory(sslContext.socketFactory, trustAll)
                    .hostnameVerifier { _, _ -> true }
        }
        // addInterceptor places it before the network, so it can answer a call without reaching
        // the server, as it does for the project named all in GatewaySettingsTest.
        if (isDebugMode) {
            client.addInterceptor(FakeInterceptor())
        }
        // Retrofit throws if host is not a valid HTTP or HTTPS URL. Request paths such as
        // /api/resources/shop resolve against it.
        return Retrofit.Builder()
                .baseUrl(host)
                .client(client.build())
                .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                .addConverterFactory(GsonConverterFactory.create())
                .build()
                .create(ApiGateway::class.java)
    }
}
