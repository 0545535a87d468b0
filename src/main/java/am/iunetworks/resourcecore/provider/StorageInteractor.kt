/*
 * Keeps in-memory maps of text, icon and localized-image resources for one language, and stores
 * server-provided items per language. initializeItemsWithLocale fills the three maps from strings
 * already saved in LocalStorage. When nothing is saved, it fills them from JSON asset files named
 * by each project instead. saveData merges incoming items into what is already stored under a
 * class name plus locale key, and loadDefaultObjects reads that stored data back or falls back to
 * an asset file. When defaults are read from assets, only the en, hy and ru language codes are
 * handled.
 */
package am.iunetworks.resourcecore.provider

import am.iunetworks.resourcecore.ResourceProvider
import am.iunetworks.resourcecore.common.ResourceConfig
import am.iunetworks.resourcecore.entity.ResourceDataMapper
import am.iunetworks.resourcecore.rest.IconItem
import am.iunetworks.resourcecore.rest.LangItem
import am.iunetworks.resourcecore.rest.LocalizedImage
import am.iunetworks.resourcecore.rest.OneItemByLanguage
import am.iunetworks.resourcecore.rest.ProviderResponce
import am.iunetworks.resourcecore.rest.Resource
import am.iunetworks.resourcecore.storage.LocalStorage

import android.content.Context
import android.content.res.AssetManager

import com.google.gson.Gson
import com.google.gson.reflect.TypeToken

import java.lang.reflect.Type
import java.util.Locale

class StorageInteractor(
    val resourceConfig: ResourceConfig,
    val localStorage: LocalStorage,
    val mapper: ResourceDataMapper,
    val context: Context,
    val projectList: List<ResourceProvider.RPProject>
) {

    /**
     * Keyed by resource key. These three maps are cleared and refilled by
     * initializeItemsWithLocale, so after each call they hold the entries for the language last
     * passed to it.
     */
    val cashMap = mutableMapOf<String, Resource<String>>()
    val iconsCashMap = mutableMapOf<String, Resource<String>>()
    val localizedImagesCashMap = mutableMapOf<String, Resource<LocalizedImage>>()

    companion object {
        // Storage keys are these prefixes with the language code appended, so English texts are
        // stored under "Localeen" and icons under "iconsen".
        const val TEXT_RESOURCES_FILE_NAME_KEY = "Locale"
        const val ICONS_RESOURCES_FILE_NAME_KEY = "icons"
        const val LOCALIZED_IMAGES_RESOURCES_FILE_NAME_KEY = "localizedImages"
    }


    fun initializeItemsWithLocale(locale: Locale) {
        // Clearing first stops entries of the previously loaded language from surviving a language
        // switch.
        cashMap.clear()
        iconsCashMap.clear()
        localizedImagesCashMap.clear()

        val localeName = locale.language
        val savedTextsData = localStorage.loadData(TEXT_RESOURCES_FILE_NAME_KEY + localeName)

        // Stored data replaces the asset defaults instead of being merged with them. A null or
        // empty string falls through to the assets.
        if (!savedTextsData.isNullOrEmpty()) {
            val savedItems = mapper.convertStringToMap<String>(savedTextsData)
            cashMap.putAll(savedItems)
        } else {
            // Projects are walked from last to first, so keys of earlier projects win
            for (i in projectList.size - 1 downTo 0) {
                val project = projectList[i]
                // Projects without a texts file name add nothing.
                project.textsFileName?.let {
                    loadDefaultTextsKeys(
                        it, locale
                    )
                }
            }
        }

        val savedIconsData = localStorage.loadData(ICONS_RESOURCES_FILE_NAME_KEY + localeName)
        if (!savedIconsData.isNullOrEmpty()) {
            val savedItems = mapper.convertStringToMap<String>(savedIconsData)
            iconsCashMap.putAll(savedItems)
        } else {
            // Icons follow the same project order as texts, and projects without an icons file
            // name are skipped.
            for (i in projectList.size - 1 downTo 0) {
                val project = projectList[i]
                project.iconsFileName?.let { loadDefaultIconsKeys(it, locale) }
            }
        }


        // Localized images are loaded only if at least one project enables them. The fallback loop
        // still reads the file of every project that names one, whether or not that project has
        // the flag set.
        projectList.firstOrNull { it.isLocalizedImagesEnable }?.let {
            val savedLocalizedImagesData =
                localStorage.loadData(LOCALIZED_IMAGES_RESOURCES_FILE_NAME_KEY + localeName)
            if (!savedLocalizedImagesData.isNullOrEmpty()) {
                val savedItems =
                    mapper.convertLocalizedStringToMap(savedLocalizedImagesData)
                localizedImagesCashMap.putAll(savedItems)
            } else {
                for (i in projectList.size - 1 downTo 0) {
                    val project = projectList[i]
                    project.localizedImagesFileName
                        ?.let { loadDefaultLocalizedImagesKeys(it, locale) }
                }
            }

        }

    }

    private fun loadDefaultTextsKeys(fileName: String, locale: Locale) {
        val typeToken = object : TypeToken<ProviderResponce<LangItem>>() {}.type
        val defaultKeys =
            Gson().fromJson<ProviderResponce<LangItem>>(readAssetsFile(fileName), typeToken)
        // Picks the list for the current language. Any other language code throws, so when nothing
        // is stored the locale must be en, hy or ru.
        val defaultTexts = when (locale.language) {
            "en" -> defaultKeys.okPayload.map.en
            "hy" -> defaultKeys.okPayload.map.hy
            "ru" -> defaultKeys.okPayload.map.ru
            else -> throw Exception()
        }
        // Entries are written by key, so a later call for another project overwrites equal keys.
        defaultTexts.forEach {
            cashMap[it.key] = Resource(it.key, it.value)
        }
    }

    private fun loadDefaultIconsKeys(fileName: String, locale: Locale) {

        val typeTokenIcon = object : TypeToken<ProviderResponce<IconItem>>() {}.type
        val defaultIconKeys =
            Gson().fromJson<ProviderResponce<IconItem>>(readAssetsFile(fileName), typeTokenIcon)
        val defaultIcons = when (locale.language) {
            "en" -> defaultIconKeys.okPayload.map.en
            "hy" -> defaultIconKeys.okPayload.map.hy
            "ru" -> defaultIconKeys.okPayload.map.ru
            else -> throw Exception()
        }
        defaultIcons.forEach {
            // Only the download URL is kept as the icon's data.
            iconsCashMap[it.key] = Resource(it.key, it.imgDownloadUrl)
        }
    }


    private fun loadDefaultLocalizedImagesKeys(fileName: String, locale: Locale) {

        val typeTokenImage = object : TypeToken<ProviderResponce<LocalizedImage>>() {}.type
        val defaultImageKeys =
            Gson().fromJson<ProviderResponce<LocalizedImage>>(readAssetsFile(fileName), typeTokenImage)
        val defaultImages = when (locale.language) {
            "en" -> defaultImageKeys.okPayload.map.en
            "hy" -> defaultImageKeys.okPayload.map.hy
            "ru" -> defaultImageKeys.okPayload.map.ru
            else -> throw Exception()
        }
        defaultImages.forEach {
            // Unlike texts and icons, the whole LocalizedImage object is kept as the data.
            localizedImagesCashMap[it.key] = Resource(it.key, it)
        }
    }


    fun <T> saveData(
        itemsMapList: List<OneItemByLanguage<T>>?,
        className: String
    ) {

        itemsMapList?.forEach {

            val item = it.item
            // An item with an empty map is not written, which leaves any stored data for that
            // locale as it was.
            if (!item.isEmpty()) {
                val saveData = localStorage.loadData(className + it.locale)
                if (saveData != null) {
                    if (saveData.isNotEmpty()) {
                        // Merge new items over the already stored ones
                        val savedItems = mapper.convertStringToMap<T>(saveData)
                        // New items are put after the stored ones, so for a key present in both
                        // the incoming value wins. For example, stored {a:1,b:2} plus new {b:3}
                        // saves {a:1,b:3}.
                        savedItems.putAll(it.item)
                        // Replacing it.item means the caller's object now holds the merged map,
                        // which is then serialized as a whole.
                        it.item = savedItems
                    }
                }

                val data = mapper.convertMapToString(it)

                localStorage.saveData(className + it.locale, data)
            }
        }
    }

    fun <V> loadDefaultObjects(
        className: String,
        defaultFileName: String?,
        typeToken: Type,
        saveTypeToken: Type
    ): List<V> {
        val objectList = mutableListOf<V>()
        // The configured language, not a passed locale, picks both the storage key and the asset
        // list.
        val localeName = resourceConfig.language
        val saveData = localStorage.loadData(className + localeName)
        if (saveData != null) {
            if (saveData.isNotEmpty()) {
                // saveTypeToken must describe a map of Resource<V>. Only the data of each entry is
                // returned, in the HashMap's iteration order rather than insertion order.
                val itemsMap = Gson().fromJson<HashMap<String, Resource<V>>>(saveData, saveTypeToken)
                itemsMap.values.forEach {
                    objectList.add(it.data)
                }

            } else {
                // An empty stored string is handled like no stored data and falls back to the
                // asset file. With no default file name the result is an empty list.
                if (defaultFileName != null) {
                    val defaultKeys =
                        Gson().fromJson<ProviderResponce<V>>(
                            readAssetsFile(defaultFileName), typeToken
                        )
                    val itemData = when (resourceConfig.language) {
                        "en" -> defaultKeys.okPayload.map.en
                        "hy" -> defaultKeys.okPayload.map.hy
                        "ru" -> defaultKeys.okPayload.map.ru
                        else -> throw Exception()
                    }
                    objectList.addAll(itemData)
                }
            }
        } else {
            if (defaultFileName != null) {
                val defaultKeys = Gson().fromJson<ProviderResponce<V>>(
                    readAssetsFile(
                        defaultFileName
                    ), typeToken
                )
                val itemData = when (resourceConfig.language) {
                    "en" -> defaultKeys.okPayload.map.en
                    "hy" -> defaultKeys.okPayload.map.hy
                    "ru" -> defaultKeys.okPayload.map.ru
                    else -> throw Exception()
                }
                objectList.addAll(itemData)
            }
        }
        return objectList
    }

    fun readAssetsFile(fileName: String): String? {
        // Returns null only when the context has no AssetManager. A missing file makes open throw
        // rather than return null.
        return context.assets?.readAssetsFile(fileName)
    }

    fun AssetManager.readAssetsFile(fileName: String): String {
        // use closes the reader after the whole file has been read as text.
        return open(fileName).bufferedReader().use {
            it.readText()
        }
    }
}
