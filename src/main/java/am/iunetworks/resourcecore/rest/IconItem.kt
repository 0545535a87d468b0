/*
 * Wraps an icon download URL, which getActualValue returns as a string.
 */
package am.iunetworks.resourcecore.rest

class IconItem(key: String, val imgDownloadUrl: String) : ValueExtractor<String>() {

    override fun getActualValue(): String {
        return imgDownloadUrl
    }

}
