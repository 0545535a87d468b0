/*
 * Stores, per data kind and project, the time of the last load as a string in a private
 * SharedPreferences file. Each getter and setter pair adds a fixed kind prefix to the project name
 * and delegates to getLastLoadTime or setLastLoadTime.
 */
package am.iunetworks.resourcecore.provider

import android.content.Context
import android.content.SharedPreferences

class LocalDataProvider(val context: Context) {

    companion object {
        /**
         * The file name comes from the class's simple name, so renaming the class switches to a
         * new file and loses stored times.
         */
        private val KEY_PREF_FILE_NAME: String = LocalDataProvider::class.java.simpleName

        private const val TEXTS_KEY = "texts"
        private const val ICONS_KEY = "icons"
        private const val IMAGES_KEY = "images"
        private const val BANNERS_KEY = "banners"
        private const val BRANCHES_KEY = "branches"
        private const val LOCALIZED_IMAGES_KEY = "localizedImages"
    }

    /**
     * The key is the prefix glued to the name with no separator, so project "shop" reads
     * "textsshop". A never-stored key yields "0".
     */
    fun getTextsLastLoadTime(projectName: String): String = getLastLoadTime(TEXTS_KEY+projectName) ?: "0"
    fun setTextsLastLoadTime(time: String, projectName: String) = setLastLoadTime(TEXTS_KEY+projectName, time)

    fun getIconsLastLoadTime(projectName: String): String = getLastLoadTime(ICONS_KEY+projectName) ?: "0"
    fun setIconsLastLoadTime(time: String, projectName: String) = setLastLoadTime(ICONS_KEY+projectName, time)

    fun getBannersLastLoadTime(projectName: String): String = getLastLoadTime(BANNERS_KEY+projectName) ?: "0"
    fun setBannersLastLoadTime(time: String, projectName: String) = setLastLoadTime(BANNERS_KEY+projectName, time)

    fun getBranchesLastLoadTime(projectName: String): String = getLastLoadTime(BRANCHES_KEY+projectName) ?: "0"
    fun setBranchesLastLoadTime(time: String, projectName: String) = setLastLoadTime(BRANCHES_KEY+projectName, time)

    fun getLocalizedImagesLastLoadTime(projectName: String): String = getLastLoadTime(LOCALIZED_IMAGES_KEY+projectName) ?: "0"
    fun setLocalizedImagesLastLoadTime(time: String, projectName: String) = setLastLoadTime(LOCALIZED_IMAGES_KEY+projectName, time)

    /**
     * A missing key returns the "0" default. Because getString is declared nullable, the public
     * getters add their own "0" fallback.
     */
    fun getLastLoadTime(dataName: String): String? = getPreferences().getString(dataName, "0")

    /**
     * apply() updates memory at once and writes to disk asynchronously, without reporting failure.
     */
    fun setLastLoadTime(dataName: String, time: String) = getPreferences().edit().putString(dataName, time).apply()

    private fun getPreferences(): SharedPreferences {
        return context.getSharedPreferences(KEY_PREF_FILE_NAME, Context.MODE_PRIVATE)
    }

}
