/*
 * Keeps loaded data as strings in one private SharedPreferences file named after this class.
 * loadData returns null for a name that was never saved.
 */
package am.iunetworks.resourcecore.storage

import android.content.Context
import android.content.SharedPreferences

class PreferenceStorageImpl(val context: Context) : LocalStorage() {

    companion object {
        private val KEY_PREF_FILE_NAME: String = PreferenceStorageImpl::class.java.simpleName
    }

    /**
     * apply() writes to disk in the background, but a loadData in the same process already sees
     * the new value.
     */
    override fun saveData(name: String, data: String) = getPreferences().edit().putString(name, data).apply()

    override fun loadData(name: String): String? = getPreferences().getString(name, null)

    private fun getPreferences(): SharedPreferences {
        return context.getSharedPreferences(KEY_PREF_FILE_NAME, Context.MODE_PRIVATE)
    }
}
