package am.iunetworks.resourcecore.adapter

import am.iunetworks.resourcecore.common.RequestHandler
import am.iunetworks.resourcecore.interactor.BaseInteractor

/**
 * An interactor that is not a RequestHandler has nothing to stop, so disposeAll does nothing.
 */
class ResourceHolderAdapter(val interactor: BaseInteractor) {

    /**
     * Stops the interactor's running work, so no callback of it comes afterwards.
     */
    fun disposeAll() {
        (interactor as? RequestHandler)?.onStop()
    }
}
