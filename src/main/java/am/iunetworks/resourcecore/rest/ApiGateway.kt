/*
 * Declares a Retrofit contract for fetching one project's resources. Each call fills the {project}
 * segment of a fixed path with projectName, adds the version as a query parameter, and yields the
 * parsed reply as an RxJava Single. Path and parameter names come from the companion constants, so
 * renaming one changes the request on the wire for every method that uses it.
 */
package am.iunetworks.resourcecore.rest

import io.reactivex.Single
import retrofit2.http.GET
import retrofit2.http.Path
import retrofit2.http.Query

interface ApiGateway {

    /**
     * For projectName "demo" and from "12", Retrofit requests /api/resources/demo?version=12. The
     * four calls below differ only in path and item type.
     */
    @GET(API.GATEWAY_GET_ALL_DATA)
    fun requestLoadAllData(
            @Path(API.KEY_PROJECT) projectName: String,
            @Query(API.FROM) from: String): Single<ProviderResponce<LangItem>>

    @GET(API.GATEWAY_GET_ALL_ICONS)
    fun requestLoadAllIcons(
            @Path(API.KEY_PROJECT) projectName: String,
            @Query(API.FROM) from: String): Single<ProviderResponce<IconItem>>

    @GET(API.GATEWAY_GET_ALL_IMAGES)
    fun requestLoadLocalizedImages(
            @Path(API.KEY_PROJECT) projectName: String,
            @Query(API.FROM) from: String): Single<ProviderResponce<LocalizedImage>>

    @GET(API.GATEWAY_GET_BRANCHES)
    fun requestLoadBranches(
            @Path(API.KEY_PROJECT) projectName: String,
            @Query(API.FROM) from: String): Single<ProviderResponce<BranchItem>>

    @GET(API.GATEWAY_GET_BANNERS)
    fun requestLoadBanners(
            @Path(API.KEY_PROJECT) projectName: String,
            @Query(API.FROM) from: String): Single<ProviderResponce<BannerItem>>

    /**
     * Shares the resources path and its "project" path value, and sends the version as a Long plus
     * a "locale" query parameter.
     */
    @GET(API.GATEWAY_GET_ALL_DATA)
    fun requestLoadAllDataWithLang(
            @Path(API.KEY_PROJECT) projectName: String,
            @Query(API.LANGUAGE) lang: String,
            @Query(API.FROM) from: Long): Single<ProviderResponce<LangItem>>



    companion object API {

        const val KEY_PROJECT = "project"
        const val GATEWAY_GET_ALL_DATA = "/api/resources/{$KEY_PROJECT}"
        const val GATEWAY_GET_ALL_ICONS = "/api/icons/{$KEY_PROJECT}"
        const val GATEWAY_GET_ALL_IMAGES = "/api/localizedImage/{$KEY_PROJECT}"
        const val GATEWAY_GET_BRANCHES = "/api/branches/{$KEY_PROJECT}"
        const val GATEWAY_GET_BANNERS = "/api/banners/{$KEY_PROJECT}"
        const val LANGUAGE = "locale"
        const val FROM = "version"
        const val KEY = "key"
        const val GATEWAY_GET_DATA_BY_KEY = "get"

    }
}
