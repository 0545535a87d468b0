/*
 * Answers lookups for texts, icon download URLs and localized images from in-memory maps held by
 * the storage interactor, and loads fresh data from the network repo for the projects that enable
 * each resource kind. loadAllData sends one request per enabled kind, zips them, saves each
 * response under its kind's file key, and reports to the callback on the main thread; onStop
 * disposes that subscription. getBranches and getBanners save the network result under the item
 * class's simple name and emit the stored list. If the request fails, they emit stored defaults
 * read with a project's file name instead.
 */
package am.iunetworks.resourcecore.interactor

import am.iunetworks.resourcecore.ResourceProvider.RPProject
import am.iunetworks.resourcecore.common.RequestHandler
import am.iunetworks.resourcecore.common.ResourceConfig
import am.iunetworks.resourcecore.entity.ResourceDataMapper
import am.iunetworks.resourcecore.provider.DependencyProvider
import am.iunetworks.resourcecore.provider.LocalDataProvider
import am.iunetworks.resourcecore.provider.StorageInteractor
import am.iunetworks.resourcecore.rest.BannerItem
import am.iunetworks.resourcecore.rest.BranchItem
import am.iunetworks.resourcecore.rest.LocalizedImage
import am.iunetworks.resourcecore.rest.NetworkRepo
import am.iunetworks.resourcecore.rest.ProviderResponce
import am.iunetworks.resourcecore.rest.RESOURCE_TYPE
import am.iunetworks.resourcecore.rest.Resource
import am.iunetworks.resourcecore.rest.Responce

import com.google.gson.reflect.TypeToken

import io.reactivex.Single
import io.reactivex.SingleEmitter
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.functions.Consumer
import io.reactivex.schedulers.Schedulers

import java.lang.reflect.Type
import java.util.Locale

class NetworkOrCacheInteractor(dependencyProvider: DependencyProvider) : BaseInteractor(), RequestHandler {

    val networkRepo: NetworkRepo = dependencyProvider.networkRepo
    val storageInteractor: StorageInteractor = dependencyProvider.storageInteractor
    val mapper: ResourceDataMapper = dependencyProvider.mapper
    val resourceConfig: ResourceConfig = dependencyProvider.resourceConfig
    val projectList: List<RPProject> = dependencyProvider.projectsList
    val localDataProvider: LocalDataProvider = dependencyProvider.localDataProvider

    private var loadAllDataDisposable: Disposable? = null

    /**
     * A missing entry yields the key itself, so getValue("title") returns "title" when nothing is
     * stored under it.
     */
    override fun getValue(key: String): String = getValueOrNull(key) ?: key

    /**
     * Null covers both an absent key and an entry whose data is null; found text is trimmed of
     * surrounding whitespace.
     */
    override fun getValueOrNull(key: String): String? {
        val resource = storageInteractor.cashMap[key]
        return if (resource?.data != null) resource.data.trim() else null
    }

    override fun getDownloadUrl(key: String): String = getDownloadUrlOrNull(key) ?: key

    /**
     * Reads the icons map rather than the texts map, with the same trimming and null rules as
     * getValueOrNull.
     */
    override fun getDownloadUrlOrNull(key: String): String? {
        val resource = storageInteractor.iconsCashMap[key]
        return if (resource?.data != null) resource.data.trim() else null
    }

    /**
     * Unlike the text and URL lookups, the image is returned as stored, with no fallback to the
     * key.
     */
    override fun getLocalizedImage(key: String): LocalizedImage? {
        val resource = storageInteractor.localizedImagesCashMap[key]
        return resource?.data
    }

    /**
     * Sorts projects by their enable flags; one project can fall into several lists. So at most
     * three requests are built, each covering all projects of its kind.
     */
    override fun loadAllData(callback: LoadAllDataCallback<Any>) {
        val loadSingleList = mutableListOf<Single<*>>()
        val textsProjectList = mutableListOf<RPProject>()
        val iconsProjectList = mutableListOf<RPProject>()
        val localizedImagesProjectList = mutableListOf<RPProject>()
        for (project in projectList) {
            if (project.isTextsEnable) {
                textsProjectList.add(project)
            }
            if (project.isIconsEnable) {
                iconsProjectList.add(project)
            }
            if (project.isLocalizedImagesEnable) {
                localizedImagesProjectList.add(project)
            }
        }

        if (textsProjectList.isNotEmpty()) {
            loadSingleList.add(networkRepo.loadTextsData(textsProjectList))
        }

        if (iconsProjectList.isNotEmpty()) {
            loadSingleList.add(networkRepo.loadIconsData(iconsProjectList))
        }

        if (localizedImagesProjectList.isNotEmpty()) {
            loadSingleList.add(networkRepo.loadLocalizedImages(localizedImagesProjectList))
        }

        // The zipper runs only after every request succeeds, so any single failure saves nothing.
        // Each result is cast to Responce<Any> and stored under the file key for its resourceType;
        // other types are ignored. The returned true only satisfies zip's need for a value.
        val single = Single.zip(loadSingleList) { result ->
            result.forEach {
                it as Responce<Any>
                when (it.resourceType) {
                    RESOURCE_TYPE.TEXT -> {
                        storageInteractor.saveData(it.data, StorageInteractor.TEXT_RESOURCES_FILE_NAME_KEY)
                    }
                    RESOURCE_TYPE.ICON -> {
                        storageInteractor.saveData(it.data, StorageInteractor.ICONS_RESOURCES_FILE_NAME_KEY)
                    }
                    RESOURCE_TYPE.LOCALIZED_IMAGE -> {
                        storageInteractor.saveData(it.data, StorageInteractor.LOCALIZED_IMAGES_RESOURCES_FILE_NAME_KEY)
                    }
                    else -> {}
                }
            }
            true
        }

        // Requests and saveData run on the io scheduler; the callback runs on the main thread. The
        // disposable is kept so that onStop can cancel the load.
        loadAllDataDisposable = single
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(Consumer { callback.onCompleted() }, Consumer { error ->
                    when (error) {
                        // Zipping an empty list fails this way; nothing to load counts as done
                        is NoSuchElementException -> callback.onCompleted()
                        else -> callback.onError(error.message)
                    }
                })
    }

    override fun getBranches(): Single<List<BranchItem>> {
        // The first type describes the network response shape; the second describes the stored map
        // of resources keyed by string. Both are passed on to loadDefaultObjects.
        val typeToken = object : TypeToken<ProviderResponce<BranchItem>>() {}.type
        val saveTypeToken = object : TypeToken<HashMap<String, Resource<BranchItem>>>() {}.type
        // This local list of branch-enabled projects shadows the property of the same name. The
        // fallback file name is taken from its last entry.
        val projectList = projectList.filter { it.isBranchesEnable }
        return Single.create { emitter ->
            val branchesLocalFileName = projectList.last().branchesFileName
            executeData(networkRepo.loadBranches(projectList), emitter, BranchItem::class.java,
                    branchesLocalFileName, typeToken, saveTypeToken)
        }
    }

    override fun getBanners(): Single<List<BannerItem>> {
        val typeToken = object : TypeToken<ProviderResponce<BannerItem>>() {}.type
        val saveTypeToken = object : TypeToken<HashMap<String, Resource<BannerItem>>>() {}.type
        // Banners use the first banner-enabled project for the fallback file name, not the last.
        val projectList = projectList.filter { it.isBannersEnable }
        return Single.create { emitter -> val bannerLocalFileName = projectList.first().bannersFileName
            executeData(networkRepo.loadBanners(projectList), emitter, BannerItem::class.java,
                    bannerLocalFileName, typeToken, saveTypeToken)
        }
    }

    /**
     * Bridges a network Single into the caller's emitter, and always emits a list on success or
     * failure. The error handler also catches exceptions thrown by saveData or loadDefaultObjects
     * inside map.
     */
    private fun <V> executeData(single: Single<Responce<V>>, emitter: SingleEmitter<List<V>>, clazz: Class<V>,
                                defaultStoreFileName: String?, typeToken: Type, saveTypeToken: Type) {
        val clazzName = clazz.simpleName
        single
                .map { response ->
                    storageInteractor.saveData(response.data, clazzName)
                    // The stored list holds the items of earlier loads too; it is read back with
                    // the item type, as saveData merges them untyped.
                    storageInteractor.loadDefaultObjects<V>(clazzName, null, typeToken, saveTypeToken)
                }
                .subscribe({ emitter.onSuccess(it) },
                        {
                            // On failure, a file name is passed so stored defaults can be read;
                            // the success path passes null.
                            val returnResult = storageInteractor.loadDefaultObjects<V>(clazzName,
                                    defaultStoreFileName, typeToken, saveTypeToken)
                            emitter.onSuccess(returnResult)
                        })
    }

    override fun initializeWithLocale(locale: Locale) {
        // Locale handling is delegated entirely to the storage interactor.
        storageInteractor.initializeItemsWithLocale(locale)
    }

    /**
     * Stops a running loadAllData, so its callback is told nothing.
     */
    override fun onStop() {
        // The safe call makes this a no-op when loadAllData was never called.
        loadAllDataDisposable?.dispose()
    }

}
