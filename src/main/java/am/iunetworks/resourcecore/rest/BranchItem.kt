/*
 * Holds one branch's contact details, location and hours, and getActualValue hands back the item
 * unchanged, as BannerItem does.
 */
package am.iunetworks.resourcecore.rest

data class BranchItem(
        val name: String,
        val phoneNumber: String,
        val latitude: Double,
        val longitude: Double,
        val address: Address,
        val workTime: String
) : ValueExtractor<BranchItem>() {

    override fun getActualValue(): BranchItem {
        return this
    }
}
