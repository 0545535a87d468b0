/*
 * Assembles the resource core's shared services from one set of settings. A per-project gateway
 * map feeds a NetworkRepo, and a StorageInteractor writes to the chosen local storage. An
 * interactor built from the cache option is wrapped in a ResourceHolderAdapter. The same context,
 * ResourceConfig, LocalDataProvider and mapper instances are shared across these objects. Callers
 * normally go through Builder, which supplies defaults and then calls the constructor.
 */
package am.iunetworks.resourcecore.provider

import am.iunetworks.resourcecore.ResourceProvider
import am.iunetworks.resourcecore.adapter.ResourceHolderAdapter
import am.iunetworks.resourcecore.common.ResourceConfig
import am.iunetworks.resourcecore.entity.ResourceDataMapper
import am.iunetworks.resourcecore.interactor.BaseInteractor
import am.iunetworks.resourcecore.interactor.Factory
import am.iunetworks.resourcecore.interactor.InteractorFactory
import am.iunetworks.resourcecore.rest.ApiGateway
import am.iunetworks.resourcecore.rest.CacheOption
import am.iunetworks.resourcecore.rest.GatewayBuilder
import am.iunetworks.resourcecore.rest.NetworkRepo
import am.iunetworks.resourcecore.rest.TimeOutObj
import am.iunetworks.resourcecore.storage.LocalStorage
import am.iunetworks.resourcecore.storage.PreferenceStorageImpl

import android.content.Context

/**
 * Builds the whole object graph eagerly in declaration order, so every property below may only use
 * properties declared above it. localStorage below is the given resourceCache, else a
 * PreferenceStorageImpl.
 */
class DependencyProvider(context: Context, val projectsList:List<ResourceProvider.RPProject>,
                                             casheOption: CacheOption,
                                             resourceCache: LocalStorage?, val isDebugMode: Boolean,
                                             val isUnSafe: Boolean,
                                             val isLoadWithLastTime: Boolean, val timeOutObj: TimeOutObj?) {

    val localDataProvider: LocalDataProvider = LocalDataProvider(context)
    val mapper: ResourceDataMapper = ResourceDataMapper()
    val resourceConfig: ResourceConfig = ResourceConfig(context, casheOption, localDataProvider, isLoadWithLastTime)
    /**
     * buildGateways can run here because the constructor vals isDebugMode, isUnSafe and timeOutObj
     * it reads are already assigned.
     */
    val networkRepo: NetworkRepo = NetworkRepo(buildGateways(projectsList), localDataProvider, resourceConfig, mapper)
    var localStorage: LocalStorage = resourceCache ?: PreferenceStorageImpl(context)
    /**
     * It shares resourceConfig and mapper with networkRepo, so both sides use the same
     * configuration and mapping.
     */
    val storageInteractor: StorageInteractor =
            StorageInteractor(resourceConfig, localStorage, mapper, context,projectsList)

    /**
     * The factory receives this provider before interactor and resourceHolderAdapter are assigned,
     * so during construction it can only rely on the properties above.
     */
    val interactorFactory: Factory = InteractorFactory(this)

    /**
     * Which interactor is built depends only on the cache option handed to the factory.
     */
    val interactor: BaseInteractor = interactorFactory.createInteractor(casheOption)
    val resourceHolderAdapter: ResourceHolderAdapter = ResourceHolderAdapter(interactor)

    // One gateway per project, keyed by project name
    private fun buildGateways(projectsList: List<ResourceProvider.RPProject>) = HashMap<String, ApiGateway>().apply {
        projectsList.forEach {
            // The map is keyed by projectName, so a later project with a duplicate name replaces
            // the earlier gateway, and an empty list yields an empty map.
            this.put(it.projectName, GatewayBuilder.buildGatway(it.host, isDebugMode, isUnSafe, timeOutObj))
        }
    }

    /**
     * Unset options keep their defaults: no custom cache, debug and unsafe off,
     * load-with-last-time on, and no timeout object.
     */
    class Builder(val context: Context) {

        lateinit var projectsList: List<ResourceProvider.RPProject>
        /**
         * Both lateinit fields must be set through setProjectsList and setOption before build(),
         * or reading them throws UninitializedPropertyAccessException.
         */
        private lateinit var mCasheOption: CacheOption
        private var localStorage: LocalStorage? = null
        private var isDebugMode: Boolean = false
        private var isUnSafe: Boolean = false
        private var isLoadWithLastTime: Boolean = true
        private var timeOutObj: TimeOutObj? = null

        fun setProjectsList(projectsList: List<ResourceProvider.RPProject>): DependencyProvider.Builder {
            this.projectsList = projectsList
            return this
        }

        fun setCache(resourceCache: LocalStorage?): Builder {
            this.localStorage = resourceCache
            return this
        }

        fun setOption(casheOption: CacheOption): Builder {
            mCasheOption = casheOption
            return this
        }

        fun setDebugMode(state: Boolean): Builder {
            isDebugMode = state
            return this
        }

        fun setUnSafeMode(state: Boolean): Builder {
            isUnSafe = state
            return this
        }

        fun setLoadWithLastTime(state: Boolean): Builder {
            isLoadWithLastTime = state
            return this
        }

        fun setTimeOut(timeOut: TimeOutObj?): Builder {
            timeOutObj = timeOut
            return this
        }

        /**
         * Each call builds a new provider with its own gateways and interactors.
         */
        fun build(): DependencyProvider = DependencyProvider(context, projectsList, mCasheOption, localStorage,
                isDebugMode, isUnSafe, isLoadWithLastTime, timeOutObj)

    }
}
