package am.iunetworks.resourcecore.interactor

/**
 * Told once when loadAllData ends, on the main thread.
 */
interface LoadAllDataCallback<T> {
    fun onCompleted()
    /**
     * The message can be null, for an error that carries no text.
     */
    fun onError(message: String?)
}
