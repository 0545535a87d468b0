/*
 * Fetches texts, icons, localized images, branches and banners for a list of projects, sending one
 * request per project through the ApiGateway mapped to its name, and combines the replies into one
 * Responce tagged with the resource type. Each load method reads a per-project last-load time from
 * the LocalDataProvider, or sends "0" when ResourceConfig turns that off. It then zips the
 * requests, writes each reply's version back as that project's new last-load time, and merges the
 * converted language lists. The five methods differ only in the gateway call, the time getters and
 * setters, the resource type and how they handle errors.
 */
package am.iunetworks.resourcecore.rest

import am.iunetworks.resourcecore.ResourceProvider
import am.iunetworks.resourcecore.common.RequestHandler
import am.iunetworks.resourcecore.common.ResourceConfig
import am.iunetworks.resourcecore.entity.ResourceDataMapper
import am.iunetworks.resourcecore.provider.LocalDataProvider

import io.reactivex.Single
import io.reactivex.SingleSource
import io.reactivex.functions.Function

import java.util.NoSuchElementException

/**
 * apiMap is keyed by project name, and every load method skips a project whose name has no entry.
 */
class NetworkRepo(val apiMap: HashMap<String, ApiGateway>,
                  val dataProvider: LocalDataProvider,
                  val resourceConfig: ResourceConfig,
                  val mapper: ResourceDataMapper) : RequestHandler {

    fun loadTextsData(textsProjectList : List<ResourceProvider.RPProject>) : Single<Responce<String>> {
        // Indexes in this list match projectNames; the zip callback looks up project names by the
        // same index.
        val singleList : ArrayList<Single<ProviderResponce<LangItem>>> = ArrayList()
        val projectNames = ArrayList<String>()
        for (project in textsProjectList) {
            // With isLoadWithLastTime off, "0" is sent in place of any stored time for every
            // project.
            val time = if (resourceConfig.isLoadWithLastTime) {
                dataProvider.getTextsLastLoadTime(project.projectName)
            } else {
                "0"
            }
            // A project with no gateway adds no Single and no name.
            val gateway = apiMap.get(project.projectName)
            gateway?.let {
                singleList.add(it.requestLoadAllData(project.projectName, time))
                projectNames.add(project.projectName)
            }
        }
        // Single.zip runs this function only once every per-project request has succeeded, so
        // last-load times are written only for a fully successful batch, and one failed request
        // fails the whole zip. With no gateways at all the list is empty, and zip signals
        // NoSuchElementException.
        return Single.zip(singleList, Function<Array<Any?>, Responce<String>> {
            var list : List<OneItemByLanguage<String>>? = null
            // Results are merged per language into the first converted list
            for (i in it.size - 1 downTo 0){
                val resultItem = it[i] as ProviderResponce<LangItem>
                // The reply's payload version is stored as this project's next last-load time,
                // keyed by projectNames[i], whose index matches the zip array.
                dataProvider.setTextsLastLoadTime(resultItem.okPayload.version, projectNames[i])
                val langList = mapper.convertResponseToLangList(resultItem)
                list?.let {
                    // Merging is by position, so each project's converted list must hold its
                    // languages in the same order as the base list and be no longer than it, or
                    // it[index] throws.
                    langList.forEachIndexed{index, langItem ->
                        it[index].item.putAll(langItem.item)
                    }
                } ?: run{
                    list = langList
                }
            }
            // list is never null here, because zip never calls this function with an empty array.
            Responce(RESOURCE_TYPE.TEXT, list)
        }).onErrorResumeNext(Function<Throwable, SingleSource<Responce<String>>> { t -> if(t is NoSuchElementException){
            return@Function Single.just(Responce<String>(RESOURCE_TYPE.TEXT, null))
        } else{
            return@Function Single.error(t)
        }})
    }

    /**
     * Follows the same flow as loadTextsData, using icon requests and icon last-load times.
     */
    fun loadIconsData(iconsProjectList : List<ResourceProvider.RPProject>) : Single<Responce<String>>{
        val singleList : ArrayList<Single<ProviderResponce<IconItem>>> = ArrayList()
        val projectNames = ArrayList<String>()
        for (project in iconsProjectList) {
            val time = if (resourceConfig.isLoadWithLastTime) {
                dataProvider.getIconsLastLoadTime(project.projectName)
            } else {
                "0"
            }
            val gateway = apiMap.get(project.projectName)
            gateway?.let {
                singleList.add(it.requestLoadAllIcons(project.projectName, time))
                projectNames.add(project.projectName)
            }
        }
        return Single.zip(singleList, Function<Array<Any?>, Responce<String>> {
            var list : List<OneItemByLanguage<String>>? = null
            // Results are merged per language into the first converted list
            for (i in it.size - 1 downTo 0){
                val resultItem = it[i] as ProviderResponce<IconItem>
                dataProvider.setIconsLastLoadTime(resultItem.okPayload.version, projectNames[i])
                val langList = mapper.convertResponseToLangList(resultItem)
                list?.let {
                    langList.forEachIndexed{index, langItem ->
                        it[index].item.putAll(langItem.item)
                    }
                } ?: run{
                    list = langList
                }
            }
            Responce(RESOURCE_TYPE.ICON, list)
        }).onErrorResumeNext(Function<Throwable, SingleSource<Responce<String>>> { t -> if(t is NoSuchElementException){
            return@Function Single.just(Responce<String>(RESOURCE_TYPE.ICON, null))
        } else{
            return@Function Single.error(t)
        }})
    }

    fun loadLocalizedImages(localizedImagesProjectList : List<ResourceProvider.RPProject>) : Single<Responce<LocalizedImage>>{
        val singleList : ArrayList<Single<ProviderResponce<LocalizedImage>>> = ArrayList()
        val projectNames = ArrayList<String>()
        for (project in localizedImagesProjectList) {
            val time = if (resourceConfig.isLoadWithLastTime) {
                dataProvider.getLocalizedImagesLastLoadTime(project.projectName)
            } else {
                "0"
            }
            val gateway = apiMap.get(project.projectName)
            gateway?.let {
                singleList.add(it.requestLoadLocalizedImages(project.projectName, time))
                projectNames.add(project.projectName)
            }
        }
        // Unlike texts and icons, every error here, not only NoSuchElementException, is replaced
        // by a Responce with null data, so a failed request yields no localized images and no
        // error.
        return Single.zip(singleList, Function<Array<Any?>, Responce<LocalizedImage>> {
            var list : List<OneItemByLanguage<LocalizedImage>>? = null
            // Results are merged per language into the first converted list
            for (i in it.size - 1 downTo 0){
                val resultItem = it[i] as ProviderResponce<LocalizedImage>
                dataProvider.setLocalizedImagesLastLoadTime(resultItem.okPayload.version, projectNames[i])
                val langList = mapper.convertResponseToLangList(resultItem)
                list?.let {
                    langList.forEachIndexed{index, langItem ->
                        it[index].item.putAll(langItem.item)
                    }
                } ?: run{
                    list = langList
                }
            }
            Responce(RESOURCE_TYPE.LOCALIZED_IMAGE, list)
        }).onErrorResumeNext(Function<Throwable, SingleSource<Responce<LocalizedImage>>> { Single.just(Responce<LocalizedImage>(RESOURCE_TYPE.LOCALIZED_IMAGE, null)) })
    }

    fun loadBranches(branchesProjectList : List<ResourceProvider.RPProject>) : Single<Responce<BranchItem>> {
        val singleList : ArrayList<Single<ProviderResponce<BranchItem>>> = ArrayList()
        val projectNames = ArrayList<String>()
        for (project in branchesProjectList) {
            val time = if (resourceConfig.isLoadWithLastTime) {
                dataProvider.getBranchesLastLoadTime(project.projectName)
            } else {
                "0"
            }
            val gateway = apiMap.get(project.projectName)
            gateway?.let {
                singleList.add(it.requestLoadBranches(project.projectName, time))
                projectNames.add(project.projectName)
            }
        }
        // There is no error mapping here, so a failed request, or an empty project list through
        // NoSuchElementException, reaches the subscriber as an error.
        return Single.zip(singleList, Function<Array<Any?>, Responce<BranchItem>> {
            var list : List<OneItemByLanguage<BranchItem>>? = null
            // Results are merged per language into the first converted list
            for (i in it.size - 1 downTo 0){
                val resultItem = it[i] as ProviderResponce<BranchItem>
                dataProvider.setBranchesLastLoadTime(resultItem.okPayload.version, projectNames[i])
                val langList = mapper.convertResponseToLangList(resultItem)
                list?.let {
                    langList.forEachIndexed{index, langItem ->
                        it[index].item.putAll(langItem.item)
                    }
                } ?: run{
                    list = langList
                }
            }
            Responce(RESOURCE_TYPE.BRANCHES, list)
        })
    }

    fun loadBanners(bannersProjectList : List<ResourceProvider.RPProject>) : Single<Responce<BannerItem>>{
        val singleList : ArrayList<Single<ProviderResponce<BannerItem>>> = ArrayList()
        val projectNames = ArrayList<String>()
        for (project in bannersProjectList) {
            val time = if (resourceConfig.isLoadWithLastTime) {
                dataProvider.getBannersLastLoadTime(project.projectName)
            } else {
                "0"
            }
            val gateway = apiMap.get(project.projectName)
            gateway?.let {
                singleList.add(it.requestLoadBanners(project.projectName, time))
                projectNames.add(project.projectName)
            }
        }
        // Errors, including the empty-list case, are not converted to a null-data Responce here,
        // the same as for branches.
        return Single.zip(singleList, Function<Array<Any?>, Responce<BannerItem>> {
            var list : List<OneItemByLanguage<BannerItem>>? = null
            // Results are merged per language into the first converted list
            for (i in it.size - 1 downTo 0){
                val resultItem = it[i] as ProviderResponce<BannerItem>
                dataProvider.setBannersLastLoadTime(resultItem.okPayload.version, projectNames[i])
                val langList = mapper.convertResponseToLangList(resultItem)
                list?.let {
                    langList.forEachIndexed{index, langItem ->
                        it[index].item.putAll(langItem.item)
                    }
                } ?: run{
                    list = langList
                }
            }
            Responce(RESOURCE_TYPE.BANNERS, list)
        })
    }

    /**
     * Empty override of RequestHandler, since this class holds no subscriptions or other state to
     * release.
     */
    override fun onStop() {
    }

}
