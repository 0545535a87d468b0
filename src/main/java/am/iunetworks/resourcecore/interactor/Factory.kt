/*
 * Creates the interactor that serves loading for a given cache option.
 */
package am.iunetworks.resourcecore.interactor

import am.iunetworks.resourcecore.rest.CacheOption

interface Factory {
    fun createInteractor(option: CacheOption): BaseInteractor
}
