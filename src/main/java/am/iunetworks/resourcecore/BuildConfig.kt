package am.iunetworks.resourcecore

/**
 * Stands in for the class the Android build generates; this build is a debug build.
 */
object BuildConfig {
    /**
     * A const val is copied into every reader at compile time.
     */
    const val DEBUG = true
}
