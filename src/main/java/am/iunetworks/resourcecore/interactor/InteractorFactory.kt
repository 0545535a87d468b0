package am.iunetworks.resourcecore.interactor

import am.iunetworks.resourcecore.provider.DependencyProvider
import am.iunetworks.resourcecore.rest.CacheOption

/**
 * Every cache option is served by the network-or-cache interactor; the option only decides which
 * LocalStorage the DependencyProvider hands it.
 */
class InteractorFactory(val dependencyProvider: DependencyProvider) : Factory {
    /**
     * The option is not read here, so every call returns a new NetworkOrCacheInteractor over the
     * same provider.
     */
    override fun createInteractor(option: CacheOption): BaseInteractor = NetworkOrCacheInteractor(dependencyProvider)
}
