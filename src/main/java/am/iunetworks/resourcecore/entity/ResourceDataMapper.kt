/*
 * Converts resource data between Gson JSON text and maps from key to Resource, and splits a
 * provider response into one such map per language. convertMapToString and convertStringToMap
 * handle the same serialized shape in opposite directions, and convertResponseToLangList builds
 * the per-language maps. One shared Gson instance does every conversion, and no other state is
 * kept.
 */
package am.iunetworks.resourcecore.entity

import am.iunetworks.resourcecore.rest.LocalizedImage
import am.iunetworks.resourcecore.rest.OneItemByLanguage
import am.iunetworks.resourcecore.rest.ProviderResponce
import am.iunetworks.resourcecore.rest.Resource
import am.iunetworks.resourcecore.rest.ValueExtractor

import com.google.gson.Gson
import com.google.gson.reflect.TypeToken

class ResourceDataMapper {

    private val gson = Gson()

    /**
     * Method to transform given data object to string
     */
    fun <T> convertMapToString(items: OneItemByLanguage<T>): String {
        val gsonType = object : TypeToken<HashMap<String, Resource<T>>>() {}.type
        return gson.toJson(
                items.item,
                gsonType)
    }

    fun <T> convertStringToMap(data: String): HashMap<String, Resource<T>> {
        val mapType = object : TypeToken<HashMap<String, Resource<T>>>() {}.type
        return gson.fromJson(
                data,
                mapType)
    }

    /**
     * The value type is named concretely here, so the map's values are parsed as LocalizedImage
     * objects.
     */
    fun convertLocalizedStringToMap(data: String): Map<String, Resource<LocalizedImage>> {
        val mapType = object : TypeToken<HashMap<String, Resource<LocalizedImage>>>() {}.type
        return gson.fromJson(
                data,
                mapType)
    }

    /**
     * Transform the given response to a list containing
     * the resources for each language
     */
    fun <inType : ValueExtractor<OutType>, OutType> convertResponseToLangList(
            providerResponce: ProviderResponce<inType>): List<OneItemByLanguage<OutType>> {

        val map = providerResponce.okPayload.map
        val list = ArrayList<OneItemByLanguage<OutType>>()
        // Each item's key becomes both the map key and the Resource key, so the later of two items
        // sharing a key wins; two hy items keyed "a" leave one entry holding the second item's
        // getActualValue().
        val hyMap = HashMap<String, Resource<OutType>>().apply {
            map.hy.forEach({
                put(it.key, Resource<OutType>(it.key, it.getActualValue()))
            })
        }
        list.add(OneItemByLanguage("hy", hyMap))
        val enMap = HashMap<String, Resource<OutType>>().apply {
            map.en.forEach({
                put(it.key, Resource<OutType>(it.key, it.getActualValue()))
            })
        }
        list.add(OneItemByLanguage("en", enMap))
        val ruMap = HashMap<String, Resource<OutType>>().apply {
            map.ru.forEach({
                put(it.key, Resource<OutType>(it.key, it.getActualValue()))
            })
        }
        list.add(OneItemByLanguage("ru", ruMap))
        // The list always holds three entries in the order hy, en, ru, and a language with no
        // items still gets an empty map.
        return list
    }

}
