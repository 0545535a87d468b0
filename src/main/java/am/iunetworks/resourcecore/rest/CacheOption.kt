package am.iunetworks.resourcecore.rest

/**
 * Both options load from the network; they differ only in storage.
 */
enum class CacheOption {
    /**
     * Loaded data is kept in SharedPreferences; Builder.build() replaces any custom storage.
     */
    NETWORK_WITH_MEMORY_WITH_PREFERENCE,

    /**
     * Loaded data is kept in the LocalStorage given to Builder.setCustomStorage.
     */
    NETWORK_WITH_MEMORY_WITH_CUSTOM_STORAGE
}
