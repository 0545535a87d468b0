package am.iunetworks.resourcecore.common

/**
 * A part that holds running work and releases it when stopped.
 */
interface RequestHandler {
    /**
     * Called through ResourceHolderAdapter.disposeAll; no callback of the stopped work may follow.
     */
    fun onStop()
}
