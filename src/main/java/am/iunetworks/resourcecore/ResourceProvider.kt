/*
 * Holds a DependencyProvider built from resource projects and cache settings and exposes its
 * interactor's text, download URL, branch, banner, image and bulk-load lookups. Builder collects
 * the settings, gathers up to two RPProject entries and creates the provider. The provider must
 * then be registered with initSingletonRP, because the lookup methods, instance and static, read
 * through the registered singleton. Requests go from the singleton to the DependencyProvider's
 * interactor. dispose and setLocale act on the receiving object's own DependencyProvider.
 */
package am.iunetworks.resourcecore

import am.iunetworks.resourcecore.interactor.LoadAllDataCallback
import am.iunetworks.resourcecore.provider.DependencyProvider
import am.iunetworks.resourcecore.rest.BannerItem
import am.iunetworks.resourcecore.rest.BranchItem
import am.iunetworks.resourcecore.rest.CacheOption
import am.iunetworks.resourcecore.rest.LocalizedImage
import am.iunetworks.resourcecore.rest.TimeOutObj
import am.iunetworks.resourcecore.storage.LocalStorage
import am.iunetworks.resourcecore.storage.PreferenceStorageImpl

import android.annotation.SuppressLint
import android.content.Context

import io.reactivex.Single

import java.util.Locale

/**
 * Every constructor argument is passed to DependencyProvider.Builder; only context and cache stay
 * readable on this object afterwards.
 */
class ResourceProvider(
    val context: Context,
    projectsList: List<RPProject>,
    casheOption: CacheOption,
    var cache: LocalStorage?,
    isDebugMode: Boolean,
    isUnSafe: Boolean,
    isLoadWithLastTime: Boolean,
    timeOutObj: TimeOutObj?
) {

    /**
     * Owns the interactor, resourceConfig and resourceHolderAdapter that the methods below read.
     */
    private val dependencyProvider: DependencyProvider

    init {
        this.dependencyProvider = DependencyProvider.Builder(context)
            .setProjectsList(projectsList)
            .setOption(casheOption)
            .setCache(cache)
            .setDebugMode(isDebugMode)
            .setUnSafeMode(isUnSafe)
            .setLoadWithLastTime(isLoadWithLastTime)
            .setTimeOut(timeOutObj)
            .build()
    }

    /**
     * Collects settings with chained setters; isLoadWithLastTime starts true and the debug and
     * unsafe flags start false.
     */
    class Builder(val context: Context) {
        /**
         * Declared lateinit with no default, so setCacheOption must run before build, or reading
         * it throws UninitializedPropertyAccessException.
         */
        private lateinit var mCasheOption: CacheOption

        /**
         * Primary and shared projects are both optional; build adds whichever ones were set.
         */
        private var primaryProject: RPProject? = null
        private var sharedProject: RPProject? = null

        private var localStorage: LocalStorage? = null

        private var isDebugMode: Boolean = false
        private var isUnSafe: Boolean = false
        private var isLoadWithLastTime = true
        private var timeOutObj: TimeOutObj? = null

        fun setSharedProject(project: RPProject): Builder {
            this.sharedProject = project
            return this
        }

        fun setPrimaryProject(project: RPProject): Builder {
            this.primaryProject = project
            return this
        }

        fun setCacheOption(cashOption: CacheOption): Builder {
            this.mCasheOption = cashOption
            return this
        }


        fun setCustomStorage(localStorage: LocalStorage): Builder {
            this.localStorage = localStorage
            return this
        }


        fun setDebugMode(state: Boolean): Builder {
            isDebugMode = state
            return this
        }

        fun setLoadWithLastTime(state: Boolean): Builder {
            isLoadWithLastTime = state
            return this
        }

        fun setUnSafeMode(state: Boolean): Builder {
            isUnSafe = state
            return this
        }

        fun setTimeOut(timeOut: TimeOutObj?): Builder {
            timeOutObj = timeOut
            return this
        }

        /**
         * Runs the cache-option check first, so a storage passed to setCustomStorage is dropped
         * only under the preference option; other options pass it on unchanged, or pass null if it
         * was never set.
         */
        fun build(): ResourceProvider {

            // The preference-backed option replaces any custom storage
            if (mCasheOption == CacheOption.NETWORK_WITH_MEMORY_WITH_PREFERENCE) {
                localStorage = PreferenceStorageImpl(context)
            }

            // Order is primary then shared, giving zero, one or two entries; for example, setting
            // only the shared project yields a one-element list.
            val projectsList = ArrayList<RPProject>()

            primaryProject?.let { p ->
                projectsList.add(p)
            }

            sharedProject?.let { p ->
                projectsList.add(p)
            }

            return ResourceProvider(
                context,
                projectsList,
                mCasheOption,
                localStorage,
                isDebugMode,
                isUnSafe,
                isLoadWithLastTime,
                timeOutObj
            )
        }
    }

    /**
     * Describes one remote resource project; each set…LoadEnable call switches its flag on and
     * records the file name, and nothing in this class switches a flag back off.
     */
    class RPProject {

        lateinit var projectName: String
            private set
        var textsFileName: String? = null
            private set
        var iconsFileName: String? = null
            private set
        var branchesFileName: String? = null
            private set
        var bannersFileName: String? = null
            private set
        var localizedImagesFileName: String? = null
            private set

        var isTextsEnable: Boolean = false
        var isIconsEnable: Boolean = false
        var isBranchesEnable: Boolean = false
        var isBannersEnable: Boolean = false
        var isLocalizedImagesEnable: Boolean = false
        /**
         * Like projectName, this is lateinit, so reading it before setHost throws.
         */
        lateinit var host: String
            private set

        /**
         * Appends a trailing slash unconditionally; "h" becomes "h/", and "h/" becomes "h//".
         */
        fun setHost(host: String): RPProject {
            this.host = host + "/"
            return this
        }

        fun setProjectName(projectName: String): RPProject {
            this.projectName = projectName
            return this
        }

        /**
         * Unlike the other enablers, the file name is optional here, so texts can be enabled with
         * a null textsFileName.
         */
        fun setTextsLoadEnable(textsFileName: String? = null): RPProject {
            this.isTextsEnable = true
            this.textsFileName = textsFileName
            return this
        }

        fun setIconsLoadEnable(iconsFileName: String): RPProject {
            this.isIconsEnable = true
            this.iconsFileName = iconsFileName
            return this
        }

        fun setBannersLoadEnable(bannersFileName: String): RPProject {
            this.isBannersEnable = true
            this.bannersFileName = bannersFileName
            return this
        }

        fun setLocalizedImagesLoadEnable(imagesFileName: String): RPProject {
            this.isLocalizedImagesEnable = true
            this.localizedImagesFileName = imagesFileName
            return this
        }

        fun setBranchesLoadEnable(branchesFileName: String): RPProject {
            this.isBranchesEnable = true
            this.branchesFileName = branchesFileName
            return this
        }
    }


    /**
     * Each lookup here calls through the companion's instance rather than this object's
     * dependencyProvider, so it throws IllegalArgumentException until initSingletonRP has run.
     */
    fun getValue(key: String): String = instance.dependencyProvider.interactor.getValue(key)
    fun getValueOrNull(key: String): String? = instance.dependencyProvider.interactor.getValueOrNull(key)

    fun getDownloadUrl(key: String): String =
        instance.dependencyProvider.interactor.getDownloadUrl(key)

    fun loadBranches(): Single<List<BranchItem>> = instance.dependencyProvider.interactor.getBranches()

    fun loadBanners(): Single<List<BannerItem>> =
        instance.dependencyProvider.interactor.getBanners()

    fun getImage(key: String): LocalizedImage? =
        instance.dependencyProvider.interactor.getLocalizedImage(key)

    fun loadAllData(callback: LoadAllDataCallback<Any>) {
        instance.dependencyProvider.interactor.loadAllData(callback)
    }

    /**
     * Tears down holders on this object's own adapter, which need not be the registered
     * singleton's.
     */
    fun dispose(){
        dependencyProvider.resourceHolderAdapter.disposeAll()
    }

    /**
     * Stores the locale in the shared config before the interactor is re-initialized with it.
     */
    fun setLocale(locale: Locale) {
        dependencyProvider.resourceConfig.locale = locale
        dependencyProvider.interactor.initializeWithLocale(locale)
    }

    companion object {

        /**
         * Holds a Context-bearing object statically, hence the lint suppression; Volatile makes a
         * registration by one thread visible to readers on others.
         */
        @SuppressLint("StaticFieldLeak")
        @Volatile
        private var singleton: ResourceProvider? = null

        /**
         * Double-checked locking: the first provider registered wins and later calls are silently
         * ignored, so a second provider cannot replace it.
         */
        fun initSingletonRP(resourceProvider: ResourceProvider) {
            if (singleton == null) {
                synchronized(this) {
                    if (singleton == null) {
                        singleton = resourceProvider
                    }
                }
            }
        }

        val instance: ResourceProvider
            get() {
                // Reads the volatile field once into a local so the null check and return use the
                // same value.
                val localInstance = singleton
                if (localInstance != null) {
                    return localInstance
                }
                throw IllegalArgumentException("Must Initialize Resource Provider")
            }

        /**
         * Static shortcuts forward to the singleton's instance methods, which in turn resolve
         * instance again before reaching the interactor.
         */
        fun getValue(key: String): String =
            instance.getValue(key)

        fun getValueOrNull(key: String): String? =
            instance.getValueOrNull(key)

        fun getDownloadUrl(key: String): String =
            instance.getDownloadUrl(key)

        fun loadBranches(): Single<List<BranchItem>> =
            instance.loadBranches()

        fun loadBanners(): Single<List<BannerItem>> =
            instance.loadBanners()

        fun getImage(key: String): LocalizedImage? =
            instance.getImage(key)

        fun loadAllData(callback: LoadAllDataCallback<Any>) =
            instance.loadAllData(callback)
    }
}
