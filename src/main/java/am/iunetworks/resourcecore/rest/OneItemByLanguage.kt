package am.iunetworks.resourcecore.rest

/**
 * The resources of one language, keyed by resource key.
 */
class OneItemByLanguage<T>(val locale: String, var item: HashMap<String, Resource<T>>)
