/*
 * Holds one banner's display data, and getActualValue returns the item itself, so consumers
 * receive the whole record.
 */
package am.iunetworks.resourcecore.rest

data class BannerItem(
        val imgDownloadUrl: String,
        val placement: String,
        val order: Int,
        val rotation: Double,
        val url: String?,
        val deepLink: String) : ValueExtractor<BannerItem>() {

    override fun getActualValue(): BannerItem {
        return this
    }
}
