package am.iunetworks.resourcecore.rest

/**
 * One text; its value is the actual value.
 */
class LangItem(val value: String) : ValueExtractor<String>() {

    /**
     * A text needs no unwrapping, so the value is returned unchanged.
     */
    override fun getActualValue(): String {
        return value
    }
}
