/*
 * Holds an image download URL plus an optional link, and getActualValue returns the object itself.
 */
package am.iunetworks.resourcecore.rest

class LocalizedImage(key: String, val imgDownloadUrl: String, val url: String? = null) : ValueExtractor<LocalizedImage>() {

    override fun getActualValue(): LocalizedImage {
        return this
    }

}
