package am.iunetworks.resourcecore.interactor

import am.iunetworks.resourcecore.rest.BannerItem
import am.iunetworks.resourcecore.rest.BranchItem
import am.iunetworks.resourcecore.rest.LocalizedImage

import io.reactivex.Single

import java.util.Locale

/**
 * Base Interactor class defines the methods
 * for accessing resources
 */
abstract class BaseInteractor {

    /**
     * Get string value by given key
     *
     * @param key the key for data to be found
     * @return value for given key
     */
    abstract fun getValue(key: String): String

    /**
     * Get saved {@link LocalizedImage} value by given key
     *
     * @param key the key for data to be found
     * @return {@link LocalizedImage} for given key, null if not found
     */
    abstract fun getLocalizedImage(key: String): LocalizedImage?

    /**
     * Get string value by given key
     *
     * @param key the key for data to be found
     * @return value for given key, null if not found
     */
    abstract fun getValueOrNull(key: String): String?

    /**
     * Get download url for given key
     *
     * @param key {@link String} created for data to be found
     * @return url for given key
     */
    abstract fun getDownloadUrl(key: String): String

    /**
     * Get download url for given key
     *
     * @param key {@link String} created for data to be found
     * @return url for given key, null if not found
     */
    abstract fun getDownloadUrlOrNull(key: String): String?

    /**
     * Get branch items.
     *
     * @return list of saved branches
     */
    abstract fun getBranches(): Single<List<BranchItem>>

    /**
     * Get banner items.
     *
     * @return list of saved banners
     */
    abstract fun getBanners(): Single<List<BannerItem>>

    /**
     * Load all items. The result is passed to the given callback
     */
    abstract fun loadAllData(callback: LoadAllDataCallback<Any>)

    /**
     * Call this function to initialize with new locale
     *
     * @param locale new locale to initialize the resources
     */
    abstract fun initializeWithLocale(locale: Locale)
}
