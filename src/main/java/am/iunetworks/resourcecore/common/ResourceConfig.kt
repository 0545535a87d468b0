package am.iunetworks.resourcecore.common

import am.iunetworks.resourcecore.provider.LocalDataProvider
import am.iunetworks.resourcecore.rest.CacheOption

import android.content.Context

import java.util.Locale

/**
 * This class should be passed to manager for customizing some
 * options - like to change option for cashing data or set initial locale
 */
class ResourceConfig {

    /**
     * Define language locale to work on
     */
    var locale = Locale.getDefault()

    /**
     * Derived on every read, so it always follows the current locale, e.g. "en" for en_US.
     */
    val language
        get() = locale.language

    /**
     * Defines what type of cache should be proceeded locally.
     */
    val option: CacheOption

    /**
     * Provider used to get local data from.
     */
    val dataProvider: LocalDataProvider

    /**
     * Should we use last timestamp for loading or not
     */
    val isLoadWithLastTime: Boolean

    /**
     * Determine if the last load timestamp should be used.
     * The default is 'true'
     */
    var useLastLoadtime: Boolean = true

    var context: Context

    /**
     * Only constructor; useLastLoadtime is not set here and stays true unless changed afterwards.
     */
    constructor(
        context: Context,
        option: CacheOption,
        dataProvider: LocalDataProvider,
        isLoadWithLastTime: Boolean
    ) {
        this.context = context
        this.option = option
        this.dataProvider = dataProvider
        this.isLoadWithLastTime = isLoadWithLastTime
    }

    /**
     * Sets the locale and tells whether it differs from the previous one
     */
    fun setLocaleAndCheckChanged(locale: Locale): Boolean {
        // Locale.equals compares language, country and variant, so a change in country alone also
        // counts as changed.
        val isChanged = !locale.equals(this.locale)
        this.locale = locale
        return isChanged
    }
}
